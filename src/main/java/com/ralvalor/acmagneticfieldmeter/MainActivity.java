/*
 * Holds the state of the main screen and drives its timed work through Runnables posted to
 * Handlers. waitForReadyRunnable checks the static readyToStart flag every 250 ms and calls
 * onReady once the flag is set. attachAdRunnable adds adLayout to the static adContainer at most
 * once, and only while ads are enabled and neither blocked nor hidden. copyValuesRunnable puts
 * valuesText on the clipboard. updateRunnable always reposts itself on handler: it calls runUpdate
 * about every updateIntervalMs and continueUpdate in 50 ms steps in between, but only while
 * updatesRunning is true and updatesSuspended is false.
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

/**
 * Implementing both SensorEventListener and View.OnTouchListener lets one instance be registered
 * with a SensorManager and set as a touch listener on views.
 */
public class MainActivity extends Activity implements SensorEventListener, View.OnTouchListener {
    /**
     * Static fields belong to the class rather than to one activity instance, so their values
     * outlive a destroyed and recreated activity in the same process. attachAdRunnable reads
     * adLayoutReady, adLayoutAttached and adContainer this way, and waitForReadyRunnable reads
     * readyToStart.
     */
    static boolean sharedFlag1;
    static boolean sharedFlag2;
    static int sharedIndex = -1;
    static boolean sharedEnabled = true;
    static boolean readyToStart;
    static boolean sharedFlag3;
    /**
     * attachAdRunnable adds adLayout only while adLayoutReady is true and adLayoutAttached is
     * false, then sets adLayoutAttached. Because both flags are static, a later activity instance
     * in the same process skips the addView too.
     */
    static boolean adLayoutReady;
    static boolean adLayoutAttached;
    static FrameLayout adContainer;
    static boolean sharedFlag4;
    SensorManager sensorManager;
    float sensorMaximumRange;
    float sensorResolution;
    int sensorVersion;
    String sensorName;
    float sensorPower;
    String sensorVendor;
    float drawMetric1;
    float drawMetric2;
    float drawMetric3;
    float drawMetric4;
    Paint drawPaint1;
    Thread workerThread;
    int intSetting1;
    int intSetting2;
    int intSetting3;
    int intSetting4;
    float drawMetric5;
    float drawMetric6;
    float drawMetric7;
    float drawMetric8;
    float drawMetric9;
    float drawMetric10;
    float drawMetric11;
    float drawMetric12;
    float drawMetric13;
    float drawMetric14;
    float drawMetric15;
    int intSetting5;
    long timeMark1;
    Paint drawPaint2;
    Paint drawPaint3;
    Paint drawPaint4;
    Paint drawPaint5;
    Paint drawPaint6;
    Paint drawPaint7;
    Paint drawPaint8;
    Paint drawPaint9;
    Paint drawPaint10;
    Paint drawPaint11;
    Paint drawPaint12;
    Paint drawPaint13;
    Paint drawPaint14;
    Paint drawPaint15;
    float drawMetric16;
    float drawMetric17;
    float drawMetric18;
    float drawMetric19;
    float drawMetric20;
    Paint drawPaint16;
    float drawMetric21;
    float drawMetric22;
    float drawMetric23;
    float drawMetric24;
    float drawMetric25;
    float drawMetric26;
    Paint drawPaint17;
    Paint drawPaint18;
    Paint drawPaint19;
    float drawMetric27;
    float drawMetric28;
    float drawMetric29;
    Paint drawPaint20;
    Paint drawPaint21;
    double accumulator1;
    float drawMetric30;
    float drawMetric31;
    float drawMetric32;
    float drawMetric33;
    float drawMetric34;
    float drawMetric35;
    float drawMetric36;
    float drawMetric37;
    float drawMetric38;
    float drawMetric39;
    float drawMetric40;
    float drawMetric41;
    float drawMetric42;
    float drawMetric43;
    float drawMetric44;
    float drawMetric45;
    float drawMetric46;
    float drawMetric47;
    float drawMetric48;
    float drawMetric49;
    float drawMetric50;
    float drawMetric51;
    float drawMetric52;
    float drawMetric53;
    Paint drawPaint22;
    Paint drawPaint23;
    Paint drawPaint24;
    Paint drawPaint25;
    Paint drawPaint26;
    Paint drawPaint27;
    Paint drawPaint28;
    Paint drawPaint29;
    Paint drawPaint30;
    Paint drawPaint31;
    Paint drawPaint32;
    Paint drawPaint33;
    Paint drawPaint34;
    Paint drawPaint35;
    float drawMetric54;
    float drawMetric55;
    float drawMetric56;
    float drawMetric57;
    float drawMetric58;
    float drawMetric59;
    float drawMetric60;
    float drawMetric61;
    Paint drawPaint36;
    Paint drawPaint37;
    Paint drawPaint38;
    Paint drawPaint39;
    Paint drawPaint40;
    Paint drawPaint41;
    Paint drawPaint42;
    Paint drawPaint43;
    Paint drawPaint44;
    Paint drawPaint45;
    Paint drawPaint46;
    Paint drawPaint47;
    Paint drawPaint48;
    Paint drawPaint49;
    Paint drawPaint50;
    Paint drawPaint51;
    Paint drawPaint52;
    Paint drawPaint53;
    Paint drawPaint54;
    Paint drawPaint55;
    Paint drawPaint56;
    Paint drawPaint57;
    float drawMetric62;
    float drawMetric63;
    float drawMetric64;
    float drawMetric65;
    float drawMetric66;
    float drawMetric67;
    float drawMetric68;
    float drawMetric69;
    float drawMetric70;
    float drawMetric71;
    float drawMetric72;
    float drawMetric73;
    float drawMetric74;
    float drawMetric75;
    float drawMetric76;
    float drawMetric77;
    float drawMetric78;
    float drawMetric79;
    float drawMetric80;
    float drawMetric81;
    float drawMetric82;
    float drawMetric83;
    float drawMetric84;
    float drawMetric85;
    float drawMetric86;
    float drawMetric87;
    Paint drawPaint58;
    Paint drawPaint59;
    Bitmap imageBitmap1;
    Matrix bitmapMatrix;
    float drawMetric88;
    float drawMetric89;
    float drawMetric90;
    float drawMetric91;
    float drawMetric92;
    float drawMetric93;
    long timeMark2;
    long timeMark3;
    float drawMetric94;
    float drawMetric95;
    float drawMetric96;
    float drawMetric97;
    float drawMetric98;
    float drawMetric99;
    float drawMetric100;
    long timeMark4;
    long timeMark5;
    int intSetting6;
    long timeMark6;
    long timeMark7;
    double accumulator2;
    double accumulator3;
    double accumulator4;
    long timeMark8;
    Path tracePath;
    float drawMetric101;
    float drawMetric102;
    float drawMetric103;
    long timeMark9;
    SharedPreferences preferences;
    Toast toast;
    Canvas canvas;
    Handler handler;
    DrawingSurface drawingSurface;
    Thread drawingThread;
    long timeMark10;
    long timeMark11;
    float drawMetric104;
    float drawMetric105;
    float drawMetric106;
    float drawMetric107;
    float drawMetric108;
    float drawMetric109;
    long timeMark12;
    float drawMetric110;
    float drawMetric111;
    float drawMetric112;
    long timeMark13;
    float drawMetric113;
    float drawMetric114;
    float drawMetric115;
    float drawMetric116;
    float drawMetric117;
    float drawMetric118;
    float drawMetric119;
    float drawMetric120;
    float drawMetric121;
    SoundPool soundPool;
    Paint drawPaint60;
    Paint drawPaint61;
    float drawMetric122;
    float drawMetric123;
    float drawMetric124;
    float drawMetric125;
    float drawMetric126;
    float drawMetric127;
    float drawMetric128;
    long timeMark14;
    Bitmap imageBitmap2;
    float drawMetric129;
    float drawMetric130;
    float drawMetric131;
    float drawMetric132;
    float drawMetric133;
    float drawMetric134;
    float drawMetric135;
    float drawMetric136;
    Paint drawPaint62;
    Paint drawPaint63;
    Paint drawPaint64;
    Paint drawPaint65;
    Paint drawPaint66;
    Paint drawPaint67;
    Paint drawPaint68;
    Paint drawPaint69;
    float drawMetric137;
    float drawMetric138;
    long timeMark15;
    boolean optionFlag1;
    long timeMark16;
    boolean optionFlag2;
    long timeMark17;
    boolean optionFlag3;
    long timeMark18;
    boolean optionFlag4;
    long timeMark19;
    boolean optionFlag5;
    long timeMark20;
    float drawMetric139;
    float drawMetric140;
    float drawMetric141;
    float drawMetric142;
    float drawMetric143;
    float drawMetric144;
    float drawMetric145;
    float drawMetric146;
    float drawMetric147;
    float drawMetric148;
    float drawMetric149;
    float drawMetric150;
    float drawMetric151;
    float drawMetric152;
    float drawMetric153;
    float drawMetric154;
    float drawMetric155;
    float drawMetric156;
    float drawMetric157;
    float drawMetric158;
    float drawMetric159;
    float drawMetric160;
    float drawMetric161;
    float drawMetric162;
    float drawMetric163;
    float drawMetric164;
    float drawMetric165;
    float drawMetric166;
    float drawMetric167;
    float drawMetric168;
    float drawMetric169;
    float drawMetric170;
    float drawMetric171;
    float drawMetric172;
    float drawMetric173;
    float drawMetric174;
    float drawMetric175;
    float drawMetric176;
    float drawMetric177;
    float drawMetric178;
    float drawMetric179;
    float drawMetric180;
    float drawMetric181;
    float drawMetric182;
    float drawMetric183;
    float drawMetric184;
    float drawMetric185;
    float drawMetric186;
    float drawMetric187;
    float drawMetric188;
    float drawMetric189;
    float drawMetric190;
    float drawMetric191;
    float drawMetric192;
    float drawMetric193;
    float drawMetric194;
    float drawMetric195;
    float drawMetric196;
    float drawMetric197;
    float drawMetric198;
    float drawMetric199;
    float drawMetric200;
    float drawMetric201;
    float drawMetric202;
    float drawMetric203;
    float drawMetric204;
    float drawMetric205;
    float drawMetric206;
    float drawMetric207;
    float drawMetric208;
    float drawMetric209;
    float drawMetric210;
    float drawMetric211;
    float drawMetric212;
    float drawMetric213;
    float drawMetric214;
    float drawMetric215;
    float drawMetric216;
    float drawMetric217;
    float drawMetric218;
    RelativeLayout adLayout;
    float drawMetric219;
    float drawMetric220;
    float drawMetric221;
    float drawMetric222;
    float drawMetric223;
    float drawMetric224;
    float drawMetric225;
    float drawMetric226;
    float drawMetric227;
    float drawMetric228;
    float drawMetric229;
    float drawMetric230;
    float drawMetric231;
    float drawMetric232;
    float drawMetric233;
    float drawMetric234;
    float drawMetric235;
    float drawMetric236;
    float drawMetric237;
    float drawMetric238;
    float drawMetric239;
    float drawMetric240;
    float drawMetric241;
    float drawMetric242;
    float drawMetric243;
    float drawMetric244;
    float drawMetric245;
    float drawMetric246;
    float drawMetric247;
    float drawMetric248;
    float drawMetric249;
    float drawMetric250;
    float drawMetric251;
    float drawMetric252;
    float drawMetric253;
    float drawMetric254;
    float drawMetric255;
    float drawMetric256;
    float drawMetric257;
    float drawMetric258;
    float drawMetric259;
    float drawMetric260;
    float drawMetric261;
    float drawMetric262;
    float drawMetric263;
    float drawMetric264;
    float drawMetric265;
    float drawMetric266;
    float drawMetric267;
    float drawMetric268;
    float drawMetric269;
    float drawMetric270;
    float drawMetric271;
    float drawMetric272;
    float drawMetric273;
    float drawMetric274;
    float drawMetric275;
    float drawMetric276;
    float drawMetric277;
    float drawMetric278;
    float drawMetric279;
    float drawMetric280;
    float drawMetric281;
    float drawMetric282;
    float drawMetric283;
    float drawMetric284;
    float drawMetric285;
    float drawMetric286;
    float drawMetric287;
    float drawMetric288;
    float drawMetric289;
    Paint drawPaint70;
    Paint drawPaint71;
    Paint drawPaint72;
    Paint drawPaint73;
    Paint drawPaint74;
    Paint drawPaint75;
    Paint drawPaint76;
    float drawMetric290;
    float drawMetric291;
    float drawMetric292;
    float drawMetric293;
    float drawMetric294;
    float drawMetric295;
    float drawMetric296;
    float drawMetric297;
    float drawMetric298;
    float drawMetric299;
    float drawMetric300;
    float drawMetric301;
    float drawMetric302;
    float drawMetric303;
    float drawMetric304;
    float drawMetric305;
    float drawMetric306;
    float drawMetric307;
    float drawMetric308;
    float drawMetric309;
    float drawMetric310;
    float drawMetric311;
    float drawMetric312;
    float drawMetric313;
    float drawMetric314;
    float drawMetric315;
    Paint drawPaint77;
    Paint drawPaint78;
    Paint drawPaint79;
    Paint drawPaint80;
    Paint drawPaint81;
    Paint drawPaint82;
    Paint drawPaint83;
    Paint drawPaint84;
    Paint drawPaint85;
    Paint drawPaint86;
    Paint drawPaint87;
    Paint drawPaint88;
    Paint drawPaint89;
    Paint drawPaint90;
    Paint drawPaint91;
    Paint drawPaint92;
    Paint drawPaint93;
    Paint drawPaint94;
    Paint drawPaint95;
    Paint drawPaint96;
    Paint drawPaint97;
    Paint drawPaint98;
    Paint drawPaint99;
    Paint drawPaint100;
    Paint drawPaint101;
    Paint drawPaint102;
    Paint drawPaint103;
    Paint drawPaint104;
    Paint drawPaint105;
    Paint drawPaint106;
    Paint drawPaint107;
    Paint drawPaint108;
    Paint drawPaint109;
    Paint drawPaint110;
    Paint drawPaint111;
    Paint drawPaint112;
    Paint drawPaint113;
    Paint drawPaint114;
    Paint drawPaint115;
    Paint drawPaint116;
    Paint drawPaint117;
    Paint drawPaint118;
    Paint drawPaint119;
    Paint drawPaint120;
    Paint drawPaint121;
    Paint drawPaint122;
    Paint drawPaint123;
    Paint drawPaint124;
    Paint drawPaint125;
    Paint drawPaint126;
    Paint drawPaint127;
    Paint drawPaint128;
    /**
     * Set just before each runUpdate call and never before continueUpdate, so updateRunnable
     * measures its interval from the start of one full update to the start of the next.
     */
    long lastUpdateTime;
    float drawMetric316;
    float drawMetric317;
    float drawMetric318;
    float drawMetric319;
    Paint drawPaint129;
    Paint drawPaint130;
    Paint drawPaint131;
    Paint drawPaint132;
    Paint drawPaint133;
    float drawMetric320;
    float drawMetric321;
    float drawMetric322;
    float drawMetric323;
    float drawMetric324;
    float drawMetric325;
    float drawMetric326;
    float drawMetric327;
    private ConsentForm consentForm;
    Paint drawPaint134;
    Paint drawPaint135;
    Paint drawPaint136;
    Paint drawPaint137;
    Bitmap imageBitmap3;
    Bitmap imageBitmap4;
    Bitmap imageBitmap5;
    Bitmap imageBitmap6;
    Bitmap imageBitmap7;
    Bitmap imageBitmap8;
    Bitmap imageBitmap9;
    Bitmap imageBitmap10;
    Bitmap imageBitmap11;
    Bitmap imageBitmap12;
    Bitmap imageBitmap13;
    Bitmap imageBitmap14;
    Bitmap imageBitmap15;
    Bitmap imageBitmap16;
    Bitmap imageBitmap17;
    Bitmap imageBitmap18;
    Bitmap imageBitmap19;
    Bitmap imageBitmap20;
    Bitmap imageBitmap21;
    Bitmap imageBitmap22;
    Bitmap imageBitmap23;
    long timeMark21;
    long timeMark22;
    int intSetting7;
    Sensor magneticSensor;
    boolean optionFlag6 = true;
    boolean optionFlag7 = false;
    boolean adsEnabled = true;
    boolean optionFlag8 = false;
    boolean adsBlocked = false;
    boolean adsHidden = false;
    int intSetting8 = 0;
    int intSetting9 = 0;
    long timeMark23 = 0L;
    boolean optionFlag9 = true;
    boolean optionFlag10 = false;
    boolean optionFlag11 = false;
    int intSetting10 = 0;
    int intSetting11 = 0;
    int intSetting12 = 0;
    boolean optionFlag12 = false;
    boolean optionFlag13 = false;
    boolean optionFlag14 = false;
    /**
     * Built once, when the activity object is constructed, by appending "/exampleapps" to the
     * external storage root. Creating a File object does not create the folder on disk.
     */
    File storageDirectory = new File(Environment.getExternalStorageDirectory() + "/exampleapps");
    String statusText = "";
    boolean optionFlag15 = false;
    boolean optionFlag16 = true;
    boolean optionFlag17 = false;
    int intSetting13 = 0;
    int intSetting14 = 512;
    int intSetting15 = -1;
    int intSetting16 = 1;
    double accumulator5 = 0.0;
    double accumulator6 = 0.0;
    int intSetting17 = 200;
    long timeMark24 = 0L;
    boolean optionFlag18 = true;
    boolean optionFlag19 = true;
    boolean optionFlag20 = true;
    boolean optionFlag21 = true;
    boolean optionFlag22 = true;
    boolean optionFlag23 = true;
    boolean optionFlag24 = true;
    boolean optionFlag25 = false;
    float drawMetric328 = 10000.0F;
    int intSetting18 = 1;
    boolean optionFlag26 = false;
    boolean optionFlag27 = true;
    /**
     * Four float arrays of 4096 entries each, the same length as the eight double arrays below.
     * Code filling any of them must keep indexes in 0..4095.
     */
    float[] sampleBuffer1 = new float[4096];
    float[] sampleBuffer2 = new float[4096];
    float[] sampleBuffer3 = new float[4096];
    float[] sampleBuffer4 = new float[4096];
    double[] fftBuffer1 = new double[4096];
    double[] fftBuffer2 = new double[4096];
    double[] fftBuffer3 = new double[4096];
    double[] fftBuffer4 = new double[4096];
    double[] fftBuffer5 = new double[4096];
    double[] fftBuffer6 = new double[4096];
    double[] fftBuffer7 = new double[4096];
    double[] fftBuffer8 = new double[4096];
    int intSetting19 = 0;
    int intSetting20 = 0;
    int intSetting21 = 0;
    int intSetting22 = 0;
    float drawMetric329 = 0.0F;
    float drawMetric330 = 1.0F;
    float drawMetric331 = -2.0F;
    float drawMetric332 = 3.0F;
    float drawMetric333 = -2.0F;
    float drawMetric334 = 3.0F;
    float drawMetric335 = 0.0F;
    float drawMetric336 = 100.0F;
    float drawMetric337 = 1.0F;
    float drawMetric338 = 100.0F;
    float drawMetric339 = 0.0F;
    float drawMetric340 = 100.0F;
    float drawMetric341 = 0.0F;
    int intSetting23 = 0;
    int intSetting24 = 0;
    float drawMetric342 = 1.0F;
    float drawMetric343 = 0.0F;
    float drawMetric344 = 0.0F;
    float drawMetric345 = 1.0F;
    float drawMetric346 = 0.0F;
    boolean optionFlag28 = false;
    int intSetting25 = 100;
    boolean optionFlag29 = false;
    float drawMetric347 = 20.0F;
    float drawMetric348 = 120.0F;
    boolean optionFlag30 = false;
    boolean optionFlag31 = false;
    boolean optionFlag32 = false;
    boolean optionFlag33 = false;
    boolean optionFlag34 = false;
    boolean optionFlag35 = false;
    boolean optionFlag36 = false;
    boolean optionFlag37 = false;
    double accumulator7 = 0.0;
    double accumulator8 = 0.0;
    double accumulator9 = 0.0;
    double accumulator10 = 0.0;
    double accumulator11 = 0.0;
    double accumulator12 = 0.0;
    double accumulator13 = 0.0;
    double accumulator14 = 0.0;
    double accumulator15 = 0.0;
    double accumulator16 = 0.0;
    double accumulator17 = 0.0;
    double accumulator18 = 0.0;
    double accumulator19 = 0.0;
    double accumulator20 = 0.0;
    double accumulator21 = 0.0;
    double accumulator22 = 0.0;
    int intSetting26 = 0;
    /**
     * Each holds 2049 entries, which is 4096 / 2 + 1: one more than half the length of the
     * 4096-entry arrays above.
     */
    float[] spectrumBuffer1 = new float[2049];
    float[] spectrumBuffer2 = new float[2049];
    float[] spectrumBuffer3 = new float[2049];
    float[] spectrumBuffer4 = new float[2049];
    int intSetting27 = 2;
    /**
     * 8192 entries, twice the 4096 length of the sample and double arrays.
     */
    float[] fftWorkBuffer = new float[8192];
    float drawMetric349 = 25.0F;
    int intSetting28 = 200;
    /**
     * Both value/index pairs share the length 800, so any position valid in one array is valid in
     * its partner.
     */
    float[] markerValues1 = new float[800];
    int[] markerIndices1 = new int[800];
    float[] markerValues2 = new float[800];
    int[] markerIndices2 = new int[800];
    float drawMetric350 = 0.0F;
    float drawMetric351 = 0.0F;
    float drawMetric352 = 0.0F;
    float drawMetric353 = 0.0F;
    float drawMetric354 = 0.0F;
    float[] gridValues1 = new float[8];
    float[] gridValues2 = new float[8];
    float drawMetric355 = 0.0F;
    float drawMetric356 = 0.0F;
    float drawMetric357 = 30.0F;
    float drawMetric358 = 0.0F;
    float drawMetric359 = 0.0F;
    int intSetting29 = 3;
    int intSetting30 = 1;
    boolean optionFlag38 = false;
    float drawMetric360 = 2.0F;
    float drawMetric361 = 0.0F;
    float drawMetric362 = 0.0F;
    float drawMetric363 = 0.0F;
    float drawMetric364 = 0.0F;
    float drawMetric365 = 0.0F;
    float drawMetric366 = 0.0F;
    float drawMetric367 = 0.0F;
    float drawMetric368 = 0.0F;
    float drawMetric369 = 0.0F;
    /**
     * Target spacing in milliseconds between the starts of two runUpdate calls. With 350,
     * updateRunnable fills the gap with continueUpdate calls about every 50 ms, as traced at the
     * delay computation below.
     */
    int updateIntervalMs = 350;
    int intSetting31 = 1;
    int intSetting32 = 500;
    /**
     * While false, updateRunnable does no update work but keeps reposting itself. Once
     * lastUpdateTime is more than updateIntervalMs - 20 ms old, it reposts every 20 ms.
     */
    boolean updatesRunning = false;
    float drawMetric370 = 0.0F;
    float drawMetric371 = 0.0F;
    float drawMetric372 = 0.0F;
    float drawMetric373 = 0.0F;
    float drawMetric374 = 0.0F;
    /**
     * The seven float histories and historyTimes all have 550 entries, so one index addresses a
     * time stamp and the values stored at that position together.
     */
    float[] historyBuffer1 = new float[550];
    float[] historyBuffer2 = new float[550];
    float[] historyBuffer3 = new float[550];
    float[] historyBuffer4 = new float[550];
    float[] historyBuffer5 = new float[550];
    float[] historyBuffer6 = new float[550];
    float[] historyBuffer7 = new float[550];
    long[] historyTimes = new long[550];
    int intSetting33 = 0;
    float drawMetric375 = -1.0F;
    float drawMetric376 = 100000.0F;
    float drawMetric377 = -1.0F;
    float drawMetric378 = 100000.0F;
    float drawMetric379 = -1.0F;
    float drawMetric380 = 100000.0F;
    float drawMetric381 = -1.0F;
    float drawMetric382 = 100000.0F;
    float drawMetric383 = -1.0F;
    float drawMetric384 = 100000.0F;
    float drawMetric385 = 0.0F;
    float drawMetric386 = 0.0F;
    float drawMetric387 = 0.0F;
    float drawMetric388 = 0.0F;
    float drawMetric389 = 0.0F;
    float drawMetric390 = 0.0F;
    float drawMetric391 = 0.0F;
    float drawMetric392 = 0.0F;
    float drawMetric393 = 0.0F;
    float drawMetric394 = 0.0F;
    float drawMetric395 = 0.0F;
    float drawMetric396 = 0.0F;
    float drawMetric397 = 0.0F;
    float drawMetric398 = 0.0F;
    int intSetting34 = 0;
    long timeMark25 = 10000000L;
    int intSetting35 = 0;
    long timeMark26 = -1L;
    int intSetting36 = 0;
    float[] traceBuffer1 = new float[2200];
    float[] traceBuffer2 = new float[2200];
    float[] traceBuffer3 = new float[2200];
    float[] traceBuffer4 = new float[2200];
    float[] traceBuffer5 = new float[2200];
    float[] traceBuffer6 = new float[2200];
    float[] traceBuffer7 = new float[2200];
    float[] traceBuffer8 = new float[2200];
    float[] traceBuffer9 = new float[2200];
    int intSetting37 = 0;
    int intSetting38 = 0;
    int intSetting39 = 0;
    int intSetting40 = 4;
    float drawMetric399 = 0.0F;
    float drawMetric400 = 0.0F;
    float drawMetric401 = 0.0F;
    float drawMetric402 = 0.0F;
    float drawMetric403 = 0.0F;
    float drawMetric404 = 0.0F;
    float drawMetric405 = 0.0F;
    float drawMetric406 = 0.0F;
    float drawMetric407 = 100000.0F;
    float drawMetric408 = 0.0F;
    boolean optionFlag39 = true;
    boolean optionFlag40 = true;
    boolean optionFlag41 = true;
    boolean optionFlag42 = true;
    boolean optionFlag43 = true;
    boolean optionFlag44 = true;
    boolean optionFlag45 = false;
    boolean optionFlag46 = true;
    boolean optionFlag47 = true;
    float drawMetric409 = -2.0F;
    float drawMetric410 = 3.0F;
    float drawMetric411 = -2.0F;
    float drawMetric412 = 3.0F;
    float drawMetric413 = 1.0F;
    boolean optionFlag48 = true;
    boolean optionFlag49 = false;
    boolean optionFlag50 = true;
    boolean optionFlag51 = false;
    long timeMark27 = 0L;
    long timeMark28 = 0L;
    boolean optionFlag52 = true;
    boolean optionFlag53 = true;
    boolean optionFlag54 = true;
    boolean optionFlag55 = true;
    boolean optionFlag56 = true;
    float drawMetric414 = 0.0F;
    float drawMetric415 = 0.0F;
    float drawMetric416 = 0.0F;
    boolean optionFlag57 = false;
    float drawMetric417 = 0.0F;
    float drawMetric418 = 0.0F;
    float drawMetric419 = 0.0F;
    float drawMetric420 = 0.0F;
    float drawMetric421 = 0.0F;
    float drawMetric422 = 0.0F;
    float drawMetric423 = 0.0F;
    float drawMetric424 = 0.0F;
    float drawMetric425 = 0.0F;
    float drawMetric426 = 0.0F;
    /**
     * Five arrays of 10000 floats, about 40000 bytes each. Every activity instance allocates them,
     * whether or not they are ever filled.
     */
    float[] logBuffer1 = new float[10000];
    float[] logBuffer2 = new float[10000];
    float[] logBuffer3 = new float[10000];
    float[] logBuffer4 = new float[10000];
    float[] logBuffer5 = new float[10000];
    int intSetting41 = 0;
    float[] averageBuffer1 = new float[100];
    float[] averageBuffer2 = new float[100];
    float[] averageBuffer3 = new float[100];
    int intSetting42 = 0;
    boolean optionFlag58 = false;
    int intSetting43 = 0;
    int intSetting44 = 0;
    int intSetting45 = 0;
    float drawMetric427 = 1.0F;
    float drawMetric428 = 1.0F;
    float drawMetric429 = 0.15F;
    boolean optionFlag59 = true;
    /**
     * Boxed Boolean rather than boolean, so these can hold null. Reading one as a plain boolean
     * unboxes it and throws NullPointerException if it is null; both start as false here.
     */
    Boolean optionFlag60 = false;
    Boolean optionFlag61 = false;
    int intSetting46 = 0;
    int intSetting47 = 27;
    /**
     * Index into frequencyLabels and frequencyPeriodsNs, which both hold 12 entries, so valid
     * values are 0..11. The value 7 selects "100 Hz" and 10000000 ns.
     */
    int frequencyIndex = 7;
    int intSetting48 = -1;
    /**
     * Each period is 1000000000 ns divided by the label's frequency, for example 1e9 / 50 =
     * 20000000 for "50 Hz" and 1e9 / 0.5 = 2000000000 for "0.5 Hz". The two arrays must keep the
     * same length and order.
     */
    String[] frequencyLabels = {"0.5 Hz", "1 Hz", "2 Hz", "5 Hz", "10 Hz", "20 Hz", "50 Hz", "100 Hz", "200 Hz", "500 Hz", "1 kHz",
            "2 kHz"};
    // Periods in nanoseconds matching frequencyLabels
    int[] frequencyPeriodsNs = {2000000000, 1000000000, 500000000, 200000000, 100000000, 50000000, 20000000, 10000000, 5000000, 2000000,
            1000000, 500000};
    /**
     * Starts at 20000000 ns, the index 6 ("50 Hz") entry, and is not computed from frequencyIndex
     * here. As an int it must stay below 2147483647 ns: 2000000000 for 0.5 Hz fits, but 0.25 Hz
     * would need 4000000000 and overflow.
     */
    int currentPeriodNs = 20000000;
    float drawMetric430 = 0.0F;
    float drawMetric431 = 0.0F;
    float drawMetric432 = 0.0F;
    float drawMetric433 = 0.0F;
    int intSetting49 = 0;
    int intSetting50 = 0;
    float drawMetric434 = 0.0F;
    float drawMetric435 = 0.0F;
    float drawMetric436 = 0.0F;
    float drawMetric437 = 0.0F;
    int intSetting51 = 0;
    int intSetting52 = 0;
    int intSetting53 = 200;
    int intSetting54 = 200;
    int intSetting55 = 200;
    int intSetting56 = 200;
    boolean optionFlag62 = false;
    int intSetting57 = 800;
    boolean optionFlag63 = true;
    boolean optionFlag64 = false;
    String valuesText = "";
    String secondaryText = "";
    boolean[] slotFlags1 = new boolean[20];
    int[] slotValues1 = new int[20];
    boolean[] slotFlags2 = new boolean[20];
    int[] slotValues2 = new int[20];
    boolean[] slotFlags3 = new boolean[20];
    boolean[] slotFlags4 = new boolean[20];
    int intSetting58 = 0;
    int intSetting59 = 0;
    int intSetting60 = 0;
    float drawMetric438 = 0.0F;
    long timeMark29 = 0L;
    long timeMark30 = 0L;
    boolean optionFlag65 = true;
    boolean optionFlag66 = false;
    boolean optionFlag67 = false;
    /**
     * updateRunnable checks this together with updatesRunning. Either one stops the update calls
     * but leaves the loop scheduled, and intermediatePending keeps whatever value it had.
     */
    boolean updatesSuspended = false;
    boolean optionFlag68 = false;
    boolean optionFlag69 = false;
    /**
     * A Handler built with no arguments binds to the Looper of the thread that creates it, here
     * the thread constructing the activity. Runnables posted to mainHandler run on that thread.
     */
    final Handler mainHandler = new Handler();
    // Waits until ready, polling every 250 ms
    Runnable waitForReadyRunnable = new Runnable() {
        @Override
        public void run() {
            // Once readyToStart is true, onReady is called and nothing is reposted, so one posting
            // of this runnable leads to one onReady call. Until then each run schedules the next
            // one on mainHandler.
            if (MainActivity.readyToStart) {
                MainActivity.this.onReady();
            } else {
                MainActivity.this.mainHandler.postDelayed(MainActivity.this.waitForReadyRunnable, 250L);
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
            if (MainActivity.this.adsEnabled && !MainActivity.this.adsBlocked && !MainActivity.this.adsHidden) {
                // setUpAdLayout is tried only while adLayoutReady is false. The next check reads
                // the flag again, so addView happens in this same run only if that call left
                // adLayoutReady true.
                if (!MainActivity.adLayoutReady) {
                    MainActivity.this.setUpAdLayout();
                }
                if (MainActivity.adLayoutReady && !MainActivity.adLayoutAttached) {
                    // Setting adLayoutAttached straight after addView means repeated posts never
                    // add the same layout to adContainer twice.
                    MainActivity.adContainer.addView(MainActivity.this.adLayout);
                    MainActivity.adLayoutAttached = true;
                }
            }
        }
    };
    String pendingText = "";
    Runnable copyValuesRunnable = new Runnable() {
        @Override
        public void run() {
            String text = MainActivity.this.valuesText;
            // An empty valuesText becomes a single space, so the clip and the toast always carry
            // at least one character.
            if (text.length() < 1) {
                text = " ";
            }
            ((ClipboardManager) MainActivity.this.getSystemService("clipboard"))
                    .setPrimaryClip(ClipData.newPlainText("AC Magnetic Field Meter Values", text));
            // A local Toast is built here, so the toast field is left untouched. Duration 1 is
            // Toast.LENGTH_LONG, and gravity 17 is Gravity.CENTER with zero offsets, placing the
            // message mid-screen.
            Toast toast = Toast.makeText(MainActivity.this, "\"" + text + "\" copied to clipboard", 1);
            toast.setGravity(17, 0, 0);
            toast.show();
        }
    };
    /**
     * Set when updateRunnable schedules a 50 ms step instead of the full wait. The next active run
     * then calls continueUpdate instead of runUpdate and clears this flag.
     */
    boolean intermediatePending = false;
    // Periodic update loop; waits longer than 70 ms are split, with an intermediate step after 50 ms
    private Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            // Both branches sit inside this check. While updates are stopped or suspended, neither
            // continueUpdate nor runUpdate runs, and lastUpdateTime keeps its old value.
            if (!MainActivity.this.updatesSuspended && MainActivity.this.updatesRunning) {
                // If a pause longer than updateIntervalMs began with this flag set, the first run
                // afterwards calls continueUpdate. Elapsed then exceeds the interval, so the delay
                // is 20 ms and the following run does a full runUpdate.
                if (MainActivity.this.intermediatePending) {
                    MainActivity.this.continueUpdate();
                    MainActivity.this.intermediatePending = false;
                } else {
                    // Stamped before runUpdate runs, so the time runUpdate takes counts against
                    // updateIntervalMs rather than adding to it.
                    MainActivity.this.lastUpdateTime = System.currentTimeMillis();
                    MainActivity.this.runUpdate();
                }
            }
            // Elapsed counts from the last runUpdate start, and intermediate steps do not reset
            // it. With updateIntervalMs 350 and runUpdate taking 10 ms, remaining is 340, so a 50
            // ms step is posted. At elapsed 60, continueUpdate runs and remaining 290 gives
            // another step. Steps repeat until elapsed is about 310, where remaining 40 is posted
            // directly, and the run at 350 starts a full update.
            int elapsed = (int) (System.currentTimeMillis() - MainActivity.this.lastUpdateTime);
            int remaining = MainActivity.this.updateIntervalMs - elapsed;
            // Values under 20 ms are raised to 20. This includes negative remaining values after
            // an update overran the interval, so the loop never reposts with zero delay.
            int delay = 20;
            if (remaining >= 20) {
                delay = remaining;
            }
            // The cap only matters when updateIntervalMs exceeds 1000. Any capped value is still
            // above 70, so it is replaced by a 50 ms step anyway.
            if (delay > 1000) {
                delay = 1000;
            }
            // Only delays from 20 to 70 ms are posted as they are. Anything longer becomes a 50 ms
            // step, which is what gives continueUpdate its calls between full updates.
            if (delay > 70) {
                MainActivity.this.handler.postDelayed(this, 50L);
                MainActivity.this.intermediatePending = true;
            } else {
                // intermediatePending is not touched on this path. After a continueUpdate step it
                // has already been cleared, so the next active run does a full runUpdate.
                MainActivity.this.handler.postDelayed(this, delay);
            }
        }
    };
}
