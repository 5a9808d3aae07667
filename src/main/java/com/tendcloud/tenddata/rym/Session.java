package com.tendcloud.tenddata.rym;

/** The analytics agent's session state: suspended until a task is sent. */
final class Session {
    static volatile boolean suspended = true;
}
