/*
 * Downloads one media item by its server id and keeps the raw reply bytes, which the caller
 * fetches with getData. The reply is not parsed. clearData drops the held array.
 */
package com.welvavex.outdoors.gpsapp.restapi;

import com.welvavex.mobile.network.restapi.RestAPIMethod;
import com.welvavex.mobile.network.restapi.RestAPISuccessFailureListener;
import com.welvavex.outdoors.gpsapp.dao.Media;

import java.io.InputStream;
import java.util.Hashtable;

public class GetMedia extends RestAPIMethod {

    private Media media = null;
    private byte[] data;
    private String imageSize;

    public GetMedia(RestAPISuccessFailureListener listener, Media media) {
        this(listener, media, null);
    }

    /**
     * imageSize is optional; the two-argument constructor passes null, which sends no size.
     */
    public GetMedia(RestAPISuccessFailureListener listener, Media media, String imageSize) {
        super(listener);
        this.media = media;
        this.imageSize = imageSize;
    }

    public void clearData() {
        data = null;
    }

    public byte[] getData() {
        return data;
    }

    protected InputStream getInputStream() {
        return null;
    }

    public Media getMedia() {
        return media;
    }

    protected String getMethodName() {
        return "Trip.getMedia";
    }

    protected Hashtable getParameters() {
        Hashtable params = new Hashtable();

        // The server id is turned into text by appending it to an empty buffer.
        params.put("mediaID", new StringBuffer().append("").append(media.getServerId()).toString());
        // Size is sent only for photos and only when one was given; for other media types
        // imageSize is ignored.
        if (imageSize != null && Media.TYPE_PHOTO.equals(media.getType())) {
            params.put("size", imageSize);
        }

        return params;
    }

    protected byte[] getPostData() {
        return null;
    }

    protected boolean isAuthTokenRequired() {
        return true;
    }

    protected boolean isEncryptionRequired() {
        return false;
    }

    protected void processData(byte[] data) throws Exception {
        // Stored as-is, including null, replacing any earlier result.
        this.data = data;
    }

}
