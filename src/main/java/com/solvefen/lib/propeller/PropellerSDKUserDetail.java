package com.solvefen.lib.propeller;

/**
 * The keys of the stored user details (the user_details preferences file shared with fuelstorage).
 */
enum PropellerSDKUserDetail {

	ID( "userID" ),
	TOKEN( "userToken" ),
	NICKNAME( "nickname" ),
	AVATAR_URL( "avatarURL" ),
	ANALYTICS_ID( "userAnalID" ),
	ANALYTICS_PROPERTIES( "analyticsProperties" );

	private final String mValue;

	PropellerSDKUserDetail( String value ) {
		mValue = value;
	}

	public String value() {
		return mValue;
	}

}
