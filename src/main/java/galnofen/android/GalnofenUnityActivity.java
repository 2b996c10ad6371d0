package galnofen.android;

import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

import galnofen.android.impl.GalnofenInternal;
import galnofen.android.impl.module.BaseModule;
import galnofen.android.impl.modules.MembershipMessagingModule;
import galnofen.android.impl.modules.MembershipModule;

/**
 * The Unity activity the game runs in, with the Galnofen SDK started on creation.
 */
public class GalnofenUnityActivity extends UnityPlayerActivity {

    /** The modules booted at start, in order. */
    @SuppressWarnings("unchecked")
    private static final Class<? extends BaseModule>[] MODULES = new Class[]{MembershipModule.class, MembershipMessagingModule.class};

    /** The plugins started at start when they are marked preload. */
    private static final String[] PLUGINS = {"membership"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GalnofenInternal.start(this, MODULES, PLUGINS);
    }
}
