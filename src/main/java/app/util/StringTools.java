/*
 * Text helpers for picking the leading glyph of a string, finding URLs and splitting strings into
 * tokens. The three public split methods all pass through splitTokens, which drops empty tokens
 * between adjacent delimiters and can cap the number of tokens. The two URL methods share the same
 * position checks and regex, but one collects every match and the other stops at the first. The
 * glyph and URL methods catch every exception and return an empty or false result, which covers
 * null input.
 */
package app.util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringTools {
    /**
     * Returns the leading emoji code point when one from the listed ranges starts the string,
     * which may be two chars long as a surrogate pair, and otherwise returns the first char. An
     * empty or null string ends in the catch and gives an empty string.
     */
    public static String firstGlyph(String s) {
        try {

            Pattern p = Pattern.compile(
                    "[\\x{1F600}-\\x{1F64F}\\x{1F300}-\\x{1F5FF}\\x{1F680}-\\x{1F6FF}" +
                            "\\x{1F700}-\\x{1F77F}\\x{1F780}-\\x{1F7FF}" +
                            "\\x{1F800}-\\x{1F8FF}\\x{1F900}-\\x{1F9FF}" +
                            "\\x{1FA00}-\\x{1FA6F}\\x{1FA70}-\\x{1FAFF}" +
                            "\\x{2600}-\\x{26FF}\\x{2700}-\\x{27BF}" +
                            "\\x{2300}-\\x{23FF}\\x{2B50}\\x{1F004}-\\x{1F0CF}]",
                    Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);

            Matcher m = p.matcher(s);
            // find locates the first match anywhere in the string, so start must also be checked
            // to be 0.
            if (m.find() && m.start() == 0) {
                return s.substring(0, m.end()); // 返回开头的 emoji
            } else {
                // 否则取首字符
                return s.substring(0, 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * Matches go into a HashSet, so duplicate URLs collapse and their order is lost.
     */
    public static HashSet<String> extractUrls(String input) {
        HashSet<String> result = new HashSet<String>();
        try {

            // The relative positions of "://" and "http" decide whether the regex runs at all;
            // when it does not run, the empty set is returned.
            int tail = input.indexOf("://");
            int head = input.indexOf("http");
            if (tail > 0 && tail < head) {
                return result;
            }
            if (head > 0) {
                String regex = "(ht|f)tp(s?)\\:\\/\\/[0-9a-zA-Z]([-.\\w]*[0-9a-zA-Z])*(:(0-9)*)*(\\/?)([a-zA-Z0-9\\-\\.\\?\\,\\'\\/\\\\&%\\+\\$#_=]*)?";
                Pattern p = Pattern.compile(regex);
                Matcher m = p.matcher(input);
                while (m.find()) {
                    result.add(m.group());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static boolean containsUrl(String input) {
        boolean result = false;
        try {
            int tail = input.indexOf("://");
            int head = input.indexOf("http");
            // Uses the same gating as extractUrls, and a single regex match is enough to return
            // true.
            if (tail > 0 && tail < head) {
                return result;
            }
            if (head > 0) {
                String regex = "(ht|f)tp(s?)\\:\\/\\/[0-9a-zA-Z]([-.\\w]*[0-9a-zA-Z])*(:(0-9)*)*(\\/?)([a-zA-Z0-9\\-\\.\\?\\,\\'\\/\\\\&%\\+\\$#_=]*)?";
                Pattern p = Pattern.compile(regex);
                Matcher m = p.matcher(input);
                if (m.find()) {
                    result = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    /**
     * Splits on Character.isWhitespace, and runs of whitespace yield no empty tokens, so " a  b "
     * gives [a, b].
     */
    public static String[] splitOnWhitespace(String str) {
        return splitTokens(str, null, -1, false);
    }

    /**
     * Each char of delimiters acts as a separate delimiter, and a null delimiters string means
     * whitespace.
     */
    public static String[] splitByDelimiters(String str, String delimiters) {
        return splitTokens(str, delimiters, -1, false);
    }


    /**
     * A maxElements of zero or less leaves the count unlimited. Otherwise the last token holds the
     * unsplit rest of the string, delimiters included.
     */
    public static String[] splitByDelimitersLimit(
            String str,
            String delimiters,
            int maxElements
    ) {
        return splitTokens(str, delimiters, maxElements, false);
    }


    /**
     * Returns null for null input and an empty array for empty input. useDelimiterAsEmpty is false
     * from every caller here; when true, it would keep empty tokens between adjacent delimiters
     * and a trailing empty token.
     */
    private static String[] splitTokens(
            String str,
            String delimiters,
            int maxElements,
            boolean useDelimiterAsEmpty
    ) {
        if (str == null) {
            return null;
        }
        int length = str.length();
        if (length == 0) {
            return new String[0];
        }
        List<String> list = new ArrayList<>();
        // sizePlus1 is one more than the number of tokens added so far, and the token that brings
        // it to maxElements takes the rest of the string. For "a,b,c" with "," and a limit of 2,
        // the first comma adds "a". The second comma finds sizePlus1 equal to 2, moves i to the
        // end and adds "b,c".
        int sizePlus1 = 1;
        int i = 0;
        int start = 0;
        // match records that the current token holds at least one non-delimiter char. trailing
        // records that the last char seen was a delimiter, which matters only when empty tokens
        // are kept.
        boolean match = false;
        boolean trailing = false;

        if (delimiters == null) {
            // Java 默认的空白符
            while (i < length) {
                if (Character.isWhitespace(str.charAt(i))) {
                    if (match || useDelimiterAsEmpty) {
                        if (sizePlus1++ == maxElements) {
                            // Moving i to the end makes the substring take the remainder and also
                            // ends the loop.
                            i = length;
                            trailing = false;
                        } else {
                            trailing = true;
                        }
                        list.add(str.substring(start, i));
                        match = false;
                    }
                    // The token start moves past the delimiter whether or not a token was added,
                    // so leading and repeated delimiters are skipped.
                    start = ++i;
                    continue;
                }
                trailing = false;
                match = true;
                i++;
            }
        } else if (delimiters.length() == 1) {
            // 针对单个分隔符的快速路径
            char onlyDelimiter = delimiters.charAt(0);
            while (i < length) {
                if (str.charAt(i) == onlyDelimiter) {
                    if (match || useDelimiterAsEmpty) {
                        if (sizePlus1++ == maxElements) {
                            i = length;
                            trailing = false;
                        } else {
                            trailing = true;
                        }
                        list.add(str.substring(start, i));
                        match = false;
                    }
                    start = ++i;
                    continue;
                }
                trailing = false;
                match = true;
                i++;
            }
        } else {
            // 多分隔符情况
            while (i < length) {
                // indexOf tests each char against the whole delimiter set, a scan per char that
                // the single-delimiter branch avoids.
                if (delimiters.indexOf(str.charAt(i)) >= 0) {
                    if (match || useDelimiterAsEmpty) {
                        if (sizePlus1++ == maxElements) {
                            i = length;
                            trailing = false;
                        } else {
                            trailing = true;
                        }
                        list.add(str.substring(start, i));
                        match = false;
                    }
                    start = ++i;
                    continue;
                }
                trailing = false;
                match = true;
                i++;
            }
        }

        // 收尾：如果还有未截取部分，继续添加
        if (match || (useDelimiterAsEmpty && trailing)) {
            list.add(str.substring(start, i));
        }
        return list.toArray(new String[list.size()]);
    }

}
