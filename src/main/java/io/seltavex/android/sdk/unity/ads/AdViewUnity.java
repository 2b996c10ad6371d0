/*
 * Places an AdView banner over the current activity's content and relays its load and navigation
 * events to an AdListenerUnity. create builds the view on the UI thread and attaches it with
 * addContentView. The banner is positioned either by gravity or, for POSITION_ABSOLUTE, by left
 * and top margins. Later calls also post to the UI thread and act on the mAdView that create
 * assigned, so create must be called first. getAdSize and getErrorCode instead read mAdView
 * directly on the caller's thread.
 */
package io.seltavex.android.sdk.unity.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

import io.seltavex.android.sdk.ads.AdSize;
import io.seltavex.android.sdk.ads.AdView;
import io.seltavex.android.sdk.ads.AdViewListener;

public class AdViewUnity extends AdViewListener
{
    /**
     * Every view change runs on this activity's UI thread, and its content view receives the
     * banner.
     */
    private Activity mActivity;
    /**
     * Stays null until create's runnable has run.
     */
    private AdView mAdView;
    /**
     * May be null; forwarded events are then dropped.
     */
    private AdListenerUnity mListener;
    /**
     * Last offsets given to updatePosition; both stay 0 until it runs.
     */
    private int mPosX;
    private int mPosY;

//////////////////////////////////////////////////////////////////////////////////////////////////////

    public static final int POSITION_TOP         = 0;
    public static final int POSITION_BOTTOM      = 1;
    public static final int POSITION_TOP_LEFT    = 2;
    public static final int POSITION_TOP_RIGHT   = 3;
    public static final int POSITION_BOTTOM_LEFT = 4;
    public static final int POSITION_BOTTOM_RIGHT= 5;
    public static final int POSITION_ABSOLUTE    = 6;

//////////////////////////////////////////////////////////////////////////////////////////////////////

    public AdViewUnity(AdListenerUnity listener)
    {
        // Reads the activity that UnityPlayer holds at construction time; later changes to it are
        // not picked up.
        this(UnityPlayer.currentActivity, listener);
    }

    public AdViewUnity(Activity activity, AdListenerUnity listener)
    {
        mActivity = activity;
        mListener = listener;
    }

//////////////////////////////////////////////////////////////////////////////////////////////////////

    private void updatePosition(int posX, int posY)
    {
        mPosX = posX;
        mPosY = posY;

        // The cast requires params that are already FrameLayout.LayoutParams. In create, those
        // params are set on mAdView before the first call, and every caller runs on the UI thread.
        final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mAdView.getLayoutParams();

        params.leftMargin = posX;
        params.topMargin = posY;

        // Setting the params again makes the changed margins take effect in the next layout pass.
        mAdView.setLayoutParams(params);
    }

//////////////////////////////////////////////////////////////////////////////////////////////////////

    public void create(final String publisherId, final AdSize adSize, final int position, final int posX, final int posY)
    {
        mActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // The view is created inside the posted runnable, so its construction happens on
                // the UI thread.
                mAdView = new AdView(mActivity);

                mAdView.setBackgroundColor(Color.TRANSPARENT);
                mAdView.setAdUnitId(publisherId);
                mAdView.setAdSize(adSize);
                // This object receives the view's callbacks and forwards them to mListener.
                mAdView.setAdListener(AdViewUnity.this);

                final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

                // Positions other than POSITION_ABSOLUTE ignore posX/posY and leave mPosX/mPosY
                // unchanged. For example, position 4 gives BOTTOM|LEFT.
                switch (position)
                {
                    // The params are set on the view first because updatePosition reads them back
                    // from mAdView. The same object is then passed to addContentView, so the
                    // margins carry over.
                    case POSITION_ABSOLUTE     : mAdView.setLayoutParams(params); updatePosition(posX, posY); break;
                    case POSITION_TOP          : params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;    break;
                    case POSITION_TOP_LEFT     : params.gravity = Gravity.TOP | Gravity.LEFT;                 break;
                    case POSITION_TOP_RIGHT    : params.gravity = Gravity.TOP | Gravity.RIGHT;                break;
                    case POSITION_BOTTOM       : params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL; break;
                    case POSITION_BOTTOM_LEFT  : params.gravity = Gravity.BOTTOM | Gravity.LEFT;              break;
                    case POSITION_BOTTOM_RIGHT : params.gravity = Gravity.BOTTOM | Gravity.RIGHT;             break;
                }

                // Adds the banner on top of the existing content instead of replacing it.
                mActivity.addContentView(mAdView, params);
            }
        });
    }

//////////////////////////////////////////////////////////////////////////////////////////////////////

    public void createBottomBanner(String publisherId)
    {
        // POSITION_BOTTOM centres the banner horizontally, so the zero offsets are never used.
        create(publisherId, new AdSize(1), POSITION_BOTTOM, 0, 0);
    }

//////////////////////////////////////////////////////////////////////////////////////////////////////

    public void createInPixelRect(final String publisherId, final int posX, final int posY, final int width, final int height)
    {
        // Width and height go through AdSize.convertPixelsToDpCeilInt to build the size, while
        // posX/posY are used directly as pixel margins.
        create(publisherId,
               new AdSize(AdSize.convertPixelsToDpCeilInt(width, mActivity), AdSize.convertPixelsToDpCeilInt(height, mActivity)),
               POSITION_ABSOLUTE,
               posX,
               posY);
    }

//////////////////////////////////////////////////////////////////////////////////////////////////////

    public void destroy()
    {
        mActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // The SDK view is destroyed before it is detached. The removal is skipped when the
                // view has no parent or its parent is not a ViewGroup, and mAdView keeps its
                // reference afterwards.
                mAdView.destroy();

                final ViewParent parent = mAdView.getParent();

                if (parent != null && parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(mAdView);
                }
            }
        });
    }

    public AdSize getAdSize()
    {
        // Not posted to the UI thread; mAdView must already exist when this is called.
        return mAdView.getAdSize();
    }

    public int getErrorCode()
    {
        return mAdView.getErrorCode();
    }

    public int getPosX()
    {
        // A queued setPos call only shows here after its runnable has run.
        return mPosX;
    }

    public int getPosY()
    {
        return mPosY;
    }

//////////////////////////////////////////////////////////////////////////////////////////////////////

    public void hide()
    {
        mActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // GONE also removes the banner from layout, so it no longer takes up space; show
                // reverses both steps.
                mAdView.setVisibility(View.GONE);
                mAdView.pause();
            }
        });
    }

//////////////////////////////////////////////////////////////////////////////////////////////////////

    public void loadAd()
    {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The result comes back through the onAdView callbacks below.
                mAdView.loadAd();
            }
        });
    }

//////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onAdViewFailedToLoad(AdView adView)
    {
        // Each callback drops the AdView argument and forwards an event with no arguments.
        if (mListener != null) {
            mListener.onAdViewFailedToLoad();
        }
    }

    @Override
    public void onAdViewLeftApplication(AdView adView)
    {
        if (mListener != null) {
            mListener.onAdViewLeftApplication();
        }
    }

    @Override
    public void onAdViewLoaded(AdView adView)
    {
        if (mListener != null) {
            mListener.onAdViewLoaded();
        }
    }

    @Override
    public void onAdViewReturnedToApplication(AdView adView)
    {
        if (mListener != null) {
            mListener.onAdViewReturnedToApplication();
        }
    }

//////////////////////////////////////////////////////////////////////////////////////////////////////

    public void setPosX(final int posX)
    {
        mActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run() {
                // mPosY is read inside the runnable, so it reflects earlier queued updates. For
                // example, setPosXY(10, 20) followed by setPosX(30) leaves margins of 30 and 20.
                updatePosition(posX, mPosY);
            }
        });
    }

    public void setPosXY(final int posX, final int posY)
    {
        mActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run() {
                // Also makes margins apply to a gravity-positioned banner, which then shifts from
                // its gravity anchor.
                updatePosition(posX, posY);
            }
        });
    }

    public void setPosY(final int posY)
    {
        mActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run() {
                // Keeps the current mPosX, which is read when the runnable runs.
                updatePosition(mPosX, posY);
            }
        });
    }

//////////////////////////////////////////////////////////////////////////////////////////////////////

    public void show()
    {
        mActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Undoes hide by bringing the view back into layout and then resuming it.
                mAdView.setVisibility(View.VISIBLE);
                mAdView.resume();
            }
        });
    }

//////////////////////////////////////////////////////////////////////////////////////////////////////
}
