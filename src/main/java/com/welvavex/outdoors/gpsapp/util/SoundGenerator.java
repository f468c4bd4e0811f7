/*
 * Plays audible cues through the platform media player. Each cue checks the sound setting first,
 * so callers need no checks of their own.
 */
package com.welvavex.outdoors.gpsapp.util;

import com.welvavex.mobile.Application;
import com.welvavex.mobile.config.ConfigurationManager;
import com.welvavex.mobile.media.MediaPlayer;

public class SoundGenerator {
    /**
     * Fetched once when the class loads. If the platform returns null, every play method does
     * nothing.
     */
    private static MediaPlayer mediaPlayer = Application.getPlatformProvider().getMediaPlayer();
    
    public static void playGpsFoundTone(){
        if (playSounds() && mediaPlayer != null)
            mediaPlayer.playGpsFoundTone();
    }  
    
    public static void playGpsLostTone(){
        if (playSounds() && mediaPlayer != null)
            mediaPlayer.playGpsLostTone();
    }

    public static void playHighTone(){
        if (playSounds() && mediaPlayer != null)
            mediaPlayer.playHighTone();
    }
    
    public static void playLapTone(){
    	if (playSounds() && mediaPlayer != null)
    		mediaPlayer.playNotificationTone();
    }

    public static void playLowTone(){
        if (playSounds() && mediaPlayer != null)
            mediaPlayer.playLowTone();
    }
    
    /**
     * Pause and stop share the low tone, while start and resume share the high tone.
     */
    public static void playPauseTone(){
        playLowTone();
    }
    
    public static void playResumeTone(){
        playHighTone();
    }
    
    private static boolean playSounds() {
        // Read on every call, so a change to the setting takes effect on the next tone.
        return ConfigurationManager.sound.get();
    }

    public static void playStartTone(){
        playHighTone();
    }
    
    public static void playStopTone(){
        playLowTone();
    }
}
