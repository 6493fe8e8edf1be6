/*
 * Robolectric tests that drive the album-art page end to end. Each test writes picture files,
 * starts a separate search process over them, plays a tagged track, opens the page from the
 * playlist menu and checks what the page shows, where the chosen cover is written and how failures
 * end. The search process is killed after each test. The last test uses a bare socket that answers
 * only when the test writes, so the page can be checked mid-search.
 */
package com.obsanix.hikiplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.widget.ImageView;

import com.obsanix.hikiplayer.ui.MainActivity;
import com.obsanix.ui.SpinnerDrawable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/** Album-art download against the picture-search stand-in of stubs/. */
@RunWith(RobolectricTestRunner.class)
public class AlbumArtTest {
    /**
     * host.module() gives access to the app's settings, model and service controller.
     */
    private final Host host = new Host();
    private Process search;

    /** Starts the stand-in on a free loopback port with a folder of pictures, as the README does. */
    private void search(File pictures) throws Exception {
        // Runs stubs/AlbumArtSearch.java as a single-file source program under the test's own JVM,
        // passing the picture folder.
        search = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/AlbumArtSearch.java", "0",
                pictures.getAbsolutePath()).redirectErrorStream(true).start();
        // Blocks until the process prints its first line and uses it as the search URL; stderr is
        // merged into the same stream, so an early error line would be read instead.
        String address = new BufferedReader(new InputStreamReader(search.getInputStream())).readLine();
        host.module().getSettings().setSearchUrl(address);
    }

    @After
    public void stop() {
        // Null when a test never starts a search, as in the test without an album tag.
        if (search != null) search.destroy();
    }

    private static File picture(File dir, String name, int width, int height) throws Exception {
        File file = new File(dir, name);
        // Writes a blank image of the given size, PNG if the name ends in png and JPEG otherwise;
        // the page later shows these sizes as labels.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), name.endsWith("png") ? "png" : "jpg", file);
        return file;
    }

    /** Plays a tagged track, opens its album in the playlist and asks for album art there. */
    private User downloadFor(String artist, String album) throws Exception {
        // The song file is empty; its artist and album come only from the metadata registered for
        // its absolute path.
        File dir = host.folder("album", "song.mp3");
        String path = new File(dir, "song.mp3").getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_ARTIST, artist);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_ALBUM, album);
        User player = new User(host, new Intent(host.app, MainActivity.class))
                .tap("Playlist: default").tap("SD card").tap("album").tap("song.mp3").back().back().back();
        player.tap("album").menu("Download album art");
        // The page runs in another MainActivity: the player starts it with an intent whose action
        // names the page, and the test builds that activity from the captured intent.
        Intent page = shadowOf(player.activity).getNextStartedActivity();
        assertEquals("AlbumPage", page.getAction());
        return new User(host, Robolectric.buildActivity(MainActivity.class, page).setup().get());
    }

    @Test
    public void aTappedPictureBecomesTheCover() throws Exception {
        File pictures = Files.createTempDirectory("pictures").toFile();
        // Two names hold the artist and album in some letter case and the third does not; only the
        // first two are expected in the grid.
        picture(pictures, "Band Live front.png", 300, 300);
        picture(pictures, "band live back.jpg", 640, 480);
        picture(pictures, "Other.png", 50, 50);
        search(pictures);

        User page = downloadFor("Band", "Live");
        assertTrue(page.texts().containsAll(java.util.Arrays.asList("Band\nLive", "300x300", "640x480")));
        assertFalse(page.texts().contains("50x50"));
        // Tapping a size label saves that picture, and the page finishes right away.
        page.tap("300x300");
        assertTrue(page.activity.isFinishing());

        // The cover keeps the picture's PNG type and full 300-pixel width.
        File cover = new File(host.folder("album"), "cover.png");
        assertTrue(cover.isFile());
        assertEquals(300, ImageIO.read(cover).getWidth());
        // After the service's next pending intent is sent, the model's cover is expected to be the
        // saved file.
        host.send(host.module().getServiceController().nextIntent());
        assertEquals(cover, host.module().getModel().getCover().getFile());
    }

    @Test
    public void aCoverThatCannotGoInTheFolderGoesToTheCoversFolder() throws Exception {
        File pictures = Files.createTempDirectory("pictures").toFile();
        picture(pictures, "Band Live.jpg", 100, 80);
        search(pictures);
        // Points the cover name into a subfolder the album folder lacks; the expected file lands
        // in the covers folder, named from artist and album joined by an underscore, with the
        // picture's jpg extension.
        host.module().getSettings().setCoverDownloadFilename("missing/cover");

        downloadFor("Band", "Live").tap("100x80");
        assertTrue(ImageIO.read(new File(host.module().getSettings().getCoversDir(), "Band_Live.jpg")).getWidth() == 100);
    }

    @Test
    public void noMatchOrNoAlbumTagGivesTheFailureAlertAndCloses() throws Exception {
        File pictures = Files.createTempDirectory("pictures").toFile();
        picture(pictures, "Band Live.png", 10, 10);
        search(pictures);

        // Neither term matches any picture name, so the page should toast Failed and finish
        // without any tap.
        User page = downloadFor("Nobody", "Nothing");
        assertEquals("Failed", ShadowToast.getTextOfLatestToast());
        assertTrue(page.activity.isFinishing());
    }

    @Test
    public void aTrackWithoutAnAlbumTagIsNotSearched() throws Exception {
        // No search process is started and no URL is set; an empty album tag alone must end the
        // page with the failure toast.
        User page = downloadFor("Band", "");
        assertEquals("Failed", ShadowToast.getTextOfLatestToast());
        assertTrue(page.activity.isFinishing());
    }

    @Test
    public void aSpinnerShowsWhileTheSearchRunsAndAFailedSearchCloses() throws Exception {
        // Backlog 1 on loopback: the page's request connects but gets no answer until the test
        // writes one, so the search is still running when the page is first checked.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            host.module().getSettings().setSearchUrl("http://127.0.0.1:" + silent.getLocalPort() + "/customsearch/v1");
            User page = downloadFor("Band", "Live");
            ImageView spinner = null;
            // The spinner is found by its drawable type, searching every ImageView in the window.
            for (ImageView view : User.views(page.activity.getWindow().getDecorView(), ImageView.class)) {
                if (view.getDrawable() instanceof SpinnerDrawable) spinner = view;
            }
            assertTrue(spinner != null);
            assertFalse(page.activity.isFinishing());
            try (Socket answer = silent.accept()) {
                // A 500 reply with an empty body; closing the socket at the end of the try block
                // ends the response.
                answer.getOutputStream().write("HTTP/1.1 500 Error\r\nContent-Length: 0\r\n\r\n".getBytes());
            }
            page.look();
            assertEquals("Failed", ShadowToast.getTextOfLatestToast());
            assertTrue(page.activity.isFinishing());
        }
    }
}
