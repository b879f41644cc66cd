/*
 * Hosts a single full-screen WebView that opens a URL taken from the launching intent, after
 * appending a stored token and tname read from the "Config" preferences. A loading page covers the
 * WebView until the first page finishes or five seconds pass, whichever comes first; both paths
 * clear the shared showLoadingPage flag. A WebViewClient sends "paymode" links to outside apps,
 * and a WebChromeClient swaps the WebView for a fullscreen container while custom video is shown.
 * Lifecycle callbacks pause, resume, save and tear down the WebView. All view access goes through
 * findCachedView, which looks up each id once and keeps the result in viewCache.
 */
package com.example.myapplication;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import bridge.JsBridge;

import com.k106.v2820.pns1730.R;

import java.util.HashMap;

import kotlin.text.StringsKt;

@SuppressLint({"SetJavaScriptEnabled"})
public final class WebViewActivity extends Activity {
    // Maps a view id to its View; it stays null until the first findCachedView call creates it.
    public HashMap viewCache;
    public Handler handler;
    // Starts true on each new instance, so the loading page is always shown in onCreate; whichever
    // hides the page first (the timer message or onPageFinished) sets it false so the other does
    // nothing.
    public boolean showLoadingPage = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        // Lets the caller pick the loading background through the BG_RES_ID extra, falling back to
        // load_01 when it is absent.
        int bgResId = getIntent().getIntExtra("BG_RES_ID", R.drawable.load_01);
        findViewById(R.id.loadingPage).setBackgroundResource(bgResId);
        ((TextView) findViewById(R.id.text_loading_page_version)).setText("1.7.30");
        // Passing 0 for both animations removes the transition animation on entry.
        overridePendingTransition(0, 0);
        // Bound to the current thread's looper, so handleMessage runs on the UI thread, where view
        // visibility may be changed.
        handler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message 10 hides the loading page and shows the web view
                if (msg.what == 10) {
                    WebViewActivity.this.findCachedView(R.id.loadingPage).setVisibility(View.GONE);
                    WebViewActivity.this.findCachedView(R.id.mainWebView).setVisibility(View.VISIBLE);
                    WebViewActivity.this.showLoadingPage = false;
                }
            }
        };
        // The page address is read from this extra key; when it is missing, nothing is loaded
        // unless saved state is restored below.
        String siteUrl = getIntent().getStringExtra("android.intent.extra.alarm.MESSAGE");
        if (showLoadingPage) {
            findCachedView(R.id.loadingPage).setVisibility(View.VISIBLE);
            findCachedView(R.id.mainWebView).setVisibility(View.GONE);
            Message message = new Message();
            message.what = 10;
            // Backup for slow or failing loads: after 5000 ms the loading page is hidden even if
            // onPageFinished never fires.
            handler.sendMessageDelayed(message, 5000L);
        }
        WebSettings webSettings = ((WebView) findCachedView(R.id.mainWebView)).getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        WebView.setWebContentsDebuggingEnabled(false);
        // Appends "WebView" directly to the default agent string with no separator, so pages can
        // detect this container.
        webSettings.setUserAgentString(webSettings.getUserAgentString() + "WebView");
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        findCachedView(R.id.mainWebView).setVerticalScrollBarEnabled(true);
        findCachedView(R.id.mainWebView).setHorizontalScrollBarEnabled(false);
        webSettings.setLoadsImagesAutomatically(true);
        ((WebView) findCachedView(R.id.mainWebView)).addJavascriptInterface(new JsBridge(getApplicationContext()), "AndroidBridge");
        // Both values default to an empty string when the key is absent.
        SharedPreferences sp = getApplicationContext().getSharedPreferences("Config", Context.MODE_PRIVATE);
        String token = sp.getString("token", "");
        String tname = sp.getString("tname", "");
        ((WebView) findCachedView(R.id.mainWebView)).setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                
                // Runs on every finished page, but the flag ensures the views are swapped only
                // once, and only if the timer has not already done it.
                if (WebViewActivity.this.showLoadingPage) {
                    WebViewActivity.this.findCachedView(R.id.loadingPage).setVisibility(View.GONE);
                    WebViewActivity.this.findCachedView(R.id.mainWebView).setVisibility(View.VISIBLE);
                    WebViewActivity.this.showLoadingPage = false;
                }
                WebSettings webSettings = ((WebView) WebViewActivity.this.findCachedView(R.id.mainWebView)).getSettings();
                if (!webSettings.getLoadsImagesAutomatically()) {
                    webSettings.setLoadsImagesAutomatically(true);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Payment links are handed to an external app
                if (request != null && StringsKt.contains(request.getUrl().toString(), "paymode", false)) {
                    // Hands the whole request URL to the system as a VIEW intent; returning true
                    // below keeps the WebView from also loading it, even when no app could open
                    // it.
                    Intent intent = new Intent(Intent.ACTION_VIEW, request.getUrl());
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // no installed app handles the link
                    }
                    return true;
                } else {
                    return false;
                }
            }
        });
        ((WebView) findCachedView(R.id.mainWebView)).setWebChromeClient(new WebChromeClient() {
            @Override
            public void onShowCustomView(View view, CustomViewCallback customViewCallback) {
                // Full-screen video is forced to landscape and placed in the videoFullscreen frame
                // while the WebView is hidden.
                WebViewActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                WebViewActivity.this.findCachedView(R.id.mainWebView).setVisibility(View.GONE);
                WebViewActivity.this.findCachedView(R.id.videoFullscreen).setVisibility(View.VISIBLE);
                ((FrameLayout) WebViewActivity.this.findCachedView(R.id.videoFullscreen)).addView(view);
                super.onShowCustomView(view, customViewCallback);
            }

            @Override
            public void onHideCustomView() {
                // Reverses onShowCustomView: it goes back to portrait, shows the WebView again and
                // removes the video view from the frame.
                WebViewActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                WebViewActivity.this.findCachedView(R.id.mainWebView).setVisibility(View.VISIBLE);
                WebViewActivity.this.findCachedView(R.id.videoFullscreen).setVisibility(View.GONE);
                ((FrameLayout) WebViewActivity.this.findCachedView(R.id.videoFullscreen)).removeAllViews();
                super.onHideCustomView();
            }
        });
        // After a recreation, the saved back/forward state is restored instead of loading the
        // intent URL again.
        if (savedInstanceState != null) {
            ((WebView) findCachedView(R.id.mainWebView)).restoreState(savedInstanceState);
        }else {
            if (siteUrl != null) {
                String url = siteUrl;
                if (token != null) {
                    // Each parameter is added with "&", so siteUrl should already have a query;
                    // for example "X?a=1" with token "abc" and tname "t" becomes
                    // "X?a=1&token=abc&tname=t".
                    url = url + "&token=" + token;
                }
                if (tname != null) {
                    url = url + "&tname=" + tname;
                }
                ((WebView) findCachedView(R.id.mainWebView)).loadUrl(url);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the WebView history in the same bundle that onCreate later gets as
        // savedInstanceState.
        super.onSaveInstanceState(outState);
        ((WebView) findCachedView(R.id.mainWebView)).saveState(outState);
    }

    @Override
    public void onDestroy() {
        // Loads about:blank, then stops loading, clears history, cache and form data, and finally
        // destroys the WebView before the activity is torn down.
        if (findCachedView(R.id.mainWebView) != null) {
            ((WebView) findCachedView(R.id.mainWebView)).loadUrl("about:blank");
            ((WebView) findCachedView(R.id.mainWebView)).stopLoading();
            ((WebView) findCachedView(R.id.mainWebView)).removeAllViews();
            ((WebView) findCachedView(R.id.mainWebView)).clearHistory();
            ((WebView) findCachedView(R.id.mainWebView)).clearCache(true);
            ((WebView) findCachedView(R.id.mainWebView)).clearFormData();
            ((WebView) findCachedView(R.id.mainWebView)).destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key walks back through the WebView's history; only when there is no earlier
        // page does the default handling, which finishes the activity, run.
        if (keyCode != KeyEvent.KEYCODE_BACK || !((WebView) findCachedView(R.id.mainWebView)).canGoBack()) {
            return super.onKeyDown(keyCode, event);
        }
        ((WebView) findCachedView(R.id.mainWebView)).goBack();
        return true;
    }

    // The WebView and the process-wide JavaScript timers are resumed here and paused in onPause,
    // so the two stay in step.
    @Override
    public void onResume() {
        ((WebView) findCachedView(R.id.mainWebView)).onResume();
        ((WebView) findCachedView(R.id.mainWebView)).resumeTimers();
        super.onResume();
    }

    @Override
    public void onPause() {
        ((WebView) findCachedView(R.id.mainWebView)).onPause();
        ((WebView) findCachedView(R.id.mainWebView)).pauseTimers();
        super.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int orientation = newConfig.orientation;
        // Portrait shows the status bar again; landscape, which onShowCustomView requests for
        // video, hides both the status bar and the navigation bar.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            Window window = getWindow();
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    // Looks up views by id once and keeps them for later calls
    public View findCachedView(int id) {
        // The map is created lazily, so it is never null after the first call.
        if (this.viewCache == null) {
            this.viewCache = new HashMap<Integer, View>();
        }
        View view = (View) this.viewCache.get(id);
        // A miss triggers findViewById and stores the result; a null result is stored as well, so
        // the next call will look it up again.
        if (view == null) {
            view = findViewById(id);
            this.viewCache.put(id, view);
        }
        return view;
    }
}
