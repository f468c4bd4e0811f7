package com.welvavex.mobile.media;

/**
 * A platform's photo and video capture device.
 */
public interface ImageRecorder {
}
