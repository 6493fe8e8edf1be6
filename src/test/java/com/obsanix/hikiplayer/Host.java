package com.obsanix.hikiplayer;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.widget.RemoteViews;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The host's part in the tests: what Android does around the app and Robolectric leaves out.
 */
public final class Host {
    private static final List<MediaSession> sessions = new ArrayList<>();

    public final App app = (App) RuntimeEnvironment.getApplication();
    private ServiceController<PlaybackService> service;

    /** Every media file plays for a minute. */
    public Host() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    public AppModule module() {
        return app.getModule();
    }

    /**
     * Runs the main looper, starts PlaybackService with the intents the app sent it, and waits
     * until the app's background work has ended.
     */
    public void settle() throws InterruptedException {
        int quiet = 0;
        for (int i = 0; i < 500 && quiet < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                if (service == null) service = Robolectric.buildService(PlaybackService.class).create();
                service.withIntent(intent).startCommand(0, 0);
                quiet = 0;
            }
            Thread.sleep(10);
            quiet = module().getModel().isUpdating() || working() ? 0 : quiet + 1;
        }
    }

    /** Whether another thread runs the app's code: a load, a tag or cover read, a search. */
    private static boolean working() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey() == Thread.currentThread()) continue;
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().startsWith("com.obsanix.")) return true;
            }
        }
        return false;
    }

    /** Makes empty media files in a folder of the device's storage. */
    public File folder(String name, String... files) throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), name);
        dir.mkdirs();
        for (String file : files) new File(dir, file).createNewFile();
        return dir;
    }

    /** The app's process starting again. */
    public void restart() throws InterruptedException {
        app.onCreate();
        settle();
    }

    /** Another app on the device that views and receives files of any type. */
    public void viewer() throws IntentFilter.MalformedMimeTypeException {
        ComponentName viewer = new ComponentName("com.example.viewer", "com.example.viewer.Viewer");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
        for (String action : new String[]{Intent.ACTION_VIEW, Intent.ACTION_SEND}) {
            IntentFilter filter = new IntentFilter(action);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataType("*/*");
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, filter);
        }
    }

    /** The system sending a pending intent of the app. */
    public void send(PendingIntent intent) throws Exception {
        intent.send();
        settle();
    }

    /** Lets the clock run, as playback does. */
    public void play(long ms) throws InterruptedException {
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        settle();
    }

    /** The metadata the system holds for the app's media session. */
    public static MediaMetadata metadata() {
        return ((Session) Shadow.extract(sessions.get(sessions.size() - 1))).metadata;
    }

    /** Keeps the media sessions and their metadata as the system does. */
    @Implements(MediaSession.class)
    public static class Session extends ShadowMediaSession {
        @RealObject private MediaSession real;
        private MediaMetadata metadata;

        @Implementation
        protected void setMetadata(MediaMetadata metadata) {
            this.metadata = metadata;
            reflector(SessionReflector.class, real).setMetadata(metadata);
        }

        @Implementation
        protected void setCallback(MediaSession.Callback callback, Handler handler) {
            sessions.add(real);
            reflector(SessionReflector.class, real).setCallback(callback, handler);
        }

        @Resetter
        public static void reset() {
            sessions.clear();
            ShadowMediaSession.reset();
        }
    }

    @ForType(MediaSession.class)
    interface SessionReflector {
        @Direct
        void setCallback(MediaSession.Callback callback, Handler handler);

        @Direct
        void setMetadata(MediaMetadata metadata);
    }

    /** Applies a provider's views to each of its widgets, as the system does. */
    @Implements(AppWidgetManager.class)
    public static class Widgets extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    /** Hands a controller's media button to the session that owns its token, as the system does. */
    @Implements(MediaController.class)
    public static class Controller extends ShadowMediaController {
        @RealObject private MediaController real;

        @Implementation
        protected boolean dispatchMediaButtonEvent(KeyEvent event) {
            for (MediaSession session : sessions) {
                if (session.getSessionToken().equals(real.getSessionToken())) {
                    MediaSession.CallbackStub stub = ReflectionHelpers.getField(session, "mCbStub");
                    stub.onMediaButtonFromController(real.getPackageName(), Process.myPid(), Process.myUid(),
                            new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, event));
                    return true;
                }
            }
            return false;
        }
    }
}
