package com.kongzue.dialog.view;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.R;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.MessageDialog;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Wraps a non-cancelable MessageDialog whose OK button stays inactive for 10 one-second ticks.
 */
public class CutdownDialog {
    int cutDown = 10;
    String agreeText = "同意";
    MessageDialog build;
    
    public MessageDialog getBuild() {
        return build;
    }
    
    public void setOkText(String agreeText) {
        this.agreeText = agreeText;
    }
    
    public CutdownDialog(AppCompatActivity mContext, String text, OnDialogButtonClickListener okListener) {
        build = MessageDialog.build(mContext);
        build.setCustomView(R.layout.dialog_cutdown, new MessageDialog.OnBindView() {
                @Override
                public void onBind(MessageDialog dialog, View v) {
                    TextView tvContent = v.findViewById(R.id.tv_content);
                    tvContent.setText(text);
                }
            });
        build.setOkButtonDrawable(R.drawable.button_selectdialog_miui_gray);
        build.setCancelable(false);
        build.show();
        build.setOnOkButtonClickListener(new OnDialogButtonClickListener() {
            @Override
            public boolean onClick(BaseDialog baseDialog, View v) {
                // While the countdown is above zero, returning true keeps the click from
                // dismissing the dialog, and okListener is not called.
                if (cutDown > 0) {
                    return true;
                } else {
                    if (okListener != null) {
                        okListener.onClick(baseDialog, v);
                    }
                    return false;
                }
            }
        });
        Timer cutdownTimer = new Timer();
        // The first tick fires after 1000 ms, then every 1000 ms. Starting at 10, the labels run
        // "9s 同意" down to "1s 同意", and the plain text appears on the tenth tick, about 10 s in.
        cutdownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The counter is only changed on the UI thread, the same thread that reads
                        // it in the click listener.
                        cutDown--;
                        if (cutDown <= 0) {
                            build.setOkButtonDrawable(R.drawable.button_selectdialog_miui_blue);
                            TextView btnSelectPositive = build.getBtnSelectPositive();
                            // The button view may not exist yet, so the color is set only when it
                            // is present.
                            if (btnSelectPositive != null) {
                                btnSelectPositive.setTextColor(Color.WHITE);
                            }
                            build.setOkButton(agreeText);
                            // Stops further ticks, so cutDown never goes below zero from this
                            // timer.
                            cutdownTimer.cancel();
                        } else {
                            build.setOkButton(cutDown + "s " + agreeText);
                            TextView btnSelectPositive = build.getBtnSelectPositive();
                            if (btnSelectPositive != null) {
                                btnSelectPositive.setTextColor(Color.GRAY);
                            }
                        }
                    }
                });
            }
        }, 1000, 1000);
    }
}
