package galnofen.android.impl.util;

/**
 * Told once when a piece of asynchronous work ends: with its result, or with the error.
 *
 * @param <R> the result
 * @param <E> the error
 */
public interface CompleteListener<R, E> {

    void onComplete(R result, E error);
}
