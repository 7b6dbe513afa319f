// Stand-in for AnyLayer's FloatLayer (per.goweii.anylayer.floats), which no registry serves: a
// floating view over the activity that the user can drag; released, it snaps to the nearest
// allowed edge, and after a quiet time it fades/shrinks ("low profile"), tucking partly behind the
// edge when allowed outside. Taps and long taps go to the given listeners; the rest of the screen
// stays usable.
package per.goweii.anylayer.floats;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import per.goweii.anylayer.Layer;
import per.goweii.anylayer.widget.DragLayout;

public class FloatLayer extends Layer {

    /** Edge flags for snapEdge. */
    public static final int EDGE_LEFT = 1;
    public static final int EDGE_TOP = 1 << 1;
    public static final int EDGE_RIGHT = 1 << 2;
    public static final int EDGE_BOTTOM = 1 << 3;

    private View floatView;
    private int snapEdge = EDGE_LEFT | EDGE_RIGHT;
    private boolean outside = true;
    private float defPercentX = 1f;
    private float defPercentY = 0.5f;
    private float defAlpha = 0f;
    private float defScale = 0f;
    private float normalAlpha = 1f;
    private float normalScale = 1f;
    private long lowProfileDelay = 3000;
    private float lowProfileAlpha = 0.6f;
    private float lowProfileScale = 0.8f;
    private float lowProfileIndent = 0f;
    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;
    private int marginLeft;
    private int marginTop;
    private int marginRight;
    private int marginBottom;
    private OnClickListener onFloatClick;
    private OnLongClickListener onFloatLongClick;
    private DragLayout dragLayout;
    private int snappedEdge;
    private boolean placed;
    private final Runnable lowProfile = new Runnable() {
        @Override
        public void run() {
            goLowProfile();
        }
    };

    public FloatLayer(Context context) {
        super(context);
        interceptKeyEvent = false;
    }

    @Override
    protected void onCreateChild(LayoutInflater inflater, FrameLayout root) {
        dragLayout = new DragLayout(activity);
        root.addView(dragLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (floatView.getParent() instanceof ViewGroup) {
            ((ViewGroup) floatView.getParent()).removeView(floatView);
        }
        ViewGroup.LayoutParams lp = floatView.getLayoutParams();
        dragLayout.addView(floatView, lp == null
                ? new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                : new FrameLayout.LayoutParams(lp.width, lp.height));
        dragLayout.setCustomOnDragListener(new DragLayout.OnDragListener() {
            @Override
            public void onStart(View v) {
                v.removeCallbacks(lowProfile);
                v.animate().alpha(normalAlpha).scaleX(normalScale).scaleY(normalScale).setDuration(150).start();
                snappedEdge = 0;
            }

            @Override
            public void onRelease(View v) {
                snap();
            }
        });
    }

    @Override
    protected View getAnimatedView() {
        return floatView;
    }

    @Override
    protected void onAttach() {
        dragLayout.setPadding(paddingLeft + marginLeft, paddingTop + marginTop,
                paddingRight + marginRight, paddingBottom + marginBottom);
        floatView.setOnClickListener(onFloatClick == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFloatClick.onClick(FloatLayer.this, v);
            }
        });
        floatView.setOnLongClickListener(onFloatLongClick == null ? null : new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return onFloatLongClick.onLongClick(FloatLayer.this, v);
            }
        });
        super.onAttach();
    }

    @Override
    protected void onBeforeInAnimation() {
        if (!placed) {
            placed = true;
            float minX = dragLayout.getViewLeftMinInside(floatView);
            float maxX = dragLayout.getViewLeftMaxInside(floatView);
            float minY = dragLayout.getViewTopMinInside(floatView);
            float maxY = dragLayout.getViewTopMaxInside(floatView);
            dragLayout.moveViewTo(floatView, minX + (maxX - minX) * defPercentX, minY + (maxY - minY) * defPercentY);
        }
    }

    @Override
    protected Animator onCreateInAnimator(View view) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(view, View.ALPHA, defAlpha, normalAlpha),
                ObjectAnimator.ofFloat(view, View.SCALE_X, defScale, normalScale),
                ObjectAnimator.ofFloat(view, View.SCALE_Y, defScale, normalScale));
        set.setDuration(220);
        set.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                snap();
            }
        });
        return set;
    }

    @Override
    protected Animator onCreateOutAnimator(View view) {
        view.removeCallbacks(lowProfile);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(view, View.ALPHA, view.getAlpha(), defAlpha),
                ObjectAnimator.ofFloat(view, View.SCALE_X, view.getScaleX(), defScale),
                ObjectAnimator.ofFloat(view, View.SCALE_Y, view.getScaleY(), defScale));
        set.setDuration(200);
        return set;
    }

    /** Moves the view to the nearest allowed edge, then waits for the low profile. */
    private void snap() {
        float left = floatView.getX();
        float top = floatView.getY();
        float minX = dragLayout.getViewLeftMinInside(floatView);
        float maxX = dragLayout.getViewLeftMaxInside(floatView);
        float minY = dragLayout.getViewTopMinInside(floatView);
        float maxY = dragLayout.getViewTopMaxInside(floatView);
        float best = Float.MAX_VALUE;
        float toX = left;
        float toY = top;
        snappedEdge = 0;
        if ((snapEdge & EDGE_LEFT) != 0 && left - minX < best) {
            best = left - minX;
            toX = minX;
            toY = top;
            snappedEdge = EDGE_LEFT;
        }
        if ((snapEdge & EDGE_RIGHT) != 0 && maxX - left < best) {
            best = maxX - left;
            toX = maxX;
            toY = top;
            snappedEdge = EDGE_RIGHT;
        }
        if ((snapEdge & EDGE_TOP) != 0 && top - minY < best) {
            best = top - minY;
            toX = left;
            toY = minY;
            snappedEdge = EDGE_TOP;
        }
        if ((snapEdge & EDGE_BOTTOM) != 0 && maxY - top < best) {
            toX = left;
            toY = maxY;
            snappedEdge = EDGE_BOTTOM;
        }
        float tx = Math.max(minX, Math.min(maxX, toX)) - floatView.getLeft();
        float ty = Math.max(minY, Math.min(maxY, toY)) - floatView.getTop();
        floatView.animate().translationX(tx).translationY(ty).setDuration(200).start();
        floatView.removeCallbacks(lowProfile);
        if (lowProfileDelay > 0) {
            floatView.postDelayed(lowProfile, lowProfileDelay);
        }
    }

    private void goLowProfile() {
        if (!isShown()) {
            return;
        }
        float dx = 0;
        float dy = 0;
        if (outside && lowProfileIndent > 0) {
            float w = floatView.getWidth() * lowProfileIndent;
            float h = floatView.getHeight() * lowProfileIndent;
            if (snappedEdge == EDGE_LEFT) dx = -w;
            if (snappedEdge == EDGE_RIGHT) dx = w;
            if (snappedEdge == EDGE_TOP) dy = -h;
            if (snappedEdge == EDGE_BOTTOM) dy = h;
        }
        floatView.animate().alpha(lowProfileAlpha).scaleX(lowProfileScale).scaleY(lowProfileScale)
                .translationXBy(dx).translationYBy(dy).setDuration(300).start();
    }

    // ---- configuration ----

    public FloatLayer floatView(View view) {
        this.floatView = view;
        return this;
    }

    /** Edges (EDGE_* flags) the view snaps to when released. */
    public FloatLayer snapEdge(int edges) {
        this.snapEdge = edges;
        return this;
    }

    /** Whether the view may tuck partly outside its area when low profile. */
    public FloatLayer outside(boolean outside) {
        this.outside = outside;
        return this;
    }

    public FloatLayer defPercentX(float percent) {
        this.defPercentX = percent;
        return this;
    }

    public FloatLayer defPercentY(float percent) {
        this.defPercentY = percent;
        return this;
    }

    public FloatLayer defAlpha(float alpha) {
        this.defAlpha = alpha;
        return this;
    }

    public FloatLayer defScale(float scale) {
        this.defScale = scale;
        return this;
    }

    public FloatLayer normalAlpha(float alpha) {
        this.normalAlpha = alpha;
        return this;
    }

    public FloatLayer normalScale(float scale) {
        this.normalScale = scale;
        return this;
    }

    public FloatLayer lowProfileDelay(long delay) {
        this.lowProfileDelay = delay;
        return this;
    }

    public FloatLayer lowProfileAlpha(float alpha) {
        this.lowProfileAlpha = alpha;
        return this;
    }

    public FloatLayer lowProfileScale(float scale) {
        this.lowProfileScale = scale;
        return this;
    }

    /** Part of the view (0..1) tucked behind its edge when low profile. */
    public FloatLayer lowProfileIndent(float indent) {
        this.lowProfileIndent = indent;
        return this;
    }

    public FloatLayer paddingLeft(int px) {
        this.paddingLeft = px;
        return this;
    }

    public FloatLayer paddingTop(int px) {
        this.paddingTop = px;
        return this;
    }

    public FloatLayer paddingRight(int px) {
        this.paddingRight = px;
        return this;
    }

    public FloatLayer paddingBottom(int px) {
        this.paddingBottom = px;
        return this;
    }

    public FloatLayer marginLeft(int px) {
        this.marginLeft = px;
        return this;
    }

    public FloatLayer marginTop(int px) {
        this.marginTop = px;
        return this;
    }

    public FloatLayer marginRight(int px) {
        this.marginRight = px;
        return this;
    }

    public FloatLayer marginBottom(int px) {
        this.marginBottom = px;
        return this;
    }

    public FloatLayer onFloatClick(OnClickListener listener) {
        this.onFloatClick = listener;
        return this;
    }

    public FloatLayer onFloatLongClick(OnLongClickListener listener) {
        this.onFloatLongClick = listener;
        return this;
    }

    @Override
    public FloatLayer onDismissListener(OnDismissListener listener) {
        super.onDismissListener(listener);
        return this;
    }

    /** The layer's views: getChild() is the drag area, getFloat() the floating view. */
    public ViewHolder getViewHolder() {
        return new ViewHolder();
    }

    public class ViewHolder {
        public DragLayout getChild() {
            return dragLayout;
        }

        public View getFloat() {
            return floatView;
        }
    }
}
