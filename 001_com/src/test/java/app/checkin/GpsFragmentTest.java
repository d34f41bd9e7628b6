package app.checkin;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;

import androidx.fragment.app.FragmentActivity;

import com.talsara.gatekeeper.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import app.device.MntDatabase;

import static app.checkin.CheckinFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GpsFragmentTest {
    private LocationManager locationManager;

    @Before
    public void setUp() throws Exception {
        reset();
        writeConfig("0", "1", "0", "");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        locationManager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    /** A fix metresNorth of the company's location, taken ageMillis ago. */
    private void fix(String provider, double metresNorth, long ageMillis, boolean mock) {
        Location location = new Location(provider);
        location.setLatitude(SITE_LAT + metresNorth / 111195.0);
        location.setLongitude(SITE_LON);
        location.setAccuracy(10);
        location.setTime(System.currentTimeMillis() - ageMillis);
        location.setMock(mock);
        shadowOf(locationManager).simulateLocation(location);
    }

    /** Collects fixes for the configured time, then evaluates them (what the dialog's OK starts). */
    private String evaluate(FragmentActivity activity) {
        GpsFragment.startLocationUpdates();
        idle(11000);
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @After
    public void tearDown() {
        close();
    }

    /** The GPS check-out: a fresh fix far from the company's location releases the device. */
    @Test
    public void farFixChecksOut() {
        fix(LocationManager.GPS_PROVIDER, 1000, 0, false);
        FragmentActivity activity = host(new GpsFragment(), GpsFragment.TAG);

        view(activity, GpsFragment.TAG, R.id.btnBack).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(11000);

        assertTrue(shown(activity, ExitCompleteFragment.TAG));
        assertEquals("off", MntDatabase.getInstance(app()).queryValue("DeviceInfo", "device_lock_status", "off"));
    }

    /** Leaving while the fixes are collected ends the wait: no crash, no listener left behind, the device stays locked. */
    @Test
    public void leavingWhileLocatingEndsTheWait() {
        fix(LocationManager.GPS_PROVIDER, 1000, 0, false);
        host(new GpsFragment(), GpsFragment.TAG);
        GpsFragment.startLocationUpdates();
        close();
        idle(11000);
        assertTrue(shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        assertEquals("on", MntDatabase.getInstance(app()).queryValue("DeviceInfo", "device_lock_status", "off"));
    }

    /** Distance rule: distance minus accuracy must exceed 150 m for a GPS fix and 500 m for a network fix. */
    @Test
    public void nearFixIsRefused() {
        fix(LocationManager.GPS_PROVIDER, 50, 0, false);
        FragmentActivity activity = host(new GpsFragment(), GpsFragment.TAG);
        assertTrue(evaluate(activity).contains(activity.getString(R.string.request_gps_value_release_in_area_comment_1)));
        assertFalse(shown(activity, ExitCompleteFragment.TAG));

        fix(LocationManager.NETWORK_PROVIDER, 400, 0, false);   // newer than the GPS fix: this one is judged
        activity = host(new GpsFragment(), GpsFragment.TAG);
        String warn = evaluate(activity);
        assertTrue(warn.contains(activity.getString(R.string.request_gps_value_release_in_area_comment_1)));
        assertFalse(warn, warn.contains(" -"));   // the distance still to go counts from the network margin
        assertFalse(shown(activity, ExitCompleteFragment.TAG));
    }

    /** A fix older than MntUtil.LOCATION_MAX_AGE_MS (10 min) does not count; a mock fix is rejected. */
    @Test
    public void staleOrMockFixIsRejected() {
        fix(LocationManager.GPS_PROVIDER, 1000, 11 * 60 * 1000L, false);
        FragmentActivity activity = host(new GpsFragment(), GpsFragment.TAG);
        assertEquals(activity.getString(R.string.request_location_fail_invalid), evaluate(activity));
        assertFalse(shown(activity, ExitCompleteFragment.TAG));

        fix(LocationManager.GPS_PROVIDER, 1000, 0, true);
        activity = host(new GpsFragment(), GpsFragment.TAG);
        assertEquals(activity.getString(R.string.request_gps_value_release_request_unable_mock), evaluate(activity));
        assertFalse(shown(activity, ExitCompleteFragment.TAG));
    }
}
