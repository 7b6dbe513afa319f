/*
 * Handles the HTTP reply for the wallpaper list. On failure it shows a short toast. On success it
 * stores the raw body in KvStore and parses the "images" array into WallpaperItem objects. It
 * then, on the main thread, replaces the panel's wallpaper list, refreshes the adapter and
 * reselects the panel's current wallpaper URL. Parsing runs on whatever thread calls onResponse;
 * only the list swap and the adapter calls are posted to the main looper.
 */
package app.home.settings;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import app.background.KvStore;

import com.norvanex.modulerainhome.R;
import com.norvanex.rainhome.beans.WallpaperItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

class BingWallpaperCallback implements Callback {
    final HomeSettingsPanel homeSettingsPanel;
    final WallpaperAdapter wallpaperAdapter;

    BingWallpaperCallback(final HomeSettingsPanel homeSettingsPanel, final WallpaperAdapter wallpaperAdapter) {
        this.homeSettingsPanel = homeSettingsPanel;
        this.wallpaperAdapter = wallpaperAdapter;
    }

    @Override // okhttp3.Callback
    public void onFailure(Call call, IOException e) {
        // The toast goes through a main-looper Handler because the callback can arrive on a thread
        // other than the UI thread.
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(HomeSettingsPanel.getContext(homeSettingsPanel), HomeSettingsPanel.getContext(homeSettingsPanel).getString(R.string.msg_failed_load_wallpapers), Toast.LENGTH_SHORT).show());
    }

    @Override // okhttp3.Callback
    public void onResponse(Call call, Response response) throws IOException {
        // A non-successful status or a null body is dropped silently, with no toast and nothing
        // stored.
        if (response.isSuccessful() && response.body() != null) {
            String body = response.body().string();
            // The body is stored before parsing, so it is kept under "KEY_BING_WALLPAPERS" even if
            // parsing below fails.
            KvStore.putString("KEY_BING_WALLPAPERS", body);
            try {
                JSONArray images = new JSONObject(body).getJSONArray("images");
                final List wallpapers = new ArrayList();
                for (int i = 0; i < images.length(); i++) {
                    JSONObject image = images.getJSONObject(i);
                    // The "url" field is a path on the list's host.
                    String url = call.request().url().resolve(image.getString("url")).toString();
                    String copyright = image.getString("copyright");
                    String title = copyright.split("\\(")[0].trim();
                    WallpaperItem wallpaperItem = new WallpaperItem();
                    wallpaperItem.setUrl(url);
                    wallpaperItem.setTitle(title);
                    wallpaperItem.setCopyright(copyright);
                    wallpapers.add(wallpaperItem);
                }
                // The list is built off the main thread and only swapped in here, so the adapter
                // never sees a half-filled list. selectByUrl runs after notifyDataSetChanged so it
                // searches the new items.
                new Handler(Looper.getMainLooper()).post(() -> {
                    HomeSettingsPanel.getWallpapers(homeSettingsPanel).clear();
                    HomeSettingsPanel.getWallpapers(homeSettingsPanel).addAll(wallpapers);
                    wallpaperAdapter.notifyDataSetChanged();
                    wallpaperAdapter.selectByUrl(HomeSettingsPanel.getWallpaperUrl(homeSettingsPanel));
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
