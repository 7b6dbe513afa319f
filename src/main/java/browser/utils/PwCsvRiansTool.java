/*
 * Reads a password CSV into AutoFillBean entries of type auto_fill_passwd. The first row is turned
 * into a name-to-column map. Each row then takes url or else the origin of login_uri, username or
 * else login_username, and password or else login_password. It keeps the row only if the url
 * starts with "http" and all three values are non-empty. A failing row is skipped, and a failure
 * of the whole file returns the list built so far.
 */
package browser.utils;

import android.text.TextUtils;

import com.example.moduledatabase.sql.model.AutoFillBean;

import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util.UrlUtils;

import com.opencsv.CSVParserBuilder;
import com.opencsv.CSVReader;
import com.opencsv.CSVReaderBuilder;
import com.opencsv.ICSVParser;

public class PwCsvRiansTool {

    /**
     * Keys are trimmed, stripped of quotes and lower-cased, so a header cell written as URL with
     * spaces and quotes around it becomes url. When two headers are the same, the later column
     * wins.
     */
    private static Map<String, Integer> buildHeaderIndex(String[] headerRow) {
        Map<String, Integer> map = new HashMap<>();
        for (int i = 0; i < headerRow.length; i++) {
            map.put(headerRow[i].trim().replace("\"", "").toLowerCase(), i);
        }
        return map;
    }

    private static String getColumnValue(String[] row, Map<String, Integer> headerIndex, String colName) {
        Integer colIdx = headerIndex.get(colName.toLowerCase());
        // A missing column, or a row shorter than the header, gives "", which lets the caller fall
        // back to the alternate column.
        if (colIdx == null || colIdx >= row.length) return "";
        return stripQuotes(row[colIdx]);
    }

    private static String stripQuotes(String value) {
        // At most one quote is removed from each end, so "abc" (with its quotes) becomes abc.
        if (value.startsWith("\"")) value = value.substring(1);
        if (value.endsWith("\"")) value = value.substring(0, value.length() - 1);
        return value;
    }

    public static List<AutoFillBean> importFromCsv(final String filePath) {
        AutoFillBean bean = null;
        List<AutoFillBean> passwordList = new ArrayList<>();
        long lastKeyTime = 0;
        // No escape character: a backslash is part of the field, as CSVWriter writes it (opencsv's
        // default reader would take it for an escape and drop it); a quote inside a quoted field
        // is doubled.
        try (CSVReader reader = new CSVReaderBuilder(new FileReader(filePath))
                .withCSVParser(new CSVParserBuilder().withEscapeChar(ICSVParser.NULL_CHARACTER).build())
                .build()) {
            List<String[]> lines = reader.readAll();
            // An empty file throws on get(0), and the outer catch then returns an empty list.
            Map<String, Integer> headerIndex = buildHeaderIndex(lines.get(0));

            // The header row is iterated too. When a url column exists, its cell holds the column
            // name, which fails the http test below.
            for (String[] line : lines) {
                try {
                    String url = getColumnValue(line, headerIndex, "url").trim();
                    if (TextUtils.isEmpty(url)) {
                        String loginUri = getColumnValue(line, headerIndex, "login_uri").trim();
                        url = UrlUtils.getOrigin(loginUri);
                    }
                    // The "http" prefix test also admits https URLs.
                    if (!url.startsWith("http")) continue;

                    // The url is reduced to its origin, but the full value is kept when no origin
                    // can be taken.
                    String origin = UrlUtils.getOrigin(url);
                    if (!TextUtils.isEmpty(origin)) url = origin;

                    String username = getColumnValue(line, headerIndex, "username").trim();
                    if (TextUtils.isEmpty(username)) {
                        username = getColumnValue(line, headerIndex, "login_username").trim();
                    }

                    String password = getColumnValue(line, headerIndex, "password").trim();
                    if (TextUtils.isEmpty(password)) {
                        password = getColumnValue(line, headerIndex, "login_password").trim();
                    }

                    if (TextUtils.isEmpty(url)) {
                    }

                    if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
                        bean = new AutoFillBean();
                        // Keys come from the clock, moved one millisecond past the previous key
                        // when rows are made in the same millisecond.
                        long keyTime = Math.max(System.currentTimeMillis(), lastKeyTime + 1);
                        lastKeyTime = keyTime;
                        bean.setKey("_" + keyTime);
                        // The time is the raw clock value, unlike the key, which may have been
                        // bumped forward to stay unique.
                        bean.setTime(System.currentTimeMillis());
                        bean.setPassword(password);
                        bean.setHost(UrlUtils.getHost2(url));
                        bean.setUsername(username);
                        bean.setUrl(url);
                        bean.setType("auto_fill_passwd");
                        passwordList.add(bean);
                    }
                } catch (Exception e) {
                    // Only the current row is lost; the loop goes on with the next.
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return passwordList;
    }
}
