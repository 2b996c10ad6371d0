package io.seltavex.android.sdk.content;

/**
 * Receives the steps of a code activation from the SDK. codeError is one of the
 * SeltavexCode.CODEERROR_* values.
 */
public interface ActivateCallback {

    void onActivateCodeStart(SeltavexCode code, int codeError);

    void onActivateCodeDone(SeltavexCode code, int codeError);

    void onCurrentUserUpdated(SeltavexUser user);
}
