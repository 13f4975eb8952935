/*
 * Loads remote or local images through Glide into ImageViews or into a callback, with each static
 * method fixing one mix of scaling, thumbnail size and placeholder drawables. Every request caches
 * both source and transformed data on disk. The methods keep no state and can be called in any
 * order. The Context, Activity or Fragment given to Glide.with decides which lifecycle the request
 * follows.
 */
package com.obritor.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.obritor.dogfood.R;

public class GlideHelper {

	/**
	 * Callbacks for downloadImage; onError covers both a failed load and a cleared request, so a
	 * caller can get onStart followed by onError with no bitmap.
	 */
	public interface DownloadListener {
		void onStart();

		void onSuccess(Bitmap bitmap);

		void onError();
	}

	/**
	 * listener must not be null, because every callback calls it unchecked; the SimpleTarget is
	 * built without a size, so the bitmap is not fitted to any view.
	 */
	public static void downloadImage(Context context, String url, final DownloadListener listener) {
		Glide.with(context).load(url).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL).into(new SimpleTarget<Bitmap>() {
			@Override
			public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
				listener.onSuccess(resource);
			}

			@Override
			public void onLoadFailed(Exception e, Drawable errorDrawable) {
				super.onLoadFailed(e, errorDrawable);
				listener.onError();
			}

			@Override
			public void onLoadCleared(Drawable placeholder) {
				super.onLoadCleared(placeholder);
				listener.onError();
			}

			@Override
			public void onStart() {
				super.onStart();
				listener.onStart();
			}
		});
	}

	public static void displayWithNoneConfig(Context context, String imageUri, ImageView imageView) {
		// An empty uri, as judged by StringUtils.isEmpty, shows the add-image drawable unscaled
		// and centered instead of making a request; the Glide branch does not reset the scale
		// type, so a reused view keeps CENTER.
		if (StringUtils.isEmpty(imageUri)) {
			imageView.setImageResource(R.drawable.ic_addimg);
			imageView.setScaleType(ImageView.ScaleType.CENTER);
		} else {
			Glide.with(context).load(imageUri).asBitmap()
					.dontAnimate()
					.dontTransform()
					.fitCenter()
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.thumbnail(0.5f)
					.into(imageView);
		}
	}

	/**
	 * The default head drawable stands in while loading, on failure and for a null uri, so the
	 * view never stays blank.
	 */
	public static void displayHeadImage(Context context, String imageUri, ImageView imageView) {
		Glide.with(context).load(imageUri).asBitmap()
				.dontAnimate()
				.dontTransform()
				.thumbnail(0.5f)
				.fitCenter()
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.placeholder(R.drawable.def_head)
				.error(R.drawable.def_head)
				.fallback(R.drawable.def_head).into(imageView);
	}

	public static void displayFitCenter(Context context, String imageUri, ImageView imageView) {
		Glide.with(context).load(imageUri).asBitmap()
				.dontAnimate()
				.skipMemoryCache(false)
				.dontTransform()
				.thumbnail(0.1f)
				.sizeMultiplier(1.0f)
				.fitCenter()
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.placeholder(R.drawable.icon_loading)
				.error(R.drawable.bg_gouwotop)
				.fallback(R.drawable.bg_gouwotop).into(imageView);
	}

	/**
	 * Resizes the view to the image's aspect ratio once the bitmap arrives, then shows it;
	 * loading, error and fallback drawables come from Glide, not from this code.
	 */
	public static void dispalyAutoScale(Context context, String imageUri, final ImageView view, final int maxwidth, final int maxHeight) {
		Glide.with(context).load(imageUri).asBitmap()
				.dontAnimate()
				.skipMemoryCache(false)
				.dontTransform()
				.thumbnail(0.1f)
				.sizeMultiplier(1.0f)
				.fitCenter()
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.placeholder(R.drawable.icon_loading)
				.error(R.drawable.bg_gouwotop)
				.fallback(R.drawable.bg_gouwotop).into(new SimpleTarget<Bitmap>() {
			@Override
			public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
				// With a null view the loaded bitmap is simply dropped.
				if (view != null) {
					ViewGroup.LayoutParams params = view.getLayoutParams();
					int width = resource.getWidth();
					int heitht = resource.getHeight();
					// Example with maxwidth 300 and maxHeight 200: an 800x400 bitmap is landscape,
					// so w stays 300 and h = 300*400/800 = 150; a 400x800 bitmap keeps h 200 and w
					// = 200*400/800 = 100; a square bitmap takes the else branch, giving w = h.
					// Each branch applies only one of the two limits.
					int w = maxwidth;
					int h = maxHeight;
					if (width > heitht) {
						h = (int) ((w * 1.0 * heitht) / width);
					} else {
						w = (int) ((h * 1.0 * width) / heitht);
					}
					params.width = w;
					params.height = h;
					// The new size is applied before the bitmap is set, so the view is laid out at
					// the computed size.
					view.setLayoutParams(params);
					view.setImageBitmap(resource);
				}
			}
		});
	}

	/**
	 * Center-crops to fill the view, showing a tenth-size thumbnail first while the full image
	 * loads.
	 */
	public static void display(Context context, String imageUri, ImageView imageView) {
		Glide.with(context).load(imageUri).asBitmap()
				.dontAnimate()
				.skipMemoryCache(false)
				.dontTransform()
				.thumbnail(0.1f)
				.sizeMultiplier(1.0f)
				.centerCrop()
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.placeholder(R.drawable.icon_loading)
				.error(R.drawable.bg_gouwotop)
				.fallback(R.drawable.bg_gouwotop).into(imageView);
	}

	/**
	 * Same settings as display, but the target comes from GlideCenterCropWrapper.wrap with degrees
	 * instead of the view itself.
	 */
	public static void displayRotate(Context context, String imagePath, ImageView imageView, int degrees) {
		Glide.with(context).load(imagePath).asBitmap()
				.dontAnimate()
				.skipMemoryCache(false)
				.dontTransform()
				.thumbnail(0.1f)
				.sizeMultiplier(1.0f)
				.centerCrop()
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.placeholder(R.drawable.icon_loading)
				.error(R.drawable.bg_gouwotop)
				.fallback(R.drawable.bg_gouwotop).into(GlideCenterCropWrapper.wrap(imageView, degrees));
	}

	/**
	 * No asBitmap here, so Glide chooses the resource type itself; priority orders this request
	 * against others in the queue.
	 */
	public static void display(Context context, String imageUri, ImageView imageView, Priority priority) {
		Glide.with(context).load(imageUri)
				.dontAnimate()
				.skipMemoryCache(false)
				.dontTransform()
				.thumbnail(0.1f)
				.sizeMultiplier(1.0f)
				.priority(priority)
				.centerCrop()
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.placeholder(R.drawable.icon_loading)
				.error(R.drawable.bg_gouwotop)
				.fallback(R.drawable.bg_gouwotop)
				.into(imageView);
	}

	/**
	 * Java picks this overload when the argument's static type is Activity, tying the request to
	 * that activity; it uses a half-size thumbnail and leaves memory caching at Glide's default.
	 */
	public static void display(Activity context, String imageUri, ImageView imageView) {
		Glide.with(context).load(imageUri).asBitmap()
				.dontAnimate()
				.dontTransform()
				.thumbnail(0.5f)
				.centerCrop()
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.placeholder(R.drawable.icon_loading)
				.error(R.drawable.bg_gouwotop)
				.fallback(R.drawable.bg_gouwotop).into(imageView);
	}

	/**
	 * Passing the support Fragment to Glide.with ties the request to that fragment's lifecycle
	 * rather than its activity's.
	 */
	public static void display(Fragment fragment, String imageUri, ImageView imageView) {
		Glide.with(fragment).load(imageUri).asBitmap()
				.dontAnimate()
				.dontTransform()
				.thumbnail(0.5f)
				.centerCrop()
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.placeholder(R.drawable.icon_loading)
				.error(R.drawable.bg_gouwotop)
				.fallback(R.drawable.bg_gouwotop).into(imageView);
	}

}
