/*
 * Robolectric tests drive MainActivity through a shared Host, which makes folders and holds the
 * app module, and a User, whose chained tap, hold, choose, menu, type, press and back calls work
 * the screen the way a person would. Each test first builds its folders and files, then opens the
 * activity. The assertions check both the files on disk and the module's TrackQueue,
 * PlaybackController and model. The helpers names, overflow, text and lit read queue orders,
 * toolbar entries, dialog text and button tints back out so they can be compared as plain values.
 */
package com.obsanix.hikiplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuffColorFilter;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obsanix.files.FileUtils;
import com.obsanix.hikiplayer.cover.Track;
import com.obsanix.hikiplayer.cover.TrackQueue;
import com.obsanix.hikiplayer.ui.CoverImageView;
import com.obsanix.hikiplayer.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The player screen's menus and dialogs: playlists, files, lyrics and the sleep timer. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    /**
     * JUnit makes a new MenuTest for each test method, so each test gets its own Host and no
     * folders or module state carry over.
     */
    private final Host host = new Host();

    /**
     * Starts MainActivity with a plain explicit intent and wraps it in a User whose calls chain.
     */
    private User open() throws InterruptedException {
        return new User(host, new Intent(host.app, MainActivity.class));
    }

    /**
     * Lists the file name of every queued track in queue order, so assertions compare order and
     * duplicates, not just membership.
     */
    private List<String> names(TrackQueue queue) {
        List<String> names = new ArrayList<>();
        for (Track track : queue.getTracks()) names.add(track.getFile().getName());
        return names;
    }

    @Test
    public void playlistsArePlayedAddedReplacedAndKept() throws Exception {
        // Album A has two tracks and B has one; the queue assertions compare these file names.
        host.folder("A", "a1.mp3", "a2.mp3");
        host.folder("B", "b1.mp3");
        TrackQueue queue = host.module().getPlaylists();
        // The playlist header opens the root list, and SD card then lists the test folders.
        User user = open().tap("Playlist: default").tap("SD card");

        // Holding a folder opens its quick menu; Play fills the queue with that folder's tracks,
        // so the current track's folder is A.
        user.hold("A").choose("Play");
        assertEquals(Arrays.asList("a1.mp3", "a2.mp3"), names(queue));
        assertEquals("A", host.module().getPlayer().getTrack().getDir().getName());

        // A new playlist, then switching to it by tapping it.
        user.back().tap("Playlists").menu("New playlist").type("mine").press(DialogInterface.BUTTON_POSITIVE);
        // Creating a playlist makes a file of that name in the queue's playlist folder.
        assertTrue(new File(queue.getDir(), "mine").isFile());
        user.tap("mine");
        assertEquals("mine", queue.getPlaylistFile().getName());

        // mine was empty, so adding the selected b1.mp3 leaves it as the only track.
        user.back().tap("SD card").tap("B").hold("b1.mp3").choose("Select").menu("Add");
        assertEquals(Arrays.asList("b1.mp3"), names(queue));
        // Add on a folder appends its tracks after what is already queued: b1, then a1 and a2.
        user.back().hold("A").choose("Add");
        assertEquals(Arrays.asList("b1.mp3", "a1.mp3", "a2.mp3"), names(queue));
        // Replace swaps the whole queue for the selected folder's tracks, so b1 is dropped.
        user.hold("A").choose("Select").menu("Replace");
        assertEquals(Arrays.asList("a1.mp3", "a2.mp3"), names(queue));

        // The playlist side: play next, then remove tracks of an album.
        user.back().back().back();
        // Three backs leave the browser for the playlist view, whose first text is the header
        // naming the current playlist.
        assertEquals("Playlist: mine", user.texts().get(0));
        user.tap("A").hold("a2").choose("Play next");
        assertEquals("a2.mp3", queue.getCurrentTrack().getFile().getName());
        user.hold("a1").choose("Select").menu("Remove");
        assertEquals(Arrays.asList("a2.mp3"), names(queue));
        // The playlist file holds the album's absolute folder path on one line, then each track
        // name on its own line; with only a2 left that is the path, a2.mp3 and a final newline.
        assertEquals(dirOf(queue) + "\na2.mp3\n", FileUtils.INSTANCE.readFileText(queue.getPlaylistFile()));

        // Both the playlist choice and its contents are still there after a restart.
        host.restart();
        assertEquals("mine", host.module().getPlaylists().getPlaylistFile().getName());
        assertEquals(Arrays.asList("a2.mp3"), names(host.module().getPlaylists()));
    }

    /**
     * Takes the folder of the first queued track; the queue must not be empty, or get(0) throws.
     */
    private static String dirOf(TrackQueue queue) {
        return queue.getTracks().get(0).getDir().getAbsolutePath();
    }

    @Test
    public void deletingTheCurrentPlaylistFallsBackToTheDefault() throws Exception {
        host.folder("A", "a1.mp3");
        TrackQueue queue = host.module().getPlaylists();
        // Creates playlist old and taps it, so the playlist being deleted is the current one.
        User user = open().tap("Playlist: default").tap("Playlists").menu("New playlist").type("old")
                .press(DialogInterface.BUTTON_POSITIVE).tap("old");
        assertEquals("old", queue.getPlaylistFile().getName());

        user.hold("old").choose("Select").menu("Delete");
        // Delete first shows a confirming dialog, which is answered with the positive button.
        assertTrue(user.dialog().isShowing());
        user.press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(new File(queue.getDir(), "old").exists());
        // Once the current playlist is gone, the queue goes back to its default playlist file.
        assertEquals(queue.getDefaultPlaylistFile(), queue.getPlaylistFile());
    }

    @Test
    public void filesAreMadeRenamedCopiedMovedDeletedAndShared() throws Exception {
        File work = host.folder("work", "song.mp3", "notes.txt");
        host.viewer();
        User user = open().tap("Playlist: default").tap("SD card").tap("work");

        // New folder and New file take the name in a text dialog; the positive button creates the
        // entry in the open folder, and it is listed straight away.
        user.menu("New folder").type("sub").press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(new File(work, "sub").isDirectory());
        assertTrue(user.texts().contains("sub"));
        user.menu("New file").type("new.txt").press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(new File(work, "new.txt").isFile());

        user.hold("notes.txt").choose("Select").menu("Rename");
        // The rename field starts with only the base name selected, so for notes.txt the selection
        // stops before .txt and reads notes.
        EditText name = User.views(user.dialog().getWindow().getDecorView(), EditText.class).get(0);
        assertEquals("notes", name.getText().subSequence(name.getSelectionStart(), name.getSelectionEnd()).toString());
        user.type("renamed.txt").press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(new File(work, "renamed.txt").isFile());
        assertFalse(new File(work, "notes.txt").exists());

        // A copy pasted beside its original gets a " - copy" name; a cut one moves.
        user.hold("renamed.txt").choose("Select").menu("Copy").menu("Paste");
        assertTrue(new File(work, "renamed - copy.txt").isFile());
        assertTrue(new File(work, "renamed.txt").isFile());
        user.hold("renamed - copy.txt").choose("Select").menu("Cut").tap("sub").menu("Paste");
        assertTrue(new File(work, "sub/renamed - copy.txt").isFile());
        assertFalse(new File(work, "renamed - copy.txt").exists());

        // Back returns from sub to work before new.txt is deleted; the confirming message names
        // the file.
        user.back().hold("new.txt").choose("Select").menu("Delete");
        assertEquals("Delete new.txt?", shadowOf(user.dialog()).getMessage().toString());
        user.press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(new File(work, "new.txt").exists());

        user.hold("song.mp3").choose("Select").menu("Send");
        Intent sent = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(Uri.fromFile(new File(work, "song.mp3")), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        user.hold("song.mp3").choose("Select").menu("Open as").pick("Video");
        Intent viewed = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewed.getAction());
        assertEquals("video/*", viewed.getType());
        assertFalse(user.dialog().isShowing());

        // The test plays 600 ms before reading the dialog; sub holds one file, the pasted copy, so
        // the count reads Files: 1.
        user.hold("sub").choose("Select").menu("Properties");
        host.play(600);
        assertTrue(text(user).contains(new File(work, "sub").getAbsolutePath()));
        assertTrue(text(user), text(user).contains("Files: 1"));
    }

    /**
     * Joins the text of every TextView in the open dialog, one per line, so one contains check can
     * cover several views.
     */
    private static String text(User user) {
        StringBuilder text = new StringBuilder();
        for (TextView view : User.views(user.dialog().getWindow().getDecorView(), TextView.class)) text.append(view.getText()).append('\n');
        return text.toString();
    }

    @Test
    public void mistakesTheCodeChecksGiveTheFailureMessage() throws Exception {
        File work = host.folder("work", "song.mp3");
        User user = open().tap("Playlist: default").tap("SD card").tap("work");
        user.menu("New folder").type("sub").press(DialogInterface.BUTTON_POSITIVE);

        // A folder pasted into itself is refused and nothing is copied.
        user.hold("sub").choose("Select").menu("Copy").tap("sub").menu("Paste");
        // Besides the toast, the check on sub's listing shows nothing was written into it.
        assertEquals("Failed", ShadowToast.getTextOfLatestToast());
        assertEquals(0, new File(work, "sub").list().length);

        // reset clears the toasts seen so far, so the next check cannot pass on the earlier
        // Failed.
        ShadowToast.reset();
        // An empty folder name is refused with the same toast.
        user.back().menu("New folder").type("").press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void favouritesShowAmongTheRoots() throws Exception {
        host.folder("work", "song.mp3");
        // Favourite on a selected folder adds it to the root list that back shows; Remove from its
        // quick menu takes it off again.
        User user = open().tap("Playlist: default").tap("SD card").hold("work").choose("Select").menu("Favourite");
        user.back();
        assertTrue(user.texts().contains("work"));
        user.hold("work").choose("Remove");
        assertFalse(user.texts().contains("work"));
    }

    /** Which toolbar entries a selection offers. */
    @Test
    public void entriesFollowTheSelection() throws Exception {
        host.folder("work", "song.mp3", "notes.txt");
        // sub is made inside work, so work lists two files and one folder.
        host.folder("work/sub", "x.mp3");
        User user = open().tap("Playlist: default").tap("SD card").tap("work");
        // With nothing selected only these three entries show, in this order.
        assertEquals(Arrays.asList("New folder", "New file", "Settings"), overflow(user));
        user.hold("notes.txt").choose("Select");
        // A selected text file offers the file actions but not Add.
        assertTrue(overflow(user).containsAll(Arrays.asList("Rename", "Open as", "Send", "Delete", "Copy")));
        assertFalse(overflow(user).contains("Add"));
        // The selection now also holds sub; Rename and Favourite are not offered for it.
        user.hold("sub").choose("Select");
        List<String> two = overflow(user);
        assertTrue(two.containsAll(Arrays.asList("Cut", "Copy", "Delete", "Properties")));
        assertFalse(two.contains("Rename"));
        assertFalse(two.contains("Favourite"));
    }

    /**
     * Opens the toolbar overflow, lets it show through look, reads each entry title from the
     * ListView in the latest popup window, then hides the menu so the next call starts closed.
     */
    private static List<String> overflow(User user) throws InterruptedException {
        user.toolbar().showOverflowMenu();
        user.look();
        ListView list = User.views(shadowOf(user.host.app).getLatestPopupWindow().getContentView(), ListView.class).get(0);
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) entries.add(list.getAdapter().getItem(i).toString());
        user.toolbar().hideOverflowMenu();
        return entries;
    }

    @Test
    public void deleteRemovesTheShownImageNotTheOpenDocument() throws Exception {
        File docs = host.folder("docs", "song.mp3", "notes.txt");
        File picture = new File(docs, "pic.png");
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, 1), "png", picture);
        // After notes.txt is opened, tapping pic.png makes the image the selected one.
        User user = open().tap("Playlist: default").tap("SD card").tap("docs").tap("notes.txt")
                .tap("notes.txt").tap("pic.png");
        assertEquals(picture, host.module().getModel().getSelectedImage());
        // With the image showing, Delete targets it: the message names pic.png, and notes.txt
        // survives.
        user.menu("Delete");
        assertEquals("Delete pic.png?", shadowOf(user.dialog()).getMessage().toString());
        user.press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(picture.exists());
        assertTrue(new File(docs, "notes.txt").exists());
        // The deleted image no longer shows: only the cover behind the playlist is left.
        assertNull(host.module().getModel().getSelectedImage());
        assertEquals(1, User.views(user.activity.getWindow().getDecorView(), CoverImageView.class).size());
    }


    /**
     * Compares the alpha of the colour filter on the control button at index with 255; the cast
     * needs that button to carry a PorterDuffColorFilter.
     */
    private static boolean lit(User user, int index) {
        // Inactive buttons are tinted with a third of the icon colour's alpha.
        return Color.alpha(((PorterDuffColorFilter) user.button(index).getColorFilter()).getColor()) == 255;
    }

    @Test
    public void lyricsButtonShowsTheLyricsFileOrOffersToCreateIt() throws Exception {
        // Titles come from the metadata shadow, and lyrics are looked up as the title plus .txt in
        // a lyrics folder beside music, so Song has a file and Other does not.
        File music = host.folder("music", "song.mp3", "other.mp3");
        ShadowMediaMetadataRetriever.addMetadata(new File(music, "song.mp3").getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_TITLE, "Song");
        ShadowMediaMetadataRetriever.addMetadata(new File(music, "other.mp3").getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_TITLE, "Other");
        File lyrics = new File(host.folder("lyrics"), "Song.txt");
        try (java.io.FileWriter w = new java.io.FileWriter(lyrics)) {
            w.write("la la la");
        }
        User user = open().tap("Playlist: default").tap("SD card").tap("music").tap("song.mp3").look();
        // Button 8 is lit for a track that has a lyrics file, and clicking it shows the file's
        // text.
        assertTrue(lit(user, 8));
        user.button(8).performClick();
        user.look();
        assertTrue(user.texts().contains("la la la"));
        // Edit starts an intent with action LyricsScreen whose data path is the lyrics file; both
        // sides are made canonical because the paths can differ in form.
        user.menu("Edit");
        Intent editor = shadowOf(host.app).getNextStartedActivity();
        assertEquals("LyricsScreen", editor.getAction());
        assertEquals(lyrics.getCanonicalFile(), new File(editor.getData().getPath()).getCanonicalFile());

        // Back leaves the lyrics view, and the browser header leads to other.mp3 in the same
        // folder.
        user.back().tap("Playlist: default").tap("other.mp3").look();
        assertFalse(lit(user, 8));
        user.button(8).performClick();
        user.look();
        File created = new File(music, "../lyrics/Other.txt");
        assertEquals("Create " + created.getAbsolutePath() + "?", shadowOf(user.dialog()).getMessage().toString());
        user.press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(created.isFile());
        assertEquals(Uri.fromFile(created), shadowOf(host.app).getNextStartedActivity().getData());
    }

    @Test
    public void sleepDialogSetsTheTimer() throws Exception {
        host.folder("music", "song.mp3");
        User user = open().tap("Playlist: default").tap("SD card").tap("music").tap("song.mp3");
        // Button 9 is dimmed while no sleep timer is set.
        assertFalse(lit(user, 9));
        user.button(9).performClick();
        // Picking 15 minutes sets the sleep duration to 900000 ms.
        user.look().pick("15 minutes");
        assertEquals(15 * 60000L, host.module().getPlayer().getSleepDuration());
        // The side panel folds back after 4 s and shows the timer running.
        host.play(4500);
        assertTrue(lit(user, 9));
        user.button(9).performClick();
        // Picking Off sets the duration back to 0.
        user.look().pick("Off");
        assertEquals(0L, host.module().getPlayer().getSleepDuration());
    }
}
