package com.garrira.android.common.component;

/**
 * The app's base Application as the tests of the application core start it.
 */
public class CoreTestApp extends GlobalApp {
}
