// Stand-in for the IM SDK (io.rong): a location message (point, place name, map picture).
package io.rong.message;

import android.net.Uri;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import io.rong.imlib.model.MessageContent;

public class LocationMessage extends MessageContent {
    private double lat;
    private double lng;
    private String poi;
    private Uri imgUri;
    private String base64;
    private String extra;

    public static LocationMessage obtain(double lat, double lng, String poi, Uri imgUri) {
        LocationMessage message = new LocationMessage();
        message.lat = lat;
        message.lng = lng;
        message.poi = poi;
        message.imgUri = imgUri;
        message.base64 = inline(imgUri);
        return message;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public String getPoi() {
        return poi;
    }

    public Uri getImgUri() {
        return imgUri;
    }

    /** The map picture inlined as base64 (read from a file imgUri when obtained), or null. */
    public String getBase64() {
        return base64;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    @Override
    public byte[] encode() {
        try {
            // Leaves out the sender info set by setUserInfo; the SDK's encode adds it under
            // "user".
            return new JSONObject().put("latitude", lat).put("longitude", lng).put("poi", poi)
                    .put("content", base64).put("imgUri", imgUri == null ? null : imgUri.toString()).put("extra", extra)
                    .toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String inline(Uri uri) {
        if (uri == null || !"file".equals(uri.getScheme())) {
            return null;
        }
        try {
            return Base64.encodeToString(Files.readAllBytes(new File(uri.getPath()).toPath()), Base64.NO_WRAP);
        } catch (IOException e) {
            return null;
        }
    }
}
