package app.reader;

import java.io.BufferedReader;
import java.io.IOException;

/**
 * Reads lines from a {@link BufferedReader}, optionally character by character
 * up to the next '\n'.
 */
public class LineReader {

    private final BufferedReader reader;
    private final boolean charByChar;

    public LineReader(BufferedReader reader, boolean charByChar) {
        this.reader = reader;
        this.charByChar = charByChar;
    }

    private String readCharByChar() throws IOException {
        StringBuilder sb = new StringBuilder(1024);
        int ch;
        // read() returns -1 at end of stream, so any value above -1 is a character.
        while ((ch = reader.read()) > -1) {
            // The '\n' itself is dropped; a '\r' before it stays in the line.
            if (ch == '\n') break;
            sb.append((char) ch);
        }
        // An empty result is reported as null, like end of stream
        return sb.length() > 0 ? sb.toString() : null;
    }

    public String readLine() throws IOException {
        // In char-by-char mode a blank line also returns null, so callers see it as the end of
        // input.
        return charByChar ? readCharByChar() : reader.readLine();
    }
}
