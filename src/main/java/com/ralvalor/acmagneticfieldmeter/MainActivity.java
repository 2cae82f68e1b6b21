/*
 * Holds the state of the main screen and drives its timed work through Runnables posted to
 * Handlers. checkConsent checks the static isConsentDone flag every 250 ms and calls
 * handleConsent once the flag is set. attachAdRunnable adds adLayout to the static adContainer at most
 * once, and only while ads are enabled and neither blocked nor hidden. copyValuesRunnable puts
 * lastReadout on the clipboard. updateRunnable always reposts itself on uiHandler: it calls processSample
 * about every decayMs and smoothSamples in 50 ms steps in between, but only while
 * windowStarted is true and frozen is false.
 */
package com.ralvalor.acmagneticfieldmeter;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.SoundPool;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.ads.consent.ConsentForm;

import java.io.File;
import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.hardware.SensorEvent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Implementing both SensorEventListener and View.OnTouchListener lets one instance be registered
 * with a SensorManager and set as a touch listener on views.
 */
public class MainActivity extends Activity implements SensorEventListener, View.OnTouchListener {
    /**
     * Static fields belong to the class rather than to one activity instance, so their values
     * outlive a destroyed and recreated activity in the same process. attachAdRunnable reads
     * adLoaded, adAttached and adContainer this way, and checkConsent reads
     * isConsentDone.
     */
	
	/**
	 * Static, like the other ad flags below, so the values persist if the activity is recreated in
	 * the same process; onCreate resets them only when a sensor exists.
	 */
	/**
	 * Static, so these belong to the class rather than to one activity instance.
	 */
	
	/**
	 * Static, so these flags and the index below are shared by every instance of the activity
	 * rather than held per instance.
	 */
    static boolean personalizedAds;  //show personalized ads
    static boolean nonPersonalizedAds;  //show non-personalized ads
	/**
	 * -1 means no consent answer has arrived yet; with inEeaOrUnknown true, applyConsent requests no
	 * ad for -1 or 0.
	 */
	
	/**
	 * Starts at -1; the revoke handler sets it to 0 just before calling checkConsent.
	 */
	/**
	 * Starts at -1, which is outside any zero-based index.
	 */
    static int consentChoice = -1;  //consent choice: 0=unknown, 1=personalized, 2=non-personalized
    static boolean inEeaOrUnknown = true;  //request location is in the EEA or unknown
    static boolean isConsentDone;
    static boolean adsInitialized;  //ads sdk initialized
    /**
     * attachAdRunnable adds adLayout only while adLoaded is true and adAttached is
     * false, then sets adAttached. Because both flags are static, a later activity instance
     * in the same process skips the addView too.
     */
	/**
	 * adLoaded, adAttached, adContainer and adLayout are used together: before a dialog opens, the
	 * ad view is removed only when it is both loaded and attached, and adAttached is then cleared.
	 */
    /**
     * Set true once the ad has been built; the info dialog's dismiss handler builds the ad only
     * while this is false.
     */
    static boolean adLoaded;  //ad layout built
	/**
	 * True only while adLayout has been added to adContainer; it keeps the dismiss handler from
	 * adding the same view twice.
	 */
    /**
     * Guards adContainer.addView so adLayout is added at most once; an Android view that already
     * has a parent cannot be added again.
     */
    static boolean adAttached;  //ad layout added to container
    static FrameLayout adContainer;
    // set once write access to external storage is available
    static boolean storagePermitted;
    SensorManager sensorManager;
	/**
	 * Layout sizes in pixels, all defaulting to 0f until assigned. initPaints reads them as text
	 * sizes, often after an (int) cast that drops the fraction, so a size still at zero produces
	 * invisible text.
	 */
    float maxRange;
    float sensorResolution;
    int sensorVersion;
    String sensorVendor;
    float sensorPower;
    String sensorName;
    float messageCenterX;
    float messageLine1Y;
    float messageLine2Y;
    float messageTextSize;
	/**
	 * All Paint fields stay null until initPaints assigns them, so drawing with any of them
	 * earlier fails.
	 */
    Paint warningPaint;
    Thread samplingThread;
    int peakBinTotal;
    int peakBinX;
    int peakBinY;
    int peakBinZ;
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
    // number of the highest FFT bin written to file
	/**
	 * Upper index for clearSampleBuffers and, negated, the lowest start allowed when the linear
	 * spectrum frequency window is clamped.
	 */
	/**
	 * Number of spectrum bins to plot. The autoscaled frequency span is dataCount * binWidth, and
	 * every trace loop stops at this index.
	 */
    int dataCount;  //half the fft size
    long fftWindowStartMs;  //time the current fft window was started
	/**
	 * Each channel has three paints. The plain paint draws the raw line when averages are hidden.
	 * The Dim paint draws the raw line when averages are shown. The Avg paint draws the averaged
	 * line and the peak marker.
	 */
    Paint fftBxPaint;
    Paint fftBxAvgPaint;
    Paint fftByDimPaint;
    Paint fftByPaint;
    Paint fftByAvgPaint;
    Paint fftBzDimPaint;
    Paint fftBzPaint;
    Paint fftBzAvgPaint;
    Paint fftBAbsDimPaint;
    Paint fftBAbsPaint;
    Paint fftBAbsAvgPaint;
	/**
	 * These replace a channel's paints, in the same plain, Dim and Avg roles, for any segment
	 * whose end frequency is above nyquistFrequency.
	 */
    Paint fftAboveNyquistDimPaint;
    Paint fftAboveNyquistPaint;
    Paint fftAboveNyquistAvgPaint;
    float minAvgMagY;
    float maxRawMagZ;
    float minRawMagZ;
    float maxAvgMagZ;
    float minAvgMagZ;
    Paint fftBxDimPaint;
	// Spectrum area
	// Variables for base display measurements
    float plotLeft;
	/**
	 * The spectrum's hit box runs from plotLeft/plotTop across plotWidth/plotHeight. The edges
	 * are excluded, since every test uses strict comparisons.
	 */
    float plotTop;
    float plotWidth;
    float chartHeight;
	/**
	 * Pixel y of the plot's lower edge. Screen y grows downward, so a value maps to plotBottom
	 * minus its scaled height above the axis minimum.
	 */
    float plotBottom;
    float chartPointSpacing;
    Paint tealStroke;
    Paint greyOutline;
    Paint yellowOutline;
    float chartTextSize;
    float chartTitleY;
    float markerFillTextSize;
    Paint greenMarkerFill;
    Paint yellowMarkerFill;
    double parabolicPeakValue;
    float needleSpeed;
    /**
     * Dial radius: major ticks run from 0.9 to 0.98 of it, minor ticks from 0.93 to 0.98, and
     * labels are anchored at 0.82.
     */
    float gaugeRadius;
    /**
     * Left, top, width and height of the rectangle that both scale methods fill with
     * backgroundPaint before drawing, erasing the previous dial; gaugeLeftX is also where both
     * button rows start.
     */
    float gaugeLeftX;
    float gaugeTop;
    float meterWidth;
    float gaugeHeightOffset;
    float dialLabelTextSize;
    float unitLabelX;
    float unitLabelY;
    /**
     * Dial centre; angles use screen coordinates with y pointing down, so -90 degrees points
     * straight up from here.
     */
    float dialCenterX;
    float dialCenterY;
    float needleWidth;
    float dialInnerWidth;
    float dialInnerX;
    float dialTickLength;
    /**
     * Base for the perpendicular offset of text drawn along label paths: scaled by 0.2 or 0.25 for
     * numbers and by 0 for log exponents.
     */
    float dialNumberSize;
    float needleBaseY;
    float dialLeft;
    float dialWidth;
    float dialHeight;
	/**
	 * Pixel x of the plot's right edge. Gridline and label loops stop here.
	 */
    float plotRight;
    float spectrumAxisTextSize;
	/**
	 * Peak marker geometry: peakArrowStemLength is the extra stem length, and peakArrowHeadSize sets the arrowhead
	 * size and the gap above the peak point.
	 */
    float peakArrowStemLength;
    float peakArrowHeadSize;
    Paint bluishOutline;
    Paint slateFill;
    Paint xTitlePaint;
    Paint brightTealStroke;
    Paint yellowOutlinePaint;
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
    float axisTickTextSize;
    float textSizeLarge;
	// Range row, component row and readout
    float rangeRowY;
	/**
	 * Height of the range selection row's hit box, measured down from rangeRowY.
	 */
    float bottomBarOuterHeight;
    float componentRowY;
    float componentRowHeight;
    float scaleCenterSpeed;
    Paint dialNumberPaint;
    Paint dialNumberNarrowPaint;
    Paint dialUnitPaint;
    Paint dialNumberNarrowestPaint;
    Paint majorTickPaint;
    Paint minorTickPaint;
    Paint backgroundPaint;
    Paint tickPaint;
    Paint subTickPaint;
    Paint needlePaint;  // Used to draw the min and max needles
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
    float meterBottom;
    float buttonY;
    float readoutLineGap;
    float axisLabelY;
    float barTop;
    float topBarBottomEdge;
    float readoutCenterX;
    float readoutValueY;
    float hintTextSize;
    float hintTextOffset;
    float readoutMinMaxY;
    float readoutAverageY;
    float readoutLineX;
	/**
	 * The readout long-press box is totalY to totalY + readoutPressHeight vertically and readoutLineX to
	 * readoutLineX + readoutLineWidth horizontally; its lower edges are inclusive.
	 */
    float totalY;
    float readoutLineWidth;
    float readoutPressHeight;
	/**
	 * The range row spans rangeRowX to rangeRowX + bottomBarWidth horizontally and is cut into
	 * columns buttonWidth wide.
	 */
    float rangeRowX;
    float bottomBarTop;
    float bottomBarWidth;
    float bottomBarHeight;
    float buttonWidth;
	/**
	 * The component row spans componentRowX to componentRowX + topBarWidth and is cut into columns
	 * axisUnitWidth wide.
	 */
    float componentRowX;
    float topBarTop;
    float topBarWidth;
    float topBarHeight;
    float axisUnitWidth;
    Paint normalButtonTextPaint;
    Paint selectedButtonTextPaint;
    Bitmap bmpNeedle;
    /**
     * Reused for every needle draw and reset before each rotate-then-translate sequence, so no
     * transform carries over from one needle to the next.
     */
    Matrix needleTransform;
    // Plot area geometry and legend text size
    float legendHeight;
	// RMS graph
    /**
     * Plot rectangle in canvas pixels. plotBottom is the Y of the axis minimum, and every trace
     * point is clamped to the band from plotTop to plotBottom.
     */
    float rmsPlotLeft;
	/**
	 * rmsPlotWidth and plotHeight are added to rmsPlotLeft and rmsPlotTop, so they act as the
	 * RMS graph's width and height.
	 */
    float rmsPlotWidth;
    float rmsPlotTop;
    float plotHeight;
    float rmsPlotBottom;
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
    double integralX;
    double integralY;
    double integralZ;
    long lastEventTimestamp;
	/**
	 * Null until initPaints runs; each call replaces it with a new, empty Path.
	 */
    // Path for rendering the unit label of the Y axis
    /**
     * Reused for every label and reset before each one, so successive labels never join into one
     * path.
     */
    Path textPath;
    float rmsAxisLabelRightX;  // X coordinate of axis labels on screen
    /**
     * Linear tick labels are moved down by 20% of this height so the text sits centred on its
     * gridline.
     */
    float rmsAxisTextSize;
    float magnitude;
    long sampleTime;
    // Preferences
    SharedPreferences prefs;
    Toast toast;
    /**
     * Target of every draw call in drawFftProgress, so it must be assigned before that method
     * runs.
     */
    /**
     * Shared drawing target for both helpers below; they never obtain a canvas themselves.
     */
    /**
     * The frame's locked canvas, kept in a field so every drawing step of a frame works on the
     * same surface buffer; it is only posted back when lockCanvas returned non-null.
     */
	/**
	 * Shared target of both draw helpers, so it must be non-null whenever they run.
	 */
	
	/**
	 * Every GraphView draw method writes into this one field, so a call made while it is still
	 * null throws a NullPointerException.
	 */
    /**
     * Target of every draw call in drawRmsGraph. It must refer to a valid canvas before drawing
     * runs.
     */
    /**
     * Canvas that every draw method writes to; it must hold a valid canvas before any of them is
     * called.
     */
	/**
	 * Every draw call in this pass targets this canvas, in both linear and logarithmic axis modes.
	 */
    Canvas canvas;
	/**
	 * Holds the delayed copyValuesRunnable posted by a readout long press; any move, lift or
	 * cancel removes it again.
	 */
    Handler uiHandler;
    GraphView graphView;
    Thread drawThread;  // graph drawing thread
    /**
     * Millisecond timestamp taken at the start of each frame; frameDt, the loading spinner
     * progress and lastFrameMs all derive from it.
     */
    long frameTimeMs;
    /**
     * Timestamp of the last fully drawn meter frame, copied from frameTimeMs just before posting,
     * so the next frameDt measures the real gap between drawn frames.
     */
    long lastFrameMs;
    /**
     * Screen size in pixels; layoutViews reads these as its inputs and writes none of them.
     */
    float screenWidth;  //display width pixels
    float screenHeight;  //display height pixels
    /**
     * Read only to size chart markers, so it must be set before layoutViews runs.
     */
	/**
	 * Scales the tick stroke widths through ceil(density * n / 160). Because density is a float,
	 * the division keeps its fraction before ceil rounds up.
	 */
    float density;  //display dpi
    float eventFieldX;
    float eventFieldY;
    float eventFieldZ;
    long lastSampleTimestamp;
    float prevEventFieldX;
    float prevEventFieldY;
    float prevEventFieldZ;
    long prevSampleTimeNanos;
    float bxRawX;
    float byRawX;
    float bzRawX;
    float bAbsRawX;
	/**
	 * Baselines of the four drawRaw rows, paired with bxLabelXTime to bAbsLabelXTime for the x positions.
	 */
    float bxRawY;
    float byRawY;
    float bzRawY;
    float bAbsRawY;
    float channelLabelSize;
	/**
	 * Plays the sound ids below; a sound is skipped when its id is 0 or soundOn is false.
	 */
    SoundPool soundPool;
    Paint unitPaint;
    /**
     * Draws the gridlines at each linear-mode tick.
     */
    Paint plumStroke;
    float timeAxisTextSize;
    float timeAxisLabelRight;
    float graphUnitX;
    float splashLeft;
    float splashTop;
    /**
     * Width and height that the splash bitmap is scaled to.
     */
    float splashWidth;
    float splashHeight;
    long loadStartMs;
    Bitmap bmpSplash;
	// Time graph area
    float graphLeft;
    float graphTop;
    float graphWidth;
    float graphHeight;
    float graphOuterTop;
    float graphInnerTop;
    float graphOuterHeight;
    float graphInnerHeight;
    
    /**
     * Per-series colours; the main row and the alternate row both draw with these same paints.
     */
    Paint bxBarPaint;
    Paint byBarPaint;
    Paint bzBarPaint;
    Paint bAbsBarPaint;
    Paint avgBarPaint;
    Paint darkGridPaint;
    Paint zeroLinePaint;
    Paint footerLabelPaint;
	/**
	 * The Start fields hold where each finger went down, and the others hold its current position.
	 * Pointer A alone drives panning, and A with B drives pinch zoom.
	 */
    float fftStart2X;
    float fftStart2Y;
	/**
	 * Set to the current time by resetMeasurement.
	 */
    long startTimeMs;
	/**
	 * settingsFlash and settingsFlashStart are set together when the settings button is pressed; the other
	 * flash pairs do the same for their buttons.
	 */
    boolean settingsFlash;
    long settingsFlashStart;
	/**
	 * Set with infoFlashStart when the info button is pressed.
	 */
    boolean infoFlash;
    long infoFlashStart;
    boolean zeroFlash;
    long zeroFlashStart;
    boolean freqDownFlash;
    long downFreqFlashStart;
    boolean freqUpFlash;
    long upFreqFlashStart;
	/**
	 * Live finger positions for the time graph. The pre-switch loop updates them on every event,
	 * while timeStart* keep where each finger first landed.
	 */
    /**
     * Finger positions at the start of a gesture (the timeStart fields) and now; drawTimeGraph
     * derives pan from finger 1's movement and pinch scale from the change in distance between
     * fingers 1 and 2.
     */
    float timeTouch1X;
    float timeTouch1Y;
    float timeTouch2X;
    float timeTouch2Y;
    float timeStart1X;
    float timeStart1Y;
    float timeStart2X;
    float timeStart2Y;
    float layoutTop;
    float layoutLeft;
    /**
     * Target pixel sizes for the background and needle bitmaps; loadBitmaps truncates each to int,
     * so 299.9 becomes 299.
     */
    float layoutWidth;
    float layoutHeight;
    float upperPanelTop;
    /**
     * Used as a horizontal offset: the fade strip and the rotated unit label are placed at X
     * positions measured from this value.
     */
    float upperPanelLeft;
	/**
	 * Live RMS graph finger positions, updated the same way; rmsStart* hold the landing points.
	 */
    // Current and previous coordinates of the two touch points
    float rmsTouch1X;
    float rmsTouch1Y;
    float rmsTouch2X;
    float rmsTouch2Y;
    /**
     * Pan and zoom are computed from the difference between these previous positions and the
     * current ones, so the two sets are read together on every frame.
     */
    float rmsStart1X;
    float rmsStart1Y;
    float rmsStart2X;
    float rmsStart2Y;
	/**
	 * Live spectrum finger positions; fftStart*, including fftStart2X/Y, hold the landing
	 * points.
	 */
    float fftTouch1X;
    float fftTouch1Y;
    float fftTouch2X;
    float fftTouch2Y;
    float fftStart1X;
    float fftStart1Y;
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
    float timeBtnWidth;
    float timeBtnHeight;
	/**
	 * Time button origin, sized by timeBtnWidth and timeBtnHeight.
	 */
    float timeBtnX;
    float timeBtnY;
    float fftWidth;
    float fftHeight;
    float fftBtnX;
    float fftBtnY;
    float footerTextX;
    float footerTextY;
    float footerTextSize;
	
	/*** for bar graph view ***************************************/
	
    float barWidthRms;
    float barHeightRms;
    float barTopRms;
    float upperPanelWidth;
    float upperPanelHeight;
    float lowerPanelTop;
	/**
	 * Left reference for the rotated unit title and its fading background strip.
	 */
    float lowerPanelLeft;
    float lowerPanelWidth;
    float lowerPanelHeight;
    /**
     * settingsBtnWidth by settingsBtnHeight sizes the settings pair, infoBtnWidth by infoBtnHeight the info1
     * pair, and meterBtnWidth by meterBtnHeight the meter pair.
     */
    float settingsBtnWidth;
    float settingsBtnHeight;
    float settingsBtnX;
    float settingsBtnY;
    float infoBtnWidth;
    float infoBtnHeight;
    float infoBtnX;
    float infoBtnY;
    float meterBtnWidth;
    float meterBtnHeight;
	/**
	 * View 0 button, sized by meterBtnWidth/meterBtnHeight; the view 1 button at rmsBtnX uses
	 * rmsWidth/rmsHeight.
	 */
    float meterBtnX;
    float meterBtnY;
    float rmsWidth;
    float rmsHeight;
    float rmsBtnX;
    float rmsBtnY;
    float zeroBtnWidth;
    float zeroBtnHeight;
	/**
	 * Reset button origin, sized by zeroBtnWidth and zeroBtnHeight.
	 */
    float zeroBtnX;
    float zeroBtnY;
    RelativeLayout adLayout;
	/**
	 * Baseline and x position for each drawSmoothed readout, numbered in the order X, Y, Z, R, D.
	 */
    float rmsBxValueY;
    float rmsByValueY;
    float rmsBzValueY;
    float rmsBAbsValueY;
    float dcBAbsValueY;
    float valueTextSize;
    float barWidth;
    float barHeight;
    float mainBarTop;
	// Spectrum legend checkboxes
    float legendToggleY;
	/**
	 * Height of the legend checkbox row below legendToggleY.
	 */
    float legendSpacing;
	/**
	 * Width of the first four legend checkboxes; the fifth uses avgBarWidth instead.
	 */
    float legendOffset;
	/**
	 * Left edges of the main bars; each rectangle runs from its left edge to left edge plus
	 * barWidth, so bxBarLeft 10 with barWidth 20 covers x 10 to 30.
	 */
    float bxBarLeft;
    float legendToggleXBx;
    float byBarLeft;
    float legendToggleXBy;
    float bzBarLeft;
    float legendToggleXBz;
    float bAbsBarLeft;
    float legendToggleXBAbs;
    float avgBarLeft;
    float legendToggleXAvg;
    float avgBarWidth;
    float bxLabelX;
    float labelY;
    float optionTabTextSize;
	// RMS graph checkboxes
    float traceToggleY;
	/**
	 * The RMS graph checkbox hit box runs traceToggleHeight + traceTogglePad below traceToggleY, so
	 * it reaches past the drawn box.
	 */
    float traceToggleHeight;
    float traceToggleWidth;
    float rmsBxBarLeft;
    float traceToggleXBx;
    float rmsByBarLeft;
    float traceToggleXBy;
    float rmsBzBarLeft;
    float traceToggleXBz;
    float rmsBAbsBarLeft;
    float traceToggleXBAbs;
    float dcBAbsBarLeft;
    float traceToggleXDcBAbs;
    float traceTogglePad;
    float rmsBxLabelX;
    float labelYRms;
    float labelSizeRms;
    float rmsByLabelX;
    float rmsBzLabelX;
    float rmsBAbsLabelX;
    float dcBAbsLabelX;
    float rmsBxValueX;
    float rmsByValueX;
    float rmsBzValueX;
    float rmsBAbsValueX;
    float dcBAbsValueX;
    float bxBarLeftTime;
	// Time graph checkboxes
    float graphToggleXBx;
    float byBarLeftTime;
    float graphToggleXBy;
    float bzBarLeftTime;
    float graphToggleXBz;
    float bAbsBarLeftTime;
    float graphToggleXBAbs;
    float lowerTabIconSize;
    float lowerTabIconSpace;
    float bxLabelXTime;
    float labelYTime;
    float legendLabelTextSize;
    float byLabelXTime;
    float bzLabelXTime;
    float bAbsLabelXTime;
    float midLabelX;
    float midLabelY;
    float shadowTextSize;
    Paint paintRawBx;
    Paint paintRawBy;
    Paint paintRawBz;
    Paint paintRawBAbs;
    Paint orangeTickText;
	/**
	 * Used by drawRaw for any row whose visibility flag is off; paintIdleValue plays the same role
	 * in drawSmoothed.
	 */
    Paint paintIdleRaw;
    Paint orangeStroke;
    /**
     * barTopTime is shared: main bars end at barTopTime + barHeight, and alternate bars start at
     * barTopTime.
     */
    float byLabelX;
    float bzLabelX;
    float bAbsLabelX;
    float avgLabelX;
    /**
     * X positions of the five legend columns; each column uses the matching help and note
     * baselines for its two text rows.
     */
    float bxPeakX;
    float byPeakX;
    float bzPeakX;
    float bAbsPeakX;
    float peakHeadingX;
    float bxPeakFreqY;
    float byPeakFreqY;
    float bzPeakFreqY;
    float bAbsPeakFreqY;
    float peakFreqHeadingY;
    float bxPeakValueY;
    float byPeakValueY;
    float bzPeakValueY;
    float bAbsPeakValueY;
    float peakValueHeadingY;
    float optionTabSubTextSize;
    float barWidthTime;
	/**
	 * Adds the same extra height to the time graph checkbox hit boxes.
	 */
    float barHeightTime;
    float barTopTime;
    float graphToggleY;
    float graphToggleHeight;
    float graphToggleWidth;
    /**
     * Its alpha is overwritten for each line of the fade strip, so any alpha set on it beforehand
     * does not last through a frame.
     */
    Paint fadePaint;
    Paint whiteStroke;
    /**
     * Draws the rectangle one pixel outside the plot area.
     */
    Paint greyBorderPaint;
    /**
     * rmsBxTracePaint to dcBAbsTracePaint draw logRmsX, logRmsY, logRmsZ, logRmsTotal and logMagnitude, in
     * that order.
     */
    Paint rmsBxTracePaint;
    Paint rmsByTracePaint;
    Paint rmsBzTracePaint;
    Paint rmsBAbsTracePaint;
    Paint dcBAbsTracePaint;
    /**
     * Used only when the linear range spans zero, to mark the zero value.
     */
    Paint rmsZeroLinePaint;
    Paint rmsTickLabelPaint;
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
    Paint paintIdleValue;
    Paint paintPeakHeading;
    Paint paintValueBx;
    Paint paintValueBy;
    Paint paintValueBz;
    Paint paintValueBAbs;
    Paint paintValueDcBAbs;
    Paint disabledArrowPaint;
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
    /**
     * decadeLabelPaint draws the base "10" of each log-axis label and valueLabelPaint draws the
     * raised exponent. Their text widths set the label's right alignment against plotLeft.
     */
    Paint decadeLabelPaint;
    Paint valueLabelPaint;
    Paint rmsUnitPaint;
    Paint dimBarPaint;
    Paint dimLabelPaint;
    Paint bxLabelPaint;
    Paint byLabelPaint;
    Paint bzLabelPaint;
    Paint bAbsLabelPaint;
    /**
     * Set just before each processSample call and never before smoothSamples, so updateRunnable
     * measures its interval from the start of one full update to the start of the next.
     */
    long lastUpdateTime;
    float adTopOffset;  //top offset of the ad banner
    float adBannerBottom;  //height of the ad banner
    float adBannerRight;
    float adBannerTop;
    Paint orangeTickTextBold;
    Paint avgLabelPaint;
    /**
     * Draws both the whole-decade lines and the lines between decades on the log axis.
     */
    Paint logGridPaint;
    // FFT progress paints
    Paint arcPaint;
    Paint collectTextPaint;
    float progressCenterX;
    float progressCenterY;
    /**
     * progressRingRadius is the radius of the progress ring in drawFftProgress, and progressCenterX, progressCenterY is
     * its centre.
     */
    float progressRingRadius;
    /**
     * In drawFftProgress all three text lines start at progressTextX; infoTitleY, infoLine1Y and
     * infoLine2Y are each used as the y coordinate of one line.
     */
    float progressTextX;
    float infoTitleY;
    float progressTextSize;
    float infoLine1Y;
    float infoLine2Y;
    private ConsentForm form;
    Paint samplesPaint;
    Paint durationPaint;
    Paint arcTrackPaint;
    Paint barFramePaint;
    // Bitmaps
    Bitmap backgroundBitmap;
    /**
     * Each plain bitmap has a highlighted twin scaled to the same size, so either one fills the
     * same rectangle.
     */
    Bitmap bmpSettings;
    Bitmap bmpSettingsHl;
    Bitmap bmpInfo1;
    Bitmap bmpInfo1Hl;
    Bitmap bmpMeter;
    Bitmap bmpMeterHl;
    Bitmap bmpRms;
    Bitmap bmpRmsHl;
    Bitmap bmpZero;
    Bitmap bmpZeroHl;
    Bitmap bmpPause;
    Bitmap bmpPauseHl;
    Bitmap bmpLeft;
    Bitmap bmpLeftHl;
    Bitmap bmpRight;
    Bitmap bmpRightHl;
    Bitmap bmpTime;
    Bitmap bmpTimeHl;
    Bitmap bmpFft;
    Bitmap bmpFftHl;
    long firstNanos;
    int displayRotationDeg;  //display rotation in degrees
    Sensor magneticSensor;
    /**
     * In the dialog's store link, openPlayStoreLink and openAmazonLink are checked separately, so both store pages
     * open if both are true and neither opens if both are false.
     */
	// Variables for base display settings
    boolean openPlayStoreLink = true;  // Initial value for openPlayStoreLink is true
    boolean openAmazonLink = false;
    /**
     * The info dialog's dismiss handler builds or attaches the ad only while this is true.
     */
    boolean hasMagneticSensor = true;  //false if no magnetic field sensor found
    boolean testAdservice = false;  //enable if want test ad service in debug
    boolean infoDialogShowing = false;
	
	/**
	 * Set when the settings dialog is built and cleared again by its dismiss listener, so it is
	 * true while the dialog is open.
	 */
    boolean settingsOpen = false;
	/**
	 * View selector. At 1, the RMS graph and its checkboxes take touches. At 0, the range row,
	 * the component row and the readout long press take touches.
	 */
    int upperPanelMode = 0;  // 0 shows the meter view
	/**
	 * Selects the lower touch region: 0 routes touches to the time graph and its checkboxes, any
	 * other value to the spectrum and its legend.
	 */
    int lowerPanelMode = 0;  // 0 for time series, otherwise FFT
    /**
     * The info dialog copies this count once and shows the sampling-rate row only when the copy
     * exceeds 10.
     */
	/**
	 * Counts every event since start; together with firstNanos it gives the mean event interval
	 * for the Nyquist estimate.
	 */
    long eventCount = 0L;
    /**
     * Persisted under the key "stayAwake".
     */
    boolean keepScreenOn = true;
    boolean magnetometerFound = false;
    /**
     * True only while a save method is running; each save sets it before writing and clears it at
     * the end, on success and on error alike.
     */
	/**
	 * While true, onTouch ignores every event but still returns true.
	 */
    boolean saveInProgress = false;
    /**
     * savedSamples counts the rows written by the current save, and fileCount counts save
     * attempts, whether they succeeded or not.
     */
    int savedSamples = 0;  // number of samples saved to file
    /**
     * Persisted under "FileCount".
     */
    int fileCount = 0;
    int totalSamples = 0;  // number of total samples to save to file
    boolean saveRmsRequested = false;
    boolean saveTimeRequested = false;
    boolean saveFftRequested = false;
    /**
     * Built once, when the activity object is constructed, by appending "/exampleapps" to the
     * external storage root. Creating a File object does not create the folder on disk.
     */
    /**
     * All saves write into this directory under the external storage root; prepareStorage and the
     * permission callback create it with mkdirs.
     */
    File dataDir = new File(Environment.getExternalStorageDirectory() + "/exampleapps");
    /**
     * Every save method opens this name in dataDir without append, so an existing file with the
     * same name is replaced.
     */
    String fileName = "";
    /**
     * Set true once storage is usable and the directory step did not throw; reset to false while
     * permission is pending or when mkdirs throws SecurityException.
     */
    boolean storageReady = false;
    volatile boolean runThread = true;  //set to false to shutdown threads
    boolean fftFrameDue = false;
    int fftWindowLength = 0;  //current sample count
    /**
     * saveFftData writes its size line only for these six values; with any other size the
     * description line is omitted from the file.
     */
	/**
	 * fftSize * binWidth is the highest frequency the linear spectrum window may reach; for
	 * example, 512 * 0.5 gives 256.
	 */
	
	/**
	 * Always one of 128, 256, 512, 1024, 2048 or 4096 when set from the dialog, because only the
	 * six size buttons write it.
	 */
    /**
     * Persisted under "FFTsize".
     */
	/**
	 * Sample count required before a spectrum is plotted. While fftFillCount is below it, the
	 * progress display is drawn instead.
	 */
    // size in samples 128, 256, 512, 1024, 2048, 4096
    int fftSize = 512;  //default fft size measured in samples
    int fftSizePrevious = -1;  //used to detect fft size change
    /**
     * Frequency spacing between FFT bins; saveFftData gives row i the frequency binWidth*i, e.g.
     * 0.5 and bin 10 give 5.000000 Hz.
     */
	/**
	 * Hz per bin, so bin i sits at i * binWidth on the frequency axis.
	 */
    double binWidth = 0.0;  //frequency step per fft bin
	/**
	 * The Done and reset handlers derive this from fftSpeed: 0 gives 2500, 1 gives 650 and 2 gives
	 * 200.
	 */
    int timeWindowMs = 200;  //minimum time between fft frames
    long fftFillCount = 0L;  //number of samples collected
    /**
     * This group and the three after it are persisted under "drawFFTX", "drawFFTY", "drawFFTZ" and
     * "drawFFTR".
     */
    /**
     * All flags start true, so every bar begins in its own colour; false dims a bar instead of
     * hiding it.
     */
    boolean bxFftVisible = true;
    boolean byFftVisible = true;
    boolean bzFftVisible = true;
    boolean bAbsFftVisible = true;
    boolean autoscaleFft = true;
    boolean avgVisible = true;
    boolean fftLogYAxis = true;
	/**
	 * Chooses between the logarithmic and the linear clamp applied to the spectrum's frequency
	 * window on release.
	 */
    boolean fftLogXAxis = false;
    /**
     * Keeps this starting value until more than ten events have arrived.
     */
	// Frequencies above this are drawn with the fftAboveNyquist paints
    float nyquistFrequency = 10000.0F;
	
	/**
	 * Speed code: 0 is slow, 1 is medium, 2 is fast, matching the three FFT speed buttons.
	 */
    int fftSpeed = 1;  //fft frame rate setting, 0=2500ms   1=650ms   2=200ms
	/**
	 * onTouch waits while this is true before saving the spectrum's ranges; fftDrawEnabled is
	 * held false during the save.
	 */
    boolean fftGraphDrawing = false;
    boolean fftDrawEnabled = true;
    /**
     * Four float arrays of 4096 entries each, the same length as the eight double arrays below.
     * Code filling any of them must keep indexes in 0..4095.
     */
	/**
	 * Sized 4096, the largest fftSize the fft bit table handles; the X, Y, Z and Total buffers are
	 * handled in parallel.
	 */
	/**
	 * Magnitude spectra written by computeSpectrum: bufferX, bufferY and bufferZ hold
	 * Bx, By and Bz, and bufferTotal holds the total field |B|.
	 */
    /**
     * Sized for the largest FFT size of 4096; saveFftData reads only indices 0..dataCount of these
     * arrays.
     */
	/**
	 * Four sample buffers of 4096 entries; clearSampleBuffers zeroes only indices 0 to dataCount.
	 */
	/**
	 * Current spectrum magnitude per bin for each channel, indexed by bin number up to dataCount.
	 */
    float[] bufferTotal = new float[4096];
    float[] bufferX = new float[4096];
    float[] bufferY = new float[4096];
    float[] bufferZ = new float[4096];
	/**
	 * Four complex buffers, one per channel, transformed together by fft so that all four share
	 * one bit-reversal pass and one set of twiddle factors.
	 */
	/**
	 * Per-channel FFT arrays; fillFftBuffers writes time samples with zero imaginary parts, and
	 * computeSpectrum reads magnitudes from them after fft().
	 */
    double[] reTotal = new double[4096];
    double[] imTotal = new double[4096];
    double[] reX = new double[4096];
    double[] imX = new double[4096];
    double[] reY = new double[4096];
    double[] imY = new double[4096];
    double[] reZ = new double[4096];
    double[] imZ = new double[4096];
    int peakAvgBinTotal = 0;
    int peakAvgBinX = 0;
    int peakAvgBinY = 0;
    int peakAvgBinZ = 0;
	/**
	 * The spectrum's live vertical limits, saved into fftLinMin/fftLinMax when a spectrum gesture
	 * ends.
	 */
	/**
	 * Visible linear Y range after pan and zoom. With autoscale on, these are first overwritten
	 * with the data range.
	 */
    float yMin = 0.0F;
    float yMax = 1.0F;
	/**
	 * Live log-axis limits, saved into logDecadeMin/logDecadeMax at the same point.
	 */
	/**
	 * Visible logarithmic Y range, in decades (base-10 exponents), after pan and zoom.
	 */
    float logYMin = -2.0F;
    float logYMax = 3.0F;
	/**
	 * Autoscaled log Y range in decades before pan and zoom. It widens at once to cover the data
	 * but shrinks only when the data sits more than 1.5 decades inside it, so the axis does not
	 * jump every frame.
	 */
    float logDecadeMin = -2.0F;
    float logDecadeMax = 3.0F;
	/**
	 * Autoscaled linear Y range before pan and zoom, kept within at least 0.01 units of span and
	 * within ±50000.
	 */
    float fftLinMin = 0.0F;
    float fftLinMax = 100.0F;
	/**
	 * Span of the log Y range in decades, kept between 1 and 10.
	 */
    float logSpan = 1.0F;
	/**
	 * Live frequency window of the spectrum; it is clamped and written to freqMin/freqMax when a
	 * gesture ends.
	 */
	/**
	 * Visible frequency range in Hz after pan and zoom.
	 */
    float xMax = 100.0F;
    float xMin = 0.0F;
	/**
	 * Full data frequency range before pan and zoom.
	 */
    float freqMax = 100.0F;
    float freqMin = 0.0F;
	/**
	 * Exponent of the first whole-decade gridline on the log X axis. The decade labels count up
	 * from it.
	 */
    int startDecade = 0;
    int startDecadeY = 0;
	/**
	 * Pixel distance between major Y gridlines.
	 */
    float yScale = 1.0F;
	/**
	 * Pixel y of the lowest major Y gridline on or above plotBottom.
	 */
    float yStart = 0.0F;
	/**
	 * Linear Y value between major gridlines.
	 */
    float yStep = 0.0F;
    float minorYStep = 1.0F;
	/**
	 * Linear Y value at the gridline drawn at yStart. Labels count up from it.
	 */
    float gridValue = 0.0F;
    /**
     * When false, saveFftData writes only the common header and no bin rows, yet still reports the
     * file as saved ok.
     */
	/**
	 * When false, touch input is ignored and the trace and label drawing is skipped.
	 */
    boolean spectrumReady = false;
	/**
	 * Choose which peak markers appear. The avg flags apply while averages are visible, and the
	 * plain flags apply while they are hidden.
	 */
    boolean bAbsPeakValid = false;
    boolean bxPeakValid = false;
    boolean byPeakValid = false;
    boolean bzPeakValid = false;
    boolean bAbsAvgPeakValid = false;
    boolean bxAvgPeakValid = false;
    boolean byAvgPeakValid = false;
    boolean bzAvgPeakValid = false;
	/**
	 * Peak frequency (Hz) and magnitude per channel, for the raw and the averaged spectra.
	 */
    double bAbsPeakFreq = 0.0;
    double bxPeakFreq = 0.0;
    double byPeakFreq = 0.0;
    double bzPeakFreq = 0.0;
    double bAbsPeakValue = 0.0;
    double bxPeakValue = 0.0;
    double byPeakValue = 0.0;
    double bzPeakValue = 0.0;
    double avgPeakShiftTotal = 0.0;
    double avgPeakShiftX = 0.0;
    double avgPeakShiftY = 0.0;
    double avgPeakShiftZ = 0.0;
    double avgPeakMagTotal = 0.0;
    double avgPeakMagX = 0.0;
    double avgPeakMagY = 0.0;
    double avgPeakMagZ = 0.0;
	/**
	 * Shown as the "Averaged N" caption when averages are visible and N > 0.
	 */
    int averageCount = 0;
    /**
     * Each holds 2049 entries, which is 4096 / 2 + 1: one more than half the length of the
     * 4096-entry arrays above.
     */
	/**
	 * 2049 entries equal dataCount + 1 for the largest fftSize: 4096 / 2 = 2048, and clearData
	 * clears indices 0..2048 inclusive.
	 */
	/**
	 * Running means of the magnitude spectra, with the same mapping as bufferX..bufferTotal;
	 * computeSpectrum reads bins 0..dataCount, so dataCount must stay at or below 2048.
	 */
    /**
     * 2049 entries is 4096/2+1, the number of frequency bins for the largest FFT size.
     */
	/**
	 * Averaging arrays of 2049 entries, cleared up to dataCount alongside the sample buffers.
	 */
    float[] averageTotal = new float[2049];
    float[] averageX = new float[2049];
    float[] averageY = new float[2049];
    float[] averageZ = new float[2049];
    int windowType = 2;  //2=Blackman
    /**
     * 8192 entries, twice the 4096 length of the sample and double arrays.
     */
    float[] fftWindow = new float[8192];
    /**
     * Starts at 200 but layoutViews replaces it with the chart width in whole pixels plus one,
     * capped at 800.
     */
    int fftLength = 200;
    /**
     * Both value/index pairs share the length 800, so any position valid in one array is valid in
     * its partner.
     */
    float[] markerValues1 = new float[800];
    int[] markerIndices1 = new int[800];
    float[] markerValues2 = new float[800];
    int[] markerIndices2 = new int[800];
    /**
     * Width in pixels of one decade on the logarithmic chart axis; stays zero until layoutViews
     * runs.
     */
	/**
	 * In both X modes, decadeStep is the pixel distance between major X gridlines and logOrigin is
	 * the pixel x of the first one.
	 */
    float decadeStep = 0.0F;
    float minorTickStep = 0.0F;
	/**
	 * Hz between major X gridlines in linear mode. tickLabelStart is the frequency at logOrigin.
	 */
    float tickMultiplier = 0.0F;
    float tickLabelStart = 0.0F;
    /**
     * X position of the first decade line on the log axis, the point one decade above the axis
     * start.
     */
    float logOrigin = 0.0F;
    /**
     * X positions of the eight minor ticks below the first decade line; every entry is rewritten
     * on each layout pass.
     */
	/**
	 * Pixel positions of the eight minor gridlines just below the first major gridline, for the
	 * log X and log Y axes.
	 */
    float[] logTickPositions = new float[8];
    float[] logTickPositionsY = new float[8];
	/**
	 * When the range column changes, both are set to the current value of the selected component.
	 */
    /**
     * When displayAxisChanged is set, both display values are reset to the current value of the
     * channel chosen by meterComponent.
     */
    /**
     * Centre of the linear scale as currently shown; it moves towards targetCenter over
     * several frames instead of jumping, and needle angles are measured from it.
     */
    /**
     * Reading the linear dial centres on; drawScale multiplies it by 100 and then by the range
     * factor to get degrees of rotation.
     */
    float displayCenter = 0.0F;
    /**
     * Target centre of the linear scale. It is raised when the reading passes above 80 percent of
     * the span and set lower when the reading falls below it, and it is never left below
     * scaleSpan.
     */
    float targetCenter = 0.0F;
	/**
	 * Set from the range column: 0.03, 0.3, 3 or 30 for columns 0 to 3.
	 */
    /**
     * Half-width of the linear scale in reading units; a reading more than 0.8 times this away
     * from displayCenter triggers a range shift.
     */
    float scaleSpan = 30.0F;  //defining the amount of low-pass filtering
    /**
     * Angle of the main needle in degrees as drawn, stepped towards targetAngle each frame.
     */
    float needleAngle = 0.0F;
    /**
     * Angle the main needle is heading for, always clamped to the range -35 to 35 degrees before
     * use.
     */
    float targetAngle = 0.0F;
	/**
	 * Component column from 0 to 4, chosen on the component row.
	 */
    /**
     * Values 0 to 3 pick rmsValueX to rmsValueTotal for the display reset; any other value leaves it on
     * the field magnitude.
     */
    /**
     * Index 0 to 4 of the highlighted calculation button; the default 3 is rms |B|.
     */
    int meterComponent = 3;  // Component shown on the meter: 0-Bx, 1-By, 2-Bz, 3-B, 4-dc B
	/**
	 * Range column from 0 to 4, chosen on the range row.
	 */
    /**
     * Persisted under "DialMode", not under a name like the field's.
     */
    /**
     * Index 0 to 4 of the highlighted range button; 0 to 3 set the linear dial's scale factor and
     * 4 is labelled Log.
     */
    int meterRange = 1;  // Meter range level; 4 and above use the logarithmic scale
    /**
     * One-shot flag: the next smoothSamples or processSample call consumes it and clears it.
     */
    boolean displayAxisChanged = false;
    /**
     * Log decade shown at the centre of the logarithmic dial: with 2, the needle is vertical at a
     * displayed value of 100, in µTesla or in Gauss.
     */
    /**
     * Decade placed straight up on the log dial; drawLogScale replaces it on every call before
     * using it.
     */
    float logMin = 2.0F;
    float logValue = 0.0F;
	/**
	 * Values read by drawSmoothed: smoothRmsTotal feeds the R readout and smoothDc feeds the D readout.
	 */
    /**
     * Magnitude of the smoothed X/Y/Z vector, computed by processSample.
     */
    float smoothDc = 0.0F;
    float smoothX = 0.0F;
    float smoothY = 0.0F;
    float smoothZ = 0.0F;
    float smoothRmsX = 0.0F;
    float smoothRmsY = 0.0F;
    float smoothRmsZ = 0.0F;
    /**
     * Holds the smoothed RMS of |B|, feeding its sums, extremes and log entries.
     */
    float smoothRmsTotal = 0.0F;
    /**
     * Target spacing in milliseconds between the starts of two processSample calls. With 350,
     * updateRunnable fills the gap with smoothSamples calls about every 50 ms, as traced at the
     * delay computation below.
     */
    int decayMs = 350;
	
	/**
	 * Speed code 0, 1 or 2; decayMs is derived from it as 1000, 350 or 120.
	 */
    /**
     * Persisted under "GaussintervalSpeed".
     */
    int gaussIntervalSpeed = 1;
    /**
     * Weights fall linearly from 1 for a fresh sample to 0 at this age, so 500 ms gives weight 0.5
     * at 250 ms.
     */
    int smoothWindowMs = 500;
    /**
     * While false, updateRunnable does no update work but keeps reposting itself. Once
     * lastUpdateTime is more than decayMs - 20 ms old, it reposts every 20 ms.
     */
    boolean windowStarted = false;
	/**
	 * Per-component current values. Component 0 to 3 selects rmsValueX to rmsValueTotal, and any
	 * other component value falls back to dcValue.
	 */
    float dcValue = 0.0F;
    float rmsValueX = 0.0F;
    float rmsValueY = 0.0F;
    float rmsValueZ = 0.0F;
    float rmsValueTotal = 0.0F;
    /**
     * The seven float histories and sampleTimesMs all have 550 entries, so one index addresses a
     * time stamp and the values stored at that position together.
     */
    /**
     * Ring histories share one slot index with sampleTimesMs; slots whose timestamp is older than
     * the window add nothing to the averages.
     */
    /**
     * Per-window result rings: meanHistoryX to meanHistoryZ hold the means, rmsHistoryX to rmsHistoryZ
     * the per-axis RMS deviations, rmsHistoryTotal the total RMS, and sampleTimesMs the wall-clock milliseconds; windowIndex is the next
     * slot and wraps at 550.
     */
    float[] meanHistoryX = new float[550];
    float[] meanHistoryY = new float[550];
    float[] meanHistoryZ = new float[550];
    float[] rmsHistoryX = new float[550];
    float[] rmsHistoryY = new float[550];
    float[] rmsHistoryZ = new float[550];
    float[] rmsHistoryTotal = new float[550];
    long[] sampleTimesMs = new long[550];
    /**
     * Next ring slot to write, so the newest sample sits at windowIndex - 1, wrapping from 0 to
     * 549.
     */
    int windowIndex = 0;
	/**
	 * Max values start at -1 and min values at 100000, so any reading above -1 replaces a max and
	 * any reading below 100000 replaces a min.
	 */
    /**
     * Maximums start at -1 and minimums at 100000, so the first value between those bounds
     * replaces both.
     */
    /**
     * The starting values -1 and 100000 mean no sample yet; the Max and Min numbers are only
     * printed once dcMax and dcMin have both moved off them.
     */
    float dcMax = -1.0F;
    float dcMin = 100000.0F;
    float maxRmsTotal = -1.0F;
    float minRmsTotal = 100000.0F;
    float maxRmsX = -1.0F;
    float minRmsX = 100000.0F;
    float maxRmsY = -1.0F;
    float minRmsY = 100000.0F;
    float maxRmsZ = -1.0F;
    float minRmsZ = 100000.0F;
    /**
     * Cumulative averages: each is a running sum divided by statsSampleCount, which processSample
     * increments first.
     */
    float avgMagnitude = 0.0F;
    float avgRmsTotal = 0.0F;
    float avgRmsX = 0.0F;
    float avgRmsY = 0.0F;
    float avgRmsZ = 0.0F;
	/**
	 * Running sums, all zeroed by resetMeasurement.
	 */
    float sumMagnitude = 0.0F;
    float runningSumX = 0.0F;
    float runningSumY = 0.0F;
    float runningSumZ = 0.0F;
    float runningSumRmsX = 0.0F;
    float runningSumRmsY = 0.0F;
    float runningSumRmsZ = 0.0F;
    float runningSumRmsTotal = 0.0F;
    int statsSampleCount = 0;
    long updatePeriodNs = 10000000L;  // display window period 10 ms
    int windowSampleCount = 0;
    /**
     * Starting at -1 makes the first interval huge, so the first filter weight is clamped to 0.25.
     */
    long lastDtTimestamp = -1L;  // timestamp from previous sample used to compute dt
    /**
     * 0 and 1 log every sample, 2 logs one average per decimationFactor samples, and any other
     * value stores no values.
     */
    int logMode = 0;
    /**
     * Ring buffers of 2200 slots, read together by saveRmsData at the same index k; saveRmsData
     * treats the slots just before logIndex as the newest.
     */
    /**
     * Log rings of 2200 slots that share logIndex; logTimes holds the elapsed seconds of each
     * slot.
     */
    // Ring buffers of logged samples
    float[] logMagnitude = new float[2200];
    float[] logX = new float[2200];
    float[] logY = new float[2200];
    float[] logZ = new float[2200];
    /**
     * All five buffers share one write index, and the size 2200 appears as a literal throughout
     * drawRmsGraph for wrapping and clamping. Changing the size means changing every one of those
     * literals together.
     */
    float[] logRmsX = new float[2200];
    float[] logRmsY = new float[2200];
    float[] logRmsZ = new float[2200];
    float[] logRmsTotal = new float[2200];
    float[] logTimes = new float[2200];
    /**
     * Next log slot, kept in 0..2199; logCount counts every stored entry and is never wrapped.
     */
    /**
     * The newest sample is at logIndex - 1, wrapped into the buffer, and drawRmsGraph reads
     * backwards from there.
     */
    int logIndex = 0;  // Next write position in the sample buffers
    int logCount = 0;
    /**
     * In log mode 2, samples are summed into the blockSum fields until decimationCount reaches
     * decimationFactor.
     */
    int decimationCount = 0;
    int decimationFactor = 4;
	/**
	 * Per-block sums, zeroed together with logIndex, logCount and decimationCount on reset.
	 */
    float blockSumMagnitude = 0.0F;
    float blockSumX = 0.0F;
    float blockSumY = 0.0F;
    float blockSumZ = 0.0F;
    float blockSumRmsX = 0.0F;
    float blockSumRmsY = 0.0F;
    float blockSumRmsZ = 0.0F;
    float blockSumRmsTotal = 0.0F;
	/**
	 * RMS graph trace checkboxes, each flipped by a tap while upperPanelMode is 1.
	 */
	/**
	 * Every readout starts in its highlighted or coloured paint.
	 */
    /**
     * Each flag enables one trace. When all five are false, autoscaling, the grid and the traces
     * are all skipped, but the unit legend, the time caption and the border are still drawn.
     */
    boolean drawXRms = true;
    boolean drawYRms = true;
    boolean drawZRms = true;
    boolean drawRRms = true;
    boolean dcBAbsVisible = true;
    /**
     * Autoscaling is also skipped while frozen, so a view scrolled back in time keeps the range it
     * had.
     */
    boolean autoscaleRmsGraph = true;  // Auto scale Y axes
	/**
	 * onTouch waits while this is true before saving the RMS graph's axis and window; rmsDrawEnabled
	 * is held false meanwhile.
	 */
    /**
     * Set true on entry to drawRmsGraph and cleared at both of its exits.
     */
    boolean rmsGraphDrawing = false;
    /**
     * When false, drawRmsGraph draws nothing and only clears the busy flags.
     */
    boolean rmsDrawEnabled = true;
	/**
	 * Decides whether the RMS graph saves its log limits (axisLogMin/Max) or its linear limits
	 * (rmsAxisMin/rmsAxisMax).
	 */
    boolean logScale = true;  // Flag used for Logaritmic scale
	/**
	 * Live log limits of the RMS graph, copied into dataLogMin/dataLogMax on release.
	 */
    /**
     * axisLogMin and axisLogMax are the decades actually shown after pan and zoom. dataLogMin and
     * dataLogMax are the latched autoscale bounds they are built from on every frame.
     */
    float axisLogMin = -2.0F;  // Default minimum value for the logarithmic axis autorange
    float axisLogMax = 3.0F;  // Default maximum value for the logarithic axis autorange
    /**
     * Persisted under "TG_OctaveGraph_MinLogA", and dataLogMax under "TG_OctaveGraph_MaxLogA".
     */
    float dataLogMin = -2.0F;  // The minimum and maximum values seen in the recent data
    float dataLogMax = 3.0F;
    /**
     * drawRmsGraph keeps this between 1 and 10 decades and divides by it to scale the log Y axis, so
     * it can never be zero when traces are drawn.
     */
    float logRange = 1.0F;  // Range of the logarithmic axis in decades
    /**
     * Read by layoutViews only when it sets lowerTabIconSpace, so changing it has no effect on
     * that spacing until layoutViews runs again.
     */
    /**
     * Persisted under "ShowAccValues", not under a name like the field's.
     */
    boolean showRawReadouts = true;
    boolean smoothing = false;
    boolean acCoupling = true;
    /**
     * Sensor values are in microtesla; when true the dialog divides by 100 to show gauss.
     */
    /**
     * When false, the average readings are multiplied by 100 before formatting and can switch to
     * an mT suffix.
     */
	/**
	 * False by default, so values are shown scaled by 100, switching to mT from 10000 up.
	 */
    /**
     * When false, grid labels are the stored values times 100 with a µT unit; when true they are
     * the stored values unchanged with a Gauss unit.
     */
    /**
     * Labels treat stored values as Gauss. Microtesla labels multiply by 100 in linear mode and
     * raise the exponent by 2 in log mode.
     */
	/**
	 * When false, labels are shown in microtesla: linear values are multiplied by 100 and log
	 * exponents are shifted up by 2.
	 */
    // Use Gauss for measuring, otherwise use microtesla
    boolean useGauss = false;  // Gauss if true, micro Tesla if false
    /**
     * Sample totals that saveTimeData (historySampleCount) and saveRmsData (processedSampleCount) cap at their
     * ring sizes to decide how many rows to write.
     */
    /**
     * Numeric readouts are formatted only while this is above zero; otherwise they stay empty
     * strings.
     */
	/**
	 * Only compared with zero here: while it is 0, both helpers draw bare labels.
	 */
    long historySampleCount = 0L;
    /**
     * While this is 0 or less, the readout values are left blank rather than printing the
     * zero-initialised statistics.
     */
    /**
     * Total number of samples logged. It limits how many points are drawn while the buffer is
     * still filling, it bounds scrolling back, and at zero or one it disables gestures.
     */
    long processedSampleCount = 0L;
	/**
	 * Time graph trace checkboxes, toggled while lowerPanelMode is 0.
	 */
    /**
     * This group and the three after it are persisted under "drawX", "drawY", "drawZ" and "drawR",
     * separate from the FFT flags above.
     */
    /**
     * Kept apart from the main-row flags so the alternate row can be dimmed without touching the
     * main row.
     */
    boolean bxTimeVisible = true;
    boolean byTimeVisible = true;
    boolean bzTimeVisible = true;
    boolean bAbsTimeVisible = true;
	/**
	 * Held false while the time graph's min/max, window and offset are being saved.
	 */
    boolean timeDrawEnabled = true;
    float sampleX = 0.0F;
    float sampleY = 0.0F;
    float sampleZ = 0.0F;
    boolean blocksStarted = false;
    float filteredX = 0.0F;
    float filteredY = 0.0F;
    float filteredZ = 0.0F;
    // Slowly tracked DC level, removed when AC coupling is on
    float dcEstimateX = 0.0F;
    float dcEstimateY = 0.0F;
    float dcEstimateZ = 0.0F;
	/**
	 * The latest unsmoothed readings shown by drawRaw, with lastMagnitude used for the R row.
	 */
    float lastX = 0.0F;
    float lastY = 0.0F;
    float lastZ = 0.0F;
    float lastMagnitude = 0.0F;
    /**
     * Five arrays of 10000 floats, about 40000 bytes each. Every activity instance allocates them,
     * whether or not they are ever filled.
     */
	/**
	 * Raw sample rings of 10000 slots per channel; fillFftBuffers treats historyWriteIndex as the slot
	 * after the newest sample and totalSamples as how many samples are available.
	 */
    /**
     * Ring buffers of 10000 slots read in step by saveTimeData; historyWriteIndex marks the slot just
     * after the newest entry.
     */
    /**
     * History rings of scaled block results, all written at index historyWriteIndex, which wraps at 10000.
     */
    // Ring buffers of the recorded samples, one per channel
    float[] bxHistory = new float[10000];
    float[] byHistory = new float[10000];
    float[] bzHistory = new float[10000];
    float[] totalHistory = new float[10000];
    float[] historyTime = new float[10000];
    /**
     * Slot after the newest sample; drawTimeGraph reads the newest at historyWriteIndex - 1, wrapping below 0
     * to the end of the 10000-slot buffers.
     */
    int historyWriteIndex = 0;
    /**
     * Unscaled block averages, kept in a ring of 100 so recordSample can smooth over the latest
     * five.
     */
    float[] blockRingX = new float[100];
    float[] blockRingY = new float[100];
    float[] blockRingZ = new float[100];
    int blockRingIndex = 0;
	/**
	 * onTouch waits while this is true before saving the time graph's state.
	 */
    boolean timeGraphDrawing = false;
	/**
	 * Sound ids for the press, click and refusal sounds; 0 means no sound is played.
	 */
    int clickDownSound = 0;
    int clickSound = 0;
    int errorSound = 0;
    float clickDownVolume = 1.0F;
    float clickVolume = 1.0F;
    float errorVolume = 0.15F;
    boolean soundOn = true;
    /**
     * Boxed Boolean rather than boolean, so these can hold null. Reading one as a plain boolean
     * unboxes it and throws NullPointerException if it is null; both start as false here.
     */
	/**
	 * A Boolean wrapper, unboxed by the & in onTouch's guard.
	 */
    Boolean isRunning = false;
    Boolean resourcesLoaded = false;
    /**
     * A full loadBitmaps pass adds 23. Nothing shown resets the count, so a second pass continues
     * from 23.
     */
    int loadFrame = 0;  // Number of bitmaps loaded so far
    /**
     * loadFrame out of loadSteps gives one bound on the loading spinner sweep; elapsed time over
     * loadDurationMs gives the other.
     */
    int loadSteps = 27;
    /**
     * Index into freqLabels and frequencyPeriods, which both hold 12 entries, so valid
     * values are 0..11. The value 7 selects "100 Hz" and 10000000 ns.
     */
	/**
	 * Index into frequencyPeriods. The arrow buttons keep it between 0 and 11, the table's last
	 * index.
	 */
    /**
     * Index into frequencyPeriods, valid range 0 to 11; the default 7 selects 10000000 ns, which
     * is 0.01 s per sample. It is persisted under "Speed", and a stored value outside the range
     * makes drawFftProgress throw ArrayIndexOutOfBoundsException.
     */
    /**
     * Index into freqLabels; 7 starts at "100 Hz". It must stay between 0 and freqLabels.length -
     * 1, since the loop indexes the array with it every frame and treats both ends specially when
     * drawing the arrow buttons.
     */
    int freqIndex = 7;  //index into frequencyPeriods
    int freqIndexPrevious = -1;  //used to detect a change of freqIndex
    /**
     * Each period is 1000000000 ns divided by the label's frequency, for example 1e9 / 50 =
     * 20000000 for "50 Hz" and 1e9 / 0.5 = 2000000000 for "0.5 Hz". The two arrays must keep the
     * same length and order.
     */
    String[] freqLabels = {"0.5 Hz", "1 Hz", "2 Hz", "5 Hz", "10 Hz", "20 Hz", "50 Hz", "100 Hz", "200 Hz", "500 Hz", "1 kHz",
            "2 kHz"};
    // Periods in nanoseconds matching freqLabels
	/**
	 * Indexed by freqIndex; the default index 7 gives 10,000,000 ns, which onCreate also assigns to
	 * blockPeriodNanos.
	 */
	/**
	 * Ordered from the largest entry down. The down arrow moves toward the start of the table, and
	 * the up arrow toward the end.
	 */
    // Sample periods in nanoseconds, selected by freqIndex
    int[] frequencyPeriods = {2000000000, 1000000000, 500000000, 200000000, 100000000, 50000000, 20000000, 10000000, 5000000, 2000000,
            1000000, 500000};
    /**
     * Starts at 20000000 ns, the index 6 ("50 Hz") entry, and is not computed from freqIndex
     * here. As an int it must stay below 2147483647 ns: 2000000000 for 0.5 Hz fits, but 0.25 Hz
     * would need 4000000000 and overflow.
     */
	/**
	 * Set to frequencyPeriods[freqIndex] whenever an arrow moves the index.
	 */
    int blockPeriodNanos = 20000000;  // block length 20 ms
	/**
	 * The time graph's live min/max, saved into timeDataMin/timeDataMax on release.
	 */
    /**
     * minValue and maxValue are the range actually drawn, after zoom and pan; timeDataMin and timeDataMax
     * are the autoscaled range of the samples, left unchanged while autoscale is off or the view
     * is frozen.
     */
    float minValue = 0.0F;
    float maxValue = 0.0F;
    // Y axis limits
    float timeDataMin = 0.0F;
    float timeDataMax = 0.0F;
	/**
	 * The live offset, saved into timeBaseOffset when a time graph gesture ends.
	 */
    /**
     * How many samples back from the newest the frozen view ends; timeBaseOffset is the offset the
     * current drag is measured from, and both return to 0 whenever the view is not frozen.
     */
    int timeScrollOffset = 0;
    int timeBaseOffset = 0;
	/**
	 * The RMS graph's linear limits, saved into rmsDataMin/rmsDataMax on release when logScale is
	 * false.
	 */
    /**
     * rmsAxisMin and rmsAxisMax are the linear bounds shown after pan and zoom. rmsDataMin and rmsDataMax
     * are the autoscaled bounds they derive from.
     */
    float rmsAxisMin = 0.0F;
    float rmsAxisMax = 0.0F;
    /**
     * Persisted under "YAxis_minA_top" and "YAxis_maxA_top", while timeDataMin and timeDataMax use
     * "YAxis_minA" and "YAxis_maxA".
     */
    float rmsDataMin = 0.0F;
    float rmsDataMax = 0.0F;
    /**
     * How many samples back from the newest the right edge of the plot sits. It is forced to 0
     * whenever the view is not frozen.
     */
    int rmsScrollOffset = 0;
    /**
     * Offset at the start of a drag. The current pan, in samples, is added to it on every frame.
     */
    int rmsBaseOffset = 0;
	/**
	 * timeBaseWindow and timeBaseOffset are each gesture's starting point. timeVisibleSamples and timeScrollOffset
	 * are the live values saved into them on release; rmsBaseWindow, rmsBaseOffset, rmsVisibleSamples
	 * and rmsScrollOffset do the same for the RMS graph.
	 */
    /**
     * timeBaseWindow is the unzoomed number of samples across the graph; timeVisibleSamples is timeBaseWindow
     * times the horizontal pinch factor, kept between 10 and 2000.
     */
    int timeBaseWindow = 200;
    int timeVisibleSamples = 200;
    /**
     * Window width in samples before the pinch factor of the current frame is applied. drawRmsGraph
     * reads it but never changes it.
     */
    int rmsBaseWindow = 200;
    /**
     * Number of samples across the full plot width, between 10 and 2000 after drawRmsGraph runs.
     */
    int rmsVisibleSamples = 200;
    /**
     * Set to true by loadBitmaps as soon as the splash bitmap exists, before the other bitmaps are
     * decoded.
     */
    boolean showLogo = false;
    /**
     * Time in milliseconds for the saving ring to sweep a full circle, whatever the save progress.
     */
    /**
     * Minimum time in milliseconds the loading screen stays up, and the time for the spinner to
     * reach a full circle.
     */
    int loadDurationMs = 800;
    /**
     * While true, the render loop draws only the loading screen; the loop clears it once the
     * loading time has passed and resourcesLoaded is true.
     */
    boolean loading = true;
	/**
	 * True between a readout press and either the 1 s callback or any move, lift or cancel that
	 * removes it.
	 */
    boolean copyPressPending = false;
    String lastReadout = "";
    /**
     * Text of the current frame's three readout lines, rebuilt while drawing the meter;
     * lastReadout gets a copy only once all three lines are complete.
     */
    String readout = "";
	/**
	 * All 20 entries are cleared on every onResume.
	 */
	/**
	 * All six arrays are indexed by pointer id and have 20 slots. A pointer counts only when both
	 * pressedPointers and pointerTracked are true.
	 */
    boolean[] pressedPointers = new boolean[20];
    int[] pointerIndex = new int[20];  // track which pointer is which
    boolean[] pointerTracked = new boolean[20];  // valid pointers only
    int[] pointerSlot = new int[20];  // finger number within its region
    boolean[] pointerOnRmsGraph = new boolean[20];  // which pointer belongs to the RMS graph
    boolean[] pointerOnSpectrum = new boolean[20];  // which pointer belongs to the spectrum
	/**
	 * Each region counts at most two fingers, so these stay between 0 and 2.
	 */
    /**
     * 1 makes a one-finger drag pan the view and 2 makes a pinch zoom it; any other value leaves
     * the view unscaled and unpanned.
     */
    int timeTouchCount = 0;  // time graph
    /**
     * 1 selects one-finger panning and 2 selects two-finger zooming. Any other value leaves the
     * view at unit zoom with no pan.
     */
    int rmsTouchCount = 0;  // RMS graph
	/**
	 * One touch pans the plot and two touches zoom it. Any other count leaves the view unchanged.
	 */
    int fftTouchCount = 0;  // spectrum
    /**
     * Seconds since startTimeMs, minus pausedDuration; it stops advancing while paused because it
     * is only recomputed when paused is false.
     */
    float elapsedSec = 0.0F;
	/**
	 * When pause starts, this holds the time; on resume, the paused span is added to
	 * pausedDuration.
	 */
    long pauseStartMs = 0L;
    /**
     * Subtracted from log timestamps so paused time does not appear in the logged timeline.
     */
    long pausedDuration = 0L;
    boolean autoscaleTimeGraph = true;
    /**
     * logReadBusy makes processSample wait before writing the logs; logWriteBusy is true while processSample is
     * writing them.
     */
    /**
     * Set true only after any pause wait and while the traces are being drawn.
     */
    boolean logReadBusy = false;
    /**
     * While true, drawRmsGraph waits just before drawing the traces, after the grid and legend are
     * already drawn.
     */
    boolean logWriteBusy = false;
    /**
     * updateRunnable checks this together with windowStarted. Either one stops the update calls
     * but leaves the loop scheduled, and intermediatePending keeps whatever value it had.
     */
	/**
	 * While true, the sampling thread skips the FFT branch and onPause/onResume skip the exit-time
	 * bookkeeping.
	 */
    /**
     * When set, drawTimeGraph applies drag scrolling through timeScrollOffset and skips autoscaling; when
     * clear, the view is pinned to the newest sample.
     */
    /**
     * When true, the view can scroll back through history and autoscaling stops. When false, the
     * newest sample is always at the window's right edge.
     */
	/**
	 * While true, autoscaling is skipped, so the last computed range holds and pan and zoom act on
	 * it.
	 */
    boolean frozen = false;  //pauses fft processing while saving
    boolean wasPausedAct = false;
    boolean wasResumedAct = false;
    /**
     * A Handler built with no arguments binds to the Looper of the thread that creates it, here
     * the thread constructing the activity. Runnables posted to handler run on that thread.
     */
	/**
	 * Created on the UI thread, so checkConsent and the ad callbacks posted to it run on the UI
	 * thread.
	 */
    final Handler handler = new Handler();
    // Waits until ready, polling every 250 ms
	//polls until the consent status is known
    Runnable checkConsent = new Runnable() {
        @Override
        public void run() {
            // Once isConsentDone is true, handleConsent is called and nothing is reposted, so one posting
            // of this runnable leads to one handleConsent call. Until then each run schedules the next
            // one on handler.
            if (MainActivity.isConsentDone) {
                MainActivity.this.handleConsent();
            } else {
                MainActivity.this.handler.postDelayed(MainActivity.this.checkConsent, 250L);
            }
        }
    };
    /**
     * All conditions are read when the runnable runs, not when it is posted. A run while ads are
     * disabled, blocked or hidden does nothing, and a later post is needed to attach.
     */
    Runnable attachAdRunnable = new Runnable() {
        @Override
        public void run() {
            if (MainActivity.this.hasMagneticSensor && !MainActivity.this.infoDialogShowing && !MainActivity.this.settingsOpen) {
                // buildAdView is tried only while adLoaded is false. The next check reads
                // the flag again, so addView happens in this same run only if that call left
                // adLoaded true.
                if (!MainActivity.adLoaded) {
                    MainActivity.this.buildAdView();
                }
                if (MainActivity.adLoaded && !MainActivity.adAttached) {
                    // Setting adAttached straight after addView means repeated posts never
                    // add the same layout to adContainer twice.
                    MainActivity.adContainer.addView(MainActivity.this.adLayout);
                    MainActivity.adAttached = true;
                }
            }
        }
    };
	
	/**
	 * Kept in a field so the dialog listeners and showOverwriteDialog can tell which graph is
	 * being saved.
	 */
    String graphType = "";
    Runnable copyValuesRunnable = new Runnable() {
        @Override
        public void run() {
            String text = MainActivity.this.lastReadout;
            // An empty lastReadout becomes a single space, so the clip and the toast always carry
            // at least one character.
            if (text.length() < 1) {
                text = " ";
            }
            ((ClipboardManager) MainActivity.this.getSystemService(Context.CLIPBOARD_SERVICE))
                    .setPrimaryClip(ClipData.newPlainText("AC Magnetic Field Meter Values", text));
            // A local Toast is built here, so the toast field is left untouched. Gravity.CENTER
            // with zero offsets places the message mid-screen.
            Toast toast = Toast.makeText(MainActivity.this, "\"" + text + "\" copied to clipboard", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    };
    /**
     * Set when updateRunnable schedules a 50 ms step instead of the full wait. The next active run
     * then calls smoothSamples instead of processSample and clears this flag.
     */
    boolean intermediatePending = false;
    // Periodic update loop; waits longer than 70 ms are split, with an intermediate step after 50 ms
    private Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            // Both branches sit inside this check. While updates are stopped or suspended, neither
            // smoothSamples nor processSample runs, and lastUpdateTime keeps its old value.
            if (!MainActivity.this.frozen && MainActivity.this.windowStarted) {
                // If a pause longer than decayMs began with this flag set, the first run
                // afterwards calls smoothSamples. Elapsed then exceeds the interval, so the delay
                // is 20 ms and the following run does a full processSample.
                if (MainActivity.this.intermediatePending) {
                    MainActivity.this.smoothSamples();
                    MainActivity.this.intermediatePending = false;
                } else {
                    // Stamped before processSample runs, so the time processSample takes counts against
                    // decayMs rather than adding to it.
                    MainActivity.this.lastUpdateTime = System.currentTimeMillis();
                    MainActivity.this.processSample();
                }
            }
            // Elapsed counts from the last processSample start, and intermediate steps do not reset
            // it. With decayMs 350 and processSample taking 10 ms, remaining is 340, so a 50
            // ms step is posted. At elapsed 60, smoothSamples runs and remaining 290 gives
            // another step. Steps repeat until elapsed is about 310, where remaining 40 is posted
            // directly, and the run at 350 starts a full update.
            long elapsed = System.currentTimeMillis() - MainActivity.this.lastUpdateTime;
            long remaining = MainActivity.this.decayMs - elapsed;
            // Values under 20 ms are raised to 20. This includes negative remaining values after
            // an update overran the interval, so the loop never reposts with zero delay.
            long delay = 20;
            if (remaining >= 20) {
                delay = remaining;
            }
            // The cap only matters when decayMs exceeds 1000. Any capped value is still
            // above 70, so it is replaced by a 50 ms step anyway.
            if (delay > 1000) {
                delay = 1000;
            }
            // Only delays from 20 to 70 ms are posted as they are. Anything longer becomes a 50 ms
            // step, which is what gives smoothSamples its calls between full updates.
            if (delay > 70) {
                MainActivity.this.uiHandler.postDelayed(this, 50L);
                MainActivity.this.intermediatePending = true;
            } else {
                // intermediatePending is not touched on this path. After a smoothSamples step it
                // has already been cleared, so the next active run does a full processSample.
                MainActivity.this.uiHandler.postDelayed(this, delay);
            }
        }
    };

/*
 * Reads the magnetic field sensor, turns the samples into a windowed FFT spectrum on a background
 * thread, and shows the result in a GraphView, with a consent flow and a banner ad on top.
 * onCreate loads settings and maps them to filter and frame-rate values, builds the view stack and
 * starts a consent request. checkConsent then leads to handleConsent, showConsentForm or
 * applyConsent, requestAd and buildAdView. onResume registers the sensor and starts the sampling
 * thread and the RMS timer, and onPause stops them in a fixed order. The static ad flags outlive a
 * single activity instance, and the UI and sampling threads share plain fields such as stopper and
 * the action flags; the loop flag runThread is volatile, so the sampling thread sees it cleared.
 */


	/*************************************************

	 EVENT HANDLERS

	 *************************************************/

	/****************************************/
	//(Event Handler)
	//Executes on creation of App.
	/****************************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		hasMagneticSensor = true;
		// Without a magnetic field sensor, hasMagneticSensor stays false and the consent request and
		// every ad step below are skipped, but the graph is still built.
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

		if (sensorManager.getSensorList(Sensor.TYPE_MAGNETIC_FIELD).size() ==0) {

			hasMagneticSensor = false;
		}


		// Ends a second copy that a launcher intent started on top of an existing task, so only
		// one instance of the activity runs.
		if (!isTaskRoot()) {
			final Intent intent = getIntent();
			final String action = intent.getAction();
			if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
				finish();

				return;
			}

		}
        adLoaded = false;
        adAttached = false;
			if(hasMagneticSensor) {
				personalizedAds = false;
				nonPersonalizedAds = false;
				consentChoice = -1;
				inEeaOrUnknown = true;
				isConsentDone = false;
				ConsentInformation consentInformation = ConsentInformation.getInstance(this);
				String[] publisherIds = {"pub-0000000000000000"};
				consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
					@Override
					public void onConsentInfoUpdated(ConsentStatus consentStatus) {
						isConsentDone = true;
						// User's consent status successfully updated.
						if (ConsentInformation.getInstance(getBaseContext()).isRequestLocationInEeaOrUnknown()) {

							inEeaOrUnknown = true;
							switch (consentStatus) {
								case UNKNOWN:
									consentChoice = 0;
									break;
								case PERSONALIZED:
									consentChoice = 1;

									break;
								case NON_PERSONALIZED:
									consentChoice = 2;
									break;
							}


						} else {
							inEeaOrUnknown = false;
							switch (consentStatus) {
								case UNKNOWN:
									consentChoice = 1;
									break;
								case PERSONALIZED:
									consentChoice = 1;
									break;
								case NON_PERSONALIZED:
									consentChoice = 2;
									break;
							}

						}

					}

					@Override
					public void onFailedToUpdateConsentInfo(String errorDescription) {
						// User's consent status failed to update.
					}
				});

			}
			// requestWindowFeature must run before setContentView, which is called further down.
			requestWindowFeature(Window.FEATURE_NO_TITLE);  //hide title bar
			setVolumeControlStream(AudioManager.STREAM_MUSIC);  //volume buttons control media volume
			DisplayMetrics metrics = getResources().getDisplayMetrics(); //gather info about display
			density = metrics.densityDpi;                  //display dpi
			screenWidth = getResources().getDisplayMetrics().widthPixels;      //display width pixels
			screenHeight = getResources().getDisplayMetrics().heightPixels;    //display height pixels
			Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();  //hardware rotation
			displayRotationDeg = 0;
			// Display rotation constants 0 to 3 map to degrees. For example, 1 gives 90.
			int rotation = display.getRotation();
			if (rotation == 1) displayRotationDeg = 90;    //landscape
			if (rotation == 2) displayRotationDeg = 180;   //reverse portrait
			if (rotation == 3) displayRotationDeg = 270;   //reverse landscape
			loadStartMs = System.currentTimeMillis();
			pauseStartMs = startTimeMs = System.currentTimeMillis();
			pausedDuration = 0;
			loadPreferences();                 //preferences
			// Derived values are computed after loadPreferences so that they reflect the saved
			// indices.
			blockPeriodNanos = frequencyPeriods[freqIndex];
			sampleLength = blockPeriodNanos;            //keep previous version so can detect change
			// Each range step multiplies scaleSpan by ten, from 0.03 at level 0 up to 30 at level
			// 3.
			if (meterRange == 0) scaleSpan = 0.03f;
			if (meterRange == 1) scaleSpan = 0.3f;
			if (meterRange == 2) scaleSpan = 3f;
			if (meterRange == 3) scaleSpan = 30f;
			if (gaussIntervalSpeed == 0) decayMs = 1000;
			if (gaussIntervalSpeed == 1) decayMs = 350;
			if (gaussIntervalSpeed == 2) decayMs = 120;
			if (fftSpeed == 0) timeWindowMs = 2500;
			if (fftSpeed == 1) timeWindowMs = 650;
			if (fftSpeed == 2) timeWindowMs = 200;
			// Clears indices 0..dataCount, so only as much as dataCount currently covers.
			clearData();                  //zero data arrays
			if (keepScreenOn)
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);  //keep screen on option
			resourcesLoaded = false;
			loadFrame = 0;
			startWorker();
			lastFrameMs = System.currentTimeMillis();
			fftWindowStartMs = lastFrameMs;
			graphView = new GraphView(this);
			graphView.setOnTouchListener(this);
			// The graph is the first child of the FrameLayout; the ad layout is later added as a
			// second child so it draws above the graph.
			adContainer = new FrameLayout(this);
			adContainer.addView(graphView);
			setContentView(adContainer);


		// Consent polling starts only after the content view exists, because applyConsent may lead
		// to views being added to adContainer.
		if(hasMagneticSensor) {
			handler.post(checkConsent);
		}
	}

	private void showConsentForm() {
		URL privacyUrl = null;
		try {
			// A malformed URL leaves privacyUrl null and the builder still runs.
			privacyUrl = new URL("https://www.app-maker.example/privacy_policy/pp39.html");
		} catch (MalformedURLException e) {
			// Handle exception.
		}
		// form.load is asynchronous; the form is shown from onConsentFormLoaded, not from this
		// method.
		form = new ConsentForm.Builder(this,privacyUrl)
				.withListener(new ConsentFormListener() {
					@Override
					public void onConsentFormLoaded() {
						// Consent form loaded successfully.
						if (!isFinishing()) {
							try {
								form.show();
							} catch (WindowManager.BadTokenException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onConsentFormError(String errorDescription) {
						// Resets to unknown without requesting an ad, so no banner is built after
						// a form error.
						consentChoice = 0;
					}

					@Override
					public void onConsentFormOpened() {
						// Consent form open
					}


					@Override
					public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
						// Every closing status other than PERSONALIZED, including UNKNOWN, is
						// recorded as non-personalized (2) before an ad is requested.
						if (consentStatus.equals(ConsentStatus.PERSONALIZED)) {
							consentChoice = 1;
							applyConsent();
						} else {
							consentChoice = 2;
							applyConsent();
						}
					}


				})
				.withPersonalizedAdsOption()
				.withNonPersonalizedAdsOption()
				.build();
		form.load();
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	//shows the consent form if consent is unknown, otherwise requests ads
	private void handleConsent() {
		boolean formShown = false;
		// Only an unknown EEA status (0) opens the form; every other value, including -1, goes
		// straight to applyConsent.
		if (consentChoice == 0) {
			showConsentForm();
			formShown = true;
		}
		if (!formShown) {
			applyConsent();
		}
	}

		private void applyConsent(){
			// In the EEA or unknown region, an ad is requested only for an explicit choice (1 or
			// 2). Outside it, personalized ads are always requested.
			if (inEeaOrUnknown) {
						if (consentChoice == 1) {
							personalizedAds = true;
							requestAd();
						}

						else if (consentChoice == 2) {
							nonPersonalizedAds = true;

							requestAd();
						}

			} else {
				personalizedAds = true;
				requestAd();
			}
		}

	private void requestAd(){
		// Caps ad content at the PG rating before any request is made.
		MobileAds.setRequestConfiguration(MobileAds.getRequestConfiguration().toBuilder().setMaxAdContentRating("PG").build());
		// adsInitialized is static, so after a recreate the SDK is already initialized and attachAdRunnable
		// is also posted 250 ms later.
		if(adsInitialized){handler.postDelayed(attachAdRunnable,250);}
		MobileAds.initialize(this, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus status) {
				adsInitialized = true;
				// The layout is not attached while the radio group or the settings menu is open;
				// onResume retries the same checks later.
				if ((hasMagneticSensor)&& (!infoDialogShowing)&&(!settingsOpen)) {
					if (!adLoaded) {
						buildAdView();
					}
					// adAttached keeps adLayout from being added twice, since adding a view that
					// already has a parent throws in Android.
					if ((adLoaded) && (!adAttached)) {
						adContainer.addView(adLayout);
						adAttached = true;
					}

				}
			}
		});
	}

	private void buildAdView(){
		// Builds nothing until the SDK has initialized, leaving adLoaded false so requestAd or
		// onResume can try again.
		if ((adsInitialized)&&(hasMagneticSensor)) {
			adLayout = new RelativeLayout(this);
			int adAdjOffset = (int) adTopOffset;
			// The banner spans the display width and uses adBannerBottom and adTopOffset for its
			// height and top offset.
			RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams((int) screenWidth, (int) adBannerBottom);
			layoutparams.leftMargin = 0;
			layoutparams.topMargin = adAdjOffset;
			LinearLayout container = new LinearLayout(this);
			container.setOrientation(LinearLayout.VERTICAL);
			if (hasMagneticSensor) {
				AdView adView;
				adView = new AdView(this);
				adView.setAdSize(AdSize.BANNER);
				if (testAdservice) {
					// The "npa" extra with value "1" marks the request as non-personalized.
					adView.setAdUnitId("ca-app-pub-3940256099942544/6300978111");  //use test ad unit
					Bundle extras = new Bundle();
					extras.putString("npa", "1");

					AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
					// Load the adView.
					adView.loadAd(adRequest);
					container.addView(adView);
				} else {              //use public unit for public build
					// nonPersonalizedAds is checked before personalizedAds, so if both are set the request
					// is non-personalized.
					if (nonPersonalizedAds) {
						Bundle extras = new Bundle();
						extras.putString("npa", "1");

						AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
						adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");  //use public ad unit
						adView.loadAd(adRequest);
						container.addView(adView);
					} else if (personalizedAds) {

						adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

						AdRequest adRequest = new AdRequest.Builder().build();
						// Start loading the ad.
						adView.loadAd(adRequest);
						container.addView(adView);
					}
				}

			}
			// adLoaded becomes true even when neither flag is set and the container holds no
			// AdView.
			adLayout.addView(container, layoutparams);
			adLoaded = true;
		}
	}

	/****************************************/
	//(Event Handler)
	//Stops the threads, sound and sensor
	/****************************************/
	@Override
	protected void onPause() {
		super.onPause();
		// Threads and timers are stopped before preferences are saved and resources released.
		graphView.stop();
		isRunning = false;
		handler.removeCallbacks(checkConsent);

		// uiHandler is created in onResume, which always runs before onPause in the lifecycle.
		uiHandler.removeCallbacks(updateRunnable);
		uiHandler.removeCallbacks(copyValuesRunnable);

		if(drawThread.isAlive()) {  //wait until finished
			try {
				drawThread.join();
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
		}
		// The sampling loop tests runThread once per pass and sleeps 5 ms, so join returns after
		// at most one more pass, including any save in progress.
		runThread = false;

		if (samplingThread!=null){
			try {
				samplingThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}


		savePreferences();
		// The banner is removed on pause so that onResume can add the same adLayout again without
		// a duplicate-parent error.
		if ((adLoaded)&&(adAttached)) {
			adContainer.removeView(adLayout);
			adAttached = false;
		}
		wasPausedAct = false;
		// The exit time is recorded only when no save is running; wasPausedAct tells onResume
		// whether to count the paused time.
		if (!frozen) {
			pauseStartMs = System.currentTimeMillis();
			wasPausedAct = true;
		}
		graphView.stop();
		// The SoundPool is released and its ids cleared because onResume always creates a new pool
		// and reloads the sounds.
		soundPool.release();
		errorSound = 0;
		clickSound = 0;
		clickDownSound = 0;
		sensorManager.unregisterListener(this);
	}



	/****************************************/
	//(Event Handler)
	//Restarts the threads, sound and sensor
	/****************************************/
	@Override
	protected void onResume() {
		super.onResume();
		if ((hasMagneticSensor)&&(!infoDialogShowing)&&(!settingsOpen)) {
			if(!adLoaded) {
				buildAdView();
			}
			if ((adLoaded)&&(!adAttached)) {
				adContainer.addView(adLayout);
				adAttached = true;
			}
		}
		wasResumedAct = false;
		// Adds the paused time only when the matching pause recorded pauseStartMs. For example, a
		// pause at 10000 ms and a resume at 13500 ms add 3500 to pausedDuration.
		if ((!frozen)&&(wasPausedAct)) {
			pausedDuration += System.currentTimeMillis() - pauseStartMs; //add in time paused
			wasResumedAct = true;
		}
		settingsFlash = false;
		infoFlash = false;
		zeroFlash = false;
		freqDownFlash = false;
		freqUpFlash = false;
		// Schedules the first periodic update one updatePeriodNs (10 ms by default) after
		// resuming.
		nextUpdateNanos = System.nanoTime() + updatePeriodNs;
		windowSampleCount = 0;
		avgFieldX = 0;
		avgFieldY = 0;
		avgFieldZ = 0;
		sumSqX = 0;
		sumSqY = 0;
		sumSqZ = 0;
		sumSqTotal = 0;
		// Rotation is read again here because the device may have turned while the activity was
		// paused.
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		displayRotationDeg = 0;
		int rotation = display.getRotation();        //get rotation value (0,1,2, or 3)
		if (rotation == 1) displayRotationDeg = 90;  //map rotation value to an integer in degrees
		if (rotation == 2) displayRotationDeg = 180;
		if (rotation == 3) displayRotationDeg = 270;
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		if (sensorManager.getSensorList(Sensor.TYPE_MAGNETIC_FIELD).size() == 0) {
			magnetometerFound = false;
			Toast toast = Toast.makeText(this, "No Magnetic Field Sensor Detected!", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else {
			magnetometerFound = true;
			// The listener is registered at SENSOR_DELAY_FASTEST, and onPause unregisters it to
			// match.
			magneticSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);  //get magnetic field sensor
			readSensorInfo();
			sensorManager.registerListener(this, magneticSensor, SensorManager.SENSOR_DELAY_FASTEST);
		}
		eventCount = 0;
		soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
		clickDownSound = soundPool.load(this, R.raw.clickdown, 1);
		clickSound = soundPool.load(this, R.raw.clcik, 1);
		errorSound = soundPool.load(this, R.raw.smash2, 1);
		// runThread must be true before the thread starts, or its while loop would exit at once.
		for (int i = 0; i < 20; i++) pressedPointers[i] = false;
		runThread = true;
		startSamplingThread();
		// A new Handler is created on every resume, and onPause removes callbacks from this same
		// instance.
		uiHandler = new Handler();
		uiHandler.postDelayed(updateRunnable, 150);
		graphView.start();
		isRunning = true;

	}

	/****************************************/
	//Starts the thread that computes the fft and handles save requests
	/****************************************/
	private void startSamplingThread(){
		samplingThread = new Thread(new Runnable() {   //data processing thread
			@Override
			public void run() {
				while (runThread) {
					//check to see if window is full
					if ((System.currentTimeMillis() - fftWindowStartMs) > timeWindowMs)
						fftFrameDue = true;

					if ((fftFrameDue) && (!frozen)) {
						//if fft size or window period has changed, reinitialize various things
						if ((fftSize != fftSizePrevious) || (freqIndex != freqIndexPrevious)){
							fftSizePrevious = fftSize;
							dataCount = fftSize / 2;
							freqIndexPrevious = freqIndex;
							float freqTotal = 1 / (frequencyPeriods[freqIndex] * 0.000000001f);  //frequency of the window period
							binWidth = freqTotal / fftSize;    //hz step size for fft
							clearSampleBuffers();
						}
						//wait until at least fft size samples are logged
						if (fftFillCount >= fftSize) {
							fillFftBuffers();
							applyWindowFunction();     //do window function on data
							computeSpectrum();
							fftFrameDue = false;
							fftWindowStartMs = System.currentTimeMillis();    //start of new window
						}

					}
					//check for save requests

					if (((saveRmsRequested)||(saveFftRequested)||(saveTimeRequested))&&(storagePermitted)&&(storageReady)){
						boolean oldStopper = frozen;
						if (!frozen){
							frozen = true;
							try {
								Thread.sleep(20);
							} catch (InterruptedException e) {
							}
						}
						// Only one request is served per pass, with clear first, then FFT, then
						// time; any remaining flag is handled on a later pass.
						if (saveRmsRequested) {
							saveRmsData();
							saveRmsRequested = false;
						} else if (saveFftRequested){
							saveFftData();
							saveFftRequested = false;
						} else if (saveTimeRequested){
							saveTimeData();
							saveTimeRequested = false;
						}
						frozen = oldStopper;
					}

					try {
						Thread.sleep(5);                       //rest
					} catch (InterruptedException e) {
					}
				}
			}
		});
		// Runs at maximum thread priority so that FFT frames and saves keep pace with the sensor.
		samplingThread.setPriority(Thread.MAX_PRIORITY);   //set thread priority
		samplingThread.start();   //start thread

	}

	/****************************************/
	//zero the data and average buffers
	/****************************************/
	private void clearData() {
		// The bound is inclusive, matching the dataCount + 1 bins of a half spectrum.
		for (int i = 0; i <= dataCount; i++) {
			bufferTotal[i] = 0.0F;
			bufferX[i] = 0.0F;
			bufferY[i] = 0.0F;
			bufferZ[i] = 0.0F;
			averageTotal[i] = 0.0F;
			averageX[i] = 0.0F;
			averageY[i] = 0.0F;
			averageZ[i] = 0.0F;
		}
		averageCount = 0;
	}

	/****************************************/
	//apply the window function to the real parts, normalized to unit mean
	/****************************************/
	private void applyWindowFunction() {
		// The window length is fftWindowLength, not fftSize, so only the first fftWindowLength entries of
		// each buffer are weighted.
		int length = fftWindowLength;
		int type = windowType;
		float sum = 0.0F;
		if (type == 2) {  //Blackman window
			sum = 0.0F;
			for (int n = 0; n < length; n++) {
				// Blackman weight is 0.42 − 0.5·cos(2πn/(N−1)) + 0.08·cos(4πn/(N−1)). It is 0 at
				// both ends and 1 at the centre.
				float w = (float) (0.42F - Math.cos(6.2831855F * n / (length - 1)) * 0.5
						+ Math.cos(12.566371F * n / (length - 1)) * 0.08F);
				fftWindow[n] = w;
				sum += w;
			}
		}
		// scale is N / sum, which makes the mean weight 1. A Blackman window sums to about 0.42·N,
		// so scale is about 2.38 and the window does not shrink the spectrum amplitude.
		float scale = 1.0F / (sum / fftWindowLength);
		for (int idx = 0; idx < length; idx++) {
			// Only the real parts are weighted; the imaginary arrays are left as they are.
			reTotal[idx] = reTotal[idx] * fftWindow[idx] * scale;
			reX[idx] = reX[idx] * fftWindow[idx] * scale;
			reY[idx] = reY[idx] * fftWindow[idx] * scale;
			reZ[idx] = reZ[idx] * fftWindow[idx] * scale;
		}
	}

	/****************************************/
	//in-place radix-2 fft of the four complex buffers
	/****************************************/
	public void fft() {
		// bits is log2(fftSize) for the sizes 64 to 4096 listed below; any other size keeps 2.
		int bits = 2;
		if (fftSize == 64) bits = 6;
		if (fftSize == 128) bits = 7;
		if (fftSize == 256) bits = 8;
		if (fftSize == 512) bits = 9;
		if (fftSize == 1024) bits = 10;
		if (fftSize == 2048) bits = 11;
		if (fftSize == 4096) bits = 12;
		int span = 1;
		//bit-reversal permutation
		for (int idx = 0; idx < fftSize; idx++) {
			int rem = idx;
			int rev = 0;
			for (int bit = 0; bit < bits; bit++) {
				rev = rev << 1 | rem & 1;
				rem >>>= 1;
			}
			if (rev > idx) {
				double tmp = reTotal[rev];
				reTotal[rev] = reTotal[idx];
				reTotal[idx] = tmp;
				tmp = imTotal[rev];
				imTotal[rev] = imTotal[idx];
				imTotal[idx] = tmp;
				tmp = reX[rev];
				reX[rev] = reX[idx];
				reX[idx] = tmp;
				tmp = imX[rev];
				imX[rev] = imX[idx];
				imX[idx] = tmp;
				tmp = reY[rev];
				reY[rev] = reY[idx];
				reY[idx] = tmp;
				tmp = imY[rev];
				imY[rev] = imY[idx];
				imY[idx] = tmp;
				tmp = reZ[rev];
				reZ[rev] = reZ[idx];
				reZ[idx] = tmp;
				tmp = imZ[rev];
				imZ[rev] = imZ[idx];
				imZ[idx] = tmp;
			}
		}
		//butterfly stages, twiddle factors by trigonometric recurrence
		int step = 2;
		// Each stage doubles span (1, 2, 4, …) and step = 2·span, so every top/bottom pair is
		// combined exactly once per stage.
		for (int stage = 0; stage < bits; stage++) {
			// The recurrence rotates (wr, wi) by angle each m using alpha = cos(angle) − 1 and
			// beta = sin(angle), so no sin or cos is needed inside the inner loops.
			double angle = Math.PI / span;
			double sinHalf = Math.sin(0.5 * angle);
			double alpha = -2.0 * sinHalf * sinHalf;
			double beta = Math.sin(angle);
			double wi = 0.0;
			double wr = 1.0;
			for (int m = 0; m < span; m++) {
				for (int top = m; top < fftSize; top += step) {
					int bottom = top + span;
					// Multiplies the bottom value by (wr − i·wi), a forward transform; the output
					// is not divided by fftSize, so bin magnitudes scale with the window length.
					double tr = reTotal[bottom] * wr + imTotal[bottom] * wi;
					double ti = imTotal[bottom] * wr - reTotal[bottom] * wi;
					reTotal[bottom] = reTotal[top] - tr;
					imTotal[bottom] = imTotal[top] - ti;
					reTotal[top] += tr;
					imTotal[top] += ti;
					tr = reX[bottom] * wr + imX[bottom] * wi;
					ti = imX[bottom] * wr - reX[bottom] * wi;
					reX[bottom] = reX[top] - tr;
					imX[bottom] = imX[top] - ti;
					reX[top] += tr;
					imX[top] += ti;
					tr = reY[bottom] * wr + imY[bottom] * wi;
					ti = imY[bottom] * wr - reY[bottom] * wi;
					reY[bottom] = reY[top] - tr;
					imY[bottom] = imY[top] - ti;
					reY[top] += tr;
					imY[top] += ti;
					tr = reZ[bottom] * wr + imZ[bottom] * wi;
					ti = imZ[bottom] * wr - reZ[bottom] * wi;
					reZ[bottom] = reZ[top] - tr;
					imZ[bottom] = imZ[top] - ti;
					reZ[top] += tr;
					imZ[top] += ti;
				}
				// nextWr holds the new real part so that wi is updated from the old wr before wr
				// is overwritten.
				double nextWr = wr * alpha - wi * beta + wr;
				wi += wi * alpha + wr * beta;
				wr = nextWr;
			}
			span <<= 1;
			step <<= 1;
		}
	}
/*
 * Turns the latest magnetometer samples into magnitude spectra for the X, Y and Z axes and the
 * total field, keeps a running average of each, locates peaks with parabolic interpolation, and
 * offers a save dialog for graph data. fillFftBuffers copies the newest fftSize samples from the
 * 10000-slot ring buffers into the real and imaginary arrays. computeSpectrum then calls fft() and
 * derives magnitudes, peak bins, interpolated peak frequencies, averages and min/max ranges,
 * setting spectrumReady last. All state lives in shared instance fields, so fillFftBuffers must
 * run before computeSpectrum, and dataCount may not exceed 2048 because the average arrays hold
 * 2049 entries. The save dialogs write no file themselves; they record fileName and raise
 * saveRmsRequested, saveTimeRequested or saveFftRequested according to the graph type.
 */


	private void computeSpectrum() {
		fft();
		float peakMagTotal, peakMagX, peakMagY, peakMagZ;
		// Each peak is seeded with the DC bin, and the strict > below keeps the lowest bin on
		// ties.
		peakMagTotal = (float) Math.sqrt(reTotal[0] * reTotal[0] + imTotal[0] * imTotal[0]);
		peakMagX = (float) Math.sqrt(reX[0] * reX[0] + imX[0] * imX[0]);
		peakMagY = (float) Math.sqrt(reY[0] * reY[0] + imY[0] * imY[0]);
		peakMagZ = (float) Math.sqrt(reZ[0] * reZ[0] + imZ[0] * imZ[0]);
		peakBinTotal = 0;
		peakBinX = 0;
		peakBinY = 0;
		peakBinZ = 0;
		for (int i = 0; i <= dataCount; i++) {
			double real = reTotal[i];
			double imag = imTotal[i];
			double mag = Math.sqrt(real * real + imag * imag);
			bufferTotal[i] = (float) mag;
			if (mag > peakMagTotal) {
				peakMagTotal = bufferTotal[i];
				peakBinTotal = i;
			}
			real = reX[i];
			imag = imX[i];
			mag = Math.sqrt(real * real + imag * imag);
			bufferX[i] = (float) mag;
			if (mag > peakMagX) {
				peakMagX = bufferX[i];
				peakBinX = i;
			}
			real = reY[i];
			imag = imY[i];
			mag = Math.sqrt(real * real + imag * imag);
			bufferY[i] = (float) mag;
			if (mag > peakMagY) {
				peakMagY = bufferY[i];
				peakBinY = i;
			}
			real = reZ[i];
			imag = imZ[i];
			mag = Math.sqrt(real * real + imag * imag);
			bufferZ[i] = (float) mag;
			if (mag > peakMagZ) {
				peakMagZ = bufferZ[i];
				peakBinZ = i;
			}
		}
		// If the peak is at DC, skip the falling edge and search for the highest bin after it
		if (peakBinTotal == 0) {
			// Walks down the slope from DC: while bins keep falling the running value follows
			// them, and the first bin that is not lower starts a plain maximum search. Example:
			// magnitudes 10, 6, 3, 4, 8, 5 track 6, then 3, then switch at bin 3 (value 4) and end
			// at bin 4 (value 8). A spectrum that falls all the way leaves the peak at bin 0.
			boolean anyAbove = false;
			for (int i = 1; i <= dataCount; i++) {
				if (anyAbove) {
					if (peakMagTotal < bufferTotal[i]) {
						peakMagTotal = bufferTotal[i];
						peakBinTotal = i;
					}
				} else {
					if (bufferTotal[i] < peakMagTotal) {
						peakMagTotal = bufferTotal[i];
					} else {
						anyAbove = true;
						peakMagTotal = bufferTotal[i];
						peakBinTotal = i;
					}
				}
			}
		}
		// Same edge skip for the Bx magnitudes in bufferX.
		if (peakBinX == 0) {
			boolean anyAbove = false;
			for (int i = 1; i <= dataCount; i++) {
				if (anyAbove) {
					if (peakMagX < bufferX[i]) {
						peakMagX = bufferX[i];
						peakBinX = i;
					}
				} else {
					if (bufferX[i] < peakMagX) {
						peakMagX = bufferX[i];
					} else {
						anyAbove = true;
						peakMagX = bufferX[i];
						peakBinX = i;
					}
				}
			}
		}
		// Same edge skip for the By magnitudes in bufferY.
		if (peakBinY == 0) {
			boolean anyAbove = false;
			for (int i = 1; i <= dataCount; i++) {
				if (anyAbove) {
					if (peakMagY < bufferY[i]) {
						peakMagY = bufferY[i];
						peakBinY = i;
					}
				} else {
					if (bufferY[i] < peakMagY) {
						peakMagY = bufferY[i];
					} else {
						anyAbove = true;
						peakMagY = bufferY[i];
						peakBinY = i;
					}
				}
			}
		}
		// Same edge skip for the Bz magnitudes in bufferZ.
		if (peakBinZ == 0) {
			boolean anyAbove = false;
			for (int i = 1; i <= dataCount; i++) {
				if (anyAbove) {
					if (peakMagZ < bufferZ[i]) {
						peakMagZ = bufferZ[i];
						peakBinZ = i;
					}
				} else {
					if (bufferZ[i] < peakMagZ) {
						peakMagZ = bufferZ[i];
					} else {
						anyAbove = true;
						peakMagZ = bufferZ[i];
						peakBinZ = i;
					}
				}
			}
		}
		// Cumulative mean, new = (sample + old·n)/(n+1): with n = 2, old 3 and sample 6 this gives
		// (6 + 6)/3 = 4. Every earlier spectrum keeps equal weight, and averageCount is not reset
		// anywhere in this method.
		for (int i = 0; i <= dataCount; i++) {
			averageTotal[i] = (bufferTotal[i] + averageTotal[i] * averageCount)
					/ (averageCount + 1f);
			averageX[i] = (bufferX[i] + averageX[i] * averageCount)
					/ (averageCount + 1f);
			averageY[i] = (bufferY[i] + averageY[i] * averageCount)
					/ (averageCount + 1f);
			averageZ[i] = (bufferZ[i] + averageZ[i] * averageCount)
					/ (averageCount + 1f);
		}
		averageCount++;
		// Cleared first so no stale result shows when no averaged peak qualifies; bAbsAvgPeakValid,
		// bxAvgPeakValid, byAvgPeakValid and bzAvgPeakValid guard the averaged |B|, Bx, By and Bz peaks
		// respectively.
		bAbsAvgPeakValid = false;
		bxAvgPeakValid = false;
		byAvgPeakValid = false;
		bzAvgPeakValid = false;
		peakAvgBinTotal = 0;
		peakAvgBinX = 0;
		peakAvgBinY = 0;
		peakAvgBinZ = 0;
		// These locals shadow the avgPeakMag fields; the fields are written through this only when
		// a peak gets interpolated.
		float avgPeakMagTotal, avgPeakMagX, avgPeakMagY, avgPeakMagZ;
		avgPeakMagTotal = averageTotal[0];
		avgPeakMagX = averageX[0];
		avgPeakMagY = averageY[0];
		avgPeakMagZ = averageZ[0];
		// The averaged spectra always get the DC edge skip, so their peak is the highest bin after
		// the first rise, and it stays 0 only if the curve falls throughout.
		boolean anyAbove = false;
		for (int i = 1; i <= dataCount; i++) {
			if (anyAbove) {
				if (avgPeakMagTotal < averageTotal[i]) {
					avgPeakMagTotal = averageTotal[i];
					peakAvgBinTotal = i;
				}
			} else {
				if (averageTotal[i] < avgPeakMagTotal) {
					avgPeakMagTotal = averageTotal[i];
				} else {
					anyAbove = true;
					avgPeakMagTotal = averageTotal[i];
					peakAvgBinTotal = i;
				}
			}
		}
		anyAbove = false;
		for (int i = 1; i <= dataCount; i++) {
			if (anyAbove) {
				if (avgPeakMagX < averageX[i]) {
					avgPeakMagX = averageX[i];
					peakAvgBinX = i;
				}
			} else {
				if (averageX[i] < avgPeakMagX) {
					avgPeakMagX = averageX[i];
				} else {
					anyAbove = true;
					avgPeakMagX = averageX[i];
					peakAvgBinX = i;
				}
			}
		}
		anyAbove = false;
		for (int i = 1; i <= dataCount; i++) {
			if (anyAbove) {
				if (avgPeakMagY < averageY[i]) {
					avgPeakMagY = averageY[i];
					peakAvgBinY = i;
				}
			} else {
				if (averageY[i] < avgPeakMagY) {
					avgPeakMagY = averageY[i];
				} else {
					anyAbove = true;
					avgPeakMagY = averageY[i];
					peakAvgBinY = i;
				}
			}
		}
		anyAbove = false;
		for (int i = 1; i <= dataCount; i++) {
			if (anyAbove) {
				if (avgPeakMagZ < averageZ[i]) {
					avgPeakMagZ = averageZ[i];
					peakAvgBinZ = i;
				}
			} else {
				if (averageZ[i] < avgPeakMagZ) {
					avgPeakMagZ = averageZ[i];
				} else {
					anyAbove = true;
					avgPeakMagZ = averageZ[i];
					peakAvgBinZ = i;
				}
			}
		}
		// Interpolation needs both neighbours, so only bins 1..dataCount-1 qualify; otherwise the
		// previous avgPeakShift and avgPeakMag values remain and the flag stays false.
		if (peakAvgBinTotal > 0 && peakAvgBinTotal <= dataCount - 1) {
			avgPeakShiftTotal = interpolatePeakShift(peakAvgBinTotal,
					averageTotal[peakAvgBinTotal - 1], averageTotal[peakAvgBinTotal],
					averageTotal[peakAvgBinTotal + 1]);
			this.avgPeakMagTotal = averageTotal[peakAvgBinTotal];
			bAbsAvgPeakValid = true;
		}
		if (peakAvgBinX > 0 && peakAvgBinX <= dataCount - 1) {
			avgPeakShiftX = interpolatePeakShift(peakAvgBinX,
					averageX[peakAvgBinX - 1], averageX[peakAvgBinX],
					averageX[peakAvgBinX + 1]);
			this.avgPeakMagX = averageX[peakAvgBinX];
			bxAvgPeakValid = true;
		}
		if (peakAvgBinY > 0 && peakAvgBinY <= dataCount - 1) {
			avgPeakShiftY = interpolatePeakShift(peakAvgBinY,
					averageY[peakAvgBinY - 1], averageY[peakAvgBinY],
					averageY[peakAvgBinY + 1]);
			this.avgPeakMagY = averageY[peakAvgBinY];
			byAvgPeakValid = true;
		}
		if (peakAvgBinZ > 0 && peakAvgBinZ <= dataCount - 1) {
			avgPeakShiftZ = interpolatePeakShift(peakAvgBinZ,
					averageZ[peakAvgBinZ - 1], averageZ[peakAvgBinZ],
					averageZ[peakAvgBinZ + 1]);
			this.avgPeakMagZ = averageZ[peakAvgBinZ];
			bzAvgPeakValid = true;
		}
		// bAbsPeakFreq/Value, bxPeakFreq/Value, byPeakFreq/Value and bzPeakFreq/Value receive the interpolated frequency
		// and bin magnitude of the raw |B|, Bx, By and Bz peaks, guarded by bAbsPeakValid,
		// bxPeakValid, byPeakValid and bzPeakValid.
		bAbsPeakValid = false;
		bxPeakValid = false;
		byPeakValid = false;
		bzPeakValid = false;
		if (peakBinTotal > 0 && peakBinTotal <= dataCount - 1) {
			bAbsPeakFreq = interpolatePeakOffset(peakBinTotal, bufferTotal[peakBinTotal - 1],
					bufferTotal[peakBinTotal], bufferTotal[peakBinTotal + 1]);
			bAbsPeakValue = bufferTotal[peakBinTotal];
			bAbsPeakValid = true;
		}
		if (peakBinX > 0 && peakBinX <= dataCount - 1) {
			bxPeakFreq = interpolatePeakOffset(peakBinX, bufferX[peakBinX - 1],
					bufferX[peakBinX], bufferX[peakBinX + 1]);
			bxPeakValue = bufferX[peakBinX];
			bxPeakValid = true;
		}
		if (peakBinY > 0 && peakBinY <= dataCount - 1) {
			byPeakFreq = interpolatePeakOffset(peakBinY, bufferY[peakBinY - 1],
					bufferY[peakBinY], bufferY[peakBinY + 1]);
			byPeakValue = bufferY[peakBinY];
			byPeakValid = true;
		}
		if (peakBinZ > 0 && peakBinZ <= dataCount - 1) {
			bzPeakFreq = interpolatePeakOffset(peakBinZ,
					bufferZ[peakBinZ - 1], bufferZ[peakBinZ],
					bufferZ[peakBinZ + 1]);
			bzPeakValue = bufferZ[peakBinZ];
			bzPeakValid = true;
		}
		// Raw and averaged ranges over bins 0..dataCount, seeded from bin 0 so every range is
		// defined even when dataCount is 0.
		maxRawMagTotal = minRawMagTotal = bufferTotal[0];
		maxAvgMagTotal = minAvgMagTotal = averageTotal[0];
		maxRawMagX = minRawMagX = bufferX[0];
		maxAvgMagX = minAvgMagX = averageX[0];
		maxRawMagY = minRawMagY = bufferY[0];
		maxAvgMagY = minAvgMagY = averageY[0];
		maxRawMagZ = minRawMagZ = bufferZ[0];
		maxAvgMagZ = minAvgMagZ = averageZ[0];
		for (int i = 0; i <= dataCount; i++) {
			if (bufferTotal[i] > maxRawMagTotal) {
				maxRawMagTotal = bufferTotal[i];
			}
			if (bufferTotal[i] < minRawMagTotal) {
				minRawMagTotal = bufferTotal[i];
			}
			if (bufferX[i] > maxRawMagX) {
				maxRawMagX = bufferX[i];
			}
			if (bufferX[i] < minRawMagX) {
				minRawMagX = bufferX[i];
			}
			if (bufferY[i] > maxRawMagY) {
				maxRawMagY = bufferY[i];
			}
			if (bufferY[i] < minRawMagY) {
				minRawMagY = bufferY[i];
			}
			if (bufferZ[i] > maxRawMagZ) {
				maxRawMagZ = bufferZ[i];
			}
			if (bufferZ[i] < minRawMagZ) {
				minRawMagZ = bufferZ[i];
			}
			if (averageTotal[i] > maxAvgMagTotal) {
				maxAvgMagTotal = averageTotal[i];
			}
			if (averageTotal[i] < minAvgMagTotal) {
				minAvgMagTotal = averageTotal[i];
			}
			if (averageX[i] > maxAvgMagX) {
				maxAvgMagX = averageX[i];
			}
			if (averageX[i] < minAvgMagX) {
				minAvgMagX = averageX[i];
			}
			if (averageY[i] > maxAvgMagY) {
				maxAvgMagY = averageY[i];
			}
			if (averageY[i] < minAvgMagY) {
				minAvgMagY = averageY[i];
			}
			if (averageZ[i] > maxAvgMagZ) {
				maxAvgMagZ = averageZ[i];
			}
			if (averageZ[i] < minAvgMagZ) {
				minAvgMagZ = averageZ[i];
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
		// historyWriteIndex is read once, so the window end stays fixed for the whole copy.
		int write = historyWriteIndex;
		// With fewer samples than one window, samples are taken from slot 0 onward and the rest of
		// the window is zero-padded; fftWindowLength records how many entries are real data.
		if (historySampleCount < fftSize) {
			int read = 0;
			fftWindowLength = (int) historySampleCount;
			for (int i = 0; i < fftWindowLength; i++) {
				reTotal[i] = totalHistory[read];
				// Imaginary parts are zeroed because the input samples are real.
				imTotal[i] = 0;
				reX[i] = bxHistory[read];
				imX[i] = 0;
				reY[i] = byHistory[read];
				imY[i] = 0;
				reZ[i] = bzHistory[read];
				imZ[i] = 0;
				read++;
				if (read >= 10000)
					read = 0;
			}
			for (int i = fftWindowLength; i < fftSize; i++) {
				reTotal[i] = 0;
				imTotal[i] = 0;
				reX[i] = 0;
				imX[i] = 0;
				reY[i] = 0;
				imY[i] = 0;
				reZ[i] = 0;
				imZ[i] = 0;
			}
		} else {
			fftWindowLength = fftSize;
			// The window starts fftSize slots behind historyWriteIndex, wrapping around the ring: with
			// historyWriteIndex 100 and fftSize 512, read starts at 9588, runs to 9999, then continues at
			// 0..99.
			int read = write - fftSize;
			if (read < 0)
				read += 10000;
			for (int i = 0; i < fftSize; i++) {
				reTotal[i] = totalHistory[read];
				imTotal[i] = 0;
				reX[i] = bxHistory[read];
				imX[i] = 0;
				reY[i] = byHistory[read];
				imY[i] = 0;
				reZ[i] = bzHistory[read];
				imZ[i] = 0;
				read++;
				if (read >= 10000)
					read = 0;
			}
		}
	}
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
				final EditText text = dialogView.findViewById(R.id.editText1);
				text.setText(fileName);
				ListView lv = dialogView.findViewById(R.id.list1);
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
						// raised: saveRmsRequested for RMS, saveTimeRequested for Time and saveFftRequested for FFT.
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
								saveRmsRequested = true;
							if (graphType.equalsIgnoreCase("Time"))
								saveTimeRequested = true;
							if (graphType.equalsIgnoreCase("FFT"))
								saveFftRequested = true;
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
		TextView text = dialogView.findViewById(R.id.textView1);
		text.setText("Overwrite existing file?");
		sureDialog.setView(dialogView);
		sureDialog.setCancelable(false).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		}).setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				if (graphType.equalsIgnoreCase("RMS"))
					saveRmsRequested = true;
				if (graphType.equalsIgnoreCase("Time"))
					saveTimeRequested = true;
				if (graphType.equalsIgnoreCase("FFT"))
					saveFftRequested = true;
			}
		});
		AlertDialog alert = sureDialog.create();
		alert.show();
	}
/*
 * Saves buffered magnetometer readings to a text file in external storage and obtains write access
 * to that storage. Each of the three save methods writes the same header (title, timestamp, graph
 * type, units, column names) and then rows read from fields shared with the rest of the activity:
 * the 2200-slot RMS ring, the 10000-slot time ring or the FFT bin arrays. While a save runs,
 * saveInProgress is true and savedSamples counts up toward totalSamples; fileCount is incremented
 * afterwards. Every outcome is reported by a Toast posted through runOnUiThread, so a save may be
 * called from a non-UI thread. prepareStorage has to run before saving to create the directory; on
 * API 23 and later the grant may arrive later, in onRequestPermissionsResult.
 */


//#############################################################################

// write RMS data to file
    private void saveRmsData() {
        // i1 doubles as a status flag: the catch blocks set it to -1, and any other value
        // afterwards means every write completed.
        int i1 = 0;

        int rowCount = (int) processedSampleCount;

        // A value beyond the ring size would mean the oldest entries were already overwritten, so
        // at most one full ring is written.
        if(rowCount>2200) rowCount=2200;

        // Starts at the oldest of the last rowCount entries, wrapping below zero. Example:
        // logIndex 100 with 50 samples gives k 50 and rows from slots 50..99; with 5000 samples
        // rowCount becomes 2200 and k is 100-2200+2200 = 100, so reading starts at slot 100 and
        // wraps round to 99.
        int k = logIndex - rowCount;
        if (k < 0) {
            k += 2200;
        }

        savedSamples = 0;
        totalSamples = rowCount;
        saveInProgress = true;

        // The timestamp comes from the moment of saving, not from when the samples were taken.
        Calendar cn = Calendar.getInstance();
        SimpleDateFormat cf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String cds = cf.format(cn.getTime());

        String state = Environment.getExternalStorageState();
        // Writing is attempted only when external storage is mounted read-write; otherwise only
        // the disk-not-found message is shown.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            File dataFile = new File(dataDir, fileName);
            String data = "data to write to file";
            byte[] bytes = data.getBytes();
            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(dataFile);

                data = "AC Magnetic Field Meter Data File\n";
                bytes = data.getBytes();
                fileOutputStream.write(bytes);

                data = cds+"\n\n";
                bytes = data.getBytes();
                fileOutputStream.write(bytes);

                data = "RMS Graph Data";
                fileOutputStream.write((data.getBytes()));
                data="\n\n";
                fileOutputStream.write((data.getBytes()));

                // The stored values are treated as gauss; since 1 G equals 100 µT, the microtesla
                // branch multiplies each value by 100.
                if(useGauss)
                    data="Units of Gauss";
                else
                    data="Units of microTesla";
                fileOutputStream.write((data.getBytes()));
                data="\n\n";
                fileOutputStream.write((data.getBytes()));

                data = "Sample, Elapsed Time (s), rms X, rms Y, rms Z, rms |B|, DC |B|\n";

                bytes = data.getBytes();

                fileOutputStream.write(bytes);

                for (i1 = 0; i1 < rowCount; i1++) {

                    // Row numbers start at 1, and the time column comes from logTimes at the same
                    // ring slot as the field values.
                    data = String.valueOf(i1+1)+","+String.format(Locale.US, "%.3f", logTimes[k]);

                    if(useGauss) {
                        // The five value columns come from logRmsX, logRmsY, logRmsZ, logRmsTotal
                        // and logMagnitude, in that order, under the header written above.
                        data += "," + String.format(Locale.US,"%.5f", logRmsX[k]);
                        data += "," + String.format(Locale.US,"%.5f", logRmsY[k]);
                        data += "," + String.format(Locale.US,"%.5f", logRmsZ[k]);
                        data += "," + String.format(Locale.US,"%.5f", logRmsTotal[k]);
                        data += "," + String.format(Locale.US,"%.5f", logMagnitude[k]);

                    } else {
                        data += "," + String.format(Locale.US,"%.3f", logRmsX[k]*100.f);
                        data += "," + String.format(Locale.US,"%.3f", logRmsY[k]*100.f);
                        data += "," + String.format(Locale.US,"%.3f", logRmsZ[k]*100.f);
                        data += "," + String.format(Locale.US,"%.3f", logRmsTotal[k]*100.f);
                        data += "," + String.format(Locale.US,"%.3f", logMagnitude[k]*100.f);

                    }

                    data += "\n";
                    savedSamples++;
                    bytes = data.getBytes();
                    fileOutputStream.write(bytes);
                    // Moves forward through the ring, wrapping from slot 2199 back to 0 so the
                    // rows stay in oldest-to-newest order.
                    k++;
                    if (k>=2200)
                        k=0;
                }

                // An IOException in the loop skips this close; the catch closes the file instead.
                fileOutputStream.flush();
                fileOutputStream.close();

            } catch (FileNotFoundException fnfe) {
                   runOnUiThread(new Runnable() {
                    public void run() {
                        Toast toast = Toast.makeText(MainActivity.this, "ERROR: File not found", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 100);
                        toast.show();
                    }
                });
                // Makes the success check below fail so that only the error Toast is shown.
                i1 = -1;

            } catch (IOException ioe) {
                // A failed write still closes the file that was opened.
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast toast = Toast.makeText(MainActivity.this, "ERROR: IO Exception", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 100);
                        toast.show();
                    }
                });
                i1 = -1;
            }
            // i1 is at least 0 after a completed loop, including when rowCount is 0 and only the
            // header was written.
            if (i1 >= 0) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast toast = Toast.makeText(MainActivity.this, "RMS Data File saved ok", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 100);
                        toast.show();
                    }
                });
            }
        } else {
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast toast = Toast.makeText(MainActivity.this, "ERROR: disk not found", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 100);
                    toast.show();
                }
            });
        }
        // Cleared on every path, including the unmounted and error branches, so the flag never
        // stays set after a save.
        saveInProgress = false;
        fileCount++;
    }

    private void saveFftData() {

        int i1 = 0;
        savedSamples = 0;
        // Rows run from bin 0 to bin dataCount inclusive, so dataCount+1 rows are written when
        // spectrumReady is true.
        totalSamples = dataCount + 1;
        saveInProgress = true;

        Calendar cn = Calendar.getInstance();
        SimpleDateFormat cf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String cds = cf.format(cn.getTime());

        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            File dataFile = new File(dataDir, fileName);
            String data = "data to write to file";
            byte[] bytes = data.getBytes();
            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(dataFile);

                data = "AC Magnetic Field Meter Data File\n";
                bytes = data.getBytes();
                fileOutputStream.write(bytes);

                data = cds+"\n\n";
                bytes = data.getBytes();
                fileOutputStream.write(bytes);


                data = "FFT Graph Data";
                fileOutputStream.write((data.getBytes()));
                data="\n\n";
                fileOutputStream.write((data.getBytes()));

                if(useGauss)
                    data="Units of Gauss";
                else
                    data="Units of microTesla";
                fileOutputStream.write((data.getBytes()));
                data="\n\n";
                fileOutputStream.write((data.getBytes()));



                if(spectrumReady) {
                    // Two extra newlines separate the unit line from the FFT description block.
                    fileOutputStream.write("\n\n".getBytes());

                    // Fallback when fftSize matches none of the cases below, so the file still
                    // gets a blank separator.
                    data = "\n\n";

                    // The point count for each size is fftSize/2+1, e.g. 512 gives 257 bins from 0
                    // Hz up to the Nyquist frequency.
                    if(fftSize==128)
                        data = "FFT Size, 128, (65 data points in frequency domain)";

                    if(fftSize==256)
                        data = "FFT Size, 256, (129 data points in frequency domain)";

                    if(fftSize==512)
                        data = "FFT Size, 512, (257 data points in frequency domain)";

                    if(fftSize==1024)
                        data = "FFT Size, 1024, (513 data points in frequency domain)";

                    if(fftSize==2048)
                        data = "FFT Size, 2048, (1025 data points in frequency domain)";

                    if(fftSize==4096)
                        data = "FFT Size, 4096, (2049 data points in frequency domain)";

                    data += "\nFrequency Step (Hz) ,"+String.format(Locale.US,"%.7f",binWidth);
                    // averageCount is written so that a reader can tell how many spectra the Av
                    // columns combine.
                    data += "\nFFT Average Count, "+String.valueOf(averageCount)+"\n\n";
                    data += "Frequency (Hz), Bx, By, Bz, |B|, Av Bx, Av By, Av Bz, Av |B|\n";
                    bytes = data.getBytes();
                    fileOutputStream.write(bytes);

                    for (i1 = 0; i1 <= dataCount; i1++) {

                        // The frequency column is worked out from the bin index rather than
                        // stored, e.g. binWidth 0.25 at bin 4 gives 1.000000.
                        data = String.format(Locale.US,"%.6f", binWidth*(double)i1);

                        if(useGauss) {

                            // Columns are taken in the order bufferX, bufferY, bufferZ, bufferTotal
                            // and then averageX, averageY, averageZ, averageTotal, matching the
                            // header's eight value columns.
                            data += "," + String.format(Locale.US,"%.6f", bufferX[i1]);
                            data += "," + String.format(Locale.US,"%.6f", bufferY[i1]);
                            data += "," + String.format(Locale.US,"%.6f", bufferZ[i1]);
                            data += "," + String.format(Locale.US,"%.6f", bufferTotal[i1]);

                            data += "," + String.format(Locale.US,"%.6f", averageX[i1]);
                            data += "," + String.format(Locale.US,"%.6f", averageY[i1]);
                            data += "," + String.format(Locale.US,"%.6f", averageZ[i1]);
                            data += "," + String.format(Locale.US,"%.6f", averageTotal[i1]);

                        } else {
                            // Same columns as the gauss branch, scaled by 100 to microtesla with
                            // four decimals.
                            data += "," + String.format(Locale.US,"%.4f", bufferX[i1]*100.f);
                            data += "," + String.format(Locale.US,"%.4f", bufferY[i1]*100.f);
                            data += "," + String.format(Locale.US,"%.4f", bufferZ[i1]*100.f);
                            data += "," + String.format(Locale.US,"%.4f", bufferTotal[i1]*100.f);

                            data += "," + String.format(Locale.US,"%.4f", averageX[i1]*100.f);
                            data += "," + String.format(Locale.US,"%.4f", averageY[i1]*100.f);
                            data += "," + String.format(Locale.US,"%.4f", averageZ[i1]*100.f);
                            data += "," + String.format(Locale.US,"%.4f", averageTotal[i1]*100.f);

                        }

                        data += "\n";
                        savedSamples++;
                        bytes = data.getBytes();
                        fileOutputStream.write(bytes);
                    }


                }

                fileOutputStream.flush();
                fileOutputStream.close();

            } catch (FileNotFoundException fnfe) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast toast = Toast.makeText(MainActivity.this, "ERROR: File not found", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 100);
                        toast.show();
                    }
                });
                i1 = -1;
            } catch (IOException ioe) {
                // A failed write still closes the file that was opened.
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast toast = Toast.makeText(MainActivity.this, "ERROR: IO Exception", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 100);
                        toast.show();
                    }
                });
                i1 = -1;
            }
            if (i1 >= 0) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast toast = Toast.makeText(MainActivity.this, "FFT Data File saved ok", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 100);
                        toast.show();
                    }
                });
            }
        } else {
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast toast = Toast.makeText(MainActivity.this, "ERROR: disk not found", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 100);
                    toast.show();
                }
            });
        }
        // Unlike the other two save methods, the counter is incremented before saveInProgress is
        // cleared; both still happen on every path.
        fileCount++;
        saveInProgress = false;
    }

    private void saveTimeData() {

        int rowCount = (int) historySampleCount;
        // The ring holds only 10000 entries, so a longer run saves just the most recent 10000
        // samples.
        if(rowCount>10000)
            rowCount = 10000;

        int i1 = 0;
        savedSamples = 0;
        totalSamples = rowCount;
        saveInProgress = true;

        // Same wrap rule as saveRmsData: historyWriteIndex 3 with rowCount 10000 gives k 3-10000+10000 =
        // 3, so the oldest slot is the one about to be overwritten.
        int k = historyWriteIndex - rowCount;
        if(k<0)
            k+=10000;

        Calendar cn = Calendar.getInstance();
        SimpleDateFormat cf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String cds = cf.format(cn.getTime());

        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            File dataFile = new File(dataDir, fileName);
            String data = "data to write to file";
            byte[] bytes = data.getBytes();
            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(dataFile);

                data = "AC Magnetic Field Meter Data File\n";
                bytes = data.getBytes();
                fileOutputStream.write(bytes);

                data = cds+"\n\n";
                bytes = data.getBytes();
                fileOutputStream.write(bytes);

                data = "Time Graph Data";
                fileOutputStream.write((data.getBytes()));

                data="\n\n";
                fileOutputStream.write((data.getBytes()));

                if(useGauss)
                    data="Units of Gauss";
                else
                    data="Units of microTesla";
                fileOutputStream.write((data.getBytes()));

                data="\n\n";
                fileOutputStream.write((data.getBytes()));

                data = "Sample, Elapsed Time (s), Bx, By, Bz, |B|\n";
                bytes = data.getBytes();
                fileOutputStream.write(bytes);

                for (i1 = 0; i1 < rowCount; i1++) {
                    // Time is written with nine decimals, unlike the three used in the RMS file,
                    // so closely spaced samples stay distinct.
                    data = String.valueOf(i1 + 1) + "," + String.format(Locale.US,"%.9f", historyTime[k]);

                    if(useGauss) {
                        // Value columns are taken from bxHistory, byHistory, bzHistory and
                        // totalHistory in that order, under the Bx, By, Bz, |B| header.
                        data += "," + String.format(Locale.US,"%.6f", bxHistory[k]);
                        data += "," + String.format(Locale.US,"%.6f", byHistory[k]);
                        data += "," + String.format(Locale.US,"%.6f", bzHistory[k]);
                        data += "," + String.format(Locale.US,"%.6f", totalHistory[k]);
                    } else {
                        data += "," + String.format(Locale.US,"%.4f", bxHistory[k]*100.f);
                        data += "," + String.format(Locale.US,"%.4f", byHistory[k]*100.f);
                        data += "," + String.format(Locale.US,"%.4f", bzHistory[k]*100.f);
                        data += "," + String.format(Locale.US,"%.4f", totalHistory[k]*100.f);

                    }

                    data += "\n";
                    savedSamples++;
                    bytes = data.getBytes();
                    fileOutputStream.write(bytes);
                    // Wraps at 10000 so a full ring is read once, starting from its oldest slot.
                    k++;
                    if(k>=10000)
                        k=0;
                }

                fileOutputStream.flush();
                fileOutputStream.close();

            } catch (FileNotFoundException fnfe) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast toast = Toast.makeText(MainActivity.this, "ERROR: File not found", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 100);
                        toast.show();
                    }
                });
                i1 = -1;
            } catch (IOException ioe) {
                // A failed write still closes the file that was opened.
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast toast = Toast.makeText(MainActivity.this, "ERROR: IO Exception", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 100);
                        toast.show();
                    }
                });
                i1 = -1;
            }
            if (i1 >= 0) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast toast = Toast.makeText(MainActivity.this, "Time Graph Data File saved ok", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 100);
                        toast.show();
                    }
                });
            }
        } else {
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast toast = Toast.makeText(MainActivity.this, "ERROR: disk not found", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 100);
                    toast.show();
                }
            });
        }
        saveInProgress = false;
        fileCount++;
    }

//#############################################################################

    private void prepareStorage() {
        // Cleared first, so storagePermitted stays false unless access is confirmed below or in the
        // permission callback.
        storagePermitted = false;

        // Before API 23, permissions are granted at install time, so no runtime check is needed.
        if(Build.VERSION.SDK_INT < 23) {
            storagePermitted = true;
        } else {

            if(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                // storageReady stays false until onRequestPermissionsResult reports a grant; request
                // code 1 links this request to that callback.
                storageReady = false;
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            } else
                storagePermitted = true;
        }

        // Skipped while the permission request is pending; the callback then makes the directory
        // itself.
        if(storagePermitted) {
            storageReady = true;
            try {
                // Only a SecurityException changes the state here; the boolean result of mkdirs is
                // not checked.
                dataDir.mkdirs(); //folder
            } catch (SecurityException se) {
                storageReady = false;
                toast = Toast.makeText(MainActivity.this, "unable to create/access examplecorp directory!", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.getView().setBackgroundColor(Color.argb(200, 100, 200, 0));
                toast.show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the request code used in prepareStorage is handled; results for any other code are
        // ignored.
        if (requestCode == 1) {
            // An empty result array, which Android delivers when the request is interrupted,
            // leaves all flags as they are.
            if (grantResults.length > 0) {
                // Only one permission is requested, so its result is at index 0.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    storagePermitted = true;
                    storageReady = true;
                    try {
                        dataDir.mkdirs(); //folder
                    } catch (SecurityException se) {
                        storageReady = false;
                        toast = Toast.makeText(MainActivity.this, "unable to create/access examplecorp directory!", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.getView().setBackgroundColor(Color.argb(200, 100, 200, 0));
                        toast.show();
                    }
                }
                else {
                    // storageReady is not reset here because prepareStorage already set it false
                    // before asking for permission.
                    storagePermitted = false;

                    toast = Toast.makeText(MainActivity.this, "Write to Storage Permission has been denied.  You can change the granted permissions for this app in the Android setttings.", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.getView().setBackgroundColor(Color.argb(200, 100, 200, 0));
                    toast.show();
                }
            }
        }
    }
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
		if (isRunning & !saveInProgress) {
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
			// Walks the pointers of this event by index; i is the id of the pointer at index p,
			// and its coordinates are read at p.
			for (int p = 0; p < ptrCount; p++){
				i = event.getPointerId(p);
				if (pressedPointers[i]){
					xTmp = event.getX(p); //x position
					yTmp = event.getY(p); //y position
					// A pressed pointer that was never claimed by a region is just dropped.
					if (!pointerTracked[i]){
						pressedPointers[i] = false;
						continue;
					}
					// Ownership is tested in order: RMS graph, then spectrum, and any other
					// tracked pointer belongs to the time graph.
					if (pointerOnRmsGraph[i]){
						// We are in RMS graph region
						if (yTmp > rmsPlotTop && yTmp < rmsPlotTop + plotHeight && 
							xTmp > rmsPlotLeft && xTmp < rmsPlotLeft + rmsPlotWidth){
							//Still inside the RMS graph, update the finger position
							if (pointerSlot[i] == 1) { //First finger
								rmsTouch1X = xTmp; //x position
								rmsTouch1Y = yTmp; //y position
							} else {					  //Second finger
								rmsTouch2X = xTmp; //x position
								rmsTouch2Y = yTmp; //y position
							}
						} else {
							// Leaving the area acts like lifting the finger. The code waits for
							// rmsGraphDrawing to clear, saves the current view and releases every other
							// RMS graph pointer.
							pressedPointers[i] = false;
							//Pointer has left the RMS graph, wait for the drawing thread
							while (rmsGraphDrawing){
								try{
									Thread.sleep(1);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							// rmsDrawEnabled stays false until the save below is complete.
							rmsDrawEnabled = false;
							if (logScale){
								dataLogMin = axisLogMin;
								dataLogMax = axisLogMax;
							} else {
								rmsDataMin = rmsAxisMin;
								rmsDataMax = rmsAxisMax;
							}
							// The window and offset shown now become the starting point for the
							// next gesture.
							rmsBaseWindow = rmsVisibleSamples;
							rmsBaseOffset = rmsScrollOffset;
							// Resetting the count and releasing the other RMS graph fingers means a
							// new gesture starts again from slot 1.
							rmsTouchCount = 0;
							for (int j = 0; j < pressedPointers.length; j++){
								if (!pressedPointers[j])
									continue;
								if (!pointerTracked[j])
									continue;
								if (pointerOnRmsGraph[j]){
									pressedPointers[j] = false; //Release off screen pointers
								}
							}
							rmsDrawEnabled = true;
						}
					} else if (pointerOnSpectrum[i]){
						// We are in spectrum region
						if (yTmp > plotTop && yTmp < plotTop + chartHeight && 
							xTmp > plotLeft && xTmp < plotLeft + plotWidth){
							//Still inside the spectrum, update the finger position
							if (pointerSlot[i] == 1) { //First finger
								fftTouch1X = xTmp; //x position
								fftTouch1Y = yTmp; //y position
							} else {					  //Second finger
								fftTouch2X = xTmp; //x position
								fftTouch2Y = yTmp; //y position
							}
						} else {
							pressedPointers[i] = false;
							//Pointer has left the spectrum, wait for the drawing thread
							while (fftGraphDrawing){
								try{
									Thread.sleep(1);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							// Held false until the limits below and the clamped frequency window
							// are saved.
							fftDrawEnabled = false;
							fftLinMin = yMin;
							fftLinMax = yMax;
							logDecadeMin = logYMin;
							logDecadeMax = logYMax;
							// Before saving, the frequency window is clamped into bounds while its
							// span is kept.
							float fftPanX0 = xMin;
							float fftPanX1 = xMax;
							if (fftLogXAxis){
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
									if (fftPanX0 < -(float)dataCount) fftPanX0 = -(float)dataCount;
								}
							}
							// The clamped window becomes the saved frequency range.
							freqMin = fftPanX0;
							freqMax = fftPanX1;
							fftTouchCount = 0;
							for (int j = 0; j < pressedPointers.length; j++){
								if (!pressedPointers[j])
									continue;
								if (!pointerTracked[j])
									continue;
								// Only pointers that belong to the spectrum, and not to the
								// RMS graph, are released here.
								if (!pointerOnRmsGraph[j] && pointerOnSpectrum[j]){
									pressedPointers[j] = false; //Release off screen pointers
								}
							}
							fftDrawEnabled = true;
						}
					} else {
						// We are in time graph region
						if (yTmp > graphTop && yTmp < graphTop + graphHeight && 
							xTmp > graphLeft && xTmp < graphLeft + graphWidth){
							//Still inside the time graph, update the finger position
							if (pointerSlot[i] == 1) { //First finger
								timeTouch1X = xTmp; //x position
								timeTouch1Y = yTmp; //y position
							} else {					  //Second finger
								timeTouch2X = xTmp; //x position
								timeTouch2Y = yTmp; //y position
							}
						} else {
							// Leaving the time graph waits for timeGraphDrawing to clear, then saves its
							// min/max, window and offset as the new baseline.
							pressedPointers[i] = false;
							//Pointer has left the time graph, wait for the drawing thread
							while (timeGraphDrawing){
								try{
									Thread.sleep(1);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							timeDrawEnabled = false;
							timeDataMin = minValue;
							timeDataMax = maxValue;
							timeBaseWindow = timeVisibleSamples;
							timeBaseOffset = timeScrollOffset;
							timeTouchCount = 0;
							for (int j = 0; j < pressedPointers.length; j++){
								if (!pressedPointers[j])
									continue;
								if (!pointerTracked[j])
									continue;
								// Pointers that belong to neither of the other regions are upper
								// graph pointers.
								if (!pointerOnRmsGraph[j] && !pointerOnSpectrum[j]){
									pressedPointers[j] = false; //Release off screen pointers
								}
							}
							timeDrawEnabled = true;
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
					// The action index at down time is kept; later events find this pointer by its
					// id, since its index shifts when a lower-index finger lifts.
					pointerIndex[id] = idx;
					xTmp = event.getX(idx); //x position
					yTmp = event.getY(idx); //y position
					//First finger in the RMS graph
					if (upperPanelMode == 1 && yTmp > rmsPlotTop && yTmp < rmsPlotTop + plotHeight && 
						xTmp > rmsPlotLeft && xTmp < rmsPlotLeft + rmsPlotWidth){
						pressedPointers[id] = true;
						pointerTracked[id] = true;
						pointerOnRmsGraph[id] = true;
						pointerOnSpectrum[id] = false;
						// ACTION_DOWN is always the first finger, so the RMS graph count restarts at
						// 1 and the pointer takes slot 1.
						rmsTouchCount = 1;
						pointerSlot[id] = rmsTouchCount;
						rmsStart1X = xTmp; //x position
						rmsTouch1X = xTmp; //x position
						rmsStart1Y = yTmp; //y position
						rmsTouch1Y = yTmp; //y position
					}
					// If the RMS graph overlaps the region chosen here, this later claim
					// overwrites the ownership flags, and the pointer goes to the graph or plot.
					if (lowerPanelMode == 0){
						if (yTmp > graphTop && yTmp < graphTop + graphHeight && 
							xTmp > graphLeft && xTmp < graphLeft + graphWidth){
							//First finger in the time graph
							pressedPointers[id] = true;
							pointerTracked[id] = true;
							pointerOnRmsGraph[id] = false;
							pointerOnSpectrum[id] = false;
							timeTouchCount = 1;
							pointerSlot[id] = timeTouchCount;
							timeStart1X = xTmp; //x position
							timeTouch1X = xTmp; //x position
							timeStart1Y = yTmp; //y position
							timeTouch1Y = yTmp; //y position
						}
					} else {
						if (yTmp > plotTop && yTmp < plotTop + chartHeight && 
							xTmp > plotLeft && xTmp < plotLeft + plotWidth){
							//First finger in the spectrum
							pressedPointers[id] = true;
							pointerTracked[id] = true;
							pointerOnRmsGraph[id] = false;
							pointerOnSpectrum[id] = true;
							fftTouchCount = 1;
							pointerSlot[id] = fftTouchCount;
							fftStart1X = xTmp; //x position
							fftTouch1X = xTmp; //x position
							fftStart1Y = yTmp; //y position
							fftTouch1Y = yTmp; //y position
						}
					}
					// The range row, the component row and the readout long press respond only in
					// view 0.
					if (upperPanelMode == 0){
						//Range selection row
						if (xTmp > rangeRowX && xTmp < rangeRowX + bottomBarWidth && yTmp > rangeRowY && 
							yTmp < rangeRowY + bottomBarOuterHeight){
							// Works out the column from x. With rangeRowX 100, buttonWidth 50
							// and x 230, floor(2.6) gives column 2; results are limited to 0..4.
							int average = (int)Math.floor((xTmp-rangeRowX)/buttonWidth);
							if (average < 0) average = 0;
							if (average > 4) average = 4;
							// Tapping the column already chosen only plays the refusal sound.
							if (average != meterRange){
								meterRange = average;
								// Jumps the display to the current value of the selected
								// component. With component 2, both fields take rmsValueZ.
								displayCenter = targetCenter = dcValue;
								if (meterComponent == 0) {
									displayCenter = targetCenter = rmsValueX;
								}
								if (meterComponent == 1) {
									displayCenter = targetCenter = rmsValueY;
								}
								if (meterComponent == 2) {
									displayCenter = targetCenter = rmsValueZ;
								}
								if (meterComponent == 3) {
									displayCenter = targetCenter = rmsValueTotal;
								}
								// Column 4 leaves scaleSpan at its previous value.
								if (meterRange == 0) scaleSpan = 0.03f;
								if (meterRange == 1) scaleSpan = 0.3f;
								if (meterRange == 2) scaleSpan = 3f;
								if (meterRange == 3) scaleSpan = 30f;
								if (clickSound != 0 && soundOn){
									soundPool.play(clickSound, clickVolume, clickVolume, 0, 0, 1.5f);
								}
							} else {
								if (errorSound != 0 && soundOn){
									soundPool.play(errorSound, errorVolume, errorVolume, 0, 0, 1f);
								}
							}
						}
						//Component selection row
						if (xTmp > componentRowX && xTmp < componentRowX + topBarWidth && yTmp > componentRowY && 
							yTmp < componentRowY + componentRowHeight){
							// Same column rule as the range row, using componentRowX and
							// axisUnitWidth, and the result is stored in meterComponent.
							int average = (int)Math.floor((xTmp-componentRowX)/axisUnitWidth);
							if (average < 0) average = 0;
							if (average > 4) average = 4;
							if (average != meterComponent){
								meterComponent = average;
								if (clickSound != 0 && soundOn){
									soundPool.play(clickSound, clickVolume, clickVolume, 0, 0, 1.5f);
								}
							} else {
								if (errorSound != 0 && soundOn){
									soundPool.play(errorSound, errorVolume, errorVolume, 0, 0, 1f);
								}
							}
						}
						//Long press on the readout
						if (yTmp >= totalY && yTmp < totalY + readoutPressHeight && xTmp >= readoutLineX && xTmp < readoutLineX + readoutLineWidth) {
							// Fires copyValuesRunnable after 1000 ms unless a move, a lift or a
							// cancel removes it first.
							copyPressPending = true;
							uiHandler.postDelayed(copyValuesRunnable, 1000L);
						}
					}

					//Open settings
					if (xTmp > settingsBtnX && xTmp < settingsBtnX + settingsBtnWidth && yTmp > settingsBtnY && 
						yTmp < settingsBtnY + settingsBtnHeight && !settingsOpen){
						// Responds only while settingsOpen is false, so the settings dialog is not
						// requested twice.
						settingsFlashStart = System.currentTimeMillis();
						settingsFlash = true;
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
						yTmp < infoBtnY + infoBtnHeight && !infoDialogShowing){
						// Responds only while infoDialogShowing is false, then flags the button flash and
						// opens the info dialog.
						infoFlashStart = System.currentTimeMillis();
						infoFlash = true;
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
					if (xTmp > meterBtnX && xTmp < meterBtnX + meterBtnWidth && yTmp > meterBtnY && yTmp < meterBtnY + meterBtnHeight){
						// Switches to view 0; a tap when already in view 0 plays the refusal
						// sound.
						if (upperPanelMode != 0){
							upperPanelMode = 0;
							if (clickSound != 0 && soundOn){
								soundPool.play(clickSound, clickVolume, clickVolume, 0, 0, 1.5f);
							}
						} else {
							if (errorSound != 0 && soundOn){
								soundPool.play(errorSound, errorVolume, errorVolume, 0, 0, 1f);
							}
						}						
					}
					//Detect touch on upper view 1 button
					if (xTmp > rmsBtnX && xTmp < rmsBtnX + rmsWidth && yTmp > rmsBtnY && yTmp < rmsBtnY + rmsHeight){
						if (upperPanelMode != 1){
							upperPanelMode = 1;
							if (clickSound != 0 && soundOn){
								soundPool.play(clickSound, clickVolume, clickVolume, 0, 0, 1.5f);
							}
						} else {
							if (errorSound != 0 && soundOn){
								soundPool.play(errorSound, errorVolume, errorVolume, 0, 0, 1f);
							}
						}						
					}
					//Detect touch on reset
					if (xTmp > zeroBtnX && xTmp < zeroBtnX + zeroBtnWidth && yTmp > zeroBtnY && yTmp < zeroBtnY + zeroBtnHeight){
						// Flags the reset button flash and clears all measurement state at once.
						zeroFlashStart = System.currentTimeMillis();
						zeroFlash = true;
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
							pauseStartMs = System.currentTimeMillis();
						} else {
							pausedDuration += (System.currentTimeMillis() - pauseStartMs);
						}
					}
					//Detect touch on down arrow
					if (xTmp > freqDownX && xTmp < freqDownX + leftWidth && yTmp > freqDownY && yTmp < freqDownY + leftHeight &&
						freqIndex > 0){
						// The tap counts only when freqIndex is above 0. From index 7, it moves to
						// 6 and blockPeriodNanos becomes 20000000.
						downFreqFlashStart = System.currentTimeMillis();
						freqDownFlash = true;
						freqIndex--;
						blockPeriodNanos = frequencyPeriods[freqIndex];
						if (clickSound != 0 && soundOn){
							soundPool.play(clickSound, clickVolume, clickVolume, 0, 0, 1.5f);
						}
					}
					//Detect touch on up arrow
					if (xTmp > freqUpX && xTmp < freqUpX + rightWidth && yTmp > freqUpY && yTmp < freqUpY + rightHeight &&
						freqIndex < 11){
						// The tap counts only when freqIndex is below 11. From index 7, it moves
						// to 8 and blockPeriodNanos becomes 5000000.
						upFreqFlashStart = System.currentTimeMillis();
						freqUpFlash = true;
						freqIndex++;
						blockPeriodNanos = frequencyPeriods[freqIndex];
						if (clickSound != 0 && soundOn){
							soundPool.play(clickSound, clickVolume, clickVolume, 0, 0, 1.5f);
						}
					}
					//Detect touch mode 1
					if (xTmp > timeBtnX && xTmp < timeBtnX + timeBtnWidth && yTmp > timeBtnY && yTmp < timeBtnY + timeBtnHeight){
						// Routes later touches to the time graph. A repeat tap only plays the
						// refusal sound.
						if (lowerPanelMode != 0){
							lowerPanelMode = 0;
							if (clickSound != 0 && soundOn){
								soundPool.play(clickSound, clickVolume, clickVolume, 0, 0, 1.5f);
							}
						} else {
							if (errorSound != 0 && soundOn){
								soundPool.play(errorSound, errorVolume, errorVolume, 0, 0, 1f);
							}
						}						
					}
					//Detect touch mode 2
					if (xTmp > fftBtnX && xTmp < fftBtnX + fftWidth && yTmp > fftBtnY && yTmp < fftBtnY + fftHeight){
						// Routes later touches to the spectrum and its legend.
						if (lowerPanelMode != 1){
							lowerPanelMode = 1;
							if (clickSound != 0 && soundOn){
								soundPool.play(clickSound, clickVolume, clickVolume, 0, 0, 1.5f);
							}
						} else {
							if (errorSound != 0 && soundOn){
								soundPool.play(errorSound, errorVolume, errorVolume, 0, 0, 1f);
							}
						}						
					}
					//Checkboxes
					if (upperPanelMode == 1){ //RMS graph checkboxes
						// Each checkbox flips its trace flag on every tap, with no refusal case.
						if (xTmp > traceToggleXBx && xTmp < traceToggleXBx + traceToggleWidth && yTmp > traceToggleY && yTmp < traceToggleY + traceToggleHeight + traceTogglePad){
							drawXRms =! drawXRms;
							if (clickSound != 0 && soundOn){
								soundPool.play(clickSound, clickVolume, clickVolume, 0, 0, 1.5f);
							}
						}
						if (xTmp > traceToggleXBy && xTmp < traceToggleXBy + traceToggleWidth && yTmp > traceToggleY && yTmp < traceToggleY + traceToggleHeight + traceTogglePad){
							drawYRms =! drawYRms;
							if (clickSound != 0 && soundOn){
								soundPool.play(clickSound, clickVolume, clickVolume, 0, 0, 1.5f);
							}
						}
						if (xTmp > traceToggleXBz && xTmp < traceToggleXBz + traceToggleWidth && yTmp > traceToggleY && yTmp < traceToggleY + traceToggleHeight + traceTogglePad){
							drawZRms =! drawZRms;
							if (clickSound != 0 && soundOn){
								soundPool.play(clickSound, clickVolume, clickVolume, 0, 0, 1.5f);
							}
						}
						if (xTmp > traceToggleXBAbs && xTmp < traceToggleXBAbs + traceToggleWidth && yTmp > traceToggleY && yTmp < traceToggleY + traceToggleHeight + traceTogglePad){
							drawRRms =! drawRRms;
							if (clickSound != 0 && soundOn){
								soundPool.play(clickSound, clickVolume, clickVolume, 0, 0, 1.5f);
							}
						}
						if (xTmp > traceToggleXDcBAbs && xTmp < traceToggleXDcBAbs + traceToggleWidth && yTmp > traceToggleY && yTmp < traceToggleY + traceToggleHeight + traceTogglePad){
							dcBAbsVisible =! dcBAbsVisible;
							if (clickSound != 0 && soundOn){
								soundPool.play(clickSound, clickVolume, clickVolume, 0, 0, 1.5f);
							}
						}
					}
					if (lowerPanelMode == 0){ //Time graph checkboxes
						// Time graph checkboxes respond only while lowerPanelMode is 0; otherwise the
						// spectrum legend takes the tap.
						if (xTmp > graphToggleXBx && xTmp < graphToggleXBx + graphToggleWidth && yTmp > graphToggleY && yTmp < graphToggleY + graphToggleHeight + barHeightTime){
							bxTimeVisible =! bxTimeVisible;
							if (clickSound != 0 && soundOn){
								soundPool.play(clickSound, clickVolume, clickVolume, 0, 0, 1.5f);
							}
						}
						if (xTmp > graphToggleXBy && xTmp < graphToggleXBy + graphToggleWidth && yTmp > graphToggleY && yTmp < graphToggleY + graphToggleHeight + barHeightTime){
							byTimeVisible =! byTimeVisible;
							if (clickSound != 0 && soundOn){
								soundPool.play(clickSound, clickVolume, clickVolume, 0, 0, 1.5f);
							}
						}
						if (xTmp > graphToggleXBz && xTmp < graphToggleXBz + graphToggleWidth && yTmp > graphToggleY && yTmp < graphToggleY + graphToggleHeight + barHeightTime){
							bzTimeVisible =! bzTimeVisible;
							if (clickSound != 0 && soundOn){
								soundPool.play(clickSound, clickVolume, clickVolume, 0, 0, 1.5f);
							}
						}
						if (xTmp > graphToggleXBAbs && xTmp < graphToggleXBAbs + graphToggleWidth && yTmp > graphToggleY && yTmp < graphToggleY + graphToggleHeight + barHeightTime){
							bAbsTimeVisible =! bAbsTimeVisible;
							if (clickSound != 0 && soundOn){
								soundPool.play(clickSound, clickVolume, clickVolume, 0, 0, 1.5f);
							}
						}
					} else {//Spectrum legend checkboxes
						if (xTmp > legendToggleXBx && xTmp < legendToggleXBx + legendOffset && yTmp > legendToggleY && yTmp < legendToggleY + legendSpacing){
							bxFftVisible =! bxFftVisible;
							if (clickSound != 0 && soundOn){
								soundPool.play(clickSound, clickVolume, clickVolume, 0, 0, 1.5f);
							}
						}
						if (xTmp > legendToggleXBy && xTmp < legendToggleXBy + legendOffset && yTmp > legendToggleY && yTmp < legendToggleY + legendSpacing){
							byFftVisible =! byFftVisible;
							if (clickSound != 0 && soundOn){
								soundPool.play(clickSound, clickVolume, clickVolume, 0, 0, 1.5f);
							}
						}
						if (xTmp > legendToggleXBz && xTmp < legendToggleXBz + legendOffset && yTmp > legendToggleY && yTmp < legendToggleY + legendSpacing){
							bzFftVisible =! bzFftVisible;
							if (clickSound != 0 && soundOn){
								soundPool.play(clickSound, clickVolume, clickVolume, 0, 0, 1.5f);
							}
						}
						if (xTmp > legendToggleXBAbs && xTmp < legendToggleXBAbs + legendOffset && yTmp > legendToggleY && yTmp < legendToggleY + legendSpacing){
							bAbsFftVisible =! bAbsFftVisible;
							if (clickSound != 0 && soundOn){
								soundPool.play(clickSound, clickVolume, clickVolume, 0, 0, 1.5f);
							}
						}
						// The fifth legend box is avgBarWidth wide, not legendOffset.
						if (xTmp > legendToggleXAvg && xTmp < legendToggleXAvg + avgBarWidth && yTmp > legendToggleY && yTmp < legendToggleY + legendSpacing){
							avgVisible =! avgVisible;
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
					if (upperPanelMode == 1 && yTmp > rmsPlotTop && yTmp < rmsPlotTop + plotHeight && 
						xTmp > rmsPlotLeft && xTmp < rmsPlotLeft + rmsPlotWidth){
						//RMS graph takes up to two fingers
						if (rmsTouchCount < 2){
							pressedPointers[id] = true;
							pointerTracked[id] = true;
							pointerOnRmsGraph[id] = true;
							pointerOnSpectrum[id] = false;
							rmsTouchCount++;
							pointerSlot[id] = rmsTouchCount;
							if (rmsTouchCount == 1){
								rmsStart1X = xTmp; //x position
								rmsTouch1X = xTmp; //x position
								rmsStart1Y = yTmp; //y position
								rmsTouch1Y = yTmp; //y position
							} else {
								rmsStart2X = xTmp; //x position
								rmsTouch2X = xTmp; //x position
								rmsStart2Y = yTmp; //y position
								rmsTouch2Y = yTmp; //y position
							}
						} else {
							// A third finger in the RMS graph stays unpressed and is ignored
							// until it lifts.
							pressedPointers[id] = false;
						}
					}
					// The graph or plot may claim the same pointer after the RMS graph test, and the
					// last claim decides ownership.
					if (lowerPanelMode == 0){
						if (yTmp > graphTop && yTmp < graphTop + graphHeight && 
							xTmp > graphLeft && xTmp < graphLeft + graphWidth){
							//Time graph takes up to two fingers
							if (timeTouchCount < 2){
								pressedPointers[id] = true;
								pointerTracked[id] = true;
								pointerOnRmsGraph[id] = false;
								pointerOnSpectrum[id] = false;
								timeTouchCount++;
								pointerSlot[id] = timeTouchCount;
								if (timeTouchCount == 1){
									timeStart1X = xTmp; //x position
									timeTouch1X = xTmp; //x position
									timeStart1Y = yTmp; //y position
									timeTouch1Y = yTmp; //y position
								} else {
									timeStart2X = xTmp; //x position
									timeTouch2X = xTmp; //x position
									timeStart2Y = yTmp; //y position
									timeTouch2Y = yTmp; //y position
								}
							} else {
								pressedPointers[id] = false;
							}
						}
					} else {
						if (yTmp > plotTop && yTmp < plotTop + chartHeight && 
							xTmp > plotLeft && xTmp < plotLeft + plotWidth){
							//Spectrum takes up to two fingers
							if (fftTouchCount < 2){
								pressedPointers[id] = true;
								pointerTracked[id] = true;
								pointerOnRmsGraph[id] = false;
								pointerOnSpectrum[id] = true;
								fftTouchCount++;
								pointerSlot[id] = fftTouchCount;
								if (fftTouchCount == 1){
									fftStart1X = xTmp; //x position
									fftTouch1X = xTmp; //x position
									fftStart1Y = yTmp; //y position
									fftTouch1Y = yTmp; //y position
								} else {
									fftStart2X = xTmp; //x position
									fftTouch2X = xTmp; //x position
									fftStart2Y = yTmp; //y position
									fftTouch2Y = yTmp; //y position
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
					if (copyPressPending) {
						copyPressPending = false;
						uiHandler.removeCallbacks(copyValuesRunnable);
					}
					break;
				// A lifted secondary finger ends its region's whole gesture: the view is saved and
				// the region's other fingers are released.
				case MotionEvent.ACTION_POINTER_UP:
					if (copyPressPending) {
						copyPressPending = false;
						uiHandler.removeCallbacks(copyValuesRunnable);
					}
					// Pointers already released, or never claimed, need nothing more.
					if (!pressedPointers[id])
						break;
					if (!pointerTracked[id]){
						pressedPointers[id] = false;
						break;
					}
					if (pointerOnRmsGraph[id]){
						// This was a RMS graph pointer that just lifted
						while (rmsGraphDrawing){
							try{
								Thread.sleep(1);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						// The same save as when a RMS graph finger leaves the area, in the same
						// order.
						rmsDrawEnabled = false;
						if (logScale){
							dataLogMin = axisLogMin;
							dataLogMax = axisLogMax;
						} else {
							rmsDataMin = rmsAxisMin;
							rmsDataMax = rmsAxisMax;
						}
						rmsBaseWindow = rmsVisibleSamples;
						rmsBaseOffset = rmsScrollOffset;
						rmsTouchCount = 0;
						for (int j = 0; j < pressedPointers.length; j++){
							if (!pressedPointers[j])
								continue;
							if (!pointerTracked[j])
								continue;
							if (pointerOnRmsGraph[j]){
								pressedPointers[j] = false; //Release the other RMS graph pointers
							}
						}
						rmsDrawEnabled = true;
					} else if (pointerOnSpectrum[id]){
						// This was a spectrum pointer that just lifted
						while (fftGraphDrawing){
							try{
								Thread.sleep(1);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						fftDrawEnabled = false;
						fftLinMin = yMin;
						fftLinMax = yMax;
						logDecadeMin = logYMin;
						logDecadeMax = logYMax;
						float fftPanX0 = xMin;
						float fftPanX1 = xMax;
						if (fftLogXAxis){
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
								if (fftPanX0 < -(float)dataCount) fftPanX0 = -(float)dataCount;
							}
						}
						freqMin = fftPanX0;
						freqMax = fftPanX1;
						fftTouchCount = 0;
						for (int j = 0; j < pressedPointers.length; j++){
							if (!pressedPointers[j])
								continue;
							if (!pointerTracked[j])
								continue;
							if (!pointerOnRmsGraph[j] && pointerOnSpectrum[j]){
								pressedPointers[j] = false; //Release the other spectrum pointers
							}
						}
						fftDrawEnabled = true;
					} else {
						// This was a time graph pointer that just lifted
						while (timeGraphDrawing){
							try{
								Thread.sleep(1);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						timeDrawEnabled = false;
						timeDataMin = minValue;
						timeDataMax = maxValue;
						timeBaseWindow = timeVisibleSamples;
						timeBaseOffset = timeScrollOffset;
						timeTouchCount = 0;
						for (int j = 0; j < pressedPointers.length; j++){
							if (!pressedPointers[j])
								continue;
							if (!pointerTracked[j])
								continue;
							if (!pointerOnRmsGraph[j] && !pointerOnSpectrum[j]){
								pressedPointers[j] = false; //Release the other time graph pointers
							}
						}
						timeDrawEnabled = true;
						
					}
					// The lifted pointer's own slot is cleared last, after the release loop.
					pressedPointers[id] = false;
					break;
				// The last finger lifting runs the same save as ACTION_POINTER_UP.
				case MotionEvent.ACTION_UP:
					if (copyPressPending) {
						copyPressPending = false;
						uiHandler.removeCallbacks(copyValuesRunnable);
					}
					if (!pressedPointers[id])
						break;
					if (!pointerTracked[id]){
						pressedPointers[id] = false;
						break;
					}
					if (pointerOnRmsGraph[id]){
						// This was a RMS graph pointer that just lifted
						while (rmsGraphDrawing){
							try{
								Thread.sleep(1);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						rmsDrawEnabled = false;
						if (logScale){
							dataLogMin = axisLogMin;
							dataLogMax = axisLogMax;
						} else {
							rmsDataMin = rmsAxisMin;
							rmsDataMax = rmsAxisMax;
						}
						rmsBaseWindow = rmsVisibleSamples;
						rmsBaseOffset = rmsScrollOffset;
						rmsTouchCount = 0;
						for (int j = 0; j < pressedPointers.length; j++){
							if (!pressedPointers[j])
								continue;
							if (!pointerTracked[j])
								continue;
							if (pointerOnRmsGraph[j]){
								pressedPointers[j] = false; //Release the other RMS graph pointers
							}
						}
						rmsDrawEnabled = true;
					} else if (pointerOnSpectrum[id]){
						// This was a spectrum pointer that just lifted
						while (fftGraphDrawing){
							try{
								Thread.sleep(1);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						fftDrawEnabled = false;
						fftLinMin = yMin;
						fftLinMax = yMax;
						logDecadeMin = logYMin;
						logDecadeMax = logYMax;
						float fftPanX0 = xMin;
						float fftPanX1 = xMax;
						if (fftLogXAxis){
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
								if (fftPanX0 < -(float)dataCount) fftPanX0 = -(float)dataCount;
							}
						}
						freqMin = fftPanX0;
						freqMax = fftPanX1;
						fftTouchCount = 0;
						for (int j = 0; j < pressedPointers.length; j++){
							if (!pressedPointers[j])
								continue;
							if (!pointerTracked[j])
								continue;
							if (!pointerOnRmsGraph[j] && pointerOnSpectrum[j]){
								pressedPointers[j] = false; //Release the other spectrum pointers
							}
						}
						fftDrawEnabled = true;
					} else {
						// This was a time graph pointer that just lifted
						while (timeGraphDrawing){
							try{
								Thread.sleep(1);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						timeDrawEnabled = false;
						timeDataMin = minValue;
						timeDataMax = maxValue;
						timeBaseWindow = timeVisibleSamples;
						timeBaseOffset = timeScrollOffset;
						timeTouchCount = 0;
						for (int j = 0; j < pressedPointers.length; j++){
							if (!pressedPointers[j])
								continue;
							if (!pointerTracked[j])
								continue;
							if (!pointerOnRmsGraph[j] && !pointerOnSpectrum[j]){
								pressedPointers[j] = false; //Release the other time graph pointers
							}
						}
						timeDrawEnabled = true;
					}
					pressedPointers[id] = false;
					break;
				// Cancel clears all three counts and every tracked pointer without saving any
				// region's view.
				case MotionEvent.ACTION_CANCEL:
					if (copyPressPending) {
						copyPressPending = false;
						uiHandler.removeCallbacks(copyValuesRunnable);
					}
					if (!pressedPointers[id])
						break;
					if (!pointerTracked[id]){
						pressedPointers[id] = false;
						break;
					}
					timeTouchCount = 0;
					rmsTouchCount = 0;
					fftTouchCount = 0;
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
		pauseStartMs = startTimeMs = System.currentTimeMillis();
		pausedDuration = 0;
		historySampleCount = 0;
		fftFillCount = 0;
		processedSampleCount = 0;
		eventCount = 0;
		// historyWriteIndex restarts at 0 and blocksStarted is cleared, so the next samples begin from the
		// first buffer position.
		blocksStarted = false;
		historyWriteIndex = 0;
		elapsedSec = 0f;
		logIndex = 0;
		logCount = 0;
		decimationCount = 0;
		blockSumMagnitude = 0f;
		blockSumX = 0f;
		blockSumY = 0f;
		blockSumZ = 0f;
		blockSumRmsX = 0f;
		blockSumRmsY = 0f;
		blockSumRmsZ = 0f;
		blockSumRmsTotal = 0f;

		// Each max starts at -1 and each min at 100000, the same values the fields are declared
		// with.
		dcMax = -1f;
		dcMin = 100000f;
		sumMagnitude = 0f;
		maxRmsTotal = -1f;
		minRmsTotal = 100000f;
		avgRmsTotal = 0f;
		maxRmsX = -1f;
		minRmsX = 100000f;
		avgRmsX = 0f;
		maxRmsY = -1f;
		minRmsY = 100000f;
		avgRmsY = 0f;
		maxRmsZ = -1f;
		minRmsZ = 100000f;
		avgRmsZ = 0f;
		runningSumX = 0f;
		runningSumY = 0f;
		runningSumZ = 0f;
		runningSumRmsX = 0f;
		runningSumRmsY = 0f;
		runningSumRmsZ = 0f;
		runningSumRmsTotal = 0f;
		statsSampleCount = 0;
		spectrumReady = false;
		// Runs after the counters are cleared, so fftFillCount and averageCount end at 0 whatever
		// their value before.
		clearSampleBuffers();
	}

	/**
	 * Zeroes the row and average counters and entries 0 to dataCount of all eight sample and
	 * average arrays.
	 */
	private void clearSampleBuffers(){
		int i;
		averageCount = 0;
		fftFillCount = 0;
		// The bound is inclusive, so dataCount + 1 entries are zeroed. dataCount must be at most
		// 2048 to stay inside the 2049-entry averaging arrays.
		for (i=0; i <= dataCount;i++) {
			bufferTotal[i] = 0f;
			bufferX[i] = 0f;
			bufferY[i] = 0f;
			bufferZ[i] = 0f;
			averageTotal[i] = 0f;
			averageX[i] = 0f;
			averageY[i] = 0f;
			averageZ[i] = 0f;
		}
	}
/*
 * Holds the meter's display and processing settings as fields, and builds a settings dialog that
 * lets the user change them. showSettingsDialog inflates the layout and sets each control from the
 * current fields. Some controls write their field at once: stay awake, sound, colour and the two
 * FFT size groups. The rest are read only when Done is pressed, which also derives decayMs and
 * timeWindowMs from the chosen speeds and then calls savePreferences. Closing the dialog clears
 * settingsOpen and, when hasMagneticSensor, builds or re-attaches the ad view. A reset button restores
 * defaults after confirmation, and the save buttons call showSaveDialog once storagePermitted and
 * storageReady hold.
 */

	
	public void showSettingsDialog() {
		
		// Marked open before anything is built, so the flag is already set while the dialog is
		// being assembled.
		settingsOpen = true;
		
		// Inflated with no parent, because the AlertDialog supplies the container once setView is
		// called.
		View content = LayoutInflater.from(this).inflate(R.layout.settings, null);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
				
		builder.setView(content);
		
		RadioGroup colourGroup = content.findViewById(R.id.radiogroup1);
        RadioButton classicButton = content.findViewById(R.id.radioButton_uT);
        RadioButton colourButton = content.findViewById(R.id.radioButton_g);
        
        CheckBox stayAwake = content.findViewById(R.id.checkBoxStayAwake);
        CheckBox sound = content.findViewById(R.id.checkBoxSoundOn);
        
        Button reset = content.findViewById(R.id.button1);
        
        RadioGroup scaleGroup = content.findViewById(R.id.radiogroup2);
        RadioButton logButton = content.findViewById(R.id.radioButton_log);
        RadioButton linButton = content.findViewById(R.id.radioButton_lin);
        
        CheckBox autoscaleRmsGraph = content.findViewById(R.id.checkBoxAutoscaleTop);
        
        RadioGroup speedGroup = content.findViewById(R.id.radiogroup3);
        RadioButton slow = content.findViewById(R.id.radioButton_slow);
        RadioButton med = content.findViewById(R.id.radioButton_med);
        RadioButton fast = content.findViewById(R.id.radioButton_fast);
        
        Button saveRMS = content.findViewById(R.id.buttonSaveRMS);
        
        RadioGroup xScaleFFT = content.findViewById(R.id.radiogroup4);
        RadioButton logXFFT = content.findViewById(R.id.radioButton_logFFTx);
        RadioButton linXFFT = content.findViewById(R.id.radioButton_linFFTx);
        
        RadioGroup yScaleFFT = content.findViewById(R.id.radiogroup5);
        RadioButton logYFFT = content.findViewById(R.id.radioButton_logFFTy);
        RadioButton linYFFT = content.findViewById(R.id.radioButton_linFFTy);
        
        CheckBox scrollFFT = content.findViewById(R.id.checkBoxAutoscaleFFT);
        CheckBox autoScaleTime = content.findViewById(R.id.checkBoxAutoscale);
        
        RadioGroup couplingGroup = content.findViewById(R.id.radiogroupACcoupling);
        RadioButton acButton = content.findViewById(R.id.radioButton_AC);
        RadioButton dcButton = content.findViewById(R.id.radioButton_DC);
        
        RadioGroup speedFFT = content.findViewById(R.id.radiogroupFFTspeed);
        RadioButton slowFFT = content.findViewById(R.id.radioButton_fftslow);
        RadioButton medFFT = content.findViewById(R.id.radioButton_fftmed);
        RadioButton fastFFT = content.findViewById(R.id.radioButton_fftfast);
       
        // The six FFT sizes are split across two radio groups, so the listeners below keep only
        // one size checked by clearing the other group.
        RadioGroup largeFftSizes = content.findViewById(R.id.rg1);
        
        RadioButton size128 = content.findViewById(R.id.radioButton_128);
		RadioButton size256 = content.findViewById(R.id.radioButton_256);
		RadioButton size512 = content.findViewById(R.id.radioButton_512);

		RadioGroup smallFftSizes = content.findViewById(R.id.rg2);
		
		RadioButton size1024 = content.findViewById(R.id.radioButton_1024);
		RadioButton size2048 = content.findViewById(R.id.radioButton_2048);
		RadioButton size4096 = content.findViewById(R.id.radioButton_4096);
		
		Button saveBtnFFT = content.findViewById(R.id.buttonSaveFFT);
		Button saveBtnTime = content.findViewById(R.id.buttonSaveTime);
		Button button = content.findViewById(R.id.revoke);
		
		// The revoke button is shown only when all three flags are set
		if (isConsentDone && inEeaOrUnknown && hasMagneticSensor) {
		    button.setVisibility(View.VISIBLE);
		} else {
		    button.setVisibility(View.INVISIBLE);
		}
		
		// Each pair of radio buttons stands for one boolean field, so exactly one button of the
		// pair is checked from the field's value.
		if(useGauss) { colourButton.setChecked(true); } else { classicButton.setChecked(true); };
		
		stayAwake.setChecked(keepScreenOn);
		
		sound.setChecked(soundOn);
		
		autoscaleRmsGraph.setChecked(this.autoscaleRmsGraph);
		if(this.logScale) { logButton.setChecked(true); } else { linButton.setChecked(true); };
		// A gaussIntervalSpeed outside 0 to 2 leaves none of the three speed buttons checked.
		if(gaussIntervalSpeed == 0) { slow.setChecked(true); }
		if(gaussIntervalSpeed == 1) { med.setChecked(true); }
		if(gaussIntervalSpeed == 2) { fast.setChecked(true); }
		
		if(fftLogXAxis == true) { logXFFT.setChecked(true); }
		if(fftLogXAxis == false) { linXFFT.setChecked(true); }
		if(fftLogYAxis == true) { logYFFT.setChecked(true); }
		if(fftLogYAxis == false) { linYFFT.setChecked(true); }
		
		scrollFFT.setChecked(autoscaleFft);
		autoScaleTime.setChecked(this.autoscaleTimeGraph);
		
		if(acCoupling == true) { acButton.setChecked(true); }
		if(acCoupling == false) { dcButton.setChecked(true); }
		
		if(fftSpeed == 0) { slowFFT.setChecked(true); }
		if(fftSpeed == 1) { medFFT.setChecked(true); }
		if(fftSpeed == 2) { fastFFT.setChecked(true); }
		
		// If fftSize is not one of the six sizes, no size button is checked and neither group is
		// cleared.
		if(fftSize == 128) { size128.setChecked(true); smallFftSizes.clearCheck(); }
		else if(fftSize == 256) { size256.setChecked(true); smallFftSizes.clearCheck(); }
		else if(fftSize == 512) { size512.setChecked(true); smallFftSizes.clearCheck(); }
		else if(fftSize == 1024) { size1024.setChecked(true); largeFftSizes.clearCheck(); }
		else if(fftSize == 2048) { size2048.setChecked(true); largeFftSizes.clearCheck(); }
		else if(fftSize == 4096) { size4096.setChecked(true); largeFftSizes.clearCheck(); }
		
		// With sound off, click sounds are silenced on every control at build time; the sound
		// checkbox listener later switches them all back on or off together.
		if(!soundOn) {
			classicButton.setSoundEffectsEnabled(false);
		    colourButton.setSoundEffectsEnabled(false);
		    stayAwake.setSoundEffectsEnabled(false);
		    sound.setSoundEffectsEnabled(false);
		    reset.setSoundEffectsEnabled(false);
		    logButton.setSoundEffectsEnabled(false);
		    linButton.setSoundEffectsEnabled(false);
		    autoscaleRmsGraph.setSoundEffectsEnabled(false);
		    slow.setSoundEffectsEnabled(false);
		    med.setSoundEffectsEnabled(false);
		    fast.setSoundEffectsEnabled(false);
		    logXFFT.setSoundEffectsEnabled(false);
			linXFFT.setSoundEffectsEnabled(false);
			logYFFT.setSoundEffectsEnabled(false);
			linYFFT.setSoundEffectsEnabled(false);
			
			acButton.setSoundEffectsEnabled(false);
			dcButton.setSoundEffectsEnabled(false);
			
			slowFFT.setSoundEffectsEnabled(false);
			medFFT.setSoundEffectsEnabled(false);
			fastFFT.setSoundEffectsEnabled(false);
			
			size128.setSoundEffectsEnabled(false);
			size256.setSoundEffectsEnabled(false);
			size512.setSoundEffectsEnabled(false);
			size1024.setSoundEffectsEnabled(false);
			size2048.setSoundEffectsEnabled(false);
			size4096.setSoundEffectsEnabled(false);
			
			saveRMS.setSoundEffectsEnabled(false);
			saveBtnFFT.setSoundEffectsEnabled(false);
			saveBtnTime.setSoundEffectsEnabled(false);
			
			button.setSoundEffectsEnabled(false);
			
			autoScaleTime.setSoundEffectsEnabled(false);
		}
		
		// Reads the controls back into the fields. For each radio pair, if neither button is
		// checked, the field keeps its old value.
		builder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				keepScreenOn = stayAwake.isChecked();
				soundOn = sound.isChecked();
				if(logButton.isChecked()) { logScale = true; }
				if(linButton.isChecked()) { logScale = false; }
				// The qualified name is needed because the local CheckBox named autoscaleRmsGraph hides
				// the field.
				MainActivity.this.autoscaleRmsGraph = autoscaleRmsGraph.isChecked();
				
				if(slow.isChecked()) { gaussIntervalSpeed = 0; }
				if(med.isChecked()) { gaussIntervalSpeed = 1; }
				if(fast.isChecked()) { gaussIntervalSpeed = 2; }
				// decayMs is derived only after gaussIntervalSpeed is updated, so the two agree.
				// For example, choosing fast sets the speed to 2 and decayMs to 120.
				if (gaussIntervalSpeed == 0) { decayMs = 1000; }
				if (gaussIntervalSpeed == 1) { decayMs = 350; }
				if (gaussIntervalSpeed == 2) { decayMs = 120; }
				
				if(logXFFT.isChecked()) { fftLogXAxis = true; }
				if(linXFFT.isChecked()) { fftLogXAxis = false; }
				if(logYFFT.isChecked()) { fftLogYAxis = true; }
				if(linYFFT.isChecked()) { fftLogYAxis = false; }
				
				if(acButton.isChecked()) { acCoupling = true; }
				if(dcButton.isChecked()) { acCoupling = false; }
				
				if(slowFFT.isChecked()) { fftSpeed = 0; }
				if(medFFT.isChecked()) { fftSpeed = 1; }
				if(fastFFT.isChecked()) { fftSpeed = 2; }
				
				// Same derivation for the FFT: choosing slow sets fftSpeed to 0 and timeWindowMs
				// to 2500.
				if (fftSpeed == 0)
				{ timeWindowMs = 2500; }
				if (fftSpeed == 1)
				{ timeWindowMs = 650; }
				if (fftSpeed == 2)
				{ timeWindowMs = 200; }
				
				autoscaleFft = scrollFFT.isChecked();
				autoscaleTimeGraph = autoScaleTime.isChecked();
				
				// The colour group listener also writes useGauss at once; this repeats it from the
				// final button state.
				if(classicButton.isChecked()) { useGauss = false; }
				if(colourButton.isChecked()) { useGauss = true; }
				
				// Called last, after every field has been assigned from the controls.
				savePreferences();
			}
		});
		
		// Create and show the dialog
	    final AlertDialog settingsdialog = builder.create();
	    // Makes the hardware volume keys adjust the music stream while the dialog is in front.
	    int streamType = AudioManager.STREAM_MUSIC;
	    settingsdialog.setVolumeControlStream(streamType);
	    
	    // Runs however the dialog closes, whether by Done, back or a touch outside it, so the flag
	    // and the ad view are restored on every path.
	    settingsdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
	        @Override
	        public void onDismiss(DialogInterface dialog) {
	            // Called when the dialog is dismissed (OK, Cancel, or back).
	            settingsOpen = false;
	            
	            // Build or re-attach the ad view
	            if (hasMagneticSensor) {
	                // adLoaded is read again after buildAdView, so the view is attached in the
	                // same pass only if adLoaded is already true by then.
	                if (!adLoaded) {
	                    buildAdView();
	                }
	                if (adLoaded && !adAttached) {
	                    // Adding a view that already has a parent throws an IllegalStateException,
	                    // which adAttached prevents.
	                    adContainer.addView(adLayout);
	                    adAttached = true;
	                }
	            }
	        }
	    });

	    // The positive button exists only after show, so getButton must come after this call.
	    settingsdialog.show();
	    
	    if (!soundOn) {
	        Button posButton = settingsdialog.getButton(AlertDialog.BUTTON_POSITIVE);
	        posButton.setSoundEffectsEnabled(false);
	    }

	    // Apply fixed layout parameters
	    WindowManager.LayoutParams params = new WindowManager.LayoutParams();
	    // copyFrom keeps the window's other attributes and only size, position and gravity are
	    // replaced. For example, with screenWidth 1080 the dialog is 1026 pixels wide.
	    params.copyFrom(settingsdialog.getWindow().getAttributes());
	    params.width = (int)(screenWidth * 0.95f);
	    params.height = (int)(screenHeight * 0.95f);
	    params.x = 0;
	    params.y = 0;
	    params.gravity = Gravity.CENTER;
	    settingsdialog.getWindow().setAttributes(params);
		
		// Opens a confirmation dialog; nothing is reset unless the user answers Yes.
		View.OnClickListener listener = new View.OnClickListener() {
			public void onClick(View v) {
				
				View master = LayoutInflater.from(MainActivity.this).inflate(R.layout.are_you_sure_all, null);
				
				AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
				builder.setView(master);
				builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					 	
		                    @Override
		                    public void onClick(DialogInterface dialog, int which)
		                    {
		                           // Cancel only closes the confirmation and leaves the settings
		                           // dialog and all fields unchanged.
		                           dialog.cancel();
		                    }

		            }).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		             
		                    @Override
		                    public void onClick(DialogInterface dialog, int id) {
		                    	
		                    	// Each default is written to its field and to its control. That
		                    	// way a later Done on the settings dialog reads back the defaults
		                    	// instead of the old selections.
		                    	logScale = true;
		        	   			logButton.setChecked(true);
		        	   			
		        	   			MainActivity.this.autoscaleRmsGraph = true;
		        	   			autoscaleRmsGraph.setChecked(MainActivity.this.autoscaleRmsGraph);
		        	   			
		        	   			if (keepScreenOn == false)  {
		        	   				keepScreenOn = true;
		        	   				// If the box was unchecked, checking it fires the stayAwake
		        	   				// listener, which adds FLAG_KEEP_SCREEN_ON to the window.
		        	   				stayAwake.setChecked(true);
		        	   			}
		        	   			
		        	   			soundOn = true;
		        	   			// If sound was off, this fires the sound listener, which turns
		        	   			// click sounds back on for every control.
		        	   			sound.setChecked(true);
		        	   			
		        	   			autoscaleTimeGraph = true;
		        	   			autoScaleTime.setChecked(true);
		        	   			
		        	   			timeBaseWindow = 200;
		        	   			rmsBaseWindow = 200;
		        	   				        	   			
		        	   			useGauss = false;
		        	   			classicButton.setChecked(true);
		        	   			
		        	   			freqIndex = 7;
		        	   			blockPeriodNanos = frequencyPeriods[freqIndex];
		        	   			
		        	   			gaussIntervalSpeed = 1;
		        	   			decayMs = 350;
		        	   			med.setChecked(true);
		        	   			
		        	   			acCoupling = true;
		        	   			acButton.setChecked(true);
		        	   			
		        	   			fftSpeed = 1;
		        	   			// Set directly because the Done handler's fftSpeed mapping does
		        	   			// not run here; 650 is the value for speed 1.
		        	   			timeWindowMs = 650;
		        	   			medFFT.setChecked(true);
		        	   			
		        	   			fftSize = 512;
		        	   			// Checking size512 fires listenerFFT1, which sets fftSize to 512
		        	   			// and clears the second group. The explicit clearCheck makes sure
		        	   			// of the same result.
		        	   			size512.setChecked(true);
		        	   			smallFftSizes.clearCheck();
		        	   			
		        	   			fftLogXAxis = false;
		        	   			linXFFT.setChecked(true);
		        	   			
		        	   			fftLogYAxis = true;
		        	   			logYFFT.setChecked(true);
		        	   			
		        	   			autoscaleFft = true;
		        	   			scrollFFT.setChecked(true);
		        	   			
		        	   			meterComponent = 3;
								meterRange = 1;
								scaleSpan = 0.3f;
		        	   			// The upperPanelMode and lowerPanelMode state go back to zero along with the
		        	   			// display settings.
		        	   			upperPanelMode = 0;
		        	   			lowerPanelMode = 0;
		        	   			
		        	   			dataLogMin = -2;
		        	   			dataLogMax = 3;
		        	   			
		        	   			bxTimeVisible = true;
		        	   			byTimeVisible = true;
		        	   			bzTimeVisible = true;
		        	   			bAbsTimeVisible = true;
		        	   			
		        	   			drawXRms = true;
		        	   			drawYRms = true;
		        	   			drawZRms = true;
		        	   			drawRRms = true;
		        	   			dcBAbsVisible = true;
		        	   			
		        	   			// Called only after every field holds its default, so the
		        	   			// measurement restarts under the new settings.
		        	   			resetMeasurement();
		        	   			
		                    }
		            });
				
				// Create the alert dialog and initialize the dialog window
			    final AlertDialog dialog = builder.create();
			    int streamType = AudioManager.STREAM_MUSIC;
			    // Like the settings dialog, the confirmation takes its volume keys from the music
			    // stream.
			    dialog.setVolumeControlStream(streamType);
			    dialog.show();
			    
			    // Disable click sounds on both buttons if sound is off
			    if (!soundOn) {
			    	// Both buttons exist only after show, which is why this comes after the call
			    	// above.
			    	dialog.getButton(AlertDialog.BUTTON_POSITIVE).setSoundEffectsEnabled(false);
			    	dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setSoundEffectsEnabled(false);
			    }
			}
		};
		
		reset.setOnClickListener(listener);
		
		// If either flag is false, prepareStorage is called and both flags are checked again. If
		// they are still not both true, the click does nothing.
		View.OnClickListener listener2 = new View.OnClickListener() {
			public void onClick(View v) {
				if(storagePermitted && storageReady) {
						showSaveDialog("RMS");
					} else {
						prepareStorage();
						if(storagePermitted && storageReady) {
							showSaveDialog("RMS");
						}
					}
			}
		};
		
		// Save RMS uses the check, prepare and check-again sequence above.
		saveRMS.setOnClickListener(listener2);
		
		// The time-plot save button runs the same sequence and passes "Time".
		View.OnClickListener listener3 = new View.OnClickListener() {
			public void onClick(View v) {
				if(storagePermitted && storageReady) {
						showSaveDialog("Time");
					} else {
						prepareStorage();
						if(storagePermitted && storageReady) {
							showSaveDialog("Time");
						}
					}
			}
		};
		
		saveBtnTime.setOnClickListener(listener3);
		
		// The FFT save button also runs the same sequence with "FFT".
		View.OnClickListener listener4 = new View.OnClickListener() {
		
			public void onClick(View v) {
				if(storagePermitted && storageReady) {
						showSaveDialog("FFT");
					} else {
						prepareStorage();
						if(storagePermitted && storageReady) {
							showSaveDialog("FFT");
						}
					}
			}
		};
		
		saveBtnFFT.setOnClickListener(listener4);
		
		// Takes the ad view out of its container before dropping the reference, so the container
		// no longer holds it, and then calls checkConsent with consentChoice set to 0.
		View.OnClickListener listener5 = new View.OnClickListener() {
			public void onClick(View v) {
				if (adLoaded) {
					// First detach the view from the parent
				    if (adAttached) {
				        adContainer.removeView(adLayout);
				        // Cleared together with the removal so the dismiss handler may attach a
				        // new view later.
				        adAttached = false;
				    }
				    // Then drop the ad view
				    adLoaded = false;
				    adLayout = null;
				}
				
				consentChoice = 0;
				checkConsent.run();
				
			}
		};
		
		button.setOnClickListener(listener5);
		
		// Applies the window flag as soon as the box changes, without waiting for Done; Done then
		// copies the same state into keepScreenOn again.
		stayAwake.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				keepScreenOn = isChecked;
				if(keepScreenOn) { getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); }
				else { getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); }
			}
		});
		
		// Turns click sounds on or off for every control, including this checkbox itself, as soon
		// as it is toggled.
		sound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				soundOn = isChecked;
				
				classicButton.setSoundEffectsEnabled(soundOn);
			    colourButton.setSoundEffectsEnabled(soundOn);
			    stayAwake.setSoundEffectsEnabled(soundOn);
			    sound.setSoundEffectsEnabled(soundOn);
			    reset.setSoundEffectsEnabled(soundOn);
			    logButton.setSoundEffectsEnabled(soundOn);
			    linButton.setSoundEffectsEnabled(soundOn);
			    autoscaleRmsGraph.setSoundEffectsEnabled(soundOn);
			    slow.setSoundEffectsEnabled(soundOn);
			    med.setSoundEffectsEnabled(soundOn);
			    fast.setSoundEffectsEnabled(soundOn);
			    logXFFT.setSoundEffectsEnabled(soundOn);
				linXFFT.setSoundEffectsEnabled(soundOn);
				logYFFT.setSoundEffectsEnabled(soundOn);
				linYFFT.setSoundEffectsEnabled(soundOn);
				
				acButton.setSoundEffectsEnabled(soundOn);
				dcButton.setSoundEffectsEnabled(soundOn);
				
				slowFFT.setSoundEffectsEnabled(soundOn);
				medFFT.setSoundEffectsEnabled(soundOn);
				fastFFT.setSoundEffectsEnabled(soundOn);
				
				size128.setSoundEffectsEnabled(soundOn);
				size256.setSoundEffectsEnabled(soundOn);
				size512.setSoundEffectsEnabled(soundOn);
				size1024.setSoundEffectsEnabled(soundOn);
				size2048.setSoundEffectsEnabled(soundOn);
				size4096.setSoundEffectsEnabled(soundOn);
				
				saveRMS.setSoundEffectsEnabled(soundOn);
				saveBtnFFT.setSoundEffectsEnabled(soundOn);
				saveBtnTime.setSoundEffectsEnabled(soundOn);
				
				button.setSoundEffectsEnabled(soundOn);
				
				autoScaleTime.setSoundEffectsEnabled(soundOn);
			}
		});
		
		// Writes useGauss at once whenever the selection in the group changes.
		colourGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(classicButton.isChecked()) { useGauss = false; }
				else if(colourButton.isChecked()) { useGauss = true; }
			}
		});
		
		// clearCheck on the other group fires that group's listener with no button checked, so
		// none of its branches match and fftSize is left alone. For example, picking 256 sets
		// fftSize to 256, then clearing the second group finds 1024, 2048 and 4096 all unchecked
		// and returns.
		RadioGroup.OnCheckedChangeListener listenerFFT1 = (new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(size128.isChecked() == true) 
				{ fftSize = 128; smallFftSizes.clearCheck(); }
				else if(size256.isChecked() == true) 
				{ fftSize = 256; smallFftSizes.clearCheck(); }
				else if(size512.isChecked() == true) 
				{ fftSize = 512; smallFftSizes.clearCheck(); }
			}
		});
		
		largeFftSizes.setOnCheckedChangeListener(listenerFFT1);
		
		// Mirror of listenerFFT1 for the larger sizes. Picking 2048 sets fftSize to 2048 and
		// clears the first group, whose listener then finds nothing checked.
		smallFftSizes.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(size1024.isChecked() == true) 
				{ fftSize = 1024; largeFftSizes.clearCheck(); }
				else if(size2048.isChecked() == true) 
				{ fftSize = 2048; largeFftSizes.clearCheck(); }
				else if(size4096.isChecked() == true) 
				{ fftSize = 4096; largeFftSizes.clearCheck(); }
			}
		});
		
	}
/*
 * Turns magnetometer readings into smoothed values, running statistics and a time-stamped log, and
 * shows an info dialog with sensor details. Samples sit in 550-slot ring arrays with timestamps,
 * and windowIndex is the next slot to fill. smoothSamples and processSample both take a linearly
 * age-weighted average of the slots newer than smoothWindowMs. processSample also updates sums,
 * averages and extremes, and writes into 2200-slot log rings, either every sample or one average
 * per block. readSensorInfo must run after magneticSensor and magnetometerFound are set for the
 * dialog to show real sensor details, and logReadBusy/logWriteBusy let the log writer and a reader take turns.
 */


    /**
     * Shows the info dialog with links to more apps and the privacy policy,
     * the magnetic sensor details and a web view with a brief guide.
     * On dismiss, the ad is built if needed and attached to its container.
     */
    public void showInfoDialog() {
        infoDialogShowing = true;
        // Copied once so the sampling-rate row below is decided on the count at the moment the
        // dialog opens.
        long openEventCount = eventCount;

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // A ScrollView holds one child, so every row goes into the vertical layout ll, which is
        // added to it last.
        ScrollView sv = new ScrollView(this);
        LinearLayout ll = new LinearLayout(this);

        TextView titleView = new TextView(this);
        TextView guideIntro = new TextView(this);
        ll.setOrientation(LinearLayout.VERTICAL);

        LinearLayout titleRow = new LinearLayout(this);
        titleRow.setOrientation(LinearLayout.HORIZONTAL);
        titleView.setText("Info");
        titleView.setTextSize(20);
        titleView.setPadding(4, 12, 4, 2);
        titleRow.addView(titleView);
        final TextView moreAppsLink = new TextView(this);
        moreAppsLink.setText("    Tap here for more apps from ExampleDev");
        moreAppsLink.setTextColor(Color.rgb(30, 170, 250));
        moreAppsLink.setTextSize(12);
        moreAppsLink.setPadding(4, 12, 4, 8);

        titleRow.addView(moreAppsLink);
        ll.addView(titleRow);
        // The colour change marks the link as tapped; the openPlayStoreLink and openAmazonLink flags then pick which
        // store page opens.
        moreAppsLink.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                moreAppsLink.setTextColor(Color.rgb(120, 100, 220));
                if (openPlayStoreLink) {
                    //Open the store and search for the publisher's apps
                    Intent intent =
                            new Intent(android.content.Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(
                            "market://search?q=pub:ExampleDev"));
                    startActivity(intent);
                }
                if (openAmazonLink) {
                    //Open the Amazon app store page
                    Intent intent =
                            new Intent(android.content.Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(
                            "http://www.amazon.com/gp/mas/dl/android?asin=YOUR_ASIN&showAll=1"));
                    startActivity(intent);
                }
            }
        });


        final TextView privacyLink = new TextView(this);
        privacyLink.setText("Tap here for Privacy Policy");
        privacyLink.setTextColor(Color.rgb(30, 170, 250));
        privacyLink.setTextSize(12);
        privacyLink.setPadding(4, 24, 4, 26);

        ll.addView(privacyLink);
        // Opens the privacy policy page in whatever app handles the view intent.
        privacyLink.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                privacyLink.setTextColor(Color.rgb(120, 100, 220));
                String url = "https://www.exampledev.example/privacy_policy/pp39.html";
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(i);
            }
        });


        LinearLayout sensorRow = new LinearLayout(this);
        sensorRow.setOrientation(LinearLayout.HORIZONTAL);
        TextView sensorLabel = new TextView(this);
        sensorLabel.setText(" Magnetic Sensor:  ");
        sensorLabel.setTextColor(Color.rgb(255, 200, 50));
        sensorLabel.setTextSize(14);
        sensorRow.addView(sensorLabel);

        //If we have not detected a magnetic field sensor then ...
        if (!(magnetometerFound)) {
            TextView notDetectedView = new TextView(this);
            notDetectedView.setText("Not Detected");
            notDetectedView.setTextColor(Color.rgb(150, 150, 150));
            notDetectedView.setTextSize(14);
            sensorRow.addView(notDetectedView);
            ll.addView(sensorRow);
        } else {
            //A magnetic field sensor is present, add info to the dialog box:
            TextView detectedView = new TextView(this);
            detectedView.setText("Detected");
            detectedView.setTextColor(Color.rgb(250, 250, 250));
            detectedView.setTextSize(14);
            sensorRow.addView(detectedView);
            ll.addView(sensorRow);

            // These rows show fields filled by readSensorInfo; before it runs they show null or 0.
            TextView nameRow = new TextView(this);
            nameRow.setText("  Name = " + sensorName);
            nameRow.setTextColor(Color.rgb(2, 150, 250));
            nameRow.setTextSize(12);
            ll.addView(nameRow);

            TextView vendorRow = new TextView(this);
            vendorRow.setText("  Vendor = " + sensorVendor);
            vendorRow.setTextColor(Color.rgb(2, 150, 250));
            vendorRow.setTextSize(12);
            ll.addView(vendorRow);

            TextView versionRow = new TextView(this);
            versionRow.setText("  Version = " + sensorVersion);
            versionRow.setTextColor(Color.rgb(2, 150, 250));
            versionRow.setTextSize(12);
            ll.addView(versionRow);

            TextView resolutionRow = new TextView(this);
            //If user has the units setting =  uT, then ...
            if (!useGauss) {
                resolutionRow.setText("  Resolution = " + sensorResolution + " \u00b5T");
            } else {
                //The user has the units setting =  G, then ...
                float gaussResolution = sensorResolution / 100.0f;
                resolutionRow.setText("  Resolution = " + gaussResolution + " Gauss");
            }

            resolutionRow.setTextColor(Color.rgb(2, 150, 250));
            resolutionRow.setTextSize(12);
            ll.addView(resolutionRow);

            TextView maxRangeRow = new TextView(this);
            // Same unit rule as resolution, for example 4912 µT shows as 49.12 Gauss.
            if (!useGauss) {
                maxRangeRow.setText("  Max Range = " + maxRange + " \u00b5T");
            } else
            //The user has the units setting =  G, then ...
            {
                float gaussMaxRange = maxRange / 100.0f;
                maxRangeRow.setText("  Max Range = " + gaussMaxRange + " Gauss");
            }
            maxRangeRow.setTextColor(Color.rgb(2, 150, 250));
            maxRangeRow.setTextSize(12);
            ll.addView(maxRangeRow);

            TextView powerRow = new TextView(this);
            powerRow.setText("  Power = " + sensorPower + " mA");
            powerRow.setTextColor(Color.rgb(2, 150, 250));
            powerRow.setTextSize(12);
            ll.addView(powerRow);

            //Only show the sampling rate once enough samples have been counted
            if (openEventCount > 10L) {
                TextView samplingRateRow = new TextView(this);
                samplingRateRow.setText(" Max sampling rate approx. "
                        + String.format(Locale.getDefault(), "%.2f", 2.0f * nyquistFrequency) + " Hz");
                samplingRateRow.setTextColor(Color.rgb(50, 200, 150));
                samplingRateRow.setTextSize(12);
                samplingRateRow.setPadding(4, 18, 4, 8);
                ll.addView(samplingRateRow);
            }
        }

        // A row holding only spaces, used as a gap before the guide.
        TextView spacerRow = new TextView(this);
        spacerRow.setText("   ");
        spacerRow.setTextSize(12);
        ll.addView(spacerRow);

        guideIntro.setText("A brief guide to this app follows:");
        guideIntro.setTextSize(12);
        guideIntro.setPadding(4, 8, 4, 8);

        //We load the instructions from the html file displayed in a web view:
        WebView wv = new WebView(this);
        wv.loadUrl("file:///android_asset/index_acmagneticfieldmeter.html");

        ll.addView(guideIntro);
        ll.addView(wv);

        sv.addView(ll);

        builder.setView(sv);
        final AlertDialog builderDialog = builder.create();
        // While the dialog is up, the volume keys adjust the music stream.
        builderDialog.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // The dismiss handler clears infoDialogShowing, so the ad is handled only after the user
        // leaves the info screen.
        builderDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                infoDialogShowing = false;
                // When the user exits the info screen then we allow ad to be shown:
                if (hasMagneticSensor) {
                    //We build the ad if it has not been loaded yet:
                    if (!adLoaded) {
                        // adLoaded is read again after this build attempt, so the ad is attached
                        // only if it counts as loaded at that point.
                        buildAdView();
                    }
                    //If the ad is loaded but not yet attached, attach it:
                    if (adLoaded) {
                        if (!adAttached) {
                            adContainer.addView(adLayout);
                            adAttached = true;
                        }
                    }
                }
            }
        });

        // Returns right after showing; everything after dismissal runs in the listener above.
        builderDialog.show();
    }

    /**
     * Reads sensor details including name, vendor, version, resolution,
     * maximum range, and power from the magnetic field sensor and stores them in fields.
     */
    private void readSensorInfo() {
        // Without a magnetometer magneticSensor is not read, and the detail fields keep their
        // earlier values.
        if (magnetometerFound) {
            sensorName = magneticSensor.getName();
            sensorVendor = magneticSensor.getVendor();
            sensorVersion = magneticSensor.getVersion();
            sensorResolution = magneticSensor.getResolution();
            maxRange = magneticSensor.getMaximumRange();
            sensorPower = magneticSensor.getPower();
        }
    }

    /**
     * Age-weighted average of the ring histories that updates only rmsValueX..rmsValueTotal, dcValue and a
     * pending display reset; unlike processSample it leaves the smooth fields, statistics and logs
     * alone.
     */
    private void smoothSamples() {
        long currentTime = System.currentTimeMillis();
        float totalWeight = 0f;
        float sumMeanX = 0f;
        float sumMeanY = 0f;
        float sumMeanZ = 0f;
        float sumRmsX = 0f;
        float sumRmsY = 0f;
        float sumRmsZ = 0f;
        float sumRmsTotal = 0f;

        // Every slot is scanned because the ring is not ordered by age; each slot's own timestamp
        // decides whether it counts.
        for (int i = 0; i < 550; i++) {
            long elapsedTime = currentTime - sampleTimesMs[i];
            if (elapsedTime < smoothWindowMs) {
                // Linear weight: with a 500 ms window, ages of 0, 100 and 400 ms give weights 1.0,
                // 0.8 and 0.2.
                float weight = 1.0f - (float) elapsedTime / smoothWindowMs;
                sumMeanX += meanHistoryX[i] * weight;
                sumMeanY += meanHistoryY[i] * weight;
                sumMeanZ += meanHistoryZ[i] * weight;
                sumRmsX += rmsHistoryX[i] * weight;
                sumRmsY += rmsHistoryY[i] * weight;
                sumRmsZ += rmsHistoryZ[i] * weight;
                sumRmsTotal += rmsHistoryTotal[i] * weight;
                totalWeight += weight;
            }
        }

        // Compute final smoothed values (weighted average)
        float finalX, finalY, finalZ, finalRmsX, finalRmsY, finalRmsZ, finalRmsTotal;
        // A positive total weight means at least one slot fell inside the window.
        if (totalWeight > 0) {
            finalX = sumMeanX / totalWeight;
            finalY = sumMeanY / totalWeight;
            finalZ = sumMeanZ / totalWeight;
            finalRmsX = sumRmsX / totalWeight;
            finalRmsY = sumRmsY / totalWeight;
            finalRmsZ = sumRmsZ / totalWeight;
            finalRmsTotal = sumRmsTotal / totalWeight;
        } else {
            // Fallback to the most recent sample if no data inside the window
            int lastIdx = windowIndex - 1;
            // Wraps the newest-slot index, so windowIndex 0 reads slot 549.
            if (lastIdx < 0) lastIdx += 550;
            finalX = meanHistoryX[lastIdx];
            finalY = meanHistoryY[lastIdx];
            finalZ = meanHistoryZ[lastIdx];
            finalRmsX = rmsHistoryX[lastIdx];
            finalRmsY = rmsHistoryY[lastIdx];
            finalRmsZ = rmsHistoryZ[lastIdx];
            finalRmsTotal = rmsHistoryTotal[lastIdx];
        }

        // Update displayed RMS averages
        rmsValueX = finalRmsX;
        rmsValueY = finalRmsY;
        rmsValueZ = finalRmsZ;
        rmsValueTotal = finalRmsTotal;

        // Compute magnitude of the mean vector
        dcValue = (float) Math.sqrt(finalX * finalX + finalY * finalY + finalZ * finalZ);

        // The reset starts from the magnitude, and meterComponent 0 to 3 then replaces it with one
        // RMS average.
        if (displayAxisChanged) {
            displayAxisChanged = false;
            displayCenter = dcValue;
            targetCenter = dcValue;

            if (meterComponent == 0) {
                displayCenter = rmsValueX;
                targetCenter = rmsValueX;
            }
            if (meterComponent == 1) {
                displayCenter = rmsValueY;
                targetCenter = rmsValueY;
            }
            if (meterComponent == 2) {
                displayCenter = rmsValueZ;
                targetCenter = rmsValueZ;
            }
            if (meterComponent == 3) {
                displayCenter = rmsValueTotal;
                targetCenter = rmsValueTotal;
            }
        }
    }

    /**
     * Updates all smoothed values and statistics from the latest incoming sensor samples.
     * The values are a weighted average of the stored 550 samples that lie
     * within the current smoothing window. The function also updates magnitude, axes,
     * RMS channels, their extremes and averages, and stores the result in the log buffers.
     *
     * @see #smoothSamples()
     */
    private void processSample() {
        // Same weighted average as smoothSamples, but results go to the smooth fields as well as
        // the rmsValue fields, and then feed the statistics and the log.
        long currentTime = System.currentTimeMillis();
        float sumX = 0f, sumY = 0f, sumZ = 0f;
        float rmsSumX = 0f, rmsSumY = 0f, rmsSumZ = 0f, rmsSumTotal = 0f;
        float totalWeight = 0f;

        // Compute weighted moving average (using times and histories)
        for (int i = 0; i < 550; i++) {
            long age = currentTime - sampleTimesMs[i];
            if (age < smoothWindowMs) {
                float weight = 1.0f - (float) age / smoothWindowMs;
                sumX += meanHistoryX[i] * weight;
                sumY += meanHistoryY[i] * weight;
                sumZ += meanHistoryZ[i] * weight;
                rmsSumX += rmsHistoryX[i] * weight;
                rmsSumY += rmsHistoryY[i] * weight;
                rmsSumZ += rmsHistoryZ[i] * weight;
                rmsSumTotal += rmsHistoryTotal[i] * weight;
                totalWeight += weight;
            }
        }

        // The smoothed value and the displayed average get the same number for each RMS
        // channel.
        if (totalWeight > 0) {
            smoothX = sumX / totalWeight;
            smoothY = sumY / totalWeight;
            smoothZ = sumZ / totalWeight;
            smoothRmsX = rmsSumX / totalWeight;
            rmsValueX = rmsSumX / totalWeight;
            smoothRmsY = rmsSumY / totalWeight;
            rmsValueY = rmsSumY / totalWeight;
            smoothRmsZ = rmsSumZ / totalWeight;
            rmsValueZ = rmsSumZ / totalWeight;
            smoothRmsTotal = rmsSumTotal / totalWeight;
            rmsValueTotal = rmsSumTotal / totalWeight;
        } else {
            // If no recent samples (all older than the window), use the last sample as a fallback
            int lastIndex = windowIndex - 1;
            if (lastIndex < 0) lastIndex += 550;
            smoothX = meanHistoryX[lastIndex];
            smoothY = meanHistoryY[lastIndex];
            smoothZ = meanHistoryZ[lastIndex];
            smoothRmsX = rmsHistoryX[lastIndex];
            rmsValueX = rmsHistoryX[lastIndex];
            smoothRmsY = rmsHistoryY[lastIndex];
            rmsValueY = rmsHistoryY[lastIndex];
            smoothRmsZ = rmsHistoryZ[lastIndex];
            rmsValueZ = rmsHistoryZ[lastIndex];
            smoothRmsTotal = rmsHistoryTotal[lastIndex];
            rmsValueTotal = rmsHistoryTotal[lastIndex];
        }

        // Compute magnitude of the smoothed vector
        smoothDc = dcValue = (float) Math.sqrt(smoothX * smoothX + smoothY * smoothY + smoothZ * smoothZ);


        // Consumes the one-shot flag just as smoothSamples does, recentering on the magnitude or
        // on the RMS channel chosen by meterComponent.
        if (displayAxisChanged) {
            displayAxisChanged = false;
            displayCenter = smoothDc;
            targetCenter = smoothDc;

            if (meterComponent == 0) {
                displayCenter = rmsValueX;
                targetCenter = rmsValueX;
            }
            if (meterComponent == 1) {
                displayCenter = rmsValueY;
                targetCenter = rmsValueY;
            }
            if (meterComponent == 2) {
                displayCenter = rmsValueZ;
                targetCenter = rmsValueZ;
            }
            if (meterComponent == 3) {
                displayCenter = rmsValueTotal;
                targetCenter = rmsValueTotal;
            }
        }

        // Update minimum/maximum and statistics for all displayed values
        sumMagnitude += smoothDc;
        runningSumX += smoothX;
        runningSumY += smoothY;
        runningSumZ += smoothZ;
        runningSumRmsX += smoothRmsX;
        runningSumRmsY += smoothRmsY;
        runningSumRmsZ += smoothRmsZ;
        runningSumRmsTotal += smoothRmsTotal;
        // Incremented before the divisions below, so they never divide by zero.
        statsSampleCount++;

        avgMagnitude = sumMagnitude / statsSampleCount;
        avgRmsTotal = runningSumRmsTotal / statsSampleCount;
        avgRmsX = runningSumRmsX / statsSampleCount;
        avgRmsY = runningSumRmsY / statsSampleCount;
        avgRmsZ = runningSumRmsZ / statsSampleCount;
        // Extremes follow the smoothed values, not raw readings.
        if (smoothDc > dcMax) dcMax = smoothDc;
        if (smoothDc < dcMin) dcMin = smoothDc;
        if (smoothRmsTotal > maxRmsTotal) maxRmsTotal = smoothRmsTotal;
        if (smoothRmsTotal < minRmsTotal) minRmsTotal = smoothRmsTotal;
        if (smoothRmsX > maxRmsX) maxRmsX = smoothRmsX;
        if (smoothRmsX < minRmsX) minRmsX = smoothRmsX;
        if (smoothRmsY > maxRmsY) maxRmsY = smoothRmsY;
        if (smoothRmsY < minRmsY) minRmsY = smoothRmsY;
        if (smoothRmsZ > maxRmsZ) maxRmsZ = smoothRmsZ;
        if (smoothRmsZ < minRmsZ) minRmsZ = smoothRmsZ;

        // Wait until the log buffers are free
        while (logReadBusy) {
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
            }
        }
        // Set only after logReadBusy is seen clear, so a reader that checks logWriteBusy can wait until the log
        // writes below finish.
        logWriteBusy = true;
        // Elapsed time in seconds since start, excluding the paused duration
        logTimes[logIndex] =
                (System.currentTimeMillis() - startTimeMs - pausedDuration) * 0.001f;

        // Determine if we store this sample based on recording mode
        if (logMode == 0 || logMode == 1) {
            // Store every sample
            logMagnitude[logIndex] = smoothDc;
            logX[logIndex] = smoothX;
            logY[logIndex] = smoothY;
            logZ[logIndex] = smoothZ;
            logRmsX[logIndex] = smoothRmsX;
            logRmsY[logIndex] = smoothRmsY;
            logRmsZ[logIndex] = smoothRmsZ;
            logRmsTotal[logIndex] = smoothRmsTotal;
            // Wraps after slot 2199, so the newest 2200 entries are kept and older ones are
            // overwritten.
            if (logIndex >= 2199) {
                logIndex = 0;
            } else {
                logIndex++;
            }
            // Not capped, so a value above 2200 shows that the ring has wrapped.
            logCount++;
        } else if (logMode == 2) {
            // Store only the average of every decimationFactor samples.
            blockSumMagnitude += smoothDc;
            blockSumX += smoothX;
            blockSumY += smoothY;
            blockSumZ += smoothZ;
            blockSumRmsX += smoothRmsX;
            blockSumRmsY += smoothRmsY;
            blockSumRmsZ += smoothRmsZ;
            blockSumRmsTotal += smoothRmsTotal;
            decimationCount++;


            // With factor 4, magnitudes 10, 12, 14 and 16 produce one entry of 13.
            if (decimationCount >= decimationFactor) {
                // Compute decimation block averages:
                decimationCount = 0;
                logMagnitude[logIndex] = blockSumMagnitude / decimationFactor;
                logX[logIndex] = blockSumX / decimationFactor;
                logY[logIndex] = blockSumY / decimationFactor;
                logZ[logIndex] = blockSumZ / decimationFactor;
                logRmsX[logIndex] = blockSumRmsX / decimationFactor;
                logRmsY[logIndex] = blockSumRmsY / decimationFactor;
                logRmsZ[logIndex] = blockSumRmsZ / decimationFactor;
                logRmsTotal[logIndex] = blockSumRmsTotal / decimationFactor;

                // Reset block sums
                blockSumMagnitude = 0;
                blockSumX = 0;
                blockSumY = 0;
                blockSumZ = 0;
                blockSumRmsX = 0;
                blockSumRmsY = 0;
                blockSumRmsZ = 0;
                blockSumRmsTotal = 0;
                if (logIndex >= 2199) {
                    logIndex = 0;
                } else {
                    logIndex++;
                }
                logCount++;
            }
        }
        // Counts every call, including mode-2 calls that only add to a block.
        processedSampleCount++;
        // Cleared after all log writes so a waiting reader can proceed.
        logWriteBusy = false;
    }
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


	@Override
	public void onSensorChanged(SensorEvent event) {
		float rawX = event.values[0];
		float rawY = event.values[1];
		float rawZ = event.values[2];
		long ts = event.timestamp;

		// Estimate the Nyquist frequency from the mean event interval
		if (eventCount == 0L) {
			firstNanos = ts;
		}
		eventCount += 1L;
		if (eventCount > 10L) {
			// For example, 20 events spanning 0.19 s are 19 intervals: 1.9e8 / 19 * 1e-9 =
			// 0.01 s, giving 50 Hz.
			nyquistFrequency = 0.5F / ((float) (ts - firstNanos) / (eventCount - 1L) * 1e-09F);
		}
		
		// Map sensor axes to the display rotation
		float adjX, adjY;
		// Only 90, 180 and 270 rotate the axes; any other value, including 0, leaves them
		// unchanged, and z is never remapped.
		if (this.displayRotationDeg == 90) {
			adjX = -rawY;
			adjY = rawX;
		} else if (this.displayRotationDeg == 180) {
			adjX = -rawX;
			adjY = -rawY;
		} else if (this.displayRotationDeg == 270) {
			adjX = rawY;
			adjY = -rawX;
		} else {
			adjX = rawX;
			adjY = rawY;
		}
		
		// Handle reset trigger
		if (wasResumedAct) {
			// Restarts the block schedule at this event and drops partial integrals; sampleLength
			// keeps its current value.
			eventFieldX = adjX; prevEventFieldX = adjX;
			eventFieldY = adjY; prevEventFieldY = adjY;
			eventFieldZ = rawZ; prevEventFieldZ = rawZ;
			lastSampleTimestamp = ts;
			prevSampleTimeNanos = ts;
			integralZ = 0.0; integralY = 0.0; integralX = 0.0;
			nextBlockStart = ts;
			prevBlockTime = nextBlockStart;
			nextBlockStart += (long) sampleLength;
			wasResumedAct = false;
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
			
			meanHistoryX[windowIndex] = avgFieldX;
			meanHistoryY[windowIndex] = avgFieldY;
			meanHistoryZ[windowIndex] = avgFieldZ;
			rmsHistoryX[windowIndex] = rmsX2;
			rmsHistoryY[windowIndex] = rmsY2;
			rmsHistoryZ[windowIndex] = rmsZ2;
			rmsHistoryTotal[windowIndex] = totalRms;
			sampleTimesMs[windowIndex] = System.currentTimeMillis();
			windowIndex++;
			if (windowIndex >= 550) {
				windowIndex = 0;
			}
			
			// Initialize display window on first sample
			if (!windowStarted) {
				startTimeMillis = System.currentTimeMillis();
				windowStarted = true;
				displayAxisChanged = true;
				targetCenter = 0.0F;
				displayCenter = 0.0F;
				smoothDc = 0.0F;
				smoothRmsTotal = 0.0F;
			}
			
			// The next window closes on the first event more than 10 ms later, so how many samples
			// a window holds depends on event spacing.
			nextUpdateNanos = updatePeriodNs + ts;
			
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
			displayX = adjX - dcEstimateX;
			displayY = adjY - dcEstimateY;
			displayZ = rawZ - dcEstimateZ;
		} else {
			displayX = adjX;
			displayY = adjY;
			displayZ = rawZ;
		}
		
		// Update DC estimate slowly (always, for smooth transitions)
		dcEstimateX = dcEstimateX * 0.995F + adjX * 0.005F;
		dcEstimateY = dcEstimateY * 0.995F + adjY * 0.005F;
		dcEstimateZ = dcEstimateZ * 0.995F + rawZ * 0.005F;

		if (!frozen) {
			if (!blocksStarted) {
				firstTimestamp = ts;
				lastBlockTime = ts;
				lastEventTimestamp = ts;

				blocksStarted = true;
				// Start with full 20ms sample length
				sampleLength = blockPeriodNanos;

				eventFieldX = displayX; prevEventFieldX = displayX;
				eventFieldY = displayY; prevEventFieldY = displayY;
				eventFieldZ = displayZ; prevEventFieldZ = displayZ;

				lastSampleTimestamp = ts;
				prevSampleTimeNanos = ts;

				// Reset integrals
				integralZ = 0.0; integralY = 0.0; integralX = 0.0;

				// Start block 1 immediately
				nextBlockStart = firstTimestamp;
				prevBlockTime = nextBlockStart;
				nextBlockStart += (long) sampleLength;

				historySampleCount = 0L;
				fftFillCount = 0L;
			}

			long eventInterval = ts - lastSampleTimestamp;
			// If a block boundary passed after the previous event, integrate only from that
			// boundary, because the part before it was already credited to the new block through
			// e2.
			long integrationInterval = (prevBlockTime > lastSampleTimestamp) ? (ts - prevBlockTime) : eventInterval;

			// accumulate the time integral of the field since the previous event
			float dtF = integrationInterval;
			double dx = displayX * dtF;
			double dy = displayY * dtF;
			double dz = dtF * displayZ;
			integralX += dx;
			integralY += dy;
			integralZ += dz;

			// nextBlockStart check
			if (ts >= nextBlockStart) {
				// Check if multiple blocks crossed (e.g., if sensor paused/lagged)
				int blocksCrossed = (int) Math.floor((ts - prevBlockTime) / sampleLength);

				if (blocksCrossed > 1) {
					// Multiple blocks crossed - emit the previous value at each block boundary
					sampleX = eventFieldX;
					sampleY = eventFieldY;
					sampleZ = eventFieldZ;
					sampleTime = nextBlockStart;
					recordSample();

					prevBlockTime = nextBlockStart;
					nextBlockStart += (long) sampleLength;

					// Emit additional blocks
					for (int i = 1; i < blocksCrossed; i++) {
						sampleX = eventFieldX;
						sampleY = eventFieldY;
						sampleZ = eventFieldZ;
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
					integralX -= dx;
					integralY -= dy;
					integralZ -= dz;

					long e1 = nextBlockStart - lastSampleTimestamp;

					// account for e1 at current sample value
					integralX += displayX * e1;
					integralY += displayY * e1;
					integralZ += e1 * displayZ;

					// finalize averaged value for this block
					sampleX = (float) (integralX / (float) sampleLength);
					sampleY = (float) (integralY / (float) sampleLength);
					sampleZ = (float) (integralZ / (float) sampleLength);
					sampleTime = nextBlockStart;

					recordSample();

					prevBlockTime = nextBlockStart;
					sampleLength = blockPeriodNanos;
					nextBlockStart += (long) sampleLength;
				}

				// reset integrals then account for e2 under the new sample value
				integralZ = 0.0;
				integralY = 0.0;
				integralX = 0.0;

				long e2 = ts - prevBlockTime;
				integralX += displayX * e2;
				integralY += displayY * e2;
				integralZ += e2 * displayZ;

				lastBlockTime = ts;
			}

			// advance history
			prevEventFieldX = eventFieldX;
			prevEventFieldY = eventFieldY;
			prevEventFieldZ = eventFieldZ;
			prevSampleTimeNanos = lastSampleTimestamp;
			eventFieldX = displayX;
			eventFieldY = displayY;
			eventFieldZ = displayZ;
			lastSampleTimestamp = ts;
		} else {
			// While paused, shift all block timestamps by the elapsed time
			if (!blocksStarted) {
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
		blockRingX[blockRingIndex] = sampleX;
		blockRingY[blockRingIndex] = sampleY;
		blockRingZ[blockRingIndex] = sampleZ;
		blockRingIndex++;
		if (blockRingIndex >= 100) {
			blockRingIndex = 0;
		}
		
		// Optional weighted average over the last five blocks
		if (smoothing && historySampleCount > 4L) {
			sampleX = 0.0f;
			sampleY = 0.0f;
			sampleZ = 0.0f;
			int o = blockRingIndex;
			for (int i3 = 0; i3 < 5; i3++) {
				o--;
				if (o < 0) o = 99;
				sampleX += blockRingX[o] * (5 - i3);
				sampleY += blockRingY[o] * (5 - i3);
				sampleZ += blockRingZ[o] * (5 - i3);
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
		

		bxHistory[historyWriteIndex] = sampleX;
		byHistory[historyWriteIndex] = sampleY;
		bzHistory[historyWriteIndex] = sampleZ;
		totalHistory[historyWriteIndex] = magnitude;

		if (this.blocksStarted) {
			// Seconds since the first unpaused event, e.g. a boundary 1.5e9 ns after
			// firstTimestamp is stored as 1.5.
			float t = (sampleTime - firstTimestamp) * 1e-9f;
			historyTime[historyWriteIndex] = t;
		} else {
			historyTime[historyWriteIndex] = 0.0f;
		}

		// Advance storage pointer
		historyWriteIndex++;
		if (historyWriteIndex >= 10000) historyWriteIndex = 0;

		lastX = sampleX;
		lastY = sampleY;
		lastZ = sampleZ;
		lastMagnitude = magnitude;

		historySampleCount++;
		fftFillCount++;
	}
	
	private void startWorker() {
		drawThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// loadFrame goes to 1, 2 and 3 before each step, and resourcesLoaded is set only
				// after the last step returns; if a step throws, resourcesLoaded stays false.
				loadFrame++;
				layoutViews();
				loadFrame++;
				initPaints();
				loadFrame++;
				loadBitmaps();
				resourcesLoaded = true;
			}
		});
        drawThread.start();
	}
/*
 * Turns the screen size into the pixel positions, sizes and text sizes used by an AC magnetic
 * field meter screen, stored as fields of the activity. The only method shown, layoutViews, reads
 * screenWidth, screenHeight, density and showRawReadouts and writes every other layout
 * field, so those inputs must be set before it runs. It must run again whenever they change. Most
 * values build on earlier ones: first the fitted layout rectangle, then the upper and lower panels
 * inside it, then the tabs, graphs, meter, chart and info areas inside the panels. Numbers are
 * given as fractions of 960 by 1600 reference units, so a worked value in reference units scales
 * linearly to any screen.
 */


    // Computes positions and sizes of all screen elements from the screen size,
    // based on a 960x1600 reference layout placed below the ad banner.
    private void layoutViews() {
        // The banner height is kept at a 320:50 aspect ratio of the screen width; for a 1080 px
        // wide screen this is 1080 / 320 * 50 = 168.75.
        float bannerHeight = screenWidth / 320.0F * 50.0F;
        adTopOffset = 0.0F;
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
        shadowTextSize = layoutHeight / 1600.0F * 35.0F;
        midLabelY = layoutTop + layoutHeight / 1600.0F * 435.0F;
        messageCenterX = lowerPanelLeft + lowerPanelWidth * 0.5F;
        messageTextSize = layoutHeight / 1600.0F * 40.0F;
        messageLine1Y = lowerPanelTop + lowerPanelHeight * 0.3F;
        messageLine2Y = lowerPanelTop + lowerPanelHeight * 0.45F;
        // Width is truncated to whole pixels and reused as the height, so the two corner buttons
        // stay exactly square.
        settingsBtnWidth = (int) (layoutWidth / 960.0F * 100.0F);
        settingsBtnHeight = settingsBtnWidth;
        settingsBtnY = layoutTop + layoutHeight / 1600.0F * 70.0F;
        settingsBtnX = layoutLeft + layoutWidth / 960.0F * 104.0F;
        infoBtnWidth = (int) (layoutWidth / 960.0F * 100.0F);
        infoBtnHeight = infoBtnWidth;
        infoBtnY = layoutTop + layoutHeight / 1600.0F * 70.0F;
        infoBtnX = layoutLeft + layoutWidth / 960.0F * 758.0F;
        // The four mode buttons are 180 units wide at x = 120, 300, 480 and 660, so they sit edge
        // to edge from 120 to 840 on one row at y = 700.
        meterBtnWidth = (int) (layoutWidth / 960.0F * 180.0F);
        meterBtnHeight = (int) (layoutHeight / 1600.0F * 100.0F);
        meterBtnY = layoutTop + layoutHeight / 1600.0F * 700.0F;
        meterBtnX = layoutLeft + layoutWidth / 960.0F * 120.0F;
        rmsWidth = (int) (layoutWidth / 960.0F * 180.0F);
        rmsHeight = (int) (layoutHeight / 1600.0F * 100.0F);
        rmsBtnY = layoutTop + layoutHeight / 1600.0F * 700.0F;
        rmsBtnX = layoutLeft + layoutWidth / 960.0F * 300.0F;
        zeroBtnWidth = (int) (layoutWidth / 960.0F * 180.0F);
        zeroBtnHeight = (int) (layoutHeight / 1600.0F * 100.0F);
        zeroBtnY = layoutTop + layoutHeight / 1600.0F * 700.0F;
        zeroBtnX = layoutLeft + layoutWidth / 960.0F * 480.0F;
        pauseWidth = (int) (layoutWidth / 960.0F * 180.0F);
        pauseHeight = (int) (layoutHeight / 1600.0F * 100.0F);
        dcButtonY = layoutTop + layoutHeight / 1600.0F * 700.0F;
        dcButtonX = layoutLeft + layoutWidth / 960.0F * 660.0F;
        // Bottom buttons are 120 units wide in two touching pairs, 286 to 526 and 576 to 816, with
        // a 50 unit gap between the pairs.
        leftWidth = (int) (layoutWidth / 960.0F * 120.0F);
        leftHeight = (int) (layoutHeight / 1600.0F * 100.0F);
        freqDownY = layoutTop + layoutHeight / 1600.0F * 1408.0F;
        freqDownX = layoutLeft + layoutWidth / 960.0F * 286.0F;
        rightWidth = (int) (layoutWidth / 960.0F * 120.0F);
        rightHeight = (int) (layoutHeight / 1600.0F * 100.0F);
        freqUpY = layoutTop + layoutHeight / 1600.0F * 1408.0F;
        freqUpX = layoutLeft + layoutWidth / 960.0F * 406.0F;
        timeBtnWidth = (int) (layoutWidth / 960.0F * 120.0F);
        timeBtnHeight = (int) (layoutHeight / 1600.0F * 100.0F);
        timeBtnY = layoutTop + layoutHeight / 1600.0F * 1408.0F;
        timeBtnX = layoutLeft + layoutWidth / 960.0F * 576.0F;
        fftWidth = (int) (layoutWidth / 960.0F * 120.0F);
        fftHeight = (int) (layoutHeight / 1600.0F * 100.0F);
        fftBtnY = layoutTop + layoutHeight / 1600.0F * 1408.0F;
        fftBtnX = layoutLeft + layoutWidth / 960.0F * 696.0F;
        // Unlike the rest, the overlay is sized from the screen width only. It is a square half
        // the screen wide, centred horizontally, with its top 0.3 screen widths down, independent
        // of the fitted layout.
        splashLeft = screenWidth * 0.25F;
        splashWidth = screenWidth * 0.5F;
        splashTop = screenWidth * 0.3F;
        splashHeight = screenWidth * 0.5F;
        legendHeight = layoutHeight / 1600.0F * 32.0F;
        // The wave graph leaves four label text sizes on the left for value labels and 0.6 on the
        // right. In reference units it starts at 146 + 128 = 274 and is 670 - 147.2 = 522.8 wide.
        rmsPlotLeft = upperPanelLeft + legendHeight * 4.0F;
        rmsPlotWidth = upperPanelWidth - legendHeight * 4.6F;
        rmsPlotTop = upperPanelTop + upperPanelHeight * 0.22F;
        // The graph takes 70% of the panel height starting 22% down, so its bottom lies at 92% of
        // the panel.
        plotHeight = upperPanelHeight - upperPanelHeight * 0.3F;
        rmsPlotBottom = rmsPlotTop + plotHeight;
        rmsAxisTextSize = layoutHeight / 1600.0F * 34.0F;
        rmsAxisLabelRightX = rmsPlotLeft - upperPanelWidth * 0.01F;
        // Unselected tabs are shorter and start lower than the selected tab, so a selected tab
        // stands out above its row.
        barHeightRms = upperPanelHeight * 0.07F;
        traceToggleHeight = upperPanelHeight * 0.09F;
        barTopRms = upperPanelTop + upperPanelHeight * 0.02F;
        traceToggleY = upperPanelTop + upperPanelHeight * 0.0055F;
        barWidthRms = upperPanelWidth * 0.15F;
        traceToggleWidth = upperPanelWidth * 0.17F;
        labelYRms = upperPanelTop + upperPanelHeight * 0.076F;
        // Five tabs step by 19% of the panel width from a 3% margin. A tab's selected left is its
        // step position and its unselected left is 2% further right; tab 5 starts at 0.79 and
        // spans 0.81 to 0.96 when unselected.
        float upperTabSpacing = upperPanelWidth * 0.19F;
        float upperTab1X = upperPanelLeft + upperPanelWidth * 0.03F;
        rmsBxBarLeft = upperPanelWidth * 0.02F + upperTab1X;
        traceToggleXBx = upperTab1X;
        float upperTab2X = upperTab1X + upperTabSpacing;
        rmsByBarLeft = upperPanelWidth * 0.02F + upperTab2X;
        traceToggleXBy = upperTab2X;
        float upperTab3X = upperTab2X + upperTabSpacing;
        rmsBzBarLeft = upperPanelWidth * 0.02F + upperTab3X;
        traceToggleXBz = upperTab3X;
        float upperTab4X = upperTab3X + upperTabSpacing;
        rmsBAbsBarLeft = upperPanelWidth * 0.02F + upperTab4X;
        traceToggleXBAbs = upperTab4X;
        float upperTab5X = upperTab4X + upperTabSpacing;
        dcBAbsBarLeft = upperPanelWidth * 0.02F + upperTab5X;
        traceToggleXDcBAbs = upperTab5X;
        traceTogglePad = upperPanelHeight * 0.07F;
        // Tab text sizes are truncated to whole pixels, while positions stay fractional.
        labelSizeRms = (int) (upperPanelHeight * 0.061F);
        rmsBxLabelX = rmsBxBarLeft + barWidthRms * 0.5F;
        rmsByLabelX = rmsByBarLeft + barWidthRms * 0.5F;
        rmsBzLabelX = rmsBzBarLeft + barWidthRms * 0.5F;
        rmsBAbsLabelX = rmsBAbsBarLeft + barWidthRms * 0.5F;
        dcBAbsLabelX = dcBAbsBarLeft + barWidthRms * 0.5F;
        // Subtitle text is centred under each tab, so these reuse the tab centres computed just
        // above.
        rmsBxValueX = rmsBxLabelX;
        rmsByValueX = rmsByLabelX;
        rmsBzValueX = rmsBzLabelX;
        rmsBAbsValueX = rmsBAbsLabelX;
        dcBAbsValueX = dcBAbsLabelX;
        float upperTabSubY = upperPanelTop + upperPanelHeight * 0.158F;
        rmsBzValueY = upperTabSubY;
        rmsByValueY = upperTabSubY;
        rmsBxValueY = upperTabSubY;
        rmsBAbsValueY = upperTabSubY;
        dcBAbsValueY = upperTabSubY;
        valueTextSize = (int) (upperPanelHeight * 0.061F);
        graphLeft = lowerPanelLeft + lowerPanelWidth * 0.155F;
        graphOuterTop = lowerPanelTop + lowerPanelHeight * 0.13F;
        graphOuterHeight = lowerPanelHeight * 0.83F;
        graphWidth = lowerPanelWidth * 0.815F;
        // Chained assignment: graphTop and graphInnerTop always hold the same value, as do
        // graphHeight and graphInnerHeight.
        graphTop = graphInnerTop = lowerPanelTop + lowerPanelHeight * 0.2F;
        graphHeight = graphInnerHeight = lowerPanelHeight * 0.755F;
        barHeightTime = lowerPanelHeight * 0.07F;
        graphToggleHeight = lowerPanelHeight * 0.09F;
        barTopTime = lowerPanelTop + lowerPanelHeight * 0.015F;
        graphToggleY = lowerPanelTop + lowerPanelHeight * 0.005F;
        barWidthTime = lowerPanelWidth * 0.13F;
        graphToggleWidth = lowerPanelWidth * 0.15F;
        labelYTime = lowerPanelTop + lowerPanelHeight * 0.07F;
        // Four lower tabs step by 22.5% of the lower panel width from 14.2%. The fourth selected
        // tab spans 0.817 to 0.967 of the width.
        float lowerTabSpacing = lowerPanelWidth * 0.225F;
        float lowerTab1X = lowerPanelLeft + lowerPanelWidth * 0.142F;
        bxBarLeftTime = lowerPanelWidth * 0.02F + lowerTab1X;
        graphToggleXBx = lowerTab1X;
        float lowerTab2X = lowerTab1X + lowerTabSpacing;
        byBarLeftTime = lowerPanelWidth * 0.02F + lowerTab2X;
        graphToggleXBy = lowerTab2X;
        float lowerTab3X = lowerTab2X + lowerTabSpacing;
        bzBarLeftTime = lowerPanelWidth * 0.02F + lowerTab3X;
        graphToggleXBz = lowerTab3X;
        float lowerTab4X = lowerTab3X + lowerTabSpacing;
        bAbsBarLeftTime = lowerPanelWidth * 0.02F + lowerTab4X;
        graphToggleXBAbs = lowerTab4X;
        lowerTabIconSize = lowerPanelWidth * 0.07F;
        // Space for an icon beside the lower tab text is reserved only while showRawReadouts is
        // true; otherwise it is zero.
        if (showRawReadouts) {
            lowerTabIconSpace = lowerTabIconSize;
        } else {
            lowerTabIconSpace = 0.0F;
        }
        legendLabelTextSize = (int) (lowerPanelHeight * 0.055F);
        bxLabelXTime = bxBarLeftTime + barWidthTime * 0.5F;
        byLabelXTime = byBarLeftTime + barWidthTime * 0.5F;
        bzLabelXTime = bzBarLeftTime + barWidthTime * 0.5F;
        bAbsLabelXTime = bAbsBarLeftTime + barWidthTime * 0.5F;
        bxRawX = bxLabelXTime;
        byRawX = byLabelXTime;
        bzRawX = bzLabelXTime;
        bAbsRawX = bAbsLabelXTime;
        float lowerTabSubY = lowerPanelTop + lowerPanelHeight * 0.155F;
        bzRawY = lowerTabSubY;
        byRawY = lowerTabSubY;
        bxRawY = lowerTabSubY;
        bAbsRawY = lowerTabSubY;
        channelLabelSize = (int) (lowerPanelHeight * 0.055F);
        timeAxisTextSize = lowerPanelHeight * 0.045F;
        timeAxisLabelRight = graphLeft - lowerPanelWidth * 0.01F;
        graphUnitX = lowerPanelLeft + lowerPanelWidth * 0.92F;
        dialCenterX = layoutLeft + layoutWidth * 0.5F;
        // In reference units the needle pivot is at y = 750, below the meter box that runs from
        // 254 to 466.
        dialCenterY = (int) (layoutTop + layoutHeight * 0.46875F);
        gaugeTop = (int) (layoutTop + layoutHeight * 0.15875F);
        gaugeHeightOffset = (int) (layoutHeight * 0.1325F);
        gaugeLeftX = (int) (layoutLeft + layoutWidth * 0.1625F);
        meterWidth = (int) (layoutWidth * 0.675F);
        gaugeRadius = (int) (dialCenterY - (layoutTop + layoutHeight * 0.16F));
        meterBottom = (int) (layoutTop + layoutHeight * 0.425F);
        dialHeight = layoutHeight * 0.34F;
        needleBaseY = layoutTop + layoutHeight * 0.15625F;
        dialWidth = layoutWidth * 0.7125F;
        dialLeft = layoutLeft + layoutWidth * 0.14375F;
        readoutLineX = gaugeLeftX;
        readoutLineWidth = meterWidth;
        totalY = gaugeTop + bottomBarOuterHeight;
        readoutPressHeight = meterBottom - totalY;
        rangeRowX = gaugeLeftX;
        // The bottom scale bar sits 2 units below the meter box, at 254 + 212 + 2 = 468 reference
        // units, and is split into five equal segments of 648 / 5 = 129.6.
        bottomBarTop = gaugeTop + gaugeHeightOffset + layoutHeight * 0.00125F;
        bottomBarWidth = meterWidth;
        buttonWidth = bottomBarWidth / 5.0F;
        bottomBarHeight = layoutHeight * 0.0275F;
        // The outer frame extends 6 reference units above the bar and is 12 units taller, leaving
        // a 6 unit margin at the top and bottom.
        rangeRowY = bottomBarTop - layoutHeight * 0.00375F;
        bottomBarOuterHeight = bottomBarHeight + layoutHeight * 0.0075F;
        // Text baseline at 70% of the bar height, with a font 60% of the bar height, keeps labels
        // vertically inside the bar.
        buttonY = bottomBarTop + bottomBarHeight * 0.7F;
        readoutLineGap = bottomBarHeight * 0.6F;
        componentRowX = gaugeLeftX;
        // The top scale bar mirrors the bottom one and sits 46 reference units above the meter
        // top, at y = 208, with a height of 44.
        topBarTop = gaugeTop - layoutHeight * 0.02875F;
        topBarWidth = meterWidth;
        axisUnitWidth = topBarWidth / 5.0F;
        topBarHeight = layoutHeight * 0.0275F;
        componentRowY = topBarTop - layoutHeight * 0.00375F;
        componentRowHeight = topBarHeight + layoutHeight * 0.0075F;
        axisLabelY = topBarTop + topBarHeight * 0.7F;
        // These edges use fixed 2 and 3 pixel offsets, so unlike the rest they do not scale with
        // screen size.
        topBarBottomEdge = topBarTop + topBarHeight + 2.0F;
        barTop = topBarTop - 3.0F;
        // In reference units the needle radius is (int)(684 * 0.55) = 376 and the half width is
        // (int)(376 / 600 * 18) = 11, giving a width of 22.
        dialInnerWidth = (int) (dialWidth * 0.55F);
        dialTickLength = (int) (dialInnerWidth / 600.0F * 18.0F);
        needleWidth = dialTickLength * 2.0F;
        // Gap between the dial top and the needle tip when the needle stands upright: (int)(750 -
        // 250 - 376) = 124 reference units.
        dialInnerX = (int) (dialCenterY - needleBaseY - dialInnerWidth);
        // A new Matrix is made on every layout pass, so needleTransform stays null until layoutViews
        // has run once.
        needleTransform = new Matrix();
        hintTextSize = lowerPanelHeight * 0.08F;
        hintTextOffset = lowerPanelHeight * 0.054F;
        readoutCenterX = dialLeft + dialWidth * 0.5F;
        readoutValueY = layoutTop + layoutHeight * 0.35625F;
        readoutMinMaxY = layoutTop + layoutHeight * 0.3875F;
        readoutAverageY = layoutTop + layoutHeight * 0.41375F;
        dialNumberSize = dialHeight * 0.085F;
        dialLabelTextSize = (int) (layoutHeight * 0.03F);
        unitLabelX = dialLeft + dialWidth * 0.74F;
        unitLabelY = (int) (layoutTop + layoutHeight * 0.28125F);
        spectrumAxisTextSize = (int) (lowerPanelHeight * 0.045F);
        barHeight = lowerPanelHeight * 0.076F;
        legendSpacing = lowerPanelHeight * 0.22F;
        mainBarTop = lowerPanelTop + lowerPanelHeight * 0.02F;
        legendToggleY = lowerPanelTop + lowerPanelHeight * 0.005F;
        barWidth = lowerPanelWidth * 0.15F;
        legendOffset = lowerPanelWidth * 0.17F;
        labelY = lowerPanelTop + lowerPanelHeight * 0.074F;
        float optionTabSpacing = lowerPanelWidth * 0.18F;
        float optionTab1X = lowerPanelLeft + lowerPanelWidth * 0.03F;
        bxBarLeft = lowerPanelWidth * 0.02F + optionTab1X;
        legendToggleXBx = optionTab1X;
        float optionTab2X = optionTab1X + optionTabSpacing;
        byBarLeft = lowerPanelWidth * 0.02F + optionTab2X;
        legendToggleXBy = optionTab2X;
        float optionTab3X = optionTab2X + optionTabSpacing;
        bzBarLeft = lowerPanelWidth * 0.02F + optionTab3X;
        legendToggleXBz = optionTab3X;
        float optionTab4X = optionTab3X + optionTabSpacing;
        bAbsBarLeft = lowerPanelWidth * 0.02F + optionTab4X;
        legendToggleXBAbs = optionTab4X;
        // The fifth option tab is one step after the fourth plus the usual 2% inset, with a wider
        // 19% width, so it spans 0.77 to 0.96 of the lower panel width.
        avgBarLeft = optionTab4X + optionTabSpacing + lowerPanelWidth * 0.02F;
        legendToggleXAvg = avgBarLeft;
        avgBarWidth = lowerPanelWidth * 0.19F;
        optionTabTextSize = (int) (lowerPanelHeight * 0.055F);
        bxLabelX = bxBarLeft + barWidth * 0.5F;
        byLabelX = byBarLeft + barWidth * 0.5F;
        bzLabelX = bzBarLeft + barWidth * 0.5F;
        bAbsLabelX = bAbsBarLeft + barWidth * 0.5F;
        avgLabelX = avgBarLeft + avgBarWidth * 0.5F;
        bxPeakX = bxLabelX;
        byPeakX = byLabelX;
        bzPeakX = bzLabelX;
        bAbsPeakX = bAbsLabelX;
        peakHeadingX = avgLabelX;
        float optionTabSubY = lowerPanelTop + lowerPanelHeight * 0.158F;
        bzPeakFreqY = optionTabSubY;
        byPeakFreqY = optionTabSubY;
        bxPeakFreqY = optionTabSubY;
        bAbsPeakFreqY = optionTabSubY;
        peakFreqHeadingY = optionTabSubY;
        float optionTabSubLine2Y = lowerPanelTop + lowerPanelHeight * 0.218F;
        bzPeakValueY = optionTabSubLine2Y;
        byPeakValueY = optionTabSubLine2Y;
        bxPeakValueY = optionTabSubLine2Y;
        bAbsPeakValueY = optionTabSubLine2Y;
        peakValueHeadingY = optionTabSubLine2Y;
        optionTabSubTextSize = (int) (lowerPanelHeight * 0.055F);
        chartTextSize = (int) (lowerPanelHeight * 0.045F);
        // The chart leaves 5.5 text sizes for axis labels on the left and 1.5 on the right. In
        // reference units the text size is (int)24.66 = 24, plotLeft = 146 + 132 = 278 and
        // plotWidth = 146 + 670 - 278 - 36 = 502.
        plotLeft = (int) (lowerPanelLeft + chartTextSize * 5.5F);
        plotWidth = (int) (lowerPanelLeft + lowerPanelWidth - plotLeft - chartTextSize * 1.5F);
        plotTop = (int) (lowerPanelTop + lowerPanelHeight * 0.26F);
        // The chart begins 26% down the lower panel and stops 2.8 text sizes above its bottom:
        // (int)(1366 - 960 - 67.2) = 338.
        chartHeight = (int) (lowerPanelTop + lowerPanelHeight - plotTop - chartTextSize * 2.8F);
        plotBottom = plotTop + chartHeight;
        plotRight = plotLeft + plotWidth;
        // One point per whole pixel column plus one, so a 502 px chart gives 503 points. The cap
        // at 800 bounds the point count on wide screens; a 1000 px chart is limited to 800.
        fftLength = (int) plotWidth + 1;
        if (fftLength > 800) {
            fftLength = 800;
        }
        // Horizontal pixels per point: 502 / 503 is about 0.998, and with the 800 cap on a 1000 px
        // chart it is 1.25.
        chartPointSpacing = plotWidth / fftLength;
        chartTitleY = lowerPanelTop + legendHeight * 1.0F;
        // Markers are 8 density-independent pixels; at 480 dpi that is 480 / 160 * 8 = 24 px.
        markerFillTextSize = (int) (density / 160.0F * 8.0F);
        peakArrowStemLength = (int) (lowerPanelHeight * 0.035F);
        peakArrowHeadSize = peakArrowStemLength * 0.5F;
        // Logarithmic frequency axis spanning three decades
        decadeStep = plotWidth / (float) Math.log10(1000.0);
        // Shifts the first decade line right by the distance from log10(20) to the next whole
        // power of ten, 2 - 1.30103 = 0.69897 decades. The left edge therefore stands for 20 and
        // the axis runs to 20000; with 167.3 px per decade the line falls about 117 px right of
        // plotLeft.
        logOrigin = plotLeft + (float) (Math.ceil(Math.log10(20.0)) - Math.log10(20.0)) * decadeStep;
        // Each offset is log10(100 / v) for v = 20, 30, through 90. The ticks mark those values
        // below the first decade line, and logTickPositions[0] lands exactly on plotLeft.
        logTickPositions[0] = logOrigin - decadeStep * 0.69897F;
        logTickPositions[1] = logOrigin - decadeStep * 0.52287877F;
        logTickPositions[2] = logOrigin - decadeStep * 0.39794F;
        logTickPositions[3] = logOrigin - decadeStep * 0.30103F;
        logTickPositions[4] = logOrigin - decadeStep * 0.22184876F;
        logTickPositions[5] = logOrigin - decadeStep * 0.15490197F;
        logTickPositions[6] = logOrigin - decadeStep * 0.096910015F;
        logTickPositions[7] = logOrigin - decadeStep * 0.04575749F;
        labelSize = (int) (lowerPanelHeight * 0.045F);
        axisTickTextSize = (int) (lowerPanelHeight * 0.035F);
        textSizeLarge = (int) (lowerPanelHeight * 0.04F);
        // The info area is placed by fractions of the lower panel, with its title at 48% of the
        // panel height and text lines at 64.5% and 80%.
        progressCenterX = lowerPanelLeft + lowerPanelWidth * 0.19F;
        progressCenterY = lowerPanelTop + lowerPanelHeight * 0.62F;
        progressRingRadius = lowerPanelWidth * 0.14F;
        progressTextSize = lowerPanelHeight * 0.06F;
        progressTextX = lowerPanelLeft + lowerPanelWidth * 0.65F;
        infoTitleY = lowerPanelTop + lowerPanelHeight * 0.48F;
        infoLine1Y = lowerPanelTop + lowerPanelHeight * 0.645F;
        infoLine2Y = lowerPanelTop + lowerPanelHeight * 0.8F;
    }
/*
 * Builds every Paint and the one reusable Path that this activity keeps in fields for drawing, in
 * a single pass through initPaints. Text sizes come from the float size fields, and a few stroke
 * widths are scaled from density, so those fields must hold their final values before initPaints
 * runs. Each Paint is created once and keeps the values it was given; changing a size field later
 * has no effect until initPaints runs again and replaces every Paint. Colours repeat across
 * families: red, green, blue, yellow and orange appear as matching sets of text, bar, trace and
 * outline paints.
 */


	/**
	 * Allocates a new Paint for every field on each call, replacing earlier instances. Size fields
	 * are read now, not later, so call it only after they are computed.
	 */
	private void initPaints() {

		// An alpha of 110 out of 255 gives white at about 43% opacity.
		disabledArrowPaint = new Paint();
		disabledArrowPaint.setColor(Color.argb(110, 255, 255, 255));

		freqLabelPaint = new Paint();
		freqLabelPaint.setColor(Color.rgb(40, 39, 32));
		// FILL_AND_STROKE with a 1px stroke outlines each glyph on top of its fill, so this text
		// draws slightly heavier than plain FILL text of the same size.
		freqLabelPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		freqLabelPaint.setTextSize(footerTextSize);
		freqLabelPaint.setStrokeWidth(1f);

		// Starts empty; any shape built into the earlier Path is discarded with it.
		textPath = new Path();

		lightGreyShadow = new Paint();
		lightGreyShadow.setColor(Color.argb(180, 200, 200, 200));
		lightGreyShadow.setStyle(Paint.Style.FILL_AND_STROKE);
		lightGreyShadow.setTextSize(shadowTextSize);
		// Shadow with a blur radius of 2, shifted 2px right and 2px down, in mid grey under a
		// 180-alpha light grey fill.
		lightGreyShadow.setShadowLayer(2f, 2.0f, 2.0f, Color.rgb(100, 100, 100));

		creamShadow = new Paint();
		creamShadow.setColor(Color.rgb(200, 200, 175));
		creamShadow.setStyle(Paint.Style.FILL_AND_STROKE);
		creamShadow.setTextSize(shadowTextSize);
		// Uses the same shadow geometry as lightGreyShadow but a darker shadow colour, and shares
		// shadowTextSize as its text size.
		creamShadow.setShadowLayer(2f, 2.0f, 2.0f, Color.rgb(50, 50, 50));

		orangeStroke = new Paint();
		orangeStroke.setColor(Color.rgb(253, 184, 31));
		// STROKE style draws outlines only, so closed shapes drawn with this paint stay hollow.
		orangeStroke.setStyle(Paint.Style.STROKE);
		orangeStroke.setStrokeWidth(2f);

		warningPaint = new Paint();
		warningPaint.setColor(Color.rgb(180, 180, 180));
		warningPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		warningPaint.setTextSize(messageTextSize);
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

		rmsUnitPaint = new Paint();
		rmsUnitPaint.setColor(Color.rgb(226, 171, 68));
		rmsUnitPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		rmsUnitPaint.setTextSize(legendHeight);

		logGridPaint = new Paint();
		// Alpha 120 of 255 is about 47% opacity, so whatever lies underneath shows through these
		// grid lines.
		logGridPaint.setColor(Color.argb(120, 120, 180, 140));
		logGridPaint.setStrokeWidth(1f);
		logGridPaint.setStyle(Paint.Style.STROKE);

		greyBorderPaint = new Paint();
		greyBorderPaint.setColor(Color.rgb(140, 140, 140));
		greyBorderPaint.setStrokeWidth(1f);
		greyBorderPaint.setStyle(Paint.Style.STROKE);

		// Five 2px stroke paints in the recurring order red, green, blue, yellow and orange.
		rmsBxTracePaint = new Paint();
		rmsBxTracePaint.setColor(Color.rgb(255, 90, 90));
		rmsBxTracePaint.setStyle(Paint.Style.STROKE);
		rmsBxTracePaint.setStrokeWidth(2);

		rmsByTracePaint = new Paint();
		rmsByTracePaint.setColor(Color.rgb(90, 255, 90));
		rmsByTracePaint.setStyle(Paint.Style.STROKE);
		rmsByTracePaint.setStrokeWidth(2);

		rmsBzTracePaint = new Paint();
		rmsBzTracePaint.setColor(Color.rgb(90, 90, 255));
		rmsBzTracePaint.setStyle(Paint.Style.STROKE);
		rmsBzTracePaint.setStrokeWidth(2);

		rmsBAbsTracePaint = new Paint();
		rmsBAbsTracePaint.setColor(Color.rgb(255, 255, 90));
		rmsBAbsTracePaint.setStyle(Paint.Style.STROKE);
		rmsBAbsTracePaint.setStrokeWidth(2);

		dcBAbsTracePaint = new Paint();
		dcBAbsTracePaint.setColor(Color.rgb(255, 160, 90));
		dcBAbsTracePaint.setStyle(Paint.Style.STROKE);
		dcBAbsTracePaint.setStrokeWidth(2);

		rmsZeroLinePaint = new Paint();
		// No style is set, so the default FILL style applies; only the 1px width and the colour
		// are configured.
		rmsZeroLinePaint.setStrokeWidth(1);
		rmsZeroLinePaint.setColor(Color.rgb(235, 235, 235));

		rmsTickLabelPaint = new Paint();
		rmsTickLabelPaint.setStrokeWidth(1);
		rmsTickLabelPaint.setColor(Color.rgb(225, 225, 225));
		// The cast truncates before scaling. For example, rmsAxisTextSize 25.9 becomes 25 and
		// then 20.0.
		rmsTickLabelPaint.setTextSize(0.8f * (int) rmsAxisTextSize);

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
		// (int) labelSizeRms drops the fraction; for example, 14.7 becomes 14. All five label paints
		// share this size and centre their text on the given x.
		rmsBxLabelPaint.setTextSize((int) labelSizeRms);
		rmsBxLabelPaint.setTextAlign(Paint.Align.CENTER);

		rmsByLabelPaint = new Paint();
		rmsByLabelPaint.setStrokeWidth(1);
		rmsByLabelPaint.setColor(Color.rgb(100, 255, 100));
		rmsByLabelPaint.setTextSize((int) labelSizeRms);
		rmsByLabelPaint.setTextAlign(Paint.Align.CENTER);

		rmsBzLabelPaint = new Paint();
		rmsBzLabelPaint.setStrokeWidth(1);
		rmsBzLabelPaint.setColor(Color.rgb(100, 100, 255));
		rmsBzLabelPaint.setTextSize((int) labelSizeRms);
		rmsBzLabelPaint.setTextAlign(Paint.Align.CENTER);

		rmsBAbsLabelPaint = new Paint();
		rmsBAbsLabelPaint.setStrokeWidth(1);
		rmsBAbsLabelPaint.setColor(Color.rgb(255, 255, 100));
		rmsBAbsLabelPaint.setTextSize((int) labelSizeRms);
		rmsBAbsLabelPaint.setTextAlign(Paint.Align.CENTER);

		dcBAbsLabelPaint = new Paint();
		dcBAbsLabelPaint.setStrokeWidth(1);
		dcBAbsLabelPaint.setColor(Color.rgb(255, 190, 100));
		dcBAbsLabelPaint.setTextSize((int) labelSizeRms);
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
		dimRmsLabelPaint.setTextSize((int) labelSizeRms);
		dimRmsLabelPaint.setTextAlign(Paint.Align.CENTER);

		paintIdleValue = new Paint();
		paintIdleValue.setStrokeWidth(1);
		paintIdleValue.setColor(Color.rgb(100, 100, 100));
		// Sized from valueTextSize after truncation, like the paintValue paints that follow.
		paintIdleValue.setTextSize((int) valueTextSize);
		paintIdleValue.setTextAlign(Paint.Align.CENTER);

		paintPeakHeading = new Paint();
		paintPeakHeading.setStrokeWidth(1);
		paintPeakHeading.setColor(Color.rgb(100, 130, 130));
		// Here the product is truncated, not the field. For example, valueTextSize 31 gives 27.9,
		// which becomes 27.
		paintPeakHeading.setTextSize((int) (valueTextSize * 0.9f));
		paintPeakHeading.setTextAlign(Paint.Align.CENTER);

		// paintValueBx through paintValueDcBAbs reuse the red, green, blue, yellow and orange label
		// colours at the full valueTextSize size.
		paintValueBx = new Paint();
		paintValueBx.setStrokeWidth(1);
		paintValueBx.setColor(Color.rgb(255, 100, 100));
		paintValueBx.setTextSize((int) valueTextSize);
		paintValueBx.setTextAlign(Paint.Align.CENTER);

		paintValueBy = new Paint();
		paintValueBy.setStrokeWidth(1);
		paintValueBy.setColor(Color.rgb(100, 255, 100));
		paintValueBy.setTextSize((int) valueTextSize);
		paintValueBy.setTextAlign(Paint.Align.CENTER);

		paintValueBz = new Paint();
		paintValueBz.setStrokeWidth(1);
		paintValueBz.setColor(Color.rgb(100, 100, 255));
		paintValueBz.setTextSize((int) valueTextSize);
		paintValueBz.setTextAlign(Paint.Align.CENTER);

		paintValueBAbs = new Paint();
		paintValueBAbs.setStrokeWidth(1);
		paintValueBAbs.setColor(Color.rgb(255, 255, 100));
		paintValueBAbs.setTextSize((int) valueTextSize);
		paintValueBAbs.setTextAlign(Paint.Align.CENTER);

		paintValueDcBAbs = new Paint();
		paintValueDcBAbs.setStrokeWidth(1);
		paintValueDcBAbs.setColor(Color.rgb(255, 190, 100));
		paintValueDcBAbs.setTextSize((int) valueTextSize);
		paintValueDcBAbs.setTextAlign(Paint.Align.CENTER);

		unitPaint = new Paint();
		unitPaint.setStrokeWidth(1);
		unitPaint.setColor(Color.rgb(255, 255, 255));
		// Truncated timeAxisTextSize; footerLabelPaint at the end of the method takes the same size.
		unitPaint.setTextSize((int) timeAxisTextSize);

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

		dialNumberPaint = new Paint();
		dialNumberPaint.setColor(Color.argb(255, 0, 20, 0));
		// dialNumberPaint takes the full truncated dialNumberSize, dialNumberNarrowPaint 0.9 times it and
		// dialNumberNarrowestPaint 0.8 times it. For example, dialNumberSize 40.5 gives sizes 40, 36 and 32.
		dialNumberPaint.setTextSize((int) dialNumberSize);

		dialNumberNarrowPaint = new Paint();
		dialNumberNarrowPaint.setColor(Color.argb(255, 0, 20, 0));
		dialNumberNarrowPaint.setTextSize(0.9f * (int) dialNumberSize);
		// Text scale X of 0.8 squeezes each glyph to 80% of its normal width without changing its
		// height.
		dialNumberNarrowPaint.setTextScaleX(0.8f);

		dialNumberNarrowestPaint = new Paint();
		dialNumberNarrowestPaint.setColor(Color.argb(255, 0, 20, 0));
		dialNumberNarrowestPaint.setTextSize(0.8f * (int) dialNumberSize);
		// Narrower still, at 70% width, on top of the smaller 0.8 size.
		dialNumberNarrowestPaint.setTextScaleX(0.7f);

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

		dialUnitPaint = new Paint();
		dialUnitPaint.setColor(Color.argb(255, 0, 20, 0));
		// Truncated dialLabelTextSize.
		dialUnitPaint.setTextSize((int) dialLabelTextSize);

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
		normalButtonTextPaint = new Paint();
		normalButtonTextPaint.setColor(Color.rgb(200, 200, 200));
		normalButtonTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		normalButtonTextPaint.setTextSize(readoutLineGap);
		normalButtonTextPaint.setTextAlign(Paint.Align.CENTER);

		selectedButtonTextPaint = new Paint();
		selectedButtonTextPaint.setColor(Color.rgb(250, 250, 250));
		selectedButtonTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		selectedButtonTextPaint.setTextSize(readoutLineGap);
		selectedButtonTextPaint.setTextAlign(Paint.Align.CENTER);

		bluishOutline = new Paint();
		// A translucent (alpha 120) blue-grey 1px outline.
		bluishOutline.setColor(Color.argb(120, 120, 140, 200));
		bluishOutline.setStrokeWidth(1);
		bluishOutline.setStyle(Paint.Style.STROKE);

		greenMarkerFill = new Paint();
		// Alpha 200 is about 78% opacity. Both marker fills are sized by markerFillTextSize.
		greenMarkerFill.setColor(Color.argb(200, 130, 240, 20));
		greenMarkerFill.setStyle(Paint.Style.FILL_AND_STROKE);
		greenMarkerFill.setTextSize(markerFillTextSize);

		yellowMarkerFill = new Paint();
		yellowMarkerFill.setColor(Color.argb(200, 240, 210, 20));
		yellowMarkerFill.setStyle(Paint.Style.FILL_AND_STROKE);
		yellowMarkerFill.setTextSize(markerFillTextSize);

		slateFill = new Paint();
		slateFill.setColor(Color.rgb(120, 145, 175));
		slateFill.setStyle(Paint.Style.FILL_AND_STROKE);
		// slateFill, xTitlePaint and yLabelPaint take spectrumAxisTextSize; only yLabelPaint truncates it
		// first.
		slateFill.setTextSize(spectrumAxisTextSize);

		xTitlePaint = new Paint();
		xTitlePaint.setColor(Color.rgb(0, 210, 170));
		xTitlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		xTitlePaint.setTextSize(spectrumAxisTextSize);

		yLabelPaint = new Paint();
		yLabelPaint.setStrokeWidth(1);
		yLabelPaint.setColor(Color.rgb(160, 160, 160));
		yLabelPaint.setTextSize((int) spectrumAxisTextSize);

		legendPaint = new Paint();
		legendPaint.setColor(Color.rgb(0, 210, 170));
		legendPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		// 1.2 times spectrumAxisTextSize; for example, 20 becomes 24.
		legendPaint.setTextSize(spectrumAxisTextSize * 1.2f);

		brightTealStroke = new Paint();
		brightTealStroke.setColor(Color.rgb(0, 250, 200));
		brightTealStroke.setStrokeWidth(1);
		brightTealStroke.setStyle(Paint.Style.STROKE);

		// A 1px yellow outline paint.
		yellowOutlinePaint = new Paint();
		yellowOutlinePaint.setColor(Color.rgb(240, 240, 20));
		yellowOutlinePaint.setStrokeWidth(1);
		yellowOutlinePaint.setStyle(Paint.Style.STROKE);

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
		// Same grey as tickLabelPaint but sized from labelSize instead of peakArrowStemLength.
		tickPaintBold.setTextSize(labelSize);

		tickLabelPaint = new Paint();
		tickLabelPaint.setColor(Color.rgb(160, 160, 160));
		tickLabelPaint.setStrokeWidth(1);
		tickLabelPaint.setTextSize(peakArrowStemLength);

		// Each trace family is a triple: a darker 1px Dim paint, a 2px base paint and a lighter 2px
		// Avg paint. The Bx family is red, By green, Bz blue and |B| yellow.
		fftBxDimPaint = new Paint();
		fftBxDimPaint.setColor(Color.rgb(180, 60, 60));
		fftBxDimPaint.setStyle(Paint.Style.STROKE);
		fftBxDimPaint.setStrokeWidth(1);

		fftBxPaint = new Paint();
		fftBxPaint.setColor(Color.rgb(200, 70, 70));
		fftBxPaint.setStyle(Paint.Style.STROKE);
		fftBxPaint.setStrokeWidth(2);

		fftBxAvgPaint = new Paint();
		fftBxAvgPaint.setColor(Color.rgb(245, 120, 120));
		fftBxAvgPaint.setStyle(Paint.Style.STROKE);
		fftBxAvgPaint.setStrokeWidth(2);

		fftByDimPaint = new Paint();
		fftByDimPaint.setColor(Color.rgb(60, 180, 60));
		fftByDimPaint.setStyle(Paint.Style.STROKE);
		fftByDimPaint.setStrokeWidth(1);

		fftByPaint = new Paint();
		fftByPaint.setColor(Color.rgb(70, 200, 70));
		fftByPaint.setStyle(Paint.Style.STROKE);
		fftByPaint.setStrokeWidth(2);

		fftByAvgPaint = new Paint();
		fftByAvgPaint.setColor(Color.rgb(120, 245, 120));
		fftByAvgPaint.setStyle(Paint.Style.STROKE);
		fftByAvgPaint.setStrokeWidth(2);

		fftBzDimPaint = new Paint();
		fftBzDimPaint.setColor(Color.rgb(60, 60, 180));
		fftBzDimPaint.setStyle(Paint.Style.STROKE);
		fftBzDimPaint.setStrokeWidth(1);

		fftBzPaint = new Paint();
		fftBzPaint.setColor(Color.rgb(70, 70, 200));
		fftBzPaint.setStyle(Paint.Style.STROKE);
		fftBzPaint.setStrokeWidth(2);

		fftBzAvgPaint = new Paint();
		fftBzAvgPaint.setColor(Color.rgb(120, 120, 245));
		fftBzAvgPaint.setStyle(Paint.Style.STROKE);
		fftBzAvgPaint.setStrokeWidth(2);

		fftBAbsDimPaint = new Paint();
		fftBAbsDimPaint.setColor(Color.rgb(180, 180, 60));
		fftBAbsDimPaint.setStyle(Paint.Style.STROKE);
		fftBAbsDimPaint.setStrokeWidth(1);

		fftBAbsPaint = new Paint();
		fftBAbsPaint.setColor(Color.rgb(200, 200, 70));
		fftBAbsPaint.setStyle(Paint.Style.STROKE);
		fftBAbsPaint.setStrokeWidth(2);

		fftBAbsAvgPaint = new Paint();
		fftBAbsAvgPaint.setColor(Color.rgb(240, 240, 120));
		fftBAbsAvgPaint.setStyle(Paint.Style.STROKE);
		fftBAbsAvgPaint.setStrokeWidth(2);

		// A grey triple following the same 1px, 2px, 2px and dark-to-light pattern as the trace
		// families.
		fftAboveNyquistDimPaint = new Paint();
		fftAboveNyquistDimPaint.setColor(Color.rgb(120, 120, 120));
		fftAboveNyquistDimPaint.setStyle(Paint.Style.STROKE);
		fftAboveNyquistDimPaint.setStrokeWidth(1);

		fftAboveNyquistPaint = new Paint();
		fftAboveNyquistPaint.setColor(Color.rgb(160, 160, 160));
		fftAboveNyquistPaint.setStyle(Paint.Style.STROKE);
		fftAboveNyquistPaint.setStrokeWidth(2);

		fftAboveNyquistAvgPaint = new Paint();
		fftAboveNyquistAvgPaint.setColor(Color.rgb(190, 190, 190));
		fftAboveNyquistAvgPaint.setStyle(Paint.Style.STROKE);
		fftAboveNyquistAvgPaint.setStrokeWidth(2);

		arcPaint = new Paint();
		arcPaint.setColor(Color.argb(255, 50, 149, 200));
		// A fixed 3px width, unlike tickPaint, which scales with density.
		arcPaint.setStrokeWidth(3f);

		arcTrackPaint = new Paint();
		arcTrackPaint.setColor(Color.argb(255, 20, 40, 30));
		arcTrackPaint.setStrokeWidth(3f);

		collectTextPaint = new Paint();
		collectTextPaint.setStrokeWidth(1);
		collectTextPaint.setColor(Color.rgb(200, 200, 200));
		// Truncated progressTextSize; for example, 20.6 gives 20.
		collectTextPaint.setTextSize((int) (progressTextSize));
		collectTextPaint.setTextAlign(Paint.Align.CENTER);

		samplesPaint = new Paint();
		samplesPaint.setStrokeWidth(1);
		samplesPaint.setColor(Color.rgb(120, 150, 200));
		// The cast applies before the multiply. For example, progressTextSize 20.6 becomes 20 and then
		// 24.0; durationPaint gives 22.0 the same way.
		samplesPaint.setTextSize((int) progressTextSize * 1.2f);
		samplesPaint.setTextAlign(Paint.Align.CENTER);

		durationPaint = new Paint();
		durationPaint.setStrokeWidth(1);
		durationPaint.setColor(Color.rgb(120, 140, 140));
		durationPaint.setTextSize((int) progressTextSize * 1.1f);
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

		paintRawBx = new Paint();
		paintRawBx.setStrokeWidth(1);
		paintRawBx.setColor(Color.rgb(255, 100, 100));
		paintRawBx.setTextSize((int) (channelLabelSize));
		paintRawBx.setTextAlign(Paint.Align.CENTER);

		paintRawBy = new Paint();
		paintRawBy.setStrokeWidth(1);
		paintRawBy.setColor(Color.rgb(100, 255, 100));
		paintRawBy.setTextSize((int) (channelLabelSize));
		paintRawBy.setTextAlign(Paint.Align.CENTER);

		paintRawBz = new Paint();
		paintRawBz.setStrokeWidth(1);
		paintRawBz.setColor(Color.rgb(100, 100, 255));
		paintRawBz.setTextSize((int) (channelLabelSize));
		paintRawBz.setTextAlign(Paint.Align.CENTER);

		paintRawBAbs = new Paint();
		paintRawBAbs.setStrokeWidth(1);
		paintRawBAbs.setColor(Color.rgb(255, 255, 100));
		paintRawBAbs.setTextSize((int) (channelLabelSize));
		paintRawBAbs.setTextAlign(Paint.Align.CENTER);

		orangeTickText = new Paint();
		orangeTickText.setStrokeWidth(1);
		orangeTickText.setColor(Color.rgb(255, 190, 100));
		orangeTickText.setTextSize((int) (channelLabelSize));
		orangeTickText.setTextAlign(Paint.Align.CENTER);

		bxLabelPaint = new Paint();
		bxLabelPaint.setStrokeWidth(1);
		bxLabelPaint.setColor(Color.rgb(255, 100, 100));
		// This group of label paints shares the truncated legendLabelTextSize and repeats the red, green,
		// blue, yellow and orange colours, then adds light grey and near-black.
		bxLabelPaint.setTextSize((int) legendLabelTextSize);
		bxLabelPaint.setTextAlign(Paint.Align.CENTER);

		byLabelPaint = new Paint();
		byLabelPaint.setStrokeWidth(1);
		byLabelPaint.setColor(Color.rgb(100, 255, 100));
		byLabelPaint.setTextSize((int) legendLabelTextSize);
		byLabelPaint.setTextAlign(Paint.Align.CENTER);

		bzLabelPaint = new Paint();
		bzLabelPaint.setStrokeWidth(1);
		bzLabelPaint.setColor(Color.rgb(100, 100, 255));
		bzLabelPaint.setTextSize((int) legendLabelTextSize);
		bzLabelPaint.setTextAlign(Paint.Align.CENTER);

		bAbsLabelPaint = new Paint();
		bAbsLabelPaint.setStrokeWidth(1);
		bAbsLabelPaint.setColor(Color.rgb(255, 255, 100));
		bAbsLabelPaint.setTextSize((int) legendLabelTextSize);
		bAbsLabelPaint.setTextAlign(Paint.Align.CENTER);

		orangeTickTextBold = new Paint();
		orangeTickTextBold.setStrokeWidth(1);
		orangeTickTextBold.setColor(Color.rgb(255, 190, 100));
		orangeTickTextBold.setTextSize((int) legendLabelTextSize);
		orangeTickTextBold.setTextAlign(Paint.Align.CENTER);

		avgLabelPaint = new Paint();
		avgLabelPaint.setStrokeWidth(1);
		avgLabelPaint.setColor(Color.rgb(230, 230, 230));
		avgLabelPaint.setTextSize((int) legendLabelTextSize);
		avgLabelPaint.setTextAlign(Paint.Align.CENTER);

		dimLabelPaint = new Paint();
		dimLabelPaint.setStrokeWidth(1);
		dimLabelPaint.setColor(Color.rgb(20, 20, 20));
		dimLabelPaint.setTextSize((int) legendLabelTextSize);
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
		// Same colour and width as rmsZeroLinePaint.
		zeroLinePaint.setColor(Color.rgb(235, 235, 235));

		footerLabelPaint = new Paint();
		footerLabelPaint.setStrokeWidth(1);
		footerLabelPaint.setColor(Color.rgb(225, 225, 225));
		// Truncated timeAxisTextSize, the same size as unitPaint, in light grey instead of white.
		footerLabelPaint.setTextSize((int) (timeAxisTextSize));
	}
/*
 * Holds a sensor-meter screen's settings and drawing state, loads its bitmaps at precomputed
 * sizes, saves and restores the settings, and draws a progress ring while the first FFT's samples
 * are gathered. The instance fields are shared state: their initial values are the first-run
 * defaults that loadPreferences stores, and they are what savePreferences writes back. The size
 * fields must hold positive values before loadBitmaps runs, and loadPreferences must run before
 * savePreferences because only it assigns prefs. drawFftProgress needs canvas, the paints and the
 * cursor geometry assigned first, and reads freqIndex to turn sample counts into seconds.
 */


    // Loads and scales bitmaps
    public void loadBitmaps() {
        // The same options are used for every decode below.
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inScaled false the decoder keeps each resource at its own pixel size, and
        // inSampleSize 1 decodes at full resolution, so createScaledBitmap does the only resizing.
        options.inScaled = false;
        options.inSampleSize = 1;
        options.inTargetDensity = 320;
        // Load splash screen
        bmpSplash = BitmapFactory.decodeResource(getResources(), R.drawable.splash, options);
        // Each decoded bitmap is replaced at once by a filtered copy at the target size. A target
        // that truncates to 0 makes createScaledBitmap throw IllegalArgumentException.
        bmpSplash = Bitmap.createScaledBitmap(bmpSplash, (int) splashWidth,
                (int) splashHeight, true);
        // The counter is bumped after each bitmap is ready, so its value shows how far loading has
        // progressed.
        loadFrame++;
        // Raised right after the splash bitmap is assigned, while the remaining decodes are still
        // to come.
        showLogo = true;

        // Load background
        backgroundBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.background, options);
        backgroundBitmap = Bitmap.createScaledBitmap(backgroundBitmap,
                (int) layoutWidth, (int) layoutHeight, true);
        loadFrame++;

        // Load meter needle
        bmpNeedle = BitmapFactory.decodeResource(getResources(),
                R.drawable.needle, options);
        bmpNeedle = Bitmap.createScaledBitmap(bmpNeedle, (int) needleWidth,
                (int) dialHeight, true);
        loadFrame++;

        // Load some button bitmaps
        bmpSettings = BitmapFactory.decodeResource(getResources(),
                R.drawable.settings, options);
        bmpSettings = Bitmap.createScaledBitmap(bmpSettings, (int) settingsBtnWidth,
                (int) settingsBtnHeight, true);
        loadFrame++;

        // Highlighted settings bitmap, scaled to the same settingsBtnWidth by settingsBtnHeight box as the
        // plain one.
        bmpSettingsHl = BitmapFactory.decodeResource(getResources(),
                R.drawable.settings_hl, options);
        bmpSettingsHl = Bitmap.createScaledBitmap(bmpSettingsHl,
                (int) settingsBtnWidth, (int) settingsBtnHeight, true);
        loadFrame++;

        bmpInfo1 = BitmapFactory.decodeResource(getResources(),
                R.drawable.info1, options);
        bmpInfo1 = Bitmap.createScaledBitmap(bmpInfo1, (int) infoBtnWidth,
                (int) infoBtnHeight, true);
        loadFrame++;

        bmpInfo1Hl = BitmapFactory.decodeResource(getResources(),
                R.drawable.info1_hl, options);
        bmpInfo1Hl = Bitmap.createScaledBitmap(bmpInfo1Hl, (int) infoBtnWidth,
                (int) infoBtnHeight, true);
        loadFrame++;

        bmpMeter = BitmapFactory.decodeResource(getResources(),
                R.drawable.meter, options);
        bmpMeter = Bitmap.createScaledBitmap(bmpMeter, (int) meterBtnWidth,
                (int) meterBtnHeight, true);
        loadFrame++;

        bmpMeterHl = BitmapFactory
                .decodeResource(getResources(), R.drawable.meter_hl, options);
        bmpMeterHl = Bitmap.createScaledBitmap(bmpMeterHl, (int) meterBtnWidth,
                (int) meterBtnHeight, true);
        loadFrame++;

        bmpRms = BitmapFactory.decodeResource(getResources(),
                R.drawable.rms, options);
        bmpRms = Bitmap.createScaledBitmap(bmpRms, (int) rmsWidth,
                (int) rmsHeight, true);
        loadFrame++;

        bmpRmsHl = BitmapFactory.decodeResource(getResources(),
                R.drawable.rms_hl, options);
        bmpRmsHl = Bitmap.createScaledBitmap(bmpRmsHl, (int) rmsWidth,
                (int) rmsHeight, true);
        loadFrame++;

        // The zero, time and fft pairs take their sizes from zeroBtnWidth, timeBtnWidth and
        // fftWidth fields, each paired with its height.
        bmpZero = BitmapFactory
                .decodeResource(getResources(), R.drawable.zero, options);
        bmpZero = Bitmap.createScaledBitmap(bmpZero, (int) zeroBtnWidth,
                (int) zeroBtnHeight, true);
        loadFrame++;

        bmpZeroHl = BitmapFactory.decodeResource(getResources(),
                R.drawable.zero_hl, options);
        bmpZeroHl = Bitmap.createScaledBitmap(bmpZeroHl, (int) zeroBtnWidth,
                (int) zeroBtnHeight, true);
        loadFrame++;

        bmpPause = BitmapFactory.decodeResource(getResources(),
                R.drawable.pause, options);
        bmpPause = Bitmap.createScaledBitmap(bmpPause, (int) pauseWidth,
                (int) pauseHeight, true);
        loadFrame++;

        bmpPauseHl = BitmapFactory.decodeResource(getResources(),
                R.drawable.pause_hl, options);
        bmpPauseHl = Bitmap.createScaledBitmap(bmpPauseHl, (int) pauseWidth,
                (int) pauseHeight, true);
        loadFrame++;

        bmpLeft = BitmapFactory
                .decodeResource(getResources(), R.drawable.left, options);
        bmpLeft = Bitmap.createScaledBitmap(bmpLeft, (int) leftWidth,
                (int) leftHeight, true);
        loadFrame++;

        bmpLeftHl = BitmapFactory.decodeResource(getResources(),
                R.drawable.left_hl, options);
        bmpLeftHl = Bitmap.createScaledBitmap(bmpLeftHl, (int) leftWidth,
                (int) leftHeight, true);
        loadFrame++;

        bmpRight = BitmapFactory.decodeResource(getResources(),
                R.drawable.right, options);
        bmpRight = Bitmap.createScaledBitmap(bmpRight, (int) rightWidth,
                (int) rightHeight, true);
        loadFrame++;

        bmpRightHl = BitmapFactory.decodeResource(getResources(),
                R.drawable.right_hl, options);
        bmpRightHl = Bitmap.createScaledBitmap(bmpRightHl, (int) rightWidth,
                (int) rightHeight, true);
        loadFrame++;

        bmpTime = BitmapFactory
                .decodeResource(getResources(), R.drawable.time, options);
        bmpTime = Bitmap.createScaledBitmap(bmpTime, (int) timeBtnWidth,
                (int) timeBtnHeight, true);
        loadFrame++;

        bmpTimeHl = BitmapFactory.decodeResource(getResources(),
                R.drawable.time_hl, options);
        bmpTimeHl = Bitmap.createScaledBitmap(bmpTimeHl, (int) timeBtnWidth,
                (int) timeBtnHeight, true);
        loadFrame++;

        bmpFft = BitmapFactory
                .decodeResource(getResources(), R.drawable.fft, options);
        bmpFft = Bitmap.createScaledBitmap(bmpFft, (int) fftWidth,
                (int) fftHeight, true);
        loadFrame++;

        bmpFftHl = BitmapFactory
                .decodeResource(getResources(), R.drawable.fft_hl, options);
        bmpFftHl = Bitmap.createScaledBitmap(bmpFftHl, (int) fftWidth,
                (int) fftHeight, true);
        loadFrame++;
    }

    // Loads preferences; settings not yet saved are first stored with
    // their current default values
    private void loadPreferences() {
        // Opens the private preferences file "prefs" and keeps it in the field, which
        // savePreferences depends on.
        prefs = getSharedPreferences("prefs", MODE_PRIVATE);
        // Only keys missing from the file are queued here, so values saved earlier are never
        // overwritten by the field defaults.
        SharedPreferences.Editor editor = prefs.edit();

        // initialise preferences if they do not exist
        if (!prefs.contains("ACcoupling"))
            editor.putBoolean("ACcoupling", acCoupling);
        if (!prefs.contains("gaussUnits"))
            editor.putBoolean("gaussUnits", useGauss);

        if (!prefs.contains("drawX"))
            editor.putBoolean("drawX", bxTimeVisible);
        if (!prefs.contains("drawY"))
            editor.putBoolean("drawY", byTimeVisible);
        if (!prefs.contains("drawZ"))
            editor.putBoolean("drawZ", bzTimeVisible);
        if (!prefs.contains("drawR"))
            editor.putBoolean("drawR", bAbsTimeVisible);

        if (!prefs.contains("stayAwake"))
            editor.putBoolean("stayAwake", keepScreenOn);
        if (!prefs.contains("soundOn"))
            editor.putBoolean("soundOn", soundOn);
        if (!prefs.contains("TGautoscale"))
            editor.putBoolean("TGautoscale", autoscaleRmsGraph);
        if (!prefs.contains("Disp1LogScale"))
            editor.putBoolean("Disp1LogScale", logScale);
        if (!prefs.contains("drawXrms"))
            editor.putBoolean("drawXrms", drawXRms);
        if (!prefs.contains("drawYrms"))
            editor.putBoolean("drawYrms", drawYRms);
        if (!prefs.contains("drawZrms"))
            editor.putBoolean("drawZrms", drawZRms);
        if (!prefs.contains("drawRrms"))
            editor.putBoolean("drawRrms", drawRRms);
        if (!prefs.contains("drawDCB"))
            editor.putBoolean("drawDCB", dcBAbsVisible);
        if (!prefs.contains("TG_OctaveGraph_MinLogA"))
            editor.putFloat("TG_OctaveGraph_MinLogA", dataLogMin);
        if (!prefs.contains("TG_OctaveGraph_MaxLogA"))
            editor.putFloat("TG_OctaveGraph_MaxLogA", dataLogMax);
        if (!prefs.contains("YAxis_minA_top"))
            editor.putFloat("YAxis_minA_top", rmsDataMin);
        if (!prefs.contains("YAxis_maxA_top"))
            editor.putFloat("YAxis_maxA_top", rmsDataMax);
        if (!prefs.contains("YAxis_minA"))
            editor.putFloat("YAxis_minA", timeDataMin);
        if (!prefs.contains("YAxis_maxA"))
            editor.putFloat("YAxis_maxA", timeDataMax);
        // Integer settings are stored under key names that differ from their fields: meterRange
        // as "DialMode" and meterComponent as "DialUnit". savePreferences must use the same keys.
        if (!prefs.contains("DialMode"))
            editor.putInt("DialMode", meterRange);
        if (!prefs.contains("DialUnit"))
            editor.putInt("DialUnit", meterComponent);
        if (!prefs.contains("GaussintervalSpeed"))
            editor.putInt("GaussintervalSpeed", gaussIntervalSpeed);
        if (!prefs.contains("drawFFTX"))
            editor.putBoolean("drawFFTX", bxFftVisible);
        if (!prefs.contains("drawFFTY"))
            editor.putBoolean("drawFFTY", byFftVisible);
        if (!prefs.contains("drawFFTZ"))
            editor.putBoolean("drawFFTZ", bzFftVisible);
        if (!prefs.contains("drawFFTR"))
            editor.putBoolean("drawFFTR", bAbsFftVisible);
        if (!prefs.contains("autoscaleFFT"))
            editor.putBoolean("autoscaleFFT", autoscaleFft);
        if (!prefs.contains("drawFFTaverage"))
            editor.putBoolean("drawFFTaverage", avgVisible);
        if (!prefs.contains("FFTlogYaxis"))
            editor.putBoolean("FFTlogYaxis", fftLogYAxis);
        if (!prefs.contains("FFTlogXaxis"))
            editor.putBoolean("FFTlogXaxis", fftLogXAxis);
        if (!prefs.contains("FFTSpeed"))
            editor.putInt("FFTSpeed", fftSpeed);
        if (!prefs.contains("FFTsize"))
            editor.putInt("FFTsize", fftSize);
        if (!prefs.contains("FileCount"))
            editor.putInt("FileCount", fileCount);
        if (!prefs.contains("Speed"))
            editor.putInt("Speed", freqIndex);
        if (!prefs.contains("Smoothing"))
            editor.putBoolean("Smoothing", smoothing);
        // showRawReadouts is stored under "ShowAccValues".
        if (!prefs.contains("ShowAccValues"))
            editor.putBoolean("ShowAccValues", showRawReadouts);
        if (!prefs.contains("autoscale"))
            editor.putBoolean("autoscale", autoscaleTimeGraph);

        // commit writes synchronously, so the reads below see every default just queued.
        editor.commit();

        // Reads each setting back into its field. On first run these are the defaults just stored,
        // and later they are the saved values. A key holding a type other than the one requested
        // makes the getter throw ClassCastException.
        acCoupling = prefs.getBoolean("ACcoupling", acCoupling);
        useGauss = prefs.getBoolean("gaussUnits", useGauss);
        bxTimeVisible = prefs.getBoolean("drawX", bxTimeVisible);
        byTimeVisible = prefs.getBoolean("drawY", byTimeVisible);
        bzTimeVisible = prefs.getBoolean("drawZ", bzTimeVisible);
        bAbsTimeVisible = prefs.getBoolean("drawR", bAbsTimeVisible);
        keepScreenOn = prefs.getBoolean("stayAwake", keepScreenOn);
        soundOn = prefs.getBoolean("soundOn", soundOn);
        autoscaleRmsGraph = prefs.getBoolean("TGautoscale", autoscaleRmsGraph);
        logScale = prefs.getBoolean("Disp1LogScale", logScale);
        drawXRms = prefs.getBoolean("drawXrms", drawXRms);
        drawYRms = prefs.getBoolean("drawYrms", drawYRms);
        drawZRms = prefs.getBoolean("drawZrms", drawZRms);
        drawRRms = prefs.getBoolean("drawRrms", drawRRms);
        dcBAbsVisible = prefs.getBoolean("drawDCB", dcBAbsVisible);
        dataLogMin = prefs.getFloat("TG_OctaveGraph_MinLogA", dataLogMin);
        dataLogMax = prefs.getFloat("TG_OctaveGraph_MaxLogA", dataLogMax);
        rmsDataMin = prefs.getFloat("YAxis_minA_top", rmsDataMin);
        rmsDataMax = prefs.getFloat("YAxis_maxA_top", rmsDataMax);
        timeDataMin = prefs.getFloat("YAxis_minA", timeDataMin);
        timeDataMax = prefs.getFloat("YAxis_maxA", timeDataMax);
        meterRange = prefs.getInt("DialMode", meterRange);
        meterComponent = prefs.getInt("DialUnit", meterComponent);
        gaussIntervalSpeed = prefs.getInt("GaussintervalSpeed",
                gaussIntervalSpeed);
        bxFftVisible = prefs.getBoolean("drawFFTX", bxFftVisible);
        byFftVisible = prefs.getBoolean("drawFFTY", byFftVisible);
        bzFftVisible = prefs.getBoolean("drawFFTZ", bzFftVisible);
        bAbsFftVisible = prefs.getBoolean("drawFFTR", bAbsFftVisible);
        autoscaleFft = prefs.getBoolean("autoscaleFFT", autoscaleFft);
        avgVisible = prefs.getBoolean("drawFFTaverage", avgVisible);
        fftLogYAxis = prefs.getBoolean("FFTlogYaxis", fftLogYAxis);
        fftLogXAxis = prefs.getBoolean("FFTlogXaxis", fftLogXAxis);
        fftSpeed = prefs.getInt("FFTSpeed", fftSpeed);
        fftSize = prefs.getInt("FFTsize", fftSize);
        fileCount = prefs.getInt("FileCount", fileCount);
        // Whatever int is stored becomes the index into frequencyPeriods used by drawFftProgress.
        freqIndex = prefs.getInt("Speed", freqIndex);
        smoothing = prefs.getBoolean("Smoothing", smoothing);
        showRawReadouts = prefs.getBoolean("ShowAccValues", showRawReadouts);
        autoscaleTimeGraph = prefs.getBoolean("autoscale", autoscaleTimeGraph);
    }

    // Saves preferences
    private void savePreferences() {
        // prefs is assigned only in loadPreferences; calling this first throws
        // NullPointerException.
        SharedPreferences.Editor editor = prefs.edit();

        // Every key is written on each save, using the same key set that loadPreferences reads.
        editor.putBoolean("ACcoupling", acCoupling);
        editor.putBoolean("gaussUnits", useGauss);

        editor.putBoolean("drawX", bxTimeVisible);
        editor.putBoolean("drawY", byTimeVisible);
        editor.putBoolean("drawZ", bzTimeVisible);
        editor.putBoolean("drawR", bAbsTimeVisible);

        editor.putBoolean("stayAwake", keepScreenOn);
        editor.putBoolean("soundOn", soundOn);
        editor.putBoolean("TGautoscale", autoscaleRmsGraph);
        editor.putBoolean("Disp1LogScale", logScale);
        editor.putBoolean("drawXrms", drawXRms);
        editor.putBoolean("drawYrms", drawYRms);
        editor.putBoolean("drawZrms", drawZRms);
        editor.putBoolean("drawRrms", drawRRms);
        editor.putBoolean("drawDCB", dcBAbsVisible);
        editor.putFloat("TG_OctaveGraph_MinLogA", dataLogMin);
        editor.putFloat("TG_OctaveGraph_MaxLogA", dataLogMax);
        editor.putFloat("YAxis_minA_top", rmsDataMin);
        editor.putFloat("YAxis_maxA_top", rmsDataMax);
        editor.putFloat("YAxis_minA", timeDataMin);
        editor.putFloat("YAxis_maxA", timeDataMax);
        editor.putInt("DialMode", meterRange);
        editor.putInt("DialUnit", meterComponent);
        editor.putInt("GaussintervalSpeed", gaussIntervalSpeed);
        editor.putBoolean("drawFFTX", bxFftVisible);
        editor.putBoolean("drawFFTY", byFftVisible);
        editor.putBoolean("drawFFTZ", bzFftVisible);
        editor.putBoolean("drawFFTR", bAbsFftVisible);
        editor.putBoolean("autoscaleFFT", autoscaleFft);
        editor.putBoolean("drawFFTaverage", avgVisible);
        editor.putBoolean("FFTlogYaxis", fftLogYAxis);
        editor.putBoolean("FFTlogXaxis", fftLogXAxis);
        editor.putInt("FFTSpeed", fftSpeed);
        editor.putInt("FFTsize", fftSize);
        editor.putInt("FileCount", fileCount);
        editor.putInt("Speed", freqIndex);
        editor.putBoolean("Smoothing", smoothing);
        editor.putBoolean("ShowAccValues", showRawReadouts);
        editor.putBoolean("autoscale", autoscaleTimeGraph);
        // Synchronous write, so the file holds these values once the call returns.
        editor.commit();
    }

    // Draws progress arc during first FFT data collection period
    private void drawFftProgress(long samplesCollected, int fftLength) {

        String text;

        // ====== Draw collection progress animation ======
        float fullCircle = fftLength;
        // Converts progress to degrees: 128 of 512 samples gives 128 / 512 * 360 = 90. A zero
        // fftLength gives Infinity, clamped to 360, or NaN for 0 / 0, which fails every comparison
        // below, so neither loop draws anything.
        float partCircle = samplesCollected / fullCircle * 360;
        // Clamping keeps both loops inside one turn even when the sample count is negative or
        // above fftLength.
        if (partCircle < 0)
            partCircle = 0;
        if (partCircle > 360)
            partCircle = 360;
        // Draws the part not yet filled, one radial tick per degree from 360 down to just above
        // partCircle, reaching from 1.02 to 0.68 of the radius. At 90 degrees this draws the 270
        // ticks for 360 down to 91.
        for (float x = 360; x > partCircle; x -= 1) {
            // Subtracting 90 puts 0 degrees at the top: angle -90 has cos 0 and sin -1, which is
            // upward because canvas y grows downward. Rising angles therefore run clockwise on
            // screen.
            double angularRadX = (float) ((x - 90) / 180 * Math.PI);
            float x0 = (float) (progressRingRadius * Math.cos(angularRadX));
            float y0 = (float) (progressRingRadius * Math.sin(angularRadX));
            float x1 = 1.02f * x0;
            float y1 = 1.02f * y0;
            float x2 = 0.68f * x0;
            float y2 = 0.68f * y0;
            canvas.drawLine(progressCenterX + x1, progressCenterY + y1, progressCenterX + x2, progressCenterY
                    + y2, arcTrackPaint);
        }

        // Draws the filled part, one line per degree from 0 up to partCircle, each running from
        // the full radius in to 0.70 of it.
        for (float x = 0; x < partCircle; x += 1) {
            double angularRad = (float) ((x - 90) / 180 * Math.PI);
            float x0 = (float) (progressRingRadius * Math.cos(angularRad));
            float y0 = (float) (progressRingRadius * Math.sin(angularRad));
            float x1 = 0.70f * x0;
            float y1 = 0.70f * y0;
            // Alpha rises from 50 at 0 degrees toward 200 at 360; at 180 degrees it is 50 + 75 =
            // 125.
            int brightness = (int) (50 + 150 * x / 360);
            // Past 120 degrees of progress, the first (partCircle - 120) * 1.5 degrees use the
            // brighter ramp starting at 104. At 240 degrees this covers x below 180, with alpha
            // from 104 up to 178. Since x stays under 360, alpha stays at or below 254.
            if (partCircle > 120 && x < (partCircle - 120) * 1.5f)
                brightness = (int) (104 + 150 * x / 360);
            // arcPaint is shared state, so it keeps the alpha of the last line drawn after this
            // method returns.
            arcPaint.setAlpha(brightness);
            canvas.drawLine(progressCenterX + x0, progressCenterY + y0, progressCenterX + x1, progressCenterY
                    + y1, arcPaint);
        }

        text = "Collecting data for first FFT";
        canvas.drawText(text, progressTextX, infoTitleY, collectTextPaint);
        text = String.valueOf(samplesCollected) + " / "
                + String.valueOf(fftLength) + " samples";
        canvas.drawText(text, progressTextX, infoLine1Y, samplesPaint);
        // Converts the sample period from nanoseconds to seconds: freqIndex 7 gives 10000000 *
        // 1E-9 = 0.01 s.
        float period = frequencyPeriods[freqIndex] * 1E-9f;
        // Elapsed and total collection time, for example 128 and 512 samples at 0.01 s give "1.28
        // / 5.12 s". Locale.US fixes the decimal point whatever the device locale.
        text = String.format(Locale.US, "%.2f",
                (float) samplesCollected * period)
                + " / " + String.format(Locale.US, "%.2f", (float) fftLength * period)
                + " s";
        canvas.drawText(text, progressTextX, infoLine2Y, durationPaint);
    }
/*
 * Draws the graph overlays of a magnetic-field meter activity, and runs a SurfaceView redraw
 * thread. The inner GraphView starts and stops a thread that runs its own run method. The
 * activity's fields are shared by the drawing helpers: the current canvas, screen size, paints,
 * display flags and the per-axis readings. drawAxisReadout writes two formatted numbers under one
 * legend column. drawSavingScreen draws a progress ring while data is being saved. Both helpers
 * draw on whatever canvas is stored in the field, so it must be set before they are called.
 */


    /**
     * Holds its surface holder from construction on. start and stop switch the running flag and
     * create or join the thread, so stop expects an earlier start to have set thread.
     */
    public class GraphView extends SurfaceView implements Runnable {

        SurfaceHolder holder = getHolder();

        public GraphView(Context context) {
            super(context);
        }

        Thread thread = null;
        /**
         * stop clears this flag, and the thread created by start executes this view's run method.
         */
        volatile boolean running = false;

        public void stop() {
            running = false;
            try {
                // Blocks the caller until the drawing thread has finished.
                thread.join();
            } catch (InterruptedException e) {
                // If interrupted, the trace is printed and stop returns without waiting any
                // longer.
                e.printStackTrace();
            }
        }

        public void start() {
            running = true;
            // A new Thread is built on each start, because a Java Thread object cannot be started
            // twice.
            thread = new Thread(this);
            thread.start();
        }

    /**
     * SurfaceView whose Runnable body is the render loop; thread holds the thread that runs it and
     * holder gives the surface whose canvas is locked and posted each frame.
     */

        /**
         * Loop condition for run; once false, run returns at the top of its next iteration.
         */


        /**
         * Runs until running becomes false, drawing one frame per pass. Each pass times the frame,
         * then draws either the loading screen or the full meter display, always pairing a
         * successful lockCanvas with unlockCanvasAndPost so the surface is never left locked.
         */
        @Override
        public void run() {
            while (running) {
                // While the surface isn't ready the loop goes straight back round without sleeping
                // or drawing, so no canvas is locked on an invalid surface.
                if (!holder.getSurface().isValid()) {
                    continue;
                }

                frameTimeMs = System.currentTimeMillis();
                if ((frameTimeMs - lastFrameMs) < 10) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                    }
                    // Re-read after the sleep so frameDt includes the time slept and motion
                    // follows real elapsed time.
                    frameTimeMs = System.currentTimeMillis();
                }
                // Example: frames 20 ms apart give frameDt 0.02, so a needle speed of 160 degrees
                // per second moves it 3.2 degrees this frame. A very large gap only makes the
                // needle and scale snap to their targets, because every step is clamped at its
                // target.
                float frameDt = ((frameTimeMs - lastFrameMs) * 0.001f); // time (in secs) since the last frame

                // Loading screen: the paints are rebuilt on each pass and sized from the smaller
                // screen dimension, so text and spinner fit in either orientation.
                if (loading) {
                    // Create the paints that we use to draw the loading screen
                    Paint opaquePaint = new Paint();  // For the "Loading" text
                    opaquePaint.setColor(Color.argb(255, 250, 250, 250));
                    float scaledDim = screenWidth;
                    if (screenHeight < screenWidth) {
                        scaledDim = screenHeight;
                    } // Smaller screen dimension, used for scaling
                    opaquePaint.setTextSize(0.07f * scaledDim);
                    opaquePaint.setStrokeWidth(2f);
                    new Paint();
                    Paint transOpaqPaint = new Paint();  // For drawing the spinner
                    transOpaqPaint.setColor(Color.argb(255, 209, 149, 50));
                    transOpaqPaint.setStrokeWidth(5f);
                    Paint titlePaint = new Paint();  // For drawing the title
                    titlePaint.setColor(Color.argb(255, 220, 220, 220));
                    titlePaint.setTextSize(0.055f * scaledDim);
                    titlePaint.setStrokeWidth(1f);
                    titlePaint.setStyle(Paint.Style.FILL_AND_STROKE);

                    canvas = holder.lockCanvas();

                    if (canvas != null) {  // lockCanvas may return null
                        // Draw the black loading screen background
                        canvas.drawRGB(0, 0, 0);
                        if (showLogo) {
                            canvas.drawBitmap(bmpSplash, splashLeft, splashTop, null);
                        }
                        // Now draw the loading screen spinner arc (part)
                        float sweepAngle = (360.0f * loadFrame / loadSteps);
                        // The sweep is the smaller of two progress measures, loaded steps and
                        // elapsed time, capped at 360. Example: loadFrame 9 of 27 gives 120
                        // degrees and 400 ms of 800 gives 180, so 120 degrees are drawn; the
                        // circle closes only when both are complete.
                        float elapsedSweepAngle = (360.0f * (frameTimeMs - loadStartMs) / loadDurationMs);
                        if (elapsedSweepAngle < sweepAngle) {
                            sweepAngle = elapsedSweepAngle;
                        }
                        if (sweepAngle > 360) {
                            sweepAngle = 360;
                        }
                        // One radial line per degree, running from 70 to 100 percent of a radius
                        // of 0.2 times the smaller dimension and centred at half the width and 70
                        // percent of the height; subtracting 90 degrees starts the arc at the top
                        // and runs it clockwise on screen.
                        for (float i = 0; i < sweepAngle; i += 1) {
                            // Alpha rises from 50 at the start of the arc towards 200 at a full
                            // circle. Once the sweep passes 120 degrees, the first 1.5 times the
                            // excess degrees use a base of 104 instead, a brighter band growing
                            // from the start; a 200 degree sweep gives a band over the first 120
                            // degrees. The largest alpha, 104 plus 150, stays within 255.
                            int j = (int) (50 + 150 * (i / 360));
                            if ((sweepAngle > 120) && (i < 1.5 * (sweepAngle - 120))) {
                                j = (int) (104 + 150 * (i / 360));
                            }
                            transOpaqPaint.setAlpha(j); // vary transparency
                            double xx = 0.2f * scaledDim * Math.cos(Math.PI * ((i - 90) / 180));
                            float xx1 = (float) xx;
                            double yy = 0.2f * scaledDim * Math.sin(Math.PI * ((i - 90) / 180));
                            float yy1 = (float) yy;
                            canvas.drawLine((screenWidth * 0.5f) + xx1, screenHeight * 0.7f + yy1,
                                    (screenWidth * 0.5f) + 0.7f * xx1, screenHeight * 0.7f + 0.7f * yy1, transOpaqPaint);
                        }
                        // Both texts are centred by subtracting half their measured width from the
                        // horizontal centre.
                        float halfWidth = 0.5f * opaquePaint.measureText("Loading");
                        canvas.drawText("Loading", screenWidth * 0.5f - halfWidth, screenHeight
                                * 0.685f + (0.04f * scaledDim), opaquePaint);
                        halfWidth = 0.5f * titlePaint.measureText("AC Magnetic Field Meter");
                        canvas.drawText("AC Magnetic Field Meter", screenWidth * 0.5f - halfWidth,
                                0.1f * screenHeight + (0.04f * scaledDim), titlePaint);
                        // Both conditions must hold, so the loading screen stays up past
                        // loadDurationMs for as long as resourcesLoaded remains false.
                        if ((frameTimeMs - loadStartMs > loadDurationMs) && (resourcesLoaded)) {
                            loading = false; // Set flag to no longer be in loading mode
                        }
                        holder.unlockCanvasAndPost(canvas);
                    }
                } else {

                    // Meter display: the canvas is cleared to black, then the background and
                    // everything else are drawn over it in order, so later bitmaps such as the
                    // buttons sit on top of the graphs.
                    canvas = holder.lockCanvas();

                    if (canvas != null) {  // lockCanvas may return null
                        canvas.drawRGB(0, 0, 0); // Clear canvas to prevent ghosts
                        canvas.drawBitmap(backgroundBitmap, layoutLeft, layoutTop, null);

                        if (!frozen) {
                            // Example: 30 s after startTimeMs with 5 s spent paused gives 25.
                            elapsedSec = 0.001f * (System.currentTimeMillis() - startTimeMs - pausedDuration);
                        }

                        // upperPanelMode 0 draws the needle meter with its readouts; any other value
                        // draws the rms graph instead.
                        if ((upperPanelMode == 0)) {
                            // Pick the values of the selected component for the meter and readouts
                            float selectedValue = rmsValueTotal;
                            float selectedSmoothValue = smoothRmsTotal;
                            float selectedMin = minRmsTotal;
                            float selectedMax = maxRmsTotal;
                            float selectedAvg = avgRmsTotal;
                            if (meterComponent == 0) {
                                selectedValue = rmsValueX;  // Bx
                                selectedSmoothValue = smoothRmsX;
                                selectedMin = minRmsX;
                                selectedMax = maxRmsX;
                                selectedAvg = avgRmsX;
                            }
                            if (meterComponent == 1) {
                                selectedValue = rmsValueY;  // By
                                selectedSmoothValue = smoothRmsY;
                                selectedMin = minRmsY;
                                selectedMax = maxRmsY;
                                selectedAvg = avgRmsY;
                            }
                            if (meterComponent == 2) {
                                selectedValue = rmsValueZ;  // Bz
                                selectedSmoothValue = smoothRmsZ;
                                selectedMin = minRmsZ;
                                selectedMax = maxRmsZ;
                                selectedAvg = avgRmsZ;
                            }
                            if (meterComponent == 4) {
                                selectedValue = dcValue;  // DC field
                                selectedSmoothValue = smoothDc;
                                selectedMin = dcMin;
                                selectedMax = dcMax;
                                selectedAvg = avgMagnitude;
                            }

                            // Linear scale for levels 0 to 3. Each level is ten times coarser: the
                            // reading is rounded to 0.01, 0.1, 1 or 10 and the angle multiplier is
                            // 1000, 100, 10 or 1. One rounding step therefore always moves the
                            // needle 10 degrees.
                            if (meterRange < 4) {
                                // Upward shift: the reading rounded up, minus scaleSpan, becomes
                                // the new target, and the target is only ever raised here. Example
                                // at level 2 with scaleSpan 30 and target 30: a reading of 70
                                // exceeds 30 + 24, giving a new target of 70 - 30 = 40.
                                if ((selectedValue) > displayCenter + (0.8f * scaleSpan)) {
                                    // Value is above the displayed range: shift the range up
                                    float tempValue = 0;
                                    if (meterRange == 0) {
                                        tempValue = (float) (Math.ceil(100 * selectedValue) * 0.01f - scaleSpan);
                                    }
                                    if (meterRange == 1) {
                                        tempValue = (float) (Math.ceil(10 * selectedValue) * 0.1f - scaleSpan);
                                    }
                                    if (meterRange == 2) {
                                        tempValue = (float) (Math.ceil(1 * selectedValue) * 1f - scaleSpan);
                                    }
                                    if (meterRange == 3) {
                                        tempValue = (float) (Math.ceil(0.1f * selectedValue) * 10f - scaleSpan);
                                    }
                                    if (tempValue > targetCenter) {
                                        // Only increase the target range center
                                        targetCenter = tempValue;
                                    }
                                }
                                // Downward shift: the reading rounded down, plus scaleSpan, is
                                // taken as the target at once. Example at level 2 with scaleSpan
                                // 30 and centre 60: a reading of 5.6 is below 60 - 24, giving a
                                // new target of 5 + 30 = 35.
                                if ((selectedValue) < displayCenter - (0.8f * scaleSpan)) {
                                    // Value is below the displayed range: shift the range down
                                    float tempValue = 0;
                                    if (meterRange == 0) {
                                        tempValue = (float) (Math.floor(100 * selectedValue) * 0.01f + scaleSpan);
                                        targetCenter = tempValue;
                                    }
                                    if (meterRange == 1) {
                                        tempValue = (float) (Math.floor(10 * selectedValue) * 0.1f + scaleSpan);
                                        targetCenter = tempValue;
                                    }
                                    if (meterRange == 2) {
                                        tempValue = (float) (Math.floor(1 * selectedValue) * 1f + scaleSpan);
                                        targetCenter = tempValue;
                                    }
                                    if (meterRange == 3) {
                                        tempValue = (float) (Math.floor(0.1f * selectedValue) * 10f + scaleSpan);
                                        targetCenter = tempValue;
                                    }
                                    if (tempValue < targetCenter) {
                                        targetCenter = tempValue;
                                    }
                                }

                                // With scaleSpan 30, any target under 30 is raised to 30, so the
                                // lowest scale value is 0.
                                if (targetCenter - scaleSpan < 0) { // prevent negative scale values
                                    targetCenter = scaleSpan;
                                }

                                // The shown centre moves at twice the remaining distance per
                                // second, with a floor of 0.01, 0.1, 1 or 10 units per second by
                                // level, so it reaches the target in finite time. Example at level
                                // 2: moving from 30 towards 40 it travels 20 per second, 0.4 in a
                                // 20 ms frame.
                                if (targetCenter != displayCenter) {
                                    // Move the range center towards its target, with a minimum speed
                                    if (meterRange == 0) {
                                        scaleCenterSpeed = 2f * (targetCenter - displayCenter);
                                        if (Math.abs(scaleCenterSpeed) < 0.01) {
                                            scaleCenterSpeed = Math.signum(scaleCenterSpeed) * 0.01f;
                                        }
                                    }
                                    if (meterRange == 1) {
                                        scaleCenterSpeed = 2f * (targetCenter - displayCenter);
                                        if (Math.abs(scaleCenterSpeed) < 0.1) {
                                            scaleCenterSpeed = Math.signum(scaleCenterSpeed) * 0.1f;
                                        }
                                    }
                                    if (meterRange == 2) {
                                        scaleCenterSpeed = 2f * (targetCenter - displayCenter);
                                        if (Math.abs(scaleCenterSpeed) < 1) {
                                            scaleCenterSpeed = Math.signum(scaleCenterSpeed) * 1f;
                                        }
                                    }
                                    if (meterRange == 3) {
                                        scaleCenterSpeed = 2f * (targetCenter - displayCenter);
                                        if (Math.abs(scaleCenterSpeed) < 10) {
                                            scaleCenterSpeed = Math.signum(scaleCenterSpeed) * 10f;
                                        }
                                    }
                                    // The branch only chooses which overshoot check applies; the
                                    // step is added the same way in both.
                                    if (displayCenter < targetCenter) {
                                        displayCenter += (scaleCenterSpeed * frameDt);
                                        if (displayCenter > targetCenter) {  // step went too far
                                            displayCenter = targetCenter;
                                        }
                                    } else {
                                        displayCenter += (scaleCenterSpeed * frameDt);  // velocity is negative here
                                        if (displayCenter < targetCenter) {  // step went too far
                                            displayCenter = targetCenter;
                                        }
                                    }
                                }

                                // The angle is the distance from the shown centre times the level
                                // multiplier; example at level 1: a reading of 0.52 over a centre
                                // of 0.50 gives 2 degrees. Clamping to ±35 keeps the main needle
                                // on the dial.
                                if (meterRange == 0) {
                                    targetAngle = (selectedValue - displayCenter) * 1000;
                                }
                                if (meterRange == 1) {
                                    targetAngle = (selectedValue - displayCenter) * 100;
                                }
                                if (meterRange == 2) {
                                    targetAngle = (selectedValue - displayCenter) * 10;
                                }
                                if (meterRange == 3) {
                                    targetAngle = (selectedValue - displayCenter) * 1;
                                }
                                if (targetAngle > 35) {
                                    targetAngle = 35;
                                }
                                if (targetAngle < -35) {
                                    targetAngle = -35;
                                }
                                // Needle speed in degrees per second is 8 times the remaining
                                // angle, and at least 20. Example: going from 0 towards 20 it
                                // starts at 160 degrees per second; with 1 degree left it moves at
                                // 20, and the last step is clamped at the target rather than
                                // passing it.
                                if (targetAngle != needleAngle) {
                                    // Needle speed proportional to the remaining angle, with a minimum
                                    needleSpeed = 8f * (targetAngle - needleAngle);
                                    if (Math.abs(needleSpeed) < 20) {
                                        needleSpeed = Math.signum(needleSpeed) * 20f;
                                    }

                                    if (needleAngle < targetAngle) {
                                        needleAngle += (needleSpeed * frameDt);
                                        if (needleAngle > targetAngle) {
                                            needleAngle = targetAngle;
                                        }
                                    } else {
                                        needleAngle += (needleSpeed * frameDt);  // speed is negative here
                                        if (needleAngle < targetAngle) {  // step went too far
                                            needleAngle = targetAngle;
                                        }
                                    }
                                }
                                // The scale is drawn after the needle angles are updated but
                                // before any needle, so all needles are drawn over it.
                                drawScale();
                                // Needle for the min value
                                float extremeAngle = 0;
                                if (meterRange == 0) {
                                    extremeAngle = (selectedMin - displayCenter) * 1000;
                                }
                                if (meterRange == 1) {
                                    extremeAngle = (selectedMin - displayCenter) * 100;
                                }
                                if (meterRange == 2) {
                                    extremeAngle = (selectedMin - displayCenter) * 10;
                                }
                                if (meterRange == 3) {
                                    extremeAngle = (selectedMin - displayCenter) * 1;
                                }
                                if (Math.abs(extremeAngle) < 40) {
                                    // Rotate around the needle pivot, then shift to the dial position
                                    needleTransform.reset();
                                    // The rotation pivot is given in the needle bitmap's own
                                    // coordinates. The translation that follows then shifts the
                                    // bitmap so the pivot's x lands on dialCenterX. Translating first
                                    // would rotate around a different screen point.
                                    needleTransform.postRotate(extremeAngle, dialTickLength, dialInnerWidth + dialInnerX);
                                    needleTransform.postTranslate((dialCenterX - dialTickLength), needleBaseY);
                                    canvas.drawBitmap(bmpNeedle, needleTransform, needlePaint);
                                }
                                // Needle for the max value
                                if (meterRange == 0) {
                                    extremeAngle = (selectedMax - displayCenter) * 1000;
                                }
                                if (meterRange == 1) {
                                    extremeAngle = (selectedMax - displayCenter) * 100;
                                }
                                if (meterRange == 2) {
                                    extremeAngle = (selectedMax - displayCenter) * 10;
                                }
                                if (meterRange == 3) {
                                    extremeAngle = (selectedMax - displayCenter) * 1;
                                }
                                if (Math.abs(extremeAngle) < 40) {
                                    needleTransform.reset();
                                    needleTransform.postRotate(extremeAngle, dialTickLength, dialInnerWidth + dialInnerX);
                                    needleTransform.postTranslate((dialCenterX - dialTickLength), needleBaseY);
                                    canvas.drawBitmap(bmpNeedle, needleTransform, needlePaint);
                                }
                            } else {  // logarithmic scale

                                // Logarithmic scale, used for meterRange 4 and above. A zero
                                // reading skips log10, which would give negative infinity, and
                                // keeps the small logValue 0.0001.
                                logValue = 0.0001f;
                                if ((selectedValue) != 0) {  // avoid infinity
                                    if (useGauss) {
                                        logValue = (float) (Math.log10((selectedValue)));
                                    }
                                    if (!useGauss) {
                                        // In µTesla mode the reading is multiplied by 100 before
                                        // the log, the same factor the readout text uses, so the
                                        // log is taken of the displayed µTesla value.
                                        logValue = (float) (Math.log10((selectedValue) * 100f));
                                    }
                                }
                                // Each decade of the displayed value spans 13.2 degrees around
                                // logMin. Example in µTesla mode: 100 gives log 2 and 0
                                // degrees, 10 gives -13.2 degrees and 1000 gives 13.2 degrees.
                                targetAngle = (logValue - logMin) * 13.2f;
                                // Keep small values at the bottom of the scale
                                if (!useGauss && logValue < -1) {
                                    targetAngle = -35;
                                }
                                if (useGauss && logValue < -3) {
                                    targetAngle = -35;
                                }
                                if (targetAngle > 35) {
                                    targetAngle = 35;
                                }
                                if (targetAngle < -35) {
                                    targetAngle = -35;
                                }
                                // log10 of a negative reading gives NaN, and every comparison with
                                // NaN is false, so only this negated test catches it and parks the
                                // needle at -35.
                                if (!(targetAngle >= -35) || !(targetAngle <= 35)) {
                                    // NaN
                                    targetAngle = -35;
                                }

                                // Same stepping rule as on the linear scale: 8 times the remaining
                                // angle per second, and at least 20.
                                if (targetAngle != needleAngle) {
                                    // Needle speed proportional to the remaining angle, with a minimum
                                    needleSpeed = 8f * (targetAngle - needleAngle);
                                    if (Math.abs(needleSpeed) < 20) {
                                        needleSpeed = Math.signum(needleSpeed) * 20f;
                                    }

                                    if (needleAngle < targetAngle) {
                                        needleAngle += (needleSpeed * frameDt);
                                        if (needleAngle > targetAngle) {
                                            needleAngle = targetAngle;
                                        }
                                    } else {
                                        needleAngle += (needleSpeed * frameDt);  // speed is negative here
                                        if (needleAngle < targetAngle) {  // step went too far
                                            needleAngle = targetAngle;
                                        }
                                    }
                                }
                                drawLogScale();

                                // Needle for the min value
                                float tempValue = 0.0001f;
                                if ((dcMin) != 0) {
                                    if (useGauss) {
                                        tempValue = (float) (Math.log10(selectedMin));
                                    }
                                    if (!useGauss) {
                                        tempValue = (float) (Math.log10((selectedMin) * 100f));
                                    }
                                }
                                // The min needle uses the same log mapping and small-value
                                // cut-offs as the main needle and, like the linear extremes, is
                                // drawn only while within 40 degrees.
                                float logExtremeAngle = (tempValue - logMin) * 13.2f;
                                // Keep small values at the bottom of the scale
                                if (!useGauss && tempValue < -1) {
                                    logExtremeAngle = -35;
                                }
                                if (useGauss && tempValue < -3) {
                                    logExtremeAngle = -35;
                                }
                                if (Math.abs(logExtremeAngle) < 40) {
                                    // Rotate around the needle pivot, then shift to the dial position
                                    needleTransform.reset();
                                    needleTransform.postRotate(logExtremeAngle, dialTickLength, dialInnerWidth + dialInnerX);
                                    needleTransform.postTranslate((dialCenterX - dialTickLength), needleBaseY);
                                    canvas.drawBitmap(bmpNeedle, needleTransform, needlePaint);
                                }
                                // Needle for the max value
                                tempValue = 0.0001f;
                                if ((dcMax) != 0) {
                                    if (useGauss) {
                                        tempValue = (float) (Math.log10(selectedMax));
                                    }
                                    if (!useGauss) {
                                        tempValue = (float) (Math.log10((selectedMax) * 100f));
                                    }
                                }
                                // The max needle uses the same log mapping and small-value
                                // cut-offs.
                                logExtremeAngle = (tempValue - logMin) * 13.2f;
                                if (!useGauss && tempValue < -1) {
                                    logExtremeAngle = -35;
                                }
                                if (useGauss && tempValue < -3) {
                                    logExtremeAngle = -35;
                                }
                                if (Math.abs(logExtremeAngle) < 40) {
                                    needleTransform.reset();
                                    needleTransform.postRotate(logExtremeAngle, dialTickLength, dialInnerWidth + dialInnerX);
                                    needleTransform.postTranslate((dialCenterX - dialTickLength), needleBaseY);
                                    canvas.drawBitmap(bmpNeedle, needleTransform, needlePaint);
                                }
                            }
                            // Main needle
                            needleTransform.reset();
                            needleTransform.postRotate(needleAngle, dialTickLength, dialInnerWidth + dialInnerX);
                            needleTransform.postTranslate((dialCenterX - dialTickLength), needleBaseY);
                            canvas.drawBitmap(bmpNeedle, needleTransform, null);

                            // Draw a box frame for the main part of the meter
                            canvas.drawRect(gaugeLeftX, gaugeTop + gaugeHeightOffset, gaugeLeftX
                                    + meterWidth, meterBottom, framePaint);
                            // Upper part of the frame
                            canvas.drawRect(gaugeLeftX, topBarBottomEdge, gaugeLeftX + meterWidth, barTop, framePaint);
                            canvas.drawRect(gaugeLeftX, barTop, gaugeLeftX + 3, gaugeTop + gaugeHeightOffset,
                                    framePaint); // left side
                            canvas.drawRect(gaugeLeftX + meterWidth, barTop, gaugeLeftX + meterWidth - 3,
                                    gaugeTop + gaugeHeightOffset, framePaint); // right side

                            // Drawn after the frame rectangles, so these paint over the frame
                            // wherever they overlap.
                            drawRangeButtons();
                            drawComponentButtons();

                            // Write out the current readings
                            String readings;
                            // units begins with a space so it can follow a number directly.
                            String units = " ";
                            if (useGauss) {
                                units += "Gauss";
                            } else {
                                units += "\u00B5Tesla";
                            }
                            String label = "";

                            if (meterComponent == 0) {
                                label = "rms Bx = ";
                            }
                            if (meterComponent == 1) {
                                label = "rms By = ";
                            }
                            if (meterComponent == 2) {
                                label = "rms Bz = ";
                            }
                            if (meterComponent == 4) {
                                label = "dc B = ";
                            }

                            // Gauss values print with 4 decimals. µTesla values are multiplied by
                            // 100 and print with 2, so 0.0123 becomes "1.23". Locale.getDefault()
                            // makes the decimal separator follow the device settings.
                            if (useGauss) {
                                if (processedSampleCount > 0) {
                                    readings = label + String.format(Locale.getDefault(), "%.4f", selectedSmoothValue) + units;
                                } else {
                                    readings = label + "  " + units;
                                }

                            } else {
                                if (processedSampleCount > 0) {
                                    readings = label + String.format(Locale.getDefault(), "%.2f", selectedSmoothValue * 100) + units;
                                } else {
                                    readings = label + "  " + units;
                                }

                            }

                            // The half-width is measured with valuePaint for every component, and
                            // the text is drawn centred on readoutCenterX in that component's own
                            // paint.
                            float textLength = 0.5f * valuePaint.measureText(readings);

                            if (meterComponent == 0) {
                                canvas.drawText(readings, readoutCenterX - textLength, readoutValueY, xPaint);
                            }
                            if (meterComponent == 1) {
                                canvas.drawText(readings, readoutCenterX - textLength, readoutValueY, yPaint);
                            }
                            if (meterComponent == 2) {
                                canvas.drawText(readings, readoutCenterX - textLength, readoutValueY, zPaint);
                            }
                            // The total field is written in three pieces so "rms" appears as a
                            // smaller subscript after "B", lowered by 0.15 times hintTextSize. The
                            // pieces are placed end to end using widths measured with their own
                            // paints, and the whole group is centred on readoutCenterX.
                            if (meterComponent == 3) {
                                label = " = " + readings;
                                float bLetterWidth = valuePaint.measureText("B");
                                float rmsSubscriptWidth = rmsLabelPaint.measureText("rms");
                                textLength = 0.5f * (valuePaint.measureText(label) + rmsSubscriptWidth + bLetterWidth);
                                canvas.drawText("B", readoutCenterX - textLength, readoutValueY, valuePaint);
                                canvas.drawText("rms", readoutCenterX - textLength + bLetterWidth, readoutValueY
                                        + 0.15f * hintTextSize, rmsLabelPaint);
                                canvas.drawText(label, readoutCenterX - textLength + rmsSubscriptWidth
                                        + bLetterWidth, readoutValueY, valuePaint);
                                // Rebuilt as plain text for the readout copy, since the drawn
                                // version was split across two paints.
                                readings = "rms B" + label;
                            }
                            if (meterComponent == 4) {
                                canvas.drawText(readings, readoutCenterX - textLength, readoutValueY, dcPaint);
                            }
                            // readout collects this frame's three lines, separated by newlines.
                            readout = readings + "\n";

                            // Example: before any dc sample arrives dcMax is still -1, so the
                            // blank "Max = , Min =" line is drawn instead of the starting numbers.
                            if ((dcMax > -1) && (dcMin < 100000)) {
                                if (useGauss) {
                                    if (processedSampleCount > 0) {
                                        readings = "Max = " + String.format(Locale.getDefault(), "%.4f", selectedMax);
                                        readings += ",  Min = " + String.format(Locale.getDefault(), "%.4f", selectedMin) + units;
                                    } else {
                                        readings = "Max =   ,  Min =   " + units;
                                    }
                                } else {
                                    if (processedSampleCount > 0) {
                                        readings = "Max = " + String.format(Locale.getDefault(), "%.2f", selectedMax * 100f);
                                        readings += ",  Min = " + String.format(Locale.getDefault(), "%.2f", selectedMin * 100f) + units;
                                    } else {
                                        readings = "Max =   ,  Min =   " + units;
                                    }
                                }
                                textLength = 0.5f * timePaint.measureText(readings);
                                canvas.drawText(readings, readoutCenterX - textLength, readoutMinMaxY, timePaint);
                            } else {
                                readings = "Max =     " + units;
                                readings += ",  Min =     " + units;
                                textLength = 0.5f * timePaint.measureText(readings);
                                canvas.drawText(readings, readoutCenterX - textLength, readoutMinMaxY, timePaint);
                            }
                            readout = readout + readings + "\n";

                            // The average uses one more decimal than the current value in each
                            // unit: 5 for Gauss, 3 for µTesla.
                            if (useGauss) {
                                if (processedSampleCount > 0) {
                                    readings = "Average = " + String.format(Locale.getDefault(), "%.5f", selectedAvg) + units;
                                } else {
                                    readings = "Average =   " + units;
                                }
                            } else {
                                if (processedSampleCount > 0) {
                                    readings = "Average = " + String.format(Locale.getDefault(), "%.3f", selectedAvg * 100f) + units;
                                } else {
                                    readings = "Average =   " + units;
                                }
                            }

                            String elapsedText;
                            // Under 20 s the elapsed time shows one decimal, such as "7.2 s". From
                            // 20 s on it shows whole seconds rounded down, so 42.9 gives "42 s".
                            if (elapsedSec < 20) {
                                elapsedText = "  ( " + String.format(Locale.getDefault(), "%.1f", elapsedSec) + " s )";
                            } else {
                                elapsedText = "  ( " + String.valueOf((int) Math.floor(elapsedSec)) + " s )";
                            }
                            // The average and time strings use different paints, so the pair is
                            // centred on its combined width and the time starts at the measured
                            // end of the average text.
                            textLength = 0.5f * minMaxPaint.measureText(readings) + 0.5f * statsPaint.measureText(elapsedText);
                            float readingsWidth = minMaxPaint.measureText(readings);
                            canvas.drawText(readings, readoutCenterX - textLength, readoutAverageY, minMaxPaint);
                            canvas.drawText(elapsedText, readoutCenterX - textLength + readingsWidth, readoutAverageY, statsPaint);
                            readout = readout + readings + elapsedText;
                            // lastReadout is only replaced here, after all three lines are built
                            // and only in meter mode; in graph mode it keeps the last meter
                            // readout.
                            lastReadout = readout;
                        } else {
                            // Graph mode: the frame and labels are drawn before the five traces so
                            // the traces lie on top.
                            drawRmsGraph();
                            drawRmsBars();

                            drawSmoothed("X");
                            drawSmoothed("Y");
                            drawSmoothed("Z");
                            drawSmoothed("R");
                            drawSmoothed("D");
                        }
                        // Without a magnetometer, the warning text replaces the lower graph
                        // entirely.
                        if (!magnetometerFound) {
                            canvas.drawText("Magnetic Sensor not found", messageCenterX, messageLine1Y, warningPaint);
                            canvas.drawText("on this device!", messageCenterX, messageLine2Y, warningPaint);
                        } else if (lowerPanelMode == 0) {
                            // With lowerPanelMode 0 the time graph is drawn, with its traces only while
                            // showRawReadouts and the overlay on top. Any other mode calls
                            // drawSpectrumBars first, then draws the spectrum graph and its traces,
                            // including an extra "A" trace.
                            drawTimeGraph();
                            if (showRawReadouts) {
                                drawRaw("X");
                                drawRaw("Y");
                                drawRaw("Z");
                                drawRaw("R");
                            }
                            drawTimeBars();
                        } else {
                            drawSpectrumBars();
                            drawSpectrumGraph();
                            drawAxisReadout("X");
                            drawAxisReadout("Y");
                            drawAxisReadout("Z");
                            drawAxisReadout("R");
                            drawAxisReadout("A");
                        }

                        // Draw the buttons, highlighted while their flash is active
                        if (settingsFlash) {
                            canvas.drawBitmap(bmpSettingsHl, settingsBtnX, settingsBtnY, null);
                            if (System.currentTimeMillis() - settingsFlashStart > 1250) {
                                settingsFlash = false; // turn off the flash after 1250 ms
                            }
                        } else {
                            canvas.drawBitmap(bmpSettings, settingsBtnX, settingsBtnY, null);
                        }
                        if (infoFlash) {
                            canvas.drawBitmap(bmpInfo1Hl, infoBtnX, infoBtnY, null);
                            if (System.currentTimeMillis() - infoFlashStart > 1250) {
                                infoFlash = false; // turn off the flash after 1250 ms
                            }
                        } else {
                            canvas.drawBitmap(bmpInfo1, infoBtnX, infoBtnY, null);
                        }
                        if (zeroFlash) {
                            canvas.drawBitmap(bmpZeroHl, zeroBtnX, zeroBtnY, null);
                            if (System.currentTimeMillis() - zeroFlashStart > 250) {
                                zeroFlash = false; // turn off the flash after 250 ms
                            }
                        } else {
                            canvas.drawBitmap(bmpZero, zeroBtnX, zeroBtnY, null);
                        }
                        // The meter and rms buttons show which of the two views upperPanelMode
                        // selects; exactly one of them is highlighted.
                        if (upperPanelMode == 0) {
                            canvas.drawBitmap(bmpMeterHl, meterBtnX, meterBtnY, null);
                            canvas.drawBitmap(bmpRms, rmsBtnX, rmsBtnY, null);
                        } else {
                            canvas.drawBitmap(bmpMeter, meterBtnX, meterBtnY, null);
                            canvas.drawBitmap(bmpRmsHl, rmsBtnX, rmsBtnY, null);
                        }
                        if (frozen) {
                            canvas.drawBitmap(bmpPauseHl, dcButtonX, dcButtonY, null);
                        } else {
                            canvas.drawBitmap(bmpPause, dcButtonX, dcButtonY, null);
                        }
                        // When freqIndex is at 0 the left arrow is drawn with disabledArrowPaint, and
                        // at the last index the right arrow is, in both plain and flashing states;
                        // with 12 labels the ends are 0 and 11.
                        if (freqDownFlash) {
                            if (freqIndex > 0) {
                                canvas.drawBitmap(bmpLeftHl, freqDownX, freqDownY, null);
                            } else {
                                canvas.drawBitmap(bmpLeftHl, freqDownX, freqDownY, disabledArrowPaint);
                            }
                            if (System.currentTimeMillis() - downFreqFlashStart > 250) {
                                freqDownFlash = false; // turn off the flash after 250 ms
                            }
                        } else {
                            if (freqIndex > 0) {
                                canvas.drawBitmap(bmpLeft, freqDownX, freqDownY, null);
                            } else {
                                canvas.drawBitmap(bmpLeft, freqDownX, freqDownY, disabledArrowPaint);
                            }
                        }
                        if (freqUpFlash) {
                            if (freqIndex < freqLabels.length - 1) {
                                canvas.drawBitmap(bmpRightHl, freqUpX, freqUpY, null);
                            } else {
                                canvas.drawBitmap(bmpRightHl, freqUpX, freqUpY, disabledArrowPaint);
                            }
                            if (System.currentTimeMillis() - upFreqFlashStart > 250) {
                                freqUpFlash = false; // turn off the flash after 250 ms
                            }
                        } else {
                            if (freqIndex < freqLabels.length - 1) {
                                canvas.drawBitmap(bmpRight, freqUpX, freqUpY, null);
                            } else {
                                canvas.drawBitmap(bmpRight, freqUpX, freqUpY, disabledArrowPaint);
                            }
                        }
                        if (lowerPanelMode == 0) {
                            canvas.drawBitmap(bmpTimeHl, timeBtnX, timeBtnY, null);
                            canvas.drawBitmap(bmpFft, fftBtnX, fftBtnY, null);
                        } else {
                            canvas.drawBitmap(bmpTime, timeBtnX, timeBtnY, null);
                            canvas.drawBitmap(bmpFftHl, fftBtnX, fftBtnY, null);
                        }

                        // Current frequency label
                        String freqLabel = freqLabels[freqIndex];

                        float labelHalfWidth = 0.5f * freqLabelPaint.measureText(freqLabel);
                        canvas.drawText(freqLabel, footerTextX - labelHalfWidth, footerTextY, freqLabelPaint);

                        // Drawn after everything else, so it covers the display while
                        // saveInProgress is set.
                        if (saveInProgress) {
                            drawSavingScreen();
                        }

                        // Updated only on frames that drew the meter display; loading frames leave
                        // it unchanged.
                        lastFrameMs = frameTimeMs;

                        // Posting inside the null check matches every successful lock with exactly
                        // one unlock.
                        holder.unlockCanvasAndPost(canvas);
                    }
                }
            }
        }
	// ============================================================
	// SURFACE VIEW INNER CLASS
	// ============================================================


		/**
		 * Fetched once, when the view is built, from the SurfaceView's own getHolder().
		 */


		/**
		 * Draws one unsmoothed reading, chosen by coord (X, Y, Z or R), into its table row. coord
		 * is matched with ==, which compares references, so callers must pass these exact string
		 * literals. Any other value draws nothing.
		 */
		private void drawRaw(String coord) {
			String coordText = "";

			float coordValue = 0;

			if (coord == "X") {
				coordText = "X=";
				coordValue = lastX;
			}

			if (coord == "Y") {
				coordText = "Y=";
				coordValue = lastY;
			}

			if (coord == "Z") {
				coordText = "Z=";
				coordValue = lastZ;
			}

			if (coord == "R") {
				coordText = "R=";
				coordValue = lastMagnitude;
			}

			// With no samples yet, the text stays as the bare label, such as "X=". In gauss mode
			// the value is shown as is, with fewer decimals as it grows: 123.456 gives "123.5" and
			// 5.0 gives "5.000".
			if (historySampleCount > 0) {
				if (useGauss) {
					if (Math.abs(coordValue) >= 1000)
						coordText = String.valueOf((int) coordValue);
					else if (Math.abs(coordValue) >= 100)
						coordText = String.format("%.1f", coordValue);
					else if (Math.abs(coordValue) >= 10)
						coordText = String.format("%.2f", coordValue);
					else
						coordText = String.format("%.3f", coordValue);
				} else {
					// Outside gauss mode the value is multiplied by 100, and from 10000 up it is
					// divided by 1000 and given a " mT" suffix. For example, 2500 becomes 250000
					// and shows as "250.0 mT", 15 becomes 1500 and shows as "1500", and 3.2 shows
					// as "320.0".
					coordValue = coordValue * 100;
					if (Math.abs(coordValue) >= 1000000)
						coordText = String.valueOf((int) (float) (coordValue * 0.001)) + " mT";
					else if (Math.abs(coordValue) >= 100000)
						coordText = String.format("%.1f", (float) (coordValue * 0.001)) + " mT";
					else if (Math.abs(coordValue) >= 10000)
						coordText = String.format("%.2f", (float) (coordValue * 0.001)) + " mT";
					else if (Math.abs(coordValue) >= 1000)
						coordText = String.valueOf((int) coordValue);
					else
						coordText = String.format("%.1f", coordValue);
				}
			}
			// Each row uses its coloured paint while its visibility flag is set, and the shared
			// idle paint otherwise.
			if (coord == "X") {
				if (bxTimeVisible) canvas.drawText(coordText, bxLabelXTime, bxRawY, paintRawBx);
				else canvas.drawText(coordText, bxLabelXTime, bxRawY, paintIdleRaw);
			}
			if (coord == "Y") {
				if (byTimeVisible) canvas.drawText(coordText, byLabelXTime, byRawY, paintRawBy);
				else canvas.drawText(coordText, byLabelXTime, byRawY, paintIdleRaw);
			}
			if (coord == "Z") {
				if (bzTimeVisible) canvas.drawText(coordText, bzLabelXTime, bzRawY, paintRawBz);
				else canvas.drawText(coordText, bzLabelXTime, bzRawY, paintIdleRaw);
			}
			if (coord == "R") {
				if (bAbsTimeVisible) canvas.drawText(coordText, bAbsLabelXTime, bAbsRawY, paintRawBAbs);
				else canvas.drawText(coordText, bAbsLabelXTime, bAbsRawY, paintIdleRaw);
			}
		}

		/**
		 * Works like drawRaw but draws the smoothed axis values, with smoothRmsTotal for R and smoothDc
		 * for D (labelled "DCB="). It places them at the label positions and uses the highlight
		 * paints.
		 */
		private void drawSmoothed(String coord) {
			String coordText = "";
			float coordValue = 0;

			if (coord == "X") {
				coordText = "X=";
				coordValue = smoothRmsX;
			}

			if (coord == "Y") {
				coordText = "Y=";
				coordValue = smoothRmsY;
			}

			if (coord == "Z") {
				coordText = "Z=";
				coordValue = smoothRmsZ;
			}

			if (coord == "R") {
				coordText = "R=";
				coordValue = smoothRmsTotal;
			}

			if (coord == "D") {
				coordText = "DCB=";
				coordValue = smoothDc;
			}

			// Here the scaling comes before the sample-count check, but the text only matters once
			// historySampleCount is positive, so both helpers give the same text for the same number.
			if (!useGauss) coordValue = coordValue * 100;

			if (historySampleCount > 0) {
				if (useGauss) {
					if (Math.abs(coordValue) >= 1000)
						coordText = String.valueOf((int) coordValue);
					else if (Math.abs(coordValue) >= 100)
						coordText = String.format("%.1f", coordValue);
					else if (Math.abs(coordValue) >= 10)
						coordText = String.format("%.2f", coordValue);
					else
						coordText = String.format("%.3f", coordValue);
				} else {
					if (Math.abs(coordValue) >= 1000000)
						coordText = String.valueOf((int) (float) (coordValue * 0.001)) + " mT";
					else if (Math.abs(coordValue) >= 100000)
						coordText = String.format("%.1f", (float) (coordValue * 0.001)) + " mT";
					else if (Math.abs(coordValue) >= 10000)
						coordText = String.format("%.2f", (float) (coordValue * 0.001)) + " mT";
					else if (Math.abs(coordValue) >= 1000)
						coordText = String.valueOf((int) coordValue);
					else
						coordText = String.format("%.1f", coordValue);
				}
			}

			if (coord == "X") {
				if (drawXRms) canvas.drawText(coordText, rmsBxValueX, rmsBxValueY, paintValueBx);
				else canvas.drawText(coordText, rmsBxValueX, rmsBxValueY, paintIdleValue);
			}
			if (coord == "Y") {
				if (drawYRms) canvas.drawText(coordText, rmsByValueX, rmsByValueY, paintValueBy);
				else canvas.drawText(coordText, rmsByValueX, rmsByValueY, paintIdleValue);
			}
			if (coord == "Z") {
				if (drawZRms) canvas.drawText(coordText, rmsBzValueX, rmsBzValueY, paintValueBz);
				else canvas.drawText(coordText, rmsBzValueX, rmsBzValueY, paintIdleValue);
			}
			if (coord == "R") {
				if (drawRRms) canvas.drawText(coordText, rmsBAbsValueX, rmsBAbsValueY, paintValueBAbs);
				else canvas.drawText(coordText, rmsBAbsValueX, rmsBAbsValueY, paintIdleValue);
			}
			// The D readout has its own flag, dcBAbsVisible, instead of an RMS flag.
			if (coord == "D") {
				if (dcBAbsVisible) canvas.drawText(coordText, dcBAbsValueX, dcBAbsValueY, paintValueDcBAbs);
				else canvas.drawText(coordText, dcBAbsValueX, dcBAbsValueY, paintIdleValue);
			}
		}

    /**
     * SurfaceView that renders the activity's sample history into the activity's canvas field;
     * holder is the surface holder taken when the view is constructed.
     */


        private void drawTimeGraph() {
            // Snapshot the newest slot and the count once, so the autoscale pass and every trace
            // in this frame index from the same sample even if the fields move on meanwhile.
            int localWriteIndex = historyWriteIndex;
            long localSampleCount = historySampleCount;
            if (timeDrawEnabled) {
                // Raised while this frame is drawn and lowered at the end of the method, which is
                // reached whether or not drawing was enabled.
                timeGraphDrawing = true;
                // Landscape and portrait keep separate graph positions; copying the chosen pair
                // into graphTop and graphHeight lets the rest of the frame use one set of names.
                if (showRawReadouts) {
                    graphTop = graphInnerTop;
                    graphHeight = graphInnerHeight;
                    lowerTabIconSpace = lowerTabIconSize;
                } else {
                    graphTop = graphOuterTop;
                    graphHeight = graphOuterHeight;
                    lowerTabIconSpace = 0.0F;
                }
                float graphBottom = graphTop + graphHeight;
                float timeScale;
                float valuePanFraction;
                float timePanFraction;
                float valueScale;
                // With at most one sample there is nothing to zoom or pan, so all gesture factors
                // stay neutral.
                if (localSampleCount > 1L) {
                    if (timeTouchCount == 2) {
                        // Pinch: ratio of initial to current finger distance, with a minimum distance
                        float startDy = Math.abs(timeStart2Y - timeStart1Y);
                        // The 20-pixel floor keeps a pinch whose fingers start level from dividing
                        // by zero. Example: fingers 100 px apart vertically at start and 200 px
                        // now give valueScale 0.5, halving the drawn value range.
                        float clampedStartDy = startDy < 20.0F ? 20.0F : startDy;
                        float currentDy = Math.abs(timeTouch2Y - timeTouch1Y);
                        valueScale = clampedStartDy / (currentDy < 20.0F ? 20.0F : currentDy);
                        float startDx = Math.abs(timeStart2X - timeStart1X);
                        float clampedStartDx = startDx < 30.0F ? 30.0F : startDx;
                        float currentDx = Math.abs(timeTouch2X - timeTouch1X);
                        // Same for the horizontal spread with a 30-pixel floor. Example: a start
                        // gap of 10 px counts as 30, so spreading to 60 px gives timeScale 0.5 and
                        // 100 visible samples from a timeBaseWindow of 200.
                        timeScale = clampedStartDx / (!(currentDx < 30.0F) ? currentDx : 30.0F);
                    } else {
                        valueScale = 1.0F;
                        timeScale = 1.0F;
                    }
                    if (timeTouchCount == 1) {
                        // Drag: movement relative to the graph size
                        valuePanFraction = (timeTouch1Y - timeStart1Y) / graphHeight;
                        // Dragging up or left gives a positive fraction; dragging up by half the
                        // graph height gives 0.5, which later raises the centre of the drawn range
                        // by half its width.
                        timePanFraction = (timeTouch1X - timeStart1X) / graphWidth;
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
                timeVisibleSamples = (int) (timeBaseWindow * timeScale);
                if (timeVisibleSamples > 2000) {
                    timeVisibleSamples = 2000;
                }
                if (timeVisibleSamples < 10) {
                    timeVisibleSamples = 10;
                }
                if (frozen) {
                    // Example: timeBaseOffset 100, a drag of half the width and 200 visible samples
                    // give 100 + 100 = 200; with only 350 samples recorded it is pulled back to
                    // 150 so the window never reaches before the oldest sample, then kept inside
                    // the 10000 buffer and at least 0.
                    timeScrollOffset = timeBaseOffset + (int) (timePanFraction * timeVisibleSamples);
                    if (timeScrollOffset + timeVisibleSamples > localSampleCount) {
                        timeScrollOffset = (int) (localSampleCount - timeVisibleSamples);
                    }
                    if (timeScrollOffset + timeVisibleSamples > 10000) {
                        timeScrollOffset = 10000 - timeVisibleSamples;
                    }
                    if (timeScrollOffset < 0) {
                        timeScrollOffset = 0;
                    }
                } else {
                    // Unfrozen, the view always ends at the newest sample and any stored scroll is
                    // dropped.
                    timeScrollOffset = 0;
                    timeBaseOffset = 0;
                }
                // drawSamples is how many samples are actually plotted: timeVisibleSamples, reduced to
                // the recorded count while the buffer is still filling.
                int drawSamples = timeVisibleSamples;
                if (drawSamples > 10000) {
                    drawSamples = 10000;
                }
                if (localSampleCount < drawSamples) {
                    drawSamples = (int) localSampleCount;
                }
                // Spacing comes from timeVisibleSamples, not drawSamples, so a short recording is not
                // stretched: 1000 px over 200 samples is 5 px each, and 50 recorded samples span
                // only 250 px.
                float stepX = graphWidth / timeVisibleSamples;
                // Bottom edge of the plot; a value equal to minValue lands here and maxValue lands
                // at graphTop.
                float zeroY = graphTop + graphHeight;
                boolean localFrozen = frozen;
                if (localSampleCount > 0L && (bxTimeVisible || byTimeVisible || bzTimeVisible || bAbsTimeVisible)) {
                    if (autoscaleTimeGraph && !localFrozen) {
                        // Newest visible slot, wrapping below zero. Example: historyWriteIndex 3 and
                        // timeScrollOffset 10 give -8, which becomes 9992.
                        int idx = localWriteIndex - 1 - timeScrollOffset;
                        if (idx < 0) {
                            idx += 10000;
                        }
                        // Seed the range with a shown channel's value at that slot; each later
                        // shown channel overwrites the seed, and the loop below revisits this slot
                        // for every shown channel.
                        if (bxTimeVisible) {
                            timeDataMin = timeDataMax = bxHistory[idx];
                        }
                        if (byTimeVisible) {
                            timeDataMin = timeDataMax = byHistory[idx];
                        }
                        if (bzTimeVisible) {
                            timeDataMin = timeDataMax = bzHistory[idx];
                        }
                        if (bAbsTimeVisible) {
                            timeDataMin = timeDataMax = totalHistory[idx];
                        }
                        // Walk drawSamples slots back from the newest visible one, widening the
                        // range with every shown channel.
                        for (int n = 0; n < drawSamples; n++) {
                            if (bxTimeVisible) {
                                if (bxHistory[idx] < timeDataMin) {
                                    timeDataMin = bxHistory[idx];
                                }
                                if (bxHistory[idx] > timeDataMax) {
                                    timeDataMax = bxHistory[idx];
                                }
                            }
                            if (byTimeVisible) {
                                if (byHistory[idx] < timeDataMin) {
                                    timeDataMin = byHistory[idx];
                                }
                                if (byHistory[idx] > timeDataMax) {
                                    timeDataMax = byHistory[idx];
                                }
                            }
                            if (bzTimeVisible) {
                                if (bzHistory[idx] < timeDataMin) {
                                    timeDataMin = bzHistory[idx];
                                }
                                if (bzHistory[idx] > timeDataMax) {
                                    timeDataMax = bzHistory[idx];
                                }
                            }
                            if (bAbsTimeVisible) {
                                if (totalHistory[idx] < timeDataMin) {
                                    timeDataMin = totalHistory[idx];
                                }
                                if (totalHistory[idx] > timeDataMax) {
                                    timeDataMax = totalHistory[idx];
                                }
                            }
                            if (--idx < 0) {
                                idx += 10000;
                            }
                        }
                        // Force a range of at least 0.02 around its middle. Example: all samples
                        // at 0.5 give pad 0.01 and a range of 0.49 to 0.51.
                        if (timeDataMax - timeDataMin < 0.02) {
                            float pad = (0.02F - (timeDataMax - timeDataMin)) * 0.5F;
                            timeDataMin -= pad;
                            timeDataMax += pad;
                        }
                        if (timeDataMin < -20000.0F) {
                            timeDataMin = -20000.0F;
                        }
                        if (timeDataMax > 20000.0F) {
                            timeDataMax = 20000.0F;
                        }
                    }
                    // Zoom about the centre of the data range, then shift by the drag offset
                    float valuePan = (timeDataMax - timeDataMin) * valuePanFraction;
                    float centre = timeDataMin + (timeDataMax - timeDataMin) * 0.5F;
                    float shiftedCentre = valuePan + centre;
                    // Example: data 0 to 1, valueScale 2 and a pan fraction of 0.1 give centre
                    // 0.5, shifted centre 0.6 and a drawn range of -0.4 to 1.6.
                    minValue = shiftedCentre - (centre - timeDataMin) * valueScale;
                    maxValue = shiftedCentre + (timeDataMax - centre) * valueScale;
                    // If the zoomed range runs past a ±20000 limit, it slides back inside while
                    // keeping its zoomed width.
                    if (minValue < -20000.0F) {
                        minValue = -20000.0F;
                        maxValue = minValue + (timeDataMax - timeDataMin) * valueScale;
                    }
                    if (maxValue > 20000.0F) {
                        maxValue = 20000.0F;
                        minValue = maxValue - (timeDataMax - timeDataMin) * valueScale;
                    }
                    // A minimum drawn width of 0.02 keeps the range from collapsing to zero width
                    // when a pinch shrinks it.
                    if (maxValue - minValue < 0.02) {
                        float pad = (0.02F - (maxValue - minValue)) * 0.5F;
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
                if (bxTimeVisible || byTimeVisible || bzTimeVisible || bAbsTimeVisible) {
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
                        canvas.drawLine(xAxis, y, xGrid, y, darkGridPaint);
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
                        // Labels are right-aligned at timeAxisLabelRight by subtracting their measured
                        // width; the 0.2 text-size offset below lowers the text so it sits level
                        // with its grid line.
                        float labelX = timeAxisLabelRight - footerLabelPaint.measureText(labelStr);
                        if (tick < topLimit) {
                            canvas.drawText(labelStr, labelX, y + timeAxisTextSize * 0.2F, footerLabelPaint);
                        }
                    }
                    String unitLabel;
                    if (useGauss) {
                        unitLabel = "Gauss";
                    } else {
                        unitLabel = "\u00b5T";
                    }
                    float unitX = timeAxisLabelRight - unitPaint.measureText(unitLabel);
                    canvas.drawText(unitLabel, unitX, graphTop + timeAxisTextSize * 0.3F, unitPaint);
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
                        graphTop + graphHeight + 2.0F, greyBorderPaint);
                if (localSampleCount > 0L) {
                    // Each trace is drawn from the newest sample leftwards, clamped to the graph area
                    if (bxTimeVisible) {
                        float scaleFactor = graphHeight / (maxValue - minValue);
                        // The trace starts at the x of the newest plotted sample and steps left
                        // one stepX per older sample; when drawSamples equals timeVisibleSamples the
                        // newest point sits on the right edge.
                        float prevX = graphLeft + stepX * drawSamples;
                        int idx = localWriteIndex - 1 - timeScrollOffset;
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
                            canvas.drawLine(prevX, prevY, x, y, bxBarPaint);
                            n++;
                            prevX = x;
                            prevY = y;
                        }
                    }
                    // Same walk as the Bx trace, over byHistory with byBarPaint.
                    if (byTimeVisible) {
                        float scaleFactor = graphHeight / (maxValue - minValue);
                        float prevX = graphLeft + stepX * drawSamples;
                        int idx = localWriteIndex - 1 - timeScrollOffset;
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
                            canvas.drawLine(prevX, prevY, x, y, byBarPaint);
                            n++;
                            prevX = x;
                            prevY = y;
                        }
                    }
                    // Same walk again, over bzHistory with bzBarPaint.
                    if (bzTimeVisible) {
                        float scaleFactor = graphHeight / (maxValue - minValue);
                        float prevX = graphLeft + stepX * drawSamples;
                        int idx = localWriteIndex - 1 - timeScrollOffset;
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
                            canvas.drawLine(prevX, prevY, x, y, bzBarPaint);
                            n++;
                            prevX = x;
                            prevY = y;
                        }
                    }
                    // Same points as the other traces in a single loop: each pass keeps the last
                    // point as the start of the next segment and stops after drawSamples - 1
                    // segments.
                    if (bAbsTimeVisible) {
                        float scaleFactor = graphHeight / (maxValue - minValue);
                        float x = graphLeft + stepX * drawSamples;
                        int n = 1;
                        int idx = localWriteIndex - 1 - timeScrollOffset;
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
                            canvas.drawLine(prevX, prevY, x, y, bAbsBarPaint);
                            n++;
                        }
                    }
                }
            }
            timeGraphDrawing = false;
        }

	/**
	 * Surface view whose draw helpers paint the bar panels from the activity's shared geometry,
	 * paint and flag fields.
	 */

		
		/**
		 * Taken from the view when it is constructed, so it refers to this view's own drawing
		 * surface.
		 */

	
		// Bx, By, Bz, |B| and average bars with labels; dimmed when switched off
		private void drawSpectrumBars() {

			// Both branches draw the same rectangle and label at the same place; only the paint
			// differs, so toggling a flag cannot shift the bars.
			if (bxFftVisible == true) {
				
				canvas.drawRect(bxBarLeft, mainBarTop, bxBarLeft + barWidth, barTopTime + barHeight, bxBarPaint);
				canvas.drawText("Bx", bxLabelX, labelY, bxLabelPaint);
				
			} else {
				
				canvas.drawRect(bxBarLeft, mainBarTop, bxBarLeft + barWidth, barTopTime + barHeight, dimBarPaint);
				canvas.drawText("Bx", bxLabelX, labelY, dimLabelPaint);
				
			}
			
			if (byFftVisible == true) {
				
				canvas.drawRect(byBarLeft, mainBarTop, byBarLeft + barWidth, barTopTime + barHeight, byBarPaint);
				canvas.drawText("By", byLabelX, labelY, byLabelPaint);
				
			} else {
				
				canvas.drawRect(byBarLeft, mainBarTop, byBarLeft + barWidth, barTopTime + barHeight, dimBarPaint);
				canvas.drawText("By", byLabelX, labelY, dimLabelPaint);
				
			}
			
			if (bzFftVisible == true) {
				
				canvas.drawRect(bzBarLeft, mainBarTop, bzBarLeft + barWidth, barTopTime + barHeight, bzBarPaint);
				canvas.drawText("Bz", bzLabelX, labelY, bzLabelPaint);
				
			} else {

				canvas.drawRect(bzBarLeft, mainBarTop, bzBarLeft + barWidth, barTopTime + barHeight, dimBarPaint);
				canvas.drawText("Bz", bzLabelX, labelY, dimLabelPaint);
				
			}
			
			if (bAbsFftVisible == true) {
				
				canvas.drawRect(bAbsBarLeft, mainBarTop, bAbsBarLeft + barWidth, barTopTime + barHeight, bAbsBarPaint);
				canvas.drawText("|B|", bAbsLabelX, labelY, bAbsLabelPaint);
				
			} else {

				canvas.drawRect(bAbsBarLeft, mainBarTop, bAbsBarLeft + barWidth, barTopTime + barHeight, dimBarPaint);
				canvas.drawText("|B|", bAbsLabelX, labelY, dimLabelPaint);
				
			}
			
			if (avgVisible == true) {
				
				// The average bar is the only one sized by avgBarWidth instead of barWidth, so it
				// can be wider or narrower than the component bars.
				canvas.drawRect(avgBarLeft, mainBarTop, avgBarLeft + avgBarWidth, barTopTime + barHeight, avgBarPaint);
				canvas.drawText("Average", avgLabelX, labelY, avgLabelPaint);
				
			} else {

				canvas.drawRect(avgBarLeft, mainBarTop, avgBarLeft + avgBarWidth, barTopTime + barHeight, dimBarPaint);
				canvas.drawText("Average", avgLabelX, labelY, dimLabelPaint);
				
			}

		} // end of drawSpectrumBars

		/**
		 * Draws the alternate row hanging below barTopTime: with barTopTime 100 and barHeightTime 50 each
		 * bar covers y 100 to 150. Labels share labelYTime, and off bars use the same dim paints as
		 * the main row.
		 */
		private void drawTimeBars() {
			
			if (bxTimeVisible == true) {
				
				canvas.drawRect(bxBarLeftTime, barTopTime, bxBarLeftTime + barWidthTime, barTopTime + barHeightTime, bxBarPaint);
				canvas.drawText("Bx", bxLabelXTime, labelYTime, bxLabelPaint);
				
			} else {
				
				canvas.drawRect(bxBarLeftTime, barTopTime, bxBarLeftTime + barWidthTime, barTopTime + barHeightTime, dimBarPaint);
				canvas.drawText("Bx", bxLabelXTime, labelYTime, dimLabelPaint);
				
			}
			
			if (byTimeVisible == true) {
				
				canvas.drawRect(byBarLeftTime, barTopTime, byBarLeftTime + barWidthTime, barTopTime + barHeightTime, byBarPaint);
				canvas.drawText("By", byLabelXTime, labelYTime, byLabelPaint);
				
			} else {
				
				canvas.drawRect(byBarLeftTime, barTopTime, byBarLeftTime + barWidthTime, barTopTime + barHeightTime, dimBarPaint);
				canvas.drawText("By", byLabelXTime, labelYTime, dimLabelPaint);
				
			}
			
			if (bzTimeVisible == true) {
				
				canvas.drawRect(bzBarLeftTime, barTopTime, bzBarLeftTime + barWidthTime, barTopTime + barHeightTime, bzBarPaint);
				canvas.drawText("Bz", bzLabelXTime, labelYTime, bzLabelPaint);
				
			} else {

				canvas.drawRect(bzBarLeftTime, barTopTime, bzBarLeftTime + barWidthTime, barTopTime + barHeightTime, dimBarPaint);
				canvas.drawText("Bz", bzLabelXTime, labelYTime, dimLabelPaint);
				
			}
			
			if (bAbsTimeVisible == true) {
				
				canvas.drawRect(bAbsBarLeftTime, barTopTime, bAbsBarLeftTime + barWidthTime, barTopTime + barHeightTime, bAbsBarPaint);
				canvas.drawText("|B|", bAbsLabelXTime, labelYTime, bAbsLabelPaint);
				
			} else {

				canvas.drawRect(bAbsBarLeftTime, barTopTime, bAbsBarLeftTime + barWidthTime, barTopTime + barHeightTime, dimBarPaint);
				canvas.drawText("|B|", bAbsLabelXTime, labelYTime, dimLabelPaint);
				
			}

		}
		
		/**
		 * Draws five bars with the same size and top, barWidthRms wide and barHeightRms tall from
		 * barTopRms, so barTopRms 200 with barHeightRms 30 covers y 200 to 230. Only the
		 * left edges differ, and all labels sit at labelYRms.
		 */
		private void drawRmsBars() {

			if (drawXRms == true) { // draw rms_Bx
				
				canvas.drawRect(rmsBxBarLeft, barTopRms, rmsBxBarLeft + barWidthRms, barTopRms + barHeightRms, rmsBxBarPaint);
				canvas.drawText("rms Bx", rmsBxLabelX, labelYRms, rmsBxLabelPaint);
				
			} else {
				
				canvas.drawRect(rmsBxBarLeft, barTopRms, rmsBxBarLeft + barWidthRms, barTopRms + barHeightRms, dimRmsBarPaint);
				canvas.drawText("rms Bx", rmsBxLabelX, labelYRms, dimRmsLabelPaint);
				
			}

			if (drawYRms == true) { // draw rms_By
				
				canvas.drawRect(rmsByBarLeft, barTopRms, rmsByBarLeft + barWidthRms, barTopRms + barHeightRms, rmsByBarPaint);
				canvas.drawText("rms By", rmsByLabelX, labelYRms, rmsByLabelPaint);
				
			} else {
				
				canvas.drawRect(rmsByBarLeft, barTopRms, rmsByBarLeft + barWidthRms, barTopRms + barHeightRms, dimRmsBarPaint);
				canvas.drawText("rms By", rmsByLabelX, labelYRms, dimRmsLabelPaint);
				
			}

			if (drawZRms == true) { // draw rms_Bz
				
				canvas.drawRect(rmsBzBarLeft, barTopRms, rmsBzBarLeft + barWidthRms, barTopRms + barHeightRms, rmsBzBarPaint);
				canvas.drawText("rms Bz", rmsBzLabelX, labelYRms, rmsBzLabelPaint);
				
			} else {
				
				canvas.drawRect(rmsBzBarLeft, barTopRms, rmsBzBarLeft + barWidthRms, barTopRms + barHeightRms, dimRmsBarPaint);
				canvas.drawText("rms Bz", rmsBzLabelX, labelYRms, dimRmsLabelPaint);
				
			}

			if (drawRRms == true) { // draw rms_|B|
				
				canvas.drawRect(rmsBAbsBarLeft, barTopRms, rmsBAbsBarLeft + barWidthRms, barTopRms + barHeightRms, rmsBAbsBarPaint);
				canvas.drawText("rms |B|", rmsBAbsLabelX, labelYRms, rmsBAbsLabelPaint);
				
			} else {
				
				canvas.drawRect(rmsBAbsBarLeft, barTopRms, rmsBAbsBarLeft + barWidthRms, barTopRms + barHeightRms, dimRmsBarPaint);
				canvas.drawText("rms |B|", rmsBAbsLabelX, labelYRms, dimRmsLabelPaint);
				
			}

			// The dc bar sits in the rms row and uses the rms dim paints when off, even though its
			// flag is not one of the rms flags.
			if (dcBAbsVisible == true) { // draw dc |B|
				
				canvas.drawRect(dcBAbsBarLeft, barTopRms, dcBAbsBarLeft + barWidthRms, barTopRms + barHeightRms, dcBAbsBarPaint);
				canvas.drawText("dc |B|", dcBAbsLabelX, labelYRms, dcBAbsLabelPaint);
				
			} else {
				
				canvas.drawRect(dcBAbsBarLeft, barTopRms, dcBAbsBarLeft + barWidthRms, barTopRms + barHeightRms, dimRmsBarPaint);
				canvas.drawText("dc |B|", dcBAbsLabelX, labelYRms, dimRmsLabelPaint);
				
			}

		} // end of drawRmsBars

    /**
     * Surface-backed view that draws onto the activity's canvas field and takes every setting from
     * the enclosing MainActivity instance.
     */

        /**
         * Surface holder of this view, obtained when the view is constructed.
         */


        /**
         * Draws one full frame. It finds zoom and pan from touch deltas, sizes the sample window,
         * autoscales when allowed, then draws the grid, labels, legend and border, then the
         * enabled traces. Both exit paths clear rmsGraphDrawing and logReadBusy.
         */
        private void drawRmsGraph() {
            // Read the write index and count once so the range scan and every trace use the same
            // newest sample, even if the fields change during drawing.
            int writeIndex = logIndex;
            long count = processedSampleCount;
            if (rmsDrawEnabled) {
                rmsGraphDrawing = true;
                float xZoom;
                float xPan;
                float yZoom;
                float yPan;
                // With zero or one sample, gestures are ignored and the view keeps unit zoom and
                // no pan.
                if (count > 1L) {
                    if (rmsTouchCount == 2) {
                        // Pinch zoom: ratio of previous to current finger spread
                        float prevSpreadY = Math.abs(rmsStart2Y - rmsStart1Y);
                        // Vertical spreads under 20 px and horizontal ones under 30 px are raised
                        // to those values, which caps the zoom ratio and prevents division by zero
                        // when the fingers line up. Example: a previous vertical spread of 200 and
                        // a current one of 100 give yZoom 2, which doubles the Y span, so bringing
                        // the fingers together zooms out.
                        float clampedPrevY = prevSpreadY < 20.0F ? 20.0F : prevSpreadY;
                        float spreadY = Math.abs(rmsTouch2Y - rmsTouch1Y);
                        yZoom = clampedPrevY / (spreadY < 20.0F ? 20.0F : spreadY);
                        float prevSpreadX = Math.abs(rmsStart2X - rmsStart1X);
                        float clampedPrevX = prevSpreadX < 30.0F ? 30.0F : prevSpreadX;
                        float spreadX = Math.abs(rmsTouch2X - rmsTouch1X);
                        // The same rule applies horizontally. A previous spread of 300 and a
                        // current one of 600 give xZoom 0.5, which halves the number of samples
                        // shown.
                        xZoom = clampedPrevX / (spreadX < 30.0F ? 30.0F : spreadX);
                    } else {
                        yZoom = 1.0F;
                        xZoom = 1.0F;
                    }
                    if (rmsTouchCount == 1) {
                        // Pan relative to the plot size
                        yPan = (rmsTouch1Y - rmsStart1Y) / plotHeight;
                        xPan = (rmsTouch1X - rmsStart1X) / rmsPlotWidth;
                    } else {
                        yPan = 0.0F;
                        xPan = 0.0F;
                    }
                } else {
                    yZoom = 1.0F;
                    xZoom = 1.0F;
                    yPan = 0.0F;
                    xPan = 0.0F;
                }

                // Adapt the number of points to show according to the zoom factor
                rmsVisibleSamples = (int) (rmsBaseWindow * xZoom);
                if (rmsVisibleSamples > 2000) {
                    rmsVisibleSamples = 2000;
                }
                if (rmsVisibleSamples < 10) {
                    rmsVisibleSamples = 10;
                }
                // Only a frozen view scrolls back. The offset is clamped so the window reaches
                // neither past the oldest logged sample nor past the 2200-slot buffer, then
                // floored at 0. Example: count 500, window 200 and rmsBaseOffset 400 give 400, which
                // is cut to 300.
                if (frozen) {
                    rmsScrollOffset = rmsBaseOffset + (int) (xPan * rmsVisibleSamples);
                    if (rmsScrollOffset + rmsVisibleSamples > count) {
                        rmsScrollOffset = (int) (count - rmsVisibleSamples);
                    }
                    if (rmsScrollOffset + rmsVisibleSamples > 2200) {
                        rmsScrollOffset = 2200 - rmsVisibleSamples;
                    }
                    if (rmsScrollOffset < 0) {
                        rmsScrollOffset = 0;
                    }
                } else {
                    // Reset scroll index
                    rmsScrollOffset = 0;
                    rmsBaseOffset = 0;
                }
                // n is the number of points actually drawn: the window width, capped at the buffer
                // size and at the samples logged. With 50 logged and a window of 200, n is 50 and
                // the traces fill only the left quarter of the plot.
                int n = rmsVisibleSamples;
                if (n > 2200) {
                    n = 2200;
                }
                if (count < n) {
                    n = (int) count;
                }

                // Delta per sample for X axis
                float sampleStep = rmsPlotWidth / rmsVisibleSamples;
                float bottom = rmsPlotBottom;
                // Copied once so autoscaling, grid and traces in this frame all use the same mode.
                boolean isFrozen = frozen;
                boolean log = logScale;
                // The range is computed only with data present and at least one trace enabled.
                // Otherwise the bounds from the last frame are used.
                if (count > 0L && (drawXRms || drawYRms || drawZRms || drawRRms || dcBAbsVisible)) {
                    // With autoscale off or the view frozen, the data bounds keep their last
                    // values and only the current gesture moves the view.
                    if (autoscaleRmsGraph && !isFrozen) {
                        if (log) {
                            // Log mode: find smallest and largest decade in the visible samples
                            float rangeLow = 12.0F;
                            int start = writeIndex - 1 - rmsScrollOffset;
                            int idx = start < 0 ? start + 2200 : start;
                            float rangeHigh = -3.0F;
                            for (int k = 0; k < n; k++) {
                                float sampleLow;
                                if (drawXRms) {
                                    // Values of zero or below, and NaN because the test is
                                    // negated, have no logarithm and count as -5, the lowest
                                    // decade the axis is later allowed to show.
                                    if (!(logRmsX[idx] > 0.0F)) {
                                        sampleLow = -5.0F;
                                    } else {
                                        sampleLow = (float) Math.log10(logRmsX[idx]);
                                        if (sampleLow > rangeHigh) {
                                            rangeHigh = sampleLow;
                                        }
                                        if (!(sampleLow < rangeLow)) {
                                            sampleLow = rangeLow;
                                        }
                                    }
                                } else {
                                    sampleLow = rangeLow;
                                }
                                if (drawYRms) {
                                    if (logRmsY[idx] > 0.0F) {
                                        float value = (float) Math.log10(logRmsY[idx]);
                                        if (value > rangeHigh) {
                                            rangeHigh = value;
                                        }
                                        if (value < sampleLow) {
                                            sampleLow = value;
                                        }
                                    } else {
                                        sampleLow = -5.0F;
                                    }
                                }
                                if (drawZRms) {
                                    if (logRmsZ[idx] > 0.0F) {
                                        float value = (float) Math.log10(logRmsZ[idx]);
                                        if (value > rangeHigh) {
                                            rangeHigh = value;
                                        }
                                        if (value < sampleLow) {
                                            sampleLow = value;
                                        }
                                    } else {
                                        sampleLow = -5.0F;
                                    }
                                }
                                if (drawRRms) {
                                    if (logRmsTotal[idx] > 0.0F) {
                                        float value = (float) Math.log10(logRmsTotal[idx]);
                                        if (value > rangeHigh) {
                                            rangeHigh = value;
                                        }
                                        if (value < sampleLow) {
                                            sampleLow = value;
                                        }
                                    } else {
                                        sampleLow = -5.0F;
                                    }
                                }
                                // The magnitude series is checked last, and its result becomes
                                // rangeLow, the low bound carried out of the loop.
                                if (dcBAbsVisible) {
                                    if (!(logMagnitude[idx] > 0.0F)) {
                                        rangeLow = -5.0F;
                                    } else {
                                        rangeLow = (float) Math.log10(logMagnitude[idx]);
                                        if (rangeLow > rangeHigh) {
                                            rangeHigh = rangeLow;
                                        }
                                        if (!(rangeLow < sampleLow)) {
                                            rangeLow = sampleLow;
                                        }
                                    }
                                } else {
                                    rangeLow = sampleLow;
                                }
                                idx--;
                                if (idx < 0) {
                                    idx += 2200;
                                }
                            }
                            // The bounds are snapped to whole decades. Data whose logarithms run
                            // from 0.3 to 1.7 give a floor of 0 and a ceiling of 2.
                            double low = rangeLow;
                            int floorLow = (int) Math.floor(low);
                            double high = rangeHigh;
                            int ceilHigh = (int) Math.ceil(high);
                            // Latch the range with some hysteresis to prevent flickering
                            float floorLowValue = floorLow;
                            // The minimum drops at once to a new lower decade but rises only when
                            // the data sit more than 1.5 decades above it. With dataLogMin -2 and
                            // a low of 0.3, -2 < -1.2, so it resets to 0. With a low of -0.8 it
                            // stays at -2.
                            if (dataLogMin > floorLowValue) {
                                dataLogMin = floorLowValue;
                            }
                            if (dataLogMin < low - 1.5) {
                                dataLogMin = floorLowValue;
                            }
                            // The maximum mirrors the minimum. With dataLogMax 3 and a high of
                            // 1.2, 3 > 2.7, so it falls to the ceiling 2. With a high of 1.8 it
                            // stays at 3. A higher ceiling is adopted at once.
                            if (dataLogMax > high + 1.5) {
                                dataLogMax = ceilHigh;
                            }
                            float ceilHighValue = ceilHigh;
                            if (dataLogMax < ceilHighValue) {
                                dataLogMax = ceilHighValue;
                            }
                        } else {
                            // Linear mode
                            int idx = writeIndex - 1 - rmsScrollOffset;
                            if (idx < 0) {
                                idx += 2200;
                            }
                            if (drawXRms) {
                                rmsDataMin = rmsDataMax = logRmsX[idx];
                            }
                            if (drawYRms) {
                                rmsDataMin = rmsDataMax = logRmsY[idx];
                            }
                            if (drawZRms) {
                                rmsDataMin = rmsDataMax = logRmsZ[idx];
                            }
                            if (drawRRms) {
                                rmsDataMin = rmsDataMax = logRmsTotal[idx];
                            }
                            if (dcBAbsVisible) {
                                rmsDataMin = rmsDataMax = logMagnitude[idx];
                            }
                            for (int k = 0; k < n; k++) {
                                if (drawXRms) {
                                    if (logRmsX[idx] < rmsDataMin) {
                                        rmsDataMin = logRmsX[idx];
                                    }
                                    if (logRmsX[idx] > rmsDataMax) {
                                        rmsDataMax = logRmsX[idx];
                                    }
                                }
                                if (drawYRms) {
                                    if (logRmsY[idx] < rmsDataMin) {
                                        rmsDataMin = logRmsY[idx];
                                    }
                                    if (logRmsY[idx] > rmsDataMax) {
                                        rmsDataMax = logRmsY[idx];
                                    }
                                }
                                if (drawZRms) {
                                    if (logRmsZ[idx] < rmsDataMin) {
                                        rmsDataMin = logRmsZ[idx];
                                    }
                                    if (logRmsZ[idx] > rmsDataMax) {
                                        rmsDataMax = logRmsZ[idx];
                                    }
                                }
                                if (drawRRms) {
                                    if (logRmsTotal[idx] < rmsDataMin) {
                                        rmsDataMin = logRmsTotal[idx];
                                    }
                                    if (logRmsTotal[idx] > rmsDataMax) {
                                        rmsDataMax = logRmsTotal[idx];
                                    }
                                }
                                if (dcBAbsVisible) {
                                    if (logMagnitude[idx] < rmsDataMin) {
                                        rmsDataMin = logMagnitude[idx];
                                    }
                                    if (logMagnitude[idx] > rmsDataMax) {
                                        rmsDataMax = logMagnitude[idx];
                                    }
                                }
                                if (--idx < 0) {
                                    idx += 2200;
                                }
                            }
                            // Widen the range if it is too small
                            if (rmsDataMax - rmsDataMin < 0.01) {
                                // The span is widened evenly on both sides to exactly 0.01. A
                                // minimum of 1.000 and maximum of 1.004 become 0.997 and 1.007.
                                float span = rmsDataMax - rmsDataMin;
                                float half = (0.01F - span) * 0.5F;
                                rmsDataMin -= half;
                                rmsDataMax += half;
                            }
                            // Autoscaled linear bounds are kept within plus or minus 50000.
                            if (rmsDataMin < -50000.0F) {
                                rmsDataMin = -50000.0F;
                            }
                            if (rmsDataMax > 50000.0F) {
                                rmsDataMax = 50000.0F;
                            }
                        }
                    }

                    // Apply pan and zoom to the linear range
                    float linPan = (rmsDataMax - rmsDataMin) * yPan;
                    // Zoom scales each half of the span about the centre, and pan moves the centre
                    // by a fraction of the span. Example: data 0 to 10, yPan 0.1, yZoom 2 give
                    // centre 5, shifted to 6, and a range of -4 to 16. The view is rebuilt from
                    // the data bounds on every frame and nothing here writes it back into them.
                    float linCenter = rmsDataMin + (rmsDataMax - rmsDataMin) * 0.5F;
                    float linShifted = linPan + linCenter;
                    rmsAxisMin = linShifted - (linCenter - rmsDataMin) * yZoom;
                    rmsAxisMax = linShifted + (rmsDataMax - linCenter) * yZoom;
                    // When one end hits the limit, the zoomed span is kept and the other end
                    // moves, so the view slides along instead of shrinking.
                    if (rmsAxisMin < -50000.0F) {
                        rmsAxisMin = -50000.0F;
                        rmsAxisMax = rmsAxisMin + (rmsDataMax - rmsDataMin) * yZoom;
                    }
                    if (rmsAxisMax > 50000.0F) {
                        rmsAxisMax = 50000.0F;
                        rmsAxisMin = rmsAxisMax - (rmsDataMax - rmsDataMin) * yZoom;
                    }

                    // Apply pan and zoom to the logarithmic range
                    float logPan = (dataLogMax - dataLogMin) * yPan;
                    float logCenter = dataLogMin + (dataLogMax - dataLogMin) * 0.5F;
                    float logShifted = logPan + logCenter;
                    axisLogMin = logShifted - (logCenter - dataLogMin) * yZoom;
                    axisLogMax = logShifted + (dataLogMax - logCenter) * yZoom;
                    if (axisLogMin < -5.0F) {
                        axisLogMin = -5.0F;
                        axisLogMax = axisLogMin + (dataLogMax - dataLogMin) * yZoom;
                    }
                    if (axisLogMax > 7.0F) {
                        axisLogMax = 7.0F;
                        axisLogMin = axisLogMax - (dataLogMax - dataLogMin) * yZoom;
                    }
                    if (drawXRms || drawYRms || drawZRms || drawRRms || dcBAbsVisible) {
                        if (log) {
                            // Check for absolute boundaries and too large number display
                            if (axisLogMax > 7.0F) {
                                axisLogMax = 7.0F;
                            }
                            if (axisLogMax < -4.0F) {
                                axisLogMax = -4.0F;
                            }
                            if (axisLogMin < -5.0F) {
                                axisLogMin = -5.0F;
                            }
                            // The span is then kept between 1 and 10 decades by moving the lower
                            // bound. For example -5 to 7 is 12 decades and becomes -3 to 7.
                            logRange = axisLogMax - axisLogMin;
                            if (logRange > 10.0F) {
                                axisLogMin = axisLogMax - 10.0F;
                                logRange = axisLogMax - axisLogMin;
                            }
                            if (logRange < 1.0F) {
                                axisLogMin = axisLogMax - 1.0F;
                                logRange = axisLogMax - axisLogMin;
                            }
                        } else {
                            // The linear view gets the same minimum width of 0.01 and the same
                            // plus or minus 50000 limits as the autoscaled bounds.
                            if (rmsAxisMax - rmsAxisMin < 0.01) {
                                float span = rmsAxisMax - rmsAxisMin;
                                float half = (0.01F - span) * 0.5F;
                                rmsAxisMin -= half;
                                rmsAxisMax += half;
                            }
                            if (rmsAxisMin < -50000.0F) {
                                rmsAxisMin = -50000.0F;
                            }
                            if (rmsAxisMax > 50000.0F) {
                                rmsAxisMax = 50000.0F;
                            }
                        }
                    }
                }

                // Draw grid + axis labels
                if (drawXRms || drawYRms || drawZRms || drawRRms || dcBAbsVisible) {
                    if (log) {
                        // Draw logarithmic grid
                        float decadeHeight = plotHeight * 1.0F / logRange;
                        // First whole decade at or above the axis minimum. axisLogMin -1.3 gives
                        // -1, drawn 0.3 decades above plotBottom.
                        double firstDecade = Math.ceil(axisLogMin / 1.0F);
                        double decadeStep = 1.0F;
                        int decade = (int) (firstDecade * decadeStep);
                        float y = rmsPlotBottom - (decade - axisLogMin) / logRange * plotHeight;
                        float left = rmsPlotLeft;
                        float right = rmsPlotLeft + rmsPlotWidth - 1.0F;
                        // Each pass labels a decade as "10" with a raised exponent left of the
                        // plot, draws its line, and draws the lines for 1 to 9 times the decade
                        // below it. The line for 1 falls on that lower decade line, and all of
                        // them are clipped to the plot interior.
                        while (true) {
                            float decadeValue = decade;
                            if (!(decadeValue <= axisLogMax)) {
                                break;
                            }
                            String exponentText = String.valueOf(decade);
                            // Microtesla labels raise the exponent by 2 because 1 G is 100 µT.
                            // decade is changed here too, but the next value is rebuilt from
                            // decadeValue, so the loop still steps one decade at a time.
                            if (!useGauss) {
                                // Microtesla labels are two decades above Gauss
                                decade += 2;
                                exponentText = String.valueOf(decade);
                            }
                            float baseWidth = decadeLabelPaint.measureText("10");
                            float exponentWidth = valueLabelPaint.measureText(exponentText);
                            canvas.drawText("10", rmsPlotLeft - baseWidth - exponentWidth - 5.0F,
                                    legendHeight * 0.35F + y, decadeLabelPaint);
                            canvas.drawText(exponentText, rmsPlotLeft - exponentWidth - 5.0F,
                                    y - legendHeight * 0.05F, valueLabelPaint);
                            decade = (int) (decadeValue + 1.0F);
                            canvas.drawLine(left, y, right, y, logGridPaint);
                            for (int k = 1; k < 10; k++) {
                                float tickY = y - (float) Math.log10(k * 0.1F) * decadeHeight;
                                if (tickY > rmsPlotTop && tickY < rmsPlotBottom) {
                                    canvas.drawLine(left, tickY, right, tickY, logGridPaint);
                                }
                            }
                            y -= decadeHeight;
                        }
                        // Draw remaining grid above the last decade
                        for (int k = 1; k < 10; k++) {
                            float tickY = y - (float) Math.log10(k * 0.1F) * decadeHeight;
                            if (tickY > rmsPlotTop && tickY < rmsPlotBottom) {
                                canvas.drawLine(left, tickY, right, tickY, logGridPaint);
                            }
                        }
                    } else {
                        // Draw Y axis ticks and labels from bottom to top
                        float scale = plotHeight / (rmsAxisMax - rmsAxisMin);
                        // The first tick is the axis minimum rounded up to a multiple of 0.0001,
                        // and later ticks follow at tickStep intervals.
                        float value = (float) Math.ceil(rmsAxisMin * 10000.0F) / 10000.0F;

                        // Pick a tick step that fits the range
                        float tickStep = 0.0001F;
                        float spanInSteps = (rmsAxisMax - rmsAxisMin) / 0.0001F;
                        if (spanInSteps > 10.0F) tickStep = 0.0002F;
                        if (spanInSteps > 25.0F) tickStep = 0.00049999997F;
                        if (spanInSteps > 50.0F) tickStep = 0.0009999999F;
                        if (spanInSteps > 100.0F) tickStep = 0.0019999999F;
                        if (spanInSteps > 250.0F) tickStep = 0.005F;
                        if (spanInSteps > 500.0F) tickStep = 0.01F;
                        if (spanInSteps > 1000.0F) tickStep = 0.02F;
                        if (spanInSteps > 2500.0F) tickStep = 0.049999997F;
                        if (spanInSteps > 5000.0F) tickStep = 0.099999994F;
                        if (spanInSteps > 10000.0F) tickStep = 0.19999999F;
                        if (spanInSteps > 25000.0F) tickStep = 0.5F;
                        if (spanInSteps > 50000.0F) tickStep = 1.0F;
                        if (spanInSteps > 100000.0F) tickStep = 2.0F;
                        if (spanInSteps > 250000.0F) tickStep = 5.0F;
                        if (spanInSteps > 500000.0F) tickStep = 10.0F;
                        if (spanInSteps > 1E06F) tickStep = 20.0F;
                        if (spanInSteps > 2.5E06F) tickStep = 50.0F;
                        if (spanInSteps > 5E06F) tickStep = 100.0F;
                        if (spanInSteps > 1E07F) tickStep = 200.0F;
                        if (spanInSteps > 2.5E07F) tickStep = 500.0F;
                        if (spanInSteps > 5E07F) tickStep = 1000.0F;
                        if (spanInSteps > 1E08F) tickStep = 2000.0F;
                        if (spanInSteps > 2.5E08F) tickStep = 5000.0F;
                        if (spanInSteps > 5E08F) tickStep = 10000.0F;

                        float left = rmsPlotLeft;
                        float right = rmsPlotLeft + rmsPlotWidth - 1.0F;
                        float topValue = rmsAxisMax;
                        for (; value <= rmsAxisMax; value += tickStep) {
                            float y = bottom - (value - rmsAxisMin) * scale;
                            canvas.drawLine(left, y, right, y, plumStroke);
                            float shown;
                            // Units change only the label text. Gridline positions always use the
                            // stored value.
                            if (!useGauss) {
                                shown = 100.0F * value;
                            } else {
                                shown = value;
                            }
                            String labelText;
                            // Large magnitudes drop decimals or switch to thousands with " k". A
                            // shown value of 25000 prints "25.0 k", 150 prints "150", 3.5 prints
                            // "3.50", and 0.02 µT prints "0.02".
                            if (Math.abs(shown) >= 1E06F) {
                                labelText = String.valueOf((int) (shown / 1000.0F)) + " k";
                            } else if (Math.abs(shown) >= 100000.0F) {
                                labelText = String.format(Locale.US, "%.1f", shown / 1000.0F) + " k";
                            } else if (Math.abs(shown) >= 20000.0F) {
                                labelText = String.format(Locale.US, "%.1f", shown / 1000.0F) + " k";
                            } else if (Math.abs(shown) >= 100.0F) {
                                labelText = String.valueOf((int) shown);
                            } else if (Math.abs(shown) >= 10.0F) {
                                labelText = String.format(Locale.US, "%.1f", shown);
                            } else if (Math.abs(shown) >= 1.0F) {
                                labelText = String.format(Locale.US, "%.2f", shown);
                            } else if (Math.abs(shown) >= 0.1) {
                                labelText = String.format(Locale.US, "%.3f", shown);
                            } else if (useGauss) {
                                labelText = String.format(Locale.US, "%.4f", shown);
                            } else {
                                labelText = String.format(Locale.US, "%.2f", shown);
                            }
                            // Labels are right-aligned so that each one ends at rmsAxisLabelRightX.
                            float labelX = rmsAxisLabelRightX - rmsTickLabelPaint.measureText(labelText);
                            if (value <= topValue) {
                                canvas.drawText(labelText, labelX, y + rmsAxisTextSize * 0.2F, rmsTickLabelPaint);
                            }
                        }
                        // Zero line
                        if (rmsAxisMin < 0.0F && rmsAxisMax > 0.0F) {
                            float zeroY = bottom - (0.0F - rmsAxisMin) * scale;
                            canvas.drawLine(left, zeroY, right, zeroY, rmsZeroLinePaint);
                        }
                    }
                }

                // Draw unit legend
                String unit = "";
                if (useGauss) {
                    unit = "Gauss";
                }
                // The label text is either "Gauss" or "µT".
                String unitText = !useGauss ? unit + "\u00b5T" : unit;
                // Half the label length. It sets both the height of the fade strip and the
                // vertical extent of the rotated label.
                float halfWidth = rmsUnitPaint.measureText(unitText) * 0.5F;

                // Draw fading color line behind the unit label
                float fadeEnd = upperPanelLeft + (int) (legendHeight * 0.5F);
                float fadeX = upperPanelLeft + (int) (legendHeight * 1.5F);
                float textX = upperPanelLeft + legendHeight;
                float midY = (int) (rmsPlotTop + plotHeight * 0.5F);
                // Draws one-pixel vertical lines stepping left from upperPanelLeft + 1.5 × legendHeight
                // to upperPanelLeft + 0.5 × legendHeight, with alpha rising by alphaStep per line. With
                // legendHeight 40 there are 40 lines, a step of 6, and a last alpha of 234.
                int alphaStep = (int) Math.floor(255.0F / (fadeX - fadeEnd));
                int alpha = 0;
                while (fadeX > fadeEnd) {
                    fadePaint.setAlpha(alpha);
                    canvas.drawLine(fadeX, midY - halfWidth - 2.0F, fadeX, midY + halfWidth + 2.0F, fadePaint);
                    fadeX -= 1.0F;
                    alpha += alphaStep;
                }
                // The path runs upward at textX, so the unit reads from bottom to top, roughly
                // centred on the plot's vertical middle.
                textPath.reset();
                textPath.moveTo(textX, midY + halfWidth);
                textPath.lineTo(textX, midY - halfWidth * 1.1F);
                canvas.drawTextOnPath(unitText, textPath, 0.0F, 0.0F, rmsUnitPaint);
                // The caption is right-aligned with the plot's right edge, just below plotBottom.
                float timeWidth = rmsUnitPaint.measureText("Time \u27a0 ");
                canvas.drawText("Time \u27a0 ", rmsPlotLeft + rmsPlotWidth - timeWidth,
                        rmsPlotBottom + legendHeight * 1.05F, rmsUnitPaint);
                // The border sits one pixel outside the plot on three sides and two pixels below
                // it.
                canvas.drawRect(rmsPlotLeft - 1.0F, rmsPlotTop - 1.0F,
                        rmsPlotLeft + rmsPlotWidth + 1.0F,
                        rmsPlotTop + plotHeight + 2.0F, greyBorderPaint);

                // Render the waveforms only if there is data in the buffer
                if (count > 0L) {
                    // Wait while processSample writes the logs
                    while (logWriteBusy) {
                        // Waits in 1 ms sleeps. An interruption is ignored and waiting goes on
                        // until logWriteBusy clears, so the grid stays drawn without traces during that
                        // time.
                        try {
                            Thread.sleep(1L);
                        } catch (InterruptedException e) {
                        }
                    }
                    // Set only after the wait, so it marks the time spent drawing traces.
                    logReadBusy = true;

                    // Each trace starts at the newest visible sample at x = plotLeft + n ×
                    // sampleStep and steps left one sample at a time, joining points with lines.
                    // With plotWidth 1000, 200 visible and n 200, the first point is at plotLeft +
                    // 1000 and the last at plotLeft + 5.
                    if (drawXRms) {
                        if (log) {
                            float scaleY = plotHeight / logRange;
                            float x = rmsPlotLeft + sampleStep * n;
                            int idx = writeIndex - 1 - rmsScrollOffset;
                            if (idx < 0) {
                                idx += 2200;
                            }
                            // A zero sample has a log10 of negative infinity, which puts its Y
                            // below plotBottom, and the clamp pulls it back to the bottom edge.
                            float y = (float) (bottom - (Math.log10(logRmsX[idx]) - axisLogMin) * scaleY);
                            if (y < rmsPlotTop) {
                                y = rmsPlotTop;
                            }
                            // The first point is clamped to the plot like every later one, so the
                            // first segment cannot start outside the frame.
                            float prevY = y > rmsPlotBottom ? rmsPlotBottom : y;
                            for (int k = 1; k < n; k++) {
                                float nextX = x - sampleStep;
                                if (--idx < 0) {
                                    idx += 2200;
                                }
                                float nextY = (float) (bottom - (Math.log10(logRmsX[idx]) - axisLogMin) * scaleY);
                                if (nextY < rmsPlotTop) {
                                    nextY = rmsPlotTop;
                                }
                                if (nextY > rmsPlotBottom) {
                                    nextY = rmsPlotBottom;
                                }
                                canvas.drawLine(x, prevY, nextX, nextY, rmsBxTracePaint);
                                x = nextX;
                                prevY = nextY;
                            }
                        } else {
                            // Linear scaling maps rmsAxisMin to plotBottom and rmsAxisMax to plotTop.
                            // The range is at least 0.01 wide after the adjustments above.
                            float scaleY = plotHeight / (rmsAxisMax - rmsAxisMin);
                            float x = rmsPlotLeft + sampleStep * n;
                            int idx = writeIndex - 1 - rmsScrollOffset;
                            if (idx < 0) {
                                idx += 2200;
                            }
                            float y = bottom - (logRmsX[idx] - rmsAxisMin) * scaleY;
                            if (y < rmsPlotTop) {
                                y = rmsPlotTop;
                            }
                            float prevY = y > rmsPlotBottom ? rmsPlotBottom : y;
                            for (int k = 1; k < n; k++) {
                                float nextX = x - sampleStep;
                                if (--idx < 0) {
                                    idx += 2200;
                                }
                                float nextY = bottom - (logRmsX[idx] - rmsAxisMin) * scaleY;
                                if (nextY < rmsPlotTop) {
                                    nextY = rmsPlotTop;
                                }
                                if (nextY > rmsPlotBottom) {
                                    nextY = rmsPlotBottom;
                                }
                                canvas.drawLine(x, prevY, nextX, nextY, rmsBxTracePaint);
                                x = nextX;
                                prevY = nextY;
                            }
                        }
                    }

                    // The second trace uses the same procedure with logRmsY and rmsByTracePaint.
                    if (drawYRms) {
                        if (log) {
                            float scaleY = plotHeight / logRange;
                            float x = rmsPlotLeft + sampleStep * n;
                            int idx = writeIndex - 1 - rmsScrollOffset;
                            if (idx < 0) {
                                idx += 2200;
                            }
                            float y = (float) (bottom - (Math.log10(logRmsY[idx]) - axisLogMin) * scaleY);
                            if (y < rmsPlotTop) {
                                y = rmsPlotTop;
                            }
                            float prevY = y > rmsPlotBottom ? rmsPlotBottom : y;
                            for (int k = 1; k < n; k++) {
                                float nextX = x - sampleStep;
                                if (--idx < 0) {
                                    idx += 2200;
                                }
                                float nextY = (float) (bottom - (Math.log10(logRmsY[idx]) - axisLogMin) * scaleY);
                                if (nextY < rmsPlotTop) {
                                    nextY = rmsPlotTop;
                                }
                                if (nextY > rmsPlotBottom) {
                                    nextY = rmsPlotBottom;
                                }
                                canvas.drawLine(x, prevY, nextX, nextY, rmsByTracePaint);
                                x = nextX;
                                prevY = nextY;
                            }
                        } else {
                            float scaleY = plotHeight / (rmsAxisMax - rmsAxisMin);
                            float x = rmsPlotLeft + sampleStep * n;
                            int idx = writeIndex - 1 - rmsScrollOffset;
                            if (idx < 0) {
                                idx += 2200;
                            }
                            float y = bottom - (logRmsY[idx] - rmsAxisMin) * scaleY;
                            if (y < rmsPlotTop) {
                                y = rmsPlotTop;
                            }
                            float prevY = y > rmsPlotBottom ? rmsPlotBottom : y;
                            for (int k = 1; k < n; k++) {
                                float nextX = x - sampleStep;
                                if (--idx < 0) {
                                    idx += 2200;
                                }
                                float nextY = bottom - (logRmsY[idx] - rmsAxisMin) * scaleY;
                                if (nextY < rmsPlotTop) {
                                    nextY = rmsPlotTop;
                                }
                                if (nextY > rmsPlotBottom) {
                                    nextY = rmsPlotBottom;
                                }
                                canvas.drawLine(x, prevY, nextX, nextY, rmsByTracePaint);
                                x = nextX;
                                prevY = nextY;
                            }
                        }
                    }

                    // The third trace uses the same procedure with logRmsZ and rmsBzTracePaint.
                    if (drawZRms) {
                        if (log) {
                            float scaleY = plotHeight / logRange;
                            float x = rmsPlotLeft + sampleStep * n;
                            int idx = writeIndex - 1 - rmsScrollOffset;
                            if (idx < 0) {
                                idx += 2200;
                            }
                            float y = (float) (bottom - (Math.log10(logRmsZ[idx]) - axisLogMin) * scaleY);
                            if (y < rmsPlotTop) {
                                y = rmsPlotTop;
                            }
                            float prevY = y > rmsPlotBottom ? rmsPlotBottom : y;
                            for (int k = 1; k < n; k++) {
                                float nextX = x - sampleStep;
                                if (--idx < 0) {
                                    idx += 2200;
                                }
                                float nextY = (float) (bottom - (Math.log10(logRmsZ[idx]) - axisLogMin) * scaleY);
                                if (nextY < rmsPlotTop) {
                                    nextY = rmsPlotTop;
                                }
                                if (nextY > rmsPlotBottom) {
                                    nextY = rmsPlotBottom;
                                }
                                canvas.drawLine(x, prevY, nextX, nextY, rmsBzTracePaint);
                                x = nextX;
                                prevY = nextY;
                            }
                        } else {
                            float scaleY = plotHeight / (rmsAxisMax - rmsAxisMin);
                            float x = rmsPlotLeft + sampleStep * n;
                            int idx = writeIndex - 1 - rmsScrollOffset;
                            if (idx < 0) {
                                idx += 2200;
                            }
                            float y = bottom - (logRmsZ[idx] - rmsAxisMin) * scaleY;
                            if (y < rmsPlotTop) {
                                y = rmsPlotTop;
                            }
                            float prevY = y > rmsPlotBottom ? rmsPlotBottom : y;
                            for (int k = 1; k < n; k++) {
                                float nextX = x - sampleStep;
                                if (--idx < 0) {
                                    idx += 2200;
                                }
                                float nextY = bottom - (logRmsZ[idx] - rmsAxisMin) * scaleY;
                                if (nextY < rmsPlotTop) {
                                    nextY = rmsPlotTop;
                                }
                                if (nextY > rmsPlotBottom) {
                                    nextY = rmsPlotBottom;
                                }
                                canvas.drawLine(x, prevY, nextX, nextY, rmsBzTracePaint);
                                x = nextX;
                                prevY = nextY;
                            }
                        }
                    }

                    // The fourth trace uses the same procedure with logRmsTotal and rmsBAbsTracePaint.
                    if (drawRRms) {
                        if (log) {
                            float scaleY = plotHeight / logRange;
                            float x = rmsPlotLeft + sampleStep * n;
                            int idx = writeIndex - 1 - rmsScrollOffset;
                            if (idx < 0) {
                                idx += 2200;
                            }
                            float y = (float) (bottom - (Math.log10(logRmsTotal[idx]) - axisLogMin) * scaleY);
                            if (y < rmsPlotTop) {
                                y = rmsPlotTop;
                            }
                            float prevY = y > rmsPlotBottom ? rmsPlotBottom : y;
                            for (int k = 1; k < n; k++) {
                                float nextX = x - sampleStep;
                                if (--idx < 0) {
                                    idx += 2200;
                                }
                                float nextY = (float) (bottom - (Math.log10(logRmsTotal[idx]) - axisLogMin) * scaleY);
                                if (nextY < rmsPlotTop) {
                                    nextY = rmsPlotTop;
                                }
                                if (nextY > rmsPlotBottom) {
                                    nextY = rmsPlotBottom;
                                }
                                canvas.drawLine(x, prevY, nextX, nextY, rmsBAbsTracePaint);
                                x = nextX;
                                prevY = nextY;
                            }
                        } else {
                            float scaleY = plotHeight / (rmsAxisMax - rmsAxisMin);
                            float x = rmsPlotLeft + sampleStep * n;
                            int idx = writeIndex - 1 - rmsScrollOffset;
                            if (idx < 0) {
                                idx += 2200;
                            }
                            float y = bottom - (logRmsTotal[idx] - rmsAxisMin) * scaleY;
                            if (y < rmsPlotTop) {
                                y = rmsPlotTop;
                            }
                            float prevY = y > rmsPlotBottom ? rmsPlotBottom : y;
                            for (int k = 1; k < n; k++) {
                                float nextX = x - sampleStep;
                                if (--idx < 0) {
                                    idx += 2200;
                                }
                                float nextY = bottom - (logRmsTotal[idx] - rmsAxisMin) * scaleY;
                                if (nextY < rmsPlotTop) {
                                    nextY = rmsPlotTop;
                                }
                                if (nextY > rmsPlotBottom) {
                                    nextY = rmsPlotBottom;
                                }
                                canvas.drawLine(x, prevY, nextX, nextY, rmsBAbsTracePaint);
                                x = nextX;
                                prevY = nextY;
                            }
                        }
                    }

                    // The magnitude trace is drawn last, so it lies on top of the others. In
                    // linear mode it returns early after clearing both flags, just as the end of
                    // the method does.
                    if (dcBAbsVisible) {
                        if (!log) {
                            float scaleY = plotHeight / (rmsAxisMax - rmsAxisMin);
                            float x = rmsPlotLeft + sampleStep * n;
                            int idx = writeIndex - 1 - rmsScrollOffset;
                            if (idx < 0) {
                                idx += 2200;
                            }
                            float prevY = bottom - (logMagnitude[idx] - rmsAxisMin) * scaleY;
                            if (prevY < rmsPlotTop) {
                                prevY = rmsPlotTop;
                            }
                            if (prevY > rmsPlotBottom) {
                                prevY = rmsPlotBottom;
                            }
                            for (int k = 1; k < n; k++) {
                                float nextX = x - sampleStep;
                                if (--idx < 0) {
                                    idx += 2200;
                                }
                                float nextY = bottom - (logMagnitude[idx] - rmsAxisMin) * scaleY;
                                if (nextY < rmsPlotTop) {
                                    nextY = rmsPlotTop;
                                }
                                if (nextY > rmsPlotBottom) {
                                    nextY = rmsPlotBottom;
                                }
                                canvas.drawLine(x, prevY, nextX, nextY, dcBAbsTracePaint);
                                x = nextX;
                                prevY = nextY;
                            }
                            rmsGraphDrawing = false;
                            logReadBusy = false;
                            return;
                        }
                        // Log-mode magnitude trace, scaled by logRange like the other log traces.
                        // Afterwards control falls through to the flag clearing at the end.
                        float scaleY = plotHeight / logRange;
                        float x = rmsPlotLeft + sampleStep * n;
                        int idx = writeIndex - 1 - rmsScrollOffset;
                        if (idx < 0) {
                            idx += 2200;
                        }
                        float y = (float) (bottom - (Math.log10(logMagnitude[idx]) - axisLogMin) * scaleY);
                        if (y < rmsPlotTop) {
                            y = rmsPlotTop;
                        }
                        float prevY = y > rmsPlotBottom ? rmsPlotBottom : y;
                        for (int k = 1; k < n; k++) {
                            float nextX = x - sampleStep;
                            if (--idx < 0) {
                                idx += 2200;
                            }
                            float nextY = (float) (bottom - (Math.log10(logMagnitude[idx]) - axisLogMin) * scaleY);
                            if (nextY < rmsPlotTop) {
                                nextY = rmsPlotTop;
                            }
                            if (nextY > rmsPlotBottom) {
                                nextY = rmsPlotBottom;
                            }
                            canvas.drawLine(x, prevY, nextX, nextY, dcBAbsTracePaint);
                            x = nextX;
                            prevY = nextY;
                        }
                    }
                }
            }

            // Drawing completed
            rmsGraphDrawing = false;
            // Every path except the linear magnitude trace ends here, including frames with
            // drawing disabled or no samples, so both flags are always cleared when the method
            // returns.
            logReadBusy = false;
        }

    // Surface that draws the gauge scale, the logarithmic scale and the two rows of selection buttons.


        // Displays lines and labels that make up the gauge.
        private void drawScale(){
            canvas.drawRect(gaugeLeftX, gaugeTop, gaugeLeftX+meterWidth, gaugeTop+gaugeHeightOffset, backgroundPaint);
            // Rotation in degrees, one degree per scale step: range 0 multiplies the reading by
            // 1000, range 1 by 100, range 2 by 10 and range 3 by 1.
            float viewVal = 100*displayCenter;
            if(meterRange == 0){
                viewVal = 10*viewVal;
            }
            if(meterRange == 2){
                viewVal = 0.1F*viewVal;
            }
            if(meterRange == 3){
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
                    x_0 = (dialCenterX+gaugeRadius*0.98*Math.cos(s));
                    y_0 = (dialCenterY+gaugeRadius*.98*Math.sin(s));
                    x_1 = (dialCenterX+gaugeRadius*0.9*Math.cos(s));
                    y_1 = (dialCenterY+gaugeRadius*0.9*Math.sin(s));
                    canvas.drawLine((float) x_0, (float) y_0, (float) x_1, (float) y_1, tickPaint);
                    String t2 = "";
                    String t = "";
                    float value = 0;
                    // Map the step to a label for the range and unit; for example range 0 in µT
                    // shows count/10 with integer division, so step 30 reads 3, and range 1 in
                    // Gauss shows count/100 with one decimal, so step 30 reads 0.3.
                    if(meterRange==0){
                        if(useGauss){
                            t = "" + count;
                            value = count;
                        }
                        else{
                            t = "" + count/10;
                            value = count/10F;
                        }
                    }
                    if(meterRange==1){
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
                    if(meterRange==2){
                        if(useGauss){
                            value = count/10;
                            t = "" + (int)value;
                        }
                        else{
                            value = 10*count;
                            t = "" + (int)value;
                        }
                    }
                    if(meterRange==3){
                        if(useGauss){
                            t = "" + count;
                            value = count;
                        }
                        else{
                            t = "" + 100*count;
                            value = 100.0F*count;
                        }
                    }
                    textPath.reset();
                    float tWidth;
                    // Choose the paint by label size; the same order of tests is repeated below
                    // for drawing, so both must change together or the text is centred with the
                    // wrong width.
                    if(meterRange == 0 && !useGauss){
                        tWidth = 0.5F*dialNumberNarrowPaint.measureText(t);
                    }
                    else if(Math.abs(value) >= 1000){
                        tWidth = 0.5F*dialNumberNarrowestPaint.measureText(t);
                    }
                    else if(Math.abs(value) >= 100){
                        tWidth = 0.5F*dialNumberNarrowPaint.measureText(t);
                    }
                    else if(meterRange == 1){
                        tWidth = 0.5F*dialNumberNarrowPaint.measureText(t);
                    }
                    else{
                        tWidth = 0.5F*dialNumberPaint.measureText(t);
                    }
                    // Label anchor at 0.82 of the radius, inside the tick marks.
                    double x = (dialCenterX+Math.cos(s)*gaugeRadius*0.82F);
                    double y = (dialCenterY+Math.sin(s)*gaugeRadius*0.82F);
                    // The label runs along the tangent of the dial at its tick.
                    double x2 = x+tWidth * Math.sin(s);
                    double y2 = y-tWidth * Math.cos(s);
                    // The path starts tWidth before the anchor and ends 1.2 tWidth after it, so
                    // text of width 2 tWidth is centred on the tick with some length to spare.
                    double x3 = x-1.2F*tWidth * Math.sin(s);
                    double y3 = y+1.2F*tWidth * Math.cos(s);
                    textPath.moveTo((float) x2, (float) y2);
                    textPath.lineTo((float) x3, (float) y3);
                    if(meterRange == 0 && !useGauss){
                        canvas.drawTextOnPath(t, textPath, 1F, dialNumberSize*0.2F+1F, dialNumberNarrowPaint);
                    }
                    else if(Math.abs(value) >= 1000){
                        canvas.drawTextOnPath(t, textPath, 1F, dialNumberSize*0.2F+1F, dialNumberNarrowestPaint);
                    }
                    else if(Math.abs(value) >= 100){
                        canvas.drawTextOnPath(t, textPath, 1F, dialNumberSize*0.2F+1F, dialNumberNarrowPaint);
                    }
                    else if(meterRange == 1){
                        canvas.drawTextOnPath(t, textPath, 1F, dialNumberSize*0.2F+1F, dialNumberNarrowPaint);
                    }
                    else{
                        // The smallest labels use dialNumberPaint and a slightly larger offset, 0.25
                        // instead of 0.2 of dialNumberSize.
                        canvas.drawTextOnPath(t, textPath, 1F, dialNumberSize*0.25F+1F, dialNumberPaint);
                    }

                } else {
                    // Even steps that are not multiples of ten get a shorter minor tick and odd
                    // steps get none, giving a mark every 2 degrees.
                    if ((count%2 == 0))
                    {
                        double s = (count-viewVal-90)/180*Math.PI;
                        x_0 = (dialCenterX+gaugeRadius*0.98*Math.cos(s));
                        y_0 = (dialCenterY+gaugeRadius*0.98*Math.sin(s));
                        x_1 = (dialCenterX+gaugeRadius*0.93*Math.cos(s));
                        y_1 = (dialCenterY+gaugeRadius*0.93*Math.sin(s));
                        canvas.drawLine((float) x_0, (float) y_0, (float) x_1, (float) y_1, subTickPaint);
                    }
                }


            }
            // Unit label: µT, or Gauss, with m Gauss on range 0.
            String tm = "\u00b5" + "T";
            if(useGauss){
                tm = "Gauss";
                if(meterRange >= 1){
                    tm = "Gauss";
                }
                else{
                    tm = "m Gauss";
                }
            }
            // The unit text starts its own measured width to the left of unitLabelX.
            float tmWidth = dialUnitPaint.measureText(tm);
            canvas.drawText(tm,unitLabelX-tmWidth,unitLabelY,dialUnitPaint);
        }

        // Draws the logarithmic scale: a labelled tick per power of ten and minor ticks in between.
        private void drawLogScale(){
            canvas.drawRect(gaugeLeftX, gaugeTop, gaugeLeftX + meterWidth, gaugeTop + gaugeHeightOffset, backgroundPaint);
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
                double x_0 = dialCenterX + Math.cos(s) * gaugeRadius * 0.98;
                double y_0 = dialCenterY + Math.sin(s) * gaugeRadius * 0.98;
                double x_1 = dialCenterX + Math.cos(s) * gaugeRadius * 0.9;
                double y_1 = dialCenterY + Math.sin(s) * gaugeRadius * 0.9;
                canvas.drawLine((float) x_0, (float) y_0, (float) x_1, (float) y_1, majorTickPaint);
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
                textPath.reset();
                // pairHalfWidth is half the combined width of base and exponent, so the pair is centred
                // on the tick together.
                float baseHalfWidth = dialNumberPaint.measureText(t2) * 0.5F;
                float pairHalfWidth = dialNumberNarrowPaint.measureText(t) * 0.5F + baseHalfWidth;
                double x_2 = dialCenterX + Math.cos(s) * gaugeRadius * 0.82F;
                double y_2 = dialCenterY + Math.sin(s) * gaugeRadius * 0.82F;
                double x_3 = x_2 + pairHalfWidth * Math.sin(s);
                double y_3 = y_2 - pairHalfWidth * Math.cos(s);
                double x_4 = x_2 - pairHalfWidth * 1.2F * Math.sin(s);
                double y_4 = y_2 + pairHalfWidth * 1.2F * Math.cos(s);
                textPath.moveTo((float) x_3, (float) y_3);
                textPath.lineTo((float) x_4, (float) y_4);
                // The base starts at the path start with the usual 0.25 offset; the exponent
                // follows at 2 × baseHalfWidth + 1, just past the base, with zero offset so it sits
                // raised beside it.
                canvas.drawTextOnPath(t2, textPath, 1F, dialNumberSize * 0.25F + 1F, dialNumberPaint);
                canvas.drawTextOnPath(t, textPath, baseHalfWidth + 1F + baseHalfWidth, dialNumberSize * 0.0F + 1F, dialNumberNarrowPaint);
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
                        double x_5 = dialCenterX + Math.cos(s2) * gaugeRadius * 0.98;
                        double y_5 = dialCenterY + Math.sin(s2) * gaugeRadius * 0.98;
                        double x_6 = dialCenterX + Math.cos(s2) * gaugeRadius * 0.93;
                        double y_6 = dialCenterY + Math.sin(s2) * gaugeRadius * 0.93;
                        canvas.drawLine((float) x_5, (float) y_5, (float) x_6, (float) y_6, minorTickPaint);
                    }
                }
            }
            String tm = "\u00b5" + "Tesla";
            if(useGauss){
                tm = "Gauss";
            }

            float tmWidth = dialUnitPaint.measureText(tm);
            canvas.drawText(tm, unitLabelX - tmWidth, unitLabelY, dialUnitPaint);
        }

        // Draws the range selection buttons.
        private void drawRangeButtons(){
            float xpositionL = gaugeLeftX;
            // Five buttons of buttonWidth side by side, each inset 2 pixels on both sides so 4
            // pixels separate neighbours; the one whose index matches meterRange gets the
            // highlight paint.
            for(int count = 0 ; count < 5 ; count++){
                if(meterRange==count){
                    canvas.drawRect(xpositionL+2,bottomBarTop,buttonWidth+xpositionL-2,bottomBarTop+bottomBarHeight, selectedButtonPaint);
                }
                else{
                    canvas.drawRect(xpositionL+2,bottomBarTop,buttonWidth+xpositionL-2,bottomBarTop+bottomBarHeight, normalButtonPaint);
                }
                xpositionL += buttonWidth;
            }
            // Labels start at the first button's centre and step by buttonWidth, each drawn in the
            // highlight text paint when its index matches meterRange.
            xpositionL = gaugeLeftX+0.5F*buttonWidth;
            // Gauss ranges run from 10 mG to 10 Gauss and µT ranges from 1 to 1000 µT; index 4 is
            // Log in both units.
            if(useGauss){
                if(meterRange==0){
                    canvas.drawText("10 mG",xpositionL,buttonY,selectedButtonTextPaint);
                }
                else{
                    canvas.drawText("10 mG", xpositionL, buttonY, normalButtonTextPaint);
                }
                xpositionL += buttonWidth;
                if(meterRange==1){
                    canvas.drawText("0.1 Gauss",xpositionL,buttonY,selectedButtonTextPaint);
                }
                else{
                    canvas.drawText("0.1 Gauss", xpositionL, buttonY, normalButtonTextPaint);
                }
                xpositionL += buttonWidth;
                if(meterRange==2){
                    canvas.drawText("1 Gauss",xpositionL,buttonY,selectedButtonTextPaint);
                }
                else{
                    canvas.drawText("1 Gauss", xpositionL, buttonY, normalButtonTextPaint);
                }
                xpositionL += buttonWidth;
                if(meterRange==3){
                    canvas.drawText("10 Gauss",xpositionL,buttonY,selectedButtonTextPaint);
                }
                else{
                    canvas.drawText("10 Gauss", xpositionL, buttonY, normalButtonTextPaint);
                }
                xpositionL += buttonWidth;
                if(meterRange==4){
                    canvas.drawText("Log",xpositionL,buttonY,selectedButtonTextPaint);
                }
                else{
                    canvas.drawText("Log", xpositionL, buttonY, normalButtonTextPaint);
                }
            }
            else{
                if(meterRange==0){
                    canvas.drawText("1 \u00b5T",xpositionL,buttonY,selectedButtonTextPaint);
                }
                else{
                    canvas.drawText("1 \u00b5T", xpositionL, buttonY, normalButtonTextPaint);
                }
                xpositionL += buttonWidth;
                if(meterRange==1){
                    canvas.drawText("10 \u00b5T",xpositionL,buttonY,selectedButtonTextPaint);
                }
                else{
                    canvas.drawText("10 \u00b5T", xpositionL, buttonY, normalButtonTextPaint);
                }
                xpositionL += buttonWidth;
                if(meterRange==2){
                    canvas.drawText("100 \u00b5T",xpositionL,buttonY,selectedButtonTextPaint);
                }
                else{
                    canvas.drawText("100 \u00b5T", xpositionL, buttonY, normalButtonTextPaint);
                }
                xpositionL += buttonWidth;
                if(meterRange==3){
                    canvas.drawText("1000 \u00b5T",xpositionL,buttonY,selectedButtonTextPaint);
                }
                else{
                    canvas.drawText("1000 \u00b5T", xpositionL, buttonY, normalButtonTextPaint);
                }
                xpositionL += buttonWidth;
                if(meterRange==4){
                    canvas.drawText("Log",xpositionL,buttonY,selectedButtonTextPaint);
                }
                else{
                    canvas.drawText("Log", xpositionL, buttonY, normalButtonTextPaint);
                }
            }
        }

        // Draws the RMS or DC calculation selection buttons.
        private void drawComponentButtons(){
            float xpositionL = gaugeLeftX;
            // Same layout as the range row, but placed at topBarTop with axisUnitWidth and
            // topBarHeight, and highlighted by meterComponent.
            for(int count = 0 ; count < 5 ; count++){
                if(meterComponent==count){
                    canvas.drawRect(xpositionL+2,topBarTop,axisUnitWidth+xpositionL-2,topBarTop+topBarHeight, selectedButtonPaint);
                }
                else{
                    canvas.drawRect(xpositionL+2,topBarTop,axisUnitWidth+xpositionL-2,topBarTop+topBarHeight, normalButtonPaint);
                }
                xpositionL += axisUnitWidth;
            }
            xpositionL = gaugeLeftX+0.5F*axisUnitWidth;
            // Indexes 0 to 2 are the rms of one axis each, 3 is the rms of the magnitude and 4 is
            // the dc magnitude.
            if(meterComponent==0){
                canvas.drawText("rms Bx",xpositionL,axisLabelY,selectedButtonTextPaint);
            }
            else{
                canvas.drawText("rms Bx", xpositionL, axisLabelY, normalButtonTextPaint);
            }
            xpositionL += axisUnitWidth;
            if(meterComponent==1){
                canvas.drawText("rms By",xpositionL,axisLabelY,selectedButtonTextPaint);
            }
            else{
                canvas.drawText("rms By", xpositionL, axisLabelY, normalButtonTextPaint);
            }
            xpositionL += axisUnitWidth;
            if(meterComponent==2){
                canvas.drawText("rms Bz",xpositionL,axisLabelY,selectedButtonTextPaint);
            }
            else{
                canvas.drawText("rms Bz", xpositionL, axisLabelY, normalButtonTextPaint);
            }
            xpositionL += axisUnitWidth;
            if(meterComponent==3){
                canvas.drawText("rms |B|",xpositionL,axisLabelY,selectedButtonTextPaint);
            }
            else{
                canvas.drawText("rms |B|", xpositionL, axisLabelY, normalButtonTextPaint);
            }
            xpositionL += axisUnitWidth;
            if(meterComponent==4){
                canvas.drawText("dc |B|",xpositionL,axisLabelY,selectedButtonTextPaint);
            }
            else{
                canvas.drawText("dc |B|", xpositionL, axisLabelY, normalButtonTextPaint);
            }
        }

	/**
	 * Surface view that paints the spectrum. drawSpectrumGraph performs one complete frame pass onto
	 * canvas.
	 */


		/**
		 * Builds the frame in stages, each depending on fields set by the one before. Ranges must
		 * exist before the grid layout, the grid layout before labels, and the first-bin search
		 * before the traces.
		 */
		private void drawSpectrumGraph() {

			// Copies the display flags once, so every stage of this frame works from the same
			// settings even if a toggle changes mid-pass.
			boolean temporaryPauseReal = frozen;
			boolean localFftLogYAxis = fftLogYAxis;
			boolean localFftLogXAxis = fftLogXAxis;
			boolean localBxVisible = bxFftVisible;
			boolean localBAbsVisible = bAbsFftVisible;
			boolean localByVisible = byFftVisible;
			boolean localBzVisible = bzFftVisible;
			boolean localAvgVisible = avgVisible;
			// Marks a frame pass as in progress. It is cleared only at the end of the method.
			fftGraphDrawing = true;
			float zoomY;
			float zoomX;
			float panY;
			float panX;
			if (spectrumReady) {
				// Zoom factor is start distance over current distance. Fingers that start 200 px
				// apart and spread to 400 px give 0.5, which halves the visible range (zoom in).
				// The 20 px and 30 px floors keep the divisor nonzero and cap the factor.
				if (fftTouchCount == 2) {
					// Pinch: ratio of the starting finger distance to the current one.
					float startDistY = Math.abs(fftStart2Y - fftStart1Y);
					if (startDistY < 20f)
						startDistY = 20f;
					float touchDistY = Math.abs(fftTouch2Y - fftTouch1Y);
					if (touchDistY < 20f)
						touchDistY = 20f;
					zoomY = startDistY / touchDistY;

					float startDistX = Math.abs(fftStart2X - fftStart1X);
					if (startDistX < 30f)
						startDistX = 30f;
					float touchDistX = Math.abs(fftTouch2X - fftTouch1X);
					if (touchDistX < 30f)
						touchDistX = 30f;
					zoomX = startDistX / touchDistX;
				} else {
					zoomY = 1f;
					zoomX = 1f;
				}
				// Pan is drag distance as a fraction of plot size. Dragging 50 px down on a 500 px
				// tall plot gives panY = 0.1, which moves the view by a tenth of the range.
				if (fftTouchCount == 1) {
					// Drag: movement as a fraction of the plot size.
					panY = (fftTouch1Y - fftStart1Y) / chartHeight;
					panX = (fftTouch1X - fftStart1X) / plotWidth;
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
			// is enabled. Otherwise the previous fftLinMin/fftLinMax, log decades and frequency range
			// are reused.
			if (!temporaryPauseReal & spectrumReady && autoscaleFft) {
				// Determine the range.
				if (localBxVisible || localByVisible || localBzVisible || localBAbsVisible) {
					// Seeds yMin and yMax with the minimum of the last visible channel, checked in
					// order X, Y, Z, total. The widening pass below then starts from a real data
					// value instead of the previous frame's range.
					if (localBxVisible) {
						yMin = yMax = minRawMagX;
					}
					if (localByVisible) {
						yMin = yMax = minRawMagY;
					}
					if (localBzVisible) {
						yMin = yMax = minRawMagZ;
					}
					if (localBAbsVisible) {
						yMin = yMax = minRawMagTotal;
					}

					if (localBxVisible) {
						if (minRawMagX < yMin)
							yMin = minRawMagX;
						if (maxRawMagX > yMax)
							yMax = maxRawMagX;
						if (localAvgVisible) {
							if (minAvgMagX < yMin)
								yMin = minAvgMagX;
							if (maxAvgMagX > yMax)
								yMax = maxAvgMagX;
						}
					}
					if (localByVisible) {
						if (minRawMagY < yMin)
							yMin = minRawMagY;
						if (maxRawMagY > yMax)
							yMax = maxRawMagY;
						if (localAvgVisible) {
							if (minAvgMagY < yMin)
								yMin = minAvgMagY;
							if (maxAvgMagY > yMax)
								yMax = maxAvgMagY;
						}
					}
					if (localBzVisible) {
						if (minRawMagZ < yMin)
							yMin = minRawMagZ;
						if (maxRawMagZ > yMax)
							yMax = maxRawMagZ;
						if (localAvgVisible) {
							if (minAvgMagZ < yMin)
								yMin = minAvgMagZ;
							if (maxAvgMagZ > yMax)
								yMax = maxAvgMagZ;
						}
					}
					if (localBAbsVisible) {
						if (minRawMagTotal < yMin)
							yMin = minRawMagTotal;
						if (maxRawMagTotal > yMax)
							yMax = maxRawMagTotal;
						if (localAvgVisible) {
							if (minAvgMagTotal < yMin)
								yMin = minAvgMagTotal;
							if (maxAvgMagTotal > yMax)
								yMax = maxAvgMagTotal;
						}
					}
				}
				fftLinMin = yMin;
				fftLinMax = yMax;
				// Prevent too small ranges.
				if (fftLinMax - fftLinMin < 0.01) {
					// Pads a too-narrow range equally on both sides. For example, a span of 0.004
					// gets 0.003 added below and above, giving exactly 0.01.
					float avg = (fftLinMax - fftLinMin);
					avg = (0.01f - avg) * 0.5f;
					fftLinMin -= avg;
					fftLinMax += avg;
				}
				// Clamps the autoscaled linear range to ±50000 units.
				if (fftLinMin < -50000f)
					fftLinMin = -50000f;
				if (fftLinMax > 50000f)
					fftLinMax = 50000f;
				if (localFftLogYAxis) {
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
				if (localFftLogXAxis)
					freqMin = (float) (binWidth * 0.5);
			}

			// Apply pan and zoom to the linear Y range.
			float panOffsetY = (fftLinMax - fftLinMin) * panY;
			float yMid = fftLinMin + (fftLinMax - fftLinMin) * 0.5f;
			float yCenter = panOffsetY + yMid;
			yMin = yCenter - (yMid - fftLinMin) * zoomY;
			yMax = yCenter + (fftLinMax - yMid) * zoomY;

			// Prevent too large ranges
			if (yMin < -50000f) {
				// When a limit hits ±50000, the window slides back inside the limit and keeps its
				// zoomed span.
				yMin = -50000f;
				yMax = yMin + (fftLinMax - fftLinMin) * zoomY;
			}
			if (yMax > 50000f) {
				yMax = 50000f;
				yMin = yMax - (fftLinMax - fftLinMin) * zoomY;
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
			if (localFftLogYAxis) {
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
			if (localFftLogXAxis) {
				// A range kept from a linear axis may start at 0 Hz or below, which has no
				// logarithm; it starts at half a bin instead, as autoscale sets it.
				if (freqMin <= 0f)
					freqMin = (float) (binWidth * 0.5);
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
			if (spectrumReady && fftFillCount >= fftSize) {
				if (localBxVisible || localByVisible || localBzVisible || localBAbsVisible) {

					// For linear display zoom.
					float xZoomFactor = plotWidth / (xMax - xMin);
					float yZoomFactor = chartHeight / (yMax - yMin);
					// For logarithmic horizontal display.
					float logXMin = (float) Math.log10(xMin);
					float logXMax = (float) Math.log10(xMax);
					float xZoomFactorLog = plotWidth / (logXMax - logXMin);
					// For logarithmic amplitude display vertical zoom.
					float yZoomFactorLog = chartHeight / (logYMax - logYMin);

					if (localFftLogXAxis) {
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
					if (localFftLogXAxis) {
						// Each minor offset is walked right one decade at a time until plotRight.
						// An offset left of the plot is first moved forward one decade.
						for (int i = 0; i < 8; i++) {
							float logTP = logTickPositions[i];
							if (logTP < plotLeft)
								logTP += decadeStep;
							for (; logTP < plotRight; logTP += decadeStep) {
								canvas.drawLine(logTP, plotTop, logTP,
										plotBottom, minorGridPaint);
							}
						}
					} else {
						// Starts one major step before the origin so minor lines left of the first
						// major line are included. Lines at or left of plotLeft are skipped.
						for (float logTP = logOrigin - decadeStep; logTP < plotRight; logTP += minorTickStep) {
							if (logTP > plotLeft)
								canvas.drawLine(logTP, plotTop, logTP,
										plotBottom, minorGridPaint);
						}
					}
					// Draw the major ticks.
					for (float logTP = logOrigin; logTP < plotRight; logTP += decadeStep) {
						canvas.drawLine(logTP, plotTop, logTP, plotBottom,
								gridPaint);
					}

					if (localFftLogYAxis) {
						// Pixels per decade and the pixel y of the lowest whole decade. For
						// logYMin −2.5, logYMax 2.5 and a 500 px plot, yScale is 100 and yStart
						// sits 50 px above plotBottom at 10^−2.
						yScale = chartHeight / (logYMax - logYMin);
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
						float yRange = yMax - yMin;
						yStep = (float) Math.pow(10.0,
								Math.ceil(Math.log10(yRange * 0.5f))) * 0.1f;
						if (yRange / yStep > 10f)
							yStep *= 2f;
						yScale = yStep * yZoomFactor;
						minorYStep = yScale * 0.2f;
						// The first gridline value is the next step multiple at or above yMin. For
						// a range of 3.5 to 8.5 with step 1, that is 4, placed 0.5 units above
						// plotBottom.
						gridValue = (float) (Math.ceil(yMin / yStep) * yStep);
						yStart = plotBottom - (gridValue - yMin) * yZoomFactor;
					}

					if (localFftLogYAxis) {
						for (int i = 0; i < 8; i++) {
							float logTPY = logTickPositionsY[i];
							if (logTPY > plotBottom)
								logTPY -= yScale;
							for (; logTPY > plotTop; logTPY -= yScale) {
								canvas.drawLine(plotLeft, logTPY, plotRight,
										logTPY, minorGridPaint);
							}
						}
					} else {
						// Starts one major step below yStart so minor lines under the first major
						// line are drawn. Only those above plotBottom are kept.
						for (float logTPY = yStart + yScale; logTPY > plotTop; logTPY -= minorYStep) {
							if (logTPY < plotBottom)
								canvas.drawLine(plotLeft, logTPY, plotRight,
										logTPY, minorGridPaint);
						}
					}
					// Draw the major ticks.
					for (float logTPY = yStart; logTPY > plotTop; logTPY -= yScale) {
						canvas.drawLine(plotLeft, logTPY, plotRight, logTPY,
								gridPaint);
					}

					// Draw borders.
					canvas.drawRect(plotLeft, plotTop, plotWidth + plotLeft,
							plotBottom, borderPaint);
					// Draw the X axis labels.
					if (localFftLogXAxis) {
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
							canvas.drawText("10", tickW - base - halfwidth2,
									plotBottom + labelSize * 1.5f, tickPaintBold);
							// Draw exponent.
							canvas.drawText(decadeLabel, tickW + base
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
									canvas.drawText(tickLabelString, tickW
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
					canvas.drawText("Frequency (Hz)", plotLeft + plotWidth
							* 0.5f - xTitleHalfWidth,
							plotBottom + chartTextSize * 2.5f, xTitlePaint);

					// Draw the Y axis labels.
					if (localFftLogYAxis) {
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
							canvas.drawText("10",
									plotLeft - base - 5f - labelWidth,
									labelSize * 0.35f + labelPosition,
									tickPaintBold);
							canvas.drawText(decadeLabel,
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
									- spectrumAxisTextSize * 0.2f;
							canvas.drawText(labelText, labelX, spectrumAxisTextSize * 0.25f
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
					float x = lowerPanelLeft + (int) (legendHeight * 0.5f);
					float x2 = lowerPanelLeft + (int) (legendHeight * 1.5f);
					float x3 = lowerPanelLeft + legendHeight;
					float y = (int) (plotTop + chartHeight * 0.5f);
					int alphaChange = (int) Math.floor(255f / (x2 - x));
					int alpha = 0;
					while (x2 > x) {
						fadePaint.setAlpha(alpha);
						canvas.drawLine(x2, y - halfHeight - 2f, x2, y
								+ halfHeight + 2f, fadePaint);
						x2 -= 1f;
						alpha += alphaChange;
					}

					// The path runs bottom to top, so drawTextOnPath sets the title rotated to
					// read upward, centred on the plot's mid-height.
					textPath.reset();
					textPath.moveTo(x3, y + halfHeight);
					textPath.lineTo(x3, y - halfHeight * 1.1f);
					canvas.drawTextOnPath(yTitleA, textPath, 0f, 0f,
							legendPaint);

					// Display the number of averaged samples.
					if (localAvgVisible && averageCount > 0) {
						String avgText = "Averaged "
								+ String.valueOf(averageCount);
						float avgTextWidth = averagePaint.measureText(avgText);
						canvas.drawText(avgText, plotLeft + plotWidth
								- avgTextWidth - chartTextSize * 0.5f, plotTop
								+ chartTextSize * 1.3f, averageTextPaint);
					}

					// Find first bin that fits.
					int bin = 0;
					float binFreq = 0f;
					for (; bin < dataCount && binFreq < xMin; bin++, binFreq += (float) binWidth) {
					}

					// Draw X line.
					if (localBxVisible) {
						float xAtP;
						if (localFftLogXAxis) {
							xAtP = plotLeft + ((float) Math.log10(binFreq) - logXMin)
									* xZoomFactorLog;
						} else {
							xAtP = plotLeft + (binFreq - xMin) * xZoomFactor;
						}
						float yAtP;
						if (localFftLogYAxis) {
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
						if (localAvgVisible) {
							if (localFftLogYAxis) {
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
							if (localFftLogXAxis) {
								xAt = plotLeft + ((float) Math.log10(freqXX) - logXMin)
										* xZoomFactorLog;
							} else {
								xAt = plotLeft + (freqXX - xMin) * xZoomFactor;
							}
							float yAt;
							if (localFftLogYAxis) {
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
							if (localAvgVisible) {
								float yAtAvg;
								if (localFftLogYAxis) {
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
								// highlight paints once that end lies above nyquistFrequency.
								if (freqXX > nyquistFrequency) {
									canvas.drawLine(xAt, yAt, xAtP, yAtP,
											fftAboveNyquistDimPaint);
									canvas.drawLine(xAt, yAtAvg, xAtP, yAtAvgP,
											fftAboveNyquistAvgPaint);
								} else {
									canvas.drawLine(xAt, yAt, xAtP, yAtP,
											fftBxDimPaint);
									canvas.drawLine(xAt, yAtAvg, xAtP, yAtAvgP,
											fftBxAvgPaint);
								}
								yAtAvgP = yAtAvg;
							} else if (freqXX > nyquistFrequency) {
								canvas.drawLine(xAt, yAt, xAtP, yAtP,
										fftAboveNyquistPaint);
							} else {
								canvas.drawLine(xAt, yAt, xAtP, yAtP,
										fftBxPaint);
							}
							xAtP = xAt;
							yAtP = yAt;
						}
					}

					// Draw Y line.
					if (localByVisible) {
						float xAtP;
						if (localFftLogXAxis) {
							xAtP = plotLeft + ((float) Math.log10(binFreq) - logXMin)
									* xZoomFactorLog;
						} else {
							xAtP = plotLeft + (binFreq - xMin) * xZoomFactor;
						}
						float yAtP;
						if (localFftLogYAxis) {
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
						if (localAvgVisible) {
							if (localFftLogYAxis) {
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
						int realAmpYY = bin;
						float freqYY = binFreq;
						while (realAmpYY < dataCount && freqYY < xMax) {
							realAmpYY++;
							freqYY += (float) binWidth;
							float xAt = localFftLogXAxis
									? plotLeft + ((float) Math.log10(freqYY) - logXMin) * xZoomFactorLog
									: plotLeft + (freqYY - xMin) * xZoomFactor;
							float yAt;
							if (localFftLogYAxis) {
								yAt = plotBottom
										- ((float) Math.log10(bufferY[realAmpYY]) - logYMin)
										* yZoomFactorLog;
							} else {
								yAt = plotBottom
										- (bufferY[realAmpYY] - yMin) * yZoomFactor;
							}
							if (yAt > plotBottom)
								yAt = plotBottom;
							if (yAt < plotTop)
								yAt = plotTop;
							if (localAvgVisible) {
								float yAtAvg;
								if (localFftLogYAxis) {
									yAtAvg = plotBottom
											- ((float) Math.log10(averageY[realAmpYY]) - logYMin)
											* yZoomFactorLog;
								} else {
									yAtAvg = plotBottom
											- (averageY[realAmpYY] - yMin) * yZoomFactor;
								}
								if (yAtAvg > plotBottom)
									yAtAvg = plotBottom;
								if (yAtAvg < plotTop)
									yAtAvg = plotTop;
								if (freqYY > nyquistFrequency) {
									canvas.drawLine(xAt, yAt, xAtP, yAtP,
											fftAboveNyquistDimPaint);
									canvas.drawLine(xAt, yAtAvg, xAtP, yAtAvgP,
											fftAboveNyquistAvgPaint);
								} else {
									canvas.drawLine(xAt, yAt, xAtP, yAtP,
											fftByDimPaint);
									canvas.drawLine(xAt, yAtAvg, xAtP, yAtAvgP,
											fftByAvgPaint);
								}
								yAtAvgP = yAtAvg;
							} else if (freqYY > nyquistFrequency) {
								canvas.drawLine(xAt, yAt, xAtP, yAtP,
										fftAboveNyquistPaint);
							} else {
								canvas.drawLine(xAt, yAt, xAtP, yAtP,
										fftByPaint);
							}
							xAtP = xAt;
							yAtP = yAt;
						}
					}

					// Draw Z line.
					if (localBzVisible) {
						float xAtP;
						if (localFftLogXAxis) {
							xAtP = plotLeft + ((float) Math.log10(binFreq) - logXMin)
									* xZoomFactorLog;
						} else {
							xAtP = plotLeft + (binFreq - xMin) * xZoomFactor;
						}
						float yAtP;
						if (localFftLogYAxis) {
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
						if (localAvgVisible) {
							if (localFftLogYAxis) {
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
							float xAt = localFftLogXAxis
									? plotLeft + ((float) Math.log10(freqZZ) - logXMin) * xZoomFactorLog
									: plotLeft + (freqZZ - xMin) * xZoomFactor;
							float yAt;
							if (localFftLogYAxis) {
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
							if (localAvgVisible) {
								float yAtAvg;
								if (localFftLogYAxis) {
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
								if (freqZZ > nyquistFrequency) {
									canvas.drawLine(xAt, yAt, xAtP, yAtP,
											fftAboveNyquistDimPaint);
									canvas.drawLine(xAt, yAtAvg, xAtP, yAtAvgP,
											fftAboveNyquistAvgPaint);
								} else {
									canvas.drawLine(xAt, yAt, xAtP, yAtP,
											fftBzDimPaint);
									canvas.drawLine(xAt, yAtAvg, xAtP, yAtAvgP,
											fftBzAvgPaint);
								}
								yAtAvgP = yAtAvg;
							} else if (freqZZ > nyquistFrequency) {
								canvas.drawLine(xAt, yAt, xAtP, yAtP,
										fftAboveNyquistPaint);
							} else {
								canvas.drawLine(xAt, yAt, xAtP, yAtP,
										fftBzPaint);
							}
							xAtP = xAt;
							yAtP = yAt;
						}
					}

					// Draw Abs line.
					if (localBAbsVisible) {
						float xAtP = localFftLogXAxis
								? plotLeft + ((float) Math.log10(binFreq) - logXMin) * xZoomFactorLog
								: plotLeft + (binFreq - xMin) * xZoomFactor;
						float yAtP;
						if (localFftLogYAxis) {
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
						if (localAvgVisible) {
							if (localFftLogYAxis) {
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
							float xAt = localFftLogXAxis
									? plotLeft + ((float) Math.log10(binFreq) - logXMin) * xZoomFactorLog
									: plotLeft + (binFreq - xMin) * xZoomFactor;
							float yAt;
							if (localFftLogYAxis) {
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
							if (localAvgVisible) {
								float yAtAvg;
								if (localFftLogYAxis) {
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
								if (binFreq > nyquistFrequency) {
									canvas.drawLine(xAt, yAt, xAtP, yAtP,
											fftAboveNyquistDimPaint);
									canvas.drawLine(xAt, yAtAvg, xAtP, yAtAvgP,
											fftAboveNyquistAvgPaint);
								} else {
									canvas.drawLine(xAt, yAt, xAtP, yAtP,
											fftBAbsDimPaint);
									canvas.drawLine(xAt, yAtAvg, xAtP, yAtAvgP,
											fftBAbsAvgPaint);
								}
								yAtAvgP = yAtAvg;
							} else if (binFreq > nyquistFrequency) {
								canvas.drawLine(xAt, yAt, xAtP, yAtP,
										fftAboveNyquistPaint);
							} else {
								canvas.drawLine(xAt, yAt, xAtP, yAtP,
										fftBAbsPaint);
							}
							xAtP = xAt;
							yAtP = yAt;
						}
					}

					// Peak markers: a stem with an arrow head pointing at the peak.
					// X peak.
					if (localBxVisible) {
						if ((bxAvgPeakValid && localAvgVisible) || (bxPeakValid && !localAvgVisible)) {
							float xAtMax, yAtMax;
							if (localFftLogXAxis) {
								xAtMax = localAvgVisible
										? plotLeft + ((float) Math.log10(avgPeakShiftX) - logXMin) * xZoomFactorLog
										: plotLeft + ((float) Math.log10(bxPeakFreq) - logXMin) * xZoomFactorLog;
							} else if (localAvgVisible) {
								xAtMax = (float) (plotLeft + (avgPeakShiftX - xMin) * xZoomFactor);
							} else {
								xAtMax = (float) (plotLeft + (bxPeakFreq - xMin) * xZoomFactor);
							}
							if (localFftLogYAxis) {
								yAtMax = localAvgVisible
										? plotBottom - peakArrowHeadSize
												- ((float) Math.log10(avgPeakMagX) - logYMin) * yZoomFactorLog
										: plotBottom - peakArrowHeadSize
												- ((float) Math.log10(bxPeakValue) - logYMin) * yZoomFactorLog;
							} else if (localAvgVisible) {
								yAtMax = (float) (plotBottom - peakArrowHeadSize - (avgPeakMagX - yMin) * yZoomFactor);
							} else {
								yAtMax = (float) (plotBottom - peakArrowHeadSize - (bxPeakValue - yMin) * yZoomFactor);
							}
							if (xAtMax >= plotLeft && xAtMax <= plotRight
									&& yAtMax >= plotTop && yAtMax <= plotBottom) {
								// Draws a vertical stem down to the tip, then two strokes rising
								// left and right from it, forming a downward arrowhead.
								canvas.drawLine(xAtMax, yAtMax - peakArrowStemLength
										- peakArrowHeadSize, xAtMax, yAtMax, fftBxAvgPaint);
								canvas.drawLine(xAtMax, yAtMax, xAtMax
										+ peakArrowHeadSize, yAtMax - peakArrowHeadSize, fftBxAvgPaint);
								canvas.drawLine(xAtMax, yAtMax, xAtMax
										- peakArrowHeadSize, yAtMax - peakArrowHeadSize, fftBxAvgPaint);
							}
						}
					}
					// Y peak.
					if (localByVisible) {
						if ((byAvgPeakValid && localAvgVisible) || (byPeakValid && !localAvgVisible)) {
							float xAtMax, yAtMax;
							if (localFftLogXAxis) {
								if (localAvgVisible) {
									xAtMax = plotLeft + ((float) Math.log10(avgPeakShiftY) - logXMin) * xZoomFactorLog;
								} else {
									xAtMax = plotLeft + ((float) Math.log10(byPeakFreq) - logXMin) * xZoomFactorLog;
								}
							} else if (localAvgVisible) {
								xAtMax = (float) (plotLeft + (avgPeakShiftY - xMin) * xZoomFactor);
							} else {
								xAtMax = (float) (plotLeft + (byPeakFreq - xMin) * xZoomFactor);
							}
							if (localFftLogYAxis) {
								if (localAvgVisible) {
									yAtMax = plotBottom - peakArrowHeadSize
											- ((float) Math.log10(avgPeakMagY) - logYMin) * yZoomFactorLog;
								} else {
									yAtMax = plotBottom - peakArrowHeadSize
											- ((float) Math.log10(byPeakValue) - logYMin) * yZoomFactorLog;
								}
							} else if (localAvgVisible) {
								yAtMax = (float) (plotBottom - peakArrowHeadSize - (avgPeakMagY - yMin) * yZoomFactor);
							} else {
								yAtMax = (float) (plotBottom - peakArrowHeadSize - (byPeakValue - yMin) * yZoomFactor);
							}
							if (xAtMax >= plotLeft && xAtMax <= plotRight
									&& yAtMax >= plotTop && yAtMax <= plotBottom) {
								canvas.drawLine(xAtMax, yAtMax - peakArrowStemLength
										- peakArrowHeadSize, xAtMax, yAtMax, fftByAvgPaint);
								canvas.drawLine(xAtMax, yAtMax, xAtMax
										+ peakArrowHeadSize, yAtMax - peakArrowHeadSize, fftByAvgPaint);
								canvas.drawLine(xAtMax, yAtMax, xAtMax
										- peakArrowHeadSize, yAtMax - peakArrowHeadSize, fftByAvgPaint);
							}
						}
					}
					// Z peak.
					if (localBzVisible) {
						if ((bzAvgPeakValid && localAvgVisible) || (bzPeakValid && !localAvgVisible)) {
							float xAtMax, yAtMax;
							if (localFftLogXAxis) {
								if (localAvgVisible) {
									xAtMax = plotLeft + ((float) Math.log10(avgPeakShiftZ) - logXMin) * xZoomFactorLog;
								} else {
									xAtMax = plotLeft + ((float) Math.log10(bzPeakFreq) - logXMin) * xZoomFactorLog;
								}
							} else if (localAvgVisible) {
								xAtMax = (float) (plotLeft + (avgPeakShiftZ - xMin) * xZoomFactor);
							} else {
								xAtMax = (float) (plotLeft + (bzPeakFreq - xMin) * xZoomFactor);
							}
							if (localFftLogYAxis) {
								if (localAvgVisible) {
									yAtMax = plotBottom - peakArrowHeadSize
											- ((float) Math.log10(avgPeakMagZ) - logYMin) * yZoomFactorLog;
								} else {
									yAtMax = plotBottom - peakArrowHeadSize
											- ((float) Math.log10(bzPeakValue) - logYMin) * yZoomFactorLog;
								}
							} else if (localAvgVisible) {
								yAtMax = (float) (plotBottom - peakArrowHeadSize - (avgPeakMagZ - yMin) * yZoomFactor);
							} else {
								yAtMax = (float) (plotBottom - peakArrowHeadSize - (bzPeakValue - yMin) * yZoomFactor);
							}
							if (xAtMax >= plotLeft && xAtMax <= plotRight
									&& yAtMax >= plotTop && yAtMax <= plotBottom) {
								canvas.drawLine(xAtMax, yAtMax - peakArrowStemLength
										- peakArrowHeadSize, xAtMax, yAtMax, fftBzAvgPaint);
								canvas.drawLine(xAtMax, yAtMax, xAtMax
										+ peakArrowHeadSize, yAtMax - peakArrowHeadSize, fftBzAvgPaint);
								canvas.drawLine(xAtMax, yAtMax, xAtMax
										- peakArrowHeadSize, yAtMax - peakArrowHeadSize, fftBzAvgPaint);
							}
						}
					}
					// Abs peak.
					if (localBAbsVisible) {
						if ((bAbsAvgPeakValid && localAvgVisible) || (bAbsPeakValid && !localAvgVisible)) {
							float xAtMax, yAtMax;
							if (localFftLogXAxis) {
								if (localAvgVisible) {
									xAtMax = plotLeft + ((float) Math.log10(avgPeakShiftTotal) - logXMin) * xZoomFactorLog;
								} else {
									xAtMax = plotLeft + ((float) Math.log10(bAbsPeakFreq) - logXMin) * xZoomFactorLog;
								}
							} else if (localAvgVisible) {
								xAtMax = (float) (plotLeft + (avgPeakShiftTotal - xMin) * xZoomFactor);
							} else {
								xAtMax = (float) (plotLeft + (bAbsPeakFreq - xMin) * xZoomFactor);
							}
							if (localFftLogYAxis) {
								if (localAvgVisible) {
									yAtMax = plotBottom - peakArrowHeadSize
											- ((float) Math.log10(avgPeakMagTotal) - logYMin) * yZoomFactorLog;
								} else {
									yAtMax = plotBottom - peakArrowHeadSize
											- ((float) Math.log10(bAbsPeakValue) - logYMin) * yZoomFactorLog;
								}
							} else if (localAvgVisible) {
								yAtMax = (float) (plotBottom - peakArrowHeadSize - (avgPeakMagTotal - yMin) * yZoomFactor);
							} else {
								yAtMax = (float) (plotBottom - peakArrowHeadSize - (bAbsPeakValue - yMin) * yZoomFactor);
							}
							if (xAtMax >= plotLeft && xAtMax <= plotRight
									&& yAtMax >= plotTop && yAtMax <= plotBottom) {
								canvas.drawLine(xAtMax, yAtMax - peakArrowStemLength
										- peakArrowHeadSize, xAtMax, yAtMax, fftBAbsAvgPaint);
								canvas.drawLine(xAtMax, yAtMax, xAtMax
										+ peakArrowHeadSize, yAtMax - peakArrowHeadSize, fftBAbsAvgPaint);
								canvas.drawLine(xAtMax, yAtMax, xAtMax
										- peakArrowHeadSize, yAtMax - peakArrowHeadSize, fftBAbsAvgPaint);
							}
						}
					}
				}
			} else {
				// Before a full block of samples exists, shows collection progress from the
				// current sample count and the required FFT size.
				drawFftProgress(fftFillCount, fftSize);
			}
			// Clears the in-progress flag set at the start of the pass.
			fftGraphDrawing = false;
		}    }


    //////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //    drawAxisReadout()
    //
    // Draws the two readout values beneath the legend of the given axis
    //
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////
    private void drawAxisReadout(String key) {
        // Keys are compared with ==, so they match only when the caller passes the same literal
        // strings. For "A" the flag stays true.
        boolean keyVisible = true;
        float maxValueReading = 0;
        float avgValueReading = 0;
        String sMax = "";
        String sAvg = "";
        // Each key reads a pair of fields under its own visibility flag. For example, with averages
        // shown, X reads avgPeakShiftX and avgPeakMagX, gated by bxAvgPeakValid.
        if (key == "X") {
            if (avgVisible) {
                keyVisible = bxAvgPeakValid;
                maxValueReading = (float) avgPeakShiftX;
                avgValueReading = (float) avgPeakMagX;
            } else {
                keyVisible = bxPeakValid;
                maxValueReading = (float) bxPeakFreq;
                avgValueReading = (float) bxPeakValue;
            }
        }
        if (key == "Y") {
            if (avgVisible) {
                keyVisible = byAvgPeakValid;
                maxValueReading = (float) avgPeakShiftY;
                avgValueReading = (float) avgPeakMagY;
            } else {
                keyVisible = byPeakValid;
                maxValueReading = (float) byPeakFreq;
                avgValueReading = (float) byPeakValue;
            }
        }
        if (key == "Z") {
            if (avgVisible) {
                keyVisible = bzAvgPeakValid;
                maxValueReading = (float) avgPeakShiftZ;
                avgValueReading = (float) avgPeakMagZ;
            } else {
                keyVisible = bzPeakValid;
                maxValueReading = (float) bzPeakFreq;
                avgValueReading = (float) bzPeakValue;
            }
        }
        if (key == "R") {
            if (avgVisible) {
                keyVisible = bAbsAvgPeakValid;
                maxValueReading = (float) avgPeakShiftTotal;
                avgValueReading = (float) avgPeakMagTotal;
            } else {
                keyVisible = bAbsPeakValid;
                maxValueReading = (float) bAbsPeakFreq;
                avgValueReading = (float) bAbsPeakValue;
            }
        }
        // "A" draws fixed column headings in place of numbers.
        if (key == "A")
        {
            sMax = "Peak Freq";
            sAvg = "Peak Value";
        } else {
            // Example: 0.5 becomes 50 and, falling below 1000, prints as "50.0".
            if (!useGauss) avgValueReading *= 100;

            if (historySampleCount > 0 && keyVisible) {
                if (useGauss) {
                    // Fewer decimals for larger values: 1234.5 gives "1234", 123.45 gives "123.5",
                    // 12.5 gives "12.50" and 3.14159 gives "3.142".
                    if (Math.abs(avgValueReading) >= 1000) sAvg = String.valueOf((int) avgValueReading);
                    else if (Math.abs(avgValueReading) >= 100) sAvg = String.format(Locale.US, "%.1f", avgValueReading);
                    else if (Math.abs(avgValueReading) >= 10) sAvg = String.format(Locale.US, "%.2f", avgValueReading);
                    else sAvg = String.format(Locale.US, "%.3f", avgValueReading);
                } else {
                    // Scaled values of 10000 and above are shown in mT: 2500000 gives "2500 mT",
                    // 150000 gives "150.0 mT" and 25000 gives "25.00 mT". Values from 1000 up
                    // print as a whole number with no unit.
                    if (Math.abs(avgValueReading) >= 1000000) {
                        sAvg = (String.valueOf((int) (float) (avgValueReading * 0.001)) + " mT");
                    } else if (Math.abs(avgValueReading) >= 100000) {
                        sAvg = (String.format(Locale.US, "%.1f", (float) (avgValueReading * 0.001)) + " mT");
                    } else if (Math.abs(avgValueReading) >= 10000) {
                        sAvg = (String.format(Locale.US, "%.2f", (float) (avgValueReading * 0.001)) + " mT");
                    } else if (Math.abs(avgValueReading) >= 1000) {
                        sAvg = String.valueOf((int) avgValueReading);
                    } else sAvg = String.format(Locale.US, "%.1f", avgValueReading);
                }
                // The first value uses the same tiers as the average readout for gauss, whatever
                // the unit setting.
                if (Math.abs(maxValueReading) >= 1000) sMax = String.valueOf((int) maxValueReading);
                else if (Math.abs(maxValueReading) >= 100) sMax = String.format(Locale.US, "%.1f", maxValueReading);
                else if (Math.abs(maxValueReading) >= 10) sMax = String.format(Locale.US, "%.2f", maxValueReading);
                else
                    sMax = String.format(Locale.US, "%.3f", maxValueReading);
            }
        }

        // Each key draws in its own column. It uses the component's highlight paint while that
        // component is switched on, and the default paint otherwise.
        if (keyVisible) {

            if (key == "X") {
                if (bxFftVisible) {
                    canvas.drawText(sMax, bxPeakX, bxPeakFreqY, paintValueBx);
                    canvas.drawText(sAvg, bxPeakX, bxPeakValueY, paintValueBx);
                } else {
                    canvas.drawText(sMax, bxPeakX, bxPeakFreqY, paintIdleValue);
                    canvas.drawText(sAvg, bxPeakX, bxPeakValueY, paintIdleValue);
                }
            }
            if (key == "Y") {
                if (byFftVisible) {
                    canvas.drawText(sMax, byPeakX, byPeakFreqY, paintValueBy);
                    canvas.drawText(sAvg, byPeakX, byPeakValueY, paintValueBy);
                } else {
                    canvas.drawText(sMax, byPeakX, byPeakFreqY, paintIdleValue);
                    canvas.drawText(sAvg, byPeakX, byPeakValueY, paintIdleValue);
                }
            }
            if (key == "Z") {
                if (bzFftVisible) {
                    canvas.drawText(sMax, bzPeakX, bzPeakFreqY, paintValueBz);
                    canvas.drawText(sAvg, bzPeakX, bzPeakValueY, paintValueBz);
                } else {
                    canvas.drawText(sMax, bzPeakX, bzPeakFreqY, paintIdleValue);
                    canvas.drawText(sAvg, bzPeakX, bzPeakValueY, paintIdleValue);
                }
            }
            if (key == "R") {
                if (bAbsFftVisible) {
                    canvas.drawText(sMax, bAbsPeakX, bAbsPeakFreqY, paintValueBAbs);
                    canvas.drawText(sAvg, bAbsPeakX, bAbsPeakValueY, paintValueBAbs);
                } else {
                    canvas.drawText(sMax, bAbsPeakX, bAbsPeakFreqY, paintIdleValue);
                    canvas.drawText(sAvg, bAbsPeakX, bAbsPeakValueY, paintIdleValue);
                }
            }
        }
        // The headings use the peak paint and are not gated by any flag.
        if (key == "A") {
            canvas.drawText(sMax, peakHeadingX, peakFreqHeadingY, paintPeakHeading);
            canvas.drawText(sAvg, peakHeadingX, peakValueHeadingY, paintPeakHeading);
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //     drawSavingScreen()
    //
    // Draws circular progress indicator when saving data
    //
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////
    private void drawSavingScreen() {

        // Fraction of samples written so far. If totalSamples is 0, float division gives NaN or
        // Infinity instead of throwing.
        float saveProgress = (float) savedSamples / totalSamples; // how far along the saving procedure is

        Paint spinnerPaint;
        spinnerPaint = new Paint();
        spinnerPaint.setColor(Color.argb(255, 250, 250, 250));
        // The smaller screen dimension sets the text sizes and the ring radius, so the ring fits
        // in either orientation.
        float spinnerTextSize = screenWidth < screenHeight ? screenWidth : screenHeight;
        spinnerPaint.setTextSize(0.07f * spinnerTextSize);
        spinnerPaint.setStrokeWidth(2.0f);

        Paint backgroundPaint;
        backgroundPaint = new Paint();

        Paint circlePaint;
        circlePaint = new Paint();
        circlePaint.setColor(Color.argb(255, 209, 149, 50));
        circlePaint.setStrokeWidth(5.0f);

        Paint textPaint;
        textPaint = new Paint();
        textPaint.setColor(Color.argb(255, 220, 220, 220));
        textPaint.setTextSize(0.055f * spinnerTextSize);
        textPaint.setStrokeWidth(1.0f);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        Paint backgroundFillPaint = new Paint();
        backgroundFillPaint.setStrokeWidth(1.0f);
        backgroundFillPaint.setColor(Color.argb(230, 50, 50, 50));
        backgroundFillPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        // A dim panel over the central 80% of the screen keeps the graph faintly visible behind
        // it.
        canvas.drawRect(0.1f * screenWidth, 0.1f * screenHeight, 0.9f * screenWidth, 0.9f * screenHeight, backgroundFillPaint);

        float circlePercent = saveProgress * 360;
        // The arc is limited by both save progress and elapsed time. Example: at 50% saved the
        // progress limit is 180°, but 200 ms into an 800 ms duration the time limit is 90°, so 90°
        // is drawn.
        float circleTimeElapsed = 360.0f * (frameTimeMs - loadStartMs) / loadDurationMs;
        if (circleTimeElapsed < circlePercent) circlePercent = circleTimeElapsed;
        if (circlePercent > 360) circlePercent = 360;
        // One radial tick is drawn per degree, from radius r in to 0.7r. The −90° offset starts
        // the sweep at twelve o'clock, and it runs clockwise because screen y points down.
        for (float i = 0; i < circlePercent; i += 1.0f) {
            float r = 0.2f * spinnerTextSize;
            // Alpha rises from 50 toward about 200 along the sweep. Example: with circlePercent
            // 240, ticks with i below 180 start at 104 instead, reaching about 253 at most.
            float j = 150 * i / 360;
            int circleAlpha = (int) (50 + j);
            // makes circle draw with higher alpha if it is longer
            if (circlePercent > 120 && i < 1.5f * (circlePercent - 120)) circleAlpha = (int) (104 + j);

            circlePaint.setAlpha(circleAlpha);

            float thisX = (float) (r * Math.cos((float) (Math.PI * ((i - 90.0f) / 180))));
            float thisY = (float) (r * Math.sin((float) (Math.PI * ((i - 90.0f) / 180))));

            canvas.drawLine(0.5f * screenWidth + thisX, 0.5f * screenHeight + thisY, 0.5f * screenWidth + 0.7f * thisX, 0.5f * screenHeight + 0.7f * thisY, circlePaint);
        }
        String stringSaving = "Saving";
        float stringSavingWidth = spinnerPaint.measureText(stringSaving);
        canvas.drawText(stringSaving, 0.5f * screenWidth - 0.5f * stringSavingWidth, 0.485f * screenHeight + 0.04f * spinnerTextSize, spinnerPaint);
        String stringSave = "RMS Data File";
        // saveTimeRequested is tested last, so it wins when both mode flags are set.
        if (saveFftRequested) stringSave = "FFT Data File";
        if (saveTimeRequested) stringSave = "Time Graph Data File";
        float stringSaveWidth = textPaint.measureText(stringSave);

        canvas.drawText(stringSave, 0.5f * screenWidth - 0.5f * stringSaveWidth, 0.2f * screenHeight + 0.04f * spinnerTextSize, textPaint);
    }

    /**
     * Accuracy changes are ignored.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {}
/*
 * Draws the live display of an AC magnetic field meter onto a SurfaceView, frame by frame, from
 * state kept in the activity's fields. A render thread in GraphView loops while running holds. It
 * first shows an animated loading screen until loadDurationMs has passed and resourcesLoaded is true.
 * After that, each frame draws the background, then either the needle meter with its readouts or
 * the rms graph, then the time or spectrum graph, the button bitmaps and the frequency label.
 * Readings, statistics, flash flags and mode indexes are plain fields read by the loop, so
 * whatever sets them takes effect on the next frame.
 */

/*
 * Shows magnetic field readings as text on a SurfaceView canvas, and the activity is also
 * registered for sensor events and touches. The activity's fields hold all the shared state: the
 * latest per-axis values, the smoothed values, text positions, paints, visibility flags and the
 * unit switch. GraphView's two helpers read those fields and draw one readout per call. Raw values
 * go into table rows and smoothed values go to label positions. Before either helper runs, canvas,
 * positions and paints must be assigned, and historySampleCount must be positive for numbers to appear
 * instead of bare labels.
 */

/*
 * Plots a scrolling history of four magnetic channels, the three axes and a total, from fixed
 * 10000-slot ring buffers held as activity fields. The inner GraphView's drawTimeGraph reads those
 * fields once per frame. It turns the latest touch positions into a vertical zoom and pan and a
 * time-window size, and picks how many samples are visible and how far back a frozen view is
 * scrolled. It then autoscales the value range from the visible samples and draws grid lines with
 * labels in µT or Gauss, a border and each enabled trace. All drawing goes to the canvas field,
 * which must hold a live canvas before drawTimeGraph is called.
 */

/*
 * Draws the meter's bar panels onto a shared canvas: a main row of Bx, By, Bz, |B| and Average
 * bars, an alternate row of Bx, By, Bz and |B| bars, and a row of rms and dc bars, each with a
 * text label. All sizes, positions, paints and on/off flags are fields of the activity that the
 * inner GraphView reads. The flags only pick between a bar's own colour and a shared dim paint, so
 * the layout never changes. The canvas field must hold a valid canvas before any draw method runs.
 */

/*
 * Keeps a rolling history of five sample series in ring buffers of 2200 slots and draws them as a
 * scrolling time plot on a SurfaceView, on either a linear or a logarithmic Y axis. The inner
 * GraphView's drawRmsGraph takes the whole frame through one pass. It reads the write index and
 * sample count once, then turns the current and previous touch positions into a pan and a zoom
 * factor and sizes the visible window from them. Next it autoscales the Y range from the visible
 * data, draws the grid, labels, unit legend and border, and finally draws each enabled trace from
 * the newest sample leftwards. All state lives in the enclosing activity's fields, so the canvas,
 * plot geometry and paints must be set before a frame is drawn. The logWriteBusy flag holds drawing
 * just before the traces, and rmsGraphDrawing and logReadBusy report that a frame is in progress.
 */

/*
 * Draws a magnetic field meter's screen onto a shared Canvas. It draws either a linear dial that
 * turns so the current reading always sits straight up, or a fixed logarithmic dial, then a row of
 * five range buttons and a row of five calculation buttons. Every draw method reads the layout
 * floats, paints and selection indexes held by the activity and writes through canvas, so all of
 * these must be set before drawing. meterRange picks the range (0 to 3 linear, 4 labelled Log)
 * and useGauss the unit. The only state a draw method changes is logMin, which drawLogScale
 * overwrites.
 */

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

}
