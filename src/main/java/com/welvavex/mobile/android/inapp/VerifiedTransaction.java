package com.welvavex.mobile.android.inapp;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.welvavex.mobile.android.inapp.InAppManager.PurchaseState;

/**
 * Google Play In-App Billing API helper class
 * 
 */
public class VerifiedTransaction {

	public PurchaseState purchaseState;

	public String notificationId;

	public String productId;

	public String orderId;

	public long purchaseTime;

	public String developerPayload;

	public int welvavexSKU;

	public VerifiedTransaction(PurchaseState purchaseState, String notificationId, String productId, String orderId,
			long purchaseTime, String developerPayload) {
		super();
		this.purchaseState = purchaseState;
		this.notificationId = notificationId;
		this.productId = productId;
		this.orderId = orderId;
		this.purchaseTime = purchaseTime;
		this.developerPayload = developerPayload;
		if (developerPayload != null && developerPayload.length() > 0)
			welvavexSKU = Integer.parseInt(developerPayload);
	}

	// store the purchase
	public VerifiedTransaction(String prodId, long timeStamp, int sku) {
		productId = prodId;
		purchaseTime = timeStamp;
		welvavexSKU = sku;
	}

	/**
	 * Take the response from the purchase request and parse the data into
	 * objects.
	 * 
	 * @param purchaseData
	 *            the purchase data
	 * @return An array list of objects containing the purchase information from
	 *         a JSON object or null if it fails parsing
	 * 
	 */
	public static ArrayList<VerifiedTransaction> parsePurchaseData(String purchaseData) {

		ArrayList<VerifiedTransaction> toReturn = null;
		JSONArray orderArray = null;

		try {
			JSONObject data = new JSONObject(purchaseData);
			orderArray = data.optJSONArray("orders");
		} catch (JSONException ex) {
			return toReturn;
		}

		return parsePurchaseData(orderArray, true);
	}

	public static ArrayList<VerifiedTransaction> parsePurchaseData(JSONArray orderArray, boolean jsonData) {

		int countOrders = orderArray.length();

		ArrayList<VerifiedTransaction> toReturn = new ArrayList<VerifiedTransaction>();

		try {
			for (int i = 0; i < countOrders; i++) {
				JSONObject order = orderArray.getJSONObject(i);
				PurchaseState purchaseState = PurchaseState.valueOf(order.getInt("purchaseState"));
				String productId = order.getString("productId");
				order.getString("packageName");
				long purchaseTime = order.getLong("purchaseTime");
				String orderId = order.optString("orderId", "");

				String notificationId = null;
				// The notificationId field is not present in a restored
				// transaction.
				if (order.has("notificationId")) {
					notificationId = order.getString("notificationId");
				}

				String developerPayload = order.optString("developerPayload", null);

				/* save purchase information for each item */
				if (purchaseState != PurchaseState.PURCHASED || jsonData) {
					toReturn.add(new VerifiedTransaction(purchaseState, notificationId, productId, orderId,
							purchaseTime, developerPayload));
				}
			}
		} catch (JSONException e) {
			toReturn = null;
		}

		return toReturn;
	}
}
