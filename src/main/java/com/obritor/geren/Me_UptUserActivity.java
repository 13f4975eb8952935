/*
 * Loads the signed-in user's profile with a GET request, fills the nickname and gender icon, text
 * fields, six photo slots, a label tag row and six interest tag rows, and posts everything back
 * when the user saves. Edits come back through onActivityResult: the picker activity always
 * returns on request code 1000 and is told apart by result codes 1000 to 1009, photo slots use
 * their own request codes, and the info editor uses 0xff. Server replies arrive in nofityUpdate,
 * keyed by request code 1 (fetch), 2 (save) or 4 (delete). Shared state is the comma-terminated id
 * strings, the picked files file1 to file6, the server image list tupians and the three identity
 * strings.
 */
package com.obritor.geren;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obritor.adapter.FuncAdapter;
import com.obritor.base.ApiInterface;
import com.obritor.base.Config;
import com.obritor.base.GlideHelper;
import com.obritor.bean.Geren;
import com.obritor.dogfood.R;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.net.NAction;
import com.obritor.support.net.bean.BaseBean;
import com.obritor.support.uibase.BaseActivity;
import com.obritor.support.uibase.PhotoSelActivity;
import com.obritor.support.uibase.ShowImg;
import com.obritor.support.utils.EmptyDeal;
import com.obritor.support.utils.UiUtils;
import com.obritor.ui.widget.FlowLayout;
import com.obritor.ui.widget.TagAdapter;
import com.obritor.ui.widget.TagFlowLayout;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 个人信息
 */
@ViewInject(R.layout.ui_me_uptuser)
public class Me_UptUserActivity extends BaseActivity implements android.view.View.OnClickListener{
   @ViewInject(R.id.list)
    ListView list;
   /**
    * Tapping this row, like tapping tl, opens the label picker in onClick with the current
    * biaoqian_id.
    */
   @ViewInject(click = "onClick",value = R.id.lin_biaoqian)
    LinearLayout lin_biaoqian;
    @ViewInject(R.id.nickname)
    TextView nickname;
    /**
     * Slot index 0 of six photo slots: a tap goes to img1 and, once imgsetclick has run, a long
     * press opens the delete dialog for index 0.
     */
    @ViewInject(click = "img1",value = R.id.img_1)
    ImageView img_1;
    @ViewInject(click = "img2",value = R.id.img_2)
    ImageView img_2;
    @ViewInject(click = "img3",value = R.id.img_3)
    ImageView img_3;
    @ViewInject(click = "img4",value = R.id.img_4)
    ImageView img_4;
    @ViewInject(click = "img5",value = R.id.img_5)
    ImageView img_5;
    @ViewInject(click = "img6",value = R.id.img_6)
    ImageView img_6;
    @ViewInject(click = "onClick",value = R.id.lin_infomation)
    LinearLayout lin_infomation;
    @ViewInject(click = "onClick",value = R.id.lin_shiming)
    LinearLayout lin_shiming;
    @ViewInject(click = "onClick",value = R.id.lin_hangye)
    LinearLayout lin_hangye;
    /**
     * Shows the chosen industry title; it is filled from the fetched industry_id or from picker
     * result code 1000.
     */
    @ViewInject(click = "onClick",value = R.id.tv_hangye)
    TextView tv_hangye;
    @ViewInject(click = "onClick",value = R.id.lin_laizi)
    LinearLayout lin_laizi;
    @ViewInject(click = "onClick",value = R.id.tv_laizi)
    TextView tv_laizi;
    /**
     * Its text is sent as workplace when saving.
     */
    @ViewInject(R.id.ed_gongsi)
    EditText ed_gongsi;
    @ViewInject(click = "onClick",value = R.id.lin_lingyu)
    LinearLayout lin_lingyu;
    @ViewInject(click = "onClick",value = R.id.tv_lingyu)
    TextView tv_lingyu;
    /**
     * Its text is sent as often_place when saving.
     */
    @ViewInject(R.id.ed_didian)
    EditText ed_didian;

    ///运动
    @ViewInject(click = "onClick",value = R.id.lin_inter3)
    LinearLayout lin_inter3;
    /**
     * Tag row for interests whose category_id is "1"; ApiHelp.setrun_up fills it after a fetch or
     * after picker result code 1004.
     */
    @ViewInject(click = "onClick",value = R.id.tl3)
    TagFlowLayout tl3;
    ///音乐
    @ViewInject(click = "onClick",value = R.id.lin_inter4)
    LinearLayout lin_inter4;
    @ViewInject(click = "onClick",value = R.id.tl4)
    TagFlowLayout tl4;
    ///旅游
    @ViewInject(click = "onClick",value = R.id.lin_inter5)
    LinearLayout lin_inter5;
    @ViewInject(click = "onClick",value = R.id.tl5)
    TagFlowLayout tl5;
    ///电影
    @ViewInject(click = "onClick",value = R.id.lin_inter6)
    LinearLayout lin_inter6;
    @ViewInject(click = "onClick",value = R.id.tl6)
    TagFlowLayout tl6;
    ///美食
    @ViewInject(click = "onClick",value = R.id.lin_inter7)
    LinearLayout lin_inter7;
    @ViewInject(click = "onClick",value = R.id.tl7)
    TagFlowLayout tl7;
    ///书籍
    @ViewInject(click = "onClick",value = R.id.lin_inter8)
    LinearLayout lin_inter8;
    @ViewInject(click = "onClick",value = R.id.tl8)
    TagFlowLayout tl8;
    /**
     * Its text is sent as description when saving.
     */
    @ViewInject(R.id.ed_qianming)
    EditText ed_qianming;
    /**
     * Each holds the single id returned by the matching picker. They have no initializer, so they
     * stay null until that picker returns.
     */
    String lingyu_id,laizi_id,hangye_id;

    /**
     * Written only by setNameAndGender; they are handed to the info editor and sent on save.
     */
    private String strGender, strBirth, strNickname;
    @ViewInject(click = "onClick",value = R.id.config)
    RelativeLayout config;
    @ViewInject(click = "onClick",value = R.id.icon2Area)
    RelativeLayout icon2Area;
    @ViewInject(click = "onClick",value = R.id.tl)
    TagFlowLayout tl;

    /**
     * Replaced by the parsed response on each successful fetch.
     */
    Geren geren = new Geren();

    @Override
    public void initView() {
        huoquxinxi();
    }

    public void clickHead(View view) {
        Intent intent=new Intent(that,Me_homepageActivity.class);
        startActivity(intent);
    }

    /**
     * 获取基础信息
     */
    public void huoquxinxi(){
        // The dialog stays up until nofityUpdate cancels it, which it does first for every reply.
        UiUtils.showLoadDialog(that, "加载中..");
        NAction action = Config.getUidNAction();
        action.setUrl(ApiInterface.GOUWO);
        action.setRequestCode(1);
        // The TypeToken carries Geren, the type that bean.Data() is cast to in the request code 1
        // branch.
        action.setTypeToken(new TypeToken<Geren>() {});
        requestAsynGet(action);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.icon2Area:
                // Saving goes through setUseInfo; the screen closes only when the save reply
                // reports status 1.
                setUseInfo();
                break;
            case R.id.lin_biaoqian:
            case R.id.tl:
                Intent intent=new Intent(that,Me_addBiaoqianActivity.class);
                intent.putExtra("title","标签");
                intent.putExtra("ids",biaoqian_id);
                startActivityForResult(intent,1000);
                break;
            case R.id.config:
                // Leaves without saving, so unsaved edits are dropped.
                finish();
                break;
            case R.id.lin_infomation:
                Intent infoIntent=new Intent(that,Me_upinformationActivity.class);
                // The editor returns the edited values on request code 0xff, and they are read
                // back there.
                infoIntent.putExtra("nickname",strNickname);
                infoIntent.putExtra("sex",strGender);
                infoIntent.putExtra("birth",strBirth);
                startActivityForResult(infoIntent, 0xff);
                break;
            case R.id.lin_shiming:
                Intent shimingIntent=new Intent(that,Me_ShimingActivity.class);
                startActivity(shimingIntent);
                break;
            case R.id.lin_hangye://行业
            case R.id.tv_hangye://行业
                Intent intenthy=new Intent(that,Me_addBiaoqianActivity.class);
                intenthy.putExtra("title","行业");
                intenthy.putExtra("ids",hangye_id);
                startActivityForResult(intenthy,1000);
                break;
            case R.id.lin_lingyu://工作领域
            case R.id.tv_lingyu://工作领域
                Intent intenlingyu=new Intent(that,Me_addBiaoqianActivity.class);
                intenlingyu.putExtra("title","工作领域");
                intenlingyu.putExtra("ids",lingyu_id);
                startActivityForResult(intenlingyu,1000);
                break;
            case R.id.lin_laizi://来自
            case R.id.tv_laizi://来自
                Intent intenlaizi=new Intent(that,Me_addBiaoqianActivity.class);
                intenlaizi.putExtra("title","来自");
                intenlaizi.putExtra("ids",laizi_id);
                startActivityForResult(intenlaizi,1000);
              break;
            case R.id.lin_inter3://运动
            case R.id.tl3:
                Intent yundongIntent=new Intent(that,Me_addBiaoqianActivity.class);
                yundongIntent.putExtra("title","运动");
                yundongIntent.putExtra("ids",yundong_id);
                startActivityForResult(yundongIntent,1000);
                break;
            case R.id.lin_inter4://音乐
            case R.id.tl4:
                Intent yinyueIntent=new Intent(that,Me_addBiaoqianActivity.class);
                yinyueIntent.putExtra("title", "音乐");
                yinyueIntent.putExtra("ids",yinyue_id);
                startActivityForResult(yinyueIntent,1000);
                break;
            case R.id.lin_inter7://美食
            case R.id.tl7:
                Intent meishiIntent=new Intent(that,Me_addBiaoqianActivity.class);
                meishiIntent.putExtra("title", "美食");
                meishiIntent.putExtra("ids",meishi_id);
                startActivityForResult(meishiIntent,1000);
                break;
            case R.id.lin_inter6://电影
            case R.id.tl6:
                Intent dianyingIntent=new Intent(that,Me_addBiaoqianActivity.class);
                dianyingIntent.putExtra("title", "电影");
                dianyingIntent.putExtra("ids",dianying_id);
                startActivityForResult(dianyingIntent,1000);
                break;
            case R.id.lin_inter8://书籍
            case R.id.tl8:
                Intent shujiIntent=new Intent(that,Me_addBiaoqianActivity.class);
                shujiIntent.putExtra("title","书籍");
                shujiIntent.putExtra("ids",shuji_id);
                startActivityForResult(shujiIntent,1000);
                break;
            case R.id.lin_inter5:////旅游
            case R.id.tl5:
                Intent lvyouIntent=new Intent(that,Me_addBiaoqianActivity.class);
                lvyouIntent.putExtra("title", "旅行");
                lvyouIntent.putExtra("ids",lvyou_id);
                startActivityForResult(lvyouIntent,1000);
                break;
        }
    }
    /**
     * Opens the photo picker only while slot 0 has no server image; a tap on an occupied slot does
     * nothing, and long press removes it instead.
     */
    public void img1(View view){
        if(tupians.size()>0){
        }else{
            Intent intent=makePhotoPicker();
            // Request codes count down from 0x0400 for slot 0 to 0x03FB for slot 5;
            // onActivityResult matches each one back to its slot.
            startActivityForResult(intent,0x0400);
        }
    }
    public void img2(View view){
        // Example: with two server images, size 2 is not above 1, so slot 1 is occupied by the
        // check at index 0 only; here 2 > 1 holds, so this tap does nothing.
        if(tupians.size()>1){
        }else{
            Intent intent=makePhotoPicker();
            startActivityForResult(intent,0x03FF);
        }

    }
    public void img3(View view){
        if(tupians.size()>2){
        }else{
            Intent intent=makePhotoPicker();
            startActivityForResult(intent,0x03FE);
        }

    }
    public void img4(View view){
        if(tupians.size()>3){
        }else{
            Intent intent=makePhotoPicker();
            startActivityForResult(intent,0x03FD);
        }
    }
    public void img5(View view){
        if(tupians.size()>4){
        }else{
            Intent intent=makePhotoPicker();
            startActivityForResult(intent,0x03FC);
        }
    }
    public void img6(View view){
        if(tupians.size()>5){
        }else{
            Intent intent=makePhotoPicker();
            startActivityForResult(intent,0x03FB);
        }
    }
    /**
     * The result's "result" extra is read as a file path by returnAndSetImageView.
     */
    private Intent makePhotoPicker(){
        Intent intent = new Intent(that, PhotoSelActivity.class);
        // Asks PhotoSelActivity for a 720 by 720 result.
        intent.putExtra("W", 720);
        intent.putExtra("H", 720);
        return intent;
    }
    /**
     * 生成一个通用的TagLabel
     */
    List<Geren.Biaoqian> biaoqians;
    /**
     * If EmptyDeal reports label_id empty, it makes the first child of t's parent visible.
     * Otherwise it stores the list, turns off the line limit on tl, hides that first child and
     * sets an adapter that draws one item_gouliang_num view per label, using image as the
     * background and the title as the text.
     */
    public void setbiaoqian(List<Geren.Biaoqian> label_id, TagFlowLayout t, final int image, LinearLayout container){
        if(EmptyDeal.isEmpy(label_id)){
            ((ViewGroup)t.getParent()).getChildAt(0).setVisibility(View.VISIBLE);
        }else{
            biaoqians = label_id;
            tl.setHasLimitLine(false);
            ((ViewGroup)t.getParent()).getChildAt(0).setVisibility(biaoqians.isEmpty()?View.VISIBLE:View.GONE);
            tl.setAdapter(new TagAdapter<Geren.Biaoqian>(biaoqians) {
                @Override
                @SuppressLint("NewApi")
                public View getView(FlowLayout parent, int position, Geren.Biaoqian t) {
                    // Inflated without attaching, because FlowLayout adds the returned view
                    // itself.
                    final View view = LayoutInflater.from(parent.getContext()).inflate(
                            R.layout.item_gouliang_num, parent, false);
                    TextView tlite = (TextView) view.findViewById(R.id.tlite);
                    tlite.setBackground(getResources().getDrawable(image));
                    tlite.setText(biaoqians.get(position).title);
                    return view;
                }
            });
        }
    }
    /**
     * Reads the picked file path from the "result" extra, shows it in img and returns the File so
     * setUseInfo can upload it.
     */
    private File returnAndSetImageView(Intent data,ImageView img){
        File f = new File(data.getStringExtra("result"));
        GlideHelper.displayWithNoneConfig(that,f.getAbsolutePath(), img);
        return f;
    }
    /**
     * Locally picked photos, one per slot, null until picked. Only non-null ones are uploaded, and
     * their slot positions are not kept: if only file3 is set, the upload list holds one file.
     */
    File file1, file2, file3, file4, file5,file6;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each photo result is accepted only with RESULT_OK, so a cancelled pick leaves the slot
        // and its file unchanged.
        if (requestCode == 0x0400 && resultCode == Activity.RESULT_OK) {
            file1 = returnAndSetImageView(data,img_1);
        }
        if (requestCode == 0x03FF && resultCode == Activity.RESULT_OK) {
            file2 = returnAndSetImageView(data,img_2);
        }
        if (requestCode == 0x03FE && resultCode == Activity.RESULT_OK) {
            file3 = returnAndSetImageView(data,img_3);
        }
        if (requestCode == 0x03FD && resultCode == Activity.RESULT_OK) {
            file4 = returnAndSetImageView(data,img_4);
        }
        if (requestCode == 0x03FC && resultCode == Activity.RESULT_OK) {
            file5 = returnAndSetImageView(data,img_5);
        }
        if (requestCode == 0x03FB && resultCode == Activity.RESULT_OK) {
            file6 = returnAndSetImageView(data,img_6);
        }
        // Result codes 1000, 1001 and 1002 carry a single title and id for industry, field and
        // origin respectively.
        if (requestCode == 1000 && resultCode == 1000) {
                    tv_hangye.setText(data.getStringExtra("title"));
                    hangye_id=data.getStringExtra("id");
        }
        if (requestCode == 1000 && resultCode == 1001) {
            tv_lingyu.setText(data.getStringExtra("title"));
            lingyu_id=data.getStringExtra("id");
        }
        if (requestCode == 1000 && resultCode == 1002) {
            tv_laizi.setText(data.getStringExtra("title"));
            laizi_id=data.getStringExtra("id");
        }
        // For labels and interests the picker leaves the chosen list in the session under
        // "listdata". The ids are joined comma-terminated: ids 4 and 9 give "4,9,".
        if (requestCode == 1000 && resultCode == 1003) {
            // listbiaos is replaced here, so later reads see the picker's selection rather than
            // the fetched labels.
            listbiaos=getSession().getBean("listdata", new TypeToken<List<Geren.Biaoqian>>() {
            });
            if(listbiaos!=null){
                biaoqian_id="";
                for(int i=0;i<listbiaos.size();i++){
                    biaoqian_id+=listbiaos.get(i).getId()+",";
                }
                setbiaoqian(listbiaos,tl,R.drawable.geren_biaoqian,lin_biaoqian);
            }
        }
        // Result codes 1004 to 1009 each rebuild one category's id string and redraw its row. The
        // category id passed to setrun_up pairs with the row: "1" with tl3, "2" with tl4, "6" with
        // tl5, "4" with tl6, "3" with tl7, "5" with tl8.
        if (requestCode == 1000 && resultCode == 1004) {
            // listxingq now holds only this category's selection, not the whole interest list from
            // the fetch.
            listxingq=getSession().getBean("listdata", new TypeToken<List<Geren.XingQu>>() {
            });
            if(listxingq!=null){
                yundong_id="";
                for(int i=0;i<listxingq.size();i++){
                    yundong_id+=listxingq.get(i).getId()+",";
                }
                ApiHelp.setrun_up(that,listxingq,tl3,"1",R.drawable.geren_yundong,lin_inter3);
            }
        }
        if (requestCode == 1000 && resultCode == 1005) {
            listxingq=getSession().getBean("listdata", new TypeToken<List<Geren.XingQu>>() {
            });
            if(listxingq!=null){
                yinyue_id="";
                for(int i=0;i<listxingq.size();i++){
                    yinyue_id+=listxingq.get(i).getId()+",";
                }
                ApiHelp.setrun_up(that,listxingq,tl4,"2",R.drawable.geren_yinyue,lin_inter4);
            }
        }
        if (requestCode == 1000 && resultCode == 1006) {
            listxingq=getSession().getBean("listdata", new TypeToken<List<Geren.XingQu>>() {
            });
            if(listxingq!=null){
                lvyou_id="";
                for(int i=0;i<listxingq.size();i++){
                    lvyou_id+=listxingq.get(i).getId()+",";
                }
                ApiHelp.setrun_up(that,listxingq,tl5,"6",R.drawable.geren_lvyou,lin_inter5);
            }
        }
        if (requestCode == 1000 && resultCode == 1007) {
            listxingq=getSession().getBean("listdata", new TypeToken<List<Geren.XingQu>>() {
            });
            if(listxingq!=null){
                dianying_id="";
                for(int i=0;i<listxingq.size();i++){
                    dianying_id+=listxingq.get(i).getId()+",";
                }
                ApiHelp.setrun_up(that,listxingq,tl6,"4",R.drawable.geren_dianying,lin_inter6);
            }
        }
        if (requestCode == 1000 && resultCode == 1008) {
            listxingq=getSession().getBean("listdata", new TypeToken<List<Geren.XingQu>>() {
            });
            if(listxingq!=null){
                meishi_id="";
                for(int i=0;i<listxingq.size();i++){
                    meishi_id+=listxingq.get(i).getId()+",";
                }
                ApiHelp.setrun_up(that,listxingq,tl7,"3",R.drawable.geren_shiwu,lin_inter7);
            }
        }
        if (requestCode == 1000 && resultCode == 1009) {
            listxingq=getSession().getBean("listdata", new TypeToken<List<Geren.XingQu>>() {
            });
            if(listxingq!=null){
                shuji_id="";
                for(int i=0;i<listxingq.size();i++){
                    shuji_id+=listxingq.get(i).getId()+",";
                }
            }
            ApiHelp.setrun_up(that,listxingq,tl8,"5",R.drawable.geren_shuji,lin_inter8);
        }
        // The data check matters because the editor may finish with RESULT_OK but no Intent.
        if (requestCode == 0xff && resultCode == Activity.RESULT_OK && data != null) {
            strNickname = data.getStringExtra("nickname");
            strGender = data.getStringExtra("sex");
            strBirth = data.getStringExtra("birth");
            // Routes through setNameAndGender so the icon, the text and the stored strings change
            // together.
            setNameAndGender(strGender,strNickname, strBirth);
        }

    }
    /**
     * Comma-terminated id lists, one per interest category. setUseInfo joins them without
     * separators, which works only because each one ends with a comma.
     */
    String yundong_id = "";
    String yinyue_id="";
    String lvyou_id="";
    String dianying_id="";
    String meishi_id="";
    String shuji_id="";
    /**
     * Label ids in the same comma-terminated form, sent as label_id.
     */
    String biaoqian_id="";
    List<Geren.Biaoqian> listbiaos;
    /**
     * Shared scratch list: a fetch sets it to every interest, and each interest picker result
     * overwrites it with one category. getinterid reads whatever it holds.
     */
    List<Geren.XingQu> listxingq;
    /**
     * 保存数据
     */
    public void setUseInfo() {
        // Example: yundong_id "3," and yinyue_id "7,8," with the rest empty give "3,7,8,".
        String inte_id=yundong_id+yinyue_id + lvyou_id+ dianying_id + meishi_id + shuji_id;
        NAction action = Config.getUidNAction();
        action.setUrl(ApiInterface.GOUWOUPT);
        action.put("field_id", lingyu_id);
        action.put("industry_id",hangye_id);
        action.put("from_id", laizi_id);
        action.put("workplace",ed_gongsi.getText().toString());
        action.put("often_place", ed_didian.getText().toString());
        action.put("description",ed_qianming.getText().toString());
        action.put("gender",strGender);
        action.put("birthday", strBirth);
        action.put("nickname",strNickname);
        action.put("interest_id",inte_id);
        action.put("label_id",biaoqian_id);
        // Files are added in slot order, skipping slots with no new photo.
        List<File> imgs = new ArrayList<>();
        if (file1 != null)
            imgs.add(file1);
        if (file2 != null)
            imgs.add(file2);
        if (file3 != null)
            imgs.add(file3);
        if (file4 != null)
            imgs.add(file4);
        if (file5 != null)
            imgs.add(file5);
        if (file6 != null)
            imgs.add(file6);
        if (imgs != null) {
            action.put("user_pic", imgs);
        }
        // The dialog is cancelled when the reply reaches nofityUpdate.
        UiUtils.showLoadDialog(that,"正在保存...");
        action.setRequestCode(2);
        requestAsynPost(action);
    }
    /**
     * Server images for this user; its size decides which slots are tappable for new photos and
     * which can be long-pressed for deletion. A fetch never leaves it null, because a null
     * user_pic is mapped to an empty list.
     */
    List<Geren.Image> tupians = new ArrayList<>();
    /**
     * Walks all six slots: index below images.size() shows that image's savepath, and each other
     * slot is given a null path. Example: two images fill slots 0 and 1, while slots 2 to 5 get
     * null.
     */
    private void setImage(List<Geren.Image> images) {
        List<ImageView> imgViews = Arrays.asList(img_1, img_2, img_3, img_4, img_5,img_6);
        int len = imgViews.size();
        int realLen = images.size();

        int index = 0;
        for (; index < len; index++) {
            ImageView view = imgViews.get(index);
            if (index < realLen) {
                GlideHelper.displayWithNoneConfig(that,images.get(index).savepath, view);
            } else {
                GlideHelper.displayWithNoneConfig(that,null, view);
            }
        }
    }

    @Override
    public void nofityUpdate(int requestCode, BaseBean bean) {
        UiUtils.cancelLoadDialog();
        switch (requestCode){
            case 1:
                if(bean.status==1){
                    geren= (Geren) bean.Data();
                    setNameAndGender(geren.gender,geren.nickname,geren.birthday);
                    // Fields are overwritten only when the response value is non-empty, so
                    // existing view text stays when the server sends nothing. These views show the
                    // raw field values from the response.
                    if(!EmptyDeal.isEmpy(geren.from_id))tv_laizi.setText(geren.from_id);
                    if(!EmptyDeal.isEmpy(geren.industry_id))tv_hangye.setText(geren.industry_id);
                    if(!EmptyDeal.isEmpy(geren.workplace))ed_gongsi.setText(geren.workplace);
                    if(!EmptyDeal.isEmpy(geren.field_id))tv_lingyu.setText(geren.field_id);
                    if(!EmptyDeal.isEmpy(geren.often_place))ed_didian.setText(geren.often_place);
                    // Mapping null to an empty list lets the size checks in img1 to img6 and in
                    // the long-press handlers run without null checks.
                    tupians = geren.user_pic == null ? new ArrayList<Geren.Image>() : geren.user_pic;
                    // Long-press handlers are attached only after the first successful fetch, so
                    // before it a long press on a slot has no effect.
                    imgsetclick();
                    setImage(tupians);
                    ed_qianming.setText(geren.description);
                    listbiaos=geren.label_id;
                    Log.i("Tag",(listbiaos == null ? 0 : listbiaos.size())+"..");
                    // Rebuilt from empty on each fetch, so a re-fetch after a deletion does not
                    // append the ids twice.
                    biaoqian_id="";
                    if(!EmptyDeal.isEmpy(listbiaos)){
                        for(int i=0;i<listbiaos.size();i++){
                            biaoqian_id+=listbiaos.get(i).id+",";
                        }
                      setbiaoqian(listbiaos,tl,R.drawable.geren_biaoqian,lin_biaoqian);
                    }
                    // Must be set before the getinterid calls below, because they read listxingq.
                    listxingq=geren.interest_id;
                    yundong_id=getinterid("1");
                    yinyue_id=getinterid("2");
                    lvyou_id=getinterid("6");
                    dianying_id=getinterid("4");
                    meishi_id=getinterid("3");
                    shuji_id=getinterid("5");
                    // Rows are redrawn only when there is at least one interest; with none, they
                    // keep whatever they showed.
                    if(listxingq!=null&&listxingq.size()>0){
                        ApiHelp.setrun_up(that,geren.interest_id,tl4,"2",R.drawable.geren_yinyue,lin_inter4);
                        ApiHelp.setrun_up(that,geren.interest_id,tl3,"1",R.drawable.geren_yundong,lin_inter3);
                        ApiHelp.setrun_up(that,geren.interest_id,tl5,"6",R.drawable.geren_lvyou,lin_inter5);
                        ApiHelp.setrun_up(that,geren.interest_id,tl7,"3",R.drawable.geren_shiwu,lin_inter7);
                        ApiHelp.setrun_up(that,geren.interest_id,tl6,"4",R.drawable.geren_dianying,lin_inter6);
                        ApiHelp.setrun_up(that,geren.interest_id,tl8,"5",R.drawable.geren_shuji,lin_inter8);
                    }
                }else{
                    UiUtils.shortM(bean.msg);
                }
                break;
            case 2:
                if(bean.status==1){
                   // On success the screen closes; the server message is shown in either case.
                   finish();
                }
                UiUtils.shortM(bean.msg);
                break;
            case 4://删除图片
                if(bean.status==1){
                    // A successful deletion re-fetches the whole profile, which resets tupians,
                    // the slots and every field from the server.
                    huoquxinxi();
                }
                UiUtils.shortM(bean.msg);
                break;
        }
    }
    /**
     * Only "1" selects the man icon; any other value, null included, selects the women icon.
     * Bounds must be set first because setCompoundDrawables draws with the drawable's own bounds.
     * The three values are stored so that saving and the info editor use what is shown.
     */
    private void setNameAndGender(String sex,String strNickname, String strBirth) {
        if("1".equals(sex)){
            //设置男的图片
            Drawable genderIcon=getResources().getDrawable(R.drawable.sex_man);
            genderIcon.setBounds(0, 0,genderIcon.getMinimumWidth(), genderIcon.getMinimumHeight());
            nickname.setCompoundDrawables(null,null, genderIcon, null);
        }else{
            //设置女的图片
            Drawable genderIcon=getResources().getDrawable(R.drawable.sex_women);
            genderIcon.setBounds(0, 0, genderIcon.getMinimumWidth(), genderIcon.getMinimumHeight());
           nickname.setCompoundDrawables(null,null, genderIcon, null);
        }
        nickname.setText(strNickname);
        this.strBirth = strBirth;
        this.strGender = sex;
        this.strNickname = strNickname;
    }

    /**
     * Shows a two-item menu. Item 0 posts DEL_IMAGE with pic_id set to position, the slot index 0
     * to 5, on request code 4. Either choice closes the menu.
     */
    public void dialog_Del(ImageView img_, final int position){
         final ShowImg img = new ShowImg(that);
         img.setArgment(new ArrayList<FuncAdapter.FuncItem>() {
             {
                 add(new FuncAdapter.FuncItem("删除", true));
                 add(new FuncAdapter.FuncItem("取消"));
             }
         });
         img.showOperaDialog(new AdapterView.OnItemClickListener() {
             @Override
             public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                 if(pos==0){
                     UiUtils.showLoadDialog(that,"删除中..");
                     NAction action = Config.getUidNAction();
                     action.setUrl(ApiInterface.DEL_IMAGE);
                     action.put("pic_id", position);
                     action.setRequestCode(4);
                     requestAsynPost(action);
                     img.dimiss();
                 }else{
                     img.dimiss();
                 }
             }
         });
     }
    /**
     * A long press on slot n opens the delete dialog only when at least n + 1 server images exist.
     * Example: with three images, slots 0 to 2 respond and slots 3 to 5 do not. Each handler
     * returns false, so the long press is not consumed and the release can still count as a tap.
     */
    public void imgsetclick(){
        img_1.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(tupians.size()>=1){
                    dialog_Del(img_1,0);
                }
                return false;
            }
        });
        img_2.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(tupians.size()>=2){
                    dialog_Del(img_2,1);
                }
                return false;
            }
        });
        img_3.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(tupians.size()>=3){
                    dialog_Del(img_3,2);
                }
                return false;
            }
        });
        img_4.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(tupians.size()>=4){
                    dialog_Del(img_4,3);
                }
                return false;
            }
        });
        img_5.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(tupians.size()>=5){
                    dialog_Del(img_5,4);
                }
                return false;
            }
        });
        img_6.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(tupians.size()>=6){
                    dialog_Del(img_6,5);
                }
                return false;
            }
        });
    }


    /**
     * Returns the comma-terminated ids of listxingq entries whose category_id equals type, or ""
     * when the list is null or nothing matches. Example: entries (5, "1"), (8, "2") and (9, "1")
     * with type "1" give "5,9,".
     */
    public String getinterid(String type){
        String str_inter="";
        for(int i=0;listxingq!=null&&i<listxingq.size();i++){
            if(type.equals(listxingq.get(i).category_id)){
                str_inter+=listxingq.get(i).id+",";
            }
        }
        return str_inter;
    }
}
