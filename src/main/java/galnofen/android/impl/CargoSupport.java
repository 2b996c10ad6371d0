package galnofen.android.impl;

import org.json.JSONObject;

/**
 * An object that carries a cargo: data its sender gave it.
 */
public interface CargoSupport {

    JSONObject getCargo();
}
