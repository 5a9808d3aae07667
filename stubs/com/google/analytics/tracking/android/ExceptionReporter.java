package com.google.analytics.tracking.android;

import java.util.Map;

/**
 * Stand-in for the Google Analytics v3 uncaught-exception reporter (outside SDK): records the
 * crash as an exception hit through its parser, then hands on to the handler it replaced.
 */
public class ExceptionReporter implements Thread.UncaughtExceptionHandler {

    private final EasyTracker tracker;
    private final Thread.UncaughtExceptionHandler original;
    private ExceptionParser parser;

    public ExceptionReporter(EasyTracker tracker, Thread.UncaughtExceptionHandler original) {
        this.tracker = tracker;
        this.original = original;
    }

    public void setExceptionParser(ExceptionParser parser) {
        this.parser = parser;
    }

    public ExceptionParser getExceptionParser() {
        return parser;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        String description = parser != null ? parser.getDescription(thread.getName(), throwable) : String.valueOf(throwable);
        Map<String, String> hit = MapBuilder.createException(description, true).build();
        tracker.send(hit);
        if (original != null) {
            original.uncaughtException(thread, throwable);
        }
    }
}
