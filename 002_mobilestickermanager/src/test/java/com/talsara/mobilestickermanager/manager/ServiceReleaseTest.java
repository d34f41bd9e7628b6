package com.talsara.mobilestickermanager.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith( RobolectricTestRunner.class )
public class ServiceReleaseTest
{
    @Test
    public void releaseLiftsCameraRemovesAdminAndStopsServicePolicy()
    {
        Application app = RuntimeEnvironment.getApplication();
        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService( Context.DEVICE_POLICY_SERVICE );
        ComponentName admin = new ComponentName( app, BroadcastReceiverGDA.class );
        Shadows.shadowOf( dpm ).setActiveAdmin( admin );
        dpm.setCameraDisabled( admin, true );

        ServiceRelease.runIntentInService( app, new Intent( "com.talsara.aegis.AEGIS_ACTION_RELEASE" ) );
        Intent intent = Shadows.shadowOf( app ).getNextStartedService();
        assertEquals( ServiceRelease.class.getName(), intent.getComponent().getClassName() );
        ServiceRelease service = Robolectric.buildIntentService( ServiceRelease.class, intent ).create().get();
        assertNotNull( Shadows.shadowOf( service ).getLastForegroundNotification() );
        service.onHandleIntent( intent );

        assertFalse( dpm.getCameraDisabled( null ) );
        assertFalse( dpm.isAdminActive( admin ) );
        Intent stop = Shadows.shadowOf( app ).getNextStartedService();
        assertEquals( ServicePolicy.class.getName(), stop.getComponent().getClassName() );
        assertFalse( stop.getBooleanExtra( "extra_destroy", true ) );
    }
}
