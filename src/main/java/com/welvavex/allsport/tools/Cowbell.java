/*
 * Plays a cowbell sound each time the device is swung back and forth along its X axis. On create
 * it loads the sample into a SoundPool and inflates the layout. Resume registers for accelerometer
 * and orientation events, stop unregisters them, and destroy frees the pool. onSensorChanged
 * tracks how far the X reading has ranged since the last hit and calls playsound when the reading
 * changes sign after a wide enough swing. Each lifecycle callback from create to destroy calls the
 * matching Kiwi hook after its own work.
 */
package com.welvavex.allsport.tools;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.widget.TextView;

import com.amazon.android.Kiwi;
import com.welvavex.allsport.map.R;

public class Cowbell extends Activity implements SensorEventListener {

    // tracks the accelerometer SensorManager
    SensorManager sensorManager = null;

    // tracks the SoundPool
    SoundPool soundPool = null;

    // SoundPool ids
    int cowbellSoundPoolId = -1;

    // is the screen showing accelerometer data?
    boolean hasAccelerometerData = false;

    // X acceleration and normalized X acceleration
    TextView outputX, outputX2;

    // Y acceleration and normalized Y acceleration
    TextView outputY, outputY2;

    // Z acceleration and normalized Z acceleration
    TextView outputZ, outputZ2;
    /**
     * Previous X acceleration; its sign compared with the next reading detects a reversal of the
     * swing.
     */
    float lastX = 0;

    /**
     * Lowest and highest X since the last hit; their difference is the swing width, which must
     * exceed 2 for a hit.
     */
    float minX = 0;
    float maxX = 0;
    
    /**
     * True sends the next hit to the left channel, false to the right; playsound flips it after
     * every hit.
     */
    boolean direction = true;

    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    // plays the cowbell alternately on the left and right channel
    private void playsound() {

        // Arguments are left volume, right volume, priority, loop count and rate: full volume on
        // one side only, no looping, normal speed.
        soundPool.play(cowbellSoundPoolId, direction ? 1 : 0, direction ? 0 : 1, 1, 0, 1.0F);
        direction = !direction;
    }

    /**
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!Kiwi.onActivityResult(this, requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        onCreateCowbell(savedInstanceState);

        Kiwi.onCreate(this, true);
    }

    public void onCreateCowbell(Bundle savedInstanceState) {
        // The framework's onCreate runs here, so onCreate only has to add the Kiwi call
        // afterwards.
        super.onCreate(savedInstanceState);

        // Up to three streams may sound at once, so quick successive hits can overlap.
        soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
        cowbellSoundPoolId = soundPool.load(this, R.raw.cowbell, 1);
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        setContentView(R.layout.cowbell);
        outputX = (TextView) findViewById(R.id.CowbellDebugTextView01);
        outputY = (TextView) findViewById(R.id.CowbellDebugTextView02);
        outputZ = (TextView) findViewById(R.id.CowbellDebugTextView03);
        outputX2 = (TextView) findViewById(R.id.CowbellDebugTextView04);
        outputY2 = (TextView) findViewById(R.id.CowbellDebugTextView05);
        outputZ2 = (TextView) findViewById(R.id.CowbellDebugTextView06);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreateDialog(int)
     */
    @Override
    public Dialog onCreateDialog(int id) {

        Dialog retVal = Kiwi.onCreateDialog(this, id);

        return retVal != null ? retVal : super.onCreateDialog(id);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    public void onDestroy() {
        // The pool is released before the activity is torn down, so no sound may be played after
        // this point.
        soundPool.release();
        super.onDestroy();
        Kiwi.onDestroy(this);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    public void onPause() {
        super.onPause();
        Kiwi.onPause(this);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    public void onResume() {
        onResumeCowbell();

        Kiwi.onResume(this);
    }

    protected void onResumeCowbell() {
        super.onResume();

        // Both sensors deliver events to onSensorChanged at game rate, but it acts only on
        // accelerometer events.
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_GAME);

        // device orientation acceleration
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
                SensorManager.SENSOR_DELAY_GAME);
    }

    /**
     * Overriding to collect Accelerometer data
     */
    public void onSensorChanged(SensorEvent event) {
        // The read and update of lastX, minX and maxX for one event happen together under the
        // activity's lock.
        synchronized (this) {
            switch (event.sensor.getType()) {
                case Sensor.TYPE_ACCELEROMETER:

                    // A hit needs a sign change of X (a negative product of old and new readings)
                    // and a swing width above 2. Example: lastX 1.5, minX -0.8, maxX 1.5 gives a
                    // width of 2.3; a new reading of -0.3 gives 1.5 × -0.3 = -0.45 < 0, so the
                    // bell plays. A reading of exactly 0 never triggers.
                    if (event.values[0] * lastX < 0 && maxX - minX > 2) {
                        playsound();
                        // The range restarts at the current reading, so the next hit needs a fresh
                        // swing wider than 2.
                        maxX = event.values[0];
                        minX = event.values[0];
                    }
                    lastX = event.values[0];
                    minX = Math.min(lastX, minX);
                    maxX = Math.max(lastX, maxX);

                    break;
                default:
                    break;
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onStart()
     */
    @Override
    public void onStart() {
        super.onStart();
        Kiwi.onStart(this);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onStop()
     */
    @Override
    public void onStop() {
        onStopCowbell();

        Kiwi.onStop(this);
    }

    protected void onStopCowbell() {
        super.onStop();

        // Removes both sensors registered in onResumeCowbell so no events arrive while the
        // activity is stopped.
        sensorManager.unregisterListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));

        // device orientation acceleration
        sensorManager.unregisterListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION));
    }
}
