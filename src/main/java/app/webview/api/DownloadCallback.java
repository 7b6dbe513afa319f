/*
 * Callback base whose one method receives a download's URL, user agent, content disposition, MIME
 * type and length.
 */
package app.webview.api;

public class DownloadCallback {
    public   void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength){throw null;}
}
