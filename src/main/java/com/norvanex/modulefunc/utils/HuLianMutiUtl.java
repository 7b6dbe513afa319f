package com.norvanex.modulefunc.utils;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.util.Property;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.example.moduledatabase.sp.UserPrefConstant;
import com.example.moduledatabase.sp.UserPreference;
import com.example.moduledatabase.sql.model.HuLianTabBeam;
import com.example.moduledatabase.sql.model.NewBookmarkBean;
import com.geek.thread.GeekThreadPools;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norvanex.modulebase.beans.FirefoxTabBean;
import com.norvanex.modulebase.beans.FirefoxTabHistoryBean;
import com.norvanex.modulebase.beans.HistoryChildBean;
import com.norvanex.modulebase.beans.HistoryGroupBean;
import com.norvanex.modulebase.beans.HuLianListBean;
import com.norvanex.modulebase.utils.UrlUtils;
import custom.FirefoxCacheChecker;
import com.norvanex.modulefunc.R;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.adapters.BookmarkAdapter;
import com.norvanex.modulefunc.adapters.ModulePagerAdapter;
import app.browser.tabs.OtherTabsFragment;
import app.util.HashUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HuLianMutiUtl implements BookmarkAdapter.BookmarkListener{


    protected View mMDrawercontentView;

    protected TextView mTv_title, mTv_other;

    protected Activity mContext;
    public View mCl_muti;

    protected int lastSelect = -1;

    protected ViewPager mViewPager;

    protected List<HuLianListBean.DataBean> mData;

    HashMap<String, ArrayList<NewBookmarkBean>> md5Cache = new HashMap<>();

    boolean wiatShow = false;

    protected static boolean isDark() {
        return BaseApplication.getAppContext().isNightMode()
                || BaseApplication.getAppContext().isOpenIncognitog() != 0;
    }

    protected void initPcView() {
        mCl_muti = mMDrawercontentView.findViewById(R.id.cl_muti);
        mTv_title = mMDrawercontentView.findViewById(R.id.tv_title);
        mTv_other = mMDrawercontentView.findViewById(R.id.tv_other);
        mTv_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showA();
            }
        });
        mTv_other.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPcTab();
            }

        });
    }

    private void showA() {
        lastSelect = 0;
        mViewPager.setCurrentItem(0);
    }


    protected ModulePagerAdapter mAdapter;

    protected void setDataToOtherTabs() {

        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                ArrayList<HuLianListBean.DataBean> objects = new ArrayList<>(mData);
                Collections.sort(objects, new Comparator<HuLianListBean.DataBean>() {
                    @Override
                    public int compare(HuLianListBean.DataBean obj1, HuLianListBean.DataBean obj2) {
                        return obj2.getUpdatetime() - obj1.getUpdatetime(); // 按照更新时间降序排列
                    }
                });
                ArrayList<HistoryGroupBean> mHistoryGroupBeans = new ArrayList<>();
                for (HuLianListBean.DataBean item : objects) {
                    try {
                        List<HistoryChildBean> mHistoryChildList = new ArrayList<>();
                        if (item.getFirefoxTabBean() != null) {
                            List<FirefoxTabBean> firefoxTabBean = item.getFirefoxTabBean();
                            for (FirefoxTabBean item2 : firefoxTabBean) {
                                List<FirefoxTabHistoryBean> firefoxTabBean1 = item2.getFirefoxTabBean();
                                if (firefoxTabBean1.size() > 0) {
                                    FirefoxTabHistoryBean firefoxTabHistoryBean = firefoxTabBean1.get(firefoxTabBean1.size() - 1);
                                    String title = firefoxTabHistoryBean.getTitle();
                                    if (TextUtils.isEmpty(title)) {
                                        title = UrlUtils.getHost(firefoxTabHistoryBean.getUrl());
                                    }
                                    HistoryChildBean historyChildBean = new HistoryChildBean(-1L, title, firefoxTabHistoryBean.getUrl(), UrlUtils.getIconByUrlNet(firefoxTabHistoryBean.getUrl()), item2.getLastUsed());
                                    mHistoryChildList.add(historyChildBean);
                                }
                            }
                        } else {
                            try {
                                ArrayList<NewBookmarkBean> newBookmarkBeans = md5Cache.get(item.getMd5());
                                if (newBookmarkBeans != null) {
                                    for (NewBookmarkBean item2 : newBookmarkBeans) {
                                        HistoryChildBean historyChildBean = new HistoryChildBean(-1L, item2.getTitle(), item2.getUrl(), UrlUtils.getIconByUrlNet(item2.getUrl()), System.currentTimeMillis());
                                        mHistoryChildList.add(historyChildBean);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        mHistoryGroupBeans.add(new HistoryGroupBean(mHistoryChildList, item.getName()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mAdapter != null) {
                            OtherTabsFragment tabOtherFragment = mAdapter.getSecondFragment();
                            if (tabOtherFragment != null) {
                                tabOtherFragment.setData(mHistoryGroupBeans);
                            }
                        }
                    }
                });
            }
        });
    }



    public void showPcTab() {
        throw null;
    }

    @Override
    public void onDirectLogin() {

    }

    @Override
    public void onItemClick(int pos) {
    }

    @Override
    public void onItemLongClick(int pos) {
    }



    @Override
    public void onDragStart(BookmarkAdapter.BookmarkViewHolder vh) {
    }

    @Override
    public void onDragEnd(BookmarkAdapter.BookmarkViewHolder vh) {
    }


    protected void selectTextView(TextView textView) {
        AnimatorSet set = new AnimatorSet();
        Property<TextView, Float> PROPERTY_TEXT_SIZE = new Property<TextView, Float>(Float.class, "textSize") {
            @Override
            public Float get(TextView object) {
                return object.getTextSize();
            }

            @Override
            public void set(TextView object, Float value) {
                object.setTextSize(TypedValue.COMPLEX_UNIT_SP, value);
            }
        };
        // 创建TextView的字体大小属性动画
        ObjectAnimator textSizeAnimator = ObjectAnimator.ofFloat(textView, PROPERTY_TEXT_SIZE, 14, 22); // 第二个参数是要改变的属性，第三个和第四个参数分别是起始值和结束值。
// 创建TextView的文字颜色属性动画
        ObjectAnimator textColorAnimator = ObjectAnimator.ofArgb(textView, "textColor", Color.GRAY, isDark() ? Color.WHITE : Color.BLACK); // 第二个参数是要改变的属性名称，第三个和第四个参数分别是起始值和结束值。
// 使用AnimatorSet将两个属性动画组合在一起
        set.playTogether(textSizeAnimator, textColorAnimator);
        set.setDuration(300); // 设置动画时长
        set.start(); // 启动动画
    }

    protected void unselectTextView(TextView textView) {
        AnimatorSet set = new AnimatorSet();
        Property<TextView, Float> PROPERTY_TEXT_SIZE = new Property<TextView, Float>(Float.class, "textSize") {
            @Override
            public Float get(TextView object) {
                return object.getTextSize();
            }

            @Override
            public void set(TextView object, Float value) {
                object.setTextSize(TypedValue.COMPLEX_UNIT_SP, value);
            }
        };
        // 创建TextView的字体大小属性动画
        ObjectAnimator textSizeAnimator = ObjectAnimator.ofFloat(textView, PROPERTY_TEXT_SIZE, 22f, 14f); // 第二个参数是要改变的属性，第三个和第四个参数分别是起始值和结束值。
// 创建TextView的文字颜色属性动画
        ObjectAnimator textColorAnimator = ObjectAnimator.ofArgb(textView, "textColor", isDark() ? Color.WHITE : Color.BLACK, Color.GRAY); // 第二个参数是要改变的属性名称，第三个和第四个参数分别是起始值和结束值。
// 使用AnimatorSet将两个属性动画组合在一起
        set.playTogether(textSizeAnimator, textColorAnimator);
        set.setDuration(300); // 设置动画时长
        set.start(); // 启动动画
    }
    protected void fillCacheData() {
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                try {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                    }
                    String read = UserPreference.read(UserPrefConstant.getHuLianBookMark + "_type_2", "");
                    if (!TextUtils.isEmpty(read)) {
                        HuLianListBean shopHaveBean = AppAllUseUtil.getInstance().getGson().fromJson(read, HuLianListBean.class);
                        for (HuLianListBean.DataBean item : shopHaveBean.getData()) {
                            String application = UserPreference.read(UserPrefConstant.getHuLianBookMark + "_2_" + item.getName(), "");
                            Gson gson = AppAllUseUtil.getInstance().getGson();
                            ArrayList<HuLianTabBeam> foxPlugBean = gson.fromJson(application, new TypeToken<ArrayList<HuLianTabBeam>>() {
                            }.getType());
                            ArrayList<NewBookmarkBean> newBookmarkBeans = new ArrayList<>();
                            for (HuLianTabBeam item2 : foxPlugBean) {
                                NewBookmarkBean newBookmarkBean = new NewBookmarkBean();
                                newBookmarkBean.setId(HashUtils.md5(item2.getTitle()));
                                newBookmarkBean.setTitle(item2.getTitle());
                                newBookmarkBean.setUrl(item2.getUrl());
                                newBookmarkBean.setFavIconUrl(item2.getFavIconUrl());
                                newBookmarkBeans.add(newBookmarkBean);
                            }
                            md5Cache.put(item.getMd5(), newBookmarkBeans);
                        }
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    public void fillData() {
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                }
                CloudApiClient.getInstance().fetchHuLianList(SyncUploader.getToken(), "2", new CloudApiClient.ApiCallback() {

                    @Override
                    public void onSuccess(Object o) {
                        if (o == null) {
                            return;
                        }
                        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
                            @Override
                            public void run() {
                                HuLianListBean hloobj = (HuLianListBean) o;
                                mData = hloobj.getData();
                                if (FirefoxCacheChecker.isAvailable()) {
                                    File file = new File(com.norvanex.modulebase.utils.FileUtil.getSyncCache() + "/tabs");
                                    if (file.exists()) {
                                        String s = com.norvanex.modulebase.utils.FileUtil.readFile(file);
                                        FirefoxCacheChecker.notifyBean(s, hloobj);
                                    }
                                }
                                int index = 0;
                                for (HuLianListBean.DataBean dataitem : mData) {
                                    if (TextUtils.isEmpty(dataitem.getMd5())) {
                                        continue;
                                    }
                                    if (md5Cache.containsKey(dataitem.getMd5())) {
                                        continue;
                                    }
                                    String downloadurl = dataitem.getDownloadurl();
                                    //请求下载链接
                                    OkHttpClient client = new OkHttpClient().newBuilder()
                                            .build();
                                    Request request = new Request.Builder()
                                            .url(downloadurl)
                                            .method("GET", null)
                                            .build();
                                    try {
                                        Response response = client.newCall(request).execute();
                                        if (response.isSuccessful()) {
                                            String application = response.body().string();
                                            Log.e("application", application);
                                            try {
                                                Gson gson = AppAllUseUtil.getInstance().getGson();
                                                ArrayList<HuLianTabBeam> foxPlugBean = gson.fromJson(application, new TypeToken<ArrayList<HuLianTabBeam>>() {
                                                }.getType());
                                                UserPreference.save(UserPrefConstant.getHuLianBookMark + "_2_" + dataitem.getName(), application);
                                                ArrayList<NewBookmarkBean> newBookmarkBeans = new ArrayList<>();
                                                for (HuLianTabBeam item : foxPlugBean) {
                                                    NewBookmarkBean newBookmarkBean = new NewBookmarkBean();
                                                    newBookmarkBean.setId(HashUtils.md5(item.getTitle()));
                                                    newBookmarkBean.setTitle(item.getTitle());
                                                    newBookmarkBean.setUrl(item.getUrl());
                                                    newBookmarkBean.setFavIconUrl(item.getFavIconUrl());
                                                    newBookmarkBeans.add(newBookmarkBean);
                                                }
                                                md5Cache.put(dataitem.getMd5(), newBookmarkBeans);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    index++;
                                }
                                if (mAdapter != null) {
                                    OtherTabsFragment tabOtherFragment = mAdapter.getSecondFragment();
                                    if (tabOtherFragment != null) {
                                        if (tabOtherFragment.getAdapter()!=null) {
                                            setDataToOtherTabs();
                                        }
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure() {
                    }
                });

            }
        });
    }

}
