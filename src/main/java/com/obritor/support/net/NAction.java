/*
 * Gathers one request's settings through chained setters. NetServer copies url, requestCode, type
 * and params into its Call when the request starts, so later changes to the same NAction do not
 * reach a request already sent.
 */
package com.obritor.support.net;

import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One request: url, params, request code echoed back in the callbacks, and the type that the
 * answer's data is converted to (plain text when none is set).
 */
public class NAction {
    String url;
    int requestCode;
    int requestType;
    Type type;
    /**
     * Insertion-ordered, so parameters are encoded in the order they were put; putting a key again
     * replaces its value but keeps its position.
     */
    final Map<String, Object> params = new LinkedHashMap<>();

    /**
     * A TextView (EditText) is sent as its text; a null value is not sent.
     */
    public NAction put(String key, Object value) {
        // The text is read at the moment of put, not when the request is sent.
        if (value instanceof TextView)
            value = ((TextView) value).getText().toString();
        if (value == null)
            params.remove(key);
        else
            params.put(key, value);
        return this;
    }

    public NAction setUrl(String url) {
        this.url = url;
        return this;
    }

    public NAction setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public NAction setRequestType(int requestType) {
        this.requestType = requestType;
        return this;
    }

    public NAction setTypeToken(TypeToken<?> token) {
        type = token.getType();
        return this;
    }

    public NAction setTypeToken(Class<?> cls) {
        type = cls;
        return this;
    }

    /**
     * All three type setters overwrite the same field, so the last call wins.
     */
    public NAction setResultDataType(Class<?> cls) {
        type = cls;
        return this;
    }
}
