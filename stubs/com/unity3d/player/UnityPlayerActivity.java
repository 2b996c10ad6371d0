/*
 * Stand-in for the Unity engine's com.unity3d.player.UnityPlayerActivity: the activity that hosts the game. No
 * engine runs here; it only makes itself UnityPlayer.currentActivity, as the engine does, so that the game's
 * calls into Java find it.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
