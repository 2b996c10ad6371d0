package galnofen.android.messaging.impl;

import java.util.ArrayList;
import java.util.HashMap;

import galnofen.android.GalnofenException;
import galnofen.android.impl.ExceptionManager;
import galnofen.android.impl.util.CompleteListener;
import galnofen.android.impl.util.regulator.CollectorListener;
import galnofen.android.membership.Community;
import galnofen.android.membership.impl.CommunityRegulator;
import galnofen.android.messaging.CommunityTarget;
import galnofen.android.messaging.MessageException;
import galnofen.android.messaging.SourceAddress;
import galnofen.android.messaging.TargetAddress;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Factory used to create community addresses.
 * 
 */
public class CommunityAddressFactory extends BaseAddressFactory<SourceAddress, CommunityTarget> implements AddressFactory<SourceAddress, CommunityTarget> {

    /**
     * State keeper of Community addresses.
     */
    private final CommunityRegulator regulator;

    public CommunityAddressFactory(CommunityRegulator regulator) {
        this.regulator = regulator;
    }

    /**
     * A community is never a source, so this conversion always yields null instead of throwing.
     */
    @Override
    public SourceAddress convertToSourceAddress(CommunityTarget original) {
        // a community cannot be the source of a message.
        return null;
    }

    /**
     * Always returns null; there is no community source to convert from.
     */
    @Override
    public CommunityTarget convertToTargetAddress(SourceAddress original) {
        // a community cannot be the source of a message.
        return null;
    }

    /**
     * Always null; no community source exists to serialize.
     */
    @Override
    public JSONObject createJsonFromSourceAddress(SourceAddress source) throws JSONException {
        // a community cannot be the source of a message.
        return null;
    }

    @Override
    public JSONObject createJsonFromTargetAddress(CommunityTarget target) throws JSONException {
        JSONObject json = createJsonWithAppAndInstallId(target);
        // Adds the community ID to the app and install ID fields written by the base factory; the
        // target's community must not be null.
        json.put("communityId", target.getCommunity().getCommunityId());
        return json;
    }

    @Override
    public void createSourceMessageAddress(MessageAddressData sourceData, CompleteListener<SourceAddress, Exception> listener) {
        // Reports the failure through the listener with a null address instead of throwing.
        listener.onComplete(null,
                ExceptionManager.newException(MessageException.class, "A Community cannot be a source address."));
    }

    @Override
    public void createTargetMessageAddress(final MessageAddressData targetData,
            final CompleteListener<TargetAddress, Exception> listener) {
        // The value from getMemberGroupId() is looked up as a community ID.
        String communityGroupIdToFind = targetData.getMemberGroupId();
        try {
            regulator.findCommunitiesByCommunityId(communityGroupIdToFind, new CollectorListener<String, Community>() {

                @Override
                public void onComplete(ArrayList<Community> result, HashMap<String, GalnofenException> errors) {

                    // an ID is a unique value so it should return only one
                    // community as result; none (the ID failed) is reported as not found.
                    if (result.isEmpty()) {
                        listener.onComplete(null, ExceptionManager.newException(MessageException.class, "Community not found"));
                        return;
                    }
                    Community communityFound = result.get(0);
                    CommunityTarget communityTarget = new CommunityTarget(communityFound);
                    fillInAppAndInstallIdForAddress(targetData, communityTarget);
                    listener.onComplete(communityTarget, null);
                }
            });
        } catch (Exception ex) {
            // Exceptions thrown while starting the lookup are wrapped in MessageException and
            // reported through the same listener.
            listener.onComplete(null, ExceptionManager.newException(MessageException.class, ex));
        }
    }

    @Override
    public Class<? extends SourceAddress>[] getSourceClass() {
        // cannot be a source of a message
        return new Class[] {};
    }

    @Override
    public Class<? extends CommunityTarget>[] getTargetClass() {
        // The only class this factory accepts as a target.
        return new Class[] {CommunityTarget.class};
    }

    @Override
    public String getType() {
        return "k"; // short key for "community".
    }
}
