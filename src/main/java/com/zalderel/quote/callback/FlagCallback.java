/*
 * Passed to UiDelegate.openUi, it hands a boolean state back to the caller.
 */
package com.zalderel.quote.callback;

public interface FlagCallback {

    public void onStateChanged(boolean state);

}
