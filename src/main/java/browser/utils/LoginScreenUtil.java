/*
 * Builds and drives a full-screen login dialog with four views: account entry, password, SMS code,
 * and a register view that shows a key with a countdown. show() creates the dialog and stores the
 * caller's CallBack. The view fields must be assigned before showStep, applyTheme or the action
 * methods run, because showStep and the actions dereference them without null checks. The action
 * methods checkAccount, loginWithPassword, sendSmsCode, verifyCode and startRegister read the text
 * fields and pass this instance to a response callback object. mCurrentStep, mWxLoginKey and
 * mWxLoginTime are shared among showStep, the back-key listener, startRegister, requestLoginKey
 * and countdownWxLogin.
 */
package browser.utils;

import android.animation.Animator;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import anim.AnimatorFactory;
import per.goweii.anylayer.AnyLayer;
import app.prefs.BrowserSettings;
import app.urls.ApiUrls;
import app.util.CryptoUtils;
import app.util.ScreenUtils;

import com.geek.thread.GeekThreadPools;
import com.kongzue.dialog.v3.MessageDialog;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.utils.CloudApiClient;
import com.norvanex.modulemain.R;

import java.util.UUID;

import per.goweii.anylayer.Layer;
import per.goweii.anylayer.dialog.DialogLayer;

public class LoginScreenUtil {

    /**
     * Every dialog call casts this to AppCompatActivity, so it must be one. getInstance keeps the
     * context from the call that created the instance.
     */
    final Context mContext;

    /**
     * Set by show(). The back-key listener dismisses it at step 1, and countdownWxLogin dismisses
     * it on expiry when it is non-null.
     */
    DialogLayer mLoginLayer;


    EditText editPassword;

    View viewAccount;
    View viewPassword;
    View viewCode;
    View llWxReg;

    /**
     * Seconds left for the register key. Each countdown tick decrements it before showing it, so
     * starting from 480 the first text shows 479, and the expiry branch runs only once the value
     * has dropped below zero.
     */
    private int mWxLoginTime;

    /**
     * Register key. Null or empty means no key is active: requestLoginKey and countdownWxLogin
     * then return at once, and startRegister makes a new key. Expiry sets it to an empty string,
     * which also stops the countdown loop.
     */
    String mWxLoginKey;
    /**
     * Caller's receiver; each call to show() replaces it.
     */
    CallBack mCb;
    /**
     * Instance shared by getInstance, held until clearInstance drops it.
     */
    static LoginScreenUtil mInstance;
    EditText editCode;
    EditText editUserName;

    /**
     * Chooses in loginWithPassword between register and loginByPassword, which take the same
     * password and name arguments. It is false until set.
     */
    boolean isRegister = false;

    String mSign;
    
    // 当前步骤：1=输入账号，2=输入密码，3=验证码登录，4=注册
    int mCurrentStep = 1;
    
    // 控件引用（用于样式设置）
    View clRoot;
    View vBubble1;
    View vBubble2;
    View scrollView;
    View llWxStep1;
    View llWxStep2;
    View ivWxCopy;
    
    // 进度指示器控件
    android.widget.ProgressBar stepProgress;
    TextView stepDot1;
    TextView stepDot2;
    
    // 文本控件引用
    TextView tvHello;
    TextView tvWelcome;
    TextView tvStep1;
    TextView tvStep2;
    TextView tvShortcutLogin;
    TextView tvWechat;
    TextView tvQq;
    TextView tvHuawei;
    TextView tvInputPwdTitle;
    TextView tvPwdLabel;
    TextView tvCodeLoginTitle;
    TextView tvCodeLabel;
    TextView tvAccountDisplay;
    TextView tvAccountDisplay2;
    TextView tvAgreementPrefix;
    TextView tvAgreementAnd;
    TextView tvService;
    TextView tvYinsi;
    TextView tvWxLoginTitle;
    TextView tvWxStep1Title;
    TextView tvWxStep2Title;
    TextView tvWxAccountName;
    TextView tvWxStep2Hint;
    TextView tvTime;
    TextView tvKey;
    TextView tvInputAccountTitle;
    TextView tvAccountHint;
    TextView tvError;
    TextView tvAccountLabel;
    TextView tvGetCode;

    /**
     * Passing null or a non-TextView does nothing, because instanceof is false for both, so
     * findViewById results can be passed straight in. parseColor throws IllegalArgumentException
     * on a malformed string.
     */
    private void setTextColorFromHex(View view, String color) {
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(android.graphics.Color.parseColor(color));
        }
    }

    /**
     * Gives the field its own new rounded drawable with white text and a grey hint, so fields
     * never share one drawable's state. A null field is skipped.
     */
    private void styleEditText(EditText editText, int backgroundColor, float cornerRadius) {
        if (editText == null) return;
        android.graphics.drawable.GradientDrawable bg = new android.graphics.drawable.GradientDrawable();
        bg.setColor(backgroundColor);
        bg.setCornerRadius(cornerRadius);
        editText.setBackground(bg);
        editText.setTextColor(android.graphics.Color.WHITE);
        editText.setHintTextColor(android.graphics.Color.parseColor("#9CA3AF"));
    }

    /**
     * Same rounded fill as styleEditText, without text colors. A null view is skipped, so results
     * of findViewById can be passed in directly.
     */
    private void setRoundedBackground(View view, int backgroundColor, float cornerRadius) {
        if (view == null) return;
        android.graphics.drawable.GradientDrawable bg = new android.graphics.drawable.GradientDrawable();
        bg.setColor(backgroundColor);
        bg.setCornerRadius(cornerRadius);
        view.setBackground(bg);
    }

    /**
     * Only stores the context. Views and state are filled in later, so the action methods must not
     * run before the views are bound.
     */
    public LoginScreenUtil(Context c) {
        mContext = c;
    }

    /**
     * Only the code is required to be non-empty. The trimmed account is encrypted with CryptoUtils
     * under the fixed key literal, then sent together with the code through fetchSignature. The
     * plain account goes to SmsCodeCheckCallback along with this instance. No wait dialog is shown
     * here.
     */
    final void verifyCode() {

        String code = editCode.getText().toString().trim();
        String ac = editUserName.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            TipDialog.show((AppCompatActivity) mContext, mContext.getString(R.string.please_input_code),
                    TipDialog.TYPE.WARNING);
            return;
        }

        String user = CryptoUtils.encrypt(ac, "YOUR_16BYTE_KEY_");
        CloudApiClient.getInstance().fetchSignature(user,
                code,
                new SmsCodeCheckCallback(this, ac));
    }

    /**
     * Only the password is checked for emptiness here; checkAccount checks the account before step
     * 2 is reached. The password is passed before the name in both requests.
     */
    final void loginWithPassword() {
        String loginPwd = editPassword.getText().toString().trim();
        String name = editUserName.getText().toString().trim();

        if (TextUtils.isEmpty(loginPwd)) {
            TipDialog.show((AppCompatActivity) mContext, mContext.getString(R.string.input_pw),
                    TipDialog.TYPE.WARNING);
            return;
        }

        // The wait dialog opens before the request, and this method does not dismiss it.
        WaitDialog.show((AppCompatActivity) mContext, mContext.getString(R.string.login_in));

        // One callback object serves both the register path and the login path.
        PasswordLoginCallback cb = new PasswordLoginCallback(this);

        if (isRegister) {
            CloudApiClient.getInstance().register(loginPwd, name, cb);
        } else {
            CloudApiClient.getInstance().loginByPassword(loginPwd, name, cb);
        }
    }

    /**
     * Sends the encrypted account without an empty check. It uses the same CryptoUtils key as
     * verifyCode, so both requests carry the account in the same form.
     */
    final void sendSmsCode() {
        String ac = editUserName.getText().toString().trim();

        String user = CryptoUtils.encrypt(ac, "YOUR_16BYTE_KEY_");
        CloudApiClient.getInstance().sendSmsCode(user,
                new SendSmsCodeCallback(this));
    }

    /**
     * Stops with a warning unless the agreement box is checked. Example: on the first call the key
     * is empty, so a UUID is made, the time is set to 480, step 4 shows "reg:" plus the UUID, and
     * the request and countdown start. A second call at 300 seconds left keeps that key and time,
     * only shows step 4 again and polls again. pollLoginStatus runs on every call.
     */
    final void startRegister() {
        if (!cbAgree.isChecked()) {
            TipDialog.show((AppCompatActivity) mContext, mContext.getString(R.string.please_click_ys),
                    TipDialog.TYPE.WARNING);
            return;
        }
        // 生成新的key并显示注册页面
        boolean isNewKey = TextUtils.isEmpty(mWxLoginKey);
        if (isNewKey) {
            mWxLoginKey = UUID.randomUUID().toString();
            mWxLoginTime = 480;
        }
        showStep(4);
        tvKey.setText("reg:" + mWxLoginKey);
        // The server request (which keeps polling the login status) and the countdown start only
        // for a new key, since they are still running for a key that is still valid. The steps above
        // must already have set mWxLoginKey, or the first two calls return without doing anything.
        if (isNewKey) {
            requestLoginKey();
            countdownWxLogin();
        }
        pollLoginStatus();
    }

    /**
     * This sends the key and device id to the wait-login endpoint asynchronously. The response is
     * handled on an OkHttp thread by LoginKeyPollCallback.
     */
    final void requestLoginKey() {
        // 向服务器注册登录key
        if (TextUtils.isEmpty(mWxLoginKey)) return;
        
        // The form carries the key as uuid and the BrowserSettings device id as deviceid.
        okhttp3.RequestBody body = new okhttp3.FormBody.Builder()
                .add("uuid", mWxLoginKey)
                .add("deviceid", BrowserSettings.getDeviceId())
                .build();
        
        // Each call builds a new client with 5-second connect and read timeouts, so a silent
        // server ends the call after those limits instead of holding it open.
        okhttp3.OkHttpClient client = new okhttp3.OkHttpClient().newBuilder()
                .connectTimeout(5, java.util.concurrent.TimeUnit.SECONDS)
                .readTimeout(5, java.util.concurrent.TimeUnit.SECONDS)
                .build();
        
        okhttp3.Request request = new okhttp3.Request.Builder()
                .url(ApiUrls.getWaitWxLoginUrl())
                .post(body)
                .build();
        
        // enqueue returns at once. This method neither waits for nor reads the response.
        client.newCall(request).enqueue(new LoginKeyPollCallback(this));
    }

    
    /**
     * Agreement checkbox. checkAccount and startRegister stop with a warning while it is
     * unchecked.
     */
    CheckBox cbAgree;


    /**
     * Night mode is read from BaseApplication on each call. The dark branch restyles the
     * backgrounds, card, steps bar, close button, inputs, buttons and text colors, null-checking
     * the fields. The light branch only makes the bubbles visible and resets none of the dark
     * styling.
     */
    final void applyTheme(View view) {
        boolean isNightMode = BaseApplication.getAppContext().getNightModeParent();
        if (isNightMode) {
            // 深色模式样式
            if (scrollView != null) {
                scrollView.setBackgroundColor(android.graphics.Color.parseColor("#111827"));
            }
            if (clRoot != null) {
                clRoot.setBackgroundColor(android.graphics.Color.parseColor("#111827"));
            }
            if (vBubble1 != null) {
                vBubble1.setVisibility(android.view.View.GONE);
            }
            if (vBubble2 != null) {
                vBubble2.setVisibility(android.view.View.GONE);
            }
            
            // 设置卡片样式
            if (viewAccount != null) {
                // The card is taken as the direct parent of the account view; getParent returns a
                // ViewParent, which is cast to View.
                View card1 = (View) viewAccount.getParent();
                android.graphics.drawable.GradientDrawable drawable = new android.graphics.drawable.GradientDrawable();
                drawable.setColor(android.graphics.Color.parseColor("#1F2937"));
                drawable.setCornerRadius(ScreenUtils.dpToPx(24.0F));
                card1.setBackground(drawable);
            }
            
            // ll_steps背景
            View llSteps = view.findViewById(R.id.ll_steps);
            if (llSteps != null) {
                android.graphics.drawable.GradientDrawable drawable = new android.graphics.drawable.GradientDrawable();
                drawable.setColor(android.graphics.Color.parseColor("#1F2937"));
                drawable.setCornerRadius(ScreenUtils.dpToPx(16.0F));
                llSteps.setBackground(drawable);
            }
            
            // 关闭按钮（圆形，深色背景，白色图标）
            View btnClose = view.findViewById(R.id.btn_close);
            // The close button is cast to ImageView for the tint, so btn_close must be an
            // ImageView or a subclass, or the cast throws ClassCastException.
            if (btnClose != null) {
                android.graphics.drawable.GradientDrawable drawable = new android.graphics.drawable.GradientDrawable();
                drawable.setColor(android.graphics.Color.parseColor("#1F2937"));
                drawable.setShape(android.graphics.drawable.GradientDrawable.OVAL);
                btnClose.setBackground(drawable);
                ((android.widget.ImageView) btnClose).setColorFilter(android.graphics.Color.WHITE);
            }
            
            // 输入框样式
            styleEditText(editUserName, android.graphics.Color.parseColor("#374151"), ScreenUtils.dpToPx(12.0F));
            styleEditText(editPassword, android.graphics.Color.parseColor("#374151"), ScreenUtils.dpToPx(12.0F));
            styleEditText(editCode, android.graphics.Color.parseColor("#374151"), ScreenUtils.dpToPx(12.0F));
            
            // 按钮、微信步骤框和复制按钮背景
            int buttonColor = android.graphics.Color.parseColor("#374151");
            float buttonRadius = ScreenUtils.dpToPx(12.0F);
            setRoundedBackground(view.findViewById(R.id.iv_wxlogin), buttonColor, buttonRadius);
            setRoundedBackground(view.findViewById(R.id.iv_qqlogin), buttonColor, buttonRadius);
            setRoundedBackground(view.findViewById(R.id.btn_huawei), buttonColor, buttonRadius);
            setRoundedBackground(view.findViewById(R.id.btn_edit_account), buttonColor, buttonRadius);
            setRoundedBackground(view.findViewById(R.id.btn_back_to_pwd), buttonColor, buttonRadius);
            setRoundedBackground(llWxStep1, buttonColor, buttonRadius);
            setRoundedBackground(llWxStep2, buttonColor, buttonRadius);
            setRoundedBackground(ivWxCopy, buttonColor, buttonRadius);
            // This instanceof check also covers null, so the tint is applied only to a real
            // ImageView.
            if (ivWxCopy instanceof android.widget.ImageView) {
                ((android.widget.ImageView) ivWxCopy).setColorFilter(android.graphics.Color.WHITE);
            }
            
            // 深色模式文字颜色
            setTextColorFromHex(tvHello, "#9CA3AF");
            setTextColorFromHex(tvWelcome, "#FFFFFF");
            setTextColorFromHex(tvStep1, "#FFFFFF");
            setTextColorFromHex(tvStep2, "#9CA3AF");
            setTextColorFromHex(tvInputAccountTitle, "#FFFFFF");
            setTextColorFromHex(tvAccountLabel, "#9CA3AF");
            setTextColorFromHex(tvAccountHint, "#9CA3AF");
            setTextColorFromHex(tvShortcutLogin, "#6B7280");
            setTextColorFromHex(tvWechat, "#FFFFFF");
            setTextColorFromHex(tvQq, "#FFFFFF");
            setTextColorFromHex(tvHuawei, "#FFFFFF");
            setTextColorFromHex(tvInputPwdTitle, "#FFFFFF");
            setTextColorFromHex(tvPwdLabel, "#9CA3AF");
            setTextColorFromHex(tvCodeLoginTitle, "#FFFFFF");
            setTextColorFromHex(tvCodeLabel, "#9CA3AF");
            setTextColorFromHex(tvAccountDisplay, "#FFFFFF");
            setTextColorFromHex(tvAccountDisplay2, "#FFFFFF");
            setTextColorFromHex(tvAgreementPrefix, "#6B7280");
            setTextColorFromHex(tvAgreementAnd, "#6B7280");
            setTextColorFromHex(tvService, "#60A5FA");
            setTextColorFromHex(tvYinsi, "#60A5FA");
            setTextColorFromHex(tvWxLoginTitle, "#FFFFFF");
            setTextColorFromHex(tvWxStep1Title, "#FFFFFF");
            setTextColorFromHex(tvWxStep2Title, "#FFFFFF");
            setTextColorFromHex(tvWxAccountName, "#60A5FA");
            setTextColorFromHex(tvWxStep2Hint, "#9CA3AF");
            setTextColorFromHex(tvTime, "#60A5FA");
            
            // tv_time背景
            if (tvTime != null) {
                android.graphics.drawable.GradientDrawable drawable = new android.graphics.drawable.GradientDrawable();
                drawable.setColor(android.graphics.Color.parseColor("#374151"));
                drawable.setCornerRadius(ScreenUtils.dpToPx(4.0F));
                tvTime.setBackground(drawable);
            }
            
            // tv_key背景和文字
            if (tvKey != null) {
                android.graphics.drawable.GradientDrawable drawable = new android.graphics.drawable.GradientDrawable();
                drawable.setColor(android.graphics.Color.parseColor("#4B5563"));
                drawable.setCornerRadius(ScreenUtils.dpToPx(8.0F));
                tvKey.setBackground(drawable);
                tvKey.setTextColor(android.graphics.Color.WHITE);
            }
            
            // btn_forgot和tv_canonekey文字颜色
            setTextColorFromHex(view.findViewById(R.id.btn_forgot), "#9CA3AF");
            setTextColorFromHex(view.findViewById(R.id.tv_canonekey), "#60A5FA");
            
            // btn_edit_account和btn_back_to_pwd文字颜色
            setTextColorFromHex(view.findViewById(R.id.btn_edit_account), "#FFFFFF");
            setTextColorFromHex(view.findViewById(R.id.btn_back_to_pwd), "#FFFFFF");
            
            // btn_back_from_wx文字颜色
            setTextColorFromHex(view.findViewById(R.id.btn_back_from_wx), "#6B7280");
        } else {
            // 浅色模式，显示气泡
            if (vBubble1 != null) {
                vBubble1.setVisibility(android.view.View.VISIBLE);
            }
            if (vBubble2 != null) {
                vBubble2.setVisibility(android.view.View.VISIBLE);
            }
        }
    }

    /**
     * Exactly one of the four containers is visible for steps 1 to 4; any other value hides all
     * four. Step 1 sets the progress to 50 with one active dot. Every other value except 4 sets it
     * to 100 with both dots active. Step 4 leaves the indicator as it was, for example 50 when
     * arriving from account entry.
     */
    final void showStep(int step) {
        // 根据步骤显示/隐藏视图
        mCurrentStep = step;
        viewAccount.setVisibility(step == 1 ? View.VISIBLE : View.GONE);
        viewPassword.setVisibility(step == 2 ? View.VISIBLE : View.GONE);
        viewCode.setVisibility(step == 3 ? View.VISIBLE : View.GONE);
        llWxReg.setVisibility(step == 4 ? View.VISIBLE : View.GONE);
        
        // 更新进度指示器（注册阶段不变）
        if (step == 1) {
            // 输入账号阶段：50%，第一个点激活
            stepProgress.setProgress(50);
            stepDot1.setBackgroundResource(R.drawable.bg_login_button); // 激活状态（圆形）
            stepDot1.setTextColor(android.graphics.Color.WHITE);
            stepDot2.setBackgroundResource(R.drawable.bg_login_dot_inactive); // 未激活状态
            stepDot2.setTextColor(android.graphics.Color.parseColor("#4B5563"));
        } else if (step != 4) {
            // 登录阶段：100%，两个点都激活
            stepProgress.setProgress(100);
            stepDot1.setBackgroundResource(R.drawable.bg_login_button);
            stepDot1.setTextColor(android.graphics.Color.WHITE);
            stepDot2.setBackgroundResource(R.drawable.bg_login_button);
            stepDot2.setTextColor(android.graphics.Color.WHITE);
        }
        
        // Both account labels receive the same formatted account, so the password view and the
        // code view each show which account is in use.
        if (step == 2 || step == 3) {
            String account = editUserName.getText().toString().trim();
            tvAccountDisplay.setText(mContext.getString(R.string.login_account_prefix_format, account));
            tvAccountDisplay2.setText(mContext.getString(R.string.login_account_prefix_format, account));
        }
    }

    /**
     * Re-posts itself every 1000 ms while the key is non-empty, so clearing mWxLoginKey stops the
     * loop at its next tick. On expiry it shows a message, clears the key so that the next
     * startRegister makes a fresh one, and dismisses the layer.
     */
    private void countdownWxLogin() {
        if (TextUtils.isEmpty(mWxLoginKey)) {
            return;
        }
        if (mWxLoginTime < 0) {
            MessageDialog.show((AppCompatActivity) mContext, mContext.getResources().getString(R.string.tip), mContext.getString(R.string.wx_outtime));
            mWxLoginKey = "";
            if (mLoginLayer != null) {
                mLoginLayer.dismiss();
            }
            return;
        }

        mWxLoginTime--;
        tvTime.setText(mContext.getString(R.string.login_code_validity_format, mWxLoginTime));
        // postDelayed runs the next tick on the main thread, and each tick schedules only the one
        // after it, so only one loop runs per key.
        tvTime.postDelayed(() -> countdownWxLogin(), 1000);
    }

    /**
     * Synchronized, so that concurrent first calls create a single instance. Later calls ignore c
     * and return the existing instance, which keeps its first context.
     */
    public static synchronized LoginScreenUtil getInstance(Context c) {
        if (mInstance == null) {
            mInstance = new LoginScreenUtil(c);
        }
        return mInstance;
    }

    // 清理单例
    public void clearInstance() {
        // Only drops the static reference. It does not dismiss mLoginLayer or stop a running
        // countdown.
        mInstance = null;
    }

    /**
     * Runs fetchRemoteValue on a GeekThreadPools worker instead of the calling thread and passes
     * the result to WechatLoginOpenCallback with this instance.
     */
    final void pollLoginStatus() {
        GeekThreadPools.executeWithGeekThreadPool(
                () -> CloudApiClient.getInstance().fetchRemoteValue(new WechatLoginOpenCallback(this)));
    }
    
    /**
     * Checks run in order: the agreement box, then an empty account, and each stops with a
     * warning. The wait dialog appears only after both pass, so rejected input never leaves a wait
     * dialog open. The plain, unencrypted account is sent.
     */
    final void checkAccount() {
        String account = editUserName.getText().toString().trim();

        if (!cbAgree.isChecked()) {
            TipDialog.show((AppCompatActivity) mContext, mContext.getString(R.string.please_click_ys),
                    TipDialog.TYPE.WARNING);
            return;
        }

        if (TextUtils.isEmpty(account)) {
            TipDialog.show((AppCompatActivity) mContext, mContext.getString(R.string.input_accout),
                    TipDialog.TYPE.WARNING);
            return;
        }

        // 展示等待弹窗
        WaitDialog.show((AppCompatActivity) mContext, mContext.getString(R.string.check_accout));

        CloudApiClient.getInstance().fetchImageUrl(account,
                new AccountCheckCallback(this));
    }


    /**
     * Touching outside does not cancel the dialog, and neither does the default back-key cancel.
     * The back key is handled by the listener set below.
     */
    public void show(RelativeLayout relativeLayout, CallBack cb) {
        mCb = cb;


        // The dialog uses the full-screen login layout with fade in and out animations.
        // LoginLayerListener handles its binding.
        mLoginLayer = AnyLayer.dialog(mContext)
                .contentView(R.layout.layout_full_login)
                .backgroundColorInt(0xfff9fafb)
                .cancelableOnTouchOutside(false)
                .swipeDismiss(8)
                .cancelableOnClickKeyBack(false)
                .contentAnimator(new Layer.AnimatorCreator() {
                    @Override
                    public Animator createInAnimator(View view) {
                        return AnimatorFactory.fadeIn(view);
                    }

                    @Override
                    public Animator createOutAnimator(View view) {
                        return AnimatorFactory.fadeOut(view);
                    }
                })
                .onVisibleChangeListener(new LoginLayerListener(this));
        // From steps 2, 3 or 4 the back key returns to account entry; for example, leaving the
        // register view this way does not stop its countdown. At step 1 it closes the layer.
        mLoginLayer.onKeyBackListener(new Layer.OnKeyBackListener() {
                    @Override
                    public boolean onKeyBack() {
                        // 处理返回按钮的逻辑
                        if (mCurrentStep > 1) {
                            showStep(1); // 回到输入账号页面
                        } else {
                            mLoginLayer.dismiss();
                        }
                        return true; // 返回 true 表示消耗了按键事件
                    }
                });

        // Called last, so that the animations and both listeners are attached before the layer
        // appears.
        mLoginLayer.show();

    }


    /**
     * Receiver supplied by the caller of show() and kept in mCb.
     */
    public interface CallBack {
        void onSuccess(String account);

        void onError(String error);

        void onCancel();

        void onLoginSuccess(String cookie);

        void onLayerDismiss();

        void openUrl(String url);
    }

}
