package com.solvefen.lib.propeller;

import java.util.Map;

/**
 * The game's side of the compete screen that PropellerSDK.launch opens: how it ended, and the
 * social requests it makes of the game. Each social request returns whether the game takes it on.
 */
public abstract class PropellerSDKListener {

	public PropellerSDKListener() {
	}

	public abstract void sdkCompletedWithExit();

	public abstract void sdkCompletedWithMatch( Map<String, Object> match );

	public abstract void sdkFailed( String message, Map<String, Object> result );

	public boolean sdkSocialLogin( boolean allowCache ) {
		return false;
	}

	public boolean sdkSocialInvite( Map<String, Object> invite ) {
		return false;
	}

	public boolean sdkSocialShare( Map<String, Object> share ) {
		return false;
	}

}
