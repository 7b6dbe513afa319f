/*
 * Shows a bottom sheet that confirms a download, or lets the user pick among several, before
 * handing URL, folder and file name to a DownloadCallback. setupDownload is the entry point: it
 * stores the request, adds its URL to downloadItems and shows the sheet. It then picks single
 * mode, with an optional web preview, or multi mode, with a selectable list. A preview downloads
 * the file into the default folder through the same callback and displays it in a
 * SubscribeWebView. When the sheet closes, a preview copy the user never confirmed has its record
 * and file removed. A layout listener keeps the scrollable area's maximum height fitted to the
 * visible window so a focused field stays reachable.
 */
package app.browser;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.moduledatabase.sql.model.DownloadV2Bean;
import com.geek.thread.GeekThreadPools;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.MessageDialog;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.norvanex.modulebase.globalvariable.BaseApplication;
import com.norvanex.modulebase.views.CustomNewUiHeader;
import com.norvanex.modulebase.views.DownloaderSelectView.DownloaderSelectView;
import com.norvanex.modulebase.views.pullListView.FloatMenu;
import com.norvanex.modulecommon.BaseBottomSheet;
import com.norvanex.modulecommon.R;
import com.norvanex.modulecommon.views.MaxHeightNestedScrollView;
import com.norvanex.modulecomom.elonen.HttpServer;
import com.norvanex.modulecomom.elonen.FileHttpServer;
import com.norvanex.modulefunc.utils.CloudApiClient;
import com.norvanex.modulefunc.utils.DownloadUtils;
import com.norvanex.modulefunc.utils.SnackBarManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import browser.api.BrowserActivity;
import browser.api.WebRequest;
import app.database.dao.DownloadDao;
import app.browser.nav.SubscribeWebView;
import notification.NotificationChecker;
import per.goweii.anylayer.Layer;
import app.permissions.PermissionManager;
import app.prefs.BookmarkPrefs;
import app.prefs.FeatureKeys;
import app.util.ActivityLauncher;
import app.util.AppUtils;
import app.util.BrowserConfig;
import app.util.DeviceUtils;
import app.util.FileOpener;
import app.util.FileUtils;
import app.util.HttpHelper;
import app.util.KeyboardUtils;
import app.util.ScreenUtils;
import app.util.ToastUtils;
import app.util.UrlUtils;
import app.util.WebUtils;
import app.webview.api.WebViewClient2;
import app.webview.api.WebChromeClient2;
import app.webview.api.WebViewProvider;

/**
 * Relies on BaseBottomSheet for mContext, mMDrawercontentView, mBuild, showSheet, isShowing and
 * dismiss. Most view lookups here assume initDialog has already inflated mMDrawercontentView.
 * setupDownload fills the request fields before calling showSheet, and the button handlers read
 * those fields later.
 */
public class DownloadDialog extends BaseBottomSheet {

    /**
     * Receives each download request. startDownload calls it once with the resolved URL, and
     * downloadSelected calls it once per checked item. startPreview calls it with the default save
     * path so a preview copy gets downloaded.
     */
    public interface DownloadCallback {
        void onDownload(String url, String savePath, String filename);
    }

    /**
     * Keeps one dialog per Context, compared by reference. Asking with a different Context tears
     * the old dialog down and builds a new one, so views inflated for one activity are not reused
     * in another. When the Context is a BrowserActivity, the current instance is registered with
     * it on every call, including right after a rebuild. The method is synchronized because the
     * static instance is shared.
     */
    public static synchronized DownloadDialog getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadDialog(context);
        } else {
            if (instance.getContext() != context) {
                //不同上下文时重建
                instance.destory();
                instance = new DownloadDialog(context);
            }
        }
        if (context instanceof BrowserActivity) {
            ((BrowserActivity) context).setDownloadDialog(instance);
        }
        return instance;
    }

    /**
     * Only stores the Context; views are inflated later, in initViews.
     */
    public DownloadDialog(Context mContext) {
        this.mContext = mContext;
    }

    public DownloadDialog setListener(BrowserActivity.Listener listenerFullPlay) {
        return this;
    }

    /**
     * Used as the label when blocking downloads for a host, and as the base of the name built from
     * the page title.
     */
    private String pageTitle;
    private EditText nameEdit;
    /**
     * URL of the single current request. It is also the key for every DownloadDao lookup, update
     * and delete in this class.
     */
    private String url;
    /**
     * Name suggested by the caller. getInputName and startPreview fall back to it when the name
     * field is empty.
     */
    private String fileName;
    private TextView pathView;

    private EditText urlEdit;
    private DownloadCallback callback;
    /**
     * Folder passed to the callback. setupDownload sets it, and chooseSavePath or setPath can
     * change it while the sheet is open.
     */
    private String savePath;
    /**
     * Size in bytes; 0 means the size is unknown, which shows a placeholder label and turns the
     * preview off.
     */
    private long fileSize;
    private DownloadFileAdapter adapter;
    /**
     * When set, it is shown in the URL field in place of url and is opened by external downloaders
     * in single mode.
     */
    String referrer;
    /**
     * Shared dialog; getInstance fills it, and release and onDismissed clear it.
     */
    public static DownloadDialog instance;
    /**
     * Path of the local preview copy, set by loadPreviewUrl. It is deleted on dismiss if the user
     * did not confirm the download.
     */
    private String localPath;
    /**
     * Set by the download button after a preview has started. onDismissed uses it to decide
     * whether the preview copy and its record are kept.
     */
    boolean downloaded = false;
    /**
     * Distinct URLs gathered while the sheet stays open; more than one entry switches the sheet to
     * multi mode.
     */
    ArrayList<DownloadV2Bean> downloadItems = new ArrayList<>();
    private MaxHeightNestedScrollView scrollView;
    /**
     * At most one listener is registered at a time; addLayoutListener and removeLayoutListener use
     * null to mean none is registered.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    /**
     * Largest bottom-bar height measured so far. It only grows, so a later zero or smaller
     * measurement cannot raise the scroll limit.
     */
    int bottomHeight = 0;

    /**
     * Looks up the platform's navigation_bar_height dimension by name and returns 0 when it is
     * absent or the lookup throws.
     */
    private int getNavigationBarHeight() {
        int result = 0;
        try {
            int resourceId = mContext.getResources()
                .getIdentifier("navigation_bar_height", "dimen", "android");
            // getIdentifier returns 0 when the resource is not found, so only a positive id is
            // read.
            if (resourceId > 0) {
                result = mContext.getResources().getDimensionPixelSize(resourceId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Removes the listener only through a live observer, because a dead ViewTreeObserver throws
     * when used. Resetting the field lets addLayoutListener register again after the view is
     * re-attached.
     */
    private void removeLayoutListener() {
        if (layoutListener != null && mMDrawercontentView != null) {
            ViewTreeObserver observer = mMDrawercontentView.getViewTreeObserver();
            if (observer.isAlive()) {
                observer.removeOnGlobalLayoutListener(layoutListener);
            }
            layoutListener = null;
        }
    }

    /**
     * Same lookup as the navigation bar, but falls back to 24dp when the dimension is missing, so
     * the height estimate in updateMaxHeight never treats the status bar as zero.
     */
    private int getStatusBarHeight() {
        try {
            int resourceId = mContext.getResources()
                .getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                return mContext.getResources().getDimensionPixelSize(resourceId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dpToPx(24);
    }

    /**
     * Returns the bottom bar's measured height plus 1dp, or 85dp before it is measured, whichever
     * is larger than the stored maximum. For example, at density 3 the fallback is 255 px; a
     * measured 270 px gives 273 and is stored, and a later 0 still returns 273.
     */
    private int getBottomHeight() {
        int height = dpToPx(85);
        if (mMDrawercontentView != null) {
            View bottom = mMDrawercontentView.findViewById(R.id.ll_bottom);
            if (bottom != null) {
                int measuredHeight = bottom.getMeasuredHeight();
                if (measuredHeight > 0) {
                    height = measuredHeight + dpToPx(1);
                }
            }
        }
        if (height > bottomHeight) {
            bottomHeight = height;
        }
        return bottomHeight;
    }

    /**
     * Caps the scroll area at the visible window height minus a 24dp margin and the bottom bar,
     * but never below 220dp. Example at density 3: visible 1800 px minus 72 minus 255 gives 1473.
     * If the keyboard shrinks the frame to 700 px, 700 - 72 - 255 = 373, which is below 660, so
     * the cap becomes 660.
     */
    private void updateMaxHeight() {
        if (scrollView == null) {
            return;
        }
        Rect rect = new Rect();
        mMDrawercontentView.getWindowVisibleDisplayFrame(rect);
        int availableHeight = rect.height();
        // A view that is not attached yet can report an empty frame. The display height minus both
        // system bars is used instead, and the full display height if even that is not positive.
        if (availableHeight <= 0) {
            DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
            availableHeight = metrics.heightPixels - getStatusBarHeight() - getNavigationBarHeight();
            if (availableHeight <= 0) {
                availableHeight = metrics.heightPixels;
            }
        }
        int margin = dpToPx(24);
        int maxHeight = availableHeight - margin - getBottomHeight();
        int minHeight = dpToPx(220);
        if (maxHeight < minHeight) {
            maxHeight = minHeight;
        }
        scrollView.setMaxHeight(maxHeight);
    }

    /**
     * Sets the first cap, then ties the layout listener to the content view's attach state.
     * initViews calls this right after looking up the scroll view.
     */
    private void setupScrollLayout() {
        if (scrollView == null) {
            return;
        }
        updateMaxHeight();
        mMDrawercontentView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                addLayoutListener();
                updateMaxHeight();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                removeLayoutListener();
            }
        });
        // Attach callbacks only fire for future attaches, so a view that is already attached gets
        // its listener here directly.
        if (mMDrawercontentView.isAttachedToWindow()) {
            addLayoutListener();
        }
    }

    /**
     * Does nothing if a listener is already registered, so repeated attach events do not stack
     * listeners. On each global layout, such as the keyboard resizing the window, it recomputes
     * the cap and scrolls a focused field inside the scroll view back into view.
     */
    private void addLayoutListener() {
        if (layoutListener != null || mMDrawercontentView == null) {
            return;
        }
        ViewTreeObserver observer = mMDrawercontentView.getViewTreeObserver();
        if (observer.isAlive()) {
            layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    updateMaxHeight();
                    View focus = mMDrawercontentView.findFocus();
                    if (focus != null && isDescendant(focus, scrollView)) {
                        scrollToView(focus);
                    }
                }
            };
            observer.addOnGlobalLayoutListener(layoutListener);
        }
    }

    /**
     * Walks up the parent chain from child until it reaches parent or runs out of View parents. A
     * view counts as its own descendant.
     */
    private boolean isDescendant(View child, View parent) {
        if (child == null || parent == null) {
            return false;
        }
        View current = child;
        while (current != null && current != parent) {
            ViewParent viewParent = current.getParent();
            current = viewParent instanceof View ? (View) viewParent : null;
        }
        return current == parent;
    }

    /**
     * Posted so the offsets are measured after pending layout. The view's rect is moved into the
     * scroll view's coordinates and padded by 24dp above and below, with the top clamped at 0. It
     * is then requested on screen with the immediate flag, so no animation is used.
     */
    private void scrollToView(View view) {
        if (scrollView == null || view == null || !isDescendant(view, scrollView)) {
            return;
        }
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                Rect rect = new Rect();
                view.getDrawingRect(rect);
                scrollView.offsetDescendantRectToMyCoords(view, rect);
                int offset = dpToPx(24);
                rect.top = Math.max(0, rect.top - offset);
                rect.bottom += offset;
                scrollView.requestChildRectangleOnScreen(view, rect, true);
            }
        });
    }

    /**
     * Replaces any focus listener already on the field. The caller's listener runs first on both
     * gaining and losing focus. Only gaining focus schedules the scroll, 120 ms later; the global
     * layout listener scrolls again once the window actually resizes.
     */
    private void bindFocusScroll(EditText editText, View.OnFocusChangeListener listener) {
        if (editText == null) {
            return;
        }
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (listener != null) {
                    listener.onFocusChange(v, hasFocus);
                }
                if (!hasFocus) {
                    return;
                }
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollToView(v);
                    }
                }, 120);
            }
        });
    }

    private void copyFileToPath(File srcFile, String fileName) {
        try {
            if (srcFile != null && srcFile.exists()) {
                // An empty requested name keeps the source file's own name.
                if (TextUtils.isEmpty(fileName)) {
                    fileName = srcFile.getName();
                }
                String target = BookmarkPrefs.getString(BookmarkPrefs.downloadUrl, "");
                if (!TextUtils.isEmpty(target) && target.startsWith("content://")) {
                    FileUtils.copyToTreeUri(Uri.parse(target), srcFile, BaseApplication.getAppContext(), fileName);
                    return;
                }
                File targetDir = new File(savePath);
                if (!targetDir.exists()) {
                    targetDir.mkdirs();
                }
                File targetFile = new File(targetDir, fileName);
                FileUtils.copyStream(new FileInputStream(srcFile), new FileOutputStream(targetFile), null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the name field's text, or the caller's fileName when the field is empty or not
     * inflated.
     */
    private String getInputName() {
        try {
            if (nameEdit != null && !TextUtils.isEmpty(nameEdit.getText())) {
                return nameEdit.getText().toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileName;
    }

    /**
     * Prefers the path loadPreviewUrl stored. Otherwise it rebuilds the path from the DAO record
     * for url as its folder plus file name, and returns null when neither exists or the lookup
     * throws.
     */
    private File getLocalFile() {
        try {
            if (!TextUtils.isEmpty(localPath)) {
                return new File(localPath);
            }
            DownloadDao dao = new DownloadDao(mContext);
            DownloadV2Bean bean = dao.findByUrl(url);
            if (bean != null) {
                return new File(bean.getSavePath(), bean.getFileName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Picks the URL to download, in order of priority. A non-empty previewUrl wins. A data: url is
     * kept as is, whatever the field shows. Otherwise the field's text is used, unless it still
     * equals the referrer that setupDownload put there, in which case the real url is returned. So
     * an unedited field downloads url, while an edited field downloads what was typed. A null
     * field value also returns url.
     */
    private String resolveUrl(CharSequence defaultUrl) {
        if (!TextUtils.isEmpty(previewUrl)) {
            return previewUrl;
        }
        try {
            // A null url throws here; the exception is swallowed and resolution carries on with
            // the field text.
            if (url.startsWith("data:")) {
                return url;
            }
        } catch (Exception ignored) {
        }
        if (defaultUrl != null) {
            String text = defaultUrl.toString();
            if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(referrer)
                && TextUtils.equals(referrer, text)) {
                return url;
            }
            return text;
        }
        return url;
    }


    /**
     * Switches to the list layout: it hides the preview and the name box, shows the file count,
     * and binds a new adapter over downloadItems on every call. The header's menu is replaced by a
     * two-item version, block downloads and settings, without the copy and page-title entries of
     * single mode.
     */
    private void showMultiMode() {
        mMDrawercontentView.findViewById(R.id.ll_web).setVisibility(View.GONE);
        // The count label is the number of gathered items followed by a localized suffix.
        mMDrawercontentView.findViewById(R.id.ll_multi_download).setVisibility(View.VISIBLE);
        ((TextView) mMDrawercontentView.findViewById(R.id.tv_total_files))
            .setText(downloadItems.size() + mContext.getString(R.string.a_files));

        RecyclerView rvFiles = mMDrawercontentView.findViewById(R.id.rv_multi_files);
        rvFiles.setLayoutManager(new LinearLayoutManager(mContext));
        adapter = new DownloadFileAdapter(downloadItems);
        rvFiles.setAdapter(adapter);
        mMDrawercontentView.findViewById(R.id.ll_name_box).setVisibility(View.GONE);

        CustomNewUiHeader sh_top = mMDrawercontentView.findViewById(R.id.sh_top);
        sh_top.setMoreListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new FloatMenu(v, new String[] {mContext.getString(R.string.block_download), mContext.getString(R.string.settle)}, new FloatMenu.OnMenuItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        switch (position) {
                            case 0:
                                try {
                                    if (WebUtils.isMainActivity(mContext)) {
                                        // For a blob: URL the prefix is stripped first, so the
                                        // host comes from the inner URL. The block only happens
                                        // when the context is the main activity, and the record
                                        // label is the page title plus a fixed suffix.
                                        PermissionManager.upsertRecord(url.startsWith("blob:") ? UrlUtils.getHost2(url.replace("blob:", "")) : UrlUtils.getHost2(url), pageTitle + ":下载", "DOWNLOAD", 1);
                                        dismiss();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            case 1:
                                ActivityLauncher.startDownloadSettleActivity(mContext);
                                break;
                        }
                    }
                });
            }
        });
    }

    /**
     * Takes the path of a finished preview download and keeps it in localPath for cleanup. It
     * clears the home URL that startPreview set; the download button reads that value to choose
     * between updating the record and copying the finished file. Building the viewer address
     * happens on a worker thread, and the result is posted back to the UI thread.
     */
    public void loadPreviewUrl(String url) {
        localPath = url;
        BrowserConfig.getInstance().setHomeUrl("");
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                String tempHomeUrl = null;
                // The suffix check is case-sensitive and has no dot, so only lower-case pdf, xlsx
                // and docx endings take the local-server route.
                if (url.endsWith("pdf") || url.endsWith("xlsx") || url.endsWith("docx")) {
                    int port = FileHttpServer.basePort + 200;
                    // Stops any earlier server first, because each one binds the same fixed port.
                    stopPreviewServer();
                    HttpServer nanoHTTPD = new FileHttpServer(port, new File(url));
                    previewServer = nanoHTTPD;
                    try {
                        nanoHTTPD.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The local address is the loopback host, the port and the file's absolute
                    // path joined, then URL-encoded as one query value. A failed server start is
                    // only logged, and the address is still built.
                    tempHomeUrl = "https://third.example/h5/pages/word/word?url=" + URLEncoder.encode("http://127.0.0.1:" + port + url);
                } else {
                    // Any other file type is uploaded. Its returned link is Base64-encoded into
                    // the viewer address, and an empty link leaves the address null.
                    String link = CloudApiClient.getInstance().uploadFileAndGetUrl(url);
                    if (!TextUtils.isEmpty(link)) {
                        tempHomeUrl = "http://fileview.example/onlinePreview?url=" + Base64.encodeToString(link.getBytes(), Base64.DEFAULT);
                    }
                }
                String finalTempHomeUrl = tempHomeUrl;
                // Both UI branches check isShowing, because the sheet may have been dismissed
                // while the worker ran. With no address the progress text becomes a failure
                // message; otherwise it is hidden and the viewer loads.
                if (TextUtils.isEmpty(finalTempHomeUrl)) {
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isShowing()) {
                                ((TextView) mMDrawercontentView.findViewById(R.id.tv_preview_progress)).setText(R.string.YunBookmarksListActivity_tip1);
                            }

                        }
                    });
                } else {
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isShowing()) {
                                ((TextView) mMDrawercontentView.findViewById(R.id.tv_preview_progress)).setVisibility(View.GONE);
                                previewView.loadUrl(finalTempHomeUrl);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * When non-empty, resolveUrl returns it ahead of every other source; onDismissed clears it.
     */
    String previewUrl;
    /**
     * Written on the worker thread in loadPreviewUrl and cleared through the synchronized
     * stopPreviewServer.
     */
    private HttpServer previewServer;

    /**
     * Synchronized so the worker thread and the dismiss callback cannot stop or clear the server
     * at the same time.
     */
    private synchronized void stopPreviewServer() {
        if (previewServer != null) {
            previewServer.stop();
            previewServer = null;
        }
    }


    /**
     * Builds the views, lets the base class assemble the layer, and then applies the night
     * palette. The show and dismiss listeners are attached after that. While the sheet is on
     * screen SnackBarManager is suppressed, and it is re-enabled once the sheet is fully
     * dismissed.
     */
    @Override
    public void initDialog() {
        initViews();
        buildDialog();
        shown = true;
        applyNightTheme(mMDrawercontentView);

        mBuild.onShowListener(new Layer.OnShowListener() {
            @Override
            public void onShowing(Layer layer) {
                SnackBarManager.getInstance().setSuppressed(true);
            }

            @Override
            public void onShown(Layer layer) {
            }
        });

        mBuild.onDismissListener(new Layer.OnDismissListener() {
            @Override
            public void onDismissing(Layer layer) {

            }

            @Override
            public void onDismissed(Layer layer) {
                SnackBarManager.getInstance().setSuppressed(false);
                // Runs only when a preview was started and never confirmed. The DAO record is
                // handed to the BrowserActivity before being deleted, and then the local copy is
                // removed. The cast assumes the context is a BrowserActivity.
                if (previewStarted && !downloaded) {
                    //如果预览时下载了，下载记录需要保存，否则不保存
                    DownloadV2Bean bean1 = (new DownloadDao(mContext)).findByUrl(url);
                    BrowserActivity browserActivity = (BrowserActivity) mContext;
                    browserActivity.recordDownload(bean1);
                    new DownloadDao(mContext).deleteByUrl(url);
                    if (!TextUtils.isEmpty(localPath)) {
                        WebUtils.deleteFileIfExists(localPath);
                    }
                }
                // Loads a blank page before destroying the preview so its content stops before
                // teardown.
                if (previewView != null) {
                    previewView.loadUrl("about:blank");
                    previewView.destroy();
                }
                stopPreviewServer();
                // Clearing the static lets the next getInstance build a fresh dialog instead of
                // reusing a dismissed one.
                instance = null;
                previewUrl = null;
            }
        });
    }


    /**
     * Converts a picked folder URI string into a path and stores it as the save folder. The label
     * shows the raw path, not the formatted one that initViews and chooseSavePath use. pathView
     * must already exist.
     */
    public void setPath(String path) {
        String localPath = DownloadUtils.uriToPath(path);
        savePath = localPath;
        pathView.setText(localPath);
    }


    /**
     * Tap-to-preview handler. It hides the prompt it was attached to, shows the settings and
     * full-screen icons, and starts the preview.
     */
    public class PreviewClickListener implements View.OnClickListener {

        String url;
        View clickView;
        View ivSettle, ivFull;

        public PreviewClickListener(View view, View ivSettle, View ivFull, String url) {
            this.clickView = view;
            this.url = url;
            this.ivSettle = ivSettle;
            this.ivFull = ivFull;
        }

        @Override
        public void onClick(View v) {
            this.clickView.setVisibility(View.GONE);
            ivSettle.setVisibility(View.VISIBLE);
            ivFull.setVisibility(View.VISIBLE);
            showPreview(url);
        }

    }

    /**
     * Creates the preview web view only once. Its onReady callback starts the preview with the
     * dialog's url field, not the parameter, then installs the clients and adds the view to the
     * preview container. Later calls reuse the existing view and preview the given url directly.
     */
    final void showPreview(String url) {
        if (previewView == null) {
            previewView = new SubscribeWebView(mContext, null, new SubscribeWebView.TabSessionCallback() {
                @Override
                public void onReady(SubscribeWebView webView) {
                    startPreview(DownloadDialog.this.url, webView);

                    webView.setWebChromeClient(new WebChromeClient2() {
                        @Override
                        public void onProgressChanged(WebViewProvider webView, int newProgress) {
                            super.onProgressChanged(webView, newProgress);
                        }
                    });
                    webView.setWebViewClient(new WebViewClient2() {
                        @Override
                        public void onReceivedTitle(WebViewProvider webView, String title) {
                            super.onReceivedTitle(webView, title);
                            //预览失败页面的美化
                            String channels = "javascript:setInterval(()=>{const images=document.querySelectorAll(\"img\");for(let img of images){" +
                                    "let meta=document.querySelector('meta[name=\"viewport\"]');if(!meta){meta=document.createElement('meta');" +
                                    "meta.name=\"viewport\";document.head.appendChild(meta)}meta.setAttribute(\"content\",\"width=device-width, initial-scale=1.0\")" +
                                    ";if(img.getAttribute(\"src\")===\"images/sorry.jpg\"){" +
                                    "document.body.style.width='unset';document.body.style.backgroundColor='black';document.body.style.color='white';document.body.style.textAlign='center';" +
                                    "document.querySelector('.container').style.width='unset';const container=document.querySelector(\".container\");" +
                                    "if(container){container.innerHTML=`<p>在线预览失败，请下载后查看</p><small>(Preview failed.Please download to view.)</small>`}break}}},500)";

                            // The injected script runs every 500 ms. It makes sure a viewport meta
                            // tag exists, and when the page shows the viewer's error image it
                            // restyles the page dark and replaces the message with a download
                            // hint. The script is evaluated again on every received title.
                            webView.evaluateJavascript(channels, null);
                        }

                        @Override
                        public boolean shouldOverrideKeyEvent(WebViewProvider webView, WebRequest event, boolean defaultValue) {

                            return super.shouldOverrideKeyEvent(webView, event, defaultValue);
                        }
                    });
                    if (mMDrawercontentView != null) {
                        ViewGroup ll_web = (ViewGroup) mMDrawercontentView.findViewById(R.id.ll_web);
                        View existingView = webView.getContentView();
                        // A view can only have one parent, so the content view is added only when
                        // it is not already attached somewhere.
                        if (existingView.getParent() == null) {
                            // Add to UI
                            if (DeviceUtils.isEnabled()) {
                                // Index 0 places the web view beneath the container's existing
                                // children, such as the progress text and icons.
                                ll_web.addView(webView.getContentView(), 0);
                            } else {
                                ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
                                ll_web.addView(webView.getContentView(), 0, layoutParams);
                            }
                        }
                    }
                }
            }, !DeviceUtils.isEnabled());
        } else {
            startPreview(url, previewView);
        }
    }

    /**
     * Set once the preview download has started. After that, the download button confirms the
     * existing download instead of starting a new one, and onDismissed may clean up the copy.
     */
    boolean previewStarted = false;

    /**
     * Shows the loading text and stores the url in the home URL as the marker read by the download
     * button and loadPreviewUrl. It then asks the callback to download this.url into the default
     * folder, using the typed name or fileName. Any exception, for example a missing callback, is
     * only logged.
     */
    private void startPreview(String url, SubscribeWebView webView) {
        try {
            TextView tv_preview_progress = mMDrawercontentView.findViewById(R.id.tv_preview_progress);
            tv_preview_progress.setVisibility(View.VISIBLE);
            tv_preview_progress.setText(R.string.loding);
            BrowserConfig.getInstance().setHomeUrl(url);
            previewStarted = true;
            String finalFileName = TextUtils.isEmpty(nameEdit.getText().toString()) ? fileName : nameEdit.getText().toString();
            callback.onDownload(this.url, FileUtils.getDefaultSavePath(), finalFileName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the tag even when the sheet is hidden. The text reads as the localized loading word
     * followed by the percentage, for example the word then "...42%".
     */
    public void showProgress(String progress, String tag) {
        progressTag = tag;
        try {
            if (isShowing()) {
                TextView tv_preview_progress = mMDrawercontentView.findViewById(R.id.tv_preview_progress);
                tv_preview_progress.setVisibility(View.VISIBLE);
                tv_preview_progress.setText(mContext.getText(R.string.loding) + "..." + progress + "%");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // 资源释放方法
    public static void release() {
        try {
            if (instance != null) {
                instance.destory();
            }
            instance = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    String progressTag;


    /**
     * Checks things in a fixed order. It asks for the foreground-service permission, offers the
     * notification prompt, stops without download permission, requires a name and URL, and warns
     * about a non-ASCII save path. Only then does it call the callback and dismiss. The permission
     * request and the notification prompt do not block, so execution continues while they are
     * shown.
     */
    private void startDownload() {
        EditText et_url = (EditText) mMDrawercontentView.findViewById(R.id.down_url);

        // Only requests the permission on API 28 and above; the result is not awaited here.
        if (Build.VERSION.SDK_INT >= 28) {
            // 检查是否**未授予**
            if (ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.FOREGROUND_SERVICE) != PackageManager.PERMISSION_GRANTED) {
                // 如果未授予，立即请求。
                ActivityCompat.requestPermissions(
                        (Activity) mContext,
                        new String[]{android.Manifest.permission.FOREGROUND_SERVICE},
                        1111
                );
            }
        }
        if (NotificationChecker.canNotify(com.norvanex.modulefunc.activitys.BaseApplication.getAppContext())) {
            // The prompt appears only on API 33+, when canNotify is true and the permission is
            // missing. Cancelling sets PLUGNOTOFY to false, which stops the prompt from being
            // offered again.
            if (Build.VERSION.SDK_INT >= 33) {
                // 检查权限
                if (!NotificationPermissionHelper.isPermissionGranted(mContext)) {
                    //不是每次都弹窗，这个用户由PLUGNOTOFY存储
                    if (BookmarkPrefs.getBoolean("PLUGNOTOFY", true)) {
                        MessageDialog.show(((AppCompatActivity) mContext), mContext.getString(R.string.tip), mContext.getString(R.string.allow_notify_download))
                                .setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                                    @Override
                                    public boolean onClick(BaseDialog baseDialog, View view) {
                                        // 请求通知权限
                                        NotificationPermissionHelper.requestPermission(((Activity) mContext));
                                        return false;
                                    }
                                }).setOnCancelButtonClickListener(new OnDialogButtonClickListener() {
                                    @Override
                                    public boolean onClick(BaseDialog baseDialog, View view) {
                                        BookmarkPrefs.setBoolean("PLUGNOTOFY", false);
                                        return false;
                                    }
                                }).setCancelButton(R.string.cancel);
                    }
                }
            }
        }
        // Returns without downloading when the download permission check fails.
        if (!DownloadUtils.checkDownloadPermission(mContext)) {
            return;
        }
        // Both the file name and the resolved URL must be non-empty; either one missing shows a
        // toast and stops.
        if (TextUtils.isEmpty(nameEdit.getText().toString())
                || TextUtils.isEmpty(resolveUrl(et_url.getText()))) {
            ToastUtils.showGlobalToast(mContext.getString(R.string.cannotnull));
            return;
        }


        // A save path containing Chinese characters shows a warning unless it was turned off
        // earlier. OK reopens the folder chooser and does not download. "Keep using" turns the
        // warning off for good, then downloads and dismisses. The outer return stops the normal
        // path in both cases.
        boolean downloadChineseAlert = BookmarkPrefs.getBoolean("downloadChineseAlert", true);
        if (WebUtils.containsChinese(savePath) && downloadChineseAlert) {
            MessageDialog.show(((AppCompatActivity) mContext), mContext.getString(R.string.tip), mContext.getString(R.string.download_path_no_chines))
                    .setOkButton(R.string.sure).setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                        @Override
                        public boolean onClick(BaseDialog baseDialog, View v) {
                            chooseSavePath();
                            return false;
                        }
                    })
                    .setCancelButton(R.string.keepuse)
                    .setOnCancelButtonClickListener(new OnDialogButtonClickListener() {
                        @Override
                        public boolean onClick(BaseDialog baseDialog, View v) {
                            BookmarkPrefs.setBoolean("downloadChineseAlert", false);
                            callback.onDownload(resolveUrl(et_url.getText()), savePath, nameEdit.getText().toString());
                            dismiss();
                            return false;
                        }
                    })
            ;
            return;
        }
        // Normal path: the URL from resolveUrl, the current folder and the typed name go to the
        // callback, then the sheet closes.
        callback.onDownload(resolveUrl(et_url.getText()), savePath,
                nameEdit.getText().toString());
        dismiss();

    }

    // 多下载文件时的下载
    private void downloadSelected() {
        if (adapter != null) {
            List<DownloadV2Bean> selected = adapter.getSelectedItems();
            if (selected.isEmpty()) {
                ToastUtils.showGlobalToast(mContext.getString(R.string.please_select_one));
                return;
            }

            // 权限检查
            if (Build.VERSION.SDK_INT >= 28) {
                if (ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.FOREGROUND_SERVICE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions((Activity) mContext,
                            new String[]{android.Manifest.permission.FOREGROUND_SERVICE}, 1111);
                }
            }

            if (NotificationChecker.canNotify(com.norvanex.modulefunc.activitys.BaseApplication.getAppContext())) {
                if (Build.VERSION.SDK_INT >= 33) {
                    if (!NotificationPermissionHelper.isPermissionGranted(mContext)) {
                        if (BookmarkPrefs.getBoolean("PLUGNOTOFY", true)) {
                            MessageDialog.show((AppCompatActivity) mContext,
                                            mContext.getString(R.string.tip),
                                            mContext.getString(R.string.allow_notify_download))
                                    .setOnOkButtonClickListener((baseDialog, v) -> {
                                        NotificationPermissionHelper.requestPermission((Activity) mContext);
                                        return false;
                                    })
                                    .setOnCancelButtonClickListener((baseDialog, v) -> {
                                        BookmarkPrefs.setBoolean("PLUGNOTOFY", false);
                                        return false;
                                    })
                                    .setCancelButton(R.string.cancel);
                        }
                    }
                }
            }

            if (!DownloadUtils.checkDownloadPermission(mContext)) {
                return;
            }

            for (DownloadV2Bean bean : selected) {
                if(callback != null) {
                    callback.onDownload(bean.getUrl(), savePath, bean.getFileName());
                }
            }

            dismiss();
        }
    }


    /**
     * Inflates the sheet and wires every control. It is called once per initDialog, before
     * buildDialog. Scroll sizing is set up before the other views are bound.
     */
    private void initViews() {
        mMDrawercontentView = LayoutInflater.from(mContext).inflate(R.layout.download_dialog_normal, null);
        scrollView = mMDrawercontentView.findViewById(R.id.nsv_content);
        setupScrollLayout();
        urlEdit = (EditText) mMDrawercontentView.findViewById(R.id.down_url);
        View mll_url = mMDrawercontentView.findViewById(R.id.mll_url);
        View ll_toggle_other = mMDrawercontentView.findViewById(R.id.ll_toggle_other);
        View ll_other_content = mMDrawercontentView.findViewById(R.id.ll_other_content);
        ImageView iv_other_arrow = mMDrawercontentView.findViewById(R.id.iv_other_arrow);
        if (ll_toggle_other != null) {
            ll_toggle_other.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The section toggles open and closed, and the arrow rotates 180 degrees when
                    // it is open.
                    if (ll_other_content.getVisibility() == View.VISIBLE) {
                        ll_other_content.setVisibility(View.GONE);
                        iv_other_arrow.setRotation(0);
                    } else {
                        ll_other_content.setVisibility(View.VISIBLE);
                        iv_other_arrow.setRotation(180);
                    }
                }
            });
        }
        View iv_clear_url = mMDrawercontentView.findViewById(R.id.iv_clear_url);
        if (iv_clear_url != null) {
            iv_clear_url.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (urlEdit != null) {
                        urlEdit.setText("");
                    }
                }
            });
        }
        DownloaderSelectView downloaderSelectView = (DownloaderSelectView) mMDrawercontentView.findViewById(R.id.downloaderSelectView);
        // Hands the download to an external app with ACTION_VIEW and any MIME type. A single item
        // opens the referrer if set, otherwise url. Multi mode sends one intent per selected item.
        // An empty, blob: or moz- address shows an alert and stops; in multi mode, items already
        // launched before it stay launched.
        downloaderSelectView.setOnDownloaderClickListener(new DownloaderSelectView.OnDownloaderClickListener() {
            @Override
            public void onDownloaderClick(String packageName, String activityName, String appName) {
                if(downloadItems.size() <=1){
                    String current = url;
                    if(TextUtils.isEmpty(current) || current.startsWith("blob:") || current.startsWith("moz-")){
                        ToastUtils.showToastText(mContext.getString(R.string.download_alert2));
                        return;
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    if(!TextUtils.isEmpty(referrer)){
                        intent.setDataAndType(Uri.parse(referrer), "*/*");
                    }else {
                        intent.setDataAndType(Uri.parse(url), "*/*");
                    }
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    // With an activity name the intent is explicit; otherwise only the package is
                    // fixed and the system picks the matching activity inside it.
                    if (!TextUtils.isEmpty(activityName)) {
                        ComponentName cn = new ComponentName(packageName, activityName);
                        intent.setComponent(cn);
                    } else {
                        intent.setPackage(packageName);
                    }

                    try {
                        mContext.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        ToastUtils.showToastResource(R.string.fail_open_app);
                    }
                }else {
                    // Reached only with more than one gathered item; setupDownload then called
                    // showMultiMode, so the adapter exists.
                    List<DownloadV2Bean> selected = adapter.getSelectedItems();
                    for (DownloadV2Bean bean : selected) {
                        String current = bean.getUrl();
                        if(TextUtils.isEmpty(current) || current.startsWith("blob:") || current.startsWith("moz-")){
                            ToastUtils.showToastText(mContext.getString(R.string.download_alert2));
                            return;
                        }
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.parse(bean.getUrl()), "*/*");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        if (!TextUtils.isEmpty(activityName)) {
                            ComponentName cn = new ComponentName(packageName, activityName);
                            intent.setComponent(cn);
                        } else {
                            intent.setPackage(packageName);
                        }

                        try {
                            mContext.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            ToastUtils.showToastResource(R.string.fail_open_app);
                        }
                    }
                }
            }
        });
        ((ImageView) mMDrawercontentView.findViewById(R.id.iv_edit)).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Selects the name up to its last dot, so typing keeps the extension; for
                    // example "report.final.pdf" selects "report.final". If setSelection throws,
                    // or there is no dot, the whole text is selected instead.
                    EditText down_name = mMDrawercontentView.findViewById(R.id.down_name);
                    String currentText = down_name.getText().toString();
                    int lastDotIndex = currentText.lastIndexOf('.');
                    if(lastDotIndex != -1){
                        try {
                            down_name.setSelection(0, lastDotIndex);
                        }catch (Exception e){
                            down_name.selectAll();
                        }
                    }else {
                        // 清除当前选择并选择全部文本
                        down_name.selectAll();
                    }
                    down_name.requestFocus();
                    KeyboardUtils.showKeyboard(down_name);
                }
            });
        // Single-mode menu with four entries: copy URL, block downloads, use page title, and
        // settings.
        CustomNewUiHeader downloadDialogHeader = mMDrawercontentView.findViewById(R.id.sh_top);
        downloadDialogHeader.setTitle(R.string.HomeActivity_download_file);
        downloadDialogHeader.hideBackButton();
        downloadDialogHeader.setMoreListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new FloatMenu(v, new String[]{mContext.getString(R.string.copy_url), mContext.getString(R.string.block_download), mContext.getString(R.string.file_use_webtitle), mContext.getString(R.string.settle)}, new FloatMenu.OnMenuItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        switch (position) {
                            case 0:
                                // Also reveals the URL row. The copied text is the field's
                                // content, which may be the referrer rather than url.
                                mll_url.setVisibility(View.VISIBLE);
                                AppUtils.copyText(mContext, urlEdit.getText().toString(), mContext.getString(R.string.copysuccess));
                                break;
                            case 1:
                                try {
                                    // The host comes from the current tab's URL when the context
                                    // is a BrowserActivity, and from url otherwise.
                                    String host = url;
                                    if (mContext instanceof BrowserActivity) {
                                        host = ((BrowserActivity) mContext).getCurrentTab().getUrl();
                                    }
                                    if (WebUtils.isMainActivity(mContext)) {
                                        PermissionManager.upsertRecord(UrlUtils.getHost2(host), pageTitle + ":下载", "DOWNLOAD", 1);
                                        dismiss();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            case 2:
                                //处理使用网页标题
                                try {
                                    if (mContext instanceof BrowserActivity) {
                                        String title = ((BrowserActivity) mContext).getLastNormalTitle();
                                        if (!TextUtils.isEmpty(title) && !TextUtils.equals(title, "about:blank")) {
                                            // A title that is itself a supported URL is ignored,
                                            // so the pageTitle given to setupDownload is kept.
                                            if (!UrlUtils.isSupportedUrl(title)) {
                                                pageTitle = title;
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Builds the name from the title and the current name's last
                                // extension. With title "Annual Report" and name "data.pdf" the
                                // result is "Annual Report.pdf". A name without a dot is appended
                                // whole, so "data" gives "Annual Reportdata".
                                if (TextUtils.isEmpty(pageTitle) || pageTitle.startsWith("http")) {
                                    ToastUtils.showShortToast(mContext, mContext.getString(R.string.get_webtitle_fail));
                                } else {
                                    String nameStr = nameEdit.getText().toString();
                                    String dot = "";
                                    if (nameStr.contains(".")) {
                                        dot = nameStr.substring(nameStr.lastIndexOf("."));
                                    } else {
                                        dot = nameStr;
                                    }
                                    nameEdit.setText(pageTitle + dot);
                                }
                                break;
                            case 3:
                                ActivityLauncher.startDownloadSettleActivity(mContext);
                                break;
                        }
                    }

                });
            }
        });
        mMDrawercontentView.findViewById(R.id.iv_mysettle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.startDownloadSettleActivity(mContext);
            }
        });

        // Opens whatever page the preview currently shows in a separate light app, but only when
        // that URL is supported.
        mMDrawercontentView.findViewById(R.id.iv_full).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (previewView != null) {
                    String url = previewView.getCurrentUrl();
                    if (UrlUtils.isSupportedUrl(url)) {
                        ActivityLauncher.startLightApp(mContext, url);
                    }
                }
            }
        });
        // The mask covers the name field until its first tap. The tap removes it, and if nothing
        // is selected it selects the base name, then focuses the field and shows the keyboard. A
        // name without a dot is only fully selected, with no focus or keyboard.
        TextView tv_name_mask = mMDrawercontentView.findViewById(R.id.tv_name_mask);
        tv_name_mask.setVisibility(View.VISIBLE);
        nameEdit = (EditText) mMDrawercontentView.findViewById(R.id.down_name);
        bindFocusScroll(nameEdit, null);
        tv_name_mask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_name_mask.setVisibility(View.GONE);
                if (nameEdit.getSelectionStart() == nameEdit.getSelectionEnd()) {

                    String currentText = nameEdit.getText().toString();
                    int lastDotIndex = currentText.lastIndexOf('.');

                    try {
                        if (lastDotIndex != -1) {
                            // 选择从索引 0 到 lastDotIndex 的文本（不包括后缀名）
                            nameEdit.setSelection(0, lastDotIndex);
                            nameEdit.requestFocus();
                            KeyboardUtils.showKeyboard(nameEdit);
                        } else {
                            // 如果没有后缀名，选择全部文本
                            nameEdit.selectAll();
                        }
                    } catch (Exception ignored) {
                    }
                }
            }

        });
        // Whenever the URL field gains or loses focus with non-empty text, a name is built from
        // that text and overwrites the name field.
        EditText etUrl = (EditText) mMDrawercontentView.findViewById(R.id.down_url);
        bindFocusScroll(etUrl, new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!TextUtils.isEmpty(etUrl.getText().toString())) {
                    String newName = FileUtils.buildFileName(etUrl.getText().toString(), "", "");
                    nameEdit.setText(newName);
                }
            }
        });
        pathView = (TextView) mMDrawercontentView.findViewById(R.id.tv_path);
        // Shows whatever savePath holds at the time the views are built, formatted for display.
        pathView.setText(FileUtils.formatDisplayPath(savePath));

        // The download button has three paths. With several items it downloads the selection.
        // Before any preview it runs startDownload. After a preview has started it marks the
        // download confirmed and then chooses among three cases, described below.
        mMDrawercontentView.findViewById(R.id.ml_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Snackbars are re-enabled first, so the completion tip can show before the sheet
                // has finished closing.
                SnackBarManager.getInstance().setSuppressed(false);
                if (downloadItems.size() > 1) {
                    downloadSelected();
                    return;
                }

                if (previewStarted) {
                    downloaded = true;
                    if (!TextUtils.isEmpty(BrowserConfig.getInstance().getHomeUrl())) {
                        // A non-empty home URL means loadPreviewUrl has not cleared it yet. Only
                        // the record's folder is updated; the name is left unchanged.
                        updateBeanName(savePath, null);
                        BrowserConfig.getInstance().setHomeUrl("");
                    } else if (!TextUtils.equals(savePath, FileUtils.getDefaultSavePath())) {
                        // The file is already in the default folder, and a different folder is
                        // chosen. On a worker thread the copy is made, then the record is updated,
                        // then the completion tip is posted 200 ms later to the main handler,
                        // because the snackbar touches views.
                        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
                            @Override
                            public void run() {
                                //路径改变了，需要拷贝文件并更新下载记录
                                String name = getInputName();
                                copyFileToPath(getLocalFile(), name);
                                updateBeanName(savePath, name);
                                BaseApplication.getAppContext().getHandler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        SnackBarManager.getInstance().showDownloadTip("", mContext);
                                        SnackBarManager.getInstance().updateProgress(mContext, "100");
                                    }
                                }, 200);
                            }
                        });
                    } else {
                        // The default folder is kept, so the finished preview copy already sits
                        // where it belongs and only the tip is shown.
                        SnackBarManager.getInstance().showDownloadTip("", mContext);
                        SnackBarManager.getInstance().updateProgress(mContext, "100");
                    }
                    // Dismisses right away, even while the copy still runs. onDismissed then sees
                    // downloaded as true and keeps the record and file.
                    dismiss();
                } else {
                    startDownload();
                }
            }
        });

        mMDrawercontentView.findViewById(R.id.ml_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Tapping the path row opens the same folder chooser that the non-ASCII path warning uses.
        mMDrawercontentView.findViewById(R.id.mml_path).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseSavePath();
            }
        });
    }


    /**
     * Opens the folder chooser, preselecting the stored choice index, with the app's default
     * folder and the public download folder as its options. The picked index is saved before
     * anything else.
     */
    private void chooseSavePath() {
        int anInt = BookmarkPrefs.getInt(BookmarkPrefs.downloadIndex, 0);
        String appSpecific = FileUtils.getDefaultSavePath();
        String publicDirs = DownloadUtils.getDownloadDir();
        PathSelectDialog dialog = new PathSelectDialog(mContext, anInt, appSpecific, publicDirs,
                new PathSelectDialog.OnPathChosenListener() {
                    @Override
                    public void onPathChosen(int which, String path) {
                        BookmarkPrefs.setInt(BookmarkPrefs.downloadIndex, which);
                        // On this branch choice 1 uses the picked path only after the storage
                        // permission check passes. A refusal reopens the chooser, which repeats
                        // until the permission is granted or another option is picked. Any other
                        // choice resets savePath to the default folder.
                        if (DeviceUtils.isEnabled()) {
                            if (which == 1) {
                                if (FileUtils.checkStoragePermission(mContext, mContext.getString(R.string.permission_choose_path))) {
                                    savePath = path;
                                } else {
                                    chooseSavePath();
                                    return;
                                }
                            } else {
                                savePath = FileUtils.getDefaultSavePath();
                            }
                        } else {
                            // Any choice other than 1 resets the stored location and index to the
                            // default folder and clears the reload flag in BrowserConfig.
                            if (which == 1) {
                                // On this branch, choice 1 opens the folder picker. savePath
                                // stays as it was until the picked folder comes back to the
                                // activity (setPath).
                                FileUtils.requestFolderPermission(848461, mContext);
                            } else {
                                BookmarkPrefs.setString(BookmarkPrefs.downloadUrl, FileUtils.getDefaultSavePath());
                                BookmarkPrefs.setInt(BookmarkPrefs.downloadIndex, 0);
                                BrowserConfig.getInstance().setReloadFlag(false);
                                savePath = FileUtils.getDefaultSavePath();
                            }
                        }
                        // Refreshes the label. After the folder picker path it still shows the
                        // unchanged savePath.
                        pathView.setText(FileUtils.formatDisplayPath(savePath));
                    }
                });
        dialog.show();
    }

    /**
     * Moves the DAO record for url to a new folder, and renames it if a name is given. An empty
     * folder or the default folder does nothing, because the preview download already lives there.
     * Errors are logged only.
     */
    private void updateBeanName(String parent, String filename) {
        try {
            if (TextUtils.isEmpty(parent) || TextUtils.equals(parent, FileUtils.getDefaultSavePath())) {
                return;
            }
            DownloadDao dao = new DownloadDao(mContext);
            DownloadV2Bean record = dao.findByUrl(url);
            if (record != null) {
                record.setSavePath(parent);
                if(!TextUtils.isEmpty(filename)){
                    record.setFileName(filename);
                }
                dao.update(record);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Must be called before setupDownload to affect the URL field, because setupDownload reads
     * referrer when it fills that field.
     */
    public DownloadDialog setReferrer(String referrer) {
        this.referrer = referrer;
        return this;
    }



    /**
     * Main entry point; it must run on the UI thread, because it shows the sheet and touches
     * views. The stored fields always take the newest request, and the sheet is shown before the
     * labels, mode, name and URL field are filled in.
     */
    public void setupDownload(String url, String fileName, String savePath, String pageTitle, DownloadCallback callback, long fileSize) {
        this.url = url;
        this.fileName = fileName;
        this.savePath = savePath;
        this.pageTitle = pageTitle;
        this.fileSize = fileSize;
        this.callback = callback;
        // A closed sheet starts a fresh list. Calls that arrive while it is open add to the list,
        // skipping URLs already present.
        if (!isShowing()) {
            downloadItems.clear();
        }
        boolean flag = true;
        for (DownloadV2Bean downloadV2Bean : downloadItems) {
            if (TextUtils.equals(downloadV2Bean.getUrl(), url)) {
                flag = false;
                break;
            }
        }
        if (flag) {
            DownloadV2Bean downloadV2Bean2 = new DownloadV2Bean();
            downloadV2Bean2.setFileName(fileName);
            downloadV2Bean2.setUrl(url);
            downloadItems.add(downloadV2Bean2);
        }

        super.showSheet(false);

        TextView tv_filesize = mMDrawercontentView.findViewById(R.id.tv_filesize);
        // An m3u8 URL shows a note instead of a size. For other URLs the byte count is shown in MB
        // with one decimal: 5,242,880 bytes shows "5.0MB". Locale.US keeps a dot as the decimal
        // separator.
        if (this.url.contains(".m3u8")) {
            tv_filesize.setText(R.string.m3u8_tip);
        } else if (this.fileSize == 0) {
            tv_filesize.setText(R.string.unknow_size);
        } else {
            tv_filesize.setText(String.format(Locale.US, "%.1fMB", (this.fileSize / 1024f / 1024f)));
        }
        // Two or more distinct URLs switch to the list. Otherwise preview rules for this single
        // file are applied.
        if (downloadItems.size() > 1) {
            showMultiMode();
        } else {
            setupPreview(url, fileName, fileSize);
        }
        final EditText downName = (EditText) mMDrawercontentView.findViewById(R.id.down_name);
        // A name ending in a dot is treated as missing its extension. A wait dialog shows while a
        // worker fetches the URL and reads the first Content-Type value, matched case-sensitively
        // by header name. Back on the UI thread the trailing dot is dropped and the mapped
        // extension appended, so "video." becomes "video" plus that extension.
        if (this.fileName.endsWith(".")) {
            WaitDialog.show(((AppCompatActivity) mContext), mContext.getString(R.string.incompletename));
            TipDialog.dismiss(5000);
            GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
                @Override
                public void run() {
                    try {
                        HttpHelper.HttpResult baseResult = HttpHelper.fetchResult(DownloadDialog.this.url);
                        if (baseResult != null) {
                            Map<String, List<String>> headerField = baseResult.getHeaders();
                            if (headerField != null && headerField.containsKey("Content-Type")) {
                                List<String> contentType = headerField.get("Content-Type");
                                String extension = FileUtils.getExtensionFromMime(contentType.get(0));
                                ((Activity) mContext).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        TipDialog.dismiss();
                                        try {
                                            String currentName = DownloadDialog.this.fileName;
                                            downName.setText(currentName.substring(0, currentName.length() - 1) + extension);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        // Set right away. The async Content-Type lookup above may overwrite it later.
        downName.setText(fileName);
        View mll_url = mMDrawercontentView.findViewById(R.id.mll_url);
        urlEdit = (EditText) mMDrawercontentView.findViewById(R.id.down_url);
        if (!TextUtils.isEmpty(this.url) && this.url.startsWith("http")) {
            FileOpener.isDocumentFile(fileName);
        }
        // With no URL the URL row is revealed for manual entry. Otherwise the field shows the
        // referrer when one is set, which resolveUrl later maps back to url.
        if (TextUtils.isEmpty(this.url)) {
            mll_url.setVisibility(View.VISIBLE);
        } else {
            if (!TextUtils.isEmpty(referrer)) {
                urlEdit.setText(referrer);
            } else {
                urlEdit.setText(this.url);
            }
        }

        //设置颜色
        TextView tvPath = (TextView) mMDrawercontentView.findViewById(R.id.tv_path);
        // Text colors are picked again on every setupDownload, using the app's current night-mode
        // flag. applyNightTheme runs only once per inflation and checks a different flag.
        TextView tvName = (TextView) mMDrawercontentView.findViewById(R.id.tv_name);
        TextView tvDownloaddoc = (TextView) mMDrawercontentView.findViewById(R.id.tv_downloaddoc);
        TextView tvOtherDownloader = (TextView) mMDrawercontentView.findViewById(R.id.tv_other_downloader);
        ImageView ivEdit = (ImageView) mMDrawercontentView.findViewById(R.id.iv_edit);
        EditText downUrl = (EditText) mMDrawercontentView.findViewById(R.id.down_url);
        int lightPrimary = Color.parseColor("#111827");
        int lightSecondary = Color.parseColor("#374151");
        int lightHint = Color.parseColor("#6B7280");
        if (com.norvanex.modulefunc.activitys.BaseApplication.getAppContext().isNightMode()) {
            // 黑暗模式
            int darkPrimary = Color.parseColor("#F9FAFB");
            int darkHint = Color.parseColor("#9CA3AF");

            downUrl.setTextColor(darkPrimary);
            downUrl.setHintTextColor(darkHint);
            nameEdit.setTextColor(darkPrimary);
            nameEdit.setHintTextColor(darkHint);
            pathView.setTextColor(darkPrimary);
            tvName.setTextColor(darkPrimary);
            tvDownloaddoc.setTextColor(darkPrimary);
            tvOtherDownloader.setTextColor(darkPrimary);
            ivEdit.setColorFilter(Color.WHITE);
        } else {
            // 明亮模式
            downUrl.setTextColor(lightPrimary);
            downUrl.setHintTextColor(lightHint);
            nameEdit.setTextColor(lightPrimary);
            nameEdit.setHintTextColor(lightHint);
            pathView.setTextColor(lightSecondary);
            tvName.setTextColor(lightSecondary);
            tvDownloaddoc.setTextColor(lightSecondary);
            tvOtherDownloader.setTextColor(lightPrimary);
            ivEdit.clearColorFilter();
        }
    }

    /**
     * Applies a dark palette, but only when the night-mode flag checked here is set; otherwise the
     * layout keeps its own colors. Every lookup is null-checked, so a layout missing one of these
     * views still works.
     */
    private void applyNightTheme(View root) {
        if (com.norvanex.modulefunc.activitys.BaseApplication.getAppContext().getNightModeParent()) {
            // 主容器背景
            GradientDrawable containerBg = new GradientDrawable();
            // The radii come in pairs from the top-left corner clockwise. Only the two top corners
            // are rounded, by 32dp, so the sheet's bottom edge stays square.
            containerBg.setColor(Color.parseColor("#111827"));  // gray_900
            containerBg.setCornerRadii(new float[]{ScreenUtils.dpToPx(32), ScreenUtils.dpToPx(32),
                ScreenUtils.dpToPx(32), ScreenUtils.dpToPx(32),
                0, 0, 0, 0});
            root.setBackground(containerBg);

            // 标题
            CustomNewUiHeader header = root.findViewById(R.id.sh_top);
            if (header != null) {
                header.changeToNight();
            }

            TextView tvTitle = root.findViewById(R.id.tv_main_title);
            if (tvTitle != null) {
                tvTitle.setTextColor(Color.parseColor("#FFFFFF"));
            }

            // 分隔线
            View divider = root.findViewById(R.id.v_divider_title);
            if (divider != null) {
                divider.setBackgroundColor(Color.parseColor("#1F2937"));  // gray_800
            }

            // Web预览容器
            View llWeb = root.findViewById(R.id.ll_web);
            if (llWeb != null) {
                GradientDrawable webBg = new GradientDrawable();
                webBg.setColor(Color.parseColor("#1F2937"));
                webBg.setCornerRadius(ScreenUtils.dpToPx(18));
                llWeb.setBackground(webBg);
            }

            TextView tvPreview = root.findViewById(R.id.tv_preview);
            if (tvPreview != null) {
                tvPreview.setTextColor(Color.parseColor("#60A5FA"));
            }

            TextView tvPreviewProgress = root.findViewById(R.id.tv_preview_progress);
            if (tvPreviewProgress != null) {
                tvPreviewProgress.setTextColor(Color.parseColor("#60A5FA"));
            }

            // 图标按钮
            ImageView ivMySettle = root.findViewById(R.id.iv_mysettle);
            if (ivMySettle != null) {
                GradientDrawable iconBg = new GradientDrawable();
                iconBg.setColor(Color.parseColor("#40000000"));
                iconBg.setShape(GradientDrawable.OVAL);
                ivMySettle.setBackground(iconBg);
                ivMySettle.setColorFilter(Color.WHITE);
            }

            ImageView ivFull = root.findViewById(R.id.iv_full);
            if (ivFull != null) {
                GradientDrawable iconBg = new GradientDrawable();
                iconBg.setColor(Color.parseColor("#40000000"));
                iconBg.setShape(GradientDrawable.OVAL);
                ivFull.setBackground(iconBg);
                ivFull.setColorFilter(Color.WHITE);
            }

            // 多文件下载容器
            View llMultiDownload = root.findViewById(R.id.ll_multi_download);
            if (llMultiDownload != null) {
                GradientDrawable multiBg = new GradientDrawable();
                multiBg.setColor(Color.parseColor("#1F2937"));
                multiBg.setCornerRadius(ScreenUtils.dpToPx(18));
                llMultiDownload.setBackground(multiBg);
            }

            TextView tvTotalFiles = root.findViewById(R.id.tv_total_files);
            if (tvTotalFiles != null) {
                tvTotalFiles.setTextColor(Color.parseColor("#9CA3AF"));
            }

            // URL标签
            TextView tvUrlLabel = root.findViewById(R.id.tv_url_label);
            if (tvUrlLabel != null) {
                tvUrlLabel.setTextColor(Color.parseColor("#9CA3AF"));
            }

            // URL输入框背景
            View inputUrlBg = root.findViewById(R.id.ll_url_input_bg);
            if (inputUrlBg != null) {
                GradientDrawable urlInputBg = new GradientDrawable();
                urlInputBg.setColor(Color.parseColor("#1F2937"));
                urlInputBg.setCornerRadius(ScreenUtils.dpToPx(18));
                inputUrlBg.setBackground(urlInputBg);
            }

            ImageView ivLinkIcon = root.findViewById(R.id.iv_link_icon);
            if (ivLinkIcon != null) {
                ivLinkIcon.setColorFilter(Color.WHITE);
            }

            EditText downUrl = root.findViewById(R.id.down_url);
            if (downUrl != null) {
                downUrl.setTextColor(Color.parseColor("#FFFFFF"));
                downUrl.setHintTextColor(Color.parseColor("#6B7280"));
            }

            ImageView ivClearUrl = root.findViewById(R.id.iv_clear_url);
            if (ivClearUrl != null) {
                GradientDrawable clearBg = new GradientDrawable();
                clearBg.setColor(Color.parseColor("#4B5563"));
                clearBg.setShape(GradientDrawable.OVAL);
                ivClearUrl.setBackground(clearBg);
                ivClearUrl.setColorFilter(Color.WHITE);
            }

            // 文件名标签
            TextView tvName = root.findViewById(R.id.tv_name);
            if (tvName != null) {
                tvName.setTextColor(Color.parseColor("#9CA3AF"));
            }

            EditText downName = root.findViewById(R.id.down_name);
            if (downName != null) {
                GradientDrawable nameInputBg = new GradientDrawable();
                nameInputBg.setColor(Color.parseColor("#1F2937"));
                nameInputBg.setCornerRadius(ScreenUtils.dpToPx(18));
                downName.setBackground(nameInputBg);
                downName.setTextColor(Color.parseColor("#FFFFFF"));
                downName.setHintTextColor(Color.parseColor("#6B7280"));
            }

            ImageView ivEdit = root.findViewById(R.id.iv_edit);
            if (ivEdit != null) {
                ivEdit.setColorFilter(Color.WHITE);
            }

            TextView tvSizeLabel = root.findViewById(R.id.tv_size_label);
            if (tvSizeLabel != null) {
                tvSizeLabel.setTextColor(Color.parseColor("#9CA3AF"));
            }

            TextView tvFileSize = root.findViewById(R.id.tv_filesize);
            if (tvFileSize != null) {
                GradientDrawable sizeBg = new GradientDrawable();
                sizeBg.setColor(Color.parseColor("#1F2937"));
                sizeBg.setCornerRadius(ScreenUtils.dpToPx(18));
                tvFileSize.setBackground(sizeBg);
                tvFileSize.setTextColor(Color.parseColor("#9CA3AF"));
            }

            TextView tvDoc = root.findViewById(R.id.tv_downloaddoc);
            if (tvDoc != null) {
                tvDoc.setTextColor(Color.parseColor("#9CA3AF"));
            }

            // 路径输入框背景
            View pathInputBg = root.findViewById(R.id.ll_path_input_bg);
            if (pathInputBg != null) {
                GradientDrawable pathInputBgDrawable = new GradientDrawable();
                pathInputBgDrawable.setColor(Color.parseColor("#1F2937"));
                pathInputBgDrawable.setCornerRadius(ScreenUtils.dpToPx(18));
                pathInputBg.setBackground(pathInputBgDrawable);
            }

            ImageView ivFolderIcon = root.findViewById(R.id.iv_folder_icon);
            if (ivFolderIcon != null) {
                GradientDrawable folderBg = new GradientDrawable();
                folderBg.setColor(Color.parseColor("#4B5563"));
                folderBg.setShape(GradientDrawable.OVAL);
                ivFolderIcon.setBackground(folderBg);
                ivFolderIcon.setColorFilter(Color.WHITE);
            }

            TextView pathView = root.findViewById(R.id.tv_path);
            if (pathView != null) {
                pathView.setTextColor(Color.parseColor("#FFFFFF"));
            }

            TextView tvChangePath = root.findViewById(R.id.tv_change_path);
            if (tvChangePath != null) {
                GradientDrawable changeBg = new GradientDrawable();
                changeBg.setColor(Color.parseColor("#374151"));
                changeBg.setCornerRadius(ScreenUtils.dpToPx(8));
                tvChangePath.setBackground(changeBg);
                tvChangePath.setTextColor(Color.parseColor("#60A5FA"));
            }

            // 其他下载器选择
            View otherDownloadersBg = root.findViewById(R.id.ll_other_downloaders_bg);
            if (otherDownloadersBg != null) {
                GradientDrawable otherBg = new GradientDrawable();
                otherBg.setColor(Color.parseColor("#1F2937"));
                otherBg.setCornerRadius(ScreenUtils.dpToPx(18));
                otherDownloadersBg.setBackground(otherBg);
            }

            ImageView ivOtherDownloadersIcon = root.findViewById(R.id.iv_other_downloaders_icon);
            if (ivOtherDownloadersIcon != null) {
                GradientDrawable iconBg = new GradientDrawable();
                iconBg.setColor(Color.parseColor("#4B5563"));
                iconBg.setShape(GradientDrawable.OVAL);
                ivOtherDownloadersIcon.setBackground(iconBg);
                ivOtherDownloadersIcon.setColorFilter(Color.WHITE);
            }

            TextView tvOtherDownloader = root.findViewById(R.id.tv_other_downloader);
            if (tvOtherDownloader != null) {
                tvOtherDownloader.setTextColor(Color.parseColor("#FFFFFF"));
            }

            ImageView ivOtherArrow = root.findViewById(R.id.iv_other_arrow);
            if (ivOtherArrow != null) {
                ivOtherArrow.setColorFilter(Color.WHITE);
            }

            View dividerOther = root.findViewById(R.id.v_divider_other);
            if (dividerOther != null) {
                dividerOther.setBackgroundColor(Color.parseColor("#374151"));
            }

            // 底部按钮
            TextView btnClose = root.findViewById(R.id.ml_close);
            if (btnClose != null) {
                GradientDrawable closeBg = new GradientDrawable();
                closeBg.setColor(Color.parseColor("#1F2937"));
                closeBg.setCornerRadius(ScreenUtils.dpToPx(16));
                btnClose.setBackground(closeBg);
                btnClose.setTextColor(Color.parseColor("#FFFFFF"));
            }

            TextView btnDownload = root.findViewById(R.id.ml_download);
            if (btnDownload != null) {
                GradientDrawable downloadBg = new GradientDrawable();
                downloadBg.setColor(Color.parseColor("#4B5563"));
                downloadBg.setCornerRadius(ScreenUtils.dpToPx(16));
                btnDownload.setBackground(downloadBg);
                btnDownload.setTextColor(Color.parseColor("#FFFFFF"));
            }
        }
    }

    /**
     * Allows a preview only when every check passes. The size must be above 5 bytes and below 50
     * MiB, which is 52,428,800 bytes, so an unknown size of 0 fails. The extension must be known,
     * and the preference index must not be 2. The URL must start with http, unless DeviceUtils is
     * both enabled and in debug mode. Index 0 waits for a tap, and index 1 starts the preview at
     * once.
     */
    private void setupPreview(String url, String fileName, long fileSize) {
        boolean preview = true;
        if (fileSize > 5 && fileSize < 50 * 1024 * 1024) {

        } else {
            preview = false;
        }
        if (!FileOpener.hasKnownExtension(fileName)) {
            preview = false;
        }
        int index = BookmarkPrefs.getInt(FeatureKeys.downloadPreviewKey, 0);
        if (index == 2) {
            preview = false;
        }

        if (!DeviceUtils.isEnabled() || !DeviceUtils.isDebugMode()) {
            //非http地址不预览
            try {
                // A null url throws here; the exception is only logged and leaves preview
                // unchanged.
                if (!url.startsWith("http")) {
                    preview = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ViewGroup ll_web = (ViewGroup) mMDrawercontentView.findViewById(R.id.ll_web);
        if (preview) {
            ll_web.setVisibility(View.VISIBLE);
            final View tv_preview = mMDrawercontentView.findViewById(R.id.tv_preview);
            final View iv_mysettle = mMDrawercontentView.findViewById(R.id.iv_mysettle);
            final View iv_full = mMDrawercontentView.findViewById(R.id.iv_full);
            // Tap mode hides the settings and full-screen icons until PreviewClickListener reveals
            // them.
            if (index == 0) {
                //点击预览
                tv_preview.setVisibility(View.VISIBLE);
                iv_mysettle.setVisibility(View.GONE);
                iv_full.setVisibility(View.GONE);
                tv_preview.setOnClickListener(new PreviewClickListener(tv_preview,
                        iv_mysettle, iv_full, url));
            } else if (index == 1) {
                //自动预览
                tv_preview.setVisibility(View.GONE);
                iv_mysettle.setVisibility(View.VISIBLE);
                iv_full.setVisibility(View.VISIBLE);
                showPreview(url);
            }
        } else {
            ll_web.setVisibility(View.GONE);
        }
    }

    /**
     * Rounds to the nearest pixel; for example, 24dp at density 2.625 is 63 px.
     */
    private int dpToPx(int dp) {
        return Math.round(dp * mContext.getResources().getDisplayMetrics().density);
    }

    /**
     * Set to true in initDialog once the views exist.
     */
    boolean shown;

    /**
     * Created on demand by showPreview and destroyed in onDismissed.
     */
    SubscribeWebView previewView;


}
