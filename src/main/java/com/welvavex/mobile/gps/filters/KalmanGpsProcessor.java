package com.welvavex.mobile.gps.filters;

/**
 * A position, speed, heading and time processor that doubly filters the incoming 
 * GPS measurements in both position and time for de-spiking and then applies two
 * Kalman filter to smooth position and velocity. The output of latest position,
 * speed and heading will be the Kalman filter estimates from the latest measurement.
 */
public class KalmanGpsProcessor {
	/** Returns the filtered latitude in raw units */
	public final int getFilteredLatSMin() {
		return (int) qkLat.getXEst();
	}
	
	/** Returns the filtered longitude in raw units */
	public final int getFilteredLonSMin() {
		return (int) qkLon.getXEst();
	}

	/** Returns the latest filtered speed, in mm/s. */
	public final int getFilteredSpeedMmps() {		
		double dxMm = qkLat.getDxMm();
		double dxMm1 = qkLon.getDxMm();
		final int rawSpeed = (int) Math.sqrt(dxMm * dxMm + dxMm1 * dxMm1);
		return getFilteredSpeed(rawSpeed, qkLat.getDeltaTMsec());
	}
	
	/** 
	 * Returns the latest filtered heading angle.  Based on the actual smoothed movement 
	 * (North-East), not on current estimated velocity.
	 * 
	 * The heading is expressed in the "navigation convention" of degrees CLOCKWISE 
	 * from NORTH (0-359).  If the speed is less than MIN_HEADING_MPS, then INVALID_ANGLE 
	 * is output. 
	 */
	public final int getHeadingDeg() {
		if (qkLat.getDxValid() && qkLon.getDxValid()) {
			double dxMm = qkLat.getDxMm();		// North
			double dxMm1 = qkLon.getDxMm();		// East
			final double rawSpeed = Math.sqrt(dxMm * dxMm + dxMm1 * dxMm1);
			if (!(rawSpeed / qkLat.getDeltaTMsec() < KalmanHelper.MIN_HEADING_MPS)) {
				int angle = calcHeadingDeg(dxMm, dxMm1);		// 0 = north, 90 = east
				angle = (360 + angle) % 360;		// Normalize to 0-359
				return angle;
			}
		}
		return KalmanHelper.INVALID_ANGLE;
	}

	private int prevRawLatSMin;
	private int prevRawLonSMin;
	private long prevTimeStamp;
	private boolean prevValid = false;
	private int measCount;
	private int discardCount;
	private int testCount;
	private int speedMpsThreshold;
	private int testMpsThreshold;

	KalmanHelper qkLat;
	KalmanHelper qkLon;

	public KalmanGpsProcessor() {		
		initMonitor();
	}

	/**
	 * Return an estimate of the arc-tangent function of the input parameter.
	 */
	private int arcTan45(double avg) {		
		if (avg > 0.7778) {
			return ((int)((avg - 0.7778) * 31.5001)) + 38;
		}
		else {
			if (avg > 0.5515) {
				return ((int)((avg - 0.5515)*39.7671)) + 29;
			}
			else {
				if (avg > 0.3033) {
					return ((int)((avg - 0.3033)*48.3649)) + 17;
				}
				else {
					return ((int)(avg * 56.0415));
				}
			}
		}
	}

	/**
	 * Return an estimate of the arc-tangent function of the ratio between x and y.
	 */
	private int arcTan90(double x, double y) {
		int i;
		if ((x == 0.0) && (y == 0.0)) {
			i = 0;
		} else {
			double a = Math.abs(x);
			double b = Math.abs(y);
			i = (b > a) ? 90 - arcTan45(a / b) : arcTan45(b / a);
		}
		return i;
	}

	/**
	 * Return the heading angle in degrees from NORTH given a local coordinate system
	 * where x is NORTH and y is EAST, and all quantities are "distance units".
	 */
	private int calcHeadingDeg(double x, double y) {		
		int i = arcTan90(x, y);
		if (x < 0.0) {
			i = 180 - i;
		}
		if (y < 0.0) {
			i = -i;
		}
		return i;
	}

	/** The time delta at which the weighting of the previous speed is capped */
	private int MAX_PREVIOUS_TIME_WEIGHTING = 15000;
	/** The active speed */
	private int activeSpeed = 0;
	/** The weighting for the previous speed */
	private int DISPLAY_FILTER_PREVIOUS_WEIGHT = 3;
	/** The weighting for the current speed */
	private int DISPLAY_FILTER_CURRENT_WEIGHT = 1;
								 
	/**
	 * Blends the displacement of the latest measurement with the previous filtered
	 * speed, each weighted by its time, and returns the new filtered speed in mm/s.
	 */
	private int getFilteredSpeed(int currentSpeed, int currentTimeDelta) 
	{	
		// Limit the previous time weighting to a sensible value
		int previousTimeDelta = currentTimeDelta;
		if (currentTimeDelta > MAX_PREVIOUS_TIME_WEIGHTING)
			previousTimeDelta = MAX_PREVIOUS_TIME_WEIGHTING;

		currentSpeed = (DISPLAY_FILTER_PREVIOUS_WEIGHT * 
			((activeSpeed * previousTimeDelta)/1000)) + 
			(DISPLAY_FILTER_CURRENT_WEIGHT * currentSpeed);				// Add weighted distance
		currentTimeDelta = DISPLAY_FILTER_PREVIOUS_WEIGHT * previousTimeDelta +
						DISPLAY_FILTER_CURRENT_WEIGHT * currentTimeDelta;	// Add weighted time

		if (currentTimeDelta <= 0) {
			currentTimeDelta = 1;       // avoid divide-by-zero situations
		}
		activeSpeed = (int)((1000L * currentSpeed) / currentTimeDelta);			// Convert addition to speed (mm per sec)
		currentSpeed = activeSpeed;

		return currentSpeed;
	}
	
	/** Initialize base speeds for all monitoring processes */
	public final void initMonitor() {
		prevValid = false;
		speedMpsThreshold = MONITOR_BASE_SPEED_MPS_THRESHOLD;
		testMpsThreshold = speedMpsThreshold / TEST_DIVISOR;
		discardCount = 0;
		testCount = 0;
		measCount = 0;
        
		qkLat = new KalmanHelper();
		qkLon = new KalmanHelper();
	}
	
	private static final int MEAS_RESET_COUNT = 300;
	private static final int DISCARD_COUNT_THRESHOLD = 3;
	private static final int TEST_COUNT_THRESHOLD = 4;
	
	private static final int MONITOR_BASE_SPEED_MPS_THRESHOLD = 20;
	private static final int DEFAULT_DISTANCE_OFFSET_MM = 20000;

	/** Factor of two increase for various thresholds */
	private static final int GROWTH_MULTIPLIER = 2;

	/** Divisor used for driving test speed threshold. */
	private static final int TEST_DIVISOR = 2;
	
	/**
	 * Process GPS measurements to provide smoothed and best-guess values.  Function 
	 * configurations are:
	 * 
	 * rawLatSMin  = raw latitude of the measurement
	 * rawLonSMin  = raw longitude of the measurement
	 * validVelocity = measurement has a valid velocity
	 * velMmps = [if validVelocity is true] the measured speed in mm/s
	 * @return 	true when data passes hygiene checks and is applied to Kalman filter 
	 * 			functions; false when the inputs appear to be invalid readings.
	 */
	public final boolean processPosition(long timeStamp,    /* timestamp of measurement ms           */
			int rawLatSMin, /* raw latitude of the measurement */
			int rawLonSMin, /* raw longitude of the measurement */
			boolean validVelocity,          /* whether we have a valid velocity measurement          */
			int velMmps) {           /* if valid, what the velocity is in mm/sec               */

		// Check a few values such as delta t and speed thresholds
	    boolean acceptPoint = true;
		if (prevValid) {
			// Millimetres per raw longitude unit at the current latitude
		    double lonSMinToMm = KalmanHelper.SMIN_TO_MM * Math.cos(KalmanHelper.SMIN_TO_RAD * rawLatSMin);

	    	// Change in 2D map position since previous point, in millimetres
	    	double latDeltaMm = (rawLatSMin - this.prevRawLatSMin) * KalmanHelper.SMIN_TO_MM;
	    	double lonDeltaMm = (rawLonSMin - this.prevRawLonSMin) * lonSMinToMm;

	    	// Movement between these two points in millimetres
	    	int distBetweenPoints = (int) Math.sqrt(
	    			(latDeltaMm * latDeltaMm) + 
	    			(lonDeltaMm * lonDeltaMm));
	    	int speedThreshold;
	    	int deltaT = (int) (timeStamp - prevTimeStamp);
	    	
	        measCount++;
	        // Periodically tighten the thresholds back towards the base speed
	        if (measCount > MEAS_RESET_COUNT) {
	        	measCount = 0;
	        	if (speedMpsThreshold > MONITOR_BASE_SPEED_MPS_THRESHOLD) {
	        		testMpsThreshold /= TEST_DIVISOR;
	        		speedMpsThreshold /= TEST_DIVISOR;
	        	}
	        }

	    	speedThreshold = speedMpsThreshold;
	    	int distThreshold = (speedThreshold * deltaT) + DEFAULT_DISTANCE_OFFSET_MM;
	        
	        // Evidence of position glitching - moving too fast for speed limit
	        
	        if (distBetweenPoints > distThreshold) {	// Too far for the speed limit
	        	discardCount++;
				if (discardCount > DISCARD_COUNT_THRESHOLD) {
					acceptPoint = true;
					discardCount = 0;						// Keep going and reset the count
				}
				else {
					acceptPoint = false;					// Reject this point
				}
			}
			else {
				discardCount = 0;		// Reset the discard counter - we're within the speed limit
			}

	     // Large number of successive points too fast for the speed test limit,
	     // so loosen up on the tighter speed check (multiply by 2**n)
			
			if (distBetweenPoints > (testMpsThreshold*deltaT + DEFAULT_DISTANCE_OFFSET_MM)) {
				testCount++;
				if (testCount > TEST_COUNT_THRESHOLD) {
					testCount = 0;
					testMpsThreshold *= GROWTH_MULTIPLIER;		// Loosen the test limit
					speedMpsThreshold *= GROWTH_MULTIPLIER;		// Loosen the speed limit
				}
			} 	
			else {
	            testCount = 0;
			}
			
	        if (acceptPoint) {
	        	double vLatMps;
	    		double vLonMps;
	    		
	        	if (validVelocity && (distBetweenPoints != 0)) {
	        		// Convert this into separate North and East vel. components
        			vLonMps = velMmps * lonDeltaMm / distBetweenPoints;
        			vLatMps = velMmps * latDeltaMm / distBetweenPoints;
	    		}
	    	    else {
	    	    	// No velocity to pass on
	    			vLonMps = 0;
	    			vLatMps = 0;
	    		}	
	    	    
	    		qkLat.inputMeasurement(timeStamp, rawLatSMin, KalmanHelper.SMIN_TO_MM, vLatMps, validVelocity, distBetweenPoints);
	    		qkLon.inputMeasurement(timeStamp, rawLonSMin, lonSMinToMm, vLonMps, validVelocity, distBetweenPoints);
	  	    }
	    }
		// First point: initialize the filters
		else {
	  		prevValid = true;						// Tell the next iteration that initialization has occurred
	  		acceptPoint = true;						// First point is always a winner
	  		
	  		qkLat.init(timeStamp, rawLatSMin, 0, false);
	  		qkLon.init(timeStamp, rawLonSMin, 0, false);
		}

	  	if (acceptPoint) {
			// Keep the coordinates as non-filtered references for next iteration
			this.prevTimeStamp = timeStamp;
			this.prevRawLatSMin = rawLatSMin;
			this.prevRawLonSMin = rawLonSMin;
	    }
		return acceptPoint;
	}
}
