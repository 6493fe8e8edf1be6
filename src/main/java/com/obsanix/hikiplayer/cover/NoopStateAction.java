/*
 * A zero-argument Kotlin function that does nothing and returns Unit. INSTANCE is the state
 * listener PlaybackController uses until another is set.
 */
package com.obsanix.hikiplayer.cover;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;


final class NoopStateAction extends Lambda
    implements Function0 {

    public void run() {
    }

    @Override
    public Object invoke() {
        run();
        return Unit.INSTANCE;
    }

    NoopStateAction() {
        super(0);
    }

    public static final NoopStateAction INSTANCE = new NoopStateAction();

}
