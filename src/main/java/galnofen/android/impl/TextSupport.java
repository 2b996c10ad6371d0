package galnofen.android.impl;

/**
 * An object that carries texts, each under a key.
 */
public interface TextSupport {

    String getText(String key);
}
