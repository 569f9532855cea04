/*
 * Turns M3U playlist text into Channel objects. Each #EXTINF line sets a pending logo and name.
 * The next line that does not start with # is taken as that entry's stream URL, and the pending
 * values are then cleared.
 */
package com.welredex.livetvoldversionsupport;

import java.io.BufferedReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class M3UParser {

    // regex to extract logo
    private static final Pattern LOGO_PATTERN = Pattern.compile("tvg-logo=\"(.*?)\"");

    public static List<Channel> parse(String m3uContent) {
        // Null or empty input returns an empty list without creating a reader.
        if (m3uContent == null || m3uContent.isEmpty())
            return new ArrayList<>();
        return parse(new StringReader(m3uContent));
    }

    public static List<Channel> parse(Reader readerSource) {
        List<Channel> channels = new ArrayList<>();

        try (BufferedReader reader = new BufferedReader(readerSource)) {
            String line;
            // These carry the values from an #EXTINF line to the URL line after it, across blank
            // lines and other # lines.
            String currentName = "";
            String currentLogo = "";

            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty())
                    continue;

                if (line.startsWith("#EXTINF")) {
                    // 1. Extract Logo
                    Matcher matcher = LOGO_PATTERN.matcher(line);
                    if (matcher.find()) {
                        currentLogo = matcher.group(1);
                    }

                    // 2. Extract Name (after the last comma)
                    int lastCommaIndex = line.lastIndexOf(",");
                    if (lastCommaIndex != -1) {
                        // For example, #EXTINF:-1 tvg-logo="a",News HD gives the name "News HD".
                        currentName = line.substring(lastCommaIndex + 1).trim();
                    }

                } else if (!line.startsWith("#")) {
                    // This is the URL line
                    if (!currentName.isEmpty()) {
                        // Clearing after the add stops the next URL from reusing this entry's name
                        // and logo.
                        channels.add(new Channel(currentName, currentLogo, line));
                        // Reset for next entry
                        currentName = "";
                        currentLogo = "";
                    } else if (line.startsWith("http")) {
                        // URL without a preceding #EXTINF name
                        channels.add(new Channel("Unknown Channel", currentLogo, line));
                    }
                }
            }
        } catch (Exception e) {
            // A read failure ends the parse, and the channels found up to that point are still
            // returned.
            e.printStackTrace();
        }
        return channels;
    }
}
