package io.seltavex.android.sdk.unity;

/**
 * Implemented in Unity (AndroidJavaProxy): receives the code result as a JSON string.
 */
public interface CodeResultListenerUnity {
    void onCodeResultReturned(String json);
}
