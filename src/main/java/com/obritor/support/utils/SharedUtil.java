/*
 * Shares a link to social platforms through ShareSDK. showSharenosrs builds a list dialog with one
 * row per platform plus a cancel row; on a choice, share fills ShareParams and reports the outcome
 * with toasts. showShare skips the dialog, builds the link for a Home.HomeItem and passes results
 * to the caller's listener. Both fall back to the app icon, written once to a file by saveIcon,
 * when no other picture is available.
 */
package com.obritor.support.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.obritor.base.ApiInterface;
import com.obritor.bean.Home;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

/**
 * 分享
 */
public class SharedUtil {
    /**
     * NAMES and TITLES are parallel arrays: the label at each index must belong to the platform at
     * the same index.
     */
    private static final String[] NAMES = {QQ.NAME, QZone.NAME, Wechat.NAME, WechatMoments.NAME, SinaWeibo.NAME};
    private static final String[] TITLES = {"QQ好友", "QQ空间", "微信好友", "微信朋友圈", "新浪微博"};

    /**
     * 分享面板: 选择平台后分享链接
     */
    public static void showSharenosrs(final Activity act, final String url, final String title, final String text) {
        LinearLayout root = new LinearLayout(act);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        // A one-element array lets the click listeners, created before the dialog exists, reach it
        // once it is assigned at the end.
        final Dialog[] dialog = new Dialog[1];
        // The loop runs one step past NAMES, to index 5 with five platforms; that extra row has a
        // null name and becomes the cancel row.
        for (int i = 0; i <= NAMES.length; i++) {
            final String name = i < NAMES.length ? NAMES[i] : null;
            TextView item = new TextView(act);
            item.setText(name != null ? TITLES[i] : "取消");
            item.setGravity(Gravity.CENTER);
            item.setTextSize(16);
            item.setPadding(0, UiUtils.dp2px(act, 12), 0, UiUtils.dp2px(act, 12));
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog closes first on every row, and only rows with a platform name go
                    // on to share.
                    dialog[0].dismiss();
                    if (name != null) {
                        share(act, name, url, title, text);
                    }
                }
            });
            root.addView(item, new LinearLayout.LayoutParams(UiUtils.dp2px(act, 260), LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        dialog[0] = UiUtils.createDialog(act, root);
    }

    private static void share(Context context, String platformName, String url, String title, String text) {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle(title);
        sp.setTitleUrl(url);
        sp.setText(text);
        sp.setUrl(url);
        // share always attaches the app icon as a local image, which is null if saveIcon failed.
        sp.setImagePath(saveIcon(context));
        Platform platform = ShareSDK.getPlatform(platformName);
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
                UiUtils.shortM("分享成功");
            }

            @Override
            public void onError(Platform platform, int action, Throwable throwable) {
                Logger.E("分享失败 " + throwable);
                UiUtils.shortM("分享失败");
            }

            @Override
            public void onCancel(Platform platform, int action) {
                UiUtils.shortM("分享已取消");
            }
        });
        platform.share(sp);
    }

    /**
     * 直接分享动态到指定平台
     */
    public static void showShare(Activity act, Home.HomeItem item, String platformName, PlatformActionListener listener) {
        // The link comes from formatting ApiInterface.SHARE_URL with the item's id, and the same
        // shared content serves as both title and body.
        String url = String.format(ApiInterface.SHARE_URL, item.getId());
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle(item.getSharedContent());
        sp.setTitleUrl(url);
        sp.setText(item.getSharedContent());
        sp.setUrl(url);
        // The item's first image is sent by URL; only items without images fall back to the icon
        // file.
        if (item.getImgs() != null && !item.getImgs().isEmpty()) {
            sp.setImageUrl(item.getImgs().get(0).getImg());
        } else {
            sp.setImagePath(saveIcon(act));
        }
        Platform platform = ShareSDK.getPlatform(platformName);
        platform.setPlatformActionListener(listener);
        platform.share(sp);
    }

    /**
     * 把应用图标存成文件, 作为分享图片
     *
     * @return 图标文件路径, 失败时为null
     */
    public static String saveIcon(Context context) {
        File file = new File(context.getFilesDir(), "share_icon.png");
        // The icon file is written once and then reused on every later call.
        if (file.exists()) {
            return file.getAbsolutePath();
        }
        FileOutputStream out = null;
        try {
            Drawable icon = context.getApplicationInfo().loadIcon(context.getPackageManager());
            // A drawable without an intrinsic size reports 0 or less, so 144 px is used for that
            // side.
            int w = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : 144;
            int h = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : 144;
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            icon.setBounds(0, 0, w, h);
            icon.draw(new Canvas(bitmap));
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file.getAbsolutePath();
        } catch (Exception e) {
            Logger.E(e.toString());
            // A partly written file is removed so that the next call tries again instead of
            // reusing it.
            file.delete();
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
