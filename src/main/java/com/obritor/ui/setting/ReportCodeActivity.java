/*
 * Screen that fetches the user's report code when it opens and shows it in an edit field. Setup
 * posts a request with request code 0 and a type token for the nested holder class, and the base
 * class then calls back with the parsed bean. A status of 1 fills the field, and any other status
 * is shown as a toast.
 */
package com.obritor.ui.setting;

import android.widget.EditText;

import com.obritor.base.ApiInterface;
import com.obritor.base.Config;
import com.obritor.dogfood.R;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.net.NAction;
import com.obritor.support.net.bean.BaseBean;
import com.obritor.support.uibase.BaseActivity;
import com.obritor.support.utils.UiUtils;
import com.google.gson.reflect.TypeToken;

@ViewInject(R.layout.layout_report_code)
public class ReportCodeActivity extends BaseActivity {

    private EditText editReportCode;

    @Override
    protected void initView() {
        super.initView();
        setTitle("推广码");
        editReportCode = (EditText) findViewById(R.id.editReportCode);
        loadReportCode();
    }

    /**
     * 获取推广码
     */
    private void loadReportCode() {
        NAction params = Config.getUidNAction()
                .setUrl(ApiInterface.GET_REPORT_CODE)
                .setRequestCode(0)
                .setTypeToken(new TypeToken<ReportCode>() {
                });
        requestAsynPost(params);
    }

    @Override
    public void nofityUpdate(int requestCode, BaseBean bean) {
        if (requestCode == 0) {
            if (bean.status == 1) {
                // The cast relies on the type token sent with request code 0, which makes Data()
                // an instance of the nested holder.
                ReportCode rc = (ReportCode) bean.Data();
                editReportCode.setText(rc.getReport_code());
            } else {
                UiUtils.shortM(bean);
            }
        }
    }

    public class ReportCode {
        public String report_code;

        public void setReport_code(String report_code) {
            this.report_code = report_code;
        }

        public String getReport_code() {
            return report_code;
        }
    }
}
