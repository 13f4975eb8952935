/*
 * Base screen that uses itself as the UI target of a NetServer created on first use, so each
 * request's start, result and finish arrive on this activity's overridable methods on the main
 * thread. onCreate registers the activity with the application, injects views, finds the title bar
 * and then calls initView. onDestroy cancels open requests before unregistering. The default
 * callbacks do nothing, except requestFinish and requestCancel, which dismiss the loading
 * indicators.
 */
package com.obritor.support.uibase;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;

import com.obritor.base.MyApplication;
import com.obritor.dogfood.R;
import com.obritor.support.annotation.InjectUtility;
import com.obritor.support.net.NAction;
import com.obritor.support.net.NetRequestHandler;
import com.obritor.support.net.NetServer;
import com.obritor.support.net.bean.BaseBean;
import com.obritor.support.net.cache.NetSession;
import com.obritor.support.utils.UiUtils;
import com.obritor.support.utils.ViewFillterEnhance;

/**
 * Activity counterpart of BaseFragment. The layout comes from the class's @ViewInject, or from a
 * setContentView done before super.onCreate; fields and clicks are injected before initView.
 */
public class BaseActivity extends FragmentActivity implements NetRequestHandler, UIUpdateHandler {
    protected BaseActivity that;
    protected NetServer mNServer;
    protected View titlebar;
    protected ViewFillterEnhance mFiller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        that = this;
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        // Injection runs before initTitlebar and initView, so the layout and the injected fields
        // exist when those run.
        InjectUtility.initInjectView(this);
        initTitlebar();
        initView();
    }

    protected void initView() {
    }

    @Override
    protected void onDestroy() {
        // Cancelling first means no pending answer is delivered to this screen after it is
        // destroyed. Because onDestroy runs on the main thread, requestCancel is reported inline.
        cancelAllRequest();
        MyApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }

    /**
     * Screens that never make a request never create a NetServer; until one exists, the cancel
     * methods do nothing.
     */
    protected void initNetServer() {
        if (mNServer == null)
            mNServer = new NetServer(this, this);
    }

    @Override
    public void requestAsynGet(NAction action) {
        initNetServer();
        mNServer.requestAsynGet(action);
    }

    @Override
    public void requestAsynPost(NAction action) {
        initNetServer();
        mNServer.requestAsynPost(action);
    }

    @Override
    public NetSession getSession() {
        // Builds a new NetSession on each call; all of them read the same stored preferences.
        return NetSession.instance(this);
    }

    @Override
    public void cancelRequest(int requestCode) {
        if (mNServer != null)
            mNServer.cancelRequest(requestCode);
    }

    @Override
    public void cancelAllRequest() {
        if (mNServer != null)
            mNServer.cancelAllRequest();
    }

    @Override
    public void useCache(boolean use) {
        initNetServer();
        mNServer.useCache(use);
    }

    @Override
    public void nofityUpdate(int requestCode, BaseBean bean) {
    }

    @Override
    public void nofityUpdate(int requestCode, float progress) {
    }

    @Override
    public void loadFaild(int requestCode, BaseBean bean) {
    }

    @Override
    public void emptyData(int requestCode, BaseBean bean) {
    }

    @Override
    public void dealData(int requestCode, BaseBean bean) {
    }

    @Override
    public void requestStart() {
    }

    @Override
    public void requestFinish() {
        UiUtils.cancelLoadDialog();
        // Both indicators are dismissed after every delivered request, so when two requests
        // overlap the first one to finish hides the loading indicator.
        UiUtils.cancelLoad(that);
    }

    @Override
    public void requestCancel() {
        UiUtils.cancelLoadDialog();
        UiUtils.cancelLoad(that);
    }

    /**
     * Writes the title bar text; null hides the title bar.
     */
    @Override
    public void setTitle(CharSequence s) {
        super.setTitle(s);
        initTitlebar();
        // With null, the text is cleared, and the bar is hidden only if it has been found.
        mFiller.setText(R.id.titlebarTxt, s);
        if (s == null && titlebar != null)
            titlebar.setVisibility(View.GONE);
    }

    public void setIcon2(int res) {
        initTitlebar();
        mFiller.setImageResourse(R.id.icon2, res);
    }

    public void setIcon2ClickListener(View.OnClickListener listener) {
        initTitlebar();
        mFiller.setOnClickListener(R.id.icon2Area, listener);
    }

    /**
     * Looks the title bar up again until it is found, for screens that set their layout after
     * super.onCreate.
     */
    protected void initTitlebar() {
        // The filler wraps the decor view, so lookups cover the whole window; it is created once
        // and reused.
        if (mFiller == null)
            mFiller = new ViewFillterEnhance(getWindow().getDecorView());
        // The back click is bound only when the bar is first found, so later calls do not bind it
        // again.
        if (titlebar == null && (titlebar = mFiller.getView(R.id.titlebar)) != null) {
            mFiller.setOnClickListener(R.id.back_area, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onBack();
                }
            });
        }
    }

    /**
     * Called from the title bar's back area; DetailsForWebActivity overrides it to step back
     * through web history.
     */
    protected void onBack() {
        finish();
    }

    public int getColors(int res) {
        return getResources().getColor(res);
    }

    public void start(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    public void setStatusBarTintColor(int color) {
        // Does nothing below API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(color);
        }
    }
}
