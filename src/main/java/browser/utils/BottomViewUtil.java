/*
 * Builds and shows a bottom sheet for choosing the bottom-bar theme, kept as one shared instance.
 * getInstance hands out that instance. initDialog inflates the layout through createView, applies
 * the dark palette when the app's night-mode flag is set, wires each card and then builds the
 * dialog. On each show the cards are repainted and the one matching the stored theme is
 * highlighted. A theme card tap goes through switchTheme, which saves the theme, posts a sticky
 * reload event and dismisses; the custom entries instead hand off to BottomViewCustomUtil or a
 * settings activity.
 */
package browser.utils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.browser.mode.UaMimicryMode;
import app.prefs.MmkvPrefs;
import app.util.ActivityLauncher;
import app.util.ScreenUtils;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.MessageDialog;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulecommon.BaseBottomSheet;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulemain.R;

public class BottomViewUtil extends BaseBottomSheet {

    /**
     * Shared instance; destory() and the end of dismissal both reset it to null, so the next
     * getInstance call builds a fresh sheet bound to the Activity passed then.
     */
    private static BottomViewUtil mInstance;
    CallBack mCb;
    /**
     * Set to true at the end of initDialog, once the view and dialog both exist.
     */
    boolean init;
    private final boolean mShowBotton;


    /**
     * Stores the host Activity in the base sheet's mContext. Click handlers later cast it to
     * Activity, and the custom-theme prompt casts it to AppCompatActivity, so callers must pass an
     * AppCompatActivity for that path.
     */
    public BottomViewUtil(Activity context, boolean showBotton) {
        mContext = context;
        mShowBotton = showBotton;
    }


    /**
     * Returns the existing instance when there is one and ignores both arguments, so only the
     * first call after a reset decides the Activity and the showBotton flag. Synchronized so two
     * concurrent callers cannot each create an instance.
     */
    public static synchronized BottomViewUtil getInstance(Activity context,
                                                          boolean showBotton) {
        if (mInstance == null) {
            mInstance = new BottomViewUtil(context, showBotton);
        }
        return mInstance;
    }


    /**
     * Inflates the sheet layout and stores it as mMDrawercontentView, which show() searches later.
     * It then recolors the layout for night mode and attaches click handlers to the close button,
     * both custom entries and each theme card.
     */
    private void createView() {
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.dialog_bottoms, null);
        mMDrawercontentView = inflate;

        // 应用深色模式
        applyNightMode(inflate);

        final View cancel = inflate.findViewById(R.id.tv_inow);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // 自定义底栏设置
        inflate.findViewById(com.norvanex.moduleuser.R.id.ll_custom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes this sheet before either follow-up screen opens, so the two are not shown
                // together.
                dismiss();
                // When the stored bottom theme already equals the CUSTOM mode's state value, the
                // user is asked first and only the OK button opens the custom editor. Otherwise
                // the settings activity starts directly.
                if (BaseApplication.getAppContext().getBottomTheme() == UaMimicryMode.CUSTOM.getState()) {
                    // This cast throws ClassCastException unless mContext is an AppCompatActivity.
                    MessageDialog.show((AppCompatActivity) mContext, R.string.tip, R.string.use_cutom_alert)
                            .setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                                @Override
                                public boolean onClick(BaseDialog baseDialog, View v) {
                                    new BottomViewCustomUtil((Activity) mContext).show();
                                    return false;
                                }
                            })
                            .setCancelButton(R.string.cancel)
                            .setOkButton(R.string.go)
                            .setOnCancelButtonClickListener(new OnDialogButtonClickListener() {
                                @Override
                                public boolean onClick(BaseDialog baseDialog, View v) {
                                    return false;
                                }
                            });
                } else {
                    ActivityLauncher.startBottomCustomSettleActivity(mContext);
                }
            }
        });

        View cust_item = inflate.findViewById(com.norvanex.moduleuser.R.id.ll_999);
        // The value saved under BOTTOMVIEWv4 picks the label. An empty or missing value shows the
        // create text and keeps the new badge; any non-empty value hides the badge and shows the
        // use text.
        String bottomviewv4 = MmkvPrefs.getString("BOTTOMVIEWv4", "");
        TextView tv_custom = inflate.findViewById(R.id.tv_custom);
        if (TextUtils.isEmpty(bottomviewv4)) {
            tv_custom.setText(R.string.create_custom);
        } else {
            inflate.findViewById(R.id.iv_new).setVisibility(View.GONE);
            tv_custom.setText(R.string.use_custom);
        }

        cust_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Unlike ll_custom, this card always opens the custom editor, with no prompt.
                new BottomViewCustomUtil((Activity) mContext).show();
            }
        });


        // 切换底栏主题
        inflate.findViewById(com.norvanex.moduleuser.R.id.ll_0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each card passes the theme number that show() later uses as an index into allId,
                // so card ids and numbers must stay aligned with that array's order.
                switchTheme("", 0);
            }
        });
        inflate.findViewById(com.norvanex.moduleuser.R.id.ll_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTheme("", 1);
            }
        });
        inflate.findViewById(com.norvanex.moduleuser.R.id.ll_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTheme("", 2);
            }
        });

        // 主题 3 的入口被隐藏
        final View ll3 = inflate.findViewById(com.norvanex.moduleuser.R.id.ll_3);
        ll3.setVisibility(View.GONE);
        // The listener stays attached to theme 3, so it applies again if the card is made visible.
        ll3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTheme("", 3);
            }
        });

        inflate.findViewById(com.norvanex.moduleuser.R.id.ll_4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTheme("", 4);
            }
        });
        inflate.findViewById(com.norvanex.moduleuser.R.id.ll_5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTheme("", 5);
            }
        });
        inflate.findViewById(com.norvanex.moduleuser.R.id.ll_6).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTheme("", 6);
            }
        });
        // There is no ll_7 card; position 7 of show()'s allId array holds ll_999, which theme 999
        // maps to.
        inflate.findViewById(com.norvanex.moduleuser.R.id.ll_8).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTheme("", 8);
            }
        });
    }

    /**
     * 应用深色模式UI
     */
    private void applyNightMode(View inflate) {
        // Does nothing in light mode, leaving the layout's own colors. Every lookup below is
        // null-checked, so a layout without a given id simply skips that step.
        boolean isNightMode = BaseApplication.getAppContext().getNightModeParent();
        if (isNightMode) {
            // 设置背景为深色
            android.graphics.drawable.GradientDrawable bg = new android.graphics.drawable.GradientDrawable();
            bg.setColor(android.graphics.Color.parseColor("#111827"));
            float radius = ScreenUtils.dpToPx(32.0F);
            // GradientDrawable reads x/y pairs for the top-left, top-right, bottom-right and
            // bottom-left corners, so only the two top corners get the 32dp rounding and the
            // bottom corners stay square.
            bg.setCornerRadii(new float[]{radius, radius, radius, radius, 0, 0, 0, 0});
            inflate.setBackground(bg);

            // 更新标题颜色
            android.widget.TextView tvTitle = inflate.findViewById(R.id.tv_title);
            if (tvTitle != null) {
                tvTitle.setTextColor(android.graphics.Color.parseColor("#FFFFFF"));
            }

            // 更新关闭按钮
            android.view.View btnClose = inflate.findViewById(R.id.tv_inow);
            if (btnClose != null) {
                android.graphics.drawable.GradientDrawable closeBg = new android.graphics.drawable.GradientDrawable();
                closeBg.setColor(android.graphics.Color.parseColor("#1F2937"));
                closeBg.setShape(android.graphics.drawable.GradientDrawable.OVAL);
                btnClose.setBackground(closeBg);
                // The icon is tinted only when the close view is a group whose first child is an
                // ImageView.
                if (btnClose instanceof android.view.ViewGroup) {
                    View child = ((android.view.ViewGroup) btnClose).getChildAt(0);
                    if (child instanceof android.widget.ImageView) {
                        ((android.widget.ImageView) child).setColorFilter(android.graphics.Color.parseColor("#FFFFFF"));
                    }
                }
            }

            // 更新自定义卡片
            android.view.View customCard = inflate.findViewById(com.norvanex.moduleuser.R.id.ll_custom);
            if (customCard != null) {
                android.graphics.drawable.GradientDrawable customBg = new android.graphics.drawable.GradientDrawable();
                customBg.setColor(android.graphics.Color.parseColor("#1F2937"));
                customBg.setCornerRadius(ScreenUtils.dpToPx(16.0F));
                customCard.setBackground(customBg);
            }

            // 更新自定义卡片中的文字颜色
            android.widget.TextView tvMain = (android.widget.TextView) inflate.findViewById(R.id.tv_main);
            if (tvMain != null) {
                tvMain.setTextColor(android.graphics.Color.parseColor("#FFFFFF"));
            }

            android.widget.TextView tvSubtitle = (android.widget.TextView) inflate.findViewById(R.id.tv_subtitle);
            if (tvSubtitle != null) {
                tvSubtitle.setTextColor(android.graphics.Color.parseColor("#9CA3AF"));
            }

            android.widget.ImageView ivGo = (android.widget.ImageView) inflate.findViewById(R.id.iv_go);
            if (ivGo != null) {
                ivGo.setColorFilter(android.graphics.Color.parseColor("#FFFFFF"));
            }

            // 更新创建自定义按钮
            android.widget.TextView tvTitle2 = (android.widget.TextView) inflate.findViewById(R.id.tv_title2);
            if (tvTitle2 != null) {
                tvTitle2.setTextColor(android.graphics.Color.parseColor("#FFFFFF"));
            }

            // 更新所有主题卡片的文字颜色
            int[] themeIds = {com.norvanex.moduleuser.R.id.ll_999, com.norvanex.moduleuser.R.id.ll_8,
                    com.norvanex.moduleuser.R.id.ll_0, com.norvanex.moduleuser.R.id.ll_1, com.norvanex.moduleuser.R.id.ll_2,
                    com.norvanex.moduleuser.R.id.ll_4, com.norvanex.moduleuser.R.id.ll_5, com.norvanex.moduleuser.R.id.ll_6};
            // ll_3 is left out of this list, matching its hidden card. For each card only direct
            // children and the children of a direct RelativeLayout are examined; text nested
            // deeper keeps its layout color.
            for (int id : themeIds) {
                android.view.View themeCard = inflate.findViewById(id);
                if (themeCard != null && themeCard instanceof android.view.ViewGroup) {
                    android.view.ViewGroup parent = (android.view.ViewGroup) themeCard;
                    for (int i = 0; i < parent.getChildCount(); i++) {
                        android.view.View child = parent.getChildAt(i);
                        // Tests run in order: TextView, then RelativeLayout, then a class name
                        // containing BottomView, then a FrameLayout inside ll_999 only. A child
                        // that matches an earlier test never reaches a later one.
                        if (child instanceof android.widget.TextView) {
                            android.widget.TextView tv = (android.widget.TextView) child;
                            tv.setTextColor(android.graphics.Color.parseColor("#FFFFFF"));
                        } else if (child instanceof android.widget.RelativeLayout) {
                            // 处理 RelativeLayout 中的文字
                            android.view.ViewGroup rl = (android.view.ViewGroup) child;
                            for (int j = 0; j < rl.getChildCount(); j++) {
                                android.view.View rlChild = rl.getChildAt(j);
                                if (rlChild instanceof android.widget.TextView) {
                                    ((android.widget.TextView) rlChild).setTextColor(android.graphics.Color.parseColor("#FFFFFF"));
                                }
                            }
                        } else if (child.getClass().getName().contains("BottomView")) {
                            // 处理 BottomView 预览的背景
                            if (child.getBackground() != null) {
                                // Reached only when the preview already had a background; a
                                // preview without one keeps none.
                                android.graphics.drawable.GradientDrawable squareBg = new android.graphics.drawable.GradientDrawable();
                                squareBg.setColor(android.graphics.Color.parseColor("#111827"));
                                squareBg.setCornerRadius(ScreenUtils.dpToPx(12.0F));
                                child.setBackground(squareBg);
                            }
                        } else if (child instanceof android.widget.FrameLayout && id == com.norvanex.moduleuser.R.id.ll_999) {
                            // 处理 ll_999 的背景
                            android.graphics.drawable.GradientDrawable dashedBg = new android.graphics.drawable.GradientDrawable();
                            dashedBg.setColor(android.graphics.Color.parseColor("#111827"));
                            dashedBg.setCornerRadius(ScreenUtils.dpToPx(16.0F));
                            // setStroke's last two arguments are dash width and gap, giving 6dp
                            // dashes with 4dp gaps on a 1.5dp line.
                            dashedBg.setStroke(ScreenUtils.dpToPx(1.5f), android.graphics.Color.parseColor("#374151"), ScreenUtils.dpToPx(6.0F), ScreenUtils.dpToPx(4.0F));
                            child.setBackground(dashedBg);
                        }
                    }
                }
            }
        }
    }


    @Override
    public void destory() {
        // Only clears the shared instance; the next getInstance call creates a new sheet.
        mInstance = null;
    }

    @Override
    public void initDialog() {
        // createView must run first so that mMDrawercontentView exists before the dialog is built.
        // mBuild is touched only after buildDialog.
        createView();
        buildDialog();
        init = true;
        mBuild.onDismissListener(new per.goweii.anylayer.Layer.OnDismissListener() {
            @Override
            public void onDismissing(per.goweii.anylayer.Layer layer) {

            }

            @Override
            public void onDismissed(per.goweii.anylayer.Layer layer) {
                // Releasing the instance once dismissal completes means each later getInstance
                // call starts from a newly inflated view. The label and night colors set in
                // createView are therefore computed again.
                mInstance = null;
            }
        });
    }

    @Override
    public void show() {
        // The base show runs first; the card backgrounds are then rewritten on the content view
        // built in createView.
        super.show();
        int[] allId = new int[]{
                com.norvanex.moduleuser.R.id.ll_0, com.norvanex.moduleuser.R.id.ll_1, com.norvanex.moduleuser.R.id.ll_2,
                com.norvanex.moduleuser.R.id.ll_3, com.norvanex.moduleuser.R.id.ll_4, com.norvanex.moduleuser.R.id.ll_5,
                com.norvanex.moduleuser.R.id.ll_6, com.norvanex.moduleuser.R.id.ll_999, com.norvanex.moduleuser.R.id.ll_8};
        // The stored theme is used directly as an index into allId, so it must be 0 to 8 or 999
        // for the lookup to stay in range. Example: theme 4 selects allId[4], which is ll_4; theme
        // 999 becomes 7 and selects ll_999.
        int theme = BaseApplication.getAppContext().getBottomTheme();
        // 自定义主题 999 对应数组中的 ll_999
        if (theme == 999)
            theme = 7;
        boolean isNightMode = BaseApplication.getAppContext().getNightModeParent();
        // 重置所有边框并应用深色模式
        for (int i = 0; i < allId.length; i++) {
            // Every card, ll_3 included, is reset before the selected one is painted, so a
            // highlight left from an earlier show is cleared.
            android.view.View item = mMDrawercontentView.findViewById(allId[i]);
            if (item != null) {
                if (isNightMode) {
                    // 深色模式:普通卡片背景
                    android.graphics.drawable.GradientDrawable bg = new android.graphics.drawable.GradientDrawable();
                    bg.setColor(android.graphics.Color.parseColor("#1F2937"));
                    bg.setCornerRadius(ScreenUtils.dpToPx(16.0F));
                    item.setBackground(bg);
                } else {
                    // 浅色模式:使用原来的背景
                    item.setBackgroundResource(com.norvanex.moduleuser.R.drawable.bg_vertical_mode_card);
                }
            }
        }

        // The lookup result is cast to ViewGroup, so the selected id must name a ViewGroup or the
        // cast throws.
        android.view.ViewGroup rl = (ViewGroup) mMDrawercontentView.findViewById(allId[theme]);
        if (rl != null) {
            if (isNightMode) {
                // 深色模式:选中背景+边框
                android.graphics.drawable.GradientDrawable selectedBg = new android.graphics.drawable.GradientDrawable();
                // The eight-digit form puts an alpha byte ahead of the color, so this fill is a
                // translucent tint of the 2dp stroke color set below.
                selectedBg.setColor(android.graphics.Color.parseColor("#3360A5FA"));
                selectedBg.setCornerRadius(ScreenUtils.dpToPx(16.0F));
                selectedBg.setStroke(ScreenUtils.dpToPx(2.0F), android.graphics.Color.parseColor("#60A5FA"));
                rl.setBackground(selectedBg);
            } else {
                // 浅色模式:使用原来的选中背景
                rl.setBackgroundResource(com.norvanex.moduleuser.R.drawable.bg_vertical_mode_card_active);
            }
        }
    }


    public void switchTheme(String f, int theme) {
        // Any exception from saving or posting is swallowed. Because dismiss() comes last, the
        // sheet then stays open, and the event may not have been sent.
        try {
            // Saves the theme with the flag set to true, then posts a sticky RELOAOTTOM event.
            // Sticky delivery lets a subscriber that registers after this call still receive the
            // latest event.
            BaseApplication.getAppContext().setBottomTheme(theme, true);
            org.greenrobot.eventbus.EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.RELOAOTTOM));
            dismiss();
        } catch (Exception ignored) {
        }
    }


    public interface CallBack {

    }
}
