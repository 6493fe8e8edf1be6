package com.obsanix.hikiplayer.cover;

import a.o;

/**
 * Passed to fade in, which never runs its end action.
 */
final class NoopFadeAction extends a.e.b.i
    implements a.e.a.a_2 {

    public void run() {
    }

    @Override
    public Object b_() {
        run();
        return o.a;
    }

    NoopFadeAction() {
        super(0);
    }

    public static final NoopFadeAction INSTANCE = new NoopFadeAction();

}
