/*
 * Builds one ping against one resolved address and runs it through Pinger. forHost resolves the
 * name first, so a bad name fails there with UnknownHostException. The setters reject negative
 * values and return the request for chaining. execute always returns a PingResult, turning any
 * exception from the ping into a result that carries the exception message.
 */
package com.garrira.android.networkdiag.ping;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class PingRequest {
    private InetAddress address;
    /**
     * Milliseconds; Pinger turns this into whole seconds.
     */
    private int timeoutMs = 1000;
    private int retries = 0;
    private int count = 1;
    private boolean executed;

    public static PingRequest forHost(String host) throws UnknownHostException {
        PingRequest request = new PingRequest();
        request.setAddress(InetAddress.getByName(host));
        return request;
    }

    public PingRequest() {
        executed = false;
    }

    public PingRequest setTimeoutMs(int ms) {
        if (ms < 0) {
            throw new IllegalArgumentException("Times cannot be less than 0");
        }
        this.timeoutMs = ms;
        return this;
    }

    public PingRequest setCount(int times) {
        if (times < 0) {
            throw new IllegalArgumentException("Times cannot be less than 0");
        }
        this.count = times;
        return this;
    }

    private void setAddress(InetAddress address) {
        this.address = address;
    }

    public PingResult execute() {
        executed = false;
        PingResult result;
        try {
            result = Pinger.ping(address, timeoutMs);
        } catch (Exception e) {
            // A ping that cannot run counts as no reply, with the reason as its error.
            result = new PingResult(address);
            result.error = e.getMessage();
        }
        return result;
    }
}
