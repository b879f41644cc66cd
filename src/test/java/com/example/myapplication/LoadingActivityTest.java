/*
 * Checks LoadingActivity's startup end to end against a local ApiServer: the version and random
 * background, caching of the api file's lines, the one-time install report, and the dialog plus
 * rotation of the api file list when a line refuses or the api files are unreachable. Each test
 * gets a fresh server on a free port from setUp, stopped in tearDown. Tests start the activity
 * through AppLauncher.start and wait with awaitSiteOrDialog. The Preferences file holds apifile,
 * api and apis; Config holds the reported flag.
 */
package com.example.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import app.api.ApiClient;

import com.k106.v2820.pns1730.R;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Collections;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {
    /**
     * The extra key under which LoadingActivity hands the site URL to WebViewActivity.
     */
    private static final String URL_EXTRA = "android.intent.extra.alarm.MESSAGE";
    /**
     * The expected dialog message; a refused line shows it with a trailing full stop, while
     * unreachable api files show it bare.
     */
    private static final String BUSY = "服务器忙碌中，请稍后再试";

    private Application app;
    private SharedPreferences prefs;
    private ApiServer server;

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("Preferences", 0);
        server = new ApiServer(0, null, ApiServer.SIGN_KEY);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // a URL on loopback where nothing listens
    private static String deadUrl() throws IOException {
        // The socket closes when the try block ends, so the returned port has no listener unless
        // something else binds it in between.
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/";
        }
    }

    @Test
    public void loadingScreenShowsVersionOnOneOfTheBackgrounds() throws Exception {
        // A dead api file keeps the app from reaching the site, so this test checks only the
        // loading screen.
        LoadingActivity activity = AppLauncher.start(deadUrl() + "api.txt");

        // The version shown is 1.7.30, the same value sent as appVersion in the site URL.
        assertEquals("1.7.30", ((TextView) activity.findViewById(R.id.text_loading_page_version)).getText().toString());
        int background = shadowOf(activity.findViewById(R.id.loading_page).getBackground()).getCreatedFromResId();
        // The background is picked at random among load_01 to load_05, so only the pattern is
        // asserted.
        assertTrue(app.getResources().getResourceEntryName(background).matches("load_0[1-5]"));
        // Waiting for the dialog lets the activity's background work finish before the test ends.
        AppLauncher.awaitSiteOrDialog();
    }

    @Test
    public void firstStartCachesTheApiFileAndOpensTheSiteWithTheBackground() throws Exception {
        LoadingActivity activity = AppLauncher.start(server.apiFileUrl);
        Intent site = AppLauncher.awaitSiteOrDialog();

        assertEquals(WebViewActivity.class.getName(), site.getComponent().getClassName());
        // The site URL is the domain from n/ane followed by the fixed query app=2, linkId=10001
        // and appVersion=1.7.30.
        assertEquals(server.domain + "?app=2&linkId=10001&appVersion=1.7.30", site.getStringExtra(URL_EXTRA));
        // WebViewActivity receives, through BG_RES_ID, the same drawable id the loading screen
        // showed.
        assertEquals(shadowOf(activity.findViewById(R.id.loading_page).getBackground()).getCreatedFromResId(),
                site.getIntExtra("BG_RES_ID", 0));
        // The server's api file names its own base URL as both the line to use and the only line,
        // and both get cached.
        assertEquals(server.baseUrl, prefs.getString("api", null));
        assertEquals(Collections.singleton(server.baseUrl), prefs.getStringSet("apis", null));
        // With a single entry, the apifile list reads the same after the start as before it.
        assertEquals(server.apiFileUrl, new JSONArray(prefs.getString("apifile", null)).getString(0));
    }

    @Test
    public void laterStartAsksTheCachedLinesWithoutTheApiFile() throws Exception {
        // Only apis is cached and the api file URL is dead, so the site can be reached only
        // through the cached line.
        prefs.edit().putStringSet("apis", Collections.singleton(server.baseUrl)).commit();
        AppLauncher.start(deadUrl() + "api.txt");

        assertEquals(server.domain + "?app=2&linkId=10001&appVersion=1.7.30",
                AppLauncher.awaitSiteOrDialog().getStringExtra(URL_EXTRA));
    }

    @Test
    public void installReportIsSentOnceAndKept() throws Exception {
        AppLauncher.start(server.apiFileUrl);
        assertNotNull(AppLauncher.awaitSiteOrDialog());
        // The server records only reports whose sign it accepts, so one entry with linkid 10001
        // and version 1.7.30 shows the app signed its report correctly.
        assertEquals(1, server.reports.size());
        assertTrue(server.reports.get(0).contains("\"linkid\":\"10001\""));
        assertTrue(server.reports.get(0).contains("\"version\":\"1.7.30\""));
        assertTrue(app.getSharedPreferences("Config", 0).getBoolean("reported", false));

        // A second start against the same server sends no further report, so the count stays at 1.
        AppLauncher.start(server.apiFileUrl);
        assertNotNull(AppLauncher.awaitSiteOrDialog());
        assertEquals(1, server.reports.size());
    }

    @Test
    public void refusedLineShowsTheDialogDropsTheLinesAndRotatesTheApiFiles() throws Exception {
        // This server checks signs with another key, so it answers n/ane with code 1 and no
        // domains, and the app treats the line as refused.
        ApiServer wrongKey = new ApiServer(0, null, "ANOTHER_KEY");
        try {
            prefs.edit().putStringSet("apis", Collections.singleton(wrongKey.baseUrl)).commit();
            AppLauncher.start("http://a.example/api.txt", "http://b.example/api.txt");

            assertNull(AppLauncher.awaitSiteOrDialog());
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(BUSY + "。", shadowOf(dialog).getMessage().toString());
            // A refusal removes the cached apis set from the preferences.
            assertFalse(prefs.contains("apis"));
            // Rotation moves the first api file to the end, so [a, b] becomes [b, a]; the replace
            // undoes org.json's escaping of slashes as \/.
            assertEquals("[\"http://b.example/api.txt\",\"http://a.example/api.txt\"]",
                    prefs.getString("apifile", null).replace("\\/", "/"));
            assertTrue(wrongKey.reports.isEmpty());

            // The negative button starts an ACTION_VIEW intent for the support page.
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            // Idling lets any work the click posted run before the started intent is read.
            shadowOf(Looper.getMainLooper()).idle();
            Intent support = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, support.getAction());
            assertEquals("https://direct.lc.chat/LICENSE_ID/", support.getDataString());
        } finally {
            wrongKey.stop();
        }
    }

    @Test
    public void unreachableApiFilesShowOneDialogAndRotateTheList() throws Exception {
        // Both api files point at ports with no listener, so neither can be fetched.
        String first = deadUrl() + "api.txt";
        String second = deadUrl() + "api.txt";
        AppLauncher.start(first, second);

        assertNull(AppLauncher.awaitSiteOrDialog());
        // The extra idle lets any late failure run, and the count of one shows both failures
        // together produce a single dialog rather than one each.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(BUSY, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        JSONArray apifile = new JSONArray(prefs.getString("apifile", null));
        // After the failures the first entry has moved behind the second.
        assertEquals(second, apifile.getString(0));
        assertEquals(first, apifile.getString(1));
    }

    @Test
    public void unreachableLineIsAnErrorForTheRetries() throws Exception {
        // fetchDomain on a line with no listener returns the marker string __ERROR__ rather than
        // throwing.
        assertEquals("__ERROR__", new ApiClient(deadUrl(), app).fetchDomain(8, 1));
    }
}
