/*
 * Holds one ToneGenerator while the ringer is in normal mode and frees it otherwise. The ringer is
 * checked at construction and on each updatePrefs call, not at the moment of the beep.
 */
package com.calsalio.qrcodelib;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.util.Log;

/**
 * Tells the user a code was read: a short beep, not while the phone is silenced.
 */
public final class BeepManager {
    private static final String TAG = BeepManager.class.getSimpleName();

    private static final int BEEP_DURATION_MS = 150;

    private final Context context;
    private ToneGenerator toneGenerator;

    public BeepManager(Activity activity) {
        // Falls back to the activity itself when it has no application context.
        this.context = activity.getApplicationContext() != null ? activity.getApplicationContext() : activity;
        updatePrefs();
    }

    /**
     * Prepares the tone when the ringer is in normal mode; frees it otherwise.
     */
    public synchronized void updatePrefs() {
        boolean shouldBeep = isRingerNormal();
        if (shouldBeep && toneGenerator == null) {
            try {
                // Plays on the music stream at half the maximum volume.
                toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME / 2);
            } catch (RuntimeException e) {
                // The audio system can refuse while it is busy; the scan works without the beep.
                Log.w(TAG, "No beep: " + e.getMessage());
                toneGenerator = null;
            }
        } else if (!shouldBeep) {
            close();
        }
    }

    private boolean isRingerNormal() {
        AudioManager audioService = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // When no AudioManager is available, the phone is treated as not silenced and the beep
        // plays.
        return audioService == null || audioService.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
    }

    /**
     * Plays only the tone; nothing vibrates. It stays silent when the tone is unavailable or was
     * freed.
     */
    public synchronized void playBeepSoundAndVibrate() {
        if (toneGenerator != null) {
            toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, BEEP_DURATION_MS);
        }
    }

    /**
     * After close, beeps stay silent until updatePrefs creates the tone again.
     */
    public synchronized void close() {
        if (toneGenerator != null) {
            toneGenerator.release();
            toneGenerator = null;
        }
    }
}
