/*
 * Fetches the in-app trip products that belong to one trip pack and parses them into a list. The
 * constructor stores only the pack's product ID, which getParameters sends as tripPackProductID.
 * Unlike the paged product query, the reply has no leading header: processData reads record
 * markers from the very first byte. getProducts returns whatever the last reply produced.
 */
package com.welvavex.outdoors.gpsapp.restapi;

import com.welvavex.mobile.debug.Debug;
import com.welvavex.mobile.network.restapi.RestAPIMethod;
import com.welvavex.mobile.network.restapi.RestAPISuccessFailureListener;
import com.welvavex.mobile.util.ObjectInputStream;
import com.welvavex.mobile.util.PositionalInputStream;
import com.welvavex.outdoors.gpsapp.dao.InAppTripProduct;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

public class GetInAppTripProductsForTripPack extends RestAPIMethod {
	
    /**
     * Sent as its decimal string; nothing checks that it is positive.
     */
    private int productId;
    private Vector products=new Vector();
    
    public GetInAppTripProductsForTripPack(RestAPISuccessFailureListener listener,int productId) {
            super(listener);
            this.productId = productId;
    }

    @Override
    protected byte[] getPostData() {
            return null;
    }
    
    public Vector getProducts(){
    	return products;
    }
    

    @Override
    protected InputStream getInputStream() {
            return null;
    }

    @Override
    protected Hashtable getParameters() {
            Hashtable ht = new Hashtable();
            ht.put("tripPackProductID", this.productId+"");
           
            return ht;
    }

    @Override
    protected boolean isAuthTokenRequired() {
            // The server call needs a session token, as for the paged product query.
            return true;
    }

    @Override
    protected boolean isEncryptionRequired() {
            return false;
    }

    @Override
    protected String getMethodName() {
            return "Drm.GetInAppTripProductsForTripPack"; 
    }

    @Override
    protected void processData(byte[] rawData) throws Exception {
                    // Cleared first, so a null or empty reply leaves an empty list rather than
                    // earlier results.
                    this.products = new Vector();
              
                    if (rawData == null || rawData.length == 0) return;
                    
                    PositionalInputStream pis = null;
                    ObjectInputStream ois = null;
                    
                    try {
                    		pis = new PositionalInputStream(rawData);
                            ois = new ObjectInputStream(pis);
                            // The first byte must already be a record marker; if it is anything
                            // but 18 the list stays empty.
                            byte fieldID = ois.readByte();
                            while ( fieldID == 18 /* An InAppTripProduct */) {
                                    InAppTripProduct td = InAppTripProduct.deserialize(ois);
                                    this.products.addElement(td);
                                    // An IOException on the byte after a record marks the end of
                                    // data rather than an error.
                                    try {
                                            fieldID = ois.readByte();
                                    } catch (IOException eof) {
                                            // end of data
                                            break;
                                    }
                            }
                    }
                    catch (IOException e) {
                            // Other read failures are only logged; products already read stay in
                            // the list.
                            e.printStackTrace();
                    }
                    catch (OutOfMemoryError ome) {
                            ome.printStackTrace();
                    }
                    finally {
                        // close the streams
                        try {
                                // Either stream may be null if construction failed.
                                if (ois != null)
                                        ois.close();
                                if (pis != null)
                                        pis.close();
                        } catch (IOException e) {
                                Debug.debugWrite("GetInAppTripProductsForTripPack Error closing input stream: " + e);
                        }
                    }
    }  
}
