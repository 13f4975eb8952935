/*
 * Shows a full-screen, swipeable image viewer inside a dialog. Each list item is either a drawable
 * resource id (an Integer) or a URL or path string. Callers set the data, the display options and
 * the start index through the constructor or a setArgment overload, then call show(). show()
 * builds the pager with createView and wraps it in a dialog held in the dialog field, which dimiss
 * cancels. A tap closes the viewer, and so does dragging past the last page. A long press opens a
 * second ShowImg used as a two-item menu, whose first entry downloads the image, saves it as a
 * JPEG and registers it with the gallery.
 */
package com.obritor.support.uibase;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obritor.adapter.FuncAdapter;
import com.obritor.base.Config;
import com.obritor.dogfood.R;
import com.obritor.support.utils.ImageLoadOptions;
import com.obritor.support.utils.UiUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShowImg {
    List<?> data;
    int position;
    /**
     * Used when only a setArgment overload without options is called; the four-argument setArgment
     * and constructor overwrite it with whatever they are given, including null.
     */
    DisplayImageOptions options = ImageLoadOptions.getDefaultOption();
    public Context mContext;

    public ShowImg(Context mContext) {
        this.mContext = mContext;
    }

    public ShowImg(Context mContext, List<?> data, DisplayImageOptions options, int position) {
        this(mContext);
        setArgment(data, options, position);
    }

    public void setArgment(List<?> data, DisplayImageOptions options, int position) {
        this.data = data;
        this.options = options;
        this.position = position;
    }

    /**
     * Optional and may stay null; it is only notified from onPageSelected in createView.
     */
    private OnScrollListener onScroll;

    public void setOnScroll(OnScrollListener osl) {
        this.onScroll = osl;
    }

    /**
     * Leaves options unchanged, so the default or previously set options stay in effect.
     */
    public void setArgment(List<?> data, int position) {
        this.data = data;
        this.position = position;
    }

    /**
     * Keeps the previous position, which is 0 if it was never set.
     */
    public void setArgment(List<?> data) {
        this.data = data;
    }


    /**
     * Arrays.asList returns a fixed-size list backed by the given array, so later writes to the
     * array show up in the viewer.
     */
    public void setArgment(Object[] args) {
        this.data = Arrays.asList(args);
    }

    public void setArgment(Object[] args, int position) {
        this.data = Arrays.asList(args);
        this.position = position;
    }

    /**
     * Assigned by show and by showOperaDialog, and each call replaces the previous reference, so
     * dimiss only cancels the most recently created dialog.
     */
    Dialog dialog;

    public void show() {
        // With null or empty data, createView returns null, and that null is handed on to
        // UiUtils.createDialog.
        View view = createView(mContext, data, options, position);
        dialog = UiUtils.createDialog(mContext, view);
    }

    public void dimiss() {
        // Throws NullPointerException if neither show nor showOperaDialog has run yet, because
        // dialog is only assigned there.
        dialog.cancel();
    }

    /*加入到相册*/
    public static void notifyGallery(Context context, File savePath) {
        try {
            // A FileNotFoundException from the MediaStore insert is only logged, and the scanner
            // broadcast below is still sent.
            MediaStore.Images.Media.insertImage(context.getContentResolver(),
                    savePath.getAbsolutePath(), savePath.getName(), null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // 最后通知图库更新
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(savePath);
        intent.setData(uri);
        context.sendBroadcast(intent);

    }

    public void notifyGallery(File savePath) {
        notifyGallery(mContext, savePath);
    }

    /**
     * 展示图片元素不宜过多，否则可能造成OOM，此控件不会调用recycle，
     */
    public View createView(final Context context, final List<?> data,
                           final DisplayImageOptions options, int position) {
        // An empty list has no page to show, so there is no view at all.
        if (data == null || data.size() == 0)
            return null;
        View view = View.inflate(context, R.layout.ui_show_image, null);
        final TextView textNum = (TextView) view.findViewById(R.id.text_num);
        final ViewPager viewpager = (ViewPager) view.findViewById(R.id.viewpager);
        // Pages are inflated on demand, and each page's root view doubles as its key object. This
        // is why isViewFromObject compares by identity and destroyItem removes that same view.
        viewpager.setAdapter(new PagerAdapter() {
            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                final View imgShow = View.inflate(context, R.layout.item_image, null);
                ImageView imageView = (ImageView) imgShow.findViewById(R.id.img_show);
                final View imgload = imgShow.findViewById(R.id.img_load);

                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // dimiss cancels this instance's dialog, which is the viewer itself.
                        dimiss();
                    }
                });

                imageView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(final View v) {
                        // Posting with a delay of 0 opens the menu after the long-click event has
                        // finished dispatching. Returning true consumes the event, so no click
                        // (and no close) follows it.
                        v.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showSaveMenu(data, options, position);
                            }
                        }, 0);
                        return true;
                    }
                });
                // Integer items are treated as resource ids and shown at once, without the loading
                // indicator. Every other item goes through String.valueOf and path() before
                // ImageLoader fetches it.
                if (data.get(position) instanceof Integer) {
                    imageView.setImageResource((int) data.get(position));
                } else {
                    ImageLoader.getInstance().displayImage(path(String.valueOf(data.get(position))),
                            imageView, options, new SimpleImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String imageUri, View view) {
                                    // imgload is the per-page progress view: shown when loading
                                    // starts and hidden on either success or failure.
                                    imgload.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    super.onLoadingComplete(imageUri, view, loadedImage);
                                    imgload.setVisibility(View.GONE);
                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                    super.onLoadingFailed(imageUri, view, failReason);
                                    imgload.setVisibility(View.GONE);
                                }
                            });
                }
                Log.d("weiquan",data.get(position)+"   ");

                // The PagerAdapter contract requires adding the page to the container and
                // returning the key object that destroyItem later receives.
                container.addView(imgShow);
                return imgShow;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getCount() {
                return data.size();
            }
        });
        // The page-change listener is attached after this call, so onScroll is not told about the
        // initial position.
        viewpager.setCurrentItem(position);
        viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            int curPage;

            @Override
            public void onPageSelected(int page) {
                if (onScroll != null) {
                    onScroll.onPageSelect(page);
                }
            }

            @Override
            public void onPageScrolled(int page, float positionOffset, int positionOffsetPixels) {
                // Example: a page index of 2 with 5 items gives "3/5". The counter is hidden when
                // the list holds exactly one item.
                textNum.setText((page + 1) + "/" + data.size());
                textNum.setVisibility(data.size() == 1 ? View.GONE : View.VISIBLE);
                curPage = page;
            }

            private int preState;

            @Override
            public void onPageScrollStateChanged(int state) {
                // A normal swipe goes DRAGGING, SETTLING, IDLE. DRAGGING straight to IDLE means
                // the finger lifted without any page change, as when pulling past the last page.
                // With 3 items, curPage is 2, so the viewer closes.
                if (preState == ViewPager.SCROLL_STATE_DRAGGING && state == ViewPager.SCROLL_STATE_IDLE) {// 在最后一页继续拖动时关闭
                    if (curPage == data.size() - 1)
                        dimiss();
                }
                preState = state;
            }
        });
        return view;
    }

    public static String path(String url) {
        return url.startsWith("http") ? url : "file:///" + url;
    }

    public void showOperaDialog(AdapterView.OnItemClickListener itemClick) {
        // data must hold FuncAdapter.FuncItem elements, because the cast below is unchecked; this
        // also replaces the dialog field.
        View view = View.inflate(mContext, R.layout.dialog_home, null);
        dialog = UiUtils.createDialog(mContext, view, true);
        ListView list = (ListView) view.findViewById(R.id.list);
        FuncAdapter adapter = new FuncAdapter(mContext, (List<FuncAdapter.FuncItem>) data);
        list.setAdapter(adapter);
        list.setOnItemClickListener(itemClick);
    }

    public OnShouCangListener onShouCangListener;

    public interface OnShouCangListener {
        void onshoucang();
    }

    public void setOnShouCangListener(OnShouCangListener onShouCangListener) {
        this.onShouCangListener = onShouCangListener;
    }

    private void showSaveMenu(final List<?> data, final DisplayImageOptions options, final int position) {
        // A separate instance keeps the menu's dialog apart from the viewer's, so closing the menu
        // leaves the viewer open.
        final ShowImg showImg = new ShowImg(mContext);
        showImg.setArgment(new ArrayList<FuncAdapter.FuncItem>() {{
            add(new FuncAdapter.FuncItem("保存图片到手机", true));
            add(new FuncAdapter.FuncItem("取消"));
        }});
        showImg.showOperaDialog(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // Position 0 is the save entry; any other row just closes the menu.
                if (pos == 0) {
                    UiUtils.showLoadDialog(mContext, "图片保存中...");
                    // The image is loaded again with the same path and options used for display,
                    // so ImageLoader can serve it from its cache.
                    ImageLoader.getInstance().loadImage(path(String.valueOf(data.get(position))), options, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            // The file is named after the current time in milliseconds, with a
                            // .jpg suffix, inside Config.IMAGE_SAVE_DIR.
                            File savePath = new File(Config.IMAGE_SAVE_DIR, System.currentTimeMillis() + ".jpg");
                            boolean flag = UiUtils.saveBitmapToFile(loadedImage, savePath.getAbsolutePath());
                            if (flag) {
                                UiUtils.longM("图片保存在 " + savePath.getAbsolutePath() + " 目录下");
                                notifyGallery(savePath);
                            } else {
                                UiUtils.shortM("图片保存失败");
                            }
                            // Success and failure both end by removing the progress dialog and
                            // closing the menu.
                            UiUtils.cancelLoadDialog();
                            showImg.dimiss();
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            UiUtils.shortM("图片保存失败");
                            UiUtils.cancelLoadDialog();
                            showImg.dimiss();
                        }
                    });

                } else {
                    showImg.dimiss();
                }
            }
        });

    }

    public interface OnScrollListener {
        /**
         * Receives the index of the page the pager has just selected.
         */
        void onPageSelect(int position);
    }
}
