/*
 * Holds one fuelcompeteui and its fuelcompeteuiimpl, which setup creates together, and forwards
 * launch and orientation calls to that implementation.
 */
package com.solvefen.lib.fuelsdk;

import com.solvefen.lib.fuelsdk.fuelimpl.fuelcompeteuiimpl;

import junit.framework.Assert;

/** Fuel compete ui singleton class */
public class fuelcompeteui
{
	////////////////////////////////////////
	//
	// Variables:
    
    // Implementation:
    private static fuelcompeteuiimpl sImplementation = null;
    private static fuelcompeteui sInstance = null;
	
	
	
	////////////////////////////////////////
	//
	// Construction:
    
    /* Constructor */
	private fuelcompeteui()
	{
		// Private constructor to prevent instantiation
	}
	
	/* Fuel compete ui setup */
	public static void setup()
	{
        // setup needs fuel.setup to have run first, because fuel.instance asserts that its own
        // instance is non-null. Calls after the first create nothing new.
        Assert.assertNotNull("You must init fuel first", fuel.instance());
		if (sImplementation == null && sInstance == null)
		{
			sImplementation = new fuelcompeteuiimpl();
			sInstance = new fuelcompeteui();
		}
	}
    
    /* Singleton instance access */
	public static fuelcompeteui instance()
	{
        // Until setup has created the instance, this throws junit's AssertionFailedError instead
        // of returning null.
        Assert.assertNotNull("You must init fuel compete ui first", sInstance);
        return sInstance;
	}
    
    
    
    ////////////////////////////////////////
	//
	// Public:
    
    public boolean launch()
    {
        return sImplementation.launch();
    }
    
    public void setOrientation(fuelorientationtype orientation)
    {
        sImplementation.setOrientation(orientation);
    }
}
