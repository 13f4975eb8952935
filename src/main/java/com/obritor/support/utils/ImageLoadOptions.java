/*
 * Builds Universal Image Loader settings: one loader configuration and several display option
 * sets. The sets share a common base and differ only in placeholder images, scale type and a
 * rounded displayer.
 */
package com.obritor.support.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.obritor.dogfood.R;

/**
 * Image loader setup. Head: head placeholder; Exactly: loading placeholder, scaled exactly to the
 * view; _F: exactly with the head placeholder (square); _Y: the same drawn round.
 */
public class ImageLoadOptions {

    public static ImageLoaderConfiguration getImageLoaderConfiguration(Context context) {
        // Decoding threads run at priority 3, below normal. Newest requests are served first
        // (LIFO), so rows just scrolled into view win, and only one size per image is kept in
        // memory.
        return new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .defaultDisplayImageOptions(getDefaultOption())
                .build();
    }

    /**
     * stub shows while loading, and fail shows for an empty URI or an error. Every set caches in
     * memory and on disk and decodes as RGB_565, two bytes per pixel without alpha.
     */
    private static DisplayImageOptions.Builder base(int stub, int fail) {
        return new DisplayImageOptions.Builder()
                .showStubImage(stub)
                .showImageForEmptyUri(fail)
                .showImageOnFail(fail)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565);
    }

    public static DisplayImageOptions getDefaultOption() {
        return base(R.drawable.icon_loading, R.drawable.bg_gouwotop).build();
    }

    public static DisplayImageOptions getHeadImgOption() {
        return base(R.drawable.def_head, R.drawable.def_head).imageScaleType(ImageScaleType.EXACTLY).build();
    }

    public static DisplayImageOptions getExactlyOption() {
        return base(R.drawable.icon_loading, R.drawable.bg_gouwotop).imageScaleType(ImageScaleType.EXACTLY).build();
    }

    public static DisplayImageOptions getExactlyOption_F() {
        // Produces the same options as getHeadImgOption.
        return base(R.drawable.def_head, R.drawable.def_head).imageScaleType(ImageScaleType.EXACTLY).build();
    }

    public static DisplayImageOptions getExactlyOption_Y() {
        // A corner radius of 1000 px is more than half of any side under 2000 px, so the corners
        // meet and square images appear as circles.
        return base(R.drawable.def_head, R.drawable.def_head).imageScaleType(ImageScaleType.EXACTLY)
                .displayer(new RoundedBitmapDisplayer(1000)).build();
    }
}
