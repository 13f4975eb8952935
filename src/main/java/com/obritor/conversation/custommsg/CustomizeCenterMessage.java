/*
 * Centre-aligned notice content with two strings: content, the text shown, and extra, a marker
 * compared with EXTRA_GRAY or EXTRA_YELLOW. Like the location message, it is built by obtain,
 * decoded from JSON or restored from a Parcel, and encode and writeToParcel are the reverse paths.
 * Unlike there, extra is carried in both the JSON and the Parcel, so it survives being sent.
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
 * 居中显示的提示消息。EXTRA_GRAY 表示狗粮已被领取(发给对方)，EXTRA_YELLOW 为本地插入的提示文字。
 */
@MessageTag(value = "app:customcenter", flag = 3)
public class CustomizeCenterMessage extends MessageContent implements Parcelable {

    /**
     * Compare extra with equals, not ==, because a decoded message holds new String instances.
     */
    public static final String EXTRA_GRAY = "gray";
    public static final String EXTRA_YELLOW = "yellow";

    private String content;
    private String extra;

    protected CustomizeCenterMessage() {

    }

    public CustomizeCenterMessage(Parcel in) {
        // Reads content and then extra, the order in which writeToParcel writes them.
        setContent(ParcelUtils.readFromParcel(in));
        setExtra(ParcelUtils.readFromParcel(in));
    }

    public CustomizeCenterMessage(byte[] data) {
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            RLog.e("JSONException", e.getMessage());
        }
        try {
            // Malformed JSON is logged and leaves both fields null; a missing key leaves only its
            // own field null.
            JSONObject jsonObj = new JSONObject(jsonStr);
            if (jsonObj.has("content")) {
                setContent(jsonObj.getString("content"));
            }
            if (jsonObj.has("extra")) {
                setExtra(jsonObj.getString("extra"));
            }
        } catch (JSONException e) {
            RLog.e("JSONException", e.getMessage());
        }
    }

    public static CustomizeCenterMessage obtain(String content, String extra) {
        CustomizeCenterMessage model = new CustomizeCenterMessage();
        model.setContent(content);
        model.setExtra(extra);
        return model;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public byte[] encode() {
        // put with a null value stores no key, so a null extra is absent from the bytes and
        // decodes back as null. For example, obtain("x", EXTRA_GRAY) encodes as
        // {"content":"x","extra":"gray"}.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("content", getContent());
            jsonObj.put("extra", getExtra());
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
        ParcelUtils.writeToParcel(dest, content);
        ParcelUtils.writeToParcel(dest, extra);
    }

    public static final Creator<CustomizeCenterMessage> CREATOR = new Creator<CustomizeCenterMessage>() {

        @Override
        public CustomizeCenterMessage createFromParcel(Parcel source) {
            // Rebuilds each instance through the Parcel constructor; Parcelable requires this
            // field to be public, static and named CREATOR.
            return new CustomizeCenterMessage(source);
        }

        @Override
        public CustomizeCenterMessage[] newArray(int size) {
            return new CustomizeCenterMessage[size];
        }
    };

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

}
