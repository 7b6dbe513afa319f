/*
 * Drives the search card: it shows the chosen engine's icon and a hint, and when the selected
 * engine URL contains the metaso host it also shows a mode picker and a row of type chips. The
 * selected engine, mode and type are read from KvStore on construction and written back as soon as
 * the user picks a new one. Every change (engine, mode, type, dark mode, engine list) ends in
 * refreshUi, which redraws everything from the current fields. Tapping search sends a route to
 * RainHomeView.onEvent, with the mode and type as query parameters for the metaso style.
 */
package app.home.cards;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulerainhome.R;
import com.norvanex.rainhome.beans.EngineItem;
import com.norvanex.rainhome.widget.AiSearchTypePopup;
import com.norvanex.rainhome.widget.RainHomeView;

import java.util.Arrays;
import java.util.List;

import app.background.KvStore;

import app.image.ImageLoader;

import com.bumptech.glide.request.RequestOptions;

import org.greenrobot.eventbus.EventBus;

/**
 * 搜索引擎卡片 ViewHolder
 * 数据：从 KvStore 读取 selectedengine / search_mode / search_type，
 *      点击搜索按钮统一 onEvent 「ktllq://gometasearch?mode=&type=」(metaso) 或 「ktllq://gosearch」(其他)。
 */
public class SearchEngineHolder extends RecyclerView.ViewHolder {
    private Context context;
    private String engineUrl;
    private String searchMode;
    private String searchType;
    /**
     * Empty until updateEngines fills it, so the engine picker and the icon load do nothing before
     * that call.
     */
    private List<EngineItem> engines = new java.util.ArrayList<>();
    private ImageView engineIcon;
    private TextView searchPlaceholder;
    private TextView modeSelect;
    private LinearLayout typeContainer;

    private TextView titleView;
    private boolean darkMode = false;
    /**
     * Null means nothing has been drawn yet, so the first refreshUi always counts as a style
     * change.
     */
    private Boolean lastMetaso = null;

    public SearchEngineHolder(View itemView) {
        super(itemView);
        this.context = itemView.getContext();
        // These defaults apply only when the keys are missing; selectEngine, the pickers and
        // updateEngines write the same keys.
        engineUrl = KvStore.getString("selectedengine", "https://metaso.cn?q=%s&s=REFERRER_ID&referrer_s=REFERRER_ID");
        searchMode = KvStore.getString("search_mode", "default");
        searchType = KvStore.getString("search_type", "default");

        searchPlaceholder = itemView.findViewById(R.id.tv_search_placeholder);
        // bindClickListeners, called later in this constructor, replaces this listener, so a tap
        // on the placeholder ends up in openSearch.
        searchPlaceholder.setOnClickListener(v -> {
            RainHomeView.onEvent("URL", "ktllq://gosearch");
        });
        // Returning true consumes the long press, so it triggers no other action.
        searchPlaceholder.setOnLongClickListener(v -> {
            // 长按消费事件
            return true;
        });
        modeSelect = itemView.findViewById(R.id.tv_mode_select);
        typeContainer = itemView.findViewById(R.id.layout_search_types);
        engineIcon = itemView.findViewById(R.id.iv_engine_icon);
        if (engineIcon != null) {
            engineIcon.setOnClickListener(this::showEnginePicker);
        }
        // Listeners are bound before the first refreshUi; refreshUi then sets the scan-button
        // listeners again on every call.
        bindModeSelect();
        bindClickListeners();
        refreshUi();
    }

    private String formatMode(String mode) {
        // Null and "default" both show the speed label; any other unknown mode is shown as its raw
        // key.
        if (mode == null) return context.getString(R.string.ai_search_mode_speed);
        switch (mode) {
            case "default":
                return context.getString(R.string.ai_search_mode_speed);
            case "fast_thinking":
                return context.getString(R.string.ai_search_mode_thinking);
            default:
                return mode;
        }
    }

    /**
     * 按风格（AI / 引擎）返回输入框占位文案
     */
    private String getInputHint(boolean metaso) {
        if (metaso) {
            return context.getString(R.string.widget_ai_search_ask_hint);
        }
        return context.getString(R.string.webchange_tip_4) + "...";
    }

    private String getTypeLabel(String type) {
        // Null and "default" map to the "all" label; unlisted types are shown as their raw key.
        if (type == null) return context.getString(R.string.ai_search_type_all);
        switch (type) {
            case "default":
                return context.getString(R.string.ai_search_type_all);
            case "scholar":
                return context.getString(R.string.ai_search_type_scholar);
            case "podcast":
                return context.getString(R.string.ai_search_type_podcast);
            case "image":
                return context.getString(R.string.ai_search_type_image);
            case "pdf":
                return context.getString(R.string.ai_search_type_pdf);
            case "webpage":
                return context.getString(R.string.ai_search_type_webpage);
            case "video":
                return context.getString(R.string.ai_search_type_video);
            default:
                return type;
        }
    }

    private void bindClickListeners() {
        View btnCamera = itemView.findViewById(R.id.btn_camera);
        if (btnCamera != null) {
            btnCamera.setOnClickListener(v -> {
                // The constructor's refreshUi later replaces this listener with one that posts a
                // QRCODE HomeActivityEvent.
                RainHomeView.onEvent("URL", "ktllq://qrcode");
            });
        }

        View btnSearchInside = itemView.findViewById(R.id.btn_search);
        View.OnClickListener searchListener = v -> openSearch();
        if (btnSearchInside != null) btnSearchInside.setOnClickListener(searchListener);
        if (searchPlaceholder != null) searchPlaceholder.setOnClickListener(searchListener);
    }

    private void bindModeSelect() {
        if (modeSelect != null) {
            modeSelect.setOnClickListener(this::showModePicker);
        }
    }

    /**
     * Compares two lists position by position on name, URL and icon. The same reference counts as
     * equal, including both null. List elements must not be null.
     */
    private boolean sameEngines(List<EngineItem> first, List<EngineItem> second) {
        if (first == second) {
            return true;
        }
        if (first == null || second == null || first.size() != second.size()) {
            return false;
        }
        for (int i = 0; i < first.size(); i++) {
            EngineItem left = first.get(i);
            EngineItem right = second.get(i);
            if (!TextUtils.equals(left.getName(), right.getName())
                    || !TextUtils.equals(left.getUrl(), right.getUrl())
                    || !TextUtils.equals(left.getIcon(), right.getIcon())) {
                return false;
            }
        }
        return true;
    }
    private void openSearch() {
        String url = "ktllq://gosearch";
        try {
            // Uses the same substring test as refreshUi; e.g. mode "default" and type "image"
            // produce the meta-search route with mode=default&type=image.
            if (engineUrl != null && engineUrl.contains("metaso.cn")) {
                url = "ktllq://gometasearch?mode=" + searchMode + "&type=" + searchType;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        RainHomeView.onEvent("URL", url);
    }

    private void showEnginePicker(View anchor) {
        // With no engines loaded, the tap is ignored.
        if (engines == null || engines.isEmpty()) return;
        new AiSearchTypePopup<EngineItem>(context, engines)
                .setProvider(new AiSearchTypePopup.ItemProvider<EngineItem>() {
                    @Override
                    public String getIconUrl(EngineItem item) {
                        return item.getIcon();
                    }

                    @Override
                    public String getTitle(EngineItem item) {
                        return item.getName();
                    }

                    @Override
                    public boolean isSelected(EngineItem item) {
                        // An entry is marked selected only when its URL exactly equals the stored
                        // engine URL.
                        return item.getUrl() != null && item.getUrl().equals(engineUrl);
                    }
                })
                .setClickListener(this::selectEngine)
                .showAt(anchor, 0, 10);
    }

    private void showModePicker(View anchor) {
        // Only these two modes can be chosen; formatMode turns them into labels.
        List<String> modes = Arrays.asList("default", "fast_thinking");
        new AiSearchTypePopup<String>(context, modes)
                .setProvider(new AiSearchTypePopup.ItemProvider<String>() {
                    @Override
                    public String getIconUrl(String item) {
                        return "";
                    }

                    @Override
                    public String getTitle(String item) {
                        return formatMode(item);
                    }

                    @Override
                    public boolean isSelected(String item) {
                        return item.equals(searchMode);
                    }
                })
                .setClickListener(value -> {
                    // Saves the choice at once so a holder created later reads it from KvStore.
                    searchMode = value;
                    KvStore.putString("search_mode", value);
                    refreshUi();
                })
                .showAt(anchor, 0, 10);
    }

    /**
     * 渲染类型 chip（容器内 TextView 复用，只更新文案和选中态）
     */
    private void renderTypeChips() {
        if (typeContainer == null) return;
        // The array order is the chip order; child i always shows types[i].
        final String[] types = new String[]{"default", "scholar", "podcast", "image", "pdf", "webpage", "video"};
        // 容器里如果 child 数量与类型数量不一致，先重建
        int childCount = typeContainer.getChildCount();
        // Chips are rebuilt only when the count differs and are reused otherwise. The cast below
        // assumes every child is one of these TextViews.
        if (childCount != types.length) {
            typeContainer.removeAllViews();
            for (int i = 0; i < types.length; i++) {
                TextView chip = new TextView(context);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                if (i > 0) {
                    // A 16 dp gap between chips, with none before the first; e.g. density 2.0
                    // gives 32 px.
                    lp.setMarginStart((int) (16 * context.getResources().getDisplayMetrics().density));
                }
                chip.setLayoutParams(lp);
                typeContainer.addView(chip);
            }
        }
        for (int i = 0; i < types.length; i++) {
            final String type = types[i];
            TextView chip = (TextView) typeContainer.getChildAt(i);
            chip.setText(getTypeLabel(type));
            chip.setTextSize(12);
            chip.setTypeface(null, android.graphics.Typeface.BOLD);
            if (type.equals(searchType)) {
                chip.setTextColor(android.graphics.Color.parseColor(darkMode ? "#E5E7EB" : "#2D2D35"));
            } else {
                chip.setTextColor(android.graphics.Color.parseColor(darkMode ? "#6B7280" : "#9CA3AF"));
            }
            // The listener is set again on each render and captures this chip's type key.
            chip.setOnClickListener(v -> {
                searchType = type;
                KvStore.putString("search_type", type);
                refreshUi();
            });
        }
    }

    private void selectEngine(EngineItem item) {
        engineUrl = item.getUrl();
        KvStore.putString("selectedengine", item.getUrl());
        refreshUi();
    }

    /**
     * 刷新 UI：
     * - metaso 风格下显示 chip 区（mode + type），其他风格隐藏
     * - 按深色模式切换文字、容器背景与按钮颜色
     */
    private void refreshUi() {
        final boolean metaso = engineUrl != null && engineUrl.contains("metaso.cn");
        // Compares the unboxed value with the previous one so that relayout only happens when the
        // style flips.
        final boolean styleChanged = (lastMetaso == null || lastMetaso != metaso);
        lastMetaso = metaso;

        // 1. 引擎图标
        if (engineIcon != null && engineUrl != null) {
            // The icon changes only when a matching engine is found; otherwise the previous image
            // stays.
            if (engines != null) {
                for (EngineItem item : engines) {
                    if (item.getUrl() != null && item.getUrl().equals(engineUrl)) {
                        ImageLoader.with(context)
                                .load(item.getIcon())
                                .apply(new RequestOptions())
                                .into(engineIcon);
                        break;
                    }
                }
            }
        }

        // 2. 输入框占位文案 + 容器背景跟随主题切换
        if (searchPlaceholder != null) {
            searchPlaceholder.setText(getInputHint(metaso));
            // 为外层 inputRow 改变背景色和边框色
            View contentContainer = itemView.findViewById(R.id.content_container);
            if (contentContainer != null && contentContainer instanceof android.view.ViewGroup) {
                android.view.ViewGroup cc = (android.view.ViewGroup) contentContainer;
                if (cc.getChildCount() > 0) {
                    View inputRow = cc.getChildAt(0);
                    if (inputRow != null && inputRow.getBackground() != null) {
                        try {
                            // mutate 避免污染其它的 drawable
                            android.graphics.drawable.GradientDrawable bg = (android.graphics.drawable.GradientDrawable) inputRow.getBackground().mutate();
                            int strokeWidth = (int) (1 * context.getResources().getDisplayMetrics().density);
                            if (darkMode) {
                                bg.setStroke(strokeWidth, android.graphics.Color.parseColor("#2D2D2D"));
                                bg.setColor(android.graphics.Color.parseColor("#EE1E1E1E"));
                            } else {
                                bg.setStroke(strokeWidth, android.graphics.Color.parseColor("#F3F4F6"));
                                bg.setColor(android.graphics.Color.parseColor("#EEFFFFFF"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // The same hint colour also tints both scan buttons.
            int hintColor = android.graphics.Color.parseColor(darkMode ? "#6B7280" : "#9CA3AF");
            searchPlaceholder.setTextColor(hintColor);
            // 扫码按钮
            android.widget.ImageView btnMic = itemView.findViewById(R.id.btn_camera);
            if (btnMic != null) btnMic.setColorFilter(hintColor);
            android.widget.ImageView btnMic2 = itemView.findViewById(R.id.btn_camera2);
            if (btnMic2 != null) btnMic2.setColorFilter(hintColor);
        }

        // 3. 模式 chip 文案 + 主题
        if (modeSelect != null) {
            modeSelect.setTextColor(darkMode
                    ? android.graphics.Color.parseColor("#E5E7EB")
                    : android.graphics.Color.parseColor("#2D2D35"));
            if (modeSelect.getBackground() != null) {
                try {
                    android.graphics.drawable.GradientDrawable bg = (android.graphics.drawable.GradientDrawable) modeSelect.getBackground().mutate();
                    if (darkMode) {
                        bg.setColor(android.graphics.Color.parseColor("#2D2D2D"));
                    } else {
                        bg.setColor(android.graphics.Color.parseColor("#F3F4F6"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // 4. Title 主题
        if (titleView != null) {
            titleView.setTextColor(darkMode
                    ? android.graphics.Color.parseColor("#E5E7EB")
                    : android.graphics.Color.parseColor("#2D2D35"));
        }

        // 5. 模式 chip 显隐 + 文案（仅 metaso 显示）
        if (modeSelect != null) {
            modeSelect.setVisibility(metaso ? View.VISIBLE : View.GONE);
            modeSelect.setText(formatMode(searchMode));
        }

        // 6. 类型切换容器显隐（隐藏其 HorizontalScrollView 父容器）
        if (typeContainer != null) {
            // The layout must put typeContainer directly inside a HorizontalScrollView, because
            // this cast expects that parent.
            View scrollParent = (HorizontalScrollView) typeContainer.getParent();
            if (scrollParent != null) {
                scrollParent.setVisibility(metaso ? View.VISIBLE : View.GONE);
            }
            // Chips are rendered only while visible; switching back to the metaso style renders
            // them again.
            if (metaso) renderTypeChips();
        }

        // 7. 扫码按钮点击与显隐
        View btnMicView = itemView.findViewById(R.id.btn_camera);
        View btnMicView2 = itemView.findViewById(R.id.btn_camera2);
        // Both scan buttons post the same event, and only one of them is visible in each style.
        View.OnClickListener micClick = v -> EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.QRCODE));
        // Neither button is null-checked here, so the layout must contain both.
        btnMicView2.setOnClickListener(micClick);
        btnMicView.setOnClickListener(micClick);

        LinearLayout rightControls = itemView.findViewById(R.id.layout_right_controls);
        LinearLayout bottomBar = itemView.findViewById(R.id.layout_bottom_bar);

        if (metaso) {
            btnMicView.setVisibility(View.VISIBLE);
            btnMicView2.setVisibility(View.GONE);
        } else {
            btnMicView.setVisibility(View.GONE);
            btnMicView2.setVisibility(View.VISIBLE);
        }



        // 风格变化时强制重新布局
        if (styleChanged) {
            itemView.requestLayout();
            itemView.invalidate();
        }
    }


    /**
     * 深色模式开关
     */
    public void setDarkMode(boolean isDark) {
        // Skips the redraw when the mode is unchanged.
        if (this.darkMode == isDark) return;
        this.darkMode = isDark;
        refreshUi();
    }

    public void updateEngines(List<EngineItem> list, String defaultEngine) {
        // 构建并强制加入这两项
        EngineItem item = new EngineItem();
        item.setIcon("http://assets.example/icon_app.png");
        item.setName(context.getString(R.string.webchange_tip_4));
        item.setUrl("yjsearch://go?q=%s");

        EngineItem item2 = new EngineItem();
        item2.setIcon("https://icon.example/iconv2.php?host=https://icon.metaso.cn");
        item2.setName("秘塔搜索");
        item2.setUrl("https://metaso.cn?q=%s&s=REFERRER_ID&referrer_s=REFERRER_ID");

        List<EngineItem> newList = new java.util.ArrayList<>();
        newList.add(item);
        newList.add(item2);
        // The check runs before `engines` is replaced, so it compares the old list with the new
        // one.
        boolean sameList = sameEngines(engines, newList);
        String oldEngineUrl = engineUrl;

        // Whether the current selection is one of the two engines.
        boolean contains = (engineUrl != null && newList.stream().anyMatch(i -> i.getUrl() != null && i.getUrl().equals(engineUrl)));

        // 用这两个引擎替换数据，只允许有以上两个
        engines = newList;

        // For a selection outside the list, the fallback is a non-empty defaultEngine, otherwise
        // the first entry; either one is saved to KvStore.
        if (!contains && defaultEngine != null && !defaultEngine.isEmpty()) {
            this.engineUrl = defaultEngine;
            KvStore.putString("selectedengine", defaultEngine);
        } else if (!contains) {
            // 当前引擎不在列表中且无默认值时，重置为第一项
            this.engineUrl = item.getUrl();
            KvStore.putString("selectedengine", this.engineUrl);
        }

        // A repeat call with the same entries and an unchanged selection skips the redraw. The
        // first call always redraws, because the empty initial list differs in size from the new
        // one.
        if (sameList && TextUtils.equals(oldEngineUrl, engineUrl)) {
            return;
        }

        refreshUi();
    }
}
