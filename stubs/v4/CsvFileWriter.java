// Stand-in for opencsv's writer (com.opencsv.CSVWriter) with its defaults: every field in double
// quotes, a quote inside a field doubled, records ended by "\n".
package v4;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;

public class CsvFileWriter implements CsvWriter {

    private final PrintWriter writer;

    public CsvFileWriter(Writer writer) {
        this.writer = new PrintWriter(writer);
    }

    @Override
    public void writeNext(String[] nextLine) {
        if (nextLine == null) {
            return;
        }
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < nextLine.length; i++) {
            if (i != 0) {
                line.append(',');
            }
            if (nextLine[i] == null) {
                continue;
            }
            line.append('"').append(nextLine[i].replace("\"", "\"\"")).append('"');
        }
        line.append('\n');
        writer.write(line.toString());
    }

    @Override
    public void close() throws IOException {
        writer.flush();
        writer.close();
    }
}
