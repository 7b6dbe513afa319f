/*
 * Decides what happens to a page's full-screen request from the stored status of the current tab's
 * host. Allow enters full screen at once. Ask shows a small round floating button: tapping it
 * opens the menu in AskLayerCallback, and AskLayerDismissTask removes it after six seconds. Any
 * other status, or an exception inside the try, does nothing.
 */
package app.search;

import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;

import com.example.modulewebExposed.R;
import com.norvanex.modulebase.events.PowerBean;

import app.permissions.PermissionManager;
import app.util.UrlUtils;
import browser.api.BrowserActivity;

/**
 * 读 PermissionManager → allow 直接 enter，ask 弹权限 UI，其他 silent。
 */
class PermissionCheckTask implements Runnable {
    final JsBridge bridge;
    /**
     * Handed unchanged to bridge.showFullScreen when the request is granted.
     */
    final String target;

    PermissionCheckTask(JsBridge bridge, String target) {
        this.bridge = bridge;
        this.target = target;
    }

    @Override
    public void run() {
        // This line is outside the try, so a failed BrowserActivity cast or a missing tab
        // propagates to the caller.
        String url = ((BrowserActivity) bridge.context).getCurrentTab().getUrl();
        try {
            String host = UrlUtils.getHost2(url);
            PowerBean.Status status = PermissionManager.getNotificationStatus(host);
            if (status == PowerBean.Status.allow) {
                bridge.showFullScreen(target);
                return;
            }
            if (status == PowerBean.Status.ask) {
                CardView cardView = new CardView(bridge.context);
                ImageView imageView = new ImageView(bridge.context);
                imageView.setImageResource(R.drawable.iv_full);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setBackgroundResource(R.color.colorAccent_b);
                cardView.addView(imageView);
                cardView.setCardBackgroundColor(Color.TRANSPARENT);
                cardView.setRadius(90.0f);
                // The size is 180 by 180 raw pixels, and the radius of 90 is half of that, which
                // makes the card a circle.
                cardView.setLayoutParams(new ViewGroup.LayoutParams(180, 180));
                // The button starts invisible and at zero scale at the right edge, 60% down, then
                // grows to 90% alpha. After 3000 ms idle it drops to 0.9 scale and 0.6 alpha with
                // indent 0.5.
                per.goweii.anylayer.floats.FloatLayer anyLayer = new per.goweii.anylayer.floats.FloatLayer(bridge.context)
                        .floatView(cardView)
                        .snapEdge(15)
                        .outside(true)
                        .defPercentX(1.0f)
                        .defPercentY(0.6f)
                        .defAlpha(0.0f)
                        .defScale(0.0f)
                        .normalAlpha(0.9f)
                        .normalScale(1.0f)
                        .lowProfileDelay(3000L)
                        .lowProfileAlpha(0.6f)
                        .lowProfileScale(0.9f)
                        .lowProfileIndent(0.5f)
                        .paddingLeft(45)
                        .paddingTop(45)
                        .paddingRight(45)
                        .paddingBottom(45)
                        .marginLeft(0)
                        .marginTop(0)
                        .marginRight(0)
                        .marginBottom(0)
                        .onFloatClick(new AskLayerCallback(this, host));
                anyLayer.show();
                // Posted on the card view, so the dismiss runs on the UI thread. The 6000 ms delay
                // outlasts the 3000 ms idle delay, so the button fades before it is removed.
                cardView.postDelayed(new AskLayerDismissTask(this, anyLayer), 6000L);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 未匹配到任何权限规则 -> 静默
    }
}
