/*
 * Checks the order in which the track queue moves in each repeat mode and with shuffle, and that a
 * playlist file with cue-sheet ranges is written and read back. Each test loads folders into the
 * queue, then skips, as the service would, by calling skipTrack, playing the track it lands on and
 * draining the main looper. The expected lists are traces of those skips from the starting track.
 * The last test writes a cue file, compares the saved playlist text exactly, and restarts the Host
 * to compare the restored tracks.
 */
package com.obsanix.hikiplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obsanix.files.FileUtils;
import com.obsanix.hikiplayer.cover.Track;
import com.obsanix.hikiplayer.cover.TrackQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/** The queue order in each repeat mode, and the playlist file read back. */
@RunWith(RobolectricTestRunner.class)
public class TrackQueueTest {
    /**
     * A new instance per test method, so each test has its own app and queue.
     */
    private final Host host = new Host();

    /** Two albums of two tracks each, in the default playlist, starting at a1. */
    private TrackQueue twoAlbums() throws Exception {
        host.settle();
        TrackQueue queue = host.module().getPlaylists();
        File a = host.folder("A", "a1.mp3", "a2.mp3");
        File b = host.folder("B", "b1.mp3", "b2.mp3");
        // Loads the default playlist from both folders with a1 as the current track; the tests
        // below trace their expected names from a1.
        queue.load(queue.getDefaultPlaylistFile(), true, Arrays.asList(a, b), new Track(new File(a, "a1.mp3")));
        return queue;
    }

    /** The names met when skipping n times; each skip plays the track, as the service does. */
    private List<String> skip(TrackQueue queue, boolean forward, int n) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            // Playing the track right after the skip matters, because later skips depend on what
            // the player holds as well as the queue position, as the backwards-wrap test shows.
            queue.skipTrack(forward);
            host.module().getPlayer().play(queue.findCurrentTrack(), true);
            shadowOf(Looper.getMainLooper()).idle();
            names.add(queue.findCurrentTrack().getFile().getName());
        }
        return names;
    }

    @Test
    public void repeatModesOrderTheQueue() throws Exception {
        TrackQueue queue = twoAlbums();
        // Repeat all forward from a1 runs a2, b1, b2 and wraps to a1; backward from a1 it wraps to
        // b2, then b1, then a2.
        assertEquals(Arrays.asList("a2.mp3", "b1.mp3", "b2.mp3", "a1.mp3"), skip(queue, true, 4));
        assertEquals(Arrays.asList("b2.mp3", "b1.mp3", "a2.mp3"), skip(queue, false, 3));

        queue.cycleRepeatMode();
        assertEquals(TrackQueue.RepeatMode.Album, queue.currentRepeatMode());
        // In album mode, the queue at a2 wraps within album A: a1, a2, a1; backward it goes a2,
        // a1.
        assertEquals(Arrays.asList("a1.mp3", "a2.mp3", "a1.mp3"), skip(queue, true, 3));
        assertEquals(Arrays.asList("a2.mp3", "a1.mp3"), skip(queue, false, 2));

        queue.cycleRepeatMode();
        assertEquals(TrackQueue.RepeatMode.File, queue.currentRepeatMode());
        // File mode repeats a1 on each skip, so the track is reported as unchanged; a further
        // cycle returns to All.
        assertEquals(Arrays.asList("a1.mp3", "a1.mp3"), skip(queue, true, 2));
        assertTrue(queue.isTrackUnchanged());

        queue.cycleRepeatMode();
        assertEquals(TrackQueue.RepeatMode.All, queue.currentRepeatMode());
    }

    @Test
    public void shufflePlaysEveryTrackOfTheModeOnce() throws Exception {
        TrackQueue queue = twoAlbums();
        queue.toggleShuffle();
        assertTrue(queue.isShuffle());
        List<String> round = skip(queue, true, 3);
        // The start track a1 is added, because the three skips plus the start must cover all four
        // tracks exactly once.
        round.add("a1.mp3");
        assertEquals(new HashSet<>(Arrays.asList("a1.mp3", "a2.mp3", "b1.mp3", "b2.mp3")), new HashSet<>(round));

        queue.cycleRepeatMode();
        // Album mode with shuffle on must keep both a forward and a backward skip in the current
        // track's folder; dirOf maps a name such as b2.mp3 to B, relying on the fixture names
        // starting with their folder letter.
        assertEquals(new HashSet<>(Collections.singletonList(
                queue.findCurrentTrack().getDir().getName().equals("A") ? "A" : "B")),
                new HashSet<>(Arrays.asList(dirOf(skip(queue, true, 1)), dirOf(skip(queue, false, 1)))));
    }

    private static String dirOf(List<String> names) {
        return names.get(0).substring(0, 1).toUpperCase();
    }

    @Test
    public void backwardsWrapStaysInTheAlbum() throws Exception {
        TrackQueue queue = twoAlbums();
        queue.cycleRepeatMode();
        // The player is on the album's last track while the queue stands at its first.
        host.module().getPlayer().play(queue.getTracks().get(1), true);
        queue.skipTrack(false);
        assertEquals("a1.mp3", queue.findCurrentTrack().getFile().getName());
    }

    @Test
    public void repeatDecidesTheLastInQueue() throws Exception {
        TrackQueue queue = twoAlbums();
        skip(queue, false, 1);
        assertTrue(queue.isLastInQueue());
        queue.toggleRepeat();
        assertFalse(queue.isLastInQueue());
    }

    @Test
    public void playlistFileKeepsCueRangesAndIsReadBackOnRestart() throws Exception {
        host.settle();
        File dir = host.folder("live", "show.flac", "solo.mp3");
        File cue = new File(dir, "show.cue");
        try (FileWriter w = new FileWriter(cue)) {
            w.write("PERFORMER \"Band\"\nTITLE \"Live\"\nFILE \"show.flac\" WAVE\n"
                    + "  TRACK 01 AUDIO\n    TITLE \"Intro\"\n    INDEX 01 00:00:00\n"
                    + "  TRACK 02 AUDIO\n    TITLE \"Song\"\n    INDEX 01 03:05:00\n");
        }
        TrackQueue queue = host.module().getPlaylists();
        // A cue sheet splits show.flac into two ranged tracks, and solo.mp3 stays a whole file; no
        // current track is given.
        queue.load(new File(queue.getDir(), "live"), true, Collections.singletonList(dir), null);
        List<Track> saved = queue.getTracks();

        String text = FileUtils.INSTANCE.readFileText(new File(queue.getDir(), "live"));
        // The first line is the folder path; ranged tracks carry file, performer, album, title,
        // start and end ms, and plain files only their name. INDEX 03:05:00 is 3 min 5 s, giving
        // 185000; the last cue track ends at Integer.MAX_VALUE.
        assertEquals(dir.getAbsolutePath() + "\nshow.flac\tBand\tLive\tIntro\t0\t185000\n"
                + "show.flac\tBand\tLive\tSong\t185000\t" + Integer.MAX_VALUE + "\nsolo.mp3\n", text);

        host.restart();
        List<Track> restored = host.module().getPlaylists().getTracks();
        // After the restart, the queue is rebuilt from the saved file and must match the saved
        // list, including title and start position.
        assertEquals(saved, restored);
        assertEquals("Song", restored.get(1).getTitle());
        assertEquals(185000, restored.get(1).getStartPos());
    }
}
