package app.util;

import com.baoyz.bigbang.segment.Callback;
import com.baoyz.bigbang.segment.SimpleParser;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Word-segment parsers for FcHelper: one asks the configured segment service, the other the public
 * pullword service. Both GET the text and report the words, one per line of the answer (split also on
 * commas, so a JSON array of words works too); a failed request or a non-2xx answer reports onFail.
 */
public class SegmentParsers {
    private static final String PULLWORD_URL = "http://api.pullword.com/get.php?param1=0&param2=0&source=";
    private static OkHttpClient client;

    public static SimpleParser createNetworkParser(String baseUrl) {
        return new HttpParser(baseUrl);
    }

    public static SimpleParser getPullwordParser() {
        return new HttpParser(PULLWORD_URL);
    }

    private static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    private static class HttpParser extends SimpleParser {
        private final String urlPrefix;

        HttpParser(String urlPrefix) {
            this.urlPrefix = urlPrefix;
        }

        @Override
        public void parse(String text, final Callback<String[]> callback) {
            Request request;
            try {
                request = new Request.Builder().url(urlPrefix + URLEncoder.encode(text, "utf-8")).build();
            } catch (Exception e) {
                callback.onFail(e);
                return;
            }
            client().newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    callback.onFail(e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (!response.isSuccessful()) {
                        response.close();
                        callback.onFail(new IOException("HTTP " + response.code()));
                        return;
                    }
                    String body = response.body().string();
                    ArrayList<String> words = new ArrayList<>();
                    for (String word : body.replace("[", "").replace("]", "").split("[\\r\\n,]+")) {
                        if (!word.trim().isEmpty()) {
                            words.add(word.trim());
                        }
                    }
                    callback.onSuccess(words.toArray(new String[0]));
                }
            });
        }
    }
}
