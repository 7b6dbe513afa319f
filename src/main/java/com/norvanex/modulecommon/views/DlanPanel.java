/*
 * Shows a blurred overlay panel that is added directly to the activity's WindowManager. In it the
 * user sees a server-supplied address and can send a URL back to the server. The constructor
 * builds the views through initViews and immediately fires requestDlanUrl, whose response fills
 * the address text on the UI thread; the OK button posts the entered URL through submitUrl. show
 * attaches the root view and fades it in, and dismiss fades it out and removes it. The animating
 * flag keeps these fades from overlapping, and cancelable gates the back key.
 */
package com.norvanex.modulecommon.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.norvanex.modulebase.events.UserMsgBean;
import com.norvanex.modulecommon.R;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

import app.urls.ApiUrls;
import app.menu.UserSession;
import app.util.AppUtils;
import app.util.ScreenUtils;
import app.util.ToastUtils;

public class DlanPanel {

    private Activity activity;
    private ViewGroup contentView;
    /**
     * True while a show or dismiss fade runs; it is cleared in the animators' end listeners, so a
     * second show or dismiss during a fade is ignored.
     */
    private boolean animating;
    /**
     * Set true by show and false by dismiss. The back key only dismisses while it is true, and key
     * events are only consumed while it is true.
     */
    private boolean cancelable;
    /**
     * Built in initViews and used by show when the root view is added to the window.
     */
    private WindowManager.LayoutParams layoutParams;
    private WindowManager windowManager;
    private ViewGroup rootView;
    private int bottomOffset, bottomMargin;
    private int savedIndex = -1;
    /**
     * Fade-in time in milliseconds for both the background and the show animation; dismiss uses
     * its own 100 ms.
     */
    private final int animDuration = 200;
    /**
     * Passed through showBlurredBackground during initViews to become the panel's blurred
     * background.
     */
    private Bitmap backgroundBitmap;
    private EditText urlInput;
    private TextView urlText;
    /**
     * Initial text for the input field; the network callbacks declare their own local url
     * variables.
     */
    String url;
    boolean ready = false;


    /**
     * initViews runs before requestDlanUrl so that urlText exists when the asynchronous response
     * arrives; nothing is visible until show() is called.
     */
    public DlanPanel(Activity ctx, Bitmap bgBitmap, int offset, String url) {
        this.activity = ctx;
        this.windowManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        this.bottomMargin = bottomMargin;
        this.url = url;
        backgroundBitmap = bgBitmap;
        this.bottomOffset = offset;
        initViews();
        requestDlanUrl();
    }

    /**
     * Fades the view's alpha from startValue to endValue over duration ms. Unlike fadeIn, it has
     * no end listener, so it does not touch the animating flag.
     */
    private void animateAlpha(final View view, int startValue, int endValue, int duration) {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(startValue, endValue);
        valueAnimator.setDuration(duration);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final float animValue = (float) animation.getAnimatedValue();
                view.setAlpha(animValue);
            }
        });
        valueAnimator.start();
    }

    /**
     * Runs a RenderScript Gaussian blur of radius r into a new ARGB_8888 bitmap of the same size,
     * then recycles the input and destroys the RenderScript context, so callers must not use the
     * passed bitmap afterwards. ScriptIntrinsicBlur accepts radii above 0 up to 25.
     */
    public static Bitmap blurBitmap(Context context, Bitmap bitmap, int r) {
        Bitmap outBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        RenderScript rs = RenderScript.create(context);
        ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        Allocation inAlloc = Allocation.createFromBitmap(rs, bitmap);
        Allocation outAlloc = Allocation.createFromBitmap(rs, outBitmap);
        blurScript.setRadius(r);
        blurScript.setInput(inAlloc);
        blurScript.forEach(outAlloc);
        outAlloc.copyTo(outBitmap);
        bitmap.recycle();
        rs.destroy();
        return outBitmap;
    }


    /**
     * Alias of blurBitmap, with the same recycling of its input.
     */
    public static Bitmap blur(Context context, Bitmap bitmap, int radius) {
        return blurBitmap(context, bitmap, radius);
    }

    /**
     * Posts the user's key and the current millisecond timestamp to ApiUrls.getDlanPlaceUrl() with
     * 5-second connect and read timeouts; without a logged-in user it only shows a toast and sends
     * nothing.
     */
    private void requestDlanUrl() {
        UserMsgBean userMsgBean = UserSession.getCurrentUser();
        if (userMsgBean == null) {
            ToastUtils.showLongToastResource(activity, R.string.nologin);
            return;
        }
        FormBody body = new FormBody.Builder()
                .add("key", userMsgBean.getKey())
                .add("t", System.currentTimeMillis() + "")
                .build();

        OkHttpClient client = new OkHttpClient().newBuilder().connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS).build();
        Request request = new Request.Builder()
                .url(ApiUrls.getDlanPlaceUrl())
                .post(body)
                .build();
        Call call = client.newCall(request);
        // enqueue runs the callback on an OkHttp worker thread, which is why every view or toast
        // update is posted with runOnUiThread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body and closes it; it can only be called once per
                // response.
                String res = response.body().string();
                // Only a body containing the substring "url" is parsed as JSON and its url field
                // shown; an empty body or one without that substring gives the not-VIP toast. A
                // body that mentions "url" but fails to parse only logs the exception.
                if (!TextUtils.isEmpty(res) && res.contains("url")) {
                    try {
                        JSONObject jsonObj = new JSONObject(res);
                        String url = jsonObj.getString("url");
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                urlText.setText(url);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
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


    /**
     * Uses the same request shape and timeouts as requestDlanUrl, plus the entered url, posted to
     * getDlanSetUrl(). The reply is judged only by whether it contains "success".
     */
    private void submitUrl(String url) {
        UserMsgBean userMsgBean = UserSession.getCurrentUser();
        if (userMsgBean == null) {
            ToastUtils.showLongToastResource(activity, R.string.nologin);
            return;
        }
        FormBody body = new FormBody.Builder()
                .add("key", userMsgBean.getKey())
                .add("t", System.currentTimeMillis() + "")
                .add("url", url)
                .build();

        OkHttpClient client = new OkHttpClient().newBuilder().connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS).build();
        Request request = new Request.Builder()
                .url(ApiUrls.getDlanSetUrl())
                .post(body)
                .build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                // Both outcomes end in a toast, so the whole check runs on the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(res) && res.contains("success")) {
                            ToastUtils.showLongToastResource(activity, R.string.dlansuccess);
                        } else {
                            ToastUtils.showLongToastResource(activity, R.string.you_are_not_vip);
                        }
                    }
                });
            }
        });
    }

    /**
     * Scales the bitmap to its own width and height without filtering, blurs the copy with radius
     * 24 and sets the result as the content view's background.
     */
    private void showBlurredBackground(Bitmap bitmap) {
        int originalWidth = bitmap.getWidth();
        int originalHeight = bitmap.getHeight();
        Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, originalWidth, originalHeight, false);
        bitmap = blur(activity, resizedBitmap, 24);
        // Alpha is set to 0 first so the following fade starts from fully transparent.
        contentView.setAlpha(0f);
        contentView.setBackgroundDrawable(new BitmapDrawable(bitmap));
        animateAlpha(contentView, 0, 1, animDuration);
    }

    /**
     * Fades like animateAlpha, but clears animating when the fade ends, which lets show and
     * dismiss run again.
     */
    private void fadeIn(final View view, float fromAlpha, float toAlpha, int duration, boolean afterShow) {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(fromAlpha, toAlpha);
        valueAnimator.setDuration(duration);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final float animValue = (float) animation.getAnimatedValue();
                view.setAlpha(animValue);
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
            }
        });
        valueAnimator.start();
    }


    /**
     * Ignored while any fade is running. Otherwise it marks a fade in progress, stops the back key
     * from dismissing again and fades out over 100 ms before removing the window view.
     */
    public void dismiss() {
        if (!this.animating) {
            this.animating = true;
            cancelable = false;
            fadeOutAndRemove(contentView, 1, 0, 100, true);
        }
    }

    public void fadeOutAndRemove(final View view, float fromAlpha, float toAlpha, int duration, boolean afterShow) {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(fromAlpha, toAlpha);
        valueAnimator.setDuration(duration);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final float animValue = (float) animation.getAnimatedValue();
                view.setAlpha(animValue);
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // removeViewImmediate throws if rootView is not attached to the window; the
                // exception is only logged, so animating is still reset afterwards.
                try {
                    windowManager.removeViewImmediate(rootView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                animating = false;
            }
        });
        valueAnimator.start();
    }

    /**
     * Inflates dialog_dlanpc_icon, wires its buttons and prepares the window parameters; it does
     * not attach anything to the window, which show does.
     */
    public void initViews() {
        rootView = (ViewGroup) View.inflate(activity, R.layout.dialog_dlanpc_icon, null);
        contentView = rootView.findViewById(R.id.linearLayout);
        showBlurredBackground(backgroundBitmap);

        urlInput = rootView.findViewById(R.id.et_url);
        if (!TextUtils.isEmpty(url))
            urlInput.setText(url);

        urlText = rootView.findViewById(R.id.tv_url);
        // Copying is skipped while the address text is still empty, for example before the request
        // has returned.
        rootView.findViewById(R.id.tv_copy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = urlText.getText().toString();
                if (TextUtils.isEmpty(message)) return;
                AppUtils.copyText(activity,
                        message, activity.getString(R.string.copysuccess));
            }
        });

        // Replaces the tapped label's own text with the usage hint.
        rootView.findViewById(R.id.tv_que).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView textView = (TextView) v;
                textView.setText("1.资源嗅探界面投放按钮  2.视频库投放按钮");
            }
        });

        rootView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Empty input focuses the field and opens the soft keyboard instead of sending; any other
        // text is submitted as is.
        rootView.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String path = urlInput.getText().toString();
                if (TextUtils.isEmpty(path)) {
                    //弹出键盘
                    urlInput.requestFocus();
                    InputMethodManager imm = (InputMethodManager)
                            activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(urlInput, 0);
                    return;
                }
                submitUrl(path);
            }
        });

        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) contentView.getLayoutParams();
        params.bottomMargin = bottomMargin;
        contentView.setLayoutParams(params);

        layoutParams = new WindowManager.LayoutParams();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The height is the full screen height minus bottomOffset, e.g. 2340 px with an offset of
        // 200 gives a centred 2140 px window.
        layoutParams.height = ScreenUtils.getFullScreenHeight(activity) - bottomOffset;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.gravity = Gravity.CENTER;
        // A tap on the root that reaches it rather than a clickable child dismisses the panel.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Key events arrive here only once rootView has focus, which show requests. Returning
        // cancelable consumes every key, not just back, while the panel is cancelable.
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (KeyEvent.KEYCODE_BACK == keyCode && cancelable) {
                    dismiss();
                }
                return cancelable;
            }
        });
    }

    /**
     * cancelable is set even when a fade is running and show returns without attaching.
     */
    public void show() {
        cancelable = true;
        if (!this.animating) {
            this.animating = true;
            try {
                WindowManager.LayoutParams attr = this.activity.getWindow().getAttributes();
                this.activity.getWindow().setAttributes(attr);
                this.contentView.measure(0, 0);
                this.windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
                this.windowManager.addView(rootView, layoutParams);
                fadeIn(contentView, 0, 1, animDuration, true);
                // Focus is requested after addView so that the key listener set in initViews
                // receives the back key.
                rootView.setFocusable(true);
                rootView.setFocusableInTouchMode(true);
                rootView.requestFocus();
                rootView.requestFocusFromTouch();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


}
