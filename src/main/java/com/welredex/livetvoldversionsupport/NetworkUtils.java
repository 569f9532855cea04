/*
 * Downloads a playlist on a fresh background thread and parses it with M3UParser, then posts to
 * the main looper either the channels with the raw text or the exception. Each call starts its own
 * thread with no queue or cancellation, so overlapping calls can answer in any order.
 */
package com.welredex.livetvoldversionsupport;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Fetches an M3U playlist over HTTP off the main thread and answers on the main thread.
 */
public class NetworkUtils {

    public interface M3UCallback {
        void onSuccess(List<Channel> channels, String rawContent);

        void onFailure(Exception e);
    }

    /**
     * A connection error, a status outside 2xx or a read error ends in onFailure.
     */
    public static void fetchM3U(final String url, final M3UCallback callback) {
        // Bound to the main looper explicitly, so the callbacks land there whichever thread calls
        // fetchM3U.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A parse error is caught by the same catch as a download error, so it also
                // reaches onFailure.
                try {
                    final String content = download(url);
                    final List<Channel> channels = M3UParser.parse(content);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(channels, content);
                        }
                    });
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(e);
                        }
                    });
                }
            }
        }).start();
    }

    private static String download(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            int code = connection.getResponseCode();
            // For example, a 404 throws an IOException whose message is "HTTP 404 from " followed
            // by the URL.
            if (code < 200 || code > 299) {
                throw new IOException("HTTP " + code + " from " + url);
            }
            StringBuilder content = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(connection.getInputStream(), "UTF-8"))) {
                char[] buffer = new char[8192];
                int read;
                // Appends only the count actually read from each 8192-char chunk, so a short last
                // read adds no stale characters.
                while ((read = reader.read(buffer)) != -1) {
                    content.append(buffer, 0, read);
                }
            }
            return content.toString();
        } finally {
            // Also runs when the status check throws.
            connection.disconnect();
        }
    }
}
