package com.welvavex.mobile.geodetic;

import com.welvavex.mobile.util.Comparator;

import java.util.Hashtable;

/**
 * Orders coordinates by their distance from a source coordinate, caching the
 * computed distances.
 */
public class ProximityComparator implements Comparator {

    private GeodeticCoordinate source;
    private Hashtable distanceCache;
    
    /**
     * Each instance is bound to one source, and its cache is valid only for that source.
     */
    public ProximityComparator(GeodeticCoordinate source) {
        this.source = source;
        distanceCache = new Hashtable();
    }
    
    /**
     * Compares its two arguments for order. Returns a negative integer, zero,
     * or a positive integer as the first argument is closer to, as close to, or
     * farther from the source than the second.
     * 
     * @param o1
     *            the first object to be compared.
     * @param o2
     *            the second object to be compared.
     * @return a negative integer, zero, or a positive integer as the first
     *         argument is less than, equal to, or greater than the second.
     * @throws ClassCastException
     *             the objects are not GeodeticCoordinates
     */
    @Override
    public int compareTo(Object o1, Object o2) {
        long d1, d2;
        
        // Distances are cached per object through its equals and hashCode and are never cleared,
        // so a coordinate changed after its first comparison keeps its old distance. Hashtable
        // throws NullPointerException for null arguments.
        if(distanceCache.containsKey(o1)) {
            d1 = ((Long)distanceCache.get(o1)).longValue();
        } else {
            d1 = GeodeticUtil.getDistance(source, (GeodeticCoordinate)o1);
            distanceCache.put(o1, new Long(d1));
        }
        
        if(distanceCache.containsKey(o2)) {
            d2 = ((Long)distanceCache.get(o2)).longValue();
        } else {
            d2 = GeodeticUtil.getDistance(source, (GeodeticCoordinate)o2);
            distanceCache.put(o2, new Long(d2));
        }
        
        // The distances are compared explicitly rather than subtracted, so long values cannot
        // overflow an int result.
        if (d1 > d2) {
            return 1;
        } else if (d1 < d2) {
            return -1;
        }

        return 0;
    }

}
