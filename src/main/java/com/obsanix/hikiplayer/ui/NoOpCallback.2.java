package com.obsanix.hikiplayer.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/** The default, empty change callback of [EqualizerView]. */
final class NoOpCallback extends Lambda implements Function0<Unit> {
    /**
     * A shared instance, so EqualizerView never needs a null check before invoking onChange.
     */
    public static final NoOpCallback INSTANCE = new NoOpCallback();

    NoOpCallback() {
        super(0);
    }

    /**
     * Has no effect and always returns Unit.
     */
    @Override public Unit invoke() {
        noOp();
        return Unit.INSTANCE;
    }

    /** Does nothing. */
    public final void noOp() {}
}
