/*
 * Keeps at most one PlaylistServer running, held in a static field. start always stops the
 * previous server first, because each one binds the same fixed port 3000. serve writes a playlist
 * text under target and restarts the server on it, and playlist builds such a text.
 */
package com.welredex.livetvoldversionsupport;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import stubs.PlaylistServer;

/** Runs the stub server from stubs/ for a test: the sample playlist, or one the test writes. */
final class StubServer {
    /**
     * A relative path, so the tests must run from the project root.
     */
    static final Path SAMPLE = Paths.get("stubs/playlist.m3u");
    private static HttpServer server;

    private StubServer() {
    }

    static void start(Path playlist) throws IOException {
        stop();
        server = PlaylistServer.start(playlist);
    }

    /** Serves the given text as the playlist. */
    static void serve(String m3u) throws IOException {
        Path playlist = Paths.get("target/test-playlist/playlist.m3u");
        Files.createDirectories(playlist.getParent());
        Files.write(playlist, m3u.getBytes(StandardCharsets.UTF_8));
        start(playlist);
    }

    static void stop() {
        // stop(0) closes the server without waiting for exchanges still in progress.
        if (server != null) server.stop(0);
        server = null;
    }

    /** An M3U text with one channel a name, streamed from the stub at /streams/NAME. */
    static String playlist(String... names) {
        StringBuilder m3u = new StringBuilder("#EXTM3U\n");
        for (String name : names) {
            // Each name is used both as the title and as the stream path, with no escaping.
            m3u.append("#EXTINF:-1,").append(name).append('\n')
                    .append("http://playlist.example:3000/streams/").append(name).append('\n');
        }
        return m3u.toString();
    }
}
