/*
 * Image downloader that can suppress image fetching off Wi-Fi. On Wi-Fi it always delegates to
 * BaseImageDownloader.getStream. Otherwise it returns null only when the stored
 * "isonlywifishowimage" setting is exactly "true"; the default of "false" or any other value also
 * delegates.
 */
package com.obritor.support.utils;

import android.content.Context;

import com.obritor.base.Config;
import com.obritor.support.net.NetUtils;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.io.InputStream;

public class CustomImageDownloader extends BaseImageDownloader {

    public CustomImageDownloader(Context context, int connectTimeout, int readTimeout) {
        super(context, connectTimeout, readTimeout);
    }

    public CustomImageDownloader(Context context) {
        super(context);
    }

    @Override
    public InputStream getStream(String imageUri, Object extra) throws IOException {

        if (NetUtils.isWifi(context))  // check if is on wifi
            return super.getStream(imageUri, extra);
        else if (Config.getConfigInfo(context, "isonlywifishowimage", "false").equals("true"))  // images are limited to wifi
            return null;

        return super.getStream(imageUri, extra);
    }
}
