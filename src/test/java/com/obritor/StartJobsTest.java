package com.obritor;

import android.support.v4.view.ViewPager;

import com.obritor.base.ApiInterface;
import com.obritor.base.Config;
import com.obritor.dogfood.R;
import com.obritor.support.uibase.SplashActivity;
import com.obritor.ui.login.StartActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartJobsTest extends AppTest {

    @Test
    public void S1_processStartAppliesSavedServer() {
        assertTrue(ApiInterface.LOGIN, ApiInterface.LOGIN.startsWith(backend.root()));
        assertTrue(Config.IS_TEST);
    }

    @Test
    public void S2_firstRunShowsGuideThenStart() {
        SplashActivity splash = start(SplashActivity.class);
        ViewPager pager = splash.findViewById(R.id.view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        click(splash, R.id.start);
        assertTrue(!splash.isFinishing());
        pager.setCurrentItem(1);
        click(splash, R.id.start);
        next(StartActivity.class);
    }
}
