/*
 * Plays one video in a shared room, where the owner reports progress and the other members follow
 * it and exchange danmaku. onCreate reads the room link (url, userid, sign), decides ownership,
 * builds a TogetherController with a MyDanmakuView and picks the poll task for the user's role.
 * onResume calls joinRoom, and the first join response sets roomId and schedules that task every
 * 10 seconds. The owner's task runs syncDanmu, which reports the position and fetches danmaku.
 * Each other member's task runs syncPlayback, which fetches the owner's position and danmaku and
 * seeks when it drifts more than 2 seconds. lastDanmuId is saved per room so each poll asks only
 * for newer danmaku; isPaused skips polls while in the background.
 */
package com.norvanex.moduleplayer.activitys;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.kongzue.dialog.v3.MessageDialog;
import com.norvanex.modulebase.beans.DanmuBean;
import com.norvanex.modulebase.events.UserMsgBean;
import com.norvanex.modulebase.globalvariable.GlobalConstants;
import com.norvanex.modulebase.globalvariable.Constants;
import com.norvanex.modulebase.views.InputDialog2;
import com.norvanex.modulefunc.activitys.BaseActivity;
import com.norvanex.moduleplayer.R;
import com.norvanex.moduleplayer.events.DanmuEvent;
import com.norvanex.moduleplayer.sysplayer.SuperPlayerView;
import com.norvanex.moduleplayer.videocontroller.TogetherController;
import com.norvanex.moduleplayer.videocontroller.component.MyDanmakuView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import app.menu.UserSession;
import app.prefs.BookmarkPrefs;
import app.urls.ApiUrls;
import app.util.HashUtils;
import app.util.ToastUtils;

import xyz.doikki.videoplayer.player.VideoView;

/**
 * 视频播放
 */
public class VideoTogetherActivity extends BaseActivity {

    String videoUrl = "http://videos.kpie.com.cn/videos/20170526/037DCE54-EECE-4520-AA92-E4002B1F29B0.mp4";

    private Context activityContext;

    private SuperPlayerView playerView;

    public static boolean isLandscape;

    /**
     * Sent as "startid" so the server returns only newer danmaku; joinRoom restores it from
     * BookmarkPrefs under Constants.DANMUID + roomId.
     */
    private int lastDanmuId = 0;
    /**
     * Decided in onCreate by comparing the hashed user key plus URL with the "sign" query
     * parameter. The owner reports position; everyone else follows it.
     */
    boolean isOwner = false;
    /**
     * -1 means no join response has arrived yet; joinRoom accepts only the first room id, and
     * notifyLeaveRoom sends nothing while it is -1.
     */
    private int roomId = -1;

    /**
     * Created at the end of onCreate, but not scheduled until the first joinRoom response.
     */
    private Timer syncTimer;

    /**
     * Chosen in onCreate by role: the owner's task calls syncDanmu, each other member's task calls
     * syncPlayback.
     */
    private TimerTask pollTask;

    /**
     * Taken from the "userid" query parameter; it is sent when joining and shown in the controller
     * title as the room number.
     */
    private String roomUserId;


    /**
     * Accumulates every danmaku received; its last element supplies the next lastDanmuId. OkHttp
     * callback threads append to it.
     */
    public ArrayList<DanmuBean> danmuList = new ArrayList<>();
    private MyDanmakuView danmakuView;

    private TogetherController controller;

    /**
     * Follower poll: posts the current time, room id and last danmaku id, and expects "pos"
     * (owner's position in ms), "t" (when it was reported) and a "danmu" array.
     */
    private void syncPlayback() {
        FormBody formBody = new FormBody.Builder()
                .add("t", System.currentTimeMillis() + "")
                .add("roomid", "" + roomId)
                .add("startid", "" + lastDanmuId)
                .build();
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder().url(ApiUrls.getPositionUrl()).post(formBody).build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull final Response response) throws IOException {
                String result = response.body().string();
                // Bodies without "pos" are ignored, so a failed or empty response changes nothing.
                if (TextUtils.isEmpty(result) || !result.contains("pos")) {
                    return;
                }
                try {
                    JSONObject o = new JSONObject(result);
                    final String pos = o.getString("pos");
                    final Long timestamp = o.getLong("t");

                    // Danmaku are parsed only while the controller has them enabled; each one is
                    // added to the view on the UI thread.
                    if (controller.getshouldDanMu()) {
                        String resultDanmukus = o.getJSONArray("danmu").toString();
                        JsonElement jsonElement = new JsonParser().parse(resultDanmukus);
                        JsonArray jsonArray = jsonElement.getAsJsonArray();
                        for (JsonElement j : jsonArray) {
                            DanmuBean danmu = new Gson().fromJson(j, DanmuBean.class);
                            danmuList.add(danmu);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    danmakuView.addDanmaku(danmu.getContent(), false);
                                }
                            });
                        }
                        // The newest id is stored both in memory and per room, so the next poll
                        // and a later join ask only for later danmaku.
                        if (danmuList.size() > 0) {
                            lastDanmuId = danmuList.get(danmuList.size() - 1).getId();
                            BookmarkPrefs.setInt(Constants.DANMUID + roomId, lastDanmuId);
                        }
                    }

                    if (controller.getShouldSyr()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The owner's position is moved forward by the time since it
                                    // was reported, using this device's clock. Example: pos 60000,
                                    // t 3000 ms ago gives a target of 63000; a local position of
                                    // 60500 differs by 2500 > 2000, so it seeks, while 62000
                                    // (difference 1000) is left alone.
                                    long targetPosistion =
                                            Long.parseLong(pos) + (System.currentTimeMillis() - timestamp);
                                    if (Math.abs(targetPosistion - playerView.getCurrentPosition()) > 1000 * 2) {
                                        playerView.seekTo(targetPosistion);
                                        ToastUtils.showRes(activityContext, R.string.synchr_progress_tip);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Posts the video URL, display name (the nologin string when there is no named user), userid
     * and isadmin, which is "0" for the owner and "1" otherwise; onResume calls it on every
     * resume.
     */
    private void joinRoom() {
        final UserMsgBean userMsgBean = UserSession.getUser();
        String userName = this.getString(R.string.nologin);
        if (userMsgBean != null && !TextUtils.isEmpty(userMsgBean.getName())) {
            userName = userMsgBean.getName();
        }
        FormBody formBody = new FormBody.Builder()
                .add("url", videoUrl)
                .add("name", userName)
                .add("userid", roomUserId == null ? "" : roomUserId)
                .add("isadmin", isOwner ? "0" : "1")
                .build();
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder().url(ApiUrls.getTogetherRoomUrl()).post(formBody).build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull final Response response) throws IOException {
                String result = response.body().string();
                // Only a body containing "roomid" is parsed.
                if (TextUtils.isEmpty(result) || !result.contains("roomid")) {
                    return;
                }
                try {
                    JSONObject o = new JSONObject(result);
                    // Only the first response sets the room and schedules the task; scheduling the
                    // same TimerTask twice would throw IllegalStateException, and later resumes
                    // only re-post the join.
                    if (roomId == -1) {
                        roomId = o.getInt("roomid");
                        lastDanmuId = BookmarkPrefs.getInt(Constants.DANMUID + roomId,
                                lastDanmuId);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Runs the first poll at once and then every 10 s; the isPaused
                                // check inside the task skips ticks while in the background.
                                syncTimer.schedule(pollTask, 0, 1000 * 10);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Registered before anything else, so the subscriber is registered even when onCreate
        // returns early; onDestroy unregisters it.
        EventBus.getDefault().register(danmuSubscriber);
        super.onCreate(savedInstanceState);
        BookmarkPrefs.migrateFromPrefs(this);
        applyStatusBar(true, Color.BLACK);
        activityContext = this;

        Intent i = getIntent();
        // The "url" extra is parsed as the room link; without it the intent's data URI is used.
        String videoUrlPre = i.getStringExtra("url");
        Uri uri;
        if (!TextUtils.isEmpty(videoUrlPre)) {
            uri = Uri.parse(videoUrlPre);
        } else {
            uri = getIntent().getData();
        }

        // Without a link, only an error dialog is shown and playerView stays null; onResume,
        // onPause and onDestroy check for that.
        if (uri == null) {
            MessageDialog.show((AppCompatActivity) activityContext, getResources().getString(R.string.tip), getResources().getString(R.string.error_msg));
            return;
        }
        // The video address is the "url" query parameter inside the room link, not the link
        // itself.
        videoUrl = uri.getQueryParameter("url");
        roomUserId = uri.getQueryParameter("userid");
        String ownner = uri.getQueryParameter("sign");
        final UserMsgBean userMsgBean = UserSession.getUser();
        if (userMsgBean != null) {
            // Ownership requires a logged-in user whose hashed key plus URL equals "sign".
            // Anonymous users are never owners.
            if (TextUtils.equals(HashUtils.md5(userMsgBean.getKey() + videoUrl), ownner)) {
                isOwner = true;
            }
        }
        // With no "url" parameter, the whole link, URL-decoded, is played; otherwise the parameter
        // is encoded with the same allowed characters as in VideoActivity, keeping separators and
        // %xx escapes.
        if (TextUtils.isEmpty(videoUrl)) {
            videoUrl = uri.toString();
            try {
                videoUrl = URLDecoder.decode(videoUrl, "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else
            try {
                videoUrl = Uri.encode(videoUrl, "-![.:/,%?&=]");
            } catch (Exception e) {
                e.printStackTrace();
            }


        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_togethervideo);
        // 检查权限
        if (currentapiVersion >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        }

        initPlayer();


        // The danmaku view is added as a control component so it draws over the video and the
        // controller can switch it on and off.
        controller = new TogetherController(this);
        controller.addDefaultControlComponent("房间号" + roomUserId, false, videoUrl);
        danmakuView = new MyDanmakuView(this);
        controller.addControlComponent(danmakuView);
        playerView.setVideoController(controller);
        playerView.setUrl(videoUrl);
        playerView.start();
        // The owner's task posts syncDanmu to the UI thread because it reads the player position.
        // The follower's task calls syncPlayback on the Timer thread, since that only enqueues a
        // request and reaches the player through runOnUiThread.
        if (isOwner) {
            pollTask = new TimerTask() {
                @Override
                public void run() {
                    if (!isPaused)
                        try {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    syncDanmu();
                                }
                            });

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                }
            };
        } else {
            pollTask = new TimerTask() {
                @Override
                public void run() {
                    if (!isPaused)
                        try {
                            syncPlayback();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                }
            };
        }
        syncTimer = new Timer();
    }

    @Override
    public void setTitle(CharSequence title) {
        TextView toolbarTitle = findViewById(R.id.tv_title);
        toolbarTitle.setText(title);
    }


    private void initPlayer() {
        playerView = findViewById(R.id.qs);
        playerView.setOnStateChangeListener(new VideoView.OnStateChangeListener() {
            @Override
            public void onPlayerStateChanged(int playerState) {
            }

            @Override
            public void onPlayStateChanged(int playState) {
                switch (playState) {
                    case VideoView.STATE_IDLE:
                        break;
                    case VideoView.STATE_PREPARED:
                        // Restores the saved position for this URL; for a follower the next sync
                        // may seek again to the owner's position.
                        playerView.seekTo(BookmarkPrefs.getLong(videoUrl, 0));
                        break;
                    case VideoView.STATE_PLAYING:
                        break;
                    case VideoView.STATE_PAUSED:
                        break;
                    case VideoView.STATE_BUFFERING:
                        break;
                    case VideoView.STATE_BUFFERED:
                        break;
                    case VideoView.STATE_PLAYBACK_COMPLETED:
                        break;
                    case VideoView.STATE_ERROR:
                        break;
                }
            }
        });
    }

    /**
     * Shows the text at once as the user's own danmaku, then posts "name:text" for the room; a
     * toast appears only when the body contains "success".
     */
    private void sendDanmu(String text) {
        if (TextUtils.isEmpty(text)) return;
        danmakuView.addDanmaku(text, true);
        final UserMsgBean userMsgBean = UserSession.getUser();
        String userName = this.getString(R.string.nologin);
        if (userMsgBean != null && !TextUtils.isEmpty(userMsgBean.getName())) {
            userName = userMsgBean.getName();
        }
        text = userName + ":" + text;
        FormBody formBody = new FormBody.Builder()
                .add("roomid", roomId + "")
                .add("content", text)
                .add("fromid", "")
                .add("isadmin", isOwner ? "0" : "1")
                .build();
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder().url(ApiUrls.getSendDanmuUrl()).post(formBody).build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {

            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull final Response response) throws IOException {
                String result = response.body().string();
                if (TextUtils.isEmpty(result) || !result.contains("success")) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ToastUtils.showRes(activityContext, R.string.sendsuccess);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * Posts the leave message as a danmaku on the send endpoint, prefixed with the user name; the
     * response is not read.
     */
    private void notifyLeaveRoom(String text) {
        if (TextUtils.isEmpty(text) || roomId == -1) return;
        final UserMsgBean userMsgBean = UserSession.getUser();
        String userName = this.getString(R.string.nologin);
        if (userMsgBean != null && !TextUtils.isEmpty(userMsgBean.getName())) {
            userName = userMsgBean.getName();
        }
        text = userName + ":" + text;
        FormBody formBody = new FormBody.Builder()
                .add("roomid", roomId + "")
                .add("content", text)
                .add("fromid", "")
                .add("isadmin", isOwner ? "0" : "1")
                .build();
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder().url(ApiUrls.getSendDanmuUrl()).post(formBody).build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull final Response response) throws IOException {

            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Owner poll: reports the current position (under the key "positon", as the request spells it)
     * with the time, and receives newer danmaku.
     */
    private void syncDanmu() {
        // 上报播放进度并获取新弹幕

        FormBody formBody = new FormBody.Builder()
                .add("positon", "" + playerView.getCurrentPosition())
                .add("t", System.currentTimeMillis() + "")
                .add("roomid", "" + roomId)
                .add("startid", "" + lastDanmuId)
                .build();
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder().url(ApiUrls.getSetPositionUrl()).post(formBody).build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {

            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull final Response response) throws IOException {
                String result = response.body().string();
                // Responses without "danmu", or any response while danmaku are disabled, leave the
                // list and lastDanmuId unchanged.
                if (TextUtils.isEmpty(result) || !result.contains("danmu")) {
                    return;
                }
                try {
                    if (!controller.getshouldDanMu()) return;
                    JSONObject o = new JSONObject(result);

                    String resultDanmukus = o.getJSONArray("danmu").toString();

                    JsonElement jsonElement = new JsonParser().parse(resultDanmukus);
                    JsonArray jsonArray = jsonElement.getAsJsonArray();
                    for (JsonElement j : jsonArray) {
                        DanmuBean danmu = new Gson().fromJson(j, DanmuBean.class);
                        danmuList.add(danmu);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                danmakuView.addDanmaku(danmu.getContent(), false);
                            }
                        });
                    }
                    // The last accumulated element's id becomes the next start id, stored per
                    // room.
                    lastDanmuId = danmuList.get(danmuList.size() - 1).getId();
                    BookmarkPrefs.setInt(Constants.DANMUID + roomId, lastDanmuId);


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    @Override
    protected void onResume() {
        // Cleared before anything else so Timer ticks resume, and joinRoom re-posts membership on
        // every return to the foreground.
        isPaused = false;
        super.onResume();
        if (playerView == null) return;
        joinRoom();
        playerView.resume();
    }

    /**
     * Read by the TimerTask on the Timer thread and written by onResume and onPause.
     */
    private boolean isPaused = false;

    @Override
    protected void onPause() {
        // Set first so polling stops right away. Playback keeps running in the tiny window, the
        // leave message is sent, and any non-zero position is saved whether or not it is playing.
        isPaused = true;
        super.onPause();
        if (playerView == null) return;
        if (!playerView.isTinyScreen()) {
            playerView.pause();
        }
        notifyLeaveRoom(getString(R.string.quitroom));
        if (playerView != null && playerView.getCurrentPosition() != 0) {
            BookmarkPrefs.setLong(videoUrl, playerView.getCurrentPosition());
        }
    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(danmuSubscriber)) {
            EventBus.getDefault().unregister(danmuSubscriber);
        }
        super.onDestroy();
        // Returns before release when onCreate stopped early; otherwise cancelling the Timer ends
        // all polling.
        if (playerView == null) return;
        playerView.release();
        syncTimer.cancel();
    }

    private final DanmuEventSubscriber danmuSubscriber = new DanmuEventSubscriber();

    /**
     * A separate inner object receives the events, so EventBus registers only this one DanmuEvent
     * method, delivered on the main thread.
     */
    private final class DanmuEventSubscriber {
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onSelectPageEvent(DanmuEvent event) {
            showDanmuInput(event);
        }
    }


    /**
     * The send button posts the typed text through sendDanmu and empties the field, and close
     * dismisses the dialog. Both buttons take focus off the edit field, and the field gets focus
     * again each time the dialog is shown.
     */
    public void showDanmuInput(DanmuEvent event) {

        InputDialog2.Builder builder = new InputDialog2.Builder(activityContext);
        InputDialog2 dialog = builder
                .setTitle(R.string.please_input)
                .setMessage("not show")
                .setDefaultText("")
                .setHint(getString(R.string.inputdanmu))
                .setPositiveButton(R.string.senddanmu, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        sendDanmu(builder.getText());
                        builder.setText("");
                        builder.getEditText().setFocusable(false);
                        builder.getEditText().setFocusableInTouchMode(false);
                        builder.getEditText().clearFocus();
                    }
                })
                .setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        builder.getEditText().setFocusable(false);
                        builder.getEditText().setFocusableInTouchMode(false);
                        builder.getEditText().clearFocus();
                    }
                })
                .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.getEditText().setFocusable(true);
        dialog.getEditText().setFocusableInTouchMode(true);
        dialog.getEditText().requestFocus();
    }

    @Override
    public void onBackPressed() {
        // Only when the player does not handle back does the activity finish in the usual way,
        // with no double-press confirmation here.
        boolean isLock = playerView.onBackPressed();
        if (!isLock) {
            super.onBackPressed();
        }
    }
}
