/*
 * Draws a raised-looking panel behind a LinearLayout's children: onDraw fills the same rounded
 * rectangle, or a small circle when shapeType is "circle", twice in the inner colour, first with a
 * darker shadow offset down-right and then with a lighter one offset up-left. The shadow colours
 * come from the fill colour, turned into a six-digit hex string with each RGB channel scaled by
 * minus or plus 15 percent. Corner radius, inset and shadow offset come from the MimicryLayout
 * styleable attributes; setInnerColor and setInnerpadding change them at run time.
 */
package com.norvanex.modulebase.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.norvanex.modulebase.R;

import app.util.ScreenUtils;

public class MimicryLinnerLayout extends LinearLayout {
    private OnItemSelectListener listener;
    private OnItemLongSelectListener longlistener;
    private float mDimension;
    private int mColor;
    private String shapeType;
    private float innerpadding;
    private float innerShadow;
    private boolean ontouch=false;
    /**
     * A no-argument Handler uses the looper of the constructing thread, the UI thread when
     * inflated; any message clears ontouch and redraws.
     */
    public Handler hp_myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ontouch=false;
            invalidate();
            super.handleMessage(msg);
        }
    };
    /**
     * One Paint reused on every draw; onDraw resets its colour and shadow layer each time.
     */
    Paint paint =new Paint();
    public MimicryLinnerLayout(Context context) {
        this(context, null);
    }

    public MimicryLinnerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MimicryLayout);
        // The default 0xEBEBEB has no alpha byte, so getHexString yields six digits and onDraw
        // keeps them unchanged.
        mColor = typedArray.getColor(R.styleable.MimicryLayout_innerColor, 0xEBEBEB);
        // Defaults: 5dp corner radius, 13dp inset from every edge, 2dp shadow offset.
        mDimension = typedArray.getDimension(R.styleable.MimicryLayout_radioSize, ScreenUtils.dpToPx(5f));
        innerpadding = typedArray.getDimension(R.styleable.MimicryLayout_innerpadding, ScreenUtils.dpToPx(13f));
        innerShadow = typedArray.getDimension(R.styleable.MimicryLayout_innerShadow, ScreenUtils.dpToPx(2f));
        shapeType= typedArray.getString(R.styleable.MimicryLayout_shapeType);
        typedArray.recycle();
        // A LinearLayout skips onDraw unless it has a background; clearing this flag makes onDraw
        // run.
        setWillNotDraw(false);
    }

    /**
     * 0 maps to "ffffff"; other values give lowercase hex without leading zeros, eight digits when
     * the alpha byte is non-zero.
     */
    private String getHexString(int i) {
        String s = "";
        if (i == 0)
            return "ffffff";
        else {
            s += Integer.toHexString(i);
            return s;
        }
    }

    /**
     * Builds uppercase hex by taking n % 16 digit by digit and reversing; 0 returns an empty
     * string, which adjustBrightness pads. Its caller passes only 0 to 255.
     */
    private static String intToHex(int n) {
        StringBuffer s = new StringBuffer();
        String a;
        char[] b = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        while (n != 0) {
            s = s.append(b[n % 16]);
            n = n / 16;
        }
        a = s.reverse().toString();
        return a;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        String c16 = getHexString(mColor);
        try {
            // Drops the alpha byte: 0xFFEBEBEB gives "ffebebeb" and then "ebebeb".
            if (c16.length() != 6) {
                c16 = c16.substring(2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        paint.setColor(mColor);
         // Darker shadow, blur 10, offset +innerShadow on both axes; for "ebebeb",
         // adjustBrightness with -0.15 gives #C8C8C8.
         paint.setShadowLayer(10.0f, innerShadow,innerShadow, Color.parseColor(adjustBrightness(c16,-0.15f)));
        if (TextUtils.equals(shapeType,"circle")){
            // The circle radius is a fixed 10px; innerpadding and the corner radius apply only to
            // the rectangle.
            canvas.drawCircle(getWidth()/2,getHeight()/2,10f,paint);
        }else {
            canvas.drawRoundRect(innerpadding, innerpadding, getWidth() - innerpadding, getHeight() - innerpadding, mDimension, mDimension, paint);
        }
        // Lighter shadow, blur 8, offset up-left; this second fill covers the first shape so only
        // its shadow stays visible. For "ebebeb" each channel becomes 270.25, clamped to 255,
        // giving #FFFFFF.
        paint.setShadowLayer(8.0f, -innerShadow,-innerShadow,  Color.parseColor(adjustBrightness(c16,0.15f)));
        if (TextUtils.equals(shapeType,"circle")){
            canvas.drawCircle(getWidth()/2,getHeight()/2,10f,paint);
        }else {
            canvas.drawRoundRect(innerpadding, innerpadding, getWidth() - innerpadding, getHeight() - innerpadding, mDimension, mDimension, paint);
        }

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        ev.getAction();
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Expects at least six hex digits; each pair is parsed, scaled by (1 + percent), clamped to
     * 0..255 and rounded. Example: "eb" is 235, and -0.15 gives 199.75, rounded to 200, hex "C8".
     */
    public String adjustBrightness(String color, float percent) {
        StringBuilder result = new StringBuilder("#");
        for (int start = 0; start < 6; start += 2) {
            float value = Integer.parseInt(color.substring(start, start + 2), 16);
            String resultPart = intToHex(Math.round(Math.min(Math.max(0f, value + value * percent), 255f)));
            // Prefixing "00" and cutting off resultPart's length keeps the last two characters, so
            // "" becomes "00" and "A" becomes "0A".
            result.append(("00" + resultPart).substring(resultPart.length()));
        }
        return result.toString();
    }

    public void setInnerColor(int color) {
        // The same colour skips the redraw; 0 is replaced by opaque 0xFFF5F5F5 instead of being
        // stored.
        if (mColor == color) {
            return;
        }
        if (color == 0) {
            mColor = 0xFFF5F5F5;
        } else {
            mColor = color;
        }
        invalidate();
    }

    public void setInnerpadding(float innerpadding) {
        // Does not invalidate, so the new inset shows on the next redraw.
        this.innerpadding = innerpadding;
    }

    public void setOnItemSelectListener(MimicryLinnerLayout.OnItemSelectListener testListener) {
    }


    public void setOnItemLongSelectListener(MimicryLinnerLayout.OnItemLongSelectListener listener) {
    }

    public interface OnItemSelectListener {

    }
    public interface OnItemLongSelectListener {

    }

}
