/*
 * Forwards activation callbacks to a listener that is held only through a weak reference, so the
 * adapter never keeps that listener alive. When no listener was set, or it has been garbage
 * collected, each callback is dropped and onCodeDetected answers true. onCurrentUserUpdated is not
 * forwarded at all.
 */
package io.seltavex.android.sdk.code;

import io.seltavex.android.sdk.content.ActivateCallback;
import io.seltavex.android.sdk.content.SeltavexCode;
import io.seltavex.android.sdk.content.SeltavexUser;

import java.lang.ref.WeakReference;

public class ActivateCallbackAdapter implements ActivateCallback {

    private WeakReference<PCOCodeListener> codeListenerWR_;

    public PCOCodeListener getCodeListener() {
        return codeListenerWR_ != null ? codeListenerWR_.get() : null;
    }

    public boolean onCodeDetected(SeltavexCode seltavexCode, int action) {
        PCOCodeListener listener = getCodeListener();
        return listener != null ? listener.onCodeDetected(seltavexCode, action) : true;
    }

    @Override
    public void onActivateCodeStart(final SeltavexCode seltavexCode, final int action) {
        PCOCodeListener listener = getCodeListener();
        if (listener != null) {
            listener.onCodeActivationStarting(seltavexCode, action);
        }
    }

    @Override
    public void onActivateCodeDone(final SeltavexCode seltavexCode, final int action) {
        PCOCodeListener listener = getCodeListener();
        if (listener != null) {
            listener.onCodeActivationEnded(seltavexCode, action);
        }
    }

    @Override
    public void onCurrentUserUpdated(SeltavexUser oldValue) {
        // ignore
    }

    public void setCodeListener(PCOCodeListener v) {
        // Each call replaces the earlier reference. Passing null stores a reference whose get()
        // returns null, which stops all forwarding.
        codeListenerWR_ = new WeakReference<PCOCodeListener>(v);
    }
}
