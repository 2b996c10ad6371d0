package galnofen.android.takeover;

import java.util.ArrayList;

/**
 * One attempt to show a takeover, with the failures it met.
 */
public class TakeoverEvent {

    private final ArrayList<TakeoverException> exceptions = new ArrayList<TakeoverException>();

    public void addException(TakeoverException exception) {
        exceptions.add(exception);
    }

    public ArrayList<TakeoverException> getExceptions() {
        return exceptions;
    }
}
