/*
 * Runs the screen that shows a code being verified and lets the user react to the outcome. In
 * onResume it registers itself as the SDK's ActivateCallback. onActivateCodeStart and
 * onActivateCodeDone then move setStatus through initialized, activating and finished, which
 * toggles the image animation, the result text and the buttons. Taps either return control through
 * close, which unregisters the callback and calls finishActivateCode, or they retry, log in, or
 * confirm a logout through AlertDialogActivity, whose answer comes back in onActivityResult.
 */
package io.seltavex.android.sdk.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;

import com.pelvirel.android.util.MEKActivityHelper;
import com.pelvirel.android.util.MEKLog;

import io.seltavex.android.sdk.content.ActivateCallback;
import io.seltavex.android.sdk.content.SeltavexCode;
import io.seltavex.android.sdk.content.SeltavexCodeInter;
import io.seltavex.android.sdk.content.SeltavexResult;
import io.seltavex.android.sdk.content.SeltavexSdk;
import io.seltavex.android.sdk.content.SeltavexSdkInter;
import io.seltavex.android.sdk.content.SeltavexUser;

public final class CodeActivationActivity extends Activity implements View.OnClickListener, ActivateCallback
{

//Constants
//----------------------------------------

	private static final String LOG_TAG = CodeActivationActivity.class.getSimpleName();
	
	/**
	 * Values kept in status_. The login and logout buttons act only in STATUS_FINISHED.
	 */
	private static final int STATUS_INITIALIZED = 1;
	private static final int STATUS_ACTIVATING = 2;
	private static final int STATUS_FINISHED = 3;
	
	private static final int ERROR_INVALIDCODE = 1;
	
	/**
	 * Request codes matched in onActivityResult.
	 */
	private static final int REQUESTCODE_PROMPTLOGIN = 1;
	private static final int REQUESTCODE_PROMPTRELOGIN = 2;
	private static final int REQUESTCODE_CONFIRMLOGOUT = 3;
	
    private static final int ID2_IMG_CORESTATIC = 1;
    private static final int ID2_TXT_CODETEXT = 2;
    private static final int ID2_BTN_ACTIVATE = 3;
    private static final int ID2_VIEW_RESULTLAYOUT = 5;
    private static final int ID2_TXT_RESULTTEXT = 6;
    private static final int ID2_VIEW_USERLAYOUT = 8;
    private static final int ID2_TXT_USERINFO = 9;
    private static final int ID2_BTN_OTHERAPP = 11;
    private static final int ID2_TXT_STATUSTEXT = 12;
    private static final int ID2_BTN_RETRY = 14;
    private static final int ID2_BTN_LOGIN = 15;
    private static final int ID2_BTN_LOGOUT = 16;
	
	private static final String REGULAR_FONT = "Gotham Medium Regular.ttf";
	private static final String BOLD_FONT = "Gotham-Bold_0.otf";
	
	private static final boolean CHECK_LOCATION_PERMISSION_FOR_ACTIVATION = false;

//Fields
//----------------------------------------
	
	private int status_;
    /**
     * The last code reported by the SDK callbacks. It is cleared by STATUS_INITIALIZED and must be
     * non-null when STATUS_FINISHED renders.
     */
    private SeltavexCode currentCode_;
    private MEKActivityHelper helper_;
    private boolean checkedLocationPermission_;

//Overrides
//----------------------------------------

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		// super.onBackPressed finishes the activity as usual. close(true) then reports the
		// activation to the SDK as cancelled.
		this.close(true);
	}

	@Override
	public void onClick(View view)
	{
		switch(helper_.getHidByView(view))
		{
		case ID2_BTN_ACTIVATE:
			close(false);
			break;
			
		case ID2_BTN_RETRY:
			// If the SDK declines to retry, the screen closes as not cancelled instead.
			if(!SeltavexSdkInter.retryActivateCode()) close(false);
			break;
			
		case ID2_BTN_LOGIN:
			// Login acts only once a result is shown and no user is signed in. Logout likewise
			// requires a signed-in user.
			if(status_ == STATUS_FINISHED)
			{
				if(SeltavexSdkInter.getCurrentUser() == null)
				{
					SeltavexSdkInter.loginUser();
					updateUserInfo();
				}
			}
			break;
			
		case ID2_BTN_LOGOUT:
			if(status_ == STATUS_FINISHED)
			{
				if(SeltavexSdkInter.getCurrentUser() != null)
				{
		            // The logout itself runs in onActivityResult under REQUESTCODE_CONFIRMLOGOUT,
		            // and only when the user presses the positive button.
		            Intent intent = new Intent(this, AlertDialogActivity.class);
		            AlertDialogActivity.addIntentExtras(intent,
		            		helper_.getResourceString("pco_t_confirm_logout_title"),
		            		helper_.getResourceString("pco_t_confirm_logout_text"),
		            		helper_.getResourceString("pco_t_ok_u"),
		            		helper_.getResourceString("pco_t_cancel_u"));
		            startActivityForResult(intent, REQUESTCODE_CONFIRMLOGOUT);
				}
			}
			break;
			
		case ID2_BTN_OTHERAPP:
			// The action is built from the sibling package name, so "com.example.app1" yields
			// "powercoreintent.com.example.app2". The current code, if any, is attached to the
			// Intent, and a failed start is only logged.
			String packageName = getAnotherAppPackageName(false);
			Intent intent = new Intent("powercoreintent." + packageName);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			if(currentCode_ != null) SeltavexCodeInter.putCodeToIntent(currentCode_, intent);
			try
			{
				startActivity(intent);
			}
			catch(Exception ex)
			{
				MEKLog.e(LOG_TAG, "Open the other app failed: " + packageName);
			}
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
        // A launch with FLAG_ACTIVITY_NEW_TASK counts as a system screen. Such a launch skips
        // fullscreen mode and the ColorDrawable window background.
        boolean isSystemScreen = getIntent() != null && (getIntent().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0;
        MEKLog.d(LOG_TAG,
        		String.format("Activation screen: fullscreen=%1$s, systemscreen=%2$s",
        		SeltavexSdk.getFullscreenMode(), isSystemScreen));
        
        MEKActivityHelper.lockScreenOrientation(this);
        
        if(SeltavexSdk.getFullscreenMode() && !isSystemScreen)
        {
        	MEKActivityHelper.setFullscreenOnCreate(this);
        }
        
        if(!isSystemScreen) getWindow().setBackgroundDrawable(new ColorDrawable(0x7f000000));
        
		//Content
		setContentView(MEKActivityHelper.getIdentifier(this, "layout", "pco_activity_activatecode"));
		
        helper_ = new MEKActivityHelper(this);
        
        helper_.bindViewIdToHid("activate_corestatic", ID2_IMG_CORESTATIC);
        
        helper_.bindViewIdToHid("activate_codetext", ID2_TXT_CODETEXT)
        	.setFont(REGULAR_FONT);
        
        helper_.bindViewIdToHid("activate_resultlayout", ID2_VIEW_RESULTLAYOUT);
        
        helper_.bindViewIdToHid("activate_resulttext", ID2_TXT_RESULTTEXT)
        	.setFont(BOLD_FONT);
        
        helper_.bindViewIdToHid("activate_statustext", ID2_TXT_STATUSTEXT)
        	.setFont(REGULAR_FONT)
        	.setTextRes("pco_t_verifying_code");
        
        helper_.bindViewIdToHid("activate_activatebtn", ID2_BTN_ACTIVATE).setOnClickListener(this);
        
        helper_.bindViewIdToHid("activate_retrybtn", ID2_BTN_RETRY).setOnClickListener(this);
        
        helper_.bindViewIdToHid("activate_userlayout", ID2_VIEW_USERLAYOUT);
        
        helper_.bindViewIdToHid("activate_userinfo", ID2_TXT_USERINFO);
        
        helper_.bindViewIdToHid("activate_loginbtn", ID2_BTN_LOGIN).setOnClickListener(this);
        
        helper_.bindViewIdToHid("activate_logoutbtn", ID2_BTN_LOGOUT).setOnClickListener(this);
        
        helper_.bindViewIdToHid("activate_anotherappbtn", ID2_BTN_OTHERAPP).setOnClickListener(this);
        
        // The user layout is shown here, but updateUserInfo in onResume hides it again. The
        // other-app button ends up GONE through setVisibilityById2.
        setVisibilityById2(ID2_VIEW_USERLAYOUT, View.VISIBLE);
        setVisibilityById2(ID2_BTN_OTHERAPP, View.INVISIBLE);

        // helper_ must already be bound, since setStatus reaches every view through it.
        setStatus(STATUS_INITIALIZED);
		
        MEKLog.d(LOG_TAG, "CodeActivationActivity created");
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Storing the new intent makes later getIntent calls see the newest launch.
		setIntent(intent);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode)
		{
		case REQUESTCODE_PROMPTLOGIN:
			if(resultCode == RESULT_OK)
			{
				SeltavexSdkInter.loginUser();
				updateUserInfo();
			}
			break;
			
		case REQUESTCODE_PROMPTRELOGIN:
			// For a relogin the user is logged out first. The user is logged in again here only
			// when no central provider is available.
			if(resultCode == RESULT_OK)
			{
				SeltavexSdkInter.logoutUser();
				if(!SeltavexSdkInter.isCentralProviderAvailable())
				{
					SeltavexSdkInter.loginUser();
				}
				updateUserInfo();
			}
			break;
			
		case REQUESTCODE_CONFIRMLOGOUT:
			if(resultCode == RESULT_OK)
			{
				SeltavexSdkInter.logoutUser();
				updateUserInfo();
			}
			break;
		}
	}

	@Override
	protected void onResume() {
		// Registering the callback and refreshing the user on every resume keeps the screen in
		// step with the SDK after returning from dialogs.
		SeltavexSdkInter.setActivateCallback(this);
		SeltavexSdkInter.updateUser();
		updateUserInfo();
		
		super.onResume();
	}

    @Override
	public void onActivateCodeStart(SeltavexCode code, int attempts)
	{
    	currentCode_ = code;
    	
    	// A ten-character code is split in the middle for display, so "ABCDEFGHIJ" becomes
    	// "ABCDE-FGHIJ". Other lengths, or null, are shown as given.
    	String codeText = code.getContentCode();
    	if(codeText != null && codeText.length() == 10)
    	{
    		codeText = codeText.substring(0, 5) + "-" + codeText.substring(5, 10);
    	}
		helper_.getViewHelperByHid(ID2_TXT_CODETEXT).setText(codeText);
		setStatus(STATUS_ACTIVATING);
		MEKLog.d(LOG_TAG, "start activating code: " + code.getContent());
	}
	
	@Override
	public void onActivateCodeDone(SeltavexCode code, int attempts)
	{
		currentCode_ = code;
		// currentCode_ is assigned first because setStatus(STATUS_FINISHED) reads it to choose
		// between the verified text and an error title.
		setStatus(STATUS_FINISHED);
		MEKLog.d(LOG_TAG, "activating done: " + code.getVerificationResult());
		
		// A cancelled verification goes no further. A success closes at once if the SDK asks for
		// it. A failure logs a signed-in user out when the error concerns the user or the token.
		if(!currentCode_.isVerificationCancelled())
		{
			if(currentCode_.isVerificationSucceeded())
			{
				if(SeltavexSdkInter.shouldFinishImmediatelyIfSucceeded())
				{
					MEKLog.d(LOG_TAG, "shouldFinishImmediatelyIfSucceeded: true");
					close(false);
				}
			}
			else
			{
				SeltavexResult result = SeltavexSdkInter.createResultFromCode(currentCode_);
				if(SeltavexSdkInter.getCurrentUser() != null)
				{
					if(SeltavexSdkInter.isResponseErrorAboutUserOrToken(result))
					{
						SeltavexSdkInter.logoutUser();
					}
				}
			}
		}
		
		updateUserInfo();
	}

	@Override
	public void onCurrentUserUpdated(SeltavexUser user)
	{
		updateUserInfo();
		MEKLog.d(LOG_TAG, "current user updated: " + (user == null ? null : user.getUserName()));
	}
	
//Private Methods
//----------------------------------------

    private void close(boolean cancelled)
    {
    	MEKLog.d(LOG_TAG, "close activating, cancelled:" + cancelled
    			+ ", succeeded:" + (currentCode_ == null ? null : currentCode_.isVerificationSucceeded()));
    	
    	// The callback is cleared first, so later SDK callbacks no longer update this screen. The
    	// activity is not finished here but handed to the SDK before finishActivateCode reports
    	// whether it was cancelled.
    	SeltavexSdkInter.setActivateCallback(null);
    	SeltavexSdkInter.setActivityToFinishAfterSendCode(this);
		SeltavexSdkInter.finishActivateCode(cancelled);
    }
    
    private String getAnotherAppPackageName(boolean pureOrFull)
    {
    	// The last character is swapped: '1' becomes "2" and anything else becomes "1". So
    	// "com.example.app1" gives "com.example.app2", and "com.example.app" gives
    	// "com.example.ap1". With pureOrFull true, only the part after the last dot, such as
    	// "app2", is kept. An empty name would make charAt(-1) throw.
    	String packageName = SeltavexSdkInter.getAppPackageName();
    	int lastIndex = packageName.length() - 1;
		packageName = packageName.substring(0, lastIndex) + (packageName.charAt(lastIndex) == '1' ? "2" : "1");
		if(pureOrFull) packageName = packageName.substring(packageName.lastIndexOf('.') + 1, packageName.length());
		return packageName;
    }
    
    private String getErrorTitleFromCode(SeltavexCode code)
    {
    	// "pco_t_failed" stays for succeeded or cancelled results and for any unlisted code such
    	// as 500. By contrast, 403 gives "pco_t_invalid_request" and 204 gives
    	// "pco_t_not_for_this_app".
    	String key = "pco_t_failed";
    	SeltavexResult result = SeltavexSdkInter.createResultFromCode(code);
    	if(!result.isSucceeded() && !result.isCancelled())
    	{
    		switch(result.getResponseErrorCode())
    		{
			case 400:
			case 403:
				key = "pco_t_invalid_request";
				break;
    			
			case 401:
			case 402:
			case 404:
			case 405:
			case 406:
				key = "pco_t_authentication_failed";
				break;
				
			case 204:
				key = "pco_t_not_for_this_app";
				break;
				
			case 200:
			case 201:
			case 202:
				key = "pco_t_invalid_code";
				break;
    		}
    	}
    	
    	return helper_.getResourceString(key);
    }
    
	private void setStatus(int status)
    {
    	switch(status)
    	{
    	case STATUS_INITIALIZED:
    		currentCode_ = null;
    		helper_.getViewHelperByHid(ID2_IMG_CORESTATIC).clearAnimation();
    		helper_.getViewHelperByHid(ID2_TXT_CODETEXT).setText(null);
    		helper_.getViewHelperByHid(ID2_VIEW_RESULTLAYOUT).setVisibility(View.INVISIBLE);
    		helper_.getViewHelperByHid(ID2_TXT_STATUSTEXT).setVisibility(View.INVISIBLE);
    		helper_.getViewHelperByHid(ID2_BTN_ACTIVATE).setVisibility(View.INVISIBLE);
    		helper_.getViewHelperByHid(ID2_BTN_RETRY).setVisibility(View.INVISIBLE);
    		helper_.getViewHelperByHid(ID2_BTN_OTHERAPP).setVisibility(View.INVISIBLE);
    		break;
    		
    	case STATUS_ACTIVATING:
    		helper_.getViewHelperByHid(ID2_IMG_CORESTATIC).clearAnimation().startAnimationRes("pco_anim_corerotate");
    		helper_.getViewHelperByHid(ID2_VIEW_RESULTLAYOUT).setVisibility(View.INVISIBLE);
    		helper_.getViewHelperByHid(ID2_TXT_STATUSTEXT).setVisibility(View.VISIBLE);
    		helper_.getViewHelperByHid(ID2_BTN_ACTIVATE).setVisibility(View.INVISIBLE);
    		helper_.getViewHelperByHid(ID2_BTN_RETRY).setVisibility(View.INVISIBLE);
    		helper_.getViewHelperByHid(ID2_BTN_OTHERAPP).setVisibility(View.INVISIBLE);
    		break;
    		
    	case STATUS_FINISHED:
    		helper_.getViewHelperByHid(ID2_IMG_CORESTATIC).clearAnimation();
    		helper_.getViewHelperByHid(ID2_VIEW_RESULTLAYOUT).setVisibility(View.VISIBLE);
    		helper_.getViewHelperByHid(ID2_TXT_STATUSTEXT).setVisibility(View.INVISIBLE);
    		
    		// currentCode_ is non-null here when the status comes from onActivateCodeDone, which
    		// sets it first.
    		if(currentCode_.isVerificationSucceeded())
    		{
    			helper_.getViewHelperByHid(ID2_TXT_RESULTTEXT)
    					.setTextRes("pco_t_code_verified").setTextColor(Color.GREEN);
    			helper_.getViewHelperByHid(ID2_BTN_ACTIVATE).setVisibility(View.VISIBLE);
    			helper_.getViewHelperByHid(ID2_BTN_RETRY).setVisibility(View.INVISIBLE);
    		}
    		else
    		{
    			helper_.getViewHelperByHid(ID2_TXT_RESULTTEXT)
    					.setText(getErrorTitleFromCode(currentCode_)).setTextColor(Color.RED);
    			helper_.getViewHelperByHid(ID2_BTN_ACTIVATE).setVisibility(View.INVISIBLE);
    			helper_.getViewHelperByHid(ID2_BTN_RETRY).setVisibility(View.VISIBLE);
    		}
    		
    		// Because this goes through setVisibilityById2, the button stays GONE despite the
    		// VISIBLE argument.
    		setVisibilityById2(ID2_BTN_OTHERAPP, View.VISIBLE);
    		break;
    	}
    	
        status_ = status;
    }
	
	private void setVisibilityById2(int hid, int visibility) {
		
		// The other-app button is always hidden
		switch (hid) {
		case ID2_BTN_OTHERAPP:
			visibility = View.GONE;
			break;
		}
		
		helper_.getViewHelperByHid(hid).setVisibility(visibility);
	}
	
	private void updateUserInfo()
	{
		// The user layout is hidden whatever the login state, so every caller of this method only
		// hides it.
		helper_.getViewHelperByHid(ID2_VIEW_USERLAYOUT).setVisibility(View.GONE);
	}
	
}
