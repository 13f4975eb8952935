/*
 * Lets the user choose a region and a detailed address, then hands them back to the screen that
 * opened this one. The incoming intent seeds the region text, the detail text and the three region
 * ids. The region picker (request 10086) and the map (request 123) update them through
 * onActivityResult. Save checks both texts and returns everything on the launching intent with
 * result code 2.
 */
package com.obritor.ui.login;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.obritor.dogfood.R;
import com.obritor.map.AmapActivity;
import com.obritor.support.annotation.Click;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.uibase.BaseActivity;
import com.obritor.support.utils.UiUtils;

@ViewInject(R.layout.ui_add_address)
public class Me_Add_AddressActivity extends BaseActivity {
    private String sf_id;
    private String cs_id;
    private String dq_id;
    //返回键
    @ViewInject(R.id.back_icon)
    ImageView back_icon;
    @ViewInject(R.id.tv_dizhi)
    TextView tv_dizhi;
    @ViewInject(R.id.et_detail_address)
    TextView et_detail_address;
    private String latlng;

    @Override
    protected void initView() {
        setTitle("选择地址");
        tv_dizhi.setText(getIntent().getStringExtra("address"));
        et_detail_address.setText(getIntent().getStringExtra("detail_address"));
        sf_id = getIntent().getStringExtra("sf_id");
        cs_id = getIntent().getStringExtra("cs_id");
        dq_id = getIntent().getStringExtra("dq_id");
        // The custom back area hides the soft keyboard before finishing and sets no result, so the
        // caller gets a cancelled result.
        findViewById(R.id.back_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // 隐藏软键盘
                imm.hideSoftInputFromWindow(et_detail_address.getWindowToken(), 0);
                that.finish();
            }
        });


    }

    //区域
    @Click(R.id.ll_area)
    public void ll_area(View v) {
        Intent intent = new Intent(that, Sheb_quyu_activity.class);
        startActivityForResult(intent, 10086);
    }


    @Click(R.id.bt_save_address)
    public void bt_save_address(View view) {
        if (TextUtils.isEmpty(tv_dizhi.getText().toString().trim())) {
            UiUtils.shortM("地区不能为空");
            return;
        }
        if (TextUtils.isEmpty(et_detail_address.getText().toString().trim())) {
            UiUtils.shortM("详细地址不能为空");
            return;
        }
        // Reuses the launching intent, so its original extras travel back too. The detail text is
        // returned under address_detail, although it was read in as detail_address.
        Intent intent = getIntent();
        intent.putExtra("sf_id", sf_id);
        intent.putExtra("cs_id", cs_id);
        intent.putExtra("dq_id", dq_id);
        intent.putExtra("address", tv_dizhi.getText().toString().trim());
        intent.putExtra("address_detail", et_detail_address.getText().toString().trim());
        // latlng stays null unless a map pick has succeeded, so callers can receive a null value
        // here.
        intent.putExtra("latlng", latlng);
        setResult(2, intent);
        that.finish();

    }

    @Click(R.id.et_detail_address)
    public void editDetailAddress(View v) {
        Intent intent = new Intent(that, AmapActivity.class);
        intent.putExtra("fabu", true);
        intent.putExtra("hide", true);
        intent.putExtra("address", tv_dizhi.getText().toString().trim());
        startActivityForResult(intent, 123);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A map reply is used only with RESULT_OK. latlng joins the two strings with a colon, so
        // lat 30.5 and lng 114.3 give "30.5:114.3".
        if (requestCode == 123 && data != null) {
            if (resultCode != RESULT_OK) return;
            String xiangxidizhi = data.getStringExtra("xiangxidizhi");
            String lat = data.getStringExtra("lat");
            String lng = data.getStringExtra("lng");
            latlng = lat + ":" + lng;
            et_detail_address.setText(xiangxidizhi);
        } else {
            // Every other reply that carries data, including the region picker's, is read as a
            // region: its name under dizhi plus the three ids, which replace those passed in at
            // start.
            if (data != null) {
                tv_dizhi.setText(data.getStringExtra("dizhi"));
                sf_id = data.getStringExtra("sf_id");
                cs_id = data.getStringExtra("cs_id");
                dq_id = data.getStringExtra("dq_id");
            }
        }


    }
}
