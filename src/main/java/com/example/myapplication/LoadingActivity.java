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
    public ApiClient apiClient;
    public Handler handler;
    public SharedPreferences sharedPref;


    public static final boolean postResultMessage(LoadingActivity activity, String x0) {
        String channel = activity.getString(R.string.__channel__);
        Intrinsics.checkNotNullExpressionValue(channel, "getString(R.string.__channel__)");
        if (x0 == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        boolean ok = !StringsKt.isBlank(x0);
        if (ok) {
            Message msg = new Message();
            msg.what = 2;
            Bundle b = new Bundle();
            b.putString("url", x0 + "?app=2&linkId=" + channel + "&appVersion=1.7.30");
            msg.setData(b);
            Handler handler2 = activity.handler;
            if (handler2 != null) {
                handler2.sendMessage(msg);
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("handler");
                throw null;
            }
        } else {
            Message msg2 = new Message();
            Bundle b2 = new Bundle();
            b2.putString("errorMsg", "服务器忙碌中，请稍后再试。");
            msg2.what = 3;
            msg2.setData(b2);
            Handler handler3 = activity.handler;
            if (handler3 != null) {
                handler3.sendMessage(msg2);
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("handler");
                throw null;
            }
        }
        return ok;
    }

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

    public static final void markReported(LoadingActivity activity) {
        try {
            ApiClient apiClient2 = activity.apiClient;
            if (apiClient2 != null) {
                boolean reported = apiClient2.postRecharge();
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

        final int imgResId = getResources().getIdentifier(
                new StringBuilder("load_0").append(String.valueOf(loadImg)).toString(), "drawable", getPackageName());

        findViewById(R.id.loading_page).setBackgroundResource(imgResId);

        ((TextView) findViewById(R.id.text_loading_page_version)).setText("1.7.30");

        Looper mainLooper = Looper.myLooper();
        if (mainLooper != null) {
            this.handler = new Handler(mainLooper) {
                @Override
                public void handleMessage(Message msg) {
                    Intrinsics.checkNotNullParameter(msg, "msg");
                    int i = msg.what;
                    if (i != 1) {
                        if (i != 2) {
                            if (i == 3 || i == 4) {
                                try {
                                    Bundle data = msg.getData();
                                    String errorMsg = data.getString("errorMsg");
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

                                    alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setBackgroundColor(getApplicationContext().getColor(R.color.transparent));
                                    alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getApplicationContext().getColor(R.color.link_text));

                                    // 清除已缓存的域名，并把第一条线路移到末尾
                                    String string = getSharedPref(LoadingActivity.this).getString("apifile", new JSONArray().toString());
                                    JSONArray jSONArray = new JSONArray(string);
                                    SharedPreferences.Editor edit = getSharedPref(LoadingActivity.this).edit();
                                    edit.remove("apis");
                                    if (jSONArray.length() >= 2) {
                                        Object obj = jSONArray.get(0);
                                        jSONArray.remove(0);
                                        jSONArray.put(obj);
                                        edit.putString("apifile", jSONArray.toString());
                                    }
                                    edit.apply();
                                } catch (Exception e) {
                                    Toast.makeText(LoadingActivity.this, "服务器忙碌中，请稍后再试", Toast.LENGTH_LONG).show();
                                }
                            }
                        } else {
                            Bundle data2 = msg.getData();
                            String url2 = data2.getString("url");
                            if (url2 != null && url2.length() != 0) {
                                Intent intent2 = new Intent(LoadingActivity.this, WebViewActivity.class);
                                intent2.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                intent2.putExtra("android.intent.extra.alarm.MESSAGE", url2);
                                intent2.putExtra("BG_RES_ID", imgResId);
                                startActivity(intent2);
                            }
                        }
                    } else {
                        Bundle data3 = msg.getData();
                        data3.getString("info");
                    }
                }
            };
        } else {
            Intrinsics.throwNpe();
            throw null;
        }
    }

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

        String apiProvider = getString(R.string.__channel__);
        Intrinsics.checkNotNullExpressionValue(apiProvider, "getString(R.string.__channel__)");

        SharedPreferences sharedPreferences = getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        Intrinsics.checkNotNullExpressionValue(sharedPreferences, "this.getSharedPreference\u2026ey, Context.MODE_PRIVATE)");
        this.sharedPref = sharedPreferences;

        sharedPreferences.getString("api", "");
        final Ref.ObjectRef<Set<String>> loginApis = new Ref.ObjectRef<>();
        SharedPreferences sharedPref2 = this.sharedPref;
        if (sharedPref2 != null) {
            Set<String> stringSet = sharedPref2.getStringSet("apis", EmptySet.INSTANCE);
            if (stringSet != null) {
                Intrinsics.checkNotNullExpressionValue(stringSet, "sharedPref.getStringSet(\u2026PREF_APIS.key, setOf())!!");
                loginApis.element = stringSet;
                JSONArray defaultList = new JSONArray();
                defaultList.put("https://config.example/api.txt");

                SharedPreferences sharedPref3 = this.sharedPref;
                if (sharedPref3 != null) {
                    final String apifile = sharedPref3.getString("apifile", defaultList.toString());
                    SharedPreferences sharedPref1 = getApplicationContext().getSharedPreferences("Config", Context.MODE_PRIVATE);
                    final boolean reported = sharedPref1.getBoolean("reported", false);
                    (new Thread(new Runnable() {
                        @Override
                        public final void run() {
                            try {
                                if (!loginApis.element.isEmpty()) {
                                    String value = "";
                                    for (String it : loginApis.element) {
                                        Intrinsics.checkNotNullExpressionValue(it, "domain");
                                        Context applicationContext = LoadingActivity.this.getApplicationContext();
                                        Intrinsics.checkNotNullExpressionValue(applicationContext, "applicationContext");
                                        ApiClient client = new ApiClient(it, applicationContext);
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
                                    JSONArray jSONArray = new JSONArray(apifile);
                                    int length = jSONArray.length();
                                    for (int i = 0; i < length; i++) {
                                        String source = jSONArray.get(i).toString();
                                        ApiInfoLoader loader = new ApiInfoLoader(source);
                                        ApiInfo info;
                                        try {
                                            info = loader.loadApiInfo();
                                        } catch (Exception e) {
                                            if (i == jSONArray.length() - 1) {
                                                Message message = new Message();
                                                message.what = 3;
                                                Handler handler2 = LoadingActivity.this.handler;
                                                if (handler2 == null) {
                                                    Intrinsics.throwUninitializedPropertyAccessException("handler");
                                                    throw null;
                                                }
                                                handler2.sendMessage(message);
                                                return;
                                            }
                                            info = null;
                                        }
                                        String value = "";
                                        if (info != null) {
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
                                        if (value.length() > 0 || i == jSONArray.length() - 1) {
                                            postResultMessage(LoadingActivity.this, value);
                                            return;
                                        }
                                    }
                                }
                            } catch (Throwable t) {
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
