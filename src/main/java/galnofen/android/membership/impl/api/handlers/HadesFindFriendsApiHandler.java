/*
 * Resolves the reply to a find-friends call, which lists only friend member ids, into Member
 * objects by running a Members.find over those ids. The issuing FindFriendsCommand is found in
 * command storage by the reply's cargo, and its FindFriendsCallback is resolved through the
 * callback center. An inner FindMembersCallback gathers every page of the member find into one
 * list, running each nextCommand with itself. Once no page remains it passes the full list to the
 * friends callback. When the reply carries pagination, a follow-up FindFriendsApiCommand goes
 * along with that list.
 */
package galnofen.android.membership.impl.api.handlers;

import java.util.ArrayList;
import java.util.List;

import galnofen.android.CallbackContext;
import galnofen.android.GalnofenException;
import galnofen.android.impl.ExceptionManager;
import galnofen.android.impl.GalnofenInternal;
import galnofen.android.impl.api.Api;
import galnofen.android.impl.api.ApiError;
import galnofen.android.impl.api.ApiHandler;
import galnofen.android.impl.api.ApiParams;
import galnofen.android.impl.api.ApiPayload;
import galnofen.android.impl.api.handlers.BaseApiHandler;
import galnofen.android.impl.modules.MembershipModule;
import galnofen.android.impl.util.Logger;
import galnofen.android.membership.FindFriendsCallback;
import galnofen.android.membership.FindFriendsCommand;
import galnofen.android.membership.FindMembersCallback;
import galnofen.android.membership.FindMembersCommand;
import galnofen.android.membership.Member;
import galnofen.android.membership.Members;

import org.json.JSONArray;
import org.json.JSONObject;

public class HadesFindFriendsApiHandler extends BaseApiHandler implements
        ApiHandler {

    private static final Logger LOGGER = new Logger(HadesFindFriendsApiHandler.class);

    private final MembershipModule module;

    public HadesFindFriendsApiHandler(MembershipModule module) {
        this.module = module;
    }

    @Override
    public String getApiMethod() {
        return "hadesFindFriends";
    }

    @Override
    public void handleFailure(Api api, ApiPayload payload) {
        // retrieve cargo
        FindFriendsCommand command = GalnofenInternal
                .getInstance()
                .getGalnofenServices()
                .getCommandStorage()
                .getCommandByCargo(FindFriendsCommand.class,
                        payload.getApiParams().getCargo());
        CallbackContext callbackContext = command.getCallbackContext();
        FindFriendsCallback callback = GalnofenInternal
                .getInstance()
                .getGalnofenServices()
                .getCallbackCenter()
                .getCallbackOnDefaultAndSystemChannel(FindFriendsCallback.class,
                        command.getCallback(), command.isInvokeAllCallbacks());

        // Nothing can be reported without a callback, so the reply is logged and dropped.
        if (callback == null) {
            LOGGER.e("cannot retrieve callback from cargo key");
            return;
        }

        ApiError apiError = payload.getApiError();

        // An ApiError contributes its type and subtype to the exception; otherwise a plain
        // GalnofenException is reported.
        if (apiError != null) {
            callback.onFindFriends(
                    null,
                    null,
                    callbackContext,
                    ExceptionManager.newException(apiError.getType(),
                            apiError.getSubtype(), GalnofenException.class));
        } else {
            callback.onFindFriends(null, null, callbackContext,
                    ExceptionManager.newException(GalnofenException.class));
        }
    }

    @Override
    public void handleResponse(Api api, ApiPayload payload) {
        FindFriendsCommand command = GalnofenInternal
                .getInstance()
                .getGalnofenServices()
                .getCommandStorage()
                .getCommandByCargo(FindFriendsCommand.class,
                        payload.getApiParams().getCargo());
        CallbackContext callbackContext = command.getCallbackContext();
        FindFriendsCallback cb = GalnofenInternal
                .getInstance()
                .getGalnofenServices()
                .getCallbackCenter()
                .getCallbackOnDefaultAndSystemChannel(FindFriendsCallback.class,
                        command.getCallback(), command.isInvokeAllCallbacks());

        if (cb == null) {
            LOGGER.e("cannot retrieve callback from cargo key");
            return;
        }

        try {
            final ApiParams params = payload.getApiParams();

            // Captured by the inner callback and shared by all of its invocations, so members from
            // every page pile up here.
            final ArrayList<Member> friendArrayList = new ArrayList<Member>();

            // getJSONArray throws when "friendMemberIds" is absent, and the outer catch turns that
            // into a failed find.
            JSONArray jsonArray = payload.getApiParams().getParams()
                    .getJSONArray("friendMemberIds");
            List<String> friendIds = new ArrayList<String>();
            for (int i = 0; i < jsonArray.length(); i++) {
                friendIds.add(jsonArray.getString(i));
            }

            FindMembersCallback callback = new FindMembersCallback() {
                public void onFindMembers(ArrayList<Member> members,
                        FindMembersCommand nextCommand,
                        CallbackContext callbackContext, GalnofenException e) {

                    // An error on any page ends the request with a null list, dropping the members
                    // already gathered.
                    if (e != null) {
                        cb.onFindFriends(null, null, command.getCallbackContext(), e);
                        return;
                    }

                    friendArrayList.addAll(members);

                    // This is the last page of the member find, so the list is delivered. Any
                    // follow-up command is built from the original command and the reply's
                    // pagination JSON.
                    if (nextCommand == null) {
                        if (params.getParamTraverse("pagination").isExist()) {
                            // has pagination param
                            JSONObject paginationJson = params.getParamTraverse("pagination").asJSONObject(new JSONObject());
                            FindFriendsApiCommand nextCommand2 = new FindFriendsApiCommand(
                                    GalnofenInternal.getInstance(), command,
                                    paginationJson);
                            cb.onFindFriends(friendArrayList, nextCommand2,
                                    command.getCallbackContext(), null);
                        } else {
                            cb.onFindFriends(friendArrayList, null,
                                    command.getCallbackContext(), null);
                        }
                    } else {
                        // More pages remain: the next one runs with this same callback, so the
                        // friends callback is reached only after the last page or on an error.
                        nextCommand.setCallback(this).execute();
                    }
                }
            };

            // With no friend ids no find is started. The empty list goes out at once, without a
            // follow-up command even if the reply has pagination.
            if (!friendIds.isEmpty()) {

                Members.find()
                        .addMemberIds(
                                friendIds.toArray(new String[friendIds.size()]))
                        .setCallback(callback).setInvokeAllCallbacks(false)
                        .execute();

            } else {
                cb.onFindFriends(friendArrayList, null, callbackContext, null);
            }

        } catch (Exception e) {
            // Covers failures before the find starts; errors during it come through the inner
            // callback.
            cb.onFindFriends(null, null, callbackContext,
                    ExceptionManager.newException(GalnofenException.class, e));
        }
    }

    /**
     * Forwards to the FindFriendsCommand constructor that takes a prior command and pagination
     * JSON, so this handler can create the follow-up command.
     */
    private class FindFriendsApiCommand extends FindFriendsCommand {

        protected FindFriendsApiCommand(GalnofenInternal internal,
                FindFriendsCommand command, JSONObject params) {
            super(internal, command, params);

        }

    }
}
