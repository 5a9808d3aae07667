// Stand-in for the APM agent's instrumentation (not served by any registry): each call does what the wrapped call does.
package com.networkbench.agent.impl.api.v2;

public interface TraceFieldInterface {
}
