package store;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norvanex.modulebase.beans.AdRuleBeans;

import java.util.ArrayList;

import app.prefs.BrowserSettings;

/**
 * Saves one subscription entry of the "blockruleV2" list, which is stored as JSON objects joined by
 * commas without the array brackets.
 */
public class RuleBeansStore {

    /**
     * Replaces the stored entry with the same id by beans; an id not in the list is left out.
     */
    public static synchronized void save(AdRuleBeans beans) {
        String stored = BrowserSettings.getString("blockruleV2", "");
        Gson gson = new Gson();
        ArrayList<AdRuleBeans> list = gson.fromJson("[" + stored + "]",
                new TypeToken<ArrayList<AdRuleBeans>>() {
                }.getType());
        for (int i = 0; i < list.size(); i++) {
            // Entries stored without an id (-1) take their 1-based position, as AdManager reads them.
            int id = list.get(i).getId() == -1 ? i + 1 : list.get(i).getId();
            if (id == beans.getId()) {
                list.set(i, beans);
            }
        }
        String json = gson.toJson(list);
        BrowserSettings.setString("blockruleV2", json.substring(1, json.length() - 1));
    }
}
