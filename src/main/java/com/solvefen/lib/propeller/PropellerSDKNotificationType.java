package com.solvefen.lib.propeller;

/**
 * The kinds of notification the SDK can switch on and off; the mask bits agree with the
 * enabled-notifications file (push 1, local 2).
 */
public enum PropellerSDKNotificationType {

	NONE( 0 ),
	PUSH( 1 ),
	LOCAL( 2 ),
	ALL( 3 );

	private final int mMask;

	PropellerSDKNotificationType( int mask ) {
		mMask = mask;
	}

	public int mask() {
		return mMask;
	}

}
