/*
 * Bridges calls from page scripts into the native browser: each BrowserCallbacks method forwards
 * to the hosting context as BridgeHost, casts that context to BrowserActivity to act on the
 * current tab, posts an EventBus event, touches preference stores and DAOs, or sends an HTTP
 * request. Asynchronous results return to the page as javascript: URLs loaded into the current tab
 * on the UI thread. Instance state links multi-step flows: copyPending gates copy prompts,
 * fullScreenBusy gates full-screen requests, crossOriginQueue holds script requests behind one
 * consent dialog, and subscribeKey with subscribeJson tie requestSubscribe to a later searchAdd.
 */
package app.search;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.example.moduledatabase.sql.model.AccountBean;
import com.example.moduledatabase.sql.model.CollectTypeBean;
import com.example.moduledatabase.sql.model.JSFromNetBean;
import com.example.moduledatabase.sql.model.MySptBean;
import com.example.modulewebExposed.R;
import com.example.modulewebExposed.beans.XmlHttpBean;
import com.example.modulewebExposed.views.SaveInputSheet;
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
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.utils.SettingsCache;
import com.norvanex.modulefunc.utils.SnackBarManager;
import com.norvanex.modulewebbase.utils.PdfPrintHelper;

import browser.api.BrowserActivity;
import browser.api.BrowserCallbacks;
import browser.api.TabContainer;
import browser.api.WebTab;

import app.prefs.BookmarkPrefs;
import app.prefs.UaPrefs;
import app.prefs.WebStoragePrefs;
import app.util.ActivityLauncher;
import app.util.AppUtils;
import app.util.BrowserConfig;
import app.util.ClipboardHelper;
import app.util.DesCipher;
import app.util.HashUtils;
import app.util.ToastUtils;
import app.util.UrlUtils;
import com.norvanex.moduleadblock.ad.AdManager;
import app.util.UuidUtils;
import app.util.WebUtils;
import app.database.dao.AccountDao;
import app.database.dao.CollectTypeDao;
import app.database.dao.MySptDao;
import app.download.task.ResourceRequest;
import app.webview.api.WebChromeClient2;

import app.permissions.PermissionManager;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The context given to either constructor must implement BridgeHost, or construction throws
 * ClassCastException. Many methods also cast it to Activity, AppCompatActivity or BrowserActivity,
 * so those calls fail unless the host is a BrowserActivity. Events posted to EventBus embed
 * pageMode's state number and tabKey in "#"-joined strings.
 */
public class JsBridge implements BrowserCallbacks {

    /**
     * Same object as context, typed as BridgeHost; the one-line methods below hand their arguments
     * to it unchanged.
     */
    private final BridgeHost host;
    /** False while the hosting light app is paused. */
    private boolean active = true;
    Context context;
    /**
     * Raised before a full-screen task is posted and again by showFullScreen; only
     * showFullScreen's hide callback lowers it, so requests arriving while it is true are dropped.
     */
    boolean fullScreenBusy = false;
    /**
     * Its getState number leads most event payloads; when a caller passes target "pop", POPWEB's
     * number replaces it for that one message. The one-argument constructor sets NROMAL.
     */
    PageMode pageMode;
    /**
     * Serves as the fallback storage namespace and is appended to message payloads; the
     * one-argument constructor leaves it null, which string concatenation renders as the text
     * "null".
     */
    String tabKey;
    /**
     * Created on first use and holds requests waiting for the consent dialog. A non-empty queue
     * means a dialog is already showing, and every dialog button empties it.
     */
    List<XmlHttpBean> crossOriginQueue;
    /**
     * Random token issued by requestSubscribe and reset to empty one minute later; searchAdd
     * accepts only a key equal to it.
     */
    private String subscribeKey;
    /**
     * Parsed subscription definition, kept until searchAdd hands it to the activity together with
     * the matching key.
     */
    private JSONObject subscribeJson;
    /**
     * True while a copy prompt (dialog or notification) is on screen; onClipboardRead, requestCopy
     * and askCopyPermission return early while it is set, and each prompt button or dismissal
     * resets it.
     */
    private boolean copyPending;
    /**
     * Built lazily by getHttpClient and reused by sendXmlHttp; fetchCrossOrigin and
     * fetchWithLoading build a fresh client on every call instead.
     */
    OkHttpClient httpClient;

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Used where no tab key exists: pageMode defaults to NROMAL and tabKey stays null.
     */
    public JsBridge(Context context) {
        this.host = (BridgeHost) context;
        this.context = context;
        this.pageMode = PageMode.NROMAL;
    }

    /**
     * Creates the client on the first call and returns the cached instance afterwards; both
     * timeouts are given in seconds.
     */
    private OkHttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = new OkHttpClient().newBuilder()
                    .connectTimeout(5000, TimeUnit.SECONDS)
                    .readTimeout(5000, TimeUnit.SECONDS)
                    .build();
        }
        return httpClient;
    }

    @Override
    public String queryInfo(String type) {
        // Returns the ad-hide selector JSON for the caller-supplied type, with no reference to the
        // page URL, unlike getAdblockElementJson, which keys on the current page.
        return AdManager.INSTANCE.getHideSelectorsJson(type);
    }

    @Override
    public String sign(String type) {
        // Digest chain: the MD5 of a fixed literal and the MD5 of type are concatenated and hashed
        // again, so the output depends only on type and repeats exactly for the same input.
        return HashUtils.md5(HashUtils.md5("jinjianaijiangyuting") + HashUtils.md5(type));
    }

    @Override
    public void onRssFound(String first, String second, String third, String fourth) {

    }

    /**
     * 共享变量
     */
    @Override
    public void putShared(String key, String value) {
        // Writes into an application-wide map; the class is written fully qualified because the
        // imported BaseApplication is a different class from another module.
        com.norvanex.modulebase.globalvariable.BaseApplication.getAppContext().getPostMap().put(key, value);
    }

    @Override
    public void checkUpdate(String first, String second, String third) {

    }

    @Override
    public void executeScript(String first, String second, String third, int fourth) {

    }

    @Override
    public String executeInTab(int tabIndex, String script) {
        // Tab ids handed to scripts are index + 1000 (see getTabInfo), so 1003 maps back to index
        // 3; smaller values pass through unchanged.
        if (tabIndex >= 1000) {
            tabIndex -= 1000;
        }
        try {
            // The target WebTab is always the current tab; tabIndex is only passed on to
            // ScriptInjectTask. The cast runs before the instanceof test, so a context of another
            // type throws here and lands in the catch.
            WebTab web = ((BrowserActivity) context).getTabContainer().getCurrentTab();
            // Key derived from the script text, so two calls with the same script produce the same
            // key.
            String callbackKey = "a" + HashUtils.md5(script);
            if (context instanceof BrowserActivity) {
                ((Activity) context).runOnUiThread(new ScriptInjectTask(this, web, callbackKey, script, tabIndex));
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returned as soon as the task is posted or an exception is caught, so it never reflects
        // the script's outcome; callers must match this exact spelling.
        return "succss";
    }

    @Override
    public void search(String first, String second) {

    }

    @Override
    public void showSuggestions(String query) {
        host.showSuggestions(query);
    }

    @Override
    public void searchPlugin(String query) {
        ((BrowserActivity) context).searchPlugin(query);
    }

    @Override
    public void applyConfig(String json) {
        // Only text starting with "{" is accepted: it is persisted as the login message first,
        // then applied by the host. Empty, null or other text is ignored without feedback.
        if (!TextUtils.isEmpty(json) && json.startsWith("{")) {
            BookmarkPrefs.setLoginMsg(json);
            host.applyConfig(json);
        }
    }

    @Override
    public String openAddon(String addonData) {
        // Outside the main activity, that activity is launched with the host key and the ADDON
        // event is posted 1000 ms later on the application handler, since the target screen is
        // only now starting; inside it, the event is posted at once. Both paths return "success"
        // without waiting for either.
        if (!WebUtils.isMainActivity(context)) {
            ActivityLauncher.startMainActivityWithUrl(context, host.getHostKey());
            BaseApplication.getAppContext().getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.ADDON, addonData));
                }
            }, 1000);
        } else {
            EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.ADDON, addonData));
        }
        return "success";
    }

    /**
     * 查看复制权限
     *
     * @return -1 询问
     * 1 拦截
     * 2 允许
     */
    @Override
    public int checkPermission(String key) {
        try {
            // The local host string shadows the host field for the rest of this method; the
            // permission lookup is keyed by the host part of the given URL.
            String host = UrlUtils.getHost2(key);
            PowerBean.Status status = PermissionManager.getNotifyStatus(host);
            // Status maps to -1 for ask, 2 for allow and 1 for anything else, including a null
            // status. An exception while parsing or looking up also yields -1, so
            // askCopyPermission treats a failed lookup like an undecided site and prompts.
            if (status == PowerBean.Status.ask) {
                return -1;
            } else {
                if (status == PowerBean.Status.allow) {
                    return 2;
                }
                return 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    public boolean canRequestPermission(String url) {
        return true;
    }

    @Override
    public void checkInputOk() {
        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.CHECKINPUTOK, ""));
    }

    /**
     * Hops to the UI thread before driving the activity, since the caller's thread is not assumed.
     */
    @Override
    public void executeCommand(String code) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((BrowserActivity) context).executeCommand(code);
            }
        });
    }

    @Override
    public void printPage() {
        ((Activity) (context)).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // On completion of printing, a snackbar points the user at the public download
                // directory.
                PdfPrintHelper.getInstance(context).showPrintMenu(((BrowserActivity) context).getCurrentTab(), new PdfPrintHelper.DoneCallback() {
                    @Override
                    public void onDone() {
                        SnackBarManager.getInstance().showDownloadTip(app.util.FileUtils.getPublicDownloadDir(), context);
                    }
                });
            }
        });
    }

    @Override
    public void onRefresh() {

    }

    /**
     * Sets the user agent on the current tab's settings straight from the calling thread, without
     * posting to the UI thread as the neighbouring methods do.
     */
    @Override
    public void applySetting(String value) {
        ((BrowserActivity) context).getCurrentTab().getSettings().setUserAgentString(value);
    }

    @Override
    public void showToast(String msg) {
        ((Activity) (context)).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.show(context, msg);
            }
        });
    }

    /**
     * 传递数据
     */
    @Override
    public void postMessage(String key, String data, String msgId, int num, String target) {
        // Payload is "state#tabKey#data#num": with pageMode NROMAL, tabKey "t1", data "x" and num
        // 2 it reads "0#t1#x#2", and target "pop" turns the leading 0 into 1.
        if (!TextUtils.isEmpty(target) && TextUtils.equals("pop", target)) {
            EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.POSTMESSAGE, key, PageMode.POPWEB.getState() + "#" + tabKey + "#" + data + "#" + num));
        } else {
            EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.POSTMESSAGE, key, pageMode.getState() + "#" + tabKey + "#" + data + "#" + num));
        }
    }

    @Override
    public void onClipboardRead(boolean calls, boolean ready, String tip) {
        // Does nothing while a copy prompt is open or when the COPYBOARD preference is off, which
        // is its default.
        if (copyPending || !BookmarkPrefs.getBoolean("COPYBOARD", false)) {
            return;
        }
        try {
            // The tip argument is treated as the page URL whose host selects the stored
            // permission.
            String host = UrlUtils.getHost2(tip);
            PowerBean.Status status = PermissionManager.getNotifyStatus(host);
            // 询问状态时不做处理
            if (status != PowerBean.Status.ask) {
                // After 1200 ms, a status other than allow shows the block-copy notice.
                BaseApplication.getAppContext().getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (status == PowerBean.Status.allow) {
                            String clipText = ClipboardHelper.getText(context);
                            if (!TextUtils.isEmpty(clipText)) {
                                if (clipText.length() > 30) {
                                    clipText = clipText.substring(0, 29);
                                }
                            }
                        } else {
                            ToastUtils.showNotice(context, context.getString(R.string.blockcopy_suc));
                        }

                    }
                }, 1200);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void notifyTab(String first, int second, String third) {

    }

    @Override
    public void updateTitle(String title) {
        host.updateTitle(title);
    }

    @Override
    public String getSearchText() {
        return host.getSearchText();
    }

    @Override
    public void putSetting(String pageUrl, String settingKey) {
        host.putSetting(pageUrl, settingKey);
    }

    @Override
    public String getTabInfo(int tabId) {
        // Same 1000 offset as executeInTab, and -1 means the current tab: 1002 resolves to index
        // 2, -1 to whichever tab is shown.
        if (tabId >= 1000) {
            tabId -= 1000;
        }
        Gson gson = new Gson();
        try {
            VellaNexCrxTabBean vellaNexCrxTabBean = new VellaNexCrxTabBean();
            TabContainer tabContainer = ((BrowserActivity) context).getTabContainer();
            int mIndex = tabContainer.getCurrentIndex();
            WebTab currentWeb = null;
            if (tabId != -1) {
                currentWeb = tabContainer.getTab(tabId);
            } else {
                currentWeb = tabContainer.getCurrentTab();
            }
            // The reported id is rebuilt from the tab's position, so index 2 goes out as 1002
            // again, and selected and active are true only when that position is the current one.
            int index = tabContainer.indexOf(currentWeb);
            String url = currentWeb.getUrl();
            // Fields not tracked here are fixed: audible, auto-discardable, group 0, window 0, not
            // pinned.
            vellaNexCrxTabBean.setAudible(true);
            vellaNexCrxTabBean.setAutoDiscardable(true);
            vellaNexCrxTabBean.setGroupId(0);
            vellaNexCrxTabBean.setHeight(currentWeb.getHeight());
            vellaNexCrxTabBean.setId(index + 1000);
            vellaNexCrxTabBean.setUrl(url);
            vellaNexCrxTabBean.setIndex(index);
            vellaNexCrxTabBean.setSelected(mIndex == index);
            vellaNexCrxTabBean.setWindowId(0);
            vellaNexCrxTabBean.setActive(mIndex == index);
            vellaNexCrxTabBean.setPinned(false);
            return gson.toJson(vellaNexCrxTabBean);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A missing tab or out-of-range index lands in the catch and yields an empty JSON object.
        return "{}";

    }

    @Override
    public String queryTabs(String theJson) {
        Gson gson = new Gson();
        try {
            JSONObject jsonObject = new JSONObject(theJson);
            List<VellaNexCrxTabBean> vellaNexCrxTabBeanList = new ArrayList<>();
            // Only the presence of an "active" key matters, not its value, so {"active":false}
            // still returns the current tab; any other query returns an empty array, and malformed
            // JSON also ends as "[]" through the catch.
            if (jsonObject.has("active")) {
                VellaNexCrxTabBean vellaNexCrxTabBean = new VellaNexCrxTabBean();
                TabContainer tabContainer = ((BrowserActivity) context).getTabContainer();
                int mIndex = tabContainer.getCurrentIndex();
                WebTab currentWeb = tabContainer.getCurrentTab();
                String url = currentWeb.getUrl();
                vellaNexCrxTabBean.setAudible(true);
                vellaNexCrxTabBean.setAutoDiscardable(true);
                vellaNexCrxTabBean.setGroupId(0);
                vellaNexCrxTabBean.setActive(true);
                vellaNexCrxTabBean.setHeight(currentWeb.getHeight());
                // Id follows the index + 1000 scheme that getTabInfo and executeInTab decode.
                vellaNexCrxTabBean.setId(1000 + mIndex);
                vellaNexCrxTabBean.setUrl(url);
                vellaNexCrxTabBean.setIndex(mIndex);
                vellaNexCrxTabBean.setSelected(true);
                vellaNexCrxTabBean.setWindowId(0);
                vellaNexCrxTabBean.setPinned(false);

                vellaNexCrxTabBeanList.add(vellaNexCrxTabBean);
            }
            return gson.toJson(vellaNexCrxTabBeanList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "[]";

    }

    /**
     * 存储数据
     */
    @Override
    public void addStorageItem(String firstKey, String twoKey, String value) {
        // The whole list for firstKey lives as one JSON array of TwoStringBean under
        // md5(firstKey); that is the record getStorageList returns, while getStorageValue and
        // setStorageValue use separate md5(name + key) entries.
        String aValueKey = WebStoragePrefs.getString(HashUtils.md5(firstKey), "");
        Gson gson = BrowserConfig.getInstance().getGson();
        if (TextUtils.isEmpty(aValueKey)) {
            ArrayList<TwoStringBean> twoBeans = new ArrayList<>();
            twoBeans.add(new TwoStringBean(twoKey, value));
            String aValue = gson.toJson(twoBeans);
            WebStoragePrefs.putString(HashUtils.md5(firstKey), aValue);
        } else {
            // For an existing list, the first item whose key equals twoKey has its value replaced
            // and the list is rewritten; otherwise a new pair is appended, so keys stay unique as
            // long as only this method writes the list.
            ArrayList<TwoStringBean> items = gson.fromJson(aValueKey, new TypeToken<ArrayList<TwoStringBean>>() {
            }.getType());
            boolean contains = false;
            for (int k = 0; k < items.size(); k++) {
                if (TextUtils.equals(items.get(k).getKey(), twoKey)) {
                    contains = true;
                    items.get(k).setValue(value);
                    String aValue = gson.toJson(items);
                    WebStoragePrefs.putString(HashUtils.md5(firstKey), aValue);
                    break;
                }
            }
            if (!contains) {
                items.add(new TwoStringBean(twoKey, value));
                String aValue = gson.toJson(items);
                WebStoragePrefs.putString(HashUtils.md5(firstKey), aValue);
            }
        }
    }

    /**
     * 获取存储数据
     */
    @Override
    public String getStorageValue(String firstKey, String twoKey) {
        // An empty name falls back to tabKey, mirroring setStorageValue. The parts are joined
        // without a separator, so name "ab" with key "c" reads the same md5("abc") entry as name
        // "a" with key "bc".
        String key = TextUtils.isEmpty(firstKey) ? tabKey : firstKey;
        return WebStoragePrefs.getString(HashUtils.md5(key + twoKey), "");
    }

    @Override
    public String queryPageData(String name, String info) {
        // With a null tabKey the name passed on ends in "#null".
        return host.queryPageData(name + "#" + tabKey, info);
    }

    @Override
    public String getStorageList(String firstKey, String twoKey) {
        // Returns the raw JSON array written by addStorageItem, or "[]" when nothing was stored
        // for firstKey.
        return WebStoragePrefs.getString(HashUtils.md5(firstKey), "[]");

    }

    @Override
    public int getNightModeFlag() {
        if (BaseApplication.getAppContext().isNightMode()) {
            return 1;
        }
        return 0;
    }

    @Override
    public String getSavedAccount(String cateName) {
        try {
            // Account rows are keyed by host plus path of the argument; the stored name is hex
            // ciphertext decrypted with a DesCipher keyed on that string plus a fixed suffix, the
            // same scheme saveInputs uses when encrypting. No matching row, a decrypt failure or
            // any other exception returns an empty string.
            String host = UrlUtils.getHostAndPath(cateName);
            AccountBean accountBean = AccountDao.getByHost(host);
            String name = accountBean.getName();
            DesCipher desCipher = new DesCipher(host + "moujiji");
            name = desCipher.decryptHex(name);
            return name;
        } catch (Exception e) {
        }
        return "";
    }

    @Override
    public int addCollectType(String champName) {
        if (!TextUtils.isEmpty(champName)) {
            // Stores the name with id 0, an empty second field and the current time in
            // milliseconds as text, returning whatever the DAO reports; an empty or null name
            // returns -1 without touching the database.
            return CollectTypeDao.insert(new CollectTypeBean(0, champName, "", System.currentTimeMillis() + ""));
        }
        return -1;
    }


    @Override
    public void sendTabMessage(int index, String s, int msgId, String target) {
        // Payload "index#msgId#state" travels with the message text as a separate argument; target
        // "pop" forces POPWEB's state 1.
        if (!TextUtils.isEmpty(target) && TextUtils.equals("pop", target)) {
            EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.TABSENMSG, index + "#" + msgId + "#" + PageMode.POPWEB.getState(), s));
        } else {
            EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.TABSENMSG, index + "#" + msgId + "#" + pageMode.getState(), s));

        }
    }

    @Override
    public void requestCopy(String type, String title, String url) {
        // Ignored entirely while another copy prompt is pending.
        if (copyPending) {
            return;
        }
        try {
            String host = UrlUtils.getHost2(url);
            PowerBean.Status status = PermissionManager.getNotifyStatus(host);
            // For allow and ask, the text copied is the title argument, copied 300 ms later; only
            // allow passes the success text to AppUtils.copyText, ask passes null. Any other
            // status gets neither a copy nor a prompt.
            if (status == PowerBean.Status.ask || status == PowerBean.Status.allow) {
                BaseApplication.getAppContext().getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AppUtils.copyText(context, title, status == PowerBean.Status.allow ? context.getString(R.string.copyok) : null);
                    }
                }, 300);

                // For ask, the same 300 ms delay also raises a notification with three buttons,
                // and copyPending stays true until a button or a dismissal clears it.
                if (status == PowerBean.Status.ask) {
                    copyPending = true;
                    BaseApplication.getAppContext().getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            String shownTitle = title;
                            // Titles over 30 characters are cut to 29 plus "...", so a
                            // 35-character title shows as 32 characters.
                            if (shownTitle.length() > 30) {
                                shownTitle = title.substring(0, 29) + "...";
                            }
                            Notification.show(context, context.getString(R.string.tp_10), shownTitle + context.getString(R.string.javacopy_0), R.mipmap.bar_newpage_gray)
                                    .setDurationTime(Notification.DURATION_TIME.LONG)

                                    .setCustomView(R.layout.layout_custom_notification_button, new Notification.OnBindView() {
                                        @Override
                                        public void onBind(Notification dialog, View v) {
                                            TextView btn_reply = v.findViewById(R.id.btn_reply);
                                            btn_reply.setText(R.string.javacopy_1);
                                            TextView dismiss = v.findViewById(R.id.dismiss);
                                            dismiss.setText(R.string.javacopy_2);
                                            TextView neverShow = v.findViewById(R.id.neverShow);
                                            neverShow.setText(R.string.ignore);
                                            // The reply button records a COPY value of 0 for the
                                            // site, the dismiss button records 1, and the ignore
                                            // button records nothing; all three clear copyPending
                                            // before any record is written.
                                            btn_reply.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    dialog.dismiss();
                                                    copyPending = false;
                                                    try {
                                                        String t = ((BrowserActivity) context).getCurrentTab().getTitle();
                                                        // The title is read from the current tab at click
                                                        // time, not from the title argument.
                                                        PermissionManager.upsertRecord(host, t, "COPY", 0);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                            dismiss.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    dialog.dismiss();
                                                    copyPending = false;
                                                    try {
                                                        String t = ((BrowserActivity) context).getCurrentTab().getTitle();
                                                        PermissionManager.upsertRecord(host, t, "COPY", 1);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                            neverShow.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    dialog.dismiss();
                                                    copyPending = false;
                                                }
                                            });
                                        }
                                    }).setOnDismissListener(new OnDismissListener() {
                                        @Override
                                        public void onDismiss() {
                                            // Dismissal by any route clears the flag as well, so a
                                            // later copy request is not left blocked.
                                            copyPending = false;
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
    public void setStorageValue(String name, String key, String value) {
        // Key derivation matches getStorageValue: an empty name falls back to tabKey and md5(name
        // + key) addresses the entry.
        String storageName = TextUtils.isEmpty(name) ? tabKey : name;
        WebStoragePrefs.putString(HashUtils.md5(storageName + key), value);
    }

    /**
     * Runs on the UI thread and shows a dialog only when no prompt is pending and the current
     * tab's site has no stored copy decision.
     */
    @Override
    public void askCopyPermission() {
        ((Activity) (context)).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String tabUrl = ((BrowserActivity) context).getCurrentTab().getUrl();
                    // checkPermission returns -1 for ask and for a failed lookup; any other answer
                    // means a decision is already stored.
                    if (copyPending || checkPermission(tabUrl) != -1) {
                        return;
                    }
                    copyPending = true;
                    // OK runs the page's copy command after 500 ms without storing a decision,
                    // cancel only closes, and the third button stores COPY with 1 for the site.
                    // setCancelable(false) keeps the dialog open until a button is pressed, which
                    // is what ensures copyPending is reset.
                    MessageDialog.show((AppCompatActivity) context, context.getString(R.string.tip), context.getString(R.string.js_tp2), context.getString(R.string.js_tp3), context.getString(R.string.js_tp4), context.getString(R.string.js_tp5)).
                            setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                                @Override
                                public boolean onClick(BaseDialog baseDialog, View v) {
                                    copyPending = false;
                                    try {
                                        String host = UrlUtils.getHost2(tabUrl);
                                        ((BrowserActivity) context).getCurrentTab().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                ((BrowserActivity) context).getCurrentTab().loadJs("javascript: try {document.execCommand('copy');}catch(e){}");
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
                                    copyPending = false;
                                    return false;
                                }
                            }).setOnOtherButtonClickListener(new OnDialogButtonClickListener() {
                                @Override
                                public boolean onClick(BaseDialog baseDialog, View v) {
                                    copyPending = false;
                                    try {
                                        String t = ((BrowserActivity) context).getCurrentTab().getTitle();
                                        String host = UrlUtils.getHost2(tabUrl);
                                        PermissionManager.upsertRecord(host, t, "COPY", 1);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    return false;//不消耗事件
                                }
                            }).setCancelable(false)
                            .setButtonOrientation(LinearLayout.VERTICAL);
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public void copyText(String text) {
        host.copyText(text);
    }

    @Override
    public void onPlaying() {

    }

    @Override
    public void onStopped() {

    }

    @Override
    public void confirmSubscribe(String url) {
        host.confirmSubscribe(url);

    }

    @Override
    public void saveUserAgent(String dian, String theString) {
        // Runs on the shared thread pool; the value is stored under "ua" plus md5(dian), and the
        // write is skipped when the saved value already equals theString.
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                // Initialized with the context on every call, before the first read below.
                UaPrefs.init(context);
                String savedUa = UaPrefs.getString("ua" + HashUtils.md5(dian), "");
                if (TextUtils.equals(savedUa, theString)) {
                    return;
                }
                UaPrefs.putString("ua" + HashUtils.md5(dian), theString);
            }
        });
    }

    @Override
    public boolean isBackEnabled() {
        return true;
    }

    /**
     * 在当前页面执行js, 结果通过scriptCallBack回传
     */
    @Override
    public synchronized String executeInCurrentTab(int tabIndex, String theString, String callback) {
        // synchronized covers only fetching the tab and posting the task; the script runs later on
        // the UI thread, and "18" is returned at once on every path, whatever the script yields.
        try {
            WebTab targetWeb = ((BrowserActivity) context).getTabContainer().getCurrentTab();
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // With no current tab nothing is evaluated and the page callback is never
                    // invoked.
                    if (targetWeb != null) {
                        // The result, already JSON text, is wrapped in an array literal and handed
                        // to the page-side scriptCallBack entry named by callback; the posted
                        // script then deletes that entry, so each callback fires at most once.
                        targetWeb.evaluateJavascript(theString, new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {
                                // 这个值为 JSON 编码字符串。也就是说，它带有引号，而且其中的 UNICODE 和 \n 序列已被转义。
                                EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.BACKDOJS, "var yjvhuvrvirfun = yujiancrx.tabs.scriptCallBack['" + callback + "'];if(yjvhuvrvirfun){yjvhuvrvirfun([" + value + "]);delete  yujiancrx.tabs.scriptCallBack['" + callback + "']}"));
                            }
                        });
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "18";
    }

    /**
     * 下载事件
     */
    @Override
    public void download(String url, String fileName) {
        // Only posts a DownloadEvent carrying the url and file name; no download starts in this
        // class.
        DownloadEvent downloadEvent = new DownloadEvent();
        downloadEvent.setFileName(fileName);
        downloadEvent.setUrl(url);
        EventBus.getDefault().post(downloadEvent);
    }

    /**
     * 保存用户输入
     */
    @Override
    public void saveInputs(String key, String theJson) {
        ((Activity) (context)).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The exact text "[]" shows an informational dialog and stops; other empty
                    // arrays such as "[ ]" reach parsing and throw at the first getString, ending
                    // in the catch.
                    if (TextUtils.equals(theJson, "[]")) {
                        AppUtils.showTipDialog(context, -1, R.string.tip, R.string.save_no_tip, new OnDialogButtonClickListener() {
                            @Override
                            public boolean onClick(BaseDialog baseDialog, View v) {
                                return false;
                            }
                        });
                        return;
                    }


                    JSONArray jsonArray = new JSONArray(theJson);
                    String firstValue = jsonArray.getString(0);
                    ArrayList<String> inputValues = new ArrayList<>(jsonArray.length());
                    boolean flag = false;
                    // desc marks each non-empty value and is handed to the sheet: ["bob","","pw"]
                    // gives [true,false,true]. An array with no non-empty value shows a notice
                    // instead of the sheet.
                    boolean[] desc = new boolean[jsonArray.length()];
                    for (int k = 0; k < jsonArray.length(); k++) {
                        String inputValue = jsonArray.getString(k);
                        inputValues.add(inputValue);
                        if (!TextUtils.isEmpty(inputValue)) {
                            flag = true;
                            desc[k] = true;
                        }
                    }
                    if (!flag) {
                        ToastUtils.showNotice(context, context.getString(R.string.save_input_empty_tip));
                    } else {
                        SaveInputSheet.showSaveInputSheet(((Activity) (context)), inputValues, desc, new SaveInputSheet.SelectionConfirmListener() {
                            @Override
                            public void onConfirm(boolean[] selected) {
                                try {
                                    // Saving toggles: if this host and path already have stored
                                    // inputs, they are erased, a toast reports it, and nothing new
                                    // is saved on that confirmation.
                                    String host = UrlUtils.getHostAndPath(key);
                                    // 已保存过则清除
                                    if (!TextUtils.isEmpty(BookmarkPrefs.getString(host + "inputs", ""))) {
                                        BookmarkPrefs.setString(host + "inputs", "");
                                        EventBus.getDefault().post(new ShowToastMessageEvent(context.getString(R.string.sleect_text_3)));
                                        return;
                                    }
                                    try {
                                        Gson gson = new Gson();
                                        // Unselected positions become empty strings, so the array
                                        // keeps its length and order: with ["bob","","pw"] and the
                                        // last value deselected, the stored JSON is ["bob","",""],
                                        // encrypted to hex with the host-and-path key.
                                        String[] values = new String[inputValues.size()];
                                        for (int k = 0; k < inputValues.size(); k++) {
                                            values[k] = selected[k] ? inputValues.get(k) : "";
                                        }
                                        DesCipher desCipher = new DesCipher(host + "moujiji");
                                        String theString = desCipher.encryptToHex(gson.toJson(values));
                                        BookmarkPrefs.setString(host + "inputs", theString);
                                        EventBus.getDefault().post(new ShowToastMessageEvent(context.getString(R.string.doanloadsuccess)));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    @Override
    public void onReady() {

    }

    @Override
    public void requestFullScreen(String permission) {
        if (fullScreenBusy) {
            return;
        }
        // The flag is raised before the task is posted, so a burst of requests schedules one
        // permission check; showFullScreen's hide callback lowers it again.
        fullScreenBusy = true;
        ((Activity) context).runOnUiThread(new PermissionCheckTask(this, permission));
    }

    /**
     * 执行脚本
     */
    @Override
    public void loadScript(String theScript, String uualll) {
        // Both arguments must be non-empty; theScript is then handed to sniffResource in JS mode
        // on a pool thread.
        if (!TextUtils.isEmpty(theScript) && !TextUtils.isEmpty(uualll)) {
            GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
                @Override
                public void run() {
                    ((BrowserActivity) context).sniffResource(theScript, false, null, ResourceRequest.ParseMode.JS, null);
                }
            });
        }

    }

    /**
     * 批量执行脚本, 参数为json字符串数组
     */
    @Override
    public void loadScripts(String theJson) {
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                try {
                    // The argument must be a JSON array of strings; a parse failure drops the
                    // whole batch silently, and an exception inside the loop skips every remaining
                    // entry.
                    List<String> list = Arrays.asList(new Gson().fromJson(theJson, String[].class));
                    ArrayList<String> scripts = new ArrayList<>(list);
                    for (int k = 0; k < scripts.size(); k++) {
                        ((BrowserActivity) context).sniffResource(scripts.get(k).toString(), false, null, ResourceRequest.ParseMode.JS, null);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public String getPageUrl() {
        return host.getPageUrl();
    }

    @Override
    public void reloadPage() {
        host.reloadPage();
    }

    @Override
    public void goForward() {
        host.goForward();
    }

    @Override
    public void refreshPage() {
        host.refreshPage();
    }

    @Override
    public void stopLoading() {
        host.stopLoading();
    }

    @Override
    public boolean isScriptInstalled(String name) {
        // Scripts are matched by substrings of their jsname: " Id " followed by name, and " From "
        // followed by the root domain of the host key. Being a substring test, name "1" also
        // matches a jsname containing " Id 12". Any failure returns false.
        try {
            String root = UrlUtils.getRootDomain(host.getHostKey());
            ArrayList<MySptBean> mySptBeans = MySptDao.getAllParsed();
            for (int k = 0; k < mySptBeans.size(); k++) {
                String theName = mySptBeans.get(k).getDetail().getJsname();
                if (theName.contains(" Id " + name) && theName.contains(" From " + root)) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    @Override
    public String getInstalledScriptIds() {
        // For scripts from the same root domain, collects the text after the first " Id " in each
        // jsname and joins the pieces with commas; the first match opens the list with "[", and
        // "]" is appended on return.
        String r = "";
        try {
            String root = UrlUtils.getRootDomain(host.getHostKey());
            ArrayList<MySptBean> mySptBeans = MySptDao.getAllParsed();
            for (int k = 0; k < mySptBeans.size(); k++) {
                String theName = mySptBeans.get(k).getDetail().getJsname();
                if (theName.contains(" Id ") && theName.contains(" From " + root)) {
                    String scriptId = theName.split(" Id ")[1];
                    if (!TextUtils.isEmpty(r)) {
                        r = r + "," + scriptId;
                    } else {
                        r = "[" + scriptId;
                    }
                }
            }
        } catch (Exception e) {
        }
        return r + "]";
    }

    /**
     * 执行穿越
     */
    @Override
    public void fetchCrossOrigin(String callback, String method, String url, String body, String headers) {
        // A body is sent only for POST with non-empty text; after trimming, text beginning with
        // "[" or "{" goes out as JSON, anything else as a form.
        final Request.Builder builder = new Request.Builder().url(url);
        if (!TextUtils.isEmpty(body) && method.equals("POST")) {
            body = body.trim();
            if (body.startsWith("[") || body.startsWith("{")) {
                builder.post(RequestBody.create(MediaType.parse("application/json;charset=utf-8"), body));
            } else {
                // Form text is "&"-separated "name=value" pairs: "a=1&b=2" adds fields a and b, a
                // pair without "=" throws inside the try and is skipped, and for "a=1=2" only "1"
                // is kept.
                String[] needS = {body};
                if (body.contains("&")) {
                    needS = body.split("&");
                }
                FormBody.Builder formBody = new FormBody.Builder();
                for (int k = 0; k < needS.length; k++) {
                    try {
                        String key_value = needS[k];
                        String[] ss = key_value.split("=");
                        formBody.add(ss[0], ss[1]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                builder.post(formBody.build());
            }
        }
        // Headers use the same "&"-separated "name=value" encoding, and the result replaces any
        // headers already on the builder.
        if (!TextUtils.isEmpty(headers)) {
            Headers.Builder headersBuilder = new Headers.Builder();
            String[] needS = {headers};
            if (headers.contains("&")) {
                needS = headers.split("&");
            }
            for (int k = 0; k < needS.length; k++) {
                try {
                    String key_value = needS[k];
                    String[] ss = key_value.split("=");
                    headersBuilder.add(ss[0], ss[1]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            builder.headers(headersBuilder.build());
        }
        // A new client is built for every call, with both timeouts given in seconds.
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(5000, TimeUnit.SECONDS)
                .readTimeout(5000, TimeUnit.SECONDS)
                .build();
        // Callbacks arrive on a network thread, so both outcomes reach the page from the UI
        // thread; the callback argument is spliced into the script as a function name.
        client.newCall(builder.build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ((Activity) (context)).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((BrowserActivity) context).getCurrentTab().loadJs("javascript:" + callback + "(fail);");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Pattern p = Pattern.compile("\\s*|\t|\r|\n");//正则表达式，\\s*表示去除空白
                // Every whitespace character is stripped, including those inside JSON string
                // values: { "a": "b c" } becomes {"a":"bc"}.
                Matcher m = p.matcher(response.body().string());
                String result = m.replaceAll("");//去除空格
                // quote wraps the text in double quotes with escaping, so it can be embedded as
                // the literal assigned to the page variable string.
                String finalResult = JSONObject.quote(result);
                ((Activity) (context)).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((BrowserActivity) context).getCurrentTab().loadJs("javascript:var string=" + finalResult + ";" + callback + "(string);");
                    }
                });
                // Closing releases the connection; the body was already read into memory above.
                response.close();
            }
        });
    }

    /**
     * 直接穿越
     */
    @Override
    public void fetchWithLoading(String callback, String method, String url, String body, String headers) {
        // The wait dialog appears before the request is built and the user may cancel it;
        // TipDialog.dismiss is called on both result paths before the callback runs.
        WaitDialog.show((AppCompatActivity) context, "loading...").

                setCancelable(true);
        final Request.Builder builder = new Request.Builder().url(url);
        // Unlike fetchCrossOrigin, POST bodies are always form-encoded, with no JSON detection,
        // and pairs are split without a per-pair try.
        if (!TextUtils.isEmpty(body) && method.equals("POST")) {
            String[] needS = {body};
            if (body.contains("&")) {
                needS = body.split("&");
            }
            FormBody.Builder formBody = new FormBody.Builder();
            for (int k = 0; k < needS.length; k++) {
                String key_value = needS[k];
                String[] ss = key_value.split("=");
                formBody.add(ss[0], ss[1]);
            }
            builder.post(formBody.build());
        }
        if (!TextUtils.isEmpty(headers)) {
            Headers.Builder headersBuilder = new Headers.Builder();
            String[] needS = {headers};
            if (headers.contains("&")) {
                needS = headers.split("&");
            }
            for (int k = 0; k < needS.length; k++) {
                String key_value = needS[k];
                String[] ss = key_value.split("=");
                headersBuilder.add(ss[0], ss[1]);
            }
            builder.headers(headersBuilder.build());
        }
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(5000, TimeUnit.SECONDS)
                .readTimeout(5000, TimeUnit.SECONDS)
                .build();
        client.newCall(builder.build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ((Activity) (context)).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TipDialog.dismiss();
                        ((BrowserActivity) context).getCurrentTab().loadJs("javascript:" + callback + "(fail);");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is quoted here and passed through JSON.parse then JSON.stringify in the
                // page, so the callback receives compact JSON text; a body that is not valid JSON
                // makes JSON.parse throw inside the page.
                String result = JSONObject.quote(response.body().string());
                ((Activity) (context)).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TipDialog.dismiss();
                        ((BrowserActivity) context).getCurrentTab().loadJs("javascript:" + callback + "(JSON.stringify(JSON.parse(" + result + ")));");
                    }
                });
                response.close();
            }
        });
    }

    @Override
    public void addBookmark(String name) {
        host.addBookmark(name);
    }

    @Override
    public void sendEvent(String event) {
        host.sendEvent(event);
    }

    @Override
    public void putSiteSetting(String type, String what) {
        host.putSiteSetting(type, what);
    }

    @Override
    public void xmlHttpRequest(String jsKey, String method, String url, String body, String headers, String timeOut) {
        // An empty key or one fixed literal is dropped before any lookup.
        if (TextUtils.isEmpty(jsKey) || TextUtils.equals(jsKey, "#yujiankey#")) {
            return;
        }
        List<JSFromNetBean> jsFromNetBeans = SettingsCache.getInstance().getJsCache();
        String name = null;
        // The key must belong to a script in the cached list. The loop does not stop at the first
        // match, so when keys repeat the last matching script's name is used; an unknown key
        // returns silently.
        for (JSFromNetBean bean : jsFromNetBeans) {
            if (TextUtils.equals(bean.getJskey(), jsKey)) {
                name = bean.getJsname();
            }
        }
        if (TextUtils.isEmpty(name)) {
            return;
        }
        XmlHttpBean xmlHttpBean = new XmlHttpBean(jsKey, method, url, body, headers, timeOut);
        // A stored per-key flag, set by the dialog's third button below, sends the request at once
        // without queuing.
        if (BookmarkPrefs.getBoolean("kuayu" + jsKey, false)) {
            sendXmlHttp(xmlHttpBean);
            return;
        }
        if (crossOriginQueue == null) {
            crossOriginQueue = new ArrayList<>();
        }
        // Only the first queued request opens a dialog; later ones wait in the queue and are sent
        // or discarded with it.
        crossOriginQueue.add(xmlHttpBean);
        if (crossOriginQueue.size() > 1) {
            //已有提示框在积极
            return;
        }
        String finalName = name;
        ((AppCompatActivity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The kuayumsg format string receives the script's name.
                String msg = String.format(context.getResources().getString(R.string.kuayumsg), finalName);
                // OK sends every queued request and empties the queue; deny empties it without
                // sending; the third button first stores the per-key flag so later requests with
                // this key skip the dialog, then sends all. setCancelable(false) ensures one of
                // these runs and clears the queue.
                MessageDialog.show((AppCompatActivity) context, context.getResources().getString(R.string.tip),
                        msg, context.getResources().getString(R.string.sure),
                        context.getResources().getString(R.string.deny), context.getResources().getString(R.string.foreveragree)).
                        setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                            @Override
                            public boolean onClick(BaseDialog baseDialog, View v) {
                                for (XmlHttpBean bean : crossOriginQueue) {
                                    sendXmlHttp(bean);
                                }
                                crossOriginQueue.clear();
                                return false;//不消耗事件
                            }
                        }).setOnCancelButtonClickListener(new OnDialogButtonClickListener() {
                            @Override
                            public boolean onClick(BaseDialog baseDialog, View v) {
                                crossOriginQueue.clear();
                                return false;//不消耗事件
                            }
                        }).setOnOtherButtonClickListener(new OnDialogButtonClickListener() {
                            @Override
                            public boolean onClick(BaseDialog baseDialog, View v) {
                                BookmarkPrefs.setBoolean("kuayu" + jsKey, true);
                                for (XmlHttpBean bean : crossOriginQueue) {
                                    sendXmlHttp(bean);
                                }
                                crossOriginQueue.clear();
                                return false;//不消耗事件
                            }
                        }).setCancelable(false);
            }
        });
    }

    @Override
    public void updatePosition(int first, int second) {
        host.updatePosition(first, second);
    }

    @Override
    public boolean isNightMode() {
        return BaseApplication.getAppContext().isNightMode();
    }

    @Override
    public String getUserAgent() {
        return host.getUserAgent();
    }

    /**
     * 格式: 地址 或 地址1,地址2#序号
     */
    @Override
    public void previewItems(String key) {
        // Accepted forms: a bare URL, "url#n", or "url1,url2#n" for several URLs opened at index
        // n. "u1,u2,u3#2" opens three URLs at index 2; a non-numeric n falls back to 0; a key that
        // splits into other than two parts, such as "u#1#2" or "u#", is ignored.
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (!key.contains("#")) {
            ActivityLauncher.startPhotoSortWithUrl(context, key);
            return;
        }
        String[] split = key.split("#");
        if (split.length == 2) {
            String url = split[0];
            int index = 0;
            try {
                index = Integer.parseInt(split[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (url.contains(",")) {
                ActivityLauncher.startPhotoSortWithUrls(context, url.split(","), index);
            } else {
                // A single URL with an index opens just that URL; the index is not passed on.
                ActivityLauncher.startPhotoSortWithUrl(context, url);
            }
        }
    }

    /**
     * 打开设置
     */
    @Override
    public void openSettings(String key) {
        host.openSettings(key);
    }

    @Override
    public void updateDownloadProgress(long current, long maxx) {
        host.updateDownloadProgress(current, maxx);
    }

    @Override
    public void openUrl(String url) {
        host.openUrl(url);
    }

    @Override
    public void notifyDownload(String url) {
        host.notifyDownload(url);
    }

    /**
     * 切换选项卡
     */
    @Override
    public void switchTab(int targetTabId) {
        host.switchTab(targetTabId);
    }

    @Override
    public void connectPort(String type, String jsName, int tabId, String target) {
        // Payload is "type#jsName#tabId#state"; target "pop" substitutes POPWEB's state.
        if (!TextUtils.isEmpty(target) && TextUtils.equals("pop", target)) {
            EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.PORTCONNECT, type + "#" + jsName + "#" + tabId + "#" + PageMode.POPWEB.getState()));
        } else {
            EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.PORTCONNECT, type + "#" + jsName + "#" + tabId + "#" + pageMode.getState()));

        }
    }

    @Override
    public void postNativeMessage(String key, String target) {
        if (!TextUtils.isEmpty(target) && TextUtils.equals("pop", target)) {
            // The key travels separately; the payload is only "state#tabKey".
            EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.POSTNATIVEMSG, key, PageMode.POPWEB.getState() + "#" + tabKey));
        } else {
            EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.POSTNATIVEMSG, key, pageMode.getState() + "#" + tabKey));
        }
    }

    @Override
    public void notifyInfo(String key, String now) {
        host.notifyInfo(key, now);
    }

    @Override
    public void sendMessage(String key, int type, String now) {
        host.sendMessage(key, type, now);
    }

    @Override
    public void relayMessage(String key, int type, String now) {
        // Same as sendMessage: the type is handed to the host as its targetTabId argument.
        host.sendMessage(key, type, now);
    }

    @Override
    public void dispatchMessage(String key, int type, String now) {
        // Identical to sendMessage and relayMessage.
        host.sendMessage(key, type, now);
    }

    @Override
    public void sendData(String key, String name) {
        host.sendData(key, name);
    }

    @Override
    public void saveData(String key, String name) {
        host.saveData(key, name);
    }

    @Override
    public void sendResponse(String msgId, int type, String theJson) {
        // Here the last argument, theJson, is what selects the pop-up state, and msgId is posted
        // as the event's second value after "type#state".
        if (!TextUtils.isEmpty(theJson) && TextUtils.equals("pop", theJson)) {
            EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.SENDRESPONSE, type + "#" + PageMode.POPWEB.getState(), msgId));
        } else {
            EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.SENDRESPONSE, type + "#" + pageMode.getState(), msgId));
        }


    }

    @Override
    public String createContextMenu(String type, String theJson) {
        // The menu is requested by event with "type#tabKey" and the menu JSON; the return value is
        // always null.
        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.CONTEXTMENU, type + "#" + tabKey, theJson));
        return null;
    }

    /**
     * 订阅源确认, 一分钟内有效
     */
    @Override
    public void requestSubscribe(String String) {
        // The parameter is named String, so new JSONObject(String) below parses the argument, not
        // a type. Each call issues a fresh key, so an earlier pending confirmation no longer
        // matches, and a timer empties the key after 60000 ms.
        subscribeKey = UuidUtils.randomId();
        ((BrowserActivity) context).getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                subscribeKey = "";
            }
        }, 1000 * 60);
        ((BrowserActivity) context).getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // After 50 ms the definition is parsed and the page shows a native confirm; on
                    // acceptance the page calls searchAdd with the key, by which time
                    // subscribeJson is set. A parse failure shows a toast with the error message
                    // and no prompt.
                    subscribeJson = new JSONObject(String);
                    ((BrowserActivity) context).getCurrentTab().loadJs("javascript:if (window.confirm('是否安装此订阅源？')) {JSInterface.searchAdd('" + subscribeKey + "');}else {}");
                } catch (Exception e) {
                    ToastUtils.show(context, context.getString(R.string.rule_fail) + e.getMessage().toString());
                    e.printStackTrace();
                }
            }
        }, 50);

    }

    @Override
    public void searchAdd(String key) {
        // Succeeds only with the current non-empty key; an expired, replaced or wrong key shows
        // the timeout toast.
        if (TextUtils.isEmpty(subscribeKey) || !TextUtils.equals(key, subscribeKey)) {
            ToastUtils.show(context, context.getString(R.string.dingyue_timeout));
        } else {
            ((BrowserActivity) context).addSubscription(subscribeJson, key);
        }
    }

    /**
     * Runs on the UI thread; the arguments reach FileSaveTask in the order second, first, third.
     */
    @Override
    public void runUiAction(String first, String second, String third) {
        ((Activity) context).runOnUiThread(new FileSaveTask(this, second, first, third));
    }

    @Override
    public void openPopup(String url) {
        host.openPopup(url);
    }

    @Override
    public void injectScript(String script) {
        host.injectScript(script);
    }

    @Override
    public void openInNewTab(String url) {
        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.TOURLADDTAB, url));
    }

    @Override
    public void loadUrlInTab(String url) {
        host.loadUrlInTab(url);
    }

    @Override
    public int getVersionCode() {
        // Reads versionCode of this app's own package; -1 if the package lookup fails.
        PackageManager packageManager = BaseApplication.getAppContext().getPackageManager();
        try {
            return packageManager.getPackageInfo(BaseApplication.getAppContext().getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return -1;
        }
    }

    @Override
    public void switchReadMode(boolean enable) {
        // The READMODE preference, true by default, decides; when it is set the host is switched
        // with mode 2.
        if (BookmarkPrefs.getBoolean("READMODE", true)) {
            host.setReadMode(2);
        }
    }

    /**
     * goHome runs 100 ms later on the activity's handler rather than immediately.
     */
    @Override
    public void refreshUi() {
        ((BrowserActivity) context).getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ((BrowserActivity) context).goHome();
            }
        }, 100);
    }

    @Override
    public void onClose() {

    }

    @Override
    public void onRelease() {

    }

    @Override
    public void exitFullScreen() {
        host.exitFullScreen();
    }

    @Override
    public void onPageFinished() {
        host.onPageFinished();
    }

    @Override
    public String getAdblockElement() {
        // The hide script splits this list at commas.
        return AdManager.INSTANCE.getHideSelectors(host.getPageUrl());
    }

    @Override
    public String getAdblockElementJson() {
        // JSON form of the hide selectors for the current page URL.
        return AdManager.INSTANCE.getHideSelectorsJson(host.getPageUrl());
    }

    @Override
    public void reportAdblockHitRules(String ruleMap) {

    }

    @Override
    public void saveGeneratedAdblockRule(String ruleText) {
        // The custom rule is stored against the current page URL.
        AdManager.INSTANCE.addCustomRule(ruleText, host.getPageUrl());
    }

    @Override
    public void onHideElementRules(String payload) {

    }

    @Override
    public void onAdblockPickerCancel() {

    }

    @Override
    public void onAdblockPickerEnter() {

    }

    @Override
    public void onAdblockPickerSubmit(String payload) {

    }

    @Override
    public void qqLogin() {

    }

    @Override
    public void doLoginKey() {

    }

    @Override
    public String getLoginKey() {
        return "";
    }

    @Override
    public void readPic() {

    }

    @Override
    public void openWebTranslate() {
        // Posts OPEN_WEB_TRANSLATE with no payload.
        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.OPEN_WEB_TRANSLATE));
    }

    /**
     * 启动xmlhttp
     * 需触发回调
     *
     * @param xmlHttpBean
     */
    public void sendXmlHttp(XmlHttpBean xmlHttpBean) {
        // prepare runs before any getter, so the values read below reflect it.
        xmlHttpBean.prepare();
        String method = xmlHttpBean.getMethod();
        String url = xmlHttpBean.getUrl();
        String body = xmlHttpBean.getBody();
        String headers = xmlHttpBean.getHeaders();
        String time = xmlHttpBean.getNumber();
        String host = "";
        String cookie = "";
        // Cookies for the target host are read from the current tab; a malformed URL or missing
        // tab leaves the cookie empty.
        try {
            URL urlurl = new URL(url);
            host = urlurl.getHost();
            cookie = ((BrowserActivity) context).getCurrentTab().getCookie(host);
        } catch (Exception e) {
            e.printStackTrace();
            cookie = "";
        }
        final Request.Builder builder = new Request.Builder().url(url);
        // POST bodies are tried as a JSON object, then as a JSON array, both sent as JSON;
        // anything else becomes a form.
        if (!TextUtils.isEmpty(body) && TextUtils.equals(method, "POST")) {
            boolean isJsonObject = false;
            try {
                JSONObject jsonObject = new JSONObject(body);
                builder.post(RequestBody.create(MediaType.parse("application/json;charset=utf-8"), body));
                isJsonObject = true;
            } catch (Exception e) {
            }
            if (!isJsonObject) {
                try {
                    JSONArray jsonArray = new JSONArray(body);
                    builder.post(RequestBody.create(MediaType.parse("application/json;charset=utf-8"), body));
                    isJsonObject = true;
                } catch (Exception e) {
                }
            }
            if (!isJsonObject) {
                try {
                    String[] needS = {body};
                    if (body.contains("&")) {
                        needS = body.split("&");
                    }
                    FormBody.Builder formBody = new FormBody.Builder();
                    String value = "";
                    // Each form value is URL-decoded before addEncoded: "q=a%20b&x" gives q the
                    // value "a b" and x an empty value, and text after a second "=" is dropped.
                    for (int k = 0; k < needS.length; k++) {
                        String key_value = needS[k];
                        String[] ss = key_value.split("=");
                        value = "";
                        if (ss.length > 1) {
                            value = URLDecoder.decode(ss[1]);
                        }
                        formBody.addEncoded(ss[0], value);
                    }
                    builder.post(formBody.build());
                } catch (Exception e) {
                }


            }
        }
        // The header block runs when either headers or a cookie exists. An empty headers string
        // still yields one empty pair, which Headers.Builder rejects and the catch skips, leaving
        // just the Cookie header.
        if (!TextUtils.isEmpty(headers) || !TextUtils.isEmpty(cookie)) {
            Headers.Builder headersBuilder = new Headers.Builder();
            String[] needS = {headers};
            if (headers.contains("&")) {
                needS = headers.split("&");
            }
            for (int k = 0; k < needS.length; k++) {
                try {
                    String key_value = needS[k];
                    String[] ss = key_value.split("=");
                    String value = "";
                    // A value containing "=" is rejoined: "X=a=b" splits into X, a, b, and the
                    // loop builds "a" then "a=b". A name without "=" gets an empty value.
                    if (ss.length == 2) {
                        value = ss[1];
                    } else if (ss.length > 1) {
                        // 值中含有 = 时重新拼接
                        for (int kk = 1; kk < ss.length; kk++) {
                            value += kk == 1 ? "" : "=";
                            value += ss[kk];
                        }
                    }
                    headersBuilder.add(ss[0], value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (!TextUtils.isEmpty(cookie)) {
                headersBuilder.add("Cookie", cookie);
            }

            builder.headers(headersBuilder.build());
        }

        // Uses the shared lazily built client, unlike the other fetch methods.
        OkHttpClient client = getHttpClient();
        client.newCall(builder.build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ((Activity) (context)).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TipDialog.dismiss();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The status code, headers escaped for embedding, and the final URL (the Location
                // header when present, else the request URL) are collected alongside the body.
                final String responseText = response.body().string();
                Headers responseHeaders = response.headers();
                final String header = org.apache.commons.lang3.StringEscapeUtils.escapeJava(responseHeaders.toString());
                final int code = response.code();
                String location = responseHeaders.get("Location");
                final String finalUrl = org.apache.commons.lang3.StringEscapeUtils.escapeJava(TextUtils.isEmpty(location) ? xmlHttpBean.getUrl() : location);
                String res = null;
                try {
                    // The five fields are packed into one JSON object, passed through
                    // UrlEncoder.encode and then Base64 without line breaks; Base64 text has no
                    // quote characters, so it fits inside the single-quoted argument below. If
                    // packing throws, res stays null and the fallback path is used.
                    JSONObject finalJson = new JSONObject();
                    finalJson.put("responseText", responseText);
                    finalJson.put("number", time);
                    finalJson.put("code", code);
                    finalJson.put("header", header);
                    finalJson.put("url", finalUrl);
                    String thuy = finalJson.toString();
                    thuy = UrlEncoder.encode(thuy);
                    res = Base64.encodeToString(thuy.getBytes(), Base64.NO_WRAP);
                } catch (Exception e) {
                }


                String finalRes = res;
                ((Activity) (context)).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Every entry in window.tempApi receives the response; a null res selects
                        // xmlhttpRespondV2 with five separate arguments, otherwise
                        // xmlhttpRespondV4 gets the single packed string.
                        if (finalRes == null) {
                            ((BrowserActivity) context).getCurrentTab().loadJs("javascript:for(var m =0;m<window.tempApi.length;m++){window.tempApi[m].GM.xmlhttpRespondV2("
                                    + JSONObject.quote(responseText) + "," + JSONObject.quote(time) + "," + code + ",\"" + header + "\",\"" + finalUrl + "\")}");
                        } else {
                            ((BrowserActivity) context).getCurrentTab().loadJs("javascript:for(var m =0;m<window.tempApi.length;m++){window.tempApi[m].GM.xmlhttpRespondV4('"
                                    + finalRes + "')}");
                        }
                    }
                });
                response.close();
            }
        });
    }

    public void showFullScreen(String url) {
        try {
            // Detaches the current tab's view from the content container and hands it to
            // showCustomView; the tab index is captured first so the hide callback can re-insert
            // the view at that child position and select the same page.
            final BrowserActivity bee = (BrowserActivity) context;
            SettingsCache.getInstance().setScrollSpeed(false, System.currentTimeMillis());
            int tabId = bee.getTabContainer().getCurrentIndex();
            View rootView = bee.getCurrentTab().getView();

            bee.getContentContainer().removeView(rootView);
            ToastUtils.show(context, context.getResources().getString(R.string.infull));
            bee.showCustomView(rootView, new WebChromeClient2.ClientCallback() {
                @Override
                public void onCustomViewHidden() {
                    try {
                        // Re-adding relies on container children being ordered by tab index; a
                        // failure is logged and the rest of the cleanup still runs.
                        bee.getContentContainer().addView(rootView, tabId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    ToastUtils.show(context, context.getResources().getString(R.string.infullout));
                    // The one place that lowers fullScreenBusy, which lets requestFullScreen
                    // proceed again.
                    fullScreenBusy = false;
                    EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.SELECTPAGE, tabId + ""));
                    rootView.setVisibility(View.VISIBLE);
                }
            }, url, false);

        } catch (Exception f) {
            f.printStackTrace();
        }

        // Set after the view swap; the hide callback above fires later and resets it.
        fullScreenBusy = true;
    }

    /**
     * Runs on the UI thread; a missing tab or video view is swallowed silently.
     */
    @Override
    public void updateVideoLayout(int p1, float p2, float p3, float p4, float p5) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ((BrowserActivity) context).getCurrentTab().getVideoview().updateLayout(p1, p2, p3, p4, p5);
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Used when the page has its own tab key and mode: pageMode feeds message payloads and tabKey
     * names the fallback storage namespace.
     */
    public JsBridge(Context context, PageMode pageMode, String tabKey) {
        this.host = (BridgeHost) context;
        this.context = context;
        this.pageMode = pageMode;
        this.tabKey = tabKey;
    }

    /**
     * The numbers, not the names, travel in payloads: NROMAL 0, POPWEB 1, BACKGROUND 2.
     */
    public enum PageMode {
        NROMAL(0),
        POPWEB(1),
        BACKGROUND(2);
        private int mState;

        PageMode(int mState) {
            this.mState = mState;
        }

        public int getState() {
            return mState;
        }
    }

    /**
     * Operations the hosting context must supply. JsBridge forwards many callbacks to it
     * one-to-one, while some methods receive values built here, such as queryPageData getting
     * "name#tabKey".
     */
    public interface BridgeHost {
        void openUrl(String link);

        String getUserAgent();

        void reloadPage();

        void goForward();

        void refreshPage();

        void stopLoading();

        /**
         * key arrives as the caller's name with "#" and tabKey appended.
         */
        String queryPageData(String key, String request);

        void copyText(String text);

        void notifyInfo(String key, String value);

        void saveData(String key, String value);

        void sendData(String key, String value);

        void onPageFinished();

        void updateTitle(String title);

        /**
         * Called for sendMessage, relayMessage and dispatchMessage alike, with the bridge's type
         * as targetTabId.
         */
        void sendMessage(String key, int targetTabId, String value);

        void showSuggestions(String query);

        void confirmSubscribe(String subscribeUrl);

        void loadUrlInTab(String url);

        void updatePosition(int first, int second);

        void exitFullScreen();

        String getSearchText();

        String getPageUrl();

        void addBookmark(String url);

        void sendEvent(String event);

        void injectScript(String script);

        /**
         * Receives pageUrl and settingKey from putSetting, in that order.
         */
        void putSetting(String isOpen, String isOpen2);

        void putSiteSetting(String key, String value);

        void openSettings(String key);

        void switchTab(int targetTabId);

        void updateDownloadProgress(long current, long max);

        /**
         * Called only with 2, from switchReadMode.
         */
        void setReadMode(int mode);

        void notifyDownload(String url);

        /**
         * Supplies the URL used to relaunch the main activity in openAddon and the root domain for
         * the installed-script lookups.
         */
        String getHostKey();

        void openPopup(String url);

        /**
         * Receives only text starting with "{", already saved as the login message.
         */
        void applyConfig(String data);
    }
}
