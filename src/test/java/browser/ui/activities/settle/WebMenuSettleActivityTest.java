package browser.ui.activities.settle;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.norvanex.modulebase.utils.IntentUtil;
import com.norvanex.modulemain.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import start.Screens;

/** S16: the long-press menu's header opens its customisation screen (IntentUtil.goWebMenu), which lists the link menu. */
@RunWith(RobolectricTestRunner.class)
public class WebMenuSettleActivityTest {

    @Test
    public void menuHeaderOpensTheLinkMenuCustomisation() throws Exception {
        IntentUtil.goWebMenu(Robolectric.buildActivity(Activity.class).setup().get());
        WebMenuSettleActivity menu = Screens.openStarted();
        String shown = Screens.texts(menu);
        assertTrue(shown, shown.contains(menu.getString(R.string.link)) && shown.contains(menu.getString(R.string.image))
                && shown.contains(menu.getString(R.string.copy_link_txt)) && shown.contains(menu.getString(R.string.save)));
    }
}
