package com.garrira.android.common.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class ClipboardUtils {
	  /**
     * Set clipboard text
     * @param text  Text to copy
     */
    public static void copyText(Context context, String text) {
        // Uses "data" as the user-visible clip label.
        copyText(context, "data", text);
    }

    /**
     * Set clipboard text
     * @param label User-visible label for the clip data
     * @param text  Text to copy
     */
    public static void copyText(Context context, String label, CharSequence text) {
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(label, text);
        manager.setPrimaryClip(clip);
    }

    public static CharSequence getText(Context context) {
        CharSequence text = "";
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = manager.getPrimaryClip();
        // An empty clipboard yields "". For a first item that holds no text,
        // ClipData.Item.getText() returns null.
        if (clip != null && clip.getItemCount() > 0) {
            text = clip.getItemAt(0).getText();
        }
        return text;
    }

    public static CharSequence getText2(Context context) {
        return getText(context);
    }
}
