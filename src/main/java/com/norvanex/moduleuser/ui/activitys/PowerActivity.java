/*
 * Shows the browser's saved per-site permission records and a few global switches on one settings
 * screen. loadPowers pulls every record from PermissionManager into shownPowers, which the list
 * adapter reads, and keeps a second list, allPowers, as the base for searching. Typing in the
 * search view runs filterPowers on a pool thread and then swaps shownPowers on the UI thread.
 * Tapping a row remembers it in selectedPower and opens the single-site screen; a result code of
 * 501 from there removes that record from both lists. The night-mode flag is read once in onCreate
 * and drives both applyThemeColors and the colours of each row.
 */
package com.norvanex.moduleuser.ui.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import app.prefs.BookmarkPrefs;
import app.prefs.BrowserSettings;
import app.util.ActivityLauncher;
import app.util.StatusBarUtils;
import app.util.ThemeUtils;
import app.util.WebUtils;

import com.geek.thread.GeekThreadPools;
import com.kongzue.dialog.interfaces.OnBackClickListener;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.interfaces.OnInputDialogButtonClickListener;
import com.kongzue.dialog.interfaces.OnMenuItemClickListener;
import com.kongzue.dialog.interfaces.OnShowListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.BottomMenu;
import com.kongzue.dialog.v3.InputDialog;
import com.kongzue.dialog.v3.MessageDialog;
import com.norvanex.modulebase.events.PowerBean;
import com.norvanex.modulebase.views.CommonSearchView;
import com.norvanex.modulefunc.activitys.BaseApplication;
import browser.ui.activities.BaseBackActivity;
import com.norvanex.moduleuser.R;

import java.util.ArrayList;
import java.util.List;

import app.permissions.PermissionManager;

public class PowerActivity extends BaseBackActivity {

    /**
     * Labels for the media autoplay setting. The stored "VIDEOSUTOPLAY" int is used directly as an
     * index here, so it must stay within 0 to 3. When nothing is stored, the default 2 selects the
     * third label.
     */
    int[] autoPlayLabels = {R.string.videoayto_0, R.string.videoayto_1, R.string.videoayto_2, R.string.videoayto_3};
    private Context context;
    private ListView listView;
    private View emptyView;
    private PowerListAdapter adapter;
    /**
     * Backs the adapter. loadPowers replaces it, and filtering clears and refills the same
     * instance so that the adapter sees the change.
     */
    private List<PowerBean> shownPowers;
    /**
     * Full set of records from the last loadPowers call. Filtering always scans this list, so each
     * new query starts from every record rather than from the previous result.
     */
    private List<PowerBean> allPowers;
    /**
     * Set only by a row click and read in onActivityResult to know which record to drop.
     */
    private PowerBean selectedPower;
    /**
     * Read once in onCreate; a theme change while the screen is open is not picked up.
     */
    private boolean nightMode;

    /**
     * Appends one "label: state" item, placing the separator only before the second and later
     * items and skipping the ask state entirely. Example: copy allow, notification ask, location
     * deny produces the copy item, one separator, then the location item.
     */
    private void appendPermissionSummary(StringBuilder builder, int keyResId, PowerBean.Status status) {
        if (status == PowerBean.Status.ask) {
            return;
        }
        if (builder.length() > 0) {
            builder.append(getString(R.string.permission_summary_separator));
        }
        builder.append(getString(R.string.permission_summary_item_format,
                getString(keyResId),
                getString(status == PowerBean.Status.allow ? R.string.yunxu : R.string.deny)));
    }

    /**
     * Matches the query as a case-sensitive substring of either the host or the title, so "Mail"
     * does not match "mail.example". The scan runs off the UI thread and only touches shared state
     * from the posted Runnable.
     */
    private void filterPowers(String query) {
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                try {
                    ArrayList<PowerBean> filteredPowers = new ArrayList<>();
                    for (int i = 0; i < allPowers.size(); i++) {
                        try {
                            // Each record is checked inside its own try, so a record whose getter
                            // throws (for example on a null host) is skipped without ending the
                            // scan.
                            if (allPowers.get(i).getHost().contains(query) || allPowers.get(i).getTitle().contains(query)) {
                                filteredPowers.add(allPowers.get(i));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // shownPowers is read by the adapter on the UI thread, so it is mutated and
                    // notified only there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // No matches empties the list and shows the empty view.
                                if (filteredPowers.size() == 0) {
                                    shownPowers.clear();
                                    adapter.notifyDataSetChanged();
                                    emptyView.setVisibility(View.VISIBLE);
                                    return;
                                }
                                // clear plus addAll keeps the same list object that the adapter
                                // reads, instead of assigning a new one.
                                shownPowers.clear();
                                shownPowers.addAll(filteredPowers);
                                adapter.notifyDataSetChanged();
                                emptyView.setVisibility(View.GONE);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reloads from the store and resets both lists. It is called on first show and whenever the
     * query becomes empty, which brings back every record after a search.
     */
    private void loadPowers() {
        shownPowers = PermissionManager.getAll();
        // Separate copy, so removing or clearing entries in shownPowers during a search does not
        // shrink the search base.
        allPowers = new ArrayList<>(shownPowers);
        if (shownPowers.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        // A fresh adapter is attached each time; it reads the outer shownPowers field, so it
        // always sees the newly assigned list.
        adapter = new PowerListAdapter();
        listView.setAdapter(adapter);
    }

    /**
     * Restyles the static layout for night mode only; light mode keeps the layout's own colours.
     * Every lookup is null- or type-checked, so a view absent from the layout is simply skipped.
     */
    private void applyThemeColors() {
        if (!nightMode) {
            return;
        }
        View root = findViewById(R.id.ll_root);
        if (root != null) {
            root.setBackgroundColor(ThemeUtils.colorBlack);
        }
        View listRoot = findViewById(R.id.mylist);
        if (listRoot != null) {
            listRoot.setBackgroundColor(ThemeUtils.colorBlack);
        }
        ImageView backButton = (ImageView) findViewById(R.id.cv_back);
        if (backButton != null) {
            backButton.setBackground(ThemeUtils.createCircle(ThemeUtils.colorNearBlack));
            backButton.setColorFilter(ThemeUtils.colorLight);
        }
        setTextColorById(R.id.tv_header_title, ThemeUtils.colorLight);
        CommonSearchView searchView = (CommonSearchView) findViewById(R.id.ll_search);
        if (searchView != null) {
            searchView.setBackground(ThemeUtils.createStrokedRect(ThemeUtils.colorDark1A, 26, 1, ThemeUtils.colorDark2A));
            if (searchView.getEditText() != null) {
                searchView.getEditText().setTextColor(ThemeUtils.colorLight);
                searchView.getEditText().setHintTextColor(ThemeUtils.colorGray);
            }
            ImageView searchIcon = (ImageView) searchView.findViewById(R.id.iv_search);
            if (searchIcon != null) {
                searchIcon.setColorFilter(ThemeUtils.colorGray);
            }
            setTextColorInView(searchView, R.id.tv_cancel, ThemeUtils.colorGray);
        }
        setCardBackground(R.id.cl_copy);
        setTextColorById(R.id.tv_copy_title, ThemeUtils.colorLight);
        setTextColorById(R.id.tv_copy_sub, ThemeUtils.colorGray);
        setCardBackground(R.id.cl_backgeo);
        setTextColorById(R.id.tv_backgeo_title, ThemeUtils.colorLight);
        setTextColorById(R.id.tv_backgeo_sub, ThemeUtils.colorGray);
        setCardBackground(R.id.ll_media);
        setTextColorById(R.id.tv_media_title, ThemeUtils.colorLight);
        setTextColorById(R.id.tv_media_sub, ThemeUtils.colorGray);
        setTextColorById(R.id.tv_status, ThemeUtils.colorGray);
        setCardBackground(R.id.cl_ciyao);
        setTextColorById(R.id.tv_ciyao_title, ThemeUtils.colorLight);
        setTextColorById(R.id.tv_saved_title, ThemeUtils.colorLight);
        setTextColorById(R.id.tv_saved_lists_add, ThemeUtils.colorLight);
        setTextColorById(R.id.tv_clear, ThemeUtils.colorGray);
        View dot = findViewById(R.id.v_dot);
        if (dot != null) {
            dot.setBackground(ThemeUtils.createCircle(ThemeUtils.colorMidGray));
        }
        setTextColorById(R.id.tv_empty, ThemeUtils.colorGray);
        tintSwitch(R.id.sb_copy_open);
        tintSwitch(R.id.sb_backgeo_open);
        tintSwitch(R.id.sb_ciyao_open);
    }

    /**
     * Opens a bottom menu with the current choice marked, defaulting to index 2. A pick stores the
     * chosen index and then refreshes tv_status by reading the value back from the prefs.
     */
    private void showAutoPlayMenu() {
        String[] optionsCheckStrings = WebUtils.buildCheckedStringOptions(autoPlayLabels, BookmarkPrefs.getInt("VIDEOSUTOPLAY", 2));
        BottomMenu.show((AppCompatActivity) context, optionsCheckStrings, new OnMenuItemClickListener() {
            @Override
            public void onClick(String text, int index) {
                BookmarkPrefs.setInt("VIDEOSUTOPLAY", index);
                ((TextView) findViewById(R.id.tv_status)).setText(autoPlayLabels[BookmarkPrefs.getInt("VIDEOSUTOPLAY", 2)]);
            }
        }).setTitle(R.string.media_autoplay);
    }

    /**
     * Applies the shared night-mode card look, a near-black rounded rectangle with radius 24.
     */
    private void setCardBackground(int viewId) {
        View view = findViewById(viewId);
        if (view != null) {
            view.setBackground(ThemeUtils.createRoundRect(ThemeUtils.colorNearBlack, 24));
        }
    }

    /**
     * ColorStateList uses the first state set that matches, and the empty set matches everything.
     * The checked entry must therefore come first: checked gives a blue track, anything else a
     * dark one, with a white thumb in both cases.
     */
    private void tintSwitch(int viewId) {
        View view = findViewById(viewId);
        if (!(view instanceof SwitchCompat)) {
            return;
        }
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_checked},
                new int[]{}
        };
        SwitchCompat switchCompat = (SwitchCompat) view;
        switchCompat.setThumbTintList(new ColorStateList(states, new int[]{Color.WHITE, Color.WHITE}));
        switchCompat.setTrackTintList(new ColorStateList(states, new int[]{ThemeUtils.colorBlue, ThemeUtils.colorDark30}));
    }

    /**
     * Silently ignores ids that are missing or are not TextViews.
     */
    private void setTextColorById(int viewId, int color) {
        View view = findViewById(viewId);
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(color);
        }
    }

    /**
     * Same as setTextColorById, but searches only under parent, used for views inside the search
     * widget.
     */
    private void setTextColorInView(View parent, int viewId, int color) {
        View view = parent.findViewById(viewId);
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(color);
        }
    }

    /**
     * Only result code 501 removes the record; any other code leaves the lists untouched. The
     * removal uses the PowerBean equality, acts only on the row last tapped, and does nothing if
     * no row was tapped.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 501) {
            try {
                if (selectedPower != null) {
                    shownPowers.remove(selectedPower);
                    adapter.notifyDataSetChanged();
                    allPowers.remove(selectedPower);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Kept as a field so anonymous listeners can cast it to AppCompatActivity for the dialog
        // and menu calls.
        context = this;
        super.onCreate(savedInstanceState);
        // Runs before the BookmarkPrefs reads further down in onCreate.
        BookmarkPrefs.migrateFromPrefs(this);
        setContentView(R.layout.activity_power);

        nightMode = BaseApplication.getAppContext().getNightModeParent();

        // Light mode gets dark status-bar icons on the pale background; night mode gets light
        // icons on black.
        applyStatusBar(!nightMode, nightMode ? ThemeUtils.colorBlack : Color.parseColor("#EBF3FE"));
        StatusBarUtils.setStatusBarLightMode(!nightMode, this);

        // The navigation bar colour is only changed on API 28 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getWindow().setNavigationBarColor((nightMode) ? ThemeUtils.colorBlack : Color.WHITE);
        }

        // Must follow setContentView because it looks up views from the inflated layout.
        applyThemeColors();

        findViewById(R.id.cv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_header_title)).setText(getString(R.string.power_settle));
        findViewById(R.id.tv_saved_lists_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for a host and opens the single-site screen for it. In this dialog library,
                // returning true from the OK handler keeps the dialog open, so empty input leaves
                // the dialog waiting. The add flow does not set selectedPower.
                InputDialog.build((AppCompatActivity) context)
                        .setTitle(R.string.input_host)
                        .setMessage(null)
                        .setOkButton(com.norvanex.modulewebbase.R.string.sure, new OnInputDialogButtonClickListener() {
                            @Override
                            public boolean onClick(BaseDialog baseDialog, View v, String inputStr) {
                                if (TextUtils.isEmpty(inputStr)) {
                                    return true;
                                }
                                ActivityLauncher.startSinglePowerActivity(context, inputStr);
                                return false;
                            }
                        })
                        .setCancelButton(com.norvanex.modulewebbase.R.string.cancel)
                        .setHintText(com.norvanex.modulewebbase.R.string.please_input)
                        .setCancelable(true)
                        .setOnShowListener(new OnShowListener() {
                            @Override
                            public void onShow(BaseDialog dialog) {
                                if (!(dialog instanceof InputDialog)) {
                                    return;
                                }
                                InputDialog inputDialog = (InputDialog) dialog;

                                // The keyboard is requested 500 ms after the dialog shows, through
                                // the app-wide handler, rather than immediately inside onShow.
                                BaseApplication.getAppContext().getHandler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        inputDialog.showKeyBord((AppCompatActivity) context);
                                    }
                                }, 500);
                            }
                        })
                        .show();
            }
        });
        findViewById(R.id.tv_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On confirm, the stored records are wiped, the visible list is emptied, and the
                // empty view is shown. Returning false lets the dialog close.
                MessageDialog.show((AppCompatActivity) context, R.string.tip, R.string.clear_all_tip, R.string.sure, R.string.cancel).setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                    @Override
                    public boolean onClick(BaseDialog baseDialog, View v) {
                        PermissionManager.clearAll();
                        shownPowers.clear();
                        adapter.notifyDataSetChanged();
                        emptyView.setVisibility(View.VISIBLE);
                        return false;
                    }
                });
            }
        });

        // Both views must be assigned before loadPowers and before any search callback, since both
        // use them.
        listView = (ListView) findViewById(R.id.mylist);
        emptyView = findViewById(R.id.tv_empty);
        CommonSearchView commonSearchview = (CommonSearchView) findViewById(R.id.ll_search);
        commonSearchview.setHint(getString(R.string.saved_site_search_hint));
        // An empty query reloads from the store instead of filtering, which also shows records
        // added since the screen opened.
        commonSearchview.setOnTextChangeListener(new CommonSearchView.TextChangeListener() {
            @Override
            public void onTextChanged2(String s) {
                if (TextUtils.isEmpty(s)) {
                    loadPowers();
                    return;
                }
                filterPowers(s);
            }
        });
        loadPowers();

        SwitchCompat copyBoardCB = (SwitchCompat) findViewById(R.id.sb_copy_open);
        copyBoardCB.setChecked(BookmarkPrefs.getBoolean("COPYBOARD", false));
        copyBoardCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only user touches pass this guard. Calls to setChecked from code, including the
                // restore in the dialog below, neither write prefs nor reopen the dialog.
                if (!buttonView.isPressed()) {
                    return;
                }
                if (!isChecked) {
                    // Turning off needs confirmation; cancelling or going back restores the switch
                    MessageDialog.show((AppCompatActivity) context, R.string.tip, R.string.close_copy_tip, R.string.sure, R.string.cancel).setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                        @Override
                        public boolean onClick(BaseDialog baseDialog, View v) {
                            // The off state is saved only after confirmation; until then the pref
                            // still holds true.
                            BookmarkPrefs.setBoolean("COPYBOARD", false);
                            return false;
                        }
                    }).setOnCancelButtonClickListener(new OnDialogButtonClickListener() {
                        @Override
                        public boolean onClick(BaseDialog baseDialog, View v) {
                            buttonView.setChecked(true);
                            return false;
                        }
                    }).setOnBackClickListener(new OnBackClickListener() {
                        @Override
                        public boolean onBackClick() {
                            buttonView.setChecked(true);
                            return false;
                        }
                    });
                    return;
                }
                // Reached only when switching on, which is saved without asking.
                BookmarkPrefs.setBoolean("COPYBOARD", isChecked);
            }
        });

        // Runs before the "BACKGEO" read below.
        BrowserSettings.migrateFromPrefs(context);
        // Defaults to on when no value is stored.
        boolean backGeo = BookmarkPrefs.getBoolean("BACKGEO", true);
        SwitchCompat backGeoCB = (SwitchCompat) findViewById(R.id.sb_backgeo_open);
        backGeoCB.setChecked(backGeo);
        backGeoCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!buttonView.isPressed()) {
                    return;
                }
                BookmarkPrefs.setBoolean("BACKGEO", isChecked);
            }
        });

        // Defaults to on when no value is stored.
        boolean power = BookmarkPrefs.getBoolean("PERMISSION", true);
        SwitchCompat powerBox = (SwitchCompat) findViewById(R.id.sb_ciyao_open);
        powerBox.setChecked(power);
        powerBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The same pressed-state guard as the other switches, so the initial setChecked
                // above does not write the pref.
                if (!buttonView.isPressed()) {
                    return;
                }
                BookmarkPrefs.setBoolean("PERMISSION", isChecked);
            }
        });
        ((TextView) findViewById(R.id.tv_status)).setText(autoPlayLabels[BookmarkPrefs.getInt("VIDEOSUTOPLAY", 2)]);
        // The whole media card opens the autoplay menu.
        findViewById(R.id.ll_media).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAutoPlayMenu();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes shownPowers, which may be the filtered list. The record is
                // remembered before launching so that onActivityResult can remove it later.
                selectedPower = shownPowers.get(position);
                ActivityLauncher.startSinglePowerActivity(context, selectedPower.getHost());
            }
        });

    }

    /**
     * Holds no data of its own; count, items and rows all read the outer shownPowers list at call
     * time.
     */
    private class PowerListAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public PowerListAdapter() {
            inflater = LayoutInflater.from(PowerActivity.this);
        }

        @Override
        public int getCount() {
            return shownPowers.size();
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id, so ids shift after filtering or removal.
            return position;
        }

        @Override
        public Object getItem(int position) {
            return shownPowers.get(position);
        }

        /**
         * Recycled rows reuse the holder stored in the view tag. Because a row may carry an
         * earlier style, both theme branches set every colour and background.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView != null) {
                viewHolder = (ViewHolder) convertView.getTag();
            } else {
                // Inflated without a parent, so the list supplies the layout params.
                convertView = View.inflate(PowerActivity.this.context, R.layout.list_power_item, null);
                viewHolder = new ViewHolder();
                viewHolder.nameView = (TextView) convertView
                        .findViewById(R.id.tv_name);
                viewHolder.introView = (TextView) convertView
                        .findViewById(R.id.tv_intro);
                viewHolder.iconView = (ImageView) convertView
                        .findViewById(R.id.iv_icon);
                convertView.setTag(viewHolder);
            }
            PowerBean site = shownPowers.get(position);
            viewHolder.nameView.setText(site.getTitle());
            if (nightMode) {
                convertView.setBackground(ThemeUtils.createRoundRect(ThemeUtils.colorNearBlack, 24));
                viewHolder.iconView.setBackground(ThemeUtils.createRoundRect(ThemeUtils.colorDark30, 16));
                viewHolder.nameView.setTextColor(ThemeUtils.colorLight);
                viewHolder.introView.setTextColor(ThemeUtils.colorGray);
            } else {
                viewHolder.nameView.setTextColor(Color.parseColor("#111827"));
                viewHolder.introView.setTextColor(Color.parseColor("#6B7280"));
                convertView.setBackground(ThemeUtils.createRoundRect(Color.WHITE, 24));
                viewHolder.iconView.setBackground(ThemeUtils.createRoundRect(Color.parseColor("#F3F4F6"), 16));
            }
            // Summary of non-default permissions; falls back to the host when all are "ask"
            StringBuilder permissionSummary = new StringBuilder();
            // Items appear in a fixed order: copy, then notification, then location, with location
            // taken from getSecond.
            appendPermissionSummary(permissionSummary, R.string.manage_copy, site.getCopy());
            appendPermissionSummary(permissionSummary, R.string.permission_label_notification, site.getAlert());
            appendPermissionSummary(permissionSummary, R.string.permission_label_location, site.getSecond());
            if (permissionSummary.length() == 0) {
                permissionSummary.append(site.getHost());
            }
            viewHolder.introView.setText(permissionSummary.toString());
            // The fallback drawable serves both as the placeholder while loading and as the image
            // when the load fails.
            String furl = WebUtils.getFaviconUrl(site.getHost());
            com.bumptech.glide.request.RequestOptions p = new com.bumptech.glide.request.RequestOptions().placeholder(R.drawable.fav_icn_unknown).error(R.drawable.fav_icn_unknown);
            if (!TextUtils.isEmpty(furl)) {
                com.bumptech.glide.Glide.with(viewHolder.iconView.getContext()).load(furl).apply(p).into(viewHolder.iconView);
                return convertView;
            }
            com.bumptech.glide.Glide.with(viewHolder.iconView.getContext()).load(furl).apply(p).into(viewHolder.iconView);
            return convertView;
        }
    }

    /**
     * Caches the three row views in the row tag so getView skips repeated findViewById calls on
     * recycled rows.
     */
    static class ViewHolder {
        TextView nameView;
        TextView introView;
        ImageView iconView;
    }

}
