package com.welvavex.mobile.android.utilities;

import android.app.Activity;
import android.net.Uri;

import com.google.gdata.client.youtube.YouTubeService;
import com.google.gdata.data.media.MediaFileSource;
import com.google.gdata.data.media.mediarss.MediaTitle;
import com.google.gdata.data.youtube.VideoEntry;
import com.google.gdata.util.ServiceException;
import com.welvavex.mobile.config.ConfigurationManager;
import com.welvavex.mobile.debug.Debug;

import java.io.File;
import java.io.IOException;
import java.net.URL;

/**
 * Logs in to YouTube and uploads videos there through the GData YouTube API, with the account
 * in ConfigurationManager.youtubeUserName and youtubePassword. The service is reached under
 * "/youtube" on the host that ConfigurationManager.serverUrl names.
 */
public class AndroidYoutubeUploadHelper {
	private static final String APPLICATION_NAME = "Welvavex-AllSport";
	private static final String SERVICE_NAME = "youtube";
	/** The app records its videos as 3GPP. */
	private static final String VIDEO_TYPE = "video/3gpp";

	private static String getServiceUrl() {
		return "http://" + ConfigurationManager.serverUrl.get() + "/youtube";
	}

	private static YouTubeService createService() throws IOException {
		// The protected constructor is the one that takes the address the login goes to.
		return new YouTubeService(APPLICATION_NAME, null, new URL(getServiceUrl())) {
		};
	}

	/**
	 * Logs in with the stored YouTube account.
	 * 
	 * @return the login token, or null if no account is stored or the login fails
	 */
	public static String authenticate() {
		if (ConfigurationManager.youtubeUserName.isEmpty() || ConfigurationManager.youtubePassword.isEmpty()) {
			return null;
		}
		try {
			return createService().getAuthToken(ConfigurationManager.youtubeUserName.get(),
					ConfigurationManager.youtubePassword.get(), null, null, SERVICE_NAME, APPLICATION_NAME);
		} catch (ServiceException e) {
			Debug.debugWrite("YouTube login failed: " + e);
		} catch (IOException e) {
			Debug.debugWrite("YouTube login failed: " + e);
		}
		return null;
	}

	/**
	 * Uploads a video to the uploads of a YouTube user, logged in with the stored account.
	 * 
	 * @param path the video file
	 * @param user the YouTube user whose uploads receive the video
	 * @param activity the screen the upload runs for
	 * @return the id of the new video entry, which ends in "video:" and the video id; null if
	 *         the login or the upload fails
	 */
	public static String upload(String path, String user, Activity activity) {
		String token = authenticate();
		if (token == null) {
			return null;
		}
		try {
			YouTubeService service = createService();
			service.setUserToken(token);
			File file = new File(path);
			VideoEntry entry = new VideoEntry();
			MediaTitle title = new MediaTitle();
			title.setPlainTextContent(file.getName());
			entry.getOrCreateMediaGroup().setTitle(title);
			entry.setMediaSource(new MediaFileSource(file, VIDEO_TYPE));
			URL uploads = new URL(getServiceUrl() + "/feeds/api/users/" + Uri.encode(user) + "/uploads");
			return service.insert(uploads, entry).getId();
		} catch (ServiceException e) {
			Debug.debugWrite("YouTube upload failed: " + e);
		} catch (IOException e) {
			Debug.debugWrite("YouTube upload failed: " + e);
		}
		return null;
	}
}
