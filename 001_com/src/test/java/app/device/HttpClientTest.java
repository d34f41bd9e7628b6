package app.device;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import app.config.AppConfig;

import com.talsara.gatekeeper.constant.CompanyInfoV2;
import com.talsara.gatekeeper.mnt.MntUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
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

    /** The user guide (2001) downloads from AppConfig's agent server into the file named by the body; a missing file answers 210404. */
    @Test
    public void downloadUserGuide() throws Exception {
        File served = new File(context.getCacheDir(), "served");
        served.mkdirs();
        FileWriter writer = new FileWriter(new File(served, "MobileSticker.pdf"));
        writer.write("%PDF-1.4 placeholder guide");
        writer.close();
        String host = AppConfig.agentServerHost;
        String port = AppConfig.agentServerPort;
        StandInServer server = StandInServer.start(served);
        try {
            AppConfig.agentServerHost = "http://127.0.0.1";
            AppConfig.agentServerPort = ":" + new URL(server.url("/")).getPort();
            String target = new File(context.getFilesDir(), "MobileSticker.pdf").getPath();

            new HttpClient().send(new HttpClient.HttpRequest(2001, MntUtil.buildServerUrl(context, "MobileSticker.pdf"), null, target, handler, null));
            Message reply = replies.poll(10, TimeUnit.SECONDS);
            assertEquals(2001, reply.what);
            assertEquals(200, reply.arg1);
            assertEquals(target, ((HttpClient.HttpResponse) reply.obj).content);
            assertEquals("%PDF-1.4 placeholder guide", FileUtils.readFileText(target));
            assertEquals("/service/resources/androidAgent/MobileSticker.pdf", server.requests().get(0).path);

            new HttpClient().send(new HttpClient.HttpRequest(2001, MntUtil.buildServerUrl(context, "Missing.pdf"), null, target + "2", handler, null));
            assertEquals(210404, replies.poll(10, TimeUnit.SECONDS).arg1);
        } finally {
            server.close();
            AppConfig.agentServerHost = host;
            AppConfig.agentServerPort = port;
        }
    }

    /** A report posted to the company's check-in server: ReturnCode "0" accepted, an unknown body gets the server's error, no server gives -1. */
    @Test
    public void sendReportToServer() throws Exception {
        CompanyInfoV2 demo = GatekeeperSync.getCompanyInfoByCode(context, "demo");
        String report = GatekeeperSync.buildReportJson(context, GatekeeperSync.buildActionJson(context, "demo", "CheckIn", "2026-12-17 10:00:00+0900", "self", "0"));
        StandInServer server = StandInServer.start(context.getFilesDir());
        String url = server.url("/checkin");
        try {
            GatekeeperSync.sendRequest(2011, url, report, demo, handler);
            Message reply = replies.poll(10, TimeUnit.SECONDS);
            assertEquals(2011, reply.what);
            assertEquals(0, reply.arg1);
            assertSame(demo, reply.obj);
            assertEquals("POST", server.requests().get(0).method);
            assertEquals("demo", new JSONObject(server.requests().get(0).body).getJSONArray("ActionEvent").getJSONObject(0).getString("CompanyCode"));

            GatekeeperSync.sendRequest(2011, url, "{}", demo, handler);
            assertEquals(12001, replies.poll(10, TimeUnit.SECONDS).arg1);
        } finally {
            server.close();
        }
        GatekeeperSync.sendRequest(2011, url, report, demo, handler);
        assertEquals(-1, replies.poll(10, TimeUnit.SECONDS).arg1);
    }
}
