/*
 * Runs a thread that reads 16-bit audio samples from a shared circular buffer, feeds each batch to
 * a SoundQR extractor, and passes every decoded payload to the callback. Call setSyncBuffer, and
 * setWavSave if wanted, before start(), because run() reads both. Without a buffer, the first read
 * throws and is reported through onException. setProcess(false) ends the loop, and the extractor
 * is then released.
 */
package com.talsara.wm.soundqr.lib;

import android.util.Log;

import com.talsara.audio.soundqr.lib.SoundQR;

import com.talsara.buffer.SyncronizedCircularBuffer;
import app.device.AppLogger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class RealTimeExtractorT extends Thread
{
	private final String TAG = RealTimeExtractorT.class.getSimpleName();

	private volatile boolean process;
	private SyncronizedCircularBuffer syncBuffer;
	private final static int DEF_BUF_SIZE = 256;
	private short[] samples2 = new short[DEF_BUF_SIZE];
	private SoundQR extractor = null;
	private static String PCM_FILE_PATH = "/sdcard/examplevendor/";
	private boolean recSave = false;
	private File pcmFile = null;
	private File wavFile = null;
	private FileOutputStream pcmFOS = null;
	private byte[] audiofileData = new byte[DEF_BUF_SIZE * 2];
	private MASQRCallback callback;
	
	public RealTimeExtractorT (MASQRCallback Callback)
	{
		process = false;
		callback = Callback;
	}

	public boolean isProcess()
	{
		return process;
	}

	@Override
	public synchronized void start ()
	{
		process = true;
		super.start();
	}

	@Override
	public void run ()
	{
		// Set true in start(); setProcess(false) ends the loop after the current pass.

		byte [] extractBuffer = new byte[2000];
		// A one-element array, so extract can hand back the payload length.
		int [] extractBufferLen = new int[1];
        extractor = new SoundQR();
		extractor.initExtracter();

		if (recSave) {
			try {
				// The current millisecond count in the name gives each run its own file. If
				// opening fails, pcmFOS stays null and samples are just not saved.
				pcmFOS = new FileOutputStream(PCM_FILE_PATH + "sqrTest_" + System.currentTimeMillis() + ".pcm");
			} catch (FileNotFoundException e) {
				AppLogger.logException(TAG, e);
			}
		}

		int n;

		while (process)
		{
			try
			{
				// With the 256-sample buffer this holds, since 256 <= 44100 * 5 = 220500.
				if (samples2.length <= 44100 * 5) {
					n = syncBuffer.read(samples2);

					if (n > 0)
					{

						if (recSave && pcmFOS != null) {
							// 16비트 샘플을 리틀 엔디언 바이트로 변환
							int i, n1 = n, t1 = 0;
							// Each sample becomes two bytes, low byte first: 0x1234 is written as
							// 0x34, 0x12.
							byte[] byteSamples1 = new byte[n1 * 2];

							for (i = 0; i != n1; i++) {
								byteSamples1[t1] = (byte) (samples2[i] & 0x00FF);
								byteSamples1[t1 + 1] = (byte) ((samples2[i] & 0xFF00) >> 8);
								t1 += 2;
							}

							pcmFOS.write(byteSamples1);
						}

						long exReturn = extractor.extract(samples2, n, extractBuffer, extractBufferLen);

						// A zero return means a payload was decoded. Only the first
						// extractBufferLen[0] bytes are copied, so the callback gets an array of
						// exact length.
						if (exReturn == 0L)
						{
							Log.e(TAG, "onExtract Success = [" + new String(extractBuffer, 0, extractBufferLen[0]) + "]");
							byte[] extractBuffer2 = new byte[extractBufferLen[0]];
							System.arraycopy(extractBuffer, 0, extractBuffer2, 0, extractBufferLen[0]);
							callback.onExtraction (extractBuffer2);
						}
					}
					else
					{
						// When nothing was read, waiting 10 ms keeps the loop from spinning.
						Thread.sleep(10);
					}
				}
			}
			catch (NullPointerException e)
			{
				AppLogger.logException(TAG, e);

				if (recSave && pcmFOS != null)
				{
					try {pcmFOS.close();}
					catch (IOException ioe) {AppLogger.logException(TAG, ioe);}
					pcmFOS = null;
				}
				AppLogger.logException(TAG, e);
				// Any failure closes the file, releases the extractor, reports to the callback and
				// ends the thread.
				extractor.uninit();
				extractor = null;
				callback.onException(e);
				return;
			}
			catch (Exception e)
			{
				if (recSave && pcmFOS != null)
				{
					try {pcmFOS.close();}
					catch (IOException ioe) {AppLogger.logException(TAG, ioe);}
					pcmFOS = null;
				}
				AppLogger.logException(TAG, e);
				extractor.uninit();
				extractor = null;
				callback.onException(e);
				return;
			}
		}
		
		if (recSave && pcmFOS != null)
		{
            try {pcmFOS.close();}
            catch (IOException ioe) {AppLogger.logException(TAG, ioe);}
			pcmFOS = null;
		}

		// Reached only when the loop ends through setProcess(false); the exception paths release
		// the extractor themselves and return before this.
		extractor.uninit();

		extractor = null;
	}

	public void setWavSave (boolean on_off)
	{
		recSave = on_off;
	}

	public void setProcess(boolean process)
	{
		this.process = process;
	}

	public void setSyncBuffer(SyncronizedCircularBuffer syncBuffer) { this.syncBuffer = syncBuffer; }
}
