package galnofen.android.impl.app;

import android.content.Context;

/**
 * Tracks this install of the app: a start that finds no install id kept yet (DeviceIdentifiers
 * makes and keeps it, in shared preferences "galnofen_device") is a new install.
 */
public class AppTracker {

    private final boolean newInstall;

    public AppTracker(Context context) {
        newInstall = !context.getSharedPreferences("galnofen_device", Context.MODE_PRIVATE).contains("installId");
    }

    public boolean isNewInstall() {
        return newInstall;
    }
}
