/*
 * File-system helpers for copying, deleting, listing and reading files, plus two static path roots
 * shared across callers. initBasePaths fills basePath and internalDir. getBasePath and getLogPath
 * then build full paths by plain string concatenation with a sub path, so sub paths are expected
 * to start with a separator. getLogPath reads the roots directly, so it depends on initBasePaths
 * or getBasePath having run first. Most helpers catch exceptions, log them via AppLogger and
 * report failure as false, 0 or null.
 */
package app.device;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.talsara.gatekeeper.mnt.MntUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;

public class FileUtils {
	
	/**
	 * Short log tag passed to AppLogger and Log.
	 */
	public final static String TAG = "e";
	
	/**
	 * Set by initBasePaths to the app's internal files directory, and read by getLogPath for its
	 * log sub path.
	 */
	public static String internalDir = null;
	/**
	 * Root for getLogPath and getBasePath. It stays null until initBasePaths or getBasePath sets
	 * it, which is the condition isBasePathSet reports.
	 */
	public static String basePath = null;

	public static boolean isBasePathSet() {
		return basePath != null;
	}
	
	/**
	 * A null or empty path returns false without touching any file. Otherwise it copies the source
	 * into the destination through channel transfer, and FileOutputStream creates or truncates the
	 * destination.
	 */
	public static boolean copyFile(String strSrcPath, String strDestPath) {
		if ( (strSrcPath == null) || ( "".equals(strSrcPath)) ) {
			return false;
		}		
		if ( (strDestPath == null) || ( "".equals(strDestPath)) ) {
			return false;
		}
		
		FileInputStream fis = null;
		FileOutputStream fos = null;
		
		FileChannel fi = null;
		FileChannel fo = null;
		
		try {
			fis = new FileInputStream(strSrcPath);
			fi = fis.getChannel();

			fos = new FileOutputStream(strDestPath);
			fo = fos.getChannel();
			fi.transferTo(0, fi.size(), fo);
			
			return true;
		}
		catch (IOException e) {
			AppLogger.logException(TAG, e);
		}
		finally {
			// Channels are closed before their streams, and close errors are swallowed so that one
			// failed close does not skip the rest.
			if (fo != null) {
				try {
					fo.close();
				}
				catch (IOException e) { }
			}
			if (fi != null) {
				try {
					fi.close();
				}
				catch (IOException e) { }
			}
			if (fos != null) {		
			    try {
					fos.close();
				}
			    catch (IOException e) { }
			}			
			if (fis != null) {
				try {
					fis.close();
				}
				catch (IOException e) { }
			}
		}
		
		return false;
	}
	
	/**
	 * Returns true when the path already exists, even if it is a regular file. Otherwise it
	 * returns the result of mkdirs, which also creates missing parents.
	 */
	public static boolean createDirectory(String strPath) {
		try {
			File file = new File(strPath);
			if (file.exists()) {
				return true;
			}								
			return file.mkdirs();
		} catch (Exception e) {
			AppLogger.logException(TAG, e);
		}
		
		return false;
	}
	
	/**
	 * A null path is ignored. The result of delete is not checked, so a failed delete goes
	 * unreported unless it throws.
	 */
	public static void deleteFile(String strPath) {
		if (strPath == null) {
			return;
		}
		
		File file = new File(strPath);
		if (file.exists()) {
			try {
				AppLogger.logDebug(TAG, "delete file: " + strPath);
				file.delete();
			}
			catch(Exception e) {
				AppLogger.logException(TAG, e);
			}
		}
	}
	
	/**
	 * Deletes only the direct children, so a non-empty subdirectory fails and is logged. It still
	 * returns true in that case; false only when an exception is caught, such as listFiles
	 * returning null for a plain file.
	 */
	public static boolean deleteAllFiles(String strPath) {		
		AppLogger.logDebug(TAG, "deleteAll: " + strPath);
			
		try {
			File folder = new File(strPath);
            if (folder.exists()) {
            	File[] files = folder.listFiles();
	            for (File file : files) {
	                if (file.delete() == false) {
	                    AppLogger.logError(TAG, "not delete: " + file.getName());
	                }
	            }	            
            }

			return true;
		}
		catch (Exception e) {
			AppLogger.logException(TAG, e);
		}
		
		return false;
	}
	
	/**
	 * Works depth-first, deleting children before their directory because File.delete fails on a
	 * non-empty directory. Only the top-level delete decides the return value.
	 */
	public static boolean deleteRecursively(String fileName) {
		File file = new File(fileName);
		if (file.isDirectory()) {
			String[] children = file.list();
			if (children != null) {
				for (int i = 0; i < children.length; i++) {
					deleteRecursively(fileName + File.separator + children[i]);
				}
			}
		}
		
		return file.delete();		
	}
	
	public static boolean fileExists(String strPath) {
		try {
			File f = new File(strPath);
			return f.exists();
		}
		catch (Exception e) {
			AppLogger.logException(TAG, e);
		}
		
		return false;
	}
	
	/**
	 * Replaces any existing target with the asset's bytes, copied in 1 KB chunks. Returns true
	 * after flush and false if any step throws.
	 */
	public static boolean copyAsset(Context context, String sAssetPath, String sTargetPath) {
		
		InputStream isi = null;
		BufferedInputStream bisi = null;
		
		FileOutputStream fso = null;
		BufferedOutputStream bsoi = null;

		try {
			File f = new File(sTargetPath);
			if (f.exists()) {
				f.delete();
			}
						
			isi = context.getResources().getAssets().open(sAssetPath);
			bisi = new BufferedInputStream(isi);
			
			fso = new FileOutputStream(f);
			bsoi = new BufferedOutputStream(fso);
			
			byte[] buffer = new byte[1024];
			while (true) {
				// read returns -1 at end of stream, and the last chunk may hold fewer than 1024
				// bytes, so only readCounts bytes are written.
				int readCounts = bisi.read(buffer, 0, 1024);
				if (-1 == readCounts) {
					break;
				}
				bsoi.write(buffer, 0, readCounts);
			}

			bsoi.flush();
	    	
			return true; 
		}
		catch (Exception e) {
			AppLogger.logException(TAG, e);
    	}
	    finally {
	    	// Each close sits in its own try, so a failure or null stream here does not stop the
	    	// remaining closes.
	    	try {isi.close();} catch (Exception e) {}
        	try {bisi.close();} catch (Exception e) {}
        	try {fso.close();} catch (Exception e) {}
        	try {bsoi.close();} catch (Exception e) {}    	
	    }
		
		return false;
	}
	
	/**
	 * Returns the external storage root plus the sub path only while media is mounted, for example
	 * "/storage/emulated/0" + "/x/". Otherwise, or on an exception, it returns null.
	 */
	public static String getExternalPath(Context context, String sSubPath)
	{
		try
		{
			String sPath = null;

			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				sPath = Environment.getExternalStorageDirectory().getPath();
				sPath += sSubPath;
			}
			return sPath;
		}
		catch(Exception e)
		{
			Log.e(TAG, e.getMessage());
			return null;
		}
	}

	public static File[] listFiles(String sDirectory)
	{
		File f = new File(sDirectory);

		// Null when the path is not a directory or cannot be read; the array is returned as
		// listFiles produced it.
		File[] files = f.listFiles();
		if (files != null) {
			for (int i = 0; i < files.length && !files[i].isFile(); i++) { }
		}
		return files;
	}

	public static String getBasePath(Context context, String sSubPath) {
		try
		{
			// Below API 30 without write-external-storage permission, returns the internal files
			// path without touching basePath.
			if(Build.VERSION.SDK_INT < 30 && !PermissionUtil.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE))
			{
				return context.getFilesDir().getPath() + sSubPath;
			}

			// The first call runs initBasePaths, which also fills internalDir. basePath is then
			// set to the internal files directory on every call.
			if (basePath == null) {
				initBasePaths(context);
			}
			basePath = context.getFilesDir().getPath();

			return basePath + sSubPath;
		}
		catch(Exception e)
		{
			AppLogger.logException(TAG, e);
		}
		return null;
	}
	
	public static String getLogPath(String sSubPath) {
		// Only this exact log sub path resolves under internalDir; every other sub path resolves
		// under basePath.
		if ("/MobileSticker/log/".equals(sSubPath)) {
			return internalDir + sSubPath;
		}
		return basePath + sSubPath;
	}
	
	/**
	 * Returns the length in bytes cast to int, and 0 for a missing file or an exception, so a
	 * missing file looks the same as an empty one.
	 */
	public static int getFileSize(String nameFile) {
		try {
			File file = new File(nameFile);
			if (!file.exists()) {
				return 0;
			}			
			return (int) file.length();
		} catch (Exception e) {
			AppLogger.logException(TAG, e);
		}

		return 0;
	}

	public static String readFileText(String nameFile) {
		String fetchedText = null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(new File(nameFile));

			// available() sizes the buffer, and the loop reads until the buffer is full or read
			// returns no bytes. For example, a 10-byte file fills the buffer in one read and is
			// then decoded as UTF-8.
			int size = fis.available();
			byte[] buffer = new byte[size];
			int offset = 0;

			while(offset < buffer.length && (size = fis.read(buffer, offset, buffer.length - offset)) > 0)
				offset += size;

			fetchedText = new String(buffer, 0, offset, "utf-8");

		} catch (IOException e) {
			AppLogger.logException(TAG, e);
		} finally {
			try {
				if (fis != null) fis.close();
			}
			catch(Exception e) { }
		}
		return fetchedText;
	}
	
	public static void initBasePaths(Context context) {
		try
		{
			// Debuggable builds use the external storage root when mounted and null otherwise; all
			// other builds use the internal files directory.
			if(MntUtil.isDebuggable(context))
			{
				if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					basePath = Environment.getExternalStorageDirectory().getPath();
				}
				else {
					basePath = null;
				}
			}
			else
			{
				basePath = context.getFilesDir().getPath();
			}

			// internalDir is set to the internal files directory whichever branch ran above.
			internalDir = context.getFilesDir().getPath();
		}
		catch(Exception e)
		{
			AppLogger.logException(TAG, e);
		}
	}
}
