/*
 * Wraps an AnyLayer bottom dialog that shows a title and subtitle with four actions: copy URL,
 * copy username, copy password and delete. The constructor only builds the layer. The views are
 * filled and wired in bindContent, which runs from the onShow callback each time the layer becomes
 * visible and ends by calling applyNightStyle. Each action calls the matching ItemMenuListener
 * method when one is set and then dismisses, and because clicks read the listener field only when
 * they happen, setListener can be called after construction.
 */
package app.dialog;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulemain.R;

import per.goweii.anylayer.Layer;
import per.goweii.anylayer.dialog.DialogLayer;

import per.goweii.anylayer.AnyLayer;

import app.util.ScreenUtils;

import anim.AnimatorFactory;

public class ItemMenuDialog {

    /**
     * The callbacks carry no data, so the caller must already know which item the title and
     * subtitle describe.
     */
    public interface ItemMenuListener {
        void onCopyUrl();
        void onCopyUsername();
        void onCopyPassword();
        void onDelete();
    }

    private final Context context;
    private String title;
    private String subtitle;
    private ItemMenuListener listener;
    /**
     * Public field, created in initDialog and used by bindContent and dismiss.
     */
    public DialogLayer dialog;

    public ItemMenuDialog(Context context, String title, String subtitle) {
        this.context = context;
        this.title = title;
        this.subtitle = subtitle;

        initDialog();
    }

    private void initDialog() {
        boolean isNightMode = BaseApplication.getAppContext().getNightModeParent();
        // The scrim color behind the sheet differs between night and day modes.
        int bgColor = isNightMode ? Color.parseColor("#80000000") : Color.parseColor("#370C0C0C");

        // Anchored to the bottom, closed by an outside touch, the back key or a swipe, and
        // animated in and out by AnimatorFactory.
        dialog = AnyLayer.dialog(context)
                .contentView(R.layout.dialog_pw_item_menu)
                .avoidStatusBar(true)
                .backgroundColorInt(bgColor)
                .outsideTouchedToDismiss(true)
                .gravity(Gravity.BOTTOM)
                .cancelableOnTouchOutside(true)
                .cancelableOnClickKeyBack(true)
                .swipeDismiss(8)
                .contentAnimator(new Layer.AnimatorCreator() {
                    @Override
                    public Animator createInAnimator(View view) {
                        return AnimatorFactory.createInAnimator(view);
                    }

                    @Override
                    public Animator createOutAnimator(View view) {
                        return AnimatorFactory.createOutAnimator(view);
                    }
                })
                .onVisibleChangeListener(new Layer.OnVisibleChangeListener() {
                    @Override
                    public void onDismiss(Layer layer) {
                    }

                    @Override
                    public void onShow(Layer layer) {
                        // Binding happens on every show, so the texts, click listeners and night
                        // style are applied again each time the layer appears.
                        bindContent(layer);
                    }
                });
    }

    public ItemMenuDialog setListener(ItemMenuListener listener) {
        this.listener = listener;
        return this;
    }

    // 应用夜间样式到布局
    private void applyNightStyle(View view) {
        boolean isNightMode = BaseApplication.getAppContext().getNightModeParent();
        if (!isNightMode) {
            return; // 日间模式使用默认布局样式
        }

        // 背景
        android.graphics.drawable.GradientDrawable gd = new android.graphics.drawable.GradientDrawable();
        gd.setColor(Color.parseColor("#111827")); // 夜间背景
        float r = ScreenUtils.dp2px(32); // 圆角
        // Radii come in pairs for top-left, top-right, bottom-right and bottom-left, so only the
        // two top corners are rounded by 32dp.
        gd.setCornerRadii(new float[]{r, r, r, r, 0, 0, 0, 0});
        view.setBackground(gd);

        // 把手条
        View handle = view.findViewById(R.id.view_handle);
        // Each lookup is null-checked, so a layout without one of these views simply skips that
        // step.
        if (handle != null) {
            android.graphics.drawable.GradientDrawable handleGd =
                new android.graphics.drawable.GradientDrawable();
            handleGd.setColor(Color.parseColor("#374151")); // 夜间把手条颜色
            handleGd.setCornerRadius(ScreenUtils.dp2px(3));
            handle.setBackground(handleGd);
        }

        // 分割线
        View divider = view.findViewById(R.id.view_divider);
        if (divider != null) {
            divider.setBackgroundColor(Color.parseColor("#1F2937"));
        }

        // 标题文字
        TextView tvTitle = view.findViewById(R.id.tv_item_title);
        if (tvTitle != null) {
            tvTitle.setTextColor(Color.WHITE);
        }

        // 副标题文字
        TextView tvSubtitle = view.findViewById(R.id.tv_item_subtitle);
        if (tvSubtitle != null) {
            tvSubtitle.setTextColor(Color.parseColor("#9CA3AF"));
        }

        // 菜单项文字颜色
        int[] menuIds = {R.id.ll_copy_url, R.id.ll_copy_username, R.id.ll_copy_password, R.id.ll_delete_item};
        // Only direct TextView children of each row are recolored, and the delete row's text keeps
        // its layout color.
        for (int menuId : menuIds) {
            View menuView = view.findViewById(menuId);
            if (menuView instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) menuView;
                for (int i = 0; i < vg.getChildCount(); i++) {
                    View child = vg.getChildAt(i);
                    if (child instanceof TextView) {
                        TextView tv = (TextView) child;
                        if (menuId != R.id.ll_delete_item) {
                            tv.setTextColor(Color.parseColor("#E5E7EB"));
                        }
                    }
                }
            }
        }
    }

    protected void bindContent(Layer layer) {
        // Views are looked up in the dialog's own content view.
        View root = dialog.getContentView();

        TextView tvTitle = root.findViewById(R.id.tv_item_title);
        TextView tvSubtitle = root.findViewById(R.id.tv_item_subtitle);
        TextView tvIconLetter = root.findViewById(R.id.tv_item_icon_letter);

        if (tvTitle != null) {
            tvTitle.setText(title);
        }
        if (tvSubtitle != null) {
            tvSubtitle.setText(subtitle);
        }
        // The icon letter is the title's first character in upper case, e.g. "mail" gives "M"; a
        // null or empty title leaves whatever the layout holds.
        if (tvIconLetter != null && title != null && !title.isEmpty()) {
            tvIconLetter.setText(title.substring(0, 1).toUpperCase());
        }

        // 复制网址
        root.findViewById(R.id.ll_copy_url).setOnClickListener(v -> {
            // The listener runs first and then the sheet dismisses; with no listener set, the row
            // only closes the sheet.
            if (listener != null) {
                listener.onCopyUrl();
            }
            dismiss();
        });

        // 复制用户名
        root.findViewById(R.id.ll_copy_username).setOnClickListener(v -> {
            if (listener != null) {
                listener.onCopyUsername();
            }
            dismiss();
        });

        // 复制密码
        root.findViewById(R.id.ll_copy_password).setOnClickListener(v -> {
            if (listener != null) {
                listener.onCopyPassword();
            }
            dismiss();
        });

        // 删除
        root.findViewById(R.id.ll_delete_item).setOnClickListener(v -> {
            if (listener != null) {
                listener.onDelete();
            }
            dismiss();
        });

        // 应用夜间样式
        applyNightStyle(root);
    }

    public void dismiss() {
        // Null-checked because dialog is a public field that callers can reassign.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void dismissImmediately() {
        if (dialog != null) {
            dialog.show();
        }
    }
}
