/*
 * Robolectric tests that drive the app's profile screens against an in-memory backend. They cover
 * personal, merchant and media "me" tabs, editing through chains of picker screens, and other
 * people's pages (chat, friend request, report, share, collect). They also cover timelines, saved
 * posts and users, nearby merchants and participant search. Each test builds users as maps with
 * newUser, signs one in, starts a screen and taps views. It then checks toasts, launched intents,
 * dialogs and the user maps or backend lists the screens changed. Child screens opened for a
 * result are run by hand: started() gives the launched intent, start() runs it, and answer()
 * passes the result back.
 */
package com.obritor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.DatePicker;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obritor.base.Config;
import com.obritor.bean.UserInfo;
import com.obritor.carddetail.CardDetailActivity;
import com.obritor.dogfood.R;
import com.obritor.geren.MeBusinessFragment;
import com.obritor.geren.MeMediaFragment;
import com.obritor.geren.MeUserFragment;
import com.obritor.geren.Me_BusinessdateActivity;
import com.obritor.geren.Me_CollectActivity;
import com.obritor.geren.Me_CollectUserActivity;
import com.obritor.geren.Me_MediadateActivity;
import com.obritor.geren.Me_NearActivity;
import com.obritor.geren.Me_UptUserActivity;
import com.obritor.geren.Me_UserdateActivity;
import com.obritor.geren.Me_addBiaoqianActivity;
import com.obritor.geren.Me_addBiaoqianzijiActivity;
import com.obritor.geren.Me_homepageActivity;
import com.obritor.geren.Me_searchActivity;
import com.obritor.geren.Me_upinformationActivity;
import com.obritor.home.FaBuAct;
import com.obritor.map.AmapLookActivity;
import com.obritor.server.Accounts;
import com.obritor.server.Feeds;
import com.obritor.server.Profiles;
import com.obritor.support.uibase.PhotoSelActivity;
import com.obritor.ui.MainActivity;
import com.obritor.ui.login.Ziliao_MeitiActivity;
import com.obritor.ui.login.Ziliao_ShangjiaActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Gets user creation, sign-in, screen launching, typing, tapping, toast reading and the shared
 * backend from AppTest. The tests read the backend's posts, reports, collects, userCollects and
 * friends lists directly to check what the screens wrote.
 */
public class ProfileJobsTest extends AppTest {

    /**
     * Shows a personal "me" tab before and after an edit made through the profile editor, then
     * follows two of its entries to other screens.
     */
    @Test
    public void P1_personalMeTabShowsProfileAndEntries() {
        // The screens read this map and save edits into it, so the puts below are what the tab
        // shows, and later checks read changes straight from it.
        Map<String, Object> u = newUser("1");
        u.put("industry_id", Profiles.labelId("1", "金融"));
        u.put("label_id", list(Profiles.labelId("4", "吃货")));
        u.put("interest_id", list(Profiles.labelId("5", "跑步")));
        u.put("photos", list(backend.root() + "a.jpg"));
        // A balance of 12.0 is shown as "12袋", with no decimal part.
        u.put("dogfood", 12.0);
        signIn(u);
        // The controller is kept, not just the activity, so the test can pause and resume
        // MainActivity later to make the tab reload.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        click(main.get(), R.id.layout5);
        View me = fragment(main.get(), MeUserFragment.class).getView();
        assertEquals(u.get("nickname"), innerText(me, R.id.nickname));
        assertEquals("12袋", innerText(me, R.id.balance));
        // Constellation and description stay hidden while the user has no birthday or description.
        assertEquals(View.GONE, me.findViewById(R.id.constellation).getVisibility());
        assertEquals(View.GONE, me.findViewById(R.id.description).getVisibility());
        assertEquals("未实名认证", innerText(me, R.id.shiming));
        assertEquals("吃货", innerText(me, R.id.tl));
        assertEquals("跑步", innerText(me, R.id.tl3));
        assertEquals(View.GONE, me.findViewById(R.id.lin_inter4).getVisibility());
        ViewPager banner = me.findViewById(R.id.view_pager);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // Tapping the first banner page opens a dialog with its own pager; with one photo in the
        // map that pager has exactly one page.
        banner.getChildAt(0).performClick();
        assertEquals(1, ((ViewPager) ShadowDialog.getLatestDialog().findViewById(R.id.viewpager)).getAdapter().getCount());

        me.findViewById(R.id.icon2Area).performClick();
        // next() returns the editor screen the tap launched, already running.
        Me_UptUserActivity upt = next(Me_UptUserActivity.class);
        type(upt, R.id.ed_qianming, "爱生活");
        click(upt, R.id.lin_infomation);
        // The editor opens the account-info screen for a result, so the request intent is kept for
        // answer() below.
        Intent req = started(Me_upinformationActivity.class);
        Me_upinformationActivity info = start(Me_upinformationActivity.class, req);
        click(info, R.id.data);
        // DatePicker months count from zero, so (1990, 4, 1) is 1 May 1990. That date falls in
        // 金牛座, which the tab shows after the save.
        Dialog date = ShadowDialog.getLatestDialog();
        ((DatePicker) date.findViewById(R.id.shengri)).updateDate(1990, 4, 1);
        date.findViewById(R.id.querenr).performClick();
        click(info, R.id.icon2Area);
        // Hands the info screen's result to the editor before the editor saves, so the birthday is
        // part of that save.
        answer(upt, req, info);
        click(upt, R.id.icon2Area);
        // The fragment only picks up the saved profile when the host resumes; `me` still refers to
        // the same view, so the checks below see the refreshed texts.
        main.pause().resume();
        idle();
        assertEquals(View.VISIBLE, me.findViewById(R.id.constellation).getVisibility());
        assertEquals("金牛座", innerText(me, R.id.constellation));
        assertEquals(View.VISIBLE, me.findViewById(R.id.description).getVisibility());
        assertEquals("爱生活", innerText(me, R.id.description));
        // Row 1 of the entry list shows the industry set at the start of the test.
        assertEquals("金融", innerText(row((AbsListView) me.findViewById(R.id.list), 1), R.id.te_msg));
        me.findViewById(R.id.geren_near).performClick();
        started(Me_NearActivity.class);
        me.findViewById(R.id.headaa).performClick();
        started(Me_homepageActivity.class);
    }

    /**
     * Edits each part of a personal profile: industry, origin, own tag, interests, photo and
     * account info. It then checks the one save call wrote all of them into the user map, and that
     * a photo can be deleted on reopening.
     */
    @Test
    public void P2_editsPersonalProfile() throws IOException {
        Map<String, Object> u = newUser("1");
        u.put("photos", list(backend.root() + "a.jpg"));
        signIn(u);
        Me_UptUserActivity upt = start(Me_UptUserActivity.class);
        assertEquals(u.get("nickname"), innerText(upt, R.id.nickname));

        click(upt, R.id.lin_hangye);
        Intent req = started(Me_addBiaoqianActivity.class);
        Me_addBiaoqianActivity pick = start(Me_addBiaoqianActivity.class, req);
        // pickRow taps the row by its title; the picker stays open until icon2Area confirms.
        pickRow(pick, "金融");
        click(pick, R.id.icon2Area);
        answer(upt, req, pick);
        assertEquals("金融", innerText(upt, R.id.tv_hangye));

        // The origin picker has two levels. Picking a province reloads the list with its cities,
        // so idle() must run before the city row exists. Picking the city finishes the picker
        // without a confirm tap, which answer() checks.
        click(upt, R.id.lin_laizi);
        req = started(Me_addBiaoqianActivity.class);
        pick = start(Me_addBiaoqianActivity.class, req);
        pickRow(pick, "广东");
        idle();
        pickRow(pick, "广州");
        answer(upt, req, pick);
        // Straight after picking, the field shows only the city; after reloading (see the end of
        // the test) it shows province and city.
        assertEquals("广州", innerText(upt, R.id.tv_laizi));

        click(upt, R.id.lin_biaoqian);
        req = started(Me_addBiaoqianActivity.class);
        pick = start(Me_addBiaoqianActivity.class, req);
        // From the tag picker, tv_addbiaoqian opens a screen that creates a tag of the user's own.
        click(pick, R.id.tv_addbiaoqian);
        Intent own = started(Me_addBiaoqianzijiActivity.class);
        Me_addBiaoqianzijiActivity ziji = start(Me_addBiaoqianzijiActivity.class, own);
        // Adding the user id keeps this tag's title different from tags other tests created in the
        // same backend.
        String tag = "铲屎官" + u.get("id");
        type(ziji, R.id.ed_bq, tag);
        click(ziji, R.id.icon2Area);
        assertEquals(tag, innerText(ziji, R.id.tl));
        // The tag screen stays open after saving, so it is finished here to pass the isFinishing
        // check in answer().
        ziji.finish();
        answer(pick, own, ziji);
        // The picker only lists the new tag after a pull-to-refresh, which pullDown simulates;
        // idle() lets the reload finish before confirming.
        pullDown(pick.findViewById(R.id.list));
        idle();
        click(pick, R.id.icon2Area);
        answer(upt, req, pick);
        assertEquals(tag, innerText(upt, R.id.tl));

        click(upt, R.id.lin_inter3);
        req = started(Me_addBiaoqianActivity.class);
        pick = start(Me_addBiaoqianActivity.class, req);
        // The interest picker allows several rows; both stay selected until icon2Area confirms.
        pickRow(pick, "跑步");
        pickRow(pick, "游泳");
        click(pick, R.id.icon2Area);
        answer(upt, req, pick);
        ViewGroup sport = upt.findViewById(R.id.tl3);
        // With interests chosen, the first child of tl3's parent is hidden and tl3 holds one view
        // per interest, two here.
        assertEquals(View.GONE, ((ViewGroup) sport.getParent()).getChildAt(0).getVisibility());
        assertEquals(2, sport.getChildCount());
        assertEquals("跑步", innerText(sport, R.id.tl3));

        click(upt, R.id.img_2);
        // pickPhoto runs the photo selector and gallery steps and returns the picked file to the
        // editor.
        pickPhoto(upt);

        click(upt, R.id.lin_infomation);
        req = started(Me_upinformationActivity.class);
        Me_upinformationActivity info = start(Me_upinformationActivity.class, req);
        type(info, R.id.nikename, "新名字");
        // The sex dialog's nv button is what later appears as gender "2" in the map.
        click(info, R.id.sex);
        ShadowDialog.getLatestDialog().findViewById(R.id.nv).performClick();
        // Month 2 is March because DatePicker months count from zero, so the saved birthday is
        // "1992-03-04".
        click(info, R.id.data);
        Dialog date = ShadowDialog.getLatestDialog();
        ((DatePicker) date.findViewById(R.id.shengri)).updateDate(1992, 2, 4);
        date.findViewById(R.id.querenr).performClick();
        click(info, R.id.icon2Area);
        answer(upt, req, info);

        // A single save writes every pending change; the checks below read them back from the user
        // map.
        click(upt, R.id.icon2Area);
        assertEquals("保存成功", toast());
        assertTrue(upt.isFinishing());
        assertEquals("新名字", u.get("nickname"));
        assertEquals("2", u.get("gender"));
        assertEquals("1992-03-04", u.get("birthday"));
        assertEquals(Profiles.labelId("1", "金融"), u.get("industry_id"));
        assertEquals(Profiles.labelId("3", "广州"), u.get("from_id"));
        assertEquals(list(Profiles.labelId("4", tag)), u.get("label_id"));
        assertEquals(list(Profiles.labelId("5", "跑步"), Profiles.labelId("5", "游泳")), u.get("interest_id"));
        // Two photos: the a.jpg from setup plus the picked file.
        assertEquals(2, ((List<?>) u.get("photos")).size());

        // A new editor reads the saved profile from the backend. This is why the origin now shows
        // "广东 广州", province and city separated by a space.
        upt = start(Me_UptUserActivity.class);
        assertEquals("跑步", innerText(upt, R.id.tl3));
        assertEquals("广东 广州", innerText(upt, R.id.tv_laizi));
        // A long press on a photo offers a menu whose "删除" entry deletes it from the backend.
        upt.findViewById(R.id.img_1).performLongClick();
        clickText(ShadowDialog.getLatestDialog(), "删除");
        idle();
        assertEquals("删除成功", toast());
        assertEquals(1, ((List<?>) u.get("photos")).size());
    }

    /**
     * Views another user's page as a personal user. It covers chat, a friend request, a free-text
     * report and a WeChat share, and then a collect made by a second signed-in user.
     */
    @Test
    public void P3_otherUsersProfileOffersChatFriendReportShareCollect() {
        Map<String, Object> other = newUser("1");
        other.put("description", "你好");
        Map<String, Object> me = newUser("1");
        signIn(me);
        Me_UserdateActivity act = start(Me_UserdateActivity.class, profile(Me_UserdateActivity.class, other));
        assertEquals(other.get("nickname"), innerText(act, R.id.nickname));
        assertEquals("你好", innerText(act, R.id.description));
        // The bottom action bar shows on someone else's page. On one's own page it is hidden, as
        // ownPageAndRepeatsAreRefused checks.
        assertEquals(View.VISIBLE, act.findViewById(R.id.lin_bottom).getVisibility());

        click(act, R.id.fafriendf);
        assertEquals(other.get("id"), chatTarget());

        // The latest dialog is kept so the test can prove that sending a friend request opens no
        // new dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        click(act, R.id.addfriend);
        assertEquals("好友申请已发送", toast());
        assertTrue(ShadowDialog.getLatestDialog() == before);
        // The request is stored on the receiver's map as a list of maps, whose member_id is the
        // sender.
        assertEquals(me.get("id"), ((List<Map<String, Object>>) other.get("friend_requests")).get(0).get("member_id"));

        // For this viewer icon3 opens a report menu. Later, signed in as a user made with "2", the
        // same button collects the page instead.
        click(act, R.id.icon3);
        // "其他" opens a second dialog where the reason is typed into R.id.message rather than
        // picked from the menu.
        clickText(ShadowDialog.getLatestDialog(), "其他");
        Dialog extra = ShadowDialog.getLatestDialog();
        ((TextView) extra.findViewById(R.id.message)).setText("冒充他人");
        extra.findViewById(R.id.btn_confim).performClick();
        // idle() lets the report upload finish before the toast and backend list are read.
        idle();
        assertEquals("举报成功", toast());
        Map<String, Object> report = backend.reports.get(backend.reports.size() - 1);
        assertEquals(other.get("id"), report.get("tid"));
        assertEquals("冒充他人", report.get("reason"));

        click(act, R.id.icon2);
        clickText(ShadowDialog.getLatestDialog(), "微信好友");
        // Each share log entry starts with the platform name and "|", so the last entry shows
        // which platform the dialog sent to.
        List<String> shares = ShareSDK.getShareLog();
        assertTrue(shares.get(shares.size() - 1).startsWith(Wechat.NAME + "|"));

        Map<String, Object> shop = newUser("2");
        signIn(shop);
        // The page is opened again after switching users, because it reads the signed-in user when
        // it starts.
        act = start(Me_UserdateActivity.class, profile(Me_UserdateActivity.class, other));
        click(act, R.id.icon3);
        assertEquals("收藏成功", toast());
        assertNotNull(userCollect(shop, other));
    }

    /**
     * A merchant's own tab shows store data from the map, opens the map at the stored coordinates,
     * and saves an edited store name without touching the other fields.
     */
    @Test
    public void P4_merchantMeTabMapAndEdit() {
        Map<String, Object> u = merchant();
        signIn(u);
        MainActivity main = start(MainActivity.class);
        click(main, R.id.layout5);
        View me = fragment(main, MeBusinessFragment.class).getView();
        assertEquals("阿福宠物店", innerText(me, R.id.me_homepage_name));
        assertEquals("中山路1号", innerText(me, R.id.tv_dizhi));
        assertEquals("宠物店", innerText(me, R.id.tl));
        // service_type "1,2" fills the fuwuxinxi list, and the first entry reads 宠物寄养.
        assertEquals("宠物寄养", innerText(me.findViewById(R.id.fuwuxinxi), R.id.tlite));
        assertEquals("0袋", innerText(me, R.id.tv_gouliang));
        me.findViewById(R.id.lin_dizhi).performClick();
        Intent map = started(AmapLookActivity.class);
        // The coordinates are stored as strings "30.5" and "114.3" and reach the map screen as
        // doubles; 1e-9 allows for parsing error.
        assertEquals(30.5, map.getDoubleExtra("lat", 0), 1e-9);
        assertEquals(114.3, map.getDoubleExtra("lng", 0), 1e-9);

        me.findViewById(R.id.icon2Area).performClick();
        Ziliao_ShangjiaActivity edit = next(Ziliao_ShangjiaActivity.class);
        assertEquals("02788886666", innerText(edit, R.id.edit_merchantTel));
        type(edit, R.id.edit_merchantName, "阿福宠物生活馆");
        click(edit, R.id.icon2Area);
        assertEquals("修改成功", toast());
        assertTrue(edit.isFinishing());
        assertEquals("阿福宠物生活馆", u.get("store_name"));
        assertEquals("02788886666", u.get("shop_tel"));
        // The edit screen writes latitude back as the same string, so the save does not reformat
        // unchanged fields.
        assertEquals("30.5", u.get("latitude"));
    }

    /**
     * With no stored latitude, tapping the address looks up detailed_address instead, while a
     * loading dialog shows. The test checks the map gets the looked-up latitude and that the
     * dialog is closed afterwards.
     */
    @Test
    public void P4_shopAddressLookupClosesItsLoadingDialog() {
        Map<String, Object> u = merchant();
        u.remove("latitude");
        u.put("detailed_address", "黄鹤楼");
        signIn(u);
        MainActivity main = start(MainActivity.class);
        click(main, R.id.layout5);
        fragment(main, MeBusinessFragment.class).getView().findViewById(R.id.lin_dizhi).performClick();
        // The lookup finishes asynchronously, so idle() must run before the map intent exists.
        idle();
        assertEquals(30.54485, started(AmapLookActivity.class).getDoubleExtra("lat", 0), 1e-9);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * A media account ("3") gets the media variant of the "me" tab, titled 媒体主页. Its edit screen
     * saves the content text while keeping the labels.
     */
    @Test
    public void P5_mediaMeTabAndEdit() {
        Map<String, Object> u = newUser("3");
        u.put("store_name", "城市快讯");
        u.put("shop_tel", "13800000000");
        u.put("shop_content", "本地新闻");
        // Accounts.labels turns the label id into the media_lable form; after a save it reads back
        // as a list of maps with a title.
        u.put("media_lable", Accounts.labels(Profiles.labelId("11", "新闻")));
        signIn(u);
        MainActivity main = start(MainActivity.class);
        click(main, R.id.layout5);
        View me = fragment(main, MeMediaFragment.class).getView();
        assertEquals("媒体主页", innerText(me, R.id.titlebarTxt));
        assertEquals("城市快讯", innerText(me, R.id.me_homepage_name));
        // The content view pads its text with whitespace, so the check trims it.
        assertEquals("本地新闻", innerText(me, R.id.shop_content).trim());
        assertEquals("新闻", innerText(me, R.id.tl));

        me.findViewById(R.id.icon2Area).performClick();
        Ziliao_MeitiActivity edit = next(Ziliao_MeitiActivity.class);
        assertEquals("13800000000", innerText(edit, R.id.edit_merchantTel));
        type(edit, R.id.edit_content, "本地新闻与天气");
        click(edit, R.id.icon2Area);
        assertEquals("修改成功", toast());
        assertEquals("本地新闻与天气", u.get("shop_content"));
        assertEquals("新闻", ((List<Map<String, Object>>) u.get("media_lable")).get(0).get("title"));
    }

    /**
     * A personal user viewing a merchant page can chat, call the shop number after confirming,
     * share to Weibo, report by a menu reason and open the map.
     */
    @Test
    public void P6_merchantPageChatCallShareReportMap() {
        Map<String, Object> shop = merchant();
        Map<String, Object> me = newUser("1");
        signIn(me);
        Me_BusinessdateActivity act = start(Me_BusinessdateActivity.class, profile(Me_BusinessdateActivity.class, shop));
        assertEquals("阿福宠物店", innerText(act, R.id.me_homepage_name));
        assertEquals("9:00-21:00", innerText(act, R.id.time));

        click(act, R.id.faxiaoxi);
        assertEquals(shop.get("id"), chatTarget());
        click(act, R.id.shop_tel);
        // Calling needs a confirm dialog first; only then is a dial intent launched, with the
        // shop_tel from the map as a tel: URI.
        clickText(ShadowDialog.getLatestDialog(), "确定");
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:02788886666", dial.getDataString());
        click(act, R.id.icon2);
        clickText(ShadowDialog.getLatestDialog(), "新浪微博");
        assertTrue(ShareSDK.getShareLog().get(ShareSDK.getShareLog().size() - 1).startsWith("SinaWeibo|"));
        click(act, R.id.icon3);
        // A preset reason like "广告骚扰" is sent directly, without the second text dialog that "其他"
        // opens in P3.
        clickText(ShadowDialog.getLatestDialog(), "广告骚扰");
        idle();
        assertEquals("广告骚扰", backend.reports.get(backend.reports.size() - 1).get("reason"));
        click(act, R.id.lin_dizhi);
        assertEquals(30.5, started(AmapLookActivity.class).getDoubleExtra("lat", 0), 1e-9);
    }

    /**
     * When the lookup finds nothing for the address, the page only shows a toast and launches no
     * activity.
     */
    @Test
    public void P6_shopAddressNotFoundOpensNoMap() {
        Map<String, Object> shop = merchant();
        shop.remove("latitude");
        shop.put("detailed_address", "无名路9号");
        signIn(newUser("1"));
        Me_BusinessdateActivity act = start(Me_BusinessdateActivity.class, profile(Me_BusinessdateActivity.class, shop));
        click(act, R.id.lin_dizhi);
        assertEquals("获取地址信息失败", toast());
        // The started-activity queue is empty, so no map screen was opened after the failed
        // lookup.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /**
     * A personal user viewing a media page can chat, call and open the account's timeline.
     */
    @Test
    public void P7_mediaPageShowsAccountAndOffersChatCall() {
        Map<String, Object> media = newUser("3");
        media.put("store_name", "城市快讯");
        media.put("shop_content", "本地新闻");
        signIn(newUser("1"));
        Me_MediadateActivity act = start(Me_MediadateActivity.class, profile(Me_MediadateActivity.class, media));
        assertEquals("媒体主页", innerText(act, R.id.username));
        assertEquals("城市快讯", innerText(act, R.id.me_homepage_name));
        click(act, R.id.tv_renshu1);
        assertEquals(media.get("id"), chatTarget());
        click(act, R.id.tv_renshu3);
        clickText(ShadowDialog.getLatestDialog(), "确定");
        // The call uses the account's mobile field; this media user was given no shop_tel.
        assertEquals("tel:" + media.get("mobile"), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        click(act, R.id.homepage);
        assertEquals(media.get("id"), started(Me_homepageActivity.class).getStringExtra("TAG_MEMBERID"));
    }

    /**
     * Walks through timelines. On another member's timeline it likes and reports a post. On one's
     * own timeline it deletes a post, changes the avatar and follows the name and publish entries.
     */
    @Test
    public void P8_timelineLikeReportDeleteAvatarPublish() throws IOException {
        Map<String, Object> author = newUser("1");
        Map<String, Object> first = Feeds.addPost(backend, (String) author.get("id"), "第一条");
        // Posts list newest first, so "第二条" is row 0 and the older "第一条" is row 1.
        Feeds.addPost(backend, (String) author.get("id"), "第二条");
        Map<String, Object> me = newUser("1");
        signIn(me);
        // TAG_TYPE 2 with a member id opens that member's timeline, titled 他的分享. With no extras,
        // as at 420, the screen shows the signed-in user's own timeline, titled 我的分享.
        Intent his = new Intent(RuntimeEnvironment.getApplication(), Me_homepageActivity.class)
                .putExtra("TAG_TYPE", 2).putExtra("TAG_MEMBERID", (String) author.get("id"));
        Me_homepageActivity act = start(Me_homepageActivity.class, his);
        ListView lv = ((PullToRefreshListView) act.findViewById(R.id.list)).getRefreshableView();
        assertEquals(2, adapter(lv).getCount());
        assertEquals("他的分享", act.getTitle().toString());
        View older = row(lv, 1);
        assertEquals("第一条", innerText(older, R.id.content).trim());
        older.findViewById(R.id.li_like).performClick();
        idle();
        assertEquals("点赞成功", toast());
        // A like adds the liker's id to the post's likes list.
        assertEquals(list((String) me.get("id")), first.get("likes"));
        // row() builds a fresh view each time, so the report button comes from a new row view, not
        // the one tapped for the like.
        row(lv, 1).findViewById(R.id.li_jubao).performClick();
        idle();
        clickText(ShadowDialog.getLatestDialog(), "色情低俗");
        idle();
        assertEquals(first.get("id"), backend.reports.get(backend.reports.size() - 1).get("feed_id"));

        Map<String, Object> mine = Feeds.addPost(backend, (String) me.get("id"), "我的动态");
        // A new screen is started so the post added just before appears, at row 0 as the newest.
        act = start(Me_homepageActivity.class);
        lv = ((PullToRefreshListView) act.findViewById(R.id.list)).getRefreshableView();
        assertEquals("我的分享", act.getTitle().toString());
        // Long-pressing the text of one's own post opens a confirm dialog, and ll_yes deletes it
        // from backend.posts.
        row(lv, 0).findViewById(R.id.content).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_yes).performClick();
        idle();
        assertEquals("删除成功", toast());
        assertFalse(backend.posts.contains(mine));

        click(act, R.id.me_homepage_img);
        pickPhoto(act);
        // The uploaded avatar is stored under the backend's /files/ path instead of /App/, and the
        // cached login info is updated to the same URL.
        assertEquals("头像修改成功", toast());
        assertTrue(((String) me.get("icon")).startsWith(backend.root().replace("/App/", "/files/")));
        assertEquals(me.get("icon"), Config.getLoginInfo().getImg_head());
        click(act, R.id.me_homepage_name);
        next(Me_upinformationActivity.class);
        click(act, R.id.icon2Area);
        started(FaBuAct.class);
    }

    /**
     * Lists a user's saved posts, opens one's card detail, deletes one and then clears the rest,
     * checking both the list and backend.collects.
     */
    @Test
    public void P9_collectedPostsListDeleteClear() {
        Map<String, Object> author = newUser("1");
        Map<String, Object> me = newUser("1");
        // Each collect links the user to a fresh post by `author`; the three texts only make the
        // posts distinct.
        for (String text : new String[]{"甲", "乙", "丙"}) {
            Map<String, Object> c = new HashMap<>();
            c.put("member_id", me.get("id"));
            c.put("feed_id", Feeds.addPost(backend, (String) author.get("id"), text).get("id"));
            backend.collects.add(c);
        }
        signIn(me);
        Me_CollectActivity act = start(Me_CollectActivity.class);
        ListView lv = ((PullToRefreshListView) act.findViewById(R.id.list)).getRefreshableView();
        assertEquals(3, adapter(lv).getCount());
        assertEquals(author.get("nickname"), innerText(row(lv, 0), R.id.title));
        row(lv, 0).findViewById(R.id.ll).performClick();
        // Tapping the row body opens the card detail for the post's author, passed as uid.
        assertEquals(author.get("id"), started(CardDetailActivity.class).getStringExtra("uid"));
        row(lv, 0).findViewById(R.id.tv_delete).performClick();
        idle();
        assertEquals("删除成功", toast());
        assertEquals(2, adapter(lv).getCount());
        assertEquals(2, collectsOf(me));
        // icon2Area asks for confirmation, and btn_confim removes every remaining collect of this
        // user.
        click(act, R.id.icon2Area);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confim).performClick();
        idle();
        assertEquals(0, adapter(lv).getCount());
        assertEquals(0, collectsOf(me));
    }

    /**
     * Lists saved users of mixed kinds, opens the merchant entry, deletes the personal entry and
     * clears the rest, checking backend.userCollects each time.
     */
    @Test
    public void P10_collectedUsersListDeleteClear() {
        Map<String, Object> shop = merchant();
        Map<String, Object> person = newUser("1");
        Map<String, Object> me = newUser("2");
        signIn(me);
        click(start(Me_BusinessdateActivity.class, profile(Me_BusinessdateActivity.class, shop)), R.id.icon3);
        assertEquals("收藏成功", toast());
        click(start(Me_UserdateActivity.class, profile(Me_UserdateActivity.class, person)), R.id.icon3);
        Me_CollectUserActivity act = start(Me_CollectUserActivity.class);
        ListView lv = ((PullToRefreshListView) act.findViewById(R.id.list)).getRefreshableView();
        assertEquals(2, adapter(lv).getCount());
        // The most recent collect comes first: the personal user saved last is row 0, labelled
        // 普通用户, and the merchant is row 1.
        assertEquals("普通用户", innerText(row(lv, 0), R.id.content));
        assertEquals("阿福宠物店", innerText(row(lv, 1), R.id.title));
        row(lv, 1).findViewById(R.id.ll).performClick();
        // Tapping a merchant row opens the merchant page with its id as sid, the same extra
        // profile() sets.
        assertEquals(shop.get("id"), started(Me_BusinessdateActivity.class).getStringExtra("sid"));
        row(lv, 0).findViewById(R.id.tv_delete).performClick();
        idle();
        assertEquals(1, adapter(lv).getCount());
        assertNull(userCollect(me, person));
        click(act, R.id.icon2Area);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confim).performClick();
        idle();
        assertEquals(0, adapter(lv).getCount());
        assertNull(userCollect(me, shop));
    }

    /**
     * Sorts nearby merchants by distance from the cached location and formats the distances in
     * metres or kilometres.
     */
    @Test
    public void P11_nearbyMerchantsByDistance() {
        Map<String, Object> far = merchant();
        far.put("store_name", "远方宠物店" + far.get("id"));
        far.put("latitude", "10.1");
        far.put("longitude", "20.0");
        Map<String, Object> near = merchant();
        near.put("store_name", "近邻宠物店" + near.get("id"));
        near.put("latitude", "10.001");
        near.put("longitude", "20.0");
        signIn(newUser("1"));
        // Me_NearActivity reads the current position from these cache keys; without them it
        // refuses to search (see nearbyNeedsALocationAndFiltersByKeyword).
        Config.putDataCache("lat", "10.0");
        Config.putDataCache("lng", "20.0");
        Me_NearActivity act = start(Me_NearActivity.class);
        ListView lv = ((PullToRefreshListView) act.findViewById(R.id.list)).getRefreshableView();
        assertEquals(near.get("store_name"), innerText(row(lv, 0), R.id.store_name));
        // One degree of latitude is about 111.2 km. A 0.001° offset is about 111 m, shown as
        // "111m"; a 0.1° offset is about 11.1 km, shown as "11.1km", so the nearer shop sorts
        // first.
        assertEquals("111m", innerText(row(lv, 0), R.id.distance));
        assertEquals(far.get("store_name"), innerText(row(lv, 1), R.id.store_name));
        assertEquals("11.1km", innerText(row(lv, 1), R.id.distance));
        row(lv, 0).findViewById(R.id.ll).performClick();
        assertEquals(near.get("id"), started(Me_BusinessdateActivity.class).getStringExtra("sid"));
    }

    /**
     * Searches for participants while one user is already chosen, ticks a result, opens its
     * timeline, and checks the returned list holds both users.
     */
    @Test
    public void P12_chooseParticipantsBySearch() {
        Map<String, Object> a = newUser("1");
        Map<String, Object> b = newUser("1");
        a.put("nickname", "参与者甲" + a.get("id"));
        b.put("nickname", "参与者乙" + a.get("id"));
        signIn(newUser("1"));
        // A UserInfo carrying only an id is enough to mark a user as already chosen.
        UserInfo pre = new UserInfo();
        pre.setId((String) a.get("id"));
        Intent it = new Intent(RuntimeEnvironment.getApplication(), Me_searchActivity.class)
                .putExtra("users", new ArrayList<>(Arrays.asList(pre)));
        Me_searchActivity act = start(Me_searchActivity.class, it);
        type(act, R.id.search, "参与者乙" + a.get("id"));
        idle();
        ListView lv = ((PullToRefreshListView) act.findViewById(R.id.list)).getRefreshableView();
        // Only b's nickname contains the typed text, so exactly one row matches.
        assertEquals(1, adapter(lv).getCount());
        View r = row(lv, 0);
        r.findViewById(R.id.cb).performClick();
        // Tapping the avatar opens that user's timeline with TAG_TYPE 2, as the other-member view
        // in P8 uses.
        r.findViewById(R.id.headimg).performClick();
        Intent home = started(Me_homepageActivity.class);
        assertEquals(b.get("id"), home.getStringExtra("TAG_MEMBERID"));
        assertEquals(2, home.getIntExtra("TAG_TYPE", 0));
        click(act, R.id.icon2Area);
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        List<?> users = (List<?>) shadowOf(act).getResultIntent().getSerializableExtra("users");
        assertEquals(b.get("id"), ((UserInfo) users.get(0)).getId());
        // The returned list puts the newly ticked user before the one passed in.
        assertEquals(a.get("id"), ((UserInfo) users.get(1)).getId());
        assertEquals(2, users.size());
    }

    /**
     * A choice ticked under one keyword survives a new search. The later choice comes first in the
     * returned list, so a, ticked first, is at index 1.
     */
    @Test
    public void P12_keepsChoicesFromAnEarlierKeyword() {
        Map<String, Object> a = newUser("1");
        Map<String, Object> b = newUser("1");
        a.put("nickname", "甲方" + a.get("id"));
        b.put("nickname", "乙方" + b.get("id"));
        signIn(newUser("1"));
        Me_searchActivity act = start(Me_searchActivity.class);
        ListView lv = ((PullToRefreshListView) act.findViewById(R.id.list)).getRefreshableView();
        for (Map<String, Object> u : Arrays.asList(a, b)) {
            type(act, R.id.search, (String) u.get("nickname"));
            idle();
            // Each keyword matches only its own user, so row 0 is that user.
            row(lv, 0).findViewById(R.id.cb).performClick();
        }
        click(act, R.id.icon2Area);
        List<?> users = (List<?>) shadowOf(act).getResultIntent().getSerializableExtra("users");
        assertEquals(2, users.size());
        assertEquals(a.get("id"), ((UserInfo) users.get(1)).getId());
    }

    /**
     * Searching for 11 users with a shared marker shows all 11 only after nextPage() has added its
     * results to the first ones.
     */
    @Test
    public void participantSearchLoadsTheNextPage() {
        // newPhone() is used only to make the marker unique, so no other users match the search.
        String mark = "翻页" + newPhone();
        for (int i = 0; i < 11; i++) {
            newUser("1").put("nickname", mark + i);
        }
        signIn(newUser("1"));
        Me_searchActivity act = start(Me_searchActivity.class);
        type(act, R.id.search, mark);
        idle();
        act.nextPage();
        idle();
        ListView lv = ((PullToRefreshListView) act.findViewById(R.id.list)).getRefreshableView();
        assertEquals(11, adapter(lv).getCount());
    }

    /**
     * Saving account info checks the birthday before the nickname and stays open while either is
     * missing.
     */
    @Test
    public void accountInfoNeedsBirthdayAndNickname() {
        signIn(newUser("1"));
        Intent it = new Intent(RuntimeEnvironment.getApplication(), Me_upinformationActivity.class)
                .putExtra("nickname", "").putExtra("sex", "1");
        Me_upinformationActivity act = start(Me_upinformationActivity.class, it);
        // Sex "1" is shown as 男.
        assertEquals("男", innerText(act, R.id.sex));
        click(act, R.id.icon2Area);
        assertEquals("请设置生日", toast());
        // Typing into R.id.data sets the birthday text directly, without the date dialog.
        type(act, R.id.data, "1990-01-01");
        click(act, R.id.icon2Area);
        assertEquals("请输入昵称", toast());
        assertFalse(act.isFinishing());
    }

    /**
     * Actions aimed at oneself, or repeated ones, are refused with a toast: collecting one's own
     * page, collecting twice, liking one's own post, deleting another's post, a second friend
     * request, and a request to an existing friend.
     */
    @Test
    public void ownPageAndRepeatsAreRefused() {
        Map<String, Object> shop = merchant();
        signIn(shop);
        Me_BusinessdateActivity act = start(Me_BusinessdateActivity.class, profile(Me_BusinessdateActivity.class, shop));
        // On one's own merchant page the bottom action bar is hidden.
        assertEquals(View.GONE, act.findViewById(R.id.lin_bottom).getVisibility());
        click(act, R.id.icon3);
        assertEquals("不能收藏自己哦", toast());
        Map<String, Object> other = merchant();
        act = start(Me_BusinessdateActivity.class, profile(Me_BusinessdateActivity.class, other));
        click(act, R.id.icon3);
        // The first tap collects; the second finds the existing collect.
        click(act, R.id.icon3);
        assertEquals("已经收藏过了", toast());

        Map<String, Object> post = Feeds.addPost(backend, (String) other.get("id"), "别人的");
        Feeds.addPost(backend, (String) shop.get("id"), "自己的");
        Me_homepageActivity mine = start(Me_homepageActivity.class);
        ListView lv = ((PullToRefreshListView) mine.findViewById(R.id.list)).getRefreshableView();
        // One's own timeline holds only "自己的", so row 0 is the user's own post.
        row(lv, 0).findViewById(R.id.li_like).performClick();
        idle();
        assertEquals("不能给自己点赞哦", toast());
        Me_homepageActivity his = start(Me_homepageActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                Me_homepageActivity.class).putExtra("TAG_TYPE", 2).putExtra("TAG_MEMBERID", (String) other.get("id")));
        Dialog before = ShadowDialog.getLatestDialog();
        // A long press on someone else's post opens no new dialog, and the post stays in the
        // backend.
        row(((PullToRefreshListView) his.findViewById(R.id.list)).getRefreshableView(), 0).findViewById(R.id.content).performLongClick();
        assertTrue(ShadowDialog.getLatestDialog() == before);
        assertTrue(backend.posts.contains(post));

        Map<String, Object> person = newUser("1");
        signIn(person);
        Me_UserdateActivity user = start(Me_UserdateActivity.class, profile(Me_UserdateActivity.class, other));
        click(user, R.id.addfriend);
        click(user, R.id.addfriend);
        assertEquals("已发送过好友申请", toast());
        // The second request adds nothing: the receiver still has exactly one.
        assertEquals(1, ((List<?>) other.get("friend_requests")).size());
        // Friendship is recorded as "a|b" strings, one for each direction.
        backend.friends.add(person.get("id") + "|" + shop.get("id"));
        backend.friends.add(shop.get("id") + "|" + person.get("id"));
        click(start(Me_UserdateActivity.class, profile(Me_UserdateActivity.class, shop)), R.id.addfriend);
        assertEquals("你们已经是好友了", toast());
        // Between friends no request is stored, so the friend_requests key is never created.
        assertNull(shop.get("friend_requests"));
    }

    /**
     * Saving merchant data needs a store name and a contact number; a blank number counts as
     * missing and leaves the map unchanged.
     */
    @Test
    public void merchantEditNeedsNameAndTel() {
        Map<String, Object> u = merchant();
        signIn(u);
        Ziliao_ShangjiaActivity edit = start(Ziliao_ShangjiaActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), Ziliao_ShangjiaActivity.class).putExtra("Type", "修改"));
        type(edit, R.id.edit_merchantName, "");
        click(edit, R.id.icon2Area);
        assertEquals("请填写名称", toast());
        type(edit, R.id.edit_merchantName, "新店名");
        // A single space fails the check like an empty field, so the number is trimmed before it
        // is checked.
        type(edit, R.id.edit_merchantTel, " ");
        click(edit, R.id.icon2Area);
        assertEquals("请填写联系方式", toast());
        assertFalse(edit.isFinishing());
        assertEquals("阿福宠物店", u.get("store_name"));
    }

    /**
     * Without a cached location the nearby screen only shows a toast. Once a location is set, a
     * keyword returned from the search screen filters the list down to one shop.
     */
    @Test
    public void nearbyNeedsALocationAndFiltersByKeyword() {
        Map<String, Object> shop = merchant();
        shop.put("store_name", "独一家" + shop.get("id"));
        signIn(newUser("1"));
        Me_NearActivity act = start(Me_NearActivity.class);
        assertEquals("手机定位服务尚未定位到，请稍后重试", toast());
        Config.putDataCache("lat", "30.5");
        Config.putDataCache("lng", "114.3");
        Intent search = new Intent().putExtra("TAG_RETURN_VALUE", (String) shop.get("store_name"));
        click(act, R.id.ll_search);
        // The search screen is not run. Its result, with the keyword in TAG_RETURN_VALUE, is
        // handed straight back using the intent the tap launched.
        shadowOf(act).receiveResult(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), Activity.RESULT_OK, search);
        idle();
        ListView lv = ((PullToRefreshListView) act.findViewById(R.id.list)).getRefreshableView();
        assertEquals(1, adapter(lv).getCount());
        assertEquals(shop.get("store_name"), innerText(row(lv, 0), R.id.store_name));
    }

    /**
     * Builds a merchant ("2") with the store fields the merchant screens read. Coordinates are
     * strings and media_lable holds the store label. Each call makes a new user with the same
     * store name, so tests that need distinct names set their own.
     */
    private Map<String, Object> merchant() {
        Map<String, Object> u = newUser("2");
        u.put("store_name", "阿福宠物店");
        u.put("shop_tel", "02788886666");
        u.put("shop_content", "欢迎光临");
        u.put("detailed_address", "中山路1号");
        u.put("latitude", "30.5");
        u.put("longitude", "114.3");
        u.put("hours", "9:00-21:00");
        u.put("service_type", "1,2");
        u.put("media_lable", Accounts.labels(Profiles.labelId("12", "宠物店")));
        return u;
    }

    /**
     * Opens a profile screen for the user whose id goes in the "sid" extra.
     */
    private static Intent profile(Class<?> cls, Map<String, Object> u) {
        return new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("sid", (String) u.get("id"));
    }

    /**
     * Returns the first backend collect in which `who` saved `whom`, or null if there is none;
     * used to prove a collect exists or was removed.
     */
    private Map<String, Object> userCollect(Map<String, Object> who, Map<String, Object> whom) {
        for (Map<String, Object> c : backend.userCollects) {
            if (who.get("id").equals(c.get("member_id")) && whom.get("id").equals(c.get("collect_member_id"))) {
                return c;
            }
        }
        return null;
    }

    /**
     * Counts only this member's post collects, so collects by other users in the shared backend
     * are ignored.
     */
    private int collectsOf(Map<String, Object> who) {
        int n = 0;
        for (Map<String, Object> c : backend.collects) {
            n += who.get("id").equals(c.get("member_id")) ? 1 : 0;
        }
        return n;
    }

    /** The member the chat the app opened last is with (the IM stand-in opens it by a rong:// URI). */
    private static String chatTarget() {
        // Takes the intent off the started-activity queue, so each call checks one launch. It
        // fails if the last launch was not a rong: URI.
        Intent it = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("rong", it.getData().getScheme());
        return it.getData().getQueryParameter("targetId");
    }

    /** Hands what the started screen set as its result back to the screen that asked for it. */
    private void answer(Activity parent, Intent request, Activity child) {
        // The child must have finished, as a screen does after setting its result; otherwise the
        // parent would get a result the app never delivered.
        assertTrue(child.isFinishing());
        // Robolectric matches the request intent to the request code the parent started it with,
        // so the parent's onActivityResult runs with that code.
        shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    /** PhotoSelActivity opened by the parent: the user picks a picture file in the gallery. */
    private void pickPhoto(Activity parent) throws IOException {
        // The parent starts the photo selector for a result, and the selector in turn starts a
        // gallery pick.
        Intent req = started(PhotoSelActivity.class);
        PhotoSelActivity sel = start(PhotoSelActivity.class, req);
        Intent gallery = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // A real 40×40 PNG is written so that decoding or uploading the picked file works; an
        // empty file could not be decoded.
        File f = File.createTempFile("pick", ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The gallery result carries the file's file: URI, and the selector passes the photo back
        // to the parent through answer().
        shadowOf(sel).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        answer(parent, req, sel);
    }

    /** Taps the row of the label picker with the title. */
    private static void pickRow(Me_addBiaoqianActivity pick, String title) {
        // Compares each item's toString() with the title, so items must print their title.
        ListView lv = ((PullToRefreshListView) pick.findViewById(R.id.list)).getRefreshableView();
        for (int i = 0; i < adapter(lv).getCount(); i++) {
            if (title.equals(adapter(lv).getItem(i).toString())) {
                // Positions passed to the list include header views, while the adapter here counts
                // without them, hence the header offset.
                lv.performItemClick(null, i + lv.getHeaderViewsCount(), 0);
                return;
            }
        }
        // An AssertionError names the missing title instead of silently tapping nothing.
        throw new AssertionError("no row " + title);
    }

    /**
     * Pull-to-refresh lists wrap their adapter in a HeaderViewListAdapter. Unwrapping it makes
     * counts and indexes refer to data rows only.
     */
    private static ListAdapter adapter(AbsListView lv) {
        ListAdapter a = lv.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /**
     * Builds a new view for data row i instead of reading the one on screen. Taps on it reach the
     * app's listeners, which are attached when the view is built.
     */
    private static View row(AbsListView lv, int i) {
        return adapter(lv).getView(i, null, lv);
    }

    /** Taps the text in the dialog: a list row that shows it, or the clickable view around it. */
    private void clickText(Dialog dialog, String text) {
        // idle() runs first so a dialog whose list fills asynchronously has its rows before the
        // search.
        idle();
        assertTrue("no " + text, clickIn(dialog.getWindow().getDecorView(), text));
    }

    /**
     * Walks the view tree depth first, returning true after the first tap. In a list it taps the
     * first item whose row view contains the text, using that item's id. Otherwise it taps the
     * first TextView with exactly that text, or the nearest clickable ancestor if the text itself
     * is not clickable. `|| true` makes the result depend only on finding the text, not on whether
     * a listener handled the tap.
     */
    private static boolean clickIn(View v, String text) {
        if (v instanceof AbsListView) {
            AbsListView lv = (AbsListView) v;
            for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
                if (find(lv.getAdapter().getView(i, null, lv), text) != null) {
                    return lv.performItemClick(null, i, lv.getAdapter().getItemId(i)) || true;
                }
            }
            return false;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            while (!v.isClickable() && v.getParent() instanceof View) {
                v = (View) v.getParent();
            }
            return v.performClick() || true;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (clickIn(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Depth-first search for the first TextView whose text equals `text` exactly; null if there is
     * none.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /**
     * Returns a modifiable ArrayList, so the screens can change a list stored in a user map and
     * equals() comparisons with their lists work.
     */
    private static ArrayList<String> list(String... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    /**
     * Returns the first attached fragment of the class. It fails if the tab has not been opened
     * yet, since then that fragment is not attached.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T fragment(MainActivity main, Class<T> cls) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return (T) f;
            }
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /** Pulls the list down past its header and lets go, as a finger does. */
    private static void pullDown(View pull) {
        // Every event uses the same start time t as down time and event time, and x is the view's
        // horizontal centre.
        long t = SystemClock.uptimeMillis();
        float x = pull.getWidth() / 2f;
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 20}, {MotionEvent.ACTION_MOVE, 20},
                {MotionEvent.ACTION_MOVE, 1000}, {MotionEvent.ACTION_UP, 1000}}) {
            // The sequence is: down at y 0, two small moves to y 20, a long move to y 1000, then
            // release there.
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t, step[0], x, step[1], 0));
        }
    }

    /** The text of the view, or of the first text inside it (tag rows). */
    private static String innerText(View root, int id) {
        // Descends through each first child until a TextView. If a view on the way has no
        // children, or is neither a TextView nor a ViewGroup, it throws instead of returning a
        // text.
        View v = root.findViewById(id);
        while (!(v instanceof TextView)) {
            v = ((ViewGroup) v).getChildAt(0);
        }
        return ((TextView) v).getText().toString();
    }

    /**
     * Searches the whole window, so dialogs are not included; dialog texts are read from their own
     * views.
     */
    private static String innerText(Activity act, int id) {
        return innerText(act.getWindow().getDecorView(), id);
    }
}
