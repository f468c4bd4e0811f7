package com.welvavex.org.bouncycastle.crypto;

/**
 * this exception is thrown whenever we find something we don't expect in a
 * message.
 */
public class InvalidCipherTextException
    extends CryptoException
{
    public InvalidCipherTextException()
    {
    }
     
    public InvalidCipherTextException(String message)
    {
        super(message);
    }
}
