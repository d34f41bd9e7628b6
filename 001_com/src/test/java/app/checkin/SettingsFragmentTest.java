package app.checkin;

import static com.talsara.gatekeeper.ScreensTestKit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.talsara.gatekeeper.R;
import com.talsara.gatekeeper.activity.ActivityPreferenceLicenseInfo;
import com.talsara.gatekeeper.activity.DrawerFrameActivityMain;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.device.MntDatabase;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    @Before
    public void setUp() throws Exception {
        reset();
        readyDevice();
        writeConfig(config(company("P01", "")));
        lock("P01", System.currentTimeMillis() - 3725000L);
        MntDatabase.getInstance(app()).upsertValue("ConfigInfo", "company_info_company_name", "Test Site P01");
    }

    @After
    public void tearDown() {
        closeAll();
    }

    /** Clicks the settings row with this title, as a tap on the row does. */
    private static View clickRow(ListView list, int titleId) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (str(titleId).equals(((TextView) row.findViewById(R.id.tvTitle)).getText().toString())) {
                list.performItemClick(row, i, i);
                idle();
                return row;
            }
        }
        throw new AssertionError("no row " + str(titleId));
    }

    private static String value(ListView list, int titleId) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (str(titleId).equals(((TextView) row.findViewById(R.id.tvTitle)).getText().toString())) {
                return ((TextView) row.findViewById(R.id.tvValue)).getText().toString();
            }
        }
        return null;
    }

    @Test
    public void settingsSwitchesAreStoredAndLicenceRowOpensTheLicence() {
        DrawerFrameActivityMain activity = launch(DrawerFrameActivityMain.class, new Intent(app(), DrawerFrameActivityMain.class));
        idle();
        ListView menu = activity.findViewById(R.id.lvDrawerMenu);
        menu.performItemClick(menu.getAdapter().getView(1, null, menu), 1, menu.getItemIdAtPosition(1));
        idle();
        SettingsFragment settings = (SettingsFragment) activity.getSupportFragmentManager().findFragmentByTag(SettingsFragment.TAG);
        assertNotNull(settings);
        assertEquals(str(R.string.common_mobilesticker_toolbar_title_preference), DrawerFrameActivityMain.getToolbar().getTitle().toString());
        ListView list = settings.getView().findViewById(R.id.list);
        MntDatabase db = MntDatabase.getInstance(app());

        // alert icon starts on, sound starts off; a tap flips the switch and the stored value
        View icon = clickRow(list, R.string.preference_text_list_item_alert_icon);
        assertFalse(((Switch) icon.findViewById(R.id.swState)).isChecked());
        assertEquals("off", db.queryValue("ConfigInfo", "config_alert_icon", null));
        clickRow(list, R.string.preference_text_list_item_alert_vibration);
        assertEquals("off", db.queryValue("ConfigInfo", "config_alert_vibration", null));
        View sound = clickRow(list, R.string.preference_text_list_item_alert_sound);
        assertTrue(((Switch) sound.findViewById(R.id.swState)).isChecked());
        assertEquals("on", db.queryValue("ConfigInfo", "config_alert_sound", null));

        // information rows
        assertEquals("Test Site P01", value(list, R.string.preference_text_list_item_visit_place));
        assertNotNull(value(list, R.string.preference_text_list_item_install_time));
        assertEquals("1.0.10", value(list, R.string.preference_text_list_item_version));
        assertNotNull(value(list, R.string.preference_text_list_item_lock_time));

        shadowOf(app()).getNextStartedActivity();
        clickRow(list, R.string.setting___list_item_license);
        Intent licence = shadowOf(app()).getNextStartedActivity();
        assertEquals(ActivityPreferenceLicenseInfo.class.getName(), licence.getComponent().getClassName());
    }
}
