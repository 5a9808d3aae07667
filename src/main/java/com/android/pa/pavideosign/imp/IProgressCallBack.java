/*
 * Lets callers show a progress indicator with a text and later hide it.
 */
package com.android.pa.pavideosign.imp;

public interface IProgressCallBack {

    void show(String content);

    void dismiss();
}
