/*
 * turnUrl puts the title and url into intent extras, and initView reads them back, enables
 * JavaScript, keeps navigation inside the WebView and loads the page. The title bar's back steps
 * through web history before closing the screen.
 */
package com.obritor.support.uibase;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obritor.dogfood.R;
import com.obritor.support.annotation.ViewInject;

/**
 * Shows the page of extra "url" under the title of extra "title".
 */
@ViewInject(R.layout.ui_details_web)
public class DetailsForWebActivity extends BaseActivity {
    @ViewInject(R.id.support_web)
    WebView web;

    public static void turnUrl(Activity act, String title, String url) {
        Intent intent = new Intent(act, DetailsForWebActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        act.startActivity(intent);
    }

    @Override
    protected void initView() {
        // A missing title extra is null, which hides the title bar.
        setTitle(getIntent().getStringExtra("title"));
        web.getSettings().setJavaScriptEnabled(true);
        web.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("url");
        // Without a url extra the page stays blank.
        if (url != null)
            web.loadUrl(url);
    }

    @Override
    protected void onBack() {
        if (web.canGoBack())
            web.goBack();
        else
            finish();
    }
}
