package bridge;

import android.content.Context;

// Added to the web view as "AndroidBridge": the page's calls into the app
public final class JsBridge {
    private final Context context;

    public JsBridge(Context context) {
        this.context = context;
    }
}
