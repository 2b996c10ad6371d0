package galnofen.bridge.messaging;

import galnofen.android.membership.Member;
import galnofen.android.messaging.FriendRequestMessages;
import galnofen.android.messaging.MemberTarget;
import galnofen.bridgehelper.LogUtil;
import galnofen.bridgehelper.ObjectManager;
import galnofen.bridgehelper.SerializationHelper;

/**
 * Static entry point for FriendRequestMessages.send. The target is the member whose handle the
 * host passes; the command goes back serialized, not executed.
 */
public class FriendRequestMessagesBridge {
    public static String send___SendFriendRequestCommand_Member(long memberId) {
        String argsJson = null;
        try {
            Member member = ObjectManager.getObject(memberId);
            assert(member != null);
            argsJson = SerializationHelper.serialize(FriendRequestMessages.send(new MemberTarget(member)), String.class);
        } catch (Exception e) {
            LogUtil.e("Exception:", e);
        }
        return argsJson;
    }
}
