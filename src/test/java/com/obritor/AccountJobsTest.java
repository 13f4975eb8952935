/*
 * Robolectric tests that drive the app's account flows through its real activities: phone and
 * password login, QQ and WeChat login, personal, merchant and self-media registration, SMS
 * password reset, logout, API server switching, forced logout, the chat connection and custom
 * labels. Each test starts screens, types and clicks, then checks the toast, the next started
 * activity, the login and preferences in Config, and the records held by backend. Screens opened
 * for a result must be finished, and answer then feeds their result back, so the steps follow the
 * app's own screen order. The @Before and @After methods reset static chat and location state and
 * the QQ and WeChat test users, so no test leaks into the next.
 */
package com.obritor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocationClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obritor.base.ApiInterface;
import com.obritor.base.ApiManager;
import com.obritor.base.Config;
import com.obritor.bean.Geren;
import com.obritor.bean.LoginInfo;
import com.obritor.dogfood.R;
import com.obritor.geren.Me_addBiaoqianActivity;
import com.obritor.geren.Me_addBiaoqianzijiActivity;
import com.obritor.map.AmapActivity;
import com.obritor.server.Accounts;
import com.obritor.server.Backend;
import com.obritor.support.uibase.PhotoSelActivity;
import com.obritor.support.uibase.TestUrlSwitchAct;
import com.obritor.ui.MainActivity;
import com.obritor.ui.login.FonudPwdActivity;
import com.obritor.ui.login.LoginActivity;
import com.obritor.ui.login.Me_Add_AddressActivity;
import com.obritor.ui.login.Me_xuanze_fwActivity;
import com.obritor.ui.login.RegisterActivity;
import com.obritor.ui.login.Sheb_quyu_activity;
import com.obritor.ui.login.StartActivity;
import com.obritor.ui.login.Ziliao_MeitiActivity;
import com.obritor.ui.login.Ziliao_ShangjiaActivity;
import com.obritor.ui.login.service.IMConnectService;
import com.obritor.ui.setting.SettingActivity;
import com.obritor.ui.widget.SwipePullReshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountJobsTest extends AppTest {

    @Before
    public void resetStandIns() {
        // The flag is static, so a connection made by an earlier test would otherwise still read
        // true here.
        IMConnectService.isLoginIM = false;
        AMapLocationClient.clearTestFix();
    }

    @After
    public void clearSignInUsers() {
        // Nulling both users leaves no one to sign in as until a test sets one; the first WeChat
        // tap in L2 depends on this.
        ShareSDK.setTestUser(QQ.NAME, null, null, null, null);
        ShareSDK.setTestUser(Wechat.NAME, null, null, null, null);
        AMapLocationClient.clearTestFix();
    }

    /**
     * Login checks run in a fixed order, each message appearing only once the earlier field
     * passes: empty phone, empty password, a password under six characters, then a wrong password
     * sent to the server.
     */
    @Test
    public void L1_logsInWithPhoneAndPassword() {
        Map<String, Object> user = newUser("1");
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.login);
        assertEquals("手机号不能为空", toast());
        type(login, R.id.account, (String) user.get("mobile"));
        click(login, R.id.login);
        assertEquals("密码不能为空", toast());
        type(login, R.id.pwd, "12345");
        click(login, R.id.login);
        // "12345" has five characters, so the length check rejects it before any request is made.
        assertEquals("密码不能低于六位", toast());
        type(login, R.id.pwd, "654321");
        click(login, R.id.login);
        // A rejected password must not leave a usable login behind.
        assertEquals("账号或密码错误", toast());
        assertFalse(Config.getLoginInfo().isValid());

        // "123456" is the password newUser gives, which L6 also asserts; ticking remember makes
        // the next login screen prefill both fields.
        type(login, R.id.pwd, "123456");
        ((CheckBox) login.findViewById(R.id.remberPwd)).setChecked(true);
        click(login, R.id.login);
        assertEquals(user.get("id"), Config.getLoginInfo().getId());
        // The chat token stored at login is "token-" plus the user id; S8 connects with it.
        assertEquals("token-" + user.get("id"), Config.getLoginInfo().getR_token());
        assertEquals("登录成功", toast());
        started(MainActivity.class);
        assertTrue(login.isFinishing());

        // A new login screen must show the saved phone and password, with the box still ticked.
        login = start(LoginActivity.class);
        assertEquals(user.get("mobile"), text(login, R.id.account));
        assertEquals("123456", text(login, R.id.pwd));
        CheckBox remember = login.findViewById(R.id.remberPwd);
        assertTrue(remember.isChecked());
        // Unticking before this login drops the stored password but keeps the stored account.
        remember.setChecked(false);
        click(login, R.id.login);
        assertEquals(user.get("id"), Config.getLoginInfo().getId());
        assertNull(config("pwd"));
        assertEquals(user.get("mobile"), config("account"));
    }

    /**
     * A failed login with an unregistered phone must leave the signed-in user's chats and saved
     * account alone; only a successful login as a different user clears the chats.
     */
    @Test
    public void L1_failedLoginKeepsChatsAndSavedAccount() {
        Map<String, Object> user = newUser("1");
        signIn(user);
        connectIm();
        // Inserting a message from "7" creates the private conversation that the later checks look
        // for.
        RongIM.getInstance().insertMessage(Conversation.ConversationType.PRIVATE, "7", "7", TextMessage.obtain("在吗"), null);
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.account, newPhone());
        type(login, R.id.pwd, "123456");
        click(login, R.id.login);
        assertEquals("账号或密码错误", toast());
        assertNotNull(RongIM.getInstance().getConversation(Conversation.ConversationType.PRIVATE, "7"));
        assertEquals(user.get("mobile"), config("account"));
        // newUser creates a different account, so this successful login must remove the earlier
        // user's conversation.
        signIn(newUser("1"));
        assertNull(RongIM.getInstance().getConversation(Conversation.ConversationType.PRIVATE, "7"));
    }

    /**
     * Only QQ has a test user at first. The first QQ login creates an account; the second reuses
     * it. WeChat fails until its own user is set, and then creates a separate account.
     */
    @Test
    public void L2_logsInWithQqOrWechat() {
        String qq = "qq-" + newPhone();
        ShareSDK.setTestUser(QQ.NAME, qq, "小Q", "http://q.qlogo.cn/qqapp/1/40", "m");
        StartActivity act = start(StartActivity.class);
        click(act, R.id.btn_qq);
        LoginInfo info = Config.getLoginInfo();
        assertEquals(qq, info.getQq_open_id());
        assertEquals("小Q", info.getNickname());
        // The QQ avatar URL ending in "/40" is stored ending in "/100"; the WeChat URL at 321 is
        // kept as given.
        assertEquals("http://q.qlogo.cn/qqapp/1/100", info.getImg_head());
        // The test user's "m" becomes sex "1"; WeChat's "f" becomes "2" below.
        assertEquals("1", info.getSex());
        assertEquals("1", info.getType());
        assertEquals("登录成功", toast());
        started(MainActivity.class);

        // A second QQ login with the same open id must return the same account id rather than a
        // new one.
        act = start(StartActivity.class);
        click(act, R.id.btn_qq);
        assertEquals(info.getId(), Config.getLoginInfo().getId());
        started(MainActivity.class);

        act = start(StartActivity.class);
        // No WeChat user is set yet, so authorisation fails with a toast that starts with this
        // prefix.
        click(act, R.id.btn_wx);
        assertTrue(toast().startsWith("授权失败 "));
        // A failed authorisation must start no activity at all.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        String wx = "wx-" + newPhone();
        ShareSDK.setTestUser(Wechat.NAME, wx, "小W", "http://wx.qlogo.cn/40", "f");
        click(act, R.id.btn_wx);
        LoginInfo wxInfo = Config.getLoginInfo();
        assertEquals(wx, wxInfo.getWeixin_open_id());
        assertEquals("http://wx.qlogo.cn/40", wxInfo.getImg_head());
        assertEquals("2", wxInfo.getSex());
        // Each sign-in channel gets its own account, so the ids differ.
        assertFalse(info.getId().equals(wxInfo.getId()));
        started(MainActivity.class);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void L3_registersPersonalAccount() {
        StartActivity startAct = start(StartActivity.class);
        click(startAct, R.id.regist);
        RegisterActivity reg = next(RegisterActivity.class);
        String phone = newPhone();
        // The code has been accepted and the password "abc123" entered; the profile dialog is now
        // showing.
        Dialog dialog = profileDialog(reg, phone);
        ((TextView) dialog.findViewById(R.id.nikename)).setText("小明");
        // Choosing lin_nan is what yields gender "1" in the stored record.
        dialog.findViewById(R.id.lin_nan).performClick();
        pickPhoto(reg, dialog.findViewById(R.id.head_img));
        dialog.findViewById(R.id.goin).performClick();
        // Lets the posted upload and registration work finish before the record is read.
        idle();

        // The new account's id comes from the login that registration stores.
        Map<String, Object> user = backend.user(Config.getLoginInfo().getId());
        assertEquals(phone, user.get("mobile"));
        assertEquals("小明", user.get("nickname"));
        assertEquals("1", user.get("gender"));
        assertEquals("1", user.get("type"));
        // The avatar must have been uploaded and must be downloadable from the server's files
        // path.
        assertServed((String) user.get("icon"));
        assertEquals("注册成功", toast());
        started(MainActivity.class);
        assertEquals(phone, config("account"));
        // Registration saves the account and password for the login screen, as remember-password
        // does.
        assertEquals("abc123", config("pwd"));
        signIn(user);

        // Asking for a code for a phone that is already registered sends the user to login with
        // the phone saved, instead of sending an SMS.
        reg = start(RegisterActivity.class);
        type(reg, R.id.account, phone);
        click(reg, R.id.getCaptcha);
        assertEquals("手机号已注册,请直接登录", toast());
        assertEquals(phone, config("account"));
        started(LoginActivity.class);
        assertTrue(reg.isFinishing());
    }

    /**
     * Checks the order of the register screen's validation, and that nothing is created until the
     * profile dialog is fully filled in.
     */
    @Test
    public void registrationChecksInputsAndSmsCode() {
        RegisterActivity reg = start(RegisterActivity.class);
        click(reg, R.id.getCaptcha);
        assertEquals("手机号不能为空", toast());
        click(reg, R.id.register);
        assertEquals("手机号不能为空", toast());
        // Ten digits fail the format check, so no SMS is sent.
        type(reg, R.id.account, "1390000000");
        click(reg, R.id.getCaptcha);
        assertEquals("手机号格式不正确", toast());
        // The button keeps its label and stays enabled, which shows that no countdown started.
        assertEquals("获取验证码", text(reg, R.id.getCaptcha));
        assertTrue(reg.findViewById(R.id.getCaptcha).isEnabled());
        String phone = newPhone();
        type(reg, R.id.account, phone);
        click(reg, R.id.register);
        assertEquals("验证码不能为空", toast());
        // Before any code has been requested, "000000" passes the empty check but is later
        // rejected as a wrong code.
        type(reg, R.id.captcha, "000000");
        click(reg, R.id.register);
        assertEquals("密码不可为空", toast());
        type(reg, R.id.pwd, "abc12");
        click(reg, R.id.register);
        assertEquals("密码不能低于六位", toast());
        type(reg, R.id.pwd, "abc123");
        click(reg, R.id.register);
        assertEquals("验证码错误", toast());

        // A valid number triggers an SMS; the button then counts down from 60 seconds.
        click(reg, R.id.getCaptcha);
        assertNotNull(backend.smsCode(phone));
        assertEquals("重新发送(60s)", text(reg, R.id.getCaptcha));
        // After one second the label must read 59 seconds.
        wait(1000);
        assertEquals("重新发送(59s)", text(reg, R.id.getCaptcha));
        click(reg, R.id.register);
        assertEquals("验证码错误", toast());
        // Only the code the backend actually sent passes; it opens the profile dialog.
        type(reg, R.id.captcha, backend.smsCode(phone));
        click(reg, R.id.register);
        // Submitting the dialog empty first reports the nickname, then the avatar once a nickname
        // is set.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.goin).performClick();
        idle();
        assertEquals("昵称不能为空", toast());
        ((TextView) dialog.findViewById(R.id.nikename)).setText("小明");
        dialog.findViewById(R.id.goin).performClick();
        idle();
        assertEquals("头像不能为空", toast());
        // Phone, code and password are valid, yet no account exists until the dialog is complete.
        assertNull(backend.userByMobile(phone));
    }

    /**
     * Merchant registration: save reports the first missing field in a fixed order, and each
     * picker screen is opened, filled and answered back in turn until every field is stored.
     */
    @Test
    public void L4_registersMerchantWithItsPickers() {
        RegisterActivity reg = start(RegisterActivity.class);
        String phone = newPhone();
        profileDialog(reg, phone).findViewById(R.id.go_shangjia).performClick();
        Ziliao_ShangjiaActivity shop = next(Ziliao_ShangjiaActivity.class);
        // save returns the toast, so each step checks the next missing field in the order the shop
        // screen validates them.
        assertEquals("请上传头像", save(shop));
        pickPhoto(shop, shop.findViewById(R.id.head_img));
        assertEquals("输入店铺名称", save(shop));
        type(shop, R.id.edit_merchantName, "汪星人宠物店");
        assertEquals("输入店铺联系方式", save(shop));
        type(shop, R.id.edit_merchantTel, "02788886666");
        assertEquals("请选择店铺所在地区", save(shop));

        click(shop, R.id.tv_dizhi);
        Me_Add_AddressActivity address = next(Me_Add_AddressActivity.class);
        click(address, R.id.bt_save_address);
        assertEquals("地区不能为空", toast());
        // The region list is reused for each level; three taps pick province, city and district in
        // turn.
        click(address, R.id.ll_area);
        Sheb_quyu_activity region = next(Sheb_quyu_activity.class);
        ListView regions = region.findViewById(R.id.xauze_diqu_list);
        assertEquals(3, regions.getAdapter().getCount());
        tapRow(regions, 2);
        tapRow(regions, 0);
        tapRow(regions, 0);
        answer(address, region);
        assertEquals("湖北省武汉市武昌区", text(address, R.id.tv_dizhi));
        click(address, R.id.bt_save_address);
        assertEquals("详细地址不能为空", toast());
        // Leaving the map with back returns no address, so the detailed address stays empty and is
        // typed in by hand.
        click(address, R.id.et_detail_address);
        AmapActivity map = next(AmapActivity.class);
        click(map, R.id.back_area);
        answer(address, map);
        assertEquals("", text(address, R.id.et_detail_address));
        type(address, R.id.et_detail_address, "蛇山西山坡特1号");
        click(address, R.id.bt_save_address);
        answer(shop, address);
        assertEquals("湖北省武汉市武昌区", text(shop, R.id.tv_dizhi));
        // Clearing the shop's own detailed address field shows that it is checked separately from
        // the one typed on the address screen.
        type(shop, R.id.ed_xxdizhi, "");
        assertEquals("请填写详细地址", save(shop));
        type(shop, R.id.ed_xxdizhi, "蛇山西山坡特1号");
        assertEquals("请输入身份证号码", save(shop));
        type(shop, R.id.editIdNumber, "420106199001011234");
        assertEquals("请输入营业执照号码", save(shop));
        type(shop, R.id.editYyzzNumber, "91420100MA4K0001");
        assertEquals("请上传身份证正面照片", save(shop));
        pickPhoto(shop, shop.findViewById(R.id.sfz_img));
        assertEquals("请上传营业执照正面照片", save(shop));
        pickPhoto(shop, shop.findViewById(R.id.zz_img));
        assertEquals("请选择服务信息", save(shop));

        click(shop, R.id.tv_fuwu);
        Me_xuanze_fwActivity services = next(Me_xuanze_fwActivity.class);
        ListView serviceList = services.findViewById(R.id.lstService);
        // The services list has five rows; tapping rows 1 and 2 yields the text "宠物美容,宠物医疗" and
        // the service_type "2,3".
        assertEquals(5, serviceList.getAdapter().getCount());
        click(services, R.id.icon2Area);
        assertEquals("请选择服务类型", toast());
        tapRow(serviceList, 1);
        tapRow(serviceList, 2);
        click(services, R.id.icon2Area);
        assertEquals("请选择营业时间", toast());
        click(services, R.id.lin_time);
        // Confirming the time dialog without changing anything gives the hours "08:00~20:30".
        ShadowDialog.getLatestDialog().findViewById(R.id.querenr).performClick();
        click(services, R.id.icon2Area);
        answer(shop, services);
        assertEquals("宠物美容,宠物医疗", text(shop, R.id.tv_fuwu));
        // backing out of the map left no point
        assertEquals("请选择详细地址", save(shop));

        // With a location fix set, the map picks up this point and address, which fills the
        // detailed address and the coordinates.
        AMapLocationClient.setTestFix(30.54485, 114.3029, "湖北省武汉市武昌区蛇山西山坡特1号", "武汉市");
        click(shop, R.id.tv_dizhi);
        address = next(Me_Add_AddressActivity.class);
        click(address, R.id.et_detail_address);
        map = next(AmapActivity.class);
        // Gives the map time to receive the fix before the right button confirms it.
        wait(1000);
        click(map, R.id.rightText);
        answer(address, map);
        assertEquals("湖北省武汉市武昌区蛇山西山坡特1号", text(address, R.id.et_detail_address));
        click(address, R.id.bt_save_address);
        answer(shop, address);

        click(shop, R.id.lin_biaoqian);
        Me_addBiaoqianActivity labels = next(Me_addBiaoqianActivity.class);
        tapLabel(labels, "宠物店");
        click(labels, R.id.icon2Area);
        answer(shop, labels);
        type(shop, R.id.editContent, "专业宠物美容");
        save(shop);

        Map<String, Object> user = backend.user(Config.getLoginInfo().getId());
        assertEquals(phone, user.get("mobile"));
        assertEquals("2", user.get("type"));
        assertEquals("汪星人宠物店", user.get("nickname"));
        assertEquals("02788886666", user.get("shop_tel"));
        assertEquals("湖北省武汉市武昌区", user.get("address"));
        // The province and area codes come from the three region taps made earlier.
        assertEquals("3", user.get("province"));
        assertEquals("311", user.get("area"));
        assertEquals("湖北省武汉市武昌区蛇山西山坡特1号", user.get("detailed_address"));
        // The coordinates are stored as strings, so they are parsed and compared within 1e-4.
        assertEquals(30.54485, Double.parseDouble((String) user.get("latitude")), 1e-4);
        assertEquals(114.3029, Double.parseDouble((String) user.get("longitude")), 1e-4);
        assertEquals("420106199001011234", user.get("card_num"));
        assertEquals("91420100MA4K0001", user.get("shop_right"));
        assertServed((String) user.get("card_img"));
        assertServed((String) user.get("shop_right_img"));
        assertServed((String) user.get("icon"));
        assertEquals("2,3", user.get("service_type"));
        assertEquals("08:00~20:30", user.get("hours"));
        assertEquals("宠物店", ((List<Map<String, Object>>) user.get("media_lable")).get(0).get("title"));
        assertEquals("专业宠物美容", user.get("shop_content"));
        assertEquals("注册成功", toast());
        started(MainActivity.class);
        assertEquals("abc123", config("pwd"));
    }

    /**
     * Self-media registration checks name, contact, introduction and avatar in that order, then
     * stores type "3" with the chosen label.
     */
    @Test
    public void L5_registersSelfMedia() {
        RegisterActivity reg = start(RegisterActivity.class);
        String phone = newPhone();
        profileDialog(reg, phone).findViewById(R.id.go_meiti).performClick();
        Ziliao_MeitiActivity media = next(Ziliao_MeitiActivity.class);
        assertEquals("请填写名称", save(media));
        type(media, R.id.edit_merchantName, "宠物日报");
        assertEquals("请填写联系方式", save(media));
        type(media, R.id.edit_merchantTel, "02766667777");
        assertEquals("请填写简介,让大家更了解您", save(media));
        type(media, R.id.edit_content, "每日宠物新闻");
        assertEquals("请上传头像", save(media));
        pickPhoto(media, media.findViewById(R.id.head_img));
        // Picking a label is not part of the save checks above; the label is added here so that it
        // gets stored.
        click(media, R.id.lin_biaoqian);
        Me_addBiaoqianActivity labels = next(Me_addBiaoqianActivity.class);
        tapLabel(labels, "科技");
        click(labels, R.id.icon2Area);
        answer(media, labels);
        save(media);

        Map<String, Object> user = backend.user(Config.getLoginInfo().getId());
        assertEquals(phone, user.get("mobile"));
        assertEquals("3", user.get("type"));
        assertEquals("宠物日报", user.get("nickname"));
        assertEquals("02766667777", user.get("shop_tel"));
        assertEquals("每日宠物新闻", user.get("shop_content"));
        assertEquals("科技", ((List<Map<String, Object>>) user.get("media_lable")).get(0).get("title"));
        assertServed((String) user.get("icon"));
        assertEquals("注册成功", toast());
        started(MainActivity.class);
        assertEquals(phone, config("account"));
    }

    /**
     * A password reset needs a registered phone and the SMS code sent to it. A wrong code leaves
     * the password unchanged, and the right one stores the new password and closes the screen.
     */
    @Test
    public void L6_resetsForgottenPasswordBySms() {
        Map<String, Object> user = newUser("1");
        String phone = (String) user.get("mobile");
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.forgetpassword);
        FonudPwdActivity found = next(FonudPwdActivity.class);
        click(found, R.id.register);
        assertEquals("手机号不能为空", toast());
        type(found, R.id.account, "12345");
        click(found, R.id.register);
        assertEquals("手机号格式不正确", toast());
        // Pressing submit before asking for a code is refused, even for a well-formed number.
        type(found, R.id.account, newPhone());
        click(found, R.id.register);
        assertEquals("请先获取验证码", toast());
        click(found, R.id.getCaptcha);
        // An unregistered phone gets no SMS and no countdown, so the button keeps its label and
        // stays enabled.
        assertEquals("该手机号未注册", toast());
        assertEquals("获取验证码", text(found, R.id.getCaptcha));
        assertTrue(found.findViewById(R.id.getCaptcha).isEnabled());
        type(found, R.id.account, phone);
        click(found, R.id.getCaptcha);
        assertNotNull(backend.smsCode(phone));
        click(found, R.id.register);
        assertEquals("验证码不能为空", toast());
        type(found, R.id.captcha, "000000");
        click(found, R.id.register);
        assertEquals("密码不能为空", toast());
        type(found, R.id.pwd, "654321");
        click(found, R.id.register);
        assertEquals("验证码错误", toast());
        // A rejected code must leave the stored password untouched.
        assertEquals("123456", user.get("password"));
        type(found, R.id.captcha, backend.smsCode(phone));
        click(found, R.id.register);
        assertEquals("修改成功,快去登录吧~", toast());
        assertTrue(found.isFinishing());
        // The same user map now reads the new password after the reset.
        assertEquals("654321", user.get("password"));
        // Signing in with the updated map shows that the new password works.
        signIn(user);
    }

    /**
     * Logging out clears the login and the saved password, keeps the saved account, disconnects
     * chat, finishes the screen and opens login in a new task.
     */
    @Test
    public void L7_logsOut() {
        Map<String, Object> user = newUser("1");
        signIn(user);
        // Saving a password first makes its removal by logout observable.
        Config.putConfigInfo(RuntimeEnvironment.getApplication(), "pwd", "123456");
        connectIm();
        assertTrue(IMConnectService.isLoginIM);
        SettingActivity setting = start(SettingActivity.class);
        click(setting, R.id.exit);
        assertFalse(Config.getLoginInfo().isValid());
        assertNull(config("pwd"));
        assertEquals(user.get("mobile"), config("account"));
        assertNull(RongIM.getInstance().getCurrentUserId());
        assertFalse(IMConnectService.isLoginIM);
        assertTrue(setting.isFinishing());
        // Logout starts login from outside the finishing activity, so FLAG_ACTIVITY_NEW_TASK must
        // be set.
        assertTrue((started(LoginActivity.class).getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    /**
     * Adds, selects and deletes API roots on the long-press switch screen, then checks that the
     * saved choice is restored on a simulated restart; finally puts the backend root back and
     * removes both roots.
     */
    @Test
    public void S5_switchesApiServerAppliedAtNextStart() {
        String a = "http://10.0.2.2:8080/App/", b = "http://10.0.2.3/App/";
        try {
            StartActivity act = start(StartActivity.class);
            // A long press on the start screen's content view opens the switch screen.
            act.findViewById(android.R.id.content).performLongClick();
            // The switch screen is built from the intent that was actually started, and setup runs
            // it through its lifecycle.
            ActivityController<TestUrlSwitchAct> controller = Robolectric.buildActivity(TestUrlSwitchAct.class, started(TestUrlSwitchAct.class)).setup();
            TestUrlSwitchAct sw = controller.get();
            ListView list = ((SwipePullReshListView) sw.findViewById(R.id.refreshLayout)).getRefreshableView();
            // Every root has exactly one row after the list's header rows.
            assertEquals(ApiManager.ROOTS.size(), list.getAdapter().getCount() - list.getHeaderViewsCount());
            click(sw, R.id.icon2Area);
            Dialog add = ShadowDialog.getLatestDialog();
            ((TextView) add.findViewById(R.id.content)).setText("10.0.2.2:8080/App;http://10.0.2.3/App/");
            add.findViewById(R.id.save).performClick();
            assertTrue(ApiManager.ROOTS.contains(a));
            assertEquals(ApiManager.ROOTS.size(), list.getAdapter().getCount() - list.getHeaderViewsCount());
            // Selecting a row rewrites the endpoint constants, so LOGIN now starts with a.
            list.performItemClick(null, ApiManager.ROOTS.indexOf(a) + list.getHeaderViewsCount(), 0);
            assertTrue(ApiInterface.LOGIN, ApiInterface.LOGIN.startsWith(a));
            // Measuring and laying out the list creates the row views, so the row for b can be
            // fetched by index.
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 2000);
            // The first child of the row's second child is the delete control; clicking it removes
            // b from ROOTS.
            ViewGroup row = (ViewGroup) list.getChildAt(ApiManager.ROOTS.indexOf(b) + list.getHeaderViewsCount());
            ((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick();
            assertFalse(ApiManager.ROOTS.contains(b));
            // b again, selected; then a, listed before it, deleted
            click(sw, R.id.icon2Area);
            ((TextView) add.findViewById(R.id.content)).setText(b);
            // b is saved again and selected, then a is deleted while b is current.
            add.findViewById(R.id.save).performClick();
            list.performItemClick(null, ApiManager.ROOTS.indexOf(b) + list.getHeaderViewsCount(), 0);
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 2000);
            row = (ViewGroup) list.getChildAt(ApiManager.ROOTS.indexOf(a) + list.getHeaderViewsCount());
            ((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick();
            assertFalse(ApiManager.ROOTS.contains(a));
            // Pausing the screen writes the setting that is read back below.
            controller.pause();

            // The stored JSON holds the list of roots and the index of the selected one.
            ApiManager.URL_BEAN saved = new Gson().fromJson(config(ApiManager.URL_BEAN.NAME), ApiManager.URL_BEAN.class);
            assertEquals(b, saved.ROOTS.get(saved.index));
            assertFalse(saved.ROOTS.contains(a));
            // the next start: memory empty, MyApplication loads the saved setting
            ApiManager.switchUrl(backend.root());
            Config.putData(ApiManager.URL_BEAN.NAME, null);
            ApiManager.loadUrl();
            assertTrue(ApiInterface.LOGIN.startsWith(b));
        } finally {
            // Restoring the backend root and removing both test roots keeps later tests talking to
            // the backend.
            ApiManager.switchUrl(backend.root());
            ApiManager.removeUrl(a);
            ApiManager.removeUrl(b);
        }
    }

    /**
     * When chat reports the account kicked offline, the app must clear the login and the chat
     * flag, close the main screen, show a toast and open login.
     */
    @Test
    public void S6_forcedLogOutWhenLoggedInElsewhere() {
        Map<String, Object> user = newUser("1");
        signIn(user);
        MainActivity main = start(MainActivity.class);
        // MainActivity starts the chat service; running it connects as the signed-in user.
        runStartedService();
        assertEquals(user.get("id"), RongIM.getInstance().getCurrentUserId());
        // Kicking the account offline is reported asynchronously, so the looper is drained before
        // the checks.
        RongIM.kickedOffline();
        idle();
        assertFalse(Config.getLoginInfo().isValid());
        assertFalse(IMConnectService.isLoginIM);
        assertTrue(main.isFinishing());
        assertEquals("您的账号已在别的设备登录", toast());
        started(LoginActivity.class);
    }

    /**
     * The chat service connects with the token issued at login. A disconnect clears the flag, and
     * an empty token makes the connection fail with a toast and no current user.
     */
    @Test
    public void S8_connectsImWithTokenIssuedAtLogin() {
        Map<String, Object> user = newUser("1");
        signIn(user);
        start(MainActivity.class);
        runStartedService();
        assertEquals(user.get("id"), RongIM.getInstance().getCurrentUserId());
        assertTrue(IMConnectService.isLoginIM);

        // Disconnecting must clear isLoginIM as well.
        RongIM.getInstance().disconnect();
        idle();
        assertFalse(IMConnectService.isLoginIM);
        LoginInfo info = Config.getLoginInfo();
        // Blanking the stored token and saving it makes the next connection attempt fail.
        info.setR_token("");
        Config.putLoginInfo(info);
        connectIm();
        assertEquals("聊天服务连接失败", toast());
        assertFalse(IMConnectService.isLoginIM);
        assertNull(RongIM.getInstance().getCurrentUserId());
    }

    /**
     * A label a merchant adds is saved under that user. It appears, and can be picked, only in
     * that user's list; another merchant sees just the common labels.
     */
    @Test
    public void ownLabelIsAddedAndListedForItsMemberOnly() {
        Map<String, Object> user = newUser("2");
        signIn(user);
        // labelIntent opens the picker in merchant mode; common counts the rows before any label
        // is added.
        Me_addBiaoqianActivity labels = start(Me_addBiaoqianActivity.class, labelIntent());
        int common = labelList(labels).getAdapter().getCount();
        click(labels, R.id.tv_addbiaoqian);
        Me_addBiaoqianzijiActivity own = next(Me_addBiaoqianzijiActivity.class);
        type(own, R.id.ed_bq, "猫咖");
        click(own, R.id.icon2Area);
        // The add screen returns the new label's id in its result intent.
        String id = shadowOf(own).getResultIntent().getStringExtra("id");
        assertEquals("猫咖", Backend.find(Accounts.labels(id), "id", id).get("title"));
        click(own, R.id.back_area);
        answer(labels, own);

        // Reopening with the id marked as chosen lists one row more than before.
        labels = start(Me_addBiaoqianActivity.class, labelIntent().putExtra("ids", id));
        ListView list = labelList(labels);
        assertEquals(common + 1, list.getAdapter().getCount());
        click(labels, R.id.icon2Area);
        // Confirming stores the chosen labels in the session under "listdata", with the new label
        // first.
        List<Geren.Biaoqian> picked = labels.getSession().getBean("listdata", new TypeToken<List<Geren.Biaoqian>>() {
        });
        assertEquals("猫咖", picked.get(0).title);

        // A different merchant must see only the common labels.
        signIn(newUser("2"));
        labels = start(Me_addBiaoqianActivity.class, labelIntent());
        assertEquals(common, labelList(labels).getAdapter().getCount());
    }

    // --- helpers

    /** Registration up to the profile dialog: phone, SMS code, password "abc123", code checked. */
    private Dialog profileDialog(RegisterActivity reg, String phone) {
        type(reg, R.id.account, phone);
        click(reg, R.id.getCaptcha);
        // The code is read from the backend after the SMS request, so the step passes the code
        // check.
        type(reg, R.id.captcha, backend.smsCode(phone));
        type(reg, R.id.pwd, "abc123");
        click(reg, R.id.register);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A showing dialog proves that the code and password were accepted.
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** Taps the view that opens PhotoSelActivity, picks a new picture in the gallery, hands the result back. */
    private void pickPhoto(Activity caller, View trigger) {
        trigger.performClick();
        PhotoSelActivity photo = next(PhotoSelActivity.class);
        // PhotoSelActivity must start a gallery pick for a result; that request is answered with a
        // new PNG.
        Intent pick = shadowOf(photo).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(photo).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
        // PhotoSelActivity must finish on its own after the pick, and its result then goes back to
        // caller.
        answer(caller, photo);
    }

    /**
     * Writes a 300 by 200 single-colour PNG under the app's external Pictures directory and
     * returns the file.
     */
    private File picture() {
        // nanoTime makes each name unique, so every pick is a new file.
        File f = new File(RuntimeEnvironment.getApplication().getExternalFilesDir("Pictures"), "p" + System.nanoTime() + ".png");
        // The directory may not exist yet, and FileOutputStream does not create parent
        // directories.
        f.getParentFile().mkdirs();
        Bitmap bmp = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(0xFF336699);
        try (FileOutputStream out = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (java.io.IOException e) {
            // Wrapped as unchecked so callers need no throws clause; the test fails at the write.
            throw new RuntimeException(e);
        }
        return f;
    }

    /** Hands the finished child's result back to the activity that started it for a result. */
    private void answer(Activity caller, Activity child) {
        // A child that is still open means the flow stopped early, and the message names which
        // screen.
        assertTrue(child.getClass().getSimpleName() + " not finished", child.isFinishing());
        // The child's own intent is used as the request to match, so caller receives the code and
        // data that the child set.
        shadowOf(caller).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    private void tapRow(ListView list, int index) {
        // performItemClick counts header rows, so index is a data row and the header count is
        // added.
        list.performItemClick(null, index + list.getHeaderViewsCount(), 0);
        idle();
    }

    /**
     * Finds the first row whose item text equals title and taps it, or fails if none does.
     */
    private void tapLabel(Me_addBiaoqianActivity labels, String title) {
        ListView list = labelList(labels);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (String.valueOf(list.getAdapter().getItem(i)).equals(title)) {
                // i counts the adapter's header rows, and tapRow adds them back. For example, with
                // one header, position 3 becomes tapRow(list, 2), which clicks position 3.
                tapRow(list, i - list.getHeaderViewsCount());
                return;
            }
        }
        throw new AssertionError("no label " + title);
    }

    private ListView labelList(Me_addBiaoqianActivity labels) {
        // The ListView sits inside the pull-to-refresh container and is taken from it.
        return (ListView) ((com.handmark.pulltorefresh.library.PullToRefreshListView) labels.findViewById(R.id.list)).getRefreshableView();
    }

    /**
     * The picker intent carries a title and isMerchant as the string "true", not as a boolean.
     */
    private Intent labelIntent() {
        return new Intent(RuntimeEnvironment.getApplication(), Me_addBiaoqianActivity.class)
                .putExtra("title", "标签").putExtra("isMerchant", "true");
    }

    /** Clicks the title bar's right button and returns the toast it gave. */
    private String save(Activity act) {
        click(act, R.id.icon2Area);
        return toast();
    }

    /** Runs IMConnectService as MainActivity started it. */
    private void runStartedService() {
        // Takes the next service intent that was actually started and checks it is
        // IMConnectService before running it.
        Intent svc = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull(svc);
        assertEquals(IMConnectService.class.getName(), svc.getComponent().getClassName());
        // create then startCommand with flags 0 and start id 1 runs the service with
        // MainActivity's own intent.
        Robolectric.buildService(IMConnectService.class, svc).create().startCommand(0, 1);
        idle();
    }

    /**
     * Runs the chat service directly, without an intent, for tests that don't go through
     * MainActivity.
     */
    private void connectIm() {
        Robolectric.buildService(IMConnectService.class).create().startCommand(0, 1);
        idle();
    }

    private void assertServed(String url) {
        assertTrue(url, url.startsWith(backend.root().replace("/App/", "/files/")));
        try (InputStream in = new URL(url).openStream()) {
            // At least one byte must come back, so the URL points to content and not just to a
            // path.
            assertTrue(in.read() >= 0);
        } catch (java.io.IOException e) {
            throw new AssertionError(url, e);
        }
    }

    /**
     * A null default makes a missing key read as null, which the assertNull checks rely on.
     */
    private static String config(String key) {
        return Config.getConfigInfo(RuntimeEnvironment.getApplication(), key, null);
    }
}
