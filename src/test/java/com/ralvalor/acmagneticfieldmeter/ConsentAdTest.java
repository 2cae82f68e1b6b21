/*
 * Drives MainActivity's consent and banner-ad flow under Robolectric. Each test seeds the consent
 * singleton with a status and an in-EEA flag, builds the activity through start, then reads
 * MainActivity's static consentChoice and adContainer. From these it checks which banner layout
 * sits in the container and whether its request carries the non-personalised extra. banner checks
 * the container's shape and digs out the AdView's last request, and npa reads the extra from it.
 * Because adContainer, consentChoice and adsInitialized are static, they outlive one activity, so
 * start resets adsInitialized before each build.
 */
package com.ralvalor.acmagneticfieldmeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;

/** The consent and banner ad job, through the consent and ad stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ConsentAdTest {

    /**
     * Status and location are set before setup, so the activity reads them while it is created and
     * resumed. setup runs create, start and resume. The draw thread is then joined for up to 10 s,
     * and the main looper is idled for 1 s so that consent and ad work queued there runs before
     * the test asserts.
     */
    private ActivityController<MainActivity> start(ConsentStatus status, boolean inEea) throws Exception {
        ConsentInformation consent = ConsentInformation.getInstance(RuntimeEnvironment.getApplication());
        consent.setConsentStatus(status);
        consent.setRequestLocationInEeaOrUnknown(inEea);
        // a fresh process: the ad SDK is not initialised yet (the flag is static)
        MainActivity.adsInitialized = false;
        SensorManager sensorManager = (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
        // Without a registered magnetometer the activity would start with no sensor, unlike the
        // device case these tests model.
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().drawThread.join(10000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return controller;
    }

    /** The request of the one banner in the container (the graph is child 0). */
    private static AdRequest banner(MainActivity activity) {
        // Exactly two children is the precondition: the graph plus one banner layout. A second add
        // or a missing attach fails here first.
        assertEquals(2, MainActivity.adContainer.getChildCount());
        assertSame(activity.adLayout, MainActivity.adContainer.getChildAt(1));
        // adLayout's first child is a column whose first child is the AdView. A change in that
        // nesting breaks these casts.
        ViewGroup column = (ViewGroup) activity.adLayout.getChildAt(0);
        return ((AdView) column.getChildAt(0)).getLastAdRequest();
    }

    private static String npa(AdRequest request) {
        // A null AdMob extras bundle gives null, which the tests read as a personalised request. A
        // bundle yields its "npa" string, which is "1" for non-personalised.
        return request.getNetworkExtrasBundle(AdMobAdapter.class) == null ? null
                : request.getNetworkExtrasBundle(AdMobAdapter.class).getString("npa");
    }

    @Test
    public void unknownInTheEeaShowsTheFormThenOneNonPersonalisedBanner() throws Exception {
        MainActivity activity = start(ConsentStatus.UNKNOWN, true).get();
        // only the form's close turns the unknown status (0) into non-personalised (2)
        assertEquals(2, MainActivity.consentChoice);
        assertEquals("1", npa(banner(activity)));
    }

    @Test
    public void pauseAndResumeDetachAndReattachWithoutASecondAdd() throws Exception {
        ActivityController<MainActivity> controller = start(ConsentStatus.NON_PERSONALIZED, true);
        MainActivity activity = controller.get();
        RelativeLayout layout = activity.adLayout;
        banner(activity);
        controller.pause();
        // After pause the ad layout is gone, so only the graph is left.
        assertEquals(1, MainActivity.adContainer.getChildCount());
        // a second addView of the same layout would throw
        controller.resume();
        // Idled as in start before the container is checked again, so the reattach has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        banner(activity);
        assertSame(layout, activity.adLayout);
    }

    @Test
    public void outsideTheEeaRequestsPersonalisedAdsWithoutAForm() throws Exception {
        MainActivity activity = start(ConsentStatus.UNKNOWN, false).get();
        // Outside the EEA an unknown status becomes 1 at once, and the request carries no extras
        // bundle.
        assertEquals(1, MainActivity.consentChoice);
        assertNull(npa(banner(activity)));
    }

    @Test
    public void revokeInTheSettingsShowsTheFormAgainAndKeepsTheBannerOutUntilClosed() throws Exception {
        MainActivity activity = start(ConsentStatus.PERSONALIZED, true).get();
        assertNull(npa(banner(activity)));
        RelativeLayout first = activity.adLayout;
        // tap the settings button: the banner comes out while the dialog is open
        long now = SystemClock.uptimeMillis();
        // Centre of the settings button. onTouch is called directly with only an ACTION_DOWN,
        // which is enough to open the dialog.
        float x = activity.settingsBtnX + activity.settingsBtnWidth / 2;
        float y = activity.settingsBtnY + activity.settingsBtnHeight / 2;
        activity.onTouch(activity.graphView, MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(1, MainActivity.adContainer.getChildCount());
        // the user chooses non-personalised ads in the form the revoke button shows
        ConsentInformation.getInstance(activity).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
        View revoke = settings.findViewById(R.id.revoke);
        assertEquals(View.VISIBLE, revoke.getVisibility());
        revoke.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, MainActivity.consentChoice);
        // consentChoice is updated, yet the container still holds only the graph while the
        // settings dialog stays open.
        assertEquals(1, MainActivity.adContainer.getChildCount());
        settings.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // After dismiss and idle, a new layout object is attached, and its request is
        // non-personalised.
        assertEquals("1", npa(banner(activity)));
        assertNotSame(first, activity.adLayout);
    }
}
