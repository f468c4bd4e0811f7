package com.welvavex.outdoors.gpsapp.tracking;

/**
 * Told by a Recorder of the recording's progress: each update of the trip's fields, each new lap,
 * and the loss and return of the GPS fix.
 */
public interface RecordingListener
{
	public void recordingUpdate();

	public void lapUpdate();

	public void gpsLostUpdate();

	public void gpsFoundUpdate();
}
