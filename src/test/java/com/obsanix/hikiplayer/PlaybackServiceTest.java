/*
 * Robolectric tests drive playback the way the service receives it: they send PlaybackIntents
 * through the Host and check the module's PlaybackController and TrackQueue. Most of them first
 * write the default playlist file and restart, so the queue is loaded from disk. host.play then
 * moves simulated time forward, which lets tracks end, loops wrap and positions be read. The
 * restart tests save some state, build the app again and compare the restored track, state and
 * position.
 */
package com.obsanix.hikiplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import com.obsanix.hikiplayer.cover.PlaybackController;
import com.obsanix.hikiplayer.cover.PlaybackController.PlaybackState;
import com.obsanix.hikiplayer.cover.Track;
import com.obsanix.hikiplayer.cover.TrackQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class PlaybackServiceTest {
    private final Host host = new Host();

    /** Writes the default playlist in the format readTracks reads, and starts the app again. */
    private void playlist(File dir, String... names) throws Exception {
        File playlists = new File(host.app.getFilesDir(), "playlists");
        playlists.mkdirs();
        try (FileWriter w = new FileWriter(new File(playlists, "default"))) {
            // Writes the folder's absolute path, then one entry per line; a cue entry adds
            // tab-separated fields after the file name, of which the tests read the title and the
            // last two bound its segment.
            w.write(dir.getAbsolutePath() + "\n" + String.join("\n", names) + "\n");
        }
        // The restart makes the module read the file just written.
        host.restart();
    }

    /**
     * Null while no track is loaded, otherwise the current track's file name.
     */
    private String playing() {
        Track track = host.module().getPlayer().getTrack();
        return track == null ? null : track.getFile().getName();
    }

    @Test
    public void playIntentPlaysThePlaylistAndPostsTheNotification() throws Exception {
        playlist(host.folder("music", "a.mp3", "b.mp3"), "a.mp3", "b.mp3");
        assertEquals(2, host.module().getPlaylists().getTracks().size());

        // The play intent alone starts playback from the loaded playlist.
        host.send(host.module().getServiceController().playIntent());

        assertEquals(PlaybackState.Playing, host.module().getPlayer().getState());
        NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up under id 121212.
        assertNotNull(shadowOf(nm).getNotification(121212));
    }

    @Test
    public void restartRestoresTheTrackPausedAtItsPosition() throws Exception {
        playlist(host.folder("music", "a.mp3", "b.mp3", "c.mp3"), "a.mp3", "b.mp3", "c.mp3");
        PlaybackIntents intents = host.module().getServiceController();
        host.send(intents.playIntent());
        // Play starts on c.mp3 here, as the transport test shows, and next wraps round to a.mp3,
        // which is the track compared after the restart.
        host.send(intents.nextIntent());
        String track = playing();
        host.play(30000);
        // The extra second lets the pause take effect, since the toggle waits for a possible
        // double tap.
        host.send(intents.playPauseIntent());
        host.play(1000);
        assertEquals(PlaybackState.Paused, host.module().getPlayer().getState());
        int position = host.module().getPlayer().getPosition();

        // The position read before the restart must come back exactly, with the state still
        // Paused.
        host.restart();

        PlaybackController player = host.module().getPlayer();
        assertEquals(PlaybackState.Paused, player.getState());
        assertEquals(track, playing());
        assertEquals(position, player.getPosition());
    }

    @Test
    public void restoredCueTrackStaysPausedPastItsEnd() throws Exception {
        // Two segments of one file: One from 0 to 30000 and Two from 30000 to 60000.
        playlist(host.folder("music", "show.mp3"), "show.mp3\tBand\tLive\tOne\t0\t30000",
                "show.mp3\tBand\tLive\tTwo\t30000\t60000");
        host.send(host.module().getServiceController().playIntent());
        host.send(host.module().getServiceController().nextIntent());
        host.play(10000);
        host.send(host.module().getServiceController().playPauseIntent());
        host.play(1000);
        String title = host.module().getPlayer().getTrack().getTitle();

        host.restart();
        // Forty more seconds would carry a playing track past its segment end; the restored track
        // stays paused under the same title.
        host.play(40000);

        PlaybackController player = host.module().getPlayer();
        assertEquals(PlaybackState.Paused, player.getState());
        assertEquals(title, player.getTrack().getTitle());
        // Played on, the segment ends on time.
        player.play(player.getTrack(), false);
        host.play(20000);
        assertEquals(PlaybackState.Complete, player.getState());
    }

    @Test
    public void togglePlaylistTrackQueuesItsFolderAndPlaysIt() throws Exception {
        File dir = host.folder("album", "1.mp3", "2.mp3", "3.mp3");
        host.settle();
        // Toggling a track that is in no playlist queues its whole folder, three tracks, in the
        // default playlist and plays the toggled track.
        host.module().getModel().togglePlaylistTrack(new Track(new File(dir, "2.mp3")));
        host.settle();

        TrackQueue queue = host.module().getPlaylists();
        assertEquals(queue.getDefaultPlaylistFile(), queue.getPlaylistFile());
        assertEquals(3, queue.getTracks().size());
        assertEquals("2.mp3", playing());
        assertEquals(PlaybackState.Playing, host.module().getPlayer().getState());
    }

    @Test
    public void transportSkipsRestartsSeeksAndLoops() throws Exception {
        playlist(host.folder("music", "a.mp3", "b.mp3", "c.mp3"), "a.mp3", "b.mp3", "c.mp3");
        PlaybackIntents intents = host.module().getServiceController();
        PlaybackController player = host.module().getPlayer();
        host.send(intents.playIntent());
        // Play starts at c.mp3, the last entry; next wraps round to a.mp3 and then b.mp3, and
        // previous early in a track goes back to a.mp3.
        assertEquals("c.mp3", playing());
        host.send(intents.nextIntent());
        assertEquals("a.mp3", playing());
        host.send(intents.nextIntent());
        assertEquals("b.mp3", playing());
        host.send(intents.previousIntent());
        assertEquals("a.mp3", playing());

        // More than 5 s in, previous restarts the track.
        host.play(7000);
        host.send(intents.previousIntent());
        assertEquals("a.mp3", playing());
        // Position checks allow 100 ms either way.
        assertEquals(0, player.getPosition(), 100);

        // Fast forward jumps 10 s ahead from 0, and rewind comes back to 0.
        host.send(intents.fastForwardIntent());
        assertEquals(10000, player.getPosition(), 100);
        host.send(intents.rewindIntent());
        assertEquals(0, player.getPosition(), 100);

        // A-B loop: back to A once past B.
        host.play(5000);
        // The markers land at about 5000 and 8000; another 2500 ms would reach 10500, so a
        // position inside 5000..8000 shows playback went back to A.
        player.addAbMarker();
        host.play(3000);
        player.addAbMarker();
        host.play(2500);
        assertEquals(PlaybackState.Playing, player.getState());
        int position = player.getPosition();
        assertTrue(position + " is inside 5000..8000", position >= 5000 && position <= 8000);

        // The play button pauses and resumes (after the double-tap time the session waits for).
        host.send(intents.playPauseIntent());
        host.play(1000);
        assertEquals(PlaybackState.Paused, player.getState());
        host.send(intents.playPauseIntent());
        host.play(1000);
        assertEquals(PlaybackState.Playing, player.getState());
    }

    @Test
    public void endOfTrackAdvancesAndPausesAfterTheLast() throws Exception {
        playlist(host.folder("music", "a.mp3", "b.mp3"), "a.mp3", "b.mp3");
        PlaybackIntents intents = host.module().getServiceController();
        host.send(intents.playIntent());
        host.send(intents.nextIntent());
        assertEquals("a.mp3", playing());

        // 61 s is more than a whole track here, so a.mp3 ends and b.mp3 plays on.
        host.play(61000);
        assertEquals("b.mp3", playing());
        assertEquals(PlaybackState.Playing, host.module().getPlayer().getState());

        // After the last track the player stays on b.mp3 and pauses instead of wrapping round.
        host.play(61000);
        assertEquals("b.mp3", playing());
        assertEquals(PlaybackState.Paused, host.module().getPlayer().getState());
    }

    @Test
    public void nextCueOfTheSameFilePlaysOnInTheRunningPlayer() throws Exception {
        // Three segments of one file; the last ends at Integer.MAX_VALUE.
        playlist(host.folder("live", "show.mp3"), "show.mp3\tBand\tLive\tOne\t0\t20000",
                "show.mp3\tBand\tLive\tTwo\t20000\t40000", "show.mp3\tBand\tLive\tThree\t40000\t2147483647");
        PlaybackController player = host.module().getPlayer();
        host.send(host.module().getServiceController().playIntent());
        host.send(host.module().getServiceController().nextIntent());
        assertEquals("One", player.getTrack().getTitle());

        // No new start, so no fade-in from 0.1 at the cue change.
        host.play(20050);
        assertEquals("Two", player.getTrack().getTitle());
        assertEquals(1f, shadowOf(PlaybackController.getMediaPlayer(player)).getLeftVolume(), 0.01f);
        // Another 20000 ms reaches about 40050, inside Three, and playback keeps going.
        host.play(20000);
        assertEquals("Three", player.getTrack().getTitle());
        assertEquals(PlaybackState.Playing, player.getState());
    }
}
