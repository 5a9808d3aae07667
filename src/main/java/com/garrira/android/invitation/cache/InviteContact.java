package com.garrira.android.invitation.cache;

/**
 * A contact the user invited by SMS; mobile is matched against the sent message's address.
 */
public class InviteContact {
    public String mobile;
}
