package galnofen.android.messaging.impl;

import galnofen.android.messaging.SourceAddress;
import galnofen.android.messaging.TargetAddress;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes and reads the install part of an address's wire form for the concrete factories. The
 * app is not carried: App has nothing to write.
 */
public abstract class BaseAddressFactory<S extends SourceAddress, T extends TargetAddress> implements AddressFactory<S, T> {

    /**
     * A factory whose kind of party cannot be the sender on this device has none.
     */
    @Override
    public SourceAddress createCurrentUserSourceAddress(MessagingEventContext context) {
        return null;
    }

    /**
     * @return A new wire form holding the address's "installId", where it has one.
     */
    protected JSONObject createJsonWithAppAndInstallId(BaseAddress<?> address) throws JSONException {
        JSONObject json = new JSONObject();
        json.putOpt("installId", address.getInstallId());
        return json;
    }

    /**
     * Copies the install of a received wire form onto the resolved address.
     */
    protected void fillInAppAndInstallIdForAddress(MessageAddressData data, BaseAddress<?> address) {
        address.setInstallId(data.getInstallId());
    }

}
