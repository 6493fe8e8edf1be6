/*
 * Builds a page that looks up pictures for one album, lists them in a three-column grid and writes
 * the tapped one into a folder. The constructor settles artist, album and target folder, builds
 * the views and, only on a first start, asks the model to search. onRender then mirrors the
 * model's list and busy state and closes the activity when the work is over. The settled values
 * are saved with the state, so a recreated page keeps working on the same album.
 */
package com.obsanix.hikiplayer.ui

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obsanix.dialogs.HolderFactory
import com.obsanix.dialogs.ItemViewHolder
import com.obsanix.dialogs.MultiTypeAdapter
import com.obsanix.hikiplayer.AppModule
import com.obsanix.hikiplayer.cover.MediaBrowser.CoverImage
import com.obsanix.hikiplayer.pro.R
import com.obsanix.ui.SpinnerDrawable
import java.io.File

/**
 * Searches pictures for the album's artist and album, shows them in a grid and saves the tapped
 * one as the album's cover.
 */
class AlbumPage(module: AppModule, navigator: Navigator, activity: MainActivity, state: Bundle?) :
    BaseScreen(module, navigator, activity, state) {

    /**
     * Used both as the grid's span count and to size each thumbnail's height.
     */
    private val columnCount = 3
    /**
     * The elvis also catches a selected album with no tracks, since firstOrNull then yields null
     * and the playing track is used instead.
     */
    private val track = model.selectedAlbum?.let { playlists.getTracksInAlbum(it).firstOrNull() } ?: playback.track
    /**
     * Saved state wins over the track, so a recreated page keeps the same names; with no track at
     * all both are empty strings.
     */
    private val artist = state?.getString("artist") ?: track?.artist.orEmpty()
    private val album = state?.getString("album") ?: track?.album.orEmpty()
    /**
     * Folder the cover is saved to, in this order: the saved path, the selected album, the track's
     * folder, then the root folder.
     */
    private val dir = state?.getString("dir")?.let(::File) ?: model.selectedAlbum ?: track?.dir ?: model.rootDir
    private val spinner = SpinnerDrawable()
    private val spinnerView = ImageView(activityContext)
    private val adapter = MultiTypeAdapter(object : HolderFactory {
        // Only CoverImage items get a key; any other item yields null.
        override fun getKey(item: Any?): Any? = item as? CoverImage
        override fun createHolder(parent: ViewGroup): ItemViewHolder<*> = ThumbHolder(parent)
    })
    private val root = LinearLayout(activityContext)

    init {
        val toolbar = Toolbar(activityContext)
        setupToolbar(toolbar)
        toolbar.title = resources.getString(R.string.actionDownloadAlbumart)
        toolbar.addView(spinnerView, Toolbar.LayoutParams(WRAP_CONTENT, MATCH_PARENT, Gravity.END))
        spinnerView.setImageDrawable(spinner)
        spinner.setArcColor(Color.WHITE)
        val text = TextView(activityContext)
        text.text = "$artist\n$album"
        text.setTextColor(Color.WHITE)
        (8 * resources.displayMetrics.density + 0.5f).toInt().let { text.setPadding(it, it, it, it) }
        val grid = RecyclerView(activityContext)
        grid.layoutManager = GridLayoutManager(activityContext, columnCount)
        grid.adapter = adapter
        root.orientation = LinearLayout.VERTICAL
        // The literal is a Long in Kotlin because it exceeds Int range; toInt keeps its bits,
        // giving an opaque dark grey.
        root.setBackgroundColor(0xFF333333.toInt())
        root.addView(toolbar, MATCH_PARENT, WRAP_CONTENT)
        root.addView(text, MATCH_PARENT, WRAP_CONTENT)
        // Zero height with weight 1 lets the grid take all the height the toolbar and text leave.
        root.addView(grid, LinearLayout.LayoutParams(MATCH_PARENT, 0, 1f))
        // A recreated page keeps the pictures already found.
        if (state == null) {
            model.resetAlbumArts()
            model.fetchAlbumArts(artist, album)
        }
    }

    override fun createRootView(): View = root

    override fun onRender() {
        val arts = model.albumArts
        adapter.submitList(arts.arts)
        // The spinner is visible and animating only while the model reports an update in progress.
        spinnerView.visibility = if (model.isUpdating) View.VISIBLE else View.GONE
        if (model.isUpdating) spinner.start() else spinner.stop()
        // Done once the cover is saved, or when the search ended with nothing to show.
        if (arts.isLoaded || !model.isUpdating && arts.arts.isEmpty()) {
            // The alert appears only when the model flagged an error; the activity closes either
            // way.
            if (model.isError) navigator.showFailedAlert()
            activity.finish()
        }
    }

    /**
     * Saving these gives init a non-null state, which skips a new search and pins the page to this
     * album even if playback has moved on.
     */
    override fun onSaveState(outState: Bundle) {
        super.onSaveState(outState)
        outState.putString("artist", artist)
        outState.putString("album", album)
        outState.putString("dir", dir.absolutePath)
    }

    private inner class ThumbHolder(parent: ViewGroup) : ItemViewHolder<CoverImage>(FrameLayout(parent.context)) {
        private val image = ImageView(parent.context)
        private val label = TextView(parent.context)

        init {
            // Thumbnails are as tall as a third of the screen width, e.g. a 1080 px wide screen
            // gives 360 px rows, so each cell is close to square.
            val size = parent.resources.displayMetrics.widthPixels / columnCount
            label.setTextColor(Color.WHITE)
            label.setBackgroundColor(Color.argb(128, 0, 0, 0))
            label.gravity = Gravity.CENTER
            (itemView as FrameLayout).apply {
                addView(image, MATCH_PARENT, size)
                addView(label, FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT, Gravity.BOTTOM))
            }
            // The model does the saving; a later onRender sees the loaded result and finishes the
            // activity.
            setOnItemClick(itemView) { model.saveAlbumArt(it, dir) }
        }

        override fun onBind(item: CoverImage) {
            image.setImageBitmap(item.thumbBitmap)
            // The size label, e.g. 300x300, is the text the tests tap to pick a picture.
            label.text = "${item.width}x${item.height}"
        }
    }
}
