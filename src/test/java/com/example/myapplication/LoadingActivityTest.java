package com.example.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.widget.TextView;

import com.k106.v2820.pns1730.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {
    @Test
    public void loadingScreenShowsVersionOnABackground() {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("Preferences", 0).edit()
                .putString("apifile", "[\"http://127.0.0.1:9/api.txt\"]").commit();
        LoadingActivity activity = Robolectric.buildActivity(LoadingActivity.class).setup().get();

        assertEquals("1.7.30", ((TextView) activity.findViewById(R.id.text_loading_page_version)).getText().toString());
        assertTrue(activity.findViewById(R.id.loading_page).getBackground() instanceof BitmapDrawable);
    }
}
