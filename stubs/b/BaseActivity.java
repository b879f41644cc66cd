// Stand-in for the activity base class the app's screens extend: a plain android.app.Activity.
package b;

import android.app.Activity;

public class BaseActivity extends Activity {
}
