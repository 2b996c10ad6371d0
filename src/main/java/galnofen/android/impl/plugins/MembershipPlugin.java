/*
 * Tracks the signed-in member for the SDK. The member's id is saved in the plugin's key store and
 * the member record in a MembershipStore. init registers the API handler and serializers, builds
 * the store and registers the two modvars producers. It then migrates old-format data and restores
 * the saved member through changeCurrentMember, the only method that assigns currentMember. On a
 * real change, that method reports the old and new ids to the "hadesChangeCurrentMember" API and
 * reloads the member's communities, first from the store and then from a paged lookup that
 * rewrites the stored relationships.
 */
package galnofen.android.impl.plugins;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

import galnofen.android.CallbackContext;
import galnofen.android.GalnofenException;
import galnofen.android.impl.ApiException;
import galnofen.android.impl.ExceptionManager;
import galnofen.android.impl.PluginException;
import galnofen.android.impl.method.MethodRouter;
import galnofen.android.impl.optout.ChildSafe;
import galnofen.android.impl.plugin.BaseSystemPlugin;
import galnofen.android.impl.plugin.anotations.Plugin;
import galnofen.android.impl.plugin.interfaces.SystemPlugin;
import galnofen.android.impl.serializer.SerializerManager;
import galnofen.android.impl.util.Logger;
import galnofen.android.impl.vars.ModvarsManager;
import galnofen.android.membership.ChangeCurrentMemberCallback;
import galnofen.android.membership.Community;
import galnofen.android.membership.FindMemberCommunitiesCallback;
import galnofen.android.membership.FindMemberCommunitiesCommand;
import galnofen.android.membership.Member;
import galnofen.android.membership.impl.CommunitySerializer;
import galnofen.android.membership.impl.IdentitySerializer;
import galnofen.android.membership.impl.MemberFactory;
import galnofen.android.membership.impl.MemberSerializer;
import galnofen.android.membership.impl.MembershipStore;
import galnofen.android.membership.impl.api.handlers.HadesChangeCurrentMemberApiHandler;
import galnofen.android.membership.impl.vars.CurrentMemberCommunitiesModvarsProducer;
import galnofen.android.membership.impl.vars.CurrentMemberModvarsProducer;

import org.json.JSONException;
import org.json.JSONObject;

@Plugin(version = "5.7.0", preload = true)
@ChildSafe
public class MembershipPlugin extends BaseSystemPlugin implements galnofen.android.impl.plugin.interfaces.Plugin, SystemPlugin{

	private static Logger LOGGER = Logger.getLogger(MembershipPlugin.class, "MEMBERSHIP");
	/**
	 * Key under which the current member's id is saved; the member data itself lives in
	 * membershipStore.
	 */
	private static String KEY_CURRENT_MEMBER_ID = "currentMemberId";
	
	/**
	 * Null when nobody is signed in; written only by changeCurrentMember.
	 */
	private Member currentMember = null;
	/**
	 * Stays null until changeCurrentMember switches to a different member, so
	 * getCurrentMemberCommunities can return null.
	 */
	private HashSet<Community> currentMemberCommunities = null;
	
	/**
	 * Created in init; the methods that read or write members need init to have run first.
	 */
	private MembershipStore membershipStore = null;

	/**
	 * Removes only the saved id; the member record stays in membershipStore.
	 */
	private void clearPersistentCurrentMember() {
		this.remove(KEY_CURRENT_MEMBER_ID);
	}
	
	

	/**
	 * A null side is left out of params; for example, signing out member "42" sends only
	 * oldMemberId "42".
	 */
	private void currentMemberChangeApi(Member oldMember, Member newMember) throws ApiException, JSONException {
		JSONObject params = new JSONObject();
		if (newMember != null) {
			params.put("newMemberId", newMember.getMemberId());
		}
		if (oldMember != null) {
			params.put("oldMemberId", oldMember.getMemberId());
		}
		// When both members are null there is nothing to report, so no request is made.
		if (params.length() > 0) {
			this.getApiManager().execute("hadesChangeCurrentMember", params);
		}
	}

	/**
	 * Restores the saved member at start-up with no user callback and systemOnly true; any
	 * exception is only logged as a warning.
	 */
	private void loadCurrentMemberFromDisk() {
		try {
			if (this.has(KEY_CURRENT_MEMBER_ID)) {
				Member m = this.membershipStore.getMember(this.get(KEY_CURRENT_MEMBER_ID));
				
				this.changeCurrentMember(m, null, null, true);
			} 
		} catch (Exception e) {
			LOGGER.w("Failed loading current Member from disk", e);
		}
	}
	
	/**
	 * Converts the older layout, where the whole member JSON sat under "cMember". Its "id" is
	 * saved under KEY_CURRENT_MEMBER_ID and the member is rebuilt and upserted into the store.
	 */
	private void migratingData500() {
		try {
			String KEY_OLDFORMAT_MEMBER = "cMember";
			if (this.has(KEY_OLDFORMAT_MEMBER)) {
				JSONObject oldMember = new JSONObject(this.get(KEY_OLDFORMAT_MEMBER));
				// The old key is removed before the id is read, so a record without "id" is
				// dropped rather than retried on the next start.
				this.remove(KEY_OLDFORMAT_MEMBER);
				String memberId = oldMember.getString("id");
				this.save(KEY_CURRENT_MEMBER_ID, memberId);
				this.membershipStore.upsertMember(MemberFactory.generateMember(oldMember));
			}
		} catch (Exception e) {
			LOGGER.d("Failed migrating member", e);
		}
	}
	
	/**
	 * Saves the id first, then upserts the member; an exception in either step is logged at debug
	 * level and not rethrown.
	 */
	private void persistCurrentMember(Member currentMember) {
		try {
			this.save(KEY_CURRENT_MEMBER_ID, currentMember.getMemberId());
			this.membershipStore.upsertMember(currentMember);
		} catch(Exception e) {
			LOGGER.d(e);
		}
	}
	
	/**
	 * The old id is cleared before the new one is saved.
	 */
	private void setCurrentMemberInternal(Member member) {
		this.clearPersistentCurrentMember();
		
		this.persistCurrentMember(member);
	}
	
	
	/**
	 * Synchronized so concurrent switches cannot interleave their reads and writes of
	 * currentMember. The callback is resolved from the callback center using the passed callback
	 * and systemOnly, and each path that returns normally invokes it with the resulting member.
	 */
	public synchronized void changeCurrentMember(final Member currentMember, final ChangeCurrentMemberCallback changeCurrentMemberCallback, CallbackContext callbackContext, boolean systemOnly) throws JSONException, ApiException {
		// The previous member is kept so the API call and the change test below can compare both.
		Member oldMember = this.currentMember;
		this.currentMember = currentMember;
		final ChangeCurrentMemberCallback callback = this.getCallbackCenter().getCallbackOnDefaultAndSystemChannel(ChangeCurrentMemberCallback.class, changeCurrentMemberCallback, systemOnly);
		
		// Nothing was signed in and nothing is now: report null and skip persistence and the API.
		if (oldMember == null && currentMember == null) {
			callback.onChangeCurrentMember(this.currentMember, callbackContext, null);
			return;
		}
		
		
		// Sign-out: the saved id is cleared and only the old id is reported.
		if (currentMember == null) {
			this.currentMember = null;
			this.clearPersistentCurrentMember();
			this.currentMemberChangeApi(oldMember, currentMember);
		} else {
			// Persists even when the same member is set again, which refreshes its stored record.
			this.setCurrentMemberInternal(currentMember);
			// The API call and the community reload happen only when the member differs by equals.
			if (oldMember == null || !oldMember.equals(currentMember)) {
				//Member changed!!
				this.currentMemberChangeApi(oldMember, currentMember);
				
				// Seeded from stored relationships so getCurrentMemberCommunities has data while
				// the lookup below runs.
				this.currentMemberCommunities = new HashSet<Community>(this.membershipStore.getMemberCommunities(currentMember.getMemberId()));
				// Collects only fetched communities. When the last batch arrives it replaces the
				// seeded set, dropping stored communities the lookup no longer returns.
				final HashSet<Community> finalCurrentMemberCommunities = new HashSet<Community>();
				
				MethodRouter.route("syncMessages", null, this.getGalnofenServices().getMethodHandlerRegistry());
				
				
				FindMemberCommunitiesCommand cmd = this.currentMember.findCommunities();
				cmd.setInvokeAllCallbacks(false);
				
				cmd.setCallback(new FindMemberCommunitiesCallback() {
					
					@Override
					public void onFindMemberCommunities(ArrayList<Community> communities,
							FindMemberCommunitiesCommand command, CallbackContext context, GalnofenException exception) {
						// A batch is kept only when the lookup succeeded and the member has not
						// been switched again meanwhile.
						if (exception == null && currentMember.equals(MembershipPlugin.this.currentMember)) {
							MembershipPlugin.this.currentMemberCommunities.addAll(communities);
							finalCurrentMemberCommunities.addAll(communities);
							// A null command marks the final result: the fetched set becomes
							// current, and the member's stored relationships are deleted and
							// rewritten from it.
							if (command == null) {
								MembershipPlugin.this.currentMemberCommunities = finalCurrentMemberCommunities;
								MembershipPlugin.this.membershipStore.removeAllCommunityRelationshipsForMember(MembershipPlugin.this.currentMember.getMemberId());
								for (Community community : MembershipPlugin.this.currentMemberCommunities) {
									MembershipPlugin.this.membershipStore.upsertMemberCommunityRelationship(MembershipPlugin.this.currentMember.getMemberId(), community.getCommunityId());
								}
							}
						}
						
						// A non-null command is executed again to fetch the next batch, even when
						// this batch was ignored.
						if (command != null) {
							command.execute();
						}
						
					}
				});
				
				cmd.execute();
			}
		}
		
		// Reports the member now held, which is null after a sign-out.
		callback.onChangeCurrentMember(this.currentMember, callbackContext, null);		
		
	}


	public Member getCurrentMember() {
		return this.currentMember;
	}
	
	/**
	 * Returns the field itself, not a copy; it is null before any member change.
	 */
	public Collection<Community> getCurrentMemberCommunities() {
		return this.currentMemberCommunities;
	}

	@Override
	public JSONObject getDefaultEnvars() throws JSONException {
		return null;
	}
	
	@Override
	public void init() {
		
		this.getGalnofenServices().getApiHandlerRegistry().registerApiHandler(new HadesChangeCurrentMemberApiHandler());
		
		SerializerManager serializerManager = this.getGalnofenServices().getSerializerManager();
		serializerManager.register(new MemberSerializer());
		serializerManager.register(new CommunitySerializer());
		serializerManager.register(new IdentitySerializer());
		
		// The store is built after the serializers are registered, because it is given the same
		// SerializerManager.
		this.membershipStore = new MembershipStore(serializerManager, this.getGalnofenServices().getStore());
		
		try {
			ModvarsManager modvarsManager = this.getGalnofenServices().getModvarsManager();
			modvarsManager.register(new CurrentMemberModvarsProducer(this));
			modvarsManager.register(new CurrentMemberCommunitiesModvarsProducer(this));				
		} catch (Exception e) {
			// A failure here is only logged, and init goes on.
			LOGGER.e(ExceptionManager.newException(PluginException.class, "Error loading plugin for Membership Module"));
		}
		
		// Migration runs before loading, so a member saved in the old layout is restored.
		this.migratingData500();
		
		this.loadCurrentMemberFromDisk();
		
	}
	
	
	
	
}
