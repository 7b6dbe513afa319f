/*
 * Shows a floating read-aloud panel over an activity and reads a list of text fragments aloud one
 * at a time through ReadAloudService. startReading parses a JSON string array and splits it into
 * short pieces. It then attaches the panel to the window's decor view and calls playNext, which
 * steps currentIndex forward and hands each piece to the service and to a PlaybackListener. One
 * shared instance is handed out by getInstance and dropped by releaseInstance. Panel buttons, the
 * optional sentence list and the speed menu all act on the same sentences, currentIndex and paused
 * fields.
 */
package app.readaloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bifan.txtreaderlib.R;
import com.bifan.txtreaderlib.read.ReadAloudService;
import com.google.gson.reflect.TypeToken;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.views.pullListView.FloatMenu;

import org.greenrobot.eventbus.EventBus;

import app.urls.ApiUrls;
import app.prefs.BookmarkPrefs;
import app.util.BrowserConfig;
import app.util.ScreenUtils;
import app.util.ToastUtils;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * Kept as a single shared instance; releaseInstance closes the panel and clears it so that the
 * next getInstance builds a fresh one.
 */
public class ReadAloudPanel {
    private final Activity activity;
    /**
     * Set true by startReading and false by closePanel; isReading reports it.
     */
    public boolean reading = false;
    /**
     * Shared by the list touch listener and releaseInstance; both clear every pending callback on
     * it, not just their own.
     */
    public Handler handler = new Handler();
    private static ReadAloudPanel instance;
    /**
     * Set only by startReading; it receives onSentence, finish and stop.
     */
    private PlaybackListener listener;
    /**
     * True while a finger is on the sentence list and for 2000 ms after lifting it; while true,
     * refreshList and showDanmuList do not auto-scroll.
     */
    boolean userScrolling = false;
    /**
     * 句子列表
     */
    private ArrayList<String> sentences;
    /**
     * 句子下标
     */
    private int currentIndex;
    /**
     * Inflated afresh on each showPanel call that finds no attached panel; stays null until the
     * first such call.
     */
    private View panelView;
    /**
     * True means playback counts as running: a play-button click with true pauses the service, and
     * one with false resumes it. pause() and playNext's finished branch set it false; resume() and
     * closePanel set it true.
     */
    boolean paused = true;

    /**
     * Removes all pending handler work so that a delayed userScrolling reset cannot run after the
     * instance is dropped.
     */
    public static void releaseInstance() {
        if (instance != null) {
            instance.closePanel();
            instance.handler.removeCallbacksAndMessages(null);
        }
        instance = null;
    }

    public ReadAloudPanel(Activity activity) {
        this.activity = activity;
    }

    /**
     * The activity is used only when the instance is first created; later calls with another
     * activity still return the panel bound to the first one.
     */
    public static synchronized ReadAloudPanel getInstance(Activity activity) {
        if (instance == null) {
            instance = new ReadAloudPanel(activity);
        }
        return instance;
    }

    public static boolean hasInstance() {
        return instance != null;
    }

    /**
     * Returns early if the panel is already attached, so repeated calls do not stack panels on the
     * window.
     */
    private void showPanel() {

        if (panelView != null && panelView.getParent() != null) {
            return;
        }

        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        // Passing decorView as parent with attach false gives the root view the parent's layout
        // params type without adding it yet.
        panelView = LayoutInflater.from(this.activity).inflate(R.layout.view_read_aloud, decorView, false);

        // 设置布局参数
        ViewGroup.LayoutParams layoutParams = panelView.getLayoutParams();
        // Only FrameLayout params get bottom-centre placement with a 66 dp margin; otherwise the
        // inflated params are kept as they are.
        if (layoutParams instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layoutParams;
            // 对齐到底部中央
            params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            // 根据需要设置底部间距
            params.bottomMargin = ScreenUtils.dpToPx(66.0F);
            panelView.setLayoutParams(params);

        }

        // 将面板视图添加到根布局
        decorView.addView(panelView);

        // Redraws the decor view 500 ms after the panel is added.
        decorView.postDelayed(new Runnable() {
            @Override
            public void run() {
                decorView.invalidate();
            }
        }, 500);

        // 设置面板视图的事件处理
        panelView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击关闭按钮时的处理逻辑
                closePanel();
                // Also clears the shared handler and the instance, so the next getInstance creates
                // a new panel.
                ReadAloudPanel.releaseInstance();
            }
        });
        panelView.findViewById(R.id.iv_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playNext();
            }
        });
        panelView.findViewById(R.id.iv_last).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playPrevious();
            }
        });
        ImageView playButton = panelView.findViewById(R.id.iv_play);
        // Toggles between pausing and resuming the service and swaps the icon; see the paused
        // field for what true and false mean here.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(paused) {
                    ReadAloudService.pause(activity);
                    playButton.setImageResource(R.drawable.player_play2);
                }  else {
                    // -99 marks that the last sentence has finished; resetting to -1 lets playNext
                    // advance to index 0, so playback restarts from the first sentence.
                    if (currentIndex == -99) {
                        setCurrentIndex(-1);
                        playNext();
                    }
                    ReadAloudService.resume(activity);
                    playButton.setImageResource(R.drawable.player_pause);
                }
                paused = !paused;

            }
        });

        panelView.findViewById(R.id.iv_settle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] options = {activity.getString(R.string.go_tts_settle),
                        activity.getString(R.string.add_talk)};
                // Position 0 opens the system TTS settings screen; any other position posts a
                // HomeActivityEvent with a club page URL. The panel closes in both cases.
                new FloatMenu(panelView, options, new FloatMenu.OnMenuItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        if (position == 0) {
                            Intent intent = new Intent();
                            intent.setAction("com.android.settings.TTS_SETTINGS");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(intent);
                        } else {
                            EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.TOURLADDTAB, ApiUrls.getClubUrl() + "archives/390/"));
                        }
                        closePanel();
                    }
                }, 2);
            }
        });

        // Toggles the sentence list: showing it rebuilds the adapter and turns the arrow to 90
        // degrees, and hiding it turns the arrow to 180.
        panelView.findViewById(R.id.ll_danmu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ListView lv_danmu = panelView.findViewById(R.id.lv_danmu);
                if (lv_danmu != null) {
                    if (lv_danmu.getVisibility() == View.GONE) {
                        showDanmuList();
                    } else {
                        lv_danmu.setVisibility(View.GONE);
                        ImageView iv_arrow = panelView.findViewById(R.id.iv_arrow);
                        iv_arrow.setRotation(180);
                    }
                }

            }
        });

        ListView lv_danmu = panelView.findViewById(R.id.lv_danmu);
        // Returning false leaves the event to the ListView, so scrolling still works; the listener
        // only tracks whether the user is touching the list.
        lv_danmu.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    handler.removeCallbacksAndMessages(null);
                    userScrolling = true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    handler.removeCallbacksAndMessages(null);
                    // Auto-scroll stays suppressed for 2 s after the finger lifts; a new
                    // ACTION_DOWN cancels this reset.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            userScrolling = false;
                        }
                    }, 2000);
                }
                return false;
            }
        });

        // 默认速度
        float defaultSpeed = BookmarkPrefs.getFloat("READLOUDSPEED", 1.0F);
        TextView speedView = panelView.findViewById(R.id.tv_speed);
        // With no stored value this shows "x1.0".
        speedView.setText("x" + defaultSpeed);
        speedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each option is the localised prefix followed by a multiplier such as "x1.5".
                String prefix = activity.getString(R.string.speed_f);
                String[] options = new String[]{prefix + "x0.5", prefix + "x1", prefix + "x1.5",
                        prefix + "x2.0", prefix + "x3.0", prefix + "x4.0"};
                new FloatMenu(panelView, options, new FloatMenu.OnMenuItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        speedView.setText(options[position].replace(prefix, ""));
                        // Stripping the prefix and then "x" from "…x1.5" leaves "1.5", which is
                        // stored as the float 1.5 under READLOUDSPEED.
                        BookmarkPrefs.setFloat("READLOUDSPEED", Float.parseFloat(options[position].replace(prefix, "").replace("x", "")));
                        // While the service runs, it is paused and resumed straight away, and
                        // resume() resets the icon and paused to the playing state.
                        if (ReadAloudService.isRunning) {
                            ReadAloudService.pause(activity);
                            ReadAloudService.resume(activity);
                            resume();
                        }
                    }
                }, 2);
            }
        });
    }


    /**
     * \p{Punct} in Java covers ASCII punctuation only, so "?!" returns true while a piece made
     * only of full-width marks returns false. The pattern is compiled again on each call.
     */
    public static boolean isPunctuation(String str) {
        String regex = "\\p{Punct}+";
        Pattern pattern = Pattern.compile(regex);
        return pattern.matcher(str).matches();
    }

    /**
     * Posts to the UI thread, so it may be called from any thread. It does nothing when the panel
     * is missing or the list is hidden.
     */
    private void refreshList() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (panelView == null) {
                    return;
                }
                ListView lv = panelView.findViewById(R.id.lv_danmu);
                if (lv.getVisibility() == View.VISIBLE) {
                    BaseAdapter adapter = (BaseAdapter) lv.getAdapter();
                    if (adapter != null) {
                        // The adapter reads a copy of sentences taken in showDanmuList, so this
                        // redraws the highlight for currentIndex but shows no newly loaded
                        // sentences until the list is opened again.
                        adapter.notifyDataSetChanged();
                        // Index 0 and the negative markers (-1, -99) never trigger a scroll.
                        if (currentIndex > 0 && !userScrolling) {
                            lv.smoothScrollToPosition(currentIndex);
                        }
                    }
                }

            }
        });
    }

    /**
     * Each index change redraws the list, so the green highlight follows playback.
     */
    private void setCurrentIndex(int index) {
        currentIndex = index;
        refreshList();
    }

    private void showDanmuList() {
        ListView lv = panelView.findViewById(R.id.lv_danmu);
        ImageView iv_arrow = panelView.findViewById(R.id.iv_arrow);
        iv_arrow.setRotation(90);
        lv.setVisibility(View.VISIBLE);

        // Copies sentences so later replacement or clearing of the field does not change the rows
        // this adapter counts. It throws if no sentences have been loaded yet.
        final  ArrayList<String> snapshot = new ArrayList<>(sentences);
        BaseAdapter openListAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return snapshot.size();
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LayoutInflater infater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = infater.inflate(R.layout.notice_item, null);
                TextView tv_item = view.findViewById(R.id.tv_title);
                // The row at currentIndex is green and all others are white; currentIndex is read
                // live, not from the copy.
                if (position == currentIndex) {
                    tv_item.setTextColor(Color.GREEN);
                } else {
                    tv_item.setTextColor(Color.WHITE);
                }
                tv_item.setText(snapshot.get(position));
                return view;
            }
        };

        lv.setAdapter(openListAdapter);
        if (currentIndex > 0 && !userScrolling) {
            lv.smoothScrollToPosition(currentIndex);
        }
        lv.setOnItemClickListener(new ListView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Sets the index one before the tapped row so that the next playNext advances onto
                // it. Tapping row 3 sets 2, and playNext then plays 3. The tap alone starts no
                // playback.
                setCurrentIndex(position - 1);

            }
        });
    }


    /**
     * Loads and splits sentences like startReading but leaves the index, listener and panel as
     * they are.
     */
    public synchronized void loadSentences(String broadObject, PlaybackListener playbackListener) {
        ArrayList<String> list = app.util.BrowserConfig.getInstance().getGson().fromJson(broadObject, new TypeToken<ArrayList<String>>() {
        }.getType());
        // An empty JSON array only shows a toast; sentences keeps its previous contents.
        if (list.size() == 0) {
            ToastUtils.showGlobalToast(activity.getString(R.string.no_can_read));
            return;
        }
        ArrayList<String> alist = new ArrayList<>();
        for (String s : list) {
            try {
                // Splits on 。 , . ; ! ? 、 and newline, so "Hi, there. OK" gives "Hi", " there" and
                // " OK". The spaces are kept, and empty pieces from adjacent separators are
                // dropped below.
                String[] ss = s.split("[。,.;!?、\\n]");
                for (String piece : ss) {
                    if (!TextUtils.isEmpty(piece) && !isPunctuation(piece)) {
                        alist.add(piece);
                    }
                }

            } catch (Exception e) {
                // If splitting fails, the whole string is kept as one piece.
                alist.add(s);
            }
        }
        sentences = alist;
        refreshList();
    }

    // 关闭时的逻辑
    public void closePanel() {
        // Any failure, such as a panel that was never attached, is printed, and the steps after it
        // are skipped.
        try {
            paused = true;
            ((ViewGroup) panelView.getParent()).removeView(panelView);
            ReadAloudService.stop(activity);
            // Clears the shared list in place, so later playNext calls find it empty and go
            // straight to the finished branch.
            sentences.clear();
            if (listener != null) {
                listener.stop();
            }
            this.reading = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isReading() {
        return reading;
    }

    // 上一个播放中的逻辑
    public void playPrevious() {
        // playNext adds one, so the net step is back one: from 5 this gives 3, and playNext plays
        // 4. From 0 it gives -2, then -1, which playNext clamps to 0.
        setCurrentIndex(currentIndex - 2);
        playNext();
    }

    // 下一个播放中的逻辑
    public void playNext() {
        // Any exception inside is caught and ignored, so the call just ends.
        try {
            setCurrentIndex(currentIndex + 1);
            // Holds the index before the negative clamp below; it bounds the duplicate count loop.
            int count = currentIndex;
            // 检查是否已经播放完毕
            if (currentIndex >= sentences.size()) {
                // 播放完毕的逻辑
                ToastUtils.showGlobalToast(activity.getString(R.string.play_finish));
                // The -99 marker lets the play button restart from the first sentence.
                setCurrentIndex(-99);
                ImageView playButton = panelView.findViewById(R.id.iv_play);
                playButton.setImageResource(R.drawable.player_play2);
                // false here means the next play-button click resumes rather than pauses.
                paused = false;
                if (listener != null) {
                    listener.finish();
                }
            } else {
                if (currentIndex < 0) {
                    setCurrentIndex(0);
                }
                String sentence = sentences.get(currentIndex);
                // Counts earlier sentences that contain the current one. For ["a", "ba", "a"] at
                // index 2, indexes 0 and 1 both contain "a", giving 2. The listener receives this
                // count as its index argument.
                int count2 = 0;
                for (int i = 0; i < count; i++) {
                    if (sentences.get(i).contains(sentence)) {
                        count2++;
                    }
                }
                if (listener != null) {
                    listener.onSentence(sentence, count2);
                }

                // 在UI线程更新弹幕显示
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TextView live_broadcast = panelView.findViewById(R.id.tv_danmu);
                        if (live_broadcast != null) {
                            live_broadcast.setText(sentence);
                        }

                    }
                });
                // The same piece is passed in three text positions of the service call.
                ReadAloudService.play(activity, false, sentence, sentence, sentence, false, 2);
            }
        } catch (Exception e) {
        }

    }

    // 开始逐句朗读的逻辑
    public synchronized void startReading(String broadObject, PlaybackListener playbackListener) {
        // Set before parsing, so it stays true even when the empty-array branch returns.
        reading = true;
        listener = playbackListener;
        // broadObject must be a JSON array of strings; the pieces are split in the same way as in
        // loadSentences.
        ArrayList<String> list = BrowserConfig.getInstance().getGson().fromJson(broadObject, new TypeToken<ArrayList<String>>() {
        }.getType());
        if (list.size() == 0) {
            ToastUtils.showGlobalToast(activity.getString(R.string.no_can_read));
            return;
        }
        ArrayList<String> alist = new ArrayList<>();
        for (String s : list) {
            try {
                String[] ss = s.split("[。,.;!?、\\n]");
                for (String piece : ss) {
                    if (!TextUtils.isEmpty(piece) && !isPunctuation(piece)) {
                        alist.add(piece);
                    }
                }

            } catch (Exception e) {
                alist.add(s);
            }
        }
        sentences = alist;
        refreshList();
        // -1 makes the playNext call below start at index 0.
        setCurrentIndex(-1);
        // runOnUiThread runs at once when already on the UI thread; otherwise the panel is added
        // later, and playNext below may start before it exists.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showPanel(); // 在UI线程中显示面板
            }
        });
        playNext();
    }

    /**
     * Exceptions, such as a panel that was never inflated, are swallowed, and the remaining steps
     * are skipped.
     */
    public void pause() {
        try {
            ReadAloudService.pause(activity);
            ImageView playButton = panelView.findViewById(R.id.iv_play);
            playButton.setImageResource(R.drawable.player_play);
            // Matches the finished state, so the next play-button click resumes.
            paused = false;
        } catch (Exception e) {

        }
    }
    /**
     * Touches only the icon and the flag and does not call the service itself; it throws if the
     * panel was never inflated.
     */
    public void resume() {
        ImageView playButton = panelView.findViewById(R.id.iv_play);
        playButton.setImageResource(R.drawable.player_pause);
        paused = true;
    }

    // 回调接口
    public interface PlaybackListener {
        /**
         * index is the number of earlier sentences that contain this one, not its position in the
         * list.
         */
        void onSentence(String sentence, int index);
        /**
         * Called when playNext moves past the last sentence.
         */
        void finish();
        /**
         * Called from closePanel after the service has been stopped.
         */
        void stop();
    }
}
