/*
 * Builds and drives a bottom bar of image buttons for a media player. Three transport buttons sit
 * in the middle, flanked by a left cluster (repeat mode, repeat, shuffle) and a right cluster
 * (equalizer, lyrics, sleep); at most one cluster expands at a time when its toggle is tapped, and
 * it collapses again after a four-second timer. A seek bar with elapsed and duration labels sits
 * alongside. The initializer builds the views, attachTo places them in a parent, and render and
 * every click path funnel into showPanel, which relayouts and repaints. One self-reposting
 * runnable on the seek bar polls the player position and, while prev or next is held, keeps
 * sending fast-forward or rewind intents.
 */
package com.obsanix.hikiplayer.ui

import android.animation.LayoutTransition
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import androidx.core.view.ViewCompat
import com.obsanix.files.DebugLog
import com.obsanix.hikiplayer.PlaybackIntents
import com.obsanix.hikiplayer.UiUtils
import com.obsanix.hikiplayer.cover.MediaBrowser
import com.obsanix.hikiplayer.cover.PlaybackController
import com.obsanix.hikiplayer.cover.TrackQueue
import com.obsanix.hikiplayer.pro.R

/**
 * Animated playback control bar.
 *
 * It coordinates button visibility, sliding side panels, A/B markers, seek
 * gestures and state-dependent icon colors.
 */
class PlayerControls(
    private val ctx: Context,
    private val appearanceRes: IconFactory,
    private val log: DebugLog,
    private val model: MediaBrowser,
    private val player: PlaybackController,
    private val playlist: TrackQueue,
    private val serviceController: PlaybackIntents,
    private val onEqTap: () -> Unit,
    private val onSleepTap: () -> Unit,
    private val onLyricsTap: () -> Unit
) {
    /** Identifies which side panel is currently visible beside transport controls. */
    private enum class Panel { Left, Right, Center }

    /** Tracks the continuous seek direction while seek buttons are held. */
    private enum class SeekMode { Off, Backward, Forward }

    private val resources: Resources = ctx.resources
    /**
     * Read once at construction, so every layout choice below follows the orientation the object
     * was created in.
     */
    private val landscape = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    /**
     * Its animated progress, resting at 0 while playing and 1 while paused, is what updateFade
     * compares before starting a fade.
     */
    private val pauseIcon = appearanceRes.getIconDrawable(Icon.Pause)
    /**
     * The toggles have no icon of their own; applyAppearance shows a dot on the one whose panel is
     * open.
     */
    private val leftToggle = createButton(null, 0).apply { isFocusable = true }
    private val rightToggle = createButton(null, 0).apply { isFocusable = true }
    private val prevButton = createButton(Icon.Prev, 0)
    private val nextButton = createButton(Icon.Next, 0)
    private val playButton = createButton(Icon.Pause, 0)
    /**
     * No icon at creation; applyAppearance picks one from the current repeat mode on every
     * repaint.
     */
    private val repeatModeButton = createButton(null, R.string.actionRepeatMode)
    private val repeatButton = createButton(Icon.Repeat, R.string.actionRepeat)
    private val shuffleButton = createButton(Icon.Shuffle, R.string.actionShuffle)
    private val equalizerButton = createButton(Icon.Equalizer, R.string.actionEqualizer)
    private val lyricsButton = createButton(Icon.Lyrics, R.string.actionLyrics)
    private val sleepButton = createButton(Icon.Sleep, R.string.actionSleep)
    private val buttonRow = LinearLayout(ctx)
    private val seekBar = MarkSeekBar(ctx)
    private val elapsedText = TextView(ctx)
    private val durationText = TextView(ctx)

    /**
     * Each group must hold exactly three buttons, because layoutButtons addresses positions 0, 1
     * and 2 directly.
     */
    private val transportButtons = listOf(prevButton, playButton, nextButton)
    private val rightButtons = listOf(equalizerButton, lyricsButton, sleepButton)
    private val leftButtons = listOf(repeatModeButton, repeatButton, shuffleButton)
    private val allButtons = listOf(leftToggle, rightToggle) +
        transportButtons + rightButtons + leftButtons

    /**
     * Every delayed schedule in this class posts this runnable, so it acts as the single
     * auto-collapse timer.
     */
    private val collapseRunnable = Runnable { showPanel(Panel.Center) }
    /**
     * One polling step. repeatSeek posts this same runnable again at its end, so once started it
     * repeats every second, or every half second while a seek button is held, until cancelRefresh
     * removes it.
     */
    private val refreshRunnable = Runnable {
        updateProgress()
        repeatSeek()
    }
    private val showLeftRunnable = Runnable { showPanel(Panel.Left) }
    private val showRightRunnable = Runnable { showPanel(Panel.Right) }
    private val fadeInAnimator = createFadeAnimator(0f, 1f)
    private val fadeOutAnimator = createFadeAnimator(1f, 0f)

    /**
     * Which side cluster is expanded; Center means both are collapsed and the transport buttons
     * are shown.
     */
    private var panel = Panel.Center
    /**
     * Set by a long press on prev or next and cleared when that button is released; while not Off,
     * repeatSeek sends seek intents and sendSeek skips track changes.
     */
    private var seekMode = SeekMode.Off
    /**
     * Set by a long press on play; the release of that press adds an A/B marker instead of
     * toggling playback.
     */
    private var pauseHeld = false

    /**
     * bindButtons needs the button lists above, and buildButtonRow fills buttonRow before attachTo
     * can add it to a parent.
     */
    init {
        bindSeekBar()
        bindButtons()
        buildButtonRow()
    }

    /** Adds controls to a parent view group. */
    fun attachTo(parent: ViewGroup) {
        val tapSize = appearanceRes.getTouchTargetSize()
        val seekSize = appearanceRes.getSeekSize()

        parent.addView(buttonRow, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            tapSize,
            Gravity.BOTTOM
        ))
        parent.addView(seekBar, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            seekSize,
            Gravity.BOTTOM or Gravity.RIGHT
        ))
        parent.addView(elapsedText, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            seekSize,
            Gravity.BOTTOM
        ))
        parent.addView(durationText, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            seekSize,
            Gravity.BOTTOM
        ))

        // In portrait the seek bar and labels sit one touch-target height up, stacked above the
        // button row; in landscape they share its line, and the layout listener in buildButtonRow
        // later splits the width. The cast relies on the parent keeping these FrameLayout params.
        listOf<View>(seekBar, elapsedText, durationText).forEach { view ->
            val params = view.layoutParams as FrameLayout.LayoutParams
            params.bottomMargin = if (landscape) 0 else tapSize
            view.layoutParams = params
        }
    }

    /** Collapses an expanded side panel and reports whether one was open. */
    fun collapse(): Boolean {
        // If a side button holds focus, showPanel only restarts the collapse timer, so this can
        // return true while the panel is still open.
        val collapsed = panel != Panel.Center
        if (collapsed) showPanel(Panel.Center)
        return collapsed
    }

    /** Cancels the pending progress refresh. */
    fun cancelRefresh(): Boolean = seekBar.removeCallbacks(refreshRunnable)

    /** Refreshes icons, text, active state, A/B marks and progress polling. */
    fun render() {
        val isPlaying = player.state == PlaybackController.PlaybackState.Playing
        log.d { "render isPlaying=$isPlaying" }
        showPanel(panel)
        // Removing any pending refresh first keeps repeated render calls from starting a second
        // polling loop.
        cancelRefresh()
        // Polling starts only while playing; when paused, the last position shown stays until the
        // next render.
        if (isPlaying) seekBar.post(refreshRunnable)
    }

    /** Styles a text view with the shared typeface and density-scaled relative padding. */
    private fun styleText(
        view: TextView,
        singleLine: Boolean,
        textSizeSp: Int,
        style: Int,
        gravity: Int,
        vararg paddingDp: Int
    ): TextView {
        return view.apply {
            this.gravity = gravity
            setTypeface(appearanceRes.getTypeface(), style)
            isSingleLine = singleLine
            setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp.toFloat())
            // Rounds to the nearest pixel, e.g. 8 dp at density 2.625 is 21.5 + 0.5 = 22.0, giving
            // 22 px.
            val density = resources.displayMetrics.density
            fun px(dp: Int) = (dp * density + 0.5f).toInt()
            // Expects four values in start, top, end, bottom order; fewer throws an index error.
            ViewCompat.setPaddingRelative(
                this,
                px(paddingDp[0]), px(paddingDp[1]),
                px(paddingDp[2]), px(paddingDp[3])
            )
        }
    }

    /** Styles the time labels and sets up the seek bar. */
    private fun bindSeekBar() {
        // Both labels span the full width; gravity alone puts elapsed on the left and duration on
        // the right.
        styleText(elapsedText, true, 12,
            Typeface.NORMAL, Gravity.CENTER_VERTICAL or Gravity.LEFT, 8, 0, 8, 0)
        styleText(durationText, true, 12,
            Typeface.NORMAL, Gravity.CENTER_VERTICAL or Gravity.RIGHT, 8, 0, 8, 0)

        // Starts at 0 of 1 until updateProgress supplies the player's real duration and position.
        seekBar.progress = 0
        seekBar.max = 1
        // The 28 is scaled by font density and rounded, e.g. 28 × 2.0 + 0.5 gives 56 px on each
        // side.
        seekBar.setPadding(
            (28 * seekBar.resources.displayMetrics.scaledDensity + 0.5f).toInt(), 0,
            (28 * seekBar.resources.displayMetrics.scaledDensity + 0.5f).toInt(), 0
        )
        seekBar.setAppearanceRes(appearanceRes)
        seekBar.setOnValueChange { seekToProgress() }
    }

    /** Wires click, touch and long-press behavior for transport and panel controls. */
    private fun bindButtons() {
        for (b in allButtons) {
            b.setOnClickListener { onButtonClick(it) }
            // Every button gets a state-list background, which applyAppearance later tints with
            // the icon color.
            ViewCompat.setBackground(b, UiUtils.instance.createStateDrawable(true))
        }

        for (b in transportButtons) {
            // Returning true consumes the long press, so the click listener does not also fire for
            // the same press.
            b.setOnLongClickListener {
                when (it) {
                    playButton -> pauseHeld = true
                    prevButton -> seekMode = SeekMode.Backward
                    nextButton -> seekMode = SeekMode.Forward
                }
                true
            }
            // onButtonTouch returns false for buttons of the open panel, letting the view's own
            // click and long-press handling run afterwards.
            b.setOnTouchListener { v, e -> onButtonTouch(v, e) }
        }

        // Side buttons need the touch hook so that touching a collapsed cluster opens it instead
        // of clicking the button.
        for (b in leftButtons) {
            b.setOnTouchListener { v, e -> onButtonTouch(v, e) }
        }
        for (b in rightButtons) {
            b.setOnTouchListener { v, e -> onButtonTouch(v, e) }
        }

    }

    /** Builds the button row and adjusts text margins after the row has been measured. */
    private fun buildButtonRow() {
        val tapSize = appearanceRes.getTouchTargetSize()
        // Forced left-to-right because layoutButtons uses left and right margins, which must keep
        // one direction under RTL locales.
        ViewCompat.setLayoutDirection(buttonRow, ViewCompat.LAYOUT_DIRECTION_LTR)
        buttonRow.orientation = LinearLayout.HORIZONTAL
        buttonRow.addView(leftToggle, LinearLayout.LayoutParams(tapSize, LinearLayout.LayoutParams.MATCH_PARENT))
        for (b in leftButtons) {
            // Side buttons start at half a touch target wide; layoutButtons later gives them
            // weight only when their cluster is expanded.
            buttonRow.addView(b, tapSize / 2, LinearLayout.LayoutParams.MATCH_PARENT)
        }
        for (b in transportButtons) {
            // Zero width with equal weight splits the remaining row space evenly among the three
            // transport buttons.
            val params = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT)
            params.weight = 1f
            buttonRow.addView(b, params)
        }
        for (b in rightButtons) {
            buttonRow.addView(b, tapSize / 2, LinearLayout.LayoutParams.MATCH_PARENT)
        }
        buttonRow.addView(rightToggle, LinearLayout.LayoutParams(tapSize, LinearLayout.LayoutParams.MATCH_PARENT))

        // Zero stagger and start delays make appearing buttons animate at once when visibility or
        // layout params change in showPanel.
        val transition = LayoutTransition()
        transition.setStagger(LayoutTransition.APPEARING, 0)
        transition.setStartDelay(LayoutTransition.APPEARING, 0)
        transition.setStartDelay(LayoutTransition.CHANGE_DISAPPEARING, 0)
        buttonRow.layoutTransition = transition

        buttonRow.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View,
                left: Int, top: Int, right: Int, bottom: Int,
                oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
            ) {
                // Removed at once, so the margins below are set only after the first layout.
                v.removeOnLayoutChangeListener(this)
                // E.g. a 1080 px row gives half = 540: in landscape the elapsed label starts at
                // 540 and the seek bar, anchored right, takes the right 540 px.
                val half = buttonRow.width / 2
                (elapsedText.layoutParams as FrameLayout.LayoutParams).let { params ->
                    params.leftMargin = if (landscape) half else 0
                    params.bottomMargin = if (landscape) 0 else appearanceRes.getTouchTargetSize()
                    elapsedText.layoutParams = params
                }
                if (landscape) {
                    listOf(seekBar, buttonRow).forEach {
                        // The width is changed in place on the existing params rather than by
                        // assigning new ones.
                        it.layoutParams.width = half
                    }
                }
            }
        })
    }

    /** Fades the play icon visually according to player state changes. */
    private fun updateFade() {
        val isPlaying = player.state == PlaybackController.PlaybackState.Playing
        when {
            // Comparing exact 0f and 1f means a fade already in progress is left alone; only a
            // settled icon starts a new fade.
            pauseIcon?.progress == 1f && isPlaying -> {
                fadeInAnimator.cancel()
                fadeOutAnimator.start()
            }
            pauseIcon?.progress == 0f && !isPlaying -> {
                fadeOutAnimator.cancel()
                fadeInAnimator.start()
            }
        }
    }

    /** Applies theme colors, panel indicators and active-state tints to the buttons. */
    private fun applyAppearance() {
        val dotDrawable = appearanceRes.getIconDrawable(Icon.Dot)
        durationText.setTextColor(appearanceRes.getTextColor())
        elapsedText.setTextColor(appearanceRes.getTextColor())
        seekBar.setColor(appearanceRes.getIconColor())
        // The dot marks the open side, and a null drawable clears the other toggle.
        leftToggle.setImageDrawable(if (panel == Panel.Left) dotDrawable else null)
        rightToggle.setImageDrawable(if (panel == Panel.Right) dotDrawable else null)

        repeatModeButton.setImageDrawable(
            appearanceRes.getIconDrawable(
                when (playlist.currentRepeatMode()) {
                    TrackQueue.RepeatMode.File -> Icon.RepeatFile
                    TrackQueue.RepeatMode.Album -> Icon.RepeatFolder
                    TrackQueue.RepeatMode.All -> Icon.RepeatAll
                }
            )
        )

        seekBar.setBackgroundColor(appearanceRes.getBgColor())
        // In landscape the row shares its line with the seek bar, so only the seek bar gets the
        // background.
        if (!landscape) buttonRow.setBackgroundColor(appearanceRes.getBgColor())

        val iconColor = appearanceRes.getIconColor()
        // Inactive buttons use the icon color at a third of its alpha
        val fadedColor = ColorUtils.setAlphaComponent(iconColor, (iconColor shr 24 and 0xff) / 3)
        // E.g. an opaque icon color with alpha 255 gives inactive buttons alpha 85; the multiply
        // filter then dims the icon by that.
        for (b in allButtons) {
            UiUtils.instance.tintDrawable(b.background, appearanceRes.getIconColor())
            b.setColorFilter(
                if (isActive(b)) appearanceRes.getIconColor() else fadedColor,
                PorterDuff.Mode.MULTIPLY
            )
        }
    }

    /**
     * The toggles map to null, so showPanel leaves their visibility and focus unchanged and
     * onButtonTouch forwards nothing for them.
     */
    private fun panelOf(view: View): Panel? = when (view) {
        prevButton, playButton, nextButton -> Panel.Center
        equalizerButton, lyricsButton, sleepButton -> Panel.Right
        repeatModeButton, repeatButton, shuffleButton -> Panel.Left
        else -> null
    }

    /** Reflects a boolean/preference state for buttons whose color communicates availability. */
    private fun isActive(view: View) = when (view) {
        repeatButton -> playlist.isRepeat
        shuffleButton -> playlist.isShuffle
        lyricsButton -> model.lyricsFile != null
        // Only a positive sleep duration counts as active; zero shows the dimmed icon.
        sleepButton -> player.sleepDuration > 0L
        equalizerButton -> player.hasAudioEffects()
        else -> true
    }

    /** Resizes/collapses a symmetrical row of side-panel buttons around the transport controls. */
    private fun layoutButtons(expanded: Boolean, isLeft: Boolean, list: List<View>) {
        // Expanded buttons share extra row space with the transport buttons by weight; collapsed
        // ones keep only their half-target width.
        for (b in list) {
            val params = b.layoutParams as LinearLayout.LayoutParams
            params.weight = if (expanded) 1f else 0f
            b.layoutParams = params
        }

        list[0].let {
            val h = appearanceRes.getTouchTargetSize()
            // Collapsed offsets worked for h = 96: top = 38 and space = 6. The first button moves
            // up 38 and the other two move down 38, so the icons stack into a compact cluster.
            // Left margins are -72 (left side) or 24 (right side), then -66 and -12. The last
            // button's right margin is 6 on the left side or -96 on the right.
            val top = if (expanded) 0 else 2 * h / 5
            val space = h / 16

            (it.layoutParams as LinearLayout.LayoutParams).let { params ->
                params.topMargin = -top
                params.leftMargin = when {
                    expanded -> 0
                    isLeft -> -3 * h / 4
                    else -> h / 4
                }
                it.layoutParams = params
            }

            (list[1].layoutParams as LinearLayout.LayoutParams).let { params ->
                params.leftMargin = if (expanded) 0 else -3 * h / 4 + space
                params.topMargin = top
                list[1].layoutParams = params
            }

            (list[2].layoutParams as LinearLayout.LayoutParams).let { params ->
                params.leftMargin = if (expanded) 0 else -2 * space
                params.topMargin = top
                params.rightMargin = when {
                    !expanded and isLeft -> space
                    !expanded -> -h
                    else -> 0
                }
                list[2].layoutParams = params
            }
        }
    }

    /** Updates seek bar marks, duration and position unless the bar is pressed. */
    private fun updateProgress() {
        // Skipped while the user is dragging, so polling does not pull the thumb back under their
        // finger.
        if (seekBar.isPressed) return
        seekBar.marks = player.getAbMarkers()
        // Both duration and position are ms values, shared by the seek bar range and the text
        // labels.
        seekBar.max = player.duration.also {
            durationText.text = formatTime(it)
        }
        seekBar.progress = player.getPosition().also {
            elapsedText.text = formatTime(it)
        }
    }

    /** Reposts [runnable] immediately, or restarts the delayed collapse timer. */
    private fun scheduleRunnable(runnable: Runnable, delayed: Boolean) {
        // When delayed, the removed runnable and the posted one are both collapseRunnable in every
        // call here, so each call restarts the 4-second countdown.
        seekBar.removeCallbacks(runnable)
        if (delayed) seekBar.postDelayed(collapseRunnable, 4000L) else seekBar.post(runnable)
    }

    /** Sends track navigation intents only when the seek-hold state is off. */
    private fun sendSeek(forward: Boolean) {
        // Skips the track change while a long-press seek is in effect.
        if (seekMode != SeekMode.Off) return
        if (forward)
            serviceController.nextIntent().send()
        else
            serviceController.previousIntent().send()
    }

    /** Sends a seek intent while a seek button is held and schedules the next refresh. */
    private fun repeatSeek() {
        when (seekMode) {
            SeekMode.Forward -> serviceController.fastForwardIntent().send()
            SeekMode.Backward -> serviceController.rewindIntent().send()
            SeekMode.Off -> Unit
        }
        // Reposts the shared refresh runnable, which keeps the polling loop alive; held seeks
        // therefore only repeat while render has started it.
        seekBar.postDelayed(refreshRunnable, if (seekMode == SeekMode.Off) 1000L else 500L)
    }

    /** Formats milliseconds as minutes:seconds, keeping zero padding only for seconds. */
    private fun formatTime(ms: Int): String {
        // E.g. 125000 ms gives 125 s = 2 min 5 s, shown as "2:05"; with no hour field, 3723000 ms
        // shows "62:03".
        val total = ms / 1000
        val minutes = total / 60
        val seconds = total % 60
        return if (seconds < 10) "$minutes:0$seconds" else "$minutes:$seconds"
    }

    /** Creates an icon button; a non-zero label is shown as a toast on long press. */
    private fun createButton(icon: Icon?, labelResId: Int): ImageView {
        return ImageView(ctx).apply {
            icon?.let { setImageDrawable(appearanceRes.getIconDrawable(it)) }
            scaleType = ImageView.ScaleType.CENTER_INSIDE
            setPadding(0, 0, 0, 0)
            // Transport buttons pass 0 here, so bindButtons can install its own long-press actions
            // for them.
            if (labelResId != 0) {
                setOnLongClickListener {
                    android.widget.Toast.makeText(ctx, labelResId,
                        android.widget.Toast.LENGTH_SHORT).show()
                    true
                }
            }
        }
    }

    /** Switches the visible side panel, deferring the collapse while a side button has focus. */
    private fun showPanel(target: Panel) {
        updateProgress()
        when {
            // Switching straight between sides first lays out with both collapsed, then opens the
            // other side from a posted runnable on a later pass.
            target == Panel.Left && panel == Panel.Right -> {
                panel = Panel.Center
                scheduleRunnable(showLeftRunnable, false)
            }
            target == Panel.Right && panel == Panel.Left -> {
                panel = Panel.Center
                scheduleRunnable(showRightRunnable, false)
            }
            target == Panel.Center -> {
                // With keyboard or D-pad focus inside a side cluster the panel stays open, and
                // collapse is retried after another 4 seconds.
                if (leftButtons.any { it.isFocused } || rightButtons.any { it.isFocused }) {
                    scheduleRunnable(collapseRunnable, true)
                } else {
                    panel = Panel.Center
                }
            }
            else -> {
                panel = target
                scheduleRunnable(collapseRunnable, true)
            }
        }
        // Side buttons stay visible even when collapsed, appearing as the compact cluster;
        // transport buttons are gone while a side panel is open. Only the open panel's buttons can
        // take focus.
        for (b in allButtons) {
            panelOf(b)?.let { targetPanel ->
                b.isFocusable = panel == targetPanel
                b.visibility = if (targetPanel == Panel.Left || targetPanel == Panel.Right ||
                    panel == targetPanel) View.VISIBLE else View.GONE
            }
        }
        // Both sides are relaid out on every call, so the closed one returns to its collapsed
        // offsets.
        layoutButtons(panel == Panel.Left, true, leftButtons)
        layoutButtons(panel == Panel.Right, false, rightButtons)
        updateFade()
        applyAppearance()
    }

    /** Forwards touches on hidden panel buttons to their toggle and ends held-button gestures on release. */
    private fun onButtonTouch(view: View, event: MotionEvent): Boolean {
        val targetPanel = panelOf(view)
        val releaseEvent = event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL
        // A touch on a button outside the open panel goes to its side's toggle and is consumed, so
        // touching a collapsed cluster clicks the toggle and opens that panel. A transport touch
        // while a side is open is simply swallowed.
        if (targetPanel != panel) {
            when (targetPanel) {
                Panel.Left -> leftToggle.onTouchEvent(event)
                Panel.Right -> rightToggle.onTouchEvent(event)
                else -> Unit
            }
            return true
        }
        if (view == nextButton || view == prevButton) {
            // ACTION_CANCEL also ends the held seek, so losing the gesture does not leave
            // fast-forward running.
            if (releaseEvent) seekMode = SeekMode.Off
        }
        if (pauseHeld && view == playButton && releaseEvent) {
            pauseHeld = false
            // The marker is added on release rather than on the long press itself, and the seek
            // bar is refreshed at once to show it.
            player.addAbMarker()
            updateProgress()
        }
        return false
    }

    /** Dispatches transport/service actions and collapses popup-like panels after selection. */
    private fun onButtonClick(view: View) {
        when (view) {
            nextButton -> sendSeek(true)
            prevButton -> sendSeek(false)
            playButton -> serviceController.playPauseIntent().send()
            repeatModeButton -> {
                playlist.cycleRepeatMode()
                // render repaints the changed icon or tint and restarts polling; scheduling
                // afterwards gives the user a fresh 4 seconds.
                render()
                scheduleRunnable(collapseRunnable, true)
            }
            repeatButton -> {
                playlist.toggleRepeat()
                render()
                scheduleRunnable(collapseRunnable, true)
            }
            shuffleButton -> {
                playlist.toggleShuffle()
                render()
                scheduleRunnable(collapseRunnable, true)
            }
            lyricsButton -> {
                onLyricsTap()
                scheduleRunnable(collapseRunnable, true)
            }
            sleepButton -> {
                onSleepTap()
                scheduleRunnable(collapseRunnable, true)
            }
            // Unlike the other side buttons, this tap leaves the collapse timer as it was.
            equalizerButton -> onEqTap()
            leftToggle -> showPanel(if (panel == Panel.Left) Panel.Center else Panel.Left)
            rightToggle -> showPanel(if (panel == Panel.Right) Panel.Center else Panel.Right)
        }
    }

    /** Seeks the player to the seek bar's progress once the bar is no longer pressed. */
    private fun seekToProgress() {
        if (!seekBar.isPressed) {
            player.seekTo(seekBar.progress)
        }
    }

    private fun createFadeAnimator(from: Float, to: Float): ValueAnimator =
        ValueAnimator.ofFloat(from, to).apply {
            // A third of a second, eased at both ends, for the play and pause icon morph in either
            // direction.
            duration = 333L
            interpolator = AccelerateDecelerateInterpolator()
            addUpdateListener { pauseIcon?.setProgress(it.animatedValue as Float) }
        }
}
