package galnofen.android.messaging;

/**
 * The kind of party a message address names.
 */
public enum AddressType {
    Member,
    Community
}
