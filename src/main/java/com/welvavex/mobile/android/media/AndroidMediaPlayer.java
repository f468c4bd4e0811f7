/*
 * Plays audio clips through one reused Android MediaPlayer and short tones through throwaway
 * players. play writes the given bytes to a fixed file in external storage and then plays that
 * file. Each tone method builds a new player from a raw resource ID held in a static field, and a
 * shared completion listener releases it. The fields lap, gps_in and gps_out start at -1, and the
 * matching tone methods play nothing until some code assigns them.
 */
package com.welvavex.mobile.android.media;

import android.os.Environment;

import com.welvavex.mobile.Application;
import com.welvavex.mobile.android.file.FileUtils;
import com.welvavex.mobile.android.ui.AndroidApplicationContainer;
import com.welvavex.mobile.android.utilities.TLog;
import com.welvavex.mobile.debug.Debug;
import com.welvavex.mobile.media.MediaException;
import com.welvavex.mobile.media.MediaPlayer;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AndroidMediaPlayer implements MediaPlayer {	
	private static final String FILENAME = "/audioReplay.3gpp";
	
	/**
	 * Shared by every tone player, so each one is released when it finishes without this class
	 * keeping a reference to it.
	 */
	private static final android.media.MediaPlayer.OnCompletionListener RELEASE_ON_COMPLETION =
		new android.media.MediaPlayer.OnCompletionListener() {
			public void onCompletion(android.media.MediaPlayer p) {
				p.release();
			}
		};
	
	private boolean supportsPhotos = true;
	private boolean supportsAudioClips = true;
	private boolean supportsVideo = true;
	
	private android.media.MediaPlayer mp=null;	//android default media player
	public static int lap = -1;
	public static int gps_out = -1;
	public static int gps_in = -1;
	
	
	private String encodingString = "";
	/**
	 * Default returned by getEncodingContentType until setEncodingContentType replaces it.
	 */
	private String encodingContentType = "audio/gpp";

	public void close() {
		if(mp!=null)
			mp.release();
	}

	public String getEncodingContentType() {
		return encodingContentType;
	}

	public String getEncodingString() {
		return encodingString;
	}

	public boolean isPlaying() {
		// False before the first play, since mp is only created there.
		return mp!=null && mp.isPlaying();
	}

	public void play(byte[] song, int volume, String type) throws MediaException {
		
		
		try{
			if (mp==null){
				Debug.debugWrite("AMP.play() mp is null, creating a new one");
				mp=new android.media.MediaPlayer();
			}
			BufferedOutputStream out;
		
			String fullfname = Environment.getExternalStorageDirectory().getAbsolutePath() 
				+ AndroidMediaPlayer.FILENAME;
			
			// When the storage check fails, nothing is written or played and no exception reaches
			// the caller.
			if (FileUtils.sdcardAvail(new StringBuffer(), new StringBuffer())){	//write to the sdcard
			try{		
				
				int size= song.length;
				
				//write the file to the SDCARD
				File file= new File(fullfname);
				FileOutputStream fos= new FileOutputStream(file);
				try{
				// The buffer is sized to the clip, so an empty array makes this constructor throw
				// IllegalArgumentException, which the outer catch turns into a MediaException. A
				// null clip fails the same way at song.length.
				out= new BufferedOutputStream(fos, size);
				
				//write the bytes to the file
				out.write(song);
				out.flush();
				out.close();
				}finally{
					fos.close();
				}
				
				//Play it
		        mp.reset();
		        mp.setDataSource(fullfname);
		        mp.prepare();
		        mp.start();
			}catch(IOException e){
				// IOExceptions from writing or playback are only logged, so the caller sees a
				// normal return.
				TLog.log("AMP play ioe " + e.toString());
			}
			}
		}catch(Exception e){
			throw new MediaException(e.toString());
		}
	}

	public void playGpsFoundTone() {
		Debug.debugWrite("AMP:playGpsFoundTone() gps_in=" + AndroidMediaPlayer.gps_in );
		if(AndroidMediaPlayer.gps_in != -1){
			try{
				// create returns an already prepared player, so start can follow at once; if it
				// returns null, the resulting exception is caught and logged.
				android.media.MediaPlayer tmp= 
				android.media.MediaPlayer.create(((AndroidApplicationContainer)Application.getApplicationContainer()).getActivity(), 
					AndroidMediaPlayer.gps_in);
				tmp.setOnCompletionListener(RELEASE_ON_COMPLETION);
				tmp.start();
			}catch(Exception e){
				e.printStackTrace();
				TLog.log("AMP play e " + e.toString());
			}
		}
	}
	
	public void playGpsLostTone() {
		Debug.debugWrite("AMP:playGPSLost() gps_out=" + AndroidMediaPlayer.gps_out);
		if(AndroidMediaPlayer.gps_out != -1){
			try{
				android.media.MediaPlayer tmp=
				android.media.MediaPlayer.create(((AndroidApplicationContainer)Application.getApplicationContainer()).getActivity(), 
						AndroidMediaPlayer.gps_out);
				tmp.setOnCompletionListener(RELEASE_ON_COMPLETION);
				tmp.start();
			}catch(Exception e){
				e.printStackTrace();
				TLog.log("AMP play e " + e.toString());
			}
		}
	}

	public void playHighTone() {
	}

	public void playLowTone() {
	}

	public void playNotificationTone() {
		Debug.debugWrite("AMP:playNotificationTone()");
		if(AndroidMediaPlayer.lap != -1){
			try{
				android.media.MediaPlayer tmp=
				android.media.MediaPlayer.create(((AndroidApplicationContainer)Application.getApplicationContainer()).getActivity(), 
						AndroidMediaPlayer.lap);
				tmp.setOnCompletionListener(RELEASE_ON_COMPLETION);
				tmp.start();
			}catch(Exception e){
				e.printStackTrace();
				TLog.log("AMP play e " + e.toString());
			}
		}
	}

	public void setEncodingContentType(String s) {
		encodingContentType = s;
	}

	public void startPlayingTone(int tone, int duration, int volume) {
	}

	public void startPlayingTone(byte[] toneSequence) {
	}

	public void stop() {
		// Calling stop only while playing leaves an idle or never-created player untouched.
		if (mp!=null && (mp.isPlaying()==true)){
			mp.stop();
		}
	}

	public void stopPlayingTone() {
	}
	
	public boolean supportsAudioClips() {
		return supportsAudioClips;
	}

	public boolean supportsPhotos() {
		return supportsPhotos;
	}

	public boolean supportsVideo() {
		return supportsVideo;
	}

}
