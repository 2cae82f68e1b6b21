/*
 * Draws the graph overlays of a magnetic-field meter activity, and runs a SurfaceView redraw
 * thread. The inner GraphView starts and stops a thread that runs its own run method. The
 * activity's fields are shared by the drawing helpers: the current canvas, screen size, paints,
 * display flags and the per-axis readings. drawAxisReadout writes two formatted numbers under one
 * legend column. drawSavingScreen draws a progress ring while data is being saved. Both helpers
 * draw on whatever canvas is stored in the field, so it must be set before they are called.
 */
package com.ralvalor.acmagneticfieldmeter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import java.util.Locale;

public class MainActivity extends Activity implements SensorEventListener, View.OnTouchListener {

    /**
     * Holds its surface holder from construction on. start and stop switch the running flag and
     * create or join the thread, so stop expects an earlier start to have set thread.
     */
    public class GraphView extends SurfaceView implements Runnable {
        SurfaceHolder holder = getHolder();

        public GraphView(Context context) {
            super(context);
        }

        Thread thread = null;
        /**
         * stop clears this flag, and the thread created by start executes this view's run method.
         */
        boolean running = false;

        public void stop() {
            running = false;
            try {
                // Blocks the caller until the drawing thread has finished.
                thread.join();
            } catch (InterruptedException e) {
                // If interrupted, the trace is printed and stop returns without waiting any
                // longer.
                e.printStackTrace();
            }
        }

        public void start() {
            running = true;
            // A new Thread is built on each start, because a Java Thread object cannot be started
            // twice.
            thread = new Thread(this);
            thread.start();
        }

    }

    String dataLabel;
    /**
     * Shared drawing target for both helpers below; they never obtain a canvas themselves.
     */
    Canvas canvas;
    long frameTimeMs;
    float screenWidth;
    float screenHeight;
    long loadStartMs;
    /**
     * X positions of the five legend columns; each column uses the matching help and note
     * baselines for its two text rows.
     */
    float legendPosX1, legendPosX2, legendPosX3, legendPosX4, legendPosX5;
    float helpBaseY1, helpBaseY2, helpBaseY3, helpBaseY4, helpBaseY5;
    float noteBaseY1, noteBaseY2, noteBaseY3, noteBaseY4, noteBaseY5;
    Paint paintDefault;
    Paint paintPeak;
    Paint paintHighX;
    Paint paintHighY;
    Paint paintHighZ;
    Paint paintHighR;
    boolean active = true;
    boolean paused = false;
    boolean sensorReady = true;
    int savedSamples = 0;  // number of samples saved to file
    int totalSamples = 0;  // number of total samples to save to file
    boolean timeGraphMode = false;
    boolean fftMode = false;
    boolean bxVisible = true;
    boolean byVisible = true;
    boolean bzVisible = true;
    boolean bAbsVisible = true;
    boolean avgVisible = true;
    boolean markXAvgFlag = false;
    boolean markXFlag = false;
    boolean markYFlag = false;
    boolean markWFlag = false;
    boolean markZAvgFlag = false;
    boolean axisValid = false;
    boolean markYPeakFlag = false;
    boolean markWPeakFlag = false;
    double  markZAvgX = 0.00;
    double  markXAvgX = 0.00;
    double  markYAvgX = 0.00;
    double  markWAvgX = 0.00;
    double  markZAvgY = 0.00;
    double  markXAvgY = 0.00;
    double  markYAvgY = 0.00;
    double  markWAvgY = 0.00;
    double  avgPeakShiftX = 0.00;
    double  avgPeakShiftY = 0.00;
    double  avgPeakShiftZ = 0.00;
    double  avgPeakShiftTotal = 0.00;
    double  avgPeakMagX = 0.00;
    double  avgPeakMagY = 0.00;
    double  avgPeakMagZ = 0.00;
    double  avgPeakMagTotal = 0.00;
    static boolean flagD = false;
    static boolean active2;

    /**
     * When false, the average readings are multiplied by 100 before formatting and can switch to
     * an mT suffix.
     */
    boolean useGauss = false;
    /**
     * Numeric readouts are formatted only while this is above zero; otherwise they stay empty
     * strings.
     */
    long sampleCount5 = 0;
    /**
     * Time in milliseconds for the saving ring to sweep a full circle, whatever the save progress.
     */
    int loadDurationMs = 800;

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //    drawAxisReadout()
    //
    // Draws the two readout values beneath the legend of the given axis
    //
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////
    private void drawAxisReadout(String key) {
        // Keys are compared with ==, so they match only when the caller passes the same literal
        // strings. For "A" the flag stays true.
        boolean key_visible = true;
        float max_value_reading = 0;
        float avg_value_reading = 0;
        String sMax = "";
        String sAvg = "";
        // Each key reads a pair of fields under its own visibility flag, and the field names do
        // not follow the key letter. For example, with averages shown, X reads avgPeakShiftY and
        // avgPeakMagY, gated by axisValid.
        if (key == "X") {
            if (avgVisible) {
                key_visible = axisValid;
                max_value_reading = (float) avgPeakShiftY;
                avg_value_reading = (float) avgPeakMagY;
            } else {
                key_visible = markXFlag;
                max_value_reading = (float) markXAvgX;
                avg_value_reading = (float) markXAvgY;
            }
        }
        if (key == "Y") {
            if (avgVisible) {
                key_visible = markYPeakFlag;
                max_value_reading = (float) avgPeakShiftZ;
                avg_value_reading = (float) avgPeakMagZ;
            } else {
                key_visible = markYFlag;
                max_value_reading = (float) markYAvgX;
                avg_value_reading = (float) markYAvgY;
            }
        }
        if (key == "Z") {
            if (avgVisible) {
                key_visible = markWPeakFlag;
                max_value_reading = (float) avgPeakShiftTotal;
                avg_value_reading = (float) avgPeakMagTotal;
            } else {
                key_visible = markWFlag;
                max_value_reading = (float) markWAvgX;
                avg_value_reading = (float) markWAvgY;
            }
        }
        if (key == "R") {
            if (avgVisible) {
                key_visible = markZAvgFlag;
                max_value_reading = (float) avgPeakShiftX;
                avg_value_reading = (float) avgPeakMagX;
            } else {
                key_visible = markXAvgFlag;
                max_value_reading = (float) markZAvgX;
                avg_value_reading = (float) markZAvgY;
            }
        }
        // "A" draws fixed column headings in place of numbers.
        if (key == "A")
        {
            sMax = "Peak Freq";
            sAvg = "Peak Value";
        } else {
            // Example: 0.5 becomes 50 and, falling below 1000, prints as "50.0".
            if (!useGauss) avg_value_reading *= 100;

            if (sampleCount5 > 0 && key_visible) {
                if (useGauss) {
                    // Fewer decimals for larger values: 1234.5 gives "1234", 123.45 gives "123.5",
                    // 12.5 gives "12.50" and 3.14159 gives "3.142".
                    if (Math.abs(avg_value_reading) >= 1000) sAvg = String.valueOf((int) avg_value_reading);
                    else if (Math.abs(avg_value_reading) >= 100) sAvg = String.format(Locale.US, "%.1f", avg_value_reading);
                    else if (avg_value_reading >= 10) sAvg = String.format(Locale.US, "%.2f", avg_value_reading);
                    else sAvg = String.format(Locale.US, "%.3f", avg_value_reading);
                } else {
                    // Scaled values of 10000 and above are shown in mT: 2500000 gives "2500 mT",
                    // 150000 gives "150.0 mT" and 25000 gives "25.00 mT". Values from 1000 up
                    // print as a whole number with no unit.
                    if (Math.abs(avg_value_reading) >= 1000000) {
                        sAvg = (String.valueOf((int) (float) (avg_value_reading * 0.001)) + " mT");
                    } else if (Math.abs(avg_value_reading) >= 100000) {
                        sAvg = (String.format(Locale.US, "%.1f", (float) (avg_value_reading * 0.001)) + " mT");
                    } else if (Math.abs(avg_value_reading) >= 10000) {
                        sAvg = (String.format(Locale.US, "%.2f", (float) (avg_value_reading * 0.001)) + " mT");
                    } else if (Math.abs(avg_value_reading) >= 1000) {
                        sAvg = String.valueOf((int) avg_value_reading);
                    } else sAvg = String.format(Locale.US, "%.1f", avg_value_reading);
                }
                // The first value uses the same tiers as the average readout for gauss, whatever
                // the unit setting.
                if (Math.abs(max_value_reading) >= 1000) sMax = String.valueOf((int) max_value_reading);
                else if (Math.abs(max_value_reading) >= 100) sMax = String.format(Locale.US, "%.1f", max_value_reading);
                else if (max_value_reading >= 10) sMax = String.format(Locale.US, "%.2f", max_value_reading);
                else
                    sMax = String.format(Locale.US, "%.3f", max_value_reading);
            }
        }

        // Each key draws in its own column. It uses the component's highlight paint while that
        // component is switched on, and the default paint otherwise.
        if (key_visible) {

            if (key == "X") {
                if (bxVisible) {
                    canvas.drawText(sMax, legendPosX1, helpBaseY1, paintHighX);
                    canvas.drawText(sAvg, legendPosX1, noteBaseY1, paintHighX);
                } else {
                    canvas.drawText(sMax, legendPosX1, helpBaseY1, paintDefault);
                    canvas.drawText(sAvg, legendPosX1, noteBaseY1, paintDefault);
                }
            }
            if (key == "Y") {
                if (byVisible) {
                    canvas.drawText(sMax, legendPosX2, helpBaseY2, paintHighY);
                    canvas.drawText(sAvg, legendPosX2, noteBaseY2, paintHighY);
                } else {
                    canvas.drawText(sMax, legendPosX2, helpBaseY2, paintDefault);
                    canvas.drawText(sAvg, legendPosX2, noteBaseY2, paintDefault);
                }
            }
            if (key == "Z") {
                if (bzVisible) {
                    canvas.drawText(sMax, legendPosX3, helpBaseY3, paintHighZ);
                    canvas.drawText(sAvg, legendPosX3, noteBaseY3, paintHighZ);
                } else {
                    canvas.drawText(sMax, legendPosX3, helpBaseY3, paintDefault);
                    canvas.drawText(sAvg, legendPosX3, noteBaseY3, paintDefault);
                }
            }
            if (key == "R") {
                if (bAbsVisible) {
                    canvas.drawText(sMax, legendPosX4, helpBaseY4, paintHighR);
                    canvas.drawText(sAvg, legendPosX4, noteBaseY4, paintHighR);
                } else {
                    canvas.drawText(sMax, legendPosX4, helpBaseY4, paintDefault);
                    canvas.drawText(sAvg, legendPosX4, noteBaseY4, paintDefault);
                }
            }
        }
        // The headings use the peak paint and are not gated by any flag.
        if (key == "A") {
            canvas.drawText(sMax, legendPosX5, helpBaseY5, paintPeak);
            canvas.drawText(sAvg, legendPosX5, noteBaseY5, paintPeak);
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //     drawSavingScreen()
    //
    // Draws circular progress indicator when saving data
    //
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////
    private void drawSavingScreen() {

        // Fraction of samples written so far. If totalSamples is 0, float division gives NaN or
        // Infinity instead of throwing.
        float saveProgress = (float) savedSamples / totalSamples; // how far along the saving procedure is

        Paint spinnerPaint;
        spinnerPaint = new Paint();
        spinnerPaint.setColor(Color.argb(255, 250, 250, 250));
        // The smaller screen dimension sets the text sizes and the ring radius, so the ring fits
        // in either orientation.
        float spinnerTextSize = screenWidth < screenHeight ? screenWidth : screenHeight;
        spinnerPaint.setTextSize(0.07f * spinnerTextSize);
        spinnerPaint.setStrokeWidth(2.0f);

        Paint backgroundPaint;
        backgroundPaint = new Paint();

        Paint circlePaint;
        circlePaint = new Paint();
        circlePaint.setColor(Color.argb(255, 209, 149, 50));
        circlePaint.setStrokeWidth(5.0f);

        Paint textPaint;
        textPaint = new Paint();
        textPaint.setColor(Color.argb(255, 220, 220, 220));
        textPaint.setTextSize(0.055f * spinnerTextSize);
        textPaint.setStrokeWidth(1.0f);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        Paint backgroundFillPaint = new Paint();
        backgroundFillPaint.setStrokeWidth(1.0f);
        backgroundFillPaint.setColor(Color.argb(230, 50, 50, 50));
        backgroundFillPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        // A dim panel over the central 80% of the screen keeps the graph faintly visible behind
        // it.
        canvas.drawRect(0.1f * screenWidth, 0.1f * screenHeight, 0.9f * screenWidth, 0.9f * screenHeight, backgroundFillPaint);

        float circlePercent = saveProgress * 360;
        // The arc is limited by both save progress and elapsed time. Example: at 50% saved the
        // progress limit is 180°, but 200 ms into an 800 ms duration the time limit is 90°, so 90°
        // is drawn.
        float circleTimeElapsed = 360.0f * (frameTimeMs - loadStartMs) / loadDurationMs;
        if (circleTimeElapsed < circlePercent) circlePercent = circleTimeElapsed;
        if (circlePercent > 360) circlePercent = 360;
        // One radial tick is drawn per degree, from radius r in to 0.7r. The −90° offset starts
        // the sweep at twelve o'clock, and it runs clockwise because screen y points down.
        for (float i = 0; i < circlePercent; i += 1.0f) {
            float r = 0.2f * spinnerTextSize;
            // Alpha rises from 50 toward about 200 along the sweep. Example: with circlePercent
            // 240, ticks with i below 180 start at 104 instead, reaching about 253 at most.
            float j = 150 * i / 360;
            int circleAlpha = (int) (50 + j);
            // makes circle draw with higher alpha if it is longer
            if (circlePercent > 120 && i < 1.5f * (circlePercent - 120)) circleAlpha = (int) (104 + j);

            circlePaint.setAlpha(circleAlpha);

            float thisX = (float) (r * Math.cos((float) (Math.PI * ((i - 90.0f) / 180))));
            float thisY = (float) (r * Math.sin((float) (Math.PI * ((i - 90.0f) / 180))));

            canvas.drawLine(0.5f * screenWidth + thisX, 0.5f * screenHeight + thisY, 0.5f * screenWidth + 0.7f * thisX, 0.5f * screenHeight + 0.7f * thisY, circlePaint);
        }
        String stringSaving = "Saving";
        float stringSavingWidth = spinnerPaint.measureText(stringSaving);
        canvas.drawText(stringSaving, 0.5f * screenWidth - 0.5f * stringSavingWidth, 0.485f * screenHeight + 0.04f * spinnerTextSize, spinnerPaint);
        String stringSave = "RMS Data File";
        // timeGraphMode is tested last, so it wins when both mode flags are set.
        if (fftMode) stringSave = "FFT Data File";
        if (timeGraphMode) stringSave = "Time Graph Data File";
        float stringSaveWidth = textPaint.measureText(stringSave);

        canvas.drawText(stringSave, 0.5f * screenWidth - 0.5f * stringSaveWidth, 0.2f * screenHeight + 0.04f * spinnerTextSize, textPaint);
    }

    /**
     * Accuracy changes are ignored.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {}

}
