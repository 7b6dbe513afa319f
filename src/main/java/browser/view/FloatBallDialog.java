/*
 * Shows a centred 3x3 button grid whose middle cell holds a draggable ball, driven by the caller's
 * touch events. showAt records where each pointer first touched, builds the layer on first use and
 * shows it. moveBall drags the ball by the tracked pointer's travel, and onBallReleased maps the
 * ball's centre to a grid cell and fires that cell's action; a direct tap on a button fires the
 * same action. Each action posts a HomeActivityEvent with a fixed code on the default EventBus. On
 * dismissal the content view is detached and a new layer is built around it for the next showAt.
 */
package browser.view;

import android.animation.Animator;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.util.ScreenUtils;

import browser.ui.activities.HomeActivity;

import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulemain.R;

import org.greenrobot.eventbus.EventBus;

import java.util.Objects;

import per.goweii.anylayer.Layer;
import per.goweii.anylayer.dialog.DialogLayer;

import per.goweii.anylayer.AnyLayer;

import anim.AnimatorFactory;

import align.Alignment;
import align.Direction;
import popup.PointLayer;

public class FloatBallDialog implements View.OnClickListener {
    private DialogLayer dialog;
    private final HomeActivity activity;
    /**
     * release only clears this reference and leaves any showing layer alone.
     */
    static FloatBallDialog instance = null;
    private int touchX;
    private int touchY;
    private ShapeDrawable ballBackground;
    private View contentView;
    private View rootView;

    /**
     * Holds one x, y pair per pointer that was down at the last showAt, indexed by pointer index;
     * moveBall reads it, so showAt must run first.
     */
    private int[][] touchPoints;
    private View ballView;
    /**
     * Rows and columns of button ids matching the layout; -1 marks the centre cell, which holds
     * the ball and has no action.
     */
    final int buttonIds[][] = {{R.id.tibt_bookmark, R.id.tibt_home, R.id.tibt_menu},
            {R.id.tibt_goforward, -1, R.id.tibt_goback},
            {R.id.tibt_nextpage, R.id.tibt_search, R.id.tibt_lastpage}};

    public FloatBallDialog(HomeActivity activity) {
        this.activity = activity;
    }

    public static synchronized FloatBallDialog getInstance(HomeActivity activity) {
        if (instance == null) {
            instance = new FloatBallDialog(activity);
        }
        return instance;
    }

    public void release() {
        instance = null;
    }

    /**
     * The first argument is a vertical position that picks the row and the second a horizontal one
     * that picks the column, each found by dividing the view into thirds. In a 300 by 300 view,
     * (150, 30) gives row 1, column 0, the forward button. A point on or past the far edge, or a
     * view under three pixels, throws, and the caught exception yields -1.
     */
    private int findButtonAt(int x, int y) {
        try {
            int totalHeight = contentView.getHeight();
            int totalWidth = contentView.getWidth();
            int row = x / (totalHeight / 3);
            int col = y / (totalWidth / 3);
            return buttonIds[row][col];
        } catch (Exception e) {

        }
        return -1;
    }


    public View getRootView() {
        if (rootView == null) {
            rootView = contentView.findViewById(R.id.cl_root);
        }
        return rootView;
    }

    /**
     * Each grid button maps to one fixed code string, and any other id posts nothing.
     */
    private void dispatchButtonClick(int buttonId) {
        if (buttonId == R.id.tibt_bookmark) {
            EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.DIFINEDFUC,
                    "2"));
        } else if (buttonId == R.id.tibt_home) {
            EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.DIFINEDFUC,
                    "9"));
        } else if (buttonId == R.id.tibt_menu) {
            EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.DIFINEDFUC,
                    "13"));
        } else if (buttonId == R.id.tibt_goforward) {
            EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.DIFINEDFUC,
                    "14"));
        } else if (buttonId == R.id.tibt_goback) {
            EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.DIFINEDFUC,
                    "15"));
        } else if (buttonId == R.id.tibt_nextpage) {
            EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.DIFINEDFUC,
                    "17"));
        } else if (buttonId == R.id.tibt_search) {
            EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.DIFINEDFUC,
                    "25"));
        } else if (buttonId == R.id.tibt_lastpage) {
            EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.DIFINEDFUC,
                    "16"));
        }
    }

    /**
     * Each call inflates a new content view and sets this as the click listener of every grid
     * button, skipping the -1 centre.
     */
    private void inflateContent() {
        contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_threescroll, null);
        for (int[] row : buttonIds) {
            for (int buttonId : row) {
                if (buttonId != -1) {
                    contentView.findViewById(buttonId).setOnClickListener(this);
                }
            }
        }
    }

    /**
     * The centre is the top margin for the row and the left margin for the column, each plus half
     * the ball: a 60 by 60 ball at top 120, left 0 gives (150, 30). The ball's own cell returns -1
     * and fires nothing, and the layer closes either way.
     */
    public void onBallReleased() {
        if (dialog != null && dialog.isShown()) {
            try {
                ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) ballView.getLayoutParams();
                int w = ballView.getWidth();
                int h = ballView.getHeight();
                int x = lp.topMargin + w / 2;
                int y = lp.leftMargin + h / 2;
                int buttonId = findButtonAt(x, y);
                if (buttonId != -1) {
                    dispatchButtonClick(buttonId);
                }
            } catch (Exception e) {

            }
            dialog.dismiss();
        }
    }

    public void show() {
        inflateContent();
        createDialog();
    }

    public boolean isShowing() {
        if (dialog != null) {
            return dialog.isShown();
        }
        return false;
    }

    /**
     * The ball starts centred and is shifted by the pointer's travel, then clamped to stay inside
     * the root. With a 300 by 300 root, a 60 by 60 ball and an x move of 200, the left margin is
     * 150 - 30 + 200 = 320, which is clamped to 300 - 60 = 240.
     */
    public void moveBall(MotionEvent event) {
        if (ballView == null)
            ballView = contentView.findViewById(R.id.rl_ball);
        int centerX = getRootView().getWidth() / 2;
        int centerY = getRootView().getHeight() / 2;

        // 获取小球的宽度和高度
        int ballHeight = ballView.getHeight();
        int ballWidth = ballView.getWidth();
        // The last pointer that was also down in showAt is tracked, and its offset is taken from
        // where that same pointer first touched down there.
        int pointId = Math.min(event.getPointerCount(), touchPoints.length) - 1;
        float moveX = event.getX(pointId);
        float moveY = event.getY(pointId);


        int firstMoveX = touchPoints[pointId][0];
        int firstMoveY = touchPoints[pointId][1];
// 计算移动距离
        float deltaX = moveX - firstMoveX;
        float deltaY = moveY - firstMoveY;

        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) ballView.getLayoutParams();
        int margin0 = centerY - ballHeight / 2 + (int) deltaY;
        int margin1 = centerX - ballWidth / 2 + (int) deltaX;

        // 修正位置以确保小球在父布局内
        if (margin0 < 0) margin0 = 0;
        if (margin0 > 2 * centerY - ballHeight) margin0 = 2 * centerY - ballHeight;
        if (margin1 < 0) margin1 = 0;
        if (margin1 > 2 * centerX - ballWidth) margin1 = 2 * centerX - ballWidth;

        // 更新小球的位置
        lp.topMargin = margin0;

        lp.leftMargin = margin1;
        ballView.setLayoutParams(lp);
    }

    public void createDialog() {

        dialog = AnyLayer.dialog(activity).direction(Direction.CENTER)
                .alignment(Alignment.CENTER).contentView(contentView)
                .avoidStatusBar(true).backgroundColorInt(0)
                .gravity(Gravity.CENTER).cancelableOnTouchOutside(true).cancelableOnClickKeyBack(true)
                .contentAnimator(new Layer.AnimatorCreator() {
                    @Override
                    public Animator createInAnimator(View contentView) {
                        return AnimatorFactory.createEnterAnimator(contentView);
                    }

                    @Override
                    public Animator createOutAnimator(View contentView) {
                        return AnimatorFactory.createExitAnimator(contentView);
                    }
                });
        // A view can have only one parent, so the content view is detached before a new layer is
        // built around it; the next showAt then reuses that layer without inflating again.
        dialog.onDismissListener(new Layer.OnDismissListener() {
            @Override
            public void onDismissing(Layer layer) {
            }

            @Override
            public void onDismissed(Layer layer) {
                if (FloatBallDialog.this.contentView.getParent() != null) {
                    ((ViewGroup) FloatBallDialog.this.contentView.getParent()).removeView(FloatBallDialog.this.contentView);
                }
                FloatBallDialog.this.createDialog();

            }
        });

    }

    public void showAt(MotionEvent event) {
        try {
            if (Objects.nonNull(activity) && activity.getChildActivity() != null) {
                activity.getChildActivity().finish();
            }
        } catch (Exception e) {

        }

        if (dialog == null) {
            show();
        }
        // The last pointer anchors the layer through PointLayer, and every pointer's position is
        // stored for moveBall to measure travel from.
        int pointId = event.getPointerCount() - 1;
        int firstPointId = event.getPointerCount();
        touchX = (int) event.getX(pointId);
        touchY = (int) event.getY(pointId);
        touchPoints = new int[firstPointId][2];
        for (int i = 0; i < firstPointId; i++) {
            int touchX1 = (int) event.getX(i);
            int touchY1 = (int) event.getY(i);
            touchPoints[i] = new int[]{touchX1, touchY1};
        }
        ((PointLayer) dialog).setTargetPoint(touchX, touchY);
        // The rounded background is built once and reused on later shows.
        if (ballBackground == null)
            ballBackground = ScreenUtils.createRoundedDrawable(ScreenUtil.dp2px(5.0F), Color.parseColor("#AE050505"));

        getRootView().setBackground(ballBackground);
        dialog.show();
    }

    /**
     * A direct tap fires the same action as releasing the ball over that button, then closes the
     * layer.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        dispatchButtonClick(id);
        dialog.dismiss();
    }
}
