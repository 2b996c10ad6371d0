/*
 * Downloads the localization file named by the last path segment of the environment's
 * "localizationData" URL on a background thread, and caches it through fuelstorage under that file
 * name. It also broadcasts the cached file's path on request. setup starts the download. While the
 * URL is still "default", the download thread sleeps and retries. getFileName answers on another
 * thread, which waits while isDownloading is set and then broadcasts. fuelimpl must have been
 * constructed first, because the download reads environment data through globalFuelCore.
 */
package com.solvefen.lib.fuelsdk.fuelimpl;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.solvefen.lib.fuelsdk.fuelbroadcasttype;
import com.solvefen.lib.propeller.PropellerSDKUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class fuellocalization {
    private static fuellocalization sInstance = null;

    /**
     * Limits both the wait for a real URL and the polling in getFileName. At 200 ms each, 20
     * attempts is about 4 seconds.
     */
    private final int MAX_ATTEMPTS = 20;
    /**
     * This counter is never reset. Once the limit is reached, a later setup that still sees
     * "default" stops immediately without waiting.
     */
    private int attemptToDownload = 0;
    /**
     * Volatile because each poll runs on a new thread. It is reset to 0 after every broadcast.
     */
    private volatile int attemptToGetting = 0;
    private int millisecondsToWait = 200;
    /**
     * Volatile because the download thread and the downloader callback write it while getFileName
     * threads read it.
     */
    private volatile boolean isDownloading = false;

    private fuellocalization() {}

    public static fuellocalization sharedInstance() {
        // Created on the first call and reused afterwards.
        if (null == sInstance) {
            sInstance = new fuellocalization();
        }

        return sInstance;
    }

    public void setup() {
        new Thread(new Runnable() {
            public void run() {
                downloadAndCacheFile();
            }
        }).start();
    }

    private void downloadAndCacheFile() {
        // Set before anything else, so a getFileName request that arrives during the download
        // waits for it.
        isDownloading = true;
        Map<String, Object> environmentData = fuelimpl.globalFuelCore().getEnvironmentData();
        String urlLocalization = (String) environmentData.get("localizationData");
        // "default" means the URL is not yet available. Each retry sleeps 200 ms and then
        // recurses. After 20 retries (about 4 s), the last branch logs and gives up.
        if ("default".equals(urlLocalization) && attemptToDownload < MAX_ATTEMPTS) {
            try {
                Thread.sleep(millisecondsToWait);
            } catch (InterruptedException ex) {
                // An interrupt clears the flag and abandons the download.
                isDownloading = false;
                return;
            }

            attemptToDownload++;
            downloadAndCacheFile();
        }
        else if (!"default".equals(urlLocalization) && attemptToDownload <= MAX_ATTEMPTS) {

            PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.DEBUG, "Localization url : " + urlLocalization);

            if (null != urlLocalization && !urlLocalization.isEmpty()) {
                // Break up the localization url to the filename
                String[] chunks = urlLocalization.split("/", -1);
                if (chunks.length == 0) {
                    isDownloading = false;
                    return;
                }

                // Check the chunks vs the cache list
                final String remoteFileName = chunks[chunks.length - 1];

                // Load up the cache
                final Bundle localizationData = fuelstorage.sharedInstance().loadLocalizationData();
                if (localizationData == null) {
                    isDownloading = false;
                    return;
                }

                // The cache maps a remote file name to the absolute path of its local copy.
                final String cachedLocalizationData = localizationData.getString(remoteFileName);

                if (null != cachedLocalizationData) {
                    final File cache = new File(cachedLocalizationData);
                    if (cache.exists() && cache.isFile()) {
                        // An existing file with the same name means this version is already
                        // cached, so the download is skipped.
                        if (cache.getName().equals(remoteFileName)) {
                            // No need to download the localization file again
                            PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.DEBUG, "Localization file " + remoteFileName + " is in the cache");
                            isDownloading = false;
                            return;
                        }
                    } else {
                        // The remote filename points to a file that no longer exists in cache so force a
                        // download below and cleanup the cache.
                        localizationData.remove(remoteFileName);
                        fuelstorage.sharedInstance().storeLocalizationData(localizationData);
                    }
                }

                // Download and cache the requested file
                fueldownloader.fuelDownloaderListener downloaderListener = new fueldownloader.fuelDownloaderListener() {
                    @Override
                    public void onCompleted(fueldownloader.fueldownloaderitem... items) {
                        // No items means there is nothing to cache, so only the flag is cleared.
                        if (null == items || 0 == items.length) {
                            isDownloading = false;
                            return;
                        }

                        fueldownloader.fueldownloaderitem item = items[0];
                        // On failure, the old cache entry stays in place and the partial download
                        // is deleted.
                        if (!item.completed()) {
                            PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.ERROR, "Problem downloading localization file to cache");

                            // No file cached, delete the partial download if any
                            if (!item.destinationFile().delete()) {
                                PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.ERROR, "Problem cleaning up cached localization file partial");
                            }

                            isDownloading = false;
                            return;
                        }

                        // Remove the previous file from the cache
                        localizationData.clear();
                        fuelstorage.sharedInstance().storeLocalizationData(localizationData);

                        // Set the new file
                        localizationData.putString(remoteFileName, item.destinationFile().getAbsolutePath());
                        fuelstorage.sharedInstance().storeLocalizationData(localizationData);

                        PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.DEBUG, "New localization file " + remoteFileName + " cached");

                        // The flag is cleared before the old file is deleted, so waiting
                        // getFileName threads can answer from the new entry.
                        isDownloading = false;

                        // Delete the previous cached localization file
                        if (null != cachedLocalizationData && !cachedLocalizationData.equals(item.destinationFile().getAbsolutePath()) && !new File(cachedLocalizationData).delete()) {
                            Log.d("Localization", "Problem cleaning up previous cached localization file");
                        }
                    }
                };

                Activity activity = fuelimpl.getActivity();
                fuelutil.sharedInstance().downloadFile(activity, urlLocalization, null, remoteFileName, downloaderListener);
            } else {
                PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.DEBUG, "There's no localization file to download");
                isDownloading = false;
            }
        }
        else if (attemptToDownload >= MAX_ATTEMPTS) {
            PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.DEBUG, "Max attempts trying to get localization file");
            isDownloading = false;
        }
    }

    public boolean getFileName() {
        // Returns true at once, and the actual answer arrives later as
        // FSDK_BROADCAST_LOCALIZATION_LOADED.
        new Thread(new Runnable() {
            public void run() {
                processRequestGetFileName();
            }
        }).start();
        return true;
    }

    private boolean processRequestGetFileName() {
        boolean resp = false;
        // Polls every 200 ms while a download runs. After 20 polls, it answers with whatever the
        // cache holds at that time.
        if (isDownloading && attemptToGetting < MAX_ATTEMPTS) {
            try {
                Thread.sleep(millisecondsToWait);
            } catch (InterruptedException ex) {
                return resp;
            }

            attemptToGetting++;
            // Each poll starts a new thread through getFileName instead of looping on this one.
            return getFileName();
        }
        else {
            Map<String, Object> map = new HashMap<String, Object>();
            // Reports the value of the first cached entry, which is the single file path the
            // download keeps. The value is null when there is no cache data or the cache is empty.
            Bundle localizationData = fuelstorage.sharedInstance().loadLocalizationData();
            if (localizationData == null) {
                // The localization file is not available in the cache, we empty the name of the file
                map.put("fileName", null);
            }
            else {
                Map<String, Object> fileCached = PropellerSDKUtil.toMap(localizationData);
                if (!fileCached.isEmpty()) {
                    Map.Entry<String, Object> entry = fileCached.entrySet().iterator().next();
                    map.put("fileName", entry.getValue());
                }
                else {
                    map.put("fileName", null);
                }
            }

            fuelresponder.sharedInstance().respond(fuelbroadcasttype.FSDK_BROADCAST_LOCALIZATION_LOADED.toString(), PropellerSDKUtil.toBundle(map));
            // Reset so that the next request gets its full wait again.
            attemptToGetting = 0;
            resp = true;
        }

        return resp;
    }
}
