package com.talsara.mobilestickermanager.manager;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.IBinder;

import com.talsara.mobilestickermanager.R;
import com.talsara.mobilestickermanager.lib.LibGDA;
import com.talsara.mobilestickermanager.lib.LibHWMDM;
import com.talsara.mobilestickermanager.mnt.MntApplication;
import com.talsara.mobilestickermanager.mnt.MntDevice;
import com.talsara.mobilestickermanager.mnt.MntLog;
import com.talsara.mobilestickermanager.mnt.MntNotification;

import org.json.JSONObject;

public class ServicePolicy extends Service
{
    private static final String TAG = ServicePolicy.class.getSimpleName();
    private static Resources mRes = null;

    @Override
    public IBinder onBind( Intent intent )
    {
        return null;
    }

    @Override
    public void onCreate()
    {
        MntLog.writeD( TAG, TAG + " create" );
        super.onCreate();
        try
        {
            int iTargetVersion = MntApplication.getVersionCodeTarget( this, getPackageName() );
            if ( iTargetVersion >= 26 && Build.VERSION.SDK_INT >= 26 )
            {
                MntNotification.initNotification( this );
                Notification noti = MntNotification.getNotification( this, "모바일스티커", "서비스 실행중입니다.", R.drawable.ase_img_common_msticker_app_icon_new );
                startForeground( 1, noti );
            }
        }
        catch ( Exception e )
        {
            MntLog.writeE( TAG, e );
        }
    }

    @Override
    public int onStartCommand( Intent intent, int flags, int startId )
    {
        MntLog.writeD( TAG, "[" + TAG + "] start command" );

        super.onStartCommand( intent, flags, startId );
        try
        {
            boolean bDestroy = intent.getBooleanExtra( "extra_destroy", true );
            if ( bDestroy == false )
            {
                stopSelf();
                return START_STICKY;
            }
        }
        catch ( Exception e )
        {
        }

        try
        {
            if ( intent.getExtras().containsKey( "extra_policy_set" ) )
            {
                String strPolicyData = intent.getStringExtra( "extra_policy_set" );
                MntLog.writeD( TAG, "set policyData : " + strPolicyData );
                if ( strPolicyData != null )
                {
                    setManagerPolicy( this, strPolicyData );
                }
                return START_STICKY;
            }
            else if ( intent.getExtras().containsKey( "extra_policy_release" ) )
            {
                String strPolicyData = intent.getStringExtra( "extra_policy_release" );
                MntLog.writeD( TAG, "rel policyData : " + strPolicyData );
                if ( strPolicyData != null )
                {
                    closeManagerPolicy( this, strPolicyData );
                    LibGDA.removeDeviceAdmin( this );
                }
                return START_STICKY;
            }
            else if ( intent.getExtras().containsKey( "sound_qr_mic" ) )
            {
                String strPolicyData = intent.getStringExtra( "sound_qr_mic" );
                MntLog.writeD( TAG, "sound qr mic setting" );
                if(strPolicyData.equals("1")){
                    if(MntDevice.getManufacturer().equalsIgnoreCase(getString(R.string.manufacture_code_huawei))){
                        LibHWMDM.enableMIC(ServicePolicy.this, true);
                    }
                }else {
                    if(MntDevice.getManufacturer().equalsIgnoreCase(getString(R.string.manufacture_code_huawei))){
                        LibHWMDM.enableMIC(ServicePolicy.this, false);
                    }
                }
                return START_STICKY;
            }

            String strIntent = intent.getStringExtra( "com.talsara.aegis.AEGIS_MANAGING_COMMAND" );
            if ( strIntent != null && strIntent.equals( "activateManage" ) )
            {
                MntLog.writeD( TAG, "COMMAND_TYPE_ACTIVATE_MANAGE" );

                if( openService() == false )
                    closeManagerPolicy( this );
                return START_STICKY;
            }
            else if ( strIntent != null && strIntent.equals( "deactivateManage" ) )
            {
                MntLog.writeD( TAG, "COMMAND_TYPE_DEACTIVATE_MANAGE" );

                closeManagerPolicy( this );

                LibGDA.removeDeviceAdmin( this );
                return START_STICKY;
            }
            else if ( strIntent != null && strIntent.equals( "enablePolicy" ) )
            {
                MntLog.writeD( TAG, "COMMAND_TYPE_ENABLE_POLICY" );

                closeManagerPolicy( this );
                return START_STICKY;
            }
        }
        catch ( Exception e )
        {
            MntLog.writeE( TAG, e );
            stopSelf();
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    private void closeManagerPolicy( Context context, String strPolicyData )
    {
        try
        {
            if(MntDevice.getManufacturer().equalsIgnoreCase(getString(R.string.manufacture_code_huawei))){
                LibHWMDM.enableProtectApp( context, false );
            }

            JSONObject jObject = new JSONObject( strPolicyData );
            if ( jObject.getString( "camera" ).equals( "1" ) )
            {
                if(MntDevice.getManufacturer().equalsIgnoreCase(getString(R.string.manufacture_code_huawei))){
                    LibHWMDM.enableCamera( context, true );
                }else {
                    LibGDA.enableCamera( context, true );
                }
            }
            if ( jObject.getString( "wifi" ).equals( "1" ) )
            {
                if(MntDevice.getManufacturer().equalsIgnoreCase(getString(R.string.manufacture_code_huawei))) {
                    LibHWMDM.enableWIFI( context, true );
                }
            }
            if ( jObject.getString( "bluetooth" ).equals( "1" ) )
            {
                if(MntDevice.getManufacturer().equalsIgnoreCase(getString(R.string.manufacture_code_huawei))) {
                    LibHWMDM.enableBluetooth( context, true );
                }
            }
            if ( jObject.getString( "tethering" ).equals( "1" ) )
            {
                if(MntDevice.getManufacturer().equalsIgnoreCase(getString(R.string.manufacture_code_huawei))) {
                    LibHWMDM.enableTether( context, true );
                }
            }
            if ( jObject.getString( "mic" ).equals( "1" ) )
            {
                if(MntDevice.getManufacturer().equalsIgnoreCase(getString(R.string.manufacture_code_huawei))) {
                    LibHWMDM.enableMIC( context, true );
                }
            }
            if ( jObject.getString( "usb" ).equals( "1" ) )
            {
                if(MntDevice.getManufacturer().equalsIgnoreCase(getString(R.string.manufacture_code_huawei))) {
                    LibHWMDM.enableUSBData( context, true );
                }
            }
            if ( jObject.getString( "sdcard" ).equals( "1" ) )
            {
                if(MntDevice.getManufacturer().equalsIgnoreCase(getString(R.string.manufacture_code_huawei))) {
                    LibHWMDM.enableMicroSD( context, true );
                }
            }
            if ( jObject.getString( "nfc" ).equals( "1" ) )
            {
                if(MntDevice.getManufacturer().equalsIgnoreCase(getString(R.string.manufacture_code_huawei))) {
                    LibHWMDM.enableNFC( context, true );
                }
            }
            if ( jObject.getString( "gps" ).equals( "1" ) )
            {
                if(MntDevice.getManufacturer().equalsIgnoreCase(getString(R.string.manufacture_code_huawei))) {
                    LibHWMDM.enableLocationService( context, true );
                }
            }
            if ( jObject.getString( "reset" ).equals( "1" ) )
            {
                if(MntDevice.getManufacturer().equalsIgnoreCase(getString(R.string.manufacture_code_huawei))) {
                    LibHWMDM.enableRestoreFactorySettings( context, true );
                }
            }
            if ( jObject.getString( "time" ).equals( "1" ) )
            {
                if(MntDevice.getManufacturer().equalsIgnoreCase(getString(R.string.manufacture_code_huawei))) {
                    LibHWMDM.enableSetSystemDate( context, true );
                }
            }
        }
        catch ( Exception e )
        {
            MntLog.writeE( TAG, e );
        }
    }

    private void closeManagerPolicy( Context context )
    {
        try
        {
            if(MntDevice.getManufacturer().equals(getString(R.string.manufacture_code_huawei))) {
                LibHWMDM.enableProtectApp(context, false);
            }

            if(MntDevice.getManufacturer().equals(getString(R.string.manufacture_code_huawei))){
                LibHWMDM.enableCamera( context, true );
                LibHWMDM.enableWIFI( context, true );
                LibHWMDM.enableBluetooth( context, true );
                LibHWMDM.enableTether( context, true );
                LibHWMDM.enableMIC( context, true );
                LibHWMDM.enableUSBData( context, true );
                LibHWMDM.enableMicroSD( context, true );
                LibHWMDM.enableNFC( context, true );
                LibHWMDM.enableLocationService( context, true );
                LibHWMDM.enableRestoreFactorySettings( context, true );
                LibHWMDM.enableSetSystemDate( context, true );
            }else {
                LibGDA.enableCamera(context, true);
            }
        }
        catch ( Exception e )
        {
            MntLog.writeE( TAG, e );
        }
    }

    private int setManagerPolicy( Context context, String strPolicyData)
    {
        int iRet = 0;

        MntLog.writeD( TAG, "policy : "+ strPolicyData );

        try
        {
            if(MntDevice.getManufacturer().equalsIgnoreCase(getString(R.string.manufacture_code_huawei))) {
                LibHWMDM.enableProtectApp(context, true);
            }

            JSONObject jObject = new JSONObject( strPolicyData );
            if ( jObject.getString( "camera" ).equals( "1" ) )
            {
                if(MntDevice.getManufacturer().equalsIgnoreCase(getString(R.string.manufacture_code_huawei))){
                    LibHWMDM.enableCamera( context, false );
                }else {
                    LibGDA.enableCamera( context, false );
                }
            }
            if ( jObject.getString( "wifi" ).equals( "1" ) )
            {
                if(MntDevice.getManufacturer().equalsIgnoreCase(getString(R.string.manufacture_code_huawei))) {
                    LibHWMDM.enableWIFI( context, false );
                }
            }
            if ( jObject.getString( "bluetooth" ).equals( "1" ) )
            {
                if(MntDevice.getManufacturer().equalsIgnoreCase(getString(R.string.manufacture_code_huawei))) {
                    LibHWMDM.enableBluetooth( context, false );
                }
            }
            if ( jObject.getString( "tethering" ).equals( "1" ) )
            {
                if(MntDevice.getManufacturer().equalsIgnoreCase(getString(R.string.manufacture_code_huawei))) {
                    LibHWMDM.enableTether( context, false );
                }
            }
            if ( jObject.getString( "mic" ).equals( "1" ) )
            {
                if(MntDevice.getManufacturer().equalsIgnoreCase(getString(R.string.manufacture_code_huawei))) {
                    LibHWMDM.enableMIC( context, false );
                }
            }
            if ( jObject.getString( "usb" ).equals( "1" ) )
            {
                if(MntDevice.getManufacturer().equalsIgnoreCase(getString(R.string.manufacture_code_huawei))) {
                    LibHWMDM.enableUSBData( context, false );
                }
            }
            if ( jObject.getString( "sdcard" ).equals( "1" ) )
            {
                if(MntDevice.getManufacturer().equalsIgnoreCase(getString(R.string.manufacture_code_huawei))) {
                    LibHWMDM.enableMicroSD( context, false );
                }
            }
            if ( jObject.getString( "nfc" ).equals( "1" ) )
            {
                if(MntDevice.getManufacturer().equalsIgnoreCase(getString(R.string.manufacture_code_huawei))) {
                    LibHWMDM.enableNFC( context, false );
                }
            }
            if ( jObject.getString( "gps" ).equals( "1" ) )
            {
                if(MntDevice.getManufacturer().equalsIgnoreCase(getString(R.string.manufacture_code_huawei))) {
                    LibHWMDM.enableLocationService( context, false );
                }
            }
            if ( jObject.getString( "reset" ).equals( "1" ) )
            {
                if(MntDevice.getManufacturer().equalsIgnoreCase(getString(R.string.manufacture_code_huawei))) {
                    LibHWMDM.enableRestoreFactorySettings( context, false );
                }
            }
            if ( jObject.getString( "time" ).equals( "1" ) )
            {
                if(MntDevice.getManufacturer().equalsIgnoreCase(getString(R.string.manufacture_code_huawei))) {
                    LibHWMDM.enableSetSystemDate( context, false );
                }
            }

        }
        catch ( Exception e )
        {
            iRet = -1;
            MntLog.writeE( TAG, e );
        }
        return iRet;
    }

    private boolean setPolicyAllowCamera(String data) {
        boolean bRet = false;

        if("0".equals(data)){
            bRet = LibGDA.enableCamera(this, false);
            MntLog.writeD(TAG, "[ setPolicyAllowCamera ] >>> " + mRes.getString(R.string.common___deny) + " >> Result: " + bRet);
        }else{
            bRet = LibGDA.enableCamera(this, true);
            MntLog.writeD(TAG, "[ setPolicyAllowCamera ] >>> " + mRes.getString(R.string.common___allow) + " >> Result: " + bRet);
        }
        return bRet;
    }

    private boolean openService() {
        boolean bRet = true;
        try {
            mRes = getResources();

            setPolicy();

        } catch (Exception e) {
            bRet = false;
            MntLog.writeE(TAG, e);
        }
        return bRet;
    }

    private boolean closeService() {
        boolean bRet = true;
        try {
            mRes = getResources();

            releasePolicy();

        } catch (Exception e) {
            bRet = false;
            MntLog.writeE(TAG, e);
        }
        return bRet;
    }

    private int releasePolicy()
    {
        int nRet = 1;
        try
        {
            setPolicyAllowCamera( "1" );
        }
        catch ( Exception e )
        {
            nRet = 0;
            MntLog.writeE( TAG, e );
        }
        return nRet;
    }

    private int setPolicy() {
        int nRet = 1;
        try {
            setPolicyAllowCamera("0");
        } catch (Exception e) {
            nRet = 0;
            MntLog.writeE(TAG, e);
        }
        return nRet;
    }
}
