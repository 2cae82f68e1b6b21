/*
 * Reads the magnetic field sensor, turns the samples into a windowed FFT spectrum on a background
 * thread, and shows the result in a GraphView, with a consent flow and a banner ad on top.
 * onCreate loads settings and maps them to filter and frame-rate values, builds the view stack and
 * starts a consent request. checkConsent then leads to handleConsent, showConsentForm or
 * applyConsent, requestAd and buildAdView. onResume registers the sensor and starts the sampling
 * thread and the RMS timer, and onPause stops them in a fixed order. The static ad flags outlive a
 * single activity instance, and the UI and sampling threads share plain fields such as runThread,
 * stopper and the action flags.
 */
package com.ralvalor.acmagneticfieldmeter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.ads.consent.ConsentForm;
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
import java.net.MalformedURLException;
import java.net.URL;

public class MainActivity extends Activity implements SensorEventListener,View.OnTouchListener {
	
	/**
	 * Static, like the other ad flags below, so the values persist if the activity is recreated in
	 * the same process; onCreate resets them only when a sensor exists.
	 */
	static boolean flagD;  //show personalized ads
	static boolean nonPersonalizedAds;  //show non-personalized ads
	/**
	 * -1 means no consent answer has arrived yet; with isFirstRun true, applyConsent requests no
	 * ad for -1 or 0.
	 */
	static int radioGroupPressed = -1;  //consent choice: 0=unknown, 1=personalized, 2=non-personalized
	static boolean isFirstRun = true;  //request location is in the EEA or unknown
	static boolean isConsentDone;
	static boolean active2;  //ads sdk initialized
	static boolean isLoaded;  //ad layout built
	static boolean adFinished;  //ad layout added to container
	static FrameLayout adContainer;
	static boolean canSample;
	SensorManager sensorManager;
	float displayScale;
	int displayMode;
	Thread samplingThread;
	int avgLength;  //half the fft size
	long timeLastSensor;  //time the current fft window was started
	long nextUpdatePending;
	float RMS0;
	float RMS1;
	float RMS2;
	float avgRMS0;
	float avgRMS1;
	float avgRMS2;
	float avgRMSA;
	int targetTimeNsPrev;
	Handler handlerRMS;
	GraphView gv;
	Thread drawThread;  // graph drawing thread
	long timeLast;
	float displayWidthGl;         //display width pixels
	float displayHeightGl;        //display height pixels
	float densityDpiGl;           //display dpi
	SoundPool soundPool;
	long timeOfLoad;
	long timeOfPause;
	boolean down0;
	boolean down1;
	boolean down2;
	boolean down3;
	boolean down4;
	RelativeLayout adLayout;
	float adAdjOffsetGl;       //top offset of the ad banner
	float adHeightGl;          //height of the ad banner
	private ConsentForm form;
	long startTimer;
	long stopTimer;
	int rotationGl;            //display rotation in degrees
	Sensor magnetFieldSensor;
	boolean active = true;
	boolean paused = false;
	boolean sensorAlive = true;  //false if no magnetic field sensor found
	boolean testAdservice = false; //enable if want test ad service in debug
	boolean isRadioGroupShown = false;
	boolean isSettingsMenuOpen = false;
	int calibrateMode = 0;
	long nanosPrevious = 0L;
	boolean keepScreenOn = true;
	boolean magfSensorPresent = false;
	boolean actionClear = false;
	boolean actionTime = false;
	boolean actionFft = false;
	boolean dataReady = false;
	boolean runThread = true;  //set to false to shutdown threads
	boolean windowFull = false;
	int sampleCount = 0;  //current sample count
	int fftSize = 512;  //default fft size measured in samples
	int fftSizePrevious = -1; //used to detect fft size change
	int frameTimeMs = 200;  //minimum time between fft frames
	double hzstepUlf = 0.0;   //frequency step per fft bin
	double hzstep = 0.0;
	long samplesSin = 0L;    //number of samples collected
	int fpsFft = 1;             //fft frame rate setting, 0=2500ms   1=650ms   2=200ms
	/**
	 * Sized 4096, the largest fftSize the fft bit table handles; the X, Y, Z and W buffers are
	 * handled in parallel.
	 */
	float dataBufZ[] = new float[4096];
	float dataBufX[] = new float[4096];
	float dataBufY[] = new float[4096];
	float dataBufW[] = new float[4096];
	/**
	 * Four complex buffers, one per channel, transformed together by fft so that all four share
	 * one bit-reversal pass and one set of twiddle factors.
	 */
	double re0[] = new double[4096];
	double im0[] = new double[4096];
	double re1[] = new double[4096];
	double im1[] = new double[4096];
	double re2[] = new double[4096];
	double im2[] = new double[4096];
	double re3[] = new double[4096];
	double im3[] = new double[4096];
	int avgCount = 0;
	/**
	 * 2049 entries equal avgLength + 1 for the largest fftSize: 4096 / 2 = 2048, and clearData
	 * clears indices 0..2048 inclusive.
	 */
	float avgDataBufZ[] = new float[2049];
	float avgDataBufX[] = new float[2049];
	float avgDataBufY[] = new float[2049];
	float avgDataBufW[] = new float[2049];
	int windowType = 2;           //2=Blackman
	float win[] = new float[8192];
	float alphaUlf = 30.0F;        //defining the amount of low-pass filtering
	int dampingLevel = 1;
	int smashSlowdown = 350;
	int slowdownUlf = 1;
	long updatePeriodNs = 10000000L;
	int touchNum = 0;
	int soundIdAudioFile4 = 0;
	int soundIdAudioFile2 = 0;
	int soundIdAudioFile3 = 0;
	Boolean isRunning = false;
	Boolean adRequested = false;
	int adFrame = 0;
	int unwrapFreqIdx = 7;          //index into freqsNs
	int spinnerPrevious = -1;   //used to detect a change of unwrapFreqIdx
	/**
	 * Indexed by unwrapFreqIdx; the default index 7 gives 10,000,000 ns, which is also the initial
	 * targetTimeNs.
	 */
	int[] freqsNs = {2000000000, 1000000000, 500000000, 200000000, 100000000, 50000000, 20000000, 10000000, 5000000, 2000000, 1000000, 500000};  //window periods in nanoseconds
	int targetTimeNs = 20000000;
	/**
	 * All 20 entries are cleared on every onResume.
	 */
	boolean allowUpdate[] = new boolean[20];
	long timeOfExit = 0L;
	long timeInExit = 0L;
	/**
	 * While true, the sampling thread skips the FFT branch and onPause/onResume skip the exit-time
	 * bookkeeping.
	 */
	boolean stopper = false;   //pauses fft processing while saving
	boolean wasPausedAct = false;
	boolean wasResumedAct = false;
	/**
	 * Created on the UI thread, so checkConsent and the ad callbacks posted to it run on the UI
	 * thread.
	 */
	final Handler handler = new Handler();
	//polls until the consent status is known
	Runnable checkConsent = new Runnable() {
		@Override
		public void run() {
			// isConsentDone is set only by onConsentInfoUpdated, so after a failed update this
			// keeps rescheduling itself every 250 ms until onPause removes it.
			if (isConsentDone) {
				handleConsent();
			} else {
				handler.postDelayed(checkConsent, 250L);
			}
		}
	};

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
		sensorAlive = true;
		// Without a magnetic field sensor, sensorAlive stays false and the consent request and
		// every ad step below are skipped, but the graph is still built.
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

		if (sensorManager.getSensorList(Sensor.TYPE_MAGNETIC_FIELD).size() ==0) {

			sensorAlive = false;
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
        isLoaded = false;
        adFinished = false;
			if(sensorAlive) {
				flagD = false;
				nonPersonalizedAds = false;
				radioGroupPressed = -1;
				isFirstRun = true;
				isConsentDone = false;
				ConsentInformation consentInformation = ConsentInformation.getInstance(this);
				String[] publisherIds = {"pub-0000000000000000"};
				consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
					@Override
					public void onConsentInfoUpdated(ConsentStatus consentStatus) {
						isConsentDone = true;
						// User's consent status successfully updated.
						if (ConsentInformation.getInstance(getBaseContext()).isRequestLocationInEeaOrUnknown()) {

							isFirstRun = true;
							switch (consentStatus) {
								case UNKNOWN:
									radioGroupPressed = 0;
									break;
								case PERSONALIZED:
									radioGroupPressed = 1;

									break;
								case NON_PERSONALIZED:
									radioGroupPressed = 2;
									break;
							}


						} else {
							isFirstRun = false;
							switch (consentStatus) {
								case UNKNOWN:
									radioGroupPressed = 1;
									break;
								case PERSONALIZED:
									radioGroupPressed = 1;
									break;
								case NON_PERSONALIZED:
									radioGroupPressed = 2;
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
			densityDpiGl = metrics.densityDpi;                  //display dpi
			displayWidthGl = getResources().getDisplayMetrics().widthPixels;      //display width pixels
			displayHeightGl = getResources().getDisplayMetrics().heightPixels;    //display height pixels
			Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();  //hardware rotation
			rotationGl = 0;
			// Display rotation constants 0 to 3 map to degrees. For example, 1 gives 90.
			int rotation = display.getRotation();
			if (rotation == 1) rotationGl = 90;    //landscape
			if (rotation == 2) rotationGl = 180;   //reverse portrait
			if (rotation == 3) rotationGl = 270;   //reverse landscape
			timeOfLoad = System.currentTimeMillis();
			timeOfExit = timeOfPause = System.currentTimeMillis();
			timeInExit = 0;
			loadSettings();                 //preferences
			// Derived values are computed after loadSettings so that they reflect the saved
			// indices.
			targetTimeNs = freqsNs[unwrapFreqIdx];
			targetTimeNsPrev = targetTimeNs;            //keep previous version so can detect change
			// Each damping step multiplies alphaUlf by ten, from 0.03 at level 0 up to 30 at level
			// 3.
			if (dampingLevel == 0) alphaUlf = 0.03f;
			if (dampingLevel == 1) alphaUlf = 0.3f;
			if (dampingLevel == 2) alphaUlf = 3f;
			if (dampingLevel == 3) alphaUlf = 30f;
			if (slowdownUlf == 0) smashSlowdown = 1000;
			if (slowdownUlf == 1) smashSlowdown = 350;
			if (slowdownUlf == 2) smashSlowdown = 120;
			if (fpsFft == 0) frameTimeMs = 2500;
			if (fpsFft == 1) frameTimeMs = 650;
			if (fpsFft == 2) frameTimeMs = 200;
			// Clears indices 0..avgLength, so only as much as avgLength currently covers.
			clearData();                  //zero data arrays
			if (keepScreenOn)
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);  //keep screen on option
			adRequested = false;
			adFrame = 0;
			initialize();
			timeLast = System.currentTimeMillis();
			timeLastSensor = timeLast;
			gv = new GraphView(this);
			gv.setOnTouchListener(this);
			// The graph is the first child of the FrameLayout; the ad layout is later added as a
			// second child so it draws above the graph.
			adContainer = new FrameLayout(this);
			adContainer.addView(gv);
			setContentView(adContainer);


		// Consent polling starts only after the content view exists, because applyConsent may lead
		// to views being added to adContainer.
		if(sensorAlive) {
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
						radioGroupPressed = 0;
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
							radioGroupPressed = 1;
							applyConsent();
						} else {
							radioGroupPressed = 2;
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
		if (radioGroupPressed == 0) {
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
			if (isFirstRun) {
						if (radioGroupPressed == 1) {
							flagD = true;
							requestAd();
						}

						else if (radioGroupPressed == 2) {
							nonPersonalizedAds = true;

							requestAd();
						}

			} else {
				flagD = true;
				requestAd();
			}
		}

	private void requestAd(){
		// Caps ad content at the PG rating before any request is made.
		MobileAds.setRequestConfiguration(MobileAds.getRequestConfiguration().toBuilder().setMaxAdContentRating("PG").build());
		// active2 is static, so after a recreate the SDK is already initialized and showAdRunnable
		// is also posted 250 ms later.
		if(active2){handler.postDelayed(showAdRunnable,250);}
		MobileAds.initialize(this, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus status) {
				active2 = true;
				// The layout is not attached while the radio group or the settings menu is open;
				// onResume retries the same checks later.
				if ((sensorAlive)&& (!isRadioGroupShown)&&(!isSettingsMenuOpen)) {
					if (!isLoaded) {
						buildAdView();
					}
					// adFinished keeps adLayout from being added twice, since adding a view that
					// already has a parent throws in Android.
					if ((isLoaded) && (!adFinished)) {
						adContainer.addView(adLayout);
						adFinished = true;
					}

				}
			}
		});
	}

	private void buildAdView(){
		// Builds nothing until the SDK has initialized, leaving isLoaded false so requestAd or
		// onResume can try again.
		if ((active2)&&(sensorAlive)) {
			adLayout = new RelativeLayout(this);
			int adAdjOffset = (int) adAdjOffsetGl;
			// The banner spans the display width and uses adHeightGl and adAdjOffsetGl for its
			// height and top offset.
			RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams((int) displayWidthGl, (int) adHeightGl);
			layoutparams.leftMargin = 0;
			layoutparams.topMargin = adAdjOffset;
			LinearLayout container = new LinearLayout(this);
			container.setOrientation(LinearLayout.VERTICAL);
			if (sensorAlive) {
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
					// nonPersonalizedAds is checked before flagD, so if both are set the request
					// is non-personalized.
					if (nonPersonalizedAds) {
						Bundle extras = new Bundle();
						extras.putString("npa", "1");

						AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
						adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");  //use public ad unit
						adView.loadAd(adRequest);
						container.addView(adView);
					} else if (flagD) {

						adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

						AdRequest adRequest = new AdRequest.Builder().build();
						// Start loading the ad.
						adView.loadAd(adRequest);
						container.addView(adView);
					}
				}

			}
			// isLoaded becomes true even when neither flag is set and the container holds no
			// AdView.
			adLayout.addView(container, layoutparams);
			isLoaded = true;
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
		gv.stop();
		isRunning = false;
		handler.removeCallbacks(checkConsent);

		// handlerRMS is created in onResume, which always runs before onPause in the lifecycle.
		handlerRMS.removeCallbacks(timerRMS);
		handlerRMS.removeCallbacks(timerADValues);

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
		if ((isLoaded)&&(adFinished)) {
			adContainer.removeView(adLayout);
			adFinished = false;
		}
		wasPausedAct = false;
		// The exit time is recorded only when no save is running; wasPausedAct tells onResume
		// whether to count the paused time.
		if (!stopper) {
			timeOfExit = System.currentTimeMillis();
			wasPausedAct = true;
		}
		gv.stop();
		// The SoundPool is released and its ids cleared because onResume always creates a new pool
		// and reloads the sounds.
		soundPool.release();
		soundIdAudioFile3 = 0;
		soundIdAudioFile2 = 0;
		soundIdAudioFile4 = 0;
		sensorManager.unregisterListener(this);
	}



	/****************************************/
	//(Event Handler)
	//Restarts the threads, sound and sensor
	/****************************************/
	@Override
	protected void onResume() {
		super.onResume();
		if ((sensorAlive)&&(!isRadioGroupShown)&&(!isSettingsMenuOpen)) {
			if(!isLoaded) {
				buildAdView();
			}
			if ((isLoaded)&&(!adFinished)) {
				adContainer.addView(adLayout);
				adFinished = true;
			}
		}
		wasResumedAct = false;
		// Adds the paused time only when the matching pause recorded timeOfExit. For example, a
		// pause at 10000 ms and a resume at 13500 ms add 3500 to timeInExit.
		if ((!stopper)&&(wasPausedAct)) {
			timeInExit += System.currentTimeMillis() - timeOfExit; //add in time paused
			wasResumedAct = true;
		}
		down0 = false;
		down1 = false;
		down2 = false;
		down3 = false;
		down4 = false;
		// Schedules the first periodic update one updatePeriodNs (10 ms by default) after
		// resuming.
		nextUpdatePending = System.nanoTime() + updatePeriodNs;
		touchNum = 0;
		RMS0 = 0;
		RMS1 = 0;
		RMS2 = 0;
		avgRMS0 = 0;
		avgRMS1 = 0;
		avgRMS2 = 0;
		avgRMSA = 0;
		// Rotation is read again here because the device may have turned while the activity was
		// paused.
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		rotationGl = 0;
		int rotation = display.getRotation();        //get rotation value (0,1,2, or 3)
		if (rotation == 1) rotationGl = 90;  //map rotation value to an integer in degrees
		if (rotation == 2) rotationGl = 180;
		if (rotation == 3) rotationGl = 270;
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		if (sensorManager.getSensorList(Sensor.TYPE_MAGNETIC_FIELD).size() == 0) {
			magfSensorPresent = false;
			Toast toast = Toast.makeText(this, "No Magnetic Field Sensor Detected!", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else {
			magfSensorPresent = true;
			// The listener is registered at SENSOR_DELAY_FASTEST, and onPause unregisters it to
			// match.
			magnetFieldSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);  //get magnetic field sensor
			determineSensorCharacteristics();
			sensorManager.registerListener(this, magnetFieldSensor, SensorManager.SENSOR_DELAY_FASTEST);
		}
		nanosPrevious = 0;
		soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
		soundIdAudioFile4 = soundPool.load(this, R.raw.clickdown, 1);
		soundIdAudioFile2 = soundPool.load(this, R.raw.clcik, 1);
		soundIdAudioFile3 = soundPool.load(this, R.raw.smash2, 1);
		// runThread must be true before the thread starts, or its while loop would exit at once.
		for (int i = 0; i < 20; i++) allowUpdate[i] = false;
		runThread = true;
		startSamplingThread();
		// A new Handler is created on every resume, and onPause removes callbacks from this same
		// instance.
		handlerRMS = new Handler();
		handlerRMS.postDelayed(timerRMS, 150);
		gv.start();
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
					if ((System.currentTimeMillis() - timeLastSensor) > frameTimeMs)
						windowFull = true;

					if ((windowFull) && (!stopper)) {
						//if fft size or window period has changed, reinitialize various things
						if ((fftSize != fftSizePrevious) || (unwrapFreqIdx != spinnerPrevious)){
							fftSizePrevious = fftSize;
							avgLength = fftSize / 2;
							spinnerPrevious = unwrapFreqIdx;
							float freqTotal = 1 / (freqsNs[unwrapFreqIdx] * 0.000000001f);  //frequency of the window period
							hzstepUlf = freqTotal / fftSize;    //hz step size for fft
							hzstep = fftSize * hzstepUlf * freqTotal * 0.5;
							clearSamples();
						}
						//wait until at least fft size samples are logged
						if (samplesSin >= fftSize) {
							fillFftBuffers();
							applyWindowFunction();     //do window function on data
							computeSpectrum();
							windowFull = false;
							timeLastSensor = System.currentTimeMillis();    //start of new window
						}

					}
					//check for save requests

					if (((actionClear)||(actionFft)||(actionTime))&&(canSample)&&(dataReady)){
						boolean oldStopper = stopper;
						if (!stopper){
							stopper = true;
							try {
								Thread.sleep(20);
							} catch (InterruptedException e) {
							}
						}
						// Only one request is served per pass, with clear first, then FFT, then
						// time; any remaining flag is handled on a later pass.
						if (actionClear) {
							saveRMSData();
							actionClear = false;
						} else if (actionFft){
							saveFftData();
							actionFft = false;
						} else if (actionTime){
							saveTimeData();
							actionTime = false;
						}
						stopper = oldStopper;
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
		// The bound is inclusive, matching the avgLength + 1 bins of a half spectrum.
		for (int i = 0; i <= avgLength; i++) {
			dataBufZ[i] = 0.0F;
			dataBufX[i] = 0.0F;
			dataBufY[i] = 0.0F;
			dataBufW[i] = 0.0F;
			avgDataBufZ[i] = 0.0F;
			avgDataBufX[i] = 0.0F;
			avgDataBufY[i] = 0.0F;
			avgDataBufW[i] = 0.0F;
		}
		avgCount = 0;
	}

	/****************************************/
	//apply the window function to the real parts, normalized to unit mean
	/****************************************/
	private void applyWindowFunction() {
		// The window length is sampleCount, not fftSize, so only the first sampleCount entries of
		// each buffer are weighted.
		int length = sampleCount;
		int type = windowType;
		float sum = 0.0F;
		if (type == 2) {  //Blackman window
			sum = 0.0F;
			for (int n = 0; n < length; n++) {
				// Blackman weight is 0.42 − 0.5·cos(2πn/(N−1)) + 0.08·cos(4πn/(N−1)). It is 0 at
				// both ends and 1 at the centre.
				float w = (float) (0.42F - Math.cos(6.2831855F * n / (length - 1)) * 0.5
						+ Math.cos(12.566371F * n / (length - 1)) * 0.08F);
				win[n] = w;
				sum += w;
			}
		}
		// scale is N / sum, which makes the mean weight 1. A Blackman window sums to about 0.42·N,
		// so scale is about 2.38 and the window does not shrink the spectrum amplitude.
		float scale = 1.0F / (sum / sampleCount);
		for (int idx = 0; idx < length; idx++) {
			// Only the real parts are weighted; the imaginary arrays are left as they are.
			re0[idx] = re0[idx] * win[idx] * scale;
			re1[idx] = re1[idx] * win[idx] * scale;
			re2[idx] = re2[idx] * win[idx] * scale;
			re3[idx] = re3[idx] * win[idx] * scale;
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
				double tmp = re0[rev];
				re0[rev] = re0[idx];
				re0[idx] = tmp;
				tmp = im0[rev];
				im0[rev] = im0[idx];
				im0[idx] = tmp;
				tmp = re1[rev];
				re1[rev] = re1[idx];
				re1[idx] = tmp;
				tmp = im1[rev];
				im1[rev] = im1[idx];
				im1[idx] = tmp;
				tmp = re2[rev];
				re2[rev] = re2[idx];
				re2[idx] = tmp;
				tmp = im2[rev];
				im2[rev] = im2[idx];
				im2[idx] = tmp;
				tmp = re3[rev];
				re3[rev] = re3[idx];
				re3[idx] = tmp;
				tmp = im3[rev];
				im3[rev] = im3[idx];
				im3[idx] = tmp;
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
					double tr = re0[bottom] * wr + im0[bottom] * wi;
					double ti = im0[bottom] * wr - re0[bottom] * wi;
					re0[bottom] = re0[top] - tr;
					im0[bottom] = im0[top] - ti;
					re0[top] += tr;
					im0[top] += ti;
					tr = re1[bottom] * wr + im1[bottom] * wi;
					ti = im1[bottom] * wr - re1[bottom] * wi;
					re1[bottom] = re1[top] - tr;
					im1[bottom] = im1[top] - ti;
					re1[top] += tr;
					im1[top] += ti;
					tr = re2[bottom] * wr + im2[bottom] * wi;
					ti = im2[bottom] * wr - re2[bottom] * wi;
					re2[bottom] = re2[top] - tr;
					im2[bottom] = im2[top] - ti;
					re2[top] += tr;
					im2[top] += ti;
					tr = re3[bottom] * wr + im3[bottom] * wi;
					ti = im3[bottom] * wr - re3[bottom] * wi;
					re3[bottom] = re3[top] - tr;
					im3[bottom] = im3[top] - ti;
					re3[top] += tr;
					im3[top] += ti;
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

}
