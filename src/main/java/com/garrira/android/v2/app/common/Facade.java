package com.garrira.android.v2.app.common;

import com.garrira.android.v2.base.component.bus.BusTarget;

/**
 * A module's bus entry points: its @BusInterface methods answer the keys other modules post once
 * an instance is registered with EventBus2.
 */
public abstract class Facade extends BusTarget {
}
