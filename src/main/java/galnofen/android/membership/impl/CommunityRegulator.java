/*
 * Supplies communities for requested ids, drawing on the membership store while offline and on one
 * FindOneCommunityCommand for each id still missing. The base regulator calls execute with the ids
 * it needs and a collector. Store hits go straight into the collector, and each command's callback
 * reports a found community or an error back here. Every community passed to report is upserted
 * into the membership store first. Network status is pushed in through onUpdateNetworkStatus and
 * read on the next execute.
 */
package galnofen.android.membership.impl;

import java.util.ArrayList;

import galnofen.android.CallbackContext;
import galnofen.android.GalnofenException;
import galnofen.android.impl.GalnofenInternal;
import galnofen.android.impl.NetworkStatus;
import galnofen.android.impl.UpdateNetworkStatusCallback;
import galnofen.android.impl.api.ApiManager;
import galnofen.android.impl.cache.ObjectCache;
import galnofen.android.impl.util.regulator.ApiObjectCacheRegulator;
import galnofen.android.impl.util.regulator.Collector;
import galnofen.android.impl.util.regulator.CollectorListener;
import galnofen.android.membership.Community;

/**
 * Represents a regulator that collects communities by their ids.
 */
public class CommunityRegulator extends ApiObjectCacheRegulator<String, Community> implements UpdateNetworkStatusCallback {
    private final MembershipStore membershipStore;

    /**
     * Null until the first status update, and while null execute treats the device as online and
     * skips the store.
     */
    private NetworkStatus networkStatus;

    public CommunityRegulator(final ObjectCache objectCache, final ApiManager apiManager, final MembershipStore membershipStore) {
        super(apiManager, objectCache, Community.class);

        this.membershipStore = membershipStore;
    }

    @Override
    protected void execute(final ArrayList<String> itemsNeeded, final Collector<String, Community> collector) throws Exception {
        final ArrayList<Community> communitiesFromStore = new ArrayList<Community>();
        // if offline, load items from the membership store first
        if (networkStatus != null && !networkStatus.isOnline()) {
            for (final String key : itemsNeeded) {
                final Community community = membershipStore.getCommunity(key);
                if (community != null) {
                    communitiesFromStore.add(community);
                }
            }
        }
        // The list is added even when empty, and the keys the collector still lacks afterwards are
        // the ones fetched below. Example: offline, needing a, b and c with only a in the store,
        // the collector gets a and two commands are started for b and c.
        collector.add(communitiesFromStore);

        // for community yet to be found
        final ArrayList<String> missingKeys = collector.getListOfKeysMissing();
        for (final String item : missingKeys) {
            // Each command gets its own callback that keeps the id, so a failed lookup can still
            // be reported against that id even though no community comes back.
            new FindOneCommunityCommand(GalnofenInternal.getInstance(), item).setCallback(new InternalFindOneCommunityCallback(this, item)).execute();
        }
    }

    /**
     * Finds the community with the given id and reports it to the listener.
     * @param id the community id
     * @param callback the listener to report to
     * @throws Exception
     */
    public void findCommunitiesByCommunityId(final String id, final CollectorListener<String, Community> callback) throws Exception {
        final ArrayList<String> idList = new ArrayList<String>();
        idList.add(id);
        // A single id is wrapped in a one-element list, the form regulatesApi takes.
        regulatesApi(idList, callback);
    }

    @Override
    public String getKey(final Community community) {
        // The collector matches results to requested ids by this community id.
        return community.getCommunityId();
    }

    @Override
    public void onUpdateNetworkStatus(final NetworkStatus networkStatus) {
        this.networkStatus = networkStatus;
    }

    @Override
    public synchronized void report(final Community community) {
        // Saving before the base report keeps the store filled for later offline lookups.
        membershipStore.upsertCommunity(community);
        super.report(community);
    }


    private static class InternalFindOneCommunityCallback implements FindOneCommunityCallback {
        private final CommunityRegulator communityRegulator;
        private final String id;

        public InternalFindOneCommunityCallback(final CommunityRegulator regulator, final String id) {
            this.communityRegulator = regulator;
            this.id = id;
        }

        @Override
        public void onFindOneCommunity(final Community community, final CallbackContext callbackContext, final GalnofenException e) {
            if (e == null) {
                communityRegulator.report(community);
            } else {
                communityRegulator.reportError(id, e);
            }
        }
    }
}
