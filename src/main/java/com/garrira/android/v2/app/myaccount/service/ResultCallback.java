/*
 * Completion callback with a plain signal and a variant that reports an empty result.
 */
package com.garrira.android.v2.app.myaccount.service;

public interface ResultCallback {
    public void onResult();
    public void onResult(boolean isEmptyResult);
}
