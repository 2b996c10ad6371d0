package galnofen.android.messaging.impl;

import galnofen.android.App;
import galnofen.android.membership.Member;
import galnofen.android.messaging.AddressType;

/**
 * Represents a user address.
 * 
 * A user address is valid as both target and source.
 * 
 */
public abstract class MemberAddress<T extends MemberAddress> extends BaseAddress<T> {

    /**
     * The member itself.
     */
    private Member member;

    /**
     * Allows you to join concrete install ID's and app information into an
     * address.
     * 
     * @param member
     *            The member who represents a target or the source.
     * @param installId
     *            The install ID of the user.
     * @param app
     *            The app information of the user.
     */
    protected MemberAddress(Member member, String installId, App app) {
        super(installId, app);
        // Not null-checked here, but MemberAddressFactory's JSON methods dereference it.
        this.member = member;
    }

    /**
     * @return The member object.
     */
    public Member getMember() {
        return member;
    }

    @Override
    public AddressType getType() {
        // Shared by MemberSource and MemberTarget, so the type alone does not say whether an
        // address is a source or a target.
        return AddressType.Member;
    }

}
