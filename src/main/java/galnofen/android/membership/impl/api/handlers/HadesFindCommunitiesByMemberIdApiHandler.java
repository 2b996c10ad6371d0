/*
 * Answers a find-communities-of-a-member call in two steps. The reply gives only a member id and a
 * list of community ids, and the Community objects are then fetched with a separate
 * Communities.find whose results reach an inner FindCommunitiesCallback. That inner callback
 * gathers every page of the find into one list, running each nextCommand with itself. Only when no
 * page is left does it pass the list to the issuing command's FindMemberCommunitiesCallback. For
 * the current member alone, each fetched community and its member link are also upserted into the
 * membership store.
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
import galnofen.android.membership.Communities;
import galnofen.android.membership.Community;
import galnofen.android.membership.FindCommunitiesCallback;
import galnofen.android.membership.FindCommunitiesCommand;
import galnofen.android.membership.FindMemberCommunitiesCallback;
import galnofen.android.membership.FindMemberCommunitiesCommand;

import org.json.JSONArray;
import org.json.JSONObject;

public class HadesFindCommunitiesByMemberIdApiHandler extends BaseApiHandler implements ApiHandler{
	
	private static final Logger LOGGER = new Logger(HadesFindCommunitiesByMemberIdApiHandler.class);
	
	private final MembershipModule module;

	public HadesFindCommunitiesByMemberIdApiHandler(MembershipModule module) {
		this.module = module;
	}

	public String getApiMethod() {
		return "hadesFindCommunitiesByMemberId";
	}

	public void handleFailure(Api api, ApiPayload payload) {
		// retrieve cargo
		FindMemberCommunitiesCommand command = GalnofenInternal.getInstance().getGalnofenServices().getCommandStorage().getCommandByCargo(FindMemberCommunitiesCommand.class, payload.getApiParams().getCargo()); 
		CallbackContext callbackContext = command.getCallbackContext();
		FindMemberCommunitiesCallback callback = GalnofenInternal.getInstance().getGalnofenServices().getCallbackCenter().getCallbackOnDefaultAndSystemChannel(FindMemberCommunitiesCallback.class, command.getCallback(), command.isInvokeAllCallbacks());
        
		// Without a resolved callback the outcome cannot be reported, so it is only logged.
		if(callback == null) {
		    LOGGER.e("cannot retrieve callback from cargo key");
		    return;
		}	
						
        ApiError apiError = payload.getApiError();
		
        if(apiError != null) {
        	callback.onFindMemberCommunities(null, null, callbackContext, ExceptionManager.newException(apiError.getType(), apiError.getSubtype(), GalnofenException.class ));
        } else {
        	callback.onFindMemberCommunities(null, null, callbackContext, ExceptionManager.newException(GalnofenException.class));
        }

	}

	public void handleResponse(Api api, ApiPayload payload) {
		FindMemberCommunitiesCommand command = GalnofenInternal.getInstance().getGalnofenServices().getCommandStorage().getCommandByCargo(FindMemberCommunitiesCommand.class, payload.getApiParams().getCargo());
		CallbackContext callbackContext = command.getCallbackContext();
		FindMemberCommunitiesCallback cb = GalnofenInternal.getInstance().getGalnofenServices().getCallbackCenter().getCallbackOnDefaultAndSystemChannel(FindMemberCommunitiesCallback.class, command.getCallback(), command.isInvokeAllCallbacks());

		if(cb == null) {
		    LOGGER.e("cannot retrieve callback from cargo key");
		    return;
		}
				
		try {
			final ApiParams params = payload.getApiParams();
			// getString and getJSONArray throw when their key is absent, and the outer catch then
			// reports the failure with a null list.
			final String memberId = params.getParams().getString("memberId");

			// Shared by every invocation of the inner callback, so the pages of the community find
			// accumulate here.
			final ArrayList<Community> communityArrayList = new ArrayList<Community>();			
			
			JSONArray jsonArray = params.getParams().getJSONArray("communityIds");		
			List<String> communityIds = new ArrayList<String>();
			for (int i = 0; i < jsonArray.length(); i++){
				communityIds.add(jsonArray.getString(i));
			}
			
			// Declared before the find starts because it is both the first callback and the one
			// re-attached to every follow-up page.
			FindCommunitiesCallback callback = new FindCommunitiesCallback(){
				public void onFindCommunities(
						ArrayList<Community> communities,
						FindCommunitiesCommand nextCommand,
						CallbackContext callbackExtras, GalnofenException e) {
					// A failed page fails the whole request, and communities from earlier pages
					// are not delivered.
					if (e != null) {
						cb.onFindMemberCommunities(null, null, callbackContext, e);
						return;
					}
					
					// Any error in adding or storing, including one thrown by the current-member
					// lookup, is logged at debug level only, and the list is still delivered
					// below.
					try {
						communityArrayList.addAll(communities);
						// only the current member's communities are stored locally
						if(memberId.equals(module.getCurrentMember().getMemberId()))
						{
							// Only for the current member are communities and their membership
							// links upserted.
							for (Community nextCommunity : communities)
							{
								module.getMembershipStore().upsertCommunity(nextCommunity);
								module.getMembershipStore().upsertMemberCommunityRelationship(memberId, nextCommunity.getCommunityId());
							}
						}
					} catch (Exception adminEx) {
						LOGGER.d(adminEx);
					}
					
					// No further page of the community find remains, so the list is delivered. If
					// the outer reply has its own pagination, it becomes a follow-up
					// FindMemberCommunitiesApiCommand built from the original command.
					if (nextCommand == null){
						if(params.getParamTraverse("pagination").isExist()){
							// has pagination param
							JSONObject paginationJson = params.getParamTraverse("pagination").asJSONObject(new JSONObject());
							FindMemberCommunitiesApiCommand nextCommand2 = new FindMemberCommunitiesApiCommand(GalnofenInternal.getInstance(), command, paginationJson);
							cb.onFindMemberCommunities(communityArrayList, nextCommand2, callbackContext, null);
						} else {
							cb.onFindMemberCommunities(communityArrayList, null, callbackContext, null);
						}
					}
					else 
					{
						// Another page remains: it runs with this same callback so its communities
						// join the list, and delivery waits for the last page.
						nextCommand.setCallback(this).execute();
					}
				}				
			};
			// A member in no community gets an empty list; a find without ids would be refused.
			if (communityIds.isEmpty()) {
				// Calling the inner callback directly with the still-empty list sends it down the
				// same delivery path, pagination check included, without starting a find.
				callback.onFindCommunities(communityArrayList, null, callbackContext, null);
				return;
			}
			Communities.find(communityIds.toArray(new String[communityIds.size()]))
			.setCallback(callback)
			.setInvokeAllCallbacks(false)
			.execute();
			
		} catch (Exception e) {			
			// Covers failures before the find starts; errors during the find arrive through the
			// inner callback instead.
			cb.onFindMemberCommunities(null, null, callbackContext, ExceptionManager.newException(GalnofenException.class, e));	
		}	
	}
	
    /**
     * Forwards to the FindMemberCommunitiesCommand constructor that takes a prior command and
     * pagination JSON, letting the handler build the follow-up command.
     */
    private final class FindMemberCommunitiesApiCommand extends FindMemberCommunitiesCommand {

        protected FindMemberCommunitiesApiCommand(GalnofenInternal internal,
        		FindMemberCommunitiesCommand command, JSONObject params) {
            super(internal, command, params);
            
        }
        
    }
}
