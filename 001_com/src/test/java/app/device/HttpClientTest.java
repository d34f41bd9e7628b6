package app.device;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import app.config.AppConfig;

import com.talsara.gatekeeper.constant.CompanyInfoV2;
import com.talsara.gatekeeper.mnt.MntUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URL;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/** The app's two HTTP senders (HttpClient and GatekeeperSync.SendThread) against the stand-in server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {
    private Context context;
    private HandlerThread thread;
    private Handler handler;
    private final LinkedBlockingQueue<Message> replies = new LinkedBlockingQueue<>();

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        MntDatabase.instance = null;
        FileUtils.createDirectory(FileUtils.getBasePath(context, "/MobileSticker/task/"));
        thread = new HandlerThread("replies");
        thread.start();
        handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                replies.add(Message.obtain(msg));
            }
        };
    }

    @After
    public void tearDown() {
        thread.quit();
    }

    /** A user guide (2001) the agent server lacks answers 210404; the download itself runs in DrawerFrameActivityMainTest. */
    @Test
    public void missingUserGuide() throws Exception {
        String host = AppConfig.agentServerHost;
        String port = AppConfig.agentServerPort;
        StandInServer server = StandInServer.start(context.getCacheDir());
        try {
            AppConfig.agentServerHost = "http://127.0.0.1";
            AppConfig.agentServerPort = ":" + new URL(server.url("/")).getPort();
            String target = new File(context.getFilesDir(), "MobileSticker.pdf").getPath();

            new HttpClient().send(new HttpClient.HttpRequest(2001, MntUtil.buildServerUrl(context, "MobileSticker.pdf"), null, target, handler, null));
            Message reply = replies.poll(10, TimeUnit.SECONDS);
            assertEquals(2001, reply.what);
            assertEquals(210404, reply.arg1);
            assertEquals("/service/resources/androidAgent/MobileSticker.pdf", server.requests().get(0).path);
        } finally {
            server.close();
            AppConfig.agentServerHost = host;
            AppConfig.agentServerPort = port;
        }
    }

    /** A report the check-in server refuses gives its error code; no server gives -1 (accepted reports run in the check-in tests). */
    @Test
    public void reportErrors() throws Exception {
        CompanyInfoV2 demo = GatekeeperSync.getCompanyInfoByCode(context, "demo");
        StandInServer server = StandInServer.start(context.getFilesDir());
        String url = server.url("/checkin");
        try {
            GatekeeperSync.sendRequest(2011, url, "{}", demo, handler);
            Message reply = replies.poll(10, TimeUnit.SECONDS);
            assertEquals(2011, reply.what);
            assertEquals(12001, reply.arg1);
            assertSame(demo, reply.obj);
        } finally {
            server.close();
        }
        GatekeeperSync.sendRequest(2011, url, "{}", demo, handler);
        assertEquals(-1, replies.poll(10, TimeUnit.SECONDS).arg1);
    }
}
