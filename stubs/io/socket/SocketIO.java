/*
 * Stand-in for the old socket.io Java client's SocketIO (the client is not served): a small working client, with
 * the members the Fuel code calls, for the transaction socket of the stand-in server
 * (standin.PropellerTransactionServer). connect() returns at once; the connection is made, and every callback is
 * made, on the client's own reader thread.
 *
 * Wire format (defined here; the stand-in serves it):
 * 1. Handshake, HTTP: GET <url>/socket.io/1/?<query string>. 200 answers "<session id>:<port>", <port> being the
 *    TCP port of the transport on the URL's host; any other status refuses the connection (body: the reason).
 * 2. Transport: a plain TCP connection to <host>:<port>, UTF-8 text, one frame a line, each "<type>:<data>":
 *      1:<session id>  client to server, the first line; the server answers "1:" (connected) or "7:<reason>"
 *      2:              server to client, a heartbeat (the client fails when it hears nothing for its heartbeat timeout)
 *      5:<event>       either way, the event as JSON: {"name":"<name>","args":[<JSON values>]}
 *      0:              either way, disconnect: the connection is closed after it
 *      7:<reason>      server to client, an error: the connection is closed after it
 */
package io.socket;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

public class SocketIO {
    private static long defaultHeartbeatTimeout;

    private String queryString;
    private Socket socket;
    private Writer writer;
    private volatile boolean connected;
    private volatile boolean closed;

    public SocketIO() {
    }

    /** The time in ms the client waits for any frame before it fails the connection; 0 waits for ever. */
    public static void setDefaultHeartbeatTimeout(long timeout) {
        defaultHeartbeatTimeout = timeout;
    }

    public void setQueryString(String queryString) {
        this.queryString = queryString;
    }

    public void connect(final URL url, final IOCallback callback) {
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                read(url, callback);
            }
        }, "SocketIO");
        reader.setDaemon(true);
        reader.start();
    }

    public void emit(String event, Object... args) {
        try {
            JSONObject frame = new JSONObject();
            frame.put("name", event);
            JSONArray list = new JSONArray();
            for (Object arg : args) {
                list.put(arg);
            }
            frame.put("args", list);
            send("5:" + frame);
        } catch (Exception e) {
            // a broken connection is reported by the reader thread
        }
    }

    public void disconnect() {
        closed = true;
        connected = false;
        try {
            send("0:");
        } catch (IOException e) {
            // closed already
        }
        close();
    }

    public boolean isConnected() {
        return connected;
    }

    private void read(URL url, IOCallback callback) {
        try {
            String base = url.toString().replaceAll("/+$", "");
            HttpURLConnection http = (HttpURLConnection) new URL(base + "/socket.io/1/"
                    + (queryString == null ? "" : "?" + queryString)).openConnection();
            int status = http.getResponseCode();
            if (status != 200) {
                throw new SocketIOException("Handshake refused (" + status + "): " + text(http.getErrorStream()));
            }
            String[] session = text(http.getInputStream()).trim().split(":");
            Socket s = new Socket(url.getHost(), Integer.parseInt(session[1]));
            s.setSoTimeout((int) defaultHeartbeatTimeout);
            synchronized (this) {
                if (closed) {
                    s.close();
                    return;
                }
                socket = s;
                writer = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
            }
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            send("1:" + session[0]);
            String line = in.readLine();
            if (line == null || !line.startsWith("1:")) {
                throw new SocketIOException("Connection refused: " + (line == null ? "closed" : line.substring(2)));
            }
            connected = true;
            callback.onConnect();
            while ((line = in.readLine()) != null && !line.startsWith("0:")) {
                if (line.startsWith("7:")) {
                    throw new SocketIOException(line.substring(2));
                }
                if (line.startsWith("5:")) {
                    JSONObject event = new JSONObject(line.substring(2));
                    JSONArray list = event.optJSONArray("args");
                    Object[] args = new Object[list == null ? 0 : list.length()];
                    for (int i = 0; i < args.length; i++) {
                        args[i] = list.get(i);
                    }
                    callback.on(event.getString("name"), null, args);
                }
            }
            connected = false;
            close();
            if (!closed) {
                closed = true;
                callback.onDisconnect();
            }
        } catch (Exception e) {
            connected = false;
            close();
            if (!closed) {
                closed = true;
                callback.onError(e instanceof SocketIOException ? (SocketIOException) e
                        : new SocketIOException(e instanceof SocketTimeoutException ? "Heartbeat timeout" : e.getMessage(), e));
            }
        }
    }

    private synchronized void send(String frame) throws IOException {
        if (writer == null) {
            throw new IOException("Not connected");
        }
        writer.write(frame + "\n");
        writer.flush();
    }

    private synchronized void close() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            // closed already
        }
    }

    private static String text(InputStream stream) throws IOException {
        if (stream == null) {
            return "";
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = stream.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        stream.close();
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }
}
