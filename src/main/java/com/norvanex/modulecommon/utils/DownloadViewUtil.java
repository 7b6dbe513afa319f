/*
 * Shows a bottom-sheet download dialog for one file and passes the user's choice to a CallBack.
 * getInstance keeps one dialog per Context. init builds the view, wires every button and clears
 * the shared instance when the dialog closes. show(...) stores the URL, name, path, title, size
 * and callback, then fills the size label, name field and URL box. If the name has no extension, a
 * background HEAD request completes it. The download button resolves the real URL through
 * getRealUrl and hands URL, folder and name to CallBack.download. setShowUrl and setPreviewUrl
 * must be called before show or before a click, because show and the click handlers read those
 * fields.
 */
package com.norvanex.modulecommon.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.example.moduledatabase.sp.UserPrefConstant;
import com.example.moduledatabase.sp.UserPreference;
import com.geek.thread.GeekThreadPools;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.interfaces.OnMenuItemClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.BottomMenu;
import com.kongzue.dialog.v3.MessageDialog;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.norvanex.modulebase.globalvariable.Constants;
import com.norvanex.modulebase.utils.AppAllUseUtil;
import com.norvanex.modulebase.utils.ApplicationUtils;
import com.norvanex.modulebase.utils.FileManager;
import com.norvanex.modulebase.utils.HttpRequestUtil;
import com.norvanex.modulebase.utils.IntentUtil;
import com.norvanex.modulebase.utils.MyUtils;
import com.norvanex.modulebase.utils.OsUtil;
import com.norvanex.modulebase.utils.PermissionsChecker;
import app.util.ToastUtils;
import com.norvanex.modulebase.utils.UUIDUtil;
import com.norvanex.modulebase.utils.UrlUtils;
import com.norvanex.modulecommon.BaseBottomDialog;
import com.norvanex.modulecommon.R;
import com.norvanex.modulefunc.sqls.PowerProviderWrapper;
import com.norvanex.modulefunc.utils.FileUtil;
import com.norvanex.modulewebbase.impls.HomeActivityImpl;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import per.goweii.anylayer.Layer;

public class DownloadViewUtil extends BaseBottomDialog {



    /**
     * Raw URL given to show; the download, HEAD request, preview and block actions all use it,
     * while the URL box may show showUrl instead.
     */
    private String mDownload_url;
    private String mDownload_name;
    private String mDownload_path;
    private String mWeb_title;
    /**
     * Size in bytes from the caller; 0 is shown as unknown size.
     */
    private long mFilesize;
    private TextView mIv_read;
    /**
     * Receives every action chosen in the dialog; it is set only by show, so the handlers depend
     * on show having run.
     */
    private DownloadViewUtil.CallBack mCb;
    private EditText mDown_name;
    private TextView mTv_path;

    /**
     * Text shown in the URL box in place of mDownload_url; getRealUrl maps it back to
     * mDownload_url when the user leaves it unchanged.
     */
    String showUrl;
    /**
     * When non-empty, this URL overrides the download URL in getRealUrl and makes goYuLan open the
     * online viewer instead of downloading; it is cleared on dismiss.
     */
    String PreviewUrl;

    boolean init;


    public void setPreviewUrl(String url) {
        PreviewUrl = url;
    }


    /**
     * Shared dialog; it is set to null on dismiss and by destory, so the next getInstance call
     * builds a fresh one.
     */
    static DownloadViewUtil mInstance;

    /**
     * Reuses the instance only for the identical Context object; a different Activity destroys the
     * old one and builds a new one. It also registers the instance with a HomeActivityImpl host on
     * every call, so the host always holds the current dialog.
     */
    public static synchronized DownloadViewUtil getInstance(Context mContext) {
        if (mInstance == null) {
            mInstance = new DownloadViewUtil(mContext);
        } else {
            if (mInstance.getContext() != mContext) {
                mInstance.destory();
                mInstance = new DownloadViewUtil(mContext);
            }
        }
        if (mContext instanceof HomeActivityImpl) {
            ((HomeActivityImpl) mContext).setDownloadView(mInstance);
        }
        return mInstance;
    }

    /**
     * Only stores the host; no views exist until init runs initView.
     */
    public DownloadViewUtil(Context host) {
        mContext = host;
    }

    /**
     * Builds the content view and menu, then registers a dismiss listener.
     */
    @Override
    public void init() {
        initView();
        parepMenu();
        init = true;
        // 设置 Dialog 的消失监听
        mBuild.onDismissListener(new Layer.OnDismissListener() {
            @Override
            public void onDismissing(Layer layer) {

            }

            @Override
            public void onDismissed(Layer layer) {
                // Dropping the singleton here makes the next getInstance create a new dialog with
                // new views, instead of reusing the closed one.
                mInstance = null;
                // A stale preview URL would otherwise override the next download's URL in
                // getRealUrl.
                PreviewUrl = null;
            }
        });
    }

    /**
     * Clears only the static reference; it does not close the dialog or touch its views.
     */
    @Override
    public void destory() {
        mInstance = null;
    }

    /**
     * Picks the URL to download. PreviewUrl wins first, then a data: URL is returned whole.
     * Otherwise the URL box text is used, unless it still equals showUrl, in which case
     * mDownload_url is used. Example: showUrl "example.com/file" left unedited gives
     * mDownload_url; edited text is returned as typed; empty text is returned as empty and
     * rejected by the caller.
     */
    private String getRealUrl(CharSequence charSequence) {
        if (!TextUtils.isEmpty(PreviewUrl)) {
            return PreviewUrl;
        }
        // A null mDownload_url throws here; the exception is swallowed and resolution continues
        // with the box text.
        try {
            if (mDownload_url.startsWith("data:")) {
                return mDownload_url;
            }
        } catch (Exception e) {

        }
        if (charSequence != null) {
            String temp = charSequence.toString();
            if (!TextUtils.isEmpty(temp) && !TextUtils.isEmpty(showUrl)) {
                if (TextUtils.equals(showUrl, temp)) {
                    temp = mDownload_url;
                }
            }
            return temp;
        } else {
            return mDownload_url;
        }
    }

    /**
     * Converts the host-supplied path with transPathDySaf, stores it as the target folder and
     * shows the converted value as is. It needs mTv_path, so initView must already have run.
     */
    public void setFileFromHome(String path) {
        String realPath = FileUtil.transPathDySaf(path);
        mDownload_path = realPath;
        mTv_path.setText(realPath);
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        mMDrawercontentView = inflater.inflate(R.layout.download_dialog_normal, null);
        View mll_url = mMDrawercontentView.findViewById(R.id.mll_url);
        mIv_read = mMDrawercontentView.findViewById(R.id.iv_read);
        mDown_name = mMDrawercontentView.findViewById(R.id.down_name);
        EditText down_url = mMDrawercontentView.findViewById(R.id.down_url);
        // Fires on both gaining and losing focus, and overwrites any name the user typed with one
        // guessed from the box text; the local showUrl shadows the field.
        down_url.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String showUrl = down_url.getText().toString();
                if (!TextUtils.isEmpty(showUrl)) {
                    String name = com.norvanex.modulebase.utils.FileUtil.guessFileName(down_url.getText().toString(), "", "");
                    mDown_name.setText(name);
                }
            }
        });
        mTv_path = mMDrawercontentView.findViewById(R.id.tv_path);
        mTv_path.setText(com.norvanex.modulebase.utils.FileUtil.getDisplayPath(mDownload_path));
        TextView tv_title_click = mMDrawercontentView.findViewById(R.id.tv_title_click);
        // With no page title there is nothing to apply, so the title button is hidden.
        if (TextUtils.isEmpty(mWeb_title)) {
            tv_title_click.setVisibility(View.GONE);
        }
        tv_title_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces the file name with the page title and keeps the old extension. Example:
                // "video.mp4" with title "News" gives "News.mp4". A name without a dot is appended
                // whole, so "abc" gives "Newsabc". A title starting with "http" counts as missing.
                if (!TextUtils.isEmpty(mWeb_title) && !mWeb_title.startsWith("http")) {
                    String temp = mDown_name.getText().toString();
                    if (temp.contains(".")) {
                        temp = temp.substring(temp.lastIndexOf("."));
                    }
                    mDown_name.setText(mWeb_title + temp);
                } else {
                    ToastUtils.showShortToast(mContext, mContext.getString(R.string.get_webtitle_fail));
                }
            }
        });
        mMDrawercontentView.findViewById(R.id.ml_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On Android 9 and above the foreground-service permission is requested with code
                // 1111. The click does not wait for the answer and goes on to the download.
                int version = android.os.Build.VERSION.SDK_INT;
                if (version >= Build.VERSION_CODES.P) {
                    if (ContextCompat.checkSelfPermission(mContext,
                            Manifest.permission.FOREGROUND_SERVICE)
                            != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(((Activity) mContext), new String[]{Manifest.permission.FOREGROUND_SERVICE}, 1111);
                    }
                }
                // On API 33 and above, for the builds OsUtil selects, it asks for notification
                // permission unless the user once pressed cancel, which saves PLUGNOTOFY as false.
                // This prompt does not stop the download either.
                if (OsUtil.checkIsGoogleYjOrKito(mContext) && version >= 33) {
                    PermissionsChecker mPermissionsChecker = new PermissionsChecker(mContext);
                    String[] PERMISSIONS = new String[]{Manifest.permission.POST_NOTIFICATIONS};
                    if (mPermissionsChecker.lacksPermissions(PERMISSIONS)) {
                        boolean b = UserPreference.read("PLUGNOTOFY", true);
                        if (b) {
                            MessageDialog.show(((AppCompatActivity) mContext), mContext.getString(R.string.tip), mContext.getString(R.string.please_allow_post))
                                    .setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                                        @Override
                                        public boolean onClick(BaseDialog baseDialog, View v) {
                                            ((Activity) mContext).requestPermissions(PERMISSIONS, 504);
                                            return false;
                                        }
                                    }).setOnCancelButtonClickListener(new OnDialogButtonClickListener() {
                                        @Override
                                        public boolean onClick(BaseDialog baseDialog, View v) {
                                            UserPreference.save("PLUGNOTOFY", false);
                                            return false;
                                        }
                                    }).setCancelButton(R.string.cancel);
                        }
                    }
                }

                // FileUtil decides whether downloading is allowed; on false the click ends
                // silently and the dialog stays open.
                boolean canDown = FileUtil.checkCanDownload(mContext);
                if (!canDown) {
                    return;
                }

                // Both the name and the resolved URL must be non-empty. The same getRealUrl result
                // is then passed to the callback with the current folder.
                if (TextUtils.isEmpty(mDown_name.getText().toString()) || TextUtils.isEmpty(getRealUrl(down_url.getText()))) {
                    ToastUtils.showEventBus(mContext.getString(R.string.cannotnull));
                    return;
                }
                mCb.download(getRealUrl(down_url.getText()), mDownload_path, mDown_name.getText().toString());
                dismiss();
            }
        });
        mMDrawercontentView.findViewById(R.id.tv_copy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reveals the URL row and copies the box text exactly as shown, which may be
                // showUrl rather than the real URL.
                mll_url.setVisibility(View.VISIBLE);
                ApplicationUtils.copyTextToClipboard(mContext, down_url.getText().toString(), mContext.getString(R.string.copysuccess));
            }
        });

        mMDrawercontentView.findViewById(R.id.ml_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        mMDrawercontentView.findViewById(R.id.mml_path).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The saved index selects the format of the two menu labels through
                // chooseStringFormat.
                int downindex = UserPreference.read(UserPreference.UP_DOWNLOADINDEX, 0);
                String[] strings = new String[]{mContext.getString(R.string.download_tip1), mContext.getString(R.string.select_doc)};
                strings = MyUtils.chooseStringFormat(strings, downindex);
                com.kongzue.dialog.v3.BottomMenu.show(((AppCompatActivity) mContext), strings, new OnMenuItemClickListener() {
                    @Override
                    public void onClick(String text, int index) {
                        // Index 1 opens a document picker with request code 848461; the picked
                        // location is not applied in this listener.
                        if (index == 1) {
                            com.norvanex.modulebase.utils.FileUtil.chooseDoc(848461, mContext);
                        } else {
                            // Index 0 resets the saved folder and index to the default download
                            // path and clears the external-download flag in AppAllUseUtil.
                            UserPreference.save(UserPreference.UP_DOWNLOAD_URL, com.norvanex.modulebase.utils.FileUtil.getDownloadPath());
                            UserPreference.save(UserPreference.UP_DOWNLOADINDEX, 0);
                            AppAllUseUtil.getInstance().setDownloadOut(false);
                            mDownload_path = com.norvanex.modulebase.utils.FileUtil.getDownloadPath();
                            mTv_path.setText(com.norvanex.modulebase.utils.FileUtil.getDisplayPath(mDownload_path));
                        }
                    }
                }).setTitle(mContext.getString(R.string.selectpath));
            }
        });
        mMDrawercontentView.findViewById(R.id.ml_moresettle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only reveals the extra section; it is never hidden again while this view lives.
                mMDrawercontentView.findViewById(R.id.ll_more).setVisibility(View.VISIBLE);

            }
        });
        mMDrawercontentView.findViewById(R.id.tv_admpro).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The external-downloader buttons pass the raw URL box text, not the getRealUrl
                // result, so PreviewUrl and the showUrl mapping do not apply.
                mCb.adm(down_url.getText().toString());
                dismiss();
            }
        });
        mMDrawercontentView.findViewById(R.id.tv_xunlei).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCb.xunlei(down_url.getText().toString());
                dismiss();
            }
        });
        mMDrawercontentView.findViewById(R.id.tv_admpay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCb.adm_p(down_url.getText().toString());
                dismiss();
            }
        });
        mMDrawercontentView.findViewById(R.id.tv_idmp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCb.idm(down_url.getText().toString());
                dismiss();
            }
        });
        TextView jisu_settle = mMDrawercontentView.findViewById(R.id.jisu_settle);
        jisu_settle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order fixes the saved value: 0 is the default and 1 to 4 are the listed
                // tools in order.
                String[] shareprovits = {mContext.getString(R.string.moren), "ADM_PRO", "ADM_PAY", "IDM+", "迅雷"};
                AlertDialog.Builder sharesbuilder = new AlertDialog.Builder(mContext, R.style.MyDialog);
                sharesbuilder.setItems(shareprovits, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // Stores only the chosen index; it does not start a download or close this
                        // sheet.
                        UserPreference.save(Constants.DOWNLOADDEFAULT, which);
                    }
                });
                AlertDialog sharesdialog = sharesbuilder.create();
                sharesdialog.show();
            }
        });
        mMDrawercontentView.findViewById(R.id.tv_other).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the sheet first, then shares the URL box text through the Activity.
                dismiss();
                ApplicationUtils.sharePage(((Activity) mContext), mContext.getResources().getString(R.string.download_file), down_url.getText().toString());
            }
        });
    }

    /**
     * Views are looked up from mMDrawercontentView, so init must have built them before this call.
     * The fields are assigned before super.show, so anything it triggers sees the new values.
     */
    public void show(String download_url, String download_name, String download_path, String web_title, DownloadViewUtil.CallBack cb, long fileSize) {
        mDownload_url = download_url;
        mDownload_name = download_name;
        mDownload_path = download_path;
        mWeb_title = web_title;
        mFilesize = fileSize;
        mCb = cb;
        super.show(true);
        if (mBuild != null) {
            mBuild.swipeDismiss(8);
        }
        TextView tv_size = mMDrawercontentView.findViewById(R.id.tv_filesize);
        // m3u8 playlists get a fixed tip, because their byte size does not describe the video.
        // Otherwise the size is shown in MB with one decimal, for example 1572864 bytes gives
        // "1.5MB".
        if (mDownload_url != null && mDownload_url.contains(".m3u8")) {
            tv_size.setText(R.string.m3u8_tip);
        } else {
            if (mFilesize == 0) {
                tv_size.setText(R.string.unknow_size);
            } else {
                tv_size.setText(String.format(Locale.US, "%.1fMB", mFilesize / 1024f / 1024f));
            }
        }

        EditText down_name = mMDrawercontentView.findViewById(R.id.down_name);
        // A name ending in "." has no extension. A HEAD request on the thread pool reads the first
        // Content-Type value, maps it to an extension and replaces the trailing dot on the UI
        // thread. Example: "report." with a mapping to "pdf" gives "report.pdf". The name set at
        // 396 shows first and this result overwrites it later.
        if (mDownload_name.endsWith(".")) {//无法获取后缀的，请求网络拿
            WaitDialog.show(((AppCompatActivity) mContext), mContext.getString(R.string.incompletename));
            TipDialog.dismiss(5000);
            GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
                @Override
                public void run() {
                    try {
                        HttpRequestUtil.HeadRequestResponse response = HttpRequestUtil.performHeadRequest(mDownload_url);
                        if (response != null) {
                            Map<String, List<String>> headerFields = response.getHeaderMap();
                            if (headerFields != null && headerFields.containsKey("Content-Type")) {
                                String mType = headerFields.get("Content-Type").get(0);
                                String typeTail = "." + com.norvanex.modulebase.utils.FileUtil.getExtensionFromMime(mType);
                                ((Activity) mContext).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        TipDialog.dismiss();
                                        try {
                                            down_name.setText(mDownload_name.substring(0,
                                                    mDownload_name.length() - 1) + typeTail);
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
        down_name.setText(mDownload_name);
        View mll_url = mMDrawercontentView.findViewById(R.id.mll_url);
        EditText down_url = mMDrawercontentView.findViewById(R.id.down_url);
        // The preview icon appears only for http(s) URLs whose name FileManager.isDocument2
        // accepts.
        if (!TextUtils.isEmpty(mDownload_url) && mDownload_url.startsWith("http") && FileManager.isDocument2(mDownload_name)) {
            mIv_read.setVisibility(View.VISIBLE);
            mIv_read.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        boolean isFirstUse = UserPreference.read("PREVIEWTEST", true);
                        // On first use an agreement dialog is shown. Accepting saves PREVIEWTEST
                        // as false so it is not asked again, then opens the preview.
                        if (isFirstUse) {
                                ApplicationUtils.showYesNoDialog(mContext, -1, R.string.xieyi, R.string.preview_xieyi, new OnDialogButtonClickListener() {
                                    @Override
                                    public boolean onClick(BaseDialog dialog, View v) {
                                        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
                                            @Override
                                            public void run() {
                                                UserPreference.save("PREVIEWTEST", false);
                                                // The preference is saved on a worker thread, and
                                                // goYuLan is posted back to the UI thread as in the
                                                // else branch.
                                                ((Activity) mContext).runOnUiThread(() -> goYuLan());
                                            }
                                        });
                                        return false;
                                    }
                                });
                        } else {
                            goYuLan();
                        }
                }
            });
        } else {
            mIv_read.setVisibility(View.GONE);
        }
        // With no URL the row is shown empty for manual entry and copy is hidden, since there is
        // nothing to copy.
        if (TextUtils.isEmpty(mDownload_url)) {
            mll_url.setVisibility(View.VISIBLE);
            mMDrawercontentView.findViewById(R.id.tv_copy).setVisibility(View.GONE);
        } else {
            if (!TextUtils.isEmpty(showUrl)) {
                down_url.setText(showUrl);
            } else {
                down_url.setText(mDownload_url);
            }
        }

        TextView tv_block = mMDrawercontentView.findViewById(R.id.tv_block);
        // The block button appears only in the main activity. It adds a DOWNLOAD rule for the
        // URL's host, with a "blob:" prefix removed first, labelled with the page title.
        if (MyUtils.isMainAcitivity(mContext)) {
            tv_block.setVisibility(View.VISIBLE);
            tv_block.setOnClickListener(v -> {
                try {
                    String host = "";
                    if (mDownload_url.startsWith("blob:")) {
                        host = UrlUtils.getHost(mDownload_url.replace("blob:", ""));
                    } else {
                        host = UrlUtils.getHost(mDownload_url);
                    }
                    PowerProviderWrapper.add(host, mWeb_title + ":下载", "DOWNLOAD", 1);
                    dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }

    }

    /**
     * Without PreviewUrl, the file is downloaded through the callback on a pool thread into the
     * clear-cache folder. It is saved under a UUID name that keeps the current extension, and that
     * name is recorded with setPreView. Example: "a.docx" gives "<uuid>.docx"; a name with no dot
     * gives the bare UUID. With PreviewUrl, the encoded URL is opened in the Office online viewer
     * on the UI thread.
     */
    private void goYuLan() {
        if (TextUtils.isEmpty(PreviewUrl)) {
            WaitDialog.show(((AppCompatActivity) mContext), "loading...");
            GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
                @Override
                public void run() {
                    String url = mDownload_url;
                    String temp = mDown_name.getText().toString();
                    temp = temp.lastIndexOf(".") >= 0 ? temp.substring(temp.lastIndexOf(".")) : "";
                    String uuid = UUIDUtil.genUUID() + temp;
                    com.norvanex.modulefunc.utils.AppAllUseUtil.getInstance().setPreView(uuid);
                    mCb.download(mDownload_url, com.norvanex.modulebase.utils.FileUtil.getClearCache(), uuid);
                }
            });
        } else {
            int preview = UserPreference.read(UserPrefConstant.DOWNLOADREVIEW, OsUtil.checkIsGoogle(mContext) ? 1 : 0);
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TipDialog.dismiss();
                    IntentUtil.goSysLight(mContext, "https://view.officeapps.live.com/op/view.aspx?src=" + Uri.encode(PreviewUrl));
                }
            });
        }
    }

    /**
     * download gets the resolved URL, the folder and the file name; the other methods get the URL
     * box text for the named external downloaders.
     */
    public interface CallBack {
        public void download(String url, String path, String name);

        public void adm(String url);

        public void adm_p(String url);

        public void idm(String url);

        public void xunlei(String url);
    }

    /**
     * Returns this so it can be chained before show, which reads showUrl when filling the URL box.
     */
    public DownloadViewUtil setShowUrl(String showUrl) {
        this.showUrl = showUrl;
        return this;
    }
}
