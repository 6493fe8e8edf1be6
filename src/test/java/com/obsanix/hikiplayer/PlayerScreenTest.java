/*
 * Robolectric tests drive MainActivity the way a user would, through Host for folders and app
 * state and User for taps, holds, back and menu presses. They check both the views and the
 * module's player, queue, model and appearance. The cases cover the root and folder browser with
 * its hidden-file and empty-folder settings, cue sheets, the playlist's album and image views,
 * text and image documents, and the click, hold and seek gestures of the control row. They also
 * cover back navigation and the activity being rebuilt after settings change. Files are written
 * with small helpers before the screen opens or before host.restart, so the app loads them.
 */
package com.obsanix.hikiplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.obsanix.hikiplayer.cover.PlaybackController;
import com.obsanix.hikiplayer.cover.PlaybackController.PlaybackState;
import com.obsanix.hikiplayer.cover.Track;
import com.obsanix.hikiplayer.cover.TrackQueue;
import com.obsanix.hikiplayer.ui.CoverImageView;
import com.obsanix.hikiplayer.ui.MainActivity;
import com.obsanix.hikiplayer.ui.MarkSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/** The player screen as a user drives it: browsing, the playlist, documents, controls and back. */
@RunWith(RobolectricTestRunner.class)
public class PlayerScreenTest {
    private final Host host = new Host();

    /**
     * Launches the activity as the home screen does, with MAIN and the LAUNCHER category.
     */
    private User open() throws InterruptedException {
        return new User(host, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(host.app, MainActivity.class));
    }

    /**
     * FileWriter replaces any earlier content and uses the platform's default charset.
     */
    private static void write(File file, String text) throws Exception {
        try (FileWriter w = new FileWriter(file)) {
            w.write(text);
        }
    }

    /**
     * Writes a blank 40 by 30 RGB PNG, enough for the app to decode as a cover.
     */
    private static void picture(File file) throws Exception {
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
    }

    @Test
    public void browsingOpensRootsFoldersAndCueSheetsAndBackGoesUp() throws Exception {
        File music = host.folder("music", "a.mp3", "b.mp3", "live.flac");
        // The cue sheet names live.flac with Intro at 00:00 and Song at 03:05, so opening it lists
        // both titles.
        write(new File(music, "live.cue"), "FILE \"live.flac\" WAVE\n  TRACK 01 AUDIO\n    TITLE \"Intro\"\n"
                + "    INDEX 01 00:00:00\n  TRACK 02 AUDIO\n    TITLE \"Song\"\n    INDEX 01 03:05:00\n");
        // By default the browser lists neither the empty folder nor .hidden; the show-all settings
        // below bring them in.
        host.folder("empty");
        host.folder(".hidden", "h.mp3");
        User user = open().tap("Playlist: default");
        List<String> roots = user.texts();
        assertTrue(roots.containsAll(Arrays.asList("Playlists", "SD card")));
        // File system is not among the roots until show-all-folders is on.
        assertFalse(roots.contains("File system"));

        user.tap("SD card");
        assertTrue(user.texts().contains("music"));
        assertFalse(user.texts().contains("empty"));
        assertFalse(user.texts().contains(".hidden"));
        user.tap("music");
        assertTrue(user.texts().containsAll(Arrays.asList("a.mp3", "b.mp3", "live.cue")));
        user.tap("live.cue");
        assertTrue(user.texts().containsAll(Arrays.asList("Intro", "Song")));
        user.back();
        assertTrue(user.texts().contains("a.mp3"));
        // Two backs go from music to the SD card list and then to the roots.
        user.back().back();
        assertTrue(user.texts().contains("SD card"));

        // The settings are changed on the module while the roots are showing, and the next tap
        // picks them up.
        host.module().getSettings().setShowAllDirs(true);
        host.module().getSettings().setShowHiddenFiles(true);
        user.tap("SD card");
        assertTrue(user.texts().containsAll(Arrays.asList("empty", ".hidden", "music")));
        user.tap("empty");
        // An empty folder shows an Empty placeholder.
        assertTrue(user.texts().contains("Empty"));
        user.back().back();
        assertTrue(user.texts().contains("File system"));
    }

    @Test
    public void tappingATrackQueuesItsFolderAndPlaysIt() throws Exception {
        host.folder("album", "1.mp3", "2.mp3");
        // Tapping a track in the browser loads its folder, two tracks, into the default playlist
        // and plays the tapped track.
        User user = open().tap("Playlist: default").tap("SD card").tap("album").tap("2.mp3");
        PlaybackController player = host.module().getPlayer();
        assertEquals("2.mp3", player.getTrack().getFile().getName());
        assertEquals(PlaybackState.Playing, player.getState());
        TrackQueue queue = host.module().getPlaylists();
        assertEquals(2, queue.getTracks().size());
        assertEquals(queue.getDefaultPlaylistFile(), queue.getPlaylistFile());
    }

    @Test
    public void playlistShowsAlbumsThenAnAlbumsTracksAndImages() throws Exception {
        File a = host.folder("A", "a1.mp3", "a2.mp3");
        picture(new File(a, "front.png"));
        picture(new File(a, "back.png"));
        File b = host.folder("B", "b1.mp3");
        File playlists = new File(host.app.getFilesDir(), "playlists");
        playlists.mkdirs();
        // The playlist is written by hand: each album's path followed by its track names, for two
        // albums.
        write(new File(playlists, "default"), a + "\na1.mp3\na2.mp3\n" + b + "\nb1.mp3\n");
        host.restart();

        User user = open();
        assertTrue(user.texts().containsAll(Arrays.asList("Playlist: default", "A", "B")));
        user.tap("A");
        // Opening album A shows its name, the count 2 for its two images and its track titles
        // without .mp3, while B is no longer listed.
        assertTrue(user.texts().containsAll(Arrays.asList("A", "2", "a1", "a2")));
        assertFalse(user.texts().contains("B"));
        user.tap("a2");
        assertEquals("a2.mp3", host.module().getPlayer().getTrack().getFile().getName());

        // Tapping the count lists the album's images and selects back.png, the first by name.
        user.tap("2");
        assertEquals(new File(a, "back.png"), host.module().getModel().getSelectedImage());
        assertTrue(user.texts().containsAll(Arrays.asList("back.png", "front.png")));
        // The second CoverImageView shows the selected image; the first is the cover behind the
        // playlist.
        CoverImageView image = User.views(user.activity.getWindow().getDecorView(), CoverImageView.class).get(1);
        assertNotNull(image.getCover());
        user.tap("front.png");
        assertEquals(new File(a, "front.png"), host.module().getModel().getSelectedImage());
    }

    @Test
    public void textFilesAndImagesOpenInsideThePlayer() throws Exception {
        File docs = host.folder("docs", "song.mp3");
        write(new File(docs, "notes.txt"), "first line\nsecond line");
        picture(new File(docs, "photo.png"));
        host.module().getSettings().setShowAllDirs(true);
        User user = open().tap("Playlist: default").tap("SD card").tap("docs").tap("notes.txt");
        assertTrue(user.texts().contains("first line\nsecond line"));
        // The header shows the open document's name.
        assertEquals("notes.txt", user.texts().get(0));

        // Back closes the text, and the header returns to the browser, still in docs, where
        // photo.png opens as an image.
        user.back().tap("Playlist: default").tap("photo.png");
        assertEquals(new File(docs, "photo.png"), host.module().getModel().getSelectedImage());
        assertEquals("photo.png", user.texts().get(0));
        CoverImageView image = User.views(user.activity.getWindow().getDecorView(), CoverImageView.class).get(1);
        assertNotNull(image.getCover());
    }


    /**
     * Dispatches one touch event at x and y 1, with both down time and event time set to now.
     */
    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 1, 0));
    }

    @Test
    public void controlsDrivePlaybackAndTheQueueModes() throws Exception {
        host.folder("album", "1.mp3", "2.mp3", "3.mp3");
        User user = open().tap("Playlist: default").tap("SD card").tap("album").tap("1.mp3");
        PlaybackController player = host.module().getPlayer();
        TrackQueue queue = host.module().getPlaylists();

        // Button 6 moves to the next track and 4 to the previous one; 5 toggles play and pause,
        // which is checked a second later.
        user.button(6).performClick();
        user.look();
        assertEquals("2.mp3", player.getTrack().getFile().getName());
        user.button(4).performClick();
        user.look();
        assertEquals("1.mp3", player.getTrack().getFile().getName());
        user.button(5).performClick();
        host.play(1000);
        assertEquals(PlaybackState.Paused, player.getState());
        user.button(5).performClick();
        host.play(1000);
        assertEquals(PlaybackState.Playing, player.getState());

        // Holding next fast-forwards until it is let go.
        int before = player.getPosition();
        // A long click starts fast forward; an up event 2.1 s later ends it, by which time the
        // position has moved at least 20 s.
        user.button(6).performLongClick();
        host.play(2100);
        touch(user.button(6), MotionEvent.ACTION_UP, 1);
        assertTrue(player.getPosition() >= before + 20000);
        assertEquals("1.mp3", player.getTrack().getFile().getName());

        // Dragging the seek bar to its middle seeks to half the track.
        MarkSeekBar seekBar = User.views(user.activity.getWindow().getDecorView(), MarkSeekBar.class).get(0);
        // Half the bar's width; near 30000 within 3 s implies tracks of about a minute here.
        float middle = seekBar.getWidth() / 2f;
        touch(seekBar, MotionEvent.ACTION_DOWN, middle);
        touch(seekBar, MotionEvent.ACTION_UP, middle);
        user.look();
        assertEquals(30000, player.getPosition(), 3000);

        // Holding play and letting go sets an A-B mark.
        user.button(5).performLongClick();
        touch(user.button(5), MotionEvent.ACTION_UP, 1);
        assertEquals(1, player.getAbMarkers().size());
        // The seek bar shows the same marks as the player.
        assertEquals(player.getAbMarkers(), seekBar.getMarks());

        // Buttons 0 to 3 set queue modes: after 0 and 1 the repeat mode is Album, 2 turns repeat
        // on and 3 turns on shuffle.
        user.button(0).performClick();
        user.button(1).performClick();
        assertEquals(TrackQueue.RepeatMode.Album, queue.currentRepeatMode());
        user.button(2).performClick();
        assertTrue(queue.isRepeat());
        user.button(3).performClick();
        assertTrue(queue.isShuffle());
    }

    @Test
    public void backStepsThroughTheScreenThenLeavesAndMenuOpensTheOverflow() throws Exception {
        File docs = host.folder("docs", "song.mp3");
        write(new File(docs, "notes.txt"), "text");
        User user = open().tap("Playlist: default").tap("SD card").tap("docs");
        // Select the track from its quick menu, then back clears the selection.
        user.hold("song.mp3").choose("Select");
        // While something is selected the header shows the count, here 1.
        assertEquals("1", user.texts().get(0));
        user.back();
        // Back clears the selection, and the header again ends with the folder name.
        assertTrue(user.texts().get(0).endsWith("docs"));

        user.tap("notes.txt");
        assertEquals("notes.txt", user.texts().get(0));
        user.back();
        // Back from a document clears the current file.
        assertNull(host.module().getModel().getCurrentFile());
        user.tap("Playlist: default");
        assertTrue(user.texts().contains("song.mp3"));
        // From here each back goes one level up: docs, the SD card list, then the roots.
        user.back();
        assertTrue(user.texts().contains("docs"));
        user.back();
        assertTrue(user.texts().contains("SD card"));
        user.back();
        assertTrue(user.texts().contains("Playlist: default"));
        // Back at the roots has not finished the activity.
        assertFalse(user.activity.isFinishing());

        // onKeyUp handles the Menu key and opens the toolbar overflow.
        assertTrue(user.activity.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU)));
        user.look();
        assertTrue(user.toolbar().isOverflowMenuShowing());

        // One more back now finishes the activity.
        user.back();
        assertTrue(user.activity.isFinishing());
    }

    @Test
    public void playerIsBuiltAgainWithTheSettingsWhenItComesBack() throws Exception {
        // A brown cover: its colours reach the toolbar and the control row at start.
        File album = host.folder("album", "song.mp3");
        // Fills the whole 40 by 30 image with one brown colour.
        BufferedImage brown = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics paint = brown.getGraphics();
        paint.setColor(new java.awt.Color(0x4d4033));
        paint.fillRect(0, 0, 40, 30);
        ImageIO.write(brown, "png", new File(album, "folder.png"));
        host.settle();
        host.module().getModel().togglePlaylistTrack(new Track(new File(album, "song.mp3")));
        host.settle();
        // The activity is built only after the track is queued, so its first layout already takes
        // its colours from the cover.
        ActivityController<MainActivity> player = Robolectric.buildActivity(MainActivity.class,
                new Intent(host.app, MainActivity.class)).setup();
        User start = new User(host, player.get());
        int coverColour = host.module().getAppearance().getResolvedBgColor();
        // The resolved background differs from the default because it comes from the cover.
        assertTrue(coverColour != host.module().getAppearance().getBgColorDefault());
        assertArrayEquals(new int[] {coverColour, coverColour}, barColours(start));
        start.menu("Settings");
        // Settings starts an intent with action SettingsScreen, and MainActivity built with that
        // intent then serves as the settings screen.
        Intent settings = shadowOf(player.get()).getNextStartedActivity();
        assertEquals("SettingsScreen", settings.getAction());
        // The player is paused while settings change, as it would be under another screen.
        player.pause();
        // Changes the icon set, the cover-colour option, a fixed background of ff102030 and
        // show-all-folders.
        new User(host, Robolectric.buildActivity(MainActivity.class, settings).setup().get()).tap("Icons").pick("Pixel")
                .tap("Colours from the cover").tap("Background").type("ff102030").press(DialogInterface.BUTTON_POSITIVE)
                .tap("Show all folders");

        MainActivity before = player.get();
        // Resuming after these changes gives the controller a new activity instance and leaves no
        // refresh pending.
        player.resume();
        host.settle();
        assertTrue(player.get() != before);
        assertFalse(host.module().getModel().isPendingRefresh());
        // The rebuilt player shows the new colours and loads the roots again with show-all.
        User user = new User(host, player.get());
        // The typed ff102030 is now the ARGB background of both bars.
        assertArrayEquals(new int[] {0xff102030, 0xff102030}, barColours(user));
        // With show-all-folders on, File system appears among the roots.
        assertTrue(user.tap("Playlist: default").texts().contains("File system"));
    }

    /** The colours of the toolbar and of the control row. */
    private static int[] barColours(User user) {
        // Both backgrounds are cast to ColorDrawable, so the toolbar and the parent of button 5
        // must have plain colour backgrounds.
        return new int[] {((ColorDrawable) user.toolbar().getBackground()).getColor(),
                ((ColorDrawable) ((View) user.button(5).getParent()).getBackground()).getColor()};
    }
}
