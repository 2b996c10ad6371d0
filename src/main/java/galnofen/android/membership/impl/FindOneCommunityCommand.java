/*
 * Looks up one community by id and hands it, or an error, to the command's callback. When the
 * device is offline, only the membership store is consulted. When it is online, a hit in the
 * object cache is answered at once. A miss instead sends a "hadesFindCommunity" request through
 * the ApiManager, carrying the cargo and the id, and the response is not handled in this class.
 * Exceptions raised while running are turned into an error for the callback instead of being
 * thrown, and execute returns null.
 */
package galnofen.android.membership.impl;

import galnofen.android.IllegalCommandStateException;
import galnofen.android.GalnofenException;
import galnofen.android.impl.ExceptionManager;
import galnofen.android.impl.GalnofenInternal;
import galnofen.android.impl.services.NetworkStatusHandler;
import galnofen.android.impl.util.Logger;
import galnofen.android.membership.Community;
import galnofen.android.membership.CommunityNotFoundException;

import org.json.JSONObject;

/**
 * Represents a command that finds a community by its communityId.
 */
public class FindOneCommunityCommand extends MembershipCommand<FindOneCommunityCommand, FindOneCommunityCallback, Void> {
    private final Logger LOGGER = new Logger(FindOneCommunityCommand.class);
    /**
     * Taken once at construction, so every execute reads the network status from this same
     * handler.
     */
    private final NetworkStatusHandler networkStatusHandler;
    private final String communityId;

    /**
     * Initializes a new instance of the FindOneCommunityCommand class.
     * @param galnofenInstance
     * @param communityId
     */
    public FindOneCommunityCommand(final GalnofenInternal galnofenInstance, final String communityId) {
        super(galnofenInstance, FindOneCommunityCallback.class);
        this.networkStatusHandler = galnofenInstance.getGalnofenServices().getNetworkStatusHandler();
        this.communityId = communityId;
    }

    @Override
    public Void execute() {
        try {
            validate();

            final FindOneCommunityCallback callback = getInferredCallback();
            // if device is offline, then load community from the persisted membership store
            if (!networkStatusHandler.getNetworkStatus().isOnline()) {
                 final Community community = this.membershipModule.getMembershipStore().getCommunity(communityId);
                 // In each branch the command is marked executed before the callback runs or the
                 // request is sent.
                 executed();
                 if (community != null) {
                     callback.onFindOneCommunity(community, callbackContext, null);
                 } else {
                     // The community is null here, so the callback receives a null community
                     // together with a CommunityNotFoundException naming the id.
                     callback.onFindOneCommunity(community, callbackContext, ExceptionManager.newException(CommunityNotFoundException.class, communityId));
                 }
            } else {
                final Community community = objectCache.getValue(Community.class, communityId);
                if (community != null) {
                      executed();
                      getInferredCallback().onFindOneCommunity(community, this.callbackContext, null);
                } else {
                    final JSONObject data = new JSONObject();
                    // The callback is attached to the cargo and the cargo is put into the request,
                    // so the callback travels with the request rather than being called here.
                    attachInferredCallbackToCargo();
                    data.put("cargo", getCargo());
                    data.put("communityId", communityId);
                    executed();
                    getApiManager().execute("hadesFindCommunity", data);
                }
            }
        } catch(final Exception e) {
            // Any exception, including validate rejecting a null communityId, reaches the callback
            // as a GalnofenException with a null community.
            LOGGER.w(e);
            getInferredCallback().onFindOneCommunity(null, getCallbackContext(), ExceptionManager.newException(GalnofenException.class, e));
        } catch(final Throwable t) {
            // Throwables that are not Exceptions are only logged, and the callback is not invoked
            // for them.
            LOGGER.e(t);
        }
        return null;
    }

    /**
     * Gets the id of the community to be found.
     * @return the community id
     */
    public String getCommunityId() {
        return communityId;
    }

    @Override
    public void validate() throws GalnofenException {
        super.validate();

        if (communityId == null) {
            throw ExceptionManager.newException(IllegalCommandStateException.class, "Argument 'communityId' cannot be null");
        }
    }
}
