package com.tendcloud.tenddata.rym;

import android.content.Context;

/** The analytics agent's context holder: set by RYMAgent.init. */
final class AppContext {
    static Context context;
}
