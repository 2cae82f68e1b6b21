package com.ralvalor.acmagneticfieldmeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.SurfaceTexture;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowSensor;

/** The live reading and needle meter: sensor events through the update loop to the dial and its readouts. */
@RunWith(RobolectricTestRunner.class)
public class MeterTest {

    private SensorManager sensorManager;
    private Sensor magnetometer;
    private ActivityController<MainActivity> controller;
    private long timestamp;

    private MainActivity start() throws InterruptedException {
        sensorManager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(sensorManager).addSensor(magnetometer);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        activity.drawThread.join(10000);
        activity.loading = false;
        timestamp = System.nanoTime();
        return activity;
    }

    /** n events 2 ms apart, in µT: a steady field plus 50 Hz of the given peaks on x and y (y a quarter period on). */
    private void feed(int n, float[] steady, float peakX, float peakY) {
        for (int i = 0; i < n; i++) {
            timestamp += 2_000_000L;
            double phase = 2 * Math.PI * 50 * (timestamp * 1e-9);
            shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(magnetometer).setTimestamp(timestamp).setValues(new float[] {
                            steady[0] + peakX * (float) Math.sin(phase), steady[1] + peakY * (float) Math.cos(phase), steady[2]})
                    .build());
        }
    }

    /** The canvas of one frame: the texts drawn and the angles of the min/max needles and the main needle. */
    static class Frame extends Canvas {
        final Bitmap needle;
        final List<String> texts = new ArrayList<>();
        final List<Float> extremeNeedles = new ArrayList<>();
        float mainNeedle = Float.NaN;

        Frame(MainActivity activity) {
            super(Bitmap.createBitmap((int) activity.screenWidth, (int) activity.screenHeight, Bitmap.Config.ARGB_8888));
            needle = activity.bmpNeedle;
        }

        @Override
        public void drawBitmap(Bitmap bitmap, Matrix matrix, Paint paint) {
            if (bitmap == needle) {
                float[] v = new float[9];
                matrix.getValues(v);
                float angle = (float) Math.toDegrees(Math.atan2(v[Matrix.MSKEW_Y], v[Matrix.MSCALE_X]));
                if (paint == null) {
                    mainNeedle = angle;
                } else {
                    extremeNeedles.add(angle);
                }
            }
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            texts.add(text);
        }

        @Override
        public void drawTextOnPath(String text, Path path, float hOffset, float vOffset, Paint paint) {
            texts.add(text);
        }
    }

    /** One frame of the render loop after a long gap, so the scale and needle reach their targets. */
    private Frame frame(MainActivity activity) {
        return frame(activity, 0);
    }

    private Frame frame(MainActivity activity, long lastFrameMs) {
        Frame canvas = new Frame(activity);
        Surface surface = new Surface(new SurfaceTexture(0));
        activity.graphView.holder = (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {SurfaceHolder.class}, (proxy, method, args) -> {
                    if (method.getName().equals("getSurface")) {
                        return surface;
                    }
                    if (method.getName().equals("lockCanvas")) {
                        return canvas;
                    }
                    if (method.getName().equals("unlockCanvasAndPost")) {
                        activity.graphView.running = false;
                    }
                    return null;
                });
        activity.lastFrameMs = lastFrameMs;
        activity.graphView.running = true;
        activity.graphView.run();
        return canvas;
    }

    /** The number in the first readout line, after its label. */
    private static float reading(MainActivity activity, String label) {
        String line = activity.lastReadout.split("\n")[0];
        assertTrue(line, line.startsWith(label + " = "));
        return Float.parseFloat(line.substring(label.length() + 3).split(" ")[0]);
    }

    @Test
    public void fiftyHertzFieldOnXShowsItsRmsOnTheMeter() throws Exception {
        MainActivity activity = start();
        activity.meterComponent = 0;
        // the update loop runs before the first event comes
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        feed(1000, new float[3], 5f, 0f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Frame canvas = frame(activity);
        // 5 µT peak is 3.54 µT rms, and the needle stands on the dial
        assertEquals(3.54f, reading(activity, "rms Bx"), 0.15f);
        assertTrue(Math.abs(canvas.mainNeedle) <= 35f);
        // and its full update step (processSample) ran, whatever the wall clock's low 32 bits
        assertTrue(activity.processedSampleCount > 0);
    }

    @Test
    public void rangeShiftsToTheReadingAndTheNeedlesStayOnTheDial() throws Exception {
        MainActivity activity = start();
        activity.meterComponent = 0;
        activity.meterRange = 1;
        activity.scaleSpan = 0.3f;
        // up: 70 µT over a 30 µT centre moves the centre to 70 - 30 = 40 µT, the needle 30 degrees up
        activity.displayCenter = activity.targetCenter = 0.3f;
        activity.rmsValueX = 0.7f;
        assertEquals(30f, frame(activity).mainNeedle, 0.01f);
        assertEquals(0.4f, activity.displayCenter, 1e-6f);
        // down: 5 µT under a 60 µT centre moves it to 0 + 30 µT, the scale never below zero
        activity.displayCenter = activity.targetCenter = 0.6f;
        activity.rmsValueX = 0.05f;
        assertEquals(-25f, frame(activity).mainNeedle, 0.01f);
        assertEquals(0.3f, activity.displayCenter, 1e-6f);
        // within 0.8 of the span the centre stays
        activity.meterRange = 0;
        activity.scaleSpan = 0.03f;
        activity.displayCenter = activity.targetCenter = 0.05f;
        activity.rmsValueX = 0.06f;
        assertEquals(10f, frame(activity).mainNeedle, 0.01f);
        assertEquals(0.05f, activity.displayCenter, 1e-6f);
        // a short frame: the centre lags, the needle's target is clamped at 35 degrees
        activity.meterRange = 1;
        activity.scaleSpan = 0.3f;
        activity.displayCenter = activity.targetCenter = 0.3f;
        activity.rmsValueX = 0.9f;
        frame(activity, System.currentTimeMillis());
        assertEquals(35f, activity.targetAngle, 0f);
        // log dial in µT: 1000 Gauss and 0.01 µT are held at the ends, and so are min and max needles as small
        activity.meterRange = 4;
        activity.rmsValueX = 1000f;
        frame(activity); // its scale sets the decade that stands straight up
        assertEquals(35f, frame(activity).mainNeedle, 0.01f);
        activity.rmsValueX = 0.0001f;
        activity.minRmsX = activity.maxRmsX = 0.0001f;
        Frame canvas = frame(activity);
        assertEquals(-35f, canvas.mainNeedle, 0.01f);
        assertEquals(2, canvas.extremeNeedles.size());
        assertEquals(-35f, canvas.extremeNeedles.get(1), 0.01f);
        // 10^1.5 µT stands straight up; 1000 G is past the dial, its max needle is not drawn
        activity.rmsValueX = (float) Math.pow(10, 1.5) * 0.01f;
        activity.maxRmsX = 1000f;
        canvas = frame(activity);
        assertEquals(0f, canvas.mainNeedle, 0.01f);
        assertEquals(1, canvas.extremeNeedles.size());
    }

    @Test
    public void componentRowChoosesWhatTheMeterReads() throws Exception {
        MainActivity activity = start();
        // the ring holds the last 550 windows, so the low-pass start on z has left it
        feed(5000, new float[] {0f, 0f, 30f}, 5f, 2f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        String[] labels = {"rms Bx", "rms By", "rms Bz", "rms B", "dc B"};
        float[] expected = {3.54f, 1.41f, 0f, 3.81f, 30f};
        for (int component = 0; component < 5; component++) {
            activity.meterComponent = component;
            frame(activity);
            assertEquals(labels[component], expected[component], reading(activity, labels[component]), 0.15f);
        }
    }

    @Test
    public void gaussShowsTheSameFieldInGaussUnits() throws Exception {
        MainActivity activity = start();
        activity.meterComponent = 0;
        feed(1000, new float[3], 5f, 0f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        activity.meterRange = 0;
        Frame micro = frame(activity);
        float microTesla = reading(activity, "rms Bx");
        activity.useGauss = true;
        Frame gauss = frame(activity);
        assertEquals(microTesla / 100f, reading(activity, "rms Bx"), 0.0001f);
        assertTrue(activity.lastReadout.contains("Gauss") && !activity.lastReadout.contains("\u00b5"));
        // range row and dial unit on the finest range
        assertTrue(micro.texts.contains("1 \u00b5T") && micro.texts.contains("\u00b5T"));
        assertTrue(gauss.texts.contains("10 mG") && gauss.texts.contains("m Gauss"));
        // log dial: decades and unit
        activity.meterRange = 4;
        assertTrue(frame(activity).texts.contains("Gauss"));
        activity.useGauss = false;
        assertTrue(frame(activity).texts.contains("\u00b5Tesla"));
    }

    @Test
    public void axesFollowTheDisplayRotation() throws Exception {
        MainActivity activity = start();
        // raw (10, 20, 30) µT becomes x, y on the screen for rotations 0, 90, 180 and 270
        float[][] screen = {{10, 20}, {-20, 10}, {-10, -20}, {20, -10}};
        for (int rotation = 0; rotation < 4; rotation++) {
            controller.pause();
            shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(rotation);
            controller.resume();
            timestamp = System.nanoTime();
            feed(20, new float[] {10f, 20f, 30f}, 0f, 0f);
            int last = (activity.windowIndex + 549) % 550;
            assertEquals(screen[rotation][0] * 0.01f, activity.meanHistoryX[last], 1e-5f);
            assertEquals(screen[rotation][1] * 0.01f, activity.meanHistoryY[last], 1e-5f);
            assertEquals(0.3f, activity.meanHistoryZ[last], 1e-5f);
        }
    }

    @Test
    public void acCouplingTakesTheSteadyFieldOutOfTheHistories() throws Exception {
        MainActivity activity = start();
        activity.acCoupling = true;
        feed(4000, new float[] {0f, 0f, 30f}, 0f, 0f);
        assertEquals(0f, activity.bzHistory[(activity.historyWriteIndex + 9999) % 10000], 1e-4f);
        activity.acCoupling = false;
        feed(100, new float[] {0f, 0f, 30f}, 0f, 0f);
        assertEquals(0.3f, activity.bzHistory[(activity.historyWriteIndex + 9999) % 10000], 1e-5f);
        // the meter's dc reading keeps the steady field either way
        activity.meterComponent = 4;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        frame(activity);
        assertEquals(30f, reading(activity, "dc B"), 0.01f);
    }
}
