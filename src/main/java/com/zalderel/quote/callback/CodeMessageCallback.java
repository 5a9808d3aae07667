/*
 * Reports an integer code and a message back from DataDelegate queries.
 */
package com.zalderel.quote.callback;

public interface CodeMessageCallback {

    public void onCodeMessage(int code, String message);

}
