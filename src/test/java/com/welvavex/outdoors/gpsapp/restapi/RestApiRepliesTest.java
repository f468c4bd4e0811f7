package com.welvavex.outdoors.gpsapp.restapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import com.welvavex.allsport.AppHost;
import com.welvavex.mobile.network.restapi.GetMessage;
import com.welvavex.mobile.network.restapi.PrivateMessage;
import com.welvavex.outdoors.gpsapp.dao.Media;
import com.welvavex.outdoors.gpsapp.dao.PointOfInterest;
import com.welvavex.outdoors.gpsapp.dao.Trip;
import com.welvavex.outdoors.gpsapp.dao.TripTest;

import java.io.IOException;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RestApiRepliesTest {

	/** A reply cut short fails the call, and the caller's trip, point, media and message keep no half-read data. */
	@Test
	public void cutShortReplyFailsTheCall() throws Exception {
		AppHost.launch().create();
		Trip trip = TripTest.sampleTrip();
		byte[] full = trip.serialize(false);
		byte[] tripReply = Arrays.copyOf(full, full.length / 2);
		byte[] idReply = { 0, 0, 0, 0, 8, 0, 0, 0, 1, 0, 0 }; // an id reply cut after two of the id's four bytes

		assertThrows(IOException.class, () -> new GetTrip(null, 5).processData(tripReply));
		SynchronizedSave save = new SynchronizedSave(null, trip);
		assertThrows(IOException.class, () -> save.processData(tripReply));
		assertSame(trip, save.getTrip());
		PointOfInterest poi = new PointOfInterest(33.45, -112.07, 300);
		assertThrows(IOException.class, () -> new AddPoi(null, poi, 5, -1).processData(idReply));
		assertEquals(-1, poi.getServerId());
		Media media = new Media("IMG_1.jpg", Media.TYPE_PHOTO);
		assertThrows(IOException.class, () -> new AddMedia(null, media, 5).processData(idReply));
		assertEquals(-1, media.getServerId());

		PrivateMessage sent = new PrivateMessage();
		sent.setSubject("Saturday");
		sent.setMessageText("Meet at the north gate");
		byte[] message = sent.serialize();
		var get = new GetMessage(null, 9, false, false) {
			@Override
			protected void processData(byte[] data) throws Exception { // reachable from this package
				super.processData(data);
			}
		};
		assertThrows(IOException.class, () -> get.processData(Arrays.copyOf(message, message.length / 2)));
		assertNull(get.getPrivateMessage());
	}
}
