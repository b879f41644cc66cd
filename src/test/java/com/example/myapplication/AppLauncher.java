/*
 * Drives the app's startup under Robolectric from a test entry point. launch picks the api file,
 * hands it to start, waits in awaitSiteOrDialog, then prints either the dialog's message or the
 * site intent and what WebViewActivity loads. start and awaitSiteOrDialog are static so
 * LoadingActivityTest reuses them. Both work on the one Robolectric application, so the preference
 * start writes is the one LoadingActivity reads. A server started here is stopped in finally, even
 * when waiting throws.
 */
package com.example.myapplication;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.k106.v2820.pns1730.R;

import java.util.Arrays;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import server.ApiServer;

// The app's start: mvn -q test -Dtest=AppLauncher [-Dapifile=URL]
// Starts the backend stand-in unless -Dapifile names an api file, points the "apifile" preference
// at it, starts LoadingActivity as the launcher does and prints what the screens show.
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    @Test
    public void launch() throws Exception {
        String apifile = System.getProperty("apifile");
        // Port 0 lets the server take a free port, and a null domain makes it serve its own /site
        // page; with -Dapifile set no server runs and server stays null.
        ApiServer server = apifile == null ? new ApiServer(0, null, ApiServer.SIGN_KEY) : null;
        try {
            LoadingActivity loading = start(apifile != null ? apifile : server.apiFileUrl);
            System.out.println("Loading screen: version " + text(loading.findViewById(R.id.text_loading_page_version))
                    + ", background " + name(shadowOf(loading.findViewById(R.id.loading_page).getBackground()).getCreatedFromResId()));
            // Null means the app showed its dialog instead of starting an activity, so only the
            // dialog's message is printed.
            Intent site = awaitSiteOrDialog();
            if (site == null) {
                System.out.println("Dialog: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
                return;
            }
            // The site URL travels in the extra named android.intent.extra.alarm.MESSAGE, the same
            // key LoadingActivityTest reads.
            System.out.println("Opening WebViewActivity: URL " + site.getStringExtra("android.intent.extra.alarm.MESSAGE")
                    + ", background " + name(site.getIntExtra("BG_RES_ID", 0)));
            // Building WebViewActivity from the very intent LoadingActivity started gives it the
            // URL and background the app chose.
            WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, site).setup().get();
            System.out.println("WebViewActivity loaded " + shadowOf((WebView) web.findViewById(R.id.mainWebView)).getLastLoadedUrl());
        } finally {
            if (server != null) {
                server.stop();
            }
        }
    }

    // Points the "apifile" preference at the given api files and starts LoadingActivity as the launcher does
    static LoadingActivity start(String... apifiles) {
        Application app = RuntimeEnvironment.getApplication();
        // The list is stored as a JSON array string, so start(a, b) writes a two-element array;
        // commit writes synchronously, so the value is in place before LoadingActivity is built.
        app.getSharedPreferences("Preferences", 0).edit().putString("apifile", new JSONArray(Arrays.asList(apifiles)).toString()).commit();
        // MAIN plus LAUNCHER matches the intent the home screen sends, so the activity starts as
        // it would from the launcher.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, LoadingActivity.class);
        return Robolectric.buildActivity(LoadingActivity.class, launcher).setup().get();
    }

    // Runs the main looper until the app opens the site (its intent) or shows its dialog (null)
    static Intent awaitSiteOrDialog() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // 1200 rounds with a 50 ms sleep each give the app about 60 seconds, plus idle time,
        // before the AssertionError.
        for (int i = 0; i < 1200; i++) {
            // Work posted to the main looper, such as results handed back from background threads,
            // runs only when the test idles it here.
            shadowOf(Looper.getMainLooper()).idle();
            // getNextStartedActivity removes the intent it returns, so each started activity is
            // seen once.
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // Only a dialog still showing ends the wait; a dismissed one is ignored.
            if (dialog != null && dialog.isShowing()) {
                return null;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("the app neither opened the site nor showed its dialog");
    }

    private static String text(Object view) {
        // The view must be a TextView, or the cast throws ClassCastException.
        return ((TextView) view).getText().toString();
    }

    /**
     * Turns a resource id into its entry name; the drawable load_03 gives "load_03".
     */
    private static String name(int resId) {
        return RuntimeEnvironment.getApplication().getResources().getResourceEntryName(resId);
    }
}
