/*
 * Builds a five-tab home-screen settings dialog in which a horizontal title menu and a ViewPager2
 * stay in sync, and each page is inflated and wired by its position. Callers set state through
 * setHomeItems, applySettings and setListener before show(). The icon size, corner radius, text
 * color, opacity and wallpaper fields seed each page's controls when it is bound. User edits write
 * back into those fields and are reported to HomeSettingsListener as they happen. Binding the icon
 * page stores views in fields so the color-picker callback can refresh that page later, and night
 * mode is applied both by explicit color choices and by a recursive walk over each bound page.
 */
package app.home.settings;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.jrummyapps.android.colorpicker.ColorPanelView;
import com.jrummyapps.android.colorpicker.ColorPickerDialog;
import com.norvanex.modulebase.globalvariable.BaseApplication;
import com.norvanex.modulerainhome.R;
import com.norvanex.rainhome.beans.HomeItem;
import com.norvanex.rainhome.beans.HomeItemExtra;
import com.norvanex.rainhome.beans.WallpaperItem;
import com.norvanex.rainhome.widget.ImagePickAndCropDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.background.KvStore;
import com.jrummyapps.android.colorpicker.ColorPickerDialogListener;
import app.util.ThemeUtils;
import per.goweii.anylayer.AnyLayer;
import app.image.ImageLoader;
import com.bumptech.glide.request.RequestOptions;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 主页设置面板
 * 包含背景设置、图标管理、组件管理、整理、云服务设置五个模块
 */
public class HomeSettingsPanel {

    private final Context context;
    /**
     * Null until show() builds the dialog, which is why dismiss() checks it.
     */
    private per.goweii.anylayer.dialog.DialogLayer dialog;
    private HomeSettingsListener listener;
    /**
     * Holds only type-0 items copied by setHomeItems, or null if that was never called; the
     * organize page lists it and the icon page uses its URLs to mark icons already added.
     */
    private List<HomeItem> homeItems;
    /**
     * Density-independent size: updatePreview multiplies it by display density, so 46 becomes 92px
     * at density 2.
     */
    private int iconSize = 46;
    /**
     * Percentage of the preview size, not pixels: updatePreview divides it by 100 before scaling.
     */
    private int cornerRadius = 0;
    /**
     * Text color as a "#RRGGBB" string; the picker callback and the preset chips both write this
     * form.
     */
    private String colorHex = "#333333";
    /**
     * Percent from 0 to 100; applySettings and the opacity slider both clamp it.
     */
    private int bgOpacity = 93;
    private boolean cloudPrivate = false;
    /**
     * Wallpaper chosen in the strip; the empty string is what reset stores and reports.
     */
    private String wallpaperUrl = "";
    /**
     * The same list instance is handed to WallpaperAdapter and refilled in place, so the adapter
     * sees cached results without being rebuilt.
     */
    private List<WallpaperItem> wallpapers = new ArrayList<>();
    private ViewPager2 contentPager;
    private RecyclerView menuRecycler;
    private SettingsMenuAdapter menuAdapter;
    private List<String> menuTitles;
    /**
     * Read from the application context in show() and applySettings(), then passed to every
     * adapter and theming step.
     */
    private boolean nightMode = false;
    /**
     * colorPanel, colorHexText and rootView stay null until the icon page is bound; colorListener
     * checks each before use.
     */
    private ColorPanelView colorPanel;
    private TextView colorHexText;
    private View rootView;

    /**
     * Each callback fires as soon as the matching control changes; nothing is batched until the
     * dialog closes, except the wallpaper choice, which waits for Apply.
     */
    public interface HomeSettingsListener {
        void onItemAdded(HomeItem item);
        void onItemRemoved(HomeItem item);
        void onWallpaperSet(String wallpaperUrl);
        void onWallpaperPicked(Uri uri);
        void onRadiusChanged(int radius);
        void onSizeChanged(int size);
        void onColorChanged(String colorHex);
        void onOpacityChanged(int opacity);
    }

    /**
     * The color picker opens only when this context is an Activity, and the image picker only when
     * it is a FragmentActivity; with any other context those taps do nothing.
     */
    public HomeSettingsPanel(Context context) {
        this.context = context;
    }

    /**
     * Builds a new list with only type-0 entries, so a null input leaves an empty list, not null,
     * and the organize page then shows its empty state.
     */
    public void setHomeItems(List<HomeItem> items) {
        List<HomeItem> widgetList = new ArrayList<>();
        if (items != null) {
            for (HomeItem item : items) {
                // Type 0 is the type given to the default icons on the icon page, so their URLs
                // can be compared with these; widgets made by createWidgetItem are type 2 and are
                // left out.
                if (item.getType() == 0) {
                    widgetList.add(item);
                }
            }
        }
        this.homeItems = widgetList;
    }


    /**
     * nightMode must be read before the layer is built because it picks the dim background color.
     */
    public void show() {
        nightMode = BaseApplication.getAppContext().getNightModeParent();
        dialog = AnyLayer.dialog(context)
                .avoidStatusBar(true)
                .contentView(R.layout.fragment_settings)
                .backgroundColorInt(nightMode ? ThemeUtils.colorOverlay : Color.TRANSPARENT)
                .cancelableOnTouchOutside(true)
                .cancelableOnClickKeyBack(true);
        dialog.show();

        // The content view is read after show() and themed before the menu and pages are wired.
        View view = dialog.getContentView();
        // settings dialog 统一处理夜间模式
        applySettingsTheme(view);

        setupMenu(view);
    }

    /** settings dialog 统一夜间模式处理 */
    private void applySettingsTheme(View view) {
        // Guards against a layer that has no content view.
        if (view == null) return;

        // 根布局背景
        view.setBackgroundColor(nightMode ? ThemeUtils.colorBlack : Color.parseColor("#F9FAFB"));

        // 标题栏
        TextView tvTitle = view.findViewById(R.id.tv_settings_title);
        if (tvTitle != null) {
            tvTitle.setTextColor(nightMode ? ThemeUtils.colorLight : Color.parseColor("#111827"));
        }

        // 关闭按钮
        ImageView btnClose = view.findViewById(R.id.btn_close);
        if (btnClose != null) {
            if (nightMode) {
                btnClose.setBackground(ThemeUtils.createCircle(ThemeUtils.colorDark30));
                btnClose.setColorFilter(ThemeUtils.colorMidGray);
            } else {
                btnClose.setBackgroundResource(R.drawable.bg_gray_50_circle);
                btnClose.setColorFilter(Color.parseColor("#9CA3AF"));
            }
        }

        // 分隔线
        int dividerColor = nightMode ? ThemeUtils.colorDark2A : Color.parseColor("#F9FAFB");
        View vDividerTop = view.findViewById(R.id.v_divider_top);
        if (vDividerTop != null) vDividerTop.setBackgroundColor(dividerColor);
        View vDividerBottom = view.findViewById(R.id.v_divider_bottom);
        if (vDividerBottom != null) vDividerBottom.setBackgroundColor(dividerColor);
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * The five titles are added in the order the pager builds its pages, positions 0 to 4, so a
     * menu index and a page index always mean the same tab.
     */
    private void setupMenu(View view) {
        View btnClose = view.findViewById(R.id.btn_close);
        // btn_close is expected in the layout; there is no null check here, unlike
        // applySettingsTheme.
        btnClose.setOnClickListener(v -> dismiss());
        menuRecycler = view.findViewById(R.id.rv_settings_menu);
        contentPager = view.findViewById(R.id.vp_settings_content);
        menuTitles = new ArrayList<>();
        menuTitles.add(context.getString(R.string.settings_menu_background));
        menuTitles.add(context.getString(R.string.settings_menu_icon));
        menuTitles.add(context.getString(R.string.settings_menu_component));
        menuTitles.add(context.getString(R.string.settings_menu_manage));
        menuTitles.add(context.getString(R.string.settings_menu_service));
        // nightMode goes into the adapter's parameter named enabled, which there selects the night
        // palette.
        menuAdapter = new SettingsMenuAdapter(menuTitles, this::selectPage,
                nightMode);
        menuRecycler.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        menuRecycler.setAdapter(menuAdapter);
        SettingsPagerAdapter pagerAdapter = new SettingsPagerAdapter();
        contentPager.setAdapter(pagerAdapter);
        // Menu taps go through selectPage to the pager, and swipes also land here, so the menu
        // highlight and scroll position are updated in one place for both kinds of input.
        contentPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                menuAdapter.setSelectedIndex(position);
                menuRecycler.smoothScrollToPosition(position);
            }
        });
        // Starts on the background tab.
        selectPage(0);
        // Re-applies the same colors after wiring; the method only sets fixed values, so calling
        // it twice has no other effect.
        applySettingsTheme(view);
    }

    /**
     * The null check covers calls made before setupMenu has found the pager.
     */
    private void selectPage(int position) {
        if (contentPager != null) {
            contentPager.setCurrentItem(position, true);
        }
    }

    /**
     * Runs on every bind of page 0, so a new WallpaperAdapter and new click handlers are created
     * each time the page is rebound.
     */
    private void setupWallpaperPage(View page) {
        RecyclerView recyclerView = page.findViewById(R.id.rv_wallpapers);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // While a finger is down on the wallpaper strip, swiping the outer pager is turned off, so
        // horizontal drags scroll the strip and do not change tabs; it is turned back on at up or
        // cancel.
        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }

            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: // 0
                        contentPager.setUserInputEnabled(false);
                        break;
                    case MotionEvent.ACTION_UP:   // 1
                    case MotionEvent.ACTION_CANCEL: // 3
                        contentPager.setUserInputEnabled(true);
                        break;
                }
                // Returning false never claims the gesture, so the strip still scrolls normally.
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent event) {
            }
        });

        // Tapping a wallpaper only changes the field; the listener hears about it when Apply is
        // pressed.
        WallpaperAdapter adapter = new WallpaperAdapter(wallpapers, url -> wallpaperUrl = url, nightMode);
        // Marks the currently stored wallpaper before the adapter is attached.
        adapter.selectByUrl(wallpaperUrl);
        recyclerView.setAdapter(adapter);

        // The list is loaded only when empty; later binds reuse the wallpapers already held in the
        // shared list.
        if (wallpapers.isEmpty()) {
            loadBingWallpapers(adapter);
        }

        // The dialog is dismissed before the picked image URI is passed on, so the listener
        // handles the image with the panel closed.
        page.findViewById(R.id.layout_upload_zone).setOnClickListener(v -> {
            if (context instanceof FragmentActivity) {
                ImagePickAndCropDialog.show((FragmentActivity) context, sourceUri -> {
                    dismiss();
                    if (listener != null) {
                        listener.onWallpaperPicked(sourceUri);
                    }
                });
            }
        });

        // Reset reports the empty URL right away and keeps the dialog open, unlike Apply.
        page.findViewById(R.id.btn_reset_bg).setOnClickListener(v -> {
            wallpaperUrl = "";
            if (listener != null) {
                listener.onWallpaperSet("");
            }
            adapter.selectByUrl("");
        });
        // Apply reports whatever is selected, which may still be the empty string after a reset,
        // then closes the dialog.
        page.findViewById(R.id.btn_apply_bg).setOnClickListener(v -> {
            if (listener != null) {
                listener.onWallpaperSet(wallpaperUrl);
            }
            dismiss();
        });
    }

    /**
     * The nine widget entries are rebuilt on every bind; their icon URI is empty, so
     * ComponentAdapter draws them from its own drawable resources.
     */
    private void setupComponentPage(View view) {
        RecyclerView recyclerView = view.findViewById(R.id.rv_components);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        List<HomeItem> components = new ArrayList<>();
        components.add(createWidgetItem("weather", context.getString(R.string.widget_weather_title), ""));
        components.add(createWidgetItem("yiyan", context.getString(R.string.widget_yiyan_title), ""));
        components.add(createWidgetItem("search", context.getString(R.string.widget_search_title), ""));
        components.add(createWidgetItem("ai-search", context.getString(R.string.widget_ai_search_title), ""));
        // Only the logo entry carries an extra, holding the logo image source.
        HomeItem logoItem = createWidgetItem("logo", context.getString(R.string.widget_logo_title), "");
        HomeItemExtra extra = new HomeItemExtra();
        extra.setLogoSrc("https://media.example/upload/static/llq/home_top.png");
        logoItem.setExtra(extra);
        components.add(logoItem);
        components.add(createWidgetItem("spacer", context.getString(R.string.widget_spacer_title), ""));
        components.add(createWidgetItem("hot-search", context.getString(R.string.widget_hot_search_title), ""));
        components.add(createWidgetItem("food-choice", context.getString(R.string.widget_food_choice_title), ""));
        components.add(createWidgetItem("clock", context.getString(R.string.widget_clock_title), ""));
        // Each tap passes the HomeItem instance from this list, so tapping the same card twice
        // reports the same object twice.
        ComponentAdapter adapter = new ComponentAdapter(components, item -> {
            if (listener != null) {
                listener.onItemAdded(item);
            }
            Toast.makeText(context, context.getString(R.string.msg_component_added), Toast.LENGTH_SHORT).show();
        }, false, nightMode);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Type 2 marks a widget item, which keeps these apart from the type-0 icons that setHomeItems
     * keeps.
     */
    private HomeItem createWidgetItem(String widget, String title, String iconUri) {
        HomeItem item = new HomeItem();
        item.setTitle(title);
        item.setType(2);
        item.setWidget(widget);
        item.setIconUri(iconUri);
        return item;
    }

    /**
     * Created once per panel and attached to every picker dialog opened from the icon page.
     */
    ColorPickerDialogListener colorListener = new ColorPickerDialogListener() {
        @Override
        public void onDialogDismissed(int dialogId) {

        }

        @Override
        public void onColorSelected(int id, int color) {
            // Only dialog id 100 is handled, the id set when the text-color picker is built.
            if (id == 100) {
                // The mask drops the alpha channel, so an alpha-slider choice has no effect on the
                // stored value: 0x80FF0000 becomes "#FF0000".
                String hex = String.format("#%06X", (0xFFFFFF & color));

                // 更新面板圆圈
                if (colorPanel != null) {
                    colorPanel.setColor(color);
                }

                // 更新文字
                if (colorHexText != null) {
                    colorHexText.setText(hex);
                }
                if (listener != null) {
                    listener.onColorChanged(hex);
                }
                // Must be assigned before updatePreview and updateColorChoices, because both read
                // colorHex.
                colorHex = hex;
                // rootView is the icon page, so a picker result that arrives before that page is
                // bound updates only the field and the listener.
                if (rootView != null) {
                    updatePreview(rootView);
                    updateColorChoices(rootView);
                }
            }
        }
    };

    /**
     * Each of the three sliders follows the same pattern: seed from the field, then on change
     * update the field, the value label, the preview and the listener.
     */
    private void setupIconPage(View page) {
        // Saved so colorListener can refresh this page's preview and chips after the picker
        // closes.
        rootView = page;
        SeekBar seekbarRadius = page.findViewById(R.id.seekbar_radius);
        TextView tvRadiusValue = page.findViewById(R.id.tv_radius_value);
        // The progress is set before the change listener is attached, so seeding does not send a
        // change to HomeSettingsListener.
        seekbarRadius.setProgress(cornerRadius);
        tvRadiusValue.setText(context.getString(R.string.icon_value_px, cornerRadius));
        seekbarRadius.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Stored as given; the allowed range comes from the SeekBar's maximum in the
                // layout.
                cornerRadius = progress;
                tvRadiusValue.setText(context.getString(R.string.icon_value_px, progress));
                updatePreview(page);
                if (listener != null) {
                    listener.onRadiusChanged(progress);
                }
            }
            // Turning off pager input while dragging keeps horizontal thumb movement from
            // switching tabs.
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // 滑动圆角时，禁止外层 ViewPager2 触摸拦截
                if (contentPager != null) {
                    contentPager.setUserInputEnabled(false);
                }
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // 滑动结束后恢复 ViewPager2 触摸
                if (contentPager != null) {
                    contentPager.setUserInputEnabled(true);

                }
            }
        });
        SeekBar seekbarSize = page.findViewById(R.id.seekbar_size);
        TextView tvSizeValue = page.findViewById(R.id.tv_size_value);
        // A size below 24 stored by applySettings is shown as is until the slider is moved.
        seekbarSize.setProgress(iconSize);
        tvSizeValue.setText(context.getString(R.string.icon_value_px, iconSize));
        seekbarSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Sizes have a floor of 24: progress 10 stores and reports 24, although the thumb
                // stays at 10.
                int newSize = progress < 24 ? 24 : progress;
                iconSize = newSize;
                tvSizeValue.setText(context.getString(R.string.icon_value_px, newSize));
                updatePreview(page);
                if (listener != null) {
                    listener.onSizeChanged(newSize);
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // 滑动图标大小时，禁止外层 ViewPager2 触摸拦截
                if (contentPager != null) {
                    contentPager.setUserInputEnabled(false);
                }
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // 滑动结束后恢复 ViewPager2 触摸
                if (contentPager != null) {
                    contentPager.setUserInputEnabled(true);

                }

            }
        });
        SeekBar seekbarBgOpacity = page.findViewById(R.id.seekbar_background_opacity);
        TextView tvBgOpacityValue = page.findViewById(R.id.tv_bg_opacity_value);
        seekbarBgOpacity.setProgress(bgOpacity);
        tvBgOpacityValue.setText(context.getString(R.string.icon_value_percent, bgOpacity));
        seekbarBgOpacity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Clamped so a SeekBar maximum above 100 still yields a valid percent for
                // withOpacity.
                bgOpacity = clampPercent(progress);
                tvBgOpacityValue.setText(context.getString(R.string.icon_value_percent, bgOpacity));
                updatePreview(page);
                if (listener != null) {
                    listener.onOpacityChanged(bgOpacity);
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // 滑动背景透明度时，禁止外层 ViewPager2 触摸拦截
                if (contentPager != null) {
                    contentPager.setUserInputEnabled(false);
                }
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // 滑动结束后恢复 ViewPager2 触摸
                if (contentPager != null) {
                    contentPager.setUserInputEnabled(true);
                }
            }
        });

        // 颜色面板控件
        colorPanel = page.findViewById(R.id.cpv_text_color);
        colorHexText = page.findViewById(R.id.tv_text_color_hex);
        View layoutColorPicker = page.findViewById(R.id.layout_color_picker);

        // 预设颜色点击
        View.OnClickListener presetClick = v -> {
            String color;
            if (v.getId() == R.id.view_color_black) color = "#333333";
            else if (v.getId() == R.id.view_color_pure_black) color = "#000000";
            else if (v.getId() == R.id.view_color_white) color = "#FFFFFF";
            else if (v.getId() == R.id.view_color_blue) color = "#3B82F6";
            else if (v.getId() == R.id.view_color_purple) color = "#A855F7";
            else color = "#333333";
            // Set before the redraw so the preview and chip highlights use the new color.
            colorHex = color;
            updatePreview(page);
            updateColorChoices(page);
            if (listener != null) {
                listener.onColorChanged(color);
            }
        };
        page.findViewById(R.id.view_color_black).setOnClickListener(presetClick);
        page.findViewById(R.id.view_color_pure_black).setOnClickListener(presetClick);
        page.findViewById(R.id.view_color_white).setOnClickListener(presetClick);
        page.findViewById(R.id.view_color_blue).setOnClickListener(presetClick);
        page.findViewById(R.id.view_color_purple).setOnClickListener(presetClick);

        // 初始化颜色选择状态
        updateColorChoices(page);

        // 点击打开取色面板
        View.OnClickListener pickColorClick = v -> {
            // Starts the picker on "#333333" when colorHex is null, empty, or not parseable by
            // Color.parseColor, which throws on bad input.
            int currentColor = Color.parseColor("#333333");
            try {
                if (colorHex != null && !colorHex.isEmpty()) {
                    currentColor = Color.parseColor(colorHex);
                }
            } catch (Exception e) {
                // ignore
            }
            ColorPickerDialog dialog = ColorPickerDialog.newBuilder()
                    .setColor(currentColor)
                    .setDialogTitle(R.string.edit_color)
                    .setDialogId(100) // 图标文字颜色弹窗 ID=100
                    .setDialogType(0)
                    .setShowAlphaSlider(true)
                    .setAllowPresets(false)
                    .create();
            // Each tap builds a new dialog, so the listener has to be attached every time.
            dialog.setColorPickerDialogListener(colorListener);
            // Uses the platform FragmentManager of the Activity, so the picker opens only when the
            // context is an Activity.
            if (context instanceof android.app.Activity) {
                dialog.show(((android.app.Activity) context).getFragmentManager(), "color-picker-dialog");
            }
        };
        if (layoutColorPicker != null) {
            layoutColorPicker.setOnClickListener(pickColorClick);
        }

        RecyclerView rvCommonIcons = page.findViewById(R.id.rv_common_icons);
        // Four columns, so the ten default icons take three rows.
        rvCommonIcons.setLayoutManager(new GridLayoutManager(context, 4));
        List<HomeItem> commonIcons = new ArrayList<>();

        // Each row holds the title, the internal link stored as the item's URL, and the icon image
        // address.
        String[][] defaultIcons = {
            {context.getString(R.string.icon_bookmark), "ktllq://bookmarks", "https://favicon.example/iconv2.php?host=https://bookmarks2.example"},
            {context.getString(R.string.icon_download), "ktllq://downloads", "https://favicon.example/iconv2.php?host=https://download.example"},
            {context.getString(R.string.icon_history), "ktllq://history", "https://favicon.example/iconv2.php?host=https://history.example"},
            {context.getString(R.string.icon_ai_assistant), "ktllq://aihelp", "https://media.example/upload/static/rains/icon_chat.png"},
            {context.getString(R.string.icon_discount), "ktllq://youhui", "https://media.example/upload/static/rains/icon_youhuiv2.png"},
            {context.getString(R.string.icon_translate), "ktllq://fanyi", "https://media.example/upload/static/rains/icon_fanyiv2.png"},
            {context.getString(R.string.icon_news), "ktllq://news", "https://media.example/upload/static/rains/icon_500pxv2.png"},
            {context.getString(R.string.icon_advanced), "ktllq://gaoji", "https://media.example/upload/static/rains/icon_vips.png"},
            {context.getString(R.string.icon_extension), "ktllq://extension", "https://media.example/upload/static/rains/icon_olov2.png"},
            {context.getString(R.string.icon_selection), "ktllq://jingxuan", "https://media.example/upload/static/rains/icon_jxv2.png"}
        };

        for (String[] icon : defaultIcons) {
            HomeItem item = new HomeItem();
            item.setTitle(icon[0]);
            // Type 0 matches the items kept by setHomeItems, so URLs from the two lists can be
            // compared.
            item.setType(0);
            item.setUrl(icon[1]);
            item.setIconUri(icon[2]);
            commonIcons.add(item);
        }

        // Collects the URLs already on the home screen so the grid can mark those icons; the set
        // is rebuilt on every bind.
        Set<String> selectedUrls = new HashSet<>();
        if (homeItems != null) {
            for (HomeItem existItem : homeItems) {
                if (existItem.getUrl() != null) {
                    selectedUrls.add(existItem.getUrl());
                }
            }
        }
        // The adapter marks a tapped icon itself; this callback only reports the add and shows a
        // toast.
        IconGridAdapter iconAdapter = new IconGridAdapter(commonIcons, item -> {
            if (listener != null) {
                listener.onItemAdded(item);
            }
            Toast.makeText(context, context.getString(R.string.msg_icon_added), Toast.LENGTH_SHORT).show();
        }, nightMode, selectedUrls);
        rvCommonIcons.setAdapter(iconAdapter);
        // Draws the preview once with the values seeded above.
        updatePreview(page);
    }

    /**
     * The empty state appears when homeItems is null or empty; otherwise the adapter gets the
     * homeItems list itself, not a copy.
     */
    private void setupOrganizePage(View view) {
        RecyclerView recyclerView = view.findViewById(R.id.rv_organize);
        TextView tvEmpty = view.findViewById(R.id.tv_empty_organize);
        if (homeItems == null || homeItems.isEmpty()) {
            tvEmpty.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            tvEmpty.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            // A removal is reported to the listener along with a toast; this method does not
            // change homeItems itself.
            OrganizeAdapter adapter = new OrganizeAdapter(homeItems, item -> {
                if (listener != null) {
                    listener.onItemRemoved(item);
                }
                Toast.makeText(context, context.getString(R.string.msg_component_removed), Toast.LENGTH_SHORT).show();
            }, nightMode);
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Only the tint color and the two texts depend on cloudPrivate; the icon resource is the same
     * in both cases.
     */
    private void setupServicePage(View view) {
        ImageView ivServiceStatus = view.findViewById(R.id.iv_service_status);
        TextView tvServiceTitle = view.findViewById(R.id.tv_service_title);
        TextView tvServiceDesc = view.findViewById(R.id.tv_service_desc);
        if (cloudPrivate) {
            ivServiceStatus.setImageResource(R.drawable.ic_server);
            ivServiceStatus.setColorFilter(Color.parseColor("#10B981"));
            tvServiceTitle.setText(context.getString(R.string.cloud_private_enabled));
            tvServiceDesc.setText(context.getString(R.string.cloud_private_desc));
        } else {
            ivServiceStatus.setImageResource(R.drawable.ic_server);
            ivServiceStatus.setColorFilter(Color.parseColor("#3B82F6"));
            tvServiceTitle.setText(context.getString(R.string.cloud_builtin_title));
            tvServiceDesc.setText(context.getString(R.string.cloud_builtin_desc));
        }
    }

    /**
     * Returns quietly when the page lacks any preview view. Example with iconSize 46 and density
     * 2: sizePx 92, iconPx 46, text 14.375px.
     */
    private void updatePreview(View pageView) {
        FrameLayout previewContainer = pageView.findViewById(R.id.preview_outer_container);
        FrameLayout previewIconContainer = pageView.findViewById(R.id.preview_icon_container);
        TextView previewText = pageView.findViewById(R.id.preview_tv_icon_char);
        TextView tvTitle = pageView.findViewById(R.id.preview_tv_title);
        // This check lets colorListener call the method with any stored root view.
        if (previewContainer == null || previewIconContainer == null || previewText == null || tvTitle == null) return;
        float density = context.getResources().getDisplayMetrics().density;
        int sizePx = (int)(iconSize * density);
        // Icon is half the container size
        int iconPx = (int)(sizePx * 0.5f);
        previewText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.3125f * iconPx);
        ViewGroup.LayoutParams containerParams = previewContainer.getLayoutParams();
        // Layout params change only when the width changed, which avoids a relayout when another
        // slider moves; height is always set together with width.
        if (containerParams.width != sizePx) {
            containerParams.width = sizePx;
            containerParams.height = sizePx;
            previewContainer.setLayoutParams(containerParams);
        }
        ViewGroup.LayoutParams iconParams = previewIconContainer.getLayoutParams();
        if (iconParams.width != iconPx) {
            iconParams.width = iconPx;
            iconParams.height = iconPx;
            previewIconContainer.setLayoutParams(iconParams);
        }
        // The cast throws if a background is not a GradientDrawable, and parseColor throws on a
        // malformed colorHex; both are caught below and leave the preview partly updated.
        try {
            GradientDrawable containerDrawable = (GradientDrawable) previewContainer.getBackground();
            if (containerDrawable != null) {
                // Corner radius is a share of the outer size: radius 25 on 92px gives 23px.
                float radiusRatio = cornerRadius / 100f;
                float radiusPx = sizePx * radiusRatio;
                containerDrawable.setCornerRadius(radiusPx);
                if (nightMode) {
                    containerDrawable.setColor(withOpacity(Color.parseColor("#1E1E1E"), bgOpacity));
                    // The stroke is the fill darkened to 90% with the same alpha, which keeps the
                    // border as transparent as the fill.
                    containerDrawable.setStroke(dp(1), darken(withOpacity(Color.parseColor("#1E1E1E"), bgOpacity), 0.9f));
                } else {
                    containerDrawable.setColor(withOpacity(Color.WHITE, bgOpacity));
                    // Worked example: white at 93% gives alpha round(255 × 0.93) = 237, and the
                    // stroke channels become round(255 × 0.94) = 240.
                    containerDrawable.setStroke(dp(1), darken(withOpacity(Color.WHITE, bgOpacity), 0.94f));
                }
            }
            GradientDrawable iconBg = (GradientDrawable) previewIconContainer.getBackground();
            if (iconBg != null) {
                iconBg.setColor(Color.parseColor("#3B82F6"));
                // The icon square's corners are fixed at a quarter of its size and do not follow
                // the radius slider.
                iconBg.setCornerRadius(iconPx * 0.25f);
            }
            // The default dark gray and white are both shown as the theme's text color: "#FFFFFF"
            // appears as "#333333" by day and "#F2F3F5" at night.
            String safeColor = colorHex;
            if (safeColor == null || "#333333".equalsIgnoreCase(safeColor)
                    || "#ffffff".equalsIgnoreCase(safeColor) || "#FFFFFF".equalsIgnoreCase(safeColor)) {
                safeColor = nightMode ? "#F2F3F5" : "#333333";
            }
            tvTitle.setTextColor(Color.parseColor(safeColor));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the color's alpha and keeps its RGB. Example: 50% gives round(127.5) = 128.
     */
    private int withOpacity(int color, int opacityPercent) {
        int clampedPercent = clampPercent(opacityPercent);
        float ratio = clampedPercent / 100f;
        int alpha = Math.round(255 * ratio);
        return Color.argb(alpha,
            Color.red(color),
            Color.green(color),
            Color.blue(color));
    }

    /**
     * Scales only RGB and keeps alpha; clamping the ratio to [0, 1] means the result can never be
     * brighter than the input.
     */
    private int darken(int color, float ratio) {

        float safeRatio = Math.max(0f, Math.min(1f, ratio));

        return Color.argb(Color.alpha(color), Math.round(Color.red(color) * safeRatio), Math.round(Color.green(color) * safeRatio), Math.round(Color.blue(color) * safeRatio));
    }
    /**
     * Used for both opacity input and the withOpacity step.
     */
    private int clampPercent(int value) {
        return Math.max(0, Math.min(100, value));
    }

    /**
     * Adding 0.5 before the int cast rounds positive values to the nearest pixel: 1dp at density
     * 2.625 gives 3.
     */
    private int dp(float value) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (value * density + 0.5f);
    }

    /**
     * 根据当前颜色 hex 高亮对应的色块
     */
    private void updateColorChoices(View pageView) {
        if (pageView == null) return;
        // "#111827" also counts as the dark chip, so that color highlights it even though the chip
        // itself writes "#333333".
        boolean isDarkBlack = isSameColor(colorHex, "#111827")
            || isSameColor(colorHex, "#333333");
        boolean isPureBlack = isSameColor(colorHex, "#000000");
        boolean isWhite = isSameColor(colorHex, "#FFFFFF");
        boolean isBlue = isSameColor(colorHex, "#3B82F6");
        boolean isPurple = isSameColor(colorHex, "#A855F7");
        boolean isPreset = isDarkBlack || isPureBlack || isWhite || isBlue || isPurple;

        setSelectedById(pageView, R.id.view_color_black, isDarkBlack);
        setSelectedById(pageView, R.id.view_color_pure_black, isPureBlack);
        setSelectedById(pageView, R.id.view_color_white, isWhite);
        setSelectedById(pageView, R.id.view_color_blue, isBlue);
        setSelectedById(pageView, R.id.view_color_purple, isPurple);
        // 当前颜色不在预设中，说明是自定义颜色，高亮自定义按钮
        setSelectedById(pageView, R.id.layout_color_picker, !isPreset && colorHex != null);
    }

    /**
     * Trims only the first argument and ignores case, so "#3b82f6 " matches blue; a null first
     * argument is never a match.
     */
    private boolean isSameColor(String c1, String c2) {
        return c1 != null && c1.trim().equalsIgnoreCase(c2);
    }

    /**
     * Views that are absent from the page are skipped.
     */
    private void setSelectedById(View pageView, int viewId, boolean selected) {
        View v = pageView.findViewById(viewId);
        if (v != null) v.setSelected(selected);
    }

    /**
     * Every callback site checks for null, so without a listener edits change only the panel's own
     * state.
     */
    public void setListener(HomeSettingsListener listener) {
        this.listener = listener;
    }

    /**
     * Pages read these fields when they are bound, so a call after a page is bound does not
     * refresh controls already shown. Only the opacity is clamped here.
     */
    public void applySettings(int size, int radius, String color, int bgOpacity, boolean cloudPrivate, String wallpaper, boolean showLabel) {
        this.iconSize = size;
        this.cornerRadius = radius;
        this.colorHex = color;
        this.bgOpacity = clampPercent(bgOpacity);
        this.cloudPrivate = cloudPrivate;
        this.wallpaperUrl = wallpaper;
        this.nightMode = BaseApplication.getAppContext().getNightModeParent();
    }

    /**
     * Here enabled means the night palette: it comes from nightMode in setupMenu.
     */
    private static class SettingsMenuAdapter extends RecyclerView.Adapter<SettingsMenuAdapter.MenuViewHolder> {
        private List<String> titles;
        private int selectedIndex = 0;
        private MenuClickListener listener;
        private boolean enabled;

        SettingsMenuAdapter(List<String> titles, MenuClickListener listener, boolean enabled) {
            this.titles = titles;
            this.listener = listener;
            this.enabled = enabled;
        }

        @Override
        public MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_settings_menu, parent, false);
            return new MenuViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MenuViewHolder holder, int position) {
            holder.titleView.setText(titles.get(position));
            holder.itemView.setSelected(selectedIndex == position);
            // The position is read at tap time, so it stays right even if the holder was rebound
            // for another row.
            holder.itemView.setOnClickListener(v -> listener.onMenuClick(holder.getAdapterPosition()));
            if (selectedIndex == position) {
                holder.titleView.setTextColor(enabled ? ThemeUtils.colorBlue : Color.parseColor("#3148D9"));
                holder.indicatorView.setVisibility(View.VISIBLE);
                holder.indicatorView.setBackgroundColor(enabled ? ThemeUtils.colorBlue : Color.parseColor("#3148D9"));
            } else {
                holder.titleView.setTextColor(enabled ? ThemeUtils.colorGray : Color.parseColor("#9CA3AF"));
                holder.indicatorView.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            return titles.size();
        }

        /**
         * Rebinds the old and the new tab so only one shows the indicator; the same index twice
         * just rebinds that row.
         */
        public void setSelectedIndex(int index) {
            int oldIndex = selectedIndex;
            selectedIndex = index;
            notifyItemChanged(oldIndex);
            notifyItemChanged(selectedIndex);
        }

        static class MenuViewHolder extends RecyclerView.ViewHolder {
            TextView titleView;
            View indicatorView;
            MenuViewHolder(View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.tv_menu_title);
                indicatorView = itemView.findViewById(R.id.view_tab_indicator);
            }
        }

        interface MenuClickListener {
            void onMenuClick(int position);
        }
    }

    /**
     * selectedUrls is shared with the caller; tapping adds to it and nothing removes from it, so a
     * tile stays marked for as long as this adapter is used.
     */
    private static class IconGridAdapter extends RecyclerView.Adapter<IconGridAdapter.IconViewHolder> {
        private List<HomeItem> items;
        private IconPickListener listener;
        private boolean darkMode;
        private Set<String> selectedUrls;

        IconGridAdapter(List<HomeItem> items, IconPickListener listener, boolean darkMode, Set<String> selectedUrls) {
            this.items = items;
            this.listener = listener;
            this.darkMode = darkMode;
            // A null set becomes an empty one, so lookups below never hit null.
            this.selectedUrls = selectedUrls == null ? new HashSet<>() : selectedUrls;
        }

        @Override
        public void onBindViewHolder(IconViewHolder holder, int position) {
            HomeItem item = items.get(position);
            // A tile counts as added when its URL is in the set; tiles without a URL are never
            // marked.
            boolean selected = item.getUrl() != null && selectedUrls.contains(item.getUrl());
            holder.itemView.setSelected(selected);
            holder.iconContainer.setSelected(selected);
            holder.titleView.setText(item.getTitle());
            holder.titleView.setTextColor(selected
                    ? (darkMode ? ThemeUtils.colorBlue : Color.parseColor("#3148D9"))
                    : (darkMode ? ThemeUtils.colorGray : Color.parseColor("#333333")));
            holder.selectedView.setVisibility(selected ? View.VISIBLE : View.GONE);

            // 已添加的图标高亮显示
            if (selected) {
                holder.iconContainer.setBackground(ThemeUtils.createStrokedRect(
                        darkMode ? ThemeUtils.colorDark30 : Color.parseColor("#EFF6FF"), 16, 2,
                        darkMode ? ThemeUtils.colorBlue : Color.parseColor("#3148D9")));
                holder.selectedView.setBackground(ThemeUtils.createCircle(
                        darkMode ? ThemeUtils.colorBlue : Color.parseColor("#3148D9")));
            } else if (darkMode) {
                holder.iconContainer.setBackground(ThemeUtils.createStrokedRect(ThemeUtils.colorNearBlack, 16, 1, ThemeUtils.colorDark2A));
            } else {
                holder.iconContainer.setBackgroundResource(R.drawable.bg_gray_50_rounded_16);
            }

            holder.iconView.setVisibility(View.VISIBLE);
            holder.iconView.setPadding(0, 0, 0, 0);
            holder.iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Image corners are a fixed 8dp, applied through the Glide RoundedCorners transform.
            int radiusPx = (int) (holder.itemView.getContext().getResources().getDisplayMetrics().density * 8.0f);
            RequestOptions options = new RequestOptions().centerCrop().transform(new RoundedCorners(radiusPx));
            if (item.getIconUri() != null && !item.getIconUri().isEmpty()) {
                ImageLoader.with(holder.itemView)
                        .load(item.getIconUri())
                        .apply(options)
                        .into(holder.iconView);
            }

            // 点击后标记为已添加
            holder.itemView.setOnClickListener(v -> {
                int adapterPosition = holder.getAdapterPosition();
                // NO_POSITION is returned while the holder is detached or its row is changing, so
                // such taps are ignored.
                if (adapterPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                HomeItem clicked = items.get(adapterPosition);
                // The tile is marked and rebound before the listener runs; an item with a null URL
                // is still reported but never marked.
                if (clicked.getUrl() != null) {
                    selectedUrls.add(clicked.getUrl());
                    notifyItemChanged(adapterPosition);
                }
                listener.onIconPick(clicked);
            });
        }

        @Override
        public IconViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_icon_settle, parent, false);
            return new IconViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        interface IconPickListener {
            void onIconPick(HomeItem item);
        }

        static class IconViewHolder extends RecyclerView.ViewHolder {
            TextView titleView;
            ImageView iconView;
            ImageView selectedView;
            View iconContainer;

            IconViewHolder(View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.tv_title);
                iconView = itemView.findViewById(R.id.iv_icon);
                selectedView = itemView.findViewById(R.id.iv_selected);
                iconContainer = itemView.findViewById(R.id.layout_icon_container);
            }
        }
    }

    private static class ComponentAdapter extends RecyclerView.Adapter<ComponentAdapter.ComponentViewHolder> {
        private List<HomeItem> items;
        private ComponentPickListener listener;

        private boolean enabled;

        private boolean darkMode;

        ComponentAdapter(List<HomeItem> items, ComponentPickListener listener, boolean enabled, boolean darkMode) {
            this.items = items;
            this.listener = listener;
            this.enabled = enabled;
            this.darkMode = darkMode;
        }

        @Override
        public ComponentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_component, parent, false);
            return new ComponentViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ComponentViewHolder holder, int position) {
            HomeItem item = items.get(position);
            // A missing title falls back to a formatted default built from the row position.
            holder.nameView.setText(item.getTitle() != null ? item.getTitle() :
                    holder.itemView.getContext().getString(R.string.component_default_title, position));

            // 文字颜色与卡片背景
            if (darkMode) {
                holder.nameView.setTextColor(ThemeUtils.colorLight);
                holder.itemView.setBackground(ThemeUtils.createStrokedRect(ThemeUtils.colorNearBlack, 24, 1, ThemeUtils.colorDark2A));
            } else {
                holder.nameView.setTextColor(Color.parseColor("#1F2937"));
                holder.itemView.setBackgroundResource(R.drawable.bg_gray_50_rounded_24);
            }

            // A resource id of 0 means the widget key was not recognised, which sends the row to
            // the iconUri branch below.
            int iconResId = 0;
            int iconTint = Color.parseColor("#9CA3AF");
            int bgResId = R.drawable.bg_gray_50_rounded_12;
            String widget = item.getWidget();

            // Each known widget key picks a drawable, a day tint and a day background; unknown
            // keys keep the gray defaults.
            if ("weather".equals(widget)) {
                iconResId = R.drawable.ic_widget_weather;
                iconTint = Color.parseColor("#F97316");
                bgResId = R.drawable.bg_orange_50_rounded_12;
            } else if ("yiyan".equals(widget)) {
                iconResId = R.drawable.ic_widget_yiyan;
                iconTint = Color.parseColor("#3B82F6");
                bgResId = R.drawable.bg_blue_50_rounded_12;
            } else if ("search".equals(widget)) {
                iconResId = R.drawable.ic_widget_search;
                iconTint = Color.parseColor("#6366F1");
                bgResId = R.drawable.bg_indigo_50_rounded_12;
            } else if ("ai-search".equals(widget)) {
                iconResId = R.drawable.ic_widget_ai_search;
                iconTint = Color.parseColor("#A855F7");
                bgResId = R.drawable.bg_purple_50_rounded_12;
            } else if ("logo".equals(widget)) {
                iconResId = R.drawable.ic_widget_logo;
                iconTint = Color.parseColor("#2563EB");
                bgResId = R.drawable.bg_blue_50_rounded_12;
            } else if ("spacer".equals(widget)) {
                iconResId = R.drawable.ic_widget_spacer;
                iconTint = Color.parseColor("#9CA3AF");
                bgResId = R.drawable.bg_gray_50_rounded_12;
            } else if ("hot-search".equals(widget)) {
                iconResId = R.drawable.ic_widget_hot_search;
                iconTint = Color.parseColor("#EF4444");
                bgResId = R.drawable.bg_red_50_rounded_12;
            } else if ("food-choice".equals(widget)) {
                iconResId = R.drawable.ic_widget_food_choice;
                iconTint = Color.parseColor("#10B981");
                bgResId = R.drawable.bg_green_50_rounded_12;
            } else if ("clock".equals(widget)) {
                iconResId = R.drawable.ic_widget_clock;
                iconTint = Color.parseColor("#4B5563");
                bgResId = R.drawable.bg_gray_50_rounded_12;
            }

            // 图标容器背景
            if (darkMode) {
                // At night the icon background is a solid rounded rectangle from colorForWidget
                // instead of the day drawable.
                holder.iconContainer.setBackground(ThemeUtils.createRoundRect(colorForWidget(widget), 12));
            } else {
                holder.iconContainer.setBackgroundResource(bgResId);
            }

            if (iconResId != 0) {
                holder.previewView.setImageResource(iconResId);
                holder.previewView.setColorFilter(darkMode ? Color.WHITE : iconTint);
            } else if (item.getIconUri() != null && !item.getIconUri().isEmpty()) {
                ImageLoader.with(holder.itemView)
                        .load(item.getIconUri())
                        .into(holder.previewView);
                holder.previewView.clearColorFilter();
            }

            // 添加按钮
            holder.addButton.setOnClickListener(v -> listener.onComponentPick(item));
            if (darkMode) {
                holder.addButton.setBackground(ThemeUtils.createCircle(ThemeUtils.colorBlue));
                if (holder.addButton instanceof ImageView) {
                    ((ImageView) holder.addButton).setColorFilter(Color.WHITE);
                }
            } else {
                holder.addButton.setBackgroundResource(R.drawable.bg_blue_600_circle);
                if (holder.addButton instanceof ImageView) {
                    ((ImageView) holder.addButton).setColorFilter(Color.WHITE);
                }
            }
        }

        /**
         * Spacer, clock and any unknown key fall through to the dark gray fallback.
         */
        private int colorForWidget(String widget) {
            if ("weather".equals(widget)) return ThemeUtils.colorOrange;
            if ("yiyan".equals(widget) || "logo".equals(widget) || "search".equals(widget)) return ThemeUtils.colorBlue;
            if ("ai-search".equals(widget)) return Color.parseColor("#BF5AF2");
            if ("hot-search".equals(widget)) return ThemeUtils.colorRed;
            if ("food-choice".equals(widget)) return ThemeUtils.colorGreen;
            return ThemeUtils.colorDark30;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        static class ComponentViewHolder extends RecyclerView.ViewHolder {
            ImageView previewView;
            TextView nameView;
            View iconContainer;
            View addButton;

            ComponentViewHolder(View itemView) {
                super(itemView);
                previewView = itemView.findViewById(R.id.iv_component_preview);
                nameView = itemView.findViewById(R.id.tv_component_name);
                iconContainer = itemView.findViewById(R.id.layout_icon_container);
                addButton = itemView.findViewById(R.id.btn_add_component);
            }
        }

        interface ComponentPickListener {
            void onComponentPick(HomeItem item);
        }
    }

    /**
     * A non-static inner class, so binding can call the panel's page setup methods and read
     * nightMode.
     */
    private class SettingsPagerAdapter extends RecyclerView.Adapter<SettingsPagerAdapter.PageViewHolder> {

        @Override
        public int getItemViewType(int position) {
            // Using the position as the view type gives each of the five pages its own layout, and
            // a holder is never rebound to a different page.
            return position;
        }

        @Override
        public int getItemCount() {
            return 5;
        }

        @Override
        public void onBindViewHolder(PageViewHolder holder, int position) {
            View pageView = holder.itemView;
            // Zero is fully transparent, so by day the page shows the dialog's background.
            pageView.setBackgroundColor(nightMode ? ThemeUtils.colorBlack : 0);
            // Setup runs on every bind, so controls are reseeded from the current fields and click
            // handlers are attached again each time.
            switch (position) {
                case 0:
                    setupWallpaperPage(holder.itemView);
                    break;
                case 1:
                    setupIconPage(holder.itemView);
                    break;
                case 2:
                    setupComponentPage(holder.itemView);
                    break;
                case 3:
                    setupOrganizePage(holder.itemView);
                    break;
                case 4:
                    setupServicePage(holder.itemView);
                    break;
            }
            // Runs after page setup, so for every view it touches its colors replace the ones set
            // during setup.
            if (nightMode) {
                applyTheme(holder.itemView);
            }
        }

        @Override
        public PageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(context);

            View pageView;
            switch (viewType) {
                case 0:
                    pageView = inflater.inflate(R.layout.layout_settings_background, parent, false);
                    break;
                case 1:
                    pageView = inflater.inflate(R.layout.layout_settings_icon, parent, false);
                    break;
                case 2:
                    pageView = inflater.inflate(R.layout.layout_settings_component, parent, false);
                    break;
                case 3:
                    pageView = inflater.inflate(R.layout.layout_settings_organize, parent, false);
                    break;
                case 4:
                    pageView = inflater.inflate(R.layout.layout_settings_service, parent, false);
                    break;
                default:
                    // Fallback for a view type outside 0 to 4, which getItemCount never produces.
                    pageView = new FrameLayout(context);
                    break;
            }

            return new PageViewHolder(pageView);
        }

        class PageViewHolder extends RecyclerView.ViewHolder {
            PageViewHolder(View itemView) {
                super(itemView);
            }
        }
    }

    /**
     * 递归设置夜间模式（背景 + 文字颜色一次到位）
     */
    private void applyTheme(View v) {
        if (v == null) return;
        int id = v.getId();

        // SeekBar 染色
        if (v instanceof SeekBar) {
            // SeekBar is not a TextView or ImageView, so tinting is the only change it gets from
            // the type checks.
            tintSeekBar((SeekBar) v);
        }

        // 按钮/特殊容器
        if (id == R.id.btn_reset_bg) {
            v.setBackground(ThemeUtils.createRoundRect(ThemeUtils.colorDark30, 16));
        } else if (id == R.id.btn_apply_bg) {
            v.setBackground(ThemeUtils.createRoundRect(ThemeUtils.colorBlue, 16));
        } else if (id == R.id.layout_color_picker) {
            v.setBackgroundResource(R.drawable.bg_color_picker_selector_night);
        } else if (id == R.id.layout_upload_zone || id == R.id.layout_preview_container) {
            applyCardBackground(v);
        } else if (id == R.id.v_service_icon_bg) {
            v.setBackground(ThemeUtils.createRoundRect(ThemeUtils.colorGreen, 16));
        } else if (id == R.id.v_sync_icon_bg) {
            v.setBackground(ThemeUtils.createRoundRect(ThemeUtils.colorBlue, 16));
        } else if (id == R.id.v_lock_icon_bg) {
            v.setBackground(ThemeUtils.createRoundRect(Color.parseColor("#BF5AF2"), 16));
        }

        // TextView 文字颜色
        if (v instanceof TextView) {
            TextView tv = (TextView) v;
            if (id == R.id.btn_apply_bg) tv.setTextColor(Color.WHITE);
            else if (id == R.id.btn_reset_bg) tv.setTextColor(ThemeUtils.colorLight);
            else if (id == R.id.tv_radius_value || id == R.id.tv_size_value || id == R.id.tv_bg_opacity_value) {
                tv.setTextColor(ThemeUtils.colorBlue);
                tv.setBackground(ThemeUtils.createRoundRect(ThemeUtils.colorDark30, 8));
            } else if (id == R.id.tv_service_status_text) {
                tv.setTextColor(ThemeUtils.colorGreen);
            } else if (id == R.id.tv_sync_status_text) {
                tv.setTextColor(ThemeUtils.colorBlue);
            } else if (id == R.id.tv_lock_status_text) {
                tv.setTextColor(Color.parseColor("#BF5AF2"));
            } else if (id == R.id.tv_service_desc || id == R.id.tv_sync_desc || id == R.id.tv_lock_desc || id == R.id.tv_empty_organize) {
                tv.setTextColor(ThemeUtils.colorGray);
            } else {
                tv.setTextColor(ThemeUtils.colorLight);
            }
        }

        // ImageView 着色
        if (v instanceof ImageView) {
            ImageView iv = (ImageView) v;
            // These three image views keep their own colors; every other ImageView is tinted
            // light.
            if (id != R.id.iv_bg_preview && id != R.id.iv_component_preview && id != R.id.iv_icon) {
                iv.setColorFilter(ThemeUtils.colorLight);
            }
        }

        // ViewGroup 递归处理 + 行容器背景
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            // A container gets the row card background when one of its direct children is a
            // service, sync or lock icon background.
            if (hasIconBackground(vg)) {
                v.setBackground(ThemeUtils.createStrokedRect(ThemeUtils.colorNearBlack, 32, 1, ThemeUtils.colorDark2A));
            }
            for (int i = 0; i < vg.getChildCount(); i++) {
                applyTheme(vg.getChildAt(i));
            }
        }
    }

    /** 检查容器是否有图标行背景 */
    private boolean hasIconBackground(ViewGroup parent) {
        // Checks only direct children, so icon backgrounds nested deeper do not count.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int id = child.getId();
            if (id == R.id.v_service_icon_bg || id == R.id.v_sync_icon_bg || id == R.id.v_lock_icon_bg) {
                return true;
            }
        }
        return false;
    }

    /** SeekBar 夜间模式着色 */
    private void tintSeekBar(SeekBar seekBar) {
        // Uses the tint-list setters, so the colors apply over the existing drawables instead of
        // replacing them.
        seekBar.setProgressTintList(ColorStateList.valueOf(ThemeUtils.colorBlue));
        seekBar.setProgressBackgroundTintList(ColorStateList.valueOf(ThemeUtils.colorDark30));
        seekBar.setThumbTintList(ColorStateList.valueOf(ThemeUtils.colorBlue));
    }

    /** 给卡片容器设置暗色描边背景 */
    private void applyCardBackground(View v) {
        // The same dark stroked card is used for the upload zone and the preview container.
        v.setBackground(ThemeUtils.createStrokedRect(ThemeUtils.colorNearBlack, 16,
                1, ThemeUtils.colorDark2A));
    }

    /**
     * Shows the cached list first, if any, then always starts a network request; its response goes
     * to BingWallpaperCallback with this panel and the adapter.
     */
    private void loadBingWallpapers(final WallpaperAdapter adapter) {
        // A new client is built on every call.
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(KvStore.getString("BINGSERVER", "https://cn.bing.com/HPImageArchive.aspx?format=js&idx=0&n=8"))
                .build();
        // A cache that fails to parse is logged and skipped, and the network request below still
        // runs.
        String cacheStr = KvStore.getString("KEY_BING_WALLPAPERS", "");
        if (!TextUtils.isEmpty(cacheStr)) {
            try {
                JSONObject json = new JSONObject(cacheStr);
                JSONArray images = json.getJSONArray("images");
                List<WallpaperItem> wallList = new ArrayList<>();
                for (int i = 0; i < images.length(); i++) {
                    JSONObject img = images.getJSONObject(i);
                    // The image url in the response is a path on the list's host.
                    String url = request.url().resolve(img.getString("url")).toString();
                    String copyright = img.getString("copyright");
                    String title = copyright.split("\\(")[0].trim();
                    WallpaperItem item = new WallpaperItem();
                    item.setUrl(url);
                    item.setTitle(title);
                    item.setCopyright(copyright);
                    wallList.add(item);
                }
                // Posting to the main looper defers the list swap and refresh until the current
                // page bind has finished.
                new Handler(Looper.getMainLooper()).post(() -> {
                    // The list is cleared and refilled, not reassigned, so the adapter keeps
                    // pointing at the same instance.
                    wallpapers.clear();
                    wallpapers.addAll(wallList);
                    adapter.notifyDataSetChanged();
                    // Reselects after the refresh so the stored wallpaper stays highlighted in the
                    // new data.
                    adapter.selectByUrl(wallpaperUrl);
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // enqueue runs the call on OkHttp's worker threads and delivers the result to the callback
        // there.
        client.newCall(request).enqueue(new BingWallpaperCallback(this, adapter));
    }

    /**
     * These static accessors give package code that holds a panel reference its context, wallpaper
     * list and selected URL.
     */
    static Context getContext(HomeSettingsPanel panel) {
        return panel.context;
    }

    static List<WallpaperItem> getWallpapers(HomeSettingsPanel panel) {
        return panel.wallpapers;
    }

    static String getWallpaperUrl(HomeSettingsPanel panel) {
        return panel.wallpaperUrl;
    }
}
