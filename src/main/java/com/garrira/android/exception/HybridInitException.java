package com.garrira.android.exception;

/**
 * Thrown when the hybrid (H5) resources cannot be set up at start; the application exits on it.
 */
public class HybridInitException extends AppException {

    public HybridInitException(String errorMessage) {
        super(errorMessage);
    }
}
