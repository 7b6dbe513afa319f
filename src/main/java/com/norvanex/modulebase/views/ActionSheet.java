/*
 * Builds and shows a bottom-anchored dialog from an AnyLayer DialogLayer whose content view is
 * inflated from a fixed layout. Callers queue menu items and an optional header view through
 * chained calls, then call show(). The layer's onShow callback runs setupContent, which applies
 * night styling, places the header, and inflates one row per queued item, in list order, into the
 * menu container. Because the content is rebuilt on every show, items or a header set after one
 * show appear only at the next. Dismiss events from the layer are forwarded to the single listener
 * set with onDismissListener.
 */
package com.norvanex.modulebase.views;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvanex.modulebase.R;
import com.norvanex.modulebase.globalvariable.BaseApplication;

import java.util.ArrayList;
import java.util.List;

import per.goweii.anylayer.Layer;

import per.goweii.anylayer.AnyLayer;

import app.util.ThemeUtils;
import app.util.ScreenUtils;

import per.goweii.anylayer.utils.AnimatorHelper;

/**
 * 底部弹出的操作菜单
 */
public class ActionSheet {


    // ========== 静态类和接口定义 ==========

    /**
     * 菜单项数据类
     */
    public static class MenuItem2 {
        public int itemId;
        /**
         * For iconRes, iconBgRes and textColor, 0 means unset: setupContent then keeps the
         * layout's default icon, background or colour, so a fully transparent colour (0) cannot be
         * requested.
         */
        public int iconRes;
        public int iconBgRes;        // 图标背景资源ID
        public String text;
        public int textColor;        // 文字颜色
        /**
         * When true, setupContent appends a 1px divider view right after this item's row.
         */
        public boolean showDivider;
        /**
         * May be null; the row is then still clickable but does nothing.
         */
        public OnMenuItemClickListener2 listener;

        public MenuItem2(int iconRes, int iconBgRes, int itemId, String text, int textColor, boolean showDivider, OnMenuItemClickListener2 listener) {
            this.iconRes = iconRes;
            this.iconBgRes = iconBgRes;
            this.itemId = itemId;
            this.text = text;
            this.textColor = textColor;
            this.showDivider = showDivider;
            this.listener = listener;
        }
    }

    /**
     * 菜单项点击监听器
     */
    public interface OnMenuItemClickListener2 {
        /**
         * Receives the owning sheet so the handler can call dismiss() itself; a row click does not
         * close the sheet on its own.
         */
        void onItemClick(ActionSheet sheet);
    }

    // ========== 成员变量 ==========
    private final Context context;
    /**
     * Queued items in insertion order, which is the order rows appear; nothing removes entries, so
     * repeated addMenu calls with the same data give duplicate rows.
     */
    private final List<MenuItem2> menuItems = new ArrayList<>();
    /**
     * Optional view moved into the header container on each show; null hides the header and its
     * divider.
     */
    private View headerView;
    /**
     * Configured in the constructor; setCornerRadius and setDimColor change it afterwards.
     */
    public per.goweii.anylayer.dialog.DialogLayer dialog;
    /**
     * Read at dismiss time by the forwarding listener, so it may be set any time before the sheet
     * closes; only the latest one is kept.
     */
    private Layer.OnDismissListener dismissListener;

    // ========== 构造方法 ==========

    /**
     * 构造方法
     *
     * @param context 上下文
     */
    public ActionSheet(Context context) {
        // The context is kept for inflating rows, creating divider views and getActivity; the
        // dialog chain that follows only configures the layer, and nothing goes into its
        // containers until onShow runs.
        this.context = context;

        // 创建底部弹窗
        dialog = AnyLayer.dialog(context)
                .contentView(R.layout.dialog_common_action_sheet)
                .avoidStatusBar(true)
                .backgroundColorInt(Color.parseColor("#370C0C0C"))
                .outsideTouchedToDismiss(true)
                .gravity(Gravity.BOTTOM)
                .cancelableOnTouchOutside(true)
                .cancelableOnClickKeyBack(true)
                .swipeDismiss(8)
                .contentAnimator(new Layer.AnimatorCreator() {
                    @Override
                    public Animator createInAnimator(View target) {
                        return AnimatorHelper.createBottomAlphaInAnim(target);
                    }


                    @Override
                    public Animator createOutAnimator(View targe) {
                        return AnimatorHelper.createBottomOutAnim(targe);
                    }
                })
                .onDismissListener(new Layer.OnDismissListener() {
                    @Override
                    public void onDismissing(Layer anyLayer) {
                        // Guarded because a listener is optional; the forwarding listener is
                        // registered once here, so later calls to onDismissListener only swap its
                        // target.
                        if (dismissListener!=null){
                            dismissListener.onDismissing(anyLayer);
                        }
                    }

                    @Override
                    public void onDismissed(Layer anyLayer) {
                        if (dismissListener!=null){
                            dismissListener.onDismissed(anyLayer);
                        }
                    }

                }).onVisibleChangeListener(new Layer.OnVisibleChangeListener() {
                    @Override
                    public void onDismiss(Layer anyLayer) {
                    }


                    @Override
                    public void onShow(Layer anyLayer) {
                        // Content is filled here, after the layer is shown and its views exist,
                        // not in the constructor; every show repeats this, which is why
                        // setupContent clears its containers first.
                        setupContent(anyLayer);
                    }
                });


    }

    // ========== 公共方法 ==========
    private StateListDrawable createMenuItemBackground() {
        StateListDrawable drawable = new StateListDrawable();
        // The pressed entry must come before the empty state set, because a StateListDrawable uses
        // the first entry whose states match and an empty set matches every state.
        drawable.addState(new int[]{android.R.attr.state_pressed},
                ThemeUtils.createRoundRectDrawable(ThemeUtils.colorDark24, 16, 1, ThemeUtils.colorDark2A));
        // Fallback entry for every non-pressed state.
        drawable.addState(new int[0], ThemeUtils.createRoundRectDrawable(0, 16, 1, 0));
        return drawable;
    }

    /**
     * 根据夜间模式应用样式调整
     */
    private void applyNightMode(Layer dialog) {
        // Day mode returns here and keeps the layout's own colours; setupContent repeats the same
        // check per row and per divider.
        if (!BaseApplication.getAppContext().getNightModeParent()) {
            return;
        }

        // 1. 主容器背景颜色
        View mainContainer = this.dialog.getContentView();
        // The outer content view is taken from the field, whereas the child views below are looked
        // up through the parameter.
        if (mainContainer != null) {
            GradientDrawable background = new GradientDrawable();
            background.setColor(ThemeUtils.colorNearBlack);
            float radius = ScreenUtils.dpToPx(24.0f);
            // The eight values are x/y radius pairs for the top-left, top-right, bottom-right and
            // bottom-left corners, so only the two top corners are rounded by 24dp.
            background.setCornerRadii(new float[]{radius, radius, radius, radius, 0f, 0f, 0f, 0f});
            mainContainer.setBackground(background);
        }


        // 2. 头部分隔线与顶部滑动条颜色
        View headerDivider = dialog.getView(R.id.v_header_divider);

        if (headerDivider != null) {
            headerDivider.setBackgroundColor(ThemeUtils.colorDark2A);
        }
        View handleView = dialog.getView(R.id.fl_handle);
        // Only the first child of fl_handle is recoloured, as a bar with 3dp rounded corners.
        if (handleView != null && handleView instanceof ViewGroup) {
            ViewGroup handleContainer = (ViewGroup) handleView;
            View handleInner = handleContainer.getChildAt(0);
            if (handleInner != null) {
                // 滑动条背景
                GradientDrawable handleBackground = new GradientDrawable();
                handleBackground.setColor(ThemeUtils.colorDark2A);
                handleBackground.setCornerRadius(ScreenUtils.dpToPx(3.0f));

                handleInner.setBackground(handleBackground);
            }
        }

    }

    /**
     * 添加菜单项
     *
     * @param iconRes      图标资源ID
     * @param iconBgRes    图标背景资源ID
     * @param text         文字
     * @param textColor    文字颜色
     * @param showDivider  是否显示分隔线
     * @param listener     点击监听器
     * @return 当前实例（支持链式调用）
     */
    public ActionSheet addMenu(int iconRes, int iconBgRes, int itemId, String text, int textColor, boolean showDivider, OnMenuItemClickListener2 listener) {
        // Only queues the item; its row is created when the sheet is next shown.
        menuItems.add(new MenuItem2(iconRes, iconBgRes, itemId, text, textColor, showDivider, listener));
        return this;
    }

    /**
     * 设置圆角
     *
     * @return 当前实例（支持链式调用）
     */
    public ActionSheet setCornerRadius(float radius) {
        dialog.cornerRadius(radius);
        return this;
    }

    /**
     * 设置遮罩颜色
     *
     * @param color 颜色值
     * @return 当前实例（支持链式调用）
     */
    public ActionSheet setDimColor(int color) {
        // Replaces the #370C0C0C dim colour set in the constructor.
        dialog.backgroundColorInt(color);
        return this;
    }

    /**
     * 关闭弹窗
     */
    public void dismiss() {
        // Also used by the handle click in setupContent, and callable from an item listener
        // through the sheet it receives.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * 获取 Activity
     */
    public Activity getActivity() {
        // Returns null when the sheet was built with a non-Activity context such as the
        // application context.
        return (context instanceof Activity) ? (Activity) context : null;
    }

    /**
     * 设置头部视图
     *
     * @param headerView 头部视图
     * @return 当前实例（支持链式调用）
     */
    public ActionSheet setHeaderView(View headerView) {
        // Stored only; it is placed into the header container on the next show.
        this.headerView = headerView;
        return this;
    }

    /**
     * 设置弹窗内容
     */
    protected void setupContent(Layer dialog) {


        // 应用夜间模式样式
        applyNightMode(dialog);
        // 绑定关闭事件
        FrameLayout handleContainer = (FrameLayout) dialog.getView(R.id.fl_handle);
        // Tapping the handle strip closes the sheet.
        if (handleContainer != null) {
            handleContainer.setOnClickListener(v -> dismiss());
        }

        // 设置头部视图
        FrameLayout headerContainer = (FrameLayout) dialog.getView(R.id.fl_header_container);
        View headerDivider = dialog.getView(R.id.v_header_divider);

        if (headerContainer != null) {
            // Cleared first because setupContent runs on every show and would otherwise stack
            // copies or keep an old header.
            headerContainer.removeAllViews();

            // A view can have only one parent and adding one that still has a parent throws
            // IllegalStateException, so the header is detached first; this lets the same view be
            // added again on a later show.
            if (headerView != null) {
                // 从父容器中移除
                if (headerView.getParent() != null) {
                    ((ViewGroup) headerView.getParent()).removeView(headerView);
                }

                headerContainer.addView(headerView);
                // Header and divider are shown or hidden together, so the divider never appears
                // without a header.
                headerContainer.setVisibility(View.VISIBLE);

                // 显示分隔线
                if (headerDivider != null) {
                    headerDivider.setVisibility(View.VISIBLE);
                }
            } else {
                // 隐藏容器
                headerContainer.setVisibility(View.GONE);

                // 隐藏分隔线
                if (headerDivider != null) {
                    headerDivider.setVisibility(View.GONE);
                }
            }
        }

        // 动态添加菜单项
        LinearLayout menuContainer = (LinearLayout) dialog.getView(R.id.ll_menu_container);

        if (menuContainer != null) {
            // Rows and dividers from the previous show are removed before rebuilding, for the same
            // reason as the header.
            menuContainer.removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(context);

            // 获取屏幕密度用于dp到px转换
            float density = context.getResources().getDisplayMetrics().density;

            // Each row is inflated with the container as parent but not attached, so the item
            // layout's layout params apply; rows are then added in list order, each followed by
            // its optional divider.
            for (MenuItem2 menuItem : menuItems) {
                // 加载菜单项布局
                View menuItemView = inflater.inflate(R.layout.item_common_action_sheet_menu, menuContainer, false);

                // 获取视图引用
                FrameLayout iconBg = (FrameLayout) menuItemView.findViewById(R.id.fl_icon_bg);
                ImageView iconView = (ImageView) menuItemView.findViewById(R.id.iv_menu_icon);
                TextView textView = (TextView) menuItemView.findViewById(R.id.tv_menu_text);

                // 程序化设置内容
                if (menuItem.iconBgRes != 0) {
                    iconBg.setBackgroundResource(menuItem.iconBgRes);
                }
                if (menuItem.iconRes != 0) {
                    iconView.setImageResource(menuItem.iconRes);
                }
                // A null text is passed through, which the TextView shows as empty.
                textView.setText(menuItem.text);
                if (menuItem.textColor != 0) {
                    textView.setTextColor(menuItem.textColor);
                }

                // 夜间模式调整
                if (BaseApplication.getAppContext().getNightModeParent()) {
                    // Day mode keeps the background from the item layout; night mode replaces it
                    // with the pressed-state drawable.
                    menuItemView.setBackground(createMenuItemBackground());
                }

                // 绑定点击事件
                menuItemView.setOnClickListener(v -> {
                    // Each for-each pass binds a new effectively final variable, so this lambda
                    // keeps its own item.
                    if (menuItem.listener != null) {
                        menuItem.listener.onItemClick(this);
                    }
                });

                // 添加到容器中
                menuContainer.addView(menuItemView);

                // 如果需要显示分隔线，在菜单项后面添加分隔线
                if (menuItem.showDivider) {
                    // The divider is a plain View rather than an inflated layout; its colour
                    // follows the same night-mode check used above.
                    View divider = new View(context);
                    // 根据主题模式设置不同颜色
                    int dividerColor = BaseApplication.getAppContext().getNightModeParent() ? ThemeUtils.colorDark2A : Color.parseColor("#F9FAFB")    ;
                    LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, // 铺满宽度
                            1  // 1px高度
                    );
                    // Margins are converted from dp with truncation: at density 2.625, 4dp gives
                    // (int) 10.5 = 10px vertically and 16dp gives 42px horizontally.
                    int marginPx = (int)(4 * density);
                    dividerParams.topMargin = dividerParams.bottomMargin = marginPx;
                    marginPx = (int)(16 * density);
                    dividerParams.leftMargin = dividerParams.rightMargin = marginPx;
                    divider.setLayoutParams(dividerParams);
                    divider.setBackgroundColor(dividerColor);

                    menuContainer.addView(divider);
                }
            }
        }


    }

    /**
     * Triggers onShow, which builds the content; items must be added before this call to appear.
     */
    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * Replaces any previous listener; null stops forwarding, since the forwarding code checks for
     * null.
     */
    public void onDismissListener(Layer.OnDismissListener listener) {
          this.dismissListener =listener;
    }
}
