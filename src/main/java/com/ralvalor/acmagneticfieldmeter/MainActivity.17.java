/*
 * Keeps a rolling history of five sample series in ring buffers of 2200 slots and draws them as a
 * scrolling time plot on a SurfaceView, on either a linear or a logarithmic Y axis. The inner
 * GraphView's drawGraph2 takes the whole frame through one pass. It reads the write index and
 * sample count once, then turns the current and previous touch positions into a pan and a zoom
 * factor and sizes the visible window from them. Next it autoscales the Y range from the visible
 * data, draws the grid, labels, unit legend and border, and finally draws each enabled trace from
 * the newest sample leftwards. All state lives in the enclosing activity's fields, so the canvas,
 * plot geometry and paints must be set before a frame is drawn. The paused2 flag holds drawing
 * just before the traces, and drawing2 and renderBusy report that a frame is in progress.
 */
package com.ralvalor.acmagneticfieldmeter;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.hardware.SensorEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import java.util.Locale;

/**
 * Implements the sensor and touch listener interfaces. The instance fields below are the state
 * GraphView reads on every frame, so they are the shared contract between input handling and
 * drawing.
 */
public class MainActivity extends Activity implements SensorEventListener, View.OnTouchListener {
    static boolean flagD;
    static int selectedIndex = -1;
    static boolean firstRun = true;
    static boolean active2;

    // Plot area geometry and legend text size
    float legendHeight;
    /**
     * Plot rectangle in canvas pixels. plotBottom is the Y of the axis minimum, and every trace
     * point is clamped to the band from plotTop to plotBottom.
     */
    float plotLeft;
    float plotWidth;
    float plotTop;
    float plotHeight;
    float plotBottom;
    // Path for rendering the unit label of the Y axis
    Path labelPath;
    float axisLabelRight;      // X coordinate of axis labels on screen
    /**
     * Linear tick labels are moved down by 20% of this height so the text sits centred on its
     * gridline.
     */
    float axisLabelHeight;
    /**
     * Target of every draw call in drawGraph2. It must refer to a valid canvas before drawing
     * runs.
     */
    Canvas canvas;
    /**
     * Draws the gridlines at each linear-mode tick.
     */
    Paint gridPaint2;
    /**
     * Used as a horizontal offset: the fade strip and the rotated unit label are placed at X
     * positions measured from this value.
     */
    float legendTop;

    // Current and previous coordinates of the two touch points
    float touchX1;
    float touchY1;
    float touchX2;
    float touchY2;
    /**
     * Pan and zoom are computed from the difference between these previous positions and the
     * current ones, so the two sets are read together on every frame.
     */
    float touchPrevX1;
    float touchPrevY1;
    float touchPrevX2;
    float touchPrevY2;

    /**
     * Its alpha is overwritten for each line of the fade strip, so any alpha set on it beforehand
     * does not last through a frame.
     */
    Paint fadePaint;
    /**
     * Draws the rectangle one pixel outside the plot area.
     */
    Paint borderPaint2;
    /**
     * trace1Paint to trace5Paint draw logAux1, logAux2, logAux3, auxBuffer and logMagnitude, in
     * that order.
     */
    Paint trace1Paint;
    Paint trace2Paint;
    Paint trace3Paint;
    Paint trace4Paint;
    Paint trace5Paint;
    /**
     * Used only when the linear range spans zero, to mark the zero value.
     */
    Paint zeroLinePaint2;
    Paint tickLabelPaint2;
    /**
     * decadeLabelPaint draws the base "10" of each log-axis label and valueLabelPaint draws the
     * raised exponent. Their text widths set the label's right alignment against plotLeft.
     */
    Paint decadeLabelPaint;
    Paint valueLabelPaint;
    Paint unitPaint2;
    /**
     * Draws both the whole-decade lines and the lines between decades on the log axis.
     */
    Paint logGridPaint;

    boolean active = true;
    int state = 0;

    // Ring buffers of logged samples
    float[] logMagnitude = new float[2200];
    /**
     * All five buffers share one write index, and the size 2200 appears as a literal throughout
     * drawGraph2 for wrapping and clamping. Changing the size means changing every one of those
     * literals together.
     */
    float[] logAux1 = new float[2200];
    float[] logAux2 = new float[2200];
    float[] logAux3 = new float[2200];
    float[] auxBuffer = new float[2200];
    /**
     * The newest sample is at logIndex - 1, wrapped into the buffer, and drawGraph2 reads
     * backwards from there.
     */
    int logIndex = 0;               // Next write position in the sample buffers

    /**
     * Each flag enables one trace. When all five are false, autoscaling, the grid and the traces
     * are all skipped, but the unit legend, the time caption and the border are still drawn.
     */
    boolean drawXRms = true;
    boolean drawYRms = true;
    boolean drawZRms = true;
    boolean drawRRms = true;
    boolean dcBAbsVisible = true;
    /**
     * Autoscaling is also skipped while frozen, so a view scrolled back in time keeps the range it
     * had.
     */
    boolean autoScale = true;       // Auto scale Y axes
    /**
     * Set true on entry to drawGraph2 and cleared at both of its exits.
     */
    boolean drawing2 = false;
    /**
     * When false, drawGraph2 draws nothing and only clears the busy flags.
     */
    boolean graphEnabled = true;
    boolean logScale = true;        // Flag used for Logaritmic scale

    /**
     * axisLogMin and axisLogMax are the decades actually shown after pan and zoom. dataLogMin and
     * dataLogMax are the latched autoscale bounds they are built from on every frame.
     */
    float axisLogMin = -2.0F;       // Default minimum value for the logarithmic axis autorange
    float axisLogMax = 3.0F;        // Default maximum value for the logarithic axis autorange
    float dataLogMin = -2.0F;       // The minimum and maximum values seen in the recent data
    float dataLogMax = 3.0F;
    /**
     * drawGraph2 keeps this between 1 and 10 decades and divides by it to scale the log Y axis, so
     * it can never be zero when traces are drawn.
     */
    float logRange = 1.0F;          // Range of the logarithmic axis in decades

    /**
     * Labels treat stored values as Gauss. Microtesla labels multiply by 100 in linear mode and
     * raise the exponent by 2 in log mode.
     */
    boolean useGauss = false;       // Use Gauss for measuring, otherwise use microtesla
    /**
     * Total number of samples logged. It limits how many points are drawn while the buffer is
     * still filling, it bounds scrolling back, and at zero or one it disables gestures.
     */
    long sampleCount = 0L;

    /**
     * linMin2 and linMax2 are the linear bounds shown after pan and zoom. dataMin2 and dataMax2
     * are the autoscaled bounds they derive from.
     */
    float linMin2 = 0.0F;
    float linMax2 = 0.0F;
    float dataMin2 = 0.0F;
    float dataMax2 = 0.0F;
    /**
     * How many samples back from the newest the right edge of the plot sits. It is forced to 0
     * whenever the view is not frozen.
     */
    int scrollOffset2 = 0;
    /**
     * Offset at the start of a drag. The current pan, in samples, is added to it on every frame.
     */
    int scrollBase2 = 0;
    /**
     * Window width in samples before the pinch factor of the current frame is applied. drawGraph2
     * reads it but never changes it.
     */
    int baseSpan = 200;
    /**
     * Number of samples across the full plot width, between 10 and 2000 after drawGraph2 runs.
     */
    int visibleSamples = 200;
    /**
     * 1 selects one-finger panning and 2 selects two-finger zooming. Any other value leaves the
     * view at unit zoom with no pan.
     */
    int touchMode2 = 0;
    /**
     * Set true only after any pause wait and while the traces are being drawn.
     */
    boolean renderBusy = false;
    /**
     * While true, drawGraph2 waits just before drawing the traces, after the grid and legend are
     * already drawn.
     */
    boolean paused2 = false;
    /**
     * When true, the view can scroll back through history and autoscaling stops. When false, the
     * newest sample is always at the window's right edge.
     */
    boolean frozen = false;

    /**
     * Surface-backed view that draws onto the activity's canvas field and takes every setting from
     * the enclosing MainActivity instance.
     */
    public class GraphView extends SurfaceView implements Runnable {
        /**
         * Surface holder of this view, obtained when the view is constructed.
         */
        SurfaceHolder holder = getHolder();

        /**
         * Draws one full frame. It finds zoom and pan from touch deltas, sizes the sample window,
         * autoscales when allowed, then draws the grid, labels, legend and border, then the
         * enabled traces. Both exit paths clear drawing2 and renderBusy.
         */
        private void drawGraph2() {
            // Read the write index and count once so the range scan and every trace use the same
            // newest sample, even if the fields change during drawing.
            int writeIndex = logIndex;
            long count = sampleCount;
            if (graphEnabled) {
                drawing2 = true;
                float xZoom;
                float xPan;
                float yZoom;
                float yPan;
                // With zero or one sample, gestures are ignored and the view keeps unit zoom and
                // no pan.
                if (count > 1L) {
                    if (touchMode2 == 2) {
                        // Pinch zoom: ratio of previous to current finger spread
                        float prevSpreadY = Math.abs(touchPrevY2 - touchPrevY1);
                        // Vertical spreads under 20 px and horizontal ones under 30 px are raised
                        // to those values, which caps the zoom ratio and prevents division by zero
                        // when the fingers line up. Example: a previous vertical spread of 200 and
                        // a current one of 100 give yZoom 2, which doubles the Y span, so bringing
                        // the fingers together zooms out.
                        float clampedPrevY = prevSpreadY < 20.0F ? 20.0F : prevSpreadY;
                        float spreadY = Math.abs(touchY2 - touchY1);
                        yZoom = clampedPrevY / (spreadY < 20.0F ? 20.0F : spreadY);
                        float prevSpreadX = Math.abs(touchPrevX2 - touchPrevX1);
                        float clampedPrevX = prevSpreadX < 30.0F ? 30.0F : prevSpreadX;
                        float spreadX = Math.abs(touchX2 - touchX1);
                        // The same rule applies horizontally. A previous spread of 300 and a
                        // current one of 600 give xZoom 0.5, which halves the number of samples
                        // shown.
                        xZoom = clampedPrevX / (spreadX < 30.0F ? 30.0F : spreadX);
                    } else {
                        yZoom = 1.0F;
                        xZoom = 1.0F;
                    }
                    if (touchMode2 == 1) {
                        // Pan relative to the plot size
                        yPan = (touchY1 - touchPrevY1) / plotHeight;
                        xPan = (touchX1 - touchPrevX1) / plotWidth;
                    } else {
                        yPan = 0.0F;
                        xPan = 0.0F;
                    }
                } else {
                    yZoom = 1.0F;
                    xZoom = 1.0F;
                    yPan = 0.0F;
                    xPan = 0.0F;
                }

                // Adapt the number of points to show according to the zoom factor
                visibleSamples = (int) (baseSpan * xZoom);
                if (visibleSamples > 2000) {
                    visibleSamples = 2000;
                }
                if (visibleSamples < 10) {
                    visibleSamples = 10;
                }
                // Only a frozen view scrolls back. The offset is clamped so the window reaches
                // neither past the oldest logged sample nor past the 2200-slot buffer, then
                // floored at 0. Example: count 500, window 200 and scrollBase2 400 give 400, which
                // is cut to 300.
                if (frozen) {
                    scrollOffset2 = scrollBase2 + (int) (xPan * visibleSamples);
                    if (scrollOffset2 + visibleSamples > count) {
                        scrollOffset2 = (int) (count - visibleSamples);
                    }
                    if (scrollOffset2 + visibleSamples > 2200) {
                        scrollOffset2 = 2200 - visibleSamples;
                    }
                    if (scrollOffset2 < 0) {
                        scrollOffset2 = 0;
                    }
                } else {
                    // Reset scroll index
                    scrollOffset2 = 0;
                    scrollBase2 = 0;
                }
                // n is the number of points actually drawn: the window width, capped at the buffer
                // size and at the samples logged. With 50 logged and a window of 200, n is 50 and
                // the traces fill only the left quarter of the plot.
                int n = visibleSamples;
                if (n > 2200) {
                    n = 2200;
                }
                if (count < n) {
                    n = (int) count;
                }

                // Delta per sample for X axis
                float sampleStep = plotWidth / visibleSamples;
                float bottom = plotBottom;
                // Copied once so autoscaling, grid and traces in this frame all use the same mode.
                boolean isFrozen = frozen;
                boolean log = logScale;
                // The range is computed only with data present and at least one trace enabled.
                // Otherwise the bounds from the last frame are used.
                if (count > 0L && (drawXRms || drawYRms || drawZRms || drawRRms || dcBAbsVisible)) {
                    // With autoscale off or the view frozen, the data bounds keep their last
                    // values and only the current gesture moves the view.
                    if (autoScale && !isFrozen) {
                        if (log) {
                            // Log mode: find smallest and largest decade in the visible samples
                            float rangeLow = 12.0F;
                            int start = writeIndex - 1 - scrollOffset2;
                            int idx = start < 0 ? start + 2200 : start;
                            float rangeHigh = -3.0F;
                            for (int k = 0; k < n; k++) {
                                float sampleLow;
                                if (drawXRms) {
                                    // Values of zero or below, and NaN because the test is
                                    // negated, have no logarithm and count as -5, the lowest
                                    // decade the axis is later allowed to show.
                                    if (!(logAux1[idx] > 0.0F)) {
                                        sampleLow = -5.0F;
                                    } else {
                                        sampleLow = (float) Math.log10(logAux1[idx]);
                                        if (sampleLow > rangeHigh) {
                                            rangeHigh = sampleLow;
                                        }
                                        if (!(sampleLow < rangeLow)) {
                                            sampleLow = rangeLow;
                                        }
                                    }
                                } else {
                                    sampleLow = rangeLow;
                                }
                                if (drawYRms) {
                                    if (logAux2[idx] > 0.0F) {
                                        float value = (float) Math.log10(logAux2[idx]);
                                        if (value > rangeHigh) {
                                            rangeHigh = value;
                                        }
                                        if (value < sampleLow) {
                                            sampleLow = value;
                                        }
                                    } else {
                                        sampleLow = -5.0F;
                                    }
                                }
                                if (drawZRms) {
                                    if (logAux3[idx] > 0.0F) {
                                        float value = (float) Math.log10(logAux3[idx]);
                                        if (value > rangeHigh) {
                                            rangeHigh = value;
                                        }
                                        if (value < sampleLow) {
                                            sampleLow = value;
                                        }
                                    } else {
                                        sampleLow = -5.0F;
                                    }
                                }
                                if (drawRRms) {
                                    if (auxBuffer[idx] > 0.0F) {
                                        float value = (float) Math.log10(auxBuffer[idx]);
                                        if (value > rangeHigh) {
                                            rangeHigh = value;
                                        }
                                        if (value < sampleLow) {
                                            sampleLow = value;
                                        }
                                    } else {
                                        sampleLow = -5.0F;
                                    }
                                }
                                // The magnitude series is checked last, and its result becomes
                                // rangeLow, the low bound carried out of the loop.
                                if (dcBAbsVisible) {
                                    if (!(logMagnitude[idx] > 0.0F)) {
                                        rangeLow = -5.0F;
                                    } else {
                                        rangeLow = (float) Math.log10(logMagnitude[idx]);
                                        if (rangeLow > rangeHigh) {
                                            rangeHigh = rangeLow;
                                        }
                                        if (!(rangeLow < sampleLow)) {
                                            rangeLow = sampleLow;
                                        }
                                    }
                                } else {
                                    rangeLow = sampleLow;
                                }
                                idx--;
                                if (idx < 0) {
                                    idx += 2200;
                                }
                            }
                            // The bounds are snapped to whole decades. Data whose logarithms run
                            // from 0.3 to 1.7 give a floor of 0 and a ceiling of 2.
                            double low = rangeLow;
                            int floorLow = (int) Math.floor(low);
                            double high = rangeHigh;
                            int ceilHigh = (int) Math.ceil(high);
                            // Latch the range with some hysteresis to prevent flickering
                            float floorLowValue = floorLow;
                            // The minimum drops at once to a new lower decade but rises only when
                            // the data sit more than 1.5 decades above it. With dataLogMin -2 and
                            // a low of 0.3, -2 < -1.2, so it resets to 0. With a low of -0.8 it
                            // stays at -2.
                            if (dataLogMin > floorLowValue) {
                                dataLogMin = floorLowValue;
                            }
                            if (dataLogMin < low - 1.5) {
                                dataLogMin = floorLowValue;
                            }
                            // The maximum mirrors the minimum. With dataLogMax 3 and a high of
                            // 1.2, 3 > 2.7, so it falls to the ceiling 2. With a high of 1.8 it
                            // stays at 3. A higher ceiling is adopted at once.
                            if (dataLogMax > high + 1.5) {
                                dataLogMax = ceilHigh;
                            }
                            float ceilHighValue = ceilHigh;
                            if (dataLogMax < ceilHighValue) {
                                dataLogMax = ceilHighValue;
                            }
                        } else {
                            // Linear mode
                            int idx = writeIndex - 1 - scrollOffset2;
                            if (idx < 0) {
                                idx += 2200;
                            }
                            if (drawXRms) {
                                dataMin2 = dataMax2 = logAux1[idx];
                            }
                            if (drawYRms) {
                                dataMin2 = dataMax2 = logAux2[idx];
                            }
                            if (drawZRms) {
                                dataMin2 = dataMax2 = logAux3[idx];
                            }
                            if (drawRRms) {
                                dataMin2 = dataMax2 = auxBuffer[idx];
                            }
                            if (dcBAbsVisible) {
                                dataMin2 = dataMax2 = logMagnitude[idx];
                            }
                            for (int k = 0; k < n; k++) {
                                if (drawXRms) {
                                    if (logAux1[idx] < dataMin2) {
                                        dataMin2 = logAux1[idx];
                                    }
                                    if (logAux1[idx] > dataMax2) {
                                        dataMax2 = logAux1[idx];
                                    }
                                }
                                if (drawYRms) {
                                    if (logAux2[idx] < dataMin2) {
                                        dataMin2 = logAux2[idx];
                                    }
                                    if (logAux2[idx] > dataMax2) {
                                        dataMax2 = logAux2[idx];
                                    }
                                }
                                if (drawZRms) {
                                    if (logAux3[idx] < dataMin2) {
                                        dataMin2 = logAux3[idx];
                                    }
                                    if (logAux3[idx] > dataMax2) {
                                        dataMax2 = logAux3[idx];
                                    }
                                }
                                if (drawRRms) {
                                    if (auxBuffer[idx] < dataMin2) {
                                        dataMin2 = auxBuffer[idx];
                                    }
                                    if (auxBuffer[idx] > dataMax2) {
                                        dataMax2 = auxBuffer[idx];
                                    }
                                }
                                if (dcBAbsVisible) {
                                    if (logMagnitude[idx] < dataMin2) {
                                        dataMin2 = logMagnitude[idx];
                                    }
                                    if (logMagnitude[idx] > dataMax2) {
                                        dataMax2 = logMagnitude[idx];
                                    }
                                }
                                if (--idx < 0) {
                                    idx += 2200;
                                }
                            }
                            // Widen the range if it is too small
                            if (dataMax2 - dataMin2 < 0.01) {
                                // The span is widened evenly on both sides to exactly 0.01. A
                                // minimum of 1.000 and maximum of 1.004 become 0.997 and 1.007.
                                float span = dataMax2 - dataMin2;
                                float half = (0.01F - span) * 0.5F;
                                dataMin2 -= half;
                                dataMax2 += half;
                            }
                            // Autoscaled linear bounds are kept within plus or minus 50000.
                            if (dataMin2 < -50000.0F) {
                                dataMin2 = -50000.0F;
                            }
                            if (dataMax2 > 50000.0F) {
                                dataMax2 = 50000.0F;
                            }
                        }
                    }

                    // Apply pan and zoom to the linear range
                    float linPan = (dataMax2 - dataMin2) * yPan;
                    // Zoom scales each half of the span about the centre, and pan moves the centre
                    // by a fraction of the span. Example: data 0 to 10, yPan 0.1, yZoom 2 give
                    // centre 5, shifted to 6, and a range of -4 to 16. The view is rebuilt from
                    // the data bounds on every frame and nothing here writes it back into them.
                    float linCenter = dataMin2 + (dataMax2 - dataMin2) * 0.5F;
                    float linShifted = linPan + linCenter;
                    linMin2 = linShifted - (linCenter - dataMin2) * yZoom;
                    linMax2 = linShifted + (dataMax2 - linCenter) * yZoom;
                    // When one end hits the limit, the zoomed span is kept and the other end
                    // moves, so the view slides along instead of shrinking.
                    if (linMin2 < -50000.0F) {
                        linMin2 = -50000.0F;
                        linMax2 = linMin2 + (dataMax2 - dataMin2) * yZoom;
                    }
                    if (linMax2 > 50000.0F) {
                        linMax2 = 50000.0F;
                        linMin2 = linMax2 - (dataMax2 - dataMin2) * yZoom;
                    }

                    // Apply pan and zoom to the logarithmic range
                    float logPan = (dataLogMax - dataLogMin) * yPan;
                    float logCenter = dataLogMin + (dataLogMax - dataLogMin) * 0.5F;
                    float logShifted = logPan + logCenter;
                    axisLogMin = logShifted - (logCenter - dataLogMin) * yZoom;
                    axisLogMax = logShifted + (dataLogMax - logCenter) * yZoom;
                    if (axisLogMin < -5.0F) {
                        axisLogMin = -5.0F;
                        axisLogMax = axisLogMin + (dataLogMax - dataLogMin) * yZoom;
                    }
                    if (axisLogMax > 7.0F) {
                        axisLogMax = 7.0F;
                        axisLogMin = axisLogMax - (dataLogMax - dataLogMin) * yZoom;
                    }
                    if (drawXRms || drawYRms || drawZRms || drawRRms || dcBAbsVisible) {
                        if (log) {
                            // Check for absolute boundaries and too large number display
                            if (axisLogMax > 7.0F) {
                                axisLogMax = 7.0F;
                            }
                            if (axisLogMax < -4.0F) {
                                axisLogMax = -4.0F;
                            }
                            if (axisLogMin < -5.0F) {
                                axisLogMin = -5.0F;
                            }
                            // The span is then kept between 1 and 10 decades by moving the lower
                            // bound. For example -5 to 7 is 12 decades and becomes -3 to 7.
                            logRange = axisLogMax - axisLogMin;
                            if (logRange > 10.0F) {
                                axisLogMin = axisLogMax - 10.0F;
                                logRange = axisLogMax - axisLogMin;
                            }
                            if (logRange < 1.0F) {
                                axisLogMin = axisLogMax - 1.0F;
                                logRange = axisLogMax - axisLogMin;
                            }
                        } else {
                            // The linear view gets the same minimum width of 0.01 and the same
                            // plus or minus 50000 limits as the autoscaled bounds.
                            if (linMax2 - linMin2 < 0.01) {
                                float span = linMax2 - linMin2;
                                float half = (0.01F - span) * 0.5F;
                                linMin2 -= half;
                                linMax2 += half;
                            }
                            if (linMin2 < -50000.0F) {
                                linMin2 = -50000.0F;
                            }
                            if (linMax2 > 50000.0F) {
                                linMax2 = 50000.0F;
                            }
                        }
                    }
                }

                // Draw grid + axis labels
                if (drawXRms || drawYRms || drawZRms || drawRRms || dcBAbsVisible) {
                    if (log) {
                        // Draw logarithmic grid
                        float decadeHeight = plotHeight * 1.0F / logRange;
                        // First whole decade at or above the axis minimum. axisLogMin -1.3 gives
                        // -1, drawn 0.3 decades above plotBottom.
                        double firstDecade = Math.ceil(axisLogMin / 1.0F);
                        double decadeStep = 1.0F;
                        int decade = (int) (firstDecade * decadeStep);
                        float y = plotBottom - (decade - axisLogMin) / logRange * plotHeight;
                        float left = plotLeft;
                        float right = plotLeft + plotWidth - 1.0F;
                        // Each pass labels a decade as "10" with a raised exponent left of the
                        // plot, draws its line, and draws the lines for 1 to 9 times the decade
                        // below it. The line for 1 falls on that lower decade line, and all of
                        // them are clipped to the plot interior.
                        while (true) {
                            float decadeValue = decade;
                            if (!(decadeValue <= axisLogMax)) {
                                break;
                            }
                            String exponentText = String.valueOf(decade);
                            // Microtesla labels raise the exponent by 2 because 1 G is 100 µT.
                            // decade is changed here too, but the next value is rebuilt from
                            // decadeValue, so the loop still steps one decade at a time.
                            if (!useGauss) {
                                // Microtesla labels are two decades above Gauss
                                decade += 2;
                                exponentText = String.valueOf(decade);
                            }
                            float baseWidth = decadeLabelPaint.measureText("10");
                            float exponentWidth = valueLabelPaint.measureText(exponentText);
                            canvas.drawText("10", plotLeft - baseWidth - exponentWidth - 5.0F,
                                    legendHeight * 0.35F + y, decadeLabelPaint);
                            canvas.drawText(exponentText, plotLeft - exponentWidth - 5.0F,
                                    y - legendHeight * 0.05F, valueLabelPaint);
                            decade = (int) (decadeValue + 1.0F);
                            canvas.drawLine(left, y, right, y, logGridPaint);
                            for (int k = 1; k < 10; k++) {
                                float tickY = y - (float) Math.log10(k * 0.1F) * decadeHeight;
                                if (tickY > plotTop && tickY < plotBottom) {
                                    canvas.drawLine(left, tickY, right, tickY, logGridPaint);
                                }
                            }
                            y -= decadeHeight;
                        }
                        // Draw remaining grid above the last decade
                        for (int k = 1; k < 10; k++) {
                            float tickY = y - (float) Math.log10(k * 0.1F) * decadeHeight;
                            if (tickY > plotTop && tickY < plotBottom) {
                                canvas.drawLine(left, tickY, right, tickY, logGridPaint);
                            }
                        }
                    } else {
                        // Draw Y axis ticks and labels from bottom to top
                        float scale = plotHeight / (linMax2 - linMin2);
                        // The first tick is the axis minimum rounded up to a multiple of 0.0001,
                        // and later ticks follow at tickStep intervals.
                        float value = (float) Math.ceil(linMin2 * 10000.0F) / 10000.0F;

                        // Pick a tick step that fits the range
                        float tickStep = 0.0001F;
                        float spanInSteps = (linMax2 - linMin2) / 0.0001F;
                        if (spanInSteps > 10.0F) tickStep = 0.0002F;
                        if (spanInSteps > 25.0F) tickStep = 0.00049999997F;
                        if (spanInSteps > 50.0F) tickStep = 0.0009999999F;
                        if (spanInSteps > 100.0F) tickStep = 0.0019999999F;
                        if (spanInSteps > 250.0F) tickStep = 0.005F;
                        if (spanInSteps > 500.0F) tickStep = 0.01F;
                        if (spanInSteps > 1000.0F) tickStep = 0.02F;
                        if (spanInSteps > 2500.0F) tickStep = 0.049999997F;
                        if (spanInSteps > 5000.0F) tickStep = 0.099999994F;
                        if (spanInSteps > 10000.0F) tickStep = 0.19999999F;
                        if (spanInSteps > 25000.0F) tickStep = 0.5F;
                        if (spanInSteps > 50000.0F) tickStep = 1.0F;
                        if (spanInSteps > 100000.0F) tickStep = 2.0F;
                        if (spanInSteps > 250000.0F) tickStep = 5.0F;
                        if (spanInSteps > 500000.0F) tickStep = 10.0F;
                        if (spanInSteps > 1E06F) tickStep = 20.0F;
                        if (spanInSteps > 2.5E06F) tickStep = 50.0F;
                        if (spanInSteps > 5E06F) tickStep = 100.0F;
                        if (spanInSteps > 1E07F) tickStep = 200.0F;
                        if (spanInSteps > 2.5E07F) tickStep = 500.0F;
                        if (spanInSteps > 5E07F) tickStep = 1000.0F;
                        if (spanInSteps > 1E08F) tickStep = 2000.0F;
                        if (spanInSteps > 2.5E08F) tickStep = 5000.0F;
                        if (spanInSteps > 5E08F) tickStep = 10000.0F;

                        float left = plotLeft;
                        float right = plotLeft + plotWidth - 1.0F;
                        float topValue = linMax2;
                        for (; value <= linMax2; value += tickStep) {
                            float y = bottom - (value - linMin2) * scale;
                            canvas.drawLine(left, y, right, y, gridPaint2);
                            float shown;
                            // Units change only the label text. Gridline positions always use the
                            // stored value.
                            if (!useGauss) {
                                shown = 100.0F * value;
                            } else {
                                shown = value;
                            }
                            String labelText;
                            // Large magnitudes drop decimals or switch to thousands with " k". A
                            // shown value of 25000 prints "25.0 k", 150 prints "150", 3.5 prints
                            // "3.50", and 0.02 µT prints "0.02".
                            if (Math.abs(shown) >= 1E06F) {
                                labelText = String.valueOf((int) (shown / 1000.0F)) + " k";
                            } else if (Math.abs(shown) >= 100000.0F) {
                                labelText = String.format(Locale.US, "%.1f", shown / 1000.0F) + " k";
                            } else if (Math.abs(shown) >= 20000.0F) {
                                labelText = String.format(Locale.US, "%.1f", shown / 1000.0F) + " k";
                            } else if (Math.abs(shown) >= 100.0F) {
                                labelText = String.valueOf((int) shown);
                            } else if (Math.abs(shown) >= 10.0F) {
                                labelText = String.format(Locale.US, "%.1f", shown);
                            } else if (Math.abs(shown) >= 1.0F) {
                                labelText = String.format(Locale.US, "%.2f", shown);
                            } else if (Math.abs(shown) >= 0.1) {
                                labelText = String.format(Locale.US, "%.3f", shown);
                            } else if (useGauss) {
                                labelText = String.format(Locale.US, "%.4f", shown);
                            } else {
                                labelText = String.format(Locale.US, "%.2f", shown);
                            }
                            // Labels are right-aligned so that each one ends at axisLabelRight.
                            float labelX = axisLabelRight - tickLabelPaint2.measureText(labelText);
                            if (value <= topValue) {
                                canvas.drawText(labelText, labelX, y + axisLabelHeight * 0.2F, tickLabelPaint2);
                            }
                        }
                        // Zero line
                        if (linMin2 < 0.0F && linMax2 > 0.0F) {
                            float zeroY = bottom - (0.0F - linMin2) * scale;
                            canvas.drawLine(left, zeroY, right, zeroY, zeroLinePaint2);
                        }
                    }
                }

                // Draw unit legend
                String unit = "";
                if (useGauss) {
                    unit = "Gauss";
                }
                // The label text is either "Gauss" or "µT".
                String unitText = !useGauss ? unit + "\u00b5T" : unit;
                // Half the label length. It sets both the height of the fade strip and the
                // vertical extent of the rotated label.
                float halfWidth = unitPaint2.measureText(unitText) * 0.5F;

                // Draw fading color line behind the unit label
                float fadeEnd = legendTop + (int) (legendHeight * 0.5F);
                float fadeX = legendTop + (int) (legendHeight * 1.5F);
                float textX = legendTop + legendHeight;
                float midY = (int) (plotTop + plotHeight * 0.5F);
                // Draws one-pixel vertical lines stepping left from legendTop + 1.5 × legendHeight
                // to legendTop + 0.5 × legendHeight, with alpha rising by alphaStep per line. With
                // legendHeight 40 there are 40 lines, a step of 6, and a last alpha of 234.
                int alphaStep = (int) Math.floor(255.0F / (fadeX - fadeEnd));
                int alpha = 0;
                while (fadeX > fadeEnd) {
                    fadePaint.setAlpha(alpha);
                    canvas.drawLine(fadeX, midY - halfWidth - 2.0F, fadeX, midY + halfWidth + 2.0F, fadePaint);
                    fadeX -= 1.0F;
                    alpha += alphaStep;
                }
                // The path runs upward at textX, so the unit reads from bottom to top, roughly
                // centred on the plot's vertical middle.
                labelPath.reset();
                labelPath.moveTo(textX, midY + halfWidth);
                labelPath.lineTo(textX, midY - halfWidth * 1.1F);
                canvas.drawTextOnPath(unitText, labelPath, 0.0F, 0.0F, unitPaint2);
                // The caption is right-aligned with the plot's right edge, just below plotBottom.
                float timeWidth = unitPaint2.measureText("Time \u27a0 ");
                canvas.drawText("Time \u27a0 ", plotLeft + plotWidth - timeWidth,
                        plotBottom + legendHeight * 1.05F, unitPaint2);
                // The border sits one pixel outside the plot on three sides and two pixels below
                // it.
                canvas.drawRect(plotLeft - 1.0F, plotTop - 1.0F,
                        plotLeft + plotWidth + 1.0F,
                        plotTop + plotHeight + 2.0F, borderPaint2);

                // Render the waveforms only if there is data in the buffer
                if (count > 0L) {
                    // Wait while paused
                    while (paused2) {
                        // Waits in 1 ms sleeps. An interruption is ignored and waiting goes on
                        // until paused2 clears, so the grid stays drawn without traces during that
                        // time.
                        try {
                            Thread.sleep(1L);
                        } catch (InterruptedException e) {
                        }
                    }
                    // Set only after the wait, so it marks the time spent drawing traces.
                    renderBusy = true;

                    // Each trace starts at the newest visible sample at x = plotLeft + n ×
                    // sampleStep and steps left one sample at a time, joining points with lines.
                    // With plotWidth 1000, 200 visible and n 200, the first point is at plotLeft +
                    // 1000 and the last at plotLeft + 5.
                    if (drawXRms) {
                        if (log) {
                            float scaleY = plotHeight / logRange;
                            float x = plotLeft + sampleStep * n;
                            int idx = writeIndex - 1 - scrollOffset2;
                            if (idx < 0) {
                                idx += 2200;
                            }
                            // A zero sample has a log10 of negative infinity, which puts its Y
                            // below plotBottom, and the clamp pulls it back to the bottom edge.
                            float y = (float) (bottom - (Math.log10(logAux1[idx]) - axisLogMin) * scaleY);
                            if (y < plotTop) {
                                y = plotTop;
                            }
                            // The first point is clamped to the plot like every later one, so the
                            // first segment cannot start outside the frame.
                            float prevY = y > plotBottom ? plotBottom : y;
                            for (int k = 1; k < n; k++) {
                                float nextX = x - sampleStep;
                                if (--idx < 0) {
                                    idx += 2200;
                                }
                                float nextY = (float) (bottom - (Math.log10(logAux1[idx]) - axisLogMin) * scaleY);
                                if (nextY < plotTop) {
                                    nextY = plotTop;
                                }
                                if (nextY > plotBottom) {
                                    nextY = plotBottom;
                                }
                                canvas.drawLine(x, prevY, nextX, nextY, trace1Paint);
                                x = nextX;
                                prevY = nextY;
                            }
                        } else {
                            // Linear scaling maps linMin2 to plotBottom and linMax2 to plotTop.
                            // The range is at least 0.01 wide after the adjustments above.
                            float scaleY = plotHeight / (linMax2 - linMin2);
                            float x = plotLeft + sampleStep * n;
                            int idx = writeIndex - 1 - scrollOffset2;
                            if (idx < 0) {
                                idx += 2200;
                            }
                            float y = bottom - (logAux1[idx] - linMin2) * scaleY;
                            if (y < plotTop) {
                                y = plotTop;
                            }
                            float prevY = y > plotBottom ? plotBottom : y;
                            for (int k = 1; k < n; k++) {
                                float nextX = x - sampleStep;
                                if (--idx < 0) {
                                    idx += 2200;
                                }
                                float nextY = bottom - (logAux1[idx] - linMin2) * scaleY;
                                if (nextY < plotTop) {
                                    nextY = plotTop;
                                }
                                if (nextY > plotBottom) {
                                    nextY = plotBottom;
                                }
                                canvas.drawLine(x, prevY, nextX, nextY, trace1Paint);
                                x = nextX;
                                prevY = nextY;
                            }
                        }
                    }

                    // The second trace uses the same procedure with logAux2 and trace2Paint.
                    if (drawYRms) {
                        if (log) {
                            float scaleY = plotHeight / logRange;
                            float x = plotLeft + sampleStep * n;
                            int idx = writeIndex - 1 - scrollOffset2;
                            if (idx < 0) {
                                idx += 2200;
                            }
                            float y = (float) (bottom - (Math.log10(logAux2[idx]) - axisLogMin) * scaleY);
                            if (y < plotTop) {
                                y = plotTop;
                            }
                            float prevY = y > plotBottom ? plotBottom : y;
                            for (int k = 1; k < n; k++) {
                                float nextX = x - sampleStep;
                                if (--idx < 0) {
                                    idx += 2200;
                                }
                                float nextY = (float) (bottom - (Math.log10(logAux2[idx]) - axisLogMin) * scaleY);
                                if (nextY < plotTop) {
                                    nextY = plotTop;
                                }
                                if (nextY > plotBottom) {
                                    nextY = plotBottom;
                                }
                                canvas.drawLine(x, prevY, nextX, nextY, trace2Paint);
                                x = nextX;
                                prevY = nextY;
                            }
                        } else {
                            float scaleY = plotHeight / (linMax2 - linMin2);
                            float x = plotLeft + sampleStep * n;
                            int idx = writeIndex - 1 - scrollOffset2;
                            if (idx < 0) {
                                idx += 2200;
                            }
                            float y = bottom - (logAux2[idx] - linMin2) * scaleY;
                            if (y < plotTop) {
                                y = plotTop;
                            }
                            float prevY = y > plotBottom ? plotBottom : y;
                            for (int k = 1; k < n; k++) {
                                float nextX = x - sampleStep;
                                if (--idx < 0) {
                                    idx += 2200;
                                }
                                float nextY = bottom - (logAux2[idx] - linMin2) * scaleY;
                                if (nextY < plotTop) {
                                    nextY = plotTop;
                                }
                                if (nextY > plotBottom) {
                                    nextY = plotBottom;
                                }
                                canvas.drawLine(x, prevY, nextX, nextY, trace2Paint);
                                x = nextX;
                                prevY = nextY;
                            }
                        }
                    }

                    // The third trace uses the same procedure with logAux3 and trace3Paint.
                    if (drawZRms) {
                        if (log) {
                            float scaleY = plotHeight / logRange;
                            float x = plotLeft + sampleStep * n;
                            int idx = writeIndex - 1 - scrollOffset2;
                            if (idx < 0) {
                                idx += 2200;
                            }
                            float y = (float) (bottom - (Math.log10(logAux3[idx]) - axisLogMin) * scaleY);
                            if (y < plotTop) {
                                y = plotTop;
                            }
                            float prevY = y > plotBottom ? plotBottom : y;
                            for (int k = 1; k < n; k++) {
                                float nextX = x - sampleStep;
                                if (--idx < 0) {
                                    idx += 2200;
                                }
                                float nextY = (float) (bottom - (Math.log10(logAux3[idx]) - axisLogMin) * scaleY);
                                if (nextY < plotTop) {
                                    nextY = plotTop;
                                }
                                if (nextY > plotBottom) {
                                    nextY = plotBottom;
                                }
                                canvas.drawLine(x, prevY, nextX, nextY, trace3Paint);
                                x = nextX;
                                prevY = nextY;
                            }
                        } else {
                            float scaleY = plotHeight / (linMax2 - linMin2);
                            float x = plotLeft + sampleStep * n;
                            int idx = writeIndex - 1 - scrollOffset2;
                            if (idx < 0) {
                                idx += 2200;
                            }
                            float y = bottom - (logAux3[idx] - linMin2) * scaleY;
                            if (y < plotTop) {
                                y = plotTop;
                            }
                            float prevY = y > plotBottom ? plotBottom : y;
                            for (int k = 1; k < n; k++) {
                                float nextX = x - sampleStep;
                                if (--idx < 0) {
                                    idx += 2200;
                                }
                                float nextY = bottom - (logAux3[idx] - linMin2) * scaleY;
                                if (nextY < plotTop) {
                                    nextY = plotTop;
                                }
                                if (nextY > plotBottom) {
                                    nextY = plotBottom;
                                }
                                canvas.drawLine(x, prevY, nextX, nextY, trace3Paint);
                                x = nextX;
                                prevY = nextY;
                            }
                        }
                    }

                    // The fourth trace uses the same procedure with auxBuffer and trace4Paint.
                    if (drawRRms) {
                        if (log) {
                            float scaleY = plotHeight / logRange;
                            float x = plotLeft + sampleStep * n;
                            int idx = writeIndex - 1 - scrollOffset2;
                            if (idx < 0) {
                                idx += 2200;
                            }
                            float y = (float) (bottom - (Math.log10(auxBuffer[idx]) - axisLogMin) * scaleY);
                            if (y < plotTop) {
                                y = plotTop;
                            }
                            float prevY = y > plotBottom ? plotBottom : y;
                            for (int k = 1; k < n; k++) {
                                float nextX = x - sampleStep;
                                if (--idx < 0) {
                                    idx += 2200;
                                }
                                float nextY = (float) (bottom - (Math.log10(auxBuffer[idx]) - axisLogMin) * scaleY);
                                if (nextY < plotTop) {
                                    nextY = plotTop;
                                }
                                if (nextY > plotBottom) {
                                    nextY = plotBottom;
                                }
                                canvas.drawLine(x, prevY, nextX, nextY, trace4Paint);
                                x = nextX;
                                prevY = nextY;
                            }
                        } else {
                            float scaleY = plotHeight / (linMax2 - linMin2);
                            float x = plotLeft + sampleStep * n;
                            int idx = writeIndex - 1 - scrollOffset2;
                            if (idx < 0) {
                                idx += 2200;
                            }
                            float y = bottom - (auxBuffer[idx] - linMin2) * scaleY;
                            if (y < plotTop) {
                                y = plotTop;
                            }
                            float prevY = y > plotBottom ? plotBottom : y;
                            for (int k = 1; k < n; k++) {
                                float nextX = x - sampleStep;
                                if (--idx < 0) {
                                    idx += 2200;
                                }
                                float nextY = bottom - (auxBuffer[idx] - linMin2) * scaleY;
                                if (nextY < plotTop) {
                                    nextY = plotTop;
                                }
                                if (nextY > plotBottom) {
                                    nextY = plotBottom;
                                }
                                canvas.drawLine(x, prevY, nextX, nextY, trace4Paint);
                                x = nextX;
                                prevY = nextY;
                            }
                        }
                    }

                    // The magnitude trace is drawn last, so it lies on top of the others. In
                    // linear mode it returns early after clearing both flags, just as the end of
                    // the method does.
                    if (dcBAbsVisible) {
                        if (!log) {
                            float scaleY = plotHeight / (linMax2 - linMin2);
                            float x = plotLeft + sampleStep * n;
                            int idx = writeIndex - 1 - scrollOffset2;
                            if (idx < 0) {
                                idx += 2200;
                            }
                            float prevY = bottom - (logMagnitude[idx] - linMin2) * scaleY;
                            if (prevY < plotTop) {
                                prevY = plotTop;
                            }
                            if (prevY > plotBottom) {
                                prevY = plotBottom;
                            }
                            for (int k = 1; k < n; k++) {
                                float nextX = x - sampleStep;
                                if (--idx < 0) {
                                    idx += 2200;
                                }
                                float nextY = bottom - (logMagnitude[idx] - linMin2) * scaleY;
                                if (nextY < plotTop) {
                                    nextY = plotTop;
                                }
                                if (nextY > plotBottom) {
                                    nextY = plotBottom;
                                }
                                canvas.drawLine(x, prevY, nextX, nextY, trace5Paint);
                                x = nextX;
                                prevY = nextY;
                            }
                            drawing2 = false;
                            renderBusy = false;
                            return;
                        }
                        // Log-mode magnitude trace, scaled by logRange like the other log traces.
                        // Afterwards control falls through to the flag clearing at the end.
                        float scaleY = plotHeight / logRange;
                        float x = plotLeft + sampleStep * n;
                        int idx = writeIndex - 1 - scrollOffset2;
                        if (idx < 0) {
                            idx += 2200;
                        }
                        float y = (float) (bottom - (Math.log10(logMagnitude[idx]) - axisLogMin) * scaleY);
                        if (y < plotTop) {
                            y = plotTop;
                        }
                        float prevY = y > plotBottom ? plotBottom : y;
                        for (int k = 1; k < n; k++) {
                            float nextX = x - sampleStep;
                            if (--idx < 0) {
                                idx += 2200;
                            }
                            float nextY = (float) (bottom - (Math.log10(logMagnitude[idx]) - axisLogMin) * scaleY);
                            if (nextY < plotTop) {
                                nextY = plotTop;
                            }
                            if (nextY > plotBottom) {
                                nextY = plotBottom;
                            }
                            canvas.drawLine(x, prevY, nextX, nextY, trace5Paint);
                            x = nextX;
                            prevY = nextY;
                        }
                    }
                }
            }

            // Drawing completed
            drawing2 = false;
            // Every path except the linear magnitude trace ends here, including frames with
            // drawing disabled or no samples, so both flags are always cleared when the method
            // returns.
            renderBusy = false;
        }
    }
}
