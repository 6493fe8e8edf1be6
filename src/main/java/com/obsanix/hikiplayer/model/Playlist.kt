/*
 * Keeps the track list of the current playlist and the play order over it, held as two lists of
 * indices into tracks: originalQueue in list order and shuffledQueue with the current track first
 * and the rest shuffled. queuePosition points into whichever queue the shuffle flag selects.
 * rebuildQueue refills both queues around a given track and runs whenever the track, repeat mode,
 * shuffle flag or list changes, while skip moves the position and wraps by rebuilding. load reads
 * a saved playlist file and merges newly chosen files, and save writes the list back as directory
 * lines followed by file names. Shuffle, repeat, mode, current track key, playlist name and
 * playback position are kept in preferences, so they outlast the instance.
 */
package com.obsanix.hikiplayer.model

import com.obsanix.hikiplayer.AppConfig
import com.obsanix.hikiplayer.AppLog
import com.obsanix.tools.preference.BooleanPreference
import com.obsanix.tools.preference.EnumPreference
import com.obsanix.tools.preference.IntPreference
import com.obsanix.tools.preference.StringPreference
import com.obsanix.tools.util.CommonUtils
import com.obsanix.tools.util.IoUtils
import com.obsanix.tools.util.ToStringHelper
import android.content.Context
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.io.Serializable
import java.util.Collections
import java.util.Random

/**
 * behavior supplies the showHiddenFiles setting used when walking chosen directories.
 */
class Playlist(ctx: Context, private val behavior: Behavior) {
    /**
     * Decides which indices originalQueue holds: every track, the current track's album, or the
     * current track alone.
     */
    enum class RepeatMode : Serializable {
        All, Album, File,
    }

    private val random = Random()
    /**
     * Both queues hold indices into tracks, not tracks, and skip does nothing unless the two
     * queues are the same size.
     */
    private var originalQueue = listOf<Int>()
    private var shuffledQueue = listOf<Int>()
    /**
     * Indexes activeQueue rather than tracks; clear sets it to -1, which makes currentTrack an
     * empty Track.
     */
    private var queuePosition = -1
    private val repeatModePref = EnumPreference(ctx, "repeatMode", RepeatMode.All, RepeatMode.values())
    private val repeatPref = BooleanPreference(ctx, "repeat", false)
    private val shufflePref = BooleanPreference(ctx, "shuffle", false)
    private val trackPref = StringPreference(ctx, "track", "")
    private val playlistPref = StringPreference(ctx, "playlist", "default")
    private val playbackPositionPref = IntPreference(ctx, "playbackPosition", 0)
    val playlistsDir = File(ctx.filesDir, "playlists")
    /**
     * Always uses the preference's default name, while namedPlaylistFile follows the name last set
     * by load.
     */
    val playlistFile = File(playlistsDir, playlistPref.defaultValue)
    var tracks = listOf<Track>()
        private set

    /** skip後も現在のトラックが変わらなかった場合にtrue */
    var stuck = false
        private set
    /**
     * Track requested to play after the current one; skip jumps to it when its index is in the
     * active queue and then resets it to an empty Track.
     */
    var nextTrack = Track()

    val isRepeat get() = repeatPref.value
    val isShuffle get() = shufflePref.value
    val repeatMode get() = repeatModePref.value
    val playbackPosition get() = playbackPositionPref.value
    val namedPlaylistFile get() = File(playlistsDir, playlistPref.value)
    /**
     * A two-step lookup: queuePosition selects an entry of the active queue, and that entry is the
     * index into tracks; any miss gives an empty Track.
     */
    val currentTrack: Track get() = tracks.getOrNull(findQueuePosition()) ?: Track()
    /**
     * Parent directories of all tracks in list order, each listed once.
     */
    val albumDirs get() = tracks.map { it.file.parentFile }.distinct()
    val playlistFiles
        get() = playlistsDir.listFiles()?.filter { it.isFile }.orEmpty()
            .sortedWith(AppConfig.fileComparator())
    /**
     * True only on the final queue entry with repeat off; the position is compared with
     * originalQueue's size, which equals shuffledQueue's after every rebuild.
     */
    val isLastTrack get() = !isRepeat && !currentTrack.isEmpty && queuePosition == originalQueue.count() - 1
    private val activeQueue get() = if (isShuffle) shuffledQueue else originalQueue

    fun getTracksInAlbum(albumDir: File) =
        tracks.filter { it.albumDir == albumDir }

    fun selectTrack(track: Track) {
        rebuildQueue(track)
    }

    fun removeTracks(tracksToRemove: List<Track>) {
        //値で判定
        tracks = tracks.minus(tracksToRemove)
        // Rebuilt around the last remaining track because the indices in the old queues no longer
        // match the shortened list; the list is then written to the named playlist file.
        tracks.lastOrNull()?.let {
            rebuildQueue(it)
        }
        save()
    }

    fun saveCurrentTrackPref() {
        // The key combines path and start offset so that cue tracks sharing one audio file stay
        // distinct; load matches it to find the track to resume.
        trackPref.value = trackKey(currentTrack)
    }

    fun clear() {
        tracks = emptyList()
        queuePosition = -1
        originalQueue = emptyList()
        shuffledQueue = emptyList()
    }

    /**
     * Jumps to nextTrack if it is queued, otherwise steps once in the given direction, and wraps
     * past either end by rebuilding the queue; it does nothing while there is no current track or
     * the queues differ in size.
     */
    fun skip(forward: Boolean) {
        val current = currentTrack
        if (!current.isEmpty && originalQueue.isNotEmpty() && originalQueue.size == shuffledQueue.size) {
            val nextQueuePos =
                if (nextTrack.isEmpty) -1 else activeQueue.indexOf(tracks.indexOf(nextTrack))

            // 次のトラックがキューに無い場合は単に次へ進む
            queuePosition = if (nextQueuePos !in 0..originalQueue.size - 1) {
                // The coerce pulls a stray position back into the queue before stepping, so a
                // position of -1 becomes 0 and then 1 when moving forward.
                queuePosition.coerceIn(0, originalQueue.size - 1) + (if (forward) 1 else -1)
            } else {
                nextQueuePos
            }
            nextTrack = Track()

            // キュー範囲外ならキューを作り直す
            if (queuePosition !in 0..originalQueue.size - 1) {
                // Wrapping restarts from the opposite end of the old queue and rebuilds around
                // that track, which in shuffle mode deals a fresh order with that track first.
                queuePosition = if (forward) 0 else originalQueue.size - 1
                rebuildQueue(currentTrack)

                // If the rebuilt start is still the previous track, one more step is taken; with a
                // single entry, as in File mode, the track cannot change and stuck becomes true.
                if (currentTrack == current && originalQueue.size > 1) {
                    queuePosition = if (forward) 1 else originalQueue.size - 2
                }
            }

            // フリーズを検知
            stuck = currentTrack == current
        }
    }

    fun setRepeatMode(value: RepeatMode) {
        repeatModePref.value = value
        // The mode decides which indices originalQueue holds, so the queue is rebuilt around the
        // current track.
        rebuildQueue(currentTrack)
    }

    fun setRepeat(value: Boolean) {
        repeatPref.value = value
    }

    fun setShuffle(value: Boolean) {
        // The position indexes the other queue once the flag flips, so the queue is rebuilt
        // around the track that was current.
        val track = currentTrack
        shufflePref.value = value
        rebuildQueue(track)
    }

    fun setPlaybackPosition(value: Int) {
        playbackPositionPref.value = value
    }

    private fun findQueuePosition(): Int {
        // Returns the index into tracks at queuePosition, or -1 when the position is outside the
        // active queue.
        return activeQueue.getOrNull(queuePosition) ?: -1
    }

    private fun trackKey(track: Track): String {
        // For example, a cue track starting at 90000 ms in /m/a.flac gives "/m/a.flac:90000" where
        // the path separator is a colon.
        return track.file.absolutePath + File.pathSeparator + track.startMs
    }

    override fun toString(): String {
        return ToStringHelper.format(
            this,
            "shufflePref=${shufflePref.value}",
            "repeatPref=${repeatPref.value}",
            "repeatModePref=${repeatModePref.value}",
            "currentTrack=$currentTrack",
            "playbackPosition=${playbackPositionPref.value}",
            "name=${playlistPref.value}",
            "track=${trackPref.value}",
            "tracks.size=${tracks.size}",
            "queuePosition=$queuePosition",
            "queueOriginal=$originalQueue",
            "queueShuffled=$shuffledQueue",
            "playlists=$playlistFiles",
            "nextTrack=$nextTrack"
        )
    }

    /**
     * Does nothing for an empty track or an empty list, leaving the old queues and position in
     * place.
     */
    private fun rebuildQueue(track: Track) {
        if (!track.isEmpty && tracks.isNotEmpty()) {
            // track がリストに無い場合は 0 を使う
            val currentPlayingIndex = tracks.indexOf(track).coerceAtLeast(0)
            AppLog.d("shuffle", track, currentPlayingIndex)

            // originalQueue を構築
            originalQueue = when (repeatMode) {
                RepeatMode.All -> tracks.indices.toList()
                RepeatMode.File -> listOf(currentPlayingIndex)
                // Keeps every index whose track is in the same album as track, in list order;
                // tracks [A1, B1, A2] rebuilt around A2 give [0, 2] and, without shuffle, position
                // 1.
                RepeatMode.Album -> tracks.indices.filter { tracks[it].isSameAlbum(track) }
            }

            // シャッフルキューを構築
            shuffledQueue = listOf(currentPlayingIndex) + originalQueue
                .filter { it != currentPlayingIndex }
                .toMutableList()
                .also { Collections.shuffle(it, random) }

            // キューのインデックス位置を計算
            queuePosition =
                (if (isShuffle) 0 else originalQueue.indexOf(currentPlayingIndex))
                    .coerceAtLeast(0)
        }
    }

    /**
     * Writes to the file named by the playlist preference; a directory line is written only when a
     * track's album directory differs from the previous track's, so grouping follows list order,
     * and cue tracks add five tab-separated fields after the name.
     */
    private fun save() {
        AppLog.d("save start")
        if (!playlistsDir.exists()) {
            IoUtils.ensureDirectory(playlistsDir)
        }
        CommonUtils.tryIgnore {
            BufferedWriter(FileWriter(File(playlistsDir, playlistPref.value))).use { writer ->
                var prevDir = AppConfig.emptyFile()
                tracks.forEach { track ->
                    // 同じアルバムが連続してパスの保存を省略
                    if (prevDir != track.albumDir) {
                        prevDir = track.albumDir
                        writer.write(prevDir.absolutePath)
                        writer.newLine()
                    }
                    // ファイル名
                    writer.write(track.file.name)
                    if (track.hasCueRange) {
                        writer.write("\t")
                        writer.write(track.cueTitle)
                        writer.write("\t")
                        writer.write(track.cueArtist)
                        writer.write("\t")
                        writer.write(track.cueAlbum)
                        writer.write("\t")
                        writer.write(track.startMs.toString())
                        writer.write("\t")
                        writer.write(track.endMs.toString())
                    }
                    writer.newLine()
                }
            }
        }
        AppLog.d("save end")
    }

    /**
     * Clears all state and switches the playlist preference to file's name before reading, so
     * later saves go to that name inside playlistsDir. Saved tracks are read only when isResumed
     * is true, and lastTrack is used only when selectedFiles is non-empty.
     */
    fun load(file: File, isResumed: Boolean, selectedFiles: List<File>, lastTrack: Track?) {
        AppLog.d("load.start")
        IoUtils.ensureDirectory(playlistsDir)
        IoUtils.ensureFile(playlistFile)
        clear()
        playlistPref.value = file.name

        // プレイリストファイルを読み込み
        if (isResumed && file.exists() && file.isFile) {
            tracks = readTracks(file)
            val saveTrackPref = trackPref.value
            val saveTrack =
                if (saveTrackPref.isNotEmpty() && saveTrackPref != trackKey(Track())) {
                    tracks.firstOrNull { trackKey(it) == saveTrackPref }
                        ?: tracks.lastOrNull()
                } else {
                    tracks.lastOrNull()
                }
            if (saveTrack != null) {
                rebuildQueue(saveTrack)
            }
        }

        // ファイル一覧を読み込み
        if (selectedFiles.isNotEmpty()) {
            // Collects the audio files referenced by cue sheets among the selections, so those
            // files are not also listed as whole-file tracks.
            val cueAudioFiles = HashSet<File>()
            // 追加されたファイルを読み込み
            val addedList = ArrayList<Track>().apply {
                selectedFiles.forEach {
                    addAll(collectTracks(it, behavior.showHiddenFiles.value, cueAudioFiles))
                }
            }
            // distinct keeps the first occurrence, so tracks already in the playlist keep their
            // place and re-added duplicates are dropped.
            val allList = tracks.plus(addedList).distinct()
            // cueの範囲を持つトラックはcueAudioFilesに含まれていてもok
            tracks = allList.filter { it.hasCueRange || !cueAudioFiles.contains(it.file) }
            save()

            if (tracks.isNotEmpty()) {
                // 保存しておいたファイルを優先
                if (lastTrack != null) {
                    rebuildQueue(lastTrack)
                }
                if (currentTrack.isEmpty) {
                    // Reached only when lastTrack is null or gives no current track; shuffle then
                    // starts from a random track and normal order from the first.
                    rebuildQueue(if (isShuffle) tracks[random.nextInt(tracks.size)] else tracks.first())
                }
            }
        }
        AppLog.d("load end")
    }

    /**
     * Parses the format save writes, line by line: a line starting with "/" sets the directory for
     * the names that follow, and other lines give a name plus optional cue fields; lines with a
     * field count other than 1 or 6 are skipped.
     */
    private fun readTracks(file: File): List<Track> = ArrayList<Track>().apply {
        AppLog.d("loadTracks start")
        var dir = ""
        IoUtils.readTextLinesWithCache(file) {
            AppLog.d("loadTracks", it)
            if (it.startsWith("/")) {
                // ディレクトリ名の場合
                dir = it
            } else if (it.isEmpty()) {
                // 空行の場合
            } else {
                // Tab is the field separator, and File.pathSeparator is accepted when no tab
                // is present, as files written before used it.
                val split = it.split(if (it.contains("\t")) "\t" else File.pathSeparator)
                val trackFile = File(dir, split[0])
                when (split.count()) {
                    1 -> {
                        add(Track(trackFile))
                    }
                    // The six fields are name, title, artist, album, start and end, in the order
                    // save writes them; a start or end that fails to parse becomes 0 or
                    // Int.MAX_VALUE.
                    6 -> {
                        val title = split[1]
                        val artist = split[2]
                        val album = split[3]
                        val startMs = split[4].toIntOrNull() ?: 0
                        val endMs = split[5].toIntOrNull() ?: Int.MAX_VALUE
                        add(Track(trackFile, title, artist, album, startMs, endMs))
                    }
                }
            }
        }
        AppLog.d("loadTracks end")
    }

    /**
     * Directories are walked depth first in case-insensitive name order, skipping hidden entries
     * unless showHiddenFiles is set; cue sheets give their tracks and record their audio files in
     * cueAudioFiles, audio and video files give one whole-file track, and other types give
     * nothing.
     */
    private fun collectTracks(file: File, showHiddenFiles: Boolean, cueAudioFiles: MutableSet<File>): List<Track> =
        when (FileType.fromFile(file)) {
            FileType.Dir -> file.listFiles()
                ?.filter { it.exists() && (showHiddenFiles || !it.isHidden) }
                .orEmpty()
                .sortedWith(NameComparator())
                .flatMap { collectTracks(it, showHiddenFiles, cueAudioFiles) }
            FileType.Cue -> CueSheet(file).let {
                cueAudioFiles.addAll(it.audioFiles())
                it.tracks()
            }
            FileType.Audio, FileType.Video -> {
                listOf(Track(file))
            }
            else -> {
                emptyList()
            }
        }

    /**
     * Compares names after lower-casing them with the default locale, so "b.mp3" sorts after
     * "A.mp3".
     */
    class NameComparator : Comparator<File> {
        override fun compare(o1: File, o2: File) =
            compareValues(o1.name.toLowerCase(), o2.name.toLowerCase())
    }
}
