/*
 * Builds a bottom dialog of bookmark tools with the AnyLayer library and forwards each tool tap to
 * a ToolboxListener. The constructor only configures the layer. Each time the layer becomes
 * visible, onShow calls onDialogShow, which first recolors the content for night mode and then
 * attaches click handlers. Every tool handler calls the listener, if one is set, and then
 * dismisses the dialog, while the close button only dismisses. The clear-marks row appears only
 * when BookmarkPrefs reports at least one star.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.moduleuser.R;

import anim.AnimatorFactory;
import per.goweii.anylayer.AnyLayer;
import app.prefs.BookmarkPrefs;
import app.util.ScreenUtils;

import per.goweii.anylayer.Layer;
import per.goweii.anylayer.dialog.DialogLayer;

public class ToolboxDialog {

    private final Context context;
    /**
     * Created once in the constructor. show and dismiss still check it for null because the field
     * is public and outside code can replace it.
     */
    public DialogLayer dialog;
    /**
     * May stay null. Every handler checks it before calling, so a tap then only dismisses the
     * dialog.
     */
    private ToolboxListener listener;

    public interface ToolboxListener {
        void onAddBookmark();
        void onSort();
        void onImport();
        void onExport();
        void onCheckLinks();
        void onClear();
        void onClearMarks();
        void onSmartAction();
    }

    public ToolboxDialog(Context context) {
        this.context = context;
        // Nothing is themed or wired here; that happens in onDialogShow each time the layer is
        // shown.
        initDialog();
    }

    private void initDialog() {
        // Night mode is read once here for the scrim color, but applyNightTheme reads it again on
        // each show. A mode switch after construction therefore changes the panel colors but not
        // the scrim.
        boolean isNightMode = BaseApplication.getAppContext().getNightModeParent();

        // The layer is anchored to the bottom and can be dismissed by an outside touch, the back
        // key or a swipe. Its animations are delegated to AnimatorFactory.
        dialog = AnyLayer.dialog(context)
                .contentView(R.layout.dialog_toolbox)
                .avoidStatusBar(true)
                .backgroundColorInt(Color.parseColor(isNightMode ? "#80000000" : "#370C0C0C"))
                .outsideTouchedToDismiss(true)
                .gravity(Gravity.BOTTOM)
                .cancelableOnTouchOutside(true)
                .cancelableOnClickKeyBack(true)
                .swipeDismiss(8)
                .contentAnimator(new Layer.AnimatorCreator() {
                    @Override
                    public Animator createInAnimator(View v) {
                        return AnimatorFactory.createInAnimator(v);
                    }

                    @Override
                    public Animator createOutAnimator(View v) {
                        return AnimatorFactory.createOutAnimator(v);
                    }
                })
                .onVisibleChangeListener(new Layer.OnVisibleChangeListener() {
                    @Override
                    public void onDismiss(Layer layer) {

                    }

                    @Override
                    public void onShow(Layer layer) {
                        // Theming and click wiring run on every show, so the handlers are assigned
                        // again each time the layer becomes visible.
                        onDialogShow(layer);
                    }
                });
    }

    private void applyNightTheme(View v) {
        boolean isNightMode = BaseApplication.getAppContext().getNightModeParent();
        // In day mode nothing is changed and the layout's own colors apply.
        if (!isNightMode) return;

        // Main container
        GradientDrawable containerBg = new GradientDrawable();
        containerBg.setColor(Color.parseColor("#111827"));
        float radius = ScreenUtils.dpToPx(32.0F);
        // GradientDrawable takes x and y radii for the top-left, top-right, bottom-right and
        // bottom-left corners in that order. Only the two top corners are rounded, by 32 dp
        // converted to pixels, which suits a panel sitting on the bottom edge.
        containerBg.setCornerRadii(new float[]{radius, radius, radius, radius, 0, 0, 0, 0});
        v.setBackground(containerBg);

        // Handle
        View handle = v.findViewById(R.id.view_handle);
        if (handle != null) {
            GradientDrawable handleBg = new GradientDrawable();
            handleBg.setColor(Color.parseColor("#374151"));
            handleBg.setCornerRadius(ScreenUtils.dpToPx(3.0F));
            handle.setBackground(handleBg);
        }

        // Title
        TextView tvTitle = v.findViewById(R.id.tv_title);
        if (tvTitle != null) {
            tvTitle.setTextColor(Color.parseColor("#FFFFFF"));
        }

        // Close button
        View flClose = v.findViewById(R.id.fl_close);
        if (flClose != null) {
            GradientDrawable closeBg = new GradientDrawable();
            closeBg.setColor(Color.parseColor("#1F2937"));
            closeBg.setShape(GradientDrawable.OVAL);
            flClose.setBackground(closeBg);
            // The icon is taken to be the first child of the close container. If the layout puts
            // anything else first, the instanceof check fails and the tint is skipped.
            if (flClose instanceof ViewGroup) {
                View child = ((ViewGroup) flClose).getChildAt(0);
                if (child instanceof ImageView) {
                    ((ImageView) child).setColorFilter(Color.WHITE);
                }
            }
        }

        // Smart action card
        View clSmartAction = v.findViewById(R.id.cl_smart_action);
        if (clSmartAction != null) {
            GradientDrawable smartBg = new GradientDrawable();
            smartBg.setColor(Color.parseColor("#1F2937"));
            smartBg.setCornerRadius(ScreenUtils.dpToPx(16.0F));
            clSmartAction.setBackground(smartBg);

            View flIcon = clSmartAction.findViewById(R.id.fl_smart_icon);
            if (flIcon != null) {
                GradientDrawable iconBg = new GradientDrawable();
                iconBg.setColor(Color.parseColor("#1F2937"));
                iconBg.setShape(GradientDrawable.OVAL);
                flIcon.setBackground(iconBg);
                if (flIcon instanceof ViewGroup) {
                    View child = ((ViewGroup) flIcon).getChildAt(0);
                    if (child instanceof ImageView) {
                        ((ImageView) child).setColorFilter(Color.WHITE);
                    }
                }
            }

            // Smart text
            if (clSmartAction instanceof ViewGroup) {
                // This lookup is positional: child 1 of the card must be the text column, with the
                // title at index 0 and the description at index 1. A different layout order skips
                // the recoloring silently instead of failing.
                View textLayout = ((ViewGroup) clSmartAction).getChildAt(1);
                if (textLayout instanceof ViewGroup) {
                    ViewGroup tl = (ViewGroup) textLayout;

                    View tvTitleSmart = tl.getChildAt(0);
                    if (tvTitleSmart instanceof TextView) {
                        ((TextView) tvTitleSmart).setTextColor(Color.parseColor("#FFFFFF"));
                    }

                    View tvDesc = tl.getChildAt(1);
                    if (tvDesc instanceof TextView) {
                        ((TextView) tvDesc).setTextColor(Color.parseColor("#9CA3AF"));
                    }
                }
            }

            // Smart action button
            TextView btnSmartAction = v.findViewById(R.id.btn_smart_action);
            // The button is looked up from the whole content view, yet it is styled only when the
            // smart card itself was found.
            if (btnSmartAction != null) {
                GradientDrawable btnBg = new GradientDrawable();
                btnBg.setColor(Color.parseColor("#4B5563"));
                btnBg.setCornerRadius(ScreenUtils.dpToPx(16.0F));
                btnSmartAction.setBackground(btnBg);
                btnSmartAction.setTextColor(Color.parseColor("#60A5FA")); // Light blue text
            }
        }

        // Other items
        int[] itemIds = {
            R.id.ll_add_bookmark, R.id.ll_sort, R.id.ll_import,
            R.id.ll_export, R.id.ll_check_links, R.id.ll_clear,
            R.id.ll_clear_marks
        };

        // Each id must name a LinearLayout, since the result is assigned to that type. Inside it,
        // child 0 is treated as the icon container and child 1 as the label.
        for (int id : itemIds) {
            LinearLayout item = v.findViewById(id);
            if (item != null) {
                GradientDrawable itemBg = new GradientDrawable();
                itemBg.setColor(Color.parseColor("#1F2937"));
                itemBg.setCornerRadius(ScreenUtils.dpToPx(16.0F));
                item.setBackground(itemBg);

                // getChildAt returns null when the index is out of range, so an item with no
                // children skips the icon styling.
                View flContainer = item.getChildAt(0);
                if (flContainer != null) {
                    GradientDrawable iconBg = new GradientDrawable();
                    iconBg.setColor(Color.parseColor("#1F2937"));
                    iconBg.setShape(GradientDrawable.OVAL);
                    flContainer.setBackground(iconBg);

                    if (flContainer instanceof ViewGroup) {
                        View child = ((ViewGroup) flContainer).getChildAt(0);
                        if (child instanceof ImageView) {
                            ((ImageView) child).setColorFilter(Color.WHITE);
                        }
                    }
                }

                View tv = item.getChildAt(1);
                if (tv instanceof TextView) {
                    ((TextView) tv).setTextColor(Color.parseColor("#9CA3AF"));
                }
            }
        }
    }

    /**
     * Protected so a subclass can change what happens on show. The theme is applied before the
     * listeners, and each listener assignment replaces the one set on a previous show.
     */
    protected void onDialogShow(Layer anyLayer) {
        View v = dialog.getContentView();

        applyNightTheme(v);

        // Setup Listeners for items
        View flClose = v.findViewById(R.id.fl_close);
        // Close dismisses without notifying the listener.
        if (flClose != null) flClose.setOnClickListener(view1 -> dismiss());

        View llAddBookmark = v.findViewById(R.id.ll_add_bookmark);
        if (llAddBookmark != null) {
            llAddBookmark.setOnClickListener(view1 -> {
                // The listener is called first, so its callback runs while the dialog is still
                // visible. The dismiss then runs even when no listener is set.
                if (listener != null) listener.onAddBookmark();
                dismiss();
            });
        }

        View llSort = v.findViewById(R.id.ll_sort);
        if (llSort != null) {
            llSort.setOnClickListener(view1 -> {
                if (listener != null) listener.onSort();
                dismiss();
            });
        }

        View llImport = v.findViewById(R.id.ll_import);
        if (llImport != null) {
            llImport.setOnClickListener(view1 -> {
                if (listener != null) listener.onImport();
                dismiss();
            });
        }

        View llExport = v.findViewById(R.id.ll_export);
        if (llExport != null) {
            llExport.setOnClickListener(view1 -> {
                if (listener != null) listener.onExport();
                dismiss();
            });
        }

        View llCheckLinks = v.findViewById(R.id.ll_check_links);
        if (llCheckLinks != null) {
            llCheckLinks.setOnClickListener(view1 -> {
                if (listener != null) listener.onCheckLinks();
                dismiss();
            });
        }

        View llClear = v.findViewById(R.id.ll_clear);
        if (llClear != null) {
            llClear.setOnClickListener(view1 -> {
                if (listener != null) listener.onClear();
                dismiss();
            });
        }

        View llClearMarks = v.findViewById(R.id.ll_clear_marks);
        if (llClearMarks != null) {
            // The star count is read on each show, so stars added or removed between shows update
            // the row. With a count of 0 the row is GONE, takes no space and gets no click
            // handler.
            boolean hasBookmarkStars = BookmarkPrefs.getBookmarkStarCount() > 0;
            llClearMarks.setVisibility(hasBookmarkStars ? View.VISIBLE : View.GONE);
            if (hasBookmarkStars) {
                llClearMarks.setOnClickListener(view1 -> {
                    if (listener != null) listener.onClearMarks();
                    dismiss();
                });
            }
        }

        View btnSmartAction = v.findViewById(R.id.btn_smart_action);
        if (btnSmartAction != null) {
            btnSmartAction.setOnClickListener(view1 -> {
                // Follows the same pattern as the tool rows: notify the listener, then dismiss.
                if (listener != null) listener.onSmartAction();
                dismiss();
            });
        }
    }

    public void show() {
        // Does nothing if the dialog field has been set to null.
        if (dialog != null) dialog.show();
    }

    public void dismiss() {
        if (dialog != null) dialog.dismiss();
    }

    /**
     * Returns this for chaining, as in new ToolboxDialog(context).setListener(l).show(). The field
     * is read at tap time, so setting it after show also works.
     */
    public ToolboxDialog setListener(ToolboxListener listener) {
        this.listener = listener;
        return this;
    }
}
