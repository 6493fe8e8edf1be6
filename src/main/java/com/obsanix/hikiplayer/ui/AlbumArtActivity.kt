/*
 * Lets the user search the web for album art for the playing track's artist and album and save a
 * chosen image as the cover file. A state machine drives the flow: updateView reads `state` and
 * starts the search, shows the progress dialog, or finishes the activity. fetchImages and
 * downloadImage run through taskRunner, write their results into `images` and `state`, and
 * updateView then acts on them. Tapping a grid cell starts the download. The download writes next
 * to the track when it can, and otherwise into the covers directory.
 */
package com.obsanix.hikiplayer.ui

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.support.v4.view.MenuItemCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.obsanix.hikiplayer.App
import com.obsanix.hikiplayer.AppLog
import com.obsanix.hikiplayer.common.DialogHelper
import com.obsanix.hikiplayer.config.AppConfig
import com.obsanix.hikiplayer.pro.R
import com.obsanix.tools.view.Dimens
import com.obsanix.tools.util.CommonUtils
import com.obsanix.tools.util.IoUtils
import com.obsanix.tools.widget.ItemHolder
import com.obsanix.tools.widget.ItemProvider
import com.obsanix.tools.widget.SectionAdapter
import org.json.JSONObject
import java.io.File

class AlbumArtActivity : BaseActivity() {
    private val taskRunner = App.instance.taskRunner
    private val playlist = App.instance.playlist
    private val player = App.instance.player
    private val behavior = App.instance.behavior

    private val directoryKey = "directory"
    private val artistKey = "artist"
    private val albumKey = "album"

    private val adapter = SectionAdapter(GridAdapter())
    private val ui: Ui by lazy { Ui(this) }
    /**
     * Four columns when Dimens reports the screen as narrow or wide, otherwise three; the view
     * holder also uses this to size each cell's height.
     */
    private val columnCount: Int by lazy { if (Dimens.isNarrow(resources) || Dimens.isWide(resources)) 4 else 3 }

    /**
     * Filled only by fetchImages; updateView copies it into the adapter every time it runs.
     */
    private var images = emptyList<AlbumArt>()
    private var directory = ""
    private var artist = ""
    private var album = ""
    /**
     * Not saved in the bundle, so a recreated activity starts at Initial again and repeats the
     * search.
     */
    private var state: State = State.Initial

    /**
     * Flow: Initial to LoadingImages, then Idle or Error; a tap moves Idle to LoadingImage, then
     * LoadedImage or Error.
     */
    enum class State {
        Initial,
        Idle,
        LoadingImages,
        LoadingImage,
        LoadedImage,
        Error
    }

    /**
     * thumbBitmap is decoded while the result list is fetched and is null when the thumbnail
     * stream can't be opened.
     */
    class AlbumArt(
        val width: Int,
        val height: Int,
        val url: String,
        val mime: String,
        val thumbBitmap: Bitmap?)

    class Ui(ctx: Context) {
        private val resources = ctx.resources

        private val match = ViewGroup.LayoutParams.MATCH_PARENT
        private val wrap = ViewGroup.LayoutParams.WRAP_CONTENT

        /**
         * A spinner placed in the action bar as the action view of the progress menu item, not a
         * real toolbar.
         */
        val toolbar = ProgressBar(ctx).apply {
            layoutParams = Toolbar.LayoutParams(Dimens.dp(this, 48), wrap)
        }

        val textView = TextView(ctx).apply {
            setBackgroundColor(AppConfig.themeColor)
            Dimens.setPadding(this, Dimens.dp(this, 8))
        }

        val recycler = RecyclerView(ctx)

        /**
         * The recycler gets height 0 with weight 1, so it fills whatever space the header text
         * leaves.
         */
        val root = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            addView(textView, match, wrap)
            addView(
                recycler,
                LinearLayout.LayoutParams(match, 0).apply {
                    weight = 1f
                }
            )
        }

        val progressDialog = ProgressDialog(ctx).apply {
            setIcon(android.R.drawable.ic_dialog_info)
            setProgressStyle(ProgressDialog.STYLE_SPINNER)
            setMessage(resources.getString(R.string.actionLoading))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val track = player.track
        // A saved value takes priority over the current track, so recreation keeps the same search
        // even if playback has moved on.
        artist = savedInstanceState?.getString(artistKey) ?: track.artist
        album = savedInstanceState?.getString(albumKey) ?: track.album
        directory = savedInstanceState?.getString(directoryKey) ?: track.parentFile.absolutePath

        // An empty artist or album makes the first updateView show an error and close instead of
        // searching.
        if (artist.isEmpty() || album.isEmpty()) {
            state = State.Error
        }

        setContentView(ui.root)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.subtitle = "Powered by Google"

        // A grid manager needs the column count here, so the lazy columnCount is computed now.
        ui.recycler.layoutManager = GridLayoutManager(ui.recycler.context, columnCount)
        ui.recycler.adapter = adapter

        ui.textView.text = "$artist\n$album"
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Keeps the search terms and target directory across recreation; the image list and state
        // are not kept.
        outState.putString(directoryKey, directory)
        outState.putString(artistKey, artist)
        outState.putString(albumKey, album)
    }

    override fun onResume() {
        super.onResume()

        // Registering before updateView matters, because updateView may start a task through
        // taskRunner.
        taskRunner.register(this)

        updateView()
    }

    override fun onPause() {
        super.onPause()

        // The dialog is dismissed here so it is not left showing while paused; updateView shows it
        // again on resume if the state is still LoadingImage.
        taskRunner.unregister()

        ui.progressDialog.dismiss()
    }

    /**
     * Adds one always-visible item whose view is the spinner; onPrepareOptionsMenu controls
     * whether it shows.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menu.add(Menu.NONE, android.R.id.progress, 0, "").apply {
            MenuItemCompat.setShowAsAction(this, MenuItem.SHOW_AS_ACTION_ALWAYS)
            MenuItemCompat.setActionView(this, ui.toolbar)
        }
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // The spinner is visible only during the two loading states.
        menu.findItem(android.R.id.progress)?.isVisible = (state == State.LoadingImages || state == State.LoadingImage)
        return true
    }

    override fun updateView() {
        AppLog.logger.debug { "updateView $state $artist $album $directory" }

        // isReady comes from the base class; when it is false, nothing is refreshed or started.
        if (!isReady) {
            return
        }

        adapter.items = images

        if (state == State.Initial) {
            // Only Initial triggers a search, so later calls in LoadingImages or Idle just refresh
            // the grid.
            loadImagesAsync()

        } else if (state == State.LoadingImage) {
            // updateView can run many times during one download, so the check avoids calling show
            // twice.
            if (!ui.progressDialog.isShowing) {
                ui.progressDialog.show()
            }

        } else if (state == State.LoadedImage) {
            // RESULT_OK tells the caller a cover file was written.
            setResult(Activity.RESULT_OK)
            finish()

        } else if (state == State.Error) {
            // Covers every failure: empty search terms, no results, stream not opened, or copy
            // failed.
            DialogHelper.showError(this)
            finish()
        }

        // Re-runs onPrepareOptionsMenu so the spinner matches the new state.
        supportInvalidateOptionsMenu()
    }

    /**
     * The state is set before the task is queued, so a repeated updateView won't start a second
     * search.
     */
    private fun loadImagesAsync() {
        state = State.LoadingImages

        taskRunner.execute { fetchImages() }
    }

    private fun loadImageAsync(url: String, file: File, backupFile: File) {
        state = State.LoadingImage

        taskRunner.execute { downloadImage(url, file, backupFile) }
    }

    /**
     * tryIgnore turns any failure in building the request or parsing the JSON into null, which
     * becomes an empty list. An empty list sets the Error state.
     */
    private fun fetchImages(): Boolean {
        images = CommonUtils.tryIgnore {
            val params = mapOf(
                "searchType" to "image",
                "q" to Uri.encode("$artist $album"),
                "cx" to Uri.encode("YOUR_SEARCH_ENGINE_ID"),
                "key" to "YOUR_API_KEY"
            )

            // Joins the entries in map order, for example q=A%20B%20C for artist "A B" and album
            // "C", since Uri.encode writes spaces as %20.
            val qs = params.entries.joinToString("&") { entry -> "${entry.key}=${entry.value}" }

            return@tryIgnore JSONObject(IoUtils.fetchText("https://www.googleapis.com/customsearch/v1?$qs"))
                .getJSONArray("items")?.let { items ->
                    (0..items.length() - 1).map { items.getJSONObject(it) }.map {
                        val image = it.getJSONObject("image")

                        AlbumArt(
                            width = image.optInt("width"),
                            height = image.optInt("height"),
                            url = it.optString("link"),
                            mime = it.optString("mime"),
                            thumbBitmap = IoUtils.openStream(image.optString("thumbnailLink"))?.use { BitmapFactory.decodeStream(it) }
                        )
                    }
                }
        } ?: emptyList()

        // The return value is always true; success or failure is reported only through `state`.
        state = if (images.isEmpty()) State.Error else State.Idle

        return true
    }

    /**
     * Tries `file` first and uses `backupFile` when `file` can't be created or fails
     * IoUtils.isValid.
     */
    private fun downloadImage(url: String, file: File, backupFile: File): Boolean {
        val inputStream = IoUtils.openStream(url)

        if (inputStream == null) {
            state = State.Error

            return false
        }

        var target: File? = file
        // An existing file only needs to pass the validity check. A missing file must first be
        // created and then pass the same check.
        val exists = if (file.exists()) IoUtils.isValid(file) else IoUtils.createFile(file) && IoUtils.isValid(file)

        // Fall back to the covers directory when the target file can't be used
        if (!exists) {
            val dir = AppConfig.coversDir

            // The covers directory is created if it is missing. If that fails, target stays null
            // and no copy is attempted.
            if (!dir.exists() && !IoUtils.createDirectory(dir)) {
                target = null
            } else {
                target = backupFile
            }
        }

        // use closes the stream even when target is null and the copy is skipped.
        val succeed = inputStream.use { target != null && IoUtils.copyTo(it, target) }

        state = if (succeed) State.LoadedImage else State.Error

        return succeed
    }

    inner class GridAdapter : ItemProvider<AlbumArt>(0) {
        override fun createView(parent: ViewGroup): FrameLayout = FrameLayout(parent.context)

        /**
         * The same frame is passed as both arguments, so the holder adds its children to its own
         * item view.
         */
        override fun createHolder(view: View): ItemHolder<AlbumArt> = AlbumArtViewHolder(view, view)
    }

    /**
     * Each cell shows the thumbnail with its pixel size as a label, for example "640x480", plus a
     * tinted overlay that takes clicks.
     */
    inner class AlbumArtViewHolder(view: View, itemView: View) : ItemHolder<AlbumArt>(itemView) {
        private val image = ImageView(context)
        private val label = TextView(context).apply {
            setSingleLine()
            setTextColor(Color.WHITE)
            setBackgroundColor(Color.argb(128, 0, 0, 0))
            gravity = Gravity.CENTER
        }
        private val overlay = View(context).apply {
            Dimens.tint(this, AppConfig.backgroundColor(false))
        }

        init {
            (view as ViewGroup).apply {
                // The 1dp right and bottom padding forms the gaps between cells.
                setPadding(0, 0, Dimens.dp(this, 1), Dimens.dp(this, 1))
                // The height is the screen width divided by columns, for example 1080 / 3 = 360
                // px, which makes cells roughly square.
                addView(
                    image,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    (resources.displayMetrics.widthPixels.toFloat() / columnCount).toInt()
                )
                addView(
                    label,
                    FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        Dimens.dp(this, 40)
                    ).apply {
                        gravity = Gravity.BOTTOM
                    }
                )
                // Added last so it sits above the image and label and receives the tap.
                addView(overlay, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
            }

            setOnItemClick(overlay) { item ->
                val extension = DialogHelper.extension(item.mime)
                val dir = AppConfig.coversDir
                // The backup name is built from artist and album and passed through sanitize with
                // '_' as the replacement character.
                val fileName = DialogHelper.sanitize("${artist}_${album}.$extension", '_')
                val file = File(dir, fileName)
                // The primary name comes from the user's cover filename setting, such as
                // "cover.<ext>" in the track's folder.
                val coverFileName = "${behavior.coverDownloadFilename.value}.$extension"
                val coverFile = File(directory, coverFileName)
                // The track folder file is the main target, and the covers directory file is the
                // fallback.
                loadImageAsync(item.url, coverFile, file)
            }
        }

        override fun bindItem(item: AlbumArtActivity.AlbumArt) {
            image.setImageBitmap(item.thumbBitmap)
            label.text = "${item.width}x${item.height}"
        }
    }
}
