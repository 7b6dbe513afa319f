package app.search;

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
    final String target;

    PermissionCheckTask(JsBridge bridge, String target) {
        this.bridge = bridge;
        this.target = target;
    }

    @Override
    public void run() {
        String url = ((BrowserActivity) bridge.context).getCurrentTab().getUrl();
        try {
            String host = UrlUtils.getHost2(url);
            PowerBean.Status status = PermissionManager.getNotificationStatus(host);
            if (status == PowerBean.Status.allow) {
                bridge.enterFullScreen(target);
                return;
            }
            if (status == PowerBean.Status.ask) {
                CardView cardView = new CardView(bridge.context);
                ImageView imageView = new ImageView(bridge.context);
                imageView.setImageResource(R.drawable.iv_full);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setBackgroundResource(R.color.colorAccent_b);
                cardView.addView(imageView);
                cardView.setCardBackgroundColor(0);
                cardView.setRadius(90.0f);
                cardView.setLayoutParams(new ViewGroup.LayoutParams(180, 180));
                s9.a_2 anyLayer = new s9.a_2(bridge.context)
                        .w0(cardView)
                        .Y0(15)
                        .T0(true)
                        .t0(1.0f)
                        .u0(0.6f)
                        .s0(0.0f)
                        .v0(0.0f)
                        .L0(0.9f)
                        .M0(1.0f)
                        .E0(3000L)
                        .D0(0.6f)
                        .G0(0.9f)
                        .F0(0.5f)
                        .V0(45)
                        .X0(45)
                        .W0(45)
                        .U0(45)
                        .I0(0)
                        .K0(0)
                        .J0(0)
                        .H0(0)
                        .R0(new AskLayerCallback(this, host));
                anyLayer.X();
                cardView.postDelayed(new AskLayerDismissTask(this, anyLayer), 6000L);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 未匹配到任何权限规则 -> 静默
    }
}
