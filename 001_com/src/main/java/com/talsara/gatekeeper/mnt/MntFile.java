package com.talsara.gatekeeper.mnt;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import app.device.AppLogger;

/** 
 * @brief 파일 및 폴더 관련 모듈
 * @details 파일 및 폴더 생성, 삭제, 존재여부 판단, 경로 조합 등의 모듈
 */
public class MntFile
{
	/** TAG */
	private static final String TAG = "MntFile";
	
	/** 저장소 경로 */
	public static String m_defaultDirectoryPath = null;
	/**
	 * Filled by setPath with the internal files directory for every build type, and read by
	 * getPath(String) only for the log folder.
	 */
	public static String m_defaultLogDirectoryPath = null;
	
	/**
	 * 저장소 경로 설정 유무
	 * 
	 * @return boolean 저장소 경로 설정시 true, 미설정시 false
	 */
	public static boolean checkPathSavedDirectory()
	{
		boolean result = false;
		// Stays null until setPath runs, and setPath sets it back to null on a debuggable build
		// when external storage is not mounted.
		if (m_defaultDirectoryPath != null)
		{
			result = true;
		}
		return result;
	}
	
	/**
	 * 저장소 경로 생성
	 * 
	 * @param context context
	 */
	public static void setPath(Context context)
	{
		try
		{
			// Debuggable builds above API 10 use the external storage root. Release builds, and
			// debuggable builds at API 10 or lower, use the app's internal files directory.
			if( MntUtil.isDebuggable( context ) )
			{
				if( Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1 )
				{
					m_defaultDirectoryPath = context.getFilesDir().toString();
				}
				else
				{
					if( Environment.getExternalStorageState().equals( Environment.MEDIA_MOUNTED ) )
						// Debuggable 경로는 sdCard 로 한다.
						m_defaultDirectoryPath = Environment.getExternalStorageDirectory().getPath();
					else
						// 단말에 sd card fail 이면 불가능
						m_defaultDirectoryPath = null;
				}
			}
			else
			{
				// Release 경로는 app/files/ 로 한다.
				m_defaultDirectoryPath = context.getFilesDir().getPath();
			}

			// 로그의 파일 경로는 무조건 내부영역으로 한다.
			m_defaultLogDirectoryPath = context.getFilesDir().getPath();
		}
		catch( Exception e )
		{
			AppLogger.logException( TAG, e );
		}
	}
	
	/**
	 * 저장소 경로 반환
	 * 
	 * @param strPath 폴더명
	 * @return String path
	 */
	public static String getPath(String strPath)
	{
		// Only this exact string, trailing slash included, maps to the log directory. For example
		// "/MobileSticker/log" without the slash resolves under the default directory. If setPath
		// has not succeeded, string concatenation makes the result start with "null".
		if("/MobileSticker/log/".equals(strPath))
		{
			return m_defaultLogDirectoryPath + strPath;
		}
		else
		{
			return m_defaultDirectoryPath + strPath;
		}
	}
	
	/**
	 * 저장소 경로 반환
	 * 
	 * @param context context
	 * @param strPath 폴더명
	 * @return String path
	 */
	public static String getPath(Context context, String strPath)
	{
		try
		{
			// Without WRITE_EXTERNAL_STORAGE, every folder resolves under the internal files
			// directory, whatever the build type.
			if ( !MntPermission.checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) )
			{
				return context.getFilesDir().getPath() + strPath;
			}
			else
			{
				// With the permission, the temp folder and the MobileSticker root always resolve
				// on external storage, even in release builds.
				if("/MobileSticker/temp/".equals(strPath) || "/MobileSticker".equals(strPath))
				{
					return Environment.getExternalStorageDirectory().getPath() + strPath;
				}
				else
				{
					// setPath also fills the log path. The default path it sets is overwritten
					// right below.
					if(null == m_defaultDirectoryPath)
					{
						setPath(context);
					}
					// Unlike setPath, this branch does not check the API level or whether external
					// storage is mounted.
					if( MntUtil.isDebuggable( context ) )
					{
						// Debuggable 경로는 sdCard 로 한다.
						m_defaultDirectoryPath = Environment.getExternalStorageDirectory().getPath();
					}
					else
					{
						// Release 경로는 app/files/ 로 한다.
						m_defaultDirectoryPath = context.getFilesDir().getPath();
					}
					return m_defaultDirectoryPath + strPath;
				}
			}
		}
		catch( NullPointerException npe )
		{
			AppLogger.logException( TAG , npe );
			return null;
		}
		catch( SecurityException se )
		{
			AppLogger.logException( TAG , se );
			return null;
		}
		catch( Exception e )
		{
			AppLogger.logException( TAG , e );
			return null;
		}
	}
	
	/**
	 * Ignores the debuggable flag and the permission. Returns null when external storage is not
	 * mounted above API 10, or on any exception.
	 */
	public static String getExternalPath( Context context, final String strPath )
	{
		String path = null;
		try
		{
			if( Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1 )
			{
				path = context.getFilesDir().toString() + strPath;
			}
			else
			{
				if( Environment.getExternalStorageState().equals( Environment.MEDIA_MOUNTED ) )
					path = Environment.getExternalStorageDirectory().getPath() + strPath;
			}
		}
		catch(Exception e)
		{
			Log.e(TAG, e.getMessage());
		}
		return path;
	}
	
	/**
	 * 디렉터리 생성
	 * 
	 * @param strPath 폴더경로
	 * @return boolean 정상일시 true, 예외처리일시 false 
	 */
	public static boolean createDirectory(String strPath)
	{
		try
		{
			File directory = new File(strPath);
			if(directory.exists())
			{
				return true;
			}
			// mkdirs also creates missing parent folders. It returns false when nothing could be
			// created.
			return directory.mkdirs();
		}
		catch(Exception e)
		{
			AppLogger.logException(TAG, e);
			return false;
		}
	}
	
	/**
	 * str to file
	 * 
	 * @param fullFileName	full경로(ex:/sdcard/abc.html)
	 * @param str 작성 문자열
	 * @return boolean 정상일시 true, 예외처리일시 false
	 */
	public static boolean saveFile( String fullFileName
									, String str )
	{
		FileOutputStream fos = null;
		
		try
		{
			// Creates or truncates the file. getBytes uses the default charset, which is UTF-8 on
			// Android and matches readFile.
			fos = new FileOutputStream(new File(fullFileName));
			fos.write(str.getBytes());
		}
		catch(IOException e)
		{
			AppLogger.logException( TAG, e );
			return false;
		}
		finally
		{
			if(fos != null)
			{
				try
				{
					fos.close();
				}
				catch(Exception ex){}
			}
		}
		
		return true;
	}
	
	/**
	 * 디렉터리 및 하위 파일 모두 삭제
	 * 
	 * @param strPath 경로
	 * @return boolean 삭제 성공시 true, 실패시 false
	 */
	public static boolean deleteRecursive(String strPath)
	{
		File directoryFile = new File(strPath);
		 
		// Children go first because File.delete only removes an empty directory. A child that
		// fails makes the final delete of its parent return false.
		if (directoryFile.isDirectory())
		{
			String[] children = directoryFile.list();
			// list returns null on an I/O error. In that case only the delete of this path is
			// attempted.
			if(children != null)
			{
				for (int i = 0; i < children.length; i++) 
				{
					deleteRecursive(strPath + File.separator + children[i]);
				}
			}
		}
		 
		// A plain file, or a path that does not exist, reaches this line directly.
		return directoryFile.delete();
	}
	
	/**
	 * 파일 삭제
	 * 
	 * @param strPath 경로
	 */
	public static void delete(String strPath)
	{
		if (strPath == null)
		{
			return;
		}

		File file = new File(strPath);
		if (file.exists())
		{
			try
			{
				AppLogger.logDebug( TAG, "delete file: " + strPath );
				file.delete();
			}
			catch (Exception e)
			{
				AppLogger.logException( TAG, e );
			}
		}
	}
	
	/**
	 * 대상 폴더내의 파일 전체 삭제
	 * 
	 * @param strPath 경로
	 * @return boolean 정상일시 true, 예외처리일시 false
	 */
	public static boolean deleteAll(String strPath)
	{
		AppLogger.logDebug(TAG, "deleteAll: " + strPath);
		try
		{
			File file = new File(strPath);
			if(file.exists())
			{
				File[] files = file.listFiles();
				// Only direct entries are removed. A subdirectory that is not empty fails to
				// delete, is logged, and still lets the method return true.
				for(File temp : files)
				{
					if(false == temp.delete())
					{
						AppLogger.logError(TAG, "not delete: " + temp.getName());
					}
				}
			}
		}
		catch(Exception e)
		{
			AppLogger.logException(TAG, e);
			return false;
		}
		
		return true;
	}
	
	/**
	 * 파일 존재 여부
	 * 
	 * @param strPath 경로
	 * @return boolean 존재시 true, 없거나 예외처리일시 false
	 */
	public static boolean exist(String strPath)
	{
		boolean result = false;
		try
		{
			File file = new File(strPath);
			result = file.exists();
		}
		catch(Exception e)
		{
			AppLogger.logException(TAG, e);
		}
		return result;
	}
	
	/**
	 * 파일복사
	 * 
	 * @param srcFileName 원본 파일
	 * @param destFileName 목적지 파일
	 * @return boolean 정상일시 true, 예외처리일시 false
	 */
	public static boolean copyFile(String srcFileName, String destFileName)
	{
		// A null or empty name returns false before any file is opened or created.
		if(srcFileName == null || "".equals(srcFileName))
		{
			return false;
		}
			
		if(destFileName == null || "".equals(destFileName))
		{
			return false;
		}
		
		FileChannel inChannel = null;
		FileChannel outChannel = null;
		FileInputStream fis = null;
		FileOutputStream fos = null;
		
		boolean result = false;
		try
		{
			fis = new FileInputStream(srcFileName);
			inChannel = fis.getChannel();
			// The destination is created or truncated even if the copy later fails.
			fos = new FileOutputStream(destFileName);
			outChannel = fos.getChannel();
			long size = inChannel.size();
			inChannel.transferTo(0, size, outChannel);
			
			result = true;
		}
		catch(IOException e)
		{
			AppLogger.logException( TAG, e );
		}
		finally
		{
			// Errors while closing are swallowed, so the result reflects only the copy itself.
			if(outChannel != null)
			{
				try {
					outChannel.close();
				}
				catch (IOException e) {}
			}
			
			if(inChannel != null)
			{
				try {
					inChannel.close();
				}
				catch (IOException e) {}
			}
			
			if(fos != null)
			{
				try {
					fos.close();
				}
				catch (IOException e) {}
			}
			
			if(fis != null)
			{
				try {
					fis.close();
				}
				catch (IOException e) {}
			}
		}
		
		return result;
	}
	
	/**
	 * 지정된 파일 읽기
	 * 
	 * @param fileName 파일명
	 * @return String 파일 내용, 실패시 null
	 */
	public static String readFile(String fileName)
	{
		FileInputStream fis = null;
		try
		{
			fis = new FileInputStream(new File(fileName));
			int cBuffer = fis.available();
			byte[] bBuffer = new byte[cBuffer];

			int offset = 0;
			while(offset < bBuffer.length)
			{
				cBuffer = fis.read(bBuffer, offset, bBuffer.length - offset);
				if(cBuffer < 0)
				{
					break;
				}
				offset += cBuffer;
			}
			
			return new String(bBuffer, 0, offset, "utf-8");
		}
		catch(IOException e)
		{
			AppLogger.logException( TAG, e );
			return null;
		}
		finally
		{
			if(fis != null)
			{
				try
				{
					fis.close();
				}
				catch(Exception ex){}
			}
		}
	}
	
	/**
	 * 파일의 크기
	 * 
	 * @param path 파일명
	 * @return int 파일 크기 
	 */
	public static int getSize(String path)
	{
		int result = 0;
		try
		{
			File file = new File(path);
			if(!file.exists())
			{
				// A missing file reports 0, the same as an empty one.
				return 0;
			}
			result = (int)file.length();
		}
		catch(Exception e)
		{
			AppLogger.logException( TAG, e );
		}
		return result;
	}
	
	/**
	 * 디렉터리 하위 파일 리스트
	 * 
	 * @param path 경로
	 * @return File[] file 리스트
	 */
	public static File[] getFileList(String path)
	{
		File[] fileNameList = null;
		// listFiles returns null when the path is not a directory or cannot be read, and that null
		// is passed on to the caller.
		fileNameList = new File(path).listFiles();
		
		if(fileNameList != null)
		{
			for(int i = 0, length = fileNameList.length; i < length; i++)
			{
				if(fileNameList[i].isFile())
				{
					break;
				}
			}
		}
		
		return fileNameList;
	}
	
	/**
	 * asset 폴더 내의 파일을 기기 내부에 복사한다.
	 * 
	 * @param context context
	 * @param assetFileName asset 파일명 
	 * @param targetPath 저장소 경로
	 * @return boolean 정상일시 true, 예외처리일시 false
	 */
	public static boolean getDataInAssets(Context context, String assetFileName, String targetPath)
	{
		InputStream assetInputStream = null;
		BufferedInputStream bufferedInputStream = null;
		FileOutputStream fileOutputStream = null;
		BufferedOutputStream bufferedOutputStream = null;
		
		try
		{
			// 대상 파일이 있다면 제거한다.
			File targetFile = new File(targetPath);
			// Any existing target is removed first, so the result holds only the asset's bytes.
			if (targetFile.exists()) 
			{
				targetFile.delete();
			}
				
			// asset 의 파일을 읽기 위한 스트림
			assetInputStream = context.getResources().getAssets().open(assetFileName);
			bufferedInputStream = new BufferedInputStream(assetInputStream);
				
			// 내부 저장소 경로에 파일에 쓰기 위한 스트림 
			fileOutputStream = new FileOutputStream(targetFile);
			bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
 
			// Copies in 1024-byte chunks until read returns -1.
			int bufferSize = 1024;
			byte[] buffer = new byte[bufferSize];
			for(;;) 
			{
				int readBytes = bufferedInputStream.read(buffer, 0, bufferSize); 			
				if ( -1 == readBytes ) 
				{
					break;
				}		
				bufferedOutputStream.write( buffer, 0, readBytes );
			}
			// Needed because the finally block closes fileOutputStream before
			// bufferedOutputStream. Without this flush, the buffered tail would be written to a
			// closed stream and lost silently.
			bufferedOutputStream.flush();
				
			return true;
		}
		catch (IOException e)
		{
			AppLogger.logException( TAG, e );
		}
		catch (Exception e)
		{
			AppLogger.logException( TAG, e );
		}
		finally
		{
			try
			{
				if (assetInputStream != null)
				{
					assetInputStream.close();
				}
			}
			catch (Exception e) {}
			
			try
			{
				if (bufferedInputStream != null)
				{
					bufferedInputStream.close();
				}
			}
			catch (Exception e) {}
			
			try
			{
				if (fileOutputStream != null)
				{
					fileOutputStream.close();
				}
			}
			catch (Exception e) {}
			
			try
			{
				if (bufferedOutputStream != null)
				{
					bufferedOutputStream.close();
				}
			}
			catch (Exception e) {}
		}
		
		// Reached only after an exception was logged.
		return false;
	}
}
