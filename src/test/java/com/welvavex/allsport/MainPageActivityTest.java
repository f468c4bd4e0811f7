package com.welvavex.allsport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welvavex.allsport.map.R;
import com.welvavex.mobile.vending.licensing.dialogs.LVLDialog;
import com.welvavex.outdoors.gpsapp.mapping.Location;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MainPageActivityTest {

	private StandInServer server;
	private MainPageActivity page;

	@Before
	public void startFromLauncher() throws Exception {
		server = AppHost.startServer();
		AppHost.setPosition(33.4484, -112.0740); // Phoenix
		page = AppHost.launch().setup().get();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private String text(int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	/**
	 * The whole page in one run: the app keeps its start-up in static fields, so a second start in
	 * the same JVM would not start it again.
	 */
	@Test
	public void listsTheSportsRefusesTheLicenceShowsTheWeatherOfThePlaceAndAsksBeforeClosing() throws Exception {
		Adapter carousel = ((AdapterView<?>) page.findViewById(R.id.Gallery01)).getAdapter();
		assertEquals(page.getResources().getIntArray(R.array.activity_id).length, carousel.getCount());

		assertTrue(AppHost.runUntil(() -> text(R.id.locationText).equals("Phoenix, AZ")
				&& text(R.id.temperatureText).endsWith("°F"), 10000));
		// the server's condition codes name the weather and pick its icon: 32 is Sunny, 16 Snow, 26 Cloudy
		String[] names = page.getResources().getStringArray(R.array.weather_condition);
		Drawable icons = page.getResources().getDrawable(R.drawable.weather_condition);
		icons.setLevel(26);
		assertEquals(List.of("Sunny", "Snow", "Cloudy", R.drawable.weather_cloudy),
				List.of(names[32], names[16], names[26], shadowOf(icons.getCurrent()).getCreatedFromResId()));
		boolean licenceDialog = false;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			licenceDialog |= dialog instanceof LVLDialog && dialog.isShowing();
		}
		assertTrue("the licence check refuses and says so", licenceDialog);

		// a place found by name becomes the forecast location
		page.findViewById(R.id.change_location).performClick();
		Dialog search = ShadowDialog.getLatestDialog();
		((EditText) search.findViewById(R.id.find_location_entry)).setText("Denver");
		search.findViewById(R.id.search_button).performClick();
		assertTrue(AppHost.runUntil(() -> text(R.id.locationText).equals("Denver, CO"), 10000));
		// a place known only by its district, or only by its town, shows just that name
		Location district = new Location();
		district.setAdminDistrict("CO");
		Location town = new Location();
		town.setLocality("Boulder");
		assertEquals(List.of("CO", "Boulder"), List.of(district.getDisplayString(), town.getDisplayString()));

		// help lists its pages; the user guide is the help screen
		page.findViewById(R.id.menu_help_button).performClick();
		ListView help = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		assertEquals(page.getResources().getStringArray(R.array.help_menu_items).length, help.getCount());
		help.performItemClick(help.getChildAt(4), 4, 4);
		Intent guide = AppHost.nextStarted(page, HelpActivity.class);
		assertTrue(guide != null && !Robolectric.buildActivity(HelpActivity.class, guide).setup().get().isFinishing());

		// back asks before the app closes
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(confirm.isShowing() && !page.isFinishing());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.run(100);
		assertTrue(page.isFinishing());
	}
}
