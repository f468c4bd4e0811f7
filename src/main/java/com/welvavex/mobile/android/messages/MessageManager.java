/*
 * Keeps a local SQLite copy of the user's private messages and syncs it through REST calls. The
 * server-facing methods (fetch, get, delete, mark-read) each build a success/failure listener and
 * run the call. They change the database only on success, then post to the caller's Handler: an
 * empty message on success, or a Message whose obj is the Exception on failure. Writes go through
 * SQLiteStatements compiled on first use and bound, executed and cleared per call, all on the one
 * db opened by the Context constructor. Fetching stores only headers; full text arrives later
 * through getMessage.
 */
package com.welvavex.mobile.android.messages;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Handler;
import android.os.Message;

import com.welvavex.mobile.network.restapi.DeleteMessage;
import com.welvavex.mobile.network.restapi.GetMessage;
import com.welvavex.mobile.network.restapi.GetMessageList;
import com.welvavex.mobile.network.restapi.MarkAsRead;
import com.welvavex.mobile.network.restapi.PrivateMessage;
import com.welvavex.mobile.network.restapi.RestAPIMethod;
import com.welvavex.mobile.network.restapi.RestAPISuccessFailureListener;
import com.welvavex.mobile.util.DateTime;

import java.util.Iterator;
import java.util.Vector;

public class MessageManager {

	/**
	 * Also part of the database and table names, so a new version means a new database file and
	 * table name.
	 */
	public static final int MESSAGE_DB_VERSION = 4;

	public static final String MESSAGE_DB = "MESSAGE_DB" + MESSAGE_DB_VERSION;
	public static final String MESSAGE_DB_TABLE = MESSAGE_DB + "_TABLE";

	/**
	 * Cursor adapters need a column called _id; it holds the server message id.
	 */
	public static final String ID = "_id";
	public static final String BASE_ID = "base_id";
	public static final String DATE = "timestamp";
	public static final String FROM = "from_name";
	public static final String READ = "read";
	public static final String SUBJECT = "subject";
	public static final String TEXT = "text";

	private SQLiteDatabase db;

	private SQLiteStatement insertMessageHeader;
	private SQLiteStatement mostRecentDate;
	private SQLiteStatement markMessage;
	private SQLiteStatement updateMessage;
	private SQLiteStatement deleteMessage;
	private String appName;

	/**
	 * Leaves db null; the database methods need the Context constructor.
	 */
	public MessageManager() {
	
	}

	public MessageManager(Context context) {
		openDataBase(context);
	}

	/**
	 * Local-only removal, called after the server delete succeeds.
	 */
	private void deleteMessage(int id) {
		if (deleteMessage == null) {
			String code = "DELETE FROM " + MESSAGE_DB_TABLE + " WHERE " + ID
					+ " = ? ;";
			deleteMessage = db.compileStatement(code);
		}
		deleteMessage.bindLong(1, id);
		deleteMessage.execute();
		// Clearing bindings leaves the reused statement ready for the next id.
		deleteMessage.clearBindings();
	}

	private int getMostRecentDate() {
		if (mostRecentDate == null) {
			String code = "SELECT MAX( " + DATE + " ) FROM " + MESSAGE_DB_TABLE;
			mostRecentDate = db.compileStatement(code);
		}
		// Newest stored timestamp in seconds, narrowed to int.
		return (int) mostRecentDate.simpleQueryForLong();
	}

	private void markMessageRead(int id) {
		if (markMessage == null) {
			String code = "UPDATE " + MESSAGE_DB_TABLE + " SET " + READ
					+ " = 1 WHERE " + ID + " = ? ;";
			markMessage = db.compileStatement(code);
		}
		markMessage.bindLong(1, id);
		markMessage.execute();
		markMessage.clearBindings();
	}

	private final void openDataBase(Context context) {
		db = new MessageSQLiteOpenHelper(context, MESSAGE_DB, null,
				MESSAGE_DB_VERSION).getWritableDatabase();
	}

	/**
	 * Writes every column except text, which stays null until storeFullMessage fills it.
	 */
	private void saveMessageHeader(PrivateMessage msg) {
		if (insertMessageHeader == null) {
			// OR IGNORE skips messages that are already stored.
			String code = "INSERT " + "OR IGNORE " + "INTO " + MESSAGE_DB_TABLE
					+ " ( " + ID + "," + BASE_ID + "," + FROM + "," + DATE
					+ "," + READ + "," + SUBJECT + ") "
					+ "VALUES (?, ?, ?, ?, ?,  ? );";
			insertMessageHeader = db.compileStatement(code);
		}

		int position = 1;
		insertMessageHeader.bindLong(position++, msg.getMessageID());
		insertMessageHeader.bindLong(position++, msg.getBaseMessageID());
		if (msg.isASystemMessage()) {
			// System messages get a null sender, and the list shows its own fallback label for
			// them.
			insertMessageHeader.bindNull(position++);
		} else {
			insertMessageHeader.bindString(position++, msg.getFromName());
		}
		insertMessageHeader.bindLong(position++, msg.getDate());
		// Stored as 1 or 0; the list's bold check and getUnreadMessageCount both treat 0 as
		// unread.
		insertMessageHeader.bindLong(position++, msg.isRead() ? 1 : 0);
		insertMessageHeader.bindString(position++, msg.getSubject());

		insertMessageHeader.execute();

		insertMessageHeader.clearBindings();
	}

	/**
	 * Overwrites the row with this message id, text included; if no row has that id, nothing
	 * changes.
	 */
	private void storeFullMessage(PrivateMessage msg) {
		if (updateMessage == null) {
			String code = "UPDATE " + MESSAGE_DB_TABLE + " SET " + BASE_ID
					+ " = ? ," + FROM + " = ? ," + DATE + " = ? ," + READ
					+ " = ? ," + SUBJECT + " = ? ," + TEXT + " = ? WHERE "
					+ ID + " = ? ;";
			updateMessage = db.compileStatement(code);
		}

		int position = 1;
		updateMessage.bindLong(position++, msg.getBaseMessageID());
		if (msg.isASystemMessage()) {
			updateMessage.bindNull(position++);
		} else {
			String fromName = msg.getFromName();
			// A non-system message without a sender name gets appName, which stays null until
			// setAppName is called.
			updateMessage.bindString(position++, (fromName == null ? appName
					: fromName));
		}
		updateMessage.bindLong(position++, msg.getDate());
		updateMessage.bindLong(position++, msg.isRead() ? 1 : 0);
		updateMessage.bindString(position++, msg.getSubject());
		updateMessage.bindString(position++, msg.getMessageText());
		updateMessage.bindLong(position++, msg.getMessageID());

		updateMessage.execute();

		updateMessage.clearBindings();
	}

	/**
	 * Each item is a PrivateMessage sent through the OR IGNORE insert, so ids fetched again keep
	 * their stored row.
	 */
	private void storeNewMessages(Vector v) {
		for (Iterator i = v.iterator(); i.hasNext();) {
			PrivateMessage msg = (PrivateMessage) i.next();
			saveMessageHeader(msg);
		}

	}

	/**
	 * Nulling db makes later calls do nothing.
	 */
	public final void close() {
		if (db != null) {
			db.close();
			db = null;
		}
	}

	public void deleteMessage(final int id, final Handler handler) {
		RestAPISuccessFailureListener successFailureListener = new RestAPISuccessFailureListener() {

			@Override
			public void onRestAPIMethodCallSuccess(final RestAPIMethod method) {
				// The local row is removed only after the server confirms.
				deleteMessage(id);
				handler.sendEmptyMessage(0);
			}

			@Override
			public void onRestAPIMethodCallFailure(final RestAPIMethod method,
					final Exception e) {
				Message msg = new Message();
				msg.obj = e;
				handler.sendMessage(msg);
			}
		};

		new DeleteMessage(successFailureListener, id).execute();
	}

	public void fetchMessagesFromServer(final Handler handler) {
		// Stored timestamps are in seconds, DateTime takes milliseconds.
		int start = getMostRecentDate() + 1;
		// e.g. a newest stored timestamp of 1000 gives start 1001 and 1,001,000 ms; the long
		// literal keeps the product from overflowing int.
		DateTime dt = new DateTime(start * 1000l);

		RestAPISuccessFailureListener successFailureListener = new RestAPISuccessFailureListener() {

			@Override
			public void onRestAPIMethodCallSuccess(final RestAPIMethod method) {
				Vector v = ((GetMessageList) method).getMessageList();
				storeNewMessages(v);
				// what is 1 when any messages arrived and 0 for none; the list's handler rebuilds
				// in both cases.
				handler.sendEmptyMessage(v.size() == 0 ? 0 : 1);
			}

			@Override
			public void onRestAPIMethodCallFailure(final RestAPIMethod method,
					final Exception e) {
				Message msg = new Message();
				msg.obj = e;
				handler.sendMessage(msg);
			}
		};

		new GetMessageList(successFailureListener, false, dt, false, appName)
				.execute();
	}

	/**
	 * Reads the stored row synchronously; the moveToFirst result is not checked, so it expects a
	 * stored row with this id.
	 */
	public PrivateMessage getMessage(int id) {
		Cursor c = db.rawQuery("SELECT " + ID + "," + SUBJECT + "," + FROM
				+ "," + DATE + "," + READ + "," + TEXT + " FROM "
				+ MESSAGE_DB_TABLE + " WHERE " + ID + " = ?", new String[] { Integer
				.toString(id) });
		c.moveToFirst();
		PrivateMessage msg = new PrivateMessage();
		msg.setMessageID(c.getInt(0));
		msg.setSubject(c.getString(1));
		msg.setFromName(c.getString(2));
		msg.setDate(c.getInt(3));
		// Only exactly 1 counts as read.
		msg.setReadStatus(c.getInt(4) == 1);
		msg.setMessageText(c.getString(5));
		c.close();
		return msg;
	}

	/**
	 * Fetches the full message from the server, writes it over the local row, then posts an empty
	 * message so the caller can read it back with getMessage(int).
	 */
	public void getMessage(final int id, final Handler handler) {
		RestAPISuccessFailureListener successFailureListener = new RestAPISuccessFailureListener() {

			@Override
			public void onRestAPIMethodCallFailure(final RestAPIMethod method,
					final Exception e) {
				Message msg = new Message();
				msg.obj = e;
				handler.sendMessage(msg);
			}

			@Override
			public void onRestAPIMethodCallSuccess(final RestAPIMethod method) {
				PrivateMessage msg = ((GetMessage) method).getPrivateMessage();
				storeFullMessage(msg);
				handler.sendEmptyMessage(0);
			}
		};

		new GetMessage(successFailureListener, id, false, false).execute();
	}

	/**
	 * MessageListActivity reads these columns by index, so their order matters; with no ORDER BY,
	 * row order is left to SQLite.
	 */
	public Cursor getMessageCursor() {
		return db.rawQuery("SELECT " + ID + "," + SUBJECT + "," + FROM + ","
				+ DATE + "," + READ + "," + TEXT + " FROM " + MESSAGE_DB_TABLE,
				null);
	}

	/**
	 * Counts rows whose read flag is exactly 0.
	 */
	public int getUnreadMessageCount() {
		Cursor c = db.rawQuery(
				"SELECT " + ID + " FROM " + MESSAGE_DB_TABLE + " WHERE "
						+ READ + "=0 ", null);
		int count = c.getCount();
		c.close();
		return count;
	}

	/**
	 * The server is told first, and the local read flag changes only on success.
	 */
	public void markMessageRead(final int id, final boolean force,
			final Handler handler) {
		RestAPISuccessFailureListener successFailureListener = new RestAPISuccessFailureListener() {

			@Override
			public void onRestAPIMethodCallSuccess(final RestAPIMethod method) {
				markMessageRead(id);
				handler.sendEmptyMessage(0);
			}

			@Override
			public void onRestAPIMethodCallFailure(final RestAPIMethod method,
					final Exception e) {
				Message msg = new Message();
				msg.obj = e;
				handler.sendMessage(msg);
			}
		};

		new MarkAsRead(successFailureListener, id).execute();
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

}
