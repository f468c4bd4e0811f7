package com.welvavex.allsport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;

import com.amazon.android.Kiwi;
import com.welvavex.allsport.map.R;
import com.welvavex.mobile.vending.licensing.dialogs.LVLDialog;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = AllSportAmazonApplication.class)
public class MainPageAmazonActivityTest {

	private static MainPageAmazonActivity start(Application app) {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setComponent(new ComponentName(app, MainPageAmazonActivity.class));
		return Robolectric.buildActivity(MainPageAmazonActivity.class, launch).setup().get();
	}

	/** Test code alone switches the app-store stand-in to paid. */
	private static void storeSaysPaid() throws Exception {
		Field purchased = Kiwi.class.getDeclaredField("purchased");
		purchased.setAccessible(true);
		purchased.setBoolean(null, true);
	}

	@Test
	public void theStoreClosesAnUnpaidCopyAndAPaidOneShowsTheMainPageWithoutLicenceDialogs() throws Exception {
		StandInServer server = AppHost.startServer();
		Application app = RuntimeEnvironment.getApplication();
		app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.amazon.venezia");

		MainPageAmazonActivity unpaid = start(app);
		AlertDialog refusal = null;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof AlertDialog && dialog.isShowing()) {
				refusal = (AlertDialog) dialog;
			}
		}
		refusal.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.run(100);
		assertTrue(unpaid.isFinishing());

		storeSaysPaid();
		int shownBefore = ShadowDialog.getShownDialogs().size();
		MainPageAmazonActivity paid = start(app);
		AppHost.run(1000);
		assertFalse(paid.isFinishing());
		assertEquals(app.getResources().getIntArray(R.array.activity_id).length,
				((android.widget.AdapterView<?>) paid.findViewById(R.id.Gallery01)).getAdapter().getCount());
		for (Dialog dialog : ShadowDialog.getShownDialogs().subList(shownBefore, ShadowDialog.getShownDialogs().size())) {
			assertFalse("no licence dialog", dialog instanceof LVLDialog || dialog instanceof AlertDialog);
		}
		server.stop();
	}
}
