package at.lorlerex.radiofm1.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

public class M3UParser {

    private static final String COMMENT_PREFIX = "#";

    /**
     * Returns the first stream url of the playlist, or null if it names none.
     */
    public static String parseM3U(Reader m3uData) {
        BufferedReader reader = new BufferedReader(m3uData);
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.length() != 0 && !line.startsWith(COMMENT_PREFIX)) {
                    return line;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                //ignore
            }
        }
        return null;
    }
}
