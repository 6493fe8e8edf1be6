/*
 * Finds and decodes cover bitmaps for tracks or image files and hands them to CoverImageViews.
 * loadCover first checks an LRU memory cache keyed by source and size. On a miss it records the
 * view's pending request and runs findCover on a pool of three threads. The result is cached and
 * posted to every view still waiting on an equal request. findCover tries cover files in the track
 * folder, then in scans or covers subfolders, then a sanitized artist_album file in the covers
 * directory, and last the picture embedded in the audio file.
 */
package com.obsanix.hikiplayer.cover

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.util.LruCache
import com.obsanix.files.DebugLog
import com.obsanix.files.FileUtils
import com.obsanix.files.LoggerHolder
import com.obsanix.hikiplayer.ui.CoverImageView
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileInputStream
import java.util.Locale
import java.util.concurrent.Executors

class CoverLoader(private val log: DebugLog, private val behavior: Settings) {
	/**
	 * At most three searches run at once, and later ones queue.
	 */
	private val executor = Executors.newFixedThreadPool(3)
	/**
	 * Order matters here, because findCoverFile tries these names in turn and scanCoverFile ranks
	 * earlier names higher.
	 */
	private val coverNames = listOf("cover", "front", "folder", "albumart", "artwork", "back")
	private val folderNames = listOf("scans", "covers")
	private val memoryCache = CoverCache()
	/**
	 * Holds the request each view waits for, with null meaning none. A result for an older request
	 * is therefore not delivered to a view that has moved on.
	 */
	private val coverViews = mutableMapOf<CoverImageView, Task?>()

	/**
	 * LruCache eviction reports evicted=true, so CoverCache recycles these bitmaps.
	 */
	fun evictAll() = memoryCache.evictAll()

	fun clearCoverViews() = synchronized(coverViews) { coverViews.clear() }

	/**
	 * Each listed character becomes replace, so "AC/DC" with '_' gives "AC_DC".
	 */
	fun sanitizeFileName(text: String, replace: Char): String =
		text.map { c -> if ("|/\\[]<>\"':?*+".contains(c)) replace else c }.joinToString(separator = "")

	// A cover counts when it lies in the track's folder or in a cover-named subfolder of it.
	fun hasCover(cover: CoverArt?, source: Track): Boolean {
		if (cover == null || !cover.isAlive || cover.file?.let(FileKind.Image::matchesFile) == false) return false
		return if (source.dir == cover.file?.parentFile) {
			true
		} else if (cover.file?.parentFile?.parentFile == source.dir) {
			// The folder name is lowercased first, so dir/Scans/front.jpg counts.
			cover.file?.parentFile?.name?.lowercase(Locale.getDefault()) in folderNames
		} else {
			false
		}
	}

	fun loadCover(coverView: CoverImageView, source: Any?, size: Int) {
		// A null source gives a null request, which clears the view's cover and its pending entry.
		val request = source?.let { Task(it, size) }
		coverView.cover = request?.let(memoryCache::get)
		if (log.isVerbose) log.rdbg("load $request ${coverView.cover}")
		// This replaces any earlier request for the view, so an older search still running no
		// longer matches it.
		synchronized(coverViews) { coverViews[coverView] = request }
		if (request != null && coverView.cover == null) {
			executor.submit(Runnable {
				// Only results that carry a bitmap are cached.
				val cover = findCover(request.source, request.size)
					?.also { found -> found.takeIf { it.bitmap != null }?.let { memoryCache.put(request, it) } }
				// Every view still waiting on an equal request gets this result, so one search
				// serves them all. The map is locked, as the UI thread changes it meanwhile.
				synchronized(coverViews) {
					coverViews
						.filterValues { it == request }
						.entries
						.forEach { (coverView, request) ->
							coverViews[coverView] = null
							// The assignment runs on the view's UI thread through post.
							coverView.post {
								if (log.isVerbose) log.rdbg("load.finish $request $cover ${coverView.width}x${coverView.height}")
								coverView.cover = cover
							}
						}
				}
			})
		}
	}

	fun findCover(source: Any, size: Int): CoverArt? {
		var result: CoverArt? = null
		// A File source is decoded directly, with no search.
		if (source is File) {
			result = CoverArt(source, decodeBitmap(file = source, bytes = null, size = size))
		} else if (source is Track) {
			val dir = source.dir
			// The empty folder name means the track directory itself.
			val folders = listOf("")
			if (dir != null && dir.exists()) {
				val downloadFilename = behavior.coverDownloadFilename
				// Exact names come first, then a ranked scan of all images, first in the track
				// folder and then in its scans and covers subfolders.
				var file = findCoverFile(dir, folders, coverNames, downloadFilename)
				if (file == null) file = scanCoverFile(dir, folders, coverNames, downloadFilename)
				if (file == null) file = findCoverFile(dir, folderNames, coverNames, downloadFilename)
				if (file == null) file = scanCoverFile(dir, folderNames, coverNames, downloadFilename)
				result = file?.let { CoverArt(it, decodeBitmap(file = it, bytes = null, size = size)) }
			}
			// When no file was found or decoding failed, only the exact sanitized name is tried in
			// the covers directory, since the names list is empty.
			if (result?.bitmap == null) {
				val backupCover = sanitizeFileName("${source.artist}_${source.album}", replace = '_')
				val file = findCoverFile(behavior.coversDir, folders, emptyList(), backupCover)
				result = file?.let { CoverArt(it, decodeBitmap(file = it, bytes = null, size = size)) }
			}
			if (result?.bitmap == null) {
				LoggerHolder.tryIgnore {
					// The retriever is released even when reading the file throws.
					MediaMetadataRetriever().run { try { setDataSource(source.file.absolutePath); embeddedPicture } finally { release() } }
						?.let { result = decodeBitmap(file = null, bytes = it, size = size)?.let { bitmap -> CoverArt(source.file, bitmap) } }
				}
			}
		}
		// A cover whose decode produced no bitmap counts as not found.
		return if (result?.bitmap != null) result else null
	}

	private fun decodeBitmap(file: File?, bytes: ByteArray?, size: Int): Bitmap? =
		when {
			// A size of zero or less decodes nothing, so findCover then returns null.
			size > 0 && file != null ->
				FileUtils.decodeSampledBitmap({ FileInputStream(file.absolutePath) }, size, size)
			size > 0 && bytes != null ->
				FileUtils.decodeSampledBitmap({ ByteArrayInputStream(bytes) }, size, size)
			else -> null
		}

	private fun findCoverFile(dir: File, folders: List<String>, names: List<String>, fileName: String): File? {
		folders.forEach { folderName ->
			val folder = File(dir, folderName)
			(-1 until names.size).forEach { i ->
				val name = if (i == -1) fileName else names[i]
				FileKind.Image.extensions.forEach { extension ->
					val file = File(folder, "$name.$extension")
					if (file.exists()) return file
				}
			}

		}
		return null
	}

	// Prefers files containing fileName, then the earliest matching entry of names, then the name.
	private fun scanCoverFile(dir: File, folders: List<String>, names: List<String>, fileName: String): File? {
		folders.forEach { folderName ->
			val folder = File(dir, folderName)
			// For a missing folder listFiles gives null, and orEmpty turns that into an empty
			// list.
			val files = folder.listFiles().orEmpty().filter(FileKind.Image::matchesFile)
			val file = files
				.sortedWith(
					compareBy(
						{ !it.name.contains(fileName) },
						{ names.indexOfFirst(it.name::contains).let { if (it == -1) Int.MAX_VALUE else it } },
						{ it.name.lowercase(Locale.getDefault()) }))
				.firstOrNull()
			if (file?.exists() ?: false) return file
		}
		return null
	}

	/**
	 * Equality on source and size lets equal requests share a cache entry and a single delivered
	 * result.
	 */
	private class Task(val source: Any, val size: Int) {
		override fun equals(other: Any?): Boolean {
			if (other === this) return true
			return other is Task && source == other.source && size == other.size
		}

		override fun hashCode(): Int = source.hashCode() * 31 + size

		override fun toString(): String = "Task(source=$source, size=$size)"
	}

	/**
	 * Capacity is one eighth of the maximum heap in KiB, matching sizeOf. A 256 MiB heap gives
	 * 262144 / 8 = 32768 KiB.
	 */
	private class CoverCache : LruCache<Task, CoverArt>((Runtime.getRuntime().maxMemory() / 1024).toInt() / 8) {
		override fun entryRemoved(evicted: Boolean, key: Task, oldValue: CoverArt?, newValue: CoverArt?) {
			// Only evicted entries are recycled, while entries that are replaced or removed keep
			// their bitmaps.
			if (evicted) oldValue?.recycle()
		}

		override fun sizeOf(key: Task, value: CoverArt): Int = (value.bitmap?.byteCount ?: 0) / 1024
	}
}
