/*
 * Answers a web page's requests for the hosting activity: page message and text-input prompts,
 * clipboard requests, location and WebRTC camera or microphone access, file choosing, new windows,
 * titles and load progress. Each permission-style request first reads a per-host status from
 * PermissionManager and answers the page's callback at once when a stored deny or allow applies.
 * Otherwise it shows a dialog whose buttons answer the callback; the remember or always choices
 * also write a record through upsertRecord, 0 for allow and 1 for deny. The clipboardPromptShowing
 * flag is shared by both dialogs in showClipboardPrompt and is cleared when they are dismissed.
 */
package com.norvanex.modulewebbase;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.interfaces.OnDismissListener;
import com.kongzue.dialog.interfaces.OnInputDialogButtonClickListener;
import com.kongzue.dialog.interfaces.OnMenuItemClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.BottomMenu;
import com.kongzue.dialog.v3.InputDialog;
import com.kongzue.dialog.v3.MessageDialog;
import com.kongzue.dialog.v3.Notification;
import com.norvanex.modulebase.events.PowerBean;
import com.norvanex.modulebase.views.PermissionChoiceDialog;
import com.norvanex.modulefunc.activitys.BaseApplication;

import app.util.FileUtils;
import app.util.ToastUtils;
import app.util.UrlUtils;
import app.util.WebUtils;
import app.prefs.BookmarkPrefs;
import app.webview.api.WebChromeClient2;
import browser.api.BrowserActivity;
import browser.api.CancellableResult;
import browser.api.CancellableAction;
import browser.api.GeolocationCallback;
import browser.api.WebTab;
import app.permissions.PermissionManager;

import java.util.ArrayList;

/**
 * 网页权限与 JS 对话框提示辅助类。
 */
public class WebPermissionPrompter {

    /**
     * True while a dialog from showClipboardPrompt is on screen; it is set just before showing and
     * reset only in the dismiss listeners.
     */
    private boolean clipboardPromptShowing = false;
    /**
     * Used as a plain Activity and, through casts, as BrowserActivity and AppCompatActivity, so
     * the instance passed in must be both or those casts throw ClassCastException.
     */
    private Activity activity;
    String pendingTitle = "";

    public WebPermissionPrompter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Shows a non-cancelable bottom menu with three ways to pick images and keeps the page's
     * callback answered: picking an item runs the matching FileChooserLauncher check, and the
     * cancel button sends null.
     */
    private void showImageChooser(final Activity activity, final ValueCallback<Uri[]> callback, final boolean isMultiple) {
        String[] strItmes = new String[3];
        strItmes[0] = activity.getString(R.string.use_method_0);
        strItmes[1] = activity.getString(R.string.use_method_1);
        strItmes[2] = activity.getString(R.string.use_image_chooser);

        BottomMenu.show((AppCompatActivity) activity, activity.getString(R.string.tip), strItmes, new OnMenuItemClickListener() {
            @Override
            public void onClick(String text, int position) {
                boolean permissionRequired = true;
                // Position 0 runs the storage check, position 2 the capture check, and position 1
                // falls to default and runs the rationale check with the permission_web text; each
                // result is negated, so false from a check means the menu must come back.
                switch (position) {
                    case 0:
                        permissionRequired = !FileChooserLauncher.checkStoragePermission(activity);
                        break;
                    case 2:
                        permissionRequired = !FileChooserLauncher.checkCaptureAllowed(activity, null, isMultiple);
                        break;
                    default:
                        permissionRequired = !FileChooserLauncher.checkPermissionWithRationale(activity, null, WebPermissionPrompter.this.activity.getString(R.string.permission_web), isMultiple);
                }

                // Showing the menu again instead of answering keeps the same callback pending
                // until a check passes or the user cancels.
                if (permissionRequired) showImageChooser(activity, callback, isMultiple);
            }
        }).setOnCancelButtonClickListener(new OnDialogButtonClickListener() {
            @Override
            public boolean onClick(BaseDialog baseDialog, View v) {
                // A null result tells the page that no file was chosen, which ends its pending
                // chooser request.
                callback.onReceiveValue(null);
                return false;
            }
        }).setCancelable(false);
    }

    /**
     * Hands every new-window request to the browser activity and always returns true, so the
     * caller treats the request as handled here.
     */
    public boolean handleNewWindow(WebTab webTab, boolean isUserGesture, boolean isDialog, Object resultMsg) {
        // 交给 BrowserActivity 处理新窗口
        ((BrowserActivity) activity).openNewWindow(webTab, isUserGesture, isDialog, resultMsg);
        return true;
    }

    /**
     * Resolves the origin to a host and answers the location callback from the stored status
     * returned by getAudioStatus, asking the user only when neither deny nor allow is stored.
     */
    public void handlePermissionRequest(final WebTab view, final String origin, final GeolocationCallback callback) {
        String host = origin;
        try {
            // If host parsing throws, the raw origin string stays as both the lookup key and the
            // record key.
            host = UrlUtils.getHost2(origin);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (PermissionManager.getAudioStatus(host) == PowerBean.Status.deny) {
            // The third argument is false on every path of this method.
            callback.invoke(origin, false, false);
        } else if (PermissionManager.getAudioStatus(host) == PowerBean.Status.allow) {
            callback.invoke(origin, true, false);
            // After granting to the page, the app's own location permission is requested through
            // WebUtils.
            WebUtils.requestLocationPermission(activity);
        } else {
            final String finalHost = host;
            // Choices 0 and 1 answer only this request; 2 and 3 give the same answers and also
            // store record type TWO for the host with the tab title, 0 for allow and 1 for deny.
            PermissionChoiceDialog.show(activity, host, new PermissionChoiceDialog.ChoiceListener() {
                @Override
                public void onChoice(int choice) {
                    switch (choice) {
                        case 0:
                            callback.invoke(origin, true, false);
                            WebUtils.requestLocationPermission(activity);
                            break;
                        case 1:
                            callback.invoke(origin, false, false);
                            break;
                        case 2:
                            callback.invoke(origin, true, false);
                            WebUtils.requestLocationPermission(activity);
                            //记录在案
                            PermissionManager.upsertRecord(finalHost, view.getTitle(), "TWO", 0);
                            break;
                        case 3:
                            callback.invoke(origin, false, false);
                            //记录在案
                            PermissionManager.upsertRecord(finalHost, view.getTitle(), "TWO", 1);
                            break;
                    }
                }
            });
        }
    }

    /**
     * Reloading goes through BrowserActivity.reloadPage rather than the tab itself.
     */
    public void refresh() {
        ((BrowserActivity) activity).reloadPage();
    }

    /**
     * Shows a page message and always returns true, so the caller treats it as handled. A stored
     * media deny for the host, or a message containing any of four fixed phrases anywhere in it,
     * cancels the callback without showing anything.
     */
    public boolean showPopupAlert(final WebTab webTab, String url, String message, final CancellableAction callback) {
        final String host = UrlUtils.getHost2(url);
        if (PermissionManager.getMediaStatus(host) == PowerBean.Status.deny || message.contains("攻击") || message.contains("版本过低") || message.contains("崩溃") || message.contains("浏览器")) {
            callback.cancel();
            return true;
        }
        // Tablets get a long-lived notification with custom buttons; other devices get a
        // non-cancelable three-button dialog.
        if (BaseApplication.getAppContext().isPad()) {
            // The notification's buttons come from NotificationBinder, which shares this callback,
            // host and tab; dismissing the notification cancels the callback.
            Notification.show(this.activity, activity.getString(R.string.tp_10), message, R.mipmap.bar_newpage_gray)
                    .setDurationTime(Notification.DURATION_TIME.LONG)
                    .setCustomView(R.layout.layout_custom_notification_button, new NotificationBinder(this, callback, host, webTab)).setOnDismissListener(new OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            callback.cancel();
                        }
                    });
        } else {
            // OK confirms through onReady; the other button stores an ALERT deny record (1) for
            // the host before cancelling, and the cancel button only cancels.
            MessageDialog.show((AppCompatActivity) this.activity, activity.getString(R.string.tp_10), message).setCancelable(false).setOnOkButtonClickListener(new OnDialogButtonClickListener() {

                @Override
                public boolean onClick(BaseDialog baseDialog, View v) {
                    callback.onReady();
                    return false;
                }
            }).setOkButton(R.string.layout_custom_notification_button_text_0)
                    .setOnOtherButtonClickListener(new OnDialogButtonClickListener() {
                        @Override
                        public boolean onClick(BaseDialog baseDialog, View v) {
                            PermissionManager.upsertRecord(host, webTab.getTitle(), "ALERT", 1);
                            callback.cancel();
                            return false;
                        }
                    })
                    .setCancelButton(R.string.layout_custom_notification_button_text_1).setOtherButton(R.string.layout_custom_notification_button_text_2)
                    .setOnCancelButtonClickListener(new OnDialogButtonClickListener() {
                        @Override
                        public boolean onClick(BaseDialog baseDialog, View v) {
                            callback.cancel();
                            return false;
                        }
                    });
        }
        return true;
    }

    /**
     * Handles a page prompt that is either the fixed clipboard-request text or a general message,
     * and always returns true. Clipboard requests are confirmed at once while the COPYBOARD
     * preference is false, its default, and are otherwise offered in a four-item bottom menu.
     */
    public boolean showClipboardPrompt(final WebTab webTab, String url, String message, final CancellableAction callback) {
        final String host = UrlUtils.getHost2(url);

        if (TextUtils.isEmpty(message)) {
            // A null or empty message becomes a fixed word, so the contains checks below never run
            // on null.
            message = "webPrompt";
        }
        boolean isCopy = false;
        if (message.contains("该网页正在请求您的剪贴板 This page is requesting your clipboard")) {

            boolean isAllowcopy = BookmarkPrefs.getBoolean("COPYBOARD", false);
            if (!isAllowcopy) {
                callback.onReady();
                return true;
            }

            isCopy = true;
        }

        // A prompt is already showing: cancel this callback.
        if (clipboardPromptShowing) {
            callback.cancel();
        }

        // Menu items: 0 allows once, 1 denies once, 2 allows and stores a COPY record with 0, and
        // 3 denies and stores a COPY record with 1.
        if (isCopy) {
            // Set before the menu appears; the dismiss listener resets it.
            clipboardPromptShowing = true;
            final String[] strItmes = new String[4];
            strItmes[0] = activity.getResources().getString(R.string.js_tp3);
            strItmes[1] = activity.getResources().getString(R.string.js_tp4);
            strItmes[2] = activity.getResources().getString(R.string.foreveragree);
            strItmes[3] = activity.getResources().getString(R.string.js_tp5);
            BottomMenu.show((AppCompatActivity) this.activity, strItmes, new OnMenuItemClickListener() {
                @Override
                public void onClick(String text, int index) {
                    if (index == 0) {
                        callback.onReady();
                    } else if (index == 1) {
                        callback.cancel();
                    } else if (index == 2) {
                        callback.onReady();
                        //记录在案
                        PermissionManager.upsertRecord(host, webTab.getTitle(), "COPY", 0);
                    } else if (index == 3) {
                        callback.cancel();
                        //记录在案
                        PermissionManager.upsertRecord(host, webTab.getTitle(), "COPY", 1);
                    }
                }
            }).setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss() {
                    try {
                        callback.cancel();
                        clipboardPromptShowing = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        } else {
            // Same filter as showPopupAlert: a stored media deny or any of the four fixed phrases
            // cancels without a dialog.
            PowerBean.Status status = PermissionManager.getMediaStatus(host);
            if (status == PowerBean.Status.deny || message.contains("攻击") || message.contains("版本过低") || message.contains("崩溃") || message.contains("浏览器")) {
                callback.cancel();
                return true;
            }
            // The dialog's labels come from the yunxu, deny and denyalways strings: OK confirms
            // through onReady, cancel cancels once, and the other button stores an ALERT deny
            // record (1) before cancelling; buttons are stacked vertically and touching outside
            // does not close it.
            clipboardPromptShowing = true;

            // Build an alert dialog.
            MessageDialog.show((AppCompatActivity) this.activity, activity.getResources().getString(R.string.tp_10), message, activity.getResources().getString(R.string.yunxu), activity.getResources().getString(R.string.deny), activity.getResources().getString(R.string.denyalways))
                    .setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                        @Override
                        public boolean onClick(BaseDialog baseDialog, View v) {
                            callback.onReady();
                            return false;
                        }
                    }).setOnCancelButtonClickListener(new OnDialogButtonClickListener() {
                        @Override
                        public boolean onClick(BaseDialog baseDialog, View v) {
                            callback.cancel();
                            return false;
                        }
                    }).setCancelable(false)
                    .setOtherButton(new OnDialogButtonClickListener() {
                        @Override
                        public boolean onClick(BaseDialog baseDialog, View v) {
                            PermissionManager.upsertRecord(host, webTab.getTitle(), "ALERT", 1);
                            callback.cancel();
                            return false;
                        }
                    })
                    .setOnDismissListener(new OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            // Dismissal clears the flag so a later prompt can set it again.
                            callback.cancel();
                            clipboardPromptShowing = false;
                        }
                    }).setButtonOrientation(LinearLayout.VERTICAL);
        }
        return true;
    }

    /**
     * Answers a page's text-input prompt and always returns true. A stored media deny cancels at
     * once; otherwise a non-cancelable input dialog prefilled with defaultValue returns the typed
     * text through onResult. Cancel only cancels, and the other button stores an ALERT deny record
     * (1) before cancelling.
     */
    public boolean showInputPrompt(final WebTab webTab, String url, String message, String defaultValue, final CancellableResult callback) {
        final String host = UrlUtils.getHost2(url);
        if (PermissionManager.getMediaStatus(host) == PowerBean.Status.deny) {
            callback.cancel();
        } else {
            // Build an input dialog.
            InputDialog.build((AppCompatActivity) this.activity)
                    .setTitle(R.string.tp_10)
                    .setMessage(message)
                    .setInputText(defaultValue)
                    .setHintText(R.string.please_input)
                    .setOkButton(R.string.sure, new OnInputDialogButtonClickListener() {
                        @Override
                        public boolean onClick(BaseDialog baseDialog, View v, String inputStr) {
                            // The string passed is the field content when OK is pressed, so it
                            // still equals defaultValue if the user typed nothing.
                            callback.onResult(inputStr);
                            return false;
                        }
                    })
                    .setCancelButton(R.string.cancel)
                    .setOnCancelButtonClickListener(new OnInputDialogButtonClickListener() {
                        @Override
                        public boolean onClick(BaseDialog baseDialog, View v, String inputStr) {
                            callback.cancel();
                            return false;
                        }
                    })
                    .setOtherButton(R.string.layout_custom_notification_button_text_2)
                    .setOnOtherButtonClickListener(new OnInputDialogButtonClickListener() {
                        @Override
                        public boolean onClick(BaseDialog baseDialog, View v, String inputStr) {
                            PermissionManager.upsertRecord(host, webTab.getTitle(), "ALERT", 1);
                            callback.cancel();
                            return false;
                        }
                    })
                    .setCancelable(false)
                    .show();
        }
        return true;
    }

    /**
     * Handles a WebRTC camera or microphone request on the UI thread. It builds a message from the
     * requested resources and asks Android for any missing RECORD_AUDIO or CAMERA runtime
     * permission. It then answers from the stored status returned by getDownloadStatus for the
     * tab's host, and with no stored decision shows a dialog whose checkbox makes the choice
     * persistent.
     */
    public void handleWebRtcPermission(final WebTab mWebTab, final PermissionRequest permissionRequest) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String[] resources = permissionRequest.getResources();
                String stringBuilder = "";
                boolean isAudio = false;
                boolean isVideo = false;
                // Camera and audio entries add their localized lines and set the matching flag;
                // any other resource name is appended as-is followed by a newline.
                for (String t : resources) {
                    if (t == PermissionRequest.RESOURCE_VIDEO_CAPTURE) {
                        isVideo = true;
                        stringBuilder += activity.getResources().getString(R.string.agree_cameta);
                    } else if (t == PermissionRequest.RESOURCE_AUDIO_CAPTURE) {
                        isAudio = true;
                        stringBuilder += activity.getResources().getString(R.string.agree_audio);
                    } else {
                        stringBuilder += t + "\n";
                    }

                }
                // Only permissions the app lacks are requested, under a fixed request code; the
                // page is answered below without waiting for the user's answer to this request.
                ArrayList<String> permissions = new ArrayList<>();
                if (isAudio && ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    permissions.add(Manifest.permission.RECORD_AUDIO);
                }
                if (isVideo && ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    permissions.add(Manifest.permission.CAMERA);
                }
                if (permissions.size() > 0) {
                    ActivityCompat.requestPermissions(activity, permissions.toArray(new String[permissions.size()]), 897878);
                }
                // The WebRTC tip is appended only when some resource text was built, so an empty
                // resource list leaves the message empty.
                if (!TextUtils.isEmpty(stringBuilder)) {
                    stringBuilder += activity.getString(R.string.webrtc_tip);
                }
                // Any exception in the stored-status lookup is swallowed, and the request falls
                // through to the dialog.
                try {
                    if (mWebTab != null) {
                        String host = UrlUtils.getHost2(mWebTab.getUrl());
                        if (!TextUtils.isEmpty(host)) {
                            PowerBean.Status status = PermissionManager.getDownloadStatus(host);
                            if (status == PowerBean.Status.deny) {
                                // A stored deny rejects the request and shows a short toast; a
                                // stored allow grants every requested resource; both return before
                                // the dialog is built.
                                permissionRequest.deny();
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.showShortToast(activity, activity.getString(R.string.block_redirect_alert));
                                    }
                                });
                                return;
                            } else if (status == PowerBean.Status.allow) {
                                permissionRequest.grant(permissionRequest.getResources());
                                return;
                            }
                        }
                    }
                } catch (Exception ignored) {

                }
                // The checkbox is the dialog's custom view; in night mode its text is white and
                // centered.
                final CheckBox box = new CheckBox(activity);
                box.setText(R.string.remember_thia_decide);
                if (BaseApplication.getAppContext().isNightMode()) {
                    box.setTextColor(Color.WHITE);
                    box.setGravity(Gravity.CENTER);
                }
                // OK grants all requested resources and cancel denies them; when the box is
                // checked, either button stores an MMKV_AUDIO record for the URL's host with the
                // tab title, 0 for grant and 1 for deny.
                MessageDialog
                        .build((AppCompatActivity) activity)
                        .setTitle(activity.getResources().getString(R.string.webrtc))
                        .setMessage(stringBuilder)
                        .setOkButton(activity.getResources().getString(R.string.yunxu))
                        .setCancelButton(activity.getResources().getString(R.string.deny)).setCustomView(box).setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                    @Override
                    public boolean onClick(BaseDialog baseDialog, View v) {
                        permissionRequest.grant(permissionRequest.getResources());
                        // The grant or deny happens before this try, so if mWebTab is null the
                        // exception skips only the record and the page is still answered.
                        try {
                            if (box != null) {
                                if (box.isChecked()) {
                                    String title = mWebTab.getTitle();
                                    PermissionManager.upsertRecord(Uri.parse(mWebTab.getUrl()).getHost(), title, "MMKV_AUDIO", 0);
                                }
                            }
                        } catch (Exception ignored) {

                        }
                        return false;
                    }
                }).setOnCancelButtonClickListener(new OnDialogButtonClickListener() {
                    @Override
                    public boolean onClick(BaseDialog baseDialog, View v) {
                        permissionRequest.deny();
                        try {
                            if (box != null) {
                                if (box.isChecked()) {
                                    String title = mWebTab.getTitle();
                                    PermissionManager.upsertRecord(Uri.parse(mWebTab.getUrl()).getHost(), title, "MMKV_AUDIO", 1);
                                }
                            }
                        } catch (Exception ignored) {

                        }
                        return false;
                    }
                }).show();

            }
        });
    }

    /**
     * Forwards load progress to the activity and clears the tab history when asked. Progress
     * reaches updateProgress only when the tab reports neither ingoback nor isStatus_indongjie,
     * and a null tab is ignored.
     */
    public void onProgressChanged(WebTab mWebTab, int progress) {

        if (mWebTab == null) return;
        if (!mWebTab.ingoback() && !mWebTab.isStatus_indongjie()) {
            ((BrowserActivity) activity).updateProgress(progress);
        }
        // History is cleared on every update above 60 while getShouldClearHis is true: 61 clears,
        // 60 does not.
        if (progress > 60 && mWebTab.getShouldClearHis()) {
            mWebTab.clearHistory();
        }
    }

    /**
     * Synchronized on this prompter, so concurrent title updates apply one at a time. On tablets
     * every tab's title is pushed to its tab entry; on other devices only the current tab changes
     * the visible title.
     */
    public synchronized void onTitleReceived(WebTab tab, String title) {
        try {
            if (BaseApplication.getAppContext().isPad()) {
                ((BrowserActivity) activity).updateTabTitle(tab, title);
            } else {
                // only update title bar if the update came from the current tab
                if (((BrowserActivity) activity).getCurrentTab() == tab) {
                    ((BrowserActivity) activity).setTitle(title);
                }
            }
        } catch (Exception e) {
            // Errors in the display step are only logged, so the tab title and page info below are
            // still updated.
            e.printStackTrace();
        }
        // The stored title and the page info are updated for every tab, current or not.
        tab.setTitle(title);
        ((BrowserActivity) activity).updatePageInfo(title, tab.getOriginalUrl(), tab.getUrl());

    }

    /**
     * Passes the page's custom view and its callback straight to the activity.
     */
    public void onShowCustomView(View view, WebChromeClient2.ClientCallback callback) {
        ((BrowserActivity) activity).setCustomView(view, callback);
    }

    public boolean onShowFileChooser(WebTab webTab, ValueCallback<Uri[]> uriCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        boolean isMultiSelect = false;
        // getMode is read in its own try, so a null fileChooserParams only leaves single selection
        // instead of aborting the method.
        try {
            isMultiSelect = fileChooserParams.getMode() == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE;
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            ((BrowserActivity) activity).setFileChooserCallback(uriCallback);
            if (fileChooserParams != null) {
                String[] fileType = fileChooserParams.getAcceptTypes();
                if (fileType != null) {
                    // The first type containing image wins; a list with only non-image types, for
                    // example application/pdf, skips the menu.
                    for (String s : fileType) {
                        if (s.contains("image")) {
                            showImageChooser(activity, uriCallback, isMultiSelect);
                            return true;
                        }
                    }
                }
            }
            if (!FileChooserLauncher.checkPermissionWithRationale(activity, null, activity.getString(R.string.permission_web), isMultiSelect))
                uriCallback.onReceiveValue(null);

        } catch (Exception e) {
            uriCallback.onReceiveValue(null);
            e.printStackTrace();
        }


        return true;
    }
}
