/*
 * Runs a keyword search against the server and lists the matching members. From each row the user
 * can open a profile or a chat. initView reads the keyword from the launching intent and calls
 * loadData, which posts the request with request code 0. nofityUpdate receives the reply and
 * builds the list adapter from it. Request code 1 belongs to createChat, which keeps the member id
 * and nickname in fields so the reply handler can open the private chat with them.
 */
package com.obritor.sousuo;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obritor.base.ApiInterface;
import com.obritor.base.Config;
import com.obritor.base.StringUtils;
import com.obritor.bean.CheckResult;
import com.obritor.bean.IndexMessageSearchBean;
import com.obritor.bean.IndexMessageSearchBean.MessageSearchBean;
import com.obritor.conversation.bean.MemberInfo;
import com.obritor.conversation.utils.ChatUtils;
import com.obritor.dogfood.R;
import com.obritor.geren.Me_BusinessdateActivity;
import com.obritor.geren.Me_MediadateActivity;
import com.obritor.geren.Me_UserdateActivity;
import com.obritor.home.ToastUtils;
import com.obritor.support.adapter.ViewHodler;
import com.obritor.support.adapter.ViewHolderAdapter;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.net.NAction;
import com.obritor.support.net.bean.BaseBean;
import com.obritor.support.uibase.BaseActivity;
import com.obritor.support.utils.ImageLoadOptions;
import com.obritor.support.utils.UiUtils;
import com.obritor.ui.widget.CircularImage;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.imkit.RongIM;

import java.util.List;

@ViewInject(R.layout.ui_search_result)
public class SearchResultActivity extends BaseActivity {

    @ViewInject(R.id.me_lv)
    ListView me_lv;

    private String searchKey;
    /**
     * Target of the chat request sent by createChat, read back in nofityUpdate when the
     * request-code-1 reply arrives.
     */
    private String strMemberId;
    private String strNickname;
    private String strType;

    public void loadData() {
        // Sends the keyword and the current coordinates, each coordinate passed through
        // StringUtils.ifNull. The reply is parsed into IndexMessageSearchBean and routed to
        // nofityUpdate with request code 0.
        NAction params = Config.getUidNAction().
                put("keywords", searchKey)
                .put("latitude", StringUtils.ifNull(Config.getLat()))
                .put("longitude", StringUtils.ifNull(Config.getLng()))
                .setUrl(ApiInterface.LOAD_MESSAGE_SEARCH_RESULT)
                .setRequestCode(0)
                .setResultDataType(IndexMessageSearchBean.class);
        requestAsynPost(params);
        UiUtils.showLoadDialog(that, "正在搜索...");
    }

    @Override
    public void nofityUpdate(int requestCode, BaseBean bean) {
        // Closed before the request code is checked, so the loading dialog goes away on every
        // reply, success or not.
        UiUtils.cancelLoadDialog();
        if (requestCode == 0) {
            // A status of 1 is treated as success. Any other status shows the bean's message
            // through shortM and leaves the list as it was.
            if (bean.status == 1) {
                IndexMessageSearchBean data = bean.Data();
                me_lv.setAdapter(getAdapter(data.getList()));
            } else {
                UiUtils.shortM(bean);
            }
        } else if (requestCode == 1) {
            if (bean.status == 1) {
                CheckResult result = bean.Data();
                // A chat_status of 0 only adds a toast with the server's message. The private chat
                // opens in both cases, using the member saved by createChat.
                if (result.getChat_status() == 0) {
                    ToastUtils.toastShort(result.getChat_msg());
                }
                RongIM.getInstance().startPrivateChat(that, strMemberId, strNickname);
            } else {
                UiUtils.shortM(bean);
            }
        }
    }

    public BaseAdapter getAdapter(List<MessageSearchBean> mData) {
        return new ViewHolderAdapter<MessageSearchBean>(that, mData, R.layout.item_search_result) {

            @Override
            public void fillView(ViewHodler holder, final MessageSearchBean mItem, int position) {
                CircularImage imgHead = (CircularImage) holder.getView(R.id.headimg);
                TextView title = (TextView) holder.getView(R.id.title);
                ImageView icon = (ImageView) holder.getView(R.id.iv_sh);
                TextView content = (TextView) holder.getView(R.id.content);
                LinearLayout llDistance = (LinearLayout) holder.getView(R.id.ll_distance);
                TextView card_like = (TextView) holder.getView(R.id.card_like);
                ImageLoader.getInstance().displayImage(mItem.getHead_img(), imgHead, ImageLoadOptions.getHeadImgOption());
                title.setText(mItem.getNickname());
                String type = mItem.getType();
                // Types "2" and "3" each get their own badge, and every other type, null included,
                // hides it. The explicit GONE matters because a reused row could still show the
                // badge of an earlier item.
                if (TextUtils.equals("2", type)) {
                    icon.setVisibility(View.VISIBLE);
                    icon.setImageResource(R.drawable.shangjia_icon);
                } else if (TextUtils.equals("3", type)) {
                    icon.setVisibility(View.VISIBLE);
                    icon.setImageResource(R.drawable.meiti_icon);
                } else {
                    icon.setVisibility(View.GONE);
                }
                content.setText(mItem.getDescription());
                // The distance row is hidden when the distance is empty, but its text is set
                // either way.
                llDistance.setVisibility(StringUtils.isEmpty(mItem.getDistance()) ? View.GONE : View.VISIBLE);
                card_like.setText(mItem.getDistance());
                imgHead.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Tapping the avatar opens a profile screen chosen by type "1", "2" or
                        // "3", passing the member id as "sid". Any other type does nothing.
                        if ("1".equals(mItem.getType())) {
                            Intent intent = new Intent(that, Me_UserdateActivity.class);
                            intent.putExtra("sid", mItem.getMember_id());
                            startActivity(intent);
                        } else if ("2".equals(mItem.getType())) {
                            Intent intent = new Intent(that, Me_BusinessdateActivity.class);
                            intent.putExtra("sid", mItem.getMember_id());
                            startActivity(intent);
                        } else if ("3".equals(mItem.getType())) {
                            Intent intent = new Intent(that, Me_MediadateActivity.class);
                            intent.putExtra("sid", mItem.getMember_id());
                            startActivity(intent);
                        }
                    }
                });
                holder.getmConvertView().setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Tapping the row starts the chat. If the session has no entry under this
                        // member id yet, it also stores a MemberInfo with the row's id, nickname,
                        // avatar and type. An existing entry is left as it is.
                        ChatUtils.startChat(that, mItem.getMember_id(), mItem.getNickname());
                        if (!getSession().hasValue(mItem.getMember_id())) {
                            MemberInfo mi = new MemberInfo();
                            mi.setId(mItem.getMember_id());
                            mi.setNickname(mItem.getNickname());
                            mi.setHead_img(mItem.getHead_img());
                            mi.setType(mItem.getType());
                            getSession().put(mItem.getMember_id(), mi);
                        }
                    }
                });
            }
        };
    }

    /**
     * Saves the target before posting so nofityUpdate can open the chat when the request-code-1
     * reply, parsed as CheckResult, arrives.
     */
    private void createChat(String memberId, String nickname, String type) {
        strMemberId = memberId;
        strNickname = nickname;
        strType = type;
        NAction params = Config.getUidNAction()
                .put("tid", memberId)
                .put("type", type)
                .setUrl(ApiInterface.CREATE_CHAT)
                .setRequestCode(1)
                .setResultDataType(CheckResult.class);
        requestAsynPost(params);
        UiUtils.showLoadDialog(that, "正在建立连接..");
    }

    @Override
    protected void initView() {
        setTitle("搜索结果");
        searchKey = getIntent().getStringExtra("keyword");
        TextView tipMsg = (TextView) findViewById(R.id.tip_msg);
        tipMsg.setText("未搜索到结果");
        // The empty view, whose tip text is set just above, shows while the list has no rows.
        me_lv.setEmptyView(findViewById(R.id.emptyView));
        // The search starts as soon as the view is set up. If the "keyword" extra is missing,
        // searchKey is null.
        loadData();

    }

}
