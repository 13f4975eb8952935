/*
 * Screen helpers used across the app: toasts, two kinds of loading dialog, content dialogs, bitmap
 * scaling and saving, and size conversions. The app-wide load dialog lives in the static
 * loadDialog and is replaced on each show. showLoad keeps one dialog per activity in a
 * WeakHashMap, so the two kinds are shown and dismissed independently. Content dialogs all go
 * through show, which strips the title, sets the content and shows the window.
 */
package com.obritor.support.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.ThumbnailUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.obritor.base.MyApplication;
import com.obritor.support.net.bean.BaseBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.WeakHashMap;

public class UiUtils {
    /**
     * Held statically, so it refers to the context it was built with until cancelLoadDialog or the
     * next showLoadDialog clears it.
     */
    private static ProgressDialog loadDialog;
    /**
     * Weak keys let a finished activity be collected even if cancelLoad was never called for it.
     */
    private static final Map<Activity, ProgressDialog> loads = new WeakHashMap<>();

    public static void shortM(String msg) {
        if (msg != null)
            Toast.makeText(MyApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void shortM(BaseBean bean) {
        if (bean != null)
            shortM(bean.msg);
    }

    public static void longM(String msg) {
        if (msg != null)
            Toast.makeText(MyApplication.getInstance(), msg, Toast.LENGTH_LONG).show();
    }

    public static Dialog showLoadDialog(Context context) {
        return showLoadDialog(context, "加载中..");
    }

    /**
     * One loading dialog for the whole app; a new call replaces the one showing.
     */
    public static Dialog showLoadDialog(Context context, String msg) {
        cancelLoadDialog();
        loadDialog = new ProgressDialog(context);
        loadDialog.setMessage(msg);
        loadDialog.setCanceledOnTouchOutside(false);
        // Shown only for an activity that is not finishing; otherwise the dialog is still built
        // and returned, but not shown.
        if (alive(context))
            loadDialog.show();
        return loadDialog;
    }

    public static void cancelLoadDialog() {
        dismiss(loadDialog);
        loadDialog = null;
    }

    /**
     * A loading indicator of its own for act, apart from the shared load dialog.
     */
    public static void showLoad(Activity act, String msg) {
        // Any previous indicator for the same activity is dismissed first, so each activity has at
        // most one.
        cancelLoad(act);
        if (!alive(act))
            return;
        ProgressDialog dialog = new ProgressDialog(act);
        dialog.setMessage(msg);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        loads.put(act, dialog);
    }

    public static void cancelLoad(Activity act) {
        if (act != null)
            dismiss(loads.remove(act));
    }

    private static boolean alive(Context context) {
        return context instanceof Activity && !((Activity) context).isFinishing();
    }

    private static void dismiss(Dialog dialog) {
        try {
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();
        } catch (RuntimeException ignored) {
            // the window may be gone with its activity
        }
    }

    public static Dialog createDialog(Context context, View view) {
        return createDialog(context, view, false);
    }

    /**
     * Creates and shows a dialog holding view: centred, or across the bottom of the screen.
     */
    public static Dialog createDialog(Context context, View view, boolean bottom) {
        return show(new Dialog(context), view, bottom);
    }

    public static Dialog createDialog(Context context, View view, boolean bottom, int theme) {
        return show(new Dialog(context, theme), view, bottom);
    }

    /**
     * Closed only by the view's own buttons.
     */
    public static Dialog createDialogRe(Activity act, View view) {
        Dialog dialog = new Dialog(act);
        dialog.setCancelable(false);
        return show(dialog, view, false);
    }

    private static Dialog show(Dialog dialog, View view, boolean bottom) {
        // The title feature must be requested before setContentView, because requesting window
        // features after content is set throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        // A view with its own background gets a transparent window behind it, so only the view's
        // shape shows; other views keep the dialog's default frame.
        if (view.getBackground() != null)
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (bottom) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
        return dialog;
    }

    /**
     * The picture at path scaled and centre-cropped to width x height, or null.
     */
    public static Bitmap getImageThumbnail(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0)
            return null;
        // The sample size is the smaller of the two reduction ratios, at least 1. For example,
        // 4000 x 3000 to 400 x 400 gives min(10, 7) = 7, so the decoded bitmap stays at or above
        // the target before the exact crop.
        options.inSampleSize = Math.max(1, Math.min(options.outWidth / width, options.outHeight / height));
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null)
            return null;
        // OPTIONS_RECYCLE_INPUT recycles the intermediate decoded bitmap once the thumbnail is
        // made.
        return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    /**
     * Writes bitmap to path as a JPEG and returns the file.
     */
    public static File compressImg(Bitmap bitmap, String path) {
        File file = new File(path);
        write(bitmap, file, Bitmap.CompressFormat.JPEG, 80);
        return file;
    }

    public static boolean saveBitmapToFile(Bitmap bitmap, String path) {
        // The format follows the extension: only a name ending in .png, in any case, is saved as
        // PNG, and everything else as JPEG, both at quality 100.
        boolean png = path.toLowerCase().endsWith(".png");
        return write(bitmap, new File(path), png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100);
    }

    private static boolean write(Bitmap bitmap, File file, Bitmap.CompressFormat format, int quality) {
        if (bitmap == null)
            return false;
        File dir = file.getParentFile();
        if (dir != null && !dir.exists())
            dir.mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                return bitmap.compress(format, quality, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Logger.E(e);
            return false;
        }
    }

    public static Bitmap base64ToBitmap(String base64) {
        try {
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            // Bad Base64 throws IllegalArgumentException, which is caught and returned as null;
            // bytes that are not an image also give null from decodeByteArray.
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * [width px, height px, density dpi] of the screen.
     */
    public static int[] WHD(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels, dm.densityDpi};
    }

    public static int[] initWHD(Context context) {
        return WHD(context);
    }

    public static int dp2px(Context context, int dp) {
        // Adding 0.5 rounds to the nearest pixel: 5 dp at density 1.5 is 7.5, plus 0.5 gives 8,
        // where plain truncation would give 7.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 0 leaves that side as it is.
     */
    public static void setViewWH(View view, int width, int height) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(width == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : width,
                    height == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : height);
        } else {
            // Nothing is set when every requested side already matches, which avoids a needless
            // layout pass; for example, width 0 and height 200 on a view already 200 high returns
            // here.
            if ((width == 0 || lp.width == width) && (height == 0 || lp.height == height))
                return;
            if (width != 0)
                lp.width = width;
            if (height != 0)
                lp.height = height;
        }
        view.setLayoutParams(lp);
    }

    /**
     * Shows text in place of the list while it is empty.
     */
    public static void addEmptyView(Context context, AdapterView<?> view, String text) {
        // A TextView already set as the empty view is reused and only retitled, so repeated calls
        // add no further views.
        if (view.getEmptyView() instanceof TextView) {
            ((TextView) view.getEmptyView()).setText(text);
            return;
        }
        if (!(view.getParent() instanceof ViewGroup))
            return;
        ViewGroup parent = (ViewGroup) view.getParent();
        TextView empty = new TextView(context);
        empty.setText(text);
        empty.setGravity(Gravity.CENTER);
        empty.setTextColor(Color.GRAY);
        empty.setVisibility(View.GONE);
        // The empty view is inserted right after the list with the list's layout params, so it
        // takes the list's place. It starts GONE, and AdapterView decides when it shows.
        parent.addView(empty, parent.indexOfChild(view) + 1, view.getLayoutParams());
        view.setEmptyView(empty);
    }
}
