/*
 * Implements the JavaBridgeImpl calls that page and extension scripts make into the hosting
 * activity. Most calls either forward to the DoSomeThing callback, which is the same context cast
 * at construction, or post sticky HomeActivityEvent messages on EventBus; extension traffic is
 * tagged with the numeric CrxWebType state and crxId, joined by "#". Other methods keep per-key
 * JSON in preferences, describe tabs as JSON, inject CSS or JS into tabs, and send OkHttp requests
 * whose results go back to the page by loading javascript: URLs into the current web view on the
 * UI thread. Shared mutable fields coordinate the calls: mIsShow lets one copy prompt show at a
 * time, infull guards fullscreen, handlers queues cross-site requests behind one permission
 * dialog, and dingyue with lastdingyue pairs a subscription prompt with its later confirmation.
 */
package com.example.modulewebExposed.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.example.moduledatabase.sp.UserPreference;
import com.example.moduledatabase.sp.UserPreferenceUa;
import com.example.moduledatabase.sp.UserPreferenceWebStorage;
import com.example.moduledatabase.sql.AccountProviderWrapper;
import com.example.moduledatabase.sql.CollectTypeProviderWrapper;
import com.example.moduledatabase.sql.MySptProviderWrapper;
import com.example.moduledatabase.sql.model.AccountBean;
import com.example.moduledatabase.sql.model.CollectTypeBean;
import com.example.moduledatabase.sql.model.JSFromNetBean;
import com.example.moduledatabase.sql.model.MySptBean;
import com.example.modulewebExposed.R;
import com.example.modulewebExposed.beans.XmlHttpBean;
import com.geek.thread.GeekThreadPools;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.interfaces.OnDismissListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.MessageDialog;
import com.kongzue.dialog.v3.Notification;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.norvanex.modulebase.beans.TwoStringBean;
import com.norvanex.modulebase.beans.VellaNexCrxTabBean;
import com.norvanex.modulebase.events.DownloadEvent;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.events.PowerBean;
import com.norvanex.modulebase.events.ShowToastMessageEvent;
import com.norvanex.modulebase.globalvariable.BaseApplication;
import com.norvanex.modulebase.sniffer.models.DetectedVideoInfo;
import com.norvanex.modulebase.utils.AppAllUseUtil;
import com.norvanex.modulebase.utils.ApplicationUtils;
import com.norvanex.modulebase.utils.ClipeBoardUtil;
import app.util.DesCipher;
import com.norvanex.modulebase.utils.IntentUtil;
import com.norvanex.modulebase.utils.Md5Util;
import com.norvanex.modulebase.utils.MyUtils;
import app.util.ToastUtils;
import com.norvanex.modulebase.utils.UUIDUtil;
import com.norvanex.modulebase.utils.UrlUtils;
import com.norvanex.modulefunc.sqls.PowerProviderWrapper;
import com.norvanex.modulefunc.utils.DonwloadSaveImg;
import com.norvanex.modulefunc.utils.SnackUtil;
import com.norvanex.modulefunc.views.photosort.PhotoSortrActivity;
import com.norvanex.modulewebbase.YjWebSettings;
import com.norvanex.modulewebbase.custom.CustWebViewChromeClient;
import com.norvanex.modulewebbase.impls.HomeActivityImpl;
import com.norvanex.modulewebbase.impls.JavaBridgeImpl;
import com.norvanex.modulewebbase.impls.TabsManagerImpls;
import com.norvanex.modulewebbase.impls.YjWebViewImpls;
import com.norvanex.modulewebbase.utils.PdfUtil;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.lang3.StringEscapeUtils;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One bridge exists per context it is built with; its methods are entry points called by script,
 * so they may run off the main thread and hop to the UI thread themselves where views are touched.
 */
public class JavaBridge implements JavaBridgeImpl {

    /**
     * The same context is cast, per method, to Activity, AppCompatActivity or HomeActivityImpl; a
     * method needing a cast the context does not support throws ClassCastException, which only
     * some methods catch.
     */
    Context mct;
    /**
     * True while a copy prompt or copy notification is on screen; setClipboard, requestCopy and
     * alertCopy return early while it is set, and every button and dismiss listener of those
     * prompts resets it to false.
     */
    boolean mIsShow;
    /**
     * Fixed at construction by casting the context, so building a bridge on a context that does
     * not implement DoSomeThing fails immediately with ClassCastException rather than on first
     * use.
     */
    private final DoSomeThing callBackValue;
    /**
     * Set as soon as fullscreen is requested and cleared only from the custom view's hidden
     * callback in dofull, so a second request during fullscreen is ignored.
     */
    boolean infull = false;
    /**
     * The web type whose getState number (0, 1 or 2) is written into extension message payloads
     * unless the page reports itself as a popup.
     */
    CrxWebType crxType;
    /**
     * Extension id appended to payloads and used as the default storage namespace; it stays null
     * with the one-argument constructor, so concatenated payloads then carry the text "null".
     */
    String crxId;

    /**
     * Bridge for an ordinary page: type NROMAL and no extension id.
     */
    public JavaBridge(Context context) {
        callBackValue = (DoSomeThing) context;
        mct = context;
        crxType = CrxWebType.NROMAL;
    }

    /**
     * Bridge for an extension page of type tp belonging to extension id, so its messages and
     * storage are scoped to that id.
     */
    public JavaBridge(Context context, CrxWebType tp, String id) {
        callBackValue = (DoSomeThing) context;
        mct = context;
        crxType = tp;
        crxId = id;
    }

    @Override
    public void showReadIcon(boolean value) {
        boolean read = UserPreference.read("READMODE", true);
        if (read)
            callBackValue.initVideoButtom(2);
    }

    @Override
    public void sendImgLists(String paths) {
        // Hands the page's image path list to the host unchanged; parsing the string is left to
        // the callback.
        callBackValue.sendImgLists(paths);
    }

    @Override
    public String getAdblockElement() {
        // Delegates to the host; hosts that keep the interface default get an empty string.
        return callBackValue.getAdblockElement();
    }

    @Override
    public void onHideElementRules(String txt) {
        // Forwarded as-is; the interface default does nothing, so hosts without adblock support
        // ignore it.
        callBackValue.onHideElementRules(txt);
    }


    @Override
    public void videoTag(final int pc) {
        // Plain pass-through of the page's video tag count to the host callback.
        callBackValue.videoTag(pc);
    }

    @Override
    public void addPostMap(String url, String parm) {
        // Stores parm under url in the application-wide post map, so a later call with the same
        // url replaces the earlier parameters.
        BaseApplication.getAppContext().getPostMap().put(url, parm);
    }

    @Override
    public void postMessage(String msg, String name, String iframeName, int source, String pagecrxType) {
        // A page reporting "pop" is tagged with POPWEB's state 1 whatever type this bridge was
        // built with; any other value, empty or null uses the bridge's own crxType.
        if (!TextUtils.isEmpty(pagecrxType) && TextUtils.equals("pop", pagecrxType)) {
            // postSticky keeps the last event of this class on EventBus, so a subscriber that
            // registers later still receives it.
            EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.POSTMESSAGE, msg, CrxWebType.POPWEB.getState() + "#" + crxId + "#" + name + "#" + source));
        } else {
            EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.POSTMESSAGE, msg, crxType.getState() + "#" + crxId + "#" + name + "#" + source));
        }

    }

    @Override
    public void postNativeMsg(String msg, String pagecrxType) {
        if (!TextUtils.isEmpty(pagecrxType) && TextUtils.equals("pop", pagecrxType)) {
            EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.POSTNATIVEMSG, msg, CrxWebType.POPWEB.getState() + "#" + crxId));
        } else {
            EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.POSTNATIVEMSG, msg, crxType.getState() + "#" + crxId));
        }

    }

    @Override
    public void portConnect(String name, String iframeName, int source, String pagecrxType) {
        if (!TextUtils.isEmpty(pagecrxType) && TextUtils.equals("pop", pagecrxType)) {
            EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.PORTCONNECT, name + "#" + iframeName + "#" + source + "#" + CrxWebType.POPWEB.getState()));
        } else {
            EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.PORTCONNECT, name + "#" + iframeName + "#" + source + "#" + crxType.getState()));
        }

    }

    @Override
    public void tabSendMsg(int tabid, String msg, int number, String pagecrxType) {
        if (!TextUtils.isEmpty(pagecrxType) && TextUtils.equals("pop", pagecrxType)) {
            EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.TABSENMSG, tabid + "#" + number + "#" + CrxWebType.POPWEB.getState(), msg));
        } else {
            EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.TABSENMSG, tabid + "#" + number + "#" + crxType.getState(), msg));
        }
    }

    @Override
    public void sendResponse(String msg, int number, String pagecrxType) {
        if (!TextUtils.isEmpty(pagecrxType) && TextUtils.equals("pop", pagecrxType)) {
            EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.SENDRESPONSE, number + "#" + CrxWebType.POPWEB.getState(), msg));
        } else {
            EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.SENDRESPONSE, number + "#" + crxType.getState(), msg));
        }
    }

    @Override
    public void saveStorage(String youhoukey, String key, String msg) {
        // The empty default lets the first save for a namespace take the branch that creates a
        // fresh one-element list.
        String read = UserPreferenceWebStorage.read(Md5Util.MD5(youhoukey), "");
        Gson gson = AppAllUseUtil.getInstance().getGson();
        if (TextUtils.isEmpty(read)) {
            ArrayList<TwoStringBean> objects = new ArrayList<>();
            TwoStringBean accountBean = new TwoStringBean(key, msg);
            objects.add(accountBean);
            String s = gson.toJson(objects);
            UserPreferenceWebStorage.save(Md5Util.MD5(youhoukey), s);
        } else {
            // The stored text must be a JSON array of TwoStringBean; a malformed value makes Gson
            // throw out of this method.
            ArrayList<TwoStringBean> beans = gson.fromJson(read, new TypeToken<ArrayList<TwoStringBean>>() {
            }.getType());
            // Only the first entry with a matching key is updated before returning, so the list is
            // rewritten once per save.
            for (TwoStringBean item : beans) {
                if (TextUtils.equals(item.getKey(), key)) {
                    item.setValue(msg);
                    String s = gson.toJson(beans);
                    UserPreferenceWebStorage.save(Md5Util.MD5(youhoukey), s);
                    return;
                }
            }
            // Reached only when no entry matched; with stored [{a:1}] and key b, the saved array
            // becomes [{a:1},{b:msg}].
            beans.add(new TwoStringBean(key, msg));
            String s = gson.toJson(beans);
            UserPreferenceWebStorage.save(Md5Util.MD5(youhoukey), s);
        }
    }

    @Override
    public String getStorage(String youhoukey, String key) {
        // key is not used; the whole stored array for the namespace is returned, or "[]" when
        // nothing has been saved yet.
        String read = UserPreferenceWebStorage.read(Md5Util.MD5(youhoukey), "[]");

        return read;
    }

    @Override
    public void saveCrxStorage(String innercrxId, String key, String msg) {
        // Storage slot is the MD5 of the extension id followed directly by key: an empty
        // innercrxId falls back to this bridge's crxId, so ("", "color") on extension "e1" hashes
        // "e1color".
        UserPreferenceWebStorage.save(Md5Util.MD5((TextUtils.isEmpty(innercrxId) ? crxId : innercrxId) + key), msg);
    }

    @Override
    public String getCrxStorage(String innercrxId, String key) {
        // Same slot derivation as saveCrxStorage so a value written there is read back here; an
        // unset slot yields the empty string.
        String read = UserPreferenceWebStorage.read(Md5Util.MD5((TextUtils.isEmpty(innercrxId) ? crxId : innercrxId) + key), "");

        return read;
    }

    @Override
    public String contextMenu(String type, String msg) {
        // Type and extension id are joined as type#crxId and the menu text rides as the second
        // event field; nothing is returned to the script.
        EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.CONTEXTMENU, type + "#" + crxId, msg));
        return null;
    }


    @Override
    public String getSomeThing(String key, String msg) {
        // The extension id is appended to the key as key#crxId so the host can tell which
        // extension is asking.
        return callBackValue.getBackMothed(key + "#" + crxId, msg);
    }


    @Override
    public String tabGet(int tabId) {
        if (tabId >= 1000)
            tabId = tabId - 1000;
        Gson gson = new Gson();
        try {
            VellaNexCrxTabBean vellaNexCrxTabBean = new VellaNexCrxTabBean();
            // Any failure here, such as a context that is not HomeActivityImpl or a position with
            // no tab, lands in the catch and the script receives "{}".
            TabsManagerImpls tabsManager = ((HomeActivityImpl) mct).getTabsManager();
            int last = tabsManager.indexOfCurrentTab();
            YjWebViewImpls currentTab;
            if (tabId != -1)
                currentTab = tabsManager.getTabAtPosition(tabId);
            else
                currentTab = tabsManager.getCurrentTab();
            int currentTab_index = tabsManager.indexOfTab(currentTab);
            String url = currentTab.getUrl();
            // Audible, auto-discardable, group, window and pinned are fixed values rather than
            // read from the tab.
            vellaNexCrxTabBean.setAudible(true);
            vellaNexCrxTabBean.setAutoDiscardable(true);
            vellaNexCrxTabBean.setGroupId(0);
            vellaNexCrxTabBean.setHeight(currentTab.getHeight());
            // Re-adding 1000 makes the id round-trip: the tab at position 2 reports id 1002, and
            // passing 1002 back reaches position 2 again.
            vellaNexCrxTabBean.setId(currentTab_index + 1000);
            vellaNexCrxTabBean.setUrl(url);
            vellaNexCrxTabBean.setIndex(currentTab_index);
            // Selected and active are both true only when the described tab is the current tab.
            vellaNexCrxTabBean.setSelected(last == currentTab_index);
            vellaNexCrxTabBean.setWindowId(0);
            vellaNexCrxTabBean.setActive(last == currentTab_index);
            vellaNexCrxTabBean.setPinned(false);
            return gson.toJson(vellaNexCrxTabBean);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "{}";
    }

    @Override
    public String insertCSS(int tabId, String css) {
        int finalPos = tabId >= 1000 ? tabId - 1000 : tabId;
        try {
            TabsManagerImpls tabsManager = ((HomeActivityImpl) mct).getTabsManager();
            final YjWebViewImpls currentTab = tabsManager.getCurrentTab();
            // Element id comes from the MD5 of the css text, so inserting the same css twice
            // produces the same id and the injected script skips it the second time.
            String id = "a" + Md5Util.MD5(css);
            int finalPos1 = finalPos;
            if (!(mct instanceof HomeActivityImpl))
                return null;
            ((HomeActivityImpl) mct).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String url = currentTab.getUrl();
                        if (!TextUtils.isEmpty(url)) {
                            String temp = UrlUtils.getHostAndPath(url);
                            // Pages matching the sniff white list by full url or host-and-path get
                            // no injected style.
                            boolean isSniffWhite = com.norvanex.modulefunc.activitys.BaseApplication.getAppContext().getIsSniffWhite(url, temp);
                            if (isSniffWhite)
                                return;
                        }
                        // Injection waits until load progress is above 50; at 30 the call re-runs
                        // itself after 800 ms, and repeats that way until progress passes 50 or
                        // the tab errors.
                        if (currentTab.getProgress() > 50) {
                            currentTab.loadJs("javascript:if(!document.querySelector(\"#" + id + "\")){var style=document.createElement(\"style\");style.id=\""
                                    + id + "\";style.innerHTML=\""
                                    + ((HomeActivityImpl) mct).escapeJava(css) + "\";document.head.appendChild(style)}");

                        } else {
                            com.norvanex.modulefunc.activitys.BaseApplication.getAppContext().getHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        insertCSS(finalPos1, css);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            }, 800);
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The return value is the same text whether injection happened, was skipped or failed.
        return "succss";
    }


    @Override
    public synchronized String insertJs(int tabId, String js, String funid) {
        int finalPos = tabId >= 1000 ? tabId - 1000 : tabId;
        try {
            TabsManagerImpls tabsManager = ((HomeActivityImpl) mct).getTabsManager();
            final YjWebViewImpls currentTab = finalPos != -1 ? tabsManager.getTabAtPosition(finalPos) : tabsManager.getCurrentTab();
            ((HomeActivityImpl) mct).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // With no tab at that position the script's callback is never invoked.
                    if (currentTab != null) {
                        currentTab.evaluateJavascript(js, new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {
                                // value is JSON text from evaluateJavascript, so placing it inside
                                // [ ] yields a valid array literal in the event script.
                                EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.BACKDOJS, "var yjvhuvrvirfun = yujiancrx.tabs.scriptCallBack['" + funid + "'];" + "if(yjvhuvrvirfun){yjvhuvrvirfun([" + value + "]);delete  yujiancrx.tabs.scriptCallBack['" + funid + "']}"));

                            }
                        });
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The returned text is constant and does not reflect the evaluation, which completes
        // later.
        return "18";
    }


    @Override
    public String tabQuery(String pram) {
        Gson gson = new Gson();
        try {
            JSONObject jsonObject = new JSONObject(pram);
            ArrayList<VellaNexCrxTabBean> vellaNexCrxTabBeans = new ArrayList<VellaNexCrxTabBean>();
            if (jsonObject.has("active")) {
                VellaNexCrxTabBean vellaNexCrxTabBean = new VellaNexCrxTabBean();
                TabsManagerImpls tabsManager = ((HomeActivityImpl) mct).getTabsManager();
                int last = tabsManager.indexOfCurrentTab();
                YjWebViewImpls currentTab = tabsManager.getCurrentTab();
                String url = currentTab.getUrl();
                vellaNexCrxTabBean.setAudible(true);
                vellaNexCrxTabBean.setAutoDiscardable(true);
                vellaNexCrxTabBean.setGroupId(0);
                vellaNexCrxTabBean.setActive(true);
                vellaNexCrxTabBean.setHeight(currentTab.getHeight());
                // The id uses the same 1000 offset as tabGet, so it can be passed straight back to
                // tabGet, insertCSS or insertJs.
                vellaNexCrxTabBean.setId(last + 1000);
                vellaNexCrxTabBean.setUrl(url);
                vellaNexCrxTabBean.setIndex(last);
                vellaNexCrxTabBean.setSelected(true);
                vellaNexCrxTabBean.setWindowId(0);
                vellaNexCrxTabBean.setPinned(false);

                vellaNexCrxTabBeans.add(vellaNexCrxTabBean);
            }
            return gson.toJson(vellaNexCrxTabBeans);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "[]";
    }

    @Override
    public void doLoginKey() {
        callBackValue.doLoginKey();
    }

    @Override
    public int nightMode() {
        // Reports night mode as 1 or 0 because the script side receives a number here; inNightMode
        // gives the same flag as a boolean.
        return com.norvanex.modulefunc.activitys.BaseApplication.getAppContext().isNightMode() ? 1 : 0;
    }

    @Override
    public void addTab(String txt) {
        // Opens a new tab through the home activity's event subscriber instead of touching tabs
        // directly.
        EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.TOURLADDTAB, txt));
    }

    @Override
    public String addon(final String value) {
        // Outside the main activity, navigation to home is started first and the ADDON event
        // follows after 1000 ms, giving the home activity time to come up and subscribe; the event
        // is sticky as well.
        if (!MyUtils.isMainAcitivity(mct)) {
            IntentUtil.goHome(mct, callBackValue.getCurrentUrl());
            com.norvanex.modulefunc.activitys.BaseApplication.getAppContext().getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.ADDON, value));

                }
            }, 1000);

        } else {
            EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.ADDON, value));
        }

        // Always reports success; installation itself happens in whatever handles the ADDON event.
        return "success";
    }

    @Override
    public boolean scriptInstalled(String key) {
        try {
            String currentUrl = callBackValue.getCurrentUrl();
            String singledianHost = UrlUtils.getSingledianHost(currentUrl);

            ArrayList<MySptBean> mySptBeanse = MySptProviderWrapper.get();

            for (int i = 0; i < mySptBeanse.size(); i++) {
                String jsname = mySptBeanse.get(i).getDetail().getJsname();
                if (jsname.contains(" Id " + key) && jsname.contains(" From " + singledianHost)) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    @Override
    public String getInstalledAddonID() {
        // Collects the text after " Id " from each stored script name that also contains " From
        // <current host>", comma-joined and bracketed; a name "Demo Id 7 From a.com" contributes
        // "7 From a.com".
        String ids = "";
        try {
            String currentUrl = callBackValue.getCurrentUrl();
            String singledianHost = UrlUtils.getSingledianHost(currentUrl);

            ArrayList<MySptBean> mySptBeanse = MySptProviderWrapper.get();

            for (int i = 0; i < mySptBeanse.size(); i++) {
                String jsname = mySptBeanse.get(i).getDetail().getJsname();
                if (jsname.contains(" Id ") && jsname.contains(" From " + singledianHost)) {
                    // Only the part after the first " Id " is taken, so everything following it in
                    // the name becomes part of the entry.
                    String s = jsname.split(" Id ")[1];
                    if (!TextUtils.isEmpty(ids))
                        ids = ids + "," + s;
                    else
                        ids = "[" + s;
                }
            }
        } catch (Exception e) {
        }
        return ids + "]";
    }

    @Override
    public void addAdCount(String txt) {
        ((HomeActivityImpl) mct).setAdCount(txt);
    }

    @Override
    public void addBookMark(String txt) {
        callBackValue.addBookMark(txt);
    }

    @Override
    public void GoSearch(String txt) {
        // Logged before forwarding; the query text is not otherwise changed.
        Log.e("GoSearch", txt);
        callBackValue.goSearch(txt);
    }

    @Override
    public void readPic() {
        callBackValue.readPic();
    }

    @Override
    public void gettxTvTitle(String url, String name) {
        callBackValue.gettxTvTitle(url, name);
    }

    @Override
    public void getDom(String txt) {
        // Element description from the page goes to the host's blockDom callback, which decides
        // how to hide it.
        callBackValue.blockDom(txt);
    }

    @Override
    public void copytext(String txt, String title) {
        // The copied text and title go to the host's web view menu callback rather than to the
        // clipboard here.
        callBackValue.webviewMenu(txt, title);
    }


    @Override
    public void callback(String title) {
        // Named callback but it opens reading mode with the given title via goRead.
        callBackValue.goRead(title);
    }

    @Override
    public void addhtml(String txt) {
        // Passes the page-supplied text to the host's addhtmlView callback unchanged.
        callBackValue.addhtmlView(txt);
    }

    @Override
    public void copycallback(String title) {
        // Forwards the copy callback's title to the host's copycall.
        callBackValue.copycall(title);
    }

    @Override
    public void downcallback() {
        // These six engine up/down callbacks only write log lines and change no state.
        Log.e("downcallback", "downcallback");
    }

    @Override
    public void upcallback() {
        Log.e("upcallback", "downcallback");
    }

    @Override
    public void sysdowncallback() {
        Log.e("sysdowncallback", "downcallback");
    }

    @Override
    public void sysupcallback() {
        Log.e("sysupcallback", "downcallback");
    }

    @Override
    public void x5downcallback() {
        Log.e("x5downcallback", "downcallback");
    }

    @Override
    public void x5upcallback() {
        Log.e("x5upcallback", "downcallback");
    }

    @Override
    public void sysOnlongClick(String addom, int type, String directdom) {
        // The system, x5 and cs long-click entry points all share one host callback with identical
        // arguments.
        callBackValue.OnlongClick(addom, type, directdom);
    }

    @Override
    public void x5OnlongClick(String addom, int type, String directdom) {
        callBackValue.OnlongClick(addom, type, directdom);
    }

    @Override
    public void csOnlongClick(String addom, int type, String directdom) {
        callBackValue.OnlongClick(addom, type, directdom);
    }

    @Override
    public void syslog(final String title) {
        ((Activity) mct).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showLongToast(mct, title);
            }
        });

    }

    @Override
    public void syssendLongPress(int x, int y) {
        // Long-press screen coordinates are forwarded unchanged to the host.
        callBackValue.LongPress(x, y);
    }

    @Override
    public void sysonSelectTextChange(String title, String content) {
        // The selection title and content are logged together, then passed on to the host's
        // SelectTextChange.
        Log.e("js_TextChange", title + content);
        callBackValue.SelectTextChange(title, content);

    }

    @Override
    public boolean sysadBlockActived() {
        return true;
    }

    @Override
    public boolean sysinWhiteList(String host) {
        return true;
    }

    @Override
    public void sysaddMenu(final String name, final String funcname) {
        // Registers a page-provided plugin menu entry; funcname is kept with it so the host can
        // call that function later.
        callBackValue.addPlugMenu(name, funcname);
    }

    @Override
    public void sysaddTagToResource(final String url, String tag) {
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(tag)) {
            GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
                @Override
                public void run() {
                    ((HomeActivityImpl) mct).sniffer(url, false, null, DetectedVideoInfo.OriginType.JS, null);
                }
            });
            Log.e("sysaddTagToResource", tag + ":" + url);
        }
    }

    @Override
    public void sysnotifyHasVideoTag(String result) {
        Log.e("sysnotifyHasVideoTag", result);
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                try {
                    List templist = Arrays.asList(new Gson().fromJson(result, String[].class));
                    ArrayList arrayList = new ArrayList<>(templist);
                    for (int i = 0; i < arrayList.size(); i++)
                        ((HomeActivityImpl) mct).sniffer(arrayList.get(i).toString(), false, null, DetectedVideoInfo.OriginType.JS, null);
                } catch (Exception e) {
                }

            }
        });
    }

    @Override
    public void sysonSubmitData(String url, String extra) {
    }


    @Override
    public String sysloadFormData(String url) {
        String detail = "";
        try {
            String temphost = UrlUtils.getHostAndPath(url);
            String pageHost = UrlUtils.getHostAndPath(callBackValue.getCurrentUrl());
            // An empty host-and-path or a mismatch with the current page returns "" before the
            // account store is read.
            if (TextUtils.isEmpty(temphost) || !TextUtils.equals(temphost, pageHost))
                return detail;
            AccountBean byHost = AccountProviderWrapper.getByHost(temphost);
            DesCipher des = new DesCipher(temphost + "moujiji");
            detail = des.decrypt(byHost.getDetail());
        } catch (Exception e) {

        }
        return detail;
    }

    @Override
    public void saveLogin(String host) {
        // Only text starting with "{" is accepted, so plain host strings are ignored; accepted
        // text is stored in preferences before the host callback runs.
        if (!TextUtils.isEmpty(host) && host.startsWith("{")) {
            UserPreference.saveLoginMsg(host);
            callBackValue.saveLogin(host);
        }
    }

    @Override
    public void QQLogin() {
        callBackValue.QQLogin();
    }

    @Override
    public String getLoginKey() {
        // The login key comes from the host callback unchanged.
        return callBackValue.getLoginKey();
    }

    /**
     * Shared client for cross-site script requests, created on first use by getOkHttp and reused
     * afterwards.
     */
    OkHttpClient okHttpClient;

    @Override
    public void xmlhttpRequest(String key, String mothed, String url, String data, String headerd, String number) {
        if (TextUtils.isEmpty(key) || TextUtils.equals(key, "#yujiankey#"))
            return;
        ArrayList<JSFromNetBean> jScode_list = com.norvanex.modulefunc.utils.AppAllUseUtil.getInstance().getJScode_list();
        String jsname = null;
        // No break, so if several scripts share the key the last one's name is shown in the
        // dialog.
        for (JSFromNetBean item : jScode_list) {
            if (TextUtils.equals(item.getJskey(), key)) {
                jsname = item.getJsname();
            }
        }
        if (TextUtils.isEmpty(jsname))
            return;


        XmlHttpBean xmlHttpBean = new XmlHttpBean(key, mothed, url, data, headerd, number);
        // This preference is written by the dialog's third button, after which requests from the
        // same key skip the dialog.
        if (UserPreference.read("kuayu" + key, false)) {
            sendKuaYuMsg(xmlHttpBean);
            return;
        }

        String finalJsname = jsname;
        // Requests queue while a dialog is open: three calls before the user answers produce one
        // dialog, and the answer applies to all three.
        if (handlers == null)
            handlers = new ArrayList<>();
        handlers.add(xmlHttpBean);
        // a permission dialog is already pending for earlier requests
        if (handlers.size() > 1)
            return;
        ((AppCompatActivity) mct).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String string1 = mct.getResources().getString(R.string.kuayumsg);
                String format = String.format(string1, finalJsname);
                // Three buttons: the first sends the queue once, the second drops it, the third
                // stores consent for this key and then sends; setCancelable(false) forces one of
                // them.
                MessageDialog message = MessageDialog.show((AppCompatActivity) mct, mct.getResources().getString(R.string.tip), format,
                        mct.getResources().getString(R.string.sure), mct.getResources().getString(R.string.deny),
                        mct.getResources().getString(R.string.foreveragree));

                message.setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                    @Override
                    public boolean onClick(BaseDialog baseDialog, View v) {
                        for (XmlHttpBean item : handlers) {
                            sendKuaYuMsg(item);
                        }
                        // Clearing after the answer lets the next request open a fresh dialog,
                        // because the size check above then sees one entry.
                        handlers.clear();
                        return false;
                    }
                }).setOnCancelButtonClickListener(new OnDialogButtonClickListener() {
                    @Override
                    public boolean onClick(BaseDialog baseDialog, View v) {
                        handlers.clear();
                        return false;
                    }
                }).setOnOtherButtonClickListener(new OnDialogButtonClickListener() {
                    @Override
                    public boolean onClick(BaseDialog baseDialog, View v) {
                        UserPreference.save("kuayu" + key, true);
                        for (XmlHttpBean item : handlers) {
                            sendKuaYuMsg(item);
                        }
                        handlers.clear();
                        return false;
                    }
                }).setCancelable(false);

            }
        });


    }

    /**
     * Requests waiting on the consent dialog, created lazily on the first request; entries are
     * removed only by the dialog buttons.
     */
    List<XmlHttpBean> handlers;


    /**
     * Sends one queued request with the target host's cookies from the current web view and
     * reports the outcome to every window.tempApi entry's GM.xmlhttpRespondV3 as a JSON string,
     * falling back to xmlhttpRespondV2 with separate arguments if the JSON could not be built.
     */
    public void sendKuaYuMsg(XmlHttpBean item) {
        item.getYujiankey();
        String mothed = item.getMethod();
        String url = item.getUrl();
        String data = item.getData();
        String headerd = item.getHeaderd();
        String number = item.getNumber();
        String cookie = "";
        try {

            // Failure to read the host or the cookie is caught and leaves cookie empty, so the
            // request still goes out without a Cookie header.
            URL url1 = new URL(url);
            String host = url1.getHost();
            cookie = ((HomeActivityImpl) mct).getCurrentWebView().getCookie(host);


        } catch (Exception e) {
            e.printStackTrace();
        }


        // A body is attached only for POST with non-empty data; other methods send just the url
        // and headers.
        Request.Builder requestbuilder = new Request.Builder().url(url);
        if (!TextUtils.isEmpty(data)) {
            if (TextUtils.equals(mothed, "POST")) {


                boolean dojson = false;
                try {
                    // Parsing only tests the text; the original data string is sent verbatim with
                    // a JSON content type when it is a valid object or, below, a valid array.
                    JSONObject jsonObject = new JSONObject(data);
                    MediaType JSON = MediaType.parse("application/json;charset=utf-8");
                    RequestBody requestBody = RequestBody.create(JSON, data);
                    requestbuilder.post(requestBody);
                    dojson = true;
                } catch (Exception e) {
                }

                if (!dojson) {
                    try {
                        JSONArray jsonArray = new JSONArray(data);
                        MediaType JSON = MediaType.parse("application/json;charset=utf-8");
                        RequestBody requestBody = RequestBody.create(JSON, data);
                        requestbuilder.post(requestBody);
                        dojson = true;
                    } catch (Exception e) {
                    }
                }


                // Fallback form encoding: "a=1&b=x%20y" becomes fields a and b with values decoded
                // first, and a pair without "=" such as "flag" becomes a field with an empty
                // value.
                if (!dojson) {
                    try {

                        String[] datas;
                        if (data.contains("&"))
                            datas = data.split("&");
                        else {
                            datas = new String[1];
                            datas[0] = data;
                        }

                        FormBody.Builder builder = new FormBody.Builder();
                        for (int i = 0; i < datas.length; i++) {
                            // Only the part between the first and second "=" becomes the value, so
                            // "a=b=c" sends "b".
                            String[] sps = datas[i].split("=");
                            String value = "";
                            if (sps.length > 1)
                                value = URLDecoder.decode(sps[1]);
                            builder.addEncoded(sps[0], value);
                        }
                        RequestBody body = builder.build();
                        requestbuilder.post(body);
                    } catch (Exception e) {

                    }
                }
            }
        }
        // Headers are built when either a header string or a cookie exists, so a request with only
        // cookies still gets a header set.
        if (!TextUtils.isEmpty(headerd) || !TextUtils.isEmpty(cookie)) {
            Headers.Builder headerBuilder = new Headers.Builder();
            String[] headerds;
            if (TextUtils.isEmpty(headerd))
                headerds = new String[0];
            else if (headerd.contains("&"))
                headerds = headerd.split("&");
            else {
                headerds = new String[1];
                headerds[0] = headerd;
            }
            for (int i = 0; i < headerds.length; i++) {
                try {
                    String[] sps = headerds[i].split("=");
                    String value = "";
                    // Header values may themselves contain "=": "X-Sig=a=b" splits into three
                    // parts and is rejoined to name X-Sig, value "a=b".
                    if (sps.length == 2) {
                        value = sps[1];
                    } else if (sps.length == 1) {
                        value = "";
                    } else if (sps.length > 2) {
                        for (int stindex = 1; stindex < sps.length; stindex++) {
                            value = value + (stindex == 1 ? "" : "=") + sps[stindex];
                        }
                    }
                    // Invalid header names or values make Headers.Builder throw; the catch drops
                    // only that header and keeps the rest.
                    headerBuilder.add(sps[0], value);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            // The page's Cookie header comes from the web view store and is added after parsed
            // headers, so a Cookie given by the script is sent alongside it.
            if (!TextUtils.isEmpty(cookie))
                headerBuilder.add("Cookie", cookie);
            Headers headers = headerBuilder.build();
            // headers() replaces the whole header set on the builder, which is why the cookie is
            // merged in before this point.
            requestbuilder.headers(headers);
        }
        OkHttpClient okHttpClient = getOkHttp();
        Request request = requestbuilder.build();
        Call call = okHttpClient.newCall(request);
        // enqueue runs the callbacks on OkHttp's worker threads, so each result is posted back to
        // the UI thread before touching the web view.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, IOException e) {
                String failJson = null;
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("responseText", "");
                    jsonObject.put("number", number);
                    jsonObject.put("code", 0);
                    jsonObject.put("header", "");
                    jsonObject.put("url", StringEscapeUtils.escapeJava(item.getUrl()));
                    failJson = jsonObject.toString();
                } catch (Exception ex) {

                }
                final String finalFailJson = failJson;
                ((Activity) mct).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TipDialog.dismiss();
                        if (finalFailJson != null)
                            ((HomeActivityImpl) mct).getCurrentWebView().loadJs("javascript:for(var m =0;m<window.tempApi.length;m++){window.tempApi[m].GM.xmlhttpRespondV3('" + finalFailJson + "')}");
                    }
                });
            }

            @Override
            public void onResponse(final Call call, final Response response) throws IOException {
                // The body is read fully into memory before parsing; escapeJava turns quotes and
                // line breaks into escapes so the text can sit inside a JavaScript string literal.
                final String application = response.body().string();
                String escapedBody = StringEscapeUtils.escapeJava(application);

                final Headers responseHeaders = response.headers();
                final String headerstring = org.apache.commons.lang3.StringEscapeUtils.escapeJava(responseHeaders.toString());
                final int code = response.code();
                // A Location header in the returned response replaces the reported url, so a 302
                // answer reports its target.
                String location = responseHeaders.get("Location");
                String finalurl = item.getUrl();
                if (!TextUtils.isEmpty(location))
                    finalurl = location;
                final String finalurl1 = StringEscapeUtils.escapeJava(finalurl);

                final String finalAppLication = escapedBody;
                String json = null;
                try {
                    JSONObject jsonObject = new JSONObject();
                    // Single quotes in the body become a typographic quote because the JSON is
                    // later wrapped in a single-quoted literal; remaining quotes in other fields
                    // are backslash-escaped at delivery.
                    jsonObject.put("responseText", escapedBody.replaceAll("'", "’"));
                    jsonObject.put("number", number);
                    jsonObject.put("code", code);
                    jsonObject.put("header", headerstring);
                    jsonObject.put("url", finalurl1);
                    json = jsonObject.toString();
                } catch (Exception ex) {

                }
                final String finalJson = json;
                Activity mct = ((Activity) JavaBridge.this.mct);
                Runnable respond;
                respond = new Runnable() {
                    @Override
                    public void run() {
                        // The V2 path only runs when building the JSON object threw; it passes
                        // body, number, code, headers and url as separate quoted arguments.
                        if (finalJson == null) {
                            ((HomeActivityImpl) mct).getCurrentWebView().loadJs("javascript:for(var m =0;m<window.tempApi.length;m++){window.tempApi[m].GM.xmlhttpRespondV2(\"" + finalAppLication + "\",\"" + number + "\"," + code + ",\"" + headerstring + "\",\"" + finalurl1 + "\")}");

                        } else {

                            ((HomeActivityImpl) mct).getCurrentWebView().loadJs("javascript:for(var m =0;m<window.tempApi.length;m++){window.tempApi[m].GM.xmlhttpRespondV3('" + finalJson.replace("'", "\\'") + "')}");

                        }
                    }
                };
                mct.runOnUiThread(respond);
                // The response is closed after its body has been read and the reply has been
                // posted to the UI thread.
                response.close();
            }
        });
    }


    /**
     * Lazily builds the client on first call and returns the same instance after; timeouts are
     * given in seconds.
     */
    private OkHttpClient getOkHttp() {
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient().newBuilder().
                    connectTimeout(5000, TimeUnit.SECONDS).
                    readTimeout(5000, TimeUnit.SECONDS).
                    build();
        }
        return okHttpClient;
    }

    @Override
    public void HttpRequest(final String callback, final String mothed, final String url, String data, String headerd) {
        WaitDialog.show((AppCompatActivity) mct, "loading...").setCancelable(true);
        Request.Builder requestbuilder = new Request.Builder().url(url);
        if (!TextUtils.isEmpty(data)) {
            if (mothed.equals("POST")) {
                String[] datas;
                if (data.contains("&"))
                    datas = data.split("&");
                else {
                    datas = new String[1];
                    datas[0] = data;
                }
                FormBody.Builder builder = new FormBody.Builder();
                for (int i = 0; i < datas.length; i++) {
                    String[] sps = datas[i].split("=");
                    // A pair without "=" becomes a field with an empty value, and any text after a
                    // second "=" is dropped.
                    builder.add(sps[0], sps.length > 1 ? sps[1] : "");
                }
                RequestBody body = builder.build();
                requestbuilder.post(body);
            }
        }
        if (!TextUtils.isEmpty(headerd)) {
            Headers.Builder headerBuilder = new Headers.Builder();
            String[] headerds;
            if (headerd.contains("&"))
                headerds = headerd.split("&");
            else {
                headerds = new String[1];
                headerds[0] = headerd;
            }
            for (int i = 0; i < headerds.length; i++) {
                String[] sps = headerds[i].split("=");
                headerBuilder.add(sps[0], sps.length > 1 ? sps[1] : "");
            }
            Headers headers = headerBuilder.build();
            requestbuilder.headers(headers);
        }
        OkHttpClient okHttpClient = new OkHttpClient().newBuilder().
                connectTimeout(5000, TimeUnit.SECONDS).
                readTimeout(5000, TimeUnit.SECONDS).
                build();
        Request request = requestbuilder.build();
        Call call = okHttpClient.newCall(request);
        // The wait dialog is dismissed through TipDialog.dismiss in both outcomes before the page
        // callback runs.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, IOException e) {
                ((Activity) mct).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TipDialog.dismiss();
                        ((HomeActivityImpl) mct).getCurrentWebView().loadJs("javascript:" + callback + "('fail');");
                    }
                });

            }

            //子线程中运行的
            @Override
            public void onResponse(final Call call, final Response response) throws IOException {
                final String application = response.body().string();
                ((Activity) mct).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TipDialog.dismiss();
                        ((HomeActivityImpl) mct).getCurrentWebView().loadJs("javascript:" + callback + "(JSON.stringify(JSON.parse(" + JSONObject.quote(application) + ")));");
                    }
                });
                response.close();

            }
        });
    }

    @Override
    public int getVerCode() {
        int mVersion = -1;
// 获取packagemanager的实例
        PackageManager packageManager = com.norvanex.modulefunc.activitys.BaseApplication.getAppContext().getPackageManager();
        PackageInfo packInfo;
        try {
            packInfo = packageManager.getPackageInfo(com.norvanex.modulefunc.activitys.BaseApplication.getAppContext().getPackageName(), 0);
            mVersion = packInfo.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return mVersion;
    }


    @Override
    public void download(String url, String name) {
        DownloadEvent downloadEvent = new DownloadEvent();
        downloadEvent.setName(name);
        downloadEvent.setUrl(url);
        EventBus.getDefault().post(downloadEvent);
    }

    @Override
    public String chargeKey(String sb) {
        // Derived key is MD5 of the concatenation of MD5 of a fixed string and MD5 of sb, so the
        // same input always gives the same 32-character hex text.
        return Md5Util.MD5(Md5Util.MD5("placeholder-salt") + Md5Util.MD5(sb));
    }

    @Override
    public int addname(String name) {
        if (!TextUtils.isEmpty(name)) {
            CollectTypeBean collectTypeBean = new CollectTypeBean(0, name, "", System.currentTimeMillis() + "");
            int set = CollectTypeProviderWrapper.set(collectTypeBean);
            return set;
        }
        return -1;
    }

    @Override
    public boolean inNightMode() {
        // Same flag nightMode exposes as 1 or 0, returned here as a boolean.
        return com.norvanex.modulefunc.activitys.BaseApplication.getAppContext().isNightMode();
    }

    @Override
    public void sysnotifyVideoTimeUpdate(long currentTime, long duration) {
        callBackValue.setVideoTime(currentTime, duration);
    }

    @Override
    public void setUa(String setua) {
        // Changes only the current web view's settings and is not stored; setSingleUa keeps a
        // per-host agent in preferences instead.
        YjWebSettings settings = ((HomeActivityImpl) mct).getCurrentWebView().getSettings();
        settings.setUserAgentString(setua);
    }

    @Override
    public void HttpUrlRequest(final String callback, final String mothed, final String url, String data, String headerd) {
        Request.Builder requestbuilder = new Request.Builder().url(url);
        if (!TextUtils.isEmpty(data)) {
            if (mothed.equals("POST")) {
                data = data.trim();
                if (data.startsWith("[") || data.startsWith("{")) {
                    MediaType JSON = MediaType.parse("application/json;charset=utf-8");
                    RequestBody requestBody = RequestBody.create(JSON, data);
                    requestbuilder.post(requestBody);
                } else {
                    String[] datas;
                    if (data.contains("&"))
                        datas = data.split("&");
                    else {
                        datas = new String[1];
                        datas[0] = data;
                    }
                    FormBody.Builder builder = new FormBody.Builder();
                    for (int i = 0; i < datas.length; i++) {
                        try {
                            String[] sps = datas[i].split("=");
                            // Pairs or headers lacking "=" throw ArrayIndexOutOfBoundsException
                            // here, are logged and skipped, so "a=1&flag" sends only a.
                            builder.add(sps[0], sps[1]);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    RequestBody body = builder.build();
                    requestbuilder.post(body);
                }

            }
        }
        if (!TextUtils.isEmpty(headerd)) {
            Headers.Builder headerBuilder = new Headers.Builder();
            String[] headerds;
            if (headerd.contains("&"))
                headerds = headerd.split("&");
            else {
                headerds = new String[1];
                headerds[0] = headerd;
            }
            for (int i = 0; i < headerds.length; i++) {
                try {
                    String[] sps = headerds[i].split("=");
                    headerBuilder.add(sps[0], sps[1]);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            Headers headers = headerBuilder.build();
            requestbuilder.headers(headers);
        }
        OkHttpClient okHttpClient = new OkHttpClient().newBuilder().
                connectTimeout(5000, TimeUnit.SECONDS).
                readTimeout(5000, TimeUnit.SECONDS).
                build();
        Request request = requestbuilder.build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, IOException e) {
                ((Activity) mct).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((HomeActivityImpl) mct).getCurrentWebView().loadJs("javascript:" + callback + "('fail');");
                    }
                });

            }

            //子线程中运行的
            @Override
            public void onResponse(final Call call, final Response response) throws IOException {
                // The pattern removes every whitespace character, including spaces inside strings,
                // so a body "a b\n" becomes "ab" before escaping.
                Pattern p = Pattern.compile("\\s*|\t|\r|\n");
                String temp = response.body().string();
                String application = p.matcher(temp).replaceAll("");
                // escapeEcmaScript escapes quotes and backslashes so the text can be embedded in
                // the single-quoted literal assigned to string.
                application = StringEscapeUtils.escapeEcmaScript(application);

                final String finalApplication = application;
                ((Activity) mct).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((HomeActivityImpl) mct).getCurrentWebView().loadJs("javascript:var string=\'" + finalApplication + "\';" + callback + "(string);");
                    }
                });
                response.close();

            }
        });
    }

    @Override
    public void loadMatewebview(String url) {
        ((HomeActivityImpl) mct).initSingleWeb(url);
    }

    @Override
    public void printpdf() {
        ((Activity) mct).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PdfUtil.getInstance(mct).printPdf(((HomeActivityImpl) mct).getCurrentWebView(), new PdfUtil.CallBack() {
                    @Override
                    public void downloadSnackBar() {
                        SnackUtil.getInstance().downloadSnackBar(((HomeActivityImpl) mct).getCurrenturl(), mct);
                    }
                });
            }
        });
    }

    @Override
    public void keepGo(String series, int index, String direction) {
    }

    @Override
    public void rememberAll(String host, String txt) {
        ((Activity) mct).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The exact text "[]" shows a tip and returns before any parsing; other empty
                    // forms fall to the getString check below.
                    if (TextUtils.equals(txt, "[]")) {
                        ApplicationUtils.showYesNoDialog(mct, -1, R.string.tip, R.string.save_no_tip, new OnDialogButtonClickListener() {
                            @Override
                            public boolean onClick(BaseDialog baseDialog, View v) {

                                return false;
                            }
                        });
                        return;
                    }
                    JSONArray jsonArray = new JSONArray(txt);
                    // getString(0) throws on an empty array, which the surrounding catch absorbs
                    // so no dialog appears.
                    jsonArray.getString(0);

                    final String[] results = new String[jsonArray.length()];
                    // results_1 mirrors results in length with "" for unticked entries; with
                    // ["user","pass"] and only the first ticked, ["user",""] is stored.
                    final String[] results_1 = new String[jsonArray.length()];
                    for (int i = 0; i < jsonArray.length(); i++) {
                        results[i] = jsonArray.getString(i);
                        results_1[i] = "";
                    }

                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder((AppCompatActivity) mct);
                    alertBuilder.setTitle(R.string.please_keep_save);
                    // No items start checked (null state array), so an immediate OK saves
                    // all-empty entries.
                    alertBuilder.setMultiChoiceItems(results, null, new DialogInterface.OnMultiChoiceClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int index, boolean b) {
                            if (b) {
                                results_1[index] = results[index];
                            } else {
                                results_1[index] = "";
                            }
                        }
                    });


                    alertBuilder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                            try {
                                // The key is host-and-path of host plus "inputs", the same prefix
                                // used for the DES key below, so a read needs both to match.
                                String hostAndPath = UrlUtils.getHostAndPath(host);
                                String read = UserPreference.read(hostAndPath + "inputs", "");
                                if (!TextUtils.isEmpty(read)) {
                                    // An existing record is wiped and a message shown; a second OK
                                    // is then needed to save the new selection.
                                    UserPreference.save(hostAndPath + "inputs", "");
                                    EventBus.getDefault().post(new ShowToastMessageEvent(mct.getString(R.string.sleect_text_3)));
                                } else {
                                    String detail = "";

                                    try {
                                        Gson gson = new Gson();
                                        DesCipher des = new DesCipher(hostAndPath + "moujiji");
                                        detail = des.encrypt(gson.toJson(results_1));
                                        UserPreference.save(hostAndPath + "inputs", detail);
                                        Log.e("saveall2", detail);
                                        EventBus.getDefault().post(new ShowToastMessageEvent(mct.getString(R.string.doanloadsuccess)));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            dialogInterface.dismiss();

                        }

                    });
                    alertBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                            dialogInterface.dismiss();

                        }

                    });

                    AlertDialog alertDialog3 = alertBuilder.create();

                    alertDialog3.show();


                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });


    }

    @Override
    public void yuyin(String yuyin) {
        ((HomeActivityImpl) mct).yuyin(yuyin);
    }

    @Override
    public void addMusic(String path, String name, String lyric) {
    }

    @Override
    public void setVideoParm(final int size, final float h, float w,
                             final float x, final float y) {
        ((Activity) mct).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ((HomeActivityImpl) mct).getCurrentWebView().getVideoview().setVideoParm(size, h, w, x, y);
                } catch (Exception e) {
                }

            }
        });

    }

    @Override
    public void addNotifyHasVideoTag(String s, String s1, String s2, String s3) {

    }

    @Override
    public int canCopy(String url) {
        Log.e("canCopy", "++++" + url);
        try {
            String host = UrlUtils.getHost(url);
            PowerBean.Status copyStatus = PowerProviderWrapper.getCopyStatus(host);
            if (copyStatus == PowerBean.Status.ask)
                return -1;
            return copyStatus == PowerBean.Status.allow ? 2 : 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    public void setClipboard(String youhou, String value, String url) {
        if (mIsShow)
            return;
        try {
            String host = UrlUtils.getHost(url);
            PowerBean.Status copyStatus = PowerProviderWrapper.getCopyStatus(host);
            if (copyStatus == PowerBean.Status.ask || copyStatus == PowerBean.Status.allow) {
                com.norvanex.modulefunc.activitys.BaseApplication.getAppContext().getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ApplicationUtils.copyTextToClipboard(mct, value, copyStatus == PowerBean.Status.allow ? mct.getString(R.string.copyok) : null);
                    }
                }, 300);

                if (copyStatus == PowerBean.Status.ask) {
                    // Set before the delayed notification is posted, so copy calls in the 300 ms
                    // gap return early.
                    mIsShow = true;
                    com.norvanex.modulefunc.activitys.BaseApplication.getAppContext().getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            String clipeBoardContent = value;
                            // Previews longer than 30 characters are cut to the first 29 plus
                            // "...", so a 40-character value shows 29 characters.
                            if (value.length() > 30) {
                                clipeBoardContent = value.substring(0, 29) + "...";
                            }
                            com.kongzue.dialog.v3.Notification.show(mct, mct.getString(R.string.tp_10), clipeBoardContent + mct.getString(R.string.javacopy_0),
                                    R.mipmap.bar_newpage_gray)
                                    .setDurationTime(Notification.DURATION_TIME.LONG)
                                    .setCustomView(R.layout.layout_custom_notification_button, new com.kongzue.dialog.v3.Notification.OnBindView() {

                                        @Override
                                        public void onBind(com.kongzue.dialog.v3.Notification notification, View v) {
                                            TextView btnReply = v.findViewById(R.id.btn_reply);
                                            btnReply.setText(R.string.javacopy_1);
                                            TextView dismiss = v.findViewById(R.id.dismiss);
                                            dismiss.setText(R.string.javacopy_2);
                                            TextView neverShow = v.findViewById(R.id.neverShow);
                                            neverShow.setText(R.string.ignore);

                                            btnReply.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    notification.dismiss();
                                                    mIsShow = false;
                                                    try {
                                                        String title = ((HomeActivityImpl) mct).getCurrentWebView().getTitle();
                                                        // The reply button records code 0 for the host and
                                                        // the dismiss button records code 1; the ignore
                                                        // button records nothing, so the next copy asks
                                                        // again.
                                                        PowerProviderWrapper.add(UrlUtils.getHost(url), title, "COPY", 0);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }

                                                }
                                            });

                                            dismiss.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    notification.dismiss();
                                                    mIsShow = false;
                                                    try {
                                                        String title = ((HomeActivityImpl) mct).getCurrentWebView().getTitle();
                                                        PowerProviderWrapper.add(UrlUtils.getHost(url), title, "COPY", 1);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }

                                                }
                                            });
                                            neverShow.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    notification.dismiss();
                                                    mIsShow = false;
                                                }
                                            });

                                        }
                                    }).setOnDismissListener(new OnDismissListener() {
                                // Closing by timeout or swipe also clears the flag, so a
                                // notification that times out does not block later prompts.
                                @Override
                                public void onDismiss() {
                                    mIsShow = false;
                                }
                            });
                        }
                    }, 300);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void viewPhoto(String imgpath) {
        if (TextUtils.isEmpty(imgpath)) return;
        Intent intent = new Intent(mct, PhotoSortrActivity.class);
        if (imgpath.contains("#")) {
            String[] split = imgpath.split("#");
            // With "#" present but not exactly two parts, for example "a#b#c", no image extras are
            // set and the viewer starts without them.
            if (split.length == 2) {
                String s = split[0];
                int pos = 0;
                try {
                    pos = Integer.parseInt(split[1]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (s.contains(",")) {
                    String[] split1 = s.split(",");
                    intent.putExtra("imgurl", split1);
                } else
                    intent.putExtra("imgurl", s);
                intent.putExtra("position", pos);
            }
        } else
            intent.putExtra("imgurl", imgpath);

        mct.startActivity(intent);
    }

    @Override
    public void requestCopy() {
        ((Activity) mct).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = ((HomeActivityImpl) mct).getCurrentWebView().getUrl();
                    if (mIsShow)
                        return;
                    // canCopy returns -1 both for ask and for a failed lookup, so a lookup error
                    // also brings up the dialog.
                    int i = canCopy(url);
                    if (i == -1) {
                        mIsShow = true;
                        MessageDialog message = MessageDialog.show((AppCompatActivity) mct, mct.getString(R.string.tip), mct.getString(R.string.js_tp2),
                                mct.getString(R.string.js_tp3), mct.getString(R.string.js_tp4), mct.getString(R.string.js_tp5));
                        message.setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                            @Override
                            public boolean onClick(BaseDialog baseDialog, View v) {
                                mIsShow = false;
                                try {
                                    UrlUtils.getHost(url);
                                    ((HomeActivityImpl) mct).getCurrentWebView().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            ((HomeActivityImpl) mct).getCurrentWebView().loadJs("javascript: try {document.execCommand('copy');}catch(e){}");
                                        }
                                    }, 500);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                return false;
                            }
                        }).setOnCancelButtonClickListener(new OnDialogButtonClickListener() {
                            @Override
                            public boolean onClick(BaseDialog baseDialog, View v) {
                                mIsShow = false;
                                return false;
                            }
                        })
                                .setOnOtherButtonClickListener(new OnDialogButtonClickListener() {
                                    @Override
                                    public boolean onClick(BaseDialog baseDialog, View v) {

                                        mIsShow = false;
                                        try {
                                            String title = ((HomeActivityImpl) mct).getCurrentWebView().getTitle();
                                            PowerProviderWrapper.add(UrlUtils.getHost(url), title, "COPY", 1);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        return false;
                                    }
                                })
                                .setCancelable(false)
                                .setButtonOrientation(LinearLayout.VERTICAL);


                    }
                } catch (Exception e) {
                }

            }
        });


    }

    @Override
    public void alertCopy(boolean allow, boolean tryrember, String url) {
        if (mIsShow)
            return;
        boolean COPYBOARD = UserPreference.read("COPYBOARD", false);
        if (!COPYBOARD) return;
        try {
            String host = UrlUtils.getHost(url);
            PowerBean.Status copyStatus = PowerProviderWrapper.getCopyStatus(host);
            // If the status lookup throws, execution continues past the catch and the notification
            // path is taken as for ask.
            if (copyStatus != PowerBean.Status.ask) {
                com.norvanex.modulefunc.activitys.BaseApplication.getAppContext().getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (copyStatus == PowerBean.Status.allow) {
                            String clipeBoardContent = ClipeBoardUtil.getClipeBoardContent(mct);
                            if (!TextUtils.isEmpty(clipeBoardContent) && clipeBoardContent.length() > 30)
                                clipeBoardContent = clipeBoardContent.substring(0, 29) + "...";
                        } else
                            ToastUtils.showShortToast(mct, mct.getString(R.string.blockcopy_suc));
                    }
                }, 1200);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Set before the 500 ms delay so repeated calls during that gap are ignored.
        mIsShow = true;

        // Local Runnable holding copies of the three arguments for use when the delayed
        // notification is built.
        class MyRunnable implements Runnable {
            boolean tryrember;
            boolean allow;
            String url;

            public MyRunnable(boolean tryrember, boolean allow, String url) {
                this.tryrember = tryrember;
                this.allow = allow;
                this.url = url;
            }

            @Override
            public void run() {
                String pastStr = ClipeBoardUtil.getClipeBoardContent(mct);
                String alertString = pastStr;
                // Preview keeps the first 5 characters plus "..." for clipboard text longer than
                // 6, so "abcdefgh" shows "abcde..." and a 6-character text shows in full.
                if (!TextUtils.isEmpty(pastStr) && alertString.length() > 6)
                    alertString = pastStr.substring(0, 5) + "...";
                String finalPastStr = pastStr;
                com.kongzue.dialog.v3.Notification.show(mct, mct.getString(tryrember ? R.string.tp_9 : R.string.tp_8),
                        mct.getString(R.string.javacopy_5) + alertString + " " + mct.getString(R.string.javacopy_6),
                        R.mipmap.bar_newpage_gray).setDurationTime(Notification.DURATION_TIME.LONG)
                        .setCustomView(tryrember ? R.layout.layout_custom_notification_button : R.layout.layout_custom_notification_button_2, new com.kongzue.dialog.v3.Notification.OnBindView() {
                            @Override
                            public void onBind(Notification notification, View v) {
                                // With tryrember the three-button layout is used; reply copies the
                                // text back and, like dismiss, records code 0 with the page title
                                // when allow is true or code 1 with an empty title otherwise.
                                if (tryrember) {
                                    TextView btnReply = v.findViewById(R.id.btn_reply);
                                    btnReply.setText(R.string.javacopy_1);
                                    TextView dismiss = v.findViewById(R.id.dismiss);
                                    dismiss.setText(R.string.javacopy_2);
                                    TextView neverShow = v.findViewById(R.id.neverShow);
                                    neverShow.setText(R.string.ignore);
                                    btnReply.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            ApplicationUtils.copyTextToClipboard(mct, finalPastStr, null);
                                            notification.dismiss();
                                            mIsShow = false;
                                            try {
                                                String title = allow ? ((HomeActivityImpl) mct).getCurrentWebView().getTitle() : "";
                                                PowerProviderWrapper.add(UrlUtils.getHost(url), allow ? title : "", "COPY", allow ? 0 : 1);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });

                                    dismiss.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            notification.dismiss();
                                            mIsShow = false;
                                            try {
                                                String title = allow ? ((HomeActivityImpl) mct).getCurrentWebView().getTitle() : "";
                                                PowerProviderWrapper.add(UrlUtils.getHost(url), allow ? title : "", "COPY", allow ? 0 : 1);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                        }
                                    });

                                    neverShow.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            notification.dismiss();
                                            mIsShow = false;

                                        }
                                    });
                                } else {
                                    // Without tryrember a one-button layout is used whose button
                                    // only closes the notification and records nothing.
                                    TextView neverShow = v.findViewById(R.id.neverShow2);
                                    neverShow.setText(R.string.change_6);

                                    neverShow.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            notification.dismiss();
                                            mIsShow = false;

                                        }
                                    });
                                }

                            }
                        })
                        .setOnDismissListener(new OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                mIsShow = false;
                            }
                        });

            }
        }


        com.norvanex.modulefunc.activitys.BaseApplication.getAppContext().getHandler().postDelayed(new MyRunnable(tryrember, allow, url), 500);

    }

    @Override
    public void touedDom(String s) {
        // Forwards the touched element's HTML to the host.
        callBackValue.OnWebTouch(s);
    }

    @Override
    public void checkHaveInput() {
        // Signals the home activity through a sticky CHECKINPUTOK event with an empty payload.
        EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.CHECKINPUTOK, ""));
    }

    @Override
    public void base64DownBack(String selt, String path, String base64) {
        ((HomeActivityImpl) mct).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TipDialog.dismiss();
                File file = new File(path);
                DonwloadSaveImg.GenerateImage(selt, base64, file.getParentFile().getAbsolutePath(), file.getName(), true);
            }
        });

    }

    @Override
    public void fullscreen(String ori) {
        if (infull) return;
        infull = true;
        ((HomeActivityImpl) mct).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dofull(ori);
            }
        });

    }

    public void dofull(String ori) {
        // Detaches the current web view from the browser frame and shows it as a custom view in
        // orientation ori; when that view is hidden it is re-added at the index of its tab,
        // gestures having been disabled on entry.
        try {
            final HomeActivityImpl homes = (HomeActivityImpl) mct;

            // Gestures are turned off with the current time passed alongside the flag.
            com.norvanex.modulefunc.utils.AppAllUseUtil.getInstance().setCanGesture(false, System.currentTimeMillis());
            // Tab position is captured before removal, because the re-add and the SELECTPAGE event
            // after exit both use it.
            final int selectePosition = homes.getTabsManager().indexOfCurrentTab();

            final View currentChild = homes.getCurrentWebView().getView();
            homes.getBrowserFrame().removeView(currentChild);
            ToastUtils.showLongToast(mct, mct.getResources().getString(R.string.infull));
            homes.showCustomView(currentChild, new CustWebViewChromeClient.CustomViewCallback() {
                @Override
                public void onCustomViewHidden() {
                    try {
                        homes.getBrowserFrame().addView(currentChild, selectePosition);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ToastUtils.showLongToast(mct, mct.getResources().getString(R.string.infullout));
                    infull = false;
                    // After exit the tab at the saved position is selected again through the home
                    // activity's event subscriber.
                    EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.SELECTPAGE, selectePosition + ""));
                    currentChild.setVisibility(View.VISIBLE);
                }
            }, ori, false);

        } catch (Exception e) {
            e.printStackTrace();
        }
        infull = true;

    }

    @Override
    public void goHome() {
        ((HomeActivityImpl) mct).getHpHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ((HomeActivityImpl) mct).navigateToHome();
            }
        }, 100);

    }

    /**
     * One-time token for the pending subscription prompt; it is emptied 60 s after searchSo sets
     * it.
     */
    private String dingyue;
    /**
     * Subscription JSON parsed from the last searchSo call, passed along by searchAdd when its
     * token matches.
     */
    private JSONObject lastdingyue;


    @Override
    public void searchSo(final String ori) {
        dingyue = UUIDUtil.genUUID();
        ((HomeActivityImpl) mct).getHpHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dingyue = "";
            }
        }, 60000);
        ((HomeActivityImpl) mct).getHpHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    lastdingyue = new JSONObject(ori);
                    ((HomeActivityImpl) mct).getCurrentWebView().loadJs("javascript:" +
                            "if (window.confirm('是否安装此订阅源？')) {" +
                            "JSInterface.searchAdd('" + dingyue + "');" +
                            "}" +
                            "else {" +
                            "}");
                } catch (Exception e) {
                    // Invalid JSON in ori leaves the previous lastdingyue and shows the rule
                    // failure message with the exception text.
                    ToastUtils.showLongToast(mct, mct.getString(R.string.rule_fail) + e.getMessage().toString());
                    e.printStackTrace();
                }

            }
        }, 50);

    }

    @Override
    public void searchAdd(String key) {
        if (TextUtils.isEmpty(dingyue) || !TextUtils.equals(key, dingyue)) {
            ToastUtils.showLongToast(mct, mct.getString(R.string.dingyue_timeout));
            return;
        }
        ((HomeActivityImpl) mct).searchAdd(lastdingyue, key);
    }

    @Override
    public String getElementRules(String path) {
        return "";
    }

    @Override
    public void logBlockOneAd(String mothed, String host, String ruledata, int color) {
    }

    @Override
    public void setSingleUa(String host, String name) {
        final String inputStr = name;
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {

            @Override
            public void run() {
                UserPreferenceUa.ensureIntializePreference(mct);
                String read = UserPreferenceUa.read("ua" + Md5Util.MD5(host), "");
                if (TextUtils.equals(read, inputStr))
                    return;
                UserPreferenceUa.save("ua" + Md5Util.MD5(host), inputStr);
            }
        });


    }

    /**
     * Host-side callbacks the bridge forwards to; the context passed to either constructor must
     * implement it, and only the two adblock methods have defaults.
     */
    public interface DoSomeThing {
        void initVideoButtom(int num);

        void sendImgLists(String paths);

        /**
         * Default for hosts without adblock support: no element rules.
         */
        default String getAdblockElement() {
            return "";
        }

        default void onHideElementRules(String txt) {

        }

        void videoTag(int pc);

        void goSearch(String txt);

        /**
         * Receives key#crxId as typeTag from getSomeThing and returns the answer given back to the
         * script.
         */
        String getBackMothed(String typeTag, String order);

        void copycall(String title);

        void gettxTvTitle(String url, String name);

        /**
         * Used by scriptInstalled, getInstalledAddonID, sysloadFormData and addon to learn the
         * page url.
         */
        String getCurrentUrl();

        void saveLogin(String s);

        void blockDom(String id);

        String getLoginKey();

        void readPic();

        void addBookMark(String s);

        void goRead(String title);

        void addhtmlView(String url);

        void webviewMenu(String name, String clickListener);

        void OnlongClick(String addom, int type, String directdom);

        void LongPress(int x, int y);

        void SelectTextChange(String name, String clickListener);

        void addPlugMenu(final String name, final String funcname);

        void QQLogin();

        void doLoginKey();

        void setVideoTime(long currentTime, long duration);

        void OnWebTouch(String html);
    }

    /**
     * Kind of page an extension bridge serves; the number given to each constant is what payloads
     * carry: NROMAL 0, POPWEB 1, BACKGROUND 2.
     */
    public enum CrxWebType {
        NROMAL(0), POPWEB(1), BACKGROUND(2);

        /**
         * Set once by the constructor; the 0 initializer is replaced for every constant.
         */
        private int mState = 0;

        CrxWebType(int x) {
            this.mState = x;
        }

        public int getState() {
            return mState;
        }
    }

}
