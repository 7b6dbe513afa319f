/*
 * Hosts the ad-block settings screen as a ViewPager of fragments, chosen by the "where" intent
 * extra. A value of 0 gives five pages: rules, history, AdDingyueFragment, white list and single
 * rule add. Any other value gives only the history page. When the page changes,
 * updateHeaderForPage retitles the shared SettingHeader and rebinds its more button to that page's
 * action. onActivityResult copies a picked file into the rule directory on a background thread,
 * imports it through AdManager, then refreshes the rule fragments on the UI thread. A Handler
 * polls once a second while AdBlocker is importing rules, and each pause posts an UPDATEAD
 * HomeActivityEvent on the default EventBus.
 */
package com.norvanex.moduleadblockview;

import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.geek.thread.GeekThreadPools;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.norvanex.moduleadblock.ad.AdManager;
import com.norvanex.moduleadblock.ad.plug.UText;
import com.norvanex.moduleadblockview.fragment.AdWhiteFragment;
import com.norvanex.moduleadblockview.fragment.AdDingyueFragment;
import com.norvanex.moduleadblockview.fragment.AdHistoryFragment;
import com.norvanex.moduleadblockview.fragment.AdSingleRuleAddFragment;
import com.norvanex.moduleadblockview.fragment.AdSettingsFragment;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.views.SettingHeader;
import com.norvanex.modulefunc.activitys.BaseActivity;
import com.norvanex.modulefunc.activitys.BaseApplication;
import adapters.FragmentTabAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

import com.norvanex.moduleadblock.AdBlocker;
import org.greenrobot.eventbus.EventBus;
import app.util.AppUtils;
import app.util.FileUtils;
import app.util.ToastUtils;

public class SettingsActivity extends BaseActivity {
    private AdHistoryFragment historyFragment;
    private AdWhiteFragment cleanFragment;
    private AdSingleRuleAddFragment pointFragment;
    private AdSettingsFragment rulesFragment;
    private AdDingyueFragment dingyueFragment;
    private ViewPager viewPager;
    private ArrayList<Fragment> fragments;
    private SettingHeader header;
    /**
     * Holds this so anonymous listeners and background runnables can pass the activity wherever a
     * context or activity is needed.
     */
    private SettingsActivity activity;
    private View moreButton;

    /**
     * Intent extra key read in setupFragments; when the extra is absent the default 0 selects the
     * full five-page layout.
     */
    public static String EXTRA_WHERE = "where";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setupViews must run before setupFragments, because setupFragments calls
        // updateHeaderForPage (which uses header and moreButton) and sets the adapter on
        // viewPager, all of which setupViews assigns.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_settle);
        activity = this;
        setupViews();
        setupFragments();
    }

    private void setupFragments() {
        // For example, where = 1 builds only AdHistoryFragment.newInstance(true), and the fields
        // for the other four pages stay null.
        int where = getIntent().getIntExtra(EXTRA_WHERE, 0);
        fragments = new ArrayList<>();
        if (where == 0) {
            rulesFragment = AdSettingsFragment.newInstance();
            historyFragment = AdHistoryFragment.newInstance(false);
            dingyueFragment = AdDingyueFragment.newInstance();
            cleanFragment = AdWhiteFragment.newInstance();
            pointFragment = AdSingleRuleAddFragment.newInstance();
            fragments.add(rulesFragment);
            fragments.add(historyFragment);
            fragments.add(dingyueFragment);
            fragments.add(cleanFragment);
            fragments.add(pointFragment);
            // The header is set directly here for the first page shown, since it is not styled
            // until a page is selected.
            updateHeaderForPage(0);
        } else {
            historyFragment = AdHistoryFragment.newInstance(true);
            fragments.add(historyFragment);
            // In history-only mode the single page sits at position 0, but the header is styled as
            // for position 1, so it gets the history title and the clear-history more button.
            updateHeaderForPage(1);
        }

        FragmentTabAdapter fragmentListAdapter =
                new FragmentTabAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(fragmentListAdapter);
    }

    private void setupViews() {
        header = (SettingHeader) findViewById(R.id.sh_top);
        // Switches the header to its night style when the application reports night mode.
        if (BaseApplication.getAppContext().isNightMode()) {
            header.changeToNight();
        }
        moreButton = header.findViewById(R.id.iv_more);
        header.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Starts the once-a-second polling while a rule import is still running.
        scheduleRefresh();
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                updateHeaderForPage(position);
                // Returning to the first page reloads the rules data on a pool thread; the null
                // check covers the history-only layout, where rulesFragment is never created.
                if (position == 0) {
                    //进入页面主动刷新
                    GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
                        @Override
                        public void run() {
                            if (rulesFragment != null)
                                rulesFragment.initData();
                        }
                    });
                }
            }


            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Each case replaces the more button's click listener, so only the current page's action stays
     * bound; case 0 hides the button, and positions above 4 leave the header as it was.
     */
    private void updateHeaderForPage(int position) {
        switch (position) {
            case 0:
                header.setTitle(R.string.ads_0);
                moreButton.setVisibility(View.GONE);
                break;
            case 1:
                header.setTitle(R.string.ads_1);
                moreButton.setVisibility(View.VISIBLE);
                moreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Asks for confirmation first; on confirm the history is cleared on a pool
                        // thread, and the list is refreshed afterwards through runOnUiThread,
                        // because view updates must happen on the main thread.
                        AppUtils.showMessage(activity,
                                -1, R.string.tip, R.string.HomeActivity_all, new OnDialogButtonClickListener() {
                                    @Override
                                    public boolean onClick(BaseDialog baseDialog, View v) {
                                        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
                                            @Override
                                            public void run() {
                                                AdBlocker.getInstance().clearHistory();
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        historyFragment.refreshList();
                                                    }
                                                });
                                            }
                                        });
                                        return false;
                                    }
                                });
                    }
                });
                break;
            case 2:
                header.setTitle(R.string.ads_2);
                moreButton.setVisibility(View.VISIBLE);
                moreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Passes the more button's position within its parent (getX/getY,
                        // truncated to int) to the fragment's add menu.
                        Point point = new Point();
                        point.x = (int) view.getX();
                        point.y = (int) view.getY();
                        dingyueFragment.showAddMenu(point);
                    }
                });
                break;
            case 3:
                header.setTitle(R.string.ads_3);
                moreButton.setVisibility(View.VISIBLE);
                moreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        cleanFragment.addWhite();
                    }
                });
                break;
            case 4:
                header.setTitle(R.string.ads_4);
                moreButton.setVisibility(View.VISIBLE);
                moreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Same position hand-off as page 2, here to the single-rule page's
                        // moreView.
                        Point point = new Point();
                        point.x = (int) view.getX();
                        point.y = (int) view.getY();
                        pointFragment.moreView(point);
                    }
                });
                break;
        }
    }

    /**
     * Called after a successful import; the rules page always reloads, while the AdDingyueFragment
     * page refreshes only if its view exists.
     */
    public void refreshAdFragments() {
        if (rulesFragment != null) {
            rulesFragment.initData();
        }
        // The subscriptions page has no view until the user reaches it; it loads its list then.
        if (dingyueFragment != null && dingyueFragment.getView() != null) {
            dingyueFragment.refreshList();
        }
    }


    /**
     * Created in the field initializer, so it binds to the Looper of the thread constructing the
     * activity; scheduleRefresh posts its rechecks here.
     */
    public Handler handler = new Handler() {
    };

    // Re-checks every second while the rule manager is still busy
    public void scheduleRefresh() {
        // While an import is in progress, exactly one follow-up check is posted, so the checks
        // form a single chain.
        if (AdBlocker.getInstance().isRuleImport()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scheduleRefresh();
                }
            }, 1000);
        } else {
            // Once the import has finished, any pending posts are dropped, which ends the chain.
            handler.removeCallbacksAndMessages(null);
        }

    }

    @Override
    protected void onDestroy() {
        // Drops pending rechecks so that no scheduleRefresh callback runs after the activity is
        // gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The UI thread returns at once after showing the wait dialog; the copy and import run on
        // a new thread.
        WaitDialog.show(activity, "loading");
        TipDialog.dismiss(10000);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Uri uri = intent.getData();
                    String path = FileUtils.getFilePathFromUri(activity, uri);
                    String name = UText.INSTANCE.getFileName(path);
                    // If the path yields no file name, the copy is named from the current time,
                    // e.g. "rule - " + formatTime(now) + ".txt", inside the rule directory.
                    name = TextUtils.isEmpty(name) ? "rule - " + UText.INSTANCE.formatTime(System.currentTimeMillis()) + ".txt" : name;
                    File to = new File(FileUtils.getRuleDir(), name);
                    {
                        // Copies the whole picked file with FileChannel.transferTo, from position
                        // 0 for the channel's size in bytes; this relies on the content resolver
                        // returning a FileInputStream.
                        FileInputStream fileInputStream = (FileInputStream) activity.getContentResolver().openInputStream(uri);
                        FileOutputStream fos = new FileOutputStream(to);
                        FileChannel inChannel = fileInputStream.getChannel();
                        long size = inChannel.size();
                        fileInputStream.getChannel().transferTo(0, size, fos.getChannel());
                    }

                    // The import reads the copied file from the rule directory, not the original
                    // uri; its boolean result picks the toast shown below.
                    boolean result = AdManager.INSTANCE.importLocalFile(to.getAbsolutePath(), null);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // Only a successful import refreshes the rule fragments; both outcomes
                            // then dismiss the tip dialog.
                            if (result) {
                                ToastUtils.show(activity, "success");
                                refreshAdFragments();
                            } else
                                ToastUtils.show(activity, "fail");
                            TipDialog.dismiss();
                        }
                    });
                } catch (Exception exception) {
                    // On any exception in the copy or import, the stack trace is printed and
                    // neither toast is shown.
                    exception.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void onBackPressed() {
        // In the five-page layout, back first returns to page 0 and exits only from there; the
        // history-only layout has no rulesFragment, so it exits directly.
        if (rulesFragment != null && viewPager.getCurrentItem() != 0) {
            viewPager.setCurrentItem(0);
        } else
            super.onBackPressed();
    }

    @Override
    protected void onPause() {
        // Posted on every pause, before the superclass runs, so listeners hear about it each time
        // the user leaves this screen.
        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.UPDATEAD));
        super.onPause();
    }

    /**
     * The goToPage helpers move to fixed positions, which match pages only in the five-page
     * layout.
     */
    public void goToPageFour() {
        viewPager.setCurrentItem(4);
    }

    public void goToPageTwo() {
        viewPager.setCurrentItem(2);
    }

    public void goToPageOne() {
        viewPager.setCurrentItem(1);
    }

    public void goToPageThree() {
        viewPager.setCurrentItem(3);
    }
}
