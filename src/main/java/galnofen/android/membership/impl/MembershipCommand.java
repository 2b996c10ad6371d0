/*
 * Serves as the base for membership commands, adding the object cache, the membership module and
 * shared helpers to the generic command. Subclasses use the bind methods to store communities or
 * members in the module's list storage and record the storage key in the shared cargo.
 * setCallbackContext also writes the context into that cargo, so the cargo carries both when it is
 * sent with a request.
 */
package galnofen.android.membership.impl;

import java.util.ArrayList;

import galnofen.android.Callback;
import galnofen.android.CallbackContext;
import galnofen.android.impl.Command;
import galnofen.android.impl.ExceptionManager;
import galnofen.android.impl.GalnofenInternal;
import galnofen.android.impl.api.ApiManager;
import galnofen.android.impl.cache.ObjectCache;
import galnofen.android.impl.callback.CallbackCenter;
import galnofen.android.impl.modules.MembershipModule;
import galnofen.android.impl.util.Logger;
import galnofen.android.membership.Community;
import galnofen.android.membership.CurrentMemberNotFoundException;
import galnofen.android.membership.Member;
import galnofen.android.membership.Members;

import org.json.JSONObject;

public abstract class MembershipCommand<E extends Command, C extends Callback, R> extends Command<E, C, R> {
    private static final Logger LOGGER = new Logger(MembershipCommand.class);

    protected final ObjectCache objectCache;
    /**
     * Left null when the module cannot be loaded. The bind methods and subclasses that read it
     * then throw, and the Find commands turn that into an error callback.
     */
    protected MembershipModule membershipModule;

    protected MembershipCommand(final GalnofenInternal galnofen, final Class<C> inferredClass) {
        super(galnofen, inferredClass);

        this.objectCache = galnofen.getGalnofenServices().getObjectCache();
        try {
            this.membershipModule = galnofen.getModule(MembershipModule.class);
        } catch (final Exception e) {
            // The failure is only logged at debug level, and construction continues.
            LOGGER.d("MembershipModule could not be loaded.");
        }
    }

    protected JSONObject bindCommunityToCargo(final Community community) throws Exception {
        final ArrayList<Community> list = new ArrayList<Community>();
        list.add(community);
        // The key returned for the stored list is bound into the cargo, and the same cargo object
        // is returned, now holding that key.
        membershipModule.getCommunityListStorage().put(list).bindKeyToCargo(cargo);
        return cargo;
    }

    protected JSONObject bindMemberToCargo(final Member member) throws Exception {
        final ArrayList<Member> members = new ArrayList<Member>();
        members.add(member);
        // A single member is stored as a one-element list, as bindCommunityToCargo does for a
        // community.
        return bindMembersToCargo(members);
    }

    protected JSONObject bindMembersToCargo(final ArrayList<Member> members) throws Exception {
        membershipModule.getMemberListStorage().put(members).bindKeyToCargo(cargo);
        return cargo;
    }

    protected ApiManager getApiManager() {
        return this.galnofen.getGalnofenServices().getApiManager();
    }

    @Override
    public C getCallback() {
        return super.getCallback();
    }

    protected CallbackCenter getCallbackCenter() {
        return this.callbackCenter;
    }

    /**
     * Throws CurrentMemberNotFoundException when Members.getCurrent() returns null, so callers
     * never receive a null member.
     */
    protected final Member getCurrentMemberOrThrow() throws CurrentMemberNotFoundException {
        final Member member = Members.getCurrent();
        if (member == null) {
            throw ExceptionManager.newException(CurrentMemberNotFoundException.class);
        }
        return member;
    }

    @Override
    public boolean isInvokeAllCallbacks() {
        return super.isInvokeAllCallbacks();
    }

    @Override
    public E setCallback(final C callback) {
        return super.setCallback(callback);
    }

    @Override
    public E setCallbackContext(final CallbackContext cbc) {
        try {
            // A failure to bind is logged at debug level only; the context is still set on the
            // command below.
            CallbackContext.bindToCargo(cargo, cbc);
        } catch (final Exception e) {
            LOGGER.d(e);
        }
        return super.setCallbackContext(cbc);
    }

    @Override
    public E setInvokeAllCallbacks(final boolean is) {
        return super.setInvokeAllCallbacks(is);
    }
}
