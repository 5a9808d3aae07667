/*
 * Contract for app components: init receives a Context and release tears the component down.
 */
package com.garrira.android.v2.base.component.lifecycle;

import android.content.Context;

public abstract class BaseComponent {
    public abstract void init(Context ctx);
    public abstract void release();
}
