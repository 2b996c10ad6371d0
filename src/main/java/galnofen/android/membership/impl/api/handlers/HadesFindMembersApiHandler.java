/*
 * Handles the hadesFindMembers reply by turning its "members" array into Member objects for a
 * FindMembersCallback. The command stored under the request's cargo supplies the callback context
 * and, through the callback center, the callback. Each entry is built and cached on its own, so a
 * bad entry is logged and skipped rather than failing the whole reply. When the reply has
 * pagination, the callback gets the page plus a next-page command. On the last page, the members
 * kept in the module's member list storage under the same cargo are appended and that storage is
 * freed. HadesGetCommunityManagerApiHandler extends this class and reuses its fields, logger and
 * handleFailure.
 */
package galnofen.android.membership.impl.api.handlers;

import java.util.ArrayList;
import java.util.Collection;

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
import galnofen.android.impl.cache.ObjectCache;
import galnofen.android.impl.callback.storage.Key;
import galnofen.android.impl.modules.MembershipModule;
import galnofen.android.impl.util.Logger;
import galnofen.android.membership.FindMembersCallback;
import galnofen.android.membership.FindMembersCommand;
import galnofen.android.membership.Member;
import galnofen.android.membership.impl.MemberFactory;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * handler for hadesFindMembers api method
 */
public class HadesFindMembersApiHandler extends BaseApiHandler implements
        ApiHandler {
    
    /**
     * Builds the next-page command from the original FindMembersCommand and the reply's pagination
     * object.
     */
    private static final class FindMembersApiCommand extends FindMembersCommand {
        
        protected FindMembersApiCommand(final GalnofenInternal galnofenInternal,
                final FindMembersCommand findMembersCommand,
                final JSONObject paginationObject) {
            super(galnofenInternal, findMembersCommand, paginationObject);
        }
    }
    
    /**
     * Protected so the subclass HadesGetCommunityManagerApiHandler logs through the same logger.
     */
    protected static Logger LOGGER = new Logger(HadesFindMembersApiHandler.class);
    
    /**
     * Gives access to the member list storage that is read and freed on the last page; the
     * subclass also uses it to look up callbacks.
     */
    protected final MembershipModule module;
    /**
     * Parsed members are cached here under Member.class, by this class and by its subclass.
     */
    protected final ObjectCache objectCache;
    
    public HadesFindMembersApiHandler(final MembershipModule module,
            final ObjectCache objectCache) {
        super();
        this.module = module;
        this.objectCache = objectCache;
    }
    
    @Override
    public String getApiMethod() {
        return "hadesFindMembers";
    }
    
    @Override
    public void handleFailure(final Api api, final ApiPayload payload) {
        // Same cargo-based lookup as handleResponse; the failure is reported through the command's
        // callback and context.
        final FindMembersCommand command = GalnofenInternal
                .getInstance()
                .getGalnofenServices()
                .getCommandStorage()
                .getCommandByCargo(FindMembersCommand.class,
                        payload.getApiParams().getCargo());
        
        final CallbackContext callbackContext = command.getCallbackContext();
        
        final FindMembersCallback callback =
                GalnofenInternal.getInstance().getGalnofenServices().getCallbackCenter().getCallbackOnDefaultAndSystemChannel(FindMembersCallback.class, command.getCallback(), command.isInvokeAllCallbacks());
        // Without a callback the error is only logged.
        if (callback == null) {
            LOGGER.e("cannot retrieve callback from cargo key");
        } else {
            final ApiError apiError = payload.getApiError();
            // Keeps the server's error type and subtype when present. Otherwise a plain
            // GalnofenException is reported.
            if (apiError != null) {
                callback.onFindMembers(null, null, callbackContext,
                        ExceptionManager.newException(apiError.getType(),
                                apiError.getSubtype(), GalnofenException.class));
            } else {
                callback.onFindMembers(
                        null,
                        null,
                        callbackContext,
                        ExceptionManager.newException(GalnofenException.class));
            }
        }
    }
    
    @Override
    public void handleResponse(final Api api, final ApiPayload payload) {
        final FindMembersCommand command = GalnofenInternal
                .getInstance()
                .getGalnofenServices()
                .getCommandStorage()
                .getCommandByCargo(FindMembersCommand.class,
                        payload.getApiParams().getCargo());
        
        final CallbackContext callbackContext = command.getCallbackContext();
        
        final FindMembersCallback callback =
                GalnofenInternal.getInstance().getGalnofenServices().getCallbackCenter().getCallbackOnDefaultAndSystemChannel(FindMembersCallback.class, command.getCallback(), command.isInvokeAllCallbacks());
        
        if (callback == null) {
            LOGGER.e("cannot retrieve callback from cargo key");
        } else {
            try {
                final ApiParams params = payload.getApiParams();
                
                // An empty JSONArray is given as the default, so a reply without "members" goes on
                // with zero parsed members instead of failing.
                final JSONArray membersArr = params.getParamTraverse("members")
                        .asJSONArray(new JSONArray());
                final ArrayList<Member> members = new ArrayList<Member>();
                for (int i = 0; i < membersArr.length(); i++) {
                    // Each entry has its own try. For example, with three entries where the second
                    // is malformed, the list holds the first and third, and one warning is logged.
                    try {
                        final Member member = MemberFactory
                                .generateMember(membersArr.getJSONObject(i));
                        
                        members.add(member);
                        
                        // Only members that were built and added are cached.
                        objectCache.cache(Member.class, member);
                        
                    } catch (final Exception e) {
                        LOGGER.w(e);
                    }
                }
                
                // While more pages follow, the member list storage is left untouched; it is read
                // only on the final page.
                if (params.getParamTraverse("pagination").isExist()) {
                    final JSONObject paginationObject = params
                            .getParamTraverse("pagination").asJSONObject(new JSONObject());
                    callback.onFindMembers(members,
                            new FindMembersApiCommand(
                                    GalnofenInternal.getInstance(),
                                    command,
                                    paginationObject),
                            callbackContext, null);
                } else {
                    // get rest of memberListStorage connected to cargo and add
                    // to members
                    final Key key = new Key(payload.getApiParams().getCargo(),
                            module.getMemberListStorage().getName());
                    // getAndFreeStorage returns the stored members and releases them under this
                    // key. For example, a last page of 2 members with 5 stored gives the callback
                    // 7, the page's members first.
                    members.addAll((Collection) module.getMemberListStorage().getAndFreeStorage(key));
                    // A null second argument tells the caller there is no further page.
                    callback.onFindMembers(members, null, callbackContext, null);
                }
            } catch (final Exception e) {
                // Success-path callback calls are inside the try, so an exception thrown by the
                // callback also arrives here and triggers a second call with an error.
                callback.onFindMembers(
                        null,
                        null,
                        callbackContext,
                        ExceptionManager.newException(GalnofenException.class, e));
            }
        }
        
    }
}
