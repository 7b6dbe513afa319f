/*
 * Handles a browser tab's page-driven events and routes each one either to a user dialog or to a
 * per-host decision stored through PowerProviderWrapper. Media capture, geolocation and JavaScript
 * confirm/alert/prompt requests follow the same pattern. A stored deny or allow status for the
 * page host settles the request at once. Otherwise the client shows a dialog whose "remember" or
 * "never" choice is written back for later requests. Title, progress, file chooser, fullscreen and
 * new-window events are passed on to the hosting activity, which must implement HomeActivityImpl
 * and be an AppCompatActivity for the casts and dialogs to work.
 */
package com.norvanex.modulewebbase;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;

import android.Manifest;
import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.example.moduledatabase.sp.UserPreference;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.interfaces.OnInputDialogButtonClickListener;
import com.kongzue.dialog.interfaces.OnMenuItemClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.BottomMenu;
import com.kongzue.dialog.v3.InputDialog;
import com.kongzue.dialog.v3.MessageDialog;
import com.kongzue.dialog.v3.Notification;
import com.norvanex.modulebase.events.PowerBean;
import com.norvanex.modulebase.utils.FileUtil;
import com.norvanex.modulebase.utils.MyUtils;
import app.util.ToastUtils;
import com.norvanex.modulebase.utils.UrlUtils;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.sqls.PowerProviderWrapper;
import com.norvanex.modulewebbase.custom.CustWebViewChromeClient;
import com.norvanex.modulewebbase.impls.HomeActivityImpl;
import com.norvanex.modulewebbase.impls.JsPromptResult;
import com.norvanex.modulewebbase.impls.JsResult;
import com.norvanex.modulewebbase.impls.PermissionCallBack;
import com.norvanex.modulewebbase.impls.YjWebViewImpls;

import java.util.ArrayList;

public class WebChromeBaseClient {
    private Activity mMainActivity;
    /**
     * Holds no value other than its initial empty string, since no method in this class assigns or
     * reads it.
     */
    String lasturl = "";
    /**
     * Set while a confirm dialog is open and cleared when that dialog is dismissed.
     */
    private boolean isAlert;

    public WebChromeBaseClient(Activity homeActivity) {
        this.mMainActivity = homeActivity;
    }

    /**
     * Dialog and permission work must run on the UI thread, because WebView can deliver this
     * callback from another thread. Every path ends in exactly one grant or deny, unless the
     * stored-status lookup throws, in which case the dialog is shown instead.
     */
    public void onPermissionRequest(final YjWebViewImpls yjWebView, final PermissionRequest request) {
        mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String resourceListStr = "";
                boolean hasAudio = false;
                boolean hasVideo = false;
                int resultNumber = 0;
                final String[] resources = request.getResources();
                // Builds the dialog text from the requested resources. Camera and microphone get
                // localized lines, and any other resource is listed by its raw identifier. For
                // example, a request for video plus audio yields both localized lines and sets
                // both flags.
                for (String r : resources) {
                    if (PermissionRequest.RESOURCE_VIDEO_CAPTURE.equals(r)) {
                        resourceListStr += mMainActivity.getResources().getString(R.string.agree_cameta);
                        resultNumber++;
                        hasVideo = true;
                    } else if (PermissionRequest.RESOURCE_AUDIO_CAPTURE.equals(r)) {
                        resourceListStr += mMainActivity.getResources().getString(R.string.agree_audio);
                        resultNumber++;
                        hasAudio = true;
                    } else {
                        resourceListStr += r + "\n";
                    }
                }

                // The page can only use the camera or microphone if the app itself also holds the
                // matching Android runtime permission. Missing permissions are requested with code
                // 897878, and the answer arrives in the activity's onRequestPermissionsResult, not
                // here.
                ArrayList<String> applyList = new ArrayList<>();
                if (hasAudio && ContextCompat.checkSelfPermission(mMainActivity, Manifest.permission.RECORD_AUDIO) != PERMISSION_GRANTED) {
                    applyList.add(Manifest.permission.RECORD_AUDIO);
                }
                if (hasVideo && ContextCompat.checkSelfPermission(mMainActivity, Manifest.permission.CAMERA) != PERMISSION_GRANTED) {
                    applyList.add(Manifest.permission.CAMERA);
                }

                if (applyList.size() > 0) {
                    String[] tmpList = new String[applyList.size()];
                    ActivityCompat.requestPermissions(mMainActivity, applyList.toArray(tmpList), 897878);
                }

                // The explanatory tip is appended only when there is at least one resource line.
                if (!TextUtils.isEmpty(resourceListStr))
                    resourceListStr += mMainActivity.getString(R.string.webrtc_tip);


                // A stored decision for the page host skips the dialog. Deny refuses the request
                // and shows a toast, while allow grants every requested resource. Any exception in
                // the lookup falls through to the dialog.
                try {
                    if (yjWebView != null) {
                        String url = yjWebView.getUrl();
                        String host = UrlUtils.getHost(url);
                        if (!TextUtils.isEmpty(host)) {
                            PowerBean.Status status = PowerProviderWrapper.getAudioStatus(host);
                            if (status == PowerBean.Status.deny) {
                                request.deny();
                                mMainActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.showShortToast(mMainActivity, mMainActivity.getString(R.string.power_quit_msg));
                                    }
                                });
                                return;
                            } else if (status == PowerBean.Status.allow) {
                                request.grant(request.getResources());
                                return;

                            }
                        }
                    }
                } catch (Exception ignored) {

                }


                // The checkbox decides whether the user's choice is persisted for the host. In
                // night mode its text is set to white.
                CheckBox checkBox = new CheckBox(mMainActivity);
                checkBox.setText(R.string.remember_thia_decide);
                if (BaseApplication.getAppContext().isNightMode()) {
                    checkBox.setTextColor(0xFFFFFFFF);
                    checkBox.setGravity(Gravity.CENTER);

                }

                MessageDialog.build((AppCompatActivity) mMainActivity)
                        .setTitle(mMainActivity.getResources().getString(R.string.webrtc))
                        .setMessage(resourceListStr)
                        .setOkButton(mMainActivity.getResources().getString(R.string.yunxu))
                        .setCancelButton(mMainActivity.getResources().getString(R.string.deny))

                        .setCustomView(checkBox)
                        .setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                            @Override
                            public boolean onClick(BaseDialog baseDialog, View v) {
                                // Grants all requested resources, not only camera and microphone.
                                // When "remember" is ticked, the host is stored under "MMKV_AUDIO"
                                // with value 0.
                                request.grant(request.getResources());
                                try {
                                    if (checkBox != null && checkBox.isChecked()) {
                                        String webtitle = yjWebView.getTitle();
                                        String url = yjWebView.getUrl();
                                        PowerProviderWrapper.add(Uri.parse(url).getHost(), webtitle, "MMKV_AUDIO", 0);

                                    }
                                } catch (Exception ignored) {

                                }
                                return false;
                            }
                        }).setOnCancelButtonClickListener((baseDialog, v) -> {
                            // Denying with "remember" ticked stores the host with value 1, the
                            // counterpart of the 0 written on allow.
                            request.deny();
                            try {
                                if (checkBox != null && checkBox.isChecked()) {
                                    String webtitle = yjWebView.getTitle();
                                    String url = yjWebView.getUrl();
                                    PowerProviderWrapper.add(Uri.parse(url).getHost(), webtitle, "MMKV_AUDIO", 1);

                                }
                            } catch (Exception ignored) {

                            }


                            return false;
                        }).show();


            }
        });

    }

    /**
     * Returning true tells the WebView that the app resolves the result itself. Every branch
     * either resolves it immediately or attaches dialog listeners that do.
     */
    public boolean onJsConfirm(final YjWebViewImpls yjWebView, String url, String message, final JsResult result) {
        String host = UrlUtils.getHost(url);
        // An empty message is replaced with a fixed placeholder so the contains checks and the
        // dialog always have text.
        if (TextUtils.isEmpty(message)) {
            message = "webPrompt";
        }
        // The clipboard request message is confirmed silently unless the COPYBOARD preference is
        // true. When it is true, the request goes through the normal dialog.
        if (message.contains("该网页正在请求您的剪贴板 This page is requesting your clipboard")) {
            boolean COPYBOARD = UserPreference.read("COPYBOARD", false);
            if (!COPYBOARD) {
                result.confirm();
                return true;
            }
        }

        // A confirm arriving while another confirm dialog is open has its result cancelled here,
        // but execution still continues to the checks and dialog below.
        if (isAlert) {
            result.cancel();
        }
        // Pages whose host has a stored alert deny, or whose message contains any of the four
        // filtered phrases, are cancelled without showing anything.
        if (PowerProviderWrapper.getAlertStatus(host) == PowerBean.Status.deny || message.contains("攻击")
                || message.contains("版本过低") || message.contains("崩溃") || message.contains("浏览器")) {
            result.cancel();
        } else {

            isAlert = true;
            String finalMessage = message;
            // The three buttons are stacked by setButtonOrientation(1). setCancelable(false) stops
            // a tap outside the dialog from closing it, so the user must pick a button.
            MessageDialog.show((AppCompatActivity) mMainActivity,
                    mMainActivity.getResources().getString(R.string.tp_10), message, mMainActivity.getResources().getString(R.string.yunxu),
                            mMainActivity.getResources().getString(R.string.deny),
                            mMainActivity.getResources().getString(R.string.denyalways))
                    .setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                        @Override
                        public boolean onClick(BaseDialog baseDialog, View v) {
                            result.confirm();
                            return false;
                        }
                    })
                    .setOnCancelButtonClickListener(new OnDialogButtonClickListener() {
                        @Override
                        public boolean onClick(BaseDialog baseDialog, View v) {
                            result.cancel();
                            return false;
                        }
                    }).setCancelable(false)
                    .setOtherButton(new OnDialogButtonClickListener() {
                        @Override
                        public boolean onClick(BaseDialog baseDialog, View v) {
                            // "Always deny" stores an ALERT entry with value 1 for the host. For
                            // the clipboard message, it also stores a COPY entry so both are
                            // remembered.
                            PowerProviderWrapper.add(host, yjWebView.getTitle(), "ALERT", 1);
                            result.cancel();
                            if (finalMessage.contains("该网页正在请求您的剪贴板 This page is requesting your clipboard")) {
                                PowerProviderWrapper.add(host, yjWebView.getTitle(), "COPY", 1);
                            }
                            return false;
                        }
                    })
                    .setOnDismissListener(() -> {
                        result.cancel();
                        isAlert = false;
                    })
                    .setButtonOrientation(1);
        }
        return true;
    }

    /**
     * Uses the same host and phrase filter as onJsConfirm but shows a long-lived notification
     * instead of a blocking dialog. It always returns true because the result is resolved by the
     * notification's buttons or its dismissal.
     */
    public boolean onJsAlert(final YjWebViewImpls view, String url, final String message, final JsResult result) {
        String host = UrlUtils.getHost(url);
        if (PowerProviderWrapper.getAlertStatus(host) == PowerBean.Status.deny || message.contains("攻击")
                || message.contains("版本过低") || message.contains("崩溃") || message.contains("浏览器")) {
            result.cancel();
        } else {
            // The notification's custom layout must contain views with ids btn_reply, dismiss and
            // neverShow, because the binder looks them up and attaches listeners without null
            // checks.
            Notification.show(mMainActivity, mMainActivity.getString(R.string.tp_10), message, R.mipmap.bar_newpage_gray)
                    .setDurationTime(Notification.DURATION_TIME.LONG)
                    .setCustomView(R.layout.layout_custom_notification_button, new Notification.OnBindView() {
                        @Override
                        public void onBind(final Notification notification, View v) {
                            TextView btnReply = v.findViewById(R.id.btn_reply);
                            TextView dismiss = v.findViewById(R.id.dismiss);
                            TextView neverShow = v.findViewById(R.id.neverShow);
                            btnReply.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    notification.dismiss();
                                    result.confirm();
                                }
                            });
                            neverShow.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // "Never show" writes the same ALERT entry with value 1 as the
                                    // confirm dialog's "always deny" button. Later alerts,
                                    // confirms and prompts from the host are then filtered through
                                    // getAlertStatus.
                                    PowerProviderWrapper.add(host, view.getTitle(), "ALERT", 1);
                                    notification.dismiss();
                                    result.cancel();
                                }
                            });
                            dismiss.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    notification.dismiss();
                                    result.cancel();
                                }
                            });
                        }
                    }).setOnDismissListener(() -> {
                        result.cancel();
                    });


        }
        return true;
    }

    /**
     * Synchronized so that concurrent title callbacks from several tabs update the UI and history
     * one at a time. The bottom bar shows the title only for the tab currently shown. On tablets,
     * a background tab's title goes to the tab strip instead. A UI failure is logged and does not
     * stop the title from being stored and passed to the history updater.
     */
    public synchronized void onReceivedTitle(YjWebViewImpls view, String title) {
        try {
            if (((HomeActivityImpl) mMainActivity).getCurrentWebView() == view) {
                ((HomeActivityImpl) mMainActivity).setSmallBottomText(title);
            } else if (BaseApplication.getAppContext().isPad()) {
                ((HomeActivityImpl) mMainActivity).updateTopViewMuti(view, title);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        view.setTitle(title);
        ((HomeActivityImpl) mMainActivity).startHistoryUpdaterRunnable(title, view.getUrl(), view.getOriginalUrl());

    }

    /**
     * The callback is handed to the activity first, so that the activity can deliver the picked
     * files when the chooser returns. Returning true promises the WebView that the callback will
     * be invoked. The null paths below keep that promise when no chooser opens or something
     * throws.
     */
    public boolean onShowFileChooser(final YjWebViewImpls yjWebView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        try {
            ((HomeActivityImpl) mMainActivity).setUploadMessages(filePathCallback);
            boolean isImg = false;
            if (fileChooserParams != null) {
                String[] strings = fileChooserParams.getAcceptTypes();
                if (strings != null) {
                    for (String s : strings) {
                        if (s.contains("image")) {
                            isImg = true;
                            break;
                        }
                    }
                }
            }
            if (isImg) {
                uploadImg(mMainActivity, filePathCallback);
            } else {
                // A false return means no chooser could be opened, so the callback gets null at
                // once.
                boolean b = FileUtil.openFileChooser(mMainActivity, null, mMainActivity.getString(R.string.permission_web));
                if (!b) {
                    filePathCallback.onReceiveValue(null);
                }
            }
        } catch (Exception e) {
            filePathCallback.onReceiveValue(null);
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Offers an image chooser or a general file chooser. If the chosen launcher returns false, the
     * menu is shown again, so the user is asked until a chooser opens or the menu is cancelled.
     * Cancelling passes null to the callback.
     */
    private void uploadImg(final Activity activity, final ValueCallback<Uri[]> filePathCallback) {
        // 选择文件
        String[] strings = new String[]{activity.getString(R.string.use_method_0), activity.getString(R.string.use_method_1)};
        BottomMenu.show((AppCompatActivity) activity, activity.getString(R.string.tip), strings, new OnMenuItemClickListener() {
                    @Override
                    public void onClick(String text, int index) {
                        boolean b;
                        if (index == 0) {
                            b = FileUtil.launchImageChooser(activity, null, false);
                        } else {
                            b = FileUtil.openFileChooser(activity, null, activity.getString(R.string.permission_web));
                        }
                        if (!b) {
                            uploadImg(activity, filePathCallback);
                        }
                    }
                }).setOnCancelButtonClickListener(new OnDialogButtonClickListener() {
                    @Override
                    public boolean onClick(BaseDialog baseDialog, View v) {
                        filePathCallback.onReceiveValue(null);
                        return false;
                    }
                }).setCancelable(false);

    }

    /**
     * A stored deny or allow for the host answers at once without retaining the decision in the
     * WebView. Otherwise a four-item menu is shown. Granting also calls MyUtils.allGeo on the
     * activity.
     */
    public void onGeolocationPermissionsShowPrompt(final YjWebViewImpls yjWebView, final String origin,
                                                   final PermissionCallBack callback) {

        // Falls back to the raw origin if the host cannot be parsed, so the stored-status lookup
        // still has a key.
        String host = origin;
        try {
            host = UrlUtils.getHost(origin);
        } catch (Exception e) {
            e.printStackTrace();
        }
        final String[] stringItems = {mMainActivity.getString(R.string.pos_tip1), mMainActivity.getString(R.string.pos_tip2),
                mMainActivity.getString(R.string.pos_tip3), mMainActivity.getString(R.string.pos_tip4)};
        String finalHost = host;
        if (PowerProviderWrapper.getGeoStatus(finalHost) == PowerBean.Status.deny) {
            callback.invoke(origin, false, false);
        } else if (PowerProviderWrapper.getGeoStatus(finalHost) == PowerBean.Status.allow) {
            callback.invoke(origin, true, false);
            MyUtils.allGeo(mMainActivity);
        } else {
            BottomMenu.show((AppCompatActivity) mMainActivity, stringItems, new OnMenuItemClickListener() {
                        @Override
                        public void onClick(String text, int index) {
                            // Menu order maps to the callback arguments (allow, retain). Index 0
                            // is (true, false) and index 1 is (false, false). Index 2 is (true,
                            // true) plus a stored "TWO" entry with value 0. Index 3 is (false,
                            // true) plus a stored entry with value 1.
                            switch (index) {
                                case 0:
                                    callback.invoke(origin, true, false);
                                    MyUtils.allGeo(mMainActivity);
                                    break;
                                case 1:
                                    callback.invoke(origin, false, false);
                                    break;
                                case 2:
                                    callback.invoke(origin, true, true);
                                    MyUtils.allGeo(mMainActivity);
                                    PowerProviderWrapper.add(finalHost, yjWebView.getTitle(), "TWO", 0);
                                    break;
                                case 3:
                                    callback.invoke(origin, false, true);
                                    PowerProviderWrapper.add(finalHost, yjWebView.getTitle(), "TWO", 1);
                                    break;

                            }
                        }
                    })
                    .setTitle(origin + mMainActivity.getString(R.string.getLocation));
        }

    }


    /**
     * The progress bar is updated only when the tab is neither going back nor in the state
     * reported by isStatus_indongjie.
     */
    public void onProgressChanged(final YjWebViewImpls yjWebView, int newProgress) {
        if (yjWebView != null) {
            if (!yjWebView.ingoback() && !yjWebView.isStatus_indongjie()) {
                ((HomeActivityImpl) mMainActivity).updateProgress(newProgress);
            }
            // Tabs flagged to clear history have it cleared once loading passes 60 percent, rather
            // than at the start. This check runs on every later progress callback too, for as long
            // as the flag stays set.
            if (newProgress > 60 && yjWebView.getShouldClearHis()) {
                yjWebView.clearHistory();
            }
        }
    }

    public void onShowCustomView(View view, CustWebViewChromeClient.CustomViewCallback callback) {
        ((HomeActivityImpl) mMainActivity).showCustomView(view, callback);
    }

    public void onHideCustomView() {
        ((HomeActivityImpl) mMainActivity).onHideCustomView();
    }

    /**
     * Window creation is left entirely to the activity, and returning true tells the engine that
     * the request was taken.
     */
    public boolean onCreateWindow(YjWebViewImpls view, boolean isDialog,
                                  boolean isUserGesture, Object resultMsg) {
        ((HomeActivityImpl) mMainActivity).onCreateWindow(view, isDialog, isUserGesture, resultMsg);
        return true;
    }

    /**
     * Prompts use only the stored alert status, without the phrase filter used for alerts and
     * confirms. A denied host gets an immediate cancel. Otherwise the input dialog is prefilled
     * with the page's default value, and OK returns the edited text.
     */
    public boolean onJsPrompt(final YjWebViewImpls yjWebView, String url, final String message,
                              final String defaultValue, final JsPromptResult result) {
        String host = UrlUtils.getHost(url);
        if (PowerProviderWrapper.getAlertStatus(host) == PowerBean.Status.deny) {
            result.cancel();
        } else {
            InputDialog.build((AppCompatActivity) mMainActivity)
                    .setTitle(R.string.tp_10)
                    .setMessage(message)
                    .setInputText(defaultValue)
                    .setHintText(R.string.please_input)
                    .setOkButton(R.string.sure, new OnInputDialogButtonClickListener() {
                        @Override
                        public boolean onClick(BaseDialog baseDialog, View v, String inputStr) {
                            result.confirm(inputStr);
                            return false;
                        }
                    })
                    .setCancelButton(R.string.cancel)
                    .setOnCancelButtonClickListener(new OnInputDialogButtonClickListener() {
                        @Override
                        public boolean onClick(BaseDialog baseDialog, View v, String inputStr) {
                            result.cancel();
                            return false;
                        }
                    })
                    .setOtherButton(R.string.layout_custom_notification_button_text_2)
                    .setOnOtherButtonClickListener(new OnInputDialogButtonClickListener() {
                        @Override
                        public boolean onClick(BaseDialog baseDialog, View v, String inputStr) {
                            // The extra button stores the same ALERT entry with value 1 as the
                            // "never" choices elsewhere, so later dialogs from this host are
                            // cancelled before anything is shown.
                            PowerProviderWrapper.add(host, yjWebView.getTitle(), "ALERT", 1);
                            result.cancel();
                            return false;
                        }
                    })
                    .setCancelable(false)
                    .show();
        }
        return true;
    }
}
