/*
 * Lets the user customise the browser's bottom toolbar in a bottom sheet. initDialog calls
 * buildDialog2, which inflates the layout, applies night colours, wires the controls and then
 * calls refreshPreview to fill the preview row from a JSON id list in MMKV preferences. After that
 * the user can add, delete or bind buttons, pick a button style and title mode, and resize the
 * home component with a slider. Those settings are written to preferences immediately, but the
 * button list is stored only when the user saves. Saving writes the preview's ids in child order
 * as JSON, switches the bottom theme to the custom mode and posts a sticky reload event.
 */
package browser.utils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import browser.ui.activities.AddFunctionDialog;

import app.browser.mode.BrowserKernel;
import app.browser.mode.UaMimicryMode;
import app.menu.SettleMenu;
import app.prefs.BrowserSettings;
import app.prefs.MmkvPrefs;
import app.util.BrowserConfig;
import app.util.ScreenUtils;
import app.util.ToastUtils;

import com.norvanex.modulebase.beans.SettleActivityBean;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.views.pullListView.FloatMenu;
import com.norvanex.modulecolorful.MainCtrolView.BottomView.assembly.ButtonFactory;
import com.norvanex.modulecolorful.MainCtrolView.BottomView.assembly.CenterNeButton;
import com.norvanex.modulecolorful.MainCtrolView.BottomView.assembly.ParentLinerlayout;
import com.norvanex.modulecolorful.MainCtrolView.BottomView.assembly.base.BottomButton;
import com.norvanex.modulecolorful.MainCtrolView.BottomView.assembly.base.BottomComponent;
import com.norvanex.modulecommon.BaseBottomSheet;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulemain.R;

import java.util.HashSet;

/**
 * Sheet whose content view, preview row and home component are shared by every listener created in
 * buildDialog2 and by the helper methods.
 */
public class BottomViewCustomUtil extends BaseBottomSheet {

    /**
     * Preview row of BottomButton children, looked up near the end of buildDialog2; refreshPreview
     * clears and refills it, and the add and delete actions change it.
     */
    private ParentLinerlayout mLlPreview;

    boolean init;
    /**
     * Weight slider whose progress is ten times the home component's weight.
     */
    private SeekBar mSb_title;
    /**
     * Set by refreshPreview to the last BottomComponent child it finds; the two check-box
     * listeners do nothing while it is still null.
     */
    private BottomComponent mReturnHomeTabBtn;
    CallBack mCb;

    /**
     * Only stores the activity in the inherited context field; the view is built later, in
     * initDialog.
     */
    public BottomViewCustomUtil(Activity mContext) {
        this.mContext = mContext;
    }

    /**
     * Falls back to the home theme, clamped to the OLD state when it is above QUARK, unless a
     * BOTTOMVIEWSTYLE value is stored. The result indexes the three-entry style array in
     * buildDialog2.
     */
    private int getBottomViewStyle() {
        int style = BaseApplication.getAppContext().getHomeTheme();
        if (style > BrowserKernel.QUARK.getState()) style = BrowserKernel.OLD.getState();
        return MmkvPrefs.getInt("BOTTOMVIEWSTYLE", style);
    }

    /**
     * Rebuilds the preview for the given style from the stored id list, gives each child a
     * long-press-style menu, then syncs the title row, the weight sum and the slider with the home
     * component.
     */
    private void refreshPreview(int style) {
        int[] ids;
        String sIds_v = MmkvPrefs.getString("BOTTOMVIEWv4", "");
        if (TextUtils.isEmpty(sIds_v)) {
            // Fallback list of five ids used when nothing is stored; its -2 and 26 entries are the
            // ids that get the bind-only menu below.
            ids = new int[]{15, 26, -2, 4, 9};
        } else
            ids = BrowserConfig.getInstance().getGson().fromJson(sIds_v, int[].class);
        // Clearing first keeps repeated calls, made on every style or title-mode change, from
        // stacking a second set of buttons.
        if (mLlPreview.getChildCount() > 0){
            mLlPreview.removeAllViews();
        }
        ButtonFactory.addButtons(ids, mLlPreview, mContext, style);
        for (int i = 0; i < mLlPreview.getChildCount(); i++) {
            View view = mLlPreview.getChildAt(i);
            // Every child is cast to BottomButton, so ButtonFactory must only add that type; the
            // instanceof test just picks out the home component.
            int tagId = ((BottomButton) view).getTagId();
            if (view instanceof BottomComponent) {
                mReturnHomeTabBtn = ((BottomComponent) view);
                // Mode 0 shows the homepage string; modes 1 and 2 both show the literal "http" in
                // the preview.
                if (MmkvPrefs.getInt("BOTTOMTITLEMODE", 0) == 0)
                    mReturnHomeTabBtn.setText(mContext.getString(R.string.homepage));
                else
                    mReturnHomeTabBtn.setText("http");
            }
            // Ids -2 and 26 get a menu with only the bind entry, so they cannot be deleted; every
            // other id gets delete (index 0) and bind (index 1).
            if (tagId != -2 && tagId != 26) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View vv) {
                        new FloatMenu(vv, new String[]{mContext.getString(R.string.delete), mContext.getString(R.string.bind_motation)}, new FloatMenu.OnMenuItemClickListener() {
                            @Override
                            public void onItemClick(int pos) {
                                switch (pos) {
                                    case 0:
                                        removeButton(vv);
                                        break;
                                    case 1:
                                        bindKeyToView(vv);
                                        break;
                                }
                            }
                        }, 2);
                    }
                });
            } else {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new FloatMenu(v, new String[]{mContext.getString(R.string.bind_motation)}, new FloatMenu.OnMenuItemClickListener() {
                            @Override
                            public void onItemClick(int pos) {
                                switch (pos) {
                                    case 0:
                                        bindKeyToView(v);
                                        break;

                                }
                            }
                        }, 2);
                    }
                });
            }
        }
        // The title row holding the weight slider is hidden when the home component is a
        // CenterNeButton.
        View ll_title = mMDrawercontentView.findViewById(R.id.ll_title);
        if (mReturnHomeTabBtn instanceof CenterNeButton) ll_title.setVisibility(View.GONE);
        else ll_title.setVisibility(View.VISIBLE);
        // Each button counts one unit, plus the home component's own weight; for example, five ids
        // with weight 1.5 give a weight sum of 6.5.
        mLlPreview.setWeightSum(ids.length + mReturnHomeTabBtn.getWeight());
        // Inverse of the slider mapping: weight 1.5 becomes progress 15.
        mSb_title.setProgress((int) (mReturnHomeTabBtn.getWeight() * 10));
    }

    /**
     * Order matters: the listeners are attached before mLlPreview is looked up, which is safe
     * because they run only on user action. refreshPreview comes last because it needs the content
     * view, the slider and the preview row.
     */
    private void buildDialog2() {

        mMDrawercontentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_bottoms_custom, null);
        applyNightStyle(mMDrawercontentView);

        TextView tv_title = mMDrawercontentView.findViewById(R.id.tv_title2);

        AppCompatCheckBox cb_match = (AppCompatCheckBox) mMDrawercontentView.findViewById(R.id.cb_match);
        // On the first build this listener runs before refreshPreview has set the home component,
        // so restoring the saved state at the next step only ticks the box.
        cb_match.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mReturnHomeTabBtn != null) {
                    mReturnHomeTabBtn.setFull(isChecked);
                    MmkvPrefs.putBoolean("BOTTOMMATCH", isChecked);
                }
            }
        });
        // setChecked(true) fires the listener above; with the component still null, nothing is
        // written back.
        if (MmkvPrefs.getBoolean("BOTTOMMATCH", false))
            cb_match.setChecked(true);
        AppCompatCheckBox cb_center = (AppCompatCheckBox) mMDrawercontentView.findViewById(R.id.cb_center);
        cb_center.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mReturnHomeTabBtn != null) {
                    mReturnHomeTabBtn.setCenter(isChecked);
                    MmkvPrefs.putBoolean("BOTTOMCENTER", isChecked);
                }
            }
        });
        if (MmkvPrefs.getBoolean("BOTTOMCENTER", false))
            cb_center.setChecked(true);
        final TextView tv_status = mMDrawercontentView.findViewById(R.id.tv_status);

        mSb_title = (SeekBar) mMDrawercontentView.findViewById(R.id.sb_title);
        // Only user drags are saved, so the setProgress call in refreshPreview does not write the
        // weight back.
        mSb_title.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Progress 15 gives weight 1.5. It is stored under BOTTOMWEIGHT, reapplied
                    // through afterAddParent, and the row's weight sum is recomputed from the
                    // current child count.
                    float weight = progress / 10.0f;
                    mReturnHomeTabBtn.setWeight(weight);
                    MmkvPrefs.putFloat("BOTTOMWEIGHT", weight);
                    mReturnHomeTabBtn.afterAddParent();
                    mLlPreview.setWeightSum(mLlPreview.getChildCount() + mReturnHomeTabBtn.getWeight());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Read once here for the status label and the first preview build; the add action reads it
        // again each time.
        int style = getBottomViewStyle();


        final String[] themeString = new String[]{mContext.getString(R.string.uiset_5), mContext.getString(R.string.uiset_6), mContext.getString(R.string.uiset_7)};
        // Style must be 0, 1 or 2 to index this array.
        tv_status.setText(themeString[style]);
        mMDrawercontentView.findViewById(R.id.ll_style).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new FloatMenu(tv_status, themeString, new FloatMenu.OnMenuItemClickListener() {
                    @Override
                    public void onItemClick(int pos) {
                        // The menu position doubles as the style value, so the stored style and
                        // the array stay in step.
                        MmkvPrefs.putInt("BOTTOMVIEWSTYLE", pos);
                        refreshPreview(pos);
                        tv_status.setText(themeString[pos]);
                    }
                }, 2);
            }
        });

        final TextView tv_title_status = mMDrawercontentView.findViewById(R.id.tv_title_status);
        int titleMode = MmkvPrefs.getInt("BOTTOMTITLEMODE", 0);
        // Title modes 0 to 2 map to these labels by index, matching the stored BOTTOMTITLEMODE
        // value.
        final String[] titleString = new String[]{mContext.getString(R.string.webtitle), mContext.getString(R.string.sort_menu_0), "HOST"};
        tv_title_status.setText(titleString[titleMode]);
        mMDrawercontentView.findViewById(R.id.ll_style_title_show_mode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new FloatMenu(tv_title_status, titleString, new FloatMenu.OnMenuItemClickListener() {
                    @Override
                    public void onItemClick(int pos) {
                        MmkvPrefs.putInt("BOTTOMTITLEMODE", pos);
                        // The preview is rebuilt so the home component's text reflects the new
                        // mode.
                        refreshPreview(getBottomViewStyle());
                        tv_title_status.setText(titleString[pos]);
                    }
                }, 2);
            }
        });

        // Save reads the tag ids in current child order, so the saved layout keeps the order shown
        // in the preview.
        mMDrawercontentView.findViewById(R.id.tv_inow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int[] irds_i = new int[mLlPreview.getChildCount()];
                for (int i = 0; i < mLlPreview.getChildCount(); i++) {
                    int id = ((BottomButton) mLlPreview.getChildAt(i)).getTagId();
                    irds_i[i] = id;
                }
                System.out.print(irds_i);
                BrowserSettings.setString("BOTTOMVIEWv4", BrowserConfig.getInstance().getGson().toJson(irds_i));
                // After storing the list, the bottom theme switches to the custom state. The event
                // is posted sticky, so a subscriber that registers later still receives the
                // reload.
                BaseApplication.getAppContext().setBottomTheme(UaMimicryMode.CUSTOM.getState(), true);
                org.greenrobot.eventbus.EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.RELOAOTTOM));
                dismiss();
            }
        });

        mMDrawercontentView.findViewById(R.id.tv_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The close view may be absent from the layout, so it is wired only when found.
        View tv_close = mMDrawercontentView.findViewById(R.id.tv_close);
        if (tv_close != null) {
            tv_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        // Collects the preview's non-zero ids, plus 48 and 49, as ids to exclude, and opens the
        // function picker with them. Id 0 is never excluded, so it can be added more than once.
        mMDrawercontentView.findViewById(R.id.iv_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //剔除已有
                HashSet<Integer> set = new HashSet<>();
                for (int i = 0; i < mLlPreview.getChildCount(); i++) {
                    BottomButton button = (BottomButton) mLlPreview.getChildAt(i);
                    if (button.getTagId() != 0)
                        set.add(button.getTagId());
                }
                set.add(48);
                set.add(49);
                new AddFunctionDialog((Activity) mContext, set, new AddFunctionDialog.SettleListener() {
                    @Override
                    public void onSettleSelected(SettleActivityBean bean) {
                        // More than seven children means eight or more are shown, so no further
                        // button is added.
                        if (mLlPreview.getChildCount() > 7) {
                            ToastUtils.showGlobalToast(mContext.getString(R.string.no_more_place));
                            return;
                        }

                        // Repeats the duplicate check against the live preview, skipping id 0,
                        // which may appear several times.
                        if (bean.getPos() != 0) {
                            for (int i = 0; i < mLlPreview.getChildCount(); i++) {
                                BottomButton button = (BottomButton) mLlPreview.getChildAt(i);
                                if (bean.getPos() == button.getTagId()) {
                                    ToastUtils.showGlobalToast(mContext.getString(R.string.no_same_button));
                                    return;
                                }
                            }
                        }

                        int style = getBottomViewStyle();

                        // New buttons are built in the stored style, so they match the rest of the
                        // preview.
                        View view = ButtonFactory.createButton(bean.getPos(), mContext, style);

                        // Added buttons always get both delete and bind, whatever their id.
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                new FloatMenu(view, new String[]{mContext.getString(R.string.delete), mContext.getString(R.string.bind_motation)}, new FloatMenu.OnMenuItemClickListener() {
                                    @Override
                                    public void onItemClick(int pos) {
                                        switch (pos) {
                                            case 0:
                                                removeButton(view);
                                                break;
                                            case 1:
                                                bindKeyToView(view);
                                                break;
                                        }
                                    }
                                }, 2);
                            }
                        });

                        // The view goes in through addDragView, passed as both arguments, and the
                        // weight sum is recomputed with the new child count.
                        mLlPreview.addDragView(view, view);
                        mLlPreview.setWeightSum(mLlPreview.getChildCount() + mReturnHomeTabBtn.getWeight());
                    }
                }).show();
            }
        });

        mLlPreview = mMDrawercontentView.findViewById(R.id.ll_preview);

        // The preview panel gets a rounded, one-dp stroked background in night or day colours.
        boolean isNight = BaseApplication.getAppContext().getNightModeParent();
        int strokeColor = isNight ? Color.parseColor("#FFFFFF") : Color.parseColor("#1A1A24");
        GradientDrawable panel = new GradientDrawable();
        panel.setColor(isNight ? Color.parseColor("#1C1C26") : Color.parseColor("#FFFFFF"));
        panel.setCornerRadius(ScreenUtils.dpToPx(16));
        panel.setStroke(ScreenUtils.dpToPx(1), strokeColor);
        mLlPreview.setBackground(panel);

        refreshPreview(style);

    }

    /**
     * Runs only in night mode. Each target view is looked up by id and recoloured only if it
     * exists: title, close button, subtitle, preview frame, add button, settings group and cancel
     * button.
     */
    private void applyNightStyle(View contentView) {
        boolean isNight = BaseApplication.getAppContext().getNightModeParent();
        if (!isNight) return;
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.parseColor("#111827"));
        float radius = ScreenUtils.dpToPx(32);
        // Corner radii come in x/y pairs for top-left, top-right, bottom-right and bottom-left, so
        // only the two top corners are rounded.
        bg.setCornerRadii(new float[]{radius, radius, radius, radius, 0, 0, 0, 0});
        contentView.setBackground(bg);
        TextView tvTitle = contentView.findViewById(R.id.tv_title);
        if (tvTitle != null) tvTitle.setTextColor(Color.parseColor("#FFFFFF"));
        View closeView = contentView.findViewById(R.id.tv_close);
        // The close view gets an oval background; if it is a ViewGroup whose first child is an
        // ImageView, that icon is tinted white.
        if (closeView != null) {
            GradientDrawable cb = new GradientDrawable();
            cb.setColor(Color.parseColor("#1F2937"));
            cb.setShape(GradientDrawable.OVAL);
            closeView.setBackground(cb);
            if (closeView instanceof ViewGroup) {
                View child = ((ViewGroup) closeView).getChildAt(0);
                if (child instanceof ImageView) {
                    ((ImageView) child).setColorFilter(Color.parseColor("#FFFFFF"));
                }
            }
        }
        TextView tvSubTitle = contentView.findViewById(R.id.tv_sub_title);
        if (tvSubTitle != null) tvSubTitle.setTextColor(Color.parseColor("#9CA3AF"));
        View preview = contentView.findViewById(R.id.ll_preview);
        // The preview's parent is painted only when it is a FrameLayout.
        if (preview != null && preview.getParent() instanceof View) {
            View parent = (View) preview.getParent();
            if (parent instanceof FrameLayout) {
                GradientDrawable pb = new GradientDrawable();
                pb.setColor(Color.parseColor("#1F2937"));
                pb.setCornerRadius(ScreenUtils.dpToPx(16));
                parent.setBackground(pb);
            }
        }
        View ivAdd = contentView.findViewById(R.id.iv_add);
        if (ivAdd != null) {
            GradientDrawable ab = new GradientDrawable();
            ab.setColor(Color.parseColor("#111827"));
            ab.setCornerRadius(ScreenUtils.dpToPx(16));
            // A 1.5 dp stroke with 6 dp dashes and 4 dp gaps.
            ab.setStroke(ScreenUtils.dpToPx(1.5f), Color.parseColor("#374151"), ScreenUtils.dpToPx(6), ScreenUtils.dpToPx(4));
            ivAdd.setBackground(ab);
        }
        View llStyle = contentView.findViewById(R.id.ll_style);
        // The group holding the style row is painted only when it is a LinearLayout. Its children
        // are then treated by layout height or type.
        if (llStyle != null && llStyle.getParent() instanceof View) {
            View parent = (View) llStyle.getParent();
            if (parent instanceof LinearLayout) {
                GradientDrawable sb = new GradientDrawable();
                sb.setColor(Color.parseColor("#1F2937"));
                sb.setCornerRadius(ScreenUtils.dpToPx(16));
                parent.setBackground(sb);
                ViewGroup container = (ViewGroup) parent;
                for (int i = 0; i < container.getChildCount(); i++) {
                    View child = container.getChildAt(i);
                    ViewGroup.LayoutParams lp = child.getLayoutParams();
                    // Children one dp high, or one to three pixels high, are treated as dividers.
                    // Child LinearLayouts get white text, except the two status labels, which are
                    // grey.
                    if (lp != null && lp.height == ScreenUtils.dpToPx(1)) {
                        child.setBackgroundColor(Color.parseColor("#374151"));
                    } else if (lp != null && (lp.height == 1 || lp.height == 2 || lp.height == 3)) {
                        child.setBackgroundColor(Color.parseColor("#374151"));
                    } else if (child instanceof LinearLayout) {
                        LinearLayout itemLayout = (LinearLayout) child;
                        for (int j = 0; j < itemLayout.getChildCount(); j++) {
                            View v = itemLayout.getChildAt(j);
                            if (v instanceof TextView) {
                                TextView tv = (TextView) v;
                                if (tv.getId() == R.id.tv_status || tv.getId() == R.id.tv_title_status) {
                                    tv.setTextColor(Color.parseColor("#9CA3AF"));
                                } else {
                                    tv.setTextColor(Color.parseColor("#FFFFFF"));
                                }
                            }
                        }
                    }
                }
            }
        }
        // The cancel button gets a rounded grey background with white text.
        TextView tvCancle = contentView.findViewById(R.id.tv_cancle);
        if (tvCancle != null) {
            GradientDrawable cd = new GradientDrawable();
            cd.setColor(Color.parseColor("#374151"));
            cd.setCornerRadius(ScreenUtils.dpToPx(24));
            tvCancle.setBackground(cd);
            tvCancle.setTextColor(Color.parseColor("#FFFFFF"));
        }
    }

    /**
     * Maps the button's tag id through SettleMenu.mapActionId and opens the key-binding menu for
     * it, labelled with the button's tag name.
     */
    private void bindKeyToView(View view) {
        BottomButton pr = (BottomButton) view;
        int id = pr.getTagId();
        String name = pr.getTagName();
        BottomKeyUtil.getInstance((Activity) mContext).showMenu(SettleMenu.mapActionId(id), name);
    }

    /**
     * Removing a child changes the count, so the weight sum is recomputed the same way as after an
     * add.
     */
    private void removeButton(View view) {
        mLlPreview.removeView(view);
        mLlPreview.setWeightSum(mLlPreview.getChildCount() + mReturnHomeTabBtn.getWeight());
    }

    /**
     * The content view is built before buildDialog runs, and init is then marked true. Once the
     * sheet is dismissed, the inherited mInstance field is cleared.
     */
    @Override
    public void initDialog() {
        buildDialog2();
        buildDialog();
        init = true;
        mBuild.onDismissListener(new per.goweii.anylayer.Layer.OnDismissListener() {
            @Override
            public void onDismissing(per.goweii.anylayer.Layer layer) {

            }

            @Override
            public void onDismissed(per.goweii.anylayer.Layer layer) {
                mInstance = null;
            }
        });
    }

    /**
     * Delegates to the base sheet.
     */
    public void show() {
        super.show();
    }

    /**
     * Declares no methods.
     */
    public interface CallBack {

    }
}
