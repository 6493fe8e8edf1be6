/*
 * Plays Track objects through one lazily created MediaPlayer, where a track is a whole file or a
 * cue segment with a start position and an optional end position. Positions and durations exposed
 * to callers are relative to the track's start. A Handler on the creating thread's looper runs
 * volume fades, the sleep timer, cue looping and the timed Complete for cue segments that end
 * before the file does. Loading goes play or playFrom, then loadTrack, prepareAsync, onPrepared,
 * handlePrepared and startPlayback; a contiguous next cue skips preparation. Every state
 * assignment calls stateChangeAction.
 */
package com.obsanix.hikiplayer.model

import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Handler
import android.os.Message
import android.os.PowerManager
import com.obsanix.hikiplayer.AppLog
import com.obsanix.hikiplayer.audio.AudioEffects
import com.obsanix.tools.util.ToStringHelper
import java.io.FileInputStream

class Player(
    private val ctx: Context,
    private val behavior: Behavior,
    private val audioEffects: AudioEffects,
) {

    // Handler message ids
    private val msgComplete = 1
    private val msgStartFade = 2
    private val msgVolumeDown = 3
    private val msgSleep = 4
    private val msgCueLoop = 5

    private val loopCheckDelay = 100L

    enum class State {Stopped, Playing, Paused, Complete, Preparing, Error}

    /**
     * Set by playFrom; when above zero, handlePrepared seeks there and leaves the track Paused
     * instead of starting it, then clears it.
     */
    private var restorePosition = 0

    private var mediaPlayer: MediaPlayer? = null
    /**
     * Track length derived in handlePrepared, e.g. a cue from 60000 to 180000 ms gives 120000.
     */
    private var playableDuration: Int = 0

    /**
     * Not reference counted, so one release undoes any number of acquires; updateWakeLock also
     * checks isHeld.
     */
    private val wakeLock: PowerManager.WakeLock? =
        (ctx.getSystemService(Context.POWER_SERVICE) as? PowerManager)
            ?.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, javaClass.name)
            ?.apply { setReferenceCounted(false) }

    var track = Track()
        private set
    /**
     * A pair of -1 means no loop, and msgCueLoop then does nothing.
     */
    private var loopRange = -1 to -1
    /**
     * Runs once a fade-down reaches its target volume.
     */
    private var onFadeEndAction: () -> Unit = {}
    private var volume: Float = 1f

    var stateChangeAction: () -> Unit = {}
    var ducked = false

    /**
     * Any new value cancels the pending sleep message; a value above zero schedules it that many
     * milliseconds ahead, and zero disables it.
     */
    var sleepDuration: Long = 0
        set(value) {
            field = value
            handler.removeMessages(msgSleep)
            if (field > 0) handler.sendEmptyMessageDelayed(msgSleep, field)
        }

    /**
     * Every assignment notifies, even when the value is unchanged.
     */
    var state = State.Stopped
        set(value) {
            field = value
            stateChangeAction()
        }

    /**
     * Outside Stopped this is the value from the last handlePrepared, including while Preparing or
     * in Error.
     */
    val duration: Int
        get() = if (state == State.Stopped) 0 else playableDuration

    /**
     * Relative to the track start: a file position of 75000 in a cue starting at 60000 reports
     * 15000.
     */
    val position: Int
        get() =
            if (state != State.Playing && state != State.Paused || track.isEmpty) 0
            else obtainMediaPlayer()?.let { it.currentPosition - track.startPosition } ?: 0

    private val handler = PlayerHandler()
    internal inner class PlayerHandler : Handler() {

        override fun handleMessage(msg: Message) {
            when (msg.what) {

                msgComplete -> {
                    state = State.Complete
                }

                // Fades out, then pauses and stops; setting sleepDuration to zero also cancels any
                // further sleep message.
                msgSleep -> {
                    fadeVolume(false) {
                        sleepDuration = 0L
                        pause(false); stop(false)
                    }
                }

                // Steps down 0.05 every 10 ms until reaching 0.2 when ducked or 0 otherwise, so a
                // fade from 1.0 to 0 takes 20 steps, about 200 ms. With fadeInOut off the volume
                // jumps to the target on the first message.
                msgVolumeDown -> {
                    val targetVol = (if (ducked) 0.2f else 0.0f)
                    applyVolume(volume - 0.05f)
                    if (volume > targetVol) sendEmptyMessageDelayed(msgVolumeDown, 10)
                    else applyVolume(targetVol)
                    if (behavior.fadeInOut.value != true) applyVolume(targetVol)
                    if (volume <= targetVol) onFadeEndAction()
                }

                // Steps up 0.01 every 10 ms and clamps to 1; from the starting 0.1 that is 90
                // steps, about 900 ms.
                msgStartFade -> {
                    applyVolume(volume + 0.01f)
                    if (volume < 1f) sendEmptyMessageDelayed(msgStartFade, 10)
                    else applyVolume(1f)
                }

                // When the track position passes the loop end, seeks back to the loop start and
                // checks again after loopCheckDelay.
                msgCueLoop -> {
                    if (loopRange.first == -1 || loopRange.second == -1) Unit
                    else if (position > loopRange.second) {
                        seekTo(loopRange.first)
                        sendEmptyMessageDelayed(msgCueLoop, loopCheckDelay)
                    }
                }

                else -> Unit

            }
        }
    }

    private val listener = MediaCallbacks()
    private inner class MediaCallbacks :
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener {

        override fun onPrepared(mp: MediaPlayer) {
            handlePrepared(mp, nextCue = false)
        }

        override fun onCompletion(mp: MediaPlayer) {
            // Keeps Error so a completion after a failure does not hide it.
            if (state != State.Error) state = State.Complete
        }

        override fun onError(mp: MediaPlayer, what: Int, extra: Int): Boolean {
            AppLog.d { "onError what=$what extra=$extra state=$state" }
            stop(true)
            // Returning false makes MediaPlayer also call onCompletion, which then sees Error and
            // leaves it.
            return false
        }

    } // MediaCallbacks

    /**
     * Created on first use; effects are reset first so they attach only to the new player.
     */
    private fun obtainMediaPlayer(): MediaPlayer? {
        if (mediaPlayer == null) {
            audioEffects.reset()
            mediaPlayer = MediaPlayer().apply {
                setAudioStreamType(AudioManager.STREAM_MUSIC)
                setOnCompletionListener(listener)
                setOnErrorListener(listener)
                setOnPreparedListener(listener)
                audioEffects.attach(this)
            }
        }
        return mediaPlayer
    }

    /**
     * The stored volume is the base each fade step adds to or subtracts from.
     */
    private fun applyVolume(vol: Float) {
        volume = vol
        obtainMediaPlayer()?.setVolume(volume, volume)
    }

    override fun toString(): String {
        return ToStringHelper.toStringOf(this,
            "state=$state",
            "volume=$volume",
            "duration=$duration",
            "sleepDuration=$sleepDuration",
            "player=${obtainMediaPlayer() != null}",
            "getCurrentPos=$position",
            "track=$track",
        )
    }

    /**
     * True when any one of the three effects is enabled.
     */
    fun hasAudioEffects(): Boolean {
        return audioEffects.isEqualizerEnabled() ||
                audioEffects.isBassBoostEnabled() ||
                audioEffects.isVirtualizerEnabled()
    }

    fun seekByStep(forward: Boolean) {
        val direction = if (forward) 1 else -1
        // Moves 10 s and clamps to the track, e.g. at 5000 going back gives -5000, clamped to 0.
        seekTo((position + 10_000 * direction).coerceIn(0, duration))
    }

    private fun updateWakeLock(acquire: Boolean) {
        if (acquire) {
            if (wakeLock?.isHeld != true) wakeLock?.acquire()
        } else {
            if (wakeLock?.isHeld == true) wakeLock.release()
        }
    }

    /**
     * A position of zero or less does nothing, so nothing is loaded.
     */
    fun playFrom(track: Track, position: Int) {
        restorePosition = position
        if (restorePosition > 0) play(track, restart = true)
    }

    fun play(track: Track, restart: Boolean) {
        // Resumes only a paused, equal track; any other case reloads and prepares again.
        if (state == State.Paused && this.track == track && !restart) startPlayback()
        else loadTrack(track)
    }

    fun pause(fade: Boolean) {
        AppLog.d { "pause fade=$fade state=$state" }
        if (state == State.Playing && behavior.fadeInOut.value == true && fade) {
            // Fades down first, then calls itself without fade to do the actual pause.
            fadeVolume(false) { pause(false) }
        } else if (state == State.Playing || state == State.Complete) {
            state = State.Paused
            obtainMediaPlayer()?.pause()
            handler.removeMessages(msgComplete)
            updateWakeLock(false)
        }
    }

    fun seekTo(position: Int) {
        AppLog.d { "seekTo position=$position" }
        obtainMediaPlayer()?.run {
            // Inside run, duration and seekTo resolve to the MediaPlayer's own members, so the
            // range is the whole file and the call goes to the player.
            if ((state == State.Playing || state == State.Paused) && !track.isEmpty) {
                // Converts to a file position, e.g. start 60000 plus 15000 gives 75000; a result
                // outside the file falls back to 0.
                val pos = (track.startPosition + position).takeIf { it in 0..duration } ?: 0
                seekTo(pos)
                // While paused the end is timed again when playback starts.
                if (state == State.Playing) scheduleLoopCheck()
            }
        }
    }

    fun fadeVolume(fadeIn: Boolean, onEndAction: () -> Unit) {
        AppLog.d { "fade $fadeIn" }
        onFadeEndAction = onEndAction
        handler.removeMessages(msgStartFade)
        handler.removeMessages(msgVolumeDown)
        handler.sendEmptyMessage(if (fadeIn) msgStartFade else msgVolumeDown)
    }

    fun recycle() {
        // Cleared first so the stop below does not notify anyone.
        stateChangeAction = {}
        handler.removeCallbacksAndMessages(null)
        stop(false)
        audioEffects.reset()
        obtainMediaPlayer()?.release()
        // Nulling the field makes the next obtainMediaPlayer build a fresh player.
        mediaPlayer = null
    }

    private fun handlePrepared(player: MediaPlayer, nextCue: Boolean) {
        mediaPlayer = player
        // A negative or Int.MAX_VALUE end means the track runs to the end of the file.
        val endPos = track.endPosition?.takeIf { it >= 0 && it < Int.MAX_VALUE} ?: player.duration
        playableDuration = endPos - track.startPosition
        AppLog.d { "prepare nextCue=$nextCue duration=$duration restorePos=$restorePosition" }
        if (restorePosition > 0) {
            // State must be Paused before seekTo, which only acts while Playing or Paused.
            state = State.Paused
            seekTo(if (restorePosition !in 0..duration) 0 else restorePosition)
            restorePosition = 0
        } else if (duration < 5000 && behavior.skipShortFiles.value == true) {
            state = State.Complete
        } else if (nextCue) {
            state = State.Playing
            scheduleLoopCheck()
        } else {
            startPlayback()
            // Seeking to 0 places a cue at its start position and restarts the end timer.
            if (state == State.Playing) seekTo(0)
        }
    }

    private fun loadTrack(track: Track) {
        // A load requested while another track is preparing is dropped.
        if (state == State.Preparing) return
        val previous = this.track
        this.track = track
        AppLog.d { "initPlay track=${track.file?.absolutePath}" }
        if (track.isEmpty) {
            stop(false)
        } else try {
            // When true, the prepared player is reused without reset or prepareAsync, and
            // handlePrepared sets Playing directly.
            val nextCue = state == State.Complete && obtainMediaPlayer()?.isPlaying == true &&
                    track.isCue && previous.isCue &&
                    track.file == previous.file &&
                    previous.endPosition == track.startPosition
            obtainMediaPlayer()?.run {
                if (nextCue) {
                    handlePrepared(this, nextCue = true)
                } else {
                    reset()
                    // A null file throws here and ends in Error through the catch; use closes the
                    // stream once setDataSource returns.
                    val fd = FileInputStream(this@Player.track.file!!)
                    fd.use { setDataSource(fd.fd) }
                    prepareAsync()
                    state = State.Preparing
                    AppLog.d { "initPlay prepareAsync" }
                }
            }
        } catch (e: Exception) {
            stop(true)
            AppLog.d { "initPlay error=$e" }
        }
    }

    /**
     * Reseeks call this again, so the earlier Complete message is cleared first and the timer
     * restarts from the current position.
     */
    private fun scheduleLoopCheck() {
        handler.removeMessages(msgComplete)
        val endPos = track.endPosition?.takeIf { it < Int.MAX_VALUE }
        if (track.isCue && endPos != null) {
            // Fires when the cue ends, e.g. duration 120000 at position 15000 gives 105000 ms.
            handler.sendEmptyMessageDelayed(msgComplete, (duration - position).toLong())
        }
    }

    private fun startPlayback() {
        AppLog.d { "startPlayback" }
        // Runs before the state becomes Playing; when coming from Preparing, position reads 0, so
        // the delay is the full duration.
        scheduleLoopCheck()
        state = State.Playing
        val vol =
            if (behavior.fadeInOut.value == true) {fadeVolume(true) {}; 0.1f} else {1.0f}
        applyVolume(vol)
        try {
            obtainMediaPlayer()?.start()
            updateWakeLock(true)
        } catch (e: Exception) {
            AppLog.d { "player.start error=$e" }
            stop(true)
        }
    }

    fun stop(withError: Boolean) {
        AppLog.d { "stop withError=$withError" }
        // Reset returns the player to its idle state; the sleep message is not cleared here.
        obtainMediaPlayer()?.reset()
        handler.removeMessages(msgStartFade)
        handler.removeMessages(msgVolumeDown)
        handler.removeMessages(msgComplete)
        handler.removeMessages(msgCueLoop)
        // Error is kept so onCompletion does not overwrite it.
        state = if (withError) State.Error else State.Stopped
        updateWakeLock(acquire = false)
    }

}
