/*
 * Draws the live display of an AC magnetic field meter onto a SurfaceView, frame by frame, from
 * state kept in the activity's fields. A render thread in GraphView loops while isItOk holds. It
 * first shows an animated loading screen until loadDurationMs has passed and adRequested is true.
 * After that, each frame draws the background, then either the needle meter with its readouts or
 * the rms graph, then the time or spectrum graph, the button bitmaps and the frequency label.
 * Readings, statistics, flash flags and mode indexes are plain fields read by the loop, so
 * whatever sets them takes effect on the next frame.
 */
package com.ralvalor.acmagneticfieldmeter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.hardware.SensorEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import java.util.Locale;

/**
 * Holds all display state as fields and implements SensorEventListener and View.OnTouchListener;
 * the inner GraphView reads those fields while drawing.
 */
public class MainActivity extends Activity implements SensorEventListener, View.OnTouchListener {

    static boolean adAttached;
    static boolean adLoaded;
    static int selectedIndex = -1;
    static boolean firstRun = true;
    static boolean active2;
    static boolean consentChecked;
    static boolean flagD;
    static boolean calibrating;
    String unitsLabel;
    float labelCenterX;
    float msgY1;
    float msgY2;
    Paint warningPaint;
    float needleAccel;
    float gaugeLeftX;
    float gaugeTopY;
    float gaugeWidth;
    float gaugeHeightOffset;
    float centerX;
    float dialInnerWidth;
    float dialInnerX;
    float dialTickLength;
    float needleBaseY;
    float needleVelocity;
    Paint needlePaint;  // Used to draw the min and max needles
    Paint framePaint;
    Paint valuePaint;
    Paint statsPaint;
    Paint minMaxPaint;
    Paint timePaint;
    Paint rmsLabelPaint;
    Paint xPaint;
    Paint yPaint;
    Paint zPaint;
    Paint dcPaint;
    float meterBottom;
    float barTop;
    float barTopUpper;
    float buttonCenterX;
    float buttonTopY1;
    float hintTextSize;
    float buttonTopY2;
    float buttonTopY3;
    Bitmap bmpNeedle;
    /**
     * Reused for every needle draw and reset before each rotate-then-translate sequence, so no
     * transform carries over from one needle to the next.
     */
    Matrix matrix;
    /**
     * The frame's locked canvas, kept in a field so every drawing step of a frame works on the
     * same surface buffer; it is only posted back when lockCanvas returned non-null.
     */
    Canvas canvas;
    /**
     * Millisecond timestamp taken at the start of each frame; frameDt, the loading spinner
     * progress and lastFrameMs all derive from it.
     */
    long frameTimeMs;
    /**
     * Timestamp of the last fully drawn meter frame, copied from frameTimeMs just before posting,
     * so the next frameDt measures the real gap between drawn frames.
     */
    long lastFrameMs;
    float screenWidth;
    float screenHeight;
    float logoX;
    float logoY;
    long loadStartMs;
    Bitmap bmpSplash;
    long startTimeMs;
    boolean flashActiveA;
    long flashStartA;
    boolean dragActive;
    long flashStartB;
    boolean flashActiveC;
    long flashStartC;
    boolean freqDownFlash;
    long freqDownStartMs;
    boolean freqUpFlash;
    long freqUpStartMs;
    float backgroundY;
    float backgroundX;
    float dcButtonX;
    float dcButtonY;
    float freqDownX;
    float freqDownY;
    float freqUpX;
    float freqUpY;
    float modeBtn1X;
    float modeBtn1Y;
    float modeBtn2X;
    float modeBtn2Y;
    float freqLabelX;
    float freqLabelY;
    float buttonLeftX1;
    float buttonTopY4;
    float buttonLeftX2;
    float buttonTopY5;
    float button4X;
    float button4Y;
    float button5X;
    float button5Y;
    float flashCX;
    float flashCY;
    Paint highlightPaint2;
    Paint freqLabelPaint;
    Bitmap backgroundBitmap;
    Bitmap bmpSettings;
    Bitmap bmpSettingsHl;
    Bitmap bmpInfo1;
    Bitmap bmpInfo1Hl;
    Bitmap bmpMeter;
    Bitmap bmpMeterHl;
    Bitmap bmpRms;
    Bitmap bmpRmsHl;
    Bitmap bmpZero;
    Bitmap bmpZeroHl;
    Bitmap bmpPause;
    Bitmap bmpPauseHl;
    Bitmap bmpLeft;
    Bitmap bmpLeftHl;
    Bitmap bmpRight;
    Bitmap bmpRightHl;
    Bitmap bmpTime;
    Bitmap bmpTimeHl;
    Bitmap bmpFft;
    Bitmap bmpFftHl;
    boolean active = true;
    boolean stopped = false;
    boolean firstLaunch = true;
    int calibrationX = 0;  // 0 shows the meter view
    int index = 0;  // 0 for time series, otherwise FFT
    boolean magnetometerFound = false;
    boolean resetRequested = false;
    /**
     * Centre of the linear scale as currently shown; it moves towards displayedValueCopy over
     * several frames instead of jumping, and needle angles are measured from it.
     */
    float displayCenter = 0.0F;
    /**
     * Target centre of the linear scale. It is raised when the reading passes above 80 percent of
     * the span and set lower when the reading falls below it, and it is never left below
     * scaleSpan.
     */
    float displayedValueCopy = 0.0F;
    /**
     * Half-width of the linear scale in reading units; a reading more than 0.8 times this away
     * from displayCenter triggers a range shift.
     */
    float scaleSpan = 30.0F;
    float needleVelocityUnused;
    /**
     * Angle of the main needle in degrees as drawn, stepped towards targetAngle each frame.
     */
    float needleAngle = 0.0F;
    /**
     * Angle the main needle is heading for, always clamped to the range -35 to 35 degrees before
     * use.
     */
    float targetAngle = 0.0F;
    int averageSamples = 3;  // Component shown on the meter: 0-Bx, 1-By, 2-Bz, 3-B, 4-dc B
    int dampingLevel = 1;  // Meter range level; 4 and above use the logarithmic scale
    /**
     * Log decade shown at the centre of the logarithmic dial: with 2, the needle is vertical at a
     * displayed value of 100, in µTesla or in Gauss.
     */
    float logOffset = 2.0F;
    float logValue = 0.0F;
    float dcRms = 0.0F;
    float smoothAux1 = 0.0F;
    float smoothAux2 = 0.0F;
    float smoothAux3 = 0.0F;
    float distanceY = 0.0F;
    float dcValue = 0.0F;
    float auxAvg1 = 0.0F;
    float auxAvg2 = 0.0F;
    float auxAvg3 = 0.0F;
    float auxAvg4 = 0.0F;
    /**
     * The starting values -1 and 100000 mean no sample yet; the Max and Min numbers are only
     * printed once dcMax and dcMin have both moved off them.
     */
    float dcMax = -1.0F;
    float dcMin = 100000.0F;
    float maxAux4 = -1.0F;
    float minAux4 = 100000.0F;
    float maxAux1 = -1.0F;
    float minAux1 = 100000.0F;
    float maxAux2 = -1.0F;
    float minAux2 = 100000.0F;
    float maxAux3 = -1.0F;
    float minAux3 = 100000.0F;
    float dcAvg = 0.0F;
    float avgMagnitude = 0.0F;
    float avgAux1 = 0.0F;
    float avgAux2 = 0.0F;
    float avgAux3 = 0.0F;
    boolean autoRangeEnabled = true;
    boolean useGauss = false;  // Gauss if true, micro Tesla if false
    /**
     * While this is 0 or less, the readout values are left blank rather than printing the
     * zero-initialised statistics.
     */
    long sampleCount6 = 0L;
    Boolean adRequested = false;
    int loadFrame = 0;
    /**
     * loadFrame out of loadSteps gives one bound on the loading spinner sweep; elapsed time over
     * loadDurationMs gives the other.
     */
    int loadSteps = 27;
    /**
     * Index into freqLabels; 7 starts at "100 Hz". It must stay between 0 and freqLabels.length -
     * 1, since the loop indexes the array with it every frame and treats both ends specially when
     * drawing the arrow buttons.
     */
    int freqIndex = 7;
    String[] freqLabels = {"0.5 Hz", "1 Hz", "2 Hz", "5 Hz", "10 Hz", "20 Hz", "50 Hz", "100 Hz", "200 Hz", "500 Hz",
            "1 kHz", "2 kHz"};
    boolean showLogo = false;
    /**
     * Minimum time in milliseconds the loading screen stays up, and the time for the spinner to
     * reach a full circle.
     */
    int loadDurationMs = 800;
    /**
     * While true, the render loop draws only the loading screen; the loop clears it once the
     * loading time has passed and adRequested is true.
     */
    boolean loading = true;
    String lastReadout = "";
    /**
     * Text of the current frame's three readout lines, rebuilt while drawing the meter;
     * lastReadout gets a copy only once all three lines are complete.
     */
    String readout = "";
    /**
     * Seconds since startTimeMs, minus pausedDuration; it stops advancing while paused because it
     * is only recomputed when paused is false.
     */
    float elapsedSec = 0.0F;
    long pausedDuration = 0L;
    boolean paused = false;

    /**
     * SurfaceView whose Runnable body is the render loop; t holds the thread that runs it and
     * holder gives the surface whose canvas is locked and posted each frame.
     */
    public class GraphView extends SurfaceView implements Runnable {

        Thread t = null;
        /**
         * Loop condition for run; once false, run returns at the top of its next iteration.
         */
        boolean isItOk = false;
        SurfaceHolder holder = getHolder();

        /**
         * Runs until isItOk becomes false, drawing one frame per pass. Each pass times the frame,
         * then draws either the loading screen or the full meter display, always pairing a
         * successful lockCanvas with unlockCanvasAndPost so the surface is never left locked.
         */
        @Override
        public void run() {
            while (isItOk) {
                // While the surface isn't ready the loop goes straight back round without sleeping
                // or drawing, so no canvas is locked on an invalid surface.
                if (!holder.getSurface().isValid()) {
                    continue;
                }

                frameTimeMs = System.currentTimeMillis();
                if ((lastFrameMs - frameTimeMs) < 10) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                    }
                    // Re-read after the sleep so frameDt includes the time slept and motion
                    // follows real elapsed time.
                    frameTimeMs = System.currentTimeMillis();
                }
                // Example: frames 20 ms apart give frameDt 0.02, so a needle speed of 160 degrees
                // per second moves it 3.2 degrees this frame. A very large gap only makes the
                // needle and scale snap to their targets, because every step is clamped at its
                // target.
                float frameDt = ((frameTimeMs - lastFrameMs) * 0.001f); // time (in secs) since the last frame

                // Loading screen: the paints are rebuilt on each pass and sized from the smaller
                // screen dimension, so text and spinner fit in either orientation.
                if (loading) {
                    // Create the paints that we use to draw the loading screen
                    Paint opaquePaint = new Paint();  // For the "Loading" text
                    opaquePaint.setColor(Color.argb(255, 250, 250, 250));
                    float scaledDim = screenWidth;
                    if (screenHeight < screenWidth) {
                        scaledDim = screenHeight;
                    } // Smaller screen dimension, used for scaling
                    opaquePaint.setTextSize(0.07f * scaledDim);
                    opaquePaint.setStrokeWidth(2f);
                    new Paint();
                    Paint transOpaqPaint = new Paint();  // For drawing the spinner
                    transOpaqPaint.setColor(Color.argb(255, 209, 149, 50));
                    transOpaqPaint.setStrokeWidth(5f);
                    Paint transOpaqPaint2 = new Paint();  // For drawing the title
                    transOpaqPaint2.setColor(Color.argb(255, 220, 220, 220));
                    transOpaqPaint2.setTextSize(0.055f * scaledDim);
                    transOpaqPaint2.setStrokeWidth(1f);
                    transOpaqPaint2.setStyle(Paint.Style.FILL_AND_STROKE);

                    canvas = holder.lockCanvas();

                    if (canvas != null) {  // lockCanvas may return null
                        // Draw the black loading screen background
                        canvas.drawRGB(0, 0, 0);
                        if (showLogo) {
                            canvas.drawBitmap(bmpSplash, logoX, logoY, null);
                        }
                        // Now draw the loading screen spinner arc (part)
                        float sweepAngle = (360.0f * loadFrame / loadSteps);
                        // The sweep is the smaller of two progress measures, loaded steps and
                        // elapsed time, capped at 360. Example: loadFrame 9 of 27 gives 120
                        // degrees and 400 ms of 800 gives 180, so 120 degrees are drawn; the
                        // circle closes only when both are complete.
                        float sweepAngle2 = (360.0f * (frameTimeMs - loadStartMs) / loadDurationMs);
                        if (sweepAngle2 < sweepAngle) {
                            sweepAngle = sweepAngle2;
                        }
                        if (sweepAngle > 360) {
                            sweepAngle = 360;
                        }
                        // One radial line per degree, running from 70 to 100 percent of a radius
                        // of 0.2 times the smaller dimension and centred at half the width and 70
                        // percent of the height; subtracting 90 degrees starts the arc at the top
                        // and runs it clockwise on screen.
                        for (float i = 0; i < sweepAngle; i += 1) {
                            // Alpha rises from 50 at the start of the arc towards 200 at a full
                            // circle. Once the sweep passes 120 degrees, the first 1.5 times the
                            // excess degrees use a base of 104 instead, a brighter band growing
                            // from the start; a 200 degree sweep gives a band over the first 120
                            // degrees. The largest alpha, 104 plus 150, stays within 255.
                            int j = (int) (50 + 150 * (i / 360));
                            if ((sweepAngle > 120) && (i < 1.5 * (sweepAngle - 120))) {
                                j = (int) (104 + 150 * (i / 360));
                            }
                            transOpaqPaint.setAlpha(j); // vary transparency
                            double xx = 0.2f * scaledDim * Math.cos(Math.PI * ((i - 90) / 180));
                            float xx1 = (float) xx;
                            double yy = 0.2f * scaledDim * Math.sin(Math.PI * ((i - 90) / 180));
                            float yy1 = (float) yy;
                            canvas.drawLine((screenWidth * 0.5f) + xx1, screenHeight * 0.7f + yy1,
                                    (screenWidth * 0.5f) + 0.7f * xx1, screenHeight * 0.7f + 0.7f * yy1, transOpaqPaint);
                        }
                        // Both texts are centred by subtracting half their measured width from the
                        // horizontal centre.
                        float halfWidth = 0.5f * opaquePaint.measureText("Loading");
                        canvas.drawText("Loading", screenWidth * 0.5f - halfWidth, screenHeight
                                * 0.685f + (0.04f * scaledDim), opaquePaint);
                        halfWidth = 0.5f * transOpaqPaint2.measureText("AC Magnetic Field Meter");
                        canvas.drawText("AC Magnetic Field Meter", screenWidth * 0.5f - halfWidth,
                                0.1f * screenHeight + (0.04f * scaledDim), transOpaqPaint2);
                        // Both conditions must hold, so the loading screen stays up past
                        // loadDurationMs for as long as adRequested remains false.
                        if ((frameTimeMs - loadStartMs > loadDurationMs) && (adRequested)) {
                            loading = false; // Set flag to no longer be in loading mode
                        }
                        holder.unlockCanvasAndPost(canvas);
                    }
                } else {

                    // Meter display: the canvas is cleared to black, then the background and
                    // everything else are drawn over it in order, so later bitmaps such as the
                    // buttons sit on top of the graphs.
                    canvas = holder.lockCanvas();

                    if (canvas != null) {  // lockCanvas may return null
                        canvas.drawRGB(0, 0, 0); // Clear canvas to prevent ghosts
                        canvas.drawBitmap(backgroundBitmap, backgroundX, backgroundY, null);

                        if (!paused) {
                            // Example: 30 s after startTimeMs with 5 s spent paused gives 25.
                            elapsedSec = 0.001f * (System.currentTimeMillis() - startTimeMs - pausedDuration);
                        }

                        // calibrationX 0 draws the needle meter with its readouts; any other value
                        // draws the rms graph instead.
                        if ((calibrationX == 0)) {
                            // Pick the values of the selected component for the meter and readouts
                            float readingSum2copy = auxAvg4;
                            float rmsVal2copy = distanceY;
                            float minVal4copy = minAux4;
                            float maxVal4copy = maxAux4;
                            float avgVal4copy = avgMagnitude;
                            if (averageSamples == 0) {
                                readingSum2copy = auxAvg1;  // Bx
                                rmsVal2copy = smoothAux1;
                                minVal4copy = minAux1;
                                maxVal4copy = maxAux1;
                                avgVal4copy = avgAux1;
                            }
                            if (averageSamples == 1) {
                                readingSum2copy = auxAvg2;  // By
                                rmsVal2copy = smoothAux2;
                                minVal4copy = minAux2;
                                maxVal4copy = maxAux2;
                                avgVal4copy = avgAux2;
                            }
                            if (averageSamples == 2) {
                                readingSum2copy = auxAvg3;  // Bz
                                rmsVal2copy = smoothAux3;
                                minVal4copy = minAux3;
                                maxVal4copy = maxAux3;
                                avgVal4copy = avgAux3;
                            }
                            if (averageSamples == 4) {
                                readingSum2copy = dcValue;  // DC field
                                rmsVal2copy = dcRms;
                                minVal4copy = dcMin;
                                maxVal4copy = dcMax;
                                avgVal4copy = dcAvg;
                            }

                            // Linear scale for levels 0 to 3. Each level is ten times coarser: the
                            // reading is rounded to 0.01, 0.1, 1 or 10 and the angle multiplier is
                            // 1000, 100, 10 or 1. One rounding step therefore always moves the
                            // needle 10 degrees.
                            if (dampingLevel < 4) {
                                // Upward shift: the reading rounded up, minus scaleSpan, becomes
                                // the new target, and the target is only ever raised here. Example
                                // at level 2 with scaleSpan 30 and target 30: a reading of 70
                                // exceeds 30 + 24, giving a new target of 70 - 30 = 40.
                                if ((readingSum2copy) > displayCenter + (0.8f * scaleSpan)) {
                                    // Value is above the displayed range: shift the range up
                                    float tempValue = 0;
                                    if (dampingLevel == 0) {
                                        tempValue = (float) (Math.ceil(100 * readingSum2copy) * 0.01f - scaleSpan);
                                    }
                                    if (dampingLevel == 1) {
                                        tempValue = (float) (Math.ceil(10 * readingSum2copy) * 0.1f - scaleSpan);
                                    }
                                    if (dampingLevel == 2) {
                                        tempValue = (float) (Math.ceil(1 * readingSum2copy) * 1f - scaleSpan);
                                    }
                                    if (dampingLevel == 3) {
                                        tempValue = (float) (Math.ceil(0.1f * readingSum2copy) * 10f - scaleSpan);
                                    }
                                    if (tempValue > displayedValueCopy) {
                                        // Only increase the target range center
                                        displayedValueCopy = tempValue;
                                    }
                                }
                                // Downward shift: the reading rounded down, plus scaleSpan, is
                                // taken as the target at once. Example at level 2 with scaleSpan
                                // 30 and centre 60: a reading of 5.6 is below 60 - 24, giving a
                                // new target of 5 + 30 = 35.
                                if ((readingSum2copy) < displayCenter - (0.8f * scaleSpan)) {
                                    // Value is below the displayed range: shift the range down
                                    float tempValue = 0;
                                    if (dampingLevel == 0) {
                                        tempValue = (float) (Math.floor(100 * readingSum2copy) * 0.01f + scaleSpan);
                                        displayedValueCopy = tempValue;
                                    }
                                    if (dampingLevel == 1) {
                                        tempValue = (float) (Math.floor(10 * readingSum2copy) * 0.1f + scaleSpan);
                                        displayedValueCopy = tempValue;
                                    }
                                    if (dampingLevel == 2) {
                                        tempValue = (float) (Math.floor(1 * readingSum2copy) * 1f + scaleSpan);
                                        displayedValueCopy = tempValue;
                                    }
                                    if (dampingLevel == 3) {
                                        tempValue = (float) (Math.floor(0.1f * readingSum2copy) * 10f + scaleSpan);
                                        displayedValueCopy = tempValue;
                                    }
                                    if (tempValue < displayedValueCopy) {
                                        displayedValueCopy = tempValue;
                                    }
                                }

                                // With scaleSpan 30, any target under 30 is raised to 30, so the
                                // lowest scale value is 0.
                                if (displayedValueCopy - scaleSpan < 0) { // prevent negative scale values
                                    displayedValueCopy = scaleSpan;
                                }

                                // The shown centre moves at twice the remaining distance per
                                // second, with a floor of 0.01, 0.1, 1 or 10 units per second by
                                // level, so it reaches the target in finite time. Example at level
                                // 2: moving from 30 towards 40 it travels 20 per second, 0.4 in a
                                // 20 ms frame.
                                if (displayedValueCopy != displayCenter) {
                                    // Move the range center towards its target, with a minimum speed
                                    if (dampingLevel == 0) {
                                        needleVelocity = 2f * (displayedValueCopy - displayCenter);
                                        if (Math.abs(needleVelocity) < 0.01) {
                                            needleVelocity = Math.signum(needleVelocity) * 0.01f;
                                        }
                                    }
                                    if (dampingLevel == 1) {
                                        needleVelocity = 2f * (displayedValueCopy - displayCenter);
                                        if (Math.abs(needleVelocity) < 0.1) {
                                            needleVelocity = Math.signum(needleVelocity) * 0.1f;
                                        }
                                    }
                                    if (dampingLevel == 2) {
                                        needleVelocity = 2f * (displayedValueCopy - displayCenter);
                                        if (Math.abs(needleVelocity) < 1) {
                                            needleVelocity = Math.signum(needleVelocity) * 1f;
                                        }
                                    }
                                    if (dampingLevel == 3) {
                                        needleVelocity = 2f * (displayedValueCopy - displayCenter);
                                        if (Math.abs(needleVelocity) < 10) {
                                            needleVelocity = Math.signum(needleVelocity) * 10f;
                                        }
                                    }
                                    // The branch only chooses which overshoot check applies; the
                                    // step is added the same way in both.
                                    if (displayCenter < displayedValueCopy) {
                                        displayCenter += (needleVelocity * frameDt);
                                        if (displayCenter > displayedValueCopy) {  // step went too far
                                            displayCenter = displayedValueCopy;
                                        }
                                    } else {
                                        displayCenter += (needleVelocity * frameDt);  // velocity is negative here
                                        if (displayCenter < displayedValueCopy) {  // step went too far
                                            displayCenter = displayedValueCopy;
                                        }
                                    }
                                }

                                // The angle is the distance from the shown centre times the level
                                // multiplier; example at level 1: a reading of 0.52 over a centre
                                // of 0.50 gives 2 degrees. Clamping to ±35 keeps the main needle
                                // on the dial.
                                if (dampingLevel == 0) {
                                    targetAngle = (readingSum2copy - displayCenter) * 1000;
                                }
                                if (dampingLevel == 1) {
                                    targetAngle = (readingSum2copy - displayCenter) * 100;
                                }
                                if (dampingLevel == 2) {
                                    targetAngle = (readingSum2copy - displayCenter) * 10;
                                }
                                if (dampingLevel == 3) {
                                    targetAngle = (readingSum2copy - displayCenter) * 1;
                                }
                                if (targetAngle > 35) {
                                    targetAngle = 35;
                                }
                                if (targetAngle < -35) {
                                    targetAngle = -35;
                                }
                                // Needle speed in degrees per second is 8 times the remaining
                                // angle, and at least 20. Example: going from 0 towards 20 it
                                // starts at 160 degrees per second; with 1 degree left it moves at
                                // 20, and the last step is clamped at the target rather than
                                // passing it.
                                if (targetAngle != needleAngle) {
                                    // Needle speed proportional to the remaining angle, with a minimum
                                    needleAccel = 8f * (targetAngle - needleAngle);
                                    if (Math.abs(needleAccel) < 20) {
                                        needleAccel = Math.signum(needleAccel) * 20f;
                                    }

                                    if (needleAngle < targetAngle) {
                                        needleAngle += (needleAccel * frameDt);
                                        if (needleAngle > targetAngle) {
                                            needleAngle = targetAngle;
                                        }
                                    } else {
                                        needleAngle += (needleAccel * frameDt);  // speed is negative here
                                        if (needleAngle < targetAngle) {  // step went too far
                                            needleAngle = targetAngle;
                                        }
                                    }
                                }
                                // The scale is drawn after the needle angles are updated but
                                // before any needle, so all needles are drawn over it.
                                drawLinearScale();
                                // Needle for the min value
                                float targetAngle4 = 0;
                                if (dampingLevel == 0) {
                                    targetAngle4 = (minVal4copy - displayCenter) * 1000;
                                }
                                if (dampingLevel == 1) {
                                    targetAngle4 = (minVal4copy - displayCenter) * 100;
                                }
                                if (dampingLevel == 2) {
                                    targetAngle4 = (minVal4copy - displayCenter) * 10;
                                }
                                if (dampingLevel == 3) {
                                    targetAngle4 = (minVal4copy - displayCenter) * 1;
                                }
                                if (Math.abs(targetAngle4) < 40) {
                                    // Rotate around the needle pivot, then shift to the dial position
                                    matrix.reset();
                                    // The rotation pivot is given in the needle bitmap's own
                                    // coordinates. The translation that follows then shifts the
                                    // bitmap so the pivot's x lands on centerX. Translating first
                                    // would rotate around a different screen point.
                                    matrix.postRotate(targetAngle4, dialTickLength, dialInnerWidth + dialInnerX);
                                    matrix.postTranslate((centerX - dialTickLength), needleBaseY);
                                    canvas.drawBitmap(bmpNeedle, matrix, needlePaint);
                                }
                                // Needle for the max value
                                if (dampingLevel == 0) {
                                    targetAngle4 = (maxVal4copy - displayCenter) * 1000;
                                }
                                if (dampingLevel == 1) {
                                    targetAngle4 = (maxVal4copy - displayCenter) * 100;
                                }
                                if (dampingLevel == 2) {
                                    targetAngle4 = (maxVal4copy - displayCenter) * 10;
                                }
                                if (dampingLevel == 3) {
                                    targetAngle4 = (maxVal4copy - displayCenter) * 1;
                                }
                                if (Math.abs(targetAngle4) < 40) {
                                    matrix.reset();
                                    matrix.postRotate(targetAngle4, dialTickLength, dialInnerWidth + dialInnerX);
                                    matrix.postTranslate((centerX - dialTickLength), needleBaseY);
                                    canvas.drawBitmap(bmpNeedle, matrix, needlePaint);
                                }
                            } else {  // logarithmic scale

                                // Logarithmic scale, used for dampingLevel 4 and above. A zero
                                // reading skips log10, which would give negative infinity, and
                                // keeps the small logValue 0.0001.
                                logValue = 0.0001f;
                                if ((readingSum2copy) != 0) {  // avoid infinity
                                    if (useGauss) {
                                        logValue = (float) (Math.log10((readingSum2copy)));
                                    }
                                    if (!useGauss) {
                                        // In µTesla mode the reading is multiplied by 100 before
                                        // the log, the same factor the readout text uses, so the
                                        // log is taken of the displayed µTesla value.
                                        logValue = (float) (Math.log10((readingSum2copy) * 100f));
                                    }
                                }
                                // Each decade of the displayed value spans 13.2 degrees around
                                // logOffset. Example in µTesla mode: 100 gives log 2 and 0
                                // degrees, 10 gives -13.2 degrees and 1000 gives 13.2 degrees.
                                targetAngle = (logValue - logOffset) * 13.2f;
                                // Keep small values at the bottom of the scale
                                if (!useGauss && logValue < -1) {
                                    targetAngle = -35;
                                }
                                if (useGauss && logValue < -3) {
                                    targetAngle = -35;
                                }
                                if (targetAngle > 35) {
                                    targetAngle = 35;
                                }
                                if (targetAngle < -35) {
                                    targetAngle = -35;
                                }
                                // log10 of a negative reading gives NaN, and every comparison with
                                // NaN is false, so only this negated test catches it and parks the
                                // needle at -35.
                                if (!(targetAngle >= -35) || !(targetAngle <= 35)) {
                                    // NaN
                                    targetAngle = -35;
                                }

                                // Same stepping rule as on the linear scale: 8 times the remaining
                                // angle per second, and at least 20.
                                if (targetAngle != needleAngle) {
                                    // Needle speed proportional to the remaining angle, with a minimum
                                    needleAccel = 8f * (targetAngle - needleAngle);
                                    if (Math.abs(needleAccel) < 20) {
                                        needleAccel = Math.signum(needleAccel) * 20f;
                                    }

                                    if (needleAngle < targetAngle) {
                                        needleAngle += (needleAccel * frameDt);
                                        if (needleAngle > targetAngle) {
                                            needleAngle = targetAngle;
                                        }
                                    } else {
                                        needleAngle += (needleAccel * frameDt);  // speed is negative here
                                        if (needleAngle < targetAngle) {  // step went too far
                                            needleAngle = targetAngle;
                                        }
                                    }
                                }
                                drawLogScale();

                                // Needle for the min value
                                float tempValue = 0.0001f;
                                if ((dcMin) != 0) {
                                    if (useGauss) {
                                        tempValue = (float) (Math.log10(minVal4copy));
                                    }
                                    if (!useGauss) {
                                        tempValue = (float) (Math.log10((minVal4copy) * 100f));
                                    }
                                }
                                // The min needle uses the same log mapping and small-value
                                // cut-offs as the main needle and, like the linear extremes, is
                                // drawn only while within 40 degrees.
                                float targetAngle5 = (tempValue - logOffset) * 13.2f;
                                // Keep small values at the bottom of the scale
                                if (!useGauss && tempValue < -1) {
                                    targetAngle5 = -35;
                                }
                                if (useGauss && tempValue < -3) {
                                    targetAngle5 = -35;
                                }
                                if (Math.abs(targetAngle5) < 40) {
                                    // Rotate around the needle pivot, then shift to the dial position
                                    matrix.reset();
                                    matrix.postRotate(targetAngle5, dialTickLength, dialInnerWidth + dialInnerX);
                                    matrix.postTranslate((centerX - dialTickLength), needleBaseY);
                                    canvas.drawBitmap(bmpNeedle, matrix, needlePaint);
                                }
                                // Needle for the max value
                                tempValue = 0.0001f;
                                if ((dcMax) != 0) {
                                    if (useGauss) {
                                        tempValue = (float) (Math.log10(maxVal4copy));
                                    }
                                    if (!useGauss) {
                                        tempValue = (float) (Math.log10((maxVal4copy) * 100f));
                                    }
                                }
                                // The max needle uses the log mapping without the small-value
                                // cut-offs.
                                targetAngle5 = (tempValue - logOffset) * 13.2f;
                                if (Math.abs(targetAngle5) < 40) {
                                    matrix.reset();
                                    matrix.postRotate(targetAngle5, dialTickLength, dialInnerWidth + dialInnerX);
                                    matrix.postTranslate((centerX - dialTickLength), needleBaseY);
                                    canvas.drawBitmap(bmpNeedle, matrix, needlePaint);
                                }
                            }
                            // Main needle
                            matrix.reset();
                            matrix.postRotate(needleAngle, dialTickLength, dialInnerWidth + dialInnerX);
                            matrix.postTranslate((centerX - dialTickLength), needleBaseY);
                            canvas.drawBitmap(bmpNeedle, matrix, null);

                            // Draw a box frame for the main part of the meter
                            canvas.drawRect(gaugeLeftX, gaugeTopY + gaugeHeightOffset, gaugeLeftX
                                    + gaugeWidth, meterBottom, framePaint);
                            // Upper part of the frame
                            canvas.drawRect(gaugeLeftX, barTopUpper, gaugeLeftX + gaugeWidth, barTop, framePaint);
                            canvas.drawRect(gaugeLeftX, barTop, gaugeLeftX + 3, gaugeTopY + gaugeHeightOffset,
                                    framePaint); // left side
                            canvas.drawRect(gaugeLeftX + gaugeWidth, barTop, gaugeLeftX + gaugeWidth - 3,
                                    gaugeTopY + gaugeHeightOffset, framePaint); // right side

                            // Drawn after the frame rectangles, so these paint over the frame
                            // wherever they overlap.
                            drawBarGauges();
                            drawBarGaugeLevels();

                            // Write out the current readings
                            String readings;
                            // units begins with a space so it can follow a number directly.
                            String units = " ";
                            if (useGauss) {
                                units += "Gauss";
                            } else {
                                units += "\u00B5Tesla";
                            }
                            String label = "";

                            if (averageSamples == 0) {
                                label = "rms Bx = ";
                            }
                            if (averageSamples == 1) {
                                label = "rms By = ";
                            }
                            if (averageSamples == 2) {
                                label = "rms Bz = ";
                            }
                            if (averageSamples == 4) {
                                label = "dc B = ";
                            }

                            // Gauss values print with 4 decimals. µTesla values are multiplied by
                            // 100 and print with 2, so 0.0123 becomes "1.23". Locale.getDefault()
                            // makes the decimal separator follow the device settings.
                            if (useGauss) {
                                if (sampleCount6 > 0) {
                                    readings = label + String.format(Locale.getDefault(), "%.4f", rmsVal2copy) + units;
                                } else {
                                    readings = label + "  " + units;
                                }

                            } else {
                                if (sampleCount6 > 0) {
                                    readings = label + String.format(Locale.getDefault(), "%.2f", rmsVal2copy * 100) + units;
                                } else {
                                    readings = label + "  " + units;
                                }

                            }

                            // The half-width is measured with valuePaint for every component, and
                            // the text is drawn centred on buttonCenterX in that component's own
                            // paint.
                            float textLength = 0.5f * valuePaint.measureText(readings);

                            if (averageSamples == 0) {
                                canvas.drawText(readings, buttonCenterX - textLength, buttonTopY1, xPaint);
                            }
                            if (averageSamples == 1) {
                                canvas.drawText(readings, buttonCenterX - textLength, buttonTopY1, yPaint);
                            }
                            if (averageSamples == 2) {
                                canvas.drawText(readings, buttonCenterX - textLength, buttonTopY1, zPaint);
                            }
                            // The total field is written in three pieces so "rms" appears as a
                            // smaller subscript after "B", lowered by 0.15 times hintTextSize. The
                            // pieces are placed end to end using widths measured with their own
                            // paints, and the whole group is centred on buttonCenterX.
                            if (averageSamples == 3) {
                                label = " = " + readings;
                                float widthCharLetter = valuePaint.measureText("B");
                                float widthCharLetter2 = rmsLabelPaint.measureText("rms");
                                textLength = 0.5f * (valuePaint.measureText(label) + widthCharLetter2 + widthCharLetter);
                                canvas.drawText("B", buttonCenterX - textLength, buttonTopY1, valuePaint);
                                canvas.drawText("rms", buttonCenterX - textLength + widthCharLetter, buttonTopY1
                                        + 0.15f * hintTextSize, rmsLabelPaint);
                                canvas.drawText(label, buttonCenterX - textLength + widthCharLetter2
                                        + widthCharLetter, buttonTopY1, valuePaint);
                                // Rebuilt as plain text for the readout copy, since the drawn
                                // version was split across two paints.
                                readings = "rms B = " + label;
                            }
                            if (averageSamples == 4) {
                                canvas.drawText(readings, buttonCenterX - textLength, buttonTopY1, dcPaint);
                            }
                            // readout collects this frame's three lines, separated by newlines.
                            readout = readings + "\n";

                            // Example: before any dc sample arrives dcMax is still -1, so the
                            // blank "Max = , Min =" line is drawn instead of the starting numbers.
                            if ((dcMax > -1) && (dcMin < 100000)) {
                                if (useGauss) {
                                    if (sampleCount6 > 0) {
                                        readings = "Max = " + String.format(Locale.getDefault(), "%.4f", maxVal4copy);
                                        readings += ",  Min = " + String.format(Locale.getDefault(), "%.4f", minVal4copy) + units;
                                    } else {
                                        readings = "Max =   ,  Min =   " + units;
                                    }
                                } else {
                                    if (sampleCount6 > 0) {
                                        readings = "Max = " + String.format(Locale.getDefault(), "%.2f", maxVal4copy * 100f);
                                        readings += ",  Min = " + String.format(Locale.getDefault(), "%.2f", minVal4copy * 100f) + units;
                                    } else {
                                        readings = "Max =   ,  Min =   " + units;
                                    }
                                }
                                textLength = 0.5f * minMaxPaint.measureText(readings);
                                canvas.drawText(readings, buttonCenterX - textLength, buttonTopY2, minMaxPaint);
                            } else {
                                readings = "Max =     " + units;
                                readings += ",  Min =     " + units;
                                textLength = 0.5f * minMaxPaint.measureText(readings);
                                canvas.drawText(readings, buttonCenterX - textLength, buttonTopY2, minMaxPaint);
                            }
                            readout = readout + readings + "\n";

                            // The average uses one more decimal than the current value in each
                            // unit: 5 for Gauss, 3 for µTesla.
                            if (useGauss) {
                                if (sampleCount6 > 0) {
                                    readings = "Average = " + String.format(Locale.getDefault(), "%.5f", avgVal4copy) + units;
                                } else {
                                    readings = "Average =   " + units;
                                }
                            } else {
                                if (sampleCount6 > 0) {
                                    readings = "Average = " + String.format(Locale.getDefault(), "%.3f", avgVal4copy * 100f) + units;
                                } else {
                                    readings = "Average =   " + units;
                                }
                            }

                            String readings2;
                            // Under 20 s the elapsed time shows one decimal, such as "7.2 s". From
                            // 20 s on it shows whole seconds rounded down, so 42.9 gives "42 s".
                            if (elapsedSec < 20) {
                                readings2 = "  ( " + String.format(Locale.getDefault(), "%.1f", elapsedSec) + " s )";
                            } else {
                                readings2 = "  ( " + String.valueOf((int) Math.floor(elapsedSec)) + " s )";
                            }
                            // The average and time strings use different paints, so the pair is
                            // centred on its combined width and the time starts at the measured
                            // end of the average text.
                            textLength = 0.5f * statsPaint.measureText(readings) + 0.5f * timePaint.measureText(readings2);
                            float textLength2 = statsPaint.measureText(readings);
                            canvas.drawText(readings, buttonCenterX - textLength, buttonTopY3, statsPaint);
                            canvas.drawText(readings2, buttonCenterX - textLength + textLength2, buttonTopY3, timePaint);
                            readout = readout + readings + readings2;
                            // lastReadout is only replaced here, after all three lines are built
                            // and only in meter mode; in graph mode it keeps the last meter
                            // readout.
                            lastReadout = readout;
                        } else {
                            // Graph mode: the frame and labels are drawn before the five traces so
                            // the traces lie on top.
                            drawRmsGraphFrame();
                            drawRmsGraphLabels();

                            drawRmsTrace("X");
                            drawRmsTrace("Y");
                            drawRmsTrace("Z");
                            drawRmsTrace("R");
                            drawRmsTrace("D");
                        }
                        // Without a magnetometer, the warning text replaces the lower graph
                        // entirely.
                        if (!magnetometerFound) {
                            canvas.drawText("Magnetic Sensor not found", labelCenterX, msgY1, warningPaint);
                            canvas.drawText("on this device!", labelCenterX, msgY2, warningPaint);
                        } else if (index == 0) {
                            // With index 0 the time graph is drawn, with its traces only while
                            // autoRangeEnabled and the overlay on top. Any other index calls
                            // prepareSpectrum first, then draws the spectrum graph and its traces,
                            // including an extra "A" trace.
                            drawTimeGraph();
                            if (autoRangeEnabled) {
                                drawSignalTrace("X");
                                drawSignalTrace("Y");
                                drawSignalTrace("Z");
                                drawSignalTrace("R");
                            }
                            drawTimeGraphOverlay();
                        } else {
                            prepareSpectrum();
                            drawSpectrumGraph();
                            drawSignalTrace("X");
                            drawSignalTrace("Y");
                            drawSignalTrace("Z");
                            drawSignalTrace("R");
                            drawSignalTrace("A");
                        }

                        // Draw the buttons, highlighted while their flash is active
                        if (flashActiveA) {
                            canvas.drawBitmap(bmpSettingsHl, buttonLeftX1, buttonTopY4, null);
                            if (System.currentTimeMillis() - flashStartA > 1250) {
                                flashActiveA = false; // turn off the flash after 1250 ms
                            }
                        } else {
                            canvas.drawBitmap(bmpSettings, buttonLeftX1, buttonTopY4, null);
                        }
                        if (dragActive) {
                            canvas.drawBitmap(bmpInfo1Hl, buttonLeftX2, buttonTopY5, null);
                            if (System.currentTimeMillis() - flashStartB > 1250) {
                                dragActive = false; // turn off the flash after 1250 ms
                            }
                        } else {
                            canvas.drawBitmap(bmpInfo1, buttonLeftX2, buttonTopY5, null);
                        }
                        if (flashActiveC) {
                            canvas.drawBitmap(bmpZeroHl, flashCX, flashCY, null);
                            if (System.currentTimeMillis() - flashStartC > 250) {
                                flashActiveC = false; // turn off the flash after 250 ms
                            }
                        } else {
                            canvas.drawBitmap(bmpZero, flashCX, flashCY, null);
                        }
                        // The meter and rms buttons show which of the two views calibrationX
                        // selects; exactly one of them is highlighted.
                        if (calibrationX == 0) {
                            canvas.drawBitmap(bmpMeterHl, button4X, button4Y, null);
                            canvas.drawBitmap(bmpRms, button5X, button5Y, null);
                        } else {
                            canvas.drawBitmap(bmpMeter, button4X, button4Y, null);
                            canvas.drawBitmap(bmpRmsHl, button5X, button5Y, null);
                        }
                        if (paused) {
                            canvas.drawBitmap(bmpPauseHl, dcButtonX, dcButtonY, null);
                        } else {
                            canvas.drawBitmap(bmpPause, dcButtonX, dcButtonY, null);
                        }
                        // When freqIndex is at 0 the left arrow is drawn with highlightPaint2, and
                        // at the last index the right arrow is, in both plain and flashing states;
                        // with 12 labels the ends are 0 and 11.
                        if (freqDownFlash) {
                            if (freqIndex > 0) {
                                canvas.drawBitmap(bmpLeftHl, freqDownX, freqDownY, null);
                            } else {
                                canvas.drawBitmap(bmpLeftHl, freqDownX, freqDownY, highlightPaint2);
                            }
                            if (System.currentTimeMillis() - freqDownStartMs > 250) {
                                freqDownFlash = false; // turn off the flash after 250 ms
                            }
                        } else {
                            if (freqIndex > 0) {
                                canvas.drawBitmap(bmpLeft, freqDownX, freqDownY, null);
                            } else {
                                canvas.drawBitmap(bmpLeft, freqDownX, freqDownY, highlightPaint2);
                            }
                        }
                        if (freqUpFlash) {
                            if (freqIndex < freqLabels.length - 1) {
                                canvas.drawBitmap(bmpRightHl, freqUpX, freqUpY, null);
                            } else {
                                canvas.drawBitmap(bmpRightHl, freqUpX, freqUpY, highlightPaint2);
                            }
                            if (System.currentTimeMillis() - freqUpStartMs > 250) {
                                freqUpFlash = false; // turn off the flash after 250 ms
                            }
                        } else {
                            if (freqIndex < freqLabels.length - 1) {
                                canvas.drawBitmap(bmpRight, freqUpX, freqUpY, null);
                            } else {
                                canvas.drawBitmap(bmpRight, freqUpX, freqUpY, highlightPaint2);
                            }
                        }
                        if (index == 0) {
                            canvas.drawBitmap(bmpTimeHl, modeBtn1X, modeBtn1Y, null);
                            canvas.drawBitmap(bmpFft, modeBtn2X, modeBtn2Y, null);
                        } else {
                            canvas.drawBitmap(bmpTime, modeBtn1X, modeBtn1Y, null);
                            canvas.drawBitmap(bmpFftHl, modeBtn2X, modeBtn2Y, null);
                        }

                        // Current frequency label
                        String label1 = freqLabels[freqIndex];

                        float labelHalfWidth = 0.5f * freqLabelPaint.measureText(label1);
                        canvas.drawText(label1, freqLabelX - labelHalfWidth, freqLabelY, freqLabelPaint);

                        // Drawn after everything else, so it covers the display while
                        // resetRequested is set.
                        if (resetRequested) {
                            drawSavingScreen();
                        }

                        // Updated only on frames that drew the meter display; loading frames leave
                        // it unchanged.
                        lastFrameMs = frameTimeMs;

                        // Posting inside the null check matches every successful lock with exactly
                        // one unlock.
                        holder.unlockCanvasAndPost(canvas);
                    }
                }
            }
        }
    }

}
