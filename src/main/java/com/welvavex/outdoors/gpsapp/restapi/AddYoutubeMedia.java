package com.welvavex.outdoors.gpsapp.restapi;

import com.welvavex.mobile.Application;
import com.welvavex.mobile.config.ConfigurationManager;
import com.welvavex.mobile.debug.Debug;
import com.welvavex.mobile.network.restapi.RestAPIMethod;
import com.welvavex.mobile.network.restapi.RestAPISuccessFailureListener;
import com.welvavex.mobile.util.DateTime;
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
public class AddYoutubeMedia extends RestAPIMethod {

    private Media media = null;
    /**
     * This is the trip's server id, sent as "tripID".
     */
    private int serverTripId = -1;
    private String youtubeMediaID;
    private int serverMediaId;
    private byte mediaContent[];

    public AddYoutubeMedia(RestAPISuccessFailureListener listener, Media media, final int serverTripId, String youtubeId) {
        super(listener);
        this.media = media;
        this.serverTripId = serverTripId;
        this.youtubeMediaID = youtubeId;
        // The YouTube id bytes are both the post body and the "size". A null id throws here.
        // getBytes uses the platform charset, so an ASCII id of n characters gives a size of n.
        this.mediaContent = youtubeMediaID.getBytes();
    }

    /**
     * Returns the REST API method name. This should be implemented by the implementing class
     */
    protected String getMethodName() {
        // Same method as AddMedia. The content type and the body mark the entry as a YouTube
        // video.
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
        cmdParameters.put("contentType", "video/youtube");

        if (ConfigurationManager.isAndroid.get()) {
            String androidFilenameTmp = Application.getPlatformProvider().getNativeFileName(media.getFilename());
            if (androidFilenameTmp == null || 0 == androidFilenameTmp.length()) {
                // nothing
            } else {
                // Keeps only the part after the last '/'. With no '/', the whole name is kept.
                androidFilenameTmp = androidFilenameTmp.substring(androidFilenameTmp.lastIndexOf('/') + 1);
            }

            Debug.debugWrite("androidFilename=" + androidFilenameTmp);

            if (androidFilenameTmp != null) {
                cmdParameters.put("filename", androidFilenameTmp);
            }

        } else {
            cmdParameters.put("filename", media.getFilename());

        }

        cmdParameters.put("size", "" + mediaContent.length);
        // A timestamp of 0 means none, and the parameter is left out.
        if (media.getTimestamp() != 0) {
            long time = new DateTime(media.getTimestamp()).getTime();
            cmdParameters.put("timestamp", new DateTime(time).getDateFormatString());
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

    protected InputStream getInputStream() {
        return null;
    }

    protected byte[] getPostData() {

        // The body is the YouTube id, not media content.
        return mediaContent;
    }

    protected void processData(final byte[] results) throws Exception {

        // read the results

        try {
            if (results != null) {
                PositionalInputStream pg = new PositionalInputStream(results);
                ObjectInputStream oin = new ObjectInputStream(pg);

                // One value is read and discarded before the object starts.
                oin.read();

                oin.startReadingObject();

                if (oin.nextFieldPresent()) {
                    // If the field is absent, serverMediaId stays 0 and the media's server id is
                    // left unchanged.
                    serverMediaId = oin.readInt();
                    Debug.debugWrite("AddYoutubeMedia got MediaId=" + serverMediaId);
                    media.setServerId(serverMediaId);
                }

            }

            else {
                // With null results only a log line is written, and serverMediaId stays 0.
                Debug.debugWrite("AddYoutubeMedia Unable to upload Media id" + media.getFilename());

            }

        }

        catch (IOException e) {
            // Parse errors are printed and rethrown.
            e.printStackTrace();
            throw e;
        }
    }

    public int getServerMediaId() {
        return serverMediaId;
    }
}
