/*
 * Checks the app's start path. It covers what process start sets up, the splash screen's two
 * routes (the first-run guide, and a later run that moves to the main screen after a delay), the
 * start screen's buttons and the main screen's tabs. Each test drives activities through AppTest's
 * helpers and then checks the activity started next or the fragment now shown.
 */
package com.obritor;

import android.support.v4.view.ViewPager;

import com.obritor.base.ApiInterface;
import com.obritor.base.Config;
import com.obritor.dogfood.R;
import com.obritor.support.uibase.SplashActivity;
import com.obritor.ui.login.StartActivity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocationClient;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obritor.conversation.MyExtensionModule;
import com.obritor.geren.MeBusinessFragment;
import com.obritor.geren.MeUserFragment;
import com.obritor.message.FindFragment;
import com.obritor.ui.MainActivity;
import com.obritor.ui.login.LoginActivity;
import com.obritor.ui.login.RegisterActivity;
import com.obritor.youme.MessageFragment;
import com.stone.card.CardFragment;

import io.rong.imkit.IExtensionModule;
import io.rong.imkit.RongExtensionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartJobsTest extends AppTest {

    @Test
    public void S1_processStartAppliesSavedServer() {
        // TestApp stores the backend root before the app starts, so API addresses must begin with
        // it; the address itself is the failure message.
        assertTrue(ApiInterface.LOGIN, ApiInterface.LOGIN.startsWith(backend.root()));
        assertTrue(Config.IS_TEST);
        assertTrue(ImageLoader.getInstance().isInited());
        boolean mine = false;
        // Passes if any registered extension module is a MyExtensionModule, whatever else is
        // registered.
        for (IExtensionModule module : RongExtensionManager.getInstance().getExtensionModules()) {
            mine |= module instanceof MyExtensionModule;
        }
        assertTrue(mine);
    }

    @Test
    public void S2_laterRunGoesOnAfterDelayToMainWhenLoggedIn() {
        signIn(newUser("1"));
        // A run_num of "1" marks a later run; without it the splash shows the guide, as in the
        // first-run test.
        Config.putConfigInfo(RuntimeEnvironment.getApplication(), "run_num", "1");
        // The location fix is set only while the splash starts and is cleared at once, so other
        // tests see none.
        AMapLocationClient.setTestFix(30.5, 114.3, "武汉市黄鹤楼", "武汉市");
        SplashActivity splash = start(SplashActivity.class);
        AMapLocationClient.clearTestFix();
        assertEquals("30.5", Config.getLat());
        assertEquals("武汉市黄鹤楼", Config.getLocation().getAddress());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        wait(2500);
        next(MainActivity.class);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void S2_laterRunLeftByBackOpensNothingAfterDelay() {
        Config.putConfigInfo(RuntimeEnvironment.getApplication(), "run_num", "1");
        // Built through its controller so the test can drive pause, stop and destroy itself.
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        idle();
        controller.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(controller.get().isFinishing());
        // The activity is destroyed before the delay, so a delayed start that still ran would show
        // up as a started activity below.
        controller.pause().stop().destroy();
        wait(2500);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    @Test
    public void S3_startScreenOpensRegisterAndLogin() {
        StartActivity act = start(StartActivity.class);
        click(act, R.id.regist);
        // Reading the extra with default false makes a missing isReLogin fail.
        assertTrue(next(RegisterActivity.class).getIntent().getBooleanExtra("isReLogin", false));
        click(act, R.id.login);
        next(LoginActivity.class);
    }

    @Test
    public void S4_mainScreenTabsFollowLoginType() {
        // A type "1" user gets MeUserFragment on the last tab; the type "2" user below gets
        // MeBusinessFragment.
        signIn(newUser("1"));
        MainActivity main = start(MainActivity.class);
        FragmentManager fm = main.getSupportFragmentManager();
        assertTrue(shown(fm) instanceof CardFragment);
        click(main, R.id.layout2);
        assertTrue(shown(fm) instanceof FindFragment);
        click(main, R.id.layout3);
        assertTrue(shown(fm) instanceof MessageFragment);
        click(main, R.id.layout5);
        assertTrue(shown(fm) instanceof MeUserFragment);
        assertEquals(View.GONE, main.findViewById(R.id.tv_badge).getVisibility());
        Config.increaseCount();
        // LocalBroadcastManager delivers through the main looper, so the badge changes only after
        // idle.
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent(MainActivity.ACTION_YOUME));
        idle();
        assertEquals("1", ((TextView) main.findViewById(R.id.tv_badge)).getText().toString());

        signIn(newUser("2"));
        main = start(MainActivity.class);
        click(main, R.id.layout5);
        assertTrue(shown(main.getSupportFragmentManager()) instanceof MeBusinessFragment);
    }

    /**
     * Returns the first fragment in main_content that is not hidden, or null; other tabs'
     * fragments may stay added but hidden, so only the visible one counts.
     */
    private static Fragment shown(FragmentManager fm) {
        for (Fragment f : fm.getFragments()) {
            if (f.getId() == R.id.main_content && !f.isHidden()) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void S2_firstRunShowsGuideThenStart() {
        SplashActivity splash = start(SplashActivity.class);
        ViewPager pager = splash.findViewById(R.id.view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        // On the first of the two pages start does nothing; only on the last page does it open
        // StartActivity.
        click(splash, R.id.start);
        assertTrue(!splash.isFinishing());
        pager.setCurrentItem(1);
        click(splash, R.id.start);
        next(StartActivity.class);
    }
}
