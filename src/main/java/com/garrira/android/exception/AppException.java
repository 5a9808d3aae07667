/*
 * Checked exception that carries only a message, handed straight to Exception.
 */
package com.garrira.android.exception;

public class AppException extends Exception {

    public AppException(String errorMessage) {
        super(errorMessage);
    }
}
