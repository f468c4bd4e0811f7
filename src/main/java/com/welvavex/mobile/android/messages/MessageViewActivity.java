/*
 * Shows one message, taking the subject and sender from the intent extras and rendering the body
 * as HTML in a WebView. When the intent has no text, it asks MessageManager to fetch the full
 * message, which stores it locally. On the Handler's reply it reads the stored row back and
 * displays its text. Lifecycle callbacks run the base class and are also forwarded to Kiwi.
 */
package com.welvavex.mobile.android.messages;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amazon.android.Kiwi;
import com.welvavex.mobile.android.R;
import com.welvavex.mobile.android.WelvavexBaseActivity;
import com.welvavex.mobile.network.restapi.PrivateMessage;

public class MessageViewActivity extends WelvavexBaseActivity
{

	private WebView messageView;

	int id;

	MessageManager messageManager;

	/**
	 * Called once the body is known; hides the spinner and reveals the WebView.
	 */
	final void updateMessageView(String text)
	{
		ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		progressBar.setVisibility(View.GONE);

		messageView.setVisibility(View.VISIBLE);
		// With a null base URL and MIME type, the text is loaded as HTML in UTF-8.
		messageView.loadDataWithBaseURL(null, text, null, "utf-8", null);
	}

	
	/************* Amazon Kiwi specific code ******************/
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		if (!Kiwi.onActivityResult(this, requestCode, resultCode, data))
			super.onActivityResult(requestCode, resultCode, data);
	}
	
    @Override
	public void onCreate(Bundle savedInstanceState)
	{
		onCreateMessageViewActivity(savedInstanceState);
        Kiwi.onCreate(this, true);
	}

	@Override
	public Dialog onCreateDialog(final int id) {
		final Dialog kiwiDialog = Kiwi.onCreateDialog(this, id);
		if(kiwiDialog != null) {
			return kiwiDialog;
		} else {
			return super.onCreateDialog(id);
		}
	}
	
	public void onCreateMessageViewActivity(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.message_detail);

		messageView = (WebView) findViewById(R.id.MessageView);
		messageView.setBackgroundColor(Color.TRANSPARENT);

		Bundle bundle = getIntent().getExtras();

		// Without an id extra nothing is filled in and the spinner stays up.
		if (bundle != null && bundle.containsKey(MessageManager.ID))
		{
			id = bundle.getInt(MessageManager.ID);
			((TextView) findViewById(R.id.SubjectView)).setText(bundle.getString(MessageManager.SUBJECT));
			((TextView) findViewById(R.id.FromView)).setText(bundle.getString(MessageManager.FROM));
			String text = bundle.getString(MessageManager.TEXT);
			// MessageListActivity passes null text for messages stored only as headers.
			if (text == null || text.length() == 0)
			{
				messageManager = getBaseApplication().getMessageManager();
				messageManager.getMessage(id, new Handler()
				{
					@Override
					public void handleMessage(Message msg)
					{
						// Runs on success and failure alike; either way the body is read from the
						// local row for this id.
						PrivateMessage message = messageManager.getMessage(id);
						updateMessageView(message.getMessageText());
					}
				});
			} else
			{
				updateMessageView(text);
			}
		}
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
	public void onResume() {
		super.onResume();
        Kiwi.onResume(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
        Kiwi.onDestroy(this);
	}


	
}
