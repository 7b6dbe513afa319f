/*
 * Shows a bottom sheet listing menu functions in a four-column grid, with a search field that
 * narrows the list. buildView inflates the panel, colors it for day or night mode and wires the
 * close, clear and search events, then runs a first filter. Every text change, back key and clear
 * goes through filterFunctions, which hands a FilterTask to a thread pool. The task builds the
 * result list off the UI thread and posts a fresh AddFuncAdapter back to the Activity's UI thread.
 * initDialog builds the view before the dialog, and on dismiss it empties the search field, which
 * itself triggers one more filter.
 */
package browser.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.geek.thread.GeekThreadPools;
import com.norvanex.modulebase.beans.SettleActivityBean;
import com.norvanex.modulecommon.BaseBottomSheet;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulemain.R;

import java.util.ArrayList;
import java.util.HashSet;

import app.menu.SettleMenu;
import per.goweii.anylayer.Layer;
import app.util.KeyboardUtils;
import app.util.ScreenUtils;

/**
 * 添加功能对话框类，继承自BaseBottomSheet
 */
public class AddFunctionDialog extends BaseBottomSheet {

    private boolean loaded = false;


    ImageView clearButton;
    EditText searchInput;
    RecyclerView functionList;
    AddFuncAdapter adapter;
    /**
     * Passed to every adapter the filter creates, as a method reference to onSettleSelected.
     */
    final SettleListener listener;
    /**
     * The same set object is handed to each AddFuncAdapter; this class neither copies nor changes
     * it.
     */
    final HashSet<Integer> ids;

    // 构造函数
    public AddFunctionDialog(Activity activity, HashSet<Integer> ids, SettleListener listener) {
        // mContext must be an Activity, because FilterTask casts its context to Activity to post
        // UI work.
        mContext = activity;
        this.ids = ids;
        this.listener = listener;
    }

    /**
     * 构建对话框视图
     */
    private void buildView() {
        mMDrawercontentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_add_function, null);

        // 获取夜间模式状态
        BaseApplication modeApplication = BaseApplication.getAppContext();
        boolean isNightMode = modeApplication.getNightModeParent();

        // 设置面板背景（顶部圆角）
        View handle = mMDrawercontentView.findViewById(R.id.fl_handle).getParent() instanceof View ? (View) mMDrawercontentView.findViewById(R.id.fl_handle).getParent() : null;
        if (handle != null) {
            GradientDrawable handleBg = new GradientDrawable();
            handleBg.setColor(Color.parseColor(isNightMode ? "#111827" : "#FFFFFF"));
            float radius = ScreenUtils.dpToPx(32f);
            handleBg.setCornerRadii(new float[]{radius, radius, radius, radius, 0, 0, 0, 0});
            handle.setBackground(handleBg);
        }

        // 设置标题颜色
        TextView title = mMDrawercontentView.findViewById(R.id.tv_title);
        if (title != null) {
            title.setTextColor(Color.parseColor(isNightMode ? "#FFFFFF" : "#1A1D29"));
        }

        // 关闭按钮
        ImageView btnClose = mMDrawercontentView.findViewById(R.id.btn_close);
        if (btnClose != null) {
            GradientDrawable closeBg = new GradientDrawable();
            closeBg.setShape(GradientDrawable.OVAL);
            closeBg.setColor(Color.parseColor(isNightMode ? "#1F2937" : "#F3F4F6"));
            btnClose.setBackground(closeBg);
            btnClose.setColorFilter(Color.parseColor(isNightMode ? "#FFFFFF" : "#8A90A2"));
            btnClose.setOnClickListener(v -> {
                if (mBuild != null) {
                    mBuild.dismiss();
                }
            });
        }

        // 设置分割线颜色
        View divider = mMDrawercontentView.findViewById(R.id.rv_functions).getParent() instanceof ViewGroup ? ((ViewGroup) mMDrawercontentView.findViewById(R.id.rv_functions).getParent()).getChildAt(2) : null;
        if (divider != null && divider.getLayoutParams().height == ScreenUtils.dpToPx(1f)) {
            divider.setBackgroundColor(Color.parseColor(isNightMode ? "#1F2937" : "#F3F4F6"));
        }

        // 设置手柄点颜色
        mMDrawercontentView.findViewById(R.id.fl_handle).findViewById(0);
        // The first child of fl_handle is treated as the grab dot and gets a 3dp rounded fill.
        if (mMDrawercontentView.findViewById(R.id.fl_handle) instanceof ViewGroup) {
            ViewGroup flHandle = (ViewGroup) mMDrawercontentView.findViewById(R.id.fl_handle);
            if (flHandle.getChildCount() > 0) {
                View dot = flHandle.getChildAt(0);
                GradientDrawable dotBg = new GradientDrawable();
                dotBg.setCornerRadius(ScreenUtils.dpToPx(3f));
                dotBg.setColor(Color.parseColor(isNightMode ? "#374151" : "#E5E7EB"));
                dot.setBackground(dotBg);
            }
        }

        // handle点击关闭
        mMDrawercontentView.findViewById(R.id.fl_handle).setOnClickListener(v -> {
            if (mBuild != null) mBuild.dismiss();
        });

        // 搜索框
        View llSearch = mMDrawercontentView.findViewById(R.id.ll_search);
        if (llSearch != null) {
            // Forced visible in code, whatever the layout sets.
            llSearch.setVisibility(View.VISIBLE);
            GradientDrawable searchBg = new GradientDrawable();
            searchBg.setCornerRadius(ScreenUtils.dpToPx(22f));
            searchBg.setColor(Color.parseColor(isNightMode ? "#1F2937" : "#F3F4F6"));
            llSearch.setBackground(searchBg);
        }
        searchInput = mMDrawercontentView.findViewById(R.id.et_search);
        clearButton = mMDrawercontentView.findViewById(R.id.iv_clear);

        if (null != searchInput) {
            searchInput.setTextColor(Color.parseColor(isNightMode ? "#FFFFFF" : "#1A1D29"));
            searchInput.setHintTextColor(Color.parseColor(isNightMode ? "#9CA3AF" : "#8A90A2"));
            searchInput.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Back presses in the search field, both down and up events, start a new
                    // filter. Returning true consumes them, so they are not passed on from this
                    // view.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        filterFunctions(mContext);
                        return true;
                    }
                    return false;
                }
            });

            searchInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Runs after every edit, including the setText("") from the clear button and
                    // from the dismiss listener.
                    filterFunctions(mContext);
                }
            });
        }

        if (clearButton != null) {
            clearButton.setColorFilter(Color.parseColor(isNightMode ? "#9CA3AF" : "#8A90A2"));
            clearButton.setOnClickListener(view -> {
                if (searchInput != null) searchInput.setText("");
            });
        }

        functionList = (RecyclerView) mMDrawercontentView.findViewById(R.id.rv_functions);
        // Four tiles per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 4);
        functionList.setLayoutManager(gridLayoutManager);

        // Fills the grid for the first time from the field's current text.
        refresh();
    }

    private void refresh() {
        filterFunctions(mContext);
    }

    /**
     * A Runnable run on the geek thread pool; it touches views only through runOnUiThread, which
     * is why the context must be an Activity.
     */
    class FilterTask implements Runnable {

        final Context context;

        FilterTask(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            String search = (searchInput != null && searchInput.getText() != null) ? searchInput.getText().toString() : "";
            // SettleMenu's items are placed in a new list, so the loop below works on its own
            // snapshot.
            ArrayList<SettleActivityBean> allFunctions = new ArrayList<>(SettleMenu.getAllItems(context));

            ArrayList<SettleActivityBean> results = new ArrayList<>();

            // An empty query hides the clear icon and returns every item, including those with pos
            // -1. A non-empty query shows the icon and skips the pos -1 items.
            if (TextUtils.isEmpty(search)) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (clearButton != null) {
                            clearButton.setVisibility(View.GONE);
                        }
                    }
                });

                results.addAll(allFunctions);
            } else {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (clearButton != null) {
                            clearButton.setVisibility(View.VISIBLE);
                        }
                    }
                });

                for (SettleActivityBean function : allFunctions) {
                    if (function.getPos() == -1) {
                        continue;
                    }

                    // Matching uses String.contains on either name, so it is a case-sensitive
                    // substring test. For example, "load" matches "Download", but "Load" does not;
                    // a null name never matches.
                    boolean nameMatch = function.getName() != null && function.getName().contains(search);
                    boolean simpleNameMatch = function.getSimpleName() != null && function.getSimpleName().contains(search);

                    if (nameMatch || simpleNameMatch) {
                        results.add(function);
                    }
                }
            }

            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Skipped once the content view is gone; otherwise each run replaces the old
                    // adapter with a new one rather than updating it.
                    if (mMDrawercontentView != null) {
                        adapter = new AddFuncAdapter(context, results, ids, listener::onSettleSelected);
                        functionList.setAdapter(adapter);
                    }
                }
            });
        }
    }

    private void filterFunctions(Context context) {
        // Returns at once; the results arrive later on the UI thread.
        GeekThreadPools.executeWithGeekThreadPool(new FilterTask(context));
    }

    // 初始化对话框
    @Override
    protected void initDialog() {
        // buildView runs first, so the content view and its listeners exist before buildDialog.
        buildView();
        buildDialog();
        if (mBuild != null) {
            mBuild.onDismissListener(new Layer.OnDismissListener() {
                @Override
                public void onDismissing(Layer layer) {
                    // 清空搜索框并收起键盘
                    if (searchInput != null) {
                        // Emptying the text also fires afterTextChanged, so one more filter resets
                        // the grid to the full list for the next opening.
                        searchInput.setText("");
                        searchInput.clearFocus();
                        KeyboardUtils.hideKeyboard(searchInput);
                    }
                }

                @Override
                public void onDismissed(Layer layer) { }
            });
        }
    }

    /**
     * 功能选择回调接口
     */
    public interface SettleListener {
        // 选中功能时回调
        void onSettleSelected(SettleActivityBean settleActivityBean);
    }
}
