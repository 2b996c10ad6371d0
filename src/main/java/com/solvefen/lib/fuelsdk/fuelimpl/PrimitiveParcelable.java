/*
 * Wraps a single value so it can sit in Parcelable collections. writeToParcel and CREATOR use
 * Parcel.writeValue and readValue, which record the value's type, so the value comes back with the
 * same boxed type. equals and hashCode compare the wrapped values, with null equal only to null.
 */
package com.solvefen.lib.fuelsdk.fuelimpl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Carries one primitive value (Boolean, Byte, Float, Double, Integer, Long or String) where only
 * Parcelables fit, such as the elements of a Parcelable ArrayList inside a Bundle.
 */
public class PrimitiveParcelable implements Parcelable {

    private final Object mValue;

    public PrimitiveParcelable(Object value) {
        mValue = value;
    }

    public Object value() {
        return mValue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(mValue);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof PrimitiveParcelable && (mValue == null ? ((PrimitiveParcelable) other).mValue == null : mValue.equals(((PrimitiveParcelable) other).mValue));
    }

    @Override
    public int hashCode() {
        return mValue == null ? 0 : mValue.hashCode();
    }

    public static final Parcelable.Creator<PrimitiveParcelable> CREATOR = new Parcelable.Creator<PrimitiveParcelable>() {
        @Override
        public PrimitiveParcelable createFromParcel(Parcel source) {
            // Must mirror writeToParcel: one readValue for the one value written, so the wrapper
            // round-trips unchanged.
            return new PrimitiveParcelable(source.readValue(PrimitiveParcelable.class.getClassLoader()));
        }

        @Override
        public PrimitiveParcelable[] newArray(int size) {
            return new PrimitiveParcelable[size];
        }
    };
}
