/*
 * Plays a short sound from a raw resource and vibrates the device on behalf of an activity. Each
 * playBeepSound call goes through updatePrefs, which releases the previous player and has
 * createMediaPlayer build and prepare a new one before it is started. The mediaPlayer field holds
 * the one live player until release() is called. Vibration goes through the system Vibrator
 * service, and any exception there is printed rather than passed on.
 */
package com.ba.baselibrary.media;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;

import com.ba.baselibrary.R;

import java.io.IOException;

public final class BeepManager {

    private final Activity activity;
    /**
     * Player for the latest beep; it is null before the first play, after release(), or when
     * preparing the resource failed.
     */
    private MediaPlayer mediaPlayer;
    int beepResource = R.raw.beep;
    /**
     * Vibration length in milliseconds used by the no-argument playVibrate, changed through
     * setVibratorMilliseconds.
     */
    long vibrateMilliseconds = 500;

    public BeepManager(Activity activity) {
        this.activity = activity;
        this.mediaPlayer = null;

    }

    /**
     * Returns a prepared player on the music stream at 10% volume, or null after an IOException,
     * in which case the player is released and the descriptor closed first. The completion
     * listener seeks back to 0 so that a later start() replays the sound from the beginning.
     */
    private MediaPlayer createMediaPlayer(Context context,int res) {
        MediaPlayer mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.seekTo(0);
            }
        });
        AssetFileDescriptor file = context.getResources().openRawResourceFd(res);
        try {
            mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(),
                    file.getLength());
            file.close();
            mediaPlayer.setVolume(0.10F, 0.10F);
            mediaPlayer.prepare();
            return mediaPlayer;
        } catch (IOException e) {
            mediaPlayer.release();
            try {
                file.close();
            } catch (IOException ignored) {
            }
            return null;
        }
    }
    public void playBeepSound() {
        playBeepSound(beepResource);
    }

    /**
     * The sound and the vibration are started one after the other, so both happen together.
     */
    public void playBeepSoundAndVibrate() {
        playBeepSound();
        playVibrate();
    }

    public void playVibrate() {
        playVibrate(vibrateMilliseconds) ;
    }

    /**
     * The field is set to null, so a second call does nothing.
     */
    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * 设置播放资源
     *
     * @param beepResource
     */
    public void setBeep(int beepResource) {
        this.beepResource = beepResource;
    }

    /**
     * 设置震动时长
     *
     * @param ms
     */
    public void setVibratorMilliseconds(long ms) {
        this.vibrateMilliseconds = ms;
    }


    /**
     * Routes the activity's volume keys to the music stream, then rebuilds the player; afterwards
     * mediaPlayer is null if preparation failed.
     */
    public void updatePrefs(int beepResource) {
        release();
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        mediaPlayer=createMediaPlayer(activity,beepResource);
    }

    /**
     * 播放声音
     *
     * @param beepResource
     */
    public void playBeepSound(int beepResource) {
        // The player is rebuilt on every call, so a resource given to setBeep takes effect on the
        // next beep.
        updatePrefs(beepResource);
        // Skips playback when createMediaPlayer returned null.
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    public void playVibrate(long ms) {
        // A failure here, including a missing service, is printed and never reaches the caller.
        try {
            Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(ms);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pattern and repeat go unchanged to Vibrator.vibrate, where a repeat of -1 plays the pattern
     * once.
     */
    public void playVibrate(long[] pattern, int repeat) {
        try {
            Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(pattern, repeat);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
