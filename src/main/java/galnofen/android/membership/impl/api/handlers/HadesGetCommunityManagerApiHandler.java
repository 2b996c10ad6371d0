/*
 * Handles the hadesGetCommunityManager reply by reusing HadesFindMembersApiHandler's fields,
 * logger and handleFailure, with its own response path. It builds the manager from the "member"
 * param and puts it first. It then appends the members stored under the same cargo in the member
 * list storage, frees them, and caches the manager. The callback gets the whole list with no
 * next-page command. The callback and the context come from the module and the request params, not
 * from the command storage that the inherited handleFailure uses.
 */
package galnofen.android.membership.impl.api.handlers;

import java.util.ArrayList;
import java.util.Collection;

import galnofen.android.CallbackContext;
import galnofen.android.GalnofenException;
import galnofen.android.impl.ExceptionManager;
import galnofen.android.impl.api.Api;
import galnofen.android.impl.api.ApiHandler;
import galnofen.android.impl.api.ApiParams;
import galnofen.android.impl.api.ApiPayload;
import galnofen.android.impl.cache.ObjectCache;
import galnofen.android.impl.callback.storage.Key;
import galnofen.android.impl.modules.MembershipModule;
import galnofen.android.membership.FindMembersCallback;
import galnofen.android.membership.Member;
import galnofen.android.membership.impl.MemberFactory;

import org.json.JSONObject;

public class HadesGetCommunityManagerApiHandler extends
        HadesFindMembersApiHandler implements ApiHandler {
    
    public HadesGetCommunityManagerApiHandler(final MembershipModule module,
            final ObjectCache objectCache) {
        super(module, objectCache);
    }
    
    @Override
    public String getApiMethod() {
        return "hadesGetCommunityManager";
    }
    
    @Override
    public void handleResponse(final Api api, final ApiPayload payload) {
        final CallbackContext callbackContext = payload.getApiParams()
                .getCallbackContext();
        
        // Finds the callback through the module by the request's cargo.
        final FindMembersCallback callback = module
                .getCallbackByCargo(FindMembersCallback.class, payload
                        .getApiParams().getCargo());
        
        // Without a callback the reply is dropped after logging, and the stored members are not
        // freed.
        if (callback == null) {
            LOGGER.e("cannot retrieve callback from cargo key");
        } else {
            // Declared outside the try so the success call after the try can pass it.
            final ArrayList<Member> members = new ArrayList<Member>();
            try {
                final ApiParams params = payload.getApiParams();
                
                // The empty JSONObject is the default passed when "member" is missing.
                final JSONObject managerObj = params.getParamTraverse("member")
                        .asJSONObject(new JSONObject());
                
                // If the manager can't be built, the error is logged and the callback gets the
                // failure. Stored members are then neither merged nor freed.
                try {
                    final Member member = MemberFactory
                            .generateMember(managerObj);
                    
                    // The manager is always at index 0. For example, with 4 members stored under
                    // the cargo, the callback gets 5 entries, the manager first.
                    members.add(member);
                    // add the remaining members in memberListStorage with the
                    // same cargo
                    final Key key = new Key(payload.getApiParams().getCargo(),
                            module.getMemberListStorage().getName());
                    members.addAll((Collection) module.getMemberListStorage().getAndFreeStorage(key));
                    
                    // Caching happens only after the merge. If the merge throws, the manager is
                    // not cached and the callback gets the failure.
                    objectCache.cache(Member.class, member);
                } catch (final Exception e) {
                    LOGGER.w(e);
                    // Rethrown after the warning so the outer catch sends the failure to the
                    // callback.
                    throw e;
                }
            } catch (final Exception e) {
                // Exceptions thrown by the callback are not caught here.
                callback.onFindMembers(
                        null,
                        null,
                        callbackContext,
                        ExceptionManager.newException(GalnofenException.class, e));
                return;
            }
            // The second argument is always null because this reply is never paged.
            callback.onFindMembers(members, null, callbackContext, null);
        }
    }
}
