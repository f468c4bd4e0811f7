/*
 * Reports a completed store purchase through the encrypted, authenticated Drm.InAppPurchase call,
 * sending the product id, a fixed merchant value and the receipt with its signature. processData
 * decodes the reply, which may carry an expiration date that getExpirationDate then returns; it
 * stays null until a response with that field has been processed.
 */
package com.welvavex.outdoors.gpsapp.restapi;

import com.welvavex.mobile.debug.Debug;
import com.welvavex.mobile.network.Serialization;
import com.welvavex.mobile.network.restapi.RestAPIMethod;
import com.welvavex.mobile.network.restapi.RestAPISuccessFailureListener;
import com.welvavex.mobile.util.DateTime;
import com.welvavex.mobile.util.ObjectInputStream;
import com.welvavex.mobile.util.PositionalInputStream;

import java.io.InputStream;
import java.util.Hashtable;

public class DrmInAppPurchase extends RestAPIMethod {

    public DrmInAppPurchase(RestAPISuccessFailureListener success, int productId, String receipt, String receiptSignature) {
        super(success);
        this.productId = productId;
        this.receipt = receipt;
        this.receiptSignature = receiptSignature;
    }

    private int productId;
    private String receipt;
    private String receiptSignature;

    private DateTime expirationDate;
    private String appstore;


    public DateTime getExpirationDate() {
        return expirationDate;
    }

    protected InputStream getInputStream() {
        return null;
    }

    protected String getMethodName() {
        return "Drm.InAppPurchase";
    }

    protected byte[] getPostData() {
        return null;
    }

    protected boolean isAuthTokenRequired() {
        return true;
    }

    protected boolean isEncryptionRequired() {
        return true;
    }

    protected Hashtable getParameters() {
        Hashtable ht = new Hashtable();
        // Values are sent as text, so productId 42 becomes "42".
        ht.put("productId", productId + "");
        ht.put("merchant", "Google");
        // A null receipt or signature is sent as an empty string, because Hashtable would throw on
        // a null value.
        if (receipt != null) {
            ht.put("receipt", receipt + "");
        } else {
            ht.put("receipt", "");
        }
        if (receiptSignature != null) {
            ht.put("receiptSignature", receiptSignature + "");
        } else {
            ht.put("receiptSignature", "");
        }
        return ht;
    }

    protected void processData(byte[] data) throws Exception {
        ObjectInputStream input;
        PositionalInputStream byteInput;
        if (data == null) return;
        input = null;
        byteInput = null;
        try {
            byteInput = new PositionalInputStream(data);
            input = new ObjectInputStream(byteInput);

            // The leading byte is read only to move past it; its value is not checked.
            byte tag = input.readByte();

            input.startReadingObject();
            // The date field is optional; when it is absent, expirationDate keeps its previous
            // value, which is null on a new instance.
            if (input.nextFieldPresent()) {
                int expDate = input.readInt();
                // The stored int is turned into a time by Serialization.deserializeTime before
                // being wrapped in a DateTime.
                expirationDate = new DateTime(Serialization.deserializeTime(expDate));
            }
            input.doneReadingObject();
        } catch (Exception e) {
            Debug.debugWrite("DIAP:: IO exception deserializing expirationDate" + e);
        } finally {
            // Each stream is closed in its own try, so a failure closing one still lets the other
            // close; close errors are ignored.
            try {
                if (input != null) {
                    input.close();
                }
            } catch (Exception e) {

            }
            try {
                if (byteInput != null) {
                    byteInput.close();
                }
            } catch (Exception e) {

            }
        }
    }


}
