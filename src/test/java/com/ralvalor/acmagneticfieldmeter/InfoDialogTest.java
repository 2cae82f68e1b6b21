/*
 * Checks the info dialog MainActivity opens when its info button is tapped. addMagnetometer
 * registers a magnetometer with known details, and start builds the activity and waits for its
 * draw thread. tapInfo presses the button, idles the looper and flattens every TextView of the
 * dialog into a list. text joins that list with newlines, and row finds one entry by prefix. The
 * tests check the sensor rows in µT and Gauss, the not-detected text, when the sampling-rate row
 * appears, the ad being detached while the dialog shows, and the view intents the link rows start.
 */
package com.ralvalor.acmagneticfieldmeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

/** The info dialog job: sensor details, sampling rate, links, opened from the info button. */
@RunWith(RobolectricTestRunner.class)
public class InfoDialogTest {

    /**
     * Each test that needs a sensor calls this before start, so the activity finds the sensor when
     * it is created.
     */
    private static Sensor addMagnetometer() {
        SensorManager sensorManager = (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
        Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(magnetometer).setName("Mag X1");
        shadowOf(magnetometer).setMaximumRange(4912f);
        // Vendor, resolution and power are written straight into the Sensor's private fields by
        // reflection. Name and range are set through the shadow.
        ReflectionHelpers.setField(magnetometer, "mVendor", "Acme");
        ReflectionHelpers.setField(magnetometer, "mResolution", 0.15f);
        ReflectionHelpers.setField(magnetometer, "mPower", 0.5f);
        shadowOf(sensorManager).addSensor(magnetometer);
        return magnetometer;
    }

    private static MainActivity start() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits at most 10 s for the draw thread to end. It returns on timeout as well, without
        // failing.
        activity.drawThread.join(10000);
        return activity;
    }

    /** Taps the info button as a finger would and returns the dialog's text rows. */
    private static List<TextView> tapInfo(MainActivity activity) {
        // Aims an ACTION_DOWN at the button's centre, stamped with the current uptime. onTouch is
        // called directly, so no UP is needed.
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                activity.infoBtnX + activity.infoBtnWidth / 2, activity.infoBtnY + activity.infoBtnHeight / 2, 0);
        activity.onTouch(activity.graphView, down);
        // Idling lets the dialog finish showing before it is fetched as the latest one.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        List<TextView> rows = new ArrayList<>();
        // The walk is depth-first from the decor view, so the title and message rows come in
        // layout order, ahead of deeper rows.
        collect(dialog.getWindow().getDecorView(), rows);
        return rows;
    }

    private static void collect(View view, List<TextView> rows) {
        if (view instanceof TextView) rows.add((TextView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), rows);
        }
    }

    private static String text(List<TextView> rows) {
        StringBuilder sb = new StringBuilder();
        for (TextView row : rows) sb.append(row.getText()).append('\n');
        return sb.toString();
    }

    private static TextView row(List<TextView> rows, String start) {
        // Text is trimmed before the prefix test, and the first match wins. Null means no row
        // starts with the prefix, and the tests assert exactly that for rows that must be absent.
        for (TextView row : rows) if (row.getText().toString().trim().startsWith(start)) return row;
        return null;
    }

    @Test
    public void infoButtonShowsTheSensorInMicroteslaThenGaussAndLetsTheAdBack() throws Exception {
        addMagnetometer();
        MainActivity activity = start();

        String info = text(tapInfo(activity));
        assertTrue(info, info.contains("Detected\n"));
        assertTrue(info, info.contains("Name = Mag X1\n"));
        assertTrue(info, info.contains("Vendor = Acme\n"));
        assertTrue(info, info.contains("Resolution = 0.15 \u00b5T\n"));
        assertTrue(info, info.contains("Max Range = 4912.0 \u00b5T\n"));
        assertTrue(info, info.contains("Power = 0.5 mA\n"));
        // While the dialog shows, the banner is detached. Dismissing it and idling reattaches the
        // banner.
        assertTrue(activity.infoDialogShowing);
        assertFalse(activity.adAttached);

        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.infoDialogShowing);
        assertTrue(activity.adAttached);

        // Same sensor, switched to Gauss: 0.15 µT / 100 = 0.0015 G and 4912 µT / 100 = 49.12 G.
        activity.useGauss = true;
        info = text(tapInfo(activity));
        assertTrue(info, info.contains("Resolution = 0.0015 Gauss\n"));
        assertTrue(info, info.contains("Max Range = 49.12 Gauss\n"));
    }

    @Test
    public void withoutASensorTheDialogSaysNotDetected() throws Exception {
        MainActivity activity = start();
        List<TextView> rows = tapInfo(activity);
        // With no sensor, only the not-detected text is shown, with neither the name row nor the
        // rate row.
        assertTrue(text(rows), text(rows).contains("Magnetic Sensor:  \nNot Detected\n"));
        assertNull(row(rows, "Name ="));
        assertNull(row(rows, "Max sampling rate"));
    }

    @Test
    public void samplingRateRowAppearsAfterTenEventsWithTheRateOfTheirIntervals() throws Exception {
        Sensor magnetometer = addMagnetometer();
        MainActivity activity = start();
        long timestamp = 1_000_000_000L;
        // Timestamps run from 1.00 s to 1.19 s. At i == 10, ten events have arrived and the row is
        // still absent. That dialog is dismissed and idled, so the next tap fetches a new dialog.
        for (int i = 1; i <= 20; i++) {
            activity.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(magnetometer)
                    .setTimestamp(timestamp).setValues(new float[] {30f, 0f, 0f}).build());
            timestamp += 10_000_000L;
            if (i == 10) {
                assertNull(row(tapInfo(activity), "Max sampling rate"));
                ShadowAlertDialog.getLatestAlertDialog().dismiss();
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        // 20 events 10 ms apart: 19 intervals, 100 Hz
        TextView rate = row(tapInfo(activity), "Max sampling rate");
        // Formatted with the default locale, matching the decimal separator the row is expected to
        // use.
        assertEquals("Max sampling rate approx. " + String.format(Locale.getDefault(), "%.2f", 100f) + " Hz",
                rate.getText().toString().trim());
    }

    @Test
    public void eachLinkStartsItsViewIntent() throws Exception {
        MainActivity activity = start();
        List<TextView> rows = tapInfo(activity);
        // getNextStartedActivity removes the intent it returns from the queue. The null check
        // after it proves the tap started only one activity.
        row(rows, "Tap here for more apps").performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://search?q=pub:ExampleDev", store.getDataString());
        assertNull(shadowOf(activity).getNextStartedActivity());

        row(rows, "Tap here for Privacy Policy").performClick();
        Intent policy = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertEquals("https://www.exampledev.example/privacy_policy/pp39.html", policy.getDataString());
    }
}
