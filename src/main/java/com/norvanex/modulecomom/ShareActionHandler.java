/*
 * Offers ways to send a video URL to another screen and carries out the chosen one.
 * showShareDialog builds the option list after swapping a loopback host for the device's Wi-Fi
 * address, and each tap goes to dispatchAction, which ShareResultCallback also calls directly with
 * a saved pos. pos 1 posts the URL to a lookup endpoint and opens the returned link or scheme, pos
 * 2 asks once for consent and then submits the URL with the user's key, pos 3 hands off to
 * RemotePlayLauncher, and pos 4 and 5 navigate elsewhere. Network work runs on OkHttp callback
 * threads, and UI changes are posted back with runOnUiThread.
 */
package com.norvanex.modulecomom;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.MessageDialog;
import com.kongzue.dialog.v3.ShareDialog;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.events.UserMsgBean;
import com.norvanex.modulebase.globalvariable.GlobalConstants;
import com.norvanex.modulecommon.R;

import app.urls.ApiUrls;
import app.image.UploadClient;
import app.prefs.BookmarkPrefs;
import app.util.ActivityLauncher;
import app.util.DeviceUtils;
import app.util.ToastUtils;
import app.util.WebUtils;
import app.menu.UserSession;

import cast.RemotePlayLauncher;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

import per.goweii.anylayer.AnyLayer;

/**
 * Holds no fields; each network call builds its own OkHttp client.
 */
public class ShareActionHandler {

    // 根据所选条目执行对应操作
    final void dispatchAction(int pos, String url, String title, AppCompatActivity activity) {
        // pos values match the ids given to ShareDialog.Item in showShareDialog and the saved
        // dlna pref value; any other value does nothing.
        switch (pos) {
            // pos 1 shows a toast, then runs the queryAndOpenScheme lookup with the URL sent as
            // the key.
            case 1: {
                ToastUtils.show(activity.getString(R.string.wxload));
                queryAndOpenScheme(activity, url);
                break;
            }
            case 2: {
                checkInstallAndOpen(activity, url);
                break;
            }
            case 3: {
                new RemotePlayLauncher().launch(url, title, activity);
                break;
            }
            case 4: {   // 默认打开方式
                ActivityLauncher.startVideoHelpSettleActivity(activity);
                break;
            }
            // pos 5 posts a TOURL event for the club page and, unless the activity is already the
            // main one, also starts the main activity with an empty URL.
            case 5: {
                EventBus.getDefault()
                        .post(new HomeActivityEvent(
                                HomeActivityEvent.Type.TOURL,
                                ApiUrls.getClubUrl() + "dlan.html"));
                if (!WebUtils.isMainActivity(activity))
                    ActivityLauncher.startMainActivityWithUrl(activity, "");
                break;
            }
            default:
                break;
        }
    }

    /**
     * Requires a logged-in user with a non-empty key; otherwise it posts DIRECTLOGIN and sends
     * nothing. The reply is matched by substring: a body containing success shows the wait dialog
     * with the sending text and dismisses it after 1000 ms, one containing chongfu shows a repeat
     * notice, and anything else, including a network failure, shows nothing.
     */
    private void submitToServer(AppCompatActivity hostActivity, String url) {
        UserMsgBean userMsgBean = UserSession.getUser();
        if (userMsgBean == null || TextUtils.isEmpty(userMsgBean.getKey())) {
            EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.DIRECTLOGIN));
            return;
        }

        FormBody body = new FormBody.Builder()
                .add("key", userMsgBean.getKey())
                .add("url", url)
                .build();
        // 5-second connect and read timeouts; a timeout ends in the empty onFailure.
        OkHttpClient client = new OkHttpClient()
                .newBuilder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder()
                .url(ApiUrls.getTvplayerSetUrl())
                .post(body)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                if (!TextUtils.isEmpty(res)) {
                    // success is tested first, so a body containing both words is treated as
                    // success.
                    if (res.contains("success")) {
                        hostActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                 WaitDialog.show(hostActivity, hostActivity.getString(R.string.indelver));
                                 TipDialog.dismiss(1000);
                            }
                        });
                    } else if (res.contains("chongfu")) {
                        hostActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MessageDialog.show(hostActivity, hostActivity.getString(R.string.tip), hostActivity.getString(R.string.delever_repeat));
                            }
                        });
                    }
                }
                // Reached on every onResponse path, including empty and unmatched bodies.
                response.close();
            }
        });
    }

    // 拼接分享窗口的图标
    final void showShareDialog(AppCompatActivity activity, String url, String title) {
        // replace swaps every occurrence of the loopback address for the Wi-Fi address before any
        // option sees the URL; a URL with that host and port 8080 keeps its port and path but gets
        // the Wi-Fi address as host.
        if (url.contains("127.0.0.1")) {
            String ld = WebUtils.getWifiIpAddress(activity);
            url = url.replace("127.0.0.1", ld);
        }
        // A separate final copy is needed because url was reassigned and the listener below
        // captures it.
        final String finalUrl = url;
        ArrayList<ShareDialog.Item> items = new ArrayList<>();
        items.add(new ShareDialog.Item(1, activity, R.drawable.touping_wx, activity.getString(R.string.touping1)));
        // pos 3 is offered only on non-TV devices, so list positions can differ from pos values.
        if (!DeviceUtils.isTvDevice(activity)) {
            items.add(new ShareDialog.Item(3, activity, R.drawable.vip_tv, activity.getString(R.string.touping2)));
        }
        ShareDialog.Item item2 = new ShareDialog.Item(2, activity, R.drawable.icon_vellanex, activity.getString(R.string.touping3));
        ShareDialog.Item item5 = new ShareDialog.Item(5, activity, R.drawable.touping_jc, activity.getString(R.string.touping4));
        ShareDialog.Item itemSettleDefault = new ShareDialog.Item(4, activity, R.drawable.left_menu_settle, activity.getString(R.string.setlle_default));
        items.add(item2);
        items.add(item5);
        items.add(itemSettleDefault);
        ShareDialog.show(activity, items, new ShareDialog.OnItemClickListener() {
            @Override
            public boolean onClick(ShareDialog dialog, int position, ShareDialog.Item item) {
                // position indexes the list as built, and getPos maps it back to the id
                // dispatchAction expects; on a TV the list is pos 1, 2, 5, 4, so position 1 gives
                // pos 2.
                int pos = items.get(position).getPos();
                dispatchAction(pos, finalUrl, title, activity);
                return false;
            }
        }).setTitle(R.string.dlan);
    }

    /**
     * 首次使用时先弹窗确认，之后直接提交。
     */
    public void checkInstallAndOpen(AppCompatActivity activity, String url) {
        // The pref defaults to true, so the prompt appears until the user confirms once;
        // cancelling leaves it true and posts the club page instead of submitting.
        boolean isFirstTime = BookmarkPrefs.getBoolean(GlobalConstants.INSTALL_PROMPT_KEY, true);
        if (isFirstTime) {
            MessageDialog.show(activity,activity.getResources().getString(R.string.tip) , activity.getString(R.string.doyou_install_app))
                    .setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                        @Override
                        public boolean onClick(BaseDialog baseDialog, View v) {
                            // Cleared before submitting, so later calls skip the dialog even if
                            // this submit fails.
                            BookmarkPrefs.setBoolean(GlobalConstants.INSTALL_PROMPT_KEY, false);
                            submitToServer(activity, url);
                            return false;
                        }
                    }).setOkButton(activity.getString(R.string.push))
                    .setCancelButton(activity.getString(R.string.godown))
                    .setOnCancelButtonClickListener(new OnDialogButtonClickListener() {
                        @Override
                        public boolean onClick(BaseDialog baseDialog, View v) {
                            EventBus.getDefault()
                                    .post(new HomeActivityEvent(
                                            HomeActivityEvent.Type.TOURL,
                                            ApiUrls.getClubUrl() + "dlan.html"));
                            return false;
                        }
                    });
        } else
            submitToServer(activity, url);
    }

    /**
     * Centered white-on-red toast shared by every failure branch of queryAndOpenScheme.
     */
    private static void toastOpenFailed() {
        AnyLayer.toast()
                .message("打开失败")
                .textColorInt(Color.WHITE)
                .backgroundColorRes(R.color.red)
                .gravity(Gravity.CENTER)
                .show();
    }

    /**
     * Posts the URL as key to the lookup endpoint. A reply whose msg.status is 0 has its result
     * opened with ACTION_VIEW; an empty body, a body without status, a non-zero status, a parse
     * error or a network failure ends in the failure toast.
     */
    public void queryAndOpenScheme(AppCompatActivity activity, String key) {
        // Shows a wait dialog; every path that reaches onResponse or onFailure calls
        // TipDialog.dismiss.
        WaitDialog.show(activity, "loading..");
        FormBody body = new FormBody.Builder()
                .add("key", key)
                .build();
        OkHttpClient client = new OkHttpClient()
                .newBuilder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder()
                .url(ApiUrls.getDlanSmallUrl())
                .post(body)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TipDialog.dismiss();
                        toastOpenFailed();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                // The dismiss is posted before parsing, so it is queued ahead of any toast or
                // launch posted below.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TipDialog.dismiss();
                    }
                });
                if (!TextUtils.isEmpty(res)) {
                    if (res.contains("status")) {
                        try {
                            // Expected shape: an object under msg holding an int status and a
                            // string result.
                            JSONObject objectInner = new JSONObject(res).getJSONObject("msg");
                            int status = objectInner.getInt("status");
                            if (status == 0) {//查询成功
                                final String result = objectInner.getString("result");
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        String scheme = null;
                                        try {
                                            if (result.contains("scheme=") && result.contains(";package")
                                                    && (result.lastIndexOf(";package") > result.lastIndexOf("scheme=") + 7)) {
                                                scheme = result.substring(result.lastIndexOf("scheme=") + 7, result.lastIndexOf(";package"));
                                                scheme = result.replace("intent", scheme);
                                            }
                                        } catch (Exception exception) {

                                        }

                                        try {
                                            Intent intent;
                                            // Falls back to the raw result when no scheme was
                                            // extracted.
                                            if (TextUtils.isEmpty(scheme)) {
                                                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(result));
                                            } else
                                                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(scheme));
                                            // Started only when some activity resolves the intent;
                                            // otherwise nothing happens and no toast is shown.
                                            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                                                activity.startActivity(intent);
                                            }
                                        } catch (Exception e) {

                                        }

                                    }
                                });
                            } else {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        toastOpenFailed();
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    toastOpenFailed();
                                }
                            });
                        }
                    } else {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                toastOpenFailed();
                            }
                        });
                    }
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            toastOpenFailed();
                        }
                    });
                }
                response.close();
            }
        });
    }

    /**
     * Sends the title text with the token through UploadClient. The callback gets this handler and
     * the url argument, and treats the upload result as the URL to send.
     */
    public void fetchAndDispatch(AppCompatActivity activity, String title, String url, String token) {
        UploadClient.getInstance().sendText(title, token, new ShareResultCallback(this, activity, url));
    }
}
