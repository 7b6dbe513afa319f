/*
 * Replaces __MSG_key__ tokens in string values of a JSON object, at any depth inside objects and
 * arrays, with the "message" of that key in a messages JSON. It then replaces $name$ tokens in
 * that message with the "content" of the matching entry under "placeholders". localize parses both
 * inputs and builds a new tree through localizeObject and localizeArray. These recurse into nested
 * containers, copy other values unchanged and never translate keys. Unmatched tokens are left as
 * written, and any parse failure returns the input string.
 */
package util;

import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocalizationJson {

    /**
     * 将 JSON 字符串中的 i18n 占位符（如 __MSG_name__）替换为语言包中的文案。
     * @param jsonString 原始 JSON 字符串
     * @param messagesJsonString 语言包 JSON 字符串
     * @return 替换后的 JSON 字符串
     */
    public static String localize(String jsonString, String messagesJsonString) {
        // A null jsonString comes back as null. A null or empty messages string returns the input
        // unparsed. Once the input is parsed, the output is re-serialized compactly, so its
        // whitespace is lost even when no token matched.
        if (jsonString == null || messagesJsonString == null || messagesJsonString.isEmpty()) {
            return jsonString;
        }

        try {
            // A root that is an array, or text that is not valid JSON, throws here, and the catch
            // returns the input.
            JSONObject originalObj = new JSONObject(jsonString);
            JSONObject messages = new JSONObject(messagesJsonString);

            // 递归处理根对象
            JSONObject result = localizeObject(originalObj, messages);
            return result.toString();

        } catch (Exception e) {
            return jsonString; // 发生错误返回原字符串
        }
    }

    private static JSONObject localizeObject(JSONObject source, JSONObject messages) throws Exception {
        JSONObject newObj = new JSONObject();
        Iterator<String> keys = source.keys();

        while (keys.hasNext()) {
            String key = keys.next();
            Object value = source.get(key);

            if (value instanceof String) {
                newObj.put(key, localizeString((String) value, messages));
            } else if (value instanceof JSONObject) {
                newObj.put(key, localizeObject((JSONObject) value, messages));
            } else if (value instanceof JSONArray) {
                newObj.put(key, localizeArray((JSONArray) value, messages));
            } else {
                // Numbers, booleans and JSONObject.NULL are copied unchanged.
                newObj.put(key, value);
            }
        }
        return newObj;
    }

    private static JSONArray localizeArray(JSONArray source, JSONObject messages) throws Exception {
        JSONArray newArr = new JSONArray();
        for (int i = 0; i < source.length(); i++) {
            Object item = source.get(i);
            if (item instanceof String) {
                newArr.put(i, localizeString((String) item, messages));
            } else if (item instanceof JSONObject) {
                newArr.put(i, localizeObject((JSONObject) item, messages));
            } else if (item instanceof JSONArray) {
                newArr.put(i, localizeArray((JSONArray) item, messages));
            } else {
                newArr.put(i, item);
            }
        }
        return newArr;
    }

    /**
     * 核心替换逻辑：处理 __MSG_key__
     */
    private static String localizeString(String input, JSONObject messages) {
        // 快速检查
        if (input == null || !input.contains("__MSG_")) {
            return input;
        }

        // 正则匹配 __MSG_key__
        Pattern pattern = Pattern.compile("__MSG_([a-zA-Z0-9_]+)__");
        // Key characters are letters, digits and underscores. Because of backtracking,
        // "__MSG_app_name__" yields the key "app_name".
        Matcher matcher = pattern.matcher(input);
        StringBuffer sb = new StringBuffer();

        while (matcher.find()) {
            String key = matcher.group(1);
            String replacement = matcher.group(0); // 默认找不到则保持原样

            try {
                // optJSONObject gives null for a missing key or a non-object value, so an entry
                // that is a plain string leaves the token unchanged.
                JSONObject msgObj = messages.optJSONObject(key);
                if (msgObj != null && msgObj.has("message")) {
                    replacement = msgObj.getString("message");

                    // 处理 $name$ 形式的占位符
                    replacement = resolvePlaceholders(replacement, msgObj);
                }
            } catch (Exception e) {
                // 查找过程出错，忽略
            }

            // 转义替换字符串中的 $ 和 \
            matcher.appendReplacement(sb, Matcher.quoteReplacement(replacement));
        }

        matcher.appendTail(sb);
        return sb.toString();
    }

    /**
     * 将文案中的 $name$ 替换为 placeholders 中对应项的 content
     */
    private static String resolvePlaceholders(String message, JSONObject msgObj) throws Exception {
        // For example, "Hi $user$" with placeholders {"user":{"content":"friend"}} becomes "Hi
        // friend". The lookup is case-sensitive, so "$USER$" would not match "user".
        Pattern phPattern = Pattern.compile("\\$([a-zA-Z0-9_]+)\\$");
        Matcher phMatcher = phPattern.matcher(message);
        StringBuffer sb = new StringBuffer();

        while (phMatcher.find()) {
            String phKey = phMatcher.group(1);
            String phContent = phMatcher.group(0); // 默认保持原样

            JSONObject placeholders = msgObj.optJSONObject("placeholders");
            if (placeholders != null && placeholders.has(phKey)) {
                JSONObject phDef = placeholders.getJSONObject(phKey);
                if (phDef.has("content")) {
                    phContent = phDef.getString("content");
                }
            }
            // quoteReplacement makes any $ or \ in the content appear literally instead of being
            // read as a group reference.
            phMatcher.appendReplacement(sb, Matcher.quoteReplacement(phContent));
        }
        phMatcher.appendTail(sb);
        return sb.toString();
    }
}
