/*
 * Shows a print-settings panel that lets the user pick a paper size and a colour mode for PDF
 * output, then saves both choices through BookmarkPrefs. The constructor inflates the layout,
 * sizes the window and fills both spinners with their saved selections. show() attaches the root
 * view straight to the WindowManager and fades the content in, and dismiss() fades it out and
 * removes the view when the animation ends. The animating flag keeps show and dismiss from
 * overlapping, and cancelable decides whether the back key is handled and consumed. Confirming
 * writes the spinner indices and the colour constant to preferences before closing; cancelling
 * only closes.
 */
package com.norvanex.moduleuser.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.print.PrintAttributes;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.norvanex.moduleuser.R;

import java.util.ArrayList;
import java.util.List;

import app.prefs.BookmarkPrefs;
import app.util.ScreenUtils;

/**
 * Not an Android Dialog: it manages its own view in the window manager, so attaching, removing,
 * focus and back-key handling are all done by hand here.
 */
public class PdfPrintDialog {

    private ViewGroup contentView;
    private Spinner paperSizeSpinner;
    private Spinner colorSpinner;
    private Activity activity;
    /**
     * True from the start of a show or dismiss until its animation ends, or until show fails;
     * while it is true, further show and dismiss calls do nothing.
     */
    private boolean animating;
    private ViewGroup rootView;
    private WindowManager windowManager;
    private final int animDuration = 200;
    private WindowManager.LayoutParams windowParams;
    /**
     * Set true by show and false as soon as dismiss starts, so the back key stops being handled
     * and consumed while the panel fades out.
     */
    private boolean cancelable;
    /**
     * Bottom margin given to the content view in initViews, which keeps the panel that far above
     * the bottom of its window.
     */
    private int bottomMargin;
    /**
     * Subtracted from the full screen height to get the window height in initViews.
     */
    private int heightOffset;

    // 颜色模式：1为灰度(黑白)，2为彩色
    int[] colorModes = { PrintAttributes.COLOR_MODE_MONOCHROME, PrintAttributes.COLOR_MODE_COLOR };

    /**
     * Spinner labels; a position in this array is what gets stored as the paper preference, so
     * reordering entries changes what saved indices mean.
     */
    String[] paperSizeNames; // 纸张尺寸名称
    int[] paperSizeIds = { -1, 0, 1, 2 };

    // 当前选择的纸张尺寸和颜色模式索引
    int paperIndex = 0;
    /**
     * colorIndex selects from colorModes, so it must stay 0 or 1: 0 gives COLOR_MODE_MONOCHROME
     * and 1 gives COLOR_MODE_COLOR.
     */
    int colorIndex = 0;

    /**
     * Builds the panel right away, so the Activity must have a usable context and window service
     * when this runs; nothing is shown until show() is called.
     */
    public PdfPrintDialog(Activity activity, int bottomMargin, int heightOffset) {
        this.activity = activity;

        // 初始化纸张尺寸名称数组
        paperSizeNames = new String[] {
                activity.getResources().getString(R.string.mediasize_iso_a0),
                activity.getResources().getString(R.string.mediasize_iso_a1),
                activity.getResources().getString(R.string.mediasize_iso_a2),
                activity.getResources().getString(R.string.mediasize_iso_a3),
                activity.getResources().getString(R.string.mediasize_iso_a4),
                activity.getResources().getString(R.string.mediasize_iso_a5),
                activity.getResources().getString(R.string.mediasize_iso_a6),
                activity.getResources().getString(R.string.mediasize_iso_a7),
                activity.getResources().getString(R.string.mediasize_iso_a8),
                activity.getResources().getString(R.string.mediasize_iso_a9),
                activity.getResources().getString(R.string.mediasize_iso_a10),
                activity.getResources().getString(R.string.mediasize_iso_b0),
                activity.getResources().getString(R.string.mediasize_iso_b1),
                activity.getResources().getString(R.string.mediasize_iso_b2),
                activity.getResources().getString(R.string.mediasize_iso_b3),
                activity.getResources().getString(R.string.mediasize_iso_b4),
                activity.getResources().getString(R.string.mediasize_iso_b5),
                activity.getResources().getString(R.string.mediasize_iso_b6),
                activity.getResources().getString(R.string.mediasize_iso_b7),
                activity.getResources().getString(R.string.mediasize_iso_b8),
                activity.getResources().getString(R.string.mediasize_iso_b9),
                activity.getResources().getString(R.string.mediasize_iso_b10),
                activity.getResources().getString(R.string.mediasize_iso_c0),
                activity.getResources().getString(R.string.mediasize_iso_c1),
                activity.getResources().getString(R.string.mediasize_iso_c2),
                activity.getResources().getString(R.string.mediasize_iso_c3),
                activity.getResources().getString(R.string.mediasize_iso_c4),
                activity.getResources().getString(R.string.mediasize_iso_c5),
                activity.getResources().getString(R.string.mediasize_iso_c6),
                activity.getResources().getString(R.string.mediasize_iso_c7),
                activity.getResources().getString(R.string.mediasize_iso_c8),
                activity.getResources().getString(R.string.mediasize_iso_c9),
                activity.getResources().getString(R.string.mediasize_iso_c10),
                activity.getResources().getString(R.string.mediasize_na_letter),
                activity.getResources().getString(R.string.mediasize_na_legal),
                activity.getResources().getString(R.string.mediasize_na_ledger),
                activity.getResources().getString(R.string.mediasize_na_tabloid),
                activity.getResources().getString(R.string.mediasize_na_index_3x5),
                activity.getResources().getString(R.string.mediasize_na_index_4x6),
                activity.getResources().getString(R.string.mediasize_na_index_5x8),
                activity.getResources().getString(R.string.mediasize_na_monarch),
                activity.getResources().getString(R.string.mediasize_na_quarto),
                activity.getResources().getString(R.string.mediasize_na_foolscap),
                activity.getResources().getString(R.string.mediasize_chinese_roc_8k),
                activity.getResources().getString(R.string.mediasize_chinese_roc_16k),
                activity.getResources().getString(R.string.mediasize_chinese_prc_1),
                activity.getResources().getString(R.string.mediasize_chinese_prc_2),
                activity.getResources().getString(R.string.mediasize_chinese_prc_3),
                activity.getResources().getString(R.string.mediasize_chinese_prc_4),
                activity.getResources().getString(R.string.mediasize_chinese_prc_5),
                activity.getResources().getString(R.string.mediasize_chinese_prc_6),
                activity.getResources().getString(R.string.mediasize_chinese_prc_7),
                activity.getResources().getString(R.string.mediasize_chinese_prc_8),
                activity.getResources().getString(R.string.mediasize_chinese_prc_9),
                activity.getResources().getString(R.string.mediasize_chinese_prc_10),
                activity.getResources().getString(R.string.mediasize_chinese_prc_16k),
                activity.getResources().getString(R.string.mediasize_chinese_om_pa_kai),
                activity.getResources().getString(R.string.mediasize_chinese_om_dai_pa_kai),
                activity.getResources().getString(R.string.mediasize_chinese_om_jurro_ku_kai),
                activity.getResources().getString(R.string.mediasize_japanese_jis_b10),
                activity.getResources().getString(R.string.mediasize_japanese_jis_b9),
                activity.getResources().getString(R.string.mediasize_japanese_jis_b8),
                activity.getResources().getString(R.string.mediasize_japanese_jis_b7),
                activity.getResources().getString(R.string.mediasize_japanese_jis_b6),
                activity.getResources().getString(R.string.mediasize_japanese_jis_b5),
                activity.getResources().getString(R.string.mediasize_japanese_jis_b4),
                activity.getResources().getString(R.string.mediasize_japanese_jis_b3),
                activity.getResources().getString(R.string.mediasize_japanese_jis_b2),
                activity.getResources().getString(R.string.mediasize_japanese_jis_b1),
                activity.getResources().getString(R.string.mediasize_japanese_jis_b0),
                activity.getResources().getString(R.string.mediasize_japanese_jis_exec),
                activity.getResources().getString(R.string.mediasize_japanese_chou4),
                activity.getResources().getString(R.string.mediasize_japanese_chou3),
                activity.getResources().getString(R.string.mediasize_japanese_chou2),
                activity.getResources().getString(R.string.mediasize_japanese_hagaki),
                activity.getResources().getString(R.string.mediasize_japanese_oufuku),
                activity.getResources().getString(R.string.mediasize_japanese_kahu),
                activity.getResources().getString(R.string.mediasize_japanese_kaku2),
                activity.getResources().getString(R.string.mediasize_japanese_you4)
        };

        List<PrintAttributes.MediaSize> list = new ArrayList<>();
        list.add(PrintAttributes.MediaSize.UNKNOWN_PORTRAIT);
        list.add(PrintAttributes.MediaSize.UNKNOWN_LANDSCAPE);
        list.add(PrintAttributes.MediaSize.ISO_A0);
        list.add(PrintAttributes.MediaSize.ISO_A1);
        list.add(PrintAttributes.MediaSize.ISO_A2);
        list.add(PrintAttributes.MediaSize.ISO_A3);
        list.add(PrintAttributes.MediaSize.ISO_A4);
        list.add(PrintAttributes.MediaSize.ISO_A5);
        list.add(PrintAttributes.MediaSize.ISO_A6);
        list.add(PrintAttributes.MediaSize.ISO_A7);
        list.add(PrintAttributes.MediaSize.ISO_A8);
        list.add(PrintAttributes.MediaSize.ISO_A9);
        list.add(PrintAttributes.MediaSize.ISO_A10);
        list.add(PrintAttributes.MediaSize.ISO_B0);
        list.add(PrintAttributes.MediaSize.ISO_B1);
        list.add(PrintAttributes.MediaSize.ISO_B2);
        list.add(PrintAttributes.MediaSize.ISO_B3);
        list.add(PrintAttributes.MediaSize.ISO_B4);
        list.add(PrintAttributes.MediaSize.ISO_B5);
        list.add(PrintAttributes.MediaSize.ISO_B6);
        list.add(PrintAttributes.MediaSize.ISO_B7);
        list.add(PrintAttributes.MediaSize.ISO_B8);
        list.add(PrintAttributes.MediaSize.ISO_B9);
        list.add(PrintAttributes.MediaSize.ISO_B10);
        list.add(PrintAttributes.MediaSize.ISO_C0);
        list.add(PrintAttributes.MediaSize.ISO_C1);
        list.add(PrintAttributes.MediaSize.ISO_C2);
        list.add(PrintAttributes.MediaSize.ISO_C3);
        list.add(PrintAttributes.MediaSize.ISO_C4);
        list.add(PrintAttributes.MediaSize.ISO_C5);
        list.add(PrintAttributes.MediaSize.ISO_C6);
        list.add(PrintAttributes.MediaSize.ISO_C7);
        list.add(PrintAttributes.MediaSize.ISO_C8);
        list.add(PrintAttributes.MediaSize.ISO_C9);
        list.add(PrintAttributes.MediaSize.ISO_C10);
        list.add(PrintAttributes.MediaSize.NA_LETTER);
        list.add(PrintAttributes.MediaSize.NA_LEGAL);
        list.add(PrintAttributes.MediaSize.NA_LEDGER);
        list.add(PrintAttributes.MediaSize.NA_TABLOID);
        list.add(PrintAttributes.MediaSize.NA_INDEX_3X5);
        list.add(PrintAttributes.MediaSize.NA_INDEX_4X6);
        list.add(PrintAttributes.MediaSize.NA_INDEX_5X8);
        list.add(PrintAttributes.MediaSize.NA_MONARCH);
        list.add(PrintAttributes.MediaSize.NA_QUARTO);
        list.add(PrintAttributes.MediaSize.NA_FOOLSCAP);
        list.add(PrintAttributes.MediaSize.ROC_8K);
        list.add(PrintAttributes.MediaSize.ROC_16K);
        list.add(PrintAttributes.MediaSize.PRC_1);
        list.add(PrintAttributes.MediaSize.PRC_2);
        list.add(PrintAttributes.MediaSize.PRC_3);
        list.add(PrintAttributes.MediaSize.PRC_4);
        list.add(PrintAttributes.MediaSize.PRC_5);
        list.add(PrintAttributes.MediaSize.PRC_6);
        list.add(PrintAttributes.MediaSize.PRC_7);
        list.add(PrintAttributes.MediaSize.PRC_8);
        list.add(PrintAttributes.MediaSize.PRC_9);
        list.add(PrintAttributes.MediaSize.PRC_10);
        list.add(PrintAttributes.MediaSize.PRC_16K);
        list.add(PrintAttributes.MediaSize.OM_PA_KAI);
        list.add(PrintAttributes.MediaSize.OM_DAI_PA_KAI);
        list.add(PrintAttributes.MediaSize.OM_JUURO_KU_KAI);
        list.add(PrintAttributes.MediaSize.JIS_B10);
        list.add(PrintAttributes.MediaSize.JIS_B9);
        list.add(PrintAttributes.MediaSize.JIS_B8);
        list.add(PrintAttributes.MediaSize.JIS_B7);
        list.add(PrintAttributes.MediaSize.JIS_B6);
        list.add(PrintAttributes.MediaSize.JIS_B5);
        list.add(PrintAttributes.MediaSize.JIS_B4);
        list.add(PrintAttributes.MediaSize.JIS_B3);
        list.add(PrintAttributes.MediaSize.JIS_B2);
        list.add(PrintAttributes.MediaSize.JIS_B1);
        list.add(PrintAttributes.MediaSize.JIS_B0);
        list.add(PrintAttributes.MediaSize.JIS_EXEC);
        list.add(PrintAttributes.MediaSize.JPN_CHOU4);
        list.add(PrintAttributes.MediaSize.JPN_CHOU3);
        list.add(PrintAttributes.MediaSize.JPN_CHOU2);
        list.add(PrintAttributes.MediaSize.JPN_HAGAKI);
        list.add(PrintAttributes.MediaSize.JPN_OUFUKU);
        list.add(PrintAttributes.MediaSize.JPN_KAHU);
        list.add(PrintAttributes.MediaSize.JPN_KAKU2);
        list.add(PrintAttributes.MediaSize.JPN_YOU4);

        // Both offsets are stored before initViews runs because initViews reads them to set the
        // content margin and the window height; moving these assignments below that call would use
        // zeros.
        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        this.bottomMargin = bottomMargin;
        this.heightOffset = heightOffset;

        // Runs before setupSpinners, which reads the saved paper and colour indices through
        // BookmarkPrefs.
        BookmarkPrefs.migrateFromPrefs(activity);

        // initViews must come first, since it looks up the two spinners that setupSpinners then
        // fills.
        initViews();
        setupSpinners();
    }

    /**
     * Fills both spinners and restores their last saved positions, keeping paperIndex and
     * colorIndex in step with whatever the user picks.
     */
    private void setupSpinners() {
        // 设置纸张尺寸选择器
        ArrayAdapter<String> paperAdapter = new ArrayAdapter<>(activity,
                android.R.layout.simple_spinner_item, paperSizeNames);
        paperAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        paperSizeSpinner.setAdapter(paperAdapter);
        // The listener is attached before setSelection so the restored position also reaches
        // paperIndex when the spinner reports its selection.
        paperSizeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only the position is kept; it is turned into stored preferences only when the
                // confirm button is clicked.
                paperIndex = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // With no saved value the default is 4, which is the fifth label, mediasize_iso_a4 (a0,
        // a1, a2, a3, a4).
        paperSizeSpinner.setSelection(BookmarkPrefs.getInt("USERPREFERENCE_pdf_zhiv2", 4)); // 默认A4


        // Order matches colorModes: position 0 is black and white and position 1 is colour.
        String[] colorNames = new String[] {
                activity.getString(R.string.blackwhite),
                activity.getString(R.string.colorful)
        };
        ArrayAdapter<String> colorAdapter = new ArrayAdapter<>(activity,
                android.R.layout.simple_spinner_item, colorNames);
        // Unlike the paper spinner, no drop-down layout is set here, so the drop-down rows use the
        // adapter's item layout.
        colorSpinner.setAdapter(colorAdapter);
        colorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                colorIndex = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Restores the saved index rather than the saved colour constant; with no saved value it
        // starts at 1, colour.
        colorSpinner.setSelection(BookmarkPrefs.getInt("USERPREFERENCE_pdf_colorindex", 1)); // 默认彩色
    }

    /**
     * Animates the view's alpha from from to to over renderTime milliseconds and clears animating
     * when it finishes, which lets a later dismiss run.
     */
    private void fadeIn(final View v, float from, float to, int renderTime, boolean needChangeStatus) {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(from, to).setDuration(renderTime);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                v.setAlpha((Float) animation.getAnimatedValue());
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Clearing the flag here, not when the animation starts, keeps a dismiss from
                // cutting into the fade-in.
                animating = false;
            }
        });
        valueAnimator.start();
    }

    /**
     * Ignored while any fade is running, so a double tap or a tap during fade-in neither removes
     * the view twice nor starts a second animation.
     */
    public void dismiss() {
        if (!animating) {
            animating = true;
            // Turned off at once, so from here on the key listener returns false and passes keys
            // on.
            cancelable = false;
            // The fade-out takes 100 ms, half as long as the 200 ms fade-in that show starts.
            fadeOut(contentView, 1,0,100, true);
        }
    }

    /**
     * Fades the view by alpha and then detaches rootView from the window manager; the panel stays
     * attached and keeps taking touches until the animation ends.
     */
    public void fadeOut(final View v, float from, float to, int renderTime, boolean needChangeStatus) {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(from, to).setDuration(renderTime);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                v.setAlpha((Float) animation.getAnimatedValue());
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Any exception from the removal, for example when the view is no longer attached,
                // is caught and logged so that animating is still cleared below.
                try {
                    windowManager.removeViewImmediate(rootView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Cleared after the removal, so show can attach the same rootView again once it is
                // out of the window.
                animating = false;
            }
        });
        valueAnimator.start();
    }

    /**
     * Creates the view tree once and wires its buttons; it reads bottomMargin and heightOffset, so
     * they must already be set.
     */
    public void initViews() {
        // No parent is passed, so the root's own layout params from XML are dropped; windowParams,
        // built below, is what sizes the window.
        rootView = (ViewGroup) View.inflate(activity, R.layout.dialog_pdf, null);
        contentView = rootView.findViewById(R.id.linearLayout);
        paperSizeSpinner = rootView.findViewById(R.id.sn_zhiz);
        colorSpinner = rootView.findViewById(R.id.sn_color);

        TextView tv_sure = rootView.findViewById(R.id.tv_sure);
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves the paper position as an index into paperSizeNames, the same value
                // setupSpinners later hands to setSelection.
                BookmarkPrefs.setInt("USERPREFERENCE_pdf_zhiv2", paperIndex);
                // Stores the colour mode constant, e.g. index 1 stores COLOR_MODE_COLOR, alongside
                // the index itself on the next line, which setupSpinners uses to restore the
                // spinner.
                BookmarkPrefs.setInt("USERPREFERENCE_pdf_color", colorModes[colorIndex]);
                BookmarkPrefs.setInt("USERPREFERENCE_pdf_colorindex", (colorIndex));
                dismiss();
            }
        });

        TextView tv_cancel = rootView.findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The cast assumes the content view sits directly inside a ConstraintLayout in dialog_pdf;
        // another parent type would throw ClassCastException here.
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) contentView
                .getLayoutParams();
        lp.bottomMargin = bottomMargin;
        contentView.setLayoutParams(lp);

        // Layout params for the separate window: full width, centred, and as tall as the screen
        // minus heightOffset.
        windowParams = new WindowManager.LayoutParams();
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        // For example, a full screen height of 2400 px and a heightOffset of 200 give a window
        // 2200 px tall.
        windowParams.height = ScreenUtils.getFullScreenHeight(activity) - heightOffset;
        windowParams.format = 1;
        windowParams.gravity = Gravity.CENTER;
        // A click that reaches the root view, outside any child that handles it, closes the panel
        // without saving.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Key events arrive only while rootView has focus, which show requests after attaching it.
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back closes the panel only while cancelable is true; after dismiss starts,
                // cancelable is false, so back does nothing here.
                if (keyCode == KeyEvent.KEYCODE_BACK && cancelable) {
                    dismiss();
                }
                // Consumes every key, not only back, while the panel is cancelable, so keys do not
                // reach views below while it is up.
                return cancelable;
            }
        });
    }

    /**
     * Attaches rootView to the window manager and fades the content in; it does nothing if a fade
     * is already running.
     */
    public void show() {
        // Set before the animating check, so even an ignored call turns back-key handling on
        // again.
        cancelable = true;
        if (!animating) {
            animating = true;
            try {
                WindowManager.LayoutParams params = activity.getWindow().getAttributes();
                activity.getWindow().setAttributes(params);
                // Both measure specs are 0, which is MeasureSpec.UNSPECIFIED, so the content is
                // measured at the size it wants.
                contentView.measure(0, 0);
                // Fetched again from the Activity, so attaching always goes through the Activity's
                // own window service.
                windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
                // Throws if rootView is still attached, for example when show runs again before an
                // earlier dismiss has removed it; the catch below handles that.
                windowManager.addView(rootView, windowParams);
                // The alpha runs from 0 to 1 over 200 ms; animating stays true until it ends.
                fadeIn(contentView, 0,1,200,true);
                // Focus is needed so the OnKeyListener set in initViews gets the back key; both
                // focus requests come after addView, once the view is in a window.
                rootView.setFocusable(true);
                rootView.setFocusableInTouchMode(true);
                rootView.requestFocus();
                rootView.requestFocusFromTouch();
            } catch (Exception e) {
                // When attaching fails, animating is reset so a later show or dismiss is not
                // blocked by a fade that never started.
                e.printStackTrace();
                animating = false;
            }
        }
    }
}
