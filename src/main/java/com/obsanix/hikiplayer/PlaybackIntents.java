/*
 * Creates PendingIntents that deliver media-button key events to PlaybackService, plus one that
 * opens MainActivity. Each public action method passes its KeyEvent code to pendingServiceIntent,
 * which wraps the Intent built by mediaButtonIntent. The intents differ only in their extras, and
 * extras do not count when PendingIntents are matched. Using the key code as the request code
 * therefore keeps play, next, stop and the others as separate PendingIntents; with one shared
 * code, FLAG_UPDATE_CURRENT would make them all send the last key.
 */
package com.obsanix.hikiplayer;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.KeyEvent;

import com.obsanix.hikiplayer.ui.MainActivity;

/**
 * Factory for service intents
 */
public final class PlaybackIntents {

    private final Context ctx;

    public PlaybackIntents(Context ctx) {
        this.ctx = ctx;
    }

    public final PendingIntent playIntent() {
        return pendingServiceIntent(KeyEvent.KEYCODE_MEDIA_PLAY);
    }

    public final PendingIntent playPauseIntent() {
        return pendingServiceIntent(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
    }

    public final PendingIntent nextIntent() {
        return pendingServiceIntent(KeyEvent.KEYCODE_MEDIA_NEXT);
    }

    public final PendingIntent previousIntent() {
        return pendingServiceIntent(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
    }

    public final PendingIntent stopIntent() {
        return pendingServiceIntent(KeyEvent.KEYCODE_MEDIA_STOP);
    }

    public final PendingIntent fastForwardIntent() {
        return pendingServiceIntent(KeyEvent.KEYCODE_MEDIA_FAST_FORWARD);
    }

    public final PendingIntent rewindIntent() {
        return pendingServiceIntent(KeyEvent.KEYCODE_MEDIA_REWIND);
    }

    /**
     * Creates intent to open the app.
     */
    public final PendingIntent openAppIntent() {
        // Request code 0 and no flags; CLEAR_TOP brings an existing MainActivity forward instead
        // of stacking a new one.
        return PendingIntent.getActivity(
            ctx, 0,
            new Intent(ctx, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
            0
        );
    }

    /**
     * Carries the key as an ACTION_DOWN KeyEvent under the standard media-button extra and also as
     * a plain int under "keyCode".
     */
    private final Intent mediaButtonIntent(int keyCode) {
        return new Intent(ctx, PlaybackService.class)
            .setAction(Intent.ACTION_MEDIA_BUTTON)
            .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode))
            .putExtra("keyCode", keyCode);
    }

    private final PendingIntent pendingServiceIntent(int keyCode) {
        // From API 26 the service is started as a foreground service, which must then call
        // startForeground soon after it is launched.
        if (Build.VERSION.SDK_INT >= 26) {
            return PendingIntent.getForegroundService(ctx, keyCode, mediaButtonIntent(keyCode), PendingIntent.FLAG_UPDATE_CURRENT);
        }
        else {
            return PendingIntent.getService(ctx, keyCode, mediaButtonIntent(keyCode), PendingIntent.FLAG_UPDATE_CURRENT);
        }
    }

}
