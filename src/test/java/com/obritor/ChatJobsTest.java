/*
 * Drives the chat, dog-food and message screens end to end. Each test calls login(), which creates
 * the user kept in me, signs that user in and connects to RongIM, and returns a second user. The
 * test then seeds Backend, Chats and Feeds data and sends or receives RongIM messages before
 * opening screens. A child screen's result is handed to the chat screen through receiveResult, as
 * the system would on finish. Row helpers build views straight from adapters so that assertions
 * read what would be drawn. befriend creates the claimed dog food that the chat rule checks before
 * it unlocks input.
 */
package com.obritor;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obritor.base.Config;
import com.obritor.bean.PersonInfo;
import com.obritor.conversation.ConversationActivity;
import com.obritor.conversation.custommsg.CustomizeCenterMessage;
import com.obritor.conversation.custommsg.CustomizeFaGouliangMessage;
import com.obritor.conversation.custommsgprivoder.CustomizeLocationMessageProvider;
import com.obritor.conversation.utils.ChatUtils;
import com.obritor.dogfood.R;
import com.obritor.fagouliang.FaGouLiangFaBuActivity;
import com.obritor.fagouliang.FaGouLiangGetActivity;
import com.obritor.fagouliang.FaGouLiangStatusActivity;
import com.obritor.geren.Me_UserdateActivity;
import com.obritor.geren.Me_homepageActivity;
import com.obritor.map.AmapActivity;
import com.obritor.map.AmapLookActivity;
import com.obritor.server.Backend;
import com.obritor.server.Chats;
import com.obritor.server.Feeds;
import com.obritor.support.uibase.PhotoSelActivity;
import com.obritor.ui.MainActivity;
import com.obritor.xuanren.ChooseFriendActivity;
import com.obritor.xuanren.ChoosePersonActivity;
import com.obritor.youme.Me_MessageActivity;
import com.obritor.youme.Mes_SearchActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.amap.api.location.AMapLocationClient;
import com.wq.imageloader.MulitImageAct;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.LocationMessage;
import io.rong.message.TextMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Every test begins with login() and so gets fresh users; no test relies on data left by another.
 */
public class ChatJobsTest extends AppTest {
    private static final Conversation.ConversationType PRIVATE = Conversation.ConversationType.PRIVATE;
    /**
     * Set by login(). This is the live backend record of the signed-in user, so balances such as
     * dogfood can be read from it after the app acts.
     */
    private Map<String, Object> me;

    /** A new process: no chat screen in front. */
    @Before
    public void freshProcess() {
        // A static flag outlives any activity, so it is reset before each test to match a process
        // with no chat screen shown.
        ConversationActivity.isFront = false;
    }

    @After
    public void clearFix() {
        // Drops any fix set by setTestFix, so later tests' location screens do not see it.
        AMapLocationClient.clearTestFix();
    }

    @Test
    public void C1_opensPrivateChatAndRuleCheckLocksOrUnlocksInput() {
        Map<String, Object> other = login();
        ConversationActivity chat = chat(other);
        assertEquals(other.get("nickname"), text(chat, R.id.titlebarTxt));
        // Without claimed dog food between the two users, input is locked, the dog-food button
        // shows and the plus button is absent.
        assertEquals("对方接受狗粮后才可聊天哦", edit(chat).getHint().toString());
        assertEquals(View.VISIBLE, chat.findViewById(R.id.iv_fagouliang).getVisibility());
        assertTrue(views(chat, "更多", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION).isEmpty());
        // On opening, a yellow centre tip is stored as the latest message of the locked
        // conversation.
        CustomizeCenterMessage tip = (CustomizeCenterMessage) latest(other);
        assertEquals("你需要向对方发送狗粮,对方接收后,才可聊天", tip.getContent());
        assertEquals(CustomizeCenterMessage.EXTRA_YELLOW, tip.getExtra());

        befriend(other);
        chat = chat(other);
        assertEquals("说点什么...", edit(chat).getHint().toString());
        assertEquals(View.GONE, chat.findViewById(R.id.iv_fagouliang).getVisibility());
        assertEquals(View.VISIBLE, plus(chat).getVisibility());
        // Still exactly one message after reopening the unlocked chat, so the tip is not stored a
        // second time.
        assertEquals(1, RongIM.getInstance().getLatestMessages(PRIVATE, id(other), 9).size());
    }

    @Test
    public void C2_sendsText() {
        Map<String, Object> other = login();
        befriend(other);
        ConversationActivity chat = chat(other);
        type(chat, R.id.rc_edit_text, "你好呀");
        click(chat, R.id.rc_send_toggle);
        assertEquals("你好呀", ((TextMessage) latest(other)).getContent());
        // Sending clears the input field.
        assertEquals("", edit(chat).getText().toString());
        // The newest row is the sent text; sent rows hold two children, bubble then portrait.
        assertEquals(2, row(chat, rows(chat) - 1).getChildCount());
    }

    @Test
    public void C3_sendsPicturesFromAlbumAndCamera() throws IOException {
        Map<String, Object> other = login();
        befriend(other);
        ConversationActivity chat = chat(other);
        click(plus(chat));
        for (String title : new String[]{"相册", "拍照", "位置", "狗粮"}) {
            assertFalse(title, views(chat, title, View.FIND_VIEWS_WITH_TEXT).isEmpty());
        }
        plugin(chat, "相册");
        Intent pick = shadowOf(app()).getNextStartedActivity();
        assertEquals(MulitImageAct.class.getName(), pick.getComponent().getClassName());
        // The album picker is asked for at most 6 pictures.
        assertEquals(6, pick.getIntExtra("max", 0));
        ArrayList<String> imgs = new ArrayList<>(Arrays.asList(image("a.jpg"), image("b.jpg")));
        // Hands the chosen paths back as the picker would. The chat copies each file into its
        // cache directory, which the prefix check below confirms for both new messages.
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("imgs", imgs));
        idle();
        for (Message m : RongIM.getInstance().getLatestMessages(PRIVATE, id(other), 2)) {
            assertTrue(((ImageMessage) m.getContent()).getLocalUri().getPath().startsWith(chat.getCacheDir() + "/copyOf"));
        }

        // Registered before the camera flow because the framework sends the scan of the taken file
        // to this authority; without a provider there, that call has nowhere to go.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        plugin(chat, "拍照");
        PhotoSelActivity photo = next(PhotoSelActivity.class);
        Intent camera = shadowOf(photo).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The app expects the camera to write to the EXTRA_OUTPUT file, so the test writes that
        // file itself before reporting success.
        File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        write(shot);
        shadowOf(photo).receiveResult(camera, Activity.RESULT_OK, null);
        assertTrue(photo.isFinishing());
        // PhotoSelActivity has finished; its result is forwarded to the chat together with the
        // intent that started it.
        shadowOf(chat).receiveResult(photo.getIntent(), shadowOf(photo).getResultCode(), shadowOf(photo).getResultIntent());
        idle();
        assertTrue(((ImageMessage) latest(other)).getLocalUri().getPath().startsWith(chat.getCacheDir() + "/copyOf"));
        // Two album pictures plus one camera picture make three messages.
        assertEquals(3, RongIM.getInstance().getLatestMessages(PRIVATE, id(other), 9).size());
    }

    @Test
    public void C4_sendsLocationAndOpensIt() {
        Map<String, Object> other = login();
        befriend(other);
        ConversationActivity chat = chat(other);
        // The location client then reports this fix with this address.
        AMapLocationClient.setTestFix(30.539980, 114.364570, "湖北省武汉市武昌区八一路299号", "武汉市");
        click(plus(chat));
        plugin(chat, "位置");
        AmapActivity map = next(AmapActivity.class);
        // Advances the clock 700 ms so that delayed work on the map screen runs before the confirm
        // button is pressed.
        wait(700);
        click(map, R.id.rightText);
        shadowOf(chat).receiveResult(map.getIntent(), shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        idle();
        LocationMessage loc = (LocationMessage) latest(other);
        assertEquals(30.53998, loc.getLat(), 1e-6);
        assertEquals(114.36457, loc.getLng(), 1e-6);
        // The message carries a snapshot image file that must not be empty.
        assertTrue(new File(loc.getImgUri().getPath()).length() > 0);
        assertEquals("[位置]", new CustomizeLocationMessageProvider().getContentSummary(loc).toString());

        // In a sent location row the bubble is child 0, and it shows the address of the fix.
        ViewGroup bubble = (ViewGroup) row(chat, rows(chat) - 1).getChildAt(0);
        assertEquals("湖北省武汉市武昌区八一路299号", text(bubble, R.id.tv2));
        // Tapping the bubble opens the viewer with the same coordinates as extras.
        bubble.performClick();
        AmapLookActivity look = next(AmapLookActivity.class);
        assertEquals(30.53998, look.getIntent().getDoubleExtra("lat", 0), 1e-6);
        assertEquals(114.36457, look.getIntent().getDoubleExtra("lng", 0), 1e-6);
    }

    @Test
    public void C5_sendsDogFood() {
        Map<String, Object> other = login();
        // Credits 100 to me so the send form has a balance to show.
        backend.dogfood(id(me), 100, "12", "微信充值", "");
        ConversationActivity chat = chat(other);
        click(chat, R.id.iv_fagouliang);
        FaGouLiangFaBuActivity fabu = next(FaGouLiangFaBuActivity.class);
        // The pattern accepts "100袋" as well as "100.0袋", so the check does not depend on how the
        // balance is formatted.
        assertTrue(text(fabu, R.id.tv_myGouliang).matches("100(\\.0+)?袋"));
        type(fabu, R.id.edit_gouliang, "30");
        ((EditText) fabu.findViewById(R.id.edit_gouliang)).getText().replace(0, 2, "8");
        assertEquals("8", text(fabu, R.id.edit_gouliang));
        type(fabu, R.id.edit_gouliang, "5");
        type(fabu, R.id.edit_content, "交个朋友");
        click(fabu, R.id.ivCommon);
        // The form has finished with a result; forwarding it to the chat makes the chat send the
        // card.
        shadowOf(chat).receiveResult(fabu.getIntent(), shadowOf(fabu).getResultCode(), shadowOf(fabu).getResultIntent());
        idle();
        CustomizeFaGouliangMessage card = (CustomizeFaGouliangMessage) latest(other);
        assertEquals("5", card.getContent());
        assertEquals("交个朋友", card.getExtra());
        // The card carries the backend record's id, so the record can be looked up through it.
        Map<String, Object> rec = Backend.find(backend.records, "id", card.getId());
        assertEquals(id(other), rec.get("from_id"));
        // 100 credited minus 5 sent leaves 95 in the live record.
        assertEquals(95.0, (Double) me.get("dogfood"), 0);
        View bubble = row(chat, rows(chat) - 1).getChildAt(0);
        // The last row's bubble shows the remark typed in the form.
        assertEquals("交个朋友", text(bubble, R.id.txtRemark));
    }

    @Test
    public void C6_claimsDogFoodAndTheNoticeUnlocksTheSendersChat() {
        Map<String, Object> other = login();
        backend.dogfood(id(me), 10, "12", "微信充值", "");
        // Records a 5-unit send from me to other directly in the backend. Sending the card through
        // RongIM then places it in the chat as if the app had sent it.
        Map<String, Object> rec = Chats.sendFood(backend, id(me), id(other), 5, false);
        RongIM.getInstance().sendMessage(PRIVATE, id(other), CustomizeFaGouliangMessage.obtain("5", "", (String) rec.get("id")), "", "", null);
        ConversationActivity chat = chat(other);
        // Opening the chat adds an unclaimed notice as the latest message.
        assertEquals("狗粮未领取", ((CustomizeCenterMessage) latest(other)).getContent());
        // Row 0 is the card; its centred bubble opens the status screen.
        row(chat, 0).getChildAt(0).performClick();
        FaGouLiangStatusActivity status = next(FaGouLiangStatusActivity.class);
        assertEquals("未领取", text(status, R.id.txtStatus));

        // Claims in the backend, then delivers the gray DOGFOOD centre notice as the other side
        // would. The chat that is still open must unlock its input without being reopened.
        Chats.claim(backend, rec);
        Message notice = Message.obtain(id(other), PRIVATE, CustomizeCenterMessage.obtain("DOGFOOD", CustomizeCenterMessage.EXTRA_GRAY));
        RongIM.receive(notice);
        idle();
        assertEquals("说点什么...", edit(chat).getHint().toString());
        row(chat, 0).getChildAt(0).performClick();
        assertEquals("已领取", text(next(FaGouLiangStatusActivity.class), R.id.txtStatus));

        // the receiver's side, through the app
        Map<String, Object> sender = me;
        backend.dogfood(id(sender), 10, "12", "微信充值", "");
        Map<String, Object> rec2 = Chats.sendFood(backend, id(sender), id(other), 3, false);
        // Switches the signed-in user to other; connect() then checks that RongIM switched too.
        signIn(other);
        connect();
        Message card = Message.obtain(id(sender), PRIVATE, CustomizeFaGouliangMessage.obtain("3", "认识一下", (String) rec2.get("id")));
        RongIM.receive(card);
        idle();
        ConversationActivity theirs = chat(sender);
        ViewGroup cardRow = row(theirs, rows(theirs) - 1);
        // Received rows put the portrait first, so child 1 is the card bubble.
        cardRow.getChildAt(1).performClick();
        FaGouLiangGetActivity get = next(FaGouLiangGetActivity.class);
        assertEquals("给你发来3袋狗粮", text(get, R.id.txtNumber));
        assertEquals("认识一下", text(get, R.id.txtContent));
        assertEquals("点击领取", text(get, R.id.btnGet));
        click(get, R.id.btnGet);
        assertEquals("狗粮领取成功", toast());
        assertTrue(get.isFinishing());
        // Claiming sets the record's status to "1".
        assertEquals("1", rec2.get("status"));
        // Other holds 5 from the first claim plus 3 from this one, 8 in total.
        assertEquals(8.0, (Double) other.get("dogfood"), 0);
        // The claim sends a gray centre notice back into the sender's conversation.
        assertEquals(CustomizeCenterMessage.EXTRA_GRAY, ((CustomizeCenterMessage) latest(sender)).getExtra());

        // Opening the same card again after the claim shows the claimed label on a disabled
        // button.
        cardRow.getChildAt(1).performClick();
        get = next(FaGouLiangGetActivity.class);
        assertEquals("已领取", text(get, R.id.btnGet));
        assertFalse(get.findViewById(R.id.btnGet).isEnabled());
        click(get, R.id.iv_close);
        assertTrue(get.isFinishing());
    }

    @Test
    public void C7_anonymousChatAndReportInIt() {
        Map<String, Object> other = login();
        ConversationActivity chat = chat(other);
        // Confirming the anonymous dialog finishes the private chat and starts a discussion
        // conversation; the URI path ends in "discussion" and its targetId is the discussion id.
        click(chat, R.id.iv_niming);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.ll_yes));
        assertTrue(chat.isFinishing());
        Intent it = shadowOf(app()).getNextStartedActivity();
        assertEquals("discussion", it.getData().getLastPathSegment());
        String discussion = it.getData().getQueryParameter("targetId");
        ConversationActivity anon = open(it);
        assertEquals("匿名聊天", text(anon, R.id.titlebarTxt));
        assertFalse(anon.findViewById(R.id.iv_niming).isEnabled());
        // The discussion starts with a yellow centre tip.
        assertEquals(CustomizeCenterMessage.EXTRA_YELLOW, ((CustomizeCenterMessage)
                RongIM.getInstance().getLatestMessages(Conversation.ConversationType.DISCUSSION, discussion, 1).get(0).getContent()).getExtra());

        click(anon, R.id.icon2Area);
        ListView reasons = ShadowDialog.getLatestDialog().findViewById(R.id.me_lv);
        // Picks the reason at adapter position 1; the stored report must carry that reason's text
        // with both users' ids.
        reasons.performItemClick(reasons.getAdapter().getView(1, null, reasons), 1, 1);
        idle();
        assertEquals("举报成功", toast());
        Map<String, Object> report = backend.reports.get(backend.reports.size() - 1);
        assertEquals(id(me), report.get("member_id"));
        assertEquals(id(other), report.get("tid"));
        assertEquals("广告骚扰", report.get("reason"));

        chat = chat(other);
        click(chat, R.id.iv_niming);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.ll_yes));
        // Asking again for the same partner reuses the existing discussion id instead of creating
        // another.
        assertEquals(discussion, shadowOf(app()).getNextStartedActivity().getData().getQueryParameter("targetId"));
    }

    @Test
    public void C7_anonymousChatThatCannotBeFoundSaysSo() {
        login();
        // A discussion id the backend does not know.
        RongIM.getInstance().startDiscussionChat(app(), "discussion-none", "匿名聊天");
        ConversationActivity anon = open(shadowOf(app()).getNextStartedActivity());
        // The loading dialog is dismissed, a failure toast shows, and the input stays locked.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("获取聊天信息失败", toast());
        assertEquals("对方接受狗粮后才可聊天哦", edit(anon).getHint().toString());
    }

    @Test
    public void C8_incomingMessagesNotificationsAndSystemPushes() {
        Map<String, Object> other = login();
        TextMessage hello = TextMessage.obtain("在吗");
        // The attached UserInfo supplies the name used in the notification title.
        hello.setUserInfo(new UserInfo(id(other), "小李", null));
        RongIM.receive(Message.obtain(id(other), PRIVATE, hello));
        idle();
        Notification n = notification();
        assertEquals("小李发来一条消息", shadowOf(n).getContentTitle().toString());
        assertEquals("在吗", shadowOf(n).getContentText().toString());
        // Tapping the notification opens ConversationActivity for the sender, whose message is
        // counted as unread.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(ConversationActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(id(other), open.getData().getQueryParameter("targetId"));
        assertEquals(1, RongIM.getInstance().getUnreadCount(PRIVATE, id(other)));

        // A push is a text message from account "2" whose JSON extra carries a type and user info.
        // Type "20" raises Config's message count and becomes a centre message in a conversation
        // with the user named in the info.
        Map<String, Object> fan = newUser("2");
        RongIM.receive(push("20", fan, "有人评论了你"));
        idle();
        assertEquals(1, Config.getMessageCount());
        // Polled because the conversation appears only after the push has been processed.
        until(() -> RongIM.getInstance().getConversation(PRIVATE, id(fan)) != null);
        assertEquals("有人评论了你", ((CustomizeCenterMessage) latest(fan)).getContent());
        // Nothing is stored under the pushing account "2" itself.
        assertTrue(RongIM.getInstance().getLatestMessages(PRIVATE, "2", 9).isEmpty());

        // Type "1" instead posts a notification whose intent carries flag "notify", and the
        // message count stays at 1.
        RongIM.receive(push("1", newUser("1"), "新朋友来了"));
        idle();
        assertTrue(shadowOf(notification()).getContentTitle().toString().endsWith("发来一条消息"));
        assertEquals("notify", shadowOf(notification().contentIntent).getSavedIntent().getStringExtra("flag"));
        assertEquals(1, Config.getMessageCount());

        // Opening the chat clears its notification and unread count. Later messages to the open
        // chat neither notify nor count as unread.
        chat(other);
        assertNull(notification());
        assertEquals(0, RongIM.getInstance().getUnreadCount(PRIVATE, id(other)));
        RongIM.receive(Message.obtain(id(other), PRIVATE, TextMessage.obtain("看到了吗")));
        idle();
        assertNull(notification());
        assertEquals(0, RongIM.getInstance().getUnreadCount(PRIVATE, id(other)));
    }

    @Test
    public void C9_conversationListShowsNamesDeletesAndOpens() {
        Map<String, Object> shop = login();
        // Turned into a type "2" user with a new nickname after creation; the list must show this
        // backend nickname, not the name sent with the message.
        shop.put("type", "2");
        shop.put("nickname", "老王狗粮店");
        Map<String, Object> friend = newUser("1");
        for (Map<String, Object> u : Arrays.asList(shop, friend)) {
            TextMessage t = TextMessage.obtain("你好" + u.get("id"));
            t.setUserInfo(new UserInfo(id(u), "临时名", null));
            RongIM.receive(Message.obtain(id(u), PRIVATE, t));
        }
        idle();
        MainActivity main = start(MainActivity.class);
        click(main, R.id.layout2);
        ListView list = tabList(main);
        // Three rows: the built-in service row at position 0 plus the two conversations. Polled
        // until the backend nickname has replaced the name the message carried.
        until(() -> count(list) == 3 && "老王狗粮店".equals(title(list, "你好" + id(shop))));
        View shopRow = find(list, "你好" + id(shop));
        // The marker icon shows for the type "2" user, and its row shows one unread message.
        assertEquals(View.VISIBLE, shopRow.findViewById(R.id.iv_sh).getVisibility());
        assertEquals(friend.get("nickname"), title(list, "你好" + id(friend)));
        assertEquals("我是系统客服哦~", text(row(list, 0), R.id.content));
        assertEquals("1", text(shopRow, R.id.te_hong));

        // Deleting a row also removes the conversation from RongIM.
        find(list, "你好" + id(friend)).findViewById(R.id.tv_delete).performClick();
        until(() -> count(list) == 2);
        assertNull(RongIM.getInstance().getConversation(PRIVATE, id(friend)));
        // Tapping the shop's row opens the conversation through its URI, and the title there uses
        // the backend nickname.
        find(list, "你好" + id(shop)).findViewById(R.id.ll).performClick();
        Intent it = shadowOf(app()).getNextStartedActivity();
        assertEquals(id(shop), it.getData().getQueryParameter("targetId"));
        assertEquals("老王狗粮店", text(open(it), R.id.titlebarTxt));
    }

    @Test
    public void C9_namesAMemberFromTheChatUserCache() {
        Map<String, Object> other = login();
        // Only RongIM's user cache holds this name; the list title must use it instead of the
        // backend nickname.
        RongIM.getInstance().refreshUserInfoCache(new UserInfo(id(other), "小红", null));
        RongIM.getInstance().sendMessage(PRIVATE, id(other), TextMessage.obtain("你好小红"), "", "", null);
        idle();
        MainActivity main = start(MainActivity.class);
        click(main, R.id.layout2);
        assertEquals("小红", title(tabList(main), "你好小红"));
    }

    @Test
    public void C9_leavingWhileTheListLoads() {
        Map<String, Object> other = login();
        TextMessage t = TextMessage.obtain("在吗");
        t.setUserInfo(new UserInfo(id(other), "小李", null));
        RongIM.receive(Message.obtain(id(other), PRIVATE, t));
        idle();
        // Built by hand so it can be torn down right after the tab opens while the list may still
        // be loading. idle() afterwards delivers late answers to a destroyed screen, and the test
        // passes if nothing throws.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        c.get().findViewById(R.id.layout2).performClick();
        // Makes the tab fragment exist before teardown starts.
        c.get().getSupportFragmentManager().executePendingTransactions();
        c.pause().stop().destroy();
        idle();
        assertTrue(c.get().isDestroyed());
    }

    @Test
    public void C10_opensProfileAndPictureFromChat() throws IOException {
        Map<String, Object> other = login();
        befriend(other);
        // A received picture arrives before the chat opens, and a sent picture goes out after.
        RongIM.receive(Message.obtain(id(other), PRIVATE, ImageMessage.obtain(uri(image("r.jpg")), uri(image("r.jpg")))));
        ConversationActivity chat = chat(other);
        RongIM.getInstance().sendImageMessage(PRIVATE, id(other), ImageMessage.obtain(uri(image("s.jpg")), uri(image("s.jpg"))), "", "", null);
        idle();
        // The last row is the sent picture, so the row two from the end is the received one.
        int received = rows(chat) - 2;
        // In the received row child 0 is the portrait, drawn as text showing the partner's
        // nickname.
        TextView portrait = (TextView) row(chat, received).getChildAt(0);
        assertEquals(other.get("nickname"), portrait.getText().toString());
        portrait.performClick();
        assertEquals(id(other), started(Me_UserdateActivity.class).getStringExtra("sid"));
        // The title bar's second icon opens the same profile.
        click(chat, R.id.icon2Area);
        assertEquals(id(other), started(Me_UserdateActivity.class).getStringExtra("sid"));

        // Tapping the received picture opens a viewer holding both chat pictures at index 0.
        // Tapping the sent one, whose bubble is child 0, opens the viewer at index 1.
        row(chat, received).getChildAt(1).performClick();
        ViewPager pager = ShadowDialog.getLatestDialog().findViewById(R.id.viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        row(chat, received + 1).getChildAt(0).performClick();
        assertEquals(1, ((ViewPager) ShadowDialog.getLatestDialog().findViewById(R.id.viewpager)).getCurrentItem());
    }

    @Test
    public void Y1_youmeTabShowsVisitorsCommentCountAndBadge() {
        Map<String, Object> visitor = login();
        // Two visits by the same visitor lasting "12" and "8" seconds; the row shows their sum,
        // 20.
        visit(visitor, "12");
        visit(visitor, "8");
        Map<String, Object> post = Feeds.addPost(backend, id(me), "遛狗");
        // One comment plus one like makes 2, shown both as the comment count and as the visible
        // badge.
        Feeds.addComment(backend, post, id(visitor), "好可爱", null);
        list(post, "likes").add(id(visitor));
        MainActivity main = start(MainActivity.class);
        click(main, R.id.layout3);
        ListView list = tabList(main);
        assertEquals(1, count(list));
        View r = row(list, 0);
        assertEquals(visitor.get("nickname"), text(r, R.id.nickname));
        assertEquals("20", text(r, R.id.num));
        assertEquals("2", text(main, R.id.tv_numberOfComment));
        assertEquals("2", text(main, R.id.tv_badge));
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_badge).getVisibility());
        list.performItemClick(r, 1, 1);
        assertEquals(id(visitor), shadowOf(app()).getNextStartedActivity().getStringExtra("sid"));
        click(main, R.id.layoutHead);
        next(Me_MessageActivity.class);
        // Opening the message screen from the header resets Config's message count to 0.
        assertEquals(0, Config.getMessageCount());
    }

    @Test
    public void Y2_interactionMessagesAcceptFriendDeleteOneClearAll() {
        Map<String, Object> fan = login();
        Map<String, Object> asker = newUser("1");
        Map<String, Object> post = Feeds.addPost(backend, id(me), "遛狗");
        Feeds.addComment(backend, post, id(fan), "好可爱", null);
        // The friend request is added straight into me's record; list() creates the list if the
        // record has none.
        list(me, "friend_requests").add(map("id", backend.newId(), "member_id", id(asker), "add_time", Backend.now()));
        Me_MessageActivity act = start(Me_MessageActivity.class);
        ListView list = pull(act);
        // Two rows: the comment and the friend request.
        assertEquals(2, count(list));
        View request = find(list, "好友申请");
        assertEquals(View.VISIBLE, request.findViewById(R.id.btnAccept).getVisibility());
        click(request.findViewById(R.id.btnAccept));
        assertEquals("操作成功", toast());
        // Friendships are stored as "a|b" strings of two ids.
        assertTrue(backend.friends.contains(id(me) + "|" + id(asker)));
        // The accepted request leaves the list.
        assertEquals(1, count(list));

        // A like added and the screen reopened: comment and like make two rows.
        list(post, "likes").add(id(asker));
        act = start(Me_MessageActivity.class);
        ListView again = pull(act);
        assertEquals(2, count(again));
        click(find(again, "评论:好可爱").findViewById(R.id.tv_delete));
        assertEquals(1, count(again));
        // Clearing all through the confirm dialog empties the list; clearing again when the list
        // is empty shows a no-data toast instead.
        click(act, R.id.icon2);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_confim));
        assertEquals(0, count(again));
        click(act, R.id.icon2);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_confim));
        assertEquals("没有数据哦~", toast());
    }

    @Test
    public void Y3_searchesImUsers() {
        Map<String, Object> ming = login();
        ming.put("nickname", "阿明" + id(ming));
        Map<String, Object> hong = newUser("1");
        hong.put("nickname", "阿红" + id(hong));
        for (Map<String, Object> u : Arrays.asList(ming, hong)) {
            // Collect records from me decide who appears in the search list.
            backend.userCollects.add(map("member_id", id(me), "collect_member_id", id(u)));
        }
        MainActivity main = start(MainActivity.class);
        click(main, R.id.layout3);
        click(tab(main).findViewById(R.id.rl));
        Mes_SearchActivity search = next(Mes_SearchActivity.class);
        ListView list = pull(search);
        assertEquals(2, count(list));
        type(search, R.id.search, "阿明");
        // Idles after typing because the filter runs from the text change.
        idle();
        assertEquals(1, count(list));
        assertEquals(ming.get("nickname"), text(row(list, 0), R.id.name));
        list.performItemClick(row(list, 0), 1, 1);
        Intent home = shadowOf(app()).getNextStartedActivity();
        assertEquals(Me_homepageActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(id(ming), home.getStringExtra("TAG_MEMBERID"));
        // The homepage is opened with the member id and type 2.
        assertEquals(2, home.getIntExtra("TAG_TYPE", 0));
    }

    @Test
    public void Y3_chatModeReturnsTheChosenPerson() {
        Map<String, Object> ming = login();
        backend.userCollects.add(map("member_id", id(me), "collect_member_id", id(ming)));
        // The "去聊天" type extra turns the search into a picker: tapping a row finishes with that
        // person as the result.
        Intent it = new Intent(app(), Mes_SearchActivity.class).putExtra("uid", id(me)).putExtra("type", "去聊天");
        Mes_SearchActivity search = start(Mes_SearchActivity.class, it);
        ListView list = pull(search);
        list.performItemClick(row(list, 0), 1, 1);
        assertTrue(search.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        PersonInfo per = (PersonInfo) shadowOf(search).getResultIntent().getSerializableExtra("person");
        assertEquals(id(ming), per.getUid());
        assertEquals(ming.get("nickname"), per.getNickname());
    }

    @Test
    public void Y4_choosesFriendsUpToTheCapAndFromThePinyinList() {
        Map<String, Object> zhang = login();
        zhang.put("nickname", "张三");
        Map<String, Object> li = newUser("1");
        li.put("nickname", "李四");
        Map<String, Object> wang = newUser("1");
        wang.put("nickname", "王五");
        for (Map<String, Object> u : Arrays.asList(zhang, li, wang)) {
            backend.friends.add(id(me) + "|" + id(u));
            backend.friends.add(id(u) + "|" + id(me));
        }
        // Money 2 caps the selection at two friends; the third tap shows a toast and is not added.
        Intent it = new Intent(app(), ChooseFriendActivity.class).putExtra("money", 2);
        ChooseFriendActivity friends = start(ChooseFriendActivity.class, it);
        ListView list = friends.findViewById(R.id.country_lvcountry);
        assertEquals(3, count(list));
        for (int i = 0; i < 3; i++) {
            list.performItemClick(row(list, i), i, i);
        }
        idle();
        assertEquals("狗粮不够选择更多的好友哦", toast());
        click(friends, R.id.btnChoose);
        String ids = shadowOf(friends).getResultIntent().getStringExtra(ChooseFriendActivity.TAG_SELECTIDS);
        assertEquals(2, ids.split(",").length);

        ChoosePersonActivity person = start(ChoosePersonActivity.class);
        // Committing with nobody chosen is refused.
        click(person, R.id.btnCommit);
        assertEquals("请至少选择一人", toast());
        ListView sorted = person.findViewById(R.id.country_lvcountry);
        // The names are ordered by pinyin initial: 李四 (L) at 0, 王五 (W) at 1, 张三 (Z) at 2.
        assertEquals("李四", text(row(sorted, 0), R.id.support_sort_title));
        assertEquals("张三", text(row(sorted, 2), R.id.support_sort_title));
        View side = person.findViewById(R.id.sidrbar);
        // Gives the sidebar a known height so that letter() can hit each letter by its 10 px slot.
        side.layout(0, 0, 30, 270);
        letter(side, 'W');
        // W jumps to 王五 at row 1; A has no entry, so the selection stays at 1.
        assertEquals(1, sorted.getSelectedItemPosition());
        letter(side, 'A');
        assertEquals(1, sorted.getSelectedItemPosition());
        sorted.performItemClick(row(sorted, 1), 1, 1);
        click(person, R.id.btnCommit);
        assertEquals(Activity.RESULT_OK, shadowOf(person).getResultCode());
        assertEquals(id(wang), shadowOf(person).getResultIntent().getStringExtra(ChoosePersonActivity.TAG_SELECTIDS));
    }

    @Test
    public void chatRulesAndDogFoodRefuseWhatTheyMust() {
        Map<String, Object> other = login();
        // Starting a chat with oneself is refused with a toast, and no activity starts.
        ChatUtils.startChat(app(), id(me), (String) me.get("nickname"));
        idle();
        assertEquals("不能和自己聊天哦", toast());
        assertNull(shadowOf(app()).getNextStartedActivity());

        // A user id the backend does not know: the chat opens but input stays locked.
        RongIM.getInstance().startPrivateChat(app(), "999999", "谁");
        ConversationActivity ghost = open(shadowOf(app()).getNextStartedActivity());
        assertEquals("用户不存在", toast());
        assertEquals("对方接受狗粮后才可聊天哦", edit(ghost).getHint().toString());

        backend.dogfood(id(me), 20, "12", "微信充值", "");
        ConversationActivity chat = chat(other);
        // Tapping the locked input opens the send form.
        edit(chat).performClick();
        FaGouLiangFaBuActivity fabu = next(FaGouLiangFaBuActivity.class);
        type(fabu, R.id.edit_gouliang, "");
        click(fabu, R.id.ivCommon);
        assertEquals("请填写狗粮数量", toast());
        type(fabu, R.id.edit_gouliang, "15");
        // A 10 withdrawal leaves 10, below the 15 entered; the refusal shows in the chat after the
        // form's result returns, and no card is sent.
        backend.dogfood(id(me), -10, "41", "提现", "");
        click(fabu, R.id.ivCommon);
        shadowOf(chat).receiveResult(fabu.getIntent(), shadowOf(fabu).getResultCode(), shadowOf(fabu).getResultIntent());
        idle();
        assertEquals("狗粮余额不足", toast());
        assertTrue(latest(other) instanceof CustomizeCenterMessage);

        // Dog food one sent oneself cannot be claimed; the record's status stays "0".
        Map<String, Object> rec = Chats.sendFood(backend, id(me), id(other), 2, false);
        FaGouLiangGetActivity.launchMe(app(), (String) rec.get("id"), "2", "", false, id(me));
        FaGouLiangGetActivity own = next(FaGouLiangGetActivity.class);
        click(own, R.id.btnGet);
        assertEquals("狗粮不存在", toast());
        assertEquals("0", rec.get("status"));
    }

    // --- helpers

    /** The device's media scanner, which the framework asks to scan a camera output file. */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        /**
         * The other provider operations do nothing and return empty results.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /** A signed-in user (me) connected to IM, and another user. */
    private Map<String, Object> login() {
        // Me is created, signed in and connected before the other user is made, so the other user
        // is always the newer one.
        me = newUser("1");
        signIn(me);
        connect();
        return newUser("1");
    }

    private void connect() {
        // Connects with the token from the stored login info; the callback is null because
        // connect() checks the result through getCurrentUserId instead.
        RongIM.connect(Config.getLoginInfo().getR_token(), null);
        idle();
        assertEquals(Config.getLoginInfo().getId(), RongIM.getInstance().getCurrentUserId());
    }

    /** The other member sent me chat dog food that I claimed: we may chat. */
    private void befriend(Map<String, Object> other) {
        // Gives other one unit, then sends it to me and claims it; a claimed record from other to
        // me is what unlocks me's chat input, as C1 shows.
        backend.dogfood(id(other), 1, "12", "微信充值", "");
        Chats.claim(backend, Chats.sendFood(backend, id(other), id(me), 1, false));
    }

    private ConversationActivity chat(Map<String, Object> other) {
        // startChat starts a conversation URI rather than the activity class, so the popped intent
        // is opened through open().
        ChatUtils.startChat(app(), id(other), (String) other.get("nickname"));
        return open(shadowOf(app()).getNextStartedActivity());
    }

    /** Starts the activity the conversation URI resolves to, as the system would. */
    private ConversationActivity open(Intent it) {
        // Resolving through the package manager checks that the manifest maps the conversation URI
        // to ConversationActivity; start() then gives it that intent, so the URI's data reaches
        // it.
        ResolveInfo ri = app().getPackageManager().resolveActivity(it, 0);
        assertEquals(ConversationActivity.class.getName(), ri.activityInfo.name);
        return start(ConversationActivity.class, it);
    }

    private void visit(Map<String, Object> visitor, String seconds) {
        list(me, "visits").add(map("member_id", id(visitor), "see_time", seconds, "add_time", Backend.now()));
    }

    private Message push(String type, Map<String, Object> who, String text) {
        TextMessage t = TextMessage.obtain(text);
        // The extra is JSON built by hand: the type, plus info holding the user's id, nickname, an
        // empty head_img and the user's type.
        t.setExtra("{\"type\":\"" + type + "\",\"info\":{\"id\":\"" + id(who) + "\",\"nickname\":\"" + who.get("nickname")
                + "\",\"head_img\":\"\",\"type\":\"" + who.get("type") + "\"}}");
        // Account "2" is both the conversation target and the sender.
        Message m = Message.obtain("2", PRIVATE, t);
        m.setSenderUserId("2");
        return m;
    }

    private MessageContent latest(Map<String, Object> other) {
        // Index 0 of a one-message request is the newest message; it throws when the conversation
        // is empty.
        return RongIM.getInstance().getLatestMessages(PRIVATE, id(other), 1).get(0).getContent();
    }

    private static ListView messages(ConversationActivity chat) {
        ConversationFragment f = (ConversationFragment) chat.getSupportFragmentManager().findFragmentById(R.id.conversation);
        // The fragment's first child is the message list.
        return (ListView) ((ViewGroup) f.getView()).getChildAt(0);
    }

    private static int rows(ConversationActivity chat) {
        return messages(chat).getAdapter().getCount();
    }

    /** The drawn row: [portrait, bubble] when received, [bubble, portrait] when sent, [bubble] centred. */
    private static ViewGroup row(ConversationActivity chat, int i) {
        ListView lv = messages(chat);
        // getView with a null convertView builds a new row on each call, so rows are not the
        // on-screen views, though their click listeners still run.
        return (ViewGroup) lv.getAdapter().getView(i, null, lv);
    }

    private static View plus(Activity act) {
        // The first view inside the extension whose content description is "更多".
        return views(act, "更多", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION).get(0);
    }

    private void plugin(Activity act, String title) {
        // Opens the plus panel only when the title is not already shown, then clicks the title's
        // parent, which holds the click.
        if (views(act, title, View.FIND_VIEWS_WITH_TEXT).isEmpty()) {
            click(plus(act));
        }
        click((View) views(act, title, View.FIND_VIEWS_WITH_TEXT).get(0).getParent());
    }

    private static ArrayList<View> views(Activity act, String text, int flags) {
        ArrayList<View> out = new ArrayList<>();
        // The search is limited to the input extension, so matching text elsewhere is ignored.
        act.findViewById(R.id.rc_extension).findViewsWithText(out, text, flags);
        return out;
    }

    private static EditText edit(Activity act) {
        return act.findViewById(R.id.rc_edit_text);
    }

    private void click(View v) {
        v.performClick();
        idle();
    }

    private void letter(View side, char c) {
        // Centre of the letter's 10 px slot: A gives y 5, W gives (22 + 0.5) × 10 = 225.
        float y = (c - 'A' + 0.5f) * 10;
        side.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
        side.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, y, 0));
    }

    private static ListAdapter adapter(ListView lv) {
        ListAdapter a = lv.getAdapter();
        // Unwraps the header adapter, so counts and positions exclude header and footer rows.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    private static int count(ListView lv) {
        // A list with no adapter yet counts as empty.
        return adapter(lv) == null ? 0 : adapter(lv).getCount();
    }

    private static View row(ListView lv, int i) {
        return adapter(lv).getView(i, null, lv);
    }

    /** The list row that shows the text somewhere, or null. */
    private static View find(ListView lv, String text) {
        // Builds each row afresh and returns the first whose text contains the search text, case
        // ignored.
        for (int i = 0; i < count(lv); i++) {
            ArrayList<View> out = new ArrayList<>();
            View r = row(lv, i);
            r.findViewsWithText(out, text, View.FIND_VIEWS_WITH_TEXT);
            if (!out.isEmpty()) {
                return r;
            }
        }
        return null;
    }

    private static String title(ListView lv, String content) {
        View r = find(lv, content);
        return r == null ? null : text(r, R.id.title);
    }

    private static ListView pull(Activity act) {
        return ((PullToRefreshListView) act.findViewById(R.id.list)).getRefreshableView();
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        // Reads the arguments as key/value pairs in order; the LinkedHashMap keeps that order.
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static Notification notification() {
        // Reads only notification id 1.
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    @SuppressWarnings("unchecked")
    private static <T> List<T> list(Map<String, Object> m, String key) {
        // Stores a new list when the key is missing, so later adds land in the record itself.
        if (m.get(key) == null) {
            m.put(key, new ArrayList<T>());
        }
        return (List<T>) m.get(key);
    }

    /** The view of the fragment the tab shows. */
    private static View tab(MainActivity main) {
        // The shown tab is the first non-hidden fragment in main_content; null when there is none.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.main_content && !f.isHidden()) {
                return f.getView();
            }
        }
        return null;
    }

    private static ListView tabList(MainActivity main) {
        return ((PullToRefreshListView) tab(main).findViewById(R.id.list)).getRefreshableView();
    }

    private static String image(String name) throws IOException {
        // The nanoTime prefix keeps files unique, so the two "r.jpg" calls in C10 make two files.
        File f = new File(app().getExternalFilesDir(null), System.nanoTime() + name);
        write(f);
        return f.getAbsolutePath();
    }

    private static void write(File f) throws IOException {
        // Creates the parent directories first, since the external files directory may not exist
        // yet.
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9});
        }
    }

    private static Uri uri(String path) {
        return Uri.fromFile(new File(path));
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
