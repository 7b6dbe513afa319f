// Stand-in for opencsv's writer interface (com.opencsv.ICSVWriter), under the package the callers
// import: writes one CSV record per call.
package v4;

import java.io.Closeable;

public interface CsvWriter extends Closeable {

    void writeNext(String[] nextLine);
}
