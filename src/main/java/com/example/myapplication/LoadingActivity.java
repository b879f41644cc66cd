/*
 * Shows a randomly chosen loading background and the version label, then on start runs a worker
 * thread that looks for an API domain that answers and hands the result to a main-thread Handler.
 * The worker first tries domains cached under "apis" in the "Preferences" store. If none are
 * cached, it walks the "apifile" list of sources, loads an ApiInfo from each, saves the returned
 * api, apis and apifile values, and tries those domains. The first non-blank result becomes
 * apiClient, may trigger a one-time report, and is posted as a what=2 message that opens
 * WebViewActivity. A failure is posted as what=3, which shows a dialog and rotates the cached
 * source list.
 */
package com.example.myapplication;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;
import android.widget.Toast;

import com.example.myapplication.api.response.ApiInfo;
import com.k106.v2820.pns1730.R;

import java.util.NoSuchElementException;
import java.util.Set;

import kotlin.collections.EmptySet;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.random.Random;
import kotlin.random.RandomKt;
import kotlin.ranges.IntRange;
import kotlin.text.StringsKt;

import org.json.JSONArray;

import app.api.ApiClient;
import app.api.ApiInfoLoader;

public final class LoadingActivity extends Activity {
    /**
     * Set by the worker thread to the client whose domain answered; markReported reads it, so it
     * is assigned before that call.
     */
    public ApiClient apiClient;
    /**
     * Main-looper handler created in onCreate; the worker thread posts to it, with what=2 carrying
     * a "url" and what=3 or 4 an error. Android runs onCreate before onStart, so it exists before
     * the worker starts.
     */
    public Handler handler;
    /**
     * The "Preferences" store, assigned in onStart before the worker thread starts; getSharedPref
     * reads it through a check.
     */
    public SharedPreferences sharedPref;


    public static final boolean postResultMessage(LoadingActivity activity, String domain) {
        String channel = activity.getString(R.string.__channel__);
        Intrinsics.checkNotNullExpressionValue(channel, "getString(R.string.__channel__)");
        // A null domain throws NullPointerException before any message is sent.
        if (domain == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        // isBlank is true for empty or whitespace-only text, so " " takes the error branch just
        // like "".
        boolean ok = !StringsKt.isBlank(domain);
        if (ok) {
            Message msg = new Message();
            msg.what = 2;
            Bundle data = new Bundle();
            data.putString("url", domain + "?app=2&linkId=" + channel + "&appVersion=1.7.30");
            msg.setData(data);
            Handler handler = activity.handler;
            if (handler != null) {
                handler.sendMessage(msg);
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("handler");
                throw null;
            }
        } else {
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putString("errorMsg", "服务器忙碌中，请稍后再试。");
            msg.what = 3;
            msg.setData(data);
            Handler handler = activity.handler;
            if (handler != null) {
                handler.sendMessage(msg);
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("handler");
                throw null;
            }
        }
        return ok;
    }

    /**
     * Calls fetchDomain up to three times while it returns the "__ERROR__" sentinel, doubling the
     * delay between tries. Trace: call with 2, sleep 2 s; call with 4, sleep 4 s; call with 8,
     * then retryCount is 2 and the loop stops, about 6 s of sleeping in all. The sentinel and any
     * exception both map to "", so callers test only for blank. It blocks the calling thread,
     * which is why it runs on the worker.
     */
    public static final String fetchWithRetry(LoadingActivity activity, ApiClient api) {
        try {
            String result = "__ERROR__";
            int retryCount = 0;
            int delaySeconds = 2;
            while (true) {
                result = api.fetchDomain(8, delaySeconds);
                if (!Intrinsics.areEqual(result, "__ERROR__") || retryCount >= 2) {
                    break;
                }
                retryCount++;
                Thread.sleep(1000L * delaySeconds);
                delaySeconds *= 2;
            }

            return Intrinsics.areEqual(result, "__ERROR__") ? "" : result;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Calls postRecharge on the chosen apiClient and stores its boolean as "reported" in the
     * separate "Config" store; onStart reads that flag and skips this call on later starts once it
     * is true. Exceptions, including an unset apiClient, are swallowed, so a failed report never
     * stops the domain search. commit writes synchronously, which is acceptable here because the
     * caller is the worker thread.
     */
    public static final void markReported(LoadingActivity activity) {
        try {
            ApiClient apiClient = activity.apiClient;
            if (apiClient != null) {
                boolean reported = apiClient.postRecharge();
                SharedPreferences.Editor edit = activity.getApplicationContext().getSharedPreferences("Config", Context.MODE_PRIVATE).edit();
                edit.putBoolean("reported", reported);
                edit.commit();
                return;
            }
            Intrinsics.throwUninitializedPropertyAccessException("apiClient");
            throw null;
        } catch (Exception e) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);

        // IntRange is inclusive, so loadImg is 1 to 5 and the drawable name is load_01 through
        // load_05.
        IntRange range = new IntRange(1, 5);
        Random.Default random = Random.Default;
        Intrinsics.checkNotNullParameter(range, "$this$random");
        Intrinsics.checkNotNullParameter(random, "random");
        int loadImg;
        try {
            loadImg = RandomKt.nextInt(random, range);
        } catch (IllegalArgumentException e) {
            throw new NoSuchElementException(e.getMessage());
        }

        // Resolved by name at run time; getIdentifier returns 0 when no such drawable exists. It
        // is final so the handler can pass the same background to WebViewActivity.
        final int imgResId = getResources().getIdentifier(
                "load_0" + loadImg, "drawable", getPackageName());

        findViewById(R.id.loading_page).setBackgroundResource(imgResId);

        ((TextView) findViewById(R.id.text_loading_page_version)).setText("1.7.30");

        // Called on the main thread during onCreate, so this is the main looper and handleMessage
        // runs on the UI thread even though messages come from the worker.
        Looper mainLooper = Looper.myLooper();
        if (mainLooper != null) {
            this.handler = new Handler(mainLooper) {
                @Override
                public void handleMessage(Message msg) {
                    Intrinsics.checkNotNullParameter(msg, "msg");
                    int what = msg.what;
                    if (what != 1) {
                        if (what != 2) {
                            // Error path: show a dialog, then reset the cached domains so the next
                            // start reloads from a rotated source list.
                            if (what == 3 || what == 4) {
                                try {
                                    Bundle data = msg.getData();
                                    String errorMsg = data.getString("errorMsg");
                                    // The bare what=3 message sent by the worker when the last
                                    // source fails has an empty bundle, so this fallback text is
                                    // shown in that case.
                                    if (errorMsg == null) {
                                        errorMsg = "服务器忙碌中，请稍后再试";
                                    }

                                    final AlertDialog alertDialog = new AlertDialog.Builder(LoadingActivity.this).setMessage(errorMsg)
                                            .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                        @Override
                                        public final void onClick(DialogInterface dialogInterface, int n) {
                                            moveTaskToBack(true);  // FOR exit application
                                            System.exit(-1);         // FOR exit application
                                            throw new RuntimeException("System.exit returned normally, while it was supposed to halt JVM.");
                                        }
                                    }).setNegativeButton("联系客服", new DialogInterface.OnClickListener() {
                                        @Override
                                        public final void onClick(DialogInterface dialogInterface, int n) {
                                            Uri uri = Uri.parse("https://direct.lc.chat/LICENSE_ID/");
                                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                            startActivity(intent);
                                        }
                                    }).create();
                                    alertDialog.show();

                                    // getButton only returns the buttons once the dialog has been
                                    // shown, so the styling has to follow show().
                                    alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setBackgroundColor(getApplicationContext().getColor(R.color.transparent));
                                    alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getApplicationContext().getColor(R.color.link_text));

                                    // 清除已缓存的域名，并把第一条线路移到末尾
                                    String apifile = getSharedPref(LoadingActivity.this).getString("apifile", new JSONArray().toString());
                                    JSONArray apifileList = new JSONArray(apifile);
                                    SharedPreferences.Editor edit = getSharedPref(LoadingActivity.this).edit();
                                    // Removing "apis" makes the next onStart skip the
                                    // cached-domain branch and load from the sources again.
                                    edit.remove("apis");
                                    // Rotation example: ["A","B","C"] becomes ["B","C","A"], so
                                    // the next start tries a different source first; a list of
                                    // zero or one entries is left unchanged.
                                    if (apifileList.length() >= 2) {
                                        Object obj = apifileList.get(0);
                                        apifileList.remove(0);
                                        apifileList.put(obj);
                                        edit.putString("apifile", apifileList.toString());
                                    }
                                    edit.apply();
                                } catch (Exception e) {
                                    Toast.makeText(LoadingActivity.this, "服务器忙碌中，请稍后再试", Toast.LENGTH_LONG).show();
                                }
                            }
                        } else {
                            Bundle data = msg.getData();
                            String url = data.getString("url");
                            // A missing or empty url opens nothing; the activity stays on the
                            // loading screen.
                            if (url != null && url.length() != 0) {
                                Intent intent = new Intent(LoadingActivity.this, WebViewActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                intent.putExtra("android.intent.extra.alarm.MESSAGE", url);
                                // Passing the resource id lets the next screen keep the same
                                // randomly chosen background.
                                intent.putExtra("BG_RES_ID", imgResId);
                                startActivity(intent);
                            }
                        }
                    } else {
                        Bundle data = msg.getData();
                        data.getString("info");
                    }
                }
            };
        } else {
            Intrinsics.throwNpe();
            throw null;
        }
    }

    /**
     * Returns sharedPref, throwing if onStart has not assigned it yet; the handler and the worker
     * call it only after onStart has set it.
     */
    public static final SharedPreferences getSharedPref(LoadingActivity activity) {
        SharedPreferences sharedPreferences = activity.sharedPref;
        if (sharedPreferences != null) {
            return sharedPreferences;
        }
        Intrinsics.throwUninitializedPropertyAccessException("sharedPref");
        throw null;
    }

    @Override
    public void onStart() {
        super.onStart();

        String channel = getString(R.string.__channel__);
        Intrinsics.checkNotNullExpressionValue(channel, "getString(R.string.__channel__)");

        // This store holds "api", "apis" and "apifile". It is assigned before the thread starts so
        // that getSharedPref works from the worker and the handler.
        SharedPreferences sharedPreferences = getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        Intrinsics.checkNotNullExpressionValue(sharedPreferences, "this.getSharedPreference\u2026ey, Context.MODE_PRIVATE)");
        this.sharedPref = sharedPreferences;

        sharedPreferences.getString("api", "");
        // The holder lets the Runnable replace the domain set after loading new ApiInfo while the
        // captured variable stays final.
        final Ref.ObjectRef<Set<String>> loginApis = new Ref.ObjectRef<>();
        SharedPreferences sharedPref2 = this.sharedPref;
        if (sharedPref2 != null) {
            Set<String> stringSet = sharedPref2.getStringSet("apis", EmptySet.INSTANCE);
            if (stringSet != null) {
                Intrinsics.checkNotNullExpressionValue(stringSet, "sharedPref.getStringSet(\u2026PREF_APIS.key, setOf())!!");
                loginApis.element = stringSet;
                // This default one-entry source list is used only when no "apifile" has been saved
                // yet.
                JSONArray defaultList = new JSONArray();
                defaultList.put("https://config.example/api.txt");

                SharedPreferences sharedPref3 = this.sharedPref;
                if (sharedPref3 != null) {
                    final String apifile = sharedPref3.getString("apifile", defaultList.toString());
                    SharedPreferences config = getApplicationContext().getSharedPreferences("Config", Context.MODE_PRIVATE);
                    // Read once here, so during this run markReported is skipped only if an
                    // earlier run stored true.
                    final boolean reported = config.getBoolean("reported", false);
                    (new Thread(new Runnable() {
                        @Override
                        public final void run() {
                            try {
                                // Cached branch: domains are tried in the set's iteration order
                                // and the first non-blank result wins. If all fail, value stays ""
                                // and postResultMessage sends the error message.
                                if (!loginApis.element.isEmpty()) {
                                    String value = "";
                                    for (String domain : loginApis.element) {
                                        Intrinsics.checkNotNullExpressionValue(domain, "domain");
                                        Context applicationContext = LoadingActivity.this.getApplicationContext();
                                        Intrinsics.checkNotNullExpressionValue(applicationContext, "applicationContext");
                                        ApiClient client = new ApiClient(domain, applicationContext);
                                        String result = fetchWithRetry(LoadingActivity.this, client);
                                        if (result == null) {
                                            Intrinsics.throwNpe();
                                            throw null;
                                        }
                                        if (!StringsKt.isBlank(result)) {
                                            LoadingActivity.this.apiClient = client;
                                            if (!reported) {
                                                markReported(LoadingActivity.this);
                                            }
                                            value = result;
                                            break;
                                        }
                                    }
                                    postResultMessage(LoadingActivity.this, value);
                                } else if (!(apifile == null || apifile.length() == 0)) {
                                    JSONArray apifileList = new JSONArray(apifile);
                                    int length = apifileList.length();
                                    for (int i = 0; i < length; i++) {
                                        String source = apifileList.get(i).toString();
                                        ApiInfoLoader loader = new ApiInfoLoader(source);
                                        ApiInfo info;
                                        // A source that fails to load ends the search with a bare
                                        // what=3 if it is the last one; otherwise info becomes
                                        // null and the loop moves to the next source.
                                        try {
                                            info = loader.loadApiInfo();
                                        } catch (Exception e) {
                                            if (i == apifileList.length() - 1) {
                                                Message message = new Message();
                                                message.what = 3;
                                                Handler handler = LoadingActivity.this.handler;
                                                if (handler == null) {
                                                    Intrinsics.throwUninitializedPropertyAccessException("handler");
                                                    throw null;
                                                }
                                                handler.sendMessage(message);
                                                return;
                                            }
                                            info = null;
                                        }
                                        String value = "";
                                        if (info != null) {
                                            // The loaded values are saved before probing, so the
                                            // next start uses the cached branch. The loop keeps
                                            // iterating the list parsed above, not the newly saved
                                            // "apifile".
                                            SharedPreferences.Editor edit = getSharedPref(LoadingActivity.this).edit();
                                            edit.putString("api", info.getApi());
                                            edit.putStringSet("apis", info.getApis());
                                            JSONArray apiFiles = new JSONArray();
                                            for (String file : info.getApiFiles()) {
                                                apiFiles.put(file);
                                            }
                                            edit.putString("apifile", apiFiles.toString());
                                            edit.apply();
                                            loginApis.element = info.getApis();
                                            for (String domain : loginApis.element) {
                                                Intrinsics.checkNotNullExpressionValue(domain, "domain");
                                                Context applicationContext = LoadingActivity.this.getApplicationContext();
                                                Intrinsics.checkNotNullExpressionValue(applicationContext, "applicationContext");
                                                ApiClient client = new ApiClient(domain, applicationContext);
                                                String result = fetchWithRetry(LoadingActivity.this, client);
                                                if (result == null) {
                                                    Intrinsics.throwNpe();
                                                    throw null;
                                                }
                                                if (!StringsKt.isBlank(result)) {
                                                    LoadingActivity.this.apiClient = client;
                                                    if (!reported) {
                                                        markReported(LoadingActivity.this);
                                                    }
                                                    value = result;
                                                    break;
                                                }
                                            }
                                        }
                                        // Stops at the first source whose domains gave a result,
                                        // or at the last source, which posts the error if value is
                                        // still empty. Example with three sources: if every domain
                                        // from source 0 fails, value is "" and i=0 is not 2, so
                                        // source 1 is tried next.
                                        if (value.length() > 0 || i == apifileList.length() - 1) {
                                            postResultMessage(LoadingActivity.this, value);
                                            return;
                                        }
                                    }
                                }
                            } catch (Throwable t) {
                                // Any exception that escapes both branches is rethrown unwrapped
                                // on the worker thread, and no handler message is sent for it.
                                throw sneakyThrow(t);
                            }
                        }

                        // Rethrows checked exceptions (e.g. from JSONArray) without wrapping them
                        @SuppressWarnings("unchecked")
                        private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                            throw (T) thrown;
                        }
                    })).start();
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("sharedPref");
                throw null;
            }
            Intrinsics.throwNpe();
            throw null;
        }
        Intrinsics.throwUninitializedPropertyAccessException("sharedPref");
        throw null;
    }
}
