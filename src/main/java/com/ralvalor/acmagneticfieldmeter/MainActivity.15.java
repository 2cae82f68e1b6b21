/*
 * Plots a scrolling history of four magnetic channels, the three axes and a total, from fixed
 * 10000-slot ring buffers held as activity fields. The inner GraphView's drawGraph reads those
 * fields once per frame. It turns the latest touch positions into a vertical zoom and pan and a
 * time-window size, and picks how many samples are visible and how far back a frozen view is
 * scrolled. It then autoscales the value range from the visible samples and draws grid lines with
 * labels in µT or Gauss, a border and each enabled trace. All drawing goes to the canvas field,
 * which must hold a live canvas before drawGraph is called.
 */
package com.ralvalor.acmagneticfieldmeter;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.SensorEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import java.util.Locale;

/**
 * Implements the sensor and touch listener interfaces; its instance fields are the shared state
 * that GraphView.drawGraph reads on every frame, with writeIndex giving the newest slot and
 * sampleCount used as the number of recorded samples.
 */
public class MainActivity extends Activity implements SensorEventListener, View.OnTouchListener {
    static int savedState = -1;
    static boolean restored;
    Canvas canvas;
    Paint unitPaint;
    float textSize;
    float labelRight;
    float graphLeft;
    float graphTop;
    float graphWidth;
    float graphHeight;
    float graphTopPortrait;
    float graphTopLandscape;
    float graphHeightPortrait;
    float graphHeightLandscape;
    Paint bxPaint;
    Paint byPaint;
    Paint bzPaint;
    Paint totalPaint;
    Paint gridPaint;
    Paint zeroLinePaint;
    Paint labelPaint;
    /**
     * Finger positions at the start of a gesture (the touchStart fields) and now; drawGraph
     * derives pan from finger 1's movement and pinch scale from the change in distance between
     * fingers 1 and 2.
     */
    float touchStartX1;
    float touchStartY1;
    float touchStartX2;
    float touchStartY2;
    float touchX1;
    float touchY1;
    float touchX2;
    float touchY2;
    float layoutShiftLandscape;
    float layoutShift;
    Paint borderPaint;
    boolean startFlag = true;
    boolean optionFlag = true;
    int modeIndex = 0;
    boolean landscapeLayout = true;
    /**
     * When false, grid labels are the stored values times 100 with a µT unit; when true they are
     * the stored values unchanged with a Gauss unit.
     */
    boolean useGauss = false;
    long sampleCount = 0L;
    boolean showBx = true;
    boolean showBy = true;
    boolean showBz = true;
    boolean showTotal = true;
    boolean drawEnabled = true;
    // Ring buffers of the recorded samples, one per channel
    float[] bxHistory = new float[10000];
    float[] byHistory = new float[10000];
    float[] bzHistory = new float[10000];
    float[] totalHistory = new float[10000];
    /**
     * Slot after the newest sample; drawGraph reads the newest at writeIndex - 1, wrapping below 0
     * to the end of the 10000-slot buffers.
     */
    int writeIndex = 0;
    boolean isDrawing = false;
    /**
     * minValue and maxValue are the range actually drawn, after zoom and pan; dataMin and dataMax
     * are the autoscaled range of the samples, left unchanged while autoscale is off or the view
     * is frozen.
     */
    float minValue = 0.0F;
    float maxValue = 0.0F;
    float dataMin = 0.0F;
    float dataMax = 0.0F;
    /**
     * How many samples back from the newest the frozen view ends; scrollBase is the offset the
     * current drag is measured from, and both return to 0 whenever the view is not frozen.
     */
    int scrollOffset = 0;
    int scrollBase = 0;
    /**
     * baseWindow is the unzoomed number of samples across the graph; visibleSamples is baseWindow
     * times the horizontal pinch factor, kept between 10 and 2000.
     */
    int baseWindow = 200;
    int visibleSamples = 200;
    /**
     * 1 makes a one-finger drag pan the view and 2 makes a pinch zoom it; any other value leaves
     * the view unscaled and unpanned.
     */
    int touchMode = 0;
    boolean autoscale = true;
    /**
     * When set, drawGraph applies drag scrolling through scrollOffset and skips autoscaling; when
     * clear, the view is pinned to the newest sample.
     */
    boolean frozen = false;

    /**
     * SurfaceView that renders the activity's sample history into the activity's canvas field;
     * holder is the surface holder taken when the view is constructed.
     */
    public class GraphView extends SurfaceView implements Runnable {
        boolean running = false;
        SurfaceHolder holder = getHolder();

        private void drawGraph() {
            // Snapshot the newest slot and the count once, so the autoscale pass and every trace
            // in this frame index from the same sample even if the fields move on meanwhile.
            int localWriteIndex = writeIndex;
            long localSampleCount = sampleCount;
            if (drawEnabled) {
                // Raised while this frame is drawn and lowered at the end of the method, which is
                // reached whether or not drawing was enabled.
                isDrawing = true;
                // Landscape and portrait keep separate graph positions; copying the chosen pair
                // into graphTop and graphHeight lets the rest of the frame use one set of names.
                if (landscapeLayout) {
                    graphTop = graphTopLandscape;
                    graphHeight = graphHeightLandscape;
                    layoutShift = layoutShiftLandscape;
                } else {
                    graphTop = graphTopPortrait;
                    graphHeight = graphHeightPortrait;
                    layoutShift = 0.0F;
                }
                float graphBottom = graphTop + graphHeight;
                float timeScale;
                float valuePanFraction;
                float timePanFraction;
                float valueScale;
                // With at most one sample there is nothing to zoom or pan, so all gesture factors
                // stay neutral.
                if (localSampleCount > 1L) {
                    if (touchMode == 2) {
                        // Pinch: ratio of current to initial finger distance, with a minimum distance
                        float currentDy = Math.abs(touchY2 - touchY1);
                        // The 20-pixel floor keeps a pinch whose fingers start level from dividing
                        // by zero. Example: fingers 100 px apart vertically at start and 200 px
                        // now give valueScale 2, doubling the drawn value range.
                        float clampedCurrentDy = currentDy < 20.0F ? 20.0F : currentDy;
                        float startDy = Math.abs(touchStartY2 - touchStartY1);
                        valueScale = clampedCurrentDy / (startDy < 20.0F ? 20.0F : startDy);
                        float currentDx = Math.abs(touchX2 - touchX1);
                        float clampedCurrentDx = currentDx < 30.0F ? 30.0F : currentDx;
                        float startDx = Math.abs(touchStartX2 - touchStartX1);
                        // Same for the horizontal spread with a 30-pixel floor. Example: a start
                        // gap of 10 px counts as 30, so spreading to 60 px gives timeScale 2 and
                        // 400 visible samples from a baseWindow of 200.
                        timeScale = clampedCurrentDx / (!(startDx < 30.0F) ? startDx : 30.0F);
                    } else {
                        valueScale = 1.0F;
                        timeScale = 1.0F;
                    }
                    if (touchMode == 1) {
                        // Drag: movement relative to the graph size
                        valuePanFraction = (touchStartY1 - touchY1) / graphHeight;
                        // Dragging up or left gives a positive fraction; dragging up by half the
                        // graph height gives 0.5, which later raises the centre of the drawn range
                        // by half its width.
                        timePanFraction = (touchStartX1 - touchX1) / graphWidth;
                    } else {
                        valuePanFraction = 0.0F;
                        timePanFraction = 0.0F;
                    }
                } else {
                    valueScale = 1.0F;
                    timeScale = 1.0F;
                    valuePanFraction = 0.0F;
                    timePanFraction = 0.0F;
                }
                // Clamp the window so a pinch can neither shrink it below 10 samples nor widen it
                // past 2000.
                visibleSamples = (int) (baseWindow * timeScale);
                if (visibleSamples > 2000) {
                    visibleSamples = 2000;
                }
                if (visibleSamples < 10) {
                    visibleSamples = 10;
                }
                if (frozen) {
                    // Example: scrollBase 100, a drag of half the width and 200 visible samples
                    // give 100 + 100 = 200; with only 350 samples recorded it is pulled back to
                    // 150 so the window never reaches before the oldest sample, then kept inside
                    // the 10000 buffer and at least 0.
                    scrollOffset = scrollBase + (int) (timePanFraction * visibleSamples);
                    if (scrollOffset + visibleSamples > localSampleCount) {
                        scrollOffset = (int) (localSampleCount - visibleSamples);
                    }
                    if (scrollOffset + visibleSamples > 10000) {
                        scrollOffset = 10000 - visibleSamples;
                    }
                    if (scrollOffset < 0) {
                        scrollOffset = 0;
                    }
                } else {
                    // Unfrozen, the view always ends at the newest sample and any stored scroll is
                    // dropped.
                    scrollOffset = 0;
                    scrollBase = 0;
                }
                // drawSamples is how many samples are actually plotted: visibleSamples, reduced to
                // the recorded count while the buffer is still filling.
                int drawSamples = visibleSamples;
                if (drawSamples > 10000) {
                    drawSamples = 10000;
                }
                if (localSampleCount < drawSamples) {
                    drawSamples = (int) localSampleCount;
                }
                // Spacing comes from visibleSamples, not drawSamples, so a short recording is not
                // stretched: 1000 px over 200 samples is 5 px each, and 50 recorded samples span
                // only 250 px.
                float stepX = graphWidth / visibleSamples;
                // Bottom edge of the plot; a value equal to minValue lands here and maxValue lands
                // at graphTop.
                float zeroY = graphTop + graphHeight;
                boolean localFrozen = frozen;
                if (localSampleCount > 0L && (showBx || showBy || showBz || showTotal)) {
                    if (autoscale && !localFrozen) {
                        // Newest visible slot, wrapping below zero. Example: writeIndex 3 and
                        // scrollOffset 10 give -8, which becomes 9992.
                        int idx = localWriteIndex - 1 - scrollOffset;
                        if (idx < 0) {
                            idx += 10000;
                        }
                        // Seed the range with a shown channel's value at that slot; each later
                        // shown channel overwrites the seed, and the loop below revisits this slot
                        // for every shown channel.
                        if (showBx) {
                            dataMin = dataMax = bxHistory[idx];
                        }
                        if (showBy) {
                            dataMin = dataMax = byHistory[idx];
                        }
                        if (showBz) {
                            dataMin = dataMax = bzHistory[idx];
                        }
                        if (showTotal) {
                            dataMin = dataMax = totalHistory[idx];
                        }
                        // Walk drawSamples slots back from the newest visible one, widening the
                        // range with every shown channel.
                        for (int n = 0; n < drawSamples; n++) {
                            if (showBx) {
                                if (bxHistory[idx] < dataMin) {
                                    dataMin = bxHistory[idx];
                                }
                                if (bxHistory[idx] > dataMax) {
                                    dataMax = bxHistory[idx];
                                }
                            }
                            if (showBy) {
                                if (byHistory[idx] < dataMin) {
                                    dataMin = byHistory[idx];
                                }
                                if (byHistory[idx] > dataMax) {
                                    dataMax = byHistory[idx];
                                }
                            }
                            if (showBz) {
                                if (bzHistory[idx] < dataMin) {
                                    dataMin = bzHistory[idx];
                                }
                                if (bzHistory[idx] > dataMax) {
                                    dataMax = bzHistory[idx];
                                }
                            }
                            if (showTotal) {
                                if (totalHistory[idx] < dataMin) {
                                    dataMin = totalHistory[idx];
                                }
                                if (totalHistory[idx] > dataMax) {
                                    dataMax = totalHistory[idx];
                                }
                            }
                            if (--idx < 0) {
                                idx += 10000;
                            }
                        }
                        // Force a range of at least 0.02 around its middle. Example: all samples
                        // at 0.5 give pad 0.01 and a range of 0.49 to 0.51.
                        if (dataMax - dataMin < 0.02) {
                            float pad = (0.02F - (dataMax - dataMin)) * 0.5F;
                            dataMin -= pad;
                            dataMax += pad;
                        }
                        if (dataMin < -20000.0F) {
                            dataMin = -20000.0F;
                        }
                        if (dataMax > 20000.0F) {
                            dataMax = 20000.0F;
                        }
                    }
                    // Zoom about the centre of the data range, then shift by the drag offset
                    float valuePan = (dataMax - dataMin) * valuePanFraction;
                    float centre = dataMin + (dataMax - dataMin) * 0.5F;
                    float shiftedCentre = valuePan + centre;
                    // Example: data 0 to 1, valueScale 2 and a pan fraction of 0.1 give centre
                    // 0.5, shifted centre 0.6 and a drawn range of -0.4 to 1.6.
                    minValue = shiftedCentre - (centre - dataMin) * valueScale;
                    maxValue = shiftedCentre + (dataMax - centre) * valueScale;
                    // If the zoomed range runs past a ±20000 limit, it slides back inside while
                    // keeping its zoomed width.
                    if (minValue < -20000.0F) {
                        minValue = -20000.0F;
                        maxValue = minValue + (dataMax - dataMin) * valueScale;
                    }
                    if (maxValue > 20000.0F) {
                        maxValue = 20000.0F;
                        minValue = maxValue - (dataMax - dataMin) * valueScale;
                    }
                    // A minimum drawn width of 0.2 keeps the range from collapsing to zero width
                    // when a pinch shrinks it.
                    if (maxValue - minValue < 0.2) {
                        float pad = (0.2F - (maxValue - minValue)) * 0.5F;
                        minValue -= pad;
                        maxValue += pad;
                    }
                    if (minValue < -20000.0F) {
                        minValue = -20000.0F;
                    }
                    if (maxValue > 20000.0F) {
                        maxValue = 20000.0F;
                    }
                }
                if (showBx || showBy || showBz || showTotal) {
                    // Pixels per unit of value, shared by the grid lines here and the traces
                    // below.
                    float scaleFactor = graphHeight / (maxValue - minValue);
                    // First grid value at or above minValue on a 0.01 raster. Example: minValue
                    // -0.403 gives ceil(-40.3) = -40, so the first line is at -0.40.
                    float tick = (float) Math.ceil(minValue * 100.0F) / 100.0F;
                    // Grid step chosen from the visible range in units of 0.01
                    float tickRatio = (maxValue - minValue) / 0.01F;
                    float tickStep = 0.01F;
                    if (tickRatio > 10.0F) {
                        if (tickRatio > 1E06F) tickStep = 2000.0F;
                        else if (tickRatio > 500000.0F) tickStep = 1000.0F;
                        else if (tickRatio > 250000.0F) tickStep = 500.0F;
                        else if (tickRatio > 100000.0F) tickStep = 200.0F;
                        else if (tickRatio > 50000.0F) tickStep = 100.0F;
                        else if (tickRatio > 25000.0F) tickStep = 50.0F;
                        else if (tickRatio > 10000.0F) tickStep = 20.0F;
                        else if (tickRatio > 5000.0F) tickStep = 10.0F;
                        else if (tickRatio > 2500.0F) tickStep = 5.0F;
                        else if (tickRatio > 1000.0F) tickStep = 2.0F;
                        else if (tickRatio > 500.0F) tickStep = 1.0F;
                        else if (tickRatio > 250.0F) tickStep = 0.5F;
                        else if (tickRatio > 100.0F) tickStep = 0.19999999F;
                        else if (tickRatio > 50.0F) tickStep = 0.099999994F;
                        else if (tickRatio > 25.0F) tickStep = 0.049999997F;
                        else tickStep = 0.02F;
                    }
                    float xAxis = graphLeft;
                    float xGrid = graphLeft + graphWidth - 1.0F;
                    // No label near the top edge, where it would overlap the unit label
                    float topLimit = maxValue - (maxValue - minValue) * 0.065F;
                    for (; tick < maxValue; tick += tickStep) {
                        float y = zeroY - (tick - minValue) * scaleFactor;
                        canvas.drawLine(xAxis, y, xGrid, y, gridPaint);
                        float labelValue;
                        if (!useGauss) {
                            // Multiplying by 100 converts Gauss to microtesla, so the stored
                            // values are taken to be in Gauss.
                            labelValue = tick * 100.0F;
                        } else {
                            labelValue = tick;
                        }
                        String labelStr;
                        // Fewer decimals as the magnitude grows. Example: a tick of 0.05 in µT is
                        // 5.0 and prints as 5.0, while a tick of 2.0 becomes 200 and prints as an
                        // integer.
                        if (Math.abs(labelValue) >= 100.0F) {
                            labelStr = String.valueOf((int) labelValue);
                        } else if (Math.abs(labelValue) >= 1.0F) {
                            labelStr = String.format(Locale.US, "%.1f", Float.valueOf(labelValue));
                        } else if (Math.abs(labelValue) >= 0.1) {
                            labelStr = String.format(Locale.US, "%.2f", Float.valueOf(labelValue));
                        } else {
                            labelStr = String.format(Locale.US, "%.3f", Float.valueOf(labelValue));
                        }
                        // Labels are right-aligned at labelRight by subtracting their measured
                        // width; the 0.2 text-size offset below lowers the text so it sits level
                        // with its grid line.
                        float labelX = labelRight - labelPaint.measureText(labelStr);
                        if (tick < topLimit) {
                            canvas.drawText(labelStr, labelX, y + textSize * 0.2F, labelPaint);
                        }
                    }
                    String unitLabel;
                    if (useGauss) {
                        unitLabel = "Gauss";
                    } else {
                        unitLabel = "\u00b5T";
                    }
                    float unitX = labelRight - unitPaint.measureText(unitLabel);
                    canvas.drawText(unitLabel, unitX, graphTop + textSize * 0.3F, unitPaint);
                    // A separate zero line is drawn only when zero lies strictly inside the drawn
                    // range.
                    if (minValue < 0.0F && maxValue > 0.0F) {
                        float zeroLineY = zeroY - (0.0F - minValue) * scaleFactor;
                        canvas.drawLine(xAxis, zeroLineY, xGrid, zeroLineY, zeroLinePaint);
                    }
                }
                // The border is drawn after the grid and before the traces, so the traces paint
                // over it.
                canvas.drawRect(graphLeft - 1.0F, graphTop - 1.0F, graphLeft + graphWidth + 1.0F,
                        graphTop + graphHeight + 2.0F, borderPaint);
                if (localSampleCount > 0L) {
                    // Each trace is drawn from the newest sample leftwards, clamped to the graph area
                    if (showBx) {
                        float scaleFactor = graphHeight / (maxValue - minValue);
                        // The trace starts at the x of the newest plotted sample and steps left
                        // one stepX per older sample; when drawSamples equals visibleSamples the
                        // newest point sits on the right edge.
                        float prevX = graphLeft + stepX * drawSamples;
                        int idx = localWriteIndex - 1 - scrollOffset;
                        if (idx < 0) {
                            idx += 10000;
                        }
                        // Values outside the drawn range are clamped to the top or bottom edge, so
                        // a trace never leaves the graph area.
                        float startY = zeroY - (bxHistory[idx] - 0.0F - minValue) * scaleFactor;
                        if (startY < graphTop) {
                            startY = graphTop;
                        }
                        float prevY = startY > graphBottom ? graphBottom : startY;
                        int n = 1;
                        // Draws drawSamples - 1 segments, each from the previous point to the next
                        // older slot, wrapping the index below 0.
                        while (n < drawSamples) {
                            float x = prevX - stepX;
                            if (--idx < 0) {
                                idx += 10000;
                            }
                            float y = zeroY - (bxHistory[idx] - 0.0F - minValue) * scaleFactor;
                            if (y < graphTop) {
                                y = graphTop;
                            }
                            if (y > graphBottom) {
                                y = graphBottom;
                            }
                            canvas.drawLine(prevX, prevY, x, y, bxPaint);
                            n++;
                            prevX = x;
                            prevY = y;
                        }
                    }
                    // Same walk as the Bx trace, over byHistory with byPaint.
                    if (showBy) {
                        float scaleFactor = graphHeight / (maxValue - minValue);
                        float prevX = graphLeft + stepX * drawSamples;
                        int idx = localWriteIndex - 1 - scrollOffset;
                        if (idx < 0) {
                            idx += 10000;
                        }
                        float startY = zeroY - (byHistory[idx] - 0.0F - minValue) * scaleFactor;
                        if (startY < graphTop) {
                            startY = graphTop;
                        }
                        float prevY = startY > graphBottom ? graphBottom : startY;
                        int n = 1;
                        while (n < drawSamples) {
                            float x = prevX - stepX;
                            if (--idx < 0) {
                                idx += 10000;
                            }
                            float y = zeroY - (byHistory[idx] - 0.0F - minValue) * scaleFactor;
                            if (y < graphTop) {
                                y = graphTop;
                            }
                            if (y > graphBottom) {
                                y = graphBottom;
                            }
                            canvas.drawLine(prevX, prevY, x, y, byPaint);
                            n++;
                            prevX = x;
                            prevY = y;
                        }
                    }
                    // Same walk again, over bzHistory with bzPaint.
                    if (showBz) {
                        float scaleFactor = graphHeight / (maxValue - minValue);
                        float prevX = graphLeft + stepX * drawSamples;
                        int idx = localWriteIndex - 1 - scrollOffset;
                        if (idx < 0) {
                            idx += 10000;
                        }
                        float startY = zeroY - (bzHistory[idx] - 0.0F - minValue) * scaleFactor;
                        if (startY < graphTop) {
                            startY = graphTop;
                        }
                        float prevY = startY > graphBottom ? graphBottom : startY;
                        int n = 1;
                        while (n < drawSamples) {
                            float x = prevX - stepX;
                            if (--idx < 0) {
                                idx += 10000;
                            }
                            float y = zeroY - (bzHistory[idx] - 0.0F - minValue) * scaleFactor;
                            if (y < graphTop) {
                                y = graphTop;
                            }
                            if (y > graphBottom) {
                                y = graphBottom;
                            }
                            canvas.drawLine(prevX, prevY, x, y, bzPaint);
                            n++;
                            prevX = x;
                            prevY = y;
                        }
                    }
                    // Same points as the other traces in a single loop: each pass keeps the last
                    // point as the start of the next segment and stops after drawSamples - 1
                    // segments.
                    if (showTotal) {
                        float scaleFactor = graphHeight / (maxValue - minValue);
                        float x = graphLeft + stepX * drawSamples;
                        int n = 1;
                        int idx = localWriteIndex - 1 - scrollOffset;
                        if (idx < 0) {
                            idx += 10000;
                        }
                        float y = zeroY - (totalHistory[idx] - 0.0F - minValue) * scaleFactor;
                        if (y < graphTop) {
                            y = graphTop;
                        }
                        if (y > graphBottom) {
                            y = graphBottom;
                        }
                        while (true) {
                            float prevX = x;
                            float prevY = y;
                            if (n >= drawSamples) {
                                break;
                            }
                            x = prevX - stepX;
                            if (--idx < 0) {
                                idx += 10000;
                            }
                            y = zeroY - (totalHistory[idx] - 0.0F - minValue) * scaleFactor;
                            if (y < graphTop) {
                                y = graphTop;
                            }
                            if (y > graphBottom) {
                                y = graphBottom;
                            }
                            canvas.drawLine(prevX, prevY, x, y, totalPaint);
                            n++;
                        }
                    }
                }
            }
            isDrawing = false;
        }
    }
}
