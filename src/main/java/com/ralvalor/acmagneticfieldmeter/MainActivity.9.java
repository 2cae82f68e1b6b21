/*
 * Turns the screen size into the pixel positions, sizes and text sizes used by an AC magnetic
 * field meter screen, stored as fields of the activity. The only method shown, layoutViews, reads
 * screenWidth, screenHeight, screenDensityDpi and autoScaleEnabled and writes every other layout
 * field, so those inputs must be set before it runs. It must run again whenever they change. Most
 * values build on earlier ones: first the fitted layout rectangle, then the upper and lower panels
 * inside it, then the tabs, graphs, meter, chart and info areas inside the panels. Numbers are
 * given as fractions of 960 by 1600 reference units, so a worked value in reference units scales
 * linearly to any screen.
 */
package com.ralvalor.acmagneticfieldmeter;

import android.app.Activity;
import android.graphics.Matrix;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.View;

public class MainActivity extends Activity implements SensorEventListener, View.OnTouchListener {
    SensorManager sensorManager;
    float lowerPanelCenterX;
    float messageLine1Y;
    float messageLine2Y;
    float messageTextSize;
    float chartLeft;
    float chartTop;
    float chartWidth;
    float chartHeight;
    float chartBottom;
    float chartPointSpacing;
    float chartTextSize;
    float chartTitleY;
    float chartMarkerSize;
    float meterPivotDepth;
    float meterLeft;
    float meterTop;
    float meterWidth;
    float meterHeight;
    float dialLabelTextSize;
    float dialLabelX;
    float dialLabelY;
    float meterCenterX;
    float meterPivotY;
    float needleWidth;
    float needleRadius;
    float needleTopOffset;
    float needleHalfWidth;
    float dialTextSize;
    float dialTop;
    float dialLeft;
    float dialWidth;
    float dialHeight;
    float chartRight;
    float axisTextSize;
    float chartSmallTextSize;
    float chartSmallTextHalf;
    float axisLabelTextSize;
    float axisTickTextSize;
    float axisTitleTextSize;
    float bottomBarOuterTop;
    float bottomBarOuterHeight;
    float topBarOuterTop;
    float topBarOuterHeight;
    float meterBottom;
    float bottomBarTextY;
    float bottomBarTextSize;
    float topBarTextY;
    float topBarTopEdge;
    float topBarBottomEdge;
    float dialCenterX;
    float readingY;
    float readingTextSize;
    float readingUnitTextSize;
    float readingLine2Y;
    float readingLine3Y;
    float meterAreaLeft;
    float meterAreaTop;
    float meterAreaWidth;
    float meterAreaHeight;
    float bottomBarLeft;
    float bottomBarTop;
    float bottomBarWidth;
    float bottomBarHeight;
    float bottomBarSegmentWidth;
    float topBarLeft;
    float topBarTop;
    float topBarWidth;
    float topBarHeight;
    float topBarSegmentWidth;
    Matrix needleMatrix;
    float upperLabelTextSize;
    float waveGraphLeft;
    float waveGraphWidth;
    float waveGraphTop;
    float waveGraphHeight;
    float waveGraphBottom;
    float waveLabelRightX;
    float waveLabelTextSize;
    /**
     * Screen size in pixels; layoutViews reads these as its inputs and writes none of them.
     */
    float screenWidth;
    float screenHeight;
    /**
     * Read only to size chart markers, so it must be set before layoutViews runs.
     */
    float screenDensityDpi;
    float lowerTabSub1X;
    float lowerTabSub2X;
    float lowerTabSub3X;
    float lowerTabSub4X;
    float lowerTabSub1Y;
    float lowerTabSub2Y;
    float lowerTabSub3Y;
    float lowerTabSub4Y;
    float lowerTabSubTextSize;
    float graphLabelTextSize;
    float graphLabelRightX;
    float graphUnitX;
    float overlayLeft;
    float overlayTop;
    float overlayWidth;
    float overlayHeight;
    float graphLeft;
    float graphTop;
    float graphWidth;
    float graphHeight;
    float graphOuterTop;
    float graphInnerTop;
    float graphOuterHeight;
    float graphInnerHeight;
    float layoutTop;
    float layoutLeft;
    float layoutWidth;
    float layoutHeight;
    float upperPanelTop;
    float upperPanelLeft;
    float modeButton4Width;
    float modeButton4Height;
    float modeButton4Left;
    float modeButton4Top;
    float bottomButton1Width;
    float bottomButton1Height;
    float bottomButton1Left;
    float bottomButton1Top;
    float bottomButton2Width;
    float bottomButton2Height;
    float bottomButton2Left;
    float bottomButton2Top;
    float bottomButton3Width;
    float bottomButton3Height;
    float bottomButton3Left;
    float bottomButton3Top;
    float bottomButton4Width;
    float bottomButton4Height;
    float bottomButton4Left;
    float bottomButton4Top;
    float footerTextX;
    float footerTextY;
    float footerTextSize;
    float upperTabWidth;
    float upperTabHeight;
    float upperTabTop;
    float upperPanelWidth;
    float upperPanelHeight;
    float lowerPanelTop;
    float lowerPanelLeft;
    float lowerPanelWidth;
    float lowerPanelHeight;
    float leftButtonWidth;
    float leftButtonHeight;
    float leftButtonLeft;
    float leftButtonTop;
    float rightButtonWidth;
    float rightButtonHeight;
    float rightButtonLeft;
    float rightButtonTop;
    float modeButton1Width;
    float modeButton1Height;
    float modeButton1Left;
    float modeButton1Top;
    float modeButton2Width;
    float modeButton2Height;
    float modeButton2Left;
    float modeButton2Top;
    float modeButton3Width;
    float modeButton3Height;
    float modeButton3Left;
    float modeButton3Top;
    float upperTabSub1Y;
    float upperTabSub2Y;
    float upperTabSub3Y;
    float upperTabSub4Y;
    float upperTabSub5Y;
    float upperTabSubTextSize;
    float optionTabWidth;
    float optionTabHeight;
    float optionTabTop;
    float optionTabSelectedTop;
    float optionTabSelectedHeight;
    float optionTabSelectedWidth;
    float optionTab1Left;
    float optionTab1SelectedLeft;
    float optionTab2Left;
    float optionTab2SelectedLeft;
    float optionTab3Left;
    float optionTab3SelectedLeft;
    float optionTab4Left;
    float optionTab4SelectedLeft;
    float optionTab5Left;
    float optionTab5SelectedLeft;
    float optionTab5Width;
    float optionTab1CenterX;
    float optionTabTitleY;
    float optionTabTextSize;
    float upperTabSelectedTop;
    float upperTabSelectedHeight;
    float upperTabSelectedWidth;
    float upperTab1Left;
    float upperTab1SelectedLeft;
    float upperTab2Left;
    float upperTab2SelectedLeft;
    float upperTab3Left;
    float upperTab3SelectedLeft;
    float upperTab4Left;
    float upperTab4SelectedLeft;
    float upperTab5Left;
    float upperTab5SelectedLeft;
    float upperTabLabelHeight;
    float upperTab1CenterX;
    float upperTabTitleY;
    float upperTabTextSize;
    float upperTab2CenterX;
    float upperTab3CenterX;
    float upperTab4CenterX;
    float upperTab5CenterX;
    float upperTabSub1X;
    float upperTabSub2X;
    float upperTabSub3X;
    float upperTabSub4X;
    float upperTabSub5X;
    float lowerTab1Left;
    float lowerTab1SelectedLeft;
    float lowerTab2Left;
    float lowerTab2SelectedLeft;
    float lowerTab3Left;
    float lowerTab3SelectedLeft;
    float lowerTab4Left;
    float lowerTab4SelectedLeft;
    float lowerTabIconSize;
    float lowerTabIconSpace;
    float lowerTab1CenterX;
    float lowerTabTitleY;
    float lowerTabTextSize;
    float lowerTab2CenterX;
    float lowerTab3CenterX;
    float lowerTab4CenterX;
    float midLabelX;
    float midLabelY;
    float midLabelTextSize;
    float optionTab2CenterX;
    float optionTab3CenterX;
    float optionTab4CenterX;
    float optionTab5CenterX;
    float optionTabSub1X;
    float optionTabSub2X;
    float optionTabSub3X;
    float optionTabSub4X;
    float optionTabSub5X;
    float optionTabSub1Y;
    float optionTabSub2Y;
    float optionTabSub3Y;
    float optionTabSub4Y;
    float optionTabSub5Y;
    float optionTabSub1Line2Y;
    float optionTabSub2Line2Y;
    float optionTabSub3Line2Y;
    float optionTabSub4Line2Y;
    float optionTabSub5Line2Y;
    float optionTabSubTextSize;
    float lowerTabWidth;
    float lowerTabHeight;
    float lowerTabTop;
    float lowerTabSelectedTop;
    float lowerTabSelectedHeight;
    float lowerTabSelectedWidth;
    float adBannerLeft;
    float adBannerBottom;
    float adBannerRight;
    float adBannerTop;
    float infoLeft;
    float infoTop;
    float infoWidth;
    float infoRightX;
    float infoTitleY;
    float infoTextSize;
    float infoLine1Y;
    float infoLine2Y;
    /**
     * Starts at 200 but layoutViews replaces it with the chart width in whole pixels plus one,
     * capped at 800.
     */
    int fftLength = 200;
    /**
     * Width in pixels of one decade on the logarithmic chart axis; stays zero until layoutViews
     * runs.
     */
    float logFreqDecade = 0.0F;
    /**
     * X position of the first decade line on the log axis, the point one decade above the axis
     * start.
     */
    float logFreqLeft = 0.0F;
    /**
     * X positions of the eight minor ticks below the first decade line; every entry is rewritten
     * on each layout pass.
     */
    float[] logFreqTicks = new float[8];
    /**
     * Read by layoutViews only when it sets lowerTabIconSpace, so changing it has no effect on
     * that spacing until layoutViews runs again.
     */
    boolean autoScaleEnabled = true;

    // Computes positions and sizes of all screen elements from the screen size,
    // based on a 960x1600 reference layout placed below the ad banner.
    private void layoutViews() {
        // The banner height is kept at a 320:50 aspect ratio of the screen width; for a 1080 px
        // wide screen this is 1080 / 320 * 50 = 168.75.
        float bannerHeight = screenWidth / 320.0F * 50.0F;
        adBannerLeft = 0.0F;
        adBannerTop = 0.0F;
        adBannerRight = screenWidth;
        // Rounded up and padded by 2 px so content never overlaps the banner; 168.75 becomes 169 +
        // 2 = 171.
        adBannerBottom = (float) Math.ceil(bannerHeight) + 2.0F;
        // A gap of half a percent of the screen width follows the banner; at 1080 px wide,
        // contentTop = 171 + 5.4 = 176.4.
        float contentTop = adBannerBottom + screenWidth * 0.005F;
        float availableHeight = screenHeight - contentTop;
        float heightScale = availableHeight / 1600.0F;
        // Picks the smaller of the two scale factors so the 960x1600 layout fits both ways. On
        // 1080x1920, available height is 1743.6, so heightScale = 1.0898 is below 1080 / 960 =
        // 1.125 and the height limits the layout.
        if (heightScale < screenWidth / 960.0F) {
            layoutTop = contentTop;
            layoutHeight = availableHeight;
            layoutWidth = heightScale * 960.0F;
            // In the height-limited case the layout is centred horizontally; for 1080x1920,
            // layoutWidth = 1046.16 and layoutLeft = (1080 - 1046.16) / 2 = 16.92.
            layoutLeft = (screenWidth - layoutWidth) * 0.5F;
        } else {
            layoutLeft = 0.0F;
            layoutWidth = screenWidth;
            layoutHeight = screenWidth / 960.0F * 1600.0F;
            // In the width-limited case the spare height is split evenly above and below. On
            // 1080x2400, layoutHeight = 1800 and layoutTop = (2223.6 - 1800) / 2 + 176.4 = 388.2.
            layoutTop = (availableHeight - layoutHeight) * 0.5F + contentTop;
        }
        // Panel edges are cast to int so later geometry starts on whole pixels. In reference units
        // the upper panel is at (146, 206) with size 670x478, and the lower panel is at (146, 818)
        // with size 670x548.
        upperPanelLeft = (int) (layoutLeft + layoutWidth * 0.15208334F);
        upperPanelTop = (int) (layoutTop + layoutHeight * 0.12875F);
        upperPanelWidth = (int) (layoutWidth * 0.6979167F);
        upperPanelHeight = (int) (layoutHeight * 0.29875F);
        lowerPanelLeft = (int) (layoutLeft + layoutWidth * 0.15208334F);
        lowerPanelTop = (int) (layoutTop + layoutHeight * 0.51125F);
        lowerPanelWidth = (int) (layoutWidth * 0.6979167F);
        lowerPanelHeight = (int) (layoutHeight * 0.3425F);
        // Reference-unit values from here on are scaled separately by layoutWidth / 960 for x and
        // layoutHeight / 1600 for y, which stay equal because the layout keeps its aspect ratio.
        footerTextX = layoutLeft + layoutWidth / 960.0F * 222.0F;
        footerTextY = layoutTop + layoutHeight / 1600.0F * 1473.0F;
        footerTextSize = layoutHeight / 1600.0F * 34.0F;
        midLabelX = layoutLeft + layoutWidth / 960.0F * 480.0F;
        midLabelTextSize = layoutHeight / 1600.0F * 35.0F;
        midLabelY = layoutTop + layoutHeight / 1600.0F * 435.0F;
        lowerPanelCenterX = lowerPanelLeft + lowerPanelWidth * 0.5F;
        messageTextSize = layoutHeight / 1600.0F * 40.0F;
        messageLine1Y = lowerPanelTop + lowerPanelHeight * 0.3F;
        messageLine2Y = lowerPanelTop + lowerPanelHeight * 0.45F;
        // Width is truncated to whole pixels and reused as the height, so the two corner buttons
        // stay exactly square.
        leftButtonWidth = (int) (layoutWidth / 960.0F * 100.0F);
        leftButtonHeight = leftButtonWidth;
        leftButtonTop = layoutTop + layoutHeight / 1600.0F * 70.0F;
        leftButtonLeft = layoutLeft + layoutWidth / 960.0F * 104.0F;
        rightButtonWidth = (int) (layoutWidth / 960.0F * 100.0F);
        rightButtonHeight = rightButtonWidth;
        rightButtonTop = layoutTop + layoutHeight / 1600.0F * 70.0F;
        rightButtonLeft = layoutLeft + layoutWidth / 960.0F * 758.0F;
        // The four mode buttons are 180 units wide at x = 120, 300, 480 and 660, so they sit edge
        // to edge from 120 to 840 on one row at y = 700.
        modeButton1Width = (int) (layoutWidth / 960.0F * 180.0F);
        modeButton1Height = (int) (layoutHeight / 1600.0F * 100.0F);
        modeButton1Top = layoutTop + layoutHeight / 1600.0F * 700.0F;
        modeButton1Left = layoutLeft + layoutWidth / 960.0F * 120.0F;
        modeButton2Width = (int) (layoutWidth / 960.0F * 180.0F);
        modeButton2Height = (int) (layoutHeight / 1600.0F * 100.0F);
        modeButton2Top = layoutTop + layoutHeight / 1600.0F * 700.0F;
        modeButton2Left = layoutLeft + layoutWidth / 960.0F * 300.0F;
        modeButton3Width = (int) (layoutWidth / 960.0F * 180.0F);
        modeButton3Height = (int) (layoutHeight / 1600.0F * 100.0F);
        modeButton3Top = layoutTop + layoutHeight / 1600.0F * 700.0F;
        modeButton3Left = layoutLeft + layoutWidth / 960.0F * 480.0F;
        modeButton4Width = (int) (layoutWidth / 960.0F * 180.0F);
        modeButton4Height = (int) (layoutHeight / 1600.0F * 100.0F);
        modeButton4Top = layoutTop + layoutHeight / 1600.0F * 700.0F;
        modeButton4Left = layoutLeft + layoutWidth / 960.0F * 660.0F;
        // Bottom buttons are 120 units wide in two touching pairs, 286 to 526 and 576 to 816, with
        // a 50 unit gap between the pairs.
        bottomButton1Width = (int) (layoutWidth / 960.0F * 120.0F);
        bottomButton1Height = (int) (layoutHeight / 1600.0F * 100.0F);
        bottomButton1Top = layoutTop + layoutHeight / 1600.0F * 1408.0F;
        bottomButton1Left = layoutLeft + layoutWidth / 960.0F * 286.0F;
        bottomButton2Width = (int) (layoutWidth / 960.0F * 120.0F);
        bottomButton2Height = (int) (layoutHeight / 1600.0F * 100.0F);
        bottomButton2Top = layoutTop + layoutHeight / 1600.0F * 1408.0F;
        bottomButton2Left = layoutLeft + layoutWidth / 960.0F * 406.0F;
        bottomButton3Width = (int) (layoutWidth / 960.0F * 120.0F);
        bottomButton3Height = (int) (layoutHeight / 1600.0F * 100.0F);
        bottomButton3Top = layoutTop + layoutHeight / 1600.0F * 1408.0F;
        bottomButton3Left = layoutLeft + layoutWidth / 960.0F * 576.0F;
        bottomButton4Width = (int) (layoutWidth / 960.0F * 120.0F);
        bottomButton4Height = (int) (layoutHeight / 1600.0F * 100.0F);
        bottomButton4Top = layoutTop + layoutHeight / 1600.0F * 1408.0F;
        bottomButton4Left = layoutLeft + layoutWidth / 960.0F * 696.0F;
        // Unlike the rest, the overlay is sized from the screen width only. It is a square half
        // the screen wide, centred horizontally, with its top 0.3 screen widths down, independent
        // of the fitted layout.
        overlayLeft = screenWidth * 0.25F;
        overlayWidth = screenWidth * 0.5F;
        overlayTop = screenWidth * 0.3F;
        overlayHeight = screenWidth * 0.5F;
        upperLabelTextSize = layoutHeight / 1600.0F * 32.0F;
        // The wave graph leaves four label text sizes on the left for value labels and 0.6 on the
        // right. In reference units it starts at 146 + 128 = 274 and is 670 - 147.2 = 522.8 wide.
        waveGraphLeft = upperPanelLeft + upperLabelTextSize * 4.0F;
        waveGraphWidth = upperPanelWidth - upperLabelTextSize * 4.6F;
        waveGraphTop = upperPanelTop + upperPanelHeight * 0.22F;
        // The graph takes 70% of the panel height starting 22% down, so its bottom lies at 92% of
        // the panel.
        waveGraphHeight = upperPanelHeight - upperPanelHeight * 0.3F;
        waveGraphBottom = waveGraphTop + waveGraphHeight;
        waveLabelTextSize = layoutHeight / 1600.0F * 34.0F;
        waveLabelRightX = waveGraphLeft - upperPanelWidth * 0.01F;
        // Unselected tabs are shorter and start lower than the selected tab, so a selected tab
        // stands out above its row.
        upperTabHeight = upperPanelHeight * 0.07F;
        upperTabSelectedHeight = upperPanelHeight * 0.09F;
        upperTabTop = upperPanelTop + upperPanelHeight * 0.02F;
        upperTabSelectedTop = upperPanelTop + upperPanelHeight * 0.0055F;
        upperTabWidth = upperPanelWidth * 0.15F;
        upperTabSelectedWidth = upperPanelWidth * 0.15F;
        upperTabTitleY = upperPanelTop + upperPanelHeight * 0.076F;
        // Five tabs step by 19% of the panel width from a 3% margin. A tab's selected left is its
        // step position and its unselected left is 2% further right; tab 5 starts at 0.79 and
        // spans 0.81 to 0.96 when unselected.
        float upperTabSpacing = upperPanelWidth * 0.19F;
        float upperTab1X = upperPanelLeft + upperPanelWidth * 0.03F;
        upperTab1Left = upperPanelWidth * 0.02F + upperTab1X;
        upperTab1SelectedLeft = upperTab1X;
        float upperTab2X = upperTab1X + upperTabSpacing;
        upperTab2Left = upperPanelWidth * 0.02F + upperTab2X;
        upperTab2SelectedLeft = upperTab2X;
        float upperTab3X = upperTab2X + upperTabSpacing;
        upperTab3Left = upperPanelWidth * 0.02F + upperTab3X;
        upperTab3SelectedLeft = upperTab3X;
        float upperTab4X = upperTab3X + upperTabSpacing;
        upperTab4Left = upperPanelWidth * 0.02F + upperTab4X;
        upperTab4SelectedLeft = upperTab4X;
        float upperTab5X = upperTab4X + upperTabSpacing;
        upperTab5Left = upperPanelWidth * 0.02F + upperTab5X;
        upperTab5SelectedLeft = upperTab5X;
        upperTabLabelHeight = upperPanelHeight * 0.07F;
        // Tab text sizes are truncated to whole pixels, while positions stay fractional.
        upperTabTextSize = (int) (upperPanelHeight * 0.061F);
        upperTab1CenterX = upperTab1Left + upperTabWidth * 0.5F;
        upperTab2CenterX = upperTab2Left + upperTabWidth * 0.5F;
        upperTab3CenterX = upperTab3Left + upperTabWidth * 0.5F;
        upperTab4CenterX = upperTab4Left + upperTabWidth * 0.5F;
        upperTab5CenterX = upperTab5Left + upperTabWidth * 0.5F;
        // Subtitle text is centred under each tab, so these reuse the tab centres computed just
        // above.
        upperTabSub1X = upperTab1CenterX;
        upperTabSub2X = upperTab2CenterX;
        upperTabSub3X = upperTab3CenterX;
        upperTabSub4X = upperTab4CenterX;
        upperTabSub5X = upperTab5CenterX;
        float upperTabSubY = upperPanelTop + upperPanelHeight * 0.158F;
        upperTabSub3Y = upperTabSubY;
        upperTabSub2Y = upperTabSubY;
        upperTabSub1Y = upperTabSubY;
        upperTabSub4Y = upperTabSubY;
        upperTabSub5Y = upperTabSubY;
        upperTabSubTextSize = (int) (upperPanelHeight * 0.061F);
        graphLeft = lowerPanelLeft + lowerPanelWidth * 0.155F;
        graphOuterTop = lowerPanelTop + lowerPanelHeight * 0.13F;
        graphOuterHeight = lowerPanelHeight * 0.83F;
        graphWidth = lowerPanelWidth * 0.815F;
        // Chained assignment: graphTop and graphInnerTop always hold the same value, as do
        // graphHeight and graphInnerHeight.
        graphTop = graphInnerTop = lowerPanelTop + lowerPanelHeight * 0.2F;
        graphHeight = graphInnerHeight = lowerPanelHeight * 0.755F;
        lowerTabHeight = lowerPanelHeight * 0.07F;
        lowerTabSelectedHeight = lowerPanelHeight * 0.09F;
        lowerTabTop = lowerPanelTop + lowerPanelHeight * 0.015F;
        lowerTabSelectedTop = lowerPanelTop + lowerPanelHeight * 0.005F;
        lowerTabWidth = lowerPanelWidth * 0.13F;
        lowerTabSelectedWidth = lowerPanelWidth * 0.15F;
        lowerTabTitleY = lowerPanelTop + lowerPanelHeight * 0.07F;
        // Four lower tabs step by 22.5% of the lower panel width from 14.2%. The fourth selected
        // tab spans 0.817 to 0.967 of the width.
        float lowerTabSpacing = lowerPanelWidth * 0.225F;
        float lowerTab1X = lowerPanelLeft + lowerPanelWidth * 0.142F;
        lowerTab1Left = lowerPanelWidth * 0.02F + lowerTab1X;
        lowerTab1SelectedLeft = lowerTab1X;
        float lowerTab2X = lowerTab1X + lowerTabSpacing;
        lowerTab2Left = lowerPanelWidth * 0.02F + lowerTab2X;
        lowerTab2SelectedLeft = lowerTab2X;
        float lowerTab3X = lowerTab2X + lowerTabSpacing;
        lowerTab3Left = lowerPanelWidth * 0.02F + lowerTab3X;
        lowerTab3SelectedLeft = lowerTab3X;
        float lowerTab4X = lowerTab3X + lowerTabSpacing;
        lowerTab4Left = lowerPanelWidth * 0.02F + lowerTab4X;
        lowerTab4SelectedLeft = lowerTab4X;
        lowerTabIconSize = lowerPanelWidth * 0.07F;
        // Space for an icon beside the lower tab text is reserved only while autoScaleEnabled is
        // true; otherwise it is zero.
        if (autoScaleEnabled) {
            lowerTabIconSpace = lowerTabIconSize;
        } else {
            lowerTabIconSpace = 0.0F;
        }
        lowerTabTextSize = (int) (lowerPanelHeight * 0.055F);
        lowerTab1CenterX = lowerTab1Left + lowerTabWidth * 0.5F;
        lowerTab2CenterX = lowerTab2Left + lowerTabWidth * 0.5F;
        lowerTab3CenterX = lowerTab3Left + lowerTabWidth * 0.5F;
        lowerTab4CenterX = lowerTab4Left + lowerTabWidth * 0.5F;
        lowerTabSub1X = lowerTab1CenterX;
        lowerTabSub2X = lowerTab2CenterX;
        lowerTabSub3X = lowerTab3CenterX;
        lowerTabSub4X = lowerTab4CenterX;
        float lowerTabSubY = lowerPanelTop + lowerPanelHeight * 0.155F;
        lowerTabSub3Y = lowerTabSubY;
        lowerTabSub2Y = lowerTabSubY;
        lowerTabSub1Y = lowerTabSubY;
        lowerTabSub4Y = lowerTabSubY;
        lowerTabSubTextSize = (int) (lowerPanelHeight * 0.055F);
        graphLabelTextSize = lowerPanelHeight * 0.045F;
        graphLabelRightX = graphLeft - lowerPanelWidth * 0.01F;
        graphUnitX = lowerPanelLeft + lowerPanelWidth * 0.92F;
        meterCenterX = layoutLeft + layoutWidth * 0.5F;
        // In reference units the needle pivot is at y = 750, below the meter box that runs from
        // 254 to 466.
        meterPivotY = (int) (layoutTop + layoutHeight * 0.46875F);
        meterTop = (int) (layoutTop + layoutHeight * 0.15875F);
        meterHeight = (int) (layoutHeight * 0.1325F);
        meterLeft = (int) (layoutLeft + layoutWidth * 0.1625F);
        meterWidth = (int) (layoutWidth * 0.675F);
        meterPivotDepth = (int) (meterPivotY - (layoutTop + layoutHeight * 0.16F));
        meterBottom = (int) (layoutTop + layoutHeight * 0.425F);
        dialHeight = layoutHeight * 0.34F;
        dialTop = layoutTop + layoutHeight * 0.15625F;
        dialWidth = layoutWidth * 0.7125F;
        dialLeft = layoutLeft + layoutWidth * 0.14375F;
        meterAreaLeft = meterLeft;
        meterAreaWidth = meterWidth;
        meterAreaTop = meterLeft + bottomBarOuterHeight;
        meterAreaHeight = meterBottom - meterAreaTop;
        bottomBarLeft = meterLeft;
        // The bottom scale bar sits 2 units below the meter box, at 254 + 212 + 2 = 468 reference
        // units, and is split into five equal segments of 648 / 5 = 129.6.
        bottomBarTop = meterTop + meterHeight + layoutHeight * 0.00125F;
        bottomBarWidth = meterWidth;
        bottomBarSegmentWidth = bottomBarWidth / 5.0F;
        bottomBarHeight = layoutHeight * 0.0275F;
        // The outer frame extends 6 reference units above the bar and is 12 units taller, leaving
        // a 6 unit margin at the top and bottom.
        bottomBarOuterTop = bottomBarTop - layoutHeight * 0.00375F;
        bottomBarOuterHeight = bottomBarHeight + layoutHeight * 0.0075F;
        // Text baseline at 70% of the bar height, with a font 60% of the bar height, keeps labels
        // vertically inside the bar.
        bottomBarTextY = bottomBarTop + bottomBarHeight * 0.7F;
        bottomBarTextSize = bottomBarHeight * 0.6F;
        topBarLeft = meterLeft;
        // The top scale bar mirrors the bottom one and sits 46 reference units above the meter
        // top, at y = 208, with a height of 44.
        topBarTop = meterTop - layoutHeight * 0.02875F;
        topBarWidth = meterWidth;
        topBarSegmentWidth = topBarWidth / 5.0F;
        topBarHeight = layoutHeight * 0.0275F;
        topBarOuterTop = topBarTop - layoutHeight * 0.00375F;
        topBarOuterHeight = topBarHeight + layoutHeight * 0.0075F;
        topBarTextY = topBarTop + topBarHeight * 0.7F;
        // These edges use fixed 2 and 3 pixel offsets, so unlike the rest they do not scale with
        // screen size.
        topBarBottomEdge = topBarTop + topBarHeight + 2.0F;
        topBarTopEdge = topBarTop - 3.0F;
        // In reference units the needle radius is (int)(684 * 0.55) = 376 and the half width is
        // (int)(376 / 600 * 18) = 11, giving a width of 22.
        needleRadius = (int) (dialWidth * 0.55F);
        needleHalfWidth = (int) (needleRadius / 600.0F * 18.0F);
        needleWidth = needleHalfWidth * 2.0F;
        // Gap between the dial top and the needle tip when the needle stands upright: (int)(750 -
        // 250 - 376) = 124 reference units.
        needleTopOffset = (int) (meterPivotY - dialTop - needleRadius);
        // A new Matrix is made on every layout pass, so needleMatrix stays null until layoutViews
        // has run once.
        needleMatrix = new Matrix();
        readingTextSize = lowerPanelHeight * 0.08F;
        readingUnitTextSize = lowerPanelHeight * 0.054F;
        dialCenterX = dialLeft + dialWidth * 0.5F;
        readingY = layoutTop + layoutHeight * 0.35625F;
        readingLine2Y = layoutTop + layoutHeight * 0.3875F;
        readingLine3Y = layoutTop + layoutHeight * 0.41375F;
        dialTextSize = dialHeight * 0.085F;
        dialLabelTextSize = (int) (layoutHeight * 0.03F);
        dialLabelX = dialLeft + dialWidth * 0.74F;
        dialLabelY = (int) (layoutTop + layoutHeight * 0.28125F);
        axisTextSize = (int) (lowerPanelHeight * 0.045F);
        optionTabHeight = lowerPanelHeight * 0.076F;
        optionTabSelectedHeight = lowerPanelHeight * 0.22F;
        optionTabTop = lowerPanelTop + lowerPanelHeight * 0.02F;
        optionTabSelectedTop = lowerPanelTop + lowerPanelHeight * 0.005F;
        optionTabWidth = lowerPanelWidth * 0.15F;
        optionTabSelectedWidth = lowerPanelWidth * 0.17F;
        optionTabTitleY = lowerPanelTop + lowerPanelHeight * 0.074F;
        float optionTabSpacing = lowerPanelWidth * 0.18F;
        float optionTab1X = lowerPanelLeft + lowerPanelWidth * 0.03F;
        optionTab1Left = lowerPanelWidth * 0.02F + optionTab1X;
        optionTab1SelectedLeft = optionTab1X;
        float optionTab2X = optionTab1X + optionTabSpacing;
        optionTab2Left = lowerPanelWidth * 0.02F + optionTab2X;
        optionTab2SelectedLeft = optionTab2X;
        float optionTab3X = optionTab2X + optionTabSpacing;
        optionTab3Left = lowerPanelWidth * 0.02F + optionTab3X;
        optionTab3SelectedLeft = optionTab3X;
        float optionTab4X = optionTab3X + optionTabSpacing;
        optionTab4Left = lowerPanelWidth * 0.02F + optionTab4X;
        optionTab4SelectedLeft = optionTab4X;
        // The fifth option tab is one step after the fourth plus the usual 2% inset, with a wider
        // 19% width, so it spans 0.77 to 0.96 of the lower panel width.
        optionTab5Left = optionTab4X + optionTabSpacing + lowerPanelWidth * 0.02F;
        optionTab5SelectedLeft = optionTab5Left;
        optionTab5Width = lowerPanelWidth * 0.19F;
        optionTabTextSize = (int) (lowerPanelHeight * 0.055F);
        optionTab1CenterX = optionTab1Left + optionTabWidth * 0.5F;
        optionTab2CenterX = optionTab2Left + optionTabWidth * 0.5F;
        optionTab3CenterX = optionTab3Left + optionTabWidth * 0.5F;
        optionTab4CenterX = optionTab4Left + optionTabWidth * 0.5F;
        optionTab5CenterX = optionTab5Left + optionTab5Width * 0.5F;
        optionTabSub1X = optionTab1CenterX;
        optionTabSub2X = optionTab2CenterX;
        optionTabSub3X = optionTab3CenterX;
        optionTabSub4X = optionTab4CenterX;
        optionTabSub5X = optionTab5CenterX;
        float optionTabSubY = lowerPanelTop + lowerPanelHeight * 0.158F;
        optionTabSub3Y = optionTabSubY;
        optionTabSub2Y = optionTabSubY;
        optionTabSub1Y = optionTabSubY;
        optionTabSub4Y = optionTabSubY;
        optionTabSub5Y = optionTabSubY;
        float optionTabSubLine2Y = lowerPanelTop + lowerPanelHeight * 0.218F;
        optionTabSub3Line2Y = optionTabSubLine2Y;
        optionTabSub2Line2Y = optionTabSubLine2Y;
        optionTabSub1Line2Y = optionTabSubLine2Y;
        optionTabSub4Line2Y = optionTabSubLine2Y;
        optionTabSub5Line2Y = optionTabSubLine2Y;
        optionTabSubTextSize = (int) (lowerPanelHeight * 0.055F);
        chartTextSize = (int) (lowerPanelHeight * 0.045F);
        // The chart leaves 5.5 text sizes for axis labels on the left and 1.5 on the right. In
        // reference units the text size is (int)24.66 = 24, chartLeft = 146 + 132 = 278 and
        // chartWidth = 146 + 670 - 278 - 36 = 502.
        chartLeft = (int) (lowerPanelLeft + chartTextSize * 5.5F);
        chartWidth = (int) (lowerPanelLeft + lowerPanelWidth - chartLeft - chartTextSize * 1.5F);
        chartTop = (int) (lowerPanelTop + lowerPanelHeight * 0.26F);
        // The chart begins 26% down the lower panel and stops 2.8 text sizes above its bottom:
        // (int)(1366 - 960 - 67.2) = 338.
        chartHeight = (int) (lowerPanelTop + lowerPanelHeight - chartTop - chartTextSize * 2.8F);
        chartBottom = chartTop + chartHeight;
        chartRight = chartLeft + chartWidth;
        // One point per whole pixel column plus one, so a 502 px chart gives 503 points. The cap
        // at 800 bounds the point count on wide screens; a 1000 px chart is limited to 800.
        fftLength = (int) chartWidth + 1;
        if (fftLength > 800) {
            fftLength = 800;
        }
        // Horizontal pixels per point: 502 / 503 is about 0.998, and with the 800 cap on a 1000 px
        // chart it is 1.25.
        chartPointSpacing = chartWidth / fftLength;
        chartTitleY = lowerPanelTop + upperLabelTextSize * 1.0F;
        // Markers are 8 density-independent pixels; at 480 dpi that is 480 / 160 * 8 = 24 px.
        chartMarkerSize = (int) (screenDensityDpi / 160.0F * 8.0F);
        chartSmallTextSize = (int) (lowerPanelHeight * 0.035F);
        chartSmallTextHalf = chartSmallTextSize * 0.5F;
        // Logarithmic frequency axis spanning three decades
        logFreqDecade = chartWidth / (float) Math.log10(1000.0);
        // Shifts the first decade line right by the distance from log10(20) to the next whole
        // power of ten, 2 - 1.30103 = 0.69897 decades. The left edge therefore stands for 20 and
        // the axis runs to 20000; with 167.3 px per decade the line falls about 117 px right of
        // chartLeft.
        logFreqLeft = chartLeft + (float) (Math.ceil(Math.log10(20.0)) - Math.log10(20.0)) * logFreqDecade;
        // Each offset is log10(100 / v) for v = 20, 30, through 90. The ticks mark those values
        // below the first decade line, and logFreqTicks[0] lands exactly on chartLeft.
        logFreqTicks[0] = logFreqLeft - logFreqDecade * 0.69897F;
        logFreqTicks[1] = logFreqLeft - logFreqDecade * 0.52287877F;
        logFreqTicks[2] = logFreqLeft - logFreqDecade * 0.39794F;
        logFreqTicks[3] = logFreqLeft - logFreqDecade * 0.30103F;
        logFreqTicks[4] = logFreqLeft - logFreqDecade * 0.22184876F;
        logFreqTicks[5] = logFreqLeft - logFreqDecade * 0.15490197F;
        logFreqTicks[6] = logFreqLeft - logFreqDecade * 0.096910015F;
        logFreqTicks[7] = logFreqLeft - logFreqDecade * 0.04575749F;
        axisLabelTextSize = (int) (lowerPanelHeight * 0.045F);
        axisTickTextSize = (int) (lowerPanelHeight * 0.035F);
        axisTitleTextSize = (int) (lowerPanelHeight * 0.04F);
        // The info area is placed by fractions of the lower panel, with its title at 48% of the
        // panel height and text lines at 64.5% and 80%.
        infoLeft = lowerPanelLeft + lowerPanelWidth * 0.19F;
        infoTop = lowerPanelTop + lowerPanelHeight * 0.62F;
        infoWidth = lowerPanelWidth * 0.14F;
        infoTextSize = lowerPanelHeight * 0.06F;
        infoRightX = lowerPanelLeft + lowerPanelWidth * 0.65F;
        infoTitleY = lowerPanelTop + lowerPanelHeight * 0.48F;
        infoLine1Y = lowerPanelTop + lowerPanelHeight * 0.645F;
        infoLine2Y = lowerPanelTop + lowerPanelHeight * 0.8F;
    }
}
