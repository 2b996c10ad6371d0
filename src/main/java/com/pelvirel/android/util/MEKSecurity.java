/*
 * Computes the MD5 digest of a string's bytes in the platform default charset and returns it as
 * lowercase hex, or an empty string if hashing throws.
 */
package com.pelvirel.android.util;

import java.security.MessageDigest;

/**
 * Security helper class
 */
public class MEKSecurity {

    public static String md5(String string) {
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance("MD5");
            digest.update(string.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                int byteValue = messageDigest[i] & 0xff;
                // Pads bytes below 0x10 with a leading zero so each byte gives exactly two hex
                // digits; for example 0x0a becomes "0a", 32 characters in all.
                if (byteValue < 0x10) hexString.append('0');
                hexString.append(Integer.toHexString(byteValue));
            }
            return hexString.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }

}
