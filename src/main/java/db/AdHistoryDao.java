package db;

import com.example.moduledatabase.sql.model.AdBlockHistoryBean;

import java.util.ArrayList;

import app.rules.AdHistoryStore;

/**
 * Ad-block hit history for the history screen; the blockhistorys table is kept by AdHistoryStore.
 */
public class AdHistoryDao {

    /**
     * Newest hit first; with sameDomain only the rows of the newest row's domain.
     */
    public static ArrayList<AdBlockHistoryBean> getHistory(boolean sameDomain) {
        return AdHistoryStore.queryHistory(sameDomain);
    }
}
