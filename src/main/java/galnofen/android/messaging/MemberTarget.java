package galnofen.android.messaging;

import galnofen.android.App;
import galnofen.android.membership.Member;
import galnofen.android.messaging.impl.MemberAddress;

/**
 * Represents a member that is the recipient of a message.
 */
public class MemberTarget extends MemberAddress<MemberTarget> implements TargetAddress, SendableAddress {

    /**
     * Constructs a target without install ID and app.
     * 
     * @param member
     *            The member who receives the message.
     */
    public MemberTarget(Member member) {
        // Unlike MemberSource this is public and a SendableAddress, so callers can pass it to
        // FriendRequestMessages.send.
        super(member, null, null);
    }
    
    /**
     * Allows you to join concrete install ID's and app information into an address.
     * 
     * @param member
     *            The member who receives the message.
     * 
     * @param installId
     *            The install ID of the member who receives the message.
     * 
     * @param app
     *            The app of the member who receives the message.
     */
    public MemberTarget(Member member, String installId, App app) {
        // Install ID and app may be null, as the one-argument constructor passes.
        super(member, installId, app);
    }

}
