/*
 * Converts between objects and JSON with one shared Gson instance. Both parse overloads return
 * null for empty text, JSON null or any conversion error, so callers only ever need to test for
 * null.
 */
package com.obritor.support.net;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class JsonDeal {
    static final Gson GSON = new Gson();

    public static String object2Json(Object obj) {
        return GSON.toJson(obj);
    }

    public static <T> T json2Object(String json, TypeToken<T> type) {
        return parse(json, type.getType());
    }

    public static <T> T json2Object(String json, Class<T> cls) {
        return parse(json, cls);
    }

    /**
     * Text made only of spaces returns null before Gson is called.
     */
    static <T> T parse(String json, Type type) {
        if (json == null || json.trim().length() == 0)
            return null;
        try {
            return GSON.fromJson(json, type);
        } catch (Exception e) {
            return null;
        }
    }

    static <T> T parse(JsonElement json, Type type) {
        if (json == null || json.isJsonNull())
            return null;
        try {
            return GSON.fromJson(json, type);
        } catch (Exception e) {
            return null;
        }
    }
}
