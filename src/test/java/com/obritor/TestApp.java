/*
 * Stores a server choice before MyApplication.onCreate runs, after clearing static state an
 * earlier test left in the same JVM.
 */
package com.obritor;

import com.google.gson.Gson;
import com.obritor.base.ApiManager;
import com.obritor.base.Config;
import com.obritor.base.MyApplication;
import com.obritor.server.Backend;
import com.obritor.ui.InitData;
import com.obritor.ui.login.service.IMConnectService;

/**
 * The host's part before the app starts: the saved server list (what TestUrlSwitchAct saves)
 * points at the backend stand-in, then MyApplication starts as usual.
 */
public class TestApp extends MyApplication {
    @Override
    public void onCreate() {
        resetMemory();
        ApiManager.URL_BEAN saved = new ApiManager.URL_BEAN();
        saved.ROOTS.addAll(ApiManager.ROOTS);
        String root = Backend.get().root();
        if (!saved.ROOTS.contains(root)) {
            saved.ROOTS.add(root);
        }
        saved.index = saved.ROOTS.indexOf(root);
        saved.ROOT = root;
        // commit writes synchronously, so the choice is stored before super.onCreate runs.
        getSharedPreferences(Config.GLOBAL, MODE_PRIVATE).edit()
                .putString(ApiManager.URL_BEAN.NAME, new Gson().toJson(saved)).commit();
        super.onCreate();
    }

    /** A new process starts with the app's static state fresh. */
    private static void resetMemory() {
        try {
            java.lang.reflect.Field map = Config.class.getDeclaredField("map");
            map.setAccessible(true);
            ((java.util.Map<?, ?>) map.get(null)).clear();
            java.lang.reflect.Field init = InitData.class.getDeclaredField("init");
            init.setAccessible(true);
            init.set(null, null);
            IMConnectService.isLoginIM = false;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
