/*
 * Holds the meter's display and processing settings as fields, and builds a settings dialog that
 * lets the user change them. showSettingsDialog inflates the layout and sets each control from the
 * current fields. Some controls write their field at once: stay awake, sound, colour and the two
 * FFT size groups. The rest are read only when Done is pressed, which also derives decayMs and
 * timeWindowMs from the chosen speeds and then calls savePreferences. Closing the dialog clears
 * settingsOpen and, when sensorReady, builds or re-attaches the ad view. A reset button restores
 * defaults after confirmation, and the save buttons call showSaveDialog once canSample and
 * rmsReady hold.
 */
package com.ralvalor.acmagneticfieldmeter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

/**
 * Instance fields carry the current settings between dialogs; the static fields belong to the
 * class, so every instance of the activity reads and writes the same values.
 */
public class MainActivity extends Activity implements SensorEventListener, View.OnTouchListener {
	
	/**
	 * Starts at -1; the revoke handler sets it to 0 just before calling checkConsent.
	 */
	static int selectedIndex = -1;
	static boolean firstRun = true;
	static boolean consentChecked;
	static boolean adLoaded;
	/**
	 * True only while adLayout has been added to adContainer; it keeps the dismiss handler from
	 * adding the same view twice.
	 */
	static boolean adAttached;
	static FrameLayout adContainer;
	static boolean canSample;
	
	RelativeLayout adLayout;
	
	Paint paint;
	
	float screenWidth;
	float screenHeight;
	
	boolean active = true;
	boolean sensorReady = true;
	
	/**
	 * Set when the settings dialog is built and cleared again by its dismiss listener, so it is
	 * true while the dialog is open.
	 */
	boolean settingsOpen = false;
	
	int accuracy;
	int calibrationX = 0; 
	int index = 0;
	long lastUpdateTime = 0;
	boolean keepScreenOn = true;
	boolean magnetometerFound = false;
	boolean flagR = false;
	
	boolean rmsReady = false;
	int frameCounter;
	
	/**
	 * Always one of 128, 256, 512, 1024, 2048 or 4096 when set from the dialog, because only the
	 * six size buttons write it.
	 */
	int fftSize = 512;
	/**
	 * The Done and reset handlers derive this from fftSpeed: 0 gives 2500, 1 gives 650 and 2 gives
	 * 200.
	 */
	int timeWindowMs = 200;
	
	boolean autoscaleFft = true;
	boolean fftLogYAxis = true;
	boolean fftLogXAxis = false;
	
	/**
	 * Speed code: 0 is slow, 1 is medium, 2 is fast, matching the three FFT speed buttons.
	 */
	int fftSpeed = 1;
	
	int averageSamples = 3;
	
	int dampingLevel = 1;
	
	/**
	 * Speed code 0, 1 or 2; decayMs is derived from it as 1000, 350 or 120.
	 */
	int gaussIntervalSpeed = 1;
	int decayMs = 350;

	boolean drawXRms = true;
	boolean drawYRms = true;
	boolean drawZRms = true;
	boolean drawRRms = true;
	
	boolean dcBAbsVisible = true;
	
	boolean autoScroll = true;
	boolean logScale = true;
	
	float dataLogMin = -2;
	float dataLogMax = 3;
	
	boolean acCoupling = true;
	
	boolean useGauss = false;

	boolean bxVisibleAlt = true;
	boolean byVisibleAlt = true;
	boolean bzVisibleAlt = true;
	boolean bAbsVisibleAlt = true;
	
	int id = 0;
	boolean soundOn = true;
	
	int freqIndex = 7;
	int baseWindow = 200;
	int plotHeight2 = 200;
	boolean autoscale = true;
	
	public void showSettingsDialog() {
		
		// Marked open before anything is built, so the flag is already set while the dialog is
		// being assembled.
		settingsOpen = true;
		
		// Inflated with no parent, because the AlertDialog supplies the container once setView is
		// called.
		View content = LayoutInflater.from(this).inflate(R.layout.settings, null);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
				
		builder.setView(content);
		
		RadioGroup colourGroup = (RadioGroup)content.findViewById(R.id.radiogroup1);
        RadioButton classicButton = (RadioButton)content.findViewById(R.id.radioButton_uT);
        RadioButton colourButton = (RadioButton)content.findViewById(R.id.radioButton_g);
        
        CheckBox stayAwake = (CheckBox)content.findViewById(R.id.checkBoxStayAwake);
        CheckBox sound = (CheckBox)content.findViewById(R.id.checkBoxSoundOn);
        
        Button reset = (Button)content.findViewById(R.id.button1);
        
        RadioGroup scaleGroup = (RadioGroup)content.findViewById(R.id.radiogroup2);
        RadioButton logButton = (RadioButton)content.findViewById(R.id.radioButton_log);
        RadioButton linButton = (RadioButton)content.findViewById(R.id.radioButton_lin);
        
        CheckBox autoScroll = (CheckBox)content.findViewById(R.id.checkBoxAutoscaleTop);
        
        RadioGroup speedGroup = (RadioGroup)content.findViewById(R.id.radiogroup3);
        RadioButton slow = (RadioButton)content.findViewById(R.id.radioButton_slow);
        RadioButton med = (RadioButton)content.findViewById(R.id.radioButton_med);
        RadioButton fast = (RadioButton)content.findViewById(R.id.radioButton_fast);
        
        Button saveRMS = (Button)content.findViewById(R.id.buttonSaveRMS);
        
        RadioGroup xScaleFFT = (RadioGroup)content.findViewById(R.id.radiogroup4);
        RadioButton logXFFT = (RadioButton)content.findViewById(R.id.radioButton_logFFTx);
        RadioButton linXFFT = (RadioButton)content.findViewById(R.id.radioButton_linFFTx);
        
        RadioGroup yScaleFFT = (RadioGroup)content.findViewById(R.id.radiogroup5);
        RadioButton logYFFT = (RadioButton)content.findViewById(R.id.radioButton_logFFTy);
        RadioButton linYFFT = (RadioButton)content.findViewById(R.id.radioButton_linFFTy);
        
        CheckBox scrollFFT = (CheckBox)content.findViewById(R.id.checkBoxAutoscaleFFT);
        CheckBox autoScaleTime = (CheckBox)content.findViewById(R.id.checkBoxAutoscale);
        
        RadioGroup couplingGroup = (RadioGroup)content.findViewById(R.id.radiogroupACcoupling);
        RadioButton acButton = (RadioButton)content.findViewById(R.id.radioButton_AC);
        RadioButton dcButton = (RadioButton)content.findViewById(R.id.radioButton_DC);
        
        RadioGroup speedFFT = (RadioGroup)content.findViewById(R.id.radiogroupFFTspeed);
        RadioButton slowFFT = (RadioButton)content.findViewById(R.id.radioButton_fftslow);
        RadioButton medFFT = (RadioButton)content.findViewById(R.id.radioButton_fftmed);
        RadioButton fastFFT = (RadioButton)content.findViewById(R.id.radioButton_fftfast);
       
        // The six FFT sizes are split across two radio groups, so the listeners below keep only
        // one size checked by clearing the other group.
        RadioGroup sizeFFT = (RadioGroup)content.findViewById(R.id.rg1);
        
        RadioButton size128 = (RadioButton)content.findViewById(R.id.radioButton_128);
		RadioButton size256 = (RadioButton)content.findViewById(R.id.radioButton_256);
		RadioButton size512 = (RadioButton)content.findViewById(R.id.radioButton_512);

		RadioGroup sizeFFT2 = (RadioGroup)content.findViewById(R.id.rg2);
		
		RadioButton size1024 = (RadioButton)content.findViewById(R.id.radioButton_1024);
		RadioButton size2048 = (RadioButton)content.findViewById(R.id.radioButton_2048);
		RadioButton size4096 = (RadioButton)content.findViewById(R.id.radioButton_4096);
		
		Button saveBtnFFT = (Button)content.findViewById(R.id.buttonSaveFFT);
		Button saveBtnTime = (Button)content.findViewById(R.id.buttonSaveTime);
		Button button = (Button)content.findViewById(R.id.revoke);
		
		// The revoke button is shown only when all three flags are set
		if (consentChecked && firstRun && sensorReady) {
		    button.setVisibility(View.VISIBLE);
		} else {
		    button.setVisibility(View.INVISIBLE);
		}
		
		// Each pair of radio buttons stands for one boolean field, so exactly one button of the
		// pair is checked from the field's value.
		if(useGauss) { colourButton.setChecked(true); } else { classicButton.setChecked(true); };
		
		stayAwake.setChecked(keepScreenOn);
		
		sound.setChecked(soundOn);
		
		autoScroll.setChecked(this.autoScroll);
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
		autoScaleTime.setChecked(this.autoscale);
		
		if(acCoupling == true) { acButton.setChecked(true); }
		if(acCoupling == false) { dcButton.setChecked(true); }
		
		if(fftSpeed == 0) { slowFFT.setChecked(true); }
		if(fftSpeed == 1) { medFFT.setChecked(true); }
		if(fftSpeed == 2) { fastFFT.setChecked(true); }
		
		// If fftSize is not one of the six sizes, no size button is checked and neither group is
		// cleared.
		if(fftSize == 128) { size128.setChecked(true); sizeFFT2.clearCheck(); }
		else if(fftSize == 256) { size256.setChecked(true); sizeFFT2.clearCheck(); }
		else if(fftSize == 512) { size512.setChecked(true); sizeFFT2.clearCheck(); }
		else if(fftSize == 1024) { size1024.setChecked(true); sizeFFT.clearCheck(); }
		else if(fftSize == 2048) { size2048.setChecked(true); sizeFFT.clearCheck(); }
		else if(fftSize == 4096) { size4096.setChecked(true); sizeFFT.clearCheck(); }
		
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
		    autoScroll.setSoundEffectsEnabled(false);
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
				// The qualified name is needed because the local CheckBox named autoScroll hides
				// the field.
				MainActivity.this.autoScroll = autoScroll.isChecked();
				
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
				autoscale = autoScaleTime.isChecked();
				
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
	            if (sensorReady) {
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
		        	   			
		        	   			MainActivity.this.autoScroll = true;
		        	   			autoScroll.setChecked(MainActivity.this.autoScroll);
		        	   			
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
		        	   			
		        	   			autoscale = true;
		        	   			autoScaleTime.setChecked(true);
		        	   			
		        	   			baseWindow = 200;
		        	   			plotHeight2 = 200;
		        	   				        	   			
		        	   			useGauss = false;
		        	   			classicButton.setChecked(true);
		        	   			
		        	   			freqIndex = 7;
		        	   			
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
		        	   			sizeFFT2.clearCheck();
		        	   			
		        	   			fftLogXAxis = false;
		        	   			linXFFT.setChecked(true);
		        	   			
		        	   			fftLogYAxis = true;
		        	   			logYFFT.setChecked(true);
		        	   			
		        	   			autoscaleFft = true;
		        	   			scrollFFT.setChecked(true);
		        	   			
		        	   			averageSamples = 3;
								dampingLevel = 1;
		        	   			// The calibration and index state go back to zero along with the
		        	   			// display settings.
		        	   			calibrationX = 0;
		        	   			index = 0;
		        	   			
		        	   			if (!MainActivity.this.autoScroll)  {
		        	   				dataLogMin = -2;
		        	   				dataLogMax = 3;
		        	   			}
		        	   			
		        	   			bxVisibleAlt = true;
		        	   			byVisibleAlt = true;
		        	   			bzVisibleAlt = true;
		        	   			bAbsVisibleAlt = true;
		        	   			
		        	   			drawXRms = true;
		        	   			drawYRms = true;
		        	   			drawZRms = true;
		        	   			drawRRms = true;
		        	   			// The DC magnitude trace is hidden by the reset, while the other
		        	   			// traces are all made visible.
		        	   			dcBAbsVisible = false;
		        	   			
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
				if(canSample && rmsReady) {
						showSaveDialog("RMS");
					} else {
						prepareStorage();
						if(canSample && rmsReady) {
							showSaveDialog("RMS");
						}
					}
			}
		};
		
		// Save RMS uses the check, prepare and check-again sequence above.
		saveRMS.setOnClickListener(listener2);
		
		// The time-plot save button runs the same sequence and passes the same "RMS" argument.
		View.OnClickListener listener3 = new View.OnClickListener() {
			public void onClick(View v) {
				if(canSample && rmsReady) {
						showSaveDialog("RMS");
					} else {
						prepareStorage();
						if(canSample && rmsReady) {
							showSaveDialog("RMS");
						}
					}
			}
		};
		
		saveBtnTime.setOnClickListener(listener3);
		
		// The FFT save button also runs the same sequence with "RMS".
		View.OnClickListener listener4 = new View.OnClickListener() {
		
			public void onClick(View v) {
				if(canSample && rmsReady) {
						showSaveDialog("RMS");
					} else {
						prepareStorage();
						if(canSample && rmsReady) {
							showSaveDialog("RMS");
						}
					}
			}
		};
		
		saveBtnFFT.setOnClickListener(listener4);
		
		// Takes the ad view out of its container before dropping the reference, so the container
		// no longer holds it, and then calls checkConsent with selectedIndex set to 0.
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
				
				selectedIndex = 0;
				checkConsent();
				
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
			    autoScroll.setSoundEffectsEnabled(soundOn);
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
				{ fftSize = 128; sizeFFT2.clearCheck(); }
				else if(size256.isChecked() == true) 
				{ fftSize = 256; sizeFFT2.clearCheck(); }
				else if(size512.isChecked() == true) 
				{ fftSize = 512; sizeFFT2.clearCheck(); }
			}
		});
		
		sizeFFT.setOnCheckedChangeListener(listenerFFT1);
		
		// Mirror of listenerFFT1 for the larger sizes. Picking 2048 sets fftSize to 2048 and
		// clears the first group, whose listener then finds nothing checked.
		sizeFFT2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(size1024.isChecked() == true) 
				{ fftSize = 1024; sizeFFT.clearCheck(); }
				else if(size2048.isChecked() == true) 
				{ fftSize = 2048; sizeFFT.clearCheck(); }
				else if(size4096.isChecked() == true) 
				{ fftSize = 4096; sizeFFT.clearCheck(); }
			}
		});
		
	}
}
