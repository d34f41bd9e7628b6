package com.talsara.wm.soundqr.service;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioRecord;
import android.os.Looper;

import app.control.SoundQRScanner;

import com.talsara.audio.soundqr.lib.SoundQR;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SoundQRServiceTest {
    private static final String SOUNDQR_ID = "com.talsara.soundqr.service.app.SOUNDQR_ID";
    private static final String SVC_STATUS = "com.talsara.soundqr.service.app.SVC_STATUS";
    private static final String SVC_RESULT = "com.talsara.soundqr.service.app.SVC_RESULT";

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Intent> received = new ArrayList<>();
    private ServiceController<SoundQRService> service;
    private int startId;

    @Before
    public void listen() {
        IntentFilter filter = new IntentFilter(SOUNDQR_ID);
        filter.addAction(SVC_STATUS);
        filter.addAction(SVC_RESULT);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    @After
    public void finish() {
        SoundQRScanner.stopScanning(app);
        shadowOf(Looper.getMainLooper()).idle();
        if (service != null) {
            service.destroy();
        }
    }

    /** SoundQRScanner starts the listen; a company code played to the microphone comes back as SOUNDQR_ID and in the result poll. */
    @Test
    public void scanBroadcastsTheCodeItHears() throws Exception {
        String code = "TS0042";
        SoundQR generator = new SoundQR();
        generator.initGenerater();
        int[] size = new int[1];
        generator.getPreGenerateSinalSize(code.length(), size);
        short[] signal = new short[size[0]];
        assertEquals(SoundQR.SQR_SUCCESS, generator.generate(code, code.length(), size[0], signal));
        short[] sound = new short[SoundQR.SIGNAL_RATE / 2 + signal.length];
        System.arraycopy(signal, 0, sound, SoundQR.SIGNAL_RATE / 4, signal.length);

        startScan(new Microphone(sound));

        waitUntil(() -> find(SOUNDQR_ID, i -> true) != null);
        assertEquals(code, new String(find(SOUNDQR_ID, i -> true).getByteArrayExtra("SOUNDQR_ID")));
        waitUntil(() -> find(SVC_RESULT, i -> i.getStringArrayListExtra("SVC_RESULT").contains(code)) != null);
    }

    /** Silence gives no result; a microphone read error ends the recording. */
    @Test
    public void silenceGivesNoResultAndReadErrorsEndTheRecording() throws Exception {
        Microphone microphone = new Microphone(new short[0]);
        startScan(microphone);
        waitUntil(() -> microphone.delivered >= 3 * SoundQR.SIGNAL_RATE);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(find(SOUNDQR_ID, i -> true));

        microphone.failing = true;
        int reads = microphone.reads;
        waitUntil(() -> microphone.reads > reads);
        Thread.sleep(200);
        int stopped = microphone.reads;
        Thread.sleep(200);
        assertEquals(stopped, microphone.reads);
        assertNull(find(SOUNDQR_ID, i -> true));
    }

    /** A recorder error ends the extraction as a stop command does. */
    @Test
    public void recorderErrorEndsTheExtraction() throws Exception {
        Microphone microphone = new Microphone(new short[0]);
        startScan(microphone);
        waitUntil(() -> microphone.reads > 0);
        microphone.throwing = true;
        waitUntil(() -> SoundQRServiceState.getSqrState() == SoundQRServiceState.STATE_READY);
    }

    /** Commands through SvcCtrlReceiver: READY only after FINISH, a second START while extracting does nothing, STOP goes back to READY, FINISH stops the service. */
    @Test
    public void commandsMoveTheServiceState() throws InterruptedException {
        Microphone microphone = new Microphone(new short[0]);
        ShadowAudioRecord.setSourceProvider(record -> microphone);
        command(SoundQRServiceState.STATE_READY);
        command(SoundQRServiceState.STATE_READY);
        assertEquals(SoundQRServiceState.STATE_READY, SoundQRServiceState.getSqrState());
        command(SoundQRServiceState.START_EXTRACT);
        command(SoundQRServiceState.START_EXTRACT);
        assertEquals(SoundQRServiceState.STATE_EXTRACT, SoundQRServiceState.getSqrState());
        // the extract thread is recording before it is told to stop
        waitUntil(() -> microphone.reads > 0);
        command(SoundQRServiceState.STOP_EXTRACT);
        assertEquals(SoundQRServiceState.STATE_READY, SoundQRServiceState.getSqrState());

        SoundQRScanner.sendControl(app, SoundQRServiceState.STATE_FINISH);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SoundQRServiceState.STATE_FINISH, SoundQRServiceState.getSqrState());
        assertEquals(SoundQRService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        List<Integer> statuses = new ArrayList<>();
        for (Intent intent : received) {
            statuses.add(intent.getIntExtra("SVC_STATUS", -1));
        }
        assertEquals(List.of(0, 1, 0, 3), statuses);
    }

    private void startScan(Microphone microphone) {
        ShadowAudioRecord.setSourceProvider(record -> microphone);
        assertTrue(SoundQRScanner.startScanning(app));
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(SoundQRServiceState.START_EXTRACT, start.getIntExtra("commend", -1));
        service = Robolectric.buildService(SoundQRService.class, start).create().startCommand(0, ++startId);
    }

    /** Sends the command through SvcCtrlReceiver, as SoundQRScanner does below target 26, and lets the service take the start intent that results. */
    private void command(int command) {
        Intent control = new Intent("com.talsara.wm.soundqr.SVC_CONTROL");
        control.putExtra("SVC_CONTROL", command);
        control.setPackage(app.getPackageName());
        app.sendBroadcast(control);
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = shadowOf(app).getNextStartedService();
        service = service == null ? Robolectric.buildService(SoundQRService.class, start).create() : service.withIntent(start);
        service.startCommand(0, ++startId);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent find(String action, Predicate<Intent> test) {
        for (Intent intent : received) {
            if (action.equals(intent.getAction()) && test.test(intent)) {
                return intent;
            }
        }
        return null;
    }

    private void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 15000; !done.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Plays the samples, then silence, about 20 times faster than real time; while failing, each read returns an AudioRecord error. */
    private static class Microphone implements ShadowAudioRecord.AudioRecordSource {
        private final short[] sound;
        volatile boolean failing;
        volatile boolean throwing;
        volatile int delivered;
        volatile int reads;

        Microphone(short[] sound) {
            this.sound = sound;
        }

        @Override
        public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
            try {
                Thread.sleep(size * 1000L / SoundQR.SIGNAL_RATE / 20);
            } catch (InterruptedException e) {
                return 0;
            }
            reads++;
            if (failing) {
                return AudioRecord.ERROR_INVALID_OPERATION;
            }
            if (throwing) {
                throw new IllegalStateException("microphone");
            }
            for (int i = 0; i < size; i++) {
                buffer[offset + i] = delivered + i < sound.length ? sound[delivered + i] : 0;
            }
            delivered += size;
            return size;
        }
    }
}
