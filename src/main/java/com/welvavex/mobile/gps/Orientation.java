package com.welvavex.mobile.gps;

/**
 * The device orientation read from the compass sensor.
 */
public class Orientation {
	private float azimuth, pitch, roll;

	private boolean magnetic;

	/**
	 * @param azimuth
	 *            the compass heading in degrees
	 * @param magnetic
	 *            true if the heading is relative to magnetic north
	 * @param pitch
	 *            the pitch in degrees
	 * @param roll
	 *            the roll in degrees
	 */
	public Orientation(float azimuth, boolean magnetic, float pitch, float roll) {
		this.azimuth = azimuth;
		this.magnetic = magnetic;
		this.pitch = pitch;
		this.roll = roll;
	}

	public float getCompassAzimuth() {
		return azimuth;
	}

	public boolean isOrientationMagnetic() {
		return magnetic;
	}
}
