package com.pelvirel.android.util;

/**
 * Time utilities
 */
public class MEKTime {

    /**
     * Get clock time with milliseconds precision
     * @return
     */
    public static long clockMilliSeconds() {
        // Wall-clock time. It jumps when the device clock changes, so do not use it to measure
        // intervals.
        return System.currentTimeMillis();
    }

    /**
     * Get clock time with seconds precision
     * @return
     */
    public static long clockSeconds() {
        return System.currentTimeMillis() / 1000;
    }



    /**
     * System time in milliseconds
     * @return
     */
    public static long systemMilliSeconds() {
        // nanoTime is monotonic with an arbitrary origin, so only differences mean anything.
        // Division truncates: 1,999,999 ns gives 1 ms.
        return System.nanoTime() / 1000000;
    }

    /**
     * System timer in nano
     * @return
     */
    public static long systemNanoSeconds() {
        return System.nanoTime();
    }

    /**
     * System time in seconds
     * @return
     */
    public static long systemSeconds() {
        return System.nanoTime() / 1000000000;
    }

}
