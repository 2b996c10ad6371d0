package galnofen.android.impl.plugin.callbacks;

/**
 * Marks a plugin whose activity callbacks come after those of the other plugins.
 */
public interface LateActivityLifecycleCallback {
}
