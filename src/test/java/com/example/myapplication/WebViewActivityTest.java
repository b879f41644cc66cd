/*
 * Checks WebViewActivity on its own, building it from the intent LoadingActivity would send. The
 * tests cover the loading page held over the web view until the page finishes or about five
 * seconds pass, and the token round trip through JsBridge. They also cover payment links handed to
 * other apps, full-screen video, the back key, and how rotation and lifecycle calls reach the
 * window and web view. No real page loads, so the tests fetch the activity's WebViewClient and
 * WebChromeClient through Robolectric's ShadowWebView and call their callbacks directly. The token
 * test relies on preferences written by one activity being read by the next within the same test.
 */
package com.example.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.FrameLayout;

import bridge.JsBridge;

import com.k106.v2820.pns1730.R;

import java.time.Duration;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    /**
     * A fixed site URL carrying the query LoadingActivity builds; nothing has to listen on it,
     * because Robolectric's web view only records the loaded URL.
     */
    private static final String SITE = "http://127.0.0.1:8080/site?app=2&linkId=10001&appVersion=1.7.30";

    private final Application app = RuntimeEnvironment.getApplication();

    // the intent LoadingActivity gives
    private ActivityController<WebViewActivity> build() {
        Intent intent = new Intent(app, WebViewActivity.class);
        intent.putExtra("android.intent.extra.alarm.MESSAGE", SITE);
        // A known drawable, so the test can check that the loading page shows exactly the
        // background passed in.
        intent.putExtra("BG_RES_ID", R.drawable.load_03);
        return Robolectric.buildActivity(WebViewActivity.class, intent);
    }

    private static WebView webView(WebViewActivity activity) {
        return activity.findViewById(R.id.mainWebView);
    }

    /**
     * A minimal request for shouldOverrideUrlLoading: a main-frame GET with a user gesture, no
     * headers and no redirect, so only the URL varies between calls.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return true;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }

    @Test
    public void loadingPageShowsOverTheWebViewUntilThePageFinishes() {
        // setup runs create, start and resume, so the web view has already been given its URL when
        // the assertions begin.
        WebViewActivity activity = build().setup().get();
        View loadingPage = activity.findViewById(R.id.loadingPage);

        assertEquals(View.VISIBLE, loadingPage.getVisibility());
        assertEquals(View.GONE, webView(activity).getVisibility());
        assertEquals(R.drawable.load_03, shadowOf(loadingPage.getBackground()).getCreatedFromResId());
        // onPageFinished is called by hand because the shadow web view never finishes a page; it
        // must hide the loading page and show the web view.
        shadowOf(webView(activity)).getWebViewClient().onPageFinished(webView(activity), SITE);
        assertEquals(View.GONE, loadingPage.getVisibility());
        assertEquals(View.VISIBLE, webView(activity).getVisibility());
    }

    @Test
    public void loadingPageHidesAfterFiveSeconds() {
        WebViewActivity activity = build().setup().get();

        // Visible at 4900 ms but gone 100 ms later, so the hide is posted with a delay above 4900
        // ms and at most 5000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loadingPage).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.GONE, activity.findViewById(R.id.loadingPage).getVisibility());
        assertEquals(View.VISIBLE, webView(activity).getVisibility());
    }

    @Test
    public void tokenSavedThroughTheBridgeIsOnTheNextStartsUrl() {
        WebViewActivity first = build().setup().get();
        // With nothing saved yet, token and tname are appended empty.
        assertEquals(SITE + "&token=&tname=", shadowOf(webView(first)).getLastLoadedUrl());

        ((JsBridge) shadowOf(webView(first)).getJavascriptInterface("AndroidBridge")).saveToken("t0k", "alice");
        shadowOf(Looper.getMainLooper()).idle();
        // The bridge call stored t0k and alice in Config, so the next activity appends them,
        // giving &token=t0k&tname=alice.
        WebViewActivity next = build().setup().get();
        assertEquals(SITE + "&token=t0k&tname=alice", shadowOf(webView(next)).getLastLoadedUrl());
    }

    @Test
    public void paymentLinksOpenInAnotherAppAndOtherLinksStay() {
        WebViewActivity activity = build().setup().get();
        WebView webView = webView(activity);
        ShadowWebView shadow = shadowOf(webView);

        // A link carrying paymode is taken by the app (true) and sent out as an ACTION_VIEW
        // intent, while an ordinary link returns false and stays in the web view.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(webView, request("https://pay.example/?paymode=1")));
        Intent pay = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pay.getAction());
        assertEquals("https://pay.example/?paymode=1", pay.getDataString());

        assertFalse(shadow.getWebViewClient().shouldOverrideUrlLoading(webView, request("https://site.example/news")));
        // No intent was started for the ordinary link.
        assertNull(shadowOf(app).getNextStartedActivity());

        shadowOf(app).checkActivities(true); // no installed app handles the link
        // Even with no app to take it, the payment link is consumed (true) and the activity does
        // not finish.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(webView, request("https://pay.example/?paymode=2")));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void fullScreenVideoIsShownInLandscapeAndBackInPortrait() {
        WebViewActivity activity = build().setup().get();
        FrameLayout video = activity.findViewById(R.id.videoFullscreen);
        View player = new View(activity);

        // Showing a custom view requests orientation 0, SCREEN_ORIENTATION_LANDSCAPE, puts the
        // player into videoFullscreen and hides the web view.
        shadowOf(webView(activity)).getWebChromeClient().onShowCustomView(player, null);
        assertEquals(0, activity.getRequestedOrientation());
        assertEquals(View.VISIBLE, video.getVisibility());
        assertEquals(player, video.getChildAt(0));
        assertEquals(View.GONE, webView(activity).getVisibility());

        // Hiding it requests 1, SCREEN_ORIENTATION_PORTRAIT, empties the container and shows the
        // web view again.
        shadowOf(webView(activity)).getWebChromeClient().onHideCustomView();
        assertEquals(1, activity.getRequestedOrientation());
        assertEquals(View.GONE, video.getVisibility());
        assertEquals(0, video.getChildCount());
        assertEquals(View.VISIBLE, webView(activity).getVisibility());
    }

    @Test
    public void backKeyGoesBackInTheWebViewElseLeaves() {
        WebViewActivity activity = build().setup().get();

        // With history available, the back key is consumed (true) and calls goBack exactly once.
        shadowOf(webView(activity)).setCanGoBack(true);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(webView(activity)).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        shadowOf(webView(activity)).setCanGoBack(false);
        // Without history, a down and up pair sent through dispatchKeyEvent finishes the activity
        // instead; the goBack count stays at 1.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(webView(activity)).getGoBackInvocations());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rotationPauseResumeSaveAndDestroyReachTheWindowAndWebView() {
        // Keeping the controller lets later rotation and lifecycle steps drive this same activity.
        ActivityController<WebViewActivity> controller = build().setup();
        WebViewActivity activity = controller.get();
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;

        // Landscape sets FLAG_FULLSCREEN and clears FLAG_FORCE_NOT_FULLSCREEN; portrait does the
        // reverse, both read from the window's attribute flags.
        controller.configurationChange(landscape);
        int flags = activity.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(0, flags & WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        Configuration portrait = new Configuration(landscape);
        portrait.orientation = Configuration.ORIENTATION_PORTRAIT;
        controller.configurationChange(portrait);
        flags = activity.getWindow().getAttributes().flags;
        assertEquals(0, flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertTrue((flags & WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN) != 0);

        // Pause and resume are passed on to the web view's own onPause and onResume.
        controller.pause();
        assertTrue(shadowOf(webView(activity)).wasOnPauseCalled());
        controller.resume();
        assertTrue(shadowOf(webView(activity)).wasOnResumeCalled());

        Bundle state = new Bundle();
        controller.saveInstanceState(state);
        // An activity created with saved state never calls loadUrl, so the last loaded URL is
        // null.
        WebViewActivity restored = build().setup(state).get();
        assertNull(shadowOf(webView(restored)).getLastLoadedUrl());

        // Destroying the activity loads about:blank, clears the history and destroys the web view.
        controller.pause().stop().destroy();
        assertEquals("about:blank", shadowOf(webView(activity)).getLastLoadedUrl());
        assertTrue(shadowOf(webView(activity)).wasClearHistoryCalled());
        assertTrue(shadowOf(webView(activity)).wasDestroyCalled());
    }
}
