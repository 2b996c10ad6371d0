package io.seltavex.android.sdk.content;

import android.net.Uri;

/**
 * The content provider of the central app, which shares its logged in user (columns
 * "username" and "usertoken").
 */
public final class SeltavexProviderContract {

    public static final Uri URI_CURRENTSUER = Uri.parse("content://io.seltavex.centralapp/currentuser");

    private SeltavexProviderContract() {
    }
}
