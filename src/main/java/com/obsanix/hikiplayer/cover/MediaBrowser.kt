/*
 * Drives a file-browser and playlist screen: it keeps a stack of opened folders, the listing of
 * the top folder, a copy or cut selection, the open text file, the lyrics file, the cover and an
 * album-art search, and hands playback to TrackQueue, PlaybackController and PlaybackIntents. Most
 * public actions go through runUpdate, which sets isUpdating, calls postPending, runs the task
 * with runInBackground, then sets isError from the task's result, clears isUpdating and posts
 * again. While an update is running, further runUpdate calls are dropped, so only one runs at a
 * time. launchTask wraps a task so the current folder is listed again afterwards. The init block
 * loads the stored playlist and the stored folder right after construction.
 */
package com.obsanix.hikiplayer.cover

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.webkit.MimeTypeMap
import com.obsanix.files.FileUtils
import com.obsanix.files.LoggerHolder
import com.obsanix.files.PrettyPrinter
import com.obsanix.hikiplayer.PlaybackIntents
import com.obsanix.hikiplayer.pro.R
import java.io.File
import java.util.Locale
import org.json.JSONObject

/**
 * The debug flag only enables the simulated slow load in loadDirectory, and compact makes
 * isShortPlaylist true whatever the playlist count.
 */
class MediaBrowser(
    private val ctx: Context,
    private val debug: Boolean,
    val compact: Boolean,
    private val serviceController: PlaybackIntents,
    private val playlist: TrackQueue,
    private val player: PlaybackController,
    private val coverLoader: CoverLoader,
    private val behavior: Settings
) : MainHandlerTask() {

    /**
     * refreshCover recycles this bitmap holder and then replaces it; it is null when no track is
     * playing.
     */
    var cover: CoverArt? = null
    /**
     * Set in runUpdate's finish callback to the opposite of the last task's Boolean result.
     */
    var isError = false
    /**
     * True from the start of runUpdate until its finish callback runs; runUpdate ignores new tasks
     * while it is true.
     */
    var isUpdating = false
        private set
    var currentFile: File? = null
        private set
    var lyricsFile: File? = null
        private set
    var selectedAlbum: File? = null
    var selectedImage: File? = null
    var isPendingRefresh = false

    /**
     * Set by setSelection; copyFilesTo moves files with renameTo when true and copies them when
     * false.
     */
    private var cut = false
    /**
     * false sorts before true, so entries that are not plain files (folders) come first, then
     * entries sort by name; for example, folder "b" is listed before file "a.mp3".
     */
    private val fileComparator = compareBy<File>({ it.isFile }, { it.name })

    /**
     * Cleared at the start of copyFilesTo, so a selection can be pasted only once.
     */
    private var selectedFiles: List<File> = emptyList()
    /**
     * Recomputed each time loadDirectory runs; isStorageRoot reads the last computed set.
     */
    private var storageRoots: Set<File> = emptySet()
    // Navigation stack; the last entry is the directory currently shown.
    private var currentDirs: List<File> = listOfNotNull(behavior.currentPath.takeIf(String::isNotEmpty)?.let(::File)?.takeIf(File::exists))
    /**
     * Holds folders made by createFolderNamed; loadDirectory lists them even when they contain no
     * media and showAllDirs is off.
     */
    private var markedPaths: Set<File> = emptySet()
    val rootDir = File("/")
    /**
     * Filled on a background thread by summarizeFiles and fillTrackSummary; setting isCancelled
     * stops a running count.
     */
    val summary = FolderSummary()
    /**
     * Holds Files, cue-sheet tracks or, when a listing is empty, a single message string.
     */
    var dirItems: List<Any?> = emptyList()
        private set
    var currentText = ""
        private set
    var albumArts = AlbumArts()
        private set

    /**
     * Null when the stack is empty; in that case loadDirectory shows the roots listing.
     */
    val currentDir: File?
        get() = currentDirs.lastOrNull()

    val externalStorage: File
        get() = Environment.getExternalStorageDirectory()

    fun hasCurrentDirs() = currentDirs.isNotEmpty()
    fun hasSelectedFiles() = selectedFiles.isNotEmpty()
    fun hasNoCurrentDir() = currentDir == null
    fun isCurrentDirAFile() = currentDir?.isFile ?: false
    fun hasSelectedImage() = selectedImage != null
    fun hasCurrentFile() = currentFile != null
    fun hasSelectedAlbum() = selectedAlbum != null
    /**
     * True when fewer than 6 playlists exist, e.g. 5 gives true and 6 gives false.
     */
    fun isShortPlaylist() = compact || playlist.listPlaylists().size < 6
    fun repostPending(): Boolean? = postPending()
    fun isStorageRoot(dir: File) = storageRoots.contains(dir) || dir == rootDir
    fun isMediaDir(dir: File) = getExistingPathDirs().contains(dir)
    fun isVideoMime(mime: String) = mime.startsWith("video/")
    fun isImageMime(mime: String) = mime.startsWith("image/")
    fun isTextMime(mime: String) = mime.startsWith("text/")

    /**
     * Types ending in "scpls" are rejected even under "audio/", while some flac and ogg types
     * outside "audio/" are accepted; "audio/x-scpls" gives false and "application/ogg" gives true.
     */
    fun isAudioMime(mime: String): Boolean {
        return !mime.endsWith("scpls") &&
                (mime.startsWith("audio/") || mime.endsWith("/x-flac") || mime.endsWith("/x-ogg") || mime.endsWith("/ogg"))
    }

    fun summarizeFilesAsync(files: List<File>) {
        runUpdate { summarizeFiles(files) }
    }

    fun showTrackSummaryAsync(track: Track) {
        runUpdate { fillTrackSummary(track) }
    }

    /**
     * If the track is already queued, the queue is shuffled around it and a play intent is sent.
     * Otherwise the default playlist is loaded from the track folder's files, sorted by
     * fileComparator, starting at that track, with play false.
     */
    fun togglePlaylistTrack(track: Track) {
        runUpdate {
            val matched = playlist.tracks.firstOrNull { it == track }
            if (matched != null) {
                playlist.shuffleAround(matched)
                serviceController.playIntent().send()
            } else {
                // Subfolders are dropped, and a null dir or a failed listing gives an empty list.
                val files = track.dir?.listFiles()?.filter(File::isFile).orEmpty()
                val file = playlist.defaultPlaylistFile
                loadPlaylist(file, false, files.sortedWith(fileComparator), track)
            }
            true
        }
    }

    fun saveAlbumArt(image: CoverImage, dir: File) {
        runUpdate { saveCover(image, dir) }
    }

    fun selectFile(file: File?) {
        runUpdate { applyCurrentFile(file) }
    }

    /**
     * Returns null and does nothing when no folder is open.
     */
    fun pasteSelection() = currentDir?.let { dir -> launchTask { copyFilesTo(dir, selectedFiles) } }

    fun reloadDirectory() {
        // The task itself does nothing and succeeds, so only launchTask's reload of currentDir
        // runs.
        launchTask { true }
    }

    fun removeTracksAsync(tracks: List<Track>) {
        runUpdate { removeTracks(tracks) }
    }

    fun createFileNamed(name: String) {
        launchTask { FileUtils.createFile(File(currentDir, name)) }
    }

    fun renameFile(file: File, name: String) {
        launchTask { FileUtils.renameFile(file, name) }
    }

    fun openPlaylist(file: File) {
        runUpdate { loadPlaylist(file, true, emptyList(), null) }
    }

    fun createFolderNamed(name: String) {
        launchTask {
            val dir = File(currentDir, name)
            // The path is marked before it is created, so the reload shows it even when it
            // contains no media.
            markedPaths += dir
            FileUtils.makeDirs(dir)
        }
    }

    fun getExactLyricsFile(): File? = player.track?.resolveFile(behavior.lyricsPath, true)

    fun updateLyricsFile() {
        // Unlike getExactLyricsFile, passes false to resolveFile and stores the result; it is null
        // when no track is loaded.
        lyricsFile = player.track?.resolveFile(behavior.lyricsPath, false)
    }

    fun resetAlbumArts() {
        albumArts = AlbumArts()
    }

    fun fetchAlbumArts(artist: String, album: String) {
        runUpdate {
            albumArts = searchAlbumArts(artist, album)
            albumArts.arts.isNotEmpty()
        }
    }

    /**
     * A null file leaves the stack unchanged and loads the roots listing; any other file is pushed
     * and becomes currentDir.
     */
    fun openDirectory(file: File?) {
        dirItems = emptyList()
        runUpdate {
            if (file != null) {
                currentDirs += file
            }
            loadDirectory(file)
        }
    }

    /**
     * Pops the top folder; launchTask then lists the new top, or the roots once the stack is
     * empty.
     */
    fun goUpDirectory() {
        dirItems = emptyList()
        launchTask {
            currentDirs = currentDirs.dropLast(1)
            true
        }
    }

    fun setSelection(files: List<File>, cut: Boolean) {
        this.selectedFiles = files
        this.cut = cut
    }

    /**
     * Clearing selectedAlbum makes getPlaylistItems show the queue rather than an album.
     */
    fun addFilesToPlaylist(play: Boolean, files: List<File>) {
        selectedAlbum = null
        runUpdate {
            val file = playlist.playlistFile
            loadPlaylist(file, play, files, null)
        }
    }

    fun removeFiles(files: List<File>) {
        launchTask {
            val removedAll = deleteFiles(files)
            // A deleted image is no longer shown.
            selectedImage = selectedImage?.takeIf(File::exists)
            // When the loaded playlist file itself was deleted, the default playlist is loaded
            // with play set to true.
            if (files.contains(playlist.playlistFile)) {
                val file = playlist.defaultPlaylistFile
                loadPlaylist(file, true, emptyList(), null)
            }
            removedAll
        }
    }

    fun addFavoritePaths(files: List<File>) {
        // Converting to a set in getFavoritePaths merges paths that were already favourites.
        behavior.setFavoritePaths(getFavoritePaths() + files.map(File::getAbsolutePath))
    }

    fun removeFavoritePaths(files: List<File>) {
        behavior.setFavoritePaths(getFavoritePaths() - files.map(File::getAbsolutePath))
        // The roots list the favourites, so the shown folder is loaded again.
        reloadDirectory()
    }

    fun uriToFile(uri: Uri) = File(uri.path)

    /**
     * ".aac" is mapped by hand, other files go through MimeTypeMap, and folders or unknown
     * extensions give an empty string.
     */
    fun getMimeType(file: File): String {
        return when {
            file.isFile && file.name.endsWith(".aac") -> "audio/aac"
            file.isFile -> MimeTypeMap.getSingleton().getMimeTypeFromExtension(FileUtils.getExtension(file.name)).orEmpty()
            else -> ""
        }
    }

    /**
     * The order is: a selected image lists its folder's images, then a selected album gives the
     * album folder, an info Track and the album's tracks, and otherwise the queue's files are
     * returned. For an album with 3 images, the info Track is built from the first image with "3"
     * as a field. An empty result becomes a single message string.
     */
    fun getPlaylistItems(): List<Any?> {
        val result = when {
            hasSelectedImage() -> selectedImage?.parentFile?.let(::listImages).orEmpty()
            hasSelectedAlbum() -> {
                val images = selectedAlbum?.let(::listImages).orEmpty()
                val info = images.firstOrNull()?.let { Track(it, null, "", "", images.size.toString(), 0, -1) }
                val tracks = selectedAlbum?.let { playlist.getTracksInAlbum(it) }.orEmpty()
                listOfNotNull(selectedAlbum, info) + tracks
            }
            else -> playlist.trackFiles
        }
        return if (result.isEmpty()) listOf(ctx.getString(R.string.mainPlaylistEmpty)) else result
    }

    /**
     * Runs outside runUpdate, so it neither checks nor changes isUpdating or isError.
     */
    fun refreshCover(size: Int, finishAction: (Boolean) -> Unit) {
        runInBackground({
            cover?.recycle()
            cover = player.track?.let { coverLoader.findCover(it, size) }
            true
        }, finishAction)
    }

    private fun removeTracks(tracks: List<Track>): Boolean {
        playlist.removeTracks(tracks)
        return true
    }

    /**
     * Because && stops at the first false, once one deletion fails the remaining files are not
     * deleted and the result is false.
     */
    private fun deleteFiles(files: List<File>): Boolean {
        return files.fold(true) { success, file -> success && FileUtils.deleteRecursively(file) }
    }

    private fun getExtension(mime: String) = MimeTypeMap.getSingleton().getExtensionFromMimeType(mime).orEmpty()
    /**
     * Blank entries are dropped, and the set removes duplicates.
     */
    private fun getFavoritePaths() = behavior.getFavoritePaths().filter(String::isNotEmpty).toSet()
    private fun getExistingPathDirs() = getFavoritePaths().map(::File).filter { it.exists() && it.isDirectory }

    /**
     * Well-known mount points plus one volume root per app-specific external dir; a dir under
     * "/storage/emulated/0/..." becomes "/storage/emulated" and is dropped. Existence is not
     * checked here; loadDirectory filters the roots.
     */
    private fun getStorageRoots(): Set<File> {
        return listOf(
            externalStorage,
            File("/storage/extSdCard"),
            File("/storage/sdcard0"),
            File("/storage/sdcard1"),
            File("/storage/external_SD"),
            File("/storage/ext_sd"),
            File("/storage/removable/sdcard1")
        ).plus(
            if (Build.VERSION.SDK_INT >= 19) {
                // Reduce each app-specific dir to its volume root, e.g. /storage/<volume>
                ctx.getExternalFilesDirs(null).orEmpty().toList()
                    .filterNotNull()
                    .map { it.absolutePath.split("/").take(3).joinToString("/") }
                    .filterNot { it.endsWith("/emulated") }
                    .map(::File)
            } else {
                emptyList()
            }
        ).toSet()
    }

    /**
     * Sorting by lowercase name makes "B.jpg" come after "a.jpg".
     */
    private fun listImages(dir: File) = dir.listFiles().orEmpty()
        .filter(FileKind.Image::matchesFile)
        .sortedBy { it.name.lowercase(Locale.getDefault()) }

    /**
     * Entries directly under "/" give false, so the search does not descend into top-level system
     * folders. A folder counts when any file below it, at any depth, is audio or video.
     */
    private fun containsMedia(file: File): Boolean {
        return when {
            file.parentFile == rootDir -> false
            FileKind.Audio.matchesFile(file) || FileKind.Video.matchesFile(file) -> true
            file.isDirectory -> file.listFiles().orEmpty().any(::containsMedia)
            else -> false
        }
    }

    /**
     * Fails without copying when the target folder is one of the selected folders or lies inside
     * one. The check is File.startsWith, which compares whole path parts, so "/music2" is not
     * inside "/music".
     */
    private fun copyFilesTo(dir: File, files: List<File>): Boolean {
        selectedFiles = emptyList()
        return if (files.any { it.isDirectory && dir.absoluteFile.startsWith(it.absolutePath) }) {
            false
        } else {
            var success = true
            files.forEach { file ->
                var target = File(dir, file.name)
                // A name clash adds " - copy" until the name is free: "song.mp3" becomes "song -
                // copy.mp3", then "song - copy - copy.mp3".
                while (target.exists()) {
                    val name = FileUtils.removeExtension(target.name) + " - copy"
                    val ext = if (target.isFile) "." + FileUtils.getExtension(target.name) else ""
                    val parent = FileUtils.getParentPath(target.absolutePath)
                    target = File(parent, name + ext)
                }
                // Once one file fails, && skips the move or copy of the rest.
                success = success && if (cut) file.renameTo(target) else FileUtils.copyFile(file, target)
            }
            success
        }
    }

    private fun applyCurrentFile(file: File?): Boolean {
        currentFile = file
        currentText = file?.let { FileUtils.readFileText(it) }.orEmpty()
        return true
    }

    /**
     * The path is saved first, "" for the roots view. A folder is filtered for hidden entries and
     * media, and a file is read as a cue sheet. Null gives the playlist folder, storage roots and
     * "/" (only with showAllDirs), each kept only if it exists, plus favourite folders.
     */
    private fun loadDirectory(file: File?): Boolean {
        behavior.setCurrentPath(file?.absolutePath.orEmpty())
        storageRoots = getStorageRoots()
        // Debug builds simulate a slow load when a folder named "sleep" is opened.
        if (debug && file?.name == "sleep") Thread.sleep(10000L)
        val showAll = behavior.showAllDirs
        val showHidden = behavior.showHiddenFiles
        val items = file?.run {
            if (isDirectory) {
                listFiles().orEmpty()
                    .filter { (showHidden || !it.isHidden) && (showAll || it.isFile || markedPaths.contains(it) || containsMedia(it)) }
                    .sortedWith(fileComparator)
            } else {
                CueSheet(this).getTracks()
            }
        } ?: (listOf(playlist.dir) + storageRoots + rootDir)
            .filter { it.exists() && it.isDirectory && (showAll || it != rootDir) } + getExistingPathDirs()
        dirItems = if (items.isEmpty()) listOf(ctx.getString(R.string.mainDirEmpty)) else items
        return true
    }

    /**
     * The finish callback posts again, so observers see isUpdating go true and then false.
     */
    private fun runUpdate(task: () -> Boolean) {
        if (!isUpdating) {
            isUpdating = true
            postPending()
            val finish: (Boolean) -> Unit = { completed: Boolean ->
                isError = !completed
                isUpdating = false
                postPending()
            }
            runInBackground(task, finish)
        }
    }

    /**
     * The reload runs even when the task returns false; isError comes from the task's result, not
     * from the reload.
     */
    private fun launchTask(task: () -> Boolean) {
        runUpdate {
            task().also {
                loadDirectory(currentDir)
            }
        }
    }

    /**
     * Loads the playlist before the folder; both run in a single update, so isUpdating stays true
     * until both are done.
     */
    private fun initialize() {
        runUpdate {
            loadPlaylist(playlist.playlistFile, true, emptyList(), null)
            loadDirectory(currentDir)
        }
    }

    /**
     * Runs outside runUpdate, so reading tags does not block other actions; it posts once when
     * done.
     */
    private fun refreshAfterMetadata() {
        runInBackground({ readMetadata() }) { postPending() }
    }

    /**
     * Tracks with a range or with full tags are skipped. A failure on one track is handled by
     * tryIgnore, so later tracks are still read, and the single retriever is released at the end.
     */
    private fun readMetadata(): Boolean {
        val retriever = MediaMetadataRetriever()
        playlist.tracks.filterNot { it.hasRange() || it.hasFullTags() }.forEach { track ->
            LoggerHolder.tryIgnore {
                // A content Uri is used when the track has one; otherwise the file path is used.
                track.uri?.let { retriever.setDataSource(ctx, it) } ?: retriever.setDataSource(track.file.absolutePath)
                track.artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST).orEmpty()
                track.album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM).orEmpty()
                track.title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE).orEmpty()
            }
        }
        retriever.release()
        return true
    }

    /**
     * With play set, playback starts only when the player is stopped, and a running player is left
     * alone. Without it, a play intent is sent. Tags are read only when a current track is found.
     */
    private fun loadPlaylist(file: File, play: Boolean, files: List<File>, track: Track?): Boolean {
        playlist.load(file, play, files, track)
        playlist.findCurrentTrack()?.also { target ->
            when {
                play && player.state == PlaybackController.PlaybackState.Stopped -> player.playFrom(target, playlist.playbackPosition)
                !play -> serviceController.playIntent().send()
            }
            refreshAfterMetadata()
        }
        return true
    }

    /**
     * Counts the track as one file with its length; artist, album and title are added to the name
     * only when all three are set.
     */
    private fun fillTrackSummary(track: Track): Boolean {
        summary.isCancelled = false
        summary.name = ""
        summary.fileCount = 1
        summary.dirCount = 0
        summary.totalSize = track.file.length()
        summary.name = track.file.absolutePath
        if (track.artist.isNotEmpty() && track.album.isNotEmpty() && track.title.isNotEmpty()) {
            summary.name += "\n\n" + track.artist + "\n" + track.album + "\n" + track.title
        }
        return true
    }

    /**
     * For a single folder, dirCount starts at -1 so that counting the folder itself leaves 0, and
     * only nested folders are counted. For several files, the name is the first file's parent
     * path.
     */
    private fun summarizeFiles(files: List<File>): Boolean {
        summary.isCancelled = false
        summary.name = ""
        summary.fileCount = 0
        summary.dirCount = 0
        summary.totalSize = 0L
        when {
            files.size == 1 -> {
                val file = files.first()
                summary.name = file.absolutePath
                if (file.isDirectory) summary.dirCount = -1
            }
            files.isNotEmpty() -> summary.name = files.first().parentFile?.absolutePath.orEmpty()
        }
        files.forEach(::accumulateSummary)
        return true
    }

    /**
     * isCancelled is checked on each entry, so cancelling stops the walk at the next entry; a
     * folder whose listing is null adds nothing.
     */
    private fun accumulateSummary(file: File) {
        if (!summary.isCancelled) {
            if (file.isDirectory) {
                summary.dirCount++
                file.listFiles()?.forEach(::accumulateSummary)
            } else {
                summary.fileCount++
                summary.totalSize += file.length()
            }
        }
    }

    /**
     * Both artist and album must be set for a search. Each result's thumbnail is downloaded during
     * the search. items can be null, and orEmpty turns that into an empty list; isLoaded starts
     * false.
     */
    private fun searchAlbumArts(artist: String, album: String): AlbumArts {
        val items = if (artist.isNotEmpty() && album.isNotEmpty()) {
            LoggerHolder.tryIgnore {
                val query = Uri.encode("$artist $album")
                val engineId = Uri.encode("YOUR_SEARCH_ENGINE_ID")
                val apiKey = "YOUR_API_KEY"
                val result = FileUtils.fetchText("${behavior.searchUrl}?searchType=image&q=$query&cx=$engineId&key=$apiKey")
                val arts = JSONObject(result).getJSONArray("items")
                arts?.let { array ->
                    (0 until array.length()).map { index -> array.getJSONObject(index) }.map { item ->
                        val image = item.getJSONObject("image")
                        CoverImage(
                            image.optInt("width"),
                            image.optInt("height"),
                            item.optString("link"),
                            item.optString("mime"),
                            FileUtils.openStream(image.optString("thumbnailLink")).use(BitmapFactory::decodeStream)
                        )
                    }
                }
            }
        } else {
            emptyList()
        }
        return AlbumArts(artist, album, items.orEmpty(), isLoaded = false)
    }

    /**
     * The image is saved as dir/coverDownloadFilename.ext when that path can be deleted, or
     * created and then deleted again. Otherwise it goes into coversDir as a sanitized
     * "artist_album.ext", creating coversDir if needed. No stream gives false, and isLoaded is set
     * to true whatever the outcome.
     */
    private fun saveCover(image: CoverImage, dir: File): Boolean {
        val extension = getExtension(image.mime)
        val filename = "${albumArts.artist}_${albumArts.album}.$extension"
        val coversDir = behavior.coversDir
        val defaultFile = File(coversDir, coverLoader.sanitizeFileName(filename, '_'))
        val selectedFile = File(dir, behavior.coverDownloadFilename + "." + extension)
        val output = FileUtils.openStream(image.url)?.use {
            var file: File? = defaultFile
            if (selectedFile.exists() && FileUtils.deleteRecursively(selectedFile) ||
                !selectedFile.exists() && FileUtils.createFile(selectedFile) && FileUtils.deleteRecursively(selectedFile)
            ) {
                file = selectedFile
            } else if (!coversDir.exists() && !FileUtils.makeDirs(coversDir)) {
                file = null
            }
            if (file != null) FileUtils.saveStream(it, file) else false
        } ?: false
        albumArts = albumArts.copy(isLoaded = true)
        return output
    }

    override fun toString(): String {
        return PrettyPrinter.INSTANCE.formatCall(
            this,
            "isUpdating" to isUpdating,
            "isError" to isError,
            "isCut" to cut,
            "currentDirs" to currentDirs,
            "selectedAlbum" to selectedAlbum,
            "selectedImage" to selectedImage,
            "dirItems" to dirItems
        )
    }

    init {
        initialize()
    }

    /**
     * Creates a missing parent folder, then creates the file only if the parent now exists and is
     * a folder.
     */
    fun ensureParentDir(file: File) {
        if (!file.parentFile.exists()) {
            FileUtils.makeDirs(file.parentFile)
        }
        if (file.parentFile.exists() && file.parentFile.isDirectory) {
            FileUtils.createFile(file)
        }
    }

    data class AlbumArts(
        val artist: String = "",
        val album: String = "",
        val arts: List<CoverImage> = emptyList(),
        val isLoaded: Boolean = false
    )

    class CoverImage(
        val width: Int,
        val height: Int,
        val url: String,
        val mime: String,
        val thumbBitmap: Bitmap?
    )

    /**
     * isCancelled is volatile because another thread can set it while accumulateSummary reads it
     * in the background.
     */
    class FolderSummary(
        var name: String = "",
        var fileCount: Int = 0,
        var dirCount: Int = 0,
        var totalSize: Long = 0L,
        @field:Volatile var isCancelled: Boolean = false
    )
}
