/*
 * Unchecked crypto failure; subclasses such as DataLengthException propagate without throws
 * clauses.
 */
package com.welvavex.org.bouncycastle.crypto;

public class RuntimeCryptoException
    extends RuntimeException
{
 
    public RuntimeCryptoException()
    {
    }
     
    public RuntimeCryptoException(String message)
    {
        super(message);
    }
}
