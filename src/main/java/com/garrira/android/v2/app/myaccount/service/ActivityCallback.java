/*
 * Callback contract delivering a typed result with a success flag, plus the Activity it belongs
 * to.
 */
package com.garrira.android.v2.app.myaccount.service;

import android.app.Activity;

public interface ActivityCallback<T,F extends Activity> {

    public void onResult(T builder, boolean success);

    public F getActivity();

}
