package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

/**
 * Stand-in for the draws and stats servers, which can't be reached here, on 127.0.0.1: /draws gives
 * the draws of serverdraws.txt after the form's drawId, /register takes a push token, the rest {}.
 */
public class ServerStandIn {
    /** The tokens registered, oldest first. */
    public static final List<String> tokens = new CopyOnWriteArrayList<>();

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            Map<String, String> form = new HashMap<>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&"))
                form.put(pair.split("=")[0], URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), StandardCharsets.UTF_8));
            String answer = "{}";
            if (exchange.getRequestURI().getPath().equals("/draws")) {
                String after = form.getOrDefault("drawId", "");
                long lastId = after.matches("\\d+") ? Long.parseLong(after) : 0;
                answer = Files.readAllLines(Paths.get("stubs/standin/serverdraws.txt")).stream()
                        .filter(line -> Long.parseLong(line.split("#")[0]) > lastId)
                        .map(line -> "{\"drawdata\":\"" + line + "\"}").collect(Collectors.joining(",", "{\"JsonRespDrawData\":[", "]}"));
            } else if (exchange.getRequestURI().getPath().equals("/register")) {
                tokens.add(form.get("token"));
            }
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }
}
