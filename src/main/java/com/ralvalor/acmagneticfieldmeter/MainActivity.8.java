/*
 * Turns magnetometer events into two sets of results. Each event is first rotated to the display
 * orientation. It then feeds 10 ms windows of mean field and RMS deviation, which are kept in
 * 550-slot rings. Unless paused, the event is also integrated over time into fixed 20 ms blocks.
 * recordSample scales each block average, optionally smooths it, and stores it with its magnitude
 * and elapsed seconds in 10000-slot history rings. A slow DC estimate is always tracked and is
 * subtracted when acCoupling is set. All of this is state carried in fields across calls, so
 * events are expected in increasing timestamp order. startWorker runs a separate loading sequence
 * on its own thread.
 */
package com.ralvalor.acmagneticfieldmeter;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.View;

public class MainActivity extends Activity implements SensorEventListener, View.OnTouchListener {

	static boolean flagD;
	static boolean calibrating;
	static int selectedIndex = -1;
	static boolean active2;

    SensorManager sensorManager;
    float sensorMaxRange;
    long startTimeMillis;
    long nextUpdateNanos;
    float avgFieldX;
    float avgFieldY;
    float avgFieldZ;
    // Sums of squared deviations from the filtered field, per display window
    float sumSqX;
    float sumSqY;
    float sumSqZ;
    float sumSqTotal;
    long firstTimestamp;
    long lastBlockTime;
    int sampleLength;
    long nextBlockStart;
    long prevBlockTime;
    // Time integrals of the field over the current block
    double aInt2;
    double aInt3;
    double aInt4;
    long lastEventTimestamp;
    float magnitude;
    long sampleTime;
    Thread workerThread;
    float accelX;
    float accelY;
    float accelZ;
    long lastSampleTimestamp;
    float prevAccelX;
    float prevAccelY;
    float prevAccelZ;
    long prevSampleTimeNanos;
    long firstEventMillis;
    long firstNanos;
    int displayRotation;
    Sensor magneticSensor;
	/**
	 * Counts every event since start; together with firstNanos it gives the mean event interval
	 * for the Nyquist estimate.
	 */
	long eventCount = 0L;
	boolean magnetometerFound = false;
    long sampleCount = 0L;
    /**
     * Keeps this starting value until more than ten events have arrived.
     */
    float nyquistFrequency = 10000.0F;
    float displayCenter = 0.0F;
    float displayedValueCopy = 0.0F;
    boolean displayAxisChanged = false;
    float dcRms = 0.0F;
    float distanceY = 0.0F;
    boolean windowStarted = false;
    /**
     * Per-window result rings: ytar1 to ytar3 hold the means, ytar4 to ytar6 the per-axis RMS
     * deviations, ytar7 the total RMS, and timesTar the wall-clock milliseconds; yc is the next
     * slot and wraps at 550.
     */
    float[] ytar1 = new float[550];
    float[] ytar2 = new float[550];
    float[] ytar3 = new float[550];
    float[] ytar4 = new float[550];
    float[] ytar5 = new float[550];
    float[] ytar6 = new float[550];
    float[] ytar7 = new float[550];
	long[] timesTar = new long[550];
    int yc = 0;
    long samplePeriodNanos = 10000000L; // display window period 10 ms
    int windowSampleCount = 0;
    /**
     * Starting at -1 makes the first interval huge, so the first filter weight is clamped to 0.25.
     */
    long lastDtTimestamp = -1L;          // timestamp from previous sample used to compute dt
    boolean smoothing = false;
    boolean acCoupling = true;
    long samplingCount4 = 0L;
    float sampleX = 0.0F;
    float sampleY = 0.0F;
    float sampleZ = 0.0F;
    boolean initialized = false;
    float filteredX = 0.0F;
    float filteredY = 0.0F;
    float filteredZ = 0.0F;
    // Slowly tracked DC level, removed when AC coupling is on
    float gravityX = 0.0F;
    float gravityY = 0.0F;
    float gravityZ = 0.0F;
    float lastX = 0.0F;
    float lastY = 0.0F;
    float lastZ = 0.0F;
    float lastMagnitude = 0.0F;
    /**
     * History rings of scaled block results, all written at index ix, which wraps at 10000.
     */
    float[] historyX = new float[10000];
    float[] historyY = new float[10000];
    float[] historyZ = new float[10000];
    float[] historyMagnitude = new float[10000];
    float[] historyTime = new float[10000];
    int ix = 0;
    /**
     * Unscaled block averages, kept in a ring of 100 so recordSample can smooth over the latest
     * five.
     */
    float[] samplesXV = new float[100];
    float[] samplesYV = new float[100];
    float[] samplesZV = new float[100];
    int samplesPtr = 0;
    Boolean loadComplete = false;
    int loadFrame = 0;
    int blockPeriodNanos = 20000000; // block length 20 ms
    boolean paused = false;
    boolean resetPending = false;

	@Override
	public void onSensorChanged(SensorEvent event) {
		float rawX = event.values[0];
		float rawY = event.values[1];
		float rawZ = event.values[2];
		long ts = event.timestamp;

		// Estimate the Nyquist frequency from the mean event interval
		if (eventCount == 0L) {
			firstEventMillis = System.currentTimeMillis();
			firstNanos = ts;
		}
		eventCount += 1L;
		if (eventCount > 10L) {
			// For example, with 20 events spanning 0.19 s the mean interval is 1.9e8 / 20 * 1e-9 =
			// 0.0095 s, giving about 52.6 Hz.
			nyquistFrequency = 0.5F / ((float) (ts - firstNanos) / eventCount * 1e-09F);
		}
		
		// Map sensor axes to the display rotation
		float adjX, adjY;
		// Only 90, 180 and 270 rotate the axes; any other value, including 0, leaves them
		// unchanged, and z is never remapped.
		if (this.displayRotation == 90) {
			adjX = -rawY;
			adjY = rawX;
		} else if (this.displayRotation == 180) {
			adjX = -rawX;
			adjY = -rawY;
		} else if (this.displayRotation == 270) {
			adjX = rawY;
			adjY = -rawX;
		} else {
			adjX = rawX;
			adjY = rawY;
		}
		
		// Handle reset trigger
		if (resetPending) {
			// Restarts the block schedule at this event and drops partial integrals; sampleLength
			// keeps its current value.
			accelX = adjX; prevAccelX = adjX;
			accelY = adjY; prevAccelY = adjY;
			accelZ = rawZ; prevAccelZ = rawZ;
			lastSampleTimestamp = ts;
			prevSampleTimeNanos = ts;
			aInt4 = 0.0; aInt3 = 0.0; aInt2 = 0.0;
			nextBlockStart = ts;
			prevBlockTime = nextBlockStart;
			nextBlockStart += (long) sampleLength;
			resetPending = false;
		}
		
		// Track mean and RMS statistics for amplitude display
		avgFieldX += adjX;
		avgFieldY += adjY;
		avgFieldZ += rawZ;
		windowSampleCount++;
		
		// Deviation from the low-pass value left by the previous event, scaled by 0.01 like the
		// window means.
		float err = (adjX - filteredX) * 0.01f;
		float eyy = (adjY - filteredY) * 0.01f;
		float ezz = (rawZ - filteredZ) * 0.01f;
		float exx2 = err * err;
		float eyy2 = eyy * eyy;
		float ezz2 = ezz * ezz;
		float magErr = (float) Math.sqrt(exx2 + eyy2 + ezz2);
		sumSqX += exx2;
		sumSqY += eyy2;
		sumSqZ += ezz2;
		sumSqTotal += magErr * magErr;
		
		// nextUpdateNanos starts at 0, so the very first event closes a one-sample window;
		// windowSampleCount is at least 1 here, so the divisions are defined.
		if (ts > nextUpdateNanos) {
			avgFieldX = avgFieldX * 0.01f / windowSampleCount;
			avgFieldY = avgFieldY * 0.01f / windowSampleCount;
			avgFieldZ = avgFieldZ * 0.01f / windowSampleCount;
			
			float rmsX2 = (float) Math.sqrt(sumSqX / windowSampleCount);
			float rmsY2 = (float) Math.sqrt(sumSqY / windowSampleCount);
			float rmsZ2 = (float) Math.sqrt(sumSqZ / windowSampleCount);
			float totalRms = (float) Math.sqrt(sumSqTotal / windowSampleCount);
			
			ytar1[yc] = avgFieldX;
			ytar2[yc] = avgFieldY;
			ytar3[yc] = avgFieldZ;
			ytar4[yc] = rmsX2;
			ytar5[yc] = rmsY2;
			ytar6[yc] = rmsZ2;
			ytar7[yc] = totalRms;
			timesTar[yc] = System.currentTimeMillis();
			yc++;
			if (yc >= 550) {
				yc = 0;
			}
			
			// Initialize display window on first sample
			if (!windowStarted) {
				startTimeMillis = System.currentTimeMillis();
				windowStarted = true;
				displayAxisChanged = true;
				displayedValueCopy = 0.0F;
				displayCenter = 0.0F;
				dcRms = 0.0F;
				distanceY = 0.0F;
			}
			
			// The next window closes on the first event more than 10 ms later, so how many samples
			// a window holds depends on event spacing.
			nextUpdateNanos = samplePeriodNanos + ts;
			
			avgFieldX = 0.0F;
			avgFieldY = 0.0F;
			avgFieldZ = 0.0F;
			sumSqX = 0.0F;
			sumSqY = 0.0F;
			sumSqZ = 0.0F;
			sumSqTotal = 0.0F;
			windowSampleCount = 0;
		}
		
		// Low-pass filter whose weight follows the time since the previous event
		long dtNs = ts - lastDtTimestamp;
		lastDtTimestamp = ts; // update for next sample

		// The weight grows with the gap, e.g. a 10 ms gap (1e7 ns) gives 0.05; gaps of 50 ms or
		// more are capped at 0.25, and negative gaps give 0.
		float alpha = dtNs * 5e-09F;
		if (alpha > 0.25F) {
			alpha = 0.25F;
		}
		if (alpha < 0.0F) {
			alpha = 0.0F;
		}
		float keep = 1.0F - alpha;
		filteredX = filteredX * keep + alpha * adjX;
		filteredY = filteredY * keep + alpha * adjY;
		filteredZ = filteredZ * keep + alpha * rawZ;

		// Apply AC coupling only if enabled
		float displayX, displayY, displayZ;
		// The DC estimate subtracted here is the one from before this event; it starts at zero and
		// moves only 0.5% per event, so early output is close to raw.
		if (acCoupling) {
			displayX = adjX - gravityX;
			displayY = adjY - gravityY;
			displayZ = rawZ - gravityZ;
		} else {
			displayX = adjX;
			displayY = adjY;
			displayZ = rawZ;
		}
		
		// Update DC estimate slowly (always, for smooth transitions)
		gravityX = gravityX * 0.995F + adjX * 0.005F;
		gravityY = gravityY * 0.995F + adjY * 0.005F;
		gravityZ = gravityZ * 0.995F + rawZ * 0.005F;

		if (!paused) {
			if (!initialized) {
				firstTimestamp = ts;
				lastBlockTime = ts;
				lastEventTimestamp = ts;

				initialized = true;
				// Start with full 20ms sample length
				sampleLength = blockPeriodNanos;

				accelX = displayX; prevAccelX = displayX;
				accelY = displayY; prevAccelY = displayY;
				accelZ = displayZ; prevAccelZ = displayZ;

				lastSampleTimestamp = ts;
				prevSampleTimeNanos = ts;

				// Reset integrals
				aInt4 = 0.0; aInt3 = 0.0; aInt2 = 0.0;

				// Start block 1 immediately
				nextBlockStart = firstTimestamp;
				prevBlockTime = nextBlockStart;
				nextBlockStart += (long) sampleLength;

				samplingCount4 = 0L;
				sampleCount = 0L;
			}

			long sampleTimeNanos4 = ts - lastSampleTimestamp;
			// If a block boundary passed after the previous event, integrate only from that
			// boundary, because the part before it was already credited to the new block through
			// e2.
			long sampleTimeNanos5 = (prevBlockTime > lastSampleTimestamp) ? (ts - prevBlockTime) : sampleTimeNanos4;

			// accumulate the time integral of the field since the previous event
			float dtF = sampleTimeNanos5;
			double dx = displayX * dtF;
			double dy = displayY * dtF;
			double dz = dtF * displayZ;
			aInt2 += dx;
			aInt3 += dy;
			aInt4 += dz;

			// intervalEnd check
			if (ts >= nextBlockStart) {
				// Check if multiple blocks crossed (e.g., if sensor paused/lagged)
				int blocksCrossed = (int) Math.floor((ts - prevBlockTime) / sampleLength);

				if (blocksCrossed > 1) {
					// Multiple blocks crossed - emit the previous value at each block boundary
					sampleX = accelX;
					sampleY = accelY;
					sampleZ = accelZ;
					sampleTime = nextBlockStart;
					recordSample();

					prevBlockTime = nextBlockStart;
					nextBlockStart += (long) sampleLength;

					// Emit additional blocks
					for (int i = 1; i < blocksCrossed; i++) {
						sampleX = accelX;
						sampleY = accelY;
						sampleZ = accelZ;
						sampleTime = nextBlockStart;
						recordSample();

						prevBlockTime = nextBlockStart;
						nextBlockStart += (long) sampleLength;
					}

					// Adjust next block to be a full block length
					nextBlockStart = nextBlockStart - sampleLength + blockPeriodNanos;
					sampleLength = blockPeriodNanos;
				} else {
					// Normal case: single block ending
					// remove previous accumulation
					aInt2 -= dx;
					aInt3 -= dy;
					aInt4 -= dz;

					long e1 = nextBlockStart - lastSampleTimestamp;

					// account for e1 at current sample value
					aInt2 += displayX * e1;
					aInt3 += displayY * e1;
					aInt4 += e1 * displayZ;

					// finalize averaged value for this block
					sampleX = (float) (aInt2 / (float) sampleLength);
					sampleY = (float) (aInt3 / (float) sampleLength);
					sampleZ = (float) (aInt4 / (float) sampleLength);
					sampleTime = nextBlockStart;

					recordSample();

					prevBlockTime = nextBlockStart;
					sampleLength = blockPeriodNanos;
					nextBlockStart += (long) sampleLength;
				}

				// reset integrals then account for e2 under the new sample value
				aInt4 = 0.0;
				aInt3 = 0.0;
				aInt2 = 0.0;

				long e2 = ts - prevBlockTime;
				aInt2 += displayX * e2;
				aInt3 += displayY * e2;
				aInt4 += e2 * displayZ;

				lastBlockTime = ts;
			}

			// advance history
			prevAccelX = accelX;
			prevAccelY = accelY;
			prevAccelZ = accelZ;
			prevSampleTimeNanos = lastSampleTimestamp;
			accelX = displayX;
			accelY = displayY;
			accelZ = displayZ;
			lastSampleTimestamp = ts;
		} else {
			// While paused, shift all block timestamps by the elapsed time
			if (!initialized) {
				lastEventTimestamp = ts;
			}
			// Moves every block timestamp forward by the paused time, so sampling resumes without
			// treating the pause as elapsed blocks; before initialization dt2 is 0.
			long dt2 = ts - lastEventTimestamp;
			lastBlockTime += dt2;
			prevBlockTime += dt2;
			nextBlockStart += dt2;
			lastSampleTimestamp += dt2;
			prevSampleTimeNanos += dt2;
		}
		lastEventTimestamp = ts;
	}

	// Helper to record a completed block sample.
	private void recordSample() {
		// Stores the unscaled value first, so smoothing below always works on unscaled block
		// averages.
		samplesXV[samplesPtr] = sampleX;
		samplesYV[samplesPtr] = sampleY;
		samplesZV[samplesPtr] = sampleZ;
		samplesPtr++;
		if (samplesPtr >= 100) {
			samplesPtr = 0;
		}
		
		// Optional weighted average over the last five blocks
		if (smoothing && samplingCount4 > 4L) {
			sampleX = 0.0f;
			sampleY = 0.0f;
			sampleZ = 0.0f;
			int o = samplesPtr;
			for (int i3 = 0; i3 < 5; i3++) {
				o--;
				if (o < 0) o = 99;
				sampleX += samplesXV[o] * (5 - i3);
				sampleY += samplesYV[o] * (5 - i3);
				sampleZ += samplesZV[o] * (5 - i3);
			}
			// Normalize smoothed values
			sampleX /= 15;
			sampleY /= 15;
			sampleZ /= 15;
		}
		// Scaling comes after smoothing, so the ring keeps unscaled values while outputs and
		// history are scaled.
		sampleX *= 0.01f;
		sampleY *= 0.01f;
		sampleZ *= 0.01f;

		// Magnitude based on (possibly smoothed) components
		magnitude = (float) Math.sqrt(sampleX * sampleX + sampleY * sampleY + sampleZ * sampleZ);
		
		float sample2 = sampleX;
		float sample3 = sampleY;
		float sample4 = sampleZ;
		float magT = magnitude;

		historyX[ix] = sample2;
		historyY[ix] = sample3;
		historyZ[ix] = sample4;
		historyMagnitude[ix] = magT;

		if (this.initialized) {
			// Seconds since the first unpaused event, e.g. a boundary 1.5e9 ns after
			// firstTimestamp is stored as 1.5.
			float t = (sampleTime - firstTimestamp) * 1e-9f;
			historyTime[ix] = t;
		} else {
			historyTime[ix] = 0.0f;
		}

		// Advance storage pointer
		ix++;
		if (ix >= 10000) ix = 0;

		lastX = sample2;
		lastY = sample3;
		lastZ = sample4;
		lastMagnitude = magT;

		samplingCount4++;
		sampleCount++;
	}
	
	private void startWorker() {
		workerThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// loadFrame goes to 1, 2 and 3 before each step, and loadComplete is set only
				// after the last step returns; if a step throws, loadComplete stays false.
				loadFrame++;
				layoutViews();
				loadFrame++;
				initPaints();
				loadFrame++;
				loadBitmaps();
				loadComplete = true;
			}
		});
        workerThread.start();
	}
}
