/*
 * Builds an equalizer screen that mirrors audio-effect settings stored in preferences and writes
 * user changes back to them. The init block builds the view tree, then configures controls whose
 * layout params that tree created, then calls onRender to load the stored values. The checkbox,
 * preset menu and band-level listeners each update preferences and then call onRender, which
 * re-reads every setting and resets the checked states, enabled flags, slider positions and preset
 * label. The two sliders only write strengths back and do not re-render. Screen orientation
 * chooses between a side-by-side and a stacked arrangement.
 */
package com.obsanix.hikiplayer.ui

import android.content.res.Configuration
import android.os.Bundle
import android.view.Gravity
import android.view.Menu
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.TextView
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import androidx.appcompat.widget.Toolbar
import com.obsanix.hikiplayer.AppModule
import com.obsanix.hikiplayer.pro.R

class EqualizerPanel(module: AppModule, navigator: Navigator, activity: MainActivity, bundle: Bundle?)
    : BaseScreen(module, navigator, activity, bundle) {

    private val rootLayout = LinearLayout(activityContext)
    /**
     * Read once at construction, so every orientation branch below is fixed for the lifetime of
     * this screen.
     */
    private val landscape = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    private val levelsView = EqualizerView(activityContext).apply {
        setBackgroundColor(0xff333333.toInt())
    }

    private val eqCheck = CheckBox(activityContext)
    private val bassCheck = CheckBox(activityContext)
    private val virtualizerCheck = CheckBox(activityContext)

    private val bassSlider = MarkSeekBar(activityContext)
    private val virtualizerSlider = MarkSeekBar(activityContext)

    private val presetText = TextView(activityContext)

    override fun createRootView(): View = rootLayout

    /**
     * The order matters: setupPresetMenu and styleLevelsView cast layoutParams that only exist
     * after buildLayout has added those views. onRender runs last so the widgets start with the
     * stored values.
     */
    init {
        buildLayout()
        setupPresetMenu()
        styleLevelsView()
        setupCheckBoxes()
        setupBassSlider()
        setupVirtualizerSlider()
        onRender()
    }

    private fun buildLayout() {
        rootLayout.orientation = LinearLayout.VERTICAL

        // Toolbar at the top
        Toolbar(activityContext).also {
            it.title = resources.getString(R.string.actionEqualizer)
            setupToolbar(it)
            rootLayout.addView(it, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        }

        // Equalizer content
        val content = LinearLayout(activityContext).apply {
            // In landscape the level bars and the controls sit side by side; in portrait the
            // controls are stacked below the bars.
            orientation = if (landscape) LinearLayout.HORIZONTAL else LinearLayout.VERTICAL
            setBackgroundColor(0xff333333.toInt())
        }
        content.addView(levelsView)

        content.addView(LinearLayout(activityContext).apply {
            orientation = LinearLayout.HORIZONTAL

            // Checkbox controls
            addView(LinearLayout(activityContext).apply {
                orientation = LinearLayout.VERTICAL
                // dp to px with rounding: 8dp at density 2.0 gives 16.5, truncated to 16 px. In
                // landscape the left padding is 0, and in portrait it is 8dp.
                val leftPadding = (if (landscape) 0f else 8f * resources.displayMetrics.density + 0.5f).toInt()
                setPadding(leftPadding, 0, (8f * resources.displayMetrics.density + 0.5f).toInt(), 0)
                // Row heights use scaledDensity, so they grow with the user's font scale; at 1.5
                // this is 40 × 1.5 + 0.5 = 60.5, giving 60 px.
                addView(eqCheck, LinearLayout.LayoutParams.WRAP_CONTENT,
                        (40f * resources.displayMetrics.scaledDensity + 0.5f).toInt())
                addView(bassCheck, LinearLayout.LayoutParams.WRAP_CONTENT,
                        (40f * resources.displayMetrics.scaledDensity + 0.5f).toInt())
                addView(virtualizerCheck, LinearLayout.LayoutParams.WRAP_CONTENT,
                        (40f * resources.displayMetrics.scaledDensity + 0.5f).toInt())
            }, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)

            // Preset selector and sliders
            addView(LinearLayout(activityContext).apply {
                orientation = LinearLayout.VERTICAL
                setPadding((8f * resources.displayMetrics.density + 0.5f).toInt(), 0,
                           (8f * resources.displayMetrics.density + 0.5f).toInt(), 0)
                addView(presetText, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        (40f * resources.displayMetrics.scaledDensity + 0.5f).toInt()))
                addView(bassSlider, LinearLayout.LayoutParams.WRAP_CONTENT,
                        (40f * resources.displayMetrics.scaledDensity + 0.5f).toInt())
                addView(virtualizerSlider, LinearLayout.LayoutParams.WRAP_CONTENT,
                        (40f * resources.displayMetrics.scaledDensity + 0.5f).toInt())
            }, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                // A zero width with weight 1 lets the preset and slider column take all the width
                // the checkbox column leaves.
                weight = 1f
            })
        }, LinearLayout.LayoutParams(if (landscape) 0 else LinearLayout.LayoutParams.MATCH_PARENT,
                                     LinearLayout.LayoutParams.WRAP_CONTENT).also {
            // In landscape this block has width 0 and weight 1, the same as levelsView, so the two
            // split the row equally.
            if (landscape) {
                it.weight = 1f
                it.topMargin = (8f * resources.displayMetrics.density + 0.5f).toInt()
            }
        })

        // Height 0 with weight 1 makes the content fill all the space below the toolbar.
        rootLayout.addView(content, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0).apply {
            weight = 1f
        })
    }

    private fun styleLevelsView() {
        (levelsView.layoutParams as LinearLayout.LayoutParams).apply {
            // The weighted axis follows orientation: the bars fill the leftover height in portrait
            // and half the width in landscape.
            width = if (landscape) 0 else LinearLayout.LayoutParams.MATCH_PARENT
            height = if (landscape) LinearLayout.LayoutParams.MATCH_PARENT else 0
            setMargins((8f * resources.displayMetrics.density + 0.5f).toInt(),
                       (8f * resources.displayMetrics.density + 0.5f).toInt(),
                       (8f * resources.displayMetrics.density + 0.5f).toInt(),
                       (8f * resources.displayMetrics.density + 0.5f).toInt())
            weight = 1f
            levelsView.layoutParams = this
        }
        levelsView.updateEffects(preferences)
        // Dragging a band turns the equalizer on, switches to preset id -2, stores the new levels
        // and re-renders, so the label then reads "Custom".
        levelsView.setOnChange {
            preferences.setEqualizerActive(true)
            preferences.applyPreset(-2)
            preferences.setBandLevels(levelsView.getLevels())
            onRender()
        }
    }

    private fun setupPresetMenu() {
        val popup = PopupMenu(activityContext, presetText)
        // Menu item ids are used directly as preset ids: -2 is Custom, and 0 to n-1 are the stored
        // presets. This is why applyPreset can take itemId as it is.
        popup.menu.add(Menu.NONE, -2, Menu.NONE, "Custom")
        for (m in 0 until preferences.getNumberOfPresets())
            popup.menu.add(Menu.NONE, m, Menu.NONE, preferences.getPresetName(m))
        popup.setOnMenuItemClickListener {
            preferences.applyPreset(it.itemId)
            // The bars are reloaded after the preset is applied so they show that preset's levels.
            levelsView.updateEffects(preferences)
            onRender()
            true
        }
        (presetText.layoutParams as LinearLayout.LayoutParams).apply {
            setMargins((16f * resources.displayMetrics.density + 0.5f).toInt(), 0,
                       (8f * resources.displayMetrics.density + 0.5f).toInt(), 0)
            presetText.layoutParams = this
        }
        presetText.gravity = Gravity.CENTER_VERTICAL
        (8f * resources.displayMetrics.density + 0.5f).toInt().let {
            presetText.setPadding(it, it, it, it)
        }
        presetText.setBackgroundColor(Color.DKGRAY)
        presetText.compoundDrawablePadding = (8f * resources.displayMetrics.density + 0.5f).toInt()
        // A 32dp drop-down icon is drawn at the end of the label to mark it as a menu trigger.
        presetText.setCompoundDrawablesWithIntrinsicBounds(null, null, BitmapDrawable(
                resources, iconRenderer.renderIcon(Icon.DropDown,
                (32f * resources.displayMetrics.density + 0.5f).toInt(), 0xff666666.toInt())), null)
        presetText.setOnClickListener {
            popup.show()
        }
    }

    private fun setupCheckBoxes() {
        for (c in arrayOf(eqCheck, bassCheck, virtualizerCheck)) {
            c.gravity = Gravity.CENTER_VERTICAL
            c.setTextColor(Color.WHITE)
        }
        eqCheck.text = "Equalizer"
        eqCheck.setOnClickListener {
            // The toggle reads the stored flag, not the checkbox's own state, so a click always
            // flips the preference. Then it reapplies the current preset id and reloads the bars.
            preferences.setEqualizerActive(!preferences.isEqualizerEnabled())
            preferences.applyPreset(preferences.getCurrentPreset())
            levelsView.updateEffects(preferences)
            onRender()
        }
        bassCheck.text = "Bass boost"
        bassCheck.setOnClickListener {
            // Flips the stored flag; onRender then enables or disables the matching slider.
            preferences.setBassBoostActive(!preferences.isBassBoostEnabled())
            onRender()
        }
        virtualizerCheck.text = "Virtualizer"
        virtualizerCheck.setOnClickListener {
            preferences.setVirtualizerActive(!preferences.isVirtualizerEnabled())
            onRender()
        }
    }

    private fun setupBassSlider() {
        // The range 0–1000 matches the clamp used in onRender.
        bassSlider.setMax(1000)
        bassSlider.setAppearanceRes(iconRenderer)
        bassSlider.setOnValueChange {
            // Don't apply strength while the slider is pressed
            if (!bassSlider.isPressed && preferences.isBassBoostEnabled())
                preferences.setBassBoostStrength(bassSlider.progress)
        }
    }

    private fun setupVirtualizerSlider() {
        virtualizerSlider.setMax(1000)
        virtualizerSlider.setAppearanceRes(iconRenderer)
        virtualizerSlider.setOnValueChange {
            // Don't apply strength while the slider is pressed
            if (!virtualizerSlider.isPressed && preferences.isVirtualizerEnabled())
                preferences.setVirtualizerStrength(virtualizerSlider.progress)
        }
    }

    /**
     * All values are read from preferences before any widget is touched, so each pass shows a
     * single snapshot of the settings.
     */
    override fun onRender() {
        val eqPreset = preferences.getCurrentPreset()

        val hasEq = preferences.hasEqualizerControl()
        val eq = preferences.isEqualizerEnabled()

        val hasBass = preferences.hasBassBoostControl()
        val bassBoost = preferences.isBassBoostEnabled()
        val bassBoostStrength = preferences.getBassBoostStrength()

        val hasVirtualizer = preferences.hasVirtualizerControl()
        val virtualizer = preferences.isVirtualizerEnabled()
        val virtualizerStrength = preferences.getVirtualizerStrength()

        // A checkbox is disabled when its effect has no control, but it still shows the stored on
        // or off state.
        eqCheck.isEnabled = hasEq
        eqCheck.isChecked = eq
        bassCheck.isEnabled = hasBass
        bassCheck.isChecked = bassBoost
        virtualizerCheck.isEnabled = hasVirtualizer
        virtualizerCheck.isChecked = virtualizer

        levelsView.isEnabled = hasEq
        // A negative stored strength disables the slider, and the clamp below then shows it at 0;
        // for example, -1 gives a disabled slider at 0.
        bassSlider.isEnabled = hasBass && bassBoost && bassBoostStrength >= 0
        virtualizerSlider.isEnabled = hasVirtualizer && virtualizer && virtualizerStrength >= 0

        // The preset selector is usable only when the equalizer is both available and switched on.
        presetText.isEnabled = hasEq && eq
        // -1 and -2 are the ids that have no stored name, so they get fixed labels here; every
        // other id is looked up with getPresetName.
        presetText.text = when (eqPreset) {
            -1 -> "Off"
            -2 -> "Custom"
            else -> preferences.getPresetName(eqPreset)
        }

        // The clamp keeps the thumb within 0–1000: 1200 shows as 1000, and -1 shows as 0.
        bassSlider.progress = bassBoostStrength.coerceIn(0, 1000)
        virtualizerSlider.progress = virtualizerStrength.coerceIn(0, 1000)
    }

}
