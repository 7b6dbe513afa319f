/*
 * Builds and shows a bottom-anchored settings sheet for managing two entry lists: a reorderable
 * list of chosen entries, a list of suggested entries that can be added to it, a form for adding a
 * custom name and URL, and two preference switches. show() calls create() on first use, which
 * inflates and wires the views in initViews() and then wraps the root view in a DialogLayer
 * through buildLayer(). After each dismissal the layer is rebuilt around the same root view, so
 * later shows reuse the views and their state. engineList and serviceList are the caller's own
 * list objects, changed in place and reported back through the callback. The scroll area's maximum
 * height follows the visible window frame through a global layout listener that is registered only
 * while the root view is attached.
 */
package app.search;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.example.modulewebExposed.R;
import com.norvanex.modulecommon.views.MaxHeightNestedScrollView;
import com.example.modulewebExposed.views.NewV2View;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.views.MaxHeightRecyclerView;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.beans.NewsV2Bean;

import java.util.ArrayList;
import java.util.Collections;

import anim.AnimatorFactory;
import per.goweii.anylayer.AnyLayer;
import app.util.ActivityLauncher;
import app.util.AppUtils;
import app.util.ScreenUtils;
import app.util.ThemeUtils;
import app.util.ToastUtils;
import app.urls.ApiUrls;
import app.prefs.BookmarkPrefs;
import browser.api.BrowserActivity;
import per.goweii.anylayer.Layer;
import per.goweii.anylayer.dialog.DialogLayer;

public class SearchSettingsDialog {
    private Context context;
    private View rootView;
    private DialogLayer anyLayer;
    private View bgView;
    /**
     * Both lists are the references passed to the constructor. engineList backs the upper adapter
     * and grows through the add form and service selection, and drag reorders it. serviceList
     * entries only have their added flag toggled.
     */
    ArrayList<NewsV2Bean> engineList, serviceList;
    private NewsSourceAdapter engineAdapter;
    NewsSourceAdapter serviceAdapter;
    /**
     * Gets onNewsLoaded with the whole engineList after additions and when edit mode is turned
     * off, and onTabChanged with a position when an engine entry is selected. Every use checks it
     * for null first.
     */
    NewV2View.ActionListener callback;
    /**
     * Switches the title and the URL hint, shows or hides the preference group, and turns on the
     * %s checks when a custom entry is added.
     */
    boolean isSearchMode;
    /**
     * 1 means light and 0 means night. It starts at 1, so a first setLightTheme call skips
     * applyTheme and the layout keeps the styling it was inflated with.
     */
    private int themeMode = 1;

    /**
     * Set to true only in create(), and the theme setters return early until then. Nothing in this
     * class sets it back to false, so after the first create it also stays true across dismissals.
     */
    private boolean isShown = false;

    private MaxHeightNestedScrollView scrollView;

    /**
     * Non-null only while registered. addLayoutListener uses this as a guard so a second
     * registration cannot happen.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    public SearchSettingsDialog(Context context, ArrayList<NewsV2Bean> engineList, ArrayList<NewsV2Bean> serviceList, NewV2View.ActionListener callback) {
        this.context = context;
        this.engineList = engineList;
        this.serviceList = serviceList;
        this.callback = callback;
    }

    /**
     * The view helpers up to setTextViewColor look the id up in rootView and skip silently when it
     * is missing or has the wrong type. They need rootView to be non-null, and applyTheme checks
     * that before calling them.
     */
    private void setViewBackground(int viewId, GradientDrawable drawable) {
        View view = rootView.findViewById(viewId);
        if (view != null) view.setBackground(drawable);
    }

    private void setViewBackgroundColor(int viewId, int color) {
        View view = rootView.findViewById(viewId);
        if (view != null) view.setBackgroundColor(color);
    }

    private void setViewBackgroundResource(int viewId, int resId) {
        View view = rootView.findViewById(viewId);
        if (view != null) view.setBackgroundResource(resId);
    }

    private void setImageColorFilter(int viewId, int color) {
        View view = rootView.findViewById(viewId);
        if (view instanceof ImageView) {
            ((ImageView) view).setColorFilter(color);
        }
    }

    private void setTextViewColor(int viewId, int color) {
        View view = rootView.findViewById(viewId);
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(color);
        }
    }

    /**
     * Clears the field even when the observer is no longer alive, so the next attach can register
     * a fresh listener.
     */
    private void removeLayoutListener() {
        if (layoutListener == null || rootView == null) {
            return;
        }
        ViewTreeObserver observer = rootView.getViewTreeObserver();
        if (observer.isAlive()) {
            observer.removeOnGlobalLayoutListener(layoutListener);
        }
        layoutListener = null;
    }

    /**
     * Limits the scroll area to the visible window height minus 24dp, but never below 220dp. At
     * density 3 with a 2000px frame the margin is 72, so the limit is 1928. If the frame shrinks
     * to 600px, the 528px result is below the 660px minimum, so 660 is used.
     */
    private void updateMaxHeight() {
        if (scrollView == null || rootView == null) {
            return;
        }

        //可见区域高度，取不到时用屏幕高度
        android.graphics.Rect visibleFrame = new android.graphics.Rect();
        rootView.getWindowVisibleDisplayFrame(visibleFrame);
        int available = visibleFrame.height();
        // An empty frame, such as one read before the view is attached, falls back to the full
        // display height.
        if (available <= 0) {
            available = context.getResources().getDisplayMetrics().heightPixels;
        }

        //预留24dp边距
        int margin = dpToPx(24);
        int allowedHeight = available - margin;
        //最小高度为220dp
        int minHeight = dpToPx(220);
        scrollView.setMaxHeight(Math.max(minHeight, allowedHeight));
    }

    /**
     * The dark branch builds drawables in code from ThemeUtils colours. The light branch sets
     * resource drawables and colours again, so switching back fully replaces the dark styling.
     * Both adapters are refreshed at the end so their item views are rebound.
     */
    private void applyTheme(boolean isDark) {
        if (anyLayer != null) {
            // The scrim colour is updated even when the views do not exist yet.
            anyLayer.backgroundColorInt(isDark ? ThemeUtils.colorOverlay : ThemeUtils.colorShadow);
        }
        if (rootView == null) {
            return;
        }

        if (isDark) {
            // Only the top corners are rounded, which suits a sheet shown at bottom gravity.
            rootView.setBackground(createRoundedBackground(ThemeUtils.colorNearBlack, 32));
            setViewBackground(R.id.ll_engine_group,
                    ThemeUtils.createStrokedRect(ThemeUtils.colorDark24, 28, 1, ThemeUtils.colorDark2A));
            setViewBackground(R.id.ll_preference_group,
                    ThemeUtils.createStrokedRect(ThemeUtils.colorDark24, 28, 1, ThemeUtils.colorDark2A));
            setViewBackground(R.id.iv_main_close, ThemeUtils.createCircle(ThemeUtils.colorDark30));
            setViewBackground(R.id.new_engine_name,
                    ThemeUtils.createStrokedRect(ThemeUtils.colorDark30, 12, 1, ThemeUtils.colorDark2A));
            setViewBackground(R.id.new_engine_url,
                    ThemeUtils.createStrokedRect(ThemeUtils.colorDark30, 12, 1, ThemeUtils.colorDark2A));
            setViewBackground(R.id.tv_add,
                    ThemeUtils.createRoundRect(ThemeUtils.colorBlue, 22));
            setViewBackgroundColor(R.id.v_preference_divider, ThemeUtils.colorDark2A);
            setImageColorFilter(R.id.iv_main_close, ThemeUtils.colorMidGray);
            setTextViewColor(R.id.tv_title, ThemeUtils.colorLight);
            setTextViewColor(R.id.tv_engine_group_title, ThemeUtils.colorLight);
            setTextViewColor(R.id.tv_preference_group_title, ThemeUtils.colorLight);
            setTextViewColor(R.id.tv_ai_title, ThemeUtils.colorLight);
            setTextViewColor(R.id.tv_new_page_title, ThemeUtils.colorLight);
            setTextViewColor(R.id.tv_my_favorites_label, ThemeUtils.colorGray);
            setTextViewColor(R.id.tv_quick_add_label, ThemeUtils.colorGray);
            setTextViewColor(R.id.tv_ai_desc, ThemeUtils.colorGray);
            setTextViewColor(R.id.tv_new_page_desc, ThemeUtils.colorGray);
            setTextViewColor(R.id.tv_edit, ThemeUtils.colorBlue);
            setEditTextColors(R.id.new_engine_name, ThemeUtils.colorLight, ThemeUtils.colorGray);
            setEditTextColors(R.id.new_engine_url, ThemeUtils.colorLight, ThemeUtils.colorGray);
        } else {
            rootView.setBackgroundResource(R.drawable.bg_search_settings_modal);
            setViewBackgroundResource(R.id.ll_engine_group, R.drawable.bg_search_settings_group);
            setViewBackgroundResource(R.id.ll_preference_group, R.drawable.bg_search_settings_group);
            setViewBackgroundResource(R.id.iv_main_close, R.drawable.bg_search_settings_btn_close);
            setViewBackgroundResource(R.id.new_engine_name, R.drawable.bg_search_settings_input);
            setViewBackgroundResource(R.id.new_engine_url, R.drawable.bg_search_settings_input);
            setViewBackgroundResource(R.id.tv_add, R.drawable.bg_search_settings_button);
            setViewBackgroundColor(R.id.v_preference_divider, Color.parseColor("#0D000000"));
            setImageColorFilter(R.id.iv_main_close, context.getResources().getColor(R.color.gray_500));
            setTextViewColor(R.id.tv_title, context.getResources().getColor(R.color.gray_900));
            setTextViewColor(R.id.tv_engine_group_title, context.getResources().getColor(R.color.gray_900));
            setTextViewColor(R.id.tv_preference_group_title, context.getResources().getColor(R.color.gray_900));
            setTextViewColor(R.id.tv_ai_title, context.getResources().getColor(R.color.gray_900));
            setTextViewColor(R.id.tv_new_page_title, context.getResources().getColor(R.color.gray_900));
            setTextViewColor(R.id.tv_my_favorites_label, context.getResources().getColor(R.color.gray_400));
            setTextViewColor(R.id.tv_quick_add_label, context.getResources().getColor(R.color.gray_400));
            setTextViewColor(R.id.tv_ai_desc, context.getResources().getColor(R.color.gray_400));
            setTextViewColor(R.id.tv_new_page_desc, context.getResources().getColor(R.color.gray_400));
            setTextViewColor(R.id.tv_edit, context.getResources().getColor(R.color.primary));
            setEditTextColors(R.id.new_engine_name,
                    context.getResources().getColor(R.color.gray_900),
                    context.getResources().getColor(R.color.gray_400));
            setEditTextColors(R.id.new_engine_url,
                    context.getResources().getColor(R.color.gray_900),
                    context.getResources().getColor(R.color.gray_400));
        }

        // A full data-set change makes every visible item bind again under the new theme.
        if (engineAdapter != null) {
            engineAdapter.notifyDataSetChanged();
        }
        if (serviceAdapter != null) {
            serviceAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns early before create(). initViews calls it again, so a mode set before the first show
     * still takes effect.
     */
    private void updateTexts() {
        if (rootView == null) {
            return;
        }
        TextView title = rootView.findViewById(R.id.tv_title);
        if (title != null) {
            title.setText(isSearchMode ? R.string.search_settle : R.string.settings);
        }
        EditText url = rootView.findViewById(R.id.new_engine_url);
        if (url != null) {
            url.setHint(isSearchMode ? R.string.search_engine_url_hint : R.string.history_row_text_1);
        }
        View prefGroup = rootView.findViewById(R.id.ll_preference_group);
        if (prefGroup != null) {
            prefGroup.setVisibility(isSearchMode ? View.VISIBLE : View.GONE);
        }
    }

    private void setEditTextColors(int viewId, int textColor, int hintColor) {
        View view = rootView.findViewById(viewId);
        if (view instanceof EditText) {
            EditText edit = (EditText) view;
            edit.setTextColor(textColor);
            edit.setHintTextColor(hintColor);
        }
    }

    /**
     * Acts only when focus is gained. It waits 120ms and then calls scrollToView, which posts once
     * more onto the scroll view, so the position is read after the pending layout changes.
     */
    private void bindFocusScroll(EditText editText) {
        if (editText == null) {
            return;
        }
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    return;
                }
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollToView(v);
                    }
                }, 120L);
            }
        });
    }

    private GradientDrawable createRoundedBackground(int color, int radiusDp) {
        float radius = ScreenUtils.dpToPx(radiusDp);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        // The radii come in x,y pairs for top-left, top-right, bottom-right and bottom-left, so
        // the last four zeros keep the bottom corners square.
        drawable.setCornerRadii(new float[]{radius, radius, radius, radius, 0, 0, 0, 0});
        return drawable;
    }

    /**
     * Rounds to the nearest pixel. For example, 24dp at density 2.75 is 66px.
     */
    private int dpToPx(int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * The order matters. scrollView must be found before bindAttachListener, both adapters must
     * exist before the edit and add handlers use them, and updateTexts and setupSwitches run last
     * because they read the fully inflated tree.
     */
    private void initViews() {
        // The view is inflated without a parent. The layer attaches it later, and onDismissed
        // detaches it again.
        rootView = LayoutInflater.from(context).inflate(R.layout.util_source_edit_normal, null);
        scrollView = rootView.findViewById(R.id.nsv_content);
        bindAttachListener();

        rootView.findViewById(R.id.iv_main_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        MaxHeightRecyclerView recyclerView = rootView.findViewById(R.id.mhr_my);
        // Flexbox lays items left to right and wraps onto new lines, so both lists flow across the
        // available width.
        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(context);
        layoutManager.setFlexDirection(FlexDirection.ROW);
        layoutManager.setFlexWrap(FlexWrap.WRAP);
        layoutManager.setJustifyContent(0);
        recyclerView.setLayoutManager(layoutManager);

        EditText name = rootView.findViewById(R.id.new_engine_name);
        EditText url = rootView.findViewById(R.id.new_engine_url);
        bindFocusScroll(name);
        bindFocusScroll(url);
        rootView.findViewById(R.id.tv_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The first value holds the entered name and the second holds the URL.
                String fi = name.getText().toString(), sec = url.getText().toString();

                // Both fields must be non-empty. If either one is empty, a toast is shown and
                // nothing changes.
                if (!TextUtils.isEmpty(sec) && !TextUtils.isEmpty(fi)) {
                    // In search mode the URL must contain %s. If it does not, a dialog explains
                    // this, its button opens a help page, and nothing is added.
                    if (isSearchMode) {
                        //搜索-先容错
                        if (!sec.contains("%s")) {
                            AppUtils.showMessage(context, -1, R.string.tip
                                    , R.string.zhanweifu_tip, new OnDialogButtonClickListener() {
                                        @Override
                                        public boolean onClick(BaseDialog baseDialog, View v) {
                                            ActivityLauncher.startLightApp(context, ApiUrls.getClubUrl() + "archives/1083/");
                                            return false;
                                        }
                                    });
                            return;
                        }
                        //校验格式串是否可用
                        try {
                            String.format(sec, "示例软件");
                        } catch (Exception e) {
                            AppUtils.showMessage(context, -1, R.string.tip
                                    , R.string.input_error_rule
                                    , new OnDialogButtonClickListener() {
                                        @Override
                                        public boolean onClick(BaseDialog baseDialog, View v) {
                                            ActivityLauncher.startLightApp(context, ApiUrls.getClubUrl() + "archives/1083/");

                                            return false;
                                        }
                                    });
                            return;
                        }
                    }

                    // The new entry is added at the end, the callback gets the whole list, and the
                    // adapter is told about one insertion at the last index. The fields are
                    // cleared only after all of this succeeds.
                    NewsV2Bean bean = new NewsV2Bean();
                    bean.setUrl(sec);
                    bean.setName(fi);
                    engineList.add(bean);
                    if (callback != null)
                        callback.onNewsLoaded(engineList);

                    engineAdapter.notifyItemInserted(engineList.size() - 1);
                    name.setText("");
                    url.setText("");
                    ToastUtils.show("添加成功");
                } else {
                    ToastUtils.show("请输入名称和链接");
                }
            }
        });

        ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            //返回允许拖动的方向
            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Dragging is allowed in all four directions because the wrapped flex layout
                // places neighbours both beside and below an item. The swipe flags are 0, so the
                // empty onSwiped is never triggered.
                final int dragFlags = ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.UP |
                        ItemTouchHelper.DOWN |
                        ItemTouchHelper.LEFT |
                        ItemTouchHelper.RIGHT, 0);

                return dragFlags;
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
                // Adjacent swaps move the item while the entries in between shift by one, which
                // matches what notifyItemMoved expects. For example, moving 1 to 4 swaps (1,2),
                // (2,3) and (3,4): the dragged item ends at 4 and the old items 2 to 4 move to 1
                // to 3.
                final int fromPos = source.getAdapterPosition();
                final int toPos = target.getAdapterPosition();

                //交换数据
                if (fromPos < toPos) {
                    for (int i = fromPos; i < toPos; i++) {
                        Collections.swap(engineList, i, i + 1);
                    }
                } else {
                    for (int i = fromPos; i > toPos; i--) {
                        Collections.swap(engineList, i, i - 1);
                    }
                }

                engineAdapter.notifyItemMoved(fromPos, toPos);
                // The first drag also turns on edit mode and changes the button label, and a range
                // change over the whole list rebinds every item in its edit state.
                if (engineAdapter.isEditMode() == false) {
                    TextView tv_edit = rootView.findViewById(R.id.tv_edit);
                    tv_edit.setText(R.string.mfinish);
                    engineAdapter.setEditMode(true);
                    engineAdapter.notifyItemRangeChanged(0, engineList.size());
                }
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

            }
        });

        mItemTouchHelper.attachToRecyclerView(recyclerView);

        // Selecting an entry closes the sheet first and then hands its position to the callback.
        engineAdapter = new NewsSourceAdapter(engineList, context, new NewsSourceAdapter.ItemActionListener() {
            @Override
            public void onSelect(int item) {
                dismiss();
                if (callback != null)
                    callback.onTabChanged(item);
            }

            // The entry is still present in engineList when this runs. This handler only updates
            // serviceList: it clears the added flag on the first entry with the same name, so that
            // entry can be added again, and refreshes only that row.
            @Override
            public void onRemove(int position) {
                String oriName = engineList.get(position).getName();
                int pos = 0;
                for (NewsV2Bean bean : serviceList) {
                    if (TextUtils.equals(bean.getName(), oriName)) {
                        bean.setAdded(false);
                        if (serviceAdapter != null) {
                            serviceAdapter.notifyItemChanged(pos);
                        }
                        break;
                    }
                    pos++;
                }
            }
        });
        recyclerView.setAdapter(engineAdapter);


        // The same local variable is reused for the second list.
        recyclerView = rootView.findViewById(R.id.mhr_service);
        FlexboxLayoutManager layoutManager1 = new FlexboxLayoutManager(context);
        layoutManager1.setFlexDirection(FlexDirection.ROW);
        layoutManager1.setFlexWrap(FlexWrap.WRAP);
        layoutManager1.setJustifyContent(0);
        recyclerView.setLayoutManager(layoutManager1);

        // The selected bean object itself is appended to engineList and marked as added. A second
        // selection of an entry that is already added shows a toast instead of adding a duplicate.
        serviceAdapter = new NewsSourceAdapter(serviceList, context, new NewsSourceAdapter.ItemActionListener() {
            @Override
            public void onSelect(int item) {
                if (serviceList.get(item).isAdded() == false) {
                    engineList.add(serviceList.get(item));
                    serviceList.get(item).setAdded(true);
                    engineAdapter.notifyItemInserted(engineList.size() - 1);
                    serviceAdapter.notifyItemChanged(item);
                    if (callback != null)
                        callback.onNewsLoaded(engineList);
                } else
                    ToastUtils.show(context.getString(R.string.riyaohave));
            }

            @Override
            public void onRemove(int position) {

            }
        });
        recyclerView.setAdapter(serviceAdapter);
        bgView = rootView.findViewById(R.id.ll_bg);
        // The label and the adapter flag are toggled together. Leaving edit mode, when shouldEdit
        // is true, is the point where the reordered or trimmed list is reported to the callback.
        final TextView ok = rootView.findViewById(R.id.tv_edit);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    boolean shouldEdit = engineAdapter.isEditMode();
                    if (shouldEdit == true) {
                        ok.setText(R.string.edit);
                        if (callback != null)
                            callback.onNewsLoaded(engineList);
                    } else {
                        ok.setText(R.string.mfinish);
                    }
                    engineAdapter.setEditMode(!shouldEdit);
                    engineAdapter.notifyItemRangeChanged(0, engineList.size());
                } catch (Exception e) {


                }
            }
        });

        updateTexts();
        setupSwitches();

    }

    /**
     * Walks up the parent chain until it reaches the parent or a non-View parent. A view counts as
     * its own descendant, because the loop stops at once when view equals parent.
     */
    private boolean isDescendant(View view, View parent) {
        if (view == null || parent == null) {
            return false;
        }
        View current = view;
        while (current != null && current != parent) {
            ViewParent viewParent = current.getParent();
            if (viewParent instanceof View) {
                current = (View) viewParent;
            } else {
                current = null;
            }
        }
        return current == parent;
    }

    /**
     * Computes the limit once right away. The attach listener registers the layout listener on
     * every attach and removes it on every detach. The final check covers a root view that is
     * already attached, because the listener only reacts to later changes.
     */
    private void bindAttachListener() {
        if (scrollView == null || rootView == null) {
            return;
        }
        updateMaxHeight();
        rootView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                addLayoutListener();
                updateMaxHeight();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                removeLayoutListener();
            }
        });
        if (rootView.isAttachedToWindow()) {
            addLayoutListener();
        }
    }

    /**
     * On every layout pass, the maximum height is recomputed, and a focused field inside the
     * scroll area is scrolled back into view. This keeps a field visible when the window is
     * resized.
     */
    private void addLayoutListener() {
        if (layoutListener != null || rootView == null) {
            return;
        }
        ViewTreeObserver observer = rootView.getViewTreeObserver();
        if (observer.isAlive()) {
            layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    updateMaxHeight();
                    View focused = rootView.findFocus();
                    if (focused != null && isDescendant(focused, scrollView)) {
                        scrollToView(focused);
                    }
                }
            };
            observer.addOnGlobalLayoutListener(layoutListener);
        }
    }

    /**
     * Runs as a posted task so positions are read after the current layout. The target's drawing
     * rect is mapped into scroll-view coordinates and then moved into the coordinates of the
     * scroll view's first child, which requestChildRectangleOnScreen works with.
     */
    private void scrollToView(View targetView) {
        if (scrollView == null || targetView == null) {
            return;
        }
        if (!isDescendant(targetView, scrollView)) {
            return;
        }
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                android.graphics.Rect rect = new android.graphics.Rect();
                targetView.getDrawingRect(rect);
                //换算到滚动容器坐标，上下各留出24dp
                scrollView.offsetDescendantRectToMyCoords(targetView, rect);
                View content = scrollView.getChildAt(0);
                rect.offset(content.getScrollX() - content.getLeft(), content.getScrollY() - content.getTop());

                int padding = dpToPx(24);
                // Adds 24dp above and below the field. The top is clamped at 0 so the padding
                // cannot reach above the start of the content. Passing true requests an immediate
                // scroll rather than an animated one.
                rect.top = Math.max(0, rect.top - padding);
                rect.bottom += padding;
                scrollView.requestChildRectangleOnScreen(content, rect, true);
            }
        });
    }

    /**
     * Can be called before or after create(). Before creation, updateTexts does nothing and
     * initViews applies the mode later.
     */
    public void setSearchMode(boolean isSearch) {
        this.isSearchMode = isSearch;
        updateTexts();
    }

    /**
     * create() runs only while no layer exists. The theme is chosen after showing because the
     * setters need isShown, which create() sets, and the night-mode flag is read again on each
     * show.
     */
    public void show() {
        if (anyLayer == null)
            create();
        anyLayer.show();
        if (BaseApplication.getAppContext().getNightModeParent()) setNightTheme();
        else setLightTheme();
    }

    /**
     * The initial states come from preferences, with defaults of true and false. The listeners act
     * only while the button is pressed, so changes made by code are not saved. The first switch
     * also notifies a BrowserActivity host and posts a HomeActivityEvent.
     */
    public void setupSwitches() {
        final SwitchCompat cbChatGPT = rootView.findViewById(R.id.cb_chatgpt);
        final SwitchCompat cbUserNewpage = rootView.findViewById(R.id.cb_user_newpage);

        cbChatGPT.setChecked(BookmarkPrefs.getBoolean("GPTOEPN", true));
        cbUserNewpage.setChecked(BookmarkPrefs.getBoolean("YJSEARCHNEW", false));

        cbChatGPT.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.isPressed()) {
                    BookmarkPrefs.setBoolean("GPTOEPN", isChecked);
                    if (context instanceof BrowserActivity) {
                        ((BrowserActivity) context).onSettingChanged(null);
                    }
                    org.greenrobot.eventbus.EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.DIFINEDFUC, "11"));
                }
            }
        });

        cbUserNewpage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.isPressed())
                    BookmarkPrefs.setBoolean("YJSEARCHNEW", isChecked);
            }
        });
    }

    /**
     * Does nothing before create() or when the light theme is already applied.
     */
    public void setLightTheme() {
        if (isShown && themeMode != 1) {
            themeMode = 1;
            if (rootView != null) {
                applyTheme(false);
            }
        }
    }

    /**
     * Does nothing before create() or when the night theme is already applied.
     */
    public void setNightTheme() {
        if (isShown && themeMode != 0) {
            themeMode = 0;
            if (rootView != null) {
                applyTheme(true);
            }
        }
    }

    /**
     * Only dismisses a layer that is currently showing, so repeated calls are harmless.
     */
    public void dismiss() {
        if (anyLayer != null && anyLayer.isShown()) {
            anyLayer.dismiss();
        }
    }

    /**
     * initViews must run before buildLayer, because the layer uses rootView as its content.
     */
    public void create() {
        initViews();
        buildLayer();
        isShown = true;
    }

    /**
     * The sheet sits at the bottom and can be cancelled by an outside touch or the back key. The
     * scrim colour is chosen from the night-mode flag at build time, and applyTheme updates it
     * later.
     */
    public void buildLayer() {
        anyLayer = AnyLayer.dialog(context)
                .contentView(rootView)
                .avoidStatusBar(true)
                .backgroundColorInt(BaseApplication.getAppContext().getNightModeParent() ? ThemeUtils.colorOverlay : ThemeUtils.colorShadow).outsideTouchedToDismiss(true)
                .gravity(Gravity.BOTTOM).cancelableOnTouchOutside(true)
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
                });
        anyLayer.onDismissListener(new Layer.OnDismissListener() {
            @Override
            public void onDismissing(Layer layer) {

            }

            @Override
            public void onDismissed(Layer layer) {
                //关闭后移除内容视图并重建弹层
                if (rootView.getParent() != null)
                    ((ViewGroup) rootView.getParent()).removeView(rootView);
                buildLayer();
            }

        });
    }

}
