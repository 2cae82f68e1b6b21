/*
 * Exercises GraphView touch handling by building single- or multi-pointer MotionEvents and
 * dispatching them at points taken from the layout fields, such as the centre of a button
 * rectangle. Timing is driven two ways: real sleeps where the activity measures wall-clock time,
 * and idling Robolectric's main looper for delayed work such as the one-second long-press copy.
 * The copy's result is read back from the clipboard and the latest toast. Each test calls start
 * first, since it registers the magnetometer that feed addresses its events to.
 */
package com.ralvalor.acmagneticfieldmeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

/** The touch job: MotionEvents on the GraphView at the rectangles that layoutViews computes. */
@RunWith(RobolectricTestRunner.class)
public class TouchTest {

    /**
     * Set by start and used by feed, so start must run before feed.
     */
    private Sensor magnetometer;

    private MainActivity start() throws Exception {
        SensorManager sensorManager = (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
        magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(sensorManager).addSensor(magnetometer);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.drawThread.join(10000);
        // Runs main-looper tasks already due, such as work posted during setup, before the test
        // acts.
        idle(0);
        return activity;
    }

    /** 30 uT on X, one event every 2 ms; the 10 ms windows close on the clock of System.nanoTime. */
    private void feed(MainActivity activity, int events) {
        // Events step 2 ms from the current nanoTime, so 300 events span 0.6 s of that clock.
        long timestamp = System.nanoTime();
        for (int i = 0; i < events; i++) {
            timestamp += 2_000_000L;
            activity.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(magnetometer)
                    .setTimestamp(timestamp).setValues(new float[] {30f, 0f, 0f}).build());
        }
    }

    private static void idle(long millis) {
        // Advances the main looper's clock and runs tasks due within that span, including delayed
        // posts, without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void touch(MainActivity activity, int action, float x, float y) {
        // A single pointer with id 0.
        touch(activity, action, new float[] {0, x, y});
    }

    /** One event of several pointers, each given as {id, x, y}. */
    private static void touch(MainActivity activity, int action, float[]... pointers) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointers.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers.length];
        for (int i = 0; i < pointers.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = (int) pointers[i][0];
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = pointers[i][1];
            coords[i].y = pointers[i][2];
        }
        long now = SystemClock.uptimeMillis();
        // downTime and eventTime are both now; metaState, buttonState, deviceId, edgeFlags, source
        // and flags are 0 and both precisions are 1.
        MotionEvent event = MotionEvent.obtain(now, now, action, pointers.length, properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
        // Goes through the view's dispatch, so the activity's registered touch listener handles it
        // synchronously.
        activity.graphView.dispatchTouchEvent(event);
        // Safe to return to the pool because the handlers have already run.
        event.recycle();
    }

    private static void tap(MainActivity activity, float x, float y, float w, float h) {
        // (x, y) is the rectangle's top-left corner, so the tap lands at its centre.
        touch(activity, MotionEvent.ACTION_DOWN, x + w / 2, y + h / 2);
        touch(activity, MotionEvent.ACTION_UP, x + w / 2, y + h / 2);
    }

    /** A point of the readout long-press box, on the readout's second line. */
    private static void pressReadout(MainActivity activity) {
        // Checks that the second line lies in the press band from totalY down readoutPressHeight;
        // only a DOWN is sent, and callers lift or move afterwards.
        assertTrue(activity.readoutMinMaxY >= activity.totalY && activity.readoutMinMaxY < activity.totalY + activity.readoutPressHeight);
        touch(activity, MotionEvent.ACTION_DOWN, activity.readoutLineX + activity.readoutLineWidth / 2, activity.readoutMinMaxY);
    }

    private static String clip(MainActivity activity) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // null when nothing has been copied, which the cancel tests expect.
        return clipboard.hasPrimaryClip() ? clipboard.getPrimaryClip().getItemAt(0).getText().toString() : null;
    }

    @Test
    public void pauseTapsToggleAndALongPressCopiesTheReadout() throws Exception {
        MainActivity activity = start();
        // Wall-clock time before the first tap, the upper bound for pausedDuration.
        long before = System.currentTimeMillis();
        tap(activity, activity.dcButtonX, activity.dcButtonY, activity.pauseWidth, activity.pauseHeight);
        assertTrue(activity.frozen);
        assertTrue(shadowOf(activity.soundPool).wasResourcePlayed(R.raw.clcik));
        // paused, the sensor path records nothing for the graphs
        feed(activity, 100);
        // Stays 0 although 100 events, 0.2 s of them, arrived while paused.
        assertEquals(0, activity.historyWriteIndex);
        // A real sleep, because pausedDuration is compared with System.currentTimeMillis, not
        // looper time.
        Thread.sleep(300);
        tap(activity, activity.dcButtonX, activity.dcButtonY, activity.pauseWidth, activity.pauseHeight);
        assertFalse(activity.frozen);
        // the paused span is kept out of the clock
        assertTrue(activity.pausedDuration >= 300 && activity.pausedDuration <= System.currentTimeMillis() - before);

        // The render thread that writes lastReadout has no surface on the host
        activity.lastReadout = "B = 30.00 µT\nMax = 30.00,  Min = 30.00 µT\nAverage = 30.000 µT  ( 3.0 s )";
        pressReadout(activity);
        // One second of looper time lets the delayed copy started by the press run.
        idle(1000);
        assertEquals(activity.lastReadout, clip(activity));
        assertEquals("\"" + activity.lastReadout + "\" copied to clipboard", ShadowToast.getTextOfLatestToast());
        // Lifts the finger so no press remains after the copy.
        touch(activity, MotionEvent.ACTION_UP, activity.readoutLineX + activity.readoutLineWidth / 2, activity.readoutMinMaxY);
    }

    @Test
    public void rateArrowsStepTheIndexAndPeriodWithinZeroToEleven() throws Exception {
        MainActivity activity = start();
        ShadowSoundPool sounds = shadowOf(activity.soundPool);
        // One step above the bottom, so the first tap moves and the second meets the limit.
        activity.freqIndex = 1;
        tap(activity, activity.freqDownX, activity.freqDownY, activity.leftWidth, activity.leftHeight);
        assertEquals(0, activity.freqIndex);
        // Index 0 is the slowest rate, 2 s per block; index 11 below is the fastest, 0.5 ms per
        // block.
        assertEquals(2000000000, activity.blockPeriodNanos);
        assertTrue(activity.freqDownFlash);
        // The flash flag and played sounds are reset by hand so the next tap at the limit can be
        // shown to cause neither.
        activity.freqDownFlash = false;
        sounds.clearPlayed();
        tap(activity, activity.freqDownX, activity.freqDownY, activity.leftWidth, activity.leftHeight);
        // At the limit the tap changes nothing: no step, no flash, no click.
        assertEquals(0, activity.freqIndex);
        assertFalse(activity.freqDownFlash);
        assertFalse(sounds.wasResourcePlayed(R.raw.clcik));

        activity.freqIndex = 10;
        tap(activity, activity.freqUpX, activity.freqUpY, activity.rightWidth, activity.rightHeight);
        assertEquals(11, activity.freqIndex);
        assertEquals(500000, activity.blockPeriodNanos);
        assertTrue(activity.freqUpFlash);
        activity.freqUpFlash = false;
        sounds.clearPlayed();
        tap(activity, activity.freqUpX, activity.freqUpY, activity.rightWidth, activity.rightHeight);
        assertEquals(11, activity.freqIndex);
        assertFalse(activity.freqUpFlash);
        assertFalse(sounds.wasResourcePlayed(R.raw.clcik));
    }

    @Test
    public void aSpectrumFingerFollowsAfterAGraphFingerLiftsAndItsLiftKeepsTheWindowInBounds() throws Exception {
        MainActivity activity = start();
        // The 10 by 10 and 4 by 4 sizes only place the taps 5 and 2 px in from each button's
        // corner.
        tap(activity, activity.rmsBtnX, activity.rmsBtnY, 10, 10);
        tap(activity, activity.fftBtnX, activity.fftBtnY, 4, 4);
        assertEquals(1, activity.upperPanelMode);
        assertEquals(1, activity.lowerPanelMode);
        long end = System.currentTimeMillis() + 10000;
        while (activity.binWidth != 100.0 / 512 && System.currentTimeMillis() < end) Thread.sleep(5);
        // Id 0 sits in the middle of the RMS plot and id 1 in the middle of the spectrum plot.
        float[] graph = {0, activity.rmsPlotLeft + activity.rmsPlotWidth / 2, activity.rmsPlotTop + activity.plotHeight / 2};
        float[] plot = {1, activity.plotLeft + activity.plotWidth / 2, activity.plotTop + activity.chartHeight / 2};
        float[] moved = {1, plot[1] + 10, plot[2] + 5};
        touch(activity, MotionEvent.ACTION_DOWN, graph);
        // The index bits name pointer index 1, id 1, as the pointer going down.
        touch(activity, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), graph, plot);
        // No index bits means pointer index 0, the graph finger, lifts.
        touch(activity, MotionEvent.ACTION_POINTER_UP, graph, plot);
        // the spectrum finger is now at index 0
        touch(activity, MotionEvent.ACTION_MOVE, moved);
        // The move carries only id 1, now at index 0, and the spectrum touch point still follows
        // it.
        assertEquals(moved[1], activity.fftTouch1X, 0f);
        assertEquals(moved[2], activity.fftTouch1Y, 0f);

        // a window zoomed out past both limits is saved as -dataCount..fftSize * binWidth
        activity.xMin = -3f * activity.dataCount;
        activity.xMax = 110f;
        touch(activity, MotionEvent.ACTION_UP, moved);
        assertEquals(-256f, activity.freqMin, 0f);
        assertEquals(100f, activity.freqMax, 1e-4f);
    }

    @Test
    public void zeroClearsTheStatisticsCountersAndSampleBuffers() throws Exception {
        MainActivity activity = start();
        feed(activity, 300);
        idle(1000);
        // 30 µT is 0.3 G.
        assertEquals(0.3f, activity.dcMax, 0.001f);
        assertTrue(activity.statsSampleCount > 0 && activity.processedSampleCount > 0 && activity.historyWriteIndex > 0);
        // Marks bin 0, the last bin dataCount and the entry just past it in each spectrum and
        // average buffer, to see exactly how far the reset clears.
        int last = activity.dataCount;
        float[][] buffers = {activity.bufferX, activity.bufferY, activity.bufferTotal, activity.bufferZ,
                activity.averageX, activity.averageY, activity.averageTotal, activity.averageZ};
        for (float[] buffer : buffers) {
            buffer[0] = 1f;
            buffer[last] = 1f;
            buffer[last + 1] = 1f;
        }

        long before = System.currentTimeMillis();
        tap(activity, activity.zeroBtnX, activity.zeroBtnY, activity.zeroBtnWidth, activity.zeroBtnHeight);
        assertTrue(activity.zeroFlash);
        assertTrue(activity.startTimeMs >= before && activity.startTimeMs <= System.currentTimeMillis());
        assertEquals(0L, activity.pausedDuration);
        // Extremes restart from sentinel values: maxima at −1, minima at 100000.
        assertEquals(-1f, activity.dcMax, 0f);
        assertEquals(100000f, activity.dcMin, 0f);
        assertEquals(-1f, activity.maxRmsTotal, 0f);
        assertEquals(100000f, activity.minRmsX, 0f);
        assertEquals(0f, activity.sumMagnitude, 0f);
        assertEquals(0f, activity.runningSumX, 0f);
        assertEquals(0f, activity.runningSumRmsTotal, 0f);
        assertEquals(0, activity.statsSampleCount);
        assertEquals(0L, activity.processedSampleCount);
        assertEquals(0L, activity.historySampleCount);
        assertEquals(0L, activity.fftFillCount);
        assertEquals(0L, activity.eventCount);
        assertEquals(0, activity.historyWriteIndex);
        assertEquals(0, activity.logIndex);
        assertEquals(0, activity.logCount);
        assertEquals(0, activity.averageCount);
        assertFalse(activity.blocksStarted);
        for (float[] buffer : buffers) {
            assertEquals(0f, buffer[0], 0f);
            assertEquals(0f, buffer[last], 0f);
            // The reset clears bins 0 to dataCount only; the entry past them keeps its marker.
            assertEquals(1f, buffer[last + 1], 0f);
        }
    }

    @Test
    public void aMoveOrALiftBeforeOneSecondCancelsTheCopy() throws Exception {
        MainActivity activity = start();
        activity.lastReadout = "B = 30.00 µT";
        pressReadout(activity);
        // Moving 1 px while pressed drops the pending copy.
        touch(activity, MotionEvent.ACTION_MOVE, activity.readoutLineX + activity.readoutLineWidth / 2, activity.readoutMinMaxY + 1);
        // Two seconds of looper time pass the one-second hold, yet nothing is copied.
        idle(2000);
        assertEquals(null, clip(activity));
        assertFalse(activity.copyPressPending);

        pressReadout(activity);
        // 900 ms is short of the one-second hold, so the lift comes first.
        idle(900);
        touch(activity, MotionEvent.ACTION_UP, activity.readoutLineX + activity.readoutLineWidth / 2, activity.readoutMinMaxY);
        idle(2000);
        assertEquals(null, clip(activity));
    }

    @Test
    @Config(qualifiers = "land")
    public void anEmptyReadoutIsCopiedAsOneSpaceInLandscapeToo() throws Exception {
        // the layout is height-limited and centred here, so the readout box must be placed by y
        MainActivity activity = start();
        activity.lastReadout = "";
        pressReadout(activity);
        idle(1000);
        assertEquals(" ", clip(activity));
        assertEquals("\" \" copied to clipboard", ShadowToast.getTextOfLatestToast());
    }
}
