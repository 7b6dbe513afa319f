/*
 * Builds and drives the download settings screen: which downloader handles files, where built-in
 * downloads are saved, and several download behaviour switches. buildSettleList reads the stored
 * preferences into a list of SettleActivityBean rows, each tagged with a numeric id. onInitialized
 * runs it on a background pool, then on the UI thread refreshes the list and routes clicks by that
 * id, not by position. Every handler writes a preference and calls onInitialized again, so labels
 * are rebuilt from the stored values. Picking a custom folder leaves the screen through a system
 * folder picker, and onActivityResult validates and saves the chosen tree before rebuilding.
 */
package browser.ui.activities.settle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import browser.ui.activities.settle.base.SimpleListv2Activity;

import app.dialog.DownloaderSelectDialog;

import app.browser.PathSelectDialog;

import com.geek.thread.GeekThreadPools;
import com.kongzue.dialog.interfaces.OnInputDialogButtonClickListener;
import com.kongzue.dialog.interfaces.OnMenuItemClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.BottomMenu;
import com.kongzue.dialog.v3.InputDialog;
import com.kongzue.dialog.v3.MessageDialog;
import com.norvanex.modulebase.adapters.SettleAdapter;
import com.norvanex.modulebase.beans.SettleActivityBean;
import com.norvanex.modulefunc.utils.DownloadUtils;
import com.norvanex.modulemain.R;

import java.util.ArrayList;

import app.prefs.BookmarkPrefs;
import app.prefs.FeatureKeys;
import app.urls.ApiUrls;
import app.util.ActivityLauncher;
import app.util.BrowserConfig;
import app.util.DeviceUtils;
import app.util.FileUtils;
import app.util.HashUtils;
import app.util.ToastUtils;

public class DownloadSettleActivity extends SimpleListv2Activity {

    final float[] speedOptions = {0.5f, 0.75f, 1, 1.25f, 1.5f, 1.75f, 2, 4, 6, 8};
    int[] officeViewerOptions = {R.string.xdoc, R.string.microsoft_office_web_viewer};
    /**
     * Labels for the preview menu. The picked index is stored under downloadPreviewKey, and
     * buildSettleList maps it back through the same three strings in the same order, so both lists
     * must change together.
     */
    int[] openModeOptions = {R.string.handle_open, R.string.auto_preview, R.string.close};

    /**
     * Static and reading only preferences and the passed context, so it can run off the UI thread.
     * Rows with id -1 are titles or section dividers that the click handler ignores.
     */
    public static ArrayList<SettleActivityBean> buildSettleList(Context context) {
        ArrayList<SettleActivityBean> settleList = new ArrayList<>();
        settleList.add(new SettleActivityBean(-1, context.getString(R.string.download_main_settle)
                , SettleAdapter.ItemType.MAINTITLE, null));
        settleList.add(new SettleActivityBean(-1, context.getString(R.string.download_settings_general)
                , SettleAdapter.ItemType.SBLIT, ""));
        BookmarkPrefs.getString(FeatureKeys.downloadPackageNameKey, "");
        String label = BookmarkPrefs.getString(FeatureKeys.downloadAppNameKey, "");


        // An empty stored downloader name means the built-in downloader, which is the only case
        // where the location, behaviour and preview rows follow.
        settleList.add(new SettleActivityBean(16, context.getString(R.string.download_settle)
                , SettleAdapter.ItemType.SELECT, TextUtils.isEmpty(label) ? context.getString(R.string.download_builtin) : label, R.drawable.ph_download_simple_v2, R.drawable.ph_download_simple_v2));

        if (TextUtils.isEmpty(label)) {
            // Index of the chosen location: 0 for the default, 1 for the other choice. In the
            // isEnabled branch it indexes the two-label array directly.
            int curId = BookmarkPrefs.getInt(BookmarkPrefs.downloadIndex, 0);

            String locationLabel = "";

            if (DeviceUtils.isEnabled()) {
                String[] paths = {
                        context.getString(com.norvanex.modulecommon.R.string.download_tip1),
                        "sdcard/download"};
                locationLabel = paths[curId];
            } else {
                // Otherwise the label comes from the saved folder-tree URI; an empty or unset URI
                // falls back to the default label below.
                String key = BookmarkPrefs.getString(BookmarkPrefs.downloadUrl, "");
                if (!TextUtils.isEmpty(key)) {
                    Uri treeUri = Uri.parse(key);

                    // 从路径字符串中提取
                    String path = treeUri.getLastPathSegment();
                    // Trimming examples: the segment "primary:Download/Sub" keeps what follows the
                    // first slash, "Sub"; "downloads" becomes "sdcard/download"; "primary:Movies"
                    // keeps what follows the colon, "Movies"; anything else gives "", which then
                    // becomes the default label.
                    if (path.contains("/")) {
                        path = path.substring(path.indexOf("/") + 1);
                    } else {
                        if (TextUtils.equals(path, "downloads"))
                            path = "sdcard/download";
                        else {
                            if (path.contains(":"))
                                path = path.substring(path.indexOf(":") + 1);
                            else path = "";
                        }
                    }
                    locationLabel = path;

                } else {
                    locationLabel = "";
                }
                if (TextUtils.isEmpty(locationLabel))
                    locationLabel = context.getString(com.norvanex.modulecommon.R.string.download_tip1);
            }

            SettleActivityBean settleActivityBean = new SettleActivityBean(307, context.getString(R.string.download_settle_place)
                    , SettleAdapter.ItemType.SELECT, locationLabel, R.drawable.ph_folder_fill, R.drawable.ph_folder_fill);
            settleActivityBean.setSmallIntro(-1);
            settleList.add(settleActivityBean);


            settleList.add(new SettleActivityBean(-1, context.getString(R.string.download_behavior)
                    , SettleAdapter.ItemType.SBLIT, ""));
            // Switch rows carry "0" when the preference is on and "1" when it is off; each switch
            // counts as on when unset.
            SettleActivityBean picBean = new SettleActivityBean(31, context.getString(R.string.copy_pic_video_photo)
                    , SettleAdapter.ItemType.SWITCH, BookmarkPrefs.getBoolean(BookmarkPrefs.pictureLibrary, true) ? "0" : "1", R.drawable.ph_image_square_fill, R.drawable.ph_image_square_fill);
            picBean.setSmallIntroStr(context.getString(R.string.download_copy_media_desc));
            settleList.add(picBean);
            // The multi-thread threshold row appears only in debug mode; its label shows the
            // stored megabyte value, default 80, e.g. ">80M".
            if (DeviceUtils.isDebugMode()) {
                SettleActivityBean mutiBean = new SettleActivityBean(98, context.getString(R.string.mutiNum),
                        SettleAdapter.ItemType.SELECT, ">" + BookmarkPrefs.getInt("MUTITHREAD", 80) + "M", R.drawable.ph_lightning_fill, R.drawable.ph_lightning_fill);
                mutiBean.setSmallIntro(R.string.xx_mb);
                settleList.add(mutiBean);
            }

            SettleActivityBean installBean = new SettleActivityBean(376, context.getString(R.string.auto_install_app)
                    , SettleAdapter.ItemType.SWITCH, BookmarkPrefs.getBoolean(FeatureKeys.autoInstallAppKey, true) ? "0" : "1", R.drawable.ph_package_fill, R.drawable.ph_package_fill);
            installBean.setSmallIntroStr(context.getString(R.string.download_auto_install_desc));
            settleList.add(installBean);

            SettleActivityBean snackbarBean = new SettleActivityBean(413, context.getString(R.string.download_snackbar_progress)
                    , SettleAdapter.ItemType.SWITCH, BookmarkPrefs.getBoolean(FeatureKeys.downloadSnackbarKey, true) ? "0" : "1",
                    R.drawable.ph_chat_centered_text_fill, R.drawable.ph_chat_centered_text_fill);
            snackbarBean.setSmallIntroStr(context.getString(R.string.download_snackbar_progress_desc));
            settleList.add(snackbarBean);

            // The stored preview index, default 0, picks one of the same three labels that
            // showOpenModeMenu offers.
            settleList.add(new SettleActivityBean(494, context.getString(R.string.download_file_preview_method),
                    SettleAdapter.ItemType.SELECT, context.getString(new int[]{R.string.handle_open, R.string.auto_preview, R.string.close}[BookmarkPrefs.getInt(FeatureKeys.downloadPreviewKey, 0)]),
                    R.drawable.ph_eye_fill, R.drawable.ph_eye_fill));
        }

        settleList.add(new SettleActivityBean(-1, context.getString(R.string.help)
                , SettleAdapter.ItemType.SBLIT, ""));
        if (!DeviceUtils.isKtllqPlay(context))
            settleList.add(new SettleActivityBean(426, context.getString(R.string.error_tip)
                    , SettleAdapter.ItemType.BUTTOM, "", R.drawable.ph_question_fill, R.drawable.ph_question_fill));

        return settleList;
    }

    /**
     * Shows the three preview modes with the stored one checked, saves the chosen index and
     * rebuilds the list.
     */
    private void showOpenModeMenu(){
        int currentMode = BookmarkPrefs.getInt(FeatureKeys.downloadPreviewKey, 0);
        String[] mOrgMuneList = new String[openModeOptions.length];
        for (int i = 0; i < openModeOptions.length; i++) {
            mOrgMuneList[i] = getString(openModeOptions[i]);
        }
        boolean[] selectedArray = new boolean[mOrgMuneList.length];
        // A stored value outside the menu range leaves nothing checked instead of indexing past
        // the array.
        if (currentMode >= 0 && currentMode < selectedArray.length) {
            selectedArray[currentMode] = true;
        }

        BottomMenu.show((AppCompatActivity) context, mOrgMuneList,
                        new OnMenuItemClickListener() {
                            @Override
                            public void onClick(String text, int index) {
                                BookmarkPrefs.setInt(FeatureKeys.downloadPreviewKey, index);
                                onInitialized();
                            }
                        })
                .setIsCheckeds(selectedArray)
                .setTitle(getString(R.string.doc_pdf_xls));
    }


    /**
     * Offers the default folder or a custom one, and DeviceUtils.isEnabled decides how the choice
     * is stored. When it is true, only the index is saved, after a storage-permission check for
     * index 1. When it is false, index 1 hands off to the system folder picker and is saved later
     * in onActivityResult, while index 0 resets the saved URL to the default path.
     */
    private void showDownloadPathDialog() {
        int curId = BookmarkPrefs.getInt(BookmarkPrefs.downloadIndex, 0);
        String documentPath = FileUtils.getDefaultPath();
        String downloadPath = DownloadUtils.getDownloadDir();

        new PathSelectDialog(context, curId, documentPath, downloadPath, new PathSelectDialog.OnPathChosenListener() {
            @Override
            public void onPathChosen(int index, String path) {
                if (DeviceUtils.isEnabled()) {
                    if (index == 1) {

                        // 检查权限
                        if (!FileUtils.checkStoragePermission(context,
                                context.getString(R.string.permission_choose_path))) {
                            // 如果没有权限，重新显示对话框让用户选择
                            showDownloadPathDialog();
                            return; // 不更新BookmarkPrefs
                        }
                    }
                    BookmarkPrefs.setInt(BookmarkPrefs.downloadIndex, index);

                }
                else {
                    if (index == 1) {
                        // 848461 is the request code that onActivityResult matches; nothing is
                        // saved here because the folder is not known until the picker returns.
                        FileUtils.requestFolderPermission(848461, context);
                    }
                    else {
                        BookmarkPrefs.setString(BookmarkPrefs.downloadUrl, FileUtils.getDefaultPath());
                        BookmarkPrefs.setInt(BookmarkPrefs.downloadIndex, 0);
                        // Going back to the default clears the reload flag that an accepted custom
                        // folder sets in onActivityResult.
                        BrowserConfig.getInstance().setReloadFlag(false);
                    }

                }
                // 刷新UI
                onInitialized();
            }
        }).show();
    }


    @Override
    protected void onInitialized() {
        // Building runs on the worker pool because it reads many preferences; the list, adapter
        // and listener are touched only inside the posted UI-thread runnable.
        GeekThreadPools.executeWithGeekThreadPool(() -> {
            settleBeans = buildSettleList(context);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DownloadSettleActivity.this.refresh();
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            // Ignores clicks at positions past the end of the current list.
                            if (settleBeans == null || settleBeans.size() <= i) return;
                            // Dispatch is by the id given in buildSettleList, so rows can be added
                            // or hidden without shifting the cases; ids 16, 31, 307, 426, 494, 98,
                            // 413 and 376 must match the ones used there.
                            switch (settleBeans.get(i).getPos()) {
                                case 16:
                                    showPopupLayer();
                                    break;
                                case 31:
                                    String pictureLibraryKey = BookmarkPrefs.pictureLibrary;
                                    // Flips the stored value; the row's "0"/"1" state is redrawn
                                    // by the onInitialized call after the switch.
                                    BookmarkPrefs.setBoolean(pictureLibraryKey, !BookmarkPrefs.getBoolean(pictureLibraryKey, true));
                                    break;
                                case 307:
                                    showDownloadPathDialog();
                                    break;
                                case 426:
                                    ActivityLauncher.startLightSysAppByUrl(context, ApiUrls.getClubUrl() + "archives/1742/");
                                    break;
                                case 494:
                                    showOpenModeMenu();
                                    break;
                                case 98:
                                    // Edits the multi-thread threshold in megabytes; the input is
                                    // prefilled with the current value, default 80.
                                    InputDialog.build((AppCompatActivity) context)
                                            .setTitle(com.norvanex.moduleuser.R.string.tip)
                                            .setMessage(getString(com.norvanex.moduleuser.R.string.dwtp4))
                                            .setInputText(BookmarkPrefs.getInt("MUTITHREAD", 80) + "")
                                            .setOkButton(com.norvanex.moduleuser.R.string.sure, new OnInputDialogButtonClickListener() {
                                                @Override
                                                public boolean onClick(BaseDialog baseDialog, View v, String inputStr) {
                                                    try {
                                                        int threadCount = Integer.parseInt(inputStr);
                                                        // Negative numbers and non-numeric text only show
                                                        // the hint toast; zero and positive values are saved
                                                        // and the list is rebuilt.
                                                        if (threadCount < 0)
                                                            ToastUtils.showToastText(getString(com.norvanex.moduleuser.R.string.dwtp4));
                                                        else {
                                                            BookmarkPrefs.setInt("MUTITHREAD", threadCount);
                                                            onInitialized();
                                                        }
                                                    } catch (NumberFormatException e) {
                                                        ToastUtils.showToastText(getString(com.norvanex.moduleuser.R.string.dwtp4));
                                                        e.printStackTrace();
                                                    }
                                                    return false;
                                                }
                                            })
                                            .setCancelButton(com.norvanex.moduleuser.R.string.cancel)
                                            .setCancelable(true)
                                            .show();
                                    break;
                                case 413:
                                    String snackbarKey = FeatureKeys.downloadSnackbarKey;
                                    BookmarkPrefs.setBoolean(snackbarKey, !BookmarkPrefs.getBoolean(snackbarKey, true));
                                    break;
                                case 376:
                                    String autoInstallKey = FeatureKeys.autoInstallAppKey;
                                    BookmarkPrefs.setBoolean(autoInstallKey, !BookmarkPrefs.getBoolean(autoInstallKey, true));
                                    break;
                            }
                            // Runs after every click, including clicks that only open a dialog, so
                            // the list is rebuilt from the stored values; dialogs that save later
                            // trigger another rebuild themselves.
                            onInitialized();
                        }
                    });
                }
            });
        });
    }

    /**
     * Opens the downloader chooser. The list is rebuilt both when a downloader is picked and when
     * the layer closes, so the downloader label and the rows shown only for the built-in
     * downloader match the stored name.
     */
    protected void showPopupLayer() {
        new DownloaderSelectDialog(context).setListener(((title, downloaderPackage, type) -> {
            onInitialized();
        })).onDismissListener(new per.goweii.anylayer.Layer.OnDismissListener() {
            @Override
            public void onDismissing(per.goweii.anylayer.Layer layer) {
            }

            @Override
            public void onDismissed(per.goweii.anylayer.Layer layer) {
                onInitialized();
            }
        }).show();

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Handles only the folder picker launched from showDownloadPathDialog, and only with a
        // confirmed result; other request codes and cancellations change nothing.
        if (requestCode == 848461 && resultCode == Activity.RESULT_OK) {
            GeekThreadPools.executeWithGeekThreadPool(() -> {
                // 用户选择了文件夹
                Uri treeUri = intent.getData();
                androidx.documentfile.provider.DocumentFile df = androidx.documentfile.provider.DocumentFile.fromTreeUri(context, treeUri);
                // Records the folder's display name under a key derived from the MD5 of the tree
                // URI string, before deciding whether the folder is accepted.
                BookmarkPrefs.setString("DOWNLOADURLKET_" + HashUtils.md5(treeUri.toString()),
                        df.getName());
                // A restricted folder is rejected unless it is exactly the system Downloads tree.
                // Rejection shows an error dialog with an animated image loaded by Glide and
                // returns without saving or rebuilding.
                if (FileUtils.isRestrictedPath(df.getUri()) && !(TextUtils.equals("content://com.android.providers.downloads.documents/tree/downloads", treeUri.toString()))) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MessageDialog messageDialog = MessageDialog.build((AppCompatActivity) context)
                                    .setTitle(R.string.error)
                                    .setMessage(getString(R.string.choose_path_error));
                            ImageView imageView = new ImageView(context);
                            com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions();
                            com.bumptech.glide.Glide.with(context)
                                    .applyDefaultRequestOptions(options)
                                    .load("https://cdn.example/Video_20230906_023429_947.gif")
                                    .into(imageView);
                            messageDialog.setCustomView(imageView).show();
                        }
                    });
                    return;
                } else {
                    // For an accepted folder, the URI permission is persisted through FileUtils,
                    // and the folder then becomes the saved location at index 1 with the reload
                    // flag set.
                    FileUtils.persistUriPermission(treeUri, context);
                    BookmarkPrefs.setString(BookmarkPrefs.downloadUrl, treeUri.toString());
                    BookmarkPrefs.setInt(BookmarkPrefs.downloadIndex, 1);
                    BrowserConfig.getInstance().setReloadFlag(true);
                }
                // Reached only when the folder is accepted; rebuilds the list so the location row
                // shows the new folder's trimmed name.
                onInitialized();
            });
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets only the title; the list is filled by onInitialized.
        header.setTitle(R.string.download_main_settle);
    }
}
