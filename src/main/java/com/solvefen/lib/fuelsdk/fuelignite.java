package com.solvefen.lib.fuelsdk;

import com.solvefen.lib.fuelsdk.fuelimpl.fueligniteimpl;

import java.util.List;
import java.util.Map;

import junit.framework.Assert;

/** fuel ignite singleton class */
public class fuelignite
{
	////////////////////////////////////////
	//
	// Variables:
    
    // Implementation:
    private static fueligniteimpl sImplementation = null;
    
	// Instance:
	private static fuelignite sInstance = null;
	
	
	
	////////////////////////////////////////
	//
	// Construction:
    
    /* Default constructor */
	private fuelignite()
	{
		// Private constructor to prevent instantiation
	}
	
	/* Fuel ignite setup */
	public static void setup()
	{
        // Requires fuel.setup first. Otherwise fuel.instance() throws AssertionFailedError and
        // this class stays uninitialised.
        Assert.assertNotNull("You must init fuel first", fuel.instance());
		// Only the first call creates the implementation. Later calls are ignored.
		if (sImplementation == null && sInstance == null)
		{
			sImplementation = new fueligniteimpl();
			sInstance = new fuelignite();
		}
	}
    
    /* Singleton instance access */
	public static fuelignite instance()
	{
        // Throws AssertionFailedError before setup, so every instance method below can use
        // sImplementation without a null check.
        Assert.assertNotNull("You must init fuel ignite first", sInstance);
        return sInstance;
	}
    
    
    
	////////////////////////////////////////
	//
	// Public:
    
	/** Sends progress along with its events */
	public boolean sendProgress(Map<String, Object> progress, List<Object> events)
	{
        // Every method here returns the implementation's boolean unchanged and passes its
        // arguments through as given.
        return sImplementation.sendProgress(progress, events);
	}
    
    /** Requests the events */
    public boolean getEvents(List<Object> localData)
    {
        return sImplementation.getEvents(localData);
    }

    /** Requests the sample events */
	public boolean getSampleEvents(List<Object> localData)
	{
        return sImplementation.getSampleEvents(localData);
	}

	/** Joins an ignite event */
	public boolean joinEvent(String eventKey)
	{
        return sImplementation.joinEvent(eventKey);
	}

	/** Requests the mission data */
	public boolean getMission(String groupId)
	{
        return sImplementation.getMission(groupId);
	}

	/** Requests quest data */
	public boolean getQuest(String groupId)
	{
        return sImplementation.getQuest(groupId);
	}

	/** Requests an offer */
	public boolean getOffer(String groupId)
	{
        return sImplementation.getOffer(groupId);
	}

	/** Accepts an offer */
	public boolean acceptOffer(String groupId)
	{
        return sImplementation.acceptOffer(groupId);
	}

	/** Requests the leaderboard data */
	public boolean getLeaderBoard(String groupId)
	{
        return sImplementation.getLeaderBoard(groupId);
	}

	/** Executes a custom fuel command */
	public boolean execMethod(String command, List<Object> arguments)
	{
        return sImplementation.execMethod(command, arguments);
	}
}
