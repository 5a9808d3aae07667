/*
 * Empty base type that objects must extend before they can be passed to EventBus2 register and
 * unregister.
 */
package com.garrira.android.v2.base.component.bus;

public abstract class BusTarget {

}
