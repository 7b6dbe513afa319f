/*
 * Shows a web-based search results page whose source list comes from ConfigManager, or from
 * ApiHelper when nothing is cached, and adds a row of source chips, a report link and a bottom bar
 * that hides and shows on swipes. search() loads the list and posts to the UI thread, where the
 * web view is built lazily through initWebView(Context), which inflates the layout, wires the JS
 * bridge and web client, then applies colors. The web client keeps mCurrenturl/mCurrenthost for ad
 * blocking, reports start and finish to the SearchCallback, and records the finished URL in url so
 * recovery() can reload it.
 */
package com.example.modulewebExposed.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.modulewebExposed.web.CustomWebView;
import com.example.modulewebExposed.adapters.YjSearchAdapter;
import com.example.modulewebExposed.utils.JavaBridge;
import com.google.android.flexbox.FlexboxLayout;
import com.norvanex.modulebase.utils.UrlUtils;
import com.norvanex.modulebase.events.BaiDuYunSearchBean;
import app.adblock.AdBlockManager;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.utils.ApiHelper;
import com.norvanex.modulefunc.utils.ConfigManager;
import com.norvanex.modulenetrequest.utils.TousuUtil;
import com.norvanex.modulesearch.R;
import com.norvanex.modulesearch.beans.SaveYjSearchBean;
import com.norvanex.modulewebbase.client.CustomInnerWebView;
import com.norvanex.modulewebbase.client.CustomWebViewClient;
import com.norvanex.modulewebbase.model.CustomWebResourceRequest;
import com.norvanex.modulewebbase.model.CustomWebResourceResponse;

import custom.JsInterfaceBinder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class YjSearchResView extends YjSearchBaseView {


    /**
     * Last bar animation; toobarAnim drops new requests while it is still running.
     */
    private ObjectAnimator animtor;

    private View mCl_bottom;

    private FlexboxLayout mFl_yuyin;

    private View mV_bottom;


    /**
     * Built once in initWeb and reused, so a recreated web view gets the same bridge object.
     */
    private JsInterfaceBinder mInJavaScriptLocalVellaNexObj;

    /**
     * Name of the selected source, shown in the report label and passed to the report dialog.
     */
    private String mName;

    /**
     * Only ever set to false here; isRunning() reads it.
     */
    private boolean mRunning_res = false;
    /**
     * Last URL whose load finished, set in onPageFinished and reloaded by recovery().
     */
    private String url = "";
    /**
     * Last mode passed to toobarAnim. It starts at 0, so a first request for mode 0 does nothing.
     */
    private double lastdirection = 0;
    /**
     * Page URL and host recorded in onPageStarted and passed to the ad blocker for each request.
     */
    private String mCurrenturl = "";
    private String mCurrenthost = "";
    private ArrayList<BaiDuYunSearchBean> mBaiDuYunSearchBean;

    private int mBg;
    private TextView mTv_jubao;


    /**
     * Stores only the callback, type and context; the web view and layout are built later by
     * search() or recovery().
     */
    public YjSearchResView(Context context, YjSearchAdapter.SearchCallback cb) {
        super(context);
        initWebView(context, cb);
    }


    @Override
    public void reload() {
        // Does not reload the page: it signals that loading finished and scrolls mList back to the
        // first item.
        mCb.onFinish();
        mList.smoothScrollToPosition(0);
    }

    @Override
    public void pause() {
        // Detaches the web view's View from this view so it stops showing; resume() adds it back.
        if (mX5SysWebView != null) {
            this.removeView(mX5SysWebView.getView());
        }
    }

    @Override
    public void resume() {
        // Re-adds the view only when it has no parent, which keeps it from being added twice when
        // resume is called repeatedly.
        if (mX5SysWebView != null && mX5SysWebView.getView().getParent() == null) {
            mX5SysWebView.onResume();
            this.addView(mX5SysWebView.getView());
        }
    }

    @Override
    public void scrollPage() {
        // Scrolls mList by a fixed 1000 px over 300 ms; scrollPageTop uses -1000 px.
        mList.smoothScrollBy(1000, 300);
    }

    @Override
    public void scrollPageTop() {
        mList.smoothScrollBy(-1000, 300);
    }


    @Override
    public void recovery(String wd, SaveYjSearchBean.SaveYjSearchBeanItem data) {
        mQuery = wd;
        try {
            // If encoding fails, mQueryEncoded keeps its old value; the query itself is still set
            // above.
            mQueryEncoded = URLEncoder.encode(wd, "utf-8");
        } catch (UnsupportedEncodingException e) {
        }
        if (mX5SysWebView == null) {
            // Builds the layout and web view if this view was never searched or was destroyed.
            initWebView(mContext);
        }
        page = data.getPage();

        mResultLists = data.getResultLists();
        mRunning_res = false;
        // Reloads the last finished URL, then restores the saved vertical scroll offset.
        mX5SysWebView.loadUrl(url);
        mX5SysWebView.scrollTo(0, data.getScrollY());
    }

    /**
     * Order matters: initWeb and setBg both use mX5SysWebView, which initBaseView_Web creates.
     */
    public void initWebView(Context context) {
        initBaseView_Web();
        initWeb();
        setBg();
    }


    @Override
    public SaveYjSearchBean.SaveYjSearchBeanItem restore() {
        // Saves only the type, with scrollY of -1, so no page, results or scroll position are
        // stored.
        SaveYjSearchBean.SaveYjSearchBeanItem saveYjSearchBeanItem = new SaveYjSearchBean.SaveYjSearchBeanItem();
        saveYjSearchBeanItem.setType(type);
        saveYjSearchBeanItem.setScrollY(-1);
        return saveYjSearchBeanItem;
    }

    @Override
    public void destory() {
        try {
            // Destruction is posted to the web view's queue. The null check inside means a second
            // queued runnable does nothing once the first has cleared the field.
            mX5SysWebView.getView().post(() -> {
                if (mX5SysWebView != null) {
                    mX5SysWebView.destroy();
                    mX5SysWebView = null;
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isRunning() {
        return mRunning_res;
    }

    public void setBg() {
        int bg;
        // Night mode uses a dark gray, theme mode 0 uses white, and any other theme uses a light
        // gray. The chosen color is kept in mBg.
        if (BaseApplication.getInstance().isNightMode()) {
            bg = Color.parseColor("#202327");
        } else {
            if (BaseApplication.getInstance().getThemeMode() == 0) {
                bg = Color.WHITE;
            } else {
                bg = Color.parseColor("#f5f5f5");
            }
        }
        mBg = bg;
        this.setBackgroundColor(bg);
        if (mX5SysWebView != null) {
            mX5SysWebView.getView().setBackgroundColor(bg);
            // The web view's background drawable is made fully transparent, so this view's color
            // shows behind page areas that have no color of their own.
            mX5SysWebView.getView().getBackground().setAlpha(0);
            mX5SysWebView.setLightMode(!BaseApplication.getInstance().isNightMode());
        }

        if (mCl_bottom != null)
            mCl_bottom.setBackgroundColor(bg);
    }


    public int getBg() {
        return mBg;
    }


    /**
     * Sets up state only. Each results view is tagged as TYPE.RES for save and restore.
     */
    private void initWebView(Context context, YjSearchAdapter.SearchCallback cb) {
        mCb = cb;
        type = SaveYjSearchBean.TYPE.RES;
        this.mContext = context;
    }

    @Override
    public void search() {
        mBaiDuYunSearchBean = ConfigManager.getInstance().getBaiDuYunSearchBeans();
        if (mBaiDuYunSearchBean == null) {
            // With no cached list, it is fetched and cached in ConfigManager. On failure nothing
            // is loaded.
            ApiHelper.getInstance().loadBaiDuYunSearchBeans(new ApiHelper.ResultCallback() {
                @Override
                public void onSuccess(Object obj) {
                    mBaiDuYunSearchBean = (ArrayList<BaiDuYunSearchBean>) obj;
                    ConfigManager.getInstance().setBaiDuYunSearchBeans(mBaiDuYunSearchBean);
                    // The callback may run off the main thread, so web view creation and loading
                    // are posted to this view's queue.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (mX5SysWebView == null) {
                                initWebView(mContext);
                            }
                            // The first source's URL is a format pattern. The raw, unencoded
                            // mQuery fills its placeholder.
                            String url = String.format(mBaiDuYunSearchBean.get(0).getUrl(), mQuery);
                            mX5SysWebView.loadUrl(url);
                        }
                    });
                }

                @Override
                public void onFail() {

                }
            });
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    if (mX5SysWebView == null) {
                        initWebView(mContext);
                    }
                    String url = String.format(mBaiDuYunSearchBean.get(0).getUrl(), mQuery);
                    mX5SysWebView.loadUrl(url);
                }
            });
        }
    }

    public void toobarAnim(int mode) {


        // Repeated requests for the same direction, and requests made while an animation runs, are
        // ignored. lastdirection is not updated then, so the next move event can try again.
        if (lastdirection == mode) {
            return;
        }
        if (animtor != null && animtor.isRunning()) {
            return;
        }
        lastdirection = mode;
        float translationY = mCl_bottom.getTranslationY();

        // Mode 0 moves the bar up by the chip row's height. The spacer mV_bottom is set back to
        // the full bar height only after the animation ends.
        if (mode == 0) {
            animtor = ObjectAnimator.ofFloat(mCl_bottom, "translationY",
                    translationY, translationY - mFl_yuyin.getHeight());
            animtor.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) mV_bottom.getLayoutParams();
                    linearParams.height = mCl_bottom.getHeight();
                    mV_bottom.setLayoutParams(linearParams);

                    super.onAnimationEnd(animation);
                }
            });

        } else {

            // Mode 1 moves the bar down by the chip row's height and at once shrinks the spacer.
            // For example, with a 200 px bar and an 80 px chip row, the bar moves 80 px down and
            // the spacer becomes 120 px.
            animtor = ObjectAnimator.ofFloat(mCl_bottom, "translationY",
                    translationY, translationY + mFl_yuyin.getHeight());
            animtor.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                }
            });
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) mV_bottom.getLayoutParams();
            linearParams.height = mCl_bottom.getHeight() - mFl_yuyin.getHeight();
            mV_bottom.setLayoutParams(linearParams);

        }
        animtor.start();
    }


    @Override
    public void initBaseView_Web() {
        View mainview;
        // Inflates into this view, so the result is this view itself.
        mainview = LayoutInflater.from(mContext).inflate(R.layout.yjsearch_baidu, this);
        mFl_yuyin = mainview.findViewById(R.id.fl_ctrol);
        mX5SysWebView = new CustomWebView(getContext(), null, new CustomWebView.WebViewCreatedListener() {
            @Override
            public void onCreated(CustomWebView mX5SysWebView) {
                LinearLayout ll_web = findViewById(R.id.ll_web);
                // Inserted at index 0 so the web page sits above the other children of ll_web.
                ll_web.addView(mX5SysWebView.getView(), 0);
                // Swiping up hides the bottom bar, swiping down shows it again
                mX5SysWebView.getView().setOnTouchListener(new OnTouchListener() {

                    private float downY = 0;

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            downY = event.getY();
                        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                            // A move of more than 20 px up from the touch-down point hides the
                            // bar; more than 20 px down shows it. Smaller moves do nothing.
                            if (event.getY() - downY < -20) {
                                toobarAnim(1);
                            } else if (event.getY() - downY > 20) {
                                toobarAnim(0);
                            }
                        }
                        // Returns false so the web view still receives the touch and scrolls
                        // normally.
                        return false;
                    }
                });
            }
        });
        mTv_jubao = mainview.findViewById(R.id.tv_jubao);
        mV_bottom = mainview.findViewById(R.id.v_bottom);
        mTv_jubao.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TousuUtil mTousuUtil = new TousuUtil((Activity) mContext, mName);
                mTousuUtil.show();
            }
        });
        mCl_bottom = mainview.findViewById(R.id.cl_bottom);
        TextView tv_bottom = mainview.findViewById(R.id.tv_bottom);
        tv_bottom.setText(Html.fromHtml("以上网页与《示例软件》无任何关系，来源于网络，仅作整合。若网站违法，请点击举报，我方将下架此内容 网页可能涉及二维码登录，请<font color='#FF0000'>手机截屏</font>"));
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // In the search() path the source list is already loaded before this runs. Each entry gets
        // one chip, in list order, so a chip's index matches its entry.
        for (int i = 0, length = mBaiDuYunSearchBean.size(); i < length; i++) {
            final TextView textView = (TextView) inflater.inflate(R.layout.item_text_small, mFl_yuyin, false);
            textView.setText(mBaiDuYunSearchBean.get(i).getName());
            final int finalI = i;
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Loads this source's URL with the current query and highlights its chip.
                    String url = String.format(mBaiDuYunSearchBean.get(finalI).getUrl(), mQuery);
                    mX5SysWebView.loadUrl(url);
                    selectFl(finalI);
                }
            });
            // The first chip starts selected, matching the URL that search() loads first.
            if (i == 0) {
                textView.setTextColor(Color.BLUE);
                mName = mBaiDuYunSearchBean.get(0).getName();
                mTv_jubao.setText("举报" + mName);
            }
            ViewGroup.LayoutParams params = mFl_yuyin.getLayoutParams();
            // The chip row is set to wrap its content, so its height, which toobarAnim uses,
            // follows the number of chip rows.
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            mFl_yuyin.setLayoutParams(params);

            mFl_yuyin.addView(textView);
        }

    }

    @Override
    public boolean canGoBack() {
        return mX5SysWebView != null && mX5SysWebView.canGoBack();
    }

    @Override
    public void goback() {
        if (mX5SysWebView != null)
            mX5SysWebView.goBack();
    }


    private void selectFl(int pos) {

        int childCount = mFl_yuyin.getChildCount();


        // Every child of the chip row is cast to TextView. It relies on the row holding only the
        // chips added in initBaseView_Web.
        for (int i = 0; i < childCount; i++) {
            TextView childAt = (TextView) mFl_yuyin.getChildAt(i);
            if (i == pos) {
                childAt.setTextColor(Color.BLUE);
            } else {
                childAt.setTextColor(Color.BLACK);
            }
            // The report label and the name passed to the report dialog follow the chosen source.
            mName = mBaiDuYunSearchBean.get(pos).getName();
            mTv_jubao.setText("举报" + mName);
        }
    }



    private void initWeb() {
        if (mInJavaScriptLocalVellaNexObj == null) {

            JavaBridge javaBridge = new JavaBridge(mContext);
            mInJavaScriptLocalVellaNexObj = new JsInterfaceBinder(
                    javaBridge);
        }
        // Pages can reach the bridge through the JavaScript name "JSInterface".
        mX5SysWebView.addJavascriptInterface(mInJavaScriptLocalVellaNexObj,
                "JSInterface");


        mX5SysWebView.setWebViewClient(new CustomWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(CustomInnerWebView custInnerWebView, CustomWebResourceRequest customQequest, boolean origin) {
                String s = customQequest.getUrl().toString();
                try {
                    // http and https links keep the default handling. Any other scheme is handed
                    // off as an external link and consumed by returning true.
                    if (s.startsWith("http"))
                        return origin;
                    else {
                        onExternalApplicationUrl(s);
                        return true;
                    }
                } catch (Exception e) {
                }
                return origin;
            }

            @Override
            public CustomWebResourceResponse shouldInterceptRequest(CustomInnerWebView view, CustomWebResourceRequest request) {
                // Each subresource is checked against the current page URL and host. A match gets
                // a blocked response instead of a network load.
                if (AdBlockManager.getInstance().shouldBlockRequest(mCurrenturl, mCurrenthost,
                        request.getUrl().toString(), false, false, null, null)) {
                    return CustomWebResourceResponse.createBlocked();
                }
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public void onPageFinished(CustomInnerWebView custInnerWebView, String s) {
                mCb.onFinish();
                // Stores the finished URL so recovery() can reload this page.
                url = s;
                super.onPageFinished(custInnerWebView, s);
            }

            @Override
            public void onPageStarted(CustomInnerWebView webView, String url, Bitmap bitmap) {
                try {
                    mCurrenturl = url;
                    // If the host cannot be parsed, the stack trace is printed and the page still
                    // counts as started.
                    mCurrenthost = UrlUtils.getHost(mCurrenturl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mCb.onStart();
                super.onPageStarted(webView, url, bitmap);
            }
        });
    }

    // Turns an intent link into the target app's scheme; only Baidu Netdisk is opened
    private void onExternalApplicationUrl(String siteCodeUrl) {
        try {

            String result_url = null;
            try {
                if (siteCodeUrl.contains("scheme=") && siteCodeUrl.contains(";package")) {
                    if (siteCodeUrl.lastIndexOf(";package") > siteCodeUrl.lastIndexOf("scheme=") + 7) {
                        String poke = siteCodeUrl.substring(siteCodeUrl.lastIndexOf("scheme=") + 7, siteCodeUrl.lastIndexOf(";package"));
                        result_url = siteCodeUrl.replace("intent", poke);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // If no scheme could be pulled out, the link is opened as given.
            Intent i = TextUtils.isEmpty(result_url) ? new Intent(Intent.ACTION_VIEW,
                    Uri.parse(siteCodeUrl)) : new Intent(Intent.ACTION_VIEW,
                    Uri.parse(result_url));

            // The intent is started only when an installed activity resolves it and that
            // activity's package name contains "com.baidu.netdisk". Otherwise the link is silently
            // dropped.
            ComponentName componentName = i.resolveActivity(mContext.getPackageManager());
            if (componentName != null && componentName.getPackageName().contains("com.baidu.netdisk")) {
                mContext.startActivity(i);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
