package com.obritor;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.obritor.dogfood.R;
import com.obritor.fagouliang.FaGouLiangFaBuActivity;
import com.obritor.geren.Me_GouLiangActivity;
import com.obritor.geren.Me_GouLiangAddAccountActivity;
import com.obritor.geren.Me_GouLiangChongZhiActivity;
import com.obritor.geren.Me_GouLiangDetailActivity;
import com.obritor.geren.Me_GouLiangTiXianActivity;
import com.obritor.server.Wallet;
import com.obritor.support.uibase.DetailsForWebActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class WalletJobsTest extends AppTest {

    /**
     * Runs after every test so a paid flag set by one test cannot make the next test's payment
     * succeed.
     */
    @After
    public void resetPay() {
        PayTask.setTestPaid(false);
        WXAPIFactory.setTestPaid(false);
    }

    @Test
    public void W1_hubShowsBalanceAndOpensItsScreens() {
        Map<String, Object> u = userWith("1", 30);
        ActivityController<Me_GouLiangActivity> c = Robolectric.buildActivity(Me_GouLiangActivity.class).setup();
        idle();
        Me_GouLiangActivity hub = c.get();
        assertEquals("30", text(hub, R.id.gouliang));
        assertEquals(View.VISIBLE, hub.findViewById(R.id.bt_tixian).getVisibility());
        // The 5 is added on the server only; the hub shows 35 (30 + 5) only after pause and resume
        // make it load again.
        backend.dogfood(id(u), 5, "26", "收狗粮", "好友送的");
        c.pause().resume();
        idle();
        assertEquals("35", text(hub, R.id.gouliang));

        click(hub, R.id.icon2Area);
        next(Me_GouLiangDetailActivity.class);
        click(hub, R.id.bt_chongzhi);
        next(Me_GouLiangChongZhiActivity.class);
        click(hub, R.id.bt_tixian);
        next(Me_GouLiangTiXianActivity.class);
        click(hub, R.id.go_html);
        web("狗粮兑换说明");
    }

    @Test
    public void W2_topUpFailsUnpaidAndCreditsWhenPaid() {
        Map<String, Object> u = userWith("1", 10);
        Me_GouLiangChongZhiActivity act = start(Me_GouLiangChongZhiActivity.class);
        assertEquals("10袋", text(act, R.id.txtNumberOfDogFeed));
        click(act, R.id.icon2Area);
        web("帮助");

        type(act, R.id.et_money, "20");
        // No pay option is clicked, so the PayTask flag decides; it is still false, so payment is
        // cancelled.
        click(act, R.id.bt_queren);
        awaitToast("支付已取消");
        assertFalse(act.isFinishing());
        assertEquals(10.0, balance(u), 0);
        // An order is already on record for the unpaid attempt while the balance stays at 10.
        assertEquals(1, Wallet.orders(id(u)).size());

        PayTask.setTestPaid(true);
        click(act, R.id.bt_queren);
        awaitToast("充值成功");
        assertTrue(act.isFinishing());
        // 10 plus the paid 20 gives 30, recorded under type "13" with money 20.0.
        assertEquals(30.0, balance(u), 0);
        Map<String, Object> rec = lastRecord(u);
        assertEquals("13", rec.get("type"));
        assertEquals(20.0, rec.get("money"));
    }

    @Test
    public void topUpChecksAmountAndPaysByWeChat() {
        Map<String, Object> u = userWith("1", 10);
        Me_GouLiangChongZhiActivity act = start(Me_GouLiangChongZhiActivity.class);
        // An empty amount and an amount of 0 give the same message and create no order.
        click(act, R.id.bt_queren);
        assertEquals("请输入充值金额", toast());
        type(act, R.id.et_money, "0");
        click(act, R.id.bt_queren);
        assertEquals("请输入充值金额", toast());
        assertTrue(Wallet.orders(id(u)).isEmpty());

        // With WeChat picked the order type is "12", and only the WXAPIFactory flag makes it paid:
        // 10 + 5 = 15.
        click(act, R.id.rb_weixin_pay);
        type(act, R.id.et_money, "5");
        click(act, R.id.bt_queren);
        awaitToast("支付已取消");
        assertEquals("12", Wallet.orders(id(u)).get(0).get("type"));
        assertEquals(10.0, balance(u), 0);

        WXAPIFactory.setTestPaid(true);
        click(act, R.id.bt_queren);
        awaitToast("充值成功");
        assertEquals(15.0, balance(u), 0);
        assertEquals("12", lastRecord(u).get("type"));
    }

    @Test
    public void W3_withdrawsToTheAccount() {
        Map<String, Object> u = userWith("1", 100);
        Wallet.addAccount(backend, id(u), "1", "pay@example.com", "张三");
        Me_GouLiangTiXianActivity act = start(Me_GouLiangTiXianActivity.class);
        assertEquals("提现到支付宝帐户", text(act, R.id.bank_id));
        assertEquals("100袋", text(act, R.id.balance));
        // Dog food converts one to one, so 100 shows as ￥100.
        assertEquals("等于￥100", text(act, R.id.balance2));
        assertEquals("pay@example.com  修改", text(act, R.id.account));

        type(act, R.id.et_money, "30");
        click(act, R.id.bt_queren);
        assertEquals("确定提现到 :pay@example.com 吗?", text(ShadowDialog.getLatestDialog(), R.id.title));
        confirm();
        assertEquals("提现申请已提交", toast());
        assertTrue(act.isFinishing());
        // 100 minus 30 leaves 70; the withdrawal is recorded as type "41" with a negative amount.
        assertEquals(70.0, balance(u), 0);
        assertEquals("41", lastRecord(u).get("type"));
        assertEquals(-30.0, lastRecord(u).get("money"));
    }

    @Test
    public void withdrawRefusesWithoutAccountOrEnoughDogFood() {
        userWith("1", 10);
        Me_GouLiangTiXianActivity act = start(Me_GouLiangTiXianActivity.class);
        // Opening the screen without an account already warns, and submitting warns again.
        assertEquals("提现帐号未添加,请先添加帐号", toast());
        click(act, R.id.bt_queren);
        assertEquals("请添加提现账号", toast());
        click(act, R.id.ll_tixian);
        assertFalse(next(Me_GouLiangAddAccountActivity.class).getIntent().getBooleanExtra("hasAccount", true));

        // A second user is created and signed in, now with 50 and a type "2" account.
        Map<String, Object> u = userWith("1", 50);
        Wallet.addAccount(backend, id(u), "2", "wx_zhang", "张三");
        act = start(Me_GouLiangTiXianActivity.class);
        assertEquals("提现到微信帐户", text(act, R.id.bank_id));
        // An amount above the balance is undone back to the text before the edit: typing 51 into
        // the empty field leaves it empty, and 0.5 is refused the same way.
        type(act, R.id.et_money, "51");
        idle();
        assertEquals("", text(act, R.id.et_money));
        assertEquals("狗粮数不够啦!", toast());
        type(act, R.id.et_money, "0.5");
        assertEquals("", text(act, R.id.et_money));
        click(act, R.id.bt_queren);
        assertEquals("提现金额不能为空", toast());
        type(act, R.id.et_money, "1");
        EditText money = act.findViewById(R.id.et_money);
        // Inserting 9 before 1 makes 91, above 50, so the field returns to 1; replacing the 1 with
        // 45 stays within the balance and is kept.
        money.getText().insert(0, "9");
        idle();
        assertEquals("1", text(act, R.id.et_money));
        assertEquals("狗粮数不够啦!", toast());
        money.getText().replace(0, 1, "45");
        assertEquals("45", text(act, R.id.et_money));
        // get_all fills in the whole balance, 50.
        click(act, R.id.get_all);
        assertEquals("50", text(act, R.id.et_money));

        // The server balance drops to 5 while the field still asks for 50, so the server refuses,
        // the screen stays open and 5 remains.
        backend.dogfood(id(u), -45, "27", "发狗粮", "发给好友");
        click(act, R.id.bt_queren);
        confirm();
        assertEquals("狗粮余额不足", toast());
        assertFalse(act.isFinishing());
        assertEquals(5.0, balance(u), 0);
    }

    @Test
    public void W4_addsThenChangesTheAccount() {
        Map<String, Object> u = userWith("1", 0);
        Me_GouLiangTiXianActivity tx = start(Me_GouLiangTiXianActivity.class);
        click(tx, R.id.ll_tixian);
        Me_GouLiangAddAccountActivity add = next(Me_GouLiangAddAccountActivity.class);
        type(add, R.id.et_account, "pay@example.com");
        type(add, R.id.et_name, "张三");
        click(add, R.id.cb_check);
        click(add, R.id.bt_queren);
        assertEquals("请确认填写的账号:pay@example.com是否正确?", text(ShadowDialog.getLatestDialog(), R.id.title));
        confirm();
        assertEquals("添加成功", toast());
        assertTrue(add.isFinishing());
        Map<String, Object> acc = Wallet.account(id(u));
        // The saved account is type "1", with the typed name stored as title.
        assertEquals(Arrays.asList("1", "支付宝", "pay@example.com", "张三"),
                Arrays.asList(acc.get("type"), acc.get("bank_id"), acc.get("account"), acc.get("title")));
        // Kept to show that the second save changes this account rather than adding another.
        Object accountId = acc.get("id");

        tx = start(Me_GouLiangTiXianActivity.class);
        click(tx, R.id.ll_tixian);
        add = next(Me_GouLiangAddAccountActivity.class);
        assertEquals("pay@example.com", text(add, R.id.et_account));
        assertEquals("张三", text(add, R.id.et_name));
        click(add, R.id.rb_weixin_pay);
        assertEquals("", text(add, R.id.et_account));
        type(add, R.id.et_account, "wx_zhang");
        click(add, R.id.cb_check);
        click(add, R.id.bt_queren);
        confirm();
        assertEquals("修改成功", toast());
        acc = Wallet.account(id(u));
        // Same id with a new type "2" and bank_id: the account is updated in place.
        assertEquals(Arrays.asList(accountId, "2", "微信", "wx_zhang"),
                Arrays.asList(acc.get("id"), acc.get("type"), acc.get("bank_id"), acc.get("account")));

        click(add, R.id.user_xieyi);
        web("用户协议");
    }

    @Test
    public void W4_prefillCutsAStoredNameLongerThanEight() {
        Map<String, Object> u = userWith("1", 0);
        // The stored name has nine characters; the prefilled field keeps the first eight.
        Wallet.addAccount(backend, id(u), "1", "pay@example.com", "欧阳一二三四五六七");
        click(start(Me_GouLiangTiXianActivity.class), R.id.ll_tixian);
        Me_GouLiangAddAccountActivity add = next(Me_GouLiangAddAccountActivity.class);
        assertEquals("pay@example.com", text(add, R.id.et_account));
        assertEquals("欧阳一二三四五六", text(add, R.id.et_name));
    }

    @Test
    public void accountFormChecksAgreementAccountAndName() {
        Map<String, Object> u = userWith("1", 0);
        Me_GouLiangAddAccountActivity add = start(Me_GouLiangAddAccountActivity.class);
        // Checks run in a fixed order (agreement, then account, then name), and each message names
        // the first item missing; the account message follows the chosen pay option.
        click(add, R.id.bt_queren);
        assertEquals("请阅读用户协议", toast());
        click(add, R.id.cb_check);
        click(add, R.id.bt_queren);
        assertEquals("请输入支付宝账号", toast());
        click(add, R.id.rb_weixin_pay);
        click(add, R.id.bt_queren);
        assertEquals("请输入微信账号", toast());
        type(add, R.id.et_account, "wx_zhang");
        click(add, R.id.bt_queren);
        idle();
        assertEquals("请输入您的姓名", toast());
        type(add, R.id.et_name, "一二三四五六七八九十");
        // Ten characters typed, eight kept: the name field is capped at eight.
        assertEquals("一二三四五六七八", text(add, R.id.et_name));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // bt_queren is not clicked after the name is filled, so no confirm dialog exists and
        // nothing is saved; an unrelated dialog may still be the latest.
        assertTrue(dialog == null || dialog.findViewById(R.id.btn_confim) == null);
        assertNull(Wallet.account(id(u)));
    }

    @Test
    public void W5_historyFiltersByDirectionMemberTypeAndTime() {
        // me is the type "2" user whose history is read; user and media are the other parties in
        // its records, linked through from_id.
        Map<String, Object> me = newUser("2");
        Map<String, Object> user = newUser("1");
        Map<String, Object> media = newUser("3");
        backend.dogfood(id(me), 7, "29", "退回", "过期退回").put("add_time", "2000-01-01 08:00:00");
        backend.dogfood(id(me), 100, "13", "充值", "支付宝充值");
        backend.dogfood(id(me), -20, "28", "发狗粮", "发给用户").put("from_id", id(user));
        backend.dogfood(id(me), 5, "26", "收狗粮", "媒体送的").put("from_id", id(media));
        // This record belongs to user, not me, so it never appears in me's list.
        backend.dogfood(id(user), 20, "26", "领狗粮", "领取商家狗粮").put("from_id", id(me));
        signIn(me);
        Me_GouLiangActivity hub = start(Me_GouLiangActivity.class);
        // For this type "2" user the hub hides the withdraw button, unlike the type "1" hub in W1.
        assertEquals(View.GONE, hub.findViewById(R.id.bt_tixian).getVisibility());
        click(hub, R.id.icon2Area);
        Me_GouLiangDetailActivity act = next(Me_GouLiangDetailActivity.class);
        assertEquals(View.VISIBLE, act.findViewById(R.id.lin_title).getVisibility());
        assertEquals("20", text(act, R.id.tv_title));
        // Rows come in reverse of insertion order, so the record dated 2000 comes last.
        assertEquals(Arrays.asList("+5 媒体送的", "-20 发给用户", "+100 支付宝充值", "+7 过期退回"), rows(act));

        // tv_type2 keeps incoming records and tv_type3 outgoing ones; tv_type1 shows all again.
        click(act, R.id.tv_type2);
        assertEquals(Arrays.asList("+5 媒体送的", "+100 支付宝充值", "+7 过期退回"), rows(act));
        click(act, R.id.tv_type3);
        assertEquals(Arrays.asList("-20 发给用户"), rows(act));
        click(act, R.id.tv_type1);
        pick(act, R.id.ll_type5, R.id.tv_yz);
        assertEquals("一周", text(act, R.id.tv_type5));
        // The one-week filter drops only the record dated 2000.
        assertEquals(Arrays.asList("+5 媒体送的", "-20 发给用户", "+100 支付宝充值"), rows(act));
        pick(act, R.id.ll_type4, R.id.tv_sj);
        assertEquals("媒体", text(act, R.id.tv_type4));
        // tv_sj keeps the record from media, and tv_yh below keeps the one to user.
        assertEquals(Arrays.asList("+5 媒体送的"), rows(act));
        pick(act, R.id.ll_type4, R.id.tv_yh);
        assertEquals(Arrays.asList("-20 发给用户"), rows(act));
    }

    @Test
    public void W5_recycledRowShowsItsOwnAmountForAnotherType() {
        Map<String, Object> me = userWith("1", 100);
        backend.dogfood(id(me), 8, "30", "活动", "活动奖励");
        Me_GouLiangDetailActivity act = start(Me_GouLiangDetailActivity.class);
        ListView list = ((PullToRefreshListView) act.findViewById(R.id.list)).getRefreshableView();
        int first = list.getHeaderViewsCount();
        // Position first + 1 is the older +100 top-up; its view is then passed back as the
        // recycled view for position first.
        View row = list.getAdapter().getView(first + 1, null, list);
        assertEquals("+100", text(row, R.id.tv_num));
        row = list.getAdapter().getView(first, row, list);
        assertEquals("活动奖励", text(row, R.id.tv_content));
        // The reused row must show the newer record's own 8, not the +100 it held; type "30"
        // amounts carry no plus sign.
        assertEquals("8", text(row, R.id.tv_num));
    }

    @Test
    public void W6_presetFillsTheAmountTheBalanceCovers() {
        userWith("1", 100);
        FaGouLiangFaBuActivity act = start(FaGouLiangFaBuActivity.class);
        // The field starts at 1.11, and the 52 preset fits a balance of 100.
        assertEquals("1.11", text(act, R.id.edit_gouliang));
        click(act, R.id.rb_gouliang52);
        assertEquals("52", text(act, R.id.edit_gouliang));
        click(act, R.id.rb_gouliang521);
        // 521 exceeds 100, so it is refused and the field keeps 52.
        assertEquals("狗粮不够啦!!", toast());
        assertEquals("52", text(act, R.id.edit_gouliang));
        click(act, R.id.ivCommon);
        assertEquals("52", shadowOf(act).getResultIntent().getStringExtra(FaGouLiangFaBuActivity.TAG_NUMBER));
    }

    /** A new signed-in user of the type holding the dog food. */
    private Map<String, Object> userWith(String type, double dogfood) {
        // At a balance of 0 no top-up record is added, so lastRecord finds none for that user.
        Map<String, Object> u = newUser(type);
        if (dogfood > 0) {
            backend.dogfood(id(u), dogfood, "13", "充值", "支付宝充值");
        }
        signIn(u);
        return u;
    }

    private double balance(Map<String, Object> u) {
        // Reads the server's balance, not the screen's.
        return (Double) backend.users.get(id(u)).get("dogfood");
    }

    private Map<String, Object> lastRecord(Map<String, Object> u) {
        // Scans every record and keeps the last match, so the most recently added one wins;
        // returns null when the user has none.
        Map<String, Object> last = null;
        for (Map<String, Object> rec : backend.records) {
            if (id(u).equals(rec.get("member_id"))) {
                last = rec;
            }
        }
        return last;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Runs the main looper until the pay answer has been handled and shown. */
    private void awaitToast(String expected) {
        // Polls against a ten-second wall-clock deadline, idling the main looper and sleeping 5 ms
        // between checks, because the answer is handled only when the looper runs; the failure
        // message shows the toast last seen.
        long end = System.currentTimeMillis() + 10000;
        while (!expected.equals(toast())) {
            if (System.currentTimeMillis() > end) {
                fail("no toast " + expected + ", last: " + toast());
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // One more idle runs the work queued behind the toast, so checks such as isFinishing see
        // its effect.
        idle();
    }

    private void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confim).performClick();
        idle();
    }

    private void web(String title) {
        DetailsForWebActivity web = next(DetailsForWebActivity.class);
        assertEquals(title, web.getIntent().getStringExtra("title"));
        // The page content is passed as a data:text/html URL.
        assertTrue(web.getIntent().getStringExtra("url").startsWith("data:text/html"));
    }

    /** Opens the filter popup and picks the entry. */
    private void pick(Activity act, int filter, int entry) {
        click(act, filter);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(entry).performClick();
        idle();
        assertFalse(popup.isShowing());
    }

    /** Each shown record as "amount content". */
    private static List<String> rows(Activity act) {
        ListView list = ((PullToRefreshListView) act.findViewById(R.id.list)).getRefreshableView();
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        // Header and footer views of the pull-to-refresh list are skipped, and each row is built
        // fresh with no view to reuse.
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
            View row = adapter.getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.tv_num)).getText() + " "
                    + ((TextView) row.findViewById(R.id.tv_content)).getText());
        }
        return rows;
    }
}
