/*
 * Lists the tournament local notification kinds, each holding the string value used in its
 * notification ids.
 */
package com.solvefen.lib.fuelsdk.fuelmessaging;

import android.text.TextUtils;

public enum fuellocalmessage
{
	TOURNAMENT_START("tournamentStart"),
	TOURNAMENT_START_WARN("tournamentStartWarn"),
	TOURNAMENT_END("tournamentEnd"),
	TOURNAMENT_END_WARN("tournamentEndWarn");

	private String mValue;

	private fuellocalmessage(String value)
	{
		mValue = value;
	}

	/**
	 * Joins class name, value and optional product id with underscores, e.g. TOURNAMENT_END with
	 * "p1" gives com.solvefen.lib.fuelsdk.fuelmessaging.fuellocalmessage_tournamentEnd_p1. A null
	 * or empty productId drops the last part.
	 */
	public String notificationId(String productId)
	{
		String notificationId;

		notificationId = getClass().getName() + "_" + value();
		if(!TextUtils.isEmpty(productId))
		{
			notificationId += "_" + productId;
		}

		return notificationId;
	}

	public String value()
	{
		return mValue;
	}
}
