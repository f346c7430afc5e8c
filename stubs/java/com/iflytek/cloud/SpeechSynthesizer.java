/*
 * Stand-in for the speech SDK's SpeechSynthesizer: speaks nothing. startSpeaking logs the text and
 * remembers it (getLastSpokenText, for tests), then reports begin and completion on the main looper.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class SpeechSynthesizer {

    private static final String TAG = "SpeechSynthesizer";

    private static String lastSpokenText;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private SpeechSynthesizer() {
    }

    /** The init result arrives on the main looper after this returns. */
    public static SpeechSynthesizer createSynthesizer(Context context, final InitListener listener) {
        SpeechSynthesizer synthesizer = new SpeechSynthesizer();
        synthesizer.handler.post(new Runnable() {
            @Override
            public void run() {
                // Always reports 0, so the app never sees an init failure here.
                listener.onInit(0);
            }
        });
        return synthesizer;
    }

    /** The text of the latest startSpeaking call in this process, or null. */
    public static String getLastSpokenText() {
        return lastSpokenText;
    }

    public boolean setParameter(String key, String value) {
        // Every parameter is ignored and accepted.
        return true;
    }

    public int startSpeaking(String text, final SynthesizerListener listener) {
        Log.i(TAG, "startSpeaking: " + text);
        lastSpokenText = text;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // No audio and no progress callbacks, just begin and normal completion.
                listener.onSpeakBegin();
                listener.onCompleted(null);
            }
        });
        return 0;
    }

    /** Drops the reports not yet delivered. */
    public void stopSpeaking() {
        handler.removeCallbacksAndMessages(null);
    }

    public boolean destroy() {
        handler.removeCallbacksAndMessages(null);
        return true;
    }
}
