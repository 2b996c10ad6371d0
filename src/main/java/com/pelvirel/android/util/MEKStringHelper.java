package com.pelvirel.android.util;

public class MEKStringHelper {

    /**
     * Return a byte array from a string. If <cs> is not null, then use <cs> to convert
     * string. Otherwise use system default.
     * @param str
     * @param cs specify which charset to use
     * @return - result byte array
     */
    public static byte[] getBytesFromString(String str, String cs) {
        // Null gives an empty array, never null. An unsupported charset name falls back to the
        // platform default instead of throwing.
        if (str == null) {
            return new byte[0];
        } else if (cs != null) {
            try {
                return str.getBytes(cs);
            }
            catch (Exception ignored) {}
        }
        return str.getBytes();
    }
}
