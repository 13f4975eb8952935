/*
 * Feeds a ViewPager with ImageViews loaded through the ImageLoader: instantiateItem maps the pager
 * position to a picture index, builds or reuses an ImageView through getView and attaches click
 * handlers, and destroyItem hands the view back for the next instantiateItem. With infinite loop
 * on, positions wrap modulo the list size.
 */
package com.obritor.support.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obritor.support.utils.ImageLoadOptions;

import java.util.LinkedList;
import java.util.List;

/**
 * Pager of pictures given as http urls, file paths or asset paths such as "guide/1.png". With
 * infinite loop on, the pages repeat without end.
 */
public class ImagePagerAdapter extends PagerAdapter {
    private final Context context;
    private final List<String> urls;
    private boolean isInfiniteLoop;
    private OnBannerClickListener clickListener;
    private OnBannerLongClickListener longClickListener;
    /**
     * Views removed by destroyItem, waiting to be handed to getView as convertView.
     */
    private final LinkedList<View> recycled = new LinkedList<>();

    public interface OnBannerClickListener {
        void onBannerClick(int position, Object model);
    }

    public interface OnBannerLongClickListener {
        void onBannerLongClick(int position, Object model);
    }

    public ImagePagerAdapter(Context context, List<String> urls) {
        this.context = context;
        this.urls = urls;
    }

    public ImagePagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
        this.isInfiniteLoop = isInfiniteLoop;
        return this;
    }

    public ImagePagerAdapter setOnBannerClickListener(OnBannerClickListener l) {
        clickListener = l;
        return this;
    }

    public ImagePagerAdapter setOnBannerLongClickListener(OnBannerLongClickListener l) {
        longClickListener = l;
        return this;
    }

    private int size() {
        return urls == null ? 0 : urls.size();
    }

    @Override
    public int getCount() {
        // An empty list reports 0 even with looping on, so instantiateItem never divides by a size
        // of 0.
        return isInfiniteLoop && size() > 0 ? Integer.MAX_VALUE : size();
    }

    /**
     * The page view for picture position; convertView is a recycled page or null.
     */
    public View getView(int position, View convertView, ViewGroup container) {
        // Only an ImageView is reused; anything else taken from the queue is dropped and a new one
        // is made.
        ImageView iv = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        ImageLoader.getInstance().displayImage(toUri(String.valueOf(urls.get(position))), iv, ImageLoadOptions.getExactlyOption());
        return iv;
    }

    private static String toUri(String url) {
        if (url == null || url.contains("://"))
            return url;
        return url.startsWith("/") ? "file://" + url : "assets://" + url;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // With looping, pager position 7 over 3 pictures gives picture 7 % 3 = 1; real is captured
        // by the click handlers, so they report the picture index, not the pager position.
        final int real = isInfiniteLoop ? position % size() : position;
        View view = getView(real, recycled.poll(), container);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null)
                    clickListener.onBannerClick(real, urls.get(real));
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the long press unconsumed when no listener is set.
                if (longClickListener == null)
                    return false;
                longClickListener.onBannerLongClick(real, urls.get(real));
                return true;
            }
        });
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        recycled.add((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so identity is the match.
        return view == object;
    }
}
