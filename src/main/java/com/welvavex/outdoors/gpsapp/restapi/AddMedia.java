/*
 * Sends a trip's media item to the server as a Trip.AddMedia call and reads back the media id the
 * server gives it. getInputStream loads the content: a stream on Android, or a byte array on other
 * platforms. It keeps that content in a field that getParameters then reads to report the upload
 * size. processData reads the reply and stores the id both here and on the Media object.
 */
package com.welvavex.outdoors.gpsapp.restapi;

import com.welvavex.mobile.Application;
import com.welvavex.mobile.config.ConfigurationManager;
import com.welvavex.mobile.debug.Debug;
import com.welvavex.mobile.network.restapi.RestAPIMethod;
import com.welvavex.mobile.network.restapi.RestAPISuccessFailureListener;
import com.welvavex.mobile.util.ObjectInputStream;
import com.welvavex.mobile.util.PositionalInputStream;
import com.welvavex.outdoors.gpsapp.dao.Media;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * 
 * Provides Rest API method calls for Me360 GPS application.
 * 
 */
public class AddMedia extends RestAPIMethod {

    private Media media = null;
    private int serverTripId = -1;
    /**
     * Set only by processData, so it stays 0 until a reply carrying the id field has been parsed.
     */
    private int mediaId;
    /**
     * Filled by getInputStream on platforms other than Android; getParameters sends its length as
     * the size.
     */
    private byte mediaContent[];
    /**
     * Filled by getInputStream on Android; getParameters sends its available() count as the size.
     */
    private InputStream mediaContentStream;

    public AddMedia(RestAPISuccessFailureListener listener, Media media, final int serverTripId) {
        super(listener);
        this.media = media;
        this.serverTripId = serverTripId;
    }

    public int getMediaId() {
        return mediaId;
    }

    /**
     * Returns the REST API method name. This should be implemented by the implementing class
     */
    protected String getMethodName() {
        return "Trip.AddMedia";
    }

    /**
     * Returns a hash table with the query params to be used as part of the request. This should be implemented by the
     * implementing class
     */
    protected Hashtable getParameters() {

        Hashtable cmdParameters = new Hashtable();
        cmdParameters.put("tripID", "" + serverTripId);

        cmdParameters.put("author", media.getAuthor());
        cmdParameters.put("copyright", media.getCopyright());
        cmdParameters.put("contentType", media.getContentType());

        if (ConfigurationManager.isAndroid.get()) {
            String androidFilenameTmp = Application.getPlatformProvider().getNativeFileName(media.getFilename());
            // When the platform gives no native name, the media's own filename is used instead.
            // Appending "" means the result is never null, so the length check below sees a
            // string.
            if (androidFilenameTmp == null) {
                androidFilenameTmp = media.getFilename() + "";
            }

            if (androidFilenameTmp == null || 0 == androidFilenameTmp.length()) {
                // nothing
            } else {
                // Keeps only the text after the last slash, so "/sdcard/DCIM/a.jpg" becomes
                // "a.jpg". A name with no slash gives lastIndexOf -1, so substring(0) keeps the
                // whole name.
                androidFilenameTmp = androidFilenameTmp.substring(androidFilenameTmp.lastIndexOf('/') + 1);
            }

            Debug.debugWrite("androidFilename=" + androidFilenameTmp);

            cmdParameters.put("filename", androidFilenameTmp);
            // The stream is set only by getInputStream, so size is "0" unless that ran before this
            // method.
            if (mediaContentStream == null) {
                cmdParameters.put("size", "0");
            } else {
                try {
                    // available() counts the bytes readable without blocking. If it throws, the
                    // trace is printed and no size entry is added.
                    cmdParameters.put("size", "" + mediaContentStream.available());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        } else {
            cmdParameters.put("filename", media.getFilename());
            if (mediaContent == null) {
                cmdParameters.put("size", "0");
            } else {
                cmdParameters.put("size", "" + mediaContent.length);
            }

        }

        return cmdParameters;

    }

    /**
     * Returns true if the authToken is to be added to the URL. False otherwise. This should be implemented by the
     * implementing class
     */
    protected boolean isAuthTokenRequired() {
        return true;
    }

    protected boolean isEncryptionRequired() {
        return false;
    }

    /**
     * Besides returning the upload stream, this sets the field that getParameters measures. Off
     * Android it caches the media bytes and returns null.
     */
    protected InputStream getInputStream() {
        if (ConfigurationManager.isAndroid.get()) {
            mediaContentStream = media.getInputStream();
            if (mediaContentStream == null) {
                Debug.debugWrite("addMedia() mediaContentStream missing for media" + media.getFilename(), true);
            }
            return mediaContentStream;
        } else {
            this.mediaContent = media.getMediaContent();
            return null;
        }

    }

    protected byte[] getPostData() {
        return null;
    }

    protected void processData(final byte[] results) throws Exception {

        // read the results
        if (results != null) {
            PositionalInputStream pg = new PositionalInputStream(results);
            ObjectInputStream oin = new ObjectInputStream(pg);
            try {
                // The first value in the reply is read and discarded before the object's fields
                // are read.
                oin.read();
                oin.startReadingObject();
                // If the id field is absent, neither mediaId nor the media's server id is changed.
                if (oin.nextFieldPresent()) {
                    mediaId = oin.readInt();
                    Debug.debugWrite("AddMedia.processData() got MediaId=" + mediaId);
                    media.setServerId(mediaId);
                }

            } catch (IOException e) {
                // Parse errors are printed and rethrown.
                e.printStackTrace();
                throw e;
            }
        }

    }

}
