package galnofen.android.membership;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;

import galnofen.android.GalnofenException;
import galnofen.android.impl.ExceptionManager;
import galnofen.android.impl.GalnofenInternal;
import galnofen.android.impl.cache.ObjectCacheKey;
import galnofen.android.impl.reflection.GalnofenField;
import galnofen.android.impl.util.JsonHelper;
import galnofen.android.impl.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The domain model for community. <br>
 * <br>
 * <p>
 * <table border='1' style="border-collapse: collapse;">
 * <tr>
 * <td>{@link #addMembers(Member...)} addMembers</td>
 * <td>Add {@link Member}s to a {@link Community}</td>
 * </tr>
 * <tr>
 * <td>{@link #changeManager(Member)} changeManager</td>
 * <td>Change community manager</td>
 * </tr>
 * <tr>
 * <td>{@link #findMembers()} findMembers</td>
 * <td>Find members</td>
 * </tr>
 * <tr>
 * <td>{@link #leave()} leave</td>
 * <td>Leave a {@link Community}</td>
 * </tr>
 * <tr>
 * <td>{@link #remove()} remove</td>
 * <td>Remove a {@link Community}</td>
 * </tr>
 * <tr>
 * <td>{@link #removeMembers(Member...)} removeMembers</td>
 * <td>Remove {@link Member}s from a {@link Community}</td>
 * </tr>
 * <tr>
 * <td>{@link #updateProfile(CommunityProfile)} updateProfile</td>
 * <td>Update {@link Community} profile</td>
 * </tr>
 * </table>
 * </p>
 */
public class Community implements Serializable {
    private static final Logger LOGGER = new Logger(Community.class) ;

    private String communityId ;
    private String managerId ;
    private CommunityProfile communityProfile ;

    @GalnofenField(name="json")
    private transient JSONObject json ;


    protected Community(JSONObject json) throws JSONException, GalnofenException {
        // The raw JSON is kept because getCreationDate and toJson read from it.
        this.json = json ;

        // "id" is required; getString throws JSONException when it is missing. managerId is
        // optional and stays null when absent.
        communityId = json.getString("id") ;
        managerId = JsonHelper.traverse(json, "managerId").asString(null) ;

        // Checked first so a missing profile gives EmptyProfileException instead of the
        // JSONException from getJSONObject.
        if (!json.has("profile")) {
            throw ExceptionManager.newException(EmptyProfileException.class,
                    "Failed to construct community, profile not found") ;
        }
        communityProfile = new CommunityProfile(json.getJSONObject("profile")) ;
    }
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject() ;
        out.writeObject(json == null ? null : json.toString()) ;
    }
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject() ;
        String raw = (String) in.readObject() ;
        try {
            json = raw == null ? null : new JSONObject(raw) ;
        } catch (JSONException e) {
            throw new InvalidObjectException(e.getMessage()) ;
        }
    }
    /**
     * Add {@link Member}s to this {@link Community}.
     * @param members The members to be added
     * @return @see {@link AddCommunityMembersCommand}
     * @see AddCommunityMembersCommand
     */
    public AddCommunityMembersCommand addMembers(Member... members) {
        return new AddCommunityMembersCommand(GalnofenInternal.getInstance(), this, members) ;
    }
    /**
     * Change manager for this {@link Community}.
     * @param manager The new manager member
     * @return @see {@link ChangeCommunityManagerCommand}
     * @see ChangeCommunityManagerCommand
     */
    public ChangeCommunityManagerCommand changeManager(Member manager) {
        return new ChangeCommunityManagerCommand(GalnofenInternal.getInstance(), this, manager) ;
    }
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true ;
        }
        // Needs an exact class match, so a subclass instance never equals a Community.
        if (o == null || (getClass() != o.getClass())) {
            return false ;
        }
        Community that = (Community) o ;

        // Identity is the community id alone; manager and profile are ignored, matching hashCode.
        return communityId.equals(that.communityId) ;
    }
    /**
     * Find all {@link Member}s of this {@link Community}.
     * @return @see {@link FindCommunityMembersCommand}
     * @see FindCommunityMembersCommand
     */
    public FindCommunityMembersCommand findMembers() {
        return new FindCommunityMembersCommand(GalnofenInternal.getInstance(), this) ;
    }
    /**
     * Get {@link Community#communityId}
     * @return communityId
     */
    @ObjectCacheKey
    public String getCommunityId() {
        // Marked as the object cache key, so the cache looks up communities by this id.
        return communityId ;
    }
    /**
     * Get {@link Community} creation date
     * @return creation date
     */
    public Date getCreationDate() {
        // A missing or non-numeric createDate gives 0, which is the epoch.
        return new Date(json.optLong("createDate")) ;
    }
    /**
     * Get {@link Community#managerId}
     * @return managerId
     */
    public String getManagerId() throws JSONException, GalnofenException {
        // Reflects setManagerId, while the stored JSON keeps the value from construction.
        return managerId ;
    }
    /**
     * Get {@link Community#communityProfile}
     * @return {@link CommunityProfile}
     */
    public CommunityProfile getProfile() {
        return communityProfile ;
    }
    @Override
    public int hashCode() {
        return communityId.hashCode() ;
    }
    /**
     * Leave this {@link Community}.
     * @return @see {@link LeaveCommunityCommand}
     * @see LeaveCommunityCommand
     */
    public LeaveCommunityCommand leave() {
        return new LeaveCommunityCommand(GalnofenInternal.getInstance(), this) ;
    }
    /**
     * Remove this {@link Community}.
     * @return @see {@link RemoveCommunityCommand}
     * @see RemoveCommunityCommand
     */
    public RemoveCommunityCommand remove() {
        return new RemoveCommunityCommand(GalnofenInternal.getInstance(), this) ;
    }
    /**
     * Remove {@link Member}s from this {@link Community}.
     * @param members The {@link Member}s to remove
     * @return @see {@link RemoveCommunityMembersCommand}
     * @see RemoveCommunityMembersCommand
     */
    public RemoveCommunityMembersCommand removeMembers(Member... members) {
        return new RemoveCommunityMembersCommand(GalnofenInternal.getInstance(), this, members) ;
    }
    protected void setManagerId(String managerId) {
        // Changes only the field. toJson still returns the original managerId.
        this.managerId = managerId ;
    }
    protected void setProfile(CommunityProfile profile) {
        // As with setManagerId, the stored JSON and toJson are left unchanged.
        communityProfile = profile ;
    }
    protected JSONObject toJson() throws JSONException {
        // A deep copy made by reparsing the string, so callers can't change the stored JSON
        // through it.
        return new JSONObject(json.toString()) ;
    }
    /**
     * Update {@link Community} profile.
     * @param profile The {@link CommunityProfile} to update
     * @return @see {@link UpdateCommunityProfileCommand}
     * @see UpdateCommunityProfileCommand
     */
    public UpdateCommunityProfileCommand updateProfile(CommunityProfile profile) {
        return new UpdateCommunityProfileCommand(GalnofenInternal.getInstance(), this, profile) ;
    }
}
