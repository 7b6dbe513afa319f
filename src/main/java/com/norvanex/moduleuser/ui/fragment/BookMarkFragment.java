/*
 * Bookmark list screen built on BookMarkBaseFragment. It adds a header row showing a count of
 * linked bookmark sources, a cloud-upload prompt for logged-in users, and long-press menus that
 * translate menu choices into the base class's onlong action codes. onAttach stores the context,
 * onCreateView inflates the layout, runs initView and registers on EventBus, and onDestroyView
 * unregisters. An UpdateFragmentBook event only sets shouldRedata and leaves any reload to the
 * base class. The context is cast to Activity and AppCompatActivity, so the host must be an
 * AppCompatActivity.
 */
package com.norvanex.moduleuser.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.example.moduledatabase.sp.UserPreference;
import com.example.moduledatabase.sql.model.NewBookmarkBean;
import app.menu.UserSession;
import com.geek.thread.GeekThreadPools;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.interfaces.OnMenuItemClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.BottomMenu;
import com.kongzue.dialog.v3.MessageDialog;
import com.norvanex.modulebase.beans.HuLianListBean;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.events.UpdateFragmentBook;
import com.norvanex.modulebase.utils.ApplicationUtils;
import com.norvanex.modulebase.utils.FileUtil;
import com.norvanex.modulebase.utils.IntentUtil;
import app.util.WebUtils;
import custom.FirefoxCacheChecker;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.utils.CloudApiClient;
import com.norvanex.modulefunc.utils.SyncUploader;
import com.norvanex.moduleuser.R;
import com.norvanex.moduleuser.ui.activitys.BookmarksHistoryActivity;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BookMarkFragment extends BookMarkBaseFragment {
    private Context mContext;
    private BookmarksHistoryActivity.CallBack mCallBack = null;

    /**
     * mCallBack stays null when the no-arg constructor is used. The "preview" menu item
     * then does nothing.
     */
    public BookMarkFragment(BookmarksHistoryActivity.CallBack callBack) {
        this.mCallBack = callBack;
    }

    public BookMarkFragment() {

    }

    /**
     * Left empty, so no setup happens here; all view setup runs from onCreateView through
     * initView.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // mRootview must be set before initView, because both this initView and the base one look
        // up views from it.
        mRootview = inflater.inflate(R.layout.bookmarks_list_activityf, container, false);
        initView();
        // The check avoids EventBus's exception for registering the same subscriber twice when the
        // view is created again.
        boolean registered = EventBus.getDefault().isRegistered(this);
        if (!registered) {
            EventBus.getDefault().register(this);
        }
        return mRootview;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bookmarks_list_activityf;
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onCreateView; events posted while the view is gone are
        // not received.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    protected void initData() {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateFragmentBook(UpdateFragmentBook deleteYunEvent) {
        // Only raises the flag; the list is not reloaded here.
        shouldRedata = true;
    }

    @Override
    protected void showPathView(NewBookmarkBean newBookmarkBean) {
        super.showPathView(newBookmarkBean);
    }

    @Override
    protected void initView() {
        super.initView();

        TextView tv_toplayer = (TextView) mRootview.findViewById(R.id.tv_toplayer);
        if (BaseApplication.getAppContext().isNightMode()) {
            mRootview.findViewById(R.id.ll_top).setBackgroundColor(Color.TRANSPARENT);
            tv_toplayer.setTextColor(Color.WHITE);
        }
        // The count is fetched on a worker pool, and the label update is posted to the UI thread
        // via runOnUiThread.
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                CloudApiClient.getInstance().fetchHuLianList(SyncUploader.getToken(), "1", new CloudApiClient.ApiCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        if (response == null) return;
                        try {
                            HuLianListBean hloobj = (HuLianListBean) response;
                            List<HuLianListBean.DataBean> data = hloobj.getData();
                            // Example: 3 entries from the server, FirefoxCacheChecker available
                            // and the bookmarks cache file present gives num 4, shown as "… x4". A
                            // null data list throws, the exception is printed and the label keeps
                            // its old text.
                            int num = data.size();
                            if (FirefoxCacheChecker.isAvailable()) {
                                File file = new File(FileUtil.getSyncCache() + "/bookmarks");
                                if (file.exists()) {
                                    num++;
                                }
                            }
                            int finalNum = num;
                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        tv_toplayer.setText(mContext.getResources().getString(R.string.pc_bookmark) + " x" + finalNum);

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure() {

                    }
                });
            }
        });

        mRootview.findViewById(R.id.ll_top).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the linked bookmark screen if the HULIANSERVICE preference is on or the
                // cache checker reports availability; otherwise a yes/no dialog offers the
                // settings screen.
                boolean read = UserPreference.read("HULIANSERVICE", false);
                if (read || FirefoxCacheChecker.isAvailable()) {
                    IntentUtil.goPcBookMark(mContext);
                } else {
                    ApplicationUtils.showYesNoDialog(mContext, -1, R.string.tip, R.string.please_open_hulian, new OnDialogButtonClickListener() {
                        @Override
                        public boolean onClick(BaseDialog baseDialog, View v) {
                            IntentUtil.goHulianSettle((Activity) mContext);
                            return false;
                        }
                    });
                }
            }
        });

        updateYun();

        // Bundle.getInt returns 0 for a missing "magin" key, so the top margin is then 10.
        // Example: 48 gives 58. mList must have ConstraintLayout parameters for the cast.
        Bundle arguments = getArguments();
        if (arguments != null) {
            int height = arguments.getInt("magin");
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) mList.getLayoutParams();
            lp.topMargin = height + 10;
            mList.setLayoutParams(lp);
        }


    }

    @Override
    protected void runYun() {
        // With no logged-in user, confirming posts a sticky DIRECTLOGIN event, which EventBus
        // keeps for subscribers that register later, and then goes home.
        if (UserSession.getUserInfo() == null) {
            ApplicationUtils.showYesNoDialog(mContext, -1, R.string.tip, R.string.need_login_book, new OnDialogButtonClickListener() {
                @Override
                public boolean onClick(BaseDialog baseDialog, View v) {
                    EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.DIRECTLOGIN));
                    IntentUtil.goHome(mContext, "");
                    return false;
                }
            });
        } else {
            // UserPreference_cbtonet defaults to true. When on, the dialog offers upload
            // (createBookMarkV2) or an extra button that turns the feature off. When off,
            // confirming turns it back on. Both toggles call updateYun afterwards.
            boolean netopen = UserPreference.read("UserPreference_cbtonet", true);
            if (netopen) {
                MessageDialog.show((AppCompatActivity) mContext, R.string.tip, R.string.yun_tip_0, R.string.upload, R.string.cancel, R.string.closethisfun).setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                    @Override
                    public boolean onClick(BaseDialog baseDialog, View v) {
                        createBookMarkV2();
                        return false;
                    }
                }).setOnOtherButtonClickListener(new OnDialogButtonClickListener() {
                    @Override
                    public boolean onClick(BaseDialog baseDialog, View v) {
                        UserPreference.save("UserPreference_cbtonet", false);
                        updateYun();
                        return false;
                    }
                });
            } else {
                ApplicationUtils.showYesNoDialog(mContext, -1, R.string.tip, R.string.yun_tip_1, new OnDialogButtonClickListener() {
                    @Override
                    public boolean onClick(BaseDialog baseDialog, View v) {
                        UserPreference.save("UserPreference_cbtonet", true);
                        updateYun();
                        return false;
                    }
                });
            }

        }
    }

    /**
     * Closes the whole host activity, not just this fragment.
     */
    @Override
    public void finishView() {
        ((Activity) mContext).finish();
    }

    @Override
    public void onItemLongClick(final int position) {
        // notClick suppresses the menu entirely; a position with no adapter item is also ignored.
        if (notClick) return;
        final NewBookmarkBean newBookmarkBean = mMsimpleAdapter.getItem(position);
        if (newBookmarkBean == null) return;
        // HTML tags are stripped from the title, which is used only as the menu heading.
        String title = WebUtils.stripHtmlTags(newBookmarkBean.getTitle());


        // Entries with a URL get an eight-item menu. Entries without one get a three-item menu
        // with different options.
        if (!TextUtils.isEmpty(newBookmarkBean.getUrl())) {
            String[] strings = {
                    mContext.getString(R.string.Main_MenuOpenNewTab),
                    mContext.getString(R.string.Main_MenuCopyLinkUrl),
                    mContext.getString(R.string.Main_MenuShareLinkUrl),
                    mContext.getString(R.string.editshuqian),
                    mContext.getString(R.string.deletefavorites),
                    mContext.getResources().getString(R.string.bookemark_input_adddesk),
                    mContext.getResources().getString(R.string.yulan),
                    mContext.getResources().getString(R.string.backopen),
            };
            BottomMenu.show((AppCompatActivity) mContext, strings, new OnMenuItemClickListener() {
                @Override
                public void onClick(String text, int index) {
                    // The item is looked up again at selection time rather than reusing the one
                    // captured for the menu title.
                    NewBookmarkBean newBookmarkBean2 = mMsimpleAdapter.getItem(position);
                    // Indices 0–5 pass through to onlong unchanged, 6 previews through mCallBack,
                    // and 7 becomes action code 20.
                    switch (index) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                            onlong(index, position);
                            break;
                        case 5:/**添加到桌面*/
                            onlong(5, position);
                            break;
                        case 6://预览书签
                            if (mCallBack != null) {
                                mCallBack.yulan(newBookmarkBean2.getUrl());
                            }
                            break;
                        case 7:
                            onlong(20, position);
                            break;

                    }
                }
            }).setTitle(title);

        } else {
            String[] strings = {
                    mContext.getString(R.string.deletebianqian),
                    mContext.getString(R.string.edit_s),
                    mContext.getResources().getString(R.string.bookemark_input_adddesk),
            };
            BottomMenu.show((AppCompatActivity) mContext, strings, new OnMenuItemClickListener() {
                @Override
                public void onClick(String text, int index) {
                    // This menu's order differs, so indices are remapped: 0 becomes code 6, 1
                    // becomes 7, and 2 becomes 5, the same add-to-desktop code used in the URL
                    // menu.
                    switch (index) {
                        case 0:
                            onlong(6, position);
                            break;
                        case 1:
                            onlong(7, position);
                            break;
                        case 2:
                            onlong(5, position);
                            break;

                    }
                }
            }).setTitle(title);
        }


    }

    @Override
    public Context getContext() {
        // Before onAttach, or if mContext is otherwise unset, this falls back to the application
        // context instead of returning null.
        if (mContext == null)
            return BaseApplication.getAppContext();
        return mContext;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        // mContext is stored before super.onAttach, so anything that calls getContext during
        // attachment already sees the host.
        mContext = context;
        super.onAttach(context);
    }


}
