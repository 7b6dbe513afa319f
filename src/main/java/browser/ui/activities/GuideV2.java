/*
 * Runs a three-page first-run guide inside a full-screen dialog: privacy consent, an intermediate
 * page, then initial browser settings. show or display builds the dialog and wires a ViewPager2
 * whose page-change callback drives a row of indicator dots, while page buttons advance the pager
 * through nextPage. Swiping and the dots stay off until the first page's next button is pressed,
 * and that press also calls the finish listener. The last page's finish button saves the startup
 * choice and calls dismiss, which writes the guide flag, unregisters the callback and closes the
 * dialog.
 */
package browser.ui.activities;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.utils.SettingsCache;
import com.norvanex.modulemain.R;

import per.goweii.anylayer.AnyLayer;
import app.prefs.BrowserSettings;
import app.prefs.MmkvPrefs;
import app.util.ActivityLauncher;
import custom.PrivacyBackupHelper;
import per.goweii.anylayer.Layer;
import per.goweii.anylayer.dialog.DialogLayer;

import java.util.ArrayList;
import java.util.Arrays;

import org.angmarch.views.NiceSpinner;

public class GuideV2 {

    /**
     * Page order is the array order; the adapter uses each layout id both as the view type and as
     * the key for choosing which bind method runs.
     */
    private static final int[] stepLayouts = {
            R.layout.item_guide_v2_step1,
            R.layout.item_guide_v2_step2,
            R.layout.item_guide_v2_step3
    };

    private final Context context;
    private DialogLayer dialog;
    private ViewPager2 pager;
    private LinearLayout dotsLayout;
    private GuidePagerAdapter pagerAdapter;
    private OnFinishListener finishListener;
    private int dotHeight;
    private int inactiveDotWidth;
    private int activeDotWidth;
    /**
     * Index of the dot drawn as active, where -1 means none yet; setupDots restores -1 so that its
     * setCurrentPage(0) call is not skipped as a repeat.
     */
    private int currentPage = -1;
    private int dotMargin;
    private ViewPager2.OnPageChangeCallback pageChangeCallback;

    public interface OnFinishListener {
        void onFinish();
    }

    public GuideV2(Context context) {
        this.context = context;
    }

    /**
     * Converts dp to pixels, rounding to the nearest pixel: at density 1.5, dp(3) is 4.5 plus 0.5,
     * truncated to 5.
     */
    private int dp(int value) {
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Rebuilds the dot row from scratch with every dot inactive and narrow, then activates dot 0
     * without animation.
     */
    private void setupDots(int count) {
        activeDotWidth = dp(16);
        inactiveDotWidth = dp(8);
        dotHeight = dp(8);
        dotMargin = dp(4);
        currentPage = -1;

        dotsLayout.removeAllViews();
        for (int i = 0; i < count; i++) {
            View dot = new View(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(inactiveDotWidth, dotHeight);
            params.setMargins(dotMargin, 0, dotMargin, 0);
            dot.setLayoutParams(params);
            dot.setBackgroundResource(R.drawable.dot_inactive);
            dot.setAlpha(0.55f);
            dotsLayout.addView(dot);
        }
        setCurrentPage(0, false);
    }

    /**
     * Requires layout params already set on the dot, as setupDots does; skipping an unchanged
     * width avoids a needless relayout.
     */
    private void setDotWidth(View dot, int width) {
        ViewGroup.LayoutParams params = dot.getLayoutParams();
        if (params.width == width) {
            return;
        }
        params.width = width;
        dot.setLayoutParams(params);
    }

    public static void show(Context context, OnFinishListener finishListener) {
        GuideV2 guideV2 = new GuideV2(context);
        guideV2.finishListener = finishListener;
        guideV2.display();
    }

    private void updateDot(int index, boolean active, boolean animate) {
        // The -1 passed as the old page on the first activation lands here and is ignored.
        if (index < 0 || index >= dotsLayout.getChildCount()) {
            return;
        }

        View dot = dotsLayout.getChildAt(index);
        // Cancels any running fade first, so an earlier animation cannot finish later and
        // overwrite the new alpha.
        dot.animate().cancel();
        dot.setBackgroundResource(active ? R.drawable.dot_active : R.drawable.dot_inactive);
        setDotWidth(dot, active ? activeDotWidth : inactiveDotWidth);
        float alpha = active ? 1.0f : 0.55f;
        if (animate) {
            dot.animate().alpha(alpha).setDuration(160).start();
        } else {
            dot.setAlpha(alpha);
        }
    }

    private void selectPage(int index) {
        setCurrentPage(index, true);
    }

    private void setCurrentPage(int index, boolean animate) {
        int count = dotsLayout.getChildCount();
        // Out-of-range and repeat selections change nothing, so a callback for the page already
        // shown leaves the dots as they are.
        if (index < 0 || index >= count || index == currentPage) {
            return;
        }

        int oldPage = currentPage;
        currentPage = index;
        // The old dot is shrunk before the new one is widened; together the two calls move the
        // highlight from one dot to the other.
        updateDot(oldPage, false, animate);
        updateDot(index, true, animate);
    }

    public void dismiss() {
        // The flag is written before anything else, so it is stored even when the dialog was never
        // shown.
        MmkvPrefs.putBoolean("SHOWGUIDEv2", false);
        if (pager != null && pageChangeCallback != null) {
            pager.unregisterOnPageChangeCallback(pageChangeCallback);
            pageChangeCallback = null;
        }
        // Clearing the field before dismissing means a second dismiss call, including one made
        // while the first is closing the dialog, finds null and does nothing.
        Layer dialogToClose = dialog;
        dialog = null;
        if (dialogToClose != null) {
            dialogToClose.dismiss();
        }
    }

    public void nextPage() {
        // Before display has run there is no pager or adapter, so the call is ignored.
        if (pager == null || pagerAdapter == null) {
            return;
        }
        int currentItem = pager.getCurrentItem();
        // Stops on the last page: with three pages, item 1 moves to 2 and item 2 stays where it
        // is.
        if (currentItem < pagerAdapter.getItemCount() - 1) {
            pager.setCurrentItem(currentItem + 1);
        }
    }

    /**
     * 显示新手向导
     */
    public void display() {
        // The dialog cannot be closed by touching outside it or pressing back, so the user leaves
        // it through the page buttons or the disagree link.
        DialogLayer layer = AnyLayer.dialog(context)
                .contentView(R.layout.activity_guide_v2)
                .backgroundColorInt(-1)
                .cancelableOnTouchOutside(false)
                .cancelableOnClickKeyBack(false);

        dialog = layer;
        // The dialog is shown before getContentView() is read, and the view lookups below depend on
        // what getContentView() returns.
        layer.show();

        View dialogView = dialog.getContentView();

        pager = dialogView.findViewById(R.id.vp_guide);
        dotsLayout = dialogView.findViewById(R.id.ll_dots);
        // The dots stay hidden and swiping stays off until the consent page's next button turns
        // both on.
        dotsLayout.setVisibility(View.GONE);

        pagerAdapter = new GuidePagerAdapter(stepLayouts);
        pager.setAdapter(pagerAdapter);
        // With a limit of length minus one, every other page is kept created beside the current
        // one, so the settings page keeps its views while the user moves between pages.
        pager.setOffscreenPageLimit(stepLayouts.length - 1);
        pager.setUserInputEnabled(false);

        setupDots(stepLayouts.length);

        // Keeps the dots in step with the pager whether it moves by a swipe or by nextPage.
        pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                selectPage(position);
            }
        };
        pager.registerOnPageChangeCallback(pageChangeCallback);
    }

    private class GuidePagerAdapter extends RecyclerView.Adapter<GuidePagerAdapter.GuidePageHolder> {
        private final int[] layoutIds;

        public GuidePagerAdapter(int[] layoutIds) {
            this.layoutIds = layoutIds;
        }

        @Override
        public int getItemViewType(int position) {
            // Returning the layout id as the view type lets onCreateViewHolder inflate it directly
            // and keeps a holder of one step from being reused for another.
            return layoutIds[position];
        }

        @NonNull
        @Override
        public GuidePageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
            return new GuidePageHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull GuidePageHolder holder, int position) {
            int layoutId = layoutIds[position];
            if (layoutId == R.layout.item_guide_v2_step1) {
                bindStepOne(holder.itemView);
            } else if (layoutId == R.layout.item_guide_v2_step2) {
                bindStepTwo(holder.itemView);
            } else if (layoutId == R.layout.item_guide_v2_step3) {
                bindStepThree(holder.itemView);
            }
        }

        @Override
        public int getItemCount() {
            return layoutIds.length;
        }

        private void bindStepOne(View pageView) {
            Button btnNext = pageView.findViewById(R.id.btn_next);
            // Agreeing calls the finish listener, shows the dots, enables swiping and moves to the
            // second page, in that order.
            btnNext.setOnClickListener(v -> {
                if (finishListener != null) {
                    finishListener.onFinish();
                }
                dotsLayout.setVisibility(View.VISIBLE);
                pager.setUserInputEnabled(true);
                nextPage();
            });

            TextView textview_xieyi = pageView.findViewById(R.id.tv_privacy_policy);
            TextView tv_disagree = pageView.findViewById(R.id.tv_disagree);
            // Declining quits the whole app instead of closing only the dialog.
            tv_disagree.setOnClickListener(v -> BaseApplication.getAppContext().quit());

            String xieyi = context.getResources().getString(R.string.yinsi_dialog);
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            // If the string has no brackets, a start of -1 makes setSpan throw; the catch keeps
            // the already appended text, so it still shows without links.
            try {
                spannableStringBuilder.append(xieyi);
                // Each span runs from a 《 to its 》 inclusive, using the first and the last bracket
                // pair: in "a《X》b《Y》" the first span covers indexes 1 to 4 and the second 5 to 8.
                int firstStart = xieyi.indexOf("《");
                int firstEnd = xieyi.indexOf("》") + 1;
                spannableStringBuilder.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        ActivityLauncher.startLightSysApp(context, PrivacyBackupHelper.getServiceUrl()
                                , context.getResources().getString(R.string.service_xy));
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(context.getResources().getColor(R.color.dialogButtonIOSNormal));
                        ds.setUnderlineText(false);
                    }
                }, firstStart, firstEnd, 0);

                int secondStart = xieyi.lastIndexOf("《");
                int secondEnd = xieyi.lastIndexOf("》") + 1;
                spannableStringBuilder.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        ActivityLauncher.startLightSysApp(context, PrivacyBackupHelper.getPrivacyUrl()
                                , context.getResources().getString(R.string.yinsi));
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(context.getResources().getColor(R.color.dialogButtonIOSNormal));
                        ds.setUnderlineText(false);
                    }
                }, secondStart, secondEnd, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // LinkMovementMethod routes taps on the text to the ClickableSpans; without it the
            // links would not react.
            textview_xieyi.setMovementMethod(LinkMovementMethod.getInstance());
            textview_xieyi.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE);
        }

        private void bindStepTwo(View pageView) {
            Button btnNext = pageView.findViewById(R.id.btn_next);
            btnNext.setOnClickListener(v -> nextPage());
        }

        private void bindStepThree(View pageView) {
            SwitchCompat swSmartPlayer = pageView.findViewById(R.id.sw_smart_player);
            SwitchCompat swGestures = pageView.findViewById(R.id.sw_gestures);
            NiceSpinner spAutoStore = pageView.findViewById(R.id.sp_startup);
            SeekBar sbTextSize = pageView.findViewById(R.id.sb_text_size);
            TextView tvTextSizeDesc = pageView.findViewById(R.id.tv_text_size_desc);
            Button btnFinish = pageView.findViewById(R.id.btn_finish);

            // The switches, spinner and seek bar get their stored values before any listener is
            // attached, so loading them writes nothing back.
            swSmartPlayer.setChecked(SettingsCache.getInstance().isInsteadMode());
            // Reloads the gesture mode from stored settings before the switch reads it; the false
            // argument is passed to setGoBackMode (no second write).
            SettingsCache.getInstance().setGoBackMode(BrowserSettings.getGoBackMode(), false);
            swGestures.setChecked(SettingsCache.getInstance().isGestureEnabled());

            // The four labels are in index order, and the stored auto-store mode selects one of
            // them by index.
            spAutoStore.attachDataSource(new ArrayList<>(Arrays.asList(context.getString(R.string.qidong_0), context.getString(R.string.qidong_1), context.getString(R.string.qidong_2), context.getString(R.string.Automatically_recover_to_background))));
            spAutoStore.setSelectedIndex(BrowserSettings.getAutoStoreMode());

            SwitchCompat swFollowSystem = pageView.findViewById(R.id.sw_follow_system);
            LinearLayout llCustomFontSize = pageView.findViewById(R.id.ll_custom_font_size);

            // When disableTracking returns false, the follow-system switch and its label are
            // hidden and following is forced off, so the custom size row is shown.
            boolean systemFontAvailable = PrivacyBackupHelper.disableTracking();
            boolean followSystem = MmkvPrefs.getBoolean("fontsizewhithsys", true);
            if (!systemFontAvailable) {
                swFollowSystem.setVisibility(View.GONE);
                pageView.findViewById(R.id.tv_with_sys).setVisibility(View.GONE);
                followSystem = false;
            }
            swFollowSystem.setChecked(followSystem);

            llCustomFontSize.setVisibility(followSystem ? View.GONE : View.VISIBLE);
            float fontScale = MmkvPrefs.getFloat("fontsizev2", 1f);
            // A one-element array, so the lambdas and listener below can update the percent. A
            // stored scale of 1.2 gives 120 percent and a bar position of 70, since the bar
            // position is the percent minus 50.
            final int[] fontSizeProgress = {(int) (fontScale * 100)};
            sbTextSize.setProgress(fontSizeProgress[0] - 50);
            tvTextSizeDesc.setText(context.getString(R.string.guide_v2_step3_text_size_current, fontSizeProgress[0]));
            // The preview size is 13 times the stored scale, so a scale of 1.2 gives 15.6.
            tvTextSizeDesc.setTextSize(fontScale * 13f);

            swSmartPlayer.setOnCheckedChangeListener((buttonView, isChecked) -> SettingsCache.getInstance().setInsteadMode(isChecked));
            // A checked switch maps to go-back mode 1 and an unchecked one to 0.
            swGestures.setOnCheckedChangeListener((buttonView, isChecked) -> SettingsCache.getInstance().setGoBackMode(isChecked ? 1 : 0, true));

            swFollowSystem.setOnCheckedChangeListener((buttonView, isChecked) -> {
                MmkvPrefs.putBoolean("fontsizewhithsys", isChecked);
                // Turning following on resets the stored scale to 1, the bar to 50 (100 percent)
                // and the preview to 13; turning it off only reveals the size row.
                if (isChecked) {
                    llCustomFontSize.setVisibility(View.GONE);
                    MmkvPrefs.putFloat("fontsizev2", 1f);
                    sbTextSize.setProgress(50);

                    tvTextSizeDesc.setText(context.getString(R.string.guide_v2_step3_text_size_current, 100));
                    tvTextSizeDesc.setTextSize(13f);
                } else {
                    llCustomFontSize.setVisibility(View.VISIBLE);
                }
            });

            // Only the startup choice is saved here; the other settings were saved as they
            // changed.
            btnFinish.setOnClickListener(v -> {
                MmkvPrefs.putInt("autostorev2", spAutoStore.getSelectedIndex());
                GuideV2.this.dismiss();
            });

            sbTextSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only user drags update the preview, so setProgress calls made in code leave
                    // it and the percent unchanged. Example: bar position 30 gives 80 percent and
                    // a preview size of 10.4.
                    if (fromUser) {
                        fontSizeProgress[0] = progress + 50;
                        float scale = fontSizeProgress[0] / 100f;
                        tvTextSizeDesc.setText(context.getString(R.string.guide_v2_step3_text_size_current, fontSizeProgress[0]));
                        tvTextSizeDesc.setTextSize(13f * scale);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // The scale is saved once the drag ends, and picking a size by hand also
                    // stores following the system as off.
                    MmkvPrefs.putFloat("fontsizev2", fontSizeProgress[0] / 100f);
                    MmkvPrefs.putBoolean("fontsizewhithsys", false);
                }
            });
        }

        class GuidePageHolder extends RecyclerView.ViewHolder {
            public GuidePageHolder(@NonNull View itemView) {
                super(itemView);
            }
        }
    }
}
