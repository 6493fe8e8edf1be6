package com.obsanix.hikiplayer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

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

/**
 * Builds and owns the app-wide objects, passing each one the objects it depends on.
 */
public final class AppModule {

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


    private final Settings coverCache;
    private final Appearance skinCache;
    private final DebugLog logger;
    private final CoverLoader coverManager;
    private final EqualizerController settings;
    private final PlaybackController player;
    private final TrackQueue playlists;
    private final MediaBrowser model;
    private final NotificationHelper notifications;
    private final PlaybackIntents serviceController;
    private final List<WidgetProvider> widgetProviders;
    private final DebugPanel memoryCache;

    public AppModule(Context appContext) {
        this.prefs = PreferenceManager.getDefaultSharedPreferences(appContext);

        // Covers and skins live in a folder on shared external storage, while playlists go in the
        // app's private files directory.
        File dataRoot = Environment.getExternalStorageDirectory();
        this.dataDir = new File(dataRoot, "HikiPlayer");

        DebugPanel debugPanel = null;
        // the pro build is recognized by its package name
        this.isPro = "com.obsanix.hikiplayer.pro".contains("pro");
        // appName is also passed to NotificationHelper as the notification channel id, so renaming
        // it registers a new channel.
        this.appName = isPro ? "HikiPlayerPro" : "HikiPlayer";
        this.logger = new DebugLog(appName, debug, true);
        // Three widget sizes in a fixed order. Arrays.asList gives a fixed-size list, so add or
        // remove on it throws.
        this.widgetProviders = Arrays.asList(
                (WidgetProvider) new WidgetProvider.Widget4x2(),
                (WidgetProvider) new WidgetProvider.Widget4x1(),
                (WidgetProvider) new WidgetProvider.Widget2x2());

        SharedPreferences prefs = this.prefs;
        this.settings = new EqualizerController(prefs, logger);
        this.serviceController = new PlaybackIntents(appContext);
        File coverCacheDir = new File(dataDir, "covers");
        SharedPreferences prefs2 = this.prefs;
        this.coverCache = new Settings(coverCacheDir, prefs2);
        File skinCacheDir = new File(dataDir, "skins");
        SharedPreferences prefs3 = this.prefs;
        this.skinCache = new Appearance(skinCacheDir, prefs3);

        // Order matters: each constructor from here on takes objects built above it. The player
        // needs the cover cache and equalizer, the queue needs the player, the browser needs both,
        // and notifications need the browser.
        this.coverManager = new CoverLoader(logger, coverCache);
        this.player = new PlaybackController(appContext, logger, coverCache, settings);

        // init playlists
        File playlistCacheRoot = appContext.getFilesDir();
        File playlistsCacheDir = new File(playlistCacheRoot, "playlists");
        SharedPreferences prefs4 = this.prefs;
        this.playlists = new TrackQueue(playlistsCacheDir, prefs4, logger, coverCache, player);

        this.model = new MediaBrowser(appContext, debug, isPro, serviceController, playlists, player, coverManager, coverCache);

        this.notifications = new NotificationHelper(appContext, appName, serviceController, player, model);
        // The debug panel exists only when debug is set; otherwise getMemoryCache returns null.
        if (debug) {
            debugPanel = new DebugPanel(16);
        }
        this.memoryCache = debugPanel;
    }

    public final String getAppName() {
        return appName;
    }

    public final DebugLog getLogger() {
        return logger;
    }

    public final List<WidgetProvider> getWidgetProviders() {
        return widgetProviders;
    }

    public final EqualizerController getSettings() {
        return settings;
    }

    public final PlaybackIntents getServiceController() {
        return serviceController;
    }

    public final Settings getCoverCache() {
        return coverCache;
    }

    public final Appearance getSkinCache() {
        return skinCache;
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

    public final DebugPanel getMemoryCache() {
        return memoryCache;
    }
}
