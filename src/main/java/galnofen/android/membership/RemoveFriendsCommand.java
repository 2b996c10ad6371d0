/*
 * Builds and sends the "hadesRemoveFriends" API call listing friend member ids for the current
 * member, with that member bound to the cargo. At least one id is required, and errors go to
 * onRemoveFriends instead of being thrown.
 */
package galnofen.android.membership;

import java.util.ArrayList;
import java.util.Collections;

import galnofen.android.IllegalCommandStateException;
import galnofen.android.GalnofenException;
import galnofen.android.impl.ExceptionManager;
import galnofen.android.impl.GalnofenInternal;
import galnofen.android.impl.util.Logger;
import galnofen.android.membership.impl.MembershipCommand;

import org.json.JSONArray;
import org.json.JSONObject;

public class RemoveFriendsCommand extends MembershipCommand<RemoveFriendsCommand, RemoveFriendsCallback, Void> {


    protected RemoveFriendsCommand(GalnofenInternal core, String...friendIds) {
        super(core, RemoveFriendsCallback.class);
        Collections.addAll(this.friendIds, friendIds);
    }

    @Override
    public Void execute() {
        try {
            validate();
            // The current member is looked up once and used both for the cargo binding and for
            // "memberId".
            Member member = getCurrentMemberOrThrow();
            bindMemberToCargo(member);
            // The ids go out in the order given, duplicates included.
            JSONArray friends = new JSONArray(friendIds);
            JSONObject params = new JSONObject();
            attachInferredCallbackToCargo();
            params.put("cargo", getCargo());
            params.put("friendMemberIds", friends);
            params.put("memberId", member.getMemberId());
            executed();
            getApiManager().execute("hadesRemoveFriends", params);
        } catch (Exception e) {
            LOGGER.w(e);
            getInferredCallback().onRemoveFriends(getCallbackContext(), ExceptionManager.newException(GalnofenException.class, e));
        } catch (Throwable e) {
            LOGGER.e(e);
        }
        return null;
    }

    public String [] getFriendIds() {
        // Copies into a new array, so callers cannot alter the stored ids.
        return friendIds.toArray(new String[] {});
    }

    @Override
    public void validate() throws GalnofenException {
        super.validate();
        // Calling removeFriends with no ids is rejected only at execute time, through the
        // callback.
        if (friendIds.size() == 0)
            throw ExceptionManager.newException(IllegalCommandStateException.class, "Argument 'friendIds' cannot be empty");
    }

    private final ArrayList<String> friendIds = new ArrayList<String>();

    private final Logger LOGGER = new Logger(RemoveFriendsCommand.class);
}
