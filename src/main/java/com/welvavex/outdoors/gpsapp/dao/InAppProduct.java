/*
 * Holds the catalog fields of a purchasable product: ID, type, SKU, USD price, name, description,
 * media object ID and three tags. The static deserialize fills an InAppTripProduct from an
 * ObjectInputStream. InAppTripProduct.deserialize calls it when it meets a product-field object,
 * so the reading logic lives here while the target object is the subclass.
 */
package com.welvavex.outdoors.gpsapp.dao;

import com.welvavex.mobile.util.ObjectInputStream;

import java.io.IOException;

public class InAppProduct
{
    private String description;
    private String name;
    private String productSku;
    private String tag1;
    private String tag2;
    private String tag3;
    private String productType;
    private int mediaObjectId;
    private int productId;
    private double usdPrice;

    /**
     * Product-type value, compared by callers against getProductType().
     */
    public static final String MAP_OVERLAY = "MapOverlay";

    /*
     * Deserialize InAppProduct
     */
    protected static void deserialize(ObjectInputStream in, InAppTripProduct product) throws IOException
    {
        // Fields are read in a fixed order: ID, type, SKU, USD price, name, description, media
        // object ID, then tag1 to tag3. Each setter runs only when nextFieldPresent() reports that
        // field. An absent field therefore leaves a new product at its default (0, 0.0 or null),
        // and a field that is read more than once overwrites the earlier value.
        in.startReadingObject();
        if (in.nextFieldPresent()) {
        	product.setProductId(in.readInt());
        }
        if (in.nextFieldPresent()) {
            product.setProductType(in.readUTF());
        }
        if (in.nextFieldPresent()) {
        	product.setProductSku(in.readUTF());
        }
        if (in.nextFieldPresent()) {
            product.setUsdPrice(in.readDouble());
        }
        if (in.nextFieldPresent()) {
        	product.setName(in.readUTF());
        }
        if (in.nextFieldPresent()) {
        	product.setDescription(in.readUTF());
        }
        if (in.nextFieldPresent()) {
        	product.setMediaObjectId(in.readInt());
        }
        if (in.nextFieldPresent()) {
        	product.setTag1(in.readUTF());
        }
        if (in.nextFieldPresent()) {
        	product.setTag2(in.readUTF());
        }
        if (in.nextFieldPresent()) {
        	product.setTag3(in.readUTF());
        }
        in.doneReadingObject();
    }

    public String getDescription()
    {
        return description;
    }
    
    public int getMediaObjectId()
    {
        return mediaObjectId;
    }
    
    public String getName()
    {
        return name;
    }
    
    public int getProductId()
    {
        return productId;
    }

    public String getProductSku()
    {
        return productSku;
    }

    public String getProductType()
    {
        return productType;
    }

    public String getTag1()
    {
        return tag1;
    }

    public String getTag2()
    {
        return tag2;
    }

    public String getTag3()
    {
        return tag3;
    }

    public double getUsdPrice()
    {
        return usdPrice;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }
    public void setMediaObjectId(int mediaObjectId)
    {
        this.mediaObjectId = mediaObjectId;
    }
    public void setName(String name)
    {
        this.name = name;
    }
    public void setProductId(int productId)
    {
        this.productId = productId;
    }

    public void setProductSku(String productSku)
    {
        this.productSku = productSku;
    }

    public void setProductType(String productType)
    {
        this.productType = productType;
    }

    public void setTag1(String tag1)
    {
        this.tag1 = tag1;
    }

    public void setTag2(String tag2)
    {
        this.tag2 = tag2;
    }

    public void setTag3(String tag3)
    {
        this.tag3 = tag3;
    }

    public void setUsdPrice(double usdPrice)
    {
        this.usdPrice = usdPrice;
    }
}
