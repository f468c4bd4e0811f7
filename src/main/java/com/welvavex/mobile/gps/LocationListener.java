package com.welvavex.mobile.gps;

/**
 * Receives GPS status changes and filtered positions from the {@link LocationManager}.
 */
public interface LocationListener {
	/**
	 * @param status
	 *            the new GPS status (LocationManager.GPS_*)
	 * @param timestamp
	 *            the time the status applies to
	 */
	public void gpsStatusChange(int status, long timestamp);

	/**
	 * @param fix
	 *            the new, filtered position
	 */
	public void positionChanged(GpsFixData fix);
}
