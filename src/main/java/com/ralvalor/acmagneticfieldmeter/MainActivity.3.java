/*
 * Turns the latest magnetometer samples into magnitude spectra for the X, Y and Z axes and the
 * total field, keeps a running average of each, locates peaks with parabolic interpolation, and
 * offers a save dialog for graph data. fillFftBuffers copies the newest fftSize samples from the
 * 10000-slot ring buffers into the real and imaginary arrays. computeSpectrum then calls fft() and
 * derives magnitudes, peak bins, interpolated peak frequencies, averages and min/max ranges,
 * setting spectrumReady last. All state lives in shared instance fields, so fillFftBuffers must
 * run before computeSpectrum, and dataCount may not exceed 2048 because the average arrays hold
 * 2049 entries. The save dialogs write no file themselves; they record fileName and raise
 * pendingClear, pendingTime or fftMode according to the graph type.
 */
package com.ralvalor.acmagneticfieldmeter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.hardware.SensorEventListener;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

public class MainActivity extends Activity implements SensorEventListener, View.OnTouchListener {
	static boolean globalFlag;
	static boolean canSample;
	static FrameLayout frameLayout;
	static boolean globalSetting;
	boolean active = true; // Initial value for active is true
	boolean paused = false;
	boolean sensorReady = true;
	int fileCount = 0;

	boolean pendingClear = false, pendingTime = false, fftMode = false;
	File dataDir = new File(Environment.getExternalStorageDirectory() + "/keuwlsoft");
	String fileName = "";
	Paint paint;

	int sampleCount = 0;
	int peakBinX, peakBinY, peakBinZ, peakBinTotal;
	float maxRawMagX, minRawMagX, maxAvgMagX, minAvgMagX;
	float maxRawMagY, minRawMagY, maxAvgMagY, minAvgMagY;
	float maxRawMagZ, minRawMagZ, maxAvgMagZ, minAvgMagZ;
	float maxRawMagTotal, minRawMagTotal, maxAvgMagTotal, minAvgMagTotal;
	int fftSize = 512, dataCount;
	double parabolicPeakValue, binWidth = 0;
	/**
	 * Magnitude spectra written by computeSpectrum, with a crossed axis mapping: bufferZ holds X,
	 * bufferX holds Y, bufferY holds Z and bufferW holds the total-field channel.
	 */
	float bufferZ[] = new float[4096], bufferX[] = new float[4096], bufferY[] = new float[4096],
			bufferW[] = new float[4096];
	/**
	 * Per-channel FFT arrays; fillFftBuffers writes time samples with zero imaginary parts, and
	 * computeSpectrum reads magnitudes from them after fft().
	 */
	double realX[] = new double[4096], imagX[] = new double[4096], realY[] = new double[4096],
			imagY[] = new double[4096], realZ[] = new double[4096], imagZ[] = new double[4096],
			realMag[] = new double[4096], imagMag[] = new double[4096];
	int peakAvgBinX = 0, peakAvgBinY = 0, peakAvgBinZ = 0, peakAvgBinTotal = 0;
	boolean spectrumReady = false;
	boolean markXAvgFlag = false, markXFlag = false, markYFlag = false, markWFlag = false,
			markZAvgFlag = false, axisValid = false, markYPeakFlag = false, markWPeakFlag = false;
	double markZAvgX = 0, markXAvgX = 0, markYAvgX = 0, markWAvgX = 0;
	double markZAvgY = 0, markXAvgY = 0, markYAvgY = 0, markWAvgY = 0;
	double avgPeakShiftX = 0, avgPeakShiftY = 0, avgPeakShiftZ = 0, avgPeakShiftTotal = 0;
	double avgPeakMagX = 0, avgPeakMagY = 0, avgPeakMagZ = 0, avgPeakMagTotal = 0;
	int averageCount = 0;
	/**
	 * Running means of the magnitude spectra, with the same crossed mapping as bufferZ..bufferW;
	 * computeSpectrum reads bins 0..dataCount, so dataCount must stay at or below 2048.
	 */
	float[] averageZ = new float[2048 + 1];
	float[] averageX = new float[2048 + 1];
	float[] averageY = new float[2048 + 1];
	float[] averageW = new float[2048 + 1];
	long totalSamples = 0;
	/**
	 * Raw sample rings of 10000 slots per channel; fillFftBuffers treats writeIndex as the slot
	 * after the newest sample and totalSamples as how many samples are available.
	 */
	float bufferY2[] = new float[10000], bufferZ2[] = new float[10000], bufferTotal[] = new float[10000],
			bufferX2[] = new float[10000];
	int writeIndex = 0;
	int id = 0;

	private void computeSpectrum() {
		fft();
		float peakMagX, peakMagY, peakMagZ, peakMagTotal;
		// Each peak is seeded with the DC bin, and the strict > below keeps the lowest bin on
		// ties.
		peakMagX = (float) Math.sqrt(realX[0] * realX[0] + imagX[0] * imagX[0]);
		peakMagY = (float) Math.sqrt(realY[0] * realY[0] + imagY[0] * imagY[0]);
		peakMagZ = (float) Math.sqrt(realZ[0] * realZ[0] + imagZ[0] * imagZ[0]);
		peakMagTotal = (float) Math.sqrt(realMag[0] * realMag[0] + imagMag[0] * imagMag[0]);
		peakBinX = 0;
		peakBinY = 0;
		peakBinZ = 0;
		peakBinTotal = 0;
		for (int i = 0; i <= dataCount; i++) {
			double real = realX[i];
			double imag = imagX[i];
			double mag = Math.sqrt(real * real + imag * imag);
			bufferZ[i] = (float) mag;
			if (mag > peakMagX) {
				peakMagX = bufferZ[i];
				peakBinX = i;
			}
			real = realY[i];
			imag = imagY[i];
			mag = Math.sqrt(real * real + imag * imag);
			bufferX[i] = (float) mag;
			if (mag > peakMagY) {
				peakMagY = bufferX[i];
				peakBinY = i;
			}
			real = realZ[i];
			imag = imagZ[i];
			mag = Math.sqrt(real * real + imag * imag);
			bufferY[i] = (float) mag;
			if (mag > peakMagZ) {
				peakMagZ = bufferY[i];
				peakBinZ = i;
			}
			real = realMag[i];
			imag = imagMag[i];
			mag = Math.sqrt(real * real + imag * imag);
			bufferW[i] = (float) mag;
			if (mag > peakMagTotal) {
				peakMagTotal = bufferW[i];
				peakBinTotal = i;
			}
		}
		// If the peak is at DC, skip the falling edge and search for the highest bin after it
		if (peakBinX == 0) {
			// Walks down the slope from DC: while bins keep falling the running value follows
			// them, and the first bin that is not lower starts a plain maximum search. Example:
			// magnitudes 10, 6, 3, 4, 8, 5 track 6, then 3, then switch at bin 3 (value 4) and end
			// at bin 4 (value 8). A spectrum that falls all the way leaves the peak at bin 0.
			boolean anyAbove = false;
			for (int i = 1; i <= dataCount; i++) {
				if (anyAbove) {
					if (peakMagX < bufferZ[i]) {
						peakMagX = bufferZ[i];
						peakBinX = i;
					}
				} else {
					if (bufferZ[i] < peakMagX) {
						peakMagX = bufferZ[i];
					} else {
						anyAbove = true;
						peakMagX = bufferZ[i];
						peakBinX = i;
					}
				}
			}
		}
		// Same edge skip for the Y magnitudes, which sit in bufferX.
		if (peakBinY == 0) {
			boolean anyAbove = false;
			for (int i = 1; i <= dataCount; i++) {
				if (anyAbove) {
					if (peakMagY < bufferX[i]) {
						peakMagY = bufferX[i];
						peakBinY = i;
					}
				} else {
					if (bufferX[i] < peakMagY) {
						peakMagY = bufferX[i];
					} else {
						anyAbove = true;
						peakMagY = bufferX[i];
						peakBinY = i;
					}
				}
			}
		}
		// Same edge skip for the Z magnitudes, which sit in bufferY.
		if (peakBinZ == 0) {
			boolean anyAbove = false;
			for (int i = 1; i <= dataCount; i++) {
				if (anyAbove) {
					if (peakMagZ < bufferY[i]) {
						peakMagZ = bufferY[i];
						peakBinZ = i;
					}
				} else {
					if (bufferY[i] < peakMagZ) {
						peakMagZ = bufferY[i];
					} else {
						anyAbove = true;
						peakMagZ = bufferY[i];
						peakBinZ = i;
					}
				}
			}
		}
		// Same edge skip for the total-field magnitudes in bufferW.
		if (peakBinTotal == 0) {
			boolean anyAbove = false;
			for (int i = 1; i <= dataCount; i++) {
				if (anyAbove) {
					if (peakMagTotal < bufferW[i]) {
						peakMagTotal = bufferW[i];
						peakBinTotal = i;
					}
				} else {
					if (bufferW[i] < peakMagTotal) {
						peakMagTotal = bufferW[i];
					} else {
						anyAbove = true;
						peakMagTotal = bufferW[i];
						peakBinTotal = i;
					}
				}
			}
		}
		// Cumulative mean, new = (sample + old·n)/(n+1): with n = 2, old 3 and sample 6 this gives
		// (6 + 6)/3 = 4. Every earlier spectrum keeps equal weight, and averageCount is not reset
		// anywhere in this method.
		for (int i = 0; i <= dataCount; i++) {
			averageZ[i] = (bufferZ[i] + averageZ[i] * averageCount)
					/ (averageCount + 1f);
			averageX[i] = (bufferX[i] + averageX[i] * averageCount)
					/ (averageCount + 1f);
			averageY[i] = (bufferY[i] + averageY[i] * averageCount)
					/ (averageCount + 1f);
			averageW[i] = (bufferW[i] + averageW[i] * averageCount)
					/ (averageCount + 1f);
		}
		averageCount++;
		// Cleared first so no stale result shows when no averaged peak qualifies; markZAvgFlag,
		// axisValid, markYPeakFlag and markWPeakFlag guard the averaged X, Y, Z and total peaks
		// respectively.
		markZAvgFlag = false;
		axisValid = false;
		markYPeakFlag = false;
		markWPeakFlag = false;
		peakAvgBinX = 0;
		peakAvgBinY = 0;
		peakAvgBinZ = 0;
		peakAvgBinTotal = 0;
		// These locals shadow the avgPeakMag fields; the fields are written through this only when
		// a peak gets interpolated.
		float avgPeakMagX, avgPeakMagY, avgPeakMagZ, avgPeakMagTotal;
		avgPeakMagX = averageZ[0];
		avgPeakMagY = averageX[0];
		avgPeakMagZ = averageY[0];
		avgPeakMagTotal = averageW[0];
		// The averaged spectra always get the DC edge skip, so their peak is the highest bin after
		// the first rise, and it stays 0 only if the curve falls throughout.
		boolean anyAbove = false;
		for (int i = 1; i <= dataCount; i++) {
			if (anyAbove) {
				if (avgPeakMagX < averageZ[i]) {
					avgPeakMagX = averageZ[i];
					peakAvgBinX = i;
				}
			} else {
				if (averageZ[i] < avgPeakMagX) {
					avgPeakMagX = averageZ[i];
				} else {
					anyAbove = true;
					avgPeakMagX = averageZ[i];
					peakAvgBinX = i;
				}
			}
		}
		anyAbove = false;
		for (int i = 1; i <= dataCount; i++) {
			if (anyAbove) {
				if (avgPeakMagY < averageX[i]) {
					avgPeakMagY = averageX[i];
					peakAvgBinY = i;
				}
			} else {
				if (averageX[i] < avgPeakMagY) {
					avgPeakMagY = averageX[i];
				} else {
					anyAbove = true;
					avgPeakMagY = averageX[i];
					peakAvgBinY = i;
				}
			}
		}
		anyAbove = false;
		for (int i = 1; i <= dataCount; i++) {
			if (anyAbove) {
				if (avgPeakMagZ < averageY[i]) {
					avgPeakMagZ = averageY[i];
					peakAvgBinZ = i;
				}
			} else {
				if (averageY[i] < avgPeakMagZ) {
					avgPeakMagZ = averageY[i];
				} else {
					anyAbove = true;
					avgPeakMagZ = averageY[i];
					peakAvgBinZ = i;
				}
			}
		}
		anyAbove = false;
		for (int i = 1; i <= dataCount; i++) {
			if (anyAbove) {
				if (avgPeakMagTotal < averageW[i]) {
					avgPeakMagTotal = averageW[i];
					peakAvgBinTotal = i;
				}
			} else {
				if (averageW[i] < avgPeakMagTotal) {
					avgPeakMagTotal = averageW[i];
				} else {
					anyAbove = true;
					avgPeakMagTotal = averageW[i];
					peakAvgBinTotal = i;
				}
			}
		}
		// Interpolation needs both neighbours, so only bins 1..dataCount-1 qualify; otherwise the
		// previous avgPeakShift and avgPeakMag values remain and the flag stays false.
		if (peakAvgBinX > 0 && peakAvgBinX <= dataCount - 1) {
			avgPeakShiftX = interpolatePeakShift(peakAvgBinX,
					averageZ[peakAvgBinX - 1], averageZ[peakAvgBinX],
					averageZ[peakAvgBinX + 1]);
			this.avgPeakMagX = averageZ[peakAvgBinX];
			markZAvgFlag = true;
		}
		if (peakAvgBinY > 0 && peakAvgBinY <= dataCount - 1) {
			avgPeakShiftY = interpolatePeakShift(peakAvgBinY,
					averageX[peakAvgBinY - 1], averageX[peakAvgBinY],
					averageX[peakAvgBinY + 1]);
			this.avgPeakMagY = averageX[peakAvgBinY];
			axisValid = true;
		}
		if (peakAvgBinZ > 0 && peakAvgBinZ <= dataCount - 1) {
			avgPeakShiftZ = interpolatePeakShift(peakAvgBinZ,
					averageY[peakAvgBinZ - 1], averageY[peakAvgBinZ],
					averageY[peakAvgBinZ + 1]);
			this.avgPeakMagZ = averageY[peakAvgBinZ];
			markYPeakFlag = true;
		}
		if (peakAvgBinTotal > 0 && peakAvgBinTotal <= dataCount - 1) {
			avgPeakShiftTotal = interpolatePeakShift(peakAvgBinTotal,
					averageW[peakAvgBinTotal - 1], averageW[peakAvgBinTotal],
					averageW[peakAvgBinTotal + 1]);
			this.avgPeakMagTotal = averageW[peakAvgBinTotal];
			markWPeakFlag = true;
		}
		// markZAvgX/Y, markXAvgX/Y, markYAvgX/Y and markWAvgX/Y receive the interpolated frequency
		// and bin magnitude of the raw X, Y, Z and total peaks, guarded by markXAvgFlag,
		// markXFlag, markYFlag and markWFlag.
		markXAvgFlag = false;
		markXFlag = false;
		markYFlag = false;
		markWFlag = false;
		if (peakBinX > 0 && peakBinX <= dataCount - 1) {
			markZAvgX = interpolatePeakOffset(peakBinX, bufferZ[peakBinX - 1],
					bufferZ[peakBinX], bufferZ[peakBinX + 1]);
			markZAvgY = bufferZ[peakBinX];
			markXAvgFlag = true;
		}
		if (peakBinY > 0 && peakBinY <= dataCount - 1) {
			markXAvgX = interpolatePeakOffset(peakBinY, bufferX[peakBinY - 1],
					bufferX[peakBinY], bufferX[peakBinY + 1]);
			markXAvgY = bufferX[peakBinY];
			markXFlag = true;
		}
		if (peakBinZ > 0 && peakBinZ <= dataCount - 1) {
			markYAvgX = interpolatePeakOffset(peakBinZ, bufferY[peakBinZ - 1],
					bufferY[peakBinZ], bufferY[peakBinZ + 1]);
			markYAvgY = bufferY[peakBinZ];
			markYFlag = true;
		}
		if (peakBinTotal > 0 && peakBinTotal <= dataCount - 1) {
			markWAvgX = interpolatePeakOffset(peakBinTotal,
					bufferW[peakBinTotal - 1], bufferW[peakBinTotal],
					bufferW[peakBinTotal + 1]);
			markWAvgY = bufferW[peakBinTotal];
			markWFlag = true;
		}
		// Raw and averaged ranges over bins 0..dataCount, seeded from bin 0 so every range is
		// defined even when dataCount is 0.
		maxRawMagX = minRawMagX = bufferZ[0];
		maxAvgMagX = minAvgMagX = averageZ[0];
		maxRawMagY = minRawMagY = bufferX[0];
		maxAvgMagY = minAvgMagY = averageX[0];
		maxRawMagZ = minRawMagZ = bufferY[0];
		maxAvgMagZ = minAvgMagZ = averageY[0];
		maxRawMagTotal = minRawMagTotal = bufferW[0];
		maxAvgMagTotal = minAvgMagTotal = averageW[0];
		for (int i = 0; i <= dataCount; i++) {
			if (bufferZ[i] > maxRawMagX) {
				maxRawMagX = bufferZ[i];
			}
			if (bufferZ[i] < minRawMagX) {
				minRawMagX = bufferZ[i];
			}
			if (bufferX[i] > maxRawMagY) {
				maxRawMagY = bufferX[i];
			}
			if (bufferX[i] < minRawMagY) {
				minRawMagY = bufferX[i];
			}
			if (bufferY[i] > maxRawMagZ) {
				maxRawMagZ = bufferY[i];
			}
			if (bufferY[i] < minRawMagZ) {
				minRawMagZ = bufferY[i];
			}
			if (bufferW[i] > maxRawMagTotal) {
				maxRawMagTotal = bufferW[i];
			}
			if (bufferW[i] < minRawMagTotal) {
				minRawMagTotal = bufferW[i];
			}
			if (averageZ[i] > maxAvgMagX) {
				maxAvgMagX = averageZ[i];
			}
			if (averageZ[i] < minAvgMagX) {
				minAvgMagX = averageZ[i];
			}
			if (averageX[i] > maxAvgMagY) {
				maxAvgMagY = averageX[i];
			}
			if (averageX[i] < minAvgMagY) {
				minAvgMagY = averageX[i];
			}
			if (averageY[i] > maxAvgMagZ) {
				maxAvgMagZ = averageY[i];
			}
			if (averageY[i] < minAvgMagZ) {
				minAvgMagZ = averageY[i];
			}
			if (averageW[i] > maxAvgMagTotal) {
				maxAvgMagTotal = averageW[i];
			}
			if (averageW[i] < minAvgMagTotal) {
				minAvgMagTotal = averageW[i];
			}
		}
		// Set only after every result field above has been updated.
		spectrumReady = true;
	}

	// Fits a parabola through bins k-1, k, k+1 and returns the frequency of its vertex
	public double interpolatePeakOffset(int k, double fp, double f0, double fn) {
		double peakShift = 0;
		if (k > 0 && k <= dataCount - 1) {
			double xm, x0, xn;
			xm = (k - 1) * binWidth;
			x0 = k * binWidth;
			xn = (k + 1) * binWidth;
			// Solves y = A + Bx + Cx² through the three points: subtracting neighbours removes A,
			// giving f0 - fp = B·b + C·d and fn - f0 = B·a + C·c, which are solved for B and then
			// C.
			double b = x0 - xm;
			double c = xn * xn - x0 * x0;
			double d = x0 * x0 - xm * xm;
			double a = xn - x0;
			double y = fn - f0;
			double e = f0 - fp - d * y / c;
			double f = b - d * a / c;
			double B = e / f;
			double g = y - a * B;
			double C = g / c;
			// The vertex of the parabola lies at -B/(2C). Example with binWidth 1, k = 5 and
			// magnitudes 2, 4, 3: B = 15.5 and C = -1.5, so the vertex is at 5.167, pulled toward
			// the larger neighbour.
			peakShift = (0 - B) / (2 * C);
			// Holds only the B and C terms evaluated at the vertex, since A is never solved for.
			parabolicPeakValue = C * peakShift * peakShift + B * peakShift;
			return peakShift;
		}
		// Outside 1..dataCount-1 no fit is made: k = 0 returns 0, and k above dataCount-1 returns
		// -1.
		if (k != 0)
			peakShift = -1;
		if (k == dataCount - 1)
			peakShift = (dataCount - 1.0F) * binWidth;
		return peakShift;
	}
	
	// Fits a parabola through bins k-1, k, k+1 and returns the frequency of its vertex
	public double interpolatePeakShift(int k, double fp, double f0, double fn) {
		double peakPosition = 0;
		if (k > 0 && k <= dataCount - 1) {
			double xm, x0, xn;
			xm = (k - 1) * binWidth;
			x0 = k * binWidth;
			xn = (k + 1) * binWidth;
			double b = x0 - xm;
			double c = xn * xn - x0 * x0;
			double d = x0 * x0 - xm * xm;
			double a = xn - x0;
			double y = fn - f0;
			double e = f0 - fp - d * y / c;
			double f = b - d * a / c;
			double B = e / f;
			double g = y - a * B;
			double C = g / c;
			peakPosition = (0 - B) / (2 * C);
			parabolicPeakValue = C * peakPosition * peakPosition + B * peakPosition;
			return peakPosition;
		}
		if (k != 0)
			peakPosition = -1;
		if (k == dataCount - 1)
			peakPosition = (dataCount - 1.0F) * binWidth;
		return peakPosition;	
	}

	// Copies the latest samples from the ring buffers into the FFT input, zero-padding if too few
	public void fillFftBuffers() {
		// writeIndex is read once, so the window end stays fixed for the whole copy.
		int write = writeIndex;
		// With fewer samples than one window, samples are taken from slot 0 onward and the rest of
		// the window is zero-padded; sampleCount records how many entries are real data.
		if (totalSamples < fftSize) {
			int read = 0;
			sampleCount = (int) totalSamples;
			for (int i = 0; i < sampleCount; i++) {
				realX[i] = bufferX2[read];
				// Imaginary parts are zeroed because the input samples are real.
				imagX[i] = 0;
				realY[i] = bufferY2[read];
				imagY[i] = 0;
				realZ[i] = bufferZ2[read];
				imagZ[i] = 0;
				realMag[i] = bufferTotal[read];
				imagMag[i] = 0;
				read++;
				if (read >= 10000)
					read = 0;
			}
			for (int i = sampleCount; i < fftSize; i++) {
				realX[i] = 0;
				imagX[i] = 0;
				realY[i] = 0;
				imagY[i] = 0;
				realZ[i] = 0;
				imagZ[i] = 0;
				realMag[i] = 0;
				imagMag[i] = 0;
			}
		} else {
			sampleCount = fftSize;
			// The window starts fftSize slots behind writeIndex, wrapping around the ring: with
			// writeIndex 100 and fftSize 512, read starts at 9588, runs to 9999, then continues at
			// 0..99.
			int read = write - fftSize;
			if (read < 0)
				read += 10000;
			for (int i = 0; i < fftSize; i++) {
				realX[i] = bufferX2[read];
				imagX[i] = 0;
				realY[i] = bufferY2[read];
				imagY[i] = 0;
				realZ[i] = bufferZ2[read];
				imagZ[i] = 0;
				realMag[i] = bufferTotal[read];
				imagMag[i] = 0;
				read++;
				if (read >= 10000)
					read = 0;
			}
		}
	}
	
	/**
	 * Kept in a field so the dialog listeners and showOverwriteDialog can tell which graph is
	 * being saved.
	 */
	String graphType = "";
	private void showSaveDialog(final String graphName) {
		graphType = graphName;
		int fn = fileCount;
		String number = String.valueOf(fn);
		// Zero-pads the counter to five digits, so 42 becomes 00042.
		while (number.length() < 5)
			number = "0" + number;
		fileName = "AC Magnetic Field Meter Data File " + number + ".txt";
		// The dialog appears only when the directory exists and can be listed; otherwise the call
		// does nothing.
		if (dataDir.exists()) {
			File files[] = dataDir.listFiles();
			if (files != null) {
				final int size = files.length;
				// Existing file names, final so the list and Save listeners can compare against
				// them and fill them in.
				final String names[] = new String[size];
				if (size > 0)
					for (int i = 0; i < files.length; i++)
						names[i] = files[i].getName();
				LayoutInflater factory = LayoutInflater.from(this);
				final View dialogView = factory.inflate(R.layout.file_dialog_export, null);
				final AlertDialog.Builder saveDialog = new AlertDialog.Builder(this);
				saveDialog.setIcon(R.drawable.disk);
				if (graphType.equalsIgnoreCase("RMS"))
					saveDialog.setTitle("Save RMS Graph Data");
				if (graphType.equalsIgnoreCase("Time"))
					saveDialog.setTitle("Save Time Graph Data");
				if (graphType.equalsIgnoreCase("FFT"))
					saveDialog.setTitle("Save FFT Graph Data");
				final EditText text = (EditText) dialogView.findViewById(R.id.editText1);
				text.setText(fileName);
				ListView lv = (ListView) dialogView.findViewById(R.id.list1);
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.listview1, names);
				lv.setAdapter(adapter);
				// Tapping an existing file copies its name into the edit box.
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> a, View v, int position, long id) {
						if (position < size)
							text.setText(names[position]);
					}
				}
				);
				saveDialog.setView(dialogView);
				saveDialog.setCancelable(false).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				}).setPositiveButton("Save", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// A case-sensitive exact match with an existing name goes through the
						// overwrite prompt. Either path stores fileName, and only a flag is
						// raised: pendingClear for RMS, pendingTime for Time and fftMode for FFT.
						String s = text.getText().toString();
						boolean same = false;
						if (size > 0) {
							for (int i = 0; i < size; i++) {
								if (s.equals(names[i]))
									same = true;
							}
						}
						fileName = s;
						if (same) {
							showOverwriteDialog();
						} else {
							if (graphType.equalsIgnoreCase("RMS"))
								pendingClear = true;
							if (graphType.equalsIgnoreCase("Time"))
								pendingTime = true;
							if (graphType.equalsIgnoreCase("FFT"))
								fftMode = true;
						}
					}
				});
				AlertDialog alert = saveDialog.create();
				alert.show();
			}
		}
	}

	/**
	 * On OK, raises the same graph-type flag as the Save button; Cancel leaves fileName changed
	 * but raises nothing.
	 */
	private void showOverwriteDialog() {
		LayoutInflater factory = LayoutInflater.from(this);
		final View dialogView = factory.inflate(R.layout.areyousure, null);
		final AlertDialog.Builder sureDialog = new AlertDialog.Builder(this);
		TextView text = (TextView) dialogView.findViewById(R.id.textView1);
		text.setText("Overwrite existing file?");
		sureDialog.setView(dialogView);
		sureDialog.setCancelable(false).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		}).setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				if (graphType.equalsIgnoreCase("RMS"))
					pendingClear = true;
				if (graphType.equalsIgnoreCase("Time"))
					pendingTime = true;
				if (graphType.equalsIgnoreCase("FFT"))
					fftMode = true;
			}
		});
		AlertDialog alert = sureDialog.create();
		alert.show();
	}
}
