package com.talsara.mobilestickermanager.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.admin.DeviceAdminReceiver;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.talsara.mobilestickermanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

@RunWith( RobolectricTestRunner.class )
public class BroadcastReceiverGDATest
{
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void enabledBroadcastsTheResult()
    {
        app.sendBroadcast( new Intent( DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED ).setClass( app, BroadcastReceiverGDA.class ) );
        ShadowLooper.idleMainLooper();

        Intent result = null;
        for ( Intent sent : Shadows.shadowOf( app ).getBroadcastIntents() )
            if ( "com.talsara.aegis.AEGIS_MANAGING_COMMAND_RESULT".equals( sent.getAction() ) )
                result = sent;
        assertNotNull( result );
        assertEquals( "activateManage", result.getStringExtra( "commandType" ) );
        assertEquals( 1, result.getIntExtra( "extra_result", 0 ) );
    }

    @Test
    public void disableRequestWarnsAndSendsTheUserAway()
    {
        final Bundle[] extras = new Bundle[ 1 ];
        app.sendOrderedBroadcast( new Intent( DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLE_REQUESTED ).setClass( app, BroadcastReceiverGDA.class ), null, new BroadcastReceiver()
        {
            @Override
            public void onReceive( Context context, Intent intent )
            {
                extras[ 0 ] = getResultExtras( true );
            }
        }, null, Activity.RESULT_OK, null, null );
        ShadowLooper.idleMainLooper();
        assertEquals( app.getString( R.string.device_admin___warning ), extras[ 0 ].getCharSequence( DeviceAdminReceiver.EXTRA_DISABLE_WARNING ) );

        Intent guard = Shadows.shadowOf( app ).getNextStartedService();
        assertEquals( ServiceDeviceAdmin.class.getName(), guard.getComponent().getClassName() );
        ServiceDeviceAdmin service = Robolectric.buildService( ServiceDeviceAdmin.class, guard ).create().get();
        // newest first: Settings, then the device admin settings, then Home were started
        assertTrue( Shadows.shadowOf( app ).getNextStartedActivity().hasCategory( Intent.CATEGORY_HOME ) );
        assertEquals( "com.android.settings.DeviceAdminSettings", Shadows.shadowOf( app ).getNextStartedActivity().getComponent().getClassName() );
        assertEquals( android.provider.Settings.ACTION_SETTINGS, Shadows.shadowOf( app ).getNextStartedActivity().getAction() );
        assertTrue( Shadows.shadowOf( service ).isStoppedBySelf() );
    }
}
