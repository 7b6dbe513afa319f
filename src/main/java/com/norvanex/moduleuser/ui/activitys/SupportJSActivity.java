/*
 * Shows the user's scripts as a list merged from a server catalogue and locally stored records,
 * and lets the user enable, disable, edit, delete, update, search and import them. loadScripts
 * parses the server JSON and the local records into allScripts, which is the master list. The
 * enabled view, the search view and the store view each filter allScripts and pass a copy to
 * refreshList, which refills visibleScripts; the adapter renders that same list object. Enabling
 * or disabling keeps three stores in step: the "0"/"1" extra flag in MySptDao, the in-memory
 * script cache in SettingsCache, and the per-script preferences. The searching and inStoreMode
 * flags decide whether back navigation returns to the enabled list or leaves the screen.
 */
package com.norvanex.moduleuser.ui.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.example.moduledatabase.sql.model.JSForListViewNetBean;
import com.example.moduledatabase.sql.model.JSFromNetBean;
import com.example.moduledatabase.sql.model.MySptBean;
import com.geek.thread.GeekThreadPools;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.kongzue.dialog.interfaces.OnInputDialogButtonClickListener;
import com.kongzue.dialog.interfaces.OnShowListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.InputDialog;
import com.kongzue.dialog.v3.MessageDialog;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.norvanex.modulebase.beans.VellaNexCrxBean;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.globalvariable.BaseApplication;
import com.norvanex.modulebase.views.CustomNewUiHeader;
import com.norvanex.modulebase.views.pullListView.FloatMenu;
import browser.ui.activities.BaseBackActivity;
import com.norvanex.modulefunc.beans.CrxNet;
import com.norvanex.modulefunc.utils.CloudApiClient;
import com.norvanex.modulefunc.utils.ViewHelper;
import com.norvanex.modulefunc.utils.SettingsCache;
import com.norvanex.modulenetrequest.model.JSAllSimpleFromNetBean;
import com.norvanex.moduleuser.R;
import com.norvanex.moduleuser.ui.view.JsEditDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.search.SearchApi;
import app.util.ActivityLauncher;
import app.util.FileOpener;
import app.util.FileUtils;
import app.util.ToastUtils;
import app.util.WebUtils;

import app.database.dao.MySptDao;
import app.prefs.BookmarkPrefs;
import app.image.FeedbackDialog;

/**
 * In the open flag, "0" means enabled or installed and "1" means not enabled. Scripts stored
 * locally without a server id carry a negative uid, and several methods branch on the sign of the
 * id to pick between md5-based and uid-based lookups.
 */
public class SupportJSActivity extends BaseBackActivity {

    private ListView listView;
    private Context context;
    private CustomNewUiHeader header;

    /**
     * Holds the full text of each user.js script fetched by loadScriptHeader, together with its
     * parsed name and md5. refreshList starts these fetches only while this list is empty, and
     * updateScript later looks entries up here by md5.
     */
    private List<JSFromNetBean> netScripts = new ArrayList<>();
    /**
     * True while the store view (scripts whose open flag is "1") is shown. While it is set,
     * tapping a row installs or uninstalls the script, rows show install and uninstall labels
     * instead of the run switch, and back returns to the enabled list.
     */
    private boolean inStoreMode = false;
    /**
     * The list that is currently displayed. The adapter keeps a reference to this exact instance,
     * so refreshList clears and refills it rather than replacing it.
     */
    private List<JSForListViewNetBean> visibleScripts = new ArrayList<>();
    /**
     * The merged list of server and local scripts built by loadScripts. The enabled, store and
     * search views are all filtered from it.
     */
    private List<JSForListViewNetBean> allScripts = new ArrayList<>();
    private ScriptListAdapter adapter;
    /**
     * Set by searchScripts and cleared by showEnabledScripts. While it is true, both back paths
     * return to the enabled list instead of closing the activity.
     */
    boolean searching = false;

    /**
     * Downloads the script at the bean's course URL and reads its metadata comment block to derive
     * a display name, an intro and an icon. The result is appended to netScripts. If the derived
     * name differs from the name stored for the bean, the bean's matching entries are marked
     * "update" so that the row shows an update button.
     */
    private void loadScriptHeader(JSForListViewNetBean bean) {
        //读取资源中的内容
        SearchApi searchApi = SearchApi.getInstance();
        String s = bean.getJscourse();
        searchApi.fetchPage(s, new SearchApi.StringCallback() {
            @Override
            public void onResult(String string) {
                // The line split and the scan run on the pool thread, and only the list refresh is
                // posted back to the UI thread.
                GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(string)) {
                            String jsname = "";
                            String jsintro = "";
                            String jsicon = "";
                            // Tags are checked in if/else order, so a line containing "@name " is
                            // treated as the name even if it also contains another tag.
                            String[] strings = string.split("\n");
                            for (int i = 0; i < strings.length; i++) {
                                if (strings[i].contains("@name ")) {
                                    // Strips the tag, then every space and slash. For example, "//
                                    // @name My Tool" becomes "MyTool".
                                    jsname = strings[i].replace("@name", "").replaceAll(" ", "").replaceAll("/", "");
                                } else if (strings[i].contains("@description")) {
                                    jsintro = strings[i].replace("@description", "").replaceAll(" ", "").replaceAll("/", "");
                                } else if (strings[i].contains("@version")) {
                                    // The version is appended to the name rather than kept
                                    // separately. For example, "@name MyTool" followed by
                                    // "@version 1.2" gives "MyTool1.2", so a version change alone
                                    // makes the comparison below fail and marks the entry for
                                    // update.
                                    jsname += strings[i].replace("@version", "").replaceAll(" ", "").replaceAll("/", "");
                                } else if (strings[i].contains("@icon")) {
                                    jsicon = WebUtils.parseIconUrl(strings[i]);
                                } else {
                                    if (i > 10 && !TextUtils.isEmpty(strings[i])) {
                                        if (!strings[i].contains("//") && !strings[i].contains("/*")) {
                                            break;
                                        }
                                    }
                                }
                            }
                            JSFromNetBean jsFromNetBean = new JSFromNetBean();
                            jsFromNetBean.setJsname(jsname);
                            jsFromNetBean.setJsintroduce(jsintro);
                            jsFromNetBean.setJsconttent(string);
                            jsFromNetBean.setMd5(bean.getMd5());
                            jsFromNetBean.setIcon(jsicon);
                            // The fetched text is stored whether or not an update is detected, so
                            // updateScript can find it by md5 later.
                            netScripts.add(jsFromNetBean);
                            // A copy is passed because refreshList clears visibleScripts before
                            // refilling it. Passing visibleScripts itself would empty the list.
                            // The copy still holds the same bean objects, so setting the flag here
                            // changes the displayed beans too.
                            ArrayList<JSForListViewNetBean> temp = new ArrayList<>(visibleScripts);
                            if (!TextUtils.equals(jsname, bean.getJsname())) {
                                for (int i = 0; i < temp.size(); i++) {
                                    if (temp.get(i).getMd5() == bean.getMd5()) {
                                        temp.get(i).setJseffective("update");
                                    }
                                }
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        refreshList(temp, -1);
                                    }
                                });
                                // Marks the master list as well, so the update flag survives when
                                // the user switches to another filtered view.
                                for (int i = 0; i < allScripts.size(); i++) {
                                    if (allScripts.get(i).getMd5() == bean.getMd5()) {
                                        allScripts.get(i).setJseffective("update");
                                    }
                                }
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Returns true only for a non-empty string containing "user.js"; null and "" both give false.
     */
    private boolean isUserScript(String s) {
        if (TextUtils.isEmpty(s) || !s.contains("user.js"))
            return false;
        return true;
    }

    /**
     * Enables or disables a script that has a positive server id. If no local record exists for
     * the id, the script is fetched from the server, added to the cache when enabling, and
     * upserted with jsdefault "0" (on) or "1" (off). If a record exists, its detail is added to or
     * removed from SettingsCache, the stored extra flag is set to "0" or "1", and the same 0/1
     * value is written under the script's key in BookmarkPrefs.
     */
    private void setScriptEnabled(int id, String js, boolean on) {
        MySptBean myScript = MySptDao.getByUid(id);
        if (myScript == null) {
            CloudApiClient.getInstance().fetchScriptById(id, new CloudApiClient.ApiCallback() {
                @Override
                public void onSuccess(Object data) {
                    JSFromNetBean fromNet = (JSFromNetBean) data;
                    if (on)
                        SettingsCache.getInstance().addJsScript(fromNet);
                    if (on) {
                        // The stored default flag follows the same convention as the open flag:
                        // "0" for on and "1" for off.
                        fromNet.setJsdefault("0");
                    } else {
                        fromNet.setJsdefault("1");
                    }
                    MySptDao.upsertByUid(fromNet);
                }

                @Override
                public void onFailureMessage(String error) {
                    ViewHelper.apply(this, error);
                }

                @Override
                public void onFailure2() {
                }
            });
        } else {
            if (on) {
                SettingsCache.getInstance().addJsScript(myScript.getDetail());
                // A negative id marks a locally added script, whose record is addressed by md5;
                // other scripts are addressed by uid.
                if (id < 0)
                    MySptDao.updateExtraByMd5(js, "0");
                else {
                    MySptDao.updateExtraByUid(id, "0");
                }
                BookmarkPrefs.setInt(myScript.getDetail().getJskey(), 0);
            } else {
                // Removes every cached script whose id equals the one being disabled, so the
                // browser no longer receives it from the cache.
                for (int i = 0; i < SettingsCache.getInstance().getJsCache().size(); i++) {
                    if (SettingsCache.getInstance().getJsCache().get(i).getId() == id) {
                        SettingsCache.getInstance().getJsCache().remove(i);
                    }
                }
                if (id < 0)
                    MySptDao.updateExtraByMd5(js, "1");
                else {
                    MySptDao.updateExtraByUid(id, "1");
                }
                BookmarkPrefs.setInt(myScript.getDetail().getJskey(), 1);
            }
        }
    }

    /**
     * Shows the Edit/Delete menu for the row at index i of the adapter's current list. Both
     * callers return true themselves and ignore the value returned here.
     */
    private boolean showItemMenu(int i) {
        JSForListViewNetBean item = (JSForListViewNetBean) listView.getAdapter().getItem(i);
        if (item == null)
            return true;
        final int id = item.getId();
        final String md5 = item.getMd5();
        String[] iterms = {context.getResources().getString(R.string.edit), context.getResources().getString(R.string.delete)};
        final AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyDialog);
        builder.setItems(iterms, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only entries whose id is exactly -1 can be edited. Any other id shows a "cannot
                // edit" toast and leaves the entry unchanged.
                if (which == 0) {
                    try {
                        if (id != -1) {
                            ToastUtils.showToastText(getString(R.string.js_not_edit));
                            return;
                        }
                        //在编辑模式
                        JSForListViewNetBean selected = (JSForListViewNetBean) listView.getAdapter().getItem(i);
                        JsEditDialog jsEditDialog = new JsEditDialog(context);
                        jsEditDialog.show();
                        // After a successful edit, the row bean is updated in place with the new
                        // name, intro and position and marked enabled ("0"). Only a redraw is
                        // needed, because the bean is shared with allScripts.
                        jsEditDialog.showEdit(selected, new JsEditDialog.OnEditListener() {
                            @Override
                            public void onEdited(MySptBean bean) {
                                ((JSForListViewNetBean) listView.getAdapter().getItem(i)).setJsname(bean.getDetail().getJsname());
                                ((JSForListViewNetBean) listView.getAdapter().getItem(i)).setJsintroduce(bean.getDetail().getJsintroduce());
                                ((JSForListViewNetBean) listView.getAdapter().getItem(i)).setOpen("0");
                                ((JSForListViewNetBean) listView.getAdapter().getItem(i)).setPosition(bean.getDetail().getPosition());
                                adapter.notifyDataSetChanged();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (which == 1) {
                    try {
                        // For entries with any id other than -1, deleting disables the script and
                        // removes it only from the displayed list. allScripts still holds it, so
                        // it appears again in later views.
                        if (id != -1) {
                            adapter.toggleScript(false, i);
                            adapter.items.remove(i);
                            adapter.notifyDataSetChanged();
                            return;
                        }
                        JSForListViewNetBean selected = (JSForListViewNetBean) listView.getAdapter().getItem(i);
                        // For entries with id -1, the database record and the cache entries with
                        // the same md5 are deleted, so the script is gone beyond this screen.
                        // Cache entries without an md5 are skipped.
                        MySptDao.deleteByMd5(md5);
                        ArrayList<JSFromNetBean> list = SettingsCache.getInstance().getJsCache();
                        for (int b = 0; b < list.size(); b++) {
                            String fmd5 = list.get(b).getMd5();
                            if (TextUtils.isEmpty(fmd5))
                                continue;
                            if (fmd5.equals(md5)) {
                                SettingsCache.getInstance().getJsCache().remove(b);
                            }
                        }
                        visibleScripts.remove(selected);
                        adapter.notifyDataSetChanged();
                        ToastUtils.showToastText(getString(R.string.delete_success));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        builder.show();
        return false;
    }

    /**
     * Filters all scripts, enabled or not, by a case-sensitive substring of the name or the intro.
     * For example, the key "block" matches a script named "Adblock", but the key "Ad" does not
     * match a script named "adblock". The header title becomes the search label followed by the
     * quoted key.
     */
    private void searchScripts(String key) {
        searching = true;
        ArrayList<JSForListViewNetBean> matches = new ArrayList<>();
        for (int i = 0; i < allScripts.size(); i++) {
            if (allScripts.get(i).getJsintroduce().contains(key)
                    || allScripts.get(i).getJsname().contains(key)) {
                matches.add(allScripts.get(i));
            }
        }
        refreshList(matches, -1);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                header.setTitle(context.getString(R.string.search) + "“" + key + "”");
            }
        });
    }

    /**
     * Returns to the default view. It clears both mode flags, shows the scripts whose open flag is
     * "0", restores the title and scrolls to the top. The filtering runs on the pool thread.
     */
    private void showEnabledScripts() {
        searching = false;
        inStoreMode = false;
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                ArrayList<JSForListViewNetBean> enabledScripts = new ArrayList<>();
                int size = allScripts.size();
                for (int i = 0; i < size; i++) {
                    if (TextUtils.equals(allScripts.get(i).getOpen(), "0")) {
                        enabledScripts.add(allScripts.get(i));
                    }
                }
                refreshList(enabledScripts, -1);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        header.setTitle(context.getString(R.string.user_script));
                    }
                });
                // View.postDelayed runs the scroll on the UI thread. The 500 ms delay gives the
                // posted list refresh time to run first.
                header.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.smoothScrollToPosition(0);
                    }
                }, 500);

            }
        });
    }

    /**
     * Replaces the displayed rows with the given list and shows the empty label when that list has
     * no items. Callers must pass a separate list, because visibleScripts is cleared before the
     * copy. The position argument is not read here.
     */
    private void refreshList(final List<JSForListViewNetBean> list, int position) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.tv_empty_s).setVisibility(list.size() == 0 ? View.VISIBLE : View.GONE);
                if (allScripts != null) {
                    visibleScripts.clear();
                    visibleScripts.addAll(list);
                    // The first call creates the adapter over visibleScripts and also starts
                    // loadCrxList, so the extension lookup runs once per activity instance. Later
                    // calls only ask the list to redraw.
                    if(adapter==null){
                        adapter = new ScriptListAdapter((ArrayList<JSForListViewNetBean>) visibleScripts);
                        listView.setAdapter(adapter);
                        loadCrxList();
                    }else {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
        // While no script text has been fetched yet, each user.js entry in the new list starts a
        // header fetch. For example, if the first refresh has three user.js rows, three fetches
        // start. Once any fetch has stored its result, later refreshes start none.
        if (netScripts == null || netScripts.size() == 0) {
            for (int i = 0; i < list.size(); i++) {
                if (isUserScript(list.get(i).getJscourse())) {
                    loadScriptHeader(list.get(i));
                }
            }
        }
    }

    /**
     * Applies the text fetched by loadScriptHeader to the script with the given md5. It stores the
     * new name, intro and content in the database, in the displayed and master beans, and in the
     * cached copy. It is called from a pool thread. If netScripts has no entry for the md5, only
     * the progress dialog appears.
     */
    private void updateScript(String md5) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The wait dialog is shown on the UI thread, and TipDialog.dismiss(2000) closes it
                // after two seconds, whatever the outcome.
                WaitDialog.show((AppCompatActivity) context, getString(R.string.downyouhou));
                TipDialog.dismiss(2000);
            }
        });
        for (int i = 0; i < netScripts.size(); i++) {
            if (TextUtils.equals(netScripts.get(i).getMd5(), md5)) {
                MySptDao.updateInfoByMd5(netScripts.get(i));
                ArrayList<JSForListViewNetBean> temp = new ArrayList<>(visibleScripts);
                for (int j = 0; j < temp.size(); j++) {
                    if (TextUtils.equals(temp.get(j).getMd5(), md5)) {
                        temp.get(j).setJsname(netScripts.get(i).getJsname());
                        // Clearing the course makes getView treat the row as a plain script, so
                        // the update button and the course link disappear after the refresh.
                        temp.get(j).setJscourse("");
                        temp.get(j).setJsintroduce(netScripts.get(i).getJsintroduce());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshList(temp, -1);
                            }
                        });
                        break;
                    }
                }
                for (int j = 0; j < allScripts.size(); j++) {
                    if (TextUtils.equals(allScripts.get(j).getMd5(), md5)) {
                        allScripts.get(j).setJsname(netScripts.get(i).getJsname());
                        allScripts.get(j).setJscourse("");
                        allScripts.get(j).setJsintroduce(netScripts.get(i).getJsintroduce());
                        break;
                    }
                }
                // The cache entry is removed and then added again with the new content, so the
                // cached script is registered once more with SettingsCache.
                try {
                    for (int j = 0; j < SettingsCache.getInstance().getJsCache().size(); j++) {
                        if (TextUtils.equals(SettingsCache.getInstance().getJsCache().get(j).getMd5(), md5)) {
                            JSFromNetBean item = SettingsCache.getInstance().getJsCache().get(j);
                            item.setJsconttent(netScripts.get(i).getJsconttent());
                            SettingsCache.getInstance().getJsCache().remove(j);
                            SettingsCache.getInstance().addJsScript(item);
                            break;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    /**
     * Fetches the server's extension list and matches each entry by name against the extensions
     * installed in the app. A stored status of LOCALNO or INUSER becomes INUSER; any other status
     * becomes NOUSE. Installed extensions with no server entry are appended as extra entries built
     * from their local name, icon and description.
     */
    public void loadCrxList() {
        CloudApiClient.getInstance().fetchCrxInfo(new CloudApiClient.ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (result != null) {
                                List<CrxNet.ListsBean> data = ((CrxNet) result).getLists();
                                ArrayList<VellaNexCrxBean> localCrxList = BaseApplication.getAppContext().getCrxList();
                                if (data != null && localCrxList != null) {
                                    // The installed list is copied so that matched extensions can
                                    // be removed without touching the app's own list. After the
                                    // loop, the copy holds exactly the installed extensions that
                                    // have no server entry.
                                    ArrayList<VellaNexCrxBean> temp = new ArrayList<>(localCrxList);
                                    for (CrxNet.ListsBean bean : data) {
                                        String bname = bean.getName();
                                        for (VellaNexCrxBean crxBean : temp) {
                                            String crxName = crxBean.getName();
                                            if (TextUtils.equals(bname, crxName)) {
                                                bean.setCrxkey(crxBean.getID());
                                                int status = BookmarkPrefs.getCrxStatus(crxName);
                                                if (status == CrxNet.StatusType.LOCALNO.getState() || (status == CrxNet.StatusType.INUSER.getState())) {
                                                    bean.setStatus(CrxNet.StatusType.INUSER.getState());
                                                } else {
                                                    bean.setStatus(CrxNet.StatusType.NOUSE.getState());
                                                }
                                                // The loop breaks right after the removal, so the
                                                // copy is never iterated after it changes. Each
                                                // installed extension is matched to at most one
                                                // server entry.
                                                temp.remove(crxBean);
                                                break;
                                            }
                                        }
                                    }

                                    for (VellaNexCrxBean crxBean : temp) {
                                        String crxId = crxBean.getID();
                                        int status = BookmarkPrefs.getCrxStatus(crxBean.getName());
                                        CrxNet.ListsBean localEntry = new CrxNet.ListsBean();
                                        if (status == CrxNet.StatusType.LOCALNO.getState() || (status == CrxNet.StatusType.INUSER.getState())) {
                                            localEntry.setStatus(CrxNet.StatusType.INUSER.getState());
                                        } else {
                                            localEntry.setStatus(CrxNet.StatusType.NOUSE.getState());
                                        }
                                        localEntry.setCrxkey(crxId);
                                        localEntry.setName(crxBean.getName());
                                        localEntry.setIcon_image(crxBean.getBaseUrl(crxBean.getIcons()));
                                        localEntry.setIntro(crxBean.getDescription());
                                        data.add(localEntry);
                                    }
                                }

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                    }
                                });
                            }
                        } catch (Exception e) {

                        }
                    }
                });
            }

            @Override
            public void onFailureMessage(String error) {
                ViewHelper.apply(this, error);
            }

            @Override
            public void onFailure2() {
                TipDialog.dismiss();
            }
        });

    }

    /**
     * Loads the script catalogue (possibly from cache) and rebuilds allScripts, then shows the
     * enabled scripts. The text is parsed only if it contains "jsname"; otherwise the list is left
     * as it was and only the wait dialog is closed.
     */
    public void loadScripts() {
        WaitDialog.show((AppCompatActivity) context, "Loading...");
        CloudApiClient.getInstance().fetchTextWithCache(new CloudApiClient.ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                String text = (String) result;
                if (!TextUtils.isEmpty(text) && text.contains("jsname")) {
                    List<JSAllSimpleFromNetBean> list = new ArrayList<>();
                    // The text must be a JSON array. Each element is mapped to
                    // JSAllSimpleFromNetBean with Gson.
                    JsonArray array = new JsonParser().parse(text).getAsJsonArray();
                    Gson gson = new Gson();
                    for (JsonElement b : array) {
                        JSAllSimpleFromNetBean bean = gson.fromJson(b, JSAllSimpleFromNetBean.class);//解析
                        list.add(bean);
                    }

                    if (allScripts == null) {
                        allScripts = new ArrayList<>();
                    } else {
                        allScripts.clear();
                    }
                    ArrayList<MySptBean> local = MySptDao.getAllParsed();
                    for (int i = 0; i < list.size(); i++) {
                        JSForListViewNetBean jsForListViewNetBean = new JSForListViewNetBean();
                        JSAllSimpleFromNetBean bean = list.get(i);
                        // Each server script takes the open flag of the stored record with the
                        // same uid and defaults to "1", also when no local records exist.
                        jsForListViewNetBean.setOpen("1");
                        for (int j = 0; j < local.size(); j++) {
                            // A server id is compared as a string against the local record's uid.
                            // For example, the server id "12" matches the record with uid 12, and
                            // that record's extra flag becomes the open value.
                            if (TextUtils.equals(list.get(i).getId(), String.valueOf(local.get(j).getUid()))) {
                                jsForListViewNetBean.setOpen(local.get(j).getExtra());
                                break;
                            } else {
                                jsForListViewNetBean.setOpen("1");
                            }
                        }
                        // The run switch state is stored per script under "js" plus its md5 and
                        // defaults to true. getView's switch writes to the same key.
                        jsForListViewNetBean.setRun(BookmarkPrefs.getBoolean("js" + bean.getMd5(), true));
                        // Integer.parseInt throws NumberFormatException if the position or id is
                        // not a decimal integer.
                        jsForListViewNetBean.setPosition(Integer.parseInt(bean.getPosition()));
                        jsForListViewNetBean.setJsname(bean.getJsname());
                        jsForListViewNetBean.setJsintroduce(bean.getJsintroduce());
                        jsForListViewNetBean.setId(Integer.parseInt(bean.getId()));
                        jsForListViewNetBean.setIcon(bean.getIcon());
                        jsForListViewNetBean.setMd5(bean.getMd5());
                        jsForListViewNetBean.setJscourse(bean.getJscourse());
                        jsForListViewNetBean.setJseffective(bean.getJseffective());
                        allScripts.add(jsForListViewNetBean);
                    }
                    // Only local records with a negative uid are added as separate entries.
                    // Records with a positive uid are already represented by their server entry
                    // above.
                    for (int i = 0; i < local.size(); i++) {
                        if (local.get(i).getUid() < 0) {
                            JSForListViewNetBean jsForListViewNetBean = new JSForListViewNetBean();
                            MySptBean bean = local.get(i);
                            jsForListViewNetBean.setOpen(bean.getExtra());
                            jsForListViewNetBean.setJsname(bean.getDetail().getJsname());
                            jsForListViewNetBean.setJscourse(bean.getDetail().getJscourse());
                            jsForListViewNetBean.setJsintroduce(bean.getDetail().getJsintroduce());
                            jsForListViewNetBean.setId(bean.getUid());
                            jsForListViewNetBean.setIcon(bean.getDetail().getIcon());
                            jsForListViewNetBean.setJseffective(bean.getDetail().getJseffective());
                            jsForListViewNetBean.setMd5(bean.getMd5());
                            jsForListViewNetBean.setPosition(bean.getDetail().getPosition());
                            jsForListViewNetBean.setRun(BookmarkPrefs.getBoolean("js" + bean.getMd5(), true));
                            allScripts.add(jsForListViewNetBean);
                        }
                    }
                    // Reversing puts local scripts first and flips the server order. For example,
                    // server [A, B] plus local [L] becomes [L, B, A].
                    Collections.reverse(allScripts);
                    ArrayList<JSForListViewNetBean> enabledScripts = new ArrayList<>();
                    int size = allScripts.size();
                    for (int i = 0; i < size; i++) {
                        if (TextUtils.equals(allScripts.get(i).getOpen(), "0")) {
                            enabledScripts.add(allScripts.get(i));
                        }
                    }
                    refreshList(enabledScripts, -1);
                }
                TipDialog.dismiss();
            }

            @Override
            public void onFailureMessage(String error) {
                ViewHelper.apply(this, error);
            }

            @Override
            public void onFailure2() {
                TipDialog.dismiss();
            }
        });
    }

    /**
     * Handles the file chosen from the "from local" menu item. The content is copied into the temp
     * directory, and then the file is either opened as a script in the main browser or handed to
     * FileOpener as an extension.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        if (requestCode == FileUtils.REQUEST_PICK_FILE) {
            GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (resultData == null)
                            return;
                        Uri uri = resultData.getData();
                        if (uri == null)
                            return;
                        try {
                            FileUtils.resolveDisplayName(SupportJSActivity.this, uri);
                            InputStream input = context.getContentResolver().openInputStream(uri);
                            String filename = URLUtil.guessFileName(uri.toString(), null, null);
                            try {
                                // A name guessed as ".bin" is replaced by the content provider's
                                // display name. If that name is empty, a timestamped ".crx" name
                                // is used, so the file is later treated as an extension.
                                if (filename.endsWith(".bin")) {
                                    String newfilename = FileUtils.resolveDisplayName(context, uri);
                                    if (!TextUtils.isEmpty(newfilename)) {
                                        filename = URLUtil.guessFileName(newfilename, null, null);
                                    } else {
                                        filename = "temo" + System.currentTimeMillis() + ".crx";
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            File file = new File(FileUtils.getTempDirPath() + "/" + filename);
                            // The canonical-path check keeps the copy inside the temp directory.
                            // For example, a name such as "../x.js" resolves outside it, so an
                            // IOException is thrown and the read-failure toast is shown.
                            String baseDir = new File(FileUtils.getTempDirPath()).getCanonicalPath();
                            if (!file.getCanonicalPath().startsWith(baseDir + File.separator)) {
                                throw new IOException("Invalid file name: " + filename);
                            }
                            FileOutputStream output = new FileOutputStream(file);
                            FileUtils.copyStream(input, output);
                            String s = file.getAbsolutePath();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (s.contains(".js")) {
                                        org.greenrobot.eventbus.EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.TOURL, "file://" + s));
                                        finish();
                                    } else {
                                        FileOpener fileOpener = new FileOpener(context);
                                        fileOpener.addCrxExtension(s);
                                    }
                                }
                            });
                        } catch (Exception e) {
                            ToastUtils.showGlobalToast("读取文件失败");
                        }
                    } catch (Exception e) {
                        ToastUtils.showGlobalToast("读取文件失败");
                    }
                }
            });
        }
    }

    /**
     * From search or store mode, back returns to the enabled list; otherwise the activity closes.
     */
    @Override
    public void onBackPressed() {
        if (!searching) {
            if (!inStoreMode)
                super.onBackPressed();
            else
                showEnabledScripts();
        } else {
            showEnabledScripts();
        }
    }

    @Override
    protected void onCreate(Bundle b) {
        // context is set before super.onCreate, because later helpers and listeners use it as both
        // the Activity and an AppCompatActivity.
        context = this;
        super.onCreate(b);
        // Migration runs before any BookmarkPrefs read below.
        BookmarkPrefs.migrateFromPrefs(this);
        setContentView(R.layout.activity_supportjsactivity);
        // The JSFROZZ flag defaults to true, which hides the tip. Tapping the tip hides it and
        // stores true, so it stays hidden on later visits.
        boolean has = BookmarkPrefs.getBoolean("JSFROZZ", true);
        TextView textView = (TextView) findViewById(R.id.tv_frotip);
        textView.setVisibility(has ? View.GONE : View.VISIBLE);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textView.setVisibility(View.GONE);
                BookmarkPrefs.setBoolean("JSFROZZ", true);
                ToastUtils.showGlobalToast(getString(R.string.plug_run_normal));
            }
        });

        View root = findViewById(R.id.cl_root);
        // The SHOWYUJIAN flag defaults to true. Tapping the delete icon hides the banner and
        // stores false, so the banner stays hidden on later visits.
        boolean yShow = BookmarkPrefs.getBoolean("SHOWYUJIAN", true);
        ImageView ogo = (ImageView) findViewById(R.id.iv_delete);
        if (!yShow)
            root.setVisibility(View.GONE);
        ogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                root.setVisibility(View.GONE);
                BookmarkPrefs.setBoolean("SHOWYUJIAN", false);
            }
        });

        findViewById(R.id.cl_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.startMainActivityWithUrl(context, "https://browser-home.example");
            }
        });

        header = (CustomNewUiHeader) findViewById(R.id.sh_top);
        final View tview = header.findViewById(R.id.iv_more);
        header.setMoreListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu array order defines the indexes handled below: 0 running plugins, 1
                // search, 2 feedback, 3 extension/script by URL, 4 from local file, and 5 script
                // store.
                String[] tempstring = new String[]{context.getString(R.string.runningplug), context.getString(R.string.search), context.getString(R.string.tousu22)
                        , context.getString(R.string.crx_tip5), context.getString(R.string.form_local), getString(R.string.js_store)};
                new FloatMenu(tview, tempstring, new FloatMenu.OnMenuItemClickListener() {
                    @Override
                    public void onItemClick(int i) {
                        switch (i) {
                            case 0:
                                org.greenrobot.eventbus.EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.JSRUN));
                                finish();
                                break;
                            case 3:
                                InputDialog
                                        .build((AppCompatActivity) context)
                                        .setTitle(com.norvanex.modulewebbase.R.string.tp_10)
                                        .setMessage(getString(R.string.crx_tip8))
                                        .setOkButton(com.norvanex.modulewebbase.R.string.sure, new OnInputDialogButtonClickListener() {
                                            @Override
                                            public boolean onClick(BaseDialog baseDialog, View v, String inputStr) {
                                                // The entered address gets a "#user.js" suffix
                                                // before it is sent to the home screen to be opened.
                                                // Returning false from the button handler follows
                                                // the dialog library's convention for closing the
                                                // dialog.
                                                String t = inputStr + "#user.js";
                                                org.greenrobot.eventbus.EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.TOURL, t));
                                                finish();
                                                return false;
                                            }
                                        })
                                        .setCancelButton(com.norvanex.modulewebbase.R.string.cancel)
                                        .setHintText(com.norvanex.modulewebbase.R.string.please_input)
                                        .setCancelable(true)
                                        .show();
                                break;
                            case 2:
                                FeedbackDialog waitingDialog = new FeedbackDialog(
                                        (Activity) context,
                                        context.getResources().getString(R.string.jswindow_list_item_text_0));
                                waitingDialog.show();
                                waitingDialog.reset();
                                waitingDialog.setHint(getString(R.string.crx_tip));
                                break;
                            case 1:
                                InputDialog.build((AppCompatActivity) context)
                                        .setTitle(R.string.tip)
                                        .setMessage(context.getResources().getString(R.string.Translate_et_fy_name))
                                        .setOkButton(R.string.sure, new OnInputDialogButtonClickListener() {
                                            @Override
                                            public boolean onClick(BaseDialog baseDialog, View v, String inputStr) {
                                                if (!TextUtils.isEmpty(inputStr)) {
                                                    searchScripts(inputStr);
                                                }
                                                return false;
                                            }
                                        })
                                        .setOnShowListener(new OnShowListener() {
                                            @Override
                                            public void onShow(BaseDialog dialog) {
                                                if (dialog instanceof InputDialog) {
                                                    InputDialog inputDialog = (InputDialog) dialog;
                                                    // Showing the keyboard is delayed by 500 ms after
                                                    // the dialog appears.
                                                    com.norvanex.modulefunc.activitys.BaseApplication.getAppContext().getHandler().postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            inputDialog.showKeyBord((AppCompatActivity) context);
                                                        }
                                                    }, 500);
                                                }

                                            }
                                        })
                                        .setCancelButton(R.string.cancel)
                                        .setHintText(R.string.please_input)
                                        .setCancelable(true)
                                        .show();
                                break;
                            case 4:
                                // The chosen file comes back through onActivityResult with
                                // FileUtils.REQUEST_PICK_FILE.
                                FileUtils.openFileChooser((Activity) context, null
                                        , getString(R.string.permission_javascript));
                                break;
                            case 5:
                                GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The store lists scripts whose open flag is "1".
                                        // Reversing it undoes the reversal in loadScripts, so
                                        // server scripts appear in catalogue order and local
                                        // scripts come last.
                                        ArrayList<JSForListViewNetBean> storeScripts = new ArrayList<>();
                                        int count = allScripts.size();
                                        for (int i = 0; i < count; i++) {
                                            if (TextUtils.equals(allScripts.get(i).getOpen(), "1")) {
                                                storeScripts.add(allScripts.get(i));
                                            }
                                        }
                                        Collections.reverse(storeScripts);
                                        refreshList(storeScripts, -1);
                                    }
                                });
                                // The title and inStoreMode are set immediately, while the list
                                // refresh happens later on the pool thread. Rows drawn in between
                                // already use the store layout.
                                header.setTitle(R.string.js_store);
                                inStoreMode = true;
                                break;
                        }
                    }
                });
            }
        });
        // Mirrors onBackPressed, except that in the default mode it finishes the activity
        // directly.
        header.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searching || inStoreMode) {
                    showEnabledScripts();
                } else {
                    ((Activity) context).finish();
                }
            }
        });

        header.setTitle(getString(R.string.user_script));
        listView = (ListView) findViewById(R.id.mylist);
        // loadScripts fills allScripts and makes the first refreshList call, which creates the
        // adapter. listView must be assigned before this point.
        loadScripts();
        final RadioGroup radioGroup = (RadioGroup) findViewById(R.id.select);
        RadioButton tv_all = (RadioButton) findViewById(R.id.tv_all);
        tv_all.setChecked(true);
    }

    /**
     * Renders the shared visibleScripts list. Each row is inflated anew, so no view state carries
     * over between rows. The listeners capture the row's position and read items at that index
     * when triggered.
     */
    private class ScriptListAdapter extends BaseAdapter {
        /**
         * This is the same list object as visibleScripts, so changes made through either name are
         * seen by both.
         */
        private List<JSForListViewNetBean> items;


        public ScriptListAdapter(ArrayList<JSForListViewNetBean> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public JSForListViewNetBean getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(SupportJSActivity.this);
            view = inflater.inflate(R.layout.list_jssupport_item, null);
            TextView jsname = view.findViewById(R.id.tv_name);
            jsname.setTextColor(com.norvanex.modulefunc.activitys.BaseApplication.getAppContext().isNightMode() ? Color.WHITE : Color.BLACK);
            TextView jsintro = view.findViewById(R.id.tv_intro);
            TextView tv_chakan = view.findViewById(R.id.tv_chakan);
            TextView tv_enable = view.findViewById(R.id.tv_enable);
            TextView tv_install = view.findViewById(R.id.tv_install);
            TextView tv_uninstall = view.findViewById(R.id.tv_uninstall);
            TextView tv_update = view.findViewById(R.id.tv_update);
            ImageView imageView = view.findViewById(R.id.iv_icon);
            SwitchCompat switchCompat = view.findViewById(R.id.sc_open);
            tv_update.setVisibility(View.GONE);
            //长按
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showItemMenu(position);
                    return true;
                }
            });

            String icon = items.get(position).getIcon();
            if(TextUtils.isEmpty(icon))
                imageView.setImageResource(R.drawable.new_plug);
            else {
                com.bumptech.glide.Glide.with(imageView.getContext())
                        .load(icon)
                        .apply(new com.bumptech.glide.request.RequestOptions().placeholder(R.drawable.new_plug).error(R.drawable.new_plug))
                        .into(imageView);
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In store mode, tapping a row installs or uninstalls the script. An open flag
                    // of "0" is disabled and set to "1"; otherwise the script is enabled, set to
                    // "0" and a success toast is shown. The row stays in the store list with its
                    // label flipped.
                    if (inStoreMode) {
                        JSForListViewNetBean bean = (JSForListViewNetBean) listView.getAdapter().getItem(position);
                        if (bean != null) {
                            if (bean.getOpen().contains("0")) {
                                adapter.toggleScript(false, position);
                                adapter.getItem(position).setOpen("1");
                                adapter.notifyDataSetChanged();
                            } else {
                                adapter.toggleScript(true, position);
                                adapter.getItem(position).setOpen("0");
                                ToastUtils.showGlobalToast(getString(R.string.install_success));
                                adapter.notifyDataSetChanged();
                            }

                        }
                    }
                }
            });
            // A course without "user.js" marks a plain script, which gets a course link only when
            // the course starts with "http". A user.js script gets the update button and link only
            // when its effective flag contains "update".
            if (TextUtils.isEmpty(items.get(position).getJscourse()) || !items.get(position).getJscourse().contains("user.js")) {
                //普通脚本
                if (TextUtils.isEmpty(items.get(position).getJscourse()) || !items.get(position).getJscourse().trim().startsWith("http")) {
                    tv_chakan.setVisibility(View.GONE);
                } else {
                    //有链接
                    tv_chakan.setVisibility(View.VISIBLE);
                    tv_chakan.setText(R.string.see_course);
                }

            } else {
                //自定义脚本

                if (items.get(position).getJseffective().contains("update")) {
                    tv_update.setVisibility(View.VISIBLE);
                    tv_update.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // updateScript runs database and cache work, so it is started on the
                            // pool thread.
                            GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        getOuterActivity().updateScript(items.get(position).getMd5());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    });

                    tv_chakan.setVisibility(View.VISIBLE);
                    tv_chakan.setText(R.string.youhouupdate);
                }
            }
            jsname.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!TextUtils.isEmpty(items.get(position).getJsintroduce())) {
                        MessageDialog.show((AppCompatActivity) context, getString(R.string.intro),
                                items.get(position).getJsintroduce(), getString(R.string.install));
                    } else {
                        ToastUtils.showGlobalToast(getString(R.string.js_no_intro));
                    }
                }
            });

            jsname.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showItemMenu(position);
                    return true;
                }
            });
            try {
                jsname.setText(items.get(position).getJsname());
                jsintro.setText(items.get(position).getJsintroduce());
                int uid = items.get(position).getId();
                // The enable label appears when the effective flag contains "1".
                tv_enable.setVisibility(items.get(position).getJseffective().contains("1") ? View.VISIBLE : View.GONE);
                if (inStoreMode) {
                    switchCompat.setVisibility(View.GONE);
                    if (items.get(position).getOpen().contains("0")) {
                        tv_install.setVisibility(View.GONE);
                        tv_uninstall.setVisibility(View.VISIBLE);
                    } else {
                        tv_install.setVisibility(View.VISIBLE);
                        tv_uninstall.setVisibility(View.GONE);
                    }
                } else {
                    switchCompat.setVisibility(View.VISIBLE);
                    switchCompat.setChecked(items.get(position).isRun());
                    switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                            // isPressed limits the write to changes the user makes by touch;
                            // programmatic setChecked calls store nothing.
                            if (compoundButton.isPressed()) {
                                BookmarkPrefs.setBoolean("js" + items.get(position).getMd5(), b);
                            }
                        }
                    });
                    tv_install.setVisibility(View.GONE);
                    tv_uninstall.setVisibility(View.GONE);
                }
                tv_chakan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Anything from "updateCheck:" onward is cut off, so only the part before
                        // it is opened as the course page.
                        String url = items.get(position).getJscourse().trim();
                        try {
                            if (url.contains("updateCheck:")) {
                                url = url.split("updateCheck:")[0];
                            }
                        } catch (Exception e) {

                        }
                        ActivityLauncher.startLightApp(context, url);
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }

        /**
         * Enables (b true) or disables the script at index i. Positive ids go through
         * setScriptEnabled. For other ids, the record is found by uid, or by md5 when the id is
         * negative. The stored flag is set to "0" or "1", and the cache entry is added or removed.
         * A missing record throws NullPointerException, which the catch turns into a long toast on
         * the UI thread.
         */
        public void toggleScript(final boolean b, final int i) {
            try {
                if (items.get(i).getId() > 0) {
                    setScriptEnabled(items.get(i).getId(), items.get(i).getMd5(), b);
                    return;
                }

                MySptBean mySptBean = MySptDao.getByUid(items.get(i).getId());
                if (items.get(i).getId() < 0) {
                    mySptBean = MySptDao.getByMd5(items.get(i).getMd5());
                }
                if (b) {
                    String md5 = items.get(i).getMd5();
                    // The list bean's md5 is copied into the detail before caching, so the cached
                    // entry can later be matched by md5 in updateScript and in the delete path.
                    mySptBean.getDetail().setMd5(md5);
                    SettingsCache.getInstance().addJsScript(mySptBean.getDetail());
                    final int id = items.get(i).getId();
                    if (id < 0)
                        MySptDao.updateExtraByMd5(items.get(i).getMd5(), "0");
                    else {
                        MySptDao.updateExtraByUid(items.get(i).getId(), "0");
                    }
                } else {
                    final int id = mySptBean.getUid();
                    if (id < 0) {
                        MySptDao.updateExtraByMd5(mySptBean.getMd5(), "1");
                        // For local scripts, cache entries are matched by comparing their key with
                        // the record's md5.
                        for (int j = 0; j < SettingsCache.getInstance().getJsCache().size(); j++) {
                            if (TextUtils.equals(SettingsCache.getInstance().getJsCache().get(j).getJskey(), mySptBean.getMd5())) {
                                SettingsCache.getInstance().getJsCache().remove(j);
                            }
                        }
                    } else {
                        MySptDao.updateExtraByUid(mySptBean.getId(), "1");
                        for (int j = 0; j < SettingsCache.getInstance().getJsCache().size(); j++) {
                            if (SettingsCache.getInstance().getJsCache().get(j).getId() == mySptBean.getId()) {
                                SettingsCache.getInstance().getJsCache().remove(j);
                            }
                        }
                    }
                }
            } catch (final Exception ex) {
                SupportJSActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showLongToast(context, "脚本加载异常，请重启app试试" + ex.getMessage());
                    }
                });

                ex.printStackTrace();
            }
        }

        /**
         * Gives pool-thread runnables created inside the adapter access to the enclosing activity.
         */
        final SupportJSActivity getOuterActivity() {
            return SupportJSActivity.this;
        }

    }
}
