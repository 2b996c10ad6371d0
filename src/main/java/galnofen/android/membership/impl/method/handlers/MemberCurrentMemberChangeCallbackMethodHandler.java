/*
 * Bridges current-member change notifications to subscribing web views. The superclass is given
 * the callback center and the event name "memberCurrentMemberChange". For each subscription,
 * getCallback builds a listener that forwards the new member, its callback context and any
 * exception to hmiCallback.jsCallback.
 */
package galnofen.android.membership.impl.method.handlers;

import galnofen.android.CallbackContext;
import galnofen.android.GalnofenException;
import galnofen.android.impl.callback.CallbackCenter;
import galnofen.android.impl.method.handlers.HmiCallback;
import galnofen.android.impl.method.handlers.SubscribableHmiCallback;
import galnofen.android.impl.serializer.SerializerManager;
import galnofen.android.membership.ChangeCurrentMemberCallback;
import galnofen.android.membership.Member;

import org.json.JSONObject;

public class MemberCurrentMemberChangeCallbackMethodHandler extends SubscribableHmiCallback<ChangeCurrentMemberCallback> {

	/**
	 * Held only to be passed to hmiCallback.jsCallback; this class does no serialization itself.
	 */
	private final SerializerManager serializerManager;
	private final HmiCallback hmiCallback;

	public MemberCurrentMemberChangeCallbackMethodHandler(CallbackCenter callbackCenter, SerializerManager serializerManager, HmiCallback hmiCallback) {
		super(callbackCenter, "memberCurrentMemberChange");
		this.serializerManager = serializerManager;
		this.hmiCallback = hmiCallback;
	}

	@Override
	protected ChangeCurrentMemberCallback getCallback(final String webViewId, final JSONObject params) {
		return new ChangeCurrentMemberCallback() {

			@Override
			public void onChangeCurrentMember(Member member, CallbackContext callbackContext, GalnofenException exception) {
				hmiCallback.jsCallback(webViewId, serializerManager, params, member, callbackContext, exception);
			}

		};
	}

}
