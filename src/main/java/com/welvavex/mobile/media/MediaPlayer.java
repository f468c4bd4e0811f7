package com.welvavex.mobile.media;

/**
 * Plays the app's sounds and tones; PlatformProvider.getMediaPlayer hands out the platform's
 * one.
 */
public interface MediaPlayer {

	public void playGpsFoundTone();

	public void playGpsLostTone();

	public void playHighTone();

	public void playLowTone();

	public void playNotificationTone();

	/**
	 * @param tone
	 *            the note
	 * @param duration
	 *            in milliseconds
	 * @param volume
	 *            0 to 100
	 */
	public void startPlayingTone(int tone, int duration, int volume);

	/**
	 * @param toneSequence
	 *            a tone sequence to play
	 */
	public void startPlayingTone(byte[] toneSequence);

	/**
	 * @return the content type recorded audio is encoded in
	 */
	public String getEncodingContentType();
}
