/*
 * Stand-in for the old socket.io Java client's IOAcknowledge (the client is not served): the answer handle that
 * comes with a received event. The stand-in's framing (see SocketIO) has no acknowledgements, so it stays a type.
 */
package io.socket;

public interface IOAcknowledge {
}
