/*
 * Shows the user's dog-food balance and links to its detail, recharge, withdraw and exchange-rules
 * screens. The balance is requested with code 1 on every onResume, so it refreshes when the user
 * comes back from recharging or withdrawing. The rules link asks with code 2 for a MeUrl and opens
 * its url in a web page. PagingActivity's list hooks are left empty here.
 */
package com.obritor.geren;

import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.obritor.base.ApiInterface;
import com.obritor.base.Config;
import com.obritor.bean.MeUrl;
import com.obritor.dogfood.R;
import com.obritor.support.annotation.Click;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.net.NAction;
import com.obritor.support.net.bean.BaseBean;
import com.obritor.support.uibase.DetailsForWebActivity;
import com.obritor.support.uibase.PagingActivity;
import com.obritor.support.utils.UiUtils;
import com.google.gson.reflect.TypeToken;

import java.net.URISyntaxException;
import java.util.List;

@ViewInject(R.layout.ui_me_gouliang)
public class Me_GouLiangActivity extends PagingActivity {
    @ViewInject(R.id.rightText)
    TextView rightText;
    @ViewInject(R.id.gouliang)
    TextView gouliang;
    @ViewInject(R.id.bt_tixian)
    Button bt_tixian;
    @ViewInject(R.id.go_html)
    TextView go_html;

    @Click(R.id.icon2Area)
    public void icon2Area(View view) throws URISyntaxException {
        Intent intent = new Intent(that, Me_GouLiangDetailActivity.class);
        startActivity(intent);
    }

    @Click(R.id.go_html)
    public void go_html(View view) {
        getHtml();
    }

    @Click(R.id.bt_chongzhi)
    public void bt_chongzhi(View view) {
        Intent intent = new Intent(that, Me_GouLiangChongZhiActivity.class);
        startActivity(intent);
    }

    @Click(R.id.bt_tixian)
    public void bt_tixian(View view) {
        Intent intent = new Intent(that, Me_GouLiangTiXianActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here rather than in initView refreshes the balance each time the screen comes
        // back into view, for instance after a recharge.
        getdogfeednum();
    }

    @Override
    public void loadData(int curPage) {

    }

    private void getdogfeednum() {
        NAction action = Config.getUidNAction();
        action.setUrl(ApiInterface.DOGFOOD);
        // No TypeToken is set, and nofityUpdate shows Data() through string concatenation, so
        // whatever value the parser returns is printed in its string form.
        action.setRequestCode(1);
        requestAsynPost(action);

    }

    public void getHtml() {
        NAction action = Config.getUidNAction();
        action.setUrl(ApiInterface.EXCHANGE);
        action.setRequestCode(2);
        action.setTypeToken(new TypeToken<MeUrl>() {
        });
        // This request uses GET, while the balance request uses POST.
        requestAsynGet(action);
    }

    @Override
    public BaseAdapter getAdapter(List mData) {
        return null;
    }

    @Override
    protected void initView() {
        setTitle("我的狗粮");
        rightText.setVisibility(View.VISIBLE);
        rightText.setText("明细");
        rightText.setTextColor(getColors(R.color.color_green_dark));
        // Withdraw is offered only when the logged-in user's type is "1".
        bt_tixian.setVisibility(Config.getLoginInfo().getType().equals("1") ? View.VISIBLE : View.GONE);
    }

    @Override
    public void nofityUpdate(int requestCode, BaseBean bean) {
        switch (requestCode) {
            case 1:
                // On failure the balance text stays as it was and the server message is shown.
                if (bean.status > 0) {
                    gouliang.setText(bean.Data() + "");
                } else UiUtils.shortM(bean.msg);
                break;
            case 2:
                if (bean.status > 0) {
                    // The cast matches the MeUrl TypeToken set in getHtml.
                    MeUrl meUrl = (MeUrl) bean.Data();
                    Intent intent = new Intent(that, DetailsForWebActivity.class);
                    intent.putExtra("title", "狗粮兑换说明");
                    intent.putExtra("url", meUrl.url);
                    startActivity(intent);
                } else UiUtils.shortM(bean.msg);
                break;
        }
        super.nofityUpdate(requestCode, bean);
    }
}
