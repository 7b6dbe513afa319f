/*
 * Opens a link through the Alibaba SDK's AppLinkService. If the SDK is not yet initialised, jump
 * initialises it asynchronously first. jump is the entry point, and jumpTbUri performs the link
 * with a fixed map of extra parameters.
 */
package cast;

import android.app.Activity;

import com.alibaba.sdk.android.AppLinkService;
import com.alibaba.sdk.android.BaseAlibabaSDK;
import com.alibaba.sdk.android.callback.InitResultCallback;

import java.util.HashMap;

public class TaobaoJumper {

    private void jumpTbUri(final Activity activity, final String url) {
        // The service is fetched on each call, and this method is reached only after the SDK
        // reports successful initialisation.
        AppLinkService mAppLinkService = BaseAlibabaSDK.getService(AppLinkService.class);

        HashMap<String, String> extParams = new HashMap<String, String>();
        String isv_code = "home";
        extParams.put("isv_code", isv_code);
        String pid = "YOUR_PID";
        extParams.put("pid", pid);

        String backUrl = "appopen://m.app.example";
        extParams.put("back_url", backUrl);

        mAppLinkService.jumpTBURI(activity, url, extParams);
    }




    public void jump(final Activity activity, final String url) {
        // When the SDK is already initialised the jump happens here and asyncInit below is
        // skipped, so only one jump occurs.
        if (BaseAlibabaSDK.isInitSucceed()) {
            jumpTbUri(activity, url);
            return;
        }
        // The callback captures activity and url, so the jump uses the same arguments when
        // initialisation completes later.
        BaseAlibabaSDK.asyncInit(activity, new InitResultCallback() {
            @Override
            public void onSuccess() {
                jumpTbUri(activity, url);
            }

            @Override
            public void onFailure(int code, String message) {
            }
        });
    }

}
