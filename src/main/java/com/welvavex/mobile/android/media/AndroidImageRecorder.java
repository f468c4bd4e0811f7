/*
 * Implements ImageRecorder without any capture: taking a picture or a video returns null, and the
 * other calls do nothing.
 */
package com.welvavex.mobile.android.media;

import com.welvavex.mobile.media.ImageRecorder;

import java.io.ByteArrayInputStream;

public class AndroidImageRecorder implements ImageRecorder {
	
	/**
	 * No method here changes it, so getState reports 5 every time.
	 */
	int state = 5;

	public void closeDevice() {
		// Does nothing
	}

	public int getState() {
		return state;
	}

	public void play(ByteArrayInputStream s, String t) {
	}

	public void setVisible(boolean visible) {
	}

	public byte[] takePicture(String[] sizes, boolean stop) {
		return null;
	}

	public byte[] takeVideo(String[] properties, boolean stop) {
		return null;
	}

}
