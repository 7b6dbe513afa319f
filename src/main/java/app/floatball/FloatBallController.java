/*
 * Turns a drag that starts on a bound view into an edge gesture. A touch listener records the
 * start point and picks a direction once the finger has moved more than 5 pixels. It then drives a
 * floating icon whose alpha, scale and offset follow how far the finger has gone. The direction
 * codes 0, 1 and 2 (up, left, right) live in shared fields that the listener, updateBall and
 * finishDrag all read. On release the icon is hidden and, if it had become nearly opaque, the
 * action configured for that direction fires. One shared instance is kept, reached through
 * getInstance and cleared by resetInstance.
 */
package app.floatball;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.norvanex.modulecolorful.MainCtrolView.ball.MutiFunImageView;
import com.norvanex.modulecolorful.R;

import browser.api.BrowserActivity;
import browser.api.TabContainer;
import browser.api.WebTab;

import java.util.List;

import app.image.ImageLoader;
import app.menu.SettleMenu;
import app.prefs.BookmarkPrefs;
import app.prefs.FeatureKeys;
import app.util.ActionType;
import app.util.ScreenUtils;
import app.util.UrlUtils;

/**
 * Shows an indicator icon while the user drags from a bound view towards the
 * top, left or right; releasing after a full drag fires the action configured
 * for that direction.
 */
public class FloatBallController {

    /**
     * Lazily created shared instance; after resetInstance, the next getInstance call builds a new
     * one.
     */
    static FloatBallController instance;

    /**
     * Indicator view, created on the first drag and added to the activity's decor view; it is
     * reused afterwards and hidden between drags.
     */
    ImageView ball = null;
    /**
     * Drag distance in pixels needed for full progress on a sideways drag; an upward drag needs
     * 1.8 times this distance.
     */
    float ballSize = ScreenUtils.dpToPx(20.0f);
    /**
     * Direction of the current drag: -1 for none, 0 for up, 1 for left, 2 for right. It is reset
     * to -1 on each ACTION_DOWN.
     */
    int edge = -1;
    /**
     * True once a drag has picked a direction that has a configured action; only then do moves
     * update the icon and a release fire the action.
     */
    boolean dragging = false;
    /**
     * Raw screen coordinates of the ACTION_DOWN that began the gesture.
     */
    int startX = 0;
    int startY = 0;

    /**
     * Time of the last haptic pulse, used to allow at most one pulse per second.
     */
    long lastHapticTime;

    public static void resetInstance() {
        instance = null;
    }

    private void vibrate(Context context) {
        // Haptics follow the preference under longClickVerKey, which defaults to on, and are
        // throttled: a call within 1000 ms of the last pulse does nothing.
        boolean enabled = BookmarkPrefs.getBoolean(FeatureKeys.longClickVerKey, true);
        if (!enabled) return;
        long now = System.currentTimeMillis();
        if (now - lastHapticTime < 1000) return;
        lastHapticTime = now;
        try {
            // A failing haptic call is logged and ignored so the drag can continue.
            ball.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * progress is the drag distance over the threshold for the direction: 0 sets up the icon for a
     * new drag, values from 0 to 1 fade it in and grow it, and anything above 1 is held at 1. The
     * context must be an Activity, and for tab actions a BrowserActivity.
     */
    private void updateBall(float progress, int edge, Context context, int menuType, View view) {
        if (ball == null) {
            // Built once as a 50dp square anchored at the bottom-left of the decor view, with 15dp
            // padding and a white tint over its icon.
            ball = new ImageView(context);
            int pad = ScreenUtils.dpToPx(15.0f);
            ball.setPadding(pad, pad, pad, pad);
            ball.setColorFilter(Color.WHITE);
            ViewGroup decorView = (ViewGroup) ((Activity) context).getWindow().getDecorView();
            int size = ScreenUtils.dpToPx(50.0f);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size);
            lp.gravity = Gravity.BOTTOM | Gravity.LEFT;
            decorView.addView(ball, lp);
        }

        if (progress == 0) {
            ball.setVisibility(View.VISIBLE);
            ball.setBackgroundResource(R.drawable.ignore_allgray);
            // Starts invisible; the progress step below raises alpha as the finger moves.
            ball.setAlpha(0);
            int iconRes;
            int id = -1;
            // For an upward drag the icon is centered horizontally over the bound view, or over
            // the touch start if the view is null or can't be located, and placed 55dp above the
            // bottom.
            if (edge == 0) {
                try {
                    int half = ScreenUtils.dpToPx(50.0f) / 2;
                    if (view != null) {
                        int[] loc = new int[2];
                        view.getLocationOnScreen(loc);
                        int cx = loc[0] + view.getWidth() / 2;
                        ball.setTranslationX(cx - half);
                    } else {
                        ball.setTranslationX(startX - half);
                    }
                } catch (Exception e) {
                    int half = ScreenUtils.dpToPx(50.0f) / 2;
                    ball.setTranslationX(startX - half);
                    e.printStackTrace();
                }
                ball.setTranslationY(-ScreenUtils.dpToPx(55.0f));
                iconRes = SettleMenu.getCustomIcon(menuType, ActionType.UP, context);
            } else if (edge == 2) {
                ball.setTranslationX(0);
                ball.setTranslationY(-ScreenUtils.getFullScreenHeight((Activity) context) / 2);
                iconRes = SettleMenu.getCustomIcon(menuType, ActionType.RIGHT, context);
                id = SettleMenu.getCustomId(menuType, ActionType.RIGHT, context);
            } else {
                ball.setTranslationX(ScreenUtils.getScreenWidth(context) - ScreenUtils.dpToPx(50.0f));
                ball.setTranslationY(-ScreenUtils.getFullScreenHeight((Activity) context) / 2);
                iconRes = SettleMenu.getCustomIcon(menuType, ActionType.LEFT, context);
                id = SettleMenu.getCustomId(menuType, ActionType.LEFT, context);
            }

            // Actions 16 and 17 show the icon of the previous / next tab
            String url = null;
            if (id == 16 || id == 17) {
                TabContainer tabCtrl = ((BrowserActivity) context).getTabContainer();
                List<WebTab> tabs = tabCtrl.getTabs();
                int idx = tabs.indexOf(tabCtrl.getCurrentTab());
                if (id == 16) {
                    if (idx > 0) {
                        url = tabs.get(idx - 1).getUrl();
                    }
                } else if (idx < tabs.size() - 1) {
                    url = tabs.get(idx + 1).getUrl();
                }
                if (!TextUtils.isEmpty(url)) {
                    url = UrlUtils.getIconUrl(url);
                }
            }
            // When there is no neighbouring tab or its url is empty, the configured icon resource
            // is shown instead.
            if (!TextUtils.isEmpty(url)) {
                ImageLoader.getInstance().loadUrl(context, url, ball, 20);
            } else {
                ball.setImageResource(iconRes);
            }
        }

        // Runs for progress in [0, 1], or beyond 1 while the icon is not yet fully opaque, so a
        // fast move past the threshold still snaps it to full; once the icon is at full, further
        // distance changes nothing.
        if ((progress >= 0.0f && progress <= 1.0f) || ball.getAlpha() != 1.0f) {
            if (progress > 1) progress = 1;
            // Full progress switches to the highlighted background and triggers a haptic pulse,
            // which the one-second throttle keeps from repeating on every move.
            if (progress == 1) {
                ball.setBackgroundResource(R.drawable.ignore_allzi);
                vibrate(context);
            } else {
                ball.setBackgroundResource(R.drawable.ignore_allgray);
            }
            ball.setAlpha(progress);
            // For example, if dpToPx(20) is 60, an upward move of 54 px gives progress 54 / 108 =
            // 0.5: alpha 0.5, scale 1.1, and the icon rises another 54 px above its 55dp starting
            // point.
            ball.setScaleX(1.0f + progress / 5);
            ball.setScaleY(ball.getScaleX());
            if (edge == 0) {
                ball.setTranslationY(-ScreenUtils.dpToPx(55.0f) - (float) (progress * ballSize * 1.8));
            } else if (edge == 2) {
                // Sideways icons slide inward from their edge by up to ballSize as progress grows.
                ball.setTranslationX((float) (0.0d + progress * ballSize));
            } else {
                ball.setTranslationX(ScreenUtils.getScreenWidth(context)
                        - ScreenUtils.dpToPx(50.0f)
                        - progress * ballSize);
            }
        }
    }

    public static synchronized FloatBallController getInstance() {
        if (instance == null) {
            instance = new FloatBallController();
        }
        return instance;
    }

    /**
     * Always hides the icon; the action fires only if a direction was chosen and alpha reached
     * 0.92, meaning the finger covered at least 92% of the threshold. The dragging flag is not
     * cleared here but on the next ACTION_DOWN.
     */
    private void finishDrag(int menuType) {
        if (ball != null) {
            ball.setVisibility(View.GONE);
            if (dragging && ball.getAlpha() >= 0.92d) {
                MutiFunImageView.TouchAction action =
                        edge == 0 ? MutiFunImageView.TouchAction.UP :
                        edge == 1 ? MutiFunImageView.TouchAction.LEFT :
                                MutiFunImageView.TouchAction.RIGHT;
                performEdgeAction(action, menuType);
            }
        }
    }

    /**
     * Every handler returns false, so the view still receives each touch event for its own clicks
     * and scrolling while the gesture only observes. Contexts other than BrowserActivity are
     * ignored entirely.
     */
    public void bindTouchListener(final View view, final Context context, final int menuType) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view2, MotionEvent motionEvent) {
                boolean started = false;
                if (!(context instanceof BrowserActivity)) {
                    return false;
                }
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startX = (int) motionEvent.getRawX();
                        startY = (int) motionEvent.getRawY();
                        dragging = false;
                        edge = -1;
                        motionEvent.getRawX();
                        motionEvent.getRawY();
                        return false;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        motionEvent.getRawX();
                        motionEvent.getRawY();
                        finishDrag(menuType);
                        return false;
                    case MotionEvent.ACTION_MOVE:
                        int currentY = (int) motionEvent.getRawY();
                        int currentX = (int) motionEvent.getRawX();
                        // A move against the chosen direction is ignored, so the icon keeps its
                        // last state until the finger comes back.
                        if (dragging) {
                            if (edge == 0) {
                                if (currentY < startY) {
                                    updateBall(Math.abs(currentY - startY) / (float) (ballSize * 1.8),
                                            edge, context, menuType, view);
                                }
                            } else if (edge == 1) {
                                if (currentX < startX) {
                                    updateBall(Math.abs(currentX - startX) / ballSize,
                                            edge, context, menuType, view);
                                }
                            } else if (currentX > startX) {
                                updateBall(Math.abs(currentX - startX) / ballSize,
                                        edge, context, menuType, view);
                            }
                        } else {
                            // The gesture stays undecided until the finger moves more than 5 px on
                            // some axis.
                            int deltaY = Math.abs(currentY - startY);
                            int deltaX = Math.abs(currentX - startX);
                            if (deltaY <= 5 && deltaX <= 5) {
                                return false;
                            }
                            // The dominant axis decides the direction. Vertical movement counts
                            // only if it is upward, and each direction is taken only if menuType
                            // has an action for it. A downward drag, or one with no action, leaves
                            // edge at -1, so the next move tries again.
                            if (deltaY > deltaX) {
                                if (currentY < startY && SettleMenu.hasCustomBottom(menuType, ActionType.UP)) {
                                    edge = 0;
                                }
                            } else if (currentX > startX) {
                                if (SettleMenu.hasCustomBottom(menuType, ActionType.RIGHT)) {
                                    edge = 2;
                                }
                            } else if (SettleMenu.hasCustomBottom(menuType, ActionType.LEFT)) {
                                edge = 1;
                            }
                            if (edge != -1) {
                                started = true;
                            }
                            dragging = started;
                            if (started) {
                                // Progress 0 builds and positions the icon for the chosen
                                // direction before any fading starts.
                                updateBall(0.0f, edge, context, menuType, view);
                            }
                        }
                        motionEvent.getRawX();
                        motionEvent.getRawY();
                        return false;
                    default:
                        return false;
                }
            }
        });
    }

    /**
     * Maps the touch direction to the matching ActionType and fires the action configured for it
     * under menuType.
     */
    public void performEdgeAction(MutiFunImageView.TouchAction touchAction, int menuType) {
        switch (touchAction) {
            case LEFT:
                SettleMenu.fireCustomBottom(menuType, ActionType.LEFT);
                return;
            case RIGHT:
                SettleMenu.fireCustomBottom(menuType, ActionType.RIGHT);
                return;
            case UP:
                SettleMenu.fireCustomBottom(menuType, ActionType.UP);
                break;
        }
    }
}
