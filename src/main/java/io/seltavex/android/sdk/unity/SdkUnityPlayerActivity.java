/*
 * Unity player activity that forwards onCreate, onNewIntent and onResume to SdkManagerUnity after
 * each superclass handler runs. The SDK is initialized, the newest intent is kept, and a pending
 * scan result is sent on to Unity on resume.
 */
package io.seltavex.android.sdk.unity;

import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

public class SdkUnityPlayerActivity extends UnityPlayerActivity {

    private static final String LOG_TAG = SdkUnityPlayerActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SdkManagerUnity.playerActivityOnCreate(this, savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SdkManagerUnity.playerActivityOnNewIntent(this, intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SdkManagerUnity.playerActivityOnResume(this);
    }
}
