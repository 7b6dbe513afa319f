/*
 * Builds the long-press menus for three targets: images, links and other content. Each
 * get*MenuItems method returns a full default menu in which some entries appear only when
 * PrivacyBackupHelper.disableTracking() and DeviceUtils.isEnabled() are both false. getMenuItems
 * picks one of those defaults by type (0 link, 1 image, anything else other). It then reorders the
 * items and sets their checked state from a JSON id list stored in BookmarkPrefs. The
 * get*MenuFiltered methods keep only the checked items, dropping some ids when adbark is false and
 * some when the title, url or link text is empty.
 */
package browser.utils;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.norvanex.modulemain.R;

import custom.PrivacyBackupHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

import app.prefs.BookmarkPrefs;

import app.util.BrowserConfig;
import app.util.DeviceUtils;

import menu.MenuItem2;

public class WebMenuListUtil {

    /**
     * Ids are local to each menu: the same number means different entries in the image, link and
     * other lists, and the saved order is keyed by these ids.
     */
    private static MenuItem2 createMenuItem(int id, String title, int icon) {
        MenuItem2 item = new MenuItem2(id, title);
        item.setIcon(icon);
        return item;
    }

    /**
     * Default image menu in default order; ids do not follow list position, e.g. the first entry
     * has id 11 and the second id 0.
     */
    public static ArrayList<MenuItem2> getImageMenuItems(Context context) {
        ArrayList<MenuItem2> list = new ArrayList<>();
        list.add(createMenuItem(11, context.getString(R.string.freecopy), R.drawable.ic_menu_freecopy));
        list.add(createMenuItem(0, context.getString(R.string.seebigpic), R.drawable.ic_menu_bigpic));
        list.add(createMenuItem(1, context.getString(R.string.copypic), R.drawable.ic_menu_bigpic));
        list.add(createMenuItem(13, context.getString(R.string.copy_link), R.drawable.ic_menu_copylink));
        list.add(createMenuItem(14, context.getString(R.string.copy_link_txt), R.drawable.ic_menu_copylink));
        list.add(createMenuItem(12, context.getString(R.string.share_img), R.drawable.ic_menu_sharelink));
        list.add(createMenuItem(3, context.getString(R.string.downloadpic), R.drawable.ic_menu_downloadpic));
        // Ids 4 and 9 sit behind the same pair of checks, so they appear or disappear together.
        if (!PrivacyBackupHelper.disableTracking() && !DeviceUtils.isEnabled()) {
            list.add(createMenuItem(4, context.getString(R.string.admark), R.drawable.ic_menu_admark));
        }
        list.add(createMenuItem(5, context.getString(R.string.identify_images), R.drawable.ic_menu_searchpic));
        list.add(createMenuItem(6, context.getString(R.string.newpageopen), R.drawable.ic_menu_newpage));
        list.add(createMenuItem(7, context.getString(R.string.backopen), R.drawable.ic_menu_backopen));
        list.add(createMenuItem(8, context.getString(R.string.more_fun), R.drawable.ic_menu_more));
        if (!PrivacyBackupHelper.disableTracking() && !DeviceUtils.isEnabled()) {
            list.add(createMenuItem(9, context.getString(R.string.scys), R.drawable.ic_menu_inspect));
        }
        list.add(createMenuItem(10, context.getString(R.string.yulan), R.drawable.ic_menu_preview));
        return list;
    }

    /**
     * Image variant, reading the image ordering (itemtype 1). Ids 11 and 9 are dropped when adbark
     * is false. Id 13 needs a non-empty title, and id 14 needs both title and url; e.g. with an
     * empty title, neither entry is returned whatever the url.
     */
    public static ArrayList<MenuItem2> getImageMenuFiltered(boolean adbark, Context context, String title, String url) {
        Set<Integer> newSet = new HashSet<>();
        newSet.add(11);
        newSet.add(9);
        ArrayList<MenuItem2> menus = getMenuItems(context, 1);
        ArrayList<MenuItem2> tmp = new ArrayList<>();

        for (MenuItem2 item : menus) {
            // Only items marked checked by getMenuItems survive; with nothing saved, the result
            // rests on MenuItem2's own initial checked state.
            if (!item.isChecked()) continue;
            if (!adbark && newSet.contains(item.getId())) continue;
            if (item.getId() == 13) {
                if (!TextUtils.isEmpty(title)) tmp.add(item);
            } else if (item.getId() == 14) {
                if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(url)) tmp.add(item);
            } else {
                tmp.add(item);
            }
        }
        return tmp;
    }

    // Link
    public static ArrayList<MenuItem2> getLinkMenuItems(Context context) {
        ArrayList<MenuItem2> list = new ArrayList<>();
        // Link menu labels come from the modulebase R class, except id 10, which uses this
        // module's R.
        list.add(createMenuItem(0, context.getString(com.norvanex.modulebase.R.string.freecopy), R.drawable.ic_menu_freecopy));
        list.add(createMenuItem(1, context.getString(com.norvanex.modulebase.R.string.newwindows), R.drawable.ic_menu_newwindows));
        list.add(createMenuItem(2, context.getString(com.norvanex.modulebase.R.string.creatduan), R.drawable.ic_menu_shortlink));
        list.add(createMenuItem(3, context.getString(com.norvanex.modulebase.R.string.Main_MenuCopyLinkUrl), R.drawable.ic_menu_copylink));
        list.add(createMenuItem(4, context.getString(com.norvanex.modulebase.R.string.Main_MenuShareLinkUrl), R.drawable.ic_menu_sharelink));
        list.add(createMenuItem(10, context.getString(R.string.copy_link_txt), R.drawable.ic_menu_copylink));
        if (!PrivacyBackupHelper.disableTracking() && !DeviceUtils.isEnabled()) {
            list.add(createMenuItem(5, context.getString(com.norvanex.modulebase.R.string.admark), R.drawable.ic_menu_admark));
        }
        list.add(createMenuItem(6, context.getString(com.norvanex.modulebase.R.string.backopen), R.drawable.ic_menu_backopen));
        if (!PrivacyBackupHelper.disableTracking() && !DeviceUtils.isEnabled()) {
            list.add(createMenuItem(7, context.getString(com.norvanex.modulebase.R.string.scys), R.drawable.ic_menu_inspect));
        }
        list.add(createMenuItem(8, context.getString(com.norvanex.modulebase.R.string.more_fun), R.drawable.ic_menu_more));
        list.add(createMenuItem(9, context.getString(com.norvanex.modulebase.R.string.yulan), R.drawable.ic_menu_preview));
        return list;
    }

    public static ArrayList<MenuItem2> getLinkMenuFiltered(boolean adbark, Context context, String linktxt) {
        Set<Integer> newSet = new HashSet<>();
        newSet.add(0);
        newSet.add(7);
        newSet.add(8);
        // Reads the link ordering (itemtype 0), so ids here refer to getLinkMenuItems entries.
        ArrayList<MenuItem2> menus = getMenuItems(context, 0);
        ArrayList<MenuItem2> tmp = new ArrayList<>();

        for (MenuItem2 item : menus) {
            if (!item.isChecked()) continue;
            // When adbark is false, ids 0, 7 and 8 are dropped even if the user checked them.
            if (!adbark && newSet.contains(item.getId())) continue;
            // Id 10 is shown only when the link text is non-empty.
            if (item.getId() == 10) {
                if (!TextUtils.isEmpty(linktxt)) tmp.add(item);
            } else {
                tmp.add(item);
            }
        }
        return tmp;
    }

    /**
     * itemtype selects both the default list and its preference key; any value other than 0 or 1
     * falls through to the other menu.
     */
    public static ArrayList<MenuItem2> getMenuItems(Context context, int itemtype) {
        ArrayList<MenuItem2> menus;
        String key;
        if (itemtype == 0) {
            menus = getLinkMenuItems(context);
            key = "MENU_LINKSv2";
        } else if (itemtype == 1) {
            menus = getImageMenuItems(context);
            key = "MENU_IMGLINKSv2";
        } else {
            menus = getOtherMenuItems(context);
            key = "MENU_OTHERv2";
        }

        // The stored value is read as a JSON array of ids, for example [3,0].
        String menustr = BookmarkPrefs.getString(key, "");
        if (TextUtils.isEmpty(menustr)) {
            // No saved order: keep the default items
            return menus;
        }

        ArrayList<Integer> localMenu = new ArrayList<>();
        try {
            // A parse failure only prints the stack trace and leaves localMenu as the empty list
            // assigned above; a null result is replaced just below. In either case no id matches,
            // so every item is marked unchecked during the sort.
            localMenu = BrowserConfig.getInstance().getGson().fromJson(menustr, new TypeToken<ArrayList<Integer>>(){}.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (localMenu == null) localMenu = new ArrayList<>();

        final ArrayList<Integer> finalObjects = localMenu;
        // Saved ids come first in their saved order; only saved items are marked checked
        Collections.sort(menus, new Comparator<MenuItem2>() {
            @Override
            public int compare(MenuItem2 o1, MenuItem2 o2) {
                int id1 = o1.getId();
                int id2 = o2.getId();
                
                // Checked state is set as a side effect of comparing, so each item's state comes
                // from whichever comparisons the sort makes with it; every default menu here has
                // at least two items.
                o1.setChecked(finalObjects.contains(id1));
                o2.setChecked(finalObjects.contains(id2));
                
                int index1 = finalObjects.indexOf(id1);
                int index2 = finalObjects.indexOf(id2);
                
                // Ids missing from the saved list map to Integer.MAX_VALUE so they sort after
                // every saved id, and because Collections.sort is stable they keep their default
                // order. Example, link menu with saved [3,0]: order becomes 3, 0, then 1, 2, 4, 10
                // and the rest as declared, with only 3 and 0 checked. A saved id with no matching
                // item, such as a gated entry now hidden, matches nothing.
                if (index1 == -1) index1 = Integer.MAX_VALUE;
                if (index2 == -1) index2 = Integer.MAX_VALUE;
                return Integer.compare(index1, index2);
            }
        });
        return menus;
    }

    /**
     * Ids 1 and 3 exist only under the same gate as the other menus, so this list has either two
     * or four entries.
     */
    public static ArrayList<MenuItem2> getOtherMenuItems(Context context) {
        ArrayList<MenuItem2> list = new ArrayList<>();
        list.add(createMenuItem(0, context.getString(R.string.freecopy), R.drawable.ic_menu_freecopy));
        if (!PrivacyBackupHelper.disableTracking() && !DeviceUtils.isEnabled()) {
            list.add(createMenuItem(1, context.getString(R.string.admark), R.drawable.ic_menu_admark));
        }
        list.add(createMenuItem(2, context.getString(R.string.more_fun), R.drawable.ic_menu_more));
        if (!PrivacyBackupHelper.disableTracking() && !DeviceUtils.isEnabled()) {
            list.add(createMenuItem(3, context.getString(R.string.scys), R.drawable.ic_menu_inspect));
        }
        return list;
    }

    /**
     * Ids 0, 1 and 3 are dropped when adbark is false, leaving at most id 2; no text checks apply
     * to this menu.
     */
    public static ArrayList<MenuItem2> getOtherMenuFiltered(boolean adbark, Context context) {
        Set<Integer> newSet = new HashSet<>();
        newSet.add(0);
        newSet.add(1);
        newSet.add(3);
        ArrayList<MenuItem2> menus = getMenuItems(context, 2);
        ArrayList<MenuItem2> tmp = new ArrayList<>();

        for (MenuItem2 item : menus) {
            if (!item.isChecked()) continue;
            if (!adbark && newSet.contains(item.getId())) continue;
            tmp.add(item);
        }
        return tmp;
    }
}
