// Stand-in for the Alibaba (Baichuan) AppLink service, which no registry serves.
package com.alibaba.sdk.android;

import android.content.Context;

import java.util.Map;

public interface AppLinkService {
    /** Opens a Taobao URI, passing the extra parameters; false when it could not be opened. */
    boolean jumpTBURI(Context context, String uri, Map<String, String> extParams);
}
