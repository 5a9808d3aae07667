/*
 * Declares an empty utility class with no members.
 */
package com.garrira.android.util.otp;

public class OtpUtils {
}
