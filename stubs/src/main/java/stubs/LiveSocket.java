/*
 * The stand-in of the outside results server: this is not part of the app. It is the socket.io
 * side that classes/SocketIOConnection.kt and classes/VietnamSocketIOConnection.kt connect to
 * (Engine.IO 3, as the app's nkzawa socket.io-client 0.6.0 speaks), and it plays the live-draw
 * script of one service's data folder. See stubs/README.md.
 */
package stubs;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.fasterxml.jackson.databind.JsonNode;
import io.netty.channel.EventLoopGroup;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

/**
 * One service's socket.io server on 127.0.0.1. The script is {@code <dir>/live.json}, read afresh
 * at each playing: a JSON array of entries
 * <pre>
 *   {"delay": ms to wait before this entry, "event": "status" | "result", "data": {...}}
 *   {"delay": ms, "event": "disconnect"}
 * </pre>
 * An event entry sends {@code data} (a JSON object) as that event's one argument; a
 * {@code disconnect} entry closes the socket.io connection of the clients it is played to (the
 * client gets {@code disconnect} and, as the server ended it, does not reconnect). The script is
 * played to each client as it connects, and to every connected client by {@link #playLive()}.
 * {@link #stop()} closes the server, so every client gets {@code disconnect} and then fails to
 * reconnect.
 */
public final class LiveSocket {
    private final File script;
    private final int port;
    private final SocketIOServer server;
    private final ExecutorService players = Executors.newCachedThreadPool(run -> {
        Thread thread = new Thread(run, "live-script");
        thread.setDaemon(true);
        return thread;
    });

    /** Serves the script {@code <dir>/live.json} on {@code port}, 0 for a free one. */
    public LiveSocket(File dir, int port) throws IOException {
        this.script = new File(dir, "live.json");
        this.port = port != 0 ? port : freePort();
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(this.port);
        config.getSocketConfig().setReuseAddress(true);
        server = new SocketIOServer(config);
        server.addConnectListener(client -> play(() -> Collections.singletonList(client)));
        server.start();
    }

    /** The URL to hand to {@code IO.socket(...)}, e.g. {@code http://127.0.0.1:8081/}. */
    public String url() {
        return "http://127.0.0.1:" + port + "/";
    }

    /** Plays the script to all clients connected at each entry's time; the future ends with the script. */
    public Future<?> playLive() {
        return play(() -> new ArrayList<>(server.getAllClients()));
    }

    /** Stops the socket.io server (the disconnect of every client) and any script being played. */
    public void stop() {
        players.shutdownNow();
        // SocketIOServer.stop() shuts its two netty groups down one after the other with netty's
        // default 2 s quiet period each, so clients would see the disconnect only 2 s later and
        // stop() would take 4 s. Starting both shutdowns first with no quiet period makes it prompt.
        for (String name : new String[] {"bossGroup", "workerGroup"}) {
            try {
                Field group = SocketIOServer.class.getDeclaredField(name);
                group.setAccessible(true);
                ((EventLoopGroup) group.get(server)).shutdownGracefully(0, 1, TimeUnit.SECONDS);
            } catch (ReflectiveOperationException | RuntimeException e) {
                // Another netty-socketio version: its own stop() below still stops, only slower.
            }
        }
        server.stop();
    }

    private Future<?> play(Supplier<Collection<SocketIOClient>> clients) {
        return players.submit(() -> {
            if (!script.isFile()) return null;
            for (JsonNode entry : ResultsHttp.JSON.readTree(script)) {
                Thread.sleep(entry.path("delay").asLong(0));
                String event = entry.path("event").asText();
                for (SocketIOClient client : clients.get()) {
                    if (event.equals("disconnect")) client.disconnect();
                    else client.sendEvent(event, entry.get("data"));
                }
            }
            return null;
        });
    }

    private static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return socket.getLocalPort();
        }
    }
}
