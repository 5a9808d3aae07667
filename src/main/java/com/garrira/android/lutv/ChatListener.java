/*
 * Receives each group chat message that the conference message handler gets.
 */
package com.garrira.android.lutv;

public interface ChatListener {
    void onChatMessage(String message);
}
