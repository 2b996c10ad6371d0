package galnofen.android.takeover;

/**
 * Whether a takeover can be shown now, and whether it is ready to show without loading first.
 */
public class TakeoverAvailability {

    private final boolean available;
    private final boolean ready;

    public TakeoverAvailability(boolean available, boolean ready) {
        this.available = available;
        this.ready = ready;
    }

    public boolean isAvailable() {
        return available;
    }

    public boolean isReady() {
        return ready;
    }
}
