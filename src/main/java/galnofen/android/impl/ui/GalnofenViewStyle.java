package galnofen.android.impl.ui;

/**
 * How a Galnofen view looks; a takeover page scrolls only when made scrollable.
 */
public class GalnofenViewStyle {

    private boolean scrollable;

    public boolean isScrollable() {
        return scrollable;
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }
}
