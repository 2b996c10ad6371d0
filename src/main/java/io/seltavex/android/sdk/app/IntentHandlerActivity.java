package io.seltavex.android.sdk.app;

import android.app.Activity;
import android.content.Intent;

/**
 * Receives NFC tags and code intents without showing anything. The SDK's lifecycle callback reads
 * the intent when this activity resumes; the activity then finishes.
 */
public class IntentHandlerActivity extends Activity {

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        finish();
    }
}
