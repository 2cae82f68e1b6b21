package com.ralvalor.acmagneticfieldmeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** The RMS graph and the time graph: what they draw, and how they scale, zoom and scroll. */
@RunWith(RobolectricTestRunner.class)
public class GraphsTest {

    /** Keeps the last text drawn at each position. */
    static class TextCanvas extends Canvas {
        final Map<String, String> texts = new HashMap<>();

        TextCanvas(Bitmap bitmap) {
            super(bitmap);
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            texts.put(x + "," + y, text);
            super.drawText(text, x, y, paint);
        }
    }

    private Sensor magnetometer;
    private MainActivity activity;
    private TextCanvas canvas;

    @Before
    public void start() throws Exception {
        SensorManager sensorManager = (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
        magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(sensorManager).addSensor(magnetometer);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.drawThread.join(10000);
        canvas = new TextCanvas(Bitmap.createBitmap((int) activity.screenWidth, (int) activity.screenHeight,
                Bitmap.Config.ARGB_8888));
        activity.canvas = canvas;
    }

    /** Calls a draw method of the GraphView, once per argument given. */
    private void draw(String name, String... coords) throws Exception {
        if (coords.length == 0) {
            Method method = MainActivity.GraphView.class.getDeclaredMethod(name);
            method.setAccessible(true);
            method.invoke(activity.graphView);
        }
        for (String coord : coords) {
            Method method = MainActivity.GraphView.class.getDeclaredMethod(name, String.class);
            method.setAccessible(true);
            method.invoke(activity.graphView, coord);
        }
    }

    private boolean touch(int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        return activity.onTouch(activity.graphView, MotionEvent.obtain(0, 0, action, count, properties, coords,
                0, 0, 1f, 1f, 0, 0, 0, 0));
    }

    /** Fills the four 10000-slot histories with one value, as recordSample would count samples. */
    private void fillHistories(float value, int count) {
        for (int i = 0; i < Math.min(count, 10000); i++) {
            activity.bxHistory[i] = activity.byHistory[i] = activity.bzHistory[i] = activity.totalHistory[i] = value;
        }
        activity.historyWriteIndex = count % 10000;
        activity.historySampleCount = count;
    }

    /** Fills the five 2200-slot logs that the RMS graph draws, as processSample would count them. */
    private void fillLogs(int count, float rmsX, float rmsY, float rmsZ, float rmsB, float dcB) {
        for (int i = 0; i < Math.min(count, 2200); i++) {
            activity.logRmsX[i] = rmsX;
            activity.logRmsY[i] = rmsY;
            activity.logRmsZ[i] = rmsZ;
            activity.logRmsTotal[i] = rmsB;
            activity.logMagnitude[i] = dcB;
        }
        activity.logIndex = count % 2200;
        activity.processedSampleCount = count;
    }

    @Test
    public void aFieldReachesTheLogTheHistoriesAndBothGraphs() throws Exception {
        // 30 uT plus 5 uT at 50 Hz on X and 40 uT on Y, one event every 2 ms for 8 s
        long timestamp = activity.nextUpdateNanos;
        for (int i = 0; i < 4000; i++) {
            timestamp += 2_000_000L;
            float x = 30f + 5f * (float) Math.sin(2 * Math.PI * 50 * i * 0.002);
            activity.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(magnetometer)
                    .setTimestamp(timestamp).setValues(new float[] {x, 40f, 0f}).build());
        }
        // the update loop's runUpdate step (processSample) logs the smoothed values, in Gauss
        Method processSample = MainActivity.class.getDeclaredMethod("processSample");
        processSample.setAccessible(true);
        processSample.invoke(activity);
        int k = activity.logIndex - 1;
        assertEquals(1, activity.processedSampleCount);
        assertEquals(0.5f, activity.logMagnitude[k], 0.002f);
        assertEquals(0.0354f, activity.logRmsX[k], 0.002f);
        assertEquals(0f, activity.logRmsY[k], 0.001f);
        assertEquals(activity.logRmsX[k], activity.logRmsTotal[k], 0.001f);
        // the 10 ms histories hold the AC part (coupling removes the 30 and 40 uT): half periods
        // of 5 uT average to 5 * 2 / pi uT, and |B| is the size of Bx
        float peakX = 0f;
        for (int i = activity.historyWriteIndex - 100; i < activity.historyWriteIndex; i++) {
            peakX = Math.max(peakX, Math.abs(activity.bxHistory[i]));
            assertEquals(Math.abs(activity.bxHistory[i]), activity.totalHistory[i], 0.001f);
        }
        assertEquals(0.0318f, peakX, 0.004f);

        // a frame of the RMS graph, as the render loop draws it
        touch(MotionEvent.ACTION_DOWN, activity.rmsBtnX + 5, activity.rmsBtnY + 5);
        assertEquals(1, activity.upperPanelMode);
        draw("drawRmsGraph");
        draw("drawRmsBars");
        draw("drawSmoothed", "X", "Y", "Z", "R", "D");
        assertEquals(String.format("%.1f", activity.smoothRmsX * 100),
                canvas.texts.get(activity.rmsBxValueX + "," + activity.rmsBxValueY));
        assertEquals(String.format("%.1f", 50f), canvas.texts.get(activity.dcBAbsValueX + "," + activity.dcBAbsValueY));
        // and one of the time graph
        draw("drawTimeGraph");
        draw("drawRaw", "X", "Y", "Z", "R");
        draw("drawTimeBars");
        assertEquals(String.format("%.1f", activity.lastX * 100),
                canvas.texts.get(activity.bxLabelXTime + "," + activity.bxRawY));
        assertEquals("Bx", canvas.texts.get(activity.bxLabelXTime + "," + activity.labelYTime));
    }

    @Test
    public void autoscaleKeepsAMinimumSpanAndLimits() throws Exception {
        // time graph: a flat 0.5 G is drawn over 0.02 G (2 uT), not widened again to 0.2 G
        fillHistories(0.5f, 300);
        draw("drawTimeGraph");
        assertEquals(0.49f, activity.timeDataMin, 1e-5f);
        assertEquals(0.51f, activity.timeDataMax, 1e-5f);
        assertEquals(0.49f, activity.minValue, 1e-5f);
        assertEquals(0.51f, activity.maxValue, 1e-5f);
        // values past +-20000 G are cut
        fillHistories(30000f, 300);
        activity.bxHistory[290] = -30000f;
        draw("drawTimeGraph");
        assertEquals(-20000f, activity.minValue, 0f);
        assertEquals(20000f, activity.maxValue, 0f);
        // with autoscale off the kept range is drawn whatever the samples
        activity.autoscaleTimeGraph = false;
        activity.timeDataMin = 0f;
        activity.timeDataMax = 1f;
        draw("drawTimeGraph");
        assertEquals(0f, activity.minValue, 0f);
        assertEquals(1f, activity.maxValue, 0f);

        // RMS graph, linear: a flat 0.5 G is drawn over 0.01 G
        activity.logScale = false;
        fillLogs(300, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f);
        draw("drawRmsGraph");
        assertEquals(0.495f, activity.rmsAxisMin, 1e-5f);
        assertEquals(0.505f, activity.rmsAxisMax, 1e-5f);
        // values past +-50000 G are cut
        fillLogs(300, -60000f, 0f, 0f, 0f, 60000f);
        draw("drawRmsGraph");
        assertEquals(-50000f, activity.rmsAxisMin, 0f);
        assertEquals(50000f, activity.rmsAxisMax, 0f);
        // with autoscale (autoscaleRmsGraph) off, or while paused, the kept range stays
        activity.autoscaleRmsGraph = false;
        activity.rmsDataMin = 0f;
        activity.rmsDataMax = 2f;
        draw("drawRmsGraph");
        assertEquals(0f, activity.rmsAxisMin, 0f);
        assertEquals(2f, activity.rmsAxisMax, 0f);
        activity.autoscaleRmsGraph = true;
        activity.frozen = true;
        draw("drawRmsGraph");
        assertEquals(2f, activity.rmsAxisMax, 0f);
    }

    @Test
    public void logAxisSnapsToDecadesWithHysteresisAndLinearDoesNot() throws Exception {
        // 0.5 G is 10^-0.3: the log axis shows the decade from 10^-1 to 10^0 G
        fillLogs(300, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f);
        draw("drawRmsGraph");
        assertEquals(-1f, activity.axisLogMin, 0f);
        assertEquals(0f, activity.axisLogMax, 0f);
        assertEquals(1f, activity.logRange, 0f);
        // a lower value lowers the minimum at once; the maximum waits until the data lie 1.5
        // decades under it
        fillLogs(300, 0.05f, 0.05f, 0.05f, 0.05f, 0.05f);
        draw("drawRmsGraph");
        assertEquals(-2f, activity.axisLogMin, 0f);
        assertEquals(0f, activity.axisLogMax, 0f);
        // zero has no logarithm and counts as 10^-5; more than 10 decades are cut from below
        fillLogs(300, 0f, 0.5f, 0.5f, 0.5f, 2e5f);
        draw("drawRmsGraph");
        assertEquals(6f, activity.axisLogMax, 0f);
        assertEquals(-4f, activity.axisLogMin, 0f);
        assertEquals(10f, activity.logRange, 0f);

        // the linear axis runs from the smallest sample to the largest, with no decades
        activity.logScale = false;
        fillLogs(300, 0.05f, 0.5f, 0.5f, 0.5f, 0.7f);
        draw("drawRmsGraph");
        assertEquals(0.05f, activity.rmsAxisMin, 1e-6f);
        assertEquals(0.7f, activity.rmsAxisMax, 1e-6f);
    }

    @Test
    public void pinchAndPanStayWithinTheirLimits() throws Exception {
        fillHistories(0.5f, 3000);
        float x = activity.graphLeft + activity.graphWidth / 2;
        float y = activity.graphTop + activity.graphHeight / 2;
        // time graph: fingers 60 px apart brought to 20 px (counted as 30) double the window and
        // the range; 1500 samples become 2000, the most shown
        activity.timeBaseWindow = 1500;
        touch(MotionEvent.ACTION_DOWN, x - 30, y - 20);
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - 30, y - 20, x + 30, y + 20);
        touch(MotionEvent.ACTION_MOVE, x - 10, y - 10, x + 10, y + 10);
        draw("drawTimeGraph");
        assertEquals(2000, activity.timeVisibleSamples);
        assertEquals(0.48f, activity.minValue, 1e-5f);
        assertEquals(0.52f, activity.maxValue, 1e-5f);
        touch(MotionEvent.ACTION_UP, x - 10, y - 10, x + 10, y + 10);
        // fingers level (no height to divide by) spread from 30 to 120 px: 15 samples would
        // become 3, and 10 are shown, the fewest; the range keeps its size
        activity.timeBaseWindow = 15;
        touch(MotionEvent.ACTION_DOWN, x - 15, y);
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - 15, y, x + 15, y);
        touch(MotionEvent.ACTION_MOVE, x - 60, y, x + 60, y);
        draw("drawTimeGraph");
        assertEquals(10, activity.timeVisibleSamples);
        assertEquals(0.02f, activity.maxValue - activity.minValue, 1e-5f);
        touch(MotionEvent.ACTION_UP, x - 60, y, x + 60, y);
        // one finger dragged up by a quarter of the height lowers the range by a quarter of it,
        // so the trace follows the finger
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_MOVE, x, y - activity.graphHeight / 4);
        draw("drawTimeGraph");
        assertEquals(0.485f, activity.minValue, 1e-4f);
        assertEquals(0.505f, activity.maxValue, 1e-4f);
        touch(MotionEvent.ACTION_UP, x, y - activity.graphHeight / 4);

        // RMS graph, the same limits on its own window
        touch(MotionEvent.ACTION_DOWN, activity.rmsBtnX + 5, activity.rmsBtnY + 5);
        activity.logScale = false;
        fillLogs(3000, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f);
        x = activity.rmsPlotLeft + activity.rmsPlotWidth / 2;
        y = activity.rmsPlotTop + activity.plotHeight / 2;
        activity.rmsBaseWindow = 1500;
        touch(MotionEvent.ACTION_DOWN, x - 30, y - 20);
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - 30, y - 20, x + 30, y + 20);
        touch(MotionEvent.ACTION_MOVE, x - 10, y - 10, x + 10, y + 10);
        draw("drawRmsGraph");
        assertEquals(2000, activity.rmsVisibleSamples);
        assertEquals(0.02f, activity.rmsAxisMax - activity.rmsAxisMin, 1e-5f);
        touch(MotionEvent.ACTION_UP, x - 10, y - 10, x + 10, y + 10);
        activity.rmsBaseWindow = 15;
        touch(MotionEvent.ACTION_DOWN, x - 15, y);
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - 15, y, x + 15, y);
        touch(MotionEvent.ACTION_MOVE, x - 60, y, x + 60, y);
        draw("drawRmsGraph");
        assertEquals(10, activity.rmsVisibleSamples);
        assertEquals(0.01f, activity.rmsAxisMax - activity.rmsAxisMin, 1e-5f);
    }

    @Test
    public void scrollingBackWhilePausedStaysWithinTheSamplesLogged() throws Exception {
        // pause with the button
        touch(MotionEvent.ACTION_DOWN, activity.dcButtonX + 5, activity.dcButtonY + 5);
        assertTrue(activity.frozen);
        float left = activity.graphLeft + 2;
        float right = activity.graphLeft + activity.graphWidth - 2;
        float y = activity.graphTop + activity.graphHeight / 2;
        // time graph: 250 samples, 200 shown; a drag to the right goes back at most 50
        fillHistories(0.5f, 250);
        touch(MotionEvent.ACTION_DOWN, left, y);
        touch(MotionEvent.ACTION_MOVE, right, y);
        draw("drawTimeGraph");
        assertEquals(50, activity.timeScrollOffset);
        touch(MotionEvent.ACTION_UP, right, y);
        assertEquals(50, activity.timeBaseOffset);
        // a drag to the left comes back no further than the newest sample
        touch(MotionEvent.ACTION_DOWN, right, y);
        touch(MotionEvent.ACTION_MOVE, left, y);
        draw("drawTimeGraph");
        assertEquals(0, activity.timeScrollOffset);
        touch(MotionEvent.ACTION_UP, left, y);
        // with the ring full, no further back than its 10000 slots
        fillHistories(0.5f, 25000);
        activity.timeBaseOffset = 9900;
        touch(MotionEvent.ACTION_DOWN, left, y);
        touch(MotionEvent.ACTION_MOVE, right, y);
        draw("drawTimeGraph");
        assertEquals(9800, activity.timeScrollOffset);
        touch(MotionEvent.ACTION_UP, right, y);

        // RMS graph: 300 entries logged, 200 shown: back at most 100; a full ring of 2200
        touch(MotionEvent.ACTION_DOWN, activity.rmsBtnX + 5, activity.rmsBtnY + 5);
        left = activity.rmsPlotLeft + 2;
        right = activity.rmsPlotLeft + activity.rmsPlotWidth - 2;
        y = activity.rmsPlotTop + activity.plotHeight / 2;
        fillLogs(300, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f);
        touch(MotionEvent.ACTION_DOWN, left, y);
        touch(MotionEvent.ACTION_MOVE, right, y);
        draw("drawRmsGraph");
        assertEquals(100, activity.rmsScrollOffset);
        touch(MotionEvent.ACTION_UP, right, y);
        fillLogs(5000, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f);
        activity.rmsBaseOffset = 2100;
        touch(MotionEvent.ACTION_DOWN, left, y);
        touch(MotionEvent.ACTION_MOVE, right, y);
        draw("drawRmsGraph");
        assertEquals(2000, activity.rmsScrollOffset);
        touch(MotionEvent.ACTION_UP, right, y);

        // running again, both graphs end at the newest sample
        touch(MotionEvent.ACTION_DOWN, activity.dcButtonX + 5, activity.dcButtonY + 5);
        draw("drawTimeGraph");
        draw("drawRmsGraph");
        assertEquals(0, activity.timeScrollOffset);
        assertEquals(0, activity.timeBaseOffset);
        assertEquals(0, activity.rmsScrollOffset);
        assertEquals(0, activity.rmsBaseOffset);
    }
}
