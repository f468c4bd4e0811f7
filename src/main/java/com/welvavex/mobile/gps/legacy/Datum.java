package com.welvavex.mobile.gps.legacy;

/**
 * Ellipsoid constants, plus the shift and series constants used by ConvertUtil and shiftDatums.
 * shiftDatums compares instances by reference.
 */
public class Datum {
	
	
	/**
	  a = Semi-major axis, in Meters.
	  finv = 1/f.  f = flattening factor
	  e2 = "small e squared."  e2=(2*f)-f^2
	  eprime2= Primed Eccentricity constant, as defined in Newby "Standard UTM" paper.
	  from the axial length ratio defined as :
	    eprime2 = [E2/(1-E2)].

	  R0= Radial Distance Constant (Refer to Newby, Standard UTM paper)
	  J1prime = First Spherical Correction Constant. (Refer to Newby paper)
	  J2prime = Second Spherical Correction Constant. (Refer to Newby paper)

	  DeltaX = Datum Shift along X axis, in meters.
	  DeltaY = Datum Shift along Y axis, in meters.
	  DeltaZ = Datum Shift along Z axis, in meters.
	  Deltaa = Difference in ellipsoid major axis, in meters.
	  Deltaf = Difference in ellipsoid flattening value
	 */
	
	 private static final double d2r = 0.017453292519943295;
	    private static final double r2d = 57.29577951308232;

	 private String name;
	    private double a;
	    private double finv;
	    private double e2;
	    private double eprime2;
	    private double deltaa; 
	    private double deltaf; 
	    private double aprime;
	    private double fprime;
	    private double gprime;
	    private double r0;
	    private double j1prime, j2prime;        
	    private double deltaX, deltaY, deltaZ;   
	    
	    /**
	     * The constructor takes its values by position, so this order must match its parameter
	     * list exactly.
	     */
	    public static final Datum WGS84 = new Datum("WGS84",
	        6378137.0,
	        298.257223563,
	        0.00669437999013,
	        0.00673949674227,
	        0.0, 
	        0.0,
	        111132.952547919,
	        -32009.686873,
	        -134.660906,
	        6364902.166302451,
	        0.00502284937263,
	        0.0000296075922849,
	        0.0,
	        0.0,
	        0.0);

	    /**
	     * The non-zero deltas here are applied by shiftDatums when shifting to or from WGS84,
	     * whose deltas are all zero.
	     */
	    public static final Datum NAD27 = new Datum("NAD27",
	        6378206.4,
	        294.9786982,
	        0.0067686579976,
	        0.00681478494623,
	        -69.4,     // a(known)-a(NAD27)
	        -0.000037264639,
	        111132.089366339,         
	        -32365.050851,
	        -137.67497,
	        6364852.729437174,     // Used as "R0"
	        0.00507860352832,
	        0.0000302705212218,
	        -8.0,
	        160.0,
	        176.0);
	                
	    public Datum( String name_a,
	                           double a_a,
	                           double finv_a,
	                           double e2_a,
	                           double eprime2_a,
	                           double deltaa_a,
	                           double deltaf_a,
	                           double aprime_a,
	                           double fprime_a,
	                           double gprime_a,
	                           double r0_a,
	                           double j1prime_a,
	                           double j2prime_a,
	                           double deltaX_a,
	                           double deltaY_a,
	                           double deltaZ_a )
	    {
	        name = name_a;
	        a = a_a;
	        finv = finv_a;
	        e2 = e2_a;
	        eprime2 = eprime2_a;
	        deltaa = deltaa_a;
	        deltaf = deltaf_a;
	        aprime = aprime_a;
	        fprime = fprime_a;
	        gprime = gprime_a;
	        r0 = r0_a;
	        j1prime = j1prime_a;
	        j2prime = j2prime_a;
	        deltaX = deltaX_a;
	        deltaY = deltaY_a;
	        deltaZ = deltaZ_a;
	    }
	        
	    /**
	     * Converts a position from one datum to another datum.
	     *
	     * @param fromDatum
	     *            Original datum of position
	     * @param toDatum
	     *            Datum to convert the given position to
	     * @param oldPosition
	     *            Position to be converted to the specified new datum
	     * @return The Position that is the converted Position modeled in the new
	     *         datum
	     */
	    public static LightweightPosition shiftDatums(
	        Datum fromDatum, Datum toDatum, LightweightPosition oldPosition)
	    {
	        // Reference comparison: only the very same instance skips the shift, and it returns
	        // the input object itself.
	        if (fromDatum == toDatum) {
	            // No change is needed
	            return oldPosition;
	        }
	        else {
	            LightweightPosition result; 
	            
	            long oldLat= oldPosition.getLatitude();
	            long oldLong= oldPosition.getLongitude();
	            int oldAltitude = oldPosition.getAltitude();
	            
	            Datum ellipsoid;
	            // The non-WGS84 side supplies the deltas, because the WGS84 deltas are all zero.
	            if (fromDatum==Datum.WGS84) {
	                ellipsoid = toDatum;
	            }
	            else {
	                ellipsoid = fromDatum;
	            }
	            
	            // Converts degrees × 6,000,000 to radians.
	            double latitudeDouble = ((double) oldLat / 6e6) * d2r;
	            double longitudeDouble = ((double) oldLong / 6e6) * d2r;

	            double a = ellipsoid.a;
	            double eSquared = ellipsoid.e2;
	            double finv = ellipsoid.finv;
	            double deltaA = ellipsoid.deltaa;
	            double deltaF = ellipsoid.deltaf;
	            double deltaX = ellipsoid.deltaX;
	            double deltaY = ellipsoid.deltaY;
	            double deltaZ = ellipsoid.deltaZ;

	            // Precompute multiply-used functions
	            double sinLat = Math.sin(latitudeDouble);
	            double cosLat = Math.cos(latitudeDouble);
	            double sinLong = Math.sin(longitudeDouble);
	            double cosLong = Math.cos(longitudeDouble);
	            double eSinSquared = eSquared * sinLat * sinLat;
	            // Series for 1/sqrt(1 - e²sin²φ), so correctedRadius is the prime-vertical radius.
	            double onePlusSinSquaredLat = 1 + eSinSquared * (1 + 3 * eSinSquared / 4) / 2;
	            double correctedRadius = a * onePlusSinSquaredLat;

	            // Meridional radius a(1-e²)/(1-e²sin²φ)^1.5, written as the same series cubed.
	            double denomLat = (1 - eSquared) * correctedRadius * onePlusSinSquaredLat * onePlusSinSquaredLat;

	            // For NAD27 this is 6,378,206.4 × -0.000037264639 + (-69.4 / 294.9786982), about
	            // -237.9 m.
	            double f = (a * deltaF) + (deltaA / finv);                     //f2-f1  

	            // Compute the deltas
	            double deltaLong;
	            // Abridged Molodensky latitude change, in radians.
	            double deltaLat = (-deltaX * sinLat * cosLong - deltaY * sinLat * sinLong
	                    + deltaZ * cosLat + 2 * sinLat * cosLat * f) / denomLat;
	            // cosLat is zero only at a pole, where the longitude change is set to 0 instead of
	            // dividing by zero.
	            if (cosLat != 0) {
	                deltaLong = (-deltaX * sinLong + deltaY * cosLong) / (correctedRadius * cosLat);
	            }
	            else {
	                deltaLong = 0;
	            }
	                                    
	            double deltaHeight = f * (sinLat * sinLat) + (cosLat * deltaY * sinLong
	                    + cosLong * (deltaX * cosLat) + deltaZ * sinLat) - deltaA;

	            double newLatitude;
	            double newLongitude;

	            // In both directions the deltas are computed at the input position; only their
	            // sign differs.
	            if (fromDatum==Datum.WGS84) {
	                // Then the new position is expressed in the toDatum datum
	                // and the deltas need to be reversed.
	                newLatitude = latitudeDouble-deltaLat;
	                newLongitude = longitudeDouble-deltaLong;
	                deltaHeight = -deltaHeight;
	            }
	            else {
	                newLatitude = latitudeDouble + deltaLat;
	                newLongitude = longitudeDouble + deltaLong;
	            }
	        
	            // The height change is added and the result truncated toward zero.
	            int newAltitude = (int)(deltaHeight + oldAltitude);
	            
	            // Timestamp, flags, speed, heading and satellite count are carried over unchanged.
	            result = new LightweightPosition(oldPosition.getTimestamp(), oldPosition.hasTimeStamp(),
	                    (long)(newLatitude * r2d * 6e6), (long)(newLongitude * r2d * 6e6), oldPosition.hasLatLon(), newAltitude, oldPosition.hasAltitude(),
	                    oldPosition.getSpeed(), oldPosition.getTravelDirection(), oldPosition.getNumberOfSatsUsed());   		
	            
	            return result;
	        }
	    }

	    public double getA()
	    {
	        return a;
	    }

	    public double getAprime()
	    {
	        return aprime;
	    }

	    public double getDeltaa()
	    {
	        return deltaa;
	    }

	    public double getDeltaf()
	    {
	        return deltaf;
	    }

	    public double getE2()
	    {
	        return e2;
	    }

	    public double getEprime2()
	    {
	        return eprime2;
	    }

	    public double getFinv()
	    {
	        return finv;
	    }

	    public double getFprime()
	    {
	        return fprime;
	    }

	    public double getGprime()
	    {
	        return gprime;
	    }

	    public double getJ1prime()
	    {
	        return j1prime;
	    }

	    public double getJ2prime()
	    {
	        return j2prime;
	    }

	    public String getName()
	    {
	        return name;
	    }

	    public double getR0()
	    {
	        return r0;
	    }
	}
