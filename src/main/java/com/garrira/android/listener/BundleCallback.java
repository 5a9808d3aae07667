/*
 * Callback that receives an integer result code together with a Bundle.
 */
package com.garrira.android.listener;

import android.os.Bundle;

public interface BundleCallback
{
    void onResult(int code, Bundle bundle);
}
