/*
 * Builds an AlertDialog from a title, a message and up to three button labels that callers store
 * through chained setters before the dialog is shown. onCreateDialog reads those fields, so they
 * must be set before the framework creates the dialog, and each non-null value adds its part. An
 * optional OnCreateListener may adjust the builder and can stop the dialog from being created. The
 * showInActivity overloads combine setting and showing, and they log any failure instead of
 * throwing it.
 */
package com.pelvirel.android.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

/**
 * DialogFragment with simple AlertDialog.
 * 
 */
public class AlertDialogFragment extends DialogFragment
{
  private static final String TAG = AlertDialogFragment.class.getSimpleName();
  
  private String mMessage;
  
  private String mNegativeText;
  
  private String mNeutralText;
  
  /**
   * One listener serves every button; its which argument tells the buttons apart.
   */
  private DialogInterface.OnClickListener mOnClickListener;
  
  private OnCreateListener mOnCreateListener;
  
  private String mPositiveText;
  
  private String mTitle;
  
  public AlertDialogFragment()
  {
    super();
    
    // The dialog cannot be cancelled, so it closes through its buttons or from code.
    setCancelable(false);
  }
  
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState)
  {
    // Stays null, and is returned as null, when the listener returns false or building throws.
    AlertDialog dialog = null;
    
    try
    {
      AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
      
      // Set Title if exists
      if (mTitle != null)
        builder.setTitle(mTitle);
      
      // Set Message if exists
      if (mMessage != null)
        builder.setMessage(mMessage);
      
      // Set button if exists
      if (mPositiveText != null)
        builder.setPositiveButton(mPositiveText, mOnClickListener);
      if (mNegativeText != null)
        builder.setNegativeButton(mNegativeText, mOnClickListener);
      if (mNeutralText != null)
        builder.setNeutralButton(mNeutralText, mOnClickListener);
      
      // The listener runs after all fields are applied, so it can override them on the builder; if
      // it returns false, create() is skipped.
      if (mOnCreateListener == null || mOnCreateListener.onCreateAlertDialogFragment(this, builder))
        dialog = builder.create();
    }
    catch (Exception e)
    {
      Log.e(TAG, "onCreateDialog error", e);
    }
    
    return dialog;
  }
  
  /**
   * Leaves the negative and neutral texts as earlier calls set them.
   */
  public AlertDialogFragment setButtons(String positiveText, DialogInterface.OnClickListener onClickListener)
  {
    mPositiveText = positiveText;
    mOnClickListener = onClickListener;
    
    return this;
  }
  
  public AlertDialogFragment setButtons(String positiveText, String negativeText,
      DialogInterface.OnClickListener onClickListener)
  {
    mPositiveText = positiveText;
    mNegativeText = negativeText;
    mOnClickListener = onClickListener;
    
    return this;
  }
  
  public AlertDialogFragment setButtons(String positiveText, String negativeText, String neutralText,
      DialogInterface.OnClickListener onClickListener)
  {
    mPositiveText = positiveText;
    mNegativeText = negativeText;
    mNeutralText = neutralText;
    mOnClickListener = onClickListener;
    
    return this;
  }
  
  public AlertDialogFragment setOnCreateListener(OnCreateListener onCreateListener)
  {
    mOnCreateListener = onCreateListener;
    
    return this;
  }
  
  public AlertDialogFragment setTitleAndMessage(String title, String message)
  {
    mTitle = title;
    mMessage = message;
    
    return this;
  }
  
  public AlertDialogFragment showInActivity(Activity activity, String tag)
  {
    try
    {
      show(activity.getFragmentManager(), tag);
    }
    catch (Exception e)
    {
      Log.e(TAG, "showInActivity error", e);
    }
    
    return this;
  }
  
  public AlertDialogFragment showInActivity(Activity activity, String tag, String title, String message,
      String positiveText, DialogInterface.OnClickListener onClickListener)
  {
    // Passes null as the negative text, so a negative button from an earlier setter is cleared,
    // while the neutral text is kept.
    return showInActivity(activity, tag, title, message, positiveText, null, onClickListener);
  }
  
  public AlertDialogFragment showInActivity(Activity activity, String tag, String title, String message,
      String positiveText, String negativeText, DialogInterface.OnClickListener onClickListener)
  {
    setTitleAndMessage(title, message);
    
    setButtons(positiveText, negativeText, onClickListener);
    
    return showInActivity(activity, tag);
  }
  
  public AlertDialogFragment showInActivity(Activity activity, String tag, String title, String message,
      String positiveText)
  {
    // With a null listener, the button still dismisses the dialog but makes no callback.
    return showInActivity(activity, tag, title, message, positiveText, null, null);
  }
  
  public interface OnCreateListener
  {
    /**
     * Return true to let the dialog be created from the builder, or false so that no dialog is
     * returned.
     */
    public boolean onCreateAlertDialogFragment(AlertDialogFragment dialogFragment, AlertDialog.Builder builder);
  }
}
