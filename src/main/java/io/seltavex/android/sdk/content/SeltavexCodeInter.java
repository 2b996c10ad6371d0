/*
 * Exposes the protected putCodeToIntent as a public static call for callers outside this package.
 */
package io.seltavex.android.sdk.content;

import android.content.Intent;

public class SeltavexCodeInter {
    public static void putCodeToIntent(SeltavexCode code, Intent intent) {
        code.putCodeToIntent(intent);
  }
}
