/*
 * Exercises the settings dialog as a user does and checks what it leaves in the activity's fields,
 * its controls and the stored preferences. Before each test a shadow magnetometer is registered;
 * start then builds the activity, waits for drawThread and idles the main looper. openSettings
 * taps the settings button through onTouch and picks up the latest dialog. Radio buttons change
 * fields as soon as they are clicked, Done applies the chosen speeds and writes the
 * SharedPreferences file "prefs" that a new activity reads back, and Reset restores defaults only
 * after its confirming dialog.
 */
package com.ralvalor.acmagneticfieldmeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

/** The settings job: the settings dialog and the settings kept across starts. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void addMagnetometer() {
        SensorManager sensorManager = (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
        // Each test builds its activity after this, so the sensor exists when setup runs.
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
    }

    private static MainActivity start(ActivityController<MainActivity> controller) throws Exception {
        MainActivity activity = controller.setup().get();
        activity.drawThread.join(10000);
        // Runs the work the start posted to the main looper before the test reads any field.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Taps the settings button, as the user opens the dialog. */
    private static AlertDialog openSettings(MainActivity activity) {
        // The tap lands at the centre of the button's rectangle, e.g. x 100 and width 80 give 140.
        float x = activity.settingsBtnX + activity.settingsBtnWidth / 2;
        float y = activity.settingsBtnY + activity.settingsBtnHeight / 2;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, pass through onTouch as a single tap.
        activity.onTouch(activity.graphView, MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.onTouch(activity.graphView, MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void click(AlertDialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    private static boolean checked(AlertDialog dialog, int id) {
        return ((CompoundButton) dialog.findViewById(id)).isChecked();
    }

    private static void done(AlertDialog dialog) {
        // The positive button is Done; the idle runs what it posts before the test checks fields.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void doneKeepsTheFftSizeAndUnitsAcrossStarts() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        MainActivity activity = start(controller);
        // adAttached is a static field, so its value is shared by every MainActivity instance in
        // the test process.
        assertTrue(MainActivity.adAttached);

        AlertDialog dialog = openSettings(activity);
        assertTrue(activity.settingsOpen);
        assertFalse(MainActivity.adAttached);
        assertTrue(checked(dialog, R.id.radioButton_512));
        assertTrue(checked(dialog, R.id.radioButton_uT));
        click(dialog, R.id.radioButton_2048);
        click(dialog, R.id.radioButton_g);
        // The radio clicks change fftSize and useGauss at once, before Done is pressed.
        assertEquals(2048, activity.fftSize);
        assertTrue(activity.useGauss);
        done(dialog);

        assertFalse(activity.settingsOpen);
        assertTrue(MainActivity.adAttached);
        // Done puts adLayout back under the shared adContainer.
        assertSame(MainActivity.adContainer, activity.adLayout.getParent());
        SharedPreferences prefs = activity.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        // Done stores the FFT size under "FFTsize" and the unit under "gaussUnits".
        assertEquals(2048, prefs.getInt("FFTsize", 0));
        assertTrue(prefs.getBoolean("gaussUnits", false));
        // The first activity is destroyed, so the next one can get these values only from the
        // stored preferences.
        controller.pause().stop().destroy();

        MainActivity next = start(Robolectric.buildActivity(MainActivity.class));
        assertEquals(2048, next.fftSize);
        assertTrue(next.useGauss);
        dialog = openSettings(next);
        assertTrue(checked(dialog, R.id.radioButton_2048));
        assertTrue(checked(dialog, R.id.radioButton_g));
    }

    @Test
    public void resetRestoresTheDefaultsInFieldsAndControls() throws Exception {
        MainActivity activity = start(Robolectric.buildActivity(MainActivity.class));
        // Every field is set away from its default, so each assertion after Reset shows a value it
        // restored.
        activity.dcBAbsVisible = false;
        activity.drawXRms = false;
        activity.autoscaleRmsGraph = false;
        activity.dataLogMin = -4;
        activity.dataLogMax = 1;
        activity.useGauss = true;
        activity.fftSize = 4096;
        activity.fftSpeed = 2;
        activity.timeWindowMs = 200;
        activity.gaussIntervalSpeed = 0;
        activity.decayMs = 1000;
        activity.freqIndex = 6;
        activity.blockPeriodNanos = 20000000;
        activity.meterRange = 3;
        activity.scaleSpan = 30f;
        AlertDialog dialog = openSettings(activity);

        // button1 opens a confirming dialog; nothing is reset until its positive button is
        // pressed.
        click(dialog, R.id.button1);
        AlertDialog sure = (AlertDialog) ShadowDialog.getLatestDialog();
        sure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.dcBAbsVisible);
        assertTrue(activity.drawXRms);
        assertTrue(activity.autoscaleRmsGraph);
        assertTrue(checked(dialog, R.id.checkBoxAutoscaleTop));
        assertEquals(-2f, activity.dataLogMin, 0f);
        assertEquals(3f, activity.dataLogMax, 0f);
        assertFalse(activity.useGauss);
        assertTrue(checked(dialog, R.id.radioButton_uT));
        assertEquals(512, activity.fftSize);
        // 100 Hz, the label and the sample period
        assertEquals(7, activity.freqIndex);
        // 10,000,000 ns is 10 ms, one period at 100 Hz.
        assertEquals(10000000, activity.blockPeriodNanos);
        // range column 1 and its width
        assertEquals(1, activity.meterRange);
        assertEquals(0.3f, activity.scaleSpan, 0f);
        assertTrue(checked(dialog, R.id.radioButton_512));
        assertFalse(checked(dialog, R.id.radioButton_4096));
        assertEquals(650, activity.timeWindowMs);
        assertTrue(checked(dialog, R.id.radioButton_fftmed));
        assertEquals(350, activity.decayMs);
        assertTrue(checked(dialog, R.id.radioButton_med));

        // Done after Reset reads the defaults back from the controls
        done(dialog);
        // The values are unchanged after Done, so the controls Reset set match the restored
        // fields.
        assertEquals(512, activity.fftSize);
        assertFalse(activity.useGauss);
        assertEquals(650, activity.timeWindowMs);
        assertEquals(350, activity.decayMs);
    }

    @Test
    public void theTwoFftSizeGroupsClearEachOther() throws Exception {
        MainActivity activity = start(Robolectric.buildActivity(MainActivity.class));
        // Set before the dialog opens, so its initial checks show 1024 in the second group.
        activity.fftSize = 1024;
        AlertDialog dialog = openSettings(activity);
        RadioGroup small = (RadioGroup) dialog.findViewById(R.id.rg1);
        RadioGroup large = (RadioGroup) dialog.findViewById(R.id.rg2);
        // -1 means no button of that group is checked.
        assertEquals(-1, small.getCheckedRadioButtonId());
        assertEquals(R.id.radioButton_1024, large.getCheckedRadioButtonId());

        click(dialog, R.id.radioButton_256);
        assertEquals(256, activity.fftSize);
        // A choice in the first group clears the second, and a choice in the second clears the
        // first.
        assertEquals(-1, large.getCheckedRadioButtonId());

        click(dialog, R.id.radioButton_4096);
        assertEquals(4096, activity.fftSize);
        assertEquals(-1, small.getCheckedRadioButtonId());
        assertEquals(R.id.radioButton_4096, large.getCheckedRadioButtonId());
    }

    @Test
    public void speedsMapToDecayFilterAndFrameRate() throws Exception {
        // saved settings are mapped at start
        RuntimeEnvironment.getApplication().getSharedPreferences("prefs", Context.MODE_PRIVATE).edit()
                .putInt("GaussintervalSpeed", 2).putInt("FFTSpeed", 0).putInt("DialMode", 0).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        MainActivity activity = start(controller);
        // Speed 2 maps to a 120 ms decay, FFT speed 0 to a 2500 ms window, and dial mode 0 to a
        // scale span of 0.03.
        assertEquals(120, activity.decayMs);
        assertEquals(2500, activity.timeWindowMs);
        assertEquals(0.03f, activity.scaleSpan, 0f);

        // Done maps the chosen speeds again
        AlertDialog dialog = openSettings(activity);
        // The dialog opens on the stored speeds: 2 as fast and 0 as the slow FFT speed.
        assertTrue(checked(dialog, R.id.radioButton_fast));
        assertTrue(checked(dialog, R.id.radioButton_fftslow));
        click(dialog, R.id.radioButton_slow);
        click(dialog, R.id.radioButton_fftfast);
        done(dialog);
        // Slow maps to speed 0 and a 1000 ms decay, fast FFT to speed 2 and a 200 ms window; the
        // medium pair gives 350 and 650 ms in the Reset test.
        assertEquals(0, activity.gaussIntervalSpeed);
        assertEquals(1000, activity.decayMs);
        assertEquals(2, activity.fftSpeed);
        assertEquals(200, activity.timeWindowMs);
    }
}
