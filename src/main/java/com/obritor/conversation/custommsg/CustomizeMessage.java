/*
 * Carries a single text field between chat clients: encode turns it into UTF-8 JSON such as
 * {"content":"hi"} and the byte[] constructor reads that back, while writeToParcel and the Parcel
 * constructor move it between Android components. Both pairs must handle the same single field in
 * the same order, and CREATOR builds instances from a Parcel through the Parcel constructor.
 */
package com.obritor.conversation.custommsg;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import io.rong.push.common.ParcelUtils;
import io.rong.push.common.RLog;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义文字消息，只在 MyApplication 中注册。
 */
@MessageTag(value = "app:custom", flag = 3)
public class CustomizeMessage extends MessageContent implements Parcelable {

    private String content;

    protected CustomizeMessage() {

    }

    public CustomizeMessage(Parcel in) {
        setContent(ParcelUtils.readFromParcel(in));
    }

    /**
     * A missing "content" key or unparsable JSON is only logged, leaving content null.
     */
    public CustomizeMessage(byte[] data) {
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            RLog.e("JSONException", e.getMessage());
        }
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            if (jsonObj.has("content")) {
                setContent(jsonObj.getString("content"));
            }
        } catch (JSONException e) {
            RLog.e("JSONException", e.getMessage());
        }
    }

    /**
     * Factory for outgoing messages, since the no-argument constructor is protected.
     */
    public static CustomizeMessage obtain(String content) {
        CustomizeMessage model = new CustomizeMessage();
        model.setContent(content);
        return model;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
            // A null content removes the key, so the bytes read {} and decode back to a null
            // content.
            jsonObj.put("content", getContent());
        } catch (JSONException e) {
            RLog.e("JSONException", e.getMessage());
        }
        try {
            return jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes only content; the Parcel constructor reads exactly this one value back.
        ParcelUtils.writeToParcel(dest, content);
    }

    public static final Creator<CustomizeMessage> CREATOR = new Creator<CustomizeMessage>() {

        @Override
        public CustomizeMessage createFromParcel(Parcel source) {
            return new CustomizeMessage(source);
        }

        @Override
        public CustomizeMessage[] newArray(int size) {
            return new CustomizeMessage[size];
        }
    };

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

}
