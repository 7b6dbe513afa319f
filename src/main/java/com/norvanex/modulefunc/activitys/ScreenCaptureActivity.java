/*
 * Transparent activity for screenshotting a marked area. The user drags a rectangle or freehand
 * path on MarkSizeView, or taps capture-all for the whole screen. Each choice asks the system for
 * screen-capture permission through MediaProjectionManager. An approved result is handed, together
 * with the marked rectangle or path, to ScreenCaptureWorker two seconds later. The projection
 * manager is fetched on a background thread pool during onCreate, and the worker is released in
 * onDestroy.
 */
package com.norvanex.modulefunc.activitys;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.geek.thread.GeekThreadPools;
import com.norvanex.modulefunc.R;
import com.norvanex.modulefunc.utils.ScreenCaptureWorker;
import com.norvanex.modulefunc.views.MarkSizeView;

public class ScreenCaptureActivity extends com.norvanex.modulefunc.activitys.BaseActivity {
    private String logTag = "ScreenCaptureActivity";

    private MediaProjectionManager mMediaProjectionManager;
    private int mResultCode = 0;
    private Intent mResultData = null;
    /**
     * Request code that ties the permission result in onActivityResult back to
     * requestScreenCapture.
     */
    private int mREQUEST_MEDIA_PROJECTION = 1;

    private MarkSizeView markSize;

    private MarkSizeView.GraphicPath markPath;

    private Rect markRect;

    private TextView mTips;
    private Button mCaptureAll;
    private Button mMarkType;
    /**
     * True selects rectangle marking and false selects a freehand path; the mark-type button
     * toggles it.
     */
    private boolean mIsMarkRect = true;

    private void setTransparentBackground() {
        getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.transparent));
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void requestScreenCapture() {
        // Posted to the calling thread's queue so the request starts after the current event is
        // handled; any exception is printed and no request is made.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    startActivityForResult(
                            mMediaProjectionManager.createScreenCaptureIntent(),
                            mREQUEST_MEDIA_PROJECTION);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private ScreenCaptureWorker mCaptureTask;

    private void startCaptureTask(Intent data, int resultCode) {
        // markRect and markPath hold whichever mark was made; for a full-screen capture this
        // activity sets neither.
        mCaptureTask = new ScreenCaptureWorker(this, data, resultCode, markRect,markPath);
        // The capture starts 2000 ms later, posted on markSize.
        markSize.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    mCaptureTask.startCapture();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 2000);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on this activity's request code with RESULT_OK and non-null data; otherwise
        // nothing happens and the activity stays open.
        if (requestCode == mREQUEST_MEDIA_PROJECTION &&
                resultCode == Activity.RESULT_OK && data != null) {
            if (resultCode == Activity.RESULT_CANCELED)
                return;
            mResultCode = resultCode;
            mResultData = data;
            startCaptureTask(mResultData, mResultCode);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passes null, so saved instance state is not restored by the base class.
        super.onCreate(null);
        setTransparentBackground();
        setContentView(R.layout.activity_screen_capture);

        markSize = (MarkSizeView) findViewById(R.id.mark_size);
        mTips = (TextView) findViewById(R.id.capture_tips);
        mCaptureAll = (Button) findViewById(R.id.capture_all);
        mMarkType = (Button) findViewById(R.id.mark_type);
        mMarkType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the mode and updates the view and the button label together.
                mIsMarkRect = !mIsMarkRect;
                markSize.setIsMarkRect(mIsMarkRect);
                mMarkType.setText(mIsMarkRect ? R.string.capture_type_rect : R.string.capture_type_free);
            }
        });

        markSize.setmOnClickListener(new MarkSizeView.MarkSizeListener() {
            @Override
            public void onMarkStart() {
                // Controls hide while marking; onCancel shows them again.
                mTips.setVisibility(View.GONE);
                mCaptureAll.setVisibility(View.GONE);
                mMarkType.setVisibility(View.GONE);
            }

            @Override
            public void onRectMarked(Rect rect) {
                // Copies the rectangle before storing it. The unmarked area is then made
                // transparent and the view disabled, so no further marks are made while the
                // capture runs.
                markRect = new Rect(rect);
                markSize.finishMarking();
                markSize.setUnmarkedColor(getResources().getColor(R.color.transparent));
                markSize.setEnabled(false);
                requestScreenCapture();
            }

            @Override
            public void onPathMarked(MarkSizeView.GraphicPath path) {
                markPath = path;
                markSize.finishMarking();
                markSize.setUnmarkedColor(getResources().getColor(R.color.transparent));
                markSize.setEnabled(false);
                requestScreenCapture();
            }

            @Override
            public void onCancel() {
                mTips.setVisibility(View.VISIBLE);
                mCaptureAll.setVisibility(View.VISIBLE);
                mMarkType.setVisibility(View.VISIBLE);
            }
        });

        mCaptureAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No rectangle or path is recorded for a full-screen capture.
                markSize.setUnmarkedColor(getResources().getColor(R.color.transparent));
                // 全屏截图时隐藏图标
                mTips.setVisibility(View.GONE);
                mCaptureAll.setVisibility(View.GONE);
                mMarkType.setVisibility(View.GONE);
                requestScreenCapture();
            }
        });

        // The manager is assigned on a pool thread, not on the main thread.
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                mMediaProjectionManager = (MediaProjectionManager) getApplication()
                        .getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Null when no capture was started.
        if (mCaptureTask != null)
            mCaptureTask.release();
        super.onDestroy();
    }
}
