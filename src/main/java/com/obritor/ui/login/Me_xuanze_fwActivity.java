/*
 * Lets the user pick service types from a list loaded from the server, enter an opening-hours
 * range and a remark, and hands them back to the caller. onCreate builds the list adapter and
 * starts the request, then reads the caller's previous choice into containIds. When nofityUpdate
 * gets the reply, injectChecked pre-checks the matching items before they are shown. Tapping the
 * right-side "完成" text runs validateInput, which writes the result into the launching intent and
 * finishes with RESULT_OK. Each ServiceTypeBean's checked flag is the one source of selection
 * state, shared by the row clicks, the adapter and getSelectServiceIds.
 */
package com.obritor.ui.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.obritor.base.ApiInterface;
import com.obritor.base.StringUtils;
import com.obritor.bean.ServiceTypeBean;
import com.obritor.dogfood.R;
import com.obritor.home.ToastUtils;
import com.obritor.support.adapter.ViewHodler;
import com.obritor.support.adapter.ViewHolderAdapter;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.net.NAction;
import com.obritor.support.net.bean.BaseBean;
import com.obritor.support.uibase.BaseActivity;
import com.obritor.support.utils.UiUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class Me_xuanze_fwActivity extends BaseActivity {
    /**
     * Request code that ties the request sent by loadServiceType to its branch in nofityUpdate.
     */
    private static final int REQ_SERVICE_TYPE = 3619;
    /**
     * These extra keys are read from the incoming intent in initParams and written back under the
     * same names in validateInput, so caller and result share one set of keys.
     */
    public static final String TAG_REMARK = "TAG_REMARK";
    public static final String TAG_SERVICEIDS = "TAG_SERVICEIDS";
    public static final String TAG_SERVICENAMES = "TAG_SERVICENAMES";
    public static final String TAG_WORKDURING = "TAG_WORKDURING";
    @ViewInject(R.id.rightText)
            TextView rightText;
    @ViewInject(click = "lin_time", value = R.id.lin_time)
            LinearLayout lin_time;
    @ViewInject(R.id.te_time)
            TextView te_time;
    @ViewInject(R.id.lstService)
    ListView lstService;
    private ViewHolderAdapter mAdapter;
    @ViewInject(R.id.di1_item_tv)
    EditText editRemark;

    private String serviceIds;
    private String serviceRemark;

    /**
     * Ids of the earlier selection, split from the incoming comma-separated extra; they are only
     * read by injectChecked.
     */
    private List<String> containIds;
    private String workDuring;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.ui_xaunze_fuwu_new);
        super.onCreate(savedInstanceState);
        setTitle("服务信息");
        rightText.setVisibility(View.VISIBLE);
        rightText.setText("完成");
        // This listener is the only route to validateInput, and so the only way this screen
        // returns a result.
        setIcon2ClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validateInput();
            }
        });
        initListView();
        initParams();
    }

    private void initParams() {
        serviceIds = getIntent().getStringExtra(TAG_SERVICEIDS);
        workDuring = getIntent().getStringExtra(TAG_WORKDURING);
        serviceRemark = getIntent().getStringExtra(TAG_REMARK);
        te_time.setText(StringUtils.ifNull(workDuring));
        editRemark.setText(StringUtils.ifNull(serviceRemark));
        // For example, an extra of "3,7" gives ["3","7"], and injectChecked then checks the beans
        // whose ids are exactly "3" and "7". Arrays.asList returns a fixed-size list, which is
        // fine because it is only read.
        containIds = Arrays.asList(StringUtils.toString(serviceIds).split(","));
    }


    /**
     * The result is built from the live list, not from containIds, so the user's toggles count.
     * Service types are checked before hours, and the remark may be empty. The extras are added to
     * the intent that started this activity, so any other extras the caller passed come back
     * unchanged.
     */
    protected void validateInput() {
        String[] ids$names = getSelectServiceIds();
        String serviceIds = ids$names[0];
        String serviceNames = ids$names[1];
        String workDuring = te_time.getText().toString();
        String strRemark = editRemark.getText().toString();

        if (StringUtils.isEmpty(serviceIds)) {
            ToastUtils.toastShort("请选择服务类型");
        } else if (StringUtils.isEmpty(workDuring)) {
            ToastUtils.toastShort("请选择营业时间");
        } else {
            Intent it = getIntent();
            it.putExtra(TAG_SERVICEIDS, serviceIds);
            it.putExtra(TAG_SERVICENAMES, serviceNames);
            it.putExtra(TAG_WORKDURING, workDuring);
            it.putExtra(TAG_REMARK, strRemark);
            setResult(Activity.RESULT_OK, it);
            finish();
        }

    }

    /**
     * 获取所有选择的服务Id,服务名称
     */
    private String[] getSelectServiceIds() {
        // Walks the adapter data in display order and appends id and title together, so the two
        // lists stay index-aligned. For example, checked beans (2,"A") and (5,"B") give
        // {"2,5","A,B"}. With nothing checked, both strings are empty, which validateInput
        // rejects.
        List<ServiceTypeBean> serviceBeans = mAdapter.getData();
        List<String> ids = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (ServiceTypeBean bean : serviceBeans) {
            if (bean.isChecked()) {
                ids.add(bean.getId());
                names.add(bean.getTitle());
            }
        }
        return new String[]{TextUtils.join(",", ids), TextUtils.join(",", names)};
    }


    /**
     * 初始化List组件
     */
    private void initListView() {
        // Each row's checkbox is redrawn from the bean's checked flag on every fill, so recycled
        // rows never keep a stale check. The title view is looked up with an id from
        // io.rong.imkit.R, so the item layout must carry that id.
        mAdapter = new ViewHolderAdapter<ServiceTypeBean>(this, R.layout.ui_service_type_item) {


            @Override
            public void fillView(ViewHodler holder, ServiceTypeBean mItem, int position) {
                TextView tvTitle = (TextView) holder.getView(io.rong.imkit.R.id.tv_title);
                CheckBox cbSelect = (CheckBox) holder.getView(R.id.cb_isSelected);
                tvTitle.setText(mItem.getTitle());
                cbSelect.setChecked(mItem.isChecked());
            }
        };
        lstService.setAdapter(mAdapter);
        lstService.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> self, View item, int pos, long id) {
                // A click flips the flag on the bean and redraws the list. The checkbox only shows
                // the flag and holds no state of its own.
                ServiceTypeBean bean = ((ServiceTypeBean) mAdapter.getItem(pos));
                bean.setChecked(!bean.isChecked());
                mAdapter.notifyDataSetChanged();
            }
        });

        // Issued once the adapter exists, so the reply always has a list to fill.
        loadServiceType();
    }
    public void lin_time(View view){
        diaog_start_time(te_time);
    }
    /**
     * Changes only hour of day (0–23), minute and second on the given Calendar and leaves its date
     * fields as they are.
     */
    private void setHour_Minute_Second(Calendar m, int hourOf24, int minute, int sencond) {
        m.set(Calendar.HOUR_OF_DAY,hourOf24);
        m.set(Calendar.MINUTE,minute);
        m.set(Calendar.SECOND,sencond);


    }
    /**
     * Builds a dialog with two 24-hour pickers and, on confirm, writes the chosen range into
     * timeText. The window is not dimmed. Its content is set after show(), which replaces the
     * default alert layout created during show.
     */
    public  void diaog_start_time(final TextView timeText) {
        final AlertDialog dialog = new AlertDialog.Builder(that).create();
        Window windowr = dialog.getWindow();
        WindowManager.LayoutParams lpr=windowr.getAttributes();
        lpr.dimAmount=0;
        windowr.setGravity(Gravity.CENTER);
        windowr.setAttributes(lpr);
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);// 可以按外部使消失
        windowr.setContentView(R.layout.dialog_time2);//对话框的内容
        TextView quxiaor = (TextView) windowr.findViewById(R.id.quxiaor);
        TextView querenr = (TextView) windowr.findViewById(R.id.querenr);
        final TimePicker time = (TimePicker)windowr. findViewById(R.id.time);
        final TimePicker  time2 = (TimePicker)windowr. findViewById(R.id.time2);
        // The pickers always open at 08:00 and 20:30, whatever timeText already holds.
        time.setIs24HourView(true);
        time.setCurrentHour(8);time.setCurrentMinute(00);
        time2.setIs24HourView(true);
        time2.setCurrentHour(20);time2.setCurrentMinute(30);
        quxiaor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               dialog.dismiss();
            }
        });
        querenr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int h=time.getCurrentHour();int m=time.getCurrentMinute();
                int h2=time2.getCurrentHour();int m2=time2.getCurrentMinute();
                // Pads each part to two digits, so 8:0 and 20:30 become "08:00~20:30". The extra
                // empty argument is ignored by the format.
                timeText.setText(String.format("%02d:%02d", h,m,"")+"~"+String.format("%02d:%02d", h2,m2,""));
                dialog.dismiss();
            }
        });
    }
    /**
     * 加载服务类型
     */
    private void loadServiceType() {
        // The loading dialog stays up until nofityUpdate cancels it.
        UiUtils.showLoadDialog(that, "正在获取数据...");
        NAction params = new NAction().setRequestCode(REQ_SERVICE_TYPE)
                .setUrl(ApiInterface.LOAD_SERVICE_TYPE)
                .setTypeToken(new TypeToken<List<ServiceTypeBean>>() {
                });
        requestAsynGet(params);

    }

    @Override
    public void nofityUpdate(int requestCode, BaseBean bean) {
        // Cancelled before the switch, so it closes for any request code.
        UiUtils.cancelLoadDialog();
        switch (requestCode) {
            case REQ_SERVICE_TYPE:
                List<ServiceTypeBean> lst = bean.Data();
                updateServiceTypeList(lst);
                break;
        }
    }

    private void updateServiceTypeList(List<ServiceTypeBean> lst) {
        // Checks are applied before setData, so the first draw already shows the caller's earlier
        // selection.
        injectChecked(lst);
        mAdapter.setData(lst);
        mAdapter.notifyDataSetChanged();
    }

    private void injectChecked(List<ServiceTypeBean> lst) {
        // Only exact string matches on the id are checked. Ids that are not in the list are
        // ignored.
        if (!containIds.isEmpty()) {
            for (ServiceTypeBean aBean : lst) {
                if (containIds.contains(aBean.getId())) {
                    aBean.setChecked(true);
                }
            }
        }
    }

}
