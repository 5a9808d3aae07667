/*
 * Holds the outcome of one ping: the target, whether it replied, the measured time, and any error
 * or raw output. Fields are public and are filled in by Pinger and by callers that build failure
 * results.
 */
package com.garrira.android.networkdiag.ping;

import java.net.InetAddress;

public class PingResult {

    public PingResult(InetAddress address) { this.address = address; }

    /**
     * Used when no address could be resolved: address stays null and only the host name is kept.
     */
    public PingResult(String address) {
        this.address=null;
        this.host=address;
    }

    public final InetAddress address;
    public String host;
    public String fullString;
    public String statsString;
    public String error=null;

    public float getTimeTaken() {
        return timeTaken;
    }

    public InetAddress getAddress() {
        return address;
    }

    public boolean reachable;
    public float timeTaken;

    @Override
    public String toString() {
        return "PingResult{" +
                "ia=" + address +
                ", isReachable=" + reachable +
                ", error='" + error + '\'' +
                ", timeTaken=" + timeTaken +
                ", fullString='" + fullString + '\'' +
                ", result='" + statsString + '\'' +
                '}';
    }
}
