package com.solvefen.lib.propeller;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import io.socket.IOAcknowledge;
import io.socket.IOCallback;
import io.socket.SocketIO;
import io.socket.SocketIOException;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

import junit.framework.Assert;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A final encapsulation of the Propeller SDK transaction API.
 */

final class PropellerSDKTransactionAPI implements IOCallback {

	/**
	 * Constructs an object that encapsulates a transaction API callback listener.
	 */

	interface CallbackListener {
		void onTransactionEvent( String name, JSONObject data );

		void onTransactionConnect();

		void onTransactionDisconnect();

		void onTransactionError( Exception exception );
	}

	/**
	 * Constructs an object that encapsulates an event to be sent out to the server.
	 */

	private static class Event {
		public String name;
		public JSONObject data;
	}

	/**
	 * Constructs an object that encapsulates a thread for maintaining a transaction message queue.
	 */

	private static class MessageQueueThread extends HandlerThread {

		private ConcurrentLinkedQueue<Event> mCacheQueue;
		private Handler mHandler;

		/**
		 * Construtor.
		 */

		public MessageQueueThread() {

			super( MessageQueueThread.class.getSimpleName() );

			// A concurrent queue is used because posting threads add to it while the socket
			// callback thread drains it in flush.
			mCacheQueue = new ConcurrentLinkedQueue<Event>();

		}

		/**
		 * Public method to push all events in the cache queue to the message loop.
		 */

		public synchronized void flush() {

			Assert.assertNotNull( "Undefined handler.", mHandler );

			while( true ) {

				Event event = mCacheQueue.poll();

				if( event == null ) {
					break;
				}

				Message message = mHandler.obtainMessage();
				message.obj = event;

				message.sendToTarget();

			}

		}

		/**
		 * Public method to prepare the thread for handling any pushed events.
		 */

		public synchronized void prepare() {

			// getLooper waits for the started thread's looper, so this must follow start. Messages
			// are then handled one at a time on that thread.
			mHandler = new Handler( getLooper(), new Handler.Callback() {
				@Override
				public boolean handleMessage( Message message ) {

					Assert.assertNotNull( "Undefined message.", message );
					Assert.assertNotNull( "Undefined message payload.", message.obj );
					Assert.assertTrue( "Unexpected message type.", message.obj instanceof Event );

					Event event = (Event)message.obj;

					// The callback returns the result of send, and an event that send rejects is
					// not retried.
					return PropellerSDKTransactionAPI.instance().send( event );

				}
			} );

		}

		/**
		 * Public method to push an event to the message loop. Unless the thread is prepared, any pushed events will be
		 * placed in the cache.
		 *
		 * @param event the transaction API event to push
		 */

		public synchronized void queue( Event event ) {

			Assert.assertNotNull( "Undefined event.", event );

			// Until prepare runs, events are cached in arrival order.
			if( mHandler == null ) {

				mCacheQueue.add( event );

			} else {

				Message message = mHandler.obtainMessage();
				message.obj = event;

				message.sendToTarget();

			}

		}

	}

	/**
	 * Constructs an object that encapsulates a timer task for enforcing a connection timeout.
	 */

	private static class ConnectionTimeoutTimerTask extends TimerTask {
		@Override
		public void run() {

			// Runs on the timer thread after 60 s with no event sent or received, and requests a
			// forced disconnect.
			PropellerSDKTransactionAPI.instance().disconnect( true );

		}
	}

	/**
	 * An enumeration of the connection states.
	 */

	private enum ConnectionState {
		CONNECTING,
		CONNECTED,
		DISCONNECTING,
		DISCONNECTED
	}

	/**
	 * The connection timeout duration for closing a connection where no events are sent or received, in milliseconds.
	 */

	private static final long CONNECTION_TIMEOUT_DURATION = 60 * 1000;

	private Context mContext;
	private String mGameId;
	private CallbackListener mCallbackListener;
	private SocketIO mSocketIO;
	private ConnectionState mConnectionState;
	private boolean mConnectionTimeoutDisconnect;
	private ConnectionTimeoutTimerTask mConnectionTimeoutTimerTask;
	private final Timer mConnectionTimeoutTimer;
	private MessageQueueThread mMessageQueueThread;
	private final Object mConnectionThreadLock;

	/**
	 * Constructor.
	 */

	private PropellerSDKTransactionAPI( Context context, String gameId, CallbackListener callbackListener ) {

		mConnectionThreadLock = new Object();
		// One timer thread serves every timeout, and each reset schedules a fresh task on it.
		mConnectionTimeoutTimer = new Timer( "ConnectionTimeoutTimer" );

		// The heartbeat timeout is configured in seconds.

		SocketIO.setDefaultHeartbeatTimeout( ( (Long)PropellerSDKDynamicData.SOCKET_IO_DEFAULT_HEARTBEAT_TIMEOUT.value( context ) ) * 1000L );

		// Keeping the application context stops the singleton from holding on to an Activity.
		mContext = context.getApplicationContext();

		mGameId = gameId;
		mCallbackListener = callbackListener;

		mSocketIO = null;
		mConnectionState = ConnectionState.DISCONNECTED;
		mConnectionTimeoutDisconnect = false;

	}

	/**
	 * Private method to cleanup any prepared threads and resources.
	 */

	private void cleanup() {

		// Called with mConnectionThreadLock held. Resetting to DISCONNECTED and clearing the
		// forced flag below lets the next connect start afresh.
		if( mSocketIO != null ) {
			mSocketIO.disconnect();
			mSocketIO = null;
		}

		if( mMessageQueueThread != null ) {

			// Quitting here skips any messages still pending in the queue.

			mMessageQueueThread.quit();
			// quit stops the looper, and interrupt also wakes the thread if it is blocked.
			mMessageQueueThread.interrupt();

			mMessageQueueThread = null;

		}

		if( mConnectionTimeoutTimerTask != null ) {

			mConnectionTimeoutTimerTask.cancel();
			mConnectionTimeoutTimerTask = null;

		}

		mConnectionTimeoutDisconnect = false;
		mConnectionState = ConnectionState.DISCONNECTED;

		// The listener runs on its own thread, so it is not called while the lock is held.
		if( mCallbackListener != null ) {

			new Thread( new Runnable() {
				@Override
				public void run() {

					mCallbackListener.onTransactionDisconnect();

				}
			} ).start();

		}

	}

	/**
	 * Private method to disconnect to the transaction server.
	 *
	 * @param flag the flag indicating whether to forcibly disconnect from the transaction server
	 *
	 * @return true if the network connection will disconnect
	 */

	private boolean disconnect( boolean flag ) {

		// Returns true when already disconnecting or disconnected, and false only for an unforced
		// request while connecting.
		boolean result = true;

		synchronized( mConnectionThreadLock ) {

			switch( mConnectionState ) {

				case DISCONNECTING:
				case DISCONNECTED:
					break;

				// A forced request only sets the flag here. The disconnect happens when onConnect,
				// on or onMessage next checks it.
				case CONNECTING:

					// A disconnect request may be made while trying to establish a connection. In such a case,
					// the requesting thread may indicate that the disconnect should be forced.

					if( flag ) {

						// This flag isn't supposed to be set unless we are connecting or already connected.

						mConnectionTimeoutDisconnect = true;

					} else {

						PropellerSDKUtil.log( PropellerSDKUtil.LogLevel.WARN, "Unable to disconnect at this time. A new connection to the server is being established." );

						result = false;

					}

					break;

				// Only CONNECTED reaches this case. The socket is not closed yet: an "end" event
				// with an empty object is sent, and cleanup waits for onDisconnect.
				default:

					mConnectionState = ConnectionState.DISCONNECTING;

					Assert.assertNotNull( "Attempting to disconnect using an unestablished socket connection.", mSocketIO );

					JSONObject data = new JSONObject();

					mSocketIO.emit( "end", data );

					break;

			}

		}

		return result;

	}

	/**
	 * Public method that initializing the Propeller SDK transaction API instance for use in communicating with the
	 * transaction server.
	 */

	public static void init( Context context, String gameId, CallbackListener callbackListener ) {

		Assert.assertNotNull( "Undefined context.", context );
		Assert.assertFalse( "Invalid game ID.", TextUtils.isEmpty( gameId ) );

		// A second call to init fails this assertion.
		Assert.assertNull( "PropellerSDKTransactionAPI has already been initialized.", sInstance );

		sInstance = new PropellerSDKTransactionAPI( context, gameId, callbackListener );

	}

	/**
	 * Singleton instance management.
	 */

	private static PropellerSDKTransactionAPI sInstance;

	public static PropellerSDKTransactionAPI instance() {

		// Might throw an exception but this shouldn't be called if the singleton isn't initialized already.

		Assert.assertNotNull( "PropellerSDKTranactionAPI is uninitialized. Must call init() first.", sInstance );

		return sInstance;

	}

	/**
	 * Private method to reset the connection timeout.
	 */

	private void resetConnectionTimeout() {

		// This method locks mConnectionThreadLock and only schedules while connected. Each call cancels the
		// pending task and restarts the full 60000 ms countdown.
		synchronized( mConnectionThreadLock ) {

			if( mConnectionTimeoutTimerTask != null ) {
				mConnectionTimeoutTimerTask.cancel();
				mConnectionTimeoutTimerTask = null;
			}

			if( mConnectionState != ConnectionState.CONNECTED ) {
				return;
			}

			mConnectionTimeoutTimerTask = new ConnectionTimeoutTimerTask();
			mConnectionTimeoutTimer.schedule( mConnectionTimeoutTimerTask, CONNECTION_TIMEOUT_DURATION );

		}

	}

	/**
	 * Private method to send a transaction event to the server.
	 *
	 * @param event the event to send to the server
	 *
	 * @return true if the event was sent to the server; false otherwise
	 */

	private boolean send( Event event ) {

		Assert.assertNotNull( "Undefined event.", event );

		boolean result = false;

		synchronized( mConnectionThreadLock ) {

			// Only CONNECTED sends. In any other state the event is logged and dropped, and it is
			// not queued again.
			switch( mConnectionState ) {
				case CONNECTING:
				case DISCONNECTING:
				case DISCONNECTED:
					PropellerSDKUtil.log( PropellerSDKUtil.LogLevel.DEBUG, "Attempting to send out-of-turn while " + mConnectionState.name().toLowerCase( Locale.ENGLISH ) + "." );
					return result;
				default:
					break;
			}

			Assert.assertNotNull( "Attempting to send using an unestablished socket IO connection.", mSocketIO );

			mSocketIO.emit( event.name, event.data );

		}

		resetConnectionTimeout();

		result = true;

		return result;

	}

	/**
	 * Public method to establish a socket IO connection.
	 */

	public boolean connect() {

		synchronized( mConnectionThreadLock ) {

			switch( mConnectionState ) {
				// CONNECTING counts as success, so post can queue an event before the connection
				// is up.
				case CONNECTING:
				case CONNECTED:
					return true;
				case DISCONNECTING:
					PropellerSDKUtil.log( PropellerSDKUtil.LogLevel.WARN, "Unable to connect at this time. An existing connection to the server is being disconnected." );
					return false;
				default:
					break;
			}

			Bundle user = PropellerSDKStorage.loadUserDetails( mContext );

			// No thread or socket is created for an invalid user.
			if( ! PropellerSDKUtil.hasValidUser( user ) ) {

				PropellerSDKUtil.log( PropellerSDKUtil.LogLevel.WARN, "Invalid user." );
				return false;

			}

			// For example, ID "u1", token "t1" and game "g1" give
			// "authuser=u1&authtoken=t1&authgame=g1". The values are joined as they are, without
			// encoding.
			String query =
					"authuser=" + user.getString( PropellerSDKUserDetail.ID.value() ) +
							"&authtoken=" + user.getString( PropellerSDKUserDetail.TOKEN.value() ) +
							"&authgame=" + mGameId;

			URL url;

			try {

				url = new URL( (String)PropellerSDKDynamicData.TRANSACTION_API_URL.value( mContext ) );

			} catch( MalformedURLException exception ) {

				PropellerSDKUtil.log( PropellerSDKUtil.LogLevel.ERROR, "Invalid URL." );
				return false;

			}

			// Bring up the thread for processing messages, but don't start handling messages until we've established
			// the connection or we possibly lose a message.

			Assert.assertNull( "Message queue thread already exists.", mMessageQueueThread );

			// The thread runs but has no handler yet, so posted events collect in its cache until
			// onConnect prepares and flushes it.
			mMessageQueueThread = new MessageQueueThread();
			mMessageQueueThread.start();

			Assert.assertNull( "Attempting to establish multiple connections.", mSocketIO );

			mSocketIO = new SocketIO();
			mSocketIO.setQueryString( query );
			mSocketIO.connect( url, this );

			// The state is set while the lock is still held, so socket callbacks waiting on the
			// lock see CONNECTING rather than DISCONNECTED.
			mConnectionState = ConnectionState.CONNECTING;

		}

		return true;

	}

	/**
	 * Public method to disconnect connection to the transaction server.
	 *
	 * @return true if the network connection will disconnect
	 */

	public boolean disconnect() {

		return disconnect( false );

	}

	/**
	 * Public method to test the state of the socket IO connection.
	 *
	 * @return true if this socket IO client is connected to a socket.IO server; false otherwise
	 */

	public boolean isConnected() {

		synchronized( mConnectionThreadLock ) {

			// The state alone is not enough; the socket must also report that it is connected.
			return ( mConnectionState == ConnectionState.CONNECTED && mSocketIO != null && mSocketIO.isConnected() );

		}

	}

	/**
	 * Implementation of IOCallback.on().
	 *
	 * @param name         the name of the server message
	 * @param acknowledge  the acknowledge flag
	 * @param parameters   the list of event parameters
	 */

	@Override
	public void on( final String name, IOAcknowledge acknowledge, Object... parameters ) {

		// Each server event must carry exactly one non-null JSONObject argument, or an assertion
		// fails.
		Assert.assertFalse( "Invalid or undefined event name.", TextUtils.isEmpty( name ) );

		Assert.assertNotNull( "Undefined argument list for server event '" + name + "'.", parameters );
		Assert.assertTrue( "Invalid number of arguments for server event '" + name + "'.", parameters.length == 1 );

		Object argument = parameters[ 0 ];

		Assert.assertNotNull( "Undefined argument for server event '" + name + "'.", argument );
		Assert.assertTrue( "Unexpected argument type for server event '" + name + "'.", argument instanceof JSONObject );

		synchronized( mConnectionThreadLock ) {

			// Generate assertion errors for unexpected events, but only log them for event received out-of-turn.

			switch( mConnectionState ) {
				case DISCONNECTING:

					// The server may terminate the connection before the transaction monitor receives the ending
					// events, in which case, we'll assume this was intentional and only log it.

					PropellerSDKUtil.log( PropellerSDKUtil.LogLevel.DEBUG, "Server event received out-of-turn while disconnecting." );

					return;
				case CONNECTING:
				case DISCONNECTED:
					// assertNotNull on null always fails, so an event arriving in these states
					// throws an assertion error.
					Assert.assertNotNull( "Server event received out-of-turn while " + mConnectionState.name().toLowerCase( Locale.ENGLISH ) + ".", null );
					break;
				default:
					break;
			}

		}

		// While a forced disconnect is pending, the event is not passed to the listener and the
		// connection is ended instead.
		if( mConnectionTimeoutDisconnect ) {

			disconnect();

		} else {

			// Any reception of an event message should count towards resetting the timeout.

			resetConnectionTimeout();

			final String eventName = name;
			final JSONObject data = (JSONObject)argument;

			if( mCallbackListener != null ) {

				// Each event is delivered on its own new thread, so listeners cannot rely on the
				// order of delivery.
				new Thread( new Runnable() {
					@Override
					public void run() {

						mCallbackListener.onTransactionEvent( eventName, data );

					}
				} ).start();

			}

		}

	}

	/**
	 * Implementation of IOCallback onConnect.
	 */

	@Override
	public void onConnect() {

		synchronized( mConnectionThreadLock ) {

			switch( mConnectionState ) {

				// DISCONNECTED here means cleanup already ran while connecting, so the late
				// connection is ignored.
				case CONNECTED:
				case DISCONNECTING:
					Assert.assertNotNull( "Connection received out-of-turn while " + mConnectionState.name().toLowerCase( Locale.ENGLISH ) + ".", null );
					return;
				case DISCONNECTED:
					PropellerSDKUtil.log( PropellerSDKUtil.LogLevel.DEBUG, "Disconnected while trying to establish a connection." );
					return;
				default:
					break;
			}

			mConnectionState = ConnectionState.CONNECTED;

			if( mCallbackListener != null ) {

				new Thread( new Runnable() {
					@Override
					public void run() {

						mCallbackListener.onTransactionConnect();

					}
				} ).start();

			}

		}

		// A forced disconnect requested while connecting is carried out here. The state is already
		// CONNECTED, so disconnect sends "end", and cached events are never flushed.
		if( mConnectionTimeoutDisconnect ) {

			disconnect();

		} else {

			// Prepare the message thread to process messages and flush out any messages in the cache.

			resetConnectionTimeout();

			// prepare must come before flush, which asserts that the handler exists.
			mMessageQueueThread.prepare();
			mMessageQueueThread.flush();

		}

	}

	/**
	 * Implementation of IOCallback onDisconnect.
	 */

	@Override
	public void onDisconnect() {

		synchronized( mConnectionThreadLock ) {

			switch( mConnectionState ) {
				// CONNECTED and DISCONNECTING both go to cleanup, which reports the disconnect to
				// the listener.
				case CONNECTING:
					Assert.assertNotNull( "Disconnection received out-of-turn while connecting.", null );
					break;
				case DISCONNECTED:
					PropellerSDKUtil.log( PropellerSDKUtil.LogLevel.DEBUG, "Already disconnected." );
					break;
				default:
					cleanup();
					break;
			}

		}

	}

	/**
	 * Implementation of IOCallback onError.
	 *
	 * @param socketIOException  the Socket IO exception describing the error
	 */

	@Override
	public void onError( SocketIOException socketIOException ) {

		boolean shouldDisconnect = false;

		synchronized( mConnectionThreadLock ) {

			// The listener hears of every error, even one that arrives when already disconnected.
			if( mCallbackListener != null ) {

				final Exception exception = new Exception( "Transaction connection error while " + mConnectionState.name().toLowerCase( Locale.ENGLISH ) + ".", socketIOException );

				new Thread( new Runnable() {
					@Override
					public void run() {

						mCallbackListener.onTransactionError( exception );

					}
				} ).start();

			}

			String message = socketIOException.getClass().getSimpleName() + ": " + socketIOException.getMessage();

			Throwable cause = socketIOException.getCause();

			if( cause != null ) {
				message += "\n" + cause.getClass().getSimpleName() + ": " + cause.getMessage();
			}

			PropellerSDKAnalytics analytics = PropellerSDKAnalytics.instance();

			if( analytics != null ) {

				Map<String, Object> data = new HashMap<String, Object>();

				data.put( PropellerSDKAnalytics.ErrorDataField.DATA.value(), message );
				data.put( PropellerSDKAnalytics.ErrorDataField.URL.value(), PropellerSDKDynamicData.TRANSACTION_API_URL.value( mContext ) );

				analytics.sendWarningAnalytics( mContext, PropellerSDKAnalytics.Event.TRANSACTION_SERVER_CONNECTION, message, data );

			}

			PropellerSDKUtil.log( PropellerSDKUtil.LogLevel.ERROR, socketIOException, message );

			switch( mConnectionState ) {
				case DISCONNECTED:
					return;
				case CONNECTING:
				case DISCONNECTING:
					cleanup();
					return;
				case CONNECTED:
					// A connected state whose socket has already dropped is cleaned up directly,
					// since no "end" can be sent on it.
					if( mSocketIO != null && mSocketIO.isConnected() ) {
						shouldDisconnect = true;
						break;
					}
					cleanup();
					return;
				default:
					shouldDisconnect = true;
					break;
			}

		}

		// A still established connection is closed gracefully outside of the lock.

		if( shouldDisconnect ) {
			disconnect();
		}

	}

	/**
	 * Implementation of IOCallback onMessage() (string).
	 *
	 * @param data         the message string
	 * @param acknowledge  the acknowledgement flag
	 */

	@Override
	public void onMessage( String data, IOAcknowledge acknowledge ) {

		PropellerSDKUtil.log( PropellerSDKUtil.LogLevel.DEBUG, "Server message received: " + data );

		// Plain and JSON messages are only logged, but they still trigger a pending forced
		// disconnect.
		if( mConnectionTimeoutDisconnect ) {
			disconnect();
		}

	}

	/**
	 * Implementation of IOCallback onMessage() (json).
	 *
	 * @param data         the message json object
	 * @param acknowledge  the acknowledgement flag
	 */

	@Override
	public void onMessage( JSONObject data, IOAcknowledge acknowledge ) {

		try {
			PropellerSDKUtil.log( PropellerSDKUtil.LogLevel.DEBUG, "Server JSON message received: " + data.toString( 2 ) );
		} catch( JSONException exception ) {
			PropellerSDKUtil.log( PropellerSDKUtil.LogLevel.ERROR, exception, "JSON parsing error on server message." );
		}

		if( mConnectionTimeoutDisconnect ) {
			disconnect();
		}

	}

	/**
	 * Public method to send out an event and data to the server. Rather than to be considered a general method, this
	 * method is only expected to send out a limited set of transaction events with the exact necessary fields.
	 *
	 * @param name the name of the event
	 * @param data the JSON data of the event
	 *
	 * @return true if transmitted to the server; false otherwise
	 */

	public boolean post( String name, JSONObject data ) {

		boolean success = false;

		if( TextUtils.isEmpty( name ) ) {

			PropellerSDKUtil.log( PropellerSDKUtil.LogLevel.WARN, "Invalid event name." );

		} else {

			Event event = new Event();

			event.name = name;
			event.data = data;

			if( ! connect() ) {

				// If we can't initiate a connection, then we have to bail as there is no way to know for certain
				// whether the message will be delivered.

				PropellerSDKUtil.log( PropellerSDKUtil.LogLevel.WARN, "A connection could not be verified or established." );

			} else {

				// A true result means the event was queued, not delivered. While connecting, the
				// event waits in the cache.
				MessageQueueThread messageQueueThread;

				synchronized( mConnectionThreadLock ) {
					messageQueueThread = mMessageQueueThread;
				}

				if( messageQueueThread == null ) {

					PropellerSDKUtil.log( PropellerSDKUtil.LogLevel.WARN, "A connection could not be verified or established." );

				} else {

					messageQueueThread.queue( event );

					success = true;

				}

			}

		}

		return success;

	}

}
