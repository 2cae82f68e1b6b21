/*
 * Drives the save path of MainActivity under Robolectric, from a button in the settings dialog to
 * the file it writes. setUp builds the activity with a shadow magnetometer, waits for the sampling
 * thread to settle, feeds six seconds of a steady field straight into onSensorChanged, then opens
 * the settings dialog. Each test clicks a save button, reads the name the file-name dialog offers,
 * presses OK, and polls the request flags until the sampling thread has served them before it
 * reads the file from dataDir. The controller, activity and settings dialog are set fresh before
 * each test, and tearDown pauses the activity.
 */
package com.ralvalor.acmagneticfieldmeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/** The save job: settings dialog buttons, file-name and overwrite dialogs, permission, the three files. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SaveDataTest.ToastWithView.class)
public class SaveDataTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * The dialog opened at the end of setUp; a click that leaves it as the latest dialog has
     * opened no file-name dialog.
     */
    private AlertDialog settings;

    @Before
    public void setUp() throws Exception {
        // Set before the activity is built, so external storage reads as mounted from the first
        // call.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SensorManager sensorManager = (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
        Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        // Registered before setup, so the activity finds a magnetic field sensor when it starts.
        shadowOf(sensorManager).addSensor(magnetometer);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        activity.drawThread.join(10000);
        // the sampling thread's first window clears the sample count; let it pass before the feed
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Polls up to 1000 × 5 ms = 5 s until fftSizePrevious has caught up with fftSize; the
        // extra 50 ms sleep gives the thread a margin past that point.
        for (int i = 0; i < 1000 && activity.fftSizePrevious != activity.fftSize; i++) {
            Thread.sleep(5);
        }
        Thread.sleep(50);
        // a steady 30 uT on X and 40 uT on Z (|B| 50 uT), read as DC, one event every 2 ms for 6 s
        activity.acCoupling = false;
        // The 3000 events, 2 ms apart from the current nanoTime, span 6 s of sensor time.
        long timestamp = System.nanoTime();
        for (int i = 0; i < 3000; i++) {
            timestamp += 2_000_000L;
            // The listener is called directly, not through the sensor manager's shadow.
            activity.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(magnetometer)
                    .setTimestamp(timestamp).setValues(new float[] {30f, 0f, 40f}).build());
        }
        // Two seconds of main-looper time let the work queued by the feed run before the dialog
        // opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        activity.showSettingsDialog();
        settings = ShadowAlertDialog.getLatestAlertDialog();
    }

    @After
    public void tearDown() {
        controller.pause();
    }

    /**
     * The grant goes to the shadow application, so later permission checks by the activity see it.
     */
    private static void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Clicks a save button of the settings dialog and returns the file-name dialog it opens. */
    private AlertDialog clickSave(int buttonId) {
        // Without the permission the latest dialog stays the settings dialog, as
        // aRefusedPermissionSavesNothing checks.
        settings.findViewById(buttonId).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Presses the positive button and waits until the sampling thread has served the request. */
    private void confirm(AlertDialog dialog) throws InterruptedException {
        // The condition allows up to 1000 × 5 ms = 5 s for the three request flags and
        // saveInProgress to clear.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 1000 && (activity.saveRmsRequested || activity.saveTimeRequested || activity.saveFftRequested
                || activity.saveInProgress); i++) {
            Thread.sleep(5);
        }
        // Runs anything the save posted back to the main looper, such as the toast the tests read
        // afterwards.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> save(int buttonId) throws Exception {
        AlertDialog dialog = clickSave(buttonId);
        // Read before OK is pressed: the offered default name is the file the save writes.
        String name = ((EditText) dialog.findViewById(R.id.editText1)).getText().toString();
        confirm(dialog);
        return Files.readAllLines(new File(activity.dataDir, name).toPath(), StandardCharsets.UTF_8);
    }

    /**
     * Counts the lines after the header, e.g. a header at index 7 of 20 lines gives 12 rows; a
     * missing header (index -1) gives every line.
     */
    private static int rows(List<String> lines, String header) {
        return lines.size() - lines.indexOf(header) - 1;
    }

    @Test
    public void eachSaveButtonWritesItsOwnFile() throws Exception {
        grant();
        // Waits up to 2000 × 5 ms = 10 s for the first spectrum, so the FFT save has data.
        for (int i = 0; i < 2000 && !activity.spectrumReady; i++) {
            Thread.sleep(5);
        }
        assertTrue(activity.spectrumReady);
        // Both counts are taken before any save, as each file must hold exactly that many rows.
        long rmsCount = activity.processedSampleCount;
        long timeCount = activity.historySampleCount;
        assertTrue(rmsCount > 0 && timeCount > 512);

        List<String> rms = save(R.id.buttonSaveRMS);
        assertEquals("RMS Data File saved ok", ShadowToast.getTextOfLatestToast());
        assertEquals("RMS Graph Data", rms.get(3));
        assertEquals(rmsCount, rows(rms, "Sample, Elapsed Time (s), rms X, rms Y, rms Z, rms |B|, DC |B|"));

        List<String> time = save(R.id.buttonSaveTime);
        assertEquals("Time Graph Data File saved ok", ShadowToast.getTextOfLatestToast());
        assertEquals("Time Graph Data", time.get(3));
        assertEquals(timeCount, rows(time, "Sample, Elapsed Time (s), Bx, By, Bz, |B|"));

        List<String> fft = save(R.id.buttonSaveFFT);
        assertEquals("FFT Data File saved ok", ShadowToast.getTextOfLatestToast());
        assertEquals("FFT Graph Data", fft.get(3));
        // One row per FFT bin from 0 Hz up: 512 samples give 512 / 2 + 1 = 257 rows.
        assertEquals(activity.fftSize / 2 + 1,
                rows(fft, "Frequency (Hz), Bx, By, Bz, |B|, Av Bx, Av By, Av Bz, Av |B|"));
        // the saving ring ends full
        assertEquals(activity.totalSamples, activity.savedSamples);

        // Three saves with the default names leave three separate files.
        assertEquals(3, activity.fileCount);
        assertEquals(3, activity.dataDir.list().length);
    }

    @Test
    public void anExistingNameAsksBeforeOverwriting() throws Exception {
        grant();
        save(R.id.buttonSaveTime);
        File file = new File(activity.dataDir, activity.fileName);
        // The file's content is replaced with a marker so the test can tell whether a later save
        // wrote over it.
        Files.write(file.toPath(), "old".getBytes(StandardCharsets.UTF_8));

        // Cancel raises no request and leaves the file
        AlertDialog dialog = clickSave(R.id.buttonSaveTime);
        ((EditText) dialog.findViewById(R.id.editText1)).setText(file.getName());
        confirm(dialog);
        // OK on an existing name opens a second, confirming dialog instead of saving.
        AlertDialog sure = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(dialog, sure);
        sure.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.saveTimeRequested);
        assertEquals("old", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

        // OK writes the data over it
        dialog = clickSave(R.id.buttonSaveTime);
        ((EditText) dialog.findViewById(R.id.editText1)).setText(file.getName());
        confirm(dialog);
        // OK in the confirming dialog raises the request, and confirm waits for it to be served.
        confirm(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Time Graph Data", Files.readAllLines(file.toPath(), StandardCharsets.UTF_8).get(3));
        // The overwrite reuses the name, so the folder still holds one file.
        assertEquals(1, activity.dataDir.list().length);
    }

    /** Robolectric's text toast has no view, as from API 30; the app colours it, so give it one. */
    @Implements(Toast.class)
    public static class ToastWithView extends ShadowToast {
        @Implementation
        protected static Toast makeText(Context context, CharSequence text, int duration) {
            // The stock shadow toast is kept, with a TextView set as its view.
            Toast toast = ShadowToast.makeText(context, text, duration);
            toast.setView(new TextView(context));
            return toast;
        }
    }

    @Test
    public void aRefusedPermissionSavesNothing() throws Exception {
        // With no grant the button asks for the permission and leaves the settings dialog on top.
        AlertDialog dialog = clickSave(R.id.buttonSaveRMS);
        assertSame(settings, dialog);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // The result is handed in directly, as the system would after the prompt.
        activity.onRequestPermissionsResult(1, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Write to Storage Permission has been denied."));
        // A denial leaves the data folder uncreated.
        assertFalse(activity.dataDir.exists());
        // the button still asks again and opens no file-name dialog
        assertSame(settings, clickSave(R.id.buttonSaveRMS));

        // a later grant makes the folder, and the button then opens the file-name dialog
        grant();
        activity.onRequestPermissionsResult(1, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        // The granted result creates the folder.
        assertTrue(activity.dataDir.isDirectory());
        assertNotSame(settings, clickSave(R.id.buttonSaveRMS));
    }

    @Test
    public void rowsAreInMicroteslaOrGauss() throws Exception {
        grant();
        List<String> time = save(R.id.buttonSaveTime);
        // Line index 5 of the header names the unit.
        assertEquals("Units of microTesla", time.get(5));
        String[] last = time.get(time.size() - 1).split(",");
        // Column 2 is Bx and column 5 is |B|: (30, 0, 40) µT has |B| = √(900 + 1600) = 50, written
        // with four decimals.
        assertEquals("30.0000", last[2]);
        assertEquals("50.0000", last[5]);
        List<String> rms = save(R.id.buttonSaveRMS);
        // the weighted average, summed in float, can round to 49.999
        assertEquals(50.0, Double.parseDouble(rms.get(rms.size() - 1).split(",")[6]), 0.0015);

        // Flipped on the field directly; the rows that follow are written in Gauss.
        activity.useGauss = true;
        time = save(R.id.buttonSaveTime);
        assertEquals("Units of Gauss", time.get(5));
        last = time.get(time.size() - 1).split(",");
        // At 100 µT per Gauss, 30 and 50 µT become 0.3 and 0.5, written with six decimals.
        assertEquals("0.300000", last[2]);
        assertEquals("0.500000", last[5]);
        rms = save(R.id.buttonSaveRMS);
        // The tolerance is the µT tolerance 0.0015 scaled by the same factor of 100.
        assertEquals(0.5, Double.parseDouble(rms.get(rms.size() - 1).split(",")[6]), 0.000015);
    }
}
