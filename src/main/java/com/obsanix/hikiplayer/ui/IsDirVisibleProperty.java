/*
 * Describes, through Kotlin reflection, a read-only property bound to one PlayerScreen passed to
 * the constructor. getOwner, getName and getSignature report where the property lives, and get
 * reads its current value by calling PlayerScreen.accessIsDirVisible on that receiver.
 */
package com.obsanix.hikiplayer.ui;

import kotlin.jvm.internal.PropertyReference0;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

// Bound reference to the isDirVisible property of a PlayerScreen.
final class IsDirVisibleProperty extends PropertyReference0 {
    @Override
    public KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(PlayerScreen.class);
    }

    @Override
    public String getName() {
        return "isDirVisible";
    }

    @Override
    public String getSignature() {
        // The JVM descriptor ()Z names a getter that takes no arguments and returns boolean.
        return "isDirVisible()Z";
    }

    @Override
    public Object get() {
        return PlayerScreen.accessIsDirVisible((PlayerScreen) this.receiver);
    }

    IsDirVisibleProperty(PlayerScreen playerScreen) {
        super(playerScreen);
    }
}
