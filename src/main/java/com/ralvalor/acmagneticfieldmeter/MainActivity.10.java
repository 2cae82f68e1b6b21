/*
 * Builds every Paint and the one reusable Path that this activity keeps in fields for drawing, in
 * a single pass through initPaints. Text sizes come from the float size fields, and a few stroke
 * widths are scaled from density, so those fields must hold their final values before initPaints
 * runs. Each Paint is created once and keeps the values it was given; changing a size field later
 * has no effect until initPaints runs again and replaces every Paint. Colours repeat across
 * families: red, green, blue, yellow and orange appear as matching sets of text, bar, trace and
 * outline paints.
 */
package com.ralvalor.acmagneticfieldmeter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.hardware.SensorEventListener;
import android.view.View;

/**
 * Implements both SensorEventListener and View.OnTouchListener, so one instance can be passed
 * wherever a sensor listener or a touch listener is expected; the drawing state below is shared by
 * both roles.
 */
public class MainActivity extends Activity implements
		SensorEventListener,
		View.OnTouchListener {

	/**
	 * Layout sizes in pixels, all defaulting to 0f until assigned. initPaints reads them as text
	 * sizes, often after an (int) cast that drops the fraction, so a size still at zero produces
	 * invisible text.
	 */
	float sizeFactor;
	float tickSpacingX;
	float scaleTickCount;
	float gaugeInset;
	float dialTickGap;
	float labelInset;
	float textSizeMedium;
	float labelSize;
	float textSizeLarge;
	float readoutLineGap;
	float hintTextSize;
	float hintTextOffset;
	float legendHeight;
	float markerStrokeWidth;
	/**
	 * Scales the tick stroke widths through ceil(density * n / 160). Because density is a float,
	 * the division keeps its fraction before ceil rounds up.
	 */
	float density;
	float channelLabelSize;
	float footerOffset;
	float menuHeight1;
	float labelSizeAlt;
	float labelSize2;
	float needleInset;
	float readoutSpan;
	float cursorOffset;

	/**
	 * Null until initPaints runs; each call replaces it with a new, empty Path.
	 */
	Path labelPath;

	/**
	 * All Paint fields stay null until initPaints assigns them, so drawing with any of them
	 * earlier fails.
	 */
	Paint warningPaint;
	Paint traceXHi;
	Paint traceX;
	Paint traceXMark;
	Paint traceYHi;
	Paint traceY;
	Paint traceYMark;
	Paint traceWHi;
	Paint traceW;
	Paint traceWMark;
	Paint traceZHi;
	Paint traceZ;
	Paint traceZMark;
	Paint highlightHi;
	Paint highlightPaint;
	Paint highlightMark;
	Paint tealStroke;
	Paint greyOutline;
	Paint yellowOutline;
	Paint greenMarkerFill;
	Paint yellowMarkerFill;
	Paint bluishOutline;
	Paint slateFill;
	Paint xTitlePaint;
	Paint brightTealStroke;
	Paint paint;
	Paint averagePaint;
	Paint gridPaint;
	Paint minorGridPaint;
	Paint averageTextPaint;
	Paint borderPaint;
	Paint tickPaintBold;
	Paint tickLabelPaint;
	Paint legendPaint;
	Paint yLabelPaint;
	Paint smallTextPaint;
	Paint textPaint;
	Paint labelPaint;
	Paint largeTextPaint;
	Paint majorTickPaint;
	Paint minorTickPaint;
	Paint backgroundPaint;
	Paint tickPaint;
	Paint subTickPaint;
	Paint needlePaint;
	Paint framePaint;
	Paint valuePaint;
	Paint minMaxPaint;
	Paint timePaint;
	Paint statsPaint;
	Paint rmsLabelPaint;
	Paint xPaint;
	Paint yPaint;
	Paint zPaint;
	Paint dcPaint;
	Paint normalButtonPaint;
	Paint selectedButtonPaint;
	Paint normalTextPaint;
	Paint selectedTextPaint;
	Paint unitPaint;
	Paint plumStroke;
	Paint bxBarPaint;
	Paint byBarPaint;
	Paint bzBarPaint;
	Paint bAbsBarPaint;
	Paint avgBarPaint;
	Paint darkGridPaint;
	Paint zeroLinePaint;
	Paint footerLabelPaint;
	Paint paintX;
	Paint paintY;
	Paint paintZ;
	Paint paintR;
	Paint orangeTickText;
	Paint paintIdleRaw;
	Paint orangeStroke;
	Paint fadePaint;
	Paint whiteStroke;
	Paint borderPaint2;
	Paint trace1Paint;
	Paint trace2Paint;
	Paint trace3Paint;
	Paint trace4Paint;
	Paint trace5Paint;
	Paint zeroLinePaint2;
	Paint tickLabelPaint2;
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
	Paint dimRmsBarPaint;
	Paint dimRmsLabelPaint;
	Paint paintDefault;
	Paint paintPeak;
	Paint paintHighX;
	Paint paintHighY;
	Paint paintHighZ;
	Paint paintHighR;
	Paint paintHighD;
	Paint overlayPaint;
	Paint lightGreyShadow;
	Paint creamShadow;
	Paint freqLabelPaint;
	Paint blueOutlineWide;
	Paint redFillBlock;
	Paint darkRedOutline;
	Paint redOutline;
	Paint darkGreenOutline;
	Paint greenOutline;
	Paint darkBlueOutline;
	Paint blueOutline;
	Paint oliveOutline;
	Paint brightYellowOutline;
	Paint decadeLabelPaint;
	Paint valueLabelPaint;
	Paint unitPaint2;
	Paint dimBarPaint;
	Paint dimLabelPaint;
	Paint bxLabelPaint;
	Paint byLabelPaint;
	Paint bzLabelPaint;
	Paint bAbsLabelPaint;
	Paint orangeTickTextBold;
	Paint avgLabelPaint;
	Paint logGridPaint;
	Paint arcPaint;
	Paint collectTextPaint;
	Paint samplesPaint;
	Paint durationPaint;
	Paint tickPaint2;
	Paint barFramePaint;

	/**
	 * Allocates a new Paint for every field on each call, replacing earlier instances. Size fields
	 * are read now, not later, so call it only after they are computed.
	 */
	private void initPaints() {

		// An alpha of 110 out of 255 gives white at about 43% opacity.
		overlayPaint = new Paint();
		overlayPaint.setColor(Color.argb(110, 255, 255, 255));

		freqLabelPaint = new Paint();
		freqLabelPaint.setColor(Color.rgb(40, 39, 32));
		// FILL_AND_STROKE with a 1px stroke outlines each glyph on top of its fill, so this text
		// draws slightly heavier than plain FILL text of the same size.
		freqLabelPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		freqLabelPaint.setTextSize(menuHeight1);
		freqLabelPaint.setStrokeWidth(1f);

		// Starts empty; any shape built into the earlier Path is discarded with it.
		labelPath = new Path();

		lightGreyShadow = new Paint();
		lightGreyShadow.setColor(Color.argb(180, 200, 200, 200));
		lightGreyShadow.setStyle(Paint.Style.FILL_AND_STROKE);
		lightGreyShadow.setTextSize(readoutSpan);
		// Shadow with a blur radius of 2, shifted 2px right and 2px down, in mid grey under a
		// 180-alpha light grey fill.
		lightGreyShadow.setShadowLayer(2f, 2.0f, 2.0f, Color.rgb(100, 100, 100));

		creamShadow = new Paint();
		creamShadow.setColor(Color.rgb(200, 200, 175));
		creamShadow.setStyle(Paint.Style.FILL_AND_STROKE);
		creamShadow.setTextSize(readoutSpan);
		// Uses the same shadow geometry as lightGreyShadow but a darker shadow colour, and shares
		// readoutSpan as its text size.
		creamShadow.setShadowLayer(2f, 2.0f, 2.0f, Color.rgb(50, 50, 50));

		orangeStroke = new Paint();
		orangeStroke.setColor(Color.rgb(253, 184, 31));
		// STROKE style draws outlines only, so closed shapes drawn with this paint stay hollow.
		orangeStroke.setStyle(Paint.Style.STROKE);
		orangeStroke.setStrokeWidth(2f);

		warningPaint = new Paint();
		warningPaint.setColor(Color.rgb(180, 180, 180));
		warningPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		warningPaint.setTextSize(tickSpacingX);
		// CENTER alignment makes the x coordinate given to drawText the middle of the string
		// rather than its left edge.
		warningPaint.setTextAlign(Paint.Align.CENTER);
		warningPaint.setShadowLayer(2f, 2.0f, 2.0f, Color.rgb(50, 50, 50));

		decadeLabelPaint = new Paint();
		decadeLabelPaint.setColor(Color.rgb(120, 165, 155));
		decadeLabelPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		decadeLabelPaint.setTextSize(legendHeight);

		valueLabelPaint = new Paint();
		valueLabelPaint.setColor(Color.rgb(120, 145, 175));
		valueLabelPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		// Scaled to 80% of legendHeight; for example, 30 becomes 24. The paints on either side use
		// the full value.
		valueLabelPaint.setTextSize(legendHeight * 0.8f);

		unitPaint2 = new Paint();
		unitPaint2.setColor(Color.rgb(226, 171, 68));
		unitPaint2.setStyle(Paint.Style.FILL_AND_STROKE);
		unitPaint2.setTextSize(legendHeight);

		logGridPaint = new Paint();
		// Alpha 120 of 255 is about 47% opacity, so whatever lies underneath shows through these
		// grid lines.
		logGridPaint.setColor(Color.argb(120, 120, 180, 140));
		logGridPaint.setStrokeWidth(1f);
		logGridPaint.setStyle(Paint.Style.STROKE);

		borderPaint2 = new Paint();
		borderPaint2.setColor(Color.rgb(140, 140, 140));
		borderPaint2.setStrokeWidth(1f);
		borderPaint2.setStyle(Paint.Style.STROKE);

		// Five 2px stroke paints in the recurring order red, green, blue, yellow and orange.
		trace1Paint = new Paint();
		trace1Paint.setColor(Color.rgb(255, 90, 90));
		trace1Paint.setStyle(Paint.Style.STROKE);
		trace1Paint.setStrokeWidth(2);

		trace2Paint = new Paint();
		trace2Paint.setColor(Color.rgb(90, 255, 90));
		trace2Paint.setStyle(Paint.Style.STROKE);
		trace2Paint.setStrokeWidth(2);

		trace3Paint = new Paint();
		trace3Paint.setColor(Color.rgb(90, 90, 255));
		trace3Paint.setStyle(Paint.Style.STROKE);
		trace3Paint.setStrokeWidth(2);

		trace4Paint = new Paint();
		trace4Paint.setColor(Color.rgb(255, 255, 90));
		trace4Paint.setStyle(Paint.Style.STROKE);
		trace4Paint.setStrokeWidth(2);

		trace5Paint = new Paint();
		trace5Paint.setColor(Color.rgb(255, 160, 90));
		trace5Paint.setStyle(Paint.Style.STROKE);
		trace5Paint.setStrokeWidth(2);

		zeroLinePaint2 = new Paint();
		// No style is set, so the default FILL style applies; only the 1px width and the colour
		// are configured.
		zeroLinePaint2.setStrokeWidth(1);
		zeroLinePaint2.setColor(Color.rgb(235, 235, 235));

		tickLabelPaint2 = new Paint();
		tickLabelPaint2.setStrokeWidth(1);
		tickLabelPaint2.setColor(Color.rgb(225, 225, 225));
		// The cast truncates before scaling. For example, markerStrokeWidth 25.9 becomes 25 and
		// then 20.0.
		tickLabelPaint2.setTextSize(0.8f * (int) markerStrokeWidth);

		fadePaint = new Paint();
		// Opaque black 1px outline.
		fadePaint.setColor(Color.rgb(0, 0, 0));
		fadePaint.setStrokeWidth(1);
		fadePaint.setStyle(Paint.Style.STROKE);

		// No style is set, so these bars use the default FILL. Each colour is a darker version of
		// the matching label colour below, such as 150,50,50 against 255,100,100.
		rmsBxBarPaint = new Paint();
		rmsBxBarPaint.setStrokeWidth(2.f);
		rmsBxBarPaint.setColor(Color.rgb(150, 50, 50));

		rmsByBarPaint = new Paint();
		rmsByBarPaint.setStrokeWidth(2.f);
		rmsByBarPaint.setColor(Color.rgb(50, 150, 50));

		rmsBzBarPaint = new Paint();
		rmsBzBarPaint.setStrokeWidth(2.f);
		rmsBzBarPaint.setColor(Color.rgb(50, 50, 150));

		rmsBAbsBarPaint = new Paint();
		rmsBAbsBarPaint.setStrokeWidth(2.f);
		rmsBAbsBarPaint.setColor(Color.rgb(150, 150, 50));

		dcBAbsBarPaint = new Paint();
		dcBAbsBarPaint.setStrokeWidth(2.f);
		dcBAbsBarPaint.setColor(Color.rgb(180, 130, 50));

		rmsBxLabelPaint = new Paint();
		rmsBxLabelPaint.setStrokeWidth(1);
		rmsBxLabelPaint.setColor(Color.rgb(255, 100, 100));
		// (int) labelSize2 drops the fraction; for example, 14.7 becomes 14. All five label paints
		// share this size and centre their text on the given x.
		rmsBxLabelPaint.setTextSize((int) labelSize2);
		rmsBxLabelPaint.setTextAlign(Paint.Align.CENTER);

		rmsByLabelPaint = new Paint();
		rmsByLabelPaint.setStrokeWidth(1);
		rmsByLabelPaint.setColor(Color.rgb(100, 255, 100));
		rmsByLabelPaint.setTextSize((int) labelSize2);
		rmsByLabelPaint.setTextAlign(Paint.Align.CENTER);

		rmsBzLabelPaint = new Paint();
		rmsBzLabelPaint.setStrokeWidth(1);
		rmsBzLabelPaint.setColor(Color.rgb(100, 100, 255));
		rmsBzLabelPaint.setTextSize((int) labelSize2);
		rmsBzLabelPaint.setTextAlign(Paint.Align.CENTER);

		rmsBAbsLabelPaint = new Paint();
		rmsBAbsLabelPaint.setStrokeWidth(1);
		rmsBAbsLabelPaint.setColor(Color.rgb(255, 255, 100));
		rmsBAbsLabelPaint.setTextSize((int) labelSize2);
		rmsBAbsLabelPaint.setTextAlign(Paint.Align.CENTER);

		dcBAbsLabelPaint = new Paint();
		dcBAbsLabelPaint.setStrokeWidth(1);
		dcBAbsLabelPaint.setColor(Color.rgb(255, 190, 100));
		dcBAbsLabelPaint.setTextSize((int) labelSize2);
		dcBAbsLabelPaint.setTextAlign(Paint.Align.CENTER);

		// A mid-grey fill paired with near-black text, a muted alternative to the coloured bar and
		// label pairs above.
		dimRmsBarPaint = new Paint();
		dimRmsBarPaint.setColor(Color.rgb(90, 90, 90));
		dimRmsBarPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		dimRmsBarPaint.setStrokeWidth(1);

		dimRmsLabelPaint = new Paint();
		dimRmsLabelPaint.setStrokeWidth(1);
		dimRmsLabelPaint.setColor(Color.rgb(20, 20, 20));
		dimRmsLabelPaint.setTextSize((int) labelSize2);
		dimRmsLabelPaint.setTextAlign(Paint.Align.CENTER);

		paintDefault = new Paint();
		paintDefault.setStrokeWidth(1);
		paintDefault.setColor(Color.rgb(100, 100, 100));
		// Sized from labelSizeAlt after truncation, like the paintHigh paints that follow.
		paintDefault.setTextSize((int) labelSizeAlt);
		paintDefault.setTextAlign(Paint.Align.CENTER);

		paintPeak = new Paint();
		paintPeak.setStrokeWidth(1);
		paintPeak.setColor(Color.rgb(100, 130, 130));
		// Here the product is truncated, not the field. For example, labelSizeAlt 31 gives 27.9,
		// which becomes 27.
		paintPeak.setTextSize((int) (labelSizeAlt * 0.9f));
		paintPeak.setTextAlign(Paint.Align.CENTER);

		// paintHighX through paintHighD reuse the red, green, blue, yellow and orange label
		// colours at the full labelSizeAlt size.
		paintHighX = new Paint();
		paintHighX.setStrokeWidth(1);
		paintHighX.setColor(Color.rgb(255, 100, 100));
		paintHighX.setTextSize((int) labelSizeAlt);
		paintHighX.setTextAlign(Paint.Align.CENTER);

		paintHighY = new Paint();
		paintHighY.setStrokeWidth(1);
		paintHighY.setColor(Color.rgb(100, 255, 100));
		paintHighY.setTextSize((int) labelSizeAlt);
		paintHighY.setTextAlign(Paint.Align.CENTER);

		paintHighZ = new Paint();
		paintHighZ.setStrokeWidth(1);
		paintHighZ.setColor(Color.rgb(100, 100, 255));
		paintHighZ.setTextSize((int) labelSizeAlt);
		paintHighZ.setTextAlign(Paint.Align.CENTER);

		paintHighR = new Paint();
		paintHighR.setStrokeWidth(1);
		paintHighR.setColor(Color.rgb(255, 255, 100));
		paintHighR.setTextSize((int) labelSizeAlt);
		paintHighR.setTextAlign(Paint.Align.CENTER);

		paintHighD = new Paint();
		paintHighD.setStrokeWidth(1);
		paintHighD.setColor(Color.rgb(255, 190, 100));
		paintHighD.setTextSize((int) labelSizeAlt);
		paintHighD.setTextAlign(Paint.Align.CENTER);

		unitPaint = new Paint();
		unitPaint.setStrokeWidth(1);
		unitPaint.setColor(Color.rgb(255, 255, 255));
		// Truncated footerOffset; footerLabelPaint at the end of the method takes the same size.
		unitPaint.setTextSize((int) footerOffset);

		backgroundPaint = new Paint();
		// Opaque off-white fill with no transparency.
		backgroundPaint.setColor(Color.rgb(255, 245, 235));
		backgroundPaint.setStyle(Paint.Style.FILL_AND_STROKE);

		framePaint = new Paint();
		framePaint.setColor(Color.rgb(55, 55, 70));
		framePaint.setStyle(Paint.Style.FILL_AND_STROKE);

		// A pair of button fills: the normal state is darker grey (130) and the selected state
		// lighter (170).
		normalButtonPaint = new Paint();
		normalButtonPaint.setColor(Color.rgb(130, 130, 130));
		normalButtonPaint.setStyle(Paint.Style.FILL_AND_STROKE);

		selectedButtonPaint = new Paint();
		selectedButtonPaint.setColor(Color.rgb(170, 170, 170));
		selectedButtonPaint.setStyle(Paint.Style.FILL_AND_STROKE);

		tickPaint = new Paint();
		tickPaint.setColor(Color.argb(255, 50, 50, 50));
		// Scaled with screen density and rounded up. For example, density 240 gives 720 / 160 =
		// 4.5, which rounds up to a width of 5; density 160 gives exactly 3.
		tickPaint.setStrokeWidth((int) Math.ceil(density * 3 / 160));

		subTickPaint = new Paint();
		subTickPaint.setColor(Color.argb(255, 0, 0, 0));
		// Two-thirds of the tickPaint factor. For example, density 320 gives 640 / 160 = 4.
		subTickPaint.setStrokeWidth((int) Math.ceil(density * 2 / 160));

		majorTickPaint = new Paint();
		majorTickPaint.setColor(Color.argb(255, 50, 50, 50));
		// Same colour and width formula as tickPaint, so the two draw identically.
		majorTickPaint.setStrokeWidth((int) Math.ceil(density * 3 / 160));

		minorTickPaint = new Paint();
		minorTickPaint.setColor(Color.argb(255, 0, 0, 0));
		// A fixed 1px width that, unlike the paints above, does not scale with density.
		minorTickPaint.setStrokeWidth(1);

		smallTextPaint = new Paint();
		smallTextPaint.setColor(Color.argb(255, 0, 20, 0));
		// smallTextPaint takes the full truncated dialTickGap, textPaint 0.9 times it and
		// largeTextPaint 0.8 times it. For example, dialTickGap 40.5 gives sizes 40, 36 and 32.
		smallTextPaint.setTextSize((int) dialTickGap);

		textPaint = new Paint();
		textPaint.setColor(Color.argb(255, 0, 20, 0));
		textPaint.setTextSize(0.9f * (int) dialTickGap);
		// Text scale X of 0.8 squeezes each glyph to 80% of its normal width without changing its
		// height.
		textPaint.setTextScaleX(0.8f);

		largeTextPaint = new Paint();
		largeTextPaint.setColor(Color.argb(255, 0, 20, 0));
		largeTextPaint.setTextSize(0.8f * (int) dialTickGap);
		// Narrower still, at 70% width, on top of the smaller 0.8 size.
		largeTextPaint.setTextScaleX(0.7f);

		// semi-transparent paint whose colour filter rotates hues by 90 degrees
		// around the green axis
		ColorMatrix mtx = new ColorMatrix();
		mtx.reset();
		mtx.setRotate(1, 90f);
		ColorMatrixColorFilter cf = new ColorMatrixColorFilter(mtx);

		needlePaint = new Paint();
		// No colour is set, so the Paint keeps its default black. The colour filter transforms the
		// colours of everything drawn with this paint, for example bitmap pixels.
		needlePaint.setColorFilter(cf);
		// setAlpha changes only the alpha channel; 100 of 255 is about 39% opacity.
		needlePaint.setAlpha(100);

		labelPaint = new Paint();
		labelPaint.setColor(Color.argb(255, 0, 20, 0));
		// Truncated gaugeInset.
		labelPaint.setTextSize((int) gaugeInset);

		valuePaint = new Paint();
		valuePaint.setColor(Color.rgb(250, 220, 55));
		valuePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		valuePaint.setTextSize(hintTextSize);

		rmsLabelPaint = new Paint();
		rmsLabelPaint.setColor(Color.rgb(250, 220, 55));
		rmsLabelPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		// Same yellow as valuePaint, at 80% of hintTextSize.
		rmsLabelPaint.setTextSize(0.8f * hintTextSize);

		// The x, y, z and dc paints share hintTextSize and use the red, green, blue and orange
		// family colours.
		xPaint = new Paint();
		xPaint.setColor(Color.rgb(255, 100, 100));
		xPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		xPaint.setTextSize(hintTextSize);

		yPaint = new Paint();
		yPaint.setColor(Color.rgb(100, 255, 100));
		yPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		yPaint.setTextSize(hintTextSize);

		zPaint = new Paint();
		zPaint.setColor(Color.rgb(100, 100, 255));
		zPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		zPaint.setTextSize(hintTextSize);

		dcPaint = new Paint();
		dcPaint.setColor(Color.rgb(255, 190, 100));
		dcPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		dcPaint.setTextSize(hintTextSize);

		minMaxPaint = new Paint();
		minMaxPaint.setColor(Color.rgb(50, 180, 160));
		minMaxPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		// minMaxPaint, timePaint and statsPaint share hintTextOffset and differ only in colour.
		minMaxPaint.setTextSize(hintTextOffset);

		timePaint = new Paint();
		timePaint.setColor(Color.rgb(25, 200, 255));
		timePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		timePaint.setTextSize(hintTextOffset);

		statsPaint = new Paint();
		statsPaint.setColor(Color.rgb(140, 170, 140));
		statsPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		statsPaint.setTextSize(hintTextOffset);

		// A normal and selected text pair, both centred at readoutLineGap. The selected one is
		// nearly white; the normal one is light grey.
		normalTextPaint = new Paint();
		normalTextPaint.setColor(Color.rgb(200, 200, 200));
		normalTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		normalTextPaint.setTextSize(readoutLineGap);
		normalTextPaint.setTextAlign(Paint.Align.CENTER);

		selectedTextPaint = new Paint();
		selectedTextPaint.setColor(Color.rgb(250, 250, 250));
		selectedTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		selectedTextPaint.setTextSize(readoutLineGap);
		selectedTextPaint.setTextAlign(Paint.Align.CENTER);

		bluishOutline = new Paint();
		// A translucent (alpha 120) blue-grey 1px outline.
		bluishOutline.setColor(Color.argb(120, 120, 140, 200));
		bluishOutline.setStrokeWidth(1);
		bluishOutline.setStyle(Paint.Style.STROKE);

		greenMarkerFill = new Paint();
		// Alpha 200 is about 78% opacity. Both marker fills are sized by scaleTickCount.
		greenMarkerFill.setColor(Color.argb(200, 130, 240, 20));
		greenMarkerFill.setStyle(Paint.Style.FILL_AND_STROKE);
		greenMarkerFill.setTextSize(scaleTickCount);

		yellowMarkerFill = new Paint();
		yellowMarkerFill.setColor(Color.argb(200, 240, 210, 20));
		yellowMarkerFill.setStyle(Paint.Style.FILL_AND_STROKE);
		yellowMarkerFill.setTextSize(scaleTickCount);

		slateFill = new Paint();
		slateFill.setColor(Color.rgb(120, 145, 175));
		slateFill.setStyle(Paint.Style.FILL_AND_STROKE);
		// slateFill, xTitlePaint and yLabelPaint take labelInset; only yLabelPaint truncates it
		// first.
		slateFill.setTextSize(labelInset);

		xTitlePaint = new Paint();
		xTitlePaint.setColor(Color.rgb(0, 210, 170));
		xTitlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		xTitlePaint.setTextSize(labelInset);

		yLabelPaint = new Paint();
		yLabelPaint.setStrokeWidth(1);
		yLabelPaint.setColor(Color.rgb(160, 160, 160));
		yLabelPaint.setTextSize((int) labelInset);

		legendPaint = new Paint();
		legendPaint.setColor(Color.rgb(0, 210, 170));
		legendPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		// 1.2 times labelInset; for example, 20 becomes 24.
		legendPaint.setTextSize(labelInset * 1.2f);

		brightTealStroke = new Paint();
		brightTealStroke.setColor(Color.rgb(0, 250, 200));
		brightTealStroke.setStrokeWidth(1);
		brightTealStroke.setStyle(Paint.Style.STROKE);

		// Despite its generic name, this is a 1px yellow outline paint.
		paint = new Paint();
		paint.setColor(Color.rgb(240, 240, 20));
		paint.setStrokeWidth(1);
		paint.setStyle(Paint.Style.STROKE);

		tealStroke = new Paint();
		tealStroke.setColor(Color.rgb(120, 225, 215));
		tealStroke.setStyle(Paint.Style.STROKE);
		// A 2px teal outline, followed by a 1px grey outline and a 2px yellow outline.
		tealStroke.setStrokeWidth(2);

		greyOutline = new Paint();
		greyOutline.setColor(Color.rgb(120, 120, 120));
		greyOutline.setStyle(Paint.Style.STROKE);
		greyOutline.setStrokeWidth(1);

		yellowOutline = new Paint();
		yellowOutline.setColor(Color.rgb(225, 225, 25));
		yellowOutline.setStyle(Paint.Style.STROKE);
		yellowOutline.setStrokeWidth(2);

		// gridPaint is the brighter 120,140,180; minorGridPaint is a darker shade of the same hue.
		gridPaint = new Paint();
		gridPaint.setColor(Color.rgb(120, 140, 180));
		gridPaint.setStrokeWidth(1);
		gridPaint.setStyle(Paint.Style.STROKE);

		minorGridPaint = new Paint();
		minorGridPaint.setColor(Color.rgb(60, 70, 100));
		minorGridPaint.setStrokeWidth(1);
		minorGridPaint.setStyle(Paint.Style.STROKE);

		borderPaint = new Paint();
		borderPaint.setColor(Color.rgb(120, 140, 200));
		borderPaint.setStrokeWidth(1);
		borderPaint.setStyle(Paint.Style.STROKE);

		averageTextPaint = new Paint();
		// Slightly translucent (alpha 200). averagePaint below shares textSizeLarge but is yellow.
		averageTextPaint.setColor(Color.argb(200, 220, 220, 220));
		averageTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		averageTextPaint.setTextSize(textSizeLarge);

		averagePaint = new Paint();
		averagePaint.setColor(Color.argb(200, 240, 210, 20));
		averagePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		averagePaint.setTextSize(textSizeLarge);

		tickPaintBold = new Paint();
		tickPaintBold.setColor(Color.rgb(160, 160, 160));
		tickPaintBold.setStrokeWidth(1);
		// Same grey as tickLabelPaint but sized from labelSize instead of textSizeMedium.
		tickPaintBold.setTextSize(labelSize);

		tickLabelPaint = new Paint();
		tickLabelPaint.setColor(Color.rgb(160, 160, 160));
		tickLabelPaint.setStrokeWidth(1);
		tickLabelPaint.setTextSize(textSizeMedium);

		// Each trace family is a triple: a darker 1px Hi paint, a 2px base paint and a lighter 2px
		// Mark paint. The X family is red, Y green, W blue and Z yellow.
		traceXHi = new Paint();
		traceXHi.setColor(Color.rgb(180, 60, 60));
		traceXHi.setStyle(Paint.Style.STROKE);
		traceXHi.setStrokeWidth(1);

		traceX = new Paint();
		traceX.setColor(Color.rgb(200, 70, 70));
		traceX.setStyle(Paint.Style.STROKE);
		traceX.setStrokeWidth(2);

		traceXMark = new Paint();
		traceXMark.setColor(Color.rgb(245, 120, 120));
		traceXMark.setStyle(Paint.Style.STROKE);
		traceXMark.setStrokeWidth(2);

		traceYHi = new Paint();
		traceYHi.setColor(Color.rgb(60, 180, 60));
		traceYHi.setStyle(Paint.Style.STROKE);
		traceYHi.setStrokeWidth(1);

		traceY = new Paint();
		traceY.setColor(Color.rgb(70, 200, 70));
		traceY.setStyle(Paint.Style.STROKE);
		traceY.setStrokeWidth(2);

		traceYMark = new Paint();
		traceYMark.setColor(Color.rgb(120, 245, 120));
		traceYMark.setStyle(Paint.Style.STROKE);
		traceYMark.setStrokeWidth(2);

		traceWHi = new Paint();
		traceWHi.setColor(Color.rgb(60, 60, 180));
		traceWHi.setStyle(Paint.Style.STROKE);
		traceWHi.setStrokeWidth(1);

		traceW = new Paint();
		traceW.setColor(Color.rgb(70, 70, 200));
		traceW.setStyle(Paint.Style.STROKE);
		traceW.setStrokeWidth(2);

		traceWMark = new Paint();
		traceWMark.setColor(Color.rgb(120, 120, 245));
		traceWMark.setStyle(Paint.Style.STROKE);
		traceWMark.setStrokeWidth(2);

		traceZHi = new Paint();
		traceZHi.setColor(Color.rgb(180, 180, 60));
		traceZHi.setStyle(Paint.Style.STROKE);
		traceZHi.setStrokeWidth(1);

		traceZ = new Paint();
		traceZ.setColor(Color.rgb(200, 200, 70));
		traceZ.setStyle(Paint.Style.STROKE);
		traceZ.setStrokeWidth(2);

		traceZMark = new Paint();
		traceZMark.setColor(Color.rgb(240, 240, 120));
		traceZMark.setStyle(Paint.Style.STROKE);
		traceZMark.setStrokeWidth(2);

		// A grey triple following the same 1px, 2px, 2px and dark-to-light pattern as the trace
		// families.
		highlightHi = new Paint();
		highlightHi.setColor(Color.rgb(120, 120, 120));
		highlightHi.setStyle(Paint.Style.STROKE);
		highlightHi.setStrokeWidth(1);

		highlightPaint = new Paint();
		highlightPaint.setColor(Color.rgb(160, 160, 160));
		highlightPaint.setStyle(Paint.Style.STROKE);
		highlightPaint.setStrokeWidth(2);

		highlightMark = new Paint();
		highlightMark.setColor(Color.rgb(190, 190, 190));
		highlightMark.setStyle(Paint.Style.STROKE);
		highlightMark.setStrokeWidth(2);

		arcPaint = new Paint();
		arcPaint.setColor(Color.argb(255, 50, 149, 200));
		// A fixed 3px width, unlike tickPaint, which scales with density.
		arcPaint.setStrokeWidth(3f);

		tickPaint2 = new Paint();
		tickPaint2.setColor(Color.argb(255, 20, 40, 30));
		tickPaint2.setStrokeWidth(3f);

		collectTextPaint = new Paint();
		collectTextPaint.setStrokeWidth(1);
		collectTextPaint.setColor(Color.rgb(200, 200, 200));
		// Truncated cursorOffset; for example, 20.6 gives 20.
		collectTextPaint.setTextSize((int) (cursorOffset));
		collectTextPaint.setTextAlign(Paint.Align.CENTER);

		samplesPaint = new Paint();
		samplesPaint.setStrokeWidth(1);
		samplesPaint.setColor(Color.rgb(120, 150, 200));
		// The cast applies before the multiply. For example, cursorOffset 20.6 becomes 20 and then
		// 24.0; durationPaint gives 22.0 the same way.
		samplesPaint.setTextSize((int) cursorOffset * 1.2f);
		samplesPaint.setTextAlign(Paint.Align.CENTER);

		durationPaint = new Paint();
		durationPaint.setStrokeWidth(1);
		durationPaint.setColor(Color.rgb(120, 140, 140));
		durationPaint.setTextSize((int) cursorOffset * 1.1f);
		durationPaint.setTextAlign(Paint.Align.CENTER);

		whiteStroke = new Paint();
		whiteStroke.setColor(Color.rgb(255, 255, 255));
		whiteStroke.setStyle(Paint.Style.STROKE);
		// 3px outline paints; whiteStroke and blueOutlineWide are single colours rather than
		// pairs.
		whiteStroke.setStrokeWidth(3);

		blueOutlineWide = new Paint();
		blueOutlineWide.setColor(Color.rgb(55, 170, 200));
		blueOutlineWide.setStyle(Paint.Style.STROKE);
		blueOutlineWide.setStrokeWidth(3);

		// Each hue comes in a bright (255) and a dark (155) version: red, green, blue, then yellow
		// with olive.
		redOutline = new Paint();
		redOutline.setColor(Color.rgb(255, 90, 90));
		redOutline.setStyle(Paint.Style.STROKE);
		redOutline.setStrokeWidth(3);

		darkRedOutline = new Paint();
		darkRedOutline.setColor(Color.rgb(155, 90, 90));
		darkRedOutline.setStyle(Paint.Style.STROKE);
		darkRedOutline.setStrokeWidth(3);

		greenOutline = new Paint();
		greenOutline.setColor(Color.rgb(90, 255, 90));
		greenOutline.setStyle(Paint.Style.STROKE);
		greenOutline.setStrokeWidth(3);

		darkGreenOutline = new Paint();
		darkGreenOutline.setColor(Color.rgb(90, 155, 90));
		darkGreenOutline.setStyle(Paint.Style.STROKE);
		darkGreenOutline.setStrokeWidth(3);

		blueOutline = new Paint();
		blueOutline.setColor(Color.rgb(90, 90, 255));
		blueOutline.setStyle(Paint.Style.STROKE);
		blueOutline.setStrokeWidth(3);

		darkBlueOutline = new Paint();
		darkBlueOutline.setColor(Color.rgb(90, 90, 155));
		darkBlueOutline.setStyle(Paint.Style.STROKE);
		darkBlueOutline.setStrokeWidth(3);

		brightYellowOutline = new Paint();
		brightYellowOutline.setColor(Color.rgb(255, 255, 90));
		brightYellowOutline.setStyle(Paint.Style.STROKE);
		brightYellowOutline.setStrokeWidth(3);

		oliveOutline = new Paint();
		oliveOutline.setColor(Color.rgb(155, 155, 90));
		oliveOutline.setStyle(Paint.Style.STROKE);
		oliveOutline.setStrokeWidth(3);

		redFillBlock = new Paint();
		redFillBlock.setColor(Color.rgb(255, 50, 55));
		redFillBlock.setStyle(Paint.Style.FILL_AND_STROKE);
		// FILL_AND_STROKE with width 2 centres the stroke on the shape's edge, so filled shapes
		// extend 1px beyond their geometry on every side.
		redFillBlock.setStrokeWidth(2);

		dimBarPaint = new Paint();
		// Same colour, style and width as dimRmsBarPaint.
		dimBarPaint.setColor(Color.rgb(90, 90, 90));
		dimBarPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		dimBarPaint.setStrokeWidth(1);

		paintIdleRaw = new Paint();
		paintIdleRaw.setStrokeWidth(1);
		paintIdleRaw.setColor(Color.rgb(100, 100, 100));
		// paintIdleRaw and the coloured paints after it share the truncated channelLabelSize and
		// centre their text.
		paintIdleRaw.setTextSize((int) (channelLabelSize));
		paintIdleRaw.setTextAlign(Paint.Align.CENTER);

		paintX = new Paint();
		paintX.setStrokeWidth(1);
		paintX.setColor(Color.rgb(255, 100, 100));
		paintX.setTextSize((int) (channelLabelSize));
		paintX.setTextAlign(Paint.Align.CENTER);

		paintY = new Paint();
		paintY.setStrokeWidth(1);
		paintY.setColor(Color.rgb(100, 255, 100));
		paintY.setTextSize((int) (channelLabelSize));
		paintY.setTextAlign(Paint.Align.CENTER);

		paintZ = new Paint();
		paintZ.setStrokeWidth(1);
		paintZ.setColor(Color.rgb(100, 100, 255));
		paintZ.setTextSize((int) (channelLabelSize));
		paintZ.setTextAlign(Paint.Align.CENTER);

		paintR = new Paint();
		paintR.setStrokeWidth(1);
		paintR.setColor(Color.rgb(255, 255, 100));
		paintR.setTextSize((int) (channelLabelSize));
		paintR.setTextAlign(Paint.Align.CENTER);

		orangeTickText = new Paint();
		orangeTickText.setStrokeWidth(1);
		orangeTickText.setColor(Color.rgb(255, 190, 100));
		orangeTickText.setTextSize((int) (channelLabelSize));
		orangeTickText.setTextAlign(Paint.Align.CENTER);

		bxLabelPaint = new Paint();
		bxLabelPaint.setStrokeWidth(1);
		bxLabelPaint.setColor(Color.rgb(255, 100, 100));
		// This group of label paints shares the truncated needleInset and repeats the red, green,
		// blue, yellow and orange colours, then adds light grey and near-black.
		bxLabelPaint.setTextSize((int) needleInset);
		bxLabelPaint.setTextAlign(Paint.Align.CENTER);

		byLabelPaint = new Paint();
		byLabelPaint.setStrokeWidth(1);
		byLabelPaint.setColor(Color.rgb(100, 255, 100));
		byLabelPaint.setTextSize((int) needleInset);
		byLabelPaint.setTextAlign(Paint.Align.CENTER);

		bzLabelPaint = new Paint();
		bzLabelPaint.setStrokeWidth(1);
		bzLabelPaint.setColor(Color.rgb(100, 100, 255));
		bzLabelPaint.setTextSize((int) needleInset);
		bzLabelPaint.setTextAlign(Paint.Align.CENTER);

		bAbsLabelPaint = new Paint();
		bAbsLabelPaint.setStrokeWidth(1);
		bAbsLabelPaint.setColor(Color.rgb(255, 255, 100));
		bAbsLabelPaint.setTextSize((int) needleInset);
		bAbsLabelPaint.setTextAlign(Paint.Align.CENTER);

		orangeTickTextBold = new Paint();
		orangeTickTextBold.setStrokeWidth(1);
		orangeTickTextBold.setColor(Color.rgb(255, 190, 100));
		orangeTickTextBold.setTextSize((int) needleInset);
		orangeTickTextBold.setTextAlign(Paint.Align.CENTER);

		avgLabelPaint = new Paint();
		avgLabelPaint.setStrokeWidth(1);
		avgLabelPaint.setColor(Color.rgb(230, 230, 230));
		avgLabelPaint.setTextSize((int) needleInset);
		avgLabelPaint.setTextAlign(Paint.Align.CENTER);

		dimLabelPaint = new Paint();
		dimLabelPaint.setStrokeWidth(1);
		dimLabelPaint.setColor(Color.rgb(20, 20, 20));
		dimLabelPaint.setTextSize((int) needleInset);
		dimLabelPaint.setTextAlign(Paint.Align.CENTER);

		barFramePaint = new Paint();
		barFramePaint.setStrokeWidth(2);
		// STROKE style with width 2, so a rectangle drawn with this paint is a hollow grey frame.
		barFramePaint.setStyle(Paint.Style.STROKE);
		barFramePaint.setColor(Color.rgb(100, 100, 100));

		// No style is set, so these use the default FILL. Their colours match the rms bar paints
		// exactly.
		bxBarPaint = new Paint();
		bxBarPaint.setStrokeWidth(2.f);
		bxBarPaint.setColor(Color.rgb(150, 50, 50));

		byBarPaint = new Paint();
		byBarPaint.setStrokeWidth(2.f);
		byBarPaint.setColor(Color.rgb(50, 150, 50));

		bzBarPaint = new Paint();
		bzBarPaint.setStrokeWidth(2.f);
		bzBarPaint.setColor(Color.rgb(50, 50, 150));

		bAbsBarPaint = new Paint();
		bAbsBarPaint.setStrokeWidth(2.f);
		bAbsBarPaint.setColor(Color.rgb(150, 150, 50));

		avgBarPaint = new Paint();
		avgBarPaint.setStrokeWidth(2.f);
		// A neutral grey bar alongside the coloured ones.
		avgBarPaint.setColor(Color.rgb(150, 150, 150));

		darkGridPaint = new Paint();
		darkGridPaint.setStrokeWidth(1);
		// 1px dark grey and plum paints with the default FILL style.
		darkGridPaint.setColor(Color.rgb(80, 80, 80));

		plumStroke = new Paint();
		plumStroke.setStrokeWidth(1);
		plumStroke.setColor(Color.rgb(100, 30, 70));

		zeroLinePaint = new Paint();
		zeroLinePaint.setStrokeWidth(1);
		// Same colour and width as zeroLinePaint2.
		zeroLinePaint.setColor(Color.rgb(235, 235, 235));

		footerLabelPaint = new Paint();
		footerLabelPaint.setStrokeWidth(1);
		footerLabelPaint.setColor(Color.rgb(225, 225, 225));
		// Truncated footerOffset, the same size as unitPaint, in light grey instead of white.
		footerLabelPaint.setTextSize((int) (footerOffset));
	}
}
