package com.welredex.livetvoldversionsupport;

public class Constants {
    /**
     * The playlist is fetched from here at launch, on pull-to-refresh and on each timed refresh.
     */
    public static final String API_URL = "http://playlist.example:3000/api/channels";

    // Refresh interval in milliseconds (5 minutes)
    public static final long REFRESH_INTERVAL_MS = 300000;
}
