/*
 * Keeps a playlist of tracks and a play-order queue of indices into it, kept either in list order
 * or shuffled with one chosen track first. Shuffle, repeat, repeat mode, the playlist name, the
 * playback position and a text description of the last track are held in SharedPreferences through
 * delegates, while the queue lives only in memory and is rebuilt by shuffleAround. load reads the
 * playlist file, adds scanned media and cue sheet tracks, writes the list back and then builds the
 * queue. skipTrack moves through the active queue and rebuilds it when it runs past either end.
 * Wherever both are checked, the player's track is used before the queue's own current track.
 */
package com.obsanix.hikiplayer.cover

import android.content.SharedPreferences
import com.obsanix.files.DebugLog
import com.obsanix.files.FileUtils
import com.obsanix.files.LoggerHolder
import com.obsanix.files.PrettyPrinter
import com.obsanix.prefs.booleanPreference
import com.obsanix.prefs.enumPreference
import com.obsanix.prefs.intPreference
import com.obsanix.prefs.stringPreference
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.util.Locale
import java.util.Random

class TrackQueue(
    val dir: File,
    prefs: SharedPreferences,
    private val log: DebugLog,
    private val behavior: Settings,
    private val player: PlaybackController
) {
    /**
     * All queues every track, Album only tracks whose dir matches the anchor track's dir, and File
     * only the anchor track itself.
     */
    enum class RepeatMode { All, Album, File }

    private val random = Random()
    private var repeatMode by prefs.enumPreference(RepeatMode.All)
    /**
     * Both queues hold indices into tracks; queueShuffled has the same indices as queueOriginal
     * but with the anchor first, and queuePosition indexes whichever queue is active.
     */
    private var queueOriginal: List<Int> = emptyList()
    private var queueShuffled: List<Int> = emptyList()
    private var queuePosition = -1
    private var shuffle by prefs.booleanPreference()
    private var repeat by prefs.booleanPreference()
    /**
     * Absolute path and startPos joined by a tab, as built by describeTrack; load matches it to
     * find the track to resume.
     */
    private var track by prefs.stringPreference()
    private val defaultPlaylistName = "default"
    /**
     * Stored under the key "playlist"; by default it names the same file as defaultPlaylistFile.
     */
    private var name by prefs.stringPreference(default = defaultPlaylistName, key = "playlist")
    var playbackPosition: Int by prefs.intPreference()
    var tracks: List<Track> = emptyList()
        private set
    val defaultPlaylistFile = File(dir, defaultPlaylistName)

    var currentTrack: Track? = null
    private var trackUnchanged = false

    val isShuffle: Boolean
        get() = shuffle
    val isRepeat: Boolean
        get() = repeat
    val isTrackUnchanged get() = trackUnchanged
    /**
     * Checks against queueOriginal's size, which equals the shuffled queue's size whenever the
     * anchor track is in the original queue.
     */
    val isLastInQueue get() = !repeat && queuePosition == queueOriginal.size - 1
    val playlistFile get() = File(dir, name)
    /**
     * Distinct album directories in playlist order; tracks without a dir are dropped.
     */
    val trackFiles get() = tracks.mapNotNull { it.dir }.distinct()
    private val queue get() = if (shuffle) queueShuffled else queueOriginal
    /**
     * Gives -1 when queuePosition is outside the queue, so findCurrentTrack then returns null.
     */
    private val trackIndex: Int get() = queue.getOrElse(queuePosition) { -1 }

    fun currentRepeatMode() = repeatMode
    fun findCurrentTrack() = tracks.getOrNull(trackIndex)
    fun getTracksInAlbum(albumDir: File) = tracks.filter { it.dir == albumDir }

    fun syncWithPlayer() {
        track = describeTrack(player.track ?: findCurrentTrack())
    }

    fun toggleRepeat() {
        repeat = !repeat
    }

    fun toggleShuffle() {
        shuffle = !shuffle
        // Rebuilding puts the playing track at position 0 of the shuffled queue, or at its own
        // place in the original queue.
        reshuffleAroundPlayer()
    }

    fun cycleRepeatMode() {
        repeatMode = when (repeatMode) {
            RepeatMode.All -> RepeatMode.Album
            RepeatMode.Album -> RepeatMode.File
            RepeatMode.File -> RepeatMode.All
        }
        // The mode decides which tracks are in the queue, so the queue is rebuilt at once.
        reshuffleAroundPlayer()
    }

    fun reset() {
        tracks = emptyList()
        queuePosition = -1
        queueOriginal = emptyList()
        queueShuffled = emptyList()
    }

    /**
     * With 5 tracks and the anchor at index 3 in mode All, queueOriginal is [0,1,2,3,4],
     * queueShuffled is 3 followed by 0,1,2,4 in random order, and the position is 3, or 0 with
     * shuffle on. A track missing from tracks anchors on index 0. On an empty list, nothing
     * changes.
     */
    fun shuffleAround(track: Track) {
        if (tracks.isNotEmpty()) {
            val newTrackIndex = tracks.indexOf(track).coerceAtLeast(0)
            log.d { "shuffleAround $track $newTrackIndex" }

            queueOriginal = when (currentRepeatMode()) {
                RepeatMode.All -> tracks.indices.toList()
                // Compares against the passed track, not against tracks[newTrackIndex].
                RepeatMode.Album -> tracks.indices.filter { tracks[it].isSameDir(track) }
                RepeatMode.File -> listOf(newTrackIndex)
            }
            // Subtracting the anchor keeps it from appearing twice in the shuffled queue.
            queueShuffled = listOf(newTrackIndex) +
                    (queueOriginal - newTrackIndex).shuffled(random)
            queuePosition = if (shuffle) 0 else queueOriginal.indexOf(newTrackIndex).coerceAtLeast(0)
        }
    }

    private fun reshuffleAroundPlayer() {
        (player.track ?: findCurrentTrack())?.let {
            shuffleAround(it)
        }
    }

    fun removeTracks(tracksToRemove: List<Track>) {
        // The queue is rebuilt around the last remaining track before the list is saved.
        tracks -= tracksToRemove
        tracks.lastOrNull()?.let {
            shuffleAround(it)
        }
        save()
    }

    /**
     * For a null track this yields an empty path, a tab and "null", which load treats as nothing
     * saved.
     */
    private fun describeTrack(track: Track?) = "${track?.file?.absolutePath ?: ""}\t${track?.startPos}"

    private fun save() {
        log.d { "save start" }
        if (!dir.exists()) FileUtils.makeDirs(dir)
        LoggerHolder.tryIgnore {
            // Writes a directory line whenever a track's dir differs from the previous one, then
            // one file name per line; ranged tracks add five tab-separated fields, giving the six
            // fields readTracks expects. The local dir shadows the class property inside this
            // block.
            BufferedWriter(FileWriter(File(dir, name))).use { w ->
                var dir: File? = null
                for (track in tracks) {
                    if (dir != track.dir) {
                        dir = track.dir
                        // A null dir writes an empty line, which readTracks skips.
                        w.write(dir?.absolutePath ?: "")
                        w.newLine()
                    }
                    w.write(track.file.name)
                    if (track.hasRange()) {
                        w.write("\t")
                        w.write(track.artist)
                        w.write("\t")
                        w.write(track.album)
                        w.write("\t")
                        w.write(track.title)
                        w.write("\t")
                        w.write(track.startPos.toString())
                        w.write("\t")
                        w.write(track.endPos.toString())
                    }
                    w.newLine()
                }
            }
        }
        log.d { "save end" }
    }

    /**
     * reset comes first, so a file that is missing or not read leaves the list empty. Only adding
     * files rewrites the playlist.
     */
    fun load(file: File, loadExisting: Boolean, filesToAdd: List<File>, currentTrack: Track?) {
        log.d { "load.start" }
        FileUtils.makeDirs(dir)
        FileUtils.createFile(defaultPlaylistFile)
        reset()
        name = file.name
        var recoveredTrack: Track? = null
        if (loadExisting && file.exists() && file.isFile) {
            tracks = readTracks(file)
            val savedTrackPath = track
            // An empty or null-track description, or one with no match, falls back to the last
            // track in the file.
            recoveredTrack = tracks.takeIf { savedTrackPath.isNotEmpty() && savedTrackPath != describeTrack(null) }
                ?.firstOrNull { describeTrack(it) == savedTrackPath } ?: tracks.lastOrNull()
        }
        if (filesToAdd.isNotEmpty()) {
            val cueFiles = HashSet<File>()
            tracks = (tracks + filesToAdd.flatMap {
                collectTracks(
                    it,
                    behavior.showHiddenFiles,
                    cueFiles
                )
            }).distinct().filter { !(!it.hasRange() && cueFiles.contains(it.file)) }
            save()
        }
        if (tracks.isEmpty()) {
            tracks = listOfNotNull(recoveredTrack ?: currentTrack)
        }
        if (tracks.isNotEmpty()) {
            val trackToInsertIntoQueue = recoveredTrack
                ?: currentTrack ?: if (shuffle) tracks[random.nextInt(tracks.size)] else tracks.first()
            shuffleAround(trackToInsertIntoQueue)
        }
        log.d { "load end" }
    }

    private fun readTracks(playlistFile: File): List<Track> {
        val list = ArrayList<Track>()
        log.d { "loadTracks start" }
        var dir = ""
        // A line starting with "/" sets the directory for the file lines that follow it
        FileUtils.forEachLine(playlistFile) {
            log.d { "loadTracks $it" }
            when {
                it.startsWith("/") -> dir = it
                it.isNotEmpty() -> {
                    // Lines without a tab are split on File.pathSeparator. One field gives a plain
                    // track and six a ranged one; other counts are dropped. An unparsable start
                    // becomes 0 and an unparsable end becomes Int.MAX_VALUE.
                    val splitter = if (it.contains("\t")) "\t" else File.pathSeparator
                    val values = it.split(splitter)
                    val file = File(dir, values[0])
                    when (values.size) {
                        1 -> list.add(Track(file))
                        6 -> list.add(
                            Track(
                                file,
                                null,
                                values[1],
                                values[2],
                                values[3],
                                values[4].toIntOrNull() ?: 0,
                                values[5].toIntOrNull() ?: Int.MAX_VALUE
                            )
                        )
                    }
                }
            }
        }
        log.d { "loadTracks end" }
        return list
    }

    /**
     * Directories are filtered for hidden entries unless showHidden is set, sorted by
     * case-insensitive name and walked recursively. A cue sheet adds its referenced files to
     * filesFound and returns its own tracks.
     */
    private fun collectTracks(file: File, showHidden: Boolean, filesFound: MutableSet<File>): List<Track> = when {
        FileKind.Dir.matchesFile(file) -> file.listFiles().orEmpty()
            .filter { it.exists() && (showHidden || !it.isHidden) }
            .sortedWith(CaseInsensitiveFileComparator())
            .flatMap {
                collectTracks(it, showHidden, filesFound)
            }
        FileKind.Cue.matchesFile(file) -> {
            val cue = CueSheet(file)
            filesFound.addAll(cue.getFiles())
            cue.getTracks()
        }
        FileKind.Audio.matchesFile(file) || FileKind.Video.matchesFile(file) -> listOf(Track(file))
        else -> emptyList()
    }

    /**
     * The entry labelled "nextTrack" is the currentTrack field.
     */
    override fun toString(): String = PrettyPrinter.INSTANCE.formatCall(this,
        "shuffle" to shuffle,
        "repeat" to repeat,
        "repeatMode" to repeatMode,
        "currentTrack" to findCurrentTrack(),
        "playbackPosition" to playbackPosition,
        "name" to name,
        "track" to track,
        "tracks.size" to tracks.size,
        "queuePosition" to queuePosition,
        "queueOriginal" to queueOriginal,
        "queueShuffled" to queueShuffled,
        "playlists" to listPlaylists(),
        "nextTrack" to currentTrack
    )

    /**
     * Lists every regular file in dir, sorted by case-sensitive name.
     */
    fun listPlaylists(): List<File> =
        dir.listFiles().orEmpty().filter { it.isFile }.sortedWith(FileNameComparator())

    /**
     * Acts only when the queue is non-empty and both queues are the same size. A pending
     * currentTrack is jumped to directly and then cleared. Past either end the position wraps and
     * the queue is rebuilt around the new track. With 3 unshuffled tracks at position 2, a forward
     * skip gives 3, wraps to 0 and, if track 0 is still the one playing, moves on to 1.
     */
    fun skipTrack(forward: Boolean) {
        val playingTrack = player.track ?: findCurrentTrack()
        playingTrack?.let { track ->
            if (queueOriginal.isNotEmpty() && queueOriginal.size == queueShuffled.size) {
                // Gives -1 when currentTrack is null or not in the active queue, so the step by
                // one is used instead.
                val trackIndex = currentTrack?.let { queue.indexOf(tracks.indexOf(it)) } ?: -1
                queuePosition = if (trackIndex in queueOriginal.indices) {
                    trackIndex
                } else {
                    queuePosition.coerceIn(0, queueOriginal.size - 1) + if (forward) 1 else -1
                }
                currentTrack = null
                if (queuePosition !in queueOriginal.indices) {
                    queuePosition = if (forward) 0 else queueOriginal.size - 1
                    findCurrentTrack()?.let { shuffleAround(it) }
                    if (findCurrentTrack() == track && queueOriginal.size > 1) {
                        queuePosition = if (forward) 1 else queueOriginal.size - 2
                    }
                }
                // Records whether the skip ended on the track that was already playing.
                trackUnchanged = findCurrentTrack() == track
            }
        }
    }

    private class FileNameComparator : Comparator<File> {
        override fun compare(a: File, b: File): Int {
            return compareValues(a.name, b.name)
        }
    }

    private class CaseInsensitiveFileComparator : Comparator<File> {
        override fun compare(a: File, b: File): Int {
            // Lowercasing with the default locale makes the sort ignore case.
            return compareValues(a.name.lowercase(Locale.getDefault()), b.name.lowercase(Locale.getDefault()))
        }
    }
}
