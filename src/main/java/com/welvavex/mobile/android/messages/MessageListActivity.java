/*
 * Shows the locally stored messages in a list and keeps that list in step with the server.
 * onCreate builds the views and one shared Handler, fills the list from MessageManager's cursor
 * and starts a fetch of newer messages. Every reply from fetch, delete or mark-read goes to that
 * Handler, which hides the progress bar and then either rebuilds the list or shows a toast.
 * Tapping a row opens MessageViewActivity and marks the message read, while the row's action
 * button opens a popup that deletes after a confirmation dialog. The activity keeps one open
 * cursor at a time, closing it on rebuild and on destroy.
 */
package com.welvavex.mobile.android.messages;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.amazon.android.Kiwi;
import com.welvavex.mobile.WelvavexException;
import com.welvavex.mobile.android.R;
import com.welvavex.mobile.android.WelvavexBaseActivity;
import com.welvavex.mobile.android.widgets.ActionBarItem;
import com.welvavex.mobile.android.widgets.PopupActionBar;

import java.text.DateFormat;
import java.util.Date;

public class MessageListActivity extends WelvavexBaseActivity
{


	private ListView messageListView;

	/**
	 * Cursor behind the current adapter; its column order (id, subject, from, timestamp, read,
	 * text) is what getView and launchMessageView index into.
	 */
	private Cursor messageCursor;

	/**
	 * Fallback sender label for rows whose from column is null, which MessageManager writes for
	 * system messages.
	 */
	private String messageFromString;
	
	MessageManager messageManager;

	private RelativeLayout noMessagesView;

	LinearLayout progressBar;

	private Handler handler;

	
	/************* Amazon Kiwi specific code ******************/
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Kiwi handles the result first; the base class sees it only when Kiwi returns false.
		if (!Kiwi.onActivityResult(this, requestCode, resultCode, data))
			super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// All activity setup, including super.onCreate, runs before Kiwi.onCreate.
		onCreateMessageListActivity(savedInstanceState);
		Kiwi.onCreate(this, true);
    }

    @Override
    public Dialog onCreateDialog(final int id) {
    	// A non-null dialog from Kiwi wins; otherwise the base class builds the dialog for this
    	// id.
    	final Dialog kiwiDialog = Kiwi.onCreateDialog(this, id);
    	if(kiwiDialog != null) {
    		return kiwiDialog;
    	} else {
    		return super.onCreateDialog(id);
    	}
    }
    
    
    
	
	public void onCreateMessageListActivity(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.messages);
		messageFromString = getString(R.string.message_from);
		messageManager = getBaseApplication().getMessageManager();

		noMessagesView = (RelativeLayout) findViewById(R.id.no_messages);
		noMessagesView.setVisibility(View.GONE);

		messageListView = (ListView) findViewById(R.id.message_list);

		// The handler hides it as soon as any reply arrives, success or failure.
		progressBar = (LinearLayout) findViewById(R.id.progress_bar);

		// Shared reply handler for fetch, delete and mark-read. An empty message or a
		// non-Exception obj means stored data changed, so the list is rebuilt. An Exception obj is
		// shown as a toast, with its own text only for WelvavexException.
		handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				progressBar.setVisibility(View.GONE);
				// Fetch replies carry what 0 or 1 (no new or some new messages), but only obj is
				// read, so both rebuild the list.
				if (msg.obj == null || (msg.obj instanceof Exception) == false)
				{
					setupListView();
				} else
				{
					if (msg.obj instanceof WelvavexException)
					{
						showToast( ((Exception) msg.obj).getMessage() );
					} else
					{
						showToast(R.string.errorUnexpected);
					}
				}

			}
		};

		// Shows what is already stored before the server fetch answers.
		setupListView();

		messageManager.fetchMessagesFromServer(handler);
	}
	
	@Override
	public void onResume()
	{
		onResumeMessageListActivity();
        Kiwi.onResume(this);
	}
	
	public void onResumeMessageListActivity()
	{
		super.onResume();
		// Rebuilding on resume picks up the read flag set while MessageViewActivity was in front.
		setupListView();
	}

	/**
	 * Since there may have been a change in the message that has been read, the
	 * cursor needs to be closed and then re-initialized, and a new adapter is
	 * set on the list.
	 */
	final void setupListView()
	{
		// close the message cursor instance before creating a new one
		if (messageCursor != null)
		{
			messageCursor.close();
		}
		messageCursor = messageManager.getMessageCursor();
		// An empty table shows the no-messages view instead of leaving a blank list.
		noMessagesView.setVisibility(messageCursor.getCount() == 0 ? View.VISIBLE : View.GONE);

		// The from/to mapping is only the adapter's default; getView below fills every field
		// itself from the cursor by column index.
		SimpleCursorAdapter messageAdapter = new SimpleCursorAdapter(this, R.layout.list_item_message, messageCursor, new String[] { MessageManager.SUBJECT, MessageManager.FROM }, new int[] { R.id.SubjectView, R.id.FromView })
		{
			@Override
			public View getView(final int position, View convertView, ViewGroup parent)
			{
				View view = convertView;
				if (convertView == null)
				{
					LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					view = vi.inflate(R.layout.list_item_message, null);
				}

				// The shared cursor is repositioned for each row, so all reads below refer to this
				// position.
				messageCursor.moveToPosition(position);
				
				TextView subjectView = (TextView) view.findViewById(R.id.SubjectView);
				// Column 4 is the read flag: 0 (unread) renders the subject bold, any other value
				// normal.
				if(messageCursor.getInt(4) == 0)
					subjectView.setTypeface(null, Typeface.BOLD);
				else
					subjectView.setTypeface(null, Typeface.NORMAL);
				subjectView.setText(messageCursor.getString(1));
				
				((TextView) view.findViewById(R.id.FromView)).setText(getFromString(messageCursor.getString(2)));

				// Stored timestamps are seconds, e.g. 1000 becomes 1,000,000 ms; ts is a long, so
				// the multiply cannot overflow int.
				long ts = messageCursor.getLong(3);
				Date date = new Date(ts * 1000);
				String formattedData = DateFormat.getDateInstance().format(date.getTime());
				((TextView) view.findViewById(R.id.DateView)).setText(formattedData);

				// Column 0 is the row id, captured now so the popup acts on this row even after
				// the cursor has moved.
				final int messageId = (int)messageCursor.getLong(0);
				ImageButton actionIconButton = (ImageButton)view.findViewById(R.id.QuickActionButton);
				actionIconButton.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View v) {
						showActionBar(v, messageId);						
					}
					
				});
				
				OnClickListener messageListener = new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// Captures the position, not the id; launchMessageView moves the cursor
						// back to it on tap.
						launchMessageView(position);
					}
				};
				view.setOnClickListener(messageListener);
				return view;
			}
		};
		messageListView.setAdapter(messageAdapter);
	}

	/**
	 * A fresh popup is built and anchored on the tapped button each time.
	 */
	private void showActionBar(View view, int messageId){
		final PopupActionBar actionBar = new PopupActionBar(view);
		addActionItems(actionBar,messageId);
		actionBar.show(view);
	}
	
	private void addActionItems(final PopupActionBar actionBar, final int messageId){
		 // Deletes the message after the user confirms.
		 actionBar.addActionItem(new ActionBarItem(R.drawable.icon_delete, "Delete", new ActionBarItem.ItemAction(){
			 @Override
			 public void action(PopupActionBar actionBar1){
				 AlertDialog.Builder builder = new AlertDialog.Builder(MessageListActivity.this);
				 // Deletion starts only from the positive button; the server reply then reaches
				 // the shared handler, which rebuilds the list.
				 builder.setMessage("     Confirm Deletion    ").setPositiveButton("Delete", new DialogInterface.OnClickListener(){
					 @Override
					 public void onClick(DialogInterface dialog, int which){
						 messageManager.deleteMessage(messageId, handler);
						 actionBar.dismiss();
					}
				 }).setNegativeButton("Don't Delete", new DialogInterface.OnClickListener(){
					 @Override
					 public void onClick(DialogInterface dialog, int which){
						 actionBar.dismiss();
					}
				 }).show();
			} 
		}));
	}
	
	private String getFromString(String fromString)
	{
		// A null from name becomes the message_from string; any other value is shown unchanged.
		return fromString == null ? messageFromString : fromString;
	}

	private void launchMessageView(int position)
	{
		// The cursor must sit on this row before its columns are copied into the intent.
		messageCursor.moveToPosition(position);

		int id = messageCursor.getInt(0);

		Intent messageViewIntent = new Intent(this, MessageViewActivity.class);

		messageViewIntent.putExtra(MessageManager.ID, id);
		messageViewIntent.putExtra(MessageManager.SUBJECT, messageCursor.getString(1));
		messageViewIntent.putExtra(MessageManager.FROM, getFromString(messageCursor.getString(2)));
		// Column 5 holds text only once a full message has been stored; when it is null or empty
		// MessageViewActivity fetches it.
		messageViewIntent.putExtra(MessageManager.TEXT, messageCursor.getString(5));

		startActivity(messageViewIntent);

		// Runs after the view is started; on success the local read flag is set and the shared
		// handler rebuilds the list.
		messageManager.markMessageRead(id, true, handler);
	}
	
	@Override
	public void onStart() {
		super.onStart();
        Kiwi.onStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
        Kiwi.onStop(this);
	}

	@Override
	public void onPause() {
		super.onPause();
        Kiwi.onPause(this);
	}

	@Override
	public void onDestroy() {
		onDestroyMessageListActivity();
        Kiwi.onDestroy(this);
	}
	
	public void onDestroyMessageListActivity()
	{
		// Closed before super.onDestroy so the last cursor opened by setupListView is released.
		if (messageCursor != null)
		{
			messageCursor.close();
		}
		super.onDestroy();
	}
	
	
}
