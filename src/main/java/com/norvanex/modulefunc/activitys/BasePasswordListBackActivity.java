/*
 * Provides the shared screen for password list pages: a search box, a list, a normal bottom bar
 * with Clear and Edit, and an edit bottom bar with Select All, Delete and Done. onCreate inflates
 * the layout, wires views and listeners in initViews, themes them, then calls the subclass's
 * setupAdapter. Text typed in the search box is stored in searchQuery, and the subclass's
 * filterPasswordList reads it from there. Bottom-bar taps arrive as numeric codes in
 * onActionButtonClicked and onSelectionActionClicked. Back presses unwind state in order: search
 * first, then edit mode, then the activity closes.
 */
package com.norvanex.modulefunc.activitys;

import android.app.KeyguardManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.util.StatusBarUtils;
import app.util.ThemeUtils;

import com.norvanex.modulebase.views.CustomNewUiv2Header;
import browser.ui.activities.BaseBackActivity;
import com.norvanex2.modulefunc.R;

import java.util.HashMap;

public abstract class BasePasswordListBackActivity extends BaseBackActivity {

    // Common UI components
    protected CustomNewUiv2Header headerView;
    protected ListView listView2;
    protected EditText searchInput;
    protected View backButton;
    protected View normalBottomNav;
    protected View editBottomNav;
    protected View clearButton;
    protected View editButton;
    protected View selectAllButton;
    protected View deleteButton;
    protected View doneButton;
    protected TextView selectAllText;
    protected View emptyStateView;
    protected HashMap<String, String> passwordMap = new HashMap<>();

    // Common data
    protected KeyguardManager keyguardManager = null;
    /**
     * Null until the search box is first edited, and set to an empty string when it is cleared;
     * the back handler treats both null and empty as no active search.
     */
    protected String searchQuery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must be set before the base onCreate applies bar colors in order to take effect.
        useWhiteTheme = true; // Make statusbar background white
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_settle_pwv2);
        // Assigned before initViews because applyNightModeTheme, called at its end, passes context
        // to StatusBarUtils, and showEditMode and showNormalMode load animations from it.
        context = this;
        initViews();
        // Runs after initViews so subclasses can attach their adapter to listView2, which has
        // already been looked up.
        setupAdapter();
    }

    /**
     * Initialize all UI components
     */
    protected void initViews() {
        // Views guarded by a null check below may be absent from the layout; listView2 and
        // lv_top_settle are used without a check, so the layout must contain them.
        headerView = (CustomNewUiv2Header) findViewById(R.id.sh_top);
        listView2 = (ListView) findViewById(R.id.lv_settle);
        searchInput = (EditText) findViewById(R.id.et_search);
        backButton = findViewById(R.id.cv_back);
        normalBottomNav = findViewById(R.id.cv_bottom_nav_normal);
        editBottomNav = findViewById(R.id.cv_bottom_nav_edit);
        clearButton = findViewById(R.id.ll_btn_clear);
        editButton = findViewById(R.id.ll_btn_edit);
        selectAllButton = findViewById(R.id.ll_btn_select_all);
        deleteButton = findViewById(R.id.ll_btn_delete);
        doneButton = findViewById(R.id.ll_btn_done);
        selectAllText = (TextView) findViewById(R.id.tv_select_all);
        emptyStateView = findViewById(R.id.ll_empty_state);

        // Setup back button
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }

        // Setup search
        if (searchInput != null) {
            // Filtering happens on every keystroke through onTextChanged. An empty box resets
            // searchQuery to an empty string and filters directly; any other text goes through
            // applySearchFilter, which stores it first. Either way searchQuery is current before
            // filterPasswordList runs.
            searchInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String query = s.toString();
                    if (TextUtils.isEmpty(query)) {
                        searchQuery = "";
                        filterPasswordList();
                    } else {
                        applySearchFilter(query);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // Not needed
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Not needed
                }
            });
        }

        // Bottom navigation actions
        if (clearButton != null) {
            clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Action code 0 is Clear and 1 is Edit; the base implementation ignores both.
                    onActionButtonClicked(0);
                }
            });
        }
        if (editButton != null) {
            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onActionButtonClicked(1);
                }
            });
        }
        if (selectAllButton != null) {
            selectAllButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selection codes are 0 for Select All, 1 for Delete and 2 for Done; the base
                    // implementation ignores them.
                    onSelectionActionClicked(0);
                }
            });
        }
        if (deleteButton != null) {
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSelectionActionClicked(1);
                }
            });
        }
        if (doneButton != null) {
            doneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSelectionActionClicked(2);
                }
            });
        }

        // The view lv_top_settle is hidden and listView2 is shown, so listView2 is the visible
        // list on this screen.
        findViewById(R.id.lv_top_settle).setVisibility(View.GONE);
        listView2.setVisibility(View.VISIBLE);
        // Theming runs last because it colors backButton and searchInput, which must already be
        // assigned.
        applyNightModeTheme();
    }

    /**
     * Setup adapter - to be implemented by subclasses
     */
    protected abstract void setupAdapter();

    /**
     * Load password list - to be implemented by subclasses
     */
    protected abstract void loadPasswordList();

    /**
     * Filter password list based on search query - to be implemented by subclasses
     */
    protected abstract void filterPasswordList();

    /**
     * Handle action button clicks (Clear, Edit)
     */
    protected void onActionButtonClicked(int action) {
        // To be implemented by subclasses if needed
    }

    /**
     * Handle selection action clicks (SelectAll, Delete, Done)
     */
    protected void onSelectionActionClicked(int action) {
        // To be implemented by subclasses if needed
    }

    /**
     * Refresh the password list
     */
    protected void refreshPasswordList() {
        // Reloads by calling the subclass's loadPasswordList; nothing else is reset, so
        // searchQuery keeps its value.
        loadPasswordList();
    }

    /**
     * Show edit mode UI
     */
    protected void showEditMode() {
        // Does nothing unless both bars exist. The edit bar becomes visible and slides in from the
        // bottom while the normal bar is hidden.
        if (editBottomNav == null || normalBottomNav == null) return;
        editBottomNav.setVisibility(View.VISIBLE);
        normalBottomNav.setVisibility(View.GONE);
        Animation animIn = AnimationUtils.loadAnimation(context, R.anim.pop_slide_in_bottom);
        editBottomNav.startAnimation(animIn);
    }

    /**
     * Show normal mode UI
     */
    protected void showNormalMode() {
        // Reverse of showEditMode; onBackPressed calls it when the edit bar is visible.
        if (editBottomNav == null || normalBottomNav == null) return;
        editBottomNav.setVisibility(View.GONE);
        normalBottomNav.setVisibility(View.VISIBLE);
        Animation animOut = AnimationUtils.loadAnimation(context, R.anim.slide_in_bottom);
        normalBottomNav.startAnimation(animOut);
    }

    /**
     * Apply search filter
     */
    protected void applySearchFilter(String query) {
        // Stores the query before filtering because filterPasswordList reads searchQuery rather
        // than taking a parameter.
        this.searchQuery = query;
        filterPasswordList();
    }

    /**
     * Request device credential authentication
     */
    public void requestDeviceCredential(final int requestCode) {
        // The KeyguardManager is fetched once and cached in the field for later calls.
        if (keyguardManager == null) {
            keyguardManager = getSystemService(KeyguardManager.class);
        }

        // The system returns null when no secure lock screen is set, and the user is then told to
        // set one. Otherwise the result comes back through onActivityResult with requestCode,
        // which subclasses handle.
        Intent intent = keyguardManager.createConfirmDeviceCredentialIntent(null, null);
        if (intent != null) {
            startActivityForResult(intent, requestCode);
        } else {
            Toast.makeText(this, R.string.please_set_pw, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Handle back button press
     */
    @Override
    public void onBackPressed() {
        // First check if search is active
        if (!TextUtils.isEmpty(searchQuery)) {
            // Example: with a search typed and edit mode open, the first back press clears the
            // search, the second leaves edit mode and the third finishes.
            searchQuery = "";
            searchInput.setText("");
            filterPasswordList();
            return;
        }

        // Check if edit mode is active
        if (editBottomNav != null && editBottomNav.getVisibility() == View.VISIBLE) {
            showNormalMode();
            return;
        }

        // Reached only when no search is active and the edit bar is hidden or absent.
        finish();
    }

    /**
     * Picks each color from ThemeUtils in night mode and from fixed hex literals otherwise. It
     * then applies them to the status and navigation bars, page, header, search card, empty state
     * and bottom bars. Every lookup is null-checked, so a layout lacking a view is skipped
     * silently.
     */
    private void applyNightModeTheme() {
        boolean nightMode = BaseApplication.getAppContext().getNightModeParent();
        int pageBgColor = nightMode ? ThemeUtils.colorBlack : Color.parseColor("#F5F6FB");
        int primaryTextColor = nightMode ? ThemeUtils.colorLight : Color.parseColor("#111827");
        int secondaryTextColor = nightMode ? ThemeUtils.colorGray : Color.parseColor("#9CA3AF");
        int bottomActionTextColor = nightMode ? ThemeUtils.colorGray : Color.parseColor("#801C1F4A");
        int emptyIconColor = nightMode ? ThemeUtils.colorMidGray : Color.parseColor("#E5E7EB");

        applyStatusBar(!nightMode, pageBgColor);
        StatusBarUtils.setLightNavigationBar(!nightMode, this);
        StatusBarUtils.setNavigationBarColor(context, nightMode ? ThemeUtils.colorBlack : Color.WHITE);

        View root = findViewById(R.id.cl_root);
        if (root != null) root.setBackgroundColor(pageBgColor);

        TextView title = (TextView) findViewById(R.id.tv_title);
        if (title != null) title.setTextColor(primaryTextColor);

        if (backButton != null) {
            ThemeUtils.setRoundBackground(backButton, nightMode ? ThemeUtils.colorNearBlack : Color.WHITE, 16);
        }
        ImageView backIcon = (ImageView) findViewById(R.id.iv_back);
        if (backIcon != null) {
            // In day mode the back icon is tinted plain black instead of the primary text color.
            if (nightMode) {
                backIcon.setColorFilter(primaryTextColor);
            } else {
                backIcon.setColorFilter(Color.BLACK);
            }
        }

        View searchCard = findViewById(R.id.cv_search);
        if (searchCard != null) {
            ThemeUtils.setRoundBackground(searchCard, nightMode ? ThemeUtils.colorDark1A : Color.WHITE, 20);
        }
        ImageView searchIcon = (ImageView) findViewById(R.id.iv_search);
        if (searchIcon != null) {
            if (nightMode) {
                searchIcon.setColorFilter(secondaryTextColor);
            } else {
                // In day mode the filter is cleared so the icon keeps its drawable colors.
                searchIcon.clearColorFilter();
            }
        }
        if (searchInput != null) {
            searchInput.setTextColor(primaryTextColor);
            searchInput.setHintTextColor(secondaryTextColor);
        }

        View emptyIconBg = findViewById(R.id.fl_empty_icon_bg);
        if (emptyIconBg != null) {
            ThemeUtils.setRoundBackground(emptyIconBg, nightMode ? ThemeUtils.colorNearBlack : Color.WHITE, 24);
        }
        ImageView emptyIcon = (ImageView) findViewById(R.id.iv_empty_icon);
        if (emptyIcon != null) emptyIcon.setColorFilter(emptyIconColor);
        TextView emptyText = (TextView) findViewById(R.id.tv_empty_state);
        if (emptyText != null) emptyText.setTextColor(secondaryTextColor);

        View bottomNav = findViewById(R.id.fl_bottom_nav);
        if (bottomNav != null) {
            // The bar container swaps between a dark and a light drawable instead of a flat color.
            bottomNav.setBackgroundResource(nightMode ? R.drawable.shape_bottom_nav_dark : R.drawable.shape_bottom_nav);
        }
        // Clear and Edit on the normal bar use the secondary color; the three edit-bar actions
        // share bottomActionTextColor.
        applyIconAndTextColor(R.id.iv_clear, R.id.tv_clear, secondaryTextColor);
        applyIconAndTextColor(R.id.iv_edit, R.id.tv_edit, secondaryTextColor);
        applyIconAndTextColor(R.id.iv_select_all, R.id.tv_select_all, bottomActionTextColor);
        applyIconAndTextColor(R.id.iv_delete, R.id.tv_delete, bottomActionTextColor);
        applyIconAndTextColor(R.id.iv_done, R.id.tv_done, bottomActionTextColor);
    }

    /**
     * Tints one icon and its label with the same color, skipping either one if the layout lacks
     * it.
     */
    private void applyIconAndTextColor(int iconRes, int textRes, int color) {
        ImageView icon = (ImageView) findViewById(iconRes);
        if (icon != null) icon.setColorFilter(color);
        TextView text = (TextView) findViewById(textRes);
        if (text != null) text.setTextColor(color);
    }
}
