package app.webview2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ProxyConfig {
    private final List<ProxyRule> proxyRules;
    private final List<String> bypassRules;
    private final boolean reverseBypass;

    public ProxyConfig(List<ProxyRule> proxyRules, List<String> bypassRules, boolean reverseBypass) {
        this.proxyRules = proxyRules;
        this.bypassRules = bypassRules;
        this.reverseBypass = reverseBypass;
    }

    public List<String> getBypassRules() {
        return Collections.unmodifiableList(this.bypassRules);
    }

    public List<ProxyRule> getProxyRules() {
        return Collections.unmodifiableList(this.proxyRules);
    }

    public boolean isReverseBypass() {
        return this.reverseBypass;
    }

    public static final class Builder {
        private boolean reverseBypass = false;
        private final List<ProxyRule> rules = new ArrayList<>();
        private final List<String> bypassRuleList = new ArrayList<>();

        private List<String> getBypassRuleList() {
            return this.bypassRuleList;
        }

        private List<ProxyRule> getRules() {
            return this.rules;
        }

        private boolean isReverseBypass() {
            return this.reverseBypass;
        }

        /**
         * Adds to the proxy rules, not the bypass list: a direct rule matching every URL.
         */
        public Builder addBypassAll() {
            return this.addDirectRule("*");
        }

        public Builder addDirectRule(String urlFilter) {
            this.rules.add(new ProxyRule(urlFilter, "direct://"));
            return this;
        }

        /**
         * The argument is the proxy scheme, and the filter defaults to matching all URLs.
         */
        public Builder addRule(String scheme) {
            this.rules.add(new ProxyRule(scheme));
            return this;
        }

        public ProxyConfig build() {
            // The built config keeps the builder's own lists, so rules added later also appear in
            // configs already built, even through the read-only views.
            return new ProxyConfig(getRules(), getBypassRuleList(), isReverseBypass());
        }
    }

    public static final class ProxyRule {
        private final String scheme;
        private final String urlFilter;

        public ProxyRule(String scheme) {
            this("*", scheme);
        }

        public ProxyRule(String urlFilter, String scheme) {
            this.urlFilter = urlFilter;
            this.scheme = scheme;
        }

        public String getScheme() {
            return this.scheme;
        }

        public String getUrlFilter() {
            return this.urlFilter;
        }
    }
}
