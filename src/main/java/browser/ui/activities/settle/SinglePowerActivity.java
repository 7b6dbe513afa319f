/*
 * Shows and edits the settings for a single site. Static helpers keep three host lists in
 * BookmarkPrefs as JSON: no-fresh, no-history and long-press menu. buildPowerItems turns the
 * host's PowerBean permission record and those lists into rows. The activity reads the host, the
 * caller class and justOutHost from its Intent, builds the rows on a thread pool, then refreshes
 * the list and installs a click handler on the UI thread. Each tap writes one change, either a
 * permission field, a list membership or an ad-block exemption, and then calls onInitialized again
 * so the list is rebuilt from storage.
 */
package browser.ui.activities.settle;

import app.adblock.AdBlockManager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AppCompatActivity;

import browser.ui.activities.settle.base.SimpleListv2Activity;

import com.geek.thread.GeekThreadPools;
import com.google.gson.reflect.TypeToken;
import com.kongzue.dialog.interfaces.OnMenuItemClickListener;
import com.kongzue.dialog.v3.BottomMenu;
import com.norvanex.modulebase.adapters.SettleAdapter;
import com.norvanex.modulebase.beans.SettleActivityBean;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.events.PowerBean;
import com.norvanex.modulefunc.R;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.moduleuser.ui.activitys.PowerActivity;

import custom.PrivacyBackupHelper;

import dao.WhiteListDao;
import app.database.dao.HistoryDao;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashSet;

import app.permissions.PermissionManager;

import app.prefs.BookmarkPrefs;

import app.util.BrowserConfig;
import app.util.DeviceUtils;
import app.util.ToastUtils;
import app.util.WebUtils;

public class SinglePowerActivity extends SimpleListv2Activity {
    /**
     * The site key used for every read and write on this screen, taken from the "host" extra.
     */
    private String host;
    /**
     * Compared with "PowerActivity". A match hides the other-settings section and the more button,
     * and makes the reset row return 501 and finish.
     */
    private String callerClass;
    /**
     * When true, the list holds only row 439.
     */
    private boolean justOutHost;

    /**
     * A host already in the list is rejected with a toast. Otherwise the list from SettingsCache
     * gets the host appended, and the whole list is saved as JSON under NOFRESHLIST.
     */
    public static void addNoFreshHost(String host) {
        if (isNoFreshHost(host)) {
            ToastUtils.showGlobalToast(BaseApplication.getAppContext().getString(R.string.contain_tip));
            return;
        }
        ArrayList<String> hosts = com.norvanex.modulefunc.utils.SettingsCache.getInstance().getNoFreshList();
        hosts.add(host);
        BookmarkPrefs.setString("NOFRESHLIST", BrowserConfig.getInstance().getGson().toJson(hosts));
    }

    /**
     * Scans the list with TextUtils.equals, so a null host matches a null entry instead of
     * throwing.
     */
    public static boolean isNoFreshHost(String host) {

        ArrayList<String> hosts = com.norvanex.modulefunc.utils.SettingsCache.getInstance().getNoFreshList();
        for (String i : hosts) {
            if (TextUtils.equals(i, host)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes the first equal entry. A host that is not in the list leaves it unchanged, but the
     * list is still written back.
     */
    public static void removeNoFreshHost(String host) {
        ArrayList<String> hosts = com.norvanex.modulefunc.utils.SettingsCache.getInstance().getNoFreshList();
        hosts.remove(host);
        BookmarkPrefs.setString("NOFRESHLIST", BrowserConfig.getInstance().getGson().toJson(hosts));
    }

    /**
     * An absent or empty preference gives a new empty set without parsing. Otherwise Gson parses
     * the JSON array into a HashSet, which callers change and save back under the same key.
     */
    public static HashSet<String> getLongPressMenuHosts() {
        String hostArr = BookmarkPrefs.getString("LONGPRESSMENU", "");
        if (TextUtils.isEmpty(hostArr)) {
            return new HashSet<>();
        }
        return BrowserConfig.getInstance().getGson().fromJson(hostArr, new TypeToken<HashSet<String>>() {
        }.getType());
    }

    public static HashSet<String> getNoHistoryHosts() {
        String hostArr = BookmarkPrefs.getString("NOHISTORY", "");
        if (TextUtils.isEmpty(hostArr)) {
            return new HashSet<>();
        }
        return BrowserConfig.getInstance().getGson().fromJson(hostArr, new TypeToken<HashSet<String>>() {
        }.getType());
    }

    /**
     * Rows 431 to 439 are the nine permission settings. The click handler maps them in order to
     * indices 0 to 8 of PermissionManager.settingKeys and getSettingNames. Each value cell shows
     * the status text for the bean's matching field.
     */
    public static ArrayList<SettleActivityBean> buildPowerItems(Context context, String host, String callerClass, boolean justOutHost) {

        ArrayList<SettleActivityBean> arrayList = new ArrayList<>();
        PowerBean p1 = PermissionManager.getOrCreateBean(host);
        PowerBean.Status deny = PowerBean.Status.deny;

        // With justOutHost set, only row 439 is returned. It appears whatever
        // DeviceUtils.isEnabled() returns.
        if (justOutHost) {
            arrayList.add(new SettleActivityBean(439, context.getString(com.norvanex.modulemain.R.string.powser_3), SettleAdapter.ItemType.SELECT, PermissionManager.getStatusText(context, p1.getOut())));
            return arrayList;
        }

        arrayList.add(new SettleActivityBean(-1, context.getString(com.norvanex.modulemain.R.string.prohibit), SettleAdapter.ItemType.SBLIT, ""));
        arrayList.add(new SettleActivityBean(431, context.getString(com.norvanex.modulemain.R.string.powser_0), SettleAdapter.ItemType.SELECT, PermissionManager.getStatusText(context, p1.getApp())));
        arrayList.add(new SettleActivityBean(432, context.getString(com.norvanex.modulemain.R.string.auto_player), SettleAdapter.ItemType.SELECT, PermissionManager.getStatusText(context, p1.getPace())));
        arrayList.add(new SettleActivityBean(433, context.getString(com.norvanex.modulemain.R.string.powser_4), SettleAdapter.ItemType.SELECT, PermissionManager.getStatusText(context, p1.getAlert())));
        arrayList.add(new SettleActivityBean(434, context.getString(com.norvanex.modulemain.R.string.powser_5), SettleAdapter.ItemType.SELECT, PermissionManager.getStatusText(context, p1.getDownload())));

        arrayList.add(new SettleActivityBean(435, context.getString(com.norvanex.modulemain.R.string.auto_game_mode), SettleAdapter.ItemType.SELECT, PermissionManager.getStatusText(context, p1.getFirst())));

        arrayList.add(new SettleActivityBean(436, context.getString(com.norvanex.modulemain.R.string.powser_7), SettleAdapter.ItemType.SELECT, PermissionManager.getStatusText(context, p1.getSecond())));

        arrayList.add(new SettleActivityBean(437, context.getString(com.norvanex.modulemain.R.string.web_request_media), SettleAdapter.ItemType.SELECT, PermissionManager.getStatusText(context, p1.getAudio())));

        arrayList.add(new SettleActivityBean(438, context.getString(com.norvanex.modulemain.R.string.powser_1), SettleAdapter.ItemType.SELECT, PermissionManager.getStatusText(context, p1.getCopy())));

        // In the full list, row 439 appears only when DeviceUtils.isEnabled() is false.
        if (!DeviceUtils.isEnabled()) {
            arrayList.add(new SettleActivityBean(439, context.getString(com.norvanex.modulemain.R.string.powser_3), SettleAdapter.ItemType.SELECT, PermissionManager.getStatusText(context, p1.getOut())));
        }


        // The other-settings section is built only when the screen was not opened from
        // PowerActivity.
        if (!TextUtils.equals(callerClass, "PowerActivity")) {
            arrayList.add(new SettleActivityBean(-1, context.getString(com.norvanex.modulemain.R.string.other_settle), SettleAdapter.ItemType.SBLIT, ""));
            if (!PrivacyBackupHelper.disableTracking() && !DeviceUtils.isEnabled()) {
                // The ad-block exemption switch reads "0" (on) when AdBlockManager lists the host
                // as exempt.
                arrayList.add(new SettleActivityBean(444, context.getString(com.norvanex.modulemain.R.string.no_block_ad), SettleAdapter.ItemType.SWITCH, AdBlockManager.getInstance().isExemptHost(host) ? "0" : "1"));
            }
            arrayList.add(new SettleActivityBean(441, context.getString(com.norvanex.modulemain.R.string.duli_ua3), SettleAdapter.ItemType.BUTTOM, ""));
            // Row 442 reads "0" when history should not be saved for the host. For example, with
            // NOHISTORY ["a.com"] and host "a.com", shouldSaveHistory returns false and the row
            // reads "0".
            arrayList.add(new SettleActivityBean(442, context.getString(com.norvanex.modulemain.R.string.save_history), SettleAdapter.ItemType.SWITCH, !shouldSaveHistory(host) ? "0" : "1"));
            // In the same way, row 504 reads "0" when the host is in the LONGPRESSMENU set.
            arrayList.add(new SettleActivityBean(504, context.getString(com.norvanex.modulemain.R.string.block_longpress_menu), SettleAdapter.ItemType.SWITCH, !shouldShowInLongPressMenu(host) ? "0" : "1"));
            if (!DeviceUtils.isEnabled()) {
                // Reads "0" when the host is in the no-fresh list.
                SettleActivityBean bean = new SettleActivityBean(443, context.getString(com.norvanex.modulemain.R.string.force_no_fresh), SettleAdapter.ItemType.SWITCH, isNoFreshHost(host) ? "0" : "1");
                bean.setSmallIntro(com.norvanex.modulemain.R.string.reload_tip);
                arrayList.add(bean);
            }


        }
        arrayList.add(new SettleActivityBean(-1, context.getString(com.norvanex.modulemain.R.string.action), SettleAdapter.ItemType.SBLIT, ""));
        // Row 440 is the reset button, and it is always the last row.
        arrayList.add(new SettleActivityBean(440, context.getString(com.norvanex.modulemain.R.string.godefault), SettleAdapter.ItemType.BUTTOM, ""));
        return arrayList;
    }

    private static boolean shouldShowInLongPressMenu(String host) {
        // Returns true when the preference is empty or the host is not in the set. Checking for
        // empty first skips the JSON parse.
        return !(!TextUtils.isEmpty(BookmarkPrefs.getString("LONGPRESSMENU", ""))
                && getLongPressMenuHosts().contains(host));
    }

    private static boolean shouldSaveHistory(String host) {
        // The same rule as shouldShowInLongPressMenu, applied to the NOHISTORY set.
        return !(!TextUtils.isEmpty(BookmarkPrefs.getString("NOHISTORY", ""))
                && getNoHistoryHosts().contains(host));
    }

    @Override
    protected void onInitialized() {
        // The rows are built on a pool thread and assigned to settleBeans there. Only refresh()
        // and the listener are applied on the UI thread, through runOnUiThread.
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                settleBeans = buildPowerItems(context, host, callerClass, justOutHost);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refresh();
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                if (settleBeans == null || settleBeans.size() <= i) {
                                    return;
                                }

                                // The permission bean is loaded again on every tap, so it carries
                                // any record id created by an earlier tap.
                                PowerBean p1 = PermissionManager.getOrCreateBean(host);
                                String name = "";
                                // Reset deletes the stored permission record when there is one,
                                // which means the id is not -1. From PowerActivity it then returns
                                // result 501 and finishes. Otherwise it removes the host from the
                                // no-history and no-fresh lists and rebuilds the list.
                                if (settleBeans.get(i).getPos() == 440) {
                                    if (p1.getId() != -1) {
                                        PermissionManager.deleteById(p1.getId());
                                    }

                                    if (TextUtils.equals(callerClass, "PowerActivity")) {
                                        setResult(501);
                                        finish();
                                        return;
                                    }

                                    HashSet<String> nofress = getNoHistoryHosts();
                                    String u = host;
                                    // An empty host skips the list update and the rebuild event,
                                    // but the rest of the reset still runs.
                                    if (!TextUtils.isEmpty(u)) {
                                        if (nofress.contains(u)) {
                                            nofress.remove(u);
                                        }
                                        BookmarkPrefs.setString("NOHISTORY",
                                                BrowserConfig.getInstance().getGson().toJson(nofress));
                                        // Tells the home screen to rebuild its no-history list
                                        // from the new preference.
                                        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.rebuildNoHistoryList, ""));
                                    }

                                    if (isNoFreshHost(host)) {
                                        removeNoFreshHost(host);
                                    }


                                    onInitialized();
                                    return;
                                }
                                if (settleBeans.get(i).getPos() == 441) {
                                    // Row 441 posts a DIFINEDFUC event carrying "48" and closes
                                    // this screen.
                                    EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.DIFINEDFUC, "48"));
                                    finish();
                                    return;
                                }

                                if (settleBeans.get(i).getPos() == 444) {
                                    // Toggling the exemption updates both the ad-block manager and
                                    // the whitelist table so the two stay matched.
                                    if (AdBlockManager.getInstance().isExemptHost(host)) {
                                        AdBlockManager.getInstance().removeExemptHost(host);
                                        WhiteListDao.removeUrl(host);
                                    } else {
                                        AdBlockManager.getInstance().addExemptHost(host);
                                        new WhiteListDao(context).addUrl(host);
                                    }
                                    onInitialized();
                                    return;
                                }

                                // Row 504 toggles the host in the LONGPRESSMENU set. Adding the
                                // host also calls HistoryDao.markDeletedByUrl for it. If anything
                                // throws, the catch swallows it and the handler ends without a
                                // rebuild.
                                if (settleBeans.get(i).getPos() == 504) {
                                    try {
                                        HashSet<String> index = getLongPressMenuHosts();
                                        String u = host;
                                        if (!TextUtils.isEmpty(u)) {
                                            if (index.contains(u)) {
                                                index.remove(u);
                                            } else {
                                                index.add(u);
                                                HistoryDao.markDeletedByUrl(u);
                                            }

                                            BookmarkPrefs.setString("LONGPRESSMENU",
                                                    BrowserConfig.getInstance().getGson().toJson(index));
                                        }
                                        onInitialized();
                                        return;
                                    } catch (Exception e) {
                                    }
                                } else if (settleBeans.get(i).getPos() == 442) {
                                    try {
                                        HashSet<String> nofress = getNoHistoryHosts();
                                        String u = host;
                                        if (!TextUtils.isEmpty(u)) {
                                            if (nofress.contains(u)) {
                                                nofress.remove(u);
                                            } else {
                                                nofress.add(u);
                                                HistoryDao.markDeletedByUrl(u);
                                            }
                                            BookmarkPrefs.setString("NOHISTORY",
                                                    BrowserConfig.getInstance().getGson().toJson(nofress));
                                            EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.rebuildNoHistoryList, ""));
                                        }
                                        onInitialized();
                                        return;
                                    } catch (Exception e) {
                                    }
                                } else if (settleBeans.get(i).getPos() == 443) {
                                    try {
                                        if (isNoFreshHost(host)) {
                                            removeNoFreshHost(host);
                                        } else
                                            addNoFreshHost(host);
                                        onInitialized();
                                        return;
                                    } catch (Exception e) {
                                    }
                                } else {
                                    // The remaining rows open a chooser. The pos number selects
                                    // the current status, the index, the dialog title and the
                                    // field key. For example, 433 gives index 2, p1.getAlert() and
                                    // settingKeys[2].
                                    PowerBean.Status defaultValue = PowerBean.Status.ask;
                                    int index = 0;
                                    String[] names = PermissionManager.getSettingNames(context);
                                    String title = "";
                                    switch (settleBeans.get(i).getPos()) {
                                        case 431:
                                            defaultValue = p1.getApp();
                                            index = 0;
                                            title = names[index];
                                            name = PermissionManager.settingKeys[0];
                                            break;
                                        case 432:
                                            defaultValue = p1.getPace();
                                            index = 1;
                                            title = names[index];
                                            name = PermissionManager.settingKeys[1];
                                            break;
                                        case 433:
                                            defaultValue = p1.getAlert();
                                            index = 2;
                                            title = names[index];
                                            name = PermissionManager.settingKeys[2];
                                            break;
                                        case 434:
                                            defaultValue = p1.getDownload();
                                            index = 3;
                                            title = names[index];
                                            name = PermissionManager.settingKeys[3];
                                            break;
                                        case 435:
                                            defaultValue = p1.getFirst();
                                            index = 4;
                                            title = names[index];
                                            name = PermissionManager.settingKeys[4];
                                            break;
                                        case 436:
                                            defaultValue = p1.getSecond();
                                            index = 5;
                                            title = names[index];
                                            name = PermissionManager.settingKeys[5];
                                            break;
                                        case 437:
                                            defaultValue = p1.getAudio();
                                            index = 6;
                                            title = names[index];
                                            name = PermissionManager.settingKeys[6];
                                            break;
                                        case 438:
                                            defaultValue = p1.getCopy();
                                            index = 7;
                                            title = names[index];
                                            name = PermissionManager.settingKeys[7];
                                            break;
                                        case 439:
                                            defaultValue = p1.getOut();
                                            index = 8;
                                            title = names[index];
                                            name = PermissionManager.settingKeys[8];
                                            break;
                                    }

                                    // The menu order is allow, deny, ask. checkedValue maps the
                                    // current status onto that order: allow gives 0, ask gives 2,
                                    // and any other status gives 1. For example, a deny on row 431
                                    // checks item 1.
                                    String[] items = new String[]{context.getString(com.norvanex.moduleuser.R.string.yunxu), context.getString(com.norvanex.moduleuser.R.string.deny), context.getString(com.norvanex.moduleuser.R.string.ask)};
                                    int checkedValue = 0;
                                    if (defaultValue == PowerBean.Status.allow) {
                                        checkedValue = 0;
                                    } else if (defaultValue == PowerBean.Status.ask) {
                                        checkedValue = 2;
                                    } else if (defaultValue != PowerBean.Status.allow) {
                                        checkedValue = 1;
                                    }

                                    // finalName is copied into a local so the anonymous listener
                                    // can capture it.
                                    String[] finalItems = WebUtils.markCheckedOption(items, checkedValue);
                                    String finalName = name;
                                    // The local index inside onClick is the picked menu position:
                                    // 0 allow, 1 deny, 2 ask. That position is stored as-is by
                                    // updateField.
                                    BottomMenu.show((AppCompatActivity) context, finalItems, new OnMenuItemClickListener() {
                                        @Override
                                        public void onClick(String text, int index) {
                                            // A host without a stored record gets one before its value is saved
                                            if (p1.getId() == -1) {
                                                long i = PermissionManager.upsertRecord(host, host, "APP", 2);
                                                p1.setId((int) i);
                                            }
                                            // The record id returned by upsertRecord is a long and
                                            // is narrowed to int for the bean. The chosen position
                                            // is then written to the field named by finalName.
                                            PermissionManager.updateField(p1.getId(), finalName, index, p1.getHost());
                                            onInitialized();
                                        }
                                    }).setTitle(title);
                                    // The list is rebuilt right after the menu opens, and again
                                    // once a choice is made.
                                    onInitialized();
                                }
                            }
                        });
                    }
                });

            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        host = intent.getStringExtra("host");
        callerClass = intent.getStringExtra("class");
        // justOutHost defaults to false when the extra is absent.
        justOutHost = intent.getBooleanExtra("justOutHost", false);

        header.setTitle(getString(com.norvanex.modulemain.R.string.web_settle) + "(" + host + ")");
        allLoaded = true;
        // Opened from PowerActivity, the screen sets no more-button listener, so that button does
        // not start PowerActivity again from here.
        if (TextUtils.equals(callerClass, "PowerActivity"))
            return;
        header.setMoreListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, PowerActivity.class));
            }
        });

    }
}
