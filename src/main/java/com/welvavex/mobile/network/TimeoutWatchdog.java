package com.welvavex.mobile.network;

import java.util.TimerTask;

/**
 * Timer task that hands a stage timeout back to its {@link NetworkRequest}.
 */
public class TimeoutWatchdog extends TimerTask {
    private NetworkRequest request;

    private int state, bytes, timeout;

    /**
     * @param request
     *            the request to watch
     * @param state
     *            the request state when scheduled
     * @param bytes
     *            the bytes transferred when scheduled
     * @param timeout
     *            the idle time in milliseconds
     */
    public TimeoutWatchdog(NetworkRequest request, int state, int bytes, int timeout) {
        this.request = request;
        this.state = state;
        this.bytes = bytes;
        this.timeout = timeout;
    }

    public void run() {
        request.processTimeout(state, bytes, timeout);
    }
}
