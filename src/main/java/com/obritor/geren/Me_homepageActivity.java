/*
 * Shows a member's home page: a header with avatar and name above a pull-to-refresh list of that
 * member's articles, paged in both directions. launchMe passes a checker type (1 for one's own
 * page, 2 for another member) and an id; initView resolves the final memberId from them and starts
 * loading. PagingActivity then calls loadData with page numbers, and each reply arrives in
 * nofityUpdate under REQ_LOAD_ARTICLE and fills both the header and the list. Editing is wired
 * only for one's own page: tapping the avatar picks and crops a photo, uploads it and updates the
 * stored login, and long-pressing an article offers to delete it.
 */
package com.obritor.geren;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obritor.adapter.Me_homepageAdapter;
import com.obritor.base.ApiInterface;
import com.obritor.base.Config;
import com.obritor.base.GlideHelper;
import com.obritor.base.StringUtils;
import com.obritor.bean.Geren;
import com.obritor.bean.JuBao;
import com.obritor.bean.LoginInfo;
import com.obritor.bean.MemberHomePageBean;
import com.obritor.bean.PersonInfo;
import com.obritor.conversation.utils.AlertYesOrNo;
import com.obritor.dogfood.R;
import com.obritor.home.FaBuAct;
import com.obritor.home.ToastUtils;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.net.NAction;
import com.obritor.support.net.bean.BaseBean;
import com.obritor.support.uibase.PagingActivity;
import com.obritor.support.uibase.PhotoSelActivity;
import com.obritor.support.utils.UiUtils;
import com.obritor.ui.widget.CircularImage;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.stone.card.CardApiHelp;

import java.io.File;
import java.util.List;

@ViewInject(R.layout.ui_me_homepage)
public class Me_homepageActivity extends
        PagingActivity<MemberHomePageBean.MemberArticleBean> {
    @ViewInject(R.id.list)
    PullToRefreshListView list;
    int[] WH;
    ImageView img_myinfo;
    CircularImage me_homepage_img;
    TextView me_homepage_name;
    Dialog dialog;
    String uid;
    String fid;
    File file_bg;
    File file_head;
    PersonInfo info;

    /**
     * Request code for page loads; it must differ from the other codes handled in nofityUpdate (2,
     * 3, 4, 239, 303).
     */
    private static final int REQ_LOAD_ARTICLE = 3619;

    private static String TAG_TYPE = "TAG_TYPE";// 传进来的类型 1我,2他人
    private static String TAG_MEMBERID = "TAG_MEMBERID";// 传进来的个人信息的id

    /**
     * 1 for one's own page, 2 for another member's; also sent as the type parameter of every page
     * request, and 1 when the extra is absent.
     */
    private int checkerType = 1;
    private String memberId;// 最终解析完成的memberId

    /**
     * For memberType 2, memberId must be non-empty or initView throws; for type 1 it may be null,
     * and the logged-in id is used instead.
     */
    public static void launchMe(Context cx, int memberType, String memberId) {
        Intent it = new Intent(cx, Me_homepageActivity.class);
        it.putExtra(TAG_TYPE, memberType);
        it.putExtra(TAG_MEMBERID, memberId);
        cx.startActivity(it);
    }

    public String getMemberId() {
        return memberId;
    }

    /**
     * Header block declared in the layout; getAdapter moves it into the list once there are
     * articles.
     */
    @ViewInject(R.id.viewHeader)
    private LinearLayout headView;

    @Override
    public void initView() {
        Intent it = getIntent();
        checkerType = it.getIntExtra(TAG_TYPE, 1);
        if (checkerType == 1) {
            // 如果是自己的信息,那么id默认取自己的
            memberId = StringUtils.ifNull(it.getStringExtra(TAG_MEMBERID),
                    Config.getLoginInfo().getId());
        } else {
            // 如果不是自己的信息,那么id必须是指定的
            memberId = StringUtils.ifNull(it
                    .getStringExtra(TAG_MEMBERID));
        }
        // A type 2 launch without an id fails here instead of requesting pages for an empty
        // member.
        if (checkerType == 2 && StringUtils.isEmpty(memberId)) {
            throw new NullPointerException(TAG_TYPE + "为2的情况下"
                    + TAG_MEMBERID + "必须指定");
        }

        //初始化数据
        if (checkerType == 1) {
            // Own pages get a provisional title from the login type, which updateMemberInfo later
            // replaces from the member data; other members' pages get their title only from
            // updateMemberInfo.
            String type = Config.getLoginInfo().getType();
            switch (type) {
                case "1":
                    setTitle("我的分享");
                    break;
                case "2":
                    setTitle("商家优惠");
                    break;
                case "3":
                    setTitle("资讯列表");
                    break;
            }
        }

        setIcon2(R.drawable.ic_homepage_fabu);
        setIcon2ClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(that, FaBuAct.class);
                startActivity(intent);
            }
        });

        setPullListener(list);

        // BOTH lets the user pull down to reload and pull up for the next page.
        list.setMode(PullToRefreshBase.Mode.BOTH);

        UiUtils.addEmptyView(that, list.getRefreshableView(), "暂无动态信息");

        // 头部操作
        me_homepage_img = (CircularImage) findViewById(R.id.me_homepage_img);
        me_homepage_name = (TextView) findViewById(R.id.me_homepage_name);
        img_myinfo = (ImageView) findViewById(R.id.img_myinfo);

        img_myinfo.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Intent intent = new Intent(that, PhotoSelActivity.class);
                startActivityForResult(intent, 1024);
                return false;
            }
        });

        me_homepage_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(that, PhotoSelActivity.class);
                // [width, height]
                intent.putExtra("W", 180);// 可以确保裁剪的时候的宽高
                intent.putExtra("H", 180);
                startActivityForResult(intent, 1023);
            }
        });

        me_homepage_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(that,
                        Me_upinformationActivity.class);
                startActivity(intent);
            }
        });


        // 查看他人主页的时候,只可以看却没有编辑的功能
        if (checkerType == 2) {
            // Other members' pages lose the avatar and name listeners, so they are view-only.
            me_homepage_img.setOnClickListener(null);
            me_homepage_name.setOnClickListener(null);
        }
        // The long-press picker is cleared for both checker types, so a long press on the header
        // image starts nothing.
        img_myinfo.setOnLongClickListener(null);

        loadCurrentPage();
    }

    @Override
    public void nofityUpdate(int requestCode, BaseBean bean) {
        // The loading dialog is dismissed first whatever request finished, because several actions
        // show it before sending.
        UiUtils.cancelLoadDialog();
        switch (requestCode) {
            // Deletion (239, the code longClickMe passes) and codes 4 and 2 all call reshPage and
            // show the server message.
            case 239://删除
                reshPage();
                UiUtils.shortM(bean);
                break;
            case 4:
                reshPage();
                UiUtils.shortM(bean);
                break;
            case 2:
                reshPage();
                UiUtils.shortM(bean);
                break;
            case 3://举报
                // The report reasons arrive as a list and are shown in a chooser. The chosen index
                // picks the reason text, which is sent with the articleId saved by jubao and this
                // page's memberId.
                IntentConfig config = new IntentConfig();
                List<JuBao> juBaos = (List<JuBao>) bean.Data();
                config.Jubao(that, juBaos);
                config.setOnClickMyListenerOk(new IntentConfig.OnClickMyListenerOk() {
                    @Override
                    public void OnClick(IntentConfig intentConfig, List<JuBao> jb, int biaoji) {
                       CardApiHelp.setonJubao(that, jb.get(biaoji).content, articleId,memberId);
                    }
                });
                break;
            case 303:// 修改头像返回的结果
                // On success the new image is written into the stored login, and a minimal info
                // bean refreshes the header without reloading the page. The nickname goes into
                // store_name, the fallback updateMemberInfo reads when the nickname is empty.
                if (bean.status == 1) {
                    Geren infos = (Geren) bean.Data();
                    LoginInfo info = Config.getLoginInfo();
                    info.setImg_head(infos.head_img);
                    Config.putLoginInfo(info);

                    MemberHomePageBean.MemberInfoBean memberInfoBean = new MemberHomePageBean.MemberInfoBean();
                    memberInfoBean.setHead_img(info.getImg_head());
                    memberInfoBean.setStore_name(info.getNickname());
                    updateMemberInfo(memberInfoBean);
                }
                UiUtils.shortM(bean);
                break;
            case REQ_LOAD_ARTICLE:// 分页加载用户的信息
                if (bean.status == 1) {
                    // Every page reply carries both the member info and that page's articles, so
                    // the header is redrawn on each page load.
                    MemberHomePageBean data = (MemberHomePageBean) bean.Data();
                    dealMemberHomePageUI(data);
                } else {
                    UiUtils.shortM(bean);
                }
                break;

        }
        super.nofityUpdate(requestCode, bean);
    }


    /**
     * 显示用户的信息
     *
     * @param data
     */
    private void dealMemberHomePageUI(MemberHomePageBean data) {
        updateMemberInfo(data.getInfo());
        updateMemberArticleList(data.getList());
    }

    private void updateMemberArticleList(List<MemberHomePageBean.MemberArticleBean> listData) {
        setDataToView(listData, list.getRefreshableView());
    }

    private void updateMemberInfo(MemberHomePageBean.MemberInfoBean info) {
        String type = info.getType();
        // The member's own type picks the title: type 1 reads as mine or his depending on
        // checkerType, and an unknown type keeps the current title.
        switch (StringUtils.ifNull(type)) {
            case "1":
                setTitle(checkerType == 1?"我的分享":"他的分享");
                break;
            case "2":
                setTitle("商家优惠");
                break;
            case "3":
                setTitle("资讯列表");
                break;
        }
        GlideHelper.displayHeadImage(getApplicationContext(), info.getHead_img(), me_homepage_img);
        // The name falls back from nickname to store name, then to a placeholder.
        me_homepage_name.setText(StringUtils.ifNull(StringUtils.ifNull(info.getNickname(), info.getStore_name()), "暂无"));
    }


    /**
     * p is the page number from loadData; memberId and checkerType go with every request, and the
     * reply is parsed as MemberHomePageBean under REQ_LOAD_ARTICLE.
     */
    public void huoquxinxi(int p) {
        NAction requestParam = new NAction()
                .put("member_id", memberId)//会员id
                .put("type", checkerType)//此会员类型/我的
                .put("p", p)
                .setRequestCode(REQ_LOAD_ARTICLE)
                .setUrl(ApiInterface.MEMBER_HOME_PAGE)
                .setTypeToken(new TypeToken<MemberHomePageBean>() {
                });
        requestAsynGet(requestParam);
    }

    @Override
    public void loadData(int curPage) {
        huoquxinxi(curPage);
    }

    @Override
    public BaseAdapter getAdapter(List<MemberHomePageBean.MemberArticleBean> mData) {
        // The header is moved into the list only once. The first time the data is non-empty, its
        // layout params are still the layout's own, so it is detached from its parent, given the
        // AbsListView params a list child needs, and added as the list header. Later calls see
        // AbsListView params and skip, so it is never added twice; while the list is empty it
        // stays in the layout above the list.
        if(mData != null && !mData.isEmpty() && !(headView.getLayoutParams() instanceof AbsListView.LayoutParams)){
            ViewGroup parent = (ViewGroup) headView.getParent();
            parent.removeView(headView);
            headView.setLayoutParams(new AbsListView.LayoutParams(headView.getLayoutParams()));
            list.getRefreshableView().addHeaderView(headView);
        }

        return new Me_homepageAdapter(that, mData, this) {
            @Override
            public void refresh(int position) {
            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both branches require RESULT_OK, so a cancelled picker leaves the images unchanged; the
        // picker returns the file path in the result extra.
        if (requestCode == 1024 && resultCode == RESULT_OK) {
            String path = data.getStringExtra("result");
            file_bg = new File(path);
            img_myinfo.setImageBitmap(BitmapFactory.decodeFile(file_bg
                    .getAbsolutePath()));
        }
        if (requestCode == 1023 && resultCode == RESULT_OK) {
            String path = data.getStringExtra("result");
            file_head = new File(path);
            me_homepage_img.setImageBitmap(BitmapFactory
                    .decodeFile(file_head.getAbsolutePath()));
            // The picked image is shown before the upload finishes; if the upload fails, the
            // stored login keeps the old image.
            touxiang();
        }
    }

    private void touxiang() {
        UiUtils.showLoadDialog(that, "上传中..");
        NAction action = Config.getUidNAction();
        action.setUrl(ApiInterface.SET_HEAD);
        // The file itself is sent as head_img; the reply is parsed as Geren and handled under 303.
        action.put("head_img", file_head);
        action.setRequestCode(303);
        action.setTypeToken(new TypeToken<Geren>() {
        });
        requestAsynPost(action);
    }

    /**
     * Article picked for reporting or deletion, kept in a field because the report reply and the
     * delete confirmation read it later.
     */
    private String articleId;
    public void jubao(MemberHomePageBean.MemberArticleBean mItem) {
        // An item without an id shows a toast and sends nothing.
        if(mItem == null || StringUtils.isEmpty(mItem.getId())){
            ToastUtils.toastShort("文章id为空,无法举报");
            return;
        }
        articleId = mItem.getId();
        UiUtils.showLoadDialog(that, "加载中..");
        CardApiHelp.getonJubao(that);


    }

    public void priase(MemberHomePageBean.MemberArticleBean mItem) {
        // Liking is refused on one's own page; the check compares the page's memberId with the
        // logged-in id, not the article's author.
        if(TextUtils.equals(memberId,Config.getLoginInfo().id)){
            ToastUtils.toastShort("不能给自己点赞哦");
            return;
        }

        CardApiHelp.getonDianzan(that,mItem.getId());
    }

    public void longClickMe(MemberHomePageBean.MemberArticleBean mItem) {
        // Deletion is offered only on one's own page and only for items with an id; otherwise a
        // long press does nothing.
        if(mItem == null || StringUtils.isEmpty(mItem.getId())
                ||!TextUtils.equals(memberId,Config.getLoginInfo().id)){
            return;
        }
        articleId = mItem.getId();
        AlertYesOrNo.show(this, "是否删除该文章", "文章删除后,将不可恢复,确定要删除吗?", new AlertYesOrNo.YesNoListener() {
            @Override
            public void onYesClick() {
                UiUtils.showLoadDialog(Me_homepageActivity.this, "正在提交删除");
                // 239 routes the delete reply to the branch of nofityUpdate that reloads the list.
                ApiHelp.deleteArticle(Me_homepageActivity.this, articleId, 239);
            }

            @Override
            public void onNoClick() {

            }
        });
    }
}
