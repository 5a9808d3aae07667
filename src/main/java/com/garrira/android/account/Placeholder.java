/*
 * A class with no members; UserSession creates a fresh instance of it whenever it clears a
 * session.
 */
package com.garrira.android.account;

public class Placeholder {
}
