/*
 * Hosts the site's start page in a WebView with JavaScript on and registers FJ under the name
 * "FJ". After each page finishes loading it injects the bridge script, so taps on that page reach
 * FJ. Any toolbar item opens the download summary, and the guide opens on top until its flag is
 * stored.
 */
package net.draveza.down.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Scanner;

import net.draveza.down.R;
import net.draveza.down.js.FJ;
import net.draveza.down.ui.MyWebView;

/**
 * The launcher: the video site's mobile page, whose taps on videos and images reach FJ through
 * the bridge script. The guide shows until one of its pages is tapped.
 */
public class MainActivity extends BaseActivity implements Toolbar.OnMenuItemClickListener {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        Toolbar toolbar = findViewById(R.id.main_toolbar);
        toolbar.inflateMenu(R.menu.main_menu);
        toolbar.setOnMenuItemClickListener(this);

        Scanner script = new Scanner(getResources().openRawResource(R.raw.bridge), "UTF-8");
        // "\A" only matches at the start of input, so next() returns the whole script as one
        // token; an empty resource has no token, and next() would throw.
        final String bridge = script.useDelimiter("\\A").next();
        script.close();
        MyWebView webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new FJ(this), "FJ");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after every finished load, so each page the user navigates to gets the
                // bridge again; the script text is read once and captured.
                view.loadUrl("javascript:" + bridge);
            }
        });
        webView.loadUrl(getString(R.string.start_page));

        // A missing flag reads as false, so the guide opens on first launch and on every launch
        // until true is stored.
        if (!getSharedPreferences("fb", MODE_PRIVATE).getBoolean("guide", false)) {
            startActivity(new Intent(this, GuideActivity.class));
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        startActivity(new Intent(this, DownLoadActivity.class));
        return true;
    }
}
