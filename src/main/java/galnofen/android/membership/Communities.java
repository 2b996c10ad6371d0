package galnofen.android.membership;

import galnofen.android.impl.GalnofenInternal;
import galnofen.android.membership.impl.FindOneCommunityCommand;

/**
 * Collection of {@link Community} calls. Calling <code>{@link Communities}.</code>may provide
 * with a list of allowed calls: <br>
 * <br>
 * <p>
 * <table border='1' style="border-collapse: collapse;">
 * <tr>
 * <td>{@link #create(CommunityProfile, Member...)} create</td>
 * <td>Create a {@link Community}</td>
 * </tr>
 * <tr>
 * <td>{@link #findOne(String)} findOne</td>
 * <td>Find a {@link Community}</td>
 * </tr>
 * </table>
 * </p>
 */

public class Communities {
    /**
     * Creates a {@link Community}.
     * @param communityProfile The {@link CommunityProfile} to be associated with created community
     * @param members {@link Member}s to be added during community creation
     * @return @see {@link CreateCommunityCommand}
     * @see CreateCommunityCommand
     */
    public static CreateCommunityCommand create(CommunityProfile communityProfile, Member... members) {
        // Nothing is sent here. The returned command checks its arguments and makes the request
        // only when execute() is called.
        return new CreateCommunityCommand(GalnofenInternal.getInstance(), communityProfile, members) ;
    }
    /**
     * Find {@link Community}
     * @param communityIds List of community Ids to retrieve
     * @return @see {@link FindCommunitiesCommand}
     * @see FindCommunitiesCommand
     */
    public static FindCommunitiesCommand find(String... communityIds) {
        // An empty id list is accepted here but rejected by the command's validate when it
        // executes.
        return new FindCommunitiesCommand(GalnofenInternal.getInstance(), communityIds) ;
    }
    /**
     * Find {@link Community}
     * @param communityId communityId to retrieve
     * @return @see {@link FindOneCommunityCommand}
     * @see FindOneCommunityCommand
     */
    public static FindOneCommunityCommand findOne(String communityId) {
        // Uses the same GalnofenInternal instance as the other factories.
        return new FindOneCommunityCommand(GalnofenInternal.getInstance(), communityId) ;
    }
}
