/*
 * Looks up communities by id, answering from local data when it can. Offline, each id is read from
 * the membership store, and the callback gets whatever is found at once. Online without
 * pagination, ids already in the object cache are served from it and only the rest are requested
 * from the server. The second constructor copies the ids, callback, context and invoke-all flag
 * from an earlier command to fetch a page, and then every id is sent.
 */
package galnofen.android.membership;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

import galnofen.android.IllegalCommandStateException;
import galnofen.android.GalnofenException;
import galnofen.android.impl.ExceptionManager;
import galnofen.android.impl.GalnofenInternal;
import galnofen.android.impl.util.Logger;
import galnofen.android.membership.impl.MembershipCommand;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Find a list of {@link Community}s. <br>
 * <br>
 * <p>
 * <table border='1' style="border-collapse: collapse;">
 * <tr>
 * <th>Event Name</th>
 * <th>Returned Object Type</th>
 * <th>Values</th>
 * </tr>
 * <tr>
 * <td>{@link FindCommunitiesCallback#onFindCommunities(List, Pagination, Object, GalnofenException)} onFindCommunities</td>
 * <td>{@link List}<{@link Community}></td>
 * <td>The {@link List} of {@link Community}s found</td>
 * <tr>
 * <tr>
 * <td>{@link FindCommunitiesCallback#onFindCommunities(List, Pagination, Object, GalnofenException)} onFindCommunities</td>
 * <td>{@link Pagination}</td>
 * <td>The {@link Pagination} of {@link Community}s</td>
 * <tr>
 * </table>
 * </p>
 * @see FindCommunitiesCallback
 */
public class FindCommunitiesCommand extends MembershipCommand<FindCommunitiesCommand, FindCommunitiesCallback, Void> {
    private final Logger LOGGER = new Logger(FindCommunitiesCommand.class) ;

    /**
     * The set drops duplicate ids, and request and result order follow the set's iteration order.
     */
    private final HashSet<String> communityIds = new HashSet<String>() ;
    private final JSONObject pagination ;

    protected FindCommunitiesCommand(GalnofenInternal galnofen, FindCommunitiesCommand command, JSONObject pagination) {
        super(galnofen, FindCommunitiesCallback.class) ;

        this.pagination = pagination ;
        this.callback = command.getCallback() ;
        this.callbackContext = command.getCallbackContext() ;
        this.invokeAllCallbacks = command.isInvokeAllCallbacks() ;

        Collections.addAll(this.communityIds, command.getCommunityIds()) ;
    }
    protected FindCommunitiesCommand(GalnofenInternal galnofen, String... communityIds) {
        super(galnofen, FindCommunitiesCallback.class) ;

        this.pagination = null ;

        Collections.addAll(this.communityIds, communityIds) ;
    }
    @Override
    public Void execute() {
        try {
            validate() ;

            if (!galnofen.getGalnofenServices().getNetworkStatusHandler().getNetworkStatus().isOnline()) {
                // Offline: answer from the local membership store
                ArrayList<Community> communities = new ArrayList<Community>() ;
                FindCommunitiesCallback callback = getInferredCallback() ;

                for (String communityId : communityIds) {
                    Community community = membershipModule.getMembershipStore().getCommunity(communityId) ;
                    // Ids missing from the store are skipped with no error, so the list can be
                    // shorter than the ids or empty.
                    if (community != null) {
                        communities.add(community) ;
                    }
                }

                executed() ;
                callback.onFindCommunities(communities, null, callbackContext, null) ;
            } else {
                JSONObject data = new JSONObject() ;
                ArrayList<Community> communities = new ArrayList<Community>() ;
                JSONArray communityIds = new JSONArray() ;

                // With pagination, the object cache is not consulted and every id goes to the
                // server.
                if (pagination != null) {
                    data.put("pagination", pagination) ;

                    for (String communityId : this.communityIds) {
                        communityIds.put(communityId) ;
                    }
                } else {
                    for (String communityId : this.communityIds) {
                        // Example: with ids {a, b, c} and only b cached, communities holds b and
                        // only a and c are requested.
                        Community community = objectCache.getValue(Community.class, communityId) ;
                        if (community != null) {
                            communities.add(community) ;
                        } else {
                            communityIds.put(communityId) ;
                        }
                    }
                }
                // If every id was cached, no request is sent and the callback gets the cached list
                // directly. A paginated command with no ids also ends here, with an empty list.
                if (communityIds.length() > 0) {
                    data.put("communityIds", communityIds) ;

                    // Before sending, the cached part of the result is put into community list
                    // storage and its key is bound to the cargo.
                    membershipModule.getCommunityListStorage().put(communities).bindKeyToCargo(getCargo()) ;

                    // Here the whole command is attached to the cargo, not only its inferred
                    // callback as in the create commands.
                    attachCommandToCargo() ;
                    data.put("cargo", getCargo()) ;

                    executed() ;
                    getApiManager().execute("hadesFindCommunitiesByCommunityIds", data) ;
                } else {
                    executed() ;
                    getInferredCallback().onFindCommunities(communities, null, callbackContext, null) ;
                }
            }
        } catch (Exception e) {
            LOGGER.w(e) ;
            // Failures report null for both the list and the pagination. Throwables that are not
            // Exceptions are not caught here and leave execute.
            getInferredCallback().onFindCommunities(null, null, callbackContext, ExceptionManager.newException(GalnofenException.class, e)) ;
        }

        return null ;
    }
    /**
     * Get {@link Community#communityId}
     * @return {@link Community#communityId}s to be searched
     */
    public String[] getCommunityIds() {
        return communityIds.toArray(new String[communityIds.size()]);
    }

    @Override
    public void validate() throws GalnofenException {
        super.validate() ;

        // A paginated command may have no ids; a new lookup needs at least one.
        if (pagination == null && communityIds.size() == 0) {
            throw ExceptionManager.newException(IllegalCommandStateException.class, "Argument 'communityIds' cannot be empty") ;
        }
    }

}
