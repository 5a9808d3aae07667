// Stand-in for the APM agent's instrumentation (not served by any registry): each call does what the wrapped call does.
// Tracing records nothing.
package com.networkbench.agent.impl.instrumentation;

public final class NBSTraceEngine {
    private NBSTraceEngine() {
    }

    public static void startTracing(String name) {
    }

    public static void exitMethod() {
    }
}
