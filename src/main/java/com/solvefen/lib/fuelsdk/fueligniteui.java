package com.solvefen.lib.fuelsdk;

import com.solvefen.lib.fuelsdk.fuelimpl.fueligniteuiimpl;

import junit.framework.Assert;

/** fuel ignite ui singleton class */
public class fueligniteui
{
	////////////////////////////////////////
	//
	// Variables:
    
	// Implementation:
    private static fueligniteuiimpl sImplementation = null;
    
	// Instance:
	private static fueligniteui sInstance = null;
	
	
	
	////////////////////////////////////////
	//
	// Construction:
    
    /* Default constructor */
	private fueligniteui()
	{
		// Private constructor to prevent instantiation
	}
	
	/* Fuel ignite ui setup */
	public static void setup()
	{
        // Calling this before fuel.setup throws from fuel.instance(), and nothing is assigned.
        Assert.assertNotNull("You must init fuel first", fuel.instance());
		// Repeated setup calls keep the first implementation.
		if (sImplementation == null && sInstance == null)
		{
			sImplementation = new fueligniteuiimpl();
			sInstance = new fueligniteui();
		}
	}
    
    /* Singleton instance access */
	public static fueligniteui instance()
	{
        // Throws AssertionFailedError until setup has run, so setOrientation always has an
        // implementation.
        Assert.assertNotNull("You must init fuelignite ui  first", sInstance);
        return sInstance;
	}
    
    
    
	////////////////////////////////////////
	//
	// Public:
    
    public void setOrientation(fuelorientationtype orientation)
    {
        sImplementation.setOrientation(orientation);
    }
}
