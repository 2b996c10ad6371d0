/*
 * Stand-in for Google Play services' ConnectionResult (Play services is a host program on the phone, not here): the
 * result code the availability check gives.
 */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
