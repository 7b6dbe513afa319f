// Stand-in for AnyLayer's DialogLayer (per.goweii.anylayer.dialog), which no registry serves: a
// dialog drawn over the activity's decor view - a full-screen background (colour or dim) and the
// content placed by gravity - with outside-touch and back-key cancelling, swipe-to-dismiss, status
// bar avoidance, keyboard avoidance and custom animators.
package per.goweii.anylayer.dialog;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import align.Alignment;
import align.Direction;
import per.goweii.anylayer.Layer;
import per.goweii.anylayer.widget.SwipeLayout;

public class DialogLayer extends Layer implements popup.PointLayer {

    /** Night mode flag of the app; a default dim is darker at night. */
    public static boolean nightMode;

    /** Told while the content is swiped: direction (SwipeLayout.Direction) and fraction 0..1. */
    public interface OnSwipeListener {
        void onSwiping(Layer layer, int direction, float fraction);
    }

    private int contentLayoutId;
    private View contentView;
    private int gravity = Gravity.CENTER;
    private boolean avoidStatusBar;
    private int backgroundColor = Color.TRANSPARENT;
    private boolean cancelableOnTouchOutside = true;
    private boolean outsideInterceptTouchEvent = true;
    private boolean outsideTouchedToDismiss;
    private boolean compatSoftInput;
    private int swipeDirection;
    private OnSwipeListener onSwipeListener;
    private float cornerRadius = -1;
    private boolean fullWidth;
    protected Direction direction;
    protected Alignment alignment;
    private int targetX = -1;
    private int targetY = -1;

    private ImageView background;
    private FrameLayout wrapper;
    private SwipeLayout swipeLayout;
    private ViewTreeObserver.OnGlobalLayoutListener softInputWatcher;

    public DialogLayer(Context context) {
        super(context);
    }

    // ---- views ----

    @Override
    protected void onCreateChild(LayoutInflater inflater, FrameLayout root) {
        background = new ImageView(activity);
        background.setScaleType(ImageView.ScaleType.FIT_XY);
        root.addView(background, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        wrapper = new FrameLayout(activity);
        root.addView(wrapper, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        swipeLayout = new SwipeLayout(activity);
        wrapper.addView(swipeLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        View content = contentView;
        if (content == null && contentLayoutId != 0) {
            content = inflater.inflate(contentLayoutId, swipeLayout, false);
            contentView = content;
        }
        if (content == null) {
            content = new FrameLayout(activity);
            contentView = content;
        }
        if (content.getParent() instanceof ViewGroup) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        ViewGroup.LayoutParams lp = content.getLayoutParams();
        FrameLayout.LayoutParams flp = lp == null
                ? new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                : (lp instanceof ViewGroup.MarginLayoutParams
                ? new FrameLayout.LayoutParams((ViewGroup.MarginLayoutParams) lp)
                : new FrameLayout.LayoutParams(lp.width, lp.height));
        swipeLayout.addView(content, flp);
    }

    /** Applies the configuration to the views; runs on each show. */
    private void applyConfig() {
        FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) contentView.getLayoutParams();
        flp.gravity = gravity;
        if ((gravity & Gravity.FILL_HORIZONTAL) == Gravity.FILL_HORIZONTAL || fullWidth) {
            flp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        if ((gravity & Gravity.FILL_VERTICAL) == Gravity.FILL_VERTICAL) {
            flp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        contentView.setLayoutParams(flp);
        contentView.setTranslationX(0);
        contentView.setTranslationY(0);
        contentView.setAlpha(1f);
        background.setImageDrawable(null);
        background.setBackgroundColor(backgroundColor);
        background.setAlpha(1f);
        if (outsideInterceptTouchEvent) {
            background.setClickable(true);
            background.setOnClickListener(cancelableOnTouchOutside ? new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            } : null);
        } else {
            background.setOnClickListener(null);
            background.setClickable(false);
        }
        int top = 0;
        if (avoidStatusBar) {
            int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
            top = id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
        }
        wrapper.setPadding(0, top, 0, 0);
        if (cornerRadius >= 0) {
            contentView.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), cornerRadius);
                }
            });
            contentView.setClipToOutline(true);
        }
        swipeLayout.reset();
        swipeLayout.setSwipeDirection(swipeDirection);
        swipeLayout.setOnSwipeListener(swipeDirection == 0 ? null : new SwipeLayout.OnSwipeListener() {
            @Override
            public void onEnd(int dir, float fraction) {
                dismiss(false);
            }

            @Override
            public void onStart(int dir, float fraction) {
            }

            @Override
            public void onSwiping(int dir, float fraction) {
                background.setAlpha(1f - fraction);
                if (onSwipeListener != null) {
                    onSwipeListener.onSwiping(DialogLayer.this, dir, fraction);
                }
            }
        });
    }

    @Override
    protected void onAttach() {
        applyConfig();
        if (compatSoftInput) {
            watchSoftInput();
        }
        super.onAttach();
    }

    @Override
    protected void onDetached() {
        if (softInputWatcher != null && child != null) {
            child.getViewTreeObserver().removeOnGlobalLayoutListener(softInputWatcher);
            softInputWatcher = null;
        }
    }

    /** Lifts the content above the soft keyboard while it shows. */
    private void watchSoftInput() {
        softInputWatcher = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                child.getWindowVisibleDisplayFrame(r);
                int[] loc = new int[2];
                child.getLocationOnScreen(loc);
                int keyboard = Math.max(0, loc[1] + child.getHeight() - r.bottom);
                if (wrapper.getPaddingBottom() != keyboard) {
                    wrapper.setPadding(wrapper.getPaddingLeft(), wrapper.getPaddingTop(), wrapper.getPaddingRight(), keyboard);
                }
            }
        };
        child.getViewTreeObserver().addOnGlobalLayoutListener(softInputWatcher);
    }

    @Override
    protected boolean onRootTouch(MotionEvent ev) {
        if (outsideTouchedToDismiss && ev.getActionMasked() == MotionEvent.ACTION_DOWN && contentView != null) {
            int[] loc = new int[2];
            contentView.getLocationOnScreen(loc);
            float x = ev.getRawX();
            float y = ev.getRawY();
            boolean inside = x >= loc[0] && x <= loc[0] + contentView.getWidth()
                    && y >= loc[1] && y <= loc[1] + contentView.getHeight();
            if (!inside) {
                dismiss();
                return outsideInterceptTouchEvent;
            }
        }
        return false;
    }

    @Override
    protected View getAnimatedView() {
        return contentView;
    }

    @Override
    protected Animator onCreateInAnimator(View view) {
        Animator content = animatorCreator != null ? animatorCreator.createInAnimator(contentView) : defaultContentIn();
        Animator bg = ObjectAnimator.ofFloat(background, View.ALPHA, 0f, 1f).setDuration(220);
        return together(bg, content);
    }

    @Override
    protected Animator onCreateOutAnimator(View view) {
        Animator content = animatorCreator != null ? animatorCreator.createOutAnimator(contentView) : defaultContentOut();
        Animator bg = ObjectAnimator.ofFloat(background, View.ALPHA, background.getAlpha(), 0f).setDuration(220);
        return together(bg, content);
    }

    private static Animator together(Animator a, Animator b) {
        if (b == null) {
            return a;
        }
        AnimatorSet set = new AnimatorSet();
        set.playTogether(a, b);
        return set;
    }

    private boolean fromBottom() {
        return (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM || (swipeDirection & SwipeLayout.Direction.BOTTOM) != 0;
    }

    private Animator defaultContentIn() {
        if (fromBottom()) {
            float h = contentView.getHeight() > 0 ? contentView.getHeight() : activity.getResources().getDisplayMetrics().heightPixels / 2f;
            return ObjectAnimator.ofFloat(contentView, View.TRANSLATION_Y, h, 0f).setDuration(220);
        }
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(contentView, View.ALPHA, 0f, 1f),
                ObjectAnimator.ofFloat(contentView, View.SCALE_X, 0.9f, 1f),
                ObjectAnimator.ofFloat(contentView, View.SCALE_Y, 0.9f, 1f));
        set.setDuration(220);
        return set;
    }

    private Animator defaultContentOut() {
        if (fromBottom()) {
            return ObjectAnimator.ofFloat(contentView, View.TRANSLATION_Y, contentView.getTranslationY(),
                    contentView.getHeight()).setDuration(200);
        }
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(contentView, View.ALPHA, contentView.getAlpha(), 0f),
                ObjectAnimator.ofFloat(contentView, View.SCALE_X, 1f, 0.9f),
                ObjectAnimator.ofFloat(contentView, View.SCALE_Y, 1f, 0.9f));
        set.setDuration(200);
        return set;
    }

    /** Anchors the content to a point (see popup.PointLayer); placed on each show. */
    @Override
    public void setTargetPoint(int x, int y) {
        targetX = x;
        targetY = y;
    }

    @Override
    protected void onBeforeInAnimation() {
        super.onBeforeInAnimation();
        if (targetX < 0 || targetY < 0 || contentView == null || !(contentView.getParent() instanceof View)) {
            return;
        }
        int cw = contentView.getWidth();
        int ch = contentView.getHeight();
        Alignment a = alignment == null ? Alignment.CENTER : alignment;
        Direction d = direction == null ? Direction.BELOW : direction;
        int x;
        switch (a) {
            case TO_LEFT:
            case ALIGN_RIGHT:
                x = targetX - cw;
                break;
            case TO_RIGHT:
            case ALIGN_LEFT:
                x = targetX;
                break;
            default:
                x = targetX - cw / 2;
                break;
        }
        int y;
        switch (d) {
            case ABOVE:
            case ALIGN_BOTTOM:
                y = targetY - ch;
                break;
            case CENTER:
                y = targetY - ch / 2;
                break;
            default:
                y = targetY;
                break;
        }
        View box = (View) contentView.getParent();
        x = Math.max(0, Math.min(box.getWidth() - cw, x));
        y = Math.max(0, Math.min(box.getHeight() - ch, y));
        contentView.setX(x);
        contentView.setY(y);
    }

    // ---- accessors ----

    /** The content view; built on first use. */
    public View getContentView() {
        ensureChild();
        return contentView;
    }

    /** The background view. */
    public ImageView getBackground() {
        ensureChild();
        return background;
    }

    // ---- content and placement ----

    public DialogLayer contentView(int layoutId) {
        this.contentLayoutId = layoutId;
        this.contentView = null;
        return this;
    }

    public DialogLayer contentView(View view) {
        this.contentView = view;
        return this;
    }

    public DialogLayer setContentView(View view) {
        return contentView(view);
    }

    public DialogLayer gravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public DialogLayer setGravity(int gravity) {
        return gravity(gravity);
    }

    /** Content as wide as the screen. */
    public DialogLayer setFullWidth(boolean fullWidth) {
        this.fullWidth = fullWidth;
        return this;
    }

    public DialogLayer avoidStatusBar(boolean avoid) {
        this.avoidStatusBar = avoid;
        return this;
    }

    /** Where a popup sits vertically against its target; a plain dialog keeps its gravity. */
    public DialogLayer direction(Direction direction) {
        this.direction = direction;
        return this;
    }

    /** Where a popup sits horizontally against its target; a plain dialog keeps its gravity. */
    public DialogLayer alignment(Alignment alignment) {
        this.alignment = alignment;
        return this;
    }

    /** Rounds the content's corners (radius in px). */
    public DialogLayer cornerRadius(float radius) {
        this.cornerRadius = radius;
        return this;
    }

    // ---- background ----

    public DialogLayer backgroundColorInt(int color) {
        this.backgroundColor = color;
        return this;
    }

    public DialogLayer setBackgroundColor(int color) {
        return backgroundColorInt(color);
    }

    public DialogLayer backgroundColorRes(int colorRes) {
        return backgroundColorInt(ContextCompat.getColor(activity, colorRes));
    }

    public DialogLayer backgroundDimAmount(float amount) {
        int alpha = (int) (Math.max(0f, Math.min(1f, amount)) * 255);
        return backgroundColorInt(Color.argb(alpha, 0, 0, 0));
    }

    /** The default dim; darker in night mode. */
    public DialogLayer backgroundDimDefault() {
        return backgroundDimAmount(nightMode ? 0.7f : 0.5f);
    }

    // ---- touch, keys, swipe ----

    public DialogLayer cancelableOnTouchOutside(boolean cancelable) {
        this.cancelableOnTouchOutside = cancelable;
        return this;
    }

    public DialogLayer cancelableOnClickKeyBack(boolean cancelable) {
        this.cancelableOnKeyBack = cancelable;
        return this;
    }

    /** Both the outside touch and the back key cancel (or neither). */
    public DialogLayer setCancelable(boolean cancelable) {
        cancelableOnTouchOutside(cancelable);
        return cancelableOnClickKeyBack(cancelable);
    }

    /** Whether touches outside the content stop there (true) or reach the activity below. */
    public DialogLayer outsideInterceptTouchEvent(boolean intercept) {
        this.outsideInterceptTouchEvent = intercept;
        return this;
    }

    /** Any touch outside the content dismisses the layer. */
    public DialogLayer outsideTouchedToDismiss(boolean dismiss) {
        this.outsideTouchedToDismiss = dismiss;
        return this;
    }

    /** Keeps the content above the soft keyboard. */
    public DialogLayer compatSoftInput(boolean compat) {
        this.compatSoftInput = compat;
        return this;
    }

    /** Directions (SwipeLayout.Direction flags) the content can be swiped away in. */
    public DialogLayer swipeDismiss(int directions) {
        this.swipeDirection = directions;
        if (swipeLayout != null) {
            swipeLayout.setSwipeDirection(directions);
        }
        return this;
    }

    /** Swipe away towards the side the content sits on (downwards when centred). */
    public DialogLayer setSwipeDismissible(boolean swipe) {
        if (!swipe) {
            return swipeDismiss(0);
        }
        int v = gravity & Gravity.VERTICAL_GRAVITY_MASK;
        int h = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
        int dir = v == Gravity.TOP ? SwipeLayout.Direction.TOP
                : h == Gravity.LEFT ? SwipeLayout.Direction.LEFT
                : h == Gravity.RIGHT ? SwipeLayout.Direction.RIGHT : SwipeLayout.Direction.BOTTOM;
        return swipeDismiss(dir);
    }

    public DialogLayer onSwipeListener(OnSwipeListener listener) {
        this.onSwipeListener = listener;
        return this;
    }

    // ---- animators ----

    public DialogLayer contentAnimator(AnimatorCreator creator) {
        this.animatorCreator = creator;
        return this;
    }

    @Override
    public DialogLayer setAnimator(AnimatorCreator creator) {
        return contentAnimator(creator);
    }

    // ---- Layer members, typed for chaining ----

    @Override
    public DialogLayer cancelableOnKeyBack(boolean cancelable) {
        super.cancelableOnKeyBack(cancelable);
        return this;
    }

    @Override
    public DialogLayer interceptKeyEvent(boolean intercept) {
        super.interceptKeyEvent(intercept);
        return this;
    }

    @Override
    public DialogLayer onKeyBackListener(OnKeyBackListener handler) {
        super.onKeyBackListener(handler);
        return this;
    }

    @Override
    public DialogLayer bindData(DataBinder binder) {
        super.bindData(binder);
        return this;
    }

    @Override
    public DialogLayer onInitialize(OnInitialize initialize) {
        super.onInitialize(initialize);
        return this;
    }

    @Override
    public DialogLayer onClickToDismiss(int... ids) {
        super.onClickToDismiss(ids);
        return this;
    }

    @Override
    public DialogLayer onClick(OnClickListener listener, int... ids) {
        super.onClick(listener, ids);
        return this;
    }

    @Override
    public DialogLayer onDismissListener(OnDismissListener listener) {
        super.onDismissListener(listener);
        return this;
    }

    @Override
    public DialogLayer onShowListener(OnShowListener listener) {
        super.onShowListener(listener);
        return this;
    }

    @Override
    public DialogLayer onVisibleChangeListener(OnVisibleChangeListener listener) {
        super.onVisibleChangeListener(listener);
        return this;
    }

    /** The layer's views; getContentWrapper() is the swipe layout around the content. */
    public ViewHolder getViewHolder() {
        return new ViewHolder();
    }

    public class ViewHolder {
        public SwipeLayout getContentWrapper() {
            return swipeLayout;
        }
    }

    /** Window flags for a layer shown as its own window; this stand-in draws in the activity, so they change nothing. */
    public DialogLayer setFlags(int flags) {
        return this;
    }
}
