/*
 * Turns an unpacked browser extension directory into a VellaNexCrxBean. findManifestFile locates
 * manifest.json, findMessagesFile picks one locale's messages.json, and parseManifest takes the
 * manifest text and that messages file. Before any field is read, each "__MSG_key__" placeholder
 * in the manifest's string values is replaced with the matching message text, so names and
 * descriptions come out localized. Content scripts and string arrays are read through two private
 * helpers. parseManifest returns null when a required field is absent or any JSON is malformed.
 */
package com.norvanex.modulewebbase.utils;

import android.text.TextUtils;

import com.norvanex.modulebase.beans.VellaNexCrxBean;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.FileUtils;
import app.util.HashUtils;
import app.util.WebUtils;

/**
 * 解析manifest.json
 */
public class ExtensionManifestParser {

    /**
     * 文件搜寻
     */
    public static File findManifestFile(File unzipExtensionDir) {
        // Only the top level of the directory is searched. If the directory is missing or is not a
        // directory, listFiles gives null, the resulting exception is caught, and the method
        // returns null.
        try {
            File[] files = unzipExtensionDir.listFiles();
            for (int i = 0; i < files.length; i++) {
                File itemPath = files[i];
                if (TextUtils.equals("manifest.json", itemPath.getName())) {
                    return itemPath;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 查找_locales下的messages.json
     */
    public static File findMessagesFile(File unzipExtensionDir) {
        // The search order is: the default locale name as given, then that name with "_" and "-"
        // swapped, then zh_CN, then en, then the first entry listed. For example, "en_US" tries
        // _locales/en_US, then _locales/en-US, then zh_CN, then en.
        String _localesPath = unzipExtensionDir.getAbsolutePath() + "/_locales";
        File _localesDir = new File(_localesPath);
        if (_localesDir.exists()) {
            //_locales/en/messages.json
            String location = WebUtils.getDefaultLocaleName();
            String messagesPath = _localesPath + "/" + location + "/messages.json";
            File messagesFile = new File(messagesPath);
            if (messagesFile.exists()) {
                return messagesFile;
            } else if (location.contains("_")) {
                messagesPath = _localesPath + "/" + location.replace("_", "-") + "/messages.json";
                messagesFile = new File(messagesPath);
                if (messagesFile.exists()) {
                    return messagesFile;
                }
            } else if (location.contains("-")) {
                messagesPath = _localesPath + "/" + location.replace("-", "_") + "/messages.json";
                messagesFile = new File(messagesPath);
                if (messagesFile.exists()) {
                    return messagesFile;
                }
            }
            {
                // These two fallback blocks run whichever branch above was taken, unless a file
                // was already returned.
                messagesPath = unzipExtensionDir.getAbsolutePath() + "/_locales/zh_CN/messages.json";
                messagesFile = new File(messagesPath);
                if (messagesFile.exists()) {
                    return messagesFile;
                }
            }
            {
                messagesPath = unzipExtensionDir.getAbsolutePath() + "/_locales/en/messages.json";
                messagesFile = new File(messagesPath);
                if (messagesFile.exists()) {
                    return messagesFile;
                }
            }
            // File.listFiles gives no guaranteed order, and the path built under the first entry
            // is returned without checking that it exists.
            File[] files = _localesDir.listFiles();
            if (files != null && files.length > 0) {
                return new File(files[0].getAbsolutePath() + "/messages.json");
            }
        }
        // Null here means there is no _locales directory, or no entries inside it.
        return null;
    }

    /**
     * manifest解析
     */
    public static VellaNexCrxBean parseManifest(String js, File messagesFile) {
        // Whole-method failures are caught below, and the result is then null rather than a partly
        // filled bean.
        try {
            Map<String, String> maps = new HashMap();
            VellaNexCrxBean crxBean = new VellaNexCrxBean();
            // messages.json must be an object whose entries are each objects with a "message"
            // string. For example, {"appName":{"message":"Reader"}} maps appName to Reader. An
            // entry without "message" throws, and the whole parse returns null.
            if (messagesFile != null) {
                String data = FileUtils.readFileToString(messagesFile);
                crxBean.setLocaleString(data);
                JSONObject object1 = new JSONObject(data);
                Iterator iterator0 = object1.keys();
                while (iterator0.hasNext()) {
                    String a = iterator0.next().toString();
                    JSONObject value = object1.getJSONObject(a);
                    String nameDefault = value.getString("message");
                    maps.put(a, nameDefault);
                }
            }
            JSONObject object = new JSONObject(js);
            // Each key is replaced across the whole manifest tree. A failure for one key is
            // swallowed, and the loop moves on to the next key.
            if (maps.size() > 0) {
                Iterator<String> iterator = maps.keySet().iterator();
                while (iterator.hasNext()) {
                    try {
                        String key = iterator.next();
                        String value = maps.get(key);
                        replaceMessagePlaceholder(object, "__MSG_" + key + "__", value);
                    } catch (Exception e) {
                    }
                }
            }

            // The ID is the MD5 of the raw manifest text, taken before localization. The same
            // manifest text always yields the same ID, whatever the locale.
            crxBean.setID(HashUtils.md5(js));
            // The stored content is the original text passed in. The placeholder substitutions
            // were made only on the parsed object.
            crxBean.setContent(js);
            // name, version and manifest_version are required. getString and getInt throw when a
            // key is absent, which makes the method return null.
            crxBean.setName(object.getString("name"));

            if (object.has("author")) {
                crxBean.setAuthor(object.getString("author"));
            }
            if (object.has("homepage_url")) {
                crxBean.setHomepage_url(object.getString("homepage_url"));
            }

            // When "page" is present it wins over "scripts". If neither is present, an empty
            // BackgroundBean is still set.
            if (object.has("background")) {
                JSONObject backgroundjsonobject = object.getJSONObject("background");
                VellaNexCrxBean.BackgroundBean backgroundBean = new VellaNexCrxBean.BackgroundBean();
                if (backgroundjsonobject.has("page")) {
                    backgroundBean.setPage(backgroundjsonobject.getString("page"));
                } else if (backgroundjsonobject.has("scripts")) {
                    JSONArray array = backgroundjsonobject.getJSONArray("scripts");
                    ArrayList<String> items = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        items.add(array.getString(i));
                    }
                    backgroundBean.setScripts(items);
                }
                crxBean.setBackground(backgroundBean);
            }
            crxBean.setVersion(object.getString("version"));
            crxBean.setManifest_version(object.getInt("manifest_version"));
            if (object.has("description")) {
                crxBean.setDescription(object.getString("description"));
            }

            if (object.has("permissions")) {
                ArrayList<String> items = new ArrayList<>();
                JSONArray array = object.getJSONArray("permissions");
                for (int i = 0; i < array.length(); i++) {
                    items.add(array.getString(i));
                }
                crxBean.setPermissions(items);
            }


            if (object.has("web_accessible_resources")) {
                ArrayList<String> items = new ArrayList<>();
                JSONArray array = object.getJSONArray("web_accessible_resources");
                for (int i = 0; i < array.length(); i++) {
                    items.add(array.getString(i));
                }
                crxBean.setWeb_accessible_resources(items);
            }

            if (object.has("content_scripts")) {
                ArrayList<VellaNexCrxBean.ContentScriptsBean> items = new ArrayList<>();
                JSONArray array = object.getJSONArray("content_scripts");
                for (int i = 0; i < array.length(); i++) {
                    VellaNexCrxBean.ContentScriptsBean contentScriptsBean = parseContentScript(array.getJSONObject(i));
                    items.add(contentScriptsBean);
                }
                crxBean.setContent_scripts(items);
            }

            // The largest of the sizes 128, 64, 32 and 16 is taken. A manifest listing only other
            // sizes, such as {"48":"a.png"}, leaves the icon unset. When "icons" is a plain
            // string, getJSONObject throws and the catch stores that string instead.
            if (object.has("icons")) {
                try {
                    JSONObject iconjsonobject = object.getJSONObject("icons");
                    if (iconjsonobject.has("128")) {
                        crxBean.setIcons(iconjsonobject.getString("128"));
                    } else if (iconjsonobject.has("64")) {
                        crxBean.setIcons(iconjsonobject.getString("64"));
                    } else if (iconjsonobject.has("32")) {
                        crxBean.setIcons(iconjsonobject.getString("32"));
                    } else if (iconjsonobject.has("16")) {
                        crxBean.setIcons(iconjsonobject.getString("16"));
                    }
                } catch (Exception e) {
                    crxBean.setIcons(object.getString("icons"));
                    e.printStackTrace();
                }
            }

            if (object.has("browser_action")) {
                JSONObject actionjsonobject = object.getJSONObject("browser_action");
                VellaNexCrxBean.BrowserActionBean browserActionBean = new VellaNexCrxBean.BrowserActionBean();
                // default_icon may be an object, where 32 is preferred over 16, or a plain string.
                // If it is neither, the rethrown exception reaches the outer catch and the whole
                // manifest yields null.
                if (actionjsonobject.has("default_icon")) {
                    if (actionjsonobject.has("default_icon")) {
                        try {
                            JSONObject defaulticonobject = actionjsonobject.getJSONObject("default_icon");
                            if (defaulticonobject.has("32")) {
                                browserActionBean.setDefault_icon(defaulticonobject.getString("32"));
                            } else if (defaulticonobject.has("16")) {
                                browserActionBean.setDefault_icon(defaulticonobject.getString("16"));
                            }
                        } catch (Exception e) {
                            try {
                                browserActionBean.setDefault_icon(actionjsonobject.getString("default_icon"));
                            } catch (Exception ex) {
                                throw ex;
                            }
                        }
                    }
                }
                if (actionjsonobject.has("default_popup")) {
                    browserActionBean.setDefault_popup(actionjsonobject.getString("default_popup"));
                }
                if (actionjsonobject.has("default_title")) {
                    browserActionBean.setDefault_title(actionjsonobject.getString("default_title"));
                }
                crxBean.setBrowser_action(browserActionBean);
            }
            return crxBean;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * contentScript的解析
     */
    private static VellaNexCrxBean.ContentScriptsBean parseContentScript(JSONObject contentScriptObject) throws Exception {
        // Each field is set only when its key is present. A value of the wrong JSON type throws,
        // and the exception propagates so that parseManifest returns null.
        VellaNexCrxBean.ContentScriptsBean contentScriptsBean = new VellaNexCrxBean.ContentScriptsBean();

        if (contentScriptObject.has("all_frames")) {
            contentScriptsBean.setAll_frames(contentScriptObject.getBoolean("all_frames"));
        }

        if (contentScriptObject.has("js")) {
            contentScriptsBean.setJs(getStringList(contentScriptObject, "js"));
        }

        if (contentScriptObject.has("css")) {
            contentScriptsBean.setCss(getStringList(contentScriptObject, "css"));
        }

        if (contentScriptObject.has("matches")) {

            contentScriptsBean.setMatches(getStringList(contentScriptObject, "matches"));
        }

        if (contentScriptObject.has("run_at")) {
            contentScriptsBean.setRun_at(contentScriptObject.getString("run_at"));
        }

        if (contentScriptObject.has("match_about_blank")) {
            contentScriptsBean.setMatch_about_blank(contentScriptObject.getBoolean("match_about_blank"));
        }
        return contentScriptsBean;
    }

    /**
     * Throws when the value under key is not an array, or when an element cannot be read as a
     * string.
     */
    private static ArrayList<String> getStringList(JSONObject object, String key) throws Exception {
        JSONArray array = object.getJSONArray(key);
        ArrayList<String> scripts = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            String script = array.getString(i);
            scripts.add(script);
        }
        return scripts;
    }

    // 递归替换所有字符串值中的占位符
    private static void replaceMessagePlaceholder(JSONObject json, String placeholder, String value) throws JSONException {
        // Changes json in place by replacing values under keys that already exist, so no keys are
        // added. String.replace swaps every occurrence, for example "__MSG_appName__ Lite" becomes
        // "Reader Lite". The method recurses only into nested objects, so strings inside arrays
        // and all non-string values are left unchanged.
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object valueObj = json.get(key);
            if (valueObj instanceof JSONObject) {
                replaceMessagePlaceholder((JSONObject) valueObj, placeholder, value);
            } else if (valueObj instanceof String) {
                String strValue = (String) valueObj;
                strValue = strValue.replace(placeholder, value);
                json.put(key, strValue);
            }
        }
    }

}
