/*
 * Stand-in for the playlist server that Constants.API_URL names (http://playlist.example:3000), which
 * can't be had here. GET /api/channels answers the M3U file it is given; any other path answers the
 * file of that path beside it (logos/, streams/), or 404.
 *
 * Start: java stubs/PlaylistServer.java [stubs/playlist.m3u]
 * playlist.example is pointed at this machine by -Djdk.net.hosts.file=stubs/hosts (see README.md).
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class PlaylistServer {
    public static final int PORT = 3000;

    public static void main(String[] args) throws IOException {
        Path playlist = Paths.get(args.length > 0 ? args[0] : "stubs/playlist.m3u");
        start(playlist);
        System.out.println("Serving " + playlist + " at http://playlist.example:" + PORT + "/api/channels");
    }

    public static HttpServer start(Path playlist) throws IOException {
        Path dir = playlist.toAbsolutePath().getParent();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            Path file = path.equals("/api/channels") ? playlist : dir.resolve(path.substring(1));
            try {
                if (!Files.isRegularFile(file)) {
                    exchange.sendResponseHeaders(404, -1);
                    return;
                }
                byte[] body = Files.readAllBytes(file);
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }
}
