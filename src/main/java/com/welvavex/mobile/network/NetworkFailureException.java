/*
 * Checked exception carrying only a message that describes a network failure.
 */
package com.welvavex.mobile.network;

public class NetworkFailureException extends Exception
{
    public NetworkFailureException(String s)
    {
        super(s);
    }
}
