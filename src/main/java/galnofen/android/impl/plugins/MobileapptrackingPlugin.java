/*
 * Forwards app events, in-app purchases, sessions and privacy settings to the Tune tracker. init
 * reads the advertiser id and app key from envars and throws if either is missing. It then
 * initialises Tune, sets the install id as the user id and the existing-user flag, and applies
 * opt-out state through onOptOutChange. onOptOutChange either supplies a salted email hash and
 * device identifiers or clears them, depending on the personal identification opt-out. Reported
 * app events are mapped through the "ppa" envars object to Tune event names and measured on the
 * services handler, and completed purchases become "purchase" events when "trackIap" is enabled.
 */
package galnofen.android.impl.plugins;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Patterns;

import com.tune.Tune;
import com.tune.TuneEvent;
import com.tune.TuneEventItem;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import galnofen.android.CallbackContext;
import galnofen.android.DeviceIdentifier;
import galnofen.android.appevent.ReportAppEventCallback;
import galnofen.android.appevent.impl.TrackIapCallback;
import galnofen.android.appevent.impl.TrackIapInfo;
import galnofen.android.impl.DeviceIdentifiers;
import galnofen.android.impl.OptOutChangeCallback;
import galnofen.android.impl.optout.ChildSafe;
import galnofen.android.impl.plugin.BasePlugin;
import galnofen.android.impl.plugin.anotations.Plugin;
import galnofen.android.impl.plugin.callbacks.ActivityLifecycleCallback;
import galnofen.android.impl.plugin.callbacks.GoogleAdvertiserIdCallback;
import galnofen.android.impl.plugin.callbacks.LateActivityLifecycleCallback;
import galnofen.android.impl.util.Logger;
import galnofen.android.impl.util.Mappings;
import galnofen.android.impl.vars.Modvars;

import org.json.JSONException;
import org.json.JSONObject;

@Plugin(version = "5.7.0",
		preload = true,
		ensureExist = {"com.tune.Tune"},
		minimumOSVersion = 9)
@ChildSafe
public class MobileapptrackingPlugin extends BasePlugin implements galnofen.android.impl.plugin.interfaces.Plugin,
		ReportAppEventCallback, ActivityLifecycleCallback, TrackIapCallback, OptOutChangeCallback, GoogleAdvertiserIdCallback, LateActivityLifecycleCallback {

	// Envars keys read here: the Tune advertiser id and app key, both required by init, and the
	// flags that enable email and purchase tracking.
	private static final String KEY_APPKEY = "appKey";
	private static final String KEY_ADVERTISERID = "advertiserId";
	private static final String KEY_EMAILTRACKING = "trackEmail";
	private static final String KEY_IAPTRACKING = "trackIap";
	// Null until init succeeds; most callbacks check it before use.
	private Tune mobileAppTracker;
	private Logger LOGGER = new Logger(MobileapptrackingPlugin.class);

	// Also used as the salt appended to account emails before hashing.
	private String advertiserId;

	//<Common info>

	private String convertToHex(byte[] data) {
		// Turns bytes into lowercase hex, two digits per byte with the high half first; for
		// example, 0x3A gives "3a", and a 20-byte SHA-1 digest gives 40 characters.
		StringBuilder buf = new StringBuilder();
		for (byte b : data) {
			// The mask is needed because b is sign-extended to int: for byte 0xFF, b >>> 4 is
			// 0x0FFFFFFF, and the mask leaves 15, written as "f".
			int halfbyte = (b >>> 4) & 0x0F;
			int two_halfs = 0;
			// Runs exactly twice, with two_halfs 0 and then 1: the high half is written first,
			// then the low half.
			do{
				buf.append((0 <= halfbyte) && (halfbyte <= 9) ? (char) ('0' + halfbyte)
						: (char) ('a' + (halfbyte - 10)));
				halfbyte = b & 0x0F;
			} while(two_halfs++ < 1);
		}
		return buf.toString();
	}


	// Returns the SHA-1 hex of the first account name that matches the email pattern, with key
	// appended. If hashing throws, it moves on to the next account; with no usable match it
	// returns an empty string.
	private String getEmails(String key) {
		Pattern emailPattern = Patterns.EMAIL_ADDRESS;
		// Account access needs GET_ACCOUNTS, which onOptOutChange checks before calling.
		Account[] accounts = AccountManager.get(getGalnofenContext().getContext()).getAccounts();
		for (Account account : accounts) {
			if (emailPattern.matcher(account.name).matches()) {
				try{
					String possibleEmail = account.name;
					return sha1Encrypt(possibleEmail +key);
				}catch(NoSuchAlgorithmException e){
					e.printStackTrace();
				}catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		return "";
	}

	private String getPpaCodes(String key) {
		// Maps an app event key to a Tune event name through the "ppa" object in envars; the
		// caller treats a null result as no mapping.
		JSONObject mappings = this.getEnvars().optJSONObject("ppa");
		return new Mappings<String>(mappings).map(key);
	}

	// Probes for a module class by name with the app class loader; any exception, such as
	// ClassNotFoundException, counts as unavailable.
	private boolean isModuleAvailable(String className){
		try{
			getGalnofenContext().getContext().getClassLoader().loadClass(className);
			return true;
		}catch(Exception e){
			LOGGER.d("Module "+className+" not avaliable, so the device identifier will not be tracked.");
			return false;
		}
	}

	// Hashes the UTF-8 bytes with SHA-1 and returns the digest as hex via convertToHex.
	private String sha1Encrypt(String key) throws NoSuchAlgorithmException, UnsupportedEncodingException{
		MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
		byte[] bytes = key.getBytes("UTF-8");
		sha1.update(bytes, 0, bytes.length);
		return convertToHex(sha1.digest());
	}

	//</Common info>

	//<Common callback>

	@Override
	public void init() {
		// Both values are required; a missing one throws, which aborts init and leaves
		// mobileAppTracker null.
		advertiserId = this.getEnvars().optString(KEY_ADVERTISERID, null);
		String appKey = this.getEnvars().optString(KEY_APPKEY, null);

		if(advertiserId == null){
			throw new RuntimeException(KEY_ADVERTISERID + " not found");
		}
		if(appKey == null){
			throw new RuntimeException(KEY_APPKEY + " not found");
		}

		// The shared Tune instance is fetched only after Tune is initialised with the two ids.
		Tune.init(this.getGalnofenContext().getContext(), advertiserId, appKey);

		this.mobileAppTracker = Tune.getInstance();

		// Debug mode follows the plugin log level and is switched on when that level compares at
		// or above Debug.
		boolean debug = (getLogLevel().compareTo(Logger.LogLevel.Debug) >= 0);
		if(debug){
			this.mobileAppTracker.setDebugMode(true);
		}
		// The install id is used as the Tune user id, so events are tied to this installation.
		this.mobileAppTracker.setUserId(this.getGalnofenContext().getDeviceIdentifiers().getInstallId().getId());
		
		//Tell Tune whether this is an existing user
		if(getGalnofenServices().getAppTracker().isNewInstall()){
			mobileAppTracker.setExistingUser(false);
			LOGGER.d("MobileAppTracker: setExistingUser false");
		}else{
			mobileAppTracker.setExistingUser(true);
			LOGGER.d("MobileAppTracker: setExistingUser true");
		}

		// Applies the current opt-out settings now that the tracker exists.
		this.onOptOutChange();
	}

	@Override
	public void onGoogleAdvertiserIdReceived(String advertisingId) {
		// Ignored before init or for a null id; the targeted-ads opt-out flag is sent with the id
		// each time.
		if(mobileAppTracker != null && advertisingId != null){
			mobileAppTracker.setGoogleAdvertisingId(advertisingId, this.getGalnofenServices().getOptOut().isOptOutTargetedAds());
		}
	}

	@Override
	public void onOptOutChange() {
		// Re-applies every privacy-dependent tracker setting; does nothing before init.
		if(mobileAppTracker != null){

			Modvars googleAdvertisingIdModvars = getGalnofenServices().getModvarsManager().get("googleAdvertisingId");
			// Reads the ad id from the "googleAdvertisingId" modvars; it is empty when those are
			// missing, and an empty id is not sent.
			String googleAdvertisingId = googleAdvertisingIdModvars != null ? googleAdvertisingIdModvars.getValues().optString("googleAdvId", "") : "";

			if(!googleAdvertisingId.equals("")){
				mobileAppTracker.setGoogleAdvertisingId(googleAdvertisingId, this.getGalnofenServices().getOptOut().isOptOutTargetedAds());
			}
			
			// Without the personal identification opt-out, email and device identifiers are
			// supplied; with it, the else branch clears them.
			if(!this.getGalnofenServices().getOptOut().isOptOutPersonalIdentification()){
				boolean permissionGetAccount = getGalnofenContext().getContext().getPackageManager().checkPermission(android.Manifest.permission.GET_ACCOUNTS, getGalnofenContext().getContext().getPackageName()) == PackageManager.PERMISSION_GRANTED;

				// The email is sent only when "trackEmail" is true and GET_ACCOUNTS is granted;
				// the value is the salted hash from getEmails and may be empty.
				if(this.getEnvars().optBoolean(KEY_EMAILTRACKING, false) && permissionGetAccount){
					mobileAppTracker.setUserEmail(getEmails(advertiserId));
					mobileAppTracker.setEmailCollection(true);
				}

				DeviceIdentifiers deviceIdentifiers = this.getGalnofenContext().getDeviceIdentifiers();
				// Each identifier is sent only if its module class is present and the identifier
				// is not empty.
				if(isModuleAvailable("galnofen.android.impl.modules.AndroidIdModule")){
					DeviceIdentifier androidId = deviceIdentifiers.getAndroidId();
					if(!androidId.isEmpty()){
						mobileAppTracker.setAndroidId(androidId.getId());
					}
				}
				if(isModuleAvailable("galnofen.android.impl.modules.PhoneIdModule")){
					DeviceIdentifier phoneId = deviceIdentifiers.getTelephonyDeviceId();
					if(!phoneId.isEmpty()){
						mobileAppTracker.setDeviceId(phoneId.getId());
					}
				}
				if(isModuleAvailable("galnofen.android.impl.modules.MacAddressModule")){
					DeviceIdentifier macAddress = deviceIdentifiers.getMacAddress();
					if(!macAddress.isEmpty()){
						mobileAppTracker.setMacAddress(macAddress.getId());
					}
				}
			}else{
				// Opted out: email collection stops and each device identifier is set to null.
				mobileAppTracker.setEmailCollection(false);
				mobileAppTracker.setAndroidId(null);
				mobileAppTracker.setDeviceId(null);
				mobileAppTracker.setMacAddress(null);
			}

			// Location is auto-collected unless location tracking is opted out.
			mobileAppTracker.setShouldAutoCollectDeviceLocation(this.getGalnofenServices().getOptOut().isOptOutLocationTracking() ? false : true);
		}
	}

	// Only completed purchases are measured; the cancel, fail and request events do nothing.
	@Override
	public void onPurchaseEventCancel(TrackIapInfo trackIapInfo) {
	}

	@Override
	public void onPurchaseEventComplete(TrackIapInfo trackIapInfo) {
		// Runs only when "trackIap" is true and the tracker exists.
		if(this.getEnvars().optBoolean(KEY_IAPTRACKING, false) && mobileAppTracker != null){
			
			String signedData = null;
			String signature = null;
			
			try{
				// Receipt data is used only when the purchase response JSON has both "signedData"
				// and "signature". A parse error is logged, and the event is then sent without a
				// receipt.
				String purchaseResponse = trackIapInfo.getPurchaseResponse();
				if(purchaseResponse != null){
					JSONObject purchaseJSON = new JSONObject(purchaseResponse);
					if(purchaseJSON.has("signedData") && purchaseJSON.has("signature")){
						signedData = purchaseJSON.optString("signedData");
						signature = purchaseJSON.optString("signature");
					}
				}
			}catch(JSONException e){LOGGER.d(e);}

			// Both SKU and currency are required; otherwise nothing is measured.
			if(!TextUtils.isEmpty(trackIapInfo.getAppStoreSku()) && !TextUtils.isEmpty(trackIapInfo.getCurrency())){
				// The unit price is total price divided by quantity; for example, price 3.0 and
				// quantity 2 give 1.5. A quantity of zero or less gives 0 instead of a division.
				final double unitPrice = trackIapInfo.getQuantity() > 0 ? trackIapInfo.getPrice()/trackIapInfo.getQuantity() : 0;
				final TuneEventItem item1 = new TuneEventItem(trackIapInfo.getAppStoreSku()).withQuantity(trackIapInfo.getQuantity()).withUnitPrice(unitPrice);

				// Builds one purchase event with a single item, the revenue, and the order id as
				// advertiser reference.
				final TuneEvent event = new TuneEvent("purchase")
						.withEventItems(new ArrayList<TuneEventItem>(){{
							add(item1);
						}})
						.withRevenue(trackIapInfo.getRevenue())
						.withAdvertiserRefId(trackIapInfo.getOrderId());

				try{
					// Currency.getInstance throws IllegalArgumentException for codes it does not
					// know, and the event is then sent without a currency code.
					Currency.getInstance(trackIapInfo.getCurrency());
					event.withCurrencyCode(trackIapInfo.getCurrency());
				}catch(IllegalArgumentException e){
					LOGGER.d("MobileAppTracker : currency code not supported");
				}

				if(signedData != null && signature != null){
					event.withReceipt(signedData, signature);
				}

				mobileAppTracker.measureEvent(event);
				LOGGER.d("MobileAppTracker : purchase measured.");

			}else{
				LOGGER.d("MobileAppTracker : Missing data for iap track");
			}
		}
	}

	@Override
	public void onPurchaseEventFail(TrackIapInfo trackIapInfo, HashMap<String, String> errorMessages) {
	}

	@Override
	public void onPurchaseEventRequest(TrackIapInfo trackIapInfo) {
	}

	@Override
	public void onReportAppEvent(String key, final Map<String, String> data, Activity transitionActivity, CallbackContext actionCompleteCallbackContext) {
		// An unmapped key only logs a warning and measures nothing.
		final String ppaCode = getPpaCodes(key);
		if(ppaCode != null){
			//Measure the mapped event
			getGalnofenServices().getHandler().post(new Runnable() {
				@Override
				public void run() {
					LOGGER.d("Mobileapptracking measureEvent %s",ppaCode);
					// With no data, the event is sent by name only. Otherwise each entry becomes
					// an item named by its key, with the value as attribute 1; for example,
					// {"level":"5"} gives item "level" with attribute1 "5".
					if(data == null || data.isEmpty()){
						mobileAppTracker.measureEvent(ppaCode);
					}else{
						final ArrayList<TuneEventItem> items = new ArrayList<TuneEventItem>(data.size());
						for(String key : data.keySet()){
							items.add(new TuneEventItem(key).withAttribute1(data.get(key)));
						}
						mobileAppTracker.measureEvent(new TuneEvent(ppaCode).withEventItems(items));
					}
				}
			});
		}else{
			LOGGER.w("Mobileapptracking actionComplete key: %s mapping not found.", key);
		}
	}

	// Restore events are not tracked.
	@Override
	public void onRestoreEventComplete(HashMap<String, String> restoreIds) {};

	@Override
	public void onRestoreEventFail(HashMap<String, String> restoreIds) {};

	@Override
	public void onRestoreEventRequest() {};

	@Override
	public void onResume(Activity transitionActivity) {
		// Each resume of an enabled plugin passes the activity for referral sources and then
		// measures one session.
		if(isEnabled()){
			//Report measure session
			this.mobileAppTracker.setReferralSources(transitionActivity);
			this.mobileAppTracker.measureSession();
		}
	}

	//</Common callback>

}
