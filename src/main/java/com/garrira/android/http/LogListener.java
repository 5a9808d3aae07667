/*
 * Receiver for warning and debug log lines, each given a priority, tag and message.
 */
package com.garrira.android.http;

public interface LogListener {

    /****
     * 警告日志信息
     */
    public void warn(int priority, String tag, String message);

    /**
     * 调试日志信息
     */
    public void debug(int priority, String tag, String message);
}
