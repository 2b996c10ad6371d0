/*
 * Looks up members by member ids and by provider identities, and returns results through a
 * FindMembersCallback. Ids already in the object cache are answered locally; only misses and
 * identities are sent in a "hadesFindMembers" request. When there are no identities and every id
 * hits the cache, the callback is invoked directly and nothing is sent. Otherwise, on the first
 * page the cached hits are put in the member-list storage and its key is bound to the cargo. Paged
 * commands copy that cargo entry along with the ids and identities of the earlier command.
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
import galnofen.android.impl.validation.Validation;
import galnofen.android.membership.impl.MembershipCommand;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindMembersCommand
        extends MembershipCommand<FindMembersCommand, FindMembersCallback, Void> {

    private final Logger LOGGER = new Logger(FindMembersCommand.class);

    private final Validation<GalnofenException> validation = new Validation<GalnofenException>(GalnofenException.class);

    /**
     * A HashSet, so repeated ids are sent or looked up once.
     */
    private final HashSet<String> memberIds = new HashSet<String>();

    /**
     * Deduplicated through Identity.equals/hashCode, so the same provider and id pair added twice
     * counts once.
     */
    private final HashSet<Identity> identities = new HashSet<Identity>();

    private final JSONObject pagination;

    protected FindMembersCommand(GalnofenInternal galnofen) {
        super(galnofen, FindMembersCallback.class);
        pagination = null;
    }

    /**
     * Next-page constructor. It copies the callback wiring and the earlier id and identity sets,
     * so a page repeats the same lookup with a new pagination.
     */
    protected FindMembersCommand(GalnofenInternal galnofen, FindMembersCommand command, JSONObject pagination) {
        super(galnofen, FindMembersCallback.class);
        this.callback = command.getCallback();
        this.callbackContext = command.getCallbackContext();
        this.invokeAllCallbacks = command.isInvokeAllCallbacks();
        this.pagination = pagination;
        Collections.addAll(memberIds, command.getMemberIds());
        Collections.addAll(identities, command.getIdentities());
        // The first page's stored cache hits stay bound, so the last page can add them.
        try {
            cargo.putOpt(membershipModule.getMemberListStorage().getName(), command.getCargo().opt(membershipModule.getMemberListStorage().getName()));
        } catch (JSONException e) {
            // A JSON failure here is only logged, and the page carries on without the bound cache
            // entry.
            LOGGER.w(e);
        }
    }

    /**
     * Appends to the existing set; setIdentities replaces it.
     */
    public FindMembersCommand addIdentities(Identity... identities) {
        Collections.addAll(this.identities, identities);
        return this;
    }

    /**
     * Appends ids; setMemberIds clears the set first.
     */
    public FindMembersCommand addMemberIds(String... ids) {
        Collections.addAll(memberIds, ids);
        return this;
    }

    @Override
    public Void execute() {
        try {

            validate();

            JSONObject params = new JSONObject();

            ArrayList<Member> cachedMembers = new ArrayList<Member>();

            if (pagination != null) {
                params.put("pagination", pagination);
            }

            // Groups identity ids by provider. For example, facebook:a, facebook:b and tinyid:c
            // become {"facebook":["a","b"],"tinyid":["c"]}.
            if (!identities.isEmpty()) {
                JSONObject identityJsonObj = new JSONObject();
                for (Identity tmpIdentity : identities) {
                    // A failed assertion escapes to the outer catch, so the whole lookup ends in
                    // an error callback.
                    validation.assertVariableNotEmptyOrThrow(tmpIdentity, "identity");
                    String provider = tmpIdentity.getProvider();
                    String identityId = tmpIdentity.getIdentityId();
                    try {
                        JSONArray identityList;
                        if (!identityJsonObj.has(provider)) {
                            identityList = new JSONArray();
                            identityJsonObj.put(provider, identityList);
                        } else {
                            identityList = identityJsonObj.getJSONArray(provider);
                        }
                        identityList.put(identityId);
                    } catch (JSONException e) {
                        // A JSON failure for one identity is logged, and that identity is dropped
                        // from the request while the rest continue.
                        LOGGER.w(e);
                    }

                }
                try {
                    params.put("identities", identityJsonObj);
                } catch (JSONException e) {
                    LOGGER.w(e);
                }
            }

            JSONArray memberIdList = new JSONArray();
            if (!memberIds.isEmpty()) {
                for (String tmpMemberId : memberIds) {
                    validation.assertVariableNotEmptyOrThrow(tmpMemberId, "memberId");
                    // Each id is split between cachedMembers (hit) and memberIdList (miss), so
                    // only misses are sent to the server.
                    Member foundMember =
                            objectCache.getValue(Member.class, tmpMemberId);
                    if (foundMember == null) {
                        memberIdList.put(tmpMemberId);
                    } else {
                        cachedMembers.add(foundMember);
                    }

                }

                // When every id is cached, the "memberIds" key is left out entirely.
                if (memberIdList.length() > 0) {
                    params.put("memberIds", memberIdList);
                }
            }

            // Local short-circuit. Ids {x, y} both cached with no identities gives 2 == 2, and the
            // callback receives both members with no request. If one misses, the request path is
            // taken.
            if (identities.isEmpty() && cachedMembers.size() == memberIds.size()) {
                executed();
                getInferredCallback().onFindMembers(
                        cachedMembers,
                        null,
                        callbackContext,
                        null);
            } else {
                // Only the first page stores the cache hits and binds the storage key into the
                // cargo; later pages carry that binding over through the copy constructor.
                if (pagination == null) {
                    membershipModule.getMemberListStorage()
                            .put(cachedMembers)
                            .bindKeyToCargo(getCargo());
                }
                // The command is attached before the cargo is copied into params.
                this.attachCommandToCargo();
                params.put("cargo", this.getCargo());
                executed();
                getApiManager().execute("hadesFindMembers", params);
            }

        } catch (Exception e) {
            LOGGER.w(e);
            FindMembersCallback callback = getInferredCallback();
            callback
                    .onFindMembers(
                    null,
                    null,
                    callbackContext,
                            ExceptionManager.newException(GalnofenException.class, e));
        } 
        return null;
    }

    /**
     * Returns a new array snapshot whose order follows HashSet iteration, not the order of
     * insertion.
     */
    public Identity[] getIdentities() {
        return identities.toArray(new Identity[identities.size()]);
    }

    public String[] getMemberIds() {
        return memberIds.toArray(new String[memberIds.size()]);
    }

    public FindMembersCommand setIdentities(Identity... identities) {
        this.identities.clear();
        Collections.addAll(this.identities, identities);
        return this;
    }

    public FindMembersCommand setMemberIds(String... ids) {
        memberIds.clear();
        Collections.addAll(memberIds, ids);
        return this;
    }

    @Override
    public void validate() throws GalnofenException {
        super.validate();

        // Both sets may be empty only on a paged command; a first page needs at least one id or
        // identity.
        if ((pagination == null) && (memberIds.size() == 0) && (identities.size() == 0)) {
            throw ExceptionManager.newException(IllegalCommandStateException.class,
                    "Both arguments 'members' or 'identities' cannot be empty at the same time");
        }
    }
}
