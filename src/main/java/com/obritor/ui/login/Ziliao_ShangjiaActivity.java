/*
 * Drives a merchant profile form that either registers a new merchant account or edits an existing
 * one, chosen by the "Type" intent extra. In edit mode, initView requests the current profile
 * (request 303), nofityUpdate fills the form from it, and the ID and licence fields are locked.
 * Photo, address, service and tag pickers run through startActivityForResult, and onActivityResult
 * stores their picks in fields that the submit path reads later. The listener set by
 * setIcon2ClickListener calls checkDataValidete, which either posts an update (304) at once or
 * validates the form and posts a registration (REQ_REGISTER). A successful registration saves the
 * credentials and restarts at MainActivity.
 */
package com.obritor.ui.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obritor.base.ApiInterface;
import com.obritor.base.Config;
import com.obritor.base.EditTextWrapper;
import com.obritor.base.GlideHelper;
import com.obritor.base.MyApplication;
import com.obritor.base.StringUtils;
import com.obritor.bean.BusinessAndMedias;
import com.obritor.bean.BusinessAndMedias.Media_lable;
import com.obritor.bean.BusinessAndMedias.Service_Type;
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
import com.obritor.support.utils.UiUtils;
import com.obritor.ui.MainActivity;
import com.obritor.ui.login.intf.RegisterShopAndMediaIntf;
import com.obritor.ui.widget.CircularImage;
import com.obritor.ui.widget.FlowLayout;
import com.obritor.ui.widget.TagAdapter;
import com.obritor.ui.widget.TagFlowLayout;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.List;

/**
 * Binds the activity layout. Each click attribute on the fields below matches a public handler
 * method of the same name in this class, and that method takes the View.
 */
@ViewInject(R.layout.ui_ziliao_shangjia)
public class Ziliao_ShangjiaActivity extends BaseActivity implements RegisterShopAndMediaIntf
{
    @ViewInject(click="head_img",value=R.id.head_img)
    CircularImage head_img;
    @ViewInject(R.id.rightText)
    TextView rightText;
    @ViewInject(R.id.edit_merchantName)
    EditText editMerchantName;
    @ViewInject(R.id.edit_merchantTel)
    EditText editMerchantTel;
    @ViewInject(R.id.edit_friendKey)
    EditText editFriendKey;
    @ViewInject(click="tv_dizhi",value=R.id.tv_dizhi)
    TextView tv_dizhi;
    @ViewInject(R.id.ed_xxdizhi)
    EditText ed_xxdizhi;
    @ViewInject(R.id.editIdNumber)
    EditText editIdNumber;
    @ViewInject(click="sfz_img",value=R.id.sfz_img)
    ImageView sfz_img;
    @ViewInject(R.id.editYyzzNumber)
    EditText editYyzzNumber;
    @ViewInject(click="zz_img",value=R.id.zz_img)
    ImageView zz_img;
    @ViewInject(click="tv_fuwu",value=R.id.tv_fuwu)
    TextView tv_fuwu;
    @ViewInject(R.id.editContent)
    EditText editContent;
    @ViewInject(R.id.tv_limitText)
    TextView tvLimitText;
    /**
     * Lets nofityUpdate tell the registration reply apart from the profile fetch (303) and the
     * update reply (304).
     */
    private static final int REQ_REGISTER=0xE23;
    //注册属性
    private String strMobile;
    /**
     * Registration credentials copied from the launching intent by initParameters. Only the
     * register path and its success branch use them.
     */
    private String strPwd;
    private String strCode;
    private String strType;
    /**
     * The tag flow layout and its surrounding row both open the tag picker through biaoqian.
     */
    @ViewInject(click="biaoqian",value=R.id.tl) TagFlowLayout tl;
    @ViewInject(click="biaoqian",value=R.id.lin_biaoqian) LinearLayout lin_biaoqian;
    /**
     * Holds the selected label ids joined with a trailing comma; for example, ids 3 and 7 give
     * "3,7,". It stays null until labels arrive from the picker or the loaded profile, and it is
     * sent as media_lable in both requests.
     */
    private String biaoqian_id;
 
    /**
     * Region ids, address text and the "latitude:longitude" pair, filled by the address picker or
     * the loaded profile. The submit paths treat an empty string or a lone ":" as no map location.
     */
    String sf_id="",cs_id="",dq_id="",address_detail="",address="",latlng="";
    boolean isupdate=false;//true是修改
    /**
     * Replaced by the server's profile object when request 303 succeeds.
     */
    BusinessAndMedias BuAndMe=new BusinessAndMedias();
    /**
     * Passes the current ids so the picker can preselect them. The reply arrives with request code
     * 1000 and result code 1003.
     */
    public void biaoqian(View v)
    {
        Intent intent = new Intent(that, Me_addBiaoqianActivity.class);
        intent.putExtra("title", "标签");
        intent.putExtra("ids", biaoqian_id);
        intent.putExtra("isMerchant", "true");
        startActivityForResult(intent, 1000);
    }
    private void initParameters() {
        Intent it=getIntent();
        strPwd=it.getStringExtra("TAG_PWD");
        strCode=it.getStringExtra("TAG_CODE");
        strMobile=it.getStringExtra("TAG_MOBILE");
        strType=it.getStringExtra("TAG_TYPE");
    }

    @Override
    protected void initView() {
        setTitle("编辑资料");
        rightText.setVisibility(View.VISIBLE);
        rightText.setText("保存");
        rightText.setTextColor(getResources().getColor(R.color.color_green_dark));
        setIcon2ClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                checkDataValidete();
            }
        });
        // The "Type" extra must be present, and launchMe copies its type argument into it. Any
        // value other than the two checked here leaves isupdate false.
        if(getIntent().getStringExtra("Type").equals("修改")){
            isupdate=true;
        }else if(getIntent().getStringExtra("Type").equals("注册")){
            isupdate=false;
        }
        // This call must follow the isupdate assignment above, or the edit-mode locks would never
        // be applied.
        initCannotModify();
        initParameters();
        // The maximum name length comes from an integer resource, not from a constant in the code.
        editMerchantName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(
                getResources().getInteger(R.integer.max_merchant_nickname_length))});
        // The limit of 200 matches the "n/200" counter text written when a profile loads.
        EditTextWrapper.wrap(editContent, tvLimitText, 200);
        // The friend-key field is hidden in both modes. Its text is still read and sent as
        // inviter_code.
        editFriendKey.setVisibility(View.GONE);
        
        // Edit mode loads the existing profile asynchronously, and the form is filled later in the
        // 303 branch of nofityUpdate.
        if(isupdate){
            UiUtils.showLoadDialog(that, "加载中..");
            NAction action = Config.getUidNAction();
            action.setUrl(ApiInterface.GOUWO_XQ);
            action.setRequestCode(303);
            action.setTypeToken(new TypeToken<BusinessAndMedias>() {});
            requestAsynPost(action);
        }
    }
    /** 初始化时的不可修改条目 */
    private void initCannotModify() {
        // An existing merchant cannot change the ID number, the licence number or their photos, so
        // both text fields and both image views are disabled.
        if (isupdate) 
        {
            // 身份证
            editIdNumber.setEnabled(false);
            // 营业执照
            editYyzzNumber.setEnabled(false);
            //照片设为不可点击
            sfz_img.setClickable(false);
            zz_img.setClickable(false);
        }
    }

    /**
     * 判断设置参数状态并提交
     */

    protected void checkDataValidete() {
        // The update path sends the form without any required-field checks. This lets a field that
        // was cleared go to the server as an empty string.
        if (isupdate)
        {
            // Stays null unless a new avatar was picked in this session. updata then leaves
            // head_img out of the request.
            fileHeadImg=file_head; 
            strMerchantName=editMerchantName.getText().toString();
            strMerchantTel=editMerchantTel.getText().toString();
            strFriendKey=editFriendKey.getText().toString();
            strProvince=sf_id;
            strCity=cs_id;
            strBlock=dq_id;
            strDetailAddress=ed_xxdizhi.getText().toString();
            strIdNumber=editIdNumber.getText().toString();
            strZzNumber=editYyzzNumber.getText().toString();
            fileIdNumber=file_sf;
            fileZzNumber=file_yy;
            mStrServiceIds=strServiceIds;
            mStrServiceRemark=strServiceRemark;
            mStrServiceDuring=strServiceWorkDuring;
            strMerchantDesc = editContent.getText().toString();
            updata(fileHeadImg, 
                    strMerchantName, strMerchantTel, strFriendKey, strProvince, strCity, strBlock, strDetailAddress, 
                    strIdNumber, fileIdNumber, strZzNumber, fileZzNumber,  mStrServiceIds,strMerchantDesc ,mStrServiceRemark, mStrServiceDuring);
        } else
        {
          checkParamsInRegister();
        }

        
    }

    /**
     * Fields used only by the update path. checkParamsInRegister declares locals with the same
     * names, which hide these fields.
     */
    String strMerchantName="";
    String strMerchantTel="";
    String strFriendKey="";
    String strProvince="";
    String strCity="";
    String strBlock="";
    String strDetailAddress="";
    String strZzNumber="";
    String strIdNumber="";
    String strMerchantDesc="";
    File fileHeadImg;
    File fileIdNumber;
    File fileZzNumber;
    /**
     * Checks the fields in a fixed order: avatar, name, phone, province, detail address, ID
     * number, licence number, ID photo, licence photo, services and map location. The first
     * failure shows a toast, and some failures also focus the field, before nothing is sent. For
     * example, a form with an avatar but no name stops at "输入店铺名称".
     */
    private void checkParamsInRegister() {
        File fileHeadImg=file_head;
        if(fileHeadImg==null)
        {
            ToastUtils.toastShort("请上传头像");
            return;
        }
        String strMerchantName=editMerchantName.getText().toString();
        if(StringUtils.isEmpty(strMerchantName))
        {
            editMerchantName.requestFocus();
            ToastUtils.toastShort("输入店铺名称");
            return;
        }
        String strMerchantTel=editMerchantTel.getText().toString();
        if(StringUtils.isEmpty(strMerchantTel))
        {
            editMerchantTel.requestFocus();
            ToastUtils.toastShort("输入店铺联系方式");
            return;
        }
       // The friend key is optional, so it is passed through even when empty.
       String strFriendKey=editFriendKey.getText().toString();//可以为空 不做判断
       String strProvince=sf_id;
       String strCity=cs_id;
       String strBlock=dq_id;
       String strDetailAddress=ed_xxdizhi.getText().toString();
       // Only the province id is checked here. The city and area ids are taken as they are.
       if(StringUtils.isEmpty(strProvince))
       {
           ToastUtils.toastShort("请选择店铺所在地区");
       }else if(StringUtils.isEmpty(strDetailAddress))
       {
           ToastUtils.toastShort("请填写详细地址");
           ed_xxdizhi.requestFocus();
       }else
       {
           String strIdNumber=editIdNumber.getText().toString();
           if(StringUtils.isEmpty(strIdNumber))
           {
               ToastUtils.toastShort("请输入身份证号码");
               editIdNumber.requestFocus();
           }else
           {
               String strZzNumber=editYyzzNumber.getText().toString();
               if(StringUtils.isEmpty(strZzNumber))
               {
                   ToastUtils.toastShort("请输入营业执照号码");
                   editYyzzNumber.requestFocus();
               }else
               {
                   File fileIdNumber=file_sf;
                   if(fileIdNumber==null)
                   {
                       ToastUtils.toastShort("请上传身份证正面照片");
                   }else
                   {
                       File fileZzNumber=file_yy;
                       if(fileZzNumber==null)
                       {
                           ToastUtils.toastShort("请上传营业执照正面照片");
                       }else
                       {
                           String mStrServiceIds=strServiceIds;
                           if(StringUtils.isEmpty(mStrServiceIds))
                           {
                               ToastUtils.toastShort("请选择服务信息");
                           }else
                           {
                               String mStrServiceRemark=strServiceRemark;
                               String mStrServiceDuring=strServiceWorkDuring;
                               String strMerchantDesc = editContent.getText().toString();
                               
                               // A location counts as chosen only when latlng has real content.
                               // Both an empty value and a bare ":" mean no map point was picked.
                               if(StringUtils.isEmpty(latlng)||":".equals(latlng)){
                                   ToastUtils.toastShort("请选择详细地址");
                               }else{
                                   uploadData(strMobile, strCode, strPwd, strType, fileHeadImg, strMerchantName, strMerchantTel, strFriendKey, strProvince, strCity, strBlock, strDetailAddress, strIdNumber, fileIdNumber, strZzNumber, fileZzNumber, mStrServiceIds, strMerchantDesc, mStrServiceRemark, mStrServiceDuring);
                               }
                               
                           }
                       }
                   }
               }
           }
       }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Asks the photo picker for an avatar of about 140 by 140 through the W and H extras.
     */
    public void head_img(View v)
    {   
        Intent intent = new Intent(that, PhotoSelActivity.class);// 选择相册/照相返回
        intent.putExtra("W", 140);// 期望头像的宽
        intent.putExtra("H", 140);// 期望头像的高
        startActivityForResult(intent, 1024);
    }
    /**
     * Picks the ID-card photo. The reply arrives as request 1023.
     */
    public void sfz_img(View v)
    {   
        Intent intent = new Intent(that, PhotoSelActivity.class);
        startActivityForResult(intent, 1023);
    }
    /**
     * Picks the business-licence photo. The reply arrives as request 1022.
     */
    public void zz_img(View v)
    {   
        Intent intent = new Intent(that, PhotoSelActivity.class);
        startActivityForResult(intent, 1022);
    }
    /**
     * Passes the current region, address and detail text so the address screen can start from
     * them. That screen replies with result code 2.
     */
    public void tv_dizhi(View v){
        Intent intent = new Intent(that, Me_Add_AddressActivity.class);
        intent.putExtra("address", address);
        intent.putExtra("sf_id", sf_id);
        intent.putExtra("cs_id", cs_id);
        intent.putExtra("dq_id", dq_id);
        intent.putExtra("detail_address", ed_xxdizhi.getText().toString());
        startActivityForResult(intent, 2);
    }

    /**
     * Service selection, filled by the service picker (request 4) or the loaded profile. The ids
     * drive the required check at registration.
     */
    private String strServiceIds;
    private String strServiceNames;
    private String strServiceWorkDuring;
    private String strServiceRemark;
    /**
     * Copies used only by the update path in checkDataValidete.
     */
    String mStrServiceIds="";
    String mStrServiceRemark="";
    String mStrServiceDuring="";
    public void tv_fuwu(View v){

        Intent intent=new Intent(that,Me_xuanze_fwActivity.class);
        intent.putExtra("TAG_SERVICEIDS", strServiceIds);
        intent.putExtra("TAG_WORKDURING",strServiceWorkDuring);
        intent.putExtra("TAG_REMARK", strServiceRemark);
        startActivityForResult(intent, 4);
    }
    /**
     * Each file stays null until its picker returns. The register path rejects a null value for
     * any of the three.
     */
    File file_head,file_sf,file_yy;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == 1024) && (resultCode == Activity.RESULT_OK))//选择头像
        {
            String resultStr = data.getStringExtra("result");
            file_head = new File(resultStr);
            // The avatar is decoded at full size from the picked file and shown as it is.
            Bitmap bp = BitmapFactory.decodeFile(file_head.getAbsolutePath());
            head_img.setImageBitmap(bp);
            
        }
        if ((requestCode == 1023) && (resultCode == Activity.RESULT_OK))//选择身份证正面照片
        {
            String resultStr = data.getStringExtra("result");
            file_sf = new File(resultStr);
            // The ID photo is decoded as a thumbnail bounded by 720 by 720. After that, the file
            // reference is replaced by what compressImg returns, so the compressed file is the one
            // uploaded.
            Bitmap bp = UiUtils.getImageThumbnail(file_sf.toString(),720,720);
            sfz_img.setImageBitmap(bp);
            file_sf = UiUtils.compressImg(bp, file_sf.getAbsolutePath());
        }
        if ((requestCode == 1022) && (resultCode == Activity.RESULT_OK))//选择营业执照正面照片
        {
            String resultStr = data.getStringExtra("result");
            file_yy = new File(resultStr);
            Bitmap bp = UiUtils.getImageThumbnail(file_yy.toString(),720,720);
            zz_img.setImageBitmap(bp);
            file_yy = UiUtils.compressImg(bp, file_yy.getAbsolutePath());
        }
        // The address screen reports success with result code 2, not RESULT_OK. The latlng it
        // returns is what unlocks registration.
        if(requestCode==2&&resultCode==2){
            sf_id=data.getStringExtra("sf_id");
            cs_id=data.getStringExtra("cs_id");
            dq_id=data.getStringExtra("dq_id");
            address_detail=data.getStringExtra("address_detail");
            address=data.getStringExtra("address");
            latlng=data.getStringExtra("latlng");
            tv_dizhi.setText(address);
            ed_xxdizhi.setText(address_detail);
        }
        if(requestCode==4&&resultCode==Activity.RESULT_OK){
            strServiceIds=data.getStringExtra("TAG_SERVICEIDS");
            strServiceNames=data.getStringExtra("TAG_SERVICENAMES");
            strServiceWorkDuring=data.getStringExtra("TAG_WORKDURING");
            strServiceRemark=data.getStringExtra("TAG_REMARK");
            tv_fuwu.setText(strServiceNames);
        }
        // The tag picker leaves its list in the session under "listdata", and that list is read
        // back here instead of from the intent.
        if (requestCode == 1000 //返回result,更新标签
                && resultCode == 1003) {
            listbiaos=getSession().getBean("listdata",new TypeToken<List<Media_lable>>(){});
            setbiaoqian(listbiaos, tl, R.drawable.geren_biaoqian, lin_biaoqian);
            biaoqian_id = "";
            // Rebuilds the id string from scratch. For example, labels with ids 5 and 9 give
            // "5,9,".
            for (int i = 0; i < listbiaos.size(); i++){
                biaoqian_id += listbiaos.get(i).id+",";
            }
            return;
        }
    }


    private List<Media_lable> listbiaos;
    /**
     * A list that EmptyDeal.isEmpy reports as empty leaves the layout untouched, so tags shown
     * earlier stay visible. The adapter is set on the tl field.
     */
    public void setbiaoqian(final List<Media_lable> labels,TagFlowLayout tagLayout,final int image,final LinearLayout labelRow) {
                   if (!EmptyDeal.isEmpy(labels)) 
                   {
                       // Lifts the line limit so that every tag is laid out.
                       tl.setHasLimitLine(false);
                       tl.setAdapter(new TagAdapter<Media_lable>(labels)
                       {
                           @SuppressLint("NewApi") @Override
                           public View getView(FlowLayout parent, int position,Media_lable t)
                           {
                               // Inflates one tag view for each position, gives it the supplied
                               // background drawable, and shows that label's title.
                               View inView = LayoutInflater.from(parent.getContext())
                                       .inflate(R.layout.item_gouliang_num, parent,false);
                               TextView tlite = (TextView) inView
                                       .findViewById(R.id.tlite);
                               tlite.setBackground(getResources().getDrawable(image));
                               tlite.setText(labels.get(position).title);
                               
                               return inView;
                           }
                       });
                   }
        
    } 
    /**
     * Starts this screen in either mode. TAG_TYPE is always "2" whatever the caller passes, while
     * type selects register or edit.
     */
    public static void launchMe(Context cx,String mobile,String pwd,String code,String type)
    {
        Intent it=new Intent(cx,Ziliao_ShangjiaActivity.class);
        it.putExtra("TAG_MOBILE", mobile);
        it.putExtra("TAG_CODE", code);
        it.putExtra("TAG_PWD", pwd);
        it.putExtra("TAG_TYPE", "2");//1个人注册，2商家注册
        it.putExtra("Type", type);
        cx.startActivity(it);
    }
    
    /**注册 */
    public void uploadData(String mobile, String code, String password,
            String type, File head_img, String store_name, String shop_tel,
            String inviter_code, String province, String city, String area,
            String detailed_address, String card_num, File card_img,
            String shop_right, File shop_right_img, 
            String service_type,
            String shop_content,
            String remarks, String hours)
    {
        // Reads the report_code stored in the session and sends it with the registration.
        String report_code = getSession().getString("report_code");
        NAction params = Config.getUidNAction().put("mobile", mobile)
                .put("report_code", report_code)
                .put("code", code).put("password", password).put("type", type)
                .put("head_img", head_img).put("store_name", store_name)
                .put("shop_tel", shop_tel).put("inviter_code", inviter_code)
                .put("province", province).put("city", city).put("area", area)
                .put("detailed_address", detailed_address)
                .put("card_num", card_num).put("card_img", card_img)
                .put("shop_right", shop_right).put("shop_right_img", shop_right_img)
                .put("service_type", service_type).put("media_lable", biaoqian_id)
                .put("remarks", remarks).put("hours", hours)
                .put("shop_content", shop_content)
                .setUrl(ApiInterface.MEMBER_REGISTER)
                .setRequestCode(REQ_REGISTER)
                .setTypeToken(LoginInfo.class);
        // Splits the stored pair on ":"; for example, "30.5:114.3" sends latitude "30.5" and
        // longitude "114.3". Coordinates are omitted when no location was chosen.
        if(!(StringUtils.isEmpty(latlng)||":".equals(latlng))){
            params.put("latitude", latlng.split(":")[0]);
            params.put("longitude", latlng.split(":")[1]);
        }
        UiUtils.showLoadDialog(that, "正在提交注册...");
        requestAsynPost(params);
    }
    
    /** 修改 */
    public void updata(File head_img, String store_name, String shop_tel,
            String inviter_code, String province, String city, String area,
            String detailed_address, String card_num, File card_img,
            String shop_right, File shop_right_img, 
            String service_type,
            String shop_content,
            String remarks, String hours)
    {
        // Builds the update request. Unlike registration, it sends no mobile, password, ID or
        // licence data.
        NAction params = Config.getUidNAction();
        // The avatar is sent only when a new file was picked and that file exists on disk, so the
        // server keeps the current image otherwise.
        if (head_img!=null) {
            if (head_img.exists()) {
                params.put("head_img", head_img);
            }
        }
        params.put("store_name", store_name);
        params.put("shop_tel", shop_tel);
        params.put("inviter_code", inviter_code);
        params.put("province", province);
        params.put("city", city);
        params.put("area", area);
        params.put("detailed_address", detailed_address);
        params.put("media_lable", biaoqian_id);
        params.put("service_type", service_type);
        params.put("remarks", remarks);
        params.put("hours", hours);
        params.put("shop_content", shop_content);
        params.setUrl(ApiInterface.GOUWOU_UP);
        params.setRequestCode(304);
        if(!(StringUtils.isEmpty(latlng)||":".equals(latlng))){
            params.put("latitude", latlng.split(":")[0]);
            params.put("longitude", latlng.split(":")[1]);
        }
        
        UiUtils.showLoadDialog(that, "正在提交...");
        requestAsynPost(params);
    }
    
    @Override
    public void nofityUpdate(int requestCode, BaseBean bean) {
        // Handles the three asynchronous replies by request code. Each reply comes back with the
        // status and data of one request.
        switch (requestCode)
        {
        case REQ_REGISTER:
            // After a successful registration, the mobile and password are saved, the login info
            // is stored, every other activity except MainActivity is closed, and MainActivity is
            // started.
            if (bean.status==1)
            {
                Config.putConfigInfo(this, "account", strMobile);
                Config.putConfigInfo(this, "pwd", strPwd);
                LoginInfo info=(LoginInfo) bean.Data();
                Config.putLoginInfo(info);
                MyApplication.getInstance().closeAllActivity(MainActivity.class);
                start(MainActivity.class);
                UiUtils.shortM("注册成功");
            } else
            {
                UiUtils.shortM(bean);
            }
            break;
        case 303:
            if(bean.status==1){
                BuAndMe=(BusinessAndMedias) bean.Data();
                GlideHelper.displayHeadImage(that, BuAndMe.head_img, head_img);
                // Rebuilding latlng from the profile lets a later update resend the same
                // coordinates unless a new address is picked.
                latlng=BuAndMe.latitude+":"+BuAndMe.longitude;
                sf_id=BuAndMe.province;
                cs_id=BuAndMe.city;
                dq_id=BuAndMe.area;
                address=BuAndMe.address;
                address_detail=BuAndMe.detailed_address;

                // Loading the service fields lets the service picker open with the current choice
                // and lets the update resend it unchanged.
                strServiceIds=BuAndMe.service_type;
                strServiceRemark=BuAndMe.remarks;
                strServiceWorkDuring=BuAndMe.hours;
                editMerchantName.setText(BuAndMe.store_name);
                editMerchantTel.setText(BuAndMe.shop_tel);
                editFriendKey.setText(BuAndMe.inviter_code);
                tv_dizhi.setText(BuAndMe.address);
                ed_xxdizhi.setText(BuAndMe.detailed_address);
                editIdNumber.setText(BuAndMe.card_num);
                GlideHelper.display(that, BuAndMe.card_img, sfz_img);
                editYyzzNumber.setText(BuAndMe.shop_right);
                GlideHelper.display(that, BuAndMe.shop_right_img, zz_img);
                List<Service_Type> list=BuAndMe.service_type_text;
                String st_fuwu="";
                if(list!=null){
                    // Joins the service titles with commas and no trailing comma; for example,
                    // ["A","B"] gives "A,B".
                    for (int i = 0; i < list.size(); i++) {
                        st_fuwu+=list.get(i).title;
                        st_fuwu+=i<list.size()-1?",":"";
                    }
                }
                
                tv_fuwu.setText(st_fuwu);
                editContent.setText(BuAndMe.shop_content);
                // Sets the counter by hand to match the loaded text, in the same "n/200" form used
                // for the description limit.
                tvLimitText.setText(BuAndMe.shop_content.length()+"/200");
                
                // Fills the tag display and rebuilds biaoqian_id in the same trailing-comma form
                // that the tag picker result uses.
                listbiaos=BuAndMe.media_lable;
                if(listbiaos!=null){
                    setbiaoqian(listbiaos, tl, R.drawable.geren_biaoqian, lin_biaoqian);
                    biaoqian_id = "";
                    for (Media_lable label:listbiaos){
                        biaoqian_id += label.id+",";
                    }
                    
                }
                
            }
            break;
        // Closes the screen only when the update succeeds, and shows the server message in either
        // case.
        case 304:
            if (bean.status==1)
            {
                finish();
            }
            UiUtils.shortM(bean.msg);
            break;
        }
    }
}
