/*
 * Draws a magnetic field meter's screen onto a shared Canvas. It draws either a linear dial that
 * turns so the current reading always sits straight up, or a fixed logarithmic dial, then a row of
 * five range buttons and a row of five calculation buttons. Every draw method reads the layout
 * floats, paints and selection indexes held by the activity and writes through m_c, so all of
 * these must be set before drawing. dampingLevel picks the range (0 to 3 linear, 4 labelled Log)
 * and useGauss the unit. The only state a draw method changes is logMin, which drawLogScale
 * overwrites.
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

public class MainActivity extends Activity implements SensorEventListener, View.OnTouchListener {
    static boolean globalFlag;
    static boolean sharedFlag;
    static boolean staticFlag;
    static boolean appFlag;
    /**
     * Dial radius: major ticks run from 0.9 to 0.98 of it, minor ticks from 0.93 to 0.98, and
     * labels are anchored at 0.82.
     */
    float gaugeRadius;
    /**
     * Left, top, width and height of the rectangle that both scale methods fill with
     * gaugeBackgroundPaint before drawing, erasing the previous dial; lineLeft is also where both
     * button rows start.
     */
    float lineLeft;
    float lineTop;
    float lineWidth;
    float lineHeight;
    float unitLabelX;
    float unitLabelY;
    /**
     * Dial centre; angles use screen coordinates with y pointing down, so -90 degrees points
     * straight up from here.
     */
    float xCenter;
    float yCenter;
    /**
     * Base for the perpendicular offset of text drawn along label paths: scaled by 0.2 or 0.25 for
     * numbers and by 0 for log exponents.
     */
    float pathDy;
    Paint textPaint0;
    Paint textPaint2;
    Paint labelPaint0;
    Paint smallTextPaint2;
    Paint scalePaint0;
    Paint scale2Paint0;
    Paint gaugeBackgroundPaint;
    Paint scalePaintS;
    Paint scale2Paint;
    Paint textPaintButton;
    Paint textPaintButtonL;
    float buttonY;
    float axisLabelY;
    float lineButtonsTop;
    float buttonHeight;
    float buttonWidth;
    float lineAxisTop;
    float axisUnitHeight;
    float axisUnitWidth;
    Paint textPaintLabel0;
    Paint textPaintLabelL;
    /**
     * Reused for every label and reset before each one, so successive labels never join into one
     * path.
     */
    Path path;
    /**
     * Canvas that every draw method writes to; it must hold a valid canvas before any of them is
     * called.
     */
    Canvas m_c;
    boolean active = true;
    int index = 0;
    /**
     * Reading the linear dial centres on; drawScale multiplies it by 100 and then by the range
     * factor to get degrees of rotation.
     */
    float displayCenter = 0.0F;
    /**
     * Index 0 to 4 of the highlighted calculation button; the default 3 is rms |B|.
     */
    int averageSamples = 3;
    /**
     * Index 0 to 4 of the highlighted range button; 0 to 3 set the linear dial's scale factor and
     * 4 is labelled Log.
     */
    int dampingLevel = 1;
    /**
     * Decade placed straight up on the log dial; drawLogScale replaces it on every call before
     * using it.
     */
    float logMin = 2.0F;
    boolean useGauss = false;

    // Surface that draws the gauge scale, the logarithmic scale and the two rows of selection buttons.
    public class GraphView extends SurfaceView implements Runnable {
        SurfaceHolder holder = getHolder();

        // Displays lines and labels that make up the gauge.
        private void drawScale(){
            m_c.drawRect(lineLeft, lineTop, lineLeft+lineWidth, lineTop+lineHeight, gaugeBackgroundPaint);
            // Rotation in degrees, one degree per scale step: range 0 multiplies the reading by
            // 1000, range 1 by 100, range 2 by 10 and range 3 by 1.
            float viewVal = 100*displayCenter;
            if(dampingLevel == 0){
                viewVal = 10*viewVal;
            }
            if(dampingLevel == 2){
                viewVal = 0.1F*viewVal;
            }
            if(dampingLevel == 3){
                viewVal = 0.01F*viewVal;
            }
            // Integer step nearest viewVal minus 36, so 73 steps cover 36 degrees either side of
            // the top; for example viewVal 12.3 gives round(24.6)/2 = 12, so zeroPos is -24.
            int zeroPos = Math.round(2.0F*viewVal)/2-36;
            for(int count = zeroPos ; count <= (zeroPos+72) ; count++) {
                // Steps below zero are skipped, so near a zero reading the dial ends at its zero
                // mark.
                if(count < 0){
                    continue;
                }
                double x_0;
                double x_1;
                double y_1;
                double y_0;
                if (count % 10 == 0) {
                    // Step count lies (count - viewVal) degrees from the top, so the current value
                    // always sits straight up and the dial turns as it changes.
                    double s = (count-viewVal-90F)/180.0F*Math.PI;
                    x_0 = (xCenter+gaugeRadius*0.98*Math.cos(s));
                    y_0 = (yCenter+gaugeRadius*.98*Math.sin(s));
                    x_1 = (xCenter+gaugeRadius*0.9*Math.cos(s));
                    y_1 = (yCenter+gaugeRadius*0.9*Math.sin(s));
                    m_c.drawLine((float) x_0, (float) y_0, (float) x_1, (float) y_1, scalePaintS);
                    String t2 = "";
                    String t = "";
                    float value = 0;
                    // Map the step to a label for the range and unit; for example range 0 in µT
                    // shows count/10 with integer division, so step 30 reads 3, and range 1 in
                    // Gauss shows count/100 with one decimal, so step 30 reads 0.3.
                    if(dampingLevel==0){
                        if(useGauss){
                            t = "" + count;
                            value = count;
                        }
                        else{
                            t = "" + count/10;
                            value = count/10F;
                        }
                    }
                    if(dampingLevel==1){
                        if(useGauss){
                            value = count/100;
                            t2 = "" + (int)value;
                            t = String.format(Locale.getDefault(), "%.1f", count/100.0F);
                        }
                        else{
                            t = "" + count;
                            value = count;
                        }
                    }
                    if(dampingLevel==2){
                        if(useGauss){
                            value = count/10;
                            t = "" + (int)value;
                        }
                        else{
                            value = 10*count;
                            t = "" + (int)value;
                        }
                    }
                    if(dampingLevel==3){
                        if(useGauss){
                            t = "" + count;
                            value = count;
                        }
                        else{
                            t = "" + 100*count;
                            value = 100.0F*count;
                        }
                    }
                    path.reset();
                    float tWidth;
                    // Choose the paint by label size; the same order of tests is repeated below
                    // for drawing, so both must change together or the text is centred with the
                    // wrong width.
                    if(dampingLevel == 0 && !useGauss){
                        tWidth = 0.5F*textPaint2.measureText(t);
                    }
                    else if(Math.abs(value) >= 1000){
                        tWidth = 0.5F*smallTextPaint2.measureText(t);
                    }
                    else if(Math.abs(value) >= 100){
                        tWidth = 0.5F*textPaint2.measureText(t);
                    }
                    else if(dampingLevel == 1){
                        tWidth = 0.5F*textPaint2.measureText(t);
                    }
                    else{
                        tWidth = 0.5F*textPaint0.measureText(t);
                    }
                    // Label anchor at 0.82 of the radius, inside the tick marks.
                    double x = (xCenter+Math.cos(s)*gaugeRadius*0.82F);
                    double y = (yCenter+Math.sin(s)*gaugeRadius*0.82F);
                    // The label runs along the tangent of the dial at its tick.
                    double x2 = x+tWidth * Math.sin(s);
                    double y2 = y-tWidth * Math.cos(s);
                    // The path starts tWidth before the anchor and ends 1.2 tWidth after it, so
                    // text of width 2 tWidth is centred on the tick with some length to spare.
                    double x3 = x-1.2F*tWidth * Math.sin(s);
                    double y3 = y+1.2F*tWidth * Math.cos(s);
                    path.moveTo((float) x2, (float) y2);
                    path.lineTo((float) x3, (float) y3);
                    if(dampingLevel == 0 && !useGauss){
                        m_c.drawTextOnPath(t, path, 1F, pathDy*0.2F+1F, textPaint2);
                    }
                    else if(Math.abs(value) >= 1000){
                        m_c.drawTextOnPath(t, path, 1F, pathDy*0.2F+1F, smallTextPaint2);
                    }
                    else if(Math.abs(value) >= 100){
                        m_c.drawTextOnPath(t, path, 1F, pathDy*0.2F+1F, textPaint2);
                    }
                    else if(dampingLevel == 1){
                        m_c.drawTextOnPath(t, path, 1F, pathDy*0.2F+1F, textPaint2);
                    }
                    else{
                        // The smallest labels use textPaint0 and a slightly larger offset, 0.25
                        // instead of 0.2 of pathDy.
                        m_c.drawTextOnPath(t, path, 1F, pathDy*0.25F+1F, textPaint0);
                    }

                } else {
                    // Even steps that are not multiples of ten get a shorter minor tick and odd
                    // steps get none, giving a mark every 2 degrees.
                    if ((count%2 == 0))
                    {
                        double s = (count-viewVal-90)/180*Math.PI;
                        x_0 = (xCenter+gaugeRadius*0.98*Math.cos(s));
                        y_0 = (yCenter+gaugeRadius*0.98*Math.sin(s));
                        x_1 = (xCenter+gaugeRadius*0.93*Math.cos(s));
                        y_1 = (yCenter+gaugeRadius*0.93*Math.sin(s));
                        m_c.drawLine((float) x_0, (float) y_0, (float) x_1, (float) y_1, scale2Paint);
                    }
                }


            }
            // Unit label: µT, or Gauss, with m Gauss on range 0.
            String tm = "\u00b5" + "T";
            if(useGauss){
                tm = "Gauss";
                if(dampingLevel >= 1){
                    tm = "Gauss";
                }
                else{
                    tm = "m Gauss";
                }
            }
            // The unit text starts its own measured width to the left of unitLabelX.
            float tmWidth = labelPaint0.measureText(tm);
            m_c.drawText(tm,unitLabelX-tmWidth,unitLabelY,labelPaint0);
        }

        // Draws the logarithmic scale: a labelled tick per power of ten and minor ticks in between.
        private void drawLogScale(){
            m_c.drawRect(lineLeft, lineTop, lineLeft + lineWidth, lineTop + lineHeight, gaugeBackgroundPaint);
            int valueMin;
            // Fix the first decade and the decade at the top: µT spans 10^-1 to 10^4 with 10^1.5
            // straight up, and Gauss spans 10^-3 to 10^2 with 10^-0.5 straight up.
            if(!useGauss){
                logMin = 1.5F;
                valueMin = -1;
            }
            else{
                valueMin = -3;
                logMin = -0.5F;
            }
            for(int count = valueMin ; count <= (valueMin + 5) ; count++){
                // 13.2 degrees per decade; for µT, count -1 gives 13.2 × -2.5 - 90 = -123 degrees
                // and count 4 gives -57, so the six decades span 66 degrees around the top.
                float angleS = 13.2F * (count - logMin) - 90F;
                double s = angleS / 180 * Math.PI;
                double x_0 = xCenter + Math.cos(s) * gaugeRadius * 0.98;
                double y_0 = yCenter + Math.sin(s) * gaugeRadius * 0.98;
                double x_1 = xCenter + Math.cos(s) * gaugeRadius * 0.9;
                double y_1 = yCenter + Math.sin(s) * gaugeRadius * 0.9;
                m_c.drawLine((float) x_0, (float) y_0, (float) x_1, (float) y_1, scalePaint0);
                String t = "";
                String t2 = "10";
                // Decades -1, 0 and 1 are written out in full; the others are written as 10 with
                // count as the exponent t.
                if(count == -1){
                    t2 = "0.1";
                }
                if(count == 0){
                    t2 = "1";
                }
                if(count == 1){
                    t2 = "10";
                }
                // Beyond 0.1 to 10 the label is written as "10" with the exponent beside it.
                if(Math.abs(count) > 1){
                    t = "" + count;
                }
                path.reset();
                // tWidth3 is half the combined width of base and exponent, so the pair is centred
                // on the tick together.
                float tWidth2 = textPaint0.measureText(t2) * 0.5F;
                float tWidth3 = textPaint2.measureText(t) * 0.5F + tWidth2;
                double x_2 = xCenter + Math.cos(s) * gaugeRadius * 0.82F;
                double y_2 = yCenter + Math.sin(s) * gaugeRadius * 0.82F;
                double x_3 = x_2 + tWidth3 * Math.sin(s);
                double y_3 = y_2 - tWidth3 * Math.cos(s);
                double x_4 = x_2 - tWidth3 * 1.2F * Math.sin(s);
                double y_4 = y_2 + tWidth3 * 1.2F * Math.cos(s);
                path.moveTo((float) x_3, (float) y_3);
                path.lineTo((float) x_4, (float) y_4);
                // The base starts at the path start with the usual 0.25 offset; the exponent
                // follows at 2 × tWidth2 + 1, just past the base, with zero offset so it sits
                // raised beside it.
                m_c.drawTextOnPath(t2, path, 1F, pathDy * 0.25F + 1F, textPaint0);
                m_c.drawTextOnPath(t, path, tWidth2 + 1F + tWidth2, pathDy * 0.0F + 1F, textPaint2);
                // The last decade gets no minor ticks, because they fill the gap up to the next
                // labelled tick.
                if(count < (valueMin + 5)) {
                    for(int count2 = 2 ; count2 < 10 ; count2++) {
                        // count + 1 + log10(count2 × 0.1) equals count + log10(count2); for
                        // example count 0 and count2 2 give 1 - 0.699 = 0.301, the position of 2
                        // within that decade.
                        float angleS2 = 13.2F * (count + 1 + (float) Math.log10((float) count2 * 0.1F) -
                                logMin) - 90F;
                        double s2 = angleS2 / 180 * Math.PI;
                        double x_5 = xCenter + Math.cos(s2) * gaugeRadius * 0.98;
                        double y_5 = yCenter + Math.sin(s2) * gaugeRadius * 0.98;
                        double x_6 = xCenter + Math.cos(s2) * gaugeRadius * 0.93;
                        double y_6 = yCenter + Math.sin(s2) * gaugeRadius * 0.93;
                        m_c.drawLine((float) x_5, (float) y_5, (float) x_6, (float) y_6, scale2Paint0);
                    }
                }
            }
            String tm = "\u00b5" + "Telsa";
            if(useGauss){
                tm = "Gauss";
            }

            float tmWidth = labelPaint0.measureText(tm);
            m_c.drawText(tm, unitLabelX - tmWidth, unitLabelY, labelPaint0);
        }

        // Draws the range selection buttons.
        private void drawModeButtons(){
            float xpositionL = lineLeft;
            // Five buttons of buttonWidth side by side, each inset 2 pixels on both sides so 4
            // pixels separate neighbours; the one whose index matches dampingLevel gets the
            // highlight paint.
            for(int count = 0 ; count < 5 ; count++){
                if(dampingLevel==count){
                    m_c.drawRect(xpositionL+2,lineButtonsTop,buttonWidth+xpositionL-2,lineButtonsTop+buttonHeight, textPaintButtonL);
                }
                else{
                    m_c.drawRect(xpositionL+2,lineButtonsTop,buttonWidth+xpositionL-2,lineButtonsTop+buttonHeight, textPaintButton);
                }
                xpositionL += buttonWidth;
            }
            // Labels start at the first button's centre and step by buttonWidth, each drawn in the
            // highlight text paint when its index matches dampingLevel.
            xpositionL = lineLeft+0.5F*buttonWidth;
            // Gauss ranges run from 10 mG to 10 Gauss and µT ranges from 1 to 1000 µT; index 4 is
            // Log in both units.
            if(useGauss){
                if(dampingLevel==0){
                    m_c.drawText("10 mG",xpositionL,buttonY,textPaintLabelL);
                }
                else{
                    m_c.drawText("10 mG", xpositionL, buttonY, textPaintLabel0);
                }
                xpositionL += buttonWidth;
                if(dampingLevel==1){
                    m_c.drawText("0.1 Gauss",xpositionL,buttonY,textPaintLabelL);
                }
                else{
                    m_c.drawText("0.1 Gauss", xpositionL, buttonY, textPaintLabel0);
                }
                xpositionL += buttonWidth;
                if(dampingLevel==2){
                    m_c.drawText("1 Gauss",xpositionL,buttonY,textPaintLabelL);
                }
                else{
                    m_c.drawText("1 Gauss", xpositionL, buttonY, textPaintLabel0);
                }
                xpositionL += buttonWidth;
                if(dampingLevel==3){
                    m_c.drawText("10 Gauss",xpositionL,buttonY,textPaintLabelL);
                }
                else{
                    m_c.drawText("10 Gauss", xpositionL, buttonY, textPaintLabel0);
                }
                xpositionL += buttonWidth;
                if(dampingLevel==4){
                    m_c.drawText("Log",xpositionL,buttonY,textPaintLabelL);
                }
                else{
                    m_c.drawText("Log", xpositionL, buttonY, textPaintLabel0);
                }
            }
            else{
                if(dampingLevel==0){
                    m_c.drawText("1 \u00b5T",xpositionL,buttonY,textPaintLabelL);
                }
                else{
                    m_c.drawText("1 \u00b5T", xpositionL, buttonY, textPaintLabel0);
                }
                xpositionL += buttonWidth;
                if(dampingLevel==1){
                    m_c.drawText("10 \u00b5T",xpositionL,buttonY,textPaintLabelL);
                }
                else{
                    m_c.drawText("10 \u00b5T", xpositionL, buttonY, textPaintLabel0);
                }
                xpositionL += buttonWidth;
                if(dampingLevel==2){
                    m_c.drawText("100 \u00b5T",xpositionL,buttonY,textPaintLabelL);
                }
                else{
                    m_c.drawText("100 \u00b5T", xpositionL, buttonY, textPaintLabel0);
                }
                xpositionL += buttonWidth;
                if(dampingLevel==3){
                    m_c.drawText("1000 \u00b5T",xpositionL,buttonY,textPaintLabelL);
                }
                else{
                    m_c.drawText("1000 \u00b5T", xpositionL, buttonY, textPaintLabel0);
                }
                xpositionL += buttonWidth;
                if(dampingLevel==4){
                    m_c.drawText("Log",xpositionL,buttonY,textPaintLabelL);
                }
                else{
                    m_c.drawText("Log", xpositionL, buttonY, textPaintLabel0);
                }
            }
        }

        // Draws the RMS or DC calculation selection buttons.
        private void drawRmsButtons(){
            float xpositionL = lineLeft;
            // Same layout as the range row, but placed at lineAxisTop with axisUnitWidth and
            // axisUnitHeight, and highlighted by averageSamples.
            for(int count = 0 ; count < 5 ; count++){
                if(averageSamples==count){
                    m_c.drawRect(xpositionL+2,lineAxisTop,axisUnitWidth+xpositionL-2,lineAxisTop+axisUnitHeight, textPaintButtonL);
                }
                else{
                    m_c.drawRect(xpositionL+2,lineAxisTop,axisUnitWidth+xpositionL-2,lineAxisTop+axisUnitHeight, textPaintButton);
                }
                xpositionL += axisUnitWidth;
            }
            xpositionL = lineLeft+0.5F*axisUnitWidth;
            // Indexes 0 to 2 are the rms of one axis each, 3 is the rms of the magnitude and 4 is
            // the dc magnitude.
            if(averageSamples==0){
                m_c.drawText("rms Bx",xpositionL,axisLabelY,textPaintLabelL);
            }
            else{
                m_c.drawText("rms Bx", xpositionL, axisLabelY, textPaintLabel0);
            }
            xpositionL += axisUnitWidth;
            if(averageSamples==1){
                m_c.drawText("rms By",xpositionL,axisLabelY,textPaintLabelL);
            }
            else{
                m_c.drawText("rms By", xpositionL, axisLabelY, textPaintLabel0);
            }
            xpositionL += axisUnitWidth;
            if(averageSamples==2){
                m_c.drawText("rms Bz",xpositionL,axisLabelY,textPaintLabelL);
            }
            else{
                m_c.drawText("rms Bz", xpositionL, axisLabelY, textPaintLabel0);
            }
            xpositionL += axisUnitWidth;
            if(averageSamples==3){
                m_c.drawText("rms |B|",xpositionL,axisLabelY,textPaintLabelL);
            }
            else{
                m_c.drawText("rms |B|", xpositionL, axisLabelY, textPaintLabel0);
            }
            xpositionL += axisUnitWidth;
            if(averageSamples==4){
                m_c.drawText("dc |B|",xpositionL,axisLabelY,textPaintLabelL);
            }
            else{
                m_c.drawText("dc |B|", xpositionL, axisLabelY, textPaintLabel0);
            }
        }

    }
}
