/*
 * Shows question-bank results by loading a study-site page into a lazily built web view. The page
 * URL carries the encoded query and a night-mode flag. search() builds the web view on first use
 * through initWebView, which inflates the layout, adds the JS bridge and clients, and applies the
 * background. The view client stores each finished page URL in url, so recovery can reload it, or
 * run a new search when none was stored. Page start, progress and finish are forwarded to
 * SearchCallback.
 */
package com.example.modulewebExposed.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.example.moduledatabase.dao.UserDatabase;
import com.example.modulewebExposed.adapters.YjSearchAdapter;
import com.example.modulewebExposed.utils.JavaBridge;
import app.util.ToastUtils;
import com.norvanex.modulebase.events.UserMsgBean;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulesearch.R;
import com.norvanex.modulesearch.beans.SaveYjSearchBean;
import com.norvanex.modulewebbase.client.CustomInnerWebView;
import com.norvanex.modulewebbase.client.CustomWebChromeClient;
import com.norvanex.modulewebbase.client.CustomWebViewClient;
import com.norvanex.modulewebbase.model.CustomWebResourceRequest;
import com.norvanex.modulewebbase.model.WebEventListener;
import com.norvanex.modulewebbase.utils.UrlChecker;

import custom.JsInterfaceBinder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class YjSearchTikuView extends YjSearchBaseView {

    private JsInterfaceBinder mInJavaScriptLocalVellaNexObj;

    /**
     * Context set in the constructor; used for JavaBridge, string lookup and toasts.
     */
    Context mContext;

    /**
     * Starts true and is set to false by recovery; isRunning reports it.
     */
    private boolean mRunning_hostnew = true;
    /**
     * Last URL reported by onPageFinished; it stays empty until a page has finished loading.
     */
    private String url = "";
    private int mScrollY1 = 0;

    private int mBg;


    public YjSearchTikuView(Context context, YjSearchAdapter.SearchCallback cb) {
        super(context);
        mCb = cb;
        mContext = context;
        type = SaveYjSearchBean.TYPE.TIKI;
    }

    @Override
    public void reload() {
        // Reloads the current page, so the web view must already exist.
        mX5SysWebView.reload();
    }

    @Override
    public void pause() {
        // Detaches the web view but keeps the instance for resume, which reattaches it only if it
        // has no parent.
        if (mX5SysWebView != null) {
            this.removeView(mX5SysWebView.getView());
        }
    }

    @Override
    public void resume() {
        if (mX5SysWebView != null && mX5SysWebView.getView().getParent() == null) {
            mX5SysWebView.onResume();
            this.addView(mX5SysWebView.getView());
        }
    }

    @Override
    public SaveYjSearchBean.SaveYjSearchBeanItem restore() {
        SaveYjSearchBean.SaveYjSearchBeanItem saveYjSearchBeanItem = new SaveYjSearchBean.SaveYjSearchBeanItem();
        saveYjSearchBeanItem.setType(type);
        // The saved item holds the type and mScrollY1 for recovery to scroll back to.
        saveYjSearchBeanItem.setScrollY(mScrollY1);
        return saveYjSearchBeanItem;
    }

    @Override
    public void destory() {
        try {
            // Destruction runs on the web view's queue; the inner try and null check make a
            // repeated destroy do nothing.
            mX5SysWebView.getView().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (mX5SysWebView != null) {
                            mX5SysWebView.destroy();
                            mX5SysWebView = null;
                        }
                    }catch (Exception e){

                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void chooseItem(String index) {
        // Always shows a toast; no item is selected in this view.
        ToastUtils.show(mContext, mContext.getString(R.string.can_not_daan));
    }

    @Override
    public void recovery(String wd, SaveYjSearchBean.SaveYjSearchBeanItem data) {
        mQuery = wd;
        try {
            // Form-encodes the query for the URL, so "a b" becomes "a+b"; on failure the previous
            // value is kept.
            mQueryEncoded = URLEncoder.encode(wd, "utf-8");
        } catch (UnsupportedEncodingException e) {
        }
        if (mX5SysWebView == null) {
            initWebView(mContext);
        }
        page = data.getPage();

        mResultLists = data.getResultLists();
        mRunning_hostnew = false;
        // With no finished page recorded, search() builds a fresh URL from the restored query;
        // otherwise the last finished page is reloaded.
        if (url == null || url.isEmpty()) {
            search();
        } else {
            mX5SysWebView.loadUrl(url);
        }
        mX5SysWebView.scrollTo(0, data.getScrollY());
    }

    @Override
    public void scrollPage() {
        mList.smoothScrollBy(1000, 300);
    }

    @Override
    public void scrollPageTop() {
        mList.smoothScrollBy(-1000, 300);
    }


    public String getLoginKey() {
        // Returns the stored login key only when the current page belongs to the app's own site
        // and user info exists; otherwise "". The web view must be non-null.
        if (UrlChecker.isOwnSite(mX5SysWebView.getUrl())) {
            UserMsgBean baseModuleUserInfo = UserDatabase.getUserInfo();
            if (baseModuleUserInfo != null) {
                return baseModuleUserInfo.getLoginKey();
            }
        }
        return "";
    }

    public boolean isRunning() {
        return mRunning_hostnew;
    }

    public void setBg() {
        // Night mode gives dark, theme mode 0 gives white, and any other theme light grey;
        // colorindex tracks which case applied.
        int bg = Color.WHITE;
        int colorindex = 2;
        if (BaseApplication.getInstance().isNightMode()) {
            bg = Color.parseColor("#202327");
            colorindex = 0;
        } else {
            if (BaseApplication.getInstance().getThemeMode() == 0) {
                bg = Color.WHITE;
                colorindex = 2;
            } else {
                bg = Color.parseColor("#f5f5f5");
                colorindex = 1;
            }
        }
        mBg = bg;
        this.setBackgroundColor(bg);
        if (mX5SysWebView != null) {
            mX5SysWebView.getView().setBackgroundColor(bg);
            mX5SysWebView.getView().setAlpha(0);

        }
        if (colorindex == 0) {
            Color.parseColor("#728195");
        }

    }

    public int getBg() {
        return mBg;
    }


    /**
     * initBaseView_Web must run first because initWeb and setBg use the web view it creates.
     */
    public void initWebView(Context context) {
        initBaseView_Web();
        initWeb();
        setBg();
    }


    private void initWeb() {
        // The bridge is created once and re-registered under "JSInterface" on each initWeb call.
        if (mInJavaScriptLocalVellaNexObj == null) {

            JavaBridge javaBridge = new JavaBridge(mContext);
            mInJavaScriptLocalVellaNexObj = new JsInterfaceBinder(
                    javaBridge);
        }
        mX5SysWebView.addJavascriptInterface(mInJavaScriptLocalVellaNexObj,
                "JSInterface");



        mX5SysWebView.setWebEventListener(new WebEventListener() {
        });

        mX5SysWebView.setWebViewClient(new CustomWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(CustomInnerWebView custInnerWebView, CustomWebResourceRequest customQequest, boolean origin) {
                // Returning false keeps every navigation, including non-http schemes, inside this
                // web view.
                return false;
            }





            @Override
            public void onPageFinished(CustomInnerWebView custInnerWebView, String s) {
                mCb.onFinish();
                // Records the finished page URL so recovery can reload it.
                url = s;

            }

            @Override
            public void onPageStarted(CustomInnerWebView webView, String url, Bitmap bitmap) {
                mCb.onStart();
            }
        });


        mX5SysWebView.setWebChromeClient(new CustomWebChromeClient() {

            @Override
            public void onProgressChanged(CustomInnerWebView webView, int num) {
                // Forwards load progress unchanged to the search callback.
                mCb.onProgress(num);
            }
        });
    }

    @Override
    public void search() {
        if (mX5SysWebView == null) {
            initWebView(mContext);
        }
        // Example: query "a b" with night mode off gives que=a+b&night=0; night mode on gives
        // night=1.
        String url = "https://study.example/?que="+mQueryEncoded+"&night=" + (BaseApplication.getInstance().isNightMode() ? 1 : 0);
        mX5SysWebView.loadUrl(url);
    }
}
