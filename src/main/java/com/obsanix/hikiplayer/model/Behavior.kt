/*
 * Exposes behavior preferences and keeps favorite folders as one string of absolute paths joined
 * by File.pathSeparator. addFavorites and removeFavorites each read that string, split it, change
 * the list, drop duplicates and empty entries, and write it back, so paths stay in the order they
 * were first added. getFavoriteFiles and isFavorite read the string fresh on every call and keep
 * only paths that currently exist as directories. The Scrobbling enum builds the broadcast intent
 * an external scrobbling app expects for each track state, or null when nothing is to be sent.
 */
package com.obsanix.hikiplayer.model

import android.content.Context
import android.content.Intent
import com.obsanix.tools.app.AppInfo
import com.obsanix.tools.preference.BooleanPreference
import com.obsanix.tools.preference.EnumPreference
import com.obsanix.tools.preference.StringPreference
import com.obsanix.tools.util.ToStringHelper
import java.io.File
import java.io.Serializable

class Behavior(ctx: Context) {
    private val favorites = StringPreference(ctx, "favorites", "")

    val lyricsPath = StringPreference(ctx, "lyrics_path", "../lyrics/<title>.txt")
    val coverDownloadFilename = StringPreference(ctx, "cover_download_filename", "cover")
    val showHiddenFiles = BooleanPreference(ctx, "show_hidden_files", false)
    val skipShortFiles = BooleanPreference(ctx, "skip_short_files", false)
    val playlistTags = BooleanPreference(ctx, "playlist_tags", true)
    val fadeInOut = BooleanPreference(ctx, "fade_in_out", true)
    val scrobbling = EnumPreference(ctx, "scrobbling", Scrobbling.Off, Scrobbling.values())
    val currentPath = StringPreference(ctx, "current_path", "")

    /**
     * On Android, where pathSeparator is ":", stored "/a:/b" plus [/b, /c] becomes "/a:/b:/c". An
     * empty stored string splits to one empty entry, which the filter removes.
     */
    fun addFavorites(dirs: List<File>) {
        val arr = favorites().split(File.pathSeparator)
        favorites(
                (arr + dirs.map { it.absolutePath }).distinct()
                        .filter { it.isNotEmpty() }.joinToString(File.pathSeparator))
    }

    /**
     * Paths are compared as exact absolute-path strings, and minus drops every occurrence of each
     * given path; paths that are not stored are ignored.
     */
    fun removeFavorites(dirs: List<File>) {
        val arr = favorites().split(File.pathSeparator)
        favorites(
                (arr - dirs.map { it.absolutePath }).distinct()
                        .filter { it.isNotEmpty() }.joinToString(File.pathSeparator))
    }

    /**
     * File equality compares path strings, so a file given by a relative or differently written
     * path does not match a stored absolute one. A stored folder that no longer exists is not
     * reported as a favorite.
     */
    fun isFavorite(f: File): Boolean {
        return getFavoriteFiles().contains(f)
    }

    /**
     * Hits the file system once per stored path on every call.
     */
    fun getFavoriteFiles(): List<File> {
        return favorites.invoke().split(File.pathSeparator)
                .filter { it.isNotEmpty() }.map { File(it) }
                .filter { it.exists() && it.isDirectory }
    }

    override fun toString(): String {
        return ToStringHelper.ReflectionToString.format(this,
                "currentPath=${currentPath()}",
                "lyricsPath=${lyricsPath()}",
                "coverDownloadFilename=${coverDownloadFilename()}",
                "showHiddenFiles=${showHiddenFiles()}",
                "skipShortFiles=${skipShortFiles()}",
                "playlistTags=${playlistTags()}",
                "favorites=${favorites()}")
    }


    /**
     * Off has no override, so it gets the base getIntent and sends nothing.
     */
    enum class Scrobbling(val title: String) : Serializable {
        Off("Off"),
        SLS("Simple Last.fm Scrobbling") {
            override fun getIntent(
                    ctx: Context,
                    artist: String, album: String, title: String, length: Long, playing: Boolean, paused: Boolean
            ): Intent? {
                // Nothing is broadcast unless playing is true; paused only selects the state extra.
                return if (playing)
                    Intent("com.adam.aslfms.notify.playstatechanged")
                            .putExtra("state", when (paused) {
                                true -> 3; else -> 0
                            })
                            .putExtra("app-name", AppInfo.instance.appName(ctx))
                            .putExtra("app-package", ctx.getPackageName())
                            .putExtra("artist", artist)
                            .putExtra("album", album)
                            .putExtra("track", title)
                            .putExtra("duration", length)
                else null
            }
        },
        ScrobbleDroid("ScrobbleDroid") {
            override fun getIntent(
                    ctx: Context,
                    artist: String, album: String, title: String, length: Long, playing: Boolean, paused: Boolean
            ): Intent? {
                // Always returns an intent, with playing sent as an extra; paused is not used.
                return Intent("net.jjc1138.android.scrobbler.action.MUSIC_STATUS")
                        .putExtra("playing", playing)
                        .putExtra("artist", artist).putExtra("album", album).putExtra("track", title)
                        .putExtra("secs", length)
            }
        };

        /**
         * Default for constants without an override: no intent.
         */
        open fun getIntent(
                ctx: Context,
                artist: String,
                album: String,
                title: String,
                length: Long,
                playing: Boolean,
                paused: Boolean
        ): Intent? {
            return null
        }
    }
}
