/*
 * Drives a RecyclerView home screen of app icons, folders and widgets, choosing a view holder per
 * item from its type and widget name. Display settings such as icon size, corner percent, title
 * color, opacity, theme and search engines live in adapter fields, and recomputeSizes turns them
 * into pixel sizes, colors and Glide options that all holders read. Setting changes go through
 * applyChanges, which returns bit flags; notifyFlags sends them as one payload to every row so
 * only the affected parts are restyled. Drag mode and item moves edit the shared item list in
 * place, and stable ids come from each item's string id.
 */
package app.home.cards;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulerainhome.R;
import com.norvanex.rainhome.beans.EngineItem;
import com.norvanex.rainhome.beans.HomeItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import okhttp3.OkHttpClient;

/**
 * Holders are inner classes, so they read the adapter's computed fields (cellSize, titleColor,
 * folderOptions and others) at bind time; recomputeSizes must run before any bind that depends on
 * them.
 */
public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * Fixed colors for the search bar's dark look, used by SearchViewHolder.applyTheme when
     * darkMode is on.
     */
    private final static int STROKE_COLOR_DARK = Color.parseColor("#2D2D2D");
    private final static int BACKGROUND_COLOR_DARK = Color.parseColor("#EE1E1E1E");
    private final static int ICON_COLOR_DARK = Color.parseColor("#6B7280");

    // 亮色
    private final static int STROKE_COLOR_LIGHT = Color.parseColor("#F3F4F6");
    private final static int BACKGROUND_COLOR_LIGHT = Color.parseColor("#EEFFFFFF");
    private final static int ICON_COLOR_LIGHT = Color.parseColor("#9CA3AF");
    /**
     * One client and one Gson instance are shared by every network widget holder this adapter
     * creates.
     */
    private final static OkHttpClient httpClient = new OkHttpClient();
    private static final Gson gson = new Gson();

    /**
     * Logo images are loaded without any Glide transformation, so they keep their own shape and
     * aspect.
     */
    private static final com.bumptech.glide.request.RequestOptions LOGO_OPTIONS = new com.bumptech.glide.request.RequestOptions().dontTransform();

    /**
     * Fallback tile colors, indexed by the first character of a title in paletteColorOf.
     */
    private static final String[] colors = new String[]{
            "#FF3399", "#339900", "#FF9933", "#f12f4b", "#990099", "#CE6D39",
            "#AF4034", "#379392", "#006666", "#0066cc", "#FFBC42", "#0099CC",
            "#0077b8", "#9055A2", "#0079ba", "#285943", "#3F4B3B",
            "#ed6a30", "#F6B352", "#25b39d", "#f12f4b", "#4670e9", "#548687",
            "#16A085"
    };
    /**
     * Shared by every holder; returning true consumes the long press so nothing further reacts to
     * it.
     */
    private static final View.OnLongClickListener LONG_CLICK = v -> true; // consume long press

    /**
     * Supplies resources to new FolderCell views, and serves as the Glide context for logo loads.
     */
    private Context context;
    /**
     * The caller's list is held as-is, so moveItem and ensureItemId change the caller's data too.
     */
    private List<HomeItem> items;

    /**
     * Cell edge in dp; recomputeSizes multiplies it by density to get cellSize in pixels.
     */
    private int baseSize = 64; // dp
    /**
     * Corner radius as a percentage of cellSize, e.g. 37.5 on a 192 px cell gives a 72 px radius.
     */
    private float radiusPercent = 37.5f; // 0..100
    private String textColorHex = "#333333";
    /**
     * Always stored clamped to 0..100 (constructor and applyChanges both clamp), and used as the
     * container background alpha.
     */
    private int alphaPercent = 93; // 0..100
    /**
     * Passed to the AI search holder on full binds and on FLAG_ENGINES payloads.
     */
    private List<EngineItem> engines;
    private String defaultEngine;
    /**
     * Picks the default title color (white when true) and is passed to the search bar and clock
     * holders.
     */
    private boolean lightTitle = false;
    /**
     * Selects the dark or light container and stroke colors in recomputeSizes, and is pushed to
     * the search, hot search, weather and engine holders.
     */
    private boolean darkMode = false; // 是否启用深色模式

    /**
     * Fires whenever a Yiyan widget reports an update; the field is read at callback time, so a
     * listener set after the holder was created still gets it.
     */
    public void setOnDataChangeListener(OnDataChangeListener dataChangeListener) {
        this.dataChangeListener = dataChangeListener;
    }

    /**
     * May be null; the callbacks wired in onCreateViewHolder check it before each call.
     */
    private OnDataChangeListener dataChangeListener;
    /**
     * Read when a click happens, so it can be replaced at any time; null means clicks are ignored.
     */
    private OnItemClickListener clickListener;
    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(HomeItem item, int position);
    }
    public interface OnItemLongClickListener {
    }

    public interface OnDataChangeListener {
        void onDataChanged();
    }
    /**
     * The argument is not stored; long presses are always consumed by LONG_CLICK.
     */
    public void setOnItemLongClickListener(OnItemLongClickListener longClickListener) {}

    // 拖拽状态
    private boolean dragMode = false;

    // 性能优化：预计算
    private final float density;
    /**
     * Derived pixel values; all of them are rewritten together by recomputeSizes and must not be
     * set elsewhere, or they drift from the settings fields.
     */
    private int cellSize;
    /**
     * Always at least 1 px, so icon layout params and Glide override sizes are never zero.
     */
    private int iconContainerSize; // px (0.5 * cell)
    private int thumbSize; // px
    private float iconTextSize; // px
    private float roundRadius; // px
    private float smallCornerRadius; // px = 0.25 * container
    private int folderCornerRadius; // px = 0.5 * roundRadius
    private int strokeWidth; // px
    private int titleColor;
    private int containerColor;
    private int strokeColor;
    /**
     * Rebuilt on each recompute so that later loads request the current pixel size; images already
     * shown keep their earlier size until the holder is bound again.
     */
    private com.bumptech.glide.request.RequestOptions iconOptions;
    private com.bumptech.glide.request.RequestOptions folderOptions;

    /**
     * Keeps a percentage in 0..100, e.g. -5 becomes 0 and 130 becomes 100.
     */
    private int clampPercent(int p){ return Math.max(0, Math.min(100, p)); }
    /**
     * Replaces the alpha of baseColor and keeps its RGB, e.g. 93 percent gives round(0.93 * 255) =
     * 237.
     */
    private int withAlpha(int baseColor, int percent) {
        int a = Math.round(clampPercent(percent) / 100f * 255f);
        int r = Color.red(baseColor), g = Color.green(baseColor), b = Color.blue(baseColor);
        return Color.argb(a, r, g, b);
    }

    /**
     * Multiplies each RGB channel by factor clamped to 0..1 and keeps alpha, e.g. white at 0.94
     * gives channels round(239.7) = 240, a slightly darker stroke.
     */
    private int scaleColor(int color, float factor) {
        float f = Math.max(0f, Math.min(1f, factor));
        int a = Color.alpha(color);
        int r = Math.round(Color.red(color) * f);
        int g = Math.round(Color.green(color) * f);
        int b = Math.round(Color.blue(color) * f);
        return Color.argb(a, r, g, b);
    }

    // 稳定ID
    private final Map<String, Long> stableIds = new HashMap<>();
    /**
     * Next long to hand out; ids in stableIds are never removed, so each string id keeps the same
     * long for the adapter's lifetime.
     */
    private long nextStableId = 0L;
    /**
     * Gives an item without an id a random UUID and writes it back to the item, so the same item
     * yields the same id on later calls. A null item gets a fresh UUID on every call, so it gets
     * no stable id.
     */
    private String ensureItemId(HomeItem item){
        if (item == null) return UUID.randomUUID().toString();
        String id = item.getId();
        if (TextUtils.isEmpty(id)){
            id = UUID.randomUUID().toString();
            item.setId(id);
        }
        return id;
    }
    /**
     * Maps a string id to a long, assigning 0, 1, 2 and so on in first-seen order; a duplicate
     * string id returns the existing long, so two items sharing an id also share a stable id.
     */
    private long stableIdFor(String id){
        Long v = stableIds.get(id);
        if (v != null) return v;
        long nv = nextStableId++;
        stableIds.put(id, nv);
        return nv;
    }

    // 局部刷新标志位
    private static final int FLAG_ICON_SIZE = 1;
    /**
     * Bits combined into a FlagsPayload: FLAG_ICON_SIZE forces a full icon rebind, FLAG_TEXT
     * reapplies theme colors, FLAG_ENGINES reloads the search engine list.
     */
    private static final int FLAG_TEXT = 1 << 1;
    private static final int FLAG_ENGINES = 1 << 2;

    /**
     * Compares the new settings with the current ones, stores them all if anything differs, and
     * returns which kinds of refresh are needed. Text color and alpha count as size changes
     * because they feed titleColor and containerColor, so they trigger FLAG_ICON_SIZE. Engines are
     * compared by list reference, so a new list with equal contents still counts as a change.
     * Sizes are recomputed only for size or theme changes, not for engine-only ones.
     */
    private int applyChanges(int newIconSize, float newRadiusPercent, String newTextColor, int newAlphaPercent,
                             List<EngineItem> newEngines, String newDefaultEngine,
                             boolean newLightTitle, boolean newDarkMode) {
        // Clamps before comparing, so 100 and 130 both count as no change from a stored 100.
        int newAlpha = clampPercent(newAlphaPercent);
        int flags = 0;
        boolean sizeChanged = this.baseSize != newIconSize
                || Float.compare(this.radiusPercent, newRadiusPercent) != 0
                || !Objects.equals(this.textColorHex, newTextColor)
                || this.alphaPercent != newAlpha;
        boolean themeChanged = this.lightTitle != newLightTitle || this.darkMode != newDarkMode;

        // engines change flag
        boolean enginesChanged = !(this.engines == newEngines) || !TextUtils.equals(this.defaultEngine, newDefaultEngine);

        if (sizeChanged || themeChanged || enginesChanged) {
            // 应用状态
            this.baseSize = newIconSize;
            this.radiusPercent = newRadiusPercent;
            this.textColorHex = newTextColor;
            this.alphaPercent = newAlpha;
            this.engines = newEngines;
            this.defaultEngine = newDefaultEngine;

            this.lightTitle = newLightTitle;
            this.darkMode = newDarkMode;

            if (sizeChanged || themeChanged) recomputeSizes();

            if (sizeChanged) flags |= FLAG_ICON_SIZE;
            if (themeChanged) flags |= FLAG_TEXT;
            if (enginesChanged) flags |= FLAG_ENGINES;
        }
        return flags;
    }

    /**
     * density is read before recomputeSizes, which needs it; stable ids are enabled, so getItemId
     * must return the same value for the same item across calls.
     */
    public HomeAdapter(Context ctx, List<HomeItem> data, int iconSize, float radiusPercent, String textColorHex, int alphaPercent, List<EngineItem> engines, String defaultEngine, boolean lightTitle, boolean darkMode){
        this.context = ctx; this.items = data; this.baseSize = iconSize; this.radiusPercent = radiusPercent; this.textColorHex = textColorHex; this.alphaPercent = clampPercent(alphaPercent); this.engines = engines; this.defaultEngine = defaultEngine; this.lightTitle = lightTitle; this.darkMode = darkMode;
        setHasStableIds(true);
        this.density = ctx.getResources().getDisplayMetrics().density;
        recomputeSizes();
    }

    /**
     * Returns whether any setting changed. With notify false the new values are already stored and
     * sizes recomputed, but rows refresh only on a later notify from the caller.
     */
    public boolean updateConfig(int newIconSize, float newRadiusPercent, String newTextColor, int newAlphaPercent,
                                List<EngineItem> newEngines, String newDefaultEngine,
                                boolean lightTitle, boolean darkMode, boolean notify){
        int flags = applyChanges(newIconSize, newRadiusPercent, newTextColor, newAlphaPercent, newEngines, newDefaultEngine, lightTitle, darkMode);
        if (flags != 0 && notify){ notifyFlags(flags); }
        return flags != 0;
    }

    // 仅图标相关设置
    public void updateIconConfig(int newIconSize, int newRadiusPercent, String newTextColor, int newAlphaPercent) {
        // 仅根据图标相关修改相应标志位
        int flags = applyChanges(newIconSize, newRadiusPercent, newTextColor, newAlphaPercent, this.engines, this.defaultEngine, this.lightTitle, this.darkMode);
        // Only the four icon settings change; engines and theme are passed back unchanged, so
        // FLAG_ENGINES is never raised here.
        if (flags != 0) notifyFlags(flags);
    }

    public void updateTheme(boolean lightTitle, boolean darkTileBackground) {
        // Same path as updateIconConfig, but only the two theme booleans can differ, so the result
        // is FLAG_TEXT or nothing.
        int flags = applyChanges(this.baseSize, this.radiusPercent, this.textColorHex, this.alphaPercent, this.engines, this.defaultEngine, lightTitle, darkTileBackground);
        if (flags != 0) notifyFlags(flags);
    }

    /**
     * Worked example at baseSize 64, density 3 and radius 37.5: cellSize 192, iconContainerSize
     * 96, thumbSize 96, iconTextSize 30, roundRadius 72, smallCornerRadius 24, folderCornerRadius
     * 36, strokeWidth 3.
     */
    private void recomputeSizes(){
        this.cellSize = Math.max(1, (int)(baseSize * density));
        this.iconContainerSize = Math.max(1, (int)(cellSize * 0.5f)); // 0.5x
        this.thumbSize = Math.max(1, cellSize / 2);
        this.iconTextSize = iconContainerSize * 0.3125f;
        this.roundRadius = cellSize * (radiusPercent / 100f);
        this.smallCornerRadius = iconContainerSize * 0.25f;
        this.folderCornerRadius = Math.max(1, (int)(roundRadius / 2f));
        // A density below 1 would truncate to 0, so the stroke is held at 1 px minimum.
        this.strokeWidth = Math.max(1, (int) density);
        int defaultTitleColor = lightTitle ? Color.WHITE : Color.parseColor("#333333");
        // A null color, or either of the two listed hex values, is replaced by the theme default,
        // so a stored white or dark gray title follows lightTitle instead of staying fixed.
        if (textColorHex == null || "#333333".equalsIgnoreCase(textColorHex) || "#ffffff".equalsIgnoreCase(textColorHex)) {
            this.titleColor = defaultTitleColor;
        } else {
            this.titleColor = parseColorOr(textColorHex, defaultTitleColor);
        }
        // The container uses alphaPercent as opacity and the stroke is the same color darkened,
        // e.g. dark mode at 93 percent gives alpha 237 with channels 30, and a stroke with
        // channels 27.
        if (darkMode) {
            this.containerColor = withAlpha(Color.parseColor("#1E1E1E"), alphaPercent);
            this.strokeColor = scaleColor(containerColor, 0.9f);
        } else {
            this.containerColor = withAlpha(Color.WHITE, alphaPercent);
            this.strokeColor = scaleColor(containerColor, 0.94f);
        }

        this.iconOptions = new com.bumptech.glide.request.RequestOptions().override(iconContainerSize, iconContainerSize).dontTransform();
        this.folderOptions = new com.bumptech.glide.request.RequestOptions()
                .override(thumbSize, thumbSize).dontTransform().transform(new com.bumptech.glide.load.MultiTransformation<>(new com.bumptech.glide.load.resource.bitmap.CenterCrop(), new com.bumptech.glide.load.resource.bitmap.RoundedCorners(folderCornerRadius)));
    }

    /**
     * Returns def for a string Color.parseColor rejects.
     */
    private int parseColorOr(String color, int def){
        try{ return Color.parseColor(color); }catch(Exception e){ return def; }
    }

    @Override
    public int getItemViewType(int position) {
        HomeItem item = items.get(position);
        // 0 应用 / 1 文件夹 / 2 组件
        if (item.getType() == 0 || item.getType() == 1) return 0;
        // Widget items map to view types 1 to 9 by widget name; an unlisted name, or any other
        // item type, returns -1 and falls to the unknown holder.
        if (item.getType() == 2){
            String w = item.getWidget();
            if ("spacer".equals(w)) return 1;
            if ("logo".equals(w)) return 2;
            if ("search".equals(w)) return 3;
            if ("ai-search".equals(w)) return 7;
            if ("hot-search".equals(w)) return 8;
            if ("yiyan".equals(w)) return 4;
            if ("weather".equals(w)) return 5;
            if ("clock".equals(w)) return 6;
            if ("food-choice".equals(w)) return 9;
        }
        return -1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Each view type returned by getItemViewType selects one layout and holder here; -1 and
        // any other value reach default.
        switch (viewType){
            case 0: {
                View v = inflater.inflate(R.layout.item_home_icon, parent, false);
                return new IconViewHolder(v);
            }
            case 1: {
                View v = inflater.inflate(R.layout.item_widget_spacer, parent, false);
                return new SpacerViewHolder(v);
            }
            case 2: {
                View v = inflater.inflate(R.layout.item_widget_logo, parent, false);
                return new LogoViewHolder(v);
            }
            case 3: {
                View v = inflater.inflate(R.layout.item_widget_search, parent, false);
                return new SearchViewHolder(v);
            }
            case 4: {
                View v = inflater.inflate(R.layout.item_widget_yiyan, parent, false);
                YiyanViewHolder dh = new YiyanViewHolder(v, httpClient);
                // Yiyan and clock holders get click handling here, while other holders call
                // setupClicks in their own constructors.
                setupClicks(dh);
                dh.setOnUpdateListener(()->{
                    if (dataChangeListener != null) {
                        dataChangeListener.onDataChanged();
                    }
                });
                return dh;
            }
            case 5: {
                View v = inflater.inflate(R.layout.item_widget_weather, parent, false);
                WeatherViewHolder wh = new WeatherViewHolder(v, httpClient);
                // Dark mode is set once at creation; later theme changes reach this holder only
                // through bindPayloads with FLAG_TEXT.
                wh.setDarkMode(darkMode);
                return wh;
            }

            case 6: {
                View v = inflater.inflate(R.layout.item_widget_clock, parent, false);
                ClockHolder cv = new ClockHolder(v);
                setupClicks(cv);
                return cv;
            }
            case 7: {
                View v = inflater.inflate(R.layout.item_widget_ai_search, parent, false);
                return new SearchEngineHolder(v);
            }
            case 8: {
                View v = inflater.inflate(R.layout.item_widget_hot_search, parent, false);
                return new HotSearchViewHolder(v, gson, httpClient);
            }
            case 9: {
                View v = inflater.inflate(R.layout.item_widget_food_choice, parent, false);
                return new FoodRouletteHolder(v, this);
            }
            default: {
                View v = inflater.inflate(R.layout.item_widget_unknown, parent, false);
                return new UnknownViewHolder(v);
            }
        }
    }

    /**
     * Full bind, used for first display and whenever the payload bind does not handle the update.
     * Weather and types with no branch here get no item data.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        HomeItem item = items.get(position);
        if (holder instanceof IconViewHolder) {
            ((IconViewHolder) holder).bind(item);
        } else if (holder instanceof SpacerViewHolder) {
            ((SpacerViewHolder) holder).setDragHighlight(dragMode);
        } else if (holder instanceof LogoViewHolder) {
            ((LogoViewHolder) holder).bindLogo(item);
        } else if (holder instanceof YiyanViewHolder) {
            ((YiyanViewHolder) holder).bind(item);
        } else if (holder instanceof SearchEngineHolder) {
            SearchEngineHolder sh = (SearchEngineHolder) holder;
            sh.updateEngines(engines, defaultEngine);
            sh.setDarkMode(darkMode);
        } else if (holder instanceof HotSearchViewHolder) {
            ((HotSearchViewHolder) holder).setDarkMode(darkMode);
        } else if (holder instanceof SearchViewHolder) {
            ((SearchViewHolder) holder).applyTheme(lightTitle);
        } else if (holder instanceof WeatherViewHolder) {
            // 天气组件无需绑定
        } else if (holder instanceof ClockHolder) {
            ClockHolder cv = (ClockHolder) holder;
            // The clock is given lightTitle and the pixel cell size, not the dp setting.
            cv.setDarkTheme(lightTitle);
            cv.setBaseSize(cellSize);
        }
    }

    /**
     * Merges FlagsPayload objects and the string payloads icon_config, theme and engine into one
     * flag set, so several queued notifications apply together. hot_search_refresh and drag_mode
     * are handled first and end the bind unless flags are also set; with no payloads at all, flags
     * stay zero and the full bind runs.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Collect flags from payloads
        int flags = 0;
        for (Object p : payloads) {
            if (p instanceof FlagsPayload) flags |= ((FlagsPayload) p).flags; else if ("icon_config".equals(p)) flags |= FLAG_ICON_SIZE; else if ("theme".equals(p)) flags |= FLAG_TEXT; else if ("engine".equals(p)) flags |= FLAG_ENGINES;
        }

        // Hot search refresh payload
        if (!payloads.isEmpty() && holder instanceof HotSearchViewHolder && payloads.contains("hot_search_refresh")) {
            ((HotSearchViewHolder) holder).scheduleRender();
            // Returns early unless some flag also came in, in which case the flag handling below
            // still runs.
            if (flags != 0) {
                // continue processing other flags as well
            } else return;
        }

        // Drag highlight payload
        if (!payloads.isEmpty() && payloads.contains("drag_mode")) {
            // Only spacers react to drag mode; other holders just return here when no flags came
            // with it.
            if (holder instanceof SpacerViewHolder) ((SpacerViewHolder) holder).setDragHighlight(dragMode);
            if (flags != 0) {
                // continue with other flags
            } else return;
        }

        // bindPayloads returns true for every holder, so the full bind below runs only when flags
        // is zero.
        if (flags != 0 && bindPayloads(holder, position, flags)) return;
        onBindViewHolder(holder, position);
    }

    /**
     * Applies only the parts named by flags. For icons FLAG_ICON_SIZE wins and does a full bind,
     * which also applies colors, so applyColors alone runs only for a text-only change.
     */
    private boolean bindPayloads(@NonNull RecyclerView.ViewHolder holder, int position, int flags) {
        boolean doIcon = (flags & FLAG_ICON_SIZE) != 0;
        boolean doText = (flags & FLAG_TEXT) != 0;
        boolean doEngines = (flags & FLAG_ENGINES) != 0;
        if (holder instanceof IconViewHolder) {
            if (doIcon) ((IconViewHolder) holder).bind(items.get(position));
            else if (doText) ((IconViewHolder) holder).applyColors();
            return true;
        } else if (holder instanceof SearchViewHolder) {
            if (doText) ((SearchViewHolder) holder).applyTheme(lightTitle);
            return true;
        } else if (holder instanceof ClockHolder) {
            ClockHolder cv = (ClockHolder) holder;
            if (doText) cv.setDarkTheme(lightTitle);
            if (doIcon) cv.setBaseSize(cellSize);
            return true;
        } else if (holder instanceof SearchEngineHolder) {
            SearchEngineHolder sh = (SearchEngineHolder) holder;
            if (doEngines) sh.updateEngines(engines, defaultEngine);
            if (doText) sh.setDarkMode(darkMode);
            return true;
        } else if (holder instanceof HotSearchViewHolder) {
            if (doText) ((HotSearchViewHolder) holder).setDarkMode(darkMode);
            return true;
        } else if (holder instanceof WeatherViewHolder) {
            if (doText) ((WeatherViewHolder) holder).setDarkMode(darkMode);
            return true;
        }
        return true;
    }

    /**
     * Out-of-range positions and a null list return NO_ID instead of throwing.
     */
    @Override
    public long getItemId(int position){
        if (items == null || position < 0 || position >= items.size()) return RecyclerView.NO_ID;
        String id = ensureItemId(items.get(position));
        return stableIdFor(id);
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return items == null ? 0 : items.size();
    }

    /**
     * Holds one app or folder tile; folders show a 2x2 grid of child thumbnails in place of the
     * single icon.
     */
    class IconViewHolder extends RecyclerView.ViewHolder {
        FrameLayout outerContainer;  // 容器背景
        View iconContainer;          // 图标背景
        ImageView iconView;
        GridLayout folderGrid;
        TextView titleView;
        TextView iconCharView;
        // Cache child cells to avoid re-instantiation
        private final List<FolderCell> folderCells = new ArrayList<>(4);
        // 缓存 GradientDrawable 以便复用并动态更新
        private GradientDrawable outerBackground;
        /**
         * Cached so colors and radii can be changed in place on each bind without allocating new
         * drawables.
         */
        private GradientDrawable iconBackground;
        IconViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            iconCharView = itemView.findViewById(R.id.tv_icon_char);
            outerContainer = itemView.findViewById(R.id.outer_container);
            iconContainer = itemView.findViewById(R.id.icon_container);
            iconView = itemView.findViewById(R.id.iv_icon);
            folderGrid = itemView.findViewById(R.id.folder_grid);

            // 缓存 out 背景并启用裁剪（outline/clip）以获得形状裁切效果
            // 这样可以只设置 setCornerRadius，避免每次绑定新建对象
            if (outerContainer != null && outerContainer.getBackground() instanceof GradientDrawable) {
                // mutate gives this holder its own drawable state, so changing its color or radius
                // does not affect other views inflated from the same background.
                outerBackground = (GradientDrawable) outerContainer.getBackground().mutate();
                outerContainer.setBackground(outerBackground);
                outerContainer.setClipToOutline(true);
            }
            // 缓存 icon 背景并启用裁剪
            if (iconContainer != null) {
                if (iconContainer.getBackground() instanceof GradientDrawable) {
                    iconBackground = (GradientDrawable) iconContainer.getBackground().mutate();
                    iconContainer.setBackground(iconBackground);
                }
                // Clipping to the outline keeps the loaded icon within the rounded background
                // shape.
                iconContainer.setClipToOutline(true);
            }

            setupClicks(this);

            // Four cells are created once per holder and reused on every bind; width and height 0
            // with weight 1 split the grid evenly, with 2 px margins.
            if (folderGrid != null){
                for (int i=0; i<4; i++){
                    FolderCell cell = new FolderCell(context);
                    folderCells.add(cell);
                    GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
                    lp.width = 0; lp.height = 0; lp.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f); lp.rowSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                    lp.setMargins(2,2,2,2);
                    folderGrid.addView(cell.container, lp);
                }
            }
        }
        // 文件夹预览中的一个缩略格
        class FolderCell {
            /**
             * One thumbnail slot that shows either an image or a colored text mark, never both.
             */
            FrameLayout container; ImageView iv; TextView mark;
            GradientDrawable markBg;
            FolderCell(Context ctx){
                container = new FrameLayout(ctx);
                // image
                iv = new ImageView(ctx);
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                container.addView(iv, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT));
                // mark (no background, we create at show time)
                mark = new TextView(ctx);
                mark.setGravity(Gravity.CENTER);
                mark.setTextColor(Color.WHITE);
                mark.setTextSize(8f);
                container.addView(mark, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT));
            }
            /**
             * Hides the mark and its background before loading, so a reused cell does not show a
             * mark from an earlier bind under the image.
             */
            void loadIcon(String uri){
                container.setVisibility(View.VISIBLE);
                iv.setVisibility(View.VISIBLE);
                mark.setVisibility(View.GONE);
                container.setBackground(null);
                mark.setText(null);
                com.bumptech.glide.Glide.with(iv).load(uri).apply(folderOptions).into(iv);
            }
            /**
             * Clears any Glide request first, so a load still in flight cannot replace the mark
             * afterwards.
             */
            void showMark(String text, String colorHex){
                container.setVisibility(View.VISIBLE);
                iv.setVisibility(View.GONE);
                com.bumptech.glide.Glide.with(iv).clear(iv);
                iv.setImageDrawable(null);
                mark.setVisibility(View.VISIBLE);
                mark.setText(text);
                if (markBg == null) markBg = new GradientDrawable();
                markBg.setShape(GradientDrawable.RECTANGLE);
                markBg.setCornerRadius(folderCornerRadius);
                // An unparsable color falls back to gray.
                try{ markBg.setColor(Color.parseColor(colorHex)); }catch(Exception e){ markBg.setColor(Color.GRAY); }
                mark.setBackground(markBg);
            }
            /**
             * INVISIBLE, not GONE, keeps the cell's slot, so the grid layout does not shift when a
             * folder has fewer than four children.
             */
            void clear(){
                container.setVisibility(View.INVISIBLE);
                com.bumptech.glide.Glide.with(iv).clear(iv);
                iv.setImageDrawable(null);
                mark.setText(null);
            }
        }

        /**
         * Sets sizes, background and content for an app or folder. Colors run through applyColors,
         * so this bind also picks up theme changes.
         */
        void bind(HomeItem item){
            titleView.setText(item.getTitle());

            // 文本/图标大小更新
            iconCharView.setTextSize(TypedValue.COMPLEX_UNIT_PX, iconTextSize);

            // 外框固定为整格大小（不再可调）
            if (outerContainer != null){
                // Layout params are reassigned only when the width differs, to avoid a layout pass
                // on every bind; only width is checked because width and height are always set
                // together.
                ViewGroup.LayoutParams op = outerContainer.getLayoutParams();
                if (op.width != getCellSize()){
                    op.width = getCellSize(); op.height = getCellSize();
                    outerContainer.setLayoutParams(op);
                }
            }
            // 内部图标区域大小 = 0.5*格子大小
            ViewGroup.LayoutParams lp = iconContainer.getLayoutParams();
            if (lp.width != iconContainerSize){
                lp.width = iconContainerSize; lp.height = iconContainerSize;
                iconContainer.setLayoutParams(lp);
            }

            // 背景样式：文件夹 -> 圆角半径=格子半径；应用 -> 圆角=0.25*尺寸
            boolean hasIcon = item.getIconUri()!=null && !item.getIconUri().isEmpty();
            // Folders get a fixed translucent gray, apps with an image get a transparent
            // background, and apps without one use the extra color or a palette color from the
            // title.
            String bgColor;
            if (item.getType()==1) {
                // 预设半透明的背景色，#dcdcdc
                bgColor = "#B1DCDCDC"; // 半透明 #dcdcdc
            } else if (hasIcon) {
                bgColor = "#00000000"; // 透明背景
            } else {
                bgColor = item.getExtra()!=null && !TextUtils.isEmpty(item.getExtra().getBgColor())? item.getExtra().getBgColor(): paletteColorOf(item.getTitle());
            }

            // 应用背景颜色和圆角，尽量复用 outerBackground/iconBackground
            try {
                // An unparsable color from extra throws here and skips the icon background update;
                // the outer colors applied just before stay in place.
                applyColors();
                if (iconBackground != null) {
                    iconBackground.setColor(Color.parseColor(bgColor));
                    iconBackground.setCornerRadius(item.getType()==1? roundRadius : smallCornerRadius);
                }
            } catch (Exception ignored){}

            if (item.getType()==1){
                // 文件夹：隐藏图标容器，本 iconView 不使用；显示缩略网格
                iconContainer.setVisibility(View.GONE);
                // Clearing the request stops a reused holder from later showing an app icon inside
                // a folder tile.
                com.bumptech.glide.Glide.with(iconView).clear(iconView); iconView.setImageDrawable(null);
                if (folderGrid != null){
                    folderGrid.setVisibility(View.VISIBLE);
                    List<HomeItem> children = item.getChild();
                    // A null child list counts as zero children; only the first four are
                    // previewed.
                    int n = children==null?0:children.size();
                    int show = Math.min(4, n);
                    for (int i=0;i<4;i++){
                        FolderCell cell = folderCells.get(i);
                        if (i < show){
                            HomeItem c = children.get(i);
                            if (c.getIconUri()!=null && !c.getIconUri().isEmpty()){
                                cell.loadIcon(c.getIconUri());
                            } else {
                                String color = c.getExtra()!=null && !TextUtils.isEmpty(c.getExtra().getBgColor())? c.getExtra().getBgColor(): paletteColorOf(c.getTitle());
                                // The mark is defaultMark if set, or else the title's first code
                                // point, so a title starting with a character outside the basic
                                // plane keeps both of its chars instead of half a pair.
                                String t = (c.getExtra()!=null && !TextUtils.isEmpty(c.getExtra().getDefaultMark())) ? c.getExtra().getDefaultMark() : (c.getTitle()==null||c.getTitle().isEmpty()? "": (Character.charCount(c.getTitle().codePointAt(0))>1? new String(Character.toChars(c.getTitle().codePointAt(0))) : c.getTitle().substring(0,1)));
                                cell.showMark(t, color);
                            }
                        } else {
                            // Slots beyond the child count are blanked so a reused holder shows no
                            // leftover thumbnails.
                            cell.clear();
                        }
                    }
                }
            } else {
                iconContainer.setVisibility(View.VISIBLE);
                if (folderGrid != null) folderGrid.setVisibility(View.GONE);
                // When an icon exists the text mark is hidden and emptied; otherwise any pending
                // image request is cleared before the mark is shown.
                if (hasIcon){
                    iconCharView.setVisibility(View.GONE);
                    iconView.setVisibility(View.VISIBLE);
                    iconView.setPadding(0,0,0,0);
                    iconCharView.setText(null);
                    com.bumptech.glide.Glide.with(iconView).load(item.getIconUri()).apply(iconOptions).into(iconView);
                } else {
                    iconView.setVisibility(View.GONE);
                    com.bumptech.glide.Glide.with(iconView).clear(iconView); iconView.setImageDrawable(null);
                    iconCharView.setVisibility(View.VISIBLE);
                    // Same mark rule as folder children: defaultMark first, else the first code
                    // point of the title, else empty.
                    String t = item.getExtra()!=null && !TextUtils.isEmpty(item.getExtra().getDefaultMark()) ? item.getExtra().getDefaultMark() : (item.getTitle()==null||item.getTitle().isEmpty()? "": (Character.charCount(item.getTitle().codePointAt(0))>1? new String(Character.toChars(item.getTitle().codePointAt(0))) : item.getTitle().substring(0,1)));
                    iconCharView.setText(t);
                }
            }
        }

        /**
         * Applies only the shared theme values (title color, outer radius, fill and stroke), so a
         * text-only change restyles the tile without reloading images.
         */
        void applyColors(){
            titleView.setTextColor(titleColor);
            // 同步更新缓存的 out 背景颜色和圆角，而不是重新 new GradientDrawable
            if (outerBackground != null) {
                outerBackground.setCornerRadius(roundRadius);
                outerBackground.setColor(containerColor);
                outerBackground.setStroke(strokeWidth, strokeColor);
            }
        }
    }

    /**
     * Shows a logo widget image, falling back to the platform default app icon when no source is
     * given.
     */
    class LogoViewHolder extends RecyclerView.ViewHolder {
        ImageView logoView;
        LogoViewHolder(@NonNull View itemView) {
            super(itemView);
            logoView = itemView.findViewById(R.id.iv_logo);
            setupClicks(this);
        }

        /**
         * Clears any earlier request before the fallback icon is set, so a late load cannot
         * overwrite it.
         */
        void bindLogo(HomeItem item){
            if (item.getExtra()==null || TextUtils.isEmpty(item.getExtra().getLogoSrc())){
                com.bumptech.glide.Glide.with(logoView).clear(logoView);
                logoView.setImageResource(android.R.drawable.sym_def_app_icon);
                return;
            }
            com.bumptech.glide.Glide.with(context).load(item.getExtra().getLogoSrc()).apply(LOGO_OPTIONS).into(logoView);
        }
    }

    /**
     * Search bar widget; the camera icon posts a QR code event on the EventBus, and the rest of
     * the row uses the normal item click.
     */
    class SearchViewHolder extends RecyclerView.ViewHolder {
        View container;
        ImageView searchIcon;
        ImageView cameraIcon;
        TextView searchText;
        /**
         * Computed once per holder from density, the same rule the adapter uses for strokeWidth.
         */
        int strokeWidth;
        GradientDrawable background; // 缓存并复用背景，避免重复 new GradientDrawable
        SearchViewHolder(@NonNull View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.search_container);
            searchIcon = itemView.findViewById(R.id.iv_search);
            cameraIcon = itemView.findViewById(R.id.iv_camera);
            searchText = itemView.findViewById(R.id.tv_search);
            strokeWidth = Math.max(1, (int)density);
            if (container != null) {
                if (container.getBackground() instanceof GradientDrawable) {
                    background = (GradientDrawable) container.getBackground().mutate();
                    container.setBackground(background); // commit mutated
                }
            }
            cameraIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    org.greenrobot.eventbus.EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.QRCODE));
                }
            });
            setupClicks(this);
        }

        // 轻量首次/状态切换样式，避免每次 bind 都重新设置
        boolean appliedDark = false;
        boolean lastDark = false;
        /**
         * Styling follows the adapter's darkMode flag. The state is remembered, so repeated binds
         * in the same mode return early without touching the views.
         */
        void applyTheme(boolean lightTitle) {
            if (container == null) return;
            boolean isDark = HomeAdapter.this.darkMode; // use real dark mode flag
            // appliedDark is false until the first successful apply, so the first call always
            // styles the bar.
            if (appliedDark && lastDark == isDark) return; // 已应用相同状态，跳过
            try {
                GradientDrawable bg = background;
                // Covers a holder whose background was not a GradientDrawable at construction but
                // is one now.
                if (bg == null && container.getBackground() instanceof GradientDrawable) {
                    bg = (GradientDrawable) container.getBackground().mutate();
                    background = bg;
                    container.setBackground(bg);
                }
                if (isDark) {
                    if (bg != null) {
                        bg.setStroke(strokeWidth, STROKE_COLOR_DARK);
                        bg.setColor(BACKGROUND_COLOR_DARK);
                    }
                    if (searchIcon != null) searchIcon.setColorFilter(ICON_COLOR_DARK);
                    if (cameraIcon != null) cameraIcon.setColorFilter(ICON_COLOR_DARK);
                    if (searchText != null) searchText.setTextColor(ICON_COLOR_DARK);
                } else {
                    if (bg != null) {
                        bg.setStroke(strokeWidth, STROKE_COLOR_LIGHT);
                        bg.setColor(BACKGROUND_COLOR_LIGHT);
                    }
                    if (searchIcon != null) searchIcon.setColorFilter(ICON_COLOR_LIGHT);
                    if (cameraIcon != null) cameraIcon.setColorFilter(ICON_COLOR_LIGHT);
                    if (searchText != null) searchText.setTextColor(ICON_COLOR_LIGHT);
                }
                appliedDark = true;
                lastDark = isDark;
            } catch (Exception e) { e.printStackTrace(); }
        }
    }
    /**
     * Fallback holder for unrecognised view types; it still forwards clicks.
     */
    class UnknownViewHolder extends RecyclerView.ViewHolder {
        UnknownViewHolder(@NonNull View itemView) { super(itemView);
            setupClicks(this);
        }
    }
    /**
     * Empty widget slot that shows a dashed outline only while drag mode is on.
     */
    class SpacerViewHolder extends RecyclerView.ViewHolder {
        private GradientDrawable dragDrawable;
        SpacerViewHolder(@NonNull View itemView) { super(itemView);
            setupClicks(this);
        }
        /**
         * The drawable is created once and reused, and is set only when it is not already the
         * background, so repeated payload binds cause no redraw.
         */
        void setDragHighlight(boolean enable){
            if (enable) {
                if (dragDrawable == null){
                    dragDrawable = new GradientDrawable();
                    dragDrawable.setColor(Color.TRANSPARENT);
                    // 3 px gray stroke with 15 px dashes and 15 px gaps, and corners of 12 dp.
                    dragDrawable.setStroke(3, Color.parseColor("#808080"), 15, 15);
                    dragDrawable.setCornerRadius(density * 12);
                }
                if (itemView.getBackground() != dragDrawable){
                    itemView.setBackground(dragDrawable);
                }
            } else {
                if (itemView.getBackground() != null){
                    itemView.setBackground(null);
                }
            }
        }
    }

    /**
     * Position is read at click time, not bind time, so a click after a move reports the item's
     * current place; a holder whose position is unknown ignores the click.
     */
    private void setupClicks(RecyclerView.ViewHolder holder){
        holder.itemView.setOnClickListener(v -> {
            if (holder.getAdapterPosition()==RecyclerView.NO_POSITION) {
                return;
            }
            if (clickListener != null) clickListener.onItemClick(items.get(holder.getAdapterPosition()), holder.getAdapterPosition());
        });
        holder.itemView.setOnLongClickListener(LONG_CLICK);
    }

    // 拖拽模式
    public void setDragMode(boolean enable){
        // Setting the current value does nothing; otherwise every row gets the drag_mode payload,
        // which only spacers use.
        if (dragMode == enable) return;
        dragMode = enable;
        notifyPayload("drag_mode");
    }

    /**
     * Wraps flags so onBindViewHolder can tell them apart from the string payloads.
     */
    private static class FlagsPayload { final int flags; FlagsPayload(int f){ this.flags = f; } }
    /**
     * An empty list sends nothing; otherwise every row gets the same flags.
     */
    private void notifyFlags(int flags){
        int count = getItemCount();
        if (count > 0) notifyItemRangeChanged(0, count, new FlagsPayload(flags));
    }
    private void notifyPayload(String payload){
        int count = getItemCount();
        if (count > 0) notifyItemRangeChanged(0, count, payload);
    }

    // 拖拽移动数据
    public void moveItem(int from, int to){
        // Shifts the item one slot at a time, so everything in between moves by one, e.g. from 1
        // to 3 on [A, B, C, D] gives [A, C, D, B], matching notifyItemMoved.
        if (from < to) {
            for (int i = from; i < to; i++) {
                java.util.Collections.swap(items, i, i + 1);
            }
        } else {
            for (int i = from; i > to; i--) {
                java.util.Collections.swap(items, i, i - 1);
            }
        }
        // 通知移动
        notifyItemMoved(from, to);
    }

    /**
     * An empty or null title gives a fixed blue; otherwise the first char picks a color, e.g. "A"
     * is 65, and 65 % 23 = 19 selects "#25b39d".
     */
    private String paletteColorOf(String title){
        if (title==null || title.isEmpty()) return "#007BFF";
        char c = title.charAt(0);
        return colors[c % (colors.length - 1)];
    }

    // 需要内部类访问的只读字段
    int getCellSize(){ return cellSize; }

}
