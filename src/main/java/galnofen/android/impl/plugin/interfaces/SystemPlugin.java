package galnofen.android.impl.plugin.interfaces;

/**
 * Marks a plugin that is part of the SDK itself.
 */
public interface SystemPlugin {
}
