/*
 * Reads the naming table of a TrueType or OpenType font file and yields its family name, or its
 * full name when no family name was found. load clears earlier results, opens the file read-only
 * and passes it to parseNameTable. parseNameTable walks the table directory to the name table and
 * stores one decoded string per name id in the names map. getName then picks from that map, so on
 * an instance load must run before getName.
 */
package app.util;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

public class FontNameReader {

    /**
     * Name ids 1 and 4 are the family-name and full-name ids of the font name table, and getName
     * tries them in that order.
     */
    public static int familyNameId = 1;
    public static int fullNameId = 4;

    private Map<Integer, String> names = new HashMap<Integer, String>();

    private static class TableRecord {
        String tag;
        int checksum;
        int offset;
        int length;
    }

    private static class HeaderRecord {

        int format;
        int recordCount;
        int stringOffset;
    }

    private static class NameRecord {

        int platformId;
        int encodingId;
        int languageId;
        int nameId;
        int nameLength;
        int nameOffset;
    }

    private void parseNameTable(RandomAccessFile raf) throws IOException {
        short major = raf.readShort();
        short minor = raf.readShort();
        short numTables = raf.readShort();

        // Only an sfnt version of 1.0 is parsed; any other file leaves the map empty and raises no
        // error.
        if (major != 1 || minor != 0) {
            return;
        }

        // The table directory starts at byte 12, after the version, the table count and three
        // search-helper shorts.
        raf.seek(4 * 3);

        TableRecord table = new TableRecord();
        byte[] bb = new byte[4];

        for (int i = 0; i < numTables; i++) {
            raf.read(bb);
            table.tag = new String(bb);
            table.checksum = raf.readInt();
            table.offset = raf.readInt();
            table.length = raf.readInt();

            // Tables other than "name" are skipped, and the loop stops once it has read the name
            // table.
            if (!"name".equalsIgnoreCase(table.tag)) {
                if (table.tag == null || table.tag.length() == 0) {
                    //empty record found
                    break;
                }
                continue;
            }

            raf.seek(table.offset);

            HeaderRecord header = new HeaderRecord();
            header.format = raf.readShort();
            header.recordCount = raf.readShort();
            header.stringOffset = raf.readShort();

            NameRecord anameRecord = new NameRecord();
            for (int j = 0; j < header.recordCount; j++) {
                anameRecord.platformId = raf.readShort();
                anameRecord.encodingId = raf.readShort();
                anameRecord.languageId = raf.readShort();
                anameRecord.nameId = raf.readShort();
                anameRecord.nameLength = raf.readShort();
                anameRecord.nameOffset = raf.readShort();

                long next = raf.getFilePointer();

                byte[] nameData = new byte[anameRecord.nameLength];
                // String offsets count from the storage area, which starts stringOffset bytes into
                // the name table.
                raf.seek(table.offset + anameRecord.nameOffset + header.stringOffset);
                raf.read(nameData);
                String codepage = "utf-16";
                // Java's UTF-16 decoder reads big-endian when no byte-order mark is present. Each
                // nameId keeps only the last record read, whatever its platform or language.
                String decoded = new String(nameData, Charset.forName(codepage));
                names.put(anameRecord.nameId, decoded);
                // Reading the string moved the file pointer, so this seek returns it to the next
                // record.
                raf.seek(next);
            }
            break;
        }

    }

    public String getName() {
        if (names.containsKey(familyNameId)) {
            return names.get(familyNameId);
        } else if (names.containsKey(fullNameId)) {
            return names.get(fullNameId);
        }

        return null;
    }


    public void load(String fontPath) throws IOException {

        names.clear();
        RandomAccessFile raf = null;

        try {

            raf = new RandomAccessFile(fontPath, "r");
            parseNameTable(raf);

        } finally {
            if (raf != null) {

                try {
                    // Errors from close are swallowed so they cannot hide an exception thrown
                    // while parsing.
                    raf.close();
                } catch (Exception ex) {
                }
            }

        }

    }


    @Override
    public String toString() {
        return names.toString();
    }
}
