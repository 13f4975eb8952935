/*
 * Builds and submits a post made of text, images, an optional location, a visibility setting and,
 * for merchant accounts, a dog-food amount with a remark and chosen recipients. Picker screens are
 * opened with startActivityForResult, and onActivityResult stores what each one returns in fields
 * or in view text and tags. tv_location's tag holds "lat:lon" and tv_yinsi's tag holds the status
 * value. onSubmit validates these, reads them back and sends one async POST. The response comes
 * back to nofityUpdate, where the request code chooses how it is handled. isMerchant, set in
 * initView from the login type, switches both the validation rules and what the visibility row
 * opens.
 */
package com.obritor.home;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obritor.base.ApiInterface;
import com.obritor.base.Config;
import com.obritor.base.EditTextEmojiWrapper;
import com.obritor.base.EditTextWrapper;
import com.obritor.base.StringUtils;
import com.obritor.bean.Home;
import com.obritor.bean.MemberLocation;
import com.obritor.conversation.utils.AlertYesOrNo;
import com.obritor.dogfood.R;
import com.obritor.fagouliang.FaGouLiangFaBuActivity;
import com.obritor.fenxiangfanwei.FenXiangFanWeiActivity;
import com.obritor.geren.Me_homepageActivity;
import com.obritor.map.AmapActivity;
import com.obritor.support.annotation.Click;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.net.NAction;
import com.obritor.support.net.bean.BaseBean;
import com.obritor.support.net.cache.NetSession;
import com.obritor.support.uibase.BaseActivity;
import com.obritor.support.utils.EmptyDeal;
import com.obritor.support.utils.UiUtils;
import com.obritor.support.widget.MultiImageUploadView;
import com.obritor.ui.login.LoginActivity;
import com.obritor.xuanren.ChooseFriendActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 发布
 */
@ViewInject(R.layout.ui_fabu)
public class FaBuAct extends BaseActivity {

    @ViewInject(R.id.txtNumber)
    TextView txtNumber;

    @ViewInject(R.id.content)
    EditText content;

    @ViewInject(R.id.back_icon)
    View back_icon;

    @ViewInject(R.id.submit)
    Button submit;

    @ViewInject(R.id.img_upload)
    MultiImageUploadView img_upload;

    @ViewInject(R.id.tv_location)
    TextView tv_location;

    @ViewInject(R.id.tv_yinsi)
    TextView tv_yinsi;

    @ViewInject(R.id.leftText)
    TextView leftText;

    @ViewInject(R.id.rightText)
    TextView rightText;

    @ViewInject(R.id.cbShowLocation)
    CheckBox cbShowLocation;

    @ViewInject(R.id.loca_line)
    View loca_line;

    int loca_position = 0;
    /**
     * Request code for the publish POST, so that nofityUpdate can pass its response to
     * dealPublishResult.
     */
    private static final int REQ_PUBLISH = 3602;

    public int type = 1;

    @ViewInject(R.id.ll_sagouliang)
    LinearLayout ll_sagouliang;
    /* 狗粮个数 **/
    @ViewInject(R.id.tv_gouliang)
    TextView tvGouliang;
    /* 备注信息 **/
    private String strRemark;
    /* 发单钱 **/
    private String strMoney;

    @Click(R.id.ll_sagouliang)
    public void ll_sagouliang(View view) {
        // The current remark and money are passed in so the picker can show them. Its result comes
        // back under request code 3619.
        Intent mReleaseDogFoodIntent = new Intent(that, FaGouLiangFaBuActivity.class);
        mReleaseDogFoodIntent.putExtra("merchant", true);
        mReleaseDogFoodIntent.putExtra("remark", strRemark);
        mReleaseDogFoodIntent.putExtra("money", strMoney);
        startActivityForResult(mReleaseDogFoodIntent, 3619);
    }

    @Click(R.id.back_icon)
    public void back_area(View view) {
        // Hides the soft keyboard before finishing, using the content box's window token.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(content.getWindowToken(), 0);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the money and remark entries from the NetSession store when this screen is
        // destroyed.
        NetSession session = NetSession.instance(this);
        session.remove("money");
        session.remove("remark");
    }

    @Override
    protected void initView() {
        /*
         * title
		 */
        leftText.setText("取消");
        rightText.setVisibility(View.VISIBLE);
        rightText.setText("发布");
        rightText.setTextColor(getColors(R.color.color_green_dark));
        back_icon.setVisibility(View.GONE);
        setTitle("发布");
        img_upload.attachActivity(that);

        // isMerchant is only set for a logged-in user. Otherwise it keeps its false default and
        // the dog-food row keeps its layout visibility.
        if (LoginActivity.isLogin(this, true)) {
            final boolean merchant = TextUtils.equals(Config.getLoginInfo().getType(), "2");
            this.isMerchant = merchant;// 是否是商家
            ll_sagouliang.setVisibility(merchant ? View.VISIBLE : View.GONE);
        }
        if (isMerchant) {
            //  默认值
            tv_yinsi.setText("选择指定好友");
            // Both branches start the status tag at "1". onSubmit sends this tag as "status"
            // unless a picker result replaces it.
            tv_yinsi.setTag("1");
        } else {
            tv_yinsi.setText("公开");
            tv_yinsi.setTag("1");
        }

        cbShowLocation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked means the location is hidden. The shown address is kept in the address
                // field and the label is cleared, so that unchecking can put it back.
                if (isChecked) {
                    address = tv_location.getText().toString();
                    tv_location.setText("");
                } else
                    tv_location.setText(address);
            }
        });

        MemberLocation loca = Config.getLocation();
        if (loca != null) {
            address = loca.getAddress();
            tv_location.setText(address);
            // The tag holds the saved coordinates as "lat:lon", for example "30.5:114.3", or an
            // empty string when there is no address.
            tv_location.setTag(TextUtils.isEmpty(address) ? "" :
                    String.format("%s:%s", loca.getLat(), loca.getLon()));
        }

        EditTextWrapper.wrap(content, txtNumber, 500);
        EditTextEmojiWrapper.wrap(content);
    }

    @Click(R.id.tv_location)
    public void click_location(View view) {
        // The map picker opens only while the location is shown. Its result is handled under
        // request code 123.
        if (!cbShowLocation.isChecked()) {
            Intent intent = new Intent(that, AmapActivity.class);
            intent.putExtra("fabu", true);
            startActivityForResult(intent, 123);
        }
    }


    @Click(R.id.submit)
    public void onSubmit(View view) {
        final String strContent = content.getText().toString();
        final List<File> imgs = img_upload.getFiles();

        // Non-merchants need at least an image or some text. Merchants need text, at least one
        // image and a dog-food amount that is neither empty nor "0".
        if (!isMerchant) {
            if ((imgs == null || imgs.isEmpty()) && TextUtils.isEmpty(strContent)) {
                ToastUtils.toastShort("图片或文字必须填写一个");
                return;
            }
        } else {
            if (TextUtils.isEmpty(strContent)) {
                ToastUtils.toastShort("内容不可为空！");
                content.requestFocus();
                return ;
            }

            if (imgs == null || imgs.isEmpty()) {
                ToastUtils.toastShort("请上传图片");
                return ;
            }

            if (StringUtils.isEmpty(strMoney) || TextUtils.equals("0", strMoney)) {
                ToastUtils.toastShort("需要发布狗粮!");
                return ;
            }
        }

        String strAddress = "";
        String strLat = "";
        String strLon = "";
        // A hidden location leaves the address, latitude and longitude as empty strings.
        if (!cbShowLocation.isChecked()) {
            strAddress = tv_location.getText().toString();
            String strLatLon = tv_location.getTag() == null ? "" : tv_location.getTag().toString();
            if (!TextUtils.isEmpty(strLatLon)) {
                // The tag is split on ":". For example, "30.5:114.3" gives lat "30.5" and lon
                // "114.3", and a tag without a colon gives empty values.
                strLat = strLatLon.contains(":") ? strLatLon.split(":")[0] : "";
                strLon = strLatLon.contains(":") ? strLatLon.split(":")[1] : "";
            }
        }

        final String status = tv_yinsi.getTag().toString();

        // A merchant who has chosen no recipients must confirm first. A non-merchant must have
        // some visibility text on the row.
        if (isMerchant) {
            if (StringUtils.isEmpty(strHasSelectPersonIds)) {
                confirmMerchantSubmitIfNotSelectPerson(strContent, imgs, strLat, strLon, status, strAddress, strMoney, strHasSelectPersonIds, strRemark);
                return;
            }
        } else {
            String strStatus = tv_yinsi.getText().toString();
            if (TextUtils.isEmpty(strStatus)) {
                ToastUtils.toastShort("请选择公开情况");
                return;
            }
        }

        UiUtils.showLoadDialog(that, "正在提交发布信息..");
        doSubmitFeed(strContent, imgs, strLat, strLon, status, strAddress, strMoney, strHasSelectPersonIds, strRemark);
    }

    /**
     * Shown before a merchant post with no chosen recipients. Yes submits the same values as the
     * direct path, and No leaves the screen unchanged.
     */
    private void confirmMerchantSubmitIfNotSelectPerson(final String content, final List<File> imgs,
                                                        final String latitude, final String longitude,
                                                        final String status, final String address,
                                                        final String payCount, final String payCountMember,
                                                        final String remarks) {
        AlertYesOrNo.show(this, "发布朋友圈", "您当前未指定好友,我们会按照距离远近默认选择接受狗粮的用户,确定发布吗?",
                new AlertYesOrNo.YesNoListener() {
                    @Override
                    public void onYesClick() {
                        UiUtils.showLoadDialog(that, "正在提交发布信息..");
                        doSubmitFeed(content, imgs, latitude, longitude, status, address, payCount, payCountMember, remarks);
                    }

                    @Override
                    public void onNoClick() {
                        // do nothing
                    }

                });
    }

    private void doSubmitFeed(String content, List<File> imgs, String latitude, String longitude, String status, String address,
                              String payCount, String payCountMember, String remarks) {
        // The three optional values go through StringUtils.ifNull, because strMoney and strRemark
        // are unset until the dog-food picker returns.
        final NAction param = Config.getUidNAction()
                .put("content", content)// 正文
                .put("img", imgs)       // 图片
                .put("latitude", latitude)   // 纬度
                .put("longitude", longitude)  // 经度
                .put("status", status)       // 隐私状态
                .put("address", address)    // 位置地址
                .put("pay_count", StringUtils.ifNull(payCount))  // 狗粮数目
                .put("pay_count_member", StringUtils.ifNull(payCountMember))   // 指定好友的ID
                .put("remarks", StringUtils.ifNull(remarks))  //狗粮备注
                .setUrl(ApiInterface.FRIEND_SHIP_PUBLIS)
                .setRequestCode(REQ_PUBLISH);
        requestAsynPost(param);
    }

    @Deprecated
    @Click(2131296435)
    public void submit(View view) {
        // Posts under request code 1: with a special_id it goes to POST_PUBLISH, otherwise to
        // REPOST_FEED.
        UiUtils.showLoadDialog(that, "提交中..");
        if (special_id != null) {

            File[] imgArray = new File[img_upload.getFiles().size()];
            File[] imgFiles = img_upload.getFiles().toArray(imgArray);
            mItem = new Home.HomeItem();
            mItem.setContent(content.getText().toString());
            if (imgFiles.length != 0) {
                mItem.setImg(imgFiles[0].getAbsolutePath());
            }
            requestAsynPost(Config.getUidNAction().setRequestCode(1)
                    .setUrl(ApiInterface.POST_PUBLISH)
                    .put("special_id", special_id)
                    .put("feed_content", content)
                    .put("feed_lable", !EmptyDeal.isEmpy(labs_id) ? "," + labs_id + "," : null)
                    .put("address", address)
                    .put("image_arr", imgFiles)
                    .put("type", type)
                    .put("style", imgFiles.length == 0 ? 1 : 2)
                    .put("feed_rule_id", copyright_type)
                    .put("copy_id", copy_id)
                    .put("creat_id", creat_id));
        } else {
            requestAsynPost(Config.getUidNAction().setRequestCode(1)
                    .setUrl(ApiInterface.REPOST_FEED)
                    .put("feed_content", content)
                    .put("feed_lable", !EmptyDeal.isEmpy(labs_id) ? "," + labs_id + "," : null)
                    .put("feed_row_id", feed_row_id)
                    .put("copy_id", copy_id)
                    .put("creat_id", creat_id));
        }
    }

    @Override
    public void nofityUpdate(int requestCode, BaseBean bean) {
        // The load dialog is dismissed before dispatching, whatever the result.
        UiUtils.cancelLoadDialog();
        switch (requestCode) {
            case 1:
                // On success the image cache is cleared and the screen closes. The bean's message
                // is shown in both cases.
                if (bean.status == 1) {
                    img_upload.clearCache();
                    finish();
                }
                UiUtils.shortM(bean);
                break;
            case REQ_PUBLISH:
                dealPublishResult(bean);
                break;
            default:
                break;
        }
        super.nofityUpdate(requestCode, bean);
    }

    private void dealPublishResult(BaseBean bean) {
        // A status of 1 means success. The cache is cleared, the screen closes and the user's
        // homepage opens with 1 and the logged-in id. Otherwise the bean's message is shown.
        if (bean.status == 1) {
            ToastUtils.toastShort("发布成功");
            img_upload.clearCache();
            finish();
            Me_homepageActivity.launchMe(that, 1, Config.getLoginInfo().id);
        } else {
            UiUtils.shortM(bean);
        }
    }

    @Click(R.id.tv_yinsi)
    public void tv_yinsi(View view) {
        // Non-merchants pick a sharing scope (code 124). Merchants must first choose an amount,
        // then pick recipients (code 125).
        if (!isMerchant) {
            Intent intent = new Intent(that, FenXiangFanWeiActivity.class);
            intent.putExtra("yinsi", tv_yinsi.getText().toString().trim());
            startActivityForResult(intent, 124);
        } else {
            if (StringUtils.isEmpty(strMoney)) {
                ToastUtils.toastShort("请先选择要发的狗粮数目");
                return;
            }
            Intent intent = new Intent(that, ChooseFriendActivity.class);
            intent.putExtra("ids", strHasSelectPersonIds);
            // The amount is cut to an int before it is passed, so "12.8" becomes 12. A non-numeric
            // string throws NumberFormatException.
            intent.putExtra("money", (int) Double.parseDouble(strMoney));
            startActivityForResult(intent, 125);
        }
    }

    /* 是否是商家 **/
    private boolean isMerchant = false;

    private String strHasSelectPersonIds = "";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored, and the super call is also skipped then.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 112:
                    lab_arr = (ArrayList<String>) data.getSerializableExtra("labs");
                    labs_id = data.getStringExtra("labs_id");
                    if (!EmptyDeal.isEmpy(lab_arr))
                        tv_yinsi.setText(createSelecIds(lab_arr));
                    else
                        tv_yinsi.setText("添加标签");
                    break;

                case 123:
                    address = data.getStringExtra("address");
                    // The coordinates are joined as "lat:lng". When both extras are empty the
                    // result is ":", which is then cleared, so a submit sends no coordinates.
                    String latlon = new StringBuilder(String.valueOf(data.getStringExtra("lat"))).append(":").append(data.getStringExtra("lng")).toString();
                    tv_location.setText(TextUtils.isEmpty(address) ? "添加地址" : address);
                    if (latlon.equals(":"))
                        latlon = "";
                    tv_location.setTag(latlon);
                    break;
                case 124:
                    String yinsi = data.getStringExtra("yinsi");
                    String yinsiVal = String.valueOf(data.getIntExtra("yinsi_val", 0));
                    strHasSelectPersonIds = StringUtils.ifNull(data.getStringExtra("ids"));
                    // The recipient count is the number of comma-separated ids. For example,
                    // "3,8,15" gives a suffix of 3 people, and with no ids only the scope name is
                    // shown.
                    tv_yinsi.setText(String.format("%s %s", yinsi,
                            StringUtils.isEmpty(strHasSelectPersonIds)
                                    ? "" :
                                        "已选中:" + strHasSelectPersonIds.split(",").length + "人"));
                    // The tag becomes the picker's numeric value, 0 when the extra is missing, and
                    // it is sent as status on submit.
                    tv_yinsi.setTag(yinsiVal);
                    break;
                case 125:
                    if (null != data) {
                        strHasSelectPersonIds = StringUtils.ifNull(data.getStringExtra("TAG_SELECTIDS"));
                        tv_yinsi.setText(StringUtils.isEmpty(strHasSelectPersonIds) ? "选择指定好友" :
                                        "已选中:" + strHasSelectPersonIds.split(",").length + "人");
                    } else {
                        // A null result leaves the selection unchanged and returns early, skipping
                        // the super call.
                        return;
                    }
                    break;
                case 153:
                    img_upload.addImg(data);
                    break;
                case 3619:
                    // The amount and remark feed the merchant checks in onSubmit and the pay_count
                    // and remarks fields of the request.
                    strMoney = data.getStringExtra("TAG_NUMBER");
                    strRemark = data.getStringExtra("TAG_CONTENT");
                    tvGouliang.setText(strMoney + "袋");
                // Case 3619 has no break and falls into default, which only breaks.
                default:
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    ArrayList<String> lab_arr = new ArrayList<>();

    /**
     * Joins the items with commas and drops the trailing comma. For example, ["a","b"] gives "a,b"
     * and an empty list gives an empty buffer.
     */
    public StringBuffer createSelecIds(List<String> arr) {
        StringBuffer sb = new StringBuffer();
        for (String item : arr) {
            sb.append(item + ",");
        }
        if (sb.length() != 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb;
    }

    int copyright_type_position = 0;
    /**
     * Sent as feed_rule_id by the older submit path.
     */
    int copyright_type = 3;

    Home.HomeItem mItem;
    String special_id;

    String labs_id;

    String address;

    String copy_id;
    String creat_id;
    String feed_row_id;

}
