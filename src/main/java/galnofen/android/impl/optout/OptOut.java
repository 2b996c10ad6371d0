package galnofen.android.impl.optout;

/**
 * What the player opted out of. Nothing in this program opts out, so each stays false.
 */
public class OptOut {

    private boolean optOutTargetedAds;
    private boolean optOutPersonalIdentification;
    private boolean optOutLocationTracking;

    public boolean isOptOutTargetedAds() {
        return optOutTargetedAds;
    }

    public boolean isOptOutPersonalIdentification() {
        return optOutPersonalIdentification;
    }

    public boolean isOptOutLocationTracking() {
        return optOutLocationTracking;
    }
}
