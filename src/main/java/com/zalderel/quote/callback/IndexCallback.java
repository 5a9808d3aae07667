/*
 * Given to UiDelegate.showChoiceDialog, it receives the selected item's position.
 */
package com.zalderel.quote.callback;

/**
 * 主要是各种选择框，选择后触发的回调，参数有position等
 */
public interface IndexCallback {

    public void onIndexChanged(int position);

}
