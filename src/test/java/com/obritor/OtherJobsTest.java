/*
 * Robolectric tests that drive search, news, service info, place picking, video, the map, sharing,
 * the fragment host and the pop-up dog, checking rows, toasts, started intents and returned
 * results. Most tests sign a user in, add data to the shared backend through Search, start a
 * screen and read its views. Each keyword gets a unique suffix so rows left by other tests never
 * match. The dog tests use reflection to swap the registered lifecycle listener's Random for a
 * scripted one and to read its per-screen cache, so they depend on those private field names.
 */
package com.obritor;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import com.amap.api.location.AMapLocationClient;
import com.google.gson.Gson;
import com.obritor.base.AnimDogWindow;
import com.obritor.base.ApiInterface;
import com.obritor.base.SearchHistory;
import com.obritor.bean.Home;
import com.obritor.db.HistoryDao;
import com.obritor.dogfood.R;
import com.obritor.fuwuxinxi.FuWuXinXiActivity;
import com.obritor.geren.MeUserFragment;
import com.obritor.geren.Me_UserdateActivity;
import com.obritor.home.AddressList;
import com.obritor.home.SonActivity;
import com.obritor.map.AddAddressAct;
import com.obritor.map.AmapActivity;
import com.obritor.news.NoticeMessage;
import com.obritor.server.Search;
import com.obritor.sousuo.SearchActivity;
import com.obritor.sousuo.SearchResultActivity;
import com.obritor.support.uibase.DetailsForWebActivity;
import com.obritor.support.uibase.FragmentLoaderActivity;
import com.obritor.ui.InitData;
import com.obritor.ui.MainActivity;
import com.obritor.ui.setting.SettingActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Scanner;

import cn.sharesdk.framework.ShareSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OtherJobsTest extends AppTest {
    /**
     * Static so the count keeps rising across test instances, since JUnit builds a new instance
     * for every test method.
     */
    private static int keys = 0;

    @After
    public void resetHooks() {
        // Runs after every test, failed ones too, so a fix set by O4 or O7 never reaches a later
        // test that expects no location, such as O7_picksASearchedPlaceWithNoLocationFix.
        AMapLocationClient.clearTestFix();
    }

    /** A keyword no other test uses. */
    private static String key(String base) {
        // The counter keeps calls in one run apart, and the time suffix makes terms from separate
        // runs differ. For example, the third call at a nanoTime ending in 00035 gives base + "3"
        // + "z", because 35 in base 36 is "z".
        return base + (++keys) + Long.toString(System.nanoTime() % 100000, 36);
    }

    private void enter(Activity act, int id) {
        // Only a key-down ENTER event is sent, with no key-up, so the field must act on
        // ACTION_DOWN; idle() follows so work the search posts has run before the caller asserts.
        act.findViewById(id).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        idle();
    }

    private List<String> history(SearchActivity act) {
        // Reads the stored history from the database rather than the list on screen, so the
        // assertions check what was saved. Closing the DAO on every call keeps repeated calls from
        // leaving connections open.
        HistoryDao dao = new HistoryDao(act);
        List<String> names = new ArrayList<>();
        for (SearchHistory h : dao.queryList()) {
            names.add(h.hisname);
        }
        dao.closeDatabase();
        return names;
    }

    /**
     * Depth-first, in child order, returning the first TextView whose whole text equals the given
     * text; returns null when none matches, and callers that click the result then fail with a
     * NullPointerException.
     */
    private static TextView findText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = findText(((ViewGroup) v).getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    @Test
    public void O1_searchesPeopleAndPostsWithTagsAndHistory() {
        Map<String, Object> me = newUser("1");
        signIn(me);
        String k = key("柴犬");
        // The nickname is changed only in the returned map; the row asserted below shows this
        // name, so the test relies on the search seeing that map.
        Map<String, Object> named = newUser("1");
        named.put("nickname", k + "达人");
        Map<String, Object> poster = newUser("2");
        Search.addPost(backend, (String) poster.get("id"), "今天带" + k + "去公园");
        Map<String, Object> hidden = Search.addPost(backend, (String) newUser("1").get("id"), k + "只给自己看");
        // A third matching post with status "3" is left out: the result screen below expects only
        // two rows, the named user and the visible post.
        hidden.put("status", "3");

        SearchActivity search = start(SearchActivity.class);
        type(search, R.id.search, k);
        enter(search, R.id.search);
        // One search stores one history row, and the typed keyword is recorded.
        assertEquals(1, ((ListView) search.findViewById(R.id.lv)).getAdapter().getCount());
        assertTrue(history(search).contains(k));

        SearchResultActivity result = next(SearchResultActivity.class);
        ListAdapter rows = ((ListView) result.findViewById(R.id.me_lv)).getAdapter();
        assertEquals(2, rows.getCount());
        View first = rows.getView(0, null, null);
        assertEquals(k + "达人", text(first, R.id.title));
        View second = rows.getView(1, null, null);
        assertEquals(poster.get("nickname"), text(second, R.id.title));
        assertEquals("今天带" + k + "去公园", text(second, R.id.content));
        // Row 1 is the post row: poster name, post text and the iv_sh marker, while row 0 is the
        // matching person.
        assertEquals(View.VISIBLE, second.findViewById(R.id.iv_sh).getVisibility());

        second.performClick();
        // Clicking a post row starts a chat whose URI carries the poster id as targetId, and the
        // session then holds that id.
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(poster.get("id"), chat.getData().getQueryParameter("targetId"));
        assertTrue(result.getSession().hasValue((String) poster.get("id")));
        first.findViewById(R.id.headimg).performClick();
        Intent profile = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Me_UserdateActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(named.get("id"), profile.getStringExtra("sid"));

        // a new visit: the keyword is a hot tag and in the history
        search = start(SearchActivity.class);
        // One earlier search is enough for the keyword to come back as a tag in R.id.tl, and
        // clicking the tag passes it as the "keyword" extra.
        TextView tag = findText(search.findViewById(R.id.tl), k);
        assertNotNull("hot tag", tag);
        tag.performClick();
        assertEquals(k, next(SearchResultActivity.class).getIntent().getStringExtra("keyword"));
        ListView lv = search.findViewById(R.id.lv);
        assertEquals(k, text(lv.getAdapter().getView(0, null, lv), R.id.tv_title));

        String k2 = key("柯基");
        type(search, R.id.search, k2);
        enter(search, R.id.search);
        // After a second keyword there are two rows; deleting row 0 drops k and keeps k2, so row 0
        // still holds the earlier keyword.
        assertEquals(2, lv.getAdapter().getCount());
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.iv_chacha).performClick();
        assertEquals(1, lv.getAdapter().getCount());
        assertFalse(history(search).contains(k));
        assertTrue(history(search).contains(k2));
        // The clear button empties both the on-screen list and the database.
        click(search, R.id.tv_qingkong);
        assertEquals(0, lv.getAdapter().getCount());
        assertTrue(history(search).isEmpty());
    }

    @Test
    public void O1_searchRefusesEmptyKeywordAndKeepsOneHistoryEntry() {
        signIn(newUser("1"));
        SearchActivity search = start(SearchActivity.class);
        // Whitespace alone counts as empty: the field shows a toast, starts no screen and writes
        // no history.
        type(search, R.id.search, "   ");
        enter(search, R.id.search);
        assertEquals("请输入关键字", toast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(history(search).isEmpty());

        // "搜索" sends the text as typed; the backend refuses blank keywords
        TextView cancel = search.findViewById(R.id.cancel);
        assertEquals("搜索", cancel.getText().toString());
        // Here the result screen starts anyway, and the toast comes from the backend's refusal.
        click(search, R.id.cancel);
        next(SearchResultActivity.class);
        assertEquals("请输入关键字", toast());

        String k = key("泰迪");
        type(search, R.id.search, k);
        enter(search, R.id.search);
        // Pressing ENTER twice with the same keyword still leaves one history entry, so repeats
        // are not stored twice.
        enter(search, R.id.search);
        assertEquals(1, history(search).size());
        assertEquals(1, ((ListView) search.findViewById(R.id.lv)).getAdapter().getCount());

        type(search, R.id.search, "");
        // With the field empty the button reads "取消", and pressing it finishes the screen with
        // result code 0, RESULT_CANCELED.
        assertEquals("取消", cancel.getText().toString());
        click(search, R.id.cancel);
        assertTrue(search.isFinishing());
        assertEquals(0, shadowOf(search).getResultCode());
    }

    /**
     * Picks the page fragment that is both marked visible to the user and already has a view.
     * Returns null if none qualifies, which makes callers fail on getView().
     */
    private static Fragment shownPage(NoticeMessage act) {
        for (Fragment f : act.getSupportFragmentManager().getFragments()) {
            if (f.getUserVisibleHint() && f.getView() != null) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void O2_readsNewsByCategoryAndOpensItem() throws Exception {
        signIn(newUser("1"));
        String t = key("小区通知");
        // The first argument picks the category: 0 appears on the default tab, 2 under
        // notice_text03 and 1 under notice_text02.
        Search.addNews(backend, 0, t + "官方", "官方消息", "管理员");
        Map<String, Object> older = Search.addNews(backend, 2, t + "旧", "停水", "物业");
        Map<String, Object> newer = Search.addNews(backend, 2, t + "新", "停电", "物业");
        Search.addNews(backend, 1, t + "小区", "通知", "居委会");

        click(start(MainActivity.class), R.id.layout4);
        // Built through a controller from the intent that MainActivity started, so the same screen
        // can be recreated further down.
        ActivityController<NoticeMessage> screen = Robolectric.buildActivity(NoticeMessage.class, started(NoticeMessage.class)).setup();
        idle();
        NoticeMessage act = screen.get();
        ListView list = ((PullToRefreshListView) shownPage(act).getView().findViewById(R.id.refreshLayout)).getRefreshableView();
        // Position 1, not 0, is the first item, because the pull-to-refresh list puts a header row
        // ahead of the adapter's items.
        assertEquals(t + "官方", text(list.getAdapter().getView(1, null, list), R.id.title));

        click(act, R.id.notice_text03);
        list = ((PullToRefreshListView) shownPage(act).getView().findViewById(R.id.refreshLayout)).getRefreshableView();
        View row = list.getAdapter().getView(1, null, list);
        // The later-added item comes first, so each category lists its newest item at the top.
        assertEquals(t + "新", text(row, R.id.title));
        assertEquals("发布人:物业", text(row, R.id.other));
        assertEquals(t + "旧", text(list.getAdapter().getView(2, null, list), R.id.title));

        list.performItemClick(row, 1, 0);
        DetailsForWebActivity web = next(DetailsForWebActivity.class);
        assertEquals(t + "新", web.getIntent().getStringExtra("title"));
        String url = shadowOf((WebView) web.findViewById(R.id.support_web)).getLastLoadedUrl();
        assertEquals(ApiInterface.NEWS_DETAIL + newer.get("id"), url);
        // The page is fetched straight from the loaded URL; the Scanner delimiter \A makes next()
        // return the whole stream as one token.
        try (InputStream in = new URL(url).openStream()) {
            String page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            assertTrue(page, page.startsWith("<html>") && page.contains("<h3>" + t + "新</h3>") && page.contains("停电")
                    && page.contains("发布人:物业 " + newer.get("add_time")) && !page.contains(older.get("title").toString()));
        }

        // After recreation, switching to the notice_text02 tab still loads its own category.
        screen.recreate();
        idle();
        click(screen.get(), R.id.notice_text02);
        list = ((PullToRefreshListView) shownPage(screen.get()).getView().findViewById(R.id.refreshLayout)).getRefreshableView();
        assertEquals(t + "小区", text(list.getAdapter().getView(1, null, list), R.id.title));
    }

    @Test
    public void O3_editsShopServiceInfo() {
        signIn(newUser("2"));
        FuWuXinXiActivity act = start(FuWuXinXiActivity.class);
        assertEquals("服务信息", text(act.getWindow().getDecorView(), R.id.titlebarTxt));
        ListView lv = act.findViewById(R.id.me_lv);
        // Four option rows. Clicking row 1 and then row 0 once each leaves row 1 showing the
        // checked drawable and row 0 the unchecked one.
        assertEquals(4, lv.getAdapter().getCount());
        assertEquals("有停车位", text(lv.getAdapter().getView(1, null, lv), R.id.tv_title));
        lv.performItemClick(null, 1, 0);
        lv.performItemClick(null, 0, 0);
        ImageView parking = lv.getAdapter().getView(1, null, lv).findViewById(R.id.iv_status);
        assertEquals(R.drawable.checkbox_pressed, shadowOf(parking.getDrawable()).getCreatedFromResId());
        ImageView wifi = lv.getAdapter().getView(0, null, lv).findViewById(R.id.iv_status);
        assertEquals(R.drawable.checkbox_normal, shadowOf(wifi.getDrawable()).getCreatedFromResId());
        type(act, R.id.et_content, "停车免费两小时");
        // The counter shows characters typed out of 200: the typed text is seven characters long,
        // giving "7/200".
        assertEquals("7/200", text(act.getWindow().getDecorView(), R.id.tv_edit_num));
    }

    private static List<String> titles(ListView lv) {
        List<String> out = new ArrayList<>();
        // Reads only item rows by skipping header and footer positions. For example, with one
        // header, one footer and a count of 6, it reads positions 1 to 4.
        for (int i = lv.getHeaderViewsCount(); i < lv.getAdapter().getCount() - lv.getFooterViewsCount(); i++) {
            out.add(text(lv.getAdapter().getView(i, null, lv), R.id.text1));
        }
        return out;
    }

    @Test
    public void O4_picksPlaceNearMeOrByKeyword() {
        // Sets a fake fix with latitude, longitude, address and city, which AddressList uses to
        // build the nearby list.
        AMapLocationClient.setTestFix(30.544850, 114.302900, "湖北省武汉市武昌区蛇山西山坡特1号", "武汉市");
        Intent in = new Intent(RuntimeEnvironment.getApplication(), AddressList.class)
                .putExtra("address", "上次的位置").putExtra("loca_position", 1);
        AddressList act = start(AddressList.class, in);
        ListView lv = ((PullToRefreshListView) act.findViewById(R.id.refreshLayout)).getRefreshableView();
        List<String> near = titles(lv);
        // Item order is the "don't show" choice, then the place passed in the "address" extra,
        // then the fix's address, then nearby places.
        assertEquals("不显示位置", near.get(0));
        assertEquals("上次的位置", near.get(1));
        assertEquals("湖北省武汉市武昌区蛇山西山坡特1号", near.get(2));
        assertEquals("黄鹤楼", near.get(3));
        // The check image is read at adapter position 2, which counts header rows ahead of the
        // items.
        assertEquals(View.VISIBLE, lv.getAdapter().getView(2, null, lv).findViewById(R.id.img).getVisibility());

        type(act, R.id.search, "武汉大学");
        idle();
        assertEquals("武汉大学", titles(lv).get(3));
        // Position 4, counting the header, is the searched place at titles index 3. Picking it
        // returns RESULT_OK with that name and loca_position 1.
        lv.performItemClick(null, 4, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        assertEquals("武汉大学", shadowOf(act).getResultIntent().getStringExtra("address"));
        assertEquals(1, shadowOf(act).getResultIntent().getIntExtra("loca_position", -1));

        act = start(AddressList.class, in);
        lv = ((PullToRefreshListView) act.findViewById(R.id.refreshLayout)).getRefreshableView();
        // Position 1 is the "don't show" row: the result carries no address and loca_position 0.
        lv.performItemClick(null, 1, 0);
        assertNull(shadowOf(act).getResultIntent().getStringExtra("address"));
        assertEquals(0, shadowOf(act).getResultIntent().getIntExtra("loca_position", -1));

        // no fix: the list stays empty
        AMapLocationClient.clearTestFix();
        act = start(AddressList.class, in);
        lv = ((PullToRefreshListView) act.findViewById(R.id.refreshLayout)).getRefreshableView();
        // Either no adapter has been set yet or it holds only header and footer rows.
        assertTrue(lv.getAdapter() == null || lv.getAdapter().getCount() == lv.getHeaderViewsCount() + lv.getFooterViewsCount());
    }

    @Test
    public void O5_playsVideo() {
        String url = "http://127.0.0.1/files/dog.mp4";
        SonActivity act = start(SonActivity.class, new Intent(RuntimeEnvironment.getApplication(), SonActivity.class).putExtra("url", url));
        VideoView video = act.findViewById(R.id.videoview);
        // The "url" extra becomes the video URI, and playback starts without any click.
        assertEquals(url, shadowOf(video).getVideoURIString());
        assertTrue(video.isPlaying());
    }

    @Test
    public void O6_addsAddressByHandFromTheMap() {
        signIn(newUser("2"));
        AmapActivity map = start(AmapActivity.class);
        ListView lv = map.findViewById(R.id.me_lv);
        // The last row of the map list opens AddAddressAct for a result; its intent is then
        // started directly.
        lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).performClick();
        Intent request = shadowOf(map).getNextStartedActivityForResult().intent;
        AddAddressAct add = start(AddAddressAct.class, request);
        // Saving checks the name first and then the detail, and the screen stays open while either
        // one is missing.
        click(add, R.id.btnSave);
        assertEquals("请输入地点名称", toast());
        type(add, R.id.editName, "小区南门");
        click(add, R.id.btnSave);
        assertEquals("请输入详细地址", toast());
        assertFalse(add.isFinishing());
        type(add, R.id.editDetailName, "武昌区八一路299号南门口");
        click(add, R.id.btnSave);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

        // The add screen's result is passed back by hand, and the map forwards both fields as its
        // own result and finishes.
        shadowOf(map).receiveResult(request, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        Intent back = shadowOf(map).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
        assertEquals("小区南门", back.getStringExtra("address"));
        assertEquals("武昌区八一路299号南门口", back.getStringExtra("xiangxidizhi"));
        assertTrue(map.isFinishing());
    }

    @Test
    public void O7_picksLocationOnTheMap() {
        signIn(newUser("1"));
        AMapLocationClient.setTestFix(30.539980, 114.364570, "湖北省武汉市武昌区八一路299号", "武汉市");
        // With "fabu" set, the right button reads "确定".
        AmapActivity map = start(AmapActivity.class, new Intent(RuntimeEnvironment.getApplication(), AmapActivity.class).putExtra("fabu", true));
        TextView send = map.findViewById(R.id.rightText);
        assertEquals("确定", send.getText().toString());
        // The wait lets the fake fix arrive, and the screen then shows its address with "附近"
        // added.
        wait(700);
        assertEquals("湖北省武汉市武昌区八一路299号附近", text(map.getWindow().getDecorView(), R.id.tv_start_address));
        ListView lv = map.findViewById(R.id.me_lv);
        assertTrue(lv.getAdapter().getCount() > lv.getFooterViewsCount());
        click(map, R.id.rightText);
        Intent back = shadowOf(map).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
        assertEquals("湖北省武汉市武昌区八一路299号附近", back.getStringExtra("address"));
        // The latitude 30.539980 comes back as "30.53998", the way Double.toString drops trailing
        // zeros; likewise 114.364570 becomes "114.36457".
        assertEquals("30.53998", back.getStringExtra("lat"));
        assertEquals("114.36457", back.getStringExtra("lng"));
        assertNotNull(back.getStringExtra("ditujietu"));
    }

    @Test
    public void O7_picksASearchedPlaceWithNoLocationFix() {
        signIn(newUser("1"));
        // No fix is set here, since the @After hook cleared any earlier one.
        AmapActivity map = start(AmapActivity.class);
        wait(700);
        type(map, R.id.keyWord, "江汉路");
        // Two searches are made, and the list must show only the second one's place.
        map.findViewById(R.id.searchButton).performClick();
        type(map, R.id.keyWord, "黄鹤楼");
        click(map, R.id.searchButton);
        ListView lv = map.findViewById(R.id.me_lv);
        assertEquals("黄鹤楼", text(lv.getAdapter().getView(0, null, lv), R.id.tv_detail_address));
        assertNotEquals("没找到指定位置~", toast());

        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        idle();
        // Right after picking a row the button does not yet finish the screen; after a 700 ms wait
        // a second press does.
        click(map, R.id.rightText);
        assertFalse(map.isFinishing());
        wait(700);
        click(map, R.id.rightText);
        Intent back = shadowOf(map).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
        assertEquals("湖北省武汉市武昌区蛇山西山坡特1号附近", back.getStringExtra("address"));
        // The returned coordinates are those of the searched place: 30.544850 gives "30.54485" and
        // 114.302900 gives "114.3029".
        assertEquals("30.54485", back.getStringExtra("lat"));
        assertEquals("114.3029", back.getStringExtra("lng"));
    }

    @Test
    public void O8_sharesPostToQZoneMomentsAndWeiboInTurn() {
        signIn(newUser("1"));
        start(MainActivity.class);
        // The item holds only an id and feed_content; the log entry below expects that text in
        // both the title and text fields.
        Home.HomeItem item = new Gson().fromJson("{\"id\":\"77\",\"feed_content\":\"遛狗日记\"}", Home.HomeItem.class);
        List<String> log = ShareSDK.getShareLog();
        int before = log.size();
        InitData.init().fenxiang(item, true, true, true);
        // fenxiang logs nothing at once. After four one-second waits there are exactly three
        // entries, in the order the three platforms are shown below.
        assertEquals(before, log.size());
        wait(1000);
        wait(1000);
        wait(1000);
        wait(1000);
        List<String> made = new ArrayList<>(log.subList(before, log.size()));
        assertEquals(3, made.size());
        // Each log entry is fields joined by "|", and the first carries the share URL formatted
        // with the id "77".
        assertTrue(made.get(0), made.get(0).startsWith("QZone|遛狗日记|遛狗日记|" + String.format(ApiInterface.SHARE_URL, "77")));
        assertTrue(made.get(1).startsWith("WechatMoments|"));
        assertTrue(made.get(2).startsWith("SinaWeibo|"));
    }

    @Test
    public void O9_showsOneFragmentOnItsOwnScreen() {
        Map<String, Object> u = newUser("1");
        signIn(u);
        MainActivity main = start(MainActivity.class);
        // The colour 0xFF00AA00 is an opaque ARGB value, and the call starts
        // FragmentLoaderActivity for a result with request code 2.
        FragmentLoaderActivity.startFragment(new Intent(main, FragmentLoaderActivity.class), main, "我的", MeUserFragment.class, 0xFF00AA00);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(2, started.requestCode);
        // The captured intent is started by hand so its title bar and hosted fragment can be
        // checked.
        FragmentLoaderActivity act = start(FragmentLoaderActivity.class, started.intent);
        assertEquals("我的", text(act.getWindow().getDecorView(), R.id.titlebarTxt));
        Fragment f = act.getSupportFragmentManager().findFragmentById(R.id.content);
        assertTrue(f instanceof MeUserFragment);
        assertEquals(u.get("nickname"), text(f.getView(), R.id.nickname));
    }

    private AnimDogWindow.AnimationDogListener dogListener(Random random) throws Exception {
        // The listener is found in the Application's own list of lifecycle callbacks. Its Random
        // is replaced before any screen is shown, so every later draw follows the script. Throws
        // AssertionError if no dog listener is registered.
        Field f = Application.class.getDeclaredField("mActivityLifecycleCallbacks");
        f.setAccessible(true);
        for (Object o : (List<?>) f.get(RuntimeEnvironment.getApplication())) {
            if (o instanceof AnimDogWindow.AnimationDogListener) {
                Field field = AnimDogWindow.AnimationDogListener.class.getDeclaredField("random");
                field.setAccessible(true);
                field.set(o, random);
                return (AnimDogWindow.AnimationDogListener) o;
            }
        }
        throw new AssertionError("no dog listener registered");
    }

    /** A Random whose draws are the given numbers, then 99. */
    private static Random draws(final int... n) {
        // Only nextInt(int) is overridden and its bound is ignored. For example, draws(2, 0) gives
        // 2, then 0, then 99 on every later call.
        return new Random() {
            int i = 0;

            @Override
            public int nextInt(int bound) {
                return i < n.length ? n[i++] : 99;
            }
        };
    }

    private static AnimDogWindow dogOn(AnimDogWindow.AnimationDogListener l, Activity act) throws Exception {
        Field f = AnimDogWindow.AnimationDogListener.class.getDeclaredField("cache");
        f.setAccessible(true);
        // The cache maps each screen to its dog window, so null means no window was made for that
        // screen. The cast is unchecked.
        return ((Map<Activity, AnimDogWindow>) f.get(l)).get(act);
    }

    private static <T> T field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the object's runtime class, not its superclasses, so the
        // field must be declared there.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(o);
    }

    /** The screen started and shown, its window focused as on a device. */
    private <T extends Activity> T shown(Class<T> cls) {
        // Focus is delivered after setup so work that waits for window focus runs, and idle() then
        // runs what it posts.
        T act = Robolectric.buildActivity(cls).setup().windowFocusChanged(true).get();
        idle();
        return act;
    }

    @Test
    public void S7_luckyDogShowsAfterMainAndShares() throws Exception {
        signIn(newUser("1"));
        // The first draw is 0, which makes the dog appear on the first screen shown after
        // MainActivity.
        AnimDogWindow.AnimationDogListener dog = dogListener(draws(0));
        start(MainActivity.class);
        SettingActivity act = shown(SettingActivity.class);
        wait(500);
        AnimDogWindow window = dogOn(dog, act);
        assertNotNull("no dog", window);
        assertTrue(((PopupWindow) field(window, "mWindow")).isShowing());

        ImageView img = field(window, "imgAnimDog");
        img.performClick();
        wait(1000);
        Dialog panel = ShadowDialog.getLatestDialog();
        int before = ShareSDK.getShareLog().size();
        // The share panel is the latest dialog. Clicking its "QQ空间" entry adds one log entry,
        // shows "分享成功" and closes the dog window.
        findText(panel.getWindow().getDecorView(), "QQ空间").performClick();
        idle();
        assertEquals(before + 1, ShareSDK.getShareLog().size());
        assertTrue(ShareSDK.getShareLog().get(before).startsWith("QZone|||www.baidu.com|"));
        assertEquals("分享成功", toast());
        assertFalse(((PopupWindow) field(window, "mWindow")).isShowing());
    }

    @Test
    public void S7_luckyDogOnlyAfterMainOnOtherScreensOnceAndByChance() throws Exception {
        signIn(newUser("1"));
        // Draws are 2, then 0. The early screen must use no draw, or the 0 would land on the
        // "miss" screen and that assertion would fail.
        AnimDogWindow.AnimationDogListener dog = dogListener(draws(2, 0));
        SettingActivity early = shown(SettingActivity.class);
        wait(500);
        assertNull("before main", dogOn(dog, early));
        start(MainActivity.class);
        wait(500);
        SettingActivity miss = shown(SettingActivity.class);
        wait(500);
        // A draw of 2 shows no dog and a draw of 0 shows one, and the next screen gets none.
        assertNull("draw 2 misses", dogOn(dog, miss));
        SettingActivity hit = shown(SettingActivity.class);
        wait(500);
        assertNotNull("draw 0 hits", dogOn(dog, hit));
        SettingActivity again = shown(SettingActivity.class);
        wait(500);
        assertNull("only once", dogOn(dog, again));
    }
}
