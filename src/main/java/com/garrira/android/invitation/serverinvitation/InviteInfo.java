/*
 * Data that an SmsInviteView shows in its message and tip, plus the listener its buttons call.
 */
package com.garrira.android.invitation.serverinvitation;

public class InviteInfo {
    String extraText;
    String friendName;
    String inviteeNames; // Other's name
    int inviteeCount;
    SmsInviteView.SmsInviteListener listener;
}
