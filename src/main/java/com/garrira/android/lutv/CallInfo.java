/*
 * Call and room identifiers from a make-call reply, reused later to release that call.
 */
package com.garrira.android.lutv;

public class CallInfo {
    public String callId = "";
    public String roomPin = "";
    public String roomId = "";
}
