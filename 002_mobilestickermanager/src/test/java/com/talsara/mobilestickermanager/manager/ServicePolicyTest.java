package com.talsara.mobilestickermanager.manager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.huawei.android.app.admin.DeviceLocationManager;
import com.huawei.android.app.admin.DeviceRestrictionManager;
import com.huawei.android.app.admin.DeviceSettingsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith( RobolectricTestRunner.class )
public class ServicePolicyTest
{
    /** The JSON the main app's ServicePolicy builds; "1" restricts (set) or lifts (release) a feature. */
    private static final String CAMERA_ONLY = "{\"camera\":\"1\",\"wifi\":\"0\",\"bluetooth\":\"0\",\"tethering\":\"0\",\"mic\":\"0\",\"usb\":\"0\",\"sdcard\":\"0\",\"nfc\":\"0\",\"gps\":\"0\",\"reset\":\"0\",\"time\":\"0\",\"user\":\"0\"}";
    private static final String ALL = "{\"camera\":\"1\",\"wifi\":\"1\",\"bluetooth\":\"1\",\"tethering\":\"1\",\"mic\":\"1\",\"usb\":\"1\",\"sdcard\":\"1\",\"nfc\":\"1\",\"gps\":\"1\",\"reset\":\"1\",\"time\":\"1\",\"user\":\"1\"}";

    private DevicePolicyManager dpm;
    private ComponentName admin;

    @Before
    public void setUp()
    {
        Context app = RuntimeEnvironment.getApplication();
        dpm = (DevicePolicyManager) app.getSystemService( Context.DEVICE_POLICY_SERVICE );
        admin = new ComponentName( app, BroadcastReceiverGDA.class );
        Shadows.shadowOf( dpm ).setActiveAdmin( admin );
    }

    /** Starts ServicePolicy as the main app does: explicit component, ACTION_MAIN, one extra. */
    private static ServicePolicy start( String key, Object value )
    {
        Intent intent = new Intent( Intent.ACTION_MAIN ).setComponent( new ComponentName( "com.talsara.mobilestickermanager", "com.talsara.mobilestickermanager.manager.ServicePolicy" ) );
        if ( value instanceof Boolean )
            intent.putExtra( key, (Boolean) value );
        else if ( key != null )
            intent.putExtra( key, (String) value );
        return Robolectric.buildService( ServicePolicy.class, intent ).create().startCommand( 0, 1 ).get();
    }

    @Test
    public void policySetRestrictsCameraThroughDevicePolicyManager()
    {
        start( "extra_policy_set", CAMERA_ONLY );
        assertTrue( dpm.getCameraDisabled( admin ) );
    }

    @Test
    public void policyReleaseLiftsCameraAndRemovesAdmin()
    {
        dpm.setCameraDisabled( admin, true );
        start( "extra_policy_release", CAMERA_ONLY );
        assertFalse( dpm.getCameraDisabled( null ) );
        assertFalse( dpm.isAdminActive( admin ) );
    }

    @Test
    public void managingCommandsBlockLiftAndDeactivate()
    {
        start( "com.talsara.aegis.AEGIS_MANAGING_COMMAND", "activateManage" );
        assertTrue( dpm.getCameraDisabled( admin ) );

        start( "com.talsara.aegis.AEGIS_MANAGING_COMMAND", "enablePolicy" );
        assertFalse( dpm.getCameraDisabled( admin ) );
        assertTrue( dpm.isAdminActive( admin ) );

        dpm.setCameraDisabled( admin, true );
        start( "com.talsara.aegis.AEGIS_MANAGING_COMMAND", "deactivateManage" );
        assertFalse( dpm.getCameraDisabled( null ) );
        assertFalse( dpm.isAdminActive( admin ) );
    }

    @Test
    public void malformedPolicyJsonRestrictsNothing()
    {
        // the main app's setCameraPolicy("0") sends the key name itself instead of JSON
        ServicePolicy service = start( "extra_policy_set", "extra_policy_set" );
        assertFalse( dpm.getCameraDisabled( admin ) );
        assertFalse( Shadows.shadowOf( service ).isStoppedBySelf() );
    }

    @Test
    public void destroyFalseOrNoExtrasStopsTheService()
    {
        assertTrue( Shadows.shadowOf( start( "extra_destroy", false ) ).isStoppedBySelf() );
        assertTrue( Shadows.shadowOf( start( null, null ) ).isStoppedBySelf() );
        assertFalse( dpm.getCameraDisabled( admin ) );
    }

    @Test
    public void huaweiPolicyRestrictsThroughMdmAndReleaseLifts()
    {
        // LibHWMDM reads the EMUI version once, when it is first used: this is the only test that reaches it.
        ShadowBuild.setManufacturer( "HUAWEI" );
        ShadowSystemProperties.override( "ro.build.version.emui", "EmotionUI_10.0.0" );
        DeviceRestrictionManager restrictions = new DeviceRestrictionManager();
        DeviceSettingsManager settings = new DeviceSettingsManager();

        start( "extra_policy_set", ALL );
        assertTrue( dpm.getCameraDisabled( admin ) );
        assertTrue( restrictions.isWifiDisabled( admin ) );
        assertTrue( restrictions.isBluetoothDisabled( admin ) );
        assertTrue( restrictions.isMicrophoneDisabled( admin ) );
        assertTrue( restrictions.isExternalStorageDisabled( admin ) );
        assertTrue( restrictions.isNFCDisabled( admin ) );
        assertTrue( restrictions.isGPSDisabled( admin ) );
        assertTrue( new DeviceLocationManager().getPassiveLocationPolicy( admin ) );
        assertTrue( settings.isAllTetheringDisabled( admin ) );
        assertTrue( settings.isRestoreFactoryDisabled( admin ) );
        assertTrue( settings.isTimeAndDateSetDisabled( admin ) );
        assertTrue( settings.isAddUserDisabled( admin ) );

        start( "sound_qr_mic", "1" );
        assertFalse( restrictions.isMicrophoneDisabled( admin ) );

        start( "extra_policy_release", ALL );
        assertFalse( dpm.isAdminActive( admin ) );
        assertFalse( restrictions.isWifiDisabled( admin ) );
        assertFalse( restrictions.isGPSDisabled( admin ) );
        assertFalse( new DeviceLocationManager().getPassiveLocationPolicy( admin ) );
        assertFalse( settings.isTimeAndDateSetDisabled( admin ) );
        assertFalse( settings.isAddUserDisabled( admin ) );
    }
}
