/*
 * A generic reply carrying a result code, a message and a typed payload.
 */
package com.zalderel.quote.callback;

public interface ResultCallback<T> {

    public void onResult(int result, String message, T t);

}
