package com.welvavex.mobile.gps.filters;

import com.welvavex.mobile.debug.Debug;

import java.util.Vector;

/**
 * A two-state (position and velocity) Kalman filter for a single coordinate axis.
 */
public class KalmanHelper {
	
	public static final double MM_TO_SMIN = 0.053990398;	// millimetres to raw position units
	public static final double SMIN_TO_RAD = 2.90888208665e-09;
	private static final double MIN_DET_VALUE = 1E-6;
	private static final double CANCELLATION_FRACTION = 1E-3;				// Determinant cancellation threshold fraction
	public static final double SMIN_TO_MM = 18.521812;

	// Tuning parameters for filter
	private static double BXX = 1.0e-2;		// Measurement variance #1 (position data)
	private static double BVV_VALID = 0.3;		// Measurement variance #2 w/ vel meas
	private static double A_NOISE_X = 0.1;		// Gnd Cmd Vel Accel Noise, empirical estimate
	private static double A_NOISE_V = 0.1;		// Gnd Cmd Vel Accel Noise (density), empirical est
	private static double DXV = 0.99;			// Reduce velocity overshoot from underestimates
	private static double DVV = 1.020408;
	
	/**
	 * Invalid value for heading, to indicate that the heading is out of range
	 * or not a valid calculated number.
	 */
	public final static int INVALID_ANGLE = -720;

    /**
     * Minimum speed needed to output valid headings, in metres per second. 
     */
    public static double MIN_HEADING_MPS = 0.75;
    
	//  Filter state and covariance
    private long timeEst;
    private double xEst;
    private double vEstMmps;
    private double u11;
    private double u12;
    private double u22;
    
    private double latestDxMm;
    private boolean latestDxValid = false;
    private double deltaTSec;
    
    public final int getDeltaTMsec() {       // Time between the last two measurements, in ms
        return (int) (deltaTSec * 1000.0);
    }
    
    public final double getDxMm() {
            return latestDxMm;
    }
            
    public final boolean getDxValid() {
            return latestDxValid;
    }
    
    public final double getVEstMmps() {
            return vEstMmps;
    }
    
    /**
    * @return -  the estimated position, in raw units
    */
    public final double getXEst() {
            return xEst;
    }
    
    public final void init(long timeStamp,    // timestamp of measurement ms
    					   double raw,            // raw initial value of position
    					   double velMpmsIn,       // initial velocity if valid, in mm/s
    					   boolean validVelocity) {      // whether initial velocity is valid
    	
        xEst = raw;               // Initialize state
        timeEst = timeStamp;             // Record epoch of measurement
        u11 = BXX;                // Last covariance, un factored
        u12 = 0;
        if (validVelocity) {
        	u22 = BVV_VALID;
        	vEstMmps = velMpmsIn;
        }
        else {
        	u22 = 0;
        	vEstMmps = 0;
        }
    }
    
    public final void inputMeasurement(long timeStamp,    // timestamp of new measurement ms
    									double raw,            // raw value of position measurement
            							double a,             // Raw-to-millimetre scaling factor
            							double velMpmsIn,       // velocity measurement in mm/s
            							boolean validVelocity,          // true when velocity measurement is valid
            							int dpMm) {            // distance moved since previous valid measurement

        double vMeas;
        double bVV;

        if (validVelocity) {
        	vMeas = velMpmsIn;
            bVV = BVV_VALID;
        }
        else {
        	vMeas = 0.0;
            bVV = 0.0;
        }
        // Time since the previous measurement
        deltaTSec = (timeStamp - timeEst)*1e-3;
        
        latestDxValid = false;
        
        double xEstMean = DXV * deltaTSec * vEstMmps;
        vEstMmps /= DVV;

        u22 = DVV * DVV * (u22 + (-2.0 * DXV * u12 + DXV * DXV * u11 * deltaTSec) * deltaTSec);
        u12 = DVV * (u12 - DXV * u11 * deltaTSec);
        double det = u11 * u22 - u12 * u12;

        double q1 = A_NOISE_X * deltaTSec * deltaTSec;
        double q2 = A_NOISE_V * deltaTSec;

        double det2 = 1.0 + u22*q2 + u11*q1 + q1*q2*det;
        if (det2 != 0.0) {
        	u11 = (u11 + q2*det) / det2;
        	u12 = u12 / det2;
        	u22 = (u22 + q1*det) / det2;
        }

        u11 += BXX;			// Add in position measurement weight
        u22 += bVV;

        det = (u11*u22 - u12*u12);
        if ((det < CANCELLATION_FRACTION * (u11 * u22)) || (det < MIN_DET_VALUE)) {         // Determinant nearly zero, reinitialize
            xEst = raw;
            vEstMmps = vMeas;
            timeEst = timeStamp;
            u11 = BXX;
            u12 = 0;
            u22 = bVV;
        }
        else {
        	double xResult = (raw - xEst) * a - xEstMean;			// Position residual in mm
        	double vResult = vMeas - vEstMmps;
            double z11 = xResult * BXX;
            double z12 = vResult * bVV;
            double dxRaw = (u22 * z11 - u12 * z12) / det + xEstMean;
            double dv = (-u12 * z11 + u11 * z12) / det;
            latestDxMm = dxRaw;
            latestDxValid = true;
        	xEst = xEst + dxRaw / a;
        	vEstMmps += dv;
        	timeEst = timeStamp;
        }
    }               // inputMeasurement()

    private static double[] getDoubleArray(String gains) {

        Vector<String> doubleTemp = new Vector<String>();
        
        // split doubles by specified separator
        int start = 0;
        int nextSeparator;
        while ((nextSeparator = gains.indexOf("|", start)) > 0) {
            String dblStr = gains.substring(start, nextSeparator);
            start = nextSeparator + 1;
            doubleTemp.addElement(dblStr);
        }
        if (start < gains.length()) {
            doubleTemp.addElement(gains.substring(start));
        }
        
        double[] retVal = new double[doubleTemp.size()];
        
        for (int i = 0; i < retVal.length; i++) {
            retVal[i] = Double.parseDouble(doubleTemp.elementAt(i));
        }
        
        return retVal;
    }
    
    /**
     * Parse gain string to set Kalman gains
     * 
     * @param gains string with double values separated by "|"
     */
    public static void setGainString(String gains) {

        try {
            double[] dbls = getDoubleArray(gains);
            
            BXX = dbls[0];                   // Measurement variance #1 (position data)
            BVV_VALID = dbls[1];             // Measurement variance #2 w/ vel meas
            A_NOISE_X = dbls[2];             // Gnd Cmd Vel Accel Noise, empirical estimate 
            A_NOISE_V = dbls[3];             // Gnd Cmd Vel Accel Noise (density), empirical est
            DXV = 1.0 - 0.5 * dbls[4];       // Reduce velocity overshoot from underestimates
            DVV = 1.0 / (1.0 - dbls[4]);
            MIN_HEADING_MPS = dbls[5];
        }
        catch (Exception e) {
            Debug.debugWrite("KH::SGS ex" + e);
        }
    }

}
