/*
 * Stand-in for the old socket.io Java client's SocketIO (not served). Declarations only for now; the transport to the
 * stand-in server comes with Fuel part 2.
 */
package io.socket;

import java.net.URL;

public class SocketIO {
    private static long defaultHeartbeatTimeout;
    private String queryString;
    private URL url;
    private IOCallback callback;
    private boolean connected;

    public SocketIO() {
    }

    public static void setDefaultHeartbeatTimeout(long timeout) {
        defaultHeartbeatTimeout = timeout;
    }

    public void setQueryString(String queryString) {
        this.queryString = queryString;
    }

    public void connect(URL url, IOCallback callback) {
        this.url = url;
        this.callback = callback;
    }

    public void emit(String event, Object... args) {
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }
}
