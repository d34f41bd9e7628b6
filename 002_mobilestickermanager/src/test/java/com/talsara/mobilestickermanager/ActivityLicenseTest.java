package com.talsara.mobilestickermanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.talsara.mobilestickermanager.manager.BroadcastReceiverGDA;
import com.talsara.mobilestickermanager.manager.ServiceRelease;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

@RunWith( RobolectricTestRunner.class )
public class ActivityLicenseTest
{
    /** The intent the main app starts ActivityLicense with. */
    private static Intent license( String actionType )
    {
        Intent intent = new Intent( Intent.ACTION_MAIN ).addCategory( Intent.CATEGORY_LAUNCHER );
        intent.setComponent( new ComponentName( "com.talsara.mobilestickermanager", "com.talsara.mobilestickermanager.ActivityLicense" ) );
        return intent.putExtra( "extra_action_type", actionType );
    }

    @Test
    public void reactivateAsksForDeviceAdminAndReturnsTheResult()
    {
        ResolveInfo resolved = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity( license( "reactivate" ), 0 );
        assertTrue( resolved.activityInfo.exported );

        Activity activity = Robolectric.buildActivity( ActivityLicense.class, license( "reactivate" ) ).setup().get();
        ShadowActivity.IntentForResult request = Shadows.shadowOf( activity ).getNextStartedActivityForResult();
        assertEquals( DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.intent.getAction() );
        assertEquals( 1000, request.requestCode );
        assertEquals( new ComponentName( activity, BroadcastReceiverGDA.class ), request.intent.getParcelableExtra( DevicePolicyManager.EXTRA_DEVICE_ADMIN ) );

        Shadows.shadowOf( activity ).receiveResult( request.intent, Activity.RESULT_OK, null );
        assertEquals( Activity.RESULT_OK, Shadows.shadowOf( activity ).getResultCode() );
        assertTrue( activity.isFinishing() );
    }

    @Test
    public void releaseRunsServiceRelease()
    {
        Activity activity = Robolectric.buildActivity( ActivityLicense.class, license( "release" ) ).setup().get();
        Intent release = Shadows.shadowOf( activity.getApplication() ).getNextStartedService();
        assertEquals( ServiceRelease.class.getName(), release.getComponent().getClassName() );
        assertEquals( "com.talsara.aegis.AEGIS_ACTION_RELEASE", release.getAction() );
        assertTrue( activity.isFinishing() );
    }
}
