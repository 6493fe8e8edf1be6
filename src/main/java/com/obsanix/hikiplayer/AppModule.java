/*
 * Builds and holds the app-wide objects, wiring each one in the constructor from the shared
 * preferences, storage directories and objects made earlier. The constructor runs once from the
 * application's onCreate, and the getters then hand out those same instances for the life of the
 * process. Covers and skins are cached under a folder on external storage, while playlists live in
 * the app's internal files directory. The app name chosen here also serves as the notification
 * channel id, and the debug flag decides whether a debug panel is created.
 */
package com.obsanix.hikiplayer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.Gravity;

import com.obsanix.dialogs.DebugPanel;
import com.obsanix.files.DebugLog;
import com.obsanix.hikiplayer.cover.Appearance;
import com.obsanix.hikiplayer.cover.CoverLoader;
import com.obsanix.hikiplayer.cover.EqualizerController;
import com.obsanix.hikiplayer.cover.MediaBrowser;
import com.obsanix.hikiplayer.cover.PlaybackController;
import com.obsanix.hikiplayer.cover.Settings;
import com.obsanix.hikiplayer.cover.TrackQueue;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public final class AppModule {

    /**
     * Default shared preferences, passed to the equalizer, settings, appearance and track queue so
     * all of them read and write the same store.
     */
    private final SharedPreferences prefs;

    /**
     * Data directory
     */
    private final File dataDir;

    /**
     * Is Pro app
     */
    private final boolean isPro;

    /**
     * Name of the app
     */
    private final String appName;

    /**
     * Whether debugging is enabled
     */
    private boolean debug;


    private final Settings settings;
    private final Appearance appearance;
    private final DebugLog logger;
    private final CoverLoader coverManager;
    private final EqualizerController equalizer;
    private final PlaybackController player;
    private final TrackQueue playlists;
    private final MediaBrowser model;
    private final NotificationHelper notifications;
    private final PlaybackIntents serviceController;
    /**
     * Built with Arrays.asList, so the list has a fixed size: callers can replace elements but
     * adding or removing throws UnsupportedOperationException.
     */
    private final List<WidgetProvider> widgetProviders;
    private final DebugPanel debugPanel;

    public AppModule(Context appContext) {
        this.prefs = PreferenceManager.getDefaultSharedPreferences(appContext);

        File dataRoot = Environment.getExternalStorageDirectory();
        // The app data folder sits at the root of external storage; the covers and skins caches
        // below are subfolders of it.
        this.dataDir = new File(dataRoot, "HikiPlayer");

        DebugPanel debugPanel = null;
        // the pro build is recognized by its package name
        this.isPro = "com.obsanix.hikiplayer.pro".contains("pro");
        this.appName = isPro ? "HikiPlayerPro" : "HikiPlayer";
        // The logger receives the app name and the debug value as it stands at this point.
        this.logger = new DebugLog(appName, debug, true);
        // Holds the three widget sizes, 4x2, 4x1 and 2x2, in that order.
        this.widgetProviders = Arrays.asList(
                new WidgetProvider.Widget4x2(),
                new WidgetProvider.Widget4x1(),
                new WidgetProvider.Widget2x2());

        this.equalizer = new EqualizerController(prefs, logger);
        this.serviceController = new PlaybackIntents(appContext);
        File coverCacheDir = new File(dataDir, "covers");
        this.settings = new Settings(coverCacheDir, prefs);
        File skinCacheDir = new File(dataDir, "skins");
        this.appearance = new Appearance(skinCacheDir, prefs);

        // Order matters: each constructor from here on takes objects built above it. The player
        // needs the settings and equalizer, the queue needs the player, the browser needs both,
        // and notifications need the browser.
        this.coverManager = new CoverLoader(logger, settings);
        this.player = new PlaybackController(appContext, logger, settings, equalizer);

        // init playlists
        File playlistCacheRoot = appContext.getFilesDir();
        // Playlists go under internal app storage (getFilesDir), unlike the covers and skins
        // caches on external storage.
        File playlistsCacheDir = new File(playlistCacheRoot, "playlists");
        this.playlists = new TrackQueue(playlistsCacheDir, prefs, logger, settings, player);

        // The browser gets the same debug and pro flags that were used above.
        this.model = new MediaBrowser(appContext, debug, isPro, serviceController, playlists, player, coverManager, settings);

        // appName is passed as the channel id, so notifications post to a channel named either
        // "HikiPlayer" or "HikiPlayerPro".
        this.notifications = new NotificationHelper(appContext, appName, serviceController, player, model);
        // The debug panel exists only when debug is set; otherwise getDebugPanel returns null.
        if (debug) {
            debugPanel = new DebugPanel(Gravity.CENTER_VERTICAL);
        }
        this.debugPanel = debugPanel;
    }

    public final String getAppName() {
        return appName;
    }

    public final DebugLog getLogger() {
        return logger;
    }

    /**
     * Returns the same fixed-size list on every call.
     */
    public final List<WidgetProvider> getWidgetProviders() {
        return widgetProviders;
    }

    public final EqualizerController getEqualizer() {
        return equalizer;
    }

    public final PlaybackIntents getServiceController() {
        return serviceController;
    }

    public final Settings getSettings() {
        return settings;
    }

    public final Appearance getAppearance() {
        return appearance;
    }

    public final CoverLoader getCoverManager() {
        return coverManager;
    }

    public final PlaybackController getPlayer() {
        return player;
    }

    public final TrackQueue getPlaylists() {
        return playlists;
    }

    public final MediaBrowser getModel() {
        return model;
    }

    public final NotificationHelper getNotifications() {
        return notifications;
    }

    public final DebugPanel getDebugPanel() {
        return debugPanel;
    }
}
