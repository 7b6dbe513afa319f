package stream;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.norvanex.modulechat.beans.ContentBean;

import java.util.List;
import java.util.concurrent.TimeUnit;

import app.urls.ApiUrls;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.sse.EventSourceListener;
import okhttp3.sse.EventSources;

/**
 * Streams a chat answer as server-sent events: posts the context messages and hands each event to
 * the listener. With search on, the search-backed chat endpoint answers; otherwise the plain one.
 */
public class ChatStreamClient {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final OkHttpClient client = new OkHttpClient.Builder()
            .readTimeout(60, TimeUnit.SECONDS)
            .build();

    public void start(EventSourceListener listener, List<ContentBean> messages, boolean search) {
        JsonArray array = new JsonArray();
        for (ContentBean bean : messages) {
            JsonObject item = new JsonObject();
            item.addProperty("role", bean.getRole());
            item.addProperty("content", bean.getContent());
            array.add(item);
        }
        JsonObject body = new JsonObject();
        body.add("messages", array);
        body.addProperty("stream", true);

        Request request = new Request.Builder()
                .url(search ? ApiUrls.getEneigeForChatUrl() : ApiUrls.getBaiduChatUrl())
                .header("Accept", "text/event-stream")
                .post(RequestBody.create(body.toString(), JSON))
                .build();
        EventSources.createFactory(client).newEventSource(request, listener);
    }
}
