package com.norvanex.modulebase.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.norvanex.modulebase.R;

import app.util.ScreenUtils;

/**
 * Neumorphic ("mimicry") container: under its children it draws a rounded rect (or a small circle
 * when shapeType is "circle") in the inner colour twice, with a darker shadow toward the bottom
 * right and a lighter one toward the top left. MimicryLinnerLayout is the LinearLayout twin.
 */
public class MimicryLayout extends RelativeLayout {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDimension;
    private int mColor;
    private final String shapeType;
    private float innerpadding;
    /** Top and bottom inset of the inner shape; set together with innerpadding unless set on its own. */
    private float innerpaddingY;
    private final float innerShadow;

    public MimicryLayout(Context context) {
        this(context, null);
    }

    public MimicryLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MimicryLayout);
        mColor = typedArray.getColor(R.styleable.MimicryLayout_innerColor, 0xFFEBEBEB);
        mDimension = typedArray.getDimension(R.styleable.MimicryLayout_radioSize, ScreenUtils.dpToPx(5f));
        innerpadding = typedArray.getDimension(R.styleable.MimicryLayout_innerpadding, ScreenUtils.dpToPx(13f));
        innerpaddingY = innerpadding;
        innerShadow = typedArray.getDimension(R.styleable.MimicryLayout_innerShadow, ScreenUtils.dpToPx(2f));
        shapeType = typedArray.getString(R.styleable.MimicryLayout_shapeType);
        typedArray.recycle();
        setWillNotDraw(false);
    }

    /** Scales each RGB channel of color by (1 + percent), clamped to 0..255; alpha is kept. */
    static int adjustBrightness(int color, float percent) {
        int r = Math.round(Math.min(Math.max(0f, Color.red(color) * (1 + percent)), 255f));
        int g = Math.round(Math.min(Math.max(0f, Color.green(color) * (1 + percent)), 255f));
        int b = Math.round(Math.min(Math.max(0f, Color.blue(color) * (1 + percent)), 255f));
        return Color.argb(Color.alpha(color), r, g, b);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(mColor);
        paint.setShadowLayer(10.0f, innerShadow, innerShadow, adjustBrightness(mColor, -0.15f));
        drawShape(canvas);
        paint.setShadowLayer(8.0f, -innerShadow, -innerShadow, adjustBrightness(mColor, 0.15f));
        drawShape(canvas);
        super.onDraw(canvas);
    }

    private void drawShape(Canvas canvas) {
        if (TextUtils.equals(shapeType, "circle")) {
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, 10f, paint);
        } else {
            canvas.drawRoundRect(innerpadding, innerpaddingY, getWidth() - innerpadding, getHeight() - innerpaddingY, mDimension, mDimension, paint);
        }
    }

    public void setInnerColor(int color) {
        if (mColor == color) {
            return;
        }
        // Zero maps to a fixed light grey, as in MimicryLinnerLayout.
        mColor = color == 0 ? 0xFFF5F5F5 : color;
        invalidate();
    }

    public void setInnerpadding(float innerpadding) {
        this.innerpadding = innerpadding;
        this.innerpaddingY = innerpadding;
        invalidate();
    }

    public void setInnerpaddingY(float innerpaddingY) {
        this.innerpaddingY = innerpaddingY;
        invalidate();
    }
}
