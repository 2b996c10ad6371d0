/*
 * Registers itself with fuelimpl as the "competeui" product and passes orientation and launch
 * requests straight to the fuelpropshim singleton.
 */
package com.solvefen.lib.fuelsdk.fuelimpl;

import android.app.Activity;

import com.solvefen.lib.fuelsdk.fuelorientationtype;
import com.solvefen.lib.fuelsdk.fuelpropshim.fuelpropshim;

public class fuelcompeteuiimpl implements fuelproduct
{
	public fuelcompeteuiimpl()
	{
		fuelimpl.registerProduct( this );
	}
	
	@Override
	public String getProductName()
	{
		return "competeui";
	}
	
	@Override
	public String getProductVersion()
	{
		// Reads the same "competeHostVersion" key as the compete product, so both report one
		// version under their own HostVersion property names.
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

	public void setOrientation( fuelorientationtype type )
	{
		fuelpropshim.sharedInstance().setOrientation( type );
	}
	
	public boolean launch()
	{
		return fuelpropshim.sharedInstance().launch();
	}
}
