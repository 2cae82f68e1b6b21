/*
 * Turns touches on the meter screen into view changes: one- and two-finger gestures on three plot
 * regions, taps on buttons and selector rows, checkbox toggles, and a readout long press. onTouch
 * tracks pointers by id in parallel arrays, recording which region owns each pointer and whether
 * it is that region's first or second finger. When a finger lifts or leaves its region, the
 * region's current axis limits and window are saved as the new baseline. Before saving, onTouch
 * waits for that region's drawing flag to clear. The reset button calls resetMeasurement, which
 * zeroes timing, counters, sums and min/max values and then calls clearSampleBuffers to zero the
 * sample arrays.
 */
package com.ralvalor.acmagneticfieldmeter;

import android.app.Activity;
import android.hardware.SensorEventListener;
import android.media.SoundPool;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

// Touch handling for the graph, the markers area, the lower plot and the control buttons,
// along with the reset and sample-buffer clearing routines.
// Used here, declared in other parts of this class:
//   Runnable copyValuesRunnable
//   public void showSettingsDialog()
//   public void showInfoDialog()
public class MainActivity extends Activity implements SensorEventListener, View.OnTouchListener{
	/**
	 * Static, so these belong to the class rather than to one activity instance.
	 */
	static boolean started;
	static int selectedIndex = -1;
	static boolean restarting;
	/**
	 * adLoaded, adAttached, adContainer and adLayout are used together: before a dialog opens, the
	 * ad view is removed only when it is both loaded and attached, and adAttached is then cleared.
	 */
	static boolean adLoaded;
	static boolean adAttached;
	static FrameLayout adContainer;
	/**
	 * Upper index for clearSampleBuffers and, negated, the lowest start allowed when the linear
	 * lower-plot frequency window is clamped.
	 */
	int dataCount;
	// Lower plot area
	float plotLeft;
	/**
	 * The lower plot's hit box runs from plotLeft/plotTop across plotWidth/plotHeight. The edges
	 * are excluded, since every test uses strict comparisons.
	 */
	float plotTop;
	float plotWidth;
	float plotHeight;
	// Range row, component row and readout
	float readoutLineY3;
	/**
	 * Height of the range selection row's hit box, measured down from readoutLineY3.
	 */
	float readoutLineOffset;
	float modeRowY;
	float modeRowHeight;
	float readoutLineX;
	/**
	 * The readout long-press box is totalY to totalY + statusRightX vertically and readoutLineX to
	 * readoutLineX + readoutLineWidth horizontally; its lower edges are inclusive.
	 */
	float totalY;
	float readoutLineWidth;
	float statusRightX;
	/**
	 * The range row spans statusBaseX to statusBaseX + statusHeight horizontally and is cut into
	 * columns buttonWidth wide.
	 */
	float statusBaseX;
	float statusHeight;
	float buttonWidth;
	/**
	 * The component row spans modeRowX to modeRowX + modeRowWidth and is cut into columns
	 * modeRowButtonWidth wide.
	 */
	float modeRowX;
	float modeRowWidth;
	float modeRowButtonWidth;
	// Markers area
	float markerLeftX;
	/**
	 * markerRightX and markerBottomY are added to markerLeftX and markerTopY, so they act as the
	 * markers area's width and height.
	 */
	float markerRightX;
	float markerTopY;
	float markerBottomY;
	/**
	 * Holds the delayed copyValuesRunnable posted by a readout long press; any move, lift or
	 * cancel removes it again.
	 */
	Handler uiHandler;
	/**
	 * Plays the sound ids below; a sound is skipped when its id is 0 or soundOn is false.
	 */
	SoundPool soundPool;
	// Upper graph area
	float graphLeft;
	float graphTop;
	float graphWidth;
	float graphHeight;
	float plotStart2X;
	float plotStart2Y;
	/**
	 * Set to the current time by resetMeasurement.
	 */
	long startTimeMs;
	/**
	 * flashActiveA and flashStartA are set together when the settings button is pressed; the other
	 * flash pairs do the same for their buttons.
	 */
	boolean flashActiveA;
	long flashStartA;
	/**
	 * Set with flashStartB when the info button is pressed.
	 */
	boolean dragActive;
	long flashStartB;
	boolean flashActiveC;
	long flashStartC;
	boolean downFreqFlashActive;
	long downFreqFlashStart;
	boolean upFreqFlashActive;
	long upFreqFlashStart;
	/**
	 * Live finger positions for the upper graph. The pre-switch loop updates them on every event,
	 * while graphStart* keep where each finger first landed.
	 */
	float graphTouch1X;
	float graphTouch1Y;
	float graphTouch2X;
	float graphTouch2Y;
	float graphStart1X;
	float graphStart1Y;
	float graphStart2X;
	float graphStart2Y;
	/**
	 * Live marker finger positions, updated the same way; markerStart* hold the landing points.
	 */
	float markerTouch1X;
	float markerTouch1Y;
	float markerTouch2X;
	float markerTouch2Y;
	float markerStart1X;
	float markerStart1Y;
	float markerStart2X;
	float markerStart2Y;
	/**
	 * Live lower-plot finger positions; plotStart*, including plotStart2X/Y, hold the landing
	 * points.
	 */
	float plotTouch1X;
	float plotTouch1Y;
	float plotTouch2X;
	float plotTouch2Y;
	float plotStart1X;
	float plotStart1Y;
	// Buttons
	float pauseWidth;
	float pauseHeight;
	/**
	 * Pause button origin; pauseWidth and pauseHeight give its size.
	 */
	float dcButtonX;
	float dcButtonY;
	float leftWidth;
	float leftHeight;
	/**
	 * Down arrow origin, sized by leftWidth and leftHeight; the up arrow at freqUpX uses
	 * rightWidth and rightHeight.
	 */
	float freqDownX;
	float freqDownY;
	float rightWidth;
	float rightHeight;
	float freqUpX;
	float freqUpY;
	float spinnerWidth7;
	float spinnerHeight7;
	/**
	 * Mode 1 button origin, sized by spinnerWidth7 and spinnerHeight7.
	 */
	float modeBtn1X;
	float modeBtn1Y;
	float modeBtn2Width;
	float modeBtn2Height;
	float modeBtn2X;
	float modeBtn2Y;
	float settingsBtnWidth;
	float settingsBtnHeight;
	float settingsBtnX;
	float settingsBtnY;
	float infoBtnWidth;
	float infoBtnHeight;
	float infoBtnX;
	float infoBtnY;
	float meterWidth;
	float meterHeight;
	/**
	 * View 0 button, sized by meterWidth/meterHeight; the view 1 button at button5X uses
	 * rmsWidth/rmsHeight.
	 */
	float button4X;
	float button4Y;
	float rmsWidth;
	float rmsHeight;
	float button5X;
	float button5Y;
	float spinnerWidth3;
	float spinnerHeight3;
	/**
	 * Reset button origin, sized by spinnerWidth3 and spinnerHeight3.
	 */
	float flashCX;
	float flashCY;
	RelativeLayout adLayout;
	// Lower plot legend checkboxes
	float legendTopY2;
	/**
	 * Height of the legend checkbox row below legendTopY2.
	 */
	float legendSpacing;
	/**
	 * Width of the first four legend checkboxes; the fifth uses avgBarWidth instead.
	 */
	float legendOffset;
	float legendRowBase1;
	float legendRowBase2;
	float legendRowBase3;
	float legendRowBase4;
	float legendRowBase5;
	float avgBarWidth;
	// Markers area checkboxes
	float traceToggleY;
	/**
	 * The markers checkbox hit box runs traceToggleHeight + traceTogglePad below traceToggleY, so
	 * it reaches past the drawn box.
	 */
	float traceToggleHeight;
	float traceToggleWidth;
	float traceToggleX1;
	float traceToggleX2;
	float traceToggleX3;
	float traceToggleX4;
	float traceToggleX5;
	float traceTogglePad;
	// Upper graph checkboxes
	float graphToggleX1;
	float graphToggleX2;
	float graphToggleX3;
	float graphToggleX4;
	/**
	 * Adds the same extra height to the upper graph checkbox hit boxes.
	 */
	float graphTogglePad;
	float graphToggleY;
	float graphToggleHeight;
	float graphToggleWidth;
	long lastTimestamp;
	int updateCounter;
	boolean enabled = true;
	boolean active2 = false;
	boolean settingsOpen = false;
	/**
	 * View selector. At 1, the markers area and its checkboxes take touches. At 0, the range row,
	 * the component row and the readout long press take touches.
	 */
	int calibrationX = 0;
	/**
	 * Selects the lower touch region: 0 routes touches to the upper graph and its checkboxes, any
	 * other value to the lower plot and its legend.
	 */
	int index = 0;
	long lastUpdateTime = 0L;
	boolean busy = false;
	/**
	 * While true, onTouch ignores every event but still returns true.
	 */
	boolean resetRequested = false;
	/**
	 * fftSize * binWidth is the highest frequency the linear lower-plot window may reach; for
	 * example, 512 * 0.5 gives 256.
	 */
	int fftSize = 512;
	double binWidth = 0.0;
	long averageCount = 0L;
	boolean showPlotTrace1 = true;
	boolean showPlotTrace2 = true;
	boolean showPlotTrace3 = true;
	boolean showPlotTrace4 = true;
	boolean showPlotTrace5 = true;
	/**
	 * Chooses between the logarithmic and the linear clamp applied to the lower plot's frequency
	 * window on release.
	 */
	boolean fftUseLog = false;
	/**
	 * onTouch waits while this is true before saving the lower plot's ranges; rangeUpdating is
	 * held false during the save.
	 */
	boolean drawing = false;
	boolean rangeUpdating = true;
	/**
	 * Four sample buffers of 4096 entries; clearSampleBuffers zeroes only indices 0 to dataCount.
	 */
	float[] bufferZ = new float[4096];
	float[] bufferX = new float[4096];
	float[] bufferY = new float[4096];
	float[] bufferW = new float[4096];
	/**
	 * The lower plot's live vertical limits, saved into linMin/linMax when a lower-plot gesture
	 * ends.
	 */
	float yMin = 0.0f;
	float yMax = 1.0f;
	/**
	 * Live log-axis limits, saved into logDecadeMin/logDecadeMax at the same point.
	 */
	float logDecadeMinAxis = -2.0f;
	float logDecadeMaxAxis = 3.0f;
	float logDecadeMin = -2.0f;
	float logDecadeMax = 3.0f;
	float linMin = 0.0f;
	float linMax = 100.0f;
	/**
	 * Live frequency window of the lower plot; it is clamped and written to freqMin/freqMax when a
	 * gesture ends.
	 */
	float xMax = 100.0f;
	float xMin = 0.0f;
	float freqMax = 100.0f;
	float freqMin = 0.0f;
	boolean spectrumReady = false;
	int sampleRows = 0;
	/**
	 * Averaging arrays of 2049 entries, cleared up to dataCount alongside the sample buffers.
	 */
	float[] averageZ = new float[2049];
	float[] averageX = new float[2049];
	float[] averageY = new float[2049];
	float[] averageW = new float[2049];
	/**
	 * When the range column changes, both are set to the current value of the selected component.
	 */
	float displayCenter = 0.0f;
	float displayedValueCopy = 0.0f;
	/**
	 * Set from the range column: 0.03, 0.3, 3 or 30 for columns 0 to 3.
	 */
	float displayScale = 30.0f;
	/**
	 * Component column from 0 to 4, chosen on the component row.
	 */
	int damping = 3;
	/**
	 * Range column from 0 to 4, chosen on the range row.
	 */
	int averageSamples = 1;
	/**
	 * Per-component current values. Damping 0 to 3 selects currentValue1 to currentValue4, and any
	 * other damping value falls back to currentValue0.
	 */
	float currentValue0 = 0.0f;
	float currentValue1 = 0.0f;
	float currentValue2 = 0.0f;
	float currentValue3 = 0.0f;
	float currentValue4 = 0.0f;
	/**
	 * Max values start at -1 and min values at 100000, so any reading above -1 replaces a max and
	 * any reading below 100000 replaces a min.
	 */
	float dcMax = -1.0f;
	float dcMin = 100000.0f;
	float maxAux4 = -1.0f;
	float minAux4 = 100000.0f;
	float maxAux1 = -1.0f;
	float minAux1 = 100000.0f;
	float maxAux2 = -1.0f;
	float minAux2 = 100000.0f;
	float maxAux3 = -1.0f;
	float minAux3 = 100000.0f;
	float averageValue = 0.0f;
	float avgAux1 = 0.0f;
	float avgAux2 = 0.0f;
	float avgAux3 = 0.0f;
	/**
	 * Running sums, all zeroed by resetMeasurement.
	 */
	float sumMagnitude = 0.0f;
	float sumX = 0.0f;
	float sumY = 0.0f;
	float sumZ = 0.0f;
	float sumAux1 = 0.0f;
	float sumAux2 = 0.0f;
	float sumAux3 = 0.0f;
	float sumAux4 = 0.0f;
	int sampleCount4 = 0;
	int logIndex = 0;
	int logCount = 0;
	int decimationCount = 0;
	/**
	 * Per-block sums, zeroed together with logIndex, logCount and decimationCount on reset.
	 */
	float blockSumMagnitude = 0.0f;
	float blockSumX = 0.0f;
	float blockSumY = 0.0f;
	float blockSumZ = 0.0f;
	float blockSumAux1 = 0.0f;
	float blockSumAux2 = 0.0f;
	float blockSumAux3 = 0.0f;
	float blockSumAux4 = 0.0f;
	/**
	 * Markers area trace checkboxes, each flipped by a tap while calibrationX is 1.
	 */
	boolean showTrace1 = true;
	boolean showTrace2 = true;
	boolean showTrace3 = true;
	boolean showTrace4 = true;
	boolean showTrace5 = true;
	/**
	 * onTouch waits while this is true before saving the markers area's axis and window; autoScale
	 * is held false meanwhile.
	 */
	boolean drawing2 = false;
	boolean autoScale = true;
	/**
	 * Decides whether the markers area saves its log limits (axisLogMin/Max) or its linear limits
	 * (linMin2/linMax2).
	 */
	boolean magMode = true;
	/**
	 * Live log limits of the markers area, copied into axisLogMin/axisLogMax on release.
	 */
	float dataLogMin = -2.0f;
	float dataLogMax = 3.0f;
	float axisLogMin = -2.0f;
	float axisLogMax = 3.0f;
	long sampleCount5 = 0L;
	long sampleCount2 = 0L;
	/**
	 * Upper graph trace checkboxes, toggled while index is 0.
	 */
	boolean showGraphTrace1 = true;
	boolean showGraphTrace2 = true;
	boolean showGraphTrace3 = true;
	boolean showGraphTrace4 = true;
	/**
	 * Held false while the upper graph's min/max, window and offset are being saved.
	 */
	boolean drawEnabled = true;
	boolean initialized = false;
	int writeIndex = 0;
	/**
	 * onTouch waits while this is true before saving the upper graph's state.
	 */
	boolean drawing3 = false;
	/**
	 * Sound ids for the press, click and refusal sounds; 0 means no sound is played.
	 */
	int clickDownSound = 0;
	int clickSound = 0;
	int error = 0;
	float clickDownVolume = 1.0f;
	float clickVolume = 1.0f;
	float errorVolume = 0.15f;
	boolean soundOn = true;
	/**
	 * A Boolean wrapper, unboxed by the & in onTouch's guard.
	 */
	Boolean resumed = false;
	/**
	 * Index into frequencyPeriods. The arrow buttons keep it between 0 and 11, the table's last
	 * index.
	 */
	int freqIndex = 7;
	/**
	 * Ordered from the largest entry down. The down arrow moves toward the start of the table, and
	 * the up arrow toward the end.
	 */
	int[] frequencyPeriods = {2000000000, 1000000000, 500000000, 200000000, 100000000, 50000000, 20000000, 10000000, 5000000, 2000000,
			1000000, 500000};
	/**
	 * Set to frequencyPeriods[freqIndex] whenever an arrow moves the index.
	 */
	int currentRangeNanos = 20000000;
	/**
	 * The upper graph's live min/max, saved into dataMin/dataMax on release.
	 */
	float minValue = 0.0f;
	float maxValue = 0.0f;
	float dataMin = 0.0f;
	float dataMax = 0.0f;
	/**
	 * The live offset, saved into baseOffset when an upper graph gesture ends.
	 */
	int scrollOffset = 0;
	int baseOffset = 0;
	/**
	 * The markers area's linear limits, saved into linMin2/linMax2 on release when magMode is
	 * false.
	 */
	float dataMin2 = 0.0f;
	float dataMax2 = 0.0f;
	float linMin2 = 0.0f;
	float linMax2 = 0.0f;
	int scrollOffset2 = 0;
	int baseOffset2 = 0;
	/**
	 * baseWindow and baseOffset are each gesture's starting point. visibleSamples and scrollOffset
	 * are the live values saved into them on release; the *2 fields do the same for the markers
	 * area.
	 */
	int baseWindow = 200;
	int visibleSamples = 200;
	int baseWindow2 = 200;
	int visibleSamples2 = 200;
	/**
	 * True between a readout press and either the 1 s callback or any move, lift or cancel that
	 * removes it.
	 */
	boolean helpPending = false;

	/**
	 * All six arrays are indexed by pointer id and have 20 slots. A pointer counts only when both
	 * pressedPointers and pointerTracked are true.
	 */
	boolean[] pressedPointers = new boolean[20];
	int[] pointerIndex = new int[20];       // track which pointer is which
	boolean[] pointerTracked = new boolean[20]; // valid pointers only
	int[] pointerSlot = new int[20];       // finger number within its region
	boolean[] pointerOnMarkers = new boolean[20]; // which pointer belongs to markers
	boolean[] pointerOnLowerPlot = new boolean[20]; // which pointer belongs to lower plot
	/**
	 * Each region counts at most two fingers, so these stay between 0 and 2.
	 */
	int touchCount = 0;  // upper graph
	int touchCount3 = 0; // markers
	int touchCount2 = 0; // lower plot
	float elapsedSec = 0.0f;
	/**
	 * When pause starts, this holds the time; on resume, the paused span is added to
	 * pausedDuration.
	 */
	long pauseStartMillis = 0L;
	long pausedDuration = 0L;
	boolean frozen = false;

	/**
	 * Handles every touch on the view and always consumes the event. First it updates or releases
	 * pointers already down, then it acts on the current action by hit-testing regions, buttons,
	 * rows and checkboxes. A lift, or a finger leaving its region, saves that region's view as the
	 * baseline for the next gesture.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Events are ignored unless resumed is true and no reset is requested. Non-short-circuit &
		// evaluates both operands.
		if (resumed & !resetRequested) {
			float xTmp;
			float yTmp;
			int i;
			int ptrCount = event.getPointerCount();
			// Caps the loop below at 20, the size of the pointer arrays.
			if (ptrCount > pressedPointers.length) ptrCount = pressedPointers.length;

			//Check all down pointers and release any that have left their area
			int action = event.getActionMasked();
			int idx = event.getActionIndex();
			int id = event.getPointerId(idx);
			// Treats each i below ptrCount as a pointer id. Coordinates are read through
			// pointerIndex[i], the action index stored when that pointer went down.
			for (i=0; i < ptrCount; i++){
				if (pressedPointers[i]){
					xTmp = event.getX(pointerIndex[i]); //x position
					yTmp = event.getY(pointerIndex[i]); //y position
					// A pressed pointer that was never claimed by a region is just dropped.
					if (!pointerTracked[i]){
						pressedPointers[i] = false;
						continue;
					}
					// Ownership is tested in order: markers, then lower plot, and any other
					// tracked pointer belongs to the upper graph.
					if (pointerOnMarkers[i]){
						// We are in markers region
						if (yTmp > markerTopY && yTmp < markerTopY + markerBottomY && 
							xTmp > markerLeftX && xTmp < markerLeftX + markerRightX){
							//Still inside the markers area, update the finger position
							if (pointerSlot[i] == 1) { //First finger
								markerTouch1X = xTmp; //x position
								markerTouch1Y = yTmp; //y position
							} else {					  //Second finger
								markerTouch2X = xTmp; //x position
								markerTouch2Y = yTmp; //y position
							}
						} else {
							// Leaving the area acts like lifting the finger. The code waits for
							// drawing2 to clear, saves the current view and releases every other
							// marker pointer.
							pressedPointers[i] = false;
							//Pointer has left the markers area, wait for the drawing thread
							while (drawing2){
								try{
									Thread.sleep(1);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							// autoScale stays false until the save below is complete.
							autoScale = false;
							if (magMode){
								axisLogMin = dataLogMin;
								axisLogMax = dataLogMax;
							} else {
								linMin2 = dataMin2;
								linMax2 = dataMax2;
							}
							// The window and offset shown now become the starting point for the
							// next gesture.
							baseWindow2 = visibleSamples2;
							baseOffset2 = scrollOffset2;
							// Resetting the count and releasing the other marker fingers means a
							// new gesture starts again from slot 1.
							touchCount3 = 0;
							for (int j = 0; j < pressedPointers.length; j++){
								if (!pressedPointers[j])
									continue;
								if (!pointerTracked[j])
									continue;
								if (pointerOnMarkers[j]){
									pressedPointers[j] = false; //Release off screen pointers
								}
							}
							autoScale = true;
						}
					} else if (pointerOnLowerPlot[i]){
						// We are in lower plot region
						if (yTmp > plotTop && yTmp < plotTop + plotHeight && 
							xTmp > plotLeft && xTmp < plotLeft + plotWidth){
							//Still inside the lower plot, update the finger position
							if (pointerSlot[i] == 1) { //First finger
								plotTouch1X = xTmp; //x position
								plotTouch1Y = yTmp; //y position
							} else {					  //Second finger
								plotTouch2X = xTmp; //x position
								plotTouch2Y = yTmp; //y position
							}
						} else {
							pressedPointers[i] = false;
							//Pointer has left the lower plot, wait for the drawing thread
							while (drawing){
								try{
									Thread.sleep(1);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							// Held false until the limits below and the clamped frequency window
							// are saved.
							rangeUpdating = false;
							linMin = yMin;
							linMax = yMax;
							logDecadeMin = logDecadeMinAxis;
							logDecadeMax = logDecadeMaxAxis;
							// Before saving, the frequency window is clamped into bounds while its
							// span is kept.
							float fftPanX0 = xMin;
							float fftPanX1 = xMax;
							if (fftUseLog){
								// Log mode keeps the span in decades. For example, 1e-6..1e-3
								// spans 3 decades and becomes 1e-5..1e-2; a top above 1e7 is
								// pulled to 1e7 and the bottom is recomputed from the same span.
								float logFftRange = (float)(Math.log10(fftPanX1) - Math.log10(fftPanX0));
								if (fftPanX0 < 0.00001f){
									fftPanX0 = 0.00001f;
									fftPanX1 = (float)Math.pow(10d, Math.log10(0.00001f) + (double)logFftRange);
								}
								if (fftPanX1 > 10000000f){
									fftPanX1 = 10000000f;
									fftPanX0 = (float)Math.pow(10d, Math.log10(10000000f) - (double)logFftRange);
									if (fftPanX0 < 0.00001f) fftPanX0 = 0.00001f;
								}
							} else {
								// Linear mode: the upper limit is fftSize * binWidth and the lower
								// limit is -dataCount.
								float maxFreqLin = (float)(fftSize * binWidth);
								// The window shifts right while keeping its width. With dataCount
								// 200 and a window of -300..-100, it becomes -200..0.
								if (fftPanX0 < -(float)dataCount){
									fftPanX1 = fftPanX1 - fftPanX0 + (-(float)dataCount);
									fftPanX0 = -(float)dataCount;
									if (fftPanX1 > maxFreqLin) xMax = maxFreqLin;
								}
								// The window shifts left against the upper limit. With a limit of
								// 256 and a window of 100..300, it becomes 56..256.
								if (fftPanX1 > maxFreqLin){
									fftPanX0 = maxFreqLin - (fftPanX1 - fftPanX0);
									fftPanX1 = maxFreqLin;
									if (fftPanX0 < -(float)dataCount) fftPanX0 = (float)dataCount;
								}
							}
							// The clamped window becomes the saved frequency range.
							freqMin = fftPanX0;
							freqMax = fftPanX1;
							touchCount2 = 0;
							for (int j = 0; j < pressedPointers.length; j++){
								if (!pressedPointers[j])
									continue;
								if (!pointerTracked[j])
									continue;
								// Only pointers that belong to the lower plot, and not to the
								// markers area, are released here.
								if (!pointerOnMarkers[j] && pointerOnLowerPlot[j]){
									pressedPointers[j] = false; //Release off screen pointers
								}
							}
							rangeUpdating = true;
						}
					} else {
						// We are in upper graph region
						if (yTmp > graphTop && yTmp < graphTop + graphHeight && 
							xTmp > graphLeft && xTmp < graphLeft + graphWidth){
							//Still inside the upper graph, update the finger position
							if (pointerSlot[i] == 1) { //First finger
								graphTouch1X = xTmp; //x position
								graphTouch1Y = yTmp; //y position
							} else {					  //Second finger
								graphTouch2X = xTmp; //x position
								graphTouch2Y = yTmp; //y position
							}
						} else {
							// Leaving the upper graph waits for drawing3 to clear, then saves its
							// min/max, window and offset as the new baseline.
							pressedPointers[i] = false;
							//Pointer has left the upper graph, wait for the drawing thread
							while (drawing3){
								try{
									Thread.sleep(1);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							drawEnabled = false;
							dataMin = minValue;
							dataMax = maxValue;
							baseWindow = visibleSamples;
							baseOffset = scrollOffset;
							touchCount = 0;
							for (int j = 0; j < pressedPointers.length; j++){
								if (!pressedPointers[j])
									continue;
								if (!pointerTracked[j])
									continue;
								// Pointers that belong to neither of the other regions are upper
								// graph pointers.
								if (!pointerOnMarkers[j] && !pointerOnLowerPlot[j]){
									pressedPointers[j] = false; //Release off screen pointers
								}
							}
							drawEnabled = true;
						}
					}
				}
			}
			
			// All region saves below repeat the same steps as the leave-area saves above.
			switch (action) {
				case MotionEvent.ACTION_DOWN:
					// A new gesture starts with this id cleared; it is tracked only if one of the
					// region tests below claims it.
					pressedPointers[id] = false;
					pointerTracked[id] = false;
					// The action index is stored so later events can read this pointer's
					// coordinates.
					pointerIndex[id] = idx;
					xTmp = event.getX(idx); //x position
					yTmp = event.getY(idx); //y position
					//First finger in the markers area
					if (calibrationX == 1 && yTmp > markerTopY && yTmp < markerTopY + markerBottomY && 
						xTmp > markerLeftX && xTmp < markerLeftX + markerRightX){
						pressedPointers[id] = true;
						pointerTracked[id] = true;
						pointerOnMarkers[id] = true;
						pointerOnLowerPlot[id] = false;
						// ACTION_DOWN is always the first finger, so the markers count restarts at
						// 1 and the pointer takes slot 1.
						touchCount3 = 1;
						pointerSlot[id] = touchCount3;
						markerStart1X = xTmp; //x position
						markerTouch1X = xTmp; //x position
						markerStart1Y = yTmp; //y position
						markerTouch1Y = yTmp; //y position
					}
					// If the markers area overlaps the region chosen here, this later claim
					// overwrites the ownership flags, and the pointer goes to the graph or plot.
					if (index == 0){
						if (yTmp > graphTop && yTmp < graphTop + graphHeight && 
							xTmp > graphLeft && xTmp < graphLeft + graphWidth){
							//First finger in the upper graph
							pressedPointers[id] = true;
							pointerTracked[id] = true;
							pointerOnMarkers[id] = false;
							pointerOnLowerPlot[id] = false;
							touchCount = 1;
							pointerSlot[id] = touchCount;
							graphStart1X = xTmp; //x position
							graphTouch1X = xTmp; //x position
							graphStart1Y = yTmp; //y position
							graphTouch1Y = yTmp; //y position
						}
					} else {
						if (yTmp > plotTop && yTmp < plotTop + plotHeight && 
							xTmp > plotLeft && xTmp < plotLeft + plotWidth){
							//First finger in the lower plot
							pressedPointers[id] = true;
							pointerTracked[id] = true;
							pointerOnMarkers[id] = false;
							pointerOnLowerPlot[id] = true;
							touchCount2 = 1;
							pointerSlot[id] = touchCount2;
							plotStart1X = xTmp; //x position
							plotTouch1X = xTmp; //x position
							plotStart1Y = yTmp; //y position
							plotTouch1Y = yTmp; //y position
						}
					}
					// The range row, the component row and the readout long press respond only in
					// view 0.
					if (calibrationX == 0){
						//Range selection row
						if (xTmp > statusBaseX && xTmp < statusBaseX + statusHeight && yTmp > readoutLineY3 && 
							yTmp < readoutLineY3 + readoutLineOffset){
							// Works out the column from x. With statusBaseX 100, buttonWidth 50
							// and x 230, floor(2.6) gives column 2; results are limited to 0..4.
							int average = (int)Math.floor((xTmp-statusBaseX)/buttonWidth);
							if (average < 0) average = 0;
							if (average > 4) average = 4;
							// Tapping the column already chosen only plays the refusal sound.
							if (average != averageSamples){
								averageSamples = average;
								// Jumps the display to the current value of the selected
								// component. With damping 2, both fields take currentValue3.
								displayCenter = displayedValueCopy = currentValue0;
								if (damping == 0) {
									displayCenter = displayedValueCopy = currentValue1;
								}
								if (damping == 1) {
									displayCenter = displayedValueCopy = currentValue2;
								}
								if (damping == 2) {
									displayCenter = displayedValueCopy = currentValue3;
								}
								if (damping == 3) {
									displayCenter = displayedValueCopy = currentValue4;
								}
								// Column 4 leaves displayScale at its previous value.
								if (averageSamples == 0) displayScale = 0.03f;
								if (averageSamples == 1) displayScale = 0.3f;
								if (averageSamples == 2) displayScale = 3f;
								if (averageSamples == 3) displayScale = 30f;
								if (clickSound != 0 && soundOn){
									soundPool.play(clickSound, clickVolume, clickVolume, 0, 0, 1.5f);
								}
							} else {
								if (error != 0 && soundOn){
									soundPool.play(error, errorVolume, errorVolume, 0, 0, 1f);
								}
							}
						}
						//Component selection row
						if (xTmp > modeRowX && xTmp < modeRowX + modeRowWidth && yTmp > modeRowY && 
							yTmp < modeRowY + modeRowHeight){
							// Same column rule as the range row, using modeRowX and
							// modeRowButtonWidth, and the result is stored in damping.
							int average = (int)Math.floor((xTmp-modeRowX)/modeRowButtonWidth);
							if (average < 0) average = 0;
							if (average > 4) average = 4;
							if (average != damping){
								damping = average;
								if (clickSound != 0 && soundOn){
									soundPool.play(clickSound, clickVolume, clickVolume, 0, 0, 1.5f);
								}
							} else {
								if (error != 0 && soundOn){
									soundPool.play(error, errorVolume, errorVolume, 0, 0, 1f);
								}
							}
						}
						//Long press on the readout
						if (yTmp >= totalY && yTmp < totalY + statusRightX && xTmp >= readoutLineX && xTmp < readoutLineX + readoutLineWidth) {
							// Fires copyValuesRunnable after 1000 ms unless a move, a lift or a
							// cancel removes it first.
							helpPending = true;
							uiHandler.postDelayed(copyValuesRunnable, 1000L);
						}
					}

					//Open settings
					if (xTmp > settingsBtnX && xTmp < settingsBtnX + settingsBtnWidth && yTmp > settingsBtnY && 
						yTmp < settingsBtnY + settingsBtnHeight && !settingsOpen){
						// Responds only while settingsOpen is false, so the settings dialog is not
						// requested twice.
						flashStartA = System.currentTimeMillis();
						flashActiveA = true;
						if (clickDownSound != 0 && soundOn){
							soundPool.play(clickDownSound, clickDownVolume, clickDownVolume, 0, 0, 1f);
						}
						// The ad view comes out before the dialog is shown.
						if (adLoaded && adAttached){
							// Remove the ad view before the dialog opens
							adContainer.removeView(adLayout);
							adAttached = false;
						}
						showSettingsDialog();
					}
					//Open info
					if (xTmp > infoBtnX && xTmp < infoBtnX + infoBtnWidth && yTmp > infoBtnY && 
						yTmp < infoBtnY + infoBtnHeight && !active2){
						// Responds only while active2 is false, then flags the button flash and
						// opens the info dialog.
						flashStartB = System.currentTimeMillis();
						dragActive = true;
						if (clickSound != 0 && soundOn){
							soundPool.play(clickSound, clickVolume, clickVolume, 0, 0, 1.5f);
						}
						if (adLoaded && adAttached){
							// Remove the ad view before the dialog opens
							adContainer.removeView(adLayout);
							adAttached = false;
						}
						showInfoDialog();
					}
					//Detect touch on upper view 0 button
					if (xTmp > button4X && xTmp < button4X + meterWidth && yTmp > button4Y && yTmp < button4Y + meterHeight){
						// Switches to view 0; a tap when already in view 0 plays the refusal
						// sound.
						if (calibrationX != 0){
							calibrationX = 0;
							if (clickSound != 0 && soundOn){
								soundPool.play(clickSound, clickVolume, clickVolume, 0, 0, 1.5f);
							}
						} else {
							if (error != 0 && soundOn){
								soundPool.play(error, errorVolume, errorVolume, 0, 0, 1f);
							}
						}						
					}
					//Detect touch on upper view 1 button
					if (xTmp > button5X && xTmp < button5X + rmsWidth && yTmp > button5Y && yTmp < button5Y + rmsHeight){
						if (calibrationX != 1){
							calibrationX = 1;
							if (clickSound != 0 && soundOn){
								soundPool.play(clickSound, clickVolume, clickVolume, 0, 0, 1.5f);
							}
						} else {
							if (error != 0 && soundOn){
								soundPool.play(error, errorVolume, errorVolume, 0, 0, 1f);
							}
						}						
					}
					//Detect touch on reset
					if (xTmp > flashCX && xTmp < flashCX + spinnerWidth3 && yTmp > flashCY && yTmp < flashCY + spinnerHeight3){
						// Flags the reset button flash and clears all measurement state at once.
						flashStartC = System.currentTimeMillis();
						flashActiveC = true;
						if (clickSound != 0 && soundOn){
							soundPool.play(clickSound, clickVolume, clickVolume, 0, 0, 1.5f);
						}
						resetMeasurement();
					}
					//Detect touch on pause
					if (xTmp > dcButtonX && xTmp < dcButtonX + pauseWidth && yTmp > dcButtonY && yTmp < dcButtonY + pauseHeight){
						// Pause toggles. For example, pausing at 10000 ms and resuming at 13500 ms
						// adds 3500 to pausedDuration.
						frozen = !frozen;
						if (clickSound != 0 && soundOn){
							soundPool.play(clickSound, clickVolume, clickVolume, 0, 0, 1.5f);
						}
						if (frozen){
							pauseStartMillis = System.currentTimeMillis();
						} else {
							pausedDuration += (System.currentTimeMillis() - pauseStartMillis);
						}
					}
					//Detect touch on down arrow
					if (xTmp > freqDownX && xTmp < freqDownX + leftWidth && yTmp > freqDownY && yTmp < freqDownY + leftHeight &&
						freqIndex > 0){
						// The tap counts only when freqIndex is above 0. From index 7, it moves to
						// 6 and currentRangeNanos becomes 20000000.
						downFreqFlashStart = System.currentTimeMillis();
						downFreqFlashActive = true;
						freqIndex--;
						currentRangeNanos = frequencyPeriods[freqIndex];
						if (clickSound != 0 && soundOn){
							soundPool.play(clickSound, clickVolume, clickVolume, 0, 0, 1.5f);
						}
					}
					//Detect touch on up arrow
					if (xTmp > freqUpX && xTmp < freqUpX + rightWidth && yTmp > freqUpY && yTmp < freqUpY + rightHeight &&
						freqIndex < 11){
						// The tap counts only when freqIndex is below 11. From index 7, it moves
						// to 8 and currentRangeNanos becomes 5000000.
						upFreqFlashStart = System.currentTimeMillis();
						upFreqFlashActive = true;
						freqIndex++;
						currentRangeNanos = frequencyPeriods[freqIndex];
						if (clickSound != 0 && soundOn){
							soundPool.play(clickSound, clickVolume, clickVolume, 0, 0, 1.5f);
						}
					}
					//Detect touch mode 1
					if (xTmp > modeBtn1X && xTmp < modeBtn1X + spinnerWidth7 && yTmp > modeBtn1Y && yTmp < modeBtn1Y + spinnerHeight7){
						// Routes later touches to the upper graph. A repeat tap only plays the
						// refusal sound.
						if (index != 0){
							index = 0;
							if (clickSound != 0 && soundOn){
								soundPool.play(clickSound, clickVolume, clickVolume, 0, 0, 1.5f);
							}
						} else {
							if (error != 0 && soundOn){
								soundPool.play(error, errorVolume, errorVolume, 0, 0, 1f);
							}
						}						
					}
					//Detect touch mode 2
					if (xTmp > modeBtn2X && xTmp < modeBtn2X + modeBtn2Width && yTmp > modeBtn2Y && yTmp < modeBtn2Y + modeBtn2Height){
						// Routes later touches to the lower plot and its legend.
						if (index != 1){
							index = 1;
							if (clickSound != 0 && soundOn){
								soundPool.play(clickSound, clickVolume, clickVolume, 0, 0, 1.5f);
							}
						} else {
							if (error != 0 && soundOn){
								soundPool.play(error, errorVolume, errorVolume, 0, 0, 1f);
							}
						}						
					}
					//Checkboxes
					if (calibrationX == 1){ //Markers area checkboxes
						// Each checkbox flips its trace flag on every tap, with no refusal case.
						if (xTmp > traceToggleX1 && xTmp < traceToggleX1 + traceToggleWidth && yTmp > traceToggleY && yTmp < traceToggleY + traceToggleHeight + traceTogglePad){
							showTrace1 =! showTrace1;
							if (clickSound != 0 && soundOn){
								soundPool.play(clickSound, clickVolume, clickVolume, 0, 0, 1.5f);
							}
						}
						if (xTmp > traceToggleX2 && xTmp < traceToggleX2 + traceToggleWidth && yTmp > traceToggleY && yTmp < traceToggleY + traceToggleHeight + traceTogglePad){
							showTrace2 =! showTrace2;
							if (clickSound != 0 && soundOn){
								soundPool.play(clickSound, clickVolume, clickVolume, 0, 0, 1.5f);
							}
						}
						if (xTmp > traceToggleX3 && xTmp < traceToggleX3 + traceToggleWidth && yTmp > traceToggleY && yTmp < traceToggleY + traceToggleHeight + traceTogglePad){
							showTrace3 =! showTrace3;
							if (clickSound != 0 && soundOn){
								soundPool.play(clickSound, clickVolume, clickVolume, 0, 0, 1.5f);
							}
						}
						if (xTmp > traceToggleX4 && xTmp < traceToggleX4 + traceToggleWidth && yTmp > traceToggleY && yTmp < traceToggleY + traceToggleHeight + traceTogglePad){
							showTrace4 =! showTrace4;
							if (clickSound != 0 && soundOn){
								soundPool.play(clickSound, clickVolume, clickVolume, 0, 0, 1.5f);
							}
						}
						if (xTmp > traceToggleX5 && xTmp < traceToggleX5 + traceToggleWidth && yTmp > traceToggleY && yTmp < traceToggleY + traceToggleHeight + traceTogglePad){
							showTrace5 =! showTrace5;
							if (clickSound != 0 && soundOn){
								soundPool.play(clickSound, clickVolume, clickVolume, 0, 0, 1.5f);
							}
						}
					}
					if (index == 0){ //Upper graph checkboxes
						// Upper graph checkboxes respond only while index is 0; otherwise the
						// lower plot legend takes the tap.
						if (xTmp > graphToggleX1 && xTmp < graphToggleX1 + graphToggleWidth && yTmp > graphToggleY && yTmp < graphToggleY + graphToggleHeight + graphTogglePad){
							showGraphTrace1 =! showGraphTrace1;
							if (clickSound != 0 && soundOn){
								soundPool.play(clickSound, clickVolume, clickVolume, 0, 0, 1.5f);
							}
						}
						if (xTmp > graphToggleX2 && xTmp < graphToggleX2 + graphToggleWidth && yTmp > graphToggleY && yTmp < graphToggleY + graphToggleHeight + graphTogglePad){
							showGraphTrace2 =! showGraphTrace2;
							if (clickSound != 0 && soundOn){
								soundPool.play(clickSound, clickVolume, clickVolume, 0, 0, 1.5f);
							}
						}
						if (xTmp > graphToggleX3 && xTmp < graphToggleX3 + graphToggleWidth && yTmp > graphToggleY && yTmp < graphToggleY + graphToggleHeight + graphTogglePad){
							showGraphTrace3 =! showGraphTrace3;
							if (clickSound != 0 && soundOn){
								soundPool.play(clickSound, clickVolume, clickVolume, 0, 0, 1.5f);
							}
						}
						if (xTmp > graphToggleX4 && xTmp < graphToggleX4 + graphToggleWidth && yTmp > graphToggleY && yTmp < graphToggleY + graphToggleHeight + graphTogglePad){
							showGraphTrace4 =! showGraphTrace4;
							if (clickSound != 0 && soundOn){
								soundPool.play(clickSound, clickVolume, clickVolume, 0, 0, 1.5f);
							}
						}
					} else {//Lower plot legend checkboxes
						if (xTmp > legendRowBase1 && xTmp < legendRowBase1 + legendOffset && yTmp > legendTopY2 && yTmp < legendTopY2 + legendSpacing){
							showPlotTrace1 =! showPlotTrace1;
							if (clickSound != 0 && soundOn){
								soundPool.play(clickSound, clickVolume, clickVolume, 0, 0, 1.5f);
							}
						}
						if (xTmp > legendRowBase2 && xTmp < legendRowBase2 + legendOffset && yTmp > legendTopY2 && yTmp < legendTopY2 + legendSpacing){
							showPlotTrace2 =! showPlotTrace2;
							if (clickSound != 0 && soundOn){
								soundPool.play(clickSound, clickVolume, clickVolume, 0, 0, 1.5f);
							}
						}
						if (xTmp > legendRowBase3 && xTmp < legendRowBase3 + legendOffset && yTmp > legendTopY2 && yTmp < legendTopY2 + legendSpacing){
							showPlotTrace3 =! showPlotTrace3;
							if (clickSound != 0 && soundOn){
								soundPool.play(clickSound, clickVolume, clickVolume, 0, 0, 1.5f);
							}
						}
						if (xTmp > legendRowBase4 && xTmp < legendRowBase4 + legendOffset && yTmp > legendTopY2 && yTmp < legendTopY2 + legendSpacing){
							showPlotTrace4 =! showPlotTrace4;
							if (clickSound != 0 && soundOn){
								soundPool.play(clickSound, clickVolume, clickVolume, 0, 0, 1.5f);
							}
						}
						// The fifth legend box is avgBarWidth wide, not legendOffset.
						if (xTmp > legendRowBase5 && xTmp < legendRowBase5 + avgBarWidth && yTmp > legendTopY2 && yTmp < legendTopY2 + legendSpacing){
							showPlotTrace5 =! showPlotTrace5;
							if (clickSound != 0 && soundOn){
								soundPool.play(clickSound, clickVolume, clickVolume, 0, 0, 1.5f);
							}
						}
					}
					break;
				// Each extra finger is cleared first, then offered to the same regions as
				// ACTION_DOWN, with each region taking at most two fingers.
				case MotionEvent.ACTION_POINTER_DOWN:
					pressedPointers[id] = false;
					pointerTracked[id] = false;
					pointerIndex[id] = idx;
					xTmp = event.getX(idx); //x position
					yTmp = event.getY(idx); //y position
					// The count goes up before it is stored, so the first finger gets slot 1 and
					// the second gets slot 2.
					if (calibrationX == 1 && yTmp > markerTopY && yTmp < markerTopY + markerBottomY && 
						xTmp > markerLeftX && xTmp < markerLeftX + markerRightX){
						//Markers area takes up to two fingers
						if (touchCount3 < 2){
							pressedPointers[id] = true;
							pointerTracked[id] = true;
							pointerOnMarkers[id] = true;
							pointerOnLowerPlot[id] = false;
							touchCount3++;
							pointerSlot[id] = touchCount3;
							if (touchCount3 == 1){
								markerStart1X = xTmp; //x position
								markerTouch1X = xTmp; //x position
								markerStart1Y = yTmp; //y position
								markerTouch1Y = yTmp; //y position
							} else {
								markerStart2X = xTmp; //x position
								markerTouch2X = xTmp; //x position
								markerStart2Y = yTmp; //y position
								markerTouch2Y = yTmp; //y position
							}
						} else {
							// A third finger in the markers area stays unpressed and is ignored
							// until it lifts.
							pressedPointers[id] = false;
						}
					}
					// The graph or plot may claim the same pointer after the markers test, and the
					// last claim decides ownership.
					if (index == 0){
						if (yTmp > graphTop && yTmp < graphTop + graphHeight && 
							xTmp > graphLeft && xTmp < graphLeft + graphWidth){
							//Upper graph takes up to two fingers
							if (touchCount < 2){
								pressedPointers[id] = true;
								pointerTracked[id] = true;
								pointerOnMarkers[id] = false;
								pointerOnLowerPlot[id] = false;
								touchCount++;
								pointerSlot[id] = touchCount;
								if (touchCount == 1){
									graphStart1X = xTmp; //x position
									graphTouch1X = xTmp; //x position
									graphStart1Y = yTmp; //y position
									graphTouch1Y = yTmp; //y position
								} else {
									graphStart2X = xTmp; //x position
									graphTouch2X = xTmp; //x position
									graphStart2Y = yTmp; //y position
									graphTouch2Y = yTmp; //y position
								}
							} else {
								pressedPointers[id] = false;
							}
						}
					} else {
						if (yTmp > plotTop && yTmp < plotTop + plotHeight && 
							xTmp > plotLeft && xTmp < plotLeft + plotWidth){
							//Lower plot takes up to two fingers
							if (touchCount2 < 2){
								pressedPointers[id] = true;
								pointerTracked[id] = true;
								pointerOnMarkers[id] = false;
								pointerOnLowerPlot[id] = true;
								touchCount2++;
								pointerSlot[id] = touchCount2;
								if (touchCount2 == 1){
									plotStart1X = xTmp; //x position
									plotTouch1X = xTmp; //x position
									plotStart1Y = yTmp; //y position
									plotTouch1Y = yTmp; //y position
								} else {
									plotStart2X = xTmp; //x position
									plotTouch2X = xTmp; //x position
									plotStart2Y = yTmp; //y position
									plotTouch2Y = yTmp; //y position
								}
							} else {
								pressedPointers[id] = false;
							}
						}
					}
					break;
				// Finger positions are updated in the loop above; here a move only cancels a
				// pending long press.
				case MotionEvent.ACTION_MOVE:
					xTmp = event.getX(idx); //x position
					yTmp = event.getY(idx); //y position
					//Moving cancels the pending long press
					if (helpPending) {
						helpPending = false;
						uiHandler.removeCallbacks(copyValuesRunnable);
					}
					break;
				// A lifted secondary finger ends its region's whole gesture: the view is saved and
				// the region's other fingers are released.
				case MotionEvent.ACTION_POINTER_UP:
					if (helpPending) {
						helpPending = false;
						uiHandler.removeCallbacks(copyValuesRunnable);
					}
					// Pointers already released, or never claimed, need nothing more.
					if (!pressedPointers[id])
						break;
					if (!pointerTracked[id]){
						pressedPointers[id] = false;
						break;
					}
					if (pointerOnMarkers[id]){
						// This was a marker pointer that just lifted
						while (drawing2){
							try{
								Thread.sleep(1);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						// The same save as when a marker finger leaves the area, in the same
						// order.
						autoScale = false;
						if (magMode){
							axisLogMin = dataLogMin;
							axisLogMax = dataLogMax;
						} else {
							linMin2 = dataMin2;
							linMax2 = dataMax2;
						}
						baseWindow2 = visibleSamples2;
						baseOffset2 = scrollOffset2;
						touchCount3 = 0;
						for (int j = 0; j < pressedPointers.length; j++){
							if (!pressedPointers[j])
								continue;
							if (!pointerTracked[j])
								continue;
							if (pointerOnMarkers[j]){
								pressedPointers[j] = false; //Release the other marker pointers
							}
						}
						autoScale = true;
					} else if (pointerOnLowerPlot[id]){
						// This was a lower plot pointer that just lifted
						while (drawing){
							try{
								Thread.sleep(1);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						rangeUpdating = false;
						linMin = yMin;
						linMax = yMax;
						logDecadeMin = logDecadeMinAxis;
						logDecadeMax = logDecadeMaxAxis;
						float fftPanX0 = xMin;
						float fftPanX1 = xMax;
						if (fftUseLog){
							float logFftRange = (float)(Math.log10(fftPanX1) - Math.log10(fftPanX0));
							if (fftPanX0 < 0.00001f){
								fftPanX0 = 0.00001f;
								fftPanX1 = (float)Math.pow(10d, Math.log10(0.00001f) + (double)logFftRange);
							}
							if (fftPanX1 > 10000000f){
								fftPanX1 = 10000000f;
								fftPanX0 = (float)Math.pow(10d, Math.log10(10000000f) - (double)logFftRange);
								if (fftPanX0 < 0.00001f) fftPanX0 = 0.00001f;
							}
						} else {
							float maxFreqLin = (float)(fftSize * binWidth);
							if (fftPanX0 < -(float)dataCount){
								fftPanX1 = fftPanX1 - fftPanX0 + (-(float)dataCount);
								fftPanX0 = -(float)dataCount;
								if (fftPanX1 > maxFreqLin) xMax = maxFreqLin;
							}
							if (fftPanX1 > maxFreqLin){
								fftPanX0 = maxFreqLin - (fftPanX1 - fftPanX0);
								fftPanX1 = maxFreqLin;
								if (fftPanX0 < -(float)dataCount) fftPanX0 = (float)dataCount;
							}
						}
						freqMin = fftPanX0;
						freqMax = fftPanX1;
						touchCount2 = 0;
						for (int j = 0; j < pressedPointers.length; j++){
							if (!pressedPointers[j])
								continue;
							if (!pointerTracked[j])
								continue;
							if (!pointerOnMarkers[j] && pointerOnLowerPlot[j]){
								pressedPointers[j] = false; //Release the other lower plot pointers
							}
						}
						rangeUpdating = true;
					} else {
						// This was an upper graph pointer that just lifted
						while (drawing3){
							try{
								Thread.sleep(1);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						drawEnabled = false;
						dataMin = minValue;
						dataMax = maxValue;
						baseWindow = visibleSamples;
						baseOffset = scrollOffset;
						touchCount = 0;
						for (int j = 0; j < pressedPointers.length; j++){
							if (!pressedPointers[j])
								continue;
							if (!pointerTracked[j])
								continue;
							if (!pointerOnMarkers[j] && !pointerOnLowerPlot[j]){
								pressedPointers[j] = false; //Release the other upper graph pointers
							}
						}
						drawEnabled = true;
						
					}
					// The lifted pointer's own slot is cleared last, after the release loop.
					pressedPointers[id] = false;
					break;
				// The last finger lifting runs the same save as ACTION_POINTER_UP.
				case MotionEvent.ACTION_UP:
					if (helpPending) {
						helpPending = false;
						uiHandler.removeCallbacks(copyValuesRunnable);
					}
					if (!pressedPointers[id])
						break;
					if (!pointerTracked[id]){
						pressedPointers[id] = false;
						break;
					}
					if (pointerOnMarkers[id]){
						// This was a marker pointer that just lifted
						while (drawing2){
							try{
								Thread.sleep(1);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						autoScale = false;
						if (magMode){
							axisLogMin = dataLogMin;
							axisLogMax = dataLogMax;
						} else {
							linMin2 = dataMin2;
							linMax2 = dataMax2;
						}
						baseWindow2 = visibleSamples2;
						baseOffset2 = scrollOffset2;
						touchCount3 = 0;
						for (int j = 0; j < pressedPointers.length; j++){
							if (!pressedPointers[j])
								continue;
							if (!pointerTracked[j])
								continue;
							if (pointerOnMarkers[j]){
								pressedPointers[j] = false; //Release the other marker pointers
							}
						}
						autoScale = true;
					} else if (pointerOnLowerPlot[id]){
						// This was a lower plot pointer that just lifted
						while (drawing){
							try{
								Thread.sleep(1);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						rangeUpdating = false;
						linMin = yMin;
						linMax = yMax;
						logDecadeMin = logDecadeMinAxis;
						logDecadeMax = logDecadeMaxAxis;
						float fftPanX0 = xMin;
						float fftPanX1 = xMax;
						if (fftUseLog){
							float logFftRange = (float)(Math.log10(fftPanX1) - Math.log10(fftPanX0));
							if (fftPanX0 < 0.00001f){
								fftPanX0 = 0.00001f;
								fftPanX1 = (float)Math.pow(10d, Math.log10(0.00001f) + (double)logFftRange);
							}
							if (fftPanX1 > 10000000f){
								fftPanX1 = 10000000f;
								fftPanX0 = (float)Math.pow(10d, Math.log10(10000000f) - (double)logFftRange);
								if (fftPanX0 < 0.00001f) fftPanX0 = 0.00001f;
							}
						} else {
							float maxFreqLin = (float)(fftSize * binWidth);
							if (fftPanX0 < -(float)dataCount){
								fftPanX1 = fftPanX1 - fftPanX0 + (-(float)dataCount);
								fftPanX0 = -(float)dataCount;
								if (fftPanX1 > maxFreqLin) xMax = maxFreqLin;
							}
							if (fftPanX1 > maxFreqLin){
								fftPanX0 = maxFreqLin - (fftPanX1 - fftPanX0);
								fftPanX1 = maxFreqLin;
								if (fftPanX0 < -(float)dataCount) fftPanX0 = (float)dataCount;
							}
						}
						freqMin = fftPanX0;
						freqMax = fftPanX1;
						touchCount2 = 0;
						for (int j = 0; j < pressedPointers.length; j++){
							if (!pressedPointers[j])
								continue;
							if (!pointerTracked[j])
								continue;
							if (!pointerOnMarkers[j] && pointerOnLowerPlot[j]){
								pressedPointers[j] = false; //Release the other lower plot pointers
							}
						}
						rangeUpdating = true;
					} else {
						// This was an upper graph pointer that just lifted
						while (drawing3){
							try{
								Thread.sleep(1);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						drawEnabled = false;
						dataMin = minValue;
						dataMax = maxValue;
						baseWindow = visibleSamples;
						baseOffset = scrollOffset;
						touchCount = 0;
						for (int j = 0; j < pressedPointers.length; j++){
							if (!pressedPointers[j])
								continue;
							if (!pointerTracked[j])
								continue;
							if (!pointerOnMarkers[j] && !pointerOnLowerPlot[j]){
								pressedPointers[j] = false; //Release the other upper graph pointers
							}
						}
						drawEnabled = true;
					}
					pressedPointers[id] = false;
					break;
				// Cancel clears all three counts and every tracked pointer without saving any
				// region's view.
				case MotionEvent.ACTION_CANCEL:
					if (helpPending) {
						helpPending = false;
						uiHandler.removeCallbacks(copyValuesRunnable);
					}
					if (!pressedPointers[id])
						break;
					if (!pointerTracked[id]){
						pressedPointers[id] = false;
						break;
					}
					touchCount = 0;
					touchCount3 = 0;
					touchCount2 = 0;
					for (int j = 0; j < pressedPointers.length; j++){
							if (!pressedPointers[j])
								continue;
							if (!pointerTracked[j])
								continue;
						pressedPointers[j] = false;
					}
					pressedPointers[id] = false;
					break;
				default:
					break;
			}
		}
		// Returning true consumes the event even when the guard skipped it, so every later event
		// of the gesture still arrives.
		return true;
	}

	// ====================== RESET ======================
	private void resetMeasurement(){
		// Starts a fresh measurement. The start time and pause mark are both set to now, all
		// counters, sums and block sums go back to zero, min/max values go back to their starting
		// values, and then the sample arrays are cleared.
		pauseStartMillis = startTimeMs = System.currentTimeMillis();
		pausedDuration = 0;
		sampleCount5 = 0;
		averageCount = 0;
		sampleCount2 = 0;
		lastUpdateTime = 0;
		// writeIndex restarts at 0 and initialized is cleared, so the next samples begin from the
		// first buffer position.
		initialized = false;
		writeIndex = 0;
		elapsedSec = 0f;
		logIndex = 0;
		logCount = 0;
		decimationCount = 0;
		blockSumMagnitude = 0f;
		blockSumX = 0f;
		blockSumY = 0f;
		blockSumZ = 0f;
		blockSumAux1 = 0f;
		blockSumAux2 = 0f;
		blockSumAux3 = 0f;
		blockSumAux4 = 0f;

		// Each max starts at -1 and each min at 100000, the same values the fields are declared
		// with.
		dcMax = -1f;
		dcMin = 100000f;
		sumMagnitude = 0f;
		maxAux4 = -1f;
		minAux4 = 100000f;
		averageValue = 0f;
		maxAux1 = -1f;
		minAux1 = 100000f;
		avgAux1 = 0f;
		maxAux2 = -1f;
		minAux2 = 100000f;
		avgAux2 = 0f;
		maxAux3 = -1f;
		minAux3 = 100000f;
		avgAux3 = 0f;
		sumX = 0f;
		sumY = 0f;
		sumZ = 0f;
		sumAux1 = 0f;
		sumAux2 = 0f;
		sumAux3 = 0f;
		sumAux4 = 0f;
		sampleCount4 = 0;
		spectrumReady = false;
		// Runs after the counters are cleared, so sampleRows and averageCount end at 0 whatever
		// their value before.
		clearSampleBuffers();
	}

	/**
	 * Zeroes the row and average counters and entries 0 to dataCount of all eight sample and
	 * average arrays.
	 */
	private void clearSampleBuffers(){
		int i;
		sampleRows = 0;
		averageCount = 0;
		// The bound is inclusive, so dataCount + 1 entries are zeroed. dataCount must be at most
		// 2048 to stay inside the 2049-entry averaging arrays.
		for (i=0; i <= dataCount;i++) {
			bufferZ[i] = 0f;
			bufferX[i] = 0f;
			bufferY[i] = 0f;
			bufferW[i] = 0f;
			averageZ[i] = 0f;
			averageX[i] = 0f;
			averageY[i] = 0f;
			averageW[i] = 0f;
		}
	}
}
