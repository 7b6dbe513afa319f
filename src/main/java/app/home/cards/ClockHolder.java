/*
 * Shrinks a time `TextClock` and a date `TextClock` together so both fit inside the item's padded
 * area, and colours them for a light or dark theme. `setBaseSize` sets the text sizes for scale 1
 * and queues a fit. Any later change in the item's size queues another fit. Each fit is posted to
 * the view and first tries scale 1. If that does not fit, it binary-searches a scale between 0.55
 * and 1. `setDarkTheme` only repaints when the theme actually changes.
 */
package app.home.cards;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextClock;

import androidx.recyclerview.widget.RecyclerView;

import com.norvanex.modulerainhome.R;

/**
 * 时钟卡片 ViewHolder：TextClock 自动跟随系统时间
 */
public class ClockHolder extends RecyclerView.ViewHolder {
    private final TextClock clockView;
    private final TextClock dateView;
    private boolean darkTheme;
    private boolean themeApplied;
    /**
     * -1 means no size has been set yet; fitText does nothing until setBaseSize stores a positive
     * value.
     */
    private int baseSize = -1;
    private float clockTextSize;
    private float dateTextSize;
    /**
     * The unscaled margin from the layout, so each scale is applied to this value and repeated
     * fits never compound.
     */
    private int dateTopMargin;
    /**
     * A single shared instance lets scheduleFit cancel a pending fit before posting the next one.
     */
    private final Runnable fitTask = this::fitText;

    // Light theme colors
    private static final int clockColorLight = Color.parseColor("#111827");
    private static final int dateColorLight = Color.parseColor("#9CA3AF");
    // Dark theme date color
    private static final int dateColorDark = Color.parseColor("#D1D5DB");

    public ClockHolder(View itemView) {
        super(itemView);
        clockView = itemView.findViewById(R.id.tc_clock);
        dateView = itemView.findViewById(R.id.tc_date);
        // Slightly translucent
        clockView.setAlpha(0.92f);
        dateView.setAlpha(0.92f);
        ViewGroup.LayoutParams lp = dateView.getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            dateTopMargin = ((ViewGroup.MarginLayoutParams) lp).topMargin;
        }
        // Refits only when width or height changed, so a layout pass caused by the fit's own
        // margin change does not loop.
        itemView.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, orr, ob) -> {
            if (r - l != orr - ol || b - t != ob - ot) scheduleFit();
        });
    }

    private void applyScale(float scale) {
        clockView.setTextSize(TypedValue.COMPLEX_UNIT_PX, clockTextSize * scale);
        dateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dateTextSize * scale);
        ViewGroup.LayoutParams lp = dateView.getLayoutParams();
        if (lp instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams dp = (LinearLayout.LayoutParams) lp;
            // The margin scales with the text but never below half its base; e.g. base 20 at scale
            // 0.55 gives round(11) = 11.
            int next = Math.max(0, Math.round(dateTopMargin * Math.max(0.5f, scale)));
            if (dp.topMargin != next) {
                dp.topMargin = next;
                dateView.setLayoutParams(dp);
            }
        }
    }

    /**
     * Applies the trial scale to the real views and measures each one with the width as an upper
     * bound and no height limit, then checks that both heights plus the date margin fit. It leaves
     * the views at the trial scale.
     */
    private boolean fits(int width, int height, float scale) {
        applyScale(scale);
        int ws = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST);
        int hs = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        clockView.measure(ws, hs);
        dateView.measure(ws, hs);
        return clockView.getMeasuredHeight() + dateView.getMeasuredHeight()
                + getDateTopMargin() <= height;
    }

    private void fitText() {
        if (baseSize <= 0) return;
        int width = itemView.getWidth() - itemView.getPaddingLeft() - itemView.getPaddingRight();
        int height = itemView.getHeight() - itemView.getPaddingTop() - itemView.getPaddingBottom();
        // Before the first layout the size is zero, so the fit is skipped; the layout listener
        // queues a new fit once the size changes.
        if (width <= 0 || height <= 0) return;
        float scale = 1f;
        if (!fits(width, height, scale)) {
            // Binary search for the largest scale that fits
            float lo = 0.55f;
            float hi = 1f;
            float best = lo;
            // Eight halvings of the 0.45 range narrow the result to about 0.002. `best` starts at
            // 0.55, so if nothing fits the smallest scale is used.
            for (int i = 0; i < 8; i += 1) {
                float mid = (lo + hi) / 2f;
                if (fits(width, height, mid)) {
                    best = mid;
                    lo = mid;
                } else {
                    hi = mid;
                }
            }
            scale = best;
        }
        // Re-applies the chosen scale because the last trial may have left a failing scale on the
        // views.
        applyScale(scale);
    }

    private int getDateTopMargin() {
        ViewGroup.LayoutParams lp = dateView.getLayoutParams();
        return lp instanceof ViewGroup.MarginLayoutParams
                ? ((ViewGroup.MarginLayoutParams) lp).topMargin
                : 0;
    }

    private void scheduleFit() {
        itemView.removeCallbacks(fitTask);
        itemView.post(fitTask);
    }

    public void setBaseSize(int size) {
        // Pixel sizes used by applyScale; e.g. size 100 gives a 110 px clock and 30 px date.
        clockTextSize = size * 1.1f;
        dateTextSize = size * 0.30f;
        applyScale(1f);
        baseSize = size;
        scheduleFit();
    }

    public void setDarkTheme(boolean dark) {
        // themeApplied forces the first call to paint even when `dark` matches the default false.
        if (themeApplied && darkTheme == dark) return;
        if (dark) {
            if (clockView != null) clockView.setTextColor(Color.WHITE);
            if (dateView != null) dateView.setTextColor(dateColorDark);
        } else {
            if (clockView != null) clockView.setTextColor(clockColorLight);
            if (dateView != null) dateView.setTextColor(dateColorLight);
        }
        themeApplied = true;
        darkTheme = dark;
    }
}
