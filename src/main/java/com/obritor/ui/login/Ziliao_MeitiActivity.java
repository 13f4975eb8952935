/*
 * Collects a self-run media profile (name, phone, introduction, avatar, tags), either to finish a
 * registration or to edit an existing profile. launchMe passes the sign-up data and a mode string.
 * In edit mode initView requests the current details under code 303, and nofityUpdate writes them
 * into the fields. The save action runs validateInput, which routes to uploadData for registration
 * or to update for editing. Both post asynchronously, and their replies come back through
 * nofityUpdate by request code. The avatar and tag choices return from child screens through
 * onActivityResult, which sets file_head and biaoqian_id for the submit paths to read.
 */
package com.obritor.ui.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obritor.base.ApiInterface;
import com.obritor.base.Config;
import com.obritor.base.EditTextWrapper;
import com.obritor.base.MyApplication;
import com.obritor.base.StringUtils;
import com.obritor.bean.BusinessAndMedias;
import com.obritor.bean.LoginInfo;
import com.obritor.dogfood.R;
import com.obritor.geren.Me_addBiaoqianActivity;
import com.obritor.home.ToastUtils;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.net.NAction;
import com.obritor.support.net.bean.BaseBean;
import com.obritor.support.uibase.BaseActivity;
import com.obritor.support.uibase.PhotoSelActivity;
import com.obritor.support.utils.EmptyDeal;
import com.obritor.support.utils.ImageLoadOptions;
import com.obritor.support.utils.UiUtils;
import com.obritor.ui.MainActivity;
import com.obritor.ui.login.intf.RegisterShopAndMediaIntf;
import com.obritor.ui.widget.CircularImage;
import com.obritor.ui.widget.FlowLayout;
import com.obritor.ui.widget.TagAdapter;
import com.obritor.ui.widget.TagFlowLayout;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

@ViewInject(R.layout.ui_ziliao_meiti) //完善资料 自营媒体页面
public class Ziliao_MeitiActivity extends BaseActivity implements RegisterShopAndMediaIntf {

    @ViewInject(click = "head_img",value = R.id.head_img)
    CircularImage head_img;

    @ViewInject(value = R.id.edit_merchantName)
    EditText editMerchantName;//媒体名称

    @ViewInject(value = R.id.edit_merchantTel)
    EditText editMerchantTel;//联系电话

    @ViewInject(value = R.id.edit_content)
    EditText editContent;//媒体介绍

    @ViewInject(value = R.id.rightText)
    TextView rightText;

    @ViewInject(value = R.id.tv_limitText)
    TextView tvLimitText;

    @ViewInject(click = "biaoqian",value = R.id.lin_biaoqian)
    LinearLayout lin_biaoqian;

    @ViewInject(click = "biaoqian",value = R.id.tl)
    TagFlowLayout tl;

    /**
     * Sign-up data copied from the launching intent by initParameters; only the registration path
     * sends it, and a missing extra leaves the field null.
     */
    private String strMobile;
    private String strCode;
    private String strPwd;
    private String strType;
    /**
     * Avatar picked during this visit. It stays null until the photo screen returns; a null value
     * blocks registration, but in edit mode it just keeps the stored avatar.
     */
    File file_head;

    List<BusinessAndMedias.Media_lable> listbiaos;
    /**
     * Chooses between edit and registration. initView sets it once from the "Type" extra and
     * validateInput reads it; any Type other than the two handled leaves it false, so the page
     * behaves as registration.
     */
    boolean isupdate = false;

    /**
     * Request code for the registration post, matched in nofityUpdate alongside the literal codes
     * 303 and 304.
     */
    private static final int REQ_REGISTER = 0xE23;
    BusinessAndMedias BuAndMe = new BusinessAndMedias();
    /**
     * Selected tag ids joined with a trailing comma, e.g. ids 5 and 9 give "5,9,". Both submit
     * paths send it as media_lable, and it is passed to the tag screen so that screen opens with
     * the current choice.
     */
    String biaoqian_id = "";

    private void initParameters() {
        Intent it = getIntent();
        strPwd = it.getStringExtra("TAG_PWD");
        strCode = it.getStringExtra("TAG_CODE");
        strMobile = it.getStringExtra("TAG_MOBILE");
        strType = it.getStringExtra("TAG_TYPE");
    }

    @Override
    protected void initView() {
        setTitle("编辑资料");

        // Must run before any submit, because uploadData reads the fields filled here.
        initParameters();
        //限制简介输入个数
        EditTextWrapper.wrap(editContent, tvLimitText, 200);

        //限制输入昵称长度
        editMerchantName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(getResources().getInteger(R.integer.max_nickname_length))});

        // Both modes show the tag row; only isupdate differs between them.
        if(getIntent().getStringExtra("Type").equals("修改")){
            isupdate = true;
            lin_biaoqian.setVisibility(View.VISIBLE);
        }else if(getIntent().getStringExtra("Type").equals("注册")){
            isupdate = false;
            lin_biaoqian.setVisibility(View.VISIBLE);
        }

        rightText.setVisibility(View.VISIBLE);
        rightText.setText("保存");
        rightText.setTextColor(getResources().getColor(R.color.color_green_dark));

        // The title bar's right action, labelled as save above, only validates; submission happens
        // inside validateInput.
        setIcon2ClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validateInput();
            }
        });

        // Only edit mode preloads the existing details; the reply arrives as request code 303 in
        // nofityUpdate.
        if(isupdate){
            UiUtils.showLoadDialog(that, "加载中..");
            NAction action = Config.getUidNAction();
            action.setUrl(ApiInterface.GOUWO_XQ);
            action.setRequestCode(303);
            action.setTypeToken(new TypeToken<BusinessAndMedias>() {});
            requestAsynPost(action);
        }

    }

    /**
     * Checks name, phone and introduction in that order and stops at the first empty one, focusing
     * it and showing a toast. Registration also requires an avatar, while editing accepts a null
     * file because update sends head_img only when one is present.
     */
    protected void validateInput(){
        File fileHeadImg = file_head;//获取文件头像
        String strMerchantName = editMerchantName.getText().toString();
        String strMerchantTel = editMerchantTel.getText().toString();
        String strContent = editContent.getText().toString();
        if (StringUtils.isEmpty(strMerchantName)) {
            editMerchantName.requestFocus();
            ToastUtils.toastShort("请填写名称");
        } else if (StringUtils.isEmpty(strMerchantTel)) {
            editMerchantTel.requestFocus();
            ToastUtils.toastShort("请填写联系方式");
        } else if (StringUtils.isEmpty(strContent)) {
            editContent.requestFocus();
            ToastUtils.toastShort("请填写简介,让大家更了解您");
        } else {
            if(isupdate){
                update(fileHeadImg,strMerchantName,strMerchantTel,strContent);
            }else {

                if(fileHeadImg==null){
                    ToastUtils.toastShort( "请上传头像");
                }else{

                    uploadData(strMobile, strCode, strPwd, strType, fileHeadImg, strMerchantName, strMerchantTel, strContent,biaoqian_id);
                }
            }
        }
    }

    /**
     * Opens the photo picker with W and H set to 140; the chosen path comes back under code 0x400.
     */
    public void head_img(View view){ //选择头像
        Intent intent = new Intent(that, PhotoSelActivity.class);
        intent.putExtra("W", 140);
        intent.putExtra("H", 140);
        startActivityForResult(intent, 0x400);
    }

    /**
     * Opens the tag editor with the current ids. Its answer is read back from the session, not
     * from the result intent, in onActivityResult.
     */
    public void biaoqian(View view){ //编辑标签
        Intent intent = new Intent(that, Me_addBiaoqianActivity.class);
        intent.putExtra("title","标签");
        intent.putExtra("ids",biaoqian_id);
        intent.putExtra("isMedia","true");
        startActivityForResult(intent,0x3E8);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 0x400 && resultCode == RESULT_OK) {
            // The picker returns a file path under "result"; the file is decoded here for the
            // preview and kept in file_head for upload.
            file_head = new File(data.getStringExtra("result"));
            head_img.setImageBitmap(BitmapFactory.decodeFile(file_head.getAbsolutePath()));
        }

        //设置标签 回调
        if (requestCode == 0x3E8 && resultCode == 0x3EB) {
            listbiaos = getSession().getBean("listdata",new TypeToken<List<BusinessAndMedias.Media_lable>>(){});
            setbiaoqian(listbiaos,tl,R.drawable.geren_biaoqian,lin_biaoqian);
            // Reset before rebuilding so earlier ids do not pile up; tags with ids 3 and 7 give
            // "3,7,".
            biaoqian_id = "";
            for(int i=0;i<listbiaos.size();i++){
                biaoqian_id += listbiaos.get(i).id + ",";
            }
        }
    }


    /** 打开完善资料页面
     * @param cx        Context
     * @param mobile    手机号码
     * @param pwd       用户密码
     * @param code      验证码
     * @param type      打开方式（修改/注册）
     * */
    public static void launchMe(Context cx, String mobile, String pwd, String code, String type) {
        Intent it = new Intent(cx, Ziliao_MeitiActivity.class);
        it.putExtra("TAG_MOBILE", mobile);
        it.putExtra("TAG_CODE", code);
        it.putExtra("TAG_PWD", pwd);
        // TAG_TYPE is always "3", whatever the caller passes. The type argument goes into the
        // separate "Type" extra, which picks edit or registration mode.
        it.putExtra("TAG_TYPE", "3");
        it.putExtra("Type", type);
        cx.startActivity(it);
    }

    /** 完善资料【注册】
     * @param mobile        手机号
     * @param code          验证码
     * @param password      密码
     * @param type          用户类型
     * @param head_img      头像
     * @param store_name    商家名称
     * @param shop_tel      电话
     * @param content       简介
     * @param mediaIds           标签
     */
    public void uploadData(String mobile, String code, String password, String type,
                           File head_img, String store_name, String shop_tel, String content,String mediaIds) {
        // Read from the session and passed through StringUtils.toString before it is sent.
        String report_code = getSession().getString("report_code");

        // Sends credentials, profile fields, the current location from Config and the tag ids. The
        // reply is parsed as LoginInfo and handled under REQ_REGISTER.
        NAction params = Config.getUidNAction()
                .put("mobile",mobile)
                .put("code",code)
                .put("password",password)
                .put("type",type)
                .put("head_img",head_img)
                .put("store_name",store_name)
                .put("report_code",StringUtils.toString(report_code))
                .put("shop_tel",shop_tel)
                .put("latitude", Config.getLat())
                .put("longitude", Config.getLng())
                .put("shop_content",content)
                .put("media_lable",mediaIds)
                .setUrl(ApiInterface.MEMBER_REGISTER)
                .setRequestCode(REQ_REGISTER)
                .setTypeToken(LoginInfo.class);

        UiUtils.showLoadDialog(that, "正在提交注册...");
        requestAsynPost(params);
    }

    /**完善资料【自营媒体】
     * @param head_img     头像
     * @param store_name   媒体名称
     * @param shop_tel     电话
     * @param content      简介
     */
    public void update( File head_img,String store_name,String shop_tel,String content) {
        // Edit posts to a different endpoint with no credentials. head_img is added only when a
        // new avatar was picked, so otherwise the stored one is kept.
        NAction params = Config.getUidNAction();
        params.put("media_lable",biaoqian_id);
        if(head_img!=null){
            params.put("head_img", head_img);

        }
        params.put("store_name",store_name);
        params.put("shop_tel",shop_tel);
        params.put("shop_content",content);
        params.setUrl(ApiInterface.GOUWOU_UP);
        params.setRequestCode(304);
        UiUtils.showLoadDialog(that, "正在提交...");
        requestAsynPost(params);
    }

    @Override
    public void nofityUpdate(int requestCode, BaseBean bean) {
        switch (requestCode) {
            case 303://获取资料详情
                if(bean.status==1){
                    BuAndMe = (BusinessAndMedias)bean.Data();
                    ImageLoader.getInstance().displayImage(BuAndMe.head_img,head_img,ImageLoadOptions.getExactlyOption());
                    editMerchantName.setText(BuAndMe.store_name);
                    editMerchantTel.setText(BuAndMe.shop_tel);
                    editContent.setText(BuAndMe.shop_content);
                    // Keeps the counter in the 200-character format used by EditTextWrapper; a
                    // 37-character introduction shows "37/200".
                    tvLimitText.setText(BuAndMe.shop_content.length()+"/200");
                    // Server tags are drawn into tl and rebuild biaoqian_id, so saving without
                    // opening the tag editor resends the existing tags.
                    listbiaos =BuAndMe.media_lable;
                    if(listbiaos!=null){
                        setbiaoqian(listbiaos,tl,R.drawable.geren_biaoqian,lin_biaoqian);
                        biaoqian_id = "";
                        for(BusinessAndMedias.Media_lable ml : listbiaos){
                            biaoqian_id += ml.id + ",";
                        }
                    }

                }
                break;
            case 304://编辑资料
                // Closes the edit page only on success; the server message is shown in either
                // case.
                if(bean.status==1){
                    finish();
                }
                UiUtils.shortM(bean.msg);
                break;
            case REQ_REGISTER:
                // On success it stores the account and password in config and saves the login
                // info. It then asks MyApplication to close activities, passing
                // MainActivity.class, and starts MainActivity.
                if(bean.status==1){
                    Config.putConfigInfo(this, "account", strMobile);
                    Config.putConfigInfo(this, "pwd", strPwd);
                    LoginInfo info = (LoginInfo)bean.Data();
                    Config.putLoginInfo(info);
                    MyApplication.getInstance().closeAllActivity(MainActivity.class);
                    start(MainActivity.class);
                    UiUtils.shortM("注册成功");
                } else
                    UiUtils.shortM(bean.msg);
                break;
        }
    }
    /**
     * 設置標簽
     */
    public void  setbiaoqian(final List<BusinessAndMedias.Media_lable> labels, TagFlowLayout tagLayout, final int image, LinearLayout labelRow){
        // An empty list leaves the tags already shown in tl unchanged.
        if(!EmptyDeal.isEmpy(labels)){
            tl.setHasLimitLine(false);
            tl.setAdapter(new TagAdapter<BusinessAndMedias.Media_lable>(labels) {

                @SuppressLint("NewApi")
                @Override
                public View getView(FlowLayout parent, int position, BusinessAndMedias.Media_lable t) {
                    // Each tag is inflated from item_gouliang_num, with the given drawable as its
                    // background and the label title as its text. The position indexes into
                    // labels, the same list the adapter was built from.
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gouliang_num, parent, false);
                    TextView tlite = (TextView) view.findViewById(R.id.tlite);
                    tlite.setBackground(getResources().getDrawable(image));
                    tlite.setText(labels.get(position).title);
                    return view;
                }
            });
        }
    }
}
