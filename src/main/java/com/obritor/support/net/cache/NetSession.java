/*
 * Stores every value as its Gson JSON text in the "net_session" preferences, and each getter
 * parses that text back through JsonDeal, so a missing key or unparsable text reads as null. Each
 * instance() call builds a new object over the same preferences, so all instances see the same
 * data.
 */
package com.obritor.support.net.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.reflect.TypeToken;
import com.obritor.support.net.JsonDeal;

/**
 * Key/value store kept as JSON text in preferences, so values survive a restart.
 */
public class NetSession {
    private final SharedPreferences sp;

    private NetSession(Context context) {
        sp = context.getApplicationContext().getSharedPreferences("net_session", Context.MODE_PRIVATE);
    }

    public static NetSession instance(Context context) {
        return new NetSession(context);
    }

    public void put(String key, Object value) {
        // apply writes to disk in the background; reads in this process see the new value at once.
        sp.edit().putString(key, JsonDeal.object2Json(value)).apply();
    }

    public String getString(String key) {
        return JsonDeal.json2Object(sp.getString(key, null), String.class);
    }

    /**
     * Integer.MAX_VALUE when nothing (or no number) is stored.
     */
    public Integer getInt(String key) {
        Integer value = JsonDeal.json2Object(sp.getString(key, null), Integer.class);
        return value == null ? Integer.MAX_VALUE : value;
    }

    public <T> T getBean(String key, TypeToken<T> type) {
        return JsonDeal.json2Object(sp.getString(key, null), type);
    }

    public boolean hasValue(String key) {
        return sp.contains(key);
    }

    public void remove(String key) {
        sp.edit().remove(key).apply();
    }
}
