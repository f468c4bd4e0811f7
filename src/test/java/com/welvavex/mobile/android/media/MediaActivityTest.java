/*
 * One test walks the whole media path through activities built from each started intent. It starts
 * a trip and takes a photo through a camera intent whose output the shadow content resolver
 * serves. It then sees the photo in the trip gallery, stops and publishes the trip to the server
 * AppHost starts, deletes it locally, syncs it back through TripSyncService and opens its
 * downloaded photo. The other test builds a TripGalleryAdapter over a hand-made trip with a photo
 * point and an audio point, and checks the audio cell and setFilename. next links the screens
 * together, and jpeg makes the photo bytes.
 */
package com.welvavex.mobile.android.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;

import com.welvavex.allsport.AllSportApplication;
import com.welvavex.allsport.AppHost;
import com.welvavex.allsport.TripViewActivity;
import com.welvavex.allsport.map.R;
import com.welvavex.allsport.tripmanager.SQLiteTripManager;
import com.welvavex.mobile.android.service.TripSyncService;
import com.welvavex.outdoors.gpsapp.dao.Media;
import com.welvavex.outdoors.gpsapp.dao.PointOfInterest;
import com.welvavex.outdoors.gpsapp.dao.Trip;
import com.welvavex.outdoors.gpsapp.dao.TripManager;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MediaActivityTest {

	/**
	 * A photo taken while recording becomes a media point of the trip and shows in the gallery;
	 * publishing uploads it, and the gallery of the trip downloaded again shows it from the server.
	 */
	@Test
	public void photoOfTheRecordingTripGoesToTheServerAndBack() throws Exception {
		StandInServer server = AppHost.startServer();
		AppHost.setPosition(33.4484, -112.0740);
		Application app = RuntimeEnvironment.getApplication();
		Activity main = AppHost.launch().setup().get();
		// Drops the splash intent, so next(main) below gets the activity that the go button
		// starts.
		shadowOf(main).clearNextStartedActivities(); // the splash
		AppHost.register("hiker", "secret");
		main.findViewById(R.id.goButton).performClick();
		Activity center = next(main);
		center.findViewById(R.id.new_button).performClick();
		TripViewActivity tripView = (TripViewActivity) next(center);
		// The trip is started before capturing, as the photo is expected to become a point of the
		// current trip.
		tripView.findViewById(R.id.menu_start_button).performClick();

		tripView.findViewById(R.id.menu_capture_button).performClick();
		MediaActivity media = (MediaActivity) next(tripView);
		media.findViewById(R.id.menu_take_photo_button).performClick();
		Intent camera = shadowOf(media).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// the camera app writes the photo where it was asked to and answers without data
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		byte[] photo = jpeg(800, 600);
		shadowOf(app.getContentResolver()).registerInputStreamSupplier(output, () -> new ByteArrayInputStream(photo));
		// A result with null data matches a camera that wrote to EXTRA_OUTPUT, so the app has to
		// read the photo from the output URI.
		shadowOf(media).receiveResult(camera, Activity.RESULT_OK, null);
		assertTrue(media.isFinishing());
		assertEquals(1, ((AllSportApplication) app).getCurrentTrip().getPoints().size());

		tripView.findViewById(R.id.menu_capture_button).performClick();
		media = (MediaActivity) next(tripView);
		media.findViewById(R.id.menu_gallery_button).performClick();
		Activity gallery = next(media);
		Gallery items = gallery.findViewById(R.id.media_gallery);
		assertEquals(1, items.getAdapter().getCount());
		items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
		// Clicking the only gallery item must start an intent that views the same URI the camera
		// was given.
		assertEquals(output, shadowOf(gallery).getNextStartedActivity().getData());

		// stop, save and publish: the trip goes to the server with its photo
		Trip trip = ((AllSportApplication) app).getCurrentTrip();
		tripView.findViewById(R.id.menu_stop_button).performClick();
		// Three dialogs in turn: confirm the stop, then OK, then send. Each is the dialog AppHost
		// reports as showing at that moment, so the order of these clicks matters.
		AppHost.showingDialog().findViewById(R.id.button_positive).performClick();
		AppHost.showingDialog().findViewById(R.id.ButtonOk).performClick();
		AppHost.showingDialog().findViewById(R.id.button_send).performClick();
		String uploaded = app.getString(R.string.trip_uploaded);
		// Waits up to 30000 for the trip_uploaded toast, which marks the upload as done.
		assertTrue(AppHost.runUntil(() -> uploaded.equals(ShadowToast.getTextOfLatestToast()), 30000));

		// the phone loses the trip; a sync lists it again and a tap on it downloads it
		((SQLiteTripManager) TripManager.getInstance()).deleteTrip(trip.getId());
		center.findViewById(R.id.MyRunsButton).performClick();
		center.findViewById(R.id.sync_button).performClick();
		// The shadow application records the service start but does not run it, so the service is
		// built from that intent and its start command is run by hand.
		Robolectric.buildService(TripSyncService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		// the service ends once the list has been told to refresh
		assertTrue(AppHost.runUntil(() -> !TripSyncService.isRunning(), 30000));
		// Idles the main looper so the list refresh that was posted is applied before the adapter
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = center.findViewById(R.id.MyRunsView).findViewById(R.id.TripList);
		assertEquals(1, list.getAdapter().getCount());
		list.getAdapter().getView(0, null, list).performClick();
		// The tap downloads the trip before the review starts, so the test waits for a started
		// activity instead of reading one at once.
		assertTrue(AppHost.runUntil(() -> shadowOf(center).peekNextStartedActivity() != null, 30000));
		Activity review = next(center);
		review.findViewById(R.id.menu_media_gallery_button).performClick();
		Activity downloaded = next(review);
		items = downloaded.findViewById(R.id.media_gallery);
		assertEquals(1, items.getAdapter().getCount());
		ImageView thumbnail = (ImageView) items.getAdapter().getView(0, null, items);
		assertEquals(97, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth());
		items.performItemClick(thumbnail, 0, 0);
		assertTrue(AppHost.runUntil(() -> shadowOf(downloaded).peekNextStartedActivity() != null, 30000));
		Intent viewer = shadowOf(downloaded).getNextStartedActivity();
		assertEquals("image/*", viewer.getType());
		// The viewer's file is 640 pixels wide against the 800 of the photo taken, so it is the
		// copy from the server and not the local one.
		assertEquals(640, ImageIO.read(new File(viewer.getData().getPath())).getWidth());
		server.stop();
	}

	/** In a gallery mixing a camera photo and a recorded clip, the clip shows its audio thumbnail and takes its downloaded file name. */
	@Test
	public void galleryMixingCameraPhotoAndRecordedClipFindsTheClip() {
		// The photo points to a content URI, while the clip has only a type and no file.
		Trip trip = new Trip();
		PointOfInterest photo = new PointOfInterest(), clip = new PointOfInterest();
		photo.setMedia(new Media("content://media/external/images/media/5", Media.TYPE_PHOTO));
		clip.setMedia(new Media(Media.TYPE_AUDIO));
		trip.getPoints().addElement(photo);
		trip.getPoints().addElement(clip);
		TripGalleryAdapter gallery = new TripGalleryAdapter(RuntimeEnvironment.getApplication(), trip);
		// Position 1 is the clip; a null parent is enough to build this cell.
		ImageView thumbnail = (ImageView) gallery.getView(1, null, null);
		assertEquals(R.drawable.thumbnail_audio, shadowOf(thumbnail.getDrawable()).getCreatedFromResId());
		// setFilename at position 1 writes to the clip's media, the second point added.
		gallery.setFilename(1, "clip.3gp");
		assertEquals("clip.3gp", clip.getMedia().getFilename());
	}

	/** The activity the given one started last, created as Android would. */
	private static Activity next(Activity from) throws Exception {
		// Takes the next started intent and fails with the starting class's name if there is none.
		// It then builds and sets up the activity class that the intent's component names.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
				intent).setup().get();
	}

	private static byte[] jpeg(int width, int height) throws Exception {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Red grows with x and green with y, from 0 to 254, while blue stays at 0x40; for
				// example, x = 400 of 800 gives red 400·255/800 = 127. The gradient keeps the JPEG
				// from being a single flat colour.
				image.setRGB(x, y, x * 255 / width << 16 | y * 255 / height << 8 | 0x40);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// ImageIO writes the JPEG into memory; these bytes are what the content resolver hands out
		// for the camera's output URI.
		ImageIO.write(image, "jpeg", out);
		return out.toByteArray();
	}
}
