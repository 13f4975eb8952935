/*
 * The add tile is added in the constructor and stays the last child; addImg inserts each thumbnail
 * just before it, and clearCache removes every child but it, so files and the thumbnails stay in
 * the same order. The host must call attachActivity before the tile can open the picker, and must
 * pass the matching result to addImg. Measurement and layout count only visible children, so a
 * hidden add tile takes no slot.
 */
package com.obritor.support.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.wq.imageloader.MulitImageAct;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The picked images in rows of four, followed by an add tile while fewer than the maximum are
 * picked. The add tile opens the picker for result 153; the host hands that result to addImg.
 * Each picked image is scaled down into a cache file, and those files are what getFiles returns.
 */
public class MultiImageUploadView extends ViewGroup {

    private static final int REQUEST_PICK = 153;
    private static final int COLUMNS = 4;
    private static final int MAX_SIDE = 1280;

    private final List<File> files = new ArrayList<>();
    private final TextView addTile;
    private final int gap;
    /**
     * Stays null until attachActivity is called; until then tapping the add tile does nothing.
     */
    private Activity activity;
    private int maxSelection = 9;

    public MultiImageUploadView(Context context) {
        this(context, null);
    }

    public MultiImageUploadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gap = (int) (5 * getResources().getDisplayMetrics().density);
        addTile = new TextView(context);
        addTile.setText("+");
        addTile.setTextSize(32);
        addTile.setTextColor(Color.GRAY);
        addTile.setGravity(Gravity.CENTER);
        addTile.setBackgroundColor(0xFFEEEEEE);
        addTile.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity != null) {
                    Intent intent = new Intent(activity, MulitImageAct.class);
                    intent.putExtra("isMuit", true);
                    // Asks only for the remaining slots, e.g. 5 when 4 of 9 are picked.
                    intent.putExtra("max", maxSelection - files.size());
                    activity.startActivityForResult(intent, REQUEST_PICK);
                }
            }
        });
        addView(addTile);
    }

    public void attachActivity(Activity activity) {
        this.activity = activity;
    }

    public void setMaxSelection(int maxSelection) {
        this.maxSelection = maxSelection;
        // Lowering the maximum below the picked count hides the tile but keeps the images already
        // picked.
        addTile.setVisibility(files.size() < maxSelection ? VISIBLE : GONE);
    }

    public void addImg(Intent data) {
        List<String> paths = data == null ? null : data.getStringArrayListExtra("imgs");
        if (paths == null) {
            return;
        }
        for (String path : paths) {
            // Paths beyond the remaining slots are dropped.
            if (files.size() >= maxSelection) {
                break;
            }
            Bitmap bitmap = decode(path);
            if (bitmap == null) {
                // A path that cannot be decoded is skipped without notice.
                continue;
            }
            File file = save(bitmap);
            if (file != null) {
                files.add(file);
                ImageView image = new ImageView(getContext());
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                image.setImageBitmap(ThumbnailUtils.extractThumbnail(bitmap, 240, 240));
                // Index getChildCount() - 1 puts the thumbnail before the add tile.
                addView(image, getChildCount() - 1);
            }
        }
        addTile.setVisibility(files.size() < maxSelection ? VISIBLE : GONE);
    }

    public List<File> getFiles() {
        // The live internal list, not a copy.
        return files;
    }

    public void clearCache() {
        for (File file : files) {
            file.delete();
        }
        files.clear();
        removeViews(0, getChildCount() - 1);
        addTile.setVisibility(VISIBLE);
    }

    private static Bitmap decode(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Bounds-only pass: fills outWidth and outHeight without loading pixels.
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // A 4000x3000 image goes 4000 > 1280, 2000 > 1280, then 1000, so inSampleSize ends at 4
        // and the image decodes at about 1000x750.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    private File save(Bitmap bitmap) {
        File dir = new File(getContext().getCacheDir(), "upload");
        dir.mkdirs();
        // The size suffix separates images saved in the same millisecond within one addImg loop.
        File file = new File(dir, System.currentTimeMillis() + "_" + files.size() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            return file;
        } catch (IOException e) {
            // An I/O failure yields null, and addImg then skips that image.
            return null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // At width 1080, no padding and gap 10: (1080 - 30) / 4 = 262 px per tile.
        int tile = (width - getPaddingLeft() - getPaddingRight() - gap * (COLUMNS - 1)) / COLUMNS;
        int shown = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(MeasureSpec.makeMeasureSpec(tile, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(tile, MeasureSpec.EXACTLY));
                shown++;
            }
        }
        // Ceiling division: 5 visible tiles make 2 rows.
        int rows = (shown + COLUMNS - 1) / COLUMNS;
        int height = getPaddingTop() + getPaddingBottom() + rows * tile + Math.max(0, rows - 1) * gap;
        // Width is taken from the spec as given; only the height is resolved against its spec.
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int shown = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int size = child.getMeasuredWidth();
            // Slots fill row by row over visible children only.
            int left = getPaddingLeft() + (shown % COLUMNS) * (size + gap);
            int top = getPaddingTop() + (shown / COLUMNS) * (size + gap);
            child.layout(left, top, left + size, top + size);
            shown++;
        }
    }
}
