/*
 * Shared base for membership handlers that take a module, a serializer manager and an HMI
 * callback. It routes the event, push and server channels to handleInvoke, so subclasses implement
 * only handleInvoke and handleWebInvoke. It also offers helpers that turn request JSON into
 * Identity, Member, Community and CallbackContext objects, and back again, through the serializer
 * manager.
 */
package galnofen.android.membership.impl.method.handlers;

import galnofen.android.CallbackContext;
import galnofen.android.GalnofenException;
import galnofen.android.impl.method.MethodHandler;
import galnofen.android.impl.method.handlers.HmiCallback;
import galnofen.android.impl.modules.MembershipModule;
import galnofen.android.impl.serializer.SerializerManager;
import galnofen.android.impl.util.Logger;
import galnofen.android.impl.validation.Validation;
import galnofen.android.membership.Community;
import galnofen.android.membership.Identity;
import galnofen.android.membership.Member;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

abstract class MembershipMethodHandler implements MethodHandler {

    /**
     * Subclasses that declare no logger of their own log through this one, tagged with the base
     * class.
     */
    protected static Logger LOGGER = new Logger(MembershipMethodHandler.class);

    protected final MembershipModule module;
    protected final HmiCallback hmiCallback;
    protected final SerializerManager serializerManager;
    /**
     * Typed on GalnofenException, the same exception type that the deserialize helpers declare.
     */
    protected final Validation<GalnofenException> validation;

    public MembershipMethodHandler(MembershipModule module, SerializerManager serializerManager, HmiCallback hmiCallback) {
        this.module = module;
        this.hmiCallback = hmiCallback;
        this.serializerManager = serializerManager;
        this.validation = new Validation<GalnofenException>(GalnofenException.class);
    }

    @Override
    public void handleEventInvoke(String eventName, JSONObject params) {
        handleInvoke(params);
    }

    @Override
    public void handlePushInvoke(JSONObject params) {
        handleInvoke(params);
    }

    @Override
    public void handleServerInvoke(JSONObject params) {
        handleInvoke(params);
    }

    protected CallbackContext deserializeCallbackContext(JSONObject json) {
        // Never returns null: a request without a callback context gets a fresh empty one, so
        // every reply can carry a context.
        return json != null ? new CallbackContext(json) : new CallbackContext();
    }

    protected Identity deserializeIdentity(JSONObject root) throws GalnofenException {
        return serializerManager.deserialize(Identity.class, root);
    }

    protected Member[] deserializeMembers(JSONArray root) throws GalnofenException {
        // The result has the same length as the input array, and an empty array gives an empty
        // result. optJSONObject returns null for any element that is not a JSON object, and that
        // null is passed on to the serializer.
        Member[] serialized = new Member[root.length()];
        for (int i = 0; i < root.length(); i++) {
            serialized[i] = deserializeMember(root.optJSONObject(i));
        }
        return serialized;
    }

    protected Community deserializeCommunity(JSONObject root) throws GalnofenException {
        return serializerManager.deserialize(Community.class, root);
    }

    protected Member deserializeMember(JSONObject root) throws GalnofenException {
        return serializerManager.deserialize(Member.class, root);
    }

    protected Object serializeCallbackContext(CallbackContext callbackContext) {
        try {
            // If serialization fails, the error is logged at debug level and JSONObject.NULL is
            // returned, so the result can go straight into a JSON reply.
            return serializerManager.serialize(CallbackContext.class, callbackContext);
        } catch (GalnofenException e) {
            LOGGER.d(e);
            return JSONObject.NULL;
        }
    }

    protected Object serializeCommunity(Community community) throws GalnofenException {
        return serializerManager.serialize(Community.class, community);
    }

    protected Object serializeException(GalnofenException exception) {
        // A non-null exception becomes {"name": simple class name, "msg": message}; for example, a
        // GalnofenException with message "bad" gives {"name":"GalnofenException","msg":"bad"}. A
        // null exception gives JSONObject.NULL. With org.json, putting a null message removes the
        // "msg" key, so it is absent rather than null.
        if (exception != null) {
            JSONObject exceptionJson = new JSONObject();
            try {
                exceptionJson.put("name", exception.getClass().getSimpleName());
                exceptionJson.put("msg", exception.getMessage());
            } catch (JSONException jsonException) {
                LOGGER.e(jsonException);
                return JSONObject.NULL;
            }
            return exceptionJson;
        }
        return JSONObject.NULL;
    }

    protected Object serializeMember(Member member) throws GalnofenException {
        return serializerManager.serialize(Member.class, member);
    }
}
