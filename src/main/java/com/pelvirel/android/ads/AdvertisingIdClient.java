/*
 * Fetches the device's advertising id by binding the platform's advertising-id service and making
 * one raw binder call to it. getAdvertisingIdInfo refuses the main thread, resolves and binds the
 * service, then waits on a one-slot queue that the connection callback fills. It hands the binder
 * to getId, which writes the interface token, transacts and reads the id string. The binding is
 * released whether the call succeeds or fails.
 */
package com.pelvirel.android.ads;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Reads the advertising id from the Play-services advertising-id service, by binding it and
 * calling it through a Parcel. Blocks, so it must not run on the main thread. Throws when the
 * service is absent or does not answer.
 */
public class AdvertisingIdClient {

	private static final String SERVICE_ACTION = "com.google.android.gms.ads.identifier.service.START";
	private static final String SERVICE_PACKAGE = "com.google.android.gms";
	private static final String SERVICE_INTERFACE = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
	/**
	 * Passed as the code argument of transact in getId; the remote interface dispatches on it.
	 */
	private static final int TRANSACTION_GET_ID = 1;
	/**
	 * Upper bound on the wait for onServiceConnected; after 10 seconds without a binder the call
	 * fails with IOException.
	 */
	private static final long BIND_TIMEOUT_SECONDS = 10;

	public static final class Info {
		private final String advertisingId_;

		Info(String advertisingId) {
			advertisingId_ = advertisingId;
		}

		public String getId() {
			return advertisingId_;
		}
	}

	public static Info getAdvertisingIdInfo(Context context) throws Exception {
		// Connection callbacks are delivered on the main looper, so blocking that thread in poll
		// would never receive the binder; the check turns that case into an immediate error.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			throw new IllegalStateException("Cannot be called from the main thread");
		}

		// Capacity one: the callback hands over a single binder, and offer drops any further one
		// instead of blocking the main thread.
		final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<IBinder>(1);
		ServiceConnection connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				binders.offer(service);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		};

		Intent intent = new Intent(SERVICE_ACTION);
		intent.setPackage(SERVICE_PACKAGE);
		// resolveService is checked first so a missing service fails at once; a bindService result
		// of false fails the same way.
		if (context.getPackageManager().resolveService(intent, 0) == null
				|| !context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
			throw new IOException("Advertising id service not available");
		}
		try {
			// Blocks this worker thread until the connection callback puts the binder, or returns
			// null after the timeout.
			IBinder binder = binders.poll(BIND_TIMEOUT_SECONDS, TimeUnit.SECONDS);
			if (binder == null) {
				throw new IOException("Advertising id service did not answer");
			}
			return new Info(getId(binder));
		} finally {
			// Runs after success, timeout or a failing transaction, so the binding never outlives
			// the call.
			context.unbindService(connection);
		}
	}

	private static String getId(IBinder binder) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(SERVICE_INTERFACE);
			binder.transact(TRANSACTION_GET_ID, data, reply, 0);
			// Rethrows any exception the service wrote into the reply before the id string is read
			// from it.
			reply.readException();
			return reply.readString();
		} finally {
			// Both parcels were taken from the pool and go back to it even when transact throws.
			reply.recycle();
			data.recycle();
		}
	}
}
