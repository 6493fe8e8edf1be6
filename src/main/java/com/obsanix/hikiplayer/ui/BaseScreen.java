/*
 * Abstract base for the app's screens: the constructor takes shared services from the AppModule
 * once and keeps them in final fields that subclasses reach through protected getters, and it
 * builds a separate IconFactory for each screen. The lifecycle hooks log a verbose trace and then
 * act on the shared services. onResume posts a task to the model that calls onRender, onPause
 * cancels model work and clears cover views, and onLowMemory evicts cached covers. Subclasses
 * supply createRootView and may override the render, key, back and save hooks. setupToolbar styles
 * a toolbar with a white back arrow whose click ends the activity.
 */
package com.obsanix.hikiplayer.ui;

import androidx.core.view.ViewCompat;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.obsanix.files.DebugLog;
import com.obsanix.dialogs.DebugPanel;
import com.obsanix.hikiplayer.AppModule;
import com.obsanix.hikiplayer.PlaybackIntents;
import com.obsanix.hikiplayer.cover.Appearance;
import com.obsanix.hikiplayer.cover.CoverLoader;
import com.obsanix.hikiplayer.cover.EqualizerController;
import com.obsanix.hikiplayer.cover.MediaBrowser;
import com.obsanix.hikiplayer.cover.PlaybackController;
import com.obsanix.hikiplayer.cover.Settings;
import com.obsanix.hikiplayer.cover.TrackQueue;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public abstract class BaseScreen {
    @NonNull private final AppModule module;
    @NonNull private final Navigator navigator;
    @NonNull private final MainActivity activity;
    /**
     * Kept exactly as passed in; null when there is no earlier state to restore.
     */
    @Nullable private final Bundle savedState;
    /**
     * Refers to the same object as activity, so getActivity and getActivityContext return the same
     * instance.
     */
    @NonNull private final MainActivity activityContext;
    @NonNull private final Resources resources;
    @NonNull private final DebugLog logger;
    @NonNull private final MediaBrowser model;
    @NonNull private final DebugPanel debugPanel;
    @NonNull private final Settings settings;
    @NonNull private final Appearance appearance;
    /**
     * Built per screen from the activity and the shared appearance, unlike the other services,
     * which come ready-made from the module.
     */
    @NonNull private final IconFactory iconRenderer;
    /**
     * Has no getter; only onPause and onLowMemory use it.
     */
    @NonNull private final CoverLoader coverLoader;
    @NonNull private final EqualizerController preferences;
    @NonNull private final PlaybackController playback;
    @NonNull private final TrackQueue playlists;
    @NonNull private final PlaybackIntents playbackIntents;

    public BaseScreen(@NonNull AppModule module, @NonNull Navigator navigator, @NonNull MainActivity activity, @Nullable Bundle savedState) {
        this.module = module;
        this.navigator = navigator;
        this.activity = activity;
        this.savedState = savedState;
        this.activityContext = activity;
        // Read once here, so later changes to the activity's resources are not seen through
        // getResources.
        this.resources = this.activity.getResources();
        this.logger = module.getLogger();
        this.model = module.getModel();
        this.debugPanel = module.getDebugPanel();
        this.settings = module.getSettings();
        this.appearance = module.getAppearance();
        this.iconRenderer = new IconFactory(this.activityContext, this.appearance);
        this.coverLoader = module.getCoverManager();
        this.preferences = module.getEqualizer();
        this.playback = module.getPlayer();
        this.playlists = module.getPlaylists();
        this.playbackIntents = module.getServiceController();
    }

    @NonNull
    protected final Navigator getNavigator() {
        return this.navigator;
    }

    @NonNull
    protected final MainActivity getActivity() {
        return this.activity;
    }

    @NonNull
    protected final MainActivity getActivityContext() {
        return this.activityContext;
    }

    @NonNull
    protected final Resources getResources() {
        return this.resources;
    }

    @NonNull
    protected final DebugLog getLogger() {
        return this.logger;
    }

    @NonNull
    protected final MediaBrowser getModel() {
        return this.model;
    }

    @NonNull
    protected final DebugPanel getDebugPanel() {
        return this.debugPanel;
    }

    @NonNull
    protected final Settings getSettings() {
        return this.settings;
    }

    @NonNull
    protected final Appearance getAppearance() {
        return this.appearance;
    }

    @NonNull
    protected final IconFactory getIconRenderer() {
        return this.iconRenderer;
    }

    @NonNull
    protected final EqualizerController getPreferences() {
        return this.preferences;
    }

    @NonNull
    protected final PlaybackController getPlayback() {
        return this.playback;
    }

    @NonNull
    protected final TrackQueue getPlaylists() {
        return this.playlists;
    }

    @NonNull
    protected final PlaybackIntents getPlaybackIntents() {
        return this.playbackIntents;
    }

    @NonNull
    public abstract View createRootView();

    /**
     * The base version only writes a verbose trace; subclasses override it to react to the intent.
     */
    public void onNewIntent(@Nullable Intent intent) {
        DebugLog logger = this.logger;
        if (logger.isVerbose()) {
            // A fresh Throwable captures the current call stack for callerTag; this work is
            // skipped unless verbose logging is on.
            String callerTag = logger.callerTag(new Throwable());
            Thread thread = Thread.currentThread();
            String name = thread.getName();
            Log.d(logger.getTag(), callerTag + " " + name + " onNewIntent");
        }
    }

    public void onResume() {
        DebugLog logger = this.logger;
        if (logger.isVerbose()) {
            String callerTag = logger.callerTag(new Throwable());
            Thread thread = Thread.currentThread();
            String name = thread.getName();
            Log.d(logger.getTag(), callerTag + " " + name + " onResume");
        }
        // Re-renders the screen whenever the model reports an update
        final class RenderModelTask implements Function0<Unit> {
            @Override
            public Unit invoke() {
                DebugLog taskLogger = getLogger();
                if (taskLogger.isVerbose()) {
                    // Reads isUpdating only for the log text; rendering happens whatever its
                    // value.
                    String message = "render model.isUpdating=" + getModel().isUpdating();
                    String callerTag = taskLogger.callerTag(new Throwable());
                    Thread thread = Thread.currentThread();
                    String name = thread.getName();
                    Log.d(taskLogger.getTag(), callerTag + " " + name + " " + message);
                }
                onRender();
                return Unit.INSTANCE;
            }
        }
        // Rendering goes through the model instead of calling onRender directly, so onRender runs
        // when the model invokes the task.
        this.model.post(new RenderModelTask());
    }

    public void onPause() {
        DebugLog logger = this.logger;
        if (logger.isVerbose()) {
            String callerTag = logger.callerTag(new Throwable());
            Thread thread = Thread.currentThread();
            String name = thread.getName();
            Log.d(logger.getTag(), callerTag + " " + name + " onPause");
        }
        // Pairs with the post in onResume and cancels the model work that was started there.
        this.model.cancel();
        // Drops the cover views held by the loader while this screen is hidden.
        this.coverLoader.clearCoverViews();
    }

    /**
     * Empty by default; subclasses override it to redraw from the model.
     */
    public void onRender() {
    }

    public void onLowMemory() {
        DebugLog logger = this.logger;
        if (logger.isVerbose()) {
            String callerTag = logger.callerTag(new Throwable());
            Thread thread = Thread.currentThread();
            String name = thread.getName();
            Log.d(logger.getTag(), callerTag + " " + name + " onLowMemory");
        }
        // Frees every cached cover to release memory.
        this.coverLoader.evictAll();
    }

    protected final void setupToolbar(@NonNull Toolbar toolbar) {
        // Uses a fresh drawable rather than the cached one, so the fixed white set here is
        // never changed by refreshAppearance.
        AnimatedDrawable navIconDrawable = this.iconRenderer.createDrawable(Icon.Arrow, this.iconRenderer.getIconSize(Icon.Arrow));
        navIconDrawable.setColor(Color.WHITE);
        toolbar.setNavigationIcon(navIconDrawable);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ends the activity only when shouldFinishOnBack returns false; with the default
                // of false, tapping the arrow closes the activity.
                if (!shouldFinishOnBack()) {
                    getActivity().finish();
                }
            }
        });
        Resources resources = toolbar.getResources();
        // Converts 6dp to whole pixels by adding 0.5 and truncating: at density 2.0, 6*2+0.5 =
        // 12.5 gives 12 px.
        ViewCompat.setElevation(toolbar, (float) ((int) (6 * resources.getDisplayMetrics().density + 0.5f)));
        toolbar.setBackgroundColor(Color.DKGRAY);
    }

    /**
     * Returning false means the key is not consumed here.
     */
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        return false;
    }

    public boolean shouldFinishOnBack() {
        return false;
    }

    /**
     * Empty by default; subclasses write their own state into outState.
     */
    public void onSaveState(@NonNull Bundle outState) {
    }
}
