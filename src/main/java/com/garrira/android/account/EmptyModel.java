/*
 * A class with no members; UserSession replaces its instance with a new one when it clears a
 * session.
 */
package com.garrira.android.account;

public class EmptyModel {
}
