/*
 * Empty abstract base class declaring no fields or methods of its own.
 */
package com.garrira.android.v2.app.common.base;

public abstract class CommonBase {
}
