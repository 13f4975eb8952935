/*
 * Runs the screen where a user picks an amount of dog food and a message to send, and hands both
 * back to the caller as result extras under TAG_NUMBER and TAG_CONTENT. initView sets a cancelled
 * result, wires the preset radio buttons, reads the "merchant" extra, prepares the inputs and then
 * asks the server for the user's balance. That balance, kept in myGouliangNumber, bounds the
 * presets, the input filter and the submit check. In merchant mode a longer message is allowed,
 * the 1.11 preset is hidden, and drafts saved to the session on stop or destroy are restored.
 */
package com.obritor.fagouliang;

import android.content.Context;
import android.content.Intent;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obritor.base.ApiInterface;
import com.obritor.base.Config;
import com.obritor.base.EditTextWrapper;
import com.obritor.base.StringUtils;
import com.obritor.dogfood.R;
import com.obritor.geren.Me_GouLiangChongZhiActivity;
import com.obritor.home.ToastUtils;
import com.obritor.support.annotation.Click;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.net.NAction;
import com.obritor.support.net.bean.BaseBean;
import com.obritor.support.net.cache.NetSession;
import com.obritor.support.uibase.BaseActivity;
import com.obritor.support.utils.UiUtils;

import java.util.regex.Pattern;

/**
 * 发狗粮
 */
@ViewInject(R.layout.ui_fagouliang_fabu)
public class FaGouLiangFaBuActivity extends BaseActivity {

    @ViewInject(R.id.edit_content)
    private EditText editContent;
    @ViewInject(R.id.edit_gouliang)
    private EditText editGouliang;
    @ViewInject(R.id.tv_myGouliang)
    private TextView tvMyGouliang;
    @ViewInject(R.id.tv_leastNumber)
    private TextView tvLeastNumber;
    @ViewInject(R.id.rightText)
    private TextView rightText;

    @ViewInject(R.id.rgSelectGouliang)
    private RadioGroup rgSelectGouliang;

    /**
     * Set from the "merchant" intent extra in initView. It picks the message limit (150 or 30),
     * the line count (6 or 3), the default preset, and whether session drafts are restored.
     */
    private boolean merchat = false;
    /**
     * Balance used by every amount check; it stays at 52 until the DOGFOOD reply replaces it in
     * nofityUpdate.
     */
    private double myGouliangNumber = 52;

    @Click(R.id.hed_ivb_left_button)
    public void back_area(View view) {
        // Both fields are cleared from the keyboard because either one may hold focus when the
        // screen closes.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editGouliang.getWindowToken(), 0); // 隐藏键盘
        imm.hideSoftInputFromWindow(editContent.getWindowToken(), 0); // 隐藏键盘
        finish();
    }

    /**
     * Checks the typed amount against the balance and a minimum of 1, then returns the amount and
     * message with RESULT_OK; any failed check shows a toast and leaves the screen open.
     */
    @Click(R.id.ivCommon)
    public void onBtnSubmit(View v) {
        String strNumber = editGouliang.getText().toString();
        String strContent = editContent.getText().toString();
        if (StringUtils.isEmpty(strNumber)) {
            ToastUtils.toastShort("请填写狗粮数量");
            editGouliang.requestFocus();
        } else {
            try {
                double inputMoney = Double.parseDouble(strNumber);
                if (inputMoney > myGouliangNumber) {
                    ToastUtils.toastShort("狗粮不够啦!!");
                    return;
                }
                if (inputMoney < 1) {
                    ToastUtils.toastShort("至少发出1袋狗粮");
                    return;
                }
            } catch (Exception e) {
                ToastUtils.toastShort("狗粮必须为数字");
                editGouliang.requestFocus();
                return;
            }

            // The input filter allows a trailing dot, and Double.parseDouble accepts it. For
            // example, "12." passes the checks as 12.0 and is sent as "12".
            if (strNumber.endsWith(".")) {
                strNumber = strNumber.substring(0, strNumber.length() - 1);
            }

            // The launching intent is reused, so the caller gets back its own extras plus these
            // two.
            Intent it = getIntent();
            it.putExtra(TAG_NUMBER, strNumber);
            it.putExtra(TAG_CONTENT, strContent);
            setResult(RESULT_OK, it);
            finish();
        }
    }

    /**
     * The reply arrives in nofityUpdate under request code 1, where this loading dialog is
     * dismissed.
     */
    public void loadData() {
        NAction action = Config.getUidNAction();
        action.setUrl(ApiInterface.DOGFOOD);
        action.setRequestCode(1);
        requestAsynPost(action);
        UiUtils.showLoadDialog(that, "正在获取我的狗粮数...");
    }

    @Override
    public void nofityUpdate(int requestCode, BaseBean bean) {
        UiUtils.cancelLoadDialog();
        switch (requestCode) {
            case 1:
                // On success the shown balance becomes the new limit; if Data() is null,
                // StringUtils.toString is given "0" as the fallback.
                if (bean.status > 0) {
                    tvMyGouliang.setText(bean.Data() + "袋");
                    myGouliangNumber = Double.parseDouble(StringUtils.toString(bean.Data(), "0"));
                } else {
                    UiUtils.shortM(bean.msg);
                }
                break;
            default:
                break;
        }
        super.nofityUpdate(requestCode, bean);
    }

    @Click(R.id.tv_right)
    public void clickRight(View view) {
        Intent intent = new Intent(that, Me_GouLiangChongZhiActivity.class);
        startActivity(intent);
    }

    @Override
    protected void initView() {
        setTitle("发狗粮");
        // Cancelled is the default result, so closing by any path other than submit reports
        // RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        rightText.setVisibility(View.VISIBLE);
        rightText.setText("充值");

        // A preset fills the amount field only when the balance covers it. Otherwise it shows a
        // toast and the previous amount stays, even though the radio button is now checked. With
        // the default balance of 52, picking 521 shows the toast.
        rgSelectGouliang.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                boolean isEnough = false;
                String selectNumber = "";
                switch (id) {
                    case R.id.rb_gouliang11:
                        if (myGouliangNumber >= 1.11) {
                            isEnough = true;
                            selectNumber = "1.11";
                        }
                        break;
                    case R.id.rb_gouliang52:
                        if (myGouliangNumber >= 52) {
                            isEnough = true;
                            selectNumber = "52";
                        }
                        break;
                    case R.id.rb_gouliang521:
                        if (myGouliangNumber >= 521) {
                            isEnough = true;
                            selectNumber = "521";
                        }
                        break;
                    case R.id.rb_gouliang1314:
                        if (myGouliangNumber >= 1314) {
                            isEnough = true;
                            selectNumber = "1314";
                        }
                        break;
                }

                // Moving the cursor to the end lets further typing append to the preset.
                if (isEnough) {
                    editGouliang.setText(selectNumber);
                    editGouliang.setSelection(editGouliang.getText().length());
                } else {
                    ToastUtils.toastShort("狗粮不够啦!!");
                }

            }
        });

        // Read before initInputView, which depends on it.
        merchat = getIntent().getBooleanExtra("merchant", false);
        initInputView();
        // Runs after the preset check in initInputView. That first check therefore compares
        // against the default 52, giving "1.11" normally or "52" for merchants.
        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onStop() {
        // Drafts are saved under "money" and "remark", and initDataWithPublish reads them back
        // only in merchant mode.
        super.onStop();
        NetSession session = getSession();
        session.put("money", editGouliang.getText().toString().trim());
        session.put("remark", editContent.getText().toString().trim());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NetSession session = getSession();
        session.put("money", editGouliang.getText().toString().trim());
        session.put("remark", editContent.getText().toString().trim());
    }

    /**
     * Session drafts take priority over the "money" and "remark" intent extras. A field is written
     * only when a non-empty value is found, so otherwise the preset or default text stays.
     */
    private void initDataWithPublish() {
        if (merchat) {
            NetSession session = getSession();
            String money = session.getString("money");
            String remark = session.getString("remark");

            if (!StringUtils.isEmpty(money))
                editGouliang.setText(money);
            else {
                money = getIntent().getStringExtra("money");
                if (!StringUtils.isEmpty(money))
                    editGouliang.setText(money);
            }
            if (!StringUtils.isEmpty(remark))
                editContent.setText(remark);
            else {
                remark = getIntent().getStringExtra("remark");
                if (!StringUtils.isEmpty(remark))
                    editContent.setText(remark);
            }
        }
    }

    /**
     * Result extra keys the caller reads after RESULT_OK.
     */
    public static final String TAG_NUMBER = "TAG_NUMBER";
    public static final String TAG_CONTENT = "TAG_CONTENT";

    private void initInputView() {
        // Passes the message field, its counter view and a limit of 150 for merchants or 30
        // otherwise.
        EditTextWrapper.wrap(editContent, tvLeastNumber, merchat ? 150 : 30);
        editContent.setLines(merchat ? 6 : 3);
        if (merchat) {
            findViewById(R.id.rb_gouliang11).setVisibility(View.GONE);
            editContent.setText("");
            editContent.setHint("此处填写的内容，将会直接发送到用户的消息列表!");
            // Checking a preset here fires the listener registered in initView, which fills the
            // amount field.
            rgSelectGouliang.check(R.id.rb_gouliang52);
        } else {
            editContent.setText("认识一下,可以吗?");
            editGouliang.setSelection(editGouliang.getText().length());
            rgSelectGouliang.check(R.id.rb_gouliang11);
        }
        // Runs after the presets so that restored drafts overwrite them.
        initDataWithPublish();
        // The filter is attached after the presets and the restore, so those setText calls are not
        // passed through it.
        editGouliang.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // An empty source means a deletion, which is always allowed.
                if (!StringUtils.isEmpty(source.toString())) {
                    // The new text is the old text with the inserted chars in place of
                    // dstart..dend, as the edit will leave it.
                    String complexValue = new StringBuilder(dest).replace(dstart, dend, source.subSequence(start, end).toString()).toString();
                    // Needs a first digit of 1-9 and at most two decimals. "1.11" and "12." pass,
                    // while "0.5", "05" and "1.234" are rejected by returning "", which drops the
                    // insertion.
                    if (Pattern.matches("([1-9]\\d*)([.]\\d{0,2})?", complexValue)) {
                        try {
                            double inputValue = Double.parseDouble(complexValue);
                            // A well-formed value above the balance is also dropped. With a
                            // balance of 52, typing "3" after "5" would make 53, so the keystroke
                            // is refused.
                            if (inputValue > myGouliangNumber) {
                                ToastUtils.toastShort("狗粮数不够啦!");
                                return "";
                            }
                        } catch (Exception e) {
                            ;
                        }
                    } else return "";
                }
                return source;
            }
        }});
    }

    private boolean isDigit(String str) {
        return StringUtils.isEmpty(str) ? false : str.matches("^[1-9]\\d*$");
    }
}
