/*
 * A single shared AuthBase instance for the codeM3011 endpoint. getInstance creates it once with
 * double-checked locking on a volatile field, then rebinds it to the caller's activity on every
 * call.
 */
package com.garrira.android.authentication;

import android.app.Activity;

import com.garrira.android.codec.UrlBuilder;

public class BankAuthController extends AuthBase {
    private static volatile BankAuthController instance;

    public static BankAuthController getInstance(Activity activity) {
        if (instance == null) {
            synchronized (BankAuthController.class) {
                if (instance == null) {
                    instance = new BankAuthController();
                }
            }
        }
        instance.bindActivity(activity);
        return instance;
    }


    @Override
    public String getRequestUrl() {
        return UrlBuilder.buildApiUrl(true, getBaseUrl());
    }

    @Override
    public String getFallbackKey() {
        // No fallback key, so keyless registrations send a null key.
        return null;
    }

    @Override
    public String getBaseUrl() {
        return UrlBuilder.codeM3011;
    }
}
