package com.obsanix.hikiplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.obsanix.hikiplayer.cover.PlaybackController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class PlaybackServiceTest {

    @Test
    public void playIntentPlaysThePlaylistAndPostsTheNotification() throws Exception {
        Host.mediaInfo();
        App app = (App) RuntimeEnvironment.getApplication();
        File music = new File(app.getCacheDir(), "music");
        music.mkdirs();
        new File(music, "a.mp3").createNewFile();
        new File(music, "b.mp3").createNewFile();
        File playlists = new File(app.getFilesDir(), "playlists");
        playlists.mkdirs();
        try (FileWriter w = new FileWriter(new File(playlists, "default"))) {
            w.write(music.getAbsolutePath() + "\na.mp3\nb.mp3\n");
        }
        app.onCreate();
        AppModule module = app.getModule();
        Host.settle(module);
        assertEquals(2, module.getPlaylists().getTracks().size());

        Robolectric.buildService(PlaybackService.class, shadowOf(module.getServiceController().playIntent()).getSavedIntent())
                .create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        Host.settle(module);

        assertEquals(PlaybackController.PlaybackState.Playing, module.getPlayer().getState());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification(121212));
    }
}
