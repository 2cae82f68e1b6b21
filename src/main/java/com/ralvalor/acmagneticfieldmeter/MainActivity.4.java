/*
 * Saves buffered magnetometer readings to a text file in external storage and obtains write access
 * to that storage. Each of the three save methods writes the same header (title, timestamp, graph
 * type, units, column names) and then rows read from fields shared with the rest of the activity:
 * the 2200-slot RMS ring, the 10000-slot time ring or the FFT bin arrays. While a save runs,
 * resetRequested is true and savedSamples counts up toward totalSamples; fileCount is incremented
 * afterwards. Every outcome is reported by a Toast posted through runOnUiThread, so a save may be
 * called from a non-UI thread. prepareStorage has to run before saving to create the directory; on
 * API 23 and later the grant may arrive later, in onRequestPermissionsResult.
 */
package com.ralvalor.acmagneticfieldmeter;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.SensorEventListener;
import android.os.Build;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class MainActivity extends Activity implements SensorEventListener, View.OnTouchListener {

    static boolean stateFlag;
    static boolean modeFlag;

    // set once write access to external storage is available
    static boolean canSample;

    // number of the highest FFT bin written to file
    int dataCount;

    float auxValue;
    Paint auxPaint;
    boolean firstOption = false;
    boolean secondOption = false;
    int firstCount = 0;
    int secondCount = 0;

    /**
     * True only while a save method is running; each save sets it before writing and clears it at
     * the end, on success and on error alike.
     */
    boolean resetRequested = false;
    /**
     * savedSamples counts the rows written by the current save, and fileCount counts save
     * attempts, whether they succeeded or not.
     */
    int savedSamples = 0, fileCount = 0;
    int totalSamples = 0;

    /**
     * All saves write into this directory under the external storage root; prepareStorage and the
     * permission callback create it with mkdirs.
     */
    File dataDir = new File(Environment.getExternalStorageDirectory() + "/examplecorp");

    /**
     * Every save method opens this name in dataDir without append, so an existing file with the
     * same name is replaced.
     */
    String fileName = "";

    /**
     * Set true once storage is usable and the directory step did not throw; reset to false while
     * permission is pending or when mkdirs throws SecurityException.
     */
    boolean rmsReady = false;

    /**
     * saveFftData writes its size line only for these six values; with any other size the
     * description line is omitted from the file.
     */
    int fftSize = 512; // size in samples 128, 256, 512, 1024, 2048, 4096
    /**
     * Frequency spacing between FFT bins; saveFftData gives row i the frequency binWidth*i, e.g.
     * 0.5 and bin 10 give 5.000000 Hz.
     */
    double binWidth = 0.0;

    /**
     * Sized for the largest FFT size of 4096; saveFftData reads only indices 0..dataCount of these
     * arrays.
     */
    float[] bufferZ = new float[4096];
    float[] bufferX = new float[4096];
    float[] bufferY = new float[4096];
    float[] bufferW = new float[4096];

    /**
     * When false, saveFftData writes only the common header and no bin rows, yet still reports the
     * file as saved ok.
     */
    boolean spectrumReady = false;

    int averageCount = 0;
    /**
     * 2049 entries is 4096/2+1, the number of frequency bins for the largest FFT size.
     */
    float[] averageZ = new float[2049];
    float[] averageX = new float[2049];
    float[] averageY = new float[2049];
    float[] averageW = new float[2049];

    /**
     * Ring buffers of 2200 slots, read together by saveRmsData at the same index k; saveRmsData
     * treats the slots just before logIndex as the newest.
     */
    float[] logMagnitude = new float[2200];
    float[] logAux1 = new float[2200];
    float[] logAux2 = new float[2200];
    float[] logAux3 = new float[2200];
    float[] auxBuffer = new float[2200];
    float[] logTimes = new float[2200];
    int logIndex = 0;

    Toast toast;

    boolean useGauss = false;

    /**
     * Sample totals that saveTimeData (sampleCount5) and saveRmsData (sampleCount6) cap at their
     * ring sizes to decide how many rows to write.
     */
    long sampleCount5 = 0, sampleCount6 = 0;

    /**
     * Ring buffers of 10000 slots read in step by saveTimeData; writeIndex marks the slot just
     * after the newest entry.
     */
    float[] bufferY2 = new float[10000];
    float[] bufferZ2 = new float[10000];
    float[] bufferTotal = new float[10000];
    float[] bufferX2 = new float[10000];
    float[] historyTime  = new float[10000];

    int writeIndex = 0;

//#############################################################################

// write RMS data to file
    private void saveRmsData() {
        // i1 doubles as a status flag: the catch blocks set it to -1, and any other value
        // afterwards means every write completed.
        int i1 = 0;

        int put_count = (int) sampleCount6;

        // A value beyond the ring size would mean the oldest entries were already overwritten, so
        // at most one full ring is written.
        if(put_count>2200) put_count=2200;

        // Starts at the oldest of the last put_count entries, wrapping below zero. Example:
        // logIndex 100 with 50 samples gives k 50 and rows from slots 50..99; with 5000 samples
        // put_count becomes 2200 and k is 100-2200+2200 = 100, so reading starts at slot 100 and
        // wraps round to 99.
        int k = logIndex - put_count;
        if (k < 0) {
            k += 2200;
        }

        savedSamples = 0;
        totalSamples = put_count;
        resetRequested = true;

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
            try {
                FileOutputStream fileOutputStream = new FileOutputStream(dataFile);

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

                for (i1 = 0; i1 < put_count; i1++) {

                    // Row numbers start at 1, and the time column comes from logTimes at the same
                    // ring slot as the field values.
                    data = String.valueOf(i1+1)+","+String.format(Locale.US, "%.3f", logTimes[k]);

                    if(useGauss) {
                        // The five value columns come from logAux1, logAux2, logAux3, auxBuffer
                        // and logMagnitude, in that order, under the header written above.
                        data += "," + String.format(Locale.US,"%.5f", logAux1[k]);
                        data += "," + String.format(Locale.US,"%.5f", logAux2[k]);
                        data += "," + String.format(Locale.US,"%.5f", logAux3[k]);
                        data += "," + String.format(Locale.US,"%.5f", auxBuffer[k]);
                        data += "," + String.format(Locale.US,"%.5f", logMagnitude[k]);

                    } else {
                        data += "," + String.format(Locale.US,"%.3f", logAux1[k]*100.f);
                        data += "," + String.format(Locale.US,"%.3f", logAux2[k]*100.f);
                        data += "," + String.format(Locale.US,"%.3f", logAux3[k]*100.f);
                        data += "," + String.format(Locale.US,"%.3f", auxBuffer[k]*100.f);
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

                // Close is reached only when every write succeeds; an IOException in the loop
                // skips it and goes straight to the catch.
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
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast toast = Toast.makeText(MainActivity.this, "ERROR: IO Exception", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 100);
                        toast.show();
                    }
                });
                i1 = -1;
            }
            // i1 is at least 0 after a completed loop, including when put_count is 0 and only the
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
        resetRequested = false;
        fileCount++;
    }

    private void saveFftData() {

        int i1 = 0;
        savedSamples = 0;
        // Rows run from bin 0 to bin dataCount inclusive, so dataCount+1 rows are written when
        // spectrumReady is true.
        totalSamples = dataCount;
        resetRequested = true;

        Calendar cn = Calendar.getInstance();
        SimpleDateFormat cf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String cds = cf.format(cn.getTime());

        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            File dataFile = new File(dataDir, fileName);
            String data = "data to write to file";
            byte[] bytes = data.getBytes();
            try {
                FileOutputStream fileOutputStream = new FileOutputStream(dataFile);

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

                            // Columns are taken in the order bufferX, bufferY, bufferW, bufferZ
                            // and then averageX, averageY, averageW, averageZ, matching the
                            // header's eight value columns.
                            data += "," + String.format(Locale.US,"%.6f", bufferX[i1]);
                            data += "," + String.format(Locale.US,"%.6f", bufferY[i1]);
                            data += "," + String.format(Locale.US,"%.6f", bufferW[i1]);
                            data += "," + String.format(Locale.US,"%.6f", bufferZ[i1]);

                            data += "," + String.format(Locale.US,"%.6f", averageX[i1]);
                            data += "," + String.format(Locale.US,"%.6f", averageY[i1]);
                            data += "," + String.format(Locale.US,"%.6f", averageW[i1]);
                            data += "," + String.format(Locale.US,"%.6f", averageZ[i1]);

                        } else {
                            // Same columns as the gauss branch, scaled by 100 to microtesla with
                            // four decimals.
                            data += "," + String.format(Locale.US,"%.4f", bufferX[i1]*100.f);
                            data += "," + String.format(Locale.US,"%.4f", bufferY[i1]*100.f);
                            data += "," + String.format(Locale.US,"%.4f", bufferW[i1]*100.f);
                            data += "," + String.format(Locale.US,"%.4f", bufferZ[i1]*100.f);

                            data += "," + String.format(Locale.US,"%.4f", averageX[i1]*100.f);
                            data += "," + String.format(Locale.US,"%.4f", averageY[i1]*100.f);
                            data += "," + String.format(Locale.US,"%.4f", averageW[i1]*100.f);
                            data += "," + String.format(Locale.US,"%.4f", averageZ[i1]*100.f);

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
        // Unlike the other two save methods, the counter is incremented before resetRequested is
        // cleared; both still happen on every path.
        fileCount++;
        resetRequested = false;
    }

    private void saveTimeData() {

        int put_count = (int) sampleCount5;
        // The ring holds only 10000 entries, so a longer run saves just the most recent 10000
        // samples.
        if(put_count>10000)
            put_count = 10000;

        int i1 = 0;
        savedSamples = 0;
        totalSamples = put_count;
        resetRequested = true;

        // Same wrap rule as saveRmsData: writeIndex 3 with put_count 10000 gives k 3-10000+10000 =
        // 3, so the oldest slot is the one about to be overwritten.
        int k = writeIndex - put_count;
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
            try {
                FileOutputStream fileOutputStream = new FileOutputStream(dataFile);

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

                for (i1 = 0; i1 < put_count; i1++) {
                    // Time is written with nine decimals, unlike the three used in the RMS file,
                    // so closely spaced samples stay distinct.
                    data = String.valueOf(i1 + 1) + "," + String.format(Locale.US,"%.9f", historyTime[k]);

                    if(useGauss) {
                        // Value columns are taken from bufferY2, bufferZ2, bufferTotal and
                        // bufferX2 in that order, under the Bx, By, Bz, |B| header.
                        data += "," + String.format(Locale.US,"%.6f", bufferY2[k]);
                        data += "," + String.format(Locale.US,"%.6f", bufferZ2[k]);
                        data += "," + String.format(Locale.US,"%.6f", bufferTotal[k]);
                        data += "," + String.format(Locale.US,"%.6f", bufferX2[k]);
                    } else {
                        data += "," + String.format(Locale.US,"%.4f", bufferY2[k]*100.f);
                        data += "," + String.format(Locale.US,"%.4f", bufferZ2[k]*100.f);
                        data += "," + String.format(Locale.US,"%.4f", bufferTotal[k]*100.f);
                        data += "," + String.format(Locale.US,"%.4f", bufferX2[k]*100.f);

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
        resetRequested = false;
        fileCount++;
    }

//#############################################################################

    private void prepareStorage() {
        // Cleared first, so canSample stays false unless access is confirmed below or in the
        // permission callback.
        canSample = false;

        // Before API 23, permissions are granted at install time, so no runtime check is needed.
        if(Build.VERSION.SDK_INT < 23) {
            canSample = true;
        } else {

            if(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                // rmsReady stays false until onRequestPermissionsResult reports a grant; request
                // code 1 links this request to that callback.
                rmsReady = false;
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            } else
                canSample = true;
        }

        // Skipped while the permission request is pending; the callback then makes the directory
        // itself.
        if(canSample) {
            rmsReady = true;
            try {
                // Only a SecurityException changes the state here; the boolean result of mkdirs is
                // not checked.
                dataDir.mkdirs(); //folder
            } catch (SecurityException se) {
                rmsReady = false;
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
                    canSample = true;
                    rmsReady = true;
                    try {
                        dataDir.mkdirs(); //folder
                    } catch (SecurityException se) {
                        rmsReady = false;
                        toast = Toast.makeText(MainActivity.this, "unable to create/access examplecorp directory!", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.getView().setBackgroundColor(Color.argb(200, 100, 200, 0));
                        toast.show();
                    }
                }
                else {
                    // rmsReady is not reset here because prepareStorage already set it false
                    // before asking for permission.
                    canSample = false;

                    toast = Toast.makeText(MainActivity.this, "Write to Storage Permission has been denied.  You can change the granted permissions for this app in the Android setttings.", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.getView().setBackgroundColor(Color.argb(200, 100, 200, 0));
                    toast.show();
                }
            }
        }
    }

}
