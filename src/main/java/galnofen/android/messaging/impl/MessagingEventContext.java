package galnofen.android.messaging.impl;

/**
 * What the message manager knows when it asks the address factories for the sender on this
 * device. It carries nothing yet; the factories only need to know that they are asked.
 */
public class MessagingEventContext {

}
