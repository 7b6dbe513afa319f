package app.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.example.modulewebExposed.R;
import com.example.modulewebExposed.views.NewV2View;
import com.norvanex.modulefunc.beans.NewsV2Bean;
import com.tencent.mmkv.MMKV;
import com.tencent.mmkv.MMKVLogLevel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

import app.prefs.BookmarkPrefs;
import app.prefs.BrowserSettings;
import java.util.List;
import start.UserSteps;

/** Q2: a custom search source typed into the settings sheet is added, then picked from the list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchSettingsDialogTest {

    private final List<ArrayList<NewsV2Bean>> saved = new ArrayList<>();
    private final List<Integer> picked = new ArrayList<>();

    @Before
    public void setUp() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        MMKV.initialize(app, app.getFilesDir().getAbsolutePath(), null, MMKVLogLevel.LevelInfo, null);
        BrowserSettings.migrateFromPrefs(app);
        BookmarkPrefs.migrateFromPrefs(app);
    }

    @Test
    public void customEngineIsAddedOnlyWithPlaceholderThenSelected() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        AppCompatActivity activity = controller.get();
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        controller.setup();
        ArrayList<NewsV2Bean> engines = new ArrayList<>();
        SearchSettingsDialog dialog = new SearchSettingsDialog(activity, engines, new ArrayList<>(),
                new NewV2View.ActionListener() {
                    @Override
                    public void onTabChanged(int index) {
                        picked.add(index);
                    }

                    @Override
                    public void onPageSwitched(int progress) {
                    }

                    @Override
                    public void onNewsLoaded(ArrayList<NewsV2Bean> list) {
                        saved.add(list);
                    }
                });
        dialog.show();
        dialog.setSearchMode(true);
        View root = ReflectionHelpers.getField(dialog, "rootView");
        EditText name = root.findViewById(R.id.new_engine_name);
        EditText url = root.findViewById(R.id.new_engine_url);

        // In search mode a url without the %s placeholder is refused.
        name.setText("Example");
        url.setText("https://find.example/?q=");
        ShadowLooper.idleMainLooper();
        UserSteps.tap(root.findViewById(R.id.tv_add));
        assertEquals(0, engines.size());

        url.setText("https://find.example/?q=%s");
        UserSteps.tap(root.findViewById(R.id.tv_add));
        assertEquals(1, engines.size());
        assertEquals("Example", engines.get(0).getName());
        assertEquals("https://find.example/?q=%s", engines.get(0).getUrl());
        assertEquals(1, saved.size());
        assertSame(engines, saved.get(0));

        RecyclerView list = root.findViewById(R.id.mhr_my);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        ShadowLooper.idleMainLooper();
        list.getChildAt(0).findViewById(R.id.ml_root).performClick();
        assertEquals(1, picked.size());
        assertEquals(0, (int) picked.get(0));
    }
}
