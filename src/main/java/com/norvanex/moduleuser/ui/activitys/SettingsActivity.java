/*
 * Hosts the ad-blocking settings screen as a ViewPager of rule pages, and keeps the title bar's
 * add and trash buttons and a rule-count label in step with it. The launching intent picks one of
 * two layouts: five pages (block settings, history, subscriptions, rules, whitelist) or the
 * history page alone. Each page change goes through applyPageConfig, which sets the title, shows
 * or hides the buttons and rebinds their clicks to the matching fragment. The rule count is read
 * from AdRuleManager and refreshed by polling while rules load, and again after imports, including
 * files returned through onActivityResult. Leaving the screen posts an event asking the home
 * screen to update ads.
 */
package com.norvanex.moduleuser.ui.activitys;

import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.geek.thread.GeekThreadPools;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.utils.CommonUtil;
import com.norvanex.modulebase.utils.DialogUtil;
import app.util.ToastUtils;
import com.norvanex.modulefunc.AdRuleManager;
import com.norvanex.modulefunc.activitys.BaseActivity;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.moduleuser.R;
import com.norvanex.moduleuser.adapter.HomePageAdapter;
import com.norvanex.moduleuser.ui.fragment.AdBlockFragment;
import com.norvanex.moduleuser.ui.fragment.AdDingyueFragment;
import com.norvanex.moduleuser.ui.fragment.AdHistoryFragment;
import com.norvanex.moduleuser.ui.fragment.AdRulesFragment;
import com.norvanex.moduleuser.ui.fragment.AdWhitelistFragment;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

/**
 * The fragment fields double as a mode flag: firstFragment is null only in history-only mode,
 * which onBackPressed checks, and dingyueFragment is null there too, which refreshRuleCount
 * checks.
 */
public class SettingsActivity extends BaseActivity {
    private ViewPager viewPager;
    private ImageView backButton;
    private SettingsActivity mActivity;
    private TextView titleView;
    private ImageView addButton;
    private ImageView trashButton;
    /**
     * Public intent extra key: an int under this key selects the page layout in initFragments, and
     * 0 or a missing value gives the full five-page set.
     */
    public static String extraWhere = "where";
    public static String extraHost = "host";
    private ArrayList<Fragment> fragments;
    private AdBlockFragment firstFragment;
    private AdHistoryFragment historyFragment;
    private AdDingyueFragment dingyueFragment;

    /**
     * Shared by pollRuleCount for its one-second re-checks and cleared in onDestroy, so no poll
     * runs against a destroyed activity.
     */
    public Handler handler = new Handler();
    private AdRulesFragment rulesFragment;

    private AdWhitelistFragment customFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_settle);
        mActivity = this;
        // initViews must run first because initFragments uses viewPager, and applyPageConfig uses
        // the title and button views.
        initViews();
        initFragments();
    }

    private void initFragments() {
        // Example: getIntExtra(where, 0) returning 0 builds five pages; any other value, such as
        // 1, builds the single history page.
        int index = getIntent().getIntExtra(extraWhere, 0);
        fragments = new ArrayList<>();
        // The order of adds fixes the page positions that applyPageConfig and the selectPage
        // methods rely on: 0 block, 1 history, 2 subscriptions, 3 rules, 4 whitelist.
        if (index == 0) {
            firstFragment = AdBlockFragment.newInstance();
            historyFragment = AdHistoryFragment.newInstance(false);
            dingyueFragment = AdDingyueFragment.newInstance();
            rulesFragment = AdRulesFragment.newInstance();
            customFragment = AdWhitelistFragment.newInstance();
            fragments.add(firstFragment);
            fragments.add(historyFragment);
            fragments.add(dingyueFragment);
            fragments.add(rulesFragment);
            fragments.add(customFragment);
            // onPageSelected does not fire for the page shown first, so the title bar for page 0
            // is set up here directly.
            applyPageConfig(0);
        } else {
            // In history-only mode the only page sits at position 0, yet applyPageConfig(1) is
            // used so the bar shows the history title and trash button.
            historyFragment = AdHistoryFragment.newInstance(true);
            fragments.add(historyFragment);
            applyPageConfig(1);
        }
        HomePageAdapter homePageAdapter = new HomePageAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(homePageAdapter);
    }

    @Override
    public void onBackPressed() {
        // On a sub-page, Back first returns to page 0 rather than closing. In history-only mode,
        // where firstFragment is null, it always closes.
        if (firstFragment == null || viewPager.getCurrentItem() == 0) {
            super.onBackPressed();
        } else {
            viewPager.setCurrentItem(0);
        }
    }

    @Override
    protected void onPause() {
        // Posted on every pause, not just on finish, so the home screen picks up rule changes even
        // when this screen is only covered.
        EventBus
                .getDefault()
                .post(new HomeActivityEvent(
                        HomeActivityEvent.Type.UPDATEAD));
        super.onPause();
    }

    /**
     * The selectPage methods let fragments jump to fixed pages; the numbers match the five-page
     * order and are only meaningful in that mode.
     */
    public void selectPage1() {
        viewPager.setCurrentItem(1);
    }

    public void selectPage2() {
        viewPager.setCurrentItem(2);
    }

    public void selectPage3() {
        viewPager.setCurrentItem(3);
    }

    public void selectPage4() {
        viewPager.setCurrentItem(4);
    }

    private void initViews() {
        titleView = findViewById(R.id.tv_title);
        trashButton = findViewById(R.id.iv_trash);
        // pollRuleCount only needs the count label and the handler, so it can run before viewPager
        // is looked up.
        pollRuleCount();
        addButton = findViewById(R.id.iv_add);
        viewPager = findViewById(R.id.viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                applyPageConfig(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        backButton = findViewById(R.id.iv_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Only the back and add icons have white variants for night mode; the trash icon keeps its
        // default image.
        if (BaseApplication.getInstance().isNightMode()) {
            backButton.setImageResource(R.drawable.download_back_white);
            addButton.setImageResource(R.drawable.add_white);
        }
    }

    /**
     * Click listeners are set again each time a page is selected. Because setOnClickListener
     * replaces the old one, the buttons always act on the page now shown. Positions outside 0 to 4
     * leave the bar as it was.
     */
    private void applyPageConfig(int position) {
        switch (position) {
            case 0:
                titleView.setText(R.string.ads_0);
                addButton.setVisibility(View.GONE);
                trashButton.setVisibility(View.GONE);
                break;
            case 1:
                titleView.setText(R.string.ads_1);
                trashButton.setVisibility(View.VISIBLE);
                trashButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Asks for confirmation before clearing. The clearing happens only in the
                        // button callback.
                        DialogUtil.showConfirm(mActivity,
                                -1, R.string.tip,
                                R.string.HomeActivity_all, new OnDialogButtonClickListener() {
                                    @Override
                                    public boolean onClick(BaseDialog baseDialog, View v) {
                                        // The history is cleared on a pool thread, and then
                                        // historyFragment.reload is posted back to the UI thread,
                                        // because the fragment's views may only be touched there.
                                        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
                                            @Override
                                            public void run() {
                                                AdRuleManager.getInstance().clearHistory();
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        historyFragment.reload();
                                                    }
                                                });
                                            }
                                        });
                                        return false;
                                    }
                                });
                    }
                });
                addButton.setVisibility(View.GONE);
                break;
            case 2:
                titleView.setText(R.string.ads_2);
                addButton.setVisibility(View.VISIBLE);
                trashButton.setVisibility(View.GONE);
                addButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // v.getX and getY are the button's position in its parent, truncated to
                        // ints, and are used as the anchor for the subscription fragment's popup
                        // menu.
                        Point point = new Point();
                        point.x = (int) v.getX();
                        point.y = (int) v.getY();
                        dingyueFragment.showAddMenu(point);
                    }
                });
                break;
            case 3:
                titleView.setText(R.string.ads_3);
                addButton.setVisibility(View.VISIBLE);
                trashButton.setVisibility(View.GONE);
                addButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rulesFragment.addRule();
                    }
                });
                break;
            case 4:
                titleView.setText(R.string.ads_4);
                addButton.setVisibility(View.VISIBLE);
                trashButton.setVisibility(View.VISIBLE);
                // On the whitelist page both buttons are shown, with trash clearing every entry
                // and add creating one.
                trashButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        customFragment.clearAll();
                    }
                });
                addButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        customFragment.addItem();
                    }
                });
                break;
        }
    }

    /**
     * Handles the result of a file pick by importing rules from the chosen file. Parsing happens
     * off the UI thread, and the count toast and label refresh are posted back to it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        WaitDialog.show(mActivity, "loading");
        // The 10000 argument bounds how long the loading dialog can stay up if the import never
        // reports back, for example when the thread below fails.
        TipDialog.dismiss(10000);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Uri uri = data.getData();
                    // The returned content Uri is turned into a file path, because
                    // importLocalRules takes a path string, the same kind of value the
                    // subscription fragment passes for non-http sources.
                    String lans = CommonUtil.getPathFromUri(mActivity, uri);
                    AdRuleManager.getInstance().importLocalRules(lans, mActivity, new AdRuleManager.ImportListener() {
                        @Override
                        public void onImported(int num) {
                            int finalNum = num;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The import_rule_tip format gets the imported count as a
                                    // string, e.g. 42 becomes "42".
                                    ToastUtils.show(mActivity, String.format(mActivity.getString(com.norvanex.modulefunc.R.string.import_rule_tip), finalNum + ""));
                                    refreshRuleCount();
                                    TipDialog.dismiss();
                                }
                            });

                        }
                    });
                } catch (Exception e) {
                    // Any failure, including a missing Uri or path, is only logged. The dialog
                    // then closes through the delayed dismiss above.
                    e.printStackTrace();
                }

            }
        }).start();
    }

    /**
     * Shows the current rule count and, in five-page mode, rebuilds the subscription list so it
     * reflects newly imported sources.
     */
    public void refreshRuleCount() {
        ((TextView) findViewById(R.id.tv_num)).setText(String.format(getString(R.string.have_rules), AdRuleManager.getInstance().getRuleCount() + ""));
        if (dingyueFragment != null) {
            dingyueFragment.reloadRules();
        }
    }

    /**
     * While AdRuleManager reports loading, this re-schedules itself every 1000 ms and shows the
     * count with the still_csh suffix. Once loading ends it shows the plain count. Several callers
     * can start overlapping chains, and removeCallbacksAndMessages(null) stops all of them at once
     * when loading finishes.
     */
    public void pollRuleCount() {
        if (AdRuleManager.getInstance().isLoading()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pollRuleCount();
                }
            }, 1000);
            ((TextView) findViewById(R.id.tv_num)).setText(String.format(getString(R.string.have_rules) + getString(R.string.still_csh), AdRuleManager.getInstance().getRuleCount() + ""));
        } else {
            handler.removeCallbacksAndMessages(null);
            ((TextView) findViewById(R.id.tv_num)).setText(String.format(getString(R.string.have_rules), AdRuleManager.getInstance().getRuleCount() + ""));
        }
    }

    //解决handlerleak
    @Override
    protected void onDestroy() {
        // Drops any pending poll before the activity goes away.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
