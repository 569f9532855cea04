/*
 * Holds one process-wide channel list behind a lazily created singleton, with every access
 * synchronized and the list copied both in and out so no caller holds the stored list object.
 */
package com.welredex.livetvoldversionsupport;

import java.util.ArrayList;
import java.util.List;

public class PlaylistManager {
    private static PlaylistManager instance;
    private List<Channel> channels;

    private PlaylistManager() {
        channels = new ArrayList<>();
    }

    public static synchronized PlaylistManager getInstance() {
        if (instance == null) {
            instance = new PlaylistManager();
        }
        return instance;
    }

    public synchronized List<Channel> getChannels() {
        return new ArrayList<>(channels);
    }

    public synchronized void setChannels(List<Channel> channels) {
        this.channels = new ArrayList<>(channels);
    }
}
