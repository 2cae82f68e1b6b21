/*
 * Drives MainActivity's spectrum path under Robolectric, with a shadow magnetometer registered
 * before setup and the canvas swapped for one that records every drawText string, so drawing is
 * checked as text. End-to-end tests feed timed sensor events while the sampling thread runs and
 * poll with waitFor before asserting. Unit-style tests first call smallFft, which pauses the
 * activity so that thread stops writing. They then write reX/imX or the histories directly and
 * invoke the private FFT and drawing methods by reflection through call.
 */
package com.ralvalor.acmagneticfieldmeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** The FFT spectrum job: sampling thread, FFT, peaks, averages and the spectrum graph. */
@RunWith(RobolectricTestRunner.class)
public class SpectrumTest {
    private Sensor magnetometer;
    private ActivityController<MainActivity> controller;
    private MainActivity a;
    /**
     * Strings passed to drawText since setup; it is not cleared within a test, so checks are about
     * containment over every draw the test made.
     */
    private final List<String> texts = new ArrayList<>();
    /**
     * Event time in ns, starting at 1 s; feed advances it and uses it both as the event timestamp
     * and as t for the sine phase.
     */
    private long timestamp = 1_000_000_000L;

    @Before
    public void start() throws Exception {
        SensorManager sensorManager = (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
        magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(sensorManager).addSensor(magnetometer);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        a = controller.get();
        // Waits up to 10 s for drawThread to end, so startup work on it is done before fields are
        // read or replaced.
        a.drawThread.join(10000);
        // records the text the draw methods write
        a.canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        };
    }

    private void tap(float x, float y) {
        // (x, y) is a button's top-left corner, so the 2 px offset lands inside it; onTouch is
        // called directly rather than through view dispatch.
        a.onTouch(a.graphView, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x + 2, y + 2, 0));
        a.onTouch(a.graphView, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x + 2, y + 2, 0));
    }

    /** One event per ms: 30 uT steady plus 5 uT at 50 Hz on X. */
    private void feed(int events) {
        for (int i = 0; i < events; i++) {
            timestamp += 1_000_000L;
            // At one event per ms a 50 Hz period spans 20 events; Y and Z stay 0.
            float x = 30f + 5f * (float) Math.sin(2 * Math.PI * 50 * timestamp * 1e-9);
            a.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(magnetometer)
                    .setTimestamp(timestamp).setValues(new float[] {x, 0f, 0f}).build());
        }
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 5 ms for up to 10 s and then asserts, so a state the background thread never
        // reaches fails the test instead of hanging it.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) Thread.sleep(5);
        assertTrue(condition.getAsBoolean());
    }

    private static Object call(Object target, String name, Object... args) throws Exception {
        // Searches only the runtime class's own declared methods and takes the first match on name
        // and argument count, so inherited methods and same-arity overloads are not told apart.
        for (Method m : target.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(target, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** Puts bins 0.. of the X channel's FFT input so that their magnitudes are mags. */
    private void xSpectrum(double... mags) {
        int n = a.fftSize;
        for (int i = 0; i < n; i++) {
            double v = mags[0] / n;
            // A cosine of amplitude 2m/n at bin k over n points has DFT magnitude m, and the
            // constant m0/n gives m0 at bin 0; e.g. mags (10, 6) with n = 64 gives v = 10/64 +
            // 12/64 cos(2πi/64), for 0 < k < n/2.
            for (int k = 1; k < mags.length; k++) v += 2 * mags[k] / n * Math.cos(2 * Math.PI * k * i / n);
            a.reX[i] = v;
            a.imX[i] = 0;
        }
    }

    /** Stops the sampling thread and sets a 64 point FFT at 0.5 Hz per bin. */
    private void smallFft() {
        // Without the pause the sampling thread would overwrite these fields and the FFT buffers.
        // 64 points at 0.5 Hz per bin means 32 samples/s, so bin k sits at k/2 Hz and dataCount 32
        // is the last bin index.
        controller.pause();
        a.fftSize = 64;
        a.dataCount = 32;
        a.binWidth = 0.5;
    }

    @Test
    public void fiftyHertzOnXPeaksAtFiftyHertzOnTheGraphAndItsAverageFollows() throws Exception {
        tap(a.fftBtnX, a.fftBtnY);   // FFT graph
        tap(a.freqUpX, a.freqUpY);       // 200 samples/s
        tap(a.legendToggleXBy, a.legendToggleY);   // By, Bz and |B| off
        tap(a.legendToggleXBz, a.legendToggleY);
        tap(a.legendToggleXBAbs, a.legendToggleY);
        // 200 samples/s over 512 points gives 0.390625 Hz bins, the tolerance used for the 50 Hz
        // checks below.
        waitFor(() -> a.binWidth == 200.0 / 512);
        feed(4000);
        waitFor(() -> a.averageCount >= 2);
        controller.pause();

        assertTrue(a.bxPeakValid);
        assertEquals(50, a.bxPeakFreq, a.binWidth);
        assertTrue(a.bxAvgPeakValid);
        assertEquals(50, a.avgPeakShiftX, a.binWidth);
        // Two or more spectra of a steady signal should average to within 5% of the latest peak.
        assertEquals(a.bxPeakValue, a.avgPeakMagX, 0.05 * a.bxPeakValue);

        call(a.graphView, "drawSpectrumBars");
        call(a.graphView, "drawSpectrumGraph");
        call(a, "drawAxisReadout", "X");
        assertFalse(texts.contains("Collecting data for first FFT"));
        assertTrue(texts.contains("Frequency (Hz)"));
        assertTrue(texts.contains("50.00"));
        // autoscale spans the X spectrum and its average, the only traces shown
        float max = 0f;
        // Bins 0 to dataCount inclusive are scanned, so the top bin also counts toward yMax.
        for (int i = 0; i <= a.dataCount; i++) max = Math.max(max, Math.max(a.bufferX[i], a.averageX[i]));
        assertEquals(max, a.yMax, 1e-6f);
    }

    @Test
    public void fillsTheNewestSamplesAndWindowsThemToUnitMean() throws Exception {
        smallFft();
        // Each entry holds its own index, so the values copied show which positions were read.
        for (int i = 0; i < 10000; i++) a.bxHistory[i] = i;
        a.historyWriteIndex = 30;
        a.historySampleCount = 1000;
        a.fillFftBuffers();
        // reX[i] comes from entry (30 − 64 + i) mod 10000, oldest first: reX[0] is 9966, reX[33]
        // is 9999, reX[34] wraps to 0 and reX[63] is 29, the last entry written.
        assertEquals(9966, a.reX[0], 0);
        assertEquals(9999, a.reX[33], 0);
        assertEquals(29, a.reX[63], 0);

        Arrays.fill(a.bxHistory, 1f);
        a.fillFftBuffers();
        call(a, "applyWindowFunction");
        double sum = 0;
        for (int i = 0; i < 64; i++) sum += a.reX[i];
        // With a constant input, a mean of 1 means the window is scaled to sum to its length,
        // keeping DC amplitude; reX[0] being 0 shows the window starts at zero.
        assertEquals(1, sum / 64, 1e-5);
        assertEquals(0, a.reX[0], 1e-6);

        // fewer samples than the window: the window spans only them
        a.historySampleCount = 40;
        // The 40 samples go to reX[0..39] and the rest stay zero, as the last two asserts check.
        a.fillFftBuffers();
        call(a, "applyWindowFunction");
        sum = 0;
        for (int i = 0; i < 40; i++) sum += a.reX[i];
        assertEquals(1, sum / 40, 1e-5);
        assertEquals(0, a.reX[40], 0);
        assertEquals(0, a.reX[63], 0);
    }

    @Test
    public void peakSearchSkipsTheFallingDcEdge() throws Exception {
        smallFft();
        // Bins 0 to 2 fall from DC (10, 6, 3); the search must pass that slope and pick bin 4 (8)
        // although bin 0 is larger.
        xSpectrum(10, 6, 3, 4, 8, 5);
        call(a, "computeSpectrum");
        assertTrue(a.bxPeakValid);
        assertEquals(8, a.bxPeakValue, 1e-6);
        // With neighbours a, b, c = 4, 8, 5 the vertex offset is (a − c) / (2(a − 2b + c)) = −1 /
        // −14 = 1/14 bin, times 0.5 Hz per bin.
        assertEquals((4 + 1.0 / 14) * 0.5, a.bxPeakFreq, 1e-6);   // parabola through 4, 8, 5
        assertTrue(a.bxAvgPeakValid);
        assertEquals(a.bxPeakFreq, a.avgPeakShiftX, 1e-6);

        // a spectrum that falls all the way keeps its peak at DC: no readout
        double[] falling = new double[32];
        // 32/(k + 1) falls at every bin, so no rise follows DC.
        for (int k = 0; k < 32; k++) falling[k] = 32.0 / (k + 1);
        xSpectrum(falling);
        call(a, "computeSpectrum");
        assertFalse(a.bxPeakValid);
    }

    @Test
    public void peakFrequencyIsTheVertexOfTheParabolaThroughThreeBins() throws Exception {
        smallFft();
        xSpectrum(0, 0, 0, 0, 2, 4, 3);
        call(a, "computeSpectrum");
        assertTrue(a.bxPeakValid);
        // With 2, 4, 3 around bin 5 the offset is (2 − 3) / (2(2 − 8 + 3)) = 1/6, so bin 5.1667 at
        // 0.5 Hz per bin.
        assertEquals(5.1666667 * 0.5, a.bxPeakFreq, 1e-6);
        assertEquals(4, a.bxPeakValue, 1e-6);

        // a peak in the last bin has no right neighbour: no readout
        double[] top = new double[33];
        // Only bin 32, the last bin for dataCount 32, is set, so the maximum has no right
        // neighbour.
        top[32] = 4;
        xSpectrum(top);
        call(a, "computeSpectrum");
        assertFalse(a.bxPeakValid);
    }

    @Test
    public void aLogFrequencyAxisWithoutAutoscaleStartsAtHalfABin() throws Exception {
        smallFft();
        xSpectrum(0, 0, 0, 0, 2, 4, 3);
        call(a, "computeSpectrum");
        // Set as after a first full 64-sample window, so the graph itself is drawn rather than the
        // collection progress.
        a.spectrumReady = true;
        a.fftFillCount = 64;
        // the kept range of a linear axis, 0 to 100 Hz, shown on a log axis
        a.autoscaleFft = false;
        a.fftLogXAxis = true;
        call(a.graphView, "drawSpectrumGraph");
        // Zero cannot sit on a log axis, so the low end becomes half a bin: 0.5 Hz / 2 = 0.25 Hz.
        assertEquals(0.25f, a.xMin, 1e-6f);
        assertEquals(100f, a.xMax, 1e-3f);
        assertTrue(texts.contains("10"));
    }

    @Test
    public void aNewFftSizeClearsTheSpectraAndWaitsForAFullWindow() throws Exception {
        // Changed while the sampling thread runs; the wait on dataCount, half of fftSize, shows
        // that thread has taken the new size.
        a.fftSize = 64;
        waitFor(() -> a.dataCount == 32);
        feed(1000);
        waitFor(() -> a.averageCount >= 1);
        a.fftSize = 128;
        waitFor(() -> a.dataCount == 64);
        controller.pause();

        // No rate tap here, so the default 100 samples/s over 128 points gives 0.78125 Hz per bin.
        assertEquals(100.0 / 128, a.binWidth, 1e-9);
        assertEquals(0, a.averageCount);
        assertEquals(0, a.fftFillCount);
        for (int i = 0; i <= 64; i++) {
            assertEquals(0f, a.bufferX[i], 0f);
            assertEquals(0f, a.averageX[i], 0f);
        }
    }

    @Test
    public void showsTheCollectionProgressBeforeTheFirstFullWindow() throws Exception {
        tap(a.fftBtnX, a.fftBtnY);
        waitFor(() -> a.binWidth == 100.0 / 512);
        // 500 events at 1 ms are 0.5 s, about 50 samples at 100 samples/s, well short of 512.
        feed(500);
        Thread.sleep(50);
        assertFalse(a.spectrumReady);

        long n = a.fftFillCount;
        assertTrue(n > 40);
        call(a.graphView, "drawSpectrumGraph");
        assertTrue(texts.contains("Collecting data for first FFT"));
        assertTrue(texts.contains(n + " / 512 samples"));
        // Elapsed time is fftFillCount × 0.01 s per sample at 100 samples/s, shown against 512 ×
        // 0.01 = 5.12 s.
        assertTrue(texts.contains(String.format(Locale.US, "%.2f / 5.12 s", n * 0.01f)));
        assertFalse(texts.contains("Frequency (Hz)"));
    }
}
