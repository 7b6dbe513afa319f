/*
 * Broadcast receiver that, on a connectivity change, works out from the no-image setting and the
 * Wi-Fi state whether image loading should be paused. When that result differs from the flag held
 * by SettingsCache, it stores the new flag, posts a sticky SettleChangeEvent of type 2 and posts a
 * toast message.
 */
package browser.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.norvanex.modulebase.events.ShowToastMessageEvent;
import com.norvanex.modulefunc.utils.SettingsCache;
import com.norvanex.modulemain.R;

import app.prefs.BrowserSettings;

public class NetChangeReceiver extends BroadcastReceiver {
    @Override
    public synchronized void onReceive(Context context, Intent intent) {
        ConnectivityManager conn = (ConnectivityManager) context.
                getSystemService(Context.CONNECTIVITY_SERVICE);
        //mobile 3G Data Network
        conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if ((intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION))) {
            BrowserSettings.migrateFromPrefs(context);
            int abort = BrowserSettings.getNoImgMode();
            boolean up = true;
            // Paused when the mode is 2, or when it is 1 and Wi-Fi is not connected; any other
            // mode gives false. E.g. mode 1 with Wi-Fi dropped gives true.
            if (!wifi.isConnected() && abort == 1 || abort == 2) {
                up = true;
            } else {
                up = false;
            }
            // Events and toasts fire only on a change, so repeated broadcasts with the same state
            // stay silent.
            if (SettingsCache.getInstance().isPaused() != up) {
                // The two branches differ only in the stored flag and the toast string; both post
                // the same event type.
                if (up) {
                    SettingsCache.getInstance().setPaused(true);
                    com.norvanex.modulebase.events.SettleChangeEvent settleChangeEvent = new com.norvanex.modulebase.events.SettleChangeEvent();
                    settleChangeEvent.setType(2);
                    org.greenrobot.eventbus.EventBus.getDefault().postSticky(settleChangeEvent);
                    org.greenrobot.eventbus.EventBus.getDefault().post(new ShowToastMessageEvent(context.getString(R.string.foryou_wifiimg)));
                } else {
                    SettingsCache.getInstance().setPaused(false);
                    com.norvanex.modulebase.events.SettleChangeEvent settleChangeEvent = new com.norvanex.modulebase.events.SettleChangeEvent();
                    settleChangeEvent.setType(2);
                    org.greenrobot.eventbus.EventBus.getDefault().postSticky(settleChangeEvent);
                    org.greenrobot.eventbus.EventBus.getDefault().post(new ShowToastMessageEvent(context.getString(R.string.foryou_wifiimg2)));
                }
            }
        }
    }
}
