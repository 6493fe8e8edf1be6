/*
 * Checks the lyrics editor screen of MainActivity: it loads the file given as the intent's data,
 * saves edits as UTF-8 on back, and reports a failed save with a toast. The file's modification
 * time is set to a known value, so an untouched file can be told from a rewritten one.
 */
package com.obsanix.hikiplayer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.obsanix.hikiplayer.App;
import com.obsanix.hikiplayer.pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LyricsScreenTest {
    private final App app = (App) RuntimeEnvironment.getApplication();

    /** Opens the editor as Navigator.openLyricsEditor does. */
    private ActivityController<MainActivity> open(File file) {
        // Action LyricsScreen with a file Uri as data; setup brings the activity to resumed.
        return Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)
                .setAction("LyricsScreen").setData(Uri.fromFile(file))).setup();
    }

    private static EditText editor(ActivityController<MainActivity> screen) {
        return Views.first(screen.get().getWindow().getDecorView(), EditText.class);
    }

    @Test
    public void editorShowsTheLyricsAndBackSavesAChange() throws Exception {
        File file = new File(app.getCacheDir(), "lyrics.txt");
        Files.write(file.toPath(), "Sakura さくら".getBytes(StandardCharsets.UTF_8));
        // This time stamp is the marker that the first back must leave unchanged.
        file.setLastModified(1000000L);

        // Unchanged text: back leaves the file alone.
        ActivityController<MainActivity> screen = open(file);
        assertEquals("Sakura さくら", editor(screen).getText().toString());
        screen.get().onBackPressed();
        assertEquals(1000000L, file.lastModified());

        // A change kept through a recreation (rotation) is saved as UTF-8 on back.
        screen = open(file);
        editor(screen).setText("Hana はな");
        // recreate destroys and rebuilds the activity, and the edited text must survive it.
        screen.recreate();
        assertEquals("Hana はな", editor(screen).getText().toString());
        screen.get().onBackPressed();
        assertEquals("Hana はな", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        // No toast at all, so the save raised no alert.
        assertNull(ShadowToast.getLatestToast());

        // A file that can't be written (its folder is a file) gives the failure alert.
        screen = open(new File(file, "lyrics.txt"));
        editor(screen).setText("Tori");
        screen.get().onBackPressed();
        assertEquals(app.getString(R.string.alertFailed), ShadowToast.getTextOfLatestToast());
    }
}
