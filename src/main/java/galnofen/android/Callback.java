package galnofen.android;

/**
 * Marks the interfaces through which commands and the SDK report their results.
 */
public interface Callback {
}
