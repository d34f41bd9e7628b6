/*
 * Logs messages at four levels to logcat and appends them to a daily text file under
 * /MobileSticker/log/. A file line is written only when that level's file flag is on and MntFile
 * reports the save directory as usable. The public flags are read on every call, so changing them
 * at runtime takes effect on the next message. Each file entry is one tab-separated line of level,
 * time, caller tag and message. The exception overload writes one error line per stack frame
 * through writeE.
 */
package com.talsara.mobilestickermanager.mnt;

import android.text.format.DateFormat;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Calendar;

public class MntLog {

	private static final String TAG		= MntLog.class.getSimpleName();
	/**
	 * By default error and debug messages go to the file while warning and info do not. m_showLog
	 * controls logcat output for the D, W and E writers.
	 */
	public static boolean m_writeLogE	= true;
	public static boolean m_writeLogD	= true;
	public static boolean m_writeLogW	= false;
	public static boolean m_writeLogI	= false;
	public static boolean m_showLog 	= true;

	/**
	 * Log Level D Write
	 */
	public static void writeD(String functionName, String log)
	{
		// A null message is dropped completely, so neither logcat nor the file receives anything.
		if(log == null){
			return;
		}
		
		if (m_showLog)
			Log.d(functionName, log);
		
		if (m_writeLogD && MntFile.checkPathSavedDirectory())
		{
			Calendar calendar = Calendar.getInstance();
			final String dateString = MntFile.getPath ("/MobileSticker/log/");
			// The yyyyMMdd stamp names the file, so all entries from one day share a file. The kk
			// pattern prints hours from 1 to 24, which shows midnight as 24.
			final String targetPath = dateString + DateFormat.format ("yyyyMMdd", calendar).toString() + ".txt";
			write (targetPath, "[D]" + "\t" + "[" + DateFormat.format ("kk:mm:ss", calendar).toString()+"]"+"\t"+functionName+":"+"\t"+log+"\r\n");
		}
	}

	/**
	 * Log Level I Write
	 */
	public static void writeI(String functionName, String log)
	{
		if(log == null){
			return;
		}
		
		Log.i(functionName, log);
		
		if (m_writeLogI && MntFile.checkPathSavedDirectory())
		{
			Calendar calendar = Calendar.getInstance();
			final String dateString = MntFile.getPath ("/MobileSticker/log/");
			final String targetPath = dateString + DateFormat.format ("yyyyMMdd", calendar).toString() + ".txt";
			write (targetPath, "[I]" + "\t" + "[" + DateFormat.format ("kk:mm:ss", calendar).toString()+"]"+"\t"+functionName+":"+"\t"+log+"\r\n");
		}
	}
	
	/**
	 * Log Level W Write
	 */
	public static void writeW(String functionName, String log)
	{
		if(log == null){
			return;
		}
		
		if (m_showLog)
			Log.w(functionName, log);
		
		if (m_writeLogW && MntFile.checkPathSavedDirectory())
		{
			Calendar calendar = Calendar.getInstance();
			final String dateString = MntFile.getPath ("/MobileSticker/log/");
			final String targetPath = dateString + DateFormat.format ("yyyyMMdd", calendar).toString() + ".txt";
			write (targetPath, "[W]" + "\t" + "[" + DateFormat.format ("kk:mm:ss", calendar).toString()+"]"+"\t"+functionName+":"+"\t"+log+"\r\n");
		}
	}

	/**
	 * Log Level E Write
	 */
	public static void writeE(String functionName, String log)
	{
		if(log == null){
			return;
		}
		
		if (m_showLog)
			Log.e(functionName, log);
		
		if (m_writeLogE && MntFile.checkPathSavedDirectory())
		{
			Calendar calendar = Calendar.getInstance();
			final String dateString = MntFile.getPath ("/MobileSticker/log/");
			final String targetPath = dateString + DateFormat.format ("yyyyMMdd", calendar).toString() + ".txt";
			write (targetPath, "[E]" + "\t" + "[" + DateFormat.format ("kk:mm:ss", calendar).toString()+"]"+"\t"+functionName+":"+"\t"+log+"\r\n");
		}
	}

	public static void writeE (String functionName, Exception ex)
	{
		// Only the stack frames are logged, without the exception message or cause. Each frame
		// becomes a separate file line with its own timestamp.
		StackTraceElement[] elements = ex.getStackTrace();		

		for (StackTraceElement element : elements)
			MntLog.writeE(functionName, element.toString());
	}

	/**
	 * write Log to File
	 */
	private static void write(String filePath, String log)
	{
		FileWriter fw = null;
		BufferedWriter outputStream = null;

		try
		{
			File LogFile	= new File (filePath);
			// Append mode adds to the day's file instead of truncating it. If the log directory
			// does not exist, the open fails and the error reaches logcat only.
			fw				= new FileWriter (LogFile, true);
			outputStream 	= new BufferedWriter(fw);

			outputStream.write(log);
			outputStream.flush();
		}
		catch (IOException ex)
		{
			// Failures go straight to android Log rather than to writeE, so a broken log file
			// cannot recurse back into write.
			Log.e (TAG, ex.getMessage ());
		}
		catch (Exception ex)
		{
			Log.e (TAG, ex.getMessage ());
		}
		finally
		{
			// Closing the buffered writer also closes fw, which makes the second close a no-op.
			if (outputStream != null)
			{
				try
				{
					outputStream.close();
				}
				catch (IOException ex)
				{
					;
				}
			}
			if (fw != null)
			{
				try
				{
					fw.close();
				}
				catch (IOException ex)
				{
					;
				}
			}
		}
	}

	/**
	 * Overwrites bytes from the start of the file without truncating it. A message shorter than
	 * the existing content leaves the older tail in place.
	 */
	private static void writeAdmin(String filePath, String log)
	{
		RandomAccessFile file = null;

		try
		{
			file	= new RandomAccessFile (new File(filePath), "rw");
			file.getChannel ().position (0);
			file.write (log.getBytes ());
		}
		catch (IOException ex)
		{
			Log.e (TAG, ex.getMessage ());
		}
		catch (Exception ex)
		{
			Log.e (TAG, ex.getMessage ());
		}
		finally
		{
			if (file != null)
			{
				try
				{
					file.close();
				}
				catch (IOException ex)
				{
					;
				}
			}
		}
	}
}
