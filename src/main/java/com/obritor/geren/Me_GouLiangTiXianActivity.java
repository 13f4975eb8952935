/*
 * Runs the withdrawal screen for the user's dog-food balance. loadData fetches the balance and the
 * bound account under request code 1, and nofityUpdate stores the result in gouLiangBean,
 * myGouliangNumber and isAccont. The input filter on et_money reads myGouliangNumber to reject
 * amounts above the balance. bt_queren confirms in a dialog and calls Submit, which posts the
 * account id and amount under request code 2. A successful submit closes the screen.
 */
package com.obritor.geren;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obritor.base.ApiInterface;
import com.obritor.base.Config;
import com.obritor.base.StringUtils;
import com.obritor.bean.GouLiangBean;
import com.obritor.dogfood.R;
import com.obritor.home.ToastUtils;
import com.obritor.support.annotation.Click;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.net.NAction;
import com.obritor.support.net.bean.BaseBean;
import com.obritor.support.uibase.PagingActivity;
import com.obritor.support.utils.UiUtils;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.regex.Pattern;

@ViewInject(R.layout.ui_me_gouliang_tixian)
public class Me_GouLiangTiXianActivity extends PagingActivity {

    /**
     * Holds the last successful balance response; until one arrives it is an empty bean. get_all,
     * the confirm dialog and Submit all read its fields.
     */
    GouLiangBean gouLiangBean = new GouLiangBean();
    @ViewInject(R.id.account)
    TextView account;
    @ViewInject(R.id.get_all)
    TextView get_all;
    @ViewInject(R.id.balance)
    TextView balance;
    @ViewInject(R.id.bank_id)
    TextView bank_id;
    @ViewInject(R.id.balance2)
    TextView balance2;
    @ViewInject(R.id.et_money)
    EditText et_money;
    @ViewInject(R.id.next)
    ImageView iconNext;
    /**
     * Starts true, so the account checks pass before the first response arrives. Only a failed
     * code-1 response sets it to false.
     */
    boolean isAccont = true;

    /**
     * Upper bound the input filter enforces. It stays 0 until a balance response is parsed, so no
     * positive amount can be typed before then.
     */
    private double myGouliangNumber;

    @Override
    public BaseAdapter getAdapter(List mData) {
        return null;
    }

    @Click(R.id.get_all)
    public void get_all(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et_money.getWindowToken(), 0);
        et_money.requestFocus();
        if (!isAccont) {
            UiUtils.shortM("提现帐号未添加,请先添加帐号");
            return;
        }
        // The balance text goes through et_money's input filter like typed text, so it only
        // appears if it matches the amount pattern and does not exceed myGouliangNumber.
        et_money.setText(gouLiangBean.balance);
    }

    @Click(R.id.ll_tixian)
    public void ll_tixian(View v) {
        Intent intent = new Intent(that, Me_GouLiangAddAccountActivity.class);
        // Tells the account screen whether to add a new account or edit the existing one.
        intent.putExtra("hasAccount", isAccont);
        startActivity(intent);
    }

    @Click(R.id.ll_money)
    public void ll_money(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et_money.getWindowToken(), 0);
        et_money.requestFocus();
        et_money.setFocusable(true);
        imm.showSoftInput(et_money, InputMethodManager.SHOW_FORCED);
    }

    @Click(R.id.bt_queren)
    public void bt_queren(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et_money.getWindowToken(), 0);
        et_money.requestFocus();
        if (!isAccont) {
            ToastUtils.toastShort("请添加提现账号");
            return;
        }
        // Only used for the emptiness check; the dialog's click handler reads the field again, so
        // the amount submitted is whatever is in et_money when the user confirms.
        final String money = et_money.getText().toString().trim();
        if (StringUtils.isEmpty(money)) {
            ToastUtils.toastShort("提现金额不能为空");
            return;
        }
        final IntentConfig config = new IntentConfig();
        config.dialog_Confirm(that, String.format("确定提现到 :%s 吗?", gouLiangBean.account), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Submit(et_money.getText().toString().trim());
                config.dialog_Cancel(that);
            }
        });
    }

    @Override
    protected void initView() {
        setTitle("狗粮提现");
        Drawable drawable = iconNext.getDrawable();
        drawable = DrawableCompat.wrap(drawable);//包装一下
        // mutate gives this view its own drawable state, so the white tint does not spread to
        // other users of the same drawable resource.
        drawable = drawable.mutate();//变成可变形状
        DrawableCompat.setTintList(drawable, ColorStateList.valueOf(Color.WHITE));
        iconNext.setImageDrawable(drawable);

        et_money.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Deletions arrive with an empty source and fall through to return source
                // unchanged, so shrinking the text is always allowed.
                if (!StringUtils.isEmpty(source.toString())) {

                    // The candidate amount is the text as the edit will leave it.
                    final String complexValue = new StringBuilder(dest).replace(dstart, dend, source.subSequence(start, end).toString()).toString();
                    // Requires a leading digit 1-9, then any digits and an optional dot with at
                    // most two decimals. "12", "12." and "12.34" pass, while "0.5", "012" and
                    // "12.345" are rejected, so amounts below 1 cannot be entered.
                    if (Pattern.matches("([1-9]\\d*)([.]\\d{0,2})?", complexValue)) {
                        //输入的金额不能超过狗粮余额
                        try {
                            double inputValue = Double.parseDouble(complexValue);
                            // Example: with a balance of 50, typing "5" then "0" gives "50", which
                            // is accepted; a further "0" gives "500", which is refused with a
                            // toast.
                            if (inputValue > myGouliangNumber) {
                                ToastUtils.toastShort("狗粮数不够啦!");
                                // Returning an empty string cancels the insertion and leaves the
                                // existing text as it was.
                                return "";
                            }
                        } catch (Exception ex) {
                        }
                    } else {
                        return "";
                    }
                }
                return source;
            }
        }});
    }

    /**
     * Repeats the empty and account checks because it is public and runs after the dialog, not
     * only from bt_queren.
     */
    public void Submit(String money) {
        if (StringUtils.isEmpty(money)) {
            ToastUtils.toastShort("请输入提现的金额");
            return;
        }
        if (!isAccont) {
            UiUtils.shortM("提现帐号未添加,请先添加帐号");
            return;
        }
        UiUtils.showLoadDialog(that, "加载中..");
        NAction action = Config.getUidNAction();
        action.setUrl(ApiInterface.GETDOGNUMBER);
        // Sends gouLiangBean.id as bank_id; this is the id from the last code-1 response.
        action.put("bank_id", gouLiangBean.id);
        action.put("money", money);
        action.setRequestCode(2);
        requestAsynPost(action);
    }

    @Override
    public void loadData(int curPage) {
        UiUtils.showLoadDialog(that, "加载中..");
        NAction action = Config.getUidNAction();
        action.setUrl(ApiInterface.GETNUMBER);
        action.setRequestCode(1);
        // The type token makes bean.Data() a GouLiangBean, which the cast under case 1 relies on.
        action.setTypeToken(new TypeToken<GouLiangBean>() {
        });
        requestAsynPost(action);
    }

    @Override
    public void nofityUpdate(int requestCode, BaseBean bean) {
        switch (requestCode) {
            case 1:
                if (bean.status == 1) {
                    gouLiangBean = (GouLiangBean) bean.Data();
                    bank_id.setText("提现到" + gouLiangBean.bank_id + "帐户");
                    balance2.setText("等于￥" + gouLiangBean.balance);
                    balance.setText(gouLiangBean.balance + "袋");
                    try {
                        // If the balance is missing or not numeric, the limit falls back to 0, and
                        // the filter then blocks every amount.
                        myGouliangNumber = Double.parseDouble(gouLiangBean.balance);
                    } catch (Exception ex) {
                        myGouliangNumber = 0;
                    }
                    account.setText(gouLiangBean.account + "  修改");
                    isAccont = true;
                } else {
                    isAccont = false;
                    UiUtils.shortM(bean.msg);
                }
                break;
            case 2:
                if (bean.status == 1) {
                    finish();
                }
                // The server message is shown whether the withdrawal succeeded or failed.
                UiUtils.shortM(bean.msg);
                break;
            default:
                break;
        }
        super.nofityUpdate(requestCode, bean);
    }
}
