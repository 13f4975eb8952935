/*
 * Runs the dog-food top-up screen: it shows the user's current balance, takes an amount and a
 * payment channel, asks the server to create a charge order, and then passes that order to
 * PayUtils. Each request goes out asynchronously with its own request code, and every reply comes
 * back through nofityUpdate. Code 1 fills in the balance label, code 2 hands the ChargeBean to
 * toPay, and code 3 opens the help page in a web view. The radio-group listener sets chargeType,
 * and both doCharge and toPay read it. initView must create payUtils before any order reply
 * reaches toPay.
 */
package com.obritor.geren;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obritor.base.ApiInterface;
import com.obritor.base.Config;
import com.obritor.base.StringUtils;
import com.obritor.bean.ChargeBean;
import com.obritor.bean.MeUrl;
import com.obritor.dogfood.R;
import com.obritor.home.ToastUtils;
import com.obritor.support.annotation.Click;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.net.NAction;
import com.obritor.support.net.bean.BaseBean;
import com.obritor.support.pay.PayUtils;
import com.obritor.support.uibase.DetailsForWebActivity;
import com.obritor.support.uibase.PagingActivity;
import com.obritor.support.utils.UiUtils;
import com.google.gson.reflect.TypeToken;

import java.util.List;

@ViewInject(R.layout.ui_me_gouliang_chongzhi)
public class Me_GouLiangChongZhiActivity extends PagingActivity {


    @ViewInject(R.id.radioGroup2)
    RadioGroup mChargeType;

    @ViewInject(R.id.et_money)
    EditText et_money;


    @ViewInject(R.id.txtNumberOfDogFeed)
    TextView txtNumberOfDogFeed;

    private PayUtils payUtils;
    /**
     * Channel code sent as the order's "type". It starts at "13", so the order uses that code if
     * the radio group never fires a change; initChargeType switches it between "13" and "12".
     */
    private String chargeType = "13";

    @Click(R.id.bt_queren)
    public void bt_queren(View v) {
        chargeDogFeed();
    }

    @Click(R.id.ll_money)
    public void ll_money(View v) {
        // Hiding the keyboard first and then force-showing it on et_money means a tap anywhere on
        // the amount row opens input for that field, even when another view held focus.
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(et_money.getWindowToken(), 0);

        et_money.requestFocus();
        et_money.setFocusable(true);
        inputManager.showSoftInput(et_money, InputMethodManager.SHOW_FORCED);
    }

    @Override
    public void loadData(int curPage) {

    }

    @Override
    public BaseAdapter getAdapter(List mData) {
        return null;
    }

    /**
     * Asks for the help page address under request code 3, with MeUrl as the result type;
     * nofityUpdate turns the reply into a DetailsForWebActivity launch.
     */
    public void getHtml() {
        NAction action = Config.getUidNAction();
        action.setUrl(ApiInterface.RECHAGE);
        action.setRequestCode(3);
        action.setTypeToken(new TypeToken<MeUrl>() {
        });
        requestAsynGet(action);
    }

    @Override
    protected void initView() {
        setTitle("狗粮充值");
        setIcon2(R.drawable.ic_goulianghelp);
        setIcon2ClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//充值帮助
                getHtml();

            }
        });
        initPayUtils();
        initChargeType();
        initMyDogFeed();
    }

    private void initMyDogFeed() {
        getMyDogFeed();
    }


    private void initChargeType() {
        mChargeType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_zhifubao_pay) {
                    chargeType = "13";
                } else if (checkedId == R.id.rb_weixin_pay) {
                    chargeType = "12";
                }
            }
        });
    }

    private void initPayUtils() {
        payUtils = new PayUtils(that);
    }

    @Override
    public void nofityUpdate(int requestCode, BaseBean bean) {
        // Each reply closes the loading dialog first, including code 3, whose request never opened
        // one.
        UiUtils.cancelLoadDialog();
        if (requestCode == 1) {
            if (bean.status == 1) {
                updateMyDogFeedUI(bean.Data());
            } else {
                UiUtils.shortM(bean);
            }
        } else if (requestCode == 2) {
            if (bean.status == 1) {
                ChargeBean cb = (ChargeBean) bean.Data();
                toPay(cb);
            } else {
                UiUtils.shortM(bean);
            }
        } else if (requestCode == 3) {
            // The help reply accepts any positive status, while codes 1 and 2 require exactly 1.
            if (bean.status > 0) {
                MeUrl meUrl = (MeUrl) bean.Data();
                Intent in = new Intent(that, DetailsForWebActivity.class);
                in.putExtra("title", "帮助");
                in.putExtra("url", meUrl.url);
                startActivity(in);
            } else {
                UiUtils.shortM(bean.msg);
            }
        }
    }

    private void toPay(ChargeBean cb) {
        PayUtils.PayInfo payInfo = new PayUtils.PayInfo();
        payInfo.name = "狗粮充值";
        payInfo.description = "app充值-狗粮充值";
        payInfo.orderNo = cb.getOrder_no();
        payInfo.price = cb.getMoney();
        payInfo.notifyUrl = ApiInterface.ALIPAY_NOTIFY_URL;
        // "13" maps to pay method 2322; any other value, such as "12", maps to 2323.
        payInfo.payMethod = TextUtils.equals("13", chargeType) ? 2322 : 2323;
        payUtils.pay(payInfo, new PayUtils.onPayListener() {
            @Override
            public boolean payFinish(int payResult) {
                // Only result 1 shows the success toast and closes the screen; any other result
                // leaves it open so the user can try again. The result is always passed on to the
                // listener's own payFinish.
                if (1 == payResult) {
                    ToastUtils.toastShort("充值成功");
                    finish();
                }
                return super.payFinish(payResult);
            }
        });
    }

    /**
     * Sends the amount exactly as typed, under request code 2, and asks for the reply as a
     * ChargeBean. The loading dialog stays up until nofityUpdate closes it.
     */
    private void doCharge(String money, String payMethod) {
        NAction action = Config.getUidNAction()
                .put("money", money)
                .put("type", payMethod)
                .setRequestCode(2)
                .setResultDataType(ChargeBean.class)
                .setUrl(ApiInterface.DOG_FEED_CHARGE);
        requestAsynPost(action);
        UiUtils.showLoadDialog(that, "请等待支付...");
    }

    private void chargeDogFeed() {
        String money = et_money.getText().toString();
        // Rejects only an empty field or the exact text "0"; input such as "00" or "0.0" still
        // goes to the server.
        if (StringUtils.isEmpty(money) || TextUtils.equals("0", money)) {
            et_money.requestFocus();
            ToastUtils.toastShort("请输入充值金额");
            return;
        }
        doCharge(money, chargeType);
    }

    private void updateMyDogFeedUI(Object data) {
        // Shows the count with the bag suffix; for example, data 5 gives "5袋". "0" is passed as
        // the fallback text.
        txtNumberOfDogFeed.setText(String.format("%s袋", StringUtils.toString(data, "0")));
    }

    /**
     * Balance request under code 1; nofityUpdate sends a successful reply to updateMyDogFeedUI.
     */
    private void getMyDogFeed() {
        NAction action = Config.getUidNAction();
        action.setUrl(ApiInterface.DOGFOOD);
        action.setRequestCode(1);
        requestAsynPost(action);
        UiUtils.showLoadDialog(that, "正在获取我的狗粮数...");
    }
}
