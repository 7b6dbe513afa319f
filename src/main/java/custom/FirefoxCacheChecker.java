/*
 * Keeps one shared instance in a static field, which is set both by the constructor and by
 * getInstance and is cleared by release. Every static query reports false, and every instance
 * operation returns without doing anything. The constructor assigns the static field itself, so
 * building an instance directly replaces the one getInstance would have returned. The activity
 * argument is never stored.
 */
package custom;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.example.moduledatabase.sql.model.HistoryItem;
import com.norvanex.modulebase.beans.HuLianListBean;

import java.util.List;

public class FirefoxCacheChecker {
    static FirefoxCacheChecker instance;
    boolean enabled = false;
    
    public FirefoxCacheChecker(AppCompatActivity activity) {
        instance = this;
    }
    
    /**
     * Always false; isAvailable and isLoggedIn answer the same way.
     */
    public static boolean isSupported() {
        return false;
    }
    
    public static boolean isAvailable(){
        return false;
    }

    public static boolean isLoggedIn() {
        return false;
    }


    public static FirefoxCacheChecker getInstance(AppCompatActivity activity) {
        if (instance == null) {
            instance = new FirefoxCacheChecker(activity);
        }
        return instance;
    }
    
    /**
     * If no instance exists, the call on the null field throws. The exception is caught and
     * printed, and the field is set to null either way, so release can be called more than once.
     */
    public static void release(){
        try {
            instance.onRelease();
        }catch (Exception e){
            e.printStackTrace();
        }
        instance = null;
    }

    private void onRelease() {
    }

    public void addEntry(String key, String value) {
    }

    public void checkUrl(String url) {
    }

    public void refresh(){

    }
    
    public void updateItem(String itemId, String newData, String syncStatus) {
    }

    public void saveItem(String itemId, String data) {
    }
    
    public static void notifyBean(String bean,HuLianListBean huLianListBean){

    }

    public void setSyncCallback(SyncCallback callback) {
    }

    public void startSync() {
    }

    public void stopSync() {
    }

    public void sendTab(String url) {
    }

    public void setHistory(List<HistoryItem> history) {
    }


    public void removeItem(String itemId) {
    }

    public void deleteLogin(String origin, String username, String password) {
    }

    public void recordHistory(String url, String title, String data) {
    }
    
    public void clearAll() {
    }

    public void listen(SyncCallback callback) {
    }

    public void removeCallback(SyncCallback callback) {
    }

    public void setDeviceName(String name, Context context) {
    }

    public void logout() {
    }
    
    public void openInBrowser(String url, Context context) {
    }
    
    public void openUrl(String url) {
    }
    
    public void close() {
    }
}
