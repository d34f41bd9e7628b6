package com.talsara.gatekeeper.activity;

import static com.talsara.gatekeeper.activity.ActivityTestSupport.latestToast;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListView;

import com.talsara.gatekeeper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import app.device.MntDatabase;

@RunWith(RobolectricTestRunner.class)
public class ActivityFixConfigTest {

    @Test
    public void onlyElevenDigitAdminNumbersAreStored() {
        MntDatabase db = ActivityTestSupport.freshState();
        ActivityFixConfig fix = Robolectric.buildActivity(ActivityFixConfig.class).setup().get();
        EditText tel = fix.findViewById(R.id.etTele);

        tel.setText("0109999888");
        fix.findViewById(R.id.btnTelFix).performClick();
        assertEquals("관리자 전화번호가 유효하지 않습니다.", latestToast());

        tel.setText("01099998888");
        fix.findViewById(R.id.btnTelFix).performClick();
        assertEquals(Collections.singletonList("01099998888"), db.getAllValues("AdminTelInfo"));
        assertEquals(1, ((ListView) fix.findViewById(R.id.lvAdminTel)).getAdapter().getCount());
    }
}
