/*
 * A zero-argument Kotlin function that does nothing and returns Unit. PlaybackController uses
 * INSTANCE as the starting end-of-fade action.
 */
package com.obsanix.hikiplayer.cover;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;


final class NoopAction extends Lambda
    implements Function0 {

    public void run() {
    }

    @Override
    public Object invoke() {
        run();
        return Unit.INSTANCE;
    }

    NoopAction() {
        super(0);
    }

    public static final NoopAction INSTANCE = new NoopAction();

}
