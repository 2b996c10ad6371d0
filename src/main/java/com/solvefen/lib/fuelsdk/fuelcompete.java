package com.solvefen.lib.fuelsdk;

import com.solvefen.lib.fuelsdk.fuelimpl.fuelcompeteimpl;

import java.util.Map;

import junit.framework.Assert;

/** Fuel compete singleton class */
public class fuelcompete
{
	////////////////////////////////////////
	//
	// Variables:
    
    // Implementation:
    private static fuelcompeteimpl sImplementation = null;
    private static fuelcompete sInstance = null;
	
	
	
	////////////////////////////////////////
	//
	// Construction:
    
    /* Constructor */
	private fuelcompete()
	{
		// Private constructor to prevent instantiation
	}
	
	/* Fuel compete setup */
	public static void setup()
	{
        // fuel.instance() asserts on its own, so calling this before fuel.setup throws
        // AssertionFailedError before anything here is assigned.
        Assert.assertNotNull("You must init fuel first", fuel.instance());
		// Repeated calls are no-ops once both fields are set.
		if (sImplementation == null && sInstance == null)
		{
			sImplementation = new fuelcompeteimpl();
			sInstance = new fuelcompete();
		}
	}

    /* Singleton instance access */
	public static fuelcompete instance()
	{
        // Throws AssertionFailedError until setup has succeeded, so callers can rely on
        // sImplementation being set.
        Assert.assertNotNull("You must init fuel compete first", sInstance);
        return sInstance;
	}
    
    
    
	////////////////////////////////////////
	//
	// Public:

	/** Loads the challenge counts for the current user */
	public void syncChallengeCounts()
	{
		sImplementation.syncChallengeCounts();
	}
    
    /** Loads the tournament info for the current user */
    public void syncTournamentInfo()
    {
        sImplementation.syncTournamentInfo();
    }

	/** Submit the match result to fuel */
	public boolean submitMatchResult(Map<String, Object> result)
	{
		return sImplementation.submitMatchResult(result);
	}
}
