package com.welvavex.mobile.gps.filters;

import com.welvavex.mobile.gps.GpsFixData;

import java.util.Vector;

/**
 * Apply a finite impulse response filter directly on the speed field.
 */
public class SpeedFirFilter implements GpsFixFilter {

	/** A history of previously seen fixes*/
	private Vector history;

	/** FIR filter coefficients of the desired filter */
	private double[] speedCoefficients;

	public SpeedFirFilter(double []inCoefficients) {
		speedCoefficients = inCoefficients;
		reset();
	}

	/** Get a filtered fix replacing the speed with a FIR calculated from historical data
	 * @param fix The copy of the fix that is to be filtered
	 * @return fix A filtered copy of the fix
	 */
	@Override
	public GpsFixData getFilteredFix(GpsFixData fix) {
		double speed = 0.0;
		double coefficientSum = 0.0;

		history.addElement(fix);

		while(history.size() > speedCoefficients.length){
			history.removeElementAt(0);
		}

		if (history.size() >= speedCoefficients.length) {
			for(int i = 0; i < speedCoefficients.length; i++){
				speed += speedCoefficients[i] * ((GpsFixData)history.elementAt(history.size() - 1 - i)).getSpeed();
				coefficientSum += speedCoefficients[i];
			}
			speed = speed/coefficientSum;
		} else {
			speed = fix.getSpeed();
		}
		
		GpsFixData returnFix;
		
		returnFix = GpsFixData.create(fix.getLatitude(), fix.getLongitude(), fix.getAltitude(), fix.getLatLonAccuracy(), 
				fix.getAltitudeAccuracy(), fix.getSpeedAccuracy(), fix.getSatCount(), speed, fix.getHeading(),
				fix.getTimestamp(), fix.getQuality(), true, fix.hasSatCount(), fix.hasAltitudeAccuracy(), 
				fix.hasLatLonAccuracy(), fix.getSystemTimestamp());

		return returnFix;
	}

	/** Reset the history */
	@Override
	public void reset() {
		history = new Vector();
	}
}
