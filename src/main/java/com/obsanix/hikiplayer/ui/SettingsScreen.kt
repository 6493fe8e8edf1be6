/*
 * Builds a settings page as a vertical layout with a toolbar above a RecyclerView, whose
 * MultiTypeAdapter shows one of two item lists built at construction. The isAbout flag picks which
 * list and toolbar title onRender uses. It is restored from the saved Bundle and written back in
 * onSaveState. Its delegate calls onRender whenever its value changes, so the page switches as
 * soon as the flag is set from a tap or a back press. Items read and write appearance and settings
 * through lambdas, so they show current values each time they are bound.
 */
package com.obsanix.hikiplayer.ui

import android.app.AlertDialog
import android.os.Bundle
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obsanix.hikiplayer.AppModule
import com.obsanix.hikiplayer.UiUtils
import com.obsanix.hikiplayer.cover.Settings
import com.obsanix.hikiplayer.pro.R
import com.obsanix.ui.AppInfo
import com.obsanix.dialogs.ItemViewHolder as BaseViewHolder
import com.obsanix.dialogs.ItemActions
import com.obsanix.dialogs.ItemActions.ItemValueSource
import com.obsanix.dialogs.MultiTypeAdapter
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

/**
 * Property initializers run in declaration order before init, so appearanceEditor must be declared
 * above settingsItems, whose builders call it. init calls onRender only after both item lists
 * exist.
 */
class SettingsScreen(module: AppModule, navigator: Navigator, activity: MainActivity,
    savedState: Bundle?) : BaseScreen(module, navigator, activity, savedState) {

    val layout: LinearLayout = LinearLayout(activityContext)
    private val itemActions: ItemActions = ItemActions()
    private val adapter: MultiTypeAdapter = MultiTypeAdapter(itemActions)
    private val recyclerView: RecyclerView = RecyclerView(activityContext)
    private val toolbar: Toolbar = Toolbar(activityContext)
    /**
     * ObservableProperty does not call afterChange for the initial value, so a restored true does
     * not trigger onRender here. The onRender call at the end of init covers it.
     */
    private var isAbout: Boolean by AboutFlagProperty(
        savedState?.getBoolean("isAbout", false) ?: false)
    private val appearanceEditor = AppearanceEditor(activity, appearance)
    private val settingsItems: List<ItemValueSource> = createAppearanceItems() +
        createBehaviorItems() + createAboutItems()
    /**
     * These lists are built once, at construction. Items that depend on model.isPro keep the
     * value it had at that moment.
     */
    private val aboutItems: List<ItemValueSource> = listOf(
        itemActions.createVersionItem(activityContext),
        itemActions.createAuthorItem("Alex Sample"))

    // Re-renders the screen whenever the about page is switched on or off.
    private inner class AboutFlagProperty(initial: Boolean) : ObservableProperty<Boolean>(initial) {
        override fun afterChange(property: KProperty<*>, oldValue: Boolean, newValue: Boolean) {
            // Setting the flag to the value it already holds does not re-render.
            if (oldValue != newValue) {
                onRender()
            }
        }
    }

    init {
        setupToolbar(toolbar)

        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(activityContext)
        // The divider colour is passed as an Int literal and goes straight to the decoration.
        recyclerView.addItemDecoration(itemActions.createDivider(0x22FFFFFF))
        recyclerView.adapter = adapter
        // 0xFF333333 does not fit in a Kotlin Int literal, so it is a Long, and toInt keeps its
        // 32-bit ARGB pattern.
        recyclerView.setBackgroundColor(0xFF333333.toInt())

        layout.orientation = LinearLayout.VERTICAL
        layout.addView(toolbar, MATCH_PARENT, WRAP_CONTENT)
        // A height of 0 with weight 1 makes the list fill whatever height the toolbar leaves.
        layout.addView(recyclerView, LinearLayout.LayoutParams(MATCH_PARENT, 0).apply {
            weight = 1f
        })

        model.isPendingRefresh = true

        onRender()
    }

    override fun createRootView(): View = layout

    private fun createAppearanceItems(): List<ItemValueSource> = listOf(
        ItemValueSource(
            resources.getString(R.string.prefAppearance),
            true),
        itemActions.createSwitchItem(
            resources.getString(R.string.prefAutoColor),
            { appearance.autoColor },
            { appearance.autoColor = it }),
        ItemValueSource(
            resources.getString(R.string.prefSkin),
            false,
            false,
            { appearance.skin },
            null,
            ::onSkinItemTap),
        appearanceEditor.createPreference(AppearanceEditor.StyleTarget.Bg),
        appearanceEditor.createPreference(AppearanceEditor.StyleTarget.Text),
        appearanceEditor.createPreference(AppearanceEditor.StyleTarget.Icon),
        appearanceEditor.createPreference(AppearanceEditor.StyleTarget.Seek),
        appearanceEditor.createPreference(AppearanceEditor.StyleTarget.Widget))

    /**
     * The lambdas read the settings property each time they run, not once when the item is made,
     * so a toggle always acts on the current settings object.
     */
    private fun createToggleItem(resId: Int, getter: (Settings) -> Boolean,
        setter: (Settings, Boolean) -> Unit): ItemValueSource =
        itemActions.createSwitchItem(resources.getString(resId),
            { getter(settings) },
            { setter(settings, it) })

    /**
     * listOfNotNull drops the cover-download item when model.compact is true. The flag is read
     * only once, while settingsItems is built.
     */
    private fun createBehaviorItems(): List<ItemValueSource> = listOfNotNull(
        ItemValueSource(
            resources.getString(R.string.prefBehavior),
            true),
        itemActions.createTextItem(
            resources.getString(R.string.prefLyricsPath),
            { settings.lyricsPath },
            { settings.lyricsPath = it },
            resources.getString(R.string.prefLyricsPathDialog,
                "<artist>", "<album>", "<title>",
                "<filename>")),
        if (model.compact) null else itemActions.createTextItem(
            resources.getString(R.string.prefCoverDownloadPath),
            { settings.coverDownloadFilename },
            { settings.coverDownloadFilename = it }),
        createToggleItem(R.string.prefShowAllDirs,
            { it.showAllDirs },
            { s, v -> s.showAllDirs = v }),
        createToggleItem(R.string.prefShowHiddenFiles,
            { it.showHiddenFiles },
            { s, v -> s.showHiddenFiles = v }),
        createToggleItem(R.string.prefSkipShortFiles,
            { it.skipShortFiles },
            { s, v -> s.skipShortFiles = v }),
        createToggleItem(R.string.prefPlaylistTags,
            { it.playlistTags },
            { s, v -> s.playlistTags = v }),
        createToggleItem(R.string.prefFadeIn,
            { it.fadeInOut },
            { s, v -> s.fadeInOut = v }),
        itemActions.createChoiceItem(
            "Last.fm",
            Settings.ScrobblingMode.values().map { it.title },
            { settings.scrobbling.title },
            { settings.scrobbling =
                Settings.ScrobblingMode.values().getOrNull(it) ?: Settings.ScrobblingMode.values().first()
            }))

    /**
     * The second row only sets isAbout, and the delegate then re-renders the page with aboutItems.
     * The last row is dropped by listOfNotNull in compact mode, like the behavior list.
     */
    private fun createAboutItems(): List<ItemValueSource> = listOfNotNull(
        ItemValueSource(
            resources.getString(R.string.prefAbout),
            true),
        ItemValueSource(
            resources.getString(R.string.prefAbout),
            false,
            false,
            null,
            null,
            { isAbout = true }),

        itemActions.createLinkItem(
            activityContext,
            resources.getString(R.string.prefFeedback),
            "feedback@example.com"),

        if (model.compact) null else ItemValueSource(
            resources.getString(R.string.prefPro),
            false,
            false,
            null,
            null,
            { AppInfo.INSTANCE.tryStartActivity(activityContext, UiUtils.instance.marketIntent) }))

    private fun onSkinItemTap(holder: BaseViewHolder<ItemValueSource>) {
        val title = resources.getString(R.string.prefSkin)
        val def = IconStyle.values().map { it.name }
        // listFiles returns null when the skins folder is missing or not a directory, which gives
        // an empty list here. Folders named like a built-in style are skipped so a name is not
        // listed twice.
        val stored = appearance.skinsDir.listFiles()
            ?.filter { it.isDirectory && !def.contains(it.name) }
            ?.map { it.name } ?: listOf()
        // Last entry opens the instructions for making a skin
        val special = "Custom"
        val styles = def + stored + special
        val current = appearance.skin
        // indexOf gives -1 for a skin not in the list. For example, styles [A, B, X, Custom] with
        // current skin Y gives index 0, so the first entry is shown as checked.
        val index = Math.max(0, styles.indexOf(current))
        AlertDialog.Builder(activityContext)
            .setTitle(title)
            .setSingleChoiceItems(styles.toTypedArray(), index, { dialog, which ->
                val style: String = styles.getOrNull(which) ?: appearance.skinDefault
                // Choosing the last entry only opens the help dialog and leaves the stored skin
                // unchanged.
                if (style == special) {
                    showSkinHelp()
                } else {
                    appearance.skin = style
                }
                // The dialog closes after any choice. bindItem then redraws the tapped row so it
                // shows the skin now stored.
                dialog.cancel()
                holder.bindItem()
            })
            .create()
            .show()
    }

    private fun showSkinHelp() {
        AlertDialog.Builder(activityContext)
            .setNegativeButton(android.R.string.ok, null)
            .setTitle("Make your own skin")
            .setMessage("Skin folder: <storage>/HikiPlayer/skins/<YourSkinName>\n\nFiles:\n" +
                Icon.values().asSequence().map { "${it.fileName}.png" }.joinToString("\n") +
                "\n\nImages should be grayscale. " +
                "For color images set icon color to white and turn off 'use album art colors' option.")
            .create()
            .show()
    }

    override fun onSaveState(outState: Bundle) {
        super.onSaveState(outState)
        // The key must match the one the constructor reads back from savedState.
        outState.putBoolean("isAbout", isAbout)
    }

    // Back from the about page returns to the settings list and consumes the event.
    override fun shouldFinishOnBack(): Boolean = when {
        // Outside the about page this returns false and takes no other action.
        !isAbout -> false
        else -> {
            // Clearing the flag re-renders the main list through the delegate before true is
            // returned.
            isAbout = false
            true
        }
    }

    override fun onRender() {
        toolbar.setTitle(resources.getString(
            if (isAbout) R.string.prefAbout else R.string.actionSettings))
        // The lists are never rebuilt, so switching pages only swaps which prebuilt list the
        // adapter receives.
        val items = if (isAbout) aboutItems else settingsItems
        adapter.submitList(items)
    }
}
