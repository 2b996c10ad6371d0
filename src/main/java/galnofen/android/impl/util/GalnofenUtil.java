/*
 * Static helpers: a readiness check that throws, and a null fallback.
 */
package galnofen.android.impl.util;

import galnofen.android.GalnofenException;
import galnofen.android.impl.ExceptionManager;
import galnofen.android.impl.GalnofenInternal;

/**
 * Small helpers of the SDK.
 */
public final class GalnofenUtil {

    /**
     * A private constructor keeps the class from being instantiated.
     */
    private GalnofenUtil() {
    }

    /**
     * Throws unless the SDK has been started (GalnofenInternal.start).
     */
    public static void assertGalnofenReadyAndAuthorized() throws GalnofenException {
        // Checks isReady only; it throws GalnofenException when that is false.
        if (!GalnofenInternal.getInstance().isReady()) {
            throw ExceptionManager.newException(GalnofenException.class, "Galnofen is not started");
        }
    }

    /**
     * getOrElse(null, "x") gives "x"; any non-null value is returned as is.
     */
    public static <T> T getOrElse(T value, T fallback) {
        return value != null ? value : fallback;
    }
}
