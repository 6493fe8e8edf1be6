package com.obsanix.hikiplayer;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Intent;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.ArrayList;
import java.util.List;

/**
 * The host's part in the tests: what Android does around the app and Robolectric leaves out.
 */
public final class Host {
    private static final List<MediaSession> sessions = new ArrayList<>();

    private Host() {}

    /** Every media file plays for a minute. */
    public static void mediaInfo() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    /** Runs the main looper until the background work of the browser has ended. */
    public static void settle(AppModule module) throws InterruptedException {
        int quiet = 0;
        for (int i = 0; i < 500 && quiet < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            quiet = module.getModel().isUpdating() ? 0 : quiet + 1;
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Keeps the media sessions as the system does. */
    @Implements(MediaSession.class)
    public static class Session extends ShadowMediaSession {
        @RealObject private MediaSession real;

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
