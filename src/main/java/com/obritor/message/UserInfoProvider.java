/*
 * Builds the chat SDK's UserInfo for the logged-in user, or returns null when no one is logged in.
 * Member details cached in the network session under the login id take priority. Without them, the
 * id, nickname and head-image URL from the login info are used, and an empty URL gives no
 * portrait.
 */
package com.obritor.message;

import android.net.Uri;

import com.obritor.base.Config;
import com.obritor.base.MyApplication;
import com.obritor.base.StringUtils;
import com.obritor.bean.LoginInfo;
import com.obritor.conversation.bean.MemberInfo;
import com.obritor.support.net.cache.NetSession;
import com.google.gson.reflect.TypeToken;

import io.rong.imlib.model.UserInfo;

public final class UserInfoProvider {
    public static UserInfo provide() {
        UserInfo info = null;
        LoginInfo loginInfo = Config.getLoginInfo();
        if (loginInfo != null) {
            NetSession session = NetSession.instance(MyApplication.getInstance());
            MemberInfo bean = session.getBean(loginInfo.id, new TypeToken<MemberInfo>() {
            });
            if (bean == null) {
                info = new UserInfo(loginInfo.id
                        , loginInfo.getNickname()
                        , !StringUtils.isEmpty(loginInfo.getImg_head()) ? Uri.parse(loginInfo.getImg_head()) : null);
            } else {
                info = bean.parseToUserInfo();
            }
        }
        return info;
    }
}
