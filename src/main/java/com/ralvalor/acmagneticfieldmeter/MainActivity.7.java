/*
 * Turns magnetometer readings into smoothed values, running statistics and a time-stamped log, and
 * shows an info dialog with sensor details. Samples sit in 550-slot ring arrays with timestamps,
 * and windowIndex is the next slot to fill. smoothSamples and processSample both take a linearly
 * age-weighted average of the slots newer than smoothWindowMs. processSample also updates sums,
 * averages and extremes, and writes into 2200-slot log rings, either every sample or one average
 * per block. readSensorInfo must run after magneticSensor and magnetometerFound are set for the
 * dialog to show real sensor details, and busy2/busy4 let the log writer and a reader take turns.
 */
package com.ralvalor.acmagneticfieldmeter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import java.util.Locale;

public class MainActivity extends Activity
        implements SensorEventListener, View.OnTouchListener {
    static boolean active2;
    static boolean inForeground;
    /**
     * Set true once the ad has been built; the info dialog's dismiss handler builds the ad only
     * while this is false.
     */
    static boolean adLoaded;
    /**
     * Guards adContainer.addView so adLayout is added at most once; an Android view that already
     * has a parent cannot be added again.
     */
    static boolean adAttached;
    static FrameLayout adContainer;
    float maxRange;
    float fieldStrength;
    int frameCounter;
    String dataLabel;
    float sensorPower;
    String sensorName;
    long startTimeMs;
    RelativeLayout adLayout;
    long detectStartMs;
    long markTimeMs;
    int selectedIndex;
    Sensor magneticSensor;
    /**
     * In the dialog's store link, active and paused are checked separately, so both store pages
     * open if both are true and neither opens if both are false.
     */
    boolean active = true;
    boolean paused = false;
    /**
     * The info dialog's dismiss handler builds or attaches the ad only while this is true.
     */
    boolean sensorReady = true;
    boolean dialogShowing = false;
    /**
     * The info dialog copies this count once and shows the sampling-rate row only when the copy
     * exceeds 10.
     */
    long samplesReceived = 0L;
    boolean enabled = true;
    boolean magnetometerFound = false;
    float samplePeriodUs = 10000.0F;
    /**
     * When displayAxisChanged is set, both display values are reset to the current value of the
     * channel chosen by axisID.
     */
    float displayCenter = 0.0F;
    float nowDisplayed = 0.0F;
    /**
     * Values 0 to 3 pick auxAvg1 to auxAvg4 for the display reset; any other value leaves it on
     * the field magnitude.
     */
    int axisID = 3;
    /**
     * One-shot flag: the next smoothSamples or processSample call consumes it and clears it.
     */
    boolean displayAxisChanged = false;
    /**
     * Magnitude of the smoothed X/Y/Z vector, computed by processSample.
     */
    float dcRms = 0.0F;
    float smoothX = 0.0F;
    float smoothY = 0.0F;
    float smoothZ = 0.0F;
    float smoothAux1 = 0.0F;
    float smoothAux2 = 0.0F;
    float smoothAux3 = 0.0F;
    /**
     * Holds the smoothed fourth auxiliary channel, feeding its sums, extremes and log entries.
     */
    float distanceY = 0.0F;
    /**
     * Weights fall linearly from 1 for a fresh sample to 0 at this age, so 500 ms gives weight 0.5
     * at 250 ms.
     */
    int smoothWindowMs = 500;
    float dcValue = 0.0F;
    float auxAvg1 = 0.0F;
    float auxAvg2 = 0.0F;
    float auxAvg3 = 0.0F;
    float auxAvg4 = 0.0F;
    /**
     * Ring histories share one slot index with sampleTimesMs; slots whose timestamp is older than
     * the window add nothing to the averages.
     */
    float[] meanHistoryX = new float[550];
    float[] meanHistoryY = new float[550];
    float[] meanHistoryZ = new float[550];
    float[] rawAux1 = new float[550];
    float[] rawAux2 = new float[550];
    float[] rawAux3 = new float[550];
    float[] rawAux4 = new float[550];
    long[] sampleTimesMs = new long[550];
    /**
     * Next ring slot to write, so the newest sample sits at windowIndex - 1, wrapping from 0 to
     * 549.
     */
    int windowIndex = 0;
    /**
     * Maximums start at -1 and minimums at 100000, so the first value between those bounds
     * replaces both.
     */
    float dcMax = -1.0F;
    float dcMin = 100000.0F;
    float maxAux4 = -1.0F;
    float minAux4 = 100000.0F;
    float maxAux1 = -1.0F;
    float minAux1 = 100000.0F;
    float maxAux2 = -1.0F;
    float minAux2 = 100000.0F;
    float maxAux3 = -1.0F;
    float minAux3 = 100000.0F;
    /**
     * Cumulative averages: each is a running sum divided by sampleCount4, which processSample
     * increments first.
     */
    float avgMagnitude = 0.0F;
    float averageValue = 0.0F;
    float avgAux1 = 0.0F;
    float avgAux2 = 0.0F;
    float avgAux3 = 0.0F;
    float sumMagnitude = 0.0F;
    float runningSumX = 0.0F;
    float runningSumY = 0.0F;
    float runningSumZ = 0.0F;
    float runningSumAux1 = 0.0F;
    float runningSumAux2 = 0.0F;
    float runningSumAux3 = 0.0F;
    float runningSumAux4 = 0.0F;
    int sampleCount4 = 0;
    /**
     * 0 and 1 log every sample, 2 logs one average per decimationFactor samples, and any other
     * value stores no values.
     */
    int logMode = 0;
    /**
     * Log rings of 2200 slots that share logIndex; logTimes holds the elapsed seconds of each
     * slot.
     */
    float[] logMagnitude = new float[2200];
    float[] logX = new float[2200];
    float[] logY = new float[2200];
    float[] logZ = new float[2200];
    float[] logAux1 = new float[2200];
    float[] logAux2 = new float[2200];
    float[] logAux3 = new float[2200];
    float[] auxBuffer = new float[2200];
    float[] logTimes = new float[2200];
    /**
     * Next log slot, kept in 0..2199; logCount counts every stored entry and is never wrapped.
     */
    int logIndex = 0;
    int logCount = 0;
    /**
     * In log mode 2, samples are summed into the blockSum fields until decimationCount reaches
     * decimationFactor.
     */
    int decimationCount = 0;
    int decimationFactor = 4;
    float blockSumMagnitude = 0.0F;
    float blockSumX = 0.0F;
    float blockSumY = 0.0F;
    float blockSumZ = 0.0F;
    float blockSumAux1 = 0.0F;
    float blockSumAux2 = 0.0F;
    float blockSumAux3 = 0.0F;
    float blockSumAux4 = 0.0F;
    /**
     * Sensor values are in microtesla; when true the dialog divides by 100 to show gauss.
     */
    boolean useGauss = false;
    long sampleCount6 = 0L;
    /**
     * Subtracted from log timestamps so paused time does not appear in the logged timeline.
     */
    long pausedDuration = 0L;
    /**
     * busy2 makes processSample wait before writing the logs; busy4 is true while processSample is
     * writing them.
     */
    boolean busy2 = false;
    boolean busy4 = false;

    /**
     * Shows the info dialog with links to more apps and the privacy policy,
     * the magnetic sensor details and a web view with a brief guide.
     * On dismiss, the ad is built if needed and attached to its container.
     */
    public void showInfoDialog() {
        dialogShowing = true;
        System.currentTimeMillis();
        // Copied once so the sampling-rate row below is decided on the count at the moment the
        // dialog opens.
        long t = samplesReceived;
        if (t > 20L) {
            long startMs = detectStartMs;
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // A ScrollView holds one child, so every row goes into the vertical layout ll, which is
        // added to it last.
        ScrollView sv = new ScrollView(this);
        LinearLayout ll = new LinearLayout(this);

        TextView textViewS = new TextView(this);
        TextView tV = new TextView(this);
        ll.setOrientation(LinearLayout.VERTICAL);

        LinearLayout ll1 = new LinearLayout(this);
        ll1.setOrientation(LinearLayout.HORIZONTAL);
        textViewS.setText("Info");
        textViewS.setTextSize(20);
        textViewS.setPadding(4, 12, 4, 2);
        ll1.addView(textViewS);
        final TextView textView3 = new TextView(this);
        textView3.setText("    Tap here for more apps from ExampleDev");
        textView3.setTextColor(Color.rgb(30, 170, 250));
        textView3.setTextSize(12);
        textView3.setPadding(4, 12, 4, 8);

        ll1.addView(textView3);
        ll.addView(ll1);
        // The colour change marks the link as tapped; the active and paused flags then pick which
        // store page opens.
        textView3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                textView3.setTextColor(Color.rgb(120, 100, 220));
                if (active) {
                    //Open the store and search for the publisher's apps
                    Intent intent =
                            new Intent(android.content.Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(
                            "market://search?q=pub:ExampleDev"));
                    startActivity(intent);
                }
                if (paused) {
                    //Open the Amazon app store page
                    Intent intent =
                            new Intent(android.content.Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(
                            "http://www.amazon.com/gp/mas/dl/android?asin=YOUR_ASIN&showAll=1"));
                    startActivity(intent);
                }
            }
        });


        final TextView tV6 = new TextView(this);
        tV6.setText("Tap here for Privacy Policy");
        tV6.setTextColor(Color.rgb(30, 170, 250));
        tV6.setTextSize(12);
        tV6.setPadding(4, 24, 4, 26);

        ll.addView(tV6);
        // Opens the privacy policy page in whatever app handles the view intent.
        tV6.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                tV6.setTextColor(Color.rgb(120, 100, 220));
                String url = "https://www.exampledev.example/privacy_policy/pp39.html";
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(i);
            }
        });


        LinearLayout ll2 = new LinearLayout(this);
        ll2.setOrientation(LinearLayout.HORIZONTAL);
        TextView tVg = new TextView(this);
        tVg.setText(" Magnetic Sensor:  ");
        tVg.setTextColor(Color.rgb(255, 200, 50));
        tVg.setTextSize(14);
        ll2.addView(tVg);

        //If we have not detected a magnetic field sensor then ...
        if (!(magnetometerFound)) {
            TextView tVn = new TextView(this);
            tVn.setText("Not Detected");
            tVn.setTextColor(Color.rgb(150, 150, 150));
            tVn.setTextSize(14);
            ll2.addView(tVn);
            ll.addView(ll2);
        } else {
            //A magnetic field sensor is present, add info to the dialog box:
            TextView tVY = new TextView(this);
            tVY.setText("Detected");
            tVY.setTextColor(Color.rgb(250, 250, 250));
            tVY.setTextSize(14);
            ll2.addView(tVY);
            ll.addView(ll2);

            // These rows show fields filled by readSensorInfo; before it runs they show null or 0.
            TextView tVAs = new TextView(this);
            tVAs.setText("  Name = " + sensorName);
            tVAs.setTextColor(Color.rgb(2, 150, 250));
            tVAs.setTextSize(12);
            ll.addView(tVAs);

            TextView tVSort = new TextView(this);
            tVSort.setText("  Vendor = " + dataLabel);
            tVSort.setTextColor(Color.rgb(2, 150, 250));
            tVSort.setTextSize(12);
            ll.addView(tVSort);

            TextView tVs = new TextView(this);
            tVs.setText("  Version = " + frameCounter);
            tVs.setTextColor(Color.rgb(2, 150, 250));
            tVs.setTextSize(12);
            ll.addView(tVs);

            TextView tVqq = new TextView(this);
            //If user has the units setting =  uT, then ...
            if (!useGauss) {
                tVqq.setText("  Resolution = " + fieldStrength + " \u00b5T");
            } else {
                //The user has the units setting =  G, then ...
                float gaussResolution = fieldStrength / 100.0f;
                tVqq.setText("  Resolution = " + gaussResolution + " Gauss");
            }

            tVqq.setTextColor(Color.rgb(2, 150, 250));
            tVqq.setTextSize(12);
            ll.addView(tVqq);

            TextView tVa = new TextView(this);
            // Same unit rule as resolution, for example 4912 µT shows as 49.12 Gauss.
            if (!useGauss) {
                tVa.setText("  Max Range = " + maxRange + " \u00b5T");
            } else
            //The user has the units setting =  G, then ...
            {
                float gaussMaxRange = maxRange / 100.0f;
                tVa.setText("  Max Range = " + gaussMaxRange + " Gauss");
            }
            tVa.setTextColor(Color.rgb(2, 150, 250));
            tVa.setTextSize(12);
            ll.addView(tVa);

            TextView xVq2q = new TextView(this);
            xVq2q.setText("  Power = " + sensorPower + " mW");
            xVq2q.setTextColor(Color.rgb(2, 150, 250));
            xVq2q.setTextSize(12);
            ll.addView(xVq2q);

            //Only show the sampling rate once enough samples have been counted
            if (t > 10L) {
                TextView tV12 = new TextView(this);
                tV12.setText(" Max sampling rate approx. "
                        + String.format(Locale.getDefault(), "%.2f", 2.0f * samplePeriodUs) + " Hz");
                tV12.setTextColor(Color.rgb(50, 200, 150));
                tV12.setTextSize(12);
                tV12.setPadding(4, 18, 4, 8);
                ll.addView(tV12);
            }
        }

        // A row holding only spaces, used as a gap before the guide.
        TextView tVzzz = new TextView(this);
        tVzzz.setText("   ");
        tVzzz.setTextSize(12);
        ll.addView(tVzzz);

        tV.setText("A brief guide to this app follows:");
        tV.setTextSize(12);
        tV.setPadding(4, 8, 4, 8);

        //We load the instructions from the html file displayed in a web view:
        WebView wv = new WebView(this);
        wv.loadUrl("file:///android_asset/index_acmagneticfieldmeter.html");

        ll.addView(tV);
        ll.addView(wv);

        sv.addView(ll);

        builder.setView(sv);
        final AlertDialog builderDialog = builder.create();
        // While the dialog is up, the volume keys adjust the music stream.
        builderDialog.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // The dismiss handler clears dialogShowing, so the ad is handled only after the user
        // leaves the info screen.
        builderDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialogShowing = false;
                // When the user exits the info screen then we allow ad to be shown:
                if (sensorReady) {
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
            dataLabel = magneticSensor.getVendor();
            frameCounter = magneticSensor.getVersion();
            fieldStrength = magneticSensor.getResolution();
            maxRange = magneticSensor.getMaximumRange();
            sensorPower = magneticSensor.getPower();
        }
    }

    /**
     * Age-weighted average of the ring histories that updates only auxAvg1..4, dcValue and a
     * pending display reset; unlike processSample it leaves the smooth fields, statistics and logs
     * alone.
     */
    private void smoothSamples() {
        long currentTime = System.currentTimeMillis();
        float totalWeight = 0f;
        float sumMeanX = 0f;
        float sumMeanY = 0f;
        float sumMeanZ = 0f;
        float sumRawAux1 = 0f;
        float sumRawAux2 = 0f;
        float sumRawAux3 = 0f;
        float sumRawAux4 = 0f;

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
                sumRawAux1 += rawAux1[i] * weight;
                sumRawAux2 += rawAux2[i] * weight;
                sumRawAux3 += rawAux3[i] * weight;
                sumRawAux4 += rawAux4[i] * weight;
                totalWeight += weight;
            }
        }

        // Compute final smoothed values (weighted average)
        float finalX, finalY, finalZ, finalAux1, finalAux2, finalAux3, finalAux4;
        // A positive total weight means at least one slot fell inside the window.
        if (totalWeight > 0) {
            finalX = sumMeanX / totalWeight;
            finalY = sumMeanY / totalWeight;
            finalZ = sumMeanZ / totalWeight;
            finalAux1 = sumRawAux1 / totalWeight;
            finalAux2 = sumRawAux2 / totalWeight;
            finalAux3 = sumRawAux3 / totalWeight;
            finalAux4 = sumRawAux4 / totalWeight;
        } else {
            // Fallback to the most recent sample if no data inside the window
            int lastIdx = windowIndex - 1;
            // Wraps the newest-slot index, so windowIndex 0 reads slot 549.
            if (lastIdx < 0) lastIdx += 550;
            finalX = meanHistoryX[lastIdx];
            finalY = meanHistoryY[lastIdx];
            finalZ = meanHistoryZ[lastIdx];
            finalAux1 = rawAux1[lastIdx];
            finalAux2 = rawAux2[lastIdx];
            finalAux3 = rawAux3[lastIdx];
            finalAux4 = rawAux4[lastIdx];
        }

        // Update displayed auxiliary averages
        auxAvg1 = finalAux1;
        auxAvg2 = finalAux2;
        auxAvg3 = finalAux3;
        auxAvg4 = finalAux4;

        // Compute magnitude of the mean vector
        dcValue = (float) Math.sqrt(finalX * finalX + finalY * finalY + finalZ * finalZ);

        // The reset starts from the magnitude, and axisID 0 to 3 then replaces it with one
        // auxiliary average.
        if (displayAxisChanged) {
            displayAxisChanged = false;
            displayCenter = dcValue;
            nowDisplayed = dcValue;

            if (axisID == 0) {
                displayCenter = auxAvg1;
                nowDisplayed = auxAvg1;
            }
            if (axisID == 1) {
                displayCenter = auxAvg2;
                nowDisplayed = auxAvg2;
            }
            if (axisID == 2) {
                displayCenter = auxAvg3;
                nowDisplayed = auxAvg3;
            }
            if (axisID == 3) {
                displayCenter = auxAvg4;
                nowDisplayed = auxAvg4;
            }
        }
    }

    /**
     * Updates all smoothed values and statistics from the latest incoming sensor samples.
     * The values are a weighted average of the stored 550 samples that lie
     * within the current smoothing window. The function also updates magnitude, axes,
     * auxiliary channels, their extremes and averages, and stores the result in the log buffers.
     *
     * @see #smoothSamples()
     */
    private void processSample() {
        // Same weighted average as smoothSamples, but results go to the smooth fields as well as
        // auxAvg, and then feed the statistics and the log.
        long currentTime = System.currentTimeMillis();
        float sumX = 0f, sumY = 0f, sumZ = 0f;
        float sumAux1 = 0f, sumAux2 = 0f, sumAux3 = 0f, sumAux4 = 0f;
        float totalWeight = 0f;

        // Compute weighted moving average (using times and histories)
        for (int i = 0; i < 550; i++) {
            long age = currentTime - sampleTimesMs[i];
            if (age < smoothWindowMs) {
                float weight = 1.0f - (float) age / smoothWindowMs;
                sumX += meanHistoryX[i] * weight;
                sumY += meanHistoryY[i] * weight;
                sumZ += meanHistoryZ[i] * weight;
                sumAux1 += rawAux1[i] * weight;
                sumAux2 += rawAux2[i] * weight;
                sumAux3 += rawAux3[i] * weight;
                sumAux4 += rawAux4[i] * weight;
                totalWeight += weight;
            }
        }

        // The smoothed value and the displayed average get the same number for each auxiliary
        // channel.
        if (totalWeight > 0) {
            smoothX = sumX / totalWeight;
            smoothY = sumY / totalWeight;
            smoothZ = sumZ / totalWeight;
            smoothAux1 = sumAux1 / totalWeight;
            auxAvg1 = sumAux1 / totalWeight;
            smoothAux2 = sumAux2 / totalWeight;
            auxAvg2 = sumAux2 / totalWeight;
            smoothAux3 = sumAux3 / totalWeight;
            auxAvg3 = sumAux3 / totalWeight;
            distanceY = sumAux4 / totalWeight;
            auxAvg4 = sumAux4 / totalWeight;
        } else {
            // If no recent samples (all older than the window), use the last sample as a fallback
            int lastIndex = windowIndex - 1;
            if (lastIndex < 0) lastIndex += 550;
            smoothX = meanHistoryX[lastIndex];
            smoothY = meanHistoryY[lastIndex];
            smoothZ = meanHistoryZ[lastIndex];
            smoothAux1 = rawAux1[lastIndex];
            auxAvg1 = rawAux1[lastIndex];
            smoothAux2 = rawAux2[lastIndex];
            auxAvg2 = rawAux2[lastIndex];
            smoothAux3 = rawAux3[lastIndex];
            auxAvg3 = rawAux3[lastIndex];
            distanceY = rawAux4[lastIndex];
            auxAvg4 = rawAux4[lastIndex];
        }

        // Compute magnitude of the smoothed vector
        dcRms = dcValue = (float) Math.sqrt(smoothX * smoothX + smoothY * smoothY + smoothZ * smoothZ);


        // Consumes the one-shot flag just as smoothSamples does, recentering on the magnitude or
        // on the auxiliary channel chosen by axisID.
        if (displayAxisChanged) {
            displayAxisChanged = false;
            displayCenter = dcRms;
            nowDisplayed = dcRms;

            if (axisID == 0) {
                displayCenter = auxAvg1;
                nowDisplayed = auxAvg1;
            }
            if (axisID == 1) {
                displayCenter = auxAvg2;
                nowDisplayed = auxAvg2;
            }
            if (axisID == 2) {
                displayCenter = auxAvg3;
                nowDisplayed = auxAvg3;
            }
            if (axisID == 3) {
                displayCenter = auxAvg4;
                nowDisplayed = auxAvg4;
            }
        }

        // Update minimum/maximum and statistics for all displayed values
        sumMagnitude += dcRms;
        runningSumX += smoothX;
        runningSumY += smoothY;
        runningSumZ += smoothZ;
        runningSumAux1 += smoothAux1;
        runningSumAux2 += smoothAux2;
        runningSumAux3 += smoothAux3;
        runningSumAux4 += distanceY;
        // Incremented before the divisions below, so they never divide by zero.
        sampleCount4++;

        avgMagnitude = sumMagnitude / sampleCount4;
        averageValue = runningSumAux4 / sampleCount4;
        avgAux1 = runningSumAux1 / sampleCount4;
        avgAux2 = runningSumAux2 / sampleCount4;
        avgAux3 = runningSumAux3 / sampleCount4;
        // Extremes follow the smoothed values, not raw readings.
        if (dcRms > dcMax) dcMax = dcRms;
        if (dcRms < dcMin) dcMin = dcRms;
        if (distanceY > maxAux4) maxAux4 = distanceY;
        if (distanceY < minAux4) minAux4 = distanceY;
        if (smoothAux1 > maxAux1) maxAux1 = smoothAux1;
        if (smoothAux1 < minAux1) minAux1 = smoothAux1;
        if (smoothAux2 > maxAux2) maxAux2 = smoothAux2;
        if (smoothAux2 < minAux2) minAux2 = smoothAux2;
        if (smoothAux3 > maxAux3) maxAux3 = smoothAux3;
        if (smoothAux3 < minAux3) minAux3 = smoothAux3;

        // Wait until the log buffers are free
        while (busy2) {
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
            }
        }
        // Set only after busy2 is seen clear, so a reader that checks busy4 can wait until the log
        // writes below finish.
        busy4 = true;
        // Elapsed time in seconds since start, excluding the paused duration
        logTimes[logIndex] =
                (System.currentTimeMillis() - startTimeMs - pausedDuration) * 0.001f;

        // Determine if we store this sample based on recording mode
        if (logMode == 0 || logMode == 1) {
            // Store every sample
            logMagnitude[logIndex] = dcRms;
            logX[logIndex] = smoothX;
            logY[logIndex] = smoothY;
            logZ[logIndex] = smoothZ;
            logAux1[logIndex] = smoothAux1;
            logAux2[logIndex] = smoothAux2;
            logAux3[logIndex] = smoothAux3;
            auxBuffer[logIndex] = distanceY;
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
            blockSumMagnitude += dcRms;
            blockSumX += smoothX;
            blockSumY += smoothY;
            blockSumZ += smoothZ;
            blockSumAux1 += smoothAux1;
            blockSumAux2 += smoothAux2;
            blockSumAux3 += smoothAux3;
            blockSumAux4 += distanceY;
            decimationCount++;


            // With factor 4, magnitudes 10, 12, 14 and 16 produce one entry of 13.
            if (decimationCount >= decimationFactor) {
                // Compute decimation block averages:
                decimationCount = 0;
                logMagnitude[logIndex] = blockSumMagnitude / decimationFactor;
                logX[logIndex] = blockSumX / decimationFactor;
                logY[logIndex] = blockSumY / decimationFactor;
                logZ[logIndex] = blockSumZ / decimationFactor;
                logAux1[logIndex] = blockSumAux1 / decimationFactor;
                logAux2[logIndex] = blockSumAux2 / decimationFactor;
                logAux3[logIndex] = blockSumAux3 / decimationFactor;
                auxBuffer[logIndex] = blockSumAux4 / decimationFactor;

                // Reset block sums
                blockSumMagnitude = 0;
                blockSumX = 0;
                blockSumY = 0;
                blockSumZ = 0;
                blockSumAux1 = 0;
                blockSumAux2 = 0;
                blockSumAux3 = 0;
                blockSumAux4 = 0;
                if (logIndex >= 2199) {
                    logIndex = 0;
                } else {
                    logIndex++;
                }
                logCount++;
            }
        }
        // Counts every call, including mode-2 calls that only add to a block.
        sampleCount6++;
        // Cleared after all log writes so a waiting reader can proceed.
        busy4 = false;
    }

}
