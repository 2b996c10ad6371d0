package com.solvefen.lib.propeller;

import android.content.Context;

/**
 * Settings the server may hand out with the user (kept in the dynamic_data file); each has a
 * default for when it has not.
 */
enum PropellerSDKDynamicData {

	/** Seconds, as a Long. */
	SOCKET_IO_DEFAULT_HEARTBEAT_TIMEOUT( "socketIODefaultHeartbeatTimeout" ),
	/** The URL of the virtual goods transaction socket. */
	TRANSACTION_API_URL( "transactionApiUrl" );

	private final String mKey;

	PropellerSDKDynamicData( String key ) {
		mKey = key;
	}

	public Object value( Context context ) {
		Object value = PropellerSDKStorage.loadDynamicData( context ).get( mKey );
		switch( this ) {
			case SOCKET_IO_DEFAULT_HEARTBEAT_TIMEOUT:
				return value instanceof Number ? Long.valueOf( ( (Number)value ).longValue() ) : Long.valueOf( 60L );
			default:
				return value != null ? value : PropellerSDK.apiUrl() + "/transactions";
		}
	}

}
