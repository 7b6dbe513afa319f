/*
 * Reads an unpacked browser extension directory into a VellaNexCrxBean. findManifest and
 * findLocalesMessages locate manifest.json and a messages.json, and the manifest text and the
 * messages file are then passed to parseManifest. parseManifest replaces each __MSG_key__
 * placeholder with its localized message, hashes the result for the ID, then copies manifest
 * fields into the bean. Because the ID is the MD5 of the substituted text, the same extension read
 * under another locale gets another ID. Any failure in parseManifest yields null.
 */
package browser.utils;

import android.text.TextUtils;

import com.norvanex.modulebase.beans.VellaNexCrxBean;
import app.util.FileUtils;
import app.util.HashUtils;
import com.norvanex.modulebase.utils.LocaleUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class VellaNexCrxMainFestUtil {

    /**
     * Checks only the directory's immediate children, with an exact, case-sensitive name match,
     * and does not descend into subfolders. Returns null when no child is named manifest.json.
     */
    public static File findManifest(File f) {
        File[] filesubs = f.listFiles();
        for (int i = 0; i < filesubs.length; i++) {
            String name = filesubs[i].getName();
            if (TextUtils.equals("manifest.json", name)) {
                return filesubs[i];
            }
        }
        return null;
    }

    /**
     * Returns null when the extension has no _locales directory, or when none of the candidates
     * holds a messages.json.
     */
    public static File findLocalesMessages(File f) {
        String absolutePath = f.getAbsolutePath()+"/_locales";
        File file_locales = new File(absolutePath);
        if(file_locales.exists()){
            String language = LocaleUtil.getLanguage();
            // Lookup order is the current language, then zh_CN, then en, then the first directory
            // listFiles() yields that holds a messages.json.
            String messages = absolutePath +"/"+language+"/messages.json";
            File file_messages = new File(messages);
            if(file_messages.exists()){
                return file_messages;
            }
            String messages_china = absolutePath +"/"+"zh_CN"+"/messages.json";
            File file_messages_china = new File(messages_china);
            if(file_messages_china.exists()){
                return file_messages_china;
            }

            String messages_en = absolutePath +"/"+"en"+"/messages.json";
            File file_messages_en = new File(messages_en);
            if(file_messages_en.exists()){
                return file_messages_en;
            }
            File[] files = file_locales.listFiles();
            if(files!=null&&files.length>0){
                // This fallback returns messages.json from the first child of _locales, as
                // listFiles() orders them, that contains one.
                for (File dir : files) {
                    File fallback = new File(dir, "messages.json");
                    if (fallback.exists()) {
                        return fallback;
                    }
                }
            }
        }
        return null;
    }

    /**
     * When locales is null, the map stays empty and placeholders are left untouched. content is
     * the raw manifest JSON text.
     */
    public static VellaNexCrxBean parseManifest(String content, File locales) {
        try {
            HashMap<String, String> map = new HashMap<>();
            VellaNexCrxBean vellaNexCrxBean = new VellaNexCrxBean();
            if (locales != null) {
                String s = FileUtils.readText(locales);
                vellaNexCrxBean.setLocaleString(s);
                // Each top-level key must map to an object with a "message" string; for example,
                // {"appName":{"message":"Foo"}} maps appName to Foo. An entry without "message"
                // throws, and the whole parse returns null. The raw messages text is also kept on
                // the bean.
                JSONObject localesobj = new JSONObject(s);
                Iterator<?> it = localesobj.keys();
                while (it.hasNext()) {
                    String bb2 = it.next().toString();
                    JSONObject value = localesobj.getJSONObject(bb2);
                    String message = value.getString("message");
                    map.put(bb2, message);
                }
            }
            if (map.size() > 0) {
                Set<String> keys = map.keySet();
                Iterator<String> iterator = keys.iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    String value = map.get(key);
                    // The message is escaped, backslashes first and then quotes, so it stays valid
                    // inside a JSON string: He said "hi" becomes He said \"hi\". Escaping quotes
                    // first would let the backslash pass double the backslashes just added.
                    // Placeholder names match exactly, case included.
                    content = content.replace("__MSG_" + key + "__", value.replace("\\", "\\\\").replace("\"", "\\\""));
                }
            }
            // The ID is taken after substitution, so it depends on which locale file was chosen.
            vellaNexCrxBean.setID(HashUtils.md5(content));
            vellaNexCrxBean.setContent(content);
            JSONObject manifest = new JSONObject(content);
            // name, version, manifest_version and description are read with get calls, so a
            // manifest missing any of them throws and parseManifest returns null. The other fields
            // are read only when has() finds them.
            vellaNexCrxBean.setName(manifest.getString("name"));
            if (manifest.has("author"))
                vellaNexCrxBean.setAuthor(manifest.getString("author"));
            if (manifest.has("homepage_url"))
                vellaNexCrxBean.setHomepage_url(manifest.getString("homepage_url"));
            if (manifest.has("background")) {
                JSONObject background = manifest.getJSONObject("background");
                VellaNexCrxBean.BackgroundBean backgroundBean = new VellaNexCrxBean.BackgroundBean();
                // A page takes precedence over scripts. With neither, an empty BackgroundBean is
                // still attached.
                if (background.has("page")) {
                    String page = background.getString("page");
                    backgroundBean.setPage(page);
                } else if (background.has("scripts")) {
                    JSONArray scripts = background.getJSONArray("scripts");
                    ArrayList<String> mScripts = new ArrayList<>();
                    for (int i = 0; i < scripts.length(); i++) {
                        mScripts.add(scripts.getString(i));
                    }
                    backgroundBean.setScripts(mScripts);
                }
                vellaNexCrxBean.setBackground(backgroundBean);
            }
            vellaNexCrxBean.setVersion(manifest.getString("version"));
            vellaNexCrxBean.setManifest_version(manifest.getInt("manifest_version"));
            vellaNexCrxBean.setDescription(manifest.getString("description"));

            if (manifest.has("permissions")) {
                ArrayList<String> mPermissions = new ArrayList<>();
                // permissions and web_accessible_resources keep array order, and each element is
                // read with getString.
                JSONArray permissions = manifest.getJSONArray("permissions");
                for (int i = 0; i < permissions.length(); i++) {
                    mPermissions.add(permissions.getString(i));
                }
                vellaNexCrxBean.setPermissions(mPermissions);

            }

            if (manifest.has("web_accessible_resources")) {
                ArrayList<String> mWeb_accessible_resources = new ArrayList<>();
                JSONArray web_accessible_resources = manifest.getJSONArray("web_accessible_resources");
                for (int i = 0; i < web_accessible_resources.length(); i++) {
                    mWeb_accessible_resources.add(web_accessible_resources.getString(i));
                }
                vellaNexCrxBean.setWeb_accessible_resources(mWeb_accessible_resources);

            }

            if (manifest.has("content_scripts")) {
                ArrayList<VellaNexCrxBean.ContentScriptsBean> mContent_scripts = new ArrayList<>();
                JSONArray content_scripts = manifest.getJSONArray("content_scripts");
                for (int i = 0; i < content_scripts.length(); i++) {
                    // Each entry goes through parseContentScript, so one entry that fails to parse
                    // fails the whole manifest.
                    mContent_scripts.add(parseContentScript(content_scripts.getJSONObject(i)));
                }
                attachContentScripts(vellaNexCrxBean, mContent_scripts);
            }
            if (manifest.has("icons")) {
                try {
                    JSONObject default_icon = manifest.getJSONObject("icons");
                    // Picks the largest of the 128, 64, 32 and 16 keys; an object with only other
                    // sizes leaves the icon unset. When icons is a plain string, getJSONObject
                    // throws and the catch stores that string instead.
                    if(default_icon.has("128"))
                        vellaNexCrxBean.setIcons(default_icon.getString("128"));
                    else if(default_icon.has("64"))
                        vellaNexCrxBean.setIcons(default_icon.getString("64"));
                    else if(default_icon.has("32"))
                        vellaNexCrxBean.setIcons(default_icon.getString("32"));
                    else if(default_icon.has("16"))
                        vellaNexCrxBean.setIcons(default_icon.getString("16"));
                }catch (Exception e){
                    String default_icon = manifest.getString("icons");
                    vellaNexCrxBean.setIcons(default_icon);
                    e.printStackTrace();
                }
            }


            if (manifest.has("browser_action")) {
                JSONObject browser_action = manifest.getJSONObject("browser_action");
                VellaNexCrxBean.BrowserActionBean browserActionBean = new VellaNexCrxBean.BrowserActionBean();
                if (browser_action.has("default_icon") && browser_action.has("default_icon")) {
                    try{
                        // Same scheme as icons, limited to 32 then 16. An object picks one of
                        // those sizes, and a plain string is used as it is through the catch.
                        JSONObject default_icon = browser_action.getJSONObject("default_icon");
                        if(default_icon.has("32"))
                            browserActionBean.setDefault_icon(default_icon.getString("32"));
                        else if(default_icon.has("16"))
                            browserActionBean.setDefault_icon(default_icon.getString("16"));
                    }catch (Exception e){
                        String default_icon = browser_action.getString("default_icon");
                        browserActionBean.setDefault_icon(default_icon);
                    }
                }
                if (browser_action.has("default_popup"))
                    browserActionBean.setDefault_popup(browser_action.getString("default_popup"));
                if (browser_action.has("default_title"))
                    browserActionBean.setDefault_title(browser_action.getString("default_title"));
                vellaNexCrxBean.setBrowser_action(browserActionBean);

            }

            return vellaNexCrxBean;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void attachContentScripts(VellaNexCrxBean vellaNexCrxBean, ArrayList<VellaNexCrxBean.ContentScriptsBean> mContent_scripts) {
        vellaNexCrxBean.setContent_scripts(mContent_scripts);
    }

    /**
     * Every field is optional. A value that getBoolean, getString or getJSONArray cannot convert
     * throws; the exception propagates to parseManifest, which then returns null.
     */
    private static VellaNexCrxBean.ContentScriptsBean parseContentScript(JSONObject obj) throws Exception {
        VellaNexCrxBean.ContentScriptsBean contentScriptsBean = new VellaNexCrxBean.ContentScriptsBean();
        if (obj.has("all_frames")) {
            contentScriptsBean.setAll_frames(obj.getBoolean("all_frames"));
        }
        if (obj.has("js")) {
            ArrayList<String> jss = getStringList(obj, "js");
            contentScriptsBean.setJs(jss);
        }
        if (obj.has("matches")) {
            ArrayList<String> jss = getStringList(obj, "matches");
            contentScriptsBean.setMatches(jss);
        }
        if (obj.has("run_at")) {
            String run_at = obj.getString("run_at");
            contentScriptsBean.setRun_at(run_at);
        }
        if (obj.has("match_about_blank")) {
            boolean match_about_blank = obj.getBoolean("match_about_blank");
            contentScriptsBean.setMatch_about_blank(match_about_blank);
        }
        return contentScriptsBean;
    }

    private static ArrayList<String> getStringList(JSONObject obj, String name) throws Exception {
        // Converts each element with getString, keeping array order; an empty array gives an empty
        // list. Callers check has() first, since a missing key throws here.
        JSONArray arrs = obj.getJSONArray(name);
        ArrayList<String> lists = new ArrayList<>();
        for (int i = 0; i < arrs.length(); i++) {
            lists.add(arrs.getString(i));
        }
        return lists;
    }

}
