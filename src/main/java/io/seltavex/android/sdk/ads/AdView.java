/*
 * Shows an ad in a WebView child and reports its lifecycle to an AdViewListener through a state
 * field that moves from initialized to loading to completed or failed, and to destroyed. loadAd
 * needs a unit id and a size. It sizes the WebView in pixels and loads generated banner HTML, and
 * the WebViewClient pairs page starts with page finishes to decide when the load completes or
 * fails. Taps on links never navigate the WebView itself but go to AdViewManager. The callbacks
 * for leaving and returning to the app fire only after a completed load, and destroy releases the
 * WebView.
 */
package io.seltavex.android.sdk.ads;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.http.SslError;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelvirel.android.util.MEKLog;

import io.seltavex.android.sdk.R;

import java.util.ArrayList;
import java.util.Random;

public class AdView
        extends ViewGroup {
    public static final String AD_UNIT_ID_TEST = "io.seltavex.ads.ad_unit_id.test.banner";

    /** @hide */
    private static final String TAG = AdView.class.getSimpleName();

    private class AdWebViewClient
            extends WebViewClient {
        /**
         * Holds the pages started but not yet finished during the current load; loadAd clears it,
         * and the load completes when it empties.
         */
        private ArrayList<String> loadingUrls = new ArrayList<String>();

        @Override
        public void onPageFinished(WebView view, String url) {
            // Callbacks arriving outside a load are ignored. Example: start A, start B, then
            // finish A leaves one entry; finishing B empties the list and completes the load. A
            // finish for a URL that never started fails the load with code 1.
            if (isLoading()) {
                boolean foundUrl = false;
                int count = loadingUrls.size();

                for (int i = 0 ; i < count ; ++i) {
                    if (loadingUrls.get(i).equals(url)) {
                        loadingUrls.remove(i);
                        foundUrl = true;
                        break;
                    }
                }

                if (!foundUrl) {
                    MEKLog.e(TAG, "Error: page finished but never started: " + url);
                    loadFailed(1);
                } else if (loadingUrls.size() == 0) {
                    loadCompleted();
                }
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (isLoading()) {
                loadingUrls.add(url);
            }
        }

        @Override
        public void onReceivedError (WebView view,
                int errorCode,
                String description,
                String failingUrl) {
            // Any reported error fails the whole load with code 3, but loadFailed ignores it
            // unless a load is in progress.
            loadFailed(3);
        }

        @Override
        public void onReceivedSslError (WebView view, SslErrorHandler handler, SslError error) {
            // The load of that resource is cancelled; the view's state is not changed here.
            handler.cancel();
            MEKLog.e(TAG, "Error: SSL error occurred and loading is cancelled!");
        }

        /**
         * Returning true keeps the WebView from navigating on its own. The URL goes to
         * AdViewManager, and the listener is told the app is being left only when that call
         * returns true and the load has completed.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {
                if (AdViewManager.getInstance().adViewLeftApplication(AdView.this, url)) {
                    leftApplication();
                }
            } catch (Exception e) {
                MEKLog.e(TAG , "shouldOverrideUrlLoading Exception:" , e);
            }

            return true;
        }
    }

    private class AdWebView extends WebView {
        public AdWebView(Context context) {
            super(context);
        }

        @SuppressWarnings("unused")
        public AdWebView(Context context, AttributeSet attrs){
            this(context, attrs, 0);
        }

        @SuppressWarnings("unused")
        public AdWebView(Context context, AttributeSet attrs, int defStyle){
            super(context, attrs, defStyle);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Clears the flag that loadCompleted sets, on the first draw after a completed load.
            if (mWaitingForFirstShow && state == STATE_LOADCOMPLETED) {
                mWaitingForFirstShow = false;
            }

            super.onDraw(canvas);
        }
    }

    private static final int STATE_INITIALIZED = 1;
    private static final int STATE_LOADING = 2;
    private static final int STATE_LOADCOMPLETED = 3;
    private static final int STATE_LOADFAILED = 4;
    private static final int STATE_DESTROYED = 5;

    /**
     * Holds one of the STATE_ constants; init starts it at STATE_INITIALIZED.
     */
    private int state;
    private AdViewListener mAdViewListener;
    private String mAdUnitId;
    private AdSize mAdSize;
    private boolean mWaitingForFirstShow;
    private AdWebView mWebView;
    private AdWebViewClient mWebViewClient;
    /**
     * 0 after a successful load, and 1 or 3 after a failed one; otherwise it keeps the value from
     * the last load.
     */
    private int mErrorCode;

    public AdView(Context context) {
        super(context);
        init(context);
    }

    public AdView(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    /**
     * The unit id and size come from XML attributes; an absent or unrecognized size leaves mAdSize
     * null, so setAdSize can still fill it.
     */
    public AdView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);

        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.AdView, defStyle, 0
        );

        try {
            mAdUnitId = a.getString(R.styleable.AdView_pcoAdUnitId);
            mAdSize = AdSize.create(a.getString(R.styleable.AdView_pcoAdSize));
        } finally {
            // Recycling in finally returns the TypedArray even if reading an attribute throws.
            a.recycle();
        }

        init(context);
    }

    private void init(Context context) {
        mWebView = new AdWebView(context);
        // The generated banner HTML uses an onclick script to toggle the width of its label.
        mWebView.getSettings().setJavaScriptEnabled(true);
        addView(mWebView);
        mWebViewClient = new AdWebViewClient();
        mWebView.setWebViewClient(mWebViewClient);
        state = STATE_INITIALIZED;
    }

    private void leftApplication() {
        if (STATE_LOADCOMPLETED == state) {
            try {
                if (null != mAdViewListener) {
                    mAdViewListener.onAdViewLeftApplication(this);
                }
            } catch (Exception e) {
                MEKLog.e(TAG , "Exception in leftApplication: " , e);
            }
        }
    }

    private void loadCompleted() {
        // Only a load in progress can complete, and the state changes before the listener runs, so
        // a listener that calls loadAd again is not refused as still loading.
        if (STATE_LOADING == state) {
            try {
                state = STATE_LOADCOMPLETED;
                mErrorCode = 0;
                mWaitingForFirstShow = true;
                mWebView.setVisibility(VISIBLE);
                if (null != mAdViewListener) {
                    mAdViewListener.onAdViewLoaded(this);
                }
            } catch (Exception e) {
                MEKLog.e(TAG , "Exception in loadCompleted: " , e);
            }
        }
    }

    private void loadFailed(int errorCode) {
        if (STATE_LOADING == state) {
            try {
                MEKLog.i(TAG, "loading ad failed!");
                state = STATE_LOADFAILED;
                mErrorCode = errorCode;
                // Stops the remaining page loads; any page callbacks that still arrive are ignored
                // because the state is no longer loading.
                mWebView.stopLoading();

                if (null != mAdViewListener) {
                    mAdViewListener.onAdViewFailedToLoad(this);
                }
            } catch (Exception e) {
                MEKLog.e(TAG , "Exception in loadFailed: " , e);
            }
        }
    }

    /** @hide */
    private void loadTestAd220100Banner() {
        // banIndex picks one sub-banner and imgIndex is 1-based within that banner's link list.
        // Example: banIndex 2 and imgIndex 3 load gamer-sub-banner3.jpg linked to targetUrl[2][2],
        // gamer/destiny.
        String[] subbanner = new String[] {
                "seltavex-sub-banner",
                "geek-sub-banner",
                "gamer-sub-banner",
                "japan-sub-banner",
                "designer-sub-banner"
        };

        String[][] targetUrl = new String[][] {
            new String[] {
                "geek",
                "gamer",
                "tokyo",
                "designer"
            },
            new String[] {
                "geek/nendroid",
                "geek/marvel",
                "geek/pokemon",
                "geek/LOL"
            },
            new String[] {
                "gamer/overwatch",
                "gamer/LOL",
                "gamer/destiny",
                "gamer/darksouls"
            },
            new String[] {
                "tokyo/collectibles",
                "tokyo/apparel",
                "tokyo/lifestyle",
                "tokyo/blindbox"
            },
            new String[] {
                "designer/collectibles",
                "designer/apparel",
                "designer/phone-cases",
                "designer/plushies"
            },
        };

        int banIndex, imgIndex;
        Random rand = new Random();
        String urlCdnHeader = "https://cdn.shopify.com/s/files/1/1011/3138/t/50/assets/";
        String bgcCode = "<style>.abgc{height:15px;position:absolute;right:0px;top:0px;text-rendering:geometricPrecision;width:15px;z-index:9020;background:#cdcccc;}</style><div id='abgc' class='abgc' dir='ltr' style='width: 15px; height: 15px; font-size: 10px; white-space: nowrap' onclick='changesize();'>SeltaVex Ads</div><script>function changesize() {var w = "
                + "document.getElementById('abgc').clientWidth;if (w == 15) document.getElementById('abgc').style.width = '75px';else document.getElementById('abgc').style.width = '15px';}</script>";
        String htmlCode = "<html><body style='margin: 0px;'>";
        htmlCode += String.format("<a href='https://www.adshop.example/collections/%3$s'><img style='-webkit-user-select: none' src='%1$s%2$s'></a>%4$s</body></html>",
                urlCdnHeader,
                subbanner[banIndex = rand.nextInt(subbanner.length)]
                        + (imgIndex = rand.nextInt(targetUrl[banIndex].length)+1)
                        + ".jpg",
                targetUrl[banIndex][imgIndex-1],
                bgcCode
                );

        setBackgroundColor(0xff0000ff);
        mWebView.setBackgroundColor(0xffb3b3b3);

        // The HTML is loaded inline, and the page callbacks it triggers are what move the state to
        // completed.
        mWebView.loadDataWithBaseURL("about:blank", htmlCode, "text/html", "UTF-8", null);
    }

    /**
     * A second call does nothing. mWebView is null afterwards, and loadAd checks for
     * STATE_DESTROYED before touching it.
     */
    public void destroy() {
        if (state != STATE_DESTROYED) {
            state = STATE_DESTROYED;
            removeView(mWebView);
            mWebView.stopLoading();
            mWebView.destroy();
            mWebView = null;
        }
    }

    public AdViewListener getAdListener() {
        return mAdViewListener;
    }

    public AdSize getAdSize() {
        return mAdSize;
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public boolean isLoading() {
        return state == STATE_LOADING;
    }

    /**
     * Refuses while loading, after destroy, or without a unit id or size, and the only sign is a
     * log entry. A completed or failed load may be started again.
     */
    public void loadAd() {
        if (state == STATE_LOADING) {
            MEKLog.e(TAG, "Error: can not load while loading!");
        } else if (state == STATE_DESTROYED) {
            MEKLog.e(TAG, "Error: can not load after destroyed!");
        } else if (null == mAdUnitId) {
            MEKLog.e(TAG, "Error: no ad unit id set for loading!");
        } else if (null == mAdSize) {
            MEKLog.e(TAG, "Error: no ad size set for loading!");
        } else {
            state = STATE_LOADING;
            // Drops URLs left over from an earlier load so that they cannot keep this one from
            // completing.
            mWebViewClient.loadingUrls.clear();

            if (mAdSize.getType() == AdSize.TYPE_BANNER) {
                // Banner sizes are fixed at 220 by 100 dp; at density 2.0 the WebView is laid out
                // at 440 by 200 px.
                mAdSize = new AdSize(AdSize.TYPE_BANNER, 220, 100);
            }

            mWebView.setLayoutParams(
                    new LayoutParams(
                            mAdSize.getWidthInPixels(getContext()),
                            mAdSize.getHeightInPixels(getContext())
                    )
            );

            loadTestAd220100Banner();
        }
    }

    /**
     * Places each visible child at the top-left corner at its measured size.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();

        for (int i = 0; i < count; ++i) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }

            final int childLeft = 0;
            final int childTop = 0;

            child.layout(
                    childLeft,
                    childTop,
                    childLeft + child.getMeasuredWidth(),
                    childTop + child.getMeasuredHeight()
            );
        }
    }

    /**
     * Takes the largest visible child, raises it to the suggested minimum, and lets the parent's
     * spec constrain it. The child state is shifted for the height so that a too-small flag lands
     * in the height bits.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int count = getChildCount();
        int maxHeight = 0;
        int maxWidth = 0;
        int childState = 0;

        for (int i = 0; i < count; ++i) {
            final View child = getChildAt(i);

            if (child.getVisibility() == GONE) {
                continue;
            }

            measureChild(child, widthMeasureSpec, heightMeasureSpec);

            maxWidth = Math.max(maxWidth, child.getMeasuredWidth());
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());

            childState = combineMeasuredStates(childState, child.getMeasuredState());
        }

        maxWidth = Math.max(maxWidth, getSuggestedMinimumWidth());
        maxHeight = Math.max(maxHeight, getSuggestedMinimumHeight());

        setMeasuredDimension(
                resolveSizeAndState(maxWidth, widthMeasureSpec, childState),
                resolveSizeAndState(maxHeight, heightMeasureSpec, childState << MEASURED_HEIGHT_STATE_SHIFT)
        );
    }

    public void pause() {
    }

    public void resume() {
    }

    protected void returnToApplication() {
        // Like leftApplication, this fires only after a completed load.
        if (STATE_LOADCOMPLETED == state) {
            try {
                if (null != mAdViewListener) {
                    mAdViewListener.onAdViewReturnedToApplication(this);
                }
            } catch (Exception e) {
                MEKLog.e(TAG , "Exception in returnToApplication: " , e);
            }
        }
    }

    public void setAdListener(AdViewListener listener) {
        mAdViewListener = listener;
    }

    /**
     * Accepted only while mAdSize is null, so a size read from XML or fixed by loadAd blocks it.
     */
    public void setAdSize(AdSize size) {
        if (null != mAdSize) {
            MEKLog.e(TAG, "Error: can not set ad size more than once!");
        } else {
            mAdSize = size;
        }
    }

    /**
     * Accepted only while no unit id is set, including one read from the XML attribute.
     */
    public void setAdUnitId(String adUnitId) {
        if (null != mAdUnitId) {
            MEKLog.e(TAG, "Error: can not set ad unit id more than once!");
        } else {
            mAdUnitId = adUnitId;
        }
    }

    /**
     * False lets children show their pressed state without the delay used for scrolling
     * containers.
     */
    @Override
    public boolean shouldDelayChildPressedState() {
        return false;
    }

}
