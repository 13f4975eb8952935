/*
 * Runs one picture request and then finishes. onCreate starts either the camera, told to write
 * into a fresh file, or the gallery picker. onActivityResult turns the answer into a file of its
 * own, optionally crops it, and reports the path. The camera file path is the only state kept
 * across recreation, so a result that reaches a rebuilt activity can still be found. Every
 * failure, from a missing picker app to a copy or crop error, ends as RESULT_CANCELED.
 */
package com.obritor.support.uibase;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.obritor.base.ImagePathProvider;
import com.obritor.support.utils.Logger;
import com.obritor.support.utils.UiUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picks a picture from the gallery, or from the camera with extra "isCamera". With extras "W" and
 * "H" the picture is scaled and cropped to W x H. Answers RESULT_OK with extra "result", the
 * absolute path of the picture file.
 */
public class PhotoSelActivity extends BaseActivity {
    private static final int REQ_PICK = 1, REQ_CAMERA = 2;
    private File cameraFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored activity is already waiting for a result, so it only recovers the camera file
        // and starts no second picker.
        if (savedInstanceState != null) {
            String path = savedInstanceState.getString("camera");
            cameraFile = path == null ? null : new File(path);
        } else if (getIntent().getBooleanExtra("isCamera", false)) {
            cameraFile = newFile("camera");
            Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            it.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
            pick(it, REQ_CAMERA);
        } else {
            Intent it = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            it.setType("image/*");
            pick(it, REQ_PICK);
        }
    }

    /**
     * When no app handles the intent, the activity finishes at once with RESULT_CANCELED.
     */
    private void pick(Intent it, int requestCode) {
        try {
            startActivityForResult(it, requestCode);
        } catch (ActivityNotFoundException e) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (cameraFile != null)
            outState.putString("camera", cameraFile.getAbsolutePath());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        File picked = null;
        if (resultCode == RESULT_OK) {
            // A zero-length camera file is treated as no picture, even when the camera answered
            // RESULT_OK.
            if (requestCode == REQ_CAMERA && cameraFile != null && cameraFile.length() > 0) {
                picked = cameraFile;
            } else if (requestCode == REQ_PICK && data != null && data.getData() != null) {
                // Gallery content arrives as a Uri, so it is copied into a file under the image
                // path; crop and the caller then get a real file path.
                picked = copy(data.getData());
            }
        }
        if (picked != null)
            picked = crop(picked);
        if (picked == null) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra("result", picked.getAbsolutePath()));
        }
        finish();
    }

    private File newFile(String prefix) {
        // Names follow prefix_<current millis>.jpg inside the directory given by
        // ImagePathProvider.
        return new File(ImagePathProvider.provideImagePath(this), prefix + "_" + System.currentTimeMillis() + ".jpg");
    }

    private File copy(Uri uri) {
        File out = newFile("pick");
        try {
            InputStream in = getContentResolver().openInputStream(uri);
            OutputStream os = new FileOutputStream(out);
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1)
                    os.write(buf, 0, n);
            } finally {
                in.close();
                os.close();
            }
            return out;
        } catch (IOException | RuntimeException e) {
            Logger.E(e);
            return null;
        }
    }

    /**
     * Without a size the picture is kept as it is.
     */
    private File crop(File src) {
        int w = getIntent().getIntExtra("W", 0), h = getIntent().getIntExtra("H", 0);
        if (w <= 0 || h <= 0)
            return src;
        Bitmap bmp = UiUtils.getImageThumbnail(src.getAbsolutePath(), w, h);
        File out = newFile("crop");
        // A failed decode or save gives null, so a requested crop that cannot be made cancels the
        // whole pick instead of returning the uncropped picture.
        return bmp != null && UiUtils.saveBitmapToFile(bmp, out.getAbsolutePath()) ? out : null;
    }
}
