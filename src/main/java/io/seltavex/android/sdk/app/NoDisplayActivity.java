package io.seltavex.android.sdk.app;

import android.app.Activity;
import android.os.Bundle;

/**
 * Started only to bring the app's task to the front; it finishes at once.
 */
public class NoDisplayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
