/*
 * Declares an empty marker interface; implementing it adds no methods or behavior.
 */
package com.garrira.android.common.component;

public interface ComponentMarker {
}
