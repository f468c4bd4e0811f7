package com.welvavex.mobile.network;

/**
 * Told when a {@link NetworkRequest} has finished, successfully or not.
 */
public interface NetworkIOListener {
    /**
     * @param request
     *            the finished request; its status tells how it ended
     */
    public void OnComplete(NetworkRequest request);
}
