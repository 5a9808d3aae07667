package com.garrira.android.v2.base.net;

import com.garrira.android.common.component.GlobalApp;

/**
 * The app's own Application base, for tests of the HTTP stack.
 */
public class NetTestApp extends GlobalApp {
}
