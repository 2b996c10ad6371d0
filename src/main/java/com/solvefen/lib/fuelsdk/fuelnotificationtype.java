/*
 * Defines notification types as bit flags, where all is 0x03, the OR of push 0x01 and local 0x02,
 * and resolves an int back to its type through a SparseArray filled at class load.
 */
package com.solvefen.lib.fuelsdk;

import android.util.SparseArray;

// This is a bit field of notification types
public enum fuelnotificationtype
{
	// value as bit flag    
    none                                    ( 0x00 ),
    all                                     ( 0x03 ),
    push                                    ( 0x01 ),
    local                                   ( 0x02 ),
    ;

    private static SparseArray<fuelnotificationtype> mValueEnumMap = new SparseArray<fuelnotificationtype>();

    static
    {
    	fuelnotificationtype[] values = fuelnotificationtype.values();
        for (fuelnotificationtype type : values)
        {
            mValueEnumMap.put( type.value(), type );
        }
    }

    /**
     * Returns null for an int with no exact type, such as 0x04.
     */
    public static fuelnotificationtype findByValue( int value )
    {
        return mValueEnumMap.get( value );
    }

    private int mValue;

    fuelnotificationtype( int value )
    {
        mValue = value;
    }

    public int value() { return mValue; }
}
