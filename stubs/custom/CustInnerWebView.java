package custom;

import android.content.Context;

import com.norvanex.modulewebsys.view.CustSysInnerWebView;

/**
 * Stand-in for the inner web view of the external (UC) core, whose SDK no registry serves: the
 * page runs on the system WebView (CustSysInnerWebView). It is ready at once, so the callback is
 * called from the constructor.
 */
public class CustInnerWebView extends CustSysInnerWebView {

    public interface CallBack {
        void success(CustInnerWebView webView);
    }

    public CustInnerWebView(Context context, CallBack callBack, Object extra) {
        this(context, callBack, extra, true);
    }

    public CustInnerWebView(Context context, CallBack callBack, Object extra, boolean texture) {
        super(context, webView -> { });
        callBack.success(this);
    }
}
