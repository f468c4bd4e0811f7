/*
 * Covers the interval program editor, reached through the "intervals" tool. The first scenario
 * shows that the tool needs a login, and that a saved time trigger can later be chosen as the
 * auto-lap program in a trip's laps tab. The second shows that a fractional minute survives
 * rebuilding the rows and that a deleted trigger stays deleted. Program lists come up as
 * AlertDialogs, and choose clicks an item in whichever dialog is showing. Saved programs are read
 * back from the SQLite profile manager, keyed by the logged-in user's profile id.
 */
package com.welvavex.allsport.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.welvavex.allsport.ActivityCenterActivity;
import com.welvavex.allsport.AllSportApplication;
import com.welvavex.allsport.AppHost;
import com.welvavex.allsport.TripViewActivity;
import com.welvavex.allsport.map.R;
import com.welvavex.mobile.android.login.RegisterActivity;
import com.welvavex.mobile.android.user.SQLiteUserProfileManager;
import com.welvavex.mobile.config.ConfigurationManager;
import com.welvavex.outdoors.gpsapp.dao.ProgramTrigger;
import com.welvavex.outdoors.gpsapp.init.UserProfileManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ProgramEditActivityTest {

	private StandInServer server;

	@Before
	public void startServer() throws Exception {
		server = AppHost.startServer();
		// Each scenario starts a server and sets a device position before any activity is built.
		AppHost.setPosition(33.4484, -112.0740);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private static void choose(int position) {
		// Whichever AlertDialog is showing at the time of the call is used, so a call must follow
		// the step that opens the list.
		ListView list = ((AlertDialog) AppHost.showingDialog()).getListView();
		list.performItemClick(null, position, position);
	}

	@Test
	public void intervalsNeedALoginAndASavedProgramIsOfferedInTheLapsTab() throws Exception {
		ActivityCenterActivity center = Robolectric.buildActivity(ActivityCenterActivity.class).setup().get();
		// Without a login the tool gives no intent and shows the not-logged-in toast.
		assertNull(ToolsTest.tool(center, R.string.intervals));
		assertEquals(center.getString(R.string.error_not_logged_in), ShadowToast.getTextOfLatestToast());

		// an account made on the server, with its local profile
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		((EditText) register.findViewById(R.id.edit_username)).setText("intervals");
		((EditText) register.findViewById(R.id.edit_password)).setText("secret");
		((EditText) register.findViewById(R.id.edit_password_confirm)).setText("secret");
		register.findViewById(R.id.login_button).performClick();
		assertTrue(AppHost.runUntil(register::isFinishing, 10000));
		SQLiteUserProfileManager profiles = (SQLiteUserProfileManager) UserProfileManager.getInstance();
		assertTrue(profiles.getIdForUser(ConfigurationManager.userId.get()) != -1);

		Intent edit = ToolsTest.tool(center, R.string.intervals);
		ProgramEditActivity editor = Robolectric.buildActivity(ProgramEditActivity.class, edit).setup().get();
		ListView programs = ((AlertDialog) AppHost.showingDialog()).getListView();
		assertEquals(editor.getString(R.string.new_program),
				programs.getAdapter().getItem(programs.getCount() - 1));
		choose(programs.getCount() - 1);
		((EditText) editor.findViewById(R.id.nameField)).setText("Hills");
		View row = ((ViewGroup) editor.findViewById(R.id.trigger_list)).getChildAt(0);
		((Spinner) row.findViewById(R.id.typeSpinner)).setSelection(1);
		((EditText) row.findViewById(R.id.valueField)).setText("2");
		editor.findViewById(R.id.ButtonSave).performClick();
		assertEquals(editor.getString(R.string.program_saved), ShadowToast.getTextOfLatestToast());
		assertTrue(editor.isFinishing());
		Cursor saved = profiles.getProgramList(profiles.getIdForUser(ConfigurationManager.userId.get()));
		// The newly saved program is read from the last row of the user's program list, with its
		// id in column 0.
		assertTrue(saved.moveToLast());
		ProgramTrigger trigger = (ProgramTrigger) profiles.getProgram(saved.getLong(0)).getTriggers().elementAt(0);
		saved.close();
		assertEquals(ProgramTrigger.TIME_TRIGGER, trigger.getTriggerType());
		assertEquals(120, trigger.getTriggerValue());

		center.findViewById(R.id.new_button).performClick();
		TripViewActivity view = Robolectric.buildActivity(TripViewActivity.class,
				AppHost.nextStarted(center, TripViewActivity.class)).setup().get();
		view.findViewById(R.id.LapsButton).performClick();
		view.findViewById(R.id.AutoLapButton).performClick();
		ListView offered = ((AlertDialog) AppHost.showingDialog()).getListView();
		int last = offered.getCount() - 1;
		// The auto-lap list offers the saved program last, under its name.
		assertEquals("Hills", offered.getAdapter().getItem(last).toString());
		choose(last);
		assertEquals("Hills", ((Button) view.findViewById(R.id.AutoLapButton)).getText().toString());
		AllSportApplication app = (AllSportApplication) view.getApplication();
		// Choosing the program both relabels the auto-lap button and starts the recorder running
		// it.
		assertTrue(app.getActivityRecorder().isRunningProgram());
		assertEquals("Hills", app.getActivityRecorder().getProgramName());
	}

	/** A 2.5 minute trigger is saved as 150 seconds after the rows are rebuilt; a deleted trigger stays deleted. */
	@Test
	public void aFractionalMinuteIsKeptAndADeletedTriggerStaysDeleted() throws Exception {
		AppHost.register("laps", "secret");
		ActivityCenterActivity center = Robolectric.buildActivity(ActivityCenterActivity.class).setup().get();
		ProgramEditActivity editor = Robolectric.buildActivity(ProgramEditActivity.class,
				ToolsTest.tool(center, R.string.intervals)).setup().get();
		choose(((AlertDialog) AppHost.showingDialog()).getListView().getCount() - 1);
		View row = ((ViewGroup) editor.findViewById(R.id.trigger_list)).getChildAt(0);
		((Spinner) row.findViewById(R.id.typeSpinner)).setSelection(1);
		((EditText) row.findViewById(R.id.valueField)).setText("2.5");
		// Adding a second trigger rebuilds the rows before the save, which is the point where the
		// fractional value must survive.
		editor.findViewById(R.id.ButtonAdd).performClick();
		editor.findViewById(R.id.ButtonSave).performClick();
		SQLiteUserProfileManager profiles = (SQLiteUserProfileManager) UserProfileManager.getInstance();
		Cursor saved = profiles.getProgramList(profiles.getIdForUser(ConfigurationManager.userId.get()));
		assertTrue(saved.moveToLast());
		long id = saved.getLong(0);
		saved.close();
		assertEquals(150, ((ProgramTrigger) profiles.getProgram(id).getTriggers().elementAt(0)).getTriggerValue());

		editor = Robolectric.buildActivity(ProgramEditActivity.class, ToolsTest.tool(center, R.string.intervals)).setup().get();
		// With "new program" last, the entry before it is the program just saved.
		choose(((AlertDialog) AppHost.showingDialog()).getListView().getCount() - 2);
		((ViewGroup) editor.findViewById(R.id.trigger_list)).getChildAt(1).findViewById(R.id.ButtonDelete).performClick();
		editor.findViewById(R.id.ButtonSave).performClick();
		assertEquals(1, profiles.getProgram(id).getTriggers().size());
	}
}
