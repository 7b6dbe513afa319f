/*
 * Presents a bottom sheet of five bookmark sort orders and stores the one the user taps. The
 * constructor loads the stored sort code and builds the dialog once. Each time the dialog is
 * shown, onDialogShown restyles it for night mode, marks the current option and wires the click
 * handlers. A tap goes through onSortSelected, which updates sortType, writes it back under the
 * same preference key, notifies the optional listener and closes the sheet. The sortType field is
 * the state shared between the show path and the click path, so the next show reflects the last
 * choice.
 */
package app.bookmark;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.moduleuser.R;

import androidx.core.content.ContextCompat;

import app.prefs.BookmarkPrefs;
import app.util.ScreenUtils;

import per.goweii.anylayer.Layer;
import per.goweii.anylayer.dialog.DialogLayer;

import per.goweii.anylayer.AnyLayer;

import anim.AnimatorFactory;

/**
 * 书签排序弹窗
 * 使用底部弹出样式
 */
public class BookmarkSortDialog {

    /**
     * Used to build the dialog and to resolve the day-mode colors in bindSortOption.
     */
    private final Context context;
    
    // 排序类型常量
    private static final int SORT_DEFAULT = 0;      // 默认排序
    private static final int SORT_TIME_DOWN = 1;    // 时间降序
    private static final int SORT_TIME_UP = 2;      // 时间升序
    private static final int SORT_AZ = 3;           // A-Z排序
    private static final int SORT_ZA = 4;           // Z-A排序
    
    /**
     * Current sort code, loaded from preferences in the constructor and replaced in
     * onSortSelected. bindSortOption marks a row selected only when this equals the row's code, so
     * a stored value outside 0..4 leaves every row drawn unselected.
     */
    private int sortType;
    /**
     * Optional callback read at click time, so it may be attached after construction or cleared
     * with null.
     */
    private OnSortChangedListener listener;
    /**
     * Built once in the constructor and reused across every show and dismiss; show and dismiss do
     * nothing if it is null.
     */
    public DialogLayer dialog;

    /**
     * Receives the new sort code, from 0 to 4, after it has already been saved to preferences.
     */
    public interface OnSortChangedListener {
        void onSortChanged(int sortType);
    }

    /**
     * Builds the dialog but shows nothing; callers attach a listener if needed and then call show.
     */
    public BookmarkSortDialog(Context context) {
        this.context = context;
        // 从偏好设置读取当前排序方式，默认为默认排序(SORT_DEFAULT=0)
        this.sortType = BookmarkPrefs.getInt("BOOKMARKSORTTYPE", SORT_DEFAULT);
        createDialog();
    }

    /**
     * Sets up a dimmed backdrop, bottom anchoring, dismissal by outside touch, back key or swipe,
     * and custom enter and exit animators. The night-mode flag is read once here, so the backdrop
     * color keeps the mode in force at construction even if the theme changes before a later show.
     */
    private void createDialog() {
        boolean isNightMode = BaseApplication.getAppContext()
                .getNightModeParent();
        
        dialog = AnyLayer.dialog(context)
                .contentView(R.layout.dialog_bookmark_sort)
                .avoidStatusBar(true)
                .backgroundColorInt(Color.parseColor(isNightMode ? "#80000000" : "#66000000"))
                .outsideTouchedToDismiss(true)
                .gravity(Gravity.BOTTOM)  // 底部弹出
                .cancelableOnTouchOutside(true)
                .cancelableOnClickKeyBack(true)
                .swipeDismiss(8)
                .onSwipeListener((layer, direction, fraction) -> {
                    // 背景渐变
                    View bg = layer.getView(R.id.view_bg);
                    if (bg != null) {
                        // Fades the backdrop in step with the swipe. A fraction of 0.25 gives
                        // alpha 0.75, and a full swipe of 1.0 makes it transparent.
                        bg.setAlpha(1f - fraction);
                    }
                })
                .contentAnimator(new Layer.AnimatorCreator() {
                    @Override
                    public Animator createInAnimator(View target) {
                        // Enter and exit animations for the sheet content come from the shared
                        // animator factory.
                        return AnimatorFactory.createEnterAnimator(target);
                    }

                    @Override
                    public Animator createOutAnimator(View target) {
                        return AnimatorFactory.createExitAnimator(target);
                    }
                }).onVisibleChangeListener(new Layer.OnVisibleChangeListener() {
                    @Override
                    public void onDismiss(Layer layer) {
                        // 背景渐隐
                        View bg = layer.getView(R.id.view_bg);
                        if (bg != null) {
                            // Fades the backdrop to transparent over 300 ms; onShow animates it
                            // back to 1, so a reopened sheet does not keep a hidden backdrop.
                            bg.animate().alpha(0f).setDuration(300).start();
                        }
                    }

                    @Override
                    public void onShow(Layer layer) {
                        // Styling and click wiring run on every show, so changes from an earlier
                        // selection are redrawn before the backdrop fades in.
                        onDialogShown(layer);
                        
                        // 背景渐显
                        View bg = layer.getView(R.id.view_bg);
                        if (bg != null) {
                            bg.animate().alpha(1f).setDuration(300).start();
                        }
                    }
                });
    }

    /**
     * Re-run on each show. Rebinding the same listeners is harmless because setOnClickListener
     * replaces the previous one. It works on the dialog's content view rather than the layer
     * argument.
     */
    protected void onDialogShown(Layer layer) {
        View view = dialog.getContentView();
        
        // 应用夜间模式
        applyNightMode(layer, view);
        
        // 关闭按钮
        View closeBtn = view.findViewById(R.id.iv_close);
        if (closeBtn != null) {
            // The close button and the backdrop only dismiss; neither changes nor saves the sort.
            closeBtn.setOnClickListener(v -> dismiss());
        }
        
        // 点击背景关闭
        View bgView = view.findViewById(R.id.view_bg);
        if (bgView != null) {
            bgView.setOnClickListener(v -> dismiss());
        }
        
        // 初始化选中状态
        bindSortOptions(view);
        
        // 排序按钮点击事件
        bindSortButtons(view);
    }

    /**
     * Changes views only in night mode; in day mode the layout's own backgrounds and colors are
     * left as they are. Several lookups go by child position inside sort_sheet. Child 0 is treated
     * as the drag indicator, and child 1 as a header group whose children 0 and 1 are the title
     * and the close button. Reordering the layout therefore silently skips views or restyles the
     * wrong ones.
     */
    private void applyNightMode(Layer layer, View view) {
        boolean isNightMode = BaseApplication.getAppContext().getNightModeParent();
        
        if (isNightMode) {
            // 背景
            View bg = view.findViewById(R.id.view_bg);
            if (bg != null) {
                bg.setBackgroundColor(Color.parseColor("#80000000"));
            }
            
            // 弹窗主体 - 只有顶部有圆角
            View mainView = view.findViewById(R.id.sort_sheet);
            if (mainView != null) {
                GradientDrawable mainDrawable = new GradientDrawable();
                mainDrawable.setColor(Color.parseColor("#111827")); // gray-900
                float radius = ScreenUtils.dpToPx(32.0F);
                // The eight values are x/y radius pairs for top-left, top-right, bottom-right and
                // bottom-left. Only the two top corners are rounded, by 32 dp converted to pixels.
                mainDrawable.setCornerRadii(new float[]{
                    radius, radius, radius, radius, // 顶部左、右
                    0, 0, 0, 0                     // 底部左、右（0）
                });
                mainView.setBackground(mainDrawable);
            }
            
            // 拖动指示器
            if (mainView instanceof ViewGroup) {
                View indicator = ((ViewGroup) mainView).getChildAt(0);
                if (indicator != null) {
                    GradientDrawable indicatorDrawable = new GradientDrawable();
                    indicatorDrawable.setColor(Color.parseColor("#374151")); // gray-700
                    indicatorDrawable.setCornerRadius(ScreenUtils.dpToPx(3.0F));
                    indicator.setBackground(indicatorDrawable);
                }
            }
            
            // 标题区域文字颜色
            if (mainView instanceof ViewGroup) {
                View section = ((ViewGroup) mainView).getChildAt(1);
                if (section instanceof ViewGroup) {
                    ViewGroup contentSection = (ViewGroup) section;
                    // 标题
                    View title = contentSection.getChildAt(0);
                    if (title instanceof TextView) {
                        ((TextView) title).setTextColor(Color.parseColor("#FFFFFF"));
                    }
                    // 关闭按钮
                    View closeBtn = contentSection.getChildAt(1);
                    // If child 1 is not an ImageView, the close button keeps its layout styling.
                    if (closeBtn instanceof ImageView) {
                        GradientDrawable closeBg = new GradientDrawable();
                        closeBg.setColor(Color.parseColor("#1F2937")); // gray-800
                        closeBg.setShape(GradientDrawable.OVAL);
                        closeBtn.setBackground(closeBg);
                        ((ImageView) closeBtn).setColorFilter(Color.parseColor("#FFFFFF"));
                    }
                }
            }
        }
    }

    /**
     * Pairs each row's button, icon, title and check views with its sort code. Adding a sort
     * option needs a line here and one in bindSortButtons.
     */
    private void bindSortOptions(View view) {
        bindSortOption(view, R.id.btn_sort_default, R.id.iv_icon_default, R.id.tv_title_default, R.id.iv_check_default, SORT_DEFAULT);
        bindSortOption(view, R.id.btn_sort_time_down, R.id.iv_icon_time_down, R.id.tv_title_time_down, R.id.iv_check_time_down, SORT_TIME_DOWN);
        bindSortOption(view, R.id.btn_sort_time_up, R.id.iv_icon_time_up, R.id.tv_title_time_up, R.id.iv_check_time_up, SORT_TIME_UP);
        bindSortOption(view, R.id.btn_sort_az, R.id.iv_icon_az, R.id.tv_title_az, R.id.iv_check_az, SORT_AZ);
        bindSortOption(view, R.id.btn_sort_za, R.id.iv_icon_za, R.id.tv_title_za, R.id.iv_check_za, SORT_ZA);
    }
    
    /**
     * Draws one row as selected or not by comparing sortValue with sortType. If any of the four
     * views is missing, the row is skipped and keeps whatever styling it last had. Each branch
     * sets the button background, the icon background and tint, the title color and the check
     * slot, so a row that was selected on an earlier show is fully reset when it is drawn
     * unselected.
     */
    private void bindSortOption(View view, int btnId, int iconId, int titleId, int checkId, int sortValue) {
        View btn = view.findViewById(btnId);
        ImageView icon = view.findViewById(iconId);
        TextView title = view.findViewById(titleId);
        ImageView check = view.findViewById(checkId);
        
        if (btn == null || icon == null || title == null || check == null) {
            return;
        }
        
        boolean isSelected = (sortType == sortValue);
        // Read on each bind, so the rows follow the theme current at show time.
        boolean isNightMode = BaseApplication.getAppContext().getNightModeParent();
        
        if (isSelected) {
            // 选中状态
            if (isNightMode) {
                // 夜间模式 - 选中状态
                // 按钮背景 - gray-700
                GradientDrawable btnBg = new GradientDrawable();
                btnBg.setColor(Color.parseColor("#374151")); // gray-700
                // 16 dp corner radius, converted to pixels through ScreenUtils.
                btnBg.setCornerRadius(ScreenUtils.dpToPx(16.0F));
                btn.setBackground(btnBg);
                
                // 图标背景 - gray-800
                GradientDrawable iconBg = new GradientDrawable();
                iconBg.setColor(Color.parseColor("#1F2937")); // gray-800
                iconBg.setShape(GradientDrawable.OVAL);
                icon.setBackground(iconBg);
                icon.setColorFilter(Color.parseColor("#60A5FA")); // blue-400
                
                // 标题
                title.setTextColor(Color.parseColor("#FFFFFF"));
                
                // 对勾按钮
                GradientDrawable checkBg = new GradientDrawable();
                checkBg.setColor(Color.parseColor("#3148D9"));
                checkBg.setShape(GradientDrawable.OVAL);
                check.setBackground(checkBg);
                // A selected row shows the check icon tinted white on a filled circle; unselected
                // rows clear the image and keep only the circle.
                check.setImageResource(R.drawable.ic_sort_check);
                check.setColorFilter(Color.WHITE);
            } else {
                // 日间模式 - 选中状态
                // 按钮背景
                btn.setBackgroundResource(R.drawable.bg_sort_option_selected);
                
                // 图标背景
                icon.setBackgroundResource(R.drawable.shape_circle_white);
                icon.setColorFilter(ContextCompat.getColor(context, R.color.sort_purple_500));
                
                // 标题
                title.setTextColor(ContextCompat.getColor(context, R.color.sort_purple_900));
                
                // 对勾按钮
                check.setBackgroundResource(R.drawable.bg_sort_check);
                check.setImageResource(R.drawable.ic_sort_check);
                // Clearing the tint lets the check icon show its own colors, undoing the white
                // tint the night branch sets if the theme changed between shows.
                check.setColorFilter(null);
            }
        } else {
            // 未选中状态
            if (isNightMode) {
                // 夜间模式 - 未选中状态
                // 按钮背景 - gray-800
                GradientDrawable btnBg = new GradientDrawable();
                btnBg.setColor(Color.parseColor("#1F2937")); // gray-800
                btnBg.setCornerRadius(ScreenUtils.dpToPx(16.0F));
                btn.setBackground(btnBg);
                
                // 图标背景 - gray-700
                GradientDrawable iconBg = new GradientDrawable();
                iconBg.setColor(Color.parseColor("#374151")); // gray-700
                iconBg.setShape(GradientDrawable.OVAL);
                icon.setBackground(iconBg);
                icon.setColorFilter(Color.parseColor("#9CA3AF")); // gray-400
                
                // 标题 - gray-400
                title.setTextColor(Color.parseColor("#9CA3AF")); // gray-400
                
                // 对勾按钮 - gray-700
                GradientDrawable checkBg = new GradientDrawable();
                checkBg.setColor(Color.parseColor("#374151")); // gray-700
                checkBg.setShape(GradientDrawable.OVAL);
                check.setBackground(checkBg);
                // With no image, only the empty circle remains in the check slot.
                check.setImageDrawable(null);
            } else {
                // 日间模式 - 未选中状态
                // 按钮背景
                btn.setBackgroundResource(R.drawable.bg_sort_option_normal);
                
                // 图标背景
                icon.setBackgroundResource(R.drawable.shape_circle_gray_100);
                icon.setColorFilter(ContextCompat.getColor(context, R.color.sort_gray_500));
                
                // 标题
                title.setTextColor(ContextCompat.getColor(context, R.color.sort_gray_900));
                
                // 对勾按钮
                check.setBackgroundResource(R.drawable.bg_sort_uncheck);
                check.setImageDrawable(null);
            }
        }
    }
    
    /**
     * Each listener maps its row to a fixed sort code; a missing row is left without a listener.
     */
    private void bindSortButtons(View view) {
        View btnDefault = view.findViewById(R.id.btn_sort_default);
        if (btnDefault != null) {
            btnDefault.setOnClickListener(v -> onSortSelected(SORT_DEFAULT));
        }
        
        View btnTimeDown = view.findViewById(R.id.btn_sort_time_down);
        if (btnTimeDown != null) {
            btnTimeDown.setOnClickListener(v -> onSortSelected(SORT_TIME_DOWN));
        }
        
        View btnTimeUp = view.findViewById(R.id.btn_sort_time_up);
        if (btnTimeUp != null) {
            btnTimeUp.setOnClickListener(v -> onSortSelected(SORT_TIME_UP));
        }
        
        View btnAZ = view.findViewById(R.id.btn_sort_az);
        if (btnAZ != null) {
            btnAZ.setOnClickListener(v -> onSortSelected(SORT_AZ));
        }
        
        View btnZA = view.findViewById(R.id.btn_sort_za);
        if (btnZA != null) {
            btnZA.setOnClickListener(v -> onSortSelected(SORT_ZA));
        }
    }
    
    /**
     * Runs for any option tap, including the row that is already selected, which is still saved,
     * reported and closes the sheet. The value is written to preferences before the listener runs,
     * so a listener that reads the stored setting sees the new code.
     */
    private void onSortSelected(int newSortType) {
        sortType = newSortType;
        // 保存排序方式
        BookmarkPrefs.setInt("BOOKMARKSORTTYPE", sortType);
        if (listener != null) {
            listener.onSortChanged(sortType);
        }
        dismiss();
    }

    /**
     * Returns this so the call can be chained after the constructor and before show.
     */
    public BookmarkSortDialog setOnSortChangedListener(OnSortChangedListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * The onShow callback then restyles the prebuilt dialog from the current sortType.
     */
    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * Called by the close button, the backdrop and onSortSelected.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
