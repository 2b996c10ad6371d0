package galnofen.android.messaging;

import galnofen.android.App;
import galnofen.android.membership.Community;
import galnofen.android.messaging.impl.CommunityAddress;

/**
 * Represents a community that may be the target of a message. 
 * 
 */
public class CommunityTarget extends CommunityAddress<CommunityTarget> implements TargetAddress {

    /**
     * Constructs a {@link CommunityTarget} without install ID and app.
     * 
     * @param community
     *            The community that represents the community.
     */
    public CommunityTarget(Community community) {
        // Delegates with install ID and app left null.
        this(community, null, null);
    }
    
    /**
     * Constructs a {@link CommunityTarget} with all information filled in.
     * 
     * @param community
     *            The community that represents the community.
     *            
     * @param installId
     *            The install ID of the community to reply/target.
     * 
     * @param app
     *            The app which this message is from.
     */
    public CommunityTarget(Community community, String installId, App app) {
        // Both install ID and app may be null, as the one-argument constructor passes.
        super(community, installId, app);
    }
    
}
