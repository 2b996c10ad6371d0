package galnofen.android.impl.app;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Tracks this install of the app: its install id, made on the first start and kept in shared
 * preferences "galnofen_app"; the start that made it is a new install.
 */
public class AppTracker {

    private static final String KEY_INSTALL_ID = "installId";

    private final String installId;
    private final boolean newInstall;

    public AppTracker(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("galnofen_app", Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_INSTALL_ID, null);
        newInstall = id == null;
        if (newInstall) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_INSTALL_ID, id).commit();
        }
        installId = id;
    }

    public String getInstallId() {
        return installId;
    }

    public boolean isNewInstall() {
        return newInstall;
    }
}
