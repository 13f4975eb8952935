/*
 * Robolectric tests drive the home card deck, the post detail screen, the publishing flow with its
 * scope, friend and dog food pickers, the first-use guide and the profile links, all against the
 * in-memory backend whose users, posts, reports and collection lists they seed and then inspect.
 * Each test creates users and posts through Feeds or the backend, signs someone in, starts a
 * screen, then fakes touches and clicks. Checks fall on view text, the latest toast, dialog or
 * popup, the queue of started intents and the backend records. Child screens opened for a result
 * are finished by the test, and their answers are relayed to the parent by hand through answer.
 * Because dialog(), popup() and nextIntent() read the latest or next item, the order of calls in
 * each test matters.
 */
package com.obritor;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.media.SoundPool;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obritor.base.Config;
import com.obritor.base.DogBarkManager;
import com.obritor.carddetail.ArticleDetailActivity;
import com.obritor.carddetail.CardDetailActivity;
import com.obritor.dogfood.R;
import com.obritor.fagouliang.FaGouLiangFaBuActivity;
import com.obritor.fenxiangfanwei.FenXiangFanWeiActivity;
import com.obritor.geren.Me_BusinessdateActivity;
import com.obritor.geren.Me_MediadateActivity;
import com.obritor.geren.Me_UserdateActivity;
import com.obritor.geren.Me_homepageActivity;
import com.obritor.home.FaBuAct;
import com.obritor.server.Backend;
import com.obritor.server.Feeds;
import com.obritor.ui.MainActivity;
import com.obritor.xuanren.ChooseFriendActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.stone.card.CardSlidePanel;
import com.wq.imageloader.MulitImageAct;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Every test builds its own users and posts before starting any screen, so no test depends on data
 * left by another.
 */
public class HomeJobsTest extends AppTest {

    @Test
    public void H1_browsesDeckAndLoadsMoreWhenItRunsOut() throws Exception {
        // Twelve posts by one author, added oldest first; the deck shows them newest first, so
        // 卡片12 is on top and its view is the first in getViewList.
        Map<String, Object> author = newUser("1");
        for (int i = 1; i <= 12; i++) {
            Feeds.addPost(backend, id(author), "卡片" + i, image());
        }
        CardSlidePanel panel = deck(newUser("1"));
        assertEquals(Feeds.BATCH, panel.getDataList().size());
        assertEquals("卡片12", panel.getCurrentSelection().content);
        assertEquals("卡片12", text(panel.getViewList().get(0), R.id.card_content));
        assertEquals(author.get("nickname"), text(panel.getViewList().get(0), R.id.card_user_name));
        // Seven left swipes drop 卡片12 through 卡片6, which leaves 卡片5 on top; the checks on
        // positions 3 and 4 then show the last card of the first batch followed at once by the
        // newly loaded 卡片1.
        for (int i = 0; i < 7; i++) {
            swipe(panel, -1);
        }
        // the 7th card went with 4 left: the next batch follows them
        assertEquals("卡片5", panel.getCurrentSelection().content);
        assertEquals("卡片2", panel.getDataList().get(3).content);
        assertEquals("卡片1", panel.getDataList().get(4).content);
    }

    @Test
    public void H2_swipesLeftToSkipAndRightToLikeAndGetDogFood() throws Exception {
        Map<String, Object> merchant = merchantWith(10);
        Map<String, Object> viewer = newUser("1");
        // The handout names the viewer as recipient, so the viewer can collect the 3 units from
        // this post.
        Map<String, Object> dogPost = Feeds.addPost(backend, id(merchant), "商家送狗粮", image());
        Feeds.handOut(backend, dogPost, 3, "谢谢光临", id(viewer));
        // This post is added last, so it lies on top: the left swipe hits it, and the right swipe
        // hits the dog food post below.
        Map<String, Object> plain = Feeds.addPost(backend, id(newUser("1")), "普通", image());
        CardSlidePanel panel = deck(viewer);

        swipe(panel, -1);
        assertTrue(list(plain, "swipes").contains(id(viewer)));
        assertFalse(list(plain, "likes").contains(id(viewer)));
        // A plain skip must not show the dog food popup, so no popup window exists yet.
        assertNull(popup());

        // Clearing the played sounds here means the bark check in assertDogFoodShown only counts a
        // bark caused by the right swipe.
        shadowOf(bark()).clearPlayed();
        swipe(panel, 1);
        assertTrue(list(dogPost, "likes").contains(id(viewer)));
        // The viewer's balance equals the 3 handed out, and a record keyed by the viewer names the
        // merchant in from_id.
        assertEquals(3.0, (Double) viewer.get("dogfood"), 0.001);
        assertEquals(id(merchant), Backend.find(backend.records, "member_id", id(viewer)).get("from_id"));
        assertDogFoodShown();
    }

    @Test
    public void H3_cardButtonsChatCommentReportLikeAndCollect() throws Exception {
        Map<String, Object> author = newUser("1");
        // The second post is added first, so the newer 第一张 is on top; the chat, comment and report
        // buttons act on it.
        Map<String, Object> second = Feeds.addPost(backend, id(author), "第二张", image());
        Map<String, Object> top = Feeds.addPost(backend, id(author), "第一张", image());
        Map<String, Object> viewer = newUser("1");
        CardSlidePanel panel = deck(viewer);
        Activity main = (Activity) panel.getContext();

        click(main, R.id.card_pinglun_btn);
        Intent chat = nextIntent();
        // The chat button does not open an app screen; it starts an intent with the rong scheme
        // whose targetId is the card author.
        assertEquals("rong", chat.getData().getScheme());
        assertEquals(id(author), chat.getData().getQueryParameter("targetId"));

        click(main, R.id.card_xiaoxi_btn);
        Intent comment = nextIntent();
        assertEquals(CardDetailActivity.class.getName(), comment.getComponent().getClassName());
        assertEquals("1", comment.getStringExtra("from_home_pinglun"));
        assertEquals(id(top), comment.getStringExtra("fid"));

        // Position 1 of the dialog list is the reason stored as 广告骚扰; after the report the
        // reported card leaves the deck, so 第二张 moves to the top.
        click(main, R.id.card_jubao_btn);
        pickInDialog(R.id.me_lv, 1);
        assertEquals("举报成功", toast());
        Map<String, Object> report = Backend.find(backend.reports, "feed_id", id(top));
        assertEquals(id(viewer), report.get("member_id"));
        assertEquals("广告骚扰", report.get("reason"));
        assertEquals("第二张", panel.getCurrentSelection().content);

        click(main, R.id.card_dianzan_btn);
        // The like runs through the same fly-out animation as a swipe, so the test waits before
        // checking that the like landed in both likes and swipes.
        wait(400);
        assertEquals(Arrays.asList(id(viewer)), list(second, "likes"));
        assertTrue(list(second, "swipes").contains(id(viewer)));

        // A role-2 user, the same role merchantWith uses; for it the report button reads 收藏 and
        // collecting stores the card author in userCollects.
        Map<String, Object> merchant = newUser("2");
        // A fresh post by the author goes on top of the merchant's deck, so the collect button
        // targets that author.
        Feeds.addPost(backend, id(author), "商家看到的", image());
        panel = deck(merchant);
        main = (Activity) panel.getContext();
        assertEquals("收藏", text(main, R.id.card_jubao_btn));
        click(main, R.id.card_jubao_btn);
        assertEquals("收藏成功", toast());
        assertEquals(id(author), Backend.find(backend.userCollects, "member_id", id(merchant)).get("collect_member_id"));
    }

    @Test
    public void H3_ownCardRefusesLikeChatAndCollect() throws Exception {
        Map<String, Object> merchant = newUser("2");
        Map<String, Object> own = Feeds.addPost(backend, id(merchant), "我自己的", image());
        CardSlidePanel panel = deck(merchant);
        Activity main = (Activity) panel.getContext();
        // On one's own card the like is refused with a toast, the card stays on top and no like is
        // stored.
        click(main, R.id.card_dianzan_btn);
        wait(400);
        assertEquals("不能给自己点赞哦", toast());
        assertEquals("我自己的", panel.getCurrentSelection().content);
        assertTrue(list(own, "likes").isEmpty());
        click(main, R.id.card_pinglun_btn);
        assertEquals("不能和自己聊天哦", toast());
        // The refused chat must start nothing, so the started-activity queue stays empty.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        click(main, R.id.card_jubao_btn);
        assertEquals("不能收藏自己哦", toast());
        assertNull(Backend.find(backend.userCollects, "member_id", id(merchant)));
    }

    @Test
    public void H4_showsPostDetailFullTextAndReportsViewTime() throws Exception {
        Map<String, Object> author = newUser("1");
        // Two images and a text with a link: the detail header shows the text prefixed 1/2 for the
        // first of two pages.
        Map<String, Object> post = Feeds.addPost(backend, id(author), "今天天气很好 http://example.com/a", image(), image());
        // Adding to the returned list stores the like only because addPost already put a likes
        // list in the map; for a missing key list() hands back a new list that the map never sees.
        list(post, "likes").add(id(newUser("1")));
        CardSlidePanel panel = deck(newUser("1"));
        // Clicking the top card opens the detail with the CardFragment class name as its from
        // extra.
        panel.getViewList().get(0).performClick();
        Intent intent = nextIntent();
        assertEquals(CardFragment(), intent.getStringExtra("from"));
        ActivityController<CardDetailActivity> c = Robolectric.buildActivity(CardDetailActivity.class, intent).setup();
        idle();
        CardDetailActivity act = c.get();
        View head = header(act);
        assertEquals("评论(0)", text(head, R.id.comment_count));
        assertEquals("点赞(1)", text(head, R.id.digg_count));
        assertEquals("1/2 今天天气很好 http://example.com/a", text(head, R.id.content));
        assertEquals(2, ((ViewPager) head.findViewById(R.id.view_pager)).getAdapter().getCount());

        // Clicking the content opens the full-text screen with the whole text and the author as
        // UID.
        head.findViewById(R.id.content).performClick();
        ArticleDetailActivity full = next(ArticleDetailActivity.class);
        assertEquals("今天天气很好 http://example.com/a", text(full, R.id.txtContent));
        assertEquals(id(author), full.getIntent().getStringExtra(ArticleDetailActivity.UID));

        // The pause and resume, the timed wait and the final pause and stop are what leads to a
        // visit record on the author; its see_time is checked as the string 7.
        c.pause().resume();
        wait(6000);
        c.pause().stop();
        idle();
        Map<String, Object> visit = HomeJobsTest.<Map<String, Object>>list(author, "visits").get(0);
        assertEquals(Config.getLoginInfo().getId(), visit.get("member_id"));
        assertEquals("7", visit.get("see_time"));
    }

    @Test
    public void H5_listsWritesRepliesLikesCopiesAndDeletesComments() throws Exception {
        Map<String, Object> author = newUser("1");
        Map<String, Object> post = Feeds.addPost(backend, id(author), "求评论", image());
        // The author's own comment, kept as theirs so the reply below can be checked against its
        // id.
        Map<String, Object> theirs = Feeds.addComment(backend, post, id(author), "沙发", null);
        Map<String, Object> viewer = newUser("1");
        CardDetailActivity act = detail(viewer, post);
        assertEquals(1, comments(act));
        assertEquals("沙发", text(row(act, 0), R.id.content));

        // Typing in the search field and pressing down adds the viewer's comment as row 1 and
        // raises the header count to 2.
        type(act, R.id.search, "我来评论");
        click(act, R.id.down);
        assertEquals(2, comments(act));
        assertEquals("我来评论", text(row(act, 1), R.id.content));
        assertEquals("评论(2)", text(header(act), R.id.comment_count));
        // The reply button is hidden on the viewer's own comment.
        assertEquals(View.GONE, row(act, 1).findViewById(R.id.add_huifu).getVisibility());

        // Replying to row 0 switches the hint to the author's nickname; the reply is stored as the
        // third comment with reply_id set to theirs, and the hint returns to 说点什么 afterwards.
        row(act, 0).findViewById(R.id.add_huifu).performClick();
        assertEquals("回复:" + author.get("nickname"), ((TextView) act.findViewById(R.id.search)).getHint().toString());
        type(act, R.id.search, "谢谢");
        click(act, R.id.down);
        assertEquals(author.get("nickname") + ":", text(row(act, 2), R.id.tonickname));
        assertEquals(id(theirs), HomeJobsTest.<Map<String, Object>>list(post, "comments").get(2).get("reply_id"));
        assertEquals("说点什么", ((TextView) act.findViewById(R.id.search)).getHint().toString());

        // Liking a comment shows 1 on the row and stores the viewer in that comment's likes list.
        row(act, 0).findViewById(R.id.ll_dianzan).performClick();
        idle();
        assertEquals("1", text(row(act, 0), R.id.digg_count));
        assertEquals(Arrays.asList(id(viewer)), list(theirs, "likes"));

        // On the viewer's own comment, ll_no in the long-press dialog copies the text to the
        // clipboard.
        row(act, 1).performLongClick();
        click(dialog(), R.id.ll_no);
        ClipboardManager cm = (ClipboardManager) act.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("我来评论", cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("评论内容已经复制到粘贴板", toast());

        // On another user's comment the ll_yes choice is hidden, so it cannot be deleted from
        // here.
        row(act, 0).performLongClick();
        assertEquals(View.GONE, dialog().findViewById(R.id.ll_yes).getVisibility());
        // Two ll_yes clicks: dialog() returns the newest dialog, so the second click acts on the
        // dialog the first one opened. Afterwards the reply 谢谢 moves up to row 1 and the post
        // holds 2 comments again.
        row(act, 1).performLongClick();
        click(dialog(), R.id.ll_yes);
        click(dialog(), R.id.ll_yes);
        assertEquals(2, comments(act));
        assertEquals("谢谢", text(row(act, 1), R.id.content));
        assertEquals(2, ((List<?>) post.get("comments")).size());
    }

    @Test
    public void H5_failedCommentLikeOrEmptyCommentChangesNothing() throws Exception {
        Map<String, Object> author = newUser("1");
        Map<String, Object> post = Feeds.addPost(backend, id(author), "点赞", image());
        Feeds.addComment(backend, post, id(author), "楼主", null);
        CardDetailActivity act = detail(newUser("1"), post);
        row(act, 0).findViewById(R.id.ll_dianzan).performClick();
        idle();
        // A second like on the same comment only shows the already-liked toast; the row count
        // stays at 1.
        row(act, 0).findViewById(R.id.ll_dianzan).performClick();
        idle();
        assertEquals("您已经赞过了", toast());
        // The header like adds the post's own first like, separate from the comment's.
        header(act).findViewById(R.id.ll_dianzan).performClick();
        idle();
        assertEquals("点赞(1)", text(header(act), R.id.digg_count));
        assertEquals("1", text(row(act, 0), R.id.digg_count));

        // Pressing down with an empty field adds no comment, on screen or in the post.
        click(act, R.id.down);
        assertEquals(1, comments(act));
        assertEquals(1, list(post, "comments").size());
    }

    @Test
    public void H6_likesPostReportsItOrCollectsAuthor() throws Exception {
        Map<String, Object> author = newUser("1");
        Map<String, Object> post = Feeds.addPost(backend, id(author), "举报我", image());
        Map<String, Object> viewer = newUser("1");
        CardDetailActivity act = detail(viewer, post);
        View head = header(act);
        assertEquals("举报", text(head, R.id.jubao_text));
        head.findViewById(R.id.ll_dianzan).performClick();
        idle();
        assertEquals("点赞(1)", text(head, R.id.digg_count));
        assertEquals(Arrays.asList(id(viewer)), list(post, "likes"));

        head.findViewById(R.id.ll_jubao).performClick();
        idle();
        // Position 4 needs a typed reason; confirming without one only shows a toast, so the
        // dialog is opened and picked again before typing.
        pickInDialog(R.id.me_lv, 4);
        click(dialog(), R.id.btn_confim);
        assertEquals("请填写举报原因", toast());
        head.findViewById(R.id.ll_jubao).performClick();
        idle();
        pickInDialog(R.id.me_lv, 4);
        type(dialog(), R.id.message, "内容抄袭");
        click(dialog(), R.id.btn_confim);
        assertEquals("举报成功", toast());
        // The typed message becomes the report reason, and tid is the post author.
        Map<String, Object> report = Backend.find(backend.reports, "feed_id", id(post));
        assertEquals("内容抄袭", report.get("reason"));
        assertEquals(id(author), report.get("tid"));

        // A merchant sees 收藏 in the same header slot, and pressing it collects the author.
        Map<String, Object> merchant = newUser("2");
        act = detail(merchant, post);
        assertEquals("收藏", text(header(act), R.id.jubao_text));
        header(act).findViewById(R.id.ll_jubao).performClick();
        idle();
        assertEquals("收藏成功", toast());
        assertEquals(id(author), Backend.find(backend.userCollects, "member_id", id(merchant)).get("collect_member_id"));
    }

    @Test
    public void H6_likesAndOpensCommentMenuWhenTheDetailFailed() throws Exception {
        Map<String, Object> author = newUser("1");
        Map<String, Object> post = Feeds.addPost(backend, id(author), "作者已注销", image());
        Feeds.addComment(backend, post, id(newUser("1")), "路过", null);
        Map<String, Object> viewer = newUser("1");
        // The author is removed so loading the detail fails with 用户不存在; the finally block puts the
        // author back even when an assertion throws, so the removal lasts only for this body.
        backend.users.remove(id(author));
        try {
            CardDetailActivity act = detail(viewer, post);
            assertEquals("用户不存在", toast());
            // With the detail failed, the avatar starts nothing, the comment menu offers no
            // delete, yet liking the post still works.
            click(act, R.id.icon2);
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            row(act, 0).performLongClick();
            assertEquals(View.GONE, dialog().findViewById(R.id.ll_yes).getVisibility());
            header(act).findViewById(R.id.ll_dianzan).performClick();
            idle();
            assertEquals(Arrays.asList(id(viewer)), list(post, "likes"));
        } finally {
            backend.users.put(id(author), author);
        }
    }

    /**
     * Native graphics mode makes bitmap work on the kept JPEG files run for real, which the
     * saved-image check needs.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void H7_collectsPostOrSavesShownImage() throws Exception {
        Map<String, Object> post = Feeds.addPost(backend, id(newUser("1")), "收藏我", image());
        Map<String, Object> viewer = newUser("1");
        CardDetailActivity act = detail(viewer, post);
        // The long-press menu on the header image: ll_yes collects the post, and a second collect
        // is refused; ll_no downloads the shown image.
        header(act).findViewById(R.id.re_top).performLongClick();
        click(dialog(), R.id.ll_yes);
        assertEquals("收藏成功", toast());
        assertEquals(id(viewer), Backend.find(backend.collects, "feed_id", id(post)).get("member_id"));
        header(act).findViewById(R.id.re_top).performLongClick();
        click(dialog(), R.id.ll_yes);
        assertEquals("已经收藏过了", toast());

        header(act).findViewById(R.id.re_top).performLongClick();
        click(dialog(), R.id.ll_no);
        assertEquals("开始下载图片...", toast());
        // The download first toasts its start; the test polls until a different toast appears,
        // which assertSaved then parses.
        until(() -> !"开始下载图片...".equals(toast()));
        assertSaved();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void H8_fullScreenViewerSavesImageToPhone() throws Exception {
        Map<String, Object> post = Feeds.addPost(backend, id(newUser("1")), "看大图", image(), image());
        CardDetailActivity act = detail(newUser("1"), post);
        ViewPager pager = (ViewPager) header(act).findViewById(R.id.view_pager);
        // Clicking page 1 opens the full-screen viewer dialog with two pages, positioned on the
        // same index.
        page(pager, 1).performClick();
        Dialog viewer = dialog();
        ViewPager full = (ViewPager) viewer.findViewById(R.id.viewpager);
        assertEquals(2, full.getAdapter().getCount());
        assertEquals(1, full.getCurrentItem());
        // A long press on the shown image opens a menu whose first entry saves the picture.
        page(full, 1).findViewById(R.id.img_show).performLongClick();
        idle();
        ListView menu = (ListView) dialog().findViewById(R.id.list);
        assertEquals("保存图片到手机", ((TextView) menu.getAdapter().getView(0, null, menu).findViewById(R.id.text)).getText());
        menu.performItemClick(null, 0, 0);
        until(() -> toast() != null);
        assertSaved();
        // Saving leaves the full-screen viewer open.
        assertTrue(viewer.isShowing());
    }

    @Test
    public void H9_claimsDogFoodByFourthButtonAndPastLastImage() throws Exception {
        Map<String, Object> merchant = merchantWith(10);
        Map<String, Object> viewer = newUser("1");
        // 第二份 hands out 2 with no named recipients; 第一份, added later and so on top, hands out 4 to
        // the viewer and one other user.
        Map<String, Object> second = Feeds.addPost(backend, id(merchant), "第二份", image());
        Feeds.handOut(backend, second, 2, "");
        Map<String, Object> first = Feeds.addPost(backend, id(merchant), "第一份", image());
        Feeds.handOut(backend, first, 4, "", id(viewer), id(newUser("1")));
        CardSlidePanel panel = deck(viewer);
        shadowOf(bark()).clearPlayed();
        click((Activity) panel.getContext(), R.id.card_gouliang_btn);
        // After claiming from the top card the viewer's balance is asserted as 2.0, and the popup
        // and bark follow.
        assertEquals(2.0, (Double) viewer.get("dogfood"), 0.001);
        assertDogFoodShown();
        Intent intent = nextIntent();
        assertEquals(CardFragment(), intent.getStringExtra("from"));

        // the first post's dog food is claimed: dragging past its last image opens the author
        CardDetailActivity act = start(CardDetailActivity.class, intent);
        // Dragging past the last image of an already claimed post adds nothing and opens the
        // merchant's business profile instead.
        dragPastEnd((ViewPager) header(act).findViewById(R.id.view_pager));
        assertEquals(2.0, (Double) viewer.get("dogfood"), 0.001);
        Intent profile = nextIntent();
        assertEquals(Me_BusinessdateActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(id(merchant), profile.getStringExtra("sid"));

        // opened elsewhere (no "from"): the claim barks and the screen closes
        shadowOf(bark()).clearPlayed();
        // Passing null keeps the viewer signed in; this intent carries no from extra, so the claim
        // on 第二份 barks, raises the balance from 2.0 to 3.0 and finishes the screen.
        act = detail(null, second);
        dragPastEnd((ViewPager) header(act).findViewById(R.id.view_pager));
        assertEquals(3.0, (Double) viewer.get("dogfood"), 0.001);
        assertTrue(shadowOf(bark()).wasResourcePlayed(R.raw.dog_bark));
        assertTrue(act.isFinishing());
    }

    /**
     * Native graphics mode is used because the picked JPEG files go through bitmap work while
     * publishing.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void H10_publishesPostWithImagesChoosingWhoSeesIt() throws Exception {
        Map<String, Object> user = newUser("1");
        signIn(user);
        FaBuAct act = start(FaBuAct.class);
        type(act, R.id.content, "新动态");
        addImages(act, 2);
        click(act, R.id.tv_yinsi);
        // The scope picker is started for a result and told the current scope, 公开.
        ShadowActivity.IntentForResult req = shadowOf(act).getNextStartedActivityForResult();
        assertEquals("公开", req.intent.getStringExtra("yinsi"));
        FenXiangFanWeiActivity scope = start(FenXiangFanWeiActivity.class, req.intent);
        ListView rows = (ListView) scope.findViewById(R.id.me_lv);
        // Row 1 of the scope list gives the label 仅自己可见 with a trailing space, as asserted below.
        rows.performItemClick(null, 1, 1);
        answer(act, req, scope);
        assertEquals("仅自己可见 ", text(act, R.id.tv_yinsi));

        click(act, R.id.submit);
        assertEquals("发布成功", toast());
        assertTrue(act.isFinishing());
        Intent home = nextIntent();
        assertEquals(Me_homepageActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(id(user), home.getStringExtra("TAG_MEMBERID"));
        // The new post is the last entry in backend.posts.
        Map<String, Object> post = backend.posts.get(backend.posts.size() - 1);
        assertEquals(id(user), post.get("member_id"));
        assertEquals("新动态", post.get("content"));
        assertEquals("3", post.get("status"));
        assertEquals(2, list(post, "images").size());
    }

    @Test
    public void H10_scopeFriendPickIsCappedAndAnEmptyPickCountsNone() throws Exception {
        Map<String, Object> merchant = newUser("2");
        Map<String, Object> friend = newUser("1");
        // Two friends, each linked both ways.
        befriend(merchant, friend);
        befriend(merchant, newUser("1"));
        signIn(merchant);
        // money 1 is the dog food budget handed to the friend picker.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FenXiangFanWeiActivity.class)
                .putExtra("yinsi", "公开").putExtra("money", 1);
        FenXiangFanWeiActivity act = start(FenXiangFanWeiActivity.class, intent);
        click(act, R.id.ll_add_user);
        ShadowActivity.IntentForResult req = shadowOf(act).getNextStartedActivityForResult();
        ChooseFriendActivity choose = start(ChooseFriendActivity.class, req.intent);
        ListView friends = (ListView) choose.findViewById(R.id.country_lvcountry);
        assertEquals(2, friends.getAdapter().getCount());
        // The second pick is refused for lack of dog food, so the result below carries only the
        // first friend's id.
        friends.performItemClick(null, 0, 0);
        friends.performItemClick(null, 1, 1);
        idle();
        assertEquals("狗粮不够选择更多的好友哦", toast());
        assertEquals("0", text(choose, R.id.tv_num));
        click(choose, R.id.btnChoose);
        assertEquals(id(friend), shadowOf(choose).getResultIntent().getStringExtra(ChooseFriendActivity.TAG_SELECTIDS));
        answer(act, req, choose);
        assertEquals("已选中1人", text(act, R.id.tvHasSelectPerson));

        // Opening the picker again and confirming with no pick clears the label, so an earlier
        // pick is not carried over.
        click(act, R.id.ll_add_user);
        req = shadowOf(act).getNextStartedActivityForResult();
        choose = start(ChooseFriendActivity.class, req.intent);
        click(choose, R.id.btnChoose);
        answer(act, req, choose);
        assertEquals("", text(act, R.id.tvHasSelectPerson));
    }

    @Test
    public void H11_merchantPublishesPostHandingOutDogFood() throws Exception {
        Map<String, Object> merchant = merchantWith(100);
        Map<String, Object> friend = newUser("1");
        befriend(merchant, friend);
        signIn(merchant);
        FaBuAct act = start(FaBuAct.class);
        // The dog food row is shown for the merchant, and the scope button refuses to open until
        // an amount is set.
        assertEquals(View.VISIBLE, act.findViewById(R.id.ll_sagouliang).getVisibility());
        click(act, R.id.tv_yinsi);
        assertEquals("请先选择要发的狗粮数目", toast());

        click(act, R.id.ll_sagouliang);
        ShadowActivity.IntentForResult req = shadowOf(act).getNextStartedActivityForResult();
        FaGouLiangFaBuActivity food = start(FaGouLiangFaBuActivity.class, req.intent);
        assertEquals("100袋", text(food, R.id.tv_myGouliang));
        // An amount of 2.5 with a note; ivCommon returns both to the publish screen.
        type(food, R.id.edit_gouliang, "2.5");
        type(food, R.id.edit_content, "进店有礼");
        click(food, R.id.ivCommon);
        answer(act, req, food);
        assertEquals("2.5袋", text(act, R.id.tv_gouliang));

        click(act, R.id.tv_yinsi);
        req = shadowOf(act).getNextStartedActivityForResult();
        // The friend picker gets the amount as an int extra, so 2.5 arrives as 2.
        assertEquals(2, req.intent.getIntExtra("money", 0));
        ChooseFriendActivity choose = start(ChooseFriendActivity.class, req.intent);
        ((ListView) choose.findViewById(R.id.country_lvcountry)).performItemClick(null, 0, 0);
        click(choose, R.id.btnChoose);
        answer(act, req, choose);
        assertEquals("已选中:1人", text(act, R.id.tv_yinsi));

        type(act, R.id.content, "新店开业");
        addImages(act, 1);
        click(act, R.id.submit);
        assertEquals("发布成功", toast());
        Map<String, Object> post = backend.posts.get(backend.posts.size() - 1);
        assertEquals(2.5, (Double) post.get("pay_count"), 0.001);
        assertEquals(Arrays.asList(id(friend)), post.get("pay_members"));
        assertEquals("进店有礼", post.get("remarks"));
        // Publishing debits the handed-out amount: 100 minus 2.5 leaves 97.5.
        assertEquals(97.5, (Double) merchant.get("dogfood"), 0.001);
    }

    @Test
    public void H11_publishChecksAndRecipientsByDistance() throws Exception {
        signIn(newUser("1"));
        FaBuAct act = start(FaBuAct.class);
        // A role-1 user with nothing entered gets the text-or-image toast.
        click(act, R.id.submit);
        assertEquals("图片或文字必须填写一个", toast());

        Map<String, Object> merchant = merchantWith(1);
        signIn(merchant);
        act = start(FaBuAct.class);
        // For a merchant the checks come one at a time: content first, then an image, then the dog
        // food amount.
        click(act, R.id.submit);
        assertEquals("内容不可为空！", toast());
        type(act, R.id.content, "开业");
        click(act, R.id.submit);
        assertEquals("请上传图片", toast());
        addImages(act, 1);
        click(act, R.id.submit);
        assertEquals("需要发布狗粮!", toast());
        click(act, R.id.ll_sagouliang);
        // The amount result is fed straight back without starting the amount screen.
        shadowOf(act).receiveResult(shadowOf(act).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra(FaGouLiangFaBuActivity.TAG_NUMBER, "2"));
        int count = backend.posts.size();
        click(act, R.id.submit);
        assertEquals("发布朋友圈", text(dialog(), R.id.txtTitle));
        click(dialog(), R.id.ll_yes);
        // A balance of 1 cannot cover 2, so after confirming the dialog no post is added.
        assertEquals("狗粮余额不足", toast());
        assertEquals(count, backend.posts.size());

        // Topping up 1.0 raises the balance to 2, enough for the same submission.
        backend.dogfood(id(merchant), 1.0, "12", "微信充值", "");
        click(act, R.id.submit);
        click(dialog(), R.id.ll_yes);
        assertEquals("发布成功", toast());
        // No recipients were picked, so pay_members is stored empty.
        assertTrue(list(backend.posts.get(count), "pay_members").isEmpty());
    }

    @Test
    public void H12_firstUseGuideShowsOnceAndStepsOnTouch() {
        signIn(newUser("1"));
        MainActivity main = start(MainActivity.class);
        FrameLayout nav = (FrameLayout) main.findViewById(R.id.navContainer);
        // The guide sits as the second child of navContainer on first use.
        assertEquals(2, nav.getChildCount());
        View guide = nav.getChildAt(1);
        // Five tap pairs step through the guide, after which it is removed and CONFIG_FIRST is
        // stored as 1.
        for (int i = 0; i < 5; i++) {
            touch(guide, MotionEvent.ACTION_DOWN, 10, 10);
            touch(guide, MotionEvent.ACTION_UP, 10, 10);
        }
        assertEquals(1, nav.getChildCount());
        assertEquals("1", Config.getConfigInfo(main, "CONFIG_FIRST", "0"));
        // A second start reads that flag and adds no guide.
        main = start(MainActivity.class);
        assertEquals(1, ((FrameLayout) main.findViewById(R.id.navContainer)).getChildCount());
    }

    @Test
    public void H13_opensAuthorsAndCommentersProfiles() throws Exception {
        Map<String, Object> author = newUser("1");
        Map<String, Object> post = Feeds.addPost(backend, id(author), "看主页", image());
        Map<String, Object> shop = newUser("2");
        Feeds.addComment(backend, post, id(shop), "来店里坐坐", null);
        CardDetailActivity act = detail(newUser("3"), post);
        // The avatar of a role-1 author opens the user profile; a role-2 commenter's head image
        // opens the business profile.
        click(act, R.id.icon2);
        assertProfile(Me_UserdateActivity.class, author);
        row(act, 0).findViewById(R.id.head_img).performClick();
        assertProfile(Me_BusinessdateActivity.class, shop);

        Map<String, Object> media = newUser("3");
        // The full-text screen with TYPE 3 opens the media profile of its UID.
        Intent full = new Intent(act, ArticleDetailActivity.class).putExtra(ArticleDetailActivity.UID, id(media))
                .putExtra(ArticleDetailActivity.TYPE, "3").putExtra(ArticleDetailActivity.CONTENT, "全文");
        click(start(ArticleDetailActivity.class, full), R.id.icon2);
        assertProfile(Me_MediadateActivity.class, media);
    }

    // ---- helpers

    @SuppressWarnings("unchecked")
    private static <T> List<T> list(Map<String, Object> m, String key) {
        // A missing key yields a new empty list that is not put into the map, so adding to it
        // stores nothing.
        return m.get(key) == null ? new ArrayList<T>() : (List<T>) m.get(key);
    }

    private static String CardFragment() {
        // Class name the card deck sends as the detail screen's from extra.
        return com.stone.card.CardFragment.class.getName();
    }

    private Map<String, Object> merchantWith(double dogfood) {
        // A role-2 user credited with the given dog food through the backend.
        Map<String, Object> m = newUser("2");
        backend.dogfood(id(m), dogfood, "12", "微信充值", "");
        return m;
    }

    private void befriend(Map<String, Object> a, Map<String, Object> b) {
        // Friendship is stored as id pairs joined by a bar, one entry for each direction.
        backend.friends.add(id(a) + "|" + id(b));
        backend.friends.add(id(b) + "|" + id(a));
    }

    private File jpeg() throws Exception {
        // A 64 by 48 RGB picture written as a new temp JPEG on every call.
        File f = File.createTempFile("pic", ".jpg");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", f);
        return f;
    }

    /** A picture kept by the stand-in as an upload: its URL. */
    private String image() throws Exception {
        // Each call writes a new file, so every image belongs to one post.
        return backend.keepFile(jpeg());
    }

    /** Picks pictures through the image picker the upload view starts. */
    private void addImages(Activity act, int n) throws Exception {
        ViewGroup upload = (ViewGroup) act.findViewById(R.id.img_upload);
        // The last child of the upload view is the one that starts the picker.
        upload.getChildAt(upload.getChildCount() - 1).performClick();
        ShadowActivity.IntentForResult req = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(MulitImageAct.class.getName(), req.intent.getComponent().getClassName());
        // The picker must be MulitImageAct, started with request code 153.
        assertEquals(153, req.requestCode);
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            paths.add(jpeg().getPath());
        }
        // The picker's answer lists n fresh JPEG paths under imgs.
        shadowOf(act).receiveResult(req.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("imgs", paths));
    }

    private void answer(Activity act, ShadowActivity.IntentForResult req, Activity child) {
        // Relays a finished child's result code and data to the parent's pending request, then
        // lets the main looper run so the parent's handling is done before checks.
        assertTrue(child.isFinishing());
        shadowOf(act).receiveResult(req.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    private CardSlidePanel deck(Map<String, Object> user) {
        // Signs the user in and returns the card panel of a newly started main screen.
        signIn(user);
        return (CardSlidePanel) start(MainActivity.class).findViewById(R.id.image_slide_panel);
    }

    /** The detail screen as the collections and timelines open it; user null: whoever is signed in. */
    private CardDetailActivity detail(Map<String, Object> user, Map<String, Object> post) {
        // Only a given user is signed in; with null the current sign-in stays.
        if (user != null) {
            signIn(user);
        }
        Intent it = new Intent(RuntimeEnvironment.getApplication(), CardDetailActivity.class)
                .putExtra("fid", id(post)).putExtra("uid", String.valueOf(post.get("member_id")));
        return start(CardDetailActivity.class, it);
    }

    private static void touch(View v, int action, float x, float y) {
        // Builds a single-pointer event, dispatches it and recycles it, so no event object
        // outlives the call.
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Drags the top card sideways (dir -1 left, 1 right) and lets it fly out. */
    private void swipe(CardSlidePanel panel, int dir) {
        View top = panel.getViewList().get(0);
        // Starts at the top card's centre and drags half the panel width; on a 480-wide panel a
        // left swipe moves to x minus 120 and then x minus 240 before lifting.
        float x = top.getLeft() + top.getWidth() / 2f, y = top.getTop() + top.getHeight() / 2f;
        float dx = dir * panel.getWidth() / 2f;
        touch(panel, MotionEvent.ACTION_DOWN, x, y);
        touch(panel, MotionEvent.ACTION_MOVE, x + dx / 2, y);
        touch(panel, MotionEvent.ACTION_MOVE, x + dx, y);
        touch(panel, MotionEvent.ACTION_UP, x + dx, y);
        wait(400);
    }

    /** Drags the pager on its last page further on and lets go. */
    private void dragPastEnd(ViewPager pager) {
        // Starts 100 right of centre and drags left by 60, then 120, which is the direction of a
        // next page.
        float x = pager.getWidth() / 2f + 100, y = 20;
        touch(pager, MotionEvent.ACTION_DOWN, x, y);
        touch(pager, MotionEvent.ACTION_MOVE, x - 60, y);
        touch(pager, MotionEvent.ACTION_MOVE, x - 120, y);
        touch(pager, MotionEvent.ACTION_UP, x - 120, y);
        idle();
    }

    private static View page(ViewPager pager, int position) {
        PagerAdapter adapter = pager.getAdapter();
        // instantiateItem returns the page view for that position, so its children can be clicked
        // without scrolling.
        return (View) adapter.instantiateItem(pager, position);
    }

    private static ListView listView(CardDetailActivity act) {
        // The comment list sits inside a pull-to-refresh wrapper; its inner ListView holds the
        // headers, rows and footers.
        return ((PullToRefreshListView) act.findViewById(R.id.list)).getRefreshableView();
    }

    private static int comments(CardDetailActivity act) {
        ListView lv = listView(act);
        // Only comment rows count; with 5 adapter items, 1 header and 1 footer this gives 3.
        return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    private static View row(CardDetailActivity act, int i) {
        ListView lv = listView(act);
        // Row i is read past the header views, built new from the adapter each call.
        return lv.getAdapter().getView(lv.getHeaderViewsCount() + i, null, lv);
    }

    /** The post's head above the comments. */
    private static View header(CardDetailActivity act) {
        ListView lv = listView(act);
        // The post head is taken to be the last header view.
        return lv.getAdapter().getView(lv.getHeaderViewsCount() - 1, null, lv);
    }

    private static String text(Dialog d, int id) {
        // Searches the dialog's whole window.
        return text(d.getWindow().getDecorView(), id);
    }

    private Intent nextIntent() {
        // Takes the next started intent off the queue, so each call checks a different start;
        // fails if none was started.
        Intent it = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity started", it);
        return it;
    }

    private void assertProfile(Class<?> screen, Map<String, Object> user) {
        Intent it = nextIntent();
        // A profile start names the screen class and the user in the sid extra.
        assertEquals(screen.getName(), it.getComponent().getClassName());
        assertEquals(id(user), it.getStringExtra("sid"));
    }

    private static Dialog dialog() {
        // Always the most recently created dialog, so a click that opens a new dialog changes what
        // this returns.
        return ShadowDialog.getLatestDialog();
    }

    private void click(Dialog d, int id) {
        // Lets the main looper run after the click so the effects are visible to the checks.
        d.findViewById(id).performClick();
        idle();
    }

    private static void type(Dialog d, int id, String text) {
        ((TextView) d.findViewById(id)).setText(text);
    }

    private void pickInDialog(int listId, int position) {
        ListView lv = (ListView) dialog().findViewById(listId);
        // A freshly built row view is passed as the clicked view, with its position as both
        // position and id.
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
        idle();
    }

    /** The toast names the saved picture's file under Config.IMAGE_SAVE_DIR. */
    private void assertSaved() {
        // Strips the message around the path; if the toast does not match, the whole toast is
        // left, fails the prefix check and becomes the failure message.
        String path = toast().replaceFirst("^图片保存在 (.*) 目录下$", "$1");
        assertTrue(toast(), path.startsWith(Config.IMAGE_SAVE_DIR) && new File(path).length() > 0);
    }

    private static SoundPool bark() {
        // The dog bark SoundPool from the DogBarkManager singleton, whose played sounds the shadow
        // records.
        return DogBarkManager.getInstance().mDogBark;
    }

    /** The "dog food received" window was shown (its animation ends it at once here) and barked. */
    private static void assertDogFoodShown() {
        // The popup's content must be an ImageView, and the dog bark sound must have played.
        assertTrue(popup().getContentView() instanceof ImageView);
        assertTrue(shadowOf(bark()).wasResourcePlayed(R.raw.dog_bark));
    }

    private static PopupWindow popup() {
        // The latest popup window shown in the application, or null when none was shown.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

}
