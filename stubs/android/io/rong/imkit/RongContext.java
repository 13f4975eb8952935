// Stand-in for the IM SDK (io.rong): the kit's context, holding the user info cache.
package io.rong.imkit;

import io.rong.imlib.model.UserInfo;

public class RongContext {
    private static final RongContext instance = new RongContext();

    public static RongContext getInstance() {
        return instance;
    }

    /** The cached info of a user (RongIM.refreshUserInfoCache, or a caching provider's answer), or null. */
    public UserInfo getUserInfoFromCache(String userId) {
        return RongIM.getInstance().cachedUserInfo(userId);
    }
}
