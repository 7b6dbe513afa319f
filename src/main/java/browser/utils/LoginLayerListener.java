/*
 * Binds the dialog layout into owner fields and routes every button to a LoginScreenUtil method.
 * The owner holds the state that is shared with the API callbacks: isRegister, mCurrentStep,
 * mWxLoginKey and mCb. Step navigation goes through owner.showStep with 1 (account), 2 (password),
 * 3 (SMS code), while the key-copy step is reached through startRegister. Views bound here are the
 * ones later read by the callbacks, for example tvError and tvGetCode, so their handlers rely on
 * onShow having assigned them.
 */
package browser.utils;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.util.ActivityLauncher;
import app.util.AppUtils;
import app.util.DeviceUtils;

import com.kongzue.dialog.v3.TipDialog;
import com.norvanex.modulemain.R;
import com.norvanex.moduleuser.utils.ActivityNavigator;

import custom.PrivacyBackupHelper;

import per.goweii.anylayer.Layer;
import per.goweii.anylayer.dialog.DialogLayer;

/**
 * Login layer listener: onDismiss() resets the login state, onShow() binds views,
 * sets up click listeners and applies the theme.
 */
class LoginLayerListener implements Layer.OnVisibleChangeListener {

    final LoginScreenUtil owner;

    LoginLayerListener(final LoginScreenUtil outer) {
        owner = outer;
    }

    @Override
    public void onDismiss(Layer anyLayer) {
        // The static instance is cleared so the owner class can build a fresh layer on the next
        // request.
        LoginScreenUtil.mInstance = null;
        owner.isRegister = false;
        // The next time the layer is shown, it restarts from the account step with no pending key.
        owner.mCurrentStep = 1;
        owner.mWxLoginKey = "";
        if (owner.mCb != null) owner.mCb.onLayerDismiss();
    }

    @Override
    public void onShow(Layer anyLayer) {
        // The cast holds because this listener is attached to a DialogLayer; any other layer type
        // would throw here.
        final DialogLayer dialog = (DialogLayer) anyLayer;
        View view = dialog.getContentView();

        // Bind views - Step views
        owner.viewAccount = view.findViewById(R.id.view_account);
        // These containers hold the views of steps 1 to 4 and are switched by owner.showStep.
        owner.viewPassword = view.findViewById(R.id.view_password);
        owner.viewCode = view.findViewById(R.id.view_code);
        owner.llWxReg = view.findViewById(R.id.ll_wxreg);

        // Bind views - Inputs
        owner.editUserName = (EditText) view.findViewById(R.id.edit_userName);
        owner.editPassword = (EditText) view.findViewById(R.id.edit_password);
        owner.editCode = (EditText) view.findViewById(R.id.edit_code);

        // Bind views - Display texts
        owner.tvAccountDisplay = (TextView) view.findViewById(R.id.tv_account_display);
        owner.tvAccountDisplay2 = (TextView) view.findViewById(R.id.tv_account_display_2);
        owner.tvKey = (TextView) view.findViewById(R.id.tv_key);
        owner.tvTime = (TextView) view.findViewById(R.id.tv_time);
        owner.tvError = (TextView) view.findViewById(R.id.tv_error);
        owner.tvGetCode = (TextView) view.findViewById(R.id.tv_code);

        // Bind views - Checkboxes
        owner.cbAgree = (CheckBox) view.findViewById(R.id.cb_agree);

        // Bind views - Progress indicator
        owner.stepProgress = (ProgressBar) view.findViewById(R.id.step_progress);
        owner.stepDot1 = (TextView) view.findViewById(R.id.step_dot_1);
        owner.stepDot2 = (TextView) view.findViewById(R.id.step_dot_2);

        // Bind views - Dynamic texts
        owner.tvHello = (TextView) view.findViewById(R.id.tv_hello);
        owner.tvWelcome = (TextView) view.findViewById(R.id.tv_welcome);
        owner.tvStep1 = (TextView) view.findViewById(R.id.tv_step_1);
        owner.tvStep2 = (TextView) view.findViewById(R.id.tv_step_2);
        owner.tvInputAccountTitle = (TextView) view.findViewById(R.id.tv_input_account_title);
        owner.tvAccountLabel = (TextView) view.findViewById(R.id.tv_account_label);
        owner.tvAccountHint = (TextView) view.findViewById(R.id.tv_account_hint);
        owner.tvShortcutLogin = (TextView) view.findViewById(R.id.tv_shortcut_login);
        owner.tvWechat = (TextView) view.findViewById(R.id.tv_wechat);
        owner.tvQq = (TextView) view.findViewById(R.id.tv_qq);
        owner.tvHuawei = (TextView) view.findViewById(R.id.tv_huawei);
        owner.tvInputPwdTitle = (TextView) view.findViewById(R.id.tv_input_pwd_title);
        owner.tvPwdLabel = (TextView) view.findViewById(R.id.tv_pwd_label);
        owner.tvCodeLoginTitle = (TextView) view.findViewById(R.id.tv_code_login_title);
        owner.tvCodeLabel = (TextView) view.findViewById(R.id.tv_code_label);
        owner.tvAgreementPrefix = (TextView) view.findViewById(R.id.tv_agreement_prefix);
        owner.tvAgreementAnd = (TextView) view.findViewById(R.id.tv_agreement_and);
        owner.tvService = (TextView) view.findViewById(R.id.tv_service);
        owner.tvYinsi = (TextView) view.findViewById(R.id.tv_yinsi);

        // Bind views - Layout and WeChat step views
        owner.scrollView = view.findViewById(R.id.scroll_view);
        owner.clRoot = view.findViewById(R.id.cl_root);
        owner.vBubble1 = view.findViewById(R.id.v_bubble_1);
        owner.vBubble2 = view.findViewById(R.id.v_bubble_2);
        owner.tvWxLoginTitle = (TextView) view.findViewById(R.id.tv_wx_login_title);
        owner.tvWxStep1Title = (TextView) view.findViewById(R.id.tv_wx_step1_title);
        owner.tvWxStep2Title = (TextView) view.findViewById(R.id.tv_wx_step2_title);
        owner.tvWxAccountName = (TextView) view.findViewById(R.id.tv_wx_account_name);
        owner.tvWxStep2Hint = (TextView) view.findViewById(R.id.tv_wx_step2_hint);
        owner.llWxStep1 = view.findViewById(R.id.ll_wx_step1);
        // ll_count is stored as llWxStep2 and also gets the copy-account click listener below.
        owner.llWxStep2 = view.findViewById(R.id.ll_count);
        owner.ivWxCopy = view.findViewById(R.id.iv_wx_copy);

        // Close button
        view.findViewById(R.id.btn_close).setOnClickListener(v -> dialog.dismiss());

        // ==================== Step 1: Account ====================
        view.findViewById(R.id.btn_account_next).setOnClickListener(v -> owner.checkAccount());

        // WeChat login
        view.findViewById(R.id.iv_wxlogin).setOnClickListener(v -> owner.startRegister());

        // QQ login
        view.findViewById(R.id.iv_qqlogin).setOnClickListener(v -> {
            // The agreement box must be ticked before this route leaves the dialog. Otherwise a
            // warning tip is shown and nothing else happens.
            if (!owner.cbAgree.isChecked()) {
                TipDialog.show((AppCompatActivity) owner.mContext, owner.mContext.getString(R.string.please_click_ys), TipDialog.TYPE.WARNING);
                return;
            }
            // The layer is dismissed first, which runs onDismiss and resets the owner, before the
            // separate login screen starts.
            dialog.dismiss();
            ActivityNavigator.startLogin(owner.mContext);
        });

        // Huawei login (hidden)
        view.findViewById(R.id.btn_huawei).setVisibility(View.GONE);

        // ==================== Step 2: Password ====================
        view.findViewById(R.id.btn_edit_account).setOnClickListener(v -> owner.showStep(1));
        // The password step sends the login itself; its reply is handled by PasswordLoginCallback.
        view.findViewById(R.id.btn_login).setOnClickListener(v -> owner.loginWithPassword());
        view.findViewById(R.id.btn_forgot).setOnClickListener(v -> {
            dialog.dismiss();
            if (owner.mCb != null) {
                // The platform query value depends on DeviceUtils.isSecondaryFlavor. The dialog is
                // already closed before mCb opens the page.
                owner.mCb.openUrl("https://api.browser.example/index.php/api/User/resetpassword?platform=" + (DeviceUtils.isSecondaryFlavor(owner.mContext) ? "rains" : "vellanex"));
            }
        });
        // This jumps from the password step to SMS login without re-entering the account.
        view.findViewById(R.id.tv_canonekey).setOnClickListener(v -> owner.showStep(3));

        // ==================== Step 3: SMS ====================
        view.findViewById(R.id.btn_back_to_pwd).setOnClickListener(v -> owner.showStep(2));
        // tvGetCode is the only view whose listener is set through its owner field.
        // SendSmsCodeCallback later changes its text.
        owner.tvGetCode.setOnClickListener(v -> owner.sendSmsCode());
        view.findViewById(R.id.btn_code_login).setOnClickListener(v -> owner.verifyCode());

        // ==================== Step 4: WeChat Register ====================
        view.findViewById(R.id.btn_copy_open_wechat).setOnClickListener(v -> owner.pollLoginStatus());
        // Leaving the key step returns to the account step, not to the password step.
        view.findViewById(R.id.btn_back_from_wx).setOnClickListener(v -> owner.showStep(1));

        // Copy key
        view.findViewById(R.id.ll_key).setOnClickListener(v -> {
            // The copied text is "reg:" plus the current mWxLoginKey, the same form that
            // WechatLoginOpenCallback copies.
            AppUtils.copyText(owner.mContext, "reg:" + owner.mWxLoginKey, owner.mContext.getString(R.string.copy_pw));
        });

        // Copy official account
        view.findViewById(R.id.ll_count).setOnClickListener(v -> {
            AppUtils.copyText(owner.mContext, owner.mContext.getString(R.string.wechat_official_account_name), owner.mContext.getString(R.string.copy_gongz));
        });

        // Agreement toggle
        view.findViewById(R.id.ll_agreement).setOnClickListener(v -> owner.cbAgree.toggle());

        // Links
        view.findViewById(R.id.tv_yinsi).setOnClickListener(v ->
            ActivityLauncher.startLightApp(owner.mContext, PrivacyBackupHelper.getPrivacyUrl()));
        // The privacy and service links open in a light app with URLs from PrivacyBackupHelper.
        // The dialog stays open.
        view.findViewById(R.id.tv_service).setOnClickListener(v ->
            ActivityLauncher.startLightApp(owner.mContext, PrivacyBackupHelper.getServiceUrl()));

        // Apply theme to UI elements
        owner.applyTheme(view);

        // Initialize
        owner.showStep(1);
    }
}
