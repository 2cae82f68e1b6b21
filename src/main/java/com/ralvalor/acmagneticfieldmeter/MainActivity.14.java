/*
 * Shows magnetic field readings as text on a SurfaceView canvas, and the activity is also
 * registered for sensor events and touches. The activity's fields hold all the shared state: the
 * latest per-axis values, the smoothed values, text positions, paints, visibility flags and the
 * unit switch. GraphView's two helpers read those fields and draw one readout per call. Raw values
 * go into table rows and smoothed values go to label positions. Before either helper runs, canvas,
 * positions and paints must be assigned, and sampleCount5 must be positive for numbers to appear
 * instead of bare labels.
 */
package com.ralvalor.acmagneticfieldmeter;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.SensorEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

public class MainActivity extends Activity implements SensorEventListener, View.OnTouchListener {
	// ============================================================
	// SURFACE VIEW INNER CLASS
	// ============================================================
	public class GraphView extends SurfaceView implements Runnable {

		Thread thread = null;

		/**
		 * Fetched once, when the view is built, from the SurfaceView's own getHolder().
		 */
		SurfaceHolder holder = getHolder();

		/**
		 * Draws one unsmoothed reading, chosen by Coord (X, Y, Z or R), into its table row. Coord
		 * is matched with ==, which compares references, so callers must pass these exact string
		 * literals. Any other value draws nothing.
		 */
		private void drawRaw(String Coord) {
			String BCoordVal = "";

			float BCoord = 0;

			if (Coord == "X") {
				BCoordVal = "X=";
				BCoord = lastX;
			}

			if (Coord == "Y") {
				BCoordVal = "Y=";
				BCoord = lastY;
			}

			if (Coord == "Z") {
				BCoordVal = "Z=";
				BCoord = lastZ;
			}

			if (Coord == "R") {
				BCoordVal = "R=";
				BCoord = lastMagnitude;
			}

			// With no samples yet, the text stays as the bare label, such as "X=". In gauss mode
			// the value is shown as is, with fewer decimals as it grows: 123.456 gives "123.5" and
			// 5.0 gives "5.000".
			if (sampleCount5 > 0) {
				if (useGauss) {
					if (Math.abs(BCoord) >= 1000)
						BCoordVal = String.valueOf((int) BCoord);
					else if (Math.abs(BCoord) >= 100)
						BCoordVal = String.format("%.1f", BCoord);
					else if (BCoord >= 10)
						BCoordVal = String.format("%.2f", BCoord);
					else
						BCoordVal = String.format("%.3f", BCoord);
				} else {
					// Outside gauss mode the value is multiplied by 100, and from 10000 up it is
					// divided by 1000 and given a " mT" suffix. For example, 2500 becomes 250000
					// and shows as "250.0 mT", 15 becomes 1500 and shows as "1500", and 3.2 shows
					// as "320.0".
					BCoord = BCoord * 100;
					if (Math.abs(BCoord) >= 1000000)
						BCoordVal = String.valueOf((int) (float) (BCoord * 0.001)) + " mT";
					else if (Math.abs(BCoord) >= 100000)
						BCoordVal = String.format("%.1f", (float) (BCoord * 0.001)) + " mT";
					else if (Math.abs(BCoord) >= 10000)
						BCoordVal = String.format("%.2f", (float) (BCoord * 0.001)) + " mT";
					else if (Math.abs(BCoord) >= 1000)
						BCoordVal = String.valueOf((int) BCoord);
					else
						BCoordVal = String.format("%.1f", BCoord);
				}
			}
			// Each row uses its coloured paint while its visibility flag is set, and the shared
			// idle paint otherwise.
			if (Coord == "X") {
				if (bxVisibleAlt) canvas.drawText(BCoordVal, leftX, tableRowY1, paintX);
				else canvas.drawText(BCoordVal, leftX, tableRowY1, paintIdleRaw);
			}
			if (Coord == "Y") {
				if (byVisibleAlt) canvas.drawText(BCoordVal, leftY, tableRowY2, paintY);
				else canvas.drawText(BCoordVal, leftY, tableRowY2, paintIdleRaw);
			}
			if (Coord == "Z") {
				if (bzVisibleAlt) canvas.drawText(BCoordVal, leftZ, tableRowY3, paintZ);
				else canvas.drawText(BCoordVal, leftZ, tableRowY3, paintIdleRaw);
			}
			if (Coord == "R") {
				if (bAbsVisibleAlt) canvas.drawText(BCoordVal, leftR, tableRowY4, paintR);
				else canvas.drawText(BCoordVal, leftR, tableRowY4, paintIdleRaw);
			}
		}

		/**
		 * Works like drawRaw but draws the smoothed axis values, with distanceY for R and dcRms
		 * for D (labelled "DCB="). It places them at the label positions and uses the highlight
		 * paints.
		 */
		private void drawScaled(String Coord) {
			String BCoordVal = "";
			float BCoord = 0;

			if (Coord == "X") {
				BCoordVal = "X=";
				BCoord = smoothAux1;
			}

			if (Coord == "Y") {
				BCoordVal = "Y=";
				BCoord = smoothAux2;
			}

			if (Coord == "Z") {
				BCoordVal = "Z=";
				BCoord = smoothAux3;
			}

			if (Coord == "R") {
				BCoordVal = "R=";
				BCoord = distanceY;
			}

			if (Coord == "D") {
				BCoordVal = "DCB=";
				BCoord = dcRms;
			}

			// Here the scaling comes before the sample-count check, but the text only matters once
			// sampleCount5 is positive, so both helpers give the same text for the same number.
			if (!useGauss) BCoord = BCoord * 100;

			if (sampleCount5 > 0) {
				if (useGauss) {
					if (Math.abs(BCoord) >= 1000)
						BCoordVal = String.valueOf((int) BCoord);
					else if (Math.abs(BCoord) >= 100)
						BCoordVal = String.format("%.1f", BCoord);
					else if (BCoord >= 10)
						BCoordVal = String.format("%.2f", BCoord);
					else
						BCoordVal = String.format("%.3f", BCoord);
				} else {
					if (Math.abs(BCoord) >= 1000000)
						BCoordVal = String.valueOf((int) (float) (BCoord * 0.001)) + " mT";
					else if (Math.abs(BCoord) >= 100000)
						BCoordVal = String.format("%.1f", (float) (BCoord * 0.001)) + " mT";
					else if (Math.abs(BCoord) >= 10000)
						BCoordVal = String.format("%.2f", (float) (BCoord * 0.001)) + " mT";
					else if (Math.abs(BCoord) >= 1000)
						BCoordVal = String.valueOf((int) BCoord);
					else
						BCoordVal = String.format("%.1f", BCoord);
				}
			}

			if (Coord == "X") {
				if (drawXRms) canvas.drawText(BCoordVal, labelPosX1, labelBaseY1, paintHighX);
				else canvas.drawText(BCoordVal, labelPosX1, labelBaseY1, paintDefault);
			}
			if (Coord == "Y") {
				if (drawYRms) canvas.drawText(BCoordVal, labelPosX2, labelBaseY2, paintHighY);
				else canvas.drawText(BCoordVal, labelPosX2, labelBaseY2, paintDefault);
			}
			if (Coord == "Z") {
				if (drawZRms) canvas.drawText(BCoordVal, labelPosX3, labelBaseY3, paintHighZ);
				else canvas.drawText(BCoordVal, labelPosX3, labelBaseY3, paintDefault);
			}
			if (Coord == "R") {
				if (drawRRms) canvas.drawText(BCoordVal, labelPosX4, labelBaseY4, paintHighR);
				else canvas.drawText(BCoordVal, labelPosX4, labelBaseY4, paintDefault);
			}
			// The D readout has its own flag, dcBAbsVisible, instead of an RMS flag.
			if (Coord == "D") {
				if (dcBAbsVisible) canvas.drawText(BCoordVal, labelPosX5, labelBaseY5, paintHighD);
				else canvas.drawText(BCoordVal, labelPosX5, labelBaseY5, paintDefault);
			}
		}
	}

	boolean       active         = true;
	boolean       paused         = false;
	static boolean flagD = false;
	static int selectedIndex = -1;
	/**
	 * Values read by drawScaled: distanceY feeds the R readout and dcRms feeds the D readout.
	 */
	float         dcRms          = 0;
	float         smoothAux1     = 0;
	float         smoothAux2     = 0;
	float         smoothAux3     = 0;
	float         distanceY      = 0;
	/**
	 * The latest unsmoothed readings shown by drawRaw, with lastMagnitude used for the R row.
	 */
	float         lastX          = 0;
	float         lastY          = 0;
	float         lastZ          = 0;
	float         lastMagnitude  = 0;
	/**
	 * Shared target of both draw helpers, so it must be non-null whenever they run.
	 */
	Canvas        canvas;
	/**
	 * Baselines of the four drawRaw rows, paired with leftX to leftR for the x positions.
	 */
	float         tableRowY1;
	float         tableRowY2;
	float         tableRowY3;
	float         tableRowY4;
	/**
	 * Baseline and x position for each drawScaled readout, numbered in the order X, Y, Z, R, D.
	 */
	float labelBaseY1;
	float labelBaseY2;
	float labelBaseY3;
	float labelBaseY4;
	float labelBaseY5;
	float labelPosX1;
	float labelPosX2;
	float labelPosX3;
	float labelPosX4;
	float labelPosX5;
	float         leftX;
	float         leftY;
	float         leftZ;
	float         leftR;
	Paint         paintX;
	Paint         paintY;
	Paint         paintZ;
	Paint         paintR;
	/**
	 * Used by drawRaw for any row whose visibility flag is off; paintDefault plays the same role
	 * in drawScaled.
	 */
	Paint paintIdleRaw;
	Paint         paintDefault;
	Paint         paintHighX;
	Paint         paintHighY;
	Paint         paintHighZ;
	Paint         paintHighR;
	Paint         paintHighD;
	/**
	 * Every readout starts in its highlighted or coloured paint.
	 */
	boolean       drawXRms       = true;
	boolean       drawYRms       = true;
	boolean       drawZRms       = true;
	boolean       drawRRms       = true;
	boolean dcBAbsVisible        = true;
	boolean       bxVisibleAlt   = true;
	boolean       byVisibleAlt   = true;
	boolean       bzVisibleAlt   = true;
	boolean       bAbsVisibleAlt = true;
	/**
	 * False by default, so values are shown scaled by 100, switching to mT from 10000 up.
	 */
	boolean       useGauss        = false;
	/**
	 * Only compared with zero here: while it is 0, both helpers draw bare labels.
	 */
	long          sampleCount5      = 0;
}
