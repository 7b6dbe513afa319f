/*
 * Runs an in-place editor for the home screen that sits on top of the running home activity.
 * startEdit inflates the edit panel into the activity root, shrinks the home content, and wires
 * four tabs (logo, background, icons, colours). Each tab rebuilds the shared mDetails rows and
 * rebinds the ListView through setupList. Row clicks are dispatched by each row's numeric code to
 * toggle preferences, open colour pickers or a radius dialog, or reset values; results are saved
 * in BrowserSettings, MmkvPrefs or BookmarkPrefs and announced over EventBus. startEdit must run
 * first, because every other path relies on the views, the callback and the colour listener it
 * stores.
 */
package browser.utils;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import browser.ui.activities.HomeActivity;
import browser.ui.activities.settle.HomeSettleActivity;

import app.browser.mode.BrowserKernel;
import app.database.dao.LauncherIconDao;
import app.image.ImageLoader;
import app.prefs.BookmarkPrefs;
import app.prefs.BrowserSettings;
import app.prefs.MmkvPrefs;
import app.util.AppUtils;
import app.util.BitmapUtils;
import app.util.DeviceUtils;
import app.util.FileUtils;
import app.util.ScreenUtils;
import app.util.ToastUtils;
import app.util.WebUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.EncodeStrategy;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.example.moduledatabase.sql.model.LauncherIconBean;
import com.geek.thread.GeekThreadPools;
import com.jrummyapps.android.colorpicker.ColorPickerDialog;
import com.jrummyapps.android.colorpicker.ColorPickerDialogListener;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.MessageDialog;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.norvanex.modulebase.adapters.SettleAdapter;
import com.norvanex.modulebase.beans.SettleActivityBean;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.events.HomeFragmentChange;
import com.norvanex.modulebase.events.ShowToastMessageEvent;
import com.norvanex.modulebase.events.UpdateGridFirstEvent;
import com.norvanex.modulebase.views.SettingHeader;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.utils.SettingsCache;
import com.norvanex.modulemain.R;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * One edit session at a time: inedit guards against re-entry, and the fields set by startEdit stay
 * in place after the panel closes, so later image results can still reach the views.
 */
public class HomeEditUtil {
    /**
     * Root of the inflated edit panel; null until the first startEdit, and not cleared when the
     * panel closes, which is why setBackgroundFromUri only tests it for null.
     */
    private ConstraintLayout mRl_editUI;
    private static HomeEditUtil mInstance;
    /**
     * Single listener shared by all three colour pickers and by the reset rows 20, 21 and 22,
     * which call it directly; it is created in startEdit, so those rows depend on an edit session
     * having started.
     */
    private ColorPickerDialogListener mPickerDialogListener;
    private ListView mListView;
    /**
     * Rows of the tab currently shown; each build method clears and refills this same list before
     * handing it to a new adapter.
     */
    protected ArrayList<SettleActivityBean> mDetails;
    /**
     * Many methods cast this to Activity, AppCompatActivity or HomeActivity, so it must be the
     * home activity; any other context fails with ClassCastException at those casts.
     */
    private final Context mContext;
    /**
     * Container the panel is added to; it is also searched for the logo image (losefocus_bt) and
     * the home ViewPager (vp_homepage).
     */
    private ViewGroup activityRootView;
    /**
     * Home content view that is scaled down while editing and restored on close.
     */
    private ViewGroup mGestureLayout;
    private CallBack mCb;
    /**
     * True from startEdit until either close path; a second startEdit while true only shows a
     * toast.
     */
    boolean inedit = false;
    public boolean isActive() { return inedit; }
    /**
     * Selects the HTML/CSS home branch: it hides the logo and frame tabs and the radius row, and
     * makes colour changes rewrite the home CSS.
     */
    boolean isHtmlCss = false;

    /**
     * Stores the context as given; most callers go through getInstance so that one shared instance
     * holds the session state.
     */
    public HomeEditUtil(Context context) {
        this.mContext = context;
    }

    /**
     * Lazily creates the shared instance under the class lock; the context only matters on the
     * first call, and later calls return the instance bound to that first context until
     * clearInstance runs.
     */
    public static synchronized HomeEditUtil getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new HomeEditUtil(context);
        }
        return mInstance;
    }

    /**
     * Drops the static reference so the next getInstance builds a fresh instance with a new
     * context; this object itself keeps working for whoever still holds it.
     */
    public void clearInstance() {
        mInstance = null;
    }

    /**
     * callBack is told the edit has started before the panel is built, viewGroup receives the
     * panel, and v is the content that shrinks to half size. If a session is already active, only
     * a toast is shown and nothing else changes.
     */
    public void startEdit(CallBack callBack, ViewGroup viewGroup, ViewGroup v) {

        if (inedit) {
            ToastUtils.showLongToast(mContext, mContext.getString(R.string.is_in_edit));
            return;
        }
        inedit = true;
        // A home URL beginning with this prefix marks the HTML/CSS home page mode.
        if (SettingsCache.getInstance().getHomeUrl().startsWith("https://m/")) {
            isHtmlCss = true;
        }
        mGestureLayout = v;
        mCb = callBack;
        mCb.onEditStart();
        activityRootView = viewGroup;
        LayoutInflater li = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so no layout params come from the XML root; they are set
        // explicitly just below.
        mRl_editUI = (ConstraintLayout) li.inflate(R.layout.edit_ui, null);
        View ll = mRl_editUI.findViewById(R.id.ll_bg);
        ll.setBackgroundResource(BaseApplication.getAppContext().isNightMode() ?
                R.drawable.ignore_night : R.drawable.ignore);
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        int height = ViewGroup.LayoutParams.MATCH_PARENT;
        // WindowManager.LayoutParams extends ViewGroup.LayoutParams, so MATCH_PARENT in both
        // directions makes the panel fill the root container.
        WindowManager.LayoutParams parm = new WindowManager.LayoutParams(
                width, height);
        mRl_editUI.setLayoutParams(parm);
        activityRootView.addView(mRl_editUI);
        // The black root shows around the shrunken content while editing; both close paths set it
        // back to transparent.
        activityRootView.setBackgroundColor(Color.BLACK);
        AnimatorSet scabyle = new AnimatorSet();
        ObjectAnimator osx = ObjectAnimator.ofFloat(v, "scaleX", 1f, 0.5f);
        ObjectAnimator osy = ObjectAnimator.ofFloat(v, "scaleY", 1f, 0.5f);
        // The pivot sits at the horizontal centre and a quarter of the height, so the content
        // stays centred across and moves toward the top. Example: a 1080x2000 view has its pivot
        // at (540, 500); its bottom edge y=2000 lands at 500 + (2000 - 500) * 0.5 = 1250.
        float px = v.getWidth() / 2f;
        float py = v.getHeight() / 4f;
        v.setPivotX(px);
        v.setPivotY(py);
        // The bottom panel slides in over the same 500 ms, with the same deceleration, as the
        // scale-down.
        Animation postFromBottomAnim = AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in);
        postFromBottomAnim.setInterpolator(new DecelerateInterpolator());
        postFromBottomAnim.setDuration(500);
        ll.startAnimation(postFromBottomAnim);
        scabyle.playTogether(osx, osy);
        scabyle.setInterpolator(new DecelerateInterpolator());
        scabyle.setDuration(500);
        scabyle.start();
        mRl_editUI.setVisibility(View.VISIBLE);
        SettingHeader header = mRl_editUI.findViewById(R.id.sh_top);
        header.setTitle(R.string.edit_s);
        header.changeToNight();
        // The more icon and tv_theme do the same thing: they leave the edit session and open the
        // settle activity.
        View iv_more = header.findViewById(com.norvanex.modulebase.R.id.iv_more);
        iv_more.setVisibility(View.VISIBLE);
        iv_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeEditAndOpenSettle();
            }
        });
        header.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeEdit();
            }
        });
        // The type argument is the dialog ID each picker was built with: 129293 from
        // showFontColorPicker, 129294 from row 12 and 129295 from showThemeColorPicker. Rows 20,
        // 21 and 22 pass these IDs directly with fixed colours, so resets follow the same
        // save-and-notify path as a pick.
        mPickerDialogListener =
                new ColorPickerDialogListener() {
                    @Override
                    public void onDialogDismissed(int progress) {
                    }

                    @Override
                    public void onColorSelected(int type, int color) {
                        if (type == 129293) {
                            // Posted sticky so a home fragment that subscribes later still gets
                            // the latest font colour; the colour tab is then rebuilt to show the
                            // new hex value.
                            BrowserSettings.setFsColor(color);
                            EventBus.getDefault().postSticky(new HomeFragmentChange(HomeFragmentChange.Type.USERINPUTCOLOR, "" + color));
                            buildFontColorItems();
                        } else if (type == 129294) {
                            // Saves the icon text colour, asks the grid to refresh, and rebuilds
                            // the icon tab so its hex value and reset row match the new colour.
                            BrowserSettings.setInputColor(color);
                            EventBus.getDefault().post(new UpdateGridFirstEvent());
                            buildIconItems();
                            // In HTML mode the home CSS is rewritten, and the reload is sent to
                            // the UI thread through runOnUiThread.
                            if (isHtmlCss) {
                                HtmlCssUtil.writeHomeCss(new HtmlCssUtil.CallBack() {
                                    @Override
                                    public void onDone() {
                                        ((Activity) mContext).runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ((HomeActivity) mContext).reloadHomePage();
                                            }
                                        });
                                    }
                                });
                            }
                            // Outside HTML mode the user is asked whether to apply the colour to
                            // every existing icon. On confirm, a pool thread rewrites each stored
                            // LauncherIconBean title colour and then asks the grid to refresh
                            // again.
                            if (!isHtmlCss) {
                                AppUtils.showMessage(mContext, -1, R.string.tip, R.string.single_fonts_color, new OnDialogButtonClickListener() {
                                    @Override
                                    public boolean onClick(BaseDialog baseDialog, View v) {
                                        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Reads the saved colour back from settings instead
                                                // of using the picker value, so this inner variable
                                                // shadows the listener's parameter.
                                                int color = BrowserSettings.getInputColor();
                                                List<LauncherIconBean> launcherIconBeans = LauncherIconDao.getAll();
                                                for (LauncherIconBean data : launcherIconBeans) {
                                                    data.getTitle().setColortitle(color);
                                                    LauncherIconDao.updateIcon(data);
                                                }
                                                EventBus.getDefault().post(new UpdateGridFirstEvent());
                                                if (isHtmlCss) {
                                                    HtmlCssUtil.writeHomeCss(new HtmlCssUtil.CallBack() {
                                                        @Override
                                                        public void onDone() {
                                                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    ((HomeActivity) mContext).reloadHomePage();
                                                                }
                                                            });
                                                        }
                                                    });
                                                }
                                            }
                                        });
                                        return false;
                                    }
                                });
                            }
                        } else if (type == 129295) {
                            // The frame colour is stored per theme: VIA has its own value, and
                            // every other theme shares the QK value.
                            if (BaseApplication.getAppContext().getHomeTheme() == BrowserKernel.VIA.getState()) {
                                BrowserSettings.setKuanViaColor(color);
                            } else {
                                BrowserSettings.setKuanQkColor(color);
                            }
                            EventBus.getDefault().postSticky(new HomeFragmentChange(HomeFragmentChange.Type.KUANCOLOR, "" + color));
                            buildFontColorItems();
                        }
                        // Matching the reset colour triggers a sticky toast event for any picker
                        // type, including the frame colour.
                        if (Color.parseColor("#848B97") == color) {
                            EventBus.getDefault().postSticky(new ShowToastMessageEvent(mContext.getString(R.string.recoverysettle)));
                        }
                    }
                };
        View tv_theme = mRl_editUI.findViewById(R.id.tv_theme);
        tv_theme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeEditAndOpenSettle();
            }
        });
        mListView = mRl_editUI.findViewById(R.id.lv_menu);
        // The theme decides the starting tab. Chrome or HTML mode hides the logo tab and opens
        // backgrounds; every other theme opens the logo tab.
        int k = BrowserSettings.getHomeTheme();
        View tv = mRl_editUI.findViewById(R.id.tv_logo);

        if (k == BrowserKernel.CHROME.getState() || isHtmlCss) {
            tv.setVisibility(View.GONE);
            buildBackgroundItems();
        } else {
            tv.setVisibility(View.VISIBLE);
            buildLogoItems();
        }
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buildLogoItems();
            }
        });

        tv = mRl_editUI.findViewById(R.id.tv_bg);
        // NEWMIMICRY has no background tab.
        if (k == BrowserKernel.NEWMIMICRY.getState()) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setVisibility(View.VISIBLE);
        }
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buildBackgroundItems();
            }
        });

        tv = mRl_editUI.findViewById(R.id.tv_icon);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buildIconItems();
            }
        });
        tv = mRl_editUI.findViewById(R.id.tv_kuang);
        // This GONE is always overwritten by the branch below. The tab shows only for QUARK,
        // NEWMIMICRY or VIA outside HTML mode, and its content comes from buildFontColorItems.
        tv.setVisibility(View.GONE);
        if (isHtmlCss) {
            tv.setVisibility(View.GONE);
        } else if (k == BrowserKernel.QUARK.getState()
                || k == BrowserKernel.NEWMIMICRY.getState() ||
                k == BrowserKernel.VIA.getState()) {
            tv.setVisibility(View.VISIBLE);
        } else {
            tv.setVisibility(View.GONE);
        }

        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buildFontColorItems();
            }
        });

    }

    /**
     * Restores full scale at once, with no animation, because the settle activity opens straight
     * away; the panel is removed and the callback and flag are reset before the new activity
     * starts.
     */
    private void closeEditAndOpenSettle() {
        activityRootView.setBackgroundColor(Color.TRANSPARENT);
        mGestureLayout.setScaleX(1f);
        mGestureLayout.setScaleY(1f);
        activityRootView.removeView(mRl_editUI);
        mCb.onEditEnd();
        inedit = false;
        Intent intent = new Intent(mContext, HomeSettleActivity.class);
        mContext.startActivity(intent);
    }

    /**
     * Animates the content back to full scale over 500 ms, while the panel itself is removed at
     * once; the callback and flag are reset the same way as in closeEditAndOpenSettle.
     */
    private void closeEdit() {
        activityRootView.setBackgroundColor(Color.TRANSPARENT);
        AnimatorSet scabyle = new AnimatorSet();
        ObjectAnimator osx = ObjectAnimator.ofFloat(mGestureLayout, "scaleX", 0.7f, 1f);
        ObjectAnimator osy = ObjectAnimator.ofFloat(mGestureLayout, "scaleY", 0.7f, 1f);
        scabyle.playTogether(osx, osy);
        scabyle.setDuration(500);
        scabyle.start();
        activityRootView.removeView(mRl_editUI);
        mCb.onEditEnd();
        inedit = false;
    }

    /**
     * Index of the highlighted tab, or -1 before any tab has been built.
     */
    int mSelectPos = -1;

    /**
     * Expects every child of ll_bottom2 to be a TextView, ordered logo, background, icons,
     * colours, which matches the indices 0 to 3 passed by the build methods. Hidden tabs still
     * count toward the indices. The selected tab gets the accent colour and the rest get white at
     * night or black by day.
     */
    private void highlightTab(int pos) {
        mSelectPos = pos;
        LinearLayout ll = mRl_editUI.findViewById(R.id.ll_bottom2);
        int childCount = ll.getChildCount();
        for (int i = 0; i < childCount; i++) {
            TextView c = (TextView) ll.getChildAt(i);
            if (pos == i) {
                c.setTextColor(mContext.getResources().getColor(com.norvanex.modulemain.R.color.dialogButtonIOSNormal));
            } else {
                c.setTextColor(BaseApplication.getAppContext().isNightMode() ? Color.WHITE : Color.BLACK);
            }
        }
    }

    /**
     * A new adapter is bound on every rebuild over the shared list. Clicks are dispatched by each
     * row's pos code, not its list position, so the same codes work whatever rows a tab holds.
     */
    private void setupList() {

        SettleAdapter mListAdapter = new SettleAdapter(mDetails, mContext, new SettleAdapter.NightModeChecker() {
            @Override
            public boolean isNightMode() {
                return BaseApplication.getAppContext().isNightMode();
            }
        });
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Guards against a click landing after the list was refilled with fewer rows.
                if (mDetails != null && mDetails.size() > i) {
                    int pos = mDetails.get(i).getPos();
                    // Codes: 0 logo switch, 3 logo pick/reset, 8 background pick/reset, 11
                    // transparency, 12 icon colour, 14 radius, 15 font colour, 16 frame colour, 20
                    // to 22 resets. Header rows use -1 and match no case.
                    switch (pos) {
                        case 0: {
                            boolean value = BrowserSettings.isLogoShown();
                            BrowserSettings.setLogoShown(!value);
                            // The payload comes from the value before the toggle: a logo that was
                            // shown sends "no", and a hidden one sends "show".
                            EventBus.getDefault().postSticky(new HomeFragmentChange(HomeFragmentChange.Type.LOGOSHOW, value ? "no" : "show"));
                            buildLogoItems();
                            break;
                        }
                        case 3: {
                            // With no stored logo, a permission request with code 58 starts the
                            // pick, and setLogoFromIntent is what stores a chosen image. With a
                            // stored logo, the path is cleared and the default image goes back on
                            // the home button.
                            if (TextUtils.isEmpty(BrowserSettings.getLogo())) {
                                FileUtils.requestPermission(mContext, 58, mContext.getString(R.string.permission_logo));
                            } else {
                                BrowserSettings.setLogo("");
                                ImageView s = activityRootView.findViewById(R.id.losefocus_bt);
                                s.setImageResource(R.mipmap.home_top);
                            }
                            buildLogoItems();
                            break;
                        }
                        case 8: {
                            resetBackground();
                            buildBackgroundItems();
                            break;
                        }
                        case 11: {
                            // Cycles the stored value through 0, 1 and 2; for example, 2 becomes
                            // (2 + 1) % 3 = 0. The sticky event lets the home page re-read it.
                            int o = (MmkvPrefs.getInt("hometran", 0) + 1) % 3;
                            MmkvPrefs.putInt("hometran", o);
                            EventBus.getDefault().postSticky(new HomeFragmentChange(HomeFragmentChange.Type.BGTRANS, null));
                            if (BaseApplication.getAppContext().isNightMode()) {
                                ToastUtils.showGlobalToast(mContext.getString(R.string.night_toast));
                            }
                            buildBackgroundItems();
                            break;
                        }
                        case 12: {
                            // Built with ID 129294, which routes the result to the icon colour
                            // branch of mPickerDialogListener.
                            ColorPickerDialog colorPickerDialog = ColorPickerDialog.newBuilder()
                                    .setColor(BrowserSettings.getInputColor())
                                    .setDialogTitle(R.string.editcolor)
                                    .setDialogType(0)
                                    .setShowAlphaSlider(true)
                                    .setDialogId(129294)
                                    .setAllowPresets(false)
                                    .create();

                            colorPickerDialog.setColorPickerDialogListener(mPickerDialogListener);
                            colorPickerDialog.show(((Activity) mContext).getFragmentManager(), "color-picker-dialog");
                            break;
                        }
                        case 14: {
                            showRadiusDialog();
                            break;
                        }
                        case 15: {
                            showFontColorPicker();
                            break;
                        }
                        case 16: {
                            showThemeColorPicker();
                            break;
                        }
                        case 20: {
                            // Resets the icon colour to the fixed grey as if it had been picked,
                            // so the same saves, events and apply-to-all prompt follow.
                            mPickerDialogListener.onColorSelected(129294, Color.parseColor("#848B97"));
                            break;
                        }
                        case 21: {
                            mPickerDialogListener.onColorSelected(129293, Color.parseColor("#848B97"));
                            buildFontColorItems();
                            break;
                        }
                        case 22: {
                            resetThemeColor();
                            break;
                        }
                    }
                }
            }
        });
    }


    /**
     * With no background stored, this starts a pick: permission request code 34, except that a
     * non-HTML NEWMIMICRY home asks the user to change theme and offers the settle activity. With
     * a background stored, it removes the files and stored values and returns the home page to its
     * plain state.
     */
    private void resetBackground() {
        if (TextUtils.isEmpty(BrowserSettings.getBg())) {
            if (isHtmlCss) {
                FileUtils.requestPermission(mContext, 34, mContext.getString(R.string.permission_icon));
            } else if (BaseApplication.getAppContext().getHomeTheme() == BrowserKernel.NEWMIMICRY.getState()) {
                MessageDialog.show((AppCompatActivity) mContext, mContext.getResources().getString(R.string.tip),
                        mContext.getString(R.string.need_change_theme)
                ).setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                    @Override
                    public boolean onClick(BaseDialog baseDialog, View v) {
                        Intent intent = new Intent(mContext, HomeSettleActivity.class);
                        mContext.startActivity(intent);
                        return false;
                    }
                }).setCancelButton(R.string.cancel);

            } else {
                FileUtils.requestPermission(mContext, 34, mContext.getString(R.string.permission_icon));
            }
        } else {
            try {
                // Deletes the saved background, the crop file in the download folder and a cached
                // jpg. Any failure is only printed, so the settings below are reset anyway.
                WebUtils.deleteRecursively(new File(Uri.decode(BrowserSettings.getBg())));
                WebUtils.deleteRecursively(new File(Uri.decode(FileUtils.getDownloadPath() + "/crop_photo.png")));
                WebUtils.deleteRecursively(new File(mContext.getCacheDir(), "your_image_name.jpg"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            BrowserSettings.setBg("");
            if (DeviceUtils.isEnabled()) {
                EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.RELOADHOME));
            }

            // Clears the brightness strings and sets the sampled colour to white; these are the
            // keys setBackgroundFromUri fills from the picked image.
            BookmarkPrefs.setString("HOMEBGTOPV", "");
            BookmarkPrefs.setString("HOMEBGV", "");
            BookmarkPrefs.setInt("HOMEBGVCOLOR", Color.WHITE);
            ((HomeActivity) mContext).homeBgState = 0;
            if (((HomeActivity) mContext).currentPage != null) {
                ((HomeActivity) mContext).currentPage.applyNightTheme(BaseApplication.getAppContext().isNightMode());
            }
            // Sends the same message (what 55, arg1 0, 200 ms delay) to the activity handler that
            // setBackgroundFromUri sends after a new image is set.
            Message message = new Message();
            message.arg1 = 0;
            message.what = 55;
            ((HomeActivity) mContext).mHandler.sendMessageDelayed(message, 200);
            // The ViewPager falls back to a plain grey chosen by night mode.
            ViewPager viewPager = activityRootView.findViewById(R.id.vp_homepage);
            viewPager.setBackgroundColor(mContext.getResources().getColor(
                    BaseApplication.getAppContext().isNightMode() ? R.color.nightgray : R.color.daygray));
        }
    }

    /**
     * The switch row stores "0" when the logo is shown and "1" when hidden. Row 3 keeps the same
     * code for both labels, so the click handler decides between pick and reset from the stored
     * logo, not from the label.
     */
    private void buildLogoItems() {
        if (mDetails == null) {
            mDetails = new ArrayList<>();
        }
        mDetails.clear();
        boolean showLogo = BrowserSettings.isLogoShown();
        mDetails.add(new SettleActivityBean(0
                , mContext.getResources().getString(R.string.showLogo)
                , SettleAdapter.ItemType.SWITCH
                , showLogo ? "0" : "1"));
        if (TextUtils.isEmpty(BrowserSettings.getLogo())) {
            mDetails.add(new SettleActivityBean(3
                    , mContext.getString(R.string.select_img)
                    , SettleAdapter.ItemType.BUTTOM
                    , ""));
        } else {
            mDetails.add(new SettleActivityBean(3
                    , mContext.getString(R.string.resetLogo)
                    , SettleAdapter.ItemType.BUTTOM
                    , ""));
        }


        setupList();
        highlightTab(0);
    }

    /**
     * The transparency row appears only once a background is set; its value is the current 0 to 2
     * setting.
     */
    private void buildBackgroundItems() {
        if (mDetails == null) {
            mDetails = new ArrayList<>();
        }
        mDetails.clear();
        if (TextUtils.isEmpty(BrowserSettings.getBg())) {
            mDetails.add(new SettleActivityBean(8
                    , mContext.getResources().getString(R.string.setBg)
                    , SettleAdapter.ItemType.BUTTOM
                    , ""));
        } else {
            mDetails.add(new SettleActivityBean(8
                    , mContext.getResources().getString(R.string.resetBg)
                    , SettleAdapter.ItemType.BUTTOM
                    , ""));
            int trans = MmkvPrefs.getInt("hometran", 0);
            mDetails.add(new SettleActivityBean(11
                    , mContext.getResources().getString(R.string.home_trans)
                    , SettleAdapter.ItemType.SELECT
                    , trans + ""));

        }

        setupList();
        highlightTab(1);
    }


    private void buildIconItems() {
        if (mDetails == null) {
            mDetails = new ArrayList<>();
        }
        mDetails.clear();
        // Rounding does not apply to the NEWMIMICRY or HTML homes; the value is shown as a
        // percent, default 100.
        if (BrowserSettings.getHomeTheme() != BrowserKernel.NEWMIMICRY.getState() && !isHtmlCss) {
            int hometran = MmkvPrefs.getInt("HOMERADIUS", 100);
            mDetails.add(new SettleActivityBean(14
                    , mContext.getResources().getString(R.string.radius)
                    , SettleAdapter.ItemType.SELECT
                    , hometran + "%"));
        }
        // Code -1 marks a section header that the click handler ignores.
        mDetails.add(new SettleActivityBean(-1
                , mContext.getResources().getString(R.string.app_color)
                , SettleAdapter.ItemType.SBLIT
                , ""));

        // Masks off the alpha byte and prints six hex digits; for example, 0x80FF0000 becomes
        // "#FF0000", so alpha chosen with the slider is not shown.
        String panelColor = String.format("#%06X", ((BrowserSettings.getInputColor() & 0xFFFFFF)));

        mDetails.add(new SettleActivityBean(12
                , mContext.getResources().getString(R.string.go_select)
                , SettleAdapter.ItemType.SELECT
                , panelColor));
        // The reset row appears only when the icon colour differs from the default reported by
        // BrowserSettings.
        if (BrowserSettings.getInputColor() != BrowserSettings.getDefaultInputColor()) {
            mDetails.add(new SettleActivityBean(20
                    , mContext.getString(R.string.reset)
                    , SettleAdapter.ItemType.BUTTOM
                    , ""));
        }

        setupList();
        highlightTab(2);
    }

    /**
     * NEWMIMICRY gets the input font colour section and QUARK or VIA get the frame colour section;
     * any other theme leaves the list empty.
     */
    private void buildFontColorItems() {
        if (mDetails == null) {
            mDetails = new ArrayList<>();
        }
        mDetails.clear();
        int k = BrowserSettings.getHomeTheme();
        if (k == BrowserKernel.NEWMIMICRY.getState()) {
            mDetails.add(new SettleActivityBean(-1
                    , mContext.getResources().getString(R.string.input_fonts_color)
                    , SettleAdapter.ItemType.SBLIT
                    , ""));

            int fontsColor = BrowserSettings.getFsColor();

            String panelColor = String.format("#%06X", ((fontsColor & 0xFFFFFF)));

            mDetails.add(new SettleActivityBean(15
                    , mContext.getString(R.string.go_select)
                    , SettleAdapter.ItemType.SELECT
                    , panelColor));

            // The reset row is hidden while the font colour already equals the grey that row 21
            // applies.
            if (fontsColor != Color.parseColor("#848B97")) {
                mDetails.add(new SettleActivityBean(21
                        , mContext.getString(R.string.reset)
                        , SettleAdapter.ItemType.BUTTOM
                        , ""));
            }
        }
        if (k == BrowserKernel.QUARK.getState() || k == BrowserKernel.VIA.getState()) {
            mDetails.add(new SettleActivityBean(-1
                    , mContext.getResources().getString(R.string.input_ks)
                    , SettleAdapter.ItemType.SBLIT
                    , ""));
            int kuang = BrowserSettings.getKuanQkColor();
            String selectColor = String.format("#%06X", ((kuang & 0xFFFFFF)));
            mDetails.add(new SettleActivityBean(16
                    , mContext.getString(R.string.go_select)
                    , SettleAdapter.ItemType.SELECT
                    , selectColor));

            // The reset row is hidden while the frame colour is black.
            if (kuang != Color.BLACK) {
                mDetails.add(new SettleActivityBean(22
                        , mContext.getString(R.string.reset)
                        , SettleAdapter.ItemType.BUTTOM
                        , ""));
            }
        }


        setupList();
        highlightTab(3);
    }


    /**
     * Sends a fixed colour through the frame-colour branch: a packed ARGB constant for VIA and
     * black for other themes, which then saves it per theme.
     */
    private void resetThemeColor() {
        if (BaseApplication.getAppContext().getHomeTheme() == BrowserKernel.VIA.getState()) {
            mPickerDialogListener.onColorSelected(129295, -5723992);
        } else {
            mPickerDialogListener.onColorSelected(129295, Color.BLACK);
        }
        buildFontColorItems();
    }

    /**
     * onEditStart is called when a session begins, and onEditEnd on either close path.
     */
    public interface CallBack {
        void onEditStart();

        void onEditEnd();
    }

    /**
     * Decodes the picked image at the home button's size, shows it, writes it as PNG, stores the
     * path and rebuilds the logo tab. It needs startEdit to have set activityRootView. Any
     * exception is swallowed, so a failed step leaves the earlier logo setting in place.
     */
    public void setLogoFromIntent(Intent data) {
        Uri imageUri = data.getData();
        Bitmap bitmap;
        ContentResolver cr = mContext.getContentResolver();
        try {
            ImageView s = activityRootView.findViewById(R.id.losefocus_bt);
            bitmap = BitmapUtils.loadBitmapFromUri(mContext, s.getWidth(), s.getHeight(), imageUri);
            s.setImageBitmap(bitmap);
            // The same app-specific directory is used for bg.jpg in setBackgroundFromUri.
            File rootPath = mContext.getExternalFilesDir(Environment.getDataDirectory().getAbsolutePath());
            String fileName;
            fileName = "logo.png";
            // The fixed name means each new logo overwrites the previous file.
            File file = new File(rootPath.getAbsolutePath(), fileName);
            if (!file.exists()) {
                file.createNewFile();
            }
            FileOutputStream outStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
            outStream.flush();
            outStream.close();

            BrowserSettings.setLogo(file.getAbsolutePath());
            buildLogoItems();
        } catch (Exception e) {
            e.getMessage();
        }
    }


    /**
     * Shows a cancelable wait dialog, then loads the image at the ViewPager's size. Once the
     * bitmap is ready, it saves it, samples two pixels for brightness, stores settings and
     * refreshes the home page. It returns early if startEdit never supplied a root view.
     */
    public void setBackgroundFromUri(Uri imageUri) {
        WaitDialog.show((AppCompatActivity) mContext, "wait...").setCancelable(true);
        if (activityRootView == null) {
            return;
        }
        ViewPager viewPager = activityRootView.findViewById(R.id.vp_homepage);
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Glide.with(mContext)
                            .asBitmap()
                            .listener(new RequestListener<Bitmap>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                    // Returning false lets Glide carry on its normal failure
                                    // handling; nothing here is saved.
                                    return false;
                                }


                                @Override
                                public boolean onResourceReady(Bitmap bitmap, Object o, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                    try {
                                        // Overwrites bg.jpg in the app files directory with
                                        // full-quality JPEG before any setting points at it.
                                        File rootPath = mContext.getExternalFilesDir(Environment.getDataDirectory().getAbsolutePath());
                                        File file = new File(rootPath.getAbsolutePath(), "bg.jpg");
                                        if (!file.exists()) {
                                            file.createNewFile();
                                        }
                                        FileOutputStream outStream = new FileOutputStream(file);
                                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                                        outStream.flush();
                                        outStream.close();

                                        // Brightness of a pixel near the bottom edge and one near the top edge
                                        int top = bitmap.getPixel(3, bitmap.getHeight() - 5);
                                        // Both samples sit at x=3, so the bitmap must be at least
                                        // 4 pixels wide and 5 high; smaller images make getPixel
                                        // throw, and the catch skips the settings even though
                                        // bg.jpg is already written.
                                        int top2 = bitmap.getPixel(3, 2);
                                        int red = Color.red(top);
                                        int green = Color.green(top);
                                        int blue = Color.blue(top);

                                        int red2 = Color.red(top2);
                                        int green2 = Color.green(top2);
                                        int blue2 = Color.blue(top2);
                                        // Weighted sum of 0 to 255 channels; for example, pure
                                        // white gives 255 * (0.299 + 0.578 + 0.114) = 252.7 and
                                        // black gives 0. The result is stored as a string.
                                        double topBrightness = red2 * 0.299 + green2 * 0.578 + blue2 * 0.114;
                                        BookmarkPrefs.setString("HOMEBGTOPV", topBrightness + "");
                                        double brightness = red * 0.299 + green * 0.578 + blue * 0.114;
                                        BookmarkPrefs.setString("HOMEBGV", brightness + "");

                                        // Keeps the raw ARGB of the lower sample; resetBackground
                                        // puts white back in this key.
                                        BookmarkPrefs.setInt("HOMEBGVCOLOR", top);
                                        BrowserSettings.setBg(file.getAbsolutePath());
                                        ((HomeActivity) mContext).homeBgState = 0;
                                        ((HomeActivity) mContext).refreshHomeBackground();
                                        if (DeviceUtils.isEnabled()) {
                                            EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.RELOADHOME));
                                        }
                                        // The tab is rebuilt on the UI thread only if a panel was
                                        // ever inflated; the wait dialog is closed in the same
                                        // step.
                                        if (mRl_editUI != null) {
                                            ((HomeActivity) mContext).runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    TipDialog.dismiss();
                                                    buildBackgroundItems();
                                                }
                                            });
                                        }
                                        // Same delayed handler message as in resetBackground, so
                                        // the home page reacts in the same way for set and reset.
                                        Message message = new Message();
                                        message.arg1 = 0;
                                        message.what = 55;
                                        ((HomeActivity) mContext).mHandler.sendMessageDelayed(message, 200);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    return false;
                                }
                            })
                            .load(imageUri) // 加载图像
                            .apply(new RequestOptions().skipMemoryCache(true).diskCacheStrategy(new DiskCacheStrategy() {
                                @Override
                                public boolean decodeCachedData() {
                                    return false;
                                }

                                @Override
                                public boolean decodeCachedResource() {
                                    return false;
                                }

                                @Override
                                public boolean isDataCacheable(DataSource dataSource) {
                                    return false;
                                }

                                @Override
                                public boolean isResourceCacheable(boolean b, DataSource dataSource, EncodeStrategy encodeStrategy) {
                                    return false;
                                }
                            }))
                            .submit(viewPager.getWidth(), viewPager.getHeight());
                } catch (Exception e) {
                    e.getMessage();
                }
            }
        });

    }

    /**
     * The preview icon is drawn at the stored radius and redrawn as the seek bar moves. The seek
     * bar uses its default maximum of 100, so stored values above 100 are clamped for display. OK
     * saves the progress, rebuilds the icon tab and reloads the home page; Cancel saves nothing.
     */
    private void showRadiusDialog() {
        MessageDialog messageDialog = MessageDialog.build((AppCompatActivity) mContext);
        messageDialog.setMessage(null);
        messageDialog.setTitle(R.string.radius);
        LinearLayout linearLayout = new LinearLayout(mContext);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Padding is given in raw pixels, while the icon size below is converted from dp.
        linearLayout.setPadding(50, 50, 50, 50);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        ImageView iv = new ImageView(mContext);
        int hometran = MmkvPrefs.getInt("HOMERADIUS", 100);
        ImageLoader.getInstance().loadResource(mContext, R.drawable.icon_jxv2, iv, hometran);
        linearLayout.addView(iv, ScreenUtils.dpToPx(48), ScreenUtils.dpToPx(48));
        AppCompatSeekBar seekBar = new AppCompatSeekBar(mContext);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        p.weight = 1;
        linearLayout.addView(seekBar, p);
        seekBar.setProgress(hometran > 100 ? 100 : hometran);

        messageDialog.setOkButton(R.string.sure, new OnDialogButtonClickListener() {
            @Override
            public boolean onClick(BaseDialog baseDialog, View v) {
                MmkvPrefs.putInt("HOMERADIUS", seekBar.getProgress());
                buildIconItems();
                EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.RELOADHOME));
                return false;
            }
        }).setCancelButton(R.string.cancel, new OnDialogButtonClickListener() {
            @Override
            public boolean onClick(BaseDialog baseDialog, View v) {

                return false;
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                ImageLoader.getInstance().loadResource(mContext, R.drawable.icon_jxv2, iv, i);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        messageDialog.setCustomView(linearLayout).show();
    }

    /**
     * Built with ID 129293, so the result goes to the font colour branch; the alpha slider is
     * shown even though the tab's hex label drops alpha.
     */
    private void showFontColorPicker() {
        int panelColor = BrowserSettings.getFsColor();
        ColorPickerDialog colorPickerDialog = ColorPickerDialog.newBuilder()
                .setColor(panelColor)
                .setDialogTitle(R.string.editcolor)
                .setDialogType(0)
                .setShowAlphaSlider(true)
                .setDialogId(129293)
                .setAllowPresets(false)
                .create();
        colorPickerDialog.setColorPickerDialogListener(mPickerDialogListener);
        colorPickerDialog.show(((Activity) mContext).getFragmentManager(), "color-picker-dialog");
    }

    /**
     * Opens on the stored frame colour for the current theme, VIA or QK, and uses ID 129295 so the
     * result goes to the per-theme frame colour branch.
     */
    private void showThemeColorPicker() {
        int kuangColor = BaseApplication.getAppContext().getHomeTheme() == BrowserKernel.VIA.getState() ?
                BrowserSettings.getKuanViaColor() : BrowserSettings.getKuanQkColor();
        ColorPickerDialog colorPickerDialog = ColorPickerDialog.newBuilder()
                .setColor(kuangColor)
                .setDialogTitle(R.string.editcolor)
                .setDialogType(0)
                .setShowAlphaSlider(true)
                .setDialogId(129295)
                .setAllowPresets(false)
                .create();
        colorPickerDialog.setColorPickerDialogListener(mPickerDialogListener);
        colorPickerDialog.show(((Activity) mContext).getFragmentManager(), "color-picker-dialog");
    }


}
