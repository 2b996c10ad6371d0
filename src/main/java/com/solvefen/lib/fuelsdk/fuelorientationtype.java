/*
 * Names the three screen orientations and maps each to the lowercase text returned by toString.
 */
package com.solvefen.lib.fuelsdk;

public enum fuelorientationtype
{
	landscape( "landscape" ),
    portrait( "portrait" ),
    auto( "auto" )
    ;
    
    private final String text;
    
    fuelorientationtype( String text )
    {
        this.text = text;
    }
    
    @Override
    public String toString()
    {
        return text;
    }

    /**
     * Scans values in order, comparing text exactly; an unmatched or null value, or different case
     * such as "Portrait", returns null.
     */
    public static fuelorientationtype findByValue( String value )
    {
    	fuelorientationtype[] values = fuelorientationtype.values();
        for( fuelorientationtype orientation : values )
        {
            if( orientation.toString().equals( value ) )
            {
                return orientation;
            }
        }
        return null;
    }
}
