package com.garrira.android;

import com.google.analytics.tracking.android.ExceptionParser;

/**
 * Describes a crash for the crash log and the analytics exception reporter: the thread, then the
 * throwable and up to maxCauses causes, each with its first maxFrames stack frames and at most
 * maxMessageLines lines of its message.
 */
public class AppCrashConfig implements ExceptionParser {
    private final int maxCauses;
    private final int maxFrames;
    private final int maxMessageLines;

    public AppCrashConfig(int maxCauses, int maxFrames, int maxMessageLines) {
        this.maxCauses = maxCauses;
        this.maxFrames = maxFrames;
        this.maxMessageLines = maxMessageLines;
    }

    @Override
    public String getDescription(String threadName, Throwable t) {
        StringBuilder sb = new StringBuilder("thread ").append(threadName);
        for (int depth = 0; t != null && depth <= maxCauses; depth++, t = t.getCause()) {
            sb.append(depth == 0 ? "\n" : "\ncaused by ").append(t.getClass().getName());
            if (t.getMessage() != null) {
                String[] lines = t.getMessage().split("\n");
                for (int i = 0; i < lines.length && i < maxMessageLines; i++) {
                    sb.append(i == 0 ? ": " : "\n  ").append(lines[i]);
                }
            }
            StackTraceElement[] frames = t.getStackTrace();
            for (int i = 0; i < frames.length && i < maxFrames; i++) {
                sb.append("\n\tat ").append(frames[i]);
            }
        }
        return sb.toString();
    }
}
