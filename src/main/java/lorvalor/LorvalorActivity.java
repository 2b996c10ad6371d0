/*
 * Unity host activity whose overrides call the base and then the static Fuel and Seltavex helpers.
 * The exceptions are onPause, where Fuel is told before the base pauses, and onCreate, where
 * banner_2.lenovo runs first.
 */
package lorvalor;

import android.content.Intent;
import android.os.Bundle;

import com.solvefen.lib.fuelsdk.unity.FuelSDKUnitySharedActivity;

import io.seltavex.android.sdk.unity.SdkPlayerActivityHelper;
import io.seltavex.android.sdk.unity.SeltavexSdkPlayerActivity;

import galnofen.android.GalnofenUnityActivity;

import ru.lenovo.banner_2;

/**
 * Forwards lifecycle callbacks to the Fuel and Seltavex helpers so they see the same events as
 * the base activity.
 */
public class LorvalorActivity extends GalnofenUnityActivity {
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FuelSDKUnitySharedActivity.onActivityResult(requestCode, resultCode, data);
        SdkPlayerActivityHelper.activityOnActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, ahead of all base and helper setup.
        banner_2.lenovo(this);
        super.onCreate(savedInstanceState);
        FuelSDKUnitySharedActivity.onCreate(savedInstanceState);
        SeltavexSdkPlayerActivity.onCreateHelper(this, savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SeltavexSdkPlayerActivity.onNewIntentHelper(this, intent);
    }

    @Override
    protected void onPause() {
        // Fuel is notified before the base pauses; no Seltavex pause helper is called.
        FuelSDKUnitySharedActivity.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        FuelSDKUnitySharedActivity.onResume();
        // Seltavex's resume helper runs last, after both the base and Fuel have resumed.
        SeltavexSdkPlayerActivity.onResumeHelper(this);
    }
}
