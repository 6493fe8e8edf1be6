/*
 * Runs audio playback as an Android service that connects the shared player, queue and settings
 * from the app module to a media session, a notification, widgets, audio focus and
 * headphone-unplug events. Transport commands arrive through the session callback, media button
 * intents, focus changes and the noisy receiver, and they act on the player. The player's state
 * listener, installed in onCreate, reacts to each new state by adjusting focus, the noisy receiver
 * and the saved queue position, then calls updateMediaSession. That method publishes state and
 * metadata, refreshes widgets, sends the external broadcast and moves the service into or out of
 * the foreground.
 */
package com.obsanix.hikiplayer

import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.media.AudioManager
import android.os.Bundle
import android.os.IBinder
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.media.session.MediaButtonReceiver
import com.obsanix.hikiplayer.cover.Appearance
import com.obsanix.hikiplayer.cover.AudioFocusHelper
import com.obsanix.hikiplayer.cover.AudioFocusHelper.FocusChange.Gained
import com.obsanix.hikiplayer.cover.AudioFocusHelper.FocusChange.Lost
import com.obsanix.hikiplayer.cover.AudioFocusHelper.FocusChange.LostCanDuck
import com.obsanix.hikiplayer.cover.CoverArt
import com.obsanix.hikiplayer.cover.MediaBrowser
import com.obsanix.hikiplayer.cover.PlaybackController
import com.obsanix.hikiplayer.cover.PlaybackController.PlaybackState
import com.obsanix.hikiplayer.cover.PlaybackController.PlaybackState.Complete
import com.obsanix.hikiplayer.cover.PlaybackController.PlaybackState.Error
import com.obsanix.hikiplayer.cover.PlaybackController.PlaybackState.Paused
import com.obsanix.hikiplayer.cover.PlaybackController.PlaybackState.Playing
import com.obsanix.hikiplayer.cover.PlaybackController.PlaybackState.Preparing
import com.obsanix.hikiplayer.cover.PlaybackController.PlaybackState.Stopped
import com.obsanix.hikiplayer.cover.Settings
import com.obsanix.hikiplayer.cover.Track
import com.obsanix.hikiplayer.cover.TrackQueue
import com.obsanix.files.DebugLog
import kotlin.properties.Delegates

class PlaybackService : Service() {

	/**
	 * Resolved on first access, not during construction, because applicationContext is only usable
	 * after the service is attached.
	 */
	private val module: AppModule   by lazy { (applicationContext as App).getModule() }
	private val log: DebugLog       by lazy { module.getLogger() }
	private val model: MediaBrowser by lazy { module.getModel() }
	private val player: PlaybackController      by lazy { module.getPlayer() }
	private val playlist: TrackQueue            by lazy { module.getPlaylists() }
	private val behavior: Settings              by lazy { module.getSettings() }
	private val appearance: Appearance          by lazy { module.getAppearance() }
	private val notificator: NotificationHelper by lazy { module.getNotifications() }
	private val widgets: List<WidgetProvider>   by lazy { module.getWidgetProviders() }

	// Media session and a notification
	private val mediaButtonReceiver: ComponentName by lazy {
		// Points at the androidx MediaButtonReceiver; the session and the pending intent below
		// both use this component.
		ComponentName(packageName, MediaButtonReceiver::class.java.name)
	}
	private val audioFocusListener: AudioFocusHelper by lazy {
		// Built with the player's audio attributes, and every focus change is routed to
		// onFocusChange.
		AudioFocusHelper(this, player.getAudioAttributes(), ::onFocusChange)
	}
	private val mediaButtonReceiverPendingIntent: PendingIntent by lazy {
		// Broadcast that carries ACTION_MEDIA_BUTTON to the receiver component above, handed to
		// the session for media button delivery.
		PendingIntent.getBroadcast(
			this, 0,
			Intent(Intent.ACTION_MEDIA_BUTTON).setComponent(mediaButtonReceiver),
			PendingIntent.FLAG_UPDATE_CURRENT)
	}
	private val mediaSession: MediaSessionCompat by lazy {
		// Created on first use, usually from onStartCommand or updateMediaSession. By then
		// mediaSessionCallback, declared further down, is already initialized, because lazy blocks
		// run after construction.
		MediaSessionCompat(this, module.getAppName(), mediaButtonReceiver, mediaButtonReceiverPendingIntent).apply {
			setCallback(mediaSessionCallback)
			setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS or MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS)
		}
	}
	/**
	 * Non-null exactly while a receiver is registered, which lets register and unregister be
	 * called repeatedly without harm.
	 */
	private var noisyReceiver: BroadcastReceiver? = null
	/**
	 * Delegates.observable runs this on every assignment, even when the value is unchanged. Only
	 * the guard at the call site keeps startForeground from running twice.
	 */
	// Named apart from Service.setForeground, which the compiled setter would otherwise override.
	@set:JvmName("setForegroundState")
	private var isForeground: Boolean by Delegates.observable(false) { _, _, value ->
		if (value) {
			// The service starts itself first, then startForeground attaches the notification
			// built from the session token.
			ContextCompat.startForegroundService(this /* context */, Intent(this, PlaybackService::class.java))
			startForeground(
				notificator.getNotificationId(),
				notificator.buildNotification(mediaSession.sessionToken))
		} else {
			// Passes true, removing the notification, only when the session is inactive; a paused
			// but active session keeps its notification after leaving the foreground.
			stopForeground(!mediaSession.isActive)
		}
	}

	/**
	 * Binding is refused; clients reach the service through the media session and start intents.
	 */
	override fun onBind(intent: Intent?): IBinder? = null

	override fun onCreate(): Unit {
		if (log.isVerbose) Log.d(log.tag, log.callerTag(Throwable()) + " " + Thread.currentThread().name + " onCreate")
		super.onCreate()
		player.setStateListener {
			if (log.isVerbose) Log.d(log.tag, log.callerTag(Throwable()) + " " + Thread.currentThread().name + " " + ("stateChange " + player.state))
			when (player.state) {
				Playing -> {
					// A saved position only matters while paused, so it is cleared when playback
					// runs, and the queue is then aligned with the player's track.
					playlist.playbackPosition = 0
					playlist.syncWithPlayer()
					audioFocusListener.requestFocus(true)
					registerNoisyReceiver()
					updateMediaSession()
				}
				Stopped -> {
					audioFocusListener.requestFocus(false)
					unregisterNoisyReceiver()
					updateMediaSession()
				}
				Paused -> {
					// Stores where playback stopped so the queue holds the paused position.
					playlist.playbackPosition = player.getPosition()
					// A pause caused by focus loss leaves isDucked set, so the noisy receiver
					// stays registered until focus returns or the user pauses.
					if (!player.isDucked) {
						unregisterNoisyReceiver()
					}
					updateMediaSession()
				}
				Error -> {
					model.isError = true
					updateMediaSession()
				}
				Complete -> {
					// At the end of the queue playback pauses; otherwise it advances through the
					// same path as the skip button.
					if (playlist.isLastInQueue) {
						player.pause(false)
					} else {
						mediaSessionCallback.onSkipToNext()
					}
				}
				else     -> Unit
			};
			// The listener lambda must return Unit.
			Unit
		}
	}

	override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
		if (log.isVerbose) Log.d(log.tag, log.callerTag(Throwable()) + " " + Thread.currentThread().name + " " + ("onStartCommand intent=" + intent))
		if (null != intent) {
			// Creates and publishes the session before a media button intent is handled, so the
			// session exists to receive it.
			if (!mediaSession.isActive) updateMediaSession()
			if (intent.action == Intent.ACTION_MEDIA_BUTTON) MediaButtonReceiver.handleIntent(mediaSession, intent)
		}
		// The service is not recreated automatically if the process is killed.
		return Service.START_NOT_STICKY
	}

	override fun onDestroy() {
		if (log.isVerbose) Log.d(log.tag, log.callerTag(Throwable()) + " " + Thread.currentThread().name + " onDestroy")
		super.onDestroy()
		// The listener is cleared before release, so state changes during teardown never reach the
		// handlers set in onCreate.
		playlist.reset()
		player.setStateListener({})
		player.release()
		audioFocusListener.requestFocus(false)
		unregisterNoisyReceiver()
		mediaSession.release()
	}

	private fun onFocusChange(focusChange: AudioFocusHelper.FocusChange) {
		// Read before setDucked below changes it.
		val wasDucked: Boolean = player.isDucked
		val playerState: PlaybackState = player.state
		if (log.isVerbose) Log.d(log.tag, log.callerTag(Throwable()) + " " + Thread.currentThread().name + " " + ("focusChange wasDucked=" + wasDucked + " playerState=" + playerState + " focusState=" + focusChange))

		// duck only while playing
		player.setDucked(playerState === Playing &&
				(focusChange === Lost || focusChange === LostCanDuck))
		// Example: Lost while Playing sets ducked and pauses; a later Gained sees wasDucked and
		// Paused and resumes the track. LostCanDuck while Playing fades down once, and Gained
		// while still Playing clears the duck and fades back up.
		if (focusChange === Gained && wasDucked && playerState === Paused) {
			player.getTrack()?.let { player.play(it, false) }
		} else if (focusChange === Gained && wasDucked && playerState === Playing) {
			player.fadeThen(true /* fadeUp */, {})
		} else if (focusChange === Lost && playerState === Playing) {
			player.pause(true)
		} else if (focusChange === LostCanDuck && !wasDucked && playerState === Playing) {
			player.fadeThen(false /* fadeUp */, {})
		}
	}

	// Broadcasts the current track and playback state to external listeners
	private fun broadcastPlaybackState() {
		player.getTrack()?.let {
			// A null intent from the scrobbling setting means nothing is sent. Duration is
			// converted from milliseconds to seconds, for example 215000 to 215.
			val intent: Intent = behavior.scrobbling.buildIntent(
				this,
				it.getArtist(),
				it.getAlbum(),
				it.getTitle(),
				player.duration / 1000L,
				player.state == Playing,
				playlist.isTrackUnchanged) ?: return@let
			sendBroadcast(intent)
		}
	}

	private fun registerNoisyReceiver() {
		if (log.isVerbose) Log.d(log.tag, log.callerTag(Throwable()) + " " + Thread.currentThread().name + " registerNoisyReceiver")
		// Skips registration when a receiver is already held, so repeated Playing states do not
		// stack receivers.
		if (noisyReceiver === null) {
			val receiver = object : BroadcastReceiver() {
				override fun onReceive(context: Context?, intent: Intent?) {
					if (log.isVerbose) Log.d(log.tag, log.callerTag(Throwable()) + " " + Thread.currentThread().name + " " + ("noisy.onReceive " + intent?.action))
					if (intent?.action == AudioManager.ACTION_AUDIO_BECOMING_NOISY) {
						// Unplugging headphones takes the same route as a user pause, which also
						// clears the duck.
						mediaSessionCallback.onPause()
					}
				}
			}
			registerReceiver(receiver, IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY))
			noisyReceiver = receiver
		}
	}

	private fun unregisterNoisyReceiver() {
		if (log.isVerbose) Log.d(log.tag, log.callerTag(Throwable()) + " " + Thread.currentThread().name + " unregisterNoisyReceiver")
		val receiver = noisyReceiver
		if (receiver != null) {
			unregisterReceiver(receiver)
		}
		noisyReceiver = null
	}

	/**
	 * withArt is false only on the second pass after the cover has loaded.
	 */
	private fun updateMediaSession(withArt: Boolean = true) {
		val state: PlaybackState = player.state
		if (log.isVerbose) Log.d(log.tag, log.callerTag(Throwable()) + " " + Thread.currentThread().name + " " + ("updateMediaSession player.state=" + state))
		if (state == Playing || state == Paused) {
			broadcastPlaybackState()
		}
		// While playing, load the cover first and update again once it is ready
		if (state == Playing && withArt) {
			// 360dp, but no wider than the screen
			val coverSize = Math.min((360 * resources.displayMetrics.density + 0.5f).toInt(), resources.displayMetrics.widthPixels)
			// Example: density 2.75 gives 990 px, which stays under a 1080 px screen width. The
			// first pass publishes nothing and returns; the callback applies the palette and
			// re-enters without art loading.
			model.refreshCover(coverSize) { _ ->
				appearance.applyPalette(model.cover)
				updateMediaSession(false)
			}
			return
		}
		val track: Track? = player.getTrack()
		val art: CoverArt? = model.cover
		// A recycled bitmap is replaced by null, so the session never receives one.
		val coverArt: Bitmap? = art?.bitmap?.let { bitmap ->
			if (bitmap.isRecycled) null
			else bitmap
		}
		// Every state other than Playing is reported to the session as paused.
		val playerStateCode = if (state == Playing)
			PlaybackStateCompat.STATE_PLAYING
		else
			PlaybackStateCompat.STATE_PAUSED
		widgets.forEach { it.updateWidget(this) }
		mediaSession.apply {
			val builder = PlaybackStateCompat.Builder()
				.setState(playerStateCode, player.getPosition().toLong(), 1.0f)
				.setActions(
					PlaybackStateCompat.ACTION_PLAY
							or PlaybackStateCompat.ACTION_PAUSE
							or PlaybackStateCompat.ACTION_SKIP_TO_NEXT
							or PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
							or PlaybackStateCompat.ACTION_PLAY_PAUSE
							or PlaybackStateCompat.ACTION_REWIND
							or PlaybackStateCompat.ACTION_FAST_FORWARD
							or PlaybackStateCompat.ACTION_STOP
				)
			setPlaybackState(builder.build())

			setMetadata(MediaMetadataCompat.Builder()
				.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, track?.getArtist() ?: "")
				.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, track?.getAlbum() ?: "")
				.putString(MediaMetadataCompat.METADATA_KEY_TITLE, track?.getTitle() ?: "")
				.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, player.duration.toLong())
				.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, coverArt)
				.build())

			// The session stays active only while Playing or Paused; Stopped, Error and Complete
			// deactivate it.
			isActive = state == Playing || state == Paused
		}
		// The guard keeps startForeground from running again on every update while playing.
		if (state == Playing && !isForeground) {
			isForeground = true
		}
		if (mediaSession.isActive) {
			notificator.show(mediaSession.sessionToken)
		}
		if (state != Playing) {
			// Runs after the notification is shown, so a paused session leaves the foreground but
			// keeps its notification.
			isForeground = false
		}
		// The notification is cancelled only when nothing is playing and the session is inactive.
		if (state != Playing && !mediaSession.isActive) {
			notificator.cancel()
		}
		if (log.isVerbose) Log.d(log.tag, log.callerTag(Throwable()) + " " + Thread.currentThread().name + " " + ("updateMediaSession isActive=" + mediaSession.isActive))

		model.repostPending()
	}

	/**
	 * Receives transport commands from the session; the state listener reacts to the player
	 * changes these commands cause.
	 */
	private val mediaSessionCallback: MediaSessionCompat.Callback = object : MediaSessionCompat.Callback() {

		override fun onFastForward() {
			player.seekBy(true)
		}

		override fun onRewind() {
			player.seekBy(false)
		}

		override fun onPlayFromMediaId(mediaId: String?, extras: Bundle?) {}

		override fun onPlayFromSearch(query: String?, extras: Bundle?) {}

		override fun onSeekTo(pos: Long) {
			// The Long position is narrowed to Int for the player.
			player.seekTo(pos.toInt())
		}

		override fun onPlay() {
			if (log.isVerbose) Log.d(log.tag, log.callerTag(Throwable()) + " " + Thread.currentThread().name + " onPlay")
			player.setDucked(false) // suspend audio focus handling, i.e., unduck
			// Resumes the queue's current track; nothing happens if the queue yields none.
			val track: Track? = playlist.findCurrentTrack()
			if (track !== null) {
				player.play(track, false) // restore track
			}
		}

		override fun onSkipToNext() {
			next(true)
		}

		override fun onSkipToPrevious() {
			next(false)
		}

		private fun next(forward: Boolean) {
			if (log.isVerbose) Log.d(log.tag, log.callerTag(Throwable()) + " " + Thread.currentThread().name + " " + ("next forward=" + forward))
			if (player.state != Preparing) { // do nothing when preparing
				// Example: at 7000 ms, previous restarts the track; at 3000 ms, it moves to the
				// previous entry.
				if (player.getPosition() > 5000 && !forward) { // more than five seconds in: restart the track
					player.seekTo(0)
				} else {
					playlist.skipTrack(forward)
					val track: Track? = playlist.findCurrentTrack()
					if (track != null) {
						player.play(track, true)
					}
				}
			}
		}

		override fun onStop() {
			if (log.isVerbose) Log.d(log.tag, log.callerTag(Throwable()) + " " + Thread.currentThread().name + " onStop")
			player.setDucked(false) // suspend audio focus handling, i.e., unduck
			// Stop is handled like pause, so the session and notification stay available.
			player.pause(true)
		}

		override fun onPause() {
			if (log.isVerbose) Log.d(log.tag, log.callerTag(Throwable()) + " " + Thread.currentThread().name + " onPause")
			player.setDucked(false) // suspend audio focus handling, i.e., unduck
			player.pause(true)
		}
	}

}
