/*
 * Resolves the reply to a find-communities-by-ids call into Community objects and delivers them to
 * the FindCommunitiesCallback of the command that issued it. The issuing command is looked up in
 * command storage by the reply's cargo, and its callback is resolved through the callback center
 * from the command's callback and invokeAllCallbacks flag. Each community entry is parsed and
 * cached on its own, so one bad entry does not lose the others. When the reply carries pagination
 * the caller gets a follow-up command; otherwise the communities held in the module's community
 * list storage for this cargo are appended and no follow-up is given.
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
import galnofen.android.membership.Community;
import galnofen.android.membership.FindCommunitiesCallback;
import galnofen.android.membership.FindCommunitiesCommand;
import galnofen.android.membership.impl.CommunityFactory;

import org.json.JSONArray;
import org.json.JSONObject;

public class HadesFindCommunitiesByCommunityIdsApiHandler extends
        BaseApiHandler implements ApiHandler {
    
    protected static Logger LOGGER = new Logger(HadesFindCommunitiesByCommunityIdsApiHandler.class);
    
    protected final MembershipModule module;
    protected final ObjectCache objectCache;

    public HadesFindCommunitiesByCommunityIdsApiHandler(MembershipModule module,
            ObjectCache objectCache) {
        this.module = module;
        this.objectCache = objectCache;
    }

    @Override
    public String getApiMethod() {
        return "hadesFindCommunitiesByCommunityIds";
    }

    @Override
    public void handleFailure(Api api, ApiPayload payload) {
        // retrieve cargo
        FindCommunitiesCommand command = GalnofenInternal.getInstance().getGalnofenServices().getCommandStorage().getCommandByCargo(FindCommunitiesCommand.class, payload.getApiParams().getCargo()); 
        CallbackContext callbackContext = command.getCallbackContext();
        FindCommunitiesCallback callback = GalnofenInternal.getInstance().getGalnofenServices().getCallbackCenter().getCallbackOnDefaultAndSystemChannel(FindCommunitiesCallback.class, command.getCallback(), command.isInvokeAllCallbacks());
        
        // An unresolved callback leaves nobody to notify, so the reply is logged and dropped.
        if(callback == null) {
            LOGGER.e("cannot retrieve callback from cargo key");
            return;
        }
        
        ApiError apiError = payload.getApiError();
        
        // The ApiError's type and subtype classify the exception; with no ApiError a plain
        // GalnofenException is sent.
        if(apiError != null) {
            callback.onFindCommunities(null, null, callbackContext, ExceptionManager.newException(apiError.getType(), apiError.getSubtype(), GalnofenException.class ));
        } else {
            callback.onFindCommunities(null, null, callbackContext, ExceptionManager.newException(GalnofenException.class));
        }
    }

    @Override
    public void handleResponse(Api api, ApiPayload payload) {
        
        // retrieve cargo
        FindCommunitiesCommand command = GalnofenInternal.getInstance().getGalnofenServices().getCommandStorage().getCommandByCargo(FindCommunitiesCommand.class, payload.getApiParams().getCargo()); 
        CallbackContext callbackContext = command.getCallbackContext();
        FindCommunitiesCallback callback = GalnofenInternal.getInstance().getGalnofenServices().getCallbackCenter().getCallbackOnDefaultAndSystemChannel(FindCommunitiesCallback.class, command.getCallback(), command.isInvokeAllCallbacks());
        
        if(callback == null) {
            LOGGER.e("cannot retrieve callback from cargo key");
            return;
        }
        
        try {
            ApiParams apiParams = payload.getApiParams();
            
            JSONArray communitiesJson = apiParams.getParamTraverse("communities").asJSONArray(new JSONArray());
            ArrayList<Community> communities = new ArrayList<Community>();
            for(int i = 0; i < communitiesJson.length(); i++) {
                // Each entry has its own try: a malformed entry is logged as a warning and
                // skipped. With three entries where the second is bad, the callback receives two
                // communities.
                try {
                    Community community = CommunityFactory.generateCommunity(communitiesJson.getJSONObject(i));
                    communities.add(community);
                    objectCache.cache(Community.class, community);
                } catch (Exception e) {
                    LOGGER.w(e);
                }
            }
           
            // With pagination, the follow-up command is built from the original command plus the
            // pagination JSON and passed as nextCommand for the caller to execute.
            if(apiParams.getParamTraverse("pagination").isExist()){
                // has pagination param
                JSONObject paginationJson = apiParams.getParamTraverse("pagination").asJSONObject(new JSONObject());
                FindCommunitiesApiCommand nextCommand = new FindCommunitiesApiCommand(GalnofenInternal.getInstance(), command, paginationJson);
                callback.onFindCommunities(communities, nextCommand, callbackContext, null);
            } else {
                // if has no pagination
                // obtain all communities in list storage
                Key key = new Key(apiParams.getCargo(), module.getCommunityListStorage().getName());
                communities.addAll((Collection) module.getCommunityListStorage().getAndFreeStorage(key));
                
                callback.onFindCommunities(communities, null, callbackContext, null);
            }            
            
        } catch (Exception e) {
            // Exceptions outside the per-entry parsing, such as in the pagination or list-storage
            // steps, fail the whole find with a null list.
            callback.onFindCommunities(null, null, callbackContext, ExceptionManager.newException(GalnofenException.class, e));
        }
   
    }

    
    /**
     * A subclass that only forwards to the FindCommunitiesCommand constructor taking a prior
     * command and a JSON object. This handler uses it to build the follow-up command for the next
     * page.
     */
    private class FindCommunitiesApiCommand extends FindCommunitiesCommand {

        protected FindCommunitiesApiCommand(GalnofenInternal internal,
                FindCommunitiesCommand							command, JSONObject params) {
            super(internal, command, params);
            
        }
        
    }
}
