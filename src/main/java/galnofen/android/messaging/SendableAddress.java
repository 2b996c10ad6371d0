package galnofen.android.messaging;

/**
 * A target address that a message may be sent to from this device.
 */
public interface SendableAddress extends TargetAddress {

}
