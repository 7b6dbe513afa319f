/*
 * Shows a full-width confirmation popup, inflated from alertdialog_custom, at the bottom of the
 * window while dimming the host Activity's window to 0.6 alpha. The constructor fills title,
 * message and two button texts, and wires each button to run the caller's listener and then
 * dismiss(). show dims and displays the PopupWindow; dismissal by any route, including outside
 * touches and the back or menu key, brings alpha back to 1 through the popup's dismiss listener.
 * The context must be an Activity, as it is cast for the inflater, screen width and alpha
 * animations.
 */
package com.norvanex.modulebase.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norvanex.modulebase.R;

import app.util.ScreenUtils;

public class ConfirmPopup {



    private LayoutInflater inflater;
    private PopupWindow popupWindow;
    private final View anchorView;
    private Context context;

    private View contentView;


    @SuppressLint("ParserError")
    public ConfirmPopup(Context context, View anchorView, String content, String title, String ok, String dismiss, View.OnClickListener clickListener, View.OnClickListener dismissListener) {
        this.context = context;
        this.anchorView = anchorView;
        // The cast throws ClassCastException for a non-Activity context such as the application
        // context.
        inflater = ((Activity) context).getLayoutInflater();
        // Inflated with no parent, so the root's layout attributes from the XML are dropped and
        // the PopupWindow sizes the view.
        contentView = inflater.inflate(R.layout.alertdialog_custom, null);

        TextView tv_title = contentView.findViewById(R.id.tv_title);
        tv_title.setText(title);
        TextView tv_msg = contentView.findViewById(R.id.tv_msg);
        tv_msg.setText(content);

        TextView tv_dismiss = contentView.findViewById(R.id.tv_dismiss);
        tv_dismiss.setText(dismiss);
        tv_dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The caller's listener runs before the popup closes; both listeners must be
                // non-null, as they are called without a check.
                dismissListener.onClick(view);
                dismiss();
            }
        });
        TextView tv_ok = contentView.findViewById(R.id.tv_ok);
        tv_ok.setText(ok);
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickListener.onClick(view);
                dismiss();
            }
        });
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);//第1，2个参数是宽高
        // A non-null background lets the PopupWindow handle outside touches and the back key for
        // dismissal on older platform versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        final int deviceWidthPixels = ScreenUtils.getScreenWidth((Activity) context);
        System.out.println("deviceWidthPixels=======" + deviceWidthPixels);//宽度
        popupWindow.setAnimationStyle(R.style.BottomPopupWindow);//设置动画
/**设置popup关闭的监听**/
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Covers dismissals that bypass dismiss(), such as outside touch or back key, so
                // the window is not left dimmed.
                ScreenUtils.animateWindowAlpha((Activity) context, 0.6f, 1f);
            }
        });
/**点击屏幕外销毁popup**/
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        // Focusable lets the popup take key input, which back-key dismissal and the menu-key
        // listener below rely on.
        popupWindow.setFocusable(true);
/** 更新popupWindow的状态**/
        popupWindow.update();
        // Needed so contentView can hold focus and receive the key events handled below.
        contentView.setFocusableInTouchMode(true);
        contentView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the menu key is handled; other keys return false and fall through to the
                // popup's default handling.
                if (keyCode == KeyEvent.KEYCODE_MENU && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });
    }


    public void dismiss() {
        // Restores alpha here, and dismissing the popup then also fires the dismiss listener
        // above.
        ScreenUtils.animateWindowAlpha((Activity) context, 0.6f, 1f);
        popupWindow.dismiss();
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    /**
     * Dims from 1 to 0.6 before showing. With no anchor the decor view provides the window,
     * otherwise the anchor's window is used; Gravity.BOTTOM with zero offsets puts the popup at
     * that window's bottom edge.
     */
    public void show() {
        ScreenUtils.animateWindowAlpha((Activity) context, 1f, 0.6f);
        if (anchorView == null) {
            popupWindow.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        } else {
            popupWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
        }
    }

}
