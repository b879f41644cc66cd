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
    public HashMap viewCache;
    public Handler handler;
    public boolean showLoadingPage = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        int intExtra = getIntent().getIntExtra("BG_RES_ID", R.drawable.load_01);
        findViewById(R.id.loadingPage).setBackgroundResource(intExtra);
        ((TextView) findViewById(R.id.text_loading_page_version)).setText("1.7.30");
        overridePendingTransition(0, 0);
        Looper myLooper = Looper.myLooper();
        handler = new Handler(myLooper) {
            @Override
            public void handleMessage(Message msg) {
                // Message 10 hides the loading page and shows the web view
                if (msg.what == 10) {
                    FrameLayout frameLayout = (FrameLayout) WebViewActivity.this.findCachedView(R.id.loadingPage);
                    frameLayout.setVisibility(View.GONE);
                    WebView webView = (WebView) WebViewActivity.this.findCachedView(R.id.mainWebView);
                    webView.setVisibility(View.VISIBLE);
                    WebViewActivity.this.showLoadingPage = false;
                }
            }
        };
        String stringExtra = getIntent().getStringExtra("android.intent.extra.alarm.MESSAGE");
        if (showLoadingPage) {
            FrameLayout frameLayout2 = (FrameLayout) WebViewActivity.this
                    .findCachedView(R.id.loadingPage);
            frameLayout2.setVisibility(View.VISIBLE);
            WebView webView2 = (WebView) WebViewActivity.this.findCachedView(R.id.mainWebView);
            webView2.setVisibility(View.GONE);
            Message message = new Message();
            message.what = 10;
            Handler loadingHandler = WebViewActivity.this.handler;
            loadingHandler.sendMessageDelayed(message, 5000L);
        }
        WebView mainWebView = (WebView) WebViewActivity.this.findCachedView(R.id.mainWebView);
        WebSettings webSettings = mainWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        WebView mainWebView2 = (WebView) WebViewActivity.this.findCachedView(R.id.mainWebView);
        WebSettings webSettings2 = mainWebView2.getSettings();
        webSettings2.setJavaScriptCanOpenWindowsAutomatically(true);
        ((WebView) WebViewActivity.this.findCachedView(R.id.mainWebView)).getSettings().setGeolocationEnabled(true);
        WebView mainWebView3 = (WebView) WebViewActivity.this.findCachedView(R.id.mainWebView);
        WebSettings webSettings3 = mainWebView3.getSettings();
        webSettings3.setAllowFileAccess(true);
        WebView mainWebView4 = (WebView) WebViewActivity.this.findCachedView(R.id.mainWebView);
        WebSettings webSettings4 = mainWebView4.getSettings();
        webSettings4.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        WebView.setWebContentsDebuggingEnabled(false);
        WebView mainWebView5 = (WebView) WebViewActivity.this.findCachedView(R.id.mainWebView);
        WebSettings webSettings5 = mainWebView5.getSettings();
        WebView mainWebView6 = (WebView) WebViewActivity.this.findCachedView(R.id.mainWebView);
        WebSettings webSettings6 = mainWebView6.getSettings();
        webSettings5.setUserAgentString(webSettings6.getUserAgentString() + "WebView");
        WebView mainWebView7 = (WebView) WebViewActivity.this.findCachedView(R.id.mainWebView);
        WebSettings webSettings7 = mainWebView7.getSettings();
        webSettings7.setUseWideViewPort(true);
        WebView mainWebView8 = (WebView) WebViewActivity.this.findCachedView(R.id.mainWebView);
        WebSettings webSettings8 = mainWebView8.getSettings();
        webSettings8.setLoadWithOverviewMode(true);
        ((WebView) WebViewActivity.this.findCachedView(R.id.mainWebView)).getSettings().setSupportZoom(true);
        WebView mainWebView9 = (WebView) WebViewActivity.this.findCachedView(R.id.mainWebView);
        WebSettings webSettings9 = mainWebView9.getSettings();
        webSettings9.setBuiltInZoomControls(false);
        WebView mainWebView10 = (WebView) WebViewActivity.this.findCachedView(R.id.mainWebView);
        WebSettings webSettings10 = mainWebView10.getSettings();
        webSettings10.setDisplayZoomControls(true);
        WebView mainWebView11 = (WebView) WebViewActivity.this.findCachedView(R.id.mainWebView);
        WebSettings webSettings11 = mainWebView11.getSettings();
        webSettings11.setDomStorageEnabled(true);
        ((WebView) WebViewActivity.this.findCachedView(R.id.mainWebView)).getSettings().setAppCacheEnabled(true);
        WebView mainWebView12 = (WebView) WebViewActivity.this.findCachedView(R.id.mainWebView);
        WebSettings webSettings12 = mainWebView12.getSettings();
        webSettings12.setCacheMode(WebSettings.LOAD_DEFAULT);
        WebView mainWebView13 = (WebView) WebViewActivity.this.findCachedView(R.id.mainWebView);
        mainWebView13.setVerticalScrollBarEnabled(true);
        WebView mainWebView14 = (WebView) WebViewActivity.this.findCachedView(R.id.mainWebView);
        mainWebView14.setHorizontalScrollBarEnabled(false);
        WebView mainWebView15 = (WebView) WebViewActivity.this.findCachedView(R.id.mainWebView);
        WebSettings webSettings13 = mainWebView15.getSettings();
        webSettings13.setLoadsImagesAutomatically(true);
        ((WebView) WebViewActivity.this.findCachedView(R.id.mainWebView)).addJavascriptInterface(new JsBridge(WebViewActivity.this.getApplicationContext()), "AndroidBridge");
        SharedPreferences sp = getApplicationContext().getSharedPreferences("Config", Context.MODE_PRIVATE);
        String string = sp.getString("token", "");
        String string2 = sp.getString("tname", "");
        WebView mainWebView16 = (WebView) WebViewActivity.this.findCachedView(R.id.mainWebView);
        mainWebView16.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                
                if (WebViewActivity.this.showLoadingPage) {
                    FrameLayout frameLayout = (FrameLayout) WebViewActivity.this.findCachedView(R.id.loadingPage);
                    frameLayout.setVisibility(View.GONE);
                    WebView webView = (WebView) WebViewActivity.this.findCachedView(R.id.mainWebView);
                    webView.setVisibility(View.VISIBLE);
                    WebViewActivity.this.showLoadingPage = false;
                }
                WebView mainWebView = (WebView) WebViewActivity.this.findCachedView(R.id.mainWebView);
                WebSettings webSettings = mainWebView.getSettings();
                if (!webSettings.getLoadsImagesAutomatically()) {
                    WebView mainWebView2 = (WebView) WebViewActivity.this.findCachedView(R.id.mainWebView);
                    WebSettings webSettings2 = mainWebView2.getSettings();
                    webSettings2.setLoadsImagesAutomatically(true);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Payment links are handed to an external app
                if (request != null && StringsKt.contains(request.getUrl().toString(), "paymode", false)) {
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
        WebView mainWebView17 = (WebView) WebViewActivity.this.findCachedView(R.id.mainWebView);
        mainWebView17.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onShowCustomView(View view, CustomViewCallback customViewCallback) {
                WebViewActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                WebView mainWebView = (WebView) WebViewActivity.this.findCachedView(R.id.mainWebView);
                mainWebView.setVisibility(View.GONE);
                FrameLayout frameLayout = (FrameLayout) WebViewActivity.this.findCachedView(R.id.videoFullscreen);
                frameLayout.setVisibility(View.VISIBLE);
                ((FrameLayout) WebViewActivity.this.findCachedView(R.id.videoFullscreen)).addView(view);
                super.onShowCustomView(view, customViewCallback);
            }

            @Override
            public void onHideCustomView() {
                WebViewActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                WebView mainWebView = (WebView) WebViewActivity.this.findCachedView(R.id.mainWebView);
                mainWebView.setVisibility(View.VISIBLE);
                FrameLayout frameLayout = (FrameLayout) WebViewActivity.this.findCachedView(R.id.videoFullscreen);
                frameLayout.setVisibility(View.GONE);
                ((FrameLayout) WebViewActivity.this.findCachedView(R.id.videoFullscreen)).removeAllViews();
                super.onHideCustomView();
            }
        });
        if (savedInstanceState != null) {
            ((WebView) findCachedView(R.id.mainWebView)).restoreState(savedInstanceState);
        }else {
            if (stringExtra != null) {
                String stringBuilder = stringExtra;
                if (string != null) {
                    stringBuilder = stringBuilder + "&token=" + string;
                }
                if (string2 != null) {
                    stringBuilder = stringBuilder + "&tname=" + string2;
                }
                ((WebView) WebViewActivity.this.findCachedView(R.id.mainWebView)).loadUrl(stringBuilder);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ((WebView) findCachedView(R.id.mainWebView)).saveState(outState);
    }

    @Override
    public void onDestroy() {
        if ((WebView) findCachedView(R.id.mainWebView) != null) {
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
        if (keyCode != KeyEvent.KEYCODE_BACK || !((WebView) findCachedView(R.id.mainWebView)).canGoBack()) {
            return super.onKeyDown(keyCode, event);
        }
        ((WebView) findCachedView(R.id.mainWebView)).goBack();
        return true;
    }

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
        int i = newConfig.orientation;
        if (i == Configuration.ORIENTATION_PORTRAIT) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        } else if (i == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            Window window = getWindow();
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    // Looks up views by id once and keeps them for later calls
    public View findCachedView(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap<Integer, View>();
        }
        View view = (View) this.viewCache.get(i);
        if (view == null) {
            view = findViewById(i);
            this.viewCache.put(i, view);
        }
        return view;
    }
}
