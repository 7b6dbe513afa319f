/*
 * Drives QQ login or QQ account binding through the Tencent SDK, then reports the QQ identity to
 * the app server. startQqLogin starts the SDK login, and handleActivityResult routes the result to
 * the listener. handleQqLoginResult then stores the token and openid, and requestUnionId,
 * requestUserInfo and postLoginToServer run as a chain, each started from the previous callback.
 * The Tencent instance and openId are static, so all instances share them. A successful server
 * reply goes through handler to LoginResultHandler, which saves the openid and avatar and calls
 * onLoginSaved.
 */
package com.norvanex.moduleqqlogin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.geek.thread.GeekThreadPools;
import com.google.gson.Gson;
import com.kongzue.dialog.interfaces.OnBackClickListener;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.MessageDialog;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.tencent.connect.UnionInfo;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.norvanex.modulebase.beans.LoginMsgBean;
import com.norvanex.modulebase.events.UserMsgBean;
import com.norvanex.modulefunc.activitys.BaseApplication;
import browser.ui.activities.BaseBackActivity;

import app.menu.UserSession;
import app.prefs.BookmarkPrefs;
import app.prefs.BrowserSettings;
import app.urls.ApiUrls;
import app.util.DeviceUtils;
import app.util.ToastUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginBaseActivity extends BaseBackActivity {
    private UserInfo userInfo;
    public static int loginRequestCode = 11101;
    public static int reauthRequestCode = 10102;
    private IUiListener loginListener;
    private static Tencent tencentInstance;
    public Context context11;
    /**
     * Selects the branch in postLoginToServer: true posts a login with the device id, false binds
     * QQ to the signed-in user with that user's cookie.
     */
    public boolean isLoginMode = true;
    String unionId;
    /**
     * Filled by requestUserInfo and read later by LoginResultHandler when it saves the avatar.
     */
    String avatarUrl;
    /**
     * Static, written by handleQqLoginResult and read by LoginResultHandler, so every instance
     * sees the most recently assigned value.
     */
    protected static String openId;
    /**
     * Receives the what=1 message sent after a successful server reply.
     */
    Handler handler = new LoginResultHandler(this);

    /**
     * Follows handleQqLoginResult and fetches the union id for the current token. Only a non-null
     * reply with a "unionid" key continues to requestUserInfo; errors, cancels and missing keys
     * end the chain silently.
     */
    private void requestUnionId() {
        if (tencentInstance != null) {
            if (tencentInstance.isSessionValid()) {
                IUiListener listener = new IUiListener() {
                    @Override
                    public void onError(UiError e) {
                    }

                    @Override
                    public void onComplete(final Object response) {
                        if (null == response) {
                            return;
                        }
                        JSONObject jsonResponse = (JSONObject) response;
                        try {
                            unionId = jsonResponse.getString("unionid");
                            requestUserInfo();
                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onWarning(int arg0) {
                    }
                };

                UnionInfo unionInfo = new UnionInfo(this, tencentInstance.getQQToken());
                unionInfo.getUnionId(listener);
            }
        }
    }

    /**
     * Fetches the QQ profile and handles the reply on a pool thread. Only a reply containing
     * "figureurl" continues to postLoginToServer, with the "figureurl_qq_2" value as the avatar.
     */
    private void requestUserInfo() {
        if (tencentInstance == null || !tencentInstance.isSessionValid())
            return;
        final IUiListener listener = new IUiListener() {
            @Override
            public void onError(UiError e) {
                String msg = e.errorDetail;
            }

            @Override
            public void onComplete(final Object response) {
                GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject jsonResponse = (JSONObject) response;
                        if (jsonResponse.has("figureurl")) {
                            // Reset first, so a missing "figureurl_qq_2" key sends null rather
                            // than an avatar left over from an earlier login.
                            avatarUrl = null;
                            try {
                                avatarUrl = jsonResponse.getString("figureurl_qq_2");
                            } catch (JSONException e) {
                            }
                            // isLoginMode and openId are read at this moment, on the pool thread.
                            postLoginToServer(isLoginMode, openId, avatarUrl, unionId);
                        }
                    }
                });
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onWarning(int arg0) {
            }
        };
        userInfo = new UserInfo(this, tencentInstance.getQQToken());
        userInfo.getUserInfo(listener);

    }

    /**
     * Shows a wait dialog first. Backing out of it offers to quit the app, since the dialog stays
     * up while QQ is launching. A valid session is logged out first, so login always starts.
     */
    protected void startQqLogin() {
        WaitDialog.show((AppCompatActivity) context11, context11.getResources().getString(R.string.LoginActivity_tip1)).setOnBackClickListener(new OnBackClickListener() {
            @Override
            public boolean onBackClick() {
                MessageDialog.show((AppCompatActivity) context11, getResources().getString(R.string.xieyi), "启动QQ失败，建议您重启应用").setOkButton("重启").
                        setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                            @Override
                            public boolean onClick(BaseDialog baseDialog, View v) {
                                BaseApplication.getAppContext().quit();
                                return false;
                            }
                        }).setCancelButton(R.string.cancel);
                return false;
            }
        });
        // Assigned before the null check, so after this call handleActivityResult has a listener
        // to pass even when no Tencent instance exists.
        loginListener = new OpenIdListener(this);
        if (tencentInstance == null)
            return;
        if (tencentInstance.isSessionValid()) {
            tencentInstance.logout(LoginBaseActivity.this);
        }
        // The SDK login is requested with the "all" scope. Its result is delivered when
        // handleActivityResult forwards the activity result.
        tencentInstance.login(LoginBaseActivity.this, "all", loginListener);

    }

    /**
     * SDK listener that drops null or empty responses and passes the rest to onLoginJson.
     * Cancelling shows a prompt whose OK button finishes the activity.
     */
    class LoginListener implements IUiListener {

        @Override
        public void onComplete(final Object response) {
            if (response == null) {
                return;
            }
            JSONObject jsonResponse = (JSONObject) response;
            // An empty JSON object carries no data, so it is ignored just like null.
            if (jsonResponse != null && jsonResponse.length() == 0) {

                return;
            }
            onLoginJson(jsonResponse);

        }

        protected void onLoginJson(JSONObject jsonResponse) {
            throw null;
        }

        @Override
        public void onError(UiError e) {
            String msg = e.errorDetail;
        }

        @Override
        public void onCancel() {
            TipDialog.dismiss();
            MessageDialog.show(LoginBaseActivity.this, getResources().getString(R.string.tip), getResources().getString(R.string.LoginActivity_tip2)).
                    setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                        @Override
                        public boolean onClick(BaseDialog baseDialog, View v) {
                            LoginBaseActivity.this.finish();
                            return false;
                        }
                    });
        }

        @Override
        public void onWarning(int code) {

        }
    }

    public void onServerResponse() {
    }


    public void onLoginSaved() {
    }

    /**
     * Copies the token, expiry and openid into the Tencent instance and starts requestUnionId. A
     * missing key throws and is swallowed, and an empty value skips the chain.
     */
    public void handleQqLoginResult(JSONObject response) {
        if (tencentInstance == null)
            return;
        try {

            String accessToken = response.getString("access_token");
            String expires = response.getString("expires_in");
            // Assigned to the static field before the emptiness check, so even an empty openid
            // replaces the previous value.
            openId = response.getString("openid");

            if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(expires)
                    && !TextUtils.isEmpty(openId)) {
                tencentInstance.setAccessToken(accessToken, expires);
                tencentInstance.setOpenId(openId);
                requestUnionId();
            }
        } catch (Exception e) {
        }
    }


    /**
     * Forwards an activity result to the SDK together with loginListener, which stays null until
     * startQqLogin has run.
     */
    protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
        Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
    }

    /**
     * Sends openid, avatar URL and union id as a form POST. Login goes to the login URL with the
     * device id; bind (forLogin false) goes to the bind URL with the current user's cookie, and
     * without a signed-in user it returns before any request.
     */
    public void postLoginToServer(final boolean forLogin, String openId, String imgUrl, String unionId) {
        FormBody body;
        String URL;
        if (forLogin) {
            URL = ApiUrls.getQqLoginUrl();
            // A null avatar is sent as an empty img field.
            body = new FormBody.Builder().add("qqkey", openId).add("img", imgUrl == null ? "" : imgUrl)
                    .add("qunionid", unionId)
                    .add("deviceid", BrowserSettings.getDeviceId()).build();
        } else {
            UserMsgBean userMsgBean = UserSession.getUserMsg();
            if (userMsgBean == null)
                return;
            URL = ApiUrls.getQqBindUrl();
            body = new FormBody.Builder().add("qqkey", openId).add("img", imgUrl == null ? "" : imgUrl)
                    .add("qunionid", unionId)
                    .add("cookie", userMsgBean.getCookie())
                    .build();
        }

        // A new client is built per call, with 5-second connect and read timeouts.
        OkHttpClient client = new OkHttpClient().newBuilder().connectTimeout(5, TimeUnit.SECONDS).readTimeout(5, TimeUnit.SECONDS).build();
        Request request = new Request.Builder()
                .url(URL)
                .post(body)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on OkHttp's callback thread; dialogs, toasts and the handler
                // message then run on the UI thread.
                final String responseBody = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TipDialog.dismiss();
                        try {
                            LoginMsgBean loginMsgBean = new Gson().fromJson(responseBody, LoginMsgBean.class);
                            // A code of -1 counts as failure and its message is toasted. Any other
                            // code saves the returned data and sends what=1 for
                            // LoginResultHandler.
                            if (loginMsgBean == null || loginMsgBean.getCode() == -1) {
                                String text = loginMsgBean.getMsg();
                                ToastUtils.showShortToast(context11, text);
                            } else {
                                BookmarkPrefs.setLoginMsg(loginMsgBean.getData());
                                Message msg = new Message();
                                msg.obj = avatarUrl;
                                msg.what = 1;
                                handler.sendMessage(msg);
                            }
                            // Runs after either branch, as long as nothing in this block threw.
                            onServerResponse();

                        } catch (Exception e) {
                            // A body that fails to parse, or any other exception in this block,
                            // shows the register-fail toast and skips onServerResponse.
                            ToastUtils.showShortToast(context11, getString(R.string.register_fail));
                            e.printStackTrace();
                        }
                    }
                });
            }

        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // context11 is the activity itself; startQqLogin casts it to AppCompatActivity for its
        // dialogs.
        context11 = this;
        super.onCreate(savedInstanceState);
        BookmarkPrefs.migrateFromPrefs(this);

        try {
            // The first DeviceUtils check that matches picks the app id for
            // Tencent.createInstance; the else branch covers all remaining builds.
            if (DeviceUtils.isKito(context11)) {
                tencentInstance = Tencent.createInstance("YOUR_QQ_APP_ID_1", context11);
            } else if (DeviceUtils.isRainseeBuild(context11)) {
                tencentInstance = Tencent.createInstance("YOUR_QQ_APP_ID_2", context11);
            } else if (DeviceUtils.isLineGhtBuild(context11)) {
                tencentInstance = Tencent.createInstance("YOUR_QQ_APP_ID_3", context11);
            } else if (DeviceUtils.isKtllqPlay(context11)) {
                tencentInstance = Tencent.createInstance("YOUR_QQ_APP_ID_4", context11);
            } else if (DeviceUtils.isBeta(context11)) {
                tencentInstance = Tencent.createInstance("YOUR_QQ_APP_ID_5", context11);
            } else {
                tencentInstance = Tencent.createInstance("YOUR_QQ_APP_ID_6", context11);
            }

            // Restores the openid that LoginResultHandler saved under "openid", with an empty
            // default before any login.
            tencentInstance.setOpenId(BookmarkPrefs.getString("openid", ""));
            Tencent.setIsPermissionGranted(true);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses any tip dialog so it does not outlive the activity.
        TipDialog.dismiss();
        super.onDestroy();
    }

}
