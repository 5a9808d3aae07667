/*
 * Receives a single boolean state; DelegateHolder registers these as UiDelegate listeners.
 */
package com.zalderel.quote.callback;

public interface BooleanCallback {

    public void onToggle(boolean state);

}
