/*
 * Fetches the user's in-app purchases through the Drm.GetInAppPurchases call, which needs an auth
 * token but no encryption and sends no parameters or body. The response bytes go to processData,
 * which decodes a run of marked purchase records into a Vector that getPurchases exposes.
 */
package com.welvavex.outdoors.gpsapp.restapi;

import com.welvavex.mobile.debug.Debug;
import com.welvavex.mobile.network.restapi.RestAPIMethod;
import com.welvavex.mobile.network.restapi.RestAPISuccessFailureListener;
import com.welvavex.mobile.util.ObjectInputStream;
import com.welvavex.mobile.util.PositionalInputStream;
import com.welvavex.outdoors.gpsapp.dao.InAppPurchase;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

public class DrmGetInAppPurchases extends RestAPIMethod {

    /**
     * Filled only by processData and never cleared, so a second response processed by the same
     * instance is added after the earlier purchases.
     */
    private Vector inAppPurchases = new Vector();


    public DrmGetInAppPurchases(RestAPISuccessFailureListener success) {
        super(success);
    }

    protected String getMethodName() {
        return "Drm.GetInAppPurchases";
    }

    protected byte[] getPostData() {
        return null;
    }


    protected Hashtable getParameters() {
        return null;
    }

    protected InputStream getInputStream() {
        return null;
    }

    protected boolean isEncryptionRequired() {
        return false;
    }

    protected boolean isAuthTokenRequired() {
        return true;
    }

    public Vector getPurchases() {
        return inAppPurchases;
    }

    protected void processData(byte[] data) throws Exception {
        ObjectInputStream input = null;
        PositionalInputStream byteInput = null;
        // Null or empty data leaves the list empty without any error.
        if (data != null && data.length != 0) {
            try {
                byteInput = new PositionalInputStream(data);
                input = new ObjectInputStream(byteInput);

                byte objectMarker = input.readByte();
                // each purchase is preceded by marker 16
                while (objectMarker == 16) {
                    InAppPurchase purchase = InAppPurchase.deserialize(input);
                    inAppPurchases.addElement(purchase);
                    // Running out of bytes after a record ends the list normally, rather than
                    // reaching the outer handler.
                    try {
                        objectMarker = input.readByte();
                    } catch (IOException e) {
                        break;
                    }
                }


            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Both streams are closed even after a failure; a close error is only logged.
                try {
                    if (input != null) {
                        input.close();
                    }

                    if (byteInput != null) {
                        byteInput.close();
                    }
                } catch (IOException ioe) {
                    Debug.debugWrite("DrmGetInAppPurchases Error closing input stream: " + ioe);
                }

            }

        }
    }
}
