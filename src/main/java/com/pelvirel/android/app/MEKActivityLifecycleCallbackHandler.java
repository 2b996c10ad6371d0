/*
 * Forwards each activity lifecycle callback of an Application to one Listener as an event code
 * plus the activity and a bundle. setApplication and setListener come before startHandling, which
 * registers with the application; stopHandling unregisters. The listener can be swapped at any
 * time, and callbacks arriving with no listener do nothing.
 */
package com.pelvirel.android.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class MEKActivityLifecycleCallbackHandler implements
    Application.ActivityLifecycleCallbacks
{
  /**
   * Codes follow lifecycle order, from created 1 through destroyed 7, with save-instance-state 6
   * placed between stopped and destroyed.
   */
  public final static int EVENT_ON_ACTIVITY_CREATED          = 1;

  public final static int EVENT_ON_ACTIVITY_DESTROYED        = 7;

  public final static int EVENT_ON_ACTIVITY_PAUSED           = 4;

  public final static int EVENT_ON_ACTIVITY_RESUMED          = 3;

  public final static int EVENT_ON_ACTIVITY_SAVE_INSTANCE_STATE = 6;

  public final static int EVENT_ON_ACTIVITY_STARTED          = 2;

  public final static int EVENT_ON_ACTIVITY_STOPPED          = 5;

  protected Application   mApplication;

  /**
   * True between a successful startHandling and stopHandling; setApplication does not change it.
   */
  protected boolean mIsHandling;

  protected Listener      mListener;

  public Application getApplication()
  {
    return mApplication;
  }

  public Listener getListener()
  {
    return mListener;
  }

  public boolean isHandling()
  {
    return mIsHandling;
  }

  @Override
  public void onActivityCreated(Activity activity, Bundle savedInstanceState)
  {
    if (mListener != null)
      mListener.onActivityLifecycle(EVENT_ON_ACTIVITY_CREATED, activity,
          savedInstanceState);
  }

  @Override
  public void onActivityDestroyed(Activity activity)
  {
    // Only the created and save-instance-state events pass a bundle; the other events pass null.
    if (mListener != null)
      mListener.onActivityLifecycle(EVENT_ON_ACTIVITY_DESTROYED, activity,
          null);
  }

  @Override
  public void onActivityPaused(Activity activity)
  {
    if (mListener != null)
      mListener.onActivityLifecycle(EVENT_ON_ACTIVITY_PAUSED, activity, null);
  }

  @Override
  public void onActivityResumed(Activity activity)
  {
    if (mListener != null)
      mListener.onActivityLifecycle(EVENT_ON_ACTIVITY_RESUMED, activity, null);
  }

  @Override
  public void onActivitySaveInstanceState(Activity activity,
      Bundle outInstanceState)
  {
    // The bundle being saved arrives in the listener's savedInstanceState parameter.
    if (mListener != null)
      mListener.onActivityLifecycle(EVENT_ON_ACTIVITY_SAVE_INSTANCE_STATE,
          activity, outInstanceState);
  }

  @Override
  public void onActivityStarted(Activity activity)
  {
    if (mListener != null)
      mListener.onActivityLifecycle(EVENT_ON_ACTIVITY_STARTED, activity, null);
  }

  @Override
  public void onActivityStopped(Activity activity)
  {
    if (mListener != null)
      mListener.onActivityLifecycle(EVENT_ON_ACTIVITY_STOPPED, activity, null);
  }

  public void setApplication(Application application)
  {
    mApplication = application;
  }

  public void setListener(Listener listener)
  {
    mListener = listener;
  }

  public boolean startHandling()
  {
    // With no application set, nothing registers and the result is the current flag, which is
    // false unless handling has already started.
    if (mApplication != null)
    {
      mApplication.registerActivityLifecycleCallbacks(this);
      mIsHandling = true;
    }

    return isHandling();
  }

  public boolean startHandlingWithApplicationAndListener(
      Application application, Listener listener)
  {
    setApplication(application);
    setListener(listener);

    return startHandling();
  }

  public void stopHandling()
  {
    // The flag is cleared even when no application is set.
    if (mApplication != null)
      mApplication.unregisterActivityLifecycleCallbacks(this);

    mIsHandling = false;
  }

  public static interface Listener
  {
    /**
     * what is one of the EVENT_ constants; the bundle is null for events that have none.
     */
    public void onActivityLifecycle(int what, Activity activity,
        Bundle savedInstanceState);
  }

}
