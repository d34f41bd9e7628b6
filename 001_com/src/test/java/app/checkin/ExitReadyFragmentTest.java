package app.checkin;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.talsara.gatekeeper.R;
import com.talsara.gatekeeper.activity.ActivityCheckOutSMS;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.nio.charset.StandardCharsets;

import app.control.DeviceAdminHelper;
import app.device.MntDatabase;

import static app.checkin.CheckinFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExitReadyFragmentTest {
    private MntDatabase db;

    @Before
    public void setUp() {
        db = reset();
        lock(db);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);   // the release also clears /MobileSticker there
    }

    @After
    public void tearDown() {
        close();
    }

    /** The chooser offers the check-out paths the company's checkOut config allows; "other method" opens the SMS check-out where sms is allowed; help shows its dialog. */
    @Test
    public void chooserOffersConfiguredPaths() throws Exception {
        writeConfig("1", "0", "1", "");
        FragmentActivity activity = host(new ExitReadyFragment(), ExitReadyFragment.TAG);
        assertEquals(View.VISIBLE, view(activity, ExitReadyFragment.TAG, R.id.rlSoundQR).getVisibility());
        assertEquals(View.GONE, view(activity, ExitReadyFragment.TAG, R.id.rlGPS).getVisibility());
        shadowOf(activity).clearNextStartedActivities();
        view(activity, ExitReadyFragment.TAG, R.id.btnOtherMethod).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityCheckOutSMS.class.getName(), started.getComponent().getClassName());
        view(activity, ExitReadyFragment.TAG, R.id.btnQuestion).performClick();
        assertEquals(activity.getString(R.string.common_dialog_msg_description_exit), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvDescription)).getText().toString());

        writeConfig("0", "1", "0", "");
        activity = host(new ExitReadyFragment(), ExitReadyFragment.TAG);
        assertEquals(View.GONE, view(activity, ExitReadyFragment.TAG, R.id.rlSoundQR).getVisibility());
        assertEquals(View.VISIBLE, view(activity, ExitReadyFragment.TAG, R.id.rlGPS).getVisibility());
        // without sms the other method is the GPS check-out, which first asks for the location permissions
        view(activity, ExitReadyFragment.TAG, R.id.btnOtherMethod).performClick();
        assertEquals(5467, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    /** The stored company code heard by the sound-QR service releases the device. */
    @Test
    public void soundQrCheckOut() throws Exception {
        writeConfig("1", "1", "0", "");
        host(new ExitReadyFragment(), ExitReadyFragment.TAG);

        Intent heard = new Intent("com.talsara.soundqr.service.app.SOUNDQR_ID");
        heard.putExtra("SOUNDQR_ID", CODE.getBytes(StandardCharsets.UTF_8));
        send(heard);
        idle(3000);   // -> (1 s) MSTICKER_UNLOCK -> (0.5 s) release

        assertEquals("off", db.queryValue("DeviceInfo", "device_lock_status", "off"));
        assertEquals(null, db.queryValue("ConfigInfo", "company_info_company_code", null));
        assertTrue(stoppedServices().contains("com.talsara.gatekeeper.service.ServicePolicy"));
        assertEquals(app().getString(R.string.gk_check_out_request_complete), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvDescription)).getText().toString());
    }

    /** The chooser's own GPS check-out: a fix beyond the company location's radius releases the device, one inside it is refused. */
    @Test
    public void chooserGpsCheckOut() throws Exception {
        writeConfig("0", "1", "0", "");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        FragmentActivity activity = host(new ExitReadyFragment(), ExitReadyFragment.TAG);
        String inArea = activity.getString(R.string.request_gps_value_release_in_area_comment_1);
        assertTrue(gpsCheckOut(activity, lm, 50).contains(inArea));   // radius 100 m
        assertEquals("on", db.queryValue("DeviceInfo", "device_lock_status", "off"));

        assertEquals(activity.getString(R.string.gk_check_out_request_complete), gpsCheckOut(activity, lm, 1000));
        assertEquals("off", db.queryValue("DeviceInfo", "device_lock_status", "off"));
        assertFalse(DeviceAdminHelper.isDeviceAdminActive(app()));
    }

    /** Presses the GPS row and confirms, with a fresh fix metresNorth of the site; returns the text of the dialog that follows. */
    private String gpsCheckOut(FragmentActivity activity, LocationManager lm, double metresNorth) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(SITE_LAT + metresNorth / 111195.0);
        fix.setLongitude(SITE_LON);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
        view(activity, ExitReadyFragment.TAG, R.id.btnGPS).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        idle(6000);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvDescription)).getText().toString();
    }
}
