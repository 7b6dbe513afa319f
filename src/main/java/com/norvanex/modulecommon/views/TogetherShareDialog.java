/*
 * Builds a full-width overlay that is added straight to the WindowManager, with a blurred snapshot
 * as its background, so a user can turn a URL into a share code. The constructor inflates and
 * wires the views and fades in the blurred background. When a URL is passed in, it also sends the
 * request at once. show() adds the root view and fades the content in; dismiss() fades it out and
 * removes it. fetchShareCode sends an OkHttp form post. On a reply containing "success" it builds
 * a share link from the returned userid, shows it as Base64 text and a Glide-loaded QR image, and
 * stores it on the host VipActivity. The animating flag keeps show and dismiss animations from
 * overlapping. cancelable decides whether the back key closes the overlay.
 */
package com.norvanex.modulecommon.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.menu.UserSession;
import app.urls.ApiUrls;
import app.util.AppUtils;
import app.util.FileOpener;
import app.util.HashUtils;
import app.util.ScreenUtils;
import app.util.ToastUtils;
import app.util.UuidUtils;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.events.UserMsgBean;
import com.norvanex.modulebase.globalvariable.GlobalConstants;
import com.norvanex.modulecommon.R;
import com.norvanex.modulecommon.activitys.VipActivity;
import com.norvanex.modulefunc.utils.DownloadUtils;
import org.greenrobot.eventbus.EventBus;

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

public class TogetherShareDialog {

    /**
     * Built in initViews and used by show() in addView: full width, with height equal to the full
     * screen height minus heightOffset.
     */
    private WindowManager.LayoutParams layoutParams;
    /**
     * Set true by show() and false as soon as dismiss() starts. The key listener returns this
     * value, so the back key is consumed only while it is true.
     */
    private boolean cancelable;
    private ViewGroup rootView;
    /**
     * Fade-in runs for 200 ms; dismiss() uses half of it, 100 ms.
     */
    private final int animDuration = 200; // 动画时长
    private WindowManager windowManager;
    private ViewGroup contentLayout;
    /**
     * Set when show() or dismiss() begins an animation and cleared in that animation's end
     * listener. Calls made in between return without doing anything.
     */
    private boolean animating;
    private EditText urlInput;
    private TextView passwordText;
    private ImageView qrImage;
    /**
     * Stays null until a fetch succeeds; tv_see parses it into the intent it starts.
     */
    private String shareUrl;
    private int bottomMargin;
    /**
     * The URL last submitted. It feeds both the MD5 sign and the encoded url parameter of the
     * share link.
     */
    String url;
    private Activity activity;
    private Bitmap backgroundBitmap;
    /**
     * Subtracted from the full screen height to size the overlay window.
     */
    private int heightOffset;

    /**
     * The views are built and the request may already be sent here, but nothing shows until show()
     * is called.
     */
    public TogetherShareDialog(Activity v,  Bitmap backgroundBitmap,int heightOffset, String url) {
        activity = v;
        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        this.bottomMargin = bottomMargin;
        this.url = url;
        this.backgroundBitmap=backgroundBitmap;
        this.heightOffset=heightOffset;
        initViews();
        warnIfNotLoggedIn();
    }

    /**
     * origin and to are ints, so only whole alpha values can be given; it is used for a 0 to 1
     * fade.
     */
    private void fadeAlpha(final View view, int origin, int to, int time) {
        // 从某个透明变化到给定透明度
        ValueAnimator o = ValueAnimator.ofFloat(origin, to).setDuration(time);
        o.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float value = (Float) animation.getAnimatedValue();
                view.setAlpha(value);
            }
        });
        o.start();
    }

    /**
     * 模糊处理得到Bitmap
     *
     * @param context 上下文
     * @param bitmap  原图
     * @param value   模糊等级 [1-25)
     * @return Bitmap 返回处理后的跟原图同大小的Bitmap
     */
    public static Bitmap blurBitmap(Context context, Bitmap bitmap, int value) {
        //用需要创建高斯模糊bitmap创建一个空的bitmap
        Bitmap outBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        // 初始化Renderscript，该类提供了RenderScript context，创建其他RS类之前必须先创建这个类，其控制RenderScript的初始化，资源管理，释放
        RenderScript rs = RenderScript.create(context);
        // 创建高斯模糊对象
        ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        // 创建Allocations，此类是将数据传递给RenderScript内核的主要方法，并制定一个后备类型存储给定类型
        Allocation allIn = Allocation.createFromBitmap(rs, bitmap);
        // The output allocation wraps the empty same-size bitmap that receives the blurred pixels.
        Allocation allOut = Allocation.createFromBitmap(rs, outBitmap);
        //设定模糊度(注：Radius最大只能设置25.f)
        blurScript.setRadius(value);
        // Perform the Renderscript
        blurScript.setInput(allIn);
        // forEach runs the blur over every pixel of allIn and writes into allOut.
        blurScript.forEach(allOut);
        // Copy the final bitmap created by the out Allocation to the outBitmap
        allOut.copyTo(outBitmap);
        // recycle the original bitmap
        bitmap.recycle();
        // After finishing everything, we destroy the Renderscript.
        rs.destroy();
        // The returned bitmap is new and the input has been recycled, so callers must not draw the
        // input afterwards.
        return outBitmap;
    }

    /**
     * Turning the drawing cache off and on forces a fresh render. The pixels are copied with
     * createBitmap before the cache is destroyed, so the returned bitmap outlives the cache.
     */
    private Bitmap captureViewBitmap(View v) {
        try {
            v.destroyDrawingCache();
            v.setDrawingCacheEnabled(false);
            v.setDrawingCacheEnabled(true);
            v.buildDrawingCache();
        }catch (Exception e){
            e.printStackTrace();
        }
        Bitmap bitmapScreen = Bitmap.createBitmap(v.getDrawingCache());
        v.destroyDrawingCache();
        return bitmapScreen;
    }

    public  static Bitmap blurBitmapWithRadius(Context context, Bitmap bitmap, int radius){
        // A thin wrapper; radius must lie within the 1 to 25 range that the blur script accepts.
        return blurBitmap(context, bitmap, radius);
    }

    private void warnIfNotLoggedIn() {
        // Only shows a toast; the overlay still builds and can be shown.
        if (UserSession.getUserMsg() == null) {
            ToastUtils.showLongToastResource(activity, R.string.nologin);
        }
    }

    private String saveQrImage(Bitmap bitmap) {
        if (bitmap != null) {
            // A random file name keeps each saved poster from overwriting earlier ones. A null
            // bitmap gives an empty path and saves nothing.
            String picturePathname = UuidUtils.randomId() + ".png";
            String filePath = DownloadUtils.getPicturesDir() + File.separator +picturePathname;
            DownloadUtils.saveBitmap(bitmap, filePath);
            return filePath;
        }
        return "";
    }

    private void fetchShareCode(String shareUrl) {
        UserMsgBean userMsgBean = UserSession.getUserMsg();
        // Without a logged-in user, no request is sent.
        if (userMsgBean == null) {
            ToastUtils.showLongToastResource(activity, R.string.nologin);
            return;
        }
        // The form carries the user's key, the current time in milliseconds, a fixed position of 0
        // and the URL.
        FormBody body = new FormBody.Builder()
                .add("key", userMsgBean.getKey())
                .add("t", System.currentTimeMillis() + "")
                .add("position", "0")
                .add("url", shareUrl)
                .build();

        // Each call builds its own client, with 5-second connect and read timeouts.
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder().url(ApiUrls.getTogetherSetUrl()).post(body).build();
        Call call = client.newCall(request);
        // enqueue runs the request off the main thread, so every view update below goes through
        // runOnUiThread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so it is kept in tmp for both the check and the
                // JSON parse.
                String tmp = response.body().string();
                // A substring test gates the JSON parse. An empty body, or one without "success",
                // shows the not-VIP toast instead.
                if (!TextUtils.isEmpty(tmp) && tmp.contains("success")) {
                    try {
                        JSONObject jsonObject = new JSONObject(tmp);
                        // A reply without userid throws here; the exception is caught and nothing
                        // on screen changes.
                        String userid = jsonObject.getString("userid");
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // sign is the MD5 of the user key joined to the URL; for
                                    // example, key "k" and url "u" hash the string "ku". The URL
                                    // is also UTF-8 URL-encoded into the query.
                                    TogetherShareDialog.this.shareUrl = "yjv://vip:8888/together?userid=" + userid + "&sign=" + HashUtils.md5(userMsgBean.getKey() + url) + "&url=" + URLEncoder.encode(url, "utf-8");
                                    rootView.findViewById(R.id.ll_root).setVisibility(View.VISIBLE);
                                    ((VipActivity) activity).togetherUrl = TogetherShareDialog.this.shareUrl;
                                    // Base64.DEFAULT inserts line breaks and a trailing newline
                                    // into the code text, while the QR request below uses NO_WRAP.
                                    String sb = Base64.encodeToString(TogetherShareDialog.this.shareUrl.getBytes(), Base64.DEFAULT);
                                    passwordText.setText(activity.getString(R.string.usekoling) + sb + activity.getString(R.string.openyj));
                                    // The QR image comes from a server endpoint: the link is
                                    // Base64-encoded without wrapping, then URL-encoded into the
                                    // query.
                                    com.bumptech.glide.Glide.with(activity)
                                            .load(ApiUrls.getQrcodeBuildUrl() +
                                                    URLEncoder.encode(Base64.encodeToString(TogetherShareDialog.this.shareUrl.getBytes(), Base64.NO_WRAP), "utf-8") +
                                                    "&label=exampleapp&logo=0&labelalignment=center&foreground=%23728195&background=%23f5f5f5&size=300&padding=10&logosize=50&labelfontsize=14&errorcorrection=medium")
                                            .into(new com.bumptech.glide.request.target.SimpleTarget<Drawable>() {

                                                @Override
                                                public void onResourceReady(Drawable resource, com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                                                    qrImage.setImageDrawable(resource);
                                                }
                                            });
                                    ToastUtils.showLongToastResource(activity, R.string.dlansuccess);
                                    // After success the OK button, the input and the help link are
                                    // hidden, leaving only the result actions.
                                    rootView.findViewById(R.id.tv_ok).setVisibility(View.INVISIBLE);
                                    urlInput.setVisibility(View.INVISIBLE);
                                    rootView.findViewById(R.id.tv_que).setVisibility(View.INVISIBLE);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }

                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                } else {
                    // Any reply that fails the success check reports the user as not VIP.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showLongToastResource(activity, R.string.you_are_not_vip);
                        }
                    });
                }
            }
        });
    }


    private void showBlurBackground(Bitmap contentBitmap) {
        // A same-size copy is blurred at radius 24, just under the 25 maximum. The content starts
        // fully transparent and fades in.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(contentBitmap, contentBitmap.getWidth(), contentBitmap.getHeight(), false);
        Bitmap afterBlurBitmap = TogetherShareDialog.blurBitmapWithRadius(activity, scaledBitmap, 24);
        contentLayout.setAlpha(0);
        contentLayout.setBackgroundDrawable(new BitmapDrawable(afterBlurBitmap));
        fadeAlpha(contentLayout, 0, 1, animDuration);
    }

    private void animateAlpha(final View view, float from, float to, int duration, boolean zoomOut) {
        // The end listener clears animating, which completes the pairing with show().
        ValueAnimator o = ValueAnimator.ofFloat(from, to).setDuration(duration);
        o.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float value = (Float) animation.getAnimatedValue();
                view.setAlpha(value);
            }
        });
        o.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
            }
        });
        o.start();
    }

    public void dismiss() {
        // Ignored while an animation runs. Otherwise it fades out over 100 ms and stops back-key
        // handling.
        if (!animating) {
            animating = true;
            animateAlphaAndRemove(contentLayout, 1, 0, animDuration / 2, true);
            cancelable = false;
        }
    }

    public void animateAlphaAndRemove(final View view, float from, float to, int duration, boolean zoomOut) {
        ValueAnimator o = ValueAnimator.ofFloat(from, to).setDuration(duration);
        o.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float value = (Float) animation.getAnimatedValue();
                view.setAlpha(value);
            }
        });
        o.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                try {
                    // The root view leaves the window only after the fade ends.
                    // removeViewImmediate throws if the view was never added, and that exception
                    // is caught.
                    windowManager.removeViewImmediate(rootView);
                }catch (Exception e){
                    e.printStackTrace();
                }
                animating = false;
            }
        });
        o.start();
    }

    public void initViews() {
        rootView = (ViewGroup) View.inflate(activity, R.layout.dialog_together_icon, null);
        contentLayout = rootView.findViewById(R.id.linearLayout);
        // Needs a non-null bitmap from the caller.
        showBlurBackground(backgroundBitmap);

        urlInput = rootView.findViewById(R.id.et_url);
        // A URL passed in fills the input and starts the request at once, even before show().
        if(!TextUtils.isEmpty(url)) {
            urlInput.setText(url);
            fetchShareCode(url);
        }
        passwordText = rootView.findViewById(R.id.tv_kouling);
        rootView.findViewById(R.id.tv_sharekouling).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code text stays empty until a fetch succeeds, so copying is refused until
                // then.
                String passwordTextString = passwordText.getText().toString();
                if (TextUtils.isEmpty(passwordTextString)) {
                    ToastUtils.showLongToastResource(activity, R.string.nourltip);
                } else {
                    AppUtils.copyText(activity, passwordTextString, activity.getString(R.string.copyok));
                }
            }
        });
        qrImage = rootView.findViewById(R.id.tv_url);

        rootView.findViewById(R.id.tv_copy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Captures the ll_poster view, saves it as a PNG and hands the file to FileOpener
                // to share.
                Bitmap bitmap = captureViewBitmap(rootView.findViewById(R.id.ll_poster));
                if (bitmap != null) {
                    try {
                        String localSaveUrl = saveQrImage(bitmap);
                        File locFile = new File(localSaveUrl);
                        FileOpener fileOpener = new FileOpener(activity);
                        fileOpener.shareFile(locFile.getName(), locFile.getPath());
                    } catch (Exception e) {
                        ToastUtils.showShortToast(activity, "fail");
                        e.printStackTrace();
                    }
                }
            }
        });

        rootView.findViewById(R.id.tv_see).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host's stored link is cleared after the link is opened.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(shareUrl));
                activity.startActivity(intent);
                ((VipActivity) activity).togetherUrl = "";
            }
        });

        rootView.findViewById(R.id.tv_que).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A sticky event asks the home screen to open the help URL; then the overlay
                // closes and the host activity finishes.
                EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.TOURL, GlobalConstants.HELP_URL));
                dismiss();
                activity.finish();
            }
        });

        rootView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        rootView.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is updated before the request so the sign uses the newly entered URL.
                // Empty input focuses the field and raises the keyboard instead.
                String url = urlInput.getText().toString();
                TogetherShareDialog.this.url = url;
                if (TextUtils.isEmpty(url)) {
                    urlInput.requestFocus();
                    ((InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(urlInput, 0);
                } else {
                    fetchShareCode(url);
                }
            }
        });
        // contentLayout must sit in a ConstraintLayout for setMargin's cast to succeed.
        setMargin(bottomMargin);
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        // For example, a full screen height of 2400 with an offset of 100 gives a 2300-pixel
        // window.
        layoutParams.height = ScreenUtils.getFullScreenHeight(activity) - heightOffset;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.gravity = Gravity.CENTER;
        // Taps that reach the root without being taken by a child close the overlay.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back dismisses only while cancelable is true; the return value decides whether
                // the key is consumed.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (cancelable) {
                        dismiss();
                    }
                }
                return cancelable;
            }
        });
    }

    private void setMargin(int bottomMargin) {
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) contentLayout.getLayoutParams();
        layoutParams.bottomMargin = bottomMargin;
        contentLayout.setLayoutParams(layoutParams);
    }

    public void show() {
        // cancelable is set before the animating check, so a show() that is ignored still turns
        // back-key handling on.
        cancelable = true;
        if (animating) {
            return;
        }
        animating = true;
        try {
            // Reads the window attributes and applies them again unchanged.
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            activity.getWindow().setAttributes(lp);
            int width = 0;
            int height = 0;

            // 测量项目容器大小
            contentLayout.measure(width, height);
            // Fetched again before addView, even though the constructor already obtained it.
            windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            windowManager.addView(rootView, layoutParams); // 显示浮层

            // animating is cleared when this fade ends. Exceptions thrown by addView are caught by
            // the block around it.
            animateAlpha(contentLayout, 0.f, 1.f, animDuration, true);
            // Focus is requested so the root's key listener receives the back key.
            rootView.setFocusable(true);
            rootView.setFocusableInTouchMode(true);
            rootView.requestFocus();
            rootView.requestFocusFromTouch();
        }catch(Exception et){
            et.printStackTrace();
        }


    }
}
