package com.welvavex.outdoors.gpsapp.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.welvavex.mobile.network.Serialization;
import com.welvavex.mobile.util.ObjectInputStream;
import com.welvavex.mobile.util.PositionalInputStream;

import org.junit.Test;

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
}
