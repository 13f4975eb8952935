/** Stand-in for ShareSDK (cn.sharesdk): hands out the platforms; the platform users come from setTestUser. */
package cn.sharesdk.framework;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareSDK {
    private static final Map<String, Platform> platforms = new HashMap<>();
    private static final Map<String, String[]> users = new HashMap<>();
    private static final List<String> shareLog = new ArrayList<>();

    /**
     * Any name gets a platform here, made on first call; the real ShareSDK gives null for a
     * platform it lacks.
     */
    public static synchronized Platform getPlatform(String name) {
        Platform p = platforms.get(name);
        if (p == null) {
            p = new Platform(name);
            platforms.put(name, p);
        }
        return p;
    }

    /** Test/start hook: the user that signing in to platformName gives; a null id removes it. */
    public static synchronized void setTestUser(String platformName, String id, String name, String icon, String gender) {
        if (id == null) {
            users.remove(platformName);
        } else {
            users.put(platformName, new String[]{id, name, icon, gender});
        }
    }

    static synchronized String[] testUser(String platformName) {
        return users.get(platformName);
    }

    /** Test hook: every share made, oldest first, as "platform|title|text|url|image". */
    public static List<String> getShareLog() {
        return shareLog;
    }
}
