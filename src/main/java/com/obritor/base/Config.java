/*
 * Holds app-wide constants and a two-level key/value store: a static in-memory map in front of the
 * private SharedPreferences file named by GLOBAL. putData writes only to the map unless asked to
 * persist, in which case the value is also saved as JSON. getDataCache reads the map first; on a
 * miss it loads and parses the stored string and puts the result back into the map. Login info,
 * location and coordinates go through these helpers, while the message count lives separately in
 * NetSession.
 */
package com.obritor.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.obritor.bean.LoginInfo;
import com.obritor.bean.MemberLocation;
import com.obritor.support.net.JsonDeal;
import com.obritor.support.net.NAction;
import com.obritor.support.net.cache.NetSession;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class Config {
    public static String OFFICIAL_SIGN = "D94A5B34B77D51872A56081A760FFE4D";

    public static boolean IS_TEST = true;
    public final static String TOPIC = "TOPIC";
    public static final String GLOBAL = "shizhi";
    public static final String CONFIG_ISFIRST = "CONFIG_FIRST";
    public final static String START_NUM = "run_num";
    public final static String START_IMG = "guide";
    public final static String START_MIUI_IMG = "miui";
    public static final String IS_ONLY_WIFISHOWIMAGE = "isonlywifishowimage";
    public static final String MESSAGE_COUNT = "MESSAGE_COUNT";

    public static final String ACCOUNT = "account";
    public static final String PWD = "pwd";
    public static final String AVATAR_TEMP_FILENAME = "avatar";

    /**
     * Resolved once, when the class loads, from the public DCIM directory on external storage.
     */
    public static final String IMG_SAVE_DIR =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
    public static final String IMAGE_SAVE_DIR = IMG_SAVE_DIR + File.separator + "yidaigouliang_save";

    /**
     * Builds the path of an emoji folder inside the app cache dir; it does not create the folder.
     */
    public static String emojiDir(){
        File cacheDir = MyApplication.getInstance().getCacheDir();
         File saveDir = new File(cacheDir.getAbsolutePath(),"emoji");
        return saveDir.getAbsolutePath();
    }

    public static final String PAY_METHOD = "PAY_METHOD";
    public static final String PAY_METHOD_NAME = "PAY_METHOD_NAME";
    public static final String FRAGMENT_LABNAME_1 = "lab1";
    public static final String FRAGMENT_LABNAME_2 = "lab2";
    public static final String FRAGMENT_1 = "fragment1";
    public static final String FRAGMENT_2 = "fragment2";
    public static final String TITLE_NAME = "title";


    public static final String SERVER_CLIENT_ID = "1";
    public static final String SYSTEM_MESSAGE_CLIENT_ID = "2";

    public static final String LOGIN_INFO = "login_info";
    public static final String ACTIVITY_CONFIG = "activity_config";

    public static final String TYPE = "pageType";

    public static final String RECHARGE_NAME = "拾指充值";

    public static final String MEMBER_LOCATION = "MEMBER_LOCATION";

    public static void putLoginInfo(LoginInfo obj) {
        putDataCache(LOGIN_INFO, obj);
    }

    public static LoginInfo getLoginInfo() {
        LoginInfo loginInfo = Config.getDataCache(LOGIN_INFO, new TypeToken<LoginInfo>() {
        });
        // Never returns null: with nothing cached or stored, a fresh LoginInfo is returned, and it
        // is not saved.
        return loginInfo == null ? new LoginInfo() : loginInfo;
    }

    public static NAction getUidNAction() {
        LoginInfo info = Config.getLoginInfo();
        // Request parameters carrying the current login's id, or whatever id an empty LoginInfo
        // holds when nothing is stored.
        return new NAction().put("member_id", info.getId());
    }

    /**
     * Process-wide cache shared by every putData and getData call; it is a plain HashMap with no
     * locking, and its contents are lost when the process ends.
     */
    private static Map<Object, Object> map = new HashMap();

    public static void putData(String key, Object value) {
        putData(key, value, false);
    }

    public static void putDataCache(String key, Object value) {
        putData(key, value, true);
    }

    public static void putData(String key, Object value, boolean isCacheLocal) {
        map.put(key, value);
        // The map keeps the object itself while preferences get its JSON form, so later changes to
        // the object reach only the in-memory copy until it is put again.
        if (isCacheLocal)
            Config.putConfigInfo(MyApplication.getInstance(), key, JsonDeal.object2Json(value));
    }

    public static <T> T getData(String key, boolean remove) {
        // Unchecked cast: the type comes from the caller's assignment, so a value of another type
        // fails with ClassCastException there.
        return (T) (remove ? map.remove(key) : map.get(key));
    }

    public static <T> T getData(String key) {
        return getData(key, false);
    }

    public static <T> T getData(String key, T defaultValue) {
        // This overload removes the entry while reading it, so a second call with the same key
        // gets defaultValue unless the key was put again.
        T value = getData(key, true);
        return value != null ? value : defaultValue;
    }

    public static <T> T getDataCache(String key, TypeToken<T> type) {
        T value = getData(key);
        if (value == null) {
            value = JsonDeal.json2Object(getConfigInfo(MyApplication.getInstance(), key, null), type);
            // The result goes into the map even when it is null, so a key with no stored value is
            // looked up in preferences again on every call.
            putData(key, value);
        }
        return value;

    }

    public static String getDataCache(String key) {
        String value = getData(key);
        if (value == null) {
            value = getConfigInfo(MyApplication.getInstance(), key, null);
            putData(key, value);
        }
        return value;

    }

    public static void putConfigInfo(Context context, String key, String value) {
        Config.save(context, GLOBAL, key, value);
    }

    public static String getConfigInfo(Context context, String key, String defVlue) {
        return load(context, GLOBAL, key, defVlue);
    }

    public static void save(Context context, String name, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences(name, context.MODE_PRIVATE);
        // commit() writes synchronously on the calling thread, so the value is on disk when save
        // returns.
        sp.edit().putString(key, value).commit();
    }

    public static String load(Context context, String name, String key, String defValue) {
        SharedPreferences sp = context.getSharedPreferences(name, context.MODE_PRIVATE);
        return sp.getString(key, defValue);
    }

    public static String getLat() {
        // Both coordinates are plain strings under the keys lat and lng, read from the map or else
        // from preferences.
        return Config.getDataCache("lat");
    }

    public static String getLng() {
        return Config.getDataCache("lng");
    }

    public static void saveLocation(MemberLocation memberLocation) {
        // Same effect as putDataCache: the location is kept in the map and stored as JSON.
        Config.putData(MEMBER_LOCATION, memberLocation, true);
    }

    public static MemberLocation getLocation() {
        return Config.getDataCache(MEMBER_LOCATION, new TypeToken<MemberLocation>() {
        });
    }

    public static void resetMessageCount() {
        NetSession.instance(MyApplication.getInstance()).put(MESSAGE_COUNT, 0);
    }

    public static int getMessageCount() {
        Integer count = NetSession.instance(MyApplication.getInstance()).getInt(MESSAGE_COUNT);
        // An Integer.MAX_VALUE from NetSession is reported as a count of 0.
        if (count == Integer.MAX_VALUE) {
            return 0;
        }
        return count;
    }

    public static void increaseCount() {
        // Adds one to the value getMessageCount reports, so a stored Integer.MAX_VALUE restarts
        // the count at 1.
        NetSession.instance(MyApplication.getInstance()).put(MESSAGE_COUNT, getMessageCount() + 1);
    }

    public static void setMessageCount(String count) {
        // Integer.valueOf throws NumberFormatException when count is not a decimal integer, such
        // as "" or "3a".
        NetSession.instance(MyApplication.getInstance()).put(MESSAGE_COUNT, Integer.valueOf(count));
    }
}
