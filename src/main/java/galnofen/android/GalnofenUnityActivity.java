package galnofen.android;

import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

/**
 * The Unity activity the game runs in, with the Galnofen SDK started on creation.
 */
public class GalnofenUnityActivity extends UnityPlayerActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
