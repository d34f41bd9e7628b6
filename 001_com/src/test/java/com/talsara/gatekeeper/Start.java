package com.talsara.gatekeeper;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/**
 * Start command (README): the host's part only. Starts the stand-in server on this machine and points the app's
 * server settings at it, launches the launcher activity under Robolectric, follows each activity it starts, and
 * prints the activity in front and the texts its screen shows.
 */
@RunWith( RobolectricTestRunner.class )
public class Start
{
    @Test
    public void start() throws Exception
    {
        Class<?> launcher = com.talsara.gatekeeper.activity.ActivityIntro.class;
        stubs.server.StandInServer server = stubs.server.StandInServer.start( java.nio.file.Files.createTempDirectory( "served" ).toFile() );
        app.config.AppConfig.configUrl = server.url( "/ms_config_v2.json" );
        app.config.AppConfig.enterLogUrl = server.url( "/enter-logs/insert" );
        app.config.AppConfig.agentServerHost = server.url( "" );
        app.config.AppConfig.agentServerPort = "";
        Intent intent = new Intent( Intent.ACTION_MAIN ).addCategory( Intent.CATEGORY_LAUNCHER ).setClass( org.robolectric.RuntimeEnvironment.getApplication(), launcher );
        Activity front = null;
        for ( int i = 0; intent != null && i < 10; i++ )
        {
            front = Robolectric.buildActivity( Class.forName( intent.getComponent().getClassName() ).asSubclass( Activity.class ), intent ).setup().get();
            ShadowLooper.idleMainLooper( 10, java.util.concurrent.TimeUnit.SECONDS );
            System.out.println( "started: " + front.getClass().getName() );
            intent = Shadows.shadowOf( front ).getNextStartedActivity();
            if ( intent == null )
            {
                intent = Shadows.shadowOf( front.getApplication() ).getNextStartedActivity();
            }
        }
        System.out.println( "in front: " + front.getClass().getName() );
        print( front.getWindow().getDecorView() );
        server.close();
    }

    private static void print( View view )
    {
        if ( view.getVisibility() != View.VISIBLE )
        {
            return;
        }
        if ( view instanceof TextView && ( (TextView) view ).getText().length() > 0 )
        {
            System.out.println( "  text: " + ( (TextView) view ).getText() );
        }
        if ( view instanceof ViewGroup )
        {
            for ( int i = 0; i < ( (ViewGroup) view ).getChildCount(); i++ )
            {
                print( ( (ViewGroup) view ).getChildAt( i ) );
            }
        }
    }
}
