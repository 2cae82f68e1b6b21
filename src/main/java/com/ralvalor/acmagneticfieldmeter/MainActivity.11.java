/*
 * Holds a sensor-meter screen's settings and drawing state, loads its bitmaps at precomputed
 * sizes, saves and restores the settings, and draws a progress ring while the first FFT's samples
 * are gathered. The instance fields are shared state: their initial values are the first-run
 * defaults that loadPreferences stores, and they are what savePreferences writes back. The size
 * fields must hold positive values before loadBitmaps runs, and loadPreferences must run before
 * savePreferences because only it assigns prefs. drawFftProgress needs canvas, the paints and the
 * cursor geometry assigned first, and reads freqIndex to turn sample counts into seconds.
 */
package com.ralvalor.acmagneticfieldmeter;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.SensorEventListener;
import android.view.View;
import java.util.Locale;

/**
 * The fields below act as one shared state: drawing code reads them, loadPreferences overwrites
 * most of them from storage, and savePreferences writes them back under keys whose names often
 * differ from the field names.
 */
public class MainActivity extends Activity implements SensorEventListener, View.OnTouchListener {

    boolean active = true;
    // Preferences
    SharedPreferences prefs;
    /**
     * Persisted under the key "stayAwake".
     */
    boolean keepScreenOn = true;
    /**
     * Index into frequencyPeriods, valid range 0 to 11; the default 7 selects 10000000 ns, which
     * is 0.01 s per sample. It is persisted under "Speed", and a stored value outside the range
     * makes drawFftProgress throw ArrayIndexOutOfBoundsException.
     */
    int freqIndex = 7;
    static boolean calibrating;
    /**
     * This group and the three after it are persisted under "drawFFTX", "drawFFTY", "drawFFTZ" and
     * "drawFFTR".
     */
    boolean bxVisible = true;
    boolean byVisible = true;
    boolean bzVisible = true;
    boolean bAbsVisible = true;
    boolean autoscaleFft = true;
    boolean avgVisible = true;
    boolean fftLogYAxis = true;
    boolean fftLogXAxis = false;
    int fftSpeed = 1;
    /**
     * Persisted under "FFTsize".
     */
    int fftSize = 512;
    int averageSamples = 3;
    /**
     * Persisted under "DialMode", not under a name like the field's.
     */
    int dampingLevel = 1;
    /**
     * Persisted under "GaussintervalSpeed".
     */
    int gaussIntervalSpeed = 1;
    boolean drawXRms = true;
    boolean drawYRms = true;
    boolean drawZRms = true;
    boolean drawRRms = true;
    boolean dcBAbsVisible = true;
    boolean autoScroll = true;
    boolean logScale = true;
    /**
     * Persisted under "TG_OctaveGraph_MinLogA", and dataLogMax under "TG_OctaveGraph_MaxLogA".
     */
    float dataLogMin = -2;
    float dataLogMax = 3;
    /**
     * Persisted under "ShowAccValues", not under a name like the field's.
     */
    boolean autoRangeEnabled = true;
    boolean smoothing = false;
    boolean useGauss = false;
    /**
     * This group and the three after it are persisted under "drawX", "drawY", "drawZ" and "drawR",
     * separate from the FFT flags above.
     */
    boolean bxVisibleAlt = true;
    boolean byVisibleAlt = true;
    boolean bzVisibleAlt = true;
    boolean bAbsVisibleAlt = true;
    boolean soundOn = true;
    boolean acCoupling = true;

    int dialRadiusStep;
    float fieldStrength;

    // Sample periods in nanoseconds, selected by freqIndex
    int frequencyPeriods[] = {2000000000, 1000000000, 500000000, 200000000,
            100000000, 50000000, 20000000, 10000000, 5000000, 2000000, 1000000, 500000};

    // Bitmaps
    Bitmap backgroundBitmap, bmpNeedle, bmpSplash;
    /**
     * Target pixel sizes for the background and needle bitmaps; loadBitmaps truncates each to int,
     * so 299.9 becomes 299.
     */
    float backgroundWidth, backgroundHeight, needleWidth,
            needleHeight;

    /**
     * Width and height that the splash bitmap is scaled to.
     */
    float halfWidth, halfWidthAlt;

    /**
     * Each plain bitmap has a highlighted twin scaled to the same size, so either one fills the
     * same rectangle.
     */
    Bitmap bmpSettings, bmpSettingsHl, bmpInfo1, bmpInfo1Hl, bmpMeter, bmpMeterHl;
    /**
     * buttonWidth1 by buttonWidth2 sizes the settings pair, buttonWidth3 by buttonWidth4 the info1
     * pair, and meterWidth by meterHeight the meter pair.
     */
    float buttonWidth1, buttonWidth2, buttonWidth3, buttonWidth4, meterWidth, meterHeight;
    Bitmap bmpRms, bmpRmsHl, bmpZero, bmpZeroHl, bmpPause, bmpPauseHl;
    /**
     * spinnerWidth3 by spinnerHeight3 sizes the zero pair.
     */
    float rmsWidth, rmsHeight, spinnerWidth3, spinnerHeight3, pauseWidth, pauseHeight;
    Bitmap bmpLeft, bmpLeftHl, bmpRight, bmpRightHl, bmpTime, bmpTimeHl;
    /**
     * spinnerWidth7 by spinnerHeight7 sizes the time pair.
     */
    float leftWidth, leftHeight, rightWidth, rightHeight, spinnerWidth7, spinnerHeight7;
    Bitmap bmpFft, bmpFftHl;
    float fftWidth, fftHeight;

    // FFT progress paints
    Paint arcPaint, collectTextPaint, samplesPaint, durationPaint, tickPaint2;
    /**
     * cursorWidth is the radius of the progress ring in drawFftProgress, and centerX2, centerY2 is
     * its centre.
     */
    float cursorWidth, centerX2, centerY2;
    /**
     * In drawFftProgress all three text lines start at cursorRightX; cursorBottomY, cursorMidX and
     * cursorMidY are each used as the y coordinate of one line.
     */
    float cursorRightX, cursorBottomY, cursorMidX, cursorMidY;

    /**
     * Persisted under "FileCount".
     */
    int fileCount = 0;

    // Y axis limits
    float dataMin = 0, dataMax = 0;

    /**
     * Set to true by loadBitmaps as soon as the splash bitmap exists, before the other bitmaps are
     * decoded.
     */
    boolean showLogo = false;
    boolean autoscale = true;

    /**
     * Persisted under "YAxis_minA_top" and "YAxis_maxA_top", while dataMin and dataMax use
     * "YAxis_minA" and "YAxis_maxA".
     */
    float dataMin2 = 0;
    float dataMax2 = 0;

    /**
     * Target of every draw call in drawFftProgress, so it must be assigned before that method
     * runs.
     */
    Canvas canvas;

    static boolean globalFlag;

    /**
     * A full loadBitmaps pass adds 23. Nothing shown resets the count, so a second pass continues
     * from 23.
     */
    int loadFrame = 0; // Number of bitmaps loaded so far

    // Loads and scales bitmaps
    public void loadBitmaps() {
        // The same options are used for every decode below.
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inScaled false the decoder keeps each resource at its own pixel size, and
        // inSampleSize 1 decodes at full resolution, so createScaledBitmap does the only resizing.
        options.inScaled = false;
        options.inSampleSize = 1;
        options.inTargetDensity = 320;
        // Load splash screen
        bmpSplash = BitmapFactory.decodeResource(getResources(), R.drawable.splash, options);
        // Each decoded bitmap is replaced at once by a filtered copy at the target size. A target
        // that truncates to 0 makes createScaledBitmap throw IllegalArgumentException.
        bmpSplash = Bitmap.createScaledBitmap(bmpSplash, (int) halfWidth,
                (int) halfWidthAlt, true);
        // The counter is bumped after each bitmap is ready, so its value shows how far loading has
        // progressed.
        loadFrame++;
        // Raised right after the splash bitmap is assigned, while the remaining decodes are still
        // to come.
        showLogo = true;

        // Load background
        backgroundBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.background, options);
        backgroundBitmap = Bitmap.createScaledBitmap(backgroundBitmap,
                (int) backgroundWidth, (int) backgroundHeight, true);
        loadFrame++;

        // Load meter needle
        bmpNeedle = BitmapFactory.decodeResource(getResources(),
                R.drawable.needle, options);
        bmpNeedle = Bitmap.createScaledBitmap(bmpNeedle, (int) needleWidth,
                (int) needleHeight, true);
        loadFrame++;

        // Load some button bitmaps
        bmpSettings = BitmapFactory.decodeResource(getResources(),
                R.drawable.settings, options);
        bmpSettings = Bitmap.createScaledBitmap(bmpSettings, (int) buttonWidth1,
                (int) buttonWidth2, true);
        loadFrame++;

        // Highlighted settings bitmap, scaled to the same buttonWidth1 by buttonWidth2 box as the
        // plain one.
        bmpSettingsHl = BitmapFactory.decodeResource(getResources(),
                R.drawable.settings_hl, options);
        bmpSettingsHl = Bitmap.createScaledBitmap(bmpSettingsHl,
                (int) buttonWidth1, (int) buttonWidth2, true);
        loadFrame++;

        bmpInfo1 = BitmapFactory.decodeResource(getResources(),
                R.drawable.info1, options);
        bmpInfo1 = Bitmap.createScaledBitmap(bmpInfo1, (int) buttonWidth3,
                (int) buttonWidth4, true);
        loadFrame++;

        bmpInfo1Hl = BitmapFactory.decodeResource(getResources(),
                R.drawable.info1_hl, options);
        bmpInfo1Hl = Bitmap.createScaledBitmap(bmpInfo1Hl, (int) buttonWidth3,
                (int) buttonWidth4, true);
        loadFrame++;

        bmpMeter = BitmapFactory.decodeResource(getResources(),
                R.drawable.meter, options);
        bmpMeter = Bitmap.createScaledBitmap(bmpMeter, (int) meterWidth,
                (int) meterHeight, true);
        loadFrame++;

        bmpMeterHl = BitmapFactory
                .decodeResource(getResources(), R.drawable.meter_hl, options);
        bmpMeterHl = Bitmap.createScaledBitmap(bmpMeterHl, (int) meterWidth,
                (int) meterHeight, true);
        loadFrame++;

        bmpRms = BitmapFactory.decodeResource(getResources(),
                R.drawable.rms, options);
        bmpRms = Bitmap.createScaledBitmap(bmpRms, (int) rmsWidth,
                (int) rmsHeight, true);
        loadFrame++;

        bmpRmsHl = BitmapFactory.decodeResource(getResources(),
                R.drawable.rms_hl, options);
        bmpRmsHl = Bitmap.createScaledBitmap(bmpRmsHl, (int) rmsWidth,
                (int) rmsHeight, true);
        loadFrame++;

        // The zero, time and fft pairs take their sizes from spinnerWidth3, spinnerWidth7 and
        // fftWidth fields, each paired with its height.
        bmpZero = BitmapFactory
                .decodeResource(getResources(), R.drawable.zero, options);
        bmpZero = Bitmap.createScaledBitmap(bmpZero, (int) spinnerWidth3,
                (int) spinnerHeight3, true);
        loadFrame++;

        bmpZeroHl = BitmapFactory.decodeResource(getResources(),
                R.drawable.zero_hl, options);
        bmpZeroHl = Bitmap.createScaledBitmap(bmpZeroHl, (int) spinnerWidth3,
                (int) spinnerHeight3, true);
        loadFrame++;

        bmpPause = BitmapFactory.decodeResource(getResources(),
                R.drawable.pause, options);
        bmpPause = Bitmap.createScaledBitmap(bmpPause, (int) pauseWidth,
                (int) pauseHeight, true);
        loadFrame++;

        bmpPauseHl = BitmapFactory.decodeResource(getResources(),
                R.drawable.pause_hl, options);
        bmpPauseHl = Bitmap.createScaledBitmap(bmpPauseHl, (int) pauseWidth,
                (int) pauseHeight, true);
        loadFrame++;

        bmpLeft = BitmapFactory
                .decodeResource(getResources(), R.drawable.left, options);
        bmpLeft = Bitmap.createScaledBitmap(bmpLeft, (int) leftWidth,
                (int) leftHeight, true);
        loadFrame++;

        bmpLeftHl = BitmapFactory.decodeResource(getResources(),
                R.drawable.left_hl, options);
        bmpLeftHl = Bitmap.createScaledBitmap(bmpLeftHl, (int) leftWidth,
                (int) leftHeight, true);
        loadFrame++;

        bmpRight = BitmapFactory.decodeResource(getResources(),
                R.drawable.right, options);
        bmpRight = Bitmap.createScaledBitmap(bmpRight, (int) rightWidth,
                (int) rightHeight, true);
        loadFrame++;

        bmpRightHl = BitmapFactory.decodeResource(getResources(),
                R.drawable.right_hl, options);
        bmpRightHl = Bitmap.createScaledBitmap(bmpRightHl, (int) rightWidth,
                (int) rightHeight, true);
        loadFrame++;

        bmpTime = BitmapFactory
                .decodeResource(getResources(), R.drawable.time, options);
        bmpTime = Bitmap.createScaledBitmap(bmpTime, (int) spinnerWidth7,
                (int) spinnerHeight7, true);
        loadFrame++;

        bmpTimeHl = BitmapFactory.decodeResource(getResources(),
                R.drawable.time_hl, options);
        bmpTimeHl = Bitmap.createScaledBitmap(bmpTimeHl, (int) spinnerWidth7,
                (int) spinnerHeight7, true);
        loadFrame++;

        bmpFft = BitmapFactory
                .decodeResource(getResources(), R.drawable.fft, options);
        bmpFft = Bitmap.createScaledBitmap(bmpFft, (int) fftWidth,
                (int) fftHeight, true);
        loadFrame++;

        bmpFftHl = BitmapFactory
                .decodeResource(getResources(), R.drawable.fft_hl, options);
        bmpFftHl = Bitmap.createScaledBitmap(bmpFftHl, (int) fftWidth,
                (int) fftHeight, true);
        loadFrame++;
    }

    // Loads preferences; settings not yet saved are first stored with
    // their current default values
    private void loadPreferences() {
        // Opens the private preferences file "prefs" and keeps it in the field, which
        // savePreferences depends on.
        prefs = getSharedPreferences("prefs", MODE_PRIVATE);
        // Only keys missing from the file are queued here, so values saved earlier are never
        // overwritten by the field defaults.
        SharedPreferences.Editor editor = prefs.edit();

        // initialise preferences if they do not exist
        if (!prefs.contains("ACcoupling"))
            editor.putBoolean("ACcoupling", acCoupling);
        if (!prefs.contains("gaussUnits"))
            editor.putBoolean("gaussUnits", useGauss);

        if (!prefs.contains("drawX"))
            editor.putBoolean("drawX", bxVisibleAlt);
        if (!prefs.contains("drawY"))
            editor.putBoolean("drawY", byVisibleAlt);
        if (!prefs.contains("drawZ"))
            editor.putBoolean("drawZ", bzVisibleAlt);
        if (!prefs.contains("drawR"))
            editor.putBoolean("drawR", bAbsVisibleAlt);

        if (!prefs.contains("stayAwake"))
            editor.putBoolean("stayAwake", keepScreenOn);
        if (!prefs.contains("soundOn"))
            editor.putBoolean("soundOn", soundOn);
        if (!prefs.contains("TGautoscale"))
            editor.putBoolean("TGautoscale", autoScroll);
        if (!prefs.contains("Disp1LogScale"))
            editor.putBoolean("Disp1LogScale", logScale);
        if (!prefs.contains("drawXrms"))
            editor.putBoolean("drawXrms", drawXRms);
        if (!prefs.contains("drawYrms"))
            editor.putBoolean("drawYrms", drawYRms);
        if (!prefs.contains("drawZrms"))
            editor.putBoolean("drawZrms", drawZRms);
        if (!prefs.contains("drawRrms"))
            editor.putBoolean("drawRrms", drawRRms);
        if (!prefs.contains("drawDCB"))
            editor.putBoolean("drawDCB", dcBAbsVisible);
        if (!prefs.contains("TG_OctaveGraph_MinLogA"))
            editor.putFloat("TG_OctaveGraph_MinLogA", dataLogMin);
        if (!prefs.contains("TG_OctaveGraph_MaxLogA"))
            editor.putFloat("TG_OctaveGraph_MaxLogA", dataLogMax);
        if (!prefs.contains("YAxis_minA_top"))
            editor.putFloat("YAxis_minA_top", dataMin2);
        if (!prefs.contains("YAxis_maxA_top"))
            editor.putFloat("YAxis_maxA_top", dataMax2);
        if (!prefs.contains("YAxis_minA"))
            editor.putFloat("YAxis_minA", dataMin);
        if (!prefs.contains("YAxis_maxA"))
            editor.putFloat("YAxis_maxA", dataMax);
        // Integer settings are stored under key names that differ from their fields: dampingLevel
        // as "DialMode" and averageSamples as "DialUnit". savePreferences must use the same keys.
        if (!prefs.contains("DialMode"))
            editor.putInt("DialMode", dampingLevel);
        if (!prefs.contains("DialUnit"))
            editor.putInt("DialUnit", averageSamples);
        if (!prefs.contains("GaussintervalSpeed"))
            editor.putInt("GaussintervalSpeed", gaussIntervalSpeed);
        if (!prefs.contains("drawFFTX"))
            editor.putBoolean("drawFFTX", bxVisible);
        if (!prefs.contains("drawFFTY"))
            editor.putBoolean("drawFFTY", byVisible);
        if (!prefs.contains("drawFFTZ"))
            editor.putBoolean("drawFFTZ", bzVisible);
        if (!prefs.contains("drawFFTR"))
            editor.putBoolean("drawFFTR", bAbsVisible);
        if (!prefs.contains("autoscaleFFT"))
            editor.putBoolean("autoscaleFFT", autoscaleFft);
        if (!prefs.contains("drawFFTaverage"))
            editor.putBoolean("drawFFTaverage", avgVisible);
        if (!prefs.contains("FFTlogYaxis"))
            editor.putBoolean("FFTlogYaxis", fftLogYAxis);
        if (!prefs.contains("FFTlogXaxis"))
            editor.putBoolean("FFTlogXaxis", fftLogXAxis);
        if (!prefs.contains("FFTSpeed"))
            editor.putInt("FFTSpeed", fftSpeed);
        if (!prefs.contains("FFTsize"))
            editor.putInt("FFTsize", fftSize);
        if (!prefs.contains("FileCount"))
            editor.putInt("FileCount", fileCount);
        if (!prefs.contains("Speed"))
            editor.putInt("Speed", freqIndex);
        if (!prefs.contains("Smoothing"))
            editor.putBoolean("Smoothing", smoothing);
        // autoRangeEnabled is stored under "ShowAccValues".
        if (!prefs.contains("ShowAccValues"))
            editor.putBoolean("ShowAccValues", autoRangeEnabled);
        if (!prefs.contains("autoscale"))
            editor.putBoolean("autoscale", autoscale);

        // commit writes synchronously, so the reads below see every default just queued.
        editor.commit();

        // Reads each setting back into its field. On first run these are the defaults just stored,
        // and later they are the saved values. A key holding a type other than the one requested
        // makes the getter throw ClassCastException.
        acCoupling = prefs.getBoolean("ACcoupling", acCoupling);
        useGauss = prefs.getBoolean("gaussUnits", useGauss);
        bxVisibleAlt = prefs.getBoolean("drawX", bxVisibleAlt);
        byVisibleAlt = prefs.getBoolean("drawY", byVisibleAlt);
        bzVisibleAlt = prefs.getBoolean("drawZ", bzVisibleAlt);
        bAbsVisibleAlt = prefs.getBoolean("drawR", bAbsVisibleAlt);
        keepScreenOn = prefs.getBoolean("stayAwake", keepScreenOn);
        soundOn = prefs.getBoolean("soundOn", soundOn);
        autoScroll = prefs.getBoolean("TGautoscale", autoScroll);
        logScale = prefs.getBoolean("Disp1LogScale", logScale);
        drawXRms = prefs.getBoolean("drawXrms", drawXRms);
        drawYRms = prefs.getBoolean("drawYrms", drawYRms);
        drawZRms = prefs.getBoolean("drawZrms", drawZRms);
        drawRRms = prefs.getBoolean("drawRrms", drawRRms);
        dcBAbsVisible = prefs.getBoolean("drawDCB", dcBAbsVisible);
        dataLogMin = prefs.getFloat("TG_OctaveGraph_MinLogA", dataLogMin);
        dataLogMax = prefs.getFloat("TG_OctaveGraph_MaxLogA", dataLogMax);
        dataMin2 = prefs.getFloat("YAxis_minA_top", dataMin2);
        dataMax2 = prefs.getFloat("YAxis_maxA_top", dataMax2);
        dataMin = prefs.getFloat("YAxis_minA", dataMin);
        dataMax = prefs.getFloat("YAxis_maxA", dataMax);
        dampingLevel = prefs.getInt("DialMode", dampingLevel);
        averageSamples = prefs.getInt("DialUnit", averageSamples);
        gaussIntervalSpeed = prefs.getInt("GaussintervalSpeed",
                gaussIntervalSpeed);
        bxVisible = prefs.getBoolean("drawFFTX", bxVisible);
        byVisible = prefs.getBoolean("drawFFTY", byVisible);
        bzVisible = prefs.getBoolean("drawFFTZ", bzVisible);
        bAbsVisible = prefs.getBoolean("drawFFTR", bAbsVisible);
        autoscaleFft = prefs.getBoolean("autoscaleFFT", autoscaleFft);
        avgVisible = prefs.getBoolean("drawFFTaverage", avgVisible);
        fftLogYAxis = prefs.getBoolean("FFTlogYaxis", fftLogYAxis);
        fftLogXAxis = prefs.getBoolean("FFTlogXaxis", fftLogXAxis);
        fftSpeed = prefs.getInt("FFTSpeed", fftSpeed);
        fftSize = prefs.getInt("FFTsize", fftSize);
        fileCount = prefs.getInt("FileCount", fileCount);
        // Whatever int is stored becomes the index into frequencyPeriods used by drawFftProgress.
        freqIndex = prefs.getInt("Speed", freqIndex);
        smoothing = prefs.getBoolean("Smoothing", smoothing);
        autoRangeEnabled = prefs.getBoolean("ShowAccValues", autoRangeEnabled);
        autoscale = prefs.getBoolean("autoscale", autoscale);
    }

    // Saves preferences
    private void savePreferences() {
        // prefs is assigned only in loadPreferences; calling this first throws
        // NullPointerException.
        SharedPreferences.Editor editor = prefs.edit();

        // Every key is written on each save, using the same key set that loadPreferences reads.
        editor.putBoolean("ACcoupling", acCoupling);
        editor.putBoolean("gaussUnits", useGauss);

        editor.putBoolean("drawX", bxVisibleAlt);
        editor.putBoolean("drawY", byVisibleAlt);
        editor.putBoolean("drawZ", bzVisibleAlt);
        editor.putBoolean("drawR", bAbsVisibleAlt);

        editor.putBoolean("stayAwake", keepScreenOn);
        editor.putBoolean("soundOn", soundOn);
        editor.putBoolean("TGautoscale", autoScroll);
        editor.putBoolean("Disp1LogScale", logScale);
        editor.putBoolean("drawXrms", drawXRms);
        editor.putBoolean("drawYrms", drawYRms);
        editor.putBoolean("drawZrms", drawZRms);
        editor.putBoolean("drawRrms", drawRRms);
        editor.putBoolean("drawDCB", dcBAbsVisible);
        editor.putFloat("TG_OctaveGraph_MinLogA", dataLogMin);
        editor.putFloat("TG_OctaveGraph_MaxLogA", dataLogMax);
        editor.putFloat("YAxis_minA_top", dataMin2);
        editor.putFloat("YAxis_maxA_top", dataMax2);
        editor.putFloat("YAxis_minA", dataMin);
        editor.putFloat("YAxis_maxA", dataMax);
        editor.putInt("DialMode", dampingLevel);
        editor.putInt("DialUnit", averageSamples);
        editor.putInt("GaussintervalSpeed", gaussIntervalSpeed);
        editor.putBoolean("drawFFTX", bxVisible);
        editor.putBoolean("drawFFTY", byVisible);
        editor.putBoolean("drawFFTZ", bzVisible);
        editor.putBoolean("drawFFTR", bAbsVisible);
        editor.putBoolean("autoscaleFFT", autoscaleFft);
        editor.putBoolean("drawFFTaverage", avgVisible);
        editor.putBoolean("FFTlogYaxis", fftLogYAxis);
        editor.putBoolean("FFTlogXaxis", fftLogXAxis);
        editor.putInt("FFTSpeed", fftSpeed);
        editor.putInt("FFTsize", fftSize);
        editor.putInt("FileCount", fileCount);
        editor.putInt("Speed", freqIndex);
        editor.putBoolean("Smoothing", smoothing);
        editor.putBoolean("ShowAccValues", autoRangeEnabled);
        editor.putBoolean("autoscale", autoscale);
        // Synchronous write, so the file holds these values once the call returns.
        editor.commit();
    }

    // Draws progress arc during first FFT data collection period
    private void drawFftProgress(long numToGenerate2, int fftLength) {

        String text;

        // ====== Draw collection progress animation ======
        float fullCircle = fftLength;
        // Converts progress to degrees: 128 of 512 samples gives 128 / 512 * 360 = 90. A zero
        // fftLength gives Infinity, clamped to 360, or NaN for 0 / 0, which fails every comparison
        // below, so neither loop draws anything.
        float partCircle = numToGenerate2 / fullCircle * 360;
        // Clamping keeps both loops inside one turn even when the sample count is negative or
        // above fftLength.
        if (partCircle < 0)
            partCircle = 0;
        if (partCircle > 360)
            partCircle = 360;
        // Draws the part not yet filled, one radial tick per degree from 360 down to just above
        // partCircle, reaching from 1.02 to 0.68 of the radius. At 90 degrees this draws the 270
        // ticks for 360 down to 91.
        for (float x = 360; x > partCircle; x -= 1) {
            // Subtracting 90 puts 0 degrees at the top: angle -90 has cos 0 and sin -1, which is
            // upward because canvas y grows downward. Rising angles therefore run clockwise on
            // screen.
            double angularRadX = (float) ((x - 90) / 180 * Math.PI);
            float x0 = (float) (cursorWidth * Math.cos(angularRadX));
            float y0 = (float) (cursorWidth * Math.sin(angularRadX));
            float x1 = 1.02f * x0;
            float y1 = 1.02f * y0;
            float x2 = 0.68f * x0;
            float y2 = 0.68f * y0;
            canvas.drawLine(centerX2 + x1, centerY2 + y1, centerX2 + x2, centerY2
                    + y2, tickPaint2);
        }

        // Draws the filled part, one line per degree from 0 up to partCircle, each running from
        // the full radius in to 0.70 of it.
        for (float x = 0; x < partCircle; x += 1) {
            double angularRad = (float) ((x - 90) / 180 * Math.PI);
            float x0 = (float) (cursorWidth * Math.cos(angularRad));
            float y0 = (float) (cursorWidth * Math.sin(angularRad));
            float x1 = 0.70f * x0;
            float y1 = 0.70f * y0;
            // Alpha rises from 50 at 0 degrees toward 200 at 360; at 180 degrees it is 50 + 75 =
            // 125.
            int brightness = (int) (50 + 150 * x / 360);
            // Past 120 degrees of progress, the first (partCircle - 120) * 1.5 degrees use the
            // brighter ramp starting at 104. At 240 degrees this covers x below 180, with alpha
            // from 104 up to 178. Since x stays under 360, alpha stays at or below 254.
            if (partCircle > 120 && x < (partCircle - 120) * 1.5f)
                brightness = (int) (104 + 150 * x / 360);
            // arcPaint is shared state, so it keeps the alpha of the last line drawn after this
            // method returns.
            arcPaint.setAlpha(brightness);
            canvas.drawLine(centerX2 + x0, centerY2 + y0, centerX2 + x1, centerY2
                    + y1, arcPaint);
        }

        text = "Collecting data for first FFT";
        canvas.drawText(text, cursorRightX, cursorBottomY, collectTextPaint);
        text = String.valueOf(numToGenerate2) + " / "
                + String.valueOf(fftLength) + " samples";
        canvas.drawText(text, cursorRightX, cursorMidX, samplesPaint);
        // Converts the sample period from nanoseconds to seconds: freqIndex 7 gives 10000000 *
        // 1E-9 = 0.01 s.
        float period = frequencyPeriods[freqIndex] * 1E-9f;
        // Elapsed and total collection time, for example 128 and 512 samples at 0.01 s give "1.28
        // / 5.12 s". Locale.US fixes the decimal point whatever the device locale.
        text = String.format(Locale.US, "%.2f",
                (float) numToGenerate2 * period)
                + " / " + String.format(Locale.US, "%.2f", (float) fftLength * period)
                + " s";
        canvas.drawText(text, cursorRightX, cursorMidY, durationPaint);
    }
}
