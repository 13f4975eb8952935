/*
 * Shows a dog-food packet received in a chat and lets the user claim it. launchMe passes the
 * packet id, amount, message, an anonymity flag, the sender id and optionally a discussion id.
 * initView reads these, hides the claim button and posts to CHECK_DOG_FEED; nofityUpdate then
 * sends each reply to its handler by request code. The details reply fills the view and sets the
 * button by packet status, and tapping the button posts to ACCEPT_DOG_FEED. After a successful
 * claim a centre message goes to the sender's chat, and once it is delivered the screen closes and
 * a local broadcast reports the change.
 */
package com.obritor.fagouliang;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obritor.base.ApiInterface;
import com.obritor.base.Config;
import com.obritor.base.DogBarkManager;
import com.obritor.base.GlideHelper;
import com.obritor.base.MyApplication;
import com.obritor.base.StringUtils;
import com.obritor.conversation.bean.RedPackageBean;
import com.obritor.conversation.custommsg.CustomizeCenterMessage;
import com.obritor.dogfood.R;
import com.obritor.geren.Me_BusinessdateActivity;
import com.obritor.geren.Me_MediadateActivity;
import com.obritor.geren.Me_UserdateActivity;
import com.obritor.home.ToastUtils;
import com.obritor.message.UserInfoProvider;
import com.obritor.support.annotation.Click;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.net.NAction;
import com.obritor.support.net.bean.BaseBean;
import com.obritor.support.uibase.BaseActivity;
import com.obritor.support.utils.UiUtils;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

@ViewInject(R.layout.dialog_send_gouliang)
public class FaGouLiangGetActivity extends BaseActivity {


    @ViewInject(R.id.txtContent)
    private TextView txtContent;
    @ViewInject(R.id.txtUserName)
    private TextView txtUserName;
    @ViewInject(R.id.txtNumber)
    private TextView txtNumber;
    @ViewInject(R.id.btnGet)
    private TextView btnGet;
    @ViewInject(R.id.img)
    private ImageView userImg;

    /**
     * These fields are copied from launchMe's extras in initView and used by the claim request,
     * the reply message and the text shown.
     */
    private String strRedPackageId;
    private String strNumber;
    private String strContent;
    private boolean isAnno;
    private String senderId;
    /**
     * Only the seven-argument launchMe sets this. The anonymous reply message is sent to this
     * discussion.
     */
    private String discussId;//讨论组id

    /**
     * Extra keys are private, so intents for this screen are built only by launchMe.
     */
    private static final String TAG_REDPACKAGE = "TAG_REDPACKAGE";
    private static final String TAG_NUMBER = "TAG_NUMBER";
    private static final String TAG_CONTENT = "TAG_CONTENT";
    private static final String TAG_ISANNO = "TAG_ISANNO";
    private static final String TAG_SENDER = "TAG_SENDER";
    private static final String TAG_DISSCUSID = "TAG_DISSCUSID";

    /**
     * Request codes that nofityUpdate uses to tell the details reply from the claim reply.
     */
    private static final int REQ_GET_REDPACKAGE = 225;
    private static final int REQ_ACCEPT_REDPACKAGE = 226;


    @Click(2131296468)
    public void onClose(View view) {
        // Closes without claiming.
        finish();
    }

    @Click(R.id.btnGet)
    private void btnGetGouliang(View v) {
        UiUtils.showLoadDialog(that, "正在领取...");
        // Sends the packet id, the sender as "tid" and the anonymity flag as "1" or "0".
        NAction params = Config.getUidNAction()
                .put("record_id", strRedPackageId)
                .put("tid", senderId)
                .put("is_anonymous", isAnno ? "1" : "0")
                .setUrl(ApiInterface.ACCEPT_DOG_FEED)
                .setRequestCode(REQ_ACCEPT_REDPACKAGE);
        requestAsynPost(params);
    }

    @Override
    protected void initView() {
        super.initView();
        strRedPackageId = getIntent().getStringExtra(TAG_REDPACKAGE);
        strNumber = getIntent().getStringExtra(TAG_NUMBER);
        strContent = getIntent().getStringExtra(TAG_CONTENT);
        isAnno = getIntent().getBooleanExtra(TAG_ISANNO, false);
        senderId = getIntent().getStringExtra(TAG_SENDER);
        discussId = getIntent().getStringExtra(TAG_DISSCUSID);
        // Kept hidden until the details arrive, so a claim cannot start before the packet status
        // is known.
        btnGet.setVisibility(View.GONE);
        if (isAnno) {
            txtUserName.setVisibility(View.GONE);
        }
        loadRedPackage(strRedPackageId);
    }

    private void loadRedPackage(String redpackageId) {
        NAction params = Config.getUidNAction()
                .put("record_id", redpackageId)
                .setResultDataType(RedPackageBean.class)
                .setRequestCode(REQ_GET_REDPACKAGE)
                .setUrl(ApiInterface.CHECK_DOG_FEED);
        requestAsynPost(params);
    }

    @Override
    public void nofityUpdate(int requestCode, BaseBean bean) {
        UiUtils.cancelLoadDialog();
        if (requestCode == REQ_GET_REDPACKAGE) {
            if (bean.status == 1) {
                // The cast holds because loadRedPackage set RedPackageBean as the result data
                // type.
                RedPackageBean redPackage = (RedPackageBean) bean.Data();
                updateRedpackageUI(redPackage);
            } else
                UiUtils.shortM(bean);
        } else if (requestCode == REQ_ACCEPT_REDPACKAGE) {
            if (bean.status == 1) {
                // The chat message is sent only after the server accepts the claim; a failure only
                // shows the server's message.
                sendDogFeedGetMessage();
            } else
                UiUtils.shortM(bean);
        }
    }

    private void sendDogFeedGetMessage() {
        DogBarkManager.getInstance().bark();
        // Builds a centre message of kind "DOGFOOD" with the gray style, carrying the current
        // user's info.
        CustomizeCenterMessage customizeCenterMessage = CustomizeCenterMessage.obtain("DOGFOOD", CustomizeCenterMessage.EXTRA_GRAY);
        customizeCenterMessage.setUserInfo(UserInfoProvider.provide());
        // Anonymous packets are answered in the DISCUSSION conversation given by discussId, and
        // others in the PRIVATE conversation with the sender.
        RongIM.getInstance().sendMessage(isAnno ? Conversation.ConversationType.DISCUSSION : Conversation.ConversationType.PRIVATE, isAnno ? discussId : senderId, customizeCenterMessage, "", "", new RongIMClient.SendMessageCallback() {
            @Override
            public void onError(Integer messageId, RongIMClient.ErrorCode errorCode) {

            }

            @Override
            public void onSuccess(Integer messageId) {
                ToastUtils.toastShort("狗粮领取成功");
                // The screen closes only after the message is delivered. The local broadcast lets
                // other screens in this process react to the claimed packet.
                finish();
                Intent intent = new Intent("DOG_FEED_STATE_CHANGE_ACTION");
                LocalBroadcastManager.getInstance(MyApplication.getInstance()).sendBroadcast(intent);
            }
        });
    }

    /**
     * Amount and message come from the launch extras, with a default line when the message is
     * null. Only status and sender details come from the server. Status "0" enables the button,
     * "1" shows it as claimed, and any other value, such as "2", shows it as expired; the last two
     * leave it disabled.
     */
    private void updateRedpackageUI(final RedPackageBean redPackage) {
        toUserDetailPage(redPackage);
        if (!isAnno)
            GlideHelper.displayHeadImage(this, redPackage.getU_head_img(), userImg);
        else
            userImg.setImageResource(R.drawable.icon_niming);
        // The nickname is set even for anonymous packets, but its view was hidden in initView.
        txtUserName.setText(StringUtils.ifNull(redPackage.getU_nickname()));
        txtNumber.setText(String.format("给你发来%s袋狗粮", StringUtils.ifNull(strNumber)));
        txtContent.setText(StringUtils.ifNull(strContent, "让美好从接收狗粮开始"));
        btnGet.setVisibility(View.VISIBLE);
        if (TextUtils.equals("0", redPackage.getStatus())) {
            btnGet.setText("点击领取");
            btnGet.setEnabled(true);
        } else if (TextUtils.equals("1", redPackage.getStatus())) {
            btnGet.setText("已领取");
            btnGet.setEnabled(false);
        } else {
            btnGet.setText("已过期");
            btnGet.setEnabled(false);
        }
    }

    private void toUserDetailPage(final RedPackageBean redPackage) {
        // Anonymous senders get no click handler, so their profile cannot be opened from the
        // avatar.
        if (!isAnno)
            userImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    navToPersonalInfoActivity(redPackage.getUid(), redPackage.getU_type());
                }
            });
    }

    private void navToPersonalInfoActivity(String userId, String userType) {
        // User type "1", "2" and "3" open the user, business and media profile screens with the id
        // as "sid". Any other type does nothing.
        if ("1".equals(userType)) {
            Intent intent = new Intent(that, Me_UserdateActivity.class);
            intent.putExtra("sid", userId);
            startActivity(intent);
        } else if ("2".equals(userType)) {
            Intent intent = new Intent(that, Me_BusinessdateActivity.class);
            intent.putExtra("sid", userId);
            startActivity(intent);
        } else if ("3".equals(userType)) {
            Intent intent = new Intent(that, Me_MediadateActivity.class);
            intent.putExtra("sid", userId);
            startActivity(intent);
        }
    }

    /**
     * Omits the discussion id, leaving discussId null. FLAG_ACTIVITY_NEW_TASK lets a non-Activity
     * context start this screen.
     */
    public static void launchMe(Context cx, String hongbaoId, String number, String content, boolean isAnno, String senderId) {
        Intent it = new Intent(cx, FaGouLiangGetActivity.class);
        it.putExtra(TAG_REDPACKAGE, hongbaoId);
        it.putExtra(TAG_NUMBER, number);
        it.putExtra(TAG_CONTENT, content);
        it.putExtra(TAG_ISANNO, isAnno);
        it.putExtra(TAG_SENDER, senderId);
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        cx.startActivity(it);
    }

    /**
     * Same as the other launchMe, but also passes the discussion id that the anonymous reply
     * message needs.
     */
    public static void launchMe(Context cx, String hongbaoId, String number, String content, boolean isAnno, String senderId, String disscussId) {
        Intent it = new Intent(cx, FaGouLiangGetActivity.class);
        it.putExtra(TAG_REDPACKAGE, hongbaoId);
        it.putExtra(TAG_NUMBER, number);
        it.putExtra(TAG_CONTENT, content);
        it.putExtra(TAG_ISANNO, isAnno);
        it.putExtra(TAG_SENDER, senderId);
        it.putExtra(TAG_DISSCUSID, disscussId);
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        cx.startActivity(it);
    }

}
