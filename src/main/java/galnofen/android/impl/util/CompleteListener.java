package galnofen.android.impl.util;

/**
 * Told once when an asynchronous step ends: its result, or the error (then result is null).
 */
public interface CompleteListener<T, E extends Exception> {
    void onComplete(T result, E error);
}
