/*
 * Handles the hadesFindMembersByCommunityId reply for a FindCommunityMembersCallback, using the
 * command stored under the request's cargo for the context and the callback. Every entry in
 * "members" must parse; one failure fails the page, and the callback gets only the error. Unlike
 * the other member handlers, nothing is cached and the member list storage is not used; paging
 * works only through the next-page command. Parsing happens in the try, and the callback is called
 * once, after it.
 */
package galnofen.android.membership.impl.api.handlers;

import java.util.ArrayList;

import galnofen.android.CallbackContext;
import galnofen.android.GalnofenException;
import galnofen.android.impl.ExceptionManager;
import galnofen.android.impl.GalnofenInternal;
import galnofen.android.impl.api.Api;
import galnofen.android.impl.api.ApiError;
import galnofen.android.impl.api.ApiHandler;
import galnofen.android.impl.api.ApiPayload;
import galnofen.android.impl.api.handlers.BaseApiHandler;
import galnofen.android.impl.modules.MembershipModule;
import galnofen.android.impl.util.Logger;
import galnofen.android.membership.FindCommunityMembersCallback;
import galnofen.android.membership.FindCommunityMembersCommand;
import galnofen.android.membership.Member;
import galnofen.android.membership.impl.MemberFactory;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handler for hadesFindMembersByCommunityId api method
 */
public class HadesFindMembersByCommunityIdApiHandler extends BaseApiHandler
        implements ApiHandler {
    
    /**
     * Builds the next-page command from the original command and the reply's pagination object.
     */
    private class FindCommunityMembersApiCommand extends
            FindCommunityMembersCommand {
        
        protected FindCommunityMembersApiCommand(
                final GalnofenInternal galnofenInternal,
                final FindCommunityMembersCommand findCommunityMembersCommand,
                final JSONObject paginationObject) {
            super(galnofenInternal, findCommunityMembersCommand, paginationObject);
        }
        
    }
    
    private static final Logger LOGGER = new Logger(HadesFindMembersByCommunityIdApiHandler.class);
    
    private final MembershipModule module;
    
    public HadesFindMembersByCommunityIdApiHandler(final MembershipModule module) {
        super();
        this.module = module;
    }
    
    @Override
    public String getApiMethod() {
        return "hadesFindMembersByCommunityId";
    }
    
    @Override
    public void handleFailure(final Api api, final ApiPayload payload) {
        // The cargo from the request params finds the command registered when the request was
        // sent.
        final FindCommunityMembersCommand command = GalnofenInternal
                .getInstance()
                .getGalnofenServices()
                .getCommandStorage()
                .getCommandByCargo(FindCommunityMembersCommand.class,
                        payload.getApiParams().getCargo());
        
        // The context comes from the command, not from the request params.
        final CallbackContext callbackContext = command.getCallbackContext();
        final FindCommunityMembersCallback callback =
                GalnofenInternal.getInstance().getGalnofenServices().getCallbackCenter().getCallbackOnDefaultAndSystemChannel(FindCommunityMembersCallback.class, command.getCallback(), command.isInvokeAllCallbacks());
        // Without a callback the error is only logged.
        if (callback == null) {
            LOGGER.e("cannot retrieve callback from cargo key");
        } else {
            final ApiError apiError = payload.getApiError();
            // Keeps the server's error type and subtype when present. Otherwise a plain
            // GalnofenException is reported.
            if (apiError != null) {
                callback.onFindCommunityMembers(null, null, callbackContext,
                        ExceptionManager.newException(apiError.getType(),
                                apiError.getSubtype(), GalnofenException.class));
            } else {
                callback.onFindCommunityMembers(
                        null,
                        null,
                        callbackContext,
                        ExceptionManager.newException(GalnofenException.class));
            }
        }
    }
    
    @Override
    public void handleResponse(final Api api, final ApiPayload payload) {
        final FindCommunityMembersCommand command = GalnofenInternal
                .getInstance()
                .getGalnofenServices()
                .getCommandStorage()
                .getCommandByCargo(FindCommunityMembersCommand.class,
                        payload.getApiParams().getCargo());
        
        CallbackContext callbackContext = command.getCallbackContext();
        final FindCommunityMembersCallback callback =
                GalnofenInternal.getInstance().getGalnofenServices().getCallbackCenter().getCallbackOnDefaultAndSystemChannel(FindCommunityMembersCallback.class, command.getCallback(), command.isInvokeAllCallbacks());
        if (callback == null) {
            LOGGER.e("cannot retrieve callback from cargo key");
        } else {
            // Both are declared outside the try so the single success call after it can use them.
            // nextCommand stays null when the reply has no pagination.
            final ArrayList<Member> members = new ArrayList<Member>();
            FindCommunityMembersCommand nextCommand = null;
            try {
                
                // getJSONArray throws if "members" is missing or not an array, so such a reply is
                // reported as an error rather than as an empty page.
                JSONArray membersArray = payload.getApiParams().getParams().getJSONArray("members");
                for (int index = 0; index < membersArray.length(); index++) {
                    JSONObject memberObject = membersArray.getJSONObject(index);
                    // There is no per-entry try here. With three entries where the second is
                    // malformed, the callback gets a null list and an error, not two members.
                    final Member member = MemberFactory
                            .generateMember(memberObject);
                    members.add(member);
                }
                
                // The pagination check runs only after every member has parsed, so a next-page
                // command is never created for a page that failed.
                if (payload.getApiParams().getParamTraverse("pagination").isExist()) {
                    JSONObject paginationObject = payload.getApiParams().getParamTraverse("pagination").asJSONObject(new JSONObject());
                    nextCommand = new FindCommunityMembersApiCommand(
                                    GalnofenInternal.getInstance(),
                                    command,
                                    paginationObject);
                }
                
            } catch (final Exception e) {
                // Exceptions thrown by the callback are not caught here.
                callback.onFindCommunityMembers(
                        null,
                        null,
                        callbackContext,
                        ExceptionManager.newException(GalnofenException.class, e));
                // The return keeps the success call below from running after the error has been
                // reported.
                return;
            }
            // The members list holds every entry of this page in reply order, and nextCommand is
            // null on the last page.
            callback.onFindCommunityMembers(members, nextCommand,
                    callbackContext, null);
        }
    }
    
}
