/*
 * Supplies members for requested ids from three sources: the membership store when offline, the
 * current member, and one FindOneMemberCommand for each id the collector still lacks. The current
 * member and the network status are pushed in through the two callbacks and used on the next
 * execute. Command callbacks report each member or error back here, and report upserts every
 * reported member into the membership store before passing it on.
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
import galnofen.android.membership.ChangeCurrentMemberCallback;
import galnofen.android.membership.Member;

/**
 * Implementation of MemberRegulator.
 */
public class MemberRegulator extends ApiObjectCacheRegulator<String, Member> implements ChangeCurrentMemberCallback, UpdateNetworkStatusCallback {
    private final MembershipStore membershipStore;

    /**
     * Holds whatever onChangeCurrentMember last passed, including null or a member delivered with
     * an error, because the error argument is not checked.
     */
    private Member cMember;
    private NetworkStatus networkStatus;

    public MemberRegulator(final ObjectCache objectCache, final ApiManager apiManager, final MembershipStore membershipStore) {
        super(apiManager, objectCache, Member.class);
        this.membershipStore = membershipStore;
    }

    @Override
    public void execute(final ArrayList<String> itemsNeeded, final Collector<String, Member> collector) throws Exception {
        final ArrayList<Member> membersFromStore = new ArrayList<Member>();
        // if offline, load items from the membership store first
        if (this.networkStatus != null && !this.networkStatus.isOnline()) {
            for (final String key : itemsNeeded) {
                final Member item = membershipStore.getMember(key);
                if (item != null) {
                    membersFromStore.add(item);
                }
            }
        }

        // The current member is added to the list whichever ids were requested.
        if (cMember != null) {
            membersFromStore.add(cMember);
        }
        // The gathered members go through the inherited list form of report rather than
        // collector.add. Each key the collector still lacks afterwards is then fetched by its own
        // command.
        this.report(membersFromStore);

        final ArrayList<String> missingKeys = collector.getListOfKeysMissing();
        for (final String item : missingKeys) {
            new FindOneMemberCommand(GalnofenInternal.getInstance(), item).setCallback(new InternalFindMemberCallback(this, item)).execute();
        }
    }

    public final void findMemberByMemberId(final String memberId, final CollectorListener<String, Member> listener) throws Exception {
        final ArrayList<String> memberIds = new ArrayList<>(1);
        memberIds.add(memberId);
        // A single id is wrapped in a one-element list for regulatesApi.
        this.regulatesApi(memberIds, listener);
    }

    @Override
    public String getKey(final Member member) {
        // Results are matched to requested ids by member id.
        return member.getMemberId();
    }

    @Override
    public void onChangeCurrentMember(final Member member, final CallbackContext callbackContext, final GalnofenException error) {
        this.cMember = member;
    }

    @Override
    public void onUpdateNetworkStatus(final NetworkStatus networkStatus) {
        this.networkStatus = networkStatus;
    }

    @Override
    public synchronized void report(final Member member) {
        // Upserting first keeps the store able to answer later offline lookups.
        membershipStore.upsertMember(member);
        super.report(member);
    }

    private static class InternalFindMemberCallback implements FindOneMemberCallback {
        private final MemberRegulator memberRegulator;
        private final String id;

        private InternalFindMemberCallback(final MemberRegulator memberRegulator, final String id) {
            this.memberRegulator = memberRegulator;
            this.id = id;
        }

        @Override
        public void onFindOneMember(final Member member, final CallbackContext callbackContext, final GalnofenException error) {
            if (error == null) {
                // On success the member goes through report, so it is also saved to the store.
                memberRegulator.report(member);
            } else {
                memberRegulator.reportError(id, error);
            }
        }
    }

}
