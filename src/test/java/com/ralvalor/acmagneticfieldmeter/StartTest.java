/*
 * Runs the activity through setup, 4 s of magnetometer events and pause, checking the loaded meter
 * resources, the 10 ms history the events produce, and that pause stops both threads and leaves
 * the settings file written.
 */
package com.ralvalor.acmagneticfieldmeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** The start job: create and resume with a magnetometer, feed it, pause. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startsLaysOutReadsTheSensorAndPauses() throws Exception {
        // Registered before setup, since setup creates and resumes the activity.
        SensorManager sensorManager = (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
        Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(sensorManager).addSensor(magnetometer);

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Waits up to 10 s for drawThread to finish before the resources and layout are checked.
        activity.drawThread.join(10000);
        assertTrue(activity.resourcesLoaded);
        assertTrue(activity.meterWidth > 0);
        assertNotNull(activity.needlePaint);
        assertNotNull(activity.bmpNeedle);

        // 30 uT steady plus 5 uT at 50 Hz on X, one event every 2 ms for 4 s
        long timestamp = 1_000_000_000L;
        for (int i = 0; i < 2000; i++) {
            timestamp += 2_000_000L;
            // The phase comes from the event index at 2 ms steps, so each 50 Hz period spans 10
            // events.
            float x = 30f + 5f * (float) Math.sin(2 * Math.PI * 50 * i * 0.002);
            activity.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(magnetometer)
                    .setTimestamp(timestamp).setValues(new float[] {x, 0f, 0f}).build());
        }
        // the histories hold 10 ms means in Gauss: a half period of 5 uT averages to 5 * 2 / pi uT
        assertTrue(activity.historySampleCount > 350);
        float peakX = 0f;
        float peakY = 0f;
        // Reads the 100 entries before historyWriteIndex, about the last second, which needs that
        // index to be at least 100.
        for (int i = activity.historyWriteIndex - 100; i < activity.historyWriteIndex; i++) {
            peakX = Math.max(peakX, Math.abs(activity.bxHistory[i]));
            peakY = Math.max(peakY, Math.abs(activity.byHistory[i]));
        }
        // 5 · 2/π ≈ 3.18 µT is 0.0318 G, so the steady 30 µT is not in these entries; the 0.004 G
        // tolerance covers windows that do not line up with a half period.
        assertEquals(0.0318f, peakX, 0.004f);
        assertEquals(0f, peakY, 0.0001f);

        controller.pause();
        assertFalse(activity.samplingThread.isAlive());
        assertFalse(activity.graphView.thread.isAlive());
        // The count tracks the number of keys the activity writes to "prefs", so adding or
        // removing a saved setting changes it.
        assertEquals(39, activity.getSharedPreferences("prefs", Context.MODE_PRIVATE).getAll().size());
    }
}
