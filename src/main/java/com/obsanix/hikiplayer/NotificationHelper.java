/*
 * Builds and posts the app's media playback notification and, on API 26 and later, registers its
 * channel. The constructor stores its collaborators and creates the channel. buildNotification
 * reads the current track and playback state from the player and the cover from the browser each
 * time it runs, so calling show again after a change refreshes the buttons, text and artwork. show
 * and cancel both use one fixed id, so each show replaces the notification already posted instead
 * of adding another. getNotificationId exposes that id so that other code can refer to the same
 * notification.
 */
package com.obsanix.hikiplayer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.obsanix.ui.AppInfo;
import com.obsanix.hikiplayer.cover.CoverArt;
import com.obsanix.hikiplayer.cover.MediaBrowser;
import com.obsanix.hikiplayer.cover.PlaybackController;
import com.obsanix.hikiplayer.cover.Track;
import com.obsanix.hikiplayer.pro.R;

public final class NotificationHelper {

    private final Context ctx;
    private final String channelId;
    private final PlaybackIntents serviceController;
    private final PlaybackController player;
    private final MediaBrowser model;
    private final NotificationManagerCompat notificationManager;
    /**
     * Constant id shared by show, cancel and getNotificationId; all of them must agree for
     * replacement and cancellation to work.
     */
    private final int notificationId;

    public NotificationHelper(
        Context ctx,
        String channelId,
        PlaybackIntents serviceController,
        PlaybackController player,
        MediaBrowser model) {
        this.ctx = ctx;
        this.channelId = channelId;
        this.serviceController = serviceController;
        this.player = player;
        this.model = model;
        this.notificationManager = NotificationManagerCompat.from(ctx);
        this.notificationId = 121212;

        // Notification channels exist only from API 26, so older versions skip this block.
        if (Build.VERSION.SDK_INT >= 26) {
            String label = AppInfo.INSTANCE.getAppLabel(ctx);
            // IMPORTANCE_LOW makes no sound. Creating a channel that
            // already exists only updates its name, so this is safe on every launch.
            NotificationChannel channel = new NotificationChannel(this.channelId, label, NotificationManager.IMPORTANCE_LOW);
            channel.setShowBadge(false);
            // This local is the platform NotificationManager, which shadows the compat field of
            // the same name; only the platform class can create channels.
            NotificationManager notificationManager = ctx.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    public final int getNotificationId() {
        return notificationId;
    }

    public final void show(MediaSessionCompat.Token sessionToken) {
        Notification notification = buildNotification(sessionToken);
        notificationManager.notify(notificationId, notification);
    }

    public final void cancel() {
        notificationManager.cancel(notificationId);
    }

    /**
     * Builds the notification without posting it; show posts it, and callers can also use it
     * themselves with the same id.
     */
    public final Notification buildNotification(MediaSessionCompat.Token sessionToken) {
        Track track = player.getTrack();
        PendingIntent deleteIntent = serviceController.stopIntent();
        // Only the Playing state shows a pause button; any other state, or a null state, shows
        // play.
        boolean isPlaying = player.getState() == PlaybackController.PlaybackState.Playing;

        // The actions are added as previous (0), play/pause (1) and next (2);
        // setShowActionsInCompactView(0, 1, 2) refers to those indexes, so changing the order of
        // addAction changes the compact buttons.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx, channelId)
            .addAction(R.drawable.ic_prev, ctx.getString(R.string.actionPrev), serviceController.previousIntent())
            .addAction(isPlaying ? R.drawable.ic_pause : R.drawable.ic_play,
                ctx.getString(isPlaying ? R.string.actionPause : R.string.actionPlay), serviceController.playPauseIntent())
            .addAction(R.drawable.ic_next, ctx.getString(R.string.actionNext), serviceController.nextIntent())
            .setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                .setShowActionsInCompactView(0, 1, 2)
                .setCancelButtonIntent(deleteIntent)
                .setShowCancelButton(true)
                .setMediaSession(sessionToken))
            .setCategory(NotificationCompat.CATEGORY_TRANSPORT)
            .setVisibility(Notification.VISIBILITY_PUBLIC)
            .setShowWhen(false)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setContentIntent(serviceController.openAppIntent());
        // The artist goes into the title line and the track title into the text line; a null track
        // or a null name becomes an empty string.
        String artist = track != null ? track.displayArtist() : null;
        builder.setContentTitle(artist == null ? "" : artist);
        String title = track != null ? track.displayTitle() : null;
        // The stop intent also serves as the delete intent, so swiping the notification away sends
        // a stop key to the service, and setOnlyAlertOnce stops repeated shows from alerting
        // again.
        builder.setContentText(title == null ? "" : title)
            .setSmallIcon(R.drawable.ic_status)
            .setWhen(0L)
            .setDeleteIntent(deleteIntent)
            .setOnlyAlertOnce(true);

        // Stays null when there is no cover, no bitmap, or a recycled bitmap; the notification
        // then has no large icon.
        Bitmap largeIcon = null;
        CoverArt coverArt = model.getCover();
        if (coverArt != null) {
            Bitmap bitmap = coverArt.getBitmap();
            // a recycled bitmap can't be drawn in the notification
            if (bitmap != null && !bitmap.isRecycled()) {
                largeIcon = bitmap;
            }
        }

        return builder.setLargeIcon(largeIcon).build();
    }
}
