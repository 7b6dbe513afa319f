package browser.ui.activities;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebResourceResponse;

import com.norvanex.modulebase.beans.VellaNexCrxBean;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.cachewebviewlib.WebViewCacheInterceptorInst;

import app.browser.nav.SubscribeWebView;
import app.webview.api.WebViewClient2;
import app.webview.api.WebViewProvider;

import browser.api.WebRequest;
import browser.api.WebResourceResponse2;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

class CrxWebViewClient extends WebViewClient2 {
    final CrxWebViewInitializer initializer;
    final SubscribeWebView webView;
    /**
     * This is a one-element array created by the initializer, so both sides see the same flag. It
     * starts true, and clearing it here limits the title-driven reload to once.
     */
    final boolean[] reloadPending;

    CrxWebViewClient(final CrxWebViewInitializer initializer, final SubscribeWebView webView, final boolean[] reloadPending) {
        this.initializer = initializer;
        this.webView = webView;
        this.reloadPending = reloadPending;
    }

    @Override
    public void onReceivedTitle(WebViewProvider view, String title) {
        super.onReceivedTitle(view, title);
        try {
            // The flag is cleared after the reload, so the titles that follow the reload do not
            // reload again.
            if (reloadPending[0]) {
                view.reload();
                reloadPending[0] = false;
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onPageStarted(WebViewProvider view, String url, Bitmap favicon) {
        // The markers in the shared runtime script are filled per page. replaceAll treats its
        // first argument as a regex, while the id marker uses literal replace.
        String bgJs = BaseApplication.getAppContext().getVellaNexCrxJs()
                .replaceAll("#yujianreplacelocalUrl#",
                        initializer.launchTask.bean.getBaseUrl(""))
                .replaceAll("#yujianreplacelanguage#",
                        initializer.launchTask.language)
                .replace("#yujianreplacelocalId#",
                        initializer.launchTask.bean.getID());
        webView.evaluateJs(bgJs, null);
        // Manifest and messages are inserted verbatim between double quotes. window.close is
        // redefined to post a close message tagged pop to the native bridge instead of closing.
        webView.evaluateJs("javascript:" + "yujiancrx.runtime.setManifest(\"" +
                initializer.launchTask.manifest + "\");" + "yujiancrx.i18n.setMessage(\"" +
                initializer.launchTask.messages + "\");" +
                "window.close=function(){JSInterface.postNativeMsg(\"close\",\'pop\');}", null);
        String js = initializer.launchTask.extraScript;
        webView.evaluateJs(js, null);
        // super runs only after all three scripts have been queued.
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public WebResourceResponse2 shouldInterceptRequest(WebViewProvider view, WebRequest webResourceRequest) {
        try {
            Uri url = webResourceRequest.getUrl();
            String urlstr = url.toString();
            WebResourceResponse cachedResponse = null;
            // Local-server requests without the marker end here. Only the popup URL and the
            // manifest's default popup URL are rewritten. Everything else goes to super.
            if (urlstr.startsWith("http://127.0.0.1")
                    && !urlstr.contains("originyjdata=")) {

                if (TextUtils.equals(initializer.launchTask.popupUrl, urlstr) || TextUtils.equals(initializer.launchTask.bean.getBaseUrl(initializer.launchTask.bean.getBrowser_action().getDefault_popup()), urlstr)) {
                    cachedResponse = WebViewCacheInterceptorInst.getInstance().interceptRequestAll(urlstr);
                    // A cache miss returns null directly, without reaching super.
                    if (cachedResponse == null)
                        return null;
                    try {
                        InputStream inputStream = cachedResponse.getData();
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                        StringBuilder stringBuilder = new StringBuilder();
                        String line;

                        // readLine drops the line breaks, so the whole page is joined into a
                        // single line before parsing.
                        while ((line = bufferedReader.readLine()) != null) {
                            stringBuilder.append(line);
                        }
                        String htmlContent = stringBuilder.toString();

                        Document doc = Jsoup.parse(htmlContent);

                        Element element = new Element("script");
                        String crxScript = BaseApplication.getAppContext().getVellaNexCrxJs();
                        // zh is the fallback if the default locale cannot be read. Either way this
                        // value is used only in the default-popup branch.
                        String _language = "zh";
                        try {
                            _language = Locale.getDefault().toString();
                        } catch (Exception e) {
                        }

                        // On an exact popupUrl match the language comes from the launch task. On a
                        // default-popup match it is Locale.toString, e.g. en_US, and
                        // JSInterface.type is set to pop before the runtime calls.
                        if (TextUtils.equals(initializer.launchTask.popupUrl, urlstr)) {
                            crxScript = crxScript.replaceAll("#yujianreplacelocalUrl#",
                                            initializer.launchTask.bean.getBaseUrl(""))
                                    .replaceAll("#yujianreplacelanguage#",
                                            initializer.launchTask.language)
                                    .replace("#yujianreplacelocalId#",
                                            initializer.launchTask.bean.getID());

                            crxScript = crxScript + "\n" + "yujiancrx.runtime.setManifest(\"" +
                                    initializer.launchTask.manifest + "\");" + "yujiancrx.i18n.setMessage(\"" +
                                    initializer.launchTask.messages + "\");" +
                                    "window.close=function(){JSInterface.postNativeMsg(\"close\",\'pop\');}" + "\n;"
                                    + initializer.launchTask.extraScript;
                            element.appendText(crxScript);
                        } else {
                            crxScript = crxScript.replaceAll("#yujianreplacelocalUrl#",
                                            initializer.launchTask.bean.getBaseUrl(""))
                                    .replaceAll("#yujianreplacelanguage#",
                                            _language)
                                    .replace("#yujianreplacelocalId#",
                                            initializer.launchTask.bean.getID());
                            crxScript = crxScript +
                                    "\n" + "JSInterface.type=\"pop\";" + "yujiancrx.runtime.setManifest(\"" +
                                    initializer.launchTask.manifest + "\");" + "yujiancrx.i18n.setMessage(\"" +
                                    initializer.launchTask.messages + "\");" +
                                    "window.close=function(){JSInterface.postNativeMsg(\"close\",\'pop\');}" + "\n;"
                                    + initializer.launchTask.extraScript;
                            element.appendText(crxScript);
                        }
                        // 将ScriptElement添加到文档的<head>标签中
                        Elements headElements = doc.select("head");
                        // A page with no head element uses body as the insertion target.
                        if (headElements.isEmpty()) {
                            headElements = doc.select("body");
                        }

                        // 如果找到了<head>标签，则添加到<head>标签中；否则添加到<body>标签中
                        Elements spiritElements;
                        // The script goes before the first existing script in that element, so the
                        // runtime is defined before the page's own scripts. If the element has no
                        // scripts, it is appended at its end.
                        Element ele = headElements.get(0);
                        spiritElements = ele.select("script");
                        if (spiritElements.size() > 0) {
                            spiritElements.get(0).before(element);
                        } else {
                            element.appendTo(ele);
                        }


                        // &lt;, &gt; and &amp; are turned back into their characters across the
                        // whole serialized page, which restores any script text the serializer
                        // escaped.
                        String regexedHtml = doc.outerHtml().replaceAll("&lt;", "<")
                                .replaceAll("&gt;", ">")
                                .replaceAll("&amp;", "&");
                        // The body is re-encoded as UTF-8, while the response keeps the cached
                        // MIME type and encoding.
                        InputStream data = new ByteArrayInputStream(regexedHtml.getBytes(StandardCharsets.UTF_8));
                        WebResourceResponse2 webResourceResponse2 = new WebResourceResponse2(
                                cachedResponse.getMimeType(), cachedResponse.getEncoding(),
                                data);
                        Map<String, String> responseHeaders = cachedResponse.getResponseHeaders();
                        // If the cache has headers, the origin is set to the wildcard and
                        // credentials are allowed. Without headers, the response goes out with
                        // none set.
                        if (responseHeaders != null) {
                            responseHeaders.remove("Access-Control-Allow-Origin");
                            responseHeaders.put("Access-Control-Allow-Origin", "*");
                            responseHeaders.put("Access-Control-Allow-Credentials", "true");
                            webResourceResponse2.setResponseHeaders(responseHeaders);
                        }
                        return webResourceResponse2;
                    } catch (Exception ignored) {
                        ignored.printStackTrace();
                    }
                }
                return super.shouldInterceptRequest(view, webResourceRequest);

            } else if (urlstr.contains("originyjdata=")) {
                // the original address follows the originyjdata= marker, URL-encoded
                String finalUrl = urlstr.substring(urlstr.indexOf("originyjdata="));
                // For example, a request ending in originyjdata=a%2Fb keeps a%2Fb once the marker
                // is removed and decodes to a/b. Everything before the marker is discarded.
                String finaluri = finalUrl.replace("originyjdata=", "");
                url = Uri.parse(URLDecoder.decode(finaluri, "utf-8"));
            }
            // All other requests, and the decoded marker target, are looked up through a wrapper
            // that carries the possibly replaced url. A miss falls to super at the end.
            cachedResponse = WebViewCacheInterceptorInst.getInstance().interceptRequestAll(new WebResourceRequestWrapper(this, url, webResourceRequest));
            if (cachedResponse != null) {
                WebResourceResponse2 webResourceResponse2 = new WebResourceResponse2(
                        cachedResponse.getMimeType(), cachedResponse.getEncoding(),
                        cachedResponse.getData());

                Map<String, String> responseHeaders = cachedResponse.getResponseHeaders();
                // 遍历map集合
                Map<String, String> headers = webResourceRequest.getRequestHeaders();
                // The allowed-headers list starts with yj, then gets every request header name,
                // then the Access-Control-Request-Headers value if present, all comma-separated.
                // For example, request headers Accept and Origin give yj,Accept,Origin.
                String headerMap = "yj";
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    System.out.println("key = " + entry.getKey());
                    headerMap += ("," + entry.getKey());
                }
                if (webResourceRequest.getRequestHeaders().containsKey("Access-Control-Request-Headers")) {
                    headers = webResourceRequest.getRequestHeaders();
                    headerMap += ("," + headers.get("Access-Control-Request-Headers"));
                }
                // Both spellings are removed because map keys are case-sensitive. The origin is
                // then pinned to the local server's port from the bean.
                responseHeaders.remove("access-control-allow-origin");
                responseHeaders.remove("Access-Control-Allow-Origin");
                responseHeaders.put("Access-Control-Allow-Origin", "http://127.0.0.1:" + initializer.launchTask.bean.getPort());
                responseHeaders.put("Access-Control-Allow-Credentials", "true");
                responseHeaders.remove("Access-Control-Allow-Headers");
                responseHeaders.put("Access-Control-Allow-Headers", headerMap);
                webResourceResponse2.setResponseHeaders(responseHeaders);
                return webResourceResponse2;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This is reached on an exception or on a cache miss for a non-local request.
        return super.shouldInterceptRequest(view, webResourceRequest);
    }


    @Override
    public boolean shouldOverrideKeyEvent(WebViewProvider view, WebRequest event, boolean baseRet) {
        // Pure delegation; key events are left to the base client.
        return super.shouldOverrideKeyEvent(view, event, baseRet);
    }
}
