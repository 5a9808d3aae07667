/*
 * Runs the system ping command once for an address and turns its output into a PingResult. ping
 * blocks until the process ends. A zero exit code leads to reading stdout and parsing it, and any
 * other code yields a result that holds only an error. parseOutput looks for packet-loss text and,
 * on success, takes the average round-trip time from the rtt summary line.
 */
package com.garrira.android.networkdiag.ping;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;

public class Pinger {

    public static PingResult ping(InetAddress ia, int timeOut) throws IOException, InterruptedException {
        PingResult mPingResult = new PingResult(ia);
        StringBuffer echo = new StringBuffer();
        Runtime runtime = Runtime.getRuntime();
        // Integer division to whole seconds, e.g. 1000 ms gives 1 and 1500 ms also gives 1.
        int timeOutSec = timeOut / 1000;
        Process process = runtime.exec("ping -c 1 -w " + (timeOutSec < 0 ? 1 : timeOutSec) + " " + ia.getHostName());
        // Waits for the process to exit before reading; output is read only on success.
        process.waitFor();
        int state = process.exitValue();
        if (state == 0) {
            InputStreamReader inputReader = new InputStreamReader(process.getInputStream());
            BufferedReader buffReader = new BufferedReader(inputReader);
            String line = null;
            while ((line = buffReader.readLine()) != null) {
                echo.append(line + "\n");
            }
            return parseOutput(mPingResult, echo.toString());
        } else {
            // Exit code 1 is reported as failure; every other nonzero code gets the exit = 2
            // message.
            mPingResult.error = state == 1 ? "failed, exit = 1" : "error, exit = 2";
            return mPingResult;
        }

    }

    /**
     * Sets reachable, statsString and timeTaken only when the summary line is found; otherwise
     * they stay at their defaults and an error is recorded.
     */
    public static PingResult parseOutput(PingResult mPingResult, String echo) {
        Log.v("AndroidNetworkTools", "Ping String: " + echo);

        String error = "";
        if (echo.contains("0% packet loss")) {
            int start = echo.indexOf("/mdev = ");
            int end = echo.indexOf(" ms\n", start);
            mPingResult.fullString = echo;
            if (start != -1 && end != -1) {
                // the rtt line reads min/avg/max/mdev; the second value is the average
                String stats = echo.substring(start + 8, end);
                String[] parts = stats.split("/");
                mPingResult.reachable = true;
                mPingResult.statsString = stats;
                mPingResult.timeTaken = Float.parseFloat(parts[1]);
            } else {
                error = "Error: " + echo;
            }
        } else if (echo.contains("100% packet loss")) {
            error = "100% packet loss";
        } else if (echo.contains("% packet loss")) {
            error = "partial packet loss";
        } else if (echo.contains("unknown host")) {
            error = "unknown host";
        } else {
            error = "unknown error in getPingStats";
        }
        // The error field is overwritten only by a non-empty message.
        if (!TextUtils.isEmpty(error)) {
            mPingResult.error = error;
        }
        return mPingResult;
    }
}
