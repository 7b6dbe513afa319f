package browser.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import com.norvanex.modulebase.events.SearchInputEvent;

import java.util.ArrayList;

import browser.ui.activities.HomeActivity;

/**
 * Voice search: listens once with the system speech recognizer and searches for the best match in
 * the browser screen that asked for it.
 */
public class YuYinUtil {
    private static YuYinUtil instance;
    private final Context context;
    private SpeechRecognizer recognizer;

    private YuYinUtil(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized YuYinUtil getInstance(Context context) {
        if (instance == null) {
            instance = new YuYinUtil(context);
        }
        return instance;
    }

    public void startListening(final Activity activity) {
        if (recognizer != null) {
            recognizer.destroy();
        }
        recognizer = SpeechRecognizer.createSpeechRecognizer(activity);
        recognizer.setRecognitionListener(new RecognitionListener() {
            @Override
            public void onResults(Bundle results) {
                ArrayList<String> words = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                if (words != null && !words.isEmpty() && activity instanceof HomeActivity) {
                    SearchInputEvent event = new SearchInputEvent();
                    event.setKeyword(words.get(0));
                    ((HomeActivity) activity).onSearchInput(event);
                }
            }

            @Override
            public void onReadyForSpeech(Bundle params) {
            }

            @Override
            public void onBeginningOfSpeech() {
            }

            @Override
            public void onRmsChanged(float rmsdB) {
            }

            @Override
            public void onBufferReceived(byte[] buffer) {
            }

            @Override
            public void onEndOfSpeech() {
            }

            @Override
            public void onError(int error) {
            }

            @Override
            public void onPartialResults(Bundle partialResults) {
            }

            @Override
            public void onEvent(int eventType, Bundle params) {
            }
        });
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        recognizer.startListening(intent);
    }
}
