package com.ralvalor.acmagneticfieldmeter;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/**
 * Starts the app under Robolectric, its host here, as README's start command: a magnetometer fed
 * 40 uT DC plus 4 uT at 50 Hz on X, a surface whose canvas draws on a Bitmap, and the last frame
 * written to target/app-start.png. Run: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /** What a device's host gives the render loop: a valid surface whose canvas draws on a Bitmap. */
    static class BitmapHolder implements SurfaceHolder {
        final Surface surface = new Surface(new SurfaceTexture(false)) {
            @Override
            public boolean isValid() {
                return true;
            }
        };
        Bitmap drawing;
        volatile Bitmap posted;

        BitmapHolder(int width, int height) {
            drawing = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // no density, as a device's surface canvas, so bitmaps are drawn at their pixel size
            drawing.setDensity(Bitmap.DENSITY_NONE);
        }

        @Override public Canvas lockCanvas() { return new Canvas(drawing); }
        @Override public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
        @Override public void unlockCanvasAndPost(Canvas canvas) { posted = drawing.copy(Bitmap.Config.ARGB_8888, false); }
        @Override public Surface getSurface() { return surface; }
        @Override public Rect getSurfaceFrame() { return new Rect(0, 0, drawing.getWidth(), drawing.getHeight()); }
        @Override public boolean isCreating() { return false; }
        @Override public void addCallback(Callback callback) { }
        @Override public void removeCallback(Callback callback) { }
        @Override public void setFixedSize(int width, int height) { }
        @Override public void setSizeFromLayout() { }
        @Override public void setFormat(int format) { }
        @Override public void setType(int type) { }
        @Override public void setKeepScreenOn(boolean screenOn) { }
    }

    @Test
    public void start() throws Exception {
        SensorManager sensorManager = (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
        Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(sensorManager).addSensor(magnetometer);

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        MainActivity activity = controller.get();
        BitmapHolder holder = new BitmapHolder((int) activity.screenWidth, (int) activity.screenHeight);
        activity.graphView.holder = holder;
        controller.start().resume();

        // 500 events a second for 6 s of the app's time, stamped on its clock, the looper and the
        // clock advanced together
        for (int ms = 0; ms < 6000; ms += 2) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2));
            float x = 40f + 4f * (float) Math.sin(2 * Math.PI * 50 * ms / 1000.0);
            activity.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(magnetometer)
                    .setTimestamp(System.nanoTime()).setValues(new float[] {x, 10f, -20f}).build());
            if (ms % 20 == 0) {
                Thread.sleep(2);
            }
        }
        Thread.sleep(500);

        File png = new File("target/app-start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            holder.posted.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Frame: " + png.getAbsolutePath());
        System.out.println("Meter: " + activity.lastReadout.replace('\n', ' '));
        controller.pause();
    }
}
