/*
 * Draws one frame of the magnetic-field frequency spectrum onto a canvas held by the activity,
 * covering up to four traces (X, Y, Z and total), each optionally paired with an averaged trace
 * and a peak marker. The activity's fields are the shared state. Spectrum buffers, per-channel
 * ranges, peaks, touch pointers and display flags are read during the pass. The autoscaled ranges,
 * visible axis ranges and grid layout are written back to fields so they carry over to the next
 * frame. Each pass runs in a fixed order: touch becomes pan and zoom factors, the data range is
 * autoscaled, pan and zoom are applied, gridlines and labels are drawn, and then traces and peak
 * markers.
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

public class MainActivity extends Activity implements SensorEventListener,
		View.OnTouchListener {

	static boolean adAttached;
	static boolean flagD;
	static boolean active2;

	// Spectrum ranges per channel, raw and averaged
	float maxRawMagTotal;
	float minRawMagTotal;
	float maxAvgMagTotal;
	float minAvgMagTotal;
	float maxRawMagX;
	float minRawMagX;
	float maxAvgMagX;
	float minAvgMagX;
	float maxRawMagY;
	float minRawMagY;
	float maxAvgMagY;
	/**
	 * Number of spectrum bins to plot. The autoscaled frequency span is dataCount * binWidth, and
	 * every trace loop stops at this index.
	 */
	int dataCount;
	/**
	 * Each channel has three paints. The plain paint draws the raw line when averages are hidden.
	 * The Hi paint draws the raw line when averages are shown. The Mark paint draws the averaged
	 * line and the peak marker.
	 */
	Paint traceX;
	Paint traceXMark;
	Paint traceYHi;
	Paint traceY;
	Paint traceYMark;
	Paint traceZHi;
	Paint traceZ;
	Paint traceZMark;
	Paint traceTotalHi;
	Paint traceTotal;
	Paint traceTotalMark;
	/**
	 * These replace a channel's paints, in the same plain, Hi and Mark roles, for any segment
	 * whose end frequency is above highlightFrequency.
	 */
	Paint highlightHi;
	Paint highlightPaint;
	Paint highlightMark;
	float minAvgMagY;
	float maxRawMagZ;
	float minRawMagZ;
	float maxAvgMagZ;
	float minAvgMagZ;
	Paint traceXHi;

	// Variables for base display measurements
	float plotLeft;
	float plotTop;
	float plotWidth;
	float plotHeight;
	/**
	 * Pixel y of the plot's lower edge. Screen y grows downward, so a value maps to plotBottom
	 * minus its scaled height above the axis minimum.
	 */
	float plotBottom;
	float scaleMargin;
	/**
	 * Pixel x of the plot's right edge. Gridline and label loops stop here.
	 */
	float plotRight;
	float labelInset;
	/**
	 * Peak marker geometry: dotOffset is the extra stem length, and dotRadius sets the arrowhead
	 * size and the gap above the peak point.
	 */
	float dotOffset;
	float dotRadius;
	Paint xTitlePaint;
	Paint averagePaint;
	Paint gridPaint;
	Paint minorGridPaint;
	Paint averageTextPaint;
	Paint borderPaint;
	Paint tickPaintBold;
	Paint tickLabelPaint;
	Paint legendPaint;
	Paint yLabelPaint;
	float labelSize;
	float legendHeight;
	Path labelPath;
	/**
	 * Every draw call in this pass targets this canvas, in both linear and logarithmic axis modes.
	 */
	Canvas logCanvas;
	float screenWidth;
	/**
	 * The Start fields hold where each finger went down, and the others hold its current position.
	 * Pointer A alone drives panning, and A with B drives pinch zoom.
	 */
	float pointerBXStart;
	float pointerBYStart;
	float pointerAX;
	float pointerAY;
	float pointerBX;
	float pointerBY;
	float pointerAXStart;
	float pointerAYStart;
	/**
	 * Left reference for the rotated unit title and its fading background strip.
	 */
	float chartInnerLeftX;
	Paint fadePaint;

	// Variables for base display settings
	boolean active = true;
	int index = 0;
	/**
	 * Sample count required before a spectrum is plotted. While sampleCount2 is below it, the
	 * progress display is drawn instead.
	 */
	int fftSize = 512;
	/**
	 * Hz per bin, so bin i sits at i * binWidth on the frequency axis.
	 */
	double binWidth = 0.0;
	long sampleCount2 = 0L;
	boolean bxVisible = true;
	boolean byVisible = true;
	boolean bzVisible = true;
	boolean bAbsVisible = true;
	boolean autoscaleFft = true;
	boolean avgVisible = true;
	boolean fftLogYAxis = true;
	boolean fftLogXAxis = false;
	// Frequencies above this are drawn with the highlight paints
	float highlightFrequency = 10000f;
	boolean drawing = false;
	/**
	 * Current spectrum magnitude per bin for each channel, indexed by bin number up to dataCount.
	 */
	float[] bufferTotal = new float[4096];
	float[] bufferX = new float[4096];
	float[] bufferY = new float[4096];
	float[] bufferZ = new float[4096];
	/**
	 * Visible linear Y range after pan and zoom. With autoscale on, these are first overwritten
	 * with the data range.
	 */
	float yMin = 0f;
	float yMax = 1f;
	/**
	 * Visible logarithmic Y range, in decades (base-10 exponents), after pan and zoom.
	 */
	float logYMin = -2f;
	float logYMax = 3f;
	/**
	 * Autoscaled log Y range in decades before pan and zoom. It widens at once to cover the data
	 * but shrinks only when the data sits more than 1.5 decades inside it, so the axis does not
	 * jump every frame.
	 */
	float logDecadeMin = -2f;
	float logDecadeMax = 3f;
	/**
	 * Autoscaled linear Y range before pan and zoom, kept within at least 0.01 units of span and
	 * within ±50000.
	 */
	float linMin = 0f;
	float linMax = 100f;
	/**
	 * Span of the log Y range in decades, kept between 1 and 10.
	 */
	float logSpan = 1f;
	/**
	 * Visible frequency range in Hz after pan and zoom.
	 */
	float xMax = 100f;
	float xMin = 0f;
	/**
	 * Full data frequency range before pan and zoom.
	 */
	float freqMax = 100f;
	float freqMin = 0f;
	/**
	 * Exponent of the first whole-decade gridline on the log X axis. The decade labels count up
	 * from it.
	 */
	int startDecade = 0;
	int startDecadeY = 0;
	/**
	 * Pixel distance between major Y gridlines.
	 */
	float yScale = 1f;
	/**
	 * Pixel y of the lowest major Y gridline on or above plotBottom.
	 */
	float yStart = 0f;
	/**
	 * Linear Y value between major gridlines.
	 */
	float yStep = 0f;
	float minorYStep = 1f;
	/**
	 * Linear Y value at the gridline drawn at yStart. Labels count up from it.
	 */
	float gridValue = 0f;
	/**
	 * When false, touch input is ignored and the trace and label drawing is skipped.
	 */
	boolean spectrumReady = false;
	/**
	 * Choose which peak markers appear. The avg flags apply while averages are visible, and the
	 * plain flags apply while they are hidden.
	 */
	boolean showPeakTotal = false;
	boolean showPeakX = false;
	boolean showPeakY = false;
	boolean showPeakZ = false;
	boolean showAvgPeakTotal = false;
	boolean showAvgPeakX = false;
	boolean showAvgPeakY = false;
	boolean showAvgPeakZ = false;
	/**
	 * Peak frequency (Hz) and magnitude per channel, for the raw and the averaged spectra.
	 */
	double peakFreqTotal = 0.0;
	double peakFreqX = 0.0;
	double peakFreqY = 0.0;
	double peakFreqZ = 0.0;
	double peakMagTotal = 0.0;
	double peakMagX = 0.0;
	double peakMagY = 0.0;
	double peakMagZ = 0.0;
	double avgPeakFreqTotal = 0.0;
	double avgPeakFreqX = 0.0;
	double avgPeakFreqY = 0.0;
	double avgPeakFreqZ = 0.0;
	double avgPeakMagTotal = 0.0;
	double avgPeakMagX = 0.0;
	double avgPeakMagY = 0.0;
	double avgPeakMagZ = 0.0;
	/**
	 * Shown as the "Averaged N" caption when averages are visible and N > 0.
	 */
	int averageCount = 0;
	float[] averageTotal = new float[2049];
	float[] averageX = new float[2049];
	float[] averageY = new float[2049];
	float[] averageZ = new float[2049];

	/**
	 * In both X modes, decadeStep is the pixel distance between major X gridlines and logOrigin is
	 * the pixel x of the first one.
	 */
	float decadeStep = 0f;
	float minorTickStep = 0f;
	/**
	 * Hz between major X gridlines in linear mode. tickLabelStart is the frequency at logOrigin.
	 */
	float tickMultiplier = 0f;
	float tickLabelStart = 0f;
	float logOrigin = 0f;
	/**
	 * Pixel positions of the eight minor gridlines just below the first major gridline, for the
	 * log X and log Y axes.
	 */
	float[] logTickPositions = new float[8];
	float[] logTickPositionsY = new float[8];
	/**
	 * When false, labels are shown in microtesla: linear values are multiplied by 100 and log
	 * exponents are shifted up by 2.
	 */
	boolean useGauss = false;
	/**
	 * One touch pans the plot and two touches zoom it. Any other count leaves the view unchanged.
	 */
	int touchCount = 0;
	/**
	 * While true, autoscaling is skipped, so the last computed range holds and pan and zoom act on
	 * it.
	 */
	boolean frozen = false;

	/**
	 * Surface view that paints the spectrum. drawGraph3 performs one complete frame pass onto
	 * logCanvas.
	 */
	public class GraphView extends SurfaceView implements Runnable {
		SurfaceHolder holder = getHolder();

		/**
		 * Builds the frame in stages, each depending on fields set by the one before. Ranges must
		 * exist before the grid layout, the grid layout before labels, and the first-bin search
		 * before the traces.
		 */
		private void drawGraph3() {

			// Copies the display flags once, so every stage of this frame works from the same
			// settings even if a toggle changes mid-pass.
			boolean temporaryPauseReal = frozen;
			boolean fftLogYAxisS = fftLogYAxis;
			boolean fftLogXAxisS = fftLogXAxis;
			boolean bxVisibleFU = bxVisible;
			boolean bAbsVisibleFU = bAbsVisible;
			boolean byVisibleFU = byVisible;
			boolean bzVisibleFU = bzVisible;
			boolean avgVisibleFU = avgVisible;
			// Marks a frame pass as in progress. It is cleared only at the end of the method.
			drawing = true;
			float zoomY;
			float zoomX;
			float panY;
			float panX;
			if (spectrumReady) {
				// Zoom factor is start distance over current distance. Fingers that start 200 px
				// apart and spread to 400 px give 0.5, which halves the visible range (zoom in).
				// The 20 px and 30 px floors keep the divisor nonzero and cap the factor.
				if (touchCount == 2) {
					// Pinch: ratio of the starting finger distance to the current one.
					float startDistY = Math.abs(pointerBYStart - pointerAYStart);
					if (startDistY < 20f)
						startDistY = 20f;
					float touchDistY = Math.abs(pointerBY - pointerAY);
					if (touchDistY < 20f)
						touchDistY = 20f;
					zoomY = startDistY / touchDistY;

					float startDistX = Math.abs(pointerBXStart - pointerAXStart);
					if (startDistX < 30f)
						startDistX = 30f;
					float touchDistX = Math.abs(pointerBX - pointerAX);
					if (touchDistX < 30f)
						touchDistX = 30f;
					zoomX = startDistX / touchDistX;
				} else {
					zoomY = 1f;
					zoomX = 1f;
				}
				// Pan is drag distance as a fraction of plot size. Dragging 50 px down on a 500 px
				// tall plot gives panY = 0.1, which moves the view by a tenth of the range.
				if (touchCount == 1) {
					// Drag: movement as a fraction of the plot size.
					panY = (pointerAY - pointerAYStart) / plotHeight;
					panX = (pointerAX - pointerAXStart) / plotWidth;
				} else {
					panY = 0f;
					panX = 0f;
				}
			} else {
				zoomY = 1f;
				zoomX = 1f;
				panY = 0f;
				panX = 0f;
			}

			// Autoscale runs only when the display is not frozen, a spectrum exists and autoscale
			// is enabled. Otherwise the previous linMin/linMax, log decades and frequency range
			// are reused.
			if (!temporaryPauseReal & spectrumReady && autoscaleFft) {
				// Determine the range.
				if (bxVisibleFU || byVisibleFU || bzVisibleFU || bAbsVisibleFU) {
					// Seeds yMin and yMax with the minimum of the last visible channel, checked in
					// order X, Y, Z, total. The widening pass below then starts from a real data
					// value instead of the previous frame's range.
					if (bxVisibleFU) {
						yMin = yMax = minRawMagX;
					}
					if (byVisibleFU) {
						yMin = yMax = minRawMagY;
					}
					if (bzVisibleFU) {
						yMin = yMax = minRawMagZ;
					}
					if (bAbsVisibleFU) {
						yMin = yMax = minRawMagTotal;
					}

					if (bxVisibleFU) {
						if (minRawMagX < yMin)
							yMin = minRawMagX;
						if (maxRawMagX > yMax)
							yMax = maxRawMagX;
						if (avgVisibleFU) {
							if (minAvgMagX < yMin)
								yMin = minAvgMagX;
							if (maxAvgMagX > yMax)
								yMax = maxAvgMagX;
						}
					}
					if (byVisibleFU) {
						if (minRawMagY < yMin)
							yMin = minRawMagY;
						if (maxRawMagY > yMax)
							yMax = maxRawMagY;
						if (avgVisibleFU) {
							if (minAvgMagY < yMin)
								yMin = minAvgMagY;
							if (maxAvgMagY > yMax)
								yMax = maxAvgMagY;
						}
					}
					if (bzVisibleFU) {
						if (minRawMagZ < yMin)
							yMin = minRawMagZ;
						if (maxRawMagZ > yMax)
							yMax = maxRawMagZ;
						if (avgVisibleFU) {
							if (minAvgMagZ < yMin)
								yMin = minAvgMagZ;
							if (maxAvgMagZ > yMax)
								yMax = maxAvgMagZ;
						}
					}
					if (bAbsVisibleFU) {
						if (minRawMagTotal < yMin)
							yMin = minRawMagTotal;
						if (maxRawMagTotal > yMax)
							yMax = maxRawMagTotal;
						if (avgVisibleFU) {
							if (minAvgMagTotal < yMin)
								yMin = minAvgMagTotal;
							if (maxAvgMagTotal > yMax)
								yMax = maxAvgMagTotal;
						}
					}
				}
				linMin = yMin;
				linMax = yMax;
				// Prevent too small ranges.
				if (linMax - linMin < 0.01) {
					// Pads a too-narrow range equally on both sides. For example, a span of 0.004
					// gets 0.003 added below and above, giving exactly 0.01.
					float avg = (linMax - linMin);
					avg = (0.01f - avg) * 0.5f;
					linMin -= avg;
					linMax += avg;
				}
				// Clamps the autoscaled linear range to ±50000 units.
				if (linMin < -50000f)
					linMin = -50000f;
				if (linMax > 50000f)
					linMax = 50000f;
				if (fftLogYAxisS) {
					// Works on whole decades of the data range. For example, yMin 0.03 gives log10
					// ≈ −1.52 and a floor of −2, and yMax 40 gives log10 ≈ 1.60 and a ceiling of
					// 2.
					int logYMinI = (int) Math.floor(Math.log10(yMin));
					int logYMaxI = (int) Math.ceil(Math.log10(yMax));
					if (logDecadeMin > logYMinI)
						logDecadeMin = logYMinI;
					// Pulls the lower decade back up only when it lies more than 1.5 decades below
					// the data. Smaller gaps are kept, which stops the axis from flickering.
					if (logDecadeMin < Math.log10(yMin) - 1.5)
						logDecadeMin = logYMinI;
					if (logDecadeMax > Math.log10(yMax) + 1.5)
						logDecadeMax = logYMaxI;
					if (logDecadeMax < logYMaxI)
						logDecadeMax = logYMaxI;
					// Prevent too large ranges
					if (logDecadeMax > 7f)
						logDecadeMax = 7f;
					if (logDecadeMax < -4f)
						logDecadeMax = -4f;
					if (logDecadeMin < -5f)
						logDecadeMin = -5f;

					// Keeps the log span between 1 and 10 decades by moving the lower limit, so
					// the top decade stays anchored.
					logSpan = logDecadeMax - logDecadeMin;
					if (logSpan > 10f) {
						logDecadeMin = logDecadeMax - 10f;
						logSpan = logDecadeMax - logDecadeMin;
					}
					if (logSpan < 1f) {
						logDecadeMin = logDecadeMax - 1f;
						logSpan = logDecadeMax - logDecadeMin;
					}
				}

				// X Range
				freqMin = 0f;
				// The full span covers every bin. For example, 256 bins of 1 Hz give 0 to 256 Hz.
				freqMax = (float) (dataCount * binWidth);
				if (fftLogXAxisS)
					freqMin = (float) (binWidth * 0.5);
			}

			// Apply pan and zoom to the linear Y range.
			float panOffsetY = (linMax - linMin) * panY;
			float yMid = linMin + (linMax - linMin) * 0.5f;
			float yCenter = panOffsetY + yMid;
			yMin = yCenter - (yMid - linMin) * zoomY;
			yMax = yCenter + (linMax - yMid) * zoomY;

			// Prevent too large ranges
			if (yMin < -50000f) {
				// When a limit hits ±50000, the window slides back inside the limit and keeps its
				// zoomed span.
				yMin = -50000f;
				yMax = yMin + (linMax - linMin) * zoomY;
			}
			if (yMax > 50000f) {
				yMax = 50000f;
				yMin = yMax - (linMax - linMin) * zoomY;
			}
			// Prevent too small ranges.
			if (yMax - yMin < 0.01) {
				float avg = (yMax - yMin);
				avg = (0.01f - avg) * 0.5f;
				yMin -= avg;
				yMax += avg;
			}
			if (yMin < -50000f)
				yMin = -50000f;
			if (yMax > 50000f)
				yMax = 50000f;

			// Are we using a logarithmic Y axis?
			if (fftLogYAxisS) {
				// Applies the same pan and zoom to the decade range, so log Y zoom acts on
				// exponents: zoom 0.5 on −2 to 3 decades leaves a 2.5-decade window.
				float panOffsetLog = (logDecadeMax - logDecadeMin) * panY;
				float logYMid = logDecadeMin + (logDecadeMax - logDecadeMin) * 0.5f;
				float logYCenter = panOffsetLog + logYMid;
				logYMin = logYCenter - (logYMid - logDecadeMin) * zoomY;
				logYMax = logYCenter + (logDecadeMax - logYMid) * zoomY;
				if (logYMin < -5f) {
					logYMin = -5f;
					logYMax = logYMin + (logDecadeMax - logDecadeMin) * zoomY;
				}
				// Slides the window down when it exceeds 7 decades. The later clamps then bound
				// both ends again in case the slide pushed the lower limit past −5.
				if (logYMax > 7f) {
					logYMax = 7f;
					logYMin = logYMax - (logDecadeMax - logDecadeMin) * zoomY;
				}
				if (logYMax > 7f)
					logYMax = 7f;
				if (logYMax < -4f)
					logYMax = -4f;
				if (logYMin < -5f)
					logYMin = -5f;

				logSpan = logYMax - logYMin;
				if (logSpan > 10f) {
					logYMin = logYMax - 10f;
					logSpan = logYMax - logYMin;
				}
				if (logSpan < 1f) {
					logYMin = logYMax - 1f;
					logSpan = logYMax - logYMin;
				}
			}
			// For the log mode.
			if (fftLogXAxisS) {
				// Log X pans and zooms in exponent space. The pan is subtracted so content follows
				// the finger. For 0.5 to 256 Hz the centre is 10^1.054 ≈ 11.3 Hz, and zoom 0.5
				// keeps 10^(1.054 ± 0.677).
				double logScale = Math.log10(freqMax) - Math.log10(freqMin);
				float freqLogC = (float) (Math.log10(freqMin)
						+ (Math.log10(freqMax) - Math.log10(freqMin)) * 0.5);
				double freqLogShifted = freqLogC - (float) (logScale * panX);
				xMin = (float) Math.pow(10.0, freqLogShifted
						- (freqLogC - Math.log10(freqMin)) * zoomX);
				xMax = (float) Math.pow(10.0, freqLogShifted
						+ (Math.log10(freqMax) - freqLogC) * zoomX);

				// Keeps xMin positive and xMax finite so the log10 and division steps below stay
				// defined.
				if (xMin < 1e-10f)
					xMin = 1e-10f;
				if (xMax > 1e10f)
					xMax = 1e10f;
				// For the linear mode.
			} else {
				float panOffsetX = (freqMax - freqMin) * panX;
				float xMid = freqMin + (freqMax - freqMin) * 0.5f;
				// The pan is subtracted, so dragging right reveals lower frequencies and the
				// content moves with the finger.
				float xCenter = xMid - panOffsetX;
				xMin = xCenter - (xMid - freqMin) * zoomX;
				xMax = xCenter + (freqMax - xMid) * zoomX;
			}

			// Plots only once a spectrum exists and at least one full FFT block of samples has
			// arrived.
			if (spectrumReady && sampleCount2 >= fftSize) {
				if (bxVisibleFU || byVisibleFU || bzVisibleFU || bAbsVisibleFU) {

					// For linear display zoom.
					float xZoomFactor = plotWidth / (xMax - xMin);
					float yZoomFactor = plotHeight / (yMax - yMin);
					// For logarithmic horizontal display.
					float logXMin = (float) Math.log10(xMin);
					float logXMax = (float) Math.log10(xMax);
					float xZoomFactorLog = plotWidth / (logXMax - logXMin);
					// For logarithmic amplitude display vertical zoom.
					float yZoomFactorLog = plotHeight / (logYMax - logYMin);

					if (fftLogXAxisS) {
						// Pixels per decade. For xMin 0.5, xMax 256 and an 800 px plot, log10(512)
						// ≈ 2.709, giving about 295 px per decade. The first major line, at 1 Hz,
						// is 0.301 decades, or about 89 px, to the right of plotLeft.
						decadeStep = plotWidth / (float) Math.log10(xMax / xMin);
						logOrigin = plotLeft
								+ (float) (Math.ceil(Math.log10(xMin)) - Math.log10(xMin))
								* decadeStep;
						// Minor ticks at 2..9 times the previous decade,
						// log10(10 / k) before each decade line.
						logTickPositions[0] = logOrigin - decadeStep * 0.69897f;
						logTickPositions[1] = logOrigin - decadeStep * 0.52287877f;
						logTickPositions[2] = logOrigin - decadeStep * 0.39794f;
						logTickPositions[3] = logOrigin - decadeStep * 0.30103f;
						logTickPositions[4] = logOrigin - decadeStep * 0.22184876f;
						logTickPositions[5] = logOrigin - decadeStep * 0.15490197f;
						logTickPositions[6] = logOrigin - decadeStep * 0.096910015f;
						logTickPositions[7] = logOrigin - decadeStep * 0.04575749f;
						startDecade = (int) Math.ceil(Math.log10(xMin));

						// For linear display horizontal zoom.
					} else {
						// Chooses the Hz step between major gridlines from the visible span. For
						// example, 256 Hz falls in the under-1500 band and gets 100 Hz steps,
						// which on an 800 px plot are 312.5 px apart, with a minor line every 62.5
						// px.
						float tickBinW = xMax - xMin;
						if (tickBinW < 15f) {
							tickMultiplier = 1f;
							decadeStep = plotWidth / tickBinW * tickMultiplier;
							minorTickStep = decadeStep * 0.2f;
						} else if (tickBinW < 150f) {
							tickMultiplier = 10f;
							decadeStep = plotWidth / tickBinW * tickMultiplier;
							minorTickStep = decadeStep * 0.2f;
						} else if (tickBinW < 1500f) {
							tickMultiplier = 100f;
							decadeStep = plotWidth / tickBinW * tickMultiplier;
							minorTickStep = decadeStep * 0.2f;
						} else if (tickBinW < 5000f) {
							tickMultiplier = 500f;
							decadeStep = plotWidth / tickBinW * tickMultiplier;
							minorTickStep = decadeStep * 0.2f;
						} else if (tickBinW < 10000f) {
							tickMultiplier = 1000f;
							decadeStep = plotWidth / tickBinW * tickMultiplier;
							minorTickStep = decadeStep * 0.2f;
						} else {
							tickMultiplier = 2000f;
							decadeStep = plotWidth / tickBinW * tickMultiplier;
							minorTickStep = decadeStep * 0.2f;
						}
						// Offsets the first major line to the next multiple of the step at or
						// above xMin. For xMin 0 it sits on plotLeft and is labelled 0.
						logOrigin = plotLeft
								+ (float) (Math.ceil(xMin / tickMultiplier) - xMin / tickMultiplier)
								* decadeStep;
						tickLabelStart = (float) (Math.ceil(xMin / tickMultiplier) * tickMultiplier);
					}

					// Draw the minor ticks.
					if (fftLogXAxisS) {
						// Each minor offset is walked right one decade at a time until plotRight.
						// An offset left of the plot is first moved forward one decade.
						for (int i = 0; i < 8; i++) {
							float logTP = logTickPositions[i];
							if (logTP < plotLeft)
								logTP += decadeStep;
							for (; logTP < plotRight; logTP += decadeStep) {
								logCanvas.drawLine(logTP, plotTop, logTP,
										plotBottom, minorGridPaint);
							}
						}
					} else {
						// Starts one major step before the origin so minor lines left of the first
						// major line are included. Lines at or left of plotLeft are skipped.
						for (float logTP = logOrigin - decadeStep; logTP < plotRight; logTP += minorTickStep) {
							if (logTP > plotLeft)
								logCanvas.drawLine(logTP, plotTop, logTP,
										plotBottom, minorGridPaint);
						}
					}
					// Draw the major ticks.
					for (float logTP = logOrigin; logTP < plotRight; logTP += decadeStep) {
						logCanvas.drawLine(logTP, plotTop, logTP, plotBottom,
								gridPaint);
					}

					if (fftLogYAxisS) {
						// Pixels per decade and the pixel y of the lowest whole decade. For
						// logYMin −2.5, logYMax 2.5 and a 500 px plot, yScale is 100 and yStart
						// sits 50 px above plotBottom at 10^−2.
						yScale = plotHeight / (logYMax - logYMin);
						yStart = plotBottom
								- (float) (Math.ceil(logYMin) - logYMin) * yScale;
						startDecadeY = (int) Math.ceil(logYMin);
						// Minor ticks at 2..9 times the decade below.
						logTickPositionsY[0] = yStart + yScale * 0.69897f;
						logTickPositionsY[1] = yStart + yScale * 0.52287877f;
						logTickPositionsY[2] = yStart + yScale * 0.39794f;
						logTickPositionsY[3] = yStart + yScale * 0.30103f;
						logTickPositionsY[4] = yStart + yScale * 0.22184876f;
						logTickPositionsY[5] = yStart + yScale * 0.15490197f;
						logTickPositionsY[6] = yStart + yScale * 0.096910015f;
						logTickPositionsY[7] = yStart + yScale * 0.04575749f;
					} else {
						// Calculate Y gridline interval and starting position.
						float tickBinW_FU = yMax - yMin;
						yStep = (float) Math.pow(10.0,
								Math.ceil(Math.log10(tickBinW_FU * 0.5f))) * 0.1f;
						if (tickBinW_FU / yStep > 10f)
							yStep *= 2f;
						yScale = yStep * yZoomFactor;
						minorYStep = yScale * 0.2f;
						// The first gridline value is the next step multiple at or above yMin. For
						// a range of 3.5 to 8.5 with step 1, that is 4, placed 0.5 units above
						// plotBottom.
						gridValue = (float) (Math.ceil(yMin / yStep) * yStep);
						yStart = plotBottom - (gridValue - yMin) * yZoomFactor;
					}

					if (fftLogYAxisS) {
						for (int i = 0; i < 8; i++) {
							float logTPY = logTickPositionsY[i];
							if (logTPY > plotBottom)
								logTPY -= yScale;
							for (; logTPY > plotTop; logTPY -= yScale) {
								logCanvas.drawLine(plotLeft, logTPY, plotRight,
										logTPY, minorGridPaint);
							}
						}
					} else {
						// Starts one major step below yStart so minor lines under the first major
						// line are drawn. Only those above plotBottom are kept.
						for (float logTPY = yStart + yScale; logTPY > plotTop; logTPY -= minorYStep) {
							if (logTPY < plotBottom)
								logCanvas.drawLine(plotLeft, logTPY, plotRight,
										logTPY, minorGridPaint);
						}
					}
					// Draw the major ticks.
					for (float logTPY = yStart; logTPY > plotTop; logTPY -= yScale) {
						logCanvas.drawLine(plotLeft, logTPY, plotRight, logTPY,
								gridPaint);
					}

					// Draw borders.
					logCanvas.drawRect(plotLeft, plotTop, plotWidth + plotLeft,
							plotBottom, borderPaint);
					// Draw the X axis labels.
					if (fftLogXAxisS) {
						// Draws each decade label as "10" with the exponent placed half a text
						// line higher, so it reads as a superscript.
						float tickW = logOrigin;
						int decade = startDecade;
						// Precache base label width.
						float base = tickPaintBold.measureText("10") * 0.5f;
						while (tickW <= plotRight) {
							String decadeLabel = String.valueOf(decade);
							// Get half the label width
							float halfwidth2 = tickLabelPaint
									.measureText(decadeLabel) * 0.5f;
							// Draw the base 10.
							logCanvas.drawText("10", tickW - base - halfwidth2,
									plotBottom + labelSize * 1.5f, tickPaintBold);
							// Draw exponent.
							logCanvas.drawText(decadeLabel, tickW + base
									- halfwidth2, plotBottom + labelSize * 1f,
									tickLabelPaint);
							// Step to next labelling point.
							tickW += decadeStep;
							decade = decade + 1;
						}
					} else {
						float tickW = logOrigin;
						int tickLabel = (int) tickLabelStart;
						float previous = -10000f;
						// Skips a label that would come within 5 px of the previous one or run
						// past the screen edge. Negative frequencies are never labelled, but still
						// advance the counter.
						while (tickW <= plotRight) {
							String tickLabelString = String.valueOf(tickLabel);
							float halfwidth2 = tickPaintBold
									.measureText(tickLabelString) * 0.5f;
							// Test if next label will fit.
							if (tickW - halfwidth2 > previous + 5f
									&& tickW + halfwidth2 < screenWidth) {
								if (tickLabel >= 0)
									logCanvas.drawText(tickLabelString, tickW
											- halfwidth2, plotBottom + labelSize
											* 1f, tickPaintBold);
								previous = tickW + halfwidth2;
							}
							tickW += decadeStep;
							tickLabel += tickMultiplier;
						}
					}
					// Centres the axis title under the plot, 2.5 scale margins below its bottom
					// edge.
					float xTitleHalfWidth = xTitlePaint.measureText("Frequency (Hz)") * 0.5f;
					logCanvas.drawText("Frequency (Hz)", plotLeft + plotWidth
							* 0.5f - xTitleHalfWidth,
							plotBottom + scaleMargin * 2.5f, xTitlePaint);

					// Draw the Y axis labels.
					if (fftLogYAxisS) {
						float labelPosition = yStart;
						int decade = startDecadeY;
						while (labelPosition >= plotTop) {
							// Values are stored in Gauss; microtesla is two decades higher.
							String decadeLabel = String.valueOf(decade);
							if (!useGauss) {
								// One gauss is 100 µT, so the exponent moves up by two when
								// showing microtesla.
								decadeLabel = String.valueOf(decade + 2);
							}
							float base = tickPaintBold.measureText("10");
							float labelWidth = tickLabelPaint
									.measureText(decadeLabel);
							// Draw the label, making the base a bit larger.
							logCanvas.drawText("10",
									plotLeft - base - 5f - labelWidth,
									labelSize * 0.35f + labelPosition,
									tickPaintBold);
							logCanvas.drawText(decadeLabel,
									plotLeft - 5f - labelWidth, labelPosition
											- labelSize * 0.15f, tickLabelPaint);
							labelPosition = labelPosition - yScale;
							decade = decade + 1;
						}
					} else {
						float labelPosition = yStart;
						float counter = gridValue;
						while (labelPosition >= plotTop) {
							float value;
							if (!useGauss) {
								// Converts gauss values to microtesla for display. For example,
								// 0.05 G becomes 5 µT and is formatted as "5.00", while 25000 µT
								// becomes "25.0 k".
								value = 100f * counter;
							} else {
								value = counter;
							}
							String labelText;
							// Figure out an adaptive label format depending on
							// value.
							if (Math.abs(value) >= 1000000f) {
								labelText = String.valueOf((int) (value / 1000f))
										+ " k";
							} else if (Math.abs(value) >= 100000f) {
								labelText = String.format(Locale.US, "%.1f",
										value / 1000f)
										+ " k";
							} else if (Math.abs(value) >= 20000f) {
								labelText = String.format(Locale.US, "%.1f",
										value / 1000f)
										+ " k";
							} else if (Math.abs(value) >= 100f) {
								labelText = String.valueOf((int) value);
							} else if (Math.abs(value) >= 10f) {
								labelText = String.format(Locale.US, "%.1f",
										value);
							} else if (Math.abs(value) >= 1f) {
								labelText = String.format(Locale.US, "%.2f",
										value);
							} else if (Math.abs(value) >= 0.1) {
								labelText = String.format(Locale.US, "%.3f",
										value);
							} else if (useGauss) {
								labelText = String.format(Locale.US,
										"%.4f", value);
							} else {
								labelText = String.format(Locale.US,
										"%.2f", value);
							}
							// Right-aligns each label so it ends just left of the plot's left
							// edge.
							float labelX = plotLeft
									- yLabelPaint.measureText(labelText)
									- labelInset * 0.2f;
							logCanvas.drawText(labelText, labelX, labelInset * 0.25f
									+ labelPosition, yLabelPaint);
							labelPosition = labelPosition - yScale;
							counter = counter + yStep;
						}
					}

					String yTitle = "";
					if (useGauss)
						yTitle = yTitle + "Gauss";
					// The unit title is the string "Gauss" or "µT", depending on useGauss.
					String yTitleA = !useGauss ? yTitle + "\u00b5T" : yTitle;

					float halfHeight = legendPaint.measureText(yTitleA) * 0.5f;

					// Vertical unit title on a fading background strip.
					float x = chartInnerLeftX + (int) (legendHeight * 0.5f);
					float x2 = chartInnerLeftX + (int) (legendHeight * 1.5f);
					float x3 = chartInnerLeftX + legendHeight;
					float y = (int) (plotTop + plotHeight * 0.5f);
					int change3 = (int) Math.floor(255f / (x2 - x));
					int alpha = 0;
					while (x2 > x) {
						fadePaint.setAlpha(alpha);
						logCanvas.drawLine(x2, y - halfHeight - 2f, x2, y
								+ halfHeight + 2f, fadePaint);
						x2 -= 1f;
						alpha += change3;
					}

					// The path runs bottom to top, so drawTextOnPath sets the title rotated to
					// read upward, centred on the plot's mid-height.
					labelPath.reset();
					labelPath.moveTo(x3, y + halfHeight);
					labelPath.lineTo(x3, y - halfHeight * 1.1f);
					logCanvas.drawTextOnPath(yTitleA, labelPath, 0f, 0f,
							legendPaint);

					// Display the number of averaged samples.
					if (avgVisibleFU && averageCount > 0) {
						String avgText = "Averaged "
								+ String.valueOf(averageCount);
						float avgText2 = averagePaint.measureText(avgText);
						logCanvas.drawText(avgText, plotLeft + plotWidth
								- avgText2 - scaleMargin * 0.5f, plotTop
								+ scaleMargin * 1.3f, averageTextPaint);
					}

					// Find first bin that fits.
					int bin = 0;
					float binFreq = 0f;
					for (; bin < dataCount && binFreq < xMin; bin++, binFreq += (float) binWidth) {
					}

					// Draw X line.
					if (bxVisibleFU) {
						float xAtP;
						if (fftLogXAxisS) {
							xAtP = plotLeft + ((float) Math.log10(binFreq) - logXMin)
									* xZoomFactorLog;
						} else {
							xAtP = plotLeft + (binFreq - xMin) * xZoomFactor;
						}
						float yAtP;
						if (fftLogYAxisS) {
							yAtP = plotBottom
									- ((float) Math.log10(bufferX[bin]) - logYMin)
									* yZoomFactorLog;
						} else {
							yAtP = plotBottom - (bufferX[bin] - yMin) * yZoomFactor;
						}
						if (yAtP > plotBottom)
							yAtP = plotBottom;
						if (yAtP < plotTop)
							yAtP = plotTop;
						// Previous averaged point. It is tracked separately from the raw point, so
						// the two lines are joined independently.
						float yAtAvgP = 0f;
						if (avgVisibleFU) {
							if (fftLogYAxisS) {
								yAtAvgP = plotBottom
										- ((float) Math.log10(averageX[bin]) - logYMin)
										* yZoomFactorLog;
							} else {
								yAtAvgP = plotBottom
										- (averageX[bin] - yMin) * yZoomFactor;
							}
							if (yAtAvgP > plotBottom)
								yAtAvgP = plotBottom;
							if (yAtAvgP < plotTop)
								yAtAvgP = plotTop;
						}
						// Works on copies of bin and binFreq so the Y, Z and total traces can
						// start from the same first bin.
						int realAmpXX = bin;
						float freqXX = binFreq;
						while (realAmpXX < dataCount && freqXX < xMax) {
							realAmpXX++;
							freqXX += (float) binWidth;
							float xAt;
							if (fftLogXAxisS) {
								xAt = plotLeft + ((float) Math.log10(freqXX) - logXMin)
										* xZoomFactorLog;
							} else {
								xAt = plotLeft + (freqXX - xMin) * xZoomFactor;
							}
							float yAt;
							if (fftLogYAxisS) {
								yAt = plotBottom
										- ((float) Math.log10(bufferX[realAmpXX]) - logYMin)
										* yZoomFactorLog;
							} else {
								yAt = plotBottom
										- (bufferX[realAmpXX] - yMin) * yZoomFactor;
							}
							if (yAt > plotBottom)
								yAt = plotBottom;
							if (yAt < plotTop)
								yAt = plotTop;
							if (avgVisibleFU) {
								float yAtAvg;
								if (fftLogYAxisS) {
									yAtAvg = plotBottom
											- ((float) Math.log10(averageX[realAmpXX]) - logYMin)
											* yZoomFactorLog;
								} else {
									yAtAvg = plotBottom
											- (averageX[realAmpXX] - yMin) * yZoomFactor;
								}
								if (yAtAvg > plotBottom)
									yAtAvg = plotBottom;
								if (yAtAvg < plotTop)
									yAtAvg = plotTop;
								// The segment's colour comes from its right-hand end: it uses the
								// highlight paints once that end lies above highlightFrequency.
								if (freqXX > highlightFrequency) {
									logCanvas.drawLine(xAt, yAt, xAtP, yAtP,
											highlightHi);
									logCanvas.drawLine(xAt, yAtAvg, xAtP, yAtAvgP,
											highlightMark);
								} else {
									logCanvas.drawLine(xAt, yAt, xAtP, yAtP,
											traceXHi);
									logCanvas.drawLine(xAt, yAtAvg, xAtP, yAtAvgP,
											traceXMark);
								}
								yAtAvgP = yAtAvg;
							} else if (freqXX > highlightFrequency) {
								logCanvas.drawLine(xAt, yAt, xAtP, yAtP,
										highlightPaint);
							} else {
								logCanvas.drawLine(xAt, yAt, xAtP, yAtP,
										traceX);
							}
							xAtP = xAt;
							yAtP = yAt;
						}
					}

					// Draw Y line.
					if (byVisibleFU) {
						float xAtP;
						if (fftLogXAxisS) {
							xAtP = plotLeft + ((float) Math.log10(binFreq) - logXMin)
									* xZoomFactorLog;
						} else {
							xAtP = plotLeft + (binFreq - xMin) * xZoomFactor;
						}
						float yAtP;
						if (fftLogYAxisS) {
							yAtP = plotBottom
									- ((float) Math.log10(bufferY[bin]) - logYMin)
									* yZoomFactorLog;
						} else {
							yAtP = plotBottom - (bufferY[bin] - yMin) * yZoomFactor;
						}
						if (yAtP > plotBottom)
							yAtP = plotBottom;
						if (yAtP < plotTop)
							yAtP = plotTop;
						float yAtAvgP = 0f;
						if (avgVisibleFU) {
							if (fftLogYAxisS) {
								yAtAvgP = plotBottom
										- ((float) Math.log10(averageY[bin]) - logYMin)
										* yZoomFactorLog;
							} else {
								yAtAvgP = plotBottom
										- (averageY[bin] - yMin) * yZoomFactor;
							}
							if (yAtAvgP > plotBottom)
								yAtAvgP = plotBottom;
							if (yAtAvgP < plotTop)
								yAtAvgP = plotTop;
						}
						int realAmpYY2 = bin;
						float freqYY = binFreq;
						while (realAmpYY2 < dataCount && freqYY < xMax) {
							realAmpYY2++;
							freqYY += (float) binWidth;
							float xAt = fftLogXAxisS
									? plotLeft + ((float) Math.log10(freqYY) - logXMin) * xZoomFactorLog
									: plotLeft + (freqYY - xMin) * xZoomFactor;
							float yAt;
							if (fftLogYAxisS) {
								yAt = plotBottom
										- ((float) Math.log10(bufferY[realAmpYY2]) - logYMin)
										* yZoomFactorLog;
							} else {
								yAt = plotBottom
										- (bufferY[realAmpYY2] - yMin) * yZoomFactor;
							}
							if (yAt > plotBottom)
								yAt = plotBottom;
							if (yAt < plotTop)
								yAt = plotTop;
							if (avgVisibleFU) {
								float yAtAvg;
								if (fftLogYAxisS) {
									yAtAvg = plotBottom
											- ((float) Math.log10(averageY[realAmpYY2]) - logYMin)
											* yZoomFactorLog;
								} else {
									yAtAvg = plotBottom
											- (averageY[realAmpYY2] - yMin) * yZoomFactor;
								}
								if (yAtAvg > plotBottom)
									yAtAvg = plotBottom;
								if (yAtAvg < plotTop)
									yAtAvg = plotTop;
								if (freqYY > highlightFrequency) {
									logCanvas.drawLine(xAt, yAt, xAtP, yAtP,
											highlightHi);
									logCanvas.drawLine(xAt, yAtAvg, xAtP, yAtAvgP,
											highlightMark);
								} else {
									logCanvas.drawLine(xAt, yAt, xAtP, yAtP,
											traceYHi);
									logCanvas.drawLine(xAt, yAtAvg, xAtP, yAtAvgP,
											traceYMark);
								}
								yAtAvgP = yAtAvg;
							} else if (freqYY > highlightFrequency) {
								logCanvas.drawLine(xAt, yAt, xAtP, yAtP,
										highlightPaint);
							} else {
								logCanvas.drawLine(xAt, yAt, xAtP, yAtP,
										traceY);
							}
							xAtP = xAt;
							yAtP = yAt;
						}
					}

					// Draw Z line.
					if (bzVisibleFU) {
						float xAtP;
						if (fftLogXAxisS) {
							xAtP = plotLeft + ((float) Math.log10(binFreq) - logXMin)
									* xZoomFactorLog;
						} else {
							xAtP = plotLeft + (binFreq - xMin) * xZoomFactor;
						}
						float yAtP;
						if (fftLogYAxisS) {
							yAtP = plotBottom
									- ((float) Math.log10(bufferZ[bin]) - logYMin)
									* yZoomFactorLog;
						} else {
							yAtP = plotBottom - (bufferZ[bin] - yMin) * yZoomFactor;
						}
						if (yAtP > plotBottom)
							yAtP = plotBottom;
						if (yAtP < plotTop)
							yAtP = plotTop;
						float yAtAvgP = 0f;
						if (avgVisibleFU) {
							if (fftLogYAxisS) {
								yAtAvgP = plotBottom
										- ((float) Math.log10(averageZ[bin]) - logYMin)
										* yZoomFactorLog;
							} else {
								yAtAvgP = plotBottom
										- (averageZ[bin] - yMin) * yZoomFactor;
							}
							if (yAtAvgP > plotBottom)
								yAtAvgP = plotBottom;
							if (yAtAvgP < plotTop)
								yAtAvgP = plotTop;
						}
						int realAmpZZ = bin;
						float freqZZ = binFreq;
						while (realAmpZZ < dataCount && freqZZ < xMax) {
							realAmpZZ++;
							freqZZ += (float) binWidth;
							float xAt = fftLogXAxisS
									? plotLeft + ((float) Math.log10(freqZZ) - logXMin) * xZoomFactorLog
									: plotLeft + (freqZZ - xMin) * xZoomFactor;
							float yAt;
							if (fftLogYAxisS) {
								yAt = plotBottom
										- ((float) Math.log10(bufferZ[realAmpZZ]) - logYMin)
										* yZoomFactorLog;
							} else {
								yAt = plotBottom
										- (bufferZ[realAmpZZ] - yMin) * yZoomFactor;
							}
							if (yAt > plotBottom)
								yAt = plotBottom;
							if (yAt < plotTop)
								yAt = plotTop;
							if (avgVisibleFU) {
								float yAtAvg;
								if (fftLogYAxisS) {
									yAtAvg = plotBottom
											- ((float) Math.log10(averageZ[realAmpZZ]) - logYMin)
											* yZoomFactorLog;
								} else {
									yAtAvg = plotBottom
											- (averageZ[realAmpZZ] - yMin) * yZoomFactor;
								}
								if (yAtAvg > plotBottom)
									yAtAvg = plotBottom;
								if (yAtAvg < plotTop)
									yAtAvg = plotTop;
								if (freqZZ > highlightFrequency) {
									logCanvas.drawLine(xAt, yAt, xAtP, yAtP,
											highlightHi);
									logCanvas.drawLine(xAt, yAtAvg, xAtP, yAtAvgP,
											highlightMark);
								} else {
									logCanvas.drawLine(xAt, yAt, xAtP, yAtP,
											traceZHi);
									logCanvas.drawLine(xAt, yAtAvg, xAtP, yAtAvgP,
											traceZMark);
								}
								yAtAvgP = yAtAvg;
							} else if (freqZZ > highlightFrequency) {
								logCanvas.drawLine(xAt, yAt, xAtP, yAtP,
										highlightPaint);
							} else {
								logCanvas.drawLine(xAt, yAt, xAtP, yAtP,
										traceZ);
							}
							xAtP = xAt;
							yAtP = yAt;
						}
					}

					// Draw Abs line.
					if (bAbsVisibleFU) {
						float xAtP = fftLogXAxisS
								? plotLeft + ((float) Math.log10(binFreq) - logXMin) * xZoomFactorLog
								: plotLeft + (binFreq - xMin) * xZoomFactor;
						float yAtP;
						if (fftLogYAxisS) {
							yAtP = plotBottom
									- ((float) Math.log10(bufferTotal[bin]) - logYMin)
									* yZoomFactorLog;
						} else {
							yAtP = plotBottom - (bufferTotal[bin] - yMin) * yZoomFactor;
						}
						if (yAtP > plotBottom)
							yAtP = plotBottom;
						if (yAtP < plotTop)
							yAtP = plotTop;
						float yAtAvgP = 0f;
						if (avgVisibleFU) {
							if (fftLogYAxisS) {
								yAtAvgP = plotBottom
										- ((float) Math.log10(averageTotal[bin]) - logYMin)
										* yZoomFactorLog;
							} else {
								yAtAvgP = plotBottom
										- (averageTotal[bin] - yMin) * yZoomFactor;
							}
							if (yAtAvgP > plotBottom)
								yAtAvgP = plotBottom;
							if (yAtAvgP < plotTop)
								yAtAvgP = plotTop;
						}
						while (bin < dataCount && binFreq < xMax) {
							bin++;
							binFreq += (float) binWidth;
							float xAt = fftLogXAxisS
									? plotLeft + ((float) Math.log10(binFreq) - logXMin) * xZoomFactorLog
									: plotLeft + (binFreq - xMin) * xZoomFactor;
							float yAt;
							if (fftLogYAxisS) {
								yAt = plotBottom
										- ((float) Math.log10(bufferTotal[bin]) - logYMin)
										* yZoomFactorLog;
							} else {
								yAt = plotBottom
										- (bufferTotal[bin] - yMin) * yZoomFactor;
							}
							if (yAt > plotBottom)
								yAt = plotBottom;
							if (yAt < plotTop)
								yAt = plotTop;
							if (avgVisibleFU) {
								float yAtAvg;
								if (fftLogYAxisS) {
									yAtAvg = plotBottom
											- ((float) Math.log10(averageTotal[bin]) - logYMin)
											* yZoomFactorLog;
								} else {
									yAtAvg = plotBottom
											- (averageTotal[bin] - yMin) * yZoomFactor;
								}
								if (yAtAvg > plotBottom)
									yAtAvg = plotBottom;
								if (yAtAvg < plotTop)
									yAtAvg = plotTop;
								if (binFreq > highlightFrequency) {
									logCanvas.drawLine(xAt, yAt, xAtP, yAtP,
											highlightHi);
									logCanvas.drawLine(xAt, yAtAvg, xAtP, yAtAvgP,
											highlightMark);
								} else {
									logCanvas.drawLine(xAt, yAt, xAtP, yAtP,
											traceTotalHi);
									logCanvas.drawLine(xAt, yAtAvg, xAtP, yAtAvgP,
											traceTotalMark);
								}
								yAtAvgP = yAtAvg;
							} else if (binFreq > highlightFrequency) {
								logCanvas.drawLine(xAt, yAt, xAtP, yAtP,
										highlightPaint);
							} else {
								logCanvas.drawLine(xAt, yAt, xAtP, yAtP,
										traceTotal);
							}
							xAtP = xAt;
							yAtP = yAt;
						}
					}

					// Peak markers: a stem with an arrow head pointing at the peak.
					// X peak.
					if (bxVisibleFU) {
						if ((showAvgPeakX && avgVisibleFU) || (showPeakX && !avgVisibleFU)) {
							float xAtMax, yAtMax;
							if (fftLogXAxisS) {
								xAtMax = avgVisibleFU
										? plotLeft + ((float) Math.log10(avgPeakFreqX) - logXMin) * xZoomFactorLog
										: plotLeft + ((float) Math.log10(peakFreqX) - logXMin) * xZoomFactorLog;
							} else if (avgVisibleFU) {
								xAtMax = (float) (plotLeft + (avgPeakFreqX - xMin) * xZoomFactor);
							} else {
								xAtMax = (float) (plotLeft + (peakFreqX - xMin) * xZoomFactor);
							}
							if (fftLogYAxisS) {
								yAtMax = avgVisibleFU
										? plotBottom - dotRadius
												- ((float) Math.log10(avgPeakMagX) - logYMin) * yZoomFactorLog
										: plotBottom - dotRadius
												- ((float) Math.log10(peakMagX) - logYMin) * yZoomFactorLog;
							} else if (avgVisibleFU) {
								yAtMax = (float) (plotBottom - dotRadius - (avgPeakMagX - yMin) * yZoomFactor);
							} else {
								yAtMax = (float) (plotBottom - dotRadius - (peakMagX - yMin) * yZoomFactor);
							}
							if (xAtMax >= plotLeft && xAtMax <= plotRight
									&& yAtMax >= plotTop && yAtMax <= plotBottom) {
								// Draws a vertical stem down to the tip, then two strokes rising
								// left and right from it, forming a downward arrowhead.
								logCanvas.drawLine(xAtMax, yAtMax - dotOffset
										- dotRadius, xAtMax, yAtMax, traceXMark);
								logCanvas.drawLine(xAtMax, yAtMax, xAtMax
										+ dotRadius, yAtMax - dotRadius, traceXMark);
								logCanvas.drawLine(xAtMax, yAtMax, xAtMax
										- dotRadius, yAtMax - dotRadius, traceXMark);
							}
						}
					}
					// Y peak.
					if (byVisibleFU) {
						if ((showAvgPeakY && avgVisibleFU) || (showPeakY && !avgVisibleFU)) {
							float xAtMax, yAtMax;
							if (fftLogXAxisS) {
								if (avgVisibleFU) {
									xAtMax = plotLeft + ((float) Math.log10(avgPeakFreqY) - logXMin) * xZoomFactorLog;
								} else {
									xAtMax = plotLeft + ((float) Math.log10(peakFreqY) - logXMin) * xZoomFactorLog;
								}
							} else if (avgVisibleFU) {
								xAtMax = (float) (plotLeft + (avgPeakFreqY - xMin) * xZoomFactor);
							} else {
								xAtMax = (float) (plotLeft + (peakFreqY - xMin) * xZoomFactor);
							}
							if (fftLogYAxisS) {
								if (avgVisibleFU) {
									yAtMax = plotBottom - dotRadius
											- ((float) Math.log10(avgPeakMagY) - logYMin) * yZoomFactorLog;
								} else {
									yAtMax = plotBottom - dotRadius
											- ((float) Math.log10(peakMagY) - logYMin) * yZoomFactorLog;
								}
							} else if (avgVisibleFU) {
								yAtMax = (float) (plotBottom - dotRadius - (avgPeakMagY - yMin) * yZoomFactor);
							} else {
								yAtMax = (float) (plotBottom - dotRadius - (peakMagY - yMin) * yZoomFactor);
							}
							if (xAtMax >= plotLeft && xAtMax <= plotRight
									&& yAtMax >= plotTop && yAtMax <= plotBottom) {
								logCanvas.drawLine(xAtMax, yAtMax - dotOffset
										- dotRadius, xAtMax, yAtMax, traceYMark);
								logCanvas.drawLine(xAtMax, yAtMax, xAtMax
										+ dotRadius, yAtMax - dotRadius, traceYMark);
								logCanvas.drawLine(xAtMax, yAtMax, xAtMax
										- dotRadius, yAtMax - dotRadius, traceYMark);
							}
						}
					}
					// Z peak.
					if (bzVisibleFU) {
						if ((showAvgPeakZ && avgVisibleFU) || (showPeakZ && !avgVisibleFU)) {
							float xAtMax, yAtMax;
							if (fftLogXAxisS) {
								if (avgVisibleFU) {
									xAtMax = plotLeft + ((float) Math.log10(avgPeakFreqZ) - logXMin) * xZoomFactorLog;
								} else {
									xAtMax = plotLeft + ((float) Math.log10(peakFreqZ) - logXMin) * xZoomFactorLog;
								}
							} else if (avgVisibleFU) {
								xAtMax = (float) (plotLeft + (avgPeakFreqZ - xMin) * xZoomFactor);
							} else {
								xAtMax = (float) (plotLeft + (peakFreqZ - xMin) * xZoomFactor);
							}
							if (fftLogYAxisS) {
								if (avgVisibleFU) {
									yAtMax = plotBottom - dotRadius
											- ((float) Math.log10(avgPeakMagZ) - logYMin) * yZoomFactorLog;
								} else {
									yAtMax = plotBottom - dotRadius
											- ((float) Math.log10(peakMagZ) - logYMin) * yZoomFactorLog;
								}
							} else if (avgVisibleFU) {
								yAtMax = (float) (plotBottom - dotRadius - (avgPeakMagZ - yMin) * yZoomFactor);
							} else {
								yAtMax = (float) (plotBottom - dotRadius - (peakMagZ - yMin) * yZoomFactor);
							}
							if (xAtMax >= plotLeft && xAtMax <= plotRight
									&& yAtMax >= plotTop && yAtMax <= plotBottom) {
								logCanvas.drawLine(xAtMax, yAtMax - dotOffset
										- dotRadius, xAtMax, yAtMax, traceZMark);
								logCanvas.drawLine(xAtMax, yAtMax, xAtMax
										+ dotRadius, yAtMax - dotRadius, traceZMark);
								logCanvas.drawLine(xAtMax, yAtMax, xAtMax
										- dotRadius, yAtMax - dotRadius, traceZMark);
							}
						}
					}
					// Abs peak.
					if (bAbsVisibleFU) {
						if ((showAvgPeakTotal && avgVisibleFU) || (showPeakTotal && !avgVisibleFU)) {
							float xAtMax, yAtMax;
							if (fftLogXAxisS) {
								if (avgVisibleFU) {
									xAtMax = plotLeft + ((float) Math.log10(avgPeakFreqTotal) - logXMin) * xZoomFactorLog;
								} else {
									xAtMax = plotLeft + ((float) Math.log10(peakFreqTotal) - logXMin) * xZoomFactorLog;
								}
							} else if (avgVisibleFU) {
								xAtMax = (float) (plotLeft + (avgPeakFreqTotal - xMin) * xZoomFactor);
							} else {
								xAtMax = (float) (plotLeft + (peakFreqTotal - xMin) * xZoomFactor);
							}
							if (fftLogYAxisS) {
								if (avgVisibleFU) {
									yAtMax = plotBottom - dotRadius
											- ((float) Math.log10(avgPeakMagTotal) - logYMin) * yZoomFactorLog;
								} else {
									yAtMax = plotBottom - dotRadius
											- ((float) Math.log10(peakMagTotal) - logYMin) * yZoomFactorLog;
								}
							} else if (avgVisibleFU) {
								yAtMax = (float) (plotBottom - dotRadius - (avgPeakMagTotal - yMin) * yZoomFactor);
							} else {
								yAtMax = (float) (plotBottom - dotRadius - (peakMagTotal - yMin) * yZoomFactor);
							}
							if (xAtMax >= plotLeft && xAtMax <= plotRight
									&& yAtMax >= plotTop && yAtMax <= plotBottom) {
								logCanvas.drawLine(xAtMax, yAtMax - dotOffset
										- dotRadius, xAtMax, yAtMax, traceTotalMark);
								logCanvas.drawLine(xAtMax, yAtMax, xAtMax
										+ dotRadius, yAtMax - dotRadius, traceTotalMark);
								logCanvas.drawLine(xAtMax, yAtMax, xAtMax
										- dotRadius, yAtMax - dotRadius, traceTotalMark);
							}
						}
					}
				}
			} else {
				// Before a full block of samples exists, shows collection progress from the
				// current sample count and the required FFT size.
				drawFftProgress(sampleCount2, fftSize);
			}
			// Clears the in-progress flag set at the start of the pass.
			drawing = false;
		}
	}

}
