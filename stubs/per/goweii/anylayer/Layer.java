// Stand-in for AnyLayer (per.goweii.anylayer), which no registry serves. Layer is the base: a view
// tree added on top of the activity's decor view, shown with an in-animation and removed after an
// out-animation, with show/dismiss/visibility listeners, data binders, click-to-dismiss ids and
// back-key handling.
package per.goweii.anylayer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class Layer {

    /** Makes the in- and out-animators of a view. */
    public interface AnimatorCreator {
        Animator createInAnimator(View target);

        Animator createOutAnimator(View target);
    }

    /** Click on a view of the layer. */
    public interface OnClickListener {
        void onClick(Layer layer, View v);
    }

    /** Long click on a view of the layer. */
    public interface OnLongClickListener {
        boolean onLongClick(Layer layer, View v);
    }

    /** Called once, the first time the layer's views are created. */
    public interface OnInitialize {
        void onInit(Layer layer);
    }

    /** Data binder: called each time the layer is attached, before it shows. */
    public interface DataBinder {
        void bindData(Layer layer);
    }

    /** Back key handler: return true when the key is handled and the layer must not react. */
    public interface OnKeyBackListener {
        boolean onKeyBack();
    }

    public interface OnDismissListener {
        /** The out-animation starts. */
        void onDismissing(Layer layer);

        /** The layer has been removed. */
        void onDismissed(Layer layer);
    }

    public interface OnShowListener {
        /** The in-animation starts. */
        void onShowing(Layer layer);

        /** The in-animation has ended. */
        void onShown(Layer layer);
    }

    public interface OnVisibleChangeListener {
        /** The layer has been attached (its views exist). */
        void onShow(Layer layer);

        /** The layer has been removed. */
        void onDismiss(Layer layer);
    }

    protected final Activity activity;
    protected ViewGroup parent;
    protected LayerRoot child;
    protected AnimatorCreator animatorCreator;
    protected boolean cancelableOnKeyBack = true;
    protected boolean interceptKeyEvent = true;
    private boolean attached;
    private boolean dismissing;
    private boolean initialized;
    private Animator runningAnimator;
    private OnKeyBackListener onKeyBack;
    private final List<DataBinder> binders = new ArrayList<>();
    private final List<OnInitialize> initializers = new ArrayList<>();
    private final List<OnDismissListener> dismissListeners = new ArrayList<>();
    private final List<OnShowListener> showListeners = new ArrayList<>();
    private final List<OnVisibleChangeListener> visibleListeners = new ArrayList<>();
    private final List<Integer> dismissIds = new ArrayList<>();
    private final List<int[]> clickIds = new ArrayList<>();
    private final List<OnClickListener> clickListeners = new ArrayList<>();

    public Layer(Context context) {
        this.activity = requireActivity(context);
    }

    /** For layers that may have no activity (a toast then falls back to android.widget.Toast). */
    protected Layer(Activity activity) {
        this.activity = activity;
    }

    public static Activity requireActivity(Context context) {
        Context c = context;
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) {
                return (Activity) c;
            }
            c = ((ContextWrapper) c).getBaseContext();
        }
        Activity current = AnyLayer.currentActivity();
        if (current == null) {
            throw new IllegalArgumentException("AnyLayer needs an Activity context");
        }
        return current;
    }

    public Activity getActivity() {
        return activity;
    }

    // ---- views ----

    /** Root of the layer's views, added over the decor view. Built on first use. */
    protected LayerRoot ensureChild() {
        if (child == null) {
            child = new LayerRoot(activity);
            onCreateChild(LayoutInflater.from(activity), child);
        }
        return child;
    }

    /** Fills the root with the layer's views. */
    protected void onCreateChild(LayoutInflater inflater, FrameLayout root) {
    }

    /** The view the animators run on. */
    protected View getAnimatedView() {
        return child;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int id) {
        return (V) ensureChild().findViewById(id);
    }

    // ---- show / dismiss ----

    public boolean isShown() {
        return attached;
    }

    public void show() {
        if (attached && !dismissing) {
            return;
        }
        if (activity.isFinishing()) {
            return;
        }
        cancelAnimator();
        final LayerRoot root = ensureChild();
        if (!attached) {
            parent = (ViewGroup) activity.getWindow().getDecorView();
            if (root.getParent() instanceof ViewGroup) {
                ((ViewGroup) root.getParent()).removeView(root);
            }
            parent.addView(root, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            attached = true;
            if (!initialized) {
                initialized = true;
                for (OnInitialize i : new ArrayList<>(initializers)) {
                    i.onInit(this);
                }
            }
            onAttach();
        }
        dismissing = false;
        if (interceptKeyEvent) {
            root.setFocusable(true);
            root.setFocusableInTouchMode(true);
            root.requestFocus();
        }
        for (OnShowListener l : new ArrayList<>(showListeners)) {
            l.onShowing(this);
        }
        root.getViewTreeObserver().addOnPreDrawListener(new android.view.ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                root.getViewTreeObserver().removeOnPreDrawListener(this);
                if (!attached || dismissing) {
                    return true;
                }
                onBeforeInAnimation();
                Animator in = onCreateInAnimator(getAnimatedView());
                if (in == null) {
                    onShown();
                    return true;
                }
                runningAnimator = in;
                in.addListener(new AnimatorListenerAdapter() {
                    private boolean cancelled;

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        cancelled = true;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (runningAnimator == animation) {
                            runningAnimator = null;
                        }
                        if (!cancelled) {
                            onShown();
                        }
                    }
                });
                in.start();
                return true;
            }
        });
    }

    /** Called just before the in-animation starts, once the views are laid out. */
    protected void onBeforeInAnimation() {
    }

    private void onShown() {
        for (OnShowListener l : new ArrayList<>(showListeners)) {
            l.onShown(this);
        }
    }

    /**
     * Attach hook: the views exist and are attached. Runs the data
     * binders, wires the click ids, then tells the visibility listeners.
     */
    protected void onAttach() {
        for (DataBinder b : new ArrayList<>(binders)) {
            b.bindData(this);
        }
        for (Integer id : dismissIds) {
            View v = child.findViewById(id);
            if (v != null) {
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismiss();
                    }
                });
            }
        }
        for (int i = 0; i < clickIds.size(); i++) {
            final OnClickListener l = clickListeners.get(i);
            for (int id : clickIds.get(i)) {
                View v = child.findViewById(id);
                if (v != null) {
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            l.onClick(Layer.this, view);
                        }
                    });
                }
            }
        }
        for (OnVisibleChangeListener l : new ArrayList<>(visibleListeners)) {
            l.onShow(this);
        }
    }

    public void dismiss() {
        dismiss(true);
    }

    protected void dismiss(boolean withAnimation) {
        if (!attached || dismissing) {
            return;
        }
        dismissing = true;
        cancelAnimator();
        for (OnDismissListener l : new ArrayList<>(dismissListeners)) {
            l.onDismissing(this);
        }
        Animator out = withAnimation ? onCreateOutAnimator(getAnimatedView()) : null;
        if (out == null) {
            detach();
            return;
        }
        runningAnimator = out;
        out.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (runningAnimator == animation) {
                    runningAnimator = null;
                }
                if (!cancelled) {
                    detach();
                }
            }
        });
        out.start();
    }

    private void detach() {
        dismissing = false;
        attached = false;
        if (child != null && child.getParent() instanceof ViewGroup) {
            ((ViewGroup) child.getParent()).removeView(child);
        }
        onDetached();
        for (OnVisibleChangeListener l : new ArrayList<>(visibleListeners)) {
            l.onDismiss(this);
        }
        for (OnDismissListener l : new ArrayList<>(dismissListeners)) {
            l.onDismissed(this);
        }
    }

    /** Called once the views have been removed. */
    protected void onDetached() {
    }

    private void cancelAnimator() {
        if (runningAnimator != null) {
            Animator a = runningAnimator;
            runningAnimator = null;
            a.cancel();
        }
    }

    protected Animator onCreateInAnimator(View view) {
        return animatorCreator != null ? animatorCreator.createInAnimator(view) : null;
    }

    protected Animator onCreateOutAnimator(View view) {
        return animatorCreator != null ? animatorCreator.createOutAnimator(view) : null;
    }

    /** Back key: the handler first, then dismissal when the layer is cancelable by back. */
    protected boolean onKeyBack() {
        if (onKeyBack != null && onKeyBack.onKeyBack()) {
            return true;
        }
        if (cancelableOnKeyBack) {
            dismiss();
        }
        return true;
    }

    /** Touch on the root, before its children; true consumes it. */
    protected boolean onRootTouch(MotionEvent ev) {
        return false;
    }

    // ---- configuration ----

    public Layer setAnimator(AnimatorCreator creator) {
        this.animatorCreator = creator;
        return this;
    }

    public Layer cancelableOnKeyBack(boolean cancelable) {
        this.cancelableOnKeyBack = cancelable;
        return this;
    }

    /** Whether the layer takes the key events (back) while it shows. */
    public Layer interceptKeyEvent(boolean intercept) {
        this.interceptKeyEvent = intercept;
        return this;
    }

    /** Back key handler. */
    public Layer onKeyBackListener(OnKeyBackListener handler) {
        this.onKeyBack = handler;
        return this;
    }

    public Layer bindData(DataBinder binder) {
        binders.add(binder);
        return this;
    }

    public Layer onInitialize(OnInitialize initialize) {
        initializers.add(initialize);
        return this;
    }

    /** Views with these ids dismiss the layer when clicked. */
    public Layer onClickToDismiss(int... ids) {
        for (int id : ids) {
            dismissIds.add(id);
        }
        return this;
    }

    public Layer onClick(OnClickListener listener, int... ids) {
        clickIds.add(ids);
        clickListeners.add(listener);
        return this;
    }

    public Layer onDismissListener(OnDismissListener listener) {
        dismissListeners.add(listener);
        return this;
    }

    public Layer onShowListener(OnShowListener listener) {
        showListeners.add(listener);
        return this;
    }

    public Layer onVisibleChangeListener(OnVisibleChangeListener listener) {
        visibleListeners.add(listener);
        return this;
    }

    /** The root view of a layer: routes the back key and root touches to the layer. */
    protected class LayerRoot extends FrameLayout {
        LayerRoot(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            if (interceptKeyEvent && attached && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                if (event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
                    return onKeyBack();
                }
                return true;
            }
            return super.dispatchKeyEvent(event);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            if (onRootTouch(ev)) {
                return true;
            }
            return super.dispatchTouchEvent(ev);
        }
    }
}
