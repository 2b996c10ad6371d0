/*
 * Finds an installed content provider by authority, returning the first match from the package
 * manager's provider query, or null when none matches or the query fails.
 */
package com.pelvirel.android.util;

import android.content.Context;
import android.content.pm.ProviderInfo;

import java.util.Iterator;

public class MEKPackageHelper {

	private static final String LOG_TAG = MEKPackageHelper.class.getSimpleName();
	
	public static ProviderInfo queryContentProvider(Context context, String authority) {
		
		try {
			// Any exception during the query or the comparison is logged and turns into a null
			// result.
			Iterator<ProviderInfo> providers = context.getPackageManager().queryContentProviders(null, 0, 0).iterator();
			while (providers.hasNext()) {
				ProviderInfo provider = providers.next();
				if (provider != null && provider.authority.equals(authority)) {
					return provider;
				}
			}
		} catch (Exception e) {
			
			MEKLog.e(LOG_TAG, "queryContentProvider", e);
			
		}
		
		return null;
	}
}
