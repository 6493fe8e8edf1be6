/*
 * Drives the player through its session in Robolectric and checks what the system side sees: the
 * posted notification and its actions, media-button and noisy broadcasts, audio-focus callbacks,
 * the sleep timer, scrobble broadcasts and track tags. Each test builds a playlist with play(),
 * which registers fake tags per file and starts the first track. Later steps send intents or
 * callbacks and then advance the Host's clock, usually by 1000 ms, before asserting on the
 * PlaybackController state or the shadowed MediaPlayer volume. Broadcasts and notifications are
 * read back through Robolectric shadows rather than through the app.
 */
package com.obsanix.hikiplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.view.KeyEvent;

import androidx.media.session.MediaButtonReceiver;

import com.obsanix.hikiplayer.cover.PlaybackController;
import com.obsanix.hikiplayer.cover.PlaybackController.PlaybackState;
import com.obsanix.hikiplayer.cover.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The session and notification, media buttons, noisy and focus events, sleep, scrobbling, tags. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    /**
     * JUnit 4 makes a new test instance for each test method, so each test gets its own Host and
     * app state.
     */
    private final Host host = new Host();

    /** The default playlist of a folder, with its tags, starting at its first track. */
    private PlaybackController play(String... names) throws Exception {
        // Settles pending startup work first, so the folder and tags are in place before the model
        // scans anything.
        host.settle();
        File dir = host.folder("music", names);
        for (String name : names) {
            String path = new File(dir, name).getAbsolutePath();
            // The shadow retriever answers by absolute path, so tags must be registered for the
            // exact path the track will be opened with, and before the track is toggled into the
            // playlist.
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Artist");
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Album");
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_TITLE, "Title " + name);
        }
        // Selecting the first file is what starts playback; the callers then expect the state to
        // be Playing, so the settle below is needed to let that happen.
        host.module().getModel().togglePlaylistTrack(new com.obsanix.hikiplayer.cover.Track(new File(dir, names[0])));
        host.settle();
        return host.module().getPlayer();
    }

    private Notification notification() {
        NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads back whatever the app last posted under id 121212; it is re-fetched after each
        // change, because the shown labels change, for example Pause becoming Play.
        return shadowOf(nm).getNotification(121212);
    }

    private void mediaButton(int keyCode) throws Exception {
        // The intent is addressed to MediaButtonReceiver explicitly and carries only an
        // ACTION_DOWN key event; the second of play advances the clock so the session can dispatch
        // it to the player.
        host.app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .setComponent(new ComponentName(host.app, MediaButtonReceiver.class))
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode)));
        host.play(1000);
    }

    @Test
    public void notificationShowsTheTrackAndItsButtonsControlPlayback() throws Exception {
        PlaybackController player = play("a.mp3", "b.mp3");
        assertEquals(PlaybackState.Playing, player.getState());
        Notification n = notification();
        // The notification shows the artist tag as its title and the track's title tag as its
        // text, both coming from the metadata set up in play().
        assertEquals("Artist", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Title a.mp3", n.extras.getString(Notification.EXTRA_TEXT));
        // Actions are checked by position: 0 is previous, 1 toggles play and pause, 2 is next, and
        // the later sends rely on that order.
        assertEquals("Previous", n.actions[0].title);
        assertEquals("Pause", n.actions[1].title);
        assertEquals("Next", n.actions[2].title);

        host.send(n.actions[2].actionIntent);
        assertEquals("Title b.mp3", player.getTrack().getTitle());
        host.send(n.actions[1].actionIntent);
        host.play(1000);
        assertEquals(PlaybackState.Paused, player.getState());
        assertEquals("Play", notification().actions[1].title);

        host.send(notification().actions[1].actionIntent);
        host.play(1000);
        assertEquals(PlaybackState.Playing, player.getState());
        // Swiping the notification away stops playback.
        host.send(notification().deleteIntent);
        host.play(1000);
        assertEquals(PlaybackState.Paused, player.getState());
    }

    @Test
    public void hardwareButtonsNoisyAndFocusLossReachThePlayer() throws Exception {
        PlaybackController player = play("a.mp3", "b.mp3");
        // Pausing first covers the case the comment below describes, where buttons must still
        // reach a paused session.
        host.send(host.module().getServiceController().playPauseIntent());
        host.play(1000);
        assertEquals(PlaybackState.Paused, player.getState());

        // With the session paused, media buttons come through the androidx MediaButtonReceiver.
        mediaButton(KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals("b.mp3", player.getTrack().getFile().getName());
        assertEquals(PlaybackState.Playing, player.getState());
        mediaButton(KeyEvent.KEYCODE_MEDIA_PAUSE);
        assertEquals(PlaybackState.Paused, player.getState());
        mediaButton(KeyEvent.KEYCODE_MEDIA_PLAY);
        assertEquals(PlaybackState.Playing, player.getState());

        host.app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        host.play(1000);
        assertEquals(PlaybackState.Paused, player.getState());

        mediaButton(KeyEvent.KEYCODE_MEDIA_PLAY);
        AudioManager audio = (AudioManager) host.app.getSystemService(Context.AUDIO_SERVICE);
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;
        // A duckable loss keeps playing and lowers the left volume to about 0.2; AUDIOFOCUS_GAIN
        // then restores it to 1.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        host.play(1000);
        assertEquals(PlaybackState.Playing, player.getState());
        ShadowMediaPlayer media = shadowOf(mediaPlayer());
        assertEquals(0.2f, media.getLeftVolume(), 0.01f);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        host.play(1000);
        assertEquals(1f, media.getLeftVolume(), 0.01f);

        // A plain loss pauses, and the following gain resumes playback, as the asserts here
        // require.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        host.play(1000);
        assertEquals(PlaybackState.Paused, player.getState());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        host.play(1000);
        assertEquals(PlaybackState.Playing, player.getState());

        // Focus lost for good while ducked pauses too.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        host.play(1000);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        host.play(1000);
        assertEquals(PlaybackState.Paused, player.getState());
    }

    private android.media.MediaPlayer mediaPlayer() {
        return PlaybackController.getMediaPlayer(host.module().getPlayer());
    }

    @Test
    public void sleepTimerFadesOutAndStops() throws Exception {
        PlaybackController player = play("a.mp3");
        // Trace: the 20000 ms timer has not run out after 19000 ms, so playback continues; after
        // 2000 more ms (21000 in all) the player is Stopped and the duration is reset to 0.
        player.setSleepDuration(20000);
        host.play(19000);
        assertEquals(PlaybackState.Playing, player.getState());
        host.play(2000);
        assertEquals(PlaybackState.Stopped, player.getState());
        assertEquals(0, player.getSleepDuration());
    }

    @Test
    public void lastFmModePicksTheBroadcast() throws Exception {
        Settings settings = host.module().getSettings();
        // The mode is set before play() so the first broadcast already uses the ScrobbleDroid
        // action and extras.
        settings.setScrobbling(Settings.ScrobblingMode.ScrobbleDroid);
        play("a.mp3", "b.mp3");
        Intent droid = lastBroadcast("net.jjc1138.android.scrobbler.action.MUSIC_STATUS");
        assertTrue(droid.getBooleanExtra("playing", false));
        assertEquals("Artist", droid.getStringExtra("artist"));
        assertEquals("Album", droid.getStringExtra("album"));
        assertEquals("Title a.mp3", droid.getStringExtra("track"));
        // The secs extra is a long and is asserted as 60 for the fake media.
        assertEquals(60L, droid.getLongExtra("secs", 0));

        // Changing the mode mid-play takes effect on the next track change: skipping to b.mp3
        // sends the SLS action, whose state extra is asserted as 0.
        settings.setScrobbling(Settings.ScrobblingMode.SLS);
        host.send(host.module().getServiceController().nextIntent());
        Intent sls = lastBroadcast("com.adam.aslfms.notify.playstatechanged");
        assertEquals("Title b.mp3", sls.getStringExtra("track"));
        assertEquals(0, sls.getIntExtra("state", -1));

        settings.setScrobbling(Settings.ScrobblingMode.Off);
        // The broadcast count is taken before the skip, so only broadcasts sent after Off was set
        // are examined.
        int sent = shadowOf(host.app).getBroadcastIntents().size();
        host.send(host.module().getServiceController().nextIntent());
        assertNull(lastBroadcastAfter(sent));
    }

    private Intent lastBroadcast(String action) {
        List<Intent> sent = new ArrayList<>(shadowOf(host.app).getBroadcastIntents());
        // Walks from the newest broadcast backwards, so the latest intent with the action is
        // returned; it fails the test when none was sent.
        for (int i = sent.size() - 1; i >= 0; i--) if (action.equals(sent.get(i).getAction())) return sent.get(i);
        throw new AssertionError("no broadcast " + action);
    }

    private Intent lastBroadcastAfter(int count) {
        List<Intent> sent = shadowOf(host.app).getBroadcastIntents();
        // Only actions with the two scrobble prefixes count, so other broadcasts sent by the skip
        // are ignored.
        for (Intent intent : sent.subList(count, sent.size())) {
            if (intent.getAction().startsWith("com.adam") || intent.getAction().startsWith("net.jjc")) return intent;
        }
        return null;
    }

    @Test
    public void tagsAreReadShortFilesSkippedAndVolumeFades() throws Exception {
        host.module().getSettings().setSkipShortFiles(true);
        // The fake duration depends on the player's current track, not on the source: files named
        // short* last 3000 ms, all others 60000 ms, so only short.mp3 counts as short.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(
                host.module().getPlayer().getTrack().getFile().getName().startsWith("short") ? 3000 : 60000, 0));
        // With skipping of short files on, short.mp3 is still in the playlist with its tags read,
        // yet the player moves on to z.mp3.
        PlaybackController player = play("short.mp3", "z.mp3");
        assertEquals("Title short.mp3", host.module().getPlaylists().getTracks().get(0).getTitle());
        assertEquals("z.mp3", player.getTrack().getFile().getName());
        assertEquals(PlaybackState.Playing, player.getState());

        // Fade in from 0.1 to full volume.
        ShadowMediaPlayer media = shadowOf(mediaPlayer());
        // After 1000 ms the fade-in from 0.1 has reached full volume.
        host.play(1000);
        assertEquals(1f, media.getLeftVolume(), 0.01f);
        host.module().getSettings().setFadeInOut(false);
        host.send(host.module().getServiceController().playPauseIntent());
        // With fading off, the pause takes effect within 400 ms and leaves the volume at 1.
        host.play(400);
        assertEquals(PlaybackState.Paused, player.getState());
        assertEquals(1f, media.getLeftVolume(), 0.01f);
        host.module().getSettings().setFadeInOut(true);
        host.send(host.module().getServiceController().playPauseIntent());
        host.play(400);
        // With fading on again, 400 ms after resuming the volume is still ramping up and has not
        // passed 0.6.
        assertFalse(media.getLeftVolume() > 0.6f);
    }
}
