/*
 * Implements key-value extension storage over MMKV, with parts[1] selecting a storage area and
 * parts[2] the operation. Values are kept as JSON text: set serializes each value, and get splices
 * the stored text straight into a hand-built JSON object string that reaches the callback as raw
 * text rather than as a JSONObject. The helpers share a one-element boolean array as a mutable
 * first-entry flag, so commas stay correct across calls.
 */
package app.extension.bridge;

import com.tencent.mmkv.MMKV;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class StorageApi implements ExtensionApi {

    @Override
    public void handle(String[] parts, JSONArray args, String msgId, ApiCallback callback) {
        if (parts.length < 3) {
            callback.onResult(null);
            return;
        }
        String storageType = parts[1];
        String operation = parts[2]; // get, set, remove, clear

        // One named MMKV instance per storage type
        MMKV kv = MMKV.mmkvWithID("extension_storage_" + storageType);

        try {
            if ("get".equals(operation)) {
                // A missing first argument and an explicit JSON null both mean all keys.
                Object keysVal = (args != null && args.length() > 0) ? args.opt(0) : null;

                // Storage get handling:
                // 1. null -> Get All
                // 2. String -> Get single key
                // 3. JSONArray -> Get multiple keys
                // 4. JSONObject -> Get keys as object keys, fill in defaults if missing

                StringBuilder resultBuilder = new StringBuilder(1024); // Pre-size builder
                resultBuilder.append('{');
                // The array wrapper lets appendEntry clear the flag for the caller; after the
                // first entry, every later entry is preceded by a comma.
                boolean[] first = {true};

                if (keysVal == null || JSONObject.NULL.equals(keysVal)) {
                    // Get All
                    String[] allKeys = kv.allKeys();
                    if (allKeys != null) {
                        for (String key : allKeys) {
                            appendStoredValue(resultBuilder, first, kv, key);
                        }
                    }
                } else if (keysVal instanceof String) {
                    appendStoredValue(resultBuilder, first, kv, (String) keysVal);
                } else if (keysVal instanceof JSONArray) {
                    JSONArray jsArr = (JSONArray) keysVal;
                    for (int i = 0; i < jsArr.length(); i++) {
                        // Non-string elements are looked up by their text form, so 5 reads key
                        // "5".
                        String key = jsArr.optString(i);
                        appendStoredValue(resultBuilder, first, kv, key);
                    }
                } else if (keysVal instanceof JSONObject) {
                    JSONObject defaultsObj = (JSONObject) keysVal;
                    Iterator<String> iter = defaultsObj.keys();
                    while (iter.hasNext()) {
                        String key = iter.next();
                        // Stored values win over defaults: with defaults {a:1,b:2} and only a
                        // stored as 7, the result is {"a":7,"b":2}.
                        if (kv.containsKey(key)) {
                            appendStoredValue(resultBuilder, first, kv, key);
                        } else {
                            // Use default
                            Object defaultVal = defaultsObj.opt(key);
                            appendEntry(resultBuilder, first, key, toJsonValue(defaultVal));
                        }
                    }
                }

                resultBuilder.append('}');
                // The result is passed on as a raw JSON string
                String finalJson = resultBuilder.toString();
                // Clearing and trimming drop the builder's buffer once the string has been copied
                // out.
                resultBuilder.setLength(0);
                resultBuilder.trimToSize();
                callback.onResult(finalJson);
            } else if ("set".equals(operation)) {
                JSONObject itemsObj = (args != null && args.length() > 0) ? args.optJSONObject(0) : null;
                if (itemsObj != null) {
                    Iterator<String> iter = itemsObj.keys();
                    while (iter.hasNext()) {
                        String key = iter.next();
                        Object val = itemsObj.opt(key);
                        // Only absent values are skipped; a JSON null arrives as JSONObject.NULL
                        // and is stored as the text null.
                        if (val == null) continue;
                        // Store JSON string
                        String strVal = (val instanceof String) ? JSONObject.quote((String) val) : String.valueOf(val);
                        kv.encode(key, strVal);
                    }
                }
                callback.onResult(null);
            } else if ("remove".equals(operation)) {
                Object keysVal = (args != null && args.length() > 0) ? args.opt(0) : null;
                // Any other argument, including none, removes nothing but still answers null.
                if (keysVal instanceof String) {
                    kv.removeValueForKey((String) keysVal);
                } else if (keysVal instanceof JSONArray) {
                    JSONArray jsArr = (JSONArray) keysVal;
                    String[] keysArr = new String[jsArr.length()];
                    for (int i = 0; i < jsArr.length(); i++) {
                        keysArr[i] = jsArr.optString(i);
                    }
                    kv.removeValuesForKeys(keysArr);
                }
                callback.onResult(null);
            } else if ("clear".equals(operation)) {
                // Clears only this storage area's instance; other storage types are untouched.
                kv.clearAll();
                callback.onResult(null);
            } else {
                callback.onResult(null);
            }
        } catch (OutOfMemoryError oome) {
            System.gc(); // Hint GC
            callback.onResult("{\"error\":\"storage operation out of memory\"}");
        } catch (Exception e) {
            e.printStackTrace();
            callback.onResult(null);
        }
    }

    /**
     * A null value produces neither an entry nor a comma, and the first-entry flag stays set.
     */
    private void appendEntry(StringBuilder builder, boolean[] first, String key, String jsonValue) {
        if (jsonValue == null) return;
        if (!first[0]) {
            builder.append(',');
        } else {
            first[0] = false;
        }
        appendJsonString(builder, key);
        builder.append(':');
        builder.append(jsonValue);
    }

    /**
     * The stored text, written as JSON by set, is appended without parsing; a key with no stored
     * string adds nothing.
     */
    private void appendStoredValue(StringBuilder builder, boolean[] first, MMKV kv, String key) {
        if (key == null) return;
        String val = kv.decodeString(key);
        if (val != null) {
            appendEntry(builder, first, key, val);
        }
    }

    /**
     * Defaults are serialized the same way set stores values, with Java null and JSON null both
     * giving null.
     */
    private String toJsonValue(Object val) {
        if (val == null || JSONObject.NULL.equals(val)) return "null";
        if (val instanceof String) return JSONObject.quote((String) val);
        return String.valueOf(val);
    }

    private void appendJsonString(StringBuilder builder, String value) {
        if (value == null) {
            builder.append("\"\"");
            return;
        }
        builder.append('"');
        for (int i = 0, len = value.length(); i < len; i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\':
                    builder.append("\\\\");
                    break;
                case '"':
                    builder.append("\\\"");
                    break;
                case '\b':
                    builder.append("\\b");
                    break;
                case '\f':
                    builder.append("\\f");
                    break;
                case '\n':
                    builder.append("\\n");
                    break;
                case '\r':
                    builder.append("\\r");
                    break;
                case '\t':
                    builder.append("\\t");
                    break;
                default:
                    if (c < ' ') {
                        builder.append(String.format("\\u%04x", (int) c));
                    } else {
                        builder.append(c);
                    }
            }
        }
        builder.append('"');
    }
}
