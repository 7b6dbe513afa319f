package browser.ui.activities.settle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.UserSteps.find;

import android.app.Dialog;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextClock;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.background.HomeDataStore;
import app.background.KvStore;
import app.home.ChromeHomeFragment;
import app.home.DefaultHomeFragment;
import app.home.HomePageFragment2;
import app.home.HomeQrFragment;
import app.home.OldHomeFragment;
import app.home.QuarkHomeFragment;
import app.util.BrowserConfig;
import app.util.FileUtils;
import cn.vellanex.MainActivity;

import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.activitys.ImageClipperActivity;
import com.norvanex.modulefunc.utils.SettingsCache;
import com.norvanex.modulemain.R;
import com.norvanex.moduleuser.ui.activitys.DragActivity;
import com.sun.net.httpserver.HttpServer;

import org.greenrobot.eventbus.EventBus;
import com.norvanex.modulebase.events.HomeActivityEvent;
import app.prefs.BrowserSettings;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.function.BooleanSupplier;

import start.Screens;
import start.Taps;
import start.UserSteps;

/**
 * H1, H5: a home style chosen in the home settings is the home page the launcher shows. H3, H4: the
 * rain home's cards, wallpaper and sync, with their servers on this machine.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeSettleActivityTest {
    private MainActivity activity;
    private HomeSettleActivity settle;
    private HttpServer server;
    /** What the server was sent: the path, a space, the body. */
    private final List<String> received = Collections.synchronizedList(new ArrayList<>());

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(activity);
        browser.utils.HomeEditUtil.getInstance(activity).clearInstance();
        // The settings cache keeps the chosen home address in memory; the next test is a new user.
        ReflectionHelpers.setStaticField(SettingsCache.class, "sInstance", null);
        ReflectionHelpers.setStaticField(KvStore.class, "prefs", null);
        if (server != null) server.stop(0);
    }

    /** A server on this machine whose paths answer these texts ({base} is its address); returns the address. */
    private String serve(String... pathsAndReplies) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        for (int i = 0; i < pathsAndReplies.length; i += 2) {
            byte[] out = pathsAndReplies[i + 1].replace("{base}", base).getBytes(StandardCharsets.UTF_8);
            server.createContext(pathsAndReplies[i], exchange -> {
                received.add(exchange.getRequestURI().getPath() + " "
                        + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                exchange.sendResponseHeaders(200, out.length);
                try (OutputStream os = exchange.getResponseBody()) {
                    os.write(out);
                }
            });
        }
        server.start();
        return base;
    }

    private void openHomeSettings() {
        activity = UserSteps.startPastGuide();
        // The rain home's store is held in a static; this user's starts empty.
        ReflectionHelpers.setStaticField(KvStore.class, "prefs", null);
        // As the style settings and the home editor open it: no extras.
        settle = Robolectric.buildActivity(HomeSettleActivity.class,
                new Intent(activity, HomeSettleActivity.class)).setup().get();
        ShadowLooper.idleMainLooper();
    }

    /** Taps the style at this place of the preview strip. */
    private void choose(int position) throws InterruptedException {
        RecyclerView strip = settle.findViewById(R.id.rv_icons);
        strip.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.AT_MOST));
        strip.layout(0, 0, 4000, 600);
        strip.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.ll_root).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        // At least one step, so what is shown is laid out; up to 10 s for the servers under load.
        int i = 0;
        do {
            Thread.sleep(50);
            // The clock moves on too, for what the screen posts with a delay (the home's upload).
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        } while (++i < 200 && !done.getAsBoolean());
        return done.getAsBoolean();
    }

    @Test
    public void eachStyleChosenIsTheHomePageShown() throws Exception {
        openHomeSettings();
        // The strip: original style (6), code home (5), then the built-in styles 0 to 4.
        Class<?>[] pages = {OldHomeFragment.class, DefaultHomeFragment.class, QuarkHomeFragment.class,
                ChromeHomeFragment.class, HomeQrFragment.class};
        for (int theme = 0; theme < 5; theme++) {
            choose(theme + 2);
            assertEquals(theme, BaseApplication.getAppContext().getHomeTheme());
            assertEquals(pages[theme], activity.currentPage.getClass());
            assertNotNull(find(activity, "homepage_tx"));
        }
        // The code home's notice card draws its own rounded shape, with no background set.
        choose(3);
        assertFalse(find(activity, "mll_notice").willNotDraw());
        // The original style is the rain home: its view, with its settings button, fills the page.
        choose(0);
        assertEquals("https://m.browser.example", SettingsCache.getInstance().getHomeUrl());
        assertNotNull(find(activity, "fab_settings"));
        // Its icons' commands open what they name, the home page staying in place.
        shadowOf(activity.getApplication()).clearNextStartedActivities();
        com.norvanex.rainhome.widget.RainHomeView.onEvent("URL", "ktllq://downloads");
        assertEquals(browser.ui.activities.DownloadedActivity.class.getName(),
                shadowOf(activity.getApplication()).getNextStartedActivity().getComponent().getClassName());
        com.norvanex.rainhome.widget.RainHomeView.onEvent("URL", "ktllq://news");
        assertEquals(com.norvanex.modulenews.NewsV2Activity.class.getName(),
                shadowOf(activity.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isHomeVisible());
    }

    /** H4: with the local home, the wallpaper row brings the home back with its editor over it. */
    @Test
    public void theWallpaperRowOpensTheHomeEditor() throws Exception {
        openHomeSettings();
        choose(2);
        Screens.tapRow(settle.listView, 103);
        assertTrue(waitFor(() -> Taps.text(activity.getString(R.string.edit_s)) != null));
        assertTrue(activity.isHomeVisible());
    }

    /** A tap on the header above the rows (the home style strip) is no row: the screen stays. */
    @Test
    public void aTapOnTheHeaderIsIgnored() throws Exception {
        openHomeSettings();
        assertTrue(waitFor(() -> settle.listView.getHeaderViewsCount() == 1));
        settle.listView.performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        assertTrue(!settle.isFinishing());
    }

    /** H4: a wallpaper chosen earlier is cleared in the home editor. */
    @Test
    public void theHomeEditorClearsTheWallpaper() throws Exception {
        activity = UserSteps.startPastGuide();
        BrowserSettings.setBg(activity.getCacheDir() + "/bg.jpg");
        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.EDITUIDIALOG));
        ShadowLooper.idleMainLooper();
        UserSteps.tap(UserSteps.find(activity, "tv_bg"));
        Taps.tap(activity.getString(R.string.resetBg));
        assertEquals("", BrowserSettings.getBg());
        assertNotNull(Taps.text(activity.getString(R.string.setBg)));
    }

    @Test
    public void aCustomHtmlAndCssHomeShowsWhatWasTyped() throws Exception {
        openHomeSettings();
        choose(1);
        // The code home asks first, then takes the page's HTML and its CSS.
        clickDialogText(settle.getString(R.string.sure));
        typeAndUse("<h1 id=\"mine\">My own home</h1>");
        typeAndUse("#mine{color:#c00}");

        File html = new File(BrowserConfig.getInstance().getHomepageHtmlPath());
        File css = new File(BrowserConfig.getInstance().getHomepageCssPath());
        assertTrue(waitFor(() -> FileUtils.readFile(html).contains("<h1 id=\"mine\">My own home</h1>")
                && FileUtils.readFile(css).endsWith("#mine{color:#c00}")));
        // The home page is the web home with that file in its web view, the stylesheet linked.
        assertTrue(waitFor(() -> activity.currentPage instanceof HomePageFragment2
                && ((HomePageFragment2) activity.currentPage).webController != null));
        assertEquals("file://" + html.getPath(), ((HomePageFragment2) activity.currentPage).webController.getUrl());
        assertTrue(FileUtils.readFile(html).contains("href=\"" + css.getPath() + "\""));

        // A long-press on the page's icons goes through the page's bridge to the icon screen.
        Matcher longPress = Pattern.compile("longPress\\('bookmark_part',\\(\\)=>\\{yjbrowser.go\\('([^']*)'\\)")
                .matcher(FileUtils.readFile(html));
        assertTrue(longPress.find());
        WebView web = (WebView) ((HomePageFragment2) activity.currentPage).webController.getRealView();
        ((HomePageFragment2.HomeBridge) shadowOf(web).getJavascriptInterface("yjbrowser")).go(longPress.group(1));
        assertEquals(DragActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private void typeAndUse(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) findType(dialog.getWindow().getDecorView(), EditText.class)).setText(text);
        clickDialogText(settle.getString(R.string.use));
    }

    /** Clicks the view of the latest dialog that shows this text. */
    private static void clickDialogText(String text) {
        View view = findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View findType(View view, Class<?> type) {
        if (type.isInstance(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findType(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Chooses the original style (the rain home), waits for its cards and opens its settings panel at this page. */
    private void openRainHomeSettingsAt(int page, int cards) throws InterruptedException {
        choose(0);
        assertTrue(waitFor(() -> find(activity, "recyclerView") instanceof RecyclerView
                && ((RecyclerView) find(activity, "recyclerView")).getAdapter() != null
                && ((RecyclerView) find(activity, "recyclerView")).getAdapter().getItemCount() == cards));
        find(activity, "fab_settings").performClick();
        ShadowLooper.idleMainLooper();
        ((ViewPager2) find(activity, "vp_settings_content")).setCurrentItem(page, false);
        ShadowLooper.idleMainLooper();
    }

    @Test
    @Config(qualifiers = "w360dp-h1400dp")
    public void theRainHomeShowsItsCardsAndTheSettingsAddOne() throws Exception {
        openHomeSettings();
        openRainHomeSettingsAt(2, 6);
        RecyclerView grid = (RecyclerView) find(activity, "recyclerView");
        // The new user's cards: among them the clock and the hot searches kept.
        assertTrue(waitFor(() -> find(activity, "tc_clock") instanceof TextClock));
        assertTrue(((ViewGroup) find(activity, "ll_hot_items")).getChildCount() > 0);

        // The component page adds the AI search card: it shows its search types and is kept.
        View row = findText(find(activity, "rv_components"), settle.getString(R.string.widget_ai_search_title));
        ((View) row.getParent()).findViewById(R.id.btn_add_component).performClick();
        find(activity, "btn_close").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(waitFor(() -> grid.getAdapter().getItemCount() == 7));
        assertNotNull(findText(grid, settle.getString(R.string.ai_search_type_scholar)));
        assertTrue(waitFor(() -> HomeDataStore.load() != null && HomeDataStore.load().getContent().contains("ai-search")));
    }

    /** A one-colour PNG in the cache folder, as a gallery hands back. */
    private File picture(String name, int width, int height, int color) throws java.io.IOException {
        File picture = new File(activity.getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return picture;
    }

    /** A card the settings remove by its title (their copy is not the home's own) is gone from the saved home too. */
    @Test
    @Config(qualifiers = "w360dp-h1400dp")
    public void aCardRemovedByItsTitleIsSaved() throws Exception {
        openHomeSettings();
        openRainHomeSettingsAt(2, 6);
        View home = find(activity, "recyclerView");
        while (!(home instanceof com.norvanex.rainhome.widget.RainHomeView)) home = (View) home.getParent();
        List<com.norvanex.rainhome.beans.HomeItem> cards = ReflectionHelpers.getField(home, "dataList");
        com.norvanex.rainhome.beans.HomeItem copy = new com.norvanex.rainhome.beans.HomeItem();
        copy.setTitle(cards.get(0).getTitle());
        String id = "\"id\":\"" + cards.get(0).getId() + "\"";
        Object listener = ReflectionHelpers.callConstructor(
                Class.forName("com.norvanex.rainhome.widget.HomeListener"),
                ReflectionHelpers.ClassParameter.from(com.norvanex.rainhome.widget.RainHomeView.class, home));
        ReflectionHelpers.callInstanceMethod(listener, "onItemRemoved",
                ReflectionHelpers.ClassParameter.from(com.norvanex.rainhome.beans.HomeItem.class, copy));
        assertEquals(5, cards.size());
        assertTrue(waitFor(() -> HomeDataStore.load() != null && HomeDataStore.load().getContent().contains("\"id\"")
                && !HomeDataStore.load().getContent().contains(id)));
    }

    /** An icon picture uploaded in the icon editor is chosen again by a tap on its option, without a new pick. */
    @Test
    // Scaling the picked picture decodes it, as for the gallery's picture below.
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    public void theUploadedIconIsChosenAgainByItsOption() throws Exception {
        openHomeSettings();
        String base = serve("/pictures/api.php", "{\"fileurl\":\"{base}/files/icon.png\"}");
        KvStore.putString("PICTURESERVER", base + "/pictures/");
        com.norvanex.rainhome.beans.HomeItem item = new com.norvanex.rainhome.beans.HomeItem();
        item.setTitle("Rain");
        item.setUrl("https://rain.example");
        com.norvanex.rainhome.beans.HomeItem[] saved = new com.norvanex.rainhome.beans.HomeItem[1];
        com.norvanex.rainhome.widget.IconEditDialog dialog =
                com.norvanex.rainhome.widget.IconEditDialog.newInstance(item, null, null, false);
        dialog.setOnEditListener(new com.norvanex.rainhome.widget.IconEditDialog.OnIconEditListener() {
            @Override
            public void onSave(com.norvanex.rainhome.beans.HomeItem edited) {
                saved[0] = edited;
            }

            @Override
            public void onDelete(com.norvanex.rainhome.beans.HomeItem deleted) {
            }
        });
        dialog.show(activity.getSupportFragmentManager(), "EditIconDialog");
        ShadowLooper.idleMainLooper();
        View local = dialog.getView().findViewById(com.norvanex.modulerainhome.R.id.fl_option_local);
        local.performClick();
        File picture = picture("icon.png", 40, 40, Color.BLUE);
        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertTrue(waitFor(() -> !received.isEmpty() && local.isEnabled()));

        // The empty choice, then the uploaded picture's option again.
        dialog.getView().findViewById(com.norvanex.modulerainhome.R.id.fl_option_empty).performClick();
        local.performClick();
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        dialog.getView().findViewById(com.norvanex.modulerainhome.R.id.btn_save).performClick();
        assertEquals(base + "/files/icon.png", saved[0].getIconUri());
    }

    @Test
    @Config(qualifiers = "w360dp-h1400dp")
    public void theRainHomeCardsShowWhatTheirServersAnswered() throws Exception {
        openHomeSettings();
        String base = serve("/weather", "{\"code\":200,\"data\":[{\"wea1\":\"Sunny\",\"wendu1\":\"21°C\",\"img1\":\"\"}]}",
                "/hot", "{\"code\":1,\"data\":{\"lists\":[{\"title\":\"Rainy season begins\",\"hot\":true}]}}",
                "/quote", "{\"code\":1,\"data\":{\"msg\":\"Stay curious\"}}");
        KvStore.putString("WEATHERSERVER", base + "/weather");
        KvStore.putString("HOTSEARCHSERVER", base + "/hot");
        KvStore.putString("QUOTESERVER", base + "/quote");
        choose(0);
        assertTrue(waitFor(() -> find(activity, "recyclerView") != null));
        View grid = find(activity, "recyclerView");
        assertTrue(waitFor(() -> findText(grid, "Sunny") != null && findText(grid, "21°C") != null
                && findText(grid, "Rainy season begins") != null && findText(grid, "Stay curious") != null));
    }

    @Test
    // Decoding picture files in native graphics needs java.io opened to the test JVM, which the
    // downloads' file streams don't stand; the legacy graphics decode them.
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    public void aPictureFromTheGalleryBecomesTheRainHomeWallpaperAndIsSynced() throws Exception {
        openHomeSettings();
        // The sync server's copy of this home holds two cards; the picture server keeps pictures.
        String copy = Base64.getEncoder().encodeToString(("[{\"id\":\"s-clock\",\"type\":2,\"widget\":\"clock\",\"title\":\"Clock\"},"
                + "{\"id\":\"s-yiyan\",\"type\":2,\"widget\":\"yiyan\",\"title\":\"Quote\"}]").getBytes(StandardCharsets.UTF_8));
        String base = serve("/sync/user/getv2", "{\"code\":1,\"data\":\"{\\\"content\\\":\\\"" + copy + "\\\",\\\"md5\\\":\\\"m1\\\"}\"}",
                "/sync/user/setv2", "{\"code\":1}",
                "/pictures/api.php", "{\"fileurl\":\"{base}/files/beach.bg\"}");
        KvStore.putString("HOMESYNCSERVER", base + "/sync/");
        KvStore.putString("PICTURESERVER", base + "/pictures/");
        openRainHomeSettingsAt(0, 2);
        find(activity, "layout_upload_zone").performClick();
        ShadowLooper.idleMainLooper();
        // The gallery hands back a picture, the cropper cuts it to the screen's shape.
        File picture = picture("beach.png", 90, 300, Color.RED);
        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        ImageClipperActivity cropper = Robolectric.buildActivity(ImageClipperActivity.class, crop.intent).setup().get();
        cropper.findViewById(R.id.tv_clip_ok).performClick();
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
        ShadowLooper.idleMainLooper();

        ImageView wallpaper = (ImageView) find(activity, "iv_background");
        assertTrue(waitFor(() -> wallpaper.getDrawable() instanceof BitmapDrawable));
        // The picture, cut to the screen's width-to-height shape.
        Bitmap shown = ((BitmapDrawable) wallpaper.getDrawable()).getBitmap();
        assertEquals(Color.RED, shown.getPixel(1, 1));
        View screen = activity.getWindow().getDecorView();
        assertEquals(90f / shown.getHeight(), (float) screen.getWidth() / screen.getHeight(), 0.02f);
        // The picture went to the picture server; the home, with the address it answered, to the sync server.
        assertTrue(waitFor(() -> received.stream().anyMatch(r -> r.startsWith("/pictures/api.php ") && r.contains(".bg\""))
                && received.stream().anyMatch(r -> r.startsWith("/sync/user/setv2 ") && r.contains(base + "/files/beach.bg"))));
    }

    @Test
    // The applied picture is decoded from its cache file, as for the gallery's picture above.
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    public void theBingWallpapersOfItsListAreShownAndOneIsApplied() throws Exception {
        openHomeSettings();
        // The list names its two pictures by paths on its own host, as Bing's does.
        String base = serve("/bing/list", "{\"images\":[{\"url\":\"/bing/sea.png\",\"copyright\":\"Sea (A)\"},"
                + "{\"url\":\"/bing/hill.png\",\"copyright\":\"Hill (B)\"}]}");
        for (String name : new String[]{"sea", "hill"}) {
            java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(40, 80, java.awt.image.BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 40; x++) for (int y = 0; y < 80; y++) image.setRGB(x, y, name.equals("sea") ? 0x0000FF : 0x00FF00);
            java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
            javax.imageio.ImageIO.write(image, "png", png);
            server.createContext("/bing/" + name + ".png", exchange -> {
                exchange.sendResponseHeaders(200, png.size());
                try (OutputStream os = exchange.getResponseBody()) {
                    png.writeTo(os);
                }
            });
        }
        KvStore.putString("BINGSERVER", base + "/bing/list");
        openRainHomeSettingsAt(0, 6);
        RecyclerView list = (RecyclerView) find(activity, "rv_wallpapers");
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 2));
        list.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 2000, 600);
        assertEquals(2, list.getChildCount());
        list.getChildAt(1).performClick();
        find(activity, "btn_apply_bg").performClick();
        ImageView wallpaper = (ImageView) find(activity, "iv_background");
        assertTrue(waitFor(() -> wallpaper.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) wallpaper.getDrawable()).getBitmap().getPixel(1, 1) == Color.GREEN));
    }
}
