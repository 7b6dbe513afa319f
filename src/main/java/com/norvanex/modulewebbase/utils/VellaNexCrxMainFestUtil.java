/*
 * Locates an extension's manifest and its best-matching locale messages file in a folder, then
 * turns the manifest text into a bean with localized strings filled in. The caller reads the
 * manifest found by findManifest itself and passes that text, plus the file from findLocales, to
 * analyzeMainFest. analyzeMainFest builds a key-to-message map from the locale file, then rewrites
 * every __MSG_key__ placeholder in the parsed manifest. Only then does it copy fields into the
 * bean. All methods are static and share no state, so calls need no set order beyond the file
 * lookups coming before parsing.
 */
package com.norvanex.modulewebbase.utils;

import android.text.TextUtils;

import com.norvanex.modulebase.beans.VellaNexCrxBean;
import com.norvanex.modulebase.utils.FileUtil;
import com.norvanex.modulebase.utils.Md5Util;
import com.norvanex.modulebase.utils.MyUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses an unpacked Chrome-style extension folder: finds manifest.json and the matching _locales
 * messages file, then maps the manifest into a VellaNexCrxBean.
 */
public class VellaNexCrxMainFestUtil {

    /**
     * Only direct children of path are scanned, and the name must match exactly, case included. If
     * path is not a readable directory, listFiles yields null and the resulting exception is
     * caught, so the method returns null just as it does when no manifest.json exists.
     */
    public static File findManifest(File path){
        try {
            File files[] = path.listFiles();
            for (int m = 0; m < files.length; m++) {
                File file = files[m];
                String filename = file.getName();
                if (TextUtils.equals("manifest.json", filename)) {
                    return file;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Tries _locales subfolders from most to least specific. For language "zh_TW" the order is
     * zh_TW, then zh-TW, then zh_CN, then en, then the first listed subfolder. Returns null only
     * when _locales itself is absent or is empty.
     */
    public static File findLocales(File path){
        String filepath = path.getAbsolutePath() + "/_locales";
        File localfile = new File(filepath);
        if(localfile.exists()){
            String language = MyUtils.getLanguage();

            String singlefilepath = filepath + "/"+ language  +"/messages.json";
            File singlefile = new File(singlefilepath);
            if(singlefile.exists())
                return singlefile;

            // Covers both separator spellings of a region code, since the language string may use
            // either "_" or "-" while the folder may use the other.
            if (language.contains("_")) {
                String singlefilepath_1 = filepath + "/"+ language.replace("_", "-")  +"/messages.json";
                File singlefile_1 = new File(singlefilepath_1);
                if (singlefile_1.exists())
                    return singlefile_1;
            } else if (language.contains("-")) {
                String singlefilepath_1 = filepath + "/"+ language.replace("-", "_")  +"/messages.json";
                File singlefile_1 = new File(singlefilepath_1);
                if (singlefile_1.exists())
                    return singlefile_1;
            }

            String singlefilepath_1 = filepath + "/"+ "zh_CN"  +"/messages.json";
            File singlefile_1 = new File(singlefilepath_1);
            if(singlefile_1.exists())
                return singlefile_1;
            String singlefilepath_2 = filepath + "/"+ "en"  +"/messages.json";
            File singlefile_2 = new File(singlefilepath_2);
            if(singlefile_2.exists())
                return singlefile_2;
            // Last resort: uses the first entry listFiles reports, whose order is unspecified.
            // This file's existence is not tested before it is returned.
            File subs[] = localfile.listFiles();
            if(subs != null && subs.length > 0){
                String singlefilepath_3 = subs[0].getAbsolutePath()  +"/messages.json";
                return new File(singlefilepath_3);
            }
        }
        return null;
    }

    /**
     * Walks nested objects recursively and rewrites each string value in place. Strings inside
     * JSONArray values, such as permission or script lists, are left unchanged. Numbers and
     * booleans are never touched.
     */
    private static void replaceString(JSONObject jsonObject, String oldStr, String newStr) throws JSONException {
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = jsonObject.get(key);
            if (value instanceof JSONObject) {
                replaceString((JSONObject) value, oldStr, newStr);
            } else if (value instanceof String) {
                // String.replace swaps every occurrence. For example, "__MSG_appName__ Lite" with
                // appName mapped to "Foo" becomes "Foo Lite".
                String newValue = ((String) value).replace(oldStr, newStr);
                jsonObject.put(key, newValue);
            }
        }

    }

    /**
     * Returns null when anything fails outside the inner catches: bad JSON, a locale entry lacking
     * "message", or a missing required field. The required fields are name, version and
     * manifest_version.
     */
    public static VellaNexCrxBean analyzeMainFest(String content,File locales) {

        try {
            HashMap<String, String> locales_set = new HashMap<>();
            VellaNexCrxBean vellaNexCrxBean = new VellaNexCrxBean();
            JSONObject obj;
            if (locales != null) {
                // The raw locale text is kept on the bean as well as being reduced to the
                // key-to-message map below.
                String locales_string = FileUtil.readFile(locales);
                vellaNexCrxBean.setLocaleString(locales_string);
                JSONObject localesobj = new JSONObject(locales_string);
                Iterator<?> it = localesobj.keys();
                while (it.hasNext()) {
                    String localeName = it.next().toString();
                    JSONObject value = localesobj.getJSONObject(localeName);
                    // Each top-level locale key must map to an object with a "message" string. One
                    // malformed entry aborts the whole parse through the outer catch.
                    String message = value.getString("message");
                    locales_set.put(localeName, message);
                }
            }
            obj = new JSONObject(content);
            // Placeholders are rewritten before any field is read, so name, description and the
            // other fields come out localized.
            if (locales_set.size() > 0) {
                Set<String> keys = locales_set.keySet();
                for (String key : keys) {
                    try {
                        String value = locales_set.get(key);
                        replaceString(obj, "__MSG_" + key + "__", value);
                    } catch (Exception e) {
                        // A failed substitution for one key only skips that key. The other keys
                        // are still applied.
                        continue;
                    }
                }
            }
            // The ID hashes the raw manifest text, not the localized object. The same manifest
            // therefore gets the same ID whatever locale file was used.
            vellaNexCrxBean.setID(Md5Util.MD5(content));
            vellaNexCrxBean.setContent(content);
            vellaNexCrxBean.setName(obj.getString("name"));
            if(obj.has("author")) {
                vellaNexCrxBean.setAuthor(obj.getString("author"));
            }
            if(obj.has("homepage_url")) {
                vellaNexCrxBean.setHomepage_url(obj.getString("homepage_url"));
            }

            if(obj.has("background")) {
                JSONObject background = obj.getJSONObject("background");
                VellaNexCrxBean.BackgroundBean backgroundBean = new VellaNexCrxBean.BackgroundBean();
                // A background page takes precedence. Scripts are read only when no page key
                // exists, so a manifest with both keeps just the page.
                if(background.has("page")) {
                    String page = background.getString("page");
                    backgroundBean.setPage(page);
                }else if(background.has("scripts")) {
                    JSONArray scripts = background.getJSONArray("scripts");
                    ArrayList<String> mScripts = new ArrayList<>();
                    for (int m = 0; m < scripts.length(); m++) {
                        mScripts.add(scripts.getString(m));
                    }
                    backgroundBean.setScripts(mScripts);
                }
                vellaNexCrxBean.setBackground(backgroundBean);
            }


            vellaNexCrxBean.setVersion(obj.getString("version"));
            vellaNexCrxBean.setManifest_version(obj.getInt("manifest_version"));
            if(obj.has("description")) {
                vellaNexCrxBean.setDescription(obj.getString("description"));
            }

            if(obj.has("permissions")) {
                ArrayList<String> mPermissions = new ArrayList<>();
                JSONArray permissions = obj.getJSONArray("permissions");
                for (int m = 0; m < permissions.length(); m++) {
                    mPermissions.add(permissions.getString(m));
                }
                vellaNexCrxBean.setPermissions(mPermissions);
            }
            if(obj.has("web_accessible_resources")) {
                ArrayList<String> mWeb_accessible_resources = new ArrayList<>();
                JSONArray web_accessible_resources = obj.getJSONArray("web_accessible_resources");
                for (int m = 0; m < web_accessible_resources.length(); m++) {
                    mWeb_accessible_resources.add(web_accessible_resources.getString(m));
                }
                vellaNexCrxBean.setWeb_accessible_resources(mWeb_accessible_resources);
            }
            if(obj.has("content_scripts")) {
                ArrayList<VellaNexCrxBean.ContentScriptsBean> mContent_scripts = new ArrayList<>();
                JSONArray content_scripts = obj.getJSONArray("content_scripts");
                for (int m = 0; m < content_scripts.length(); m++) {
                    mContent_scripts.add(analyzeContentScripts(content_scripts.getJSONObject(m)));
                }
                getSetContent_scripts(vellaNexCrxBean, mContent_scripts);
            }
            if(obj.has("icons")) {
                try {
                    JSONObject default_icon = obj.getJSONObject("icons");
                    // Picks the largest of the four listed sizes, trying 128, then 64, then 32,
                    // then 16. Any other size key leaves the icon unset.
                    if (default_icon.has("128")) {
                        vellaNexCrxBean.setIcons(default_icon.getString("128"));
                    } else if (default_icon.has("64")) {
                        vellaNexCrxBean.setIcons(default_icon.getString("64"));
                    } else if (default_icon.has("32")) {
                        vellaNexCrxBean.setIcons(default_icon.getString("32"));
                    } else if (default_icon.has("16")) {
                        vellaNexCrxBean.setIcons(default_icon.getString("16"));
                    }
                }catch (Exception e){
                    String default_icon = obj.getString("icons");
                    vellaNexCrxBean.setIcons(default_icon);
                    e.printStackTrace();
                }
            }
            if(obj.has("browser_action")) {
                JSONObject browser_action = obj.getJSONObject("browser_action");
                VellaNexCrxBean.BrowserActionBean browserActionBean = new VellaNexCrxBean.BrowserActionBean();
                if (browser_action.has("default_icon")) {
                    // default_icon may be an object of sizes, of which only 32 or 16 are used, or
                    // a single path string read in the catch below.
                    if (browser_action.has("default_icon")) {
                        try {
                            JSONObject default_icon = browser_action.getJSONObject("default_icon");
                            if (default_icon.has("32")) {
                                browserActionBean.setDefault_icon(default_icon.getString("32"));
                            } else if (default_icon.has("16")) {
                                browserActionBean.setDefault_icon(default_icon.getString("16"));
                            }
                        } catch (Exception e) {
                            String default_icon = browser_action.getString("default_icon");
                            browserActionBean.setDefault_icon(default_icon);
                        }
                    }
                }
                if(browser_action.has("default_popup")) {
                    browserActionBean.setDefault_popup(browser_action.getString("default_popup"));
                }
                if(browser_action.has("default_title")) {
                    browserActionBean.setDefault_title(browser_action.getString("default_title"));
                }
                vellaNexCrxBean.setBrowser_action(browserActionBean);
            }
            return vellaNexCrxBean;
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }


    }

    /**
     * Only forwards the list to the bean's setter.
     */
    private static void getSetContent_scripts(VellaNexCrxBean vellaNexCrxBean, ArrayList<VellaNexCrxBean.ContentScriptsBean> mContent_scripts) {
        vellaNexCrxBean.setContent_scripts(mContent_scripts);
    }

    /**
     * Each key is optional, so absent keys leave the bean's defaults in place. A present key with
     * the wrong type throws, and analyzeMainFest's outer catch then returns null.
     */
    private static VellaNexCrxBean.ContentScriptsBean analyzeContentScripts(JSONObject obj) throws Exception {
        VellaNexCrxBean.ContentScriptsBean contentScriptsBean = new VellaNexCrxBean.ContentScriptsBean();
        if(obj.has("all_frames")) {
            boolean all_frames = obj.getBoolean("all_frames");
            contentScriptsBean.setAll_frames(all_frames);
        }
        if(obj.has("js")) {
            ArrayList<String> jss = ObjToList(obj, "js");
            contentScriptsBean.setJs(jss);
        }
        if(obj.has("css")) {
            ArrayList<String> css = ObjToList(obj, "css");
            contentScriptsBean.setCss(css);
        }

        if(obj.has("matches")) {
            ArrayList<String> jss = ObjToList(obj, "matches");
            contentScriptsBean.setMatches(jss);
        }
        if(obj.has("run_at")) {
            String run_at = obj.getString("run_at");
            contentScriptsBean.setRun_at(run_at);
        }
        if(obj.has("match_about_blank")) {
            boolean match_about_blank = obj.getBoolean("match_about_blank");
            contentScriptsBean.setMatch_about_blank(match_about_blank);
        }
        return contentScriptsBean;
    }

    /**
     * Requires the named value to be a JSON array. A single string in place of an array throws,
     * and that exception propagates to the caller.
     */
    private static ArrayList<String> ObjToList(JSONObject obj, String name) throws Exception{
        JSONArray arrs = obj.getJSONArray(name);
        ArrayList<String> lists = new ArrayList<>();
        for (int m = 0; m < arrs.length(); m++) {
            lists.add(arrs.getString(m));
        }
        return lists;
    }


}
