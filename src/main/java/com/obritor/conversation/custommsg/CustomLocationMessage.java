/*
 * RongCloud message content holding five strings: content, detailContent, locationPath, lat and
 * lng. Instances come from obtain when sending, from the byte[] constructor when the SDK hands
 * over received JSON, and from the Parcel constructor when passed between components. encode and
 * writeToParcel are the matching outputs. A new field must be added to all four paths with the
 * same key and in the same order.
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
 * Custom message type sent under the tag "app:customlocation". Peers must use the same tag to
 * decode it.
 */
@MessageTag(value = "app:customlocation", flag = 3)
public class CustomLocationMessage extends MessageContent implements Parcelable {

    /**
     * extra is written by neither encode nor writeToParcel. It exists only on the local instance.
     */
    private String extra;
    private String content;
    private String detailContent;
    private String locationPath;
    private String lat;
    private String lng;


    /**
     * Protected, so code outside the package and its subclasses builds instances through obtain;
     * unset fields stay null.
     */
    protected CustomLocationMessage() {

    }

    /**
     * Reads the fields in the same order writeToParcel writes them: content, detailContent,
     * locationPath, lat, lng. Change both together.
     */
    public CustomLocationMessage(Parcel in) {
        setContent(ParcelUtils.readFromParcel(in));
        setDetailContent(ParcelUtils.readFromParcel(in));
        setLocationPath(ParcelUtils.readFromParcel(in));
        setLat(ParcelUtils.readFromParcel(in));
        setLng(ParcelUtils.readFromParcel(in));
    }

    /**
     * Decodes the JSON made by encode. A missing key leaves its field null. Malformed JSON is
     * logged, not thrown, and leaves every field unset.
     */
    public CustomLocationMessage(byte[] data) {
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
            // The JSON keys are lower-case ("detailcontent", "locationpath") and must match the
            // ones encode writes.
            if (jsonObj.has("detailcontent")) {
                setDetailContent(jsonObj.getString("detailcontent"));
            }
            if (jsonObj.has("locationpath")) {
                setLocationPath(jsonObj.getString("locationpath"));
            }
            if (jsonObj.has("lat")) {
                // getString converts a number to text, so {"lat":31.2} still yields "31.2".
                setLat(jsonObj.getString("lat"));
            }
            if (jsonObj.has("lng")) {
                setLng(jsonObj.getString("lng"));
            }
        } catch (JSONException e) {
            RLog.e("JSONException", e.getMessage());
        }
    }

    /**
     * lat and lng have only private setters, so this factory and decoding are the only ways to set
     * them.
     */
    public static CustomLocationMessage obtain(String content, String detailContent, String locationpath, String lat, String lng) {
        // obtain stores the arguments as given, including nulls, and encode later leaves the null
        // ones out.
        CustomLocationMessage model = new CustomLocationMessage();
        model.setContent(content);
        model.setDetailContent(detailContent);
        model.setLocationPath(locationpath);
        model.setLat(lat);
        model.setLng(lng);
        return model;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written to the Parcel.
        return 0;
    }

    @Override
    public byte[] encode() {
        // JSONObject.put with a null value stores no key, so null fields are left out and come
        // back null after decoding.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("content", getContent());
            jsonObj.put("detailcontent", getDetailContent());
            jsonObj.put("locationpath", getLocationPath());
            jsonObj.put("lat", getLat());
            jsonObj.put("lng", getLng());

        } catch (JSONException e) {
            RLog.e("JSONException", e.getMessage());
        }
        try {
            // Example output: {"content":"A","lat":"31.2","lng":"121.4"}. lat and lng travel as
            // strings, not numbers.
            return jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // UTF-8 is always supported by Java, so this branch is not expected to run.
            return null;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the reads in the Parcel constructor, or the values land in the
        // wrong fields.
        ParcelUtils.writeToParcel(dest, content);
        ParcelUtils.writeToParcel(dest, detailContent);
        ParcelUtils.writeToParcel(dest, locationPath);
        ParcelUtils.writeToParcel(dest, lat);
        ParcelUtils.writeToParcel(dest, lng);
    }

    /**
     * Parcelable requires a public static field named CREATOR; it rebuilds each instance through
     * the Parcel constructor.
     */
    public static final Creator<CustomLocationMessage> CREATOR = new Creator<CustomLocationMessage>() {

        @Override
        public CustomLocationMessage createFromParcel(Parcel source) {
            return new CustomLocationMessage(source);
        }

        @Override
        public CustomLocationMessage[] newArray(int size) {
            // Returns an array of the requested size filled with nulls.
            return new CustomLocationMessage[size];
        }
    };


    public String getContent() {
        return content;
    }

    public String getDetailContent() {
        return detailContent;
    }

    public String getLocationPath() {
        return locationPath;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    /**
     * The public setters let content, detailContent and locationPath change after obtain; encode
     * and writeToParcel send whatever is set at that moment.
     */
    public void setContent(String content) {
        this.content = content;
    }

    public void setDetailContent(String detailContent) {
        this.detailContent = detailContent;
    }

    public void setLocationPath(String locationPath) {
        this.locationPath = locationPath;
    }

    private void setLat(String lat) {
        this.lat = lat;
    }

    private void setLng(String lng) {
        this.lng = lng;
    }

    /**
     * A decoded or unparceled copy always has extra set to null.
     */
    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

}
