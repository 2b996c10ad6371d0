/*
 * Shows a dialog-style activity whose title, message and up to two button labels arrive as Intent
 * extras written by addIntentExtras. onCreate binds the layout views to local ids and sets up the
 * buttons, and onResume fills in the title and message. A button tap sets RESULT_OK or
 * RESULT_CANCELED and then finishes, so callers read the choice in onActivityResult.
 */
package io.seltavex.android.sdk.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pelvirel.android.util.MEKActivityHelper;

import io.seltavex.android.sdk.content.SeltavexSdkInter;

public class AlertDialogActivity extends Activity implements View.OnClickListener
{

//Constants
//----------------------------------------

	//View ids
	private static final int ID2_TXT_TITLE = 1;
	private static final int ID2_TXT_TEXT = 2;
	private static final int ID2_BTN_POSITIVE = 3;
	private static final int ID2_BTN_NEGATIVE = 4;

	//Intent Extra Key
	public static final String INTENT_EXTRA_KEY_TITLE
			= "io.seltavex.android.sdk.app.AlertDialogActivity.INTENT_EXTRA_KEY_TITLE";
	public static final String INTENT_EXTRA_KEY_TEXT
			= "io.seltavex.android.sdk.app.AlertDialogActivity.INTENT_EXTRA_KEY_TEXT";
	public static final String INTENT_EXTRA_KEY_POSITIVEBTNTEXT
			= "io.seltavex.android.sdk.app.AlertDialogActivity.INTENT_EXTRA_KEY_POSITIVEBTNTEXT";
	public static final String INTENT_EXTRA_KEY_NEGATIVEBTNTEXT
			= "io.seltavex.android.sdk.app.AlertDialogActivity.INTENT_EXTRA_KEY_NEGATIVEBTNTEXT";

//Fields
//----------------------------------------

	private MEKActivityHelper helper_;

//Overrides/Implements
//----------------------------------------

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		//Content
		setContentView(MEKActivityHelper.getIdentifier(this, "layout", "pco_activity_alertdialog"));
		// Touches outside the window do not dismiss the dialog.
		this.setFinishOnTouchOutside(false);
        MEKActivityHelper.lockScreenOrientation(this);
        
        //Views
        helper_ = new MEKActivityHelper(this);
        helper_.bindViewIdToHid("alertdialog_title", ID2_TXT_TITLE);
        helper_.bindViewIdToHid("alertdialog_text", ID2_TXT_TEXT);
        helper_.bindViewIdToHid("alertdialog_positivebtn", ID2_BTN_POSITIVE);
        helper_.bindViewIdToHid("alertdialog_negativebtn", ID2_BTN_NEGATIVE);
        
        Intent intent = getIntent();
        if(intent != null)
        {
            String positiveBtnText = intent.getStringExtra(INTENT_EXTRA_KEY_POSITIVEBTNTEXT);
            String negativeBtnText = intent.getStringExtra(INTENT_EXTRA_KEY_NEGATIVEBTNTEXT);
            // With neither label supplied, the positive button gets the "pco_t_ok_u" string, so
            // the dialog always has a button to close it. A button is made visible here only when
            // it has a label: passing only a negative label shows just that button.
            if(positiveBtnText == null && negativeBtnText == null) positiveBtnText = helper_.getResourceString("pco_t_ok_u");
            if(positiveBtnText != null) helper_.getViewHelperByHid(ID2_BTN_POSITIVE).setText(positiveBtnText).setOnClickListener(this).setVisibility(View.VISIBLE);
            if(negativeBtnText != null) helper_.getViewHelperByHid(ID2_BTN_NEGATIVE).setText(negativeBtnText).setOnClickListener(this).setVisibility(View.VISIBLE);
        }

	}

	
	@Override
	public void onResume()
	{
		super.onResume();
		
        Intent intent = getIntent();
        if(intent != null)
        {
            String title = intent.getStringExtra(INTENT_EXTRA_KEY_TITLE);
            // Title and text are read again on every resume. A missing or empty title falls back
            // to the app label, while the text is set as given, even when null.
            if(title == null || title.length() == 0) title = SeltavexSdkInter.getAppLabel();
            String text = intent.getStringExtra(INTENT_EXTRA_KEY_TEXT);
            helper_.getViewHelperByHid(ID2_TXT_TITLE).setText(title);
            helper_.getViewHelperByHid(ID2_TXT_TEXT).setText(text);
        }
	}

	@Override
	public void onClick(View view)
	{
		// Every click finishes the activity. Only the two button ids choose a result.
		switch(helper_.getHidByView(view))
		{
		case ID2_BTN_POSITIVE:
			setResult(RESULT_OK);
			break;
			
		case ID2_BTN_NEGATIVE:
			setResult(RESULT_CANCELED);
			break;
		}
		
		finish();
	}

//Public Methods
//----------------------------------------

	public static Intent addIntentExtras(Intent intent, String title, String text)
	{
		return addIntentExtras(intent, title, text, null, null);
	}
	
	public static Intent addIntentExtras(Intent intent, String title, String text,
			String positiveBtnText, String negativeBtnText)
	{
		// A null intent is replaced by a new empty one that the caller still has to target. Title
		// and text are always written, even when null. Button labels are added only when non-null,
		// so onCreate can tell which buttons to show.
		if(intent == null) intent = new Intent();
		intent.putExtra(INTENT_EXTRA_KEY_TITLE, title);
		intent.putExtra(INTENT_EXTRA_KEY_TEXT, text);
		if(positiveBtnText != null) intent.putExtra(INTENT_EXTRA_KEY_POSITIVEBTNTEXT, positiveBtnText);
		if(negativeBtnText != null) intent.putExtra(INTENT_EXTRA_KEY_NEGATIVEBTNTEXT, negativeBtnText);
		return intent;
	}

}
