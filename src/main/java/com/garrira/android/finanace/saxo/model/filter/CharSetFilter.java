package com.garrira.android.finanace.saxo.model.filter;

/**
 * Input filter that accepts ASCII letters, digits and the whitelisted characters, so English
 * addresses and e-mails can be typed but no other script.
 */
public class CharSetFilter extends UsernameWhitelistFilter {

    /**
     * @param allowedChars acceptable characters beside letters and digits, like: "@.-_"
     */
    public CharSetFilter(String allowedChars) {
        super(allowedChars);
    }

    @Override
    public boolean isAllowed(char c) {
        return super.isAllowed(c)
                || ('a' <= c && c <= 'z')
                || ('A' <= c && c <= 'Z')
                || ('0' <= c && c <= '9');
    }
}
