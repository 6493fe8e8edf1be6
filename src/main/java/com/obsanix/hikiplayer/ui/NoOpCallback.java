package com.obsanix.hikiplayer.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * A shared listener that does nothing, so callers can invoke it without a null check.
 */
final class NoOpCallback extends Lambda implements Function0
{
  public static final NoOpCallback instance = new NoOpCallback();

  public void run() {}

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
