/*
 * Told, with no arguments, when the opt-out state changes.
 */
package galnofen.android.impl;

public interface OptOutChangeCallback {

    void onOptOutChange();
}
