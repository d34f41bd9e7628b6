package app.device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/** The version gates: the LG re-activation gate ("1.0.09") and the companion's JSON policy path ("1.0.01"). */
@RunWith(RobolectricTestRunner.class)
public class PackageUtilsTest {

    @Test
    public void versionGates() {
        assertTrue(PackageUtils.compareVersion("1.0.10", "1.0.09") >= 0);
        assertTrue(PackageUtils.compareVersion("1.0.08", "1.0.09") < 0);
        assertTrue(PackageUtils.compareVersion("1.0.10", "1.0.9") > 0);   // segments of different length

        assertTrue(PackageUtils.compareVersionNumbers("1.0.01", "1.0.01") <= 0);
        assertTrue(PackageUtils.compareVersionNumbers("1.0.01", "1.0.10") <= 0);
        assertTrue(PackageUtils.compareVersionNumbers("1.0.01", "1.0.00") > 0);
    }
}
