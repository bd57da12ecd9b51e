package adbackend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stand-in for the ad backend, which can't be had here: serves the ad config JSON (two items, one
 * video) at /adconfig.json, the placeholder image beside this file for every .png path and the
 * placeholder video for every .mp4 path, from 127.0.0.1 on a free port. Run from the project's root.
 */
public class AdBackend implements HttpHandler {
    public final HttpServer server;
    public final String url;
    public String config;

    public AdBackend() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        url = "http://127.0.0.1:" + server.getAddress().getPort();
        config = ("{\"items\":["
                + "{\"imageUrl\":\"URL/ad1.png\",\"link\":\"URL/game1.apk\",\"title\":\"URL/video2.mp4\"},"
                + "{\"imageUrl\":\"URL/ad2.png\",\"link\":\"URL/game2.apk\",\"title\":\"URL/video3.mp4\"}],"
                + "\"videoList\":[{\"videoUrl\":\"URL/video1.mp4\"}]}").replace("URL", url);
        server.createContext("/", this);
        server.start();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = null;
        if (path.equals("/adconfig.json")) {
            body = config.getBytes("UTF-8");
        } else if (path.endsWith(".png")) {
            body = Files.readAllBytes(Paths.get("stubs/adbackend/placeholder.png"));
        } else if (path.endsWith(".mp4")) {
            body = Files.readAllBytes(Paths.get("stubs/adbackend/placeholder.mp4"));
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
        }
        exchange.close();
    }

    public void stop() {
        server.stop(0);
    }
}
