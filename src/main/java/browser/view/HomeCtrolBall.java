/*
 * Turns touches on a round image into either a directional swipe gesture or, after a 600 ms hold,
 * a drag that re-docks the view in one of five spots. onTouchEvent does all of it. ACTION_DOWN
 * records the raw start point and schedules the hold, and ACTION_MOVE either follows the finger or
 * locks a swipe direction into actionType and previews its icon. ACTION_UP either snaps the view
 * to a screen cell or fires any locked gesture. The dock is saved under HOMEBOTTOMBALLPLACE in
 * BookmarkPrefs and applied as RelativeLayout rules by firstShow.
 */
package browser.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norvanex.modulemain.R;

import app.prefs.BookmarkPrefs;

import app.util.ActionType;
import app.util.ToastUtils;
import app.util.ScreenUtils;

import app.menu.SettleMenu;

public class HomeCtrolBall extends ImageView {
    /**
     * Raw screen coordinates of the last ACTION_DOWN; every offset in onTouchEvent is measured
     * from them.
     */
    private int lastX;
    private int lastY;
    private Context mContext;

    private Vibrator mVibrator;
    private long mDownTime;

    /**
     * Dock cell 0 to 4 as handled in firstShow; -1 means it has not yet been read from
     * preferences.
     */
    private int mPosition = -1;
    private boolean isMoving = false;

    Handler downTimeHandler = new Handler();
    private long[] mPattern = {0, 100};
    /**
     * Swipe direction of the current touch: -1 none yet, 0 up, 1 down, 2 left, 3 right, and 4 a
     * short move that fires nothing.
     */
    int actionType = -1;
    /**
     * Pixel distance a swipe must pass to preview and fire. Each ACTION_DOWN replaces it with 50
     * dp, for example 100 px where 1 dp is 2 px.
     */
    int startSecondPoint = 60;

    public HomeCtrolBall(Context context) {
        super(context);
        init(context);
    }

    public HomeCtrolBall(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HomeCtrolBall(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        mVibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
    }

    public void firstShow() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
        // Preferences are read only on the first call; after a drag, mPosition already holds the
        // new cell.
        if (mPosition == -1) {
            mPosition = BookmarkPrefs.getInt("HOMEBOTTOMBALLPLACE", 0);
        }
        // Every rule that any case can add is cleared first, so the new placement never combines
        // with the old one.
        params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.removeRule(RelativeLayout.CENTER_HORIZONTAL);
        params.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.removeRule(RelativeLayout.CENTER_VERTICAL);
        switch (mPosition) {
            case 0: //在底部，居中
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                break;
            case 1://在底部，偏靠左
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                break;
            case 2://在底部，偏靠右
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                break;
            case 3://在中间，偏靠左
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                break;
            case 4://在中间，偏靠右
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                break;
        }
        setLayoutParams(params);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int ea = event.getAction();
        switch (ea) {
            case MotionEvent.ACTION_DOWN:
                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();
                startSecondPoint = ScreenUtils.dpToPx(50);

                mDownTime = System.currentTimeMillis();
                //如果长按，则移动
                downTimeHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Runs only if neither a locked swipe nor the end of the touch has cleared
                        // the handler within 600 ms.
                        isMoving = true;
                        ToastUtils.showGlobalToast(getContext().getString(R.string.start_drag));
                        try {
                            performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 600);
                actionType = -1;
                break;
            case MotionEvent.ACTION_MOVE:
                // The translation equals the finger's offset from the start point, so the view
                // moves exactly as far as the finger did.
                if (isMoving) {
                    // 拖动中，跟随手指移动
                    this.setTranslationX(event.getRawX() - lastX);
                    this.setTranslationY(event.getRawY() - lastY);
                } else {
                    //非触摸移动
                    float offsetX = event.getRawX() - lastX;
                    float offsetY = event.getRawY() - lastY;
                    // The larger offset picks the axis; a tie takes the horizontal branch.
                    if (Math.abs(offsetY) > Math.abs(offsetX)) {
                        // The direction locks once, when that offset first passes 30 px, and
                        // cancels the hold. After that the view slides only along the locked axis,
                        // even if the finger turns.
                        if (Math.abs(offsetY) > 30 && actionType == -1) {
                            downTimeHandler.removeCallbacksAndMessages(null);
                            actionType = offsetY > 0 ? 1 : 0;
                        }
                        if (actionType == 0 || actionType == 1) {
                            this.setTranslationY(offsetY);
                        }
                    } else {
                        if (Math.abs(offsetX) > 30 && actionType == -1) {
                            downTimeHandler.removeCallbacksAndMessages(null);
                            actionType = offsetX > 0 ? 3 : 2;
                        }
                        if (actionType == 2 || actionType == 3) {
                            this.setTranslationX(offsetX);
                        }
                    }
                    // Past the threshold the ball previews the icon of the action a release would
                    // fire, tinted white, if such an icon exists.
                    if (Math.abs(offsetY) > startSecondPoint || Math.abs(offsetX) > startSecondPoint) {
                        int actionId = -1;
                        switch (actionType) {
                            case 0:
                                actionId = ActionType.UP;
                                break;
                            case 1:
                                actionId = ActionType.DOWN;

                                break;
                            case 2:
                                actionId = ActionType.LEFT;
                                break;
                            case 3:
                                actionId = ActionType.RIGHT;
                                break;
                        }
                        int resId = SettleMenu.getCustomIcon(ActionType.GESTURE, actionId, mContext);
                        if (resId > 0) {
                            this.setImageResource(resId);
                            this.setColorFilter(Color.WHITE);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                downTimeHandler.removeCallbacksAndMessages(null);
                float x = event.getRawX();
                float y = event.getRawY();
                if (isMoving) {
                    // The screen is split into thirds on each axis. On 1080 by 2340 they are 360
                    // and 780, so a release at (100, 2000) is left of 360 and below 1560 and docks
                    // at cell 1. The Activity cast means the view needs an Activity context.
                    int screenWidth = ScreenUtils.getScreenWidth(mContext);
                    int screenHeight = ScreenUtils.getFullScreenHeight((Activity) mContext);
                    int screen_3 = screenWidth / 3;
                    int screen_3_2 = screenHeight / 3;
                    // A release in the middle column above the bottom third, or exactly on a
                    // boundary, matches no branch and keeps the previous cell.
                    if (x < screen_3 && y > screen_3_2 * 2) {
                        mPosition = 1;
                    } else if (x < screen_3 && y < screen_3_2 * 2) {
                        mPosition = 3;
                    } else if (x < screen_3 * 2 && x > screen_3 && y > screen_3_2 * 2) {
                        mPosition = 0;
                    } else if (x > screen_3 * 2 && y > screen_3_2 * 2) {
                        mPosition = 2;
                    } else if (x > screen_3 * 2 && y < screen_3_2 * 2) {
                        mPosition = 4;
                    }
                    // Saving lets a new instance, whose mPosition starts at -1, restore the cell
                    // in firstShow.
                    BookmarkPrefs.setInt("HOMEBOTTOMBALLPLACE", mPosition);
                    firstShow();
                } else {
                    // A release inside the threshold but more than 20 px away on either axis sets
                    // 4, overriding a locked direction. A short swipe therefore fires nothing, yet
                    // it still consumes the event below.
                    if (Math.abs(x - lastX) < startSecondPoint && Math.abs(y - lastY) < startSecondPoint) {
                        if (Math.abs(x - lastX) > 20 || Math.abs(y - lastY) > 20)
                            actionType = 4;
                    }
                    int actionId = -1;
                    switch (actionType) {
                        case 0:
                            actionId = ActionType.UP;
                            break;
                        case 1:
                            actionId = ActionType.DOWN;
                            break;
                        case 2:
                            actionId = ActionType.LEFT;
                            break;
                        case 3:
                            actionId = ActionType.RIGHT;
                            break;
                    }
                    if (actionId != -1)
                        SettleMenu.fireCustomBottom(ActionType.GESTURE, actionId);
                }
                // Translation and icon reset in every case, because a new dock is already in the
                // layout rules.
                setTranslationX(0);
                setTranslationY(0);
                this.setImageResource(R.drawable.bottom_showmore);
                // Returning true here keeps a drag or swipe, short ones included, from also
                // counting as a click; a plain tap reaches super.
                if (isMoving || actionType != -1) {
                    isMoving = false;
                    return true;
                }
                break;
            // Cancel clears the visual state without firing or saving anything.
            case MotionEvent.ACTION_CANCEL:
                downTimeHandler.removeCallbacksAndMessages(null);
                isMoving = false;
                setTranslationX(0);
                setTranslationY(0);
                this.setImageResource(R.drawable.bottom_showmore);
                break;
        }

        // While dragging, each event is consumed here rather than passed to the ImageView
        // handling.
        if (isMoving) {
            return true;
        }

        return super.onTouchEvent(event);
    }
}
