package galnofen.android.messaging;

import galnofen.android.App;

/**
 * An address that may send a message.
 */
public interface SourceAddress {

    AddressType getType();

    String getInstallId();

    App getApp();

}
