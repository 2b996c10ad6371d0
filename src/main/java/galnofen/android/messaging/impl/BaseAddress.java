package galnofen.android.messaging.impl;

import galnofen.android.App;
import galnofen.android.messaging.AddressType;

/**
 * The parts every message address has: the kind of party, and optionally the install and the app
 * on the other side.
 *
 * @param <T> The concrete address class, returned by the setters.
 */
public abstract class BaseAddress<T extends BaseAddress> {

    private String installId;
    private App app;

    protected BaseAddress(String installId, App app) {
        this.installId = installId;
        this.app = app;
    }

    public App getApp() {
        return app;
    }

    public String getInstallId() {
        return installId;
    }

    public abstract AddressType getType();

    @SuppressWarnings("unchecked")
    T setApp(App app) {
        this.app = app;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    T setInstallId(String installId) {
        this.installId = installId;
        return (T) this;
    }

}
