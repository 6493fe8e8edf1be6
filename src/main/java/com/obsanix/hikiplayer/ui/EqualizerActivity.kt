/*
 * Shows an equalizer screen whose widgets both mirror and drive the effects object from
 * App.get().audioEffects(). The listeners set up in onCreate follow one pattern: change the effect
 * state, rebind the graph where levels may have moved, then call updateControls. updateControls
 * reads every flag, strength and the current preset back from the effects and pushes them into the
 * widgets. The nested Ui class builds the whole view tree in code, stacking graph and controls
 * vertically in portrait and side by side in landscape. Ui is created lazily on first access of ui
 * inside onCreate.
 */
package com.obsanix.hikiplayer.ui

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.media.AudioManager
import android.os.Bundle
import android.support.v7.widget.PopupMenu
import android.view.Gravity
import android.view.Menu
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import com.obsanix.hikiplayer.App
import com.obsanix.hikiplayer.config.AppConfig
import com.obsanix.hikiplayer.model.Icon
import com.obsanix.tools.util.ToStringHelper
import com.obsanix.tools.view.Dimens

class EqualizerActivity : BaseActivity() {
    override fun toString() = ToStringHelper.toStringOf(this)

    /**
     * Single effects object that every listener below reads and changes; updateControls treats it
     * as the source of truth.
     */
    private val equalizer = App.get().audioEffects()
    /**
     * Negative ids cannot clash with preset menu ids, which are the indices 0 until presetCount.
     */
    private val offPresetId = -1
    private val customPresetId = -2
    private val offName = "Off"
    private val customName = "Custom"
    /**
     * Upper bound of both strength sliders; strengths are clamped to 0..1000 when shown.
     */
    private val maxLevel = 1000
    /**
     * Deferring Ui until first use in onCreate keeps view construction out of field initializers,
     * which run before the Activity has its context attached.
     */
    private val uiLazy = lazy { Ui(this) }
    private val ui by uiLazy

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Hardware volume keys adjust the music stream while this screen is in front.
        volumeControlStream = AudioManager.STREAM_MUSIC
        setContentView(ui.rootLayout)
        supportActionBar?.a(true)

        val presetMenu = PopupMenu(this, ui.presetText)
        // Custom is added first with id -2; no Off item is added, so the menu never selects -1.
        presetMenu.menu.add(Menu.NONE, customPresetId, Menu.NONE, customName)
        (0 until equalizer.presetCount()).forEach { i ->
            presetMenu.menu.add(Menu.NONE, i, Menu.NONE, equalizer.presetName(i))
        }
        // Item ids equal preset indices or -2, so the id goes straight to usePreset; returning
        // true marks the click handled.
        presetMenu.setOnMenuItemClickListener { item ->
            equalizer.usePreset(item.itemId)
            ui.equalizerView.bind(equalizer)
            updateControls()
            true
        }

        ui.presetText.setOnClickListener(MenuShowListener(presetMenu))
        ui.equalizerView.bind(equalizer)
        // Editing the curve turns the equalizer on and switches to the custom preset
        ui.equalizerView.setOnChangeAction {
            equalizer.setEqualizerEnabled(true)
            equalizer.usePreset(customPresetId)
            // Levels are read from the graph after switching to custom, so the edited curve
            // becomes the custom levels.
            equalizer.setLevels(ui.equalizerView.getLevels())
            updateControls()
        }
        ui.equalizerCheck.setOnClickListener {
            equalizer.setEqualizerEnabled(!equalizer.equalizerEnabled())
            // Re-applies the current preset after the toggle, then rebinds the graph to the
            // equalizer before the widgets are refreshed.
            equalizer.usePreset(equalizer.currentPreset())
            ui.equalizerView.bind(equalizer)
            updateControls()
        }
        ui.bassBoostCheck.setOnClickListener {
            equalizer.setBassBoostEnabled(!equalizer.bassBoostEnabled())
            updateControls()
        }
        ui.virtualizerCheck.setOnClickListener {
            equalizer.setVirtualizerEnabled(!equalizer.virtualizerEnabled())
            updateControls()
        }
        ui.bassBoostSlider.max = maxLevel
        ui.virtualizerSlider.max = maxLevel
        // Slider values are applied only while the slider is not pressed
        ui.bassBoostSlider.setOnValueChangeAction {
            // Also ignored while bass boost is off.
            if (!ui.bassBoostSlider.isPressed && equalizer.bassBoostEnabled()) {
                equalizer.setBassBoostStrength(ui.bassBoostSlider.progress)
            }
        }
        ui.virtualizerSlider.setOnValueChangeAction {
            if (!ui.virtualizerSlider.isPressed && equalizer.virtualizerEnabled()) {
                equalizer.setVirtualizerStrength(ui.virtualizerSlider.progress)
            }
        }
        updateControls()
    }

    /**
     * Pulls state from the effects every time rather than tracking it locally, so it can be called
     * after any change. Example: a bass boost strength of -1 disables the slider and shows it at
     * 0; a strength of 1200 shows at 1000.
     */
    override fun updateControls() {
        val preset = equalizer.currentPreset()
        val mainEnabled = equalizer.equalizerEnabled()
        val mainSupported = equalizer.equalizerSupported()
        val boostEnabled = equalizer.bassBoostEnabled()
        val boostSupported = equalizer.bassBoostSupported()
        val boostStrength = equalizer.bassBoostStrength()
        val virtualizerEnabled = equalizer.virtualizerEnabled()
        val virtualizerSupported = equalizer.virtualizerSupported()
        val virtualizerStrength = equalizer.virtualizerStrength()
        ui.equalizerCheck.isEnabled = mainSupported
        ui.equalizerCheck.isChecked = mainEnabled
        ui.bassBoostCheck.isEnabled = boostSupported
        ui.bassBoostCheck.isChecked = boostEnabled
        ui.virtualizerCheck.isEnabled = virtualizerSupported
        ui.virtualizerCheck.isChecked = virtualizerEnabled
        ui.equalizerView.isEnabled = mainSupported
        // A slider is usable only when its effect is supported, switched on and reports a
        // non-negative strength.
        ui.bassBoostSlider.isEnabled = boostSupported && boostEnabled && boostStrength >= 0
        ui.virtualizerSlider.isEnabled = virtualizerSupported && virtualizerEnabled && virtualizerStrength >= 0
        // Presets can be picked only while the equalizer is both supported and on.
        ui.presetText.isEnabled = mainSupported && mainEnabled
        // -1 shows "Off" and -2 shows "Custom". Any other id is looked up through presetName.
        ui.presetText.text = when (preset) {
            offPresetId -> offName
            customPresetId -> customName
            else -> equalizer.presetName(preset)
        }
        ui.bassBoostSlider.progress = boostStrength.coerceIn(0, maxLevel)
        ui.virtualizerSlider.progress = virtualizerStrength.coerceIn(0, maxLevel)
    }

    /**
     * Builds every view in code from the given context; fields initialize in declaration order, so
     * the views used by rootLayout are declared above it.
     */
    class Ui(private val ctx: Context) {
        private val resources = ctx.resources
        private val landscape = Dimens.isLandscape(resources)
        private val matchParent = ViewGroup.LayoutParams.MATCH_PARENT
        private val wrapContent = ViewGroup.LayoutParams.WRAP_CONTENT
        val equalizerView = EqualizerGraph(ctx).also {
            it.setBackgroundColor(AppConfig.backgroundColor())
        }
        val equalizerCheck = createCheckBox("Equalizer")
        val bassBoostCheck = createCheckBox("Bass boost")
        val virtualizerCheck = createCheckBox("Virtualizer")
        val bassBoostSlider = ValueSlider(ctx)
        val virtualizerSlider = ValueSlider(ctx)
        val presetText = TextView(ctx).apply {
            gravity = Gravity.CENTER_VERTICAL
            Dimens.setPaddingAll(this, Dimens.dp(this, 8))
            setBackgroundColor(AppConfig.panelColor())
            compoundDrawablePadding = Dimens.dp(this, 8)
            // Adds a 32dp drop-down icon on the right of the preset text, drawn in the configured
            // icon color.
            setCompoundDrawablesWithIntrinsicBounds(null, null, BitmapDrawable(resources, Icon.DropDown.getBitmap(Dimens.dp(this, 32), AppConfig.iconColor())), null)
        }
        val rootLayout = LinearLayout(ctx).apply root@{
            orientation = if (landscape) LinearLayout.HORIZONTAL else LinearLayout.VERTICAL
            setBackgroundColor(AppConfig.backgroundColor())
            // Portrait: full width and height 0 with weight 1, so the graph takes the height left
            // after the controls. Landscape: width 0 with weight 1, sharing the row equally with
            // the weight-1 controls panel.
            addView(equalizerView, LinearLayout.LayoutParams(if (landscape) 0 else matchParent, if (landscape) matchParent else 0).apply {
                val margin = Dimens.dp(this@root, 8)
                setMargins(margin, margin, margin, margin)
                weight = 1.0f
            })
            addView(LinearLayout(ctx).apply {
                orientation = LinearLayout.HORIZONTAL
                addView(LinearLayout(ctx).apply {
                    orientation = LinearLayout.VERTICAL
                    // Left padding is dropped in landscape, where the graph with its 8dp margin
                    // sits to the left.
                    setPadding(if (landscape) 0 else Dimens.dp(this, 8), 0, Dimens.dp(this, 8), 0)
                    addView(equalizerCheck, wrapContent, Dimens.dpSize(this, 40))
                    addView(bassBoostCheck, wrapContent, Dimens.dpSize(this, 40))
                    addView(virtualizerCheck, wrapContent, Dimens.dpSize(this, 40))
                }, wrapContent, wrapContent)
                addView(LinearLayout(ctx).apply presets@{
                    orientation = LinearLayout.VERTICAL
                    setPadding(Dimens.dp(this, 8), 0, Dimens.dp(this, 8), 0)
                    addView(presetText, LinearLayout.LayoutParams(wrapContent, Dimens.dpSize(this, 40)).apply {
                        setMargins(Dimens.dp(this@presets, 16), 0, Dimens.dp(this@presets, 8), 0)
                    })
                    addView(bassBoostSlider, wrapContent, Dimens.dpSize(this, 40))
                    addView(virtualizerSlider, wrapContent, Dimens.dpSize(this, 40))
                }, LinearLayout.LayoutParams(0, wrapContent).apply { weight = 1.0f })
            }, LinearLayout.LayoutParams(if (landscape) 0 else matchParent, wrapContent).apply {
                if (landscape) {
                    weight = 1.0f
                    topMargin = Dimens.dp(this@root, 8)
                }
            })
        }

        /**
         * Check boxes are labelled in white and vertically centered in their 40dp rows.
         */
        private fun createCheckBox(label: String) = CheckBox(ctx).apply {
            gravity = Gravity.CENTER_VERTICAL
            text = label
            setTextColor(Color.WHITE)
        }
    }
}
