/*
 * Shows a forum feed screen. On create it reads a stored access code from preferences and asks for
 * one in an input dialog if none is stored. It then loads posts using cached user info and fetches
 * fresh login data through LuntanApi to fill the title, the avatar menu, the ad banner, the
 * unread-message hint and the topic tabs. Posts are paged: each successful fetch raises pageIndex,
 * and the next request carries the id of the last shown post and the selected topic id. Opening a
 * web page sets needReload, so onResume runs loadUserInfo again on return.
 */
package com.norvanex.luntan;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.database.dao.LauncherIconDao;
import app.image.ImageLoader;
import app.prefs.BookmarkPrefs;
import app.urls.ApiUrls;
import app.util.ActivityLauncher;
import app.util.RelativeTimeFormatter;
import app.util.ToastUtils;

import com.example.moduledatabase.sql.model.LauncherIconBean;
import com.example.moduledatabase.sql.model.LauncherIconTitleBean;
import com.geek.thread.GeekThreadPools;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.interfaces.OnInputDialogButtonClickListener;
import com.kongzue.dialog.interfaces.OnMenuItemClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.BottomMenu;
import com.kongzue.dialog.v3.InputDialog;
import com.kongzue.dialog.v3.MessageDialog;
import com.norvanex.luntan.adapter.AdPagerAdapter;
import com.norvanex.luntan.adapter.PostAdapter;
import com.norvanex.luntan.adapter.TopicAdapter;
import com.norvanex.luntan.beans.Login;
import com.norvanex.luntan.beans.Post;
import com.norvanex.modulebase.events.UpdateGridFirstEvent;
import com.norvanex.modulebase.views.WrapContentLinearLayoutManager;
import com.norvanex.modulebase.views.pullListView.PulmListView;
import com.norvanex.modulefunc.activitys.BaseActivity;
import com.norvanex.modulefunc.activitys.BaseApplication;

import org.greenrobot.eventbus.EventBus;

import java.util.Date;
import java.util.List;

public class DuoLaActivity extends BaseActivity {
    Context context;
    PostAdapter postAdapter;
    PulmListView postListView;
    /**
     * The user id read from cached login JSON; -1 means none was recorded, and fetchLoginInfo then
     * does not compare it with the fresh login.
     */
    int loginUserId = -1;
    /**
     * Count of successful page loads since the last reset; 0 means the next response is treated as
     * the first page.
     */
    int pageIndex = 0;
    /**
     * Set when a web page is opened from this screen; onResume runs loadUserInfo once and clears
     * it.
     */
    boolean needReload = false;
    boolean nightMode;
    TopicAdapter topicAdapter;
    /**
     * True until the first onResume, which directly follows onCreate and so skips the theme check.
     */
    boolean firstResume = true;
    View headerView;
    /**
     * True for one second after a refresh tap, during which loadPosts drops responses that arrive
     * while pageIndex is not 0.
     */
    boolean refreshing = false;
    /**
     * The id of the chosen topic tab, sent as toId; 0 is the prepended "最近" tab.
     */
    int selectedTopic = 0;
    LuntanApi api;
    String baseUrl = "https://forum.example/h5/";

    /**
     * Creates one LuntanApi lazily and shares it with every caller, so a login stored with
     * setCurrentLogin is seen by later requests; synchronized so concurrent first calls get the
     * same instance.
     */
    private synchronized LuntanApi getApi() {
        if (this.api == null) {
            this.api = new LuntanApi();
        }
        return this.api;
    }

    /**
     * Takes the paging cursor from the adapter's last post, or -1 when there is no adapter or the
     * list is empty, as it is right after a refresh clears it.
     */
    private void loadPosts() {
        PostAdapter adapter = this.postAdapter;
        int lastindex = -1;
        if (adapter != null) {
            List<Post.DataDTO.PostsDTO> list = adapter.getList();
            if (list != null && list.size() > 0) {
                // For example, a list ending with a post whose id is 4711 sends lastindex=4711.
                lastindex = list.get(list.size() - 1).getId();
            }
        }

        getApi().fetchPosts(this.pageIndex, lastindex, this.selectedTopic, new LuntanApi.ApiCallback() {
            @Override
            public void onSuccess(Object data) {
                // 刷新后一秒内，忽略非首页的返回结果
                if (refreshing && pageIndex != 0) {
                    return;
                }
                Post post = (Post) data;
                // Incremented before showPosts runs, so showPosts sees 1 for the first page after
                // a reset and clears the old rows.
                pageIndex++;
                final List<Post.DataDTO.PostsDTO> posts = post.getData().getPosts();
                for (Post.DataDTO.PostsDTO p : posts) {
                    // createTime is in seconds and is scaled to milliseconds, e.g. 1700000000
                    // becomes 1700000000000 ms, for the relative time text.
                    long millis = p.getCreateTime().intValue() * 1000L;
                    Date d = new Date(millis);
                    p.setTimeText(RelativeTimeFormatter.format(d));
                }
                // The callback runs on OkHttp's background thread, so adapter and view changes are
                // posted to the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showPosts(posts);
                        // The first argument to onFinishLoading2 is true only when the page came
                        // back empty.
                        if (posts.size() == 0)
                            postListView.onFinishLoading2(true, false);
                        else
                            postListView.onFinishLoading2(false, false);
                    }
                });
            }

            @Override
            public void onFailure(Object data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // pageIndex is left unchanged on failure, so the next pull-up requests the
                        // same page again.
                        postListView.onFinishLoading2(false, false);
                        ToastUtils.showGlobalToast("加载失败");
                    }
                });
            }
        });
    }

    /**
     * A login that reloads posts starts again from the first page of the "最近" tab (topic id 0).
     */
    private void loadUserInfo() {
        // When returning from a web page (needReload), page and topic are kept rather than reset.
        if (!needReload) {
            pageIndex = 0;
            selectedTopic = 0;
        }

        // 从sharedpreferences中判断是否存在duolaInfo
        String info = BookmarkPrefs.getString("duolaInfo", "");
        // With no stored code the dialog is shown and the flow stops; the dialog's OK button
        // stores the input and calls this method again.
        if (TextUtils.isEmpty(info)) {
            showLoginDialog(false);
            return;
        }

        // 未从网页返回时，先用缓存的用户信息加载帖子
        if (!needReload) {
            String userinfo = BookmarkPrefs.getString("duolaUserInfo", "");
            if (!TextUtils.isEmpty(userinfo)) {
                try {
                    Login login = getApi().getGson().fromJson(userinfo, Login.class);
                    // Records the cached user id so fetchLoginInfo can tell whether the fresh
                    // login belongs to another user.
                    loginUserId = login.getData().getScId();
                    getApi().setCurrentLogin(login);
                    loadPosts();
                } catch (Exception e) {
                    // With an unreadable or missing cache, loginUserId leaves -1, so
                    // fetchLoginInfo loads posts itself unless the fresh scId equals this value.
                    loginUserId = 999;
                }
            } else {
                loginUserId = 999;
            }
        }
        // Runs on every path that has a code, including the needReload path, so the login and
        // header data are refreshed from the server.
        fetchLoginInfo();
    }

    private void initViews() {
        ImageView iv_goback = findViewById(R.id.iv_goback);
        ImageView iv_fresh = findViewById(R.id.iv_fresh);
        // Only night mode is handled here; onResume switches colors both ways later.
        if (BaseApplication.getAppContext().isNightMode()) {
            TextView tv_title = findViewById(R.id.tv_title);
            tv_title.setTextColor(Color.WHITE);
            iv_goback.setColorFilter(Color.WHITE);
            iv_fresh.setColorFilter(Color.WHITE);
        }

        findViewById(R.id.tv_addlauncher).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addDesktopShortcut();
                addHomeScreenIcon();
            }
        });

        postListView = findViewById(R.id.lv_posts);
        iv_goback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        iv_fresh.setOnClickListener(new View.OnClickListener() {
            @Override
            // 刷新listview
            public void onClick(View v) {
                // Opens a one-second window, cleared by a delayed task on the app handler, in
                // which loadPosts ignores late non-first-page responses.
                refreshing = true;
                BaseApplication.getAppContext().getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshing = false;
                    }
                }, 1000);
                // Clearing the list makes loadPosts send lastindex -1, and resetting pageIndex
                // makes the response count as page one.
                if (postAdapter != null) {
                    postAdapter.getList().clear();
                    postAdapter.notifyDataSetChanged();
                }
                pageIndex = 0;
                // 刷新动画
                Animation animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                animation.setDuration(1000);
                // A repeat count of 1 plays the one-second spin twice.
                animation.setRepeatCount(1);
                animation.setFillAfter(false);
                v.startAnimation(animation);
                loadPosts();
            }
        });

        findViewById(R.id.tv_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page URL carries the current login's token; needReload makes onResume reload
                // user info when the user comes back.
                ActivityLauncher.startLightApp(context, baseUrl + "pages/school/school?token=" + getApi().getCurrentLogin().getData().getToken());
                needReload = true;
            }
        });
    }

    // 网络请求，获取登录用户的信息，包括头像，名称，token，广告，话题标签，消息
    private void fetchLoginInfo() {
        getApi().fetchLogin(new LuntanApi.ApiCallback() {
            @Override
            public void onSuccess(Object data) {
                Login login = (Login) data;
                // Stored on the shared LuntanApi so buildRequest adds this token to later
                // requests.
                getApi().setCurrentLogin(login);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ImageView imageView = findViewById(R.id.iv_headimg);
                        ImageLoader.getInstance().loadUrl(context, login.getData().getAvatar(), imageView, 20);
                        // The three header calls each return once the list has a header.
                        // setupBanner must run first because it inflates headerView, which the
                        // other two read, and setupTopicTabs attaches it last.
                        setupBanner(login.getData().getAds());
                        showMessageHint(login.getData());
                        setupTopicTabs(login.getData().getTopics());
                        String name = login.getData().getName();
                        TextView tv_title = findViewById(R.id.tv_title);
                        tv_title.setText(name);
                        findViewById(R.id.iv_headimg).setVisibility(View.VISIBLE);
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Menu indices map in order: 0 browser desktop icon, 1 phone
                                // home-screen shortcut, 2 new post page, 3 user page, 4 log out.
                                BottomMenu.show((AppCompatActivity) context, new String[]{"添加到浏览器桌面图标", "添加到手机桌面快捷图标", "我要发帖", "个人中心", "退出登录"}, new OnMenuItemClickListener() {
                                    @Override
                                    public void onClick(String text, int index) {
                                        switch (index) {
                                            case 0:
                                                addDesktopShortcut();
                                                break;
                                            case 1:
                                                addHomeScreenIcon();
                                                break;
                                            case 2:
                                                ActivityLauncher.startLightApp(context, baseUrl + "pages/publish/publish?token=" + getApi().getCurrentLogin().getData().getToken());
                                                break;
                                            case 3:
                                                ActivityLauncher.startLightApp(context, baseUrl + "pages/user/user?token=" + getApi().getCurrentLogin().getData().getToken());
                                                break;
                                            case 4:
                                                MessageDialog.show((AppCompatActivity) context, "提示", "您确定退出登录吗").setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                                                    @Override
                                                    public boolean onClick(BaseDialog baseDialog, View v) {
                                                        // Logging out clears the stored code, prompts for a
                                                        // new one and hides the avatar.
                                                        BookmarkPrefs.setString("duolaInfo", "");
                                                        showLoginDialog(false);
                                                        findViewById(R.id.iv_headimg).setVisibility(View.GONE);
                                                        return false;
                                                    }
                                                }).setCancelButton(R.string.cancel);
                                                break;
                                        }
                                    }
                                });
                            }
                        });
                    }
                });
                // This check runs on the network thread, alongside the posted UI work.
                if (loginUserId == -1)
                    return;
                // The same user as the cache means the posts already loaded stand; another user,
                // e.g. cached scId 5 against fresh 7, restarts at the first page of "最近" and
                // reloads.
                if (loginUserId == login.getData().getScId()) {
                    return;
                } else {
                    pageIndex = 0;
                    selectedTopic = 0;
                    loadPosts();
                }
            }

            @Override
            public void onFailure(Object data) {
                // A failed login clears the stored code, and the dialog is opened with amend=true,
                // which also clears cached user info and titles the dialog as a code error.
                BookmarkPrefs.setString("duolaInfo", "");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLoginDialog(true);
                    }
                });
            }
        });
    }

    /**
     * Builds headerView with an ad ViewPager but does not attach it; setupTopicTabs adds it to the
     * list.
     */
    private void setupBanner(List<Login.DataDTO.AdDTO> list) {
        if (postListView.getHeaderViewsCount() > 0) {
            return;
        }
        headerView = LayoutInflater.from(this).inflate(R.layout.item_viewpager, null);
        ViewPager viewPager = headerView.findViewById(R.id.viewpager);
        AdPagerAdapter pagerAdapter = new AdPagerAdapter(list);
        viewPager.setAdapter(pagerAdapter);
    }

    private void setupTopicTabs(List<Login.DataDTO.TopicDTO> list) {
        if (postListView.getHeaderViewsCount() > 0) {
            return;
        }
        // Prepends a "最近" tab with id 0, selected, to the topic list from the login, changing that
        // list in place.
        Login.DataDTO.TopicDTO latest = new Login.DataDTO.TopicDTO();
        latest.setSelected(true);
        latest.setId(0);
        latest.setName("最近");
        list.add(0, latest);
        RecyclerView recyclerView = headerView.findViewById(R.id.rv_topic);
        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        topicAdapter = new TopicAdapter(list, context, new TopicAdapter.OnTopicClickListener() {
            @Override
            public void onItemClick(int position) {
                // The tab's topic id is stored. It is sent as toId, so "最近" maps to 0.
                selectedTopic = list.get(position).getId();
                // Reuses the refresh path: the list is cleared, pageIndex reset and posts loaded
                // for the new selectedTopic.
                findViewById(R.id.iv_fresh).performClick();
            }
        });
        recyclerView.setAdapter(topicAdapter);
        // After this the list's header count is above 0, which stops setupBanner, setupTopicTabs
        // and showMessageHint from running again.
        postListView.addHeaderView(headerView);
    }

    private void addDesktopShortcut() {
        // Saves a browser icon entry and posts UpdateGridFirstEvent so subscribers can refresh;
        // the view changes go through runOnUiThread.
        LauncherIconDao.insertBookmark("哆啦校圈", "appopen://duolaxiaoquan");
        EventBus.getDefault().post(new UpdateGridFirstEvent());
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.tv_addlauncher).setVisibility(View.GONE);
                ToastUtils.showGlobalToast("添加成功");
            }
        });
    }

    /**
     * Builds a launcher icon bean with a fixed id and URL and hands it as the "screen" extra to
     * the intent from ActivityLauncher.buildVipIntent.
     */
    private void addHomeScreenIcon() {
        LauncherIconBean iconBean = new LauncherIconBean();
        iconBean.setId(99999);
        iconBean.setUrl("appopen://duolaxiaoquan");
        LauncherIconTitleBean titleBean = new LauncherIconTitleBean();
        titleBean.setTitle("哆啦校圈");
        titleBean.setMode(1);
        // The timestamp query makes the image URL differ on each call.
        titleBean.setImg("https://files.example/icon.jpg?t=" + System.currentTimeMillis());
        titleBean.setColorbg(0);
        titleBean.setColortitle(context.getResources().getColor(R.color.left_fonts_color));
        iconBean.setTitle(titleBean);

        Intent intent = ActivityLauncher.buildVipIntent(context);
        intent.putExtra("screen", iconBean);
        context.startActivity(intent);
    }

    private void showMessageHint(Login.DataDTO data) {
        if (postListView.getHeaderViewsCount() > 0) {
            return;
        }
        try {
            String msg = data.getMessage();
            int notreadcount = data.getUnreadCount();
            TextView textView = headerView.findViewById(R.id.tv_message);
            // For example, 3 unread gives "您有3条新消息：" followed by the message text, and a tap opens
            // the message page.
            if (notreadcount > 0) {
                textView.setVisibility(View.VISIBLE);
                textView.setText("您有" + notreadcount + "条新消息：" + msg);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityLauncher.startLightApp(context, baseUrl + "pages/message/message?token=" + getApi().getCurrentLogin().getData().getToken());
                        needReload = true;
                    }
                });
            } else {
                textView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 在listview中显示帖子
    private void showPosts(List<Post.DataDTO.PostsDTO> list) {
        // pageIndex 1 marks the first page since a reset, because loadPosts raises it before
        // calling here.
        if (pageIndex == 1) {
            if (postAdapter != null && postAdapter.getList() != null) {
                postAdapter.getList().clear();
                postAdapter.notifyDataSetChanged();
            }
        }
        // The adapter is created once with the first list it is given; later pages are appended to
        // its list.
        if (postAdapter == null) {
            postAdapter = new PostAdapter(context, list);
            postListView.setAdapter(postAdapter);
            postListView.setOnPullUpLoadMoreListener(new PulmListView.OnPullUpLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    loadPosts();
                }
            });
            postListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position counts the header row too; for that row getItem yields null,
                    // which the check below skips.
                    Post.DataDTO.PostsDTO post = (Post.DataDTO.PostsDTO) postListView.getAdapter().getItem(position);
                    if (post == null) {
                        return;
                    }
                    ActivityLauncher.startLightApp(context, baseUrl + "pages/detail/detail?token=" + getApi().getCurrentLogin().getData().getToken() + "&id=" + post.getId());
                }
            });
        } else {
            postAdapter.getList().addAll(list);
            postAdapter.notifyDataSetChanged();
        }
    }

    // 快捷方式是否存在
    public boolean hasLauncherIcon() {
        // Reads the icon database, so onCreate calls this on a pool thread; the match is an exact
        // URL comparison.
        List<LauncherIconBean> list = LauncherIconDao.getAllWithDefaults();
        for (LauncherIconBean iconBean : list) {
            if (TextUtils.equals(iconBean.getUrl(), "appopen://duolaxiaoquan")) {
                return true;
            }
        }
        return false;
    }

    public void showLoginDialog(boolean amend) {
        // amend marks a retry after a failed login, which also clears the cached user info.
        if (amend) {
            BookmarkPrefs.setString("duolaUserInfo", "");
        }
        InputDialog.build((AppCompatActivity) context).setTitle(amend ? "授权码错误" : "提示").setMessage("请输入哆啦密令，在《哆啦校圈》微信小程序个人中心中获取").setOtherButton("教程").setOkButton(R.string.sure, new OnInputDialogButtonClickListener() {
            @Override
            public boolean onClick(BaseDialog baseDialog, View v, String inputStr) {
                // Any input is stored, even empty; loadUserInfo then prompts again because the
                // code is empty.
                BookmarkPrefs.setString("duolaInfo", inputStr);
                loadUserInfo();
                return false;
            }
        }).setOnOtherButtonClickListener(new OnInputDialogButtonClickListener() {
                    @Override
                    public boolean onClick(BaseDialog baseDialog, View v, String inputStr) {
                        ActivityLauncher.startLightApp(context, ApiUrls.getClubUrl() + "luntan.html");
                        return false;
                    }
                }).setCancelButton(R.string.cancel)
                .setHintText(R.string.please_input).setCancelable(true).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_duola);
        context = this;

        nightMode = BaseApplication.getAppContext().isNightMode();

        initViews();
        // initViews must run first so postListView exists before loadPosts results reach
        // showPosts.
        loadUserInfo();

        // The database check runs off the main thread; the add-icon button is shown only when no
        // icon with this URL exists.
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                if (!hasLauncherIcon()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            findViewById(R.id.tv_addlauncher).setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after returning from a web page opened by this screen.
        if (needReload) {
            loadUserInfo();
            needReload = false;
        }

        if (firstResume) {
            firstResume = false;
            return;
        }
        try {
            boolean currentNightMode = BaseApplication.getAppContext().isNightMode();
            // Reacts only when the theme changed while the screen was hidden, resetting the status
            // bar, text and icon colors and redrawing the rows.
            if (nightMode != currentNightMode) {
                nightMode = currentNightMode;
                ImageView iv_goback = findViewById(R.id.iv_goback);
                ImageView iv_fresh = findViewById(R.id.iv_fresh);
                TextView tv_title = findViewById(R.id.tv_title);
                if (BaseApplication.getAppContext().isNightMode()) {
                    applyStatusBar(false, context.getResources().getColor(com.norvanex.modulebase.R.color.nightgray));
                } else {
                    applyStatusBar(true, context.getResources().getColor(com.norvanex.modulebase.R.color.daygray));
                }

                if (BaseApplication.getAppContext().isNightMode()) {
                    tv_title.setTextColor(Color.WHITE);
                    iv_goback.setColorFilter(Color.WHITE);
                    iv_fresh.setColorFilter(Color.WHITE);
                } else {
                    tv_title.setTextColor(Color.BLACK);
                    iv_goback.setColorFilter(Color.BLACK);
                    iv_fresh.setColorFilter(Color.BLACK);
                }
                postAdapter.notifyDataSetInvalidated();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
