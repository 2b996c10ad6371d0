/*
 * Stand-in for the Android part of basic-http-client (com.turbomanage.httpclient.android), which the registry does not
 * serve: an AsyncHttpClient for a base URL whose requests run on a background thread (tryMany, with its retries) and
 * whose callbacks run on the main thread. Only the constructor the code calls is here.
 */
package com.turbomanage.httpclient.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.turbomanage.httpclient.AsyncCallback;
import com.turbomanage.httpclient.AsyncHttpClient;
import com.turbomanage.httpclient.AsyncRequestExecutor;
import com.turbomanage.httpclient.AsyncRequestExecutorFactory;
import com.turbomanage.httpclient.BasicRequestHandler;
import com.turbomanage.httpclient.HttpRequest;
import com.turbomanage.httpclient.HttpResponse;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class AndroidHttpClient extends AsyncHttpClient {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "AndroidHttpClient");
            thread.setDaemon(true);
            return thread;
        }
    });

    public AndroidHttpClient(Context context, String baseUrl) {
        super(new AsyncRequestExecutorFactory() {
            @Override
            public AsyncRequestExecutor getAsyncRequestExecutor(final AsyncHttpClient client, final AsyncCallback callback) {
                return new AsyncRequestExecutor() {
                    @Override
                    public void execute(final HttpRequest request) {
                        final Handler main = new Handler(Looper.getMainLooper());
                        // Requests run on a cached pool of daemon threads, not on the AsyncTask
                        // the library uses; either way, the result or the exception still reaches
                        // the callback on the main looper.
                        EXECUTOR.execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    final HttpResponse response = client.tryMany(request);
                                    main.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            callback.onComplete(response);
                                        }
                                    });
                                } catch (final Exception e) {
                                    main.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            callback.onError(e);
                                        }
                                    });
                                }
                            }
                        });
                    }
                };
            }
        }, baseUrl, new BasicRequestHandler() {
        });
    }
}
