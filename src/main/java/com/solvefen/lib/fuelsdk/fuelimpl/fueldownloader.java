/*
 * Downloads a list of URL-to-file items one after another on an AsyncTask worker thread, writing
 * each response body into its destination file. doInBackground walks the array in order and skips
 * any item whose paths are invalid, whose file exists without overwrite permission, or whose
 * directory or streams can't be prepared. For every other item it copies the stream in
 * buffer-sized chunks and updates the item's index, progress and completed fields in place. Each
 * progress change is published as a one-element array, which onProgressUpdate forwards to the
 * listener on the UI thread. onPostExecute then hands the listener the same array once every item
 * has been tried, and a logged failure on one item moves the loop on to the next.
 */
package com.solvefen.lib.fuelsdk.fuelimpl;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Downloader class.
 */
public class fueldownloader extends AsyncTask<fueldownloader.fueldownloaderitem, fueldownloader.fueldownloaderitem, fueldownloader.fueldownloaderitem[]> {
    /**
     * Size in bytes of the single read buffer reused for every item; progress is recomputed after
     * each read of at most this many bytes.
     */
    private static final int IO_STREAM_BUFFER_SIZE = 1024;
    /**
     * When false, an item whose destination already exists as a regular file is skipped without a
     * log entry, keeping completed false and index -1.
     */
    private boolean mOverwrite;
    /**
     * May be null, in which case progress and completion are still computed on the items but both
     * callbacks skip delivery.
     */
    private fuelDownloaderListener mListener;

    /**
     * Downloader listener
     */
    public static abstract class fuelDownloaderListener {
        /**
         * Runs on the UI thread with the array doInBackground returned, so each item's completed
         * flag shows which downloads succeeded; receives null when the task was executed with a
         * null array.
         */
        public void onCompleted(fueldownloaderitem... downloaderitems) {

        }

        /**
         * Called once per chunk read, plus once more at the end if progress was below 1.0; the
         * item passed is the live object the worker keeps mutating, so its fields may already have
         * moved on when read.
         */
        public void onProgress(fueldownloaderitem downloaderitem) {

        }
    }

    /**
     * Downloader item (representing a single file).
     */
    public static class fueldownloaderitem {
        private String mSourceUrlPath;
        private File mDestinationFile;
        /**
         * Position of this item in the array passed to execute; stays -1 unless the transfer
         * actually reached the copy stage.
         */
        private int mIndex;
        /**
         * Fraction from 0.0 to 1.0; stays 0 throughout the copy when the server sends no content
         * length, then jumps to 1.0 at the end.
         */
        private float mProgress;
        /**
         * Set true only after the whole input stream was copied without an IOException.
         */
        private boolean mCompleted;

        public fueldownloaderitem(String sourceUrlPath, File destinationFile) {
            mSourceUrlPath = sourceUrlPath;
            mDestinationFile = destinationFile;
            mIndex = -1;
            mProgress = 0;
            mCompleted = false;
        }

        public boolean completed() {
            return mCompleted;
        }

        public File destinationFile() {
            return mDestinationFile;
        }

        public int index() {
            return mIndex;
        }

        public float progress() {
            return mProgress;
        }

        public String sourceUrlPath() {
            return mSourceUrlPath;
        }
    }

    /**
     * Constructor.
     */
    public fueldownloader(boolean overwrite, fuelDownloaderListener listener) {
        // capture initial values
        mOverwrite = overwrite;
        mListener = listener;
    }

    // closes the destination stream when the download can't proceed
    private static void closeQuietly(FileOutputStream stream) {
        // Used only on the failure paths where the output stream is already open but no connection
        // exists yet; a close error is logged rather than thrown so the loop can continue.
        try {
            stream.close();
        } catch (IOException ex) {
            Log.w("FuelSDK", ex);
        }
    }

    /**
     * Called to perform download on background thread.
     */
    @Override
    protected fueldownloaderitem[] doInBackground(fueldownloaderitem... downloaderItems) {
        // ensure valid array
        if (downloaderItems == null) {
            downloaderItems = null;
        } else {
            // declare local data
            byte[] data = new byte[IO_STREAM_BUFFER_SIZE];
            // Starts at -1 and is incremented before any validity check, so it always equals the
            // item's array position even when earlier items were skipped; e.g. if item 0 is
            // invalid, item 1 still gets index 1.
            int downloadIndex = -1;

            // process download items list
            for (fueldownloaderitem item : downloaderItems) {
                // determine if this download item is valid, if not then go to next
                downloadIndex++;
                String sourceUrlPath = item.mSourceUrlPath;
                File destinationFile = item.mDestinationFile;
                // TextUtils.isEmpty treats both null and "" as invalid, so such items are skipped
                // with only a warning.
                if (TextUtils.isEmpty(sourceUrlPath) || destinationFile == null) {
                    Log.w("FuelSDK", "Invalid downloader source or destination path");
                    continue;
                }

                // if destination file exists and ready to overwrite, then attempt to remove
                if (destinationFile.exists() && destinationFile.isFile()) {
                    // Only an existing regular file reaches this check; an existing directory at
                    // the destination path falls through to the later steps.
                    if (mOverwrite) {
                        if (!destinationFile.delete()) {
                            Log.w("FuelSDK", "Unable to remove existing file");
                            continue;
                        }
                    } else {
                        continue;
                    }
                }

                // make sure we can write to the destination directory
                File destinationPath = destinationFile.getParentFile();
                // mkdirs creates any missing ancestors as well; if it fails the item is skipped
                // before any file is created.
                if (!destinationPath.exists() && !destinationPath.mkdirs()) {
                    Log.w("FuelSDK", "Unable to create destination file parent directories");
                    continue;
                }
                if (!destinationPath.canWrite()) {
                    Log.w("FuelSDK", "Parent directory is not writeable");
                    continue;
                }

                // since file doesn't exist attempt to create it
                try {
                    // The boolean result is ignored; only an IOException, not a false return,
                    // skips the item here.
                    destinationFile.createNewFile();
                } catch (IOException ex) {
                    Log.w("FuelSDK", ex);
                    continue;
                }

                // create output stream for the new file
                FileOutputStream destinationFileStream;
                try {
                    destinationFileStream = new FileOutputStream(destinationFile);
                } catch (FileNotFoundException ex) {
                    Log.w("FuelSDK", ex);
                    continue;
                }

                // create connection to the source file
                URL sourceUrl;
                try {
                    sourceUrl = new URL(sourceUrlPath);
                } catch (MalformedURLException ex) {
                    Log.w("FuelSDK", ex);
                    // The output stream is already open at this point, so it is closed before
                    // skipping; the earlier failure paths skip before any stream exists.
                    closeQuietly(destinationFileStream);
                    continue;
                }
                HttpURLConnection sourceUrlConnection;
                try {
                    sourceUrlConnection = (HttpURLConnection) sourceUrl.openConnection();
                    sourceUrlConnection.connect();
                } catch (IOException ex) {
                    Log.w("FuelSDK", ex);
                    closeQuietly(destinationFileStream);
                    continue;
                }

                // create input stream for the source file and perform the download
                InputStream sourceFileStream = null;
                try {
                    // capture source file stream for download
                    sourceFileStream = sourceUrlConnection.getInputStream();
                    // getContentLength returns -1 when the length is unknown, and that value
                    // selects the zero-progress branch below.
                    int fileSize = sourceUrlConnection.getContentLength();

                    // transfer the data
                    int totalSize = 0;
                    int bytesRead;
                    // The index is recorded only once the input stream has been obtained, so items
                    // that fail earlier keep -1.
                    item.mIndex = downloadIndex;
                    while ((bytesRead = sourceFileStream.read(data)) != -1) {
                        // write the data
                        destinationFileStream.write(data, 0, bytesRead);

                        // update progress value
                        totalSize += bytesRead;
                        if (fileSize == -1) {
                            item.mProgress = 0;
                        } else {
                            // With a content length of 3000 bytes and 1024-byte reads, progress
                            // goes 0.341, 0.683, then 1.0; the clamp caps it when the body runs
                            // longer than the declared length.
                            item.mProgress = (float) totalSize / (float) fileSize;
                            if (item.mProgress > 1.0f) {
                                item.mProgress = 1.0f;
                            }
                        }

                        // publish progress
                        fueldownloaderitem[] progressItems = {item};
                        // publishProgress only schedules onProgressUpdate on the UI thread, so
                        // callbacks arrive asynchronously while the copy continues.
                        publishProgress(progressItems);
                    }
                    // Covers an unknown length (progress still 0), an empty body where the loop
                    // never ran, and a body shorter than declared, so every finished transfer
                    // reports 1.0 at least once.
                    if (item.mProgress < 1.0f) {
                        item.mProgress = 1.0f;

                        // publish progress
                        fueldownloaderitem[] progressItems = {item};
                        publishProgress(progressItems);
                    }

                    // mark completion
                    item.mCompleted = true;
                } catch (IOException ex) {
                    // An IOException from getInputStream (which HttpURLConnection throws for error
                    // statuses such as 404) or from the copy leaves completed false; the finally
                    // block still closes both streams and disconnects.
                    Log.w("FuelSDK", ex);
                } finally {
                    if (destinationFileStream != null) {
                        try {
                            destinationFileStream.close();
                        } catch (IOException ex) {
                            Log.w("FuelSDK", ex);
                        }
                    }
                    if (sourceFileStream != null) {
                        try {
                            sourceFileStream.close();
                        } catch (IOException ex) {
                            Log.w("FuelSDK", ex);
                        }
                    }
                    sourceUrlConnection.disconnect();
                }
            }
        }
        // Returns the same array instance that was passed in, with its items mutated in place, or
        // null if null was passed.
        return downloaderItems;
    }

    /**
     * Called when downloads are all finished.
     */
    @Override
    protected void onPostExecute(fueldownloaderitem[] downloaderItems) {
        // capture downloads
        if (mListener != null) {
            mListener.onCompleted(downloaderItems);
        }
    }

    /**
     * Called when progress is updated during download process.
     */
    @Override
    protected void onProgressUpdate(fueldownloaderitem... downloadItems) {
        if (mListener != null) {
            // Index 0 is enough because both publishProgress calls in doInBackground pass exactly
            // one item.
            fueldownloaderitem downloadItem = downloadItems[0];
            mListener.onProgress(downloadItem);
        }
    }
}
