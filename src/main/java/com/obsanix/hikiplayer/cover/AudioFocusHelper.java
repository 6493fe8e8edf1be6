/*
 * Requests and gives up audio focus for playback and reports focus changes to a caller's callback
 * as FocusChange values. The constructor looks up the AudioManager and, on API 26 and later,
 * builds one AudioFocusRequest that allows delayed gain and asks to pause rather than duck. Below
 * API 26 the older stream-based calls are used instead. Both paths share one FocusListener, so the
 * callback gets events the same way on either.
 */
package com.obsanix.hikiplayer.cover;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;


import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;

/**
 * 音声のフォーカス状態を制御するヘルパークラス
 */

public final class AudioFocusHelper {

    /**
     * Null below API 26, where requestFocus uses the listener-based calls instead.
     */
    private final AudioFocusRequest focusRequest;
    private final AudioManager audioManager;
    private final AudioManager.OnAudioFocusChangeListener focusListener;

    public AudioFocusHelper(Context ctx, AudioAttributes audioAttributes, final Function1<? super FocusChange, Unit> onFocusChange)
    {
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        Intrinsics.checkNotNullParameter(onFocusChange, "onFocusChange");

        // If the service is missing or not an AudioManager, audioManager stays null and
        // requestFocus does nothing at all.
        Object service = ctx.getSystemService(Context.AUDIO_SERVICE);
        if (!(service instanceof AudioManager)) {
            service = null;
        }

        this.audioManager = (AudioManager) service;
        this.focusListener = new AudioFocusHelper.FocusListener(onFocusChange);
        this.focusRequest = Build.VERSION.SDK_INT >= 26 ? (new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)).setAudioAttributes(audioAttributes).setAcceptsDelayedFocusGain(true).setWillPauseWhenDucked(true).setOnAudioFocusChangeListener(this.focusListener).build() : null;
    }

    /**
     * true requests focus, false abandons it. The result code is ignored; since delayed gain is
     * allowed, a later grant reaches the caller as Gained through the listener.
     */
    public final void requestFocus(boolean request)
    {
        if (Build.VERSION.SDK_INT >= 26)
        {
            if (request)
            {
                AudioManager manager = this.audioManager;
                if (manager != null)
                {
                    manager.requestAudioFocus(this.focusRequest);
                }
            }
            else
            {
                AudioManager manager = this.audioManager;
                if (manager != null)
                {
                    // Abandoning passes the same request object that was used to request focus.
                    manager.abandonAudioFocusRequest(this.focusRequest);
                }
            }

            return;
        }
        else
        {
            if (request)
            {
                AudioManager manager = this.audioManager;
                if (manager != null)
                {
                    manager.requestAudioFocus(this.focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                }
            }
            else
            {
                AudioManager manager = this.audioManager;
                if (manager != null)
                {
                    // The old API identifies the focus holder by listener, so the same listener
                    // instance given to requestAudioFocus must be passed here.
                    manager.abandonAudioFocus(this.focusListener);
                    return;
                }
            }

            return;
        }
    }

    private static final class FocusListener implements AudioManager.OnAudioFocusChangeListener {

        final Function1 onFocusChange;

        @Override
        public final void onAudioFocusChange(int focusChange)
        {
            // Transient and permanent losses both become Lost; only a can-duck loss becomes
            // LostCanDuck. Any other code, such as a transient gain, is dropped.
            switch (focusChange)
            {
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    this.onFocusChange.invoke(FocusChange.LostCanDuck);
                    break;

                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                case AudioManager.AUDIOFOCUS_LOSS:
                    this.onFocusChange.invoke(FocusChange.Lost);
                    break;

                case AudioManager.AUDIOFOCUS_GAIN:
                    this.onFocusChange.invoke(FocusChange.Gained);
                    break;

                default:
                    break;
            }
        }

        FocusListener(Function1 onFocusChange)
        {
            this.onFocusChange = onFocusChange;
         }
    }

    public static enum FocusChange {

        Lost,
        LostCanDuck,
        Gained
    }
}
