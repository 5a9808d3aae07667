package com.google.analytics.tracking.android;

/** Stand-in for the Google Analytics v3 exception parser interface (outside SDK): describes an uncaught exception. */
public interface ExceptionParser {

    String getDescription(String threadName, Throwable throwable);
}
