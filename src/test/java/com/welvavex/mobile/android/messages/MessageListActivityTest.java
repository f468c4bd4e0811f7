package com.welvavex.mobile.android.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welvavex.allsport.AppHost;
import com.welvavex.mobile.android.R;
import com.welvavex.mobile.android.login.RegisterActivity;
import com.welvavex.mobile.network.restapi.GetMessageList;
import com.welvavex.mobile.network.restapi.PrivateMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

/**
 * The messages job: the list the main page's messages button opens once logged in, against the
 * stand-in server's messages.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageListActivityTest {

	@Test
	public void listsOpensAndDeletesTheServersMessages() throws Exception {
		StandInServer server = AppHost.startServer();
		Application app = RuntimeEnvironment.getApplication();
		// the account, made with the screen the main page's "Create account" opens
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class,
				new Intent(app, RegisterActivity.class)).setup().get();
		((EditText) register.findViewById(R.id.edit_username)).setText("reader");
		((EditText) register.findViewById(R.id.edit_password)).setText("secret");
		((EditText) register.findViewById(R.id.edit_password_confirm)).setText("secret");
		register.findViewById(R.id.login_button).performClick();
		assertTrue(AppHost.runUntil(register::isFinishing, 10000));

		MessageListActivity list = Robolectric.buildActivity(MessageListActivity.class,
				new Intent(app, MessageListActivity.class)).setup().get();
		final ListView rows = (ListView) list.findViewById(R.id.message_list);
		assertTrue(AppHost.runUntil(() -> rows.getAdapter().getCount() == 3, 10000));
		assertEquals(Arrays.asList("Welcome", "Share your trips", "Interval programs"), subjects(rows));
		assertEquals(Typeface.BOLD, subject(rows, 0).getTypeface().getStyle());

		row(rows, 0).performClick();
		Intent opened = shadowOf(list).getNextStartedActivity();
		MessageViewActivity view = Robolectric.buildActivity(MessageViewActivity.class, opened).setup().get();
		final WebView text = (WebView) view.findViewById(R.id.MessageView);
		assertTrue(AppHost.runUntil(text::isShown, 10000));
		assertTrue(shadowOf(text).getLastLoadDataWithBaseURL().data.startsWith("Record your runs and rides"));
		assertTrue(AppHost.runUntil(() -> subject(rows, 0).getTypeface() == null
				|| subject(rows, 0).getTypeface().getStyle() == Typeface.NORMAL, 10000));
		assertEquals(Arrays.asList(2, 3), ids(AppHost.call(l -> new GetMessageList(l, true, null, false))));

		row(rows, 1).findViewById(R.id.QuickActionButton).performClick();
		ViewGroup actions = (ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView()
				.findViewById(R.id.ActionsView);
		actions.getChildAt(0).findViewById(R.id.ActionImage).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppHost.runUntil(() -> rows.getAdapter().getCount() == 2, 10000));
		assertEquals(Arrays.asList("Welcome", "Interval programs"), subjects(rows));
		assertEquals(Arrays.asList(1, 3), ids(AppHost.call(l -> new GetMessageList(l, false, null, false))));
		server.stop();
	}

	private static View row(ListView rows, int position) {
		return rows.getAdapter().getView(position, null, rows);
	}

	private static TextView subject(ListView rows, int position) {
		return (TextView) row(rows, position).findViewById(R.id.SubjectView);
	}

	private static List<String> subjects(ListView rows) {
		List<String> subjects = new ArrayList<String>();
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			subjects.add(subject(rows, i).getText().toString());
		}
		return subjects;
	}

	private static List<Integer> ids(GetMessageList call) {
		List<Integer> ids = new ArrayList<Integer>();
		for (Object message : call.getMessageList()) {
			ids.add(((PrivateMessage) message).getMessageID());
		}
		return ids;
	}
}
