/*
 * UI operations the quote module forwards through DelegateHolder once an implementation is
 * registered with setUiHandler. They cover opening a screen, toggle listeners, messages, and a
 * choice dialog that reports the picked index.
 */
package com.zalderel.quote.callback;

import android.app.Activity;
import android.content.Context;

public interface UiDelegate {

    public void openUi(Context context, FlagCallback callback);

    public void addListener(BooleanCallback booleanCallback);

    public void removeListener(BooleanCallback booleanCallback);

    public void showMessage(Activity context, boolean isSuccess, String msg);

    public void showChoiceDialog(Context ctx,
                                 String title, String msg,
                                 CharSequence[] items, IndexCallback callback);

}
