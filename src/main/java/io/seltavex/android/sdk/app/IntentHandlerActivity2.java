package io.seltavex.android.sdk.app;

/**
 * The second entry for code intents, declared with its own intent filters in the manifest. It
 * behaves as {@link IntentHandlerActivity}.
 */
public class IntentHandlerActivity2 extends IntentHandlerActivity {
}
