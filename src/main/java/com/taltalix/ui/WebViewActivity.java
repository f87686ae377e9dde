/*
 * Reads the title and URL from the starting intent in onCreate and closes when the up arrow is
 * tapped.
 */
package com.taltalix.ui;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.taltalix.R;
import com.taltalix.utils.AppUtils;

import core.base.ui.BaseActivity;

/** Shows the web page at the URL it is handed, under the title it is handed. */
public class WebViewActivity extends BaseActivity {

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_web_view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getIntent().getStringExtra("taltalix.intent.extra.name"));
        WebView webView = findViewById(R.id.webView);
        // A plain WebViewClient keeps the links the page opens inside this view instead of handing
        // them to a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra(AppUtils.EXTRA_URL));
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow closes this screen and returns to whatever started it.
        finish();
        return true;
    }
}
