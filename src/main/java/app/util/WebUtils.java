/*
 * Static helpers for an in-app WebView browser. They spot URLs the app handles itself (preview
 * links, local videos, APK content), build the JavaScript that picks the page element under a
 * long-press, and clean up text, URLs, caches and files. The methods are independent and share no
 * state except the public previewUrlPrefix, which handleOpenScribeUrl reads. The URL handlers
 * return true when they took a URL over and false otherwise, swallowing exceptions so that a
 * failure reads as "not handled". The file helpers all rely on deleteRecursively to remove trees.
 */
package app.util;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.URLUtil;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.globalvariable.BaseApplication;

import org.greenrobot.eventbus.EventBus;
import com.bumptech.glide.Glide;
import androidx.documentfile.provider.DocumentFile;
import androidx.webkit.WebViewFeature;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebUtils {
    /**
     * handleOpenScribeUrl compares URLs against this prefix with startsWith. The field is public
     * and not final, so any assignment changes which URLs are intercepted from then on.
     */
    public static String previewUrlPrefix = "https://admin.store.example/h5/pages/websitePreview/websitePreview?key=";

    public static boolean isMainActivity(Context context) {
        // Compares the runtime class's simple name by substring. A name such as
        // "MainActivityHelper" also matches, while a subclass with an unrelated name does not. The
        // Context must be the activity itself, not an application or wrapped context.
        return context.getClass().getSimpleName().contains("MainActivity") || context.getClass().getSimpleName().contains("MainBaseActivity");
    }

    public static boolean isLargeScreen(Context context) {
        // The low four bits of screenLayout hold the platform's screen-size class. Classes 3 and 4
        // are large and extra-large, so those pass and normal-size screens (class 2) fail.
        return (context.getResources().getConfiguration().screenLayout & 15) >= 3;
    }

    /**
     * The key is compiled as a case-insensitive regular expression, not a literal, so characters
     * like "." or "(" act as regex syntax. Each match keeps its own case because m.group() is
     * reused: text "Apple app" with key "app" wraps both "App" and "app" in the red font tag. An
     * invalid pattern, a null argument, or a match containing "$" or "\\" (special to
     * appendReplacement) ends in the catch, which returns the text unchanged.
     */
    public static String highlightRedMatches(String text, String key) {
        try {
            Pattern p = Pattern.compile("(?i)" + key);
            Matcher m = p.matcher(text);
            StringBuffer sb = new StringBuffer();
            while (m.find()) {
                m.appendReplacement(sb, "<font color=\"#CD0000\">" + m.group() + "</font>");
            }
            m.appendTail(sb);
            return sb.toString();
        } catch (Exception e) {
            return text;
        }
    }

    /**
     * Follows the same matching rules as highlightRedMatches but with a blue tag. Null or empty
     * text returns at once, and an empty result falls back to the input.
     */
    public static String highlightBlueMatches(String text, String key) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        try {
            Pattern p = Pattern.compile("(?i)" + key);
            Matcher m = p.matcher(text);
            StringBuffer sb = new StringBuffer();
            while (m.find()) {
                m.appendReplacement(sb, "<font color=\"#3D53C8\">" + m.group() + "</font>");
            }
            m.appendTail(sb);
            String value = sb.toString();
            return !TextUtils.isEmpty(value) ? value : text;
        } catch (Exception e) {
            return text;
        }
    }

    public static boolean isForceDarkEnabled() {
        try {
            // Needs API 29 or later and the installed WebView reporting FORCE_DARK support. Any
            // exception from the feature query counts as unsupported.
            return Build.VERSION.SDK_INT >= 29 && WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void requestLocationPermission(Activity activity) {
        // Runs only on API 23 and later, where runtime permissions exist, and only when at least
        // one of the two location permissions is still missing.
        if (Build.VERSION.SDK_INT >= 23 && (ContextCompat.checkSelfPermission(activity, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(activity, "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED)) {
            // Fine and coarse go in separate requests with request codes 1 and 2. The activity's
            // onRequestPermissionsResult receives those codes and uses them to tell the answers
            // apart.
            String[] finePermissions = {"android.permission.ACCESS_FINE_LOCATION"};
            ActivityCompat.requestPermissions(activity, finePermissions, 1);
            String[] coarsePermissions = {"android.permission.ACCESS_COARSE_LOCATION"};
            ActivityCompat.requestPermissions(activity, coarsePermissions, 2);
        }
    }

    /**
     * Calls the hidden AppOpsManager.checkOp(int, int, String) by reflection, passing the calling
     * UID (the app's own UID outside an incoming binder call) and this package. Mode 0,
     * MODE_ALLOWED, means allowed. Any reflection failure, such as the method being absent or
     * blocked, also returns true, so a caller cannot tell "allowed" from "could not check".
     */
    public static boolean isOpAllowed(Context context, int op) {
        AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService("appops");
        try {
            return ((Integer) AppOpsManager.class.getDeclaredMethod("checkOp", int.class, int.class, String.class).invoke(appOpsManager, op, Integer.valueOf(Binder.getCallingUid()), context.getPackageName())).intValue() == 0;
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Resolves each string resource through the application context, then prefixes the entry at
     * checkedIndex with a check mark and two spaces. For three ids and checkedIndex 1 the result
     * is ["A", "√  B", "C"]. An out-of-range index, or any index with an empty resIds, throws
     * ArrayIndexOutOfBoundsException to the caller.
     */
    public static String[] buildCheckedStringOptions(int[] resIds, int checkedIndex) {
        String[] options = new String[resIds.length];
        for (int index = 0; index < resIds.length; index++) {
            options[index] = BaseApplication.getAppContext().getString(resIds[index]);
        }
        options[checkedIndex] = "√  " + options[checkedIndex];
        return options;
    }

    /**
     * Works on a copy, so the caller's array keeps its unmarked labels and can be marked again for
     * another choice. Index rules are the same as in buildCheckedStringOptions.
     */
    public static String[] markCheckedOption(String[] alert_arr, int preIndex) {
        String[] result = Arrays.copyOf(alert_arr, alert_arr.length);
        result[preIndex] = "√  " + result[preIndex];
        return result;
    }

    /**
     * Deletes several fixed cache directories on external storage and in the app's data directory,
     * then the path from FileUtils.getWebCachePath, then Glide's memory and disk caches. All steps
     * share one silent catch, so an exception at any step skips the rest. Glide requires
     * clearMemory on the main thread and clearDiskCache on a background thread.
     */
    public static void clearWebCaches(Context context) {
        try {
            String packageName = context.getPackageName();
            // deleteRecursively does nothing for a path that does not exist, so a cache that was
            // never created is not an error.
            deleteRecursively(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/VideoCache/" + packageName));
            deleteRecursively(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/tencent/tbs/" + packageName));
            deleteRecursively(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/txcache"));
            deleteRecursively(new File("/data/data/" + packageName + "/files/ttvideo"));
            deleteRecursively(new File(FileUtils.getWebCachePath()));
            Glide.get(context).clearMemory();
            Glide.get(context).clearDiskCache();
        } catch (Exception ignored) {
        }
    }

    /**
     * For a URL starting with previewUrlPrefix, reads its "key" query parameter with
     * UrlUtils.getQueryParam. It posts that key to the default EventBus as an OPENSCRIBE
     * HomeActivityEvent and returns true to mark the URL as handled. Any other URL returns false.
     * So does a null url, or an exception from the lookup or the post.
     */
    public static boolean handleOpenScribeUrl(String url, Context context, Uri contentUri) {
        try {
            if (url.startsWith(previewUrlPrefix)) {
                String key = UrlUtils.getQueryParam(url, "key");
                EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.OPENSCRIBE, key));
                return true;
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    public static boolean handleVideoUri(String url, final Context context, Uri contentUri) {
        try {
            if (!url.startsWith("content://") && !url.startsWith("file://")) {
                return false;
            }
            FileOpener fileOpener = new FileOpener(context);
            String guessName = URLUtil.guessFileName(url, null, null);
            if (url.startsWith("content://")) {
                try {
                    // URLUtil.guessFileName falls back to a ".bin" name when it cannot infer a
                    // type, which is common for content URIs. In that case the real path behind
                    // contentUri is fetched and the name guessed again. A failure there keeps the
                    // ".bin" guess.
                    if (guessName.endsWith(".bin")) {
                        String fileName = FileUtils.getFilePathFromUri(context, contentUri);
                        if (!TextUtils.isEmpty(fileName)) {
                            guessName = URLUtil.guessFileName(fileName, null, null);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (fileOpener.isVideoType(fileOpener.getFileType(guessName))) {
                // Copied into a new local because the anonymous Runnable can capture only
                // effectively final variables, and guessName is reassigned above.
                String finalGuessName = guessName;
                // The launch is posted to the application handler. True is therefore returned
                // before the activity starts, and an exception thrown inside run() is outside this
                // method's try.
                BaseApplication.getAppContext().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent();
                        intent.setComponent(new ComponentName(context.getPackageName(), "com.norvanex.moduleplayer.activitys.VideoActivity"));
                        intent.putExtra("url", url);
                        intent.putExtra("name", finalGuessName);
                        intent.putExtra("full", true);
                        // FLAG_ACTIVITY_NEW_TASK lets the activity start from a non-Activity
                        // context such as the application. The target is named by class string
                        // inside this package.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                });
                return true;
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * Handles a URL that ends in ".1" and contains "apk". The URL itself, not contentUri, is
     * opened through the ContentResolver and copied to a "temp<id>.apk" file in
     * FileUtils.getTempDirPath(). That file's path then goes to FileOpener.installApk. Although
     * the signature declares Exception, every exception is caught here, so callers only ever see
     * false on failure.
     */
    public static boolean installApkFromUri(String url, Context context, Uri contentUri) throws Exception {
        try {
            if (url.endsWith(".1") && url.contains("apk")) {
                InputStream inputStream = context.getContentResolver().openInputStream(Uri.parse(url));
                String fileName = "temp" + UuidUtils.randomId() + ".apk";
                File outputFile = new File(FileUtils.getTempDirPath() + "/" + fileName);
                FileOutputStream fileOutputStream = new FileOutputStream(outputFile);
                FileUtils.copyStream(inputStream, fileOutputStream);
                outputFile.getAbsolutePath();
                FileOpener fileOpener = new FileOpener(context);
                String filePath = outputFile.getAbsolutePath();
                fileOpener.installApk(filePath);
                return true;
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * Script and style blocks go first; stripping only their tags would leave the code and CSS
     * behind as text. The last pattern's "\\s*" alternative removes every whitespace run, so words
     * are joined: "<p>Hello <b>world</b></p>" gives "Helloworld". On an exception, such as null
     * input, html is returned as it stood at that point.
     */
    public static String stripHtmlTags(String html) {
        try {
            // [\\s\\S]*? matches across line breaks lazily, so each block ends at its own closing
            // tag rather than at the last one in the document.
            Pattern keepScriptPattern = Pattern.compile("<script[^>]*?>[\\s\\S]*?<\\/script>", Pattern.CASE_INSENSITIVE);
            html = keepScriptPattern.matcher(html).replaceAll("");

            Pattern keepStylePattern = Pattern.compile("<style[^>]*?>[\\s\\S]*?<\\/style>", Pattern.CASE_INSENSITIVE);
            html = keepStylePattern.matcher(html).replaceAll("");

            Pattern keepHtmlPattern = Pattern.compile("<[^>]+>", Pattern.CASE_INSENSITIVE);
            html = keepHtmlPattern.matcher(html).replaceAll("");

            Pattern keepSpacePattern = Pattern.compile("\\s*|\t|\r|\n", Pattern.CASE_INSENSITIVE);
            html = keepSpacePattern.matcher(html).replaceAll("");

            return html.trim();
        } catch (Exception e) {
            e.printStackTrace();
            return html;
        }
    }

    public static void deleteRecursively(File file) {
        // Children are removed depth first because File.delete cannot remove a non-empty
        // directory. If listFiles returns null (unreadable directory or I/O error), the directory
        // delete is still attempted. All delete results are ignored, so partial failure goes
        // unreported.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursively(child);
                }
            }
            //删除自已
            file.delete();
            return;
        }
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Only a regular file counts; a directory or a missing path returns false and is left alone.
     * True means a delete was attempted, not that it succeeded, because File.delete's result is
     * dropped.
     */
    public static boolean deleteFileIfExists(String path) {
        File file = new File(path);
        if (file.isFile() && file.exists()) {
            file.delete();
            return true;
        }
        return false;
    }

    /**
     * Empties a directory but keeps the directory itself. A plain file is deleted outright. Null,
     * a missing path, or a directory that cannot be listed leaves everything as it is.
     */
    public static void clearDirectoryContents(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] listFiles = file.listFiles();
            if (listFiles != null) {
                for (File item : listFiles) {
                    deleteRecursively(item);
                }
                return;
            }
            return;
        }
        file.delete();
    }

    /**
     * App-private paths (under /data/user/0/, or this package's Android/data folder on the storage
     * root) are deleted with plain File calls. That branch then falls through to return false even
     * after deleting. Any other path is mapped by FileUtils.toTreeUri to a tree URI and checked
     * through DocumentFile. There the result is the final DocumentFile.delete outcome. Exceptions,
     * including a null DocumentFile, give false.
     */
    public static boolean deleteStorageDirectory(File file) {
        try {
            String absolutePath = file.getAbsolutePath();
            if (absolutePath.startsWith("/data/user/0/") || absolutePath.startsWith(FileUtils.getStorageRootPath() + "/Android/data/" + BaseApplication.getAppContext().getPackageName())) {
                deleteRecursively(file);
            } else {
                DocumentFile fromTreeUri = DocumentFile.fromTreeUri(BaseApplication.getAppContext(), Uri.parse(FileUtils.toTreeUri(absolutePath)));
                if (fromTreeUri.isDirectory()) {
                    // The children are removed with the File API, and only the directory itself
                    // goes through DocumentFile. A null listing returns false without deleting
                    // anything.
                    File[] listFiles = file.listFiles();
                    if (listFiles == null) {
                        return false;
                    }
                    for (File item : listFiles) {
                        deleteRecursively(item);
                    }
                    return fromTreeUri.delete();
                } else if (fromTreeUri.isFile()) {
                    fromTreeUri.length();
                    return fromTreeUri.delete();
                }
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static String cleanUrl(String url, boolean isNew) {
        if (!TextUtils.isEmpty(url)) {
            url = url
                    .replace("bid=sogou-mobb-dc0fc2d90d6102ba&", "")
                    .replace("bid=sogou-mobb-674b1117ecbd3cbd&", "")
                    .replace("from=1015011i&", "");
            if (isNew) {
                url = url
                        .replace("http://", "")
                        .replace("moz-extension://", "extension://");
            }
            url = url.length() > 200 ? url.substring(0, 200) : url;
        }
        return url;
    }

    public static boolean isBrowserPackage(Context context, String packageName) {
        // Asks which activities accept a BROWSABLE VIEW intent for an https URL, and reports
        // whether packageName is one of them. Flags 0 means the query is not restricted to
        // activities with the DEFAULT category.
        Uri uri = Uri.parse("https://browser.example");
        Intent intent = new Intent("android.intent.action.VIEW", uri);
        intent.addCategory("android.intent.category.BROWSABLE");
        Iterator<ResolveInfo> it = context.getPackageManager().queryIntentActivities(intent, 0).iterator();
        while (it.hasNext()) {
            if (TextUtils.equals(packageName, it.next().activityInfo.packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns a self-invoking JavaScript snippet for the WebView to evaluate at a touch point. x,
     * y, oWidth and oHeight are pasted raw into the call selectElement(x,y,oWidth,oHeight), so
     * they must be numeric JavaScript literals. longClickEvent is inserted as statements inside
     * the script's try block, where the picked element's description is in scope as mapdom and the
     * video flag as isVideo. A Java-side exception returns "".
     */
    public static String getPickerScript(String x, String y, String oWidth, String oHeight, String longClickEvent) {
        String script;
        try {
            // Always true, so the script from buildPickerScript is used; the older script below stays as a fallback.
            if (System.currentTimeMillis() >= 0) {
                // The description records several things. Ids and classes are cleaned to
                // [A-Za-z0-9_-], with at most six class tokens. It keeps a parent path of up to
                // five ancestors, stopping at one with an id, and a 1-based position among
                // same-tag siblings. href and src come from the element or its first descendant
                // carrying one. It also holds a rounded rectangle offset through enclosing frames
                // and whitespace-collapsed text capped at 80 characters.
                script = buildPickerScript(x, y, oWidth, oHeight, longClickEvent);
            } else {
                // This variant measures position through offsetTop/offsetLeft chains. It picks
                // with document.elementFromPoint without entering iframes or shadow roots. It sets
                // isVideo when any element stacked under the point is a video.
                script= "(()=>{function getYJTop(e){var t=e.offsetTop;return null!=e.offsetParent&&(t+=getYJTop(e.offsetParent)),t}function getYJLeft(e){var t=e.offsetLeft;return null!=e.offsetParent&&(t+=getYJLeft(e.offsetParent)),t}function safeTrim(v){return v?(''+v).trim():''}function cleanToken(v){return safeTrim(v).replace(/[^A-Za-z0-9_-]/g,'')}function cleanClassName(v){if(!v||typeof v!=='string'){return ''}var arr=v.split(/\\s+/);var out=[];for(var i=0;i<arr.length&&out.length<6;i++){if(arr[i]){out.push(arr[i])}}return out.join(' ')}function getNodeIndex(e){if(!e||!e.parentElement){return 0}var index=0;var tag=e.tagName;var children=e.parentElement.children;for(var i=0;i<children.length;i++){if(children[i].tagName===tag){index++;if(children[i]===e){return index}}}return index}function getParentPath(e){var parts=[];var current=e?e.parentElement:null;var depth=0;while(current&&depth<5){var part=current.tagName.toLowerCase();if(current.id){part+='#'+cleanToken(current.id);parts.unshift(part);break}else if(current.className&&typeof current.className==='string'){var cls=cleanClassName(current.className).replace(/\\s+/g,'.');if(cls){part+='.'+cls}}parts.unshift(part);current=current.parentElement;depth++}return parts.join(' > ')}function getTextFingerprint(e){var text=safeTrim((e&&((e.innerText||e.textContent)||''))||'').replace(/\\s+/g,' ');return text.length>80?text.substring(0,80):text}function getUrlMeta(url){var data={host:'',path:''};if(!url){return data}try{var u=new URL(url,location.href);data.host=u.host||'';data.path=u.pathname||''}catch(err){}return data}function getFramePath(){var parts=[];try{var w=window;while(w&&w!==w.parent){var frame=w.frameElement;if(!frame){break}var part=frame.tagName.toLowerCase();if(frame.id){part+='#'+cleanToken(frame.id)}else if(frame.className&&typeof frame.className==='string'){var cls=cleanClassName(frame.className).replace(/\\s+/g,'.');if(cls){part+='.'+cls}}parts.unshift(part);w=w.parent}}catch(err){}return parts.join(' > ')}function getShadowPath(e){var parts=[];try{var root=e&&e.getRootNode?e.getRootNode():null;while(root&&root.host){var host=root.host;var part=host.tagName.toLowerCase();if(host.id){part+='#'+cleanToken(host.id)}else if(host.className&&typeof host.className==='string'){var cls=cleanClassName(host.className).replace(/\\s+/g,'.');if(cls){part+='.'+cls}}parts.unshift(part);root=host.getRootNode?host.getRootNode():null}}catch(err){}return parts.join(' > ')}function target_to_rules(e){var t=new Object;if(!e){return t}t.rule_type=2;t.tag_name=e.tagName;t.id=e.id;t.class_name=e.className;t.clean_id=cleanToken(e.id);t.clean_class_name=cleanClassName(e.className);t.parent_path=getParentPath(e);t.sibling_index=getNodeIndex(e);t.all=e.outerHTML;t.origin_host=location.host;if('a'==e.tagName.toLowerCase())t.href=e.href;else{var r=e.querySelector('[href]');r&&(t.href=r.href)}if('img'==e.tagName.toLowerCase())t.src=e.src;else{var o=e.querySelector('[src]');o&&(t.src=o.src)}var hrefMeta=getUrlMeta(t.href);var srcMeta=getUrlMeta(t.src);t.href_host=hrefMeta.host;t.href_path=hrefMeta.path;t.src_host=srcMeta.host;t.src_path=srcMeta.path;t.input=!!e.querySelector('input');t.height=e.offsetHeight;t.width=e.offsetWidth;t.top=getYJTop(e);t.left=getYJLeft(e);t.right=t.left+e.offsetWidth;t.bottom=t.top+e.offsetHeight;t.text=e.innerText;t.text_fingerprint=getTextFingerprint(e);t.frame_path=getFramePath();t.shadow_path=getShadowPath(e);''!=e.style.position&&(t.position=e.style.position);return t}function findAdContainerByHitElement(e){for(;null!=e.parentElement&&e.parentElement.offsetHeight<maxBannerHeight;)e.parentElement,e=e.parentElement;if(0==e.offsetHeight&&e.children.length>0)for(var t=0;t<e.children.length;t++){var r=e.children[t];if(r.offsetHeight<maxBannerHeight&&r.offsetHeight>=minBannerHeight){e=r;break}}return e}function selectElement(e,t,r,o){e*=window.innerWidth/o,t*=window.innerHeight/r;var a=document.elementFromPoint(e,t);let isVideo=false;let elements=document.elementsFromPoint?document.elementsFromPoint(e,t):[];for(const el of elements){if(el&&el.tagName&&el.tagName.toLowerCase()==='video'){isVideo=true;break}}intouDom=a;try{var result=findAdContainerByHitElement(a);var mapdom=target_to_rules(result);if('m.baidu.com'==location.host)if('section'===result.tagName.toLowerCase()){if((parentElement=result.parentElement)&&'article'===parentElement.tagName.toLowerCase()){var rlLinkHref=parentElement.getAttribute('rl-link-href');console.log('rl-link-href\u5c5e\u6027\u503c\u4e3a\uff1a'+rlLinkHref),mapdom.href=rlLinkHref}}else if('c-result  result'===result.className){var parentElement;if(parentElement=result.querySelector('article')){rlLinkHref=parentElement.getAttribute('rl-link-href');console.log('rl-link-href\u5c5e\u6027\u503c\u4e3a2\uff1a'+rlLinkHref),mapdom.href=rlLinkHref}}mapdom.isVideo=isVideo;"+longClickEvent+"}catch(e){JSInterface.x5OnlongClick('',0,'')}}var last_touch_a_element=null;var intouDom;var maxBannerHeight=200;var minBannerHeight=20;selectElement("+x+","+y+","+oWidth+","+oHeight+")})();";
            }
            return script;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * In the page, selectElement scales the touch point and pickElementFromRoot takes the element
     * there. That function keeps descending into open shadow roots, and into iframes whose
     * document is readable, shifting coordinates by the frame's rectangle. A cross-origin iframe
     * throws on contentDocument access; that is caught and the iframe element itself is returned.
     * findAdContainerByHitElement then widens the hit, and target_to_rules describes it as mapdom
     * before longClickEvent runs. Anything thrown in the page leads to JSInterface.x5OnlongClick
     * with empty values.
     */
    private static String buildPickerScript(String x, String y, String oWidth, String oHeight,
                                            String longClickEvent) {
        // selectElement scales x by innerWidth over its fourth argument and y by innerHeight over
        // its third. For example, x=540 with innerWidth 360 and a fourth argument of 1080 gives
        // 180. The container search climbs while the parent is shorter than maxBannerHeight (200).
        // A hit in a 40px div inside a 150px div inside an 800px body therefore ends at the 150px
        // div. A zero-height result switches to its first child that is 20 to under 200px tall.
        // For one fixed host, href is replaced by an article's rl-link-href attribute.
        return "(()=>{function getYJTop(e){var t=e.offsetTop;return null!=e.offsetParent&&(t+=getYJTop(e.offsetParent)),t}function getYJLeft(e){var t=e.offsetLeft;return null!=e.offsetParent&&(t+=getYJLeft(e.offsetParent)),t}function safeTrim(v){return v?(''+v).trim():''}function cleanToken(v){return safeTrim(v).replace(/[^A-Za-z0-9_-]/g,'')}function cleanClassName(v){if(!v||typeof v!=='string'){return ''}var arr=v.split(/\\s+/);var out=[];for(var i=0;i<arr.length&&out.length<6;i++){if(arr[i]){out.push(arr[i])}}return out.join(' ')}function getNodeIndex(e){if(!e||!e.parentElement){return 0}var index=0;var tag=e.tagName;var children=e.parentElement.children;for(var i=0;i<children.length;i++){if(children[i].tagName===tag){index++;if(children[i]===e){return index}}}return index}function getParentPath(e){var parts=[];var current=e?e.parentElement:null;var depth=0;while(current&&depth<5){var part=current.tagName.toLowerCase();if(current.id){part+='#'+cleanToken(current.id);parts.unshift(part);break}else if(current.className&&typeof current.className==='string'){var cls=cleanClassName(current.className).replace(/\\s+/g,'.');if(cls){part+='.'+cls}}parts.unshift(part);current=current.parentElement;depth++}return parts.join(' > ')}function getTextFingerprint(e){var value=safeTrim((e&&((e.innerText||e.textContent)||''))||'').replace(/\\s+/g,' ');return value.length>80?value.substring(0,80):value}function getUrlMeta(url){var data={host:'',path:''};if(!url){return data}try{var u=new URL(url,location.href);data.host=u.host||'';data.path=u.pathname||''}catch(err){}return data}function getFramePath(){var parts=[];try{var w=window;while(w&&w!==w.parent){var frame=w.frameElement;if(!frame){break}var part=frame.tagName.toLowerCase();if(frame.id){part+='#'+cleanToken(frame.id)}else if(frame.className&&typeof frame.className==='string'){var cls=cleanClassName(frame.className).replace(/\\s+/g,'.');if(cls){part+='.'+cls}}parts.unshift(part);w=w.parent}}catch(err){}return parts.join(' > ')}function getShadowPath(e){var parts=[];try{var root=e&&e.getRootNode?e.getRootNode():null;while(root&&root.host){var host=root.host;var part=host.tagName.toLowerCase();if(host.id){part+='#'+cleanToken(host.id)}else if(host.className&&typeof host.className==='string'){var cls=cleanClassName(host.className).replace(/\\s+/g,'.');if(cls){part+='.'+cls}}parts.unshift(part);root=host.getRootNode?host.getRootNode():null}}catch(err){}return parts.join(' > ')}function getGlobalRect(e){if(!e||!e.getBoundingClientRect){return{left:0,top:0,width:0,height:0,right:0,bottom:0}}var rect=e.getBoundingClientRect();var box={left:rect.left,top:rect.top,width:rect.width,height:rect.height,right:rect.right,bottom:rect.bottom};var currentWindow=e.ownerDocument?e.ownerDocument.defaultView:window;while(currentWindow&&currentWindow!==window){var frameElement=currentWindow.frameElement;if(!frameElement){break}var frameRect=frameElement.getBoundingClientRect();box.left+=frameRect.left;box.top+=frameRect.top;box.right+=frameRect.left;box.bottom+=frameRect.top;currentWindow=frameElement.ownerDocument?frameElement.ownerDocument.defaultView:window}return box}function pickElementFromRoot(root,x,y){if(!root||!root.elementFromPoint){return null}var element=root.elementFromPoint(x,y);if(!element){return null}while(element&&element.shadowRoot&&element.shadowRoot.elementFromPoint){var shadowPicked=element.shadowRoot.elementFromPoint(x,y);if(!shadowPicked||shadowPicked===element){break}element=shadowPicked}if(element&&element.tagName&&element.tagName.toLowerCase()==='iframe'){try{var frameRect=element.getBoundingClientRect();if(element.contentDocument&&element.contentDocument.documentElement){var nested=pickElementFromRoot(element.contentDocument,x-frameRect.left,y-frameRect.top);if(nested){return nested}}}catch(err){}}return element}function target_to_rules(e){var t=new Object;if(!e){return t}var rect=getGlobalRect(e);t.rule_type=2;t.tag_name=e.tagName;t.id=e.id;t.class_name=e.className;t.clean_id=cleanToken(e.id);t.clean_class_name=cleanClassName(e.className);t.parent_path=getParentPath(e);t.sibling_index=getNodeIndex(e);t.all=e.outerHTML;t.origin_host=location.host;if('a'==e.tagName.toLowerCase())t.href=e.href;else{var r=e.querySelector('[href]');r&&(t.href=r.href)}if('img'==e.tagName.toLowerCase())t.src=e.src;else{var o=e.querySelector('[src]');o&&(t.src=o.src)}var hrefMeta=getUrlMeta(t.href);var srcMeta=getUrlMeta(t.src);t.href_host=hrefMeta.host;t.href_path=hrefMeta.path;t.src_host=srcMeta.host;t.src_path=srcMeta.path;t.input=!!e.querySelector('input');t.height=Math.round(rect.height);t.width=Math.round(rect.width);t.top=Math.round(rect.top);t.left=Math.round(rect.left);t.right=Math.round(rect.right);t.bottom=Math.round(rect.bottom);t.text=e.innerText;t.text_fingerprint=getTextFingerprint(e);t.frame_path=getFramePath();t.shadow_path=getShadowPath(e);''!=e.style.position&&(t.position=e.style.position);return t}function findAdContainerByHitElement(e){for(;null!=e.parentElement&&e.parentElement.offsetHeight<maxBannerHeight;)e.parentElement,e=e.parentElement;if(0==e.offsetHeight&&e.children.length>0)for(var i=0;i<e.children.length;i++){var child=e.children[i];if(child.offsetHeight<maxBannerHeight&&child.offsetHeight>=minBannerHeight){e=child;break}}return e}function selectElement(e,t,r,o){e*=window.innerWidth/o;t*=window.innerHeight/r;var a=pickElementFromRoot(document,e,t);var isVideo=!!(a&&a.tagName&&a.tagName.toLowerCase()==='video');intouDom=a;try{var result=findAdContainerByHitElement(a);var mapdom=target_to_rules(result);if('m.baidu.com'===location.host){if('section'===result.tagName.toLowerCase()){var parentElement=result.parentElement;if(parentElement&&'article'===parentElement.tagName.toLowerCase()){var rlLinkHref=parentElement.getAttribute('rl-link-href');console.log('rl-link-href:'+rlLinkHref);mapdom.href=rlLinkHref}}else if('c-result  result'===result.className){var article=result.querySelector('article');if(article){var rlLinkHref2=article.getAttribute('rl-link-href');console.log('rl-link-href2:'+rlLinkHref2);mapdom.href=rlLinkHref2}}}mapdom.isVideo=isVideo;"
                + longClickEvent
                + "}catch(e){JSInterface.x5OnlongClick('',0,'')}}var last_touch_a_element=null;var intouDom;var maxBannerHeight=200;var minBannerHeight=20;selectElement(" + x + "," + y + "," + oWidth + "," + oHeight + ")})();";
    }

    public static String getFaviconUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "https://browser.example/deicon.png";
        }
        try {
            String defaultScheme = "http://";
            String scheme;
            if (url.startsWith("http://")) {
                String host = UrlUtils.getHost2(url);
                scheme = "http://";
                url = host;
            } else if (url.startsWith("https://")) {
                scheme = "https://";
                url = UrlUtils.getHost2(url);
            } else {
                scheme = defaultScheme;
            }
            return scheme + url + "/favicon.ico";
        } catch (Exception e) {
            e.printStackTrace();
            return url;
        }
    }

    public static String getDefaultLocaleName() {
        try {
            // Locale.toString gives forms like "en_US" or "zh_CN_#Hans". Anything containing
            // "zh_CN" collapses to "zh_CN" and other values pass through unchanged. An empty value
            // or an exception also yields "zh_CN".
            String def = Locale.getDefault().toString();
            if (TextUtils.isEmpty(def))
                return "zh_CN";
            if (def.contains("zh_CN"))
                return "zh_CN";
            return def;
        } catch (Exception e) {
        }
        return "zh_CN";
    }

    public static String getWifiIpAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        int ipAddress = wifiManager.getConnectionInfo().getIpAddress();
        // 格式化IP地址
        return formatIpAddress(ipAddress);
    }

    public static String getDeviceManufacturer() {
        // A null or empty Build.MANUFACTURER becomes "unknown". Any other value is lowercased with
        // the default locale.
        String manufacturer = Build.MANUFACTURER;
        if (manufacturer == null || manufacturer.length() <= 0) {
            return "unknown";
        }
        return manufacturer.toLowerCase();
    }

    public static boolean isHuaweiDevice() {
        try {
            // Runs the substring checks against the lowercased name from getDeviceManufacturer;
            // any exception reads as false.
            String deviceManufacturer = getDeviceManufacturer();
            return deviceManufacturer.contains("HUAWEI") || deviceManufacturer.contains("OCE") || deviceManufacturer.contains("huawei") || deviceManufacturer.contains("honor");
        } catch (Exception e) {
            return false;
        }
    }

    public static String parseIconUrl(String content) {
        Pattern p = Pattern.compile("@icon\\s+(.*)");
        Matcher matcher = p.matcher(content);
        if (matcher.find()) {
            String iconUrl = matcher.group(1);
            if (iconUrl.startsWith("data:image/")) {
                return FileUtils.saveBase64Image(iconUrl, FileUtils.getIconDirPath(), HashUtils.md5(content) + ".png");
            }
            return iconUrl;
        }
        return "";
    }


    private static String formatIpAddress(int ipAddress) {
        return ((ipAddress & 0xFF) + "." + ((ipAddress >> 8) & 0xFF) + "." + ((ipAddress >> 16) & 0xFF) + "." + ((ipAddress >> 24) & 0xFF));
    }

    public static boolean isChineseOnly(String text) {
        // String.matches needs the whole string to lie in U+4E00–U+9FA5. So "中文" is true, while
        // "中a" and the empty string are false (the "+" demands at least one character). Null
        // throws NullPointerException.
        String regex = "[\\u4e00-\\u9fa5]+";
        return text.matches(regex);
    }

    public static boolean containsChinese(String text) {
        try {
            // True when at least one character lies in the same range as isChineseOnly. Null input
            // is caught and gives false.
            String regex = "[\u4e00-\u9fa5]";
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(text);
            return matcher.find();
        } catch (Exception e) {
            return false;
        }
    }
}
