/*
 * Shows the app's settings as one RecyclerView whose item list is rebuilt for whichever screen is
 * current. The screen is identified by a string resource id in currentTitle, which is also used as
 * the action bar title. Root-menu actions call setScreen, which stores the new id and calls
 * updateView to rebuild the items. goBack returns to the root before reporting that the activity
 * may be left. The skin entry opens a chooser listing built-in skins and skin folders.
 */
package com.obsanix.hikiplayer.ui

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.obsanix.hikiplayer.App
import com.obsanix.hikiplayer.model.Icon
import com.obsanix.hikiplayer.model.Skin
import com.obsanix.hikiplayer.config.AppConfig
import com.obsanix.hikiplayer.pro.R
import com.obsanix.tools.app.AppInfo
import com.obsanix.tools.preference.PreferenceList
import com.obsanix.tools.preference.PreferenceList.PreferenceItem
import com.obsanix.tools.preference.StringPreference
import com.obsanix.tools.widget.SectionAdapter

class SettingsActivity : BaseActivity() {

    /**
     * Read from App.instance when the activity is constructed; the preference items built in
     * updateView are given preferences from these shared objects.
     */
    private val behavior = App.instance.behavior
    private val appearance = App.instance.appearance
    private val preferenceList = PreferenceList()
    private val adapter: SectionAdapter<PreferenceItem> = SectionAdapter(preferenceList)

    private val rootTitle = R.string.actionSettings
    /**
     * rootTitle marks the root menu. Any id not matched in updateView also falls through to that
     * menu.
     */
    private var currentTitle: Int = rootTitle

    /**
     * Only rebuilds when the screen actually changes, so selecting the current screen again does
     * nothing.
     */
    private fun setScreen(title: Int) {
        if (currentTitle != title) {
            currentTitle = title
            updateView()
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The view and its single adapter are created once. Switching screens only swaps the
        // adapter's items.
        RecyclerView(this).apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(context)
            addItemDecoration(preferenceList.createDecoration(AppConfig.dividerColor()))
            adapter = this@SettingsActivity.adapter
            setBackgroundColor(AppConfig.backgroundColor())
            setContentView(this)
        }
        // Builds the initial screen, which is the root menu because currentTitle starts at
        // rootTitle.
        updateView()
    }

    /**
     * Returns true only when already on the root screen. On a sub-screen it switches to the root
     * and returns false.
     */
    public override fun goBack(): Boolean {
        if (currentTitle != rootTitle) {
            setScreen(rootTitle)
            return false
        }
        return true
    }

    override fun updateView() {
        super.updateView()
        // Runs on every rebuild of the appearance screen, not only on the first visit.
        if (currentTitle == R.string.prefAppearance)
            appearance.isDirty = true
        supportActionBar?.title = getString(currentTitle)
        val items: List<PreferenceItem> = when (currentTitle) {
            R.string.prefAppearance -> listOf(
                    PreferenceItem(this, R.string.prefAutoColor, appearance.autoColor),
                    SkinPreference(this, R.string.prefSkin, appearance.skin),
                    ThemePreference(this, R.string.prefBg),
                    ThemePreference(this, R.string.prefText),
                    ThemePreference(this, R.string.prefIcons),
                    ThemePreference(this, R.string.prefSeekbar),
                    ThemePreference(this, R.string.prefWidget)
            )
            R.string.prefBehavior -> listOf(
                    PreferenceItem(this, R.string.prefLyricsPath, behavior.lyricsPath).apply {
                        // Fills the dialog string with literal placeholder tokens, so the summary
                        // shows the pattern syntax for the lyrics path.
                        summary = getString(R.string.prefLyricsPathDialog, "<artist>", "<album>",
                                "<title>", "<filename>")
                    },
                    PreferenceItem(this, R.string.prefCoverDownloadPath, behavior.coverDownloadFilename).apply {
                        // Still listed for non-pro builds, but disabled there.
                        enabled = AppConfig.isPro()
                    },
                    PreferenceItem(this, R.string.prefShowHiddenFiles, behavior.showHiddenFiles),
                    PreferenceItem(this, R.string.prefSkipShortFiles, behavior.skipShortFiles),
                    PreferenceItem(this, R.string.prefPlaylistTags, behavior.playlistTags),
                    PreferenceItem(this, R.string.prefFadeIn, behavior.fadeInOut),
                    PreferenceItem.choice(this, "Last.fm", behavior.scrobbling, { it.title })
            )
            R.string.prefAbout -> listOf(
                    PreferenceItem.header(this),
                    PreferenceItem.link(this, "Sam Taylor"),
                    PreferenceItem.mail(this, "developer@mail.example")
            )
            else -> listOf(
                    PreferenceItem.action(this, R.string.prefAppearance) { setScreen(R.string.prefAppearance) },
                    PreferenceItem.action(this, R.string.prefBehavior) { setScreen(R.string.prefBehavior) },
                    PreferenceItem.action(this, R.string.prefAbout) { setScreen(R.string.prefAbout) },
                    if (AppConfig.isPro()) null else PreferenceItem.action(this, R.string.prefPro, {
                        AppInfo.startIntent(this, AppConfig.proIntent())
                    })).filterNotNull()
        }
        adapter.setItems(items)
    }

    class SkinPreference constructor(ctx: Context, title: Int, val preference: StringPreference) : PreferenceItem(ctx, title, preference) {
        init {
            onClick {
                // built-in skins first, then custom skin folders that don't shadow them
                val names = Skin.values().map { it.name } + AppConfig.skinsDir().listFiles().orEmpty().filter { it.isDirectory && it.name !in Skin.values().map { it.name } }.map { it.name }
                AlertDialog.Builder(ctx)
                        .setTitle(title)
                        .setSingleChoiceItems(names.toTypedArray(), names.indexOf(preference.value).coerceAtLeast(0), {
                            dialog, which ->
                            preference.value = names.getOrNull(which) ?: preference.defaultValue
                            dialog.cancel()
                            // Runs after the value is stored, so the bind call sees the new skin.
                            it.bind(this)
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .setPositiveButton(R.string.prefHelp, { _, _ ->
                            val images = Icon.values().map { it.fileName + ".png" }
                            AlertDialog.Builder(ctx)
                                    .setNegativeButton(android.R.string.ok, null)
                                    .setTitle("Help")
                                    .setMessage("Skin folder: <storage>/HikiPlayer/skins/<YourSkinName>\n\nFiles:\n${images.joinToString("\n")}\n\n" +
                                            "Images should be grayscale. For color images set icon color to white " +
                                            "and turn off 'use album art colors' option in appearance settings.")
                                    .create().show()
                        })
                        .create().show()
            }
        }
    }

}
