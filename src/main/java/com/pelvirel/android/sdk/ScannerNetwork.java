/*
 * Runs the two-request validation for ScannerActivity. startTask with TASK_ID_VALIDATE first posts
 * a verify-device request signed with a guest auth string and reads the app code and user id from
 * its response. It then posts an activate request, signed with those values, carrying the scanned
 * code, scan type and location. Each request is an HttpConnectionTask that calls back
 * onConnectionFinished, which branches on the finished request's id while currentTask_ stays
 * VALIDATE. sendResult detaches through stopTask, copies reward fields into the activity on
 * success and reports through onNetworkResult.
 */
package com.pelvirel.android.sdk;

import android.location.Location;
import android.os.AsyncTask;
import android.util.Base64;

import com.pelvirel.android.json.JSONHelper;
import com.pelvirel.android.net.HttpConnectionTask;
import com.pelvirel.android.nfc.NfcData;
import com.pelvirel.android.util.MEKProperties;
import com.pelvirel.android.util.MEKSecurity;
import com.pelvirel.android.util.MEKStringHelper;

import org.json.JSONObject;

@Deprecated
public class ScannerNetwork implements HttpConnectionTask.HttpConnectionTaskHandler {
	
	/**
	 * The only task callers start; VERIFYDEVICE and ACTIVATE are the request ids of its internal
	 * steps.
	 */
	public static final int TASK_ID_VALIDATE = 1;
	
	protected static final int TASK_ID_NONE = 0;
	protected static final int TASK_ID_APPGUEST = 2;
	protected static final int TASK_ID_ACTIVATE = 3;
	protected static final int TASK_ID_VERIFYDEVICE = 4;
	
	protected static final String SERVER_VERSION = "V1";
	
	protected static final String URL_HOST_DEV = "http://dev-api.scanner.example";
	protected static final String URL_HOST_STAGE = "http://stage-api.scanner.example";
	protected static final String URL_HOST_PROD = "http://prod-api.scanner.example";
	
	protected static final String URL_PATH_DEVICE = "/verify_device";
	protected static final String URL_PATH_ACTIVATE = "/v1/activate_core";

	/**
	 * scan_type codes sent for the activity's QR, NFC and direct scan types.
	 */
	protected static final String REQ_SCAN_TYPE_QR = "1";
	protected static final String REQ_SCAN_TYPE_NFC = "2";
	protected static final String REQ_SCAN_TYPE_DIRECT = "3";

	protected static final String REQ_CHIP_TYPE_NXP = "NXP";

	
	protected ScannerActivity activity_;
	protected int currentTask_ = TASK_ID_NONE;
	protected int internalTask_ = TASK_ID_NONE;
	protected HttpConnectionTask httpConnection_;
	protected String result_;
	public int serverType = ScannerActivity.SERVER_TYPE_DEFAULT;
	protected String server_appcode;
	protected String server_userid;


	/**
	 * Auth header for the activate request. An MD5 is taken over a fixed prefix, the app code, the
	 * timestamp, the nonce and the user id from the verify-device response. The result is Base64
	 * without line wraps of version:timestamp:nonce:userid:md5, or an empty string if the MD5
	 * helper returns nothing.
	 */
	protected String createAuthString() {

		String nonce = "unhashed";
		// Unix time in seconds, cast to int.
		String timestamp = String.valueOf((int)(System.currentTimeMillis() / 1000l));

		String b64 = "";
		String md5 = MEKSecurity.md5("secret" + server_appcode + timestamp + nonce + server_userid);
		if (md5.length() > 0) {
			String hash = SERVER_VERSION + ":" + timestamp + ":" + nonce + ":" + server_userid + ":" + md5;
			b64 = Base64.encodeToString(hash.getBytes(), Base64.NO_WRAP);
		}

		return b64;
	}


	/**
	 * Guest variant used for verify-device. A non-null user id is appended to the MD5 input and
	 * added as a fifth header field; the header text is encoded as UTF-8 before Base64.
	 */
	protected String createGuestAuthString(String userId) {

		String nonce = "unhashed";
		String timestamp = String.valueOf((int)(System.currentTimeMillis() / 1000l));

		String b64 = "";
		String md5input = "secret" + timestamp + nonce;
		if (userId != null) {
			md5input += userId;
		}
		String md5 = MEKSecurity.md5(md5input);
		if (md5.length() > 0) {
			String hash = SERVER_VERSION + ":" + timestamp + ":" + nonce + ":" + md5;
			if (userId != null) {
				hash += ":" + userId;
			}
			b64 = Base64.encodeToString(MEKStringHelper.getBytesFromString(hash, "UTF-8"), Base64.NO_WRAP);
		}

		return b64;
	}
	
	
	/**
	 * A system property, when set, overrides the host for every server type. Otherwise the type
	 * picks the host, and unknown values fall back to production.
	 */
	protected String getServerURL() {
		
		String ret = System.getProperty("pelvirel.scanner.url");
		if (ret != null) {
			return ret;
		}
		
		switch (this.serverType) {
		
			case ScannerActivity.SERVER_TYPE_PROD: {
				ret = URL_HOST_PROD;
				break;
			}
			
			case ScannerActivity.SERVER_TYPE_DEV: {
				ret = URL_HOST_DEV;
				break;
			}
			
			case ScannerActivity.SERVER_TYPE_STAGE: {
				ret = URL_HOST_STAGE;
				break;
			}
			
			default: {
				ret =  URL_HOST_PROD;
				break;
			}
		}
		
		return ret;
	}
	
	
	/**
	 * Only a request that finished with STATUS_DONE is parsed. After verify-device, results.user
	 * of the first event supplies app_code and user_id, and activate starts; after activate, the
	 * parsed response goes to sendResult. Any parse or lookup failure reports a null result. A
	 * failed request passes its error output, which the activity treats as a server failure when
	 * it is non-null.
	 */
	@Override
	public void onConnectionFinished(HttpConnectionTask task) {
		if (task.getResultStatus() == HttpConnectionTask.STATUS_DONE) {
			int taskID = task.getID();
			result_ = task.getResult();

			try {
				JSONObject json = new JSONObject(result_);

				switch (currentTask_) {
					case TASK_ID_VALIDATE: {
						if (taskID == TASK_ID_APPGUEST || taskID == TASK_ID_VERIFYDEVICE) {
							JSONObject ev0 = json.getJSONArray("events").getJSONObject(0);
							JSONObject user = ev0.getJSONObject("results").getJSONObject("user");
							server_appcode = user.getString("app_code");
							server_userid = user.getString("user_id");
							startTaskInternal(TASK_ID_ACTIVATE);
						}
						else if (taskID == TASK_ID_ACTIVATE) {
							sendResult(result_, json);
						}
						break;
					}
				}

			} catch (Exception e) {
				sendResult(null, null);
			}
		}
		else {
			String error = task.getResultErrorOutput();
			sendResult(error, null);
		}
	}
	
	
	/**
	 * Captures the task and activity before stopTask clears them, so the report still reaches the
	 * caller. Success needs events[0].success to be true, plus reward_id, reward and sku in its
	 * results. A missing piece leaves succeed false, but any fields already copied stay on the
	 * activity.
	 */
	protected void sendResult(String result, JSONObject json) {
		
		int currentTask = currentTask_;
		ScannerActivity activity = activity_;
		stopTask();

		if (result != null && json == null) {
			// Text passed without a parsed object is parsed here, so the same events check applies
			// to error bodies.
			json = JSONHelper.newJSONObjectNoException(result);
		}

		Boolean succeed = false;
		if (json != null) {
			try {
				JSONObject ev0 = json.getJSONArray("events").getJSONObject(0);
				boolean success = ev0.getBoolean("success");
				if (success) {
					JSONObject childRes = ev0.getJSONObject("results");
					activity.validation_rewardid = childRes.getString("reward_id");
					activity.validation_reward = childRes.getString("reward");
					activity.validation_sku = childRes.getString("sku");
					succeed = true;
				}
			} catch (Exception e) {
				// Malformed response is treated as not succeeded
			}
		}

		activity.onNetworkResult(currentTask, result, succeed);
	}
	
	
	/**
	 * Binds the activity and records the task; VALIDATE begins with the verify-device request, and
	 * other ids start nothing.
	 */
	public void startTask(ScannerActivity activity, int taskID) {

		activity_ = activity;
		currentTask_ = taskID;

		switch (currentTask_) {

			case TASK_ID_VALIDATE: {
				startTaskInternal(TASK_ID_VERIFYDEVICE);
				break;
			}
		}
	}
	
	
	/**
	 * Builds and sends one POST with a JSON body and an auth header. The activate body carries the
	 * shortened code from getScanCode, a scan_type, serial_id and chip_type triple chosen by scan
	 * type, and string latitude and longitude when a location exists. An unknown id leaves url
	 * null; that or any exception ends the task with a null result.
	 */
	protected void startTaskInternal(int internalTask) {
		
		internalTask_ = internalTask;
		
		try {
			String url = null;
			JSONObject postContent = null;
			MEKProperties headers = new MEKProperties();
			headers.put("Content-Type", "application/json");

			String packageID = activity_.getPackageName();
			String serverURL = getServerURL();
			
			switch (internalTask) {
			
				case TASK_ID_VERIFYDEVICE: {
					url = serverURL + URL_PATH_DEVICE;
					String authString = createGuestAuthString(activity_.getUserID());
					headers.put("x-kinausu", authString);

					postContent = new JSONObject();
					postContent.put("platform", "android");
					postContent.put("appid", packageID);
					break;
				}

				case TASK_ID_ACTIVATE: {
					url = serverURL + URL_PATH_ACTIVATE;
					String authString = createAuthString();
					headers.put("x-kinausu", authString);

					postContent = new JSONObject();
					postContent.put("platform", "android");
					postContent.put("appid", packageID);
					postContent.put("code", activity_.getScanCode());

					String scanType = activity_.getScanType();

					if (ScannerActivity.SCAN_TYPE_NFC.equals(scanType)) {
						NfcData nfcData = activity_.getNfcData();
						postContent.put("scan_type", REQ_SCAN_TYPE_NFC);
						// The tag id is sent as serial id, so getNfcData must be set whenever the
						// scan type is NFC.
						postContent.put("serial_id", nfcData.id);
						postContent.put("chip_type", REQ_CHIP_TYPE_NXP);
					} else if (ScannerActivity.SCAN_TYPE_QRCODE.equals(scanType)) {
						postContent.put("scan_type", REQ_SCAN_TYPE_QR);
						postContent.put("serial_id", "QR");
						postContent.put("chip_type", "QR");
					} else if (ScannerActivity.SCAN_TYPE_DIRECT.equals(scanType)) {
						postContent.put("scan_type", REQ_SCAN_TYPE_DIRECT);
						postContent.put("serial_id", "DIRECT");
						postContent.put("chip_type", "DIRECT");
					}
					
					Location location = activity_.getLocation();
					if (location != null) {
						postContent.put("latitude", String.valueOf(location.getLatitude()));
						postContent.put("longitude", String.valueOf(location.getLongitude()));
					}
					break;
				}
			}
			
			if (url != null) {
				httpConnection_ = new HttpConnectionTask(this, internalTask);
				httpConnection_.setRequestMethod("POST");
				httpConnection_.setRequestProperties(headers);
				if(postContent != null) {
					httpConnection_.setPostContent(postContent.toString());
				}
				httpConnection_.execute(url);
				return;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Error
		sendResult(null, null);
	}


	/**
	 * Detaches from the activity and cancels a running request; once it has run, a repeated call
	 * finds nothing left to cancel.
	 */
	public void stopTask() {

		activity_ = null;
		currentTask_ = TASK_ID_NONE;

		if (httpConnection_ != null) {
			if (httpConnection_.getStatus() == AsyncTask.Status.RUNNING) {
				httpConnection_.cancel(true);
			}
			httpConnection_ = null;
		}
	}

}
