// Stand-in for the Alibaba (Baichuan) SDK entry point, which no registry serves. The SDK is not
// rebuilt: initialisation always fails (reported to the callback on the main thread), and the
// AppLink service just opens the URI, with the extra parameters as query parameters, in
// whatever app handles it.
package com.alibaba.sdk.android;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.callback.InitResultCallback;

import java.util.Map;

public class BaseAlibabaSDK {

    private static final AppLinkService APP_LINK = new AppLinkService() {
        @Override
        public boolean jumpTBURI(Context context, String uri, Map<String, String> extParams) {
            Uri.Builder builder = Uri.parse(uri).buildUpon();
            if (extParams != null) {
                for (Map.Entry<String, String> e : extParams.entrySet()) {
                    builder.appendQueryParameter(e.getKey(), e.getValue());
                }
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, builder.build());
            if (!(context instanceof android.app.Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            try {
                context.startActivity(intent);
                return true;
            } catch (ActivityNotFoundException e) {
                return false;
            }
        }
    };

    public static boolean isInitSucceed() {
        return false;
    }

    public static void asyncInit(Context context, final InitResultCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(-1, "Alibaba SDK not available");
            }
        });
    }

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> type) {
        if (type == AppLinkService.class) {
            return (T) APP_LINK;
        }
        return null;
    }
}
