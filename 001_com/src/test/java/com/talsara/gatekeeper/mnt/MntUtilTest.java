package com.talsara.gatekeeper.mnt;

import android.content.Context;
import android.util.Base64;

import app.device.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class MntUtilTest {

    /** Type 1 (deep link, SMS body) round-trips under its own key, not type 3's (the config file's, read in GatekeeperSyncTest). */
    @Test
    public void configCipherRoundTrip() {
        String plain = "{\"company\":[]}";
        String at = MntUtil.encrypt(plain, 1);
        assertNotEquals(plain, at);
        assertEquals(plain, MntUtil.decrypt(at, 1));
        assertNotEquals(plain, MntUtil.decrypt(at, 3));
    }

    /** NFC tags and the SMS use a key string: only the same string decrypts. */
    @Test
    public void keyedCipherRoundTrip() {
        String sent = MntUtil.encryptWithKey("demo|CheckOut", "demo_0721");
        assertEquals("demo|CheckOut", MntUtil.decryptWithKey(sent, "demo_0721"));
        assertNotEquals("demo|CheckOut", MntUtil.decryptWithKey(sent, "demo2_0721"));
    }

    /** A QR payload made with the bundled encryKey/initVector is read back, and the copied key files are removed. */
    @Test
    public void storedKeyReadsQrPayload() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(asset(context, "encryKey"), "AES"), new IvParameterSpec(asset(context, "initVector")));
        String payload = Base64.encodeToString(cipher.doFinal("1766000000/0/demo/hash".getBytes("UTF-8")), Base64.NO_WRAP);

        assertEquals("1766000000/0/demo/hash", MntUtil.decryptStoredKey(context, payload));
        assertFalse(new File(FileUtils.getBasePath(context, "/MobileSticker/task/") + "encryKey").exists());
        assertNull(MntUtil.decryptStoredKey(context, "AAAA"));
    }

    private static byte[] asset(Context context, String name) throws Exception {
        InputStream in = context.getAssets().open(name);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[64];
        int n;
        while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
        in.close();
        return out.toByteArray();
    }
}
