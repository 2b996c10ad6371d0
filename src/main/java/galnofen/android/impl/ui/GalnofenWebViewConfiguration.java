package galnofen.android.impl.ui;

/**
 * How a plugin's web view is set up: its view style, and whether its page's script may invoke methods.
 */
public class GalnofenWebViewConfiguration {

    private final GalnofenViewStyle galnofenViewStyle = new GalnofenViewStyle();
    private boolean useMethodInvocation;

    public GalnofenViewStyle getGalnofenViewStyle() {
        return galnofenViewStyle;
    }

    public boolean isUseMethodInvocation() {
        return useMethodInvocation;
    }

    public void setUseMethodInvocation(boolean useMethodInvocation) {
        this.useMethodInvocation = useMethodInvocation;
    }
}
