/*
 * Stand-in for the outside loan plug-in SDK's adapter (com.iloan.plugin), which no registry serves.
 * Only the members the app calls: a single instance, and finish(), which ends the plug-in's running session.
 */
package com.iloan.plugin;

public class ILoanAdapter {

    private static final ILoanAdapter INSTANCE = new ILoanAdapter();

    private boolean running;

    private ILoanAdapter() {
    }

    public static ILoanAdapter getInstance() {
        return INSTANCE;
    }

    /** Ends the loan plug-in's session; nothing of it stays running. */
    public void finish() {
        running = false;
    }
}
