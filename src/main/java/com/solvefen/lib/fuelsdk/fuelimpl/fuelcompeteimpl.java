/*
 * Registers itself with fuelimpl as the "compete" product and forwards challenge, tournament and
 * match-result calls to the fuelpropshim singleton; pause and resume do nothing.
 */
package com.solvefen.lib.fuelsdk.fuelimpl;

import android.app.Activity;

import com.solvefen.lib.fuelsdk.fuelpropshim.fuelpropshim;

import java.util.Map;

public class fuelcompeteimpl implements fuelproduct
{
	public fuelcompeteimpl()
	{
		fuelimpl.registerProduct( this );
	}
	
	@Override
	public String getProductName()
	{
		return "compete";
	}
	
	@Override
	public String getProductVersion()
	{
		// May be null if the environment data lacks this key; analytics events then omit compete's
		// host version, since setDataField skips null values.
		return (String)fuelimpl.globalFuelCore().getEnvironmentData().get( "competeHostVersion" );
	}

	@Override
	public void onPause( Activity activity )
	{
	}

	@Override
	public void onResume( Activity activity )
	{
	}
	
	public void syncChallengeCounts()
	{
		fuelpropshim.sharedInstance().syncChallengeCounts();
	}
	
	public void syncTournamentInfo()
	{
		fuelpropshim.sharedInstance().syncTournamentInfo();
	}
	
	public boolean submitMatchResult( final Map<String, Object> params )
	{
		return fuelpropshim.sharedInstance().submitMatchResult( params );
	}
}
