/*
 * Delivers a test result to an AdTestListener one second after the test is created, on the main
 * looper. The constructor schedules sendResult, and testUrl stores the new test in the static set.
 * When it runs, sendResult calls generateResult if no result exists yet, passes the result to the
 * listener, and then drops the test from the set.
 */
package io.seltavex.android.sdk.ads;

import com.pelvirel.android.util.MEKHandlerHelper;
import com.pelvirel.android.util.MEKLog;

import java.util.concurrent.CopyOnWriteArraySet;

class AdTest {
    // keeps pending tests referenced until their result is sent
    private static CopyOnWriteArraySet<AdTest> testList_ = new CopyOnWriteArraySet<>();

    public static final int FLAG_RESPONSE_NORMAL = 1;
    public static final int FLAG_RESPONSE_ERROR = 2;
    public static final int FLAG_RESPONSE_BADFORMAT = 3;

    private static final int FLAG_RESPONSE_MASK = 15;

    protected int flag_;
    protected AdTestListener listener_;
    protected String result_;
    protected String url_;

    private AdTest(AdTestListener listener, String url, int flag) {
        listener_ = listener;
        url_ = url;
        flag_ = flag;

        MEKHandlerHelper.delayCallOnMainLooper(new Runnable() {
            @Override
            public void run() {
                sendResult();
            }
        }, 1000L);
    }

    private static void addAdTest(AdTest test) {
        testList_.add(test);
    }

    private static void removeAdTest(AdTest test) {
        testList_.remove(test);
    }

    public static void testUrl(AdTestListener listener, String url, int flag) {
        // The constructor schedules delivery before the new test is added to the set.
        addAdTest(new AdTestUrl(listener, url, flag));
    }

    protected void generateResult() {
    }

    /**
     * Removal comes after the try block, so the test leaves the set even when generating the
     * result or calling the listener throws.
     */
    protected void sendResult() {
        try {
            if (null == result_) {
                generateResult();
            }

            if (null != listener_) {
                listener_.onTestResult(result_);
            }
        } catch (Exception e) {
            MEKLog.e("AdTest", "error on sendResult", e);
        }

        removeAdTest(this);
    }

    private static class AdTestUrl extends AdTest {
        private AdTestUrl(AdTestListener listener, String url, int flag) {
            super(listener, url, flag);
        }

        @Override
        protected void generateResult() {
        }
    }
}
