/*
 * A zero-argument Kotlin function that does nothing and returns Unit. PlaybackController passes
 * INSTANCE as the end action of every fade in.
 */
package com.obsanix.hikiplayer.cover;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;


final class NoopFadeAction extends Lambda
    implements Function0 {

    public void run() {
    }

    @Override
    public Object invoke() {
        run();
        return Unit.INSTANCE;
    }

    NoopFadeAction() {
        super(0);
    }

    public static final NoopFadeAction INSTANCE = new NoopFadeAction();

}
