/*
 * Checked crypto failure; callers must catch it or declare it.
 */
package com.welvavex.org.bouncycastle.crypto;

public class CryptoException
    extends Exception
{
 
    public CryptoException()
    {
    }
     
    public CryptoException(String messsage)
    {
        super(messsage);
    }
}
