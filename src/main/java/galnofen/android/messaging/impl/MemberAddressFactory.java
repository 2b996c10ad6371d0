/*
 * Builds and converts member addresses for messaging. It turns a member target into a source and
 * back, writes either one as JSON that carries only the member ID, and resolves incoming address
 * data by looking the member ID up through the MemberRegulator. Lookups report through a
 * CompleteListener with either an address or a MessageException. MemberSourceImpl is needed
 * because the MemberSource constructors are protected, so this package uses a subclass to create
 * sources.
 */
package galnofen.android.messaging.impl;

import java.util.ArrayList;
import java.util.HashMap;

import galnofen.android.App;
import galnofen.android.GalnofenException;
import galnofen.android.impl.ExceptionManager;
import galnofen.android.impl.util.CompleteListener;
import galnofen.android.impl.util.regulator.CollectorListener;
import galnofen.android.membership.Member;
import galnofen.android.membership.Members;
import galnofen.android.membership.impl.MemberRegulator;
import galnofen.android.messaging.MemberSource;
import galnofen.android.messaging.MemberTarget;
import galnofen.android.messaging.MessageException;
import galnofen.android.messaging.SourceAddress;
import galnofen.android.messaging.TargetAddress;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Factory used to create user addresses.
 * 
 */
public class MemberAddressFactory extends BaseAddressFactory<MemberSource, MemberTarget> implements AddressFactory<MemberSource, MemberTarget> {

    /**
     * Concrete subclass that lets this package construct {@link MemberSource} instances.
     */
    static final class MemberSourceImpl extends MemberSource {

        /**
         * Leaves app and install ID null; the lookup path fills them in afterwards, the
         * current-user path does not.
         */
        protected MemberSourceImpl(Member member) {
            super(member);
        }

        /**
         * Used by convertToSourceAddress and MemberSourceSerializer to carry app and install ID
         * directly.
         */
        protected MemberSourceImpl(Member member, String installId, App app) {
            super(member, installId, app);
        }

    }

    /**
     * State keeper of user addresses.
     */
    private final MemberRegulator regulator;

    /**
     * Constructor takes in the regulator.
     * 
     * @param regulator
     *            The regulator.
     */
    public MemberAddressFactory(MemberRegulator regulator) {
        this.regulator = regulator;
    }

    @Override
    public MemberSource convertToSourceAddress(final MemberTarget original) {
        // Copies member, install ID and app, so the delivery details survive the conversion; a
        // null original throws NullPointerException.
        return new MemberSourceImpl(original.getMember(), original.getInstallId(), original.getApp());
    }

    @Override
    public MemberTarget convertToTargetAddress(final MemberSource original) {
        return new MemberTarget(original.getMember(), original.getInstallId(), original.getApp());
    }

    /**
     * Returns null when Members.getCurrent has no member, so callers must handle a missing sender;
     * the source built here has no app or install ID.
     */
    @Override
    public SourceAddress createCurrentUserSourceAddress(final MessagingEventContext context) {
        Member currentMember = Members.getCurrent();

        MemberSource source = null;
        if(currentMember != null) {
            source = new MemberSourceImpl(currentMember);
        }

        return source;
    }

    @Override
    public JSONObject createJsonFromSourceAddress(MemberSource source) throws JSONException {
        // Only the member ID is added, unlike the serializers, which embed the whole member.
        JSONObject json = createJsonWithAppAndInstallId(source);
        json.put("memberId", source.getMember().getMemberId());
        return json;
    }

    @Override
    public JSONObject createJsonFromTargetAddress(MemberTarget target) throws JSONException {
        JSONObject json = createJsonWithAppAndInstallId(target);
        json.put("memberId", target.getMember().getMemberId());
        return json;
    }

    @Override
    public void createSourceMessageAddress(final MessageAddressData sourceData,
            final CompleteListener<SourceAddress, Exception> listener) {
        try {
            // Read inside the try, so a null sourceData throws here and is reported to the
            // listener as a MessageException.
            final String memberIdToFind = sourceData.getMemberId();
            this.regulator.findMemberByMemberId(memberIdToFind, new CollectorListener<String, Member>() {

                @Override
                public void onComplete(ArrayList<Member> result, HashMap<String, GalnofenException> errors) {

                    // Any reported error counts as not found, even when the result also holds a
                    // matching member.
                    if(errors == null || errors.isEmpty()) {
                        /*
                         * Ensure that the user id matches the result.
                         */
                        for(Member userFound : result) {
                            // Only an exact ID match is accepted: with result [A, B] and requested
                            // ID B, B becomes the source.
                            if(userFound.getMemberId().equals(memberIdToFind)) {
                                MemberSourceImpl sourceAddr = new MemberSourceImpl(userFound);
                                // Copies app and install ID from the incoming data before the
                                // address is reported.
                                fillInAppAndInstallIdForAddress(sourceData, sourceAddr);
                                listener.onComplete(sourceAddr, null);
                                // Returning here keeps the listener from also getting "Member not
                                // found" below.
                                return;
                            }
                        }
                        // Reached when no member has the requested ID, including an empty result.
                        listener.onComplete(null, ExceptionManager.newException(MessageException.class, "Member not found"));
                    } else {
                        listener.onComplete(null, ExceptionManager.newException(MessageException.class, "Member not found"));
                    }
                }
            });
        } catch (Exception ex) {
            // Exceptions thrown by the lookup call are wrapped in a MessageException and sent to
            // the listener rather than rethrown.
            listener.onComplete(null, ExceptionManager.newException(MessageException.class, ex));
        }
    }

    /**
     * Same lookup and matching rules as createSourceMessageAddress, but builds a MemberTarget;
     * keep the two in step when changing either.
     */
    @Override
    public void createTargetMessageAddress(final MessageAddressData targetData,
            final CompleteListener<TargetAddress, Exception> listener) {
        try {
            final String targetUserIdToFind = targetData.getMemberId();
            regulator.findMemberByMemberId(targetUserIdToFind, new CollectorListener<String, Member>() {

                @Override
                public void onComplete(ArrayList<Member> result, HashMap<String, GalnofenException> errors) {

                    if(errors == null || errors.isEmpty()) {
                        
                        /*
                         * Ensure that the user id matches the result.
                         */
                        for(Member userFound : result) {
                            if(userFound.getMemberId().equals(targetUserIdToFind)) {
                                MemberTarget targetAddr = new MemberTarget(userFound);
                                fillInAppAndInstallIdForAddress(targetData, targetAddr);
                                listener.onComplete(targetAddr, null);
                                return;
                            }
                        }
                        // Also reached for an empty result, since the loop then never runs.
                        listener.onComplete(null, ExceptionManager.newException(MessageException.class, "Member not found"));
                    } else {
                        listener.onComplete(null, ExceptionManager.newException(MessageException.class, "Member not found"));
                    }
                }
            });
        } catch (Exception ex) {
            listener.onComplete(null, ExceptionManager.newException(MessageException.class, ex));
        }
    }

    @Override
    public Class<? extends MemberSource>[] getSourceClass() {
        // Both the public type and the package subclass are listed, so a source of either class is
        // covered by this factory.
        return new Class[] {MemberSource.class, MemberSourceImpl.class};
    }

    @Override
    public Class<? extends MemberTarget>[] getTargetClass() {
        return new Class[] {MemberTarget.class};
    }

    @Override
    public String getType() {
        return "m"; // short key for "member".
    }

}
