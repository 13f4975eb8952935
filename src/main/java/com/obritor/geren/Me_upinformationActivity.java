/*
 * Lets the user edit a nickname, gender and birthday and hands the values back to the calling
 * screen as activity-result extras. On each resume, huoquxinxi fills the fields from the launching
 * intent. The sex and data handlers open dialogs that write both the visible field and shared
 * state: se holds the gender code, and the date dialog formats the birthday. The confirm button
 * requires a birthday before genx checks the nickname and finishes with RESULT_OK. nofityUpdate
 * separately handles a request-code-1 reply by saving the same fields into the stored login info.
 */
package com.obritor.geren;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.obritor.base.Config;
import com.obritor.base.StringUtils;
import com.obritor.bean.LoginInfo;
import com.obritor.dogfood.R;
import com.obritor.home.ToastUtils;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.net.bean.BaseBean;
import com.obritor.support.uibase.BaseActivity;
import com.obritor.support.uibase.PhotoSelActivity;
import com.obritor.support.utils.DateUtil;
import com.obritor.support.utils.EmptyDeal;
import com.obritor.support.utils.UiUtils;

import java.io.File;

@ViewInject(R.layout.ui_me_information)
public class Me_upinformationActivity extends BaseActivity {

    @ViewInject(R.id.rightText)
    TextView rightText;
    @ViewInject(R.id.nikename)
    private EditText nikename;

    @ViewInject(click = "sex",
            value = R.id.sex)
    private EditText sex;

    @ViewInject(click = "data",
            value = R.id.data)
    private EditText data;
    /**
     * Gender code shared between the dialog, huoquxinxi, genx and nofityUpdate: "1" pairs with the
     * label 男 and "2" with 女. It stays null if the launch intent has no sex extra and the user
     * never picks one.
     */
    String se;
    String shij;


    @Override
    protected void initView() {
        setTitle("账户信息");
        rightText.setVisibility(View.VISIBLE);
        rightText.setText("确定");
        // Caps the nickname at the length stored in the max_nickname_length integer resource, so
        // longer input is cut off as it is entered.
        nikename.setFilters(new InputFilter[]{new InputFilter.LengthFilter(getResources().getInteger(R.integer.max_nickname_length))});
        // Confirm handler: the birthday is checked first, so an empty nickname is only reported
        // once a birthday is set.
        setIcon2ClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (EmptyDeal.isEmpy(data.getText().toString())) {
                    UiUtils.shortM("请设置生日");
                } else {
                    genx();
                }
            }
        });
    }

    /**
     * Opens the photo picker asking for a 200 by 200 image under request code 1024.
     */
    public void upimg(View view) {
        Intent intent = new Intent(that, PhotoSelActivity.class);
        intent.putExtra("W", 200);
        intent.putExtra("H", 200);
        startActivityForResult(
                intent, 1024);
    }

    File file;


    /**
     * Nothing is sent to a server here. The values travel back on the launching intent's extras
     * with RESULT_OK, and the birthday is passed exactly as the field shows it.
     */
    public void genx() {
        String sex = se;
        String nickname = nikename.getText().toString();
        String birth = data.getText().toString();


        if (StringUtils.isEmpty(nickname)) {
            ToastUtils.toastShort("请输入昵称");
        } else {
            Intent it = getIntent();
            it.putExtra("sex", sex);
            it.putExtra("nickname", nickname);
            it.putExtra("birth", birth);
            setResult(RESULT_OK, it);
            finish();
        }

    }

    /**
     * Gender chooser: an undimmed centered dialog with two choices, either of which sets both the
     * label and se and then closes the dialog.
     */
    public void sex(View v) {

        final android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(this).create();

        Window window = dialog.getWindow();

        WindowManager.LayoutParams lp = window.getAttributes();
        // A dim amount of 0 leaves the screen behind the dialog fully visible.
        lp.dimAmount = 0.0f;
        window.setGravity(Gravity.CENTER);
        window.setAttributes(lp);
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        // The custom layout is set on the window after show(), and the lookups below search this
        // layout, so they must come after this call.
        window.setContentView(R.layout.dialog_xingbie);

        TextView nan = (TextView) window.findViewById(R.id.nan);
        TextView nv = (TextView) window.findViewById(R.id.nv);

        nan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                sex.setText("男");
                se = "1";
            }
        });

        nv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                sex.setText("女");
                se = "2";
            }
        });


    }

    /**
     * Birthday picker dialog. Cancel only closes it, while confirm writes a zero-padded yyyy-MM-dd
     * string into the field and shij.
     */
    public void data(View v) {

        final android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(this).create();

        Window window = dialog.getWindow();

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.dimAmount = 0.0f;
        window.setGravity(Gravity.CENTER);
        window.setAttributes(lp);
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);
        window.setContentView(R.layout.dialog_time);


        TextView quxiao = (TextView) window.findViewById(R.id.quxiaor);
        TextView queren = (TextView) window.findViewById(R.id.querenr);

        final DatePicker shengri = (DatePicker) window.findViewById(R.id.shengri);
        // Dates before 1916-01-01 cannot be picked, and the calendar view opens on 1990-01-01.
        shengri.setMinDate(DateUtil.getDateByFormat("1916-01-01", "yyyy-MM-dd").getTime());
        shengri.getCalendarView().setDate(DateUtil.getDateByFormat("1990-01-01", "yyyy-MM-dd").getTime());
        quxiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        queren.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int y = shengri.getYear();
                // DatePicker months are zero-based, so index 0 becomes 1.
                int m = shengri.getMonth() + 1;
                int d = shengri.getDayOfMonth();
                // Pads month and day to two digits. For example, year 1990, month index 2 and day
                // 5 give m=3, d=5 and "1990-03-05", while November 17 skips every padding branch
                // and gives "1990-11-17".
                if (m < 10 && d < 10) {
                    data.setText(y + "-" + "0" + m + "-" + "0" + d);
                    shij = y + "-" + "0" + m + "-" + "0" + d;
                } else if (m < 10) {
                    data.setText(y + "-" + "0" + m + "-" + d);
                    shij = y + "-" + "0" + m + "-" + d;
                } else if (d < 10) {
                    data.setText(y + "-" + m + "-" + "0" + d);
                    shij = y + "-" + m + "-" + "0" + d;
                } else {
                    data.setText(y + "-" + m + "-" + d);
                    shij = y + "-" + m + "-" + d;
                }
                dialog.dismiss();


            }
        });


    }

    /**
     * For request code 1 a toast always shows the reply. Only status 1 copies se, the nickname and
     * the birthday into the stored LoginInfo, then returns the nickname and sex and closes. Every
     * code still reaches the base class.
     */
    @Override
    public void nofityUpdate(int requestCode, BaseBean bean) {
        switch (requestCode) {
            case 1:
                UiUtils.shortM(bean);
                if (bean.status == 1) {
                    LoginInfo info = Config.getLoginInfo();
                    info.setSex(se);
                    info.setNickname(nikename.getText().toString());
                    info.setBirthday(data.getText().toString());
                    Config.putLoginInfo(info);
                    Intent intent = getIntent();
                    intent.putExtra("nickname", nikename.getText().toString());
                    intent.putExtra("sex", se);
                    setResult(RESULT_OK, intent);
                    that.finish();
                }
                break;

        }
        super.nofityUpdate(requestCode, bean);
    }

    /**
     * Copies the launch extras into the fields, with ifNull guarding the nickname and birthday.
     * The gender label changes only for "1" or "2", and se takes the raw extra, which may be null.
     */
    public void huoquxinxi() {
        nikename.setText(StringUtils.ifNull(getIntent().getStringExtra("nickname")));
        data.setText(StringUtils.ifNull(getIntent().getStringExtra("birth")));

        se = getIntent().getStringExtra("sex");
        if ("1".equals(se)) {
            sex.setText("男");
        } else if ("2".equals(se)) {
            sex.setText("女");
        }

    }

    @Override
    protected void onResume() {
        // Because this runs on every resume, any field edits are replaced by the launch extras
        // whenever the activity comes back to the foreground.
        huoquxinxi();
        super.onResume();
    }


}
