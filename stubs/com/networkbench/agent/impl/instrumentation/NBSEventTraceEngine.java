// Stand-in for the APM agent's instrumentation (not served by any registry): each call does what the wrapped call does.
// The trace hooks record nothing.
package com.networkbench.agent.impl.instrumentation;

public final class NBSEventTraceEngine {
    private NBSEventTraceEngine() {
    }

    public static void onClickEventEnter(Object view, Object listener) {
    }

    public static void onClickEventExit() {
    }

    public static void onItemClickEnter(Object view, int position, Object listener) {
    }

    public static void onItemClickExit() {
    }

    public static void onPageSelectedEnter(int position, Object listener) {
    }

    public static void onPageSelectedExit() {
    }

    public static void onItemSelectedEnter(Object view, int position, Object listener) {
    }

    public static void onItemSelectedExit() {
    }

    public static void onPostCreateEvent(String name) {
    }

    public static void onPostResumeEvent(String name) {
    }
}
