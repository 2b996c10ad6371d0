package com.solvefen.lib.propeller;

/**
 * A server API that PropellerSDKServerAPIMonitor reports on: its name and the URL prefix of its
 * end points.
 */
class PropellerSDKServerAPI {

	private final String mName;
	private final String mEndPointPrefix;

	PropellerSDKServerAPI( String name, String endPointPrefix ) {
		mName = name;
		mEndPointPrefix = endPointPrefix;
	}

	public String name() {
		return mName;
	}

	public String endPointPrefix() {
		return mEndPointPrefix;
	}

}
