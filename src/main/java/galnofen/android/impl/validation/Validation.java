package galnofen.android.impl.validation;

import java.util.Collection;
import java.util.Map;

import galnofen.android.impl.ExceptionManager;

/**
 * Argument checks that throw the exception class the validation was made for.
 */
public class Validation<E extends Exception> {

    private final Class<E> exceptionClass;

    public Validation(Class<E> exceptionClass) {
        this.exceptionClass = exceptionClass;
    }

    /**
     * Throws when the value is null, or an empty string, collection or map.
     */
    public void assertVariableNotEmptyOrThrow(Object value, String name) throws E {
        if (value == null
                || value instanceof CharSequence && ((CharSequence) value).length() == 0
                || value instanceof Collection && ((Collection<?>) value).isEmpty()
                || value instanceof Map && ((Map<?, ?>) value).isEmpty()) {
            throw ExceptionManager.newException(exceptionClass, "Argument '" + name + "' cannot be empty");
        }
    }
}
