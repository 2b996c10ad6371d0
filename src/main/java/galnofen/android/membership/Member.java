package galnofen.android.membership;

import galnofen.android.GalnofenException;
import galnofen.android.impl.ExceptionManager;
import galnofen.android.impl.GalnofenInternal;
import galnofen.android.impl.cache.ObjectCacheKey;
import galnofen.android.impl.modules.MembershipModule;
import galnofen.android.impl.reflection.GalnofenField;
import galnofen.android.impl.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Member object represents a user of Galnofen system.
 */
public class Member {

	/**
	 * Creates a member object representing the user of given json. The given
	 * JSONObject must contain the member id and profile; a single "identity"
	 * entry is moved into the "identities" array.
	 * 
	 * @param json
	 *            the well defined jsonobject
	 */
	protected Member(JSONObject json) throws JSONException, GalnofenException {
		// getString throws when "id" is missing or null, so every constructed Member has a
		// non-null id, which equals and hashCode depend on.
		memberId = json.getString("id");
		// Checked before getJSONObject so a missing profile surfaces as EmptyProfileException
		// rather than a plain JSONException.
		if (!json.has("profile")) {
			//this is a bad member state
			throw ExceptionManager.newException(EmptyProfileException.class,
					"Failed to construct member, profile not found");
		}
		JSONObject profileJson = json
				.getJSONObject("profile");
		profile = new MemberProfile(profileJson);
		
		// When "identities" is absent, a new array is created and a lone "identity" value is moved
		// into it; when it is present, "identity" is dropped without being merged.
		if(!json.has("identities")){
			JSONArray identities = new JSONArray();
			json.put("identities", identities);
			if(json.has("identity")){
				identities.put(json.get("identity"));
			}
		}
		if(json.has("identity")){
			json.remove("identity");
		}

		// The caller's object is kept as it was mutated above, not copied.
		this.json = json;
	}

	public SetCurrentMemberCommand asCurrent() {
		return new SetCurrentMemberCommand(GalnofenInternal.getInstance(), this);
	}

    @Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		Member member = (Member) o;

		// Equality uses only the member id; profile and json are ignored, matching hashCode.
		if (!this.memberId.equals(member.getMemberId())) {
			return false;
		}

		return true;
	}

	public FindMemberCommunitiesCommand findCommunities() {
		return new FindMemberCommunitiesCommand(GalnofenInternal.getInstance(),
				this);
	}

	public FindFriendsCommand findFriends() {
		return new FindFriendsCommand(GalnofenInternal.getInstance(), this);
	}

	public FindInstalledAppsCommand findInstalledApps() {
		return new FindInstalledAppsCommand(GalnofenInternal.getInstance(),
				this);
	}

	/**
	 * Gets the galnofen member id for this user.
	 * 
	 * @return the id
	 */
	@ObjectCacheKey
	public String getMemberId() {
		return memberId;
	}

	public MemberProfile getProfile() {
		return profile;
	}

	@Override
	public int hashCode() {
		return memberId.hashCode();
	}

	public boolean isCurrent() {
		try {
			// Any failure while reading the current member is logged and reported as false.
			Member currentMember = MembershipModule.getModule()
					.getCurrentMember();
			return (currentMember != null && currentMember.equals(this));
		} catch (Exception e) {
			LOGGER.e(e);
			return false;
		}
	}

	protected void setProfile(MemberProfile profile) {
		this.profile = profile;
	}

	protected JSONObject toJson() throws JSONException {
		// Reparsing the string returns a separate object, so callers cannot alter the stored json.
		return new JSONObject(json.toString());
	}

	private String memberId;

	@GalnofenField(name = "profile")
	private MemberProfile profile;

	@GalnofenField(name = "json")
	private JSONObject json;

	private Logger LOGGER = new Logger(Member.class);
}
