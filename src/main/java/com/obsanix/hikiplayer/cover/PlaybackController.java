/*
 * Drives one lazily created MediaPlayer through a state machine for tracks that may cover only a
 * start-to-end range of a file. play or playFrom loads the file and prepares it asynchronously;
 * onPrepared then leads to handlePrepared, which restores a saved position, skips short files, or
 * starts playback. Timed work runs as PlaybackHandler messages on the handler's thread: range end,
 * fade steps, A-B loop polling and the sleep timer. Volume, state and sleep duration are
 * observable delegates, so each assignment reaches the player, the state listener or the handler.
 * Positions and durations seen by callers are relative to the track start.
 */
package com.obsanix.hikiplayer.cover;

import kotlin.collections.CollectionsKt;
import kotlin.ranges.RangesKt;

import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.ReadWriteProperty;
import kotlin.reflect.KProperty;


import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import com.obsanix.files.DebugLog;
import com.obsanix.files.PrettyPrinter;

import java.io.FileInputStream;
import java.util.List;

/**
 * Media playback manager.
 */
public final class PlaybackController {

    private final Context context;
    private final DebugLog log;
    private final Settings behavior;

    private final PowerManager powerManager;

    /**
     * Message codes for PlaybackHandler. Each kind of timed work has its own code, so
     * removeMessages can cancel one kind without touching the others.
     */
    private final int msgComplete = 1;
    private final int msgFadeIn = 2;
    private final int msgFadeOut = 3;
    private final int msgFadeEnd = 4;
    private final int msgAbCheck = 5;
    private final long abCheckDelay = 100;
    /**
     * Delay in ms between fade steps. A fade out from 1.0 in steps of 0.05 reaches 0 after 20
     * steps, about 200 ms. A fade in from 0.1 in steps of 0.01 takes about 90 steps.
     */
    private final long fadeStepDelay = 10;

    /**
     * Partial wake lock, or null when no PowerManager is available. It is not reference counted,
     * so a single release undoes any number of acquires.
     */
    private final PowerManager.WakeLock wakeLock;

    private final EqualizerController audioEffects;

    /**
     * When set, a fade out stops at volume 0.2 instead of 0.
     */
    private boolean ducked = false;

    /** Position to restore once the track is prepared. */
    private int restorePosition;

    /**
     * Runs when a fade out reaches its floor. Each fadeThen call replaces it.
     */
    private Function0<Unit> onFadeEnd = NoopAction.INSTANCE;

    /**
     * Volume starts at 1.0. Each assignment goes through VolumeDelegate to the media player, which
     * creates the player if there is none yet.
     */
    private final ReadWriteProperty<Object, Float> volumeDelegate = new VolumeDelegate(1.0F, 1.0F, this);

    /**
     * Built only on API 26 and later, and null below that. getPlayer falls back to a stream type
     * on older versions.
     */
    private final AudioAttributes audioAttributes =
            Build.VERSION.SDK_INT >= 26
            ? new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .build()
            : null;

    public AudioAttributes getAudioAttributes() {
        return audioAttributes;
    }

    /**
     * Created by getPlayer on first use and set back to null by release.
     */
    private MediaPlayer mediaPlayer;

    /**
     * Called once a player is prepared, or directly for the next cue of a file that is already
     * playing. It first computes trackDuration and then chooses, in order: restore a saved
     * position, mark a short file Complete, continue into the next cue, or start from the track
     * start.
     */
    private void handlePrepared(MediaPlayer mp, boolean nextCue) {

        // Duration is end minus start. For example, start 60000 and end 180000 give 120000. When
        // the end is negative or Integer.MAX_VALUE, the player's duration is used instead, so a
        // 300000 ms file with start 60000 gives 240000.
        trackDuration = (track != null
                ? (track.getEndPos() >= 0 && track.getEndPos() < Integer.MAX_VALUE
                ? track.getEndPos()
                : mp.getDuration())
                : mp.getDuration()) - (track != null ? track.getStartPos() : 0);

        if(log.isVerbose()) {
            String message = "prepare nextCue=" + nextCue +
                    " duration=" + getDuration() +
                    " restorePos=" + restorePosition;
            String location = log.callerTag(new Throwable());
            String threadName = Thread.currentThread().getName();
            Log.d(log.getTag(), location + " " + threadName + " " + message);
        }

        // restore the saved position once the player is prepared
        if(restorePosition > 0) {
            // Paused must be set first, because seekTo returns early in any state other than
            // Playing or Paused. Playback stays paused at the restored position. A position past
            // the duration falls back to 0, so restoring 400000 on a 240000 track seeks to 0.
            setState(PlaybackState.Paused);
            seekTo(restorePosition >= 0 && getDuration() >= restorePosition
                    ? restorePosition
                    : 0);
            // Cleared so that a later prepare does not restore the same position again.
            restorePosition = 0;
        }
        // media file too short - complete playback
        else if(getDuration() < 5000 && behavior.getSkipShortFiles()) {
            // The player is never started. The state change alone lets the listener move on, for
            // example a 4000 ms file when skipShortFiles is on.
            setState(PlaybackState.Complete);
        }
        // next cue of the already playing file
        else if(nextCue) {
            // start is not called here, because the same player carries on from the previous cue.
            setState(PlaybackState.Playing);
            // The player keeps running, so only this cue's end is scheduled.
            scheduleComplete();
        } else {
            // seekTo adds the track's start offset, so position 0 lands on the track start in the
            // file. It is skipped when startPlayback failed and the state became Error.
            startPlayback();
            if(getState() == PlaybackState.Playing) {
                seekTo(0);
            }
        }
    }

    /**
     * One instance is registered as the completion, error and prepared listener of each player
     * that getPlayer creates.
     */
    private final class MediaListener implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

        /** Handles the prepared track. */
        @Override public void onPrepared(MediaPlayer mp) {
            handlePrepared(mp, false);
        }

        @Override public void onCompletion(MediaPlayer mp) {
            // An Error state is kept so that completion does not hide an earlier failure.
            if(getState() != PlaybackState.Error) {
                setState(PlaybackState.Complete);
            }
        }

        @Override public boolean onError(MediaPlayer mp, int what, int extra) {
            if(log.isVerbose()) {
                String message = "onError what=" + what + " extra=" + extra + " state=" + getState();
                String location = log.callerTag(new Throwable());
                String threadName = Thread.currentThread().getName();
                Log.d(log.getTag(), location + " " + threadName + " " + message);
            }
            // Returning false makes MediaPlayer also call onCompletion. That call finds the Error
            // state set by stop(true) and leaves it in place.
            stop(true);
            return false;
        }

    }
    private final MediaListener mediaListener = new MediaListener();

    /**
     * Property references passed to the delegates: index 0 is volume, 1 is state, 2 is
     * sleepDuration. The accessors below depend on this order.
     */
    static final KProperty[] delegates = {Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(PlaybackController.class), "volume", "getVolume()F")), Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(PlaybackController.class), "state", "getState()Lcom/obsanix/hikiplayer/model/Player$State;")), Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(PlaybackController.class), "sleepDuration", "getSleepDuration()J"))};

    /**
     * Handler() binds to the Looper of the thread that builds this controller, so every scheduled
     * callback runs on that thread.
     */
    private final PlaybackHandler handler = new PlaybackHandler(this);

    /**
     * Holds zero, one or two loop positions in ms relative to the track start. It is replaced with
     * a new list on each change rather than modified in place.
     */
    private List<Integer> abMarkers = CollectionsKt.emptyList();

    public List<Integer> getAbMarkers() {
        return abMarkers;
    }

    /** Checks current position and restarts playback at marker A. */
    private void checkAbLoop() {
        // Works only with both markers set, and posts itself again every 100 ms. With A=30000 and
        // B=45000, a position of 45080 seeks back to 30000. Once fewer than two markers remain,
        // nothing posts the next check, so polling stops.
        if(abMarkers.size() >= 2) {
            int a = abMarkers.get(0);
            int b = abMarkers.get(1);
            int pos = getPosition();
            if(a > pos || b < pos) {
                seekTo(abMarkers.get(0));
            }
            handler.sendEmptyMessageDelayed(msgAbCheck, abCheckDelay);
        }
    }

    /** Informs about playback state changes. */
    private Function0<Unit> stateListener = NoopStateAction.INSTANCE;

    public void setStateListener(Function0<Unit> stateListener) {
        this.stateListener = stateListener;
    }

    public Function0<Unit> getStateListener() {
        return stateListener;
    }

    public PlaybackController(Context ctx, DebugLog log, Settings behavior, EqualizerController audioEffects) {
        this.context = ctx;
        this.log = log;
        this.behavior = behavior;
        this.audioEffects = audioEffects;

        // The wake lock is created only when the system service really is a PowerManager.
        Object powerManager = context.getSystemService(Context.POWER_SERVICE);
        this.powerManager = (powerManager instanceof PowerManager ? (PowerManager) powerManager : null);
        PowerManager.WakeLock wakeLock = this.powerManager != null
                ? this.powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName())
                : null;
        if(wakeLock != null) {
            wakeLock.setReferenceCounted(false);
        }
        this.wakeLock = wakeLock;

    }

    /**
     * These static accessors let PlaybackHandler and the delegates reach private members.
     * getMediaPlayer creates the player if none exists.
     */
    public static MediaPlayer getMediaPlayer(PlaybackController controller) {
        return controller.getPlayer();
    }

    public static PlaybackHandler getHandler(PlaybackController controller) {
        return controller.handler;
    }

    /**
     * Sleep timer code: SleepDelegate posts it, and PlaybackHandler answers it with a fade out
     * followed by stopAction.
     */
    public static int getMsgFadeEnd(PlaybackController controller) {
        return controller.msgFadeEnd;
    }

    public static int getMsgComplete(PlaybackController controller) {
        return controller.msgComplete;
    }

    public static Function0<Unit> getStopAction(PlaybackController controller) {
        return controller.stopAction;
    }

    public static int getMsgFadeOut(PlaybackController controller) {
        return controller.msgFadeOut;
    }

    public static void handleFadeOut(PlaybackController controller) {
        controller.rampVolumeDown();
    }

    public static int getMsgFadeIn(PlaybackController controller) {
        return controller.msgFadeIn;
    }

    public static void handleFadeIn(PlaybackController controller) {
        controller.rampVolumeUp();
    }

    public static int getMsgAbCheck(PlaybackController controller) {
        return controller.msgAbCheck;
    }

    public static void handleAbCheck(PlaybackController controller) {
        controller.checkAbLoop();
    }

    private Track track;

    public Track getTrack() {
        return track;
    }

    /**
     * Returns current track duration in ms.
     */
    public int getDuration() {
        // trackDuration keeps its last value after a stop, but callers see 0 while Stopped.
        return (getState() == PlaybackState.Stopped ? 0 : trackDuration);
    }

    public void setDucked(boolean ducked) {
        this.ducked = ducked;
    }

    public boolean isDucked() {
        return ducked;
    }

    /**
     * Set in handlePrepared, in ms from the track start to the track end.
     */
    private int trackDuration;

    /**
     * Each step lowers volume by 0.05, clamped to the floor, when fading is enabled; otherwise it
     * jumps straight to the floor in one step. Then it either posts the next step or runs
     * onFadeEnd once. With ducked set, a fade from 1.0 ends at 0.2 after about 16 steps.
     */
    private void rampVolumeDown() {
        float minVolume = ducked
                ? 0.2F
                : 0.0F;
        setVolume(behavior.getFadeInOut()
                ? RangesKt.coerceIn(getVolume() - 0.05F, minVolume, 1.0F)
                : minVolume);
        if(getVolume() > minVolume) {
            handler.sendEmptyMessageDelayed(msgFadeOut, fadeStepDelay);
        } else {
            onFadeEnd.invoke();
        }
    }

    /**
     * Always steps by 0.01 and clamps at 1.0, and stops posting once 1.0 is reached. onFadeEnd is
     * never invoked on the way up.
     */
    private void rampVolumeUp() {
        setVolume(RangesKt.coerceIn(getVolume() + 0.01F, 0.0F, 1.0F));
        if(getVolume() < 1.0F) {
            handler.sendEmptyMessageDelayed(msgFadeIn, fadeStepDelay);
        }
    }

    private MediaPlayer getPlayer() {
        MediaPlayer mediaPlayer;
        if(this.mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            // Effects tied to an earlier player are released before the new player is attached.
            audioEffects.release();
            if(Build.VERSION.SDK_INT >= 26) {
                mediaPlayer.setAudioAttributes(audioAttributes);
            } else {
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            }
            mediaPlayer.setOnCompletionListener(mediaListener);
            mediaPlayer.setOnErrorListener(mediaListener);
            mediaPlayer.setOnPreparedListener(mediaListener);
            audioEffects.attach(mediaPlayer);
            this.mediaPlayer = mediaPlayer;
        } else {
            mediaPlayer = this.mediaPlayer;
        }
        return mediaPlayer;
    }

    /** Clears the sleep timer, then pauses and stops playback. */
    private final Function0<Unit> stopAction = new Function0<Unit>() {
        @Override
        public Unit invoke() {
            setSleepDuration(0L);
            pause(false);
            stop(false);
            return Unit.INSTANCE;
        }
    };

    public boolean hasAudioEffects() {
        return (audioEffects.isEqualizerEnabled() || audioEffects.isBassBoostEnabled() || audioEffects.isVirtualizerEnabled());
    }

    /**
     * Jump 10s back or forward.
     * @param forward true if and only if jump forward, false for jump back
     */
    public void seekBy(boolean forward) {
        // Clamped to the track: going back from 5000 gives 0, and going forward from 115000 on a
        // 120000 track gives 120000. While Stopped, the duration is 0, so the target is 0 and
        // seekTo ignores it.
        int shift = 10000 * (forward ? 1 : -1);
        seekTo(RangesKt.coerceIn(getPosition() + shift, 0, getDuration()));
    }

    /** Acquires or releases the wake lock. */
    private Unit updateWakeLock(boolean active) {
        // Returns null only when activation is requested and no wake lock exists; otherwise it
        // returns Unit. No caller uses the result.
        if(active && (wakeLock == null || !wakeLock.isHeld())) {
            if(wakeLock != null) {
                wakeLock.acquire();
                return Unit.INSTANCE;
            }
            return null;
        }
        if(!active && wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        return Unit.INSTANCE;
    }

    /**
     * Returns current position in ms. Returns 0 unless playing or paused.
     */
    public int getPosition() {
        // Any state other than Playing or Paused, or a missing track, gives 0 without touching the
        // player.
        if((getState() == PlaybackState.Playing || getState() == PlaybackState.Paused) && track != null) {
            // media player position is absolute in the file, make it relative to the track start
            int pos = getPlayer().getCurrentPosition();
            if(track != null) {
                pos -= track.getStartPos();
            }
            return pos;
        } else {
            return 0;
        }
    }

    /**
     * Plays track from a saved position; does nothing unless the position is positive.
     * @param track track to play
     */
    public void playFrom(Track track, int pos) {
        // The position is stored even when it is not positive, but only a positive one triggers
        // playback. handlePrepared ignores values of 0 or less.
        restorePosition = pos;
        if(restorePosition > 0) {
            // forceStart reloads even a paused, equal track, so that handlePrepared can apply the
            // restore position.
            play(track, true);
        }
    }

    /**
     * Resumes a paused track or prepares the given track for playback.
     * @param track track to play
     */
    public void play(Track track, boolean forceStart) {
        // Resumes only when paused on an equal track and not forced; every other case loads and
        // prepares the track again.
        if(getState() == PlaybackState.Paused && Intrinsics.areEqual(this.track, track) && !forceStart) {
            startPlayback();
        } else {
            startTrack(track);
        }
    }

    /** Pauses playback. */
    public void pause(boolean fade) {
        if(log.isVerbose()) {
            String message = "pause fade=" + fade + " state=" + getState();
            String location = log.callerTag(new Throwable());
            String threadName = Thread.currentThread().getName();
            Log.d(log.getTag(), location + " " + threadName + " " + message);
        }
        // The state stays Playing during the fade, so the nested pause(false) takes the next
        // branch once the volume reaches its floor.
        if(getState() == PlaybackState.Playing && behavior.getFadeInOut() && fade) {
            fadeThen(false, new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    pause(false);
                    return Unit.INSTANCE;
                }
            });
        } else if(getState() == PlaybackState.Playing || getState() == PlaybackState.Complete) {
            setState(PlaybackState.Paused);
            getPlayer().pause();

            // Pending end-of-track message is dropped; startPlayback schedules it again.
            handler.removeMessages(msgComplete);
            // Releases the wake lock while paused; startPlayback acquires it again.
            updateWakeLock(false);
        }
    }

    /** Jumps to position in ms. */
    public void seekTo(int position) {
        if(log.isVerbose()) {
            String message = "seekTo position=" + position;
            String location = log.callerTag(new Throwable());
            String threadName = Thread.currentThread().getName();
            Log.d(log.getTag(), location + " " + threadName + " " + message);
        }
        // Seeking needs a loaded track that is playing or paused; in any other state the request
        // is dropped.
        if(track == null || (getState() != PlaybackState.Playing && getState() != PlaybackState.Paused)) {
            return;
        }

        // Converts to a file position. For example, 10000 on a track starting at 60000 becomes
        // 70000. A negative value, or one past the player's duration, falls back to 0, which is
        // the file start.
        int snappedPos = position + track.getStartPos();
        getPlayer().seekTo((snappedPos >= 0 && getPlayer().getDuration() >= snappedPos ? snappedPos : 0));

        // Remaining time changed, so the end and A-B checks are rescheduled; while paused the end
        // is scheduled when playback starts again.
        if(getState() == PlaybackState.Playing) scheduleComplete();
        scheduleAbCheck();
    }

    /**
     * Fades volume in or out; onEndAction runs when a fade out ends.
     * @param up fade in if and only if true
     */
    public void fadeThen(boolean up, Function0<Unit> onEndAction) {
        if(log.isVerbose()) {
            String message = "fade " + up;
            String location = log.callerTag(new Throwable());
            String threadName = Thread.currentThread().getName();
            Log.d(log.getTag(), location + " " + threadName + " " + message);
        }
        // Only one fade runs at a time. Pending steps of both directions are removed, and the end
        // action is replaced, so an earlier end action will not run.
        this.onFadeEnd = onEndAction;
        handler.removeMessages(msgFadeIn);
        handler.removeMessages(msgFadeOut);
        handler.sendEmptyMessage(up ? msgFadeIn : msgFadeOut);
    }

    /**
     * Releases the media player and audio effects.
     */
    public void release() {
        // Removes every pending message, including the sleep timer. stop calls getPlayer, so a
        // player exists by the time it is released here. The next getPlayer call builds a new one.
        handler.removeCallbacksAndMessages(null);
        stop(false);

        audioEffects.release();
        if(this.mediaPlayer != null) {
            this.mediaPlayer.release();
        }
        this.mediaPlayer = null;
    }

    private void startTrack(Track track) {
        // A new request is ignored while a prepare is in progress.
        if(getState() == PlaybackState.Preparing) {
            return;
        }
        Track previous = this.track;
        this.track = track;
        // A new track always starts without A-B markers.
        abMarkers = CollectionsKt.emptyList();

        if(log.isVerbose()) {
            String message = "initPlay track=" + track.getFile().getAbsolutePath();
            String location = log.callerTag(new Throwable());
            String threadName = Thread.currentThread().getName();
            Log.d(log.getTag(), location + " " + threadName + " " + message);
        }

        try {
            // True when the next cue follows directly in the same file while the player is still
            // running. For example, a previous range of 0–180000 followed by 180000–360000, after
            // msgComplete has set Complete.
            boolean continuous = getState() == PlaybackState.Complete && getPlayer().isPlaying()
                    && previous != null && previous.hasRange()
                    && track.hasRange()
                    && Intrinsics.areEqual(previous.getFile(), track.getFile())
                    && previous.getEndPos() == track.getStartPos();
            if(continuous) {
                // keep using the current player without preparing it again
                handlePrepared(getPlayer(), true);
            } else {
                // A used player has to be reset before it accepts a new data source.
                getPlayer().reset();
                if(track.getUri() != null) {
                    getPlayer().setDataSource(context, track.getUri());
                } else {
                    // Files without a Uri are opened by descriptor, and the stream is closed once
                    // setDataSource returns.
                    try (FileInputStream in = new FileInputStream(track.getFile())) {
                        getPlayer().setDataSource(in.getFD());
                    }
                }
                // Preparation finishes later in onPrepared, which calls handlePrepared.
                getPlayer().prepareAsync();
                setState(PlaybackState.Preparing);
                if(log.isVerbose()) {
                    String location = log.callerTag(new Throwable());
                    String threadName = Thread.currentThread().getName();
                    Log.d(log.getTag(), location + " " + threadName + " initPlay prepareAsync");
                }
            }
        } catch (Exception e) {
            // Any failure while loading, such as a missing file, ends in the Error state.
            stop(true);
            if(log.isVerbose()) {
                String message = "initPlay error=" + e;
                String location = log.callerTag(new Throwable());
                String threadName = Thread.currentThread().getName();
                Log.d(log.getTag(), location + " " + threadName + " " + message);
            }
        }
    }

    /**
     * Only tracks with a real end position get a timed end; a whole file relies on onCompletion.
     * Duration 120000 at position 30000 schedules the message in 90000 ms.
     */
    private void scheduleComplete() {
        handler.removeMessages(msgComplete);
        if(track != null && track.hasRange() && track.getEndPos() < Integer.MAX_VALUE) {
            handler.sendEmptyMessageDelayed(msgComplete, getDuration() - getPosition());
        }
    }

    private void scheduleAbCheck() {
        handler.removeMessages(msgAbCheck);
        if(abMarkers.size() >= 2) {
            handler.sendEmptyMessageDelayed(msgAbCheck, abCheckDelay);
        }
    }

    /** Adds an A or B loop marker, or clears both once set. */
    public void addAbMarker() {
        int pos = getPosition();
        if(abMarkers.size() == 1 && pos <= abMarkers.get(0)) {
            abMarkers = CollectionsKt.listOf(Integer.valueOf(pos));
        } else if(abMarkers.size() < 2) {
            abMarkers = CollectionsKt.plus(abMarkers, Integer.valueOf(pos));
        } else {
            abMarkers = CollectionsKt.emptyList();
        }
        scheduleAbCheck();
    }

    private void startPlayback() {
        if(log.isVerbose()) {
            String location = log.callerTag(new Throwable());
            String threadName = Thread.currentThread().getName();
            Log.d(log.getTag(), location + " " + threadName + " startPlayback");
        }
        // Scheduled before the state becomes Playing. From Preparing, getPosition returns 0, so
        // the whole duration is scheduled; from Paused, the real position is used.
        scheduleComplete();
        scheduleAbCheck();

        setState(PlaybackState.Playing);

        float volume;
        if(behavior.getFadeInOut()) {
            // Fading starts from 0.1 and climbs through msgFadeIn steps up to 1.0.
            volume = 0.1F;
            fadeThen(true, NoopFadeAction.INSTANCE);
        } else {
            volume = 1.0F;
        }
        setVolume(volume);

        try {
            getPlayer().start();
            updateWakeLock(true);
        } catch (Exception e) {
            if(log.isVerbose()) {
                String message = "player.start error=" + e;
                String location = log.callerTag(new Throwable());
                String threadName = Thread.currentThread().getName();
                Log.d(log.getTag(), location + " " + threadName + " " + message);
            }
            // stop(true) also removes the end and A-B messages scheduled above.
            stop(true);
        }
    }

    /**
     * Stops playback and resets the media player.
     */
    public void stop(boolean withError) {
        if(log.isVerbose()) {
            String message = "stop withError=" + withError;
            String location = log.callerTag(new Throwable());
            String threadName = Thread.currentThread().getName();
            Log.d(log.getTag(), location + " " + threadName + " " + message);
        }
        // Goes through getPlayer, so a player is created if none exists.
        getPlayer().reset();

        handler.removeMessages(msgFadeIn);
        handler.removeMessages(msgFadeOut);
        handler.removeMessages(msgComplete);
        handler.removeMessages(msgAbCheck);
        // The state change reaches the state listener through StateDelegate.
        setState(withError
                ? PlaybackState.Error
                : PlaybackState.Stopped);
        updateWakeLock(false);
    }

    private void setVolume(float volume) {
        volumeDelegate.setValue(this, delegates[0], volume);
    }

    private float getVolume() {
        return ((Number) volumeDelegate.getValue(this, delegates[0])).floatValue();
    }

    /**
     * State starts as Stopped, and each assignment notifies the state listener.
     */
    private final ReadWriteProperty<Object, PlaybackState> stateDelegate =
            new StateDelegate(PlaybackState.Stopped, PlaybackState.Stopped, this);

    public void setState(PlaybackState state) {
        stateDelegate.setValue(this, delegates[1], state);
    }

    public PlaybackState getState() {
        return stateDelegate.getValue(this, delegates[1]);
    }

    /**
     * Sleep duration in ms, starting at 0. Each assignment reschedules the fade-end message
     * through SleepDelegate.
     */
    private final ReadWriteProperty<Object, Long> sleepDelegate = new SleepDelegate(0L, 0L, this);

    public void setSleepDuration(long duration) {
        sleepDelegate.setValue(this, delegates[2], duration);
    }

    public long getSleepDuration() {
        return ((Number) sleepDelegate.getValue(this, delegates[2])).longValue();
    }

    @Override
    public String toString() {
        // getPosition touches the player only while Playing or Paused, so formatting does not
        // create one in other states.
        return (PrettyPrinter.INSTANCE.formatCall(this,
                TuplesKt.to("state", getState()),
                TuplesKt.to("volume", Float.valueOf(getVolume())),
                TuplesKt.to("duration", Integer.valueOf(getDuration())),
                TuplesKt.to("sleepDuration", Long.valueOf(getSleepDuration())),
                TuplesKt.to("mediaPlayer", Boolean.valueOf(mediaPlayer != null)),
                TuplesKt.to("getCurrentPos", Integer.valueOf(getPosition())),
                TuplesKt.to("ab", abMarkers),
                TuplesKt.to("track", track)));
    }

    /**
     * Complete means the current track or range has ended. Preparing lasts from prepareAsync until
     * onPrepared.
     */
    public enum PlaybackState {
        Stopped,
        Playing,
        Paused,
        Complete,
        Preparing,
        Error;
    }

}
