/*
 * Extends Glide's BitmapImageViewTarget and sets the view's scale type before each load callback
 * passes on to the parent. On success it replaces the parent's bitmap handling with its own.
 */
package com.obritor.base;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

/**
 * Shows the loaded bitmap rotated by degree and center-cropped, while placeholder and error
 * drawables are shown fit-center.
 */
public class GlideCenterCropWrapper extends BitmapImageViewTarget {

    private int degree;

    public GlideCenterCropWrapper(ImageView view, int degree) {
        super(view);
        this.degree = degree;
    }

    @Override
    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Zero skips the copy. Any other angle makes a new filtered bitmap whose size follows the
        // rotation, so 90 degrees turns 400×300 into 300×400.
        if (degree != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);
            resource = Bitmap.createBitmap(resource, 0, 0, resource.getWidth(), resource.getHeight(), matrix, true);
        }
        // Sets the bitmap directly, so glideAnimation is ignored and no transition runs.
        getView().setImageBitmap(resource);
    }

    @Override
    public void onLoadStarted(Drawable placeholder) {
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        super.onLoadStarted(placeholder);
    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        super.onLoadFailed(e, errorDrawable);
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        super.onLoadCleared(placeholder);
    }

    public static GlideCenterCropWrapper wrap(ImageView view, int degree) {
        return new GlideCenterCropWrapper(view, degree);
    }
}
