/*
 * Tracks whether the device lies face down from the accelerometer's Z reading, keeping all state
 * in static fields shared by every caller. register starts a background task that attaches a
 * listener and only then sets isRegistered, and the listener rewrites deviceFaceDown on each
 * event. isFaceDown reports false until that registration completes, and each flag has its own
 * lock.
 */
package app.sensor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.AsyncTask;

import app.text.StringDecoder;

public class FaceDownDetector {

    private static SensorManager sensorManager;
    private static Sensor accelerometer;
    private static SensorEventListener listener;

    public static boolean deviceFaceDown = false;
    public static boolean isRegistered = false;

    private static final Object deviceFaceDownLock = new Object();
    private static final Object isRegisteredLock = new Object();

    /**
     * The registration check comes first, so the default flag is never reported before any
     * listener exists.
     */
    public static boolean isFaceDown() {
        synchronized (isRegisteredLock) {
            if (!isRegistered) {
                return false;
            }
        }
        synchronized (deviceFaceDownLock) {
            return deviceFaceDown;
        }
    }

    /**
     * The work runs on a background thread, so this returns before the listener is attached. A
     * second call unregisters the stored listener and registers another in its place.
     */
    public static void register(Context context) {
        @SuppressLint("StaticFieldLeak") final AsyncTask<Context, Void, Void> task = new AsyncTask<Context, Void, Void>() {
            @Override
            protected Void doInBackground(Context... params) {
                // Removes the listener left by an earlier call, using the sensorManager stored by
                // that call.
                if (listener != null) {
                    sensorManager.unregisterListener(listener);
                }
                sensorManager = (SensorManager) params[0].getSystemService(StringDecoder.decode("xtZC"));

                accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

                // With no accelerometer, nothing is attached and isRegistered keeps its earlier
                // value.
                if (accelerometer != null) {
                    listener = new SensorEventListener() {
                        @Override
                        public void onSensorChanged(SensorEvent event) {
                            synchronized (deviceFaceDownLock) {
                                // Z below -9 m/s² counts as face down: -9.8 with the screen facing
                                // the ground gives true, and +9.8 face up gives false.
                                deviceFaceDown = !(event.values[2] >= -9f); // Z axis analysis
                            }
                        }

                        @Override
                        public void onAccuracyChanged(Sensor sensor, int accuracy) {
                        }
                    };

                    // Register for events.
                    sensorManager.registerListener(listener, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
                    // Set only after registerListener, so isFaceDown stays false until events can
                    // arrive.
                    synchronized (isRegisteredLock) {
                        isRegistered = true;
                    }
                }
                return null;
            }
        };
        task.execute(context);
    }
}
