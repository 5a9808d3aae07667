/*
 * Carries what product rows share: a DataCallback for item clicks and an optional Bundle of
 * extras. The no-argument constructor leaves the callback null until setCallback is called.
 */
package com.garrira.android.v2.app.finance.model;

import android.os.Bundle;

import com.garrira.android.v2.app.finance.callback.DataCallback;

public class ProductItemContext {
    private DataCallback callback;

    public ProductItemContext()
    {

    }

    private Bundle extras;

    public ProductItemContext(DataCallback back)
    {
        callback = back;
    }

    public Bundle getExtras()
    {
        return extras;
    }

    public void setExtras(Bundle extras)
    {
        this.extras = extras;
    }


    /**
     * Alias for getCallback; both return the same callback.
     */
    public DataCallback getClickHandler() {
        return getCallback();
    }

    public DataCallback getCallback()
    {
        return callback;
    }

    public void setCallback(DataCallback callback)
    {
        this.callback = callback;
    }
}
