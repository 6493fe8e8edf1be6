/*
 * Holds the player's user settings as properties backed by SharedPreferences, each one read and
 * written through a delegate built by the preference helpers. Every accessor hands its delegate a
 * fixed entry of the delegates array, so that array and the accessors must stay in step. The
 * constructor builds all delegates first and then, if any legacy key is present, copies the legacy
 * values over through the setters and deletes those keys. ScrobblingMode turns a playback change
 * into a broadcast intent for the chosen scrobbler, or into null when nothing is to be sent.
 */
package com.obsanix.hikiplayer.cover;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import kotlin.TuplesKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.ReadWriteProperty;
import kotlin.reflect.KProperty;


import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.obsanix.files.PrettyPrinter;
import com.obsanix.prefs.PreferencesKt;
import com.obsanix.ui.AppInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class Settings {
    /**
     * Not stored in preferences; kept only as passed to the constructor.
     */
    private final File coversDir;
    private final ReadWriteProperty favoritePaths;
    private final ReadWriteProperty currentPath;
    private final ReadWriteProperty lyricsPath;
    private final ReadWriteProperty coverDownloadFilename;
    private final ReadWriteProperty showAllDirs;
    private final ReadWriteProperty showHiddenFiles;
    private final ReadWriteProperty skipShortFiles;
    private final ReadWriteProperty playlistTags;
    private final ReadWriteProperty fadeInOut;
    private final ReadWriteProperty scrobbling;
    private final ReadWriteProperty searchUrl;

    /**
     * Delegate metadata, indexed by every getter and setter below (0 favoritePaths through 10
     * searchUrl). Reordering or inserting entries shifts those indices and wires accessors to the
     * wrong property.
     */
    static final KProperty[] delegates = new KProperty[]{Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(Settings.class), "favoritePaths", "getFavoritePaths()Ljava/util/Set;")), Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(Settings.class), "currentPath", "getCurrentPath()Ljava/lang/String;")), Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(Settings.class), "lyricsPath", "getLyricsPath()Ljava/lang/String;")), Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(Settings.class), "coverDownloadFilename", "getCoverDownloadFilename()Ljava/lang/String;")), Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(Settings.class), "showAllDirs", "getShowAllDirs()Z")), Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(Settings.class), "showHiddenFiles", "getShowHiddenFiles()Z")), Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(Settings.class), "skipShortFiles", "getSkipShortFiles()Z")), Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(Settings.class), "playlistTags", "getPlaylistTags()Z")), Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(Settings.class), "fadeInOut", "getFadeInOut()Z")), Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(Settings.class), "scrobbling", "getScrobbling()Lcom/obsanix/hikiplayer/model/Behavior$Scrobbling;")), Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(Settings.class), "searchUrl", "getSearchUrl()Ljava/lang/String;"))};

    /**
     * Each mode builds the broadcast for its own receiver; the base buildIntent returns null, and
     * Off keeps it, so null stands for no broadcast.
     */
    public static enum ScrobblingMode {
        Off("Off"),
        SLS("Simple Last.fm Scrobbling")  {
            @Override
            public Intent buildIntent(Context ctx, String artist, String album, String title, long duration, boolean state, boolean paused) {
                Intrinsics.checkNotNullParameter(ctx, "ctx");
                Intrinsics.checkNotNullParameter(artist, "artist");
                Intrinsics.checkNotNullParameter(album, "album");
                Intrinsics.checkNotNullParameter(title, "title");
                // Only calls with state true yield an intent, with paused mapped to state extra 3
                // and playing to 0; with state false this mode returns null.
                if (state) {
                    return new Intent("com.adam.aslfms.notify.playstatechanged").putExtra("state", paused ? 3 : 0).putExtra("app-name", AppInfo.INSTANCE.getAppLabel(ctx)).putExtra("app-package", ctx.getPackageName()).putExtra("artist", artist).putExtra("album", album).putExtra("track", title).putExtra("duration", duration);
                }
                return null;
            }
        },
        ScrobbleDroid("ScrobbleDroid")  {
            @Override
            public Intent buildIntent(Context ctx, String artist, String album, String title, long duration, boolean state, boolean paused) {
                Intrinsics.checkNotNullParameter(ctx, "ctx");
                Intrinsics.checkNotNullParameter(artist, "artist");
                Intrinsics.checkNotNullParameter(album, "album");
                Intrinsics.checkNotNullParameter(title, "title");
                // Builds an intent on every call and carries state as the playing flag; paused is
                // not read here, so only state tells playing from stopped.
                return new Intent("net.jjc1138.android.scrobbler.action.MUSIC_STATUS").putExtra("playing", state).putExtra("artist", artist).putExtra("album", album).putExtra("track", title).putExtra("secs", duration);
            }
        };
        
        /**
         * Display label, kept separate from the constant name.
         */
        private final String title;

        ScrobblingMode(String title) {
            Intrinsics.checkNotNullParameter(title, "title");
            this.title = title;
        }


        public final String getTitle() {
            return this.title;
        }

        public Intent buildIntent(Context ctx, String artist, String album, String title, long duration, boolean state, boolean paused) {
            Intrinsics.checkNotNullParameter(ctx, "ctx");
            Intrinsics.checkNotNullParameter(artist, "artist");
            Intrinsics.checkNotNullParameter(album, "album");
            Intrinsics.checkNotNullParameter(title, "title");
            return null;
        }
    }

    /**
     * Delegates must all be assigned before the migration below, because the setters it calls
     * write through them.
     */
    public Settings(File coversDir, SharedPreferences prefs) {
        Intrinsics.checkNotNullParameter(coversDir, "coversDir");
        Intrinsics.checkNotNullParameter(prefs, "prefs");
        this.coversDir = coversDir;
        // Calls ending in 6 supply their own default value, as for lyricsPath or fadeInOut; those
        // ending in 7 leave the default value, like the key and the last flag, to the helper.
        favoritePaths = PreferencesKt.stringSetPreference$default(prefs, null, null, false, 7, null);
        currentPath = PreferencesKt.stringPreference$default(prefs, null, null, false, 7, null);
        lyricsPath = PreferencesKt.stringPreference$default(prefs, "../lyrics/<title>.txt", null, false, 6, null);
        coverDownloadFilename = PreferencesKt.stringPreference$default(prefs, "cover", null, false, 6, null);
        showAllDirs = PreferencesKt.booleanPreference$default(prefs, false, null, false, 7, null);
        showHiddenFiles = PreferencesKt.booleanPreference$default(prefs, false, null, false, 7, null);
        skipShortFiles = PreferencesKt.booleanPreference$default(prefs, false, null, false, 7, null);
        playlistTags = PreferencesKt.booleanPreference$default(prefs, true, null, false, 6, null);
        fadeInOut = PreferencesKt.booleanPreference$default(prefs, true, null, false, 6, null);
        // Until a mode is chosen, scrobbling is Off, which builds no intent.
        scrobbling = PreferencesKt.enumPreference$default(prefs, ScrobblingMode.Off, null, false, 6, null);
        // Address of the picture search that album-art download asks.
        searchUrl = PreferencesKt.stringPreference$default(prefs, "https://www.googleapis.com/customsearch/v1", null, false, 6, null);
        // Legacy keys: finding any one of them runs the whole migration, and all of them are
        // removed once it finishes.
        List<String> old = CollectionsKt.listOf("current_path", "lyrics_path", "cover_download_filename", "show_hidden_files", "skip_short_files", "playlist_tags", "fade_in_out");
        boolean oldFound = false;
        // Stops at the first legacy key found; which key is found makes no difference.
        for (String key : old) {
            if (prefs.contains(key)) {
                oldFound = true;
                break;
            }
        }
        // Migrate settings stored under the old preference keys, then drop those keys
        if (oldFound) {
            // Each legacy value goes through its setter, so it lands in the delegate-backed entry;
            // a legacy key that is absent falls back to the literal given in its getString or
            // getBoolean call.
            String value = prefs.getString("current_path", "");
            Intrinsics.checkNotNullExpressionValue(value, "prefs.getString(\"current_path\", \"\")");
            setCurrentPath(value);
            // Same literal as the lyricsPath default above, so a missing legacy key leaves a
            // migrated user with the value a new one gets; the cover filename, playlist tags and
            // fade fallbacks match their defaults the same way.
            value = prefs.getString("lyrics_path", "../lyrics/<title>.txt");
            Intrinsics.checkNotNullExpressionValue(value, "prefs.getString(\"lyrics_path\", LYRICS_PATH_DEF)");
            setLyricsPath(value);
            value = prefs.getString("cover_download_filename", "cover");
            Intrinsics.checkNotNullExpressionValue(value, "prefs.getString(\"cover_d…ER_DOWNLOAD_FILENAME_DEF)");
            setCoverDownloadFilename(value);
            setShowHiddenFiles(prefs.getBoolean("show_hidden_files", false));
            setSkipShortFiles(prefs.getBoolean("skip_short_files", false));
            setPlaylistTags(prefs.getBoolean("playlist_tags", true));
            setFadeInOut(prefs.getBoolean("fade_in_out", true));
            String favorites = prefs.getString("favorites", "");
            Intrinsics.checkNotNullExpressionValue(favorites, "prefs.getString(\"favorites\", \"\")");
            // Legacy favorites were one string joined with the platform path separator; with ':'
            // as on Android, "/music:/music/rock:" splits into "/music", "/music/rock" and an
            // empty piece, and the empty piece is dropped below.
            String pathSeparator = File.pathSeparator;
            Intrinsics.checkNotNullExpressionValue(pathSeparator, "File.pathSeparator");
            // Limit 0 splits on every separator.
            List<String> pieces = StringsKt.split(favorites, new String[]{pathSeparator}, false, 0);
            List<String> nonEmptyPaths = new ArrayList<>();
            for (String path : pieces) {
                if (path.length() > 0) {
                    nonEmptyPaths.add(path);
                }
            }
            // toSet also collapses repeated paths, so "/a:/a" gives one entry.
            setFavoritePaths(CollectionsKt.toSet(nonEmptyPaths));
            // Set to true for every migrated install; no legacy key holds this setting.
            setShowAllDirs(true);
            // Keys are removed only after every value has been copied, so the reads above still
            // see the legacy data; once the removal is applied, none of the listed keys remain, so
            // this migration does not run again.
            SharedPreferences.Editor editor = prefs.edit();
            for (String oldKey : old) {
                editor.remove(oldKey);
            }
            editor.apply();
        }
    }

    public final File getCoversDir() {
        return this.coversDir;
    }

    @Override
    public String toString() {
        // Lists seven values; showAllDirs, fadeInOut, scrobbling and searchUrl are not included.
        return PrettyPrinter.INSTANCE.formatCall(this, TuplesKt.to("currentPath", getCurrentPath()), TuplesKt.to("lyricsPath", getLyricsPath()), TuplesKt.to("coverDownloadFilename", getCoverDownloadFilename()), TuplesKt.to("showHiddenFiles", Boolean.valueOf(getShowHiddenFiles())), TuplesKt.to("skipShortFiles", Boolean.valueOf(getSkipShortFiles())), TuplesKt.to("playlistTags", Boolean.valueOf(getPlaylistTags())), TuplesKt.to("favoritePaths", getFavoritePaths()));
    }

    /**
     * Each accessor goes through its delegate using the matching delegates index.
     * Setters reject null before storing.
     */
    public final Set<String> getFavoritePaths() {
        return (Set) this.favoritePaths.getValue(this, delegates[0]);
    }

    public final void setScrobbling(ScrobblingMode scrobblingMode) {
        Intrinsics.checkNotNullParameter(scrobblingMode, "<set-?>");
        this.scrobbling.setValue(this, delegates[9], scrobblingMode);
    }

    public final void setCurrentPath(String path) {
        Intrinsics.checkNotNullParameter(path, "<set-?>");
        this.currentPath.setValue(this, delegates[1], path);
    }

    /**
     * Stores the given set after the null check; the migration passes one with empty paths already
     * dropped.
     */
    public final void setFavoritePaths(Set<String> paths) {
        Intrinsics.checkNotNullParameter(paths, "<set-?>");
        this.favoritePaths.setValue(this, delegates[0], paths);
    }

    /**
     * Boxes the flag because the delegates hold objects; a primitive needs no null check.
     */
    public final void setShowAllDirs(boolean show) {
        this.showAllDirs.setValue(this, delegates[4], Boolean.valueOf(show));
    }

    public final String getCurrentPath() {
        return (String) this.currentPath.getValue(this, delegates[1]);
    }

    public final void setLyricsPath(String pattern) {
        Intrinsics.checkNotNullParameter(pattern, "<set-?>");
        this.lyricsPath.setValue(this, delegates[2], pattern);
    }

    public final void setShowHiddenFiles(boolean show) {
        this.showHiddenFiles.setValue(this, delegates[5], Boolean.valueOf(show));
    }

    public final String getLyricsPath() {
        return (String) this.lyricsPath.getValue(this, delegates[2]);
    }

    public final void setCoverDownloadFilename(String filename) {
        Intrinsics.checkNotNullParameter(filename, "<set-?>");
        this.coverDownloadFilename.setValue(this, delegates[3], filename);
    }

    public final void setSkipShortFiles(boolean skip) {
        this.skipShortFiles.setValue(this, delegates[6], Boolean.valueOf(skip));
    }

    public final String getCoverDownloadFilename() {
        return (String) this.coverDownloadFilename.getValue(this, delegates[3]);
    }

    public final void setPlaylistTags(boolean enabled) {
        this.playlistTags.setValue(this, delegates[7], Boolean.valueOf(enabled));
    }

    public final void setFadeInOut(boolean enabled) {
        this.fadeInOut.setValue(this, delegates[8], Boolean.valueOf(enabled));
    }

    /**
     * Unboxes the stored Boolean; a null coming back from the delegate would throw here.
     */
    public final boolean getShowAllDirs() {
        return ((Boolean) this.showAllDirs.getValue(this, delegates[4])).booleanValue();
    }

    public final boolean getShowHiddenFiles() {
        return ((Boolean) this.showHiddenFiles.getValue(this, delegates[5])).booleanValue();
    }

    public final boolean getSkipShortFiles() {
        return ((Boolean) this.skipShortFiles.getValue(this, delegates[6])).booleanValue();
    }

    public final boolean getPlaylistTags() {
        return ((Boolean) this.playlistTags.getValue(this, delegates[7])).booleanValue();
    }

    public final boolean getFadeInOut() {
        return ((Boolean) this.fadeInOut.getValue(this, delegates[8])).booleanValue();
    }

    /**
     * Holds Off until setScrobbling stores another mode.
     */
    public final ScrobblingMode getScrobbling() {
        return (ScrobblingMode) this.scrobbling.getValue(this, delegates[9]);
    }

    /**
     * Returns the address set in the constructor until setSearchUrl stores another.
     */
    public final String getSearchUrl() {
        return (String) this.searchUrl.getValue(this, delegates[10]);
    }

    public final void setSearchUrl(String url) {
        Intrinsics.checkNotNullParameter(url, "<set-?>");
        this.searchUrl.setValue(this, delegates[10], url);
    }
}
