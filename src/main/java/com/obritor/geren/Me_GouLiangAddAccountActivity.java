/*
 * Collects a payout account, either Alipay or WeChat, with the holder's name, and submits it after
 * the agreement box is checked and the user confirms. When the screen is started with the extra
 * hasAccount set to true, it first fetches the saved account (code 3) and fills both fields.
 * Submitting uses code 1 and closes the screen on status 1. The user agreement link uses code 2
 * and opens a web page. The type field is shared by the radio listeners, the empty-account message
 * and the submitted request.
 */
package com.obritor.geren;

import android.content.Intent;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obritor.base.ApiInterface;
import com.obritor.base.Config;
import com.obritor.base.StringUtils;
import com.obritor.bean.MeUrl;
import com.obritor.dogfood.R;
import com.obritor.home.ToastUtils;
import com.obritor.support.annotation.Click;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.net.NAction;
import com.obritor.support.net.bean.BaseBean;
import com.obritor.support.uibase.DetailsForWebActivity;
import com.obritor.support.uibase.PagingActivity;
import com.obritor.support.utils.UiUtils;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 添加账号
 */
@ViewInject(R.layout.ui_me_gouliang_add_account)
public class Me_GouLiangAddAccountActivity extends PagingActivity {
    @ViewInject(R.id.rb_zhifubao_pay)
    RadioButton rb_zhifubao_pay;
    @ViewInject(R.id.rb_weixin_pay)
    RadioButton rb_weixin_pay;
    @ViewInject(R.id.et_account)
    EditText et_account;
    @ViewInject(R.id.et_name)
    EditText et_name;
    @ViewInject(R.id.cb_check)
    CheckBox cb_check;
    @ViewInject(R.id.user_xieyi)
    TextView user_xieyi;
    @ViewInject(R.id.rightText)
    TextView rightText;

    /**
     * 1 means Alipay and 2 means WeChat, set by the radio listeners and sent as the type
     * parameter. It starts at 1, so the Alipay prompt applies until WeChat is picked.
     */
    int type = 1;

    @Click(R.id.icon2Area)
    public void icon2Area(View view) {
        finish();
    }

    @Click(R.id.user_xieyi)
    public void user_xieyi(View view) {
        getHtml();
    }

    @Click(R.id.bt_queren)
    public void bt_queren(View view) {
        // Checks run in order and stop at the first failure: agreement box, account, then name.
        // Input of only spaces counts as empty because of the trim.
        if (!cb_check.isChecked()) {
            UiUtils.shortM("请阅读用户协议");
            return;
        }
        if (TextUtils.isEmpty(et_account.getText().toString().trim())) {
            if (type == 1) {
                UiUtils.shortM("请输入支付宝账号");
            } else {
                UiUtils.shortM("请输入微信账号");
            }
            return;
        }

        if (TextUtils.isEmpty(et_name.getText().toString().trim())) {
            ToastUtils.toastShort("请输入您的姓名");
            return;
        }
        final IntentConfig config = new IntentConfig();
        // The dialog shows the account text as typed, untrimmed, and addaccount sends that same
        // text.
        config.dialog_Confirm(that, String.format("请确认填写的账号:%s是否正确?", et_account.getText().toString()), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addaccount();
                config.dialog_Cancel(that);
            }
        });
    }

    @Override
    public void loadData(int curPage) {

    }

    @Override
    public BaseAdapter getAdapter(List mData) {
        return null;
    }

    @Override
    protected void initView() {
        setTitle("添加账号");
        // Names are capped at 8 characters, and the filter also applies to text set from code,
        // such as the prefilled name.
        et_name.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
        rb_zhifubao_pay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Switching method clears the account field, so a value typed for one method
                    // is not kept under the other.
                    et_account.setText("");
                    et_account.setHint("请输入支付宝账号");
                    type = 1;
                }
            }
        });
        rb_weixin_pay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    et_account.setText("");
                    et_account.setHint("请输入微信账号");
                    type = 2;
                }
            }
        });

        //初始化账号
        initAccount();
    }

    private void initAccount() {
        // Without the extra, the form starts blank and no request is made.
        boolean hasAccount = getIntent().getBooleanExtra("hasAccount", false);
        if (hasAccount) {
            getAccount();
        }
    }

    private void getAccount() {
        UiUtils.showLoadDialog(that);
        NAction action = Config.getUidNAction();
        action.setUrl(ApiInterface.GET_MONEY_ACCOUNT);
        action.setRequestCode(3);
        action.setTypeToken(new TypeToken<CurrentAccount>() {
        });
        requestAsynPost(action);
    }

    public void addaccount() {
        UiUtils.showLoadDialog(that);
        NAction action = Config.getUidNAction();
        action.setUrl(ApiInterface.ADDACCOUNT);
        action.put("account", et_account.getText().toString());
        // protocol is always sent as "1", since bt_queren has already required the checkbox before
        // this can run.
        action.put("protocol", "1");
        action.put("type", type);
        // The holder's name is sent as title, the same field CurrentAccount.title holds in the
        // fetch reply.
        action.put("title", et_name.getText().toString());
        action.setRequestCode(1);
        requestAsynPost(action);
    }

    public void getHtml() {
        NAction action = Config.getUidNAction();
        action.setUrl(ApiInterface.USER);
        action.setRequestCode(2);
        action.setTypeToken(new TypeToken<MeUrl>() {
        });
        requestAsynGet(action);
    }

    @Override
    public void nofityUpdate(int requestCode, BaseBean bean) {
        // The loading dialog is cancelled for every reply, including code 2, whose request never
        // showed one.
        UiUtils.cancelLoadDialog();
        switch (requestCode) {
            case 1:
                UiUtils.shortM(bean.msg);
                // Only a status of exactly 1 closes the screen; any other status shows the message
                // and leaves the form open for correction.
                if (bean.status == 1) that.finish();
                break;
            case 2:
                if (bean.status > 0) {
                    MeUrl meUrl = (MeUrl) bean.Data();
                    Intent intent = new Intent(that, DetailsForWebActivity.class);
                    intent.putExtra("title", "用户协议");
                    intent.putExtra("url", meUrl.url);
                    startActivity(intent);
                } else UiUtils.shortM(bean.msg);
                break;
            case 3:
                // A failed fetch shows nothing and leaves the form as it was.
                if (bean.status == 1) {
                    CurrentAccount currentAccount = (CurrentAccount) bean.Data();
                    if (currentAccount != null) {
                        et_account.setText(StringUtils.ifNull(currentAccount.account));
                        // The cursor goes to the end of the text as set; the name's length filter
                        // may have cut it to 8 characters.
                        et_account.setSelection(StringUtils.ifNull(currentAccount.account).length());
                        et_name.setText(StringUtils.ifNull(currentAccount.title));
                        // Reading the length back from the field keeps the cursor in range after
                        // the filter: a 10-character title is cut to 8, and the cursor is set to
                        // 8.
                        et_name.setSelection(et_name.getText().length());
                    }
                }
                break;
        }
        super.nofityUpdate(requestCode, bean);
    }

    /**
     * 当前账号对象
     */
    public static class CurrentAccount {
        /**
         * Gson fills these fields by name from the fetch reply; only account and title are read
         * here.
         */
        public String id;
        public String member_id;
        public String title;
        public String bank_id;
        public String account;
        public String balance;
        public String bilie;
        public String proportion;
    }
}
