/*
 * Receives code detection and activation start and end events, each given the code and an int
 * action.
 */
package io.seltavex.android.sdk.code;

import io.seltavex.android.sdk.content.SeltavexCode;

public interface PCOCodeListener {

    boolean onCodeDetected(SeltavexCode seltavexCode, int action);

    void onCodeActivationStarting(SeltavexCode seltavexCode, int action);

    void onCodeActivationEnded(SeltavexCode seltavexCode, int action);
}
