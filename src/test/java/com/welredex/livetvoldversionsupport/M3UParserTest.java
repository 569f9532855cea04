/*
 * Feeds M3UParser one text that mixes a quoted logo attribute, a comma inside a title, blank and
 * padded lines, an option line and URLs with no #EXTINF before them, and also checks null and
 * empty input.
 */
package com.welredex.livetvoldversionsupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.List;

public class M3UParserTest {

    @Test
    public void parsesNamesLogosAndUrlsByItsRules() {
        List<Channel> channels = M3UParser.parse("#EXTM3U\n"
                + "#EXTINF:-1 tvg-logo=\"http://x/a.png\",News, HD\n"
                + "  http://x/news.m3u8  \n"
                + "\n"
                + "#EXTINF:-1,Plain\n"
                + "#EXTVLCOPT:http-user-agent=x\n"
                + "rtmp://x/plain\n"
                + "rtmp://x/orphan\n"
                + "http://x/orphan\n");

        assertEquals(3, channels.size());
        // The name is whatever follows the last comma, so "News, HD" gives HD.
        assertEquals("HD", channels.get(0).getName());
        assertEquals("http://x/a.png", channels.get(0).getLogoUrl());
        // Spaces around the URL line are trimmed.
        assertEquals("http://x/news.m3u8", channels.get(0).getStreamUrl());
        assertEquals("Plain", channels.get(1).getName());
        // A title line without tvg-logo gives an empty logo, not null.
        assertEquals("", channels.get(1).getLogoUrl());
        // The #EXTVLCOPT line between a title and its URL does not break the pairing.
        assertEquals("rtmp://x/plain", channels.get(1).getStreamUrl());
        // A URL with no #EXTINF before it is kept only when it starts with http.
        assertEquals("Unknown Channel", channels.get(2).getName());
        assertEquals("http://x/orphan", channels.get(2).getStreamUrl());

        assertTrue(M3UParser.parse((String) null).isEmpty());
        assertTrue(M3UParser.parse("").isEmpty());
    }
}
