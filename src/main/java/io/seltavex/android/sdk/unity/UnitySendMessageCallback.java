package io.seltavex.android.sdk.unity;

import com.unity3d.player.UnityPlayer;

/**
 * Sends a message to a method of a Unity game object through UnityPlayer.UnitySendMessage.
 */
public class UnitySendMessageCallback {

    private String gameObjectName_;
    private String methodName_;

    public UnitySendMessageCallback(String gameObjectName, String methodName) {
        gameObjectName_ = gameObjectName;
        methodName_ = methodName;
    }

    public void invoke(String message) {
        UnityPlayer.UnitySendMessage(gameObjectName_, methodName_, message);
    }
}
