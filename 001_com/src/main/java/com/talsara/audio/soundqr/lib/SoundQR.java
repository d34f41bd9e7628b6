/*
 * Thin Java wrapper over a native sound-QR library that turns a data string into 16-bit audio
 * samples and extracts data back from samples. The static block loads the native library the first
 * time the class is used; if loading fails it only logs a warning, so a later call to any native
 * method then throws UnsatisfiedLinkError. The native methods return a long status and write their
 * results into caller-supplied arrays. The int and long handle fields are only stored and returned
 * by their accessors.
 */
package com.talsara.audio.soundqr.lib;

import android.util.Log;

public class SoundQR {
	private static final String TAG = "[MASoundQR]";
	private static final String LIBRARY_NAME = "MASQRCore";	
	public static final int SIGNAL_RATE  = 44100;
	
	// RESULT CODE
	public static final int SQR_SUCCESS = 0;
	public static final int SQR_FAIL = 1;


	// library loading
	static
	{
		try
		{
			Log.i(TAG, "Trying to load lib"+ LIBRARY_NAME +".so");
			System.loadLibrary(LIBRARY_NAME);
		}
		catch (UnsatisfiedLinkError ule)
		{
			Log.i(TAG, "WARNING: Could not load lib"+ LIBRARY_NAME +".so");
		}
	}

	
	// generator
	private int[] outGenPointer = { 0 };

	/**
	 * Java cannot pass an int by reference, so the size comes back in the first slot of the
	 * one-element array.
	 */
	public native long getPreGenerateSinalSize(int dataLen,
			int[] outSignalSize);
	
	public native long generate(String data, int dataLen, int outSignalBufSize,
			short[] outSignalBuf);
	

	// extractor
	private int[] outExtPointer = { 0 };

	public native long extract(short[] signal, int singalLen, byte[] outData,
			int[] iOutDataSize);


	private int genPointer = 0;
	private int extPointer = 0;

	public native long initExtracter();
	public native long initGenerater();
	public native long uninit();

	private long retCode = -1;



	private short[] outSignal;
	private int[] outSignalLen = {0};
	private byte[] outData = new byte[2000];
	private int[] outDataLen = {0};
	
	private int m_nGenerater;
	private int m_nExtractor;
	private long m_nExtractor64;
	
	/**
	 * These accessors only read and write the fields; nothing shown here passes them to the native
	 * methods.
	 */
	public int getExtractor() {
		return m_nExtractor;
	}

	public void setExtractor(int nExtractor) {
		this.m_nExtractor = nExtractor;
	}

	public int getGenerater() {
		return m_nGenerater;
	}

	public void setGenerater(int nGenerater) {
		this.m_nGenerater = nGenerater;
	}
	


	public long getExtractor64() {
		return m_nExtractor64;
	}

	public void setExtractor64(long m_nExtractor64) {
		this.m_nExtractor64 = m_nExtractor64;
	}
}
