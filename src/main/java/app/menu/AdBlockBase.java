package app.menu;

import android.content.Context;
import android.webkit.WebResourceResponse;

import com.example.moduledatabase.sql.model.AdBlockBean;
import com.norvanex.modulebase.beans.HostFromNetBean;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;

/**
 * What the browser asks of its ad blocker: request blocking, element hiding, custom rules, host
 * lists and counts. AdBlockManager is the implementation.
 */
public abstract class AdBlockBase {

    /** An empty 200 reply, handed to the WebView in place of a blocked request. */
    public static WebResourceResponse createEmptyResponse() {
        return new WebResourceResponse("text/plain", "UTF-8", new ByteArrayInputStream(new byte[0]));
    }

    public abstract Object lookup(String hostname, String referer);

    public abstract boolean shouldBlockRequest(String requestType, String referer, String hostname,
                                               boolean isHttps, boolean isRedirect,
                                               String referrerType, Map<String, String> requestFields);

    public abstract boolean isExemptHost(String hostname);

    public abstract String getHideElementScript();

    public abstract String addCustomRule(String host, String rule);

    public abstract void applyRules(String adjustedHost);

    public abstract void onReady();

    public abstract void reset();

    public abstract void openHistoryPage(Context context);

    public abstract String resolveRule(String id);

    public abstract String resolveRuleUrl(String id);

    public abstract int countRules();

    public abstract int countBlockedAds();

    public abstract String getBaseUrl(String domain);

    public abstract void loadHostsFromNet(ArrayList<HostFromNetBean> domainBeans);

    public abstract void loadHosts(ArrayList<HostFromNetBean> domainBeans,
                                   ArrayList<AdBlockBean> domainLordBeans,
                                   HashSet<String> exemptHosts);
}
