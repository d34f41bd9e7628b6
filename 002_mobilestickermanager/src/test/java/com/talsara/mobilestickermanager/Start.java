package com.talsara.mobilestickermanager;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.talsara.mobilestickermanager.manager.BroadcastReceiverGDA;
import com.talsara.mobilestickermanager.manager.ServicePolicy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;

/**
 * Start command (README): the host's part only. The device has the companion's admin active with the camera
 * blocked; ServicePolicy is started with the intent the main app sends, and what it did is printed.
 */
@RunWith( RobolectricTestRunner.class )
public class Start
{
    @Test
    public void start()
    {
        ShadowLog.stream = System.out;
        Context app = RuntimeEnvironment.getApplication();
        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService( Context.DEVICE_POLICY_SERVICE );
        ComponentName admin = new ComponentName( app, BroadcastReceiverGDA.class );
        Shadows.shadowOf( dpm ).setActiveAdmin( admin );
        dpm.setCameraDisabled( admin, true );

        Intent intent = new Intent( Intent.ACTION_MAIN ).setComponent( new ComponentName( "com.talsara.mobilestickermanager", "com.talsara.mobilestickermanager.manager.ServicePolicy" ) );
        intent.putExtra( "com.talsara.aegis.AEGIS_MANAGING_COMMAND", "enablePolicy" );
        System.out.println( "start ServicePolicy: " + intent + " " + intent.getExtras() );
        ServicePolicy service = Robolectric.buildService( ServicePolicy.class, intent ).create().startCommand( 0, 1 ).get();

        System.out.println( "camera disabled: " + dpm.getCameraDisabled( admin ) );
        System.out.println( "admin active: " + dpm.isAdminActive( admin ) );
        System.out.println( "stopped itself: " + Shadows.shadowOf( service ).isStoppedBySelf() );
    }
}
