package browser.ui.activities.settle;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AppCompatActivity;

import app.prefs.BookmarkPrefs;
import app.prefs.BrowserSettings;
import app.util.FileUtils;

import browser.ui.activities.settle.base.SimpleListv2Activity;

import com.geek.thread.GeekThreadPools;
import com.kongzue.dialog.interfaces.OnMenuItemClickListener;
import com.kongzue.dialog.v3.BottomMenu;
import com.norvanex.modulebase.adapters.SettleAdapter;
import com.norvanex.modulebase.beans.SettleActivityBean;
import com.norvanex.modulebase.events.SettleChangeEvent;
import com.norvanex.modulefunc.utils.CloudApiClient;
import com.norvanex.modulefunc.utils.SettingsCache;
import com.norvanex.modulemain.R;
import com.norvanex.moduleuser.ui.activitys.PowerActivity;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Web browsing settings: engine, site permissions, image loading, clipboard helper and whether
 * links from other apps open in the custom tab, and the page font. An int extra under selectOneKey
 * marks that row.
 */
public class WebSettleActivity extends SimpleListv2Activity {

    /** The page-font menu's fonts by their label: the font's name and its file (FontUploadTask). */
    final HashMap<String, String> fontNames = new HashMap<>();
    final HashMap<String, String> fontPaths = new HashMap<>();

    /** Labels of the "noimg" values in order: 0 normal, 1 images on Wi-Fi only, 2 no images. */
    static int[] imageModeLabels = new int[]{
            R.string.normal,
            R.string.wifi_pic,
            R.string.all_noimg
    };

    /**
     * Switch rows carry "0" when on and "1" when off, as on the other settings screens.
     */
    public static ArrayList<SettleActivityBean> getSettleItems(Context context) {
        ArrayList<SettleActivityBean> list = new ArrayList<>();
        list.add(new SettleActivityBean(-1, context.getString(R.string.web_visit_settle), SettleAdapter.ItemType.SBLIT, ""));
        list.add(new SettleActivityBean(315, context.getString(R.string.item_viewpaper_one_core_text_0), SettleAdapter.ItemType.SELECT, ""));
        list.add(new SettleActivityBean(443, context.getString(R.string.power_settle), SettleAdapter.ItemType.SELECT, ""));
        list.add(new SettleActivityBean(35, context.getString(R.string.pic_mode), SettleAdapter.ItemType.SELECT,
                context.getString(imageModeLabels[BrowserSettings.getNoImgMode()])));
        list.add(new SettleActivityBean(422, context.getString(R.string.clip_help), SettleAdapter.ItemType.SWITCH,
                BookmarkPrefs.getBoolean("COPYBOARD", false) ? "0" : "1"));
        list.add(new SettleActivityBean(506, context.getString(R.string.settle_custom_tab), SettleAdapter.ItemType.SWITCH,
                BookmarkPrefs.getBoolean("CUSTOMTAB", true) ? "0" : "1"));
        list.add(new SettleActivityBean(507, context.getString(R.string.web_font), SettleAdapter.ItemType.SELECT,
                BrowserSettings.getString("UP_CHINAFONTNAME", "")));
        return list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        header.setTitle(R.string.web_visit_settle);
    }

    @Override
    protected void onInitialized() {
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                settleBeans = getSettleItems(context);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bindAdapter(getIntent().getIntExtra(selectOneKey, -1));
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                onSettleClick(settleBeans.get(position).getPos());
                            }
                        });
                    }
                });
            }
        });
    }

    void onSettleClick(int pos) {
        switch (pos) {
            case 315:
                startActivity(new Intent(context, CoreSettleActivity.class));
                return;
            case 443:
                startActivity(new Intent(context, PowerActivity.class));
                return;
            case 35:
                showImageModeMenu();
                return;
            case 507:
                showFontMenu();
                return;
            case 422:
                BookmarkPrefs.setBoolean("COPYBOARD", !BookmarkPrefs.getBoolean("COPYBOARD", false));
                break;
            case 506:
                BookmarkPrefs.setBoolean("CUSTOMTAB", !BookmarkPrefs.getBoolean("CUSTOMTAB", true));
                break;
            default:
                return;
        }
        reloadSettings();
    }

    public void reloadSettings() {
        onInitialized();
    }

    /**
     * The page-font menu: 0 the default font, 1 import a font file, then each imported font (the
     * .ttf and .otf files of the font folder) by its name.
     */
    void showFontMenu() {
        fontNames.clear();
        fontPaths.clear();
        ArrayList<String> options = new ArrayList<>();
        options.add(getString(R.string.moren));
        options.add(getString(R.string.font_import));
        File[] files = getFontDir().listFiles();
        if (files != null) {
            for (File file : files) {
                String name = file.getName();
                String lower = name.toLowerCase();
                if (file.getAbsolutePath().equals(FileUtils.getCustomFontPath())
                        || file.getAbsolutePath().equals(FileUtils.getFontFilePath())
                        || !(lower.endsWith(".ttf") || lower.endsWith(".otf"))) {
                    continue;
                }
                String label = name.substring(0, name.lastIndexOf('.'));
                options.add(label);
                fontNames.put(label, label);
                fontPaths.put(label, file.getAbsolutePath());
            }
        }
        String[] items = options.toArray(new String[0]);
        BottomMenu.show((AppCompatActivity) context, items, new FontSettleClickListener(this, items))
                .setTitle(getString(R.string.web_font));
    }

    private static File getFontDir() {
        return new File(FileUtils.getCustomFontPath()).getParentFile();
    }

    /** The system file chooser for a font file; the pick comes back in onActivityResult. */
    void showFontPicker() {
        FileUtils.openFileChooser(this, null, getString(R.string.permission_ttf));
    }

    /** A picked font file is copied into the font folder and the font menu shows it. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != FileUtils.REQUEST_PICK_FILE || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Uri uri = data.getData();
        String name = uri.getLastPathSegment();
        try (Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        } catch (Exception ignored) {
        }
        try (InputStream in = getContentResolver().openInputStream(uri);
             FileOutputStream out = new FileOutputStream(new File(getFontDir(), new File(name).getName()))) {
            FileUtils.copyStream(in, out);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        showFontMenu();
    }

    /** Blocking: puts the chosen font (the custom font file) on the own server; its link, or "". */
    static String uploadFontFile() {
        String link = CloudApiClient.getInstance().uploadFileAndGetUrl(FileUtils.getCustomFontPath());
        return link == null ? "" : link;
    }

    /**
     * Stores the picked index as "noimg" and applies it to the open tabs at once: images stop for
     * "no images", and for "Wi-Fi only" while not on Wi-Fi (NetChangeReceiver keeps it in step
     * when the network changes).
     */
    private void showImageModeMenu() {
        int current = BrowserSettings.getNoImgMode();
        String[] titles = new String[imageModeLabels.length];
        boolean[] checks = new boolean[imageModeLabels.length];
        for (int i = 0; i < imageModeLabels.length; i++) {
            titles[i] = getString(imageModeLabels[i]);
            checks[i] = i == current;
        }
        BottomMenu.show((AppCompatActivity) context, titles, new OnMenuItemClickListener() {
            @Override
            public void onClick(String text, int index) {
                BrowserSettings.putValue("noimg", index);
                boolean paused = index == 2 || (index == 1 && !isOnWifi());
                if (SettingsCache.getInstance().isPaused() != paused) {
                    SettingsCache.getInstance().setPaused(paused);
                    SettleChangeEvent event = new SettleChangeEvent();
                    event.setType(2);
                    EventBus.getDefault().postSticky(event);
                }
                reloadSettings();
            }
        }).setIsCheckeds(checks).setTitle(getString(R.string.pic_mode));
    }

    private boolean isOnWifi() {
        ConnectivityManager conn = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return wifi.isConnected();
    }
}
