/*
 * Records microphone audio to one fixed 3GPP file in the external storage root and, on stop, hands
 * back that file's bytes and deletes the file. startCapture checks the storage folder, builds a
 * fresh MediaRecorder and starts it. stopCapture stops and releases that recorder, then reads the
 * file named from defaultDir. The two calls share recorder and defaultDir, so they must alternate:
 * start first, then stop.
 */
package com.welvavex.mobile.android.media;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaRecorder;
import android.os.Environment;

import com.welvavex.mobile.Application;
import com.welvavex.mobile.android.AndroidPlatformProvider;
import com.welvavex.mobile.debug.Debug;
import com.welvavex.mobile.media.AudioRecorder;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class AndroidAudioRecorder implements AudioRecorder{
	private static final String FILENAME = "/audio.3gpp";
	private MediaRecorder recorder;
	File defaultDir;
	
	private boolean recordEnabled = true;
	private boolean stopEnabled = false;

	/**
	 * Each failed check shows its own dialog, so a missing folder, which also fails canWrite,
	 * produces two dialogs before false is returned.
	 */
	private boolean outputFileAvail(){	
		//TODO externalize these string values and translate
		boolean result = true;
		defaultDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
		defaultDir.getAbsolutePath();

		if( !defaultDir.exists()){
			showDialog("ERROR SDCard", "Your SDCard isn't currently available. Please insert it or disconnect your phone from the USB connector before taking a picture.");
			result = false;
		}

		if(!defaultDir.canWrite()){
			showDialog("ERROR can't write to your SDCard", "Your SDCard isn't currently available. Please insert it or disconnect your phone from the USB connector before taking a picture.");
			result = false;
		}

		return result;
	}

	private void showDialog(String title, String message){
		new AlertDialog.Builder(((AndroidPlatformProvider)Application.getPlatformProvider()).getActivity())
		.setTitle(title)
		.setMessage(message)
		.setPositiveButton("OK", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which){
			}
		}).show();

	}
	
	public void closeDevice() {
	}

	public String getContentType() {
		// A null type from the platform media player becomes an empty string, so this method never
		// returns null.
		String encodingContentType = Application.getPlatformProvider().getMediaPlayer().getEncodingContentType();
		return  encodingContentType == null ? "" : encodingContentType;
	}

	/**
	 * Every failure, including the IOException thrown just below, is caught and logged here, the
	 * recorder is released and the failure is passed on to the caller as an IOException.
	 */
	public void startCapture() throws IOException {
		try{
			if (this.outputFileAvail() == false) {
				throw new IOException();
			}

			// The setters run in the order MediaRecorder requires: source, then format, then
			// encoder and file, then prepare before start.
			this.recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(this.defaultDir.getAbsolutePath() + AndroidAudioRecorder.FILENAME);
			recorder.prepare();
			recorder.start();
			stopEnabled = true;
		}catch(Exception e){
			Debug.debugWrite(e.toString());
			recordEnabled = true;
			stopEnabled = false;
			if (recorder != null) {
				recorder.release();
				recorder = null;
			}
			throw new IOException(e.toString());
		}
	}

	/**
	 * Returns null unless it follows a successful startCapture, since it uses recorder and
	 * defaultDir as that call left them.
	 */
	public byte[] stopCapture() {
		byte[] audioBytes = null;
		if (recorder == null) {
			return null;
		}
		// Clearing recorder right after release makes a second stopCapture return null instead of
		// touching a released recorder.
		recorder.stop();
		recorder.release();
		recorder = null;
		stopEnabled = false;
		try{
			File f = new File(this.defaultDir.getAbsolutePath() + AndroidAudioRecorder.FILENAME);
			long fileSize = f.length();

			BufferedInputStream buff = new BufferedInputStream(
					new FileInputStream(this.defaultDir.getAbsolutePath() + AndroidAudioRecorder.FILENAME), (int)fileSize);
			// The buffer and the array are both sized to the file length read once above; for
			// example, a 6,000 byte recording gives a 6,000 byte array.
			audioBytes = new byte[(int)fileSize];
			int got = buff.read(audioBytes);
			buff.close();
			//delete the recorded file
			if (got == fileSize) {
				f.delete();
			}
		}catch(Exception e){
			audioBytes = null;
		}
		return audioBytes;
	}

}
