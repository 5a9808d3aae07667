/*
 * An input filter for LoginFilter in which a character passes only if it appears in the given
 * whitelist. Passing false to super drops rejected characters rather than keeping them. Subclasses
 * widen the set by overriding isAllowed.
 */
package com.garrira.android.finanace.saxo.model.filter;

import android.text.LoginFilter;

/**
 * Input filter with whitelist.
 */
public class UsernameWhitelistFilter extends LoginFilter.UsernameFilterGMail {
    private String allowedChars = null;

    /**
     * @param allowedChars acceptable characters,
     *                     like: "helloworld" (Case sensitive)
     */
    public UsernameWhitelistFilter(String allowedChars) {
        super(false);

        this.allowedChars = allowedChars;
    }

    @Override
    public boolean isAllowed(char c) {
        // A null whitelist allows no character here; the match is case-sensitive.
        if (allowedChars != null && allowedChars.indexOf(c) != -1) {
            return true;
        }
        return false;
    }
}
