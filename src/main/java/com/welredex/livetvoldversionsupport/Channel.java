/*
 * Holds one parsed playlist entry as three final strings that the constructor sets once and the
 * getters only read back; the constructor stores its arguments as given, with no null or empty
 * check.
 */
package com.welredex.livetvoldversionsupport;

/**
 * One playlist entry: the name shown on the grid, its logo URL (empty when the entry has none)
 * and the URL the player streams.
 */
public class Channel {
    private final String name;
    private final String logoUrl;
    private final String streamUrl;

    public Channel(String name, String logoUrl, String streamUrl) {
        this.name = name;
        this.logoUrl = logoUrl;
        this.streamUrl = streamUrl;
    }

    public String getName() {
        return name;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getStreamUrl() {
        return streamUrl;
    }
}
