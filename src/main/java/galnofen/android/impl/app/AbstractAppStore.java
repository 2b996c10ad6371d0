package galnofen.android.impl.app;

/**
 * The store the apps of this platform come from; apps made from the API's JSON keep it.
 */
public abstract class AbstractAppStore {
}
