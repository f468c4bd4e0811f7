package com.welvavex.mobile.android.inapp;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welvavex.mobile.debug.Debug;
import com.welvavex.mobile.network.restapi.RestAPIMethod;
import com.welvavex.mobile.network.restapi.RestAPISuccessFailureListener;
import com.welvavex.mobile.util.DateTime;
import com.welvavex.outdoors.gpsapp.restapi.DrmInAppPurchase;

/**
 * The Class SQLitePurchaseManager. This class manages the two database tables
 * being used. The first table holds the in-application purchase information and
 * the second hold the data used for registering the purchase with the backend.
 */

public class SQLitePurchaseManager {

	/** The interface OnRegisterListener. */
	public interface OnRegisterListener {

		/** Signals that the registration was successful. */
		void registrationSuccessful();

		/** Registration failed. */
		void registrationFailed(String errorMessage);
	}

	/** The SLQLite DB. */
	private SQLiteDatabase db;

	/** The name of the current database. */
	public static final String PURCHASE_DB = "PURCHASE_DB";

	/**
	 * Constant to increment when the table schema is changed. Also here as a
	 * note to developers.
	 */
	public static final int PURCHASE_DB_VERSION = 1;

	/** The constant for details on a purchase. */
	public static final String PURCHASE_DB_PURCHASE_TABLE = "PURCHASE_DB_PURCHASE_TABLE";

	/** The constant for register data on a purchase. */
	public static final String PURCHASE_DB_REGISTER_TABLE = "PURCHASE_DB_REGISTER_TABLE";

	/** The id for the data row. */
	public static final String ID = "_id";

	/** The ID of the google purchase. */
	public static final String GOOGLE_PURCHASE_ID = "purchase_id";

	/**
	 * The Welvavex common SKU. This value must match the values returned by the
	 * backend.
	 */
	public static final String WELVAVEX_SKU = "sku";

	/** The user to which the purchase was made. */
	public static final String USER = "user";

	/** The time the purchase was made. */
	public static final String TIMESTAMP = "timestamp";

	/** The date that the purchase is to expire. */
	public static final String EXPIRATION = "expiration";

	/**
	 * The data returned by the Google Play market when the purchase is made.
	 * This is used to register the purchase with the backend.
	 */
	public static final String SIGNED_RECEIPT = "signed_receipt";

	/**
	 * The digital signature of the purchase, used to validate that the data was
	 * not modified.
	 */
	public static final String SIGNATURE = "signature";

	/**
	 * The notification ID for the google purchase if the purchase was made in
	 * foreground
	 */
	public static final String NOTIFICATION_ID = "notification_id";

	/** This updates the state of a purchase. */
	private SQLiteStatement updatePurchase;

	/** This gets the expiration value for a purchased product. */
	private SQLiteStatement fetchExpiration;

	/** This gets the purchase state of a product. */
	private SQLiteStatement fetchPurchased;

	/** This inserts the values of a purchase into the purchase table. */
	private SQLiteStatement insertPurchase;

	/** This inserts the values of a purchase into the register table. */
	private SQLiteStatement insertRegistrationInfo;

	/**
	 * Instantiates a new sQL lite purchase manager.
	 * 
	 * @param context
	 *            the context
	 */
	public SQLitePurchaseManager(Context context) {
		super();
		openDataBase(context);
	}

	/**
	 * Clear registration info when purchase registration has been successful.
	 * This way, the same purchase data cannot register twice.
	 * 
	 * @param id
	 *            the id
	 */
	private void clearRegistrationInfo(long id) {
		db.execSQL("DELETE FROM " + PURCHASE_DB_REGISTER_TABLE + " WHERE " + SQLitePurchaseManager.ID + "=" + id);
	}

	/**
	 * Removes all purchases from the local database.
	 */
	public void clearAllPurchases() {
		db.delete(PURCHASE_DB_PURCHASE_TABLE, null, null);
	}

	/**
	 * Close.
	 */
	public final void close() {
		if (db != null) {
			db.close();
			db = null;
		}
	}

	/**
	 * Gets the current expiration for the product.
	 * 
	 * @param productId
	 *            the product id
	 * @return the expiration
	 */
	public long getExpiration(long productId) {

		long expiration = 0;

		if (fetchExpiration == null) {
			fetchExpiration = db.compileStatement("SELECT MAX(" + EXPIRATION + ") FROM " + PURCHASE_DB_PURCHASE_TABLE
					+ " WHERE " + WELVAVEX_SKU + "=? ;");
		}
		fetchExpiration.bindLong(1, productId);
		expiration = fetchExpiration.simpleQueryForLong();
		fetchExpiration.clearBindings();

		return expiration;
	}

	/**
	 * Checks if is purchased.
	 * 
	 * @param skuValue
	 *            the sku value
	 * @return true, if is purchased
	 */
	public boolean isPurchased(long skuValue) {
		return purchaseExists(skuValue);
	}

	/**
	 * Opens a database connection.
	 */
	private final void openDataBase(Context context) {
		PurchaseSQLiteOpenHelper dbHelper = new PurchaseSQLiteOpenHelper(context, PURCHASE_DB, null,
				PURCHASE_DB_VERSION);
		db = dbHelper.getWritableDatabase();
	}

	/**
	 * Check if the product is purchased.
	 * 
	 * @param sku
	 *            the sku
	 * @return true, if successful
	 */
	public boolean purchaseExists(long sku) {

		if (fetchPurchased == null) {
			fetchPurchased = db.compileStatement("SELECT COUNT(" + WELVAVEX_SKU + ") FROM " + PURCHASE_DB_PURCHASE_TABLE
					+ " WHERE " + WELVAVEX_SKU + "=? ;");
		}

		fetchPurchased.bindLong(1, sku);
		long returnVal = fetchPurchased.simpleQueryForLong();
		fetchPurchased.clearBindings();

		return returnVal > 0;
	}

	/**
	 * * Register the app itemPurchase with the backend.
	 * 
	 * @param user
	 *            the user
	 * @param trans
	 *            the trans
	 * @param signedReceipt
	 *            the signed receipt
	 * @param signature
	 *            the signature
	 */
	public void registerPurchase(final String user, final VerifiedTransaction trans, final String signedReceipt,
			final String signature) {
		registerPurchase(user, trans, signedReceipt, signature, null);
	}

	/**
	 * * Register the app itemPurchase with the backend.
	 * 
	 * @param user
	 *            the user
	 * @param trans
	 *            the trans
	 * @param signedReceipt
	 *            the signed receipt
	 * @param signature
	 *            the signature
	 */
	public void registerPurchase(final String user, final VerifiedTransaction trans, final String signedReceipt,
			final String signature, final OnRegisterListener onRegisterListener) {

		// save the registration information and keep ID
		final long id = storePurchase(user, trans, signedReceipt, signature);
		DrmInAppPurchase purchase;

		RestAPISuccessFailureListener listener = new RestAPISuccessFailureListener() {

			public void onRestAPIMethodCallFailure(RestAPIMethod method, Exception exception) {
				exception.printStackTrace();

				if (onRegisterListener != null) {
					onRegisterListener.registrationFailed(exception.getMessage());
				}
			}

			public void onRestAPIMethodCallSuccess(RestAPIMethod method) {
				// update purchase table with expiration time
				DrmInAppPurchase purchase = (DrmInAppPurchase) method;
				DateTime expiration = purchase.getExpirationDate();

				// set the expiration value
				updateExpiration(user, expiration.getTime(), trans.welvavexSKU);

				// remove the registration info
				clearRegistrationInfo(id);

				if (onRegisterListener != null) {
					onRegisterListener.registrationSuccessful();
				}
			}
		};

		purchase = new DrmInAppPurchase(listener, trans.welvavexSKU, signedReceipt, signature);
		purchase.execute();
	}

	/**
	 * Save a purchase in the database.
	 * 
	 * @param user
	 *            the user
	 * @param timestamp
	 *            the timestamp
	 * @param expiration
	 *            the expiration
	 * @param welvavexSku
	 *            the welvavex sku
	 */
	public void savePurchase(String user, long timestamp, long expiration, int welvavexSku) {

		Debug.debugWrite("SQLitePM:: inserting user= " + user + ", timestamp=" + timestamp + ", exp=" + expiration
				+ ", sku=" + welvavexSku);

		db.beginTransaction();
		try {
			if (insertPurchase == null) {
				insertPurchase = db.compileStatement("INSERT OR IGNORE INTO " + PURCHASE_DB_PURCHASE_TABLE + " ( "
						+ ID + "," + USER + "," + TIMESTAMP + "," + EXPIRATION + "," + WELVAVEX_SKU + ") " + "VALUES "
						+ "(?, ?, ?, ?,   ? );");
			}

			int n = 1;
			insertPurchase.bindNull(n++);
			insertPurchase.bindString(n++, user);
			insertPurchase.bindLong(n++, timestamp);
			insertPurchase.bindLong(n++, expiration);
			insertPurchase.bindLong(n++, welvavexSku);

			insertPurchase.executeInsert();
			insertPurchase.clearBindings();

			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Sets the expiration value for a purchase. This is called when the
	 * registration information is successfully registered with the back end.
	 * 
	 * @param user
	 *            the user
	 * @param expiration
	 *            the expiration value
	 * @param welvavexSku
	 *            the welvavex sku
	 */
	public void updateExpiration(String user, long expiration, int welvavexSku) {

		Debug.debugWrite("SQLitePM:: updating user= " + user + ", exp=" + expiration + ", sku=" + welvavexSku);

		db.beginTransaction();
		try {
			if (updatePurchase == null) {
				updatePurchase = db.compileStatement("UPDATE " + PURCHASE_DB_PURCHASE_TABLE + " SET " + EXPIRATION
						+ "=? WHERE " + USER + "=? AND " + WELVAVEX_SKU + "=? ;");
			}

			int n = 1;
			updatePurchase.bindLong(n++, expiration);
			updatePurchase.bindString(n++, user);
			updatePurchase.bindLong(n++, welvavexSku);

			updatePurchase.execute();
			updatePurchase.clearBindings();

			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Save registration info.
	 * 
	 * @param user
	 *            the user
	 * @param sku
	 *            the sku
	 * @param signedReceipt
	 *            the signed receipt
	 * @param signature
	 *            the signature
	 * @return the long
	 */
	private long saveRegistrationInfo(String user, int sku, String signedReceipt, String signature) {
		long id = 0;

		db.beginTransaction();
		try {
			if (insertRegistrationInfo == null) {
				insertRegistrationInfo = db.compileStatement("INSERT OR IGNORE INTO " + PURCHASE_DB_REGISTER_TABLE
						+ " ( " + ID + "," + USER + "," + WELVAVEX_SKU + "," + SIGNED_RECEIPT + "," + SIGNATURE + ") "
						+ "VALUES " + "(?, ?, ?, ?, ? );");
			}

			int n = 1;
			insertRegistrationInfo.bindNull(n++);
			insertRegistrationInfo.bindString(n++, user);
			insertRegistrationInfo.bindLong(n++, sku);
			insertRegistrationInfo.bindString(n++, signedReceipt);
			insertRegistrationInfo.bindString(n++, signature);

			id = insertRegistrationInfo.executeInsert();
			insertRegistrationInfo.clearBindings();

			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

		return id;
	}

	/**
	 * Store the purchase and registration data.
	 * 
	 * @param user
	 *            the user
	 * @param trans
	 *            the trans
	 * @param signedReceipt
	 *            the signed receipt
	 * @param signature
	 *            the signature
	 * @return the long
	 */
	private long storePurchase(String user, VerifiedTransaction trans, String signedReceipt, String signature) {
		// save purchase
		savePurchase(user, trans.purchaseTime, -1, trans.welvavexSKU);

		// return the ID of registratino info entry
		return saveRegistrationInfo(user, trans.welvavexSKU, signedReceipt, signature);
	}

	/**
	 * If the product doesn't already exist, it will do a save, otherwise it
	 * will just update the expiration time.
	 * 
	 * @param user
	 *            the user who purchased and should receive the product.
	 * @param timestamp
	 *            the timestamp
	 * @param expiration
	 *            Absolute time in UTC representing the expiration date of this
	 *            product
	 * @param welvavexSku
	 *            the welvavex sku
	 */
	public void updateOrInsertPurchase(String user, long timestamp, long expiration, int welvavexSku) {
		if (purchaseExists(welvavexSku))
			updateExpiration(user, expiration, welvavexSku);
		else
			savePurchase(user, timestamp, expiration, welvavexSku);
	}
}
