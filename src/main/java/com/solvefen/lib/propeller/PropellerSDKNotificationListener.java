package com.solvefen.lib.propeller;

import android.content.Context;

/**
 * Told when notifications of a type are switched on or off.
 */
public interface PropellerSDKNotificationListener {

	void sdkOnNotificationEnabled( Context context, PropellerSDKNotificationType type );

	void sdkOnNotificationDisabled( Context context, PropellerSDKNotificationType type );

}
