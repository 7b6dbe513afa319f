package browser.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvanex.modulecolorful.MainCtrolView.BottomView.assembly.base.BottomButton;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulemain.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import com.tencent.mmkv.MMKV;
import com.tencent.mmkv.MMKVLogLevel;

import app.browser.mode.UaMimicryMode;
import app.prefs.BookmarkPrefs;
import app.prefs.BrowserSettings;
import start.UserSteps;

/**
 * The custom bottom bar: the order arranged in the editor sheet is saved, the theme sheet then
 * offers it as the saved custom bar, and the editor opens again in that order.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BottomViewUtilTest {
    private Activity activity;

    @Before
    public void setUp() {
        android.app.Application context = RuntimeEnvironment.getApplication();
        MMKV.initialize(context, context.getFilesDir().getAbsolutePath(), null, MMKVLogLevel.LevelInfo, null);
        BrowserSettings.migrateFromPrefs(context);
        BookmarkPrefs.migrateFromPrefs(context);
        BaseApplication app = new BaseApplication();
        ReflectionHelpers.setStaticField(BaseApplication.class, "mAppContext", app);
        ReflectionHelpers.setStaticField(com.norvanex.modulebase.globalvariable.BaseApplication.class, "mAppContext", app);
        BrowserSettings.setString("BOTTOMVIEWv4", "");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static int[] previewIds(ViewGroup preview) {
        int[] ids = new int[preview.getChildCount()];
        for (int i = 0; i < ids.length; i++) ids[i] = ((BottomButton) preview.getChildAt(i)).getTagId();
        return ids;
    }

    @Test
    public void rearrangedBarIsSavedAndReadBack() {
        BottomViewCustomUtil editor = new BottomViewCustomUtil(activity);
        editor.show();
        ViewGroup preview = editor.mMDrawercontentView.findViewById(R.id.ll_preview);
        // Drag the last button to the front.
        View last = preview.getChildAt(preview.getChildCount() - 1);
        preview.removeView(last);
        preview.addView(last, 0);
        int[] arranged = previewIds(preview);
        ShadowLooper.idleMainLooper();
        UserSteps.tap(editor.mMDrawercontentView.findViewById(R.id.tv_inow));
        ShadowLooper.idleMainLooper();

        assertEquals(UaMimicryMode.CUSTOM.getState(), BaseApplication.getAppContext().getBottomTheme());

        BottomViewUtil themes = BottomViewUtil.getInstance(activity, false);
        themes.show();
        TextView custom = themes.mMDrawercontentView.findViewById(R.id.tv_custom);
        assertEquals(activity.getString(R.string.use_custom), custom.getText().toString());
        assertEquals(View.GONE, themes.mMDrawercontentView.findViewById(R.id.iv_new).getVisibility());
        themes.destory();

        BottomViewCustomUtil again = new BottomViewCustomUtil(activity);
        again.show();
        assertArrayEquals(arranged, previewIds(again.mMDrawercontentView.findViewById(R.id.ll_preview)));
    }
}
