package galnofen.android.messaging;

import galnofen.android.App;

/**
 * An address that may receive a message.
 */
public interface TargetAddress {

    AddressType getType();

    String getInstallId();

    App getApp();

}
