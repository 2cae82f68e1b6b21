/*
 * Draws the meter's bar panels onto a shared canvas: a main row of Bx, By, Bz, |B| and Average
 * bars, an alternate row of Bx, By, Bz and |B| bars, and a row of rms and dc bars, each with a
 * text label. All sizes, positions, paints and on/off flags are fields of the activity that the
 * inner GraphView reads. The flags only pick between a bar's own colour and a shared dim paint, so
 * the layout never changes. The canvas field must hold a valid canvas before any draw method runs.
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
	
	/**
	 * Static, so these flags and the index below are shared by every instance of the activity
	 * rather than held per instance.
	 */
	static boolean flagD, calibrating;
	/**
	 * Starts at -1, which is outside any zero-based index.
	 */
	static int selectedIndex = -1;
	
	/**
	 * Every GraphView draw method writes into this one field, so a call made while it is still
	 * null throws a NullPointerException.
	 */
	Canvas canvas;
	
	/*** for bar graph view ***************************************/
	
	float needleStepX, needleStepY1, needleStepY2, barWidth, barHeight, barTop2;
	/**
	 * Left edges of the main bars; each rectangle runs from its left edge to left edge plus
	 * barWidth, so bxBarLeft 10 with barWidth 20 covers x 10 to 30.
	 */
	float bxBarLeft, byBarLeft, bzBarLeft, bAbsBarLeft, avgBarLeft;
	float avgBarWidth, bxLabelX, labelY, lineTopX1, lineTopX2, lineTopX3, lineTopX4;
	float dcBAbsBarLeft, labelX1, labelY1, labelX2, labelX3, labelX4;
	float dcBAbsLabelX, bxBarLeftAlt, byBarLeftAlt, bzBarLeftAlt, bAbsBarLeftAlt;
	float bxLabelXAlt, labelYAlt, byLabelXAlt, bzLabelXAlt, bAbsLabelXAlt;
    /**
     * barBase is shared: main bars end at barBase + barHeight, and alternate bars start at
     * barBase.
     */
    float byLabelX, bzLabelX, bAbsLabelX, avgLabelX, barWidthAlt, barHeightAlt, barBase;
	
	boolean active = true;
    /**
     * All flags start true, so every bar begins in its own colour; false dims a bar instead of
     * hiding it.
     */
    boolean bxVisible = true, byVisible = true, bzVisible = true, bAbsVisible = true, avgVisible = true;
    boolean drawXRms = true, drawYRms = true, drawZRms = true, drawRRms = true, dcBAbsVisible = true;
    /**
     * Kept apart from the main-row flags so the alternate row can be dimmed without touching the
     * main row.
     */
    boolean bxVisibleAlt = true, byVisibleAlt = true, bzVisibleAlt = true, bAbsVisibleAlt = true;
    
    /**
     * Per-series colours; the main row and the alternate row both draw with these same paints.
     */
    Paint bxBarPaint;
    Paint byBarPaint;
    Paint bzBarPaint;
    Paint bAbsBarPaint;
    Paint avgBarPaint; 
    
    Paint rmsBxBarPaint;
    Paint rmsByBarPaint;
    Paint rmsBzBarPaint;
    Paint rmsBAbsBarPaint;
    Paint dcBAbsBarPaint;
    Paint rmsBxLabelPaint;
    Paint rmsByLabelPaint;
    Paint rmsBzLabelPaint;
    Paint rmsBAbsLabelPaint;
    Paint dcBAbsLabelPaint;
    
    /**
     * One dim pair is used for every switched-off main or alternate bar, and another for every
     * switched-off rms or dc bar.
     */
    Paint dimRmsBarPaint;
    Paint dimRmsLabelPaint;
    Paint dimBarPaint;
    Paint dimLabelPaint;
    
	Paint bxLabelPaint;
	Paint byLabelPaint;
    Paint bzLabelPaint;
    Paint bAbsLabelPaint;
    Paint avgLabelPaint;

	/**
	 * Surface view whose draw helpers paint the bar panels from the activity's shared geometry,
	 * paint and flag fields.
	 */
	public class GraphView extends SurfaceView implements Runnable {
		
		/**
		 * Taken from the view when it is constructed, so it refers to this view's own drawing
		 * surface.
		 */
		SurfaceHolder holder = getHolder();
	
		// Bx, By, Bz, |B| and average bars with labels; dimmed when switched off
		private void drawFieldBars() {

			// Both branches draw the same rectangle and label at the same place; only the paint
			// differs, so toggling a flag cannot shift the bars.
			if (bxVisible == true) {
				
				canvas.drawRect(bxBarLeft, barTop2, bxBarLeft + barWidth, barBase + barHeight, bxBarPaint);
				canvas.drawText("Bx", bxLabelX, labelY, bxLabelPaint);
				
			} else {
				
				canvas.drawRect(bxBarLeft, barTop2, bxBarLeft + barWidth, barBase + barHeight, dimBarPaint);
				canvas.drawText("Bx", bxLabelX, labelY, dimLabelPaint);
				
			}
			
			if (byVisible == true) {
				
				canvas.drawRect(byBarLeft, barTop2, byBarLeft + barWidth, barBase + barHeight, byBarPaint);
				canvas.drawText("By", byLabelX, labelY, byLabelPaint);
				
			} else {
				
				canvas.drawRect(byBarLeft, barTop2, byBarLeft + barWidth, barBase + barHeight, dimBarPaint);
				canvas.drawText("By", byLabelX, labelY, dimLabelPaint);
				
			}
			
			if (bzVisible == true) {
				
				canvas.drawRect(bzBarLeft, barTop2, bzBarLeft + barWidth, barBase + barHeight, bzBarPaint);
				canvas.drawText("Bz", bzLabelX, labelY, bzLabelPaint);
				
			} else {

				canvas.drawRect(bzBarLeft, barTop2, bzBarLeft + barWidth, barBase + barHeight, dimBarPaint);
				canvas.drawText("Bz", bzLabelX, labelY, dimLabelPaint);
				
			}
			
			if (bAbsVisible == true) {
				
				canvas.drawRect(bAbsBarLeft, barTop2, bAbsBarLeft + barWidth, barBase + barHeight, bAbsBarPaint);
				canvas.drawText("|B|", bAbsLabelX, labelY, bAbsLabelPaint);
				
			} else {

				canvas.drawRect(bAbsBarLeft, barTop2, bAbsBarLeft + barWidth, barBase + barHeight, dimBarPaint);
				canvas.drawText("|B|", bAbsLabelX, labelY, dimLabelPaint);
				
			}
			
			if (avgVisible == true) {
				
				// The average bar is the only one sized by avgBarWidth instead of barWidth, so it
				// can be wider or narrower than the component bars.
				canvas.drawRect(avgBarLeft, barTop2, avgBarLeft + avgBarWidth, barBase + barHeight, avgBarPaint);
				canvas.drawText("Average", avgLabelX, labelY, avgLabelPaint);
				
			} else {

				canvas.drawRect(avgBarLeft, barTop2, avgBarLeft + avgBarWidth, barBase + barHeight, dimBarPaint);
				canvas.drawText("Average", avgLabelX, labelY, dimLabelPaint);
				
			}

		} // end of drawFieldBars

		/**
		 * Draws the alternate row hanging below barBase: with barBase 100 and barHeightAlt 50 each
		 * bar covers y 100 to 150. Labels share labelYAlt, and off bars use the same dim paints as
		 * the main row.
		 */
		private void drawFieldBarsAlt() {
			
			if (bxVisibleAlt == true) {
				
				canvas.drawRect(bxBarLeftAlt, barBase, bxBarLeftAlt + barWidthAlt, barBase + barHeightAlt, bxBarPaint);
				canvas.drawText("Bx", bxLabelXAlt, labelYAlt, bxLabelPaint);
				
			} else {
				
				canvas.drawRect(bxBarLeftAlt, barBase, bxBarLeftAlt + barWidthAlt, barBase + barHeightAlt, dimBarPaint);
				canvas.drawText("Bx", bxLabelXAlt, labelYAlt, dimLabelPaint);
				
			}
			
			if (byVisibleAlt == true) {
				
				canvas.drawRect(byBarLeftAlt, barBase, byBarLeftAlt + barWidthAlt, barBase + barHeightAlt, byBarPaint);
				canvas.drawText("By", byLabelXAlt, labelYAlt, byLabelPaint);
				
			} else {
				
				canvas.drawRect(byBarLeftAlt, barBase, byBarLeftAlt + barWidthAlt, barBase + barHeightAlt, dimBarPaint);
				canvas.drawText("By", byLabelXAlt, labelYAlt, dimLabelPaint);
				
			}
			
			if (bzVisibleAlt == true) {
				
				canvas.drawRect(bzBarLeftAlt, barBase, bzBarLeftAlt + barWidthAlt, barBase + barHeightAlt, bzBarPaint);
				canvas.drawText("Bz", bzLabelXAlt, labelYAlt, bzLabelPaint);
				
			} else {

				canvas.drawRect(bzBarLeftAlt, barBase, bzBarLeftAlt + barWidthAlt, barBase + barHeightAlt, dimBarPaint);
				canvas.drawText("Bz", bzLabelXAlt, labelYAlt, dimLabelPaint);
				
			}
			
			if (bAbsVisibleAlt == true) {
				
				canvas.drawRect(bAbsBarLeftAlt, barBase, bAbsBarLeftAlt + barWidthAlt, barBase + barHeightAlt, bAbsBarPaint);
				canvas.drawText("|B|", bAbsLabelXAlt, labelYAlt, bAbsLabelPaint);
				
			} else {

				canvas.drawRect(bAbsBarLeftAlt, barBase, bAbsBarLeftAlt + barWidthAlt, barBase + barHeightAlt, dimBarPaint);
				canvas.drawText("|B|", bAbsLabelXAlt, labelYAlt, dimLabelPaint);
				
			}

		}
		
		/**
		 * Draws five bars with the same size and top, needleStepX wide and needleStepY1 tall from
		 * needleStepY2, so needleStepY2 200 with needleStepY1 30 covers y 200 to 230. Only the
		 * left edges differ, and all labels sit at labelY1.
		 */
		private void drawRmsBars() {

			if (drawXRms == true) { // draw rms_Bx
				
				canvas.drawRect(lineTopX1, needleStepY2, lineTopX1 + needleStepX, needleStepY2 + needleStepY1, rmsBxBarPaint);
				canvas.drawText("rms Bx", labelX1, labelY1, rmsBxLabelPaint);
				
			} else {
				
				canvas.drawRect(lineTopX1, needleStepY2, lineTopX1 + needleStepX, needleStepY2 + needleStepY1, dimRmsBarPaint);
				canvas.drawText("rms Bx", labelX1, labelY1, dimRmsLabelPaint);
				
			}

			if (drawYRms == true) { // draw rms_By
				
				canvas.drawRect(lineTopX2, needleStepY2, lineTopX2 + needleStepX, needleStepY2 + needleStepY1, rmsByBarPaint);
				canvas.drawText("rms By", labelX2, labelY1, rmsByLabelPaint);
				
			} else {
				
				canvas.drawRect(lineTopX2, needleStepY2, lineTopX2 + needleStepX, needleStepY2 + needleStepY1, dimRmsBarPaint);
				canvas.drawText("rms By", labelX2, labelY1, dimRmsLabelPaint);
				
			}

			if (drawZRms == true) { // draw rms_Bz
				
				canvas.drawRect(lineTopX3, needleStepY2, lineTopX3 + needleStepX, needleStepY2 + needleStepY1, rmsBzBarPaint);
				canvas.drawText("rms Bz", labelX3, labelY1, rmsBzLabelPaint);
				
			} else {
				
				canvas.drawRect(lineTopX3, needleStepY2, lineTopX3 + needleStepX, needleStepY2 + needleStepY1, dimRmsBarPaint);
				canvas.drawText("rms Bz", labelX3, labelY1, dimRmsLabelPaint);
				
			}

			if (drawRRms == true) { // draw rms_|B|
				
				canvas.drawRect(lineTopX4, needleStepY2, lineTopX4 + needleStepX, needleStepY2 + needleStepY1, rmsBAbsBarPaint);
				canvas.drawText("rms |B|", labelX4, labelY1, rmsBAbsLabelPaint);
				
			} else {
				
				canvas.drawRect(lineTopX4, needleStepY2, lineTopX4 + needleStepX, needleStepY2 + needleStepY1, dimRmsBarPaint);
				canvas.drawText("rms |B|", labelX4, labelY1, dimRmsLabelPaint);
				
			}

			// The dc bar sits in the rms row and uses the rms dim paints when off, even though its
			// flag is not one of the rms flags.
			if (dcBAbsVisible == true) { // draw dc |B|
				
				canvas.drawRect(dcBAbsBarLeft, needleStepY2, dcBAbsBarLeft + needleStepX, needleStepY2 + needleStepY1, dcBAbsBarPaint);
				canvas.drawText("dc |B|", dcBAbsLabelX, labelY1, dcBAbsLabelPaint);
				
			} else {
				
				canvas.drawRect(dcBAbsBarLeft, needleStepY2, dcBAbsBarLeft + needleStepX, needleStepY2 + needleStepY1, dimRmsBarPaint);
				canvas.drawText("dc |B|", dcBAbsLabelX, labelY1, dimRmsLabelPaint);
				
			}

		} // end of drawRmsBars

	} // end of GraphView class
	
} // end of MainActivity class
