/*
 * Gets word suggestions for a key through a shared singleton. Calls go first to a network parser
 * built from a static base URL, which is set with setBaseUrl. After the first failure or empty
 * reply, a static flag routes every later call to a fallback parser. Results are URL-decoded,
 * stripped of quotes and markup pieces, and compacted before the callback gets them.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;

import com.baoyz.bigbang.segment.Callback;
import com.baoyz.bigbang.segment.SimpleParser;

import java.net.URLDecoder;

public class FcHelper {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance.
     */
    private volatile static FcHelper instance;
    private static SimpleParser parser;
    private static SimpleParser fallbackParser;
    /**
     * Once set by a failed or empty network reply, nothing here clears it, so the fallback parser
     * serves all later calls.
     */
    private static boolean fallback;
    static String baseUrl;

    public interface SuggestCallback {
        void onResult(String[] result);
    }

    public static FcHelper getInstance() {
        if (instance == null) {
            synchronized (FcHelper.class) {
                if (instance == null) {
                    instance = new FcHelper();
                }
            }
        }
        return instance;
    }

    public static void initParser(Context context) {
        // baseUrl is read at call time, so the parser always reflects the most recently set base
        // URL.
        parser = SegmentParsers.createNetworkParser(baseUrl);
    }

    public static void setBaseUrl(Context context,String s){
        baseUrl=s;
        initParser(context);
    }

    /**
     * Works in two passes. The first decodes each entry in place, removes double quotes, and
     * blanks entries that are contained in the font markup fragment or fail to decode, counting
     * the non-blank ones. The second copies those into an array of exactly that size, e.g. "a",
     * "%22b%22" and "font" become "a" and "b".
     */
    private String[] filterResults(String[] results) {
        if (results == null) {
            return new String[0];
        }
        int count = 0;
        for (int i = 0; i < results.length; i++) {
            try {
                String lower;

                lower = URLDecoder.decode(results[i], "utf-8");
                lower = lower.replace("\"", "");
                results[i] = lower;

                if (("</font>.<font color=\"#cd0000\">").contains(lower.toLowerCase())) {
                    results[i] = "";
                } else if (!TextUtils.isEmpty(lower.trim())) {
                    ++count;
                }
            } catch (Exception e) {
                results[i] = "";
            }
        }
        String[] filteredResults = new String[count];
        for (int i = 0, j = 0; i < results.length; i++) {
            try {
                if (!TextUtils.isEmpty(results[i].trim())) {
                    filteredResults[j] = results[i];
                    j = j + 1;
                }
            } catch (Exception e) {

            }

        }
        return filteredResults;
    }

    public void suggest(String key, final SuggestCallback callback) {
        if (fallback) {
            if (fallbackParser == null) {
                fallbackParser = SegmentParsers.getPullwordParser();
            }
            // A fallback failure is ignored and the callback is never called.
            fallbackParser.parse(key, new Callback<String[]>() {

                @Override
                public void onFail(Exception e) {

                }

                @Override
                public void onSuccess(String[] result) {
                    callback.onResult(filterResults(result));
                }
            });
            return;
        }
        if (parser == null) {
            parser = SegmentParsers.createNetworkParser(baseUrl);
        }

        parser.parse(key, new Callback<String[]>() {
            @Override
            public void onFail(Exception e) {
                // On a network failure the callback is not called for this key; only later calls
                // use the fallback.
                fallback = true;

                fallbackParser = SegmentParsers.getPullwordParser();

            }

            @Override
            public void onSuccess(String[] result) {
                // An empty or null reply also switches to the fallback, but the callback still
                // receives an empty array for this call.
                if (result == null || result.length <= 0) {
                    fallback = true;

                    fallbackParser = SegmentParsers.getPullwordParser();
                }
                callback.onResult(filterResults(result));
            }
        });

    }
}
