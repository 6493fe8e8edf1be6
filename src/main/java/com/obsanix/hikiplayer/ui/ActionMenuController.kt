/*
 * Builds and drives the player's top toolbar, the per-row popup menu and the alert dialogs those
 * menus open, and turns each pick into calls on the file model, the playlist model, the player or
 * the navigator. Toolbar and popup items carry their MenuAction ordinal as id. handleMenuItem maps
 * an id back to an action, and performAction either acts at once or calls showAlert. Clicks in
 * that dialog return through onAlertClick to performAlertAction. Two MultiSelectController objects
 * hold the dir and playlist selections, and quickIndex with quickFromDir records the popup's row.
 * Many derived flags read that state, and refresh applies them to the title, the item visibility,
 * the colours and the spinner.
 */
package com.obsanix.hikiplayer.ui

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.os.Build
import android.text.TextUtils
import android.text.format.DateUtils
import android.util.TypedValue
import android.view.ActionMode
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import androidx.core.widget.TextViewCompat
import com.obsanix.dialogs.MultiTypeAdapter
import com.obsanix.ui.AppInfo
import com.obsanix.ui.MultiSelectController
import com.obsanix.ui.SpinnerDrawable
import com.obsanix.ui.ViewExtKt.forEachView as forEachChild
import com.obsanix.ui.ViewExtKt.getDimensionFromAttr
import com.obsanix.files.PrettyPrinter
import com.obsanix.files.LoggerHolder.tryIgnore
import com.obsanix.hikiplayer.AppModule
import com.obsanix.hikiplayer.cover.FileKind
import com.obsanix.hikiplayer.cover.MediaBrowser
import com.obsanix.hikiplayer.cover.PlaybackController
import com.obsanix.hikiplayer.cover.Track
import com.obsanix.hikiplayer.cover.TrackQueue
import com.obsanix.hikiplayer.pro.R
import com.obsanix.hikiplayer.UiUtils
import java.io.File
import java.text.DecimalFormat

/**
 * Central controller for the top toolbar, the per-row quick popup menu and the alert dialogs those
 * menus open. The item id of each toolbar or popup entry is its MenuAction ordinal, so the enum
 * order must stay fixed for a running instance.
 */
class ActionMenuController(module: AppModule, private val navigator: Navigator, private val activity: MainActivity, private val mainUi: PlayerScreen, private val appearanceRes: IconFactory, private val adapterDir: MultiTypeAdapter, private val adapterPls: MultiTypeAdapter, private val isDirVisible: () -> Boolean) {

    private val context = activity
    private val res: Resources = activity.resources
    /**
     * Read once at construction, so every orientation rule below uses the configuration the
     * controller was created in.
     */
    private val isLandscape: Boolean = res.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    private val fileModel: MediaBrowser = module.model
    private val player: PlaybackController = module.player
    private val playlistModel: TrackQueue = module.playlists
    /**
     * The Open As dialog lists these labels in this order, and performAlertAction indexes the same
     * array with the clicked row, so each label must stay paired with its MIME pattern.
     */
    private val openAsTypes = arrayOf(R.string.actionOpenAsText to "text/*", R.string.actionOpenAsImage to "image/*", R.string.actionOpenAsAudio to "audio/*", R.string.actionOpenAsVideo to "video/*", R.string.actionOpenAsOther to "application/*")

    /**
     * The fallback is 48dp in pixels, rounded by adding 0.5 before truncating: at density 2.0 that
     * is 96.5, giving 96, and at 1.5 it is 72.5, giving 72.
     */
    val barHeight: Int = getDimensionFromAttr(context, R.attr.actionBarSize, (48 * res.displayMetrics.density + 0.5f).toInt())
    /**
     * May be null, so every use goes through a safe call. Its progress comes from
     * setDrawerProgress, and the title click compares it with 1.
     */
    private val drawerIcon = appearanceRes.getIconDrawable(Icon.Drawer)
    /**
     * The spinner is shown inside loadingView, which initToolbar puts into the Loading menu item;
     * refresh starts or stops it.
     */
    private val loadingDrawable = SpinnerDrawable()
    private val loadingView = ImageView(context)
    private val plsTitle = TextView(context)
    /**
     * A single EditText is reused by every name dialog, so setupNameInput resets its text each
     * time a dialog opens.
     */
    private val nameInput = EditText(context).apply { setSingleLine(true) }
    /**
     * Reused across dialogs, so it is detached from its previous parent before being set as a new
     * dialog's view.
     */
    private val inputContainer = FrameLayout(context)
    private val propertiesText = TextView(context)
    private val toolbar = Toolbar(context)
    private val titleView = TextView(context)
    /**
     * Wraps propertiesText for the Properties dialog and is detached and reattached the same way
     * as inputContainer.
     */
    private val propertiesScroll = ScrollView(context)
    /**
     * Uses the default locale's number pattern for the total size in the Properties text.
     */
    private val sizeFormat = DecimalFormat()
    /**
     * updatePropertiesText reposts this runnable every 500 ms for as long as the dialog is
     * showing, so the text follows the running summary.
     */
    private val refreshTask = Runnable { updatePropertiesText() }
    /**
     * Only the most recent dialog is held; showAlert overwrites it without dismissing the one
     * before.
     */
    private var alertDialog: AlertDialog? = null
    /**
     * True while the quick popup is showing; toggleSelection consumes row taps during that time.
     */
    private var actionMenuOpen = false
    /**
     * Set by every performAction call. The Pro alert uses it as its title, so the upgrade prompt
     * carries the title of the action that led to it.
     */
    private var lastAction: MenuAction? = null
    /**
     * Tells onAlertClick which action the open dialog's buttons and rows belong to.
     */
    private var lastAlertAction: MenuAction? = null
    private var quickFromDir: Boolean = false
    /**
     * Selection state for the dir list, over adapterDir; nothing reacts to action-mode updates.
     */
    private val dirActionMode = object : MultiSelectController(activity, adapterDir) {
        override fun onActionModeUpdated(actionMode: ActionMode) {}
    }
    private val plsActionMode = object : MultiSelectController(activity, adapterPls) {
        override fun onActionModeUpdated(actionMode: ActionMode) {}
    }
    /**
     * The row the quick popup was opened on; it stays -1 until the first popup. The same index is
     * read against both adapters, and quickFromDir tells which one is meant.
     */
    private var quickIndex: Int = -1
    private var currentFile: File? = null

    /**
     * True only when both lists have nothing selected.
     */
    val noSelection get() = !hasDirSelection && !hasPlsSelection
    val hasSelection get() = !noSelection
    private val dirSelectionCount get() = dirActionMode.selection.count()
    private val plsSelectionCount get() = plsActionMode.selection.count()
    /**
     * Shown as the title while selecting: 3 dir rows and no playlist rows give "3".
     */
    private val maxSelectionCount get() = maxOf(dirSelectionCount, plsSelectionCount)
    /**
     * An open document takes precedence over a selected image.
     */
    private val selectedDocOrImage get() = fileModel.currentFile ?: fileModel.selectedImage
    /**
     * True when a real directory is open that is neither a file nor the playlists directory.
     */
    private val isPlainBrowsing get() = !fileModel.isCurrentDirAFile() && !fileModel.hasNoCurrentDir() && !isPlaylistsView
    private val isPlaylistsView get() = fileModel.currentDir == playlistModel.dir
    private val isCurrentPlaylistDefault get() = playlistModel.playlistFile == playlistModel.defaultPlaylistFile
    /**
     * True when a current file exists and equals the model's lyricsFile. It gates the Edit item.
     */
    private val isDefaultDirSelected get() = fileModel.hasCurrentFile() && fileModel.currentFile == fileModel.lyricsFile
    /**
     * False when the quick row is missing or is not a File.
     */
    private val isQuickFileAllowed get() = quickDirFile?.let { fileModel.isMediaDir(it) } ?: false
    private val hasDirSelection get() = dirSelectionCount > 0
    private val isSingleDirSelected get() = dirSelectionCount == 1
    private val isSelectedFile get() = selectedDirFile?.isFile ?: false
    private val isSelectedDir get() = selectedDirFile?.isDirectory ?: false
    /**
     * all() is true on an empty list, so these two flags are true with nothing selected. Every
     * caller pairs them with hasDirSelection.
     */
    private val allSelectedFilesAccepted get() = selectedDirFiles.all { fileModel.isMediaDir(it) }
    private val allSelectedAreDirs get() = selectedDirFiles.all { it.isDirectory }
    private val hasPlsSelection get() = plsSelectionCount > 0
    private val isSinglePlsSelected get() = plsSelectionCount == 1
    private val selectedDirFile get() = dirActionMode.currentItem as? File
    private val selectedDirFiles get() = dirActionMode.selectedItems.filterIsInstance<File>()
    /**
     * A dir row may not be a File, in which case this is null.
     */
    private val quickDirFile get() = adapterDir.getItemOrNull(quickIndex) as? File
    private val selectedPlsItem get() = plsActionMode.currentItem as? Track
    private val selectedPlsItems get() = plsActionMode.selectedItems.filterIsInstance<Track>()
    private val quickPlsItem get() = adapterPls.getItemOrNull(quickIndex) as? Track
    /**
     * A playlist row can be a Track or a File, so both casts are tried against the same row.
     */
    private val quickPlsFile get() = adapterPls.getItemOrNull(quickIndex) as? File

    /**
     * A cue sheet, an audio file or a video file counts; false when the current dir item is
     * missing or not a File.
     */
    private val isSelectedMedia get() = selectedDirFile?.let { FileKind.Cue.matchesFile(it) || FileKind.Audio.matchesFile(it) || FileKind.Video.matchesFile(it) } == true
    /**
     * Reads the quick row, not the selection. A track with a range counts even when its file
     * matches neither audio nor video.
     */
    private val isSelectedPlsMedia get() = quickPlsItem?.let { it.hasRange() || FileKind.Audio.matchesFile(it.file) || FileKind.Video.matchesFile(it.file) } == true

    /**
     * initToolbar adds every menu item before it assigns plsTitle and loadingView as action views,
     * and refresh later decides which items are visible.
     */
    init {
        initImageView()
        initTitleView()
        initToolbar()
        initPlsTitle()
        initBody()
    }

    /**
     * Called after every alert click, so each confirmed or cancelled dialog is closed here.
     */
    fun dismissDialogs() {
        // Dialog ids are MenuAction ordinals. Every id is tried, and a failure for an id that was
        // never shown is ignored. The alerts built here are not managed, so the open one is
        // dismissed itself.
        for (action in MenuAction.values()) {
            tryIgnore { activity.removeDialog(action.ordinal) }
        }
        alertDialog?.dismiss()
    }

    fun setDrawerProgress(progress: Float) {
        // Does nothing when the drawer icon is null.
        drawerIcon?.progress = progress
    }

    fun isSelected(isDir: Boolean, index: Int): Boolean {
        // isDir picks the dir controller; otherwise the playlist controller answers.
        return getSelectionModeController(isDir).selection.isSet(index)
    }

    fun attachTo(parent: ViewGroup) {
        // The bar fills the parent's width at barHeight pixels.
        parent.addView(toolbar, ViewGroup.LayoutParams.MATCH_PARENT, barHeight)
    }

    private fun getSelectionModeController(isDir: Boolean): MultiSelectController {
        return if (isDir) dirActionMode else plsActionMode
    }

    fun clearSelections() {
        dirActionMode.selection.clearFlags()
        plsActionMode.selection.clearFlags()
    }

    /**
     * Returns true when the tap is consumed. Taps only toggle once the list already has a
     * selection, which the Select action starts. For example, with dir row 2 selected, tapping dir
     * row 5 adds it and tapping row 2 again clears it. Once the list is empty, the next tap
     * returns false and goes to normal handling.
     */
    fun toggleSelection(isDir: Boolean, index: Int): Boolean {
        return when {
            actionMenuOpen -> true
            isDir && hasDirSelection -> true.also { dirActionMode.selection.apply { setFlag(index, !isSet(index)) } }
            !isDir && hasPlsSelection -> true.also { plsActionMode.selection.apply { setFlag(index, !isSet(index)) } }
            else -> false
        }
    }

    private fun selectAll() {
        // When both lists have a selection, only the playlist list is extended.
        when {
            hasPlsSelection -> plsActionMode.selectAll()
            hasDirSelection -> dirActionMode.selectAll()
        }
    }

    /**
     * which is a button constant or, for list dialogs, the clicked row. OK passes BUTTON_POSITIVE
     * (-1) on to performAlertAction, while Sleep and Open As pass the row index. Cancel only
     * dismisses. Success refreshes the pager background, and a false result shows the failure
     * alert.
     */
    private fun onAlertClick(dialog: DialogInterface, which: Int) {
        val action = lastAlertAction
        when {
            which == DialogInterface.BUTTON_NEGATIVE -> dialog.dismiss()
            action != null && performAlertAction(action, nameInput.text?.toString()
                    ?: "", which) -> mainUi.refreshPagerBackground()
            else -> navigator.showFailedAlert()
        }
        // Runs after every click, Cancel included, so a summary started by the Properties dialog
        // is marked cancelled whichever way the dialog closes.
        fileModel.summary.isCancelled = true
        dismissDialogs()
    }

    /**
     * Only these two actions get an icon; the rest show as text.
     */
    private val MenuAction.menuIconType
        get() = when (this) {
            MenuAction.Playlists -> Icon.GoPlaylists
            MenuAction.GoDir -> Icon.GoFolder
            else -> null
        }

    /**
     * These four always sit in the bar; 0 is SHOW_AS_ACTION_NEVER, which sends the rest to the
     * overflow.
     */
    private val MenuAction.showAsAction
        get() = when (this) {
            MenuAction.Loading -> MenuItem.SHOW_AS_ACTION_ALWAYS
            MenuAction.Playlist -> MenuItem.SHOW_AS_ACTION_ALWAYS
            MenuAction.Playlists -> MenuItem.SHOW_AS_ACTION_ALWAYS
            MenuAction.GoDir -> MenuItem.SHOW_AS_ACTION_ALWAYS
            else -> 0
        }

    private fun populateMenu(menu: Menu, list: Array<MenuAction>) {
        for (action in list) {
            // The item id is the action's ordinal, which handleMenuItem and refresh's findItem
            // rely on.
            val item = menu.add(0, action.ordinal, Menu.NONE, action.resId)
            action.menuIconType?.let { item.icon = appearanceRes.getIconDrawable(it) }
            item.setShowAsAction(action.showAsAction)
        }
    }

    private val MenuAction.requiresNameInput
        get() = when (this) {
            MenuAction.Rename -> true
            MenuAction.NewDir -> true
            MenuAction.NewFile -> true
            MenuAction.NewPlaylist -> true
            else -> false
        }

    /**
     * Decides whether the selection is cleared after an action. In the toolbar path (false),
     * Properties, OpenAs, Rename, Delete, Select and SelectAll keep it, because their dialogs or
     * their own effect still read it. In the dialog-click path (true), everything clears except
     * Properties.
     */
    private fun clearsSelection(action: MenuAction, afterAlert: Boolean) = when {
        // For example, Rename from the toolbar keeps the selection so its dialog can read
        // selectedDirFile, and pressing OK then clears it.
        afterAlert && action == MenuAction.Properties -> false
        !afterAlert && when (action) {
            MenuAction.Properties -> true
            MenuAction.OpenAs -> true
            MenuAction.Rename -> true
            MenuAction.Delete -> true
            MenuAction.Select -> true
            MenuAction.SelectAll -> true
            else -> false
        } -> false
        else -> true
    }

    /**
     * Delete names the first target file, or a generic label when there is no target.
     */
    private fun getAlertMessage(action: MenuAction): String? {
        return when (action) {
            MenuAction.Pro -> res.getString(action.resId)
            MenuAction.Edit -> res.getString(R.string.alertConfirmCreate, currentFile?.absolutePath ?: "")
            MenuAction.Delete -> res.getString(R.string.alertConfirmDelete, getTargetFiles().firstOrNull()?.name ?: res.getString(R.string.alertSelectedFiles))
            else -> null
        }
    }

    private fun updatePropertiesText() {
        // The loop ends by itself once the dialog closes. While it is open, each pass shows the
        // summary's current name, size and counts.
        if (alertDialog?.isShowing == true) {
            fileModel.summary.let {
                propertiesText.text = res.getString(R.string.alertProperties, it.name, sizeFormat.format(it.totalSize), it.dirCount, it.fileCount)
            }
            toolbar.postDelayed(refreshTask, 500)
        }
    }

    /**
     * Precedence: playlist selection, then dir selection, then the quick dir row (quickFromDir
     * is true when the popup came from the dir list), and otherwise the quick playlist row.
     */
    private fun removeSelectedItems() = when {
        // Playlist tracks are removed asynchronously, while dir entries are removed as favorite
        // paths.
        hasPlsSelection -> fileModel.removeTracksAsync(selectedPlsItems)
        hasDirSelection -> fileModel.removeFavoritePaths(selectedDirFiles)
        // A quick playlist row that is a File removes every track playlistModel lists for it in
        // that album.
        quickFromDir -> quickDirFile?.let { fileModel.removeFavoritePaths(listOf(it)) }
        else -> quickPlsFile?.let { fileModel.removeTracksAsync(playlistModel.getTracksInAlbum(it)) }
    }

    /**
     * Runs ensureParentDir on the pending file before opening the editor; returns false when there
     * is no pending file.
     */
    private fun editCurrentFile(): Boolean {
        return currentFile?.let { file ->
            fileModel.ensureParentDir(file)
            navigator.openLyricsEditor(file)
            true
        } ?: false
    }

    private fun openLyricsEditor() {
        // The found lyrics file is tried first, then the exact one. Null reports failure, a missing
        // file asks for confirmation through the Edit alert, and an existing file opens directly.
        currentFile = fileModel.lyricsFile ?: fileModel.getExactLyricsFile()
        // A file that does not exist goes through the Edit alert, whose OK runs editCurrentFile.
        if (currentFile == null) {
            navigator.showFailedAlert()
        } else if (!currentFile!!.exists()) {
            showAlert(MenuAction.Edit)
        } else {
            navigator.openLyricsEditor(currentFile!!)
        }
    }

    fun toggleOverflowMenu() {
        if (toolbar.isOverflowMenuShowing()) {
            toolbar.hideOverflowMenu()
        } else {
            toolbar.showOverflowMenu()
        }
    }

    /**
     * Row and side are stored first because isQuickActionVisible reads them. When no action is
     * visible, no popup appears and actionMenuOpen stays false.
     */
    fun showQuickMenu(view: View, index: Int, isDir: Boolean) {
        quickIndex = index
        quickFromDir = isDir
        // The popup lists only the actions that pass isQuickActionVisible, in enum order.
        MenuAction.values().filter { isQuickActionVisible(it) }.takeUnless { it.isEmpty() }?.let { list ->
            actionMenuOpen = true
            val popup = PopupMenu(context, view, Gravity.RIGHT)
            populateMenu(popup.menu, list.toTypedArray())
            popup.setOnMenuItemClickListener { handleMenuItem(it.itemId) }
            // Clears the flag however the popup closes, so row taps work again.
            popup.setOnDismissListener { actionMenuOpen = false }
            popup.show()
        }
    }

    /**
     * A NewPlaylist pick that hits the Pro gate produces a Pro alert titled with NewPlaylist,
     * because lastAction holds the triggering action.
     */
    fun showAlert(action: MenuAction) {
        lastAlertAction = action
        val builder = AlertDialog.Builder(context)
        builder.setTitle((lastAction?.takeIf { action == MenuAction.Pro } ?: action).resId)
        getAlertMessage(action)?.let { builder.setMessage(it) }
        when (action) {
            MenuAction.Pro -> builder.setPositiveButton(R.string.prefPro, ::onAlertClick)
            // The sleep and open-as dialogs have no positive button; picking a list row is the
            // confirmation.
            MenuAction.Sleep, MenuAction.OpenAs -> Unit
            else -> builder.setPositiveButton(android.R.string.ok, ::onAlertClick)
        }
        // Properties gets no Cancel button; its OK button closes it.
        if (action != MenuAction.Properties) {
            builder.setNegativeButton(android.R.string.cancel, ::onAlertClick)
        }
        // The name view is attached before create so it becomes part of the dialog.
        if (action.requiresNameInput) {
            setupNameInput(builder, action)
        }
        when (action) {
            MenuAction.OpenAs -> builder.setItems(openAsTypes.map { res.getString(it.first) }.toTypedArray(), ::onAlertClick)
            MenuAction.Properties -> setupProperties(builder)
            MenuAction.Sleep -> setupSleep(builder)
            else -> Unit
        }
        alertDialog = builder.create()
        if (action.requiresNameInput) {
            // Opens the keyboard together with the dialog, since the input is its whole content.
            alertDialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        }
        alertDialog?.show()
    }

    /**
     * For Rename, "song.mp3" fills the field and selects 0..4, that is "song". "README" has no
     * dot, so the whole name is selected. ".bashrc" has its dot at 0, so nothing is selected.
     */
    private fun setupNameInput(builder: AlertDialog.Builder, action: MenuAction) {
        (inputContainer.parent as? ViewGroup)?.removeView(inputContainer)
        builder.setView(inputContainer)
        if (action == MenuAction.Rename) {
            val name = selectedDirFile?.name ?: ""
            nameInput.setText(name)
            // Preselect the name without its extension
            val dotIndex = name.lastIndexOf(".")
            nameInput.setSelection(0, if (dotIndex < 0) name.length else dotIndex)
        } else {
            nameInput.setText("")
        }
    }

    /**
     * Starts an async summary of the dir selection, or of the current playlist item. The post
     * defers the first text update until after showAlert has shown the dialog, because
     * updatePropertiesText does nothing while the dialog is hidden.
     */
    private fun setupProperties(builder: AlertDialog.Builder) {
        (propertiesScroll.parent as? ViewGroup)?.removeView(propertiesScroll)
        builder.setView(propertiesScroll)
        if (hasDirSelection) {
            fileModel.summarizeFilesAsync(selectedDirFiles)
        } else if (hasPlsSelection) {
            selectedPlsItem?.let { fileModel.showTrackSummaryAsync(it) }
        }
        toolbar.post(refreshTask)
    }

    /**
     * Builds 11 rows: row 0 is "off" and rows 1 to 10 show indexToMinutes, so row 7 reads 45
     * minutes.
     */
    private fun setupSleep(builder: AlertDialog.Builder): AlertDialog.Builder {
        val items = Array<CharSequence>(11) {
            if (it != 0) {
                res.getString(R.string.alertMinutes, indexToMinutes(it).toString())
            } else {
                res.getString(R.string.alertOff)
            }
        }
        return builder.setItems(items, ::onAlertClick)
    }

    private fun isQuickActionVisible(action: MenuAction): Boolean = when (action) {
        // Play and Replace split on whether the default playlist is current, so exactly one of
        // them shows for a dir row; Add shows either way.
        MenuAction.Play -> isCurrentPlaylistDefault && quickFromDir && !isPlaylistsView && (!fileModel.hasNoCurrentDir() || isQuickFileAllowed)
        MenuAction.Add -> quickFromDir && !isPlaylistsView && (!fileModel.hasNoCurrentDir() || isQuickFileAllowed)
        MenuAction.Replace -> !isCurrentPlaylistDefault && quickFromDir && !isPlaylistsView && (!fileModel.hasNoCurrentDir() || isQuickFileAllowed)
        // Select is offered on any dir row, but on a playlist row only when that row is media.
        MenuAction.Select -> quickFromDir || isSelectedPlsMedia
        MenuAction.PlayNext -> !quickFromDir && isSelectedPlsMedia
        // From the dir list, Remove needs no open directory and an accepted File. From the
        // playlist list, it needs no open document or image and a File row.
        MenuAction.Remove -> if (quickFromDir) fileModel.hasNoCurrentDir() && isQuickFileAllowed else selectedDocOrImage == null && quickPlsFile != null
        else -> false
    }

    /**
     * refresh turns this into item visibility. Every listed action except Loading and Playlist
     * hides while the model is updating, and unlisted actions always hide.
     */
    private val MenuAction.enabled: Boolean
        get() = when (this) {
            MenuAction.Loading -> fileModel.isUpdating
            MenuAction.Playlist -> isLandscape
            MenuAction.Settings -> !fileModel.isUpdating && noSelection
            MenuAction.DownloadAlbumart -> !fileModel.isUpdating && noSelection && fileModel.hasSelectedAlbum()
            MenuAction.NewPlaylist -> !fileModel.isUpdating && isDirVisible() && isPlaylistsView && noSelection
            MenuAction.Rename -> !fileModel.isUpdating && isDirVisible() && isPlainBrowsing && isSingleDirSelected
            MenuAction.OpenAs, MenuAction.Send -> !fileModel.isUpdating && isDirVisible() && isPlainBrowsing && isSingleDirSelected && isSelectedFile
            MenuAction.Favorite -> !fileModel.isUpdating && isDirVisible() && isPlainBrowsing && hasDirSelection && allSelectedAreDirs
            MenuAction.NewDir, MenuAction.NewFile -> !fileModel.isUpdating && isDirVisible() && isPlainBrowsing && noSelection
            MenuAction.Copy, MenuAction.Cut -> !fileModel.isUpdating && isDirVisible() && isPlainBrowsing && hasDirSelection
            MenuAction.Paste -> !fileModel.isUpdating && isDirVisible() && isPlainBrowsing && noSelection && fileModel.hasSelectedFiles()
            // Deletion has two targets: dir rows while the dir list is visible, or the shown image
            // when nothing is selected and the dir list is hidden or the screen is landscape.
            MenuAction.Delete -> !fileModel.isUpdating && (isDirVisible() && hasDirSelection && (isPlainBrowsing || isPlaylistsView)
                    || (!isDirVisible() || isLandscape) && noSelection && fileModel.hasSelectedImage())
            MenuAction.Edit -> !fileModel.isUpdating && noSelection && isDefaultDirSelected
            MenuAction.Properties -> !fileModel.isUpdating
                    && (isDirVisible() && !fileModel.isCurrentDirAFile() && !isPlaylistsView && hasDirSelection || (!isDirVisible() || isLandscape) && isSinglePlsSelected)
            MenuAction.SelectAll -> !fileModel.isUpdating && (hasPlsSelection && !plsActionMode.isAllSelected || hasDirSelection && !dirActionMode.isAllSelected)
            MenuAction.PlayNext -> !fileModel.isUpdating && isSinglePlsSelected && (!isDirVisible() || isLandscape)
            MenuAction.Replace -> !fileModel.isUpdating && isDirVisible() && hasDirSelection && (!fileModel.hasNoCurrentDir() || allSelectedFilesAccepted) && (isSelectedDir || isSelectedMedia)
            MenuAction.Add -> !fileModel.isUpdating && isDirVisible() && hasDirSelection && (!fileModel.hasNoCurrentDir() || allSelectedFilesAccepted) && (isSelectedDir || isSelectedMedia)
            MenuAction.Remove -> !fileModel.isUpdating && (isDirVisible() && hasDirSelection && allSelectedFilesAccepted || (!isDirVisible() || isLandscape) && hasPlsSelection)
            // Landscape hides Playlists inside the playlists view, while portrait hides it while
            // the dir list is visible.
            MenuAction.Playlists -> !fileModel.isUpdating && noSelection && !fileModel.hasSelectedAlbum() && (if (isLandscape) !isPlaylistsView else !isDirVisible())
            MenuAction.GoDir -> !fileModel.isUpdating && noSelection && fileModel.hasSelectedAlbum() && !fileModel.hasSelectedImage() && (if (isLandscape) !isPlaylistsView else !isDirVisible())
            else -> false
        }

    /**
     * Returns false only for actions with no branch here. Every call still goes through the
     * selection rule and refreshes the lists and the pager background.
     */
    fun performAction(action: MenuAction): Boolean {
        lastAction = action
        var handled = true
        when (action) {
            MenuAction.Playlists -> mainUi.showPlaylists()
            MenuAction.Settings -> navigator.openSettings()
            MenuAction.GoDir -> mainUi.showFolder()
            MenuAction.Cut -> fileModel.setSelection(selectedDirFiles, true)
            MenuAction.Copy -> fileModel.setSelection(selectedDirFiles, false)
            MenuAction.Paste -> fileModel.pasteSelection()
            MenuAction.SelectAll -> selectAll()
            MenuAction.Favorite -> fileModel.addFavoritePaths(selectedDirFiles)
            MenuAction.Send -> selectedDirFile?.let { navigator.shareFile(it) }
            // A selected playlist item wins over the quick row.
            MenuAction.PlayNext -> (if (hasPlsSelection) selectedPlsItem else quickPlsItem)?.let { playlistModel.currentTrack = it }
            // NewPlaylist is allowed only while isShortPlaylist holds; otherwise the Pro alert
            // opens instead.
            MenuAction.NewPlaylist -> showAlert(if (fileModel.isShortPlaylist()) action else MenuAction.Pro)
            // Add passes true and Replace or Play pass false. The files come from the dir
            // selection, or otherwise from the quick dir row, or the list is empty.
            MenuAction.Add, MenuAction.Replace, MenuAction.Play -> fileModel.addFilesToPlaylist(action == MenuAction.Add, if (hasDirSelection) selectedDirFiles else listOfNotNull(quickDirFile))
            MenuAction.Remove -> removeSelectedItems()
            MenuAction.DownloadAlbumart -> if (fileModel.compact) navigator.openAlbumPage() else showAlert(MenuAction.Pro)
            // Starts a selection with the quick row, after which toggleSelection handles later
            // taps in that list.
            MenuAction.Select -> getSelectionModeController(quickFromDir).selection.setFlag(quickIndex, true)
            MenuAction.Edit -> openLyricsEditor()
            // These only open a dialog; the work happens in performAlertAction once the user
            // confirms.
            MenuAction.OpenAs, MenuAction.Rename, MenuAction.Delete, MenuAction.NewDir, MenuAction.NewFile, MenuAction.Properties -> showAlert(action)
            else -> handled = false
        }
        if (clearsSelection(action, false)) {
            clearSelections()
        }
        mainUi.refreshLists()
        mainUi.refreshPagerBackground()
        return handled
    }

    /**
     * name is the typed text, or empty when the dialog has no input; which is the button constant
     * or the list row.
     */
    private fun performAlertAction(action: MenuAction, name: String, which: Int): Boolean {
        val result = when (action) {
            MenuAction.Pro -> navigator.openMarketPage()
            MenuAction.Sleep -> {
                // Row 3 gives 15 minutes, that is 900000 ms; row 0 gives 0.
                player.setSleepDuration(indexToMinutes(which) * DateUtils.MINUTE_IN_MILLIS)
                true
            }
            MenuAction.NewDir -> {
                fileModel.createFolderNamed(name)
                true
            }
            MenuAction.NewFile, MenuAction.NewPlaylist -> {
                fileModel.createFileNamed(name)
                true
            }
            MenuAction.Rename -> selectedDirFile?.let {
                fileModel.renameFile(it, name)
                true
            } ?: false
            // which is the clicked row in the Open As list and picks the matching MIME pattern.
            MenuAction.OpenAs -> selectedDirFile?.let { mainUi.openFile(it, openAsTypes[which].second, true, null) } ?: false
            MenuAction.Delete -> {
                // The targets are computed again at confirmation time, so they match what
                // getAlertMessage named only while the selection is unchanged.
                fileModel.removeFiles(getTargetFiles())
                true
            }
            MenuAction.Edit -> editCurrentFile()
            else -> true
        }
        if (clearsSelection(action, true)) {
            clearSelections()
        }
        mainUi.refreshLists()
        return result
    }

    private fun getTargetFiles(): List<File> {
        // With an image shown and no list selection, that image is the target; otherwise the dir
        // selection is, possibly empty.
        return if (fileModel.hasSelectedImage() && noSelection) listOfNotNull(fileModel.selectedImage) else selectedDirFiles
    }

    private fun initImageView() {
        loadingView.run {
            // The spinner slot is 48dp wide and fills the bar's height, with 8dp padding on every
            // side.
            layoutParams = Toolbar.LayoutParams((48 * resources.displayMetrics.density + 0.5f).toInt(), ViewGroup.LayoutParams.MATCH_PARENT)
            scaleType = ImageView.ScaleType.CENTER
            (8 * resources.displayMetrics.density + 0.5f).toInt().let { setPadding(it, it, it, it) }
        }
        loadingDrawable.run {
            setTrackColor(Color.TRANSPARENT)
            setArcWidth((4 * loadingView.resources.displayMetrics.density + 0.5f).toInt())
        }
        loadingView.setImageDrawable(loadingDrawable)
    }

    private fun initTitleView() {
        titleView.run {
            // textAlignment only exists from API 17, so older devices keep the gravity set below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                textAlignment = View.TEXT_ALIGNMENT_VIEW_START
            }
            ViewCompat.setBackground(this, UiUtils.instance.createStateDrawable(true))
            compoundDrawablePadding = (8 * resources.displayMetrics.density + 0.5f).toInt()
            ellipsize = TextUtils.TruncateAt.MARQUEE
            setSingleLine(true)
            setTypeface(appearanceRes.typeface, Typeface.BOLD)
            gravity = Gravity.CENTER_VERTICAL or Gravity.LEFT
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            (8 * resources.displayMetrics.density + 0.5f).toInt().let { ViewCompat.setPaddingRelative(this, it, 0, it, 0) }
            // Once the drawer icon has reached full progress, a click calls shouldFinishOnBack;
            // before that it shows the dir list.
            setOnClickListener {
                if (drawerIcon?.progress == 1f) {
                    mainUi.shouldFinishOnBack()
                } else {
                    mainUi.showDirs()
                }
            }
        }
    }

    private fun initToolbar() {
        toolbar.run {
            setContentInsetsAbsolute(0, 0)
            setPadding(0, 0, 0, 0)
            addView(titleView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            // Every action is added here; refresh controls which ones are visible.
            populateMenu(menu, MenuAction.values())
            setOnMenuItemClickListener { handleMenuItem(it.itemId) }
            // findItem returns null for a missing id, so these assignments are skipped rather than
            // failing.
            menu.findItem(MenuAction.Playlist.ordinal)?.actionView = plsTitle
            menu.findItem(MenuAction.Loading.ordinal)?.actionView = loadingView
            overflowIcon = appearanceRes.getIconDrawable(Icon.Overflow)
        }
    }

    private fun initPlsTitle() {
        plsTitle.run {
            gravity = Gravity.CENTER_VERTICAL
            setTypeface(appearanceRes.typeface, Typeface.BOLD)
            setSingleLine(true)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            (8 * resources.displayMetrics.density + 0.5f).toInt().let { setPadding(it, 0, it, 0) }
        }
    }

    private fun initBody() {
        inputContainer.run {
            (8 * resources.displayMetrics.density + 0.5f).toInt().let { setPadding(it, 0, it, 0) }
            addView(nameInput)
        }
        propertiesText.run {
            setTextIsSelectable(true)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, appearanceRes.textSize.toFloat())
            (8 * resources.displayMetrics.density + 0.5f).toInt().let { setPadding(it, it, it, it) }
        }
        propertiesScroll.addView(propertiesText)
    }

    /**
     * Finds the action whose ordinal equals the item id; an unknown id returns false.
     */
    private fun handleMenuItem(itemId: Int): Boolean = MenuAction.values().firstOrNull { it.ordinal == itemId }?.let { performAction(it) } ?: false

    fun refresh() {
        val defaultPlsTitle = res.getString(R.string.actionPlaylist, playlistModel.playlistFile.name)
        val selectedAlbumTitle = fileModel.selectedAlbum?.name ?: ""
        // A document or image name is shown only when one exists and the screen is landscape or
        // the dir list is hidden. Otherwise the first matching case wins: selection count,
        // playlist name, album name, "Playlists", the directory path, and finally the app label.
        titleView.text = if (isDirVisible() && !isLandscape || selectedDocOrImage == null) {
            when {
                hasSelection -> maxSelectionCount.toString()
                !isLandscape && !isDirVisible() && !fileModel.hasSelectedAlbum() -> defaultPlsTitle
                !isLandscape && fileModel.hasSelectedAlbum() -> selectedAlbumTitle
                isPlaylistsView -> res.getString(R.string.actionPlaylists)
                !fileModel.hasNoCurrentDir() -> fileModel.currentDir?.absolutePath
                        ?: ""
                else -> AppInfo.INSTANCE.getAppLabel(context)
            }
        } else {
            selectedDocOrImage?.name ?: ""
        }
        // Selecting the view lets the marquee ellipsize scroll a long title.
        titleView.isSelected = true
        // The check icon marks selection mode. No icon is shown in landscape with no directory and
        // no document or image open, and the title then stops accepting clicks and focus.
        val drawable = when {
            hasSelection -> appearanceRes.getIconDrawable(Icon.Check)
            isLandscape && fileModel.hasNoCurrentDir() && selectedDocOrImage == null -> null
            else -> drawerIcon
        }
        TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(titleView, drawable, null, null, null)
        titleView.isEnabled = drawable != null
        titleView.isFocusable = drawable != null
        titleView.setTextColor(appearanceRes.textColor)
        plsTitle.text = if (isLandscape && !fileModel.hasSelectedAlbum()) defaultPlsTitle else selectedAlbumTitle
        plsTitle.setTextColor(appearanceRes.textColor)
        toolbar.run {
            for (action in MenuAction.values()) {
                // Items are hidden or shown rather than removed, so their ids and action views
                // survive.
                menu.findItem(action.ordinal)?.isVisible = action.enabled
            }
            setBackgroundColor(appearanceRes.bgColor)
            // MULTIPLY tints the overflow icon with the theme's icon colour.
            overflowIcon?.setColorFilter(appearanceRes.iconColor, PorterDuff.Mode.MULTIPLY)
            forEachChild(this) {
                it.background?.let { UiUtils.instance.tintDrawable(it, appearanceRes.iconColor) }
            }
        }
        drawerIcon?.setColor(appearanceRes.iconColor)
        loadingDrawable.run {
            setArcColor(appearanceRes.iconColor)
            // The spinner only animates while the model is updating.
            if (fileModel.isUpdating) start() else stop()
        }
    }

    override fun toString(): String {
        // Lists the last actions, the quick row under both adapters and each controller's current
        // item.
        return PrettyPrinter.INSTANCE.formatCall(this,
                "lastAction" to lastAction,
                "lastAlertAction" to lastAlertAction,
                "selectedDocOrImage" to selectedDocOrImage,
                "quickPlsItem" to adapterPls.getItemOrNull(quickIndex),
                "quickDirItem" to adapterDir.getItemOrNull(quickIndex),
                "dirActionMode.selectedItem" to dirActionMode.currentItem,
                "plsActionMode.selectedItem" to plsActionMode.currentItem
        )
    }

    // Maps a sleep timer list index to minutes; index 0 turns the timer off
    private fun indexToMinutes(index: Int): Int = when (index) {
        in 1..6 -> index * 5
        // Rows 1 to 6 step by 5 (5 to 30 minutes), then 45, 60, 90 and 120. Any other index, 0
        // included, gives 0.
        7 -> 45
        8 -> 60
        9 -> 90
        10 -> 120
        else -> 0
    }
}
