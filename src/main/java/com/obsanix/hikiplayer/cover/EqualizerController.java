/*
 * Manages an equalizer, a bass boost and a virtualizer on one MediaPlayer's audio session, and
 * keeps their settings in SharedPreferences through four property delegates. attach builds each
 * effect and replays the stored values. release disables and frees them. The setters in between
 * change the live effect and also write the value back, so the next attach restores it. The stored
 * equalizer value is a preset index, -2 for a comma-separated list of custom band levels, or
 * another negative value for off; a negative stored strength means that effect is off. Each effect
 * field is null until attach, after release, or when its setup fails, and the methods that read an
 * effect then fall back to false, 0, -1 or an empty string.
 */
package com.obsanix.hikiplayer.cover;

import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.util.Log;

import com.obsanix.files.DebugLog;
import com.obsanix.files.LoggerHolder;
import com.obsanix.files.PrettyPrinter;
import com.obsanix.prefs.PreferencesKt;

import java.util.List;

import kotlin.TuplesKt;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.ReadWriteProperty;
import kotlin.ranges.IntRange;
import kotlin.reflect.KProperty;
import kotlin.text.StringsKt;

/**
 * Equalizer controller.
 */
public final class EqualizerController {
  /**
   * Used only for this class's own verbose debug lines; swallowed exceptions are reported through
   * the logger held by LoggerHolder instead.
   */
  private final DebugLog log;
  /**
   * Stored preset value that makes applyPreset read band levels from savedPresetCustom instead of
   * selecting a built-in preset.
   */
  private final int customPresetId;
  /**
   * Preference delegate under "eqPreset", read and written through getSavedPreset and
   * setSavedPreset using propertyDelegates[0].
   */
  private final ReadWriteProperty savedPreset;
  /**
   * Holds the custom band levels as one comma-joined string, written by setBandLevels and parsed
   * by applyPreset when the stored preset is -2.
   */
  private final ReadWriteProperty savedPresetCustom;
  /**
   * This delegate and the next store the bass boost and virtualizer strengths; a value of 0 or
   * more makes attach enable that effect.
   */
  private final ReadWriteProperty savedBassBoostStrength;
  private final ReadWriteProperty savedVirtualizerStrength;

  /**
   * Each effect is null before attach, after release, or after its setup threw, so every method
   * checks for null before using it.
   */
  private Equalizer equalizer;
  private BassBoost bassBoost;
  private Virtualizer virtualizer;

  // property references handed to the preference delegates
  static final KProperty[] propertyDelegates = {
      Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(EqualizerController.class), "savedPreset", "getSavedPreset()I")),
      Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(EqualizerController.class), "savedPresetCustom", "getSavedPresetCustom()Ljava/lang/String;")),
      Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(EqualizerController.class), "savedBassBoostStrength", "getSavedBassBoostStrength()I")),
      Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(EqualizerController.class), "savedVirtualizerStrength", "getSavedVirtualizerStrength()I"))
  };

  /**
   * Only wires up the delegates; no audio effect exists until attach is called with a player.
   */
  public EqualizerController(final SharedPreferences prefs, final DebugLog log) {
    super();
    this.log = log;
    customPresetId = -2;
    savedPreset = PreferencesKt.intPreference$default(prefs, -1, "eqPreset", false, 4, null);
    savedPresetCustom = PreferencesKt.stringPreference$default(prefs, null, "eqPresetCustom", false, 5, null);
    savedBassBoostStrength = PreferencesKt.intPreference$default(prefs, -1, "bassBoost", false, 4, null);
    savedVirtualizerStrength = PreferencesKt.intPreference$default(prefs, -1, "virtualizer", false, 4, null);
  }

  /**
   * Each effect gets its own try block, so if one cannot be created the other two are still set
   * up. Calling attach again replaces the field without releasing the old effect, so callers
   * should release first.
   */
  public final void attach(final MediaPlayer player) {
    final int audioSessionId = player.getAudioSessionId();
    // equalizer
    try {
      // Priority 0 on the player's session id, so the effect acts only on that player's output.
      equalizer = new Equalizer(0, audioSessionId);
      final int preset = this.getSavedPreset();
      // Only custom (-2) or a preset index of 0 or more switches the effect on. -1 and any value
      // below -2 leave it off.
      setEqualizerActive(preset == customPresetId || preset >= 0);
      // Must run after setEqualizerActive, which overwrites the stored preset with 0 or -1;
      // applyPreset then writes the original value back. With a stored 3, the sequence is: enable
      // (stores 0), then applyPreset(3) (stores 3 again). A stored -5 is replaced by -1 here,
      // because only the disable call runs.
      if (preset == customPresetId || preset >= 0)
        applyPreset(preset);
    } catch (final Exception e) {
      // Disables, frees and nulls the equalizer, so later calls see no equalizer and return their
      // defaults.
      releaseEqualizer();
    }
    // bass boost
    try {
      bassBoost = new BassBoost(0, audioSessionId);
      final int strength = this.getSavedBassBoostStrength();
      // setBassBoostActive(true) stores the effect's current strength, or -1 if strength is
      // unsupported. The following setBassBoostStrength puts the saved value back, so a stored 600
      // survives as 600.
      setBassBoostActive(strength >= 0);
      if (strength >= 0)
        setBassBoostStrength(strength);
    } catch (final Exception e) {
      releaseBassBoost();
    }
    // virtualizer
    try {
      // Same sequence as the bass boost block: enable or disable first, then restore the saved
      // strength.
      virtualizer = new Virtualizer(0, audioSessionId);
      final int strength = this.getSavedVirtualizerStrength();
      setVirtualizerActive(strength >= 0);
      if (strength >= 0)
        setVirtualizerStrength(strength);
    } catch (final Exception e) {
      releaseVirtualizer();
    }
  }

  /**
   * Releases the effects in order, equalizer first. An exception from one release call stops the
   * remaining ones.
   */
  public final void release() {
    releaseEqualizer();
    releaseBassBoost();
    releaseVirtualizer();
  }

  /**
   * Pattern shared by the getters below: read from the effect if present; on a null effect or any
   * exception, return the fallback. The exception is logged only when the LoggerHolder logger
   * exists and has trace enabled.
   */
  public final boolean isEqualizerEnabled() {
    final LoggerHolder holder = LoggerHolder.INSTANCE;
    Boolean result = null;
    try {
      final Equalizer equalizer = this.equalizer;
      if (equalizer != null)
        result = equalizer.getEnabled();
    } catch (final Exception e) {
      final DebugLog logger = holder.getLogger();
      if (logger != null && logger.isTraceEnabled()) {
        final String message = "tryIgnore " + e;
        final String location = logger.callerTag(new Throwable());
        final Thread thread = Thread.currentThread();
        final String name = thread.getName();
        Log.e(logger.getTag(), location + " " + name + " " + message);
      }
    }
    return result != null ? result : false;
  }

  /**
   * Android reports whether this effect instance currently controls the effect engine; false when
   * there is no equalizer or the call fails.
   */
  public final boolean hasEqualizerControl() {
    final LoggerHolder holder = LoggerHolder.INSTANCE;
    Boolean result = null;
    try {
      final Equalizer equalizer = this.equalizer;
      if (equalizer != null)
        result = equalizer.hasControl();
    } catch (final Exception e) {
      final DebugLog logger = holder.getLogger();
      if (logger != null && logger.isTraceEnabled()) {
        final String message = "tryIgnore " + e;
        final String location = logger.callerTag(new Throwable());
        final Thread thread = Thread.currentThread();
        final String name = thread.getName();
        Log.e(logger.getTag(), location + " " + name + " " + message);
      }
    }
    return result != null ? result : false;
  }

  public final boolean isBassBoostEnabled() {
    final LoggerHolder holder = LoggerHolder.INSTANCE;
    Boolean result = null;
    try {
      final BassBoost bassBoost = this.bassBoost;
      if (bassBoost != null)
        result = bassBoost.getEnabled();
    } catch (final Exception e) {
      final DebugLog logger = holder.getLogger();
      if (logger != null && logger.isTraceEnabled()) {
        final String message = "tryIgnore " + e;
        final String location = logger.callerTag(new Throwable());
        final Thread thread = Thread.currentThread();
        final String name = thread.getName();
        Log.e(logger.getTag(), location + " " + name + " " + message);
      }
    }
    return result != null ? result : false;
  }

  public final boolean hasBassBoostControl() {
    final LoggerHolder holder = LoggerHolder.INSTANCE;
    Boolean result = null;
    try {
      final BassBoost bassBoost = this.bassBoost;
      if (bassBoost != null)
        result = bassBoost.hasControl();
    } catch (final Exception e) {
      final DebugLog logger = holder.getLogger();
      if (logger != null && logger.isTraceEnabled()) {
        final String message = "tryIgnore " + e;
        final String location = logger.callerTag(new Throwable());
        final Thread thread = Thread.currentThread();
        final String name = thread.getName();
        Log.e(logger.getTag(), location + " " + name + " " + message);
      }
    }
    return result != null ? result : false;
  }

  public final boolean isVirtualizerEnabled() {
    final LoggerHolder holder = LoggerHolder.INSTANCE;
    Boolean result = null;
    try {
      final Virtualizer virtualizer = this.virtualizer;
      if (virtualizer != null)
        result = virtualizer.getEnabled();
    } catch (final Exception e) {
      final DebugLog logger = holder.getLogger();
      if (logger != null && logger.isTraceEnabled()) {
        final String message = "tryIgnore " + e;
        final String location = logger.callerTag(new Throwable());
        final Thread thread = Thread.currentThread();
        final String name = thread.getName();
        Log.e(logger.getTag(), location + " " + name + " " + message);
      }
    }
    return result != null ? result : false;
  }

  public final boolean hasVirtualizerControl() {
    final LoggerHolder holder = LoggerHolder.INSTANCE;
    Boolean result = null;
    try {
      final Virtualizer virtualizer = this.virtualizer;
      if (virtualizer != null)
        result = virtualizer.hasControl();
    } catch (final Exception e) {
      final DebugLog logger = holder.getLogger();
      if (logger != null && logger.isTraceEnabled()) {
        final String message = "tryIgnore " + e;
        final String location = logger.callerTag(new Throwable());
        final Thread thread = Thread.currentThread();
        final String name = thread.getName();
        Log.e(logger.getTag(), location + " " + name + " " + message);
      }
    }
    return result != null ? result : false;
  }

  /**
   * Widened from the short the effect returns. It is 0 without an equalizer, which makes the band
   * loops in setBandLevels and applyPreset run zero times.
   */
  public final int getNumberOfBands() {
    final LoggerHolder holder = LoggerHolder.INSTANCE;
    Integer result = null;
    try {
      final Equalizer equalizer = this.equalizer;
      if (equalizer != null)
        result = (int) equalizer.getNumberOfBands();
    } catch (final Exception e) {
      final DebugLog logger = holder.getLogger();
      if (logger != null && logger.isTraceEnabled()) {
        final String message = "tryIgnore " + e;
        final String location = logger.callerTag(new Throwable());
        final Thread thread = Thread.currentThread();
        final String name = thread.getName();
        Log.e(logger.getTag(), location + " " + name + " " + message);
      }
    }
    return result != null ? result : 0;
  }

  public final int getNumberOfPresets() {
    final LoggerHolder holder = LoggerHolder.INSTANCE;
    Integer result = null;
    try {
      final Equalizer equalizer = this.equalizer;
      if (equalizer != null)
        result = (int) equalizer.getNumberOfPresets();
    } catch (final Exception e) {
      final DebugLog logger = holder.getLogger();
      if (logger != null && logger.isTraceEnabled()) {
        final String message = "tryIgnore " + e;
        final String location = logger.callerTag(new Throwable());
        final Thread thread = Thread.currentThread();
        final String name = thread.getName();
        Log.e(logger.getTag(), location + " " + name + " " + message);
      }
    }
    return result != null ? result : 0;
  }

  /**
   * Returns the stored preference, not a value read from the effect. Right after
   * setEqualizerActive(true) alone it is 0, and after false it is -1.
   */
  public final int getCurrentPreset() {
    return getSavedPreset();
  }

  /**
   * The band index is narrowed to short. The Android equalizer reports levels in millibels, and 0
   * is returned when there is no effect or the call fails.
   */
  public final int getBandLevel(final int band) {
    final LoggerHolder holder = LoggerHolder.INSTANCE;
    Integer result = null;
    try {
      final Equalizer equalizer = this.equalizer;
      if (equalizer != null)
        result = (int) equalizer.getBandLevel((short) band);
    } catch (final Exception e) {
      final DebugLog logger = holder.getLogger();
      if (logger != null && logger.isTraceEnabled()) {
        final String message = "tryIgnore " + e;
        final String location = logger.callerTag(new Throwable());
        final Thread thread = Thread.currentThread();
        final String name = thread.getName();
        Log.e(logger.getTag(), location + " " + name + " " + message);
      }
    }
    return result != null ? result : 0;
  }

  /**
   * Android returns the band's center frequency in milliHertz, so 1000 Hz reads as 1000000.
   */
  public final int getCenterFreq(final int band) {
    final LoggerHolder holder = LoggerHolder.INSTANCE;
    Integer result = null;
    try {
      final Equalizer equalizer = this.equalizer;
      if (equalizer != null)
        result = equalizer.getCenterFreq((short) band);
    } catch (final Exception e) {
      final DebugLog logger = holder.getLogger();
      if (logger != null && logger.isTraceEnabled()) {
        final String message = "tryIgnore " + e;
        final String location = logger.callerTag(new Throwable());
        final Thread thread = Thread.currentThread();
        final String name = thread.getName();
        Log.e(logger.getTag(), location + " " + name + " " + message);
      }
    }
    return result != null ? result : 0;
  }

  /**
   * Gives an empty string, never null, when there is no equalizer or the index is rejected.
   */
  public final String getPresetName(final int preset) {
    final LoggerHolder holder = LoggerHolder.INSTANCE;
    String result = null;
    try {
      final Equalizer equalizer = this.equalizer;
      if (equalizer != null)
        result = equalizer.getPresetName((short) preset);
    } catch (final Exception e) {
      final DebugLog logger = holder.getLogger();
      if (logger != null && logger.isTraceEnabled()) {
        final String message = "tryIgnore " + e;
        final String location = logger.callerTag(new Throwable());
        final Thread thread = Thread.currentThread();
        final String name = thread.getName();
        Log.e(logger.getTag(), location + " " + name + " " + message);
      }
    }
    return result == null ? "" : result;
  }

  /**
   * Besides toggling the effect, stores 0 when enabling and -1 when disabling, replacing any
   * stored custom (-2) or other preset. Callers wanting a specific preset call applyPreset
   * afterwards.
   */
  public final void setEqualizerActive(final boolean active) {
    final LoggerHolder holder = LoggerHolder.INSTANCE;
    try {
      if (log.isVerbose()) {
        final String message = "setEqualizerActive active=" + active;
        final String location = log.callerTag(new Throwable());
        final Thread thread = Thread.currentThread();
        final String name = thread.getName();
        Log.d(log.getTag(), location + " " + name + " " + message);
      }
      final Equalizer equalizer = this.equalizer;
      if (equalizer != null)
        equalizer.setEnabled(active);
      // Runs even when the equalizer is null, but is skipped if setEnabled threw, because the
      // catch covers both steps.
      setSavedPreset(active ? 0 : -1);
    } catch (final Exception e) {
      final DebugLog logger = holder.getLogger();
      if (logger != null && logger.isTraceEnabled()) {
        final String message = "tryIgnore " + e;
        final String location = logger.callerTag(new Throwable());
        final Thread thread = Thread.currentThread();
        final String name = thread.getName();
        Log.e(logger.getTag(), location + " " + name + " " + message);
      }
    }
  }

  /**
   * When enabling, stores the strength the effect reports now rather than a chosen one. With no
   * effect, or no strength support, that is -1, so the next attach leaves bass boost off.
   */
  public final void setBassBoostActive(final boolean active) {
    final LoggerHolder holder = LoggerHolder.INSTANCE;
    try {
      if (log.isVerbose()) {
        final String message = "setBassBoostActive active=" + active;
        final String location = log.callerTag(new Throwable());
        final Thread thread = Thread.currentThread();
        final String name = thread.getName();
        Log.d(log.getTag(), location + " " + name + " " + message);
      }
      final BassBoost bassBoost = this.bassBoost;
      if (bassBoost != null)
        bassBoost.setEnabled(active);
      // The strength is read after setEnabled, from the same effect instance.
      setSavedBassBoostStrength(active ? getBassBoostStrength() : -1);
    } catch (final Exception e) {
      final DebugLog logger = holder.getLogger();
      if (logger != null && logger.isTraceEnabled()) {
        final String message = "tryIgnore " + e;
        final String location = logger.callerTag(new Throwable());
        final Thread thread = Thread.currentThread();
        final String name = thread.getName();
        Log.e(logger.getTag(), location + " " + name + " " + message);
      }
    }
  }

  /**
   * Same rules as setBassBoostActive, using the virtualizer and its stored strength.
   */
  public final void setVirtualizerActive(final boolean active) {
    final LoggerHolder holder = LoggerHolder.INSTANCE;
    try {
      if (log.isVerbose()) {
        final String message = "setVirtualizerActive active=" + active;
        final String location = log.callerTag(new Throwable());
        final Thread thread = Thread.currentThread();
        final String name = thread.getName();
        Log.d(log.getTag(), location + " " + name + " " + message);
      }
      final Virtualizer virtualizer = this.virtualizer;
      if (virtualizer != null)
        virtualizer.setEnabled(active);
      setSavedVirtualizerStrength(active ? getVirtualizerStrength() : -1);
    } catch (final Exception e) {
      final DebugLog logger = holder.getLogger();
      if (logger != null && logger.isTraceEnabled()) {
        final String message = "tryIgnore " + e;
        final String location = logger.callerTag(new Throwable());
        final Thread thread = Thread.currentThread();
        final String name = thread.getName();
        Log.e(logger.getTag(), location + " " + name + " " + message);
      }
    }
  }

  /**
   * Unlike the other readers this has no catch, so an exception thrown by the effect reaches the
   * caller.
   */
  public final IntRange getBandLevelRange() {
    final Equalizer equalizer = this.equalizer;
    if (equalizer != null) {
      final short[] values = equalizer.getBandLevelRange();
      if (values != null) {
        // Accepts only a two-value [min, max] pair in order; for example, [-1500, 1500] gives
        // -1500..1500. A shorter or reversed array falls back to 0..0, the same as having no
        // equalizer.
        if (!(values.length > 1 && values[0] <= values[1]))
          return new IntRange(0, 0);
        return new IntRange(values[0], values[1]);
      }
    }
    return new IntRange(0, 0);
  }

  /**
   * Stores the levels as the custom band string and applies them to the live bands. The stored
   * preset value is left as it is, so a later attach restores these levels only if that value is
   * -2.
   */
  public final void setBandLevels(final int[] bands) {
    final LoggerHolder holder = LoggerHolder.INSTANCE;
    try {
      // Keeps only as many entries as the effect has bands and joins them with commas without
      // truncation. With 5 bands, {300,-200,0,100,500,900} stores "300,-200,0,100,500". With no
      // equalizer, the count is 0 and an empty string is stored.
      setSavedPresetCustom(CollectionsKt.joinToString(ArraysKt.take(bands, getNumberOfBands()), ",", "", "", -1, "...", null));
      final int numberOfBands = getNumberOfBands();
      for (int band = 0; band < numberOfBands; band++) {
        final Equalizer equalizer = this.equalizer;
        if (equalizer != null) {
          // Bands beyond the array's length are set to 0. Each level is narrowed to short, so
          // values outside that range wrap around.
          final Integer level = ArraysKt.getOrNull(bands, band);
          equalizer.setBandLevel((short) band, (short) (level != null ? level : 0));
        }
      }
    } catch (final Exception e) {
      final DebugLog logger = holder.getLogger();
      if (logger != null && logger.isTraceEnabled()) {
        final String message = "tryIgnore " + e;
        final String location = logger.callerTag(new Throwable());
        final Thread thread = Thread.currentThread();
        final String name = thread.getName();
        Log.e(logger.getTag(), location + " " + name + " " + message);
      }
    }
  }

  /**
   * Chooses among three cases: a built-in preset index, the stored custom levels (-2), or, for
   * anything else, a flat curve with every band at 0.
   */
  public final void applyPreset(final int preset) {
    final LoggerHolder holder = LoggerHolder.INSTANCE;
    try {
      final int numberOfBands = getNumberOfBands();
      // Stored before any check, so an out-of-range value such as 9 is kept and makes the next
      // attach enable the equalizer and flatten it again.
      setSavedPreset(preset);
      // With no equalizer the preset count is 0, so a non-negative value falls to the flat branch,
      // whose loop then runs zero times.
      if (preset >= 0 && preset < getNumberOfPresets()) {
        final Equalizer equalizer = this.equalizer;
        if (equalizer != null) {
          equalizer.usePreset((short) preset);
        }
      } else if (preset == customPresetId) {
        // Splits the stored string on commas with no limit. An empty string yields one empty
        // entry, which parses to 0.
        final List<String> values = StringsKt.split((CharSequence) getSavedPresetCustom(), new String[]{","}, false, 0);
        for (int band = 0; band < numberOfBands; band++) {
          // A missing or non-integer entry gives 0 for that band. With 5 bands and "300,abc", the
          // bands become 300, 0, 0, 0, 0.
          final int value = band < values.size() ? StringsKt.toIntOrNull(values.get(band)) != null ? StringsKt.toIntOrNull(values.get(band)) : 0 : 0;
          final Equalizer equalizer = this.equalizer;
          if (equalizer != null) {
            equalizer.setBandLevel((short) band, (short) value);
          }
        }
      } else {
        // Flattens every band to 0.
        for (int band = 0; band < numberOfBands; band++) {
          final Equalizer equalizer = this.equalizer;
          if (equalizer != null) {
            equalizer.setBandLevel((short) band, (short) 0);
          }
        }
      }
    } catch (final Exception e) {
      final DebugLog logger = holder.getLogger();
      if (logger != null && logger.isTraceEnabled()) {
        final String message = "tryIgnore " + e;
        final String location = logger.callerTag(new Throwable());
        final Thread thread = Thread.currentThread();
        final String name = thread.getName();
        Log.e(logger.getTag(), location + " " + name + " " + message);
      }
    }
  }

  /**
   * Reports -1 when there is no bass boost, when it does not support strength, or when the call
   * fails. Otherwise it returns the rounded strength, which Android keeps between 0 and 1000.
   */
  public final int getBassBoostStrength() {
    final LoggerHolder holder = LoggerHolder.INSTANCE;
    Integer result = null;
    try {
      BassBoost bassBoost = this.bassBoost;
      final short roundedStrength;
      if (bassBoost != null) {
        // Clearing the local reference sends an unsupported effect down the same -1 path as a
        // missing one.
        if (!bassBoost.getStrengthSupported())
          bassBoost = null;
        roundedStrength = bassBoost != null ? bassBoost.getRoundedStrength() : (short) -1;
      } else {
        roundedStrength = -1;
      }
      result = (int) roundedStrength;
    } catch (final Exception e) {
      final DebugLog logger = holder.getLogger();
      if (logger != null && logger.isTraceEnabled()) {
        final String message = "tryIgnore " + e;
        final String location = logger.callerTag(new Throwable());
        final Thread thread = Thread.currentThread();
        final String name = thread.getName();
        Log.e(logger.getTag(), location + " " + name + " " + message);
      }
    }
    return result != null ? result : -1;
  }

  /**
   * Same rules as getBassBoostStrength, for the virtualizer.
   */
  public final int getVirtualizerStrength() {
    final LoggerHolder holder = LoggerHolder.INSTANCE;
    Integer result = null;
    try {
      Virtualizer virtualizer = this.virtualizer;
      final short roundedStrength;
      if (virtualizer != null) {
        if (!virtualizer.getStrengthSupported())
          virtualizer = null;
        roundedStrength = virtualizer != null ? virtualizer.getRoundedStrength() : (short) -1;
      } else {
        roundedStrength = -1;
      }
      result = (int) roundedStrength;
    } catch (final Exception e) {
      final DebugLog logger = holder.getLogger();
      if (logger != null && logger.isTraceEnabled()) {
        final String message = "tryIgnore " + e;
        final String location = logger.callerTag(new Throwable());
        final Thread thread = Thread.currentThread();
        final String name = thread.getName();
        Log.e(logger.getTag(), location + " " + name + " " + message);
      }
    }
    return result != null ? result : -1;
  }

  /**
   * The live effect changes only when it exists and supports strength; the value is narrowed to
   * short first.
   */
  public final void setBassBoostStrength(final int strength) {
    final LoggerHolder holder = LoggerHolder.INSTANCE;
    try {
      final BassBoost bassBoost = this.bassBoost;
      if (bassBoost != null) {
        final BassBoost supported = (bassBoost.getStrengthSupported()) ? bassBoost : null;
        if (supported != null) {
          supported.setStrength((short) strength);
        }
      }
      // Saved even without an effect. Any value of 0 or more makes the next attach enable bass
      // boost at that strength.
      setSavedBassBoostStrength(strength);
    } catch (final Exception e) {
      final DebugLog logger = holder.getLogger();
      if (logger != null && logger.isTraceEnabled()) {
        final String message = "tryIgnore " + e;
        final String location = logger.callerTag(new Throwable());
        final Thread thread = Thread.currentThread();
        final String name = thread.getName();
        Log.e(logger.getTag(), location + " " + name + " " + message);
      }
    }
  }

  /**
   * Same rules as setBassBoostStrength, for the virtualizer.
   */
  public final void setVirtualizerStrength(final int strength) {
    final LoggerHolder holder = LoggerHolder.INSTANCE;
    try {
      final Virtualizer virtualizer = this.virtualizer;
      if (virtualizer != null) {
        final Virtualizer supported = (virtualizer.getStrengthSupported()) ? virtualizer : null;
        if (supported != null) {
          supported.setStrength((short) strength);
        }
      }
      setSavedVirtualizerStrength(strength);
    } catch (final Exception e) {
      final DebugLog logger = holder.getLogger();
      if (logger != null && logger.isTraceEnabled()) {
        final String message = "tryIgnore " + e;
        final String location = logger.callerTag(new Throwable());
        final Thread thread = Thread.currentThread();
        final String name = thread.getName();
        Log.e(logger.getTag(), location + " " + name + " " + message);
      }
    }
  }

  /**
   * Used by release and by attach's failure path; it is safe to call with no equalizer.
   */
  private void releaseEqualizer() {
    if (log.isVerbose()) {
      final String location = log.callerTag(new Throwable());
      final Thread thread = Thread.currentThread();
      final String name = thread.getName();
      Log.d(log.getTag(), location + " " + name + " releaseEqualizer");
    }
    final LoggerHolder holder = LoggerHolder.INSTANCE;
    try {
      final Equalizer equalizer = this.equalizer;
      if (equalizer != null) {
        // Disabling sits in its own try, so a failure there still lets the effect be released
        // below.
        equalizer.setEnabled(false);
      }
    } catch (final Exception e) {
      final DebugLog logger = holder.getLogger();
      if (logger != null && logger.isTraceEnabled()) {
        final String message = "tryIgnore " + e;
        final String location = logger.callerTag(new Throwable());
        final Thread thread = Thread.currentThread();
        final String name = thread.getName();
        Log.e(logger.getTag(), location + " " + name + " " + message);
      }
    }
    final Equalizer equalizer = this.equalizer;
    if (equalizer != null) {
      // Not guarded: an exception from release reaches the caller and leaves the field set.
      equalizer.release();
    }
    // Clearing the field makes later readers return their defaults and makes a repeated release do
    // nothing.
    this.equalizer = null;
  }

  /**
   * Same steps as releaseEqualizer: disable in a try, then release, then null the field.
   */
  private void releaseBassBoost() {
    if (log.isVerbose()) {
      final String location = log.callerTag(new Throwable());
      final Thread thread = Thread.currentThread();
      final String name = thread.getName();
      Log.d(log.getTag(), location + " " + name + " releaseBassBoost");
    }
    final LoggerHolder holder = LoggerHolder.INSTANCE;
    try {
      final BassBoost bassBoost = this.bassBoost;
      if (bassBoost != null) {
        bassBoost.setEnabled(false);
      }
    } catch (final Exception e) {
      final DebugLog logger = holder.getLogger();
      if (logger != null && logger.isTraceEnabled()) {
        final String message = "tryIgnore " + e;
        final String location = logger.callerTag(new Throwable());
        final Thread thread = Thread.currentThread();
        final String name = thread.getName();
        Log.e(logger.getTag(), location + " " + name + " " + message);
      }
    }
    final BassBoost bassBoost = this.bassBoost;
    if (bassBoost != null) {
      bassBoost.release();
    }
    this.bassBoost = null;
  }

  /**
   * Same steps as releaseEqualizer, applied to the virtualizer.
   */
  private void releaseVirtualizer() {
    if (log.isVerbose()) {
      final String location = log.callerTag(new Throwable());
      final Thread thread = Thread.currentThread();
      final String name = thread.getName();
      Log.d(log.getTag(), location + " " + name + " releaseVirtualizer");
    }
    final LoggerHolder holder = LoggerHolder.INSTANCE;
    try {
      final Virtualizer virtualizer = this.virtualizer;
      if (virtualizer != null) {
        virtualizer.setEnabled(false);
      }
    } catch (final Exception e) {
      final DebugLog logger = holder.getLogger();
      if (logger != null && logger.isTraceEnabled()) {
        final String message = "tryIgnore " + e;
        final String location = logger.callerTag(new Throwable());
        final Thread thread = Thread.currentThread();
        final String name = thread.getName();
        Log.e(logger.getTag(), location + " " + name + " " + message);
      }
    }
    final Virtualizer virtualizer = this.virtualizer;
    if (virtualizer != null) {
      virtualizer.release();
    }
    this.virtualizer = null;
  }

  @Override
  public String toString() {
    // Every reader used here swallows its own exceptions, so formatting works before attach or
    // after release and shows false, 0 or -1 values.
    return PrettyPrinter.INSTANCE.formatCall(this,
        TuplesKt.to("isEqualizerActive", Boolean.valueOf(isEqualizerEnabled())),
        TuplesKt.to("isEqualizerHasControl", Boolean.valueOf(hasEqualizerControl())),
        TuplesKt.to("isBassBoostActive", Boolean.valueOf(isBassBoostEnabled())),
        TuplesKt.to("isBassBoostHasControl", Boolean.valueOf(hasBassBoostControl())),
        TuplesKt.to("isVirtualizerActive", Boolean.valueOf(isVirtualizerEnabled())),
        TuplesKt.to("isVirtualizerHasControl", Boolean.valueOf(hasVirtualizerControl())),
        TuplesKt.to("currentPreset", Integer.valueOf(getCurrentPreset())),
        TuplesKt.to("bassBoostStrength", Integer.valueOf(getBassBoostStrength())),
        TuplesKt.to("virtualizerStrength", Integer.valueOf(getVirtualizerStrength()))
    );
  }

  /*region savedPresetCustom property*/
  private void setSavedPresetCustom(final String value) {
    // Index 1 of propertyDelegates must be the savedPresetCustom reference; the four accessors
    // below rely on the array's order 0 to 3.
    savedPresetCustom.setValue(this, propertyDelegates[1], value);
  }
  /*endregion*/

  /*region savedPreset property*/
  private void setSavedPreset(final int value) {
    // Index 0 is the savedPreset reference.
    savedPreset.setValue(this, propertyDelegates[0], Integer.valueOf(value));
  }
  /*endregion*/

  /*region savedBassBoostStrength property*/
  private void setSavedBassBoostStrength(final int value) {
    // Index 2 is the savedBassBoostStrength reference.
    savedBassBoostStrength.setValue(this, propertyDelegates[2], Integer.valueOf(value));
  }
  /*endregion*/

  /*region savedVirtualizerStrength property*/
  private void setSavedVirtualizerStrength(final int value) {
    // Index 3 is the savedVirtualizerStrength reference.
    savedVirtualizerStrength.setValue(this, propertyDelegates[3], Integer.valueOf(value));
  }
  /*endregion*/

  /*region savedPreset property*/
  private int getSavedPreset() {
    // The delegate returns an Object, which is cast to Number and read as an int.
    return ((Number) savedPreset.getValue(this, propertyDelegates[0])).intValue();
  }
  /*endregion*/

  /*region savedPresetCustom property*/
  private String getSavedPresetCustom() {
    // Returns whatever the delegate holds, cast to String; applyPreset splits this value.
    return (String) savedPresetCustom.getValue(this, propertyDelegates[1]);
  }
  /*endregion*/

  /*region savedBassBoostStrength property*/
  private int getSavedBassBoostStrength() {
    // Read once by attach to decide whether bass boost starts enabled.
    return ((Number) savedBassBoostStrength.getValue(this, propertyDelegates[2])).intValue();
  }
  /*endregion*/

  /*region savedVirtualizerStrength property*/
  private int getSavedVirtualizerStrength() {
    // Read once by attach to decide whether the virtualizer starts enabled.
    return ((Number) savedVirtualizerStrength.getValue(this, propertyDelegates[3])).intValue();
  }
  /*endregion*/
}
