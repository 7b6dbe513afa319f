/*
 * A vertical, centred LinearLayout that builds its own children: a square icon above a white text
 * label. Both are configured from the TopImgBottomTxtView XML attributes text, src and rotation;
 * the src attribute falls back to icon_500pxv2 when it is missing. Views created in code without
 * attributes get the default icon, empty text and no rotation.
 */
package browser.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.ScreenUtils;

import com.norvanex.modulemain.R;

public class TopImgBottomTxtView extends LinearLayout {

    public TopImgBottomTxtView(Context context) {
        super(context);
        initView(null);
    }

    public TopImgBottomTxtView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public TopImgBottomTxtView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(attrs);
    }

    /**
     * The children are added in order, image first and text second, which is what puts the icon
     * above the label.
     */
    private void initView(AttributeSet attrs) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        Context context = getContext();
        int imageResource = R.drawable.icon_500pxv2;//默认的资源ID
        String text = "";
        // -1 is the no-rotation sentinel, so a rotation of exactly -1 degrees cannot be requested
        // through the attribute.
        int rotation = -1;//-1为不旋转

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TopImgBottomTxtView);
            // getString returns null when the attribute is absent, and setText(null) then shows an
            // empty label.
            text = a.getString(R.styleable.TopImgBottomTxtView_text);
            imageResource = a.getResourceId(R.styleable.TopImgBottomTxtView_src,
                    R.drawable.icon_500pxv2);
            imageResource = a.getResourceId(R.styleable.TopImgBottomTxtView_src,
                    R.drawable.icon_500pxv2);
            rotation = a.getInt(R.styleable.TopImgBottomTxtView_rotation, -1);
            // Recycled once all attributes have been read, since the TypedArray must not be used
            // after this.
            a.recycle();
        }

        // 添加ImageView
        ImageView imageView = new ImageView(context);

        if (rotation != -1)
            imageView.setRotation(rotation);


        imageView.setImageResource(imageResource);
        // Despite its name, tenDp holds the pixel size that dpToPx returns for 40, used for both
        // the width and the height of the icon.
        int tenDp = ScreenUtils.dpToPx(40.0F);
        LayoutParams imageViewParams = new LayoutParams(tenDp, tenDp);
        addView(imageView, imageViewParams);

        // 添加TextView
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        LayoutParams textViewParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(textView, textViewParams);
    }
}
