package com.welvavex.outdoors.gpsapp.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;

import com.welvavex.allsport.AppHost;
import com.welvavex.mobile.Application;
import com.welvavex.mobile.network.Serialization;
import com.welvavex.mobile.util.ObjectInputStream;
import com.welvavex.mobile.util.PositionalInputStream;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MediaTest {

	/** On Android a downloaded media leaves the server's file name out, and reads the fields after it in step. */
	@Test
	public void androidDownloadSkipsTheFileNameAndReadsWhatFollows() throws Exception {
		Media sent = new Media("clip.3gp", Media.TYPE_VIDEO);
		sent.setServerId(7);
		sent.setSize(12345);
		sent.setYouTubeMediaID("yt42");
		ObjectInputStream in = new ObjectInputStream(new PositionalInputStream(sent.serialize(true)));
		assertEquals(Serialization.TYPE_MEDIA, in.read());
		Media got = Media.deserialize(in, false);
		assertNull(got.getFilename());
		assertEquals(12345, got.getSize());
		assertEquals("yt42", got.getYouTubeMediaID());
	}

	/** A media picked from the gallery is read to its end, though its stream reports nothing available. */
	@Test
	public void contentMediaIsReadToItsEnd() throws Exception {
		AppHost.launch().create();
		Uri picked = Uri.parse("content://media/external/images/media/5");
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(picked,
				() -> new FilterInputStream(new ByteArrayInputStream(new byte[10])) {
					public int available() {
						return 0;
					}
				});
		assertEquals(10, Application.getPlatformProvider().getFile(picked.toString()).length);
	}
}
