package com.garralia.extension;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.extension.model.ExtensionInfo;
import app.util.FileUtils;
import browser.utils.VellaNexCrxMainFestUtil;
import util.LocalizationJson;

/**
 * The installed extensions: one folder per extension in the crx folder (FileUtils.getCrxDir, which
 * VellaNexCrxUtil loads and the privacy backup saves), named by the extension id and holding its
 * unpacked manifest.json, locales and files.
 */
public class ExtensionRepository {
    private static ExtensionRepository instance;

    private final File root;
    private final Map<String, ExtensionInfo> extensions = new LinkedHashMap<>();

    private ExtensionRepository(Context context) {
        root = new File(FileUtils.getCrxDir());
        reload();
    }

    public static synchronized ExtensionRepository getInstance(Context context) {
        if (instance == null) {
            instance = new ExtensionRepository(context);
        }
        return instance;
    }

    public File getRoot() {
        return root;
    }

    /**
     * Reads the extension folders again; folders without a readable manifest are skipped. Known
     * extensions keep their entry (and the port they run on); removed folders drop out.
     */
    public synchronized void reload() {
        Map<String, ExtensionInfo> known = new LinkedHashMap<>(extensions);
        extensions.clear();
        File[] dirs = root.listFiles();
        if (dirs == null) return;
        for (File dir : dirs) {
            if (!dir.isDirectory()) continue;
            ExtensionInfo info = known.containsKey(dir.getName()) ? known.get(dir.getName()) : readExtension(dir);
            if (info != null) extensions.put(info.id, info);
        }
    }

    public synchronized ExtensionInfo getInfo(String id) {
        return extensions.get(id);
    }

    public synchronized List<ExtensionInfo> getExtensions() {
        return new ArrayList<>(extensions.values());
    }

    static ExtensionInfo readExtension(File dir) {
        try {
            File manifestFile = VellaNexCrxMainFestUtil.findManifest(dir);
            if (manifestFile == null) return null;
            ExtensionInfo info = new ExtensionInfo();
            info.id = dir.getName();
            info.folder = dir.getAbsolutePath();
            info.manifest = FileUtils.readText(manifestFile);
            File messages = VellaNexCrxMainFestUtil.findLocalesMessages(dir);
            if (messages != null && messages.isFile()) {
                info.messages = FileUtils.readText(messages);
            }
            JSONObject manifest = new JSONObject(LocalizationJson.localize(info.manifest, info.messages));
            info.title = manifest.optString("name", info.id);

            JSONObject background = manifest.optJSONObject("background");
            if (background != null) {
                String page = background.optString("page", null);
                if (page != null) {
                    info.backgroundPage = page;
                    info.background = new ExtensionInfo.Background();
                    info.background.page = page;
                }
                JSONArray scripts = background.optJSONArray("scripts");
                if (scripts != null) {
                    for (int i = 0; i < scripts.length(); i++) info.backgroundScripts.add(scripts.getString(i));
                }
                // A Manifest V3 service worker runs as a background script.
                String worker = background.optString("service_worker", null);
                if (worker != null) info.backgroundScripts.add(worker);
            }

            JSONArray contentScripts = manifest.optJSONArray("content_scripts");
            if (contentScripts != null) {
                for (int i = 0; i < contentScripts.length(); i++) {
                    JSONObject entry = contentScripts.getJSONObject(i);
                    ExtensionInfo.ContentScript cs = new ExtensionInfo.ContentScript();
                    JSONArray matches = entry.optJSONArray("matches");
                    if (matches != null) {
                        for (int j = 0; j < matches.length(); j++) cs.patterns.add(matches.getString(j));
                    }
                    JSONArray js = entry.optJSONArray("js");
                    if (js != null) {
                        for (int j = 0; j < js.length(); j++) cs.files.add(js.getString(j));
                    }
                    cs.runAt = entry.optString("run_at", "document_idle");
                    info.contentScripts.add(cs);
                }
            }
            return info;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
