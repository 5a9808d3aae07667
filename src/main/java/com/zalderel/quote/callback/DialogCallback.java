package com.zalderel.quote.callback;

/**
 * Choice callback of a quote dialog.
 */
public interface DialogCallback extends IndexCallback {
}
