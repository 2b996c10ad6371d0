/*
 * Resolves resource ids and strings by name in the app's own package, converts dp to pixels, and
 * splits a hyphenated language tag into a Locale. The static methods fetch resources and the
 * package name from the given Context on every call. An instance captures them once in the
 * constructor and reuses them.
 */
package com.pelvirel.android.util;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Locale;

public class MEKContextHelper {
	
	private static final String LOG_TAG = MEKContextHelper.class.getSimpleName();
	
    public static final String DEFTYPE_ANIM = "anim";
    public static final String DEFTYPE_DRAWABLE = "drawable";
    public static final String DEFTYPE_ID = "id";
    public static final String DEFTYPE_STRING = "string";
    
    protected Context context_;
    protected Resources resources_;
    protected String packageName_;
    
    public MEKContextHelper(Context context) {
        context_ = context;
        resources_ = context_.getResources();
        packageName_ = context_.getPackageName();
    }
    
    /**
     * Returns 0 when no resource of that type and name exists, as Resources.getIdentifier does.
     */
    public static int getIdentifier(Context context, String defType, String name) {
        return context.getResources().getIdentifier(name, defType, context.getPackageName());
    }
    
    /**
     * Looks up prefix plus a zero-padded index for each index from startIndex to endIndex
     * inclusive: prefix "dot", index 7 and digit 4 give "dot0007". Returns null when endIndex is
     * below startIndex. A name that is not found still adds a 0 entry, so the list size always
     * equals the range length.
     */
    public static ArrayList<Integer> getIdentifierByPrefix(Context context, String defType, String prefix, int startIndex, int endIndex, int digit) {
        final int length = endIndex - startIndex + 1;
        if (length > 0) {
            ArrayList<Integer> ids = new ArrayList<Integer>(length);
            for (int i = startIndex; i <= endIndex; i++) {
                ids.add(getIdentifier(context, defType, String.format("%s%0" + digit + "d", prefix, i)));
            }
            return ids;
        }
        return null;
    }
    
    /**
     * Adds 0.5 before truncating to round to the nearest pixel: at density 1.33, 8 dp is 10.64 +
     * 0.5 = 11.14, giving 11 px.
     */
    public static int getPXFromDP(Context context, float dp) {
        return (int) (context.getResources().getDisplayMetrics().density * dp + 0.5f);
    }
    
    public static int getResourceId(Context context, String name) {
        return context.getResources().getIdentifier(name, DEFTYPE_ID, context.getPackageName());
    }
    
    /**
     * A missing name resolves to id 0, which makes getString throw Resources.NotFoundException.
     */
    public static String getResourceString(Context context, String name) {
        final Resources resources = context.getResources();
        return resources.getString(resources.getIdentifier(name, DEFTYPE_STRING, context.getPackageName()));
    }
    
    /**
     * Splits at the first hyphen: "en-US" gives language en and country US, "en-" gives just en,
     * and everything after the first hyphen becomes the country. A tag with no hyphen, or one
     * starting with it such as "-US", is passed whole as the language; null becomes an empty
     * language.
     */
    public static Locale parseLanguageTag(String languageTag) {
        if (languageTag == null) {
            languageTag = "";
        } else {
            final int separator = languageTag.indexOf('-');
            if (separator > 0) {
                if (separator < languageTag.length() - 1) {
                    return new Locale(languageTag.substring(0, separator), languageTag.substring(separator + 1));
                } else {
                    return new Locale(languageTag.substring(0, separator));
                }
            }
        }
        return new Locale(languageTag);
    }
    
    public int getIdentifier(String defType, String name) {
        return resources_.getIdentifier(name, defType, packageName_);
    }
    
    public int getResourceId(String name) {
        return resources_.getIdentifier(name, DEFTYPE_ID, packageName_);
    }
    
    public String getResourceString(String name) {
        return resources_.getString(resources_.getIdentifier(name, DEFTYPE_STRING, packageName_));
    }
}
