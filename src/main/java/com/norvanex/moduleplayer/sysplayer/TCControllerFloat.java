/*
 * Provides the control layer of a floating player window. It turns touches on a drag handle, a
 * resize handle and, in compact mode, the whole view into position and size requests sent through
 * ControllerCallback, and it turns close taps into close requests. Positions are anchored on
 * window coordinates stored in BookmarkPrefs at touch-down and clamped to the screen before
 * dispatch, while sizes are passed on unclamped. A display mode chooses which controls show, and a
 * separate music state swaps the shell card for a small card. Nothing is dispatched until
 * setCallback has been called.
 */
package com.norvanex.moduleplayer.sysplayer;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.norvanex.moduleplayer.R;

import app.prefs.BookmarkPrefs;

import app.util.ScreenUtils;

public class TCControllerFloat extends RelativeLayout {
    /**
     * Movement under this many pixels on both axes counts as a tap in compact mode. No move is
     * sent for it, and a release inside it shows the media controller.
     */
    private static final int DRAG_THRESHOLD_PX = 12;
    private final SuperPlayerView mSuperPlayerView;
    private CardView mMusicCard, mShellCard;
    private ImageView mCloseButton;
    private View mDragHandleContainer;
    private ControllerCallback mControllerCallback;
    private TextView mDragHint;
    /**
     * Finger and window coordinates are captured at ACTION_DOWN and shared by the handle drag and
     * the compact whole-view drag. Each move is an offset from this start, not from the previous
     * event.
     */
    private float mDragStartRawX;
    private float mDragStartRawY;
    private int mDragStartWindowX;
    private int mDragStartWindowY;
    /**
     * Finger position and view size at the start of a resize gesture.
     */
    private float mResizeStartRawX;
    private float mResizeStartRawY;
    private int mResizeStartWidth;
    private int mResizeStartHeight;
    private ImageView mResizeHandle;
    private FloatDisplayMode mFloatDisplayMode = FloatDisplayMode.FULL;
    /**
     * Set at ACTION_DOWN when the children should own the whole gesture, and cleared at UP or
     * CANCEL.
     */
    private boolean mKeepChildTouchSequence;

    public TCControllerFloat(Context context) {
        this(context, (AttributeSet) null);
    }

    /**
     * Only this constructor stores a player. The others leave mSuperPlayerView null, so compact
     * taps then never show a media controller.
     */
    public TCControllerFloat(Context context, SuperPlayerView superPlayerView) {
        this(context, null, superPlayerView);

    }

    public TCControllerFloat(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TCControllerFloat(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, (SuperPlayerView)null);
    }


    private TCControllerFloat(Context context, AttributeSet attrs, SuperPlayerView superPlayerView) {
        super(context, attrs);
        mSuperPlayerView = superPlayerView;
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.vod_controller_float, this, true);
        mShellCard = (CardView) findViewById(R.id.shell_card);
        mMusicCard = (CardView) findViewById(R.id.iv_full);
        mCloseButton = (ImageView) findViewById(R.id.iv_close2);
        mResizeHandle = (ImageView) findViewById(R.id.iv_size);
        mDragHint = (TextView) findViewById(R.id.tv_record);

        View dragHandle = findViewById(R.id.iv_ctrol);
        // The drag handle's parent is shown and hidden as one unit by setFloatDisplayMode, not the
        // handle itself.
        mDragHandleContainer = (View) dragHandle.getParent();
        // The hint shows until the first drag or resize touch, when hideHint stores false under
        // this same key.
        boolean showHint = BookmarkPrefs.getBoolean("VIDEOFLOATYINDAOv2", true);
        mDragHint.setVisibility(showHint ? VISIBLE : GONE);
        mCloseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickClose(false);
            }
        });
        // Returning true consumes the long press, so the click listener does not also fire.
        mCloseButton.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                clickClose(true);
                return true;
            }
        });
        mMusicCard.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                quitMusic();
            }
        });
        dragHandle.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return handleDrag(event);
            }
        });
        mResizeHandle.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
               return handleResize(event);
            }
        });
        // Starts in FULL with isMusic still false, so the drag and resize handles show and close
        // stays hidden.
        setFloatDisplayMode(FloatDisplayMode.FULL);
    }

    public void clickClose(boolean longTap) {
        // Tap and long tap each read their own stored setting, defaulting to 0 for a tap and 1 for
        // a long tap. Any non-zero value becomes true, so by default a tap sends onClose(false)
        // and a long tap sends onClose(true).
        int showType = longTap ? BookmarkPrefs.getInt("VIDEOCLOSEONLONGTAP", 1) : BookmarkPrefs.getInt("VIDEOCLOSEONTAP", 0);
        if (mControllerCallback != null) {
            mControllerCallback.onClose(showType != 0);
        }
    }

    private boolean isMusic;

    public void goMusic() {
        isMusic = true;
        mShellCard.setVisibility(GONE);
        mMusicCard.setVisibility(VISIBLE);
        if (mControllerCallback != null) {
            int mini = ScreenUtils.dpToPx(50.0F);
            // Requests a small square window with finished false, the same flag a resize in
            // progress sends.
            mControllerCallback.onResize(mini, mini, false);
        }
    }

    public boolean isMusic() {
        return isMusic;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Once children own a gesture, which is decided at ACTION_DOWN, its later events are never
        // intercepted, even if the mode changes mid-gesture.
        if (shouldKeepTouchWithChild(event)) {
            return false;
        }
        // In compact mode the whole view is the drag surface. Every touch outside a visible close
        // button is taken, so only the close button still gets its clicks.
        if (mFloatDisplayMode == FloatDisplayMode.COMPACT && !isMusic) {
            return !isTouchInside(event, mCloseButton);
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Resets the ownership flag here too, because once a gesture is intercepted its end events
        // reach onTouchEvent and not onInterceptTouchEvent.
        clearChildTouchSequenceOnEnd(event);
        if (mFloatDisplayMode == FloatDisplayMode.COMPACT && !isMusic) {
            return handleMinimalDrag(event);
        }

        return super.onTouchEvent(event);
    }

    public void setCallback(ControllerCallback controllerCallback) {
        mControllerCallback = controllerCallback;
    }

    public void setFloatDisplayMode(FloatDisplayMode mode) {
        // Null falls back to FULL. The mode is stored before the music check so that quitMusic can
        // reapply it later.
        if (mode == null) {
            mode = FloatDisplayMode.FULL;
        }
        mFloatDisplayMode = mode;
        if (isMusic) {
            mCloseButton.setVisibility(GONE);
            mDragHandleContainer.setVisibility(GONE);
            mResizeHandle.setVisibility(GONE);
            return;
        }
        switch (mode) {
            case MID:
                mDragHandleContainer.setVisibility(VISIBLE);
                mCloseButton.setVisibility(VISIBLE);
                mResizeHandle.setVisibility(GONE);
                break;
            // COMPACT shares the default branch, so any mode not listed shows the close button
            // only.
            case COMPACT:
            default:
                mDragHandleContainer.setVisibility(GONE);
                mCloseButton.setVisibility(VISIBLE);
                mResizeHandle.setVisibility(GONE);
                break;
            case FULL:
                mDragHandleContainer.setVisibility(VISIBLE);
                mCloseButton.setVisibility(GONE);
                mResizeHandle.setVisibility(VISIBLE);
                break;
        }
    }

    private void quitMusic() {
        isMusic = false;
        mMusicCard.setVisibility(GONE);
        mShellCard.setVisibility(VISIBLE);
        // Restores a size read from preferences, 200 by 100 if none is stored, sent with finished
        // false.
        int preW = BookmarkPrefs.getInt("wmparams_widthv3v", 200);
        int preH = BookmarkPrefs.getInt("wmparams_heightv3v", 100);
        if (mControllerCallback != null)
            mControllerCallback.onResize(preW, preH, false);
        // Reapplies the stored mode now that isMusic is false, which shows again the controls that
        // music mode hid.
        setFloatDisplayMode(mFloatDisplayMode);
    }

    private boolean handleDrag(MotionEvent event) {
        if (mControllerCallback == null) {
            // Without a callback the gesture is still consumed, but nothing moves.
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                hideHint();
                mDragStartRawX = event.getRawX();
                mDragStartRawY = event.getRawY();
                mDragStartWindowX = BookmarkPrefs.getInt("wmparams_x", 0);
                mDragStartWindowY = BookmarkPrefs.getInt("wmparams_y", 0);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Raw screen coordinates are used because the view moves under the finger, and
                // view-relative ones would shift with it. For example, anchor (100, 200) and
                // finger travel (+30, -50) ask for (130, 150) before clamping.
                int deltaX = (int) (event.getRawX() - mDragStartRawX);
                int deltaY = (int) (event.getRawY() - mDragStartRawY);
                dispatchPosition(mDragStartWindowX + deltaX, mDragStartWindowY + deltaY);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                return true;
            default:
                return false;
        }
    }

    private boolean handleMinimalDrag(MotionEvent event) {
        if (mControllerCallback == null) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDragStartRawX = event.getRawX();
                mDragStartRawY = event.getRawY();
                mDragStartWindowX = BookmarkPrefs.getInt("wmparams_x", 0);
                mDragStartWindowY = BookmarkPrefs.getInt("wmparams_y", 0);
                return true;
            case MotionEvent.ACTION_MOVE:
                int deltaX = (int) (event.getRawX() - mDragStartRawX);
                int deltaY = (int) (event.getRawY() - mDragStartRawY);
                // Moves below the threshold on both axes are swallowed. A delta of (5, -8) sends
                // nothing, while (13, 0) moves the window.
                if (Math.abs(deltaX) < DRAG_THRESHOLD_PX && Math.abs(deltaY) < DRAG_THRESHOLD_PX) {
                    return true;
                }
                dispatchPosition(mDragStartWindowX + deltaX, mDragStartWindowY + deltaY);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A release within 12 px of the down point on both axes counts as a tap, which
                // shows the player's media controller when a player and controller exist.
                boolean isClick = Math.abs(event.getRawX() - mDragStartRawX) < DRAG_THRESHOLD_PX
                        && Math.abs(event.getRawY() - mDragStartRawY) < DRAG_THRESHOLD_PX;
                if (isClick && mSuperPlayerView != null && mSuperPlayerView.getMediaController() != null) {
                    mSuperPlayerView.getMediaController().show();
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Clamps so the whole view stays on screen. With a 1080 px screen and a 300 px view, maxX is
     * 780, so 900 becomes 780 and -20 becomes 0. A view wider than the screen gives maxX 0 and
     * pins x to 0. The context must be an Activity for the height lookup.
     */
    private void dispatchPosition(int targetX, int targetY) {
        int screenWidth = ScreenUtils.getScreenWidth(getContext());
        int screenHeight = ScreenUtils.getFullScreenHeight((Activity) getContext());
        int maxX = Math.max(0, screenWidth - getWidth());
        int maxY = Math.max(0, screenHeight - getHeight());
        int finalX = Math.max(0, Math.min(targetX, maxX));
        int finalY = Math.max(0, Math.min(targetY, maxY));
        mControllerCallback.onPositionChanged(finalX, finalY);
    }

    private boolean handleResize(MotionEvent event) {
        if (mControllerCallback == null) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                hideHint();
                mResizeStartRawX = event.getRawX();
                mResizeStartRawY = event.getRawY();
                mResizeStartWidth = getWidth();
                mResizeStartHeight = getHeight();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Size is the start size plus finger travel: a 400 px wide view dragged 60 px
                // right asks for 460. No bounds are applied here.
                int targetWidth = mResizeStartWidth + (int) (event.getRawX() - mResizeStartRawX);
                int targetHeight = mResizeStartHeight + (int) (event.getRawY() - mResizeStartRawY);
                mControllerCallback.onResize(targetWidth, targetHeight, false);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The release sends the same formula once more with finished true, marking the
                // final size.
                targetWidth = mResizeStartWidth + (int) (event.getRawX() - mResizeStartRawX);
                targetHeight = mResizeStartHeight + (int) (event.getRawY() - mResizeStartRawY);
                mControllerCallback.onResize(targetWidth, targetHeight, true);
                return true;
            default:
                return false;
        }
    }

    private void hideHint() {
        // Persists false only on the first hide, so later touches make no preference writes.
        if (mDragHint.getVisibility() == VISIBLE) {
            BookmarkPrefs.setBoolean("VIDEOFLOATYINDAOv2", false);
            mDragHint.setVisibility(GONE);
        }
    }

    private boolean isTouchInside(MotionEvent event, View target) {
        // A hidden or missing target never counts as hit, so in compact mode with the close button
        // gone, every touch is intercepted.
        if (target == null || target.getVisibility() != VISIBLE) {
            return false;
        }
        int[] location = new int[2];
        target.getLocationOnScreen(location);
        float rawX = event.getRawX();
        float rawY = event.getRawY();
        // Bounds are in screen pixels and inclusive on all four edges.
        return rawX >= location[0] && rawX <= location[0] + target.getWidth()
                && rawY >= location[1] && rawY <= location[1] + target.getHeight();
    }

    private boolean shouldKeepTouchWithChild(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Children keep the gesture only in FULL or MID outside music mode, and the decision
            // holds for the rest of the gesture.
            mKeepChildTouchSequence = mFloatDisplayMode != FloatDisplayMode.COMPACT && !isMusic;
        }
        boolean shouldKeep = mKeepChildTouchSequence;
        // The flag is read before clearing, so the UP or CANCEL that ends the gesture still goes
        // to the child.
        clearChildTouchSequenceOnEnd(event);
        return shouldKeep;
    }

    private void clearChildTouchSequenceOnEnd(MotionEvent event) {
        int actionMasked = event.getActionMasked();
        if (actionMasked == MotionEvent.ACTION_UP || actionMasked == MotionEvent.ACTION_CANCEL) {
            mKeepChildTouchSequence = false;
        }
    }

    /** How much of the floating window's chrome is shown: everything, drag bar and close, or close only. */
    public enum FloatDisplayMode {
        FULL, MID, COMPACT
    }

    /**
     * Receives the requests this view computes: clamped positions from drags, sizes from resizing
     * and from music toggles with finished true only on resize release, and the close flag from
     * clickClose.
     */
    public interface ControllerCallback {
        void onPositionChanged(int x, int y);

        void onDisplayModeChanged(FloatDisplayMode displayMode);

        void onResize(int width, int height, boolean finished);

        void onClose(boolean closeActionFlag);
    }
}
