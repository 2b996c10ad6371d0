package io.seltavex.android.sdk.unity;

/**
 * Implemented in Unity (AndroidJavaProxy): receives results and, in code adapter mode, the code
 * events, each code as a JSON string. onCodeDetected returns whether to activate the code.
 */
public interface PCOCodeListenerUnity {

    void onCodeResultReturned(String json);

    boolean onCodeDetected(String codeJson, int codeError);

    void onCodeActivationStarting(String codeJson, int codeError);

    void onCodeActivationEnded(String codeJson, int codeError);
}
