package com.welvavex.mobile.exceptions;

import com.welvavex.mobile.WelvavexException;

/**
 * Server error: the media could not be attached to the point of interest. Created by name through {@link Exceptions}.
 */
public class MediaToPoiException extends WelvavexException {
	public MediaToPoiException() {
		super();
	}
}
