package galnofen.android.messaging;

import galnofen.android.App;
import galnofen.android.membership.Member;
import galnofen.android.messaging.impl.MemberAddress;

/**
 * Represents a member that is the sender of a message. 
 * 
 */
public class MemberSource extends MemberAddress<MemberSource> implements SourceAddress {

    /**
     * Constructs a source without install ID and app.
     * 
     * @param member
     *            The Member who represents the source.
     */
    protected MemberSource(Member member) {
        // Both constructors are protected, so instances come only from subclasses such as
        // MemberAddressFactory.MemberSourceImpl.
        this(member, null, null);
    }
    
    /**
     * Allows you to join concrete install ID's and app information into an address.
     * 
     * @param member
     *            The member who represents the source.
     * 
     * @param installId
     *            The install ID of the member who represents this source.
     * 
     * @param app
     *            The app which this message is from.
     */
    protected MemberSource(Member member, String installId, App app) {
        // Install ID and app may be null, as the one-argument constructor passes.
        super(member, installId, app);
    }

}
