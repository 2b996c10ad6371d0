/*
 * Runs one HTTP request on an AsyncTask background thread and keeps the body, the error stream
 * text and any exception in fields. The handler reads these in onConnectionFinished on the main
 * thread. Setters configure method, body, headers and URL before start; setRequestMethod and
 * setPostContent change each other's state, so the last call wins. The handler is held weakly, so
 * the callback is dropped if nothing else keeps it alive.
 */
package com.pelvirel.android.net;

import android.net.Uri;
import android.os.AsyncTask;

import com.pelvirel.android.util.MEKLog;
import com.pelvirel.android.util.MEKProperties;
import com.pelvirel.android.util.MEKStreamHelper;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Set;

public class HttpConnectionTask extends AsyncTask<String, Integer, String> {

    private static final String LOG_TAG = HttpConnectionTask.class.getSimpleName();

    public static final String METHOD_DELETE = "DELETE";
    public static final String METHOD_GET = "GET";
    public static final String METHOD_HEAD = "HEAD";
    public static final String METHOD_OPTIONS = "OPTIONS";
    public static final String METHOD_POST = "POST";
    public static final String METHOD_PUT = "PUT";
    public static final String METHOD_TRACE = "TRACE";

    public static final int STATUS_DONE = 0;
    public static final int STATUS_ERROR = 1;

    /**
     * Used only when there is no POST body; with a body, the method is never set on the
     * connection.
     */
    protected String requestMethod_ = METHOD_GET;
    protected MEKProperties requestProperties_;

    /**
     * Milliseconds, read when connectUrl opens the connection, so changes must come before start.
     */
    public int connectTimeOut = 15000;
    public int readTimeOut = 10000;

    protected int id_;
    protected String postString_;
    protected String urlString_;
    protected URL url_;
    protected HttpURLConnection urlConnection_;
    protected String result_;
    protected String resultErrorOutput_;
    protected Exception resultException_;

    // IMPORTANT: use a weak reference to access HttpConnectionTaskHandler otherwise will leak the entire handler and whole context.
    // Handler can be null.
    protected WeakReference<HttpConnectionTaskHandler> handlerRef_;

    /**
     * A null handler is allowed; onPostExecute then calls nothing.
     */
    public HttpConnectionTask(int id) {
        this(null, id);
    }

    public HttpConnectionTask(HttpConnectionTaskHandler handler) {
        this(handler, 0);
    }

    public HttpConnectionTask(HttpConnectionTaskHandler handler, int id) {
        handlerRef_ = new WeakReference<>(handler);
        id_ = id;
    }

    /**
     * Resets all result fields first, so reusing the object never reports the previous request.
     * Any exception leaves result_ null, stores the exception and tries to read the server's error
     * body. This includes the FileNotFoundException that HttpURLConnection throws for an HTTP
     * error status such as 404. Returns result_ so doInBackground can pass it on.
     */
    public String connectUrl(String urlString) {
        MEKLog.d(LOG_TAG, urlString);
        if (requestMethod_.equals(METHOD_POST)) {
            MEKLog.d(LOG_TAG, "POST: " + postString_);
        }
        urlString_ = urlString; // in case url has changed

        // Initialize.
        url_ = null;
        urlConnection_ = null;
        result_ = null;
        resultErrorOutput_ = null;
        resultException_ = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            // Open URL connection.
            url_ = new URL(urlString_);

            urlConnection_ = (HttpURLConnection) url_.openConnection();
            urlConnection_.setConnectTimeout(connectTimeOut);
            urlConnection_.setReadTimeout(readTimeOut);
            urlConnection_.setDoInput(true);

            // Request properties.
            if (requestProperties_ != null) {
                Set<String> pKeys = requestProperties_.stringPropertyNames();
                for (String key : pKeys) {
                    urlConnection_.setRequestProperty(key, requestProperties_.getProperty(key));
                }
            }

            // Write to output stream if is POST.
            if (postString_ != null) {
                urlConnection_.setDoOutput(true);
                // The content length is the UTF-8 byte count, not the character count: a body of
                // "é" is one char but two bytes.
                byte[] outBytes = postString_.getBytes("UTF-8");
                urlConnection_.setFixedLengthStreamingMode(outBytes.length);
                out = urlConnection_.getOutputStream();
                out.write(outBytes);
                out.flush();
            } else {
                urlConnection_.setRequestMethod(requestMethod_);
            }

            // Read from input stream.
            in = urlConnection_.getInputStream();
            result_ = MEKStreamHelper.stringFromInputStream(in);
            MEKLog.d(LOG_TAG, result_);
        } catch (Exception e) {
            // The error body is read only when reading the response did not complete and a
            // connection exists; a malformed URL leaves resultErrorOutput_ null.
            if ((in == null || result_ == null) && urlConnection_ != null) {
                resultErrorOutput_ = MEKStreamHelper.stringFromInputStreamNoException(
                        urlConnection_.getErrorStream(), true);
            }
            resultException_ = e;
            MEKLog.e(LOG_TAG, resultErrorOutput_, e);
        } finally {
            // Streams are closed and the connection disconnected on every path, so
            // getUrlConnection afterwards returns a disconnected object.
            MEKStreamHelper.closeInputStreamNoException(in);
            MEKStreamHelper.closeOutputStreamNoException(out);
            if (urlConnection_ != null) {
                urlConnection_.disconnect();
            }
        }

        return result_;
    }

    @Override
    protected String doInBackground(String... params) {
        return connectUrl(params[0]);
    }

    public int getID() {
        return id_;
    }

    public String getRequestMethod() {
        return requestMethod_;
    }

    public String getResult() {
        return result_;
    }

    public String getResultErrorOutput() {
        return resultErrorOutput_;
    }

    public Exception getResultException() {
        return resultException_;
    }

    /**
     * Derived only from whether an exception was stored, not from the HTTP status code itself.
     */
    public int getResultStatus() {
        return resultException_ == null ? STATUS_DONE : STATUS_ERROR;
    }

    public URL getURL() {
        return url_;
    }

    public String getURLString() {
        return urlString_;
    }

    public HttpURLConnection getUrlConnection() {
        return urlConnection_;
    }

    /**
     * Runs on the main thread after doInBackground. If the handler was null or garbage-collected,
     * no callback happens and the results can only be read through the task.
     */
    @Override
    protected void onPostExecute(String result) {
        if (handlerRef_ != null) {
            HttpConnectionTaskHandler handler = handlerRef_.get();
            if (handler != null) {
                handler.onConnectionFinished(this);
            }
        }
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
    }

    /**
     * A non-null body also switches the method to POST; null leaves the method as it was.
     */
    public void setPostContent(String post) {

        postString_ = post;
        if (postString_ != null) {
            requestMethod_ = METHOD_POST;
        }
    }

    /**
     * Builds a form-encoded body: keys a and b with values 1 and "x y" become a=1&b=x%20y, in the
     * property set's iteration order. A null kv clears the body.
     */
    public void setPostKeyValues(MEKProperties kv) {

        String post = null;
        if (kv != null) {
            Uri.Builder b = new Uri.Builder();
            Set<String> kvKeys = kv.stringPropertyNames();
            for (String key : kvKeys) {
                b.appendQueryParameter(key, kv.getProperty(key));
            }
            post = b.build().getEncodedQuery();
        }
        setPostContent(post);
    }

    /**
     * Any method other than POST discards the body, so calling this with GET after setPostContent
     * turns the request back into a plain GET.
     */
    public void setRequestMethod(String requestMethod) {
        requestMethod_ = requestMethod;
        // POST content should be clear.
        if (!METHOD_POST.equals(requestMethod_)) {
            postString_ = null;
        }
    }

    /**
     * p must not be null, since clone is called on it.
     */
    public void setRequestProperties(MEKProperties p) {
        requestProperties_ = p.clone();
    }

    public void setURLString(String urlString) {
        urlString_ = urlString;
    }

    /**
     * Uses the URL set through setURLString. An AsyncTask can be executed only once, so each
     * request needs a new task.
     */
    public void start() {
        execute(urlString_);
    }

    public interface HttpConnectionTaskHandler {
        void onConnectionFinished(HttpConnectionTask task);
    }
}
