/*
 * Lists local notification types, each with a lookup alias, a key string and a default active
 * flag. It resolves a type from either its constant name or its alias through two maps that are
 * filled once when the class loads.
 */
package com.solvefen.lib.fuelsdk;

import java.util.HashMap;
import java.util.Map;

public enum fuellocalnotificationtype
{
	// alias									// key									// active
    COMPETE_TOURNAMENT_START_NOW		( "competetournamentstartnow",				"compete_tournament_start_now", 		true ),
    COMPETE_TOURNAMENT_START_WARN		( "competetournamentstartwarn",			"compete_tournament_start_warn",		false ),
    COMPETE_TOURNAMENT_END_NOW			( "competetournamentendnow",				"compete_tournament_end_now", 			false ),
    COMPETE_TOURNAMENT_END_WARN			( "competetournamentendwarn",				"compete_tournament_end_warn", 			true ),
	
	IGNITE_EVENT_MISSION_START_NOW		( "igniteeventmissionstartnow",				"ignite_event_mission_start_now",		true ),
	IGNITE_EVENT_MISSION_END_WARN		( "igniteeventmissionendwarn",				"ignite_event_mission_end_warn",		true ),
	IGNITE_EVENT_LEADERBOARD_START_NOW	( "igniteeventleaderboardstartnow",			"ignite_event_leaderboard_start_now",	true ),
	IGNITE_EVENT_LEADERBOARD_END_WARN	( "igniteeventleaderboardendwarn",			"ignite_event_leaderboard_end_warn",	true ),
	IGNITE_EVENT_OFFER_START_NOW		( "igniteeventofferstartnow",				"ignite_event_offer_start_now",			true ),
	IGNITE_EVENT_OFFER_END_WARN			( "igniteeventofferendwarn",				"ignite_event_offset_end_warn",			true ),
	IGNITE_EVENT_DEFAULT_START_NOW		( "igniteeventdefaultstartnow",				"ignite_event_default_start_now",		true ),
	IGNITE_EVENT_DEFAULT_END_WARN		( "igniteeventdefaultendwarn",				"ignite_event_default_end_warn",		true )
    ;

    /**
     * These map fields must stay declared before the static block below; Java runs static
     * initialisers in source order, so the block would otherwise see null maps.
     */
    private static Map<String, fuellocalnotificationtype> sNameEnumMap = new HashMap<String,fuellocalnotificationtype>();
    private static Map<String, fuellocalnotificationtype> sAliasEnumMap = new HashMap<String,fuellocalnotificationtype>();

    static
    {
    	fuellocalnotificationtype[] values = fuellocalnotificationtype.values();
        for (fuellocalnotificationtype type : values)
        {
        	sNameEnumMap.put( type.name(), type );
            // Aliases are all distinct here; a repeated alias would overwrite the earlier entry
            // and make that constant unreachable by alias.
            sAliasEnumMap.put( type.alias(), type );
        }
    }

    /**
     * Returns null for an unknown or null alias, since the map holds no such key.
     */
    public static fuellocalnotificationtype findByAlias( String alias )
    {
        return sAliasEnumMap.get( alias );
    }
    
    public static fuellocalnotificationtype findByName( String name )
    {
        return sNameEnumMap.get( name );
    }

    private String mAlias;
    private String mKey;
    private boolean mActive;

    /**
     * Enum constructors are implicitly private; the three arguments come from each constant's row
     * in the table above.
     */
    fuellocalnotificationtype( String alias, String key, boolean active )
    {
        mAlias = alias;
        mKey = key;
        mActive = active;
    }

    public String alias() { return mAlias; }
    public boolean defaultActiveState() { return mActive; }
    public String key() { return mKey; }
}
