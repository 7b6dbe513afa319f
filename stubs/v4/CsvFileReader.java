// Stand-in for opencsv's reader (com.opencsv.CSVReader), under the package the callers import:
// reads comma-separated records where a field in double quotes may hold commas, line breaks and
// doubled quotes (""), which come back as one quote; the surrounding quotes are removed.
package v4;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

public class CsvFileReader implements Closeable {

    private final BufferedReader reader;

    public CsvFileReader(Reader reader) {
        this.reader = new BufferedReader(reader);
    }

    /** Every record to the end of the input; blank lines give no record. */
    public List<String[]> readAll() throws IOException {
        List<String[]> records = new ArrayList<>();
        String[] record;
        while ((record = readNext()) != null) {
            records.add(record);
        }
        return records;
    }

    /** The next record, or null at the end of the input. */
    public String[] readNext() throws IOException {
        String line = reader.readLine();
        while (line != null && line.isEmpty()) {
            line = reader.readLine();
        }
        if (line == null) {
            return null;
        }
        List<String> fields = new ArrayList<>();
        StringBuilder field = new StringBuilder();
        boolean inQuotes = false;
        while (true) {
            for (int i = 0; i < line.length(); i++) {
                char c = line.charAt(i);
                if (inQuotes) {
                    if (c == '"') {
                        if (i + 1 < line.length() && line.charAt(i + 1) == '"') {
                            field.append('"');
                            i++;
                        } else {
                            inQuotes = false;
                        }
                    } else {
                        field.append(c);
                    }
                } else if (c == '"') {
                    inQuotes = true;
                } else if (c == ',') {
                    fields.add(field.toString());
                    field.setLength(0);
                } else {
                    field.append(c);
                }
            }
            if (!inQuotes) {
                break;
            }
            // A quoted field goes on over the line break.
            line = reader.readLine();
            if (line == null) {
                break;
            }
            field.append('\n');
        }
        fields.add(field.toString());
        return fields.toArray(new String[0]);
    }

    @Override
    public void close() throws IOException {
        reader.close();
    }
}
