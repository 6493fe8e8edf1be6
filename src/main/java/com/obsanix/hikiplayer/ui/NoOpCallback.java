package com.obsanix.hikiplayer.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * A shared listener that does nothing, so callers can invoke it without a null check.
 * The default, empty change callback of [EqualizerView] and [MarkSeekBar].
 */
final class NoOpCallback extends Lambda implements Function0
{
  public static final NoOpCallback instance = new NoOpCallback();
    /**
     * A shared instance, so EqualizerView never needs a null check before invoking onChange.
     */
    public static final NoOpCallback INSTANCE = instance;

  public void run() {}

    /** Does nothing. */
    public final void noOp() {}

  @Override
  public Object invoke()
  {
    run();
    return Unit.INSTANCE;
  }

  NoOpCallback()
  {
    // Arity 0, matching Function0.
    super(0);
  }
}
