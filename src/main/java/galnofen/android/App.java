package galnofen.android;

/**
 * An application as the Galnofen API knows it (for example one a member has installed).
 */
public interface App {
}
