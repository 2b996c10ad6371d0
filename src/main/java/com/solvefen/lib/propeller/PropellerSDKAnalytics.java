/*
 * Holds the SDK's analytics event names and error-data field keys as fixed strings, and passes
 * warning events to the shared fuelanalytics instance. One instance is created by initialize,
 * which must run before instance returns non-null; later calls keep the first instance.
 */
package com.solvefen.lib.propeller;

import android.content.Context;

import com.solvefen.lib.fuelsdk.fuelimpl.fuelanalytics;

import java.util.Map;

/**
 * The SDK's analytics events, sent through the same analytics channel as fuel's.
 */
final class PropellerSDKAnalytics {

	enum ErrorDataField {
		DATA( "data" ),
		URL( "url" );

		private final String mValue;

		ErrorDataField( String value ) {
			mValue = value;
		}

		public String value() {
			return mValue;
		}
	}

	enum Event {
		TRANSACTION_SERVER_CONNECTION( "Transaction Server Connection" );

		private final String mValue;

		Event( String value ) {
			mValue = value;
		}

		public String value() {
			return mValue;
		}
	}

	private static PropellerSDKAnalytics sInstance = null;

	private PropellerSDKAnalytics() {
	}

	/** Null until PropellerSDK is initialized. */
	static PropellerSDKAnalytics instance() {
		return sInstance;
	}

	static void initialize() {
		if( sInstance == null ) {
			sInstance = new PropellerSDKAnalytics();
		}
	}

	void sendWarningAnalytics( Context context, Event event, String message, Map<String, Object> data ) {
		// The event goes out under its display string, such as "Transaction Server Connection",
		// not under its enum name.
		fuelanalytics.sharedInstance().sendWarningAnalytics( event.value(), message, data );
	}

}
