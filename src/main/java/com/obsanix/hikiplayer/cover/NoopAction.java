package com.obsanix.hikiplayer.cover;

import a.o;

/**
 * Shared no-op used as the initial onFadeEnd.
 */
final class NoopAction extends a.e.b.i
    implements a.e.a.a_2 {

    public void run() {
    }

    @Override
    public Object b_() {
        run();
        return o.a;
    }

    NoopAction() {
        super(0);
    }

    public static final NoopAction INSTANCE = new NoopAction();

}
