package bridge;

import android.content.Context;
import android.webkit.JavascriptInterface;

// Added to the web view as "AndroidBridge": the page hands the app its token and name,
// which WebViewActivity appends to the URL on the next start
public final class JsBridge {
    private final Context context;

    public JsBridge(Context context) {
        this.context = context;
    }

    @JavascriptInterface
    public void saveToken(String token, String tname) {
        context.getSharedPreferences("Config", Context.MODE_PRIVATE).edit()
                .putString("token", token)
                .putString("tname", tname)
                .apply();
    }
}
