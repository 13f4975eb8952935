/*
 * Robolectric tests that drive the settings hub and each screen it opens: privacy choice, cache
 * size and clearing, invite code, blacklist, feedback, password change, mobile binding,
 * third-party account binding and real-name submission. Each test signs a user in, starts or
 * follows activities, types input or hands back fake results, and then checks the views, toasts
 * and records in `backend` and `Settings`. Launched intents are read back from the application or
 * activity shadow. Results are delivered by hand with `receiveResult`, so each test must click,
 * read the intent and answer it in that order. ShareSDK test users are shared static state, which
 * the `@After` method resets.
 */
package com.obritor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.obritor.base.Config;
import com.obritor.base.ImagePathProvider;
import com.obritor.dogfood.R;
import com.obritor.geren.Me_HeimingdanActivity;
import com.obritor.geren.Me_ShimingActivity;
import com.obritor.geren.Me_UpudPwdActivity;
import com.obritor.geren.Me_accountActivity;
import com.obritor.geren.Me_addphonectivity;
import com.obritor.geren.Me_upphonectivity;
import com.obritor.geren.Me_yijianfkActivity;
import com.obritor.geren.Me_yinsiActivity;
import com.obritor.server.Accounts;
import com.obritor.server.Settings;
import com.obritor.support.uibase.PhotoSelActivity;
import com.obritor.support.widget.MultiImageUploadView;
import com.obritor.ui.login.LoginActivity;
import com.obritor.ui.login.StartActivity;
import com.obritor.ui.setting.ReportCodeActivity;
import com.obritor.ui.setting.SettingActivity;
import com.wq.imageloader.MulitImageAct;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import javax.imageio.ImageIO;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Uses the `AppTest` helpers (`signIn`, `newUser`, `start`, `next`, `click`, `type`, `text`,
 * `toast`, `idle`) and its `backend` field, whose state the assertions read directly.
 */
public class SettingsJobsTest extends AppTest {

    /**
     * Clears the sign-in user for all three platforms after every test, because several tests set
     * one through `ShareSDK.setTestUser` and it must not carry into the next test.
     */
    @After
    public void removeSignInUsers() {
        for (String name : new String[]{QQ.NAME, Wechat.NAME, SinaWeibo.NAME}) {
            ShareSDK.setTestUser(name, null, null, null, null);
        }
    }

    @Test
    public void T1_hubShowsPrivacyCacheSizeAndOpensEntries() {
        signIn(newUser("1"));
        // `privacy_type` is stored as list position plus one. T4 starts at "1" with row 0 checked,
        // and clicking row 2 stores "3". Here "2" must show the second label.
        Config.putDataCache("privacy_type", "2");
        SettingActivity act = start(SettingActivity.class);
        assertEquals("只给youme看", text(act, R.id.tv_yinsi));
        // Accepts digits with at most one decimal followed by M, such as "0M" or "3.5M". The text
        // is also the failure message, so a mismatch shows what was shown.
        assertTrue(text(act, R.id.tv_m), text(act, R.id.tv_m).matches("\\d+(\\.\\d)?M"));
        // `rows` and `screens` are parallel arrays: clicking `rows[i]` must start `screens[i]`.
        int[] rows = {R.id.set1, R.id.set11, R.id.set12, R.id.set3, R.id.set4};
        Class<?>[] screens = {Me_UpudPwdActivity.class, Me_accountActivity.class, ReportCodeActivity.class,
                Me_HeimingdanActivity.class, Me_yijianfkActivity.class};
        for (int i = 0; i < rows.length; i++) {
            click(act, rows[i]);
            // `started()` pops one queued intent, so every click needs exactly one read, or later
            // reads see a stale intent.
            assertEquals(screens[i].getName(), started().getComponent().getClassName());
        }
        click(act, R.id.set2);
        // The privacy row starts its screen for a result, so its intent sits in the activity's
        // for-result queue, not the plain started queue.
        ShadowActivity.IntentForResult privacy = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(124, privacy.requestCode);
        // The label shown on the hub travels as the `yinsi` extra, which lets the privacy screen
        // preselect it.
        assertEquals("只给youme看", privacy.intent.getStringExtra("yinsi"));
    }

    @Test
    public void T2_clearsCache() throws IOException {
        signIn(newUser("1"));
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cached.jpg");
        // 3 × 1024 × 1024 zero bytes in the cache dir make the shown size at least 3M before
        // clearing.
        write(cached, new byte[3 * 1024 * 1024]);
        SettingActivity act = start(SettingActivity.class);
        assertTrue(text(act, R.id.tv_m), Float.parseFloat(text(act, R.id.tv_m).replace("M", "")) >= 3);
        click(act, R.id.set5);
        // The clear row only asks for confirmation; pressing the dialog's confirm button starts
        // the clearing.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confim).performClick();
        // Clearing may finish on a later main-looper message. The loop idles the looper until the
        // label reads "0M" or 5 seconds pass, and the assert below reports the timeout case.
        long end = System.currentTimeMillis() + 5000;
        while (!"0M".equals(text(act, R.id.tv_m)) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
        }
        assertEquals("0M", text(act, R.id.tv_m));
        assertEquals("缓存已清空", toast());
        assertFalse(cached.exists());
        // Checks the size helper directly as well, so a label that was only reset without deleting
        // files would fail.
        assertEquals("0M", ImagePathProvider.getApplicationDataLength(act));
    }

    @Test
    public void T3_showsMyInviteCode() {
        Map<String, Object> me = newUser("1");
        signIn(me);
        click(start(SettingActivity.class), R.id.set12);
        ReportCodeActivity act = next(ReportCodeActivity.class);
        String code = text(act, R.id.editReportCode);
        assertFalse(code.isEmpty());
        // The code shown must be the exact `report_code` the backend holds for this user.
        assertEquals(me.get("report_code"), code);
    }

    @Test
    public void T4_savesPrivacyAndHubShowsIt() {
        Map<String, Object> me = newUser("1");
        signIn(me);
        Config.putDataCache("privacy_type", "1");
        SettingActivity hub = start(SettingActivity.class);
        click(hub, R.id.set2);
        ShadowActivity.IntentForResult started = shadowOf(hub).getNextStartedActivityForResult();
        // Reuses the hub's real intent so the screen receives the `yinsi` extra exactly as the hub
        // sent it.
        Me_yinsiActivity act = start(Me_yinsiActivity.class, started.intent);
        ListView list = act.findViewById(R.id.me_lv);
        // A non-null status drawable marks the chosen row. With privacy "1", only row 0 is marked.
        assertTrue(status(list, 0) != null && status(list, 1) == null);
        // Row 2 maps to `privacy_type` "3"; the screen saves it, sets RESULT_OK and finishes.
        itemClick(list, 2);
        assertEquals("3", me.get("privacy_type"));
        assertTrue(act.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        // The hub never gets the result on its own. `receiveResult` matches `started.intent` to
        // find request code 124 and calls the hub's result handler.
        shadowOf(hub).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(act).getResultIntent());
        assertEquals("只给聊过天的看", text(hub, R.id.tv_yinsi));
    }

    @Test
    public void T5_blacklistListsAndRemoves() {
        // `me` and `a` are built with argument "1" and `c` with "2", so the grid shows different
        // nicknames.
        Map<String, Object> me = newUser("1"), a = newUser("1"), c = newUser("2");
        Settings.block(backend, (String) me.get("id"), (String) a.get("id"));
        Settings.block(backend, (String) me.get("id"), (String) c.get("id"));
        // The row where `a` blocks `me` belongs to `a`, so `me`'s grid must still count only 2.
        Settings.block(backend, (String) a.get("id"), (String) me.get("id"));
        signIn(me);
        click(start(SettingActivity.class), R.id.set3);
        Me_HeimingdanActivity act = next(Me_HeimingdanActivity.class);
        GridView grid = act.findViewById(R.id.grid);
        assertEquals(2, grid.getAdapter().getCount());
        // Passing a null convertView builds a fresh cell, which reflects the adapter's current
        // edit state rather than a cached view.
        View cell = grid.getAdapter().getView(0, null, grid);
        assertEquals(a.get("nickname"), ((TextView) cell.findViewById(R.id.content)).getText().toString());
        // The remove badge stays hidden until edit mode is switched on.
        assertEquals(View.GONE, cell.findViewById(R.id.headimgtwo).getVisibility());
        assertEquals(View.VISIBLE, act.findViewById(R.id.ll_top).getVisibility());
        // `icon2Area` switches the grid into edit mode, and the right text changes to the done
        // label. The cell is rebuilt below to see the badge.
        click(act, R.id.icon2Area);
        assertEquals("完成", text(act, R.id.rightText));
        cell = grid.getAdapter().getView(0, null, grid);
        assertEquals(View.VISIBLE, cell.findViewById(R.id.headimgtwo).getVisibility());
        // Removing through the badge hits the backend, and `idle` runs the posted reply before the
        // toast and count are checked.
        cell.findViewById(R.id.headimgtwo).performClick();
        idle();
        assertEquals("已移出黑名单", toast());
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(c.get("nickname"), ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.content)).getText().toString());
        assertFalse(blocked(me, a));
        // Only the `me`→`a` row is deleted: `me`→`c` and the reverse `a`→`me` rows remain.
        assertTrue(blocked(me, c) && blocked(a, me));

        // A plain item click takes the other path: a confirm dialog whose confirm button removes
        // `c` and empties the grid.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confim).performClick();
        idle();
        assertEquals(0, grid.getAdapter().getCount());
        assertFalse(blocked(me, c));
    }

    @Test
    public void T5_emptyOrFailedBlacklistHidesEditing() {
        Map<String, Object> me = newUser("1");
        signIn(me);
        Me_HeimingdanActivity act = start(Me_HeimingdanActivity.class);
        assertEquals(View.GONE, act.findViewById(R.id.ll_top).getVisibility());
        assertEquals(View.GONE, act.findViewById(R.id.rightText).getVisibility());
        // Deleting the user makes the blacklist load fail. The `finally` block puts the user back
        // because `backend` is shared with the teardown.
        backend.users.remove(me.get("id"));
        try {
            act = start(Me_HeimingdanActivity.class);
            assertEquals("用户不存在", toast());
            // On failure the adapter is never set and the edit text stays hidden, just as for an
            // empty list.
            assertNull(((GridView) act.findViewById(R.id.grid)).getAdapter());
            assertEquals(View.GONE, act.findViewById(R.id.rightText).getVisibility());
        } finally {
            backend.users.put((String) me.get("id"), me);
        }
    }

    @Test
    public void T6_sendsFeedbackWithScreenshots() throws IOException {
        Map<String, Object> me = newUser("1");
        signIn(me);
        click(start(SettingActivity.class), R.id.set4);
        Me_yijianfkActivity act = next(Me_yijianfkActivity.class);
        type(act, R.id.content, "希望能按城市筛选卡片");
        // The counter shows typed length over the 200 limit; the 10-character sentence gives
        // "10/200".
        assertEquals("10/200", text(act, R.id.tv_limitText));
        MultiImageUploadView upload = act.findViewById(R.id.img_upload);
        // The last child of the upload view is the add tile, which starts the image picker for
        // request 153.
        upload.getChildAt(upload.getChildCount() - 1).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(MulitImageAct.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals(153, pick.requestCode);
        ArrayList<String> imgs = new ArrayList<>();
        imgs.add(image("shot1.png").getAbsolutePath());
        imgs.add(image("shot2.png").getAbsolutePath());
        // Picked paths come back as a string list under `imgs`; both files must appear in
        // `getFiles()`.
        shadowOf(act).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("imgs", imgs));
        assertEquals(2, upload.getFiles().size());
        click(act, R.id.submit);
        assertEquals("感谢您的反馈", toast());
        assertTrue(act.isFinishing());
        // `Settings.feedbacks` accumulates across tests, so the last entry is the one this submit
        // sent.
        Map<String, Object> sent = Settings.feedbacks.get(Settings.feedbacks.size() - 1);
        assertEquals(me.get("id"), sent.get("member_id"));
        assertEquals("希望能按城市筛选卡片", sent.get("content"));
        assertEquals(2, ((java.util.List<?>) sent.get("images")).size());
    }

    @Test
    public void T6_emptyFeedbackIsRefused() {
        signIn(newUser("1"));
        Me_yijianfkActivity act = start(Me_yijianfkActivity.class);
        // Compares against the size before submitting because earlier tests may already have added
        // entries.
        int before = Settings.feedbacks.size();
        click(act, R.id.submit);
        assertEquals("请填写反馈内容", toast());
        assertFalse(act.isFinishing());
        assertEquals(before, Settings.feedbacks.size());
    }

    @Test
    public void L8_changesPasswordWithSmsCode() {
        Map<String, Object> me = newUser("1");
        String mobile = (String) me.get("mobile");
        signIn(me);
        click(start(SettingActivity.class), R.id.set1);
        Me_UpudPwdActivity act = next(Me_UpudPwdActivity.class);
        assertEquals(mobile, text(act, R.id.account));
        click(act, R.id.getCaptcha);
        // The send button turns into a 60-second countdown label as soon as it is clicked.
        assertEquals("重新发送(60s)", text(act, R.id.getCaptcha));
        // `backend.smsCode` returns the code issued for that number, so the captcha passes
        // verification.
        type(act, R.id.captcha, backend.smsCode(mobile));
        // "123456" is the password `newUser` gives; the refusal test asserts it survives
        // unchanged.
        type(act, R.id.old_pwd, "123456");
        type(act, R.id.new_pwd, "abc654321");
        click(act, R.id.submit);
        assertEquals("密码修改成功", toast());
        assertEquals("abc654321", me.get("password"));
        // The new password is also saved to config under `pwd`, not only on the backend.
        assertEquals("abc654321", Config.getConfigInfo(act, "pwd", null));
        // A successful change sends the user to the login screen.
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void L8_refusesMissingInputShortPasswordWrongCodeOrOldPassword() {
        Map<String, Object> me = newUser("1");
        String mobile = (String) me.get("mobile");
        signIn(me);
        Me_UpudPwdActivity act = start(Me_UpudPwdActivity.class);
        click(act, R.id.submit);
        // With every field empty, the captcha check comes first.
        assertEquals("验证码不得为空", toast());
        type(act, R.id.captcha, "1");
        type(act, R.id.old_pwd, "123456");
        type(act, R.id.new_pwd, "12345");
        click(act, R.id.submit);
        // A 5-character password is refused before the code "1" is verified, so the length check
        // runs ahead of the backend call.
        assertEquals("新密码不得低于六位", toast());
        click(act, R.id.getCaptcha);
        type(act, R.id.new_pwd, "654321");
        // The code gets an "x" prefix so it differs from the issued code while everything else is
        // valid.
        type(act, R.id.captcha, "x" + backend.smsCode(mobile));
        click(act, R.id.submit);
        assertEquals("验证码错误", toast());
        type(act, R.id.captcha, backend.smsCode(mobile));
        // With the right code, only the old password "1234567" is wrong, and the backend password
        // stays "123456".
        type(act, R.id.old_pwd, "1234567");
        click(act, R.id.submit);
        assertEquals("旧密码错误", toast());
        assertEquals("123456", me.get("password"));
        assertFalse(act.isFinishing());
    }

    @Test
    public void L9_bindsMobileThenChangesIt() {
        Map<String, Object> me = qqUser();
        ActivityController<Me_accountActivity> account = accountScreen();
        // A QQ-only user starts with no bound mobile.
        assertEquals("未绑定", text(account.get(), R.id.acc1_te));
        click(account.get(), R.id.acc1);
        Me_addphonectivity add = next(Me_addphonectivity.class);
        String phone = newPhone();
        type(add, R.id.phone, phone);
        click(add, R.id.huoquyzm);
        type(add, R.id.yzm, backend.smsCode(phone));
        type(add, R.id.password, "qwe123");
        // `icon2Area` is the save action on this screen; on success it stores both mobile and
        // password and finishes.
        click(add, R.id.icon2Area);
        assertTrue(add.isFinishing());
        assertEquals(phone, me.get("mobile"));
        assertEquals("qwe123", me.get("password"));
        // The account screen is paused and resumed because the test expects its labels to refresh
        // on resume.
        account.pause().resume();
        assertEquals(phone, text(account.get(), R.id.acc1_te));

        click(account.get(), R.id.acc1);
        Me_upphonectivity up = next(Me_upphonectivity.class);
        assertEquals(phone, text(up, R.id.oldphone));
        String phone2 = newPhone();
        type(up, R.id.newphone, phone2);
        click(up, R.id.huoquyzm);
        // After one click the countdown already reads 59 seconds.
        assertEquals("剩余59秒", ((TextView) up.findViewById(R.id.huoquyzm)).getText().toString());
        type(up, R.id.yzm, backend.smsCode(phone2));
        click(up, R.id.icon2Area);
        assertTrue(up.isFinishing());
        assertEquals(phone2, me.get("mobile"));
        // The locally stored login info must follow the new number, not just the backend record.
        assertEquals(phone2, Config.getLoginInfo().getMobile());
    }

    @Test
    public void L9_refusesTakenNumberAndWrongCode() {
        Map<String, Object> other = newUser("1");
        qqUser();
        Me_addphonectivity add = start(Me_addphonectivity.class);
        click(add, R.id.huoquyzm);
        // Asking for a code with an empty phone field is refused before any lookup.
        assertEquals("请填写手机号", toast());
        type(add, R.id.phone, (String) other.get("mobile"));
        click(add, R.id.huoquyzm);
        // A number already owned by `other` is refused when the code is requested.
        assertEquals("手机号已注册", toast());
        String phone = newPhone();
        type(add, R.id.phone, phone);
        click(add, R.id.huoquyzm);
        // "000" never matches the issued code, so saving is refused and the mobile stays unbound.
        type(add, R.id.yzm, "000");
        type(add, R.id.password, "qwe123");
        click(add, R.id.icon2Area);
        assertEquals("验证码错误", toast());
        assertFalse(add.isFinishing());
        assertEquals("", Config.getLoginInfo().getMobile());
    }

    @Test
    public void L10_bindsAndUnbindsQQWeChatWeibo() {
        Map<String, Object> me = newUser("1");
        signIn(me);
        Me_accountActivity act = accountScreen().get();
        String id = (String) me.get("id");
        // `rows`, `labels`, `platforms` and `keys` are parallel arrays: acc4/QQ, acc3/WeChat,
        // acc2/Weibo. The fake open id is the platform name, "-" and the user id.
        int[] rows = {R.id.acc4, R.id.acc3, R.id.acc2};
        int[] labels = {R.id.acc4_te, R.id.acc3_te, R.id.acc2_te};
        String[] platforms = {QQ.NAME, Wechat.NAME, SinaWeibo.NAME};
        String[] keys = {"qq_open_id", "weixin_open_id", "sina_open_id"};
        for (int i = 0; i < rows.length; i++) {
            assertEquals("未绑定", text(act, labels[i]));
            ShareSDK.setTestUser(platforms[i], platforms[i] + "-" + id, "昵称", "", "m");
            click(act, rows[i]);
            assertEquals("绑定成功", toast());
            assertEquals("已绑定", text(act, labels[i]));
            assertEquals(platforms[i] + "-" + id, me.get(keys[i]));
        }
        assertTrue(Config.getLoginInfo().isBindQQ() && Config.getLoginInfo().isBindWX() && Config.getLoginInfo().isBindSina());
        click(act, R.id.acc4);
        // Menu item 0 is the unbind entry when another sign-in method remains.
        itemClick(menu(), 0);
        assertEquals("解除绑定成功", toast());
        assertEquals("", me.get("qq_open_id"));
        assertEquals("未绑定", text(act, R.id.acc4_te));
        assertFalse(Config.getLoginInfo().isBindQQ());
    }

    @Test
    public void L10_refusesLastSignInAndAnAccountBoundElsewhere() {
        Map<String, Object> other = newUser("1");
        // `other` already holds this WeChat open id, so binding the same id to `me` must be
        // refused.
        other.put("weixin_open_id", "wx-taken-" + other.get("id"));
        Map<String, Object> me = qqUser();
        Me_accountActivity act = accountScreen().get();
        click(act, R.id.acc4);
        ListView menu = menu();
        // For a QQ-only user the only sign-in cannot be removed, so menu item 0 becomes a notice
        // instead of an unbind action.
        assertEquals("不可解绑(至少保留一个账户)", ((TextView) menu.getAdapter().getView(0, null, menu).findViewById(R.id.text)).getText().toString());
        itemClick(menu, 0);
        // Clicking the notice leaves `qq_open_id` unchanged.
        assertEquals("qq-" + me.get("id"), me.get("qq_open_id"));
        ShareSDK.setTestUser(Wechat.NAME, "wx-taken-" + other.get("id"), "微信", "", "m");
        click(act, R.id.acc3);
        assertEquals("该帐号已绑定其他用户", toast());
        assertEquals("未绑定", text(act, R.id.acc3_te));
        assertEquals("", me.get("weixin_open_id"));
    }

    @Test
    public void L11_submitsRealNameWithIdPhoto() throws IOException {
        Map<String, Object> me = newUser("1");
        signIn(me);
        Me_ShimingActivity act = start(Me_ShimingActivity.class);
        assertEquals("", text(act, R.id.realname));
        String photo = pickPhoto(act);
        type(act, R.id.realname, "张三");
        // A lowercase final x is accepted and stored uppercased, as the next asserts show.
        type(act, R.id.card, "11010119900307123x");
        click(act, R.id.submit);
        assertEquals("实名认证已提交", toast());
        assertTrue(act.isFinishing());
        assertEquals("张三", me.get("realname"));
        assertEquals("11010119900307123X", me.get("card"));
        assertEquals("2", me.get("is_real"));
        // The photo must exist locally, and `real_img` must sit under the backend root with
        // "/App/" replaced by "/files/".
        assertTrue(new File(photo).exists() && me.get("real_img").toString().startsWith(backend.root().replace("/App/", "/files/")));
    }

    @Test
    public void L11_refusesBadCardOrNoPhotoThenEditsKeepingPhoto() throws IOException {
        Map<String, Object> me = newUser("1");
        signIn(me);
        Me_ShimingActivity act = start(Me_ShimingActivity.class);
        type(act, R.id.realname, "李四");
        // A 15-character number is refused by the format check; the 18-character one below passes
        // it.
        type(act, R.id.card, "110101199003071");
        click(act, R.id.submit);
        assertEquals("身份证号格式不正确", toast());
        type(act, R.id.card, "110101199003071234");
        click(act, R.id.submit);
        // A valid number without a photo is refused with the photo prompt, and the screen stays
        // open.
        assertEquals("请上传手持身份证照片", toast());
        assertFalse(act.isFinishing());
        pickPhoto(act);
        click(act, R.id.submit);
        // Keeps the uploaded image reference to prove that a later edit without a new photo keeps
        // it.
        Object img = me.get("real_img");

        act = start(Me_ShimingActivity.class);
        assertEquals("李四", text(act, R.id.realname));
        assertEquals("110101199003071234", text(act, R.id.card));
        // Reopening after a submit shows the saved name and number and makes `meattentions`
        // visible.
        assertEquals(View.VISIBLE, act.findViewById(R.id.meattentions).getVisibility());
        type(act, R.id.realname, "李小四");
        click(act, R.id.submit);
        assertTrue(act.isFinishing());
        assertEquals("李小四", me.get("realname"));
        // Editing only the name keeps the earlier `real_img`.
        assertEquals(img, me.get("real_img"));
    }

    /** Picks a photo through PhotoSelActivity, answering its gallery intent; the path it returned. */
    private String pickPhoto(Me_ShimingActivity act) throws IOException {
        // The photo tile starts `PhotoSelActivity` for request 1024, and that activity in turn
        // opens a gallery pick.
        click(act, R.id.head_img);
        ShadowActivity.IntentForResult sel = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(1024, sel.requestCode);
        PhotoSelActivity photoSel = start(PhotoSelActivity.class, sel.intent);
        ShadowActivity.IntentForResult gallery = shadowOf(photoSel).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        // `nanoTime` makes each URI unique, so calling this twice never reuses a registered
        // stream.
        Uri uri = Uri.parse("content://media/external/images/media/" + System.nanoTime());
        byte[] bytes = java.nio.file.Files.readAllBytes(image("card.png").toPath());
        // Registers the PNG bytes with the shadow content resolver so `PhotoSelActivity` can read
        // the picked URI.
        shadowOf(act.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(bytes));
        shadowOf(photoSel).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(uri));
        assertTrue(photoSel.isFinishing());
        Intent result = shadowOf(photoSel).getResultIntent();
        // Forwards `PhotoSelActivity`'s own result code and intent to the real-name screen, as the
        // framework would; the `result` extra carries the saved path.
        shadowOf(act).receiveResult(sel.intent, shadowOf(photoSel).getResultCode(), result);
        return result.getStringExtra("result");
    }

    /** A user who signed up with QQ (no mobile), signed in through the start screen. */
    private Map<String, Object> qqUser() {
        // Passes an empty string as the first field; L9 later asserts that the signed-in mobile is
        // empty.
        Map<String, Object> me = Accounts.addUser(backend, "", null, "小Q", "1");
        me.put("qq_open_id", "qq-" + me.get("id"));
        ShareSDK.setTestUser(QQ.NAME, "qq-" + me.get("id"), "小Q", "", "m");
        // Signs in through the start screen's QQ button using the matching test user, then asserts
        // the session id.
        click(start(StartActivity.class), R.id.btn_qq);
        assertEquals(me.get("id"), Config.getLoginInfo().getId());
        // Clears the QQ test user so later clicks on the QQ row are not answered by this one.
        ShareSDK.setTestUser(QQ.NAME, null, null, null, null);
        // Drops intents queued by the start screen so the next `started()` returns the settings
        // hub's launch.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return me;
    }

    /**
     * Opens the account screen from the hub so it receives the hub's real intent. The controller
     * is returned so tests can pause and resume it.
     */
    private ActivityController<Me_accountActivity> accountScreen() {
        click(start(SettingActivity.class), R.id.set11);
        ActivityController<Me_accountActivity> c = Robolectric.buildActivity(Me_accountActivity.class, started()).setup();
        // Runs work posted during setup so the binding labels are filled before the asserts.
        idle();
        return c;
    }


    private Intent started() {
        // Pops the oldest intent queued on the application shadow; it returns null when none is
        // queued.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private ListView menu() {
        // Menus are read from the most recent dialog, so this must run right after the click that
        // opens it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog.findViewById(R.id.list);
    }

    private void itemClick(AdapterView<?> list, int position) {
        // Builds the row view and passes the position as both position and id, then idles so
        // posted replies and toasts arrive.
        list.performItemClick(list.getAdapter().getView(position, null, (ViewGroup) list), position, position);
        idle();
    }

    /**
     * Scans the backend blacklist linearly. The match is directional: `member` blocked `black`,
     * not the reverse.
     */
    private boolean blocked(Map<String, Object> member, Map<String, Object> black) {
        for (Map<String, Object> m : backend.blacklist) {
            if (member.get("id").equals(m.get("member_id")) && black.get("id").equals(m.get("black_member_id"))) {
                return true;
            }
        }
        return false;
    }

    private static android.graphics.drawable.Drawable status(ListView list, int position) {
        // A null drawable means the row carries no status mark.
        return ((android.widget.ImageView) list.getAdapter().getView(position, null, list).findViewById(R.id.iv_status)).getDrawable();
    }

    private static File image(String name) throws IOException {
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        // Writes a 64×48 RGB PNG into the files dir, replacing any earlier file with the same
        // name.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", f);
        return f;
    }

    private static void write(File f, byte[] data) throws IOException {
        // Try-with-resources closes the stream even if the write throws.
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(data);
        }
    }
}
