/*
 * Requests one page of in-app trip products of the given types, sorted by the given key, and
 * parses the reply into a list. The constructor only stores the query; getParameters turns it into
 * sortBy, productTypes, offset and pageSize. processData replaces the product list on every reply,
 * reads a header object carrying the total product count, then deserializes each record that
 * follows. Callers read the parsed list through getProducts after the call completes.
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

public class GetInAppTripProducts extends RestAPIMethod {
	
    private Vector productTypes;
    private int pageOffset = 0;
    private int pageSize = 0;
    private String sortType;
    private Vector products=new Vector();
    private int totalProducts=0;
    
    /**
     * pageOffset and pageSize are passed through unchanged and later sent as decimal strings; no
     * range is checked here.
     */
    public GetInAppTripProducts(RestAPISuccessFailureListener listener,Vector productTypes,String sortType,int pageSize,int pageOffset) {
            super(listener);
            
            this.productTypes=productTypes;
            this.sortType=sortType;
            this.pageSize=pageSize;
            this.pageOffset=pageOffset;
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
            String tripPack = "";
            // Joins the types with commas and no trailing comma, e.g. types A, B, C give "A,B,C";
            // an empty vector gives an empty string.
            for (int x=0;x<this.productTypes.size();++x){
            	if (x!=0){
            		tripPack = tripPack + ",";
            	}
            	tripPack = tripPack + this.productTypes.elementAt(x);
            }
            ht.put("sortBy", this.sortType);
            ht.put("productTypes", tripPack);
            ht.put("offset", this.pageOffset+"");
            ht.put("pageSize", this.pageSize+"");
           
            return ht;
    }

    @Override
    protected boolean isAuthTokenRequired() {
            // Unlike the anonymous token call, this request needs a session token.
            return true;
    }

    @Override
    protected boolean isEncryptionRequired() {
            return false;
    }

    @Override
    protected String getMethodName() {
            return "Drm.GetInAppTripProducts"; 
            
    }

    @Override
    protected void processData(byte[] rawData) throws Exception {
                    // A fresh vector on each call, so an empty or failed reply never leaves a
                    // previous page's products in place.
                    this.products = new Vector();
              
                    if (rawData == null || rawData.length == 0) return;
                    
                    PositionalInputStream pis = null;
                    ObjectInputStream ois = null;
                    
                    try {
                    		pis = new PositionalInputStream(rawData);
                            ois = new ObjectInputStream(pis);

                            // Skips one leading byte, then reads the header object whose optional
                            // field is the total count.
                            ois.readByte();
                            ois.startReadingObject();
                            if (ois.nextFieldPresent())
                                    this.totalProducts = ois.readInt();
                             ois.doneReadingObject();
                    
                           
                            // Records follow the header; each begins with a byte equal to 18, and
                            // the first other byte ends the loop.
                            byte fieldID = ois.readByte();
                            
                            while ( fieldID == 18 /* An InAppTripProduct */) {
                                    InAppTripProduct td = InAppTripProduct.deserialize(ois);
                                    this.products.addElement(td);
                                    // Running out of bytes after a record is treated as the normal
                                    // end of the list.
                                    try {
                                            fieldID = ois.readByte();
                                    } catch (IOException eof) {
                                            // end of data
                                            break;
                                    }
                            }
                            
                    }
                    catch (IOException e) {
                            // Any other read failure is logged and swallowed, leaving the products
                            // parsed so far in the list.
                            e.printStackTrace();
                    }
                    catch (OutOfMemoryError ome) {
                            ome.printStackTrace();
                    }
                    finally {
                        // close the streams
                        try {
                                // The null checks cover a failure while constructing the streams.
                                if (ois != null)
                                        ois.close();
                                if (pis != null)
                                        pis.close();
                        } catch (IOException e) {
                                Debug.debugWrite("GetInAppTripProducts Error closing input stream: " + e);
                        }
                    }
    }  
}
