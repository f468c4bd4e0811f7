/*
 * Background thread, started by Track.setZoomLevels, that passes a non-empty snapshot of positions
 * to DPPolylineReducer.setZoomLevel to assign their zoom levels.
 */
package com.welvavex.outdoors.gpsapp.dao;

import com.welvavex.outdoors.gpsapp.util.DPPolylineReducer;

import java.util.Vector;

class ZoomLevelTask extends Thread {

	private final Track track;
	private final Vector points;

	ZoomLevelTask(Track track, Vector points) {
		this.track = track;
		this.points = points;
	}

	public void run() {
		if(points.size() > 0)
			new DPPolylineReducer().setZoomLevel(points);

	}
}
