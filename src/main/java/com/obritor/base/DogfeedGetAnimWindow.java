/*
 * Shows a dog image in a PopupWindow at the bottom-right of an Activity, barks, and animates the
 * image: it fades in while sliding up, then fades out. When the animation ends or is cancelled,
 * release() dismisses the popup and drops the Activity and the view. Each instance is therefore
 * good for a single show.
 */
package com.obritor.base;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.obritor.dogfood.R;

public final class DogfeedGetAnimWindow {
    private ImageView imgAnimDog;
    private DogBarkManager mDogBark;
    private  Activity parentWindow;
    private PopupWindow mWindow;

    @SuppressWarnings("ResourceType")
    public DogfeedGetAnimWindow(Activity act) {
        parentWindow = act;
        imgAnimDog = (ImageView) act.getLayoutInflater().inflate(R.layout.dogfeed_get, null);
        mWindow = new PopupWindow(imgAnimDog, LinearLayout.LayoutParams.WRAP_CONTENT,
                (int)(act.getResources().getDimension(io.rong.imkit.R.dimen.y130) *2), false);
        mWindow.setBackgroundDrawable(new ColorDrawable());
        mWindow.setOutsideTouchable(false);
        mDogBark = DogBarkManager.getInstance();
    }

    public void release() {
        if (mWindow != null) {
            mWindow.dismiss();
        }
        parentWindow = null;
        if (imgAnimDog != null) {
            imgAnimDog.clearAnimation();

        }
        imgAnimDog = null;

    }

    public void show(int x, int y) {

        // A second call while the popup is still on screen is ignored.
        if (!mWindow.isShowing()) {
            // Because of the gravity used, x and y are offsets from the right and bottom edges.
            mWindow.showAtLocation(parentWindow.getWindow().getDecorView(), Gravity.RIGHT | Gravity.BOTTOM, x, y);
            doAnimation();
        }
    }

    private void doAnimation() {
        mDogBark.bark();
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(imgAnimDog, View.ALPHA, 0f, 1f);
        // Moves the image from 100 px below its place up to 0 while it fades in.
        ObjectAnimator slideUp = ObjectAnimator.ofFloat(imgAnimDog, View.TRANSLATION_Y, 100, 0);
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(imgAnimDog, View.ALPHA, 1f, 0f);
        fadeOut.setDuration(500);
        AnimatorSet complex = new AnimatorSet();
        // The set's 200 ms overrides both child durations, so fade-in and slide-up end together.
        // The fade-out keeps its own 500 ms, making about 700 ms in all.
        complex.setDuration(200);
        complex.playTogether(fadeIn, slideUp);
        AnimatorSet anim = new AnimatorSet();
        anim.playSequentially(complex, fadeOut);
        anim.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                // Starts fully transparent so the image does not flash at full opacity before the
                // fade-in runs.
                imgAnimDog.setAlpha(0);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                release();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                release();
            }
        });
        anim.start();

    }
}
