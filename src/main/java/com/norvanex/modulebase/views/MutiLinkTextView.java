/*
 * Shows text whose http, https, ftp and ftps URLs become coloured clickable spans. onTouchEvent
 * records whether the finger moved more than 10px before passing the event to the superclass, and
 * each span's onClick checks that flag so a drag over a link does not open it. A click goes to the
 * callback when one is set; otherwise the main activity is started and the URL is handed over as a
 * sticky EventBus event.
 */
package com.norvanex.modulebase.views;

import android.content.Context;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.norvanex.modulebase.R;
import com.norvanex.modulebase.events.HomeActivityEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.util.ActivityLauncher;

public  class MutiLinkTextView extends TextView {
    /**
     * Loaded once when the view is created and applied to every link span.
     */
    private int linkColor = getResources().getColor(R.color.blue_self);
    /**
     * Counts matches across every setTextWithLinks call; nothing in this class resets it.
     */
    int linkSize =0;
    private float mRawX, mRawY;
    boolean isScroll;


    public interface OnLinkClickListener{
        void onLinkClick(String url);
    }


    private  OnLinkClickListener mCallBack;
    public MutiLinkTextView(Context context) {
        super(context);
        init();
    }

    public MutiLinkTextView(Context context, AttributeSet attrs) {
        super(context,attrs);
        init();
    }

    public MutiLinkTextView(Context context,AttributeSet attrs,int defStyle) {
        super(context,attrs,defStyle);
        init();
    }

    public int getLinkSize(){
        return linkSize;
    }

    private void init(){}

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mRawX = event.getRawX();
            mRawY = event.getRawY();
            isScroll = false;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float x = event.getRawX();
            float y = event.getRawY();
            // Movement beyond 10px on either axis since ACTION_DOWN marks a scroll; the next
            // ACTION_DOWN clears it.
            if (Math.abs(x - mRawX) > 10.0f || Math.abs(y - mRawY) > 10.0f) {
                isScroll = true;
            }
        }
        // isScroll is updated before this call because LinkMovementMethod, reached through the
        // superclass, fires the span click on ACTION_UP.
        return super.onTouchEvent(event);
    }

    public void setCallBack(OnLinkClickListener callBack){
        mCallBack = callBack;
    }

    public void setTextWithLinks(String text){
        String content = text;
        SpannableString mSpannableString = new SpannableString(content);
        // Compiled on each call; matches a scheme, a host starting and ending with a letter or
        // digit, and a path of URL characters.
        Pattern pattern = Pattern.compile("(ht|f)tp(s?)\\:\\/\\/[0-9a-zA-Z]([-.\\w]*[0-9a-zA-Z])*(:(0-9)*)*(\\/?)([a-zA-Z0-9\\-\\.\\?\\,\\'\\/\\\\&%\\+\\$#_=]*)?");
        Matcher matcher = pattern.matcher(content);
        while (matcher.find()) {
            linkSize+=1;
            final String url = matcher.group();
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // Read when clicked, so it reflects the gesture that ended in this click.
                    if (isScroll) return;
                    if (mCallBack != null) {
                        mCallBack.onLinkClick(url);
                    } else {
                        // With no callback the activity starts with an empty URL and the real one
                        // travels in a sticky event, which EventBus keeps for subscribers that
                        // register after the activity starts.
                        ActivityLauncher.startMainActivityWithUrl(MutiLinkTextView.this.getContext(), "");
                        EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.TOURLDECTIP, url));
                    }
                }
            };
            int start = matcher.start();
            int end = matcher.end();
            // Flags 0; the click and colour spans cover the same match range.
            mSpannableString.setSpan(clickableSpan, start, end, 0);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(linkColor);
            mSpannableString.setSpan(colorSpan, start, end, 0);
        }
        setText(mSpannableString);
        // Needed for ClickableSpan clicks to be dispatched from touch events.
        setMovementMethod(LinkMovementMethod.getInstance());
    }


}
