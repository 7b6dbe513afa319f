/*
 * Gives light-app screens a shell with a title bar, close and more buttons and a content frame.
 * onCreate installs the shell through super.setContentView, and the overridden setContentView then
 * adds subclass layouts into contentContainer, so subclasses must call super.onCreate before
 * setting their layout.
 */
package com.norvanex.modulecommon.activitys;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.modulewebExposed.FullScreenAcitivity;
import com.norvanex.modulebase.R;

public class LightAppBaseActivity extends FullScreenAcitivity {

    public ImageView closeButton;

    public FrameLayout contentContainer;

    public ImageView moreButton;
    public TextView titleView;

    /**
     * The top bar and content area take the same color, so the frame has no visible seam.
     */
    public void setThemeColor(int color) {
        findViewById(R.id.cl_top).setBackgroundColor(color);
        contentContainer.setBackgroundColor(color);
    }


    protected void closeActivity() {
        super.finish();
    }

    public void setTitleLabel(String title) {
        titleView.setText(title);
    }


    public void applyTheme(boolean isLightStatusBar, int color) {
        // A light status bar gets black title text, and a dark one white.
        titleView.setTextColor(isLightStatusBar ? Color.BLACK : Color.WHITE);
        applyStatusBar(isLightStatusBar, color);
    }

    @Override
    public void finish() {
        finishAndRemoveTask();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        super.setContentView(R.layout.activity_lightbase_new);
        contentContainer = findViewById(R.id.frame_layout_content_place2);

        closeButton = findViewById(R.id.iv_close);
        closeButton.setOnClickListener(v -> closeActivity());

        moreButton = findViewById(R.id.iv_more);

        titleView = findViewById(R.id.tv_title);
    }

    @Override
    public void setContentView(int i) {
        // Inflating with a null parent ignores the root's layout_ attributes, so addView gives the
        // view default layout params.
        View inflate = LayoutInflater.from(this).inflate(i, null);
        contentContainer.addView(inflate);
    }

    @Override
    public void setTitle(int i) {
        titleView.setText(i);
    }
}
