/*
 * Shows a clickable animated dog in a popup over an activity; a tap plays a bark and a frame
 * animation, then after one second opens a share dialog and tears the popup down.
 * AnimationDogListener, registered as activity lifecycle callbacks, decides when a dog appears.
 * Nothing shows until the configured start activity has resumed, excluded activity classes never
 * get one, and each remaining resume must pass a random check against the configured ratio. After
 * the first dog is shown the listener disables itself, and onActivityDestroyed releases any window
 * still cached for the destroyed activity.
 */
package com.obritor.base;

import android.app.Activity;
import android.app.Application;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.obritor.dogfood.R;
import com.obritor.support.utils.SharedUtil;

import java.util.List;
import java.util.Random;
import java.util.WeakHashMap;

/**
 * 带动画的狗窗口
 */
public final class AnimDogWindow {
    private DogBarkManager barkManager;
    private Activity parentWindow;
    private PopupWindow mWindow;
    private ImageView imgAnimDog;

    public AnimDogWindow(Activity parentWindow) {
        this.barkManager = DogBarkManager.getInstance();
        this.parentWindow = parentWindow;

        // The root of the inflated layout must be an ImageView or this cast throws; it is inflated
        // without a parent, so the popup's WRAP_CONTENT size decides its bounds.
        imgAnimDog = (ImageView) (parentWindow.getLayoutInflater().inflate(R.layout.random_dog, null));
        // The last argument, false, makes the popup non-focusable, so the activity underneath
        // keeps input focus while the dog is on screen.
        mWindow = new PopupWindow(imgAnimDog, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, false);
        mWindow.setBackgroundDrawable(new ColorDrawable());
        mWindow.setOutsideTouchable(false);

        imgAnimDog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the view stops repeat taps from restarting the bark and animation
                // during the one-second wait before the share task runs.
                v.setEnabled(false);
                doAnimation(new Runnable() {
                    @Override
                    public void run() {
                        //分享
                        SharedUtil.showSharenosrs(parentWindow, "www.baidu.com","","");
                        // The share call above uses the constructor parameter parentWindow, not
                        // the field, so it still holds the activity; release() runs last and nulls
                        // the field.
                        release();
                    }
                });
            }
        });
    }

    /**
     * Dismisses the popup and drops the activity and view references. After this, show() or
     * doAnimation() would dereference null fields, so an instance is not reused once released.
     */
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

    public void show() {
        if (!mWindow.isShowing()) {
            // Anchored to the decor view in the bottom-right corner, raised 300 px from the bottom
            // edge; the isShowing check makes repeated calls harmless.
            mWindow.showAtLocation(parentWindow.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.RIGHT, 0, 300);
        }
    }

    private void doAnimation(Runnable task) {
        barkManager.bark();//播放狗叫声
        Drawable drawable = parentWindow.getResources().getDrawable(R.drawable.anim_dog);
        if (drawable != null && drawable instanceof AnimationDrawable) {
            imgAnimDog.setImageDrawable(drawable);
            AnimationDrawable anim = (AnimationDrawable) drawable;
            anim.start();//播放动画
            // The task is posted only when the drawable really is an AnimationDrawable; otherwise
            // the view stays disabled and the popup stays up until release() is called elsewhere.
            // new Handler() binds to the calling thread's looper, which is the main thread when
            // called from the click.
            new Handler().postDelayed(task, 1000);
        }
    }

    /**
     * Activity生命周期回调
     *
     */
    public static class AnimationDogListener implements Application.ActivityLifecycleCallbacks {
        WeakHashMap<Activity, AnimDogWindow> cache = new WeakHashMap<>();
        private Random random = new Random();//随机数
        Handler mHandler = new Handler();
        /**
         * caluNumber is derived from maxRange and ratio: with ratio 0.25 it is 25, so a qualifying
         * resume shows the dog when nextInt(100) returns 0 to 24, a 25% chance. A ratio of 1 or
         * more always passes; 0 or less never does.
         */
        private int maxRange = 100;
        private float ratio;//比率
        private int caluNumber;
        private Class<? extends Activity> startWith;
        /**
         * Stays true until the start activity has been resumed once; see checkBeginWith.
         */
        private boolean cannotShow;
        /**
         * Cleared once the first dog is shown and never set back, so one listener shows at most
         * one dog.
         */
        boolean enable;
        private List<Class<? extends Activity>> hiddenDogActivity;//排除的不显示的activity,其他的随机

        public AnimationDogListener(float ratio,
                                    Class<? extends Activity> startWithactivity,
                                    List<Class<? extends Activity>> hiddenDogActivity) {//不显示的activity做一个排除
            this.ratio = ratio;
            caluNumber = (int) (maxRange * this.ratio);
            startWith = startWithactivity;
            cannotShow = true;
            enable = true;
            this.hiddenDogActivity = hiddenDogActivity;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            // This runs before the checks so the start activity itself can get the dog on the same
            // resume that unlocks showing.
            checkBeginWith(activity);

            boolean isUnabled = !isEnabled();//显示过一次后关闭
            boolean isIgnor = isIgnorActivity(activity);
            boolean isCannotShow = isCannotShow();
            boolean isShowing = isShowingOnThisWindow(activity);

            if (isShowing) {//正在显示在窗口内
                return;
            }
            if (isUnabled) {
                return;
            }
            if (isIgnor) {
                return;
            }

            if (isCannotShow) {
                return;
            } else {
                // Reached only when no dog is cached for this activity, the listener is still
                // enabled, the activity is not excluded and the start activity has been seen.
                if (random.nextInt(maxRange) < caluNumber) {//随机出现的概率
                    showTheDog(activity);
                }
            }
        }

        /**
         * 是否正在显示
         */
        private boolean isShowingOnThisWindow(Activity activity) {
            return cache.containsKey(activity);
        }

        /**
         * 是否还没有到起始activity
         */
        private boolean isCannotShow() {
            return cannotShow;
        }

        /**
         * 是否过滤activiy
         */
        private boolean isIgnorActivity(Activity activity) {
            // contains() compares exact classes, so a subclass of an excluded activity is still
            // eligible; a null list excludes nothing.
            return hiddenDogActivity != null ? hiddenDogActivity.contains(activity.getClass()) : false;
        }

        private boolean isEnabled() {
            return enable;
        }

        private void checkBeginWith(Activity activity) {
            if (startWith == null) {
                cannotShow = false;
                return;
            }
            // Class identity, not instanceof: only the exact start class unlocks. Once cannotShow
            // is false nothing sets it back.
            if (activity.getClass() == startWith) {
                cannotShow = false;
            }
        }

        /**
         * 在可见的Activity上显示狗
         */
        private void showTheDog(final Activity activity) {
            // The first attempt runs 500 ms after the resume. Without window focus it retries
            // every 500 ms while count, starting at 10, is still positive: attempts at 500, 1000 …
            // 5500 ms, eleven in all, then it gives up. The runnable holds the activity strongly
            // during the wait.
            mHandler.postDelayed(new Runnable() {
                int count = 10;

                @Override
                public void run() {
                    if (activity.hasWindowFocus()) {
                        showDogWindow(activity);
                    } else if (count-- > 0) {
                        mHandler.postDelayed(this, 500);
                    }
                }

                private void showDogWindow(Activity activity) {
                    // Rechecked because several delayed tasks for the same activity can be pending
                    // at once; this check looks only at the cache, not at enable.
                    if (isShowingOnThisWindow(activity)) {
                        return;
                    }
                    AnimDogWindow animDog = new AnimDogWindow(activity);
                    cache.put(activity, animDog);
                    animDog.show();
                    enable = false;

                }
            }, 500);
        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {//activity被缓存，防止内存泄露
            // Explicit release and removal: the cached window holds the activity strongly through
            // its parentWindow field until release() clears it.
            AnimDogWindow animDogWindow = cache.get(activity);
            if (animDogWindow != null) {
                animDogWindow.release();//释放
                cache.remove(activity);
            }
        }
    }
}
