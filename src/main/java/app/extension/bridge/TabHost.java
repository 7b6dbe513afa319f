/*
 * Declares the tab operations the tabs bridge relies on: listing tabs as JSON, looking up tab info
 * and WebViews by id or the active view, and opening, updating and closing tabs.
 */
package app.extension.bridge;

import android.webkit.WebView;

import java.util.List;

import org.json.JSONObject;

/**
 * Tab 管理抽象类
 */
public abstract class TabHost {
    
    public abstract List<JSONObject> getTabs();
    
    public abstract JSONObject getTabInfo(int tabId);
    
    public abstract WebView getView(int tabId);

    public abstract WebView getActiveView();
    
    public abstract void updateTab(int tabId, String url, boolean active);
    
    public abstract void openTab(String url, boolean active);
    
    public abstract void closeTab(int tabId);
}
