/*
 * Builds the main player screen and routes taps, back presses, view intents and model updates into
 * it. A frame layers the cover backdrop, two side-by-side pages (the folder list, and a panel
 * stacking an image, a document and the playlist) and the controls. refreshLists is the one place
 * that pushes the model's lists into both adapters and decides which pages and panel parts are
 * visible. isDirVisible is the screen's own state: it is saved with the state, read by
 * ActionMenuController through a function, and changed by showDirs, openFile and the back
 * handling. Taps reach the action menu's selection first and act on the item only otherwise.
 */
package com.obsanix.hikiplayer.ui

import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obsanix.dialogs.MultiTypeAdapter
import com.obsanix.hikiplayer.AppModule
import com.obsanix.hikiplayer.cover.FileKind
import com.obsanix.hikiplayer.cover.Track
import java.io.File

/**
 * The player: the folder panel, the playlist with the cover behind it, a document or an image, the
 * toolbar and the playback controls.
 */
class PlayerScreen(module: AppModule, navigator: Navigator, activity: MainActivity, state: Bundle?) :
    BaseScreen(module, navigator, activity, state) {

    /**
     * Read once when the screen is built; layout choices below depend on it.
     */
    private val landscape = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // In landscape the folder panel always stands beside the playlist.
    private var isDirVisible = landscape || state?.getBoolean("isDirVisible") ?: false
    /**
     * The shorter screen side, e.g. 1080 for a 1080x1920 display, used as the size for loading
     * covers and images.
     */
    private val coverSize = resources.displayMetrics.let { Math.min(it.widthPixels, it.heightPixels) }
    private val coverLoader = module.coverManager

    /**
     * The boolean picks the list: true asks about the folder list, false about the playlist; the
     * lambdas read actionMenu only when called, so it may be declared after them.
     */
    private val dirSelected: (Int) -> Boolean = { actionMenu.isSelected(true, it) }
    private val plsSelected: (Int) -> Boolean = { actionMenu.isSelected(false, it) }
    /**
     * All item adapters of the folder list share the folder selection check and the folder tap
     * handlers.
     */
    private val adapterDir: MultiTypeAdapter = MultiTypeAdapter(
        FileItemAdapter(module, iconRenderer, dirSelected, ::onDirTap, ::onDirLongTap),
        FileAdapter(module, true, iconRenderer, dirSelected, ::onDirTap, ::onDirLongTap),
        TextItemAdapter(module, iconRenderer, dirSelected, ::onDirTap, ::onDirLongTap))
    /**
     * Unlike the folder list, the playlist also has an ImageAdapter.
     */
    private val adapterPls: MultiTypeAdapter = MultiTypeAdapter(
        FileItemAdapter(module, iconRenderer, plsSelected, ::onPlsTap, ::onPlsLongTap),
        ImageAdapter(module, iconRenderer, plsSelected, ::onPlsTap, ::onPlsLongTap),
        FileAdapter(module, false, iconRenderer, plsSelected, ::onPlsTap, ::onPlsLongTap),
        TextItemAdapter(module, iconRenderer, plsSelected, ::onPlsTap, ::onPlsLongTap))

    /**
     * The cast from IsDirVisibleProperty to a function type is unchecked, hence the suppression;
     * the controller reads the current isDirVisible through it.
     */
    @Suppress("UNCHECKED_CAST")
    private val actionMenu: ActionMenuController = ActionMenuController(module, navigator, activity, this, iconRenderer, adapterDir, adapterPls,
        IsDirVisibleProperty(this) as () -> Boolean)
    /**
     * The controls call back into this screen for the equalizer, the sleep alert and lyrics.
     */
    private val controls = PlayerControls(activity, iconRenderer, logger, model, playback, playlists, playbackIntents,
        { navigator.openEqualizer() }, { actionMenu.showAlert(MenuAction.Sleep) }, ::onLyricsTap)

    private val root = LinearLayout(activityContext)
    private val frame = FrameLayout(activityContext)
    private val coverView = CoverImageView(activityContext)
    private val dirList = RecyclerView(activityContext)
    private val plsList = RecyclerView(activityContext)
    private val imageView = CoverImageView(activityContext)
    private val textView = TextView(activityContext)
    private val textScroll = ScrollView(activityContext)
    private val plsPanel = LinearLayout(activityContext)

    init {
        root.orientation = LinearLayout.VERTICAL
        root.fitsSystemWindows = true
        // Attached before the frame is added, so anything it adds to root sits above the frame.
        actionMenu.attachTo(root)
        // Zero height with weight 1 gives the frame all height left after the menu.
        root.addView(frame, LinearLayout.LayoutParams(MATCH_PARENT, 0, 1f))

        dirList.layoutManager = LinearLayoutManager(activityContext)
        dirList.adapter = adapterDir
        plsList.layoutManager = LinearLayoutManager(activityContext)
        plsList.adapter = adapterPls
        textView.setTextIsSelectable(true)
        // Text size comes from the appearance settings, in scaled pixels.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, appearance.textSize.toFloat())
        textView.typeface = iconRenderer.typeface
        (8 * resources.displayMetrics.density + 0.5f).toInt().let { textView.setPadding(it, it, it, it) }
        textScroll.addView(textView)
        imageView.scaleType = ImageView.ScaleType.FIT_CENTER

        // The three parts share the panel's height equally, but refreshLists hides those not in
        // use and a hidden child takes no space, so e.g. with only the playlist shown it fills the
        // whole panel.
        plsPanel.orientation = LinearLayout.VERTICAL
        plsPanel.addView(imageView, LinearLayout.LayoutParams(MATCH_PARENT, 0, 1f))
        plsPanel.addView(textScroll, LinearLayout.LayoutParams(MATCH_PARENT, 0, 1f))
        plsPanel.addView(plsList, LinearLayout.LayoutParams(MATCH_PARENT, 0, 1f))

        // Side by side in landscape; in portrait the folder panel covers the playlist.
        val pages = LinearLayout(activityContext)
        // Zero width with weight 1 each: half the width when both pages show, the full width for
        // the one left when the other is hidden.
        pages.addView(dirList, LinearLayout.LayoutParams(0, MATCH_PARENT, 1f))
        pages.addView(plsPanel, LinearLayout.LayoutParams(0, MATCH_PARENT, 1f))
        // Added first, so the cover draws behind the pages.
        frame.addView(coverView, MATCH_PARENT, MATCH_PARENT)
        frame.addView(pages, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT).apply {
            // Leaves room for the controls: one touch target, plus the seek bar height in portrait
            // only, e.g. 144 px + 96 px = 240 px in portrait and 144 px in landscape.
            bottomMargin = iconRenderer.touchTargetSize + if (landscape) 0 else iconRenderer.seekSize
        })
        // Attached after the pages, so the controls draw on top of them.
        controls.attachTo(frame)
        refreshPagerBackground()
    }

    override fun createRootView(): View = root

    override fun onResume() {
        super.onResume()
        // Settings changed icons or sizes, which this screen fixed when it was built, or which
        // folders are listed, so the shown folder is loaded again.
        if (model.isPendingRefresh) {
            // Cleared before recreate, so the new screen does not reload and recreate again.
            model.isPendingRefresh = false
            model.reloadDirectory()
            activity.recreate()
        }
    }

    override fun onRender() {
        // The lyrics file is looked up before the lists and controls are drawn.
        model.updateLyricsFile()
        refreshLists()
        // The callback runs with the new cover's palette and repaints everything that depends on
        // its colours.
        model.refreshCover(coverSize) {
            appearance.applyPalette(model.cover)
            iconRenderer.refreshAppearance()
            refreshPagerBackground()
            // The toolbar and the controls were painted above, before these colours were resolved.
            actionMenu.refresh()
            controls.render()
        }
        // Draws the controls now with the current colours; the callback above draws them again
        // once the palette is known.
        controls.render()
        if (model.isError) {
            // Cleared before the alert, so the next render does not show it again.
            model.isError = false
            navigator.showFailedAlert()
        }
    }

    /**
     * Pushes the model's lists into both adapters and sets every visibility from model state and
     * isDirVisible. In portrait with the folder panel shown the playlist panel is hidden; inside
     * the panel a current document hides the playlist, and a selected image shows above it, e.g. a
     * text file plus an image split the panel in two.
     */
    fun refreshLists() {
        adapterDir.submitList(model.dirItems)
        adapterDir.notifyDataSetChanged()
        adapterPls.submitList(model.getPlaylistItems())
        adapterPls.notifyDataSetChanged()
        dirList.visibility = if (isDirVisible) View.VISIBLE else View.GONE
        plsPanel.visibility = if (isDirVisible && !landscape) View.GONE else View.VISIBLE
        textScroll.visibility = if (model.hasCurrentFile()) View.VISIBLE else View.GONE
        textView.text = model.currentText
        imageView.visibility = if (model.hasSelectedImage()) View.VISIBLE else View.GONE
        plsList.visibility = if (model.hasCurrentFile()) View.GONE else View.VISIBLE
        coverLoader.loadCover(imageView, model.selectedImage, coverSize)
        // Drawer progress is 1 when the folder panel shows and 0 otherwise.
        actionMenu.setDrawerProgress(if (isDirVisible) 1f else 0f)
        actionMenu.refresh()
    }

    /**
     * Applies the current background and text colours and the model's cover to the backdrop and
     * the panels.
     */
    fun refreshPagerBackground() {
        dirList.setBackgroundColor(iconRenderer.bgColor)
        textScroll.setBackgroundColor(iconRenderer.bgColor)
        textView.setTextColor(iconRenderer.textColor)
        coverView.bgColor = iconRenderer.bgColor
        coverView.fgColor = iconRenderer.bgColor
        coverView.cover = model.cover
        imageView.bgColor = iconRenderer.bgColor
    }

    /**
     * Opens the playlists folder in the folder panel and shows it.
     */
    fun showPlaylists() {
        model.openDirectory(playlists.dir)
        showDirs()
    }

    fun showFolder() {
        model.openDirectory(model.selectedAlbum)
        showDirs()
    }

    fun showDirs() {
        isDirVisible = true
        refreshLists()
    }

    /**
     * Opens a file: outside the app when asked, else audio and video are played, images and text
     * shown here, and anything else handed to another app.
     */
    fun openFile(file: File, mime: String, external: Boolean, uri: Uri?): Boolean {
        when {
            external -> return navigator.openFileWith(file, mime)
            model.isAudioMime(mime) || model.isVideoMime(mime) -> model.togglePlaylistTrack(Track(file, uri, "", "", "", 0, -1))
            model.isImageMime(mime) -> model.selectedImage = file
            model.isTextMime(mime) -> model.selectFile(file)
            else -> return navigator.openFileWith(file, mime)
        }
        // A shown document or image takes the place of the folder panel in portrait.
        if (!model.isAudioMime(mime) && !model.isVideoMime(mime)) isDirVisible = isDirVisible && landscape
        refreshLists()
        return true
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        val data = intent?.data
        // Only view intents that carry data are opened.
        if (intent?.action == Intent.ACTION_VIEW && data != null) {
            val file = model.uriToFile(data)
            // The intent's MIME type is used when present, else one is derived from the file.
            openFile(file, intent.type ?: model.getMimeType(file), false, data)
        }
    }

    /**
     * Each back press undoes just the first layer that applies, in this order, and returns false
     * only when none does. E.g. in portrait with the folder panel inside a subfolder, presses go
     * up folder by folder while hasCurrentDirs holds, then one hides the panel, then the next
     * returns false.
     */
    override fun shouldFinishOnBack(): Boolean {
        when {
            // When the controls collapse, nothing else changes, but the lists are still refreshed
            // below.
            controls.collapse() -> Unit
            actionMenu.hasSelection -> actionMenu.clearSelections()
            model.hasCurrentFile() -> model.selectFile(null)
            model.hasSelectedImage() -> model.selectedImage = null
            model.hasSelectedAlbum() -> model.selectedAlbum = null
            isDirVisible && model.hasCurrentDirs() -> model.goUpDirectory()
            isDirVisible && !landscape -> isDirVisible = false
            else -> return false
        }
        refreshLists()
        return true
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Only the Menu key is consumed; every other key returns false.
        if (keyCode != KeyEvent.KEYCODE_MENU) return false
        actionMenu.toggleOverflowMenu()
        return true
    }

    override fun onPause() {
        super.onPause()
        // Stops the controls' refresh while the screen is paused and dismisses any open dialogs.
        controls.cancelRefresh()
        actionMenu.dismissDialogs()
    }

    override fun onSaveState(outState: Bundle) {
        super.onSaveState(outState)
        // In landscape the restored value is ignored, since landscape alone makes the folder panel
        // visible.
        outState.putBoolean("isDirVisible", isDirVisible)
    }

    /**
     * If the tap only changed the selection, that is all it does. Otherwise folders and cue files
     * open as directories, files directly inside the playlists folder open as playlists, other
     * files go through openFile with a derived MIME type, and tracks toggle in the playlist.
     */
    private fun onDirTap(index: Int) {
        if (actionMenu.toggleSelection(true, index)) return refreshLists()
        when (val item = adapterDir.getItemOrNull(index)) {
            is File -> when {
                item.isDirectory || FileKind.Cue.matchesFile(item) -> model.openDirectory(item)
                item.parentFile == playlists.dir -> model.openPlaylist(item)
                else -> openFile(item, model.getMimeType(item), false, null)
            }
            is Track -> model.togglePlaylistTrack(item)
        }
    }

    /**
     * After the selection check, a folder becomes the selected album and any other file the
     * selected image; a track whose file is an image is shown instead of played. The lists are
     * refreshed in every case.
     */
    private fun onPlsTap(index: Int) {
        if (actionMenu.toggleSelection(false, index)) return refreshLists()
        when (val item = adapterPls.getItemOrNull(index)) {
            is File -> if (item.isDirectory) model.selectedAlbum = item else model.selectedImage = item
            is Track -> if (FileKind.Image.matchesFile(item.file)) model.selectedImage = item.file else model.togglePlaylistTrack(item)
        }
        refreshLists()
    }

    /**
     * Long taps always open the quick menu for the folder list and are consumed.
     */
    private fun onDirLongTap(view: View, index: Int): Boolean {
        actionMenu.showQuickMenu(view, index, true)
        return true
    }

    private fun onPlsLongTap(view: View, index: Int): Boolean {
        actionMenu.showQuickMenu(view, index, false)
        return true
    }

    // Shows the lyrics file the lyrics path finds, or offers to create one.
    private fun onLyricsTap() {
        val lyrics = model.lyricsFile
        // An existing lyrics file opens as plain text here; without one, the Edit action runs.
        if (lyrics != null) openFile(lyrics, "text/plain", false, null) else actionMenu.performAction(MenuAction.Edit)
    }

    companion object {
        // Read by IsDirVisibleProperty, the reference handed to ActionMenuController.
        @JvmStatic
        fun accessIsDirVisible(screen: PlayerScreen): Boolean = screen.isDirVisible
    }
}
