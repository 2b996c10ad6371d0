/*
 * Decodes a list of drawable resource IDs into bitmaps off the main thread and hands the list to a
 * weakly held handler when done. IDs are added while the task is pending; after execute,
 * doInBackground decodes them in order, and onPostExecute stores the list for getResult and then
 * notifies the handler.
 */
package com.pelvirel.android.graphics;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Load Bitmaps resources in background.
 */
@Deprecated
public class LoadBitmapTask extends AsyncTask<Void, Void, ArrayList<Bitmap>>
{
  private static final String LOG_TAG = LoadBitmapTask.class.getSimpleName();

  /**
   * Handler receive onload finished event.
   */
  public interface LoadBitmapTaskHandler
  {
    public void onLoadFinished(LoadBitmapTask task);
  }

  /**
   * Held weakly so the running task does not keep the handler alive; if the handler has been
   * collected, no callback is made.
   */
  protected WeakReference<LoadBitmapTaskHandler> handlerRef_;

  protected ArrayList<Bitmap> result_;

  protected ArrayList<Integer> resourceIds_;

  protected Resources          resources_;

  public LoadBitmapTask(LoadBitmapTaskHandler handler, Resources resources)
  {
    handlerRef_ = new WeakReference<LoadBitmapTaskHandler>(handler);

    resources_ = resources;

    resourceIds_ = new ArrayList<Integer>();
  }

  public void addResourceId(int resId)
  {
    // Additions after execute() are ignored, because the background loop reads the list from then
    // on.
    if (getStatus() == Status.PENDING)
      resourceIds_.add(resId);
  }

  public void addResourceIdAll(Collection<Integer> collection)
  {
    if (getStatus() == Status.PENDING)
      resourceIds_.addAll(collection);
  }

  @Override
  protected ArrayList<Bitmap> doInBackground(Void... params)
  {
    final int idCount = resourceIds_.size();

    ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>(idCount);

    if (idCount > 0)
    {
      for (int i = 0; i < idCount; i++)
      {
        int resourceId = resourceIds_.get(i);

        Bitmap bitmap = BitmapFactory.decodeResource(resources_, resourceId);

        // A failed decode adds null, which keeps each result index equal to its ID index.
        bitmaps.add(bitmap);
      }
    }

    return bitmaps;
  }

  public ArrayList<Integer> getResourceIds()
  {
    return resourceIds_;
  }

  public Resources getResources()
  {
    return resources_;
  }

  public ArrayList<Bitmap> getResult()
  {
    // Null until onPostExecute runs.
    return result_;
  }

  @Override
  protected void onPostExecute(ArrayList<Bitmap> result)
  {
    // Stored before the callback so the handler can read it through getResult.
    result_ = result;

    if (handlerRef_ != null)
    {
      LoadBitmapTaskHandler handler = handlerRef_.get();

      if (handler != null)
        handler.onLoadFinished(this);
    }
  }

  @Override
  protected void onPreExecute()
  {
  }

  @Override
  protected void onProgressUpdate(Void... values)
  {
  }

}
