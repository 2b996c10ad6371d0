/*
 * Stand-in for the old socket.io Java client's IOAcknowledge: the answer handle of a received event.
 */
package io.socket;

public interface IOAcknowledge {
    void ack(Object... args);
}
