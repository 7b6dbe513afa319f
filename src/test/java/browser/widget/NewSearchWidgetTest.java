package browser.widget;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;

import com.rainsee.create.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import static org.robolectric.Shadows.shadowOf;

/**
 * W1: the host places the search widget; each of its areas opens the launcher with its own
 * screen action.
 */
@RunWith(RobolectricTestRunner.class)
public class NewSearchWidgetTest {

    @Test
    public void eachAreaOpensTheLauncherWithItsScreenAction() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(NewSearchWidget.class, R.layout.new_search_widget);
        View widget = widgets.getViewFor(id);

        int[] areas = {R.id.mll_1, R.id.mll_2, R.id.mll_3};
        String[] actions = {"screen_search", "screen_yuyin", "screen_qrcode"};
        for (int i = 0; i < areas.length; i++) {
            widget.findViewById(areas[i]).performClick();
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(actions[i], started.getAction());
            assertEquals("cn.vellanex.MainActivity", started.getComponent().getClassName());
        }
    }
}
