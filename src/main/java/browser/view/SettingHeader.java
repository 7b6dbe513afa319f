/*
 * Inflates a header layout with a back icon, a title and a divider into this ConstraintLayout, and
 * offers small setters to wire the back click, set the title text, fade the title and divider
 * together, and switch to a white title and white back drawable. Both constructors end in
 * initViews, so the child views exist before any setter is called.
 */
package browser.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.norvanex.modulemain.R;

public class SettingHeader extends ConstraintLayout {
    public TextView titleView;
    private View dividerView;
    private ImageView backIcon;

    /**
     * Inflating with this view as root attaches the layout's children to the header itself, so the
     * lookups below find them among the header's own children.
     */
    private void initViews(Context context) {
        View layoutV = LayoutInflater.from(context).inflate(
                R.layout.view_settle_header,
                this
        );

        backIcon = layoutV.findViewById(R.id.iv_goback);
        titleView = layoutV.findViewById(R.id.tv_title);
        dividerView = layoutV.findViewById(R.id.v_line);
    }

    public void setBackListener(View.OnClickListener clickListener) {
        backIcon.setOnClickListener(clickListener);
    }

    /**
     * ratio goes straight to setAlpha, so 0 hides the title and divider and 1 shows them fully;
     * the back icon keeps its own alpha.
     */
    public void setProgress (float ratio) {
        dividerView.setAlpha(ratio);
        titleView.setAlpha(ratio);
    }

    public void applyWhiteStyle() {
        titleView.setTextColor(Color.WHITE);
        backIcon.setImageResource(R.drawable.download_back_white);
    }

    /**
     * defStyleAttr is not used; this delegates to the two-argument constructor, which does the
     * inflation.
     */
    public SettingHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs);
    }

    public SettingHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public void setTitle(int settle) {
        titleView.setText(settle);
    }
}
