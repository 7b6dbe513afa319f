package browser.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * Pager the browser activity keeps as viewPage; its visibility tells whether the pages are shown.
 */
public class MViewPage extends ViewPager {
    public MViewPage(Context context) {
        super(context);
    }

    public MViewPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
