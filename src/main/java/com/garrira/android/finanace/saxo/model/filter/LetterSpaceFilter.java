package com.garrira.android.finanace.saxo.model.filter;

/**
 * Input filter that accept letters, spaces and the whitelisted characters.
 */
public class LetterSpaceFilter extends UsernameWhitelistFilter {

    public LetterSpaceFilter() {
        super(null);
    }

    /**
     * @param allowedChars acceptable characters, like: "helloworld@.-_+"
     */
    public LetterSpaceFilter(String allowedChars) {
        super(allowedChars);
    }

    @Override
    public boolean isAllowed(char c) {
        boolean allowed = super.isAllowed(c);
        if (!allowed) {
            allowed = ('a' <= c && c <= 'z')
                    || ('A' <= c && c <= 'Z') || (c == ' ');
        }
        return allowed;
    }
}
