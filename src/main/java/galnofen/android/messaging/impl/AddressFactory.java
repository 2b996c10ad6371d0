package galnofen.android.messaging.impl;

import galnofen.android.impl.util.CompleteListener;
import galnofen.android.messaging.SourceAddress;
import galnofen.android.messaging.TargetAddress;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns one kind of address into its wire form and back. The message manager picks a factory by
 * the address class when sending and by {@link #getType()} when receiving.
 *
 * @param <S> The source address class, if this kind of party can send.
 * @param <T> The target address class.
 */
public interface AddressFactory<S extends SourceAddress, T extends TargetAddress> {

    S convertToSourceAddress(T original);

    T convertToTargetAddress(S original);

    JSONObject createJsonFromSourceAddress(S source) throws JSONException;

    JSONObject createJsonFromTargetAddress(T target) throws JSONException;

    /**
     * Resolves the wire form of a sender; the listener gets the address or the error.
     */
    void createSourceMessageAddress(MessageAddressData sourceData, CompleteListener<SourceAddress, Exception> listener);

    /**
     * Resolves the wire form of a recipient; the listener gets the address or the error.
     */
    void createTargetMessageAddress(MessageAddressData targetData, CompleteListener<TargetAddress, Exception> listener);

    /**
     * @return The sender on this device in this factory's kind, or null when there is none.
     */
    SourceAddress createCurrentUserSourceAddress(MessagingEventContext context);

    Class<? extends S>[] getSourceClass();

    Class<? extends T>[] getTargetClass();

    /**
     * @return The short key of this kind of address on the wire ("type" of an address).
     */
    String getType();

}
