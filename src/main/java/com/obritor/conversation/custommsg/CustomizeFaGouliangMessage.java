/*
 * Message content with three strings, content, extra and id, sent under the tag
 * "app:customfagouliang"; peers must register the same tag to decode it. obtain builds one for
 * sending, the byte[] constructor reads the JSON that encode writes, and the Parcel constructor
 * reads what writeToParcel writes. The keys "content", "extra" and "id" and the Parcel order must
 * stay matched across all four.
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
 * 聊天中发出的狗粮：content 为狗粮数，extra 为留言，id 为狗粮记录id(领取时使用)。
 */
@MessageTag(value = "app:customfagouliang", flag = 3)
public class CustomizeFaGouliangMessage extends MessageContent implements Parcelable {

    private String content;
    private String extra;
    private String id;

    /**
     * Within this class only obtain calls it; the fields stay null until they are set.
     */
    protected CustomizeFaGouliangMessage() {

    }

    public CustomizeFaGouliangMessage(Parcel in) {
        // Same order as writeToParcel: content, extra, id.
        setContent(ParcelUtils.readFromParcel(in));
        setExtra(ParcelUtils.readFromParcel(in));
        setId(ParcelUtils.readFromParcel(in));
    }

    public CustomizeFaGouliangMessage(byte[] data) {
        String jsonStr = null;
        try {
            // The bytes are read as UTF-8, the charset encode uses.
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            RLog.e("JSONException", e.getMessage());
        }
        try {
            // Malformed JSON is logged and leaves all three fields null. A missing key leaves only
            // its own field null, and getString turns a numeric id such as 17 into "17".
            JSONObject jsonObj = new JSONObject(jsonStr);
            if (jsonObj.has("content")) {
                setContent(jsonObj.getString("content"));
            }
            if (jsonObj.has("extra")) {
                setExtra(jsonObj.getString("extra"));
            }
            if (jsonObj.has("id")) {
                setId(jsonObj.getString("id"));
            }
        } catch (JSONException e) {
            RLog.e("JSONException", e.getMessage());
        }
    }

    public static CustomizeFaGouliangMessage obtain(String content, String extra, String id) {
        CustomizeFaGouliangMessage model = new CustomizeFaGouliangMessage();
        model.setContent(content);
        model.setExtra(extra);
        model.setId(id);
        return model;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public byte[] encode() {
        // put drops null fields. For example, obtain("5", null, "17") encodes as
        // {"content":"5","id":"17"} and decodes back with extra null.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("content", getContent());
            jsonObj.put("extra", getExtra());
            jsonObj.put("id", getId());
        } catch (JSONException e) {
            RLog.e("JSONException", e.getMessage());
        }
        try {
            return jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // Java requires every platform to support UTF-8, so this null return is not expected
            // to be reached.
            return null;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, content);
        ParcelUtils.writeToParcel(dest, extra);
        ParcelUtils.writeToParcel(dest, id);
    }

    /**
     * Parcelable requires this public static CREATOR field; createFromParcel goes through the
     * Parcel constructor.
     */
    public static final Creator<CustomizeFaGouliangMessage> CREATOR = new Creator<CustomizeFaGouliangMessage>() {

        @Override
        public CustomizeFaGouliangMessage createFromParcel(Parcel source) {
            return new CustomizeFaGouliangMessage(source);
        }

        @Override
        public CustomizeFaGouliangMessage[] newArray(int size) {
            return new CustomizeFaGouliangMessage[size];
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

    public String getId() {
        return id;
    }

    /**
     * The setters are public, so fields can change after obtain; encode and writeToParcel use the
     * values current at the time of the call.
     */
    public void setId(String id) {
        this.id = id;
    }

}
