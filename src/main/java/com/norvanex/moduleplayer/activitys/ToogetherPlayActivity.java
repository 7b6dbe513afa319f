/*
 * Screen that turns a video page URL into a shareable together-watch link. It requires a logged-in
 * user, takes the URL from the launching intent and passes it through UploadClient. Depending on a
 * stored mode value, it then either posts the URL at once or first waits out an eight-second
 * countdown and refreshes that value from the server. A successful POST yields a userid, from
 * which the link, its Base64 share phrase and a remote QR image are built. Users can then copy the
 * phrase, share a snapshot of the poster view or open the link. onCreate must run initViews before
 * applyTheme and fetchTogetherUrl, since both use the views it looks up.
 */
package com.norvanex.moduleplayer.activitys;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.events.UserMsgBean;
import com.norvanex.modulebase.globalvariable.GlobalConstants;
import com.norvanex.modulefunc.activitys.BaseActivity;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.utils.DownloadUtils;
import com.norvanex.modulefunc.utils.SettingsCache;
import com.norvanex.moduleplayer.R;

import app.image.UploadClient;
import app.menu.UserSession;
import app.urls.ApiUrls;
import app.util.ActivityLauncher;
import app.util.AppUtils;
import app.util.FileOpener;
import app.util.HashUtils;
import app.util.StatusBarUtils;
import app.util.ThemeUtils;
import app.util.ToastUtils;
import app.util.UuidUtils;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class ToogetherPlayActivity extends BaseActivity {
    /**
     * Day-mode palette. Each themed call below picks one of these when nightMode is false and a
     * ThemeUtils color otherwise.
     */
    private static final int colorBgLight = Color.parseColor("#F4F6FB");
    private static final int colorWhite = Color.parseColor("#FFFFFF");
    private static final int colorSurfaceLight = Color.parseColor("#F7F8FC");
    private static final int colorInputLight = Color.parseColor("#F5F7FC");
    private static final int colorBorderLight = Color.parseColor("#DCE3F1");
    private static final int colorTextDark = Color.parseColor("#20243A");
    private static final int colorTextMuted = Color.parseColor("#6F7895");
    private static final int colorHintLight = Color.parseColor("#B2B9D1");
    private static final int colorAccentBlue = Color.parseColor("#4263EB");
    private static final int colorAccentDeep = Color.parseColor("#2447D5");
    private static final int colorBlueTint = Color.parseColor("#EEF3FF");
    private static final int colorPurple = Color.parseColor("#7D5FFF");
    private static final int colorPurpleTint = Color.parseColor("#F3EEFF");
    private static final int colorAmber = Color.parseColor("#F59E0B");
    private static final int colorGreen = Color.parseColor("#1F9A59");
    private static final int colorIndigo = Color.parseColor("#3557E5");
    private static final int colorWhiteTranslucent = Color.parseColor("#24FFFFFF");

    /**
     * View references are looked up once in initViews and then used by applyTheme, the click
     * handlers and the network callbacks.
     */
    private EditText urlInput;
    private View resultView;
    private TextView koulingText;
    private ImageView qrImage;
    private TextView statusText;
    /**
     * The URL to share: first the intent extra, then replaced by the UploadClient result.
     * generateQrCode falls back to it when the given text does not start with http.
     */
    private String pageUrl;
    /**
     * Deep link built after a successful server reply. It stays null until then and is passed
     * as-is when the watch button is tapped.
     */
    private String togetherLink;
    /**
     * Cached by applyTheme so that updateStatusIcon can pick matching status colors later without
     * asking the application again.
     */
    private boolean nightMode;
    /**
     * Ticks left before countdownRetry stops waiting; handleUrlReady sets it to 8.
     */
    private int countdown;
    /**
     * Held for toasts, clipboard copies and activity launches inside anonymous listeners and
     * network callbacks.
     */
    private Context context;

    /**
     * Reads the night-mode flag and paints the page, status bar, navigation bar and every card,
     * text and icon by id. Each helper skips ids the layout lacks. The method ends by resetting
     * the status icon to the amber state.
     */
    private void applyTheme() {
        nightMode = BaseApplication.getAppContext().getNightModeParent();
        int pageBg = nightMode ? ThemeUtils.colorBlack : colorBgLight;

        applyStatusBar(!nightMode, pageBg);
        StatusBarUtils.setStatusBarLightMode(!nightMode, this);
        StatusBarUtils.setStatusBarColor(context, nightMode ? ThemeUtils.colorBlack : Color.WHITE);
        getWindow().setNavigationBarColor(nightMode ? ThemeUtils.colorBlack : Color.WHITE);

        if (contentLayout != null) {
            contentLayout.setBackgroundColor(pageBg);
        }
        if (findViewById(R.id.root) != null) {
            findViewById(R.id.root).setBackgroundColor(pageBg);
        }

        // In night mode the back button and the hero card get border width 0. The other cards keep
        // a 1-wide border in a darker color.
        setCardBackground(findViewById(R.id.iv_back),
                nightMode ? ThemeUtils.colorNearBlack : colorWhite, 22, nightMode ? 0 : 1,
                nightMode ? 0 : colorBorderLight);
        tintIconById(R.id.iv_back, nightMode ? ThemeUtils.colorLight : colorTextDark);
        setTextColorById(R.id.tv_page_title, nightMode ? ThemeUtils.colorLight : colorTextDark);
        setTextColorById(R.id.tv_page_subtitle, nightMode ? ThemeUtils.colorGray : colorTextMuted);

        setCardBackground(findViewById(R.id.layout_hero),
                nightMode ? ThemeUtils.colorBlue : colorAccentBlue, 34, nightMode ? 0 : 1,
                nightMode ? 0 : colorIndigo);
        setCardBackground(findViewById(R.id.tv_hero_badge), colorWhiteTranslucent, 100, 0, 0);
        setTextColorById(R.id.tv_hero_badge, Color.WHITE);
        setTextColorById(R.id.tv_hero_title, Color.WHITE);
        setTextColorById(R.id.tv_hero_desc, Color.parseColor("#D9FFFFFF"));

        setCardBackground(findViewById(R.id.card_input),
                nightMode ? ThemeUtils.colorNearBlack : colorWhite, 28, 1,
                nightMode ? ThemeUtils.colorDark2A : colorBorderLight);
        setTextColorById(R.id.tv_input_title, nightMode ? ThemeUtils.colorLight : colorTextDark);

        setCardBackground(findViewById(R.id.input_shell),
                nightMode ? ThemeUtils.colorDark1A : colorInputLight, 24, 1,
                nightMode ? ThemeUtils.colorDark2A : colorBorderLight);
        setBackgroundWithRadius(findViewById(R.id.input_icon_bg),
                nightMode ? ThemeUtils.colorDark30 : colorBlueTint, 14);
        tintIconById(R.id.v_connet, nightMode ? ThemeUtils.colorBlue : colorAccentBlue);

        if (urlInput != null) {
            urlInput.setTextColor(nightMode ? ThemeUtils.colorLight : colorTextDark);
            urlInput.setHintTextColor(nightMode ? ThemeUtils.colorGray : colorHintLight);
        }
        setBackgroundWithRadius(findViewById(R.id.tv_que),
                nightMode ? ThemeUtils.colorDark30 : colorBlueTint, 18);
        setTextColorById(R.id.tv_que, nightMode ? ThemeUtils.colorGray : colorAccentBlue);

        setBackgroundWithRadius(findViewById(R.id.mll_ok),
                nightMode ? ThemeUtils.colorBlue : colorAccentBlue, 20);
        setTextColorById(R.id.tv_go_text, Color.WHITE);
        tintIconById(R.id.iv_ok, Color.WHITE);

        setTextColorById(R.id.tv_share_title, nightMode ? ThemeUtils.colorLight : colorTextDark);
        setTextColorById(R.id.tv_share_note, nightMode ? ThemeUtils.colorGray : colorTextMuted);

        setCardBackground(findViewById(R.id.mll_qrcode),
                nightMode ? ThemeUtils.colorNearBlack : colorWhite, 30, 1,
                nightMode ? ThemeUtils.colorDark2A : colorBorderLight);
        setCardBackground(findViewById(R.id.mll_copy),
                nightMode ? ThemeUtils.colorNearBlack : colorWhite, 30, 1,
                nightMode ? ThemeUtils.colorDark2A : colorBorderLight);

        setBackgroundWithRadius(findViewById(R.id.qr_icon_bg),
                nightMode ? ThemeUtils.colorDark30 : colorBlueTint, 14);
        tintIconById(R.id.iv_qr_icon, nightMode ? Color.WHITE : colorAccentBlue);
        setTextColorById(R.id.tv_copy, nightMode ? ThemeUtils.colorLight : colorTextDark);
        setTextColorById(R.id.tv_qr_desc, nightMode ? ThemeUtils.colorGray : colorTextMuted);

        setBackgroundWithRadius(findViewById(R.id.copy_icon_bg),
                nightMode ? ThemeUtils.colorDark30 : colorPurpleTint, 14);
        tintIconById(R.id.iv_copy_icon, nightMode ? Color.WHITE : colorPurple);

        setTextColorById(R.id.tv_sharekouling, nightMode ? ThemeUtils.colorLight : colorTextDark);

        // The poster keeps its light colors in both modes, so the snapshot shared by shareCb looks
        // the same whatever the theme.
        setCardBackground(findViewById(R.id.ll_poster), colorSurfaceLight, 24, 1, colorBorderLight);
        setTextColorById(R.id.tv_poster_title, colorTextDark);
        setTextColorById(R.id.tv_poster_tip, colorAccentBlue);
        setCardBackground(findViewById(R.id.tv_kouling),
                nightMode ? ThemeUtils.colorDark30 : Color.parseColor("#F2F5FF"), 24, 1,
                nightMode ? ThemeUtils.colorDark2A : Color.parseColor("#E3E8FA"));
        setTextColorById(R.id.tv_kouling, nightMode ? ThemeUtils.colorLight : colorTextDark);
        setTextColorById(R.id.tv_copy_tip, nightMode ? ThemeUtils.colorGray : colorTextMuted);

        setBackgroundWithRadius(findViewById(R.id.tv_qr_action),
                nightMode ? ThemeUtils.colorBlue : colorAccentBlue, 20);
        setBackgroundWithRadius(findViewById(R.id.tv_copy_action),
                nightMode ? ThemeUtils.colorBlue : colorAccentBlue, 20);
        setTextColorById(R.id.tv_qr_action, Color.WHITE);
        setTextColorById(R.id.tv_copy_action, Color.WHITE);

        setBackgroundWithRadius(findViewById(R.id.tv_see),
                nightMode ? ThemeUtils.colorBlue : colorAccentDeep, 26);
        setTextColorById(R.id.tv_see, Color.WHITE);

        setCardBackground(findViewById(R.id.card_status),
                nightMode ? ThemeUtils.colorNearBlack : colorWhite, 28, 1,
                nightMode ? ThemeUtils.colorDark2A : colorBorderLight);
        setTextColorById(R.id.tv_jiasu, nightMode ? ThemeUtils.colorLight : colorTextDark);
        updateStatusIcon(false);
    }

    /**
     * Renders a view through its drawing cache. The cache is cleared and rebuilt so it reflects
     * the current layout, the bitmap is created from it, and only then is the cache destroyed. A
     * failure while rebuilding is only logged, and the bitmap is still taken from whatever
     * getDrawingCache returns.
     */
    private Bitmap captureView(View view) {
        try {
            view.destroyDrawingCache();
            view.setDrawingCacheEnabled(false);
            view.setDrawingCacheEnabled(true);
            view.buildDrawingCache();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.destroyDrawingCache();
        return bitmap;
    }

    /**
     * Runs once the URL transform returns. When the stored pad point mode value equals 8023 and a
     * URL exists, the URL is posted straight away. With 8023 but an empty pageUrl, nothing further
     * happens. Any other value starts an 8-tick countdown that ends in syncRemainingTime and a
     * delayed post.
     */
    private void handleUrlReady() {
        updateStatusIcon(false);
        if (SettingsCache.getInstance().getPadPointModeValue() == 8023) {
            if (!TextUtils.isEmpty(pageUrl)) {
                statusText.setText(R.string.together_tip7);
                generateQrCode(pageUrl);
            }
        } else {
            statusText.setText(R.string.loading_resources);
            countdown = 8;
            countdownRetry();
        }
    }

    /**
     * Checks for a logged-in user, shows the incoming URL and hands it to UploadClient. The rest
     * of the flow continues in the callback.
     */
    private void fetchTogetherUrl() {
        UserMsgBean userMsgBean = UserSession.getCurrentUser();
        // Without a user it posts a sticky LOGIN event, which EventBus keeps for subscribers that
        // register later. It then opens the main activity and closes this screen.
        if (userMsgBean == null) {
            org.greenrobot.eventbus.EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.LOGIN, ""));
            ActivityLauncher.startMainActivityWithUrl(context, "");
            finish();
            return;
        }

        // The togetherurl extra may be absent, which leaves pageUrl null.
        pageUrl = getIntent().getStringExtra("togetherurl");
        if (!TextUtils.isEmpty(pageUrl)) {
            // URLs containing /admin/image are not shown. The input gets a fixed non-http text
            // instead, which generateQrCode replaces with pageUrl when the user taps OK.
            if (pageUrl.contains("/admin/image")) {
                urlInput.setText("file://sampleapptogether/video");
            } else {
                urlInput.setText(pageUrl);
            }
        }

        // pageUrl is sent even when the extra was empty or missing. Whatever the callback returns
        // becomes the new pageUrl.
        UploadClient.getInstance().sendText(pageUrl, "", new UploadClient.ResultCallback() {
            @Override
            public void onResult(String transformedUrl) {
                pageUrl = transformedUrl;
                handleUrlReady();
            }
        });
    }

    /**
     * Looks up views and wires every click handler. It must run before applyTheme and
     * fetchTogetherUrl.
     */
    private void initViews() {
        urlInput = findViewById(R.id.et_url);
        resultView = findViewById(R.id.hsv_result);
        statusText = findViewById(R.id.tv_jiasu);
        koulingText = (TextView) findViewById(R.id.tv_kouling);
        qrImage = (ImageView) findViewById(R.id.tv_url);

        // The copy card and its action button share one handler. Before a link has been generated
        // the phrase view is empty, so a toast is shown instead of copying.
        View.OnClickListener copyCb = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String line = koulingText.getText().toString();
                if (TextUtils.isEmpty(line)) {
                    ToastUtils.showLongToastResource(context, R.string.nourltip);
                    return;
                }
                AppUtils.copyText(context, line, context.getString(R.string.copyok));
            }
        };
        findViewById(R.id.mll_copy).setOnClickListener(copyCb);
        findViewById(R.id.tv_copy_action).setOnClickListener(copyCb);

        // The QR card and its action button share this handler. It snapshots the poster view,
        // writes it as a PNG and offers it through FileOpener. Any exception while saving or
        // sharing ends in a save-failed toast.
        View.OnClickListener shareCb = new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Bitmap bm = captureView(findViewById(R.id.ll_poster));
                if (bm != null) {
                    try {
                        // pathname is the PNG written by saveBitmapToFile; FileOpener receives its
                        // file name and full path.
                        String pathname = saveBitmapToFile(bm);
                        File file = new File(pathname);
                        FileOpener fileOpener = new FileOpener(context);
                        fileOpener.shareFile(file.getName(), file.getPath());
                    } catch (Exception e) {
                        ToastUtils.showShortToastResource(context, R.string.save_sd_card_fail);
                        e.printStackTrace();
                    }
                }
            }
        };
        findViewById(R.id.mll_qrcode).setOnClickListener(shareCb);
        findViewById(R.id.tv_qr_action).setOnClickListener(shareCb);

        // togetherLink is set only by a successful reply in generateQrCode, which is also when
        // this button is made visible.
        findViewById(R.id.tv_see).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.startVideoTogetherActivity(context, togetherLink);
            }
        });

        // Posts a sticky TOURL event carrying the help URL, then closes. Because the event is
        // sticky, it stays available after this activity finishes.
        findViewById(R.id.tv_que).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                org.greenrobot.eventbus.EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.TOURL, GlobalConstants.HELP_URL));
                finish();
            }
        });

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Empty input focuses the field and asks for the soft keyboard. Otherwise the status goes
        // back to amber and loading before the typed text is posted.
        findViewById(R.id.mll_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String urlText = urlInput.getText().toString();
                if (TextUtils.isEmpty(urlText)) {
                    urlInput.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.showSoftInput(urlInput, 0);
                    }
                    return;
                }
                updateStatusIcon(false);
                statusText.setText(R.string.loading_resources);
                generateQrCode(urlText);
            }
        });

    }

    /**
     * Names the file with a random id plus .png inside the pictures directory and saves the bitmap
     * there. For a null bitmap it writes nothing and returns an empty string.
     */
    private String saveBitmapToFile(Bitmap bm) {
        String filePathNew = "";
        if (bm != null) {
            String id = UuidUtils.randomId();
            String filePath = id + ".png";
            filePathNew = DownloadUtils.getPicturesDir() + File.separator + filePath;
            DownloadUtils.saveBitmap(bm, filePathNew);
        }
        return filePathNew;
    }

    /**
     * Posts the URL with the user key, a millisecond timestamp and position 0 to the together
     * endpoint, using 5-second connect and read timeouts. A reply whose body contains success is
     * parsed for userid; any other reply shows the not-VIP toast and keeps the amber icon. A
     * network failure does nothing, so the status stays on its loading text.
     */
    private void generateQrCode(String nurl) {
        // Any text not starting with http, such as the placeholder set in fetchTogetherUrl, is
        // replaced by pageUrl.
        if (!nurl.startsWith("http")) {
            nurl = pageUrl;
        }
        // Final copy of the URL actually sent, so the UI callback signs and encodes the same value
        // that went to the server.
        final String postedUrl = nurl;
        UserMsgBean user = UserSession.getCurrentUser();
        if (user == null) {
            ToastUtils.showLongToastResource(context, R.string.nologin);
            return;
        }
        FormBody formBody = new FormBody.Builder()
                .add("key", user.getKey())
                .add("t", "" + System.currentTimeMillis())
                .add("position", "0")
                .add("url", nurl)
                .build();
        OkHttpClient okHttpClient = new OkHttpClient().newBuilder().connectTimeout(5, TimeUnit.SECONDS).readTimeout(5, TimeUnit.SECONDS).build();
        Request request = new Request.Builder()
                .url(ApiUrls.getTogetherSetUrl())
                .post(formBody)
                .build();
        // Callbacks arrive off the main thread, so every view change is wrapped in runOnUiThread.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The whole body is read once. The success test is a plain substring match on the
                // text, not a check of a JSON field.
                String result = response.body().string();
                if (!TextUtils.isEmpty(result) && result.contains("success")) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // A missing userid throws JSONException, which is only logged and leaves
                        // the screen unchanged.
                        final String userid = jsonObject.getString("userid");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The link and its sign are built from the posted URL
                                    String sign = HashUtils.md5(user.getKey() + postedUrl);
                                    // The link carries the userid, the sign and the URL-encoded
                                    // posted URL. Encoding keeps the posted URL's own ? and & from
                                    // splitting the link's parameters. If encoding throws, the
                                    // catch below leaves togetherLink and the views untouched.
                                    togetherLink = "yjv://vip:8888/together?userid=" + userid + "&sign=" + sign + "&url=" + URLEncoder.encode(postedUrl, "utf-8");
                                    // Flag 0 is Base64.DEFAULT, which wraps long output and ends
                                    // with a newline. The encoded link is placed between two
                                    // string resources to form the copyable phrase.
                                    String txt = Base64.encodeToString(togetherLink.getBytes(), 0);
                                    String usekoling = getString(R.string.usekoling);
                                    String openyj = getString(R.string.openyj);
                                    koulingText.setText(usekoling + txt + openyj);
                                    // The QR image is fetched from a remote builder with the same
                                    // encoded link as its text, and SimpleTarget puts the loaded
                                    // drawable into qrImage.
                                    com.bumptech.glide.Glide.with(ToogetherPlayActivity.this).load("https://admin.sampleapp.example/qrcode/build?text=" + Base64.encodeToString(togetherLink.getBytes(), 0)
                                            + "&label=sampleapp" + "&logo=0" + "&labelalignment=center" + "&foreground=%23728195" + "&background=%23f5f5f5" + "&size=300" + "&padding=10" + "&logosize=50" + "&labelfontsize=14" + "&errorcorrection=medium").into
                                            (new com.bumptech.glide.request.target.SimpleTarget<Drawable>() {
                                                @Override
                                                public void onResourceReady(Drawable drawable, com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                                                    qrImage.setImageDrawable(drawable);
                                                }
                                            });
                                    // Success reveals the result area and the watch button and
                                    // turns the status icon green.
                                    ToastUtils.showLongToastResource(context, R.string.dlansuccess);
                                    resultView.setVisibility(View.VISIBLE);
                                    statusText.setText(R.string.together_tip1);
                                    updateStatusIcon(true);
                                    findViewById(R.id.tv_see).setVisibility(View.VISIBLE);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showLongToastResource(context, R.string.you_are_not_vip);
                            updateStatusIcon(false);
                        }
                    });
                }
            }
        });
    }

    /**
     * Null-safe: ids missing from the layout are skipped.
     */
    private void setTextColorById(int id, int color) {
        TextView textView = (TextView) findViewById(id);
        if (textView != null) {
            textView.setTextColor(color);
        }
    }

    /**
     * Asks the server for a time value, stores it as the pad point mode through SettingsCache,
     * then posts the current input text. Failed calls and replies without success are ignored,
     * which leaves only the delayed post queued by countdownRetry.
     */
    private void syncRemainingTime() {
        UserMsgBean user = UserSession.getCurrentUser();
        if (user == null) {
            ToastUtils.showLongToastResource(context, R.string.nologin);
            return;
        }
        String t = "" + System.currentTimeMillis();
        // Sign: lower-case md5 over key, timestamp, salt and the lower-case md5 of the key
        String sign = HashUtils.md5(user.getKey() + t + "YOUR_SIGN_SALT" + HashUtils.md5(user.getKey()).toLowerCase()).toLowerCase();
        FormBody formBody = new FormBody.Builder()
                .add("key", user.getKey())
                .add("t", "" + System.currentTimeMillis())
                .add("sign", sign)
                .build();
        OkHttpClient okHttpClient = new OkHttpClient().newBuilder().connectTimeout(5, TimeUnit.SECONDS).readTimeout(5, TimeUnit.SECONDS).build();
        Request request = new Request.Builder()
                .url(ApiUrls.getSetTempVipUrl())
                .post(formBody)
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                if (!TextUtils.isEmpty(result) && result.contains("success")) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String time = jsonObject.getString("time");
                        // Integer.parseInt throws on a non-numeric time; the catch logs it and
                        // skips the post below. When it succeeds, this post together with the
                        // delayed one in countdownRetry means the URL can be posted twice.
                        SettingsCache.getInstance().setPadPointMode(Integer.parseInt(time));
                        generateQrCode(urlInput.getText().toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Rounded fill without a border: setCardBackground with border width and color both 0.
     */
    private void setBackgroundWithRadius(View view, int color, int radius) {
        setCardBackground(view, color, radius, 0, 0);
    }

    /**
     * Builds a rounded, optionally stroked rectangle through ThemeUtils. A null view is skipped,
     * so a layout lacking an id does not crash.
     */
    private void setCardBackground(View view, int color, int radius, int borderWidth, int borderColor) {
        if (view == null) {
            return;
        }
        view.setBackground(ThemeUtils.createStrokedRect(color, radius, borderWidth, borderColor));
    }

    /**
     * Tints the image by color filter; ids missing from the layout are skipped.
     */
    private void tintIconById(int viewId, int color) {
        ImageView imageView = (ImageView) findViewById(viewId);
        if (imageView != null) {
            imageView.setColorFilter(color);
        }
    }

    /**
     * Green for success and amber otherwise, each in a night or day shade chosen by the cached
     * nightMode. The icon on top always stays white.
     */
    private void updateStatusIcon(boolean success) {
        int tintColor = success ? (nightMode ? ThemeUtils.colorGreen : colorGreen)
                : (nightMode ? ThemeUtils.colorAmber : colorAmber);
        setBackgroundWithRadius(findViewById(R.id.status_icon_bg), tintColor, 20);
        tintIconById(R.id.together_huojian, Color.WHITE);
    }

    /**
     * Each call with countdown above 0 decrements it and reschedules itself one second later on
     * the status view. Starting from 8, it runs with 8, 7, ... 1, so about eight seconds later the
     * call with 0 runs syncRemainingTime. One more second later, it posts pageUrl.
     */
    public void countdownRetry() {
        if (countdown > 0) {
            statusText.setText(getString(R.string.loading_resources));
            countdown--;
            statusText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    countdownRetry();
                }
            }, 1000);
        } else {
            syncRemainingTime();
            // This post does not wait for syncRemainingTime's reply. It is queued one second after
            // that request goes out, whatever the outcome.
            statusText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    generateQrCode(pageUrl);
                }
            }, 1000);
        }
    }

    @Override
    protected void onCreate(Bundle bd) {
        // context is assigned before super.onCreate, so it is already set while the base class's
        // onCreate runs.
        context = this;
        super.onCreate(bd);
        super.setContentView(R.layout.activity_together);
        // Order matters: applyTheme colors views found by initViews, and fetchTogetherUrl writes
        // into urlInput.
        initViews();
        applyTheme();
        fetchTogetherUrl();
    }
}
