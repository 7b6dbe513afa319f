package com.norvanex.modulecommon.activitys;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;

import com.norvanex.modulecommon.R;
import com.norvanex.modulecommon.views.DlanPanel;
import com.norvanex.modulecommon.views.TogetherShareDialog;
import com.norvanex.modulefunc.activitys.BaseActivity;

/**
 * The membership screen. It says the user is not a member (membership answers unpaid), and opens
 * the member panels its callers ask for: "togetherurl" makes a watch-together room link for that
 * video (TogetherShareDialog), "dlanurl" hands that video to the user's cast device (DlanPanel).
 * Each panel is drawn over a blurred picture of this screen.
 */
public class VipActivity extends BaseActivity {

    /** The room link the share panel made; cleared once the user opens the room. */
    public String togetherUrl;
    private TogetherShareDialog togetherDialog;
    private DlanPanel dlanPanel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip);
        final String shareUrl = getIntent().getStringExtra("togetherurl");
        final String dlanUrl = getIntent().getStringExtra("dlanurl");
        getWindow().getDecorView().post(() -> {
            if (isFinishing()) return;
            if (shareUrl != null) {
                togetherDialog = new TogetherShareDialog(this, screenBitmap(), 0, shareUrl);
                togetherDialog.show();
            } else if (dlanUrl != null) {
                dlanPanel = new DlanPanel(this, screenBitmap(), 0, dlanUrl);
                dlanPanel.show();
            }
        });
    }

    private Bitmap screenBitmap() {
        View decor = getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Override
    protected void onDestroy() {
        if (togetherDialog != null) togetherDialog.dismiss();
        if (dlanPanel != null) dlanPanel.dismiss();
        super.onDestroy();
    }
}
