/*
 * Read-only view of a sniffed response's status code, content type and headers, exposed through
 * getters only.
 */
package app.download.task;

import android.annotation.TargetApi;

import java.util.Map;

@TargetApi(21)
public class SniffResult {
    //状态码
    private int statusCode;
    private String contentType;
    private Map<String, String> headers;

    public String getContentType() {
        return contentType;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
