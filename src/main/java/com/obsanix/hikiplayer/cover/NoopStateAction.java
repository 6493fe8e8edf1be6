package com.obsanix.hikiplayer.cover;

import a.o;

/**
 * Shared no-op used as the initial state listener.
 */
final class NoopStateAction extends a.e.b.i
    implements a.e.a.a_2 {

    public void run() {
    }

    @Override
    public Object b_() {
        run();
        return o.a;
    }

    NoopStateAction() {
        super(0);
    }

    public static final NoopStateAction INSTANCE = new NoopStateAction();

}
