/*
 * Checks under Robolectric that the home-screen widgets, the posted notification and the media
 * session all follow the playing track. Each test makes widgets through the shadow
 * AppWidgetManager and builds a music folder with the shared Host. It registers fake tags for a
 * file with the shadow metadata retriever and plays that file through the app model. It then reads
 * the widget views, the notification and the session metadata. Widget buttons are clicked on the
 * shadow's views, and the host is given time to play before the player's state is checked.
 */
package com.obsanix.hikiplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadata;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsanix.hikiplayer.cover.PlaybackController.PlaybackState;
import com.obsanix.hikiplayer.cover.Track;
import com.obsanix.hikiplayer.pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** Widgets and the cover of the playing track. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    /**
     * One Host per test instance; it gives the app, its module and the music folders that every
     * helper below works on.
     */
    private final Host host = new Host();

    /**
     * Writes a 64x64 PNG whose pixels keep the BufferedImage default of zero, so it is black;
     * parent folders are made first because the target folder, such as the covers folder, may not
     * exist yet.
     */
    private static void picture(File file) throws Exception {
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "png", file);
    }

    private void play(File dir, String name) throws Exception {
        // Lets pending work finish before tags are registered and the playlist changes.
        host.settle();
        String path = new File(dir, name).getAbsolutePath();
        // The shadow retriever answers per absolute path, so this path must be the one the Track
        // built from the same folder and name later reads; title Song, artist Band and album Live
        // are what the assertions below expect.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Band");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Live");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_TITLE, "Song");
        // Adds the file to the playlist through the model, then plays it.
        host.module().getModel().togglePlaylistTrack(new Track(new File(dir, name)));
        host.play(500);
    }

    private Notification notification() {
        NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Looks up the notification stored under id 121212 in the shadow NotificationManager; it
        // is null when nothing was posted under that id.
        return shadowOf(nm).getNotification(121212);
    }

    @Test
    public void widgetsShowTheTrackAndTheirButtonsReachTheService() throws Exception {
        // Each createWidget adds a widget of that provider and layout and returns its id, which
        // getViewFor later turns back into its current view.
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(host.app));
        int big = widgets.createWidget(WidgetProvider.Widget4x2.class, R.layout.widget4x2);
        int wide = widgets.createWidget(WidgetProvider.Widget4x1.class, R.layout.widget4x1);
        int square = widgets.createWidget(WidgetProvider.Widget2x2.class, R.layout.widget2x2);
        // Before anything plays, the big widget's title shows the app name.
        assertEquals("HikiPlayer", text(widgets.getViewFor(big), R.id.widgetTextTitle));

        play(host.folder("live", "song.mp3", "next.mp3"), "song.mp3");

        // All three sizes must show title and artist; only the 4x2 layout is checked for the album
        // and for its album view being visible.
        for (int id : new int[]{big, wide, square}) {
            View view = widgets.getViewFor(id);
            assertEquals("Song", text(view, R.id.widgetTextTitle));
            assertEquals("Band", text(view, R.id.widgetTextArtist));
        }
        assertEquals("Live", text(widgets.getViewFor(big), R.id.widgetTextAlbum));
        assertEquals(View.VISIBLE, widgets.getViewFor(big).findViewById(R.id.widgetTextAlbum).getVisibility());

        // Play on the square widget while a track is playing pauses it; Next on the wide widget
        // then moves to next.mp3 in the same folder and playback runs again.
        widgets.getViewFor(square).findViewById(R.id.widgetButtonPlay).performClick();
        host.play(1000);
        assertEquals(PlaybackState.Paused, host.module().getPlayer().getState());
        widgets.getViewFor(wide).findViewById(R.id.widgetButtonNext).performClick();
        host.play(500);
        assertEquals("next.mp3", host.module().getPlayer().getTrack().getFile().getName());
        assertEquals(PlaybackState.Playing, host.module().getPlayer().getState());
    }

    /**
     * Reads a TextView's text inside a widget view; a missing id gives a NullPointerException, and
     * a view of another type gives a ClassCastException.
     */
    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    @Test
    public void folderImageIsTheCoverOfNotificationSessionAndWidget() throws Exception {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(host.app));
        int id = widgets.createWidget(WidgetProvider.Widget4x2.class, R.layout.widget4x2);
        // The folder.png beside the track becomes the model's cover, and the same picture must
        // reach the notification's large icon, the session's album art and the widget's cover
        // view.
        File dir = host.folder("album", "song.mp3");
        picture(new File(dir, "folder.png"));
        play(dir, "song.mp3");

        assertEquals(new File(dir, "folder.png"), host.module().getModel().getCover().getFile());
        assertNotNull(notification().getLargeIcon());
        assertNotNull(Host.metadata().getBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART));
        ImageView cover = widgets.getViewFor(id).findViewById(R.id.widgetCover);
        assertNotNull(((BitmapDrawable) cover.getDrawable()).getBitmap());
    }

    @Test
    public void coversFolderHoldsTheCoverOfATrackWithoutOne() throws Exception {
        File dir = host.folder("bare", "song.mp3");
        // The expected name joins the artist and album tags that play() registers, Band and Live,
        // giving Band_Live.png in the covers folder.
        File saved = new File(host.module().getSettings().getCoversDir(), "Band_Live.png");
        play(dir, "song.mp3");
        // The folder has no image and nothing is saved yet, so there is no cover.
        assertNull(host.module().getModel().getCover());

        // The picture appears only after the first lookup failed; sending the next intent makes
        // the app look again, and this time it finds the saved file and shows it in the
        // notification.
        picture(saved);
        host.send(host.module().getServiceController().nextIntent());
        host.play(500);
        assertEquals(saved, host.module().getModel().getCover().getFile());
        assertNotNull(notification().getLargeIcon());
    }
}
