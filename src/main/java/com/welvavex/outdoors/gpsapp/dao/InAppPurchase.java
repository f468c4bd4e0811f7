/*
 * Represents a purchase record and converts it to and from the
 * ObjectInputStream/ObjectOutputStream field format. The record holds a product ID, creation and
 * expiry times, a receipt string and a Flags value. deserialize reads only the product ID, created
 * and expires, turning each stored int into a time through Serialization.deserializeTime.
 * serialize writes flags, product ID, created, expires and receipt, with the times passing through
 * Serialization.serializeTime.
 */
package com.welvavex.outdoors.gpsapp.dao;

import com.welvavex.mobile.debug.Debug;
import com.welvavex.mobile.network.Serializable;
import com.welvavex.mobile.network.Serialization;
import com.welvavex.mobile.util.DateTime;
import com.welvavex.mobile.util.Flags;
import com.welvavex.mobile.util.ObjectInputStream;
import com.welvavex.mobile.util.ObjectOutputStream;

import java.io.DataOutputStream;
import java.io.IOException;

public class InAppPurchase implements Serializable
{
    private Flags flags;
    private int productId;

    private String receipt;
    private long created;
    private long expires;

    public InAppPurchase()
    {
        // An empty Flags by default, so serialize can call getIntegerValue on a newly constructed
        // purchase.
        flags = new Flags();
    }

    /*
     * Deserialize
     */
    public static InAppPurchase deserialize(ObjectInputStream in) throws IOException
    {
        // Fields are read in the order product ID, created, expires; any field that is absent
        // leaves its value at 0.
        InAppPurchase ip = new InAppPurchase();

        in.startReadingObject();
        if (in.nextFieldPresent()) ip.setProductId(in.readInt());
        if (in.nextFieldPresent()) ip.setCreated(Serialization.deserializeTime(in.readInt()));
        if (in.nextFieldPresent()) ip.setExpires(Serialization.deserializeTime(in.readInt()));

        return ip;
    }

    private void setFlags( int f )
    {
        flags = new Flags( f );
    }

    public long getCreated()
    {
        return created;
    }

    public long getExpires()
    {
        return expires;
    }

    public int getProductId()
    {
        return productId;
    }

    public String getReceipt()
    {
        return receipt;
    }

    /*
     * Serialize
     */
    public byte[] serialize(boolean fullCopy ) throws IOException
    {
        ObjectOutputStream stream = new ObjectOutputStream();
        DataOutputStream dataStream = new DataOutputStream(stream);
        try
        {
            // Each value is preceded by addField(); addField(false) marks a field as absent and
            // writes no data for it.
            stream.startObject((byte) 0x10);
            stream.addField( );
            dataStream.writeInt( flags.getIntegerValue() );
            // Only a positive ID is written. For example, 0 or -1 produces an absent marker with
            // no int, and deserialize then leaves productId at 0.
            if( productId > 0 )
            {
                stream.addField( );
                dataStream.writeInt( productId );
            }
            else
            {
                stream.addField( false );
            }
            stream.addField( );
            dataStream.writeInt( Serialization.serializeTime( created ) );
            stream.addField( );
            dataStream.writeInt( Serialization.serializeTime( expires ) );
            // A null receipt is written as an absent field, with no UTF data after the marker.
            stream.addField( receipt != null );
            if( receipt != null )
            {
                dataStream.writeUTF( receipt );
            }
            stream.endObject();
        }
        finally
        {
            // Errors on close are logged, not thrown, so the byte array built so far is still
            // returned after the finally block.
            try
            {
                dataStream.close();
                stream.close();
            }
            catch( IOException io )
            {
                Debug.debugWrite( "InAPP::S Error closing output stream: " + io );
            }
        }
        return stream.toByteArray();
    }

    public void setCreated(long created)
    {
        this.created = created;
    }

    public void setExpires(long expires)
    {
        this.expires = expires;
    }

    public void setProductId(int id)
    {
        this.productId = id;
    }

    public void setReceipt(String r)
    {
        receipt = r;
    }

    public String toString()
    {
        String ip = "InAppPurchase: id:" + productId;

        // Dates appear without time of day, expiry before creation; a null receipt prints as
        // "null".
        ip += " expires:" + (new DateTime(expires)).getDateOnlyString();
        ip += " created:" + (new DateTime(created)).getDateOnlyString();
        ip += " receipt:" + receipt;

        return ip;
    }

}
