/*
 * Make-call and release-call endpoints, which stay empty until ConferenceController configures
 * them.
 */
package com.garrira.android.lutv;

public class CallUrls {
    public String makeCallUrl = "";
    public String releaseCallUrl ="";
}
