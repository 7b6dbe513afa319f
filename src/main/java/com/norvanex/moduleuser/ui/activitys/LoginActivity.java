/*
 * Runs the signed-in user's profile screen: it shows the current user's avatar, nickname, id and
 * bind states, and lets the user change the avatar or nickname, bind email, phone, QQ and wx,
 * reset the password, delete the account or sign out. onCreate sets the layout, initViews restyles
 * it and wires the click handlers, and then either a QQ login starts or showUserInfo fills the
 * views from UserSession. A wx bind shares the bindCode field between startWxBind, pollWxBind,
 * tickBindCountdown and onDestroy, and an empty bindCode stops both loops. An avatar change goes
 * from the file chooser to onActivityResult, then compressImage, then uploadAvatar. Server calls
 * are sent with OkHttp and answered off the UI thread, so their UI work is posted back with
 * runOnUiThread.
 */
package com.norvanex.moduleuser.ui.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.geek.thread.GeekThreadPools;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.interfaces.OnInputDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.InputDialog;
import com.kongzue.dialog.v3.MessageDialog;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.events.SearchInputEvent;
import com.norvanex.modulebase.events.UserMsgBean;
import com.norvanex.modulebase.views.CustomNewUiHeader;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.utils.UserInfoListenerDefaults;
import com.norvanex.modulefunc.utils.CloudApiClient;
import com.norvanex.modulefunc.utils.UserUtils;
import com.norvanex.moduleqqlogin.LoginBaseActivity;
import com.norvanex.moduleuser.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import app.urls.ApiUrls;

import com.example.moduledatabase.sp.UserPreference;

import app.menu.UserSession;

import app.util.AppUtils;
import app.util.ScreenUtils;
import app.util.DeviceUtils;
import app.util.StatusBarUtils;
import app.util.ToastUtils;
import app.util.FileUtils;
import app.prefs.BookmarkPrefs;
import com.google.gson.Gson;
import org.greenrobot.eventbus.EventBus;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on LoginBaseActivity for the shared context field, isLoginMode, startQqLogin,
 * applyStatusBar and handleActivityResult, and overrides its onServerResponse and onLoginSaved
 * hooks.
 */
public class LoginActivity extends LoginBaseActivity {
    /**
     * userMsg holds the user last read from UserSession by showUserInfo or onUserMsgChanged. It
     * stays null until one of them runs, and the wx, email and profile-update paths treat null as
     * "nothing bound yet" or skip their work.
     */
    @SuppressLint("HandlerLeak")
    UserMsgBean userMsg;
    ImageView avatarView;
    TextView nicknameView;
    TextView phoneStatusView;
    /**
     * bindCode is the current user's token while a wx bind is in progress, and empty otherwise.
     * pollWxBind and tickBindCountdown each return at once when it is empty, so clearing it ends
     * both loops.
     */
    String bindCode = "";
    private TextView emailStatusView;
    private TextView userIdView;
    private TextView wxStatusView;
    private TextView qqStatusView;
    private ImageView phoneIcon;
    private ImageView emailIcon;
    private ImageView wxIcon;
    private ImageView qqIcon;
    /**
     * countdownSeconds holds the seconds left on a wx bind. startWxBind sets it to 480, and
     * tickBindCountdown lowers it by one per second.
     */
    private int countdownSeconds;
    private TextView countdownView;
    private boolean nightMode;

    /**
     * Asks the server whether the wx bind has finished and schedules itself again until it has.
     * The loop ends when bindCode is empty or there is no current user with a token.
     */
    private void pollWxBind() {
        if (TextUtils.isEmpty(bindCode)) return;
        UserMsgBean u = UserSession.getCurrentUser();
        if (u == null || TextUtils.isEmpty(u.getToken())) return;
        // The session token is posted under the form key "uuid".
        FormBody body = new FormBody.Builder()
                .add("uuid", u.getToken())
                .build();
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder()
                .url(ApiUrls.getWaitWxBindUrl())
                .post(body)
                .build();
        // enqueue runs the request on OkHttp's own threads, so both callbacks run off the UI
        // thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.getMessage();
                // After a network failure a plain thread sleeps 5 seconds and polls again, so
                // failures retry at five-second intervals for as long as bindCode is set.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(5000);
                            pollWxBind();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseData = response.body().string();
                // The raw body is matched on the substring "success" before any JSON parsing, so
                // any other body counts as "not bound yet" and leads to another poll.
                if (responseData.contains("success")) {
                    try {
                        // The "msg" field holds a JSON string of its own, which is parsed a second
                        // time to read the "cookie" the new login is saved under.
                        JSONObject json = new JSONObject(responseData);
                        String success = json.getString("msg");
                        JSONObject jsonData = new JSONObject(success);
                        String cookie = jsonData.getString("cookie");
                        UserPreference.saveLoginMsg(cookie);
                        // Clearing bindCode after the refresh stops the countdown ticker at its
                        // next tick, and no further poll is scheduled.
                        refreshUserInfo();
                        bindCode = "";
                        // The dialog and view changes must run on the UI thread because this
                        // callback runs on an OkHttp thread.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                MessageDialog.show((AppCompatActivity) context, getResources().getString(R.string.tip), getString(R.string.wx_bind_success));
                                findViewById(R.id.ll_wxreg).setVisibility(View.GONE);
                                wxStatusView.setText(R.string.have_bind);
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(5000);
                                pollWxBind();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
                // Closing the response releases its connection. When parsing throws IOException
                // before this point, the close is skipped.
                response.close();
            }
        });
    }

    /**
     * Restyles the already inflated layout in code for night mode, and makes no changes when
     * isDark is false. Several views are reached by child position rather than by id, so changing
     * the order of children in activity_login changes which views get restyled.
     */
    private void applyTheme(boolean isDark) {
        if (isDark) {
            findViewById(R.id.fl_root).setBackgroundColor(Color.parseColor("#111827"));
            // The first child of fl_root is taken to be the header area, which gets a
            // top-to-bottom blue-to-dark gradient.
            View innerContainer = ((ViewGroup) findViewById(R.id.fl_root)).getChildAt(0);
            if (innerContainer != null) {
                GradientDrawable darkHeaderGrad = new GradientDrawable(
                    GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{Color.parseColor("#1E3A8A"), Color.parseColor("#111827")});
                innerContainer.setBackground(darkHeaderGrad);
            }

            View btnBack = findViewById(R.id.btn_back);
            // The instanceof check means a back button of any other view type keeps its light
            // styling.
            if (btnBack instanceof ImageButton) {
                GradientDrawable btnBg = new GradientDrawable();
                btnBg.setColor(Color.parseColor("#1F2937"));
                btnBg.setCornerRadius(ScreenUtils.dp2px(12));
                btnBack.setBackground(btnBg);
                ((ImageButton) btnBack).setColorFilter(Color.WHITE);
            }

            ImageView civHead = findViewById(R.id.civ_head);
            if (civHead != null) {
                GradientDrawable headBg = new GradientDrawable();
                headBg.setColor(Color.parseColor("#1F2937"));
                headBg.setShape(GradientDrawable.OVAL);
                headBg.setStroke(ScreenUtils.dp2px(2), Color.parseColor("#374151"));
                civHead.setBackground(headBg);
            }

            View llEditHead = findViewById(R.id.ll_edit_head);
            if (llEditHead instanceof ViewGroup) {
                ViewGroup editGroup = (ViewGroup) llEditHead;
                // Only the second child of ll_edit_head is restyled, as a round badge with a thin
                // border, and only when it exists.
                if (editGroup.getChildCount() > 1) {
                    View badge = editGroup.getChildAt(1);
                    GradientDrawable badgeBg = new GradientDrawable();
                    badgeBg.setColor(Color.parseColor("#1F2937"));
                    badgeBg.setShape(GradientDrawable.OVAL);
                    badgeBg.setStroke(ScreenUtils.dp2px(1), Color.parseColor("#374151"));
                    badge.setBackground(badgeBg);
                }
            }

            TextView tvNickname = findViewById(R.id.tv_nickname);
            if (tvNickname != null) tvNickname.setTextColor(Color.WHITE);

            TextView tvUserId = findViewById(R.id.tv_user_id);
            if (tvUserId != null) {
                GradientDrawable pillBg = new GradientDrawable();
                pillBg.setColor(Color.parseColor("#1F2937"));
                pillBg.setCornerRadius(ScreenUtils.dp2px(20));
                tvUserId.setBackground(pillBg);
                tvUserId.setTextColor(Color.parseColor("#9CA3AF"));
            }

            // fl_root's second child is taken to hold the main layout as its own first child. Rows
            // 2 and 3 of that layout get a gray label and a rounded dark background on their
            // second child.
            View llContainer = ((ViewGroup) findViewById(R.id.fl_root)).getChildAt(1);
            if (llContainer instanceof ViewGroup) {
                View mainLayout = ((ViewGroup) llContainer).getChildAt(0);
                if (mainLayout instanceof ViewGroup) {
                    int[] iconContainerIds = {2, 3};
                    for (int idx : iconContainerIds) {
                        View itemRow = ((ViewGroup) mainLayout).getChildAt(idx);
                        if (itemRow instanceof ViewGroup) {
                            ViewGroup rowGroup = (ViewGroup) itemRow;
                            View iconWrapper = rowGroup.getChildAt(0);
                            if (iconWrapper instanceof TextView) {
                                ((TextView) iconWrapper).setTextColor(Color.parseColor("#9CA3AF"));
                            }
                            View iconBg = rowGroup.getChildAt(1);
                            GradientDrawable iconContainerBg = new GradientDrawable();
                            iconContainerBg.setColor(Color.parseColor("#1F2937"));
                            iconContainerBg.setCornerRadius(ScreenUtils.dp2px(24));
                            iconBg.setBackground(iconContainerBg);
                        }
                    }
                }
            }

            // For each listed row, the TextViews become white (red in ll_unload), except the four
            // bind-status TextViews, which become gray.
            int[] itemIds = {R.id.ll_phone, R.id.ll_email, R.id.ll_wx, R.id.ll_qq, R.id.ll_edit_pw, R.id.ll_unload};
            for (int itemId : itemIds) {
                View itemLayout = findViewById(itemId);
                if (itemLayout instanceof ViewGroup) {
                    for (int j = 0; j < ((ViewGroup) itemLayout).getChildCount(); j++) {
                        View child = ((ViewGroup) itemLayout).getChildAt(j);
                        if (child instanceof TextView) {
                            if (child.getId() != R.id.tv_phone_status
                                    && child.getId() != R.id.tv_email_status
                                    && child.getId() != R.id.tv_wx_status
                                    && child.getId() != R.id.tv_qq_status) {
                                // ll_unload text uses the danger color
                                if (itemId == R.id.ll_unload) {
                                    ((TextView) child).setTextColor(Color.parseColor("#F87171"));
                                } else {
                                    ((TextView) child).setTextColor(Color.WHITE);
                                }
                            } else {
                                ((TextView) child).setTextColor(Color.parseColor("#9CA3AF"));
                            }
                        } else if (child instanceof ImageView) {
                            // Any ImageView that is not one of the four bind icons, in a row other
                            // than edit-password and unload, is tinted gray.
                            if (child.getId() != R.id.iv_phone
                                    && child.getId() != R.id.iv_email
                                    && child.getId() != R.id.iv_wx
                                    && child.getId() != R.id.iv_qq
                                    && itemId != R.id.ll_edit_pw
                                    && itemId != R.id.ll_unload) {
                                ((ImageView) child).setColorFilter(Color.parseColor("#4B5563"));
                            } else {
                                // The bind icons, and the first child of the edit-password and
                                // unload rows, get an oval background with a tint that matches
                                // their row. For example iv_email gets a dark orange circle with
                                // an orange icon. Later ImageViews in those two rows fall to the
                                // gray branch.
                                if (child.getId() == R.id.iv_phone
                                        || child.getId() == R.id.iv_email
                                        || child.getId() == R.id.iv_wx
                                        || child.getId() == R.id.iv_qq
                                        || j == 0) {
                                    // A new GradientDrawable is built for every icon, so the icons
                                    // do not share a background.
                                    GradientDrawable bg = new GradientDrawable();
                                    bg.setShape(GradientDrawable.OVAL);
                                    if (child.getId() == R.id.iv_phone || child.getId() == R.id.iv_qq) {
                                        bg.setColor(Color.parseColor("#1E3A8A"));
                                        ((ImageView) child).setColorFilter(Color.parseColor("#60A5FA"));
                                    } else if (child.getId() == R.id.iv_email) {
                                        bg.setColor(Color.parseColor("#7C2D12"));
                                        ((ImageView) child).setColorFilter(Color.parseColor("#FB923C"));
                                    } else if (child.getId() == R.id.iv_wx) {
                                        bg.setColor(Color.parseColor("#064E3B"));
                                        ((ImageView) child).setColorFilter(Color.parseColor("#4ADE80"));
                                    } else if (itemId == R.id.ll_edit_pw) {
                                        bg.setColor(Color.parseColor("#581C87"));
                                        ((ImageView) child).setColorFilter(Color.parseColor("#C084FC"));
                                    } else if (itemId == R.id.ll_unload) {
                                        bg.setColor(Color.parseColor("#7F1D1D"));
                                        ((ImageView) child).setColorFilter(Color.parseColor("#F87171"));
                                    }
                                    ((ImageView) child).setBackground(bg);
                                    ((ImageView) child).setBackgroundTintList(null);
                                } else {
                                    ((ImageView) child).setColorFilter(Color.parseColor("#4B5563"));
                                }
                            }
                        }
                    }
                }
            }

            // iv_quit is a TextView with a left compound drawable, despite its id. mutate() gives
            // that drawable its own state, so the red filter does not spread to other views that
            // use the same resource.
            TextView tvQuit = findViewById(R.id.iv_quit);
            if (tvQuit != null) {
                GradientDrawable quitBg = new GradientDrawable();
                quitBg.setColor(Color.parseColor("#1F2937"));
                quitBg.setCornerRadius(ScreenUtils.dp2px(24));
                tvQuit.setBackground(quitBg);
                tvQuit.setTextColor(Color.parseColor("#F87171"));
                Drawable[] quitDrawables = tvQuit.getCompoundDrawables();
                if (quitDrawables[0] != null) {
                    Drawable quitDrawable = quitDrawables[0].mutate();
                    quitDrawable.setColorFilter(Color.parseColor("#F87171"), PorterDuff.Mode.SRC_IN);
                    tvQuit.setCompoundDrawablesWithIntrinsicBounds(quitDrawable, null, null, null);
                }
            }
        }
    }

    /**
     * Posts a SearchInputEvent carrying the account-deletion page address on the default EventBus,
     * then closes this screen. The page is handled by whatever subscriber receives that event.
     */
    private void deleteAccount() {
        SearchInputEvent event = new SearchInputEvent();
        event.setUrl("https://api.app.example/index.php/api/User/delete");
        EventBus.getDefault().post(event);
        finish();
    }

    /**
     * Shows the seconds left on the current wx bind, once per second, through postDelayed on
     * countdownView. The first tick after startWxBind shows 479. At the tick that finds -1, it
     * shows the timeout dialog, clears bindCode and resets the counter. The next tick then returns
     * at the empty-code check, which also ends polling.
     */
    private void tickBindCountdown() {
        if (TextUtils.isEmpty(bindCode)) return;
        if (countdownSeconds < 0) {
            MessageDialog.show((AppCompatActivity) context, getResources().getString(R.string.tip), getString(R.string.wx_register_out_time));
            bindCode = "";
            countdownSeconds = 480;
        }
        countdownSeconds--;
        // countdownView is assigned at the end of initViews, so this method must not run before
        // initViews has.
        countdownView.setText(getString(R.string.wx_bind_countdown_seconds, countdownSeconds));
        countdownView.postDelayed(new Runnable() {
            @Override
            public void run() {
                tickBindCountdown();
            }
        }, 1000);
    }

    /**
     * Scales an image down to 500 px wide, keeps its aspect ratio, and writes it as JPEG next to
     * the original. It returns the original path when the file is missing, already 500 px wide or
     * less, cannot be decoded, or fails anywhere.
     */
    private String compressImage(String imagePath) {
        try {
            File originalFile = new File(imagePath);
            if (!originalFile.exists()) return imagePath;

            BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only decode reads the width and height without loading any pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, options);

            int srcWidth = options.outWidth;
            int srcHeight = options.outHeight;
            int targetWidth = 500;

            if (srcWidth <= targetWidth) {
                return imagePath;
            }

            // Example: a 2000x1500 source gives targetHeight = 1500 * 500 / 2000 = 375.
            int targetHeight = (int) ((float) srcHeight * targetWidth / srcWidth);

            int inSampleSize = 1;
            if (srcWidth > targetWidth || srcHeight > targetHeight) {
                int halfWidth = srcWidth / 2;
                int halfHeight = srcHeight / 2;
                // Doubles the sample size while the halved source is still at least the target
                // size. For 2000x1500 the half sizes are 1000x750: the size goes from 1 to 2 (1000
                // ≥ 500, 750 ≥ 375), then to 4 (500 ≥ 500, 375 ≥ 375), and stops at 250 < 500. So
                // the decoded bitmap is about 500x375 before the exact scale.
                while ((halfWidth / inSampleSize) >= targetWidth && (halfHeight / inSampleSize) >= targetHeight) {
                    inSampleSize *= 2;
                }
            }

            options.inJustDecodeBounds = false;
            options.inSampleSize = inSampleSize;
            Bitmap originalBitmap = BitmapFactory.decodeFile(imagePath, options);

            if (originalBitmap == null) return imagePath;

            // The exact scale to targetWidth x targetHeight is applied after the power-of-two
            // sample, with filtering turned on.
            Bitmap compressedBitmap = Bitmap.createScaledBitmap(originalBitmap, targetWidth, targetHeight, true);

            // insert the suffix before the file extension only
            int dotIndex = imagePath.lastIndexOf('.');
            // Example: "/cache/a.png" becomes "/cache/a_compressed.png". When the last dot comes
            // before the last slash, as in "/cache.d/file", the name has no extension and the path
            // is used unchanged, so the JPEG replaces the original file.
            String compressedPath = dotIndex > imagePath.lastIndexOf('/')
                    ? imagePath.substring(0, dotIndex) + "_compressed" + imagePath.substring(dotIndex)
                    : imagePath;
            File compressedFile = new File(compressedPath);

            FileOutputStream fos = new FileOutputStream(compressedFile);
            // The output is always JPEG at quality 85, whatever extension the name keeps.
            compressedBitmap.compress(Bitmap.CompressFormat.JPEG, 85, fos);
            fos.flush();
            fos.close();

            // Both bitmaps are recycled at once to free their pixel memory, because only the file
            // path is returned.
            if (!originalBitmap.isRecycled()) originalBitmap.recycle();
            if (!compressedBitmap.isRecycled()) compressedBitmap.recycle();

            String.format("\u9365\u5267\u5896\u9358\u5b2c\u7f09\u7039\u5c7e\u579a: %dx%d -> %dx%d, \u93c2\u56e6\u6b22\u6fb6\u0443\u76ac: %dKB -> %dKB",
                srcWidth, srcHeight, targetWidth, targetHeight,
                originalFile.length() / 1024, compressedFile.length() / 1024);

            return compressedPath;

        } catch (Exception e) {
            e.getMessage();
            e.printStackTrace();
            return imagePath;
        }
    }

    /**
     * Starts or resumes a wx bind: it takes the user's token as bindCode, shows the bind panel
     * with the "bind:" key, and wires the copy and open-app actions. It returns early with a toast
     * when userMsg already has a wx id bound.
     */
    private void startWxBind() {
        if (userMsg != null && !TextUtils.isEmpty(userMsg.getWechat())) {
            ToastUtils.showText(getString(R.string.bind_wx));
            return;
        }
        boolean newCode = false;
        // A new code is taken only when none is in progress. Without a current user token,
        // bindCode stays empty and the panel shows just "bind:".
        if (TextUtils.isEmpty(bindCode)) {
            UserMsgBean u = UserSession.getCurrentUser();
            if (u != null && !TextUtils.isEmpty(u.getToken())) {
                bindCode = u.getToken();
                // 480 one-second ticks give the bind eight minutes.
                countdownSeconds = 480;
                newCode = true;
            }
        }
        findViewById(R.id.ll_wxreg).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.tv_key)).setText("bind:" + bindCode);
        findViewById(R.id.ll_key).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The copied text is read from bindCode when clicked, not captured here, so it
                // always matches the current code.
                AppUtils.copyText(context, "bind:" + bindCode, getResources().getString(R.string.copysuccess));
            }
        });
        // One listener serves both the official-account entry and its name label. Each copies the
        // same string resource.
        View.OnClickListener copyOfficialListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.copyText(context, getString(R.string.yjkj), getString(R.string.copy_gongz));
            }
        };
        findViewById(R.id.ll_wx_official_entry).setOnClickListener(copyOfficialListener);
        findViewById(R.id.tv_wx_official_name).setOnClickListener(copyOfficialListener);
        findViewById(R.id.ll_open_wechat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openWechat();
            }
        });
        // A polling chain and a countdown ticker are started only when a new code is taken, so
        // repeated calls keep the loops that are already running.
        if (newCode) {
            pollWxBind();
            tickBindCountdown();
        }
    }

    /**
     * Sets up the window and layout. It applies night-mode colors, binds the header and profile
     * views to fields, and attaches a handler to every row. It must run after setContentView,
     * because every lookup here goes through findViewById.
     */
    private void initViews() {
        // This reads getNightModeParent, while onCreate stores isNightMode in nightMode. The two
        // are separate calls, and only this one decides the theme.
        boolean isDark = BaseApplication.getAppContext().getNightModeParent();
        // Light mode uses dark status-bar icons on a light indigo bar, and dark mode uses light
        // icons on the dark background color.
        applyStatusBar(!isDark, isDark ? Color.parseColor("#111827") : Color.parseColor("#E0E7FF"));
        StatusBarUtils.setLightMode(this, !isDark);
        // The navigation bar color is set only on API 28 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getWindow().setNavigationBarColor(isDark ? Color.parseColor("#111827") : Color.WHITE);
        }

        applyTheme(isDark);

        CustomNewUiHeader titleLayout = findViewById(R.id.sh_top);
        titleLayout.setTitle(R.string.user_center);
        // The header's back action and the separate btn_back both just close the screen.
        titleLayout.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        nicknameView = findViewById(R.id.tv_nickname);
        userIdView = findViewById(R.id.tv_user_id);
        avatarView = findViewById(R.id.civ_head);

        phoneStatusView = findViewById(R.id.tv_phone_status);
        emailStatusView = findViewById(R.id.tv_email_status);
        wxStatusView = findViewById(R.id.tv_wx_status);
        qqStatusView = findViewById(R.id.tv_qq_status);

        findViewById(R.id.ll_edit_head).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If storage permission is not granted, the chooser is not opened. The picked
                // image comes back through onActivityResult with FileUtils.REQUEST_PICK_FILE.
                if (!FileUtils.checkStoragePermission(context, getString(R.string.permission_head))) return;
                FileUtils.openFileChooser((Activity) context, "image/*", getString(R.string.permission_head));
            }
        });

        findViewById(R.id.ll_edit_name).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputDialog.build((AppCompatActivity) context).setTitle(R.string.tip)
                        .setMessage(getString(R.string.input_name))
                        .setOkButton(R.string.sure, new OnInputDialogButtonClickListener() {
                            @Override
                            public boolean onClick(BaseDialog baseDialog, View v, String inputStr) {
                                if (!TextUtils.isEmpty(inputStr)) {
                                    // Only names of 1 to 19 characters are sent. An empty input
                                    // shows the cannot-be-empty toast, and 20 or more characters
                                    // show the too-long toast.
                                    if (inputStr.length() < 20) {
                                        // Type 1 selects the nickname endpoint in updateUserInfo.
                                        updateUserInfo(1, inputStr);
                                    } else {
                                        ToastUtils.showText(getString(R.string.name_to_long));
                                    }
                                } else {
                                    ToastUtils.showRes(R.string.cannotnull);
                                }
                                return false;
                            }
                        }).setCancelButton(R.string.cancel)
                        .setCancelable(true)
                        .show();
            }
        });

        findViewById(R.id.ll_edit_pw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Password reset hands its page address to an EventBus subscriber the same way
                // deleteAccount does, and then closes this screen.
                SearchInputEvent event = new SearchInputEvent();
                event.setUrl("https://api.app.example/index.php/api/User/resetpassword");
                EventBus.getDefault().post(event);
                finish();
            }
        });

        findViewById(R.id.ll_unload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteAccount();
            }
        });

        findViewById(R.id.iv_quit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Signing out saves an empty login message and closes the screen. Nothing is sent
                // to the server.
                UserPreference.saveLoginMsg("");
                finish();
            }
        });

        phoneIcon = findViewById(R.id.iv_phone);
        findViewById(R.id.ll_phone).setOnClickListener(new BindClickListener(this));

        emailIcon = findViewById(R.id.iv_email);
        findViewById(R.id.ll_email).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An email that is already bound is only shown in a toast. Otherwise the email
                // bind page is requested through a HomeActivityEvent, and this screen closes.
                if (userMsg != null && !TextUtils.isEmpty(userMsg.getEmail())) {
                    ToastUtils.showText(getString(R.string.have_bind) + userMsg.getEmail());
                    return;
                }
                org.greenrobot.eventbus.EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.TOURL, ApiUrls.getEmailBindUrl()));
                ((Activity) context).finish();
            }
        });

        wxIcon = findViewById(R.id.iv_wx);
        findViewById(R.id.ll_wx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startWxBind();
            }
        });

        qqIcon = findViewById(R.id.iv_qq);
        findViewById(R.id.ll_qq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isLoginMode false tells the base activity that this QQ authorization binds the
                // account rather than logging in.
                isLoginMode = false;
                startQqLogin();
            }
        });

        // The QQ and phone rows are hidden together on configurations without them (the Play build).
        if (DeviceUtils.isPlayBuild(context)) {
            findViewById(R.id.ll_qq).setVisibility(View.GONE);
            findViewById(R.id.ll_phone).setVisibility(View.GONE);
        }

        // countdownView is the last view bound here, and tickBindCountdown depends on it.
        countdownView = findViewById(R.id.tv_time);
    }

    private String maskEmail(String email) {
        if (TextUtils.isEmpty(email) || !email.contains("@")) return email;
        int atIndex = email.indexOf("@");
        if (atIndex <= 1) return email;
        return email.substring(0, 1) + "****" + email.substring(atIndex);
    }

    /**
     * Keeps the first three and last four digits. For example, "13812345678" becomes
     * "138****5678". Input shorter than 7 characters is returned unchanged. For exactly 7
     * characters the two kept parts overlap, so "1234567" becomes "123****4567".
     */
    final String maskPhone(String phone) {
        if (TextUtils.isEmpty(phone) || phone.length() < 7) return phone;
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    /**
     * Clears the saved login and asks the user to sign in again. Choosing OK posts a DIRECTLOGIN
     * HomeActivityEvent and closes this screen, and cancel leaves the screen open.
     */
    private void showLoginFailed() {
        UserPreference.saveLoginMsg("");
        MessageDialog.show((AppCompatActivity) context, getResources().getString(R.string.xieyi), getString(R.string.login_fail))
                .setOkButton(context.getResources().getString(R.string.sureopen))
                .setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                    @Override
                    public boolean onClick(BaseDialog baseDialog, View p1) {
                        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.DIRECTLOGIN));
                        finish();
                        return false;
                    }
                })
                .setCancelButton(R.string.cancel);
    }

    /**
     * Makes sure a bind code exists before asking the server for the value needed to open the app.
     * When startWxBind cannot take a code because there is no user token, nothing is fetched.
     */
    private void openWechat() {
        if (TextUtils.isEmpty(bindCode)) {
            startWxBind();
            if (TextUtils.isEmpty(bindCode)) return;
        }

        // The fetch runs on the shared thread pool. Its result goes to WeChatBindCallback, which
        // is given this activity.
        GeekThreadPools.executeWithGeekThreadPool(() -> CloudApiClient.getInstance().fetchRemoteValue(new WeChatBindCallback(LoginActivity.this)));
    }

    /**
     * Uploads the image at imagePath as the multipart field "file". It checks on this thread that
     * the file exists and is at most 5 MB (5,242,880 bytes). Failure messages go through
     * runOnUiThread, so the method can be called from any thread.
     */
    public void uploadAvatar(final String imagePath) {
        File file = new File(imagePath);
        if (!file.exists()) {
            runOnUiThread(() -> {
                ToastUtils.showText(getString(R.string.file_not_exist));
                // Each early exit dismisses the tip dialog, so no progress dialog stays on screen
                // after a rejected file.
                TipDialog.dismiss();
            });
            return;
        }

        long maxSize = 5 * 1024 * 1024;
        if (file.length() > maxSize) {
            runOnUiThread(() -> {
                ToastUtils.showText(getString(R.string.image_size_limit));
                TipDialog.dismiss();
            });
            return;
        }

        // The file is sent as generic binary data, whatever its image format.
        RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), fileBody)
                .build();

        Request request = new Request.Builder()
                .url(ApiUrls.getPicUploadUrl())
                .post(requestBody)
                .build();

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .build();

        // The response is handled by AvatarUploadCallback, which is given this activity.
        client.newCall(request).enqueue(new AvatarUploadCallback(LoginActivity.this));
    }

    // Called by the base activity once the server has answered a QQ login or bind.
    @Override
    public void onServerResponse() {
        // A QQ bind changes the server-side user, so the user is fetched again.
        refreshUserInfo();
    }

    // Called by the base activity once a QQ login has been saved.
    @Override
    public void onLoginSaved() {
        showUserInfo();
    }

    /** Stores the signed-in user after one of its fields was changed in place. */
    void onUserMsgChanged() {
        // The session user is written to BookmarkPrefs as Gson JSON, and userMsg is pointed at it.
        // A null session user changes nothing.
        UserMsgBean user = UserSession.getCurrentUser();
        if (user != null) {
            BookmarkPrefs.setLoginMsgOnly(new Gson().toJson(user));
            userMsg = user;
        }
    }

    /**
     * Fetches the current session user from the server. Only the invalid-login case is handled
     * here, and success leaves the views as they are.
     */
    public void refreshUserInfo() {
        UserUtils.getInstance().refreshUserInfo(new UserUtils.UserInfoListener() {
            @Override
            public void onInvalid() {
                // An invalid login clears the saved login message on the UI thread and shows a
                // toast. The screen stays open.
                LoginActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UserPreference.saveLoginMsg("");
                        ToastUtils.showRes(R.string.loginInvalid);
                    }
                });
            }

            @Override
            public void onSuccess(Object o) {
            }

            @Override
            public void onMessage(String message) {
                UserInfoListenerDefaults.onMessage(this, message);
            }
        }, UserSession.getCurrentUser());
    }


    /**
     * Fills the profile views from the session user, or goes to showLoginFailed when there is no
     * user. Email and phone are shown masked, and QQ and wx are shown only as bound or not bound.
     */
    public void showUserInfo() {
        UserMsgBean user = UserSession.getCurrentUser();
        if (user != null) {
            this.userMsg = user;

            com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions().placeholder(R.drawable.nologintitle).error(R.drawable.nologintitle).circleCrop();
            try {
                // Glide is given the application context, shows the default image both while
                // loading and on error, and crops to a circle. Any exception from the load is
                // dropped, so the rest of the profile is still filled.
                com.bumptech.glide.Glide.with(BaseApplication.getAppContext()).load(this.userMsg.getAvatar()).apply(options).into(this.avatarView);
            } catch (Exception e) { }

            nicknameView.setText(userMsg.getNickname());
            // The id is shown between the fixed digits "30" and "00". For example, id 7 is shown
            // as the prefix followed by "30700".
            userIdView.setText(getString(R.string.user_id_prefix) + "30" + user.getId() + "00");

            if (!TextUtils.isEmpty(user.getEmail())) {
                emailStatusView.setText(maskEmail(user.getEmail()));
                // Clearing the background and using the secondary color styles a bound email as
                // plain text. An unbound email keeps the layout's own look.
                emailStatusView.setBackground(null);
                emailStatusView.setTextColor(getResources().getColor(R.color.profile_text_secondary));
            } else {
                emailStatusView.setText(R.string.not_bind);
            }

            if (!TextUtils.isEmpty(user.getPhone())) {
                phoneStatusView.setText(maskPhone(user.getPhone()));
            } else {
                phoneStatusView.setText(R.string.not_bind);
            }

            if (!TextUtils.isEmpty(user.getQq())) {
                qqStatusView.setText(R.string.have_bind);
            } else {
                qqStatusView.setText(R.string.not_bind);
            }

            if (!TextUtils.isEmpty(user.getWechat())) {
                wxStatusView.setText(R.string.have_bind);
            } else {
                wxStatusView.setText(R.string.not_bind);
            }
        } else {
            showLoginFailed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dismissed first, so a tip dialog from before the launched activity never stays up,
        // whichever branch runs.
        TipDialog.dismiss();

        if (requestCode == LoginBaseActivity.loginRequestCode || requestCode == LoginBaseActivity.reauthRequestCode) {
            handleActivityResult(requestCode, resultCode, data);
        } else if (requestCode == FileUtils.REQUEST_PICK_FILE) {
            if (data != null) {
                Uri imageUri = data.getData();
                if (imageUri != null) {
                    try {
                        InputStream is = context.getContentResolver().openInputStream(imageUri);
                        // The file name is guessed from the content URI. When that gives the
                        // generic ".bin" name, the real file path is tried instead, and a failure
                        // there keeps the ".bin" name.
                        String name = URLUtil.guessFileName(imageUri.toString(), null, null);
                        try {
                            if (name.endsWith(".bin")) {
                                String path = FileUtils.getFilePathFromUri(context, imageUri);
                                if (!TextUtils.isEmpty(path)) {
                                    name = URLUtil.guessFileName(path, null, null);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                WaitDialog.show((AppCompatActivity) context, getString(R.string.please_wait));
                            }
                        });
                        // The picked content is copied into the cache directory under the guessed
                        // name, so the same name overwrites an earlier copy. The copy closes both
                        // streams.
                        File intentFile = new File(FileUtils.getCacheDir().getAbsolutePath() + "/" + name);
                        FileOutputStream fos = new FileOutputStream(intentFile);
                        FileUtils.copyStream(is, fos);

                        // The cached copy is scaled down before upload. When it is 500 px wide or
                        // less, or cannot be processed, the copy itself is uploaded.
                        String compressedPath = compressImage(intentFile.getAbsolutePath());
                        uploadAvatar(compressedPath);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            MessageDialog.show(this,
                    getResources().getString(R.string.tip),
                    getResources().getString(R.string.LoginActivity_tip2))
                    .setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                        @Override
                        public boolean onClick(BaseDialog baseDialog, View v) {
                            finish();
                            return false;
                        }
                    });
        }

        // The base class is called last, for every request code, after this screen's own handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // context holds this activity. Dialogs and listeners later cast it to AppCompatActivity or
        // Activity.
        this.context = this;
        super.onCreate(bundle);

        // Preferences are set up before anything can call saveLoginMsg, including the wx poll and
        // the sign-out action.
        UserPreference.init(this);

        String tag = getIntent().getStringExtra("tag");

        nightMode = BaseApplication.getAppContext().isNightMode();

        setContentView(R.layout.activity_login);
        initViews();

        // A "qqlogin" tag starts a QQ login at once, and no profile is shown yet. onLoginSaved
        // shows it after the login is saved.
        if (!TextUtils.isEmpty(tag) && TextUtils.equals(tag, "qqlogin")) {
            startQqLogin();
        } else {
            showUserInfo();
        }

        Intent launchIntent = getIntent();
        // A "wxbind" target opens the bind panel one second after creation, through a Runnable
        // posted on the content view.
        if (launchIntent != null && TextUtils.equals(launchIntent.getStringExtra("target"), "wxbind")) {
            findViewById(android.R.id.content).postDelayed(new Runnable() {
                public void run() {
                    startWxBind();
                }
            }, 1000);
        }
    }

    @Override
    protected void onDestroy() {
        // Clearing bindCode makes the pending poll and countdown return on their next run, so
        // neither goes on after the screen is gone.
        TipDialog.dismiss();
        bindCode = "";
        super.onDestroy();
    }

    /**
     * Sends one profile change for the user in userMsg, with the token under the form key
     * "cookie", and does nothing when userMsg is null.
     */
    public void updateUserInfo(int type, String value) {
        if (userMsg == null) return;

        String url;
        FormBody formBody;

        // type 0 = avatar image, type 1 = nickname
        if (type == 0) {
            url = ApiUrls.getEditHeadimgUrl();
            formBody = new FormBody.Builder()
                    .add("cookie", userMsg.getToken())
                    .add("img", value)
                    .build();
        } else {
            url = ApiUrls.getEditNicknameUrl();
            formBody = new FormBody.Builder()
                    .add("cookie", userMsg.getToken())
                    .add("nickname", value)
                    .build();
        }

        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder().url(url).post(formBody).build();

        // ProfileUpdateCallback receives the type and the value, so the answer can be matched to
        // the change that was sent.
        client.newCall(request).enqueue(new ProfileUpdateCallback(LoginActivity.this, type, value));
    }
}
