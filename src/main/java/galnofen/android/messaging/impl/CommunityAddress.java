package galnofen.android.messaging.impl;

import galnofen.android.App;
import galnofen.android.membership.Community;
import galnofen.android.messaging.AddressType;

/**
 * Represents a community address.
 * 
 * A community address is only valid as the target.
 * 
 */
public abstract class CommunityAddress<T extends CommunityAddress> extends BaseAddress<T> {

    /**
     * The community itself.
     */
    private final Community community;

    /**
     * Allows you to join concrete install ID's and app information into an
     * address.
     * 
     * @param community
     *            The community who represents the target.
     * @param installId
     *            The install ID of the user.
     * @param app
     *            The app information of the user.
     */
    protected CommunityAddress(Community community, String installId, App app) {
        super(installId, app);
        // Not null-checked here, but CommunityAddressFactory.createJsonFromTargetAddress
        // dereferences it.
        this.community = community;
    }

    /**
     * @return The community object.
     */
    public Community getCommunity() {
        return community;
    }

    @Override
    public AddressType getType() {
        // Fixed for every subclass; CommunityTarget is the only one used by the factory.
        return AddressType.Community;
    }

}
