/*
 * The stand-in of the outside results server: this is not part of the app. It answers, over HTTP,
 * the three calls the app makes through http/HttpService.kt (time, result, v2/alternative_result)
 * from the files of one service's data folder. See stubs/README.md.
 */
package stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.HashMap;
import java.util.Map;

/**
 * One service's HTTP side on 127.0.0.1. Files are read on every request, so what is in the folder
 * at that moment is what is answered:
 * <ul>
 * <li>{@code GET /time?api_key=} gives {@code {"success":true,"data":<now, epoch seconds>}};</li>
 * <li>{@code GET /result?input_date=yyyyMMdd&api_key=} gives {@code {"success":true,"results":<results/yyyyMMdd.json>}},
 * or {@code {"success":false,"results":{}}} when that file is not there;</li>
 * <li>{@code GET /v2/alternative_result?input_date=yyyyMMdd&game=G&api_key=} gives
 * {@code {"success":true,"results":<alternative/G/yyyyMMdd.json>}}, or {@code {"success":false,"results":{}}}.</li>
 * </ul>
 * The api_key is not checked. Any other path is a 404 with {@code {"success":false}}.
 */
public final class ResultsHttp {
    static final ObjectMapper JSON = new ObjectMapper();

    private final File dir;
    private final HttpServer server;

    /** Serves {@code dir} (e.g. {@code <data>/ml}) on {@code port}, 0 for a free one. */
    public ResultsHttp(File dir, int port) throws IOException {
        this.dir = dir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The base URL, e.g. {@code http://127.0.0.1:8080/}. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        ObjectNode body = JSON.createObjectNode();
        int status = 200;
        switch (exchange.getRequestURI().getPath()) {
            case "/time":
                body.put("success", true).put("data", Instant.now().getEpochSecond());
                break;
            case "/result":
                answer(body, stored("results", query.get("input_date")));
                break;
            case "/v2/alternative_result":
                String game = query.get("game");
                boolean known = game != null && game.matches("[A-Za-z0-9_]+");
                answer(body, known ? stored("alternative/" + game, query.get("input_date")) : null);
                break;
            default:
                status = 404;
                body.put("success", false);
        }
        byte[] bytes = JSON.writeValueAsBytes(body);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void answer(ObjectNode body, JsonNode results) {
        // A miss still carries "results" (empty): the app reads it for the jackpot texts.
        body.put("success", results != null);
        body.set("results", results != null ? results : JSON.createObjectNode());
    }

    /** The parsed {@code <dir>/<folder>/<date>.json}, or null when the date is malformed or nothing is stored. */
    private JsonNode stored(String folder, String date) throws IOException {
        if (date == null || !date.matches("\\d{8}")) return null;
        File file = new File(dir, folder + "/" + date + ".json");
        return file.isFile() ? JSON.readTree(file) : null;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> values = new HashMap<>();
        if (raw == null) return values;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            values.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return values;
    }
}
