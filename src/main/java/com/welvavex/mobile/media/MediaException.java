package com.welvavex.mobile.media;

/**
 * A media clip could not be played.
 */
public class MediaException extends Exception {
	public MediaException(String message) {
		super(message);
	}
}
