/*
 * Shows a centred dialog where the user enters a phone number, requests an SMS code and submits it
 * to bind the number. The constructor builds the layout and sets up the layer. onAttach then finds
 * the views, applies night colours and wires the two buttons, since the views exist only once the
 * layer is attached. requestCode sends the encrypted phone with a SendCodeCallback, whose success
 * starts a 60-second countdown that keeps the code button disabled. onConfirmClick sends phone and
 * code with a VerifyCodeCallback. Both callbacks read and write the package-private fields
 * sending, codeSent, attached, user, listener and context directly, and check attached so that
 * replies arriving after dismissal do nothing.
 */
package app.bookmark;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norvanex.modulebase.events.UserMsgBean;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.utils.CloudApiClient;
import com.norvanex.moduleuser.R;

import anim.AnimatorFactory;
import app.util.CryptoUtils;
import app.util.KeyboardUtils;
import app.util.ScreenUtils;
import app.util.ThemeUtils;
import app.util.ToastUtils;
import per.goweii.anylayer.Layer;

public class BindPhoneDialog extends per.goweii.anylayer.dialog.DialogLayer {

    /**
     * Receives the trimmed phone number captured when confirm was tapped, after the server reports
     * code 0 and before the dialog dismisses.
     */
    public interface BindListener {
        void onBound(String newPhone);
    }

    final Context context;
    final UserMsgBean user;
    BindListener listener;

    // 状态变量
    boolean codeSent = false;
    /**
     * Set when a send request goes out and cleared by SendCodeCallback or by dismissal;
     * requestCode refuses to send again while it is true.
     */
    boolean sending = false;
    /**
     * Set in onAttach and cleared in onDismissed; the callbacks and the posted width calculation
     * check it so that nothing touches the views after dismissal.
     */
    boolean attached = false;  // 跟踪Dialog是否仍然附加

    // 倒计时相关
    private CountDownTimer countDownTimer;

    // 视图
    private EditText phoneInput;
    private EditText codeInput;
    private TextView getCodeButton;
    private TextView confirmButton;

     /**
      * Read once here in the constructor, so a theme change while the dialog is open does not
      * recolour it.
      */
     private final boolean nightMode;

    /**
     * user may be null: onConfirmClick then ignores taps, but requestCode still sends a code
     * because it never reads user.
     */
    public BindPhoneDialog(Context context, UserMsgBean user) {
        super(context);
        this.context = context;
        this.user = user;
        nightMode = BaseApplication.getAppContext().getNightModeParent();

        contentView(createContentView(context))
                .avoidStatusBar(true)
                .backgroundColorInt(nightMode ? ThemeUtils.nightDimColor : ThemeUtils.dayDimColor)
                .gravity(Gravity.CENTER)
                .cancelableOnTouchOutside(true)
                .cancelableOnClickKeyBack(true)
                .contentAnimator(new Layer.AnimatorCreator() {
                    @Override
                    public Animator createInAnimator(View target) {
                        return AnimatorFactory.createInAnimator(target);
                    }

                    @Override
                    public Animator createOutAnimator(View target) {
                        return AnimatorFactory.createOutAnimator(target);
                    }
                })
                .onShowListener(new Layer.OnShowListener() {
                    @Override
                    public void onShowing(Layer layer) {
                    }

                    @Override
                    public void onShown(Layer layer) {
                        // The width can be measured and set only once the layer is on screen, so
                        // it is adjusted here rather than during construction.
                        updateDialogWidth();
                    }
                })
                .onDismissListener(new Layer.OnDismissListener() {
                    @Override
                    public void onDismissing(Layer layer) {
                    }

                    @Override
                    public void onDismissed(Layer layer) {
                        // Dismissal stops the countdown and clears sending. Clearing attached
                        // makes any server reply still pending return early instead of updating
                        // the views.
                        BindPhoneDialog.this.attached = false;
                        BindPhoneDialog.this.cancelCountdown();
                        sending = false;
                    }
                });
    }

    /**
     * Wraps the inflated card in a FrameLayout with 24dp horizontal padding, which keeps a margin
     * to the screen edges; updateDialogWidth reads this padding back from the content view.
     */
    private View createContentView(Context context) {
        FrameLayout container = new FrameLayout(context);
        int margin = ScreenUtils.dpToPx(24.0F);
        container.setPadding(margin, 0, margin, 0);

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_yzmdialog, container, false);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        lp.gravity = Gravity.CENTER;
        container.addView(view, lp);

        return container;
    }

    /**
     * Views exist only after the layer is attached, so this runs from onAttach() and not from the
     * constructor.
     */
    private void findViews() {
        phoneInput = getView(R.id.et_phone);
        codeInput = getView(R.id.et_code);
        getCodeButton = getView(R.id.tv_getcode);
        confirmButton = getView(R.id.tv_sure);
    }

    /**
     * Recolours only in night mode; day mode keeps the layout's own colours. Each lookup is
     * null-checked, so a layout that lacks one of these ids simply skips that view.
     */
    private void applyNightTheme() {
        if (!nightMode) {
            return;
        }

        View content = getView(R.id.ll_bg);
        if (content != null) {
            GradientDrawable background = new GradientDrawable();
            background.setColor(Color.parseColor("#1F2937"));
            background.setCornerRadius(ScreenUtils.dpToPx(24.0F));
            content.setBackground(background);
        }

        setTextColorById(R.id.tv_title, "#FFFFFF");
        setTextColorById(R.id.tv_subtitle, "#9CA3AF");
        setTextColorById(R.id.tv_phone_label, "#E5E7EB");
        setTextColorById(R.id.tv_code_label, "#E5E7EB");
        setTextColorById(R.id.tv_code_hint, "#9CA3AF");

        View phoneWrap = getView(R.id.ll_phone_input);
        if (phoneWrap != null) {
            phoneWrap.setBackground(createInputBackground());
        }
        View codeWrap = getView(R.id.ll_code_input);
        if (codeWrap != null) {
            codeWrap.setBackground(createInputBackground());
        }
        if (phoneInput != null) {
            phoneInput.setTextColor(Color.WHITE);
            phoneInput.setHintTextColor(Color.parseColor("#9CA3AF"));
        }
        if (codeInput != null) {
            codeInput.setTextColor(Color.WHITE);
            codeInput.setHintTextColor(Color.parseColor("#9CA3AF"));
        }
        if (confirmButton != null) {
            GradientDrawable button = new GradientDrawable();
            button.setColor(Color.parseColor("#2563EB"));
            button.setCornerRadius(ScreenUtils.dpToPx(12.0F));
            confirmButton.setBackground(button);
            confirmButton.setTextColor(Color.WHITE);
        }
    }

    /**
     * Handlers are attached only to buttons that were found; a missing button stays inert.
     */
    private void bindClickListeners() {
        if (getCodeButton != null) {
            getCodeButton.setOnClickListener(v -> requestCode());
        }
        if (confirmButton != null) {
            confirmButton.setOnClickListener(this::onConfirmClick);
        }
    }

    private GradientDrawable createInputBackground() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.parseColor("#111827"));
        drawable.setCornerRadius(ScreenUtils.dpToPx(20.0F));
        drawable.setStroke(ScreenUtils.dpToPx(1.0F), Color.parseColor("#374151"));
        return drawable;
    }

    private void setTextColorById(int id, String color) {
        TextView textView = getView(id);
        if (textView != null) {
            textView.setTextColor(Color.parseColor(color));
        }
    }
    /**
     * Taps are ignored without a user or token because the verify call needs the token; an empty
     * phone or code shows a toast instead. The callback receives this same trimmed phone, so on
     * success exactly this value is stored on the user.
     */
    private void onConfirmClick(View v) {
        if (user == null || TextUtils.isEmpty(user.getToken()) || phoneInput == null || codeInput == null) {
            return;
        }
        String phone = phoneInput.getText().toString().trim();
        String code = codeInput.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showShortToast(context, context.getString(R.string.input_phone));
            return;
        }
        if (TextUtils.isEmpty(code)) {
            ToastUtils.showShortToastResource(context, R.string.please_input_code);
            return;
        }
        KeyboardUtils.hideKeyboard(v);
        CloudApiClient.getInstance().verifySmsCode(user.getToken(), phone, code, new VerifyCodeCallback(this, phone));
    }

    /**
     * Blocked while a send is in flight or a countdown is running, so repeated taps produce one
     * request. setCodeButtonText disables the button before the network call, and its label reads
     * resend once a code has been sent before. Only this request encrypts the phone;
     * onConfirmClick sends it as typed.
     */
    private void requestCode() {
        if (sending || countDownTimer != null || phoneInput == null) {
            return;
        }
        String phone = phoneInput.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showShortToast(context, context.getString(R.string.input_phone));
            return;
        }

        sending = true;
        setCodeButtonText(codeSent
                ? context.getString(R.string.repost_confirm_resend)
                : context.getString(R.string.get_code));

        String encodedPhone = CryptoUtils.encrypt(phone, "REPLACE_WITH_KEY");
        CloudApiClient.getInstance().sendSmsCode(encodedPhone, new SendCodeCallback(this));
    }

    /**
     * Runs the action on the UI thread through the host activity; without an activity the action
     * runs on the calling thread. Both callbacks route their UI work through here.
     */
    final void runOnUi(Runnable action) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(action);
            return;
        }
        action.run();
    }

    /**
     * Sets the content width to the smaller of the screen width minus the wrapper padding and
     * 420dp. Example at density 3: padding is 72px on each side, so on a 1080px screen the content
     * gets 936 and the wrapper 1080; on a 2400px screen the content is capped at 1260 and the
     * wrapper gets 1404. Posting runs this after the current layout pass, and the attached check
     * covers a dismissal in between. Any exception leaves the width unchanged.
     */
    private void updateDialogWidth() {
        try {
            View cardView = getContentView();
            View contentView = getView(R.id.ll_bg);
            Activity activity = getActivity();
            if (cardView == null || contentView == null || activity == null) {
                return;
            }

            cardView.post(() -> {
                try {
                    if (!attached) {
                        return;
                    }
                    int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
                    int maxDialogWidth = ScreenUtils.dpToPx(420.0F);
                    int horizontalPadding = cardView.getPaddingLeft() + cardView.getPaddingRight();
                    int maxContentWidth = Math.max(0, screenWidth - horizontalPadding);
                    int targetContentWidth = Math.min(maxContentWidth, maxDialogWidth);
                    // Zero means no room is left after the padding, so the current width is kept.
                    if (targetContentWidth == 0) {
                        return;
                    }
                    int dialogWidth = targetContentWidth + horizontalPadding;
                    setViewWidth(cardView, dialogWidth);
                    setViewWidth(contentView, targetContentWidth);
                } catch (Exception ignored) {
                }
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * Skips views without layout params and does not request a new layout when the width already
     * matches.
     */
    private void setViewWidth(View view, int width) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null || lp.width == width) {
            return;
        }
        lp.width = width;
        view.setLayoutParams(lp);
    }

    /**
     * Cancels any earlier timer first, so only one timer ever ticks. The label shows 60 at once,
     * and each tick then rewrites it.
     */
    final void startCountdown() {
        cancelCountdown();
        setCodeButtonText(context.getString(R.string.verification_code_retry_in, 60));
        countDownTimer = new CountDownTimer(60 * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up, so 59,400 ms left shows 60 and the last 400 ms shows 1, never 0.
                int remaining = (int) Math.ceil(millisUntilFinished / 1000.0);
                setCodeButtonText(context.getString(R.string.verification_code_retry_in, remaining));
            }

            @Override
            public void onFinish() {
                // Clearing the timer field lets requestCode send again; the button is re-enabled
                // with the resend label because codeSent is already true.
                cancelCountdown();
                resetCodeButton();
            }
        }.start();
    }

    private void cancelCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Counterpart of setCodeButtonText: re-enables the button and restores its active look. The
     * label depends on codeSent, so it reads get code until the first successful send.
     */
    final void resetCodeButton() {
        if (getCodeButton == null) {
            return;
        }
        getCodeButton.setEnabled(true);
        getCodeButton.setClickable(true);
        getCodeButton.setText(codeSent ? R.string.repost_confirm_resend : R.string.get_code);
        if (nightMode) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(Color.parseColor("#1E3A8A"));
            drawable.setCornerRadius(ScreenUtils.dpToPx(16.0F));
            getCodeButton.setBackground(drawable);
            getCodeButton.setTextColor(Color.parseColor("#BFDBFE"));
            return;
        }
        getCodeButton.setBackgroundResource(R.drawable.shape_capsule_blue_50);
        getCodeButton.setTextColor(Color.parseColor("#3148D9"));
    }

    /**
     * Every text change made here also disables and greys the button, so any label set through
     * this method means the button is waiting.
     */
    private void setCodeButtonText(CharSequence text) {
        if (getCodeButton == null) {
            return;
        }
        getCodeButton.setEnabled(false);
        getCodeButton.setClickable(false);
        getCodeButton.setText(text);
        if (nightMode) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(Color.parseColor("#374151"));
            drawable.setCornerRadius(ScreenUtils.dpToPx(16.0F));
            getCodeButton.setBackground(drawable);
            getCodeButton.setTextColor(Color.parseColor("#9CA3AF"));
            return;
        }
        getCodeButton.setBackgroundResource(R.drawable.shape_capsule_gray_100);
        getCodeButton.setTextColor(Color.parseColor("#9CA3AF"));
    }

    /**
     * Returns this so the call can be chained; the listener must be set before a successful
     * verify, or onBound is not delivered.
     */
    public BindPhoneDialog setListener(BindListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * findViews runs first because theming, the click listeners and resetCodeButton all read the
     * fields it fills. resetCodeButton gives the button its enabled look and label.
     */
    @Override
    protected void onAttach() {
        super.onAttach();
        attached = true;  // 标记Dialog已附加
        findViews();
        applyNightTheme();
        bindClickListeners();
        resetCodeButton();
    }
}
