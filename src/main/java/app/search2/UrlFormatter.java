/*
 * Turns typed input into something a browser can load, and does the reverse for search result
 * URLs. fixUrl passes through supported URLs, prefixes IPv4 hosts and domain-like input with http,
 * and sends anything else to buildSearchUrl. buildSearchUrl wraps the encoded input in the
 * configured engine's URL. resolveQuery matches a URL against each known engine template and pulls
 * the search term back out, returning the input unchanged when no term is found.
 */
package app.search2;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.geek.thread.GeekThreadPools;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.utils.SettingsCache;
import com.norvanex.modulenetrequest.model.SearchEnigneBean;
import com.norvanex.modulewebbase.utils.SearchEngineManager;

import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.analytics.Analytics;
import app.util.DomainValidator;
import app.util.UrlUtils;
import app.database.dao.FeatureGate;

public class UrlFormatter extends DomainValidator {

    /**
     * Builds a search URL from the settings prefix, converted to the PC form when PC mode is on.
     */
    private static String buildSearchUrl(String input) {
        try {
            String searchUrl = SettingsCache.getInstance().getSearchUrlPrefix();
            if (FeatureGate.isPcMode()) {
                searchUrl =
                        SearchEngineManager.getInstance(BaseApplication.getAppContext()).toPcUrl(searchUrl);
            }
            String finalSearchUrl = searchUrl;
            // The analytics event runs on a pool thread, and any failure there is ignored without
            // affecting the returned URL.
            GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
                @Override
                public void run() {
                    try {
                        Map<String, Object> params = new HashMap<>();
                        params.put("key", finalSearchUrl);
                        Analytics.logEvent(BaseApplication.getAppContext(), "engine", params);
                    } catch (Exception e) {
                    }
                }
            });
            // URLEncoder turns spaces into "+", so input "a b" with a prefix ending in "q=" yields
            // that prefix plus "a+b".
            String query = URLEncoder.encode(input, "utf-8");
            // A prefix holding %s has the query substituted there; otherwise the query is
            // appended.
            if (searchUrl.contains("%s")) {
                return String.format(searchUrl, query);
            }
            return searchUrl + query;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception, so the raw input stands in as the URL.
        return input;
    }

    public static String resolveQuery(String s,Context context) {
        if (TextUtils.isEmpty(s)) {
            return "";
        }
        // Input with the app's own search scheme is returned with that prefix cut off and no
        // decoding.
        if(s.startsWith("yjsearch://go?q=")){
            return s.replace("yjsearch://go?q=","");
        }
        // failParse stays true unless some branch extracts a term, in which case the original
        // string is returned untouched.
        boolean failParse=true;
        String result=s;
        if(s.contains("://")) {
            try {
                ArrayList<SearchEnigneBean> searchEnigneBeans = SearchEngineManager.getInstance(context).getEngines();
                for (int i = 0; i < searchEnigneBeans.size(); i++) {
                    String urlTemplate = searchEnigneBeans.get(i).getUrl();
                    try {
                        URL templateUrl = new URL(urlTemplate);
                        URL parsedUrl = new URL(s);
                        //是否包含了主机地址
                        if (!s.contains(UrlUtils.getRootDomain(urlTemplate.replace("%s", "")))) {
                            continue;
                        }
                        //通过query查找到关键词
                        String templatePath=templateUrl.getPath();
                        String templateQuery=templateUrl.getQuery();
                        String urlPath=parsedUrl.getPath();
                        String urlQuery=parsedUrl.getQuery();
                        // For a template path such as "/search/%s", each fixed piece is removed
                        // from the URL path, so "/search/cats" leaves "cats".
                        if(templatePath.contains("%s")){
                            String[] arrays= templatePath.split("%s");
                            for (String array : arrays) {
                                urlPath=urlPath.replace(array,"");
                            }
                            if(!TextUtils.isEmpty(urlPath)){
                                result = urlPath;
                                failParse=false;
                            }
                        }else if(!templateQuery.contains("%s")){
                            //无法通过query，就直接分割
                            String bareUrl = s.replace("http://","").replace("https://","");
                            String bareTemplate = urlTemplate.replace("http://","").replace("https://","");
                            if(bareUrl.contains(bareTemplate)){
                                String remainder=bareUrl.replace(bareTemplate,"");
                                // Only the text before the first "&" is taken; without an "&"
                                // the whole remainder is the term.
                                if(!TextUtils.isEmpty(remainder)){
                                    String foundTerm=remainder.split("&")[0];
                                    if(!TextUtils.isEmpty(foundTerm)){
                                        result = foundTerm;
                                        failParse=false;
                                    }
                                }
                            }
                        }else{
                            // For a query template like "ie=utf-8&q=%s", the key becomes "q=". The
                            // first URL parameter containing that key supplies the term, so
                            // "q=cats&x=1" yields "cats".
                            String key=null;
                            String[] templateParams=templateQuery.split("&");
                            for(int j=0;j<templateParams.length;j++){
                                String value =templateParams[j];
                                if(value.contains("%s")){
                                    key=value.replace("%s","");
                                    break;
                                }

                            }
                            if(key!=null){
                                String[] urlParams=urlQuery.split("&");
                                for(int j=0;j<urlParams.length;j++){
                                    String value =urlParams[j];
                                    if(value.contains(key)) {
                                        value = value.replace(key, "");
                                        if(!TextUtils.isEmpty(value)){
                                            result=value;
                                            failParse=false;
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                        String[] arrays= urlTemplate.split("%s");
                        templateQuery=arrays[0];
                        // The loop stops at the first engine whose domain matched and whose URLs
                        // parsed, whether or not a term was found.
                        break;
                    } catch (Exception e) {
                        // the template could not be matched, strip its fixed parts from the input instead
                        String[] arrays = urlTemplate.replace("https://","").replace("http://","").split("%s");
                        result = result.replace("https://","").replace("http://","");
                        for (int j = 0; j < arrays.length; j++) {
                            // Only a non-empty leading fixed part found in the text counts as a
                            // successful parse. Every part is still removed, and the stripped
                            // result carries over to later engines.
                            if (j == 0 && !TextUtils.isEmpty(arrays[j]) && result.contains(arrays[j])) {
                                failParse = false;
                            }
                            result = result.replace(arrays[j], "");
                        }
                    }
                }
                // Percent escapes and "+" are decoded; if decoding throws, the undecoded result is
                // kept.
                result=URLDecoder.decode(result,"utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if(failParse){
            return s;
        }


        return result;
    }

    public static String fixUrl(String s) {
        // URLs UrlUtils already supports are returned unchanged.
        if(UrlUtils.isSupportedUrl(s)){
            return s;
        }

        String[] host = {"0"};
         String suffix = null;
         int maxIndex;

        // Null or empty input falls through and is returned as given.
        if (s != null && s.length() > 0) {
            if(s.contains(":")){
                host=s.split(":");
            }
            if(host.length>0&&isIpv4Address(host[0])){
                return "http://"+s;
            }
            String httpUrl="http://"+s;
            try{
                // Input that URLUtil.guessUrl leaves unchanged after adding http is accepted as
                // is; errors from it are ignored.
                String result= URLUtil.guessUrl(httpUrl);
                if(TextUtils.equals(result,httpUrl)){
                    return result;
                }
            }catch (Exception e){
            }
            // Picks the TLD_SUFFIXES entry whose last occurrence lies furthest right, breaking
            // ties by length. An entry equal to the whole input is skipped, and the scan stops
            // once the chosen suffix ends the input.
            if(!containsIllegalChars(s)){
                maxIndex=-1;
                for (int i = 0; i < TLD_SUFFIXES.length; i++) {
                    if(s.contains(TLD_SUFFIXES[i])) {
                        if(!s.equals(TLD_SUFFIXES[i])) {
                            if(suffix==null){
                                suffix = TLD_SUFFIXES[i];
                                maxIndex=s.lastIndexOf(suffix);
                            }else{
                                if((s.lastIndexOf(TLD_SUFFIXES[i])>maxIndex)||((s.lastIndexOf(TLD_SUFFIXES[i])==maxIndex)&&TLD_SUFFIXES[i].length()>suffix.length())){
                                    suffix = TLD_SUFFIXES[i];
                                    maxIndex=s.lastIndexOf(suffix);
                                }
                            }
                            if(s.endsWith(suffix)){
                                break;
                            }
                        }
                    }
                }
            }
            // The suffix only counts at the end or just before "/", "#", "?" or ":"; otherwise the
            // input is searched unless it already starts with http or https.
            if(!TextUtils.isEmpty(suffix)&&(s.endsWith(suffix)||s.contains(suffix+"/")||s.contains(suffix+"#")||s.contains(suffix+"?")||s.contains(suffix+":"))){
                String b=s.replace(suffix,"");
                String url;
                if(b.contains(".")&&!b.startsWith(".")){
                    url="http://"+s;
                }else if(b.contains(".")&&b.startsWith(".")){
                    url="http://www"+s;
                }else{
                    url="http://"+s;
                }
                // When no host can be read from the built URL, the input is searched instead.
                if(TextUtils.isEmpty(UrlUtils.getHost2(url))) {
                    s = buildSearchUrl(s);
                }else{
                    s = url;
                }
            }else{
                if(!s.startsWith("http://")&!s.startsWith("https://")){
                    s=buildSearchUrl(s);
                }
            }
        }

        return s;

    }


}
