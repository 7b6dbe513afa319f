/*
 * Builds and drives the search settings list. A static builder turns the current engine, the
 * suggestion switches, the related-item switches and the contextual-search policy into
 * SettleActivityBean rows. The activity shows those rows, flips the matching stored value when one
 * is tapped, and then rebuilds the whole list from storage. Each row's pos number is the key the
 * click handler switches on, so the builder and the handler must use the same numbers. The rows
 * under the suggestions switch exist only while suggestions are on, so flipping that switch
 * changes the length of the list.
 */
package browser.ui.activities.settle;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;

import browser.ui.activities.settle.base.SimpleListv2Activity;

import com.norvanex.modulebase.adapters.SettleAdapter;
import com.norvanex.modulebase.beans.SettleActivityBean;
import com.norvanex.modulefunc.utils.SettingsCache;
import com.norvanex.modulemain.R;
import com.norvanex.moduleuser.ui.view.SearchEngineView;
import com.norvanex.modulewebbase.utils.SearchEngineManager;

import custom.PrivacyBackupHelper;

import per.goweii.anylayer.AnyLayer;

import java.util.ArrayList;

import app.prefs.BookmarkPrefs;

import app.util.DeviceUtils;
import app.util.ToastUtils;

public class SearchSettleActivity extends SimpleListv2Activity {

    // Switch items use "0" for on and "1" for off
    public static ArrayList<SettleActivityBean> buildSearchItems(Context context) {
        ArrayList<SettleActivityBean> arrayList = new ArrayList<>();
        // Rows with pos -1 are titles and section rows. The click handler has no case for them, so
        // a tap on one only leads to a rebuild.
        arrayList.add(new SettleActivityBean(-1, context.getString(R.string.search_settle), SettleAdapter.ItemType.MAINTITLE, null));

        int currentEngineIcon = R.drawable.ph_magnifying_glass_fill;
        // Row 18 shows the current engine name as its value. Tapping it opens the engine switcher
        // through clearCache instead of flipping a value.
        arrayList.add(new SettleActivityBean(18, context.getString(R.string.default_search_engine), SettleAdapter.ItemType.SELECT,
                SearchEngineManager.getInstance(context).getCurrentEngineName(context),
                currentEngineIcon, currentEngineIcon));

        SettleAdapter.ItemType sectionType = SettleAdapter.ItemType.SBLIT;
        arrayList.add(new SettleActivityBean(-1, context.getString(R.string.search_suggestions_title), sectionType, null));

        boolean openLx = SettingsCache.getInstance().isOpenLxEnabled();
        SettleAdapter.ItemType switchType = SettleAdapter.ItemType.SWITCH;
        int suggestionOnIcon = R.drawable.ph_lightbulb_fill;
        arrayList.add(new SettleActivityBean(95, context.getString(R.string.search_gl_0), switchType,
                openLx ? "0" : "1", suggestionOnIcon, suggestionOnIcon));

        // Because the list is rebuilt after every tap, turning row 95 off removes all the rows in
        // this block at once. This also shifts the index of every row after them.
        if (openLx) {
            arrayList.add(new SettleActivityBean(-1, context.getString(R.string.search_suggestion_related_items), sectionType, null));

            // Each of these keys defaults to true, so a key that was never written shows as "0",
            // which means on.
            boolean relatedEnabled = BookmarkPrefs.getBoolean("SEARCHRELAENGINED", true);
            int relatedIcon = R.drawable.ph_globe_fill;
            arrayList.add(new SettleActivityBean(503, context.getString(R.string.search_related_engined), switchType,
                    relatedEnabled ? "0" : "1", relatedIcon, relatedIcon));

            boolean historyEnabled = BookmarkPrefs.getBoolean("USESEARCHHISTORY", true);
            int historyIcon = R.drawable.ph_arrows_counter_clockwise_fill;
            arrayList.add(new SettleActivityBean(498, context.getString(R.string.search_connect), switchType,
                    historyEnabled ? "0" : "1", R.drawable.ph_magnifying_glass_fill, historyIcon));

            // The click handler for row 34 writes the negation of this same isUseLishi value
            // through setUseTrial.
            boolean useTrial = SettingsCache.getInstance().isUseLishi();
            int timeIcon = R.drawable.ph_clock_fill;
            arrayList.add(new SettleActivityBean(34, context.getString(R.string.search_gl_1), switchType,
                    useTrial ? "0" : "1", timeIcon, timeIcon));

            // A tap on row 94 flips the "USECOLLECT" preference. The switch itself shows the value
            // from SettingsCache.isUseCollect.
            boolean useCollect = SettingsCache.getInstance().isUseCollect();
            int bookmarkIcon = R.drawable.ph_bookmarks_fill;
            arrayList.add(new SettleActivityBean(94, context.getString(R.string.search_gl_2), switchType,
                    useCollect ? "0" : "1", bookmarkIcon, bookmarkIcon));

            boolean relatedTabsEnabled = BookmarkPrefs.getBoolean("SEARCHRELATABS", true);
            int tabsIcon = R.drawable.ph_columns_fill;
            arrayList.add(new SettleActivityBean(500, context.getString(R.string.search_rela_tabs), switchType,
                    relatedTabsEnabled ? "0" : "1", tabsIcon, tabsIcon));
        }

        if (DeviceUtils.isEnabled()) {
            boolean showContextualSearch = DeviceUtils.isLegacyDevice();

            // The row reads on (0) only when the device is legacy and the cached
            // ContextualSearchPolicy is not exactly "false". For example, a legacy device with a
            // cached "true" gives 0, which shows as "0". A non-legacy device gives 1, which shows
            // as "1".
            int openContextual = showContextualSearch && !TextUtils.equals(
                    PrivacyBackupHelper.getCachedValue("ContextualSearchPolicy", context), "false") ? 0 : 1;

            SettleActivityBean bean = new SettleActivityBean(481, context.getString(R.string.contextual_search), switchType,
                    openContextual == 0 ? "0" : "1", R.drawable.ph_magnifying_glass_fill, R.drawable.ph_magnifying_glass_fill);
            bean.setSmallIntro(R.string.context_search_panel);
            // On a non-legacy device the row is still added but disabled. The resource intro is
            // cleared with -1 and replaced by a plain string, and a tap on the row only shows a
            // please-wait toast.
            if (!showContextualSearch) {
                bean.setEnable(false);
                bean.setSmallIntro(-1);
                bean.setSmallIntroStr(context.getString(com.norvanex.modulebase.R.string.still_csh));
            }
            arrayList.add(bean);
        }
        return arrayList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        header.setTitle(R.string.search_settle);
    }

    @Override
    protected void onInitialized() {
        // Each call rebuilds the rows from storage and attaches the listener again. The click
        // handler calls this after every tap, so switches show stored values instead of being
        // flipped in place.
        settleBeans = buildSearchItems(context);
        refresh();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Guards against a tap position beyond the current list, for example a tap made
                // just before a rebuild shortened it.
                if (settleBeans == null || settleBeans.size() <= i) {
                    return;
                }
                SettleActivityBean bean = settleBeans.get(i);

                if (!bean.isEnable()) {
                    ToastUtils.showGlobalToast(getString(com.norvanex.modulebase.R.string.please_wait));
                    return;
                }
                switch (bean.getPos()) {
                    case 18:
                        clearCache();
                        // This case uses return instead of break, so the rebuild is left to the
                        // engine switcher's onSelected callback.
                        return;
                    case 34:
                        // Negates the value that row 34 displays and stores it. The toast stays up
                        // because of the -1 duration, until something dismisses it.
                        SettingsCache.getInstance().setUseTrial(!SettingsCache.getInstance().isUseLishi());

                        AnyLayer.toast().message(getString(R.string.huancun_no)).duration(-1).backgroundColorRes(R.color.colorPrimary)
                                .gravity(Gravity.CENTER).show();
                        break;
                    case 94:
                        BookmarkPrefs.setBoolean("USECOLLECT", !BookmarkPrefs.getBoolean("USECOLLECT", true));
                        break;
                    case 95:
                        // Stores the negation of the cached suggestions flag under "openLx". The
                        // rebuild that follows then adds or removes the dependent rows.
                        BookmarkPrefs.setBoolean("openLx", !SettingsCache.getInstance().isOpenLxEnabled());
                        break;
                    case 498:
                        BookmarkPrefs.setBoolean("USESEARCHHISTORY", !BookmarkPrefs.getBoolean("USESEARCHHISTORY", true));
                        break;
                    case 500:
                        BookmarkPrefs.setBoolean("SEARCHRELATABS", !BookmarkPrefs.getBoolean("SEARCHRELATABS", true));
                        break;
                    case 503:
                        BookmarkPrefs.setBoolean("SEARCHRELAENGINED", !BookmarkPrefs.getBoolean("SEARCHRELAENGINED", true));
                        break;
                    case 481:
                        // Row 481 flips nothing here. It hands the ContextualSearchPolicy key to
                        // PrivacyBackupHelper, and the rebuild reads the cached value again.
                        PrivacyBackupHelper.syncState("ContextualSearchPolicy", context);
                        break;
                }
                // Every enabled tap that does not return early ends here. This includes taps on
                // title rows with no case.
                onInitialized();
            }
        });
    }

    protected void clearCache() {
        // Opens the search engine switcher with no extra argument. The list is refreshed only when
        // a selection is reported.
        SearchEngineManager.getInstance(context).showEngineSwitcher(context, null, new SearchEngineManager.EngineSelectListener() {
            @Override
            public void onSelected() {
                // Rebuilds the list so that row 18 shows the newly chosen engine name, then
                // refreshes SearchEngineView.
                onInitialized();
                SearchEngineView.refresh();
            }
        });
    }
}
