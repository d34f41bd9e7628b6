package app.device;

import android.content.Context;

import app.config.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MntDatabaseTest {
    private Context context;
    private MntDatabase db;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        MntDatabase.instance = null;
        db = MntDatabase.getInstance(context);
    }

    /** Key/value tables: a default until written, one row per name, and clearAllTables keeps CompanyInfo. */
    @Test
    public void keyValueTables() {
        assertEquals("", MntDatabase.readCompanyCode(db));
        assertEquals("ma-talsara", AppConfig.getPrefix(context));
        assertEquals("off", db.queryValue("DeviceInfo", "device_lock_status", "off"));

        db.upsertValue("ConfigInfo", MntDatabase.COMPANY_INFO_COMPANY_CODE, "demo");
        db.upsertValue("ConfigInfo", MntDatabase.COMPANY_INFO_COMPANY_CODE, "demo2");
        assertEquals("demo2", MntDatabase.readCompanyCode(db));
        assertEquals(1, db.getAllValues("ConfigInfo").size());
        assertEquals("ma-demo2", AppConfig.getPrefix(context));

        db.upsertValue("DeviceInfo", "telephone_number", "01000000000");
        db.upsertValue("CompanyInfo", "company_info_request_checkout_time", "1700000000000");
        assertEquals("01000000000", MntDatabase.getTelephoneNumber(context));

        db.clearAllTables();
        assertEquals("", MntDatabase.readCompanyCode(db));
        assertEquals(null, MntDatabase.getTelephoneNumber(context));
        assertEquals("1700000000000", db.queryValue("CompanyInfo", "company_info_request_checkout_time", null));
    }

    /** AdminTelInfo keeps each number once. */
    @Test
    public void adminNumbers() {
        assertTrue(db.insertUniqueValue("AdminTelInfo", "01011112222") > 0);
        assertEquals(-1, db.insertUniqueValue("AdminTelInfo", "01011112222"));
        db.insertUniqueValue("AdminTelInfo", "01033334444");
        assertTrue(db.containsValue("AdminTelInfo", "01033334444"));
        db.deleteByValue("AdminTelInfo", "01011112222");
        assertFalse(db.containsValue("AdminTelInfo", "01011112222"));
        assertEquals(1, db.getAllValues("AdminTelInfo").size());
    }
}
