/*
 * Builds and sends account and follow requests through a NetRequestHandler. Each method starts
 * from an NAction, mostly from Config.getUidNAction(), sets a request code, an endpoint from
 * ApiInterface and sometimes a result type, adds form fields, then hands it to the handler as an
 * asynchronous POST or GET. Endpoint fields are read when each method is called, so a root switch
 * in ApiManager affects the next call. Request codes 1 and 2 are reused across methods.
 */
package com.obritor.base;

import android.support.annotation.NonNull;

import com.obritor.bean.LoginInfo;
import com.obritor.support.net.NAction;
import com.obritor.support.net.NetRequestHandler;
import com.obritor.support.net.cache.NetSession;

/**
 * 功能：接口帮助类
 *
 */
public class ApiHelp {

    /**
     * 登录
     */
    public static void login(@NonNull NetRequestHandler netrequest, Object account, Object pwd) {
        // Sends username and password along with the current latitude and longitude from Config;
        // setResultDataType asks for the reply as LoginInfo. Uses request code 1, like register,
        // checkCaptcha, setPassword, the follow calls and uppwd.
        netrequest.requestAsynPost(Config.getUidNAction().setRequestCode(1).setResultDataType(LoginInfo.class).setUrl(ApiInterface.LOGIN)
                .put("username", account)
                .put("latitude", Config.getLat())
                .put("longitude", Config.getLng())
                .put("password", pwd));
    }

    /**
     * 获取注册验证码
     */
    public static void captcha(@NonNull NetRequestHandler netrequest, Object account) {
        netrequest.requestAsynPost(Config.getUidNAction().setRequestCode(2).setUrl(ApiInterface.REGISTERCODE)
                .put("mobile", account));
    }

    /**
     * 注册
     *
     * @param catpcha 验证码
     */
    public static void register(@NonNull NetRequestHandler netrequest, Object account, Object nickname, Object pwd, Object catpcha, Object head_img, Object gender) {
        // Reads the saved invite code from the application-level NetSession under "report_code"
        // and passes it through StringUtils.toString before adding it as a field.
        String reportCode = NetSession.instance(MyApplication.getInstance()).getString("report_code");
        netrequest.requestAsynPost(Config.getUidNAction().setRequestCode(1).setUrl(ApiInterface.REGISTER)
                .put("mobile", account)
                .put("nickname", nickname)
                .put("password", pwd)
                .put("report_code", StringUtils.toString(reportCode))
                .put("code", catpcha)
                .put("latitude", Config.getLat())
                .put("longitude", Config.getLng())
                .put("head_img", head_img)
                .put("gender", gender)
                .put("type", 1)
                .setTypeToken(LoginInfo.class)
        );
    }

    /**
     * 获取找回密码验证码
     */
    public static void captchaForfoundPwd(@NonNull NetRequestHandler netrequest, Object account) {
        // Starts from a plain new NAction() instead of Config.getUidNAction(), so whatever that
        // helper adds to other requests is not part of this one.
        netrequest.requestAsynPost(new NAction()
                .setRequestCode(2)
                .setUrl(ApiInterface.SEND_CODE_1)
                .put("mobile", account)
        );
    }

    /**
     * 马上去修改-验证账号和验证码
     */
    public static void checkCaptcha(@NonNull NetRequestHandler netrequest, Object account, Object captchaStr, Object code_id) {
        netrequest.requestAsynPost(Config.getUidNAction().setRequestCode(1).setUrl(ApiInterface.CHECK_ACCOUNT)
                .put("code", captchaStr)
                .put("mobile", account)
        );
    }

    /**
     * 找回密码-设置新密码
     */
    public static void setPassword(@NonNull NetRequestHandler netrequest, Object account, Object pwd, Object secondPwd, Object code_id) {
        netrequest.requestAsynPost(Config.getUidNAction()
                        .setUrl(ApiInterface.SET_NEWPASSWORD).setRequestCode(1)
                        .put("password", pwd)
                        .put("repassword", secondPwd)
        );

    }

    /**
     * 设置交易密码
     */
    public static void setDealPassword(@NonNull NetRequestHandler netrequest, Object account, Object pwd, Object secondPwd, Object code_id) {
        // Uses request code 2 and sends username, dealpassword, confirm and code_id to the
        // deal-password endpoint.
        netrequest.requestAsynPost(Config.getUidNAction()
                        .setUrl(ApiInterface.SET_DEALPASSWORD).setRequestCode(2)
                        .put("username", account)
                        .put("dealpassword", pwd)
                        .put("confirm", secondPwd)
                        .put("code_id", code_id)
        );

    }

    /**
     * 关注
     */
    public static void doFollow(@NonNull NetRequestHandler netrequest, Object fid) {
        // Sent as GET. The uid comes from Config.getLoginInfo().getId(), which throws
        // NullPointerException if getLoginInfo() returns null, so call only after login info is
        // stored. upFollow below has the same requirement.
        netrequest.requestAsynGet(Config.getUidNAction().setUrl(ApiInterface.DO_FOLLOW).setRequestCode(1)
                .put("uid", Config.getLoginInfo().getId())
                .put("fid", fid));
    }

    /**
     * 取关
     */
    public static void upFollow(@NonNull NetRequestHandler netrequest, Object fid) {
        netrequest.requestAsynGet(Config.getUidNAction().setUrl(ApiInterface.UP_FOLLOW).setRequestCode(1)
                .put("uid", Config.getLoginInfo().getId())
                .put("fid", fid));
    }

    public static void uppwd(@NonNull NetRequestHandler netrequest, Object account, Object pwd, Object new_password, String code) {

        // Sends mobile, verification code, old and new password to EDITPASS and asks for a
        // LoginInfo reply, with request code 1.
        netrequest.requestAsynPost(Config.getUidNAction().setRequestCode(1).setResultDataType(LoginInfo.class).setUrl(ApiInterface.EDITPASS)
                .put("mobile", account)
                .put("code", code)
                .put("old_password", pwd)
                .put("new_password", new_password));
    }


}
