/*
 * Builds a song list on a pool thread in onCreate, then on the UI thread calls initViews, which
 * fills playList in the same order as musicList so one index names the same song in both.
 * initViews then either starts the shared player from the first song or, if it is already playing,
 * finds the current song and hands the player the new list. The player reports the current track
 * through the info listener, which sets playIndex, and reports progress through onTaskRuntime,
 * which moves the seek bar. deleteSong and the adapter's download button change musicList in
 * place, and deleteSong also updates playList, playIndex and the player so they stay aligned.
 */
package com.norvanex.modulefunc.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSeekBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.example.moduledatabase.dao.MusicDao;
import com.example.moduledatabase.prefs.PrefsStore;
import com.example.moduledatabase.sql.model.MusicBean;
import com.geek.thread.GeekThreadPools;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.MessageDialog;
import com.music.player.lib.c.MusicPlayerEventListener;
import com.music.player.lib.d.MusicWindowManager;
import app.util.FileOpener;
import com.norvanex.modulebase.utils.FileUtil;
import com.norvanex.modulebase.utils.StorageUtil;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.events.SearchInputEvent;
import com.norvanex.modulebase.views.SlideCutListView;
import com.norvanex.modulefunc.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Music list screen that merges saved songs with audio files from the music directory, drives the
 * shared player instance and mirrors its progress in a seek bar. The MusicPlayerEventListener callbacks arrive from the
 * player; only onTaskRuntime does any work here.
 */
public class MusixActivity extends BaseActivity implements
        SlideCutListView.RemoveListener, MusicPlayerEventListener {
    /**
     * Set to this activity in onCreate and also read from the pool thread, for the file type check
     * and the local label.
     */
    Context context;
    /**
     * Rows shown by the adapter. It is filled on the pool thread and read on the UI thread only
     * after initViews is posted, and its positions match playList one to one.
     */
    ArrayList<MusicBean> musicList;
    /**
     * Created in initViews, so it is null until the pool thread has finished.
     */
    MusicAdapter adapter;
    /**
     * Player entries built from musicList in the same order. They are handed to the player on
     * start, on re-entry while playing, and after each delete.
     */
    private ArrayList<com.music.player.lib.a.BaseAudioInfo> playList;
    /**
     * Position in musicList of the current song. It is set by the player's info callback and by
     * the id lookup in initViews and onResume, and shifted by deleteSong. The adapter highlights
     * this row, and the previous and next buttons step from it.
     */
    private int playIndex;
    private TextView titleView;
    private ImageView coverView;
    private AppCompatSeekBar seekBar;
    /**
     * The first onResume may run before initViews has created the adapter, so it only calls super.
     * Later resumes refresh the screen from the player.
     */
    private boolean firstResume = true;

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Quit confirmation. OK stops the player, removes its listeners, uninitializes it and closes
     * the task. The cancel button only moves the task to the back, without stopping the player.
     */
    @Override
    public void onBackPressed() {
            MessageDialog.show((AppCompatActivity) context, getResources().getString(R.string.tip), getString(R.string.sure_quit_play)).setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                @Override
                public boolean onClick(BaseDialog baseDialog, View v) {
                    com.music.player.lib.d.MusicPlayerManager.getInstance().stopServiceForeground();
                    com.music.player.lib.d.MusicPlayerManager.getInstance().onStop();
                    com.music.player.lib.d.MusicPlayerManager.getInstance().removeAllPlayerListener();
                    com.music.player.lib.d.MusicPlayerManager.getInstance().unInitialize((Activity) context);
                    // finish is overridden below to finishAndRemoveTask, so the task also leaves
                    // the recents list.
                    finish();
                    return false;
                }
            }).setCancelButton(getString(R.string.back_play))
                    .setOnCancelButtonClickListener(new OnDialogButtonClickListener() {
                @Override
                public boolean onClick(BaseDialog baseDialog, View v) {
                    moveTaskToBack(true);
                    return false;
                }
            });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        context = this;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.music_activity);
        // PrefsStore must be ready before initViews reads the saved play mode.
        PrefsStore.init(this);
        // Database reading and the directory scan run off the UI thread. The views are set up
        // afterwards through runOnUiThread, because initViews reads musicList.
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                // Saved songs come first; scanned files are appended after them, so their
                // positions follow the saved ones.
                MusixActivity.this.musicList = MusicDao.getAllMusic();
                try {
                    // Files are scanned only while external storage is mounted. Any exception
                    // during the scan is caught below, and the list keeps whatever was added
                    // before it.
                    if (Environment.getExternalStorageState().equals(
                            Environment.MEDIA_MOUNTED)) {

                        String sdpath = StorageUtil.getMusicDir();
                        File file = new File(sdpath);
                        File[] file2 = file.listFiles();
                        // Subdirectories are skipped, so only files directly in the music
                        // directory are considered.
                        for (File f : file2) {
                            if (f.isDirectory()) {

                            } else {

                                FileOpener checkUtils = new FileOpener(context);
                                String type = checkUtils.getExtension(f.getName());

                                // Each audio file becomes an unsaved entry with id -1 and a name
                                // prefixed by the local label. It is added only if no entry
                                // already has the same local path, so a saved song stored in that
                                // directory appears once.
                                if (checkUtils.isAudio(type)) {
                                    MusicBean  musicBean=new MusicBean();
                                    musicBean.setName(context.getString(R.string.local) + f.getName());
                                    musicBean.setId(-1);
                                    musicBean.setLocalPath(f.getAbsolutePath());
                                    boolean has = false;
                                    for (com.example.moduledatabase.sql.model.MusicBean item : MusixActivity.this.musicList) {
                                        if (TextUtils.equals(item.getLocalPath(), musicBean.getLocalPath())) {
                                            has = true;
                                        }
                                    }
                                    if (!has)
                                        MusixActivity.this.musicList.add(musicBean);
                                }
                            }
                        }
                    }
                }catch (Exception e){

                }
                // Cuts the extension from every name at the last dot: "song.mp3" becomes "song",
                // and "a.b.mp3" becomes "a.b". An exception on one entry, such as from a null
                // name, is skipped so the remaining names are still handled.
                for(int i=0;i<musicList.size();i++){
                    try {
                        if (musicList.get(i).getName().contains("."))
                            musicList.get(i).setName(musicList.get(i).getName().substring(0, musicList.get(i).getName().lastIndexOf(".")));
                    }catch (Exception ignored){

                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // With an empty list, a dialog offers to post a search event for a page
                        // under the base URL and close the screen. initViews runs either way.
                        if (MusixActivity.this.musicList == null || MusixActivity.this.musicList.size() == 0) {
                            MessageDialog.show((AppCompatActivity) context, MusixActivity.this.context.getString(R.string.tip), getString(R.string.nosong_in))
                                    .setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                                        @Override
                                        public boolean onClick(BaseDialog baseDialog, View v) {
                                            SearchInputEvent event = new SearchInputEvent();
                                            event.setText(app.urls.ApiUrls.getBaseUrl() + "archives/118/");
                                            org.greenrobot.eventbus.EventBus.getDefault().post(event);
                                            MusixActivity.this.finish();
                                            return false;
                                        }
                                    });

                        }
                        MusixActivity.this.initViews();
                    }
                });
            }
        });

    }


    /**
     * Must run on the UI thread after musicList is filled. It builds the player config, list view
     * and playList, then either initializes the player or swaps in the new list while it plays,
     * and finally wires every button.
     */
    private void initViews() {
        com.music.player.lib.e.MusicPlayerConfig configBuilder = com.music.player.lib.e.MusicPlayerConfig.Build().setDefaultAlarmModel(0);
        // The saved value is the index chosen in the play-mode dialog (default 2). allModes maps
        // it to the player's mode code the same way that dialog's ims does, so a saved 0 gives
        // mode 1 and a saved 2 gives mode 2.
        int mode = PrefsStore.getInt("MUSIC_PLAY_MODE", 2);
        int[] allModes = {1, 0, 2, 3};
        com.music.player.lib.e.MusicPlayerConfig config = configBuilder.setDefaultPlayModel(allModes[mode]);
        titleView = findViewById(R.id.tv_name);
        coverView = findViewById(R.id.tv_head);
        SlideCutListView lv_like = findViewById(R.id.lv_like);
        lv_like.setRemoveListener(this);
        lv_like.setAdapter((adapter = new MusicAdapter()));
        lv_like.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {

                // A tapped row plays the same index in the player, which is valid because playList
                // was built in musicList order.
                com.music.player.lib.d.MusicPlayerManager.getInstance().startPlayMusic(position);
            }
        });


        playList = new ArrayList<>();
        for (int i = 0; i < musicList.size(); i++) {
            //添加music
            com.music.player.lib.a.BaseAudioInfo baseAudioInfo = new com.music.player.lib.a.BaseAudioInfo();
            // A local file that still exists is preferred; otherwise the song's url is used as the
            // audio path.
            if (!TextUtils.isEmpty(musicList.get(i).getLocalPath()) && StorageUtil.fileExists(musicList.get(i).getLocalPath())) {
                baseAudioInfo.setAudioPath(musicList.get(i).getLocalPath());
            } else {
                baseAudioInfo.setAudioPath(musicList.get(i).getUrl());
            }

            // Songs without a cover get a fixed default image address.
            if (!TextUtils.isEmpty(musicList.get(i).getCover())) {
                baseAudioInfo.setAudioCover(musicList.get(i).getCover());
            } else {
                baseAudioInfo.setAudioCover("https://dss1.bdstatic.com/70cFvXSh_Q1YnxGkpoWK1HF6hhy/it/u=2631644866,1869551263&fm=26&gp=0.jpg");
            }
            baseAudioInfo.setAudioName(musicList.get(i).getName());
            // Scanned files pass id -1 here, which the current-song lookup in the else branch and
            // in onResume has to treat specially.
            baseAudioInfo.setAudioId(musicList.get(i).getId());
            playList.add(baseAudioInfo);
        }

        // If nothing is playing, the player is initialized and starts from index 0 once
        // initialization succeeds. Otherwise only the data is replaced, so the running track is
        // not restarted.
        if (!com.music.player.lib.d.MusicPlayerManager.getInstance().isPlaying()) {
            com.music.player.lib.d.MusicPlayerManager.getInstance().init(getApplicationContext())
                    .setMusicPlayerConfig(config)
                    .setNotificationEnable(true)
                    .setLockForeground(true)
                    .setPlayerActivityName(MusixActivity.class.getCanonicalName())
                    .setLockActivityName(null)
                    .setPlayInfoListener(new com.music.player.lib.c.MusicPlayerInfoListener() {
                        @Override
                        public void onPlayMusicOnInfo(com.music.player.lib.a.BaseAudioInfo musicInfo, int position) {
                            MusicWindowManager.getInstance().setCurrent(musicInfo);
                            MusixActivity.this.playIndex = position;
                            MusixActivity.this.titleView.setText(musicList.get(position).getName());
                            RoundedCorners roundedCorners = new RoundedCorners(30);
                            //通过RequestOptions扩展功能
                            RequestOptions options = RequestOptions.bitmapTransform(roundedCorners).override(50, 50);
                            // A failing cover load is ignored, so the list redraw and the button
                            // update still happen.
                            try {
                                Glide.with(coverView.getContext())
                                        .load(musicList.get(position).getCover())
                                        .apply(options)
                                        .into(coverView);
                            } catch (Exception ignored) {

                            }
                            adapter.notifyDataSetChanged();
                            View v = findViewById(R.id.music_notice_def_btn_pause);
                            ((ImageView) v).setImageResource(R.mipmap.music_pause);
                        }
                    })
                    .initialize(this, new com.music.player.lib.c.MusicInitializeCallBack() {
                        @Override
                        public void onSuccess() {
                            com.music.player.lib.d.MusicPlayerManager.getInstance().startPlayMusic(playList, 0);
                        }
                    });

            // This activity is registered as a player listener, which drives the seek bar through
            // onTaskRuntime, only 3000 ms after the init call. The delay is posted on the title
            // view.
            titleView.postDelayed(new Runnable() {
                @Override
                public void run() {
                   com.music.player.lib.d.MusicPlayerManager.getInstance().addOnPlayerEventListener(MusixActivity.this);
                }
            }, 3000);
        } else {

            // The current track is found by its id. Scanned files all carry id -1, so among them
            // the one with the playing track's path is taken; playIndex keeps its old value if
            // nothing matches.
            int currentPlayerID = (int) com.music.player.lib.d.MusicPlayerManager.getInstance().getCurrentPlayerID();
            com.music.player.lib.a.BaseAudioInfo current = MusicWindowManager.getInstance().getCurrent();
            for (int i = 0; i < musicList.size(); i++) {
                if (musicList.get(i).getId() == currentPlayerID && (currentPlayerID != -1
                        || current != null && TextUtils.equals(playList.get(i).getAudioPath(), current.getAudioPath()))) {
                    playIndex = i;
                }
            }
            // Gives the running player the rebuilt list and the matched index, so its positions
            // match musicList.
            com.music.player.lib.d.MusicPlayerManager.getInstance().updateMusicPlayerData(playList, playIndex);

        }

        findViewById(R.id.tv_file).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Formats the music directory path into the message, so the user sees where files
                // are scanned from.
                String content = String.format(context.getResources().getString(R.string.yinyue_new_path), StorageUtil.getMusicDir());
                MessageDialog.show((AppCompatActivity) context, context.getResources().getString(R.string.tip), content);
            }
        });

        // Previous wraps from the first song to the last. With 5 songs and playIndex 0 it plays 4;
        // with playIndex 3 it plays 2. Exceptions from the player are printed and ignored.
        findViewById(R.id.music_notice_def_btn_last).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (playIndex == 0) {
                        com.music.player.lib.d.MusicPlayerManager.getInstance().startPlayMusic(musicList.size() - 1);
                    } else {
                        com.music.player.lib.d.MusicPlayerManager.getInstance().startPlayMusic(playIndex - 1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        // Next wraps from the last song to the first. With 5 songs and playIndex 4 it plays 0;
        // with playIndex 1 it plays 2.
        findViewById(R.id.music_notice_def_btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (playIndex == musicList.size() - 1) {
                        com.music.player.lib.d.MusicPlayerManager.getInstance().startPlayMusic(0);
                    } else {
                        com.music.player.lib.d.MusicPlayerManager.getInstance().startPlayMusic(playIndex + 1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        // Toggles from the player's own state, not from a stored flag. The icon becomes the player
        // image after pausing and the pause image after resuming.
        findViewById(R.id.music_notice_def_btn_pause).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (com.music.player.lib.d.MusicPlayerManager.getInstance().isPlaying()) {
                    com.music.player.lib.d.MusicPlayerManager.getInstance().pause();
                    ((ImageView) v).setImageResource(R.mipmap.music_player);
                } else {
                    com.music.player.lib.d.MusicPlayerManager.getInstance().play();
                    ((ImageView) v).setImageResource(R.mipmap.music_pause);
                }
            }
        });
        seekBar = findViewById(R.id.seekBar);
        // Progress is a percentage from 0 to 100 of the current track's duration.
        seekBar.setMax(100);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user seek. Updates set from onTaskRuntime also trigger this callback and
                // must not seek.
                if (fromUser) {
                    // Converts the percentage back into a position. A duration of 200000 with
                    // progress 25 seeks to 200000 * 25 / 100 = 50000, computed in long arithmetic.
                    com.music.player.lib.d.MusicPlayerManager.getInstance().seekTo(com.music.player.lib.d.MusicPlayerManager.getInstance().getDuration() * progress / 100L);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        findViewById(R.id.tv_toadd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Same action as the OK button of the empty-list dialog: posts the search event and
               // closes the screen.
               openArchive();
            }
        });
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the quit confirmation rather than closing directly.
                onBackPressed();
            }
        });
        findViewById(R.id.tv_totime).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String[] provices = new String[]{
                        MusixActivity.this.context.getResources().getString(R.string.music_no),
                        MusixActivity.this.context.getResources().getString(R.string.music_10),
                        MusixActivity.this.context.getResources().getString(R.string.music_15),
                        MusixActivity.this.context.getResources().getString(R.string.music_30),
                        MusixActivity.this.context.getResources().getString(R.string.music_60)
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        MusixActivity.this.context, R.style.MyDialog);
                // The item index picks the timer entry in the order of the labels above.
                builder.setItems(provices,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                // Maps the chosen entry to the player's alarm code: entry 0 gives
                                // 1, entry 1 gives 2, and entry 4 gives 5.
                                int[] alarms = new int[]{1, 2, 3, 4, 5, 0};
                                com.music.player.lib.d.MusicPlayerManager.getInstance().setPlayerAlarmModel(alarms[arg1]);
                            }
                        });
                builder.create().show();
            }
        });
        findViewById(R.id.music_notice_def_btn_collect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] provices = new String[]{
                        MusixActivity.this.context.getResources().getString(R.string.music_single),
                        MusixActivity.this.context.getResources().getString(R.string.music_loop),
                        MusixActivity.this.context.getResources().getString(R.string.music_order),
                        MusixActivity.this.context.getResources().getString(R.string.music_random)
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        MusixActivity.this.context, R.style.MyDialog);
                builder.setItems(provices,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                int[] ims = new int[]{1, 0, 2, 3};
                                // The menu index is stored, not the mode code, and initViews maps
                                // it back through allModes. Choosing the second entry saves 1,
                                // sets mode 0 and shows the loop icon.
                                PrefsStore.putInt("MUSIC_PLAY_MODE", arg1);
                                com.music.player.lib.d.MusicPlayerManager.getInstance().setPlayerModel(ims[arg1]);
                                ((ImageView) v).setImageResource(
                                        getPlayModeIcon(ims[arg1]));

                            }
                        });
                builder.create().show();
            }
        });
    }

    /**
     * Maps a player mode code to its icon: 1 gives single, 3 gives random, and 0 and every other
     * code, such as 2, give the loop icon.
     */
    public int getPlayModeIcon(int playerModel) {


        if (playerModel == 1) {

            return R.drawable.ic_music_model_signle_pre;
        }
        if (playerModel == 0) {
            return R.drawable.ic_music_model_loop_pre;
        }
        if (playerModel == 3) {
            return R.drawable.ic_music_lock_model_random_pre;

        }
        return R.drawable.ic_music_model_loop_pre;
    }

    private void openArchive() {
        // Posts a search event carrying a page under the base URL to the default EventBus, then
        // closes this screen.
        SearchInputEvent event = new SearchInputEvent();
        event.setText(app.urls.ApiUrls.getBaseUrl() + "archives/118/");
        org.greenrobot.eventbus.EventBus.getDefault().post(event);
        finish();
    }

    /**
     * Every finish in this class therefore also removes the task, including those from the quit
     * dialog, the empty-list dialog and openArchive.
     */
    @Override
    public void finish() {
        finishAndRemoveTask();
    }

    @Override
    protected void onResume() {
        if (firstResume) {
            firstResume = false;
            super.onResume();
            return;
        }
        // Later resumes resync with the player: the list is redrawn, the play button follows the
        // playing state, playIndex is looked up by id as in initViews, and the mode icon follows
        // the player's mode. Any exception is printed, and super.onResume still runs.
        try {
            adapter.notifyDataSetChanged();
            View v = findViewById(R.id.music_notice_def_btn_pause);
            if (com.music.player.lib.d.MusicPlayerManager.getInstance().isPlaying()) {
                ((ImageView) v).setImageResource(R.mipmap.music_pause);
            } else {
                ((ImageView) v).setImageResource(R.mipmap.music_player);
            }

            int currentPlayerID = (int) com.music.player.lib.d.MusicPlayerManager.getInstance().getCurrentPlayerID();
            com.music.player.lib.a.BaseAudioInfo current = MusicWindowManager.getInstance().getCurrent();
            for (int i = 0; i < musicList.size(); i++) {
                // Same match as in initViews: a positive id matches directly, and id -1 also needs
                // the same audio path. This loop stops at the first match, whereas initViews keeps
                // the last.
                if (musicList.get(i).getId() == currentPlayerID && (currentPlayerID != -1
                        || current != null && TextUtils.equals(playList.get(i).getAudioPath(), current.getAudioPath()))) {
                    playIndex = i;
                    break;

                }
            }
            ImageView v2 = findViewById(R.id.music_notice_def_btn_collect);
            v2.setImageResource(getPlayModeIcon(com.music.player.lib.d.MusicPlayerManager.getInstance().getPlayerModel()));
        } catch (Exception e) {
            e.printStackTrace();
        }


        super.onResume();

    }


    @Override
    public void removeItem(SlideCutListView.RemoveDirection direction, final int position) {
        // A swipe removal deletes the song at that position; the direction is not used.
        deleteSong(position);
    }

    /**
     * The file, the database row and both lists are all removed at the same position. The player
     * then gets the shorter list. playIndex moves back by one when a song before the playing one,
     * or the playing last song, is removed, so it still points to the playing song, or the new last.
     */
    final void deleteSong(final int position) {
        try {
            // Removes the local file if there is one. A failure is printed, and the database row
            // and list entries are still removed.
            app.util.WebUtils.deleteFileIfExists(musicList.get(position).getLocalPath());
        } catch (Exception e) {
            e.printStackTrace();
        }
        MusicDao.deleteMusic(musicList.get(position).getId());
        musicList.remove(position);
        playList.remove(position);
        // With 5 songs and playIndex 3, deleting position 1 moves it to 2, and deleting position 4
        // leaves 3. With playIndex 4, deleting position 4 leaves size 4, so playIndex becomes 3.
        if (position < playIndex || (playIndex > 0 && playIndex == musicList.size())) {
            playIndex--;
        }
        // The player receives the shortened list, so its indices stay in step with musicList.
        com.music.player.lib.d.MusicPlayerManager.getInstance().updateMusicPlayerData(playList, playIndex);

        adapter.notifyDataSetChanged();
    }


    /**
     * Row views cached in each inflated row's tag, so recycled rows skip the findViewById lookups.
     */
    private static class ViewHolder {
        TextView titleView;
        ImageView numView;
        TextView moreView;
        ImageView downloadView;

    }

    @Override
    public void onMusicPlayerState(int playerState, String message) {

    }

    @Override
    public void onPrepared(long totalDurtion) {

    }

    @Override
    public void onPlayMusicOnInfo(com.music.player.lib.a.BaseAudioInfo musicInfo, int position) {

    }

    @Override
    public void onMusicPathInvalid(com.music.player.lib.a.BaseAudioInfo musicInfo, int position) {

    }

    @Override
    public void onTaskRuntime(final long totalDurtion, final long currentDurtion, long alarmResidueDurtion, int bufferProgress) {
        // The seek bar is a view, so the update is posted to the UI thread. A position of 30000 in
        // 120000 shows 25.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The percentage is computed in long arithmetic; a total duration of 0 (not known
                // yet) shows no progress.
                seekBar.setProgress(totalDurtion > 0 ? (int) (currentDurtion * 100 / totalDurtion) : 0);
            }
        });

    }

    /**
     * Rows map one to one to musicList; getItem and getItemId both return the position itself.
     */
    public class MusicAdapter extends BaseAdapter {

        // lets the item menu listeners reach the activity
        final MusixActivity activity = MusixActivity.this;

        @Override
        public int getCount() {
            return musicList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view != null) {
                holder = (ViewHolder) view.getTag();
            } else {
                view = View.inflate(context, R.layout.item_music, null);
                holder = new ViewHolder();
                holder.titleView = (TextView) view.findViewById(R.id.tv_title);
                holder.numView = (ImageView) view.findViewById(R.id.tv_num);
                holder.moreView = (TextView) view.findViewById(R.id.iv_more);
                holder.downloadView = (ImageView) view.findViewById(R.id.iv_download);
                view.setTag(holder);
            }
            RoundedCorners roundedCorners = new RoundedCorners(10);
            //通过RequestOptions扩展功能
            RequestOptions options = RequestOptions.bitmapTransform(roundedCorners).override(50, 50);
            if (TextUtils.isEmpty(musicList.get(position).getCover())) {
                holder.numView.setVisibility(View.GONE);
                Glide.with(holder.numView.getContext())
                        .load(musicList.get(position).getCover())
                        .apply(options)
                        .into(holder.numView);
            } else {
                Glide.with(holder.numView.getContext())
                        .load(musicList.get(position).getCover())
                        .apply(options)
                        .into(holder.numView);
                holder.numView.setVisibility(View.VISIBLE);
            }

            holder.titleView.setText(musicList.get(position).getName());


            // A new menu listener is set on every bind so that it carries this row's position and
            // not the position of a recycled row.
            holder.moreView.setOnClickListener(new MusicMoreClickListener(this, position));
            if (TextUtils.isEmpty(musicList.get(position).getLocalPath()) || !StorageUtil.fileExists(musicList.get(position).getLocalPath())) {
                holder.downloadView.setVisibility(View.VISIBLE);
            } else {
                holder.downloadView.setVisibility(View.GONE);
            }
            if (playIndex == position) {
                holder.titleView.setTextColor(0xFF2196F3);
            } else {
                holder.titleView.setTextColor(getResources().getColor(R.color.music_fonts));
            }
            // Posts a download event for the song's url into the music directory under the song's
            // name, then records that path in the database and in the entry at once. The button
            // keeps showing until a file exists there, because visibility checks the file itself.
            holder.downloadView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String filePath = StorageUtil.getMusicDir() + File.separator + musicList.get(position).getName();
                    org.greenrobot.eventbus.EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.ARIADOWNLOAD, musicList.get(position).getUrl(), filePath));
                    MusicDao.updateLocalPath(musicList.get(position).getId(), filePath);
                    musicList.get(position).setLocalPath(filePath);
                    adapter.notifyDataSetChanged();
                }
            });
            return view;
        }


    }
}
