/*
 * The stand-in of the outside results server: this is not part of the app, and nothing here is a
 * defect of it. The app talks to a results server that cannot be had here; this small replacement
 * serves the ML and the Vietnam services from a data folder, so the app can be run and tested.
 * See stubs/README.md.
 */
package stubs;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Both services in one process: the ML service from {@code <data>/ml/} and the Vietnam service from
 * {@code <data>/vietnam/}, each with an HTTP side ({@link ResultsHttp}) and a socket.io side
 * ({@link LiveSocket}), all on 127.0.0.1. The app is pointed at it by the system properties
 * {@code ml.base_url}, {@code ml.socket_url}, {@code ml.vietnam_base_url} and
 * {@code ml.vietnam_socket_url} (see {@link #setSystemProperties()}).
 */
public final class ResultsServer implements AutoCloseable {
    public final ResultsHttp mlHttp;
    public final LiveSocket mlSocket;
    public final ResultsHttp vietnamHttp;
    public final LiveSocket vietnamSocket;

    private ResultsServer(File dataDir, int mlHttpPort, int mlSocketPort, int vietnamHttpPort, int vietnamSocketPort)
            throws IOException {
        mlHttp = new ResultsHttp(new File(dataDir, "ml"), mlHttpPort);
        mlSocket = new LiveSocket(new File(dataDir, "ml"), mlSocketPort);
        vietnamHttp = new ResultsHttp(new File(dataDir, "vietnam"), vietnamHttpPort);
        vietnamSocket = new LiveSocket(new File(dataDir, "vietnam"), vietnamSocketPort);
    }

    /** Starts both services from {@code dataDir}, each side on a free port. */
    public static ResultsServer start(File dataDir) throws IOException {
        return start(dataDir, 0, 0, 0, 0);
    }

    /** Starts both services from {@code dataDir} on the given ports (0 = a free port). */
    public static ResultsServer start(File dataDir, int mlHttpPort, int mlSocketPort, int vietnamHttpPort,
                                      int vietnamSocketPort) throws IOException {
        return new ResultsServer(dataDir, mlHttpPort, mlSocketPort, vietnamHttpPort, vietnamSocketPort);
    }

    public String mlBaseUrl() {
        return mlHttp.url();
    }

    public String mlSocketUrl() {
        return mlSocket.url();
    }

    public String vietnamBaseUrl() {
        return vietnamHttp.url();
    }

    public String vietnamSocketUrl() {
        return vietnamSocket.url();
    }

    /** Sets the four system properties the app reads, so an app in this JVM talks to this server. */
    public void setSystemProperties() {
        System.setProperty("ml.base_url", mlBaseUrl());
        System.setProperty("ml.socket_url", mlSocketUrl());
        System.setProperty("ml.vietnam_base_url", vietnamBaseUrl());
        System.setProperty("ml.vietnam_socket_url", vietnamSocketUrl());
    }

    /** Plays each service's live script to its connected clients. */
    public void playLive() {
        mlSocket.playLive();
        vietnamSocket.playLive();
    }

    /** Stops both socket.io sides only (the clients see a disconnect); HTTP goes on. */
    public void stopSockets() {
        mlSocket.stop();
        vietnamSocket.stop();
    }

    public void stop() {
        stopSockets();
        mlHttp.stop();
        vietnamHttp.stop();
    }

    @Override
    public void close() {
        stop();
    }

    /**
     * {@code java stubs.ResultsServer <dataDir> [mlHttp mlSocket vietnamHttp vietnamSocket]}: prints
     * the four URLs and runs until killed. Lines on standard input: {@code play}, {@code play ml},
     * {@code play vietnam}, {@code stop-sockets}, {@code quit}.
     */
    public static void main(String[] args) throws Exception {
        if (args.length != 1 && args.length != 5) {
            System.err.println("usage: stubs.ResultsServer <dataDir> [mlHttpPort mlSocketPort vietnamHttpPort vietnamSocketPort]");
            System.exit(2);
        }
        int[] ports = new int[4];
        for (int i = 1; i < args.length; i++) ports[i - 1] = Integer.parseInt(args[i]);
        ResultsServer server = start(new File(args[0]), ports[0], ports[1], ports[2], ports[3]);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("ml.base_url=" + server.mlBaseUrl());
        System.out.println("ml.socket_url=" + server.mlSocketUrl());
        System.out.println("ml.vietnam_base_url=" + server.vietnamBaseUrl());
        System.out.println("ml.vietnam_socket_url=" + server.vietnamSocketUrl());
        System.out.println("Point the app at it with -Dml.base_url=" + server.mlBaseUrl()
                + " -Dml.socket_url=" + server.mlSocketUrl()
                + " -Dml.vietnam_base_url=" + server.vietnamBaseUrl()
                + " -Dml.vietnam_socket_url=" + server.vietnamSocketUrl());
        System.out.println("Commands on standard input: play | play ml | play vietnam | stop-sockets | quit");
        System.out.flush();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            switch (line.trim()) {
                case "play": server.playLive(); break;
                case "play ml": server.mlSocket.playLive(); break;
                case "play vietnam": server.vietnamSocket.playLive(); break;
                case "stop-sockets": server.stopSockets(); break;
                case "quit": System.exit(0); break;
                case "": break;
                default: System.out.println("unknown command: " + line);
            }
        }
        // Standard input closed (e.g. started in the background): serve until killed.
        Thread.currentThread().join();
    }
}
