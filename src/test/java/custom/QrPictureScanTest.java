package custom;

import static app.bookmark.HistoryPanelTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.rainsee.create.R;
import com.tencent.mmkv.ShadowMMKV;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import app.prefs.BrowserSettings;
import cn.vellanex.MainActivity;
import start.Taps;
import start.UserSteps;

/** 扫一扫 from the side menu: the camera's picture goes to the own server's stand-in, which reads its code. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrPictureScanTest {
    private MainActivity activity;

    @After
    public void tearDown() {
        UserSteps.closeShell(activity);
        // The own-server setting pointed at the stand-in goes with this user.
        ShadowMMKV.reset();
    }

    /** Taps 扫一扫 in the side menu and starts the scan screen it asks for. */
    private Intent tapScan() throws Exception {
        UserSteps.tapMenuItem(activity, 22);
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    /** A camera app on the phone, which the scan screen asks for pictures. */
    private void addCamera() {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "camera.app.Take";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    /** Waits for the scan screen to ask the camera app for a picture, and answers with this one. */
    private static void shoot(ScanQrcodeByNetActivity scan, Bitmap picture) throws Exception {
        waitFor(() -> shadowOf(scan).peekNextStartedActivityForResult() != null);
        Intent capture = shadowOf(scan).getNextStartedActivityForResult().intent;
        shadowOf(scan).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", picture));
    }

    @Test
    public void aPictureOfACodeOpensItsTextAndOneWithoutACodeSaysSo() throws Exception {
        activity = UserSteps.startPastGuide();
        BrowserSettings.setString("MYUSESERVICEv2", Taps.ownApi());
        addCamera();

        // A picture of a code made from an address: the scan screen hands the address back, the tab opens it.
        BitMatrix m = new QRCodeWriter().encode("https://example.org/scanned", BarcodeFormat.QR_CODE, 300, 300);
        Bitmap code = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) code.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
        }
        Intent scanIntent = tapScan();
        ScanQrcodeByNetActivity scan = Robolectric.buildActivity(ScanQrcodeByNetActivity.class, scanIntent).setup().get();
        shoot(scan, code);
        waitFor(scan::isFinishing);
        shadowOf(activity).receiveResult(scanIntent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        waitFor(() -> "https://example.org/scanned".equals(activity.webTab.getUrl()));

        // A picture without a code: the screen says so and takes another, three times, then gives up.
        Bitmap blank = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        ScanQrcodeByNetActivity again = Robolectric.buildActivity(ScanQrcodeByNetActivity.class, tapScan()).setup().get();
        String noCode = activity.getString(R.string.no_qr_code);
        shoot(again, blank);
        TextView status = (TextView) ((ViewGroup) again.findViewById(android.R.id.content)).getChildAt(0);
        waitFor(() -> (noCode + " (1s)").contentEquals(status.getText()));
        for (int i = 0; i < 3; i++) shoot(again, blank);
        waitFor(again::isFinishing);
        assertEquals(noCode, ShadowToast.getTextOfLatestToast());
    }

    /** The user leaves the scan screen while it waits to take the next picture: no picture is asked for after that. */
    @Test
    public void leavingWhileTheNextPictureIsAwaitedAsksForNoMore() throws Exception {
        activity = UserSteps.startPastGuide();
        BrowserSettings.setString("MYUSESERVICEv2", Taps.ownApi());
        addCamera();
        Bitmap blank = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);

        ActivityController<ScanQrcodeByNetActivity> controller = Robolectric.buildActivity(ScanQrcodeByNetActivity.class, tapScan()).setup();
        ScanQrcodeByNetActivity scan = controller.get();
        shoot(scan, blank);
        TextView status = (TextView) ((ViewGroup) scan.findViewById(android.R.id.content)).getChildAt(0);
        waitFor(() -> (activity.getString(R.string.no_qr_code) + " (1s)").contentEquals(status.getText()));
        scan.onBackPressed();
        controller.pause().stop().destroy();

        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNull(shadowOf(scan).peekNextStartedActivityForResult());
    }
}
