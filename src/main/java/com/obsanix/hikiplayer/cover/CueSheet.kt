/*
 * Reads a CUE sheet line by line and turns its FILE, TRACK, TITLE, PERFORMER and INDEX 01 entries
 * into tracks with start and end positions in milliseconds. The init block feeds each line to
 * parseLine. parseLine keeps the current performer, file, titles and track number in fields and
 * appends a track at each INDEX 01. Each track's end then becomes the next track's start when both
 * share a file. Any exception while parsing leaves both the tracks and the files empty.
 */
package com.obsanix.hikiplayer.cover

import com.obsanix.files.FileUtils
import java.io.File

class CueSheet(cueFile:File) {
    /**
     * One entry per FILE line, in order, as resolved by resolveAudioFile; the newest entry is the
     * file that new tracks attach to.
     */
    private val files:MutableList<File> = ArrayList()
    private var parsedTracks:List<Track> = emptyList()
    private val tracks:MutableList<Track> = ArrayList()
    private var trackNumber:Int = 0
    /**
     * Stays empty until the first FILE line, so TITLE lines seen before it are taken as the album
     * title.
     */
    private var fileName:String = ""
    private var performer:String = ""
    private var albumTitle:String = ""
    private var trackTitle:String = ""
    init {
        cueFile.parentFile?.let { dir ->
            if (dir.exists() && cueFile.exists()) {
                parsedTracks = try {
                    FileUtils.forEachLine(cueFile) { parseLine(it, dir) }
                    // Tracks starting at 0 and 205000 in one file give the first the range 0 to
                    // 205000, while the last track of each file ends at Int.MAX_VALUE.
                    tracks.mapIndexed { index, track ->
                        val nextTrack = tracks.getOrNull(index + 1)
                        Track(track.file,
                            null,
                            track.artist,
                            track.album,
                            track.title,
                            track.startPos,
                            if (nextTrack != null && track.file == nextTrack.file)
                                nextTrack.startPos else Int.MAX_VALUE)
                    }
                } catch (e:Exception) {
                    // Any failure discards the partial results, including a line too short for the
                    // fixed-index reads below.
                    tracks.clear()
                    files.clear()
                    emptyList()
                }
            }
        }
    }

    /**
     * FILE names are resolved against cueDir, the sheet's directory.
     */
    private fun parseLine(line:String, cueDir:File) {
        val trimmed = line.trim()
        if (trimmed.startsWith("PERFORMER ")) {
            val value = extractQuoted(trimmed, "PERFORMER") ?: extractRest(trimmed, "PERFORMER")
            if (value != null)
                performer = value
        } else if (trimmed.startsWith("FILE ")) {
            val value = extractQuoted(trimmed, "FILE") ?: extractToken(trimmed, "FILE")
            if (value != null) {
                fileName = value
                files.add(resolveAudioFile(cueDir, value))
            }
        } else if (trimmed.startsWith("TRACK ") &&
                trimmed.endsWith(" AUDIO")) {
            // Reads the two characters after "TRACK ", so "TRACK 07 AUDIO" gives 7, and
            // non-numeric characters give 0.
            trackNumber = parseIntAt(trimmed, "TRACK ".length)
        } else if (trimmed.startsWith("TITLE ")) {
            val value = extractQuoted(trimmed, "TITLE") ?: extractRest(trimmed, "TITLE")
            if (value != null) {
                if (fileName.isEmpty())
                    albumTitle = value
                else
                    trackTitle = value
            }
        } else if (trimmed.startsWith("INDEX 01 ")) {
            val index = "INDEX 01 00:".length
            // Start position in milliseconds from mm:ss, frames are ignored
            var start = -1
            // Both checks look at index 11, the colon after the two-digit minutes; "INDEX 01
            // 03:25:40" gives (3 * 60 + 25) * 1000 = 205000.
            if (trimmed["INDEX 01 00".length] == ':' &&
                trimmed["INDEX 00:00".length] == ':')
                start = (parseIntAt(trimmed, "INDEX 01 ".length) * 60 +
                        parseIntAt(trimmed, index)) * 1000
            // Tracks are recorded only after a FILE line, a missing title falls back to the track
            // number, and the title is cleared so it doesn't carry over to the next track.
            if (start >= 0 && fileName.isNotEmpty()) {
                if (trackTitle.isEmpty())
                    trackTitle = "Track $trackNumber"
                val file = files.lastOrNull()
                if (file != null)
                    tracks.add(Track(file, null, performer, albumTitle, trackTitle, start, Int.MAX_VALUE))
                trackTitle = ""
            }
        }
    }

    private fun parseIntAt(line:String,
                           index:Int):Int {
        // Throws when fewer than two characters remain, and the init block catches that.
        return line.substring(index, index + 2).toIntOrNull() ?: 0
    }

    private fun extractToken(line:String,
                             keyword:String):String? {
        // The value ends before the last space, dropping the file type: "FILE a.bin WAVE" gives
        // "a.bin", while "FILE a.bin" with no type gives null.
        val end = line.lastIndexOf(' ')
        return if (end > 5)
            line.substring(keyword.length + 1, end) else null
    }
    private fun extractRest(line:String,
                            keyword:String):String? {
        return if (line.length > 6)
            line.substring(keyword.length + 1) else null
    }

    private fun extractQuoted(line:String,
                              keyword:String):String? {
        // The quote must follow the keyword and one space. The value runs to the last quote, and
        // an empty quoted value gives an empty string.
        if (line.length <= keyword.length ||
                line[keyword.length + 1] != '"')
            return null
        val end = line.lastIndexOf('"')
        return if (end >= keyword.length + 2)
            line.substring(keyword.length + 2, end) else null
    }

    private fun resolveAudioFile(cueDir:File,
                                 name:String):File {
        // If the named file is missing, the same base name is tried with each listed extension in
        // order and the first one that exists is used; if none exists, the missing original is
        // returned.
        val file = File(cueDir, name)
        if (!file.exists()) {
            listOf("flac", "wav", "ape", "wv", "m4a", "mpc")
                .map { extension ->
                    File(cueDir, "${FileUtils.removeExtension(name)}.$extension")
                }.firstOrNull {
                    it.exists()
                }?.let {
                    return it
                }
        }
        return file
    }

    fun getTracks():List<Track> {
        return parsedTracks
    }

    fun getFiles():List<File> {
        // Returns the live list, which is empty after a failed parse.
        return files
    }
}
