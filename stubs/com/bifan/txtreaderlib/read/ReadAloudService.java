// Stand-in for com.bifan.txtreaderlib (txt reader library, not served): read-aloud service over the
// system TextToSpeech. The text given to play is spoken in parts (lines and sentences); each part's
// start is posted as ReadAloudEvent "READ_ALOUD_START" with its index in that text, state changes as
// TtsStatusEvent, and NEXT once everything given was spoken. Speed comes from "READLOUDSPEED" (MMKV).
// The sleep timer (setTimer) adds minutes, posts the time left as TtsAlertEvent and stops at zero.
package com.bifan.txtreaderlib.read;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.bifan.txtreaderlib.event.ReadAloudEvent;
import com.bifan.txtreaderlib.event.TtsAlertEvent;
import com.bifan.txtreaderlib.event.TtsStatusEvent;
import com.tencent.mmkv.MMKV;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ReadAloudService extends Service {
    public static boolean isRunning = false;

    private static final String ACTION_PLAY = "play";
    private static final String ACTION_PAUSE = "pause";
    private static final String ACTION_RESUME = "resume";
    private static final String ACTION_STOP = "stop";
    private static final String ACTION_TIMER = "timer";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private TextToSpeech tts;
    private boolean ttsReady;
    private final List<String> parts = new ArrayList<>();
    private final List<Integer> partStarts = new ArrayList<>();
    private int nextPart;
    private boolean paused;
    private int timerMinutes;

    /**
     * Speaks content. The other arguments are kept for the library's signature: whether the text is
     * a whole book, the first line on screen, the chapter title, whether to start from the
     * beginning, and the engine type.
     */
    public static void play(Context context, boolean isBook, String content, String firstLine, String title,
                            boolean fromStart, int engineType) {
        Intent intent = new Intent(context, ReadAloudService.class);
        intent.setAction(ACTION_PLAY);
        intent.putExtra("content", content);
        intent.putExtra("title", title);
        context.startService(intent);
    }

    public static void pause(Context context) {
        send(context, ACTION_PAUSE, 0);
    }

    public static void resume(Context context) {
        send(context, ACTION_RESUME, 0);
    }

    public static void stop(Context context) {
        if (isRunning) send(context, ACTION_STOP, 0);
    }

    public static void setTimer(Context context, int minutes) {
        send(context, ACTION_TIMER, minutes);
    }

    private static void send(Context context, String action, int minutes) {
        if (!isRunning) return;
        Intent intent = new Intent(context, ReadAloudService.class);
        intent.setAction(action);
        intent.putExtra("minutes", minutes);
        context.startService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        isRunning = true;
        tts = new TextToSpeech(this, status -> {
            if (status != TextToSpeech.SUCCESS) {
                EventBus.getDefault().post(new ReadAloudEvent("ERROR_TIP", 0));
                stopSelf();
                return;
            }
            ttsReady = true;
            tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String utteranceId) {
                    int index = Integer.parseInt(utteranceId);
                    EventBus.getDefault().post(new ReadAloudEvent("READ_ALOUD_START", partStarts.get(index)));
                }

                @Override
                public void onDone(String utteranceId) {
                    handler.post(() -> onPartDone(Integer.parseInt(utteranceId)));
                }

                @Override
                public void onError(String utteranceId) {
                    handler.post(() -> onPartDone(Integer.parseInt(utteranceId)));
                }
            });
            if (!paused) speakFrom(nextPart);
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent == null ? null : intent.getAction();
        if (ACTION_PLAY.equals(action)) {
            split(intent.getStringExtra("content"));
            paused = false;
            nextPart = 0;
            if (ttsReady) speakFrom(0);
            EventBus.getDefault().post(new TtsStatusEvent(ReadAloudEvent.Status.PLAY));
        } else if (ACTION_PAUSE.equals(action)) {
            paused = true;
            if (ttsReady) tts.stop();
            EventBus.getDefault().post(new TtsStatusEvent(ReadAloudEvent.Status.PAUSE));
        } else if (ACTION_RESUME.equals(action)) {
            paused = false;
            if (ttsReady) speakFrom(nextPart);
            EventBus.getDefault().post(new TtsStatusEvent(ReadAloudEvent.Status.PLAY));
        } else if (ACTION_TIMER.equals(action)) {
            timerMinutes += intent.getIntExtra("minutes", 0);
            handler.removeCallbacks(timerTick);
            EventBus.getDefault().post(new TtsAlertEvent(timerMinutes + "分钟"));
            handler.postDelayed(timerTick, 60_000);
        } else if (ACTION_STOP.equals(action)) {
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    private final Runnable timerTick = new Runnable() {
        @Override
        public void run() {
            timerMinutes--;
            if (timerMinutes <= 0) {
                stopSelf();
                return;
            }
            EventBus.getDefault().post(new TtsAlertEvent(timerMinutes + "分钟"));
            handler.postDelayed(this, 60_000);
        }
    };

    /** Parts end at line breaks and sentence marks; blank parts are skipped. */
    private void split(String content) {
        parts.clear();
        partStarts.clear();
        if (content == null) return;
        int start = 0;
        for (int i = 0; i < content.length(); i++) {
            char c = content.charAt(i);
            if (c == '\n' || c == '。' || c == '！' || c == '？' || c == '!' || c == '?' || i == content.length() - 1) {
                String part = content.substring(start, i + 1);
                if (!part.trim().isEmpty()) {
                    parts.add(part);
                    partStarts.add(start);
                }
                start = i + 1;
            }
        }
    }

    private void speakFrom(int index) {
        tts.stop();
        float speed = 1.0f;
        try {
            speed = MMKV.defaultMMKV().decodeFloat("READLOUDSPEED", 1.0f);
        } catch (Throwable ignored) {
        }
        tts.setSpeechRate(speed);
        for (int i = index; i < parts.size(); i++) {
            tts.speak(parts.get(i), TextToSpeech.QUEUE_ADD, null, String.valueOf(i));
        }
    }

    private void onPartDone(int index) {
        if (paused) return;
        nextPart = index + 1;
        EventBus.getDefault().post(new ReadAloudEvent("READ_ALOUD_END", partStarts.get(index)));
        if (nextPart >= parts.size()) {
            EventBus.getDefault().post(new TtsStatusEvent(ReadAloudEvent.Status.NEXT));
        }
    }

    @Override
    public void onDestroy() {
        isRunning = false;
        handler.removeCallbacksAndMessages(null);
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        EventBus.getDefault().post(new TtsStatusEvent(ReadAloudEvent.Status.STOP));
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
