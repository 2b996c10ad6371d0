package com.solvefen.lib.fuelsdk;

import com.solvefen.lib.fuelsdk.fuelimpl.fueldynamicsimpl;

import java.util.Map;

import junit.framework.Assert;

/** Fuel dynamics - Singleton class */
public class fueldynamics
{
	////////////////////////////////////////
	//
	// Variables:
    
    // Implementation:
    private static fueldynamicsimpl sImplementation = null;
    private static fueldynamics sInstance = null;

    
    
	////////////////////////////////////////
	//
	// Construction:
    
    /* Constructor */
	private fueldynamics()
	{
		// Private constructor to prevent instantiation
	}
	
	/* DynamicsEngine setup */
	public static void setup()
	{
        // fuel.setup calls this right after assigning its own sInstance, so the assertion passes
        // there. A call made before fuel.setup throws.
        Assert.assertNotNull("You must init fuel first", fuel.instance());
		// Because fuel.setup already runs this, explicit later calls do nothing.
		if (sImplementation == null && sInstance == null)
		{
			sImplementation = new fueldynamicsimpl();
			sInstance = new fueldynamics();
		}
	}

    /* Singleton instance access */
	public static fueldynamics instance()
	{
        // Throws AssertionFailedError until setup has run, so sImplementation is non-null for
        // every method below.
        Assert.assertNotNull("You must init fuel dynamics first", sInstance);
        return sInstance;
	}
    
    
    
	////////////////////////////////////////
	//
	// Public:

	/** Sets the current user conditions */
	public boolean setUserConditions(Map<String, Object> userConditions)
	{
		return sImplementation.setUserConditions(userConditions);
	}
    
    /** Synchronizes the user value conditions with fuel */
    public boolean syncUserValues()
    {
        return sImplementation.syncUserValues();
    }
}
