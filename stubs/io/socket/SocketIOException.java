/*
 * Stand-in for the old socket.io Java client's SocketIOException (the client is not served): a failed handshake,
 * a refused or broken connection.
 */
package io.socket;

public class SocketIOException extends Exception {
    public SocketIOException(String message) {
        super(message);
    }

    public SocketIOException(String message, Throwable cause) {
        super(message, cause);
    }
}
