/*
 * Describes a requested ad size, either as a named type or as a custom width and height in dp, and
 * converts between dp and screen pixels using the display metrics. create turns a string, such as
 * an XML attribute value, into an instance, or into null when the string names no size of its own.
 */
package io.seltavex.android.sdk.ads;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.pelvirel.android.util.MEKLog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdSize {
    /** @hide */
    private static final String TAG = AdSize.class.getSimpleName();

    /** @hide */
    private static final String[] TYPE_NAMES = {
            "NORMAL",
            "BANNER"
    };

    public static final String AD_SIZE_BANNER = "BANNER";
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_BANNER = 1;

    /** @hide */
    public static float convertPixelsToDp(float px, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Divides by the density ratio: 320 px at densityDpi 320 gives 320 / 2 = 160 dp.
        return px / (metrics.densityDpi / 160f);
    }

    /** @hide */
    public static int convertPixelsToDpCeilInt(float px, Context context) {
        // Rounds up, so 100 px at densityDpi 240 (66.67 dp) gives 67.
        return (int)Math.ceil(convertPixelsToDp(px, context));
    }

    /**
     * Names match case-insensitively, so "banner" gives a TYPE_BANNER size with zero width and
     * height. Any other string must be digits, x, digits: "320X50" is lowercased and becomes 320
     * by 50 dp. Null, "NORMAL" and unparsable text give null.
     */
    public static AdSize create(String adSizeString) {
        AdSize adSize = null;

        if (null != adSizeString) {
            int type = 0;
            int len = TYPE_NAMES.length;

            // When nothing matches, type ends equal to len, which sends the string to custom
            // parsing.
            for (; type < len; ++type) {
                if (TYPE_NAMES[type].equalsIgnoreCase(adSizeString)) {
                    break;
                }
            }

            if (type < len) {
                //named size, NORMAL has no size of its own
                if (type != 0) {
                    adSize = new AdSize(type);
                }
            } else {
                //check customized size
                String getSizeString = adSizeString.toLowerCase();
                Pattern regex = Pattern.compile("\\d+x\\d+");
                Matcher matcher = regex.matcher(getSizeString);

                if (matcher.matches()) {
                    int pos = getSizeString.indexOf('x');

                    if (pos > 0) {
                        // Digits too large for an int make parseInt throw, so the error is logged
                        // and null is returned.
                        try {
                            int width = Integer.parseInt(getSizeString.substring(0, pos));
                            int height = Integer.parseInt(getSizeString.substring(pos + 1));

                            if (width >= 0 && height >= 0) {
                                adSize = new AdSize(width, height);
                            }
                        } catch (Exception  e) {
                            MEKLog.e(TAG, "parse size error", e);
                        }
                    }
                }
            }
        }

        return adSize;
    }

    private int mType;
    private int mWidth;
    private int mHeight;

    /**
     * Width and height stay 0; AdView.loadAd replaces a banner size with fixed dimensions.
     */
    public AdSize(int sizeType) {
        mType = sizeType;
    }

    public AdSize(int width, int height) {
        mType = TYPE_NORMAL;

        mWidth = width;
        mHeight = height;
    }

    protected AdSize(int type, int width, int height) {
        mType = type;

        mWidth = width;
        mHeight = height;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getHeightInPixels(Context context) {
        // Converts dp to pixels with the display density and truncates: 100 dp at density 1.5
        // gives 150 px.
        return (int)TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                mHeight,
                context.getResources().getDisplayMetrics());
    }

    public int getType() {
        return mType;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getWidthInPixels(Context context) {
        return (int)TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                mWidth,
                context.getResources().getDisplayMetrics());
    }
}
