/*
 * Stand-in for the Propeller transaction server: the socket through which the server pushes events (virtual goods)
 * to a connected user. In memory, on 127.0.0.1, port 0. standin.PropellerServer starts it, answers the client's
 * HTTP handshake after checking the user (handshake() gives the session) and pushes through push().
 *
 * Framing: the one io.socket.SocketIO's header defines. Each connection: the first line "1:<session id>" binds it
 * to the session's user ("1:" back, or "7:<reason>" and close); then "2:" heartbeats every 10 s from here, "5:<event>"
 * frames either way, and "0:" (or the client's "end" event, answered with "0:") closes it.
 */
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PropellerTransactionServer {
    private static final long HEARTBEAT_MS = 10000;

    private final ServerSocket serverSocket;
    private final Map<String, String> sessions = new ConcurrentHashMap<String, String>();
    private final List<Connection> connections = new CopyOnWriteArrayList<Connection>();
    private final Timer heartbeat = new Timer("PropellerTransactionServer heartbeat", true);

    private class Connection implements Runnable {
        final Socket socket;
        final Writer writer;
        String user;

        Connection(Socket socket) throws IOException {
            this.socket = socket;
            writer = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        }

        synchronized void send(String frame) {
            try {
                writer.write(frame + "\n");
                writer.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            connections.remove(this);
            try {
                socket.close();
            } catch (IOException e) {
                // closed already
            }
        }

        @Override
        public void run() {
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                String line = in.readLine();
                user = line != null && line.startsWith("1:") ? sessions.remove(line.substring(2)) : null;
                if (user == null) {
                    send("7:unknown session");
                    close();
                    return;
                }
                connections.add(this);
                send("1:");
                while ((line = in.readLine()) != null && !line.startsWith("0:")) {
                    if (line.startsWith("5:") && "end".equals(new JSONObject(line.substring(2)).optString("name"))) {
                        send("0:");
                        break;
                    }
                }
            } catch (Exception e) {
                // the client went away
            }
            close();
        }
    }

    private PropellerTransactionServer() throws IOException {
        serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    }

    public static PropellerTransactionServer start() throws IOException {
        final PropellerTransactionServer server = new PropellerTransactionServer();
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                server.accept();
            }
        }, "PropellerTransactionServer");
        acceptor.setDaemon(true);
        acceptor.start();
        server.heartbeat.schedule(new TimerTask() {
            @Override
            public void run() {
                for (Connection connection : server.connections) {
                    connection.send("2:");
                }
            }
        }, HEARTBEAT_MS, HEARTBEAT_MS);
        return server;
    }

    private void accept() {
        while (!serverSocket.isClosed()) {
            try {
                Thread thread = new Thread(new Connection(serverSocket.accept()), "PropellerTransactionServer connection");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                // stopped, or a failed accept
            }
        }
    }

    /** A session for a checked user: the handshake's answer "<session id>:<port>". */
    public String handshake(String user) {
        String session = UUID.randomUUID().toString();
        sessions.put(session, user);
        return session + ":" + serverSocket.getLocalPort();
    }

    /** Sends the event to each connection of the user; returns how many it reached. */
    public int push(String user, String event, JSONObject data) {
        JSONObject frame = new JSONObject();
        try {
            frame.put("name", event);
            frame.put("args", new JSONArray().put(data));
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        int reached = 0;
        for (Connection connection : connections) {
            if (user.equals(connection.user)) {
                connection.send("5:" + frame);
                reached++;
            }
        }
        return reached;
    }

    public void stop() {
        heartbeat.cancel();
        try {
            serverSocket.close();
        } catch (IOException e) {
            // closed already
        }
        for (Connection connection : connections) {
            connection.close();
        }
    }
}
