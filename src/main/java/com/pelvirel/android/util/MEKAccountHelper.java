package com.pelvirel.android.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

/**
 * The device user's account (needs GET_ACCOUNTS).
 */
public class MEKAccountHelper {

	private static final String LOG_TAG = MEKAccountHelper.class.getSimpleName();

	public static final String ACCOUNT_TYPE_GOOGLE = "com.google";

	/**
	 * The name of the first Google account, or null when there is none or it may not be read.
	 */
	public static String getCurrentUserAccount(Context context) {
		try {
			Account[] accounts = AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE_GOOGLE);
			if (accounts.length > 0) {
				return accounts[0].name;
			}
		} catch (SecurityException e) {
			MEKLog.w(LOG_TAG, "getCurrentUserAccount: " + e.getMessage());
		}
		return null;
	}
}
