/*
 * Extends InAppProduct with a trip and a trip count, plus string constants for product types and
 * sort orders. deserialize first reads a leading object that holds the trip count. It then loops
 * over the following objects by their peeked type tag: it fills product fields through
 * InAppProduct.deserialize and the trip through Trip.deserialize, and it skips types that
 * Serialization does not know. It stops at the first known type it does not handle.
 */
package com.welvavex.outdoors.gpsapp.dao;

import com.welvavex.mobile.network.Serialization;
import com.welvavex.mobile.util.ObjectInputStream;

import java.io.IOException;

public class InAppTripProduct extends InAppProduct
{
    private Trip trip;
    private int tripCount;

	public static final String BACKPACKER_MAGAZINE_PREMIUM_TRIP      = "BackpackerMagazinePremiumTrip";
	public static final String BACKPACKER_MAGAZINE_TRIP_PACK         = "BackpackerMagazineTripPack";
	public static final String BACKPACKER_MAGAZINE_FEATURED_TRIP_PACK         = "BackpackerMagazineFeaturedTripPack";
	
    public static final String PREMIUM_TRIP       = "PremiumTrip";
    public static final String PREMIUM_TRIP_PACK  = "PremiumTripPack";
    public static final String APPLICATION_FEATURE = "ApplicationFeature";
    
    public static final String SORT_MOST_RECENT = "MostRecent";
    public static final String SORT_MOST_POPULAR = "MostPopular";
    public static final String SORT_RECENT_POPULAR = "RecentMostPopular";


    /*
     * Deserialize InAppTripProduct
     */
    public static InAppTripProduct deserialize(ObjectInputStream in) throws IOException
    {
        InAppTripProduct product = new InAppTripProduct();
        in.startReadingObject();
        if (in.nextFieldPresent()) product.setTripCount(in.readInt());
        in.doneReadingObject();
        boolean deserialized = false;
        // The stopping tag is only peeked, never consumed, so the caller's next read starts at
        // that object. For example, for a count object followed by tags 17, 1 and another known
        // tag, the loop fills the product fields, then the trip, then exits with that last tag
        // unread. A repeated trip tag replaces the earlier trip.
        while (!deserialized)
        {
        	int type = in.peek();
	        if (type == 17)
	        {
	            // product fields
	            in.read();
	            InAppProduct.deserialize(in, product);
	        }
	        else if (type == 1)
	        {
	            // trip
	            in.read();
	            product.setTrip(Trip.deserialize(in, false, false));
	        }
	        else if (!Serialization.isKnownType(type))
	        {
	          	//If we don't have a handle for this type yet, skip it.
	        	in.skipObject();
	        }
	        else
	        {
	        	deserialized = true;
	        }
        }

        return product;
    }

    public Trip getTrip()
    {
        return trip;
    }

    public int getTripCount()
    {
        return tripCount;
    }

    public void setTrip(Trip trip)
    {
        this.trip = trip;
    }
    public void setTripCount(int tripCount)
    {
        this.tripCount = tripCount;
    }
}
