package galnofen.android.impl.util.regulator;

import java.util.ArrayList;
import java.util.HashMap;

import galnofen.android.GalnofenException;

/**
 * Told once every key a Collector waits for is found or has failed.
 */
public interface CollectorListener<K, V> {
    void onComplete(ArrayList<V> result, HashMap<K, GalnofenException> errors);
}
