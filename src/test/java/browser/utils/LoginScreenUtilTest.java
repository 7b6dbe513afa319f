package browser.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulemain.R;
import com.norvanex.moduleuser.ui.activitys.LoginActivity;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mmkv.MMKV;
import com.tencent.mmkv.MMKVLogLevel;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import app.menu.UserSession;
import app.prefs.BrowserSettings;
import cn.vellanex.MainActivity;

/**
 * C7: a login request (LOGIN / DIRECTLOGIN, posted by screens that need a signed-in user) opens
 * the full-screen login; the account, password and SMS-code steps send what was typed to the own
 * server, which refuses a user who is not signed in, and the screen shows that refusal.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginScreenUtilTest {
    private HttpServer server;
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private MainActivity activity;
    private volatile boolean passwordAccepted;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api", exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/api/User/")) requests.add(path + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // The account is known; every sign-in step is refused (the password once accepted, when asked).
            String reply = path.endsWith("/User/checkAcount") ? "{\"code\":1,\"msg\":\"\",\"data\":\"\"}"
                    : passwordAccepted && path.endsWith("/User/dologinv2") ? "{\"code\":1,\"msg\":\"\",\"data\":\"{\\\"token\\\":\\\"t1\\\"}\"}"
                    : "{\"code\":-1,\"msg\":\"refused\",\"data\":\"\"}";
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        MMKV.initialize(app, app.getFilesDir().getAbsolutePath(), null, MMKVLogLevel.LevelInfo, null);
        BrowserSettings.migrateFromPrefs(app);
        BrowserSettings.setString("MYUSESERVICEv2", "http://127.0.0.1:" + server.getAddress().getPort() + "/api");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
    }

    @After
    public void tearDown() {
        if (LoginScreenUtil.mInstance != null) LoginScreenUtil.mInstance.mLoginLayer.dismiss();
        ShadowLooper.idleMainLooper();
        if (activity != null) EventBus.getDefault().unregister(activity);
        server.stop(0);
    }

    private View find(int id) {
        return activity.getWindow().getDecorView().findViewById(id);
    }

    private void click(int id) {
        find(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    private static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    private String latestDialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? "" : texts(dialog.getWindow().getDecorView());
    }

    @Test
    public void passwordAndSmsLoginSendWhatWasTypedAndShowTheServersRefusal() throws Exception {
        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.DIRECTLOGIN));
        ShadowLooper.idleMainLooper();
        ((EditText) find(R.id.edit_userName)).setText("13800000000");

        // Without the agreement nothing is sent.
        click(R.id.btn_account_next);
        assertTrue(latestDialogText().contains(activity.getString(R.string.please_click_ys)));
        assertTrue(requests.isEmpty());

        click(R.id.ll_agreement);
        click(R.id.btn_account_next);
        waitFor(() -> find(R.id.view_password).getVisibility() == View.VISIBLE);
        assertTrue(requests.get(0).startsWith("/api/User/checkAcount account=13800000000"));

        ((EditText) find(R.id.edit_password)).setText("secret");
        click(R.id.btn_login);
        waitFor(() -> latestDialogText().contains(activity.getString(R.string.pw_wrong)));
        assertTrue(requests.get(1).startsWith("/api/User/dologinv2 account=13800000000&password=secret"));
        assertNull(UserSession.getCurrentUser());

        click(R.id.tv_canonekey);
        assertEquals(View.VISIBLE, find(R.id.view_code).getVisibility());
        click(R.id.tv_code);
        waitFor(() -> activity.getString(R.string.send_code_error).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(requests.get(2).startsWith("/api/User/e_phone_send phone="));

        ((EditText) find(R.id.edit_code)).setText("123456");
        click(R.id.btn_code_login);
        waitFor(() -> activity.getString(R.string.code_error).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(requests.get(3).startsWith("/api/User/e_phone_confirm") && requests.get(3).endsWith("&code=123456"));
    }

    @Test
    public void theQqButtonOpensTheQqSignInAndWeChatAsksTheServerForALoginKey() throws Exception {
        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.LOGIN));
        ShadowLooper.idleMainLooper();
        click(R.id.ll_agreement);

        click(R.id.iv_wxlogin);
        assertEquals(View.VISIBLE, find(R.id.ll_wxreg).getVisibility());
        String key = ((TextView) find(R.id.tv_key)).getText().toString();
        assertTrue(key.startsWith("reg:"));
        waitFor(() -> requests.stream().anyMatch(r -> r.startsWith("/api/User/waitwxlogin uuid=" + key.substring(4))));

        click(R.id.btn_back_from_wx);
        click(R.id.iv_qqlogin);
        Intent qq = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), qq.getComponent().getClassName());
        assertEquals("qqlogin", qq.getStringExtra("tag"));
        assertNull(LoginScreenUtil.mInstance);
    }

    @Test
    public void goingBackToTheWeChatStepKeepsOneCountdownAndOneKeyRequest() throws Exception {
        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.LOGIN));
        ShadowLooper.idleMainLooper();
        click(R.id.ll_agreement);
        click(R.id.iv_wxlogin);
        String key = ((TextView) find(R.id.tv_key)).getText().toString().substring(4);
        waitFor(() -> requests.stream().anyMatch(r -> r.startsWith("/api/User/waitwxlogin uuid=" + key)));

        // Back, then the WeChat step again: the same key stays valid.
        click(R.id.btn_back_from_wx);
        click(R.id.iv_wxlogin);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        Thread.sleep(500);

        assertEquals(activity.getString(R.string.login_code_validity_format, 478), ((TextView) find(R.id.tv_time)).getText().toString());
        assertEquals(1, requests.stream().filter(r -> r.startsWith("/api/User/waitwxlogin")).count());
    }

    @Test
    public void aSessionTheServerRefusesAfterLoginIsSignedOut() throws Exception {
        passwordAccepted = true;
        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.DIRECTLOGIN));
        ShadowLooper.idleMainLooper();
        click(R.id.ll_agreement);
        ((EditText) find(R.id.edit_userName)).setText("13800000000");
        click(R.id.btn_account_next);
        waitFor(() -> find(R.id.view_password).getVisibility() == View.VISIBLE);
        ((EditText) find(R.id.edit_password)).setText("secret");
        click(R.id.btn_login);

        // The stored login starts the validity check (CHECKVALIDITY); its refusal signs the user out.
        waitFor(() -> requests.stream().anyMatch(r -> r.startsWith("/api/User/checkvalidityv8 cookie=t1")));
        waitFor(() -> activity.getString(R.string.loginInvalid).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(UserSession.getCurrentUser());
        assertNull(LoginScreenUtil.mInstance);
    }
}
