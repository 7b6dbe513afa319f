/*
 * Floating browser window added through a WindowManager, with a web tab held as the first child of
 * a GestureLayout. Buttons and swipe gestures navigate that tab, a corner handle resizes the
 * window and saves its size to BookmarkPrefs, and the tab strip or minimized card drags it by
 * reporting positions to a FloatCallback that moves it. The window switches between a
 * non-focusable mode, where the keyboard stays with the app behind, and a focusable mode for
 * typing inside it. Minimizing shrinks it to a 50dp card that a tap restores.
 */
package com.norvanex.modulewebbase;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;

import com.norvanex.modulebase.views.GestureLayout;

import browser.api.WebTab;

import app.prefs.BookmarkPrefs;
import app.urls.ApiUrls;
import app.util.ScreenUtils;
import app.util.StatusBarUtils;
import app.util.ToastUtils;

public class WebFloat extends RelativeLayout implements View.OnClickListener {
    /**
     * Receives hide requests and drag positions; while it is null, drags change nothing.
     */
    private FloatCallback mControllerCallback;

    private WindowManager.LayoutParams mWindowParams;
    private WindowManager mWindowManager;
    private ImageView mBtn_input;
    /**
     * Keyboard mode: 0 keeps the window non-focusable so input goes to the app behind it, 1 makes
     * it focusable while outside touches still pass through; every switch rewrites
     * mWindowParams.flags and updates the layout.
     */
    private int mdefaultmode = 0;

    private ImageView mTv_width;
    private CardView mIv_full;
    private View ll_web;
    /**
     * Holds the web tab as child 0; every navigation action reads the tab from here when it fires.
     */
    private GestureLayout mGestureLayout;

    private float xInView;
    private float yInView;
    /**
     * Current pointer position during a drag, with the status bar height taken off y; set back to
     * the down position on release.
     */
    private float xInScreen;
    private float yInScreen;
    /**
     * Pointer position at touch-down, used to tell a tap from a drag.
     */
    private float xDownInScreen;
    private float yDownInScreen;
    /**
     * Offset of the finger inside the resize handle at touch-down, so the handle edge rather than
     * the finger follows the pointer; zeroed on release.
     */
    private double StartX;
    private double StartY;

    /**
     * Cached status bar height; 0 means it has not been fetched yet.
     */
    private int statusBarHeight;

    /**
     * Read by initView to choose the web area background, so it must be set before initView runs,
     * as the four-argument constructor does.
     */
    boolean fromLife = false;

    /**
     * Looks the height up once and caches it; if the lookup throws or yields 0, the next call
     * tries again.
     */
    private int getStatusBarHeight() {
        if (statusBarHeight == 0) {
            try {
                statusBarHeight = StatusBarUtils.getStatusBarHeight(getContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return statusBarHeight;
    }

    public WebFloat(Context context) {
        super(context);
        initView(context);
    }

    /**
     * The constructors that take no window params leave mWindowParams and mWindowManager null,
     * so every button that updates the window layout needs one of these two.
     */
    public WebFloat(Context context, WindowManager.LayoutParams wmParams, WindowManager wm) {
        super(context);
        mWindowParams = wmParams;
        mWindowManager = wm;
        initView(context);
    }

    public WebFloat(Context context, WindowManager.LayoutParams wmParams,
                    WindowManager wm, boolean fromLife) {
        super(context);
        mWindowParams = wmParams;
        mWindowManager = wm;
        this.fromLife = fromLife;
        initView(context);
    }

    public WebFloat(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public WebFloat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Inflates the layout and wires every control; mGestureLayout is assigned near the end, which
     * works because the listeners read it only when they fire.
     */
    private void initView(Context cont) {
        displayMetrics = getResources().getDisplayMetrics();
        LayoutInflater.from(cont).inflate(R.layout.floo_new, this);
        ImageView tv_close = (ImageView) findViewById(R.id.btn_hide);

        mIv_full = (CardView) findViewById(R.id.iv_full);

        ll_web = findViewById(R.id.ll_web);

        // With fromLife the web area gets no background; otherwise it uses the float window
        // drawable.
        if (fromLife) {
            ll_web.setBackgroundResource(0);
        } else {
            ll_web.setBackgroundResource(R.drawable.float_window_pg);
        }

        ImageView iv_left = (ImageView) findViewById(R.id.iv_left);
        // Back button: goes back only when child 0 is a WebTab.
        iv_left.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // 返回
                if (mGestureLayout.getChildAt(0) instanceof WebTab) {
                    ((WebTab) mGestureLayout.getChildAt(0)).goBack();
                }

            }
        });

        ImageView iv_right = (ImageView) findViewById(R.id.iv_right);
        // Forward button, with the same WebTab check as back.
        iv_right.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mGestureLayout.getChildAt(0) instanceof WebTab) {
                    ((WebTab) mGestureLayout.getChildAt(0)).goForward();
                }

            }
        });

        tv_close.setOnClickListener(this);
        mBtn_input = (ImageView) findViewById(R.id.btn_input);
        // Toggles keyboard mode: 0 to 1 drops FLAG_NOT_FOCUSABLE so the window can take focus and
        // keys, with FLAG_NOT_TOUCH_MODAL still passing outside touches to other windows; 1 to 0
        // restores FLAG_NOT_FOCUSABLE. FLAG_WATCH_OUTSIDE_TOUCH stays in both so onTouchEvent sees
        // outside taps. The icon and a toast show the new mode.
        mBtn_input.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (mdefaultmode == 0) {
                    mWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
                    mdefaultmode = 1;
                    mBtn_input.setImageResource(R.drawable.input_in);
                    mWindowManager.updateViewLayout(WebFloat.this, mWindowParams);
                    ToastUtils.showToastText("窗口内键盘可使用");
                } else {
                    mWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
                    mdefaultmode = 0;
                    mBtn_input.setImageResource(R.drawable.float_keybord);
                    mWindowManager.updateViewLayout(WebFloat.this, mWindowParams);
                    ToastUtils.showToastText("窗口外部键盘可使用");
                }

            }
        });

        mTv_width = (ImageView) findViewById(R.id.imageView1);

        // Resize handle: each move sets the window size from where the handle's edges should now
        // be.
        mTv_width.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                // Raw screen position minus the offset stored at touch-down, giving the handle's
                // intended left and top edge.
                int tempx = (int) arg1.getRawX();
                int tempy = (int) arg1.getRawY();
                tempx -= StartX;
                tempy -= StartY;
                switch (arg1.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        updateViewWH(tempx, tempy);

                        break;
                    case MotionEvent.ACTION_DOWN:
                        StartX = (int) arg1.getX();
                        StartY = (int) arg1.getY();

                        break;
                    case MotionEvent.ACTION_UP:
                        StartX = StartY = 0;
                        break;
                    default:
                        break;
                }


                // Consuming ACTION_DOWN is what lets the handle receive the MOVE and UP of its own
                // gesture.
                return true;
            }

        });

        ImageView iv_home = (ImageView) findViewById(R.id.iv_home);
        iv_home.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Ignored only while a tab drag is in progress; xInScreen and yInScreen come from
                // the shared drag listener below, which resets them when the drag ends.
                if (xDownInScreen == xInScreen && yDownInScreen == yInScreen) {
                    ((WebTab) mGestureLayout.getChildAt(0)).loadUrl(ApiUrls.getSolightUrl());
                }
            }
        });

        ImageView iv_small = (ImageView) findViewById(R.id.btn_small);
        // Minimizes to a 50dp square showing only the iv_full card; tapping that card restores the
        // saved size.
        iv_small.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mWindowParams.width = ScreenUtils.dpToPx(50);
                mWindowParams.height = ScreenUtils.dpToPx(50);
                mWindowManager.updateViewLayout(WebFloat.this, mWindowParams);
                mIv_full.setVisibility(View.VISIBLE);
                ll_web.setVisibility(View.GONE);
                mTv_width.setVisibility(View.GONE);
            }
        });

        // Touching the web area switches to keyboard mode 1 so the page can take input; returning
        // false lets the touch continue to the views below.
        findViewById(R.id.v_click).setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent event) {
                if (mdefaultmode == 0) {
                    mWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
                    mdefaultmode = 1;
                    mBtn_input.setImageResource(R.drawable.input_in);
                    mWindowManager.updateViewLayout(WebFloat.this, mWindowParams);
                }
                return false;
            }
        });

        // Drag handler shared by the tab strip and the minimized card.
        OnTouchListener onTouch = new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // 获取相对于自身的位置
                        xInView = motionEvent.getX();
                        yInView = motionEvent.getY();
                        // 获取相对于屏幕的位置
                        xDownInScreen = motionEvent.getRawX();
                        // The status bar height is taken off y for both the down and current
                        // positions, so the tap test compares like with like.
                        yDownInScreen = motionEvent.getRawY() - getStatusBarHeight();

                        xInScreen = motionEvent.getRawX();
                        yInScreen = motionEvent.getRawY() - getStatusBarHeight();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float xInScreen2 = motionEvent.getRawX();
                        xInScreen = xInScreen2;
                        yInScreen = motionEvent.getRawY() - getStatusBarHeight();
                        // The position passed on is the raw pointer minus the dragged view's size,
                        // so a 40 px wide view at rawX 500 reports x 460; y uses the raw value
                        // without the status bar correction.
                        float xInScreen3 = xInScreen2 - view.getWidth();
                        updateViewPosition(xInScreen3, motionEvent.getRawY() - view.getHeight());
                        break;
                    case MotionEvent.ACTION_UP:
                        // 完全点击才能显示图标
                        xInScreen = xDownInScreen;
                        yInScreen = yDownInScreen;
                        // Travel under 30 px on both axes counts as a tap: down at (200, 300) and
                        // up at (220, 310) is a tap, up at (240, 300) is a drag.
                        if (Math.abs(motionEvent.getRawX() - xDownInScreen) < 30 && Math.abs(motionEvent.getRawY() - getStatusBarHeight() - yDownInScreen) < 30) {
                            // 显示图标
                            if (view.getId() == R.id.iv_full) {
                                // Only the minimized card restores on tap: width and height come
                                // from the sizes saved by the resize handle, falling back to the
                                // current values, and are raised to at least 200dp.
                                int size = ScreenUtils.dpToPx(200);
                                mWindowParams.width = BookmarkPrefs.getInt("wmparams_widthv3", mWindowParams.width);
                                if (mWindowParams.width < size)
                                    mWindowParams.width = size;
                                mWindowParams.height = BookmarkPrefs.getInt("wmparams_heightv3", mWindowParams.height);
                                if (mWindowParams.height < size)
                                    mWindowParams.height = size;
                                mWindowManager.updateViewLayout(WebFloat.this, mWindowParams);

                                // Swaps the card for the web area and resize handle, undoing the
                                // minimize button.
                                mIv_full.setVisibility(View.GONE);
                                ll_web.setVisibility(View.VISIBLE);
                                mTv_width.setVisibility(View.VISIBLE);

                            }
                        }
                        break;
                }
                // Consuming every event gives this handler the whole gesture and keeps click
                // listeners on these views from firing.
                return true;
            }
        };
        mIv_full.setOnTouchListener(onTouch);
        ImageView tv_tab = (ImageView) findViewById(R.id.iv_tab);
        tv_tab.setOnTouchListener(onTouch);

        mGestureLayout = (GestureLayout) findViewById(R.id.gesture_layout);
        // 手势返回
        mGestureLayout.setGestureListener(new GestureLayout.GestureListener() {
            // Claims only gesture codes 1, 2 and 8, the ones onGesture acts on.
            @Override
            public boolean isGestureSupported(int gesture, float currentY) {
                // 满足侧滑、手势操作下返回条件， 在这里定义返回手势
                if (gesture == 1)
                    return true;
                if (gesture == 2)
                    return true;
                if (gesture == 8)
                    return true;
                return false;
            }

            // Acts on the tab in child 0: 1 goes back and 2 forward when history allows, 8 loads
            // the home URL; nothing happens if child 0 is not a WebTab.
            @Override
            public void onGesture(int gesture) {
                WebTab currentTabView;
                if (mGestureLayout.getChildAt(0) instanceof WebTab) {
                    currentTabView = (WebTab) mGestureLayout.getChildAt(0);
                } else {
                    return;
                }

                if (gesture == 1) {
                    if (currentTabView.canGoBack()) {
                        currentTabView.goBack();
                    }
                } else if (gesture == 2) {
                    if (currentTabView.canGoForward()) {
                        currentTabView.goForward();
                    }
                } else if (gesture == 8) {
                        currentTabView.loadUrl(ApiUrls.getSolightUrl());
                }

            }
        });
    }

    /**
     * Truncates the coordinates to int and hands them to the callback, which moves the window.
     */
    private void updateViewPosition(float x, float y) {
        if (mControllerCallback != null)
            mControllerCallback.onPositionChanged((int) x, (int) y);
    }

    /**
     * Screen size captured in initView, giving updateViewWH its bounds.
     */
    private DisplayMetrics displayMetrics;

    /**
     * Turns the handle position into a window size, clamps it, saves it for restore after
     * minimizing and applies it. Width is x minus the window x, skipped unless below the screen
     * width, raised to at least 200dp. Height is y minus 25 and the window y, raised to 200dp, but
     * above screen height minus 200dp it becomes half the screen height. With 200dp = 600 px, a
     * 1080x2340 screen, the window at (100, 200) and the handle at (900, 1500), the result is 800
     * by 1275.
     */
    private void updateViewWH(int width, int height) {
        int size = ScreenUtils.dpToPx(200);
        width = width - mWindowParams.x;

        if (width < displayMetrics.widthPixels) {
            if (width < size)
                width = size;
            mWindowParams.width = width;
        }
        height = height - 25 - mWindowParams.y;
        if (height > displayMetrics.heightPixels - size)
            height = displayMetrics.heightPixels / 2;
        else if (height < size)
            height = size;
        mWindowParams.height = height;
        BookmarkPrefs.setInt("wmparams_widthv3", mWindowParams.width);
        BookmarkPrefs.setInt("wmparams_heightv3", mWindowParams.height);
        mWindowManager.updateViewLayout(this, mWindowParams); // 刷新显示
    }

    /**
     * Only the hide button is routed here; it asks the callback to hide the window.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_hide) {
            mControllerCallback.onHide();
        }
    }

    public void setCallback(FloatCallback controllerCallback) {
        mControllerCallback = controllerCallback;
    }

    /**
     * Implemented by the window's owner: onHide for the hide button, onPositionChanged with the
     * new window coordinates while dragging.
     */
    public interface FloatCallback {

        void onHide();

        void onPositionChanged(int xInScreen3, int yInScreen4);
    }

    /**
     * Returns null; this view provides no video surface.
     */
    public SurfaceView getFloatVideoView() {
        return null;
    }

    /**
     * Outside touches arrive as ACTION_OUTSIDE because every flags value written here includes
     * FLAG_WATCH_OUTSIDE_TOUCH; one in keyboard mode 1 returns the window to mode 0 so the
     * keyboard goes back to the app behind it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int asciiCode = event.getAction();
        if (asciiCode == MotionEvent.ACTION_OUTSIDE) {
            if (mdefaultmode != 0) {
                mWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
                mdefaultmode = 0;
                mBtn_input.setImageResource(R.drawable.float_keybord);
                mWindowManager.updateViewLayout(this, mWindowParams);
            }
        }

        return super.onTouchEvent(event);
    }
}
