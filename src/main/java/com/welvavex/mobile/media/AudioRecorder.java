package com.welvavex.mobile.media;

/**
 * A platform's audio capture device.
 */
public interface AudioRecorder {
}
