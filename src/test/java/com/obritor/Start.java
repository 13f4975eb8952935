/*
 * Walks the app from its launcher activity through every screen it starts and photographs each
 * one. Each pass builds the activity named by the current intent, lets the main looper and
 * NetServer's open requests settle, and shoots the screen. When the screen has a guide pager, the
 * pass steps through its pages and clicks start. The next started activity then becomes the new
 * intent. The shots counter runs across all screens, so files sort in visiting order.
 */
package com.obritor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.obritor.dogfood.R;
import com.obritor.server.Backend;
import com.obritor.support.net.NetServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a device would: the backend stand-in on a loopback port, the app's server
 * setting pointed at it (TestApp), then the manifest's launcher activity and every screen it goes
 * on to, each saved as a PNG under target/start/. Run: see README.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    /**
     * Running count of saved screens; shot pre-increments it, so the first file is numbered 01.
     */
    private int shots = 0;

    @Test
    public void run() throws Exception {
        System.out.println("backend stand-in: " + Backend.get().root());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.READ_PHONE_STATE");
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Capped at ten screens so a chain of activities that keep starting one another still
        // ends.
        for (int i = 0; launch != null && i < 10; i++) {
            Activity act = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
            // Three seconds of looper time lets delayed posts run first; StartJobsTest expects the
            // splash to move on within 2500 ms.
            settle(3000);
            shot(act);
            ViewPager guide = act.findViewById(R.id.view_pager);
            if (guide != null && guide.getAdapter() != null) {
                while (guide.getCurrentItem() < guide.getAdapter().getCount() - 1) {
                    guide.setCurrentItem(guide.getCurrentItem() + 1, false);
                    settle(0);
                    shot(act);
                }
                // Start is clicked only after the last page is current, the only page where it
                // leads on.
                act.findViewById(R.id.start).performClick();
                settle(0);
            }
            // Consumes the newest started-activity intent; null ends the walk.
            launch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
    }

    /**
     * Advances the main looper by millis, then idles it every 10 ms while NetServer still counts
     * pending requests, so their results are handled before the shot; with 0 only tasks already
     * due run.
     */
    private void settle(int millis) throws InterruptedException {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
        while (NetServer.pendingCount() > 0) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    private void shot(Activity act) throws Exception {
        View root = act.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bm = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bm));
        File dir = new File("target/start");
        dir.mkdirs();
        // The third shot of MainActivity, for example, becomes 03-MainActivity.png.
        File f = new File(dir, String.format("%02d-%s.png", ++shots, act.getClass().getSimpleName()));
        try (FileOutputStream o = new FileOutputStream(f)) {
            bm.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        System.out.println("screen: " + f);
    }
}
