package browser.ui.activities;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ListView;

import com.jude.swipbackhelper.SwipeBackHelper;
import com.norvanex.modulefunc.activitys.BaseActivity;

/**
 * Base activity that supports swipe-back navigation.
 */
public class BaseBackActivity extends BaseActivity {

    protected Context hostContext;

    /** The screen's settings list; the list screens look it up after setContentView. */
    public ListView listView;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // SwipeBackHelper registration runs after super.onCreate and is paired with onPostCreate
        // and onDestroy below; all three must stay together.
        SwipeBackHelper.onCreate(this);
        this.hostContext = this;
        // Swipe-back slides a translucent window, so the content frame gets an opaque white
        // background after hostContext is set.
        setContentBackgroundColor(Color.WHITE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the swipe-back state created in onCreate.
        SwipeBackHelper.onDestroy(this);
    }

    @Override
    protected void onPostCreate(Bundle bundle) {
        super.onPostCreate(bundle);
        SwipeBackHelper.onPostCreate(this);
    }
}
